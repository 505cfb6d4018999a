/*
 * Processes a country regulation response once it has loaded. It records the request metrics, then
 * picks one of five branches from the regulation type, the askForConsent flag, and whether the
 * stored configuration file matches the package id and revision. Each branch converts the response
 * with controller.convertDataRegulation and writes files through PrivacyCacheManager. It then
 * either shows the GDPR consent-update screen on the UI thread or passes a configuration to
 * controller.handleRemoteConfiguration. PrivacyManager.currentConfig is shared state that several
 * branches set and that the consent screen callbacks change.
 */
package com.lormeren.appengine.privacymanager

import android.app.Activity
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.http.LoadMetrics
import com.lormeren.appengine.info.ApplicationInfo
import com.lormeren.appengine.privacymanager.filemanager.PrivacyCacheManager
import com.lormeren.appengine.privacymanager.jsonmodel.CacheVersion
import com.lormeren.appengine.privacymanager.jsonmodel.CompleteUserConsent
import com.lormeren.appengine.privacymanager.jsonmodel.UserConsent
import com.lormeren.appengine.privacymanager.jsonmodel.v3.CountryRegulationResponse
import com.lormeren.appengine.utils.CacheWebView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Implements Function2 so an instance can be passed wherever a (CountryRegulationResponse,
 * LoadMetrics) -> Unit callback is expected. The controller, activity and listener it holds are
 * used by every branch of invoke.
 */
