/*
 * Stores the request metrics on the controller, then falls back to a local configuration. It uses
 * the cached old-format configuration, converted to RegulationConfiguration, or the embedded file
 * when no cache exists. Verbose logging happens only when isIntranet is set.
 */
package com.lormeren.appengine.privacymanager

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.http.LoadMetrics
import com.lormeren.appengine.privacymanager.filemanager.PrivacyCacheManager
import com.lormeren.appengine.privacymanager.filemanager.PrivacyEmbeddedFileManager

internal class RunPrivacyFlowMetricsAction(private val controller: PrivacyFlowController) : (LoadMetrics) -> Unit {
    override fun invoke(requestMetrics: LoadMetrics) {
        // The metrics are stored first, so they are kept whichever fallback source ends up being
        // used.
        controller.regulationConfigMetrics = requestMetrics

        if (AppEngine.instance().isIntranet) {
            controller.logger.verbose("Could not load configuration from server")
            controller.logger.verbose("Trying to load configuration from cache")
        }

        //cache
        val configurationCache = PrivacyCacheManager.getConfigurationDefault()
        when (configurationCache) {
            //no cache, fall back to the embedded file
            null -> {
                if (AppEngine.instance().isIntranet) controller.logger.verbose("Configuration not found on cache")
                val file = PrivacyEmbeddedFileManager.getPrivacyConfigurationFile()
                if (AppEngine.instance().isIntranet) controller.logger.verbose("Configuration loaded from: embedded file")
                // If the embedded file is also missing, nothing is handled and the method returns
                // without loading any configuration.
                file?.let { controller.handleLocalConfiguration(it) }
                return
            }
            else -> if (AppEngine.instance().isIntranet) controller.logger.verbose("Configuration loaded from: cache")
        }
        // The conversion leaves regulationType and offlineBehavior null, and a missing configId
        // gives id 0.
        configurationCache?.let { controller.handleLocalConfiguration(convertDataRegulationOld(configurationCache)) }
    }
}
