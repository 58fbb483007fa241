/*
 * Button handler for a StreamingModeActivity dialog, where the mode fixed at construction decides
 * the action. Mode 1 sends a gamepad input, mode 0 hides the title bar, and every other mode
 * dismisses the dialog, shuts the activity down and finishes it.
 */
package jp.co.ralretro.base.activity;

import android.content.DialogInterface;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

class StreamingDialogClickListener implements DialogInterface.OnClickListener
{
	public final int mode;
    final StreamingModeActivity activity;

    public StreamingDialogClickListener(StreamingModeActivity streaming, int mode)
    {
        this.mode = mode;
        if(mode == 1)
        {
            activity = streaming;
        } else
        if(mode == 2)
        {
            activity = streaming;
        } else
        {
            activity = streaming;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch(mode)
        {
        case 1:
            // Code 0xffff is sent with value 1 and then at once with value 0, so one click is a
            // press followed directly by a release.
            GCGamePad.sendInput(0xffff, 1);
            GCGamePad.sendInput(0xffff, 0);
            break;

        case 0:
            activity.hideTitleBar();
            break;

        default:
            dialog.dismiss();
            activity.shutdown();
            activity.finish();
            break;
        }
    }
}
