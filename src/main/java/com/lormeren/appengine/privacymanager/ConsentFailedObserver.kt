/*
 * Reacts to a failed consent presentation by running the error callback, then unregisters itself
 * from both consent events so neither can reach it again.
 */
package com.lormeren.appengine.privacymanager

import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.eventdispatcher.IEventObserver
import com.lormeren.appengine.eventdispatcher.events.Event

class ConsentFailedObserver(private val onError: () -> Unit) : IEventObserver {
    override fun notifyEvent(event: Event?) {
        onError()
        EventDispatcher.getInstance().removeObserver("PrivacyEvent_InitialConsentFailedToPresent", this)
        EventDispatcher.getInstance().removeObserver("PrivacyEvent_InitialConsentReplied", this)
    }
}
