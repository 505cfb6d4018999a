/*
 * Serves AppLovin interstitials through AdMob custom-event mediation. requestInterstitialAd stores
 * the context and mediation listener and asks AppLovin for the next interstitial. The loaded ad is
 * kept in lastAd, and showInterstitial later shows it in an AppLovin dialog. Load results and the
 * showing are posted to the main looper. onDestroy clears all three fields, which showInterstitial
 * checks before showing.
 */
package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.lormeren.smartads.AdManager;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class CustomAppLovinInter implements CustomEventInterstitial {
	private Context context;
	private CustomEventInterstitialListener mListener;
	/**
	 * Set from the AppLovin load callback and read by showInterstitial, so a call to show before a
	 * load succeeds only logs.
	 */
	private AppLovinAd lastAd;
	
	public CustomAppLovinInter() {
		this.log("instance created for AppLovin Interstitial....");
	}
	
	@Override
	public void onPause() {
		this.log("onPause...");
	}

	@Override
	public void onResume() {
		this.log("onResume...");
	}


	@Override
	public void onDestroy() {
		this.log("onDestroy...");
		// After these are cleared, a later showInterstitial only logs and returns, and a load
		// callback still pending on the main thread skips onAdLoaded.
		lastAd = null;
		context = null;
		mListener = null;
	}



	@Override
	public void requestInterstitialAd(Context context,
			final CustomEventInterstitialListener customEventInterstitialListener, String serverParameter,
			MediationAdRequest mediationAdRequest, Bundle mediationExtras) {

		this.log("requestInterstitialAd:  network: AppLovin ");

		this.context = context;
		this.mListener = customEventInterstitialListener;

		// Gets the SDK from the activity held by AdManager, not from the context argument.
		AppLovinSdk sdk = AppLovinSdk.getInstance(AdManager.instance().getActivity());
		
		
		sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener()
		{
			@Override
			public void adReceived(AppLovinAd loadedAd)
			{
				log("adReceived - AppLovin " + loadedAd);
				// Stored on the callback's thread before posting, so the ad is kept even if the
				// listener is cleared later.
				lastAd = loadedAd;

				// Listener calls are posted to the main thread through a Handler on the main
				// looper.
				Handler mainHandler = new Handler(Looper.getMainLooper());

				Runnable myRunnable = new Runnable() {
				    @Override
				    public void run() {
				    	log("onAdLoaded");
				    	// Runs later on the main thread; if onDestroy has already cleared
				    	// mListener by then, there is no listener to notify.
				    	if (mListener != null) {
				    		mListener.onAdLoaded();
				    	}
				    }
				}; 

				mainHandler.post(myRunnable);
			}

			@Override
			public void failedToReceiveAd(int errorCode)
			{
				log("adFailedToLoad - AppLovin ");
				Handler mainHandler = new Handler(Looper.getMainLooper());

				Runnable myRunnable = new Runnable() {
				    @Override
				    public void run() {
				    	log("onFailedToLoadAd");
				    	// Reports code 3 whatever errorCode AppLovin passes.
				    	mListener.onAdFailedToLoad(3);
				    }
				}; 

				mainHandler.post(myRunnable);
			}
		});
		
        
	}

	@Override
	public void showInterstitial() {
		this.log("showInterstitial...");

		// Each failed check only logs and returns; nothing is reported to the listener in these
		// cases.
		if (lastAd == null) {
			this.log("ad is null, won't show");
		} else if (context == null) {
			this.log("context is null, won't show");
		} else if (mListener == null) {
			this.log("listener is null, won't show");
		} else {


			Handler mainHandler = new Handler(Looper.getMainLooper());

			Runnable myRunnable = new Runnable() {
			    @Override
			    public void run() {

					// The dialog takes its SDK from the stored context but its activity from
					// AdManager.
					final AppLovinInterstitialAdDialog interstitialAdDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), AdManager.instance().getActivity());
					interstitialAdDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
						@Override
						public void adHidden(AppLovinAd ad) {
							log("onAdClosed");
							if (mListener != null) {
								mListener.onAdClosed();
							}
						}

						@Override
						public void adDisplayed(AppLovinAd ad) {
							mListener.onAdOpened();
							log("onAdOpened");
						}
					});



					log("calling showAndRender");
					// Shows the stored lastAd rather than loading a new one; display events reach
					// mListener through the listener set above.
					interstitialAdDialog.showAndRender(lastAd);
			    }
			}; 

			mainHandler.post(myRunnable);
		}
	}

	private void log(String content)
	{
		MediationInformationHelper.instance().log(String.format("(%s) %s", this.getClass().getName() , content));
	}
}
