/*
 * Shows a web page inside the app and returns to the screen that opened it. onCreate loads the URL
 * from the "intent_key_open_url" extra in a JavaScript-enabled WebView when the network is up,
 * otherwise it shows the no-network dialog, and it takes the return target from
 * "intent_key_back_activity". returnToPrevious, reached from the back request and the static
 * helper, restarts that target with CLEAR_TOP and finishes. Its launchedBack flag keeps the next
 * user-leave hint from sending the stop-streaming broadcast, which is sent only when the target is
 * the streaming preferences screen.
 */
package jp.co.ralretro.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;
import app.dialog.ChoiceDialogBuilder;
import jp.ralrerio.browser.BrowserPreferenceActivity;
import jp.ralrerio.browser.GCBrowserActivity;
import app.device.DebugLog;

public class WebViewContainerActivity extends BaseActivity{

    public static final int NONE = 0;

    /**
     * Keeps showErrorDialog to at most one dialog per activity instance.
     */
    boolean errorShown = false;

    TextView messageView;
    private WebView webView;
    private boolean launchedBack;
    private Class backActivity;

    static void returnBackFrom(WebViewContainerActivity activity) {
        activity.returnToPrevious();
    }

    final void returnToPrevious() {
        // Set before the launch so onUserLeaveHint skips the stop broadcast for this departure and
        // clears the flag.
        launchedBack = true;
        Intent browse = new Intent(this.getApplicationContext(), backActivity);
        // If the target is already in the task, the activities above it are finished.
        browse.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(browse);
        finish();
    }

    @Override
    protected void onBackRequested() {
        returnToPrevious();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // アクティビティの生成
        setContentView(R.layout.activity_main);

        messageView = findViewById(R.id.error_text);
        messageView.setText(R.string.cannot_display_error);

        Button backButton = findViewById(R.id.back_button);
        backButton.setText(R.string.btn_back);
        backButton.setOnClickListener(new WebViewClickListener(this));

        // ========================
        // WebViewの設定
        // ========================
        webView = findViewById(R.id.webview1);
        webView.setWebViewClient(new PageTitleWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        // スクロールバーの設定
        webView.setVerticalScrollbarOverlay(true);
        webView.setVerticalScrollBarEnabled(false);
        // ロングクリック抑止
        webView.setOnLongClickListener(new ConsumeLongClickListener(this));

        // No page load is attempted while offline; the kind 1 dialog shows instead.
        if (androidx.core.view.NetworkState.isConnected()) {
            // 接続可能なのでURLを表示
            String openUrl = getIntent().getStringExtra("intent_key_open_url");
            DebugLog.logDebug("openUrl:" + openUrl);
            webView.loadUrl(openUrl);
        } else {
            // ネットワーク未接続
            showErrorDialog(1);
        }
        // ========================
        // ActivityからActivityに戻るための処理
        // ========================
        final Intent intent = getIntent();
        // A value of 0, which is also the default when the extra is missing, throws after the page
        // load has already started. Any other value outside 1 to 3 leaves backActivity null, so
        // callers must pass 1, 2 or 3.
        int intent_key_back_activity = intent.getIntExtra("intent_key_back_activity", 0);
        if (intent_key_back_activity != 0) {
            switch (intent_key_back_activity) {
                case 1:
                    backActivity = GCBrowserActivity.class;
                    break;
                case 2:
                    backActivity = BrowserPreferenceActivity.class;
                    break;
                case 3:
                    backActivity = StreamingModePreferenceActivity.class;
                    break;
            }
        } else {
            throw new RuntimeException("notfound INTENT_KEY_BACK_ACTIVITY");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is stopped and detached from content_view, when that layout is found, before
        // it is destroyed.
        ViewGroup rootLayout = findViewById(R.id.content_view);
        if (webView != null) {
            webView.stopLoading();
            unregisterForContextMenu(webView);
            if (rootLayout != null) {
                rootLayout.removeView(webView);
            }
            webView.setFocusable(true);
            webView.removeAllViews();
            webView.clearHistory();
            webView.destroy();
        }
        webView = null;
    }

    /**
     * Show error dialog.
     *
     * @param kind Kind of error. 1 when no network is available, otherwise the page could not be shown.
     */
    final void showErrorDialog(final int kind) {
        if (errorShown)
            return;
        errorShown = true;
        // Both the page and the inline error text are hidden, so the dialog is the only message on
        // screen.
        webView.setVisibility(View.INVISIBLE);
        messageView.setVisibility(View.INVISIBLE);

        ChoiceDialogBuilder builder = new ChoiceDialogBuilder();
        // Kind 1 uses the network-settings strings; every other kind uses the page-not-shown
        // strings.
        if (kind == 1) {
            builder.setTitleId(R.string.dlg_connect_network_setting_title);
            builder.setMessageId(R.string.dlg_connect_network_setting_message);
        } else {
            builder.setTitleId(R.string.dlg_not_web_page_title);
            builder.setMessageId(R.string.dlg_not_web_page_message);
        }
        builder.setIconId(R.drawable.ic_dialog_alert);
        builder.setPositiveTextId(R.string.dlg_button_ok);
        builder.setListener(new ActivityCallbackAdapter(this));
        // Shown as a fragment under the tag "dialog"; its result goes to the
        // ActivityCallbackAdapter built with this activity.
        builder.build().show(getSupportFragmentManager(), "dialog");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        if (!launchedBack) {
            // backActivity must be set by this point, and only the streaming preferences target
            // triggers the stop broadcast.
            if (backActivity.equals(StreamingModePreferenceActivity.class)) {
                String intents[] = {"jp.co.tb.kan4.stopStreamingSession"};
                for (String i : intents) {
                    sendBroadcast(new Intent(i));
                }
            }
        } else {
            // A departure through returnToPrevious uses up the flag, so a later user leave
            // broadcasts again.
            launchedBack = false;
        }
    }

}
