package com.dornevex.sueca.activity;

import com.dornevex.sueca.PreferenceScreen;

/**
 * The settings screen the main menu opens: the older PreferenceScreen (a PreferenceActivity on
 * R.xml.preferences) under the name the new menu uses.
 */
public class PreferencesActivity extends PreferenceScreen {
}
