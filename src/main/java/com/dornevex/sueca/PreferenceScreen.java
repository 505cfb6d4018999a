/*
 * Shows the settings screen built from the preferences XML and gives the rest of the game static
 * getters for the same saved choices. Each getter opens the app's default SharedPreferences
 * through any Context, so it works without this activity running, and returns the stored value for
 * its key or a fixed default when nothing has been saved yet.
 */
package com.dornevex.sueca;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class PreferenceScreen extends PreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource( R.xml.preferences );
	}
	
	/**
	 * The key strings in these getters must match the keys in the preferences XML, or a getter
	 * only ever returns its default.
	 */
	public static String getDifficult(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		return prefs.getString( "difficult", "easy" );
	}
	
	public static String getSpeed(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		return prefs.getString( "speed", "normal" );
	}
	
	public static String getOrder(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		return prefs.getString( "order", "clock" );
	}
	
	/**
	 * Boolean settings come back boxed and default to true when unset.
	 */
	public static Boolean getTopOrder(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		return prefs.getBoolean( "top_order", true );
	}
	
	public static Boolean getCutStart(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		return prefs.getBoolean( "cut_start", true );
	}
	
	public static String getNumRounds(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		return prefs.getString( "num_rounds", "four" );
	}
	
	public static Boolean getTotalWin(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		return prefs.getBoolean( "total_win", true );
	}
	
	public static Boolean getTotalResult(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		return prefs.getBoolean( "total_result", true );
	}
	
	public static String getTie(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		return prefs.getString( "tie", "add" );
	}
}
