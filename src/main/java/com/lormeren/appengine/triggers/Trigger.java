package com.lormeren.appengine.triggers;

import com.lormeren.appengine.conditions.ICondition;

/**
 * A named trigger of a plugin, with its priority (the highest acts first) and the rules that must be satisfied
 * for it to act (none: it always acts).
 */
public class Trigger {
	private final String name;
	private int priority;
	private ICondition rules;

	/**
	 * Priority defaults to 0 and rules to null, so this trigger has no rules.
	 */
	public Trigger(String name) {
		this.name = name;
	}

	public Trigger(String name, int priority, ICondition rules) {
		this.name = name;
		this.priority = priority;
		this.rules = rules;
	}

	public String getName() {
		return name;
	}

	public int getPriority() {
		return priority;
	}

	public ICondition getRules() {
		return rules;
	}

	@Override
	public String toString() {
		// Only the name; priority and rules are left out.
		return name;
	}
}
