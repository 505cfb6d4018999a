package com.lormeren.appengine.installid

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.utils.SharedPreferenceHandler
import java.util.UUID

/**
 * This object provides a unique identifier for the current
 * device/user, stored in the sharedPreferences.
 *
 * Responsible for generating the Survey unique ID.
 */
internal object ManagerSurveyUserId {
    private val logger = Logger.getLogger("AppEngine", ManagerSurveyUserId::class.java.simpleName)
    private var sharedPreferenceHandler = SharedPreferenceHandler()

    /**
     * Responsible for (if necessary) generating the Survey unique ID
     * and returns it.
     *
     * The Unique ID is created on the first access and
     * then read back from the sharedPreferences.
     */
    val surveyUserId: String?
        get() {
            // A whitespace-only stored ID is treated as missing and replaced.
            if (!sharedPreferenceHandler.getStr("survey_user_id").trim().isEmpty()) {
                if (AppEngine.instance().isIntranet) {
                    logger.verbose("Survey User ID on sharedPreferences: ${sharedPreferenceHandler.getStr("survey_user_id")}")
                }
                // The stored value is returned untrimmed.
                return sharedPreferenceHandler.getStr("survey_user_id")
            }

            // Created once; later calls return the saved value while preferences keep it.
            val uniqueId = UUID.randomUUID().toString()
            sharedPreferenceHandler.saveStr("survey_user_id", uniqueId)

            if (AppEngine.instance().isIntranet) {
                logger.verbose(
                    "Cached Install ID " +
                            "and Survey User ID not found, generating new UDID: ${sharedPreferenceHandler.getStr("survey_user_id")}"
                )
            }
            // Read back after saving rather than returning uniqueId directly.
            return sharedPreferenceHandler.getStr("survey_user_id")
        }
}
