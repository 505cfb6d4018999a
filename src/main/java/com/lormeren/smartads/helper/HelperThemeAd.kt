/*
 * Converts theme values given as strings into Android color ints, color state lists and typefaces.
 * Color strings go through Color.parseColor, which throws IllegalArgumentException on input it
 * cannot parse. Fonts are loaded from the assets of AdTypeManager's current activity.
 */
package com.lormeren.smartads.helper

import android.graphics.Color
import android.content.res.ColorStateList
import android.graphics.Typeface
import com.lormeren.smartads.adtype.AdTypeManager

internal object HelperThemeAd {

    fun convertStringColor(value: String): Int {
        return Color.parseColor(value)
    }

    fun createColorStateList(value: String): ColorStateList {
        return ColorStateList.valueOf(Color.parseColor(value))
    }

    fun convertNameFont(value: String): Typeface? {
        var font: Typeface? = null
        try {
            // Tries the asset path under font/ first and then under fonts/. If both attempts
            // throw, the method returns null.
            font = Typeface.createFromAsset(
                AdTypeManager.instance?.activity?.assets,
                "font/$value"
            )
        } catch (e: Exception) {
            try {
                font = Typeface.createFromAsset(AdTypeManager.instance?.activity?.assets, "fonts/$value")
            } catch (e: Exception) {
                //Exception silence.
            }
        }

        return font
    }
}
