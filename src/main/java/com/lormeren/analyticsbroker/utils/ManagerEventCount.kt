/*
 * Keeps persistent per-trigger counters in the shared preference file, plus a process-wide flag
 * for counting. Each counting method reads the stored decimal string, adds one and writes it back
 * while holding this object's lock, so concurrent callers in one process don't lose increments.
 * The flag is only stored and returned here; nothing in this object reads it.
 */
package com.lormeren.analyticsbroker.utils

import com.lormeren.appengine.AppEngine

/**
 * Per-trigger counters are stored as decimal strings, keyed by "event_counter_" and the trigger
 * name, in the shared preference file (the bare name may be a session key, e.g. session_number).
 */
object ManagerEventCount {
    /**
     * Starts as true and is only ever assigned non-null values, so getEventCount never returns
     * null in this code.
     */
    private var eventCount: Boolean? = true
    private val sharedPreferenceHandler: SharedPreferenceHandler = SharedPreferenceHandler.newInstance(
        AppEngine.instance().applicationContext)

   @Synchronized
    fun getValueEventCountName(triggerEvent: String): Int{
        val currentValue = sharedPreferenceHandler.getStr("event_counter_$triggerEvent")
        return if (currentValue.isEmpty()){
            updateValueEventCountName(triggerEvent,1)
            1
        }else {
            val newCount = currentValue.toInt() + 1
            updateValueEventCountName(triggerEvent,newCount)
            newCount
        }
    }


    @Synchronized
    fun incrementEventCounterForTrigger(triggerEvent: String){
        val currentValue = sharedPreferenceHandler.getStr("event_counter_$triggerEvent")
        if (currentValue.isEmpty()){
            updateValueEventCountName(triggerEvent,1)
        }else {
            val newCount = currentValue.toInt() + 1
            updateValueEventCountName(triggerEvent,newCount)
        }
    }

    @Synchronized
    private fun updateValueEventCountName(triggerEvent: String, value: Int){
        sharedPreferenceHandler.saveStr("event_counter_$triggerEvent",value.toString())
    }

    fun setEventCount(isEventCount: Boolean) {
        eventCount = isEventCount
    }

    fun getEventCount(): Boolean? {
        return eventCount
    }
}
