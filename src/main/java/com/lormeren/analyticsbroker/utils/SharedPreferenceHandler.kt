/*
 * Wraps one private SharedPreferences file with typed save and get calls for strings, ints, longs
 * and booleans. Each save opens an editor, puts a single value and calls apply, which updates
 * memory at once and writes to disk in the background. Each getter falls back to a fixed default,
 * so a missing key reads the same as a stored default.
 */
package com.lormeren.analyticsbroker.utils

import android.content.Context
import android.content.SharedPreferences

/**
 *
 * Class responsible for storing data in SharedPreferences
 *
 */

class SharedPreferenceHandler private constructor(context: Context){

    private val prefs: SharedPreferences = sharedPreferences(context)

    private fun sharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(
            PREFS_FILENAME,
            Context.MODE_PRIVATE
        )
    }

    /**
     * Because apply updates memory before the background write, a getStr that follows in the same
     * process already sees the new value.
     */
    fun saveStr(key: String,valor: String){
        val editor =  prefs.edit()
        editor.putString(key,valor)
        editor.apply()
    }

    fun getStr(key: String): String {
       // A missing key returns an empty string, which ManagerEventCount takes to mean the counter
       // was never set.
       return prefs.getString(key,"") ?: ""
    }

    fun saveInt(key: String,value: Int){
        val editor =  prefs.edit()
        editor.putInt(key,value)
        editor.apply()
    }

    fun getInt(key: String):Int{
        // A missing key reads as 0, so an unset value can't be told apart from a stored zero;
        // getLong and getBoolean behave the same way, returning 0 and false.
        return prefs.getInt(key,0)
    }

    fun saveLong(key: String,value: Long){
        val editor =  prefs.edit()
        editor.putLong(key,value)
        editor.apply()
    }

    fun getLong(key: String):Long{
        return prefs.getLong(key,0)
    }

    fun saveBoolean(key: String,valor: Boolean){
        val editor =  prefs.edit()
        editor.putBoolean(key,valor)
        editor.apply()
    }

    fun getBoolean(key: String): Boolean{
       return prefs.getBoolean(key,false)
    }

    /**
     * Chooses the typed getter from the reified type T. For example, get("k", 5) resolves T to Int
     * and calls getInt. For any other T, a Set default reads a string set and anything else
     * returns the default without reading. A default whose runtime type doesn't match T throws
     * ClassCastException at the cast.
     */
    inline operator fun <reified T> SharedPreferences.get(key: String, defaultValue: T): T {
        val res: Any? = when (T::class) {
            Boolean::class   -> getBoolean(key, defaultValue as Boolean)
            Float::class     -> getFloat(key, defaultValue as Float)
            Int::class       -> getInt(key, defaultValue as Int)
            Long::class      -> getLong(key, defaultValue as Long)
            String::class    -> getString(key, defaultValue as String)
            else -> when (defaultValue) {
                is Set<*>  -> getStringSet(key, defaultValue as Set<String>)
                else       -> defaultValue
            }
        }
        return res as T
    }

    companion object {

        internal const val PREFS_FILENAME = "br.com.analyticsbroker.prefs"

        /**
         * Each call creates a new handler, but the platform returns the same SharedPreferences
         * object for the same file name within a process, so handlers see each other's writes.
         */
        fun newInstance(context: Context): SharedPreferenceHandler {
            return SharedPreferenceHandler(context)
        }
    }
}
