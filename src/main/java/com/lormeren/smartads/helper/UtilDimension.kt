package com.lormeren.smartads.helper

import android.util.TypedValue
import com.lormeren.smartads.adtype.AdTypeManager

internal object UtilDimension {
    /**
     * Return a float value in dp unit
     */
    fun dpFromPx(valuePx: Float): Float {
        val metrics = AdTypeManager.instance?.activity?.resources?.displayMetrics
        // Throws NullPointerException when no activity is available, unlike convertPxFromDp which
        // falls back.
        return valuePx / metrics!!.density
    }

    /**
     * Return a int value in px unit
     */
    fun pxFromDp(value: Float): Int {
        val metrics = AdTypeManager.instance?.activity?.resources?.displayMetrics
        // Truncates toward zero, so 1.5dp at density 1.5 (2.25px) becomes 2.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            value,
            metrics
        ).toInt()
    }

    /**
     * Scales the value by the screen density, adding 0.5 for rounding;
     * returns it unchanged when no display metrics are available.
     */
    fun convertPxFromDp(valuePx: Float): Float {
        val metrics = AdTypeManager.instance?.activity?.resources?.displayMetrics
        return if (metrics != null) {
            (valuePx * metrics.density + 0.5).toFloat()
        } else {
            valuePx
        }
    }
}
