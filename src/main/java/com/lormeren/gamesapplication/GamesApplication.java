package com.lormeren.gamesapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.lormeren.appengine.AppEngineApplication;
import com.lormeren.gamesapplication.helper.GamesApplicationInformationHelper;
import com.lormeren.logger.Logger;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * How to extend {@link GamesApplication} in a project:
 *
 * 1. What is this class?
 *
 * This class is a {@link Application} instance with a few proprietary funcionalities and is useful
 * to extend for use by other applications. It installs a default uncaught exception handler and
 * has the ability to determine if your application is in the foreground or background, according
 * to {@link Activity}'s {@link Activity#onResume()} and {@link Activity#onPause()}. This determination
 * is done with the {@link Timer} included, ie, when the application goes to the background, it will wait
 * a few seconds to indicate that we changed states (foreground / background). In this way, it ignores
 * that the user goes to another {@link Activity} within the application itself.
 *
 * 2. Using GamesApplication
 *
 * To use {@link GamesApplication} you MUST extends your application class from {@link GamesApplication}.
 * By doing this, your standard "<application>" field in the AndroidManifest.xml file look
 * like this:
 *
 *      <application
 *          android:name="com.lormeren.gamesapplication.GamesApplication"
 *          android:icon="@drawable/ic_launcher"
 *          android:label="@string/app_name" >
 *      </application>
 *
 * 3. Implement the foreground/background callback methods
 *
 * Once this done, override <i>onBecameForeground()</i> and <i>onBecameBackground()</i> as needed.
 * Activities implementing {@link AppStateListener} are notified as well.
 *
 * 4. Use of the state of the application in any part of your library | application
 *
 * You can determine if your application is in the foreground or not at any place, using:
 *
 * <i>GamesApplication.instance().isForeground()</i>
 */
public class GamesApplication extends AppEngineApplication implements Application.ActivityLifecycleCallbacks, Thread.UncaughtExceptionHandler {

	/** Constants **/
	private static final int CHECK_DELAY = 3000;

    /** static controllers of state **/
	private static GamesApplication instance = null;
	/**
	 * Shared static state: foreground starts false so the first resume counts as coming to the
	 * foreground; paused is true until some activity resumes.
	 */
	private static boolean foreground = false, paused = true, isSpecialCase = false;

    /** Activities and timers controllers of state **/
	private static Timer pauseTimer;
	/**
	 * Activities in creation order, removed on destroy; the last entry is treated as the current
	 * activity by the start-for-result methods and isActivityRunning.
	 */
	private static List<Activity> activities = new ArrayList<Activity>();

	/** Default handler that was installed before this application's own **/
	private Thread.UncaughtExceptionHandler previousHandler;

    /** Indicate another instance of Application, using the definition of GamesApplication methods (for example,
     * if your Application extends a MultiDexApplication and uses some method indicating the state of
     * the application, then:
     *
     *  GamesApplication.instance().(...)
     *
     *  @return a {@link GamesApplication} instance
     */
	public static GamesApplication instance() {
		// Set only in onCreate, so calling this before the application is created, or after
		// onTerminate, throws.
		if (instance == null) {
			throw new RuntimeException("You MUST extend your application from GamesApplication. Remember to setup in the Manifest xml. \nIf your application MUST extend Application class from other third part class, create an instance and call the public methods of GamesApplication in the used implementation.");
		}

		return instance;
	}

    /**
     * Indicate that we will handle the state of 'foreground' for some very specific situation (for example,
     * start an activity as result of an implicit intent).
     *
     * The next {@link Activity#onPause()} even is going to be ignored.
     */
	public  static void setSpecialCase() {
		// Consumed by the next onActivityPaused, which then schedules no background check and
		// clears the flag.
		isSpecialCase = true;
	}

	@Override
	public void onCreate() {
        super.onCreate();

        // Replaces any earlier default handler; uncaughtException prints in debug mode and then
        // hands the throwable on to the earlier handler.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        Fabric.with(this, new Crashlytics());

        // Assigned before callbacks are registered so instance() works inside the lifecycle
        // callbacks.
        instance = this;
        Logger.create(getApplicationContext(), GamesApplicationInformationHelper.getLibName());
        registerActivityLifecycleCallbacks(this);
	}

