/*
 * Animation listener for the two overlay buttons. It disables them when the animation starts, so
 * they ignore clicks while moving, and sets them to GONE when it ends.
 */
package jp.co.ralretro.base.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ViewsAnimatorListener extends AnimatorListenerAdapter {
    @Override
    public void onAnimationEnd(Animator animator) {
        StreamingGamepadOverlay.overlayButtonTop.setVisibility(View.GONE);
        StreamingGamepadOverlay.overlayButtonBottom.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animator animator) {
        StreamingGamepadOverlay.overlayButtonTop.setEnabled(false);
        StreamingGamepadOverlay.overlayButtonBottom.setEnabled(false);
    }
}
