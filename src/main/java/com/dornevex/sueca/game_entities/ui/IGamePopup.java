/*
 * Contract for popups the game can show and close.
 */
package com.dornevex.sueca.game_entities.ui;

public interface IGamePopup {
	
	public void show();
	
	public void close();

}
