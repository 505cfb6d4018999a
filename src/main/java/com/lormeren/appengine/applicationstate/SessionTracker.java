package com.lormeren.appengine.applicationstate;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class SessionTracker.
 */
public class SessionTracker implements IEventObserver {

	/** The name. */
	private String name;

	/** The number of sessions. */
	private Integer numberOfSessions;

	/** The number of sessions since last update. */
	private Integer numberOfSessionsSinceLastUpdate;

	/** The session duration. */
	private Long sessionDuration;

	/** The session start date. */
	private Long sessionStartDate;

	/** The session end date. */
	private Long sessionEndDate;

	/** The previous session start date. */
	private Long previousSessionStartDate;

	/** The previous session end date. */
	private Long previousSessionEndDate;

	/** The previous session duration. */
	private Long previousSessionDuration;

	/** The session duration history. */
	private List<Long> sessionDurationHistory;

	/** The average session duration. */
	private Long averageSessionDuration;

	/** The time interval between current and previous session. */
	private Long timeIntervalBetweenCurrentAndPreviousSession;

	/** The app update tracked. */
	private Boolean appUpdateTracked;
	
	/** The Constant SESSION_DURATION. */
	private final static Long SESSION_DURATION = 1L; // Minutes
	
	/** The Constant TRACKER_UPDATED. */
	private final static String TRACKER_UPDATED = "TrackerEvent_ValuesUpdated";
	
	private final Logger logger = Logger.getLogger("AppEngine", this.getClass().getName());

	/**
	 * Instantiates a new session tracker.
	 */
	public SessionTracker() {
		init();
	}
	
	/**
	 * Instantiates a new session tracker.
	 *
	 * @param values the values
	 */
	public SessionTracker(JSONObject values) {
		// init() must run first: it sets name, which is the key used to find this tracker's saved
		// values.
		this();

		JSONObject val = values.optJSONObject(name);
		if (val != null) {

			// Zero is read the same as absent, so stored zeros keep their init defaults, which are
			// also zero.
			if (val.optInt("numberOfSessions") != 0)
				numberOfSessions = val.optInt("numberOfSessions");
			if (val.optInt("numberOfSessionsSinceLastUpdate") != 0)
				numberOfSessionsSinceLastUpdate = val
						.optInt("numberOfSessionsSinceLastUpdate");
			if (val.optLong("sessionStartDate") != 0)
				sessionStartDate = val.optLong("sessionStartDate");
			if (val.optLong("sessionEndDate") != 0)
				sessionEndDate = val.optLong("sessionEndDate");
			if (val.optLong("previousSessionStartDate") != 0)
				previousSessionStartDate = val
						.optLong("previousSessionStartDate");
			if (val.optLong("previousSessionEndDate") != 0)
				previousSessionEndDate = val
						.optLong("previousSessionEndDate");
			if (val.optLong("previousSessionDuration") != 0)
				previousSessionDuration = val
						.optLong("previousSessionDuration");

			// Saved history is appended to the empty list created by init().
			if (val.optJSONArray("sessionDurationHistory") != null) {
				JSONArray arr = val.optJSONArray("sessionDurationHistory");
				for (int i = 0; i < arr.length(); i++) {
					sessionDurationHistory.add(arr.optLong(i));
				}
			}

			if (val.optLong("timeIntervalBetweenCurrentAndPreviousSession") != 0)
				timeIntervalBetweenCurrentAndPreviousSession = val
						.optLong("timeIntervalBetweenCurrentAndPreviousSession");

		}
	}

	/**
	 * Inits the.
	 */
	private void init() {
		name = "session";
		sessionDurationHistory = new ArrayList<Long>();
		appUpdateTracked = false;
		
		// Observers are registered before field defaults; no event can arrive in between on a
		// single thread.
		registerObservers();

		numberOfSessions = numberOfSessionsSinceLastUpdate = 0;
		averageSessionDuration = timeIntervalBetweenCurrentAndPreviousSession = previousSessionDuration = previousSessionEndDate = previousSessionStartDate = sessionEndDate = sessionStartDate = sessionDuration = 0l;
	}

