/*
 * String constants naming analytics event types, event names and parameter keys; the class holds
 * only static final fields and has no behavior.
 */
package com.lormeren.analyticsbroker;

public class ABConstants {

    public static final String AnalyticsParamsFlowTypeSource = "source_type";
    public static final String AnalyticsParamsFlowTypeSink = "sink_type";

    public static final String AnalyticsParamsItemId = "item_id";
    public static final String AnalyticsParamsItemName = "item_name";
    public static final String AnalyticsParamsItemType = "item_type";
    public static final String AnalyticsParamsItemQuantity = "item_quantity";
    public static final String AnalyticsParamsItemPrice = "item_price";

    public static final String AnalyticsEventTypeDiagnostics = "diagnostics_event";

    public static final String AnalyticsParamsEventType = "event_type";
    public static final String AnalyticsParamsEventName = "analytics_event_name";
    public static final String AnalyticsParamsScreen = "screen";
    public static final String AnalyticsParamsCurrency = "currency";
    public static final String AnalyticsParamsValue = "value";
    public static final String AnalyticsParamsCurrencyType = "currency_type";

    public static final String AnalyticsParamsReceipt = "receipt";
    public static final String AnalyticsParamsSignature = "signature";
    public static final String AnalyticsParamsOrderId = "order_id";
    public static final String AnalyticsParamsSku = "sku";
    /**
     * Same value, "revenue", as eventTypeRevenue and AnalyticsEventTypeRevenue, so a map keyed by
     * these can't tell them apart.
     */
    public static final String AnalyticsParamsRevenue = "revenue";
    public static final String AnalyticsParamsPrice = "price";
    /**
     * The value is camelCase, unlike SALES_REGION's "sales_region", so the two are different keys.
     */
    public static final String AnalyticsParamsSalesRegion = "salesRegion";
    public static final String AnalyticsParamsStore = "store";

    /**
     * Each constant here is a counterpart's value with a "gzc_" prefix; AnalyticsParamGzcToken
     * pairs with "purchase_token", not with the camelCase "purchaseToken".
     */
    public static final String AnalyticsParamsGzcOrderId = "gzc_order_id";
    public static final String AnalyticsParamsGzcSignature = "gzc_signature";
    public static final String AnalyticsParamGzcToken = "gzc_purchase_token";
    public static final String AnalyticsParamsGzcSku = "gzc_sku";
    public static final String AnalyticsParamGzcPrice = "gzc_price";
    public static final String AnalyticsParamsGzcCurrency = "gzc_currency";

    /**
     * These values are camelCase while most others are snake_case; keys match by exact string, so
     * the spelling matters.
     */
    public static final String AnalyticsParamAdUnitId = "adUnitId";
    public static final String AnalyticsParamNetworkName = "networkName";
    public static final String AnalyticsParamPlacement = "placement";
    public static final String AnalyticsParamPurchaseToken = "purchaseToken";

    public static final String AnalyticsParamsItemDeviceToken = "device_token_string";

    public static final String AnalyticsParamGzcPurchaseId = "gzc_purchase_id";
    /**
     * Same value as PURCHASE_TOKEN, and different from AnalyticsParamPurchaseToken's
     * "purchaseToken".
     */
    public static final String AnalyticsParamToken = "purchase_token";
    public static final String AnalyticsParamTransactionDate = "transaction_date";
    public static final String AnalyticsParamGzcTransactionDate = "gzc_transaction_date";

    public static final String SALES_REGION = "sales_region";
    public static final String SALES_GZC_REGION = "gzc_sales_region";
    public static final String PURCHASE_TOKEN = "purchase_token";

    /**
     * eventTypeRevenue and eventSubscription repeat the values of AnalyticsEventTypeRevenue and
     * AnalyticsEventTypeSubscription; changing one leaves the other as it is.
     */
    public static final String eventTypeRevenue = "revenue";
    public static final String eventSubscription = "subscription";

    public static final String AnalyticsEventTypeRevenue = "revenue";
    public static final String AnalyticsEventTypeDeviceTokenReceived = "device_token_received";

    public static final String dateRegisterEvent = "date_register_event";
    public static final String intRegisterEvent = "int_register_event";
    public static final String AnalyticsEventCounter = "event_counter";

    public static final String AnalyticsEventTypeSubscription = "subscription";
    public static final String AnalyticsEventTypeResource = "resource";
    public static final String AnalyticsEventNameKeepAlive = "keep_alive";
}
