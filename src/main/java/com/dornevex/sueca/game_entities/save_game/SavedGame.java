/*
 * Serializable snapshot of a match, written by saveGame and read back by loadGame. Numbers and
 * flags hold match properties, and the objects that carry cards are kept as JSON strings.
 */
package com.dornevex.sueca.game_entities.save_game;

import java.io.Serializable;

public class SavedGame implements Serializable
{
	/**
	 * A fixed version id lets files written earlier deserialize after compatible field changes.
	 * Changing it makes old saves unreadable, and getSavedGame then returns null.
	 */
	private static final long serialVersionUID = 1L;

	public int state;
	public int turn; /* turn that occurred since the start of the round */
	public int turnNum; /* turn that occurred since the start of the game */

	public int trickNum;
	public int roundNum, roundWonPlayerTeam, roundWonRivalTeam;
	public boolean isGameOver;

	public int pointsWonPlayerNow;
	public int pointsWonRivalNow;
	public int tiePoints;

	public int shufflerPlayer;
	public int cutterPlayer;
	public int dealerPlayer;
	public int starterPlayer;

	public int suitToFollow;

	public String pilePlayer;
	public String pileRival;
	public String players;

	public String trump;
	public int trumpPlayer;

	public String deck;
	public String cardsPlayed;

	public int cutCards;

	public int gameDifficult;
	public int gameStartPlayer;
	public boolean gameDealTop;
	public int gameTopDistOrder;
	public int gameDirection;
	public int gameNumRounds;
	public int gameOneWinCondition;
	public int gameOneWinResult;
	public int gameTieResult;
}
