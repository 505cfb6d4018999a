package com.lormeren.appengine.privacymanager

/**
 * Manages the interface for consent information callbacks
 */
interface IConsentInfo {
    /**
     * Callback for the consent information.
     */
    fun onConsentInfo()

    /**
     * Callback for opening the privacy information.
     */
    fun onOpenPrivacy()
}
