/*
 * Reports whether a close click on a standard network ad was validated; it returns false for any
 * ad.
 */
package com.lormeren.smartads.common

import com.lormeren.smartads.networkAd.StandardNetworkAd

object VerificationStandardAdapterCloseAd {
    fun validationAdCloseCLick(networkAd: StandardNetworkAd): Boolean {
        return false
    }
}
