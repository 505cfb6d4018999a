/*
 * Contract for loading one ad type from a list of network ads, reporting to a listener and
 * following lifecycle calls.
 */
package com.lormeren.smartads.adloader

import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.networkAd.NetworkAd

interface AdLoader {
    var adLoaderListener: AdLoaderListener?
    var networkAds: List<NetworkAd>
    val adType: AdTypeModel
    var loaderLogIdentifier: String

    fun fetch()
    fun reset()
    fun resume()
    fun pause()
    fun destroy()
}
