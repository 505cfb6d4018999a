/*
 * Wraps the Play in-app billing service, bound over AIDL, to fetch product details, start
 * purchases and subscriptions, restore owned purchases, and keep a remove-ads flag in the default
 * shared preferences. createInstance builds the single instance and starts binding. The binder is
 * stored only when the connection arrives, and every method that calls service depends on that
 * having happened. Fetch, purchase and subscribe first check the shared processing flag and
 * billing support, then set the flag, store the listener and make the blocking remote call on an
 * AsyncTask thread. A purchase launches the store's intent through GamesApplication, and its
 * result must be forwarded to onActivityResult, which clears the flag and reports to the stored
 * listener.
 */
package com.lormeren.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.android.vending.billing.IInAppBillingService;
import com.lormeren.billing.helper.BillingInformationHelper;
import com.lormeren.gamesapplication.GamesApplication;
import com.lormeren.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class StoreItemManager {

	/**
	 * Codes read from isBillingSupported and from the RESPONSE_CODE entry of service bundles;
	 * RESULT_OK and RESULT_ITEM_ALREADY_OWNED are the ones that select branches below.
	 */
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int RESULT_ERROR = 6;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;
	
	/**
	 * Passed to startIntentSenderForResult; onActivityResult handles the purchase data only when
	 * the forwarded request code equals this value.
	 */
	private static final int BUY_REQUEST_CODE = 12458193;
	
	/**
	 * Set once by createInstance; instance() throws until then.
	 */
	protected static StoreItemManager instance;

	/**
	 * Callback object to be used to process the result of billing operations.
	 *
	 */
	public interface StoreItemManagerListener {
		/**
		 * Callback method to return the result of a fetch products operation.
		 * 
		 * @param pProducts An array with the ProductInfo objects fetched from Google Play Store.
		 */
		void onFetchedProducts(ProductInfo[] pProducts);

		/**
		 * Callback method to return the result of a restore products operation.
		 * 
		 * @param pPurchases An array list with the PurchaseData objects restored from Google Play Store.
		 */
		void onRestore(List<PurchaseData> pPurchases);

		/**
		 * Callback method to return the result of a buy product operation.
		 * 
		 * @param pPurchaseData The PurchaseData object that contains all the necessary information regarding the purchased product.
		 */
		void onComplete(PurchaseData pPurchaseData);

		/**
		 * Callback method to inform when the user canceled a buy product process.
		 */
		void onCancel();

		/**
		 * Callback method executed when an error occurs during a billing operation.
		 * 
		 * @param pMessage A description of the error.
		 */
		void onError(String pMessage);
	}

	/**
	 * Calls after the first are ignored, so a later context neither replaces the instance nor
	 * binds again.
	 */
	public static void createInstance(final Context pContext) {
		if (instance == null)
			instance = new StoreItemManager(pContext);
	}

	public static StoreItemManager instance() {
		if (instance == null)
			throw new RuntimeException("You MUST call createInstance(Context) before using this API.");
		return instance;
	}

	/**
	 * The application context is kept so the binding outlives any single activity; binding is
	 * asynchronous, so service stays null until onServiceConnected runs.
	 */
	protected StoreItemManager(final Context pContext) {
		Logger.create(pContext, BillingInformationHelper.getLibName());
		appCtx = pContext.getApplicationContext();
		bindService();
	}

	/**
	 * Connection to the billing service
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Converts the raw binder into the AIDL proxy; remote calls in the methods below work
			// only after this point.
			StoreItemManager.this.service = IInAppBillingService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared when the store's service goes away; bindService checks this null to decide
			// whether to bind again.
			StoreItemManager.this.service = null;
		}
	};

	protected IInAppBillingService service = null;
	private Context appCtx;
	/**
	 * Busy flag shared by every operation and written both on the caller's thread and on AsyncTask
	 * threads. While it is set, fetch, purchase and subscribe answer with onError immediately, and
	 * restorePreviouslyProducts does nothing.
	 */
	protected boolean processing = false;
	/**
	 * Used only to name the product in onActivityResult's log and error messages, and cleared
	 * there.
	 */
	private String currentProductId;
	private static final String IS_REMOVED_AD_PURCHASED_KEY = "adIsRemoveAdPurchasedKey";
	/**
	 * Listener of the latest fetch, purchase or subscribe; onActivityResult reports to it because
	 * an activity result carries no listener.
	 */
	private StoreItemManagerListener callbacks;

	/**
	 * Bind with the Google Play Server, is necessary call this before makes some purchase,
	 * if not bound was established, some services that are dependent of service instance will not respond. 
	 */
	public void bindService() {
		// Binding is skipped while a binder is held, so the same connection is not bound twice.
		if (service == null) {
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			// setPackage makes the intent explicit to the Play Store package; Android rejects
			// implicit service intents from version 5.0 onward.
			serviceIntent.setPackage("com.android.vending");
			appCtx.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
		}
	}

	public void unbindService() {
		// Exceptions from unbinding, such as for a connection that is not registered, are printed
		// and swallowed.
		try {
			if (service != null)
				appCtx.unbindService(connection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * API version 5 is used for getBuyIntentToReplaceSkus, which lets the current subscription
	 * be replaced by a new subscription; version 3 is used for the other billing operations.
	 */
	public boolean canMakePayments(final int pApiVersion) {
		int result = -1;
		try {
			// Always queries the "inapp" type for the given version; any code other than
			// RESULT_OK, or a RemoteException, makes the method return false.
			result = service.isBillingSupported(pApiVersion, appCtx.getPackageName(), "inapp");
			if (result != RESULT_OK) {
				BillingInformationHelper.instance().log(String.format("(%s) cannot make payments result code: %d", getClass().getName(), result));
			} else {
				BillingInformationHelper.instance().log(String.format("(%s) can make payments!", getClass().getName()));
			}
			return result == RESULT_OK;	
		} catch(RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean removeAdsPurchased() {
		// Reads false until updateRemoveAdsPurchased has stored true; nothing here ever sets it
		// back.
		return PreferenceManager.getDefaultSharedPreferences(appCtx).getBoolean(IS_REMOVED_AD_PURCHASED_KEY, false);
	}

	@SuppressLint("CommitPrefEdits")
	public void updateRemoveAdsPurchased() {
		// apply() updates the in-memory preferences at once and writes to disk later, so
		// removeAdsPurchased sees true straight after this call.
		PreferenceManager.getDefaultSharedPreferences(appCtx)
			.edit()
			.putBoolean(IS_REMOVED_AD_PURCHASED_KEY, true)
			.apply();
	}

	public void fetchProductsInfo(final String[] productIds, final StoreItemManagerListener pCallbacks) {
		setProductsInfo("inapp", productIds, pCallbacks);
	}

	public void fetchSubscriptionsInfo(final String[] pIds, final StoreItemManagerListener pCallbacks) {
		setProductsInfo("subs", pIds, pCallbacks);
	}

	/**
	 * Shared by both fetch methods; only the SKU type differs, and results reach the listener
	 * through onFetchedProducts or onError.
	 */
	private void setProductsInfo(final String pSkuType, final String[] pIds, final StoreItemManagerListener pCallbacks) {
		BillingInformationHelper.instance().log(String.format("(%s) try to get products info...", getClass().getName()));
		if (processing) {
			if (pCallbacks != null)
				pCallbacks.onError("There is a transaction in execution, wait it finish and try again later.");
		} else if (!canMakePayments(3)) {
			if (pCallbacks != null)
				pCallbacks.onError("This device does not support billing. Verify the device settings and try again.");
		} else {
			processing = true;
			this.callbacks = pCallbacks;
			ArrayList<String> skuList = new ArrayList<String> (); 
			skuList.addAll(Arrays.asList(pIds));
			final Bundle bundle = new Bundle();
			// ITEM_ID_LIST is the key getSkuDetails reads the requested SKUs from.
			bundle.putStringArrayList("ITEM_ID_LIST", skuList); 
			// getSkuDetails blocks, so it runs off the caller's thread; as a result every listener
			// call in this runnable happens on a background thread.
			AsyncTask.execute(new Runnable() {

				@Override
				public void run() {
					Bundle skuDetails = null;
					try {
						skuDetails = service.getSkuDetails(3, appCtx.getPackageName(), pSkuType, bundle);
					} catch (RemoteException e2) {
						e2.printStackTrace();
					}
					if (skuDetails != null) {
						int responseCode = skuDetails.getInt("RESPONSE_CODE");
						if (responseCode == RESULT_OK) {
							ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
							if (responseList != null) {
								ArrayList<ProductInfo> infos = new ArrayList<ProductInfo>();
								// A detail that fails to parse is printed and skipped, so the
								// array can be shorter than the list: three details with one
								// malformed give an array of two.
								for (int i = 0; i < responseList.size(); ++i) {
									String detail = responseList.get(i);
									try {
										ProductInfo info = new ProductInfo(detail);
										infos.add(info);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								}
								// The flag is cleared before the callback, so the listener can
								// start another operation from inside it.
								processing = false;
								if (pCallbacks != null)
									pCallbacks.onFetchedProducts(infos.toArray(new ProductInfo[infos.size()]));
							} else {
								processing = false;
								if (pCallbacks != null)
									pCallbacks.onError("ResponseList null. Occurred some error getting response list.");
							}							
						} else {
							processing = false;
							BillingInformationHelper.instance().log(String.format("(%s) error with responseCode: %d", getClass().getName(), responseCode));
							if (pCallbacks != null)
								pCallbacks.onError(String.format("Response code: %d", responseCode));
						}
					} else {
						// A null bundle here means getSkuDetails threw a RemoteException.
						processing = false;
						BillingInformationHelper.instance().log(String.format("(%s) could not get sku details from the store.", getClass().getName()));
						if (pCallbacks != null)
							pCallbacks.onError("Couldn't get Sku Details from the store.");
					}
				}
			});
		}
	}

	public void purchaseProduct(final ProductInfo productInfo, final StoreItemManagerListener pCallbacks) {	
		BillingInformationHelper.instance().log(String.format("(%s) try to purchase product id: %s", getClass().getName(), productInfo.getProductId()));
		if (processing) {
			if (pCallbacks != null)
				pCallbacks.onError("There is a transaction in execution, wait it finish and try again later.");
		} else if (!canMakePayments(3)) {
			if (pCallbacks != null)
				pCallbacks.onError("This device does not support billing. Verify the device settings and try again.");
		} else {
			// Kept for onActivityResult's messages, because the store's result arrives later
			// through the activity.
			currentProductId = productInfo.getProductId();
			processing = true;
			this.callbacks = pCallbacks;
			AsyncTask.execute(new Runnable() {

				@Override
				public void run() {
					String skuType = "inapp";
					Bundle buyIntent = null;
					try {
						// The product id is passed both as the SKU and as the developer payload.
						buyIntent = service.getBuyIntent(3, appCtx.getPackageName(), productInfo.getProductId(), skuType, productInfo.getProductId());
					} catch (RemoteException e2) {
						e2.printStackTrace();
					}
					if (buyIntent != null) {
						PendingIntent pendingIntent = (PendingIntent) buyIntent.getParcelable("BUY_INTENT");
						if (pendingIntent != null) {
							// The flag stays set after launching; it is cleared only when the
							// caller forwards the result to onActivityResult.
							GamesApplication.instance().startIntentSenderForResult(pendingIntent.getIntentSender(), BUY_REQUEST_CODE, new Intent(), 0, 0, 0);
						} else {
							BillingInformationHelper.instance().log(String.format("(%s) response from purchase: %s", getClass().getName(), buyIntent.toString()));
							int errorResponseCode = buyIntent.getInt("RESPONSE_CODE");
							// Cleared before the restore, because restorePreviouslyProducts does
							// nothing while the flag is set.
							processing = false;
							if (errorResponseCode == RESULT_ITEM_ALREADY_OWNED) {
								// An item that is already owned is reported through onRestore with
								// the owned "inapp" purchases instead of onError.
								restorePreviouslyProducts(skuType, pCallbacks);
							} else if (pCallbacks != null) {
								pCallbacks.onError(String.format("Response code: %d", errorResponseCode));
							}
						}
					} else {
						processing = false;
						if (pCallbacks != null)
							pCallbacks.onError("BuyIntent null. Occurred some error getting the buy intent.");
					}
				}
			});
		}
	}

	public void subscribe(final ProductInfo productInfo, final StoreItemManagerListener pCallbacks) {
		BillingInformationHelper.instance().log(String.format("(%s) try to purchase product id: %s", getClass().getName(), productInfo.getProductId()));
		if (processing) {
			if (pCallbacks != null)
				pCallbacks.onError("There is a transaction in execution, wait it finish and try again later.");
		} else {
			// This query runs on the caller's thread and blocks on the remote service.
			final List<String> listSku = listSubscriptionsData();
			final boolean replaceSubscription = listSku.size() > 0;
			// Owning any subscription switches to replacing it: one owned SKU gives
			// getBuyIntentToReplaceSkus with version 5 and that SKU, none gives plain getBuyIntent
			// with version 3.
			final int apiVersion = replaceSubscription ? 5 : 3;
			if (!canMakePayments(apiVersion)) {
				pCallbacks.onError("This device does not support billing. Verify the device settings and try again.");
			} else {
				currentProductId = productInfo.getProductId();
				processing = true;
				this.callbacks = pCallbacks;
				AsyncTask.execute(new Runnable() {

					@Override
					public void run() {
						String skuType = "subs";
						Bundle buyIntent = null;
						try {
							if (replaceSubscription)
								buyIntent = service.getBuyIntentToReplaceSkus(apiVersion, appCtx.getPackageName(), listSku, productInfo.getProductId(), skuType, productInfo.getProductId());
							else
								buyIntent = service.getBuyIntent(apiVersion, appCtx.getPackageName(), productInfo.getProductId(), skuType, productInfo.getProductId());
						} catch (RemoteException e2) {
							e2.printStackTrace();
						}
						if (buyIntent != null) {
							PendingIntent pendingIntent = (PendingIntent) buyIntent.getParcelable("BUY_INTENT");
							if (pendingIntent != null) {
								GamesApplication.instance().startIntentSenderForResult(pendingIntent.getIntentSender(), BUY_REQUEST_CODE, new Intent(), 0, 0, 0);
							} else {
								BillingInformationHelper.instance().log(String.format("(%s) response from purchase: %s", getClass().getName(), buyIntent.toString()));
								int errorResponseCode = buyIntent.getInt("RESPONSE_CODE");
								if (errorResponseCode == RESULT_ITEM_ALREADY_OWNED) {
									restorePreviouslyProducts(skuType, pCallbacks);
								} else if (pCallbacks != null) {
									pCallbacks.onError(String.format("Response code: %d", errorResponseCode));
								}
							}
						} else {
							if (pCallbacks != null)
								pCallbacks.onError("BuyIntent null. Occurred some error getting the buy intent.");
						}
						// Unlike purchaseProduct, the flag is cleared here after every branch,
						// including after the store intent has been launched, so a new operation
						// can start before onActivityResult arrives.
						processing = false;
					}
				});
			}
		}
	}

	/**
	 * Returns the product ids of owned subscriptions from the first page only, since the
	 * continuation token is empty. A failed call or a non-OK code returns an empty list. A JSON
	 * error stops the loop but keeps the ids parsed so far: with three entries and the second
	 * malformed, only the first id is returned.
	 */
	private List<String> listSubscriptionsData() {
		List<String> skuList = new ArrayList<String>();
		Bundle ownedItems = null;
		try {
			ownedItems = service.getPurchases(3, appCtx.getPackageName(), "subs", "");
		} catch (RemoteException e2) {
			e2.printStackTrace();
		}
		if (ownedItems != null) {
			int responseCode = ownedItems.getInt("RESPONSE_CODE");
			if (responseCode == RESULT_OK) {
				ArrayList<String> purchaseDataStringList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				if (purchaseDataStringList != null && purchaseDataStringList.size() > 0) {	
					try {
						for (String purchaseDataString : purchaseDataStringList)
							skuList.add(new PurchaseData(purchaseDataString).getProductId());
					} catch (JSONException e) {
					}
				}
			}
		}
		return skuList;
	}

	/**
	 * Returns the last entry of the first page of owned subscriptions, or null when the call
	 * fails, the code is not OK, the list is empty or that entry fails to parse.
	 */
	public PurchaseData getSubscriptionData() {
		PurchaseData data = null;
		Bundle ownedItems = null;
		try {
			ownedItems = service.getPurchases(3, appCtx.getPackageName(), "subs", "");
		} catch (RemoteException e2) {
			e2.printStackTrace();
		}
		if (ownedItems != null) {
			int responseCode = ownedItems.getInt("RESPONSE_CODE");
			if (responseCode == RESULT_OK) {
				ArrayList<String> purchaseDataStringList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				if (purchaseDataStringList != null) {
					int size = purchaseDataStringList.size();
					if (size > 0) {	
						try {
							data = new PurchaseData(purchaseDataStringList.get(size - 1));							
						} catch (JSONException e) {
						}
					}
				}
			}
		}
		return data;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == BUY_REQUEST_CODE) {
			// Both extras are read before resultCode is checked.
			String purchaseDataString = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			// Cleared before any callback, so a listener can start a new operation from
			// onComplete, onError or onCancel.
			processing = false;
			if (resultCode == Activity.RESULT_OK) {
				BillingInformationHelper.instance().log(String.format("(%s) buy result, intent extras: %s", getClass().getName(), data.getExtras()));
				PurchaseData purchaseData = null;
				try {
					purchaseData = new PurchaseData(purchaseDataString);
				} catch (JSONException | NullPointerException e) {
					e.printStackTrace();
				}
				// A parse failure leaves purchaseData null, which is reported as onError naming
				// currentProductId.
				if (purchaseData != null) {
					String sku = purchaseData.getProductId();
					BillingInformationHelper.instance().log(String.format("(%s) successfully bought product: %s", getClass().getName(), sku));
					if (callbacks != null) {
						// The signature is attached only when a listener is present to receive the
						// purchase.
						purchaseData.setDataSignature(dataSignature);
						callbacks.onComplete(purchaseData);
					}
				} else {
					BillingInformationHelper.instance().log(String.format("(%s) failed to parse json data...", getClass().getName()));
					if (callbacks != null)
						callbacks.onError("Failed to buy product: " + currentProductId);
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				BillingInformationHelper.instance().log(String.format("(%s) user canceled the buy process... productId: %s", getClass().getName(), currentProductId));
				if (callbacks != null)
					callbacks.onCancel();
			}
		}
		// Runs for every request code, so any forwarded activity result clears the busy flag and
		// the product id.
		processing = false;
		currentProductId = null;
	}

	/**
	 * Runs entirely on a background thread. When the flag is already set, it returns without any
	 * callback.
	 */
	public void restorePreviouslyProducts(final String pSkuType, final StoreItemManagerListener callbacks) {
		AsyncTask.execute(new Runnable() {

			@Override
			public void run() {
				if (!processing) {
					if (!canMakePayments(3)) {
						if (callbacks != null)
							callbacks.onError("This device does not support billing. Verify the device settings and try again.");
					} else {
						// The flag is held across the whole paged restore, so other operations are
						// refused until it returns.
						processing = true;
						ArrayList<PurchaseData> list = restoreProducts(pSkuType, null);
						processing = false;
						if (list != null)
							callbacks.onRestore(list);
						else {
							BillingInformationHelper.instance().log(String.format("(%s) could not get purchases...", getClass().getName()));
							if (callbacks != null)
								callbacks.onError("Could not restore purchases...");
						}
					}
				}
			}
		});
	}

	/**
	 * Fetches one page of owned purchases and, while a continuation token is returned, recurses
	 * and appends the next page: two items with token T, then one item with no token, give three.
	 * A failed call or a non-OK code returns an empty list.
	 */
	private ArrayList<PurchaseData> restoreProducts(final String pSkuType, String pContinuationToken) {
		BillingInformationHelper.instance().log(String.format("(%s) try to restore already purchased products", getClass().getName()));
		Bundle ownedItems = null;
		try {
			ownedItems = service.getPurchases(3, appCtx.getPackageName(), pSkuType, pContinuationToken);
		} catch (RemoteException e2) {
			e2.printStackTrace();
		}
		if (ownedItems != null) {
			int responseCode = ownedItems.getInt("RESPONSE_CODE");
			if (responseCode == RESULT_OK) {
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataStringList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
				BillingInformationHelper.instance().log(String.format("(%s) resolving purchases, responseCode: %s, continuationToken: %s", getClass().getName(), responseCode, continuationToken));
				ArrayList<PurchaseData> list = null;
				try {
					list = new ArrayList<PurchaseData>();
					if (purchaseDataStringList != null) {
						for (int i = 0; i < purchaseDataStringList.size(); ++i) {
							PurchaseData data = new PurchaseData(purchaseDataStringList.get(i));
							// Signatures are matched to purchases by index. An entry is kept only
							// when its product id appears in the owned-SKU list and a signature
							// list exists.
							if (ownedSkus != null && ownedSkus.contains(data.getProductId()) && signatureList != null) {
								data.setDataSignature(signatureList.get(i));
								list.add(data);
							}
						}
					} else {
						// A missing data list becomes an empty result below, and later pages are
						// not fetched.
						list = null;
					}
				} catch (JSONException e1) {
					// One malformed entry discards the whole page and stops paging.
					e1.printStackTrace();
					list = null;
				}
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						PurchaseData purchaseData = list.get(i);
						BillingInformationHelper.instance().log(String.format("(%s) purchased items restored, sku: %s, signature: %s, purchaseData: %s", getClass().getName(), purchaseData.getProductId(), purchaseData.getDataSignature(), purchaseData.toString()));
					}
					if (continuationToken != null) {
						list.addAll(restoreProducts(pSkuType, continuationToken));
					}
					return list;
				} else {
					list = new ArrayList<PurchaseData>();
				}
				return list;
			}
		}
		return new ArrayList<PurchaseData>();
	}
}
