package com.lormeren.smartads.adtype

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse

/**
 * Callbacks for an Amazon bid load.
 */
interface AmazonLoadAd {
    /*
    Call when Amazon Load Sucess
     */
    fun onAmazonLoadAd(adResponse: DTBAdResponse)

    /*
    Call when appear an error on Load in Amazon
     */
    fun onCodeError(adError: AdError)
}
