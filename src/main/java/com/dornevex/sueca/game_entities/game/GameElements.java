package com.dornevex.sueca.game_entities.game;

import android.content.Context;

import com.dornevex.sueca.R;
import com.dornevex.sueca.game_entities.game.card.Card;
import com.dornevex.sueca.game_entities.game.card.Deck;
import com.dornevex.sueca.game_entities.match.MatchProperties;
import com.dornevex.sueca.game_entities.ui.options.GameOptionsValues;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;

/**
 * Singleton holding the cards of the table: the textures they are cut from, the deck, the two
 * teams' piles, the trump shown beside the table and the trick being played (by seat).
 */
public class GameElements
{
	/**
	 * getInstance() returns null before initialize() and after destroy().
	 */
	private static GameElements	instance;
	private GameElements()
	{}
	
	public static void initialize()
	{
		instance	= new GameElements();
	}
	
	public static GameElements getInstance()
	{
		return instance;
	}
	
	public static void destroy()
	{
		instance	= null;
	}
	
	//---------------------------------------------------------------------
	
	private static final int	CARD_WIDTH		= 138;
	/**
	 * These sizes must match the cells of both textures, which every region below is cut from.
	 */
	private static final int	CARD_HEIGHT		= 192;
	
	/**
	 * gfx/deck_40.png: each suit takes two rows of five faces, suits in MatchProperties.suitOrder.
	 */
	public BitmapTextureAtlas	cardsTexture;
	/**
	 * gfx/cards_extra.png: the card backs side by side on row 0; on row 1 the trump mark, the
	 * not-selectable shade and the drop shape.
	 */
	public BitmapTextureAtlas	cardsExtra;
	
	public Deck					deck;
	public Deck					pilePlayer;
	public Deck					pileRival;
	/**
	 * A card of its own, showing the face of the card that sets the trump suit.
	 */
	public Card					trump;
	public Card[]				cardsPlayed		= new Card[4];
	
	/**
	 * Builds the 40 cards (not attached to the scene; the match puts them on the table) and the
	 * trump card, which is attached hidden.
	 */
	public Card[] createCards(final Context pContext)
	{
		final MatchProperties	mp			= MatchProperties.getInstance();
		// The card back is a column index into row 0 of cardsExtra; a stored value that is not a
		// number throws NumberFormatException.
		final int				cardBack	= Integer.parseInt(GameOptionsValues.getStringValue(pContext, pContext.getString(R.string.key_card_back), "0"));
		final Card[]			cards		= new Card[MatchProperties.MAX_CARDS];
		
		// each suit takes two texture rows of five cards
		for (int i = 0 ; i < (4 * 2) ; i += 2)
		{
			// Face j of a suit sits at column j % 5 on texture row i + j / 5; for example, j = 7
			// is column 2 of the suit's second row.
			for (int j = 0 ; j < 10 ; j++)
			{
				final TextureRegion	cardTexture	= TextureRegionFactory.extractFromTexture(cardsTexture, (j % 5) * CARD_WIDTH, (i + j / 5) * CARD_HEIGHT, CARD_WIDTH, CARD_HEIGHT, false);
				final Sprite		spriteTemp	= new Sprite(0, 0, cardTexture) {
					@Override
					public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY)
					{
						// Returning true consumes the touch, so no other area handles it.
						GameInputHandler.getInstance().onCardClick(this, pSceneTouchEvent);
						return true;
					}
				};
				
				// Rank, points and value are looked up by j, the face's place in its suit.
				final Card	card	= new Card(mp.suitOrder[i / 2], mp.rankOrder[j], spriteTemp, createCardBack(cardBack), mp.pointsOrder[j], mp.valueOrder[j]);
				// On row 1 of cardsExtra the trump mark is at x 0 and the shade at x 138.
				card.layerTrump				= createLayer(0);
				card.layerNotSelectableCard	= createLayer(CARD_WIDTH);
				// Cards are stored suit slot * 10 + face, so suit slot 2, face 3 lands at index
				// 23.
				cards[(i / 2) * 10 + j]		= card;
			}
		}
		
		// The trump card starts with the first face of the texture; defineTrumpSprite changes it
		// before it is shown.
		trump		= new Card(0, 0, new Sprite(0, 0, TextureRegionFactory.extractFromTexture(cardsTexture, 0, 0, CARD_WIDTH, CARD_HEIGHT, false)), createCardBack(cardBack), 0, 0);
		// GameScreen must already exist when the cards are created.
		GameScreen.getInstance().addCardToScreen(trump, GameDimensions.trumpPosX, GameDimensions.trumpPosY, 0);
		trump.setVisible(false);
		
		return cards;
	}
	
	/**
	 * Shows the face pTextureRegion on the trump card, at full size, for the next deal.
	 */
	public void defineTrumpSprite(final TextureRegion pTextureRegion)
	{
		// Only the region's texture position is used, so the region must come from cardsTexture.
		trump.changeCardSprite(pTextureRegion.getTexturePositionX(), pTextureRegion.getTexturePositionY());
		trump.setScale(1);
	}
	
	private Sprite createCardBack(final int pCardBack)
	{
		// Back number n is cut at x = 138 * n.
		return new Sprite(0, 0, TextureRegionFactory.extractFromTexture(cardsExtra, CARD_WIDTH * pCardBack, 0, CARD_WIDTH, CARD_HEIGHT, false));
	}
	
	private Sprite createLayer(final int pTexturePositionX)
	{
		final Sprite	layer	= new Sprite(0, 0, TextureRegionFactory.extractFromTexture(cardsExtra, pTexturePositionX, CARD_HEIGHT, CARD_WIDTH, CARD_HEIGHT, false));
		layer.setVisible(false);
		return layer;
	}
}
