/*
 * Runs a four-seat trick-taking card game on AndEngine under an ad banner, with the human at seat
 * 0 partnered with seat 2 against seats 1 and 3. A quarter-second timer calls handleControlEvents,
 * which steps the state field through shuffle, cut, deal, hand display and trick play. Each state
 * either re-arms the timer, hands off to an animation whose last modifier listener calls back into
 * it, or opens a dialog whose button restarts the timer. animate and animationFrame run those
 * animations as chains of finish callbacks that share animAction, animNextAction and animState,
 * while turn, the decks, the piles and cardsPlayed carry the game between them. finishRound turns
 * pile points into round points and shows the round or game dialog, whose button leads through
 * prepareNewRound back to startRound or newGame; scene changes from UI callbacks are posted to the
 * update thread and dialogs to the UI thread.
 */
package com.dornevex.sueca;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.dornevex.misc.Card;
import com.dornevex.misc.Deck;
import com.dornevex.sueca.ai.AIEasy;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier;
import org.anddev.andengine.entity.shape.modifier.MoveModifier;
import org.anddev.andengine.entity.shape.modifier.RotationModifier;
import org.anddev.andengine.entity.shape.modifier.ScaleModifier;
import org.anddev.andengine.entity.shape.modifier.ease.EaseLinear;
import org.anddev.andengine.entity.shape.modifier.ease.EaseStrongIn;
import org.anddev.andengine.entity.shape.modifier.ease.EaseStrongOut;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Implements AdListener so the interstitial's callbacks at the bottom of the class arrive here;
 * the banner gets no listener.
 */
public class Sueca extends BaseGameActivity implements AdListener{
	// consts
	public static final int CAMERA_WIDTH = 480;
	public static final int CAMERA_HEIGHT = 800;

	/**
	 * Forty cards: onLoadComplete builds four suits of ten from the deck texture, and the
	 * capacities of the decks, piles and on-screen lists are sized from this.
	 */
	public static final int MAX_CARDS = 40;
	/**
	 * Card size in texture pixels; used to slice the deck texture, to space the human's hand and
	 * as the sideways step in the shuffle and cut animations.
	 */
	public static final int CARD_WIDTH = 85;
	public static final int CARD_HEIGHT = 122;
	
	public static final int NUM_PLAYERS = 4;
	/**
	 * Back-side sprites sharing one texture region. Indices 0 and 1 form the shuffle and cut deck,
	 * all eleven fly during dealing, 10 and 8 become the player and rival team piles, and 9 and 7
	 * are the extra cards flown onto a pile that already exists.
	 */
	public static final int NUM_BACK_CARDS = 11;
	
	/**
	 * Seat indices run 0..3; the human sits at 0 and the partner at 2, so seats 1 and 3 form the
	 * rival team.
	 */
	public static final int PLAYER_POS = 0;
	public static final int PARTNER_POS = 2;
	
	/**
	 * Dialog ids passed to showDialog and built in onCreateDialog.
	 */
	public static final int DIALOG_EXIT = 1;
	public static final int DIALOG_END_ROUND = 2;
	public static final int DIALOG_END_GAME = 3;
	public static final int DIALOG_CUT = 4;
	public static final int DIALOG_DEALER = 5;
	
	/**
	 * Resting spot and rotation of the rival team's pile of won tricks; the pile starts at seat
	 * 1's off-screen point and slides here.
	 */
	public static final int CARDS_WON_RIVAL_X = 5;
	public static final int CARDS_WON_RIVAL_Y = 90;
	public static final int CARDS_WON_RIVAL_R = 0;
	
	/**
	 * Resting spot and rotation of the player team's pile; it flies in from the partner's
	 * off-screen point above the table.
	 */
	public static final int CARDS_WON_PLAYER_X = 270;
	public static final int CARDS_WON_PLAYER_Y = 1;
	public static final int CARDS_WON_PLAYER_R = 90;
	
	/**
	 * Corner where the trump card rests after it is revealed during the deal.
	 */
	public static final int TRUMPS_X = 390;
	public static final int TRUMPS_Y = 5;
	public static final int TRUMPS_R = 0;
	
	/**
	 * Added to a seat index to step to the next seat, then wrapped into 0..3; for example seat 0
	 * with -1 gives -1, which becomes 3.
	 */
	public static final int GAME_CLOCKWISE = 1;
	public static final int GAME_COUNTCLOCKWISE = -1;
	
	/**
	 * Multiplied by gameDirection after the deal: 1 makes the seat next to the dealing seat lead
	 * the first trick, 2 skips one seat.
	 */
	public static final int GAME_CUT_SAME_START = 1;
	public static final int GAME_CUT_NOT_START = 2;
	
	/**
	 * Round points a team needs to win the game; also bounds the score images, which have tiles
	 * for counts 0..3 and 0..5 in the two modes.
	 */
	public static final int GAME_FOUR_ROUNDS = 4;
	public static final int GAME_SIX_ROUNDS = 6;
	
	/**
	 * Passed to the Player constructor for seats 1..3; the human is built with 1.
	 */
	public static final int GAME_EASY = 2;
	public static final int GAME_MEDIUM = 3;
	public static final int GAME_HARD = 4;
	
	/**
	 * Whether a shutout that ends a round with a flag is tested by the loser's pile points or by
	 * its card count, meaning no tricks taken.
	 */
	public static final int GAME_ONE_WIN_TRICKS = 0;
	public static final int GAME_ONE_WIN_POINTS = 1;
	
	/**
	 * What a flag round is worth: four round points, or the whole game's gameNumRounds.
	 */
	public static final int GAME_ONE_WIN_GAME = 0;
	public static final int GAME_ONE_WIN_FOUR = 1;
	
	/**
	 * Used as a number: finishRound adds it to tiePoints on a draw, so TIE_ADD carries one extra
	 * round point to the next decided round and TIE_NONE carries nothing.
	 */
	public static final int GAME_TIE_NONE = 0;
	public static final int GAME_TIE_ADD = 1;
	
	/**
	 * Multiplied with gameDirection for the top-deal order: 1 serves the seats in playing
	 * direction, -1 in the reverse one.
	 */
	public static final int GAME_TOP_SAME_DIR = 1;
	public static final int GAME_TOP_INVERT_DIR = -1;
	
	/**
	 * States of the handleControlEvents machine; a round moves SHUFFLE, CHOSE_CUT, CUT, DEAL_TYPE,
	 * DEAL, PLAYER_HAND, PLAYING, and then PREPARE_ROUND once the end-of-round dialog is closed.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_SHUFFLE = 1;
	public static final int STATE_CHOSE_CUT = 2;
	public static final int STATE_DEAL_TYPE = 3;
	public static final int STATE_DEAL = 4;
	public static final int STATE_PLAYING = 5;
	public static final int STATE_PLAYER_HAND = 6;
	/**
	 * Set by finishRound for a shutout; the dialogs read it to choose the flag messages, and
	 * handleControlEvents has no case for it, so ticks do nothing until prepareNewRound replaces
	 * it.
	 */
	public static final int STATE_END_FLAG = 7;
	public static final int STATE_PREPARE_ROUND = 8;
	public static final int STATE_CUT = 9;
	
	/**
	 * Animation ids for animate(); ANIM_STOP also marks that nothing is running or queued.
	 */
	public static final int ANIM_STOP = 1;
	public static final int ANIM_SHUFFLE = 2;
	public static final int ANIM_SEND = 3;
	public static final int ANIM_CUT = 4;
	public static final int ANIM_DIST_TOP = 5;
	public static final int ANIM_DIST_DOWN = 6;
	public static final int ANIM_SHOW_TRUMPS = 7;
	public static final int ANIM_BACK_DECK = 8;
	
	/**
	 * Per-seat positions, indexed by seat, of the two-card deck while shuffling; SHUFFLE_R turns
	 * it to face that seat.
	 */
	public static final int SHUFFLE_X[] = {195, 60, 195, 330};
	public static final int SHUFFLE_Y[] = {557, 260, 50, 260};
	public static final int SHUFFLE_R[] = {0, -90, 180, 90};
	
	/**
	 * Where the deck is sent for cutting and dealing. CUT_R uses -180 for seat 2 where the other
	 * tables use 180, and the shuffle and cut steps test both angles.
	 */
	public static final int CUT_X[] = {195, 60, 195, 330};
	public static final int CUT_Y[] = {557, 260, 50, 260};
	public static final int CUT_R[] = {0, -90, -180, 90};
	
	/**
	 * Per-seat spot where the deck sits while dealing and where piles and trump gather at round
	 * end.
	 */
	public static final int DISTRIBUTE_X[] = {195, 60, 195, 330};
	public static final int DISTRIBUTE_Y[] = {557, 260, 50, 260};
	public static final int DISTRIBUTE_R[] = {0, -90, 180, 90};
	
	/**
	 * Off-screen points just past each table edge: dealt cards fly to them, opponents' played
	 * cards start from them, and won tricks leave toward them.
	 */
	public static final int DIST_PLAYER_X[] = {195, -130, 195, 610};
	public static final int DIST_PLAYER_Y[] = {800, 260, -130, 260};
	
	/**
	 * Per-seat spot and rotation of a played card in the middle of the table.
	 */
	public static final int USE_CARD_X[] = {195, 90, 195, 299};
	public static final int USE_CARD_Y[] = {260, 200, 137, 200};
	public static final int USE_CARD_R[] = {180, 90, 0, -90};
	
	/**
	 * A round winner scores 2 instead of 1 when the loser's pile holds fewer points than this.
	 */
	public static final int MIN_POINTS_DOUBLE = 30;
	
	// screen
	public int screenWidth;
	public int screenHeight;
	private Camera mCamera;
	public Scene mScene;
	
	// state
	public int state;
	/**
	 * Timer ticks left before the current state advances; counted down by the SHUFFLE, CUT, DEAL
	 * and PREPARE_ROUND states.
	 */
	public int tickCount = 5;
	/**
	 * Fires handleControlEvents after 0.25 s; the code calls reset() whenever it wants another
	 * tick, so a state that does not reset it waits for an animation listener or a dialog button
	 * to drive it on.
	 */
	private TimerHandler tickHandler;

	
	// values
	public int turn;
	/**
	 * Tricks completed this round; at 10 every hand has been played out and the round is scored.
	 */
	public int trickNum;
	/**
	 * Cards played in the current trick, 0..4.
	 */
	public int turnNum;
	/**
	 * -1 until the first newGame draws a random seat; later games keep the rotated value.
	 */
	public int dealerPlayer = -1;
	public int roundNum;
	
	// texturas
	private Texture mTexture;
	private Texture mTextureScore;
	
	// fonts
	private Texture mFontTexture;
	private Font mFont;
	
	// score
	private Sprite scoreSptPlayer;
	private Sprite scoreSptRival;

	private ChangeableText scoreLabelUs;
	private ChangeableText scoreLabelRival;
	
	private ChangeableText[] playersNames;
	
	// player
	private Player[] players = new Player[NUM_PLAYERS];
	
	// card attributes, by texture column
	private final int[] suitOrder = {3, 2, 1, 4};
	private final int[] rankOrder = {6, 7, 8, 9, 10, 11, 15, 16, 17, 18};
	private final int[] pointsOrder = {0, 0, 0, 0, 0, 10, 3, 2, 4, 11};
	private final int[] valueOrder = {1, 2, 3, 4, 5, 9, 7, 6, 8, 10};
	
	// cartas
	private Deck deckOriginal;
	/**
	 * Working deck that is shuffled, cut and dealt; the won piles are joined back into it after
	 * the tenth trick.
	 */
	private Deck deck;
	/**
	 * Cards won by each team this round; finishRound compares their point totals.
	 */
	private Deck pilePlayer;
	private Deck pileRival;
	private Card[] cardsBack = new Card[NUM_BACK_CARDS];
	/**
	 * Copy of the card that fixes the trump suit, with its own sprite so it can be shown while the
	 * real card sits in a hand.
	 */
	public Card trump = new Card();
	/**
	 * Cards of the current trick, indexed by seat; emptied by animateCardsWon.
	 */
	public Card[] cardsPlayed = new Card[NUM_PLAYERS];
	/**
	 * Last dialog built by onCreateDialog; the cut slider listener looks up its label through this
	 * field.
	 */
	protected Dialog dialog;
	/**
	 * Cards whose sprites are attached to the scene, so adding and removing can skip cards already
	 * in the wanted state; capacity covers 40 faces plus 11 backs.
	 */
	private Deck cardsOnScreen = new Deck(MAX_CARDS+NUM_BACK_CARDS);
	/**
	 * Queue of cards waiting to leave the screen: trick cards wait here until their pile
	 * animation, and removeAllCardsFromScreen uses it as a snapshot.
	 */
	private Deck cardsOnScreenOld = new Deck(MAX_CARDS+NUM_BACK_CARDS);
	/**
	 * Slider value from the cut dialog; values 1..39 trigger the cut animation.
	 */
	private int cutCards = 20;
	/**
	 * Whether the dealing seat takes the trump from the top of the deck and is served first, or
	 * from the bottom and is served last.
	 */
	private boolean gameDealTop = true;
	
	// params (will be gotten from preferences when new game starts)
	public int gameDifficult = GAME_EASY;
	public int gameDirection = GAME_CLOCKWISE;
	public int gameTopDistOrder = GAME_TOP_INVERT_DIR;
	public int gameStartPlayer = GAME_CUT_SAME_START;
	public int gameNumRounds = GAME_FOUR_ROUNDS;
	public int gameOneWinCondition = GAME_ONE_WIN_POINTS;
	public int gameOneWinResult = GAME_ONE_WIN_FOUR;
	public int gameTieResult = GAME_TIE_ADD;
	
