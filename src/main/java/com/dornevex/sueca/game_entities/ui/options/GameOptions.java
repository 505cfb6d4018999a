/*
 * Builds the in-game options panel from a layout and relays each choice to an IGameOptionsHandler
 * supplied at construction. The constructor inflates the layout and wires every button. It also
 * marks the current animation speed, card back and table background, reading them as strings from
 * the default shared preferences. Clicks only change which button or check icon is marked before
 * calling the handler; this class never writes a preference back. The panel starts hidden. show
 * and close go through GameActivity.runOnUI, call the handler and then
 * GameAdsManager.checkBannerVisibility.
 */
package com.dornevex.sueca.game_entities.ui.options;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrelio.ui.smartlayout.SmartLayoutButton;
import com.dornevex.sueca.R;
import com.dornevex.sueca.activity.GameActivity;
import com.dornevex.sueca.game_entities.game.GameAdsManager;
import com.dornevex.sueca.game_entities.game.animation.AnimationTime;
import com.dornevex.sueca.game_entities.ui.IGamePopup;

public class GameOptions extends FrameLayout implements IGamePopup {

    /**
     * Target of every user action on the panel; the view stores no selected value of its own
     * beyond what its buttons and icons display.
     */
    private IGameOptionsHandler iGameOptionsHandler;
    /**
     * Created once in the constructor and shared by the title, the three speed buttons and the
     * surrender button, so it must be set before the setup methods run.
     */
    private Typeface font;

