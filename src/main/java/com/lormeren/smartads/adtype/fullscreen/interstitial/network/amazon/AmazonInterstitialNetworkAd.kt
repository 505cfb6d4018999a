/*
 * Requests an Amazon interstitial bid for a stored slot and passes the outcome to an AmazonLoadAd
 * callback. init must run first to store the slot id and the callback. Each
 * loadAdInterstitialAmazon call then builds a fresh DTBAdRequest and reports either the
 * DTBAdResponse or the AdError through that callback.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network.amazon

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.adtype.AmazonLoadAd
import com.lormeren.smartads.adtype.ErrorDescritpionFromDTBA

class AmazonInterstitialNetworkAd {

    /**
     * Slot id used to size every request; set only by init.
     */
    private var amazonLeaderSlotId: String = ""
    private val logger = Logger.getLogger("SmartAds", this.javaClass.simpleName)
    private var amazonLoadAd: AmazonLoadAd? = null
    private var adLoaderAmazon: DTBAdRequest? = null

    fun init(amazonLeaderSlotId: String = "", amazonLoadAd: AmazonLoadAd?) {
        this.amazonLeaderSlotId = amazonLeaderSlotId
        this.amazonLoadAd = amazonLoadAd
        logger.debug("Init [AMAZON_LEADER_SLOT_ID: $amazonLeaderSlotId]")
    }

    /**
     * Nothing guards against repeat calls: each call starts its own request, so the callback can
     * receive one result per call.
     */
    fun loadAdInterstitialAmazon() {
        val mAdLoader = DTBAdRequest()
        mAdLoader.setSizes(DTBAdSize.DTBInterstitialAdSize(amazonLeaderSlotId))
        logger.debug("[INT] [AMZN] requestAmazonAd [amazonSlotId:$amazonLeaderSlotId]")
        mAdLoader.loadAd(object : DTBAdCallback {
            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                logger.debug("[INT] [AMZN] onSuccess: [bidId:${dtbAdResponse.bidId}]")
                // With a null callback the bid is only logged and then dropped.
                amazonLoadAd?.onAmazonLoadAd(dtbAdResponse)
            }

            override fun onFailure(adError: AdError) {
                // The readable description is used only for the log; the callback receives the raw
                // AdError.
                val error = ErrorDescritpionFromDTBA.errorDescritpionFromDTBAdError(adError)
                logger.debug("[INT] [AMZN] onFailure:dtbAdErrorInfo: [error:$error]")
                amazonLoadAd?.onCodeError(adError)
            }
        })
    }
}
