/*
 * Keeps a map from each event type to its observer list, guarded by the instance lock. Posting
 * builds an Event and dispatches it at once on the main looper, or hands it to a main-looper
 * Handler otherwise. Dispatch copies the list and rechecks membership before each call. An
 * observer removed during a dispatch is therefore skipped, and one added during it waits for the
 * next post.
 */
package com.lormeren.appengine.eventdispatcher;

import android.os.Handler;
import android.os.Looper;

import com.lormeren.appengine.eventdispatcher.events.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide event bus. Events may be posted from any thread; observers are notified on the main thread
 * (at once when the post comes from it), and may add or remove observers while they are notified.
 */
public class EventDispatcher {
	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static EventDispatcher instance;

	private final Map<String, List<IEventObserver>> observers = new HashMap<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized EventDispatcher getInstance() {
		if (instance == null) {
			instance = new EventDispatcher();
		}
		return instance;
	}

	public synchronized void addObserver(String eventType, IEventObserver observer) {
		List<IEventObserver> list = observers.get(eventType);
		if (list == null) {
			list = new ArrayList<>();
			observers.put(eventType, list);
		}
		// Adding the same observer twice for a type keeps one entry, so it is notified once per
		// event.
		if (!list.contains(observer)) {
			list.add(observer);
		}
	}

	public synchronized void removeObserver(String eventType, IEventObserver observer) {
		List<IEventObserver> list = observers.get(eventType);
		if (list != null) {
			list.remove(observer);
		}
	}

	public synchronized void removeObservers(String eventType) {
		observers.remove(eventType);
	}

	public void postEvent(String eventType, Object sender) {
		postEvent(eventType, sender, null);
	}

	public void postEvent(String eventType, Object sender, Map<String, ?> attributes) {
		final Event event = new Event(eventType, attributes);
		// On the main thread, observers run before postEvent returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dispatch(event);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					dispatch(event);
				}
			});
		}
	}

	private void dispatch(Event event) {
		List<IEventObserver> current;
		synchronized (this) {
			List<IEventObserver> list = observers.get(event.getType());
			if (list == null) {
				return;
			}
			// Iterating a copy lets observers add or remove observers without a
			// ConcurrentModificationException.
			current = new ArrayList<>(list);
		}
		for (IEventObserver observer : current) {
			// Rechecks under the lock. notifyEvent then runs outside it, so other threads changing
			// observers are not held up by a slow observer.
			synchronized (this) {
				List<IEventObserver> list = observers.get(event.getType());
				if (list == null || !list.contains(observer)) {
					continue;
				}
			}
			observer.notifyEvent(event);
		}
	}
}
