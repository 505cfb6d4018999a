/*
 * Pairs a presented network ad with the placement string it was shown for.
 */
package com.lormeren.smartads.adtype.nativead.model

import com.lormeren.smartads.networkAd.NetworkAd

data class PresentedAd(
    val placementMap: String,
    val presentedAd: NetworkAd
)
