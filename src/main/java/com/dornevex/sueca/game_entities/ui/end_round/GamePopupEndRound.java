/*
 * End-of-round popup view that starts hidden and, when shown, tells how many points the scoring
 * team just won, colours both score labels, shows each team's total from its pile and draws the
 * tally of rounds won. It reads the MatchProperties and GameElements singletons and reports
 * through an IEndRoundPopupActions callback. show() enables the view at once and then, on the UI
 * thread, hides the options popup, calls onShow, makes itself visible, rechecks the banner and
 * only then fills in the contents. The single continue button works only while the view is enabled
 * and closes the popup before calling onClickContinue.
 */
package com.dornevex.sueca.game_entities.ui.end_round;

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
import com.dornevex.sueca.game_entities.ui.IGamePopup;

public class GamePopupEndRound extends FrameLayout implements IGamePopup
{
   /**
    * Callback target assigned once in the constructor and used by show() and the continue button.
    */
   private IEndRoundPopupActions iEndRoundPopupActions;
   
   /**
    * Created once and reused by the button, the title and both score labels.
    */
   private Typeface paytoneOne;

   public GamePopupEndRound(Context context, IEndRoundPopupActions iEndRoundActions)
   {
      super(context);
      setVisibility(View.GONE); // Invisible at the beginning.
      iEndRoundPopupActions = iEndRoundActions;
      
      // Inflates the end-round layout into this view so findViewById can find its children.
      LayoutInflater.from(getContext()).inflate(R.layout.dialog_end_round, this, true);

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
            // Ignores taps once close() has disabled the view, even if the posted hide has not run
            // yet.
            if (isEnabled())
            {
               close();
               iEndRoundPopupActions.onClickContinue();
            }
         }
      });
   }
   
   /**
    * Fills every label and image from the current round's state. The title is the round string, a
    * space, roundNum and a colon, so round 3 shows that text followed by 3:. The player check
    * comes first, so if both points-won values were positive, only the player text would show;
    * zero on both is treated as a draw.
    */
   private void buildElements()
   {
      Typeface calibri = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.calibri));

      // Labels.
      TextView titleText = (TextView) findViewById(R.id.textViewTitle);
      TextView descriptionText = (TextView) findViewById(R.id.textViewDescription);
      titleText.setTypeface(paytoneOne);
      descriptionText.setTypeface(calibri);

      TextView playerPointsText = (TextView) findViewById(R.id.dialogPlayerPoints);
      TextView rivalPointsText = (TextView) findViewById(R.id.dialogRivalPoints);
      playerPointsText.setTypeface(paytoneOne);
      rivalPointsText.setTypeface(paytoneOne);

      // Round images.
      SmartLayoutImageView playerMatchImage = (SmartLayoutImageView)findViewById(R.id.playerMatchImage);
      SmartLayoutImageView rivalMatchImage = (SmartLayoutImageView)findViewById(R.id.rivalMatchImage);

      // Sets title text.
      titleText.setText(getContext().getResources().getString(R.string.round) + " " + MatchProperties.getInstance().roundNum + ":");

      // Sets other text and images.

      // Player team won points in this round.
      if (MatchProperties.getInstance().pointsWonPlayerNow > 0)
      {
         playerPointsText.setTextColor(getContext().getResources().getColor(R.color.winner_score_color));
         rivalPointsText.setTextColor(getContext().getResources().getColor(R.color.loser_score_color));

         // Values of 4 or more fall to default. For example, pointsWonPlayerNow 4 with state
         // STATE_END_FLAG picks the flag text, and any other state picks the four-rounds text.
         switch (MatchProperties.getInstance().pointsWonPlayerNow)
         {
            case 1:
               descriptionText.setText(R.string.dialog_player_win_one_round);
               break;
            case 2:
               descriptionText.setText(R.string.dialog_player_win_two_rounds);
               break;
            case 3:
               descriptionText.setText(R.string.dialog_player_win_three_rounds);
               break;
            default:
               // Four rounds won, by flag or by points.
               if (MatchProperties.getInstance().state == MatchConstants.STATE_END_FLAG)
                  descriptionText.setText(R.string.dialog_player_win_four_flag);
               else
                  descriptionText.setText(R.string.dialog_player_win_four_rounds);
               break;
         }
      }

      // Rival team won points in this round.
      else if (MatchProperties.getInstance().pointsWonRivalNow > 0)
      {
         playerPointsText.setTextColor(getContext().getResources().getColor(R.color.loser_score_color));
         rivalPointsText.setTextColor(getContext().getResources().getColor(R.color.winner_score_color));

         // Mirrors the player switch with the losing texts; here too, 4 or more goes to default
         // and the flag state decides the text.
         switch (MatchProperties.getInstance().pointsWonRivalNow)
         {
            case 1:
               descriptionText.setText(R.string.dialog_player_lose_one_round);
               break;
            case 2:
               descriptionText.setText(R.string.dialog_player_lose_two_rounds);
               break;
            case 3:
               descriptionText.setText(R.string.dialog_player_lose_three_rounds);
               break;
            default:
               // Four rounds won, by flag or by points.
               if (MatchProperties.getInstance().state == MatchConstants.STATE_END_FLAG)
                  descriptionText.setText(R.string.dialog_player_lose_four_flag);
               else
                  descriptionText.setText(R.string.dialog_player_lose_four_rounds);
               break;
         }
      }

      // Draw.
      else
      {
         // In a draw, both labels take the winner colour, and the text depends only on whether
         // gameTieResult is GAME_TIE_ADD.
         playerPointsText.setTextColor(getContext().getResources().getColor(R.color.winner_score_color));
         rivalPointsText.setTextColor(getContext().getResources().getColor(R.color.winner_score_color));

         // Text depends on the tie result.
         if (MatchProperties.getInstance().gameTieResult == MatchConstants.GAME_TIE_ADD)
            descriptionText.setText(R.string.dialog_draw_double);
         else
            descriptionText.setText(R.string.dialog_draw_none);
      }

      // Total points for each team.
      if (GameElements.getInstance().pilePlayer != null)
         playerPointsText.setText(String.valueOf(GameElements.getInstance().pilePlayer.getTotalPoints()));
      // Each pile is checked for null on its own; a null pile leaves that label's previous text in
      // place.
      if (GameElements.getInstance().pileRival != null)
         rivalPointsText.setText(String.valueOf(GameElements.getInstance().pileRival.getTotalPoints()));

      // Adjusts round image for four rounds game
      if (MatchProperties.getInstance().gameNumRounds == 4)
      {
         // Same four-slot mapping as at game end: counts of 4 or more show all slots filled, and
         // any gameNumRounds other than 4 uses six slots.
         switch (MatchProperties.getInstance().roundWonPlayerTeam)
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

         switch (MatchProperties.getInstance().roundWonRivalTeam)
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
         // Six-slot images; counts of 6 or more, or a negative count, fall to default and show all
         // six filled.
         switch (MatchProperties.getInstance().roundWonPlayerTeam)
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

         switch (MatchProperties.getInstance().roundWonRivalTeam)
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
    * Unlike the end-game popup, this one becomes visible and rechecks the banner before its
    * contents are rebuilt, in the same UI-thread run, and it does not clear the saved game.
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
            iEndRoundPopupActions.onShow();

            setVisibility(View.VISIBLE);
            
            // Checks banner visibility
            GameAdsManager.checkBannerVisibility();
            
            // Builds dialog elements.
            buildElements();
         }
      });
   }

   /**
    * Disables at once so further continue taps are ignored, then hides the view and rechecks the
    * banner on the UI thread.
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
