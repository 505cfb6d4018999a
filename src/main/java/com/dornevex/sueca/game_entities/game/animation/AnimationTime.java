package com.dornevex.sueca.game_entities.game.animation;

/**
 * Every animation type duration in seconds and for every game speed.
 */

@SuppressWarnings("PointlessArithmeticExpression")
public class AnimationTime {

    /**
     * Speed indices into every per-speed table below; each table holds its values in the order
     * FAST, NORMAL, SLOW.
     */
    public static final int FAST   = 0;
    public static final int NORMAL = 1;
    public static final int SLOW   = 2;

    private static final float[] USED_CARD_SHAPE = {0.6f, 0.7f, 0.8f};

    private static final float[] CARD_THROW = {0.3f, 0.4f, 0.5f};

    private static final float[] CARD_MOVE = {0.2f, 0.3f, 0.4f};

    private static final float[] ANIM_FLIP = {0.1f, 0.15f, 0.2f};

    private static final float[] ANIM_SHUFFLE = {0.1f, 0.15f, 0.2f};

    private static final float[] CARD_DIST = {0.05f, 0.08f, 0.1f};

    private static final float[] SHOW_WINNER_CARD = {0.0f, 0.1f, 0.3f};

    private static final float[] ANIM_SHOW_HAND = {0.08f, 0.15f, 0.2f};

    /**
     * Not changed by setDuration, so it stays 0.3 seconds at every speed.
     */
    public static float noAnimationDelay = 0.3f;            // delay when animations are disabled

    public static float cardThrow        = CARD_THROW[FAST];      // to throw the card to the center

    public static float cardMove         = CARD_MOVE[FAST];       // order player cards when every card was thrown

    public static float cardDist         = CARD_DIST[FAST];       // distance between consecutive cards

    public static float animFlip         = ANIM_FLIP[FAST];       // flip (turn) card

    public static float animShuffle      = ANIM_SHUFFLE[FAST];    // shuffle cards

    public static float animShowHide     = USED_CARD_SHAPE[FAST]; // shape change when card is unused/used

    public static float animShowWinnerCard = SHOW_WINNER_CARD[FAST]; // show the winner card in the center of the player

    public static float animShowHand     = ANIM_SHOW_HAND[FAST];  // animate hand

    /**
     * animCardScale and animOrderHand have no entry in setDuration and keep these values whatever
     * speed is chosen.
     */
    public static float animCardScale    = 0.2f;                  // hand card scale animation

    public static float animOrderHand    = 0.2f;


    /**
     * speed must be FAST, NORMAL or SLOW; any other value throws ArrayIndexOutOfBoundsException at
     * the first lookup, leaving every field unchanged. For example, NORMAL gives cardThrow 0.4 and
     * animShowWinnerCard 0.1.
     */
    public static void setDuration(int speed) {

        cardThrow        = CARD_THROW[speed];
        cardMove         = CARD_MOVE[speed];
        cardDist         = CARD_DIST[speed];
        animFlip         = ANIM_FLIP[speed];
        animShuffle      = ANIM_SHUFFLE[speed];
        animShowHide     = USED_CARD_SHAPE[speed];
        animShowWinnerCard = SHOW_WINNER_CARD[speed];
        animShowHand     = ANIM_SHOW_HAND[speed];
    }

}
