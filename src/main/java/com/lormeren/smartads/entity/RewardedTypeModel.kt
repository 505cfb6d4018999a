package com.lormeren.smartads.entity

import java.util.Locale

/**
 * eventValue is derived from logValue, e.g. "Rewarded Video" becomes "rewarded_video"; uses
 * the root locale, so lowercasing is the same on every device.
 */
enum class RewardedTypeModel(
  val logValue: String,
  val eventValue: String = logValue.lowercase(Locale.ROOT).replace(" ", "_")
) {
  UNKNOWN("Unknown"),
  REWARDED_VIDEO("Rewarded Video"),
  INTERSTITIAL_ADAPTED_FOR_REWARDED("Interstitial adapted for Rewarded"),
  REWARDED_INTERSTITIAL("Rewarded Interstitial");

  companion object {
    /**
     * Matching lowercases the input first, so "REWARDED_VIDEO" matches; null input yields UNKNOWN.
     */
    fun withTypeNameOrUnknown(typeName: String?): RewardedTypeModel {
      return values().firstOrNull { it.eventValue == typeName?.lowercase(Locale.ROOT) } ?: UNKNOWN
    }

    /**
     * Same match as above, but returns null when nothing matches.
     */
    fun withTypeNameOrNull(typeName: String?): RewardedTypeModel? {
      return values().firstOrNull { it.eventValue == typeName?.lowercase(Locale.ROOT) }
    }
  }
}
