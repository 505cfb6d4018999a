package com.lormeren.smartads.networkAd

import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel

/**
 * Common contract for one network's ad; requested and defined network and tag are kept as separate
 * fields.
 */
interface NetworkAd {
    var adLoaderListener: NetworkAdLoaderListener?
    var requestedNetwork: NetworkModel
    var requestedTag: String
    var definedNetwork: NetworkModel
    var definedTag: String
    var level: Int
    var placementName: String?
    fun isInitialized(): Boolean
    fun isLoaded(): Boolean

    /**
     * Set only for rewarded ads; UNKNOWN otherwise.
     */
    var rewardedType : RewardedTypeModel
    /**
     * This method loads the ad.
     */
    @Throws(UnsupportedOperationException::class)
    fun loadAd()

    /**
     * This method presents the ad. This function should only be called after the ad has been successfully loaded.
     */
    fun presentAd()

    /**
     * This method dismisses the ad if it is presenting an ad.
     */
    fun selfDestroy()

    /**
     * Pauses the ad.
     */
    fun pause()

    /**
     * Resumes the ad.
     */
    fun resume()

    /**
     * Resets the ad
     */
    fun reset()
}
