/*
 * Turns touches on player 0's hand into card plays, and also plays cards for every other seat.
 * onCardClick selects a card on press and enlarges it. After a short hold the card can be dragged.
 * It is played when dropped on the used-card area, on release in single-click mode, or after an
 * upward flick; otherwise it slides back into the hand. useCard chains animations whose last
 * callback records the card, advances the turn and hands control back to Match. initialize must
 * run before any touch arrives.
 */
package com.dornevex.sueca.game_entities.game;

import com.dornevex.sueca.ai.AIEasy;
import com.dornevex.sueca.game_entities.game.animation.AnimationTime;
import com.dornevex.sueca.game_entities.game.animation.CoreAnimation;
import com.dornevex.sueca.game_entities.game.animation.GameAnimation;
import com.dornevex.sueca.game_entities.game.animation.IGameAnimation;
import com.dornevex.sueca.game_entities.game.card.Card;
import com.dornevex.sueca.game_entities.match.Match;
import com.dornevex.sueca.game_entities.match.MatchProperties;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.ease.EaseStrongOut;

public class GameInputHandler
{
	/**
	 * Shared handler; getInstance returns null before initialize or after destroy.
	 */
	private static GameInputHandler	instance;
	private GameInputHandler()
	{}
	
	public static void initialize()
	{
		instance	= new GameInputHandler();
	}
	
	public static GameInputHandler getInstance()
	{
		return instance;
	}
	
	public static void destroy()
	{
		instance	= null;
	}
	
	//---------------------------------------------------------------------
	
	public int				selectedCardIndex						= -1;
	/**
	 * Size factor of a selected card; every scale animation here runs between this value and 1.0.
	 */
	private float			selectedCardScale						= 1.15f;
	/**
	 * While true, onCardClick ignores every touch; the return-to-hand animation sets it and that
	 * animation's callback clears it.
	 */
	public boolean			isInputLocked;	
	private float			initialTouchPositionY;
	/**
	 * Press time in milliseconds, stamped only when a press selects a card in drag mode; drags
	 * start, and flicks count, relative to it with a 250 ms threshold.
	 */
	public long				initialUserTouchTime;
	private float			lastTouchPositionX;
	private float			lastTouchPositionY;
	
	//---------------------------------------------------------------------
	
	public Card getSelectedCard()
	{
		if (selectedCardIndex == -1)
			return null;
		
		return Match.getInstance().players[0].cards.get(selectedCardIndex);
	}
	
	public void defineSelectedCard(final Sprite cardSprite)
	{
		// Finds the hand slot whose card owns the touched sprite; if none matches, the previous
		// index is kept.
		for (int i = 0 ; i < Match.getInstance().players[0].cards.numCards ; i++)
		{
			Card	c	= Match.getInstance().players[0].cards.get(i);
			if (c != null)
			{
				if (c.sprite == cardSprite)
					selectedCardIndex	= i;
			}
		}
	}
	
	public void unselectCard()
	{
		selectedCardIndex		= -1;
	}
	
	//---------------------------------------------------------------------
	
