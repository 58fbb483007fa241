/*
 * Forwards a dialog's multi-choice clicks to the fragment's listener with the fragment's tag and
 * the "params" bundle from its arguments. If getArguments() is null, this throws
 * NullPointerException.
 */
package app.dialog;

import android.content.DialogInterface;

class MultiChoiceClickListener implements android.content.DialogInterface.OnMultiChoiceClickListener
{

	final ChoiceDialogFragment fragment;

	MultiChoiceClickListener(ChoiceDialogFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int which, boolean isChecked)
	{
		fragment.listener.onMultiChoice(fragment.getTag(), fragment.getArguments().getBundle("params"), which, isChecked);
	}
}
