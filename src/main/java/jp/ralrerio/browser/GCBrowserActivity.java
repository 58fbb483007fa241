/*
 * Runs the launcher screen: a WebView showing the portal page, the billing client, and the checks
 * that lead to the streaming screen. onCreate restores purchase and free-user state from the
 * PURCHASE_STATE preferences, subscribes once to the free-user push topic, registers the
 * stop-session receiver, starts the decoder check and billing setup, then loads the portal.
 * onDestroy undoes the timer, the receiver and billing. A start goes through startSession for the
 * free user id and time, then requestAuthentication on a worker thread, which asks the start
 * server and posts its page to ContentCheckTask, then launchStreaming, which reads hostIp,
 * hostPort and securityToken. The package-private fields are shared with the helper classes that
 * are handed this activity.
 */
package jp.ralrerio.browser;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.UUID;
import java.util.regex.Pattern;

import ads.AdView;
import app.billing.BillingHelper;
import app.device.DebugLog;
import app.device.DeviceInfo;
import app.dialog.WaitDialogFragment;
import base.BaseActivity;
import config.ConstantsHolder;
import jp.co.ralretro.base.activity.StreamingModeActivity;
import util.UserAgentHelper;

/**
 * The launcher: the portal page in a WebView, billing, and the start checks that open the
 * streaming screen. The portal and start-server addresses are settings (default preferences
 * "portal_url" and "start_server_url"), so a run can point them at another server.
 */
public class GCBrowserActivity extends BaseActivity {
    static final String PORTAL_URL_KEY = "portal_url";
    static final String START_SERVER_URL_KEY = "start_server_url";
    static final String DEFAULT_PORTAL_URL = "https://www2.gamestream.example/smartphone_ui2/singleGameApp/portal/index.html";
    static final String DEFAULT_START_SERVER_URL = "https://www2.gamestream.example/api/start";
    static final String STOP_WEB_SESSION = "jp.ralrerio.browser.stopWebSession";
    static final String STATE_PREFS = "PURCHASE_STATE";
    /**
     * Request code handed to the billing client with each purchase flow in buyItem.
     */
    static final int PURCHASE_REQUEST = 10001;
    // seconds of play a free session is given
    static final int FREE_PLAY_TIME = 300;
    // the portal page is reloaded this often once billing has answered
    static final long POLL_PERIOD = 60000;

    static String productId;

    GCBrowserActivity self;
    WebView webView;
    BrowserWebViewClient webClient;
    BrowserHandler uiHandler;
    Handler mainHandler;
    /**
     * URL most recently given to the WebView: the bare portal from loadInitialPage, or the portal
     * with its ext query from loadBrowserUrl.
     */
    String lastUrl;
    Thread worker;
    BillingHelper billingClient;
    BillingCallbackHandler purchaseListener;
    AdView adView;
    private Timer pollTimer;
    private FinishReceiver finishReceiver;

    // purchase state, written by saveState
    String householdId;
    String signature;
    String purchaseInfo;
    /**
     * -1 means no date is known, both here and as the read default in onCreate, so a fresh install
     * and a never-written state look the same.
     */
    long purchaseDate = -1;
    long expiredDate = -1;
    /**
     * Not written by saveState, so it starts false after every restart.
     */
    boolean purchaseActive;
    // push topics: 1 the free-user topic, 2 the purchase topic
    int notificationState;
    boolean billingReady;
    boolean pendingFlag;
    boolean ready;
    boolean reloadPending;
    boolean callStarted;
    boolean highSampleRate;
    /**
     * Group 1 captures the word characters after the prefix; for "kansei4oka_extA1" it yields
     * "A1".
     */
    final Pattern extPattern = Pattern.compile("kansei4oka_ext(\\w+)");
    /**
     * Joined with commas into the portal's ext query by loadBrowserUrl; order is insertion order
     * and duplicates are kept.
     */
    final ArrayList<String> extraOptions = new ArrayList<String>();

    String freeUserId;
    // streaming server given by the start check's page
    String hostIp;
    String hostPort;
    String securityToken;
    /**
     * 0 when the start server allows play; -1 after a missing first line, a non-numeric one or an
     * I/O failure in requestAuthentication.
     */
    int errorCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        mainHandler = new Handler(Looper.getMainLooper());
        uiHandler = new BrowserHandler(this, Looper.getMainLooper());

