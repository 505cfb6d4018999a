/*
 * Keeps an ordered pile of Card references in a fixed-size array, with index 0 as the top,
 * numCards-1 as the bottom and unused slots null. Adds and removes at either end shift the array
 * so the cards stay packed from index 0, and each add that checks capacity returns false and
 * changes nothing when the cards wouldn't fit.
 */
package com.dornevex.misc;

public class Deck {

	public int numCards = 0;
	public int maxCards = 0;
	public Card[] cards;
	
	public Deck(int mMaxCards){
		maxCards = mMaxCards;
		cards = new Card[maxCards];
	}
	
	/**
	 * shiftBottom opens and counts a null slot at index 0; on a full deck nothing moves and false
	 * is returned.
	 */
	public boolean addTop(Card mCard){
		boolean result = false;
		if (shiftBottom(1)){
			cards[0] = mCard;
			result = true;
		}
		return result;
	}
	
	/**
	 * mCards[0] becomes the top: adding [X,Y] to [A] gives [X,Y,A].
	 */
	public boolean addTopArray(Card mCards[]){		
		int size = mCards.length;
		if (shiftBottom(size)){
			for (int i = 0; i < size; i++)
				cards[i] = mCards[i];
			return true;
		}
		else return false;
	}
	
	public boolean addBottom(Card mCard){
		if (numCards >= maxCards) return false;
	
		cards[numCards] = mCard;
		numCards++;
		return true;
	}
	
	public boolean addBottomArray(Card mCards[]){		
		int size = mCards.length;
		if (numCards+size <= maxCards){
			for (int i=0; i<size; i++){
				cards[numCards] = mCards[i];
				numCards++;
			}
			return true;
		}
		else return false;
	}

	public Card get(int pos){
		if (pos >= 0 && pos < numCards)	return cards[pos];
		else return null;
	}
	
	public Card getTop(){
		return cards[0];
	}
	
	public Card getBottom(){
		if (numCards <= 0) return null;
		return cards[numCards-1];
	}

	/**
	 * Matches by reference, not by suit and rank, removes only the first match and shifts later
	 * cards up; returns null if the card is absent.
	 */
	public Card remove(Card mCard){
		int pos = -1;

		for (int i=0; i<numCards; i++){
			if (cards[i] == mCard){
				pos = i;
				break;
			}
		}

		if (pos != -1){
			Card card = cards[pos];
			for (int j=pos; j<(numCards-1); j++)
				cards[j] = cards[j+1];
			cards[numCards-1] = null;
			numCards--;
			return card;
		}
		else return null;
	}
	
	public Card removeTop(){
		if (numCards > 0){			
			Card card = cards[0];
			for (int i=0; i<numCards-1; i++)
				cards[i] = cards[i+1];
			cards[numCards-1] = null;
			numCards--;
			return card;
		}
		else return null;
	}
	
	public Card[] removeTopArray(int num){
		Card out[] = null;
		if (numCards >= num){
			out = new Card[num];
			for (int i=0; i<num; i++)
				out[i] = removeTop();
		}
		return out;
	}

	/**
	 * Adding each removed card to the new deck's top reverses them: [A,B,C] with num 2 gives [B,A]
	 * and leaves [C]; fewer than num cards gives null.
	 */
	public Deck removeTopDeck(int num){
		Deck out = null;
		if (numCards >= num){
			out = new Deck(num);
			for (int i=0; i<num; i++)
				out.addTop(removeTop());
		}
		return out;
	}

	public Card removeBottom(){
		if (numCards <= 0) return null;
		
		Card card = cards[numCards-1];
		cards[numCards-1] = null;
		numCards--;
		return card;
	}
	
	public Card[] removeBottomArray(int num){
		Card out[] = null;
		if (numCards >= num){
			out = new Card[num];
			for (int i=0; i<num; i++)
				out[i] = removeBottom();
		}
		return out;
	}

	/**
	 * Taking from the bottom and adding to the top keeps the order: [A,B,C] with num 2 gives
	 * [B,C].
	 */
	public Deck removeBottomDeck(int num){
		Deck out = null;
		if (numCards >= num){
			out = new Deck(num);
			for (int i=0; i<num; i++)
				out.addTop(removeBottom());
		}
		return out;
	}

	public int getCard(Card mCard){
		if (mCard != null){
			for (int i=0; i<numCards; i++){
				if (cards[i] == mCard){
					return i;
				}
			}
			return -1;
		}
		else return -1;
	}

	/**
	 * -1 picks a random count from 0 to numCards-1, and other values are clamped to 0..maxCards;
	 * that many top cards move to the bottom, so cut(1) on [A,B,C,D] gives [B,C,D,A].
	 */
	public void cut(int mPos){
		if (mPos==-1)
			mPos = (int)(Math.random()*numCards);
		else if (mPos > maxCards)
			mPos = maxCards;
		else if (mPos < 0)
			mPos = 0;

		for (int i=0; i<mPos; i++)
			addBottom(removeTop());
	}

