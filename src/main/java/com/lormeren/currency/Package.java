/*
 * A Currency subtype: built empty it is typed CURRENCY_PACKAGE, while the JSON constructor sets no
 * type itself.
 */
package com.lormeren.currency;

import org.json.JSONException;

class Package extends Currency {
    public Package() {
        super();
        setType(CurrencyType.CURRENCY_PACKAGE);
    }

    public Package(String json) throws JSONException {
        super(json);
    }
}
