/*
 * Singleton holding the match options and the live round state, which Match reads and writes
 * directly. Options come from stored preferences through loadInitialProperties. Or they come,
 * together with the round state, from a SavedGame through loadSavedProperties. Field defaults
 * apply until one of these runs, and getInstance returns null until initialize.
 */
package com.dornevex.sueca.game_entities.match;

import android.content.Context;

import com.dornevex.sueca.R;
import com.dornevex.sueca.game_entities.game.GameScreen;
import com.dornevex.sueca.game_entities.save_game.SavedGame;
import com.dornevex.sueca.game_entities.ui.options.GameOptionsValues;

public class MatchProperties {
    public static final int MAX_CARDS = 40;
    public static final int MAX_CARDS_ON_HAND = 10;

    /**
     * Public and mutable; it is null before initialize and after destroy.
     */
    public static MatchProperties instance;

    //game options
    public int gameDifficult = MatchConstants.GAME_EASY;
    /**
     * Either +1 or -1; it is added to seat numbers and wrapped modulo 4 to step around the table.
     */
    public int gameDirection = MatchConstants.GAME_CLOCKWISE;
    public int gameTopDistOrder = MatchConstants.GAME_TOP_INVERT_DIR;
    /**
     * The number of seats, 1 or 2, between the dealer and the first player.
     */
    public int gameStartPlayer = MatchConstants.GAME_CUT_SAME_START;
    /**
     * A team that reaches this match score ends the game.
     */
    public int gameNumRounds = 4;
    public int gameOneWinCondition = MatchConstants.GAME_ONE_WIN_POINTS;
    public int gameOneWinResult = MatchConstants.GAME_ONE_WIN_FOUR;
    public int gameTieResult = MatchConstants.GAME_TIE_ADD;

    /**
     * Current step of the state machine in Match, one of the MatchConstants STATE_ values.
     */
    public int state;
    /**
     * The seat, 0 to 3, whose action is awaited.
     */
    public int turn;
    /**
     * Cards played in the current trick, from 0 to 4; trickNum counts closed tricks, from 0 to 10.
     */
    public int turnNum;
    public int trickNum;
    public int roundNum;
    /**
     * Match score of each team, compared against gameNumRounds.
     */
    public int roundWonPlayerTeam;
    public int roundWonRivalTeam;

    //at the end of each round
    public boolean isGameOver;
    public int pointsWonPlayerNow;
    public int pointsWonRivalNow;
    /**
     * Points carried from drawn rounds to the next decisive round.
     */
    public int tiePoints;

    public boolean isSingleClickEnabled;

    /**
     * Stays -1 until the first shuffle sets the seat.
     */
    public int shufflerPlayer = -1;
    public int cutterPlayer = -1;
    public int dealerPlayer = -1;
    public int starterPlayer = -1;

    /**
     * Set to -1 between tricks, meaning no lead suit yet.
     */
    public int suitToFollow;
    public int trumpPlayer;

    /**
     * Cards taken off by the last cut; 0 or MAX_CARDS means no cut was made.
     */
    public int cutCards = MAX_CARDS / 2;
    public boolean isHandExpanded = true;
    /**
     * true deals from the top and makes the top card trump; false uses the bottom card.
     */
    public boolean gameDealTop = true;

    public final int[] suitOrder = { 3, 2, 1, 4 };
    public final int[] rankOrder = { 6, 7, 8, 9, 10, 11, 15, 16, 17, 18 };
    public final int[] pointsOrder = { 0, 0, 0, 0, 0, 10, 3, 2, 4, 11 };
    public final int[] valueOrder = { 1, 2, 3, 4, 5, 9, 7, 6, 8, 10 };

    private MatchProperties() {

    }

    public static void initialize() {
        instance = new MatchProperties();
    }

