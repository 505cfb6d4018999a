package com.dornevex.sueca;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Static getters read the default shared preferences that the preferences XML writes to.
 */
public class PreferenceScreen extends PreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource( R.xml.preferences );
	}
	
	/**
	 * The defaults given here apply until the user saves a setting, so they must match the
	 * defaults in the preferences XML or the game and the settings screen will disagree.
	 */
	public static String getDifficult(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		// Returns the stored string as is; callers must map it to a difficulty and handle
		// unexpected values.
		String difficult = prefs.getString( "difficult", "easy" );
		
		return difficult;
	}
	
	public static String getSpeed(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		String speed = prefs.getString( "speed", "normal" );
		
		return speed;
	}
	
	public static String getOrder(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		String order = prefs.getString( "order", "clock" );
		
		return order;
	}
	
	/**
	 * The boolean getters return a boxed Boolean; getBoolean throws ClassCastException if the key
	 * was stored with another type.
	 */
	public static Boolean getTopOrder(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		Boolean top_order = prefs.getBoolean( "top_order", true );
		
		return top_order;
	}
	
	public static Boolean getCutStart(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		Boolean cut_start = prefs.getBoolean( "cut_start", true );
		
		return cut_start;
	}
	
	/**
	 * The round count is kept as a word string, e.g. "four", not a number.
	 */
	public static String getNumRounds(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		String num_rounds = prefs.getString( "num_rounds", "four" );
		
		return num_rounds;
	}
	
	public static Boolean getTotalWin(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		Boolean total_win = prefs.getBoolean( "total_win", true );
		
		return total_win;
	}
	
	public static Boolean getTotalResult(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		Boolean total_result = prefs.getBoolean( "total_result", true );
		
		return total_result;
	}
	
	public static String getTie(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
		String tie = prefs.getString( "tie", "add" );
		
		return tie;
	}
}
