package com.lormeren.billing;

import org.json.JSONException;

public class ProductInfo extends BillingObject {
	
	public ProductInfo(String json) throws JSONException {
		super(json);
	}
	
	public String getProductId() {
		return getValue("productId", null);
	}
	
	public String getType() {
		return getValue("type", null);
	}
	
	public String getPrice() {
		return getValue("price", null);
	}
	
	public String getPriceAmountMicros() {
		// The store gives the amount as a number; it is handed on as its text.
		return optString("price_amount_micros", null);
	}
	
	public String getPriceCurrencyCode() {
		return getValue("price_currency_code", null);
	}
	
	public String getTitle() {
		return getValue("title", null);
	}
	
	public String getDescription() {
		return getValue("description", null);
	}
}
