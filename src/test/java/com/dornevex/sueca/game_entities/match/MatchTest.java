/*
 * Tests trick resolution and round scoring on Match. Before each test the singletons are set up
 * again in order: MatchProperties, GameAnimation, GameElements, then Match with the application.
 * Each test sets the table or the piles directly, then calls handleControlEvents or finishRound.
 * The listener appends a word to events[0] for each callback, so the order of round and match ends
 * can be checked.
 */
package com.dornevex.sueca.game_entities.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornevex.sueca.game_entities.game.GameElements;
import com.dornevex.sueca.game_entities.game.animation.GameAnimation;
import com.dornevex.sueca.game_entities.game.card.Card;
import com.dornevex.sueca.game_entities.game.card.Deck;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    /**
     * A one-slot array, so the anonymous listener can append to it; it starts empty.
     */
    private final String[] events = {""};
    private MatchProperties prop;
    private GameElements elements;

    @Before
    public void setUp() {
        MatchProperties.initialize();
        GameAnimation.initialize();
        GameElements.initialize();
        Match.initialize(RuntimeEnvironment.getApplication());
        Match.getInstance().setListener(new IMatchEvents() {
            @Override public void OnEndTurn() { events[0] += "round "; }
            @Override public void OnEndMatch() { events[0] += "match "; }
        });
        prop = MatchProperties.getInstance();
        elements = GameElements.getInstance();
        // Fresh empty piles for each test, so point totals do not carry over.
        elements.pilePlayer = new Deck(40);
        elements.pileRival = new Deck(40);
    }

    /**
     * The constructor takes points before value, the reverse of this helper's order. Value ranks
     * cards within a suit, and points add up in the pile totals; every card gets rank 0.
     */
    private static Card card(int suit, int value, int points) {
        return new Card(suit, 0, new Sprite(0, 0, new TextureRegion(null, 0, 0, 138, 192)), null, points, value);
    }

    @Test
    public void aShuffleCanLeaveACardInPlace() {
        boolean stayed = false;
        for (int i = 0; i < 200 && !stayed; i++) {
            Deck deck = new Deck(2);
            deck.addTop(new Card(Card.HEART, Card.TWO));
            deck.addTop(new Card(Card.SPADE, Card.TWO));
            Card first = deck.get(0);
            deck.shuffle();
            stayed = deck.get(0) == first;
        }
        assertTrue(stayed);
    }

    @Test
    public void aTrumpTakesTheTrickFromTheLedSuit() {
        // With spades as trump, the smallest trump in seat 2 beats the led heart ace, so turn goes
        // to 2. With a diamond there instead, which is neither led nor trump, the heart ace in
        // seat 0 wins.
        elements.trump = new Card(Card.SPADE, Card.TWO);
        elements.cardsPlayed[0] = card(Card.HEART, 10, 11);   // the ace of the led suit
        elements.cardsPlayed[1] = card(Card.CLUB, 10, 11);    // an ace of another suit
        elements.cardsPlayed[2] = card(Card.SPADE, 1, 0);     // the smallest trump
        elements.cardsPlayed[3] = card(Card.HEART, 9, 10);
        prop.state = MatchConstants.STATE_PLAYING;
        prop.suitToFollow = Card.HEART;
        // turnNum 4 marks the trick as full; it is set to 4 again before the second call, so that
        // call also sees a full trick.
        prop.turnNum = 4;

        Match.getInstance().handleControlEvents();
        assertEquals(2, prop.turn);

        elements.cardsPlayed[2] = card(Card.DIAMOND, 1, 0);
        prop.turnNum = 4;
        Match.getInstance().handleControlEvents();
        assertEquals(0, prop.turn);
    }

    /** Piles holding the given points: one card each, or none for an empty pile. */
    private void round(int playerPoints, int rivalPoints) {
        elements.pilePlayer.reset();
        elements.pileRival.reset();
        if (playerPoints > 0 || rivalPoints == 0)
            elements.pilePlayer.addBottom(card(Card.HEART, 1, playerPoints));
        if (rivalPoints > 0 || playerPoints == 0)
            elements.pileRival.addBottom(card(Card.CLUB, 1, rivalPoints));
        Match.getInstance().finishRound();
    }

    @Test
    public void roundsScoreAsTheRulesSay() {
        // the defaults: a team without tricks loses the match; a tie adds one to the next round
        prop.gameNumRounds = 4;
        prop.gameOneWinCondition = MatchConstants.GAME_ONE_WIN_TRICKS;
        prop.gameOneWinResult = MatchConstants.GAME_ONE_WIN_GAME;
        prop.gameTieResult = MatchConstants.GAME_TIE_ADD;

        // A 60:60 tie adds one tie point. At 91:29 the rival is under 30, so the player gets two
        // plus the tie point, which makes 3, and the tie points go back to 0. At 50:70 the rival
        // gets one. The tie also fires a round callback, so the score stands 3:1 after three
        // rounds.
        round(60, 60);
        assertEquals(1, prop.tiePoints);
        round(91, 29);                                  // under 30: two, plus the tie
        assertEquals(3, prop.pointsWonPlayerNow);
        assertEquals(0, prop.tiePoints);
        round(50, 70);                                  // 30 or more: one
        assertEquals(1, prop.pointsWonRivalNow);
        assertEquals("round round round ", events[0]);
        assertEquals(3, prop.roundWonPlayerTeam);
        assertEquals(1, prop.roundWonRivalTeam);

        // With an empty player pile the rival gets the whole match, 4 points, which equals
        // gameNumRounds. The match ends, and this last round fires only the match callback.
        round(0, 120);                                  // no tricks at all: the whole match
        assertEquals(4, prop.pointsWonRivalNow);
        assertEquals(MatchConstants.STATE_END_FLAG, prop.state);
        assertTrue(prop.isGameOver);
        assertEquals("round round round match ", events[0]);
    }
}
