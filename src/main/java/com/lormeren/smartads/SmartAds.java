package com.lormeren.smartads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeren.billing.BillingManager;
import com.lormeren.logger.Logger;
import com.lormeren.smartads.adremote.Attribute;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.lormeren.smartads.helper.SmartAdsState;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartAds implements AdManagerEvents.AdManagerEventsListener {

	private static SmartAds instance;
	
	private static boolean initialized = false;
	private static boolean eventsRegistered = false;
	private static boolean receivedBannerMetrics = false;
	private static boolean shouldHideBanner = false;
	private static boolean shouldPreloadMediumRect = false;
	private static boolean forceLoadMR = false;
	
	private Activity currentActivity;
	private AdManager adManager;

	private static int eventsToEnableFullscreen = 10;
	private static boolean enableFullscreenAndDisableMediumRect = false;
	private static boolean startMatchAvailable = false;
	private static boolean endMatchAvailable = false;
	private static int currentNumberOfMatches = 0;

	private static boolean interstitialDisabled = false;
	private static long lastInterstitialExhibitionTime = 0;

	// GOOGLE PLAY SERVICES INVALID VERSION
	private static Dialog googlePlayServicesUpdateDialog = null;

	/**
	 * Creates the logger and AdManager in order, since registerEvents and isRemoveAdsPurchased
	 * depend on the AdManager instance.
	 */
	private SmartAds(Activity activity) {
		this.currentActivity = activity;

		Logger.create(activity, SmartAdsInformationHelper.getLibName());
		checkGooglePlayServicesAvailable(this.currentActivity);

		AdManager.createInstance(activity);
		this.adManager = AdManager.instance();

		this.registerEvents();

		// Ad loading starts only when remove ads has not been purchased.
		if(!this.isRemoveAdsPurchased()) {
			this.adManager.start();
		}
	}

	/**
	 * Defines an activity to be used throughout AdManager execution
	 * 
	 * It must be set in active state, otherwise it might produce undefined behavior.
	 * 
	 * @param activity - activity that is in foreground (active)
	 */
	public static void setActivity(Activity activity) {
		// The first call creates the singleton; later calls only swap the activity, which must be
		// in the foreground.
		if(instance == null) {
			instance = new SmartAds(activity);
		}

		instance.currentActivity = activity;
		AdManager.instance().setActivity(activity);
	}
	
	/**
	 * Returns the SmartAds singleton instance.
	 * @throws RuntimeException if an instance of SmartAds was not created yet.
	 * @return SmartAds singleton instance
	 */
	public static SmartAds getInstance() {
		if(instance == null) {
			throw new RuntimeException(
					"SmartAds.setActivity(activity) must be called at least once before calling SmartAds.getInstance()"
				);
		}
		
		return instance;
	}
	
	/**
	 * Verify if there are any problems with the Google Play Services available on the device.
	 */
	protected static boolean checkGooglePlayServicesAvailable(final Activity context) {
		if(context != null) {
			final int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
			if(result == ConnectionResult.SUCCESS) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) GooglePlayServices OK!", SmartAds.class.getName()));
                
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("google_play_services_available", true);
                    obj.put("google_play_services_version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);

                    SmartAdsState.setLibStateOnCrashlytics(context, obj.toString());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                
                return true;
            } else {
                SmartAdsInformationHelper.instance().log(String.format("(%s) GooglePlayServices NEEDS UPDATE!", SmartAds.class.getName()));
                
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("google_play_services_available", false);
                    obj.put("google_play_services_version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);

                    SmartAdsState.setLibStateOnCrashlytics(context, obj.toString());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                
                // opens the dialog that indicates that the player must update his/her app
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        // The static dialog reference keeps repeated checks from stacking several
                        // dialogs.
                        if(googlePlayServicesUpdateDialog == null) {
                            googlePlayServicesUpdateDialog = GoogleApiAvailability.getInstance().getErrorDialog(context, result, 1);
                            googlePlayServicesUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // routine to close the app
                                    googlePlayServicesUpdateDialog = null;
                                    System.runFinalization();
                                    System.exit(0);
                                }					
                            });
                            googlePlayServicesUpdateDialog.show();
                        }
                    }
                });
            }
		}
        
        return false;
	}

	/**
	 * Register to listen everything necessary for the singleton to operate
	 * 
	 * Everything posted by AdManager is listened.
	 */
	private void registerEvents() {
		// The static flag keeps listeners from being registered twice when registerEvents runs
		// again from onActivityResult.
		if(!eventsRegistered) {	
			eventsRegistered = true;

			AdManagerEvents.registerListener(this, "kadsReady");
			AdManagerEvents.registerListener(this, "konBannerMetrics");
			AdManagerEvents.registerListener(this, "kadsRemoved");
			AdManagerEvents.registerListener(this, "kadsRestored");
			AdManagerEvents.registerListener(this, "konDismissScreen");
			AdManagerEvents.registerListener(this, "konReadyToPresent");
			AdManagerEvents.registerListener(this, "konFailedToReceiveAd");
			AdManagerEvents.registerListener(this, "konReceiveAd");
		}
	}

	/**
	 * Stops listening to the events registered in registerEvents
	 * 
	 * Everything posted by AdManager is unregistered.
	 */
	private void unregisterEvents() {
		if(eventsRegistered) {	
			eventsRegistered = false;

			AdManagerEvents.unregisterListener(this, "kadsReady");
			AdManagerEvents.unregisterListener(this, "konBannerMetrics");
			AdManagerEvents.unregisterListener(this, "kadsRemoved");
			AdManagerEvents.unregisterListener(this, "kadsRestored");
			AdManagerEvents.unregisterListener(this, "konDismissScreen");
			AdManagerEvents.unregisterListener(this, "konReadyToPresent");
			AdManagerEvents.unregisterListener(this, "konFailedToReceiveAd");
			AdManagerEvents.unregisterListener(this, "konReceiveAd");
		}
	}

	/**
	 * Handles the events posted by AdManager on the UI thread.
	 */
	@Override
	public void onPostedEvent(String eventName, HashMap<String, Object> userInfo) {	
		// currentActivity must be set before any event arrives, since it is dereferenced here for
		// logging and dispatch.
		SmartAdsInformationHelper.instance().log(String.format("(%s) onPostedEvent, currentActivity class (%s)", getClass().getName(), currentActivity.getLocalClassName()));

		// Events may be posted from any thread; every handler below touches views or shared static
		// state and so is run on the UI thread of the current activity.
		this.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch(eventName) {
				case "kadsReady":
					onAdsReady();
					break;
				case "konBannerMetrics":
					onBannerMetrics(userInfo);
					break;
				case "kadsRemoved":
					onAdsRemoved();
					break;
				case "kadsRestored":
					onAdsRestored();
					break;
				case "konDismissScreen":
					onDismissScreen(userInfo);
					break;
				case "konReadyToPresent":
					onReadyToPresent(userInfo);
					break;
				case "konFailedToReceiveAd":
					onFailedToReceiveAd(userInfo);
					break;
				case "konReceiveAd":
					onReceiveAd(userInfo);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Runs once the ad model is ready. Attribute-driven settings are only read from here, so calls
	 * that happened earlier were deferred through shouldPreloadMediumRect and forceLoadMR.
	 */
	private void onAdsReady() {
		initialized = true;

		// removes requirement of waiting for banner metrics if the remove ads purchased
		// is already registered
		if(adManager.removeAdsPurchased()) {
			receivedBannerMetrics = true;
		}
		
		setMinEventsToShowFullscreen();
		setEnabledFullscreenAndDisableMediumRect();
		
		if(shouldPreloadMediumRect) {
			preloadMediumRect(forceLoadMR);
		}
	}

	/**
	 * Only the first metrics event for a SmartBanner is handled; it applies the visibility
	 * requested through disableBanner, enableBanner or setBannerHidden before the banner was
	 * measured.
	 */
	private void onBannerMetrics(HashMap<String, Object> userInfo) {		
		if(receivedBannerMetrics == false) {
			SmartAd ad = (SmartAd) userInfo.get("ad");
			if(ad.getClass() == SmartBanner.class) {
				receivedBannerMetrics = true;

				SmartAdsInformationHelper.instance().log(String.format("(%s) onBannerMetrics", getClass().getName()));

				// hides or shows the banner according to what's expected
				setBannerHidden(shouldHideBanner);
			}
		}	
	}


	private void onReceiveAd(HashMap<String, Object> userInfo) {
		SmartAd ad = (SmartAd) userInfo.get("ad");

		if(ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHSTART")) {
			startMatchAvailable = true;
		} else if(ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHEND")) {
			endMatchAvailable = true;
		}	
	}

	private void onFailedToReceiveAd(HashMap<String, Object> userInfo) {
		SmartAd ad = (SmartAd) userInfo.get("ad");

		if(ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHSTART")) {
			startMatchAvailable = false;
		} else if(ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHEND")) {
			endMatchAvailable = false;
		}
	}

	private void onReadyToPresent(HashMap<String, Object> userInfo) {
		boolean willShow = (boolean) userInfo.get("willShow");
		SmartAd ad = (SmartAd) userInfo.get("ad");

		if(willShow == false) {
			if(ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHSTART")) {
				SmartAdsInformationHelper.instance().log(String.format("(%s) will not show SINGLE_PLAYER_FULL_MATCHSTART", getClass().getName()));
			} else if(ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHEND")) {
				SmartAdsInformationHelper.instance().log(String.format("(%s) will not show SINGLE_PLAYER_FULL_MATCHEND", getClass().getName()));
			}
		} else {
			// Both a shown interstitial and its dismissal restart the cooldown, so the wait is
			// measured from whichever happened last.
			lastInterstitialExhibitionTime = new Date().getTime();
		}
	}

	private void onDismissScreen(HashMap<String, Object> userInfo) {
		lastInterstitialExhibitionTime = new Date().getTime();
		SmartAdsInformationHelper.instance().log(String.format("(%s) onDismissScreen - lastInterstitialExhibitionTime: %d", getClass().getName(), lastInterstitialExhibitionTime));
		// The in-game banner view is refreshed after a fullscreen closes.
		if((adManager.getAds() != null) && (adManager.getAds().getBannerInGameSinglePlayer() != null)) {
			adManager.getAds().getBannerInGameSinglePlayer().updateBannerView();
		}

		SmartAd ad = (SmartAd) userInfo.get("ad");

		if(ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHSTART")) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) SINGLE_PLAYER_FULL_MATCHSTART closed", getClass().getName()));
		} else if(ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHEND")) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) SINGLE_PLAYER_FULL_MATCHEND closed", getClass().getName()));
		}
	}
	
	/**
	 * True until the match count reaches the threshold; with the default of 10, matches 0 through
	 * 9 keep in-game fullscreen disabled.
	 */
	private boolean fullscreenIsDisabled() {
		return (currentNumberOfMatches < eventsToEnableFullscreen);
	}
	
	/**
	 * Start and end fullscreens and the medium rect are always allowed unless the remote flag
	 * makes fullscreen replace the medium rect, in which case they wait for the match threshold.
	 */
	private boolean startAndEndAndMediumIsEnabled() {
		return ((currentNumberOfMatches >= eventsToEnableFullscreen) || !enableFullscreenAndDisableMediumRect);
	}

	/**
	 * Counts one finished match; the counter is reset to 0 whenever a start or end interstitial is
	 * requested, so the threshold is counted from the last one.
	 */
	public void dealEndGame() {
		currentNumberOfMatches++;
		if(currentNumberOfMatches >= eventsToEnableFullscreen) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) ***** enabling ingame fullscreen", getClass().getName()));
			adManager.setInGameInterstitialEnabled(true);

			// destroying medium rect if the param to enable fullscreen and disable medium rect 
			// is enabled as well
			if((adManager.getAds().getMediumRectangle() != null) && enableFullscreenAndDisableMediumRect) {
				adManager.getAds().getMediumRectangle().destroy();
			} 
		}
	}

	/**
	 * Reads the minimum events to show fullscreen from the ad model and applies it
	 */
	private void setMinEventsToShowFullscreen() {
		// The attribute must be a decimal integer; any other text makes Integer.valueOf throw
		// NumberFormatException on the UI thread.
		if(adManager.getAttribute("events_to_enable_fullscreen") != null) {
			// fetching current minimum events to show fullscreen
			eventsToEnableFullscreen = Integer.valueOf(adManager.getAttribute("events_to_enable_fullscreen"));
		}

		SmartAdsInformationHelper.instance().log(String.format("(%s) Minimum events to show fullscreen: %d", getClass().getName(), eventsToEnableFullscreen));

		if(fullscreenIsDisabled()) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) **** disabling ingame fullscreen", getClass().getName()));
			adManager.setInGameInterstitialEnabled(false);
		} else {
			// destroying medium rect if the param to enable fullscreen and disable medium rect 
			// is enabled as well
			if((adManager.getAds().getMediumRectangle() != null) && enableFullscreenAndDisableMediumRect) {
				adManager.getAds().getMediumRectangle().destroy();
			}
		}
	}

	/**
	 * Reads from the ad model whether fullscreen replaces the medium rect and applies it
	 */
	private void setEnabledFullscreenAndDisableMediumRect() {
		if(adManager.getAttribute("enable_fullscreen_and_disable_medium_rect") != null) {
			// fetching whether fullscreen is enabled and medium rect disabled
			enableFullscreenAndDisableMediumRect = Integer.valueOf(adManager.getAttribute("enable_fullscreen_and_disable_medium_rect")) == 1;
		}

		SmartAdsInformationHelper.instance().log(String.format("(%s) Minimum events to show fullscreen: %d", getClass().getName(), eventsToEnableFullscreen));

		if(fullscreenIsDisabled()) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) - **** disabling ingame fullscreen", getClass().getName()));
			adManager.setInGameInterstitialEnabled(false);
		} else {
			// destroying medium rect if the param to enable fullscreen and disable medium rect 
			// is enabled as well
			if((adManager.getAds().getMediumRectangle() != null) && enableFullscreenAndDisableMediumRect) {
				adManager.getAds().getMediumRectangle().destroy();
			}
		}
	}

	/**
	 * The banner counts as showing only after its metrics arrived, it exists, and it is enabled.
	 */
	public boolean isShowingBanner() {
		return 
			receivedBannerMetrics && 
			(adManager.getAds() != null) && 
			(adManager.getAds().getBannerInGameSinglePlayer() != null) &&
			adManager.getAds().getBannerInGameSinglePlayer().isEnabled() && 
			!isBannerHidden();
	}

	/**
	 * Hides banner if it's shown.
	 */
	public void disableBanner() {
		// The flag is recorded immediately so onBannerMetrics can apply it later if the banner has
		// not been measured yet.
		shouldHideBanner = true;

		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(receivedBannerMetrics && (adManager.getAds() != null) && (adManager.getAds().getBannerInGameSinglePlayer() != null)) {
					adManager.getAds().getBannerInGameSinglePlayer().setEnabled(false);
				}
			}
		});
	}

	/**
	 * Shows banner if it's hidden.
	 */
	public void enableBanner() {
		shouldHideBanner = false;

		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(receivedBannerMetrics && (adManager.getAds() != null) && (adManager.getAds().getBannerInGameSinglePlayer() != null)) {
					adManager.getAds().getBannerInGameSinglePlayer().setEnabled(true);
				}
			}
		});
	}

	/**
	 * Disables all interstitial placements (start, end and inGame) 
	 */
	public void disableInterstitial() {
		interstitialDisabled = true;
	}

	/**
	 * Enables all interstitial placements (start, end and inGame) 
	 */
	public void enableInterstitial() {
		interstitialDisabled = false;
	}

	/**
	 * Return if banner is hidden
	 *
	 * @return returns true if banner is hidden, otherwise returns false
	 */
	public boolean isBannerHidden() {
		// Without ads or a banner this reports not hidden.
		return ((adManager.getAds() != null) && (adManager.getAds().getBannerInGameSinglePlayer() != null)) ? !adManager.getAds().getBannerInGameSinglePlayer().isEnabled() : false;
	}

	/**
	 * Sets banner visibility
	 */
	public void setBannerHidden(final boolean hidden) {
		// Unlike disableBanner and enableBanner, this applies the state without waiting for banner
		// metrics.
		shouldHideBanner = hidden;

		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if((adManager.getAds() != null) && (adManager.getAds().getBannerInGameSinglePlayer() != null)) {
					adManager.getAds().getBannerInGameSinglePlayer().setEnabled(!hidden);
				}
			}
		});
	}

	/**
	 * Returns false while the interstitial cooldown from the ad model has not elapsed since the
	 * last shown or dismissed interstitial. With a cooldown of 30 seconds the limit is 30000 ms,
	 * so an elapsed time of 12000 ms blocks the placement. Without an ad model the cooldown is 0
	 * and any placement passes.
	 */
	@SuppressLint("DefaultLocale")
	private boolean canShowInterstitial(final String placementName) {
		long now = new Date().getTime();
		long elapsed = now - lastInterstitialExhibitionTime;
		long coolDown = 0;

		if(adManager.getAdModel() != null) {
			coolDown = adManager.getAdModel().getInterstitialExhibitionCooldownInSec() * 1000;
		}

		if (elapsed < coolDown) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) Interstitial won't show, cooldown time not reached (%s) - cool down: %d, elapsed: %d", 
																						getClass().getName(), placementName, coolDown, elapsed));

			// posts a "will not show" event so listeners know this placement won't be presented
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					SmartAdsInformationHelper.instance().log(String.format("(%s) Posting event <<<<<<", getClass().getName()));
					HashMap<String, Object> userInfo = new HashMap<String, Object>();
					// A fresh SmartAd that carries only the placement identifier is enough for
					// onReadyToPresent, which reads just "willShow" and the identifier.
					SmartAd ad = new SmartAd();
					ad.setIdentifier(placementName);

					userInfo.put("ad", ad);
					userInfo.put("willShow", false);

					AdManagerEvents.post("konReadyToPresent", userInfo);
					SmartAdsInformationHelper.instance().log(String.format("(%s) >>>> Event posted! ", getClass().getName()));
				}
			}, 100);

			return false;
		}

		SmartAdsInformationHelper.instance().log(String.format("(%s) Interstitial can be shown, cooldown time reached (%s) - cool down: %d, elapsed: %d", 
				getClass().getName(), placementName, coolDown, elapsed));

		return true;
	}

	/**
	 * Shows fullscreen at match start on Single Player if eligible for showing, otherwise nothing happens
	 */
	public void showStartMatchSinglePlayer() {
		if(interstitialDisabled) {
			return;
		}

		// The order of checks matters: canShowInterstitial is evaluated last so that a "will not
		// show" event is only posted when ads are not removed and the match threshold allows the
		// placement.
		if(!adManager.removeAdsPurchased() && startAndEndAndMediumIsEnabled() && canShowInterstitial("SINGLE_PLAYER_FULL_MATCHSTART")) {
			currentNumberOfMatches = 0;
			adManager.showMatchStartSinglePlayer();			
		}
	}

	/**
	 * Shows fullscreen at match end on Single Player if eligible for showing, otherwise nothing happens
	 */
	public void showEndMatchSinglePlayer() {
		if(interstitialDisabled) {
			return;
		}

		if(!adManager.removeAdsPurchased() && startAndEndAndMediumIsEnabled() && canShowInterstitial("SINGLE_PLAYER_FULL_MATCHEND")) {
			currentNumberOfMatches = 0;
			adManager.showMatchEndSinglePlayer();		
		}


	}

	/**
	 * Shows fullscreen at match start on Multi Player if eligible for showing, otherwise nothing happens
	 */
	public void showStartMatchMultiPlayer() {
		if(interstitialDisabled) {
			return;
		}

		if(!adManager.removeAdsPurchased() && startAndEndAndMediumIsEnabled() && canShowInterstitial("MULTI_PLAYER_FULL_MATCHSTART")) {
			currentNumberOfMatches = 0;
			adManager.showMatchStartMultiplayer();			
		}
	}

	/**
	 * Shows fullscreen at match end on Multi Player if eligible for showing, otherwise nothing happens
	 */
	public void showEndMatchMultiPlayer() {
		if(interstitialDisabled) {
			return;
		}

		// Unlike the other three placements, the cooldown check runs first here, so a "will not
		// show" event may be posted even when remove ads is purchased or the match threshold
		// blocks the placement.
		if(canShowInterstitial("MULTI_PLAYER_FULL_MATCHEND") && !adManager.removeAdsPurchased() && startAndEndAndMediumIsEnabled()) {
			currentNumberOfMatches = 0;
			adManager.showMatchEndMultiplayer();		
		}
	}

	/**
	 * Preloads medium rect
	 */
	public void preloadMediumRect(boolean forceLoad) {
		// getMediumRectangle is dereferenced here without a null check, so the ads must already
		// exist when this is called.
		SmartBannerPosition pos = SmartBannerPosition.BOTTOM_CENTER;
		adManager.getAds().getMediumRectangle().setPosition(pos);
		
		if(!adManager.removeAdsPurchased()) {
			if(initialized) {			
				// If called before the ads are ready, the request is stored and replayed from
				// onAdsReady.
				if(fullscreenIsDisabled() || !enableFullscreenAndDisableMediumRect) {
					adManager.preloadMediumRect(forceLoad);
				}
			} else {
				shouldPreloadMediumRect = true;
				forceLoadMR = forceLoad;
			}
		}
	}
	
	/**
	 * Shows medium rect if the minimum match count has not been reached
	 */
	public boolean showMediumRect(long delay) {
		boolean willShow = false;
		// The medium rect is offered only while fullscreen has not replaced it; the return value
		// is false when it is skipped.
		if(!adManager.removeAdsPurchased() && (fullscreenIsDisabled() || !enableFullscreenAndDisableMediumRect)) {
			willShow = adManager.showMediumRect(delay);
		}
		
		return willShow;
	}

	public void hideMediumRect() {
		if(!adManager.removeAdsPurchased()) {
			adManager.hideMediumRect();
		}
	}
	
	/**
	 * Call this to register an event and then try to show a fullscreen, if the minimum events threshold is reached
	 * and the cooldown time is overcome
	 */
	public void registerEventAndTryToShow() {
		// Both a remote "interstitial disabled" state and a remove ads purchase make this a no-op.
		if(interstitialDisabled || adManager.removeAdsPurchased()) {
			return;
		}
		
		adManager.registerEventAndTryToShow();
	}

	/**
	 * This pauses the SmartAd
	 */
	public void pause() {
		if(adManager.getAds() != null) {
			adManager.getAds().pause();
		}
	}

	/**
	 * This resumes the SmartAd.
	 * 
	 * It must be called inside the onResume() from the main class that is initializing this lib.
	 * @param activity 
	 */
	public void resume(Activity activity) {
		// Refreshes the stored activity so later UI-thread posts use the resumed one.
		setActivity(activity);
		
		if(adManager.getAds() != null) {
			adManager.getAds().resume();
		}
		
		// Reapplies the hidden banner state on every resume once remove ads is purchased.
		if(this.isRemoveAdsPurchased()) {
			this.disableBanner();
		}
	}


	/**
	 * Starts the SmartAd
	 * 
	 * It must be called inside the onStart() from the main class that is initializing this lib. 
	 */
	public void start() {
		if(BillingManager.instance() != null) {
			BillingManager.instance().bindService();
		}
	}

	/**
	 * Stops the SmartAd
	 * It must be called inside the onStop() from the main class that is initializing this lib. 
	 */
	public void stop() {
		if(BillingManager.instance() != null) {
			BillingManager.instance().unbindService();
		}
	}

	/**
	 * Initializes the purchase process for removeAds
	 */
	public void purchaseRemoveAds() {
		if(!adManager.removeAdsPurchased()) {
			adManager.purchaseRemoveAds();
		}
	}

	/**
	 * Initializes the restore purchase process for removeAds
	 */
	public void restorePurchases() {
		if(!adManager.removeAdsPurchased()) {
			adManager.restorePurchases();
		}
	}

	/**
	 * Returns if the game has or not remove ads purchase
	 * 
	 * @return Returns if the game has or not remove ads purchase
	 */
	public boolean isRemoveAdsPurchased() {
		return this.adManager.removeAdsPurchased();
	}

	/**
	 * Sends whether the player is VIP or not so that it must not watch ads
	 * 
	 * @param value
	 */
	public void registerPlayerVip(boolean value) {
		adManager.registerPlayerVipStatus(value);
	}

	private void onAdsRemoved() {
		this.disableBanner();
	}

	private void onAdsRestored() {
		this.disableBanner();
	}

	/**
	 * Handles the result from purchase
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// The result can come back to a recreated activity, so the activity and listeners are set
		// again before forwarding.
		this.setActivity(activity);
		this.registerEvents();
		AdManager.instance().onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Get Banner Position based on ad model
	 * 
	 * @return SmartBannerPosition position of the banner
	 */
	public SmartBannerPosition getBannerPosition() {
		return this.adManager != null ? adManager.getBannerPosition() : SmartBannerPosition.BOTTOM_CENTER;
	}
	
	/**
	 * Get Banner Size based on ad model
	 * 
	 * @return com.google.android.gms.ads.AdSize size of the banner
	 */
	public AdSize getBannerSize() {
		return this.adManager != null ? adManager.getBannerSize() : AdSize.BANNER;
	}
	
	/**
	 * Returns the value of the given attribute from the ad model parameters
	 * 
	 * @return the attribute value, or null if not found
	 */
	public String getAttribute(String attributeName) {
		if(this.adManager != null && adManager.getAdModel() != null) {
			// Linear search; the first attribute whose name matches wins when names repeat.
			for(int i=0; i < adManager.getAdModel().getParameters().size(); i++) {
				if(((Attribute) adManager.getAdModel().getParameters().get(i)).getAttribute().equals(attributeName)) {
					return ((Attribute) adManager.getAdModel().getParameters().get(i)).getValue();
				}
			}
		}
		
		return null;
	}

	/**
	 * Sets up the banner container size expecting width and height in the layout pixel size.
	 *
	 * @param adContainer A ViewGroup used by the developer for showing house ads.
	 */
	public void setupBannerContainerSize(final ViewGroup adContainer, final int width, final int height) {
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The container must sit in a RelativeLayout, otherwise this cast throws
				// ClassCastException on the UI thread.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
				params.width = width;
				params.height = height;
				adContainer.setLayoutParams(params);
				adContainer.requestLayout();
			}
		});
	}

	/**
	 * Sets up the banner container background color, if not defined by AdModel.
	 *
	 * @param adContainer A ViewGroup used by the developer for showing house ads.
	 */
	public void setupBannerContainerBackground(final ViewGroup adContainer, final int red, final int green, final int blue, final int alpha) {
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Color.argb takes alpha first and each channel in the range 0 to 255.
				adContainer.setBackgroundColor(Color.argb(alpha, red, green, blue));
				adContainer.invalidate();
			}
		});
	}

	/**
	 * Sets up the banner container margins, if not defined by AdModel.
	 *
	 * @param adContainer A ViewGroup used by the developer for showing house ads.
	 */
	public void setupBannerContainerMargins(final ViewGroup adContainer, final int left, final int top,
	                                        final int right, final int bottom) {
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
				params.leftMargin = left;
				params.topMargin = top;
				params.rightMargin = right;
				params.bottomMargin = bottom;
				adContainer.setLayoutParams(params);
				adContainer.requestLayout();
			}
		});
	}

	/**
	 * Sets up the banner container gravity, if not defined by AdModel.
	 * Allowed gravity values are: Gravity.TOP, Gravity.BOTTOM, Gravity.START, Gravity.END
	 * and Gravity.CENTER
	 *
	 * @param adContainer A ViewGroup used by the developer for showing house ads.
	 */
	public void setupBannerGravity(final ViewGroup adContainer, final int gravity) {
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
				// Gravity.TOP and BOTTOM each include the axis-specified bit, so CENTER (both axes
				// centered) does not match them, but a gravity such as TOP also does not match
				// CENTER; combined values like TOP|CENTER add several rules at once.
				if ((gravity & Gravity.TOP) == Gravity.TOP) {
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}
				if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
				if ((gravity & Gravity.CENTER) == Gravity.CENTER) {
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
				}
				// Gravity.START and END carry the relative-direction bit, so plain Gravity.LEFT or
				// Gravity.RIGHT do not match these tests and add no horizontal rule.
				if ((gravity & Gravity.START) == Gravity.START) {
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				if ((gravity & Gravity.END) == Gravity.END) {
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				adContainer.setLayoutParams(params);
				adContainer.requestLayout();
			}
		});
	}

}
