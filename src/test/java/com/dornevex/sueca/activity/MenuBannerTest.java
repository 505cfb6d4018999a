package com.dornevex.sueca.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lormeren.TestHelpers.idleUntil;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.dornevex.sueca.R;
import com.lormeren.Singletons;
import com.lormeren.TestHelpers;
import com.lormeren.appengine.AppEngine;
import com.lormeren.smartads.adtype.AdTypeManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The menu's banner through the live SmartAds plugin: shown at the foot of ad_container once SmartAds is ready, hidden
 * while the exit popup covers the menu and shown again when it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuBannerTest {

    @BeforeClass
    public static void noServer() throws Exception {
        TestHelpers.noServer();
    }

    @Test
    public void bannerShowsInTheAdContainerAndHidesUnderAPopup() throws Exception {
        // Reset so that a manager left behind by an earlier test in the same process brings no
        // state into this one.
        Singletons.reset(AdTypeManager.class);
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup adContainer = menu.findViewById(R.id.ad_container);

        // what SplashActivity does at the start: AppEngine, then SmartAds
        AppEngine.instance().initialize();
        idleUntil(() -> AppEngine.instance().getInitStatus() == AppEngine.InitializationStatus.INITIALIZED);
        // SmartAds is triggered only after AppEngine reports INITIALIZED.
        AppEngine.instance().executeTrigger("SmartAds_Initialize");
        // Waits until a banner has been added and the container is visible.
        idleUntil(() -> adContainer.getChildCount() > 0 && adContainer.getVisibility() == View.VISIBLE);
        View banner = adContainer.getChildAt(0);
        assertTrue(banner instanceof MaxAdView);
        // at the foot of the menu (BOTTOM_CENTER, the configuration's position)
        View root = menu.findViewById(R.id.mainActivityContainer);
        int[] bannerAt = new int[2], rootAt = new int[2];
        banner.getLocationInWindow(bannerAt);
        root.getLocationInWindow(rootAt);
        // In window coordinates, the banner's bottom edge must equal the bottom edge of the menu
        // root.
        assertEquals(rootAt[1] + root.getHeight(), bannerAt[1] + banner.getHeight());

        // The first Back opens the exit popup, which hides the banner.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleUntil(() -> adContainer.getVisibility() != View.VISIBLE);

        // A second Back closes the popup. The same banner comes back, and no second one is added.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleUntil(() -> adContainer.getVisibility() == View.VISIBLE);
        assertEquals(1, adContainer.getChildCount());
    }
}
