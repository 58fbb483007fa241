/*
 * UI-thread step that reports the result of a PurchaseCheckThread. On success it launches
 * streaming; otherwise it hides the loading indicator and shows an error chosen from the
 * activity's errorCode.
 */
package jp.ralrerio.browser;

class LoadResultRunnable extends UrlLoadRunnable {
    /**
     * 0 means authentication succeeded; any other value counts as failure.
     */
    public final int mode;
    final PurchaseCheckThread thread;

    public LoadResultRunnable(PurchaseCheckThread loader, int mod) {
        super(loader);
        this.mode = mod;
        thread = loader;
    }

    @Override
    public void run()
    {
        // Overrides the base run, so the base class's reload of lastUrl never happens for this
        // runnable.
        switch (mode) {
            case 0:// authentication succeeded
                thread.activity.setLoading(false);
                // The thread's mode 1, the game-start check, passes true to launchStreaming; mode
                // 0, the free check, passes false.
                if(thread.mode==1) {
                    GCBrowserActivity.launchStreaming(thread.uiActivity, thread.userInfo, true);
                } else {
                    GCBrowserActivity.launchStreaming(thread.uiActivity, thread.userInfo, false);
                }
                break;
            default:
                thread.activity.setLoading(false);
                // errorCode is read from the activity after requestAuthentication has returned:
                // 102 shows the expired text, 2 shows the staff_err_NA text, and every other code
                // shows the generic browser error.
                if(thread.activity.errorCode==102) {
                    thread.uiActivity.showMessage(
                            thread.activity.self.getResources().getString(R.string.staff_title_ng),
                            thread.activity.self.getResources().getString(R.string.staff_err_expired));
                } else if(thread.activity.errorCode==2) {
                    thread.uiActivity.showMessage(
                            thread.activity.self.getResources().getString(R.string.staff_title_ng),
                            thread.activity.self.getResources().getString(R.string.staff_err_NA));
                } else {
                    thread.uiActivity.showMessage(
                            thread.activity.self.getResources().getString(R.string.staff_title_ng),
                            thread.activity.self.getResources().getString(R.string.browser_error));
                }
                break;
        }
    }
}
