package jp.co.ralretro.base.activity;

import android.view.View;

/**
 * Hides both overlay buttons. The static GameActivity fields must be set before this runs.
 */
class HideViewsRunnable implements Runnable {
    @Override
    public void run() {
        GameActivity.overlayButtonTop.setVisibility(View.GONE);
        GameActivity.overlayButtonBottom.setVisibility(View.GONE);
    }
}
