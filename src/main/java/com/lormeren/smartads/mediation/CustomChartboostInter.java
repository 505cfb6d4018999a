package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.lormeren.smartads.AdManager;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * Implementation of {@link CustomEventInterstitial} for the Chartboost SDK.
 *
 */
public class CustomChartboostInter implements CustomEventInterstitial{
	
	private Context context;
    private  CustomEventInterstitialListener mListener;  
    /**
     * Every cache and show call uses this one location.
     */
    private String mLocation ="Default";
	
	public CustomChartboostInter() {
		
		this.log("instance created for Chartboost Interstitial....");
	}
	
	@Override
	public void onPause() {
		this.log("onPause...");
		// Chartboost lifecycle calls always use the AdManager activity.
		Chartboost.onPause(AdManager.instance().getActivity());
	}


	@Override
	public void onResume() {
		this.log("onResume...");
		Chartboost.onResume(AdManager.instance().getActivity());
		
	}


	@Override
	public void onDestroy() {
		this.log("onDestroy...");
		
		// After the SDK is destroyed the fields are cleared, so later posted callbacks have no
		// listener.
		Chartboost.onDestroy(AdManager.instance().getActivity());
		
		context = null;
		mListener = null;
	}



	@Override
	public void requestInterstitialAd(Context context,
			final CustomEventInterstitialListener customEventInterstitialListener, String serverParameter,
			MediationAdRequest mediationAdRequest, Bundle mediationExtras) {

		this.log("requestInterstitialAd:  network: Chartboost ");

		this.context = context;
		this.mListener = customEventInterstitialListener;
		
		// Expected format: "<appId>,<appSignature>"
		String[] params = serverParameter.split(",");
		// Any other number of comma-separated parts fails the request with code 0, posted to the
		// main thread.
		if (params.length != 2)
		{
			Handler mainHandler = new Handler(Looper.getMainLooper());

			Runnable myRunnable = new Runnable() {
			    @Override
			    public void run() {
			    	mListener.onAdFailedToLoad(0);
			    }
			}; 

			mainHandler.post(myRunnable);
		}
		else
		{
		    		    
		    
		    try
		    {
		    		    	        
		        // The SDK is started and its delegate replaced on every request; only the newest
		        // listener receives events.
		        Chartboost.startWithAppId(AdManager.instance().getActivity(), params[0], params[1]);
		        Chartboost.setDelegate(new  ChartboostDelegate() {
		        	
		        	/**
		        	 * Called after an interstitial has been loaded from the Chartboost API servers
		        	 * and cached locally.
		        	 * <p>
		        	 * The location parameter identifies the location for the Chartboost impression,
		        	 * which can be useful for keeping track of which in-game scenes are performing.
		        	 * The default location is "Default".
		        	 *
		        	 * @param location The location for the Chartboost impression type.
		        	 */
		        	@Override
		            public void didCacheInterstitial(String location) {
		                // Each delegate callback is posted to the main looper so AdMob sees it on
		                // the UI thread.
		                super.didCacheInterstitial(location);
		                log("didCacheInterstitial");
		                
			        	Handler mainHandler = new Handler(Looper.getMainLooper());

						Runnable myRunnable = new Runnable() {
						    @Override
						    public void run() {
						    	if (mListener != null) {
						    		mListener.onAdLoaded();
						    	}
						    }
						}; 

						mainHandler.post(myRunnable);
		                

		            }
		            
		        	/**
		        	 * Called after an interstitial has failed to load.
		        	 *
		        	 * @param location The location for the Chartboost impression type.
		        	 */
		        	@Override
		            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
		            {
		                // All Chartboost load errors become AdMob code 3, while the original error
		                // is kept in the log.
		                super.didFailToLoadInterstitial(location, error);
		                log("didFailToLoadInterstitial: " + error);
		                 
		                Handler mainHandler = new Handler(Looper.getMainLooper());

						Runnable myRunnable = new Runnable() {
						    @Override
						    public void run() {
						    	mListener.onAdFailedToLoad(3);
						    }
						}; 

						mainHandler.post(myRunnable);
		            }

		        	/**
		        	 * Called after an interstitial has been dismissed.
		        	 *
		        	 * @param location The location for the Chartboost impression type.
		        	 */
		        	@Override
		            public void didDismissInterstitial(String location)
		            {
		                // Both the dismiss and close callbacks call onAdClosed, so one ad may
		                // report closed twice.
		                super.didDismissInterstitial(location);
		                log("didDismissInterstitial");
		                
		                Handler mainHandler = new Handler(Looper.getMainLooper());

						Runnable myRunnable = new Runnable() {
						    @Override
						    public void run() {
						    	if (mListener != null) {
						    		mListener.onAdClosed();
						    	}
						    }}; 

						mainHandler.post(myRunnable);
		            }
		        	
		        	/**
		        	 * Called after an interstitial has been closed.
		        	 *
		        	 * @param location The location for the Chartboost impression type.
		        	 */
		        	@Override
		            public void didCloseInterstitial(String location) {
		                super.didCloseInterstitial(location);
		                log("didCloseInterstitial");
		                
		                Handler mainHandler = new Handler(Looper.getMainLooper());

						Runnable myRunnable = new Runnable() {
						    @Override
						    public void run() {
						    	if (mListener != null) {
						    		mListener.onAdClosed();
						    	}
						    }
						}; 

						mainHandler.post(myRunnable);
		           
		            }
		        	
		        	/**
		        	 * Called after an interstitial has been clicked.
		        	 *
		        	 * @param location The location for the Chartboost impression type.
		        	 */
		        	@Override
		            public void didClickInterstitial(String location)
		            {
		                super.didClickInterstitial(location);
		                log("didClickInterstitial");
		                
		                Handler mainHandler = new Handler(Looper.getMainLooper());

						Runnable myRunnable = new Runnable() {
						    @Override
						    public void run() {
						    	mListener.onAdClicked();
						    }
						}; 

						mainHandler.post(myRunnable);
		            }

		        	
		        	/**
		        	 * Called after a cached interstitial has been displayed on screen.
		        	 *
		        	 * @param location The location for the Chartboost impression type.
		        	 */
		        	@Override
		            public void didDisplayInterstitial(String location) {
		                super.didDisplayInterstitial(location);
		                log("didDisplayInterstitial");
		                
		                Handler mainHandler = new Handler(Looper.getMainLooper());

						Runnable myRunnable = new Runnable() {
						    @Override
						    public void run() {
						    	mListener.onAdOpened();
						    }
						}; 

						mainHandler.post(myRunnable);
		            }
		        });
		        
		        
				// onCreate and onStart follow setDelegate, so the delegate is already set when the
				// SDK begins.
				Chartboost.onCreate(AdManager.instance().getActivity());
				Chartboost.onStart(AdManager.instance().getActivity());
					
				   // If an ad is ready to be presented, trigger the "loaded" method
		        if(Chartboost.hasInterstitial(mLocation))
		        {
		        	// An ad cached earlier is reported as loaded right away, without fetching
		        	// again.
		        	Chartboost.getDelegate().didCacheInterstitial(mLocation);
		        }
		        else
		        {
		        	// Otherwise the load result arrives later through the delegate.
		        	Chartboost.cacheInterstitial(mLocation);
		        }
		    }
		    catch(NullPointerException e)
		    {
		    	// These failures are reported directly on the calling thread, not posted like the
		    	// others.
		    	log("NullPointerException raised when trying to request an interstitial ad");
		    	mListener.onAdFailedToLoad(0);
		    	
		    }
		    catch(IllegalStateException e)
		    {
		    	log("IllegalStateException raised when trying to request an interstitial ad");
		    	mListener.onAdFailedToLoad(0);
		    	
		    }
		}	      
	}


	@Override
	public void showInterstitial() {
		this.log("showInterstitial...");
		
		Handler mainHandler = new Handler(Looper.getMainLooper());

		Runnable myRunnable = new Runnable() {
		    @Override
		    public void run() {
		    	// Nothing checks that an ad is cached; the outcome comes only through the
		    	// delegate.
		    	Chartboost.showInterstitial(mLocation);
		    }
		}; 

		mainHandler.post(myRunnable);
		
		
	}

	private void log(String content)
	{
		MediationInformationHelper.instance().log(String.format("(%s) %s", this.getClass().getName() , content));
	}
}
