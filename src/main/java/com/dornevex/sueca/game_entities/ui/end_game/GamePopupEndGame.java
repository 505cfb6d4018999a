/*
 * End-of-game popup view that starts hidden and, when shown, fills its title, score colours,
 * result image and each team's tally of rounds won from the MatchProperties and GameElements
 * singletons. It reports what happens through an IEndGamePopupActions callback. show() enables the
 * view at once and then, on the UI thread, hides the options popup, calls onShow, rebuilds the
 * contents, clears the saved game, makes itself visible and rechecks the banner. Both buttons act
 * only while the view is enabled and call close() before their callback, so a second tap made
 * before the posted hide runs finds the view already disabled and does nothing.
 */
package com.dornevex.sueca.game_entities.ui.end_game;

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
import com.dornevex.sueca.game_entities.game.GameElements;
import com.dornevex.sueca.game_entities.game.GameScreen;
import com.dornevex.sueca.game_entities.match.MatchConstants;
import com.dornevex.sueca.game_entities.match.MatchProperties;
import com.dornevex.sueca.game_entities.save_game.SaveGame;
import com.dornevex.sueca.game_entities.ui.IGamePopup;

public class GamePopupEndGame extends FrameLayout implements IGamePopup
{
   /**
    * Receives onShow and both button callbacks; assigned once in the constructor and read from the
    * click listeners and from show().
    */
   private IEndGamePopupActions iEndGameActions;

   /**
    * Typeface created once here and reused by both buttons and, in buildElements, by the title and
    * both score labels.
    */
   private Typeface paytoneOne;

