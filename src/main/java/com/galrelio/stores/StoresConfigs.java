/*
 * Answers which store-specific features to turn on by reading boolean build resources through one
 * shared instance. createInstance must run once before instance() is used, because instance()
 * returns null until then. The feature switches below only combine the build flags.
 */
package com.galrelio.stores;

import android.content.Context;

import com.dornevex.sueca.R;

public class StoresConfigs {
	private Context appContext;
	private static StoresConfigs instance;
	
	/**
	 * Later calls are ignored, so the first context passed is the one kept.
	 */
	public static void createInstance(Context context) {
		if (instance == null) instance = new StoresConfigs(context);
	}
	
	public static StoresConfigs instance() {
		return instance;
	}
	
	private StoresConfigs(Context context) {
		// Stores the application context, not the given context itself, so any Context may be
		// passed in.
		appContext = context.getApplicationContext();
	}
	
	/* BUILD TYPE */
	public boolean isBemobiBuild() {return appContext.getResources().getBoolean(R.bool.bemobi_build);}
	public boolean isGalaxyAppsBuild() {return appContext.getResources().getBoolean(R.bool.galaxyapps_build);}
	public boolean isPlayPhoneBuild() {return appContext.getResources().getBoolean(R.bool.playphone_build);}
	public boolean isPlaystoreBuild() {return appContext.getResources().getBoolean(R.bool.playstore_build);}
	public boolean isAlcatelBuild() {return appContext.getResources().getBoolean(R.bool.alcatel_build);}
	public boolean isClaroIlimitadoBuild() {return appContext.getResources().getBoolean(R.bool.claroilimitado_build);}
	
	/* ==== SPECIFIC CONFIGURATIONS FOR EACH APPSTORE ==== */
	public boolean isToUseDBMTracker() {return this.isPlaystoreBuild();}
	/**
	 * Smart ads are on for every build except the two checked here, and they are also on when no
	 * build flag is set.
	 */
	public boolean isToUseSmartAds() {return !this.isBemobiBuild() && !this.isClaroIlimitadoBuild();}
	public boolean isToHideMoreGamesButton() {return !this.isPlaystoreBuild();}
	public boolean isToShowRateBox() {return isPlaystoreBuild();}
	public boolean isToRemoveLikeButton() {return !isPlaystoreBuild();}
}
