/*
 * Shows a black full-screen placeholder, asks SmartAds for one full-screen ad chosen by a static
 * banner type, then closes itself. Callers use startBannerActivity, which stores the type and
 * resets the shared SmartAds reference before launching. onStart sets SmartAds up and picks the
 * ad. The konReadyToPresent and konDismissScreen events close the screen, and a three-second timer
 * closes it if nothing else does. Every exit path goes through finishActivity, which clears the
 * shared reference.
 */
package com.dornevex.sueca.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.AdManagerEvents;
import com.lormeren.smartads.SmartAds;
import com.lormeren.smartads.adremote.data.Types;
import com.galrelio.stores.StoresConfigs;
import com.galrelio.util.ImmersiveUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BannerActivity extends Activity implements AdManagerEvents.AdManagerEventsListener {
    private static Timer timer;

    /**
     * Static, and non-null only between setup in onStart and finishActivity, so it also marks
     * whether this screen is mid-way through showing an ad.
     */
    private static SmartAds smartAds;
    public static Types.BannerType bannerType;

    /**
     * Clearing smartAds here makes the next onStart run setup again, even if an earlier screen
     * never reached finishActivity.
     */
    public static void startBannerActivity(Activity activity, Types.BannerType bannerType ) {
        smartAds = null;

        BannerActivity.bannerType = bannerType;
        Intent intent = new Intent(activity, BannerActivity.class);
        activity.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View view = new View(this);
        view.setBackgroundColor(Color.BLACK);

        setContentView(view);

        // Registered by event name and removed in onDestroy, so events stop arriving once the
        // screen is gone.
        AdManagerEvents.registerListener(this, "konDismissScreen");
        AdManagerEvents.registerListener(this, "konReadyToPresent");

        ImmersiveUtil.hideSystemUI(getWindow());
    }

    @Override
    protected void onDestroy() {
        AdManagerEvents.unregisterListener(this, "konReadyToPresent");
        AdManagerEvents.unregisterListener(this, "konDismissScreen");
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            ImmersiveUtil.hideSystemUI(getWindow());
        }
    }

    /**
     * Back is swallowed, so only an ad event or the timeout can close this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onStart() {
        super.onStart();

        // When the store config turns SmartAds off, the screen closes at once and no timeout is
        // started.
        if (StoresConfigs.instance().isToUseSmartAds()) {
            // Keeps setup to once per launch; a later onStart, after returning from another
            // activity, finds smartAds already set.
            if (smartAds == null){
                SmartAds.setActivity(this);
                smartAds = SmartAds.getInstance();

                // Started before the ad is chosen, so a slow or silent ad request still ends after
                // three seconds.
                startTimeout();


                if (!smartAds.isRemoveAdsPurchased()){
                    processToShowBanner();
                } else {
                    finishActivity();
                }
            }

        } else {
            smartAds = null;
            this.finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (smartAds != null){
            smartAds.resume(this);
            // onPause drops the timer, so each resume restarts the full three seconds; on the
            // first resume the timer from onStart is still set and is kept.
            if (timer == null){
                startTimeout();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (smartAds != null){
            smartAds.pause();
        }

        // Cancelling here keeps the three-second timeout from closing the screen while it is
        // paused, and onResume schedules it again.
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onPostedEvent(String eventKey, HashMap<String, Object> params) {
        switch (eventKey){
            case "konReadyToPresent":
                // The event must carry a willShow Boolean, which is unboxed directly. When it is
                // false no ad will appear, so the screen closes after half a second instead of
                // waiting out the timeout.
                boolean willShow = (Boolean)params.get("willShow");
                if (!willShow){

                    // A Handler built without a Looper argument binds to the calling thread's
                    // Looper, so this relies on the event arriving on such a thread.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishActivity();
                        }
                    }, 500);

                }
                break;
            case "konDismissScreen":
                finishActivity();

                break;
        }
    }

    private void processToShowBanner() {
        // With no banner type there is nothing to show, and the screen closes at once.
        if (bannerType != null){
            switch (bannerType){
                case BANNER_TYPE_MULTI_PLAYER_FULL_MATCHEND:
                    if (smartAds != null){
                        // Each case shows its ad only if the ad model has an active entry for that
                        // slot; otherwise it closes immediately. A type with no case shows nothing
                        // and leaves closing to the timer.
                        if (AdManager.instance().getAdModel() != null && AdManager.instance().getAdModel().getMatchEndMultiplayer() != null && AdManager.instance().getAdModel().getMatchEndMultiplayer().isActive()){
                            smartAds.showEndMatchMultiPlayer();
                        } else {
                            finishActivity();
                        }
                    }
                    break;

                case BANNER_TYPE_MULTI_PLAYER_FULL_MATCHSTART:
                    if (smartAds != null){
                        if (AdManager.instance().getAdModel() != null && AdManager.instance().getAdModel().getMatchStartMultiplayer() != null && AdManager.instance().getAdModel().getMatchStartMultiplayer().isActive()){
                            smartAds.showStartMatchMultiPlayer();
                        } else {
                            finishActivity();
                        }
                    }
                    break;

                case BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHSTART:
                    if (smartAds != null){
                        if (AdManager.instance().getAdModel() != null && AdManager.instance().getAdModel().getMatchStartSinglePlayer() != null && AdManager.instance().getAdModel().getMatchStartSinglePlayer().isActive()){
                            smartAds.showStartMatchSinglePlayer();
                        } else {
                            finishActivity();
                        }
                    }
                    break;

                case BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND:
                    if (smartAds != null){
                        if (AdManager.instance().getAdModel() != null && AdManager.instance().getAdModel().getMatchEndSinglePlayer() != null && AdManager.instance().getAdModel().getMatchEndSinglePlayer().isActive()){
                            smartAds.showEndMatchSinglePlayer();
                        } else {
                            finishActivity();
                        }
                    }
                    break;

                case BANNER_TYPE_SINGLE_PLAYER_FULL_INGAME:
                    if (smartAds != null){
                        if (AdManager.instance().getAdModel() != null && AdManager.instance().getAdModel().getInGameInterstitial() != null && AdManager.instance().getAdModel().getInGameInterstitial().isActive()){
                            smartAds.registerEventAndTryToShow();
                        } else {
                            finishActivity();
                        }
                    }
                    break;
            }
        } else {
            finishActivity();
        }
    }

    private void startTimeout() {
        // Close the screen after 3s in case no ad shows up
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own thread, so the close is posted back to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishActivity();
                    }
                });
            }
        }, 3000);
    }

    private void finishActivity() {
        // Clearing the shared reference makes onResume and onPause skip SmartAds calls for this
        // instance.
        smartAds = null;
        // The timeout, the delayed close and a dismiss event can each reach this, so finish is
        // requested only once.
        if (!this.isFinishing()) {
            this.finish();
        }
    }
}
