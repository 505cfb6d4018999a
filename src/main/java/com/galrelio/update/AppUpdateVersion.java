/*
 * Wraps a JSON object that holds the latest single-player and multiplayer version numbers and
 * their required-update flags. Each getter falls back to 0 or false when its field is missing or
 * malformed. Neither constructor leaves the object null, so the getters and toString can always
 * use it.
 */
package com.galrelio.update;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateVersion {
	private JSONObject intern;
	
	/**
	 * Unparsable content, such as an empty string, yields an empty object instead of an exception.
	 */
	public AppUpdateVersion(String content) {
		try {
			intern = new JSONObject(content);
		} catch (JSONException e) {
			intern = new JSONObject();
		}
	}
	
	public AppUpdateVersion(JSONObject object) {
		intern = object;
		if (intern == null) intern = new JSONObject();
	}
	
	// Single Player Version
	public int getSPVersion() {
		int spVersion = 0;
		try {
			// The version is read as a string and parsed. A non-numeric value throws
			// NumberFormatException, which this catch handles by returning 0.
			spVersion = Integer.parseInt(intern.getString("currentSingleplayerVersion"));
		} catch (JSONException | NumberFormatException ex) {
			ex.printStackTrace();
		}
		return spVersion;
	}
	
	public boolean isSPRequiredUpdate() {
		boolean spRequired = false;
		try {
			// A missing or non-boolean field throws, which leaves the result false.
			spRequired = intern.getBoolean("currentSingleplayerVersionRequired");
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return spRequired;
	}
	
	// Multi Player Version
	public int getMPVersion() {
		int mpVersion = 0;
		try {
			mpVersion = Integer.parseInt(intern.getString("currentMultiplayerVersion"));
		} catch (JSONException | NumberFormatException ex) {
			ex.printStackTrace();
		}
		return mpVersion;
	}
	
	public boolean isMPRequiredUpdate() {
		boolean mpRequired = false;
		try {
			mpRequired = intern.getBoolean("currentMultiplayerVersionRequired");
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return mpRequired;
	}
	
	@Override
	public String toString() {
		// AppUpdateManager saves this text and later feeds it back to the String constructor.
		return intern.toString();
	}
	
	public JSONObject getJson() {
		return intern;
	}
	
}
