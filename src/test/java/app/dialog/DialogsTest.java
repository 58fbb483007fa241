/*
 * Robolectric tests of the dialog fragments. ChoiceDialogBuilder's settings become the shown
 * AlertDialog's message, button and tap report. WaitDialogFragment shows an optional message,
 * ignores back, and keeps the host screen on only while shown. Each show is followed by idling the
 * main looper, so the fragment transaction and dialog creation finish before the views are read.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import jp.ralrerio.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private static FragmentActivity host() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The app's theme is set on the host before any dialog is built on it.
        activity.setTheme(R.style.AppTheme);
        return activity;
    }

    @Test
    public void choiceDialogShowsWhatIsSetAndReportsTheTapWithItsTag() {
        FragmentActivity activity = host();
        final String[] tapped = new String[1];
        ChoiceDialogFragment fragment = new ChoiceDialogBuilder()
                .setTitleId(R.string.dlg_not_web_page_title)
                .setMessageId(R.string.dlg_not_web_page_message)
                .setIconId(R.drawable.ic_dialog_alert)
                .setPositiveTextId(R.string.dlg_button_ok)
                .setListener(new ChoiceListener() {
                    public void onSingleChoice(String tag, Bundle params) {
                    }

                    public void onMultiChoice(String tag, Bundle params, int which, boolean isChecked) {
                        tapped[0] = tag + ":" + which + ":" + isChecked;
                    }
                }).build();
        // A dialog built without setting cancelability can be cancelled.
        assertTrue(fragment.isCancelable());
        fragment.show(activity.getSupportFragmentManager(), "choice");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertEquals(activity.getString(R.string.dlg_not_web_page_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.dlg_button_ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button reports through onMultiChoice with the fragment's tag, which as -1
        // (the platform's BUTTON_POSITIVE value) and isChecked false.
        assertEquals("choice:-1:false", tapped[0]);

        ChoiceDialogFragment bare = new ChoiceDialogBuilder().setMessageId(R.string.dlg_not_web_page_message).build();
        // Unset fields are left out of the arguments rather than stored as defaults.
        assertFalse(bare.getArguments().containsKey("title_id"));
        bare.show(activity.getSupportFragmentManager(), "bare");
        shadowOf(Looper.getMainLooper()).idle();
        // Without positive text, the positive button is hidden.
        assertEquals(View.GONE, ((AlertDialog) bare.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void waitDialogShowsItsMessageAndKeepsTheScreenOnWhileShown() {
        FragmentActivity activity = host();
        WaitDialogFragment wait = new WaitDialogFragment();
        Bundle args = new Bundle();
        args.putInt("message", R.string.streaming_default_title);
        wait.setArguments(args);
        wait.show(activity.getSupportFragmentManager(), "wait");
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = wait.getDialog().findViewById(R.id.tx_msg);
        assertEquals(activity.getString(R.string.streaming_default_title), message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        wait.getDialog().onBackPressed();
        // Back does not dismiss the wait dialog.
        assertTrue(wait.getDialog().isShowing());
        // While shown, the wait dialog sets FLAG_KEEP_SCREEN_ON on the activity's window, not only
        // on its own.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        wait.getDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the dialog clears the flag again.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        WaitDialogFragment plain = new WaitDialogFragment();
        plain.show(activity.getSupportFragmentManager(), "plain");
        shadowOf(Looper.getMainLooper()).idle();
        // Without a message argument, the text view is hidden rather than left empty.
        assertEquals(View.GONE, plain.getDialog().findViewById(R.id.tx_msg).getVisibility());
    }
}