    public static MatchProperties getInstance() {
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    /**
     * Starts a fresh game: it zeroes the score, sets round 1 and reads every option. Missing
     * values fall back to the defaults passed here, and a stored non-numeric string makes
     * Integer.parseInt throw NumberFormatException.
     */
    public void loadInitialProperties( Context context ) {
        isGameOver = false;
        roundWonPlayerTeam = 0;
        roundWonRivalTeam = 0;
        roundNum = 1;

        gameDifficult = Integer.parseInt( GameOptionsValues
                .getStringValue( context,
                        context.getString( R.string.key_difficult ),
                        "0" ) );

        // Play is clockwise only when the stored value equals the first entry of
        // game_order_values, which is also the default.
        String startClockwiseValue = context.getResources().getStringArray( R.array.game_order_values )[ 0 ];
        if ( GameOptionsValues.getStringValue( context, context.getString( R.string.key_order ), startClockwiseValue ).equals( startClockwiseValue ) )
            gameDirection = MatchConstants.GAME_CLOCKWISE;
        else
            gameDirection = MatchConstants.GAME_COUNTER_CLOCKWISE;

        if ( GameOptionsValues.getBooleanValue( context, context.getString( R.string.key_top_order ), true ) )
            gameTopDistOrder = MatchConstants.GAME_TOP_INVERT_DIR;
        else
            gameTopDistOrder = MatchConstants.GAME_TOP_SAME_DIR;

        if ( GameOptionsValues.getBooleanValue( context, context.getString( R.string.key_cut_start ), true ) )
            gameStartPlayer = MatchConstants.GAME_CUT_SAME_START;
        else
            gameStartPlayer = MatchConstants.GAME_CUT_NOT_START;

        gameNumRounds = Integer.parseInt( GameOptionsValues
                .getStringValue( context,
                        context.getString( R.string.key_num_rounds ),
                        "4" ) );

        // A true key_total_win selects the TRICKS condition, not POINTS.
        if ( GameOptionsValues.getBooleanValue( context, context.getString( R.string.key_total_win ), true ) )
            gameOneWinCondition = MatchConstants.GAME_ONE_WIN_TRICKS;
        else
            gameOneWinCondition = MatchConstants.GAME_ONE_WIN_POINTS;

        // A true key_total_result awards gameNumRounds, a whole game, rather than 4 points.
        if ( GameOptionsValues.getBooleanValue( context, context.getString( R.string.key_total_result ), true ) )
            gameOneWinResult = MatchConstants.GAME_ONE_WIN_GAME;
        else
            gameOneWinResult = MatchConstants.GAME_ONE_WIN_FOUR;

        gameTieResult = Integer.parseInt( GameOptionsValues
                .getStringValue( context,
                        context.getString( R.string.key_tie ),
                        String.valueOf( MatchConstants.GAME_TIE_ADD ) ) );

        isSingleClickEnabled = GameOptionsValues.getBooleanValue( context, context.getString( R.string.key_single_click ), false );
    }

    public void loadHandState( Context context ) {
        isHandExpanded = GameOptionsValues.getBooleanValue( context, context.getString( R.string.hand_state ), true );
    }

    /**
     * Restores the round state and options from a save, then refreshes the trump icon and score on
     * screen, so GameScreen must already exist. isSingleClickEnabled and isHandExpanded are not
     * taken from the save.
     */
    public void loadSavedProperties( SavedGame saveGame ) {
        state = saveGame.state;
        turn = saveGame.turn;
        turnNum = saveGame.turnNum;
        trickNum = saveGame.trickNum;
        roundNum = saveGame.roundNum;
        roundWonPlayerTeam = saveGame.roundWonPlayerTeam;
        roundWonRivalTeam = saveGame.roundWonRivalTeam;
        isGameOver = saveGame.isGameOver;
        pointsWonPlayerNow = saveGame.pointsWonPlayerNow;
        pointsWonRivalNow = saveGame.pointsWonRivalNow;
        tiePoints = saveGame.tiePoints;
        shufflerPlayer = saveGame.shufflerPlayer;
        cutterPlayer = saveGame.cutterPlayer;
        dealerPlayer = saveGame.dealerPlayer;
        starterPlayer = saveGame.starterPlayer;
        suitToFollow = saveGame.suitToFollow;
        trumpPlayer = saveGame.trumpPlayer;
        cutCards = saveGame.cutCards;
        gameDealTop = saveGame.gameDealTop;

        gameDifficult = saveGame.gameDifficult;
        gameDirection = saveGame.gameDirection;
        gameTopDistOrder = saveGame.gameTopDistOrder;
        gameStartPlayer = saveGame.gameStartPlayer;
        gameNumRounds = saveGame.gameNumRounds;
        gameOneWinCondition = saveGame.gameOneWinCondition;
        gameOneWinResult = saveGame.gameOneWinResult;
        gameTieResult = saveGame.gameTieResult;

        GameScreen.getInstance().gameUI.setPlayerTrumpIcon( trumpPlayer );
        GameScreen.getInstance().gameUI.updateOnScreenScore();
    }

}
