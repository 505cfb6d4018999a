/*
 * Pausable one-shot countdown that notifies a listener on the main thread after a fixed delay,
 * adding up run time across pauses and resumes. Every state change runs on the main thread via
 * runOnUIThread, and a Handler posted with the remaining delay drives completion. resume moves
 * READY to RUNNING, pause and resume switch between RUNNING and PAUSED, and the posted task sets
 * FINISH; reset returns to READY from any state.
 */
package com.lormeren.analyticsbroker

import android.os.Handler
import java.util.TimerTask

class StateConsciousTimer (private val timeDelayInMillis : Long) {

    interface ConsciousTimerListener {
        fun onTimerFinished()
    }

    enum class Status{
        READY,
        RUNNING,
        PAUSED,
        FINISH,
    }

    var listener : ConsciousTimerListener? = null
    var status : Status =  Status.READY
        private set

    private var handler : Handler? = null
    private var lastStartTime : Long = 0
    private var totalElapsedTime : Long = 0

    /**
     * Posted to the Handler as a Runnable; when it fires it clears the counters, marks FINISH and
     * notifies the listener.
     */
    internal inner class OnTimerFinishTask : TimerTask() {
        override fun run() {
            runOnUIThread {
                status = Status.FINISH
                lastStartTime = 0
                totalElapsedTime = 0
                listener?.onTimerFinished()
            }
        }
    }

    /**
     * Integer division truncates, so 90000 ms gives 1.
     */
    val totalDelayInMinutes : Long
        get() = timeDelayInMillis / 60000

    val remainingToFinish : Long
        get() {
            return when(status) {
                Status.READY -> timeDelayInMillis

                Status.RUNNING -> {
                    // Adds the live span since the last resume to time banked by earlier pauses;
                    // e.g. a delay of 60000 with 20000 banked and 5000 since resume leaves 35000.
                    timeDelayInMillis - (totalElapsedTime +
                            (System.currentTimeMillis() - lastStartTime))
                }

                Status.PAUSED -> {
                    timeDelayInMillis - totalElapsedTime
                }

                Status.FINISH -> 0
            }
        }

    init {
        status = Status.READY
        reset()
    }

    /**
     * Cancels any pending finish task and installs a fresh Handler bound to the main looper, since
     * this block runs there.
     */
    fun reset(){
        runOnUIThread {
            handler?.run {
                removeCallbacksAndMessages(null)
                handler = null
            }
            handler = Handler()
            lastStartTime = 0
            totalElapsedTime = 0
            status = Status.READY
        }
    }

    fun pause(){
        runOnUIThread {
            if(status == Status.RUNNING){
                handler?.run {
                    removeCallbacksAndMessages(null)
                    // Banks the span since the last resume so the next resume schedules only what
                    // remains.
                    totalElapsedTime += (System.currentTimeMillis() - lastStartTime)
                    status = Status.PAUSED
                }
                handler = null
            }
        }
    }

    fun resume(){
        runOnUIThread {
            when (this.status){
                Status.FINISH, Status.RUNNING -> {
                    //Do nothing
                }

                Status.PAUSED ->{
                    // pause dropped the Handler, so a new one is created before posting the
                    // remaining delay.
                    handler = Handler()
                    lastStartTime = System.currentTimeMillis()
                    handler?.run {
                        val delay = timeDelayInMillis - totalElapsedTime
                        this.postDelayed(OnTimerFinishTask(), delay)
                        status = Status.RUNNING
                    }
                }

                else ->{
                    // READY reuses the Handler made by reset; with nothing banked the full delay
                    // is posted.
                    lastStartTime = System.currentTimeMillis()
                    handler?.run {
                        val delay = timeDelayInMillis - totalElapsedTime
                        this.postDelayed(OnTimerFinishTask(), delay)
                        status = Status.RUNNING
                    }
                }
            }
        }
    }

    fun restart(){
        runOnUIThread{
            reset()
            resume()
        }
    }

}
