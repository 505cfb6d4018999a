package com.lormeren.appengine.plugins;

/**
 * A plugin's version name, such as "7.5.5".
 */
public class Version {
	private final String version;

	public Version(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		// The text exactly as given, with no parsing or comparison.
		return version;
	}
}
