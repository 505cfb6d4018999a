/*
 * Contract for a controller of one ad format, covering placements, trigger name, activity binding
 * and the pause, resume and destroy lifecycle.
 */
package com.lormeren.smartads.adtype

import android.app.Activity

interface AdTypeController {
    val controllerListener: AdTypeControllerListener?
    var triggerName: String?
    var placements: List<String>?
    val adFormat: String

    fun setActivity(activity: Activity)

    fun pause()
    fun resume()
    fun destroy()
}
