/*
 * Saves the running match to a private app file and restores it later. saveGame copies values from
 * the MatchProperties, GameElements and Match singletons into a SavedGame, with piles, players,
 * trump and played cards turned into JSON strings, and writes the object with Java serialization.
 * loadGame reads the object back and gives the scalar values to MatchProperties. It then rebuilds
 * the cards from JSON, attaches sprites taken from the deck's matching cards, and puts the cards
 * on screen before redrawing hands, showing hidden elements and handling control events. The other
 * methods check for, read or delete the same file.
 */
package com.dornevex.sueca.game_entities.save_game;

import android.content.Context;

import com.dornevex.sueca.game_entities.game.GameDimensions;
import com.dornevex.sueca.game_entities.game.GameElements;
import com.dornevex.sueca.game_entities.game.GameScreen;
import com.dornevex.sueca.game_entities.game.animation.GameAnimation;
import com.dornevex.sueca.game_entities.game.card.Card;
import com.dornevex.sueca.game_entities.match.Match;
import com.dornevex.sueca.game_entities.match.MatchProperties;
import com.dornevex.sueca.game_entities.match.Player;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SaveGame
{
	/**
	 * The same name is used for saving, loading, the existence check and deletion, so all of them
	 * act on one file in the app's internal files directory.
	 */
	private static final String SAVE_FILE_NAME = "SAVED_GAME";



	/**
	 * saves game to a 'SAVED_GAME' file, if any card was played.
	 */
	public static void saveGame(Context context)
	{
		// When every slot of cardsPlayed is null nothing is written, and any file from an earlier
		// save stays as it was.
		if (cardsPlayedHasAnyNotNull())
		{
			SavedGame savedGame = new SavedGame();
			savedGame.state = MatchProperties.getInstance().state;
			savedGame.turn = MatchProperties.getInstance().turn;
			savedGame.turnNum = MatchProperties.getInstance().turnNum;
			savedGame.trickNum = MatchProperties.getInstance().trickNum;
			savedGame.roundNum = MatchProperties.getInstance().roundNum;
			savedGame.roundWonPlayerTeam = MatchProperties.getInstance().roundWonPlayerTeam;
			savedGame.roundWonRivalTeam = MatchProperties.getInstance().roundWonRivalTeam;
			savedGame.isGameOver = MatchProperties.getInstance().isGameOver;
			savedGame.pointsWonPlayerNow = MatchProperties.getInstance().pointsWonPlayerNow;
			savedGame.pointsWonRivalNow = MatchProperties.getInstance().pointsWonRivalNow;
			savedGame.tiePoints = MatchProperties.getInstance().tiePoints;
			savedGame.shufflerPlayer = MatchProperties.getInstance().shufflerPlayer;
			savedGame.cutterPlayer = MatchProperties.getInstance().cutterPlayer;
			savedGame.dealerPlayer = MatchProperties.getInstance().dealerPlayer;
			savedGame.starterPlayer = MatchProperties.getInstance().starterPlayer;
			savedGame.suitToFollow = MatchProperties.getInstance().suitToFollow;
			// Objects that hold cards are stored as their toJson strings, so the serialized object
			// holds only primitives and strings.
			savedGame.pilePlayer = GameElements.getInstance().pilePlayer.toJson();
			savedGame.pileRival = GameElements.getInstance().pileRival.toJson();
			savedGame.players = Player.arrayToJson(Match.getInstance().players);
			savedGame.trump = GameElements.getInstance().trump.toJson();
			savedGame.trumpPlayer = MatchProperties.getInstance().trumpPlayer;
			savedGame.cardsPlayed = Card.arrayToJson(GameElements.getInstance().cardsPlayed);
			savedGame.cutCards = MatchProperties.getInstance().cutCards;
			savedGame.gameDealTop = MatchProperties.getInstance().gameDealTop;
			savedGame.gameDifficult = MatchProperties.getInstance().gameDifficult;
			savedGame.gameDirection = MatchProperties.getInstance().gameDirection;
			savedGame.gameTopDistOrder = MatchProperties.getInstance().gameTopDistOrder;
			savedGame.gameStartPlayer = MatchProperties.getInstance().gameStartPlayer;
			savedGame.gameNumRounds = MatchProperties.getInstance().gameNumRounds;
			savedGame.gameOneWinCondition = MatchProperties.getInstance().gameOneWinCondition;
			savedGame.gameOneWinResult = MatchProperties.getInstance().gameOneWinResult;
			savedGame.gameTieResult = MatchProperties.getInstance().gameTieResult;

			FileOutputStream fileOutputStream = null;
			ObjectOutputStream objectOutputStream = null;
			try
			{
				// MODE_PRIVATE truncates an existing file, so each save replaces the previous one
				// instead of appending to it.
				fileOutputStream = context.openFileOutput(SAVE_FILE_NAME, Context.MODE_PRIVATE);
				objectOutputStream = new ObjectOutputStream(fileOutputStream);
				objectOutputStream.writeObject(savedGame);
				fileOutputStream.getFD().sync();
			}
			catch (Exception e)
			{
				// A failed write is only printed, and saveGame returns normally, so callers get no
				// signal that the save did not happen.
				e.printStackTrace();
			}
			finally
			{
				// Closing the object stream also closes the FileOutputStream it wraps.
				if (objectOutputStream != null)
				{
					try
					{
						objectOutputStream.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}


	/**
	 * loads saved game from a 'SAVED_GAME' file.
	 */
	public static void loadGame(Context context)
	{
		// getSavedGame returns null on a missing or unreadable file; nothing is restored in that
		// case.
		SavedGame savedGame = (SavedGame) SaveGame.getSavedGame(context);
		if (savedGame == null)
		{
			return;
		}

		// Scalar match state is restored before any card objects are rebuilt.
		MatchProperties.getInstance().loadSavedProperties(savedGame);

		GameElements gameElements = GameElements.getInstance();

		/* load player card pile cards */
		gameElements.pilePlayer.fromJson(savedGame.pilePlayer);
		// Pile cards get textures and are added to the screen at position 0,0 with rotation 0.
		loadCardsSprite(0, 0, 0, gameElements.pilePlayer.cards);

		/* load rival card pile cards */
		gameElements.pileRival.fromJson(savedGame.pileRival);
		// The rival pile is handled like the player's pile: it is decoded from JSON and then given
		// deck sprites at the origin.
		SaveGame.loadCardsSprite(0, 0, 0, gameElements.pileRival.cards);

		/* load trump card */
		SaveGame.loadTrump(savedGame.trump);

		/* load cards played */
		Card[] playedCards = Card.jsonToArray(savedGame.cardsPlayed);
		// A null array from Card.jsonToArray skips the played-card step entirely.
		if (playedCards != null)
		{
			for (int i = 0; i < playedCards.length; i++)
			{
				// A slot is filled only when the saved slot holds a card and the current slot is
				// empty, so a card already in cardsPlayed is kept. The saved card is copied into a
				// new Card instead of being stored directly.
				if (playedCards[i] != null && gameElements.cardsPlayed[i] == null)
				{
					gameElements.cardsPlayed[i] = new Card();

					gameElements.cardsPlayed[i].copyFrom(playedCards[i]);

					// Slot i takes its own position and rotation from the GameDimensions arrays.
					// Those arrays and cardsPlayed must be at least as long as the decoded array,
					// or indexing throws.
					loadCardsSprite(GameDimensions.usedCardPosX[i], GameDimensions.usedCardPosY[i],
							GameDimensions.USE_CARD_R[i], gameElements.cardsPlayed[i]);
					// The card object is hidden but its face sprite is shown, so a played card
					// appears face up at its table spot.
					gameElements.cardsPlayed[i].setVisible(false);
					gameElements.cardsPlayed[i].sprite.setVisible(true);
				}
			}
		}

		/* load cards in players hands */
		Player[] players = Player.jsonToArray(savedGame.players);
		// The decoded array replaces the whole players array of the match.
		Match.getInstance().players = players;
		for (int i = 0; i < players.length; i++)
		{
			// Each player's card list is read at indices 0 to 9, so it must hold at least ten
			// entries. Null entries stand for empty positions and are skipped.
			for (int j = 0; j < 10; j++)
			{
				if (Match.getInstance().players[i].cards.get(j) != null)
				{
					Card card = Match.getInstance().players[i].cards.get(j);
					loadCardsSprite(0, 0, 0, card);
					// Hand cards are added to the screen hidden, and the calls that follow decide
					// how they are shown.
					card.setVisible(false);
				}
			}
		}

		GameAnimation.getInstance().defineInitialPlayersHand(true);

		GameScreen.getInstance().showHiddenElements();

		Match.getInstance().handleControlEvents();
	}


	/**
	 * load trump card sprites
	 */
	private static void loadTrump(String trumpJson)
	{
		GameElements ge = GameElements.getInstance();

		ge.trump.fromJson(trumpJson);

		// The JSON holds only suit and rank, so the trump's face texture comes from the deck card
		// with the same suit and rank.
		ge.defineTrumpSprite(GameElements.getInstance().deck.findCard(
				ge.trump.suit, ge.trump.rank).sprite.getTextureRegion());

		ge.trump.spriteBack.setVisible(false);
		ge.trump.sprite.setVisible(true);
		// The restored trump is shown face up at three quarters scale and unrotated at the trump
		// position, and the trump background is made fully opaque.
		ge.trump.sprite.setScale(0.75f);

		ge.trump.setPosition(GameDimensions.trumpPosX, GameDimensions.trumpPosY);
		ge.trump.setRotation(0);
		GameScreen.getInstance().gameUI.trumpBkg.setAlpha(1);
	}


	/**
	 * set textures sprites to cards objects
	 */
	private static void loadCardsSprite(float posX, float posY, int rotation, Card... cards)
	{
		// Null cards in the varargs are skipped. Each card gets the same sprite and layer objects
		// as its deck twin, so the deck card and the loaded card share one on-screen sprite.
		for (Card card : cards)
		{
			if (card != null)
			{
				/* get card sprites texture */
				Card deckCard = GameElements.getInstance().deck.findCard(card.suit, card.rank);

				/* associate sprites to cards */
				card.sprite = deckCard.sprite;
				card.spriteBack = deckCard.spriteBack;
				card.layerNotSelectableCard = deckCard.layerNotSelectableCard;
				card.layerTrump = deckCard.layerTrump;

				/* put card in the screen */
				GameScreen.getInstance().addCardToScreen(card, posX, posY, rotation);
			}
		}
	}


	/**
	 * verify if 'cardsPlayed' array has any not null element
	 */
	private static boolean cardsPlayedHasAnyNotNull()
	{
		// Stops at the first non-null card; an empty or all-null array gives false.
		for (Card card : GameElements.getInstance().cardsPlayed)
		{
			if (card != null)
			{
				return true;
			}
		}

		return false;
	}


	/**
	 * verify if has saved game with the given file name
	 */
	public static boolean hasSavedGame(Context context, String fileName)
	{
		// Existence is tested by opening the file. Any exception, a missing file included, gives
		// false.
		boolean hasFile = true;

		Context appContext = context.getApplicationContext();
		try
		{
			FileInputStream fileInputStream = appContext.openFileInput(fileName);
			// The stream is only opened to probe the file, so it is closed right away.
			fileInputStream.close();
		}
		catch (Exception e)
		{
			hasFile = false;
		}

		return hasFile;
	}

	/**
	 * verify if has saved game with the file name setted in 'SAVE_FILE_NAME'
	 */
	public static boolean hasSavedGame(Context context)
	{
		return hasSavedGame(context, SAVE_FILE_NAME);
	}


	/**
	 * read and return <i>object</i> of type {@link SavedGame}, and deserialize him.
	 */
	public static Object getSavedGame(Context context, String fileName)
	{
		// Stays null unless readObject succeeds, so a missing, unreadable or incompatible file
		// yields null.
		Object result = null;

		FileInputStream fileInputStream = null;
		ObjectInputStream objectInputStream = null;
		Context appContext = context.getApplicationContext();
		try
		{
			fileInputStream = appContext.openFileInput(fileName);
			objectInputStream = new ObjectInputStream(fileInputStream);
			result = objectInputStream.readObject();
		}
		catch (Exception e)
		{
			/* a missing or unreadable file yields null */
		}
		finally
		{
			if (objectInputStream != null)
			{
				try
				{
					objectInputStream.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * read and return <i>object</i> of type {@link SavedGame}, and deserialize him, with the default
	 * file name
	 */
	public static Object getSavedGame(Context context)
	{
		return getSavedGame(context, SAVE_FILE_NAME);
	}


	/**
	 * Deletes file 'SAVE_FILE_NAME'.
	 */
	public static void clearSavedGame(Context context)
	{
		try
		{
			Context appContext = context.getApplicationContext();
			File dir = appContext.getFilesDir();
			File file = new File(dir, SAVE_FILE_NAME);
			// The boolean result of delete is ignored, so deleting a file that does not exist is
			// silently a no-op.
			file.delete();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
