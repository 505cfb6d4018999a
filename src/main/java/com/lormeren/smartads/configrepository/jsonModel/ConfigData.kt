/*
 * Immutable top-level record that pairs a country, application name, integer configuration version
 * and environment string with separate settings for the standard, native, fullscreen and
 * rewarded-video formats.
 */
package com.lormeren.smartads.configrepository.jsonModel

data class ConfigData(
        val country: Country,
        val applicationName: String,
        val configurationVersion: Int,
        val environment: String,
        val standard: Standard,
        val nativeAds: NativeAds,
        val fullscreen: Fullscreen,
        val rewardedVideo: RewardedVideo
)
