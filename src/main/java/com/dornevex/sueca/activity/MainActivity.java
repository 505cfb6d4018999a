/*
 * Runs the main menu: single player, rules, settings, a store search for more games, and a logo
 * that posts a mediation-debugger event on every third tap. Each menu button disables all four
 * buttons when clicked to block double launches, and onResume or a popup closing turns them back
 * on. Two overlay popups, one for a saved game and one for exiting, are added hidden to the main
 * container, and the back key opens or closes them. onCreate also rewrites stored option values
 * from older word forms into numeric strings. It registers for the ads-initialized event so the
 * banner is requested again once ads are ready.
 */
package com.dornevex.sueca.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.galrelio.ui.smartlayout.SmartLayoutButton;
import com.galrelio.util.ImmersiveUtil;
import com.galrelio.util.popup.IPopupActions;
import com.galrelio.util.popup.PopupYesNo;
import com.dornevex.sueca.R;
import com.dornevex.sueca.game_entities.game.GameAdsManager;
import com.dornevex.sueca.game_entities.game.animation.AnimationTime;
import com.dornevex.sueca.game_entities.save_game.SaveGame;
import com.dornevex.sueca.game_entities.ui.options.GameOptionsValues;

public class MainActivity extends FragmentActivity implements IEventObserver {

	private Button buttonSinglePlayer;

    private View imageButtonGalrelio;
    private ImageButton buttonSettings;
    private ImageButton buttonHelp;
    private View imageButtonMoreGames;

    private PopupYesNo popupExit;
    private PopupYesNo popupSavedGame;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The popups are built before the button fields are assigned. Their callbacks touch those
        // fields only when shown, which happens after onCreate has set them.
        defineSavedGamePopup();
        defineExitPopup();
        
		buttonSinglePlayer = findViewById(R.id.buttonSinglePlayer);
		buttonSettings = findViewById(R.id.buttonSettings);
		buttonHelp = findViewById(R.id.buttonHelp);
		
