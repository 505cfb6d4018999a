/*
 * Holds shared string constants in a companion object, so callers read them as Constants.NAME
 * without an instance: keys for banner settings, mediation debugging and Amazon options, an
 * impression event name and an AppLovin SDK key.
 */
package com.lormeren.smartads.helper

class Constants {
    companion object {
        const val GLOBAL = "GLOBAL"
        const val UPDATE_POSITION_BANNER = "standardBannerUpdatePosition"
        const val STANDARD_BANNER_DEFAULT_POSITION = "standardBannerDefaultPosition"
        const val ADAPTIVE_BANNERS = "AdaptiveBanners"
        const val FIREBASE_AD_IMPRESSION = "FIREBASE_AD_IMPRESSION"

        const val APPLOVIN_KEY = "YOUR_APPLOVIN_SDK_KEY"
        const val SHOW_MEDIATION_DEBUGGER = "ShowMediationDebugger"

        const val AMAZON_APP_ID = "AmazonApplicationId"
        const val AMAZON_TEST_MODE = "AmazonTestMode"
    }
}
