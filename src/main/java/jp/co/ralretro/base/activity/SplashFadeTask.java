/*
 * A runnable whose mode picks the work. Mode 0 fades the overlay out over one second. Mode 1
 * restores it at once and clears the watchdog's timedOut flag. Any other mode sleeps half a second
 * and then sets the native touch input name. The watchdog constructor passes its mode through and
 * keeps the thread as target, while the native-thread constructor fixes mode 2.
 */
package jp.co.ralretro.base.activity;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

class SplashFadeTask implements Runnable {

    public final int mode;
    final Object target;

    public SplashFadeTask(StreamingNativeThread nativeThread) {
        mode = 2;
        target = nativeThread;
    }

    public SplashFadeTask(IdleWatchdogThread watchdog, int mode) {
        this.mode = mode;
        switch (mode) {
            case 0:
            case 1:
                target = watchdog;
                break;
            default: {
                target = watchdog;
            }
        }
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                AlphaAnimation animation;
                AccelerateInterpolator accelerateInterpolator;
                animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(1000L);
                accelerateInterpolator = new AccelerateInterpolator();
                animation.setInterpolator(accelerateInterpolator);
                // Fill-after keeps the overlay at alpha 0 when the animation ends; without it the
                // view would snap back to fully visible.
                animation.setFillAfter(true);
                animation.setFillEnabled(true);
                View overlay;
                overlay = StreamingGamepadOverlay.overlayView;
                overlay.startAnimation(animation);

                break;
            }
            case 1: {
                AlphaAnimation animation;
                AccelerateInterpolator interpolator;
                animation = new android.view.animation.AlphaAnimation(0.0f, 1.0f);
                // A zero duration restores full alpha at once, and clearing timedOut afterwards
                // lets the watchdog time out again.
                animation.setDuration(0L);
                interpolator = new android.view.animation.AccelerateInterpolator();
                animation.setInterpolator(interpolator);
                animation.setFillAfter(true);
                animation.setFillEnabled(true);
                StreamingGamepadOverlay.overlayView.startAnimation(animation);
                final IdleWatchdogThread watchdog;
                watchdog = ((IdleWatchdogThread) target);
                watchdog.timedOut = false;
                break;
            }
            default: {
                // registers the touch input name after a short delay
                try {
                    // This sleep blocks whichever thread runs the task for 500 ms.
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                GCGamePad.setTouchInputName("SingleGameApp Android");
            }
        }
    }

}
