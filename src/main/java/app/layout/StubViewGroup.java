package app.layout;

import android.view.ViewGroup;

/**
 * Cannot be laid out: onLayout always throws AbstractMethodError.
 */
public class StubViewGroup extends ViewGroup
{
	protected void onLayout(boolean flag, int i, int j, int k, int l)
	{
		throw new AbstractMethodError();
	}

	protected StubViewGroup()
	{
		super(null);
	}
}
