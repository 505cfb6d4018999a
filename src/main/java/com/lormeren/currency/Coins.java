/*
 * A Currency typed CURRENCY_COINS when built empty, or parsed from JSON as given.
 */
package com.lormeren.currency;

import org.json.JSONException;

class Coins extends Currency {

  public Coins() {
    super();
    this.setType(CurrencyType.CURRENCY_COINS);
  }

  public Coins(String json) throws JSONException {
    super(json);
  }

}
