package com.lormeren.appengine.plugins;

/**
 * The application-state entry kept for one plugin.
 */
public class PluginState {
	public PluginState(String pluginName) {
	}
}
