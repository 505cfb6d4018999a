/*
 * Collects facts about the host Android app and device: build type, locale country, version name
 * and code, and manifest metadata keys. A single instance is built on the first getInstance call,
 * reading from the Application held by AppEngine, so AppEngine must have its application set
 * before then. It also stores a plugin map and an app key given by callers. Using
 * SharedPreferences, it remembers the last app version seen, so a version change can trigger
 * loading the on-board configuration.
 */
package com.lormeren.appengine.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.log.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ApplicationInfo {

    private BuildType buildType;
    private String countryCode;
    private int appVersionCode;
    private String appVersion;
    private String appIdentifier;
    private String gameName;
    private boolean debuggable;
    private boolean isUnityApp;

    /**
     * Set only through configApplicationKey; null until then.
     */
    private byte[] appKey;

    private static ApplicationInfo instance;

    private Map<String, String> registeredPlugins = new HashMap<String, String>();

    private final Logger logger = Logger.getLogger("AppEngine", this.getClass().getName());

    private ApplicationInfo() {
        // The setup trace is only logged on the intranet build path.
        if(AppEngine.instance().getIsIntranet()) {
            logger.verbose("Configuring ApplicationInfo");
        }

        Context context = AppEngine.instance().getApplication();
        // Nonzero only when the manifest marks the app debuggable, which in turn picks DEBUG over
        // RELEASE below.
        debuggable = (0 != ( context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE));
        buildType = this.debuggable ? BuildType.DEBUG : BuildType.RELEASE;
        // May be an empty string when the default locale has no country.
        countryCode = Locale.getDefault().getCountry();      
        
        PackageInfo pInfo;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        appVersion = pInfo.versionName;	
	        appVersionCode = pInfo.versionCode;
        
        } catch (PackageManager.NameNotFoundException e) {
        	// Version falls back to "0.0.0" and code 0, so later version checks still get non-null
        	// values.
        	logger.error("Error obtaining application version string and version code. This can lead to unexpected behaviors.");
        	appVersion = "0.0.0";
        	appVersionCode = 0;
        }
        
    	try
    	{
    		// metaData is null when the manifest has no meta-data, so the next line throws and the
    		// catch below runs; absent keys give null strings and a false boolean.
    		Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
    		appIdentifier = bundle.getString("appengine_app_identifier");
    	    gameName = bundle.getString("appengine_game_name");
    	    isUnityApp = bundle.getBoolean("appengine_unity");
    	}
    	catch (Exception e)
    	{
    		// isUnityApp keeps its default false here.
    		appIdentifier = null;
    		gameName = null;
    		logger.error("App identifier and Game name metadata not found in AndroidManifest");
    	}
    }
    
    /**
     * Built on first call and reused after; the constructor reads the package manager once.
     */
    public static ApplicationInfo getInstance() {
        if(instance == null) {
        	instance = new ApplicationInfo();
        }
        
        return instance;
    }

    public String getAppIdentifier() { return appIdentifier; }
    public String getGameName() { return gameName; }
    public String getAppVersion() {
        return appVersion;
    }
    public String getCountryCode() { return countryCode;    }
    public BuildType getBuildType() { return buildType; }
    public boolean isDebugEnvironment(){ return  debuggable;  }
    public boolean isUnityApp() { return isUnityApp; }
    public int getAppVersionCode() { return appVersionCode; }

    /**
     * Returns the live map, so caller changes show up here.
     */
    public Map<String, String> getRegisteredPlugins() {
        return registeredPlugins;
    }

    /**
     * Replaces the map rather than merging; each value goes through String.valueOf, so a null
     * value is stored as the text "null".
     */
    public void setRegisteredPlugins(Map<String, Object> plugins) {
        registeredPlugins = new HashMap<String, String>(plugins.size());
        for(String key : plugins.keySet()) {
            registeredPlugins.put(key, String.valueOf(plugins.get(key)));
        }
    }

    public String getAppEngineVersion() { return "1.9.3-3"; }


    public String getDeviceModel() {
        // For example, brand "acme" and model "X1" give "acme:X1".
        return Build.BRAND + ":" + Build.MODEL;
    }

    public int getAndroidApiVersion(){ return Build.VERSION.SDK_INT; }

    public void configApplicationKey(byte[] appKey){
        this.appKey = appKey;
    }

    public byte[] getAppKey(){
        return appKey;
    }

    /**
     * With no app identifier this is "lastVersion_null", so all such apps share one key.
     */
    public String getLastVersionKey(){
        return "lastVersion_"+getAppIdentifier();
    }

    /**
     * apply writes the value asynchronously; isLoadOnlyOnBoard compares against this value on
     * later runs.
     */
    public void saveLastVersionConfigurated(){
        String version = getAppVersion();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppEngine.instance().getApplication());
        sp.edit().putString(getLastVersionKey(), version).apply();
    }

    /**
     * True when no version was saved yet or the saved one differs: saved "1.2.0" and current
     * "1.2.0" gives false, current "1.3.0" gives true.
     */
    public boolean isLoadOnlyOnBoard(){
        String appVersion = getAppVersion();
        if(appVersion == null)
            return false;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppEngine.instance().getApplication());
        String savedOldVersion = sp.getString(getLastVersionKey(), null);

        // The match ignores case, so "1.0-RC" equals "1.0-rc".
        if(savedOldVersion != null && appVersion.equalsIgnoreCase(savedOldVersion)){
            return false;
        }
        logger.error("***************************************************************************\n" +
                "Version app changed, loading onboard configuration \n" +
                "***************************************************************************\n");
        return true;
    }

}
