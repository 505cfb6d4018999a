/*
 * Builds events in the "marketing" category for ad impressions and clicks, storing six ad
 * attributes as protected properties. The key constants are public so that
 * MarketingBroadcastReceiver reads intent extras under the same names.
 */
package com.galrelio.bi.mobile_tracker.events;

public class MarketingEvent extends TrackerEvents{

    public static String AD_NETWORK = "adNetwork";
    public static String AD_FORMAT = "adFormat";
    public static String TAG = "tag";
    public static String AD_PLACEMENT = "adPlacement";
    public static String RESOLUTION = "resolution";
    public static String SCREEN_NAME = "screenName";

    private static String MARKETING = "marketing";

    public enum EventName{
        AD_IMPRESSION("adImpression"),
        AD_CLICK("adClick");

        /**
         * Public, unlike the other event enums, so the receiver can compare the incoming eventType
         * with it.
         */
        public String value;

        EventName(String name){
            this.value = name;
        }
    }

    public MarketingEvent(EventName intentType, String adNetwork, String adFormat, String tag,
                          String adPlacement, String resolution, String screenName){

        this.category = MARKETING;
        this.name = intentType.value;
        // Protecting all six keys stops addEventProperty from overwriting them; the setters below
        // can still do so, because setKeyValue does no check.
        this.protectedKeys = new String[]{ AD_NETWORK, AD_FORMAT, TAG, AD_PLACEMENT, RESOLUTION, SCREEN_NAME };

        // Null arguments are stored as null values in the map.
        setAdNetwork(adNetwork);
        setAdFormat(adFormat);
        setTag(tag);
        setAdPlacement(adPlacement);
        setResolution(resolution);
        setScreenName(screenName);

    }

    public void setAdNetwork(String adNetwork){
        this.setKeyValue(AD_NETWORK, adNetwork);
    }

    public void setAdFormat(String adFormat){
        this.setKeyValue(AD_FORMAT, adFormat);
    }

    public void setTag(String tag){
        this.setKeyValue(TAG, tag);
    }

    public void setAdPlacement(String adPlacement){
        this.setKeyValue(AD_PLACEMENT, adPlacement);
    }

    public void setResolution(String resolution){
        this.setKeyValue(RESOLUTION, resolution);
    }

    public void setScreenName(String screenName){
        this.setKeyValue(SCREEN_NAME, screenName);
    }
}
