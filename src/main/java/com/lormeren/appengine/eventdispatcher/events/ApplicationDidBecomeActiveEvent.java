/*
 * Observer that writes one fixed line to the app's Logger, tagged with its simple class name,
 * whenever notified.
 */
package com.lormeren.appengine.eventdispatcher.events;

import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.log.Logger;

public class ApplicationDidBecomeActiveEvent implements IEventObserver {

    @Override
    public void notifyEvent(Event event) {
        Logger.log(getClass().getSimpleName(), "ApplicationDidBecomeActiveEvent");
    }

}
