/*
 * Keeps one private SharedPreferences file, opened once at construction through the application
 * from AppEngine.instance(), and wraps it with string and int save and read helpers. Saves go
 * through apply(), so the write to disk is queued rather than finished when the method returns.
 * Reads fall back to "" or 0 for missing keys. A reified get extension picks the typed getter from
 * the type argument.
 */
package com.lormeren.appengine.utils

import android.content.Context
import android.content.SharedPreferences
import com.lormeren.appengine.AppEngine

class SharedPreferenceHandler {
    companion object {
        const val PREFS_FILENAME = "com.lormeren.appengine.pref"
        fun newInstance() = SharedPreferenceHandler()
    }

    private val prefs: SharedPreferences

    init {
        val ctx = AppEngine.instance().application
        prefs = sharedPreferences(ctx)
    }

    private fun sharedPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    fun saveStr(key: String, valor: String) {
        with(prefs.edit()) {
            putString(key, valor)
            apply()
        }
    }

    fun getStr(key: String): String {
        // getString is declared nullable on the platform, so the elvis turns both a missing key
        // and a null result into "".
        return prefs.getString(key, "") ?: ""
    }

    fun saveInt(key: String, value: Int) {
        with(prefs.edit()) {
            putInt(key, value)
            apply()
        }
    }

    fun getInt(key: String): Int {
        // A missing key and a stored 0 both return 0, so callers cannot tell them apart.
        return prefs.getInt(key, 0)
    }

    /**
     * Branches on T::class, so get<Int>("k", 5) calls getInt("k", 5); a Set default goes to
     * getStringSet, and any other type returns defaultValue unread.
     */
    inline fun <reified T : Any> SharedPreferences.get(key: String, defaultValue: T?) = when (T::class) {
        Boolean::class -> getBoolean(key, defaultValue as Boolean) as T
        Float::class -> getFloat(key, defaultValue as Float) as T
        Int::class -> getInt(key, defaultValue as Int) as T
        Long::class -> getLong(key, defaultValue as Long) as T
        String::class -> getString(key, defaultValue as String) as T
        else -> when (defaultValue) {
            is Set<*> -> getStringSet(key, defaultValue as Set<String>?) as T
            else -> defaultValue
        }
    }
}
