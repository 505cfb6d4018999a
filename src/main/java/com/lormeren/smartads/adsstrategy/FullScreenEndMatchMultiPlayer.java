/*
 * Strategy for multiplayer match end: shows the multiplayer end-match ad, then calls dealEndGame
 * on the same SmartAds.
 */
package com.lormeren.smartads.adsstrategy;

import com.lormeren.smartads.SmartAds;

public class FullScreenEndMatchMultiPlayer implements IAdsStrategy {
    @Override
    public void act(SmartAds smartAds, boolean isBannerHidden) {
        smartAds.showEndMatchMultiPlayer();
        smartAds.dealEndGame();

    }

}
