/*
 * Polls every 100 ms until requestStop and fades the streaming overlay out once no input has
 * arrived for idleTimeoutMs. After requestReset it fades the overlay back in. The times and the
 * host come from StreamingGamepadOverlay, and both fades run as a SplashFadeTask on the host's UI
 * thread. The fade-in task itself clears timedOut, which lets the next idle spell fire again.
 */
package jp.co.ralretro.base.activity;

import app.device.DebugLog;

class IdleWatchdogThread extends java.lang.Thread {

    private static boolean resetRequested;
    private volatile boolean stopRequested;
    boolean timedOut;

    @Override
    public void run() {
        while (!stopRequested) {
            // With idleTimeoutMs 5000 and the last input at t=0, the fade is posted on the first
            // poll after t=5000.
            if (timedOut || (System.currentTimeMillis() - StreamingGamepadOverlay.lastInputTime) <= StreamingGamepadOverlay.idleTimeoutMs) {
                // idle timer not yet expired
            } else {
                // transition to idle: fade overlay out
                timedOut = true;
                // timedOut is set even when streamMode is not 0, although no fade is posted then.
                if (StreamingGamepadOverlay.streamMode == 0) {
                    StreamingGamepadOverlay.host.runOnUiThread(new SplashFadeTask(this, 0));
                }
            }

            // A reset posts the fade-in whether or not the overlay has timed out.
            if (resetRequested) {
                resetRequested = false;
                StreamingGamepadOverlay.host.runOnUiThread(new SplashFadeTask(this, 1));
            }

            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                DebugLog.stackTraceToString(e);
            }
        }
    }

    public IdleWatchdogThread() {
        System.currentTimeMillis();
        this.stopRequested = false;
        this.timedOut = false;
        StreamingGamepadOverlay.lastInputTime = System.currentTimeMillis();
    }

    public void requestReset() {
        resetRequested = true;
    }

    public void requestStop() {
        stopRequested = true;
    }

    public boolean isTimedOut() {
        return timedOut;
    }
}
