/*
 * Checks that removing observers while an event is being delivered takes effect at once, within
 * that same delivery.
 */
package com.lormeren.appengine.eventdispatcher;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {

    @Test
    public void anObserverRemovedDuringANotificationIsNotNotifiedAnyMore() {
        final EventDispatcher dispatcher = EventDispatcher.getInstance();
        final List<String> notified = new ArrayList<>();
        final IEventObserver second = event -> notified.add("second");
        // On its first call this observer removes itself and second, which was added after it and
        // so is still waiting its turn.
        IEventObserver first = new IEventObserver() {
            @Override
            public void notifyEvent(com.lormeren.appengine.eventdispatcher.events.Event event) {
                notified.add("first");
                dispatcher.removeObserver("Test_Event", this);
                dispatcher.removeObserver("Test_Event", second);
            }
        };
        dispatcher.addObserver("Test_Event", first);
        dispatcher.addObserver("Test_Event", second);

        dispatcher.postEvent("Test_Event", this);
        dispatcher.postEvent("Test_Event", this);

        // second never runs, not even on the first post, and the second post reaches nobody.
        assertEquals(Arrays.asList("first"), notified);
    }
}
