/*
 * Reads typed values from a Firebase Remote Config instance by key, falling back to an empty
 * string, 0.0, false or an empty map when the instance is missing. init must run first: it
 * requests an installation token, creates the instance with a zero minimum fetch interval, applies
 * those settings and starts a fetch. When the fetch finishes successfully, a true "log_enabled"
 * value is passed to AppEngine, every key is logged, and "AppEngineEvent_FirebaseInitialized" is
 * posted. A failed fetch posts the same event. Each typed getter also calls fetchAndActivate
 * without waiting for it, so it reads the values already active at call time.
 */
package com.lormeren.appengine.firebaseremoteconfig

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.eventdispatcher.IEventObserver
import com.lormeren.appengine.eventdispatcher.events.Event
import com.lormeren.appengine.log.Logger
import com.google.firebase.FirebaseApp
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.Gson

class FirebaseRemoteConfig : IEventObserver {
    /**
     * Null until init runs; every read goes through safe calls, so getters called earlier return
     * their fallbacks.
     */
    var remoteConfig: com.google.firebase.remoteconfig.FirebaseRemoteConfig? = null
    val valueRemoteConfig: String? = null
    private var logger = Logger.getLogger("AppEngine", this::class.java.name)
    /**
     * Filled in asynchronously by getFireBaseToken and stays null until that token task succeeds.
     */
    var valueTokenFirebase: String? = null

    /**
     * Declared as Any, but the result is always a String: the value's text, or "" when
     * remoteConfig is null.
     */
    fun getStringRemoteConfig(stringValueRemoteConfig: String): Any {
        // This only starts an asynchronous fetch, so a newly fetched value shows up only on later
        // calls.
        remoteConfig?.fetchAndActivate()

        fun getStringValue(): String {
            val valueString: String
            val firebaseValue: FirebaseRemoteConfigValue? = remoteConfig?.getValue(stringValueRemoteConfig)
            if (firebaseValue != null) {
                if (AppEngine.instance().isIntranet) {
                    logger.verbose("the string returned from remote config is:" +
                            " $ $firebaseValue")
                }
                // Firebase gives a non-null value even for an unknown key, so the empty-string
                // branch below is reached only when remoteConfig is null.
                valueString = firebaseValue.asString()
            } else {
                if (AppEngine.instance().isIntranet) {
                    logger.verbose("the string returned from the null remote config")
                }
                valueString = ""
            }
            return valueString
        }

        return getStringValue()
    }

    fun getNumberRemoteConfig(numberValueRemoteConfig: String): Double {
        remoteConfig?.fetchAndActivate()
        val valueRemoteConfig = remoteConfig?.getValue(numberValueRemoteConfig)
        val valueReturn: Double

        if (valueRemoteConfig != null) {
            if (AppEngine.instance().isIntranet) {
                logger.verbose("the value returned from remote config is: $valueRemoteConfig")
            }
            valueReturn = valueRemoteConfig.asDouble()
        } else {
            logger.verbose("the value returned from remote config is null")
            valueReturn = 0.0
        }

        return valueReturn
    }

    fun getBooleanRemoteConfig(booleanValueRemoteConfig: String): Boolean {
        remoteConfig?.fetchAndActivate()

        val valueRemoteConfig = remoteConfig?.getValue(booleanValueRemoteConfig)
        val valueBooleanRemoteConfig: Boolean
        // The result is true only when the value converts to true; a false value and a null
        // remoteConfig both give false.
        if (valueRemoteConfig != null && valueRemoteConfig.asBoolean()) {
            if (AppEngine.instance().isIntranet) {
                logger.verbose("It's a boolean value-> $valueRemoteConfig")
            }
            valueBooleanRemoteConfig = valueRemoteConfig.asBoolean()
        } else {
            valueBooleanRemoteConfig = false
            if (AppEngine.instance().isIntranet) {
                logger.verbose("It's not a boolean value->$valueRemoteConfig")
            }
        }
        return valueBooleanRemoteConfig
    }

