/*
 * Drives the card-table animations of a four-seat card game: fading the used-cards shape,
 * highlighting and collecting a trick, laying out and flipping hands, a cut and shuffle shown with
 * two cards, and dealing ten cards to each seat before or after revealing the trump. Each sequence
 * is a chain of CoreAnimation calls whose IGameAnimation end callbacks start the next step, often
 * by calling the same method again, so the caller learns of completion only through its own
 * callback. The single instance shares animState, animStateAux and repeatableAnimationCount across
 * showPlayerHand, shuffleAnimation and sendPlayerCards, so two of these sequences must not run at
 * the same time. Positions and rotations come from GameDimensions arrays indexed by seat 0 to 3,
 * and only seat 0 gets the expand/compress button and the face-up option.
 */
package com.dornevex.sueca.game_entities.game.animation;

import com.dornevex.sueca.game_entities.game.GameDimensions;
import com.dornevex.sueca.game_entities.game.GameElements;
import com.dornevex.sueca.game_entities.game.GameScreen;
import com.dornevex.sueca.game_entities.game.card.Card;
import com.dornevex.sueca.game_entities.game.card.Deck;
import com.dornevex.sueca.game_entities.match.Match;
import com.dornevex.sueca.game_entities.match.MatchProperties;
import com.dornevex.sueca.game_entities.match.Player;
import com.dornevex.sueca.game_entities.ui.GameUI;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.modifier.ease.EaseStrongIn;
import org.anddev.andengine.util.modifier.ease.EaseStrongOut;

public class GameAnimation {
    /**
     * Set by initialize and cleared by destroy; getInstance returns null outside that window.
     */
    private static GameAnimation instance;

    /**
     * Step counter shared by several sequences: the card slot 0 to 9 in showPlayerHand and
     * sendPlayerCards, and the outgoing (0) or return (1) phase in shuffleAnimation. Each of these
     * leaves it at 0 when it finishes, and the next sequence relies on that.
     */
    private int animState = 0;
    /**
     * Counts finished flips in showPlayerHand; it reads 9 on the tenth completed flip, which
     * triggers the caller's callback.
     */
    private int animStateAux = 0;
    /**
     * Shuffle pass counter; a shuffle starts it at 0 (four out-and-back passes), cutAnimation at 3
     * (one pass); it goes back to 0 when the sequence ends.
     */
    private int repeatableAnimationCount = 0;

    public static void initialize() {
        instance = new GameAnimation();
    }

