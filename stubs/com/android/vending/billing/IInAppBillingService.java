// Stand-in for Google Play's in-app billing service interface (IInAppBillingService.aidl, shipped as an .aidl file,
// not served). There is no Play Store here: Stub.asInterface answers for the far side of the binder with a store
// where nothing can be paid. Billing is supported, the product list and the owned purchases are only what a test's
// own call puts in (products, purchases), a buy intent is refused with BILLING_UNAVAILABLE, and a purchase can only
// be consumed if it is among the owned ones.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        /** Sku details JSON (with "productId" and "type") the store lists; empty unless a test adds some. */
        public static final List<String> products = Collections.synchronizedList(new ArrayList<String>());
        /** Purchase JSON (with "productId", "purchaseToken") the account owns; empty unless a test adds some.
         * A "type" field ("inapp" when absent, or "subs") tells products and subscriptions apart here. */
        public static final List<String> purchases = Collections.synchronizedList(new ArrayList<String>());

        /**
         * Any binder, null included, gets a fresh in-process store instead of a proxy, unlike
         * generated AIDL code, which gives null for null.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj instanceof IInAppBillingService) {
                return (IInAppBillingService) obj;
            }
            return new Stub() {};
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            List<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
            for (String product : snapshot(products)) {
                if (ids != null && ids.contains(field(product, "productId")) && type.equals(field(product, "type"))) {
                    details.add(product);
                }
            }
            Bundle bundle = response(0);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return response(3);
        }

        @Override
        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
            return response(3);
        }

        /**
         * The continuation token is ignored: every matching purchase comes back at once, and no
         * INAPP_CONTINUATION_TOKEN is ever set.
         */
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            for (String purchase : snapshot(purchases)) {
                if (type.equals(field(purchase, "type"))) {
                    skus.add(field(purchase, "productId"));
                    data.add(purchase);
                    // Each signature is an empty string here, unlike Play, which signs the data of
                    // every purchase it returns.
                    signatures.add("");
                }
            }
            Bundle bundle = response(0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            for (String purchase : snapshot(purchases)) {
                if (purchaseToken != null && purchaseToken.equals(field(purchase, "purchaseToken"))) {
                    purchases.remove(purchase);
                    return 0;
                }
            }
            return 8;
        }

        private static Bundle response(int code) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", code);
            return bundle;
        }

        private static List<String> snapshot(List<String> list) {
            synchronized (list) {
                return new ArrayList<String>(list);
            }
        }

        private static String field(String json, String key) {
            try {
                return new JSONObject(json).optString(key, key.equals("type") ? "inapp" : null);
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
