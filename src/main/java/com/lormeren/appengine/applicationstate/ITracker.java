package com.lormeren.appengine.applicationstate;

import java.util.Map;

/**
 * Trackers expose their persisted fields as a map that ApplicationState turns into JSON.
 */
public interface ITracker {
	/**
	 * Gets the values as map.
	 *
	 * @return the values as map 
	 */
	public Map<String, Object> getValuesAsMap();
}
