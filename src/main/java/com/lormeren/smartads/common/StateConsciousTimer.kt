/*
 * Counts down a fixed delay that survives pauses by scheduling a main-thread Handler callback for
 * the time still left. reset, pause and resume all do their work on the main thread. Status moves
 * from READY to RUNNING on resume, between RUNNING and PAUSED, and to FINISH when the callback
 * fires and notifies the listener. A finished timer ignores resume until reset is called.
 */
package com.lormeren.smartads.common

import android.os.Handler
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import java.util.TimerTask

/**
 * Timer that keeps its elapsed time across pause and resume and finishes once the running time reaches the delay.
 */
class StateConsciousTimer(
    private val timeDelayInMillis: Long,
    val logger: SmartAdsLogger = DefaultLogger(StateConsciousTimer::class.simpleName),
) {
    /**
     * Running time gathered in earlier runs, not counting the current one.
     */
    private var totalElapsedTime: Long = 0
    private var lastStartTime: Long = 0
    private var handler: Handler? = null

    var listener: ConsciousTimerListener? = null

    /**
     * With a 5000 ms delay paused after 2000 ms, this reports 3000, and resume then schedules the
     * finish 3000 ms later.
     */
    val remainingToFinish: Long
        get() {
            return when (status) {
                Status.READY -> {
                    timeDelayInMillis
                }

                Status.RUNNING -> {
                    val elapsedTime =
                        totalElapsedTime + (System.currentTimeMillis() - lastStartTime)
                    timeDelayInMillis - elapsedTime
                }

                Status.PAUSED -> {
                    timeDelayInMillis - totalElapsedTime
                }

                Status.FINISH -> {
                    0
                }
            }
        }

    var status = Status.READY
        private set

    init {
        // When built off the main thread, this reset is posted and runs later; the fields already
        // start at the same values.
        reset()
    }

    fun reset() {
        (AppEngine.instance().currentActivity).runOnUIThread {
            if (handler != null) {
                handler?.removeCallbacksAndMessages(null)
                handler = null
            }
            // Created on the main thread, so the finish task runs there.
            handler = Handler()

            lastStartTime = 0
            totalElapsedTime = 0
            status = Status.READY
        }
    }

    fun pause() {
        (AppEngine.instance().currentActivity).runOnUIThread {
            if (status == Status.RUNNING) {
                if (handler != null) {
                    handler?.removeCallbacksAndMessages(null)

                    totalElapsedTime += System.currentTimeMillis() - lastStartTime
                    status = Status.PAUSED
                }

                // Dropping the handler means resume must build a new one, which it does only from
                // PAUSED.
                handler = null
            }
        }
    }

    fun resume() {
        (AppEngine.instance().currentActivity).runOnUIThread {
            if (status == Status.RUNNING || status == Status.FINISH) {
                return@runOnUIThread
            }
            if (status == Status.PAUSED) {
                // From READY the handler made by reset is reused.
                handler = Handler()
            }

            lastStartTime = System.currentTimeMillis()
            handler?.let {
                it.postDelayed(OnTimerFinishTask(), timeDelayInMillis - totalElapsedTime)
                status = Status.RUNNING
            }
        }
    }

    /**
     * Defines the current status of the timer.
     */
    enum class Status {
        /**
         * Timer is ready to start.
         */
        READY,

        /**
         * Timer is running.
         */
        RUNNING,

        /**
         * Timer has paused.
         */
        PAUSED,

        /**
         * Timer has finished.
         */
        FINISH,
    }

    /**
     * Though a TimerTask, it is only posted to the Handler as a Runnable, so run executes on the
     * main thread.
     */
    private inner class OnTimerFinishTask : TimerTask() {
        override fun run() {
            status = Status.FINISH
            lastStartTime = 0
            totalElapsedTime = 0
            listener?.onTimerFinished()
        }
    }

    interface ConsciousTimerListener {
        fun onTimerFinished()
    }
}
