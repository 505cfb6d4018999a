/*
 * Static helpers that read and write single values in the default shared preferences of the given
 * context. Writes use apply, which updates the in-memory store at once and saves to disk later.
 * Getters without a default delegate to the overload with a fixed default. Reading a key with a
 * getter of another type than it was stored with throws ClassCastException, as SharedPreferences
 * does.
 */
package com.dornevex.sueca.game_entities.ui.options;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class GameOptionsValues {

	public static void setValue(Context context, String key, String value) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();

		edit.putString(key, value);
		edit.apply();
	}

	public static void setValue(Context context, String key, int value) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();

		edit.putInt(key, value);
		edit.apply();
	}

	public static void setValue(Context context, String key, boolean value) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();

		edit.putBoolean(key, value);
		edit.apply();
	}

	public static String getStringValue(Context context, String key) {
		return getStringValue(context, key, "");
	}

	public static String getStringValue(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static Integer getIntegerValue(Context context, String key) {
		return getIntegerValue(context, key, 0);
	}

	public static Integer getIntegerValue(Context context, String key, int defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
	}

	public static Boolean getBooleanValue(Context context, String key) {
		return getBooleanValue(context, key, false);
	}

	public static Boolean getBooleanValue(Context context, String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}
}
