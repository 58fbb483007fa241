/*
 * Polls every 100 ms and sends one close-menu message to the shared handler once the time since
 * holdStartTime exceeds StreamingGamepadOverlay.timeoutMs. restart rearms it by resetting the
 * start time and the fired flag. halt ends the loop after the current sleep.
 */
package jp.co.ralretro.base.activity;

import android.os.Message;

import app.device.DebugLog;

class MenuFadeoutThread extends java.lang.Thread {

    private volatile boolean halted;
    private volatile boolean fired;

    public MenuFadeoutThread() {
        System.currentTimeMillis();
        this.halted = false;
        this.fired = false;
        StreamingGamepadOverlay.holdStartTime = System.currentTimeMillis();
    }

    /**
     * Only sets a flag, so the loop exits within about 100 ms, after its current sleep.
     */
    public void halt() {
        DebugLog.logDebugWithTag("Single App game UI", "Menu Fadeout Halt");
        this.halted = true;
    }

    public void restart() {
        StreamingGamepadOverlay.holdStartTime = System.currentTimeMillis();
        this.fired = false;
        StreamingGamepadOverlay.resetButtons();
    }

    @Override
    public void run() {
        DebugLog.logDebugWithTag("Single App game UI", "Menu Fadeout Start");
        while (halted == false) {
            // The fired flag allows one message per hold period. With timeoutMs 3000, the message
            // goes out on the first poll past 3000 ms and not again until restart.
            if (fired == false && (System.currentTimeMillis() - StreamingGamepadOverlay.holdStartTime) > StreamingGamepadOverlay.timeoutMs) {
                this.fired = true;
                Message message = StreamingGamepadOverlay.handler.obtainMessage(StreamingModeActivity.MESSAGE_TYPE_CLOSEMENU);
                StreamingGamepadOverlay.handler.sendMessage(message);
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                DebugLog.stackTraceToString(e);
            }
        }


        DebugLog.logDebugWithTag("Single App game UI", "Menu Fadeout Exit");
    }
}