   public GamePopupEndGame(Context context, IEndGamePopupActions iEndGameActions)
   {
      super(context);
      setVisibility(View.GONE); // Invisible at the beginning.
      this.iEndGameActions = iEndGameActions;

      // Inflates the layout into this view and attaches it, so findViewById here and in
      // buildElements finds the inflated children.
      LayoutInflater.from(getContext()).inflate(R.layout.dialog_end_game, this, true);

      // Font.
      paytoneOne = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.paytone_one));

      // Buttons.
      Button continueButton = (Button) findViewById(R.id.buttonContinue);
      continueButton.setTypeface(paytoneOne);
      continueButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            // Guards against a tap after close() has disabled the view but before the UI-thread
            // hide has run.
            if (isEnabled())
            {
               // Closing first means the popup is already disabled and hiding by the time the
               // play-again handler runs.
               close();
               GamePopupEndGame.this.iEndGameActions.onClickPlayAgain();
            }
         }
      });
      Button homeButton = (Button) findViewById(R.id.buttonHome);
      homeButton.setTypeface(paytoneOne);
      homeButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            if (isEnabled())
            {
               close();
               GamePopupEndGame.this.iEndGameActions.onClickHome();
            }
         }
      });
   }

   /**
    * Reads the final match state and sets every label and image; it is called from show() inside
    * the UI-thread runnable because it touches views. The result depends only on rounds won: the
    * player wins only with strictly more rounds, so equal round counts take the loss branch.
    */
   private void buildElements()
   {
      MatchProperties matchProperties = MatchProperties.getInstance();
      // Calibri is created from assets on every call, unlike paytoneOne, which is cached in the
      // field.
      Typeface calibri = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.calibri));

      // Labels.
      TextView titleText = (TextView) findViewById(R.id.textViewTitle);
      TextView playerPointsText = (TextView) findViewById(R.id.dialogPlayerPoints);
      TextView rivalPointsText = (TextView) findViewById(R.id.dialogRivalPoints);
      TextView descriptionText = (TextView) findViewById(R.id.textViewDescription);

      // Images.
      SmartLayoutImageView titleBkgImage = (SmartLayoutImageView) findViewById(R.id.imageViewTitleBkg);
      SmartLayoutImageView playerMatchImage = (SmartLayoutImageView) findViewById(R.id.playerMatchImage);
      SmartLayoutImageView rivalMatchImage = (SmartLayoutImageView) findViewById(R.id.rivalMatchImage);

      // Sets font.
      titleText.setTypeface(paytoneOne);
      playerPointsText.setTypeface(paytoneOne);
      rivalPointsText.setTypeface(paytoneOne);
      descriptionText.setTypeface(calibri);

      // Image and text according to game result.

      SmartLayoutImageView endGameVictoryImage = (SmartLayoutImageView) findViewById(R.id.imageViewEndGameVictory);

      // Only the ordinary-loss path hides the result image; every win, and every loss by flag or
      // with the player at zero rounds, shows it.
      int visibility;

      // Player team won.
      if (matchProperties.roundWonPlayerTeam > matchProperties.roundWonRivalTeam)
      {
         // Sets title text
         titleText.setText(getContext().getResources().getString(R.string.dialog_endgame_win_title));

         // Win.
         playerPointsText.setTextColor(getContext().getResources().getColor(R.color.winner_score_color));
         rivalPointsText.setTextColor(getContext().getResources().getColor(R.color.loser_score_color));
         titleBkgImage.setImageResource(R.drawable.common_popup_titlebkg_blue);

         // Every win shows an image; the checks below choose which one.
         visibility = View.VISIBLE;
         // Match ended by flag.
         if (matchProperties.state == MatchConstants.STATE_END_FLAG)
         {
            // A flag ending is checked before the zero-rounds case, so a flag win with the rival
            // at zero rounds still shows the flag and the flag text.
            endGameVictoryImage.setImageResource(R.drawable.endgame_flag);
            descriptionText.setText(R.string.dialog_player_win_game_flag);
         }
         else
         {
            // Player won by cat if rival team won zero rounds this match.
            if (matchProperties.roundWonRivalTeam == 0)
            {
               // Example: player 4 rounds, rival 0, state not STATE_END_FLAG gives the catface
               // image and the cat description.
               endGameVictoryImage.setImageResource(R.drawable.endgame_catface);
               descriptionText.setText(R.string.dialog_player_win_game_cat);
            }
            // Player won by normal rules.
            else
            {
               endGameVictoryImage.setImageResource(R.drawable.endgame_stars);
               descriptionText.setText(R.string.dialog_player_win_game);
            }
         }
      }
      // Player team lost.
      else
      {
         // Sets title text
         titleText.setText(getContext().getResources().getString(R.string.dialog_endgame_lost_title));

         // Loss.
         playerPointsText.setTextColor(getContext().getResources().getColor(R.color.loser_score_color));
         rivalPointsText.setTextColor(getContext().getResources().getColor(R.color.winner_score_color));
         titleBkgImage.setImageResource(R.drawable.common_popup_titlebkg_red);

         // Match ended by flag.
         if (matchProperties.state == MatchConstants.STATE_END_FLAG)
         {
            // A loss by flag shows the flag image, as a flag win does, but with the losing
            // description.
            visibility = View.VISIBLE;
            endGameVictoryImage.setImageResource(R.drawable.endgame_flag);
            descriptionText.setText(R.string.dialog_player_lose_game_flag);
         }
         else
         {
            // Rival won by cat if player team won zero rounds this match.
            if (matchProperties.roundWonPlayerTeam == 0)
            {
               visibility = View.VISIBLE;
               endGameVictoryImage.setImageResource(R.drawable.endgame_catface);
               descriptionText.setText(R.string.dialog_player_lose_game_cat);
            }
            // Rival won by normal rules.
            else
            {
               // Ordinary loss, for example player 1 round and rival 4 without a flag ending: the
               // image is hidden and only the description changes.
               visibility = View.GONE;
               descriptionText.setText(R.string.dialog_player_lose_game);
            }
         }
      }
      // Each branch above assigns visibility exactly once, and it is applied here in a single
      // place.
      endGameVictoryImage.setVisibility(visibility);

      // Total points for each team.
      playerPointsText.setText(String.valueOf(GameElements.getInstance().pilePlayer.getTotalPoints()));
      // Unlike the end-round popup, there is no null check here, so both piles must exist when the
      // game ends.
      rivalPointsText.setText(String.valueOf(GameElements.getInstance().pileRival.getTotalPoints()));

      // Adjusts round image for four rounds game
      if (matchProperties.gameNumRounds == 4)
      {
         // For a four-round game, counts of 4 or more fall to default and show all four slots
         // filled; any gameNumRounds other than 4 takes the six-slot branch below.
         switch (matchProperties.roundWonPlayerTeam)
         {
            case 0:
               playerMatchImage.setImageResource(R.drawable.endgame_score_four_empty);
               break;
            case 1:
               playerMatchImage.setImageResource(R.drawable.endgame_score_four_blue_1);
               break;
            case 2:
               playerMatchImage.setImageResource(R.drawable.endgame_score_four_blue_2);
               break;
            case 3:
               playerMatchImage.setImageResource(R.drawable.endgame_score_four_blue_3);
               break;
            default:
               playerMatchImage.setImageResource(R.drawable.endgame_score_four_blue_4);
               break;
         }

         // Same mapping for the rival team, using the red images.
         switch (matchProperties.roundWonRivalTeam)
         {
            case 0:
               rivalMatchImage.setImageResource(R.drawable.endgame_score_four_empty);
               break;
            case 1:
               rivalMatchImage.setImageResource(R.drawable.endgame_score_four_red_1);
               break;
            case 2:
               rivalMatchImage.setImageResource(R.drawable.endgame_score_four_red_2);
               break;
            case 3:
               rivalMatchImage.setImageResource(R.drawable.endgame_score_four_red_3);
               break;
            default:
               rivalMatchImage.setImageResource(R.drawable.endgame_score_four_red_4);
               break;
         }
      }

      // Adjusts round image for six rounds game
      else
      {
         // Six-slot images; counts of 6 or more fall to default and show all six filled, and a
         // negative count would also land there.
         switch (matchProperties.roundWonPlayerTeam)
         {
            case 0:
               playerMatchImage.setImageResource(R.drawable.endgame_score_six_empty);
               break;
            case 1:
               playerMatchImage.setImageResource(R.drawable.endgame_score_six_blue_1);
               break;
            case 2:
               playerMatchImage.setImageResource(R.drawable.endgame_score_six_blue_2);
               break;
            case 3:
               playerMatchImage.setImageResource(R.drawable.endgame_score_six_blue_3);
               break;
            case 4:
               playerMatchImage.setImageResource(R.drawable.endgame_score_six_blue_4);
               break;
            case 5:
               playerMatchImage.setImageResource(R.drawable.endgame_score_six_blue_5);
               break;
            default:
               playerMatchImage.setImageResource(R.drawable.endgame_score_six_blue_6);
               break;
         }

         switch (matchProperties.roundWonRivalTeam)
         {
            case 0:
               rivalMatchImage.setImageResource(R.drawable.endgame_score_six_empty);
               break;
            case 1:
               rivalMatchImage.setImageResource(R.drawable.endgame_score_six_red_1);
               break;
            case 2:
               rivalMatchImage.setImageResource(R.drawable.endgame_score_six_red_2);
               break;
            case 3:
               rivalMatchImage.setImageResource(R.drawable.endgame_score_six_red_3);
               break;
            case 4:
               rivalMatchImage.setImageResource(R.drawable.endgame_score_six_red_4);
               break;
            case 5:
               rivalMatchImage.setImageResource(R.drawable.endgame_score_six_red_5);
               break;
            default:
               rivalMatchImage.setImageResource(R.drawable.endgame_score_six_red_6);
               break;
         }
      }
   }

   /**
    * Enabling happens on the calling thread so the buttons work once the view appears; the view
    * work itself is posted to the UI thread.
    */
   @Override
   public void show()
   {
      // Enables.
      setEnabled(true);

      // Sets visible on the UI thread.
      GameActivity.runOnUI(new Runnable()
      {
         @Override
         public void run()
         {
            // Hides options popup.
            GameScreen.getInstance().gameOptions.hide();

            // Calls on show.
            iEndGameActions.onShow();

            // Builds dialog elements.
            buildElements();

            // Clears saved game
            SaveGame.clearSavedGame(getContext());

            // Visibility is set after the contents are rebuilt and the saved game is cleared, all
            // inside the same UI-thread run.
            setVisibility(View.VISIBLE);

            // Checks banner visibility
            GameAdsManager.checkBannerVisibility();
         }
      });
   }

   /**
    * Disables synchronously so the button guards reject further taps at once, then hides the view
    * and rechecks the banner on the UI thread.
    */
   @Override
   public void close()
   {
      // Disables.
      setEnabled(false);

      // Sets invisible on the UI thread.
      GameActivity.runOnUI(new Runnable()
      {
         @Override
         public void run()
         {
            setVisibility(View.GONE);

            // Checks banner visibility
            GameAdsManager.checkBannerVisibility();
         }
      });
   }
}
