/*
 * Match calls OnEndMatch after scoring a game-ending round, otherwise OnEndTurn.
 */
package com.dornevex.sueca.game_entities.match;

public interface IMatchEvents {
    void OnEndTurn();
    void OnEndMatch();
}
