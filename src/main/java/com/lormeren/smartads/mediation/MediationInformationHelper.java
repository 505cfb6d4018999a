/*
 * Lazily created shared helper that returns the library's name and version as fixed strings and
 * forwards mediation log lines to SmartAdsInformationHelper.
 */
package com.lormeren.smartads.mediation;

import com.lormeren.smartads.helper.SmartAdsInformationHelper;

public class MediationInformationHelper {

	private static MediationInformationHelper instance;

	public static MediationInformationHelper instance() {
		if (instance == null) {
			instance = new MediationInformationHelper();
		}
		return instance;
	}

	public static String getLibName() {
		return "com.lormeren.smartads";
	}

	public static String getLibVersion() {
		return "1.8.17";
	}

	public void log(String content) {
		SmartAdsInformationHelper.instance().log(content);
	}
}
