package com.lormeren.appengine.applicationstate;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.utils.DateUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The Class UsageTracker.
 */
public class UsageTracker implements IEventObserver, ITracker {

	/** The name. */
	private String name;
	
	private final Logger logger = Logger.getLogger("AppEngine", this.getClass().getName());

	/** The number of launches. */
	private Integer numberOfLaunches;

	/** The number of activations. */
	private Integer numberOfActivations;

	/** The number of launches since last update. */
	private Integer numberOfLaunchesSinceLastUpdate;

	/** The number of activations since last update. */
	private Integer numberOfActivationsSinceLastUpdate;

	/** The total usage time. */
	private long totalUsageTime;

	/** The usage time interval since last launch. */
	private long usageTimeSinceLastLaunch;

	/** The install date. */
	private long installDate;

	/** The launch date. */
	private long launchDate;

	/** The previous launch date. */
	private long previousLaunchDate;

	/** The activation date. */
	private long activationDate;

	/** The previous activation date. */
	private long previousActivationDate;

	/** The last deactivation date. */
	private long lastDeactivationDate;

	/** The previous deactivation date. */
	private long previousDeactivationDate;

	/** The app update tracked. */
	private boolean appUpdateTracked = false;

	/**
	 * Instantiates a new usage tracker.
	 */
	public UsageTracker() {
		init();
	}
	
	/**
	 * Instantiates a new usage tracker.
	 *
	 * @param values the values
	 */
	public UsageTracker(JSONObject values) {
		this();
		// optString yields an empty string for a missing key, which is logged and the defaults
		// kept.
		if (values != null && !"".equals(values.optString(name))) {
			JSONObject val = values.optJSONObject(name);
			if (val != null) {

				if (val.optInt("numberOfLaunches") != 0)
					numberOfLaunches = val.optInt("numberOfLaunches");
				if (val.optInt("numberOfActivations") != 0)
					numberOfActivations = val.optInt("numberOfActivations");
				if (val.optInt("numberOfLaunchesSinceLastUpdate") != 0)
					numberOfLaunchesSinceLastUpdate = val
							.optInt("numberOfLaunchesSinceLastUpdate");
				if (val.optInt("numberOfActivationsSinceLastUpdate") != 0)
					numberOfActivationsSinceLastUpdate = val
							.optInt("numberOfActivationsSinceLastUpdate");
				if (val.optLong("totalUsageTime") != 0)
					totalUsageTime = val.optLong("totalUsageTime");
				if (val.optLong("installDate") != 0)
					installDate = val.optLong("installDate");
				if (val.optLong("launchDate") != 0)
					launchDate = val.optLong("launchDate");
				if (val.optLong("previousLaunchDate") != 0)
					previousLaunchDate = val.optLong("previousLaunchDate");
				if (val.optLong("activationDate") != 0)
					activationDate = val.optLong("activationDate");
				if (val.optLong("previousActivationDate") != 0)
					previousActivationDate = val
							.optLong("previousActivationDate");
				if (val.optLong("lastDeactivationDate") != 0)
					lastDeactivationDate = val.optLong("lastDeactivationDate");
				if (val.optLong("previousDeactivationDate") != 0)
					previousDeactivationDate = val
							.optLong("previousDeactivationDate");

			}
		} else {
			logger.error("UsageTracker init with values error.");
		}
	}

	/**
	 * Inits the.
	 */
	private void init() {
		name = "usage";
		appUpdateTracked = false;
		// The install date defaults to now; the other long fields are left at Java's default of zero.
		installDate = DateUtils.getTimeInSeconds();
		numberOfLaunches = numberOfActivations = numberOfLaunchesSinceLastUpdate = numberOfActivationsSinceLastUpdate = 0;
		
		registerObservers();
	}

	/**
	 * Gets the number of launches.
	 *
	 * @return the number of launches
	 */
	public int getNumberOfLaunches() {
		return numberOfLaunches;
	}

