package com.lormeren.billing;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;

public class BillingManager extends StoreItemManager {

	/**
	 * Listener that should be notified of in app billing purchases and
	 * subscriptions resulting events.
	 */
	public interface BillingManagerListener extends StoreItemManagerListener {};
	
	/**
	 * Listener that should be notified of in app billing products consumption
	 * resulting event.
	 */
	public interface BillingConsumptionListener {

		/**
		 * Called when a {@link BillingManager#consumePurchase(PurchaseData, BillingConsumptionListener)} call is finished.
		 * @param success <b>true</b> if the product was consumed successfully. <b>false</b> otherwise.
		 * @param purchaseData Details about the product that was tried to consume.
		 */
		public void onConsumptionFinished(boolean success, PurchaseData purchaseData);
		
	}
	
	/**
	 * Creates a {@link BillingManager} instance. This instance will be used in all
	 * in app billing interactions exposed by this class.
	 * @param context The context to be used for billing components initialization.
	 */
	public static void createInstance(Context context) {
		// Later calls are ignored, so the first context passed is the one kept.
		if (instance == null) {
			instance = new BillingManager(context);
		}
	}
	
	/**
	 * Gets the {@link BillingManager} instance that was previously created via a {@link BillingManager#createInstance(Context)} call.
	 * @return A {@link BillingManager} instance.
	 */
	public static BillingManager instance() {
		if (instance == null) {
			// Fails fast instead of returning null, so callers never hold a missing manager.
			throw new RuntimeException("You MUST call createInstance(Context) before using this API.");
		} else {
			// The shared field is typed as the parent class, hence the cast.
			return (BillingManager)instance;
		}
	}
	
	private BillingManager(Context context) {
		super(context);
	}

	/**
	 * Start a product purchase.
	 * @param productInfo the desired product.
	 * @param listener called when purchase result is ready.
	 */
	public void purchaseProduct(ProductInfo productInfo, BillingManagerListener listener) {
		super.purchaseProduct(productInfo, listener);
	}

	/**
	 * Start a product subscription.
	 * @param productInfo the desired product.
	 * @param listener called when purchase result is ready.
	 */
	public void subscribe(ProductInfo productInfo, BillingManagerListener listener) {
		super.subscribe(productInfo, listener);
	}

	/**
	 * Gets information about user's subscription products. 
	 * @return PurchaseData object with details about subscription product.
	 */
	@Override
	public PurchaseData getSubscriptionData() {
		return super.getSubscriptionData();
	}

	/**
	 * Get detailed information about products.
	 * @param productIds the list of productIds you want to check
	 * @param listener called when information is ready
	 */
	public void fetchProductsInfo(String[] productIds, BillingManagerListener listener) {
		super.fetchProductsInfo(productIds, listener);
	}

	/**
	 * Get detailed information about subscriptions.
	 * @param subscriptionIds the list of subscriptionIds you want to check
	 * @param listener called when information is ready
	 */
	public void fetchSubscriptionInfo(String[] subscriptionIds, BillingManagerListener listener) {
		super.fetchSubscriptionsInfo(subscriptionIds, listener);
	}

	/**
	 * Get all products previously purchased by the logged user.
	 * @param listener called when the restored products are ready
	 */
	public void restorePreviouslyProducts(BillingManagerListener listener) {
		// "inapp" selects one-time products; the subscription variant passes "subs" instead.
		super.restorePreviouslyProducts("inapp", listener);
	}
	
	/**
	 * Get all subscriptions previously purchased by the logged user.
	 * @param listener called when the restored subscriptions are ready
	 */
	public void restorePreviouslySubscriptions(BillingManagerListener listener) {
		super.restorePreviouslyProducts("subs", listener);
	}

	/**
	 * Consume a purchase in the background. Does nothing if another consumption is in progress.
	 * @param purchaseData the purchase to consume
	 * @param listener called when the consumption is finished, may be null
	 */
	public void consumePurchase(final PurchaseData purchaseData, final BillingConsumptionListener listener) {
		Runnable task = new Runnable() {

			@Override
			public void run() {
				// Overlapping consumptions are dropped silently, and their listener is never
				// called.
				if (!processing) {
					processing = true;
					// Stays -1 when the remote call throws, which the listener reports as failure.
					int response = -1;
					try {
						// The first argument is the billing API version this request targets.
						response = service.consumePurchase(3, purchaseData.getPackageName(), purchaseData.getPurchaseToken());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// Cleared before the listener runs, so the listener may start another
					// consumption.
					processing = false;
					if (listener != null) {
						// Only a response of 0 counts as success; any other code, or a failed
						// call, reports false.
						listener.onConsumptionFinished((response == 0), purchaseData);
					}
				}
			}
		};
		
		// Runs on a background thread, so the listener is not called on the UI thread.
		AsyncTask.execute(task);
	}
	
}
