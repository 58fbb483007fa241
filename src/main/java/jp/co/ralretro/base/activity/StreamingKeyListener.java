/*
 * Key handler for a StreamingModeActivity dialog that never consumes a key, since it always
 * returns false. In mode 0 the back key hides the title bar; in any other mode, any key event
 * dismisses the dialog and ends the activity.
 */
package jp.co.ralretro.base.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class StreamingKeyListener implements DialogInterface.OnKeyListener
{
	public final int mode;
    final StreamingModeActivity activity;

    public StreamingKeyListener(StreamingModeActivity streaming, int mode)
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
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch(mode){
        default:
            dialog.dismiss();
            activity.shutdown();
            activity.finish();
            return false;
        case 0:
            // The action is not checked, so the down and up events of one back press each call
            // hideTitleBar.
            if(keyCode == KeyEvent.KEYCODE_BACK)
            {
                activity.hideTitleBar();
            }
            return false;
        }
    }
}
