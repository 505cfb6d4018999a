package com.lormeren.appengine.plugins;

/**
 * The application-state entry kept for one plugin.
 */
public class PluginState {
	private final String pluginName;

	public PluginState(String pluginName) {
		this.pluginName = pluginName;
	}

	public String getPluginName() {
		return pluginName;
	}
}
