package com.lormeren.smartads.entity.nativead

import com.google.gson.annotations.SerializedName

/**
 * A trigger's "smartads" value given as a list of native ad descriptions.
 */
data class SmartAdModelList(
    @SerializedName("smartads")
    val smartAdsModel: List<SmartAdModel>? = null
)
