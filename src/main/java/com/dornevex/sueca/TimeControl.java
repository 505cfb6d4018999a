/*
 * Holds timing values as global statics, chosen for one of three speeds. setDuration copies one
 * column from the private tables, indexed by FAST, NORMAL or SLOW, into the public active fields;
 * until it is called, the FAST values apply.
 */
package com.dornevex.sueca;

public class TimeControl {

	// Abstract speed
	public static final int FAST = 0;
	public static final int NORMAL = 1;
	public static final int SLOW = 2;
	
	/**
	 * Each table has one entry per speed, in FAST, NORMAL, SLOW order, because the speed constant
	 * is used as the index.
	 */
	private static final float CARD_THROW[] = {
		0.40f, 0.80f, 1.20f
	};
	private static final float CARD_MOVE[] = {
		0.20f, 0.80f, 1.20f
	};
	private static final float ANIM_DIST_CARDS[] = {
		0.05f, 0.50f, 2.00f
	};
	private static final float ANIM_FLIP[] = {
		0.20f, 0.40f, 1.20f
	};
	private static final float ANIM_SHUFFLE[] = {
		0.10f, 0.20f, 0.40f
	};
	private static final int TICK_SHUFFLE[] = {
		4, 8, 24
	};
	private static final int TICK_CUT[] = {
		4, 4, 4
	};
	
	public static final float TICK = 0.25f;
	public static final float CARD_TO_PILE = 0.15f;
	
	// Active time control variables
	public static float cardThrow = CARD_THROW[0];
	public static float cardMove = CARD_MOVE[0];
	public static int tickShuffle = TICK_SHUFFLE[0];
	public static int tickCut = TICK_CUT[0];
	public static float animDistCards = ANIM_DIST_CARDS[0];
	public static float animFlip = ANIM_FLIP[0];
	public static float animShuffle = ANIM_SHUFFLE[0];
	
	public static void setDuration(int mType){
		// Any other value falls back to FAST, which keeps the index inside the tables;
		// setDuration(SLOW) sets cardThrow to 1.20 and tickShuffle to 24.
		if ( mType != FAST && mType != NORMAL && mType != SLOW ) mType = FAST;
		
		cardThrow = CARD_THROW[mType];
		cardMove = CARD_MOVE[mType];
		tickShuffle = TICK_SHUFFLE[mType];
		tickCut = TICK_CUT[mType];
		animDistCards = ANIM_DIST_CARDS[mType];
		animFlip = ANIM_FLIP[mType];
		animShuffle = ANIM_SHUFFLE[mType];
	}
	
}
