/*
 * Four-level logging contract for ad code; the ad and suffix default to null, so callers may pass
 * just a message.
 */
package com.lormeren.smartads.log

import com.lormeren.smartads.networkAd.NetworkAd

interface SmartAdsLogger {
    fun verbose(message: String, ad: NetworkAd? = null, messageSuffix: String? = null)
    fun debug(message: String, ad: NetworkAd? = null, messageSuffix: String? = null)
    fun warn(message: String, ad: NetworkAd? = null, messageSuffix: String? = null)
    fun error(message: String, ad: NetworkAd? = null, messageSuffix: String? = null)
}
