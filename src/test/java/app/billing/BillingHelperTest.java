/*
 * Robolectric tests that drive BillingHelper after setup and record each response code and
 * purchase its listeners receive. One test walks a purchase flow, then feeds several results
 * straight into the helper's callbacks and activity-result path, checking the codes in order and
 * that dispose blocks later queries. The other checks the code an inventory query gives when
 * nothing is owned.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import B.d_2;
import B.j_2;
import B.l_2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * BillingHelper's results as its listeners get them, over the billing client stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    private final List<Integer> codes = new ArrayList<Integer>();
    private final List<Purchase> purchases = new ArrayList<Purchase>();
    private final PurchaseListener recorder = new PurchaseListener() {
        public void onPurchaseResult(BillingResult result, Purchase purchase) {
            codes.add(result.getResponse());
            purchases.add(purchase);
        }
    };

    @After
    public void clearStore() {
        // Owned purchases are cleared after each test, so one test's purchases cannot change
        // another's inventory.
        d_2.clearOwnedPurchases();
    }

    private BillingHelper setUpHelper(String key) {
        BillingHelper helper = new BillingHelper(Robolectric.buildActivity(Activity.class).setup().get(), key);
        helper.startSetup(null);
        // Idling the main looper lets the asynchronous setup finish before the helper is used.
        shadowOf(Looper.getMainLooper()).idle();
        return helper;
    }

    @Test
    public void purchaseFlowErrorsReachTheListener() throws Exception {
        BillingHelper helper = setUpHelper("key");
        helper.launchPurchaseFlow(helper.activity, "kansei4oka_purchase01", 10001, recorder, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1]", codes.toString()); // the stand-in's user leaves the flow

        new PurchaseFlowCallback(helper, recorder, 10001).a(new j_2(0), new ArrayList());
        new PurchaseUpdateListener(helper).a(new j_2(2), null);
        helper.handleActivityResult(new l_2("{\"productId\":\"kansei4oka_purchase01\",\"purchaseState\":4}", "sig"));
        helper.handleActivityResult(new l_2("{\"productId\":\"kansei4oka_purchase01\",\"purchaseState\":0}", "bad"));
        // Traced in call order: the flow gives 1, the two callbacks give 6 each, the purchaseState
        // 4 result gives 9, and the bad signature gives -1003.
        assertEquals("[1, 6, 6, 9, -1003]", codes.toString());
        // The fifth result, rejected for its signature, still carries the product id from the
        // purchase data.
        assertEquals("kansei4oka_purchase01", purchases.get(4).getSku());

        helper.dispose();
        try {
            // After dispose, the query must throw IllegalStateException.
            helper.queryInventoryAsync(null);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void queryWithNothingOwnedAnswers8() {
        final int[] code = {0};
        setUpHelper("key").queryInventoryAsync(new InventoryListener() {
            public void onInventoryResult(BillingResult result, Purchase purchase) {
                code[0] = result.getResponse();
                assertNull(purchase);
            }
        });
        // Checked without idling the looper, so the listener must have run before
        // queryInventoryAsync returned.
        assertEquals(8, code[0]);
    }
}
