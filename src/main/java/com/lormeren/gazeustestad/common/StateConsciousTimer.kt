/*
 * Pausable one-shot countdown: resume() posts a finish task on a Handler for timeDelay minus the
 * time already run, pause() cancels it and adds the span just run to the elapsed total, and the
 * task sets FINISH and calls the listener. Every state change runs inside runOnUIThread, so
 * off-main calls are posted and apply later. The timer starts READY; resume starts it, pause and
 * resume can alternate, and a finished timer does not restart until reset() returns it to READY.
 */
package com.lormeren.gazeustestad.common

import android.os.Handler
import com.lormeren.gazeustestad.common.log.DefaultLogger
import com.lormeren.gazeustestad.common.log.SmartAdsLogger
import java.util.TimerTask

/**
 * timeDelay is in milliseconds, matching System.currentTimeMillis and postDelayed.
 */
class StateConsciousTimer(private val timeDelay: Long, val logger: SmartAdsLogger = DefaultLogger(StateConsciousTimer::class.simpleName)) {

    interface ConsciousTimerListener {
        fun onTimerFinished()
    }

    /**
     * Called on the main thread, after status is already FINISH.
     */
    var listener: ConsciousTimerListener? = null
    var status: Status
        private set
    enum class Status {
        READY, RUNNING, PAUSED, FINISH
    }

    /**
     * Sum of running spans ended by pause; the current span is added only when pausing.
     */
    private var totalElapsedTime: Long = 0

    val remainingToFinish: Long
        get() {
            return when (status) {
                Status.READY -> timeDelay
                // With timeDelay 10000, 3000 ms run before a pause and a resume 2000 ms ago, this
                // gives 10000 - (3000 + 2000) = 5000.
                Status.RUNNING -> timeDelay - (totalElapsedTime + (System.currentTimeMillis() - lastStartTime))
                Status.PAUSED -> timeDelay - totalElapsedTime
                Status.FINISH -> 0
            }
        }


    private var lastStartTime: Long = 0
    private var handler: Handler? = null

    init {
        status = Status.READY
        reset()
    }

    /**
     * TimerTask is a Runnable, so it is posted to the Handler rather than run by a Timer.
     */
    private inner class OnTimerFinishTask : TimerTask() {
        override fun run() {
            runOnUIThread {
                logger.verbose("OnTimerFinishTask run - [listener = $listener] [status = $status]")

                status = Status.FINISH
                totalElapsedTime = 0
                lastStartTime = 0

                listener?.onTimerFinished()
            }
        }
    }

    /**
     * Cancels any pending finish task and returns to READY with a fresh handler.
     */
    fun reset() {
        runOnUIThread {
            if(handler != null) {
                handler?.removeCallbacksAndMessages(null)
                handler = null
            }
            // Handler() binds to the current thread's looper, which is the main one inside
            // runOnUIThread.
            handler = Handler()

            totalElapsedTime = 0
            lastStartTime = 0
            status = Status.READY
        }
    }

    fun pause() {
        runOnUIThread {
            // Pause does nothing unless RUNNING.
            if(status == Status.RUNNING) {
                if (handler != null) {
                    // Update variables and time information
                    handler?.removeCallbacksAndMessages(null)

                    totalElapsedTime += (System.currentTimeMillis() - lastStartTime)
                    status = Status.PAUSED

                    logger.verbose("pause - [total elapsed time = $totalElapsedTime]")
                }
                // Dropping the handler makes resume from PAUSED create a new one.
                handler = null
            }
        }
    }

    fun resume() {
        runOnUIThread {
            when (status) {
                // A running or finished timer is only logged, so resume never double-schedules or
                // restarts it.
                Status.RUNNING, Status.FINISH -> {
                    val scheduleDelay = timeDelay - totalElapsedTime
                    logger.verbose("resume - [schedule delay = $scheduleDelay] [total elapsed time = $totalElapsedTime] [status = $status]")
                    return@runOnUIThread
                }
                // READY keeps the handler created by reset.
                Status.PAUSED -> handler = Handler()
                else -> {}
            }

            // Update variables and create posting task
            lastStartTime = System.currentTimeMillis()
            handler?.apply {
                val scheduleDelay = timeDelay - totalElapsedTime
                logger.verbose("resume - will schedule [schedule delay = $scheduleDelay] [total elapsed time = $totalElapsedTime] [status = $status]")
                // With timeDelay 10000 and 3000 ms elapsed, the task is posted for 7000 ms.
                postDelayed(OnTimerFinishTask(), scheduleDelay)
                status = Status.RUNNING
            }
        }
    }
}
