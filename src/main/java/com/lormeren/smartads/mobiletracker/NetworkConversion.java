/*
 * Maps the class name of the mediation adapter that filled an ad to a short network label for
 * tracking. Matching is exact and case-sensitive, so
 * "com.google.ads.mediation.flurry.FlurryAdapter" gives "FLURRY", any unlisted name gives
 * "UNKNOWN", and null stays null. Both ADX custom classes give the same "ADX" label.
 */
package com.lormeren.smartads.mobiletracker;

import com.lormeren.smartads.helper.SmartAdsInformationHelper;

/**
 * This class is responsible for converting the network class
 * received from a banner/interstitial view to a String.
 */
public class NetworkConversion {

    /**
     * Convert the network adapter class to its name.
     */
    public static String convert(String networkClass) {

        // Logs every input, including null, before matching.
        SmartAdsInformationHelper.instance().log(
                String.format("(%s) network class: %s", NetworkConversion.class.getName(), networkClass));

        String result = null;

        if (networkClass == null) {
            // Null returns null rather than "UNKNOWN", so callers can tell no adapter from an
            // unrecognised one.
            result = null;
        } else if ("com.jirbo.adcolony.AdColonyAdapter".equals(networkClass)) {
            result = "AD_COLONY";
        } else if ("com.google.ads.mediation.facebook.FacebookAdapter".equals(networkClass)) {
            result = "AUDIENCE_NETWORK";
        } else if ("com.google.ads.mediation.flurry.FlurryAdapter".equals(networkClass)) {
            result = "FLURRY";
        } else if ("com.mopub.mobileads.dfp.adapters.MoPubAdapter".equals(networkClass)) {
            result = "MOPUB";
        } else if ("com.google.ads.mediation.millennial.MillennialAdapter".equals(networkClass)) {
            result = "MILLENNIAL_MEDIA";
        } else if ("com.adlib.ads.custom.SmartAdCustomVungle".equals(networkClass)) {
            result = "VUNGLE";
        } else if ("com.adlib.ads.custom.SmartAdCustomAdxFullScreen".equals(networkClass)
                || "com.adlib.ads.custom.SmartAdCustomAdxStandard".equals(networkClass)) {
            result = "ADX";
        } else {
            result = "UNKNOWN";
        }

        return result;
    }
}