    @Override
    public void onTerminate() {
        unregisterActivityLifecycleCallbacks(this);
        instance = null;
        super.onTerminate();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (Logger.isApplicationInDebugMode(this)) {
            System.out.println(thread.getName() + "\n" + throwable.getMessage() + "\n" + Log.getStackTraceString(throwable));
        }
        if (previousHandler != null && previousHandler != this) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The log call comes before the lock; only the list change is guarded.
        GamesApplicationInformationHelper.instance().log(String.format("(%s) onActivityCreated: %s", this.getClass().getName(), activity.getLocalClassName()));
        synchronized (this) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        GamesApplicationInformationHelper.instance().log(String.format("(%s) onActivityDestroyed: %s", this.getClass().getName(), activity.getLocalClassName()));
        synchronized (this) {
            activities.remove(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (this) {
            GamesApplicationInformationHelper.instance().log(String.format("(%s) onActivityResumed: %s", this.getClass().getName(), activity.getLocalClassName()));
            // Clearing paused lets a pending timer task see that an activity came back and report
            // no background.
            paused = false;
            boolean wasBackground = !foreground;
            foreground = true;

            // Cancelling the pending check means a switch between activities inside CHECK_DELAY
            // never reports background.
            if (pauseTimer != null) {
                pauseTimer.cancel();
                pauseTimer = null;
            }

            GamesApplicationInformationHelper.instance().log(String.format("(%s) onActivityResumed: %s, wasBackground: %s", this.getClass().getName(), activity.getLocalClassName(), wasBackground));
            // Listeners are notified only on the transition, not on every resume; each call is
            // caught so one failing listener does not stop the rest.
            if (wasBackground) {
                try {
                    onBecameForeground();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (Activity a : activities) {
                    try {
                        if (a instanceof AppStateListener)
                            ((AppStateListener) a).onBecameForeground();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        synchronized (this) {
            GamesApplicationInformationHelper.instance().log(String.format("(%s) onActivityPaused: %s", this.getClass().getName(), activity.getLocalClassName()));
            paused = true;
            // Cancels any earlier check so only one timer is pending; it stays referenced and is
            // replaced below.
            if (pauseTimer != null) pauseTimer.cancel();
            if (!isSpecialCase) {
                // Only report background if no activity resumed within the delay
                pauseTimer = new Timer();
                // Runs CHECK_DELAY (3000 ms) later on the timer thread, so it locks the
                // application to read foreground and paused consistently.
                pauseTimer.schedule(new TimerTask() {
                    public void run() {
                        synchronized (GamesApplication.this) {
                            GamesApplicationInformationHelper.instance().log(String.format("(%s) onActivityPaused: %s, foreground: %s, paused: %s", this.getClass().getName(), activity.getLocalClassName(), foreground, paused));
                            // Background is reported only if no activity resumed since this pause
                            // and it has not already been reported.
                            if (foreground && paused) {
                                foreground = false;
                                try {
                                    onBecameBackground();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                for (final Activity a : activities) {
                                    // Listener callbacks are posted to each activity's UI thread
                                    // because this code runs on the timer thread.
                                    a.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (GamesApplication.this) {
                                                try {
                                                    if (a instanceof AppStateListener)
                                                        ((AppStateListener) a).onBecameBackground();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }, CHECK_DELAY);
            } else {
                // The special case covers exactly one pause; the flag is reset here.
                isSpecialCase = false;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityStarted(Activity activity) {
        GamesApplicationInformationHelper.instance().log(String.format("(%s) onActivityStarted: %s", this.getClass().getName(), activity.getLocalClassName()));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        GamesApplicationInformationHelper.instance().log(String.format("(%s) onActivityStopped: %s", this.getClass().getName(), activity.getLocalClassName()));
    }

    public static interface AppStateListener {
        public void onBecameForeground();
        public void onBecameBackground();
    }

    /**
     * Indicate if the activity is the top activity and the application is not paused
     */
    public boolean isActivityRunning(Activity activity) {
        boolean isRunning = false;
        // An empty list means no activity is running; this read is not synchronized.
        if (activities.size() > 0) {
             Activity last = activities.get(activities.size()-1);
             isRunning = !paused && last == activity;
        }
        GamesApplicationInformationHelper.instance().log(String.format("(%s) isActivityRunning: %s (%s)", this.getClass().getName(), isRunning, activity.getLocalClassName()));
        return isRunning;
    }

    /**
     * Indicate that the application is in the foreground
     */
    public boolean isForeground() {
        return foreground;
    }

    /**
     * Start an {@link Activity} for result from the most recently created activity
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        synchronized (this) {
            // Throws if no activity is registered, since the list is indexed without a size check.
            activities.get(activities.size()-1).startActivityForResult(intent, requestCode);
        }
    }


    /**
     * Start an {@link IntentSender} for result from the most recently created activity
     *
     * @return false if the intent could not be sent
     */
    public boolean startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) {
        synchronized (this) {
            try {
                // Uses the most recently created activity, which may differ from the one currently
                // resumed.
                activities.get(activities.size()-1).startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
                return true;
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                return false;
            }
        }

    }

    protected void onBecameForeground() {
    }

    protected void onBecameBackground() {
    }
}
