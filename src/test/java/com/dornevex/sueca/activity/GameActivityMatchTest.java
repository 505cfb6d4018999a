package com.dornevex.sueca.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lormeren.TestHelpers.tap;
import static com.lormeren.TestHelpers.touch;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dornevex.sueca.R;
import com.dornevex.sueca.game_entities.game.GameElements;
import com.dornevex.sueca.game_entities.game.GameInputHandler;
import com.dornevex.sueca.game_entities.game.GameScreen;
import com.dornevex.sueca.game_entities.game.card.Card;
import com.dornevex.sueca.game_entities.game.card.Deck;
import com.dornevex.sueca.game_entities.match.Match;
import com.dornevex.sueca.game_entities.match.MatchConstants;
import com.dornevex.sueca.game_entities.match.MatchProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A whole match with the default preferences: the tutorial, then rounds until the end-game popup. The
 * human's cards are played by touches on the render view (a tap on the card, then on the drop shape), the
 * bots play by themselves; the popups are answered by their buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityMatchTest {

    /**
     * The first child of the main game layout; every touch in the test goes to it.
     */
    private View renderView;

    @Test
    public void playsAMatchToTheEndGamePopup() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        GameScreen screen = GameScreen.getInstance();
        renderView = screen.getMainGameLayout().getChildAt(0);

        // the tutorial's button: centred, above the banner strip
        touch(renderView, MotionEvent.ACTION_DOWN, 384, 1280 - 100 - 44);
        // The y is 1280 - 100 - 44 = 1136, so it depends on the screen height the test runs with.
        touch(renderView, MotionEvent.ACTION_UP, 384, 1280 - 100 - 44);

        MatchProperties prop = MatchProperties.getInstance();
        int rounds = 0, humanCards = 0;
        // Capped at 10000 steps of 100 ms, so a stuck match fails the asserts instead of hanging.
        for (int step = 0; step < 10000 && screen.gamePopupEndGame.getVisibility() != View.VISIBLE; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The else-if chain answers at most one popup per step; deck cut, deal and round end
            // come in turn.
            if (screen.gamePopupDeckCut.getVisibility() == View.VISIBLE) {
                screen.gamePopupDeckCut.findViewById(R.id.buttonCut).performClick();
            } else if (screen.gamePopupDeal.getVisibility() == View.VISIBLE) {
                screen.gamePopupDeal.findViewById(R.id.buttonDealTop).performClick();
            } else if (screen.gamePopupEndRound.getVisibility() == View.VISIBLE) {
                // Checked before Continue, while the piles still hold the finished round's cards.
                rounds++;
                checkRoundPiles();
                screen.gamePopupEndRound.findViewById(R.id.buttonContinue).performClick();
            } else if (prop.state == MatchConstants.STATE_PLAYING && prop.turn == 0 && prop.turnNum < 4
                    && GameElements.getInstance().cardsPlayed[0] == null && humanPlays()) {
                // Counted only when the card has really left the hand, so a failed tap is retried
                // on a later step.
                humanCards++;
            }
        }

        assertEquals(View.VISIBLE, screen.gamePopupEndGame.getVisibility());
        assertTrue(prop.isGameOver);
        // The winning team reached the configured number of rounds.
        assertTrue(Math.max(prop.roundWonPlayerTeam, prop.roundWonRivalTeam) >= prop.gameNumRounds);
        checkRoundPiles();
        // The human plays ten cards a round. rounds counts the end-round popups, and the last
        // round ends in the end-game popup instead, hence rounds + 1.
        assertEquals(10 * (rounds + 1), humanCards);

        // Play again: a fresh match from 0:0; then Back asks whether to abandon, and yes leaves
        screen.gamePopupEndGame.findViewById(R.id.buttonContinue).performClick();
        // One simulated second lets the new match start before the score is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, prop.roundWonPlayerTeam + prop.roundWonRivalTeam);
        assertEquals(View.GONE, screen.gamePopupEndGame.getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.popupYesNo.findViewById(R.id.buttonYes).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Taps a card the rules allow, then the drop shape; true once the card has left the hand. */
    private boolean humanPlays() {
        Deck hand = Match.getInstance().players[0].cards;
        int suit = MatchProperties.getInstance().suitToFollow;
        // First pass: if the hand lacks the suit to follow, every card may be played.
        boolean hasSuit = false;
        for (int i = 0; i < hand.numCards; i++)
            hasSuit |= hand.get(i).suit == suit;
        // card is the first playable card; offSuit is the last card that may not be played.
        Card card = null, offSuit = null;
        for (int i = 0; i < hand.numCards; i++)
            if (!hasSuit || hand.get(i).suit == suit) {
                if (card == null)
                    card = hand.get(i);
            } else {
                offSuit = hand.get(i);
            }
        // With no playable card the step ends, and the loop tries again later.
        if (card == null)
            return false;

        if (offSuit != null) {
            // the rules keep the other suits out of reach while the led suit is in the hand
            tap(renderView, offSuit.sprite);
            assertEquals(null, GameInputHandler.getInstance().getSelectedCard());
        }

        tap(renderView, card.sprite);
        // If the tap did not select the card, the step ends and the loop retries.
        if (GameInputHandler.getInstance().getSelectedCard() != card)
            return false;
        tap(renderView, GameScreen.getInstance().gameUI.usedCardShape);
        // The play counts only once the card is gone from the hand.
        for (int i = 0; i < hand.numCards; i++)
            if (hand.get(i) == card)
                return false;
        return true;
    }

    /** At the end of a round all 40 cards lie in the two piles, and the round was scored. */
    private void checkRoundPiles() {
        GameElements elements = GameElements.getInstance();
        MatchProperties prop = MatchProperties.getInstance();
        assertEquals(40, elements.pilePlayer.numCards + elements.pileRival.numCards);
        // The card points of a round always add up to 120.
        assertEquals(120, elements.pilePlayer.getTotalPoints() + elements.pileRival.getTotalPoints());
        int player = elements.pilePlayer.getTotalPoints();
        // A 60-60 round takes neither branch and is not checked.
        if (player > 60)
            assertTrue(prop.pointsWonPlayerNow > 0 && prop.pointsWonRivalNow == 0);
        else if (player < 60)
            assertTrue(prop.pointsWonRivalNow > 0 && prop.pointsWonPlayerNow == 0);
    }
}
