package com.lormeren.appengine.installid

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.filemanager.PrivacyCacheManager
import com.lormeren.appengine.utils.SharedPreferenceHandler
import java.util.UUID

/**
 * Singleton responsible to get a unique ID
 * from the sharedPreference.
 */
object ManagerInstallId {
    private val logger = Logger.getLogger("AppEngine", ManagerInstallId::class.java.simpleName)
    private var sharedPreferenceHandler: SharedPreferenceHandler? = SharedPreferenceHandler()

    /**
     * Used to manage the unique Install Id.
     */
    val installId: String?
        get() {
            // Check if the InstallId exists in the sharedPreferences
            return if (!sharedPreferenceHandler?.getStr("install_id").isNullOrEmpty()) {
                // Unlike the other ID managers, this check uses isNullOrEmpty without trim, so a
                // whitespace-only stored ID is returned as is.
                if (AppEngine.instance().isIntranet)
                    logger.verbose("Cached Install ID found on sharedPreferences: ${sharedPreferenceHandler?.getStr("install_id")}")

                sharedPreferenceHandler?.getStr("install_id")
            } else {
                // Check if exists the AdvertisingId from the privacy config url.
                val pkg = PrivacyCacheManager.getConfiguration()
                // With no stored ID, the privacy configuration URL is tried as a source before
                // generating one.
                if (pkg?.packageConfig?.url != null) {
                    // Got the url data

                    var advertisingId = ""
                    // The URL is split on "?" and "&"; every part containing "advertisingId" overwrites
                    // the previous match, so the last one wins. For example
                    // "a=1&advertisingId=xyz" yields "xyz".
                    PrivacyCacheManager.getConfiguration()?.packageConfig?.url?.split("?", "&")?.forEach {
                        if (it.contains("advertisingId")) {
                            // Only the "advertisingId=" prefix text is removed; a part that merely
                            // contains the word keeps its other characters.
                            advertisingId = it.replace("advertisingId=", "")

                            if (AppEngine.instance().isIntranet)
                                logger.verbose("Cached Install ID not found but AdvertisingId exists: $advertisingId")
                        }
                    }

                    // An empty advertisingId, whether absent or given as "advertisingId=", falls
                    // back to a random UUID.
                    if (advertisingId.isEmpty()) {
                        // Not exists Id from sharedpreferences and the advertisingId is empty. Generating new uuId
                        createInstallId()

                    } else {
                        // using the advertisingId to use as InstallId
                        sharedPreferenceHandler?.saveStr("install_id", advertisingId)

                        // The advertisingId becomes the permanent install ID, so later calls take
                        // the cached branch.
                        return sharedPreferenceHandler?.getStr("install_id")
                    }
                } else {
                    // Not exists Id from sharedpreferences and the config url is null. Generating new uuId
                    createInstallId()
                }
            }
        }

    /**
     * Generate and save a new InstallID.
     */
    private fun createInstallId(): String? {
        // Called only when neither a stored ID nor an advertisingId is available.
        val uuid = UUID.randomUUID().toString()
        sharedPreferenceHandler?.saveStr("install_id", uuid)

        if (AppEngine.instance().isIntranet)
            logger.verbose("Cached Install ID and AdvertisingId not found, generating new UDID: ${sharedPreferenceHandler?.getStr("install_id")}")

        // Read back from preferences, so the result is null if the handler is null.
        return sharedPreferenceHandler?.getStr("install_id")
    }
}