	public void onCardClick(final Sprite cardSprite, final TouchEvent touchEvent)
	{
		//if input locked or popup showing
		if (!isInputLocked && !GameScreen.getInstance().hasPopupShowing())
		{
			final CoreAnimation	coreAnim	= new CoreAnimation();
			final GameScreen	screen		= GameScreen.getInstance();
			final MatchProperties	prop		= MatchProperties.getInstance();
			final Card	selectedCard			= getSelectedCard();
			
			// selectedCard is read once before the switch, so on a press it is the card chosen by
			// an earlier press.
			switch (touchEvent.getAction())
			{
				case	TouchEvent.ACTION_DOWN:
						initialTouchPositionY	= touchEvent.getY();
						lastTouchPositionX		= touchEvent.getX();
						lastTouchPositionY		= touchEvent.getY();
						
						//if there's a selected card, deselect it and scale down
						if (selectedCard != null)
						{
							// Pressing the card that is already selected keeps it, without
							// restarting the hold timer or scaling it again.
							if (selectedCard.sprite == cardSprite)
								break;
							
							//unselect current selected card
							unselectCard();
							coreAnim.scaleAnimationCardAndLayers(selectedCard, AnimationTime.animCardScale, selectedCardScale, 1.0f, null, null);
						}
						
						//select now current card
						defineSelectedCard(cardSprite);
						final Card	newSelectedCard	= getSelectedCard();
						// In single-click mode the card is only marked, not enlarged, because
						// release plays it at once.
						if (!prop.isSingleClickEnabled && newSelectedCard != null)
						{
							initialUserTouchTime	= System.currentTimeMillis();
							coreAnim.scaleAnimationCardAndLayers(newSelectedCard, AnimationTime.animCardScale, 1.0f, selectedCardScale, null, null);
						}
						break;
				case	TouchEvent.ACTION_MOVE:
						if (prop.isSingleClickEnabled)
							return;
						
						if (selectedCard != null &&
							System.currentTimeMillis() - initialUserTouchTime > 250)
						{
							// Moves by the change since the last event, so the card keeps its
							// offset under the finger; last x 100 and now 112 moves it 12 pixels
							// right.
							final	float	diffX	= touchEvent.getX() - lastTouchPositionX;
							final	float	diffY	= touchEvent.getY() - lastTouchPositionY;
							lastTouchPositionX		= touchEvent.getX();
							lastTouchPositionY		= touchEvent.getY();
							
							selectedCard.setPosition(cardSprite.getX() + diffX, cardSprite.getY() + diffY);
							
							// Touching the used-card area plays the card at once, while the finger
							// is still down.
							if (cardSprite.collidesWith(screen.gameUI.usedCardShape))
							{
								useCard(selectedCard);
								GameAnimation.getInstance().animateUsedCardsShape(false);
							}
						}
						break;
				case	TouchEvent.ACTION_UP:
						if (selectedCard != null)
						{	
							if (prop.isSingleClickEnabled)
							{
								useCard(selectedCard);
								GameAnimation.getInstance().animateUsedCardsShape(false);
							}
							else
							{
								// Target slot of the selected card in the hand layout: index 0 is
								// x, index 1 is y.
								final	float[]	handPos		= GameDimensions.definePlayerHandCardPos(0, Match.getInstance().players[0].cards.numCards, selectedCardIndex);
								final	long	deltaTime	= System.currentTimeMillis() - initialUserTouchTime;
								final	float	deltaY		= initialTouchPositionY - touchEvent.getY();
								
								// Flick test: press at y 500 and release at y 380 within 250 ms
								// gives deltaY 120, which plays the card.
								if (deltaTime < 250 && deltaY > 96)
								{
									useCard(selectedCard);
									GameAnimation.getInstance().animateUsedCardsShape(false);
								}
								else if (handPos[1] - selectedCard.sprite.getY() != 0)
								{
									// Input stays locked while the card glides back, until a delay
									// of equal length clears the selection; a card already at hand
									// height does not move and stays selected.
									isInputLocked	= true;
									selectedCard.setScale(1.0f);
									coreAnim.moveAnimationCardAndLayers(selectedCard, AnimationTime.animCardScale, cardSprite.getX(), handPos[0], cardSprite.getY(), handPos[1], null, null);
									coreAnim.delayAnimation(cardSprite, AnimationTime.animCardScale, new IGameAnimation() {
										@Override public void onAnimationEnd()
										{
											unselectCard();
											isInputLocked	= false;
										}
									});
								}
							}
							
							initialTouchPositionY	= 0;
							lastTouchPositionX		= 0;
							lastTouchPositionY		= 0;
						}
						break;
			}
		}
	}
	
	//---------------------------------------------------------------------
	
