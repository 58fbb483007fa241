/*
 * Broadcast receiver that calls the activity's lifecycle methods directly. Mode 0 calls onResume
 * for any intent received and every other mode calls onPause; the intent's action is never
 * checked.
 */
package jp.co.ralretro.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StreamingReceiver extends BroadcastReceiver
{
    public final int mode;
    final StreamingModeActivity activity;

    public StreamingReceiver(StreamingModeActivity streaming, int mode)
    {
        this.mode = mode;
        if(mode == 1)
        {
            activity = streaming;
        } else
        {
            activity = streaming;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        switch(mode)
        {
        case 0:
            activity.onResume();
            break;

        default:
            activity.onPause();
            break;
        }
    }
}
