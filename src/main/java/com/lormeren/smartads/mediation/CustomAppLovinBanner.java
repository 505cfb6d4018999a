/*
 * Serves AppLovin banners through AdMob custom-event mediation. requestBannerAd builds an
 * AppLovinAdView on the activity from AdManager and asks the AppLovin ad service for the next
 * banner. It renders that banner into the view and hands the view to the mediation listener, and
 * clicks are forwarded as mediation events. The lifecycle methods pass pause, resume and destroy
 * on to that view.
 */
package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.lormeren.smartads.AdManager;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class CustomAppLovinBanner implements CustomEventBanner {
    /**
     * Created by requestBannerAd, so it is null until the first request; each new request replaces
     * it.
     */
    private AppLovinAdView adView;

	public CustomAppLovinBanner() {
		this.log("instance created for AppLovin Banner....");
	}
	
	@Override
	public void onPause() {
		this.log("onPause...");
		if (adView != null)
		    adView.pause();
	}


	@Override
	public void onResume() {
		this.log("onResume...");
		if (adView != null)
		    adView.resume();
	}


	@Override
	public void onDestroy() {
		this.log("onDestroy...");
		if (adView != null)
		    adView.destroy();
	}

	@Override
	public void requestBannerAd(Context context, final CustomEventBannerListener listener,
			String serverParameter, AdSize size,
			MediationAdRequest mediationAdRequest, Bundle customEventExtras) {

		this.log("requestBannerAd:  network: AppLovin ");
		
		// Gets the SDK, and later the view, from the activity held by AdManager rather than from
		// the context argument.
		AppLovinSdk sdk = AppLovinSdk.getInstance(AdManager.instance().getActivity());
		
		adView = new AppLovinAdView(sdk,
                AppLovinAdSize.BANNER, AdManager.instance().getActivity());
        
        adView.setAdClickListener(new AppLovinAdClickListener()
        {
            @Override
            public void adClicked(AppLovinAd ad)
            {
            	// One click is reported as clicked, then opened, then left-application, in that
            	// order.
            	listener.onAdClicked();
            	listener.onAdOpened();
            	
            	listener.onAdLeftApplication();
            }
        });
		
		sdk.getAdService().loadNextAd(AppLovinAdSize.BANNER, new AppLovinAdLoadListener() {
			
			@Override
			public void failedToReceiveAd(int errorCode) {
				// Reports code 3 whatever errorCode AppLovin passes.
				listener.onAdFailedToLoad(3);
			}

			@Override
			public void adReceived(AppLovinAd ad) {
				// Renders the ad before onAdLoaded, so the view handed to mediation already shows
				// it.
				adView.renderAd(ad);
				listener.onAdLoaded(adView);
			}
		});
		
	}
	
	private void log(String content)
	{
		MediationInformationHelper.instance().log(String.format("(%s) %s", this.getClass().getName() , content));
	}
}
