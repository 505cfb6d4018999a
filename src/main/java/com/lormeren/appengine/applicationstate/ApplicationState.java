/*
 * Lazily created singleton that owns the session, usage and version trackers, a UI flag holder and
 * per-plugin state. On first access it restores the trackers from the saved state file, or builds
 * default trackers and writes them out at once when nothing is read. It then observes the
 * tracker-updated event and rewrites the whole file on each such event, so every tracker change is
 * persisted together.
 */
package com.lormeren.appengine.applicationstate;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.plugins.PluginState;
import com.lormeren.appengine.utils.FileManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ApplicationState.
 */
public class ApplicationState implements IEventObserver {

	/** Instance variable. */
	private static ApplicationState instance = null;

	/** The session. */
	private SessionTracker session;

	/** The usage. */
	private UsageTracker usage;

	/** The versions. */
	private VersionTracker versions;

	private UIState ui;

	private Map<String, PluginState> pluginStateMap = new HashMap<String, PluginState>();

	/* Events IDs */
	/** The Constant TRACKER_UPDATED. */
	private final static String TRACKER_UPDATED = "TrackerEvent_ValuesUpdated";
	
	private final Logger logger = Logger.getLogger("AppEngine", this.getClass().getName());

	/**
	 * Instantiates a new application state.
	 */
	private ApplicationState() {
		JSONObject jsonData = FileManager.readApplicationStateFile();
		if (jsonData != null) {
			session = new SessionTracker(jsonData);
			usage = new UsageTracker(jsonData);
			versions = new VersionTracker(jsonData);
		} else {
			session = new SessionTracker();
			usage = new UsageTracker();
			versions = new VersionTracker();
			
			// Writing the defaults immediately gives a later start a file to restore from.
			saveState();
		}
		
		// UI flags are never persisted; each new instance starts with both set to true.
		ui = new UIState();
		ui.setBannerCanBeShown(true);
		ui.setFullscreenInterceptionPossible(true);
		
		// Registered only after all three trackers exist, because saveState dereferences each of
		// them.
		EventDispatcher.getInstance().addObserver(TRACKER_UPDATED, this);
	}

	/**
	 * Get instance.
	 * 
	 * @return Application state
	 */
	public static ApplicationState instance() {
		// Built on the first call; every later call returns the same object.
		if (instance == null) {
			instance = new ApplicationState();
		}

		return instance;
	}
	
	/**
	 * Get-or-create: repeated calls with the same name return the same PluginState, which is held
	 * in memory only.
	 */
	public PluginState stateForPlugin(String pluginName) {
		PluginState state = pluginStateMap.get(pluginName);
		if (state == null) {
			state = new PluginState(pluginName);
			pluginStateMap.put(pluginName, state);
		}
		
		return state;
	}
	
	public UIState getUi() {
		return ui;
	}
	
	public SessionTracker getSession() {
		return session;
	}

	public UsageTracker getUsage() {
		return usage;
	}

	public VersionTracker getVersions() {
		return versions;
	}

	private void saveState() {
		JSONObject jsonData = new JSONObject();
			try {
				// Each tracker is stored under its own getName key; on a JSONException the error
				// is logged and no file is written.
				jsonData.put(session.getName(), new JSONObject(session.getValuesAsMap()));
				jsonData.put(usage.getName(), new JSONObject(usage.getValuesAsMap()));
				jsonData.put(versions.getName(), new JSONObject(versions.getValuesAsMap()));
				
				FileManager.saveApplicationStateFile(jsonData);
			} catch (JSONException e) {
				logger.error(e, "Error saving application state file: " + e.getMessage());
			}
	}

	@Override
	public void notifyEvent(Event event) {
		// Any other event type is ignored.
		if (TRACKER_UPDATED.equals(event.getType()))
			saveState();
	}
}
