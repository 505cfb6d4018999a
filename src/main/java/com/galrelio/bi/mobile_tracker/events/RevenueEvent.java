/*
 * Builds events in the "revenue" category, for now only inAppPurchase, with five purchase
 * attributes stored as protected string properties. Amount and price arrive as strings and are
 * stored unchanged, so any number formatting is up to the caller.
 */
package com.galrelio.bi.mobile_tracker.events;

public class RevenueEvent extends TrackerEvents{

    private static String REVENUE = "revenue";

    private static String AMOUNT = "amount";
    private static String PRICE = "price";
    private static String CURRENCY = "currency";
    private static String PRODUCT_NAME = "productName";
    private static String PRODUCT_ID = "productId";

    public enum EventName{
        IN_APP_PURCHASE("inAppPurchase");

        private String value;

        EventName(String name){
            this.value = name;
        }
    }

    public RevenueEvent(EventName type, String purchaseAmount, String purchasePrice, String currency,
                        String productName, String productId){

        this.category = REVENUE;
        this.name = type.value;
        // These five keys cannot be replaced through addEventProperty, but the public setters
        // below go through setKeyValue and can replace them.
        this.protectedKeys = new String[] { AMOUNT, PRICE, CURRENCY, PRODUCT_NAME, PRODUCT_ID };

        setAmount(purchaseAmount);
        setPrice(purchasePrice);
        setCurrency(currency);
        setProductName(productName);
        setProductId(productId);
    }

    public void setAmount(String purchaseAmount){
        this.setKeyValue(AMOUNT, purchaseAmount);
    }

    public void setPrice(String purchasePrice){
        this.setKeyValue(PRICE, purchasePrice);
    }

    public void setCurrency(String currency){
        this.setKeyValue(CURRENCY, currency);
    }

    public void setProductName(String productName){
        this.setKeyValue(PRODUCT_NAME, productName);
    }

    public void setProductId(String productId){
        this.setKeyValue(PRODUCT_ID, productId);
    }
}
