/*
 * A ViewGroup that passes a null Context to its parent constructor and throws AbstractMethodError
 * when laid out.
 */
package app.layout;

import android.view.ViewGroup;

public class StubViewGroup extends ViewGroup
{
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		throw new AbstractMethodError();
	}

	protected StubViewGroup()
	{
		super(null);
	}
}
