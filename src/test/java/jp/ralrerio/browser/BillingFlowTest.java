/*
 * Drives the launcher's billing handling under Robolectric. Each test seeds the PURCHASE_STATE
 * preferences, or adds an owned purchase through d_2, then starts a GCBrowserActivity with
 * PortalTest.launch. It then checks the activity's fields, the saved preferences and the dialog
 * text. Purchase results are passed straight to the activity's purchaseListener, so the branch for
 * each billing response code runs without a real purchase flow. After each test, the launchers are
 * destroyed and d_2.clearOwnedPurchases is called.
 */
package jp.ralrerio.browser;

import static jp.co.ralretro.base.nativeInterface.NativeClientControl.await;
import static jp.ralrerio.browser.PortalTest.dialogText;
import static jp.ralrerio.browser.PortalTest.launch;
import static jp.ralrerio.browser.PortalTest.tap;
import static jp.ralrerio.browser.PortalTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import app.billing.BillingResult;
import app.billing.Purchase;
import B.d_2;
import B.l_2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Billing as the launcher drives it, over the billing client stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingFlowTest {
    /**
     * Purchase record shared by the tests. It is signed as-is for the owned purchase, and
     * purchaseResultsTakeTheirBranches swaps its productId for kansei4oka_ext02 to make an
     * extension purchase.
     */
    static final String PURCHASE_JSON = "{\"orderId\":\"GPA.1234-5678\",\"productId\":\"kansei4oka_purchase01\","
            + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-1\"}";

    @After
    public void clearStore() {
        // The launcher list is static and filled by PortalTest.launch, so this destroys the
        // launchers these tests started too.
        PortalTest.endLaunchers();
        d_2.clearOwnedPurchases();
    }

    private static SharedPreferences state() {
        // The app's PURCHASE_STATE preferences in mode 0 (private), where the launch saves the
        // dates and notification state checked below.
        return RuntimeEnvironment.getApplication().getSharedPreferences("PURCHASE_STATE", 0);
    }

    /**
     * Signs data with SHA1withRSA under the given private key and returns the signature as Base64
     * with no line breaks. A key pair made inside the test cannot match the app's own key.
     */
    private static String sign(KeyPair keys, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        // getBytes uses the default charset, but the JSON is plain ASCII, so the signed bytes are
        // the same under any usual default.
        signer.update(data.getBytes());
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Test
    public void startWithNothingOwnedResetsStateAndSwitchesToTheFreeTopic() {
        // Non-default values are seeded so the asserts below pass only if the launch resets them:
        // both dates to -1 and the notification state to 1, both saved and on the activity.
        state().edit().putInt("NOTIFICATIONSTATE", 2).putLong("EXPIREDDATE", 123L).putLong("PURCHASEDATE", 100L).commit();

        GCBrowserActivity activity = launch();

        assertTrue(activity.billingReady);
        assertFalse(activity.purchaseActive);
        assertEquals(-1, state().getLong("EXPIREDDATE", 0));
        assertEquals(-1, state().getLong("PURCHASEDATE", 0));
        assertEquals(1, activity.notificationState);
        assertEquals(1, state().getInt("NOTIFICATIONSTATE", 0));
        assertTrue(dialogText().contains(text(R.string.gc_ask_option_billing_error)));
    }

    @Test
    public void ownedPurchaseDoesNotVerifyWithTheAppsOwnKey() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The purchase is signed with the test's own key, so the launch must reject it: no active
        // purchase, no household id, expiry -1 and the billing-error dialog.
        d_2.addOwnedPurchase(new l_2(PURCHASE_JSON, sign(keys, PURCHASE_JSON)));

        GCBrowserActivity activity = launch();

        assertFalse(activity.purchaseActive);
        assertNull(activity.householdId);
        assertEquals(-1, activity.expiredDate);
        assertTrue(dialogText().contains(text(R.string.gc_ask_option_billing_error)));
    }

    @Test
    public void buyLinkRunsThePurchaseFlowThatTheUserLeaves() {
        GCBrowserActivity activity = launch();
        assertTrue(tap(activity, "purchase://kansei4oka_purchase01"));
        assertEquals("kansei4oka_purchase01", GCBrowserActivity.productId);
        assertFalse(activity.ready);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("progress"));

        // Running the main looper lets the purchase flow end with the user leaving it, which
        // removes the progress fragment and leaves no active purchase.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress"));
        assertFalse(activity.purchaseActive);
    }

    @Test
    public void purchaseResultsTakeTheirBranches() throws Exception {
        final GCBrowserActivity activity = launch();
        // The listener is called directly with hand-built results, so each response code's branch
        // runs on the test thread.
        BillingCallbackHandler handler = activity.purchaseListener;
        String ext = PURCHASE_JSON.replace("kansei4oka_purchase01", "kansei4oka_ext02");

        // already owned extension: its option is kept and the portal reloaded with it
        activity.setLoading(true);
        // Response 7 with the extension purchase makes the activity ready and leaves extraOptions
        // holding only 02, taken from the productId.
        handler.onPurchaseResult(new BillingResult(7, null), new Purchase("inapp", "sig", ext));
        assertTrue(activity.ready);
        assertEquals("[02]", activity.extraOptions.toString());
        // The progress fragment from setLoading(true) is removed only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress"));
        // The portal reload with ?ext=02 comes later, so await idles the looper for up to 5 s
        // until the WebView's last URL matches.
        assertTrue(await(() -> (GCBrowserActivity.DEFAULT_PORTAL_URL + "?ext=02").equals(PortalTest.lastUrl(activity))));

        // an error for that extension drops its option again
        handler.onPurchaseResult(new BillingResult(6, null), new Purchase("inapp", "sig", ext));
        assertTrue(activity.extraOptions.isEmpty());
        assertFalse(activity.ready);

        // pending (9) and errors without a purchase reset the purchase state
        activity.purchaseActive = true;
        // Non-default values so that the reset to false and -1 is visible.
        activity.expiredDate = 5;
        handler.onPurchaseResult(new BillingResult(9, null), null);
        assertFalse(activity.purchaseActive);
        assertEquals(-1, activity.expiredDate);

        // the user cancels (1): only the wait dialog goes
        activity.setLoading(true);
        // ready is set true first to show that the cancel branch leaves it unchanged, unlike the
        // error branch above, which cleared it.
        activity.ready = true;
        handler.onPurchaseResult(new BillingResult(1, null), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress"));
        assertTrue(activity.ready);
    }
}
