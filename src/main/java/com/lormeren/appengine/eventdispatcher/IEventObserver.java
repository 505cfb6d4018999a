package com.lormeren.appengine.eventdispatcher;

import com.lormeren.appengine.eventdispatcher.events.Event;

/**
 * Receives the events of the types it was added for in EventDispatcher.
 */
public interface IEventObserver {
	/**
	 * Called on the main thread, once per posted event of a registered type.
	 */
	void notifyEvent(Event event);
}
