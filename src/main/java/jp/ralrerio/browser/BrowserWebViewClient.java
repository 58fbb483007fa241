/*
 * Drives the activity's WebView by reacting to finished loads, load errors and link clicks. When a
 * page finishes, it may run the page's mask() script, and it hands exbrowser pages to an outside
 * viewer. Main-frame errors replace the page with a plain-text message and, for most codes, also
 * show an error dialog. Links with custom schemes act as commands: they start sync or
 * purchase-check threads, begin a billing purchase, open other activities or reload the start
 * page. These commands read and write the activity's account fields directly.
 */
package jp.ralrerio.browser;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.ralretro.base.activity.WebViewContainerActivity;
import jp.ralrerio.app.SharedApplication;
import app.device.DebugLog;

class BrowserWebViewClient extends WebViewClient {
    /**
     * The owning activity; every callback reads and changes its fields or calls its methods.
     */
    final GCBrowserActivity activity;

    BrowserWebViewClient(GCBrowserActivity activity, BrowserHandler handler) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // When the crash check flag is set, it is cleared and the mask script is skipped for this
        // one load only, so the next finished page goes through the cooldown check instead.
        boolean crashedLastRun = SharedApplication.getCrashCheck();
        if(crashedLastRun) {
            SharedApplication.setCrashCheck(false);
        } else {
            boolean isAvailable = SharedApplication.isCooldownElapsed();
            if(isAvailable) {
                // Calls the mask() JavaScript function of the loaded page, so only pages that
                // define it react.
                activity.webView.loadUrl("javascript:mask();");
            }
        }
        if(!url.startsWith("warning://")) {
            if (url.startsWith("exbrowser://")) {
                String arr[] = url.split("//", 2);
                String url_http = "http://" + arr[1];
                Intent intent_http = new Intent(Intent.ACTION_VIEW, Uri.parse(url_http));
                intent_http.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent_http);
            } else if (url.startsWith("exbrowsers://")) {
                String arr[] = url.split("//", 2);
                String url_http = "https://" + arr[1];
                Intent intent_http = new Intent(Intent.ACTION_VIEW, Uri.parse(url_http));
                intent_http.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent_http);
            }
        }
        super.onPageFinished(view, url);
        // This runs after every finished load, so the progress indicator is hidden even after an
        // external hand-off.
        activity.setProgressBarIndeterminateVisibility(false);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onReceivedError(WebView view, int error, String desc, String url) {
        switch( error ) {
            case ERROR_BAD_URL:
                // Replaces the failed page with plain text, "ERROR:" plus the platform
                // description, and then shows a dialog with the error kind and its numeric code.
                view.loadData("ERROR:"+desc, "text/plain",  "utf8");
                GCBrowserActivity.showErrorDialog(activity, activity.self.getResources().getString(R.string.browser_error_bad_url) + "\n" + Integer.toString(error));
                break;
            case ERROR_CONNECT:
                view.loadData("ERROR:"+desc, "text/plain",  "utf8");
                GCBrowserActivity.showErrorDialog(activity, activity.self.getResources().getString(R.string.browser_error_connect) + "\n" + Integer.toString(error));
                break;
            case ERROR_AUTHENTICATION:
                view.loadData("ERROR:"+desc, "text/plain",  "utf8");
                GCBrowserActivity.showErrorDialog(activity, activity.self.getResources().getString(R.string.browser_error_authentication) + "\n" + Integer.toString(error));
                break;
            case ERROR_UNSUPPORTED_SCHEME:
                // An unsupported scheme is logged and shown as text, but it gets no dialog.
                DebugLog.logDebugWithTag("Browser", "ERROR_UNSUPPORTED_SCHEME");
                view.loadData("ERROR:"+desc, "text/plain",  "utf8");
                break;
            default:
                // any other negative code is a load error
                if (error < 0) {
                    view.loadData("ERROR:"+desc, "text/plain",  "utf8");
                    GCBrowserActivity.showErrorDialog(activity, activity.self.getResources().getString(R.string.browser_error) + "\n" + Integer.toString(error));
                }
                break;
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // A failed sub-resource, such as an image or a script, leaves the page as it is.
        if (!request.isForMainFrame()) {
            return;
        }
        // Uses the same mapping as the older callback, except for the catch-all branch.
        int err = error.getErrorCode();
        String errmsg = error.getDescription().toString();
        switch( err ) {
            case ERROR_BAD_URL:
                view.loadData("ERROR:"+errmsg, "text/plain",  "utf8");
                GCBrowserActivity.showErrorDialog(activity, activity.self.getResources().getString(R.string.browser_error_bad_url) + "\n" + Integer.toString(err));
                break;
            case ERROR_CONNECT:
                view.loadData("ERROR:"+errmsg, "text/plain",  "utf8");
                GCBrowserActivity.showErrorDialog(activity, activity.self.getResources().getString(R.string.browser_error_connect) + "\n" + Integer.toString(err));
                break;
            case ERROR_AUTHENTICATION:
                view.loadData("ERROR:"+errmsg, "text/plain",  "utf8");
                GCBrowserActivity.showErrorDialog(activity, activity.self.getResources().getString(R.string.browser_error_authentication) + "\n" + Integer.toString(err));
                break;
            case ERROR_UNSUPPORTED_SCHEME:
                DebugLog.logDebugWithTag("Browser", "ERROR_UNSUPPORTED_SCHEME");
                view.loadData("ERROR:"+errmsg, "text/plain",  "utf8");
                break;
            default:
                // unknown and host lookup errors are ignored here
                if (err < ERROR_HOST_LOOKUP) {
                    view.loadData("ERROR:"+errmsg, "text/plain",  "utf8");
                    GCBrowserActivity.showErrorDialog(activity, activity.self.getResources().getString(R.string.browser_error) + "\n" + Integer.toString(err));
                }
                break;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
        String lower = strUrl.toLowerCase();
        if(lower.equals("extend://")) {
            activity.startSyncThread();
            return true;
        } else if(lower.equals("purchase://kansei4oka_free")) {
            // The free entry starts a session, shows the loading indicator and runs a mode 0 check
            // with the free user id; the result comes back on the UI thread through
            // LoadResultRunnable.
            activity.callStarted = true;
            long timestamp = GCBrowserActivity.startSession(activity);
            activity.setLoading(true);
            activity.worker = new PurchaseCheckThread(activity, activity.self, activity.freeUserId, timestamp, 0);
            activity.worker.start();
            return true;
        } else if(lower.startsWith("purchase://kansei4oka_purchase") || lower.startsWith("purchase://kansei4oka_ext")) {
            // ready becomes true only for the _ext variant and is passed on to buyItem.
            activity.ready = false;
            if (lower.startsWith("purchase://kansei4oka_ext")) {
                activity.ready = true;
            }
            // Without billing, a device with no household id has its purchase and expiry dates
            // reset to -1 and saved before the error dialog appears; a device with an id only sees
            // the preference error.
            if (activity.billingReady == false) {
                if (activity.householdId == null) {
                    activity.householdId = null;
                    activity.purchaseDate = -1;
                    activity.expiredDate = -1;
                    activity.saveState();
                    activity.showMessage(activity.getResources().getString(R.string.staff_dialog_title), activity.getResources().getString(R.string.staff_dialog_error));
                } else {
                    activity.showMessage(activity.getResources().getString(R.string.staff_dialog_title), activity.getResources().getString(R.string.staff_err_pref));
                }
            } else {
                String arr[] = lower.split("//");
                GCBrowserActivity.productId = arr[1];
                // If buyItem reports failure, the start page is loaded again.
                if(activity.buyItem(activity.ready)==false) {
                    activity.loadInitialPage();
                }
            }
            return true;
        } else if(lower.equals("gamestart://kansei4oka_start")) {
            // Same billing guard as the purchase branch; the command is consumed whatever the
            // outcome.
            if(activity.billingReady==false){
                if(activity.householdId==null) {
                    activity.householdId = null;
                    activity.purchaseDate = -1;
                    activity.expiredDate = -1;
                    activity.saveState();
                    activity.showMessage(activity.getResources().getString(R.string.staff_dialog_title), activity.getResources().getString(R.string.staff_dialog_error));
                } else {
                    activity.showMessage(activity.getResources().getString(R.string.staff_dialog_title), activity.getResources().getString(R.string.staff_err_pref));
                }
                return true;
            }
            // A stored household id without a signature counts as unusable: the id and expiry are
            // cleared and saved, and no check starts.
            if(activity.householdId!=null) {
                if(activity.signature==null) {
                    activity.householdId = null;
                    activity.expiredDate = -1;
                    activity.saveState();
                    activity.showMessage(activity.getResources().getString(R.string.staff_dialog_title), activity.getResources().getString(R.string.staff_err_pref));
                    return true;
                }
            }
            // Integer division by 1000, so an expiry of -1 becomes 0. The check runs in mode 1
            // with the household id, which can be null here.
            long timestamp = activity.expiredDate/1000;
            activity.setLoading(true);
            activity.worker = new PurchaseCheckThread(activity, activity.self, activity.householdId, timestamp, 1);
            activity.worker.start();
            return true;
        } else if(lower.equals("inquiry://kansei4oka_purchase")) {
            // Opens the inquiry form in the in-app web container with the household id appended as
            // the notes parameter, and then closes this activity.
            String url = "https://www2.gamestream.example/game/user/input?ref=singleApp&notes=" + activity.householdId;
            Intent intent = new Intent(activity.getApplicationContext(), WebViewContainerActivity.class);
            intent.putExtra("intent_key_open_url", url);
            intent.putExtra("intent_key_back_activity", 1);

            activity.startActivity(intent);
            activity.finish();
            return true;
        } else if ( lower.startsWith("market:")) { //"market:" Google Playに誘導するURI
            // Uses the original strUrl rather than the lower-cased copy, so the target keeps its
            // case; the activity closes after the hand-off.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
            activity.startActivity(intent);
            activity.finish();
            return true;
        } else if (lower.startsWith("http://gamestream.example")|| lower.startsWith("https://gamestream.example")) {
            // Links to the service's own site leave the WebView for an external viewer and close
            // this activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
            activity.startActivity(intent);
            activity.finish();
            return true;
        } else if(lower.startsWith("back://")) {
            activity.loadInitialPage();
            return true;
        } else if(lower.startsWith("info://")) {
            // Without a household id, a session is started and the free user id takes its place;
            // it stays stored on the activity after preferences close.
            if (activity.householdId == null) {
                GCBrowserActivity.startSession(activity);
                activity.householdId = activity.freeUserId;
            }
            activity.getMenuInflater();
            // Opens the preference screen with the account id and cancels the activity's timer.
            Intent intent = new Intent(activity.getApplicationContext(), BrowserPreferenceActivity.class);
            intent.putExtra("userinfo", activity.householdId);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.cancelTimer();
            return true;
        }
        // Any URL not matched above is loaded by the WebView itself.
        return false;
    }
}
