package com.lormeren.appengine.applicationstate;

import com.lormeren.appengine.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps a set of named counters grouped by different triggers
 */
public class CounterRepository {
	
	/** Instance variable. */
	private static CounterRepository instance = null;
	
	private Map<String, List<Counter>> triggerCounterMapping;
	private Map<String, Counter> counters;
	
	private final Logger logger = Logger.getLogger("AppEngine", this.getClass().getName());

	/**
	 * Both maps start empty, so lookups before setupCounters return null rather than failing.
	 */
	private CounterRepository() {
		triggerCounterMapping = new HashMap<String, List<Counter>>();
		counters = new HashMap<String, Counter>();
	}

	public static CounterRepository instance() {
		if (instance == null) {
			instance = new CounterRepository();
		}

		return instance;
	}

	/**
	 * Allow the repository to have a definition of counters and triggers
	 * in order to start counting them
	 * @param counterConfig The counter values. Example:
	 * 
	 * [{'name':'awesomeActionCounter', 'trigger': 'viewLoaded'}]
	 */
	public void setupCounters(JSONArray counterConfig) {
		// Each call replaces every earlier counter and trigger, so counts kept so far are dropped.
		triggerCounterMapping = new HashMap<String, List<Counter>>();
		counters = new HashMap<String, Counter>();

		// A null config is treated as empty, leaving both maps empty.
		if (counterConfig == null)
			counterConfig = new JSONArray();

		for (int i = 0; i < counterConfig.length(); i++) {
			JSONObject object = counterConfig.optJSONObject(i);
			// optString returns an empty string for a missing key, so entries without a name or
			// trigger fall under the empty key.
			String counterName = object.optString("name");
			String counterTrigger = object.optString("trigger");
			
			// Ensure a single counter per name
			Counter counter = counters.get(counterName);
			if (counter == null) {
				counter = new Counter(counterName);
				counters.put(counterName, counter);
			}
			
			// Create array if necessary
			if (triggerCounterMapping.get(counterTrigger) == null)
				triggerCounterMapping.put(counterTrigger, new ArrayList<Counter>());
			
			List<Counter> counterList = triggerCounterMapping.get(counterTrigger);
			// A name listed twice for the same trigger is logged and kept once, so one trigger
			// fires increments it only once.
			if (counterList.contains(counter))
				logger.error("Duplicated counter definition: %s for the trigger: %s", counterName, counterTrigger);
			else
				counterList.add(counter);
		}
		
		for (String key : triggerCounterMapping.keySet()) {
			for(Counter c : triggerCounterMapping.get(key)) {
				c.getName();
			}
		}
	}
	
	public Counter getCounterNamed(String name) {
		return counters.get(name);
	}
	
	/**
	 * Returns null for an unknown trigger, not an empty list.
	 */
	public List<Counter> getCountersForTriggerName(String trigger) {
		return triggerCounterMapping.get(trigger);
	}
	
	/**
	 * Increment all counters for the trigger passed as parameter
	 * @param trigger the trigger name
	 */
	public void incrementCountersForTrigger(String trigger) {
		List<Counter> counterList = triggerCounterMapping.get(trigger);
		// Unknown triggers are ignored.
		if (counterList != null)
			for (Counter c : counterList)
				c.increment();
	}
}
