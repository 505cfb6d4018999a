/*
 * Builds a SmartAd from a map: it reads the nested "smartads" map, parses its format and theme
 * JSON strings with Gson, reads an optional flag, and wraps all three in a SmartAdModel.
 */
package com.lormeren.smartads.adtype.nativead.model

import com.lormeren.smartads.entity.nativead.NativeAdFormat
import com.lormeren.smartads.entity.nativead.NativeAdTheme
import com.lormeren.smartads.entity.nativead.SmartAd
import com.lormeren.smartads.entity.nativead.SmartAdModel
import com.google.gson.GsonBuilder

object ConvertStringInJson {

    fun getSmartAdFromMap(map: Map<String, Any?>): SmartAd {

        val gson = GsonBuilder().create()

        @Suppress("UNCHECKED_CAST")
        val manifest: Map<String, Any> = (map["smartads"] as Map<String, Any>?)!!

        val stringNativeFormat: String? = manifest["native_ad_format"] as String?
        val stringNativeTheme: String? = manifest["native_ad_theme"] as String?

        val nativeAdFormat = gson.fromJson(stringNativeFormat, NativeAdFormat::class.java)
        val nativeAdTheme = gson.fromJson(stringNativeTheme, NativeAdTheme::class.java)

        var adjustNotViewContainer = false

        // The flag stays false when it is absent or empty; otherwise "true" in any letter case
        // gives true and any other text gives false.
        if (manifest["adjustNotViewContainer"] != null &&
            (manifest["adjustNotViewContainer"]!! as CharSequence).isNotEmpty()
        ) {
            adjustNotViewContainer =
                java.lang.Boolean.parseBoolean(manifest["adjustNotViewContainer"] as String?)
        }

        val smartAdModel =
            SmartAdModel(nativeAdFormat, nativeAdTheme, adjustNotViewContainer)

        return SmartAd(smartAdModel)
    }
}
