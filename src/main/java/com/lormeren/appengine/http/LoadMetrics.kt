/*
 * Records the wall-clock start, end and outcome of one load. The first success or error sets the
 * outcome and later ones are ignored; elapsed seconds come from the two timestamps.
 */
package com.lormeren.appengine.http

import java.util.Date

class LoadMetrics {
    private var loadStart: Long? = null
    private var loadEnd: Long? = null
    var status: LoadStatus? = null

    fun onLoadStarted() {
        this.loadStart = Date().time
    }

    fun onLoadSuccess() {
        if (this.status != null) return
        this.status = LoadStatus.SUCCESS
        this.loadEnd = Date().time
    }

    fun onLoadError(loadStatus: LoadStatus) {
        if (this.status != null) return
        this.status = loadStatus
        this.loadEnd = Date().time
    }

    /**
     * Until an end is recorded, elapsed time runs to now. For example, a start of 1000 ms and an
     * end of 3500 ms give 2.5; with no start the result is 0.0.
     */
    val loadTimeInSec: Double get() {
        if (loadStart == null) return 0.0
        val currentLong = loadEnd ?: Date().time
        return (currentLong - (loadStart!!)).toDouble() / 1000
    }
}
