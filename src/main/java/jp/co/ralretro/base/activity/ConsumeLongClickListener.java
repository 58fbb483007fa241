/*
 * Swallows long clicks: returning true marks each one as handled, so no default long-press action
 * runs.
 */
package jp.co.ralretro.base.activity;

import android.view.View;

// long-click vetoer
class ConsumeLongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    ConsumeLongClickListener(WebViewContainerActivity host) {
    }
}
