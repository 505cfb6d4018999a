/*
 * Wraps another AnalyticsTracker and forwards its calls, with a switch that drops most tracking
 * calls between disableCustomEvent and enableCustomEvent. Each gated call that gets through also
 * restarts an optional keep-alive timer. When that timer finishes, the wrapper sends
 * trackKeepAlive with a UTC timestamp. Ad revenue, subscription and in-app purchase sends,
 * keep-alive and the two load-metric calls bypass the gate and leave the timer alone. The timer is
 * created by enableKeepAlive and dropped by disableKeepAlive. The application background and
 * active callbacks pause and resume it.
 */
package com.lormeren.analyticsbroker.trackers.decorator

import com.lormeren.analyticsbroker.StateConsciousTimer
import com.lormeren.analyticsbroker.trackers.AnalyticsTracker
import com.lormeren.appengine.log.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Decorates a [tracker].
 * Forwards custom events only while its [Status] is ENABLED and restarts
 * the keep alive timer whenever an event is forwarded.
 */
class ControlledTracker(private val tracker: AnalyticsTracker) : AnalyticsTracker {

    enum class Status {
        ENABLED, DISABLED
    }

    /**
     * Class name of the wrapped tracker, used only in log messages; getName instead returns the
     * wrapped tracker's own name.
     */
    private val trackerName: String = tracker.javaClass.simpleName

    private val logger = Logger.getLogger("analyticsbroker", ControlledTracker::class.java.name)

    /**
     * Null until enableKeepAlive; every use goes through a safe call, so timer lines do nothing
     * while keep-alive is off.
     */
    private var keepAliveTimer: StateConsciousTimer? = null
    /**
     * Starts ENABLED, so a new wrapper forwards everything until disableCustomEvent is called.
     */
    private var eventStatus: Status = Status.ENABLED

    override fun getName(): String {
        return tracker.name
    }

    override fun getDeferredDeeplink(): String? {
        return tracker.deferredDeeplink
    }

    /**
     * Pattern for the gated calls: when ENABLED, forward and then restart the keep-alive timer;
     * when DISABLED, drop the event with a verbose log. Dropped events are not queued or replayed.
     */
    override fun trackSessionStart(triggerName: String?, dataMap: MutableMap<String, Any>?) {
        when(eventStatus) {
            Status.ENABLED -> {
                tracker.trackSessionStart(triggerName, dataMap)
                keepAliveTimer?.restart()
            }
            Status.DISABLED -> logger.verbose("$trackerName will not 'trackSessionBreak' - tracker is DISABLED")
        }
    }

    override fun trackSessionBreak(triggerName: String?, dataMap: MutableMap<String, Any>?) {
        when(eventStatus) {
            Status.ENABLED -> {
                tracker.trackSessionBreak(triggerName, dataMap)
                keepAliveTimer?.restart()
            }
            Status.DISABLED -> logger.verbose("$trackerName will not 'trackSessionBreak' - tracker is DISABLED")
        }
    }

    /**
     * Not gated and leaves the timer untouched, so ad revenue is forwarded even while custom
     * events are disabled.
     */
    override fun trackAdRevenue(triggerName: String?, dataMap: Map<String, Any>) {
        tracker.trackAdRevenue(triggerName, dataMap)
    }

    override fun trackScreen(screenName: String) {
        when(eventStatus) {
            Status.ENABLED -> {
                tracker.trackScreen(screenName)
                keepAliveTimer?.restart()
            }
            Status.DISABLED -> logger.verbose("$trackerName will not 'trackScreen' - tracker is DISABLED")
        }
    }

    override fun trackDefaultEvent(triggerName: String, dataMap: Map<String, Any>) {
        when(eventStatus) {
            Status.ENABLED -> {
                tracker.trackDefaultEvent(triggerName, dataMap)
                keepAliveTimer?.restart()
            }
            Status.DISABLED -> logger.verbose("$trackerName will not 'trackDefaultEvent' - tracker is DISABLED")
        }
    }

    override fun trackRevenueEvent(triggerName: String, dataMap: Map<String, Any>) {
        when(eventStatus) {
            Status.ENABLED -> {
                tracker.trackRevenueEvent(triggerName, dataMap)
                keepAliveTimer?.restart()
            }
            Status.DISABLED -> logger.verbose("$trackerName will not 'trackRevenueEvent' - tracker is DISABLED")
        }
    }

    /**
     * Subscription and in-app purchase sends likewise skip both the gate and the timer.
     */
    override fun sendRevenueSubscription(triggerName: String?, dataMap: Map<String, Any>) {
        tracker.sendRevenueSubscription(triggerName, dataMap)
    }

    override fun sendRevenueIap(triggerName: String?, dataMap: Map<String, Any>) {
        tracker.sendRevenueIap(triggerName, dataMap)
    }

    /**
     * Ungated, so the timer callback still reaches the wrapped tracker while custom events are
     * disabled; it does not restart the timer itself.
     */
    override fun trackKeepAlive(timestamp: String?) {
        tracker.trackKeepAlive(timestamp)
    }

    override fun trackResourceEvent(triggerName: String, dataMap: Map<String, Any>) {
        when(eventStatus) {
            Status.ENABLED -> {
                tracker.trackResourceEvent(triggerName, dataMap)
                keepAliveTimer?.restart()
            }
            Status.DISABLED -> logger.verbose("$trackerName will not 'trackResourceEvent' - tracker is DISABLED")
        }
    }

    override fun trackDeviceTokenReceived(triggerName: String, dataMap: Map<String, Any>) {
        when(eventStatus) {
            Status.ENABLED -> {
                tracker.trackDeviceTokenReceived(triggerName, dataMap)
                keepAliveTimer?.restart()
            }
            Status.DISABLED -> logger.verbose("$trackerName will not 'trackDeviceTokenReceived' - tracker is DISABLED")
        }
    }