		// The font file name comes from a string resource and is loaded from assets. Only the
		// single-player button uses it.
		Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.paytone_one));
		buttonSinglePlayer.setTypeface(typeface);

		
		buttonSinglePlayer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checking isEnabled and then disabling at once means a second tap, queued before
				// the first is handled, starts nothing.
				if( buttonSinglePlayer.isEnabled() ) {
                    disableAllButtons();
                    proceedWithSinglePlayer();
                }
			}
		});

		buttonHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if( buttonHelp.isEnabled() ) {
                    disableAllButtons();
                    overridePendingTransition(0, 0);
                    startActivity(new Intent(MainActivity.this, RulesActivity.class));
                }
			}
		});

        buttonSettings.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if( buttonSettings.isEnabled() ) {
                    disableAllButtons();
                    overridePendingTransition(0, 0);
                    startActivity(new Intent(MainActivity.this, PreferencesActivity.class));
                }
            }
        });


		// The banner is requested now and again in notifyEvent when the ads-initialized event
		// arrives, which covers ads not yet being ready.
		GameAdsManager.showStandardBanner();
		EventDispatcher.getInstance().addObserver("SmartAdsEvent_SmartAdsInitialized", this);
		
		imageButtonMoreGames = findViewById(R.id.imageButtonMoreGames);
		imageButtonMoreGames.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if( imageButtonMoreGames.isEnabled() ) {
                    disableAllButtons();
					// The intent is started from the application context, which requires
					// FLAG_ACTIVITY_NEW_TASK. If no app handles it, the buttons are re-enabled
					// here because onResume will not run.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:CardGamePortal"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						getApplicationContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						enableAllButtons();
					}
				}
			}
		});

		imageButtonGalrelio = findViewById(R.id.imageButtonGalrelio);

        imageButtonGalrelio.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The counter never resets on a timer, so taps three, six, nine and so on each
            	// post the event. The logo is not disabled with the other buttons, so taps keep
            	// counting.
            	if(++mediationDebuggerClicks >= 3) {
                	mediationDebuggerClicks = 0;
                    EventDispatcher.getInstance().postEvent("ShowMediationDebugger", new Object());
				}
            }
        });

        // Converts older word values to numbers: "four" becomes "4" and "six" becomes "6".
        // Anything else, including the default "4" when nothing is stored, is written back
        // unchanged, so the key is always stored after this runs.
        String stringValue = GameOptionsValues.getStringValue(getApplicationContext(), getString(R.string.key_num_rounds), "4");

        if(stringValue.equals("four"))
            stringValue = "4";
        else if(stringValue.equals("six"))
            stringValue = "6";
        GameOptionsValues.setValue(getApplicationContext(), getString(R.string.key_num_rounds), stringValue);


        // Maps speed words to the matching AnimationTime constants as strings. Values already
        // numeric, or unknown, are saved as they are.
        stringValue = GameOptionsValues.getStringValue(getApplicationContext(), getString(R.string.key_speed), String.valueOf(AnimationTime.NORMAL));
        switch (stringValue) {
            case "slow":
                stringValue = String.valueOf(AnimationTime.SLOW);
                break;
            case "normal":
                stringValue = String.valueOf(AnimationTime.NORMAL);
                break;
            case "fast":
                stringValue = String.valueOf(AnimationTime.FAST);
                break;
        }
        GameOptionsValues.setValue(getApplicationContext(), getString(R.string.key_speed), stringValue);


        // Maps tie words to numbers, "skip" to "0" and "add" to "1", with "1" as the default.
        stringValue = GameOptionsValues.getStringValue(getApplicationContext(), getString(R.string.key_tie), String.valueOf(1));
        if(stringValue.equals("skip"))
            stringValue = "0";
        else if(stringValue.equals("add"))
            stringValue = "1";
        GameOptionsValues.setValue(getApplicationContext(), getString(R.string.key_tie), stringValue);


        ImmersiveUtil.hideSystemUI(getWindow());
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) ImmersiveUtil.hideSystemUI(getWindow());
    }

	/**
	 * The back key closes the saved-game popup first, otherwise closes the exit popup, and
	 * otherwise opens the exit popup. It never reaches the default handling, so the exit popup's
	 * confirm is the only way out of this screen here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			if( popupSavedGame.getVisibility() == View.VISIBLE ) {
				popupSavedGame.close();
			} else if ( popupExit.getVisibility() == View.VISIBLE ) {
				popupExit.close();
			} else {
                popupExit.show();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

    /**
     * Counts logo taps for the life of this activity instance. It starts at 0 and is reset to 0
     * after each third tap.
     */
    private int mediationDebuggerClicks;

	@Override
	protected void onResume() {
		super.onResume();
		// Any screen launched from the menu left the buttons disabled, so returning here turns
		// them back on. On the first start they are already enabled.
		enableAllButtons();
	}

    /**
     * Covers the four menu buttons only, not the logo.
     */
    private void disableAllButtons() {
        imageButtonMoreGames.setEnabled(false);
		buttonSinglePlayer.setEnabled(false);
		buttonHelp.setEnabled(false);
		buttonSettings.setEnabled(false);
    }

    private void enableAllButtons() {
        imageButtonMoreGames.setEnabled(true);
        buttonSinglePlayer.setEnabled(true);
        buttonHelp.setEnabled(true);
        buttonSettings.setEnabled(true);
    }

    /**
     * When a saved game exists, the buttons stay disabled while the popup decides. Without one,
     * the game starts and onResume turns the buttons back on when the user returns.
     */
    private void proceedWithSinglePlayer() {
        if (SaveGame.hasSavedGame(MainActivity.this.getApplicationContext())) {
            popupSavedGame.show();
        } else {
            overridePendingTransition(0, 0);
            startActivity(new Intent(MainActivity.this, GameActivity.class));
        }
    }

	/**
	 * On show the popup disables the menu and hides the banner, and on close it reverses both.
	 * Confirm deletes the saved game before starting a new one, while cancel starts the game with
	 * the save left in place.
	 */
	private void defineSavedGamePopup () {
        IPopupActions popupActions = new IPopupActions() {
            @Override
            public void onShow() {
                disableAllButtons();
                GameAdsManager.hideStandardBanner();
            }

            @Override
            public void onClose() {
                enableAllButtons();
                GameAdsManager.showStandardBanner();
            }

            @Override
            public void onConfirm() {
                SaveGame.clearSavedGame(MainActivity.this.getApplicationContext());
                overridePendingTransition(0,0);
                startActivity(new Intent (MainActivity.this, GameActivity.class));
            }

            @Override
            public void onCancel() {
                overridePendingTransition(0,0);
                startActivity(new Intent (MainActivity.this, GameActivity.class));
            }
        };

        popupSavedGame = new PopupYesNo(getApplicationContext(), R.string.saved_game, R.string.incomplete_game, R.string.new_game, R.string.dialog_continue, popupActions);

        // Both the background and the normal and pressed state resources are set, so the red and
        // blue looks persist through press-state changes.
        SmartLayoutButton btn = popupSavedGame.findViewById(R.id.buttonYes);
		btn.setBackgroundResource(R.drawable.common_btn_red_up);
		btn.setNormalStateResource(R.drawable.common_btn_red_up);
		btn.setPressedStateResource(R.drawable.common_btn_red_down);

        btn = popupSavedGame.findViewById(R.id.buttonNo);
		btn.setBackgroundResource(R.drawable.common_btn_blue_up);
		btn.setNormalStateResource(R.drawable.common_btn_blue_up);
		btn.setPressedStateResource(R.drawable.common_btn_blue_down);

		popupSavedGame.setVisibility(View.GONE);

        RelativeLayout mainContainer = findViewById(R.id.mainActivityContainer);
		mainContainer.addView(popupSavedGame, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Confirm finishes the activity without a transition. Cancel does nothing itself, and close
	 * re-enables the menu and restores the banner.
	 */
	private void defineExitPopup () {
        IPopupActions popupActions = new IPopupActions() {
            @Override
            public void onShow() {
                disableAllButtons();
                GameAdsManager.hideStandardBanner();
            }

            @Override
            public void onClose() {
                enableAllButtons();
                GameAdsManager.showStandardBanner();
            }

            @Override
            public void onConfirm() {
                overridePendingTransition(0,0);
                finish();
            }

            @Override
            public void onCancel() {
            }
        };

        popupExit = new PopupYesNo(getApplicationContext(), R.string.dialog_leave_title, R.string.dialog_leave_message, R.string.dialog_leave_confirm, R.string.dialog_leave_denied, popupActions);
        popupExit.setVisibility(View.GONE);

        RelativeLayout mainContainer = findViewById(R.id.mainActivityContainer);
        mainContainer.addView(popupExit, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

	/**
	 * The observer removes itself on first delivery, so the banner is re-requested once per
	 * onCreate registration.
	 */
	@Override
	public void notifyEvent(Event event) {
		switch (event.getType()) {
		case "SmartAdsEvent_SmartAdsInitialized":
			EventDispatcher.getInstance().removeObserver("SmartAdsEvent_SmartAdsInitialized", this);
			GameAdsManager.showStandardBanner();
			break;
		}
	}
}
