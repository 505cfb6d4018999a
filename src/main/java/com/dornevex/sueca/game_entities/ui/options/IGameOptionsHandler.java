/*
 * Callbacks fired by GameOptions buttons and by its show and close; values arrive unchanged.
 */
package com.dornevex.sueca.game_entities.ui.options;

public interface IGameOptionsHandler {

    void onShow();

    void onClose();

    void onHelp();

    void onChangeSpeed(int speed);

    void onChangeCardBackground(int background);

    void onChangeTableBackground(int background);

    void onSurrender();
}
