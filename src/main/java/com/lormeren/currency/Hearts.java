/*
 * A Currency subtype: built empty it is typed CURRENCY_HEART, while the JSON constructor sets no
 * type itself.
 */
package com.lormeren.currency;

import org.json.JSONException;

class Hearts extends Currency {
    public Hearts() {
        super();
        setType(CurrencyType.CURRENCY_HEART);
    }

    public Hearts(String json) throws JSONException {
        super(json);
    }
}
