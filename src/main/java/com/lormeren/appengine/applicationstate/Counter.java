package com.lormeren.appengine.applicationstate;

/**
 * A named count of trigger executions, kept by {@link CounterRepository} for the running session.
 */
public class Counter {
	private final String name;
	/**
	 * The count starts at 0 and only grows.
	 */
	private int value;

	public Counter(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	public void increment() {
		value++;
	}
}
