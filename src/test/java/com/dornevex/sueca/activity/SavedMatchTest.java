/*
 * Plays a real game activity through its popups and the human's turns until round two has a card
 * on the table. It records the state as text, destroys the activity, reopens the game from the
 * menu's Continue button and expects the same text and a playable human turn. humanTurn and
 * cardOnTable read the GameElements and MatchProperties singletons, snapshot turns them into a
 * string, and humanPlays taps through renderView, which must be the view of the activity now
 * running.
 */
package com.dornevex.sueca.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lormeren.TestHelpers.tap;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * A match left in its second round, with a card on the table, is picked up again from the menu's
 * Continue: the same hands, table, trump and scores, and the human plays on.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedMatchTest {

    /**
     * The first child of the game layout, which receives the touches; it is set again after the
     * second activity is built, because taps must reach the live view.
     */
    private View renderView;

    @Test
    public void continueRebuildsTheMatchWhereItWasLeft() {
        // The tutorial preference is stored as false before the first activity is built, so the
        // activity reads that value when it sets up.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.key_tutorial), false).commit();
        ActivityController<GameActivity> first = Robolectric.buildActivity(GameActivity.class).setup();
        renderView = GameScreen.getInstance().getMainGameLayout().getChildAt(0);
        MatchProperties prop = MatchProperties.getInstance();
        // The loop runs at most 10000 steps of 100 ms of looper time. It stops once round two has
        // a card on the table and it is seat 0's turn; if that never happens, the checks below
        // fail.
        for (int step = 0; step < 10000 && !(prop.roundNum == 2 && humanTurn() && cardOnTable()); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            GameScreen screen = GameScreen.getInstance();
            // Each step answers at most one popup (cut, then deal from the top, then continue) or
            // plays one card, so each change gets looper time before the next.
            if (screen.gamePopupDeckCut.getVisibility() == View.VISIBLE)
                screen.gamePopupDeckCut.findViewById(R.id.buttonCut).performClick();
            else if (screen.gamePopupDeal.getVisibility() == View.VISIBLE)
                screen.gamePopupDeal.findViewById(R.id.buttonDealTop).performClick();
            else if (screen.gamePopupEndRound.getVisibility() == View.VISIBLE)
                screen.gamePopupEndRound.findViewById(R.id.buttonContinue).performClick();
            else if (humanTurn() && !(prop.roundNum == 2 && cardOnTable()))
                humanPlays();
        }
        // At least one round or tie point is on record, so a round was finished and scored before
        // the snapshot.
        assertTrue(prop.roundWonPlayerTeam + prop.roundWonRivalTeam + prop.tiePoints > 0);
        String before = snapshot();
        // The first activity is paused, stopped and destroyed as when the game is left; the match
        // must outlive this for the menu to offer it.
        first.pause().stop().destroy();

        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(R.id.buttonSinglePlayer).performClick();
        // The button with id buttonNo serves as Continue; its popup, three parents up, must be
        // visible, which shows the menu found a match to resume.
        View continueButton = menu.findViewById(R.id.buttonNo);
        assertEquals(View.VISIBLE, ((View) continueButton.getParent().getParent().getParent()).getVisibility());
        continueButton.performClick();
        // The intent the menu started builds the second game activity, so its extras reach that
        // activity.
        Intent game = shadowOf(menu).getNextStartedActivity();
        Robolectric.buildActivity(GameActivity.class, game).setup();
        renderView = GameScreen.getInstance().getMainGameLayout().getChildAt(0);
        // Two seconds of looper time let the rebuilt match settle before it is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(before, snapshot());
        assertTrue(humanTurn());
        // After the restore, one play by the human must take exactly one card out of seat 0's
        // hand.
        int cards = Match.getInstance().players[0].cards.numCards;
        humanPlays();
        assertEquals(cards - 1, Match.getInstance().players[0].cards.numCards);
    }

    /**
     * Seat 0 is the human's seat. It is the human's turn only in the playing state, with turn 0,
     * fewer than four cards played in the trick, and seat 0's slot on the table empty.
     */
    private static boolean humanTurn() {
        MatchProperties prop = MatchProperties.getInstance();
        return prop.state == MatchConstants.STATE_PLAYING && prop.turn == 0 && prop.turnNum < 4
                && GameElements.getInstance().cardsPlayed[0] == null;
    }

    private static boolean cardOnTable() {
        for (Card card : GameElements.getInstance().cardsPlayed)
            if (card != null)
                return true;
        return false;
    }

    /** Hands, table, trump, piles and scores as text. */
    private static String snapshot() {
        MatchProperties prop = MatchProperties.getInstance();
        GameElements elements = GameElements.getInstance();
        StringBuilder text = new StringBuilder();
        // Each of the four hands is written in its deck order and ended with '|', and each empty
        // table slot is written as '-'. A change in card order, table, trump, pile totals, rounds
        // won, round, trick or turn therefore changes the string.
        for (int seat = 0; seat < 4; seat++)
            text.append(cards(Match.getInstance().players[seat].cards)).append('|');
        for (Card card : elements.cardsPlayed)
            text.append(card == null ? "-" : card.suit + "/" + card.rank).append(' ');
        text.append("| trump ").append(elements.trump.suit).append('/').append(elements.trump.rank);
        text.append(" | piles ").append(elements.pilePlayer.getTotalPoints()).append(':').append(elements.pileRival.getTotalPoints());
        text.append(" | rounds ").append(prop.roundWonPlayerTeam).append(':').append(prop.roundWonRivalTeam);
        text.append(" | round ").append(prop.roundNum).append(" trick ").append(prop.trickNum).append(" turn ").append(prop.turn);
        return text.toString();
    }

    /**
     * Only the first numCards entries are read, each as suit/rank followed by a space.
     */
    private static String cards(Deck deck) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < deck.numCards; i++)
            text.append(deck.get(i).suit).append('/').append(deck.get(i).rank).append(' ');
        return text.toString();
    }

    /** Taps the first card the rules allow, then the drop shape. */
    private void humanPlays() {
        Deck hand = Match.getInstance().players[0].cards;
        // The first scan finds whether the hand holds the suit to follow. If it does not, any card
        // may be played, so the first card of the hand is tapped.
        int suit = MatchProperties.getInstance().suitToFollow;
        boolean hasSuit = false;
        for (int i = 0; i < hand.numCards; i++)
            hasSuit |= hand.get(i).suit == suit;
        for (int i = 0; i < hand.numCards; i++)
            if (!hasSuit || hand.get(i).suit == suit) {
                tap(renderView, hand.get(i).sprite);
                break;
            }
        // The drop shape is tapped only when the card tap left a card selected; otherwise the
        // method does nothing more.
        if (GameInputHandler.getInstance().getSelectedCard() != null)
            tap(renderView, GameScreen.getInstance().gameUI.usedCardShape);
    }
}