        SharedPreferences state = getSharedPreferences(STATE_PREFS, 0);
        householdId = state.getString("HOUSEHOLDID", null);
        purchaseDate = state.getLong("PURCHASEDATE", -1);
        expiredDate = state.getLong("EXPIREDDATE", -1);
        signature = state.getString("SIGNATURE", null);
        notificationState = state.getInt("NOTIFICATIONSTATE", 0);
        freeUserId = state.getString("FREEUSERID", null);
        // Only a stored state of 0, meaning nothing saved yet, subscribes; setting 1 and saving at
        // once keeps later starts from subscribing again.
        if (notificationState == 0) {
            FirebaseMessaging.getInstance().subscribeToTopic("freeuser_A_TechnoBrainATC4Oka");
            notificationState = 1;
            saveState();
        }

        BrowserFrameLayout layout = new BrowserFrameLayout(this, this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webClient = new BrowserWebViewClient(this, uiHandler);
        webView.setWebViewClient(webClient);
        layout.addView(webView);
        setContentView(layout);

        finishReceiver = new FinishReceiver(this);
        IntentFilter filter = new IntentFilter(STOP_WEB_SESSION);
        // Registered here and unregistered in onDestroy; the two must stay paired, since
        // unregistering a receiver that was never registered throws.
        registerReceiver(finishReceiver, filter);

        // The decoder check runs on its own thread, so onCreate does not wait for it.
        new HwDecoderTestThread(this, this).start();

        billingClient = new BillingHelper(this, ConstantsHolder.value);
        purchaseListener = new BillingCallbackHandler(this, 0);
        // Setup answers later through purchaseListener, the same listener buyItem passes to each
        // purchase flow.
        billingClient.startSetup(purchaseListener);

        loadInitialPage();
    }

    @Override
    protected void onDestroy() {
        // The reload timer is stopped first, so no scheduled reload reaches the WebView after the
        // activity is gone.
        cancelTimer();
        unregisterReceiver(finishReceiver);
        // Guarded and cleared, so the client is disposed at most once.
        if (billingClient != null) {
            billingClient.dispose();
            billingClient = null;
        }
        super.onDestroy();
    }

