package com.lormeren.smartads.entity.nativead

import com.google.gson.annotations.SerializedName

/**
 * Format, theme and the container flag of one native ad, under the keys ConvertStringInJson reads.
 */
data class SmartAdModel(
    @SerializedName("native_ad_format")
    val nativeAdFormat: NativeAdFormat? = null,
    @SerializedName("native_ad_theme")
    val nativeAdTheme: NativeAdTheme? = null,
    @SerializedName("adjustNotViewContainer")
    val isAdjustNotViewContainer: Boolean? = null
)
