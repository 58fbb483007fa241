package jp.co.ralretro.base.activity;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.view.NetworkState;

import app.device.DebugLog;

public class PageTitleWebViewClient extends WebViewClient {

    final WebViewContainerActivity activity;

    public PageTitleWebViewClient(WebViewContainerActivity host) {
        activity = host;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // a title from the tsv table takes precedence over the page's own title
        String tsvTitle = PageTitleTable.lookupTitle(url);
        String title;
        if (tsvTitle != null) {
            title = tsvTitle;
        } else {
            title = view.getTitle();
        }

        // The label only marks in the log whether the title came from the table.
        String label = "pageTitle";
        if (tsvTitle != null) {
            label = "pageTitle(by tsv)";
        }

        DebugLog.logDebug(label + ":" + title);

        // The resource text is set first, so a null or empty title leaves it showing.
        activity.messageView.setText(2131623968);

        if (title != null && !title.isEmpty()) {
            activity.messageView.setText(title);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // When this is false, the error dialog is shown and true is returned, so the WebView does
        // not load the request.
        if (!NetworkState.isConnected()) {
            activity.showErrorDialog(1);
            return true;
        }

        // stock WebViewClient handles the navigation
        return super.shouldOverrideUrlLoading(view, request);
    }
}
