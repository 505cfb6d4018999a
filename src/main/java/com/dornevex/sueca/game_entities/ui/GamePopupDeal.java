/*
 * Shows an overlay, hidden until show() is called, that asks the player to deal from the top or
 * the bottom of the deck. show() and close() change the enabled flag straight away on the calling
 * thread, then post the visibility change to the UI thread. Each choice button closes the popup,
 * writes the choice into the shared MatchProperties.gameDealTop flag and then calls
 * Match.handleControlEvents. The deck image is picked from the card-back option every time the
 * popup opens.
 */
package com.dornevex.sueca.game_entities.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrelio.ui.smartlayout.SmartLayoutImageView;
import com.dornevex.sueca.R;
import com.dornevex.sueca.activity.GameActivity;
import com.dornevex.sueca.game_entities.game.GameAdsManager;
import com.dornevex.sueca.game_entities.game.GameScreen;
import com.dornevex.sueca.game_entities.match.Match;
import com.dornevex.sueca.game_entities.match.MatchProperties;
import com.dornevex.sueca.game_entities.ui.options.GameOptionsValues;

public class GamePopupDeal extends FrameLayout implements IGamePopup {

    public GamePopupDeal(Context context) {
        super(context);
        // Starts hidden; the layout is inflated directly into this frame instead of a separate
        // dialog window.
        setVisibility(View.GONE);
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_deal_cards, this, true);

        Typeface fontTitle = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.paytone_one));
        Typeface fontText = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.calibri));

        TextView textView = findViewById(R.id.textViewOptionsTitle);
        textView.setTypeface(fontTitle);
        textView = findViewById(R.id.textViewDescription);
        textView.setTypeface(fontText);

        Button button = findViewById(R.id.buttonDealTop);
        button.setTypeface(fontTitle);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close() clears the enabled flag synchronously, so a second tap before the posted
                // hide runs fails this check and the choice is applied only once.
                if (isEnabled()) {
                    close();
                    // The flag is written before handleControlEvents is called, so Match reads
                    // this choice when it runs.
                    MatchProperties.getInstance().gameDealTop = true;
                    Match.getInstance().handleControlEvents();
                }
            }
        });

        button = findViewById(R.id.buttonDealBottom);
        button.setTypeface(fontTitle);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabled()) {
                    close();
                    // Follows the same path as the top button but stores false, meaning a bottom
                    // deal.
                    MatchProperties.getInstance().gameDealTop = false;
                    Match.getInstance().handleControlEvents();
                }
            }
        });

    }

    @Override
    public void show() {
        // Enabled on the caller's thread so the buttons accept taps once the view becomes visible.
        setEnabled(true);
        GameActivity.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Reloaded on each show so that a card-back option changed since the last popup is
                // picked up.
                setDeckCardBack();
                GameScreen.getInstance().gameOptions.hide();
                GamePopupDeal.this.setVisibility(View.VISIBLE);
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
                GamePopupDeal.this.setVisibility(View.GONE);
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
        // The zero-based option is shifted by one to match the drawable numbering. Stored "2"
        // gives 3 and picks type03, while the default "0" gives 1 and falls to type01.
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
            // Any index outside 2 to 4, whether negative or above 4, falls back to type01.
            default:
                deckCardBackDrawableId = R.drawable.popup_carddeck_type01;
        }
        SmartLayoutImageView imageView = findViewById(R.id.imageViewTopDeck);
        imageView.setImageResource(deckCardBackDrawableId);
    }

}
