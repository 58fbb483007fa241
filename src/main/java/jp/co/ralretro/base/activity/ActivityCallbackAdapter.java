/*
 * Routes both dialog choice callbacks to the host activity's returnToPrevious and ignores the tag,
 * arguments, index and checked state they carry.
 */
package jp.co.ralretro.base.activity;

import android.os.Bundle;

import app.dialog.ChoiceListener;

class ActivityCallbackAdapter implements ChoiceListener {

    final WebViewContainerActivity activity;

    ActivityCallbackAdapter(WebViewContainerActivity host) {
        activity = host;
    }

    @Override
    public void onMultiChoice(String tag, Bundle args, int index, boolean checked) {
        activity.returnToPrevious();
    }

    @Override
    public void onSingleChoice(String tag, Bundle args) {
        activity.returnToPrevious();
    }

}
