/*
 * Turns an Amazon ad error's code into a short string label. The five listed codes each get their
 * own label, and any other code yields UNKNOWN.
 */
package com.lormeren.smartads.adtype

import com.amazon.device.ads.AdError

internal object ErrorDescritpionFromDTBA {
    fun errorDescritpionFromDTBAdError(adError: AdError): String {
        return when (adError.code) {
            AdError.ErrorCode.NO_FILL -> "NO_FIL"
            AdError.ErrorCode.REQUEST_ERROR -> "REQUEST_ERROR"
            AdError.ErrorCode.INTERNAL_ERROR -> "INTERNAL_ERROR"
            AdError.ErrorCode.NETWORK_ERROR -> "NETWORK_ERROR"
            AdError.ErrorCode.NETWORK_TIMEOUT -> "NETWORK_TIMEOUT"
            else -> "UNKNOWN"
        }
    }
}
