package com.lormeren.appengine.plugins;

import android.app.Activity;

import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.triggers.Trigger;

import java.util.ArrayList;
import java.util.Map;

/**
 * A plugin that the application registers with AppEngine: it is set up from its configuration and acts on the
 * triggers mapped to it.
 */
public interface IPlugin {
	String getIdentifier();

	String getName();

	Version getVersion();

	String getBuildNumber();

	int getInitializationPriority();

	boolean isInitializedBeforeRemoteConfig();

	void setup(AppConfiguration appConfiguration);

	ArrayList<Trigger> getDefaultTriggers();

	/**
	 * PluginExecutionResult has only ExecutionFinished, so the result does not tell success from
	 * failure.
	 */
	PluginExecutionResult act(Trigger trigger, Map<String, Object> data);

	void applicationDidEnterBackground(Activity activity);

	void applicationDidBecomeActive(Activity activity);
}
