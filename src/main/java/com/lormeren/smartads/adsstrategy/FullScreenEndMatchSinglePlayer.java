/*
 * Strategy for single-player match end: shows the single-player end-match ad, then calls
 * dealEndGame on the same SmartAds.
 */
package com.lormeren.smartads.adsstrategy;

import com.lormeren.smartads.SmartAds;

public class FullScreenEndMatchSinglePlayer implements IAdsStrategy {
    @Override
    public void act(SmartAds smartAds, boolean isBannerHidden) {
        smartAds.showEndMatchSinglePlayer();
        smartAds.dealEndGame();

    }

}
