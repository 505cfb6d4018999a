/*
 * Tracks app sessions with a Chronometer and shared preferences, and reports them to AppEngine as
 * session_start and session_break triggers. init must run first to create the chronometer; until
 * then the chronometer-dependent steps are skipped. sessionStart opens a new session only when
 * validationTimeSession allows it, bumping a persistent session number that is pushed to Adjust as
 * a session parameter. sessionStop adds the elapsed seconds to the stored totals.
 * setSessionTimeout supplies the inactivity threshold, in minutes, that decides whether a return
 * counts as a new session.
 */
package com.lormeren.analyticsbroker.session

import android.content.Context
import android.os.SystemClock
import android.widget.Chronometer
import com.adjust.sdk.Adjust
import com.lormeren.analyticsbroker.StateConsciousTimer
import com.lormeren.analyticsbroker.utils.DateUtils
import com.lormeren.analyticsbroker.utils.SharedPreferenceHandler
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger
import java.util.Date
import java.util.concurrent.TimeUnit

class  SessionManager {
	
	private val logger: Logger = Logger.getLogger("analyticsbroker", this.javaClass.name)

	private var sharedPreferenceHandler: SharedPreferenceHandler = SharedPreferenceHandler.newInstance(AppEngine.instance().applicationContext)

	private var chronometer: Chronometer? = null
	private var milliseconds: Long = 0
	private var millisecondsStop: Long = 0
	/**
	 * Session timeout in seconds, set by setSessionTimeout; null until a parseable value arrives.
	 */
	private var keepAliveTimerParam: Long? = null
	private var keepAliveTimer: StateConsciousTimer? = null

	fun init(context : Context){
		logger.verbose("init Session manager")
		chronometer = Chronometer(context)
		sharedPreferenceHandler.saveLong("session_keep_alive_interval", 0 )
	}

	fun sessionStart(){
		// Nothing is recorded or triggered when the gap since the last break is too short.
		if(validationTimeSession()){
			initSessionNumber()
			logger.verbose("sessionStart")
			sharedPreferenceHandler.saveStr("session_start_date_utc", DateUtils.getDateNowParam())
			sharedPreferenceHandler.saveLong("param_session_stop", 0)

			millisecondsStop = if (millisecondsStop > 0) (System.currentTimeMillis() - millisecondsStop) else 0

			chronometer?.start()
			val totalSessionTime = sharedPreferenceHandler.getLong("total_session_time")

			val param =
				hashMapOf<String, Any>("total_session_time" to totalSessionTime)

			AppEngine.instance().executeTrigger("session_start", param)

			millisecondsStop = 0
		}
	}