    public static GameAnimation getInstance() {
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    /**
     * This method shows or hides the used cards shape
     * @param bShow
     */
    public void animateUsedCardsShape(boolean bShow) {
        animateUsedCardsShape(bShow, null);
    }

    /**
     * This method shows or hides the used cards shape
     * @param bShow
     * @param pOnAnimationEnd
     */
    public void animateUsedCardsShape(boolean bShow, IGameAnimation pOnAnimationEnd) {
        float fInitialAlpha, fFinalAlpha;

        // Showing fades from 0 to 1 and hiding from 1 to 0; the start value is forced rather than
        // read from the shape.
        if(bShow) {
            fInitialAlpha = 0;
            fFinalAlpha = 1;
        } else {
            fInitialAlpha = 1;
            fFinalAlpha = 0;
        }

        // Uses no easing; pOnAnimationEnd may be null, as the one-argument overload passes.
        new CoreAnimation().alphaAnimation(GameScreen.getInstance().gameUI.usedCardShape,
                AnimationTime.animShowHide, fInitialAlpha, fFinalAlpha, null, pOnAnimationEnd);
    }

    /**
     * This method shows the winner card animation
     * @param pOnAnimationEnd
     */
    public void showWinnerCard(final IGameAnimation pOnAnimationEnd) {
        // The winning card is read from cardsPlayed at the index of the current turn, so turn must
        // already point at the winning seat.
        final Card winnerCard = GameElements.getInstance().cardsPlayed[MatchProperties.getInstance().turn];
        final CoreAnimation coreAnimation = new CoreAnimation();

        // Grows from the current scale to 1.3, then the nested callback shrinks it from 1.3 to 1
        // and holds for animShowWinnerCard before the caller's callback runs; all three steps
        // share one CoreAnimation.
        coreAnimation.scaleAnimation(winnerCard.sprite, AnimationTime.animCardScale, winnerCard.sprite.getScaleX(), 1.3f,
                winnerCard.sprite.getScaleY(), 1.3f, null,
                new IGameAnimation() {
                    @Override
                    public void onAnimationEnd() {
                        coreAnimation.scaleAnimation(winnerCard.sprite, AnimationTime.animCardScale, 1.3f, 1f, 1.3f, 1f, null,
                                new IGameAnimation() {
                                    @Override
                                    public void onAnimationEnd() {
                                        coreAnimation.delayAnimation(winnerCard.sprite, AnimationTime.animShowWinnerCard, pOnAnimationEnd);
                                    }
                                });
                    }
                });
    }

    /**
     * This method shows the cards won animation
     * @param pOnAnimationEnd
     */
    public void animateCardsWon(final IGameAnimation pOnAnimationEnd) {
        showWinnerCard(new IGameAnimation() {
            @Override
            public void onAnimationEnd() {
                // The destination is the pile spot of the seat in turn, read once after the
                // highlight has finished.
                final float fPosX = GameDimensions.winnerPlayerPosX[MatchProperties.getInstance().turn];
                final float fPosY = GameDimensions.winnerPlayerPosY[MatchProperties.getInstance().turn];

                for(int i = 0; i < 4; i++) {
                    final Card card = GameElements.getInstance().cardsPlayed[i];

                    // Empty trick slots are skipped, and the caller's callback fires only from the
                    // move of slot 3, so that slot must hold a card for the chain to continue.
                    if(card != null) {
                        // Copied into a final local so the anonymous callback sees this
                        // iteration's index.
                        final int n = i;

                        new CoreAnimation().moveAnimation(card.sprite, AnimationTime.cardThrow, card.sprite.getX(),
                                fPosX, card.sprite.getY(), fPosY, EaseStrongOut.getInstance(), new IGameAnimation() {
                            @Override
                            public void onAnimationEnd() {
                                //execute this only after the last card movement animation end
                                if(n == 3)
                                    pOnAnimationEnd.onAnimationEnd();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * This method animates the player hand cards to their positions
     * @param n
     */
    public void animatePlayerHand(final int n) {
        // A null seat or null deck makes the whole call do nothing.
        final Player player = Match.getInstance().players[n];

        if(player != null) {
            if(player.cards != null) {
                // Only seat 0 has the expand/compress button; it is enabled above five cards (6
                // cards enabled, 5 disabled) and moved to its new height on every call.
                if(n == 0) {
                    final GameUI gameUI = GameScreen.getInstance().gameUI;

                    //if the player has 5 cards or less, disable the button
                    if(player.cards.numCards <= 5)
                        gameUI.disableButtonExpandCompress();
                    else
                        gameUI.enableButtonExpandCompress();

                    moveExpandCompressButton();
                }

                //if the player has cards in his hand, then execute the animation
                if(player.cards.numCards > 0) {
                    final Deck tempDeck = player.cards;

                    // All ten slots are scanned because the deck may have gaps; each present card
                    // moves from its current back-sprite position to the slot computed from the
                    // card count and slot index, and nothing waits for these moves.
                    for(int i = 0; i < 10; i++) {
                        final Card tempCard = tempDeck.get(i);

                        if(tempCard != null && tempCard.sprite != null) {
                            float[] position = GameDimensions.definePlayerHandCardPos(n, Match.getInstance().players[n].cards.numCards, i);

                            new CoreAnimation().moveAnimationCardAndLayers(tempCard, AnimationTime.animOrderHand,
                                    tempCard.spriteBack.getX(), position[0],
                                    tempCard.spriteBack.getY(), position[1], null, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * This method shows the player hand animation
     * @param pOnAnimationEnd
     */
    public void showPlayerHand(final IGameAnimation pOnAnimationEnd) {
        final Player player = Match.getInstance().players[0];

        //show first card flip animation
        if (player != null) {
            // animState indexes the next card to flip and must be 0 when the sequence starts.
            final Card tempCard = player.cards.get(animState);

            if (tempCard != null) {
                // The half-way callback advances animState and starts the next flip, so flips
                // overlap by half a flip; the end callback counts finished flips. A null card at
                // any slot stops the chain, and the caller's callback is then never reached.
                flipCard(tempCard, AnimationTime.animShowHand, new IGameAnimation() {
                    @Override
                    public void onAnimationEnd() {
                        // After slot 9 the counter resets instead of recursing, so ten flips are
                        // started.
                        if (animState == 9) {
                            animState = 0;
                        } else {
                            animState++;
                            showPlayerHand(pOnAnimationEnd);
                        }
                    }
                }, new IGameAnimation() {
                    @Override
                    public void onAnimationEnd() {
                        if (animStateAux == 9) {
                            animStateAux = 0;

                            pOnAnimationEnd.onAnimationEnd();
                        } else
                            animStateAux++;
                    }
                });
            }
        }
    }

    /**
     * This method puts all players cards on top and defines their initial position for animation
     * @param bShowCard
     */
    public void defineInitialPlayersHand(boolean bShowCard) {
        float[] position;
        GameScreen gameScreen = GameScreen.getInstance();

        // Seats 1 to 3 are sorted by value and laid face down at their hand slots with their seat
        // rotation.
        for(int n = 1; n < 4; n++) {
            Player player = Match.getInstance().players[n];

            if(player.cards.numCards > 0) {
                player.cards.orderByValue();

                for(int i = 0; i < 10; i++) {
                    final Card card = player.cards.get(i);

                    if(card != null) {
                        position = GameDimensions.definePlayerHandCardPos(n, Match.getInstance().players[n].cards.numCards, i);

                        card.sprite.setVisible(false);
                        card.spriteBack.setVisible(true);
                        card.setPosition(position[0], position[1]);
                        card.setRotation(GameDimensions.RELATIVE_DECK_R[n]);

                        gameScreen.putCardOnTop(card);
                    }
                }
            }
        }

        final Player player = Match.getInstance().players[0];

        player.cards.orderByValue();

        // Seat 0 is sorted too, but face or back is shown according to bShowCard; the numCards
        // check inside the loop skips all placement when the hand is empty.
        for(int i = 0; i < 10; i++) {
            if(player.cards.numCards > 0) {
                //determine the card position and set other properties
                position = GameDimensions.definePlayerHandCardPos(0, Match.getInstance().players[0].cards.numCards, i);

                final Card card = player.cards.get(i);

                if (card != null) {
                    card.sprite.setVisible(bShowCard);
                    card.spriteBack.setVisible(!bShowCard);
                    card.setPosition(position[0], position[1]);
                    card.setRotation(GameDimensions.RELATIVE_DECK_R[0]);

                    gameScreen.putCardOnTop(card);
                }
            }
        }

        // Called once after every card has been raised, rather than per card as sendPlayerCards
        // does.
        gameScreen.sortEntities();
    }

    /**
     * This method presents the cut animation
     * @param pOnAnimationEnd
     */
    public void cutAnimation(IGameAnimation pOnAnimationEnd) {
        // Starting the pass counter at 3 makes shuffleAnimation stop after one out-and-back pass:
        // the outgoing move raises it to 4 and the following return ends the sequence.
        repeatableAnimationCount = 3;

        // Hides the back of all ten cards of every seat so only the two cards shown by
        // shuffleAnimation are visible; every seat must hold ten non-null cards here.
        for(int i = 0; i < 4; i++)
            for(int n = 0; n < 10; n++)
                Match.getInstance().players[i].cards.get(n).spriteBack.setVisible(false);

        // Cards 0 and 1 of seat 0 are the two sprites used for the cut; both start at the
        // distribution spot of the seat in turn, rotated to match it.
        final Card card0 = Match.getInstance().players[0].cards.get(0);
        final Card card1 = Match.getInstance().players[0].cards.get(1);
        int n = MatchProperties.getInstance().turn;

        card0.setPosition(GameDimensions.distributePosX[n], GameDimensions.distributePosY[n]);
        card0.setRotation(GameDimensions.RELATIVE_DECK_R[n]);

        card1.setPosition(GameDimensions.distributePosX[n], GameDimensions.distributePosY[n]);
        card1.setRotation(GameDimensions.RELATIVE_DECK_R[n]);

        shuffleAnimation(pOnAnimationEnd);
    }

    /**
     * This method shows the shuffle animation
     * @param pIGameAnimation
     */
    public void shuffleAnimation(final IGameAnimation pIGameAnimation) {
        final CoreAnimation coreAnimation = new CoreAnimation();
        final GameScreen gameScreen = GameScreen.getInstance();
        final Card card0 = Match.getInstance().players[0].cards.get(0);
        final Card card1 = Match.getInstance().players[0].cards.get(1);
        float destPosX, destPosY;

        // Each call makes both backs visible; card1 is hidden again only when the sequence ends.
        card0.spriteBack.setVisible(true);
        card1.spriteBack.setVisible(true);
        gameScreen.putCardOnTop(card0);

        // animState 0 is the outgoing move and 1 the return, so successive calls alternate; it
        // must be 0 on the first call so the sequence opens with an outgoing move.
        if(animState == 0) {
            animState = 1;
            gameScreen.putCardOnTop(card1);

            //move the card away from the deck along the dealer's direction
            destPosX = GameDimensions.distributePosX[MatchProperties.getInstance().turn];

            // The 138-unit offset follows the card's rotation: 0 adds to x, ±180 subtracts from x,
            // 90 adds to y and -90 subtracts from y; any other rotation leaves both axes at the
            // deck spot.
            if(card0.spriteBack.getRotation() == 0f)
                destPosX += 138f;
            else if(card0.spriteBack.getRotation() == 180f || card0.spriteBack.getRotation() == -180f)
                destPosX -= 138f;

            destPosY = GameDimensions.distributePosY[MatchProperties.getInstance().turn];

            if(card0.spriteBack.getRotation() == 90f)
                destPosY += 138f;
            else if(card0.spriteBack.getRotation() == -90f)
                destPosY -= 138f;

            coreAnimation.moveAnimation(card0.spriteBack, AnimationTime.animShuffle, card0.spriteBack.getX(), destPosX,
                    card0.spriteBack.getY(), destPosY, EaseStrongIn.getInstance(),
                    new IGameAnimation() {
                        @Override
                        public void onAnimationEnd() {
                            // The count rises only on outgoing moves; a full shuffle from 0 reads
                            // 1, 2, 3 and 4 after its four outgoing moves.
                            repeatableAnimationCount++;
                            shuffleAnimation(pIGameAnimation);
                        }
                    });
        } else {
            // The return target is card1's position, which stays at the deck spot.
            destPosX = card1.spriteBack.getX();
            destPosY = card1.spriteBack.getY();

            animState = 0;

            coreAnimation.moveAnimation(card0.spriteBack, AnimationTime.animShuffle, card0.spriteBack.getX(), destPosX,
                    card0.spriteBack.getY(), destPosY, EaseStrongOut.getInstance(),
                    new IGameAnimation() {
                        @Override
                        public void onAnimationEnd() {
                            // The return move that finds the count at 4 ends the sequence: it
                            // resets the count to 0 and hides card1.
                            if(repeatableAnimationCount >= 4) {
                                repeatableAnimationCount = 0;
                                card1.spriteBack.setVisible(false);

                                pIGameAnimation.onAnimationEnd();
                            } else
                                shuffleAnimation(pIGameAnimation);
                        }
                    });
        }

        // Sorting runs as soon as the move starts, not when it ends.
        gameScreen.sortEntities();
    }

    /**
     * This method shows the cards send animation
     * @param pOnAnimationEnd
     */
    public void sendAnimation(IGameAnimation pOnAnimationEnd) {
        // card0 moves from its cut position back to the distribution spot of the seat in turn
        // while rotating to that seat's angle over the same duration, so both end together; only
        // the move reports to the caller, and card1 is placed there instantly.
        final Card card0 = Match.getInstance().players[0].cards.get(0);
        final Card card1 = Match.getInstance().players[0].cards.get(1);

        float destPosX = GameDimensions.distributePosX[MatchProperties.getInstance().turn];
        float destPosY = GameDimensions.distributePosY[MatchProperties.getInstance().turn];

        CoreAnimation coreAnimation = new CoreAnimation();

        coreAnimation.moveAnimation(card0.spriteBack, AnimationTime.cardMove, card0.spriteBack.getX(), destPosX,
                card0.spriteBack.getY(), destPosY, null, pOnAnimationEnd);

        coreAnimation.rotateAnimation(card0.spriteBack, AnimationTime.cardMove, card0.spriteBack.getRotation(),
                GameDimensions.RELATIVE_DECK_R[MatchProperties.getInstance().turn], null, null);

        card1.spriteBack.setPosition(GameDimensions.distributePosX[MatchProperties.getInstance().turn],
                GameDimensions.distributePosY[MatchProperties.getInstance().turn]);
        card1.spriteBack.setRotation(GameDimensions.RELATIVE_DECK_R[MatchProperties.getInstance().turn]);
    }

    /**
     * This method shows the distribution animation
     * @param pOnAnimationEnd
     */
    public void distAnimation(final IGameAnimation pOnAnimationEnd) {
        GameElements gameElements = GameElements.getInstance();
        GameScreen gameScreen = GameScreen.getInstance();

        // The order is computed once and passed through distributeCardToPlayers to every
        // sendPlayerCards call.
        final Integer[] distOrder = getDistributionOrder();
        int dealerPlayer = MatchProperties.getInstance().dealerPlayer;

        // All 40 cards are stacked face down at the dealer's spot in reverse dealing order, last
        // seat and slot 9 first, so slot 0 of distOrder[0], the first card dealt, is raised last.
        for(int i = 3; i >= 0; i--) {
            for(int n = 9; n >= 0; n--) {
                Card card  = Match.getInstance().players[distOrder[i]].cards.get(n);

                card.spriteBack.setPosition(GameDimensions.distributePosX[dealerPlayer],
                        GameDimensions.distributePosY[dealerPlayer]);
                card.spriteBack.setRotation(GameDimensions.RELATIVE_DECK_R[dealerPlayer]);
                card.spriteBack.setVisible(true);

                gameScreen.putCardOnTop(card);
            }
        }

        gameScreen.sortEntities();

        // The trump also starts face down on the dealer's spot.
        gameElements.trump.setPosition(GameDimensions.distributePosX[dealerPlayer],
                GameDimensions.distributePosY[dealerPlayer]);
        gameElements.trump.setRotation(GameDimensions.RELATIVE_DECK_R[dealerPlayer]);
        gameElements.trump.spriteBack.setVisible(true);

        // With gameDealTop the trump is revealed before the deal, otherwise after it; either way
        // the caller's callback runs at the very end.
        if(MatchProperties.getInstance().gameDealTop) {
            showTrump(new IGameAnimation() {
                @Override
                public void onAnimationEnd() {
                    distributeCardToPlayers(distOrder, pOnAnimationEnd);
                }
            });
        } else {
            distributeCardToPlayers(distOrder, new IGameAnimation() {
                @Override
                public void onAnimationEnd() {
                    showTrump(pOnAnimationEnd);
                }
            });
        }
    }

    public void flipCard(final Card pCard, IGameAnimation pOnAnimationEnd) {
        // Uses the default flip duration and no half-way callback.
        flipCard(pCard, AnimationTime.animFlip, null, pOnAnimationEnd);
    }

    /**
     * This method flip the card, so the back of the card will be showing to the user (or the inverse)
     * @param pCard
     * @param fDuration
     * @param pOnHalfAnimation
     * @param pOnAnimationEnd
     */
    public void flipCard(final Card pCard, float fDuration, final IGameAnimation pOnHalfAnimation, final IGameAnimation pOnAnimationEnd) {
        final CoreAnimation coreAnimation = new CoreAnimation();
        // Back forced visible and face hidden, so every flip starts from the back.
        pCard.spriteBack.setVisible(true);
        pCard.sprite.setVisible(false);

        //half animation
        coreAnimation.scaleAnimation(pCard.spriteBack, fDuration, 1, 0, 1, 1, EaseStrongIn.getInstance(),
                new IGameAnimation() {
            @Override
            public void onAnimationEnd() {
                if(pOnHalfAnimation != null)
                    pOnHalfAnimation.onAnimationEnd();

                // The face is zeroed before flipUp, then widened from 0 to 1 in x over animFlip
                // whatever fDuration was; in showPlayerHand the halves take animShowHand and then
                // animFlip.
                pCard.sprite.setScale(0f);
                pCard.flipUp();

                //second half animation
                coreAnimation.scaleAnimation(pCard.sprite, AnimationTime.animFlip, 0, 1, 1, 1, EaseStrongOut.getInstance(),
                        pOnAnimationEnd);
            }
        });
    }

    /**
     * This method distribute all the cards to the players
     * @param pDistOrder
     * @param pOnDistributionAnimationEnd
     */
    private void distributeCardToPlayers(final Integer[] pDistOrder, final IGameAnimation pOnDistributionAnimationEnd) {
        // Reset so each seat's deal starts at slot 0.
        animState = 0;

        // Seats are served strictly one after another: each nested callback starts the next seat
        // only after all ten cards of the previous one have arrived.
        sendPlayerCards(pDistOrder[0], new IGameAnimation() {
            @Override
            public void onAnimationEnd() {
                sendPlayerCards(pDistOrder[1], new IGameAnimation() {
                    @Override
                    public void onAnimationEnd() {
                        sendPlayerCards(pDistOrder[2], new IGameAnimation() {
                            @Override
                            public void onAnimationEnd() {
                                sendPlayerCards(pDistOrder[3], pOnDistributionAnimationEnd);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * This method sends the player cards
     * @param n
     * @param pOnAnimationEnd
     */
    private void sendPlayerCards(final int n, final IGameAnimation pOnAnimationEnd) {
        final GameScreen gameScreen = GameScreen.getInstance();
        // Shared end step: after slot 9 the counter resets and the caller continues, otherwise the
        // next slot is sent by recursion, so ten cards go out one at a time.
        final IGameAnimation onCardAnimationEnd = new IGameAnimation() {
            @Override
            public void onAnimationEnd() {
                if (animState == 9) {
                    animState = 0;
                    pOnAnimationEnd.onAnimationEnd();
                } else {
                    animState++;
                    sendPlayerCards(n, pOnAnimationEnd);
                }
            }
        };

        final Player player = Match.getInstance().players[n];

        // A null seat or card ends the chain without calling pOnAnimationEnd.
        if (player != null) {
            final Card tempCard = player.cards.get(animState);

            if (tempCard != null) {
                // The hand slot uses the seat's card count and the slot being dealt.
                float[] handPos = GameDimensions.definePlayerHandCardPos(n, Match.getInstance().players[n].cards.numCards, animState);

                gameScreen.putCardOnTop(tempCard);
                gameScreen.sortEntities();

                // Rotation and move both last cardDist, so the card turns while it travels; only
                // the move reports its end.
                rotateCardToPlayer(n, tempCard);

                giveCardToPlayer(tempCard, handPos, new IGameAnimation() {
                    @Override
                    public void onAnimationEnd() {
                        onCardAnimationEnd.onAnimationEnd();
                    }
                });
            }
        }
    }

    /**
     * This method rotates the card to the player position
     * @param n
     * @param pCard
     */
    private void rotateCardToPlayer(int n, Card pCard) {
        int toRotation = GameDimensions.RELATIVE_DECK_R[n];
        float currentRotation = pCard.spriteBack.getRotation();

        new CoreAnimation().rotateAnimation(pCard.spriteBack, AnimationTime.cardDist, currentRotation, toRotation, null, null);
    }

    /**
     * This method moves the card to the player position
     * @param pCard
     * @param handPos
     * @param pOnAnimationEnd
     */
    private void giveCardToPlayer(Card pCard, float[] handPos, IGameAnimation pOnAnimationEnd) {
        int dealerPlayer = MatchProperties.getInstance().dealerPlayer;

        // The move starts from the dealer's distribution spot rather than the sprite's current
        // position, which is where distAnimation stacked the card.
        new CoreAnimation().moveAnimation(pCard.spriteBack, AnimationTime.cardDist,
                GameDimensions.distributePosX[dealerPlayer], handPos[0],
                GameDimensions.distributePosY[dealerPlayer], handPos[1], null, pOnAnimationEnd);
    }

    /**
     * This method shows the trump after the card distribution
     * @param pOnAnimationEnd
     */
    private void showTrump(final IGameAnimation pOnAnimationEnd) {
        final GameScreen gameScreen = GameScreen.getInstance();
        final GameElements gameElements = GameElements.getInstance();
        final CoreAnimation coreAnimation = new CoreAnimation();

        // The seat in turn is recorded as the trump holder before the animation and read again
        // when the icon is set.
        MatchProperties.getInstance().trumpPlayer = MatchProperties.getInstance().turn;

        final Card trump = gameElements.trump;

        gameScreen.putCardOnTop(trump);
        gameScreen.sortEntities();

        //if the trump background is invisible show it now
        if (gameScreen.gameUI.trumpBkg.getAlpha() == 0f)
            coreAnimation.alphaAnimation(gameScreen.gameUI.trumpBkg, AnimationTime.animShowHide, 0, 1, null, null);

        // After the flip, the rotation to 0 and the move to the trump spot run in parallel over
        // cardMove; when the move ends the holder's icon is set and the card shrinks to 0.75
        // before the caller is notified.
        flipCard(trump, new IGameAnimation() {
            @Override
            public void onAnimationEnd() {
                //rotate the trump back to a horizontal position
                coreAnimation.rotateAnimation(trump.sprite, AnimationTime.cardMove, trump.sprite.getRotation(), 0, null, null);

                //make the trump move to trump position
                coreAnimation.moveAnimation(trump.sprite, AnimationTime.cardMove, trump.sprite.getX(), GameDimensions.trumpPosX,
                        trump.sprite.getY(), GameDimensions.trumpPosY, null, new IGameAnimation() {
                    @Override
                    public void onAnimationEnd() {
                        GameScreen.getInstance().gameUI.setPlayerTrumpIcon(MatchProperties.getInstance().trumpPlayer);

                        coreAnimation.scaleAnimation(trump.sprite, AnimationTime.animFlip,
                                1, 0.75f, 1, 0.75f, null, pOnAnimationEnd);
                    }
                });
            }
        });
    }

    /**
     * This method move the expand/compress button to the correct hand position
     */
    public void moveExpandCompressButton() {
        GameUI gameUI = GameScreen.getInstance().gameUI;
        Sprite buttonExpandCompressHand = gameUI.buttonExpandCompressHand;

        // Only y changes: the current x is passed as both start and end.
        final float fPosX = buttonExpandCompressHand.getX();
        final float fPosY = buttonExpandCompressHand.getY();

        float fFinalPosY = gameUI.defineExpandCompressButtonPosY();

        new CoreAnimation().moveAnimation(buttonExpandCompressHand, AnimationTime.animOrderHand,
                fPosX, fPosX, fPosY, fFinalPosY, null, null);
    }

    /**
     * This method determines the correct distribution order of the players
     * @return Integer []
     */
    private Integer[] getDistributionOrder() {
        Integer[] distOrder = new Integer[4];
        MatchProperties properties = MatchProperties.getInstance();
        // step is the seat increment, taken from gameDirection and, for a top deal, multiplied by
        // gameTopDistOrder.
        int step = properties.gameDirection;

        // A top deal starts at the seat in turn; otherwise it starts at the next seat in the
        // playing direction.
        if(properties.gameDealTop) {
            distOrder[0] = properties.turn;
            step *= properties.gameTopDistOrder;
        } else {
            distOrder[0] = properties.turn + step;

            // Wraps into 0..3: negatives get 4 added, others are reduced mod 4; turn 0 with step
            // -1 gives -1 and then 3.
            if(distOrder[0] < 0)
                distOrder[0] = distOrder[0] + 4;
            else
                distOrder[0] = distOrder[0] % 4;
        }

        // Each following seat adds step again; turn 3, step 1, no top deal gives 0, 1, 2, 3, while
        // turn 2 with step -1 on a top deal gives 2, 1, 0, 3.
        for(int j = 1; j < 4; j++) {
            distOrder[j] = distOrder[j - 1] + step;

            if(distOrder[j] < 0)
                distOrder[j] = distOrder[j] + 4;
            else
                distOrder[j] = distOrder[j] % 4;
        }

        return distOrder;
    }
}
