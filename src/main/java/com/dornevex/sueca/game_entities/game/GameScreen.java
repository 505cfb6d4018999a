/*
 * Holds the shared screen state of a game. That state is the Android layout stacking the render
 * surface, an ad container and popup overlays, the AndEngine scene and camera, the GameUI, and
 * each popup. Each popup is built on demand by its define method. Card sprites reach the scene
 * through addEntity, which hands out rising z-indexes from one counter, so later or raised
 * entities draw above earlier ones once sortEntities runs. initialize must run first, and
 * defineScene before any touch-area or entity call.
 */
package com.dornevex.sueca.game_entities.game;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galrelio.util.popup.IPopupActions;
import com.galrelio.util.popup.PopupYesNo;
import com.dornevex.sueca.R;
import com.dornevex.sueca.game_entities.game.animation.GameAnimation;
import com.dornevex.sueca.game_entities.game.card.Card;
import com.dornevex.sueca.game_entities.match.Match;
import com.dornevex.sueca.game_entities.match.MatchProperties;
import com.dornevex.sueca.game_entities.ui.GamePopupDeal;
import com.dornevex.sueca.game_entities.ui.GamePopupDeckCut;
import com.dornevex.sueca.game_entities.ui.GameUI;
import com.dornevex.sueca.game_entities.ui.end_game.GamePopupEndGame;
import com.dornevex.sueca.game_entities.ui.end_game.IEndGamePopupActions;
import com.dornevex.sueca.game_entities.ui.end_round.GamePopupEndRound;
import com.dornevex.sueca.game_entities.ui.end_round.IEndRoundPopupActions;
import com.dornevex.sueca.game_entities.ui.options.GameOptions;
import com.dornevex.sueca.game_entities.ui.options.GameOptionsValues;
import com.dornevex.sueca.game_entities.ui.options.IGameOptionsHandler;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.view.RenderSurfaceView;

//stores variables that require to be stored because they'll be used throughout the game
public class GameScreen
{
	private static GameScreen	instance;
	/**
	 * Only the layout and GameUI are built here; popup fields stay null until defined, and
	 * hasPopupShowing treats null as hidden.
	 */
	private GameScreen(final Context pContext)
	{
		context			= pContext;
		mainGameLayout	= new RelativeLayout(context);
		gameUI			= new GameUI();
		
		//popups are created and defined whenever they're going to be needed
	}
	
	public static void initialize(final Context pContext)
	{
		instance	= new GameScreen(pContext);
	}
	
	public static GameScreen getInstance()
	{
		return instance;
	}
	
	public static void destroy()
	{
		instance		= null;
	}
	
	//VARIABLES
	
	public Scene							scene;
	public Camera 							camera;
	public RepeatingSpriteBackground[]		backgroundTextures	= new RepeatingSpriteBackground[4];
	private Context							context;
	private RelativeLayout					mainGameLayout;
	public GameOptions						gameOptions;	//options menu
	public GamePopupDeckCut					gamePopupDeckCut;
	public GamePopupDeal					gamePopupDeal;
	public GamePopupEndRound				gamePopupEndRound;
	public GamePopupEndGame					gamePopupEndGame;
	public GameUI							gameUI;
	public PopupYesNo						popupYesNo;
	
	public void defineScene(final Scene pScene)
	{
		scene	= pScene;
	}
	
	/**
	 * The render surface shares the layout with the popups; children added later draw over earlier
	 * ones, so this must come before the define methods for overlays to show above the game.
	 */
	public void setContentView(final RenderSurfaceView pRenderSurfaceView, final FrameLayout.LayoutParams pLayoutParams)
	{
		mainGameLayout.addView(pRenderSurfaceView, pLayoutParams);
	}
	
	public void addView(final View pView, final ViewGroup.LayoutParams pLayoutParams)
	{
		mainGameLayout.addView(pView, pLayoutParams);
	}
	
	/**
	 * True when any of the six popups exists and is visible; onCardClick uses it to ignore touches
	 * on cards behind a popup.
	 */
	public boolean hasPopupShowing()
	{
		final boolean	optionsOn	= (gameOptions != null && gameOptions.getVisibility() == View.VISIBLE);
		final boolean	deckCutOn	= (gamePopupDeckCut != null && gamePopupDeckCut.getVisibility() == View.VISIBLE);
		final boolean	dealOn		= (gamePopupDeal != null && gamePopupDeal.getVisibility() == View.VISIBLE);
		final boolean	endGameOn	= (gamePopupEndGame != null && gamePopupEndGame.getVisibility() == View.VISIBLE);
		final boolean	endRoundOn	= (gamePopupEndRound != null && gamePopupEndRound.getVisibility() == View.VISIBLE);
		final boolean	yesNoOn		= (popupYesNo != null && popupYesNo.getVisibility() == View.VISIBLE);
		
		return (optionsOn || deckCutOn || dealOn || endGameOn || endRoundOn || yesNoOn);
	}
	
