package com.lormeren.appengine.privacymanager

/**
 * Manage the return to complete the Flow of data privacy
 */
interface IPrivacyFlowControllerListener {
    /**
     * Return to finish the entire Flow of data privacy
     */
    fun onFlowFinished()
}
