/*
 * Pairs a plugin identifier with an ordered trigger list and an attribute map. Both start empty
 * and are handed out live, to be filled in place. triggerNamed scans the triggers in insertion
 * order.
 */
package com.lormeren.appengine.plugins;

import com.lormeren.appengine.triggers.Trigger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One plugin's part of the app configuration: the triggers it acts on and its attributes.
 */
public class PluginConfiguration {
	private final String identifier;
	private final List<Trigger> triggers = new ArrayList<>();
	private final Map<String, Object> attributes = new HashMap<>();

	public PluginConfiguration(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	public List<Trigger> getTriggers() {
		return triggers;
	}

	/**
	 * Nothing checks for duplicates; with two triggers of one name, triggerNamed returns the first
	 * added.
	 */
	public void addTrigger(Trigger trigger) {
		triggers.add(trigger);
	}

	public Trigger triggerNamed(String name) {
		for (Trigger trigger : triggers) {
			// A trigger with a null name makes this throw NullPointerException, while a null
			// argument never matches.
			if (trigger.getName().equals(name)) {
				return trigger;
			}
		}
		// Null when no trigger has that name.
		return null;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}
}
