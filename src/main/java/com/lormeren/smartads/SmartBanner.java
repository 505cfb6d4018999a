/*
 * Rotates a banner through a prioritised list of ad units, loading the next ad in the background
 * while the current one stays on screen. preload loads the view at currentAdViewIndex, and the
 * listener callbacks either record it as lastPreloadedAdViewIndex or move the index down the list
 * (the cascade). updateBanner runs on the refresh timer, swaps the preloaded view into the
 * container through showLoadedBanner, then schedules the next preload and refresh. The enabled,
 * paused and adAvailable flags, the two timers and the saved remaining times are shared by every
 * path, and most view work is posted to the UI thread.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeren.connectreachability.ConnectReachability;
import com.lormeren.customevents.CustomEvents;
import com.lormeren.googleanalytics.GoogleAnalytics;
import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.helper.ConsciousTimer;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.lormeren.smartads.helper.SmartAdsState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

/**
 * <code>SmartBanner</code> is an smart banner object. Use it to show banners in your game/app.
 *<br>
 * You must define a <code>ViewGroup</code>, with id as <code>@+id='ad_container'</code>, in your layout.
 */
public class SmartBanner extends SmartAd implements SmartAd.Listener
{
    /**
     * Container looked up by name in the current activity; null when the layout lacks it, and each
     * use checks for that.
     */
    private ViewGroup view;
    /**
     * Visibility applied to the container: INVISIBLE when hidden, so the container keeps its
     * layout space.
     */
    private int adContainerVisibility = View.VISIBLE;
    /**
     * Visibility applied to the shown AdView: GONE when hidden.
     */
    private int adViewVisibility = View.VISIBLE;
    /**
     * The AdView on screen. Once shown it is no longer in adViews, because its slot is refilled
     * with a fresh view, so pause, resume, updatePosition and destroy handle it separately.
     */
    private AdView currentAdView;
    /**
     * Tag index of the ad on screen, reported to listener callbacks and used by getSize.
     */
    private int currentlyOnScreenAdViewIndex = 0;
    private SmartBannerPosition positionConstraint;
    /**
     * When true, an ad from a lower-priority tag (index above 0) triggers timed retries of the
     * higher-priority tags, and the cascade then stops before the held tag.
     */
    private boolean crazyFallEnabled;
    private float scaleFactor;
    private boolean isLoading;
    /**
     * Milliseconds left on the refresh timer when the banner was disabled; enabling uses it as the
     * first refresh delay.
     */
    private long disableTime;
    /**
     * Milliseconds between banner refreshes; a quarter of it is also the retry delay after failed
     * loads.
     */
    private long updateInterval;
    /**
     * Kept apart from the refresh timer so preload retries can be cancelled and resumed without
     * touching the refresh schedule.
     */
    private ConsciousTimer preloadTimer;
    /**
     * True from onAdLoaded until showLoadedBanner consumes the loaded ad.
     */
    private boolean adAvailable;
    /**
     * Slot in adViews that holds a loaded ad not yet shown; -1 means there is none.
     */
    private int lastPreloadedAdViewIndex = -1;
    /**
     * Remaining refresh and preload delays saved by pause, both clamped to at least 0, and used by
     * resume.
     */
    private long remainingTimeToRefreshOnPause;
    private long remainingTimePreloadOnPause;
    /**
     * Crazy-fall retry delays in seconds, multiplied by 1000 where used; defaults are 60 for
     * cellular and 10 for Wi-Fi.
     */
    private long cascadeRetryInCellularIntervalInSec;
    private long cascadeRetryInWifiIntervalInSec;
    private int verticalOffset;
    private int horizontalOffset;
    private OrientationEventListener orientationListener;
    private Activity currentActivity;
    /**
     * Main-looper handler for the delayed preload that updateBanner posts after each swap.
     */
    private Handler preloadHandler;
    private boolean enabled;
    private AdSize size;
    Handler handler;

