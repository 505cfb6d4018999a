package com.lormeren.appengine.privacymanager

/**
 * Interface to manages the reporting of the registered GDPR user state
 */
interface IStatusGdpr {
    /**
     * Callback that returns the GDPR User Status
     *
     * @param gdprDto: [GdprDto] user's status
     */
    fun onStatus(gdprDto: GdprDto)
}