	/**
	 * Gets the session duration.
	 *
	 * @return the session duration
	 */
	public Long getSessionDuration() {
		 return sessionDuration();
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the values as map.
	 *
	 * @return the values as map
	 */
	public Map<String, Object> getValuesAsMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("numberOfSessions", numberOfSessions.longValue());
		map.put("numberOfSessionsSinceLastUpdate", numberOfSessionsSinceLastUpdate.longValue());
		map.put("sessionStartDate", sessionStartDate);
		map.put("sessionEndDate", sessionEndDate);
		map.put("previousSessionStartDate", previousSessionStartDate);
		map.put("previousSessionEndDate", previousSessionEndDate);
		map.put("previousSessionDuration", previousSessionDuration);
		map.put("sessionDurationHistory", sessionDurationHistory.toArray());
		map.put("timeIntervalBetweenCurrentAndPreviousSession", timeIntervalBetweenCurrentAndPreviousSession);
		return map;
	}

	/**
	 * Registers the given object as event observer by default.
	 */
	private void registerObservers() {
		// Lifecycle events
		EventDispatcher.getInstance().addObserver(
				"AppLifecycleEvent_ApplicationDidBecomeActive", this);
		EventDispatcher.getInstance().addObserver(
				"AppLifecycleEvent_ApplicationDidEnterBackground", this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lormeren.appengine.eventdispatcher.IEventObserver#notifyEvent(com.lormeren
	 * .appengine.eventdispatcher.events.Event)
	 */
	@Override
	public void notifyEvent(Event event) {
		if (event.getType().equals("AppLifecycleEvent_ApplicationDidBecomeActive"))
			onActivate();
		else if (event.getType().equals("AppLifecycleEvent_ApplicationDidEnterBackground"))
			onDeactivate();
	}

	/**
	 * On activate.
	 */
	private void onActivate() {
		// Creating new sessions
		Long nowInSec = DateUtils.getTimeInSeconds();
		// Times are in seconds; a gap over SESSION_DURATION * 60, 60 s here, starts a new session.
		Long timeElapsed = nowInSec - sessionEndDate;
		
		// Test if the app was updated for this session
		Boolean appDidUpdate = ApplicationState.instance().getVersions().getAppWasUpdated();
		
		// The per-update count is reset only once per run, guarded by appUpdateTracked.
		if (appDidUpdate && !appUpdateTracked)
			numberOfSessionsSinceLastUpdate = 0;
		
		// A zero start date means no session was ever recorded.
		if (sessionStartDate == 0) {
			// First start
			appUpdateTracked = true;
			// With both dates zero, the first recorded previous duration is 0, which still goes
			// into the history and average.
			createNewSession(nowInSec);
		} else if (timeElapsed > SESSION_DURATION * 60) {
			// Session ends
			appUpdateTracked = true;
			createNewSession(nowInSec);
		} else if (timeElapsed <= SESSION_DURATION * 60 && appDidUpdate && !appUpdateTracked) {
			// App was updated
			appUpdateTracked = true;
			createNewSession(nowInSec);
		} else {
			// Update end date for the current session
			sessionEndDate = nowInSec;
		}
		
		// Posting this makes ApplicationState persist the new values.
		EventDispatcher.getInstance().postEvent(TRACKER_UPDATED, this);
	}

	/**
	 * On deactivate.
	 */
	private void onDeactivate() {
		sessionEndDate = DateUtils.getTimeInSeconds();
		EventDispatcher.getInstance().postEvent(TRACKER_UPDATED, this);
	}

	/**
	 * Creates the new session.
	 *
	 * @param nowInSec the current time in seconds
	 */
	private void createNewSession(Long nowInSec) {
		previousSessionDuration = sessionEndDate - sessionStartDate;
		previousSessionStartDate = sessionStartDate;
		previousSessionEndDate = sessionEndDate;
		
		sessionStartDate = sessionEndDate = nowInSec;
		sessionDurationHistory.add(previousSessionDuration);

		// The interval is left unchanged when no previous session ended.
		if (previousSessionEndDate != 0)
			timeIntervalBetweenCurrentAndPreviousSession = sessionStartDate - previousSessionEndDate;
		

		// New average session duration
		Long totalDuration = 0l;
		for (Long duration : sessionDurationHistory)
			totalDuration += duration;
		
		// Integer division: history of 30 and 45 gives an average of 37.
		averageSessionDuration = (sessionDurationHistory.size() > 0) ? 
				(totalDuration / sessionDurationHistory.size()) : totalDuration;

		numberOfSessions++;
		numberOfSessionsSinceLastUpdate++;
	}

	/**
	 * Session duration.
	 *
	 * @return the long
	 */
	private Long sessionDuration() {
		// Also moves sessionEndDate to now as a side effect.
		sessionEndDate = DateUtils.getTimeInSeconds();
		return sessionEndDate - sessionStartDate;
	}
}
