/*
 * Cancel listener for dialogs that ends the app: cancelling dismisses the dialog and kills the
 * current process.
 */
package jp.ralrerio.browser;

import android.content.DialogInterface;
import android.os.Process;

class KillProcessCancelListener implements DialogInterface.OnCancelListener {

    public final int mode;

    public KillProcessCancelListener(GCBrowserActivity activity, int i) {
        switch (i) {
            default: {
                mode = i;
                return;
            }
            case 0:
                mode = i;
                break;
        }
    }

    public void onCancel(DialogInterface dialog) {
        // Both branches do the same thing, so the mode chosen at construction does not change the
        // outcome.
        switch (mode) {
            default:
                dialog.dismiss();
                Process.killProcess(Process.myPid());
                return;
            case 0:
                dialog.dismiss();
                Process.killProcess(Process.myPid());
                return;
        }
    }
}
