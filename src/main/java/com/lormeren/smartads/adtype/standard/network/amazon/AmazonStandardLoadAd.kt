/*
 * init stores the slot id and the listener. loadAdStandardAmazon then builds a DTBAdRequest sized
 * 320x50 for that slot and forwards either the bid response or the AdError to the listener. Call
 * init first; otherwise the request uses the default slot id and has no listener.
 */
package com.lormeren.smartads.adtype.standard.network.amazon

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.adtype.AmazonLoadAd
import com.lormeren.smartads.adtype.ErrorDescritpionFromDTBA

/**
 * Banner twin of AmazonInterstitialNetworkAd: requests a 320x50 Amazon bid for the slot given to
 * init and hands the result to the AmazonLoadAd listener.
 */
internal class AmazonStandardLoadAd {

    /**
     * Holds the slot id given to init, with a null id stored as an empty string via orEmpty.
     */
    private var amazonSlotId: String = ""
    private val logger = Logger.getLogger("SmartAds", this.javaClass.simpleName)
    /**
     * Null until init, and while it is null, results are only logged.
     */
    private var amazonLoadAd: AmazonLoadAd? = null

    fun init(amazonSlotId: String?, amazonLoadAd: AmazonLoadAd?) {
        this.amazonSlotId = amazonSlotId.orEmpty()
        this.amazonLoadAd = amazonLoadAd
        // Logs the argument as passed, so a null shows as "null" while the stored field is empty.
        logger.debug("Init [AMAZON_SLOT_ID: $amazonSlotId]")
    }

    fun loadAdStandardAmazon() {
        // Each call builds a new request, so repeated calls make separate requests that all report
        // to the same listener.
        val adLoader = DTBAdRequest()
        adLoader.setSizes(DTBAdSize(BANNER_WIDTH, BANNER_HEIGHT, amazonSlotId))
        logger.debug("[STD] [AMZN] requestAmazonAd [amazonSlotId:$amazonSlotId]")
        adLoader.loadAd(object : DTBAdCallback {
            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                logger.debug("[STD] [AMZN] onSuccess: [bidId:${dtbAdResponse.bidId}]")
                amazonLoadAd?.onAmazonLoadAd(dtbAdResponse)
            }

            override fun onFailure(adError: AdError) {
                // The description is used only for the log line, and the listener gets the raw
                // AdError.
                val error = ErrorDescritpionFromDTBA.errorDescritpionFromDTBAdError(adError)
                logger.debug("[STD] [AMZN] onFailure:dtbAdErrorInfo: [error:$error]")
                amazonLoadAd?.onCodeError(adError)
            }
        })
    }

    private companion object {
        /**
         * Together with BANNER_HEIGHT, this gives the 320x50 size requested for every banner.
         */
        const val BANNER_WIDTH = 320
        const val BANNER_HEIGHT = 50
    }
}
