/*
 * Wraps a store purchase record held as JSON, giving one getter per field, each read through
 * getValue with a fallback such as null or false. The numeric purchase state becomes an enum, and
 * the data signature is the only field written back, through a protected setter.
 */
package com.lormeren.billing;

import org.json.JSONException;

public class PurchaseData extends BillingObject {
	
	public enum PurchaseState {
		UNKNOWN,
		PURCHASED,
		CANCELED,
		REFUNDED;
		
		/**
		 * Maps 0, 1 and 2 to PURCHASED, CANCELED and REFUNDED; any other number, such as the -1
		 * getPurchaseState passes when the key is missing, gives UNKNOWN.
		 */
		public static PurchaseState valueOf(int purchasedState) {
			PurchaseState ret = UNKNOWN;
			switch(purchasedState) {
				case 0: ret = PURCHASED;
					break;
					
				case 1: ret = CANCELED;
					break;
					
				case 2: ret = REFUNDED;
					break;
			}
			return ret;
		}
	}
	
	public PurchaseData(String json) throws JSONException {
		super(json);
	}
	
	public boolean getAutoRenewing() {
		return getValue("autoRenewing", false);
	}
	
	public String getOrderId() {
		return getValue("orderId", null);
	}
	
	public String getPackageName() {
		return getValue("packageName", null);
	}
	
	public String getProductId() {
		return getValue("productId", null);
	}
	
	public Long getPurchaseTime() {
		// A purchase time that fits an int is read as an Integer, so it is widened here.
		Number purchaseTime = getValue("purchaseTime", null);
		return purchaseTime != null ? purchaseTime.longValue() : null;
	}
	
	public PurchaseState getPurchaseState() {
		return PurchaseState.valueOf(getValue("purchaseState", -1));
	}
	
	public String getDeveloperPayload() {
		return getValue("developerPayload", null);
	}
	
	public String getPurchaseToken() {
		return getValue("purchaseToken", null);
	}
	
	protected void setDataSignature(String signature) {
		setValue("dataSignature", signature);
	}
	
	public String getDataSignature() {
		return getValue("dataSignature", null);
	}
}