	/* (non-Javadoc)
	 * @see com.lormeren.appengine.applicationstate.ITracker#getValuesAsMap()
	 */
	@Override
	public Map<String, Object> getValuesAsMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("numberOfLaunches", numberOfLaunches.longValue());
		map.put("numberOfActivations", numberOfActivations.longValue());
		map.put("numberOfLaunchesSinceLastUpdate", numberOfLaunchesSinceLastUpdate.longValue());
		map.put("numberOfActivationsSinceLastUpdate", numberOfActivationsSinceLastUpdate.longValue());
		map.put("totalUsageTime", totalUsageTime);
		map.put("installDate", installDate);
		map.put("launchDate", launchDate);
		map.put("previousLaunchDate", previousLaunchDate);
		map.put("activationDate", activationDate);
		map.put("previousActivationDate", previousActivationDate);
		map.put("lastDeactivationDate", lastDeactivationDate);
		map.put("previousDeactivationDate", previousDeactivationDate);
		return map;
	}

	/**
	 * Registers the given object as event observer by default.
	 */
	private void registerObservers() {
		// Lifecycle events
		EventDispatcher.getInstance().addObserver("AppLifecycleEvent_ApplicationDidBecomeActive", this);
		EventDispatcher.getInstance().addObserver("AppLifecycleEvent_ApplicationDidEnterBackground", this);
		EventDispatcher.getInstance().addObserver("AppLifecycleEvent_ApplicationLaunched", this);
		
		// Tracking
		EventDispatcher.getInstance().addObserver("TrackerEvent_ApplicationUpdated", this);
		// This event is registered but notifyEvent has no branch for it.
		EventDispatcher.getInstance().addObserver("TrackerEvent_ValuesUpdated", this);
	}
	
	/**
	 * Occurs when the application is activated.
	 */
	private void onAppActivate() {
		previousActivationDate = activationDate;
		activationDate = DateUtils.getTimeInSeconds();
		numberOfActivations++;
		
		if (ApplicationState.instance().getVersions().getAppWasUpdated() 
				&& !appUpdateTracked) {
			// After an update, this activation is the first since it; appUpdateTracked keeps later
			// ones counting up.
			numberOfActivationsSinceLastUpdate = 1;
			appUpdateTracked = true;
		} else {
			numberOfActivationsSinceLastUpdate++;
		}
		
		EventDispatcher.getInstance().postEvent("TrackerEvent_ValuesUpdated", this);
	}
	
	/**
	 * Occurs when the application is deactivated.
	 */
	private void onAppDeactivate() {
		previousDeactivationDate = lastDeactivationDate;
		lastDeactivationDate = DateUtils.getTimeInSeconds();
		
		// Negative spans, with the clock behind activationDate, add nothing.
		Long timeInterval = lastDeactivationDate - activationDate;
		if(timeInterval < 0) {
			timeInterval = 0l;
		}

		totalUsageTime += timeInterval;
		// usageTimeSinceLastLaunch is not persisted, so it restarts at zero on each new instance.
		usageTimeSinceLastLaunch += timeInterval;
		
		EventDispatcher.getInstance().postEvent("TrackerEvent_ValuesUpdated", this);
	}
	
	private void onAppUpdate() {
	}
	
	/**
	 * Occurs when the application is launched.
	 */
	private void onAppLaunch() {
		previousLaunchDate = launchDate;
		launchDate = DateUtils.getTimeInSeconds();
		numberOfLaunches++;
		
		// Unlike onAppActivate, this checks no appUpdateTracked flag: there is one launch per
		// instance.
		if (ApplicationState.instance().getVersions().getAppWasUpdated()) {
			numberOfLaunchesSinceLastUpdate = 1;
		} else {
			numberOfLaunchesSinceLastUpdate++;
		}

		EventDispatcher.getInstance().postEvent("TrackerEvent_ValuesUpdated", this);
	}
	
	public String getName() {
		return name;
	}
	
	public Long getTimeSinceLaunch() {
		Long value = DateUtils.getTimeInSeconds() - launchDate;
		if (value < 0)
			return 0l;
		
		return value;
	}

	public Long getTimeSinceActivation() {
		Long value = DateUtils.getTimeInSeconds() - activationDate;
		if (value < 0)
			return 0l;
		
		return value;
	}

	public Long getTotalUsageTime() {
		// Adds the still-running span since the last activation, only while the app is active.
		return totalUsageTime + (activationDate > lastDeactivationDate ? getTimeSinceActivation() : 0l);
	}

	public Long getTimeSinceAppInstall() {
		Long value = DateUtils.getTimeInSeconds() - installDate;
		if (value < 0)
			return 0l;
		
		return value;
	}

	public Long getUsageTimeSinceLastLaunch() {
		return usageTimeSinceLastLaunch + (activationDate > lastDeactivationDate ? getTimeSinceActivation() : 0l);
	}

	public Long getTimeBetweenDeactivationAndActivation() {
		Long value = activationDate - lastDeactivationDate;
		
		// A zero activationDate means no activation yet, giving 0.
		if (value < 0 || activationDate == 0)
			return 0l;

		return value;
	}

	@Override
	public void notifyEvent(Event event) {
		if (event.getType().equals("AppLifecycleEvent_ApplicationDidBecomeActive"))
			onAppActivate();
		else if (event.getType().equals("AppLifecycleEvent_ApplicationDidEnterBackground"))
			onAppDeactivate();
		else if (event.getType().equals("AppLifecycleEvent_ApplicationLaunched"))
			onAppLaunch();
		else if (event.getType().equals("TrackerEvent_ApplicationUpdated"))
			onAppUpdate();

	}

}
