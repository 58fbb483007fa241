package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.ralrerio.app.R;

/**
 * Dialog built by ChoiceDialogBuilder: icon, title, message and positive button come from the
 * arguments by resource id, and unset ones are left out. A tap goes to the listener with this
 * fragment's tag.
 */
public class ChoiceDialogFragment extends DialogFragment
{
	ChoiceListener listener;

	public void setListener(ChoiceListener listener)
	{
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		if (listener == null)
		{
			listener = new EmptyChoiceListener(this);
		}
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
		if (args.containsKey("icon"))
		{
			builder.setIcon(args.getInt("icon"));
		}
		if (args.containsKey("title_id"))
		{
			builder.setTitle(args.getInt("title_id"));
		}
		if (args.containsKey("message_id"))
		{
			builder.setMessage(args.getInt("message_id"));
		}
		if (args.containsKey("positive_text_id"))
		{
			builder.setPositiveButton(args.getInt("positive_text_id"), new SingleChoiceClickListener(this));
		}
		return builder.create();
	}
}
