/*
 * Runs when a consent reply arrives under a remote config. The consent is recorded only if the
 * config names a regulation type, and the listener, if set, is then told the flow finished.
 */
package com.lormeren.appengine.privacymanager

import com.lormeren.appengine.privacymanager.jsonmodel.RegulationConfiguration
import com.lormeren.appengine.privacymanager.jsonmodel.UserConsent

internal class HandleRemoteConfigConsent(
    private val config: RegulationConfiguration, private val controller: PrivacyFlowController
) : (UserConsent) -> Unit {
    override fun invoke(consent: UserConsent) {
        config.regulationType?.also { controller.handleNewConsent(consent, config.overrideConsent, it) }
        controller.listener?.onFlowFinished()
    }
}
