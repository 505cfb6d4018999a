package com.lormeren.appengine.installid

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.utils.SharedPreferenceHandler
import java.util.UUID

/**
 * This object provides a unique identifier for the current
 * device/user, stored in the sharedPreferences.
 *
 * Responsible for generating the applovin unique ID.
 *
 * Singleton class used to provide a unique ID to Applovin
 */
internal object ManagerAppLovinUserId {
    private val logger = Logger.getLogger("AppEngine", ManagerAppLovinUserId::class.java.simpleName)
    private var sharedPreferenceHandler = SharedPreferenceHandler()

    /**
     * Responsible for getting the unique ID.
     * The Unique ID is created on the first access and
     * then read back from the sharedPreferences.
     */
    val appLovinId: String?
        get() {
            // Whitespace-only stored values are treated as missing and overwritten with a fresh
            // UUID.
            if (!sharedPreferenceHandler.getStr("applovin_user_id").trim().isEmpty()) {
                if (AppEngine.instance().isIntranet) {
                    logger.verbose("AppLovin User ID on sharedPreferences: ${sharedPreferenceHandler.getStr("applovin_user_id")}")
                }
                // Returned as stored, without trimming.
                return sharedPreferenceHandler.getStr("applovin_user_id")
            }

            // A random UUID is created only on the first access or after the stored value was
            // cleared.
            val uniqueId = UUID.randomUUID().toString()
            sharedPreferenceHandler.saveStr("applovin_user_id", uniqueId)

            if (AppEngine.instance().isIntranet) {
                logger.verbose(
                    "Cached Install ID " +
                            "and AppLovin User ID not found, generating new UDID: ${sharedPreferenceHandler.getStr("applovin_user_id")}"
                )
            }
            // The value is read back after saving, so the result reflects what preferences hold.
            return sharedPreferenceHandler.getStr("applovin_user_id")
        }
}
