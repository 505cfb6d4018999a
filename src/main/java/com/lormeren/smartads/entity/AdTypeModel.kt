package com.lormeren.smartads.entity

import java.util.Locale

/**
 * Ad types enum class
 *
 * @property logValue String representation for logger
 * @property eventValue String representation for events
 */
enum class AdTypeModel(val logValue: String, val eventValue: String = logValue.lowercase(Locale.ROOT)) {
    /**
     * eventValue defaults to the lowercased logValue using the root locale, e.g. "Rewarded
     * Interstitial" gives "rewarded interstitial".
     */
    STANDARD("Standard"),
    INTERSTITIAL("Interstitial"),
    REWARDED("Rewarded"),
    REWARDED_INTERSTITIAL("Rewarded Interstitial"),
    NATIVE_AD("Native"),
    UNKNOWN("Unknown")
}
