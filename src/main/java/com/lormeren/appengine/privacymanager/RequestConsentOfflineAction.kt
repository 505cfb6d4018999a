/*
 * Runs when consent cannot be requested online. It applies any offline behavior from the config as
 * OFFLINE_CONFIG permissions and then ends the flow for the listener, if set.
 */
package com.lormeren.appengine.privacymanager

import com.lormeren.appengine.privacymanager.jsonmodel.RegulationConfiguration

internal class RequestConsentOfflineAction(
    private val config: RegulationConfiguration, private val controller: PrivacyFlowController
) : () -> Unit {
    override fun invoke() {
        config.offlineBehavior?.also { PrivacyManager.updatePermissions(it, PermissionSource.OFFLINE_CONFIG) }
        controller.listener?.onFlowFinished()
    }
}
