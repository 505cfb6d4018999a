/*
 * Builds events in the "game" category. The six-argument constructor makes a gameStart event, and
 * the eight-argument one makes a gameOver event that also records outcome and duration. Each
 * argument goes into the inherited properties map under a fixed key through setKeyValue. That
 * method skips the protected-key check, so the public setters can still change these values after
 * construction.
 */
package com.galrelio.bi.mobile_tracker.events;

public class GameEvent extends TrackerEvents{

    private static String GAME = "game";

    private static String GAME_ID = "gameId";
    private static String MODE = "mode";
    private static String DIFFICULTY_NAME = "difficultyName";
    private static String DIFFICULTY_VALUE = "difficultyValue";
    private static String VARIANT = "variant";
    private static String PLAYERS = "players";
    private static String OUTCOME = "playerOutcome";
    private static String DURATION = "duration";

    public enum EventName{
        GAME_START("gameStart"),
        GAME_OVER("gameOver");

        private String value;

        EventName(String name){
            this.value = name;
        }
    }

    public enum GameMode{
        SINGLEPLAYER("singleplayer"),
        MULTIPLAYER("multiplayer");

        private String value;

        GameMode(String mode){
            this.value = mode;
        }
    }

    public GameEvent(String gameId, GameMode mode, String gameLevel, int levelDifficulty,
                     String gameType, String players){

        this.category = GAME;
        this.name = EventName.GAME_START.value;

        // All eight keys are protected for both event names, so addEventProperty also refuses
        // outcome and duration on a gameStart event.
        setProtectedKeys();

        setGameId(gameId);
        setMode(mode);
        setDifficultyName(gameLevel);
        setDifficultyValue(levelDifficulty);
        setVariant(gameType);
        setPlayers(players);
    }

    public GameEvent(String gameId, GameMode mode, String gameLevel, int levelDifficulty,
                     String gameType, String players, String playerOutcome, String gameDuration){

        this.category = GAME;
        this.name = EventName.GAME_OVER.value;

        setProtectedKeys();

        setGameId(gameId);
        setMode(mode);
        setDifficultyName(gameLevel);
        setDifficultyValue(levelDifficulty);
        setVariant(gameType);
        setPlayers(players);
        setOutcome(playerOutcome);
        setDuration(gameDuration);
    }

    private void setProtectedKeys(){
        protectedKeys = new String[] { GAME_ID, MODE, DIFFICULTY_NAME, DIFFICULTY_VALUE, VARIANT, PLAYERS,
                                        OUTCOME, DURATION };
    }

    public void setGameId(String gameId){
        this.setKeyValue(GAME_ID, gameId);
    }

    public void setMode(GameMode mode){
        // Stores the enum's lowercase text, so MULTIPLAYER is recorded as "multiplayer"; a null
        // mode throws NullPointerException here.
        this.setKeyValue(MODE, mode.value);
    }

    public void setDifficultyName(String difficultyName){
        this.setKeyValue(DIFFICULTY_NAME, difficultyName);
    }

    public void setDifficultyValue(int difficultyValue){
        // Properties hold only strings, so a difficulty of 3 is stored as "3".
        this.setKeyValue(DIFFICULTY_VALUE, Integer.toString(difficultyValue));
    }

    public void setVariant(String gameVariant){
        this.setKeyValue(VARIANT, gameVariant);
    }

    public void setPlayers(String players){
        this.setKeyValue(PLAYERS, players);
    }

    public void setOutcome(String outcome){
        this.setKeyValue(OUTCOME, outcome);
    }

    public void setDuration(String gameDuration){
        this.setKeyValue(DURATION, gameDuration);
    }

}
