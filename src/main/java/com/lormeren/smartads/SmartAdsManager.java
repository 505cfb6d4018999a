/*
 * Acts as the single ad listener for the SmartAds layer. Each SmartAd callback posts a HashMap to
 * AdManagerEvents under an event name starting with "k". The map holds the ad, plus a Rect for
 * banner metrics or a flag for readiness. Most callbacks also log through
 * SmartAdsInformationHelper. Presenting a screen pauses every banner, interstitial and full-screen
 * ad in the inherited lists, and dismissing one resumes them all. BroadcastManager gets
 * impressions from onReceiveAd for banner types and from onPresentScreen for full-screen types,
 * and a click from every onLeaveApplication. createInstance must run before instance() returns
 * anything but null.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.lormeren.smartads.mobiletracker.BroadcastManager;
import com.lormeren.smartads.mobiletracker.NetworkConversion;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;

/**
 * SmartAdsManager class that extends SmartAdsAPI
 * 
 */
public class SmartAdsManager extends SmartAdsAPI implements SmartAd.SmartAdListener {

    /**
     * static attribute that saves the instance of this class
     */
    private static SmartAdsManager instance;
    /**
     * Application context of the activity given at creation; every BroadcastManager event is sent
     * with it.
     */
    private Context appCtx;

    /**
     * private constructor that keeps the application context of the given
     * activity
     * 
     * @param act
     */
    private SmartAdsManager(Activity act) {
        super(act);

        appCtx = act.getApplicationContext();

        // sets this manager as the SmartAdListener
        listener = this;
    }

    /**
     * public, static method that creates the instance for SmartAdsManager
     * 
     * @param act
     */
    public static void createInstance(Activity act) {
        // Only the first call builds the manager. Later calls, even with another activity, are
        // ignored and keep the first activity's application context.
        if (instance == null) {
            instance = new SmartAdsManager(act);
        }
    }

    /**
     * public method that returns the instance of SmartAdsManager
     * 
     * @return SmartAdsManager.instance
     */
    public static SmartAdsManager instance() {
        // Returns null until createInstance has run.
        return instance;
    }

    @Override
    public void onDismissScreen(SmartAd ad, int ordinal) {
        SmartAdsInformationHelper.instance().log(String.format("(%s) onDismissScreen (%s)", this.getClass().getName(), ad.identifier));

        // Entries whose runtime class is exactly Object are skipped. Every other entry is cast, so
        // any entry of an unexpected type would throw ClassCastException.
        for (int i = 0; i < banners.size(); i++) {
            if (banners.get(i).getClass() != Object.class) {
                SmartBanner banner = ((SmartBanner) banners.get(i));
                banner.updatePosition();
                // Starts the showing of the ad
                banner.resume();
                banner.updateParent(1000);
            }
        }

        for (int i = 0; i < interstitials.size(); i++) {
            if (interstitials.get(i).getClass() != Object.class) {
                SmartInterstitial interstitial = ((SmartInterstitial) interstitials.get(i));
                interstitial.resume();
            }
        }

        for (int i = 0; i < fullscreenAds.size(); i++) {
            if (fullscreenAds.get(i).getClass() != Object.class) {
                SmartFullscreenAd interstitial = ((SmartFullscreenAd) fullscreenAds.get(i));
                interstitial.resume();
            }
        }

        // Posted only after every ad has been resumed, with the dismissed ad as the map's single
        // entry.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ad", ad);
        AdManagerEvents.post("konDismissScreen", data);
    }

    /**
     * Decides whether the calling path reports the impression for this ad. Standard and
     * medium-rectangle banners report only when isInterstitial is false, and the five full-screen
     * match types only when it is true. Any other type never reports. For example, a
     * BANNER_TYPE_MEDIUM_RECTANGLE ad gives true from onReceiveAd, which passes false, and false
     * from onPresentScreen, which passes true. So each ad is counted once.
     */
    private boolean shouldSendEvent(SmartAd ad, boolean isInterstitial) {

        boolean value = false;

        switch (ad.getBannerType()) {
            case BANNER_TYPE_STANDARD:
            case BANNER_TYPE_MEDIUM_RECTANGLE:
                if (!isInterstitial) {
                    value = true;
                }
                break;

            case BANNER_TYPE_SINGLE_PLAYER_FULL_INGAME:
            case BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHSTART:
            case BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND:
            case BANNER_TYPE_MULTI_PLAYER_FULL_MATCHSTART:
            case BANNER_TYPE_MULTI_PLAYER_FULL_MATCHEND:
                if (isInterstitial) {
                    value = true;
                }
                break;

            default:
                break;
        }

        return value;
    }

