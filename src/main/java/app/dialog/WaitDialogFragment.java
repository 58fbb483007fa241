/*
 * A non-cancelable waiting dialog, built from the wait layout with an optional message, that keeps
 * the screen on while it is up. onCreateDialog sets FLAG_KEEP_SCREEN_ON on the activity window,
 * and onDismiss clears it when the activity is still attached. show catches the
 * IllegalStateException that showing can throw and hands it to DebugLog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.device.DebugLog;

import jp.ralrerio.app.R;

public class WaitDialogFragment extends DialogFragment
{
	public static final int DEFAULT_FLAG = 0;

	public WaitDialogFragment()
	{
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
		View wait = getActivity().getLayoutInflater().inflate(R.layout.wait, null);
		TextView message = wait.findViewById(R.id.tx_msg);
		// Any arguments bundle is read for an int "message" string id; without arguments the text
		// view is hidden.
		if (getArguments() != null)
		{
			message.setText(getString(getArguments().getInt("message")));
			message.setVisibility(View.VISIBLE);
		} else
		{
			message.setVisibility(View.GONE);
		}
		builder.setView(wait);
		builder.setCancelable(false);
		// Both the builder and the fragment are made non-cancelable, so back presses and outside
		// taps leave the dialog open.
		setCancelable(false);

		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{

		if (getActivity() != null)
		{
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			dialog.dismiss();
		}
	}

	@Override
	public void show(FragmentManager manager, String tag)
	{
		try
		{
			super.show(manager, tag);
		}
		catch (IllegalStateException e)
		{
			DebugLog.stackTraceToString(e);
		}
	}
}
