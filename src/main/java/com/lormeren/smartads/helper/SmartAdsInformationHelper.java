/*
 * Holds small lookups for the ad library: a lazily created singleton that logs debug messages
 * through a shared Logger, plus static methods for the fixed library version, the host app's
 * version name and the default locale's country.
 */
package com.lormeren.smartads.helper;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lormeren.appengine.log.Logger;

import java.util.Locale;

public class SmartAdsInformationHelper {

    private static final Logger sLogger = Logger.getLogger("SmartAds", SmartAdsInformationHelper.class.getName());

    private static SmartAdsInformationHelper instance;

    /**
     * Created on first call and reused afterwards.
     */
    public static SmartAdsInformationHelper instance() {
        if (instance == null) {
            instance = new SmartAdsInformationHelper();
        }
        return instance;
    }

    public void log(String content) {
        sLogger.debug(content);
    }

    public static String getLibVersion(){
        return "7.5.5-3";
    }

    /**
     * Returns the app's versionName, or "" when the package lookup fails.
     */
    public static String getAppVersion(Context targetContext){
        try {
            return targetContext.getPackageManager()
                            .getPackageInfo(targetContext.getPackageName(), 0)
                            .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            sLogger.error("Could not get AppVersion. Error: " + e);
        }

        return "";
    }

    public static String getCountry(){
        // Returns the region of the default locale, such as "US", which can be empty for a locale
        // without a region.
        return Locale.getDefault().getCountry();
    }
}
