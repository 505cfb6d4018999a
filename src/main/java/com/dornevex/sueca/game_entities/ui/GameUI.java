/*
 * Builds and updates the AndEngine sprites of a four-player card table. createTableElements adds
 * the trump background, a used-card drop target and the hint banner to the game screen, and
 * createHUD builds a HUD with name badges, trump icons, score and three buttons. Textures and
 * fonts are public fields that must be set before these calls. createButtons reads gameHint, which
 * createTableElements assigns through GameScreen's gameUI, so the table elements come first. Most
 * visual states are shown by moving a sprite's texture region inside its atlas, and hint
 * visibility and hand expansion stay linked through MatchProperties.isHandExpanded and
 * GameOptionsValues.
 */
package com.dornevex.sueca.game_entities.ui;

import android.content.Context;
import android.view.View;

import com.dornevex.sueca.R;
import com.dornevex.sueca.game_entities.game.GameDimensions;
import com.dornevex.sueca.game_entities.game.GameElements;
import com.dornevex.sueca.game_entities.game.GameInputHandler;
import com.dornevex.sueca.game_entities.game.GameScreen;
import com.dornevex.sueca.game_entities.game.animation.GameAnimation;
import com.dornevex.sueca.game_entities.game.card.Card;
import com.dornevex.sueca.game_entities.match.Match;
import com.dornevex.sueca.game_entities.match.MatchProperties;
import com.dornevex.sueca.game_entities.ui.options.GameOptionsValues;

import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;

public class GameUI {
	/**
	 * Holds every HUD sprite built here; children draw in attach order, so later ones appear on
	 * top.
	 */
	public Entity tableElementsLayer;
	/**
	 * Attached to the HUD after tableElementsLayer, so anything placed in it draws above the table
	 * elements.
	 */
	public Entity tutorialLayer;
	public HUD hud;
	
	public BitmapTextureAtlas gameElementsTexture;
	public BitmapTextureAtlas gameScoreTexture;
	public BitmapTextureAtlas gameHintTexture;
	public Font font;
	public Font fontPacificoBlue;
	public Font fontPacificoRed;

	public Sprite[] playerNameBadge;
	public Sprite[] playerTrumpIconBkg;
	public Sprite[] playerTrumpIcon;
	public ChangeableText[] playersNames;
	
	public Sprite buttonMenu;
	public Sprite buttonHint;
	public Sprite buttonExpandCompressHand;
	/**
	 * Size of one button cell in gameElementsTexture; button frames sit at x = 24 + n × 78 and y =
	 * m × 78, e.g. the idle menu frame is at (258, 0).
	 */
	private int buttonWidth = 78;
	private int buttonHeight = 78;
	/**
	 * Each score sprite owns its own texture region, so updateOnScreenScore can move one frame
	 * without affecting the other.
	 */
	private Sprite allyScore;
	private Sprite rivalScore;
	
	public Sprite trumpBkg;
	public Sprite gameHint;
	public Sprite usedCardShape;
	
