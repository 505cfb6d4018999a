package com.lormeren.appengine.applicationstate;

/**
 * Callback for whoever waits on logging work to end.
 */
public interface ILogger {
	/**
	 * Called when the logging work is finished.
	 */
	public void onFinished();
}
