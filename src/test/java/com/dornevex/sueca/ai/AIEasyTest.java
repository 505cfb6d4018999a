package com.dornevex.sueca.ai;

import static org.junit.Assert.assertSame;

import com.dornevex.sueca.game_entities.game.card.Card;
import com.dornevex.sueca.game_entities.game.card.Deck;
import com.dornevex.sueca.game_entities.match.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AIEasyTest {

    // value and points as MatchProperties gives them: A 10/11, 7 9/10, K 8/4, 2 1/0
    private static Card card(int suit, int rank, int value, int points) {
        Card card = new Card(suit, rank);
        card.value = value;
        card.points = points;
        return card;
    }

    @Test
    public void followsTheLedSuitWithACardOfItsOwnHand() {
        Player bot = new Player(Player.AI_EASY);
        Card spadeAce = card(Card.SPADE, Card.ACE, 10, 11);
        Card heartTwo = card(Card.HEART, Card.TWO, 1, 0);
        Card heartKing = card(Card.HEART, Card.KING, 8, 4);
        bot.cards.addBottom(spadeAce);
        bot.cards.addBottom(heartTwo);
        bot.cards.addBottom(heartKing);

        // seat 1; a rival (seat 0) led the heart 7: the king can't beat it, so the cheap heart goes
        Card[] trick = {card(Card.HEART, Card.SEVEN, 9, 10), null, null, null};
        // Hearts were led and spades are trump. The bot sits at seat 1, and the two empty 40-card
        // decks are the piles.
        Card chosen = AIEasy.getCard(bot, Card.HEART, Card.SPADE, 1, trick, new Deck(40), new Deck(40));
        // assertSame requires the very card object of the hand, not an equal copy.
        assertSame(heartTwo, chosen);

        // without hearts the trump takes the trick, and it is still the hand's own object
        bot.cards.remove(heartTwo);
        bot.cards.remove(heartKing);
        assertSame(spadeAce, AIEasy.getCard(bot, Card.HEART, Card.SPADE, 1, trick, new Deck(40), new Deck(40)));
    }

    @Test
    public void givesPointsToAPartnerWhoWinsTheTrick() {
        Player bot = new Player(Player.AI_EASY);
        Card clubTwo = card(Card.CLUB, Card.TWO, 1, 0);
        Card clubSeven = card(Card.CLUB, Card.SEVEN, 9, 10);
        bot.cards.addBottom(clubTwo);
        bot.cards.addBottom(clubSeven);

        // seat 3: its partner, seat 1, leads with the club ace
        Card[] trick = {null, card(Card.CLUB, Card.ACE, 10, 11), card(Card.CLUB, Card.KING, 8, 4), null};
        // The partner's ace (value 10) beats the king (8), so the bot adds the 7's 10 points
        // rather than the 2.
        assertSame(clubSeven, AIEasy.getCard(bot, Card.CLUB, Card.DIAMOND, 3, trick, new Deck(40), new Deck(40)));
    }
}
