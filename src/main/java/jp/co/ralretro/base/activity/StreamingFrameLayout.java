/*
 * FrameLayout built on the application context, not the passed activity, which it ignores; layout
 * is left entirely to FrameLayout.
 */
package jp.co.ralretro.base.activity;

import android.content.Context;
import android.widget.FrameLayout;

class StreamingFrameLayout extends FrameLayout {
	public StreamingFrameLayout(StreamingModeActivity streaming, Context context) {
		super(context.getApplicationContext());
	}

	@Override
	protected void onLayout(boolean isViewChanged, int left, int top, int right, int bottom) {
		super.onLayout(isViewChanged, left, top, right, bottom);
	}
}
