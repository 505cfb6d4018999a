/*
 * Adapts the Vungle SDK to the mediation custom interstitial contract. A request stores the
 * mediation listener, initialises Vungle with the activity held by AdManager and registers one
 * event listener. Vungle's callbacks are then re-posted to the main looper before they reach the
 * mediation listener, and a shared flag tracks whether an ad is currently playing.
 * showInterstitial plays a cached ad if there is one; otherwise it reports a failure and a close
 * at once.
 */
package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lormeren.smartads.AdManager;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class SmartAdCustomVungle implements CustomEventInterstitial {

	private CustomEventInterstitialListener listener;
	/**
	 * Set on the SDK callback thread when playback starts and cleared on the main thread when it
	 * ends; read only by onAdPlayableChanged.
	 */
	private boolean adIsBeingShown = false;
	private final VunglePub vungle;

	public SmartAdCustomVungle() {
		log("instance created....");
		vungle = VunglePub.getInstance();
	}

	private void log(String text) {
		MediationInformationHelper.instance().log(String.format("(%s) %s", getClass().getName(), text));
	}
	
	@Override
	public void requestInterstitialAd(Context context,
			CustomEventInterstitialListener listener, String serverParameter,
			MediationAdRequest mediationRequest, Bundle bundle) {
		
		log("requestInterstitialAd: Vungle " + serverParameter);
		
		this.listener = listener;
		// Uses the activity from AdManager rather than the context handed in by mediation.
		vungle.init(AdManager.instance().getActivity(), serverParameter);
		vungle.addEventListeners(vungleListener);
		
		// report an already cached ad right away
		if (vungle.isAdPlayable()) {
			// Goes through the same path as an SDK callback, so a cached ad still produces an
			// onAdLoaded posted to the main thread.
			vungleListener.onAdPlayableChanged(true);
		}
	}

	@Override
	public void showInterstitial() {
		log("showInterstitial...");
		
		if (vungle.isAdPlayable()) {
			
			log("VunglePub ad will be played...");
			AdConfig adConfig = new AdConfig();
			// Plays every ad as incentivized with sound on.
			adConfig.setIncentivized(true);
			adConfig.setSoundEnabled(true);

			vungle.playAd(adConfig);
			
		} else {
			
			log("Vungle ad not available, won't show");
			if (listener != null) {
				// With no playable ad the caller gets a failure with code 0 followed by a close,
				// so it does not wait for a close that never comes.
				listener.onAdFailedToLoad(0);
				listener.onAdClosed();
			}
		}
	}

	@Override
	public void onDestroy() {
		log("onDestroy...");
		// Only detaches event listeners; Vungle keeps its own state.
		vungle.clearEventListeners();
	}

	@Override
	public void onPause() {
		log("onPause...");
		vungle.onPause();
	}

	@Override
	public void onResume() {
		log("onResume...");
		vungle.onResume();
	}

	private EventListener vungleListener = new EventListener() {

		@Override
		public void onAdEnd(boolean wasSuccessfulView,
				boolean wasCallToActionClicked) {

			log("onAdEnd: " + wasSuccessfulView);

			Handler mainHandler = new Handler(Looper.getMainLooper());

			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					adIsBeingShown = false;
					log("onAdClosed");
					if (listener != null) {
						listener.onAdClosed();
					}
				}
			});
		}

		@Override
		public void onAdStart() {
			
			log("onAdStart...");
			// Set before posting, so a playability change that arrives during playback already
			// sees it.
			adIsBeingShown = true;

			// Forward the callback on the main thread.
			Handler mainHandler = new Handler(Looper.getMainLooper());

			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					
					log("onAdOpened");
					if (listener != null) {
						listener.onAdOpened();
					}
				}
			});
		}

		@Override
		public void onAdUnavailable(String reason) {

			log("onAdUnavailable: " + reason);

			Handler mainHandler = new Handler(Looper.getMainLooper());

			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					log("onAdUnavailable");

					if (listener != null) {
						// Every Vungle failure is reported as error code 0; the reason string only
						// goes to the log.
						listener.onAdFailedToLoad(0);
					}
				}
			});
		}

		@Override
		public void onAdPlayableChanged(final boolean playable) {

			log("onAdPlayableChange: " + playable);

			Handler mainHandler = new Handler(Looper.getMainLooper());

			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					log("onAdPlayableChange");

					if (listener != null) {
						if (playable) {
							log("onAdPlayableChange: ad loaded");
							listener.onAdLoaded();
						} else if (!adIsBeingShown) {
							log("onAdPlayableChange: error");
							listener.onAdFailedToLoad(0); // error!
						}

					}
				}
			});
		}

		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis,
				int videoDurationMillis) {

			log("onVideoView: " + isCompletedView + ", " + watchedMillis + ", "
					+ videoDurationMillis);
		}
	};
}
