/*
 * Wraps an AdMob AdView as a custom banner so a mediation chain can load it like any other
 * network. requestBannerAd builds the view from the server parameter (the ad unit id) and the
 * requested size, attaches a listener that forwards each load and click event to the mediation
 * listener, then starts the load. The view is kept in a field so the lifecycle methods can pause,
 * resume or destroy it; they do nothing to it until a request has created one.
 */
package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class SmartAdCustomAdMobStandard implements CustomEventBanner {
	
	/**
	 * Stays null until requestBannerAd runs, which is why each lifecycle method checks it first.
	 */
	AdView adView = null;

	public SmartAdCustomAdMobStandard() {
		log("instance created......");
	}

	@Override
	public void requestBannerAd(Context context,
								final CustomEventBannerListener listener,
								String serverParameter, AdSize adSize,
								MediationAdRequest mediationAdRequest, Bundle bundle) {
		
		//AdMob id
		log("requestBannerAd: " + serverParameter);
		
		adView = new AdView(context);
		adView.setAdUnitId(serverParameter);
		adView.setAdSize(adSize);
		
		// Attach an AdListener to listen for ad loading success or failure.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// Passes whatever view the field holds when the callback fires, not necessarily
				// the one created for this request if a later request has replaced it.
				listener.onAdLoaded(adView);
				log("onAdLoaded");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				listener.onAdFailedToLoad(errorCode);
				log("onAdFailedToLoad: " + errorCode);
			}
			
			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				listener.onAdLeftApplication();
				log("onAdLeftApplication");
			}
			
			@Override
			public void onAdOpened() {
				super.onAdOpened();
				listener.onAdOpened();
				log("onAdOpened");
			}
			
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				listener.onAdClosed();
				log("onAdClosed");
			}
		});
	
		// The request is built empty, so targeting from mediationAdRequest and the bundle is not
		// passed on to AdMob.
		adView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void onDestroy() {
		// Guards against onDestroy arriving before any request was made.
		if (adView != null) {
			adView.destroy();
		}
		log("onDestroy.........");
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		log("onPause.........");
	}

	@Override
	public void onResume() {
		if (adView != null) {
			adView.resume();
		}
		log("onResume.........");
	}

	private void log(String text) {
		// Prefixes the runtime class name, so a line reads
		// "(com.lormeren.smartads.mediation.SmartAdCustomAdMobStandard) onAdLoaded".
		MediationInformationHelper.instance().log(String.format("(%s) %s", getClass().getName(), text));
	}
}
