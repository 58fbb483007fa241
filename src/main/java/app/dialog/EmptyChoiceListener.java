/*
 * A ChoiceListener that ignores both callbacks and keeps no reference to the fragment passed to
 * its constructor.
 */
package app.dialog;

import android.os.Bundle;

class EmptyChoiceListener implements ChoiceListener
{

	EmptyChoiceListener(ChoiceDialogFragment fragment)
	{
	}

	@Override
	public void onSingleChoice(String tag, Bundle params)
	{
	}

	@Override
	public void onMultiChoice(String tag, Bundle params, int which, boolean isChecked)
	{
	}

}
