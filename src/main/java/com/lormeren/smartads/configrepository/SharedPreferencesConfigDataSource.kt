/*
 * Serves a cached ConfigData from the default SharedPreferences and writes one back through
 * saveConfigData, both under one fixed key. loadConfiguration works synchronously on the caller's
 * thread. It reports a missing or unparseable cache through onFailure and a parsed one through
 * onSuccess.
 */
package com.lormeren.smartads.configrepository

import android.content.Context
import android.preference.PreferenceManager

import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.common.replaceSinglePercent
import com.lormeren.smartads.configrepository.jsonModel.ConfigData

import java.net.URLDecoder

import org.json.JSONException
import org.json.JSONObject

class SharedPreferencesConfigDataSource(val context: Context) : ConfigDataSource {

    private val logger = Logger.getLogger("SmartAds", javaClass.simpleName)

    /**
     * Shared by load and save; changing it leaves previously saved configurations unreachable.
     */
    private val SAVED_JSON_STRING_KEY = "ARSavedJsonStringKey-release"

    override fun loadConfiguration(onSuccess: (ConfigData) -> Unit,
                                   onFailure: () -> Unit) {
        logger.verbose("[CONFIG] Loading cached configuration.")
        getJsonStringFromSharedPreferences()?.let { jsonSharedPreferences ->
            logger.verbose("[CONFIG] Cached configuration found.")
            // Building a JSONObject only serves the verbose log. A stored string that is not
            // valid JSON is left to the parser below, which reports it through onFailure.
            try {
                val json = JSONObject(jsonSharedPreferences.replaceSinglePercent())
                logger.verbose(URLDecoder.decode(json.toString(3), "UTF-8"))
            } catch (e: JSONException) {
                logger.error("[CONFIG] Cached configuration is not valid JSON: ${e.message}")
            }
            // onSuccess returns Unit, so let yields non-null after success and the elvis branch
            // runs only when parsing returned null.
            tryToConvertJsonStringToAdDataConfigModel(jsonSharedPreferences)?.let {
                onSuccess(it)
            } ?: onFailure()
        } ?: run {
            logger.error("[CONFIG] Cached configuration wasn't found.")
            onFailure()
        }
    }

    /**
     * Returns null on any parse exception so loadConfiguration can fall through to onFailure.
     */
    private fun tryToConvertJsonStringToAdDataConfigModel(jsonString: String): ConfigData? {
        println(jsonString)
        return try {
            LenientGson.fromJson(jsonString, ConfigData::class.java)
        } catch (json: JSONException) {
            logger.error("[CONFIG] Error while trying to load sharedPreferences configuration: ${json.message}")
            null
        } catch (e: Exception) {
            logger.error("[CONFIG] Unknown error while trying to load sharedPreferences configuration: ${e.message}")
            null
        }
    }

    private fun getJsonStringFromSharedPreferences(): String? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing key returns the default "", which is treated like a stored empty string: both
        // become null and mean no cache.
        val savedString = prefs.getString(SAVED_JSON_STRING_KEY, "")
        return if (savedString == null || savedString.isEmpty()) {
            null
        } else {
            savedString
        }
    }

    private fun saveJsonString(jsonString: String) {
        logger.verbose("Saving json config")
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putString(SAVED_JSON_STRING_KEY, jsonString)
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // following load in the same process sees the new value.
        editor.apply()
    }

    /**
     * The config is serialized with the same LenientGson used for loading, so a saved config can
     * be read back by loadConfiguration.
     */
    fun saveConfigData(configData: ConfigData) {
        saveJsonString(LenientGson.toJson(configData))
    }

}
