package com.lormeren.smartads.adtype

/**
 * Notifies once a manager has finished its initialization.
 */
internal interface AdTypeManagerListener {
    fun onManagerInitialized()
}