    fun getStringForJsonRemoteConfig(jsonValueRemoteConfig: String): String {
        remoteConfig?.fetchAndActivate()
        try {
            val valueRemoteConfig = remoteConfig?.getValue(jsonValueRemoteConfig)
            // A null value becomes the text "null", which Gson parses to null, so the result is
            // "null". Gson turns numbers into Double, so {"a":1} returns "{a=1.0}". Parse errors
            // fall through to the empty-map fallback.
            return convertJsonStringToObject(valueRemoteConfig?.asString().toString()).toString()
        } catch (e: Exception) {
            logger.error("Error defined by user: $e")
        }
        // This fallback parses an empty JSON object, so it returns the text of an empty map.
        return convertJsonStringToObject("{}").toString()
    }

    /**
     * The result is nullable; "{}" gives an empty HashMap whose text is "{}".
     */
    fun convertJsonStringToObject(jsonString: String): HashMap<*, *>? {
        val gson = Gson()
        return gson.fromJson(jsonString, HashMap::class.java)
    }

    fun getFireBaseToken() {
        FirebaseInstallations.getInstance(FirebaseApp.getInstance()).getToken(true)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val fIdResult = task.result
                    valueTokenFirebase = fIdResult?.token
                    remoteConfig?.all?.keys
                    logger.verbose("Instance ID Token:: " + valueTokenFirebase + " ")
                }
            }
    }

    fun logAllKeysFromRemoteConfig() {
        if (AppEngine.instance().isIntranet) {
            logger.verbose("Availables Keys:")
        }
        remoteConfig?.all?.keys?.forEach {
            logger.verbose("$it")
        }

        remoteConfig?.all?.entries?.forEach {
            // Entries with empty key names are skipped.
            if (it.key?.isNotEmpty() == true) {
                logger.verbose("Key: [${it.key}], value: [${it.value.asString()}]")
            }
        }
    }

    fun init() {
        getFireBaseToken()
        remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance(FirebaseApp.getInstance())
        val configSettings = remoteConfigSettings {
            // A zero interval lets every fetchAndActivate go to the server instead of being served
            // from the cached fetch.
            minimumFetchIntervalInSeconds = 0

        }
        remoteConfig?.setConfigSettingsAsync(configSettings)
        fetchDataRemoteConfig()
    }

    private fun fetchDataRemoteConfig() {
        remoteConfig?.fetchAndActivate()
            ?.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // This runs after activation, so it sees the freshly fetched value.
                    val logEnabledValue = getBooleanRemoteConfig("log_enabled")
                    if (logEnabledValue) {
                        // Called only with true; a false value leaves the existing AppEngine
                        // setting unchanged.
                        AppEngine.instance().setVpnRemote(logEnabledValue)
                    }
                    logAllKeysFromRemoteConfig()
                    EventDispatcher.getInstance().postEvent("AppEngineEvent_FirebaseInitialized", this)
                    logger.verbose("Execute AppEngineEvent_FirebaseInitialized")
                } else {
                    val exception = task.exception
                    logger.verbose("Error loading fire base" + exception?.message)
                }

            }?.addOnFailureListener {
                // This posts the same event as the success path, so observers cannot tell whether
                // the fetch succeeded.
                EventDispatcher.getInstance().postEvent("AppEngineEvent_FirebaseInitialized", this)
                logger.verbose("Execute AppEngineEvent_FirebaseInitialized")
                logger.verbose("t wasn't able to load Firebase RemoteConfig due to too many fetches in a short time period. Please, note this is a Firebase limitation.")
            }
    }
    /**
     * Received events are only logged, and only on intranet.
     */
    override fun notifyEvent(event: Event?) {
        if (AppEngine.instance().isIntranet) {
            logger.verbose("event: $event")
        }
    }
}
