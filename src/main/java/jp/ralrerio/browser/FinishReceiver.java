/*
 * Finishes the owning activity when any broadcast it is registered for arrives, whatever the
 * intent carries.
 */
package jp.ralrerio.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishReceiver extends BroadcastReceiver {
    final GCBrowserActivity activity;
    FinishReceiver(GCBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
