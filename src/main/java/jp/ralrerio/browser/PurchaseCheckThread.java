/*
 * Runs the activity's blocking requestAuthentication off the UI thread, then posts a
 * LoadResultRunnable with the outcome back to uiActivity.
 */
package jp.ralrerio.browser;

public class PurchaseCheckThread extends Thread {
    /**
     * 0 for the free check and 1 for game start; LoadResultRunnable reads it again.
     */
    int mode;
    String userInfo;
    final GCBrowserActivity activity;
    GCBrowserActivity uiActivity;
    private long time;

    PurchaseCheckThread(GCBrowserActivity owner, GCBrowserActivity self, String userInfo, long time, int mode) {
        this.activity = owner;
        this.uiActivity = self;
        this.time = time;
        this.userInfo = userInfo;
        this.mode = mode;
    }

    @Override
    public void run()
    {
        LoadResultRunnable runnable = null;
        // Result code 0 marks success and 1 marks failure; the runnable later reads the reason
        // from the activity's errorCode.
        if(activity.requestAuthentication(userInfo, time, mode)) {
            runnable = new LoadResultRunnable(this,0);
        } else {
            runnable = new LoadResultRunnable(this,1);
        }
        uiActivity.runOnUiThread(runnable);
    }
}
