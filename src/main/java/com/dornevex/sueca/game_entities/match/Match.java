/*
 * Runs one four-player trick-taking match as a singleton over the shared MatchProperties and
 * GameElements. newGame and startNewRound seat the players, shuffle and place the cards on screen.
 * They then hand over to handleControlEvents, a state machine keyed on MatchProperties.state. Each
 * step sets the next state before acting. It then calls handleControlEvents again from an
 * animation callback or directly, or, on the human seat, shows a popup or enables card touch and
 * returns. After ten tricks finishRound scores the round and notifies the IMatchEvents listener.
 * initialize must run before getInstance returns anything, and MatchProperties and GameElements
 * must already exist.
 */
package com.dornevex.sueca.game_entities.match;

import android.content.Context;

import com.dornevex.sueca.game_entities.game.GameDimensions;
import com.dornevex.sueca.game_entities.game.GameElements;
import com.dornevex.sueca.game_entities.game.GameInputHandler;
import com.dornevex.sueca.game_entities.game.GameScreen;
import com.dornevex.sueca.game_entities.game.animation.GameAnimation;
import com.dornevex.sueca.game_entities.game.animation.IGameAnimation;
import com.dornevex.sueca.game_entities.game.card.Card;
import com.dornevex.sueca.game_entities.game.card.Deck;
import com.dornevex.sueca.game_entities.save_game.SaveGame;

public class Match {
    /**
     * Single shared instance; it is null until initialize runs and again after destroy.
     */
    private static Match instance;
    /**
     * finishRound calls this listener without a null check, so setListener must run before any
     * round ends.
     */
    private IMatchEvents matchEvents;
    /**
     * Indexed by seat: PLAYER_POS is the human and PARTNER_POS the teammate, and seats 1 and 3
     * form the rival team.
     */
    public Player[] players = new Player[4];
    /**
     * Android context used to save the game during play and to reload options when a finished game
     * restarts.
     */
    private Context context;

    private Match( Context context ) {
        this.context = context;
    }

    public static void initialize( Context context ) {
        instance = new Match( context );
    }

