/*
 * Contract every ad behaviour implements: act receives the SmartAds to drive and the requested
 * banner visibility.
 */
package com.lormeren.smartads.adsstrategy;

import com.lormeren.smartads.SmartAds;

public interface IAdsStrategy {
    void act(SmartAds smartAds, boolean isBannerHidden);
}
