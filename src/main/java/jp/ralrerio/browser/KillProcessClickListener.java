/*
 * Click listener for dialog buttons; the mode set at construction picks the action. Modes 0 and 1
 * dismiss the dialog and kill the process. Mode 2 only waits 200 ms and returns. Any other mode
 * waits 200 ms and then kills the process without dismissing.
 */
package jp.ralrerio.browser;

import android.content.DialogInterface;
import android.os.Process;

class KillProcessClickListener implements DialogInterface.OnClickListener {

    public final int mode;

    public KillProcessClickListener(GCBrowserActivity activity, int i) {
        switch (i) {
            default: {
                mode = i;
                return;
            }
            case 2: {
                mode = i;
                return;
            }
            case 1:
                mode = i;
                break;
            case 0: {
                mode = i;
                return;
            }
        }
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            default:
                try {
                    // The sleep blocks the thread delivering the click, and an interrupted sleep
                    // is swallowed so the kill still follows.
                    Thread.sleep(200);
                } catch (Exception exception) {
                }
                Process.killProcess(Process.myPid());
                return;
            // Mode 2 leaves the process running and does not dismiss the dialog itself.
            case 2:
            	try {
                	Thread.sleep(200);
            	} catch ( Exception e ) {
            	}
                return;
            case 0:
                dialog.dismiss();
                Process.killProcess(Process.myPid());
                return;
            case 1:
                dialog.dismiss();
                Process.killProcess(Process.myPid());
                return;
        }
    }
}
