package com.galrelio.bi.mobile_tracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class for accessing shared preferences.
 */
public class SharedPreferencesUtil {

    /**
     * Lazy singleton without synchronization. setApplicationContext must run before any read,
     * because reads use ctx without a null check.
     */
    private static SharedPreferencesUtil instance = null;
    /**
     * Context of the application.
     */
    private Context ctx;
    /**
     * Objects to be saved in the shared preferences.
     */
    private HashMap<String, Object> properties = new HashMap<>();
    private static String ADD_VALUE = "add_value";
    private static String REMOVE_VALUE = "remove_value";
    /**
     * List of actions to be performed.
     * The values of this list can be either {@literal ADD_VALUE} or {@literal REMOVE_VALUE}.
     */
    private HashMap<String, String> actions = new HashMap<>();

    private SharedPreferencesUtil() {
    }

    public static SharedPreferencesUtil getInstance(){
        if(instance == null){
            instance = new SharedPreferencesUtil();
        }

        return instance;
    }

    public void setApplicationContext(Context ctx) {
        // Keeps the application context so that no activity context is retained.
        this.ctx = ctx.getApplicationContext();
    }

    /**
     * Get an integer saved in the shared preferences
     * @param key The key used to identify where the integer is stored
     * @param defaultValue The default value in case the requested key has no value
     * @return If the key is valid, the requested integer as saved in the shared preferences, or the given default value
     */
    public int getSavedIntegerValue(String key, int defaultValue){

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        return prefs.getInt(key, defaultValue);
    }

    public long getSavedLongValue(String key, long defaultValue){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        return prefs.getLong(key, defaultValue);
    }

    /**
     * Get a String saved in the shared preferences
     * @param key The key used to identify where the string is stored
     * @param defaultValue The default vale in case the requested key has no value
     * @return If the key is valid, the requested String as saved in the shared preferences, or the given default value
     */
    public String getSavedStringValue(String key, String defaultValue){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        return prefs.getString(key, defaultValue);
    }

    /**
     * Removes specified value from shared preferences. The value to be removed can be an {@literal integer}, {@literal string} or {@literal long}.
     * @param key Key for which the value should be removed
     */
    public void removeFromSharedPreferences(String key){
        if(ctx == null)
            TrackerLogs.logMessage(TrackerLogs.ActionTag.ERROR_TAG, "Context not initialized, cannot access shared preferences without context");
        else {
            // Writes are queued in actions. Only a call that finds the queue empty starts a flush,
            // and the flush drains the whole queue.
            actions.put(key, REMOVE_VALUE);

            if (actions.size() == 1) {
                saveChanges();
            }
        }
    }

    /**
     * Saves a specified value to shared preferences.
     * The value to be saved can be either a {@literal string}, {@literal integer} or {@literal long}.
     * @param key Key for which the value should be saved
     * @param value The value to be saved
     */
    public void saveToSharedPreferences(String key, Object value) {
        if(ctx == null)
            TrackerLogs.logMessage(TrackerLogs.ActionTag.ERROR_TAG, "Context not initialized, cannot access shared preferences without context");
        else {
            // A later action for the same key replaces the earlier one, so the last write wins.
            properties.put(key, value);
            actions.put(key, ADD_VALUE);

            if (actions.size() == 1) {
                saveChanges();
            }
        }
    }

    /**
     * Saves/edits the current data in the shared preferences asynchronously
     */
    private void saveChanges() {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        final SharedPreferences.Editor editor = prefs.edit();

        Iterator it = actions.entrySet().iterator();

        if (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();

            it.remove(); // avoids a ConcurrentModificationException

            String key = pairs.getKey().toString();
            String action = pairs.getValue().toString();
            Object value = properties.get(key);

            if(action.equals(REMOVE_VALUE)){
                editor.remove(key);
                // The pending value is dropped so that a stale value cannot be re-saved later.
                properties.remove(key);
            } else if(action.equals(ADD_VALUE)){
                // Only String, Integer and Long are stored. Any other type is logged and dropped,
                // and a null value is dropped without a log.
                if(value instanceof String)
                    editor.putString(key, value.toString());
                else if(value instanceof Integer)
                    editor.putInt(key, (int) value);
                else if(value instanceof Long)
                    editor.putLong(key, (long) value);
                else
                    TrackerLogs.logMessage(TrackerLogs.ActionTag.ERROR_TAG, "Trying to save object of invalid type to the shared preferences");
            }

            editor.apply();

            // Checks the existing iterator; the recursive call makes a fresh one.
            if (it.hasNext())
                this.saveChanges();
        }
    }
}