    /**
     * Stores settings and defaults (top-left, scale 1, enabled, not paused). runOnUiThread runs
     * setupAdViews at once when called on the UI thread and otherwise posts it, so the views and
     * the first preload may only exist after the constructor returns.
     */
    public SmartBanner(Activity activity, List<TagValueData> units, AdSize size, long changeInterval, String identifier)
    {
        this.currentActivity = activity;
        SmartAdsState.setAdStateOnCrashlytics(activity, "creating_ad", "banner", null, null, identifier);

        this.tags           = units;
        this.updateInterval = changeInterval;
        this.enabled        = true;

        this.horizontalOffset   = 0;
        this.verticalOffset     = 0;

        this.size = size;
        this.positionConstraint = SmartBannerPosition.TOP_LEFT;
        this.paused = false;
        this.scaleFactor = 1.0f;
        this.identifier = identifier;
        this.cascadeRetryInCellularIntervalInSec = 60;
        this.cascadeRetryInWifiIntervalInSec = 10;
        this.crazyFallEnabled = false;
        this.adAvailable = false;

        this.timer = new ConsciousTimer();
        this.preloadTimer = new ConsciousTimer();
        this.isLoading = false;

        // setupAdViews creates views and reads the container, and Android requires that view work
        // to happen on the UI thread.
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                setupAdViews();
            }
        });
    }

    /**
     * Repositions the banner when the device turns into another quarter of the circle, ignoring
     * small tilts within one quarter.
     */
    private void setupOrientationListener()
    {
        this.orientationListener = new OrientationEventListener(currentActivity)
        {
            int currentQuadrant = 0;
            @Override
            public void onOrientationChanged(int orientation)
            {
                // Shifting by 45 degrees centres each quadrant on 0, 90, 180 or 270: 30 gives 345,
                // so quadrant 3; 100 gives 55, so quadrant 0; 200 gives 155, so quadrant 1.
                int rot = orientation - 45;
                if (rot < 0)
                    rot += 360;

                int quadrant = rot / 90;

                // An unknown reading (the device lying flat) is rejected before it is stored.
                // currentQuadrant starts at 0, so a first reading near upright changes nothing.
                if (orientation == ORIENTATION_UNKNOWN || currentQuadrant == quadrant)
                    return;

                currentQuadrant = quadrant;
                SmartAdsInformationHelper.instance().log(String.format("(%s) device rotated", this.getClass().getName()));

                // A disabled banner keeps the new quadrant but is not moved.
                if (enabled) // only if we are enabled
                    updatePosition();
            }
        };
        this.orientationListener.enable();
    }

    /**
     * Logs the layout bounds of the container and of each ad view relative to their parents; these
     * are all zero before the first layout pass.
     */
    private void printPosition()
    {
        RectF r = new RectF();
        View v = this.view;
        r.set(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        SmartAdsInformationHelper.instance().log(String.format("(%s) SmartBanner view: %.2f, %.2f, %.2f, %.2f", this.getClass().getName(), r.left, r.top, r.right, r.bottom));
        SmartAdsInformationHelper.instance().log(String.format("(%s) view anchor point: %.2f, %.2f", this.getClass().getName(), v.getPivotX(), v.getPivotY()));

        for (int i = 0; i < this.adViews.size(); i++)
        {
            v = (AdView)this.adViews.get(i);
            r.set(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            SmartAdsInformationHelper.instance().log(String.format("(%s) Banner %d view: %.2f, %.2f, %.2f, %.2f", this.getClass().getName(), i, r.left, r.top, r.right, r.bottom));
            SmartAdsInformationHelper.instance().log(String.format("(%s) Banner view anchor point: %.2f, %.2f", this.getClass().getName(), v.getPivotX(), v.getPivotY()));
        }
    }

    /** Refresh the ad immediately.*/
    public void refresh()
    {
        // updateBanner schedules its own next refresh, so the pending one is cancelled first to
        // keep only one refresh chain running.
        if (this.timer != null)
        {
            this.timer.cancel();
        }
        this.updateBanner();
    }

    /** Enable or disable the smart banner. */
    public boolean isEnabled() { return this.enabled; }
    public void setEnabled(boolean enabled)
    {
        SmartAdsInformationHelper.instance().log(String.format("(%s) Set enabled: %s (%s)", this.getClass().getName(), enabled, this.identifier));
        // Repeated calls with the same value return here, so the timers are never scheduled twice
        // for one state.
        if (this.enabled == enabled)
        {
            SmartAdsInformationHelper.instance().log(String.format("(%s) Already set, returning (%s)", this.getClass().getName(), this.identifier));
            return; // ignore - no change
        }
        if (enabled)
        {
            SmartAdsInformationHelper.instance().log(String.format("(%s) enabling: (%s)", this.getClass().getName(), this.identifier));
            // The flag is set before setHidden(false) because setHidden does nothing while the
            // banner is disabled.
            this.enabled = true;
            this.setHidden(false);
            // Starts a load only when no ad is held and none is already in flight.
            if (this.adAvailable == false && !this.isLoading)
                this.preload();
            // Picks up the countdown where disabling stopped it. For example, disabling with 12000
            // ms left means a refresh 12 s after enabling; with nothing saved, the full
            // updateInterval is used.
            if (this.disableTime > 0)
            {
                SmartAdsInformationHelper.instance().log(String.format(Locale.getDefault(), "(%s) enabling with remaining time: %d seconds to refresh (%s)", this.getClass().getName(), this.disableTime / 1000, this.identifier));
                this.timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        updateBanner();
                    }
                }, this.disableTime);
            }
            else
            {
                SmartAdsInformationHelper.instance().log(String.format(Locale.getDefault(), "(%s) enabling - will refresh after: %d seconds (%s)", this.getClass().getName(), this.updateInterval / 1000, this.identifier));
                this.timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        updateBanner();
                    }
                }, this.updateInterval);
            }

        }
        else
        {
            SmartAdsInformationHelper.instance().log(String.format(Locale.getDefault(), "(%s) disabling (%s)", this.getClass().getName(), this.identifier));
            if (this.timer != null)
            {
                this.timer.cancel();
                // The unused part of the refresh delay is saved, clamped to 0, for the next
                // enable.
                this.disableTime = this.timer.getRemaining();
                if (this.disableTime < 0)
                    this.disableTime = 0;
            }
            if (this.preloadTimer != null)
                this.preloadTimer.cancel();
            // The banner is hidden before the flag is cleared, since setHidden ignores calls once
            // the banner is disabled.
            this.setHidden(true);
            this.enabled = false;
        }
    }

    /** Hide or show the smart banner. */
    public boolean isHidden() { return this.adContainerVisibility == View.INVISIBLE || this.adContainerVisibility == View.GONE; }
    /**
     * All work runs on the UI thread. The container is looked up again on each call, so the change
     * applies to the current activity's layout.
     */
    public void setHidden(final boolean hidden)
    {
        if (this.enabled)
        {
            this.currentActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    SmartAdsInformationHelper.instance().log(String.format("(%s) setHidden - enabled, setting visibility: hidden=%s (%s)", this.getClass().getName(), hidden, identifier));
                    setupAdContainer();
                    // The container is made INVISIBLE, which keeps its space, while the ad view is
                    // made GONE.
                    adContainerVisibility = hidden ? View.INVISIBLE : View.VISIBLE;
                    adViewVisibility = hidden ? View.GONE : View.VISIBLE;
                    if (view != null) view.setVisibility(adContainerVisibility);
                    // The shown view is detached and re-added to the container just found, so
                    // after an activity change it moves into the current layout. This happens only
                    // while it has a parent.
                    if (currentAdView != null && currentAdView.getParent() != null)
                    {
                        ((ViewGroup)currentAdView.getParent()).removeView(currentAdView);
                        currentAdView.setVisibility(adViewVisibility);
                        if (view != null) view.addView(currentAdView);
                        SmartAdsInformationHelper.instance().log(String.format("(%s) setHidden - enabled, setting visibility: adContainer hidden=%s, adView hidden=%s (%s)", this.getClass().getName(), (view == null || view.getVisibility() != View.VISIBLE), currentAdView.getVisibility() != View.VISIBLE, identifier));
                    }
                }
            });
        }
        else
        {
            SmartAdsInformationHelper.instance().log(String.format("(%s) setHidden - disabled, not setting visibility (%s)", this.getClass().getName(), this.identifier));
        }
    }

    /** Define the position constraint for the banner. */
    public SmartBannerPosition getPositionConstraint() { return this.positionConstraint; }
    /**
     * The new constraint takes effect when updatePosition's UI-thread runnable runs.
     */
    public void setPositionConstraint(SmartBannerPosition constraint)
    {
        this.positionConstraint = constraint;
        this.updatePosition();
    }

    /** Define a custom offset for your specific UI. */
    public void setOffset(int horizontal, int vertical)
    {
        // Both offsets are passed as they are, with the constraint and scale factor, to the
        // SmartBannerPosition helpers for every ad view.
        this.horizontalOffset = horizontal;
        this.verticalOffset = vertical;
        this.updatePosition();
    }

    @Override
    /** @hide. Pause the smart banner. */
    public void pause()
    {
        SmartAdsInformationHelper.instance().log(String.format("(%s) pause - already paused? %s (%s)", this.getClass().getName(), this.paused, this.identifier));
        // Repeated pauses do nothing, so the saved remaining times are not overwritten by a
        // cancelled timer's value.
        if (this.paused == false)
        {
            if (null != adViews)
            {
                // Every waiting view is paused, and so is the shown view, which is not in adViews.
                for (int i = 0; i < adViews.size(); i++)
                {
                    ((AdView)adViews.get(i)).pause();
                }
            }
            if (currentAdView != null)
                currentAdView.pause();
            this.paused = true;
            // The time left on both timers is saved, clamped to 0, so resume can restart each with
            // the same remaining delay.
            if (this.timer != null)
            {
                this.timer.cancel();
                this.remainingTimeToRefreshOnPause = this.timer.getRemaining();
                if (this.remainingTimeToRefreshOnPause < 0)
                    this.remainingTimeToRefreshOnPause = 0;
            }
            if (this.preloadTimer != null)
            {
                this.preloadTimer.cancel();
                this.remainingTimePreloadOnPause = this.preloadTimer.getRemaining();
                if (this.remainingTimePreloadOnPause < 0)
                    this.remainingTimePreloadOnPause = 0;
            }
            SmartAdsInformationHelper.instance().log(String.format("(%s) remaining time to refresh: %d (%s)", this.getClass().getName(), this.remainingTimeToRefreshOnPause, this.identifier));
            SmartAdsInformationHelper.instance().log(String.format("(%s) remaining time to preload: %d (%s)", this.getClass().getName(), this.remainingTimePreloadOnPause, this.identifier));
        }
    }

    /**
     * Posts to the main looper after delay ms, then reattaches the shown view to the container and
     * repositions it. Each call replaces the handler field, but earlier posts still run.
     */
    public void updateParent(int delay)
    {
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                SmartAdsInformationHelper.instance().log(String.format("(%s) updateParent (%s)", this.getClass().getName(), identifier));
                updateBannerView();
                updatePosition();
            }
        }, delay);
    }

    @Override
    /** @hide. Resume the smart banner. */
    public void resume()
    {
        SmartAdsInformationHelper.instance().log(String.format("(%s) resume - is paused? %s (%s)", this.getClass().getName(), this.paused, this.identifier));
        // Acts only after a pause, so a repeated resume does not schedule the timers twice.
        if (this.paused == true)
        {
            this.paused = false;
            if (null != adViews)
            {
                for (int i = 0; i < adViews.size(); i++)
                {
                    ((AdView)adViews.get(i)).resume();
                }
            }
            if (currentAdView != null)
                currentAdView.resume();
            // Timers and reattachment happen only while enabled; a disabled banner waits for
            // setEnabled, which uses disableTime.
            if (this.enabled)
            {
                if (this.currentAdView != null)
                {
                    // Reattachment is delayed 250 ms and happens only when a banner was already
                    // shown.
                    updateParent(250);
                }
                // A saved remainder of 0 (the timer had fired or was never set) falls back to the
                // full updateInterval.
                if (this.remainingTimeToRefreshOnPause > 0)
                {
                    SmartAdsInformationHelper.instance().log(String.format("(%s) resuming with remaining time: %d seconds to refresh (%s)", this.getClass().getName(), this.remainingTimeToRefreshOnPause / 1000, this.identifier));
                    this.timer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            updateBanner();
                        }
                    }, this.remainingTimeToRefreshOnPause);
                }
                else
                {
                    SmartAdsInformationHelper.instance().log(String.format("(%s) resuming - will refresh after: %d seconds (%s)", this.getClass().getName(), this.updateInterval / 1000, this.identifier));
                    this.timer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            updateBanner();
                        }
                    }, this.updateInterval);
                }
                // With no ad held, loading starts at once; otherwise only the crazy-fall retry may
                // need restarting.
                if (this.adAvailable == false)
                {
                    this.preload();
                }
                else
                {
                    // An index above 0 means the held ad came from a lower-priority tag. The retry
                    // resumes with the saved preload remainder, or runs at once when nothing was
                    // saved.
                    if (this.crazyFallEnabled == true && lastPreloadedAdViewIndex > 0) // try to get a better banner?
                    {
                        SmartAdsInformationHelper.instance().log(String.format("(%s) resuming with remaining time: %d seconds to try to preload (%s)", this.getClass().getName(), this.remainingTimePreloadOnPause / 1000, this.identifier));
                        if (this.remainingTimePreloadOnPause > 0)
                        {
                            this.preloadTimer.schedule(new TimerTask()
                            {
                                @Override
                                public void run()
                                {
                                    preload();
                                }
                            }, this.remainingTimePreloadOnPause);
                        }
                        else
                        {
                            this.preload();
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves the id by name at run time, so the layout only has to declare ad_container. When it
     * is missing, view becomes null and later calls skip the container.
     */
    private void setupAdContainer()
    {
        Activity activity = this.currentActivity;
        final int containerId = activity.getResources().getIdentifier("ad_container", "id", activity.getPackageName());
        this.view = (ViewGroup)activity.findViewById(containerId);

        if (this.view != null)
        {
            SmartAdsInformationHelper.instance().log(String.format("(%s) did find container view", this.getClass().getName()));
        }
        else
        {
            SmartAdsInformationHelper.instance().log(String.format("(%s) container view not found!!! Missing ViewGroup with id: ad_container!!!", this.getClass().getName()));
            SmartAdsInformationHelper.instance().log("You MUST define a ViewGroup with @+id='ad_container'.");
        }
    }

    /** @hide. */
    private void setupAdViews()
    {
        SmartAdsInformationHelper.instance().log(String.format("(%s) Setup (%s)", this.getClass().getName(), this.identifier));
        if (this.adViews != null)
        {
            for(int i = 0; i < this.adViews.size(); i++)
            {
                AdView oFrom = (AdView)this.adViews.get(i);
                destroyAdView(oFrom);
            }
        }

        this.adViews = new ArrayList<Object>();

        this.setupAdContainer();

        for(int i = 0; i < tags.size(); i++)
        {
            AdView customView = createAdView(tags.get(i).getValue());

            SmartAdsInformationHelper.instance().log(String.format("(%s)         tag %d: %s", this.getClass().getName(), i, customView.getAdUnitId()));

            this.adViews.add(customView);
        }

        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "ad_created", "banner", null, null, this.identifier);
        this.updatePosition();
        // Both indexes are reset and any pending preload retry is cancelled, so the load starting
        // here is the only one and begins at the first tag.
        this.currentAdViewIndex = 0;
        this.currentlyOnScreenAdViewIndex = 0;
        SmartAdsInformationHelper.instance().log(String.format("(%s) setupAdViews - calling preload()", this.getClass().getName()));
        if (preloadTimer != null) preloadTimer.cancel();
        this.preload();
    }

    /**
     * The listener object keeps references to this banner and to the view, so each callback passes
     * back the exact view that fired. The view starts GONE so it is not drawn while it loads in
     * the background.
     */
    private AdView createAdView(String adUnit)
    {
        AdView customAdView = new AdView(currentActivity);
        customAdView.setAdSize(size);
        customAdView.setAdUnitId(adUnit);

        AdListenerImpl implementation = new AdListenerImpl();
        implementation.listener = this;
        implementation.view = customAdView;
        customAdView.setAdListener(implementation);
        customAdView.setVisibility(View.GONE);

        return customAdView;
    }

    /**
     * Detaches the view, then clears the listener's back-references so late callbacks from it no
     * longer reach this banner, and destroys it. The cast expects the AdListenerImpl set by
     * createAdView.
     */
    private void destroyAdView(AdView adView)
    {
        if (adView != null)
        {
            adView.setVisibility(View.GONE);
            if (adView.getParent() != null)
            {
                ((ViewGroup)adView.getParent()).removeView(adView);
            }
            AdListenerImpl oldListener = (AdListenerImpl)adView.getAdListener();
            oldListener.listener = null;
            oldListener.view = null;
            adView.setAdListener(null);
            adView.destroy();
        }
    }

    /** @hide. Preload a new banner in background, without showing it. After the load is finished, a showLoadedBanner call will show it. */
    private void preload() {
        if (!this.enabled) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) preload() was called, but this banner is DISABLED", this.getClass().getName()));
            return;
        }

        synchronized (this) {
            if (SmartAds.checkGooglePlayServicesAvailable(currentActivity) && adViews != null && adViews.size() > 0) {
                if (currentAdViewIndex < adViews.size()) {
                    // Set before the request and cleared by both load callbacks; setEnabled reads
                    // it to avoid starting a second load.
                    isLoading = true;

                    SmartAdsInformationHelper.instance().log(String.format("(%s) preload banner - loading new request (%s) - Tag: R%d", this.getClass().getName(), identifier, currentAdViewIndex + 1));

                    final AdRequest request = new AdRequest.Builder()
                            .build();

                    final AdView bannerView = (AdView)adViews.get(currentAdViewIndex);

                    SmartAdsInformationHelper.instance().log(String.format("(%s) preload() - idx: %d - object hash: %s", this.getClass().getName(), currentAdViewIndex, bannerView.hashCode()));

                    SmartAdsState.setAdStateOnCrashlytics(currentActivity, "loading_ad", "banner", null, bannerView.getAdUnitId(), identifier);

                    // loadAd is posted to the UI thread because preload is also reached from
                    // TimerTask callbacks.
                    currentActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            bannerView.loadAd(request);
                        }
                    });
                }
            }
        }
    }

    /** Get the banner size. */
    public RectF getSize()
    {
        RectF r = null;
        if (this.currentAdView != null || this.adViews.size() > 0)
        {
            AdView view = this.currentAdView != null ? this.currentAdView : (AdView)adViews.get(this.currentlyOnScreenAdViewIndex);
            r = new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
        else
        {
            r = new RectF(0,0,0,0);
        }
        return r;
    }

    /** Update the smart banner position. */
    public void updatePosition()
    {
        // Runs on the UI thread and returns early when there is no container, no layout params or
        // no view list.
        this.currentActivity.runOnUiThread(new Runnable()
        {
            public void run() {
                if (view == null ||
                        ((view.getLayoutParams() == null))) {
                    SmartAdsInformationHelper.instance().log(String.format("(%s) view or layout params is null, returning...", this.getClass().getName()));
                    return;
                }

                if (adViews == null) {
                    SmartAdsInformationHelper.instance().log(String.format("(%s) adViews is null, returning...", this.getClass().getName()));
                    return;
                }

                SmartAdsState.setAdStateOnCrashlytics(currentActivity, "banner_changing_position", "banner", null, null, identifier);
                // Every waiting view is positioned, not just the shown one, so a preloaded view is
                // already in place when it is swapped in.
                for (int i = 0; i < adViews.size(); i++) {
                    AdView bannerView = (AdView)adViews.get(i);
                    // Exact class comparison, so a subclass of RelativeLayout goes through the
                    // linear layout helper.
                    if (view.getClass().equals(RelativeLayout.class)) {
                        SmartBannerPosition.setAdViewPositionForRelativeLayout(bannerView, positionConstraint, scaleFactor, horizontalOffset, verticalOffset);
                    } else {
                        SmartBannerPosition.setAdViewPositionForLinearLayout(bannerView, positionConstraint, scaleFactor, horizontalOffset, verticalOffset);
                    }
                }
                // The shown view is not in adViews, so it is positioned separately and gets the
                // current hidden or visible state.
                if (currentAdView != null) {
                    currentAdView.setVisibility(adViewVisibility);
                    if (view.getClass().equals(RelativeLayout.class)) {
                        SmartBannerPosition.setAdViewPositionForRelativeLayout(currentAdView, positionConstraint, scaleFactor, horizontalOffset, verticalOffset);
                    } else {
                        SmartBannerPosition.setAdViewPositionForLinearLayout(currentAdView, positionConstraint, scaleFactor, horizontalOffset, verticalOffset);
                    }
                }

                if (view != null) view.setVisibility(adContainerVisibility);
            }
        });
    }

    /**
     * Moves the shown view into the current container. It is removed from its old parent first
     * because Android throws IllegalStateException when a view that already has a parent is added.
     */
    public void updateBannerView()
    {
        this.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                SmartAdsState.setAdStateOnCrashlytics(currentActivity, "banner_changing_rootviewcontroller", "banner", null, null, identifier);
                if (currentAdView != null && currentAdView.getParent() != null)
                {
                    ((ViewGroup)currentAdView.getParent()).removeView(currentAdView);
                }
                if (currentAdView != null && view != null) view.addView(currentAdView);
            }
        });
    }

    /**
     * Switches to a new activity: the container is resolved again in that activity before the
     * shown view is reattached and repositioned. The two nested runOnUiThread calls run at once
     * here, since this code is already on the UI thread.
     */
    public void setBannerActivity(Activity activity)
    {
        this.currentActivity = activity;
        this.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                SmartAdsState.setAdStateOnCrashlytics(currentActivity, "banner_changing_rootviewcontroller", "banner", null, null, identifier);

                setupAdContainer();

                updateBannerView();

                updatePosition();
            }
        });
    }

    /** @hide. */
    public void destroy()
    {
        SmartAdsInformationHelper.instance().log(String.format("*** Destroy (%s) ***", this.identifier));
        if (this.timer != null)
        {
            this.timer.cancel();
            this.timer = null;
        }

        if (this.orientationListener != null)
        {
            this.orientationListener.disable();
            this.orientationListener = null;
        }

        if (null != adViews)
        {
            for( Object av : adViews ) {
                try
                {
                    AdView adv = (AdView)av;
                    destroyAdView(adv);
                }
                catch( Exception ex )
                {
                    ex.printStackTrace();
                }
            }
            adViews.clear();
        }

        if (currentAdView != null)
        {
            destroyAdView(currentAdView);
            currentAdView = null;
        }

        if (view != null) { view.setVisibility(View.INVISIBLE); }
    }

    /** @hide. Shows the preloaded banner and schedules the next preload and refresh. It is usually called automatically on a timer. */
    private void updateBanner()
    {
        if (!this.enabled)
        {
            SmartAdsInformationHelper.instance().log(String.format("(%s) updateBanner() was called, but this banner is DISABLED", this.getClass().getName()));
            return;
        }

        if (this.adAvailable == false)
        {
            // this means that there is no cached, updated banner available - tries again in 1 second
            this.timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    updateBanner();
                }
            }, 1000);
            return;
        }

        // A new main-looper handler is created for each refresh.
        this.preloadHandler = new Handler(Looper.getMainLooper());

        this.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                SmartAdsInformationHelper.instance().log(String.format("(%s) updateBanner() - calling showLoadedBanner()", this.getClass().getName()));
                // Order per refresh: swap in the loaded ad, start the next preload 1 s later into
                // the refilled slots, and schedule the next refresh. With an updateInterval of
                // 30000, the preload starts at 1 s and the next swap comes at 30 s.
                showLoadedBanner();

                preloadHandler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        SmartAdsInformationHelper.instance().log(String.format("(%s) updateBanner() - calling preload()", this.getClass().getName()));
                        preload();
                    }
                }, 1000);

                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        updateBanner();
                    }
                }, updateInterval);
            }
        });
    }

    /** @hide. Show a previously loaded banner. */
    private void showLoadedBanner()
    {
        if (!this.enabled)
        {
            SmartAdsInformationHelper.instance().log(String.format("(%s) showLoadedBanner() was called, but this banner is DISABLED", this.getClass().getName()));
            return;
        }

        synchronized (this)
        {
            // Guards against adAvailable being true with no slot recorded; the flag is cleared so
            // updateBanner keeps retrying each second until a new load arrives.
            if(lastPreloadedAdViewIndex == -1)
            {
                SmartAdsInformationHelper.instance().log(String.format("(%s) Unknown error; there should be an ad loaded and available, but there isn't; current banner won't be replaced now.", this.getClass().getName()));
                adAvailable = false;
                return;
            }

            // The previous banner is destroyed before its replacement is attached, so the
            // container holds only one ad view from this banner.
            if (currentAdView != null)
            {
                SmartAdsInformationHelper.instance().log(String.format("(%s) There is a banner being shown, destroying it (R%d), object: %s", this.getClass().getName(), currentlyOnScreenAdViewIndex + 1, currentAdView.toString()));
                // there is a banner being shown: destroy it
                destroyAdView(currentAdView);
            }

            SmartAdsInformationHelper.instance().log(String.format("(%s) showLoadedBanner - 'lastPreloadedAdViewIndex' = %d", this.getClass().getName(), lastPreloadedAdViewIndex));

            this.currentlyOnScreenAdViewIndex = lastPreloadedAdViewIndex;

            // The loaded view is taken out of its slot and becomes the shown view.
            currentAdView = (AdView)adViews.get(currentlyOnScreenAdViewIndex);

            if (view != null)
            {
                view.addView(currentAdView);
                currentAdView.setVisibility(View.VISIBLE);
            }
            currentAdView.setVisibility(adViewVisibility);

            // The slot is refilled with a fresh, unloaded view for the same ad unit, so the next
            // preload of that tag loads into a new view instead of reloading the one on screen.
            AdView emptyReplacement = createAdView(currentAdView.getAdUnitId());
            adViews.set(lastPreloadedAdViewIndex, emptyReplacement);

            SmartAdsInformationHelper.instance().log(String.format("(%s) Banner enabled, ad view hidden: %s, banner hidden: %s (%s) Network (%s), Tag: R%d", this.getClass().getName(), currentAdView.getVisibility() != View.VISIBLE, view == null || view.getVisibility() != View.VISIBLE, identifier, currentAdView.getMediationAdapterClassName(), currentlyOnScreenAdViewIndex + 1));
            SmartAdsInformationHelper.instance().log(String.format("(%s) Banner object: %s", this.getClass().getName(), currentAdView.toString()));

            // Marks the preloaded ad as consumed, so updateBanner waits for the next load.
            adAvailable = false;

            lastPreloadedAdViewIndex = -1;
            SmartAdsInformationHelper.instance().log(String.format("(%s) Setting 'lastPreloadedAdViewIndex' to -1", this.getClass().getName()));

            // One impression is counted and one analytics event is sent for each swap.
            CustomEvents.instance().registerImpressionOfStandardBanner();
            GoogleAnalytics.instance().sendEvent("Banners", identifier, "Impressions");
        }
    }

    /** @hide. */
    private boolean hasAlertOnScreen()
    {
        return false;
    }

    public long getCascadeRetryInCellularIntervalInSec() {
        return cascadeRetryInCellularIntervalInSec;
    }

    /**
     * Cellular and Wi-Fi delays are used only in crazy-fall mode: for the better-ad retry in
     * onAdLoaded and at the end of a shortened cascade in onAdFailedToLoad.
     */
    public void setCascadeRetryInCellularIntervalInSec(long cascadeRetryInCellularIntervalInSec) {
        this.cascadeRetryInCellularIntervalInSec = cascadeRetryInCellularIntervalInSec;
    }

    public long getCascadeRetryInWifiIntervalInSec() {
        return cascadeRetryInWifiIntervalInSec;
    }

    public void setCascadeRetryInWifiIntervalInSec(long cascadeRetryInWifiIntervalInSec) {
        this.cascadeRetryInWifiIntervalInSec = cascadeRetryInWifiIntervalInSec;
    }

    public boolean isCrazyFallEnabled() {
        return crazyFallEnabled;
    }

    /**
     * Read again by every load callback and by resume, so a change applies from the next of these.
     */
    public void setCrazyFallEnabled(boolean crazyFallEnabled) {
        this.crazyFallEnabled = crazyFallEnabled;
    }

    /**
     * All work is done on the UI thread. It records the loaded view as the ad to show next,
     * reports it, starts a crazy-fall retry if needed, shows the first banner quickly and reports
     * metrics.
     */
    public void onAdLoaded(final Object oView)
    {
        this.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                synchronized (this) {
                    AdView bannerView = (AdView)oView;
                    isLoading = false;

                     // The prefix marks a load that arrived while another ad was already held,
                     // which is a crazy-fall upgrade.
                     String advPrefix = "";
                    if (adAvailable)
                        advPrefix = "[CRAZY] ";

                    SmartAdsState.setAdStateOnCrashlytics(currentActivity, "ad_received", "banner", bannerView.getMediationAdapterClassName(), bannerView.getAdUnitId(), identifier);
                    SmartAdsInformationHelper.instance().log(String.format("(%s) %sReceived: %s (%s) - Tag: R%d", this.getClass().getName(), advPrefix, bannerView.getAdUnitId(), identifier, adViews.indexOf(oView) + 1));

                    updatePosition();

                    if (view != null) view.setVisibility(adContainerVisibility);

                    // In crazy-fall mode the lower-priority ad held so far is discarded and its
                    // slot refilled. For example, with slot 2 held and slot 0 newly loaded, slot 2
                    // gets a fresh view and lastPreloadedAdViewIndex becomes 0.
                    if (crazyFallEnabled && lastPreloadedAdViewIndex > 0) {
                        AdView old = (AdView) adViews.get(lastPreloadedAdViewIndex);
                        AdView replacement = createAdView(old.getAdUnitId());
                        adViews.set(lastPreloadedAdViewIndex, replacement);
                        destroyAdView(old);
                    }

                    int old = lastPreloadedAdViewIndex;
                    // The recorded slot is the loaded view's position in the current list.
                    lastPreloadedAdViewIndex = adViews.indexOf(oView);
                    SmartAdsInformationHelper.instance().log(String.format("(%s) onAdLoaded - Setting 'lastPreloadedAdViewIndex' to %d - previous value: %d", this.getClass().getName(), lastPreloadedAdViewIndex, old));

                    SmartAdsInformationHelper.instance().log(String.format("(%s) loaded ad visibility: %d", this.getClass().getName(), ((AdView) oView).getVisibility()));

                    adAvailable = true;

                    final AdView loadedBanner = (AdView) oView;
                    listener.onReceiveAd(SmartBanner.this, lastPreloadedAdViewIndex);

                    // If the new ad still comes from a lower-priority tag, another try from the
                    // first tag is scheduled after the retry delay: by default 10000 ms on Wi-Fi
                    // and 60000 ms otherwise.
                    if (crazyFallEnabled && lastPreloadedAdViewIndex > 0) {
                        long delay = 0;
                        // connection type 2 uses the Wi-Fi retry interval
                        if (ConnectReachability.instance().getConnectionType() == ConnectReachability.WIFI_NETWORK)
                            delay = cascadeRetryInWifiIntervalInSec * 1000;
                        else
                            delay = cascadeRetryInCellularIntervalInSec * 1000;

                        if (enabled) {
                            SmartAdsInformationHelper.instance().log(String.format("(%s) trying to load a better ad in %d seconds (%s)", this.getClass().getName(), delay / 1000, identifier));

                            preloadTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    SmartAdsInformationHelper.instance().log(String.format("(%s) crazy timer - calling preload()", this.getClass().getName()));
                                    preload();
                                }
                            }, delay);
                        } else {
                            SmartAdsInformationHelper.instance().log(String.format("(%s) Ad received, but this banner is DISABLED! (%s)", this.getClass().getName(), identifier));
                        }
                    }

                    // When nothing is on screen yet, the first banner is shown after 100 ms
                    // instead of after a full refresh interval.
                    if (enabled && currentAdView == null)
                    {
                        timer.schedule(new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                SmartAdsInformationHelper.instance().log(String.format("(%s) First banner received, showing: %s (%s)", this.getClass().getName(), loadedBanner.getAdUnitId(), identifier));
                                updateBanner();
                            }
                        }, 100);
                    }

                    // The loaded view's screen position and its ad size in pixels are reported to
                    // the listener under the index of the banner on screen.
                    int[] location = new int[2];
                    bannerView.getLocationOnScreen(location);

                    SmartAdsInformationHelper.instance().log(String.format("(%s) Banner metrics: %d x %d - %d x %d", this.getClass().getName(), location[0], location[1], bannerView.getAdSize().getWidthInPixels(currentActivity), bannerView.getAdSize().getHeightInPixels(currentActivity)));
                    listener.onBannerMetrics(SmartBanner.this, currentlyOnScreenAdViewIndex, location[0], location[1], bannerView.getAdSize().getWidthInPixels(currentActivity), bannerView.getAdSize().getHeightInPixels(currentActivity));
                }
                // The next preload starts again at the first tag.
                currentAdViewIndex = 0;
                SmartAdsInformationHelper.instance().log(String.format("(%s) Current ad view index set to %d", this.getClass().getName(), currentAdViewIndex));
            }
        });
    }

    /**
     * Runs on the calling thread, without posting. A no-fill moves down the cascade; any other
     * error restarts from the first tag after a quarter of updateInterval.
     */
    public void onAdFailedToLoad(final Object oView, int errorCode)
    {
        AdView adView = (AdView)oView;

        isLoading = false;

        String advPrefix = "";
        if (adAvailable)
            advPrefix = "[CRAZY] ";

        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "ad_failed_to_receive", "banner", adView.getMediationAdapterClassName(), adView.getAdUnitId(), identifier);
        SmartAdsInformationHelper.instance().log(String.format("(%s) %sFailed to receive ad - R%d, id: %s, view: %s (%s) Network (%s)", this.getClass().getName(), advPrefix, currentAdViewIndex + 1, tags.get(currentAdViewIndex), adView, identifier, adView.getMediationAdapterClassName()));

        boolean waitBeforeRetry = false;
        if (errorCode == AdRequest.ERROR_CODE_NO_FILL)
        {
            listener.onNoFill(this, currentAdViewIndex);
            // The default wait is a quarter of the interval: 60000 gives 15000 ms.
            long delay = (int)(updateInterval * 0.25);
            // With crazy fall and an ad held, only tags above the held one are tried. With slot 2
            // held, a failure at 0 moves to 1; a failure at 1 resets to 0 and waits for the Wi-Fi
            // or cellular delay.
            if (crazyFallEnabled && adAvailable)
            {
                if (currentAdViewIndex + 1 < lastPreloadedAdViewIndex)
                    currentAdViewIndex++;
                else
                {
                    currentAdViewIndex = 0;
                    waitBeforeRetry = true;
                    // connection type 2 uses the Wi-Fi retry interval
                    if (ConnectReachability.instance().getConnectionType() == ConnectReachability.WIFI_NETWORK)
                        delay = cascadeRetryInWifiIntervalInSec * 1000;
                    else
                        delay = cascadeRetryInCellularIntervalInSec * 1000;
                }
            }
            else
            {
                // Otherwise every tag is tried in order. With 3 tags, a failure at index 2 resets
                // to 0 and waits the quarter interval.
                if (currentAdViewIndex + 1 < adViews.size())
                    currentAdViewIndex++;
                else
                {
                    currentAdViewIndex = 0;
                    waitBeforeRetry = true;
                }
            }

            // At the end of the cascade the retry waits on the preload timer; mid-cascade the next
            // tag loads at once.
            if (enabled && waitBeforeRetry)
            {
                final long fDelay = delay;
                final String fAdvPrefix = advPrefix;
                final int delayInSec = (int)fDelay / 1000;
                preloadTimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        SmartAdsInformationHelper.instance().log(String.format("(%s) %sloading failed - CASCADE END - calling preload() again in %d seconds", this.getClass().getName(), fAdvPrefix, delayInSec));
                        preload();
                    }
                }, delay);
            }
            else if (enabled)
            {
                SmartAdsInformationHelper.instance().log(String.format("(%s) %sonAdFailedToLoad - next - calling preload()", this.getClass().getName(), advPrefix));
                this.preload();
            }
        }
        else
        {
            // The error name is used only in the log.
            String errorName = "Unknown error";
            if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST)
                errorName = "Invalid request";
            else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR)
                errorName = "Network error";
            else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR)
                errorName = "Internal error";

            SmartAdsInformationHelper.instance().log(String.format("(%s) %sFailed to receive ad - %s (%s): %d - Tag: R%d", this.getClass().getName(), advPrefix, errorName, identifier, errorCode, currentAdViewIndex + 1));
            listener.onFailedToReceiveAd(SmartBanner.this, errorCode, currentAdViewIndex);
            // The index is reset so the retry starts at the first tag, with the same
            // quarter-interval wait as a no-fill cascade end.
            currentAdViewIndex = 0;

            if (enabled)
            {
                final String fAdvPrefix = advPrefix;
                preloadTimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        SmartAdsInformationHelper.instance().log(String.format("(%s) %sonAdFailedToLoad - OTHER ERROR - calling preload()", this.getClass().getName(), fAdvPrefix));
                        preload();
                    }
                }, (long)(updateInterval * 0.25));
            }
        }
    }

    /**
     * Reports the opened ad under the on-screen index, then counts a click and sends a click
     * event.
     */
    public void onAdOpened(final Object oView)
    {
        AdView adView = (AdView)oView;

        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "banner_presenting_modal", "banner", adView.getMediationAdapterClassName(), adView.getAdUnitId(), identifier);
        SmartAdsInformationHelper.instance().log(String.format("(%s) onAdOpened! (%s) Network (%s)", this.getClass().getName(), identifier, adView.getMediationAdapterClassName()));
        listener.onPresentScreen(SmartBanner.this, currentlyOnScreenAdViewIndex);
        CustomEvents.instance().registerClickOfStandardBanner();
        GoogleAnalytics.instance().sendEvent("Banners", identifier, "Click");
    }

    /**
     * Reports the dismissed screen under the on-screen index.
     */
    public void onAdClosed(final Object oView)
    {
        AdView adView = (AdView)oView;

        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "banner_dismissed_modal", "banner", adView.getMediationAdapterClassName(), adView.getAdUnitId(), identifier);
        SmartAdsInformationHelper.instance().log(String.format("(%s) onAdClosed! (%s) Network (%s)", this.getClass().getName(), identifier, adView.getMediationAdapterClassName()));
        listener.onDismissScreen(SmartBanner.this, currentlyOnScreenAdViewIndex);
    }

    /**
     * Counts a click and sends a click event, then reports the exit under the on-screen index.
     */
    public void onAdLeftApplication(final Object oView)
    {
        AdView adView = (AdView)oView;

        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "ad_clicked_leaving_application", "banner", adView.getMediationAdapterClassName(), adView.getAdUnitId(), identifier);
        SmartAdsInformationHelper.instance().log(String.format("(%s) onAdLeftApplication! (%s) Network (%s)", this.getClass().getName(), identifier, adView.getMediationAdapterClassName()));
        CustomEvents.instance().registerClickOfStandardBanner();
        listener.onLeaveApplication(SmartBanner.this, currentlyOnScreenAdViewIndex);
        GoogleAnalytics.instance().sendEvent("Banners", identifier, "Click");
    }
}
