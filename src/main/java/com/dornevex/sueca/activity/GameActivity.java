/*
 * Runs the card-table game screen on an AndEngine BaseGameActivity. It resets and recreates the
 * shared game singletons, builds a fixed 768x1280 portrait engine, loads textures and fonts, and
 * builds the scene. It then either runs the tutorial or starts the match on the engine's update
 * thread. The base activity calls onLoadEngine and onSetContentView during creation, then
 * onLoadResources, onLoadScene and onLoadComplete in that order, so each step relies on objects
 * set up by the one before. Callbacks wired in onSetContentView route match events, popups and
 * option changes to Match, GameScreen, GameElements and the ad calls.
 */
package com.dornevex.sueca.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galrelio.util.ImmersiveUtil;
import com.galrelio.util.popup.IPopupActions;
import com.dornevex.sueca.R;
import com.dornevex.sueca.game_entities.game.GameAdsManager;
import com.dornevex.sueca.game_entities.game.GameDimensions;
import com.dornevex.sueca.game_entities.game.GameElements;
import com.dornevex.sueca.game_entities.game.GameInputHandler;
import com.dornevex.sueca.game_entities.game.GameScreen;
import com.dornevex.sueca.game_entities.game.animation.AnimationTime;
import com.dornevex.sueca.game_entities.game.animation.GameAnimation;
import com.dornevex.sueca.game_entities.game.card.Card;
import com.dornevex.sueca.game_entities.game.card.Deck;
import com.dornevex.sueca.game_entities.match.IMatchEvents;
import com.dornevex.sueca.game_entities.match.Match;
import com.dornevex.sueca.game_entities.match.MatchEventType;
import com.dornevex.sueca.game_entities.match.MatchProperties;
import com.dornevex.sueca.game_entities.save_game.SaveGame;
import com.dornevex.sueca.game_entities.save_game.SavedGame;
import com.dornevex.sueca.game_entities.tutorial.GameTutorial;
import com.dornevex.sueca.game_entities.tutorial.IGameTutorial;
import com.dornevex.sueca.game_entities.ui.end_game.IEndGamePopupActions;
import com.dornevex.sueca.game_entities.ui.end_round.IEndRoundPopupActions;
import com.dornevex.sueca.game_entities.ui.options.GameOptionsValues;
import com.dornevex.sueca.game_entities.ui.options.IGameOptionsHandler;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class GameActivity extends BaseGameActivity {

	/**
	 * Counts live instances of this activity across the process. onCreate increments it and
	 * onDestroy decrements it. The singletons are torn down on destroy only when it drops to zero.
	 * For example, A is created (1), then B is created (2) and resets the singletons, then A is
	 * destroyed (1) and leaves B's state alone, then B is destroyed (0) and tears everything down.
	 */
	private static int activityInstanceCounter;
	/**
	 * Bound to the main looper, so runOnUI can be called from any thread, such as the engine
	 * update thread, without holding an activity reference.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	public static void runOnUI(Runnable r) {
		// Always posts rather than running inline, so r runs later even when the caller is already
		// on the main thread.
		handler.post(r);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activityInstanceCounter++;

		// Clears whatever a previous instance left behind. It has to come before the initialize
		// calls below so that each one starts fresh.
		destroyAllGameElements();

		// These must exist before super.onCreate, because that call leads into onLoadEngine and
		// onSetContentView, which read GameScreen and Match through getInstance.
		GameAnimation.initialize();
		MatchProperties.initialize();
		Match.initialize(getApplicationContext());
		GameInputHandler.initialize();
		GameScreen.initialize(getApplicationContext());

		super.onCreate(savedInstanceState);
		// Activity Immersive Mode (API 19 +)
		ImmersiveUtil.hideSystemUI(getWindow());
	}

	@Override
	public Engine onLoadEngine() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		GameScreen game = GameScreen.getInstance();

		// The camera uses a fixed logical size of 768 by 1280, the same size given to the
		// background tiles in onLoadResources. FillResolutionPolicy stretches this to the whole
		// surface without keeping the aspect ratio.
		game.camera = new Camera(
				0, 0,
				768.0F,
				1280.0F);

		// The first argument is AndEngine's fullscreen flag.
		return new Engine(
				new EngineOptions(
						false,
						EngineOptions.ScreenOrientation.PORTRAIT,
						new FillResolutionPolicy(),
						game.camera));
	}

	@Override
	public void onSetContentView() {
		// Builds the render view here, instead of using the base layout, so that GameScreen can
		// embed it in its own layout next to the ad container.
		mRenderSurfaceView = new RenderSurfaceView(this);
		mRenderSurfaceView.setRenderer(mEngine);

		GameScreen game = GameScreen.getInstance();

		game.setContentView(
				mRenderSurfaceView,
				super.createSurfaceViewLayoutParams());

		game.defineAdContainer(getApplicationContext());
		GameAdsManager.checkBannerVisibility();

		// Both match events funnel into OnTriggerMatchEvent, which picks the popup by event type.
		Match.getInstance().setListener(new IMatchEvents() {

			@Override
			public void OnEndTurn() {
				OnTriggerMatchEvent(MatchEventType.END_TURN);
			}

			@Override
			public void OnEndMatch() {
				OnTriggerMatchEvent(MatchEventType.END_MATCH);
			}
		});

		// define default pop ups
		game.defineGamePopupDeckCut();
		game.defineGamePopupDeal();

		game.defineGamePopupEndRound(new IEndRoundPopupActions() {

			@Override
			public void onShow() {
			}

			@Override
			public void onClickContinue() {
				Match.getInstance().startNewRound();
			}
		});

		game.defineGamePopupEndGame(new IEndGamePopupActions() {

			@Override
			public void onShow() {
			}

			@Override
			public void onClickPlayAgain() {
				Match.getInstance().startNewRound();
			}

			@Override
			public void onClickHome() {
				GameActivity.this.overridePendingTransition(0, 0);
				GameActivity.this.finish();
			}
		});

		game.defineGameOptions(new IGameOptionsHandler() {

			@Override
			public void onShow() {
				// Calls this activity's own onPause and onResume directly. Opening the options
				// drops any lifted card back into the hand, and closing them reloads the stored
				// animation speed.
				onPause();
			}

			@Override
			public void onClose() {
				onResume();
			}

			@Override
			public void onSurrender() {
				// Uses the same yes/no confirmation that the back key shows.
				game.popupYesNo.show();
			}

			@Override
			public void onHelp() {
				Intent intent = new Intent(getApplicationContext(), RulesActivity.class);
				GameActivity.this.startActivity(intent);
			}

			@Override
			public void onChangeTableBackground(int bkgId) {
				// The id is stored as a string; onLoadScene parses it back with Integer.parseInt
				// and uses it as an index into backgroundTextures.
				GameOptionsValues.setValue(GameActivity.this, getString(R.string.key_table_bg), String.valueOf(bkgId));
				game.scene.setBackground(game.backgroundTextures[bkgId]);
			}

			@Override
			public void onChangeCardBackground(int bkgId) {
				GameOptionsValues.setValue(GameActivity.this, getString(R.string.key_card_back), String.valueOf(bkgId));

				Match match = Match.getInstance();

				// Assumes four players, each with hand slots 0 to 9. Null slots are skipped, so a
				// partly played hand is handled.
				for (int i = 0; i < 4; i++) {
					for (int cardNum = 0; cardNum < 10; cardNum++) {

						Card card = match.players[i].cards.get(cardNum);

						if (card != null) {
							card.changeCardBackSprite(bkgId);
						}
					}
				}

				GameElements elements = GameElements.getInstance();

				// piles
				for (Card card : elements.pilePlayer.cards) {
					if (card != null) {
						card.changeCardBackSprite(bkgId);
					}
				}
				for (Card card : elements.pileRival.cards) {
					if (card != null) {
						card.changeCardBackSprite(bkgId);
					}
				}

				// middle cards
				for (Card card : elements.cardsPlayed) {
					if (card != null) {
						card.changeCardBackSprite(bkgId);
					}
				}

				// trump card
				elements.trump.changeCardBackSprite(bkgId);
			}

			@Override
			public void onChangeSpeed(int speed) {
				// The speed is saved before it is applied, because onResume reloads it from the
				// stored value.
				GameOptionsValues.setValue(GameActivity.this, getString(R.string.key_speed), String.valueOf(speed));
				AnimationTime.setDuration(speed);
			}
		});

		game.defineGamePopupAbandon(new IPopupActions() {

			@Override
			public void onShow() {
				// The banner visibility is checked again on both show and close.
				GameAdsManager.checkBannerVisibility();
			}

			@Override
			public void onClose() {
				GameAdsManager.checkBannerVisibility();
			}

			@Override
			public void onConfirm() {
				GameActivity.this.overridePendingTransition(0, 0);
				GameActivity.this.finish();
				GameAdsManager.showStandardBanner();
			}

			@Override
			public void onCancel() {
			}
		});

		// The main layout holds the render surface and the ad container and fills the whole
		// window.
		this.setContentView(game.getMainGameLayout(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Immersive mode is applied again each time the window regains focus.
		if (hasFocus) {
			// Activity Immersive Mode (API 19 +)
			ImmersiveUtil.hideSystemUI(getWindow());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Defaults to AnimationTime.NORMAL when no speed is stored. The stored value is written
		// with String.valueOf, so parseInt reads back an int.
		AnimationTime.setDuration(Integer.parseInt(GameOptionsValues.getStringValue(getApplicationContext(), getString(R.string.key_speed), String.valueOf(AnimationTime.NORMAL))));
	}

	@Override
	protected void onPause() {
		GameInputHandler handler = GameInputHandler.getInstance();

		if (handler != null) {
			// A selected card has been lifted out of the hand. It is put back at its slot for
			// player 0's current hand size and selected index, at scale 1, and input is unlocked,
			// so no card stays mid-selection while paused.
			Card card = handler.getSelectedCard();

			if (card != null) {
				float[] playerCardPos = GameDimensions.definePlayerHandCardPos(0, Match.getInstance().players[0].cards.numCards,
						handler.selectedCardIndex);

				card.setPosition(playerCardPos[0], playerCardPos[1]);
				card.setScale(1);
				handler.unselectCard();
				handler.isInputLocked = false;
			}
		}

		// The card is reset before the base pause runs.
		super.onPause();
	}

	@Override
	public void onLoadResources() {
		// GameElements is created here, not in onCreate, so its texture fields can be filled in
		// just below.
		GameElements.initialize();
		GameElements elements = GameElements.getInstance();

		GameScreen game = GameScreen.getInstance();

		// Atlas sizes are powers of two, as AndEngine's BitmapTextureAtlas needs. Each image is
		// placed at the atlas origin, and the region returned here is not kept.
		elements.cardsTexture = new BitmapTextureAtlas(1024, 2048, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(elements.cardsTexture, getApplicationContext(), "gfx/deck_40.png", 0, 0);

		elements.cardsExtra = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(elements.cardsExtra, getApplicationContext(), "gfx/cards_extra.png", 0, 0);

		game.gameUI.gameHintTexture = new BitmapTextureAtlas(1024, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(game.gameUI.gameHintTexture, getApplicationContext(), "gfx/game_hint.png", 0, 0);

		for (int i = 0; i < game.backgroundTextures.length; i++) {
			// The index is prefixed with "0". For example, i = 2 gives gfx/game_bkg_tile_02.png.
			String bkgPath = "gfx/game_bkg_tile_0" + i + ".png";
			game.backgroundTextures[i] = new RepeatingSpriteBackground(
					768.0F,
					1280.0F,
					this.mEngine.getTextureManager(),
					new AssetBitmapTextureAtlasSource(getApplicationContext(), bkgPath));
		}

		game.gameUI.gameElementsTexture = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(game.gameUI.gameElementsTexture, getApplicationContext(), "gfx/game_elements.png", 0, 0);

		game.gameUI.gameScoreTexture = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(game.gameUI.gameScoreTexture, getApplicationContext(), "gfx/game_score.png", 0, 0);

		// Each font gets its own atlas. That atlas must be passed to loadTextures, and the font
		// itself to loadFonts, before it can draw.
		BitmapTextureAtlas font = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		game.gameUI.font = new Font(
				font,
				Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 28, true, Color.WHITE);

		BitmapTextureAtlas ptFontBlue = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlas ptFontRed = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The same Pacifico asset is loaded twice because a Font holds a single color, one blue
		// and one red.
		game.gameUI.fontPacificoBlue = new Font(ptFontBlue, Typeface.createFromAsset(getAssets(), getString(R.string.pacifico)), 28, true, Color.parseColor("#005fb7"));
		game.gameUI.fontPacificoRed = new Font(ptFontRed, Typeface.createFromAsset(getAssets(), getString(R.string.pacifico)), 28, true, Color.parseColor("#ef4f2d"));

		// Every atlas created above is passed here in a single call.
		this.mEngine.getTextureManager().loadTextures(
				elements.cardsTexture,
				elements.cardsExtra,
				game.gameUI.gameHintTexture,
				game.gameUI.gameElementsTexture,
				game.gameUI.gameScoreTexture,
				font,
				ptFontBlue,
				ptFontRed
				);
		this.mEngine.getFontManager().loadFonts(game.gameUI.font, game.gameUI.fontPacificoBlue, game.gameUI.fontPacificoRed);
	}

	@Override
	public Scene onLoadScene() {
		MatchProperties mp = MatchProperties.getInstance();
		// Match properties and hand state are loaded before the scene and HUD are built.
		mp.loadInitialProperties(getApplicationContext());
		mp.loadHandState(getApplicationContext());

		GameScreen game = GameScreen.getInstance();

		game.defineScene(new Scene());

		// Touch-area binding keeps sending move and up events to the area that got the down event,
		// even after the finger leaves it. This lets a dragged card keep receiving input.
		game.scene.setTouchAreaBindingEnabled(true);

		String selectedBkg = GameOptionsValues.getStringValue(getApplicationContext(), getString(R.string.key_table_bg), "0");
		// Defaults to background 0 when the player has never picked one.
		game.scene.setBackground(game.backgroundTextures[Integer.parseInt(selectedBkg)]);

		game.gameUI.createTableElements(getApplicationContext());

		this.getEngine().getCamera().setHUD(game.gameUI.createHUD(getApplicationContext()));

		return game.scene;
	}

	@Override
	public void onLoadComplete() {
		// Defaults to true, so the first run shows the tutorial. onTutorialEnd stores false
		// afterwards.
		boolean tutorialEnabled = GameOptionsValues.getBooleanValue(getApplicationContext(), getString(R.string.key_tutorial), true);

		if (tutorialEnabled) {
			// start intro
			GameTutorial tutorial = new GameTutorial();

			tutorial.walkThroughGradient = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			// The tutorial atlases are created and loaded only when the tutorial actually runs.
			tutorial.walkThroughStep1Texture = new BitmapTextureAtlas(4096, 2048, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

			BitmapTextureAtlas fontTitle = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			BitmapTextureAtlas fontDescription = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			BitmapTextureAtlas fontButton = new BitmapTextureAtlas(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			tutorial.titleFont = new Font(fontTitle, Typeface.createFromAsset(getAssets(), getString(R.string.paytone_one)), 45, true, Color.WHITE);
			tutorial.descriptionFont = new Font(fontDescription, Typeface.createFromAsset(getAssets(), getString(R.string.calibri)), 38, true, Color.WHITE);
			tutorial.buttonFont = new Font(fontButton, Typeface.createFromAsset(getAssets(), getString(R.string.paytone_one)), 30, true, Color.WHITE);

			this.mEngine.getTextureManager().loadTextures(
					tutorial.walkThroughGradient,
					fontTitle,
					fontDescription,
					fontButton,
					tutorial.walkThroughStep1Texture);

			this.mEngine.getFontManager().loadFonts(tutorial.titleFont, tutorial.descriptionFont, tutorial.buttonFont);

			tutorial.startTutorial(getApplicationContext(), new IGameTutorial() {

				@Override
				public void onTutorialEnd() {
					GameOptionsValues.setValue(GameActivity.this.getApplicationContext(), GameActivity.this.getString(R.string.key_tutorial), false);
					// The table layer is made visible again before the match starts. The game is
					// created only after the tutorial finishes, not alongside it.
					GameScreen.getInstance().gameUI.tableElementsLayer.setVisible(true);
					createGame();
				}
			});
		} else {
			createGame();
		}
	}

	/**
	 * Start game
	 */
	private void createGame() {
		GameElements elements = GameElements.getInstance();

		// Creates three 40-card decks: the draw deck and the two collected piles. The created
		// cards are placed on top of the draw deck.
		elements.deck = new Deck(40);
		elements.pilePlayer = new Deck(40);
		elements.pileRival = new Deck(40);

		Card[] cards = elements.createCards(getApplicationContext());
		elements.deck.addTopArray(cards);

		// Runs on the engine's update thread, so loading or starting a match changes the scene
		// alongside the engine's own updates.
		mEngine.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				GameScreen.getInstance().gameUI.updateOnScreenScore();

				SavedGame savedGame = (SavedGame) SaveGame.getSavedGame(getApplicationContext());
				// A save is resumed only when the object is present and hasSavedGame also reports
				// true. Otherwise a new match begins.
				if (savedGame != null && SaveGame.hasSavedGame(getApplicationContext())) {

					// load game
					SaveGame.loadGame(getApplicationContext());
				} else {

					// start new match
					Match.getInstance().newGame();
				}
			}
		});

		// Requested right after the runnable is queued, so it may appear before the match has been
		// loaded or started.
		GameAdsManager.showMatchStartInterstitial();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in priority order. An open confirmation closes first, then open options
		// close. After a game over the screen exits. Otherwise the abandon confirmation is shown.
		// The key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GameScreen game = GameScreen.getInstance();

			if (game.popupYesNo.getVisibility() == View.VISIBLE) {
				game.popupYesNo.close();
			} else if (game.gameOptions.getVisibility() == View.VISIBLE) {
				game.gameOptions.close();
			} else if (MatchProperties.getInstance().isGameOver) {

				// exit match
				GameScreen.getInstance().gamePopupEndGame.close();
				GameActivity.this.overridePendingTransition(0, 0);
				GameActivity.this.finish();
			} else {
				game.popupYesNo.show();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		activityInstanceCounter--;
		if (activityInstanceCounter == 0) {
			// This runs only for the last remaining instance, so a newer instance's singletons
			// survive an older instance's destroy.
			destroyAllGameElements();
		}
	}

	private void destroyAllGameElements() {
		GameElements.destroy();
		GameAnimation.destroy();
		MatchProperties.destroy();
		Match.destroy();
		GameScreen.destroy();
		GameInputHandler.destroy();
	}

	private void OnTriggerMatchEvent(MatchEventType type) {
		// The interstitial is requested before the end popup is shown, for both event types.
		GameAdsManager.showMatchEndInterstitial();

		GameScreen game = GameScreen.getInstance();
		// Elements are hidden for any event type, even one that matches neither branch below.
		game.hideUnavailableElements();

		if (type == MatchEventType.END_TURN) {
			game.gamePopupEndRound.show();
		} else if (type == MatchEventType.END_MATCH) {
			game.gamePopupEndGame.show();
		}
	}
}