    public GameOptions(Context context, IGameOptionsHandler iGameOptionsHandler) {
        super(context);

        this.iGameOptionsHandler = iGameOptionsHandler;
        font = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.paytone_one));

        //setup the configuration pannel
        setVisibility(GONE);

        // Passing this as root with attach set to true makes the layout's views children of this
        // FrameLayout, so every findViewById call below depends on this line running first.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_game_options, this, true);

        ((TextView) findViewById(R.id.textViewOptionsTitle)).setTypeface(font);

        setupTopButtons();

        findViewById(R.id.buttonHelp).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                iGameOptionsHandler.onHelp();
            }
        });

        // Each of these methods reads the font field and looks up views, so they rely on the
        // assignment and the inflation above having already happened.
        setupAnimationSpeedButtons();
        setupCardBackgroundButtons();
        setupTableBackgroundButtons();
        setupButtonSurrender();
    }

    @Override
    public void show() {
        // The handler's onShow runs before the panel becomes visible, and the banner check comes
        // last, after the visibility change.
        GameActivity.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Reset to visible on every show; nothing in this class hides it again.
                findViewById(R.id.prefSpeedContainer).setVisibility(View.VISIBLE);

                iGameOptionsHandler.onShow();

                setVisibility(GameOptions.VISIBLE);

                GameAdsManager.checkBannerVisibility();
            }
        });
    }

    @Override
    public void close() {
        // Unlike hide, this notifies the handler through onClose and re-runs the banner check
        // after the panel is gone.
        GameActivity.runOnUI(new Runnable() {
            @Override
            public void run() {
                iGameOptionsHandler.onClose();

                hide();

                GameAdsManager.checkBannerVisibility();
            }
        });
    }

    /**
     * Only changes visibility: no handler call, no banner check and no runOnUI wrapping.
     */
    public void hide() {
        setVisibility(GONE);
    }

    private void setupTopButtons() {
        findViewById(R.id.buttonClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private void setupAnimationSpeedButtons() {

        // get references to prefs
        final SmartLayoutButton buttonSlow = (SmartLayoutButton) findViewById(R.id.buttonSlow);
        final SmartLayoutButton buttonNormal = (SmartLayoutButton) findViewById(R.id.buttonNormal);
        final SmartLayoutButton buttonFast = (SmartLayoutButton) findViewById(R.id.buttonFast);

        // speed values: 2 = slow, 1 = normal, 0 = fast
        buttonSlow.setTypeface(font);
        // Each speed listener marks its own button and greys the other two before passing its
        // AnimationTime constant, so exactly one of the three looks selected after any click.
        buttonSlow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setupNewBackgroundButtons(buttonSlow, buttonNormal, buttonFast);

                iGameOptionsHandler.onChangeSpeed(AnimationTime.SLOW);
            }
        });


        buttonNormal.setTypeface(font);
        buttonNormal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setupNewBackgroundButtons(buttonNormal, buttonSlow, buttonFast);

                iGameOptionsHandler.onChangeSpeed(AnimationTime.NORMAL);
            }
        });

        buttonFast.setTypeface(font);
        buttonFast.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setupNewBackgroundButtons(buttonFast, buttonSlow, buttonNormal);

                iGameOptionsHandler.onChangeSpeed(AnimationTime.FAST);
            }
        });

        // The speed is stored as a string, so parseInt throws NumberFormatException on non-numeric
        // text, and getString throws ClassCastException if the key was saved through the int
        // overload; a missing key falls back to NORMAL.
        int currentSpeed = Integer.parseInt(GameOptionsValues.getStringValue(getContext(), getContext().getString(R.string.key_speed), String.valueOf(AnimationTime.NORMAL)));
        // There is no default branch, so a stored number matching none of the three constants
        // leaves all buttons with their layout backgrounds.
        switch (currentSpeed) {
            case AnimationTime.NORMAL: {
                setupNewBackgroundButtons(buttonNormal, buttonSlow, buttonFast);
                break;
            }

            case AnimationTime.FAST: {
                setupNewBackgroundButtons(buttonFast, buttonSlow, buttonNormal);
                break;
            }

            case AnimationTime.SLOW: {
                setupNewBackgroundButtons(buttonSlow, buttonNormal, buttonFast);
                break;
            }
        }
    }

    private void setupCardBackgroundButtons() {
        // get references to prefs
        final View check1 = findViewById(R.id.imageViewCardBackground1Check);
        final View check2 = findViewById(R.id.imageViewCardBackground2Check);
        final View check3 = findViewById(R.id.imageViewCardBackground3Check);
        final View check4 = findViewById(R.id.imageViewCardBackground4Check);

        // initial configuration
        int currentBackground = Integer.parseInt(GameOptionsValues.getStringValue(getContext(), getContext().getString(R.string.key_card_back), "0"));
        // Stored indices 0 to 3 select check1 to check4; an unset key reads as "0", so the first
        // card back is marked, and any other number marks none.
        switch (currentBackground) {
            case 0: {
                setupCheckedIcons(check1, check2, check3, check4);
                break;
            }

            case 1: {
                setupCheckedIcons(check2, check1, check3, check4);
                break;
            }

            case 2: {
                setupCheckedIcons(check3, check2, check1, check4);
                break;
            }

            case 3: {
                setupCheckedIcons(check4, check2, check3, check1);
                break;
            }

        }

        // add actions
        findViewById(R.id.buttonCardBackground1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener passes its zero-based position, so button N sends N-1, which is
                // the same value the switch above maps back to check N; for example, the third
                // button marks check3 and sends 2.
                setupCheckedIcons(check1, check2, check3, check4);

                iGameOptionsHandler.onChangeCardBackground(0);
            }
        });
        findViewById(R.id.buttonCardBackground2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setupCheckedIcons(check2, check1, check3, check4);

                iGameOptionsHandler.onChangeCardBackground(1);
            }
        });
        findViewById(R.id.buttonCardBackground3).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setupCheckedIcons(check3, check2, check1, check4);

                iGameOptionsHandler.onChangeCardBackground(2);
            }
        });
        findViewById(R.id.buttonCardBackground4).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setupCheckedIcons(check4, check2, check3, check1);

                iGameOptionsHandler.onChangeCardBackground(3);
            }
        });
    }

    private void setupTableBackgroundButtons() {
        // get references to prefs
        final View check1 = findViewById(R.id.imageViewTableBackground1Check);
        final View check2 = findViewById(R.id.imageViewTableBackground2Check);
        final View check3 = findViewById(R.id.imageViewTableBackground3Check);
        final View check4 = findViewById(R.id.imageViewTableBackground4Check);

        // initial configuration
        int currentBackground = Integer.parseInt(GameOptionsValues.getStringValue(getContext(), getContext().getString(R.string.key_table_bg), "0"));
        // Same scheme as the card backs, keyed by key_table_bg: 0 to 3 select check1 to check4,
        // with "0" as the default when the key is absent.
        switch (currentBackground) {
            case 0: {
                setupCheckedIcons(check1, check2, check3, check4);
                break;
            }

            case 1: {
                setupCheckedIcons(check2, check1, check3, check4);
                break;
            }

            case 2: {
                setupCheckedIcons(check3, check2, check1, check4);
                break;
            }

            case 3: {
                setupCheckedIcons(check4, check2, check3, check1);
                break;
            }
        }

        // add actions
        findViewById(R.id.buttonTableBackground1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listener indices match the switch above, so a value saved from one of these
                // clicks shows the same check the next time the panel is built.
                setupCheckedIcons(check1, check2, check3, check4);

                iGameOptionsHandler.onChangeTableBackground(0);
            }
        });
        findViewById(R.id.buttonTableBackground2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setupCheckedIcons(check2, check1, check3, check4);

                iGameOptionsHandler.onChangeTableBackground(1);
            }
        });
        findViewById(R.id.buttonTableBackground3).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setupCheckedIcons(check3, check2, check1, check4);

                iGameOptionsHandler.onChangeTableBackground(2);
            }
        });
        findViewById(R.id.buttonTableBackground4).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setupCheckedIcons(check4, check2, check3, check1);

                iGameOptionsHandler.onChangeTableBackground(3);
            }
        });
    }

    private void setupButtonSurrender() {
        // The panel does nothing beyond forwarding the tap; it is not closed and no confirmation
        // is shown here.
        Button buttonSurrender = (Button) findViewById(R.id.buttonSurrender);

        buttonSurrender.setTypeface(font);

        buttonSurrender.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                iGameOptionsHandler.onSurrender();
            }
        });
    }

    /**
     * Applies the green up and down drawables to the chosen button and the dark grey ones to every
     * button in the varargs list, setting both the current background and the resources kept for
     * the normal and pressed states.
     */
    private void setupNewBackgroundButtons(SmartLayoutButton buttonNewBackgroundSet, SmartLayoutButton... buttonsNewBackgroundUnset) {
        buttonNewBackgroundSet.setBackgroundResource(R.drawable.common_btn_green_up);
        buttonNewBackgroundSet.setNormalStateResource(R.drawable.common_btn_green_up);
        buttonNewBackgroundSet.setPressedStateResource(R.drawable.common_btn_green_down);

        for (SmartLayoutButton buttonNewBackgroundUnset : buttonsNewBackgroundUnset) {
            buttonNewBackgroundUnset.setBackgroundResource(R.drawable.common_btn_darkgrey_up);
            buttonNewBackgroundUnset.setNormalStateResource(R.drawable.common_btn_darkgrey_up);
            buttonNewBackgroundUnset.setPressedStateResource(R.drawable.common_btn_darkgrey_down);
        }
    }

    /**
     * Shows the first view and hides all the others; only the first argument matters, so callers
     * may list the remaining views in any order, as the swapped orders above do.
     */
    private void setupCheckedIcons(View imageCheckedOn, View... imageCheckedOffs) {
        imageCheckedOn.setVisibility(VISIBLE);

        for (View imageCheckedOff : imageCheckedOffs) {
            imageCheckedOff.setVisibility(GONE);
        }
    }
}