	// control
	public int suitToFollow;
	/**
	 * Round points won in the round just scored, tiePoints included; at most one of the two is
	 * non-zero, and the end-of-round dialog reads them.
	 */
	private int pointsWonPlayerNow;
	private int pointsWonRivalNow;
	/**
	 * Round points carried over from drawn rounds and added to the next decided round.
	 */
	public int tiePoints;
	/**
	 * Round points per team toward gameNumRounds.
	 */
	public int roundWonPlayerTeam;
	public int roundWonRivalTeam;
	private boolean isGameOver;
	
	/**
	 * animAction is the running animation, animNextAction a single queued slot, animState the step
	 * within the running one.
	 */
	private int animAction = ANIM_STOP;
	private int animNextAction = ANIM_STOP;
	private int animState = 0;
	
	/**
	 * Back cards shown as each team's won pile; null until the team takes a trick this round.
	 */
	private Card playerTeamPile = null;
	private Card rivalTeamPile = null;
	
	private InterstitialAd interstitialAd;
	private AdView adView;
	/**
	 * Counts the human's turns since the last interstitial was shown.
	 */
	private int fullScreenAdCounter = 0;
	
	private Handler adRefreshHandler;
	private Runnable adRefreshRunnable;
	private static final int AD_REFRESH_TIME_IN_MS = 45000; 
	/**
	 * Human turns counted before an interstitial is attempted.
	 */
	private static final int FULL_SCREEN_AD_MAX_TOUCHES = 20;
	
    /**
     * Builds the view by hand: a RelativeLayout with the render surface centred and the banner ad
     * pinned to the bottom over it.
     */
    @Override
    public void onSetContentView()
    {
    	final RelativeLayout relativeLayout = new RelativeLayout(this);
    	final FrameLayout.LayoutParams relativeLayoutLayoutParams = new FrameLayout.LayoutParams(
    			LayoutParams.FILL_PARENT,
    			LayoutParams.FILL_PARENT);

    	// Both ad objects are created first because adView is used just below and added to the
    	// layout.
    	setupIngameBanner();
    	setUpFullScreenBanner();
    	adView.refreshDrawableState();
    	adView.setVisibility(View.VISIBLE);
    	
    	// Add mRenderSurfaceView
    	mRenderSurfaceView = new RenderSurfaceView(this);
    	mRenderSurfaceView.setRenderer(mEngine);
    	
    	final RelativeLayout.LayoutParams surfaceViewLayoutParams = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
		surfaceViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		
		// Starts from the surface params, then width and height are overridden so the banner spans
		// the width at its own height.
		final RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
		adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adViewLayoutParams.height = LayoutParams.WRAP_CONTENT;
		adViewLayoutParams.width = LayoutParams.FILL_PARENT;
		
		// The ad view is added after the surface, so it is drawn on top of the game.
		relativeLayout.addView(mRenderSurfaceView, surfaceViewLayoutParams);
		relativeLayout.addView(adView, adViewLayoutParams);
		
		this.setContentView(relativeLayout, relativeLayoutLayoutParams);
    }
    
	/**
	 * The camera is 480 wide and 800 minus 25 dp tall, rounded to pixels; at density 1.5 that is
	 * 800 - (37.5 + 0.5) = 762. FillResolutionPolicy stretches it over the surface.
	 */
	@Override
	public Engine onLoadEngine() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		screenHeight = (int) (800 - (25 * getResources().getDisplayMetrics().density + 0.5f));
		screenWidth = CAMERA_WIDTH;
				
		mCamera = new Camera(0, 0, CAMERA_WIDTH, screenHeight);
		
		FillResolutionPolicy fill = new FillResolutionPolicy();
		Engine nEngine = new Engine(new EngineOptions(false, EngineOptions.ScreenOrientation.PORTRAIT, fill, mCamera));
		
