/*
 * Drives LormerenTestAdInterstitial through load and show, with a listener that logs each callback
 * name into calls, and compares the whole sequence. The first test follows the ad into the
 * activity started from the host, checks the text it shows and closes it. The second test builds
 * the ad with 0 instead of 100 as its seventh argument and expects no activity and only a failure
 * callback.
 */
package com.lormeren.gazeustestad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LormerenTestAdInterstitialTest {

    /**
     * JUnit creates a new test instance per method, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private final LormerenTestAdInterstitial.InterstitialLormerenTestAdListener listener =
            new LormerenTestAdInterstitial.InterstitialLormerenTestAdListener() {
                public void onAdLoaded() { calls.add("loaded"); }
                public void onAdClicked() { calls.add("clicked"); }
                public void onAdFailedToLoad(int errorCode) { calls.add("failed " + errorCode); }
                public void onAdOpened() { calls.add("opened"); }
                public void onAdClosed() { calls.add("closed"); }
                public void onAdFailedToPresent() { calls.add("failed to present"); }
            };

    @Test
    public void loadsShowsAndClosesTheTestAd() throws Exception {
        LormerenTestAdInterstitial ad = new LormerenTestAdInterstitial("inter", 1, 30, 100, 100, true, 100, true, 0,
                false, listener, null);

        ad.load();
        // Advances the main looper one second so delayed load work runs and onAdLoaded fires
        // before isLoaded is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ad.isLoaded());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ad.show(host);
        // show starts its own activity from the host, which the test reads from the host's started
        // intents.
        Intent shown = shadowOf(host).getNextStartedActivity();
        // The activity class is resolved from the intent, so the test needs no direct reference to
        // it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(shown.getComponent().getClassName()).asSubclass(Activity.class), shown).setup();
        Activity interstitial = controller.get();
        // The shown text must equal the AD_TEXT extra passed in the intent.
        assertEquals(shown.getStringExtra("LormerenTestInterstitialActivity.AD_TEXT"),
                ((TextView) interstitial.findViewById(R.id.ad_view_container)).getText().toString());

        interstitial.findViewById(R.id.close_image_button).performClick();
        assertTrue(interstitial.isFinishing());
        // The close button finishes the activity, and it is destroyed here before the sequence is
        // compared.
        controller.destroy();

        // The sequence must contain no clicked or failure callback.
        assertEquals(List.of("loaded", "opened", "closed"), calls);
    }

    @Test
    public void aShowThatMissesItsChanceOnlyReportsTheFailure() {
        LormerenTestAdInterstitial ad = new LormerenTestAdInterstitial("unlucky", 1, 30, 100, 100, true, 0, true, 0,
                false, listener, null);
        ad.load();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With 0 as the seventh argument this show does not present.
        ad.show(host);

        // No activity is started and no opened or closed callback follows the load.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(List.of("loaded", "failed to present"), calls);
    }
}