	//adds a container for ads that fills the whole layout
	public void defineAdContainer(final Context context)
	{
		// Fills the whole layout and is found by its resource id.
		RelativeLayout	adContainer		= new RelativeLayout(context);
		adContainer.setId(R.id.ad_container);
		addView(adContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	public void defineGamePopupAbandon(final IPopupActions popupDelegate)
	{
		// Each define call builds a new view and adds it to the layout; calling one again adds
		// another view while the field keeps only the newer one.
		popupYesNo			= new PopupYesNo(context, R.string.dialog_exit_title, R.string.dialog_exit_message, R.string.dialog_exit_confirm, R.string.dialog_exit_denied, popupDelegate);
		addView(popupYesNo, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	public void defineGameOptions(final IGameOptionsHandler pDelegate)
	{		
		gameOptions		= new GameOptions(context, pDelegate);
		addView(gameOptions, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	public void defineGamePopupDeckCut()
	{
		gamePopupDeckCut	= new GamePopupDeckCut(context);
		addView(gamePopupDeckCut, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	public void defineGamePopupDeal()
	{
		gamePopupDeal		= new GamePopupDeal(context);
		addView(gamePopupDeal, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	public void defineGamePopupEndRound(final IEndRoundPopupActions pDelegate)
	{
		gamePopupEndRound	= new GamePopupEndRound(context, pDelegate); 
		addView(gamePopupEndRound, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	public void defineGamePopupEndGame(final IEndGamePopupActions pDelegate)
	{
		gamePopupEndGame	= new GamePopupEndGame(context, pDelegate);
		addView(gamePopupEndGame, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	public void hideUnavailableElements()
	{
		// Forces the hand to the compressed state and disables its expand/compress button.
		MatchProperties.getInstance().isHandExpanded	= false;
		gameUI.disableButtonExpandCompress();
	}
	
	public void showHiddenElements()
	{
		final MatchProperties	prop	= MatchProperties.getInstance();
		// Restores the saved hand state, expanded when nothing is saved. It then refreshes the
		// button, hides the hint if expanded and lays out player 0's hand again.
		prop.isHandExpanded				= GameOptionsValues.getBooleanValue(context, context.getString(R.string.hand_state), true);
		gameUI.updateExpandCompressButton();
		
		if (prop.isHandExpanded)
			getInstance().gameUI.hideGameHint();
		
		GameAnimation.getInstance().animatePlayerHand(0);
	}
	
	//--------------------------------------------------------------------------------
	
	public RelativeLayout getMainGameLayout()
	{
		return mainGameLayout;
	}
	
	public void registerTouchArea(final Sprite pSprite)
	{
		// Needs the scene from defineScene; the scene passes touches only to registered areas.
		scene.registerTouchArea(pSprite);
	}
	
	public void unregisterTouchArea(final Sprite pSprite)
	{
		scene.unregisterTouchArea(pSprite);
	}
	
	//---------------------------------------------------------------------
	
	private int	currentEntityZIndex;
	
	public void resetEntitiesZIndex()
	{
		// Restarts numbering; entities added afterwards get low indexes and can sort below older
		// ones.
		currentEntityZIndex	= 0;
	}
	
	public void addCardToScreen(final Card pCard, final float pX, final float pY, final float pR)
	{
		// A card without a face sprite is skipped entirely; a missing back or layer is skipped by
		// addEntity alone.
		if (pCard != null && pCard.sprite != null)
		{
			pCard.setPosition(pX, pY);
			pCard.setRotation(pR);
			// Attach order sets the stacking: back lowest, then face, trump layer and
			// not-selectable layer on top.
			addEntity(pCard.spriteBack);
			addEntity(pCard.sprite);
			addEntity(pCard.layerTrump);
			addEntity(pCard.layerNotSelectableCard);
		}
	}
	
	public void putCardOnTop(final Card pCard)
	{
		// Raises all four parts in the same order, keeping their relative stacking; the new
		// indexes take effect only after sortEntities.
		putEntityOnTop(pCard.spriteBack);
		putEntityOnTop(pCard.sprite);
		putEntityOnTop(pCard.layerTrump);
		putEntityOnTop(pCard.layerNotSelectableCard);
	}
	
	public void sortEntities()
	{
		// setZIndex only stores a number; sorting the scene's children applies it to the draw
		// order.
		scene.sortChildren();
	}
	
	private void putEntityOnTop(final IEntity pEntity)
	{
		if (pEntity != null)
		{
			// The counter rises before use, so after a reset the first entity gets 1.
			currentEntityZIndex++;
			pEntity.setZIndex(currentEntityZIndex);
		}
	}
	
	public void addEntity(final IEntity pEntity)
	{
		if (pEntity != null)
		{
			currentEntityZIndex++;
			scene.attachChild(pEntity);
			pEntity.setZIndex(currentEntityZIndex);
		}
	}
	
	//--------------------------------------------------------
	public void putLayersOnCards()
	{
		//we want to verify if we have at least 1 card of the suit we should follow (if there's such suit)
		boolean		hasSuitCard	= false;
		// A negative suitToFollow means no card has been led in this trick yet; useCard sets it
		// from -1.
		if (MatchProperties.getInstance().suitToFollow >= 0)
		{
			// Checks the first ten slots of player 0's hand array; empty slots are null.
			for (int i = 0 ; i < 10 ; i++)
			{
				Card	c	= Match.getInstance().players[0].cards.cards[i];
				if (c != null && c.suit == MatchProperties.getInstance().suitToFollow)
				{
					hasSuitCard	= true;
					break;
				}
			}
		}
		
		// Example: suit 1 led, trump suit 2, and a hand holding one card of each. The suit 2 card
		// gets the not-selectable layer, not the trump layer, because the first branch wins. With
		// no suit 1 card in hand nothing is blocked, and the suit 2 card gets the trump layer.
		for (int i = 0 ; i < 10 ; i++)
		{
			Card	c	= Match.getInstance().players[0].cards.cards[i];
			if (c != null)
			{
				//define not selectable layers in all cards except suitToFollow cards (if the player has any)
				if (MatchProperties.getInstance().suitToFollow >= 0 && c.suit != MatchProperties.getInstance().suitToFollow && hasSuitCard)
					c.setNotSelectable();
				else if (c.suit == GameElements.getInstance().trump.suit)
					c.setTrumpLayer();
			}
		}
	}

	public void defineCardsLayer()
	{
	}
}
