/*
 * Initialises the AppLovin SDK once it is given an activity; pause and resume do nothing.
 */
package com.lormeren.smartads.mediation;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

public class SmartAdsAPI_Mediation {

	public SmartAdsAPI_Mediation(Activity activity) {
		AppLovinSdk.initializeSdk(activity);
	}
	
	public void pause() {

	}

	public void resume() {

	}
}
