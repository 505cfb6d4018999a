/*
 * Receives each loaded ad with its load method, or a signal that every tag failed.
 */
package com.lormeren.smartads.adloader

import com.lormeren.smartads.networkAd.NetworkAd

interface AdLoaderListener {
    enum class LoadMethod {
        PRE_LOOP_CACHE, LOOP_CACHE, REQUEST
    }

    fun onAdLoaded(networkAd: NetworkAd, method: LoadMethod)

    fun onFailedToLoadAllTags()
}