	/**
	 * Adds its sprites straight to the game screen rather than the HUD; it must run before
	 * createHUD because createButtons reads gameHint.
	 */
	public void createTableElements(final Context pContext) {
		final GameScreen gScreen = GameScreen.getInstance();
		final GameElements gameElements = GameElements.getInstance();
		
		// TRUMP BACKGROUND
		TextureRegion trumpBkgRegion = TextureRegionFactory.extractFromTexture(gScreen.gameUI.gameElementsTexture, 0, 116, 134, 180, false);
		trumpBkg = (new Sprite(625.92f, 111.36f, trumpBkgRegion) {
			// Custom Sprite in order to control the sprite and the vertices' alpha at the same time
			@Override
			public void setAlpha(final float pAlpha) {
				// Scaling RGB along with alpha means alpha 0.5 also gives colour (0.5, 0.5, 0.5),
				// so a fade also darkens the sprite.
				super.setAlpha(pAlpha);
				this.setColor(pAlpha, pAlpha, pAlpha);
			}
		});
		// Starts fully transparent and black.
		trumpBkg.setAlpha(0);
		gScreen.addEntity(trumpBkg);
		
		// USED CARDS SHAPE
		TextureRegion usedCardsRegion = TextureRegionFactory.extractFromTexture(gameElements.cardsExtra, 276, 192, 138, 192, false);
		// Drop target placed at the first used-card slot: touching it while a card is selected
		// plays that card.
		usedCardShape = (new Sprite(GameDimensions.usedCardPosX[0], GameDimensions.usedCardPosY[0], usedCardsRegion) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				// With no selected card the touch is still consumed below but changes nothing.
				if (GameInputHandler.getInstance().getSelectedCard() != null) {
					GameInputHandler.getInstance().useCard(GameInputHandler.getInstance().getSelectedCard());
					GameAnimation.getInstance().animateUsedCardsShape(false);
				}
				
				return true;
			}
			
			@Override
			public void setAlpha(final float pAlpha) {
				super.setAlpha(pAlpha);
				this.setColor(pAlpha, pAlpha, pAlpha);
			}
		});
		// Uses the same index-0 entry as its position arrays, so the outline matches the first
		// slot.
		usedCardShape.setRotation(GameDimensions.USE_CARD_R[0]);
		usedCardShape.setAlpha(0);
		gScreen.addEntity(usedCardShape);
		// Registered so the touch handler above receives touches.
		gScreen.registerTouchArea(usedCardShape);
		
		// HINT
		TextureRegion hintRegion = TextureRegionFactory.extractFromTexture(gScreen.gameUI.gameHintTexture, 0, 0, 596, 124, false);
		// Placed 262.4 units below the drop target's initial Y.
		gScreen.gameUI.gameHint = new Sprite(86.016f, usedCardShape.getY() + 262.4f, hintRegion);
		if (gScreen != null && gScreen.gameUI.gameHint != null) {
			// The banner starts visible only when the stored game_hint option is true.
			if (GameOptionsValues.getBooleanValue(pContext, pContext.getString(R.string.game_hint) )) {
				gScreen.gameUI.gameHint.setVisible(true);
			} else {
				gScreen.gameUI.gameHint.setVisible(false);
			}
		}
		gScreen.addEntity(gScreen.gameUI.gameHint);
	}
	
	/**
	 * Order matters: createPlayersNames must precede createTrumpIcons, which attaches the badges
	 * and names it created, and createButtons needs gameHint already set. The layers are attached
	 * last, table below tutorial.
	 */
	public HUD createHUD(final Context pContext) {
		this.hud = new HUD();
		
		this.tableElementsLayer = new Entity();
		this.tutorialLayer = new Entity();
		
		this.createPlayersNames(pContext);
		this.createTrumpIcons();
		this.createScore(pContext);
		this.createButtons(pContext);
		
		this.hud.attachChild(this.tableElementsLayer);
		this.hud.attachChild(this.tutorialLayer);
		
		return this.hud;
	}
	
	private void createPlayersNames(final Context pContext) {
		// The two badge looks sit stacked in the atlas, each 258 × 58, at y 0 and y 58.
		final TextureRegion playerNameLRegion = TextureRegionFactory.extractFromTexture(gameElementsTexture, 0, 0, 258, 58, false);
		final TextureRegion playerNameSRegion = TextureRegionFactory.extractFromTexture(gameElementsTexture, 0, 58, 258, 58, false);

		playerNameBadge = new Sprite[4];
		// The bottom badge sits its own 58-unit height above 1280 minus bannerMargin; the top
		// badge sits at y 0.
		playerNameBadge[0] = new Sprite(255, 1280.0f - GameDimensions.bannerMargin - 58, playerNameLRegion);
		playerNameBadge[2] = new Sprite(255, 0, playerNameLRegion);
		
		// Side badges use the second look and are turned 90 degrees to stand upright at the left
		// and right edges.
		playerNameBadge[1] = new Sprite(0, 0, playerNameSRegion);
		playerNameBadge[1].setRotation(90);
		playerNameBadge[1].setPosition(0 - 100, 511 - 8.96f);
		
		playerNameBadge[3] = new Sprite(0, 0, playerNameSRegion);
		playerNameBadge[3].setRotation(90);
		playerNameBadge[3].setPosition(610, 511 - 8.96f);
		
		
		playersNames = new ChangeableText[4];
		playersNames[0] = new ChangeableText(0, 0, font, pContext.getString(R.string.player1_name) );
		// Centres each name on its badge: x = badgeX + (badgeWidth − textWidth) / 2, so a 100-wide
		// name on the 258-wide badge starts 79 units in; y is centred the same way.
		playersNames[0].setPosition(playerNameBadge[0].getX() + (playerNameBadge[0].getWidth() - playersNames[0].getWidth()) / 2, playerNameBadge[0].getY() + (playerNameBadge[0].getHeight() - playersNames[0].getHeight()) / 2 );
		playersNames[1] = new ChangeableText(0, 0, font, pContext.getString(R.string.rival_left_bot_name) );
		playersNames[1].setPosition(playerNameBadge[1].getX() + (playerNameBadge[1].getWidth() - playersNames[1].getWidth()) / 2, playerNameBadge[1].getY() + (playerNameBadge[1].getHeight() - playersNames[1].getHeight()) / 2 );
		// The left name turns 90 degrees and the right one 270, so they read in opposite
		// directions, while both side badges use 90.
		playersNames[1].setRotation(90);
		playersNames[2] = new ChangeableText(0, 0, font, pContext.getString(R.string.partner_bot_name) );
		playersNames[2].setPosition(playerNameBadge[2].getX() + (playerNameBadge[2].getWidth() - playersNames[2].getWidth()) / 2, playerNameBadge[2].getY() + (playerNameBadge[2].getHeight() - playersNames[2].getHeight()) / 2 );
		playersNames[3] = new ChangeableText(0, 0, font, pContext.getString(R.string.rival_right_bot_name) );
		playersNames[3].setPosition(playerNameBadge[3].getX() + (playerNameBadge[3].getWidth() - playersNames[3].getWidth()) / 2, playerNameBadge[3].getY() + (playerNameBadge[3].getHeight() - playersNames[3].getHeight()) / 2 );
		playersNames[3].setRotation(270);
	}
	
	/**
	 * Creates one trump icon and its background per player, all hidden until setPlayerTrumpIcon
	 * shows one.
	 */
	private void createTrumpIcons() {
		final TextureRegion playerTrumpIconBkgRegion = TextureRegionFactory.extractFromTexture(gameElementsTexture, 134, 116, 68, 68, false);
		final TextureRegion playerTrumpIconRegion = TextureRegionFactory.extractFromTexture(gameElementsTexture, 134, 184, 40, 40, false);
		
		playerTrumpIconBkg = new Sprite[4];
		// The bottom background starts 2.304 left of its badge, with y = badgeY + 58 − 68 − 0.64
		// so its bottom sits near the badge bottom.
		playerTrumpIconBkg[0] = new Sprite(playerNameBadge[0].getX() - 2.304f, playerNameBadge[0].getY() + playerNameBadge[0].getHeight() - 68 - 0.64000005f, playerTrumpIconBkgRegion);
		playerTrumpIconBkg[1] = new Sprite(4.608f, 389.12f, playerTrumpIconBkgRegion);
		playerTrumpIconBkg[2] = new Sprite(playerNameBadge[2].getX(), 0, playerTrumpIconBkgRegion);
		playerTrumpIconBkg[3] = new Sprite(698.88f, 389.12f, playerTrumpIconBkgRegion);
		
		// Centers the icon inside its background
		final float iconOffset = (68 - 40) / 2.0f;
		// All four icons share one TextureRegion, as do all four backgrounds, so moving the icon
		// region re-skins every icon at once.
		playerTrumpIcon = new Sprite[4]; 
		playerTrumpIcon[0] = new Sprite(playerTrumpIconBkg[0].getX() + iconOffset, playerTrumpIconBkg[0].getY() + iconOffset, playerTrumpIconRegion);
		playerTrumpIcon[1] = new Sprite(playerTrumpIconBkg[1].getX() + iconOffset, playerTrumpIconBkg[1].getY() + iconOffset, playerTrumpIconRegion);
		playerTrumpIcon[2] = new Sprite(playerTrumpIconBkg[2].getX() + iconOffset, playerTrumpIconBkg[2].getY() + iconOffset, playerTrumpIconRegion);
		playerTrumpIcon[3] = new Sprite(playerTrumpIconBkg[3].getX() + iconOffset, playerTrumpIconBkg[3].getY() + iconOffset, playerTrumpIconRegion);
		
		// ATT: Attach child ordering!
		for (int i = 0; i < 4; i++) {
			// Per player: badge, name, background, icon; later children draw on top, so the icon
			// covers its background and the name covers its badge.
			this.tableElementsLayer.attachChild(this.playerNameBadge[i]);
			this.tableElementsLayer.attachChild(this.playersNames[i]);
			this.playerTrumpIconBkg[i].setVisible(false);
			this.tableElementsLayer.attachChild(this.playerTrumpIconBkg[i]);
			this.playerTrumpIcon[i].setVisible(false);
			this.tableElementsLayer.attachChild(this.playerTrumpIcon[i]);
		}
	}
	
	/**
	 * Score panel at the HUD origin with the "us" and "them" labels and a point sprite 52.48 units
	 * below each label.
	 */
	private void createScore(final Context pContext) {
		final TextureRegion scoreBackgroundRegion = TextureRegionFactory.extractFromTexture(gameScoreTexture, 0, 0, 210, 200, false);
		final TextureRegion scorePointRegionLight = TextureRegionFactory.extractFromTexture(gameScoreTexture, 210, 0, 68, 68, false);
		// Same rectangle as the light region, but a separate object so ally and rival frames move
		// independently.
		final TextureRegion scorePointRegionDark = TextureRegionFactory.extractFromTexture(gameScoreTexture, 210, 0, 68, 68, false);
		
		final Sprite scoreBg = new Sprite(0, 0, scoreBackgroundRegion);
		this.tableElementsLayer.attachChild(scoreBg);
		
		final ChangeableText allyScoreChangeableText = new ChangeableText(29.952f, 44.800f, fontPacificoBlue, pContext.getString(R.string.us));
		this.tableElementsLayer.attachChild(allyScoreChangeableText);
		
		final ChangeableText rivalScoreChangeableText = new ChangeableText(109.824005f, 44.800f, fontPacificoRed, pContext.getString(R.string.them));
		this.tableElementsLayer.attachChild(rivalScoreChangeableText);
		
		// x = labelX + (labelWidth − 68) / 2 centres the 68-wide point frame under its label.
		allyScore = new Sprite(allyScoreChangeableText.getX() + ((allyScoreChangeableText.getWidth() - 68) / 2.0f), allyScoreChangeableText.getY() + 52.479996f, scorePointRegionLight);
		this.tableElementsLayer.attachChild(allyScore);
		
		rivalScore = new Sprite(rivalScoreChangeableText.getX() + ((rivalScoreChangeableText.getWidth() - 68) / 2.0f), rivalScoreChangeableText.getY() + 52.479996f, scorePointRegionDark);
		this.tableElementsLayer.attachChild(rivalScore);
		
	}
	
	/**
	 * Creates the menu, hint and expand/compress buttons; each gets its own TextureRegion so
	 * pressing one re-skins only that button.
	 */
	private void createButtons(final Context pContext) {
		final GameScreen gameScreen = GameScreen.getInstance();
		final MatchProperties matchProperties = MatchProperties.getInstance();
		
		// Hint frame row: 156 while the banner shows, 78 while hidden.
		final int hintButtonTexPosY = this.gameHint.isVisible() ? (this.buttonHeight * 2) : this.buttonHeight;
		// Expand/compress column: 336 when expanded, 180 when compressed, both on row 312.
		final int expandCompressButtonTexPosX = matchProperties.isHandExpanded ? (this.buttonWidth * 4) + 24 : (this.buttonWidth * 2) + 24;
		
		final TextureRegion buttonMenuRegionInactive = TextureRegionFactory.extractFromTexture(this.gameElementsTexture, (this.buttonWidth * 3) + 24, 0, buttonWidth, buttonHeight, false);
		final TextureRegion buttonHintRegion = TextureRegionFactory.extractFromTexture(this.gameElementsTexture, (this.buttonWidth * 3) + 24, hintButtonTexPosY, buttonWidth, buttonHeight, false);
		final TextureRegion buttonExpandCompressHandRegion = TextureRegionFactory.extractFromTexture(this.gameElementsTexture, expandCompressButtonTexPosX, this.buttonHeight * 4, buttonWidth, buttonHeight, false);
		
		this.buttonMenu = new Sprite(768 - buttonWidth, 5.1200004f, buttonMenuRegionInactive) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				// While a popup shows, touches are swallowed and the frame stays as it is.
				if (!gameScreen.hasPopupShowing()) {
					switch(pSceneTouchEvent.getAction()){
					case TouchEvent.ACTION_DOWN:
						// Pressed frame at x 336; release restores 258.
						buttonMenu.getTextureRegion().setTexturePosition((GameUI.this.buttonWidth * 4) + 24, 0);
						break;
					case TouchEvent.ACTION_UP:
						// Release toggles the options panel: shown when GONE, closed otherwise.
						if (gameScreen.gameOptions.getVisibility() == View.GONE) {
							gameScreen.gameOptions.show();
						} else {
							gameScreen.gameOptions.close();
						}
						buttonMenu.getTextureRegion().setTexturePosition(78 * 3 + 24, 0);
						break;
					}
				}
				
				return true;
			}
		};
		
		this.buttonHint = new Sprite(this.buttonMenu.getX() - buttonWidth - 5.1200004f, this.buttonMenu.getY(), buttonHintRegion) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if (!gameScreen.hasPopupShowing()) {
					switch(pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						// Pressed frame in column 336, on the row matching the current hint state.
						if (gameHint.isVisible()) {
							buttonHint.getTextureRegion().setTexturePosition((GameUI.this.buttonWidth * 4) + 24, GameUI.this.buttonHeight * 2);
						} else {
							buttonHint.getTextureRegion().setTexturePosition((GameUI.this.buttonWidth * 4) + 24, GameUI.this.buttonHeight);
						}
						break;
					case TouchEvent.ACTION_UP:
						// Release flips the banner and saves the choice; turning it on while the
						// hand is expanded also compresses the hand, since checkHandState hides
						// the hint for an expanded hand.
						gameHint.setVisible(!gameHint.isVisible());
						GameOptionsValues.setValue(pContext, pContext.getString(R.string.game_hint), gameHint.isVisible());
						if (matchProperties.isHandExpanded && gameHint.isVisible()) {
							matchProperties.isHandExpanded = false;
							GameUI.this.checkHandState(pContext);
						}
						
						// Returns to the idle frame for the new state, replacing the pressed
						// frame.
						defineHintButton();
						break;
					}
				}
				
				return true;
			}
		};
		
		// Must follow buttonHint's creation because hideGameHint calls defineHintButton; only
		// visibility changes here, and the stored option is kept.
		if (matchProperties.isHandExpanded) {
			this.hideGameHint();
		}
		
		this.buttonExpandCompressHand = new Sprite(768 - buttonWidth - 11.5199995f, defineExpandCompressButtonPosY(), buttonExpandCompressHandRegion) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if (!gameScreen.hasPopupShowing()) {
					switch(pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						if (matchProperties.isHandExpanded) {
							// Pressed frames: x 102 while expanded, 258 while compressed.
							buttonExpandCompressHand.getTextureRegion().setTexturePosition(78 * 1 + 24, GameUI.this.buttonHeight * 4);
						} else {
							buttonExpandCompressHand.getTextureRegion().setTexturePosition(78 * 3 + 24, GameUI.this.buttonHeight * 4);
						}
						break;
					case TouchEvent.ACTION_UP:
						// Toggling needs more than five cards in player 0's hand; otherwise
						// release changes nothing.
						if (Match.getInstance().players[0].cards.numCards > 5) {
							matchProperties.isHandExpanded = !matchProperties.isHandExpanded;
							GameUI.this.checkHandState(pContext);
						}
						
						break;
					}
				}
				
				return true;
			}
		};
		// Starts hidden and without a touch area; enableButtonExpandCompress adds both.
		this.buttonExpandCompressHand.setVisible(false);
		
		this.tableElementsLayer.attachChild(this.buttonMenu);
		this.tableElementsLayer.attachChild(this.buttonHint);
		this.tableElementsLayer.attachChild(this.buttonExpandCompressHand);
		
		// The expand/compress button is left unregistered here.
		gameScreen.registerTouchArea(this.buttonHint);
		gameScreen.registerTouchArea(this.buttonMenu);
	}
	
	/**
	 * The visibility check keeps repeated calls from registering the touch area twice.
	 */
	public void enableButtonExpandCompress() {
		if (!this.buttonExpandCompressHand.isVisible()) {
			this.buttonExpandCompressHand.setVisible(true);
			GameScreen.getInstance().registerTouchArea(buttonExpandCompressHand);
		}
	}
	
	/**
	 * Hides and unregisters with no visibility check.
	 */
	public void disableButtonExpandCompress() {
		this.buttonExpandCompressHand.setVisible(false);
		GameScreen.getInstance().unregisterTouchArea(buttonExpandCompressHand);
	}
	
	/**
	 * An expanded hand hides the hint and shows frame 336; a compressed one restores the hint only
	 * if the stored option is true and shows frame 180. It then saves hand_state and re-lays
	 * player 0's hand.
	 */
	private void checkHandState(final Context pContext) {
		final boolean hintWasChecked = GameOptionsValues.getBooleanValue(pContext, pContext.getString(R.string.game_hint), this.gameHint.isVisible());
		final MatchProperties matchProperties = MatchProperties.getInstance();
		
		if (matchProperties.isHandExpanded) {
			this.hideGameHint();
			this.buttonExpandCompressHand.getTextureRegion().setTexturePosition((78 * 4) + 24, this.buttonHeight * 4);
		} else {
			this.reactivateGameHint(hintWasChecked);
			this.buttonExpandCompressHand.getTextureRegion().setTexturePosition(78 * 2 + 24, this.buttonHeight * 4);
		}
		GameOptionsValues.setValue(pContext, pContext.getString(R.string.hand_state), matchProperties.isHandExpanded);
		GameAnimation.getInstance().animatePlayerHand(0); // Updates the cards position
	}
	
	/**
	 * y = 1088 − bannerMargin − 78, raised 192 while expanded; with bannerMargin 50 that gives 960
	 * compressed and 768 expanded.
	 */
	public float defineExpandCompressButtonPosY() {
		float posY = 1088.0f - GameDimensions.bannerMargin - this.buttonHeight;
		
		if (MatchProperties.getInstance().isHandExpanded) {
			posY -= 192.0f;
		}
		
		return posY;
	}
	
	/**
	 * Keeps X, recomputes Y and resets the idle frame from the current isHandExpanded, using the
	 * same frames as checkHandState.
	 */
	public void updateExpandCompressButton() {
		this.buttonExpandCompressHand.setPosition(this.buttonExpandCompressHand.getX(), this.defineExpandCompressButtonPosY());
		if (MatchProperties.getInstance().isHandExpanded) {
			this.buttonExpandCompressHand.getTextureRegion().setTexturePosition(78 * 4 + 24, this.buttonHeight * 4);
		} else {
			this.buttonExpandCompressHand.getTextureRegion().setTexturePosition(78 * 2 + 24, this.buttonHeight * 4);
		}
	}
	
	/**
	 * Changes only visibility, not the stored option, so reactivateGameHint can bring the banner
	 * back.
	 */
	public void hideGameHint() {
		this.gameHint.setVisible(false);
		this.defineHintButton();
	}
	
	/**
	 * False leaves the banner's visibility as it is rather than hiding it; the button frame is
	 * refreshed either way.
	 */
	private void reactivateGameHint(final boolean pActivateHint) {
		if (pActivateHint) {
			this.gameHint.setVisible(true);
		}
		this.defineHintButton();
	}
	
	/**
	 * Idle frames in column 258: row 156 marks the banner on, row 78 off.
	 */
	private void defineHintButton() {
		if (this.gameHint.isVisible()) {
			this.buttonHint.getTextureRegion().setTexturePosition(78 * 3 + 24, 156);
		} else {
			this.buttonHint.getTextureRegion().setTexturePosition(78 * 3 + 24, 78);
		}
	}
	
	// ************* TRUMP *************
	public void hidePlayersTrumpIcon() {
		// Hides every player's icon and background.
		for (int i = 0; i < 4; i++) {
			this.playerTrumpIconBkg[i].setVisible(false);
			this.playerTrumpIcon[i].setVisible(false);
		}
	}
	
	/**
	 * Shows the icon only for the matching index; an index outside 0–3 hides all four.
	 */
	public void setPlayerTrumpIcon(final int pTrumpPlayerIdx) {
		for (int i = 0; i < 4; i++) {
			if (pTrumpPlayerIdx == i) {
				this.playerTrumpIconBkg[i].setVisible(true);
				this.playerTrumpIcon[i].setVisible(true);
				this.defineTrumpIcon(this.playerTrumpIcon[i]);
			} else {
				this.playerTrumpIconBkg[i].setVisible(false);
				this.playerTrumpIcon[i].setVisible(false);
			}
		}
	}
	
	/**
	 * Picks the 40 × 40 suit cell at x 134 or 174 and y 184 or 224 for the current trump; because
	 * the region is shared, all four icons change. Any other suit value leaves the frame
	 * unchanged.
	 */
	private void defineTrumpIcon(final Sprite pTrumpIcon) {
		switch (GameElements.getInstance().trump.suit) {
		case Card.CLUB:
			pTrumpIcon.getTextureRegion().setTexturePosition(134, 224);
			break;
		case Card.DIAMOND:
			pTrumpIcon.getTextureRegion().setTexturePosition(174, 224);
			break;
		case Card.HEART:
			pTrumpIcon.getTextureRegion().setTexturePosition(174, 184);
			break;
		case Card.SPADE:
			pTrumpIcon.getTextureRegion().setTexturePosition(134, 184);
			break;
		}
	}
	
	// ************* SCORE *************
	public void updateOnScreenScore() {
		// With four rounds the frames come from columns 210, 346 and 414; any other round count
		// uses a layout with rows 204 and 272 and columns 278 and 346.
		if (MatchProperties.getInstance().gameNumRounds == 4) {
			switch (MatchProperties.getInstance().roundWonPlayerTeam) {
			case 1:
				this.allyScore.getTextureRegion().setTexturePosition(210, 0 + 68);
				break;
			case 2:
				this.allyScore.getTextureRegion().setTexturePosition(210, 0 + (68 * 2));
				break;
			case 3:
				this.allyScore.getTextureRegion().setTexturePosition(210, 0 + (68 * 3));
				break;
			case 4:
				this.allyScore.getTextureRegion().setTexturePosition(210, 0 + (68 * 4));
				break;
			default:
				// Counts outside 1–4, including 0, show frame (210, 0), the region's starting
				// frame.
				this.allyScore.getTextureRegion().setTexturePosition(210, 0);
				break;
			}
			
			switch (MatchProperties.getInstance().roundWonRivalTeam) {
			case 1:
				// Rival frames run two rows ahead of the ally ones: 1 win uses row 136, and 4 wins
				// jumps to column 414.
				this.rivalScore.getTextureRegion().setTexturePosition(346, 0 + (68 * 2));
				break;
			case 2:
				this.rivalScore.getTextureRegion().setTexturePosition(346, 0 + (68 * 3));
				break;
			case 3:
				this.rivalScore.getTextureRegion().setTexturePosition(346, 0 + (68 * 4));
				break;
			case 4:
				this.rivalScore.getTextureRegion().setTexturePosition(414, 0);
				break;
			default:
				this.rivalScore.getTextureRegion().setTexturePosition(210, 0);
				break;
			}
		} else {
			switch (MatchProperties.getInstance().roundWonPlayerTeam) {
			case 1:
				// Ally frames form two rows of three, 68 wide: 1–3 at y 204, 4–6 at y 272; e.g. 5
				// wins shows (68, 272).
				this.allyScore.getTextureRegion().setTexturePosition(0, 204);
				break;
			case 2:
				this.allyScore.getTextureRegion().setTexturePosition(68, 204);
				break;
			case 3:
				this.allyScore.getTextureRegion().setTexturePosition(136, 204);
				break;
			case 4:
				this.allyScore.getTextureRegion().setTexturePosition(0, 272);
				break;
			case 5:
				this.allyScore.getTextureRegion().setTexturePosition(68, 272);
				break;
			case 6:
				this.allyScore.getTextureRegion().setTexturePosition(136, 272);
				break;
			default:
				// Counts outside 1–6 show frame (278, 0).
				this.allyScore.getTextureRegion().setTexturePosition(278, 0);
				break;
			}
			
			switch (MatchProperties.getInstance().roundWonRivalTeam) {
			case 1:
				// Rival frames go down column 278 for 1–4, then column 346 for 5 and 6.
				this.rivalScore.getTextureRegion().setTexturePosition(278, 68);
				break;
			case 2:
				this.rivalScore.getTextureRegion().setTexturePosition(278, 68 * 2);
				break;
			case 3:
				this.rivalScore.getTextureRegion().setTexturePosition(278, 68 * 3);
				break;
			case 4:
				this.rivalScore.getTextureRegion().setTexturePosition(278, 0 + (68 * 4));
				break;
			case 5:
				this.rivalScore.getTextureRegion().setTexturePosition(346, 0);
				break;
			case 6:
				this.rivalScore.getTextureRegion().setTexturePosition(346, 0 + 68);
				break;
			default:
				this.rivalScore.getTextureRegion().setTexturePosition(278, 0);
				break;
			}
		}
	}
}
