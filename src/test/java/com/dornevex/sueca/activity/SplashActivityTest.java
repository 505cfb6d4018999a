package com.dornevex.sueca.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void theSplashOpensTheMenuOnceTheEngineAndTheAdsAreReady() throws InterruptedException {
        final List<String> heard = new ArrayList<>();
        IEventObserver observer = new IEventObserver() {
            @Override
            public void notifyEvent(Event event) {
                heard.add(event.getType());
            }
        };
        EventDispatcher.getInstance().addObserver("AppEngineEvent_InitializationComplete", observer);
        EventDispatcher.getInstance().addObserver("SmartAdsEvent_SmartAdsInitialized", observer);

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent next = null;
        // the engine's start runs partly on worker threads: they get real time between the looper's steps
        for (int step = 0; step < 300 && next == null; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(splash).getNextStartedActivity();
        }

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, heard.size());
        assertEquals("AppEngineEvent_InitializationComplete", heard.get(0));
        assertEquals("SmartAdsEvent_SmartAdsInitialized", heard.get(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
