package com.dornevex.sueca;

import com.lormeren.analyticsbroker.AnalyticsBrokerPlugin;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.plugins.RegisteredPlugins;
import com.lormeren.gamesapplication.GamesApplication;
import com.lormeren.smartads.SmartAdsPlugin;

/**
 * The application of the game: GamesApplication (on top of AppEngineApplication, which creates AppEngine) with
 * the AppEngine plugins the game uses.
 */
public class SuecaApplication extends GamesApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // The plugins need AppEngine.instance(), so they are made once it exists, and before any activity
        // calls AppEngine.initialize().
        AppEngine.instance().setupWithPlugins(new RegisteredPlugins(new AnalyticsBrokerPlugin(), new SmartAdsPlugin()));
    }
}
