/*
 * Key listener for dialogs that, for every key event in either mode, dismisses the dialog and
 * kills the current process. Because it reacts to key-down and key-up alike, the first key touched
 * ends the app.
 */
package jp.ralrerio.browser;

import android.content.DialogInterface;
import android.os.Process;
import android.view.KeyEvent;

class KillProcessKeyListener implements DialogInterface.OnKeyListener {

    public final int mode;

    public KillProcessKeyListener(GCBrowserActivity activity, int i) {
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

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Both branches return false, reporting the event as not consumed, after the process kill
        // has been requested.
        switch (mode) {
            default:
                dialog.dismiss();
                Process.killProcess(Process.myPid());
                return false;
            case 0:
                dialog.dismiss();
                Process.killProcess(Process.myPid());
                return false;
        }
    }
}
