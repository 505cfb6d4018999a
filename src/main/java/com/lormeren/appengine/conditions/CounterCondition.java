package com.lormeren.appengine.conditions;

import com.lormeren.appengine.applicationstate.Counter;
import com.lormeren.appengine.applicationstate.CounterRepository;

/**
 * Rule of a trigger in the app configuration, {"counter": "name", "min": n}: satisfied once the named counter
 * has reached n. An unknown counter counts as zero.
 */
public class CounterCondition implements ICondition {
	private final String counterName;
	private final int min;

	public CounterCondition(String counterName, int min) {
		this.counterName = counterName;
		this.min = min;
	}

	@Override
	public boolean satisfied() {
		Counter counter = CounterRepository.instance().getCounterNamed(counterName);
		// With min 3 the condition holds from the third execution on; a min of 0 or less always
		// holds, even with no counter.
		return (counter == null ? 0 : counter.getValue()) >= min;
	}
}
