package com.lormeren.smartads.entity.nativead

import com.google.gson.annotations.SerializedName

/**
 * The native ad description a trigger carries under its "smartads" key.
 */
data class SmartAd(
    @SerializedName("smartads")
    val smartAdsModel: SmartAdModel? = null
)
