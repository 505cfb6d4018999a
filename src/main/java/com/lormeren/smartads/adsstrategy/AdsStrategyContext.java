/*
 * Routes named game events to ad behaviours. A single shared instance maps each event key to an
 * IAdsStrategy. goSmartAds looks up the key and hands that strategy the SmartAds given when the
 * instance was first created. Several keys share one behaviour, and an unknown key is only logged.
 */
package com.lormeren.smartads.adsstrategy;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.SmartAds;

import java.util.HashMap;
import java.util.Map;

public class AdsStrategyContext {
    private Map<String, IAdsStrategy> strategies;
    private SmartAds smartAds;

    private static AdsStrategyContext instance;

    private AdsStrategyContext(SmartAds smartAds){
        strategies = new HashMap<String, IAdsStrategy>();
        this.smartAds = smartAds;

        registerStrategy("INGAME_SP", new StandardSinglePlayer());
        registerStrategy("INGAME_MP", new StandardMultiplayer());
        registerStrategy("SINGLE_PLAYER_FULL_INGAME", new FullScreenInGameSinglePlayer());
        registerStrategy("SINGLE_PLAYER_FULL_MATCHEND", new FullScreenEndMatchSinglePlayer());
        registerStrategy("SINGLE_PLAYER_FULL_MATCHSTART", new FullScreenMatchStartSinglePlayer());
        registerStrategy("MULTI_PLAYER_FULL_MATCHSTART", new FullScreenMatchStartMultiPlayer());
        registerStrategy("MULTI_PLAYER_FULL_MATCHEND", new FullScreenEndMatchMultiPlayer());

        // Shares the banner-toggle behaviour of INGAME_SP; registering a key that already exists
        // would replace its strategy, because put overwrites the earlier entry.
        registerStrategy("HomeScreenShown", new StandardSinglePlayer());
    }


    private void registerStrategy(String key, IAdsStrategy strategy)
    {
        strategies.put(key, strategy);
    }

    /**
     * Creates the instance on the first call only; later calls return that instance and ignore
     * their smartAds argument.
     */
    public static AdsStrategyContext getInstance(SmartAds smartAds)
    {
        if (instance == null)
            instance =  new AdsStrategyContext(smartAds);

        return instance;
    }

    public void goSmartAds(String key, boolean isBannerHidden){
        if (strategies.containsKey(key))
            strategies.get(key).act(smartAds, isBannerHidden);
        else
            Logger.log(getClass().getSimpleName(), "No strategy registered for %s", key);
    }
}
