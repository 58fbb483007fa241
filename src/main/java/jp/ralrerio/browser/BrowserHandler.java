/*
 * Dispatches messages on the given looper to GCBrowserActivity: what 1 calls loadInitialPage, what
 * 2 calls loadBrowserUrl, and any other code is ignored.
 */
package jp.ralrerio.browser;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class BrowserHandler extends Handler {

    final GCBrowserActivity activity;

    BrowserHandler(GCBrowserActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    public void handleMessage(Message message) {
        if (message.what == 1)
            activity.loadInitialPage();
        if (message.what == 2)
            GCBrowserActivity.loadBrowserUrl(activity);
    }
}
