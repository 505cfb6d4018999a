/*
 * Strategy for the single-player full in-game key: calls showEndMatchSinglePlayer only, without
 * dealEndGame.
 */
package com.lormeren.smartads.adsstrategy;

import com.lormeren.smartads.SmartAds;

public class FullScreenInGameSinglePlayer implements IAdsStrategy {
    @Override
    public void act(SmartAds smartAds, boolean isBannerHidden) {
        smartAds.showEndMatchSinglePlayer();
    }

}