    @Override
    public void onPresentScreen(SmartAd ad, int ordinal) {
        SmartAdsInformationHelper.instance().log(String.format("(%s) onPresentScreen (%s)", this.getClass().getName(), ad.identifier));

        // Pauses every listed ad, including the one presenting, while its screen is up;
        // onDismissScreen resumes them in the same list order.
        for (int i = 0; i < banners.size(); i++) {
            if (banners.get(i).getClass() != Object.class) {
                SmartBanner banner = ((SmartBanner) banners.get(i));
                // Stops the ad
                banner.pause();
            }
        }

        for (int i = 0; i < interstitials.size(); i++) {
            if (interstitials.get(i).getClass() != Object.class) {
                SmartInterstitial interstitial = ((SmartInterstitial) interstitials.get(i));
                interstitial.pause();
            }
        }

        for (int i = 0; i < fullscreenAds.size(); i++) {
            if (fullscreenAds.get(i).getClass() != Object.class) {
                SmartFullscreenAd interstitial = ((SmartFullscreenAd) fullscreenAds.get(i));
                interstitial.pause();
            }
        }

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ad", ad);
        AdManagerEvents.post("konPresentScreen", data);

        // The impression event is sent here only for interstitial ads.
        if (shouldSendEvent(ad, true)) {
            String mediationAdapterClassName = "";
            String adSize = "";

            // The class is compared exactly, so only an InterstitialAd itself takes this branch
            // and every other view is cast to AdView. The size label is the literal "interstitial"
            // here and width x height otherwise, e.g. "320x50" for a 320 by 50 banner.
            if (ad.getCurrentAdView().getClass().equals(InterstitialAd.class)) {

                InterstitialAd temp = (InterstitialAd) ad.getCurrentAdView();
                mediationAdapterClassName = temp.getMediationAdapterClassName();
                adSize = "interstitial";
            }

            else {
                AdView temp = (AdView) ad.getCurrentAdView();
                mediationAdapterClassName = temp.getMediationAdapterClassName();
                adSize = String.format("%dx%d", temp.getAdSize().getWidth(), temp.getAdSize().getHeight());
            }

            // The tag is looked up by the current ad view's index, so getTags must hold a
            // TagValueData at that position.
            BroadcastManager.sendEvent(appCtx, BroadcastManager.BannerEventType.IMPRESSION,
                    NetworkConversion.convert(mediationAdapterClassName), ad.getBannerType(),
                    (TagValueData) ad.getTags().get(ad.getCurrentAdViewIndex()), adSize, AdManager.instance().getCurrentActivity());
        }
    }

    @Override
    public void onLeaveApplication(SmartAd ad, int ordinal) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ad", ad);
        AdManagerEvents.post("konLeaveApplication", data);

        // Unlike impressions, a click is reported for every banner type with no shouldSendEvent
        // filter. The network name and size label are derived the same way as above.
        String mediationAdapterClassName = "";
        String adSize = "";

        if (ad.getCurrentAdView().getClass().equals(InterstitialAd.class)) {

            InterstitialAd temp = (InterstitialAd) ad.getCurrentAdView();
            mediationAdapterClassName = temp.getMediationAdapterClassName();
            adSize = "interstitial";
        }

        else {
            AdView temp = (AdView) ad.getCurrentAdView();
            mediationAdapterClassName = temp.getMediationAdapterClassName();
            adSize = String.format("%dx%d", temp.getAdSize().getWidth(), temp.getAdSize().getHeight());
        }

        BroadcastManager.sendEvent(appCtx, BroadcastManager.BannerEventType.CLICK, NetworkConversion.convert(mediationAdapterClassName),
                ad.getBannerType(), (TagValueData) ad.getTags().get(ad.getCurrentAdViewIndex()), adSize, AdManager.instance().getCurrentActivity());
    }

    @Override
    public void onFailedToReceiveAd(SmartAd ad, int erroCode, int ordinal) {
        SmartAdsInformationHelper.instance().log(String.format("(%s) onFailedToReceiveAd (%s)", this.getClass().getName(), ad.identifier));

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ad", ad);
        AdManagerEvents.post("konFailedToReceiveAd", data);
    }

    @Override
    public void onReceiveAd(SmartAd ad, int ordinal) {
        SmartAdsInformationHelper.instance().log(String.format("(%s) onReceiveAd (%s)", this.getClass().getName(), ad.identifier));

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ad", ad);
        AdManagerEvents.post("konReceiveAd", data);

        // The impression event is sent here only for banner ads.
        if (shouldSendEvent(ad, false)) {
            String mediationAdapterClassName = "";
            String adSize = "";

            // Same view and size derivation as in onPresentScreen.
            if (ad.getCurrentAdView().getClass().equals(InterstitialAd.class)) {

                InterstitialAd temp = (InterstitialAd) ad.getCurrentAdView();
                mediationAdapterClassName = temp.getMediationAdapterClassName();
                adSize = "interstitial";
            }

            else {
                AdView temp = (AdView) ad.getCurrentAdView();
                mediationAdapterClassName = temp.getMediationAdapterClassName();
                adSize = String.format("%dx%d", temp.getAdSize().getWidth(), temp.getAdSize().getHeight());
            }

            BroadcastManager.sendEvent(appCtx, BroadcastManager.BannerEventType.IMPRESSION,
                    NetworkConversion.convert(mediationAdapterClassName), ad.getBannerType(),
                    (TagValueData) ad.getTags().get(ad.getCurrentAdViewIndex()), adSize, AdManager.instance().getCurrentActivity());
        }
    }

    @Override
    public void onNoFill(SmartAd ad, int ordinal) {
        SmartAdsInformationHelper.instance().log(String.format("(%s) onNoFill (%s)", this.getClass().getName(), ad.identifier));

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ad", ad);
        AdManagerEvents.post("konNoFill", data);
    }

    @Override
    public void onBannerMetrics(SmartAd ad, int ordinal, int left, int top, int right, int bottom) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ad", ad);
        // The four edges are packed into a Rect in left, top, right, bottom order; e.g. 0, 100,
        // 320, 150 describes a 320 by 50 area.
        data.put("metrics", new Rect(left, top, right, bottom));
        AdManagerEvents.post("konBannerMetrics", data);
    }

    @Override
    public void onReadyToPresent(SmartAd ad, int ordinal, boolean willShow) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ad", ad);
        // willShow is boxed to a Boolean because the map holds Objects.
        data.put("willShow", willShow);
        AdManagerEvents.post("konReadyToPresent", data);
    }
}
