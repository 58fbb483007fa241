package jp.co.ralretro.base.activity;

import android.view.View;

/**
 * Hides both overlay buttons. The static StreamingGamepadOverlay fields must be set before this runs.
 */
class HideViewsRunnable implements Runnable {
    @Override
    public void run() {
        StreamingGamepadOverlay.overlayButtonTop.setVisibility(View.GONE);
        StreamingGamepadOverlay.overlayButtonBottom.setVisibility(View.GONE);
    }
}
