/*
 * A single callback signalling that an ad type manager has finished initializing.
 */
package com.lormeren.smartads.adtype

interface AdTypeManagerListener {
    fun onManagerInitialized()
}
