/*
 * Fans analytics events out to a list of network controllers and adds two events of its own: a
 * once-per-day app-opened event, and the minutes between resume and pause. createInstance builds
 * the single shared instance. setupApplication then fills the network list, and
 * setupMobileAppTracker may append to it. onResume stamps the start time that onPause measures
 * from. The last day the app was opened is kept in default shared preferences as a yyyyMMdd
 * integer, so the daily check survives restarts.
 */
package com.lormeren.customevents;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.lormeren.connectreachability.ConnectReachability;
import com.lormeren.customevents.controller.FacebookEventsController;
import com.lormeren.customevents.controller.GoogleEventsController;
import com.lormeren.customevents.controller.MobileAppTrackingController;
import com.lormeren.customevents.controller.NetworkProtocol;
import com.lormeren.customevents.helper.CustomEventsInformationHelper;
import com.lormeren.logger.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomEvents {

    private static final String SAVED_LAST_DAY_APP_WAS_OPEN_KEY = "last_day_app_open_key";
    private static CustomEvents instance;

    /**
     * Only the first call builds the instance; contexts passed on later calls are ignored.
     */
    public static void createInstance(Context ctx) {
        if (instance == null) {
            Logger.create(ctx, CustomEventsInformationHelper.getLibName(), CustomEventsInformationHelper.getLibVersion());
            instance = new CustomEvents(ctx);
        }
    }

    /**
     * Throws instead of returning null when createInstance has not run yet.
     */
    public static CustomEvents instance() throws RuntimeException {
        if (instance == null) {
            throw new RuntimeException("You MUST call createInstance(Context) before using this API.");
        }
        return instance;
    }

    private Context appCtx;
    private Logger logger;

    private List<NetworkProtocol> networks;

    private String application;

    private int lastDayAppWasOpened;
    private long appOpenedTime;

    /**
     * Keeps the application context rather than the given one, sets up reachability, and restores
     * the saved last-open day.
     */
    CustomEvents(Context ctx) {
        this.appCtx = ctx.getApplicationContext();
        ConnectReachability.createInstance(ctx);
        logger = Logger.getLogger(CustomEventsInformationHelper.getLibName());

        networks = new ArrayList<>();

        loadSavedData();
    }

    /**
     * Clears the list before rebuilding it, so a tracker added earlier by setupMobileAppTracker is
     * dropped and must be added again afterwards. The Google controller is added only when both
     * application and conversion ID are non-null; the Facebook one is always added. The daily
     * check runs last so the new controllers receive the event.
     */
    public void setupApplication(String application, String googleConversionId) {
        this.application = application;
        networks.clear();
        // GOOGLE setup only if application and conversion ID are passed
        if (application != null && googleConversionId != null) {
            GoogleEventsController google = new GoogleEventsController(appCtx, this.application, googleConversionId);
            networks.add(google);
        }
        FacebookEventsController facebook = new FacebookEventsController(appCtx);
        networks.add(facebook);
        checkFirstTimeAppOpenedToday();
    }

    /**
     * Appends without clearing, so calling it twice adds two trackers.
     */
    public void setupMobileAppTracker(String advertiserId, String conversionKey) {
        MobileAppTrackingController mobileAppTracker = new MobileAppTrackingController(appCtx, advertiserId, conversionKey);
        networks.add(mobileAppTracker);
    }

    /**
     * Runs the daily check first, then overwrites the start time that onPause measures minutes
     * from.
     */
    public void onResume(Activity act) {
        checkFirstTimeAppOpenedToday();

        // Save last time app was opened (minutes played).
        appOpenedTime = System.currentTimeMillis();

        for (NetworkProtocol n : networks) {
            n.onResume(act);
        }
    }

    public void onPause() {
        saveMinutesPlayed();
    }

    /**
     * Register the end of a game for all networks.
     */
    public void registerEndOfGame() {
        for (NetworkProtocol n : networks) {
            n.registerEndOfGame();
        }
    }

    public void registerImpressionOfStandardBanner() {
        for (NetworkProtocol n : networks) {
            n.registerImpressionOfStandardBanner();
        }
    }

    public void registerImpressionOfFullscreen300x250() {
        for (NetworkProtocol n : networks) {
            n.registerImpressionOfFullScreen300x250();
        }
    }

    public void registerImpressionOfInterstitial() {
        for (NetworkProtocol n : networks) {
            n.registerImpressionOfInterstitial();
        }
    }

    public void registerClickOfStandardBanner() {
        for (NetworkProtocol n : networks) {
            n.registerClickOfStandardBanner();
        }
    }

    public void registerClickOfFullscreen300x250() {
        for (NetworkProtocol n : networks) {
            n.registerClickOfFullScreen300x250();
        }
    }

    public void registerClickOfInterstitial() {
        for (NetworkProtocol n : networks) {
            n.registerClickOfInterstitial();
        }
    }

    public void setExistingUser() {
        for (NetworkProtocol n : networks) {
            n.setExistingUser();
        }
    }

    public void registerCustomEvent(String name, String value) {
        for (NetworkProtocol n : networks) {
            n.registerCustomEvent(name, value);
        }
    }

    /**
     * Compares yyyyMMdd integers, so any later day is numerically larger. Only networks in the
     * list at that moment are told, and the day is saved right away, so controllers added later
     * that day miss it.
     */
    private void checkFirstTimeAppOpenedToday() {
        int today = getTodayDateValue();
        if (today > lastDayAppWasOpened) {
            for (NetworkProtocol n : networks) {
                n.registerAppOpenedToday();
            }
            lastDayAppWasOpened = today;
            saveCurrentData();
        }
    }

    private void saveMinutesPlayed() {
        long appNowTime = System.currentTimeMillis();
        // Integer division drops the remainder: 119,999 ms gives 1 minute, and anything under
        // 60,000 ms gives 0, in which case nothing is reported.
        int minutesElapsed = (int) ((appNowTime - appOpenedTime) / (60 * 1000));
        if (minutesElapsed > 0) {
            logger.debug(String.format("(%s) Elapsed minutes playing: %d", getClass().getName(), minutesElapsed));
            for (NetworkProtocol n : networks) {
                n.registerMinutesPlayed(minutesElapsed);
            }
        }
    }

    private int getTodayDateValue() {
        Date today = new Date(System.currentTimeMillis());
        // Concatenates the year, zero-padded month and day; for example, month 3 day 5 ends in
        // 0305, so the integer grows with the date.
        return Integer.parseInt(DateFormat.format("yyyyMMdd", today).toString());
    }

    private void loadSavedData() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appCtx);
        // Defaults to today when nothing is saved, so the first day the app runs never fires the
        // app-opened event.
        lastDayAppWasOpened = pref.getInt(SAVED_LAST_DAY_APP_WAS_OPEN_KEY, getTodayDateValue());
    }

    private void saveCurrentData() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appCtx);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(SAVED_LAST_DAY_APP_WAS_OPEN_KEY, lastDayAppWasOpened);
        // apply writes in the background without blocking the caller.
        editor.apply();
    }

}
