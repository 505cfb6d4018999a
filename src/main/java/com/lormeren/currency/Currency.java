/*
 * Represents an amount of one currency type as a JSON object with "value" and "type" fields, so
 * toString() gives the form that is stored and sent. create picks the concrete subclass for a type
 * and sets its value, while loadFromString rebuilds one from stored text. Reads fall back to
 * defaults instead of throwing.
 */
package com.lormeren.currency;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Currency extends JSONObject {

  public static Currency loadFromString(String json) {
    Currency result = null;
    try {
      // An anonymous subclass is needed because the class is abstract; the parsed fields keep
      // whatever type the text held, and null is returned when the text is not valid JSON.
      result = new Currency(json) {
      };
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return result;

  }

  public static Currency create(CurrencyType currencyType, int value) {
    Currency result;

    switch (currencyType) {
      case CURRENCY_HEART:
        Hearts hearts = new Hearts();
        hearts.setValue(value);
        result = hearts;
        break;

      case CURRENCY_COINS:
        Coins coins = new Coins();
        result = coins;
        coins.setValue(value);
        break;

      case CURRENCY_PACKAGE:
        Package pack = new Package();
        pack.setValue(value);
        result = pack;
        break;
      default:
        result = new Currency() {
        };
        result.setValue(value);
    }

    return result;
  }

  public enum CurrencyType {
    CURRENCY_HEART, CURRENCY_COINS, CURRENCY_PACKAGE
  }

  public Currency() {
    super();
  }

  Currency(String json) throws JSONException {
    super(json);
  }

  void setValue(int value) {
    try {
      this.put("value", value);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public int getValue() {
    // Falls back to 0 when the object has no "value" field.
    int result = 0;
    try {
      result = this.getInt("value");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return result;
  }

  void setType(CurrencyType currencyType) {
    try {
      this.put("type", currencyType.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public CurrencyType getType() {
    CurrencyType result;
    try {
      result = CurrencyType.valueOf(this.getString("type"));
    } catch (JSONException e) {
      e.printStackTrace();
      // An object without a "type" field reads as CURRENCY_HEART.
      result = CurrencyType.CURRENCY_HEART;
    }

    return result;
  }

}
