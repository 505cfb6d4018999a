/*
 * Banner strategy: passes isBannerHidden straight to setBannerHidden, the same as
 * StandardSinglePlayer does.
 */
package com.lormeren.smartads.adsstrategy;

import com.lormeren.smartads.SmartAds;

public class StandardMultiplayer implements IAdsStrategy {

    @Override
    public void act(SmartAds smartAds, boolean isBannerHidden) {
        smartAds.setBannerHidden(isBannerHidden);
    }
}
