/*
 * Shows an overlay, hidden until show() is called, where the player picks a cut point on a slider
 * from 0 to 40 and then presses the cut button. When the user moves the slider, the value goes
 * into the shared MatchProperties.cutCards field and the two counters update. The cut button
 * closes the popup, cuts the deck by that stored value and then calls Match.handleControlEvents.
 * show() and close() change the enabled flag straight away on the calling thread and post the
 * visibility change to the UI thread. The deck image is reloaded from the card-back option on
 * every show.
 */
package com.dornevex.sueca.game_entities.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrelio.ui.smartlayout.SmartLayoutImageView;
import com.galrelio.ui.smartlayout.SmartLayoutSeekBar;
import com.dornevex.sueca.R;
import com.dornevex.sueca.activity.GameActivity;
import com.dornevex.sueca.game_entities.game.GameAdsManager;
import com.dornevex.sueca.game_entities.game.GameElements;
import com.dornevex.sueca.game_entities.game.GameScreen;
import com.dornevex.sueca.game_entities.match.Match;
import com.dornevex.sueca.game_entities.match.MatchProperties;
import com.dornevex.sueca.game_entities.ui.options.GameOptionsValues;

public class GamePopupDeckCut extends FrameLayout implements IGamePopup {

    public GamePopupDeckCut(Context context) {
        super(context);
        // Starts hidden and is inflated straight into this frame, so nothing appears until show()
        // posts the visibility change.
        setVisibility(View.GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_cut_deck, this, true);

        // Both fonts are loaded from assets whose paths come from string resources. The title font
        // goes to the title and the cut button, and the text font to the description.
        Typeface fontTitle = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.paytone_one));
        Typeface fontText = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.calibri));

        TextView textView = findViewById(R.id.textViewOptionsTitle);
        textView.setTypeface(fontTitle);
        textView = findViewById(R.id.textViewDescription);
        textView.setTypeface(fontText);

        Button button = findViewById(R.id.buttonCut);
        button.setTypeface(fontTitle);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close() clears the enabled flag at once on this thread, so a second tap before
                // the posted hide runs fails this check and cannot cut the deck twice.
                if (isEnabled()) {
                    close();
                    // Uses the last value the slider wrote. Neither show() nor this popup resets
                    // cutCards or the slider, so if the user never drags it, whatever cutCards
                    // already held is passed to cut.
                    GameElements.getInstance().deck.cut(MatchProperties.getInstance().cutCards);
                    Match.getInstance().handleControlEvents();
                }
            }
        });

        SmartLayoutSeekBar seekBar = findViewById(R.id.seekBar);
        // Progress runs from 0 to 40 inclusive, so the top and bottom counters always add up to
        // 40.
        seekBar.setMax(40);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags are recorded. Programmatic progress changes leave cutCards and
                // both counters untouched.
                if (fromUser) {
                    MatchProperties.getInstance().cutCards = progress;
                    String topText = String.valueOf(progress);
                    // Example: progress 15 shows 15 above the cut and 25 below it.
                    String bottomText = String.valueOf(40 - progress);
                    TextView textView = findViewById(R.id.textViewTopCut);
                    textView.setText(topText);
                    textView = findViewById(R.id.textViewBottomCut);
                    textView.setText(bottomText);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {

            }
        });
    }

    @Override
    public void show() {
        // Enabled on the caller's thread before the show is posted, so the cut button accepts taps
        // once the view becomes visible.
        setEnabled(true);
        GameActivity.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Reloaded on each show so that a card-back option changed since the last popup is
                // picked up.
                setDeckCardBack();
                GameScreen.getInstance().gameOptions.hide();
                GamePopupDeckCut.this.setVisibility(View.VISIBLE);
                GameAdsManager.checkBannerVisibility();
            }
        });
    }

    @Override
    public void close() {
        setEnabled(false);
        GameActivity.runOnUI(new Runnable() {
            @Override
            public void run() {
                GamePopupDeckCut.this.setVisibility(View.GONE);
                GameAdsManager.checkBannerVisibility();
            }
        });
    }

    private void setDeckCardBack() {
        String cardBackName = getContext().getString(R.string.key_card_back);
        // The option is stored as a numeric string that defaults to "0". It must parse as an
        // integer, otherwise parseInt throws NumberFormatException.
        String cardBack = GameOptionsValues.getStringValue(getContext(), cardBackName, "0");
        int index = Integer.parseInt(cardBack);
        // The zero-based option is shifted by one to match the drawable numbering. For example,
        // stored "3" gives 4 and picks type04.
        index = index + 1;
        int deckCardBackDrawableId;
        switch (index) {
            case 2:
                deckCardBackDrawableId = R.drawable.popup_carddeck_type02;
                break;
            case 3:
                deckCardBackDrawableId = R.drawable.popup_carddeck_type03;
                break;
            case 4:
                deckCardBackDrawableId = R.drawable.popup_carddeck_type04;
                break;
            // Any index outside 2 to 4, including the default 1, shows type01.
            default:
                deckCardBackDrawableId = R.drawable.popup_carddeck_type01;
        }
        SmartLayoutImageView imageView = findViewById(R.id.imageViewTopDeck);
        imageView.setImageResource(deckCardBackDrawableId);
    }

}
