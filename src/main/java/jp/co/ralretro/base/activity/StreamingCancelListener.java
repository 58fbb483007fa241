/*
 * Cancel handler for a StreamingModeActivity dialog. In mode 0, cancelling only hides the title
 * bar; any other mode dismisses the dialog, shuts the activity down and finishes it.
 */
package jp.co.ralretro.base.activity;

import android.content.DialogInterface;

class StreamingCancelListener implements DialogInterface.OnCancelListener
{
	public final int mode;
    final StreamingModeActivity activity;

    public StreamingCancelListener(StreamingModeActivity streaming, int mode)
    {
        this.mode = mode;
        // Both branches store the same activity, so the mode matters only in onCancel.
        if(mode == 1)
        {
            activity = streaming;
        } else {
            activity = streaming;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        switch(mode)
        {
        default:
            dialog.dismiss();
            activity.shutdown();
            activity.finish();
            return;

        case 0:
            activity.hideTitleBar();
            return;
        }
    }
}
