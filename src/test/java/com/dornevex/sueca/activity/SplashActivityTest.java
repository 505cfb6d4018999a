/*
 * Starts the splash activity with no reachable server and records, through the EventDispatcher,
 * the two start-up events in the order they arrive. It waits until the splash starts the main
 * menu, then checks that the privacy settings came from the bundled configuration and that no
 * other activity is started later.
 */
package com.dornevex.sueca.activity;

import static com.lormeren.TestHelpers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lormeren.TestHelpers;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.privacymanager.PrivacyManager;
import com.lormeren.appengine.privacymanager.jsonmodel.Permission;
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderType;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * This runs once before the tests, so the services' host already points at a closed local port
     * when the activity reads it.
     */
    @BeforeClass
    public static void noServer() throws Exception {
        TestHelpers.noServer();
    }

    @Test
    public void theSplashOpensTheMenuOnceTheEngineAndTheAdsAreReady() {
        final List<String> heard = new ArrayList<>();
        // The observer only appends each event's type, so the list keeps the order in which the
        // events arrived.
        IEventObserver observer = new IEventObserver() {
            @Override
            public void notifyEvent(Event event) {
                heard.add(event.getType());
            }
        };
        // Both observers are registered before the activity exists, so neither event can be
        // missed.
        EventDispatcher.getInstance().addObserver("AppEngineEvent_InitializationComplete", observer);
        EventDispatcher.getInstance().addObserver("SmartAdsEvent_SmartAdsInitialized", observer);

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // idleUntil alternates looper time with short real sleeps, up to its limit, until a
        // started activity is pending; peeking leaves the intent in place for the call below.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Exactly two events are expected, the engine's before the ads'.
        assertEquals(2, heard.size());
        assertEquals("AppEngineEvent_InitializationComplete", heard.get(0));
        assertEquals("SmartAdsEvent_SmartAdsInitialized", heard.get(1));
        // privacy_center_configuration.json of the assets, with its offline behaviour
        assertEquals(0, PrivacyManager.INSTANCE.getCurrentConfig().getId());
        // The crash provider's permission is expected to be ON when the offline configuration is
        // used.
        assertEquals(Permission.ON, PrivacyManager.INSTANCE.getPermission(ProviderType.CRASH, "Crashlytics"));
        // Five more seconds of looper time with nothing new started show the menu is opened only
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
