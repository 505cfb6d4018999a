/*
 * A JSONObject that also keeps the two currencies of a trade as Currency fields. Each currency is
 * stored under given_currency or receiving_currency as its toString text, and the string
 * constructor rebuilds the fields from those keys with Currency.loadFromString.
 */
package com.lormeren.currency;

import org.json.JSONException;
import org.json.JSONObject;

class Transaction extends JSONObject {
    private Currency givenCurrency;
    private Currency receivingCurrency;

    Transaction() {
        super();
    }

    /**
     * A missing or unreadable key leaves that field null, and the other key is still read.
     */
    Transaction(String json) throws JSONException {
        super(json);

        try {
            givenCurrency = Currency.loadFromString(getString("given_currency"));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        try {
            receivingCurrency = Currency.loadFromString(getString("receiving_currency"));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The field is assigned only after the put succeeds, so a failed put leaves both the JSON and
     * the field unchanged.
     */
    public void setGivenCurrency(Currency givenCurrency) {
        try {
            put("given_currency", givenCurrency.toString());
            this.givenCurrency = givenCurrency;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public void setReceivingCurrency(Currency receivingCurrency) {
        try {
            put("receiving_currency", receivingCurrency.toString());
            this.receivingCurrency = receivingCurrency;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public Currency getGivenCurrency() {
        return givenCurrency;
    }

    public Currency getReceivingCurrency() {
        return receivingCurrency;
    }
}
