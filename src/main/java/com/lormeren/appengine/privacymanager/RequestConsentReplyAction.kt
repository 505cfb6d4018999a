/*
 * Handles a consent reply by passing the consent and overrideConsent to the controller when a
 * regulation type is present. Without a regulation type the consent is dropped, and the flow still
 * ends.
 */
package com.lormeren.appengine.privacymanager

import com.lormeren.appengine.privacymanager.jsonmodel.RegulationConfiguration
import com.lormeren.appengine.privacymanager.jsonmodel.UserConsent

internal class RequestConsentReplyAction(private val config: RegulationConfiguration,private val controller: PrivacyFlowController) : (UserConsent) -> Unit {
    override fun invoke(consent: UserConsent) {
        config.regulationType?.also { controller.handleNewConsent(consent, config.overrideConsent, it) }
        controller.listener?.onFlowFinished()
    }
}