    // Forwarded regardless of the status
    override fun trackInitialConsentLoadMetrics() {
        // Unlike the gated calls, this branch does not restart the keep-alive timer.
        when(eventStatus) {
            Status.ENABLED, Status.DISABLED -> {
                tracker.trackInitialConsentLoadMetrics()
            }
        }
    }

    // Forwarded regardless of the status
    override fun trackPrivacyConfigLoadMetrics() {
        when(eventStatus) {
            Status.ENABLED, Status.DISABLED -> {
                tracker.trackPrivacyConfigLoadMetrics()
            }
        }
    }

    override fun trackSessionParameters(dataMap: Map<String, Any>) {
        when(eventStatus) {
            Status.ENABLED -> {
                tracker.trackSessionParameters(dataMap)
                keepAliveTimer?.restart()
            }
            Status.DISABLED -> logger.verbose("$trackerName will not 'trackSessionParameters' - tracker is DISABLED")
        }
    }

    override fun trackRemoveKeySession(dataMap: Map<String, Any>) {
        when(eventStatus) {
            Status.ENABLED -> {
                tracker.trackRemoveKeySession(dataMap)
                keepAliveTimer?.restart()
            }
            Status.DISABLED -> logger.verbose("$trackerName will not 'trackSessionParameters' - tracker is DISABLED")
        }
    }

    override fun trackSessionReset() {
        when(eventStatus) {
            Status.ENABLED -> {
                tracker.trackSessionReset()
                keepAliveTimer?.restart()
            }
            Status.DISABLED -> logger.verbose("$trackerName will not 'trackSessionReset' - tracker is DISABLED")
        }
    }

    /**
     * Only flips the gate; the keep-alive timer is left as it is.
     */
    fun disableCustomEvent() {
        when(eventStatus) {
            Status.ENABLED -> {
                logger.verbose("$trackerName - Disabling custom events")
                eventStatus = Status.DISABLED
            }
            Status.DISABLED -> logger.verbose("$trackerName - tracker is already DISABLED")
        }
    }

    fun enableCustomEvent() {
        when(eventStatus) {
            Status.ENABLED -> logger.verbose("$trackerName - tracker is already ENABLED")
            Status.DISABLED -> {
                logger.verbose("$trackerName - Enabling custom events")
                eventStatus = Status.ENABLED
            }
        }
    }

    /**
     * A second call is ignored even with a different interval, so call disableKeepAlive first to
     * change it. The interval is widened to Long before the multiplication, e.g. 15 minutes gives
     * 15*60*1000 = 900000 ms, and large values cannot overflow Int.
     */
    fun enableKeepAlive(intervalInMinutes: Int) {
        if (keepAliveTimer != null) {
            logger.verbose("Keep Alive already enabled. Returning...")
            return
        }
        logger.verbose("$trackerName - Initializing Keep Alive: $intervalInMinutes minutes")
        keepAliveTimer = StateConsciousTimer(intervalInMinutes.toLong()*60*1000)
        keepAliveTimer?.listener = object: StateConsciousTimer.ConsciousTimerListener {
            override fun onTimerFinished() {
                val timer = keepAliveTimer!!
                logger.debug("Keep Alive event will be sent to $trackerName, threshold of ${timer.totalDelayInMinutes} minutes reached")
                trackKeepAlive(getTimestampStringFromNow())
            }
        }
        // resume is called right away, whether or not the app is in the background; only
        // onApplicationDidEnterBackground pauses it.
        keepAliveTimer?.resume()
    }

    /**
     * Resets and clears the timer so a later enableKeepAlive builds a new one; with no timer it
     * only assigns null.
     */
    fun disableKeepAlive() {
        keepAliveTimer?.let {
            logger.verbose("$trackerName - Disabling Keep Alive timer")
            it.reset()
        }
        keepAliveTimer = null
    }

    private fun pauseKeepAlive() {
        keepAliveTimer?.let {
            logger.verbose("$trackerName - Pausing Keep Alive timer. Remaining: ${getFormattedDate(it.remainingToFinish)}")
            it.pause()
        }
    }

    private fun resumeKeepAlive() {
        keepAliveTimer?.let {
            logger.verbose("$trackerName - Resuming Keep Alive timer. Remaining: ${getFormattedDate(it.remainingToFinish)}")
            it.resume()
        }
    }

    /**
     * Pauses the keep-alive timer if one exists; onApplicationDidBecomeActive resumes it.
     */
    fun onApplicationDidEnterBackground() {
        pauseKeepAlive()
    }

    fun onApplicationDidBecomeActive() {
        resumeKeepAlive()
    }

    /**
     * A new SimpleDateFormat is made per call because that class is not thread-safe. The pattern
     * gives the date, a dot, then 24-hour time, in UTC rather than the device zone.
     */
    private fun getTimestampStringFromNow(): String {
        val df = SimpleDateFormat("yyyy-MM-dd.HH:mm:ss")
        df.timeZone = TimeZone.getTimeZone("UTC")
        return df.format(Date())
    }

    /**
     * Minutes are the total and not wrapped at an hour, and seconds are the remainder: 125000 ms
     * gives 2 minutes and 125 % 60 = 5 seconds, printed as "02m05s".
     */
    private fun getFormattedDate(time: Long): String {
        return "%02dm%02ds".format(
            TimeUnit.MILLISECONDS.toMinutes(time),
            (TimeUnit.MILLISECONDS.toSeconds(time) % 60)
        )
    }
}
