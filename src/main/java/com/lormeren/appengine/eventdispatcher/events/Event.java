package com.lormeren.appengine.eventdispatcher.events;

import java.util.HashMap;
import java.util.Map;

/**
 * One posted event: its type and its attributes (empty when none were given).
 */
public class Event {
	private final String type;
	private final Map<String, Object> attributes;

	public Event(String type, Map<String, ?> attributes) {
		this.type = type;
		// The map is copied, so later changes by the poster don't reach observers. Null gives an
		// empty map.
		this.attributes = attributes == null ? new HashMap<String, Object>() : new HashMap<String, Object>(attributes);
	}

	public String getType() {
		return type;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}
}
