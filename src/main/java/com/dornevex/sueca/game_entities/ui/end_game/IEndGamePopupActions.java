/*
 * Callbacks the end-game popup makes when shown and when either button is tapped.
 */
package com.dornevex.sueca.game_entities.ui.end_game;

public interface IEndGamePopupActions
{
   void onShow();
   
   void onClickPlayAgain();

   void onClickHome();
}
