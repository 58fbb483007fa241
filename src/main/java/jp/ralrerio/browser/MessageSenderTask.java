/*
 * Runnable that sends a single message to the activity's uiHandler: mode 0 sends what 1, and any
 * other mode sends what 2.
 */
package jp.ralrerio.browser;

import android.os.Message;

class MessageSenderTask implements Runnable {
    public final int mode;
    final GCBrowserActivity activity;

    public MessageSenderTask( GCBrowserActivity activity, int mode ) {
        this.mode = mode;
        // Every branch stores the same activity, so mode only changes which message run sends.
        switch (mode) {
            case 0: this.activity = activity; break;
            case 1: this.activity = activity; break;
            default: this.activity = activity;
                break;
        }
    }

    public void run() {
        switch (mode) {
            case 0:
                Message msg = new Message();
                msg.what = 1;
                activity.uiHandler.sendMessage( msg );
                break;
            default:
                msg = new Message();
                msg.what = 2;
                activity.uiHandler.sendMessage( msg );
                break;
        }
    }
}
