/*
 * Creates the AppEngine singleton at process start, registers it for activity lifecycle callbacks,
 * and starts an ANR watchdog that records main-thread ANRs to Crashlytics.
 */
package com.lormeren.appengine;

import androidx.multidex.MultiDexApplication;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AppEngineApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // Instantiate static AppEngine and register lifecycle callback
        AppEngine.create(this);
        // Must follow create(), because instance() throws until an engine exists.
        this.registerActivityLifecycleCallbacks(AppEngine.instance());

        // Initialize ANR watch dog
        (new ANRWatchDog()).setIgnoreDebugger(true).setReportMainThreadOnly().setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                FirebaseCrashlytics.getInstance().recordException(error);
            }
        }).start();
    }
}
