package com.lormeren.appengine.privacymanager

import com.lormeren.appengine.privacymanager.jsonmodel.RegulationConfiguration

internal class HandleRemoteConfigOfflineAlt(private val config: RegulationConfiguration,private val controller: PrivacyFlowController) : () -> Unit {
    override fun invoke() {
        // A null offlineBehavior changes no permissions; the flow is finished either way.
        config.offlineBehavior?.also { PrivacyManager.updatePermissions(it, PermissionSource.OFFLINE_CONFIG) }
        controller.listener?.onFlowFinished()
    }
}