	/**
	 * Checks that the total fits before appending, so it never stops partway; mDeck keeps its
	 * cards and both decks then share them.
	 */
	public boolean join(Deck mDeck){
		if (mDeck != null && numCards+mDeck.numCards <= maxCards){
			for (int i=0; i<mDeck.numCards; i++)
				addBottom(mDeck.get(i));
			return true;
		}
		else return false;
	}

	public void copyFrom(Deck deckReference){
		if (deckReference != null){
			maxCards = deckReference.maxCards;
			numCards = deckReference.numCards;
			cards = new Card[maxCards];
			for (int i=0; i<maxCards; i++)
				cards[i] = deckReference.cards[i];
		}
	}

	public void shuffle(){
		Card temp;
		int rand;

		for (int i= numCards-1; i >= 0; i--){
			// rand falls in 0..i, so each card is swapped with itself or one above it; at i = 0
			// the swap is with itself.
			rand = (int)(Math.random()*(i+1));
			temp = cards[i];
			cards[i] = cards[rand];
			cards[rand] = temp;
		}
	}
	
	/**
	 * For each slot i, any later card with a lower suit, or the same suit and a lower rank, is
	 * swapped in at once, so slot i ends with the smallest of the remaining cards; suit always
	 * sorts first.
	 */
	public void orderByRank(){
		int minSuit, minType;
		Card temp;
		
		for (int i = 0; i < numCards-1; i++){
			minSuit = cards[i].suit;
			minType = cards[i].rank;
			for (int j = i+1; j < numCards; j++){
				if (cards[j].suit < minSuit){
					minSuit = cards[j].suit;
					minType = cards[j].rank;
					// Swap cards
					temp = cards[i];
					cards[i] = cards[j];
					cards[j] = temp;
				}
				else if (cards[j].suit == minSuit)
					if (cards[j].rank < minType){
						minType = cards[j].rank;
						// Swap cards
						temp = cards[i];
						cards[i] = cards[j];
						cards[j] = temp;
					}						
			}			
		}	
	}
	
	/**
	 * Same exchange sort as orderByRank, with points breaking ties within a suit; orderByValue
	 * does the same with value.
	 */
	public void orderByPoints(){
		int minSuit, minPoints;
		Card temp;
				
		for (int i = 0; i < numCards-1; i++){
			minSuit = cards[i].suit;
			minPoints = cards[i].points;
			for (int j = i+1; j < numCards; j++){
				if (cards[j].suit < minSuit){
					minSuit = cards[j].suit;
					minPoints = cards[j].points;
					// Swap cards
					temp = cards[i];
					cards[i] = cards[j];
					cards[j] = temp;
				}
				else if (cards[j].suit == minSuit)
					if (cards[j].points < minPoints){
						minPoints = cards[j].points;
						// Swap cards
						temp = cards[i];
						cards[i] = cards[j];
						cards[j] = temp;
					}						
			}			
		}	
	}
	
	public void orderByValue(){
		int minSuit, minValue;
		Card temp;
				
		for (int i = 0; i < numCards-1; i++){
			minSuit = cards[i].suit;
			minValue = cards[i].value;
			for (int j = i+1; j < numCards; j++){
				if (cards[j].suit < minSuit){
					minSuit = cards[j].suit;
					minValue = cards[j].value;
					// Swap cards
					temp = cards[i];
					cards[i] = cards[j];
					cards[j] = temp;
				}
				else if (cards[j].suit == minSuit)
					if (cards[j].value < minValue){
						minValue = cards[j].value;
						// Swap cards
						temp = cards[i];
						cards[i] = cards[j];
						cards[j] = temp;
					}						
			}			
		}	
	}
	
	public int getTotalPoints(){
		int points = 0;
		
		for (int i = 0; i < numCards; i++)
			points += cards[i].points;
		
		return points;
	}
	
	public void reset(){
		for (int i=0; i<maxCards; i++)
			cards[i] = null;
		numCards = 0;
	}

	/**
	 * Copies from the bottom up so that no card is overwritten before it moves, then nulls the num
	 * opened slots and counts them as used for the caller to fill.
	 */
	private boolean shiftBottom(int num){
		if (numCards+num <= maxCards){
			for (int i=numCards-1; i>=0; i--)
				cards[i+num] = cards[i];

			for (int i=0; i<num; i++)
				cards[i] = null;

			numCards += num;
			return true;
		}
		else return false;
	}

	/**
	 * Each label gets a trailing comma, e.g. "AP,10C,".
	 */
	public String toString(){
		StringBuffer out = new StringBuffer();
	
		for (int i=0; i<numCards; i++){
			out.append(cards[i]+",");
		}

		return out.toString();
	}
	
}
