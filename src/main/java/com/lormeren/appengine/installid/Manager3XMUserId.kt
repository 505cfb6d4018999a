package com.lormeren.appengine.installid

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.utils.SharedPreferenceHandler
import java.util.UUID

/**
 * This object provides a unique identifier for the current
 * device/user, stored in the sharedPreferences.
 *
 * Responsible for generating the X3M unique ID.
 */
internal object Manager3XMUserId {
    private val logger = Logger.getLogger("AppEngine", Manager3XMUserId::class.java.simpleName)
    private var sharedPreferenceHandler = SharedPreferenceHandler()

    /**
     * Responsible for generating the X3M unique ID.
     * The Unique ID is created on the first access and
     * then read back from the sharedPreferences.
     */
    val x3mUserId: String?
        get() {
            // A stored value made only of whitespace counts as absent, so a new ID replaces it.
            if (!sharedPreferenceHandler.getStr("x3m_user_id").trim().isEmpty()) {
                if (AppEngine.instance().isIntranet) {
                    logger.verbose("X3M User ID on sharedPreferences: ${sharedPreferenceHandler.getStr("x3m_user_id")}")
                }
                // The stored value is returned untrimmed, exactly as saved.
                return sharedPreferenceHandler.getStr("x3m_user_id")
            }

            // Generated only when nothing usable is stored, so the ID stays stable across launches
            // once saved.
            val uniqueId = UUID.randomUUID().toString()
            sharedPreferenceHandler.saveStr("x3m_user_id", uniqueId)

            if (AppEngine.instance().isIntranet) {
                logger.verbose(
                    "Cached Install ID " +
                            "and X3M User ID not found, generating new UDID: ${sharedPreferenceHandler.getStr("x3m_user_id")}"
                )
            }
            // The value is read back from preferences rather than returning uniqueId, so callers
            // see what was persisted.
            return sharedPreferenceHandler.getStr("x3m_user_id")
        }
}
