/*
 * Strategy for multiplayer match start: calls showStartMatchMultiPlayer and ignores
 * isBannerHidden.
 */
package com.lormeren.smartads.adsstrategy;

import com.lormeren.smartads.SmartAds;

public class FullScreenMatchStartMultiPlayer implements IAdsStrategy {

    @Override
    public void act(SmartAds smartAds, boolean isBannerHidden) {
        smartAds.showStartMatchMultiPlayer();
    }

}
