/*
 * Forwards a dialog's plain clicks to the fragment's listener with the clicked index, the
 * fragment's tag and its "params" argument bundle, with isChecked always false.
 */
package app.dialog;

import android.content.DialogInterface;

class SingleChoiceClickListener
	implements android.content.DialogInterface.OnClickListener
{

	final ChoiceDialogFragment fragment;

	SingleChoiceClickListener(ChoiceDialogFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		fragment.listener.onMultiChoice(fragment.getTag(), fragment.getArguments().getBundle("params"), which, false);
	}
}
