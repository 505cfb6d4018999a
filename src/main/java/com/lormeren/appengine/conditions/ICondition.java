package com.lormeren.appengine.conditions;

/**
 * A rule that decides, at the moment a trigger is executed, whether its plugin acts.
 */
public interface ICondition {
	/**
	 * It is checked on every execution, so the answer can change from one execution to the next.
	 */
	boolean satisfied();
}
