/*
 * Timer task that reloads the activity's last URL by posting the load to the main handler, away
 * from the timer's thread.
 */
package jp.ralrerio.browser;

import java.util.TimerTask;

class ReloadTimerTask extends TimerTask {
    final GCBrowserActivity activity;

    ReloadTimerTask(GCBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mainHandler.post(
                new UrlLoadRunnable(this)
        );
    }
}
