package com.lormeren.appengine.firebaseperformance

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.firebase.perf.metrics.Trace

/**
 * Traces are kept in start order and removed from the list once they are stopped.
 */
object ManagerCustomPerformance {
    private var listKeyPerformance = arrayListOf<Trace>()
    private var traceStop: Trace? = null
    private val logger = Logger.getLogger("appengine`", ManagerCustomPerformance::class.java.name)
    fun registerStartTimePerformance(key: String) {
        // Each call creates and starts a new trace, even when a trace with the same key is already
        // in the list.
        val myTrace = Firebase.performance.newTrace(key)
        myTrace.start()
        if (AppEngine.instance().isIntranet)
            logger.verbose("Custom Performance register start key: $key")
        listKeyPerformance.add(myTrace)
    }

    /**
     * With no key, only the oldest started trace is stopped and removed. With a key, the matching
     * trace is stored in traceStop, stopped and removed.
     */
    fun registerStopTimePerformance(key: String? = null) {
        if (listKeyPerformance.isNotEmpty() && key == null) {
            val myTrace = listKeyPerformance[0]
            myTrace.stop()
            listKeyPerformance.removeAt(0)
            if (AppEngine.instance().isIntranet)
                logger.verbose("Custom Performance register stop key: ${myTrace.name}")
        } else if ((listKeyPerformance.isNotEmpty()) && key != null) {
            // The first trace whose name equals the key wins, so duplicate keys always resolve to
            // the earliest start.
            for (performance in listKeyPerformance) {
                if (performance.name == key) {
                    traceStop = performance
                    performance.stop()
                    listKeyPerformance.remove(performance)
                    return
                }
            }
            if (AppEngine.instance().isIntranet)
                logger.verbose("Not register start perfomance key , execute stop not ")
        } else
            if (AppEngine.instance().isIntranet)
                logger.verbose("Not register start perfomance key , execute stop not ")
    }
}
