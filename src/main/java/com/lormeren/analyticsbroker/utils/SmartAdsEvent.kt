/*
 * Maps ad event kinds to the trigger-name strings that ValidationTypeEventSmartAds checks. Most
 * are compared as whole names; IMPRESSION and the four format names are matched as substrings.
 */
package com.lormeren.analyticsbroker.utils

enum class SmartAdsEvent(val typeEvent: String) {
    IMPRESSION("ads_impression_"),
    ADS_IMPRESSION_CLICK("ads_impression_click"),
    ADS_FAIL_TO_DISMISS("ads_fail_to_dismiss"),
    ADS_REWARDED_VIDEO_START("ads_rewarded_video_start"),
    ADS_REWARDED_VIDEO_QUIT("ads_rewarded_video_quit"),
    ADS_REWARDED_VIDEO_CLICK("ads_rewarded_video_click"),
    ADS_REWARDED_VIDEO_END("ads_rewarded_video_end"),
    ADS_IMPRESSION_MISS("ads_impression_miss"),
    ADS_REQUEST_TIMEOUT("ads_request_timeout"),
    NATIVE("native"),
    STANDARD("standard"),
    INTERSTITIAL("interstitial"),
    REWARDED("rewarded"),
    APP_INITIALIZE("app_initialize")
}
