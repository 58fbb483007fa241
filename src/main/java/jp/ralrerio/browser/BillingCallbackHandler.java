/*
 * Turns billing setup, inventory and purchase callbacks into state on the shared
 * GCBrowserActivity: purchase and expiry times, the active flag, the household id, the list of
 * extra options and the push-topic subscription. A successful setup clears pendingFlag and starts
 * an inventory query with the activity's purchaseListener, while onPurchaseResult handles the
 * outcome of a purchase flow. An item SKU yields an id built from an HMAC of the order id, the
 * Tokyo purchase time and the product id, and extension SKUs add or remove option names. Most
 * paths end by saving state and starting a poll or sync thread on the activity.
 */
package jp.ralrerio.browser;

import android.util.Base64;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import app.billing.BillingResult;
import app.billing.InventoryListener;
import app.billing.Purchase;
import app.billing.PurchaseListener;
import app.billing.SetupListener;
import config.ConstantsHolder;
import app.device.DebugLog;

/**
 * Holds no state of its own; every callback reads and writes fields of activity directly, so the
 * order in which callbacks arrive decides the final state.
 */
class BillingCallbackHandler implements SetupListener, InventoryListener, PurchaseListener{

    final GCBrowserActivity activity;

    // mode の値にかかわらず同じ扱い
    public BillingCallbackHandler(GCBrowserActivity activity, int mode) {
        this.activity = activity;
    }

    /**
     * セットアップ完了通知
     * @param billingResult 処理結果
     */
    @Override
    public void onSetupFinished(BillingResult billingResult) {
        // Setup failure and a missing billingClient show the same two resource strings and stop
        // before any query, leaving pendingFlag unchanged.
        if (!billingResult.isSuccess()) {
            GCBrowserActivity act = activity;
            act.showMessage(act.self.getResources().getString(2131623991)
                    , activity.self.getResources().getString(2131624073));
            return;
        }
        if (activity.billingClient == null) {
            GCBrowserActivity act = activity;
            act.showMessage(act.self.getResources().getString(2131623991)
                    , activity.self.getResources().getString(2131624073));
            return;
        }
        // Clearing pendingFlag lets the next inventory result record an item purchase again;
        // onInventoryResult raises it after recording one.
        activity.pendingFlag = false;
        activity.billingClient.queryInventoryAsync(activity.purchaseListener);
    }

    /**
     * 問い合わせ
     * @param billingResult 結果
     * @param purchase 購入状況
     */
    @Override
    public void onInventoryResult(BillingResult billingResult, Purchase purchase) {
        DebugLog.logDebugWithTag("Browser", "GcSec Query inventory finished.");
        // A null billingClient drops the result without touching any state, not even billingReady.
        if (activity.billingClient == null) {
            return;
        }

        // billingReady is set before the failure check, so it becomes true even when the query
        // failed.
        activity.billingReady = true;
        DebugLog.logDebugWithTag("Browser", "GcSec Query inventory was successful.");
        // Only the response codes handled below end the call on failure; any other failure code
        // falls through, and the purchase argument is then processed as though the query had
        // succeeded.
        if (billingResult.isFailure()) {
            int response = billingResult.getResponse();
            activity.setLoading(false);
            if ((response == 3)
                    || (response == 4)
                    || (response == 5)
                    || (response == 6)
                    || (response == -1003)) {
                // Resetting both times to -1 marks no purchase; the topic swap runs only when
                // notificationState is 2, so a state of 1 or any other value leaves subscriptions
                // as they are.
                activity.purchaseDate = -1;
                activity.expiredDate = -1;
                activity.purchaseActive = false;
                if( activity.notificationState == 2 ) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic( "purchase_A_TechnoBrainATC4Oka" );
                    activity.notificationState = 1;
                    FirebaseMessaging.getInstance().subscribeToTopic( "freeuser_A_TechnoBrainATC4Oka" );
                }
                activity.saveState();
                activity.startPollThread();
                activity.showMessage(activity.self.getResources().getString(R.string.gc_ask_option_title)
                        , activity.self.getResources().getString(R.string.gc_ask_option_billing_error));
                return;
            }
            // Same reset, poll restart and message as the codes above.
            if ( response == 8 ) {
                activity.purchaseDate = -1;
                activity.expiredDate = -1;
                activity.purchaseActive = false;
                if( activity.notificationState == 2 ) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic( "purchase_A_TechnoBrainATC4Oka" );
                    activity.notificationState = 1;
                    FirebaseMessaging.getInstance().subscribeToTopic( "freeuser_A_TechnoBrainATC4Oka" );
                }
                activity.saveState();
                activity.startPollThread();
                activity.showMessage(activity.self.getResources().getString(R.string.gc_ask_option_title)
                        , activity.self.getResources().getString(R.string.gc_ask_option_billing_error));
                return;
            }