    /**
     * Reads a string from the app's default preferences, falling back to the given default when
     * the key is absent.
     */
    private String setting(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, defaultValue);
    }

    void loadInitialPage() {
        lastUrl = setting(PORTAL_URL_KEY, DEFAULT_PORTAL_URL);
        webView.loadUrl(lastUrl);
    }

    /**
     * The portal with the extension options bought so far.
     */
    static void loadBrowserUrl(GCBrowserActivity activity) {
        String url = activity.setting(PORTAL_URL_KEY, DEFAULT_PORTAL_URL);
        if (!activity.extraOptions.isEmpty()) {
            // For options A and B the URL becomes the portal followed by ?ext=A,B; with none the
            // bare portal is loaded.
            url = url + "?ext=" + TextUtils.join(",", activity.extraOptions);
        }
        activity.lastUrl = url;
        activity.webView.loadUrl(url);
    }

    void startPollThread() {
        // Cancelling first keeps at most one reload timer alive when this is called again.
        cancelTimer();
        // A daemon timer thread, so it does not keep the process alive; the first reload comes one
        // POLL_PERIOD (60 s) after the call, then every 60 s.
        pollTimer = new Timer("ReloadTimer", true);
        pollTimer.schedule(new ReloadTimerTask(this), POLL_PERIOD, POLL_PERIOD);
    }

    void cancelTimer() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    void startSyncThread() {
        // Each call starts a new thread; nothing here stops two senders from running together.
        new Thread(new MessageSenderTask(this, 1), "MessageSender").start();
    }

    void saveState() {
        // Writes all six persisted values together with commit, which blocks until written;
        // purchaseInfo, purchaseActive and the server fields are not stored.
        getSharedPreferences(STATE_PREFS, 0).edit()
                .putString("HOUSEHOLDID", householdId)
                .putLong("PURCHASEDATE", purchaseDate)
                .putLong("EXPIREDDATE", expiredDate)
                .putString("SIGNATURE", signature)
                .putInt("NOTIFICATIONSTATE", notificationState)
                .putString("FREEUSERID", freeUserId)
                .commit();
    }

    void setLoading(boolean show) {
        if (show) {
            FragmentManager manager = getSupportFragmentManager();
            // Runs the pending fragment transaction at once, so the wait dialog is attached before
            // this returns.
            new WaitDialogFragment().show(manager, PROGRESS_TAG);
            manager.executePendingTransactions();
        } else {
            dismissProgress();
        }
    }

    /**
     * The dialog's button, cancel and keys all end the process.
     */
    static void showErrorDialog(GCBrowserActivity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        builder.setTitle(activity.getString(R.string.gc_ask_option_title));
        builder.setMessage(message);
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.setPositiveButton(activity.getString(R.string.gc_snd_exit), new KillProcessClickListener(activity, 0));
        builder.setOnCancelListener(new KillProcessCancelListener(activity, 0));
        builder.setOnKeyListener(new KillProcessKeyListener(activity, 0));
        builder.create().show();
    }

    /**
     * False when billing refuses to start the flow; the wait dialog stays until the result.
     */
    boolean buyItem(boolean extension) {
        setLoading(true);
        try {
            // The wait dialog shown above stays up while the flow runs; only the failure path
            // below hides it here.
            billingClient.launchPurchaseFlow(this, productId, PURCHASE_REQUEST, purchaseListener, householdId);
            return true;
        } catch (IllegalStateException e) {
            DebugLog.stackTraceToString(e);
            // When launching throws IllegalStateException, the dialog is hidden and false tells
            // the caller that no flow started.
            setLoading(false);
            return false;
        }
    }

    /**
     * The portal offers the start link once the purchase is active.
     */
    void updatePurchaseUi(boolean purchased) {
        if (purchased) {
            // Reloads the bare portal; a false argument leaves the page as it is.
            loadInitialPage();
        }
    }

    /**
     * Keeps one free user id (16 characters) across starts and returns the session's start time
     * in seconds.
     */
    static long startSession(GCBrowserActivity activity) {
        // An id that is null or shorter than 12 characters is replaced; a stored id of 12 or more
        // characters is kept.
        if (activity.freeUserId == null || activity.freeUserId.length() < 12) {
            // A random UUID without dashes is 32 hex digits; the first 16, uppercased, become the
            // id, saved at once so it survives restarts.
            activity.freeUserId = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
            activity.saveState();
        }
        // Whole seconds, truncated: 12345678 ms gives 12345.
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Asks the start server whether the user may play. The reply's first line is the result code
     * (0 may play), the rest the page that ContentCheckTask reads. Runs off the UI thread.
     */
    boolean requestAuthentication(String user, long time, int mode) {
        String content;
        try {
            // String.valueOf turns a null user into the text "null" instead of throwing; time and
            // mode go in unencoded as numbers.
            String url = setting(START_SERVER_URL_KEY, DEFAULT_START_SERVER_URL)
                    + "?user=" + URLEncoder.encode(String.valueOf(user), "UTF-8")
                    + "&time=" + time + "&mode=" + mode
                    + "&version=" + URLEncoder.encode(UserAgentHelper.getVersion(), "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each give up after 10 s with an IOException, which is caught below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String code = reader.readLine();
                // An empty reply gives -1; a first line that is not a number throws
                // NumberFormatException, handled below like an I/O error. For a reply of "0"
                // followed by a page, errorCode is 0.
                errorCode = code == null ? -1 : Integer.parseInt(code.trim());
                StringBuilder page = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Every remaining line is kept with a newline, so content is the page after
                    // the code line, or empty when the reply had only one line.
                    page.append(line).append('\n');
                }
                content = page.toString();
            } finally {
                // Closed in finally, so the stream is released even when parsing throws.
                reader.close();
            }
        } catch (IOException | NumberFormatException e) {
            DebugLog.stackTraceToString(e);
            errorCode = -1;
            return false;
        }
        // ContentCheckTask is posted to the UI thread and runs later, so the result below can
        // reach the caller before the page has been read.
        if (!content.isEmpty()) {
            runOnUiThread(new ContentCheckTask(this, content));
        }
        // True only for code 0; any other code, including a failed request, gives false.
        return errorCode == 0;
    }

    /**
     * Opens the streaming screen on the server the start check gave. Without a device entry the
     * system type follows the decoder check: 0x101 (48 kHz) with a hardware decoder, else 0x100.
     */
    static void launchStreaming(GCBrowserActivity activity, String userInfo, boolean purchase) {
        // A device entry's system type wins; only when there is none does the decoder check
        // choose.
        String systemType = DeviceInfo.getSystemType();
        if (systemType == null) {
            systemType = activity.highSampleRate ? "0x101" : "0x100";
        }
        Intent intent = new Intent(activity.getApplicationContext(), StreamingModeActivity.class);
        intent.putExtra("hostname", activity.hostIp);
        // No port gives 0; a port that is not a number throws NumberFormatException here.
        intent.putExtra("port", activity.hostPort == null ? 0 : Integer.parseInt(activity.hostPort.trim()));
        intent.putExtra("securitytoken", activity.securityToken);
        // Milliseconds, unlike the seconds that startSession returns.
        intent.putExtra("starttime", System.currentTimeMillis());
        // a free player without a household id plays under the free user id
        intent.putExtra("userinfo", userInfo != null ? userInfo : activity.freeUserId);
        intent.putExtra("systemtype", systemType);
        intent.putExtra("purchase", purchase);
        intent.putExtra("playtime", FREE_PLAY_TIME);
        activity.startActivity(intent);
    }
}
