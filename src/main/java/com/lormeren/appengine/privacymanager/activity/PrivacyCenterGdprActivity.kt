package com.lormeren.appengine.privacymanager.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.eventdispatcher.IEventObserver
import com.lormeren.appengine.eventdispatcher.events.Event

/**
 * The screen under the Google UMP privacy form that PrivacyManager opens for GDPR users (extra "isGdp"); it closes
 * when the privacy center disappears.
 */
internal class PrivacyCenterGdprActivity : AppCompatActivity(), IEventObserver {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventDispatcher.getInstance().addObserver("PrivacyEvent_PrivacyCenterDidDisappear", this)
    }

    /**
     * Only the disappear type is registered, so any event received here closes the screen.
     */
    override fun notifyEvent(event: Event?) {
        // Unregistering first means a later disappear event, even one already queued, no longer
        // reaches this screen.
        EventDispatcher.getInstance().removeObserver("PrivacyEvent_PrivacyCenterDidDisappear", this)
        finish()
    }
}
