/*
 * Records install attribution (source, campaign id, raw referrer and install time) into shared
 * preferences and reads it back with fallbacks. Writes happen only while no source is stored:
 * install time and timestamp are copied from the first-open values at that moment, and the
 * referrer map supplies source and campaign id. Reads fall back to the first-open values for the
 * time fields and to "unknown" for the rest.
 */
package com.galrelio.bi.mobile_tracker.utils;

import java.util.Map;

public class InstallInfoUtil {

    /**
     * Preference keys; renaming one hides values already saved under the old key.
     */
    private static String INSTALL_TIMESTAMP = "install_timestamp";
    private static String INSTALL_TIME = "install_time";
    private static String SOURCE = "source";
    private static String CAMPAIGN_ID = "campaign_id";
    private static String REFERRER_STRING = "referrer_string";
    private static String UNKNOWN = "unknown";

    public static void saveInstallInfo(Map<String, String> installData, String referrerString){
        String source = getSource();

        // Once a source has been saved, later calls write nothing, so the first referrer carrying
        // a source wins. If no "source" entry ever arrives, later calls can still overwrite time,
        // timestamp and referrer.
        if(source.equals(UNKNOWN)){
            SharedPreferencesUtil.getInstance().saveToSharedPreferences(INSTALL_TIME, PersistentConfigUtil.getFirstOpenTime());
            SharedPreferencesUtil.getInstance().saveToSharedPreferences(INSTALL_TIMESTAMP, PersistentConfigUtil.getFirstOpenTimestamp());
            SharedPreferencesUtil.getInstance().saveToSharedPreferences(REFERRER_STRING, referrerString);

            if(installData.size() > 0) {
                for (String attrName : installData.keySet()) {
                    String data = installData.get(attrName);

                    TrackerLogs.debugLog("att=" + attrName + ", value=" + data);

                    // Skips both a missing value and the literal text "null".
                    if(data != null && !data.equals("null")){
                        // Only two map keys are stored, and they must match exactly in lowercase,
                        // e.g. "campaignid" rather than "campaign_id"; any other key is only
                        // logged.
                        switch (attrName) {
                            case "source":
                                SharedPreferencesUtil.getInstance().saveToSharedPreferences(SOURCE, data);
                                break;
                            case "campaignid":
                                SharedPreferencesUtil.getInstance().saveToSharedPreferences(CAMPAIGN_ID, data);
                                break;
                        }
                    }
                }
            }
        }
    }

    public static String getInstallTime(){
        // Falls back to the first-open time when no install time was saved.
        return SharedPreferencesUtil.getInstance().getSavedStringValue(INSTALL_TIME, PersistentConfigUtil.getFirstOpenTime());
    }

    public static String getInstallTimestamp(){
        return SharedPreferencesUtil.getInstance().getSavedStringValue(INSTALL_TIMESTAMP, PersistentConfigUtil.getFirstOpenTimestamp());
    }

    public static String getReferrerString(){
        return SharedPreferencesUtil.getInstance().getSavedStringValue(REFERRER_STRING, UNKNOWN);
    }

    public static String getSource(){
        return SharedPreferencesUtil.getInstance().getSavedStringValue(SOURCE, UNKNOWN);
    }

    public static String getCampaignId(){
        return SharedPreferencesUtil.getInstance().getSavedStringValue(CAMPAIGN_ID, UNKNOWN);
    }

    public static String printInstallInfo(){
        return "InstallInfoUtil{" +
                "installTime=" + getInstallTime() +
                ", installTimestamp=" + getInstallTimestamp() +
                ", referrerString=" + getReferrerString() +
                ", source=" + getSource() +
                ", campaignId=" + getCampaignId() +
                '}';
    }
}
