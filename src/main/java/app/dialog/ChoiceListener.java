package app.dialog;

import android.os.Bundle;

/**
 * Callbacks a choice dialog makes, each given the fragment's tag and the "params" bundle from its
 * arguments.
 */
public interface ChoiceListener
{
	public abstract void onSingleChoice(String tag, Bundle params);

	public abstract void onMultiChoice(String tag, Bundle params, int which, boolean isChecked);
}
