package com.lormeren.appengine.applicationstate;

import android.os.AsyncTask;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.info.ApplicationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class VersionTracker.
 */
public class VersionTracker implements ITracker {

	/** The name. */
	private String name;

	/** The current version. */
	private Integer currentVersion;

	/** The version history. */
	private List<Integer> versionHistory;

	/** The app was updated. */
	private Boolean appWasUpdated;

	/**
	 * currentVersion is the app's version code; a value missing from the saved history counts as an
	 * update.
	 */
	private void init() {
		name = "versions";
		appWasUpdated = false;
		versionHistory = new ArrayList<Integer>();

		currentVersion = ApplicationInfo.getInstance().getAppVersionCode();
	}

	/**
	 * Instantiates a new version tracker.
	 */
	public VersionTracker() {
		init();
	}

	/**
	 * Instantiates a new version tracker.
	 *
	 * @param values
	 *            the values
	 */
	public VersionTracker(JSONObject values) {
		init();

		if (values == null)
			return;

		// With no saved versions entry, the history stays empty and no update is flagged, so a
		// first install is not an update.
		if (values.optJSONObject(name) != null) {

			JSONObject val = values.optJSONObject(name);
			if (val != null) {
				JSONArray arr = val.optJSONArray("versionHistory");
				if (arr != null) {
					for (int i = 0; i < arr.length(); i++) {
						versionHistory.add(arr.optInt(i));
					}
				}

				// Detecting app updates
				if (!versionHistory.contains(currentVersion)) {
					versionHistory.add(currentVersion);
					this.appWasUpdated = true;
					// Events are posted from a background thread, so observers run off the main
					// thread.
					new UpdateAsync().execute();
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.lormeren.appengine.applicationstate.ITracker#getValuesAsMap()
	 */
	@Override
	public Map<String, Object> getValuesAsMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("versionHistory", versionHistory.toArray());
		return map;
	}

	public String getName() {
		return name;
	}

	public Boolean getAppWasUpdated() {
		return appWasUpdated;
	}

	private class UpdateAsync extends AsyncTask {
		@Override
		protected Object doInBackground(Object... arg0) {

			EventDispatcher.getInstance().postEvent("TrackerEvent_ValuesUpdated", VersionTracker.this);
			EventDispatcher.getInstance().postEvent("TrackerEvent_ApplicationUpdated", VersionTracker.this);

			return null;
		}

	}
}
