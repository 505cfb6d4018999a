package com.lormeren.smartads.adtype.nativead.presenter

import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError

/**
 * Presentation callbacks for native ads.
 */
interface NativeAdPresenterListener {
    /**
     * Sent when a NetworkAd has been presented to the user.
     */
    fun onAdOpened(networkAd: NetworkAd, placement: String, trigger: String, nativeAdFormat: String)

    /**
     * Sent when a NetworkAd was been dismissed from the user.
     */
    fun onAdClosed(networkAd: NetworkAd, placement: String, trigger: String, nativeAdFormat: String)

    /**
     * Sent to notify the fail of a presentation.
     */
    fun onAdPresentationError(networkAd: NetworkAd, placement: String, error: NetworkAdPresentationError, impressions: Int)

    /**
     * Sent before the ad is about to be displayed.
     */
    fun onWillPresentAd(placement: String, trigger: String, nativeAdFormat: String)

    /**
     * Sent when the user clicks on an Ad that will take him outside the application.
     */
    fun onAdLeaveApplication(networkAd: NetworkAd, placement: String)

    /**
     * Sent when ads revenue is recorded.
     */
    fun trackAdRevenue(revenue: Double?, networkName: String?, adUnitId: String?, placement: String?)
}
