/*
 * Strategy for single-player match start: calls showStartMatchSinglePlayer and ignores
 * isBannerHidden.
 */
package com.lormeren.smartads.adsstrategy;

import com.lormeren.smartads.SmartAds;

public class FullScreenMatchStartSinglePlayer implements IAdsStrategy {

    @Override
    public void act(SmartAds smartAds, boolean isBannerHidden) {
        smartAds.showStartMatchSinglePlayer();

    }
}
