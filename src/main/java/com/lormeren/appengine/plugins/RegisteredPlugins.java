/*
 * Holds the plugins passed to the constructor in a growable list, and getRegisteredPlugins returns
 * that list itself.
 */
package com.lormeren.appengine.plugins;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The plugins that the application hands to AppEngine.setupWithPlugins.
 */
public class RegisteredPlugins {
	private final List<IPlugin> registeredPlugins;

	public RegisteredPlugins(IPlugin... plugins) {
		// Arrays.asList is a fixed-size view of the array, and copying it into an ArrayList lets
		// the list grow.
		this.registeredPlugins = new ArrayList<>(Arrays.asList(plugins));
	}

	public List<IPlugin> getRegisteredPlugins() {
		return registeredPlugins;
	}
}
