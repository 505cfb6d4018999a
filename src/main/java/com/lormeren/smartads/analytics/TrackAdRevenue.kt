/*
 * Logs an AppLovin MAX ad's paid revenue to Firebase Analytics as an ad_impression event, with ad
 * unit, format, source network and a USD value. The event is sent only when the caller's flag is
 * on and the ad is not null; otherwise only the flag is logged.
 */
package com.lormeren.smartads.analytics

import com.applovin.mediation.MaxAd
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import java.math.BigDecimal

object TrackAdRevenue {
    val logger: SmartAdsLogger = DefaultLogger(TrackAdRevenue::class.simpleName)

    fun sendTrackerRevenue(ad: MaxAd?, typeAd: String, isFirebaseAdImpression: Boolean) {
        logger.verbose("Flag value Firebase Ad Impression AeConfig is - $isFirebaseAdImpression - $typeAd")
        if (isFirebaseAdImpression && ad != null) {
            logger.verbose("Initial Ad Revenue Paid - $typeAd")
            Firebase.analytics.logEvent("ad_impression") {
                param("ad_platform", "appLovin")
                param("ad_unit_name", ad.adUnitId)
                param("ad_format", ad.format.label)
                param("ad_source", ad.networkName)
                // Going through the double's string form keeps its decimal text, so 1.0E-4 is sent
                // as "0.00010" rather than in exponent notation.
                param("value", BigDecimal(ad.revenue.toString()).toPlainString())
                param("currency", "USD")
            }
            logger.verbose("Finish Ad Revenue Paid - $typeAd ")
        }
    }
}
