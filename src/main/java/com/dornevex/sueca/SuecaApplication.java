package com.dornevex.sueca;

import android.content.pm.PackageManager;

import com.lormeren.analyticsbroker.AnalyticsBrokerPlugin;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.info.ApplicationInfo;
import com.lormeren.appengine.plugins.RegisteredPlugins;
import com.lormeren.gamesapplication.GamesApplication;
import com.lormeren.smartads.SmartAdsPlugin;

import java.nio.charset.StandardCharsets;

/**
 * The application of the game: GamesApplication (on top of AppEngineApplication, which creates AppEngine) with
 * the AppEngine plugins the game uses.
 */
public class SuecaApplication extends GamesApplication {

    @Override
    public void onCreate() {
        // super.onCreate() is where AppEngine gets created, so it must run before
        // AppEngine.instance() is used below.
        super.onCreate();
        // The plugins need AppEngine.instance(), so they are made once it exists, and before any activity
        // calls AppEngine.initialize().
        AppEngine.instance().setupWithPlugins(new RegisteredPlugins(new AnalyticsBrokerPlugin(), new SmartAdsPlugin()));
        // The app client's key, with which UrlLoader decrypts the services' encrypted answers (the manifest's
        // appengine_app_key).
        try {
            // The manifest must carry appengine_app_key, because both metaData and the string are
            // dereferenced without a check.
            String appKey = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("appengine_app_key");
            // Each character of an ASCII key becomes one byte, and IAGCipher keeps 16 of them: a
            // 10-character key is padded with 6 zero bytes.
            ApplicationInfo.getInstance().configApplicationKey(appKey.getBytes(StandardCharsets.UTF_8));
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
    }
}
