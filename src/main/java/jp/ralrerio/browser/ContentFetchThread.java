/*
 * Background thread whose only work is posting a mode-1 ContentCheckTask onto the activity's UI
 * thread, where streaming starts.
 */
package jp.ralrerio.browser;

public class ContentFetchThread extends Thread {
    final GCBrowserActivity activity;

    ContentFetchThread(GCBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ContentCheckTask task = new ContentCheckTask(this);
        activity.self.runOnUiThread(task);
    }
}
