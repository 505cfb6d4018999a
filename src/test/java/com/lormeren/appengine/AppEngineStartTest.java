package com.lormeren.appengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dornevex.sueca.SuecaApplication;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.privacymanager.PrivacyManager;
import com.lormeren.appengine.privacymanager.jsonmodel.Permission;
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderType;
import com.lormeren.gamesapplication.GamesApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start chain with no server on this machine: the manifest's Application creates AppEngine, an activity
 * initializes it, the privacy flow falls back to the shipped configuration and the plugins are set up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppEngineStartTest {

    @BeforeClass
    public static void noServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("appengine.server.host", "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    @Test
    public void initializeEndsInInitializationCompleteWithTheShippedPrivacyConfiguration() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SuecaApplication);
        GamesApplication.instance();
        final List<String> events = new ArrayList<>();
        EventDispatcher.getInstance().addObserver("AppEngineEvent_InitializationComplete", event -> events.add(event.getType()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppEngine.instance().initialize();
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }

        assertEquals(1, events.size());
        assertEquals(AppEngine.InitializationStatus.INITIALIZED, AppEngine.instance().getInitStatus());
        assertEquals(activity, AppEngine.instance().getCurrentActivity());
        // privacy_center_configuration.json of the assets, with its offline behaviour
        assertEquals(0, PrivacyManager.INSTANCE.getCurrentConfig().getId());
        assertEquals(Permission.ON, PrivacyManager.INSTANCE.getPermission(ProviderType.CRASH, "Crashlytics"));
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
