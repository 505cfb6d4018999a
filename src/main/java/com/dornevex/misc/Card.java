/*
 * Holds one playing card as public fields: a suit and a rank taken from the integer constants
 * below, an optional sprite, and points and value scores that Deck's sorts and totals read.
 * toString turns the suit and rank into a short label.
 */
package com.dornevex.misc;

import org.anddev.andengine.entity.sprite.Sprite;

public class Card {

	/**
	 * Suits run 1 to 5 and ranks 6 to 18, so the two ranges never overlap and a rank value can
	 * never be read as a suit.
	 */
	public static final int CLUB = 1;
	public static final int DIAMOND = 2;
	public static final int HEART = 3;
	public static final int SPADE = 4;
	public static final int JOKER = 5;
	
	public static final int TWO = 6;
	public static final int THREE = 7;
	public static final int FOUR = 8;
	public static final int FIVE = 9;
	public static final int SIX = 10;
	public static final int SEVEN = 11;
	public static final int EIGHT = 12;
	public static final int NINE = 13;
	public static final int TEN = 14;
	public static final int JACK = 15;
	public static final int QUEEN = 16;
	public static final int KING = 17;
	public static final int ACE = 18;
	
	public float x = 0, y = 0;
	public int width = 85, height = 122;
	
	public int suit = CLUB, rank = ACE; // suit - CLUB..SPADE, rank - JOKER..ACE
	public Sprite sprite = null;
	public int points = 0;
	public int value = 0;

	public Card(){}
	
	public Card(int mSuit, int mRank){
		suit = mSuit;
		rank = mRank;
	}

	public Card(int mSuit, int mRank, Sprite mSprite, int mPoints, int mValue){
		suit = mSuit;
		rank = mRank;
		sprite = mSprite;
		points = mPoints;
		value = mValue;
	}
	
	/**
	 * Writes the rank symbol, then the suit letter, so Card(HEART, TEN) gives "10C" and a default
	 * card gives "AP". An unknown rank is written as its number, and a suit outside CLUB..SPADE,
	 * JOKER included, adds no letter.
	 */
	public String toString(){	
		StringBuffer out = new StringBuffer();
	
		switch (rank){
			case JOKER:
				out.append("-");
				break;
			case TWO:
				out.append("2");
				break;
			case THREE:
				out.append("3");
				break;
			case FOUR:
				out.append("4");
				break;
			case FIVE:
				out.append("5");
				break;
			case SIX:
				out.append("6");
				break;				
			case SEVEN:
				out.append("7");
				break;
			case EIGHT:
				out.append("8");
				break;
			case NINE:
				out.append("9");
				break;			
			case TEN:
				out.append("10");
				break;
			case JACK:
				out.append("J");
				break;		
			case QUEEN:
				out.append("Q");
				break;		
			case KING:
				out.append("K");
				break;		
			case ACE:
				out.append("A");
				break;
			default:
				out.append(rank);
		}
		
		switch (suit){
			case CLUB:
				out.append("P");
				break;
			case DIAMOND:
				out.append("O");
				break;	
			case HEART:
				out.append("C");
				break;
			case SPADE:
				out.append("E");
				break;
		}
		
		return out.toString();
	}
	
}