            // Same reset as above, but the message uses a different pair of resource strings.
            if ( response == 9 ) {
                activity.purchaseDate = -1;
                activity.expiredDate = -1;
                activity.purchaseActive = false;
                if( activity.notificationState == 2 ) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic( "purchase_A_TechnoBrainATC4Oka" );
                    activity.notificationState = 1;
                    FirebaseMessaging.getInstance().subscribeToTopic( "freeuser_A_TechnoBrainATC4Oka" );
                }
                activity.saveState();
                activity.startPollThread();
                activity.showMessage(activity.self.getResources().getString(2131623991)
                        , activity.self.getResources().getString(2131624081));
                return;
            }
        }

        // A query that returns no purchase takes the same reset path and message as the failure
        // codes.
        if(purchase == null){
            // 該当が存在しない
            activity.purchaseDate = -1;
            activity.expiredDate = -1;
            activity.purchaseActive = false;
            if( activity.notificationState == 2 ) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic( "purchase_A_TechnoBrainATC4Oka" );
                activity.notificationState = 1;
                FirebaseMessaging.getInstance().subscribeToTopic( "freeuser_A_TechnoBrainATC4Oka" );
            }
            activity.saveState();
            activity.startPollThread();
            activity.showMessage(activity.self.getResources().getString(R.string.gc_ask_option_title)
                    , activity.self.getResources().getString(R.string.gc_ask_option_billing_error));
            return;
        }
        DebugLog.logDebugWithTag("Browser", "Purchase successful. " + purchase.getSku());
        String sku = purchase.getSku();
        // getSku must be non-null; the two prefix checks are independent ifs, but since the
        // prefixes differ at most one of them matches.
        if(sku.startsWith("kansei4oka_purchase")) {
            DebugLog.logDebugWithTag("Browser", "Purchase is Item. Starting .");
            DebugLog.logDebugWithTag("Browser", "orderId is " + purchase.getOrderId());
            // purchaseInfo and signature are stored before the JSON parse and the pendingFlag
            // check, so they change even when the method returns early below.
            activity.purchaseInfo = purchase.getPurchaseData();
            activity.signature = purchase.getSignature();
            JSONObject jsonPurchInfo = null;
            try {
                jsonPurchInfo = new JSONObject(activity.purchaseInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                // Unparseable purchase data returns without changing dates, flags or
                // subscriptions.
                return;
            }
            // Keeps the same item from being recorded twice between setups: onSetupFinished clears
            // the flag and this branch raises it after saving state.
            if (activity.pendingFlag) {
                DebugLog.logDebugWithTag("Browser", "Already purchaseed ");
                return;
            }

            // applisting ID の生成
            String orderId = jsonPurchInfo.optString("orderId");
            String keyData = "HMAC_KEY_PLACEHOLDER";

            Mac mac = null;
            // HMAC-MD5 over the bytes of orderId; optString gives an empty value rather than
            // failing when orderId is absent.
            SecretKeySpec key = new SecretKeySpec(keyData.getBytes(), "HmacMD5");
            try {
                mac = Mac.getInstance("HmacMD5");
                mac.init(key);
                mac.update(orderId.getBytes());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
            // HmacMD5 yields 16 bytes, which URL-safe Base64 without line wrapping turns into 24
            // characters ending in two '=' padding characters.
            String dataStrHash = Base64.encodeToString(mac.doFinal(), Base64.URL_SAFE | Base64.NO_WRAP);

            // optLong returns 0 when purchaseTime is missing or not a number, which is the case
            // the next check replaces.
            long transactionTime = jsonPurchInfo.optLong("purchaseTime");

            // 購入時刻が取得できない場合は現在時刻を使う
            if (transactionTime == 0) {
                transactionTime = System.currentTimeMillis();
            }
            Date date = new Date(transactionTime);
            // The pattern fixed to Tokyo time always gives 14 digits, whatever the device time
            // zone is.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            String sRegstTime = dateFormat.format(date);

            String productId = jsonPurchInfo.optString("productId");
            // The id is hash, timestamp, productId and a literal trailing 'a'; with a 20-character
            // productId that is 24 + 14 + 20 + 1 = 59 characters.
            activity.householdId = String.format("%s%s%sa", dataStrHash, sRegstTime, productId);
            String currentHouseholdId = activity.householdId;
            activity.purchaseDate = transactionTime;
            // 有効期限は購入日時の50年後
            activity.expiredDate = 1576800000000L + transactionTime;
            // 1576800000000 ms is 50 × 365 days with no leap days; for example transactionTime
            // 1000000000000 gives expiredDate 2576800000000 and 2576800000 seconds here.
            long expiredSeconds = activity.expiredDate / 1000L;
            activity.purchaseActive = true;
            // Moves from the freeuser_ topic to the purchase_ topic only when notificationState is
            // 1, the reverse of the switch in the reset paths.
            if( activity.notificationState == 1 ) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic( "freeuser_A_TechnoBrainATC4Oka" );
                activity.notificationState = 2;
                FirebaseMessaging.getInstance().subscribeToTopic( "purchase_A_TechnoBrainATC4Oka" );
            }
            // All purchase fields are set before saveState; pendingFlag is raised afterwards so
            // later inventory results skip this branch until the next setup.
            activity.saveState();
            activity.pendingFlag = true;
            activity.startPollThread();
            String.valueOf(activity.expiredDate);
            String.valueOf(transactionTime);
        }

        // エクステンション購入
        if (sku.startsWith("kansei4oka_ext")) {
            // ready is set for any extension SKU, even when extPattern does not match below.
            activity.ready = true;
            Matcher endWithTop = activity.extPattern.matcher(sku);
            // Group 1 of extPattern names the option; the indexOf check keeps extraOptions free of
            // duplicates, and a sync starts only when a new option arrives while reloadPending is
            // set, clearing the flag first so it fires once.
            if (endWithTop.find()) {
                String endMatched = endWithTop.group(1);
                if (activity.extraOptions.indexOf(endMatched) == -1) {
                    activity.extraOptions.add(endMatched);
                    if (activity.reloadPending) {
                        activity.reloadPending = false;
                        activity.startSyncThread();
                    }
                }
            }
        }
    }

    /**
     * 購入結果通知
     * @param billingResult 結果
     * @param purchase 購入情報
     */
	@Override
	public void onPurchaseResult(BillingResult billingResult, Purchase purchase) {
        // Without a billingClient the result is ignored and the loading indicator is left as it
        // is.
        if (activity.billingClient == null) {
            return;
        }
        if (billingResult.isFailure()) {
            int response = billingResult.getResponse();
            // Every handled failure code returns, so none of them reaches the success handling
            // below.
            switch (response) {
                // Only stops the loading indicator; no purchase state changes.
                case 1:
                    activity.setLoading(false);
                    Log.d("TEST", "GcSecHelper_UNKNOWN_PURCHASE_RESPONSE");
                    return;
                // This case calls getSku without a null check, so it needs a purchase; an
                // extension SKU has its option added once, sets ready and starts a sync, while any
                // other SKU returns with no state change.
                case 7:
                    if (purchase.getSku().startsWith("kansei4oka_purchase")) {
                        String holderValue = ConstantsHolder.value;
                    }
                    if (!purchase.getSku().startsWith("kansei4oka_ext")) {
                        return;
                    }
                    Matcher endWithTop = activity.extPattern.matcher(purchase.getSku());
                    if (endWithTop.find()) {
                        String endMatched = endWithTop.group(1);
                        if (activity.extraOptions.indexOf(endMatched) == -1) {
                            activity.extraOptions.add(endMatched);
                        }
                    }
                    activity.ready = true;
                    activity.setLoading(false);
                    activity.startSyncThread();
                    return;
                // Re-queries inventory only when a reload is pending; the loading indicator is not
                // touched.
                case -1006:
                    Log.d("TEST", "GcSecHelper_UNKNOWN_PURCHASE_RESPONSE");
                    if (activity.reloadPending) {
                        activity.billingClient.queryInventoryAsync(activity.purchaseListener);
                    }
                    return;
                default:
                    // With no purchase, item state and ready are cleared and polling restarts;
                    // notification topics and saved state stay as they are.
                    if (purchase == null) {
                        activity.setLoading(false);
                        activity.purchaseDate = -1;
                        activity.expiredDate = -1;
                        activity.purchaseActive = false;
                        activity.ready = false;
                        activity.startPollThread();
                        return;
                    }
                    // An item SKU reverts the times and the active flag and swaps back to the
                    // freeuser_ topic; unlike onInventoryResult, this path does not call
                    // saveState.
                    if (purchase.getSku().startsWith("kansei4oka_purchase")) {
                        activity.purchaseDate = -1;
                        activity.expiredDate = -1;
                        activity.purchaseActive = false;
                        if( activity.notificationState == 2 ) {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic( "purchase_A_TechnoBrainATC4Oka" );
                            activity.notificationState = 1;
                            FirebaseMessaging.getInstance().subscribeToTopic( "freeuser_A_TechnoBrainATC4Oka" );
                        }
                        activity.setLoading(false);
                        activity.startPollThread();
                    }
                    if (!purchase.getSku().startsWith("kansei4oka_ext")) {
                        return;
                    }
                    // remove(String) drops the first matching entry; ready turns false only once
                    // none remain, e.g. removing the only option leaves size 0.
                    Matcher removedMatcher = activity.extPattern.matcher(purchase.getSku());
                    if (removedMatcher.find()) {
                        String removedOption = removedMatcher.group(1);
                        activity.extraOptions.remove(removedOption);
                    }
                    if (activity.extraOptions.size() == 0) {
                        activity.ready = false;
                    }
                    activity.setLoading(false);
                    activity.startSyncThread();
                    return;
            }
        }
        // Success path: getSku is called without a null check, so a non-null purchase is expected
        // here.
        DebugLog.logDebugWithTag("Browser", "Purchase successful.");
        if(purchase.getSku().startsWith("kansei4oka_purchase")){
            // An already active item keeps the householdId and times from when it was first
            // recorded.
            if (activity.purchaseActive) {
                // すでに購入済み
                Log.d("TEST","EXT 00 ALREADY PURCHASE ");
                return;
            }
            DebugLog.logDebugWithTag("Browser", "Purchase is Item. Starting .");
            DebugLog.logDebugWithTag("Browser", "orderId is " + purchase.getOrderId());
            // As in onInventoryResult, but with no pendingFlag check; purchaseActive is the only
            // guard on this path.
            activity.purchaseInfo = purchase.getPurchaseData();
            activity.signature = purchase.getSignature();
            JSONObject jsonPurchInfo = null;
            try {
                jsonPurchInfo = new JSONObject(activity.purchaseInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // applisting ID の生成
            String orderId = jsonPurchInfo.optString("orderId");
            String keyData = "HMAC_KEY_PLACEHOLDER";
            Mac mac = null;
            SecretKeySpec key = new SecretKeySpec(keyData.getBytes(), "HmacMD5");
            try {
                mac = Mac.getInstance("HmacMD5");
                mac.init(key);
                mac.update(orderId.getBytes());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
            // Same id derivation as in onInventoryResult: a 24-character hash, a 14-digit Tokyo
            // timestamp, productId and a trailing 'a'.
            String dataStrHash = Base64.encodeToString(mac.doFinal(),
                    Base64.URL_SAFE | Base64.NO_WRAP);

            long transactionTime = jsonPurchInfo.optLong("purchaseTime");
            // 購入時刻が取得できない場合は現在時刻を使う
            if (transactionTime == 0) {
                transactionTime = System.currentTimeMillis();
            }
            Date date = new Date(transactionTime);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            String sRegstTime = dateFormat.format(date);
            String  productId = jsonPurchInfo.optString("productId");
            activity.householdId = String.format("%s%s%sa",dataStrHash,sRegstTime,productId);
            activity.purchaseDate = transactionTime;
            // 有効期限は購入日時の50年後
            activity.expiredDate = 1576800000000L + transactionTime;
            // The check thread gets the expiry in seconds, e.g. expiredDate 2576800000000 ms
            // becomes 2576800000.
            long expiredSeconds = activity.expiredDate / 1000L;
            activity.purchaseActive = true;
            // Unlike the inventory path, this one updates the UI and starts a PurchaseCheckThread
            // with the new id in activity.worker, and it neither calls startPollThread nor raises
            // pendingFlag.
            activity.updatePurchaseUi(true);
            activity.worker = new PurchaseCheckThread(activity, activity.self, activity.householdId, expiredSeconds, 1);
            activity.worker.start();
            // Same freeuser_ to purchase_ switch as on the inventory path, followed by saveState
            // once every field is set.
            if( activity.notificationState == 1 ) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic( "freeuser_A_TechnoBrainATC4Oka" );
                activity.notificationState = 2;
                FirebaseMessaging.getInstance().subscribeToTopic( "purchase_A_TechnoBrainATC4Oka" );
            }
            activity.saveState();

            String.valueOf(activity.expiredDate);
            String.valueOf(transactionTime);
        }

        // エクステンション購入
        if(purchase.getSku().startsWith("kansei4oka_ext")){
            // ready is set and a sync starts only when the pattern matches; otherwise loading
            // stops and the billing error message is shown.
            Matcher endWithTop = activity.extPattern.matcher(purchase.getSku());
            if (endWithTop.find()) {
                String endMatched = endWithTop.group(1);
                if (activity.extraOptions.indexOf(endMatched) == -1) {
                    activity.extraOptions.add(endMatched);
                }
                activity.ready = true;
                activity.setLoading(false);
                activity.startSyncThread();
            } else {
                activity.setLoading(false);
                activity.showMessage(activity.self.getResources().getString(R.string.gc_ask_option_title)
                        , activity.self.getResources().getString(R.string.gc_ask_option_billing_error));
            }
        }
	}
}
