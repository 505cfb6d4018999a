/*
 * Callbacks the end-round popup makes when shown and when continue is tapped.
 */
package com.dornevex.sueca.game_entities.ui.end_round;

public interface IEndRoundPopupActions
{
   void onShow();
   
   void onClickContinue();
}
