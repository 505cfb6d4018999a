/*
 * Decides whether a trigger name counts as a smart-ads event, and holds a process-wide
 * adjust-prefix flag. The flag is only stored and returned here; nothing in this object reads it.
 */
package com.lormeren.analyticsbroker.utils

object ValidationTypeEventSmartAds {
    /**
     * Only ever assigned non-null values, so isAdjustPrefixEnabled never returns null in this
     * code.
     */
    private var adjustPrefixEnabled: Boolean? = true

    fun setAdjustPrefixEnabled(enabled: Boolean) {
        adjustPrefixEnabled = enabled
    }

    fun isAdjustPrefixEnabled(): Boolean? {
        return adjustPrefixEnabled
    }

    /**
     * Returns true for nine exact names, or for any name containing "native", "standard",
     * "interstitial", "rewarded" or "ads_impression_". For example, "banner_standard_load" matches
     * through "standard", while "session_start" matches nothing and gives false. Matching is
     * case-sensitive, so "NATIVE_load" gives false.
     */
    fun isTypeSmartAds(triggerName: String): Boolean{
        return if (triggerName == SmartAdsEvent.ADS_REQUEST_TIMEOUT.typeEvent
            || triggerName == SmartAdsEvent.ADS_IMPRESSION_CLICK.typeEvent
            || triggerName == SmartAdsEvent.ADS_REWARDED_VIDEO_START.typeEvent
            || triggerName == SmartAdsEvent.ADS_REWARDED_VIDEO_QUIT.typeEvent
            || triggerName == SmartAdsEvent.ADS_REWARDED_VIDEO_CLICK.typeEvent) {
            true
        } else if(triggerName == SmartAdsEvent.ADS_REWARDED_VIDEO_END.typeEvent) {
            true
        } else if(triggerName == SmartAdsEvent.ADS_IMPRESSION_MISS.typeEvent
            || triggerName == SmartAdsEvent.APP_INITIALIZE.typeEvent
            || triggerName == SmartAdsEvent.ADS_FAIL_TO_DISMISS.typeEvent){
            true
        }else if (triggerName.contains(SmartAdsEvent.NATIVE.typeEvent)) {
            true
        }else if (triggerName.contains(SmartAdsEvent.STANDARD.typeEvent)) {
            true
        }else if (triggerName.contains(SmartAdsEvent.INTERSTITIAL.typeEvent)) {
            true
        }else if (triggerName.contains(SmartAdsEvent.REWARDED.typeEvent)) {
            true
        }else if (triggerName.contains(SmartAdsEvent.IMPRESSION.typeEvent)) {
            true
        }else{
            false
        }
    }
}
