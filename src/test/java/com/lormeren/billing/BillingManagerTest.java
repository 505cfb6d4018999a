/*
 * Tests the billing manager against the in-app billing service stub, whose static product and
 * purchase lists each test seeds. Listener callbacks go into blocking queues and each check polls
 * for up to 5 seconds, since results may arrive on another thread. The @Before method rebuilds the
 * manager and the @After method empties the seeded lists.
 */
package com.lormeren.billing;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.lormeren.Singletons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /**
     * Holds one string per callback other than restore, so tests compare results as text.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final BlockingQueue<List<PurchaseData>> restored = new LinkedBlockingQueue<>();
    private final BillingManager.BillingManagerListener listener = new BillingManager.BillingManagerListener() {
        public void onFetchedProducts(ProductInfo[] products) { results.add("fetched " + products[0].getPriceAmountMicros()); }
        public void onRestore(List<PurchaseData> purchases) { restored.add(purchases); }
        public void onComplete(PurchaseData purchase) { results.add("complete " + purchase.getProductId()); }
        public void onCancel() { results.add("cancel"); }
        public void onError(String message) { results.add("error " + message); }
    };

    @Before
    public void bind() throws Exception {
        // StoreItemManager's singleton is reset so state from earlier tests does not carry into
        // this one.
        Singletons.reset(StoreItemManager.class);
        BillingManager.createInstance(RuntimeEnvironment.getApplication());
        // Runs the work that creation posted to the main looper before any test calls the manager.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void emptyStore() {
        // The seeded lists are static, so they are emptied after every test.
        IInAppBillingService.Stub.products.clear();
        IInAppBillingService.Stub.purchases.clear();
    }

    @Test
    public void purchaseOnTheUnpaidStoreEndsInErrorAndRestoreFindsNothing() throws Exception {
        BillingManager billing = BillingManager.instance();
        billing.purchaseProduct(new ProductInfo("{\"productId\":\"remove_ads\",\"type\":\"inapp\"}"), listener);
        // With nothing seeded, the purchase ends in onError rather than onComplete or onCancel.
        assertEquals("error Response code: 3", results.poll(5, SECONDS));

        billing.restorePreviouslyProducts(listener);
        // Restoring with no owned purchases passes an empty list, not null, since size() is called
        // on it; no remove-ads purchase is found either.
        assertEquals(0, restored.poll(5, SECONDS).size());
        assertFalse(billing.removeAdsPurchased());
    }

    @Test
    public void fetchedProductGivesItsPriceAmount() throws Exception {
        // price_amount_micros reaches ProductInfo unchanged: 990000, as the seeded JSON gives it.
        IInAppBillingService.Stub.products.add("{\"productId\":\"remove_ads\",\"type\":\"inapp\",\"price\":\"0,99 €\",\"price_amount_micros\":990000}");
        BillingManager.instance().fetchProductsInfo(new String[] {"remove_ads"}, listener);
        assertEquals("fetched 990000", results.poll(5, SECONDS));
    }

    @Test
    public void ownedPurchaseIsRestoredThenConsumed() throws Exception {
        IInAppBillingService.Stub.purchases.add("{\"productId\":\"coins_100\",\"packageName\":\"com.dornevex.sueca\",\"purchaseToken\":\"t1\",\"purchaseTime\":1000,\"purchaseState\":0}");
        BillingManager billing = BillingManager.instance();
        billing.restorePreviouslyProducts(listener);
        PurchaseData purchase = restored.poll(5, SECONDS).get(0);
        // purchaseTime is read from the seeded JSON as a Long.
        assertEquals(Long.valueOf(1000), purchase.getPurchaseTime());

        BlockingQueue<Boolean> consumed = new LinkedBlockingQueue<>();
        // The consume callback gets a success flag; after a successful consume the next restore
        // returns an empty list, so the consumed purchase is no longer owned.
        billing.consumePurchase(purchase, (success, data) -> consumed.add(success));
        assertEquals(true, consumed.poll(5, SECONDS));
        billing.restorePreviouslyProducts(listener);
        assertEquals(0, restored.poll(5, SECONDS).size());
    }
}
