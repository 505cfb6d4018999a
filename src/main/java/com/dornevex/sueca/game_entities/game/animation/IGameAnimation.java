/*
 * Callback each animation step invokes once it has finished.
 */
package com.dornevex.sueca.game_entities.game.animation;

public interface IGameAnimation {
    public void onAnimationEnd();
}