	fun sessionStop(){
		logger.verbose("sessionStop")
		millisecondsStop = System.currentTimeMillis()
		chronometer?.let {
			it.stop()
			millisecondsStop = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
			// Seconds since the chronometer base, which sessionResume moves to the current time.
			milliseconds = TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime() - it.base)
			sharedPreferenceHandler.saveStr("param_date_session_break", DateUtils.getDateNowParam())
			val valueSessionStop = sharedPreferenceHandler.getLong("param_session_stop")
			// Both counters grow by this span; e.g. a stored total of 120 s plus 30 s gives 150 s.
			val totalSessionTime = sharedPreferenceHandler.getLong("total_session_time") + milliseconds
			val timeSessionStop = valueSessionStop + milliseconds

			sharedPreferenceHandler.saveLong("param_session_stop", timeSessionStop)
			sharedPreferenceHandler.saveLong("total_session_time", totalSessionTime)

			val param =
				hashMapOf<String, Any>("total_session_time" to totalSessionTime,
					"session_time" to timeSessionStop,
					"session_start_date_utc" to sharedPreferenceHandler.getStr("session_start_date_utc"))

			AppEngine.instance().executeTrigger("session_break", param)
		}
	}

	fun sessionResume(){
		logger.verbose("sessionResume")
		chronometer?.let {
			it.base = SystemClock.elapsedRealtime()
			it.start()
		}
	}

	fun validationTimeSession(): Boolean {
		// The very first call clears old session data, stamps a break date and reports a new
		// session.
		if(!sharedPreferenceHandler.getBoolean("param_session_start_send")){
			cleanDataSession()
			sharedPreferenceHandler.saveStr("param_date_session_break", DateUtils.getDateNowParam())
			sharedPreferenceHandler.saveBoolean("param_session_start_send", true)
			return true
		}else{
			val dateSessionBreak = sharedPreferenceHandler.getStr("param_date_session_break")
			if (dateSessionBreak.isNotEmpty()){
				val dateSessionNew = Date()
				val dateSessionPass = DateUtils.getConvertStringDateSessionDate(dateSessionBreak)

				val difDate: Long = dateSessionNew.time - dateSessionPass.time
				val secondSession = TimeUnit.MILLISECONDS.toSeconds(difDate)

				// Without a configured timeout, no later session is ever treated as new.
				if(keepAliveTimerParam == null){
					logger.debug("Value session_timeout not register in config")
					return false
				}

				// E.g. a timeout of 30 minutes gives 1800 s; a break 2000 s ago starts a new
				// session, while one 600 s ago does not.
				if(keepAliveTimerParam != null && keepAliveTimerParam!! < secondSession){
					return true
				}

			}
		}

		return false
	}

	private fun initSessionNumber(){
		val sessionNumber = sharedPreferenceHandler.getLong("session_number") + 1
		sharedPreferenceHandler.saveLong("session_number", sessionNumber)

		val sessionParam = hashMapOf("session_number" to sessionNumber)

		// Removing before adding keeps a single Adjust session parameter carrying the latest
		// count.
		Adjust.removeSessionCallbackParameter("gzcs_session_number")
		Adjust.removeSessionPartnerParameter("gzcs_session_number")
		logger.verbose("Removing Session Parameter: %s", "gzcs_session_number")

		Adjust.addSessionCallbackParameter("gzcs_session_number", sessionNumber.toString())
		Adjust.addSessionPartnerParameter("gzcs_session_number", sessionNumber.toString())
		logger.verbose("Adding Session Parameter: [%s, %s]", "gzcs_session_number", sessionNumber.toString())

	}

	fun registerSessionKeepAliveInterval( timeRegister : Int? = null ){
		timeRegister?.let{
			// Seconds are converted to milliseconds; a null argument registers no timer.
			keepAliveTimer = StateConsciousTimer((it * 1000).toLong())
			keepAliveTimer!!.listener = object : StateConsciousTimer.ConsciousTimerListener {
				override fun onTimerFinished() {
					chronometer?.let {
						milliseconds = SystemClock.elapsedRealtime() - it.base
						sharedPreferenceHandler.saveLong("session_keep_alive_interval", milliseconds)
					}
					// Restarting after each firing makes the timer repeat, storing the
					// chronometer's elapsed milliseconds every interval.
					keepAliveTimer?.restart()
				}
			}
			keepAliveTimer!!.resume()
		}
	}

	fun setSessionTimeout(value: String) {
		val sessionTimeRegistered: Int? = value.toIntOrNull()
		sessionTimeRegistered?.let {
			// Converts minutes to seconds; a non-numeric value leaves the previous timeout in
			// place.
			keepAliveTimerParam = (it * 60).toLong()
		}
	}

	private fun cleanDataSession(){
		sharedPreferenceHandler.saveStr("param_date_session_break", "")
		sharedPreferenceHandler.saveStr("session_start_date_utc", "")
		sharedPreferenceHandler.saveLong("total_session_time", 0)
		sharedPreferenceHandler.saveLong("param_session_stop", 0)
		sharedPreferenceHandler.saveStr("param_date_session_break", "")
		sharedPreferenceHandler.saveLong("param_session_stop", 0)
	}

}
