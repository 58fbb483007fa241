/*
 * A FrameLayout built on the application context whose layout pass only hands off to FrameLayout;
 * the activity argument is not kept.
 */
package jp.ralrerio.browser;

import android.content.Context;
import android.widget.FrameLayout;

class BrowserFrameLayout extends FrameLayout {
    public BrowserFrameLayout(GCBrowserActivity activity, Context context) {
        super(context.getApplicationContext());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
