// Stand-in for the AppLovin MAX SDK (not served as a jar). Only the members smartads calls.
// loadAd fills the given view at once on the main looper (loaded, then revenue paid).
package com.applovin.mediation.nativeAds;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;

/**
 * loadAd reports a made-up ad with a coloured media view as loaded, then paid, without any
 * request; destroy does nothing, where the MAX SDK releases the ad.
 */
public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Activity activity;
    private MaxNativeAdListener nativeAdListener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setNativeAdListener(MaxNativeAdListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd(final MaxNativeAdView nativeAdView) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                View media = new View(activity);
                media.setBackgroundColor(Color.rgb(0, 160, 220));
                MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE, new MaxNativeAd(media));
                if (nativeAdListener != null) {
                    nativeAdListener.onNativeAdLoaded(nativeAdView, ad);
                }
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
            }
        });
    }

    public void destroy(MaxAd ad) {
    }
}
