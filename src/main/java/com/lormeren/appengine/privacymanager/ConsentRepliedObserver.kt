/*
 * Turns a consent-reply event into a UserConsent tied to the current configuration and hands it to
 * the callback. It then sets the controller's isCache flag and stops listening to both consent
 * events.
 */
package com.lormeren.appengine.privacymanager

import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.eventdispatcher.IEventObserver
import com.lormeren.appengine.eventdispatcher.events.Event
import com.lormeren.appengine.privacymanager.activity.model.SimpleUserConsent
import com.lormeren.appengine.privacymanager.jsonmodel.UserConsent

class ConsentRepliedObserver internal constructor(
    private val onConsentReplied: (UserConsent) -> Unit,
    private val controller: PrivacyFlowController
) :
    IEventObserver {
    override fun notifyEvent(event: Event?) {
        // A null event throws here. The consent attribute must hold a SimpleUserConsent, and a
        // missing or differently typed value fails the cast.
        val consent = event!!.attributes["consent"] as SimpleUserConsent
        onConsentReplied(
            UserConsent(
                configId = PrivacyManager.currentConfig!!.id,
                packageConfig = PrivacyManager.currentConfig!!.packageConfig!!,
                consentLevel = consent.consentLevel,
                permissions = consent.permissions,
                consentScreen = consent.consentScreen ?: "Default"
            )
        )
        controller.isCache = true
        EventDispatcher.getInstance().removeObserver("PrivacyEvent_InitialConsentReplied", this)
        EventDispatcher.getInstance().removeObserver("PrivacyEvent_InitialConsentFailedToPresent", this)
    }
}
