package com.lormeren.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for billing records; fields are read straight from the JSON it was built from.
 */
public class BillingObject extends JSONObject {

	/**
	 * BillingObject constructor. This object is not supposed to be used directly.
	 * Get ProductInfo or PurchaseData objects for that. 
	 * @param json String with Json descriptor of in app billing object.
	 * @throws JSONException
	 */
	public BillingObject(String json) throws JSONException {
		super(json);
	}
	
	/**
	 * Safely gets a value from initialized JSON dictionary. 
	 * @param key The key to value you want to get. 
	 * @param defaultValue The value to be returned if the key is missing or its value can't be read.
	 * @return Data with the requested type or the default value if anything goes wrong.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Object> T getValue(String key, T defaultValue) {
		T ret = defaultValue;
		try {
			// The cast is unchecked here, so a value of the wrong type may only fail where the
			// caller uses it.
			ret = (T) this.get(key);
		}
		catch (JSONException e) {
			e.printStackTrace();
		} catch(ClassCastException ce) {
			ce.printStackTrace();
			// A missing key raises JSONException and keeps the default too, so both errors end the
			// same way.
			ret = defaultValue;
		}
		return ret;
	}
	
	/**
	 * Sets a value to the current JSON representation of this object.
	 * @param key The value key.
	 * @param value The value itself.
	 */
	protected <T extends Object> void setValue(String key, T value) {
		try {
			// A value JSON cannot hold is logged and dropped, leaving the object unchanged.
			this.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
