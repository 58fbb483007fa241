/*
 * Runnable that reloads lastUrl in the WebView; its run casts target to ReloadTimerTask, so
 * subclasses with other targets override run.
 */
package jp.ralrerio.browser;

class UrlLoadRunnable implements Runnable {
    final Object target;

    public UrlLoadRunnable(PurchaseCheckThread target) {
        this.target = target;
    }

    public UrlLoadRunnable(ReloadTimerTask target) {
        this.target = target;
    }

    @Override
    public void run() {
        ((ReloadTimerTask)target).activity.webView.loadUrl(((ReloadTimerTask) target).activity.lastUrl);
    }
}
