package com.lormeren.appengine.plugins;

/**
 * What a plugin's act returns.
 */
public enum PluginExecutionResult {
	/**
	 * The only value, so act has nothing else to return.
	 */
	ExecutionFinished
}
