/*
 * Defines the callbacks through which InterstitialPresenter reports an interstitial opening, being
 * clicked, closing or failing, plus revenue tracking. Callbacks with a placement receive the one
 * given to show.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.presenter

import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError

interface InterstitialPresenterListener {
    fun onAdClosed(networkAd: NetworkAd, placement: String)

    fun onAdOpened(networkAd: NetworkAd, placement: String)

    fun onAdLeaveApplication(networkAd: NetworkAd, placement: String)

    /**
     * networkAd is nullable because the timeout passes the presenter's current presentedAd, which
     * may already be null.
     */
    fun onAdPresentationError(
        networkAd: NetworkAd?, placement: String, error: NetworkAdPresentationError
    )

    fun onAdExpired(networkAd: NetworkAd)

    fun trackAdRevenue(
        revenue: Double? = 0.0, networkName: String? = "", adUnitId: String? = "", placement: String? = ""
    )

    /**
     * Called from show when the ad is not loaded or presenting throws; the text is the exception's
     * message.
     */
    fun onAdErrorGeneric(networkAd: NetworkAd, error: String)
}