	public void useCard(final Card pCard)
	{
		final		GameAnimation	gameAnimation		= GameAnimation.getInstance();
		final		CoreAnimation	coreAnimation		= new CoreAnimation();
		// Removes the card from the current seat's hand and stores it in cardsPlayed for that
		// seat. A -1 led suit marks the trick's first card, which sets the suit. The card then
		// turns and moves to that seat's used-card spot.
		final		IGameAnimation	throwAnimation		= new IGameAnimation()
		{
			@Override public void onAnimationEnd()
			{
				Match.getInstance().players[MatchProperties.getInstance().turn].cards.remove(pCard);
				GameElements.getInstance().cardsPlayed[MatchProperties.getInstance().turn]	= pCard;
				
				if (MatchProperties.getInstance().suitToFollow == -1)
					MatchProperties.getInstance().suitToFollow		= pCard.suit;
				
				final IGameAnimation	nextTurnAnimation	= new IGameAnimation()
				{
					@Override public void onAnimationEnd()
					{
						gameAnimation.animatePlayerHand(MatchProperties.getInstance().turn);
						// Wraps the seat into 0..3: direction 1 from seat 3 gives 4 % 4 = 0;
						// direction -1 from seat 0 gives -1 + 4 = 3.
						MatchProperties.getInstance().turn	+= MatchProperties.getInstance().gameDirection;
						if (MatchProperties.getInstance().turn < 0)
							MatchProperties.getInstance().turn	+= 4;
						else
							MatchProperties.getInstance().turn	= MatchProperties.getInstance().turn % 4;
						
						MatchProperties.getInstance().turnNum++;
						// Match reads the new turn, so turn and turnNum must be updated first.
						Match.getInstance().handleControlEvents();
					}
				};
				
				final	float		destX			= GameDimensions.usedCardPosX[MatchProperties.getInstance().turn];
				final	float		destY			= GameDimensions.usedCardPosY[MatchProperties.getInstance().turn];
				final	int			rotation		= GameDimensions.USE_CARD_R[MatchProperties.getInstance().turn];
				coreAnimation.rotateAnimationCard(pCard, AnimationTime.cardThrow, pCard.sprite.getRotation(), rotation, EaseStrongOut.getInstance(), null);
				coreAnimation.moveAnimationCard(pCard, AnimationTime.cardThrow, pCard.sprite.getX(), destX, pCard.sprite.getY(), destY, EaseStrongOut.getInstance(), new IGameAnimation()
				{
					@Override public void onAnimationEnd()
					{
						// Only cards of seats other than 0 are flipped before the turn moves on.
						if (MatchProperties.getInstance().turn != 0)
							GameAnimation.getInstance().flipCard(pCard, nextTurnAnimation);
						else
							nextTurnAnimation.onAnimationEnd();
					}
				});
			}
		}; 
		
		// For seat 0 the selection is cleared, layers hidden and hand touches disabled before the
		// card shrinks, so no second card can be played mid-throw; other seats throw at once.
		if (MatchProperties.getInstance().turn == 0)
		{
			selectedCardIndex	= -1;
			hideAllLayers();
			setPlayerCardsTouch(false);
			coreAnimation.scaleAnimationCardAndLayers(pCard, AnimationTime.animCardScale, selectedCardScale, 1.0f, null, throwAnimation);
		}
		else
			throwAnimation.onAnimationEnd();
	}
	
	/**
	 * Registers or unregisters the sprite of each non-null card in player 0's hand as a scene
	 * touch area.
	 */
	public void setPlayerCardsTouch(final boolean touch)
	{
		for (int i = Match.getInstance().players[0].cards.numCards ; i >= 0 ; i--)
		{
			Card	c	= Match.getInstance().players[0].cards.get(i);
			if (c != null)
			{
				if (touch)	GameScreen.getInstance().registerTouchArea(c.sprite);
				else		GameScreen.getInstance().unregisterTouchArea(c.sprite);
			}
		}
	}
	
	public void hideAllLayers()
	{
		for (int i = 0 ; i < Match.getInstance().players[0].cards.numCards ; i++)
		{
			Card	c	= Match.getInstance().players[0].cards.get(i);
			if (c != null)
				c.hideLayers();
		}
	}
	
	//---------------------------------------------------------------		INTELIGENCIA ARTIFICIAL
	
	//a IA escolhe a carta do jogador atual; se não escolher nenhuma, usamos a carta do topo
	public Card AISelectCard()
	{
		// Falls back to the current seat's top card when the AI returns null.
		Card	c	= AIEasy.getCard(Match.getInstance().players[MatchProperties.getInstance().turn], MatchProperties.getInstance().suitToFollow, GameElements.getInstance().trump.suit, MatchProperties.getInstance().turn, GameElements.getInstance().cardsPlayed, GameElements.getInstance().pilePlayer, GameElements.getInstance().pileRival);
		if (c == null)
			c	= Match.getInstance().players[MatchProperties.getInstance().turn].cards.getTop();
		
		return c;
	}
}
