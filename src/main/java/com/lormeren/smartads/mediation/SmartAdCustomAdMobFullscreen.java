/*
 * Wraps an AdMob InterstitialAd as a custom-event interstitial. requestInterstitialAd uses the
 * server parameter as the ad unit id, attaches an AdListener that forwards each AdMob event to the
 * mediation listener, and starts a load. showInterstitial shows the ad once it has loaded.
 * onResume starts a new load when an ad exists but has not loaded.
 */
package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class SmartAdCustomAdMobFullscreen implements CustomEventInterstitial {
	
	/**
	 * Set only by requestInterstitialAd, which must run before showInterstitial.
	 */
	InterstitialAd interstitialAd;
	CustomEventInterstitialListener listener;
	AdListener adListener;
	
	public SmartAdCustomAdMobFullscreen()
	{
		this.log("instance created........");
		
	}

	@Override
	public void requestInterstitialAd(Context context,
			CustomEventInterstitialListener listener, String serverParameter,
			MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
		
		this.log("requestInterstitialAd: " + serverParameter);
		
		this.listener = listener;
		
		// A new InterstitialAd is built for each request, replacing any earlier one along with its
		// listener.
		this.interstitialAd = new InterstitialAd(context);
		this.adListener = this.getAdlistener();
		
		this.interstitialAd.setAdUnitId(serverParameter);
		this.interstitialAd.setAdListener(adListener);
		this.load();
	}
	
	
	private AdListener getAdlistener()
	{
		return new AdListener() {
			
			@Override
			public void onAdOpened() {
				super.onAdOpened();
				
				// Each callback forwards the event to the mediation listener stored by the
				// request, then logs it.
				SmartAdCustomAdMobFullscreen.this.listener.onAdOpened();
				SmartAdCustomAdMobFullscreen.this.log("onAdOpened");
			}
			
			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				
				SmartAdCustomAdMobFullscreen.this.listener.onAdLeftApplication();
				SmartAdCustomAdMobFullscreen.this.log("onAdLeftApplication");
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				
				// The AdMob error code is passed on unchanged.
				SmartAdCustomAdMobFullscreen.this.listener.onAdFailedToLoad(errorCode);
				SmartAdCustomAdMobFullscreen.this.log("onAdFailedToLoad: " + errorCode);
			}
			
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				
				SmartAdCustomAdMobFullscreen.this.listener.onAdLoaded();
				SmartAdCustomAdMobFullscreen.this.log("onAdLoaded");
			}
			
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				
				SmartAdCustomAdMobFullscreen.this.listener.onAdClosed();
				SmartAdCustomAdMobFullscreen.this.log("onAdClosed");
			}

		};
	}
	
	private void load()
	{
		// Each load uses an AdRequest built with the default builder settings.
		this.interstitialAd.loadAd(new AdRequest.Builder().build());
	}
	
	@Override
	public void showInterstitial() {
		if (this.interstitialAd.isLoaded()) {
			this.interstitialAd.show();
			
			this.log("shoInterstitial()");
		}
		else
		{
			// If the ad has not loaded yet, a call to show reports a load failure with code 0
			// instead.
			this.listener.onAdFailedToLoad(0);
			
			this.log("onAdFailedToLoad(0)");
		}
	}


	@Override
	public void onDestroy() {
		this.log("onDestroy...........");
		
	}

	@Override
	public void onPause() {
		this.log("onPause............");
		
	}

	@Override
	public void onResume() {
		
		// The null check covers a resume that comes before any request; an ad that has already
		// loaded is kept rather than reloaded.
		if (this.interstitialAd != null && !this.interstitialAd.isLoaded()) {
			this.load();
		}
		
		this.log("onResume........");
	}
	
	private void log(String content)
	{
		MediationInformationHelper.instance().log(String.format("(%s) %s", this.getClass().getName() , content));
	}

}
