package com.dornevex.sueca.ai;

import com.dornevex.sueca.game_entities.game.card.Card;
import com.dornevex.sueca.game_entities.game.card.Deck;
import com.dornevex.sueca.game_entities.match.Player;

/**
 * The bots' play. The card returned is always one of the objects in player.cards (callers remove it
 * by identity) and always legal: a card of the led suit whenever the hand holds one.
 * <p>
 * Easy play: lead the weakest card; when the partner is winning the trick, give it the most
 * points; otherwise win with the cheapest card that beats the trick, or throw the weakest card.
 */
public class AIEasy
{
	/**
	 * @param suitToFollow	the led suit, or -1 when this seat leads
	 * @param seat			this player's seat; the partner sits at (seat + 2) % 4
	 * @param cardsPlayed	the trick by seat, null where a seat has not played yet
	 * @return				null only for an empty hand
	 */
	public static Card getCard(Player player, int suitToFollow, int trumpSuit, int seat, Card[] cardsPlayed, Deck pilePlayer, Deck pileRival)
	{
		// When suitToFollow is -1 no card matches it, so hasSuit stays false and every card is
		// playable.
		Deck	hand		= player.cards;
		boolean	hasSuit		= false;
		
		for (int i = 0 ; i < hand.numCards ; i++)
			if (hand.get(i).suit == suitToFollow)
				hasSuit	= true;
		
		// the winning card of the trick so far, with the rule of Match: trumps beat the led suit
		int		winnerSeat	= -1;
		// winnerSeat stays -1 while nobody has played, so a leading seat never sees its partner as
		// winning.
		for (int i = 0 ; i < cardsPlayed.length ; i++)
			if (cardsPlayed[i] != null && (winnerSeat == -1 || beats(cardsPlayed[i], cardsPlayed[winnerSeat], suitToFollow, trumpSuit)))
				winnerSeat	= i;
		
		// For example, seat 3 has its partner at seat 1.
		final boolean	partnerWins	= winnerSeat == (seat + 2) % 4;
		Card	best		= null;
		Card	cheapestWin	= null;
		
		for (int i = 0 ; i < hand.numCards ; i++)
		{
			Card	c	= hand.get(i);
			// Following suit is compulsory, so other suits are skipped whenever the hand holds the
			// led suit.
			if (hasSuit && c.suit != suitToFollow)
				continue;
			
			if (winnerSeat != -1 && !partnerWins && beats(c, cardsPlayed[winnerSeat], suitToFollow, trumpSuit)
					&& (cheapestWin == null || weaker(c, cheapestWin, trumpSuit)))
				cheapestWin	= c;
			
			// Only the comparison changes: the richest card goes to a winning partner, otherwise
			// the weakest card is kept.
			if (best == null || (partnerWins ? richer(c, best, trumpSuit) : weaker(c, best, trumpSuit)))
				best	= c;
		}
		
		return (cheapestWin != null) ? cheapestWin : best;
	}
	
	/**
	 * True when card would take the trick from winning (both of the trick whose led suit is
	 * suitLed).
	 */
	static boolean beats(Card card, Card winning, int suitLed, int trumpSuit)
	{
		// Within one suit the value decides; a card of another suit wins only as a trump, or as
		// the led suit against an off-suit card.
		if (card.suit == winning.suit)
			return card.value > winning.value;
		if (card.suit == trumpSuit)
			return true;
		// A card of neither the led suit nor trumps never takes the trick.
		return winning.suit != trumpSuit && card.suit == suitLed && winning.suit != suitLed;
	}
	
	/**
	 * The better card to give a partner who wins the trick: a non-trump with more points, else the
	 * cheaper trump.
	 */
	private static boolean richer(Card a, Card b, int trumpSuit)
	{
		// A non-trump is always preferred to a trump, whatever their points.
		if ((a.suit == trumpSuit) != (b.suit == trumpSuit))
			return b.suit == trumpSuit;
		if (a.suit == trumpSuit)
			return weaker(a, b, trumpSuit);
		// On equal points the lower value is given, so the stronger card stays in hand.
		return a.points > b.points || (a.points == b.points && a.value < b.value);
	}
	
	/**
	 * The cheaper card to give away: fewer points, then a non-trump, then the lower value.
	 */
	private static boolean weaker(Card a, Card b, int trumpSuit)
	{
		// Points come first: a 0-point trump counts as weaker than a 10-point non-trump.
		if (a.points != b.points)
			return a.points < b.points;
		if ((a.suit == trumpSuit) != (b.suit == trumpSuit))
			return b.suit == trumpSuit;
		return a.value < b.value;
	}
}
