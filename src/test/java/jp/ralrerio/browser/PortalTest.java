/*
 * Tests GCBrowserActivity's start, the custom-scheme links its web client takes over, the start
 * check against a local StartServer, the content check, and error pages and dialogs. launch builds
 * and resumes an activity, keeps its controller in a static list and idles the main looper;
 * endLaunchers destroys them all after each test, and BillingFlowTest uses the same helpers. Links
 * are driven through tap, and results are read from activity fields, the WebView's last URL,
 * started intents and the latest dialog. Background work is waited for with await, which idles the
 * looper in 20 ms steps for up to 5 s.
 */
package jp.ralrerio.browser;

import static jp.co.ralretro.base.nativeInterface.NativeClientControl.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jp.co.ralretro.base.activity.StreamingModeActivity;
import jp.co.ralretro.base.activity.WebViewContainerActivity;
import jp.ralrerio.app.SharedApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import ads.AdView;
import startserver.StartServer;

/**
 * The launcher and its portal: start, the portal's links, the start check and the content check.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {
    /**
     * Set by startServer. startCheckErrorsShowTheirMessages stops it early and sets it to null, so
     * stopServer does not stop it a second time.
     */
    private StartServer server;
    // the launchers a test started: each is destroyed after it, which ends its reload timer
    private static final List<ActivityController<GCBrowserActivity>> launchers = new ArrayList<>();

    @After
    public void stopServer() {
        // Launchers are destroyed before the server stops.
        endLaunchers();
        if (server != null) {
            server.stop();
        }
    }

    static void endLaunchers() {
        for (ActivityController<GCBrowserActivity> launcher : launchers) {
            launcher.destroy();
        }
        launchers.clear();
    }

    static GCBrowserActivity launch() {
        ActivityController<GCBrowserActivity> launcher = Robolectric.buildActivity(GCBrowserActivity.class).setup();
        launchers.add(launcher);
        // The idle runs the start work the activity posted, such as the first portal load, so
        // callers see its result straight away.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher.get();
    }

    /** The start check goes to the start-server stand-in; the app is older than minVersion or not. */
    private void startServer(String minVersion) throws Exception {
        server = new StartServer(minVersion, 9000);
        // commit writes synchronously, so the URL is saved under start_server_url before the
        // activity is launched or tapped.
        settings().edit().putString("start_server_url", server.getUrl()).commit();
    }

    private static android.content.SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static boolean tap(GCBrowserActivity activity, String url) {
        // Calls the String overload directly, as if the page had navigated. True means the app
        // took over the link; false means the WebView would load it.
        return activity.webClient.shouldOverrideUrlLoading(activity.webView, url);
    }

    static String lastUrl(GCBrowserActivity activity) {
        // The URL most recently passed to loadUrl on the shadow WebView, which may be a
        // javascript: URL.
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    /** Title and message of the dialog on screen, null when none shows. */
    static String dialogText() {
        // Only ShadowDialog's latest dialog is read, so an older dialog still showing behind it is
        // not seen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        // describe writes every visible, non-empty text, buttons included, as "ClassName: text",
        // so callers match with contains.
        LauncherStartTest.describe(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Drains every started intent, so later getNextStartedActivity calls in the same test see none
     * of them. Only intents aimed at StreamingModeActivity are kept, and intents without a
     * component are dropped.
     */
    private static List<Intent> streamingLaunches(GCBrowserActivity activity) {
        List<Intent> launches = new ArrayList<Intent>();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(StreamingModeActivity.class.getName())) {
                launches.add(next);
            }
        }
        return launches;
    }

    @Test
    public void startRestoresStateAndWiresDecoderCheckAndFinishReceiver() throws Exception {
        // A saved household id, signature and free user id that the launch must restore into the
        // activity's fields.
        RuntimeEnvironment.getApplication().getSharedPreferences("PURCHASE_STATE", 0).edit()
                .putString("HOUSEHOLDID", "HOUSEHOLD-SAVED").putString("SIGNATURE", "saved-signature")
                .putString("FREEUSERID", "FREEUSER00001234").commit();
        final GCBrowserActivity activity = launch();

        assertEquals(GCBrowserActivity.DEFAULT_PORTAL_URL, lastUrl(activity));
        assertEquals("HOUSEHOLD-SAVED", activity.householdId);
        assertEquals("saved-signature", activity.signature);
        assertEquals("FREEUSER00001234", activity.freeUserId);
        assertTrue(activity.billingReady);
        // The decoder check runs on a background thread, so await waits until it saves
        // streaming_hwdecode_key as true and sets highSampleRate.
        assertTrue(await(() -> settings().getBoolean("streaming_hwdecode_key", false) && activity.highSampleRate));

        // The stopWebSession broadcast finishes the activity once the main looper delivers it.
        activity.sendBroadcast(new Intent("jp.ralrerio.browser.stopWebSession"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void freePlayKeepsItsUserIdAndLaunchesStreamingAfterTheStartCheck() throws Exception {
        startServer("1.0.0");
        final GCBrowserActivity activity = launch();
        assertTrue(tap(activity, "purchase://kansei4oka_free"));
        String user = activity.freeUserId;
        // The tap creates a free user id of at least 12 characters. It is kept to compare with the
        // streaming intents and with the next launch.
        assertTrue(user.length() >= 12);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("progress"));

        // The progress fragment goes away once the start check has answered, so by then the
        // streaming activities have been started.
        assertTrue(await(() -> activity.getSupportFragmentManager().findFragmentByTag("progress") == null));
        List<Intent> launches = streamingLaunches(activity);
        assertFalse(launches.isEmpty());
        // Every streaming intent must carry the server's host and port, a 32-character token, no
        // purchase flag, 300 as playtime, 0x101 as systemtype, a start time within the last 5 s
        // and the free user id.
        for (Intent launch : launches) {
            assertEquals("127.0.0.1", launch.getStringExtra("hostname"));
            assertEquals(9000, launch.getIntExtra("port", 0));
            assertEquals(32, launch.getStringExtra("securitytoken").length());
            assertFalse(launch.getBooleanExtra("purchase", true));
            assertEquals(300, launch.getIntExtra("playtime", 0));
            assertEquals("0x101", launch.getStringExtra("systemtype"));
            assertTrue(System.currentTimeMillis() - launch.getLongExtra("starttime", 0) < 5000);
            assertEquals(user, launch.getStringExtra("userinfo"));
        }

        // A fresh launch reads the same free user id back, so the tap saved it.
        assertEquals(user, launch().freeUserId);
    }

    /** The launcher of a user whose purchase gave a household id and signature. */
    private GCBrowserActivity launchAsBuyer() throws Exception {
        startServer("1.0.0");
        GCBrowserActivity activity = launch();
        // A household id and signature as a purchase would leave them, set straight on the
        // activity after launch.
        activity.householdId = "HOUSEHOLD0001";
        activity.signature = "signature";
        return activity;
    }

    @Test
    public void paidStartSendsTheExpiryInMode1() throws Exception {
        final GCBrowserActivity activity = launchAsBuyer();
        // An expiry one hour ahead, with the purchase active, so the paid start goes through.
        activity.expiredDate = System.currentTimeMillis() + 3600000L;
        activity.purchaseActive = true;
        assertTrue(tap(activity, "gamestart://kansei4oka_start"));

        assertTrue(await(() -> activity.getSupportFragmentManager().findFragmentByTag("progress") == null));
        Intent launch = streamingLaunches(activity).get(0);
        assertTrue(launch.getBooleanExtra("purchase", false));
        // A successful start leaves errorCode at 0.
        assertEquals(0, activity.errorCode);
    }

    @Test
    public void startCheckErrorsShowTheirMessages() throws Exception {
        final GCBrowserActivity activity = launchAsBuyer();

        // An expiry one second in the past gives errorCode 102 and the expired message.
        activity.expiredDate = System.currentTimeMillis() - 1000;
        tap(activity, "gamestart://kansei4oka_start");
        assertTrue(await(() -> activity.errorCode == 102 && dialogText() != null && dialogText().contains(text(R.string.staff_err_expired))));

        // With the household id SHORT, the check gives errorCode 2 and the staff_err_NA message.
        activity.householdId = "SHORT";
        tap(activity, "gamestart://kansei4oka_start");
        assertTrue(await(() -> activity.errorCode == 2 && dialogText().contains(text(R.string.staff_err_NA))));

        // With the server stopped, the free start fails with errorCode -1, the browser error text
        // and no streaming launch.
        server.stop();
        server = null;
        tap(activity, "purchase://kansei4oka_free");
        assertTrue(await(() -> activity.errorCode == -1 && dialogText().contains(text(R.string.browser_error))));
        assertTrue(streamingLaunches(activity).isEmpty());
    }

    @Test
    public void contentCheckTakesTheServerFromThePageAndLaunchesStreamingOnce() throws Exception {
        GCBrowserActivity activity = launch();
        // The page's meta tag holds host, port and token separated by semicolons. Joining
        // activity.worker and then idling the looper lets the result reach the main thread before
        // the intents are read.
        new ContentCheckTask(activity, "<meta name=\"G-cluster\" content=\"127.0.0.1;9100;TOKEN\">").run();
        activity.worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> launches = streamingLaunches(activity);
        // Exactly one launch, using the port and token from the page rather than from the start
        // server.
        assertEquals(1, launches.size());
        assertEquals(9100, launches.get(0).getIntExtra("port", 0));
        assertEquals("TOKEN", launches.get(0).getStringExtra("securitytoken"));
    }

    @Test
    public void decoderCheckEndsWhenInterruptedWhileTheAdLoads() throws Exception {
        GCBrowserActivity activity = launch();
        // An ad that never reports loaded, so the decoder check would keep waiting on it.
        activity.adView = new AdView() {
            public boolean isLoaded() {
                return false;
            }
        };
        HwDecoderTestThread check = new HwDecoderTestThread(activity, activity);
        check.start();
        // join(5000) returns whether or not the thread ended, so isAlive decides whether the
        // interrupt ended the check.
        check.interrupt();
        check.join(5000);
        assertFalse(check.isAlive());
    }

    @Test
    public void contentCheckWarningShowsTheVersionDialogThatEndsTheProcess() throws Exception {
        startServer("99.0");
        final GCBrowserActivity activity = launch();
        tap(activity, "purchase://kansei4oka_free");
        // The expected message is the version text, two spaces, then the minimum version in
        // parentheses.
        String version = text(R.string.gc_error_client_version_1) + "  (99.0)";
        // A one-slot array so the lambda, which may only capture effectively final variables, can
        // hand back the dialog it found.
        AlertDialog[] versionDialog = new AlertDialog[1];
        assertTrue(await(() -> {
            // Every shown dialog is searched, because the latest one need not be the version
            // dialog.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().equals(version)) {
                    versionDialog[0] = (AlertDialog) dialog;
                }
            }
            return versionDialog[0] != null;
        }));
        assertEquals(1, activity.errorCode);
        assertTrue(streamingLaunches(activity).isEmpty());

        // Clicking the positive button ends the process. ShadowProcess records the kill without
        // ending the test JVM.
        versionDialog[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void billingNotReadyShowsTheStaffDialog() {
        GCBrowserActivity activity = launch();
        // Billing not ready and no household id, so the purchase link shows the staff dialog and
        // saves -1 as the expiry.
        activity.billingReady = false;
        activity.householdId = null;
        assertTrue(tap(activity, "purchase://kansei4oka_purchase01"));
        assertTrue(dialogText().contains(text(R.string.staff_dialog_error)));
        assertEquals(-1, RuntimeEnvironment.getApplication().getSharedPreferences("PURCHASE_STATE", 0).getLong("EXPIREDDATE", 0));

        // With a household id but billing still not ready, the start link shows staff_err_pref and
        // no worker thread is made.
        activity.householdId = "HOUSEHOLD0001";
        assertTrue(tap(activity, "gamestart://kansei4oka_start"));
        assertTrue(dialogText().contains(text(R.string.staff_err_pref)));
        assertNull(activity.worker);
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        final GCBrowserActivity activity = launch();
        // With no household id, opening settings copies the free user id into householdId.
        activity.householdId = null;

        assertTrue(tap(activity, "info://settings"));
        Intent settingsIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserPreferenceActivity.class.getName(), settingsIntent.getComponent().getClassName());
        assertEquals(activity.freeUserId, settingsIntent.getStringExtra("userinfo"));
        assertEquals(activity.freeUserId, activity.householdId);

        // The inquiry page URL ends with the household id, and the back-activity extra is 1.
        assertTrue(tap(activity, "inquiry://kansei4oka_purchase"));
        Intent inquiry = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewContainerActivity.class.getName(), inquiry.getComponent().getClassName());
        assertEquals("https://www2.gamestream.example/game/user/input?ref=singleApp&notes=" + activity.householdId,
                inquiry.getStringExtra("intent_key_open_url"));
        assertEquals(1, inquiry.getIntExtra("intent_key_back_activity", 0));

        // A market link is handed on as intent data, unchanged.
        assertTrue(tap(activity, "market://details?id=App"));
        assertEquals("market://details?id=App", shadowOf(activity).getNextStartedActivity().getDataString());
        // A link to the app's own site opens in an ACTION_VIEW intent and finishes the activity.
        assertTrue(tap(activity, "https://gamestream.example/news"));
        Intent own = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, own.getAction());
        assertEquals("https://gamestream.example/news", own.getDataString());
        assertTrue(activity.isFinishing());

        // Another page on www2 is not taken over, so the WebView loads it itself.
        assertFalse(tap(activity, "https://www2.gamestream.example/other.html"));

        activity.webView.loadUrl("about:blank");
        assertTrue(tap(activity, "back://top"));
        assertEquals(GCBrowserActivity.DEFAULT_PORTAL_URL, lastUrl(activity));

        activity.extraOptions.add("01");
        assertTrue(tap(activity, "extend://"));
        assertTrue(await(() -> (GCBrowserActivity.DEFAULT_PORTAL_URL + "?ext=01").equals(lastUrl(activity))));
    }

    @Test
    public void pageFinishedOpensOutsideLinksAndMasksByTheCrashAndCooldownRules() {
        GCBrowserActivity activity = launch();
        WebViewClient client = activity.webClient;
        Context context = RuntimeEnvironment.getApplication();
        // LASTTIME is saved in seconds, 60 s in the past.
        context.getSharedPreferences("LASTTIME", 0).edit().putInt("LASTTIME", (int) (System.currentTimeMillis() / 1000) - 60).commit();

        // An exbrowser link opens outside as http, and the page is masked with javascript:mask().
        client.onPageFinished(activity.webView, "exbrowser://example.org/page");
        assertEquals("javascript:mask();", lastUrl(activity));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://example.org/page", outside.getDataString());
        // exbrowsers maps to https in the same way.
        client.onPageFinished(activity.webView, "exbrowsers://example.org/page");
        assertEquals("https://example.org/page", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.webView.loadUrl("about:blank");
        // With the crash flag set, the finished portal page is not masked and the flag is cleared.
        SharedApplication.setCrashCheck(true);
        client.onPageFinished(activity.webView, "https://www2.gamestream.example/");
        assertEquals("about:blank", lastUrl(activity));
        assertFalse(SharedApplication.getCrashCheck());

        // After SharedApplication.endSession, with LASTTIME still 60 s back, the portal page is
        // again not masked.
        SharedApplication.endSession();
        client.onPageFinished(activity.webView, "https://www2.gamestream.example/");
        assertEquals("about:blank", lastUrl(activity));
    }

    @Test
    public void crashIsRecordedForTheNextPage() {
        launch();
        // launch installs a default uncaught-exception handler; calling it by hand sets the crash
        // flag read by the next page.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
        assertTrue(SharedApplication.getCrashCheck());
    }

    @Test
    public void loadErrorShowsErrorTextAndTheDialogThatEndsTheProcess() {
        GCBrowserActivity activity = launch();
        // The dialog shown at launch, compared later to prove no new dialog appeared.
        Dialog shown = ShadowDialog.getLatestDialog();
        // The proxy answers false to every call, so isForMainFrame is false and the error counts
        // as a subresource error: no new dialog and no error page.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> false); // not the main frame
        activity.webClient.onReceivedError(activity.webView, image, new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            public CharSequence getDescription() {
                return "refused";
            }
        });
        assertTrue(shown == ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity.webView).getLastLoadData());

        // The older overload with an error code, description and URL loads "ERROR:" plus the
        // description as page data. It also shows a dialog with the connect-error text, a newline
        // and the code.
        activity.webClient.onReceivedError(activity.webView, WebViewClient.ERROR_CONNECT, "refused", "https://x");
        assertEquals("ERROR:refused", shadowOf(activity.webView).getLastLoadData().data);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText().contains(text(R.string.browser_error_connect) + "\n" + WebViewClient.ERROR_CONNECT));

        // Confirming the error dialog ends the process, which ShadowProcess records.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
