package com.lormeren.smartads.helper

import android.app.Activity
import android.content.Context
import com.lormeren.smartads.R

/**
 * Screen class of the device, from the isTablet resource.
 */
object ScreenMetrics {
    /**
     * Read from resources, so the value follows the configuration qualifiers the resource system
     * selects.
     */
    fun isTablet(context: Context): Boolean = context.resources.getBoolean(R.bool.isTablet)

    /**
     * "tablet" or "phone"; without an activity the device counts as a phone.
     */
    fun deviceType(activity: Activity?): String =
        if (activity != null && isTablet(activity)) "tablet" else "phone"
}