    public static Match getInstance() {
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    public void setListener( IMatchEvents iMatchEvents ) {
        matchEvents = iMatchEvents;
    }

    /**
     * Starts the first round: it seats the players, picks a random seat as the first shuffler,
     * shuffles and places every card sprite, then enters the state machine through startRound. It
     * reads the difficulty already held in MatchProperties and does not reload the options.
     */
    public void newGame() {
        for ( int i = 0; i < MatchConstants.NUM_PLAYERS; i++ ) {
            // The human always takes PLAYER_POS, and the other seats get an AI type from the
            // difficulty option. A difficulty that matches none of the three cases assigns nothing
            // to that seat.
            if ( i == MatchConstants.PLAYER_POS )
                players[ i ] = new Player( Player.HUMAN );
            else
                switch ( MatchProperties.getInstance().gameDifficult ) {
                case MatchConstants.GAME_EASY:
                    players[ i ] = new Player( Player.AI_EASY );
                    break;
                case MatchConstants.GAME_MEDIUM:
                    players[ i ] = new Player( Player.AI_MEDIUM );
                    break;
                case MatchConstants.GAME_HARD:
                    players[ i ] = new Player( Player.AI_HARD );
                    break;
                }
        }

        // Math.random() is below 1, so the product truncates to a seat from 0 to 3. The SHUFFLE
        // step makes this seat the shuffler.
        MatchProperties.getInstance().turn = ( int ) ( Math.random() * MatchConstants.NUM_PLAYERS );

        //7. Baralhar
        GameElements.getInstance().deck.shuffle();

        //8. Distribuir as cartas
        Deck playerCards = new Deck( MatchProperties.MAX_CARDS );
        // Hands are cut from a copy, so the shared deck keeps all forty cards. These hands only
        // position the sprites now; the DEAL step replaces them by dealing from the shared deck
        // itself.
        playerCards.copyFrom( GameElements.getInstance().deck );
        for ( int i = 0; i < MatchConstants.NUM_PLAYERS; i++ ) {
            players[ i ].cards = playerCards.removeTopDeck( MatchProperties.MAX_CARDS_ON_HAND );
            ( players[ i ].cards ).numCards = MatchProperties.MAX_CARDS_ON_HAND;
            // Every sprite is placed at the distribution point and rotation of the one seat chosen
            // above.
            for ( int j = 0; j < MatchProperties.MAX_CARDS_ON_HAND; j++ )
                GameScreen.getInstance().addCardToScreen( players[ i ].cards.get( j ),
                        GameDimensions.distributePosX[ MatchProperties.getInstance().turn ], GameDimensions.distributePosY[ MatchProperties.getInstance().turn ],
                        GameDimensions.RELATIVE_DECK_R[ MatchProperties.getInstance().turn ] );
        }

        GameScreen.getInstance().hideUnavailableElements();

        startRound();
    }

    public void startNewRound() {
        GameScreen.getInstance().resetEntitiesZIndex();

        // If the last round ended the game, the options are reloaded and the match score is
        // zeroed, so a new game also starts here.
        if ( MatchProperties.getInstance().isGameOver )
            MatchProperties.getInstance().loadInitialProperties( context );
        else
            ++MatchProperties.getInstance().roundNum;

        //update ui
        GameScreen.getInstance().gameUI.updateOnScreenScore();

        // The shuffler moves one seat in the play direction. For example, shuffler 3 clockwise
        // gives 4 % 4 = 0, and shuffler 0 counter-clockwise gives -1 + 4 = 3.
        MatchProperties.getInstance().turn = MatchProperties.getInstance().shufflerPlayer + MatchProperties.getInstance().gameDirection;
        // The step is only +1 or -1, so a single +4 or % 4 brings the seat back into 0..3.
        if ( MatchProperties.getInstance().turn < 0 ) {
            MatchProperties.getInstance().turn += MatchConstants.NUM_PLAYERS;
        }
        else {
            MatchProperties.getInstance().turn = MatchProperties.getInstance().turn % MatchConstants.NUM_PLAYERS;
        }

        //7. Baralhar
        GameElements.getInstance().trump.setVisible( false );
        // Both team piles are joined back into the deck before the shuffle. This must come before
        // resetRound, which calls reset on both piles.
        GameElements.getInstance().deck.join( GameElements.getInstance().pilePlayer );
        GameElements.getInstance().deck.join( GameElements.getInstance().pileRival );
        GameElements.getInstance().deck.shuffle();

        //8. Distribuir as cartas
        Deck playerCards = new Deck( MatchProperties.MAX_CARDS );
        playerCards.copyFrom( GameElements.getInstance().deck );
        resetRound();
        for ( int i = 0; i < MatchConstants.NUM_PLAYERS; i++ ) {
            players[ i ].cards = playerCards.removeTopDeck( MatchProperties.MAX_CARDS_ON_HAND );
            ( players[ i ].cards ).numCards = MatchProperties.MAX_CARDS_ON_HAND;
            // Last round's sprites are hidden and reset in scale, alpha, position and rotation, so
            // each one starts at the new turn seat's distribution point.
            for ( int j = 0; j < MatchProperties.MAX_CARDS_ON_HAND; j++ ) {
                ( players[ i ].cards ).get( j ).setVisible( false );
                ( players[ i ].cards ).get( j ).setScale( 1 );
                ( players[ i ].cards ).get( j ).setAlpha( 1 );
                ( players[ i ].cards ).get( j ).setPosition( GameDimensions.distributePosX[ MatchProperties.getInstance().turn ],
                        GameDimensions.distributePosY[ MatchProperties.getInstance().turn ] );
                ( players[ i ].cards ).get( j ).setRotation( GameDimensions.RELATIVE_DECK_R[ MatchProperties.getInstance().turn ] );
            }
        }

        MatchProperties.getInstance().state = MatchConstants.STATE_SHUFFLE;
        handleControlEvents();
    }

    /**
     * Scores the round from the points in the two team piles. The winner gets 1 point, or 2 if the
     * losers are under MIN_POINTS_DOUBLE. It gets the whole-game award if the losers have 0 points
     * under the POINTS condition, or an empty pile under the TRICKS condition. Carried tie points
     * are added and then cleared. For example, 95 to 25 with 1 tie point gives the player team 2 +
     * 1 = 3.
     */
    public void finishRound() {
        //8. Determinar pontuação
        MatchProperties properties = MatchProperties.getInstance();
        GameElements gameElements = GameElements.getInstance();

        if ( gameElements.pilePlayer.getTotalPoints() > gameElements.pileRival.getTotalPoints() ) {
            if ( gameElements.pileRival.getTotalPoints() < MatchConstants.MIN_POINTS_DOUBLE ) {
                if ( ( properties.gameOneWinCondition == MatchConstants.GAME_ONE_WIN_POINTS ) && ( gameElements.pileRival.getTotalPoints() == 0 ) ) {
                    properties.state = MatchConstants.STATE_END_FLAG;
                    // The whole-game award sets state to END_FLAG. It is worth 4 under
                    // GAME_ONE_WIN_FOUR, otherwise gameNumRounds, which alone passes the game-over
                    // test below.
                    if ( properties.gameOneWinResult == MatchConstants.GAME_ONE_WIN_FOUR )
                        properties.pointsWonPlayerNow = 4;
                    else
                        properties.pointsWonPlayerNow = properties.gameNumRounds;
                }
                else if ( ( properties.gameOneWinCondition == MatchConstants.GAME_ONE_WIN_TRICKS ) && ( gameElements.pileRival.numCards == 0 ) ) {
                    properties.state = MatchConstants.STATE_END_FLAG;
                    if ( properties.gameOneWinResult == MatchConstants.GAME_ONE_WIN_FOUR )
                        properties.pointsWonPlayerNow = 4;
                    else
                        properties.pointsWonPlayerNow = properties.gameNumRounds;
                }
                else {
                    properties.pointsWonPlayerNow = 2;
                }
            }
            else
                properties.pointsWonPlayerNow = 1;

            // Points from drawn rounds go to the winner of the next decisive round.
            properties.pointsWonPlayerNow += properties.tiePoints;
            properties.tiePoints = 0;

            properties.roundWonPlayerTeam += properties.pointsWonPlayerNow;

            // For example, with gameNumRounds 4, a team at 3 that wins 1 point reaches 4 and ends
            // the game.
            if ( properties.roundWonPlayerTeam >= properties.gameNumRounds )
                properties.isGameOver = true;

        }
        else if ( gameElements.pilePlayer.getTotalPoints() < gameElements.pileRival.getTotalPoints() ) {
            // This branch mirrors the one above, with the rival team as the winner.
            if ( gameElements.pilePlayer.getTotalPoints() < MatchConstants.MIN_POINTS_DOUBLE ) {
                if ( ( properties.gameOneWinCondition == MatchConstants.GAME_ONE_WIN_POINTS ) && ( gameElements.pilePlayer.getTotalPoints() == 0 ) ) {
                    properties.state = MatchConstants.STATE_END_FLAG;
                    if ( properties.gameOneWinResult == MatchConstants.GAME_ONE_WIN_FOUR )
                        properties.pointsWonRivalNow = 4;
                    else
                        properties.pointsWonRivalNow = properties.gameNumRounds;
                }
                else if ( ( properties.gameOneWinCondition == MatchConstants.GAME_ONE_WIN_TRICKS ) && ( gameElements.pilePlayer.numCards == 0 ) ) {
                    properties.state = MatchConstants.STATE_END_FLAG;
                    if ( properties.gameOneWinResult == MatchConstants.GAME_ONE_WIN_FOUR )
                        properties.pointsWonRivalNow = 4;
                    else
                        properties.pointsWonRivalNow = properties.gameNumRounds;
                }
                else {
                    properties.pointsWonRivalNow = 2;
                }
            }
            else
                properties.pointsWonRivalNow = 1;

            properties.pointsWonRivalNow += properties.tiePoints;
            properties.tiePoints = 0;

            properties.roundWonRivalTeam += properties.pointsWonRivalNow;

            if ( properties.roundWonRivalTeam >= properties.gameNumRounds )
                properties.isGameOver = true;
        }
        else {
            // On a draw no team scores. With the default of 1, two draws in a row carry 2 points
            // forward.
            properties.tiePoints += properties.gameTieResult;
        }

        // isGameOver also makes the next startNewRound reload options and reset the score.
        if ( properties.isGameOver )
            matchEvents.OnEndMatch();
        else
            matchEvents.OnEndTurn();
    }

    /**
     * Advances the round by one step per call, in the order SHUFFLE, CHOOSE_CUT, CUT, DEAL_TYPE,
     * DEAL, PLAYER_HAND, then PLAYING. PLAYING is entered once per card and once per trick close.
     * Each case writes the next state first, so the next call continues at the right step.
     */
    public void handleControlEvents() {
        final MatchProperties properties = MatchProperties.getInstance();
        final GameAnimation animation = GameAnimation.getInstance();
        final GameElements gameElements = GameElements.getInstance();
        final GameScreen gameScreen = GameScreen.getInstance();
        switch ( properties.state ) {
        case MatchConstants.STATE_SHUFFLE:
            // The turn seat becomes the shuffler, and the cutter, dealer and starter seats are
            // derived from it in turn.
            properties.shufflerPlayer = properties.turn;
            IGameAnimation iGameAnimation = new IGameAnimation() {
                @Override
                public void onAnimationEnd() {
                    properties.state = MatchConstants.STATE_CHOOSE_CUT;
                    // The cutter sits opposite the shuffler: shuffler 3 gives (3 + 2) % 4 = 1.
                    properties.turn += MatchConstants.PARTNER_POS;
                    properties.turn = properties.turn % MatchConstants.NUM_PLAYERS;
                    properties.cutterPlayer = properties.turn;
                    animation.sendAnimation( new IGameAnimation() {
                        @Override
                        public void onAnimationEnd() {
                            handleControlEvents();
                        }
                    } );
                }
            };
            animation.shuffleAnimation( iGameAnimation );
            break;
        case MatchConstants.STATE_CHOOSE_CUT:
            // The state moves on before the popup shows, so the next handleControlEvents call
            // performs the cut step.
            properties.state = MatchConstants.STATE_CUT;
            if ( properties.turn == MatchConstants.PLAYER_POS )
                gameScreen.gamePopupDeckCut.show();
            else {
                // An AI cutter records a half-deck cut of 20 of 40 cards, which the CUT step
                // treats as a real cut and animates.
                gameElements.deck.cut( -1 );
                properties.cutCards = properties.MAX_CARDS / 2;
                handleControlEvents();
            }

            break;
        case MatchConstants.STATE_DEAL_TYPE:
            properties.state = MatchConstants.STATE_DEAL;
            if ( properties.turn == MatchConstants.PLAYER_POS )
                gameScreen.gamePopupDeal.show();
            else {
                // An AI dealer picks top or bottom with equal chance.
                properties.gameDealTop = Math.random() < 0.5;
                handleControlEvents();
            }
            break;
        case MatchConstants.STATE_DEAL:
            properties.state = MatchConstants.STATE_PLAYER_HAND;
            Card trumpCard;
            // The trump is the top card when dealing from the top and the bottom card otherwise.
            // Seats are served in index order, not in play direction. The turn seat is served
            // first in the top case and last in the bottom case.
            if ( properties.gameDealTop ) {
                trumpCard = gameElements.deck.getTop();

                ( players[ properties.turn ] ).cards = gameElements.deck.removeTopDeck( MatchProperties.MAX_CARDS_ON_HAND );
                ( players[ properties.turn ] ).cards.orderByValue();
                for ( int i = 0; i < MatchConstants.NUM_PLAYERS; i++ ) {
                    if ( i != properties.turn ) {
                        players[ i ].cards = gameElements.deck.removeTopDeck( MatchProperties.MAX_CARDS_ON_HAND );
                        ( players[ i ] ).cards.orderByValue();
                    }
                }
            }
            else {
                trumpCard = gameElements.deck.getBottom();

                for ( int i = 0; i < MatchConstants.NUM_PLAYERS; i++ ) {
                    if ( i != properties.turn ) {
                        players[ i ].cards = gameElements.deck.removeTopDeck( MatchProperties.MAX_CARDS_ON_HAND );
                        ( players[ i ] ).cards.orderByValue();
                    }
                }

                ( players[ properties.turn ] ).cards = gameElements.deck.removeTopDeck( MatchProperties.MAX_CARDS_ON_HAND );
                ( players[ properties.turn ] ).cards.orderByValue();
            }
            // Copies the fields rather than the reference, so trump stays valid after trumpCard
            // leaves the deck.
            gameElements.trump.suit = trumpCard.suit;
            gameElements.trump.rank = trumpCard.rank;
            gameElements.trump.points = trumpCard.points;
            gameElements.trump.value = trumpCard.value;
            gameElements.defineTrumpSprite( trumpCard.sprite.getTextureRegion() );

            animation.distAnimation( new IGameAnimation() {
                @Override
                public void onAnimationEnd() {
                    handleControlEvents();
                }
            } );
            break;
        case MatchConstants.STATE_PLAYER_HAND:
            properties.state = MatchConstants.STATE_PLAYING;
            animation.defineInitialPlayersHand( false );
            animation.showPlayerHand( new IGameAnimation() {
                @Override
                public void onAnimationEnd() {
                    try {
                        // The starter sits gameStartPlayer seats (1 or 2) past the dealer in play
                        // direction. Dealer 3 clockwise with 2 steps gives 5 % 4 = 1, and dealer 0
                        // counter-clockwise with 2 steps gives -2 + 4 = 2.
                        properties.turn += properties.gameStartPlayer * properties.gameDirection;
                        if ( properties.turn < 0 ) {
                            properties.turn += MatchConstants.NUM_PLAYERS;
                        }
                        else {
                            properties.turn = properties.turn % MatchConstants.NUM_PLAYERS;
                        }

                        properties.starterPlayer = properties.turn;

                        gameScreen.showHiddenElements();
                        gameScreen.registerTouchArea( GameScreen.getInstance().gameUI.usedCardShape );
                        handleControlEvents();
                    }
                    catch ( NullPointerException e ) {
                        // A NullPointerException anywhere in this callback ends it without
                        // advancing the flow.
                        return;
                    }
                }
            } );
            break;
        case MatchConstants.STATE_PLAYING:
            // A round has ten tricks, one per card in each hand; trickNum counts the tricks
            // already closed.
            if ( properties.trickNum >= MatchProperties.MAX_CARDS_ON_HAND ) {
                properties.trickNum = 0;
                finishRound();
            }
            else if ( properties.turnNum < MatchConstants.NUM_PLAYERS ) {
                // The game is saved before each card is chosen.
                SaveGame.saveGame( context );
                // On the human seat, card touch is enabled and the call returns; an AI seat picks
                // and plays its card at once through useCard.
                if ( properties.turn == MatchConstants.PLAYER_POS ) {
                    animation.animateUsedCardsShape( true );
                    GameInputHandler.getInstance().setPlayerCardsTouch( true );
                    gameScreen.putLayersOnCards();
                }
                else {
                    GameInputHandler.getInstance().setPlayerCardsTouch( false );
                    Card card = GameInputHandler.getInstance().AISelectCard();
                    GameInputHandler.getInstance().useCard( card );
                }
            }
            else {
                // Finds the trick winner in seat order. The lead suit counts until a trump
                // appears; then suitToFollow switches to trump, that card becomes the best, and
                // only higher trumps beat it. For example, with spades trump and hearts led, seats
                // holding hearts 5, spades 2, spades 8 and hearts 10 give seat 2.
                int suitToFollow = properties.suitToFollow;
                int indexWinningPlayer = -1;
                int maxVal = 0;
                for ( int i = 0; i < MatchConstants.NUM_PLAYERS; i++ ) {
                    Card card = gameElements.cardsPlayed[ i ];
                    if ( card != null ) {
                        if ( gameElements.trump != null ) {
                            if ( ( card.suit == gameElements.trump.suit ) && ( suitToFollow != gameElements.trump.suit ) ) {
                                suitToFollow = gameElements.trump.suit;
                                maxVal = card.value;
                                indexWinningPlayer = i;
                            }
                        }
                        if ( ( card.suit == suitToFollow ) && ( card.value > maxVal ) ) {
                            maxVal = card.value;
                            indexWinningPlayer = i;
                        }
                    }
                }

                // The trick winner leads the next trick.
                properties.turn = indexWinningPlayer;

                animation.animateCardsWon( new IGameAnimation() {
                    @Override
                    public void onAnimationEnd() {
                        Card card0 = gameElements.cardsPlayed[ 0 ];
                        for ( int i = 0; i < gameElements.cardsPlayed.length; i++ ) {
                            // Seats 0 and 2 make up the player team. The four cards go to the
                            // winning team's pile, and each slot is cleared for the next trick.
                            if ( ( properties.turn == MatchConstants.PLAYER_POS ) || ( properties.turn == MatchConstants.PARTNER_POS ) )
                                gameElements.pilePlayer.addBottom( gameElements.cardsPlayed[ i ] );
                            else
                                gameElements.pileRival.addBottom( gameElements.cardsPlayed[ i ] );
                            gameElements.cardsPlayed[ i ] = null;
                        }

                        // Clearing turnNum and suitToFollow opens a new trick, and the trickNum
                        // increment moves the round toward its ten-trick end.
                        properties.turnNum = 0;
                        properties.suitToFollow = -1;
                        properties.trickNum++;

                        handleControlEvents();
                    }
                } );
            }
            break;
        case MatchConstants.STATE_CUT:
            properties.state = MatchConstants.STATE_DEAL_TYPE;
            // A cut of 0 or all 40 cards skips the cut animation and runs the same callback at
            // once.
            if ( ( properties.cutCards == 0 ) || ( properties.cutCards == properties.MAX_CARDS ) ) {
                iGameAnimation = new IGameAnimation() {
                    @Override
                    public void onAnimationEnd() {
                        // The dealer sits one seat back, against play direction, from the cutter.
                        // Cutter 1 clockwise gives 0, and cutter 3 counter-clockwise gives 4 % 4 =
                        // 0.
                        properties.turn -= properties.gameDirection;
                        if ( properties.turn < 0 ) {
                            properties.turn += MatchConstants.NUM_PLAYERS;
                        }
                        else {
                            properties.turn = properties.turn % MatchConstants.NUM_PLAYERS;
                        }
                        properties.dealerPlayer = properties.turn;
                        animation.sendAnimation( new IGameAnimation() {
                            @Override
                            public void onAnimationEnd() {
                                handleControlEvents();
                            }
                        } );
                    }
                };
                iGameAnimation.onAnimationEnd();
            }
            else {
                iGameAnimation = new IGameAnimation() {
                    @Override
                    public void onAnimationEnd() {
                        properties.turn -= properties.gameDirection;
                        if ( properties.turn < 0 ) {
                            properties.turn += MatchConstants.NUM_PLAYERS;
                        }
                        else {
                            properties.turn = properties.turn % MatchConstants.NUM_PLAYERS;
                        }

                        properties.dealerPlayer = properties.turn;
                        animation.sendAnimation( new IGameAnimation() {
                            @Override
                            public void onAnimationEnd() {
                                handleControlEvents();
                            }
                        } );
                    }
                };
                animation.cutAnimation( iGameAnimation );
            }
            break;
        }
    }

    /**
     * Clears the round state, then runs the state machine from SHUFFLE for the current turn seat.
     */
    public void startRound() {
        resetRound();
        handleControlEvents();
    }

    /**
     * Resets per-round values: points won this round, both piles, the lead suit, the card and
     * trick counters, and state back to SHUFFLE. The match score and carried tie points are left
     * untouched.
     */
    private void resetRound() {
        GameScreen.getInstance().gameUI.hidePlayersTrumpIcon();
        MatchProperties.getInstance().pointsWonPlayerNow = 0;
        MatchProperties.getInstance().pointsWonRivalNow = 0;
        GameElements.getInstance().pilePlayer.reset();
        GameElements.getInstance().pileRival.reset();
        MatchProperties.getInstance().suitToFollow = -1;
        MatchProperties.getInstance().turnNum = 0;
        MatchProperties.getInstance().trickNum = 0;
        MatchProperties.getInstance().state = MatchConstants.STATE_SHUFFLE;
    }
}
