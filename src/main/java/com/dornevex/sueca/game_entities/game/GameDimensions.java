package com.dornevex.sueca.game_entities.game;

import com.dornevex.sueca.game_entities.match.MatchProperties;

/**
 * Table positions in the 768x1280 camera, indexed by seat (0 the human at the bottom, 1 left,
 * 2 the partner at the top, 3 right). Positions are a card's top-left corner before rotation; a
 * card is 138x192 and turns about its centre. The older 480x800 version's spots, times 1.6.
 */
public class GameDimensions
{
	public static final float	CARD_WIDTH			= 138f;
	public static final float	CARD_HEIGHT			= 192f;
	
	/**
	 * Bottom strip kept free for the banner.
	 */
	public static float			bannerMargin		= 100f;
	
	/**
	 * A 0.75-scaled card centred on the trump background (625.92, 111.36, 134x180).
	 */
	public static float			trumpPosX			= 625.92f + 134f / 2 - CARD_WIDTH / 2;
	/**
	 * The card's centre matches the background's centre, so scaling about the centre keeps it
	 * there: 111.36 + 90 - 96 = 105.36.
	 */
	public static float			trumpPosY			= 111.36f + 180f / 2 - CARD_HEIGHT / 2;
	
	/**
	 * Where each seat's played card lies; [0] is also the drop shape for the human's card.
	 */
	public static float[]		usedCardPosX		= { 312f, 144f, 312f, 478.4f };
	public static float[]		usedCardPosY		= { 416f, 320f, 219.2f, 320f };
	/**
	 * Rotation in degrees of each seat's played card.
	 */
	public static int[]			USE_CARD_R			= { 180, 90, 0, -90 };
	
	/**
	 * The deck in front of each seat while it shuffles, cuts or deals.
	 */
	public static float[]		distributePosX		= { 312f, 96f, 312f, 528f };
	public static float[]		distributePosY		= { 891.2f, 416f, 80f, 416f };
	/**
	 * How a card lies in front of each seat; the shuffle only moves along 0, +-90 and +-180.
	 */
	public static int[]			RELATIVE_DECK_R		= { 0, -90, 180, 90 };
	
	/**
	 * Where a won trick flies: off the table on the winner's side.
	 */
	public static float[]		winnerPlayerPosX	= { 312f, -208f, 312f, 976f };
	/**
	 * The card lands fully off screen: -208 + 138 = -70 on the left, and 976 is past the 768
	 * width.
	 */
	public static float[]		winnerPlayerPosY	= { 1280f, 416f, -208f, 416f };
	
	/**
	 * Top of the human's hand, above the name badge and the banner strip.
	 */
	private static final float	HAND_Y				= 1280f - bannerMargin - 58f - CARD_HEIGHT - 10f;
	private static final float	HAND_MARGIN			= 15f;
	private static final float	BOT_CARD_STEP		= 40f;
	
	/**
	 * Position {x, y} of card index of a hand of numCards in seat. The human's hand is one
	 * overlapping row, or two full rows (192 px taller) when expanded with more than 5 cards; the
	 * bots' hands are fanned along their edge of the table.
	 */
	public static float[] definePlayerHandCardPos(final int seat, final int numCards, final int index)
	{
		switch (seat)
		{
			case 0:
				if (MatchProperties.getInstance().isHandExpanded && numCards > 5)
				{
					// The top row takes the odd card: 7 cards give 4 on top and 3 below.
					final int	firstRow	= (numCards + 1) / 2;
					final int	row			= (index < firstRow) ? 0 : 1;
					final int	inRow		= (row == 0) ? firstRow : numCards - firstRow;
					final int	col			= index - row * firstRow;
					final float	step		= CARD_WIDTH + 12f;
					// Row 0 sits at 920 - 192 = 728 and row 1 at 920.
					return new float[] { rowStart(inRow, step) + col * step, HAND_Y - CARD_HEIGHT + row * CARD_HEIGHT };
				}
				// The step shrinks to fit 600 px: 10 cards give min(150, 600 / 9) = 66.67.
				// Math.max avoids dividing by zero for one card.
				final float	step	= Math.min(CARD_WIDTH + 12f, (768f - 2 * HAND_MARGIN - CARD_WIDTH) / Math.max(1, numCards - 1));
				return new float[] { rowStart(numCards, step) + index * step, HAND_Y };
			case 2:
				// At y = -126 only the bottom 66 px of the partner's cards show.
				return new float[] { rowStart(numCards, BOT_CARD_STEP) + index * BOT_CARD_STEP, -126f };
			default:
				// The side hands turn 90 degrees about the card's centre, so the fan runs down y.
				final float	centreY	= 560f + (index - (numCards - 1) / 2f) * BOT_CARD_STEP;
				// These x values put each card's centre just off screen (-20 and 788), so only an
				// edge of the fan shows.
				final float	x		= (seat == 1) ? -89f : 719f;
				return new float[] { x, centreY - CARD_HEIGHT / 2 };
		}
	}
	
	private static float rowStart(final int cards, final float step)
	{
		// This centres the row on the 768 width: 10 cards at 66.67 span 738 px and start at 15,
		// the hand margin.
		return (768f - (CARD_WIDTH + step * (cards - 1))) / 2;
	}
}
