/*
 * Holds one seat at the table: a name, an avatar, a type from the constants below, and a hand
 * stored as a Deck.
 */
package com.dornevex.sueca;

import com.dornevex.misc.Deck;

public class Player {

	public String name = "John";
	public String avatar = "";
	
	public Deck cards;

	/* Player Types */
	public static final int HUMAN = 1;
	public static final int AI_EASY = 2;
	public static final int AI_MEDIUM = 3;
	public static final int AI_HARD = 4;
	
	public int type;

	/**
	 * Read when each Player is built, so changing it only affects the hand capacity of later
	 * players.
	 */
	public static int maxCards = 40;

	public Player(int mType){
		cards = new Deck(maxCards);		
		type = mType;
	}

	public Player(int mType, String mName, String mAvatar){
		name = mName;
		avatar = mAvatar;
		
		cards = new Deck(maxCards);
		type = mType;
	}
	
}
