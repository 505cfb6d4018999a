/*
 * Callback that runs once the tutorial's next button is released.
 */
package com.dornevex.sueca.game_entities.tutorial;

public interface IGameTutorial
{
	public void onTutorialEnd();
}
