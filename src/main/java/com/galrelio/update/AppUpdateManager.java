/*
 * Tracks the installed app version against the latest versions reported by the version service. It
 * also records in default shared preferences whether the app was updated and on which day the
 * update popup was last shown. checkLatestVersion first compares the installed version code with
 * the saved one to raise the updated flag, then asks AppVersionRequest for the latest versions.
 * That reply, or the last saved reply when none arrives, replaces the in-memory version read by
 * the isLatest and obligatory checks. Until then the object is empty, so those checks see version
 * 0 and required false.
 */
package com.galrelio.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.util.Calendar;

public enum AppUpdateManager {
	INSTANCE;
	
	private AppUpdateVersion version;
	
	private static final String APP_HAS_BEEN_UDATED_KEY = "appHasBeenUpdatedKey";
	private static final String CURRENT_APP_VERSION_KEY = "currentAppVersionKey";
	private static final String LATEST_APP_VERSION_KEY = "latestAppVersionKey";
	private static final String LAST_DAY_UPDATE_POPUP_WAS_SHOWN = "lastDayUpdateBeenShownKey";
	
	private AppUpdateManager() {
		version = new AppUpdateVersion("{}");
	}
	
	public void checkLatestVersion(final Context context) {
		int currentVersionNumber = getCurrentVersion(context);
		// getCurrentVersion returns -1 when the package info lookup fails, and in that case
		// nothing is checked or requested.
		if (currentVersionNumber > 0) {
			checkAppHasBeenUpdated(context, currentVersionNumber);
			AppVersionRequest.getLatestAppVersion(new IAppVersionRequestCallBack() {
				@Override
				public void onLatestVersionReceived(AppUpdateVersion version) {
					if (version != null) {
						AppUpdateManager.this.version = version;
						savedLatestVersion(context, version);
					} else {
						AppUpdateManager.this.version = loadLatestVersion(context);
					}
				}
			});
		}
	}
	
	public boolean isLatestSPVersion(Context context) {
		int currentVersion = getCurrentVersion(context);
		// With the empty default object the latest version reads as 0, so any installed code of 0
		// or more counts as latest. A lookup failure gives -1 and therefore false.
		return currentVersion >= version.getSPVersion();
	}
	
	public boolean isLatestMPVersion(Context context) {
		int currentVersion = getCurrentVersion(context);
		return currentVersion >= version.getMPVersion();
	}
	
	public boolean isSPUpdateObrigatory() {
		return version.isSPRequiredUpdate();
	}
	
	public boolean isMPUpdateObrigatory() {
		return version.isMPRequiredUpdate();
	}
	
	public boolean hasAppBeenUpdated(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean(APP_HAS_BEEN_UDATED_KEY, false);
	}
	
	/**
	 * Clears the updated flag and saves the installed code as the new baseline, so
	 * checkLatestVersion raises the flag again only after another version change.
	 */
	public void setUpdatedProcessed(Context context) {
		setAppHasBeenUpdated(context, false);
		int currentVersionNumber = getCurrentVersion(context);
		SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		sharedPreferencesEditor.putInt(CURRENT_APP_VERSION_KEY, currentVersionNumber);
		sharedPreferencesEditor.apply();
	}
	
	public boolean isUpdatePopupShownToday(Context context) {
		int today = getCurrentDayValue();
		int lastDay = PreferenceManager.getDefaultSharedPreferences(context).getInt(LAST_DAY_UPDATE_POPUP_WAS_SHOWN, 0);
		// A saved day of 0 means the popup was never shown, and 0 is below any real day value, so
		// the result is false.
		return (lastDay >= today);
	}
	
	public void registerUpdatePopupShown(Context context) {
		SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		sharedPreferencesEditor.putInt(LAST_DAY_UPDATE_POPUP_WAS_SHOWN, getCurrentDayValue());
		sharedPreferencesEditor.apply();
	}
	
	private void checkAppHasBeenUpdated(Context context, int actualCurrentVersionCode) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		int savedCurrentVersion = sharedPreferences.getInt(CURRENT_APP_VERSION_KEY, 0);
		// A saved 0 means there is no baseline yet, so the current code is recorded without
		// flagging an update. For example, saved 10 and installed 11 sets the flag, which stays
		// set until setUpdatedProcessed runs.
		if (savedCurrentVersion == 0) {
			SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			sharedPreferencesEditor.putInt(CURRENT_APP_VERSION_KEY, actualCurrentVersionCode);
			sharedPreferencesEditor.apply();
		} else if (savedCurrentVersion != actualCurrentVersionCode) {
			setAppHasBeenUpdated(context, true);
		}
	}
	
	private void setAppHasBeenUpdated(Context context, boolean updated) {
		SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		sharedPreferencesEditor.putBoolean(APP_HAS_BEEN_UDATED_KEY, updated);
		sharedPreferencesEditor.apply();
	}
	
	private void savedLatestVersion(Context context, AppUpdateVersion version) {
		SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		sharedPreferencesEditor.putString(LATEST_APP_VERSION_KEY, version.toString());
		sharedPreferencesEditor.apply();
	}
	
	private AppUpdateVersion loadLatestVersion(Context context) {
		try {
			// A missing entry gives an empty string, which AppUpdateVersion cannot parse, so it
			// falls back to an empty object.
			String content = PreferenceManager.getDefaultSharedPreferences(context).getString(LATEST_APP_VERSION_KEY, "");
			return new AppUpdateVersion(content);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			return new AppUpdateVersion("");
		}
	}
	
	private int getCurrentVersion(Context contex) {
		int v = -1;
		try {
			v = contex.getPackageManager().getPackageInfo(contex.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return v;
	}
	
	private int getCurrentDayValue() {
		Calendar c = Calendar.getInstance();
		// Computes year times 1000, plus the day of year, plus 1. The day never exceeds 366, so
		// the value grows with each day, including across year ends.
		return (c.get(Calendar.YEAR)*1000) + c.get(Calendar.DAY_OF_YEAR) + 1;
	}
	
}
