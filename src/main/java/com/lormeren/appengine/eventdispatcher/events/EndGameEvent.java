/*
 * Observer that writes one fixed Android info log line each time it is notified.
 */
package com.lormeren.appengine.eventdispatcher.events;

import android.util.Log;

import com.lormeren.appengine.eventdispatcher.IEventObserver;

public class EndGameEvent implements IEventObserver {

	@Override
	public void notifyEvent(Event event) {
		Log.i("EndGameEvent", "Observer object notified!");
	}

}