		return nEngine;
	}

	
	/**
	 * Loads the 40-card sheet and the card back into one 512x1024 texture, the score tiles into a
	 * 512x256 one, then a 28 px bold white font.
	 */
	@Override
	public void onLoadResources() {
		// The deck sheet sits at the origin as 5 columns of 85 px and 8 rows of 122 px (425 x
		// 976); the back image sits just right of it at x 426.
		mTexture = new Texture(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TextureRegionFactory.createFromAsset(mTexture, this, "gfx/deck_40.png", 0, 0);
		TextureRegionFactory.createFromAsset(mTexture, this, "gfx/card_back.png", 426, 0);
		
		// Score tiles are 85 px squares: row y 0 holds the four-round counts 0..3 and row y 85 the
		// six-round counts 0..5, at x = 85 * count. updateOnScreenScore moves regions over these
		// same offsets.
		mTextureScore = new Texture(512, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// four rounds
		TextureRegionFactory.createFromAsset(mTextureScore, this, "gfx/game_four_zero.png", 0, 0);
		TextureRegionFactory.createFromAsset(mTextureScore, this, "gfx/game_four_one.png", 85, 0);
		TextureRegionFactory.createFromAsset(mTextureScore, this, "gfx/game_four_two.png", 170, 0);
		TextureRegionFactory.createFromAsset(mTextureScore, this, "gfx/game_four_three.png", 255, 0);
		// six rounds
		TextureRegionFactory.createFromAsset(mTextureScore, this, "gfx/game_six_zero.png", 0, 85);
		TextureRegionFactory.createFromAsset(mTextureScore, this, "gfx/game_six_one.png", 85, 85);
		TextureRegionFactory.createFromAsset(mTextureScore, this, "gfx/game_six_two.png", 170, 85);
		TextureRegionFactory.createFromAsset(mTextureScore, this, "gfx/game_six_three.png", 255, 85);
		TextureRegionFactory.createFromAsset(mTextureScore, this, "gfx/game_six_four.png", 340, 85);
		TextureRegionFactory.createFromAsset(mTextureScore, this, "gfx/game_six_five.png", 425, 85);
		
		mEngine.getTextureManager().loadTextures(mTexture, mTextureScore);
				
		// fonts
		mFontTexture = new Texture(256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mFont = new Font(mFontTexture, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 28, true, Color.WHITE);
		mEngine.getTextureManager().loadTexture(mFontTexture);
		mEngine.getFontManager().loadFont(mFont);

	}

	/**
	 * One-layer scene; every entity goes on its top layer, whose draw order putCardOnTop relies
	 * on.
	 */
	@Override
	public Scene onLoadScene() {
		this.mScene = new Scene(1);
		mScene.setBackground(new ColorBackground(0.318f, 0.514f, 0.286f));
		
		mScene.setTouchAreaBindingEnabled(true);
		
		return mScene;
	}

	/**
	 * Runs once the engine is ready: builds the card objects and sprites, the name and score
	 * labels, registers the tick timer and starts the first game. The decks must exist before
	 * newGame deals.
	 */
	@Override
	public void onLoadComplete() {
		deckOriginal = new Deck(MAX_CARDS);
		deck = new Deck(MAX_CARDS);
		
		pilePlayer = new Deck(MAX_CARDS);
		pileRival = new Deck(MAX_CARDS);
		
		// Sets the static hand capacity before any Player is constructed in newGame.
		Player.maxCards = Sueca.MAX_CARDS;
		
		TextureRegion cardBackTexture = TextureRegionFactory.extractFromTexture(mTexture, 426, 0, CARD_WIDTH, CARD_HEIGHT);
	
		// Back sprites get no touch handling; they are only moved around by the animations.
		for (int i = 0; i < NUM_BACK_CARDS; i++)
		{
			Sprite spriteTemp = new Sprite(0, 0, cardBackTexture);
			cardsBack[i] = new Card();
			cardsBack[i].sprite = spriteTemp;
		}

		// each suit takes two texture rows of five cards
		for (int i = 0; i < (4 * 2); i+=2)
		{
			for (int j = 0; j < 10; j++) 
			{
				TextureRegion cardTexture = TextureRegionFactory.extractFromTexture(mTexture, (j%5 * CARD_WIDTH), (i * CARD_HEIGHT) + ((j/5)*CARD_HEIGHT), CARD_WIDTH, CARD_HEIGHT);
				// Face sprites respond once setPlayerCardsTouch registers them; ACTION_DOWN plays
				// the card, and returning true consumes the event.
				Sprite spriteTemp = new Sprite(0, 0, cardTexture){
					@Override
			        public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
			                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN)
			                        playerCardClicked(this);
			                return true;
			        }
			        
			        // Alpha also scales the RGB colour, so setAlpha(0.5f) greys a card as well as
			        // fading it; setPlayerCardsTouch uses this to mark cards that cannot be
			        // played.
			        @Override
			        public void setAlpha(float pAlpha) {
			        	super.setAlpha(pAlpha);
			            super.setColor(pAlpha, pAlpha, pAlpha);
			        }
				};

				Card cardTemp = new Card(suitOrder[i/2], rankOrder[j], spriteTemp, pointsOrder[j], valueOrder[j]);
				deckOriginal.addTop(cardTemp);
			}
		}
		
		// deck gets its own copy of the ordered template; newGame shuffles and copies again.
		deck.copyFrom(deckOriginal);
		
		// Labels exist for all four seats, but seat 0's label is not added to the scene, so the
		// human's name is not shown.
		playersNames = new ChangeableText[4];
		for (int i = 0; i < NUM_PLAYERS; i++)
		{
			playersNames[i] = new ChangeableText(0, 0, mFont, i + "", 16);
			
			if (i != 0)
				mScene.getTopLayer().addEntity(playersNames[i]);
		}
		
		// The partner's name goes in the top-left corner; newGame rotates and places the side
		// seats.
		playersNames[2].setPosition(2, 2);
		
        TextureRegion scorePlayer;
        TextureRegion scoreRival;
        
        // The score tile row is chosen from the rounds preference at load: row 0 for four rounds,
        // row 85 for six. Each call extracts a separate region, so the two sprites can show
        // different counts.
        if (PreferenceScreen.getNumRounds(getApplicationContext()).equals("four"))
        {
        	scorePlayer = TextureRegionFactory.extractFromTexture(mTextureScore, 0, 0, 85, 85);
    		scoreRival = TextureRegionFactory.extractFromTexture(mTextureScore, 0, 0, 85, 85);
        }
        else
        {
        	scorePlayer = TextureRegionFactory.extractFromTexture(mTextureScore, 0, 85, 85, 85);
    		scoreRival = TextureRegionFactory.extractFromTexture(mTextureScore, 0, 85, 85, 85);
        }

        // The label's setAlpha also sets its colour; the explicit setColor(0, 0, 0) after it
        // leaves the text black at 0.3 alpha.
        scoreLabelUs = new ChangeableText(80, 350, mFont, this.getResources().getString(R.string.dialog_player_team)) {
            @Override
            public void setAlpha(float pAlpha) {
            	super.setAlpha(pAlpha);
                super.setColor(pAlpha, pAlpha, pAlpha);
            }
        };
        scoreLabelUs.setAlpha(0.3F);
        scoreLabelUs.setScale(0.85f);
        scoreLabelUs.setColor(0, 0, 0);
        mScene.getTopLayer().addEntity(scoreLabelUs);
        
        // Score tiles start at the zero count, enlarged 1.5x beside their labels.
        scoreSptPlayer = new Sprite(110, 250, scorePlayer) {
            @Override
            public void setAlpha(float pAlpha) {
            	super.setAlpha(pAlpha);
                super.setColor(pAlpha, pAlpha, pAlpha);
            }
        };
        scoreSptPlayer.setAlpha(0.3F);
        scoreSptPlayer.setScale(1.5f);
		mScene.getTopLayer().addEntity(scoreSptPlayer);

        scoreLabelRival = new ChangeableText(250, 350, mFont, this.getResources().getString(R.string.dialog_rival_team)) {
            @Override
            public void setAlpha(float pAlpha) {
            	super.setAlpha(pAlpha);
                super.setColor(pAlpha, pAlpha, pAlpha);
            }
        };
        scoreLabelRival.setAlpha(0.3F);
        scoreLabelRival.setScale(0.85f);
        scoreLabelRival.setColor(0, 0, 0);
        mScene.getTopLayer().addEntity(scoreLabelRival);
        
		scoreSptRival = new Sprite(280, 250, scoreRival) {
            @Override
            public void setAlpha(float pAlpha) {
            	super.setAlpha(pAlpha);
                super.setColor(pAlpha, pAlpha, pAlpha);
            }
        };
		scoreSptRival.setAlpha(0.3F);
		scoreSptRival.setScale(1.5f);
		mScene.getTopLayer().addEntity(scoreSptRival);

		// Ticks do nothing until newGame moves the state to STATE_SHUFFLE.
		state = STATE_NONE;
		
        // The callback runs on the engine's update thread, where the state machine, the decks and
        // the sprites are changed.
        tickHandler = new TimerHandler(0.25f, new ITimerCallback()
		{
                public void onTimePassed(final TimerHandler pTimerHandler)
                {
                		handleControlEvents();
                }
        });
		mEngine.registerUpdateHandler(tickHandler);
		
		// Starts the first game now that decks, sprites and the timer exist.
		newGame();
	}

	/**
	 * Re-reads the speed preference on every resume, so a change made in PreferenceScreen applies
	 * at once: slow gives 2, normal 1 and any other value 0 for TimeControl.setDuration.
	 */
	@Override
	public void onGameResumed() {
		super.onGameResumed();
		if (PreferenceScreen.getSpeed(getApplicationContext()).equals("slow"))
			TimeControl.setDuration(2);
		else if (PreferenceScreen.getSpeed(getApplicationContext()).equals("normal"))
			TimeControl.setDuration(1);
		else
			TimeControl.setDuration(0);	
	}

	/**
	 * Inflates the in-game menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ingame, menu);
		
		return true;
	}
	
	/**
	 * Routes menu items: settings and help open their screens, credits opens MoreGames and end
	 * game asks through the exit dialog; other ids go to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		
	 	switch (item.getItemId())
    	{
    		case R.id.menu_settings:
    			startActivity(new Intent(this, PreferenceScreen.class));
    			break;
    		case R.id.menu_help:
    			startActivity(new Intent(this, HelpScreen.class));
    			break;
    		case R.id.menu_credits:
    			startActivity(new Intent(this, MoreGames.class));
    			break;
    		case R.id.menu_endgame:
    	    	showDialog(DIALOG_EXIT);
    			break;
    		default:
    			result = super.onOptionsItemSelected(item);
    			break;
    	}
		
		return result;
	}
	
	/**
	 * Builds a dialog when showDialog is first called for its id. Most buttons call removeDialog,
	 * so the next showDialog builds a fresh one with current scores; all are non-cancelable, so
	 * play continues only through their buttons.
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		switch(id)
		{
			case DIALOG_EXIT:
		        dialog = new Dialog(this, R.style.Dialog);
		        dialog.setCancelable(false);
		        dialog.setContentView(R.layout.dialog_exit_game);
		        
		        ((TextView) dialog.findViewById(R.id.dialog_exit_title)).setText(R.string.dialog_exit_title);
		        ((TextView) dialog.findViewById(R.id.dialog_exit_message)).setText(R.string.dialog_exit_text);
		        
		        ((Button) dialog.findViewById(R.id.dialog_exit_positive_button)).setText(R.string.dialog_exit);
		        ((Button) dialog.findViewById(R.id.dialog_exit_positive_button)).setOnClickListener(new View.OnClickListener() {
					
					// Leaving closes the activity outright.
					public void onClick(View v) {
						Sueca.this.finish();
					}
				});
		        
		        ((Button) dialog.findViewById(R.id.dialog_exit_negative_button)).setText(R.string.dialog_continue);
		        ((Button) dialog.findViewById(R.id.dialog_exit_negative_button)).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// The game keeps running behind this dialog, so continuing only removes
						// it.
						Sueca.this.removeDialog(DIALOG_EXIT);
					}
				});
				
		        break;
		        
			// Round summary: pile points, a message chosen by which team scored and how much, and
			// each team's round-point image.
			case DIALOG_END_ROUND:
		        dialog = new Dialog(this, R.style.Dialog);
		        dialog.setCancelable(false);
		        dialog.setContentView(R.layout.dialog_end_round);
		        
		        ((TextView) dialog.findViewById(R.id.dialog_round_player_points)).setText(pilePlayer.getTotalPoints()+"");
		        ((TextView) dialog.findViewById(R.id.dialog_round_rival_points)).setText(pileRival.getTotalPoints()+"");
		        
		        // pointsWonPlayerNow already includes carried tiePoints, so one win plus one
		        // carried draw gives 2 and shows the two-rounds message.
		        if (pointsWonPlayerNow > 0)
		        {
		        	((TextView) dialog.findViewById(R.id.dialog_round_player_points)).setTextColor(Color.parseColor("#4E8745")); // green
		        	((TextView) dialog.findViewById(R.id.dialog_round_rival_points)).setTextColor(Color.parseColor("#B10A0A")); // red
	        		
		        	switch (pointsWonPlayerNow)
		        	{
			        	case 1:
			        		((TextView) dialog.findViewById(R.id.dialog_round_message)).setText(R.string.dialog_player_win_one_round);
			        		break;
			        	case 2:
			        		((TextView) dialog.findViewById(R.id.dialog_round_message)).setText(R.string.dialog_player_win_two_rounds);
			        		break;
			        	case 3:
			        		((TextView) dialog.findViewById(R.id.dialog_round_message)).setText(R.string.dialog_player_win_three_rounds);
			        		break;
			        	// Four or more round points: a flag round from finishRound gets the flag
			        	// text, any other total of four or more the four-rounds text.
			        	default:
			        		if (state == STATE_END_FLAG)
			        			((TextView) dialog.findViewById(R.id.dialog_round_message)).setText(R.string.dialog_player_win_four_flag);
			        		else
			        			((TextView) dialog.findViewById(R.id.dialog_round_message)).setText(R.string.dialog_player_win_four_rounds);
			        		break;
		        	}
		        }
		        else if (pointsWonRivalNow > 0)
		        {
		        	((TextView) dialog.findViewById(R.id.dialog_round_player_points)).setTextColor(Color.parseColor("#B10A0A")); // red
		        	((TextView) dialog.findViewById(R.id.dialog_round_rival_points)).setTextColor(Color.parseColor("#4E8745")); // green
		        	
		        	switch (pointsWonRivalNow)
		        	{
			        	case 1:
			        		((TextView) dialog.findViewById(R.id.dialog_round_message)).setText(R.string.dialog_player_lose_one_round);
			        		break;
			        	case 2:
			        		((TextView) dialog.findViewById(R.id.dialog_round_message)).setText(R.string.dialog_player_lose_two_rounds);
			        		break;
			        	case 3:
			        		((TextView) dialog.findViewById(R.id.dialog_round_message)).setText(R.string.dialog_player_lose_three_rounds);
			        		break;
			        	default:
			        		if (state == STATE_END_FLAG)
			        			((TextView) dialog.findViewById(R.id.dialog_round_message)).setText(R.string.dialog_player_lose_four_flag);
			        		else
			        			((TextView) dialog.findViewById(R.id.dialog_round_message)).setText(R.string.dialog_player_lose_four_rounds);
			        		break;
		        	}
		        }
		        else
		        {
		        	((TextView) dialog.findViewById(R.id.dialog_round_player_points)).setTextColor(Color.parseColor("#4E8745")); // green
		        	((TextView) dialog.findViewById(R.id.dialog_round_rival_points)).setTextColor(Color.parseColor("#4E8745")); // green
		        	
		        	if (gameTieResult == GAME_TIE_ADD)
		        		((TextView) dialog.findViewById(R.id.dialog_round_message)).setText(R.string.dialog_draw_double);
		        	else
		        		((TextView) dialog.findViewById(R.id.dialog_round_message)).setText(R.string.dialog_draw_none);
		        }
		        
		        // Four-round images stop at game_four_four and six-round ones at game_six_six, so
		        // totals past the target still show the full image.
		        if (gameNumRounds == GAME_FOUR_ROUNDS)
		        {
		        	switch (roundWonPlayerTeam)
		        	{
		        		case 0:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_player_img)).setImageResource(R.drawable.game_four_zero);
		        			break;
		        		case 1:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_player_img)).setImageResource(R.drawable.game_four_one);
		        			break;
		        		case 2:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_player_img)).setImageResource(R.drawable.game_four_two);
		        			break;
		        		case 3:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_player_img)).setImageResource(R.drawable.game_four_three);
		        			break;
		        		default:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_player_img)).setImageResource(R.drawable.game_four_four);
		        			break;
		        	}
		        	switch (roundWonRivalTeam)
		        	{
		        		case 0:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_rival_img)).setImageResource(R.drawable.game_four_zero);
		        			break;
		        		case 1:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_rival_img)).setImageResource(R.drawable.game_four_one);
		        			break;
		        		case 2:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_rival_img)).setImageResource(R.drawable.game_four_two);
		        			break;
		        		case 3:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_rival_img)).setImageResource(R.drawable.game_four_three);
		        			break;
		        		default:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_rival_img)).setImageResource(R.drawable.game_four_four);
		        			break;
		        	}
		        }
		        else
		        {
		        	switch (roundWonRivalTeam)
		        	{
		        		case 0:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_rival_img)).setImageResource(R.drawable.game_six_zero);
		        			break;
		        		case 1:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_rival_img)).setImageResource(R.drawable.game_six_one);
		        			break;
		        		case 2:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_rival_img)).setImageResource(R.drawable.game_six_two);
		        			break;
		        		case 3:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_rival_img)).setImageResource(R.drawable.game_six_three);
		        			break;
		        		case 4:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_rival_img)).setImageResource(R.drawable.game_six_four);
		        			break;
		        		case 5:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_rival_img)).setImageResource(R.drawable.game_six_five);
		        			break;
		        		default:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_rival_img)).setImageResource(R.drawable.game_six_six);
		        			break;
		        	}
		        	switch (roundWonPlayerTeam)
		        	{
		        		case 0:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_player_img)).setImageResource(R.drawable.game_six_zero);
		        			break;
		        		case 1:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_player_img)).setImageResource(R.drawable.game_six_one);
		        			break;
		        		case 2:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_player_img)).setImageResource(R.drawable.game_six_two);
		        			break;
		        		case 3:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_player_img)).setImageResource(R.drawable.game_six_three);
		        			break;
		        		case 4:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_player_img)).setImageResource(R.drawable.game_six_four);
		        			break;
		        		case 5:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_player_img)).setImageResource(R.drawable.game_six_five);
		        			break;
		        		default:
		        			((ImageView) dialog.findViewById(R.id.dialog_round_player_img)).setImageResource(R.drawable.game_six_six);
		        			break;
		        	}
		        }
		        
		        ((TextView) dialog.findViewById(R.id.dialog_round_title)).setText(getResources().getString(R.string.round) + " " + roundNum + ":");
		        
		        ((Button) dialog.findViewById(R.id.dialog_round_continue_button)).setText(R.string.dialog_continue);
		        ((Button) dialog.findViewById(R.id.dialog_round_continue_button)).setOnClickListener(new View.OnClickListener() {
					
					// Score tiles are updated before the next round; prepareNewRound then rotates
					// the dealer and lets the timer gather the cards.
					public void onClick(View v) {
						updateOnScreenScore(DIALOG_END_ROUND);
						Sueca.this.removeDialog(DIALOG_END_ROUND);
						prepareNewRound();
					}
				});
		        
		        break;
		        
			// Game result: the team with more round points wins; a loser on zero round points gets
			// the separate cat message and a flag finish the flag message.
			case DIALOG_END_GAME:
		        dialog = new Dialog(this, R.style.Dialog);
		        dialog.setCancelable(false);
		        
		        // Only one team adds points per round and the game stops as soon as one reaches
		        // the target, so the team that got there always holds the larger count here.
		        if (roundWonPlayerTeam > roundWonRivalTeam)
		        {
			        dialog.setContentView(R.layout.dialog_win_game);
			        ((TextView) dialog.findViewById(R.id.dialog_end_player_points)).setTextColor(Color.parseColor("#4E8745")); // green
    	        	((TextView) dialog.findViewById(R.id.dialog_end_rival_points)).setTextColor(Color.parseColor("#B10A0A")); // red
		        	if (state == STATE_END_FLAG)
		        		((TextView) dialog.findViewById(R.id.dialog_end_message)).setText(R.string.dialog_player_win_game_flag);
		        	else
		        	{
		        		if (roundWonRivalTeam == 0)
		        			((TextView) dialog.findViewById(R.id.dialog_end_message)).setText(R.string.dialog_player_win_game_cat);
		        		else
		        			((TextView) dialog.findViewById(R.id.dialog_end_message)).setText(R.string.dialog_player_win_game);
		        	}
		        }
		        else
		        {
			        dialog.setContentView(R.layout.dialog_lose_game);
			        ((TextView) dialog.findViewById(R.id.dialog_end_player_points)).setTextColor(Color.parseColor("#B10A0A")); // red
    	        	((TextView) dialog.findViewById(R.id.dialog_end_rival_points)).setTextColor(Color.parseColor("#4E8745")); // green
		        	if (state == STATE_END_FLAG)
		        		((TextView) dialog.findViewById(R.id.dialog_end_message)).setText(R.string.dialog_player_lose_game_flag);
		        	else
		        	{
		        		if (roundWonPlayerTeam == 0)
		        			((TextView) dialog.findViewById(R.id.dialog_end_message)).setText(R.string.dialog_player_lose_game_cat);
		        		else
		        			((TextView) dialog.findViewById(R.id.dialog_end_message)).setText(R.string.dialog_player_lose_game);
		        	}
		        }
		        
		        ((TextView) dialog.findViewById(R.id.dialog_end_player_points)).setText(pilePlayer.getTotalPoints()+"");
		        ((TextView) dialog.findViewById(R.id.dialog_end_rival_points)).setText(pileRival.getTotalPoints()+"");
		        
		        if (gameNumRounds == GAME_FOUR_ROUNDS)
		        {
		        	switch (roundWonPlayerTeam)
		        	{
		        		case 0:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_player_img)).setImageResource(R.drawable.game_four_zero);
		        			break;
		        		case 1:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_player_img)).setImageResource(R.drawable.game_four_one);
		        			break;
		        		case 2:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_player_img)).setImageResource(R.drawable.game_four_two);
		        			break;
		        		case 3:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_player_img)).setImageResource(R.drawable.game_four_three);
		        			break;
		        		default:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_player_img)).setImageResource(R.drawable.game_four_four);
		        			break;
		        	}
		        	switch (roundWonRivalTeam)
		        	{
		        		case 0:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_rival_img)).setImageResource(R.drawable.game_four_zero);
		        			break;
		        		case 1:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_rival_img)).setImageResource(R.drawable.game_four_one);
		        			break;
		        		case 2:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_rival_img)).setImageResource(R.drawable.game_four_two);
		        			break;
		        		case 3:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_rival_img)).setImageResource(R.drawable.game_four_three);
		        			break;
		        		default:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_rival_img)).setImageResource(R.drawable.game_four_four);
		        			break;
		        	}
		        }
		        else
		        {
		        	switch (roundWonRivalTeam)
		        	{
		        		case 0:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_rival_img)).setImageResource(R.drawable.game_six_zero);
		        			break;
		        		case 1:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_rival_img)).setImageResource(R.drawable.game_six_one);
		        			break;
		        		case 2:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_rival_img)).setImageResource(R.drawable.game_six_two);
		        			break;
		        		case 3:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_rival_img)).setImageResource(R.drawable.game_six_three);
		        			break;
		        		case 4:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_rival_img)).setImageResource(R.drawable.game_six_four);
		        			break;
		        		case 5:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_rival_img)).setImageResource(R.drawable.game_six_five);
		        			break;
		        		default:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_rival_img)).setImageResource(R.drawable.game_six_six);
		        			break;
		        	}
		        	switch (roundWonPlayerTeam)
		        	{
		        		case 0:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_player_img)).setImageResource(R.drawable.game_six_zero);
		        			break;
		        		case 1:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_player_img)).setImageResource(R.drawable.game_six_one);
		        			break;
		        		case 2:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_player_img)).setImageResource(R.drawable.game_six_two);
		        			break;
		        		case 3:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_player_img)).setImageResource(R.drawable.game_six_three);
		        			break;
		        		case 4:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_player_img)).setImageResource(R.drawable.game_six_four);
		        			break;
		        		case 5:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_player_img)).setImageResource(R.drawable.game_six_five);
		        			break;
		        		default:
		        			((ImageView) dialog.findViewById(R.id.dialog_end_player_img)).setImageResource(R.drawable.game_six_six);
		        			break;
		        	}
		        }
		        
		        ((TextView) dialog.findViewById(R.id.dialog_end_title)).setText(R.string.dialog_end_title);
		        
		        ((Button) dialog.findViewById(R.id.dialog_end_continue_button)).setText(R.string.dialog_newgame);
		        ((Button) dialog.findViewById(R.id.dialog_end_continue_button)).setOnClickListener(new View.OnClickListener() {
					
					// Tiles go back to zero and prepareNewRound runs; since isGameOver is set, the
					// round-end animation then calls newGame instead of startRound.
					public void onClick(View v) {
						updateOnScreenScore(DIALOG_END_GAME);
						Sueca.this.removeDialog(DIALOG_END_GAME);
						prepareNewRound();
					}
				});
		        
			    break;
			    
			// Lets the human choose how many cards to cut with a slider; the cut is applied when
			// the button is pressed.
			case DIALOG_CUT:
		        dialog = new Dialog(this, R.style.Dialog);
		        dialog.setCancelable(false);
		        dialog.setContentView(R.layout.dialog_cut);
		        
				((SeekBar) dialog.findViewById(R.id.dialog_cut_seekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					public void onStopTrackingTouch(SeekBar seekBar) {
					
					}
	
					public void onStartTrackingTouch(SeekBar seekBar) {
	
					}
	
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Only user moves are stored; if the slider is left alone, cutCards keeps
						// its previous value, which is 20 at start and after an AI cut.
						if (fromUser)
						{
							cutCards = progress; 
							TextView cutText = (TextView)dialog.findViewById(R.id.dialog_cut_num);
							if (cutText != null)
								cutText.setText(progress + "");
						}
					}
				});
				
		        ((Button) dialog.findViewById(R.id.dialog_cut_button)).setOnClickListener(new View.OnClickListener() {
					
					// The dialog goes away on the UI thread, while the cut and the timer restart
					// run on the update thread where the deck is otherwise used; STATE_CUT then
					// counts its four ticks.
					public void onClick(View v) {
						Sueca.this.removeDialog(DIALOG_CUT);
						runOnUpdateThread(new Runnable() {
							public void run() {
								deck.cut(cutCards);
								tickHandler.reset();
							}
						});
					}
				});
		        
		        break;
		        
			// The human dealing seat picks the trump from the top or the bottom; either button
			// restarts the timer so STATE_DEAL counts down.
			case DIALOG_DEALER:
		        dialog = new Dialog(this, R.style.Dialog);
		        dialog.setCancelable(false);
		        dialog.setContentView(R.layout.dialog_dealer);
		        
				((Button) dialog.findViewById(R.id.dialog_dealer_top)).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						gameDealTop = true;
						Sueca.this.removeDialog(DIALOG_DEALER);
						resumeTicks();
					}
				});
				
				((Button) dialog.findViewById(R.id.dialog_dealer_bottom)).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						gameDealTop = false;
						// dismissDialog keeps this dialog built, so a later showDialog for it
						// reuses the same view and buttons; the top button's removeDialog drops it
						// instead.
						Sueca.this.dismissDialog(DIALOG_DEALER);
						resumeTicks();
					}
				});
					        
				break;
		        
			// Unknown ids produce no dialog.
			default:
				return null;
		}
		
		return dialog;
	}
	
    /**
     * The back key does not leave the activity: it opens the exit dialog on the UI thread and
     * reports the key as handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean result = true;
    	
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		showDialogOnUi(DIALOG_EXIT); 
    	}
    	else
    		result =  super.onKeyDown(keyCode, event);
    	
    	return result;
    }
    
    /**
     * Resets hands, piles and trick counters, clears every card sprite from the scene, then starts
     * the looping shuffle animation and the shuffle countdown. Called from newGame and from the
     * end of the round-end animation.
     */
    public void startRound()
    {
    	for (int i = 0; i < NUM_PLAYERS; i++)
        	players[i].cards.reset();
		
		// The snapshot of shown cards is taken now, before animate adds the shuffle cards; the
		// detach itself runs later on the update thread.
		removeAllCardsFromScreen();
		
		playerTeamPile = null;
		rivalTeamPile = null;
		pointsWonPlayerNow = 0;
		pointsWonRivalNow = 0;
		pilePlayer.reset();
		pileRival.reset();
		
		// -1 means nothing has been led yet, so setPlayerCardsTouch allows any card.
		suitToFollow = -1;
		turnNum = 0;
		trickNum = 0;
		
		// The countdown runs while animate keeps the two back cards swapping.
		state = STATE_SHUFFLE;
    	
        animate(ANIM_SHUFFLE);
        tickCount = TimeControl.tickShuffle;
        tickHandler.reset();
    }
    
    /**
     * Builds the players, places the name labels, reshuffles the template deck, clears round
     * points and reads every rule preference, then starts the first round.
     */
    public void newGame()
    {
    	for (int i = 0; i < NUM_PLAYERS; i++)
    	{
    		// Seat 0 is the human; seats 1..3 get a Player built from gameDifficult.
    		if (i == 0)
    		{
    			players[i] = new Player(1);
    			players[i].name = "Human";
    		}
    		else
    		{
    			switch (gameDifficult)
    			{
    				case GAME_EASY:
    					players[i] = new Player(GAME_EASY); 
    					break;
    				case GAME_MEDIUM:
    					players[i] = new Player(GAME_MEDIUM); 
    					break;
    				case GAME_HARD:
    					players[i] = new Player(GAME_HARD); 
    					break;
    			}
    			// Seat 2 is the partner; seats 1 and 3 are the rivals.
    			if (i == 2)
    				players[i].name = this.getResources().getString(R.string.partner);
    			else if (i == 1)
    				players[i].name = this.getResources().getString(R.string.ai1);
    			else
    				players[i].name = this.getResources().getString(R.string.ai2);
    		}
    		
    		playersNames[i].setText(players[i].name);
    	}
    	// Side names are turned -90 degrees about their own top-left corner so they read along the
    	// left and right edges, near mid-height.
    	playersNames[1].setRotationCenter(0, 0);
    	playersNames[1].setScaleCenter(0, 0);
    	playersNames[1].setRotation(-90);
    	playersNames[1].setPosition(2, screenHeight/2 + 20);
    	
    	playersNames[3].setRotationCenter(0, 0);
    	playersNames[3].setScaleCenter(0, 0);
    	playersNames[3].setRotation(-90);
    	playersNames[3].setPosition(screenWidth-35, screenHeight/2 + 20);
		
        // A fresh shuffle of the template is copied into the working deck.
        deckOriginal.shuffle();
        deck.copyFrom(deckOriginal);
        isGameOver = false;
        roundWonPlayerTeam = 0;
        roundWonRivalTeam = 0;
        roundNum = 1;
        
        // The first dealer is a random seat 0..3; later games keep the rotated dealer.
        if (dealerPlayer == -1)
        	dealerPlayer = (int) (Math.random() * 4);
        
        // turn starts at dealerPlayer; STATE_SHUFFLE moves it to the opposite seat.
        turn = dealerPlayer;
        
        if (PreferenceScreen.getDifficult(getApplicationContext()).equals("easy"))
        	gameDifficult = Sueca.GAME_EASY;
        else if (PreferenceScreen.getDifficult(getApplicationContext()).equals("normal"))
        	gameDifficult = Sueca.GAME_MEDIUM;
        else
        	gameDifficult = Sueca.GAME_HARD;
        
        if (PreferenceScreen.getOrder(getApplicationContext()).equals("clock"))
        	gameDirection = Sueca.GAME_CLOCKWISE;
        else
        	gameDirection = Sueca.GAME_COUNTCLOCKWISE;
        
        // With the top-order option set, a top deal serves against the playing direction (factor
        // -1).
        if (PreferenceScreen.getTopOrder(getApplicationContext()))
        	gameTopDistOrder = Sueca.GAME_TOP_INVERT_DIR;
        else
        	gameTopDistOrder = Sueca.GAME_TOP_SAME_DIR;
        
        if (PreferenceScreen.getCutStart(getApplicationContext()))
        	gameStartPlayer = Sueca.GAME_CUT_SAME_START;
        else
        	gameStartPlayer = Sueca.GAME_CUT_NOT_START;
        
        if (PreferenceScreen.getNumRounds(getApplicationContext()).equals("four"))
        	gameNumRounds = Sueca.GAME_FOUR_ROUNDS;
        else
        	gameNumRounds = Sueca.GAME_SIX_ROUNDS;
        
        // With the total-win option set, shutouts are tested by tricks taken rather than by
        // points.
        if (PreferenceScreen.getTotalWin(getApplicationContext()))
        	gameOneWinCondition = Sueca.GAME_ONE_WIN_TRICKS;
        else
        	gameOneWinCondition = Sueca.GAME_ONE_WIN_POINTS;
        
        if (PreferenceScreen.getTotalResult(getApplicationContext()))
        	gameOneWinResult = Sueca.GAME_ONE_WIN_GAME;
        else
        	gameOneWinResult = Sueca.GAME_ONE_WIN_FOUR;
        
        // Any tie value other than add means no carry-over, as the other else branches here are
        // the fallbacks of their options.
        if (PreferenceScreen.getTie(getApplicationContext()).equals("add"))
        	gameTieResult = Sueca.GAME_TIE_ADD;
        else
        	gameTieResult = Sueca.GAME_TIE_NONE;
        
		startRound();
    }
    
    /**
     * Advances the round counter and moves dealerPlayer one seat in the playing direction, then
     * waits three ticks in STATE_PREPARE_ROUND before gathering the cards. Example: dealer 0
     * counter-clockwise gives -1, which wraps to 3.
     */
    public void prepareNewRound()
    {
    	roundNum++;
    	dealerPlayer += gameDirection;
    	if (dealerPlayer < 0)
    		dealerPlayer += 4;
    	else
    		dealerPlayer = dealerPlayer % 4;
    	// turn is set to the new dealer, so the gather animation moves piles and trump to that
    	// seat's DISTRIBUTE spot.
    	turn = dealerPlayer;
    	
    	// animate back cards to dealer
		tickCount = 3;
		state = STATE_PREPARE_ROUND;
		tickHandler.reset();
    }
    
    /**
     * Scores a finished round by pile points: the winner gets 1, or 2 if the loser has under 30,
     * or a flag award if the loser has nothing, plus any carried tiePoints; equal points carry
     * gameTieResult instead. It then shows the round or game dialog, whose button continues play.
     */
    public void finishRound()
    {
    	if (pilePlayer.getTotalPoints() > pileRival.getTotalPoints())
        {
        	// Example: 95 against 25 points with nothing carried: 25 is under 30 and not a
        	// shutout, so 2 round points; with one draw carried under TIE_ADD it becomes 3.
        	if (pileRival.getTotalPoints() < MIN_POINTS_DOUBLE)
        	{
        		// Shutout: STATE_END_FLAG makes the dialogs show flag texts, and the award is four
        		// or the full target depending on gameOneWinResult.
        		if (gameOneWinCondition == GAME_ONE_WIN_POINTS && pileRival.getTotalPoints() == 0)
        		{
        			state = STATE_END_FLAG;
        			if (gameOneWinResult == GAME_ONE_WIN_FOUR)
        				pointsWonPlayerNow = GAME_FOUR_ROUNDS;
        			else
        				pointsWonPlayerNow = gameNumRounds;
        		}
        		else if (gameOneWinCondition == GAME_ONE_WIN_TRICKS && pileRival.numCards == 0)
        		{
        			state = STATE_END_FLAG;
        			if (gameOneWinResult == GAME_ONE_WIN_FOUR)
        				pointsWonPlayerNow = GAME_FOUR_ROUNDS;
        			else
        				pointsWonPlayerNow = gameNumRounds;
        		}
        		else
        			pointsWonPlayerNow = 2;
        	}
        	else
        		pointsWonPlayerNow = 1;
        	
        	// Add possible ties and reset
        	pointsWonPlayerNow += tiePoints;
        	tiePoints = 0;
        	
        	// Reaching or passing the target ends the game; isGameOver later makes the round-end
        	// animation call newGame.
        	roundWonPlayerTeam += pointsWonPlayerNow;
        	if (roundWonPlayerTeam >= gameNumRounds)
            {
            	isGameOver = true;
            	showDialogOnUi(DIALOG_END_GAME);
            }
        	else
        		showDialogOnUi(DIALOG_END_ROUND);
        }
        else if (pilePlayer.getTotalPoints() < pileRival.getTotalPoints())
        {
        	// Same scoring with the teams swapped.
        	if (pilePlayer.getTotalPoints() < MIN_POINTS_DOUBLE)
        	{
        		if (gameOneWinCondition == GAME_ONE_WIN_POINTS && pilePlayer.getTotalPoints() == 0)
        		{
        			state = STATE_END_FLAG;
        			if (gameOneWinResult == GAME_ONE_WIN_FOUR)
        				pointsWonRivalNow = GAME_FOUR_ROUNDS;
        			else
        				pointsWonRivalNow = gameNumRounds;
        		}
        		else if (gameOneWinCondition == GAME_ONE_WIN_TRICKS && pilePlayer.numCards == 0)
        		{
        			state = STATE_END_FLAG;
        			if (gameOneWinResult == GAME_ONE_WIN_FOUR)
        				pointsWonRivalNow = GAME_FOUR_ROUNDS;
        			else
        				pointsWonRivalNow = gameNumRounds;        			
        		}
        		else
        			pointsWonRivalNow = 2;
        	}
        	else
        		pointsWonRivalNow = 1;
        	
        	// Add possible ties and reset
        	pointsWonRivalNow += tiePoints;
        	tiePoints = 0;
        	
        	roundWonRivalTeam += pointsWonRivalNow;
        	if (roundWonRivalTeam >= gameNumRounds)
            {
        		isGameOver = true;
        		showDialogOnUi(DIALOG_END_GAME);
            }
        	else
        		showDialogOnUi(DIALOG_END_ROUND);
        }
        else
        {
        	// A draw awards nothing now; under TIE_ADD one point is carried to the next decided
        	// round, and consecutive draws add up.
        	tiePoints += gameTieResult;
        	
        	showDialogOnUi(DIALOG_END_ROUND);
        }
    }
    
    /**
     * The state machine, entered from the timer and directly from animation listeners and useCard.
     * Counting states re-arm the timer until tickCount reaches zero; the others hand control to an
     * animation whose end calls back here, or to a dialog whose button restarts the timer.
     */
    public void handleControlEvents()
    {
    	switch (state)
    	{
    		case STATE_SHUFFLE:
				// The shuffle animation loops until this countdown expires.
				tickCount--;
	    		if (tickCount <= 0)
	    		{
	    			// The deck passes to the seat opposite the dealer; for example dealerPlayer 1
	    			// gives turn 3.
	    			turn += 2;
    	        	turn = turn % 4;	
    	        	
    	        	// shuffle!
    		        deck.shuffle();
    		        
    	        	// The shuffle is still running, so both calls only queue: ANIM_SEND overwrites
    	        	// ANIM_STOP, the shuffle loop winds down, and the send animation then starts
    	        	// and calls back here. The timer is not reset.
    	        	animate(ANIM_STOP);
        	        
    		        animate(ANIM_SEND);
    	        	
    	        	tickCount = TimeControl.tickCut;
    	        	state = STATE_CHOSE_CUT;
	    		}
	    		else
	    			tickHandler.reset();
	    		
    			break;
    			
    		case STATE_CHOSE_CUT:
				// A human at this seat picks the cut in a dialog; an AI cuts with -1 and sets
				// cutCards to 20 so the cut animation plays.
				if (turn == PLAYER_POS)
    			{
    				showDialogOnUi(DIALOG_CUT);
    	        	// The cut dialog is modal. STATE_CUT counts its four ticks only after the
    	        	// dialog's button has run deck.cut and restarted the timer.
    	        	tickCount = 4;
    			}
    			else
    			{
    				deck.cut(-1);
    	        	cutCards = 20;
    				tickCount = 0;
    			}
    	        
    	        // The dialog is posted to the UI thread. For the human, tick handling waits
    	        // until the dialog's button restarts it on the engine thread.
    	        state = STATE_CUT;
    	        // For an AI, tickCount is 0, so the next tick finishes STATE_CUT at once.
    	        if (turn != PLAYER_POS)
	    		tickHandler.reset();	    		
    			break;
    			
    		case STATE_CUT:
    			tickCount--;
	    		if (tickCount <= 0)
	    		{
	    			// The deck moves one seat against the playing direction, e.g. turn 2 clockwise
	    			// gives 1 and counter-clockwise 3; that seat chooses the deal type and deals.
	    			turn += gameDirection * (-1);
    	        	if (turn < 0)
    	        		turn += 4;
    	        	else
    	        		turn = turn % 4;
    	        	
    	        	// Cut values of 0 or 40 and above skip the cut animation. ANIM_SEND either
    	        	// starts at once or waits behind the cut, and its end calls back here without
    	        	// a timer reset.
    	        	if (cutCards > 0 && cutCards < 40)
    	        		animate(ANIM_CUT);
    		        
    		        animate(ANIM_SEND);
    		        
    		        state = STATE_DEAL_TYPE;
	    		}
	    		else
	    			tickHandler.reset();
	    		
    			break;
    			
    		// When the deck is at the human's seat, a dialog asks (four ticks are counted after
    		// its button); an AI seat picks top or bottom at random, 50/50.
    		case STATE_DEAL_TYPE:
    			if (turn == PLAYER_POS)
    			{
    				showDialogOnUi(DIALOG_DEALER);
    	        	tickCount = 4;
    			}
    			else
    			{
    				if (Math.random() < 0.5)
        				gameDealTop = true;
    				else
        				gameDealTop = false;
    				
    				tickCount = 0;
    			}
	    		
    			state = STATE_DEAL;
    			if (turn != PLAYER_POS)
	    		tickHandler.reset();	    		
    			break;
    			
    		case STATE_DEAL:
    			tickCount--;
	    		if (tickCount <= 0)
	    		{
					if (gameDealTop)
        			{
        				// trump copies suit and value and gets a new sprite on the same texture
        				// region, since the real card goes into a hand.
        				trump = new Card(deck.getTop().suit, deck.getTop().value);				
        				trump.sprite = new Sprite(0, 0, deck.getTop().sprite.getTextureRegion());
        				
        				// Top deal: the dealing seat takes the first ten cards, trump included,
        				// then the others go to turn + direction * i * topOrder. Example turn 1,
        				// clockwise, inverted order: i = 1 gives 0, i = 2 gives -1 -> 3, i = 3
        				// gives -2 -> 2.
        				players[turn].cards.join(deck.removeTopDeck(10));
        	        	players[turn].cards.orderByValue();
        	        	
        	        	// distribute cards to players, following same or inverse direction
        	        	for (int i = 1; i < NUM_PLAYERS; i++)
        	        	{
        	        		// if results in negative number, add 4 to it
    	        			int toPlayer = turn + gameDirection*i*gameTopDistOrder;
    	        			if (toPlayer < 0)
    	        				toPlayer += 4;
    	        			else
    	        				toPlayer = toPlayer % 4;
        	        			        	        			
	        	        	players[toPlayer].cards.join(deck.removeTopDeck(10));
	        	        	players[toPlayer].cards.orderByValue();
        	        	}
        				// The deal animation replays this order and ends by calling back here.
        				animate(ANIM_DIST_TOP);
        			}
        			else // gameDealTop == false
        			{
        				// Bottom deal: the trump is the last card, so the dealing seat is served
        				// last and receives it. Example turn 0 clockwise: seats 1, 2, 3, then 0.
        				trump = new Card(deck.getBottom().suit, deck.getBottom().value);				
        				trump.sprite = new Sprite(0, 0, deck.getBottom().sprite.getTextureRegion());
        				
        				// distribute cards to the other players first, dealer last
        	        	for (int i = 1; i < NUM_PLAYERS; i++)
    	        		{
    	        			int toPlayer = turn + gameDirection*i;
	    	        		if (toPlayer < 0)
	    	        			toPlayer += 4;
	    	        		else
	    	        			toPlayer = toPlayer % 4;
    	        			
	        	        	players[toPlayer].cards.join(deck.removeTopDeck(10));
	        	        	players[toPlayer].cards.orderByValue();
    	        		}
					
        	        	players[turn].cards.join(deck.removeTopDeck(10));
            	        	
        	        	players[turn].cards.orderByValue();
        	        	animate(ANIM_DIST_DOWN);
        			}
	    			
	    			// No timer reset here: the deal animation's last step calls
	    			// handleControlEvents.
	    			state = STATE_PLAYER_HAND;
	    		}
	    		else
	    			tickHandler.reset();
	    		
    			break;
    			
    		case STATE_PLAYER_HAND:
    	        // The human's cards start below the screen at seat 0's off-screen point and slide
    	        // into the two-row layout, untouchable until it is the human's turn.
    	        for (int i = 0; i < players[PLAYER_POS].cards.numCards; i++)
    	        	addCardToScreen(players[PLAYER_POS].cards.get(i), DIST_PLAYER_X[PLAYER_POS], DIST_PLAYER_Y[PLAYER_POS], DISTRIBUTE_R[PLAYER_POS]);
    	        setPlayerCardsTouch(false);
    	        animatePlayerHand();

    	        // The first leader is one seat (SAME_START) or two seats (NOT_START) from the
    	        // dealing seat in the playing direction; e.g. seat 0 clockwise with 2 gives seat
    	        // 2.
    	        turn += gameStartPlayer*gameDirection;
    	        if (turn < 0)
    	        	turn += 4;
    	        else
    	        	turn = turn % 4;
    			state = STATE_PLAYING;
	    		tickHandler.reset();  				
	    		break;
	    		
    		case STATE_PLAYING:
    			// After ten tricks both piles go back into the deck and the round is scored; the
    			// timer is not reset, so play waits for the round dialog.
    			if (trickNum >= 10)
        		{
        			deck.join(pilePlayer);
        			deck.join(pileRival);
        			
        			finishRound();
        		}
        		else if (turnNum < NUM_PLAYERS)
        		{
        			// On the human's turn only legal cards are enabled and playerCardClicked
        			// continues play; each such turn also counts toward the interstitial.
        			if (turn == PLAYER_POS)
        			{
        				checkAdFullScreen();
        				setPlayerCardsTouch(true);
        			}
        			else
        			{
        				// An AI plays at once; the thrown card's animation end advances turn and
        				// calls back here.
        				setPlayerCardsTouch(false);
        				Card toUse = AISelectCard();
                		useCard(toUse);	// writes to screen
        			}
        		}
        		else // verify who won
        		{
        			// determine who won
        			int maxValue = 0;
        			// The led suit wins unless a trump appears: the first trump found switches the
        			// dominant suit and becomes the leader, then any higher card of the dominant
        			// suit takes over. Scan order does not change the result, since only the
        			// highest value counts. Example: lead suit 1 value 5, seat 1 suit 1 value 9,
        			// seat 2 trump 2, seat 3 trump 4: seat 3 wins.
        			int dominantSuit = suitToFollow;
        			int posWinner = -1;
        			for (int i = 0; i < NUM_PLAYERS; i++)
        			{
        				if (cardsPlayed[i].suit == trump.suit && dominantSuit != trump.suit)
        				{
        					dominantSuit = trump.suit;
        					maxValue = cardsPlayed[i].value;
        					posWinner = i;
        				}
        				
        				if (cardsPlayed[i].suit == dominantSuit && cardsPlayed[i].value > maxValue)
        				{
        					posWinner = i;
        					maxValue = cardsPlayed[i].value;
        				}
        			}
        			
        			// The trick winner leads the next trick.
        			turn = posWinner;
        			
	        		// Seats 0 and 2 are the human's team.
	        		if (turn == PLAYER_POS || turn == PARTNER_POS)
        	        	animateCardsWon(true);
        			else
        	        	animateCardsWon(false);
	        		
        			// The pile animation started above re-enters this method once the trick cards
        			// have gone, by which point these counters are updated.
        			turnNum = 0;
        			suitToFollow = -1;
        			trickNum++;
        		}
        		
    			break;
    			
    		// Waits three ticks, then gathers piles and trump to the dealer; that animation starts
    		// the next round or game.
    		case STATE_PREPARE_ROUND:
    			tickCount--;
	    		if (tickCount <= 0)
	    		{
	    			animate(ANIM_BACK_DECK);
	    		}
	    		else
	    			tickHandler.reset();
	    		
    			break;
    			
    		default:
	    		break;
    	}
    }
    
    /**
     * Maps a touched sprite back to the human's card by sprite identity; only registered cards can
     * be touched, so a miss just shows a diagnostic toast.
     */
    private void playerCardClicked(Sprite sprite)
    {
    	Card cardClicked = null;
    	for (int i = 0; i < players[0].cards.numCards; i++)
    	{
    		if (players[0].cards.get(i).sprite == sprite)
    		{
    			cardClicked = players[0].cards.get(i);
    			break;
    		}
    	}
    	
    	if (cardClicked != null)
    		useCard(cardClicked);
    	else
    		showToast("Card clicked not found");
    }
    
    /**
     * Plays a card for the seat in turn: records it, sets the led suit on the first card, and
     * throws it to that seat's table spot. The move's end advances turn by gameDirection, counts
     * the card in turnNum and re-enters handleControlEvents, which drives the trick without the
     * timer.
     */
    private void useCard(Card card)
    {
    	if (turn == PLAYER_POS)
    	{
            putCardOnTop(card);
            mScene.unregisterTouchArea(card.sprite);

            players[turn].cards.remove(card);
            setPlayerCardsTouch(false);
            animatePlayerHand();
    	}
    	else
    	{
            // Opponents' cards appear at their seat's off-screen point and fly in, so their hands
            // are never drawn.
            addCardToScreen(card, DIST_PLAYER_X[turn], DIST_PLAYER_Y[turn], DISTRIBUTE_R[turn]);
    		players[turn].cards.remove(card);
    	}
        
        cardsPlayed[turn] = card;
        if (suitToFollow == -1)
        	suitToFollow = card.suit;

        // Rotation and move share the duration cardThrow; only the move carries the listener.
        card.sprite.addShapeModifier(new RotationModifier(TimeControl.cardThrow, card.sprite.getRotation(), USE_CARD_R[turn], EaseStrongOut.getInstance()));
        
        card.sprite.addShapeModifier(new MoveModifier(TimeControl.cardThrow, card.sprite.getX(), USE_CARD_X[turn], card.sprite.getY(), USE_CARD_Y[turn], new IShapeModifier.IShapeModifierListener() {
                @Override
                public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
                	turn += gameDirection;
                	if (turn < 0)
                		turn += 4;
                	else
                		turn = turn % 4;
                	
                	turnNum++;
                	
                	handleControlEvents();
                }
        }, EaseStrongOut.getInstance()));
    }
    
    /**
     * false unregisters every hand card and restores full brightness. true makes every card
     * playable when nothing is led or the human cannot follow; otherwise only cards of the led
     * suit are registered and the others are dimmed to 0.5.
     */
    private void setPlayerCardsTouch(boolean doAllow)
    {
    	if (!doAllow)
    	{
    		for (int i = 0; i < players[0].cards.numCards; i++)
    		{
    			mScene.unregisterTouchArea(players[0].cards.get(i).sprite);
    			players[0].cards.get(i).sprite.setAlpha(1.0f);
    		}
    	}
    	else
    	{
    		if (suitToFollow != -1)
    		{
    			boolean hasSuit = false;
    			for (int i = 0; i < players[0].cards.numCards; i++)
    			{
    		        if (players[0].cards.get(i).suit == suitToFollow)
    		        {
            			hasSuit = true;
            			break;
    		        }
    			}

    			// The human cannot follow suit, so any card may be played.
    			if (!hasSuit)
    			{
    				for (int i = 0; i < players[0].cards.numCards; i++)
    				{
    					mScene.registerTouchArea(players[0].cards.get(i).sprite);
    					players[0].cards.get(i).sprite.setAlpha(1.0f);
    				}
    				return;
    			}
    			
    			for (int i = 0; i < players[0].cards.numCards; i++)
    			{
    		        if (players[0].cards.get(i).suit == suitToFollow)
    		        	mScene.registerTouchArea(players[0].cards.get(i).sprite);
    		        else
    		        	players[0].cards.get(i).sprite.setAlpha(0.5f);
    			}
    		}
    		else
    		{
    			for (int i = 0; i < players[0].cards.numCards; i++)
    			{
    				mScene.registerTouchArea(players[0].cards.get(i).sprite);
    				players[0].cards.get(i).sprite.setAlpha(1.0f);
    			}
    		}
    	}
    }
    
    /**
     * Every AI seat uses AIEasy whatever the difficulty. If it returns null, the first card of the
     * led suit is played, otherwise the hand's top card.
     */
    private Card AISelectCard()
    {
		Card toUse;
		toUse = AIEasy.getCard(players[turn], suitToFollow, trump.suit, turn, cardsPlayed, pilePlayer, pileRival);
		if (toUse == null)
		{
			for (int i = 0; i < players[turn].cards.numCards;i++)
			{
				if (players[turn].cards.get(i).suit == suitToFollow)
				{
					toUse = players[turn].cards.get(i);
					return toUse;
				}
			}
			toUse = players[turn].cards.getTop();
    	}
		return toUse;
    }
    
    /**
     * Flies the four trick cards to the winner's off-screen point, files them in the winning
     * team's pile and queues them in cardsOnScreenOld for removal. All moves last cardThrow, so
     * the listener on the last card fires when all have arrived and starts animatePileOfCards.
     */
    private void animateCardsWon(boolean hasPlayerTeamWon)
    {
		Deck toDeck;
		
		if (hasPlayerTeamWon)
			toDeck = pilePlayer;
		else
			toDeck = pileRival;
		
		// turn already holds the trick winner, so the cards leave toward that seat.
		float toX = DIST_PLAYER_X[turn];
		float toY = DIST_PLAYER_Y[turn];

		for (int i = 0; i < (NUM_PLAYERS-1); i++)
		{
			cardsPlayed[i].sprite.addShapeModifier(new MoveModifier(TimeControl.cardThrow, cardsPlayed[i].sprite.getX(), toX, cardsPlayed[i].sprite.getY(), toY, EaseStrongOut.getInstance()));
			toDeck.addTop(cardsPlayed[i]);

			cardsOnScreenOld.addTop(cardsPlayed[i]);
			cardsPlayed[i] = null;
		}
		
		cardsPlayed[(NUM_PLAYERS-1)].sprite.addShapeModifier(new MoveModifier(TimeControl.cardThrow, cardsPlayed[(NUM_PLAYERS-1)].sprite.getX(), toX, cardsPlayed[(NUM_PLAYERS-1)].sprite.getY(), toY, new IShapeModifier.IShapeModifierListener() {
		    @Override
		    public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
		    	animatePileOfCards(hasPlayerTeamWon);
		    }
		}, EaseStrongOut.getInstance()));
		toDeck.addTop(cardsPlayed[(NUM_PLAYERS-1)]);
		
		cardsOnScreenOld.addTop(cardsPlayed[(NUM_PLAYERS-1)]);
		cardsPlayed[(NUM_PLAYERS-1)] = null;
    }
    
    /**
     * Removes the four trick cards from the scene, as they are the top four of cardsOnScreenOld,
     * then shows the trick joining a team pile and re-enters the state machine without waiting for
     * that short move.
     */
    private void animatePileOfCards(boolean hasPlayerTeamWon)
	{
	    for (int i = 0; i < 4; i++)
	    	removeCardFromScreen(cardsOnScreenOld.removeTop());
		
	    if (hasPlayerTeamWon)
	    {
	    	// First trick of the round for this team: a back card stays as the pile, flying in
	    	// from the partner's off-screen point and resting there until the round ends.
	    	if (playerTeamPile == null)
	    	{
    		    playerTeamPile = cardsBack[NUM_BACK_CARDS-1];
    	        addCardToScreen(playerTeamPile, DIST_PLAYER_X[PARTNER_POS], DIST_PLAYER_Y[PARTNER_POS], CARDS_WON_PLAYER_R);
    	        playerTeamPile.sprite.addShapeModifier(new MoveModifier(0.15f, playerTeamPile.sprite.getX(), CARDS_WON_PLAYER_X, playerTeamPile.sprite.getY(), CARDS_WON_PLAYER_Y));
	    	}
	    	else
	    	{
		        // Later tricks: a second back card flies onto the pile and is removed when it
		        // lands.
		        addCardToScreen(cardsBack[NUM_BACK_CARDS-2], DIST_PLAYER_X[PARTNER_POS], DIST_PLAYER_Y[PARTNER_POS], CARDS_WON_PLAYER_R);
	    		
		        cardsBack[NUM_BACK_CARDS-2].sprite.addShapeModifier(new MoveModifier(0.15f, cardsBack[NUM_BACK_CARDS-2].sprite.getX(), CARDS_WON_PLAYER_X, cardsBack[NUM_BACK_CARDS-2].sprite.getY(), CARDS_WON_PLAYER_Y, new IShapeModifier.IShapeModifierListener() {
		                @Override
		                public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
		                	removeCardFromScreen(cardsBack[NUM_BACK_CARDS-2]);
		                }
		        }));
	    	}
	    }
	    else
	    {
	    	// Rival piles come in from seat 1's off-screen point.
	    	if (rivalTeamPile == null)
	    	{
    		    rivalTeamPile = cardsBack[NUM_BACK_CARDS-3];
    	        addCardToScreen(rivalTeamPile, DIST_PLAYER_X[1], DIST_PLAYER_Y[1], CARDS_WON_RIVAL_R);
    	        rivalTeamPile.sprite.addShapeModifier(new MoveModifier(0.15f, rivalTeamPile.sprite.getX(), CARDS_WON_RIVAL_X, rivalTeamPile.sprite.getY(), CARDS_WON_RIVAL_Y));
	    	}
	    	else
	    	{
		        addCardToScreen(cardsBack[NUM_BACK_CARDS-4], DIST_PLAYER_X[1], DIST_PLAYER_Y[1], CARDS_WON_RIVAL_R);
	    		
		        cardsBack[NUM_BACK_CARDS-4].sprite.addShapeModifier(new MoveModifier(0.15f, cardsBack[NUM_BACK_CARDS-4].sprite.getX(), CARDS_WON_RIVAL_X, cardsBack[NUM_BACK_CARDS-4].sprite.getY(), CARDS_WON_RIVAL_Y, new IShapeModifier.IShapeModifierListener() {
		                @Override
		                public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
		                	removeCardFromScreen(cardsBack[NUM_BACK_CARDS-4]);
		                }
		        }));
	    	}
	    }
	    
	    // Continues with the next card or trick; the caller has already advanced the trick
	    // counters.
	    handleControlEvents();
	}

    // lay out the player's hand in two rows of five cards
    private void animatePlayerHand()
	{
		for (int i = 0; i < players[0].cards.numCards; i++) 
		{
			float toX;
			
			// The first row runs left to right at x = 15 + k * 90 (15, 105, 195, 285, 375); the
			// second runs right to left from 375. Rows sit at y 570 and 443 (570 - 127). Example i
			// = 7: k = 2, x 195, y 443.
			if (i < 5)
				toX = 5 + 10 + (i%5)*5 + (i%5)*CARD_WIDTH;
			else
				toX = 375 - (i%5)*5 - (i%5)*CARD_WIDTH;
			
			// Each card eases from wherever it is, so the same call lays out a freshly dealt hand
			// and closes the gap after a card is played.
			players[0].cards.get(i).sprite.addShapeModifier(new MoveModifier(TimeControl.cardThrow, players[0].cards.get(i).sprite.getX(), toX, players[0].cards.get(i).sprite.getY(), 570 - (i/5)*127, EaseStrongIn.getInstance()));
		}
	}
    
    /**
     * Starts an animation when none is running; otherwise stores it in the single queued slot,
     * replacing anything already there. animationFrame starts the queued one once the running one
     * stops.
     */
    private void animate(int action)
    {
    	if (animAction != ANIM_STOP)
    		animNextAction = action;
    	else
    	{
    		switch (action)
    		{
    			// The queued action is SHUFFLE itself, so the two cards keep swapping until
    			// another action is queued.
    			case ANIM_SHUFFLE:
    				animAction = ANIM_SHUFFLE;
    				animNextAction = ANIM_SHUFFLE;

    				addCardToScreen(cardsBack[0], SHUFFLE_X[turn], SHUFFLE_Y[turn], SHUFFLE_R[turn]);
    				addCardToScreen(cardsBack[1], SHUFFLE_X[turn], SHUFFLE_Y[turn], SHUFFLE_R[turn]);
    				
    				animationFrame();

    				break;				
    				
    			// cardsBack[0] is left alone as the deck to send.
    			case ANIM_SEND:
    				animAction = ANIM_SEND;
    				animNextAction = ANIM_STOP;

    				removeCardFromScreen(cardsBack[1]);

    				animationFrame();
    				break;				
    				
    			// cardsBack[1] is laid over the deck so cardsBack[0] can be lifted off beside it.
    			case ANIM_CUT:
    				animAction = ANIM_CUT;
    				animNextAction = ANIM_STOP;

    				addCardToScreen(cardsBack[1], cardsBack[0].sprite.getX(), cardsBack[0].sprite.getY(), cardsBack[0].sprite.getRotation());
    				
    				animationFrame();
    				break;				
    				
    			// All back cards stack at the dealing seat's spot; animState 1 begins with the
    			// flip of the top back card.
    			case ANIM_DIST_TOP:
    				animAction = ANIM_DIST_TOP;
    				animNextAction = ANIM_STOP;

    				// copy back cards to screen, under dealers hand
    				for (int i = 0; i < NUM_BACK_CARDS; i++)
    					addCardToScreen(cardsBack[i], DISTRIBUTE_X[turn], DISTRIBUTE_Y[turn], DISTRIBUTE_R[turn]);
    				
    				animState = 1;
    				
    				animationFrame();
    				break;
    				
    			// animState 1 makes the first batch go to the seat after the dealing seat.
    			case ANIM_DIST_DOWN:
    				animAction = ANIM_DIST_DOWN;
    				animNextAction = ANIM_STOP;

    				// copy back cards to screen, under dealers hand
    				for (int i = 0; i < NUM_BACK_CARDS; i++)
    					addCardToScreen(cardsBack[i], DISTRIBUTE_X[turn], DISTRIBUTE_Y[turn], DISTRIBUTE_R[turn]);
    				
    				animState = 1;
    				
    				animationFrame();
    				break;
    				
    			// Gathers piles and trump to the dealer; its end starts the next round or game.
    			case ANIM_BACK_DECK:
    				animAction = ANIM_BACK_DECK;
    				animNextAction = ANIM_STOP;

    				animationFrame();
    				break;
    				
    			// ANIM_STOP while idle, or an unknown action, just clears the queue.
    			default:
    				animNextAction = ANIM_STOP;
    				break;
    		}
    	}
    }
    
    /**
     * Advances the running animation by one step. Most steps attach a modifier whose finish
     * listener calls this method again, so an animation is a chain of callbacks; the last step
     * sets ANIM_STOP and then either calls handleControlEvents or starts the queued action.
     */
    private void animationFrame()
    {
    	int newX;
    	int newY;
    	boolean callEventHandler = false;
    	
    	switch (animAction)
    	{
			// Two-card swap: state 0 lifts card 0 one card width aside, state 1 lays it back onto
			// card 1. When another action is queued, a swap in progress is finished over twice the
			// time before stopping.
			case ANIM_SHUFFLE:
				if (animNextAction == ANIM_SHUFFLE)
				{
					if (animState == 0)
					{
						animState = 1;

						putCardOnTop(cardsBack[1]);

						// The sideways step follows the deck's rotation: 0 moves +85 in x, 180 or
						// -180 moves -85 in x, 90 moves +85 in y and -90 moves -85 in y. Example
						// seat 1 at rotation -90: x 60, y 260 - 85 = 175.
						newX = SHUFFLE_X[turn];
						if (cardsBack[0].sprite.getRotation() == 0)
							newX += CARD_WIDTH;
						else if (cardsBack[0].sprite.getRotation() == 180)
							newX -= CARD_WIDTH;
						else if (cardsBack[0].sprite.getRotation() == -180)
							newX -= CARD_WIDTH;
						
						newY = SHUFFLE_Y[turn];
						if (cardsBack[0].sprite.getRotation() == 90)
							newY += CARD_WIDTH;
						else if (cardsBack[0].sprite.getRotation() == -90)
							newY -= CARD_WIDTH;
						
						cardsBack[0].sprite.addShapeModifier(new MoveModifier(TimeControl.animShuffle, cardsBack[0].sprite.getX(), newX, cardsBack[0].sprite.getY(), newY, new IShapeModifier.IShapeModifierListener() {
						    @Override
						    public void onModifierFinished(IModifier<IShape> pShapeModifier, IShape pShape) {
						    	animationFrame();
						    }
						}, EaseStrongIn.getInstance()));
					}
					else
					{
						animState = 0;
						
						putCardOnTop(cardsBack[0]);

						cardsBack[0].sprite.addShapeModifier(new MoveModifier(TimeControl.animShuffle, cardsBack[0].sprite.getX(), cardsBack[1].sprite.getX(), cardsBack[0].sprite.getY(), cardsBack[1].sprite.getY(), new IShapeModifier.IShapeModifierListener() {
						    @Override
						    public void onModifierFinished(IModifier<IShape> pShapeModifier, IShape pShape) {
						    	animationFrame();
						    }
						}, EaseStrongOut.getInstance()));
					}
				}
				else
				{
					// The cards lie together in state 0, so the animation can stop and the queued
					// action starts below.
					if (animState == 0)
						animAction = ANIM_STOP;
					else
					{
						animState = 0;
						
						putCardOnTop(cardsBack[0]);

						cardsBack[0].sprite.addShapeModifier(new MoveModifier(2*TimeControl.animShuffle, cardsBack[0].sprite.getX(), cardsBack[1].sprite.getX(), cardsBack[0].sprite.getY(), cardsBack[1].sprite.getY(), new IShapeModifier.IShapeModifierListener() {
						    @Override
						    public void onModifierFinished(IModifier<IShape> pShapeModifier, IShape pShape) {
						    	animationFrame();
						    }
						}, EaseStrongOut.getInstance()));
					}
				}				
				
				break;
				
			// Moves and turns the deck to the current seat's cut spot; the second call, from the
			// move's listener, stops and hands back to handleControlEvents.
			case ANIM_SEND:
				if (animState == 0)
				{
					animState = 1;
					cardsBack[0].sprite.addShapeModifier(new MoveModifier(TimeControl.cardMove, cardsBack[0].sprite.getX(), CUT_X[turn], cardsBack[0].sprite.getY(), CUT_Y[turn], new IShapeModifier.IShapeModifierListener() {
					    @Override
					    public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
					    	animationFrame();
					    }
					}, EaseLinear.getInstance()));
					cardsBack[0].sprite.addShapeModifier(new RotationModifier(TimeControl.cardMove, cardsBack[0].sprite.getRotation(), CUT_R[turn], EaseLinear.getInstance()));
				}
				else
				{
					animState = 0;
					animAction = ANIM_STOP;
					callEventHandler = true;
				}
				break;
				
			// Lifts card 0 off the cut half, then hands over to the shuffle branch in state 1 so
			// the next step lays it back on top and stops, letting the queued send run.
			case ANIM_CUT:
				animState = 1;
				
				putCardOnTop(cardsBack[1]);
				
				newX = (int) cardsBack[1].sprite.getX();
				if (cardsBack[0].sprite.getRotation() == 0)
					newX += CARD_WIDTH;
				else if (cardsBack[0].sprite.getRotation() == 180)
					newX -= CARD_WIDTH;
				else if (cardsBack[0].sprite.getRotation() == -180)
					newX -= CARD_WIDTH;
				
				newY = (int) cardsBack[1].sprite.getY();
				if (cardsBack[0].sprite.getRotation() == 90)
					newY += CARD_WIDTH;
				else if (cardsBack[0].sprite.getRotation() == -90)
					newY -= CARD_WIDTH;
				
				cardsBack[0].sprite.addShapeModifier(new MoveModifier(TimeControl.animShuffle, cardsBack[0].sprite.getX(), newX, cardsBack[0].sprite.getY(), newY, new IShapeModifier.IShapeModifierListener() {
				    @Override
				    public void onModifierFinished(IModifier<IShape> pShapeModifier, IShape pShape) {
				    	animationFrame();
				    }
				}, EaseStrongIn.getInstance()));
				animState = 1;
				animAction = ANIM_SHUFFLE;
				break;
				
			// Top deal steps: 1 shrinks the top back card, 2 grows the trump in its place as a
			// flip, 3 moves trump to its corner, 4..6 serve the seats at offsets 0, 1, 2 from the
			// dealing seat, 7 the seat at offset 3, and the last step cleans up.
			case ANIM_DIST_TOP:
				if (animState == 1)
				{
					// shrink the top back card to flip it
					cardsBack[NUM_BACK_CARDS-1].sprite.addShapeModifier(new ScaleModifier(TimeControl.animFlip, 1, 0, 1, 1, new IShapeModifier.IShapeModifierListener() {
					    @Override
					    public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
					    	animState++;
					    	animationFrame();
					    }
					}, EaseStrongIn.getInstance()));
				}
				else if (animState == 2)
				{
					trump.sprite.setScaleX(0);
					addCardToScreen(trump, cardsBack[0].sprite.getX(), cardsBack[0].sprite.getY(), cardsBack[0].sprite.getRotation());
					
					// scale back to 1
					trump.sprite.addShapeModifier(new ScaleModifier(TimeControl.animFlip, 0, 1, 1, 1, new IShapeModifier.IShapeModifierListener() {
					    @Override
					    public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
					    	animState++;
					    	animationFrame();
					    }
					}, EaseStrongOut.getInstance()));
				}
				else if (animState == 3) // rotate to zero
				{
					trump.sprite.addShapeModifier(new RotationModifier(TimeControl.cardMove, trump.sprite.getRotation(), 0, EaseLinear.getInstance()));

					// move card to top
					trump.sprite.addShapeModifier(new MoveModifier(TimeControl.cardMove, trump.sprite.getX(), TRUMPS_X, trump.sprite.getY(), TRUMPS_Y, new IShapeModifier.IShapeModifierListener() {
					    @Override
					    public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
					    	animState++;
					    	animationFrame();
					    }
					}, EaseLinear.getInstance()));
				}
				else if (animState < 7) // first deal cards to other 3 turns
				{
					// The offset animState - 4, times direction and topOrder, matches the
					// STATE_DEAL order, so state 4 serves the dealing seat. Example turn 0,
					// clockwise, inverted: states 5 and 6 give seats 3 and 2.
					int toPlayer = turn + (animState-4) * gameDirection * gameTopDistOrder;
					if (toPlayer < 0)
	        			toPlayer += 4;
	        		else
	        			toPlayer = toPlayer % 4;
					
					// Cards 10..2 fly with durations of animDistCards plus 0.1 to 0.9 s, a
					// staggered stream; card 1 takes animDistCards + 1 s, lands last and drives
					// the next step.
					for (int i = (NUM_BACK_CARDS-1); i > 1; i--)
					{
						int time = (NUM_BACK_CARDS) - i;
						cardsBack[i].sprite.addShapeModifier(new MoveModifier(TimeControl.animDistCards + (0.1f)*time, cardsBack[i].sprite.getX(), DIST_PLAYER_X[toPlayer], cardsBack[i].sprite.getY(), DIST_PLAYER_Y[toPlayer], EaseLinear.getInstance()));
					}
					
					// last one calls next distribute
					cardsBack[1].sprite.addShapeModifier(new MoveModifier(TimeControl.animDistCards + 1f, cardsBack[1].sprite.getX(), DIST_PLAYER_X[toPlayer], cardsBack[1].sprite.getY(), DIST_PLAYER_Y[toPlayer], new IShapeModifier.IShapeModifierListener() {
					    @Override
					    public void onModifierFinished(IModifier<IShape> pShapeModifier, IShape pShape) {
					    	// Cards 1..10 snap back onto card 0, which stays at the dealing spot
					    	// as the remaining deck.
					    	for (int j = (NUM_BACK_CARDS-1); j > 0; j--)
					    	{
					    		cardsBack[j].sprite.setPosition(cardsBack[0].sprite);
					    	}
				        	animState++;
					    	animationFrame();
					    }
					}, EaseLinear.getInstance()));
				}
				else if (animState == 7) // now first players last
				{
					int toPlayer = turn + (animState-4) * gameDirection * gameTopDistOrder;
					if (toPlayer < 0)
	        			toPlayer += 4;
	        		else
	        			toPlayer = toPlayer % 4;
					
					// Last batch: card 0 leaves as well and carries the listener, since the deck
					// is used up.
					for (int i = (NUM_BACK_CARDS-1); i > 0; i--)
					{
						int time = (NUM_BACK_CARDS) - i;
						cardsBack[i].sprite.addShapeModifier(new MoveModifier(TimeControl.animDistCards + (0.1f)*time, cardsBack[i].sprite.getX(), DIST_PLAYER_X[toPlayer], cardsBack[i].sprite.getY(), DIST_PLAYER_Y[toPlayer], EaseLinear.getInstance()));
					}
					
					// last one calls next distribute
					cardsBack[0].sprite.addShapeModifier(new MoveModifier(TimeControl.animDistCards + 1f, cardsBack[0].sprite.getX(), DIST_PLAYER_X[toPlayer], cardsBack[0].sprite.getY(), DIST_PLAYER_Y[toPlayer], new IShapeModifier.IShapeModifierListener() {
					    @Override
					    public void onModifierFinished(IModifier<IShape> pShapeModifier, IShape pShape) {
					        animState++;
					    	animationFrame();
					    }
					}, EaseLinear.getInstance()));
				}
				else
				{
					// Scale is reset to 1 because the flip left the top back card with x scale 0.
					for (int i = 0; i < NUM_BACK_CARDS; i++)
	    			{
						removeCardFromScreen(cardsBack[i]);
						cardsBack[i].sprite.setScale(1);
	    			}
	    			animAction = ANIM_STOP;
	    			animState = 0;

	    			callEventHandler = true;
				}
				break;
				
			// Bottom deal steps: 1..3 serve the seats after the dealing seat, 4 serves the dealing
			// seat with card 0 left behind as the bottom card, 5 and 6 flip it into the trump, and
			// the last step moves trump to its corner.
			case ANIM_DIST_DOWN:
				if (animState < 4)
				{
					// Example turn 0 counter-clockwise: states 1, 2 and 3 give seats 3, 2 and 1.
					int toPlayer = turn + animState * gameDirection;
					if (toPlayer < 0)
	        			toPlayer += 4;
	        		else
	        			toPlayer = toPlayer % 4;
					
					for (int i = (NUM_BACK_CARDS-1); i > 1; i--)
					{
						int time = (NUM_BACK_CARDS) - i;
						cardsBack[i].sprite.addShapeModifier(new MoveModifier(TimeControl.animDistCards + (0.1f)*time, cardsBack[i].sprite.getX(), DIST_PLAYER_X[toPlayer], cardsBack[i].sprite.getY(), DIST_PLAYER_Y[toPlayer], EaseLinear.getInstance()));
					}
					
					// last one calls next distribute
					cardsBack[1].sprite.addShapeModifier(new MoveModifier(TimeControl.animDistCards + 1f, cardsBack[1].sprite.getX(), DIST_PLAYER_X[toPlayer], cardsBack[1].sprite.getY(), DIST_PLAYER_Y[toPlayer], new IShapeModifier.IShapeModifierListener() {
					    @Override
					    public void onModifierFinished(IModifier<IShape> pShapeModifier, IShape pShape) {
					    	for (int j = (NUM_BACK_CARDS-1); j > 0; j--)
					    	{
					    		cardsBack[j].sprite.setPosition(cardsBack[0].sprite);
					    	}
				        	
        		            animState++;
					    	animationFrame();
					    }
					}, EaseLinear.getInstance()));
				}
				else if (animState == 4) // now first players last
				{
					for (int i = (NUM_BACK_CARDS-1); i > 1; i--)
					{
						int time = (NUM_BACK_CARDS) - i;
						cardsBack[i].sprite.addShapeModifier(new MoveModifier(TimeControl.animDistCards + (0.1f)*time, cardsBack[i].sprite.getX(), DIST_PLAYER_X[turn], cardsBack[i].sprite.getY(), DIST_PLAYER_Y[turn], EaseLinear.getInstance()));
					}
					
					// last one calls next distribute
					cardsBack[1].sprite.addShapeModifier(new MoveModifier(TimeControl.animDistCards + 1f, cardsBack[1].sprite.getX(), DIST_PLAYER_X[turn], cardsBack[1].sprite.getY(), DIST_PLAYER_Y[turn], new IShapeModifier.IShapeModifierListener() {
					    @Override
					    public void onModifierFinished(IModifier<IShape> pShapeModifier, IShape pShape) {
        		            animState++;
					    	animationFrame();
					    }
					}, EaseLinear.getInstance()));
				}
				else if (animState == 5)
				{
					cardsBack[0].sprite.addShapeModifier(new ScaleModifier(TimeControl.animFlip, 1, 0, 1, 1, new IShapeModifier.IShapeModifierListener() {
					    @Override
					    public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
					    	animState++;
					    	animationFrame();
					    }
					}, EaseStrongIn.getInstance()));
				}
				else if (animState == 6)
				{
					trump.sprite.setScaleX(0);
					addCardToScreen(trump, cardsBack[0].sprite.getX(), cardsBack[0].sprite.getY(), cardsBack[0].sprite.getRotation());
					
					// scale back to 1
					trump.sprite.addShapeModifier(new ScaleModifier(TimeControl.animFlip, 0, 1, 1, 1, new IShapeModifier.IShapeModifierListener() {
					    @Override
					    public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
					    	animState++;
					    	animationFrame();
					    }
					}, EaseStrongOut.getInstance()));
				}
				else
				{
					for (int i = 0; i < NUM_BACK_CARDS; i++)
					{
						removeCardFromScreen(cardsBack[i]);
						cardsBack[i].sprite.setScale(1);
					}

					trump.sprite.addShapeModifier(new RotationModifier(TimeControl.cardMove, trump.sprite.getRotation(), 0, EaseLinear.getInstance()));
					
					// move card to top
					trump.sprite.addShapeModifier(new MoveModifier(TimeControl.cardMove, trump.sprite.getX(), TRUMPS_X, trump.sprite.getY(), TRUMPS_Y, new IShapeModifier.IShapeModifierListener() {
					    @Override
					    public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
					    	// Here the trump's arrival calls handleControlEvents directly instead
					    	// of setting callEventHandler.
					    	handleControlEvents();
					    }
					}, EaseLinear.getInstance()));
					
			    	// Marked stopped at once while the trump is still moving, so a queued action
			    	// may start below.
			    	animAction = ANIM_STOP;
			    	animState = 0;
				}
				break;
				
			// Round end: piles and trump slide to the new dealer's spot; the player pile turns to
			// CUT_R and the others to DISTRIBUTE_R, which differ only at seat 2 (-180 against
			// 180). The trump's arrival runs the second step.
			case ANIM_BACK_DECK:
				if (animState == 0)
				{
					animState = 1;
					if (playerTeamPile != null)
					{
						playerTeamPile.sprite.addShapeModifier(new MoveModifier(TimeControl.cardMove, playerTeamPile.sprite.getX(), DISTRIBUTE_X[turn], playerTeamPile.sprite.getY(), DISTRIBUTE_Y[turn], EaseLinear.getInstance()));
						playerTeamPile.sprite.addShapeModifier(new RotationModifier(TimeControl.cardMove, playerTeamPile.sprite.getRotation(), CUT_R[turn], EaseLinear.getInstance()));
					}

					if (rivalTeamPile != null)
					{
						rivalTeamPile.sprite.addShapeModifier(new MoveModifier(TimeControl.cardMove, rivalTeamPile.sprite.getX(), DISTRIBUTE_X[turn], rivalTeamPile.sprite.getY(), DISTRIBUTE_Y[turn], EaseLinear.getInstance()));
						rivalTeamPile.sprite.addShapeModifier(new RotationModifier(TimeControl.cardMove, rivalTeamPile.sprite.getRotation(), DISTRIBUTE_R[turn], EaseLinear.getInstance()));
					}
					
					trump.sprite.addShapeModifier(new MoveModifier(TimeControl.cardMove, trump.sprite.getX(), DISTRIBUTE_X[turn], trump.sprite.getY(), DISTRIBUTE_Y[turn], new IShapeModifier.IShapeModifierListener() {
					    @Override
					    public void onModifierFinished(IModifier<IShape> pModifier, IShape pItem) {
					    	animationFrame();
					    }
					}, EaseLinear.getInstance()));
					trump.sprite.addShapeModifier(new RotationModifier(TimeControl.cardMove, trump.sprite.getRotation(), DISTRIBUTE_R[turn], EaseLinear.getInstance()));
				}
				else
				{
					animState = 0;
					animAction = ANIM_STOP;
	    			
	    			// startRound removes these sprites from the scene; newGame runs instead when
	    			// the last round ended the game.
	    			if (isGameOver)
	    				newGame();
	    			else
	    				startRound();
				}					
				break;
    	}
    	
    	// A finished send or top deal hands control back to the state machine; otherwise a queued
    	// action starts once this one has stopped.
    	if (callEventHandler)
			handleControlEvents();
		else if (animAction == ANIM_STOP && animNextAction != ANIM_STOP)
		{
			int toStart = animNextAction;
			animNextAction = ANIM_STOP;
			animate(toStart);
		}
    }
    
    /**
     * Toasts need the UI thread, while game code runs on the engine's update thread.
     */
    private void showToast(final String out)
    {
    	runOnUiThread(new Runnable() {
    	    public void run() {
    	    	Toast.makeText(getApplicationContext(), out, Toast.LENGTH_SHORT).show();
    	    }
    	});
    }
    
    /**
     * Dialogs are requested from engine callbacks, so showDialog is posted to the UI thread.
     */
    private void showDialogOnUi(final int dialogId)
    {
    	runOnUiThread(new Runnable() {
    	    public void run() {
    	    	showDialog(dialogId);
    	    }
    	});
    }
    
    /**
     * Dialog buttons run on the UI thread; the timer reset is moved to the update thread.
     */
    private void resumeTicks()
    {
    	runOnUpdateThread(new Runnable() {
    	    public void run() {
    	    	tickHandler.reset();
    	    }
    	});
    }
    
    /**
     * Positions and rotates the card on every call, but attaches its sprite only when
     * cardsOnScreen does not list it, so a card already shown is just moved.
     */
    private void addCardToScreen(final Card card, float toX, float toY, float toR)
    {
    	card.sprite.setPosition(toX, toY);
	    card.sprite.setRotation(toR);

    	if (cardsOnScreen.getCard(card) < 0)
    	{
		    mScene.getTopLayer().addEntity(card.sprite);
		    cardsOnScreen.addTop(card);
    	}
    }

    /**
     * Removing and re-adding the sprite puts it at the end of the layer, so it is drawn above the
     * other cards; done on the update thread between frames.
     */
    private void putCardOnTop(final Card card)
    {
    	runOnUpdateThread(new Runnable() {
    	    public void run() {
    			mScene.getTopLayer().removeEntity(card.sprite);
    		    mScene.getTopLayer().addEntity(card.sprite);
    	    }
    	});
    }
    
    /**
     * Membership is checked now, but the detach and the list removal run later on the update
     * thread.
     */
    private void removeCardFromScreen(final Card card)
    {
    	if (cardsOnScreen.getCard(card) >= 0)
    	{
    		runOnUpdateThread(new Runnable() {
    			public void run() {
    				mScene.getTopLayer().removeEntity(card.sprite);
		    		cardsOnScreen.remove(card);
    			}
    		});
    	}
    }
    
    /**
     * Snapshots every shown card into cardsOnScreenOld, then on the update thread detaches and
     * unlists them one by one. Trick cards still queued there are replaced by the snapshot.
     */
    private void removeAllCardsFromScreen()
    {
    	cardsOnScreenOld.copyFrom(cardsOnScreen);
    	
		runOnUpdateThread(new Runnable() {
			public void run() {
				Card temp;
				
	    		while (cardsOnScreenOld.getTop() != null)
	    		{
	    			temp = cardsOnScreenOld.removeTop();
					mScene.getTopLayer().removeEntity(temp.sprite);
	    			cardsOnScreen.remove(temp);
	    		}
			}
		});
    }
    
    /**
     * END_ROUND moves each score sprite's region to the tile for its count, x = 85 * count on row
     * 0 (four rounds, counts 1..3) or row 85 (six rounds, counts 1..5); zero and larger counts
     * show the zero tile. END_GAME puts both back to zero for the next game.
     */
    private void updateOnScreenScore(int dialogId)
    {
    	if (dialogId == DIALOG_END_ROUND)
        {
	        if (gameNumRounds == GAME_FOUR_ROUNDS)
	        {
	        	switch (roundWonPlayerTeam)
	        	{
	        		case 1:
	        			scoreSptPlayer.getTextureRegion().setTexturePosition(85, 0);
	        			break;
	        		case 2:
	        			scoreSptPlayer.getTextureRegion().setTexturePosition(170, 0);
	        			break;
	        		case 3:
	        			scoreSptPlayer.getTextureRegion().setTexturePosition(255, 0);
	        			break;
	        		default:
	        			scoreSptPlayer.getTextureRegion().setTexturePosition(0, 0);
	        			break;
	        	}
	        	switch (roundWonRivalTeam)
	        	{
	        		case 1:
	        			scoreSptRival.getTextureRegion().setTexturePosition(85, 0);
	        			break;
	        		case 2:
	        			scoreSptRival.getTextureRegion().setTexturePosition(170, 0);
	        			break;
	        		case 3:
	        			scoreSptRival.getTextureRegion().setTexturePosition(255, 0);
	        			break;
	        		default:
	        			scoreSptRival.getTextureRegion().setTexturePosition(0, 0);
	        			break;
	        	}
	        }
	        else
	        {
	        	switch (roundWonPlayerTeam)
	        	{
	        		case 1:
	        			scoreSptPlayer.getTextureRegion().setTexturePosition(85, 85);
	        			break;
	        		case 2:
	        			scoreSptPlayer.getTextureRegion().setTexturePosition(170, 85);
	        			break;
	        		case 3:
	        			scoreSptPlayer.getTextureRegion().setTexturePosition(255, 85);
	        			break;
	        		case 4:
	        			scoreSptPlayer.getTextureRegion().setTexturePosition(340, 85);
	        			break;
	        		case 5:
	        			scoreSptPlayer.getTextureRegion().setTexturePosition(425, 85);
	        			break;
	        		default:
	        			scoreSptPlayer.getTextureRegion().setTexturePosition(0, 85);
	        			break;
	        	}
	        	switch (roundWonRivalTeam)
	        	{
	        		case 1:
	        			scoreSptRival.getTextureRegion().setTexturePosition(85, 85);
	        			break;
	        		case 2:
	        			scoreSptRival.getTextureRegion().setTexturePosition(170, 85);
	        			break;
	        		case 3:
	        			scoreSptRival.getTextureRegion().setTexturePosition(255, 85);
	        			break;
	        		case 4:
	        			scoreSptRival.getTextureRegion().setTexturePosition(340, 85);
	        			break;
	        		case 5:
	        			scoreSptRival.getTextureRegion().setTexturePosition(425, 85);
	        			break;
	        		default:
	        			scoreSptRival.getTextureRegion().setTexturePosition(0, 85);
	        			break;
	        	}
	        }
        }
    	else if (dialogId == DIALOG_END_GAME)
    	{
	        if (gameNumRounds == GAME_FOUR_ROUNDS)
	        {
	        	scoreSptPlayer.getTextureRegion().setTexturePosition(0, 0);
	    		scoreSptRival.getTextureRegion().setTexturePosition(0, 0);
	        }
	        else
	        {
	        	scoreSptPlayer.getTextureRegion().setTexturePosition(0, 85);
	    		scoreSptRival.getTextureRegion().setTexturePosition(0, 85);
	        }
    	}
    }
    
    
    /**
     * Creates the interstitial, starts loading it and routes its callbacks to this activity.
     */
    private void setUpFullScreenBanner() {
    	interstitialAd = new InterstitialAd(this, "YOUR_AD_UNIT_ID");
    	AdRequest adRequest = new AdRequest();
    	interstitialAd.loadAd(adRequest);
    	interstitialAd.setAdListener(this);
    }
    
    /**
     * Called on each human turn; from the 20th turn on it tries to show the interstitial on the UI
     * thread. If it is ready, the banner hides and the count restarts; if not, a new ad is
     * requested and the count stays, so the next human turn tries again.
     */
    private void checkAdFullScreen() {
    	fullScreenAdCounter++;
    	if (fullScreenAdCounter >= FULL_SCREEN_AD_MAX_TOUCHES) {
    		Log.d("ad", "show ad full screen");
    		runOnUiThread(new Runnable() {
    			public void run() {
    				if (interstitialAd.isReady()) {
    					Log.d("Interstitial", "ready to show");
    					adView.setVisibility(View.INVISIBLE);
    					interstitialAd.show();
    					fullScreenAdCounter=0;
    				}else {
    					Log.d("Interstitial", "need refresh");
    					refreshInterstitialAd();
    				}
    			}
    		});
    	}	
    }

    /**
     * Load results are only logged.
     */
    public void onReceiveAd(Ad ad) {
    	Log.d("Interstitial", "ad received");
    }

    /**
     * Creates and loads the bottom banner, which onSetContentView adds to the layout.
     */
    private void setupIngameBanner() {
    	adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID"  );
    	adView.loadAd(new AdRequest());
    }

    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
    	Log.d("Interstitial", "failed to receive ad");
    }

    /**
     * Drops the current interstitial, stopping any load in progress, and builds a new one.
     */
    private void refreshInterstitialAd() {
    	if (interstitialAd != null) {
    		interstitialAd.stopLoading();
    	}
    	interstitialAd = null;
    	setUpFullScreenBanner();
    }

    /**
     * When the interstitial closes, the banner returns and the next interstitial starts loading;
     * dismissals of other ads are ignored.
     */
    public void onDismissScreen(Ad ad) {
    	if (ad == interstitialAd) {
    		Log.d("Interstitial", "Close ad and load new");
    		adView.setVisibility(View.VISIBLE);
    		refreshInterstitialAd();
    	}
    }

    /**
     * Nothing to do when an ad leaves the app or opens its screen.
     */
    public void onLeaveApplication(Ad ad) {}


    public void onPresentScreen(Ad ad) {}
}