internal class RunPrivacyFlowCallback(
    private val controller: PrivacyFlowController,
    private val activity: Activity,
    private val listener: IPrivacyFlowControllerListener
):Function2<CountryRegulationResponse, LoadMetrics, Unit> {

    /**
     * The branch order decides the outcome. A GDPR response is tested first against
     * PrivacyGdpr.isNotRegisterGdpr(), then against askForConsent. Any response with askForConsent
     * true is handled before the cache comparison, so the cache-reuse branch is reached only when
     * askForConsent is false or null.
     */
    override fun invoke(config: CountryRegulationResponse, requestMetrics: LoadMetrics) {
    controller.regulationConfigMetrics = requestMetrics
    if (AppEngine.instance().isIntranet) controller.logger.verbose("Success load verification online")
    // A null package id still produces a file name, because Kotlin string concatenation renders
    // null as the text "null".
    val newPackageId = config.countryRegulation?.countryRegulationPackage?.id
    // The stored file is read before any branch saves a new one, so the package and revision
    // comparison below sees the file left by an earlier run.
    val fileConfiguration = PrivacyCacheManager.getConfigurationName(
        "privacy_center_configuration_" + newPackageId + ".json")

    if (config.countryRegulation?.regulationType == "GDPR" && PrivacyGdpr.isNotRegisterGdpr()) {
        if (AppEngine.instance().isIntranet) controller.logger.verbose("Configuration GDPR not cachead")
        val privacyConfig = controller.convertDataRegulation(config)

        PrivacyCacheManager.saveConfigurationNameFile(privacyConfig, "privacy_center_configuration_" +
                config.countryRegulation?.countryRegulationPackage?.id + ".json")

        // A missing consent level falls back to 2 here, while the UserConsent objects built in the
        // later branches fall back to 0.
        val level = config.countryRegulation?.consentResponse?.consentLevel ?: 2
        PrivacyManager.currentConfig = privacyConfig
        // The screen is shown on AppEngine's current activity, not on the activity passed to this
        // callback, and only after the configuration has been saved and made current.
        AppEngine.instance().currentActivity.runOnUiThread {
            showConsentUpdate(listener, config, level, controller)
        }
    } else if (config.countryRegulation?.regulationType == "GDPR" && config.countryRegulation?.askForConsent == true) {
        if (AppEngine.instance().isIntranet) controller.logger.verbose("Configuration GDPR")
        val privacyConfig = controller.convertDataRegulation(config)

        PrivacyCacheManager.saveConfigurationNameFile(privacyConfig, "privacy_center_configuration_" +
                config.countryRegulation?.countryRegulationPackage?.id + ".json")

        val level = config.countryRegulation?.consentResponse?.consentLevel ?: 2
        PrivacyManager.currentConfig = privacyConfig
        AppEngine.instance().currentActivity.runOnUiThread {
            showConsentUpdateForAsk(listener, config, level, controller)
        }
    } else if (config.countryRegulation?.askForConsent == true) {
        val privacyConfig = controller.convertDataRegulation(config)
        PrivacyCacheManager.saveConfiguration(privacyConfig)
        controller.isCache = false
        if (AppEngine.instance().isIntranet) {
            controller.logger.verbose("Configuration loaded from: server")
            controller.logger.verbose("Configuration loaded askForConsent=> ${config.countryRegulation?.askForConsent}")
            controller.logger.verbose("Saving configuration ${config.countryRegulation?.configId} on cache")
        }

        // The pattern pads the day to two digits, leaves the month unpadded, and uses a 12-hour
        // clock with no AM/PM marker, so a morning time and an evening time can produce the same
        // text.
        val format = SimpleDateFormat("dd/M/yyyy hh:mm:ss", Locale.getDefault())
        val dateTime = format.format(Date())

        val cacheVersion = CacheVersion(config.countryRegulation?.countryRegulationPackage?.id, dateTime)
        PrivacyCacheManager.saveCacheVersion(cacheVersion)
        // A null url becomes the text "null" through Kotlin's nullable toString, and that text is
        // what gets passed on.
        CacheWebView.savePageContent(config.countryRegulation?.countryRegulationPackage?.url.toString())

        // A missing configId or level defaults to 0 and a missing consent screen defaults to an
        // empty string, so the pending consent always has non-null values for these fields.
        val userConsent = UserConsent(config.countryRegulation?.configId ?: 0,
            config.countryRegulation?.countryRegulationPackage,
            config.countryRegulation?.consentResponse?.consentLevel ?: 0,
            config.countryRegulation?.consentResponse?.permissions,
            config.countryRegulation?.consentResponse?.consentScreen ?: "")

        val completeUserConsent = CompleteUserConsent(userConsent,
            privacyConfig.regulationType,
            AppEngine.instance().advertisingId,
            ApplicationInfo.getInstance().appVersion)

        // The pending consent and the named configuration file are written before
        // handleRemoteConfiguration runs, so both exist when the controller continues the flow.
        PrivacyCacheManager.savePendingConsent(completeUserConsent)

        PrivacyCacheManager.saveConfigurationNameFile(privacyConfig, "privacy_center_configuration_" +
                config.countryRegulation?.countryRegulationPackage?.id + ".json")
        // This call passes no askForConsent argument, unlike the two later branches.
        controller.handleRemoteConfiguration(privacyConfig, activity)

    } else if (fileConfiguration?.packageConfig?.id == newPackageId && (fileConfiguration?.packageConfig?.revision == config.countryRegulation?.countryRegulationPackage?.revision)) {
        // Same package and revision as the stored file: reuse the cached configuration
        val arrayCache = PrivacyCacheManager.getLisCacheVersion()
        // The freshly converted configuration is saved as the general configuration even when the
        // cached named file is what becomes current.
        val privacyConfig = controller.convertDataRegulation(config)
        PrivacyCacheManager.saveConfiguration(privacyConfig)
        if (arrayCache.isNotEmpty()) {
            // The loop does not stop at the first match. Each entry whose id matches reloads the
            // same named file into currentConfig and sets isCache to true.
            for (packageCache in arrayCache) {
                if (newPackageId == packageCache.id) {
                    controller.isCache = true
                    if (AppEngine.instance().isIntranet) controller.logger.verbose("Configuration using from: cache id => ${config.countryRegulation?.countryRegulationPackage?.id}")
                    PrivacyManager.currentConfig = (
                        PrivacyCacheManager.getConfigurationName(
                            "privacy_center_configuration_" +
                            config.countryRegulation?.countryRegulationPackage?.id + ".json"))
                }
            }
        }
        // A null askForConsent is treated as false for the call at the end of this branch.
        val askforConsent = config.countryRegulation?.askForConsent ?: false
        // This log line is written whether or not isIntranet is set, unlike the other verbose
        // lines in this file.
        controller.logger.verbose("Configuration loaded askForConsent => ${config.countryRegulation?.askForConsent}")

        // The pending consent and the named file are written again only when that file is absent
        // on disk.
        if (!PrivacyCacheManager.isFile("privacy_center_configuration_" +
                config.countryRegulation?.countryRegulationPackage?.id + ".json")) {
            val privacyConfig = controller.convertDataRegulation(config)
            val userConsent = UserConsent(config.countryRegulation?.configId ?: 0,
                config.countryRegulation?.countryRegulationPackage,
                config.countryRegulation?.consentResponse?.consentLevel ?: 0,
                config.countryRegulation?.consentResponse?.permissions,
                config.countryRegulation?.consentResponse?.consentScreen ?: "")

            val completeUserConsent = CompleteUserConsent(userConsent,
                privacyConfig.regulationType,
                AppEngine.instance().advertisingId,
                ApplicationInfo.getInstance().appVersion)

            PrivacyCacheManager.savePendingConsent(completeUserConsent)

            PrivacyCacheManager.saveConfigurationNameFile(privacyConfig, "privacy_center_configuration_" + config.countryRegulation?.countryRegulationPackage?.id + ".json")
        }

        // This covers the case where no cache entry matched and currentConfig was never set. It
        // guarantees a non-null configuration is passed on.
        if (PrivacyManager.currentConfig == null) {
            var privacyConfig = controller.convertDataRegulation(config)
            PrivacyManager.currentConfig = privacyConfig
        }
        controller.handleRemoteConfiguration(PrivacyManager.currentConfig, activity, askforConsent)
    } else {
        // Reached when the package id or revision differs from the stored file and askForConsent
        // is not true. The branch re-records the cache version, the page content, the pending
        // consent and the named file.
        val privacyConfig = controller.convertDataRegulation(config)
        if (AppEngine.instance().isIntranet) {
            controller.logger.verbose("Configuration loaded from: server")
            controller.logger.verbose("Configuration loaded askForConsent=> ${config.countryRegulation?.askForConsent}")
            controller.logger.verbose("Saving configuration ${config.countryRegulation?.configId} on cache")
        }

        val format = SimpleDateFormat("dd/M/yyyy hh:mm:ss", Locale.getDefault())
        val dateTime = format.format(Date())

        val cacheVersion = CacheVersion(config.countryRegulation?.countryRegulationPackage?.id, dateTime)
        PrivacyCacheManager.saveCacheVersion(cacheVersion)
        CacheWebView.savePageContent(config.countryRegulation?.countryRegulationPackage?.url.toString())

        val userConsent = UserConsent(config.countryRegulation?.configId ?: 0,
            config.countryRegulation?.countryRegulationPackage,
            config.countryRegulation?.consentResponse?.consentLevel ?: 0,
            config.countryRegulation?.consentResponse?.permissions,
            config.countryRegulation?.consentResponse?.consentScreen ?: "")

        val completeUserConsent = CompleteUserConsent(userConsent,
            privacyConfig.regulationType,
            AppEngine.instance().advertisingId,
            ApplicationInfo.getInstance().appVersion)

        PrivacyCacheManager.savePendingConsent(completeUserConsent)

        PrivacyCacheManager.saveConfigurationNameFile(privacyConfig, "privacy_center_configuration_" +
                config.countryRegulation?.countryRegulationPackage?.id + ".json")
        // The raw nullable askForConsent is passed here, not a value defaulted to false.
        controller.handleRemoteConfiguration(privacyConfig, activity, config.countryRegulation?.askForConsent)
    }

}

    /**
     * Registers IConsentInfo callbacks with PrivacyGdpr. Choosing to open the privacy screen
     * disables the privacy center on the current configuration and ends the flow through the
     * listener. Giving consent builds a UserConsent with the level chosen in invoke and the screen
     * name "privacy-center", then hands it to the controller together with the offline behavior
     * and regulation type.
     */
    private fun showConsentUpdate(listener: IPrivacyFlowControllerListener,
                                  config: CountryRegulationResponse,
                                  level: Int,
                                  controller: PrivacyFlowController
    ) {
        PrivacyGdpr.showConsentInfoUpdate(object : IConsentInfo {
            override fun onOpenPrivacy() {
                PrivacyManager.currentConfig?.privacyCenterEnabled = false
                listener.onFlowFinished()
            }

            override fun onConsentInfo() {
                val consent = config.countryRegulation?.consentResponse
                val userConsent = UserConsent(
                    config.countryRegulation?.configId,
                    config.countryRegulation?.countryRegulationPackage,
                    level,
                    consent?.permissions,
                    "privacy-center")

                // The configId is passed as it stands and may be null here, unlike the branches in
                // invoke, which default it to 0.
                controller.handleNewConsentGdrp(userConsent, config.countryRegulation?.offlineBehavior, config.countryRegulation?.regulationType)
            }
        })
    }

    /**
     * The body is the same as showConsentUpdate. The only difference is the name, which tells the
     * askForConsent GDPR path apart from the unregistered GDPR path.
     */
    private fun showConsentUpdateForAsk(listener: IPrivacyFlowControllerListener,
                                        config: CountryRegulationResponse,
                                        level: Int,
                                        controller: PrivacyFlowController
    ) {
        PrivacyGdpr.showConsentInfoUpdate(object : IConsentInfo {
            override fun onOpenPrivacy() {
                PrivacyManager.currentConfig?.privacyCenterEnabled = false
                listener.onFlowFinished()
            }

            override fun onConsentInfo() {
                val consent = config.countryRegulation?.consentResponse
                val userConsent = UserConsent(config.countryRegulation?.configId,
                    config.countryRegulation?.countryRegulationPackage,
                    level,
                    consent?.permissions,
                    "privacy-center"
                )
                // The consent is handed to the controller with the same offline behavior and
                // regulation type values as in showConsentUpdate.
                controller.handleNewConsentGdrp(userConsent, config.countryRegulation?.offlineBehavior, config.countryRegulation?.regulationType)
            }
        })
    }
}
