/*
 * A timer task that sends a stop-scaling message to the shared handler once repeatDelayMs has
 * passed since lastModeTime; any earlier run does nothing.
 */
package jp.co.ralretro.base.activity;

import android.os.Message;

import java.util.TimerTask;

class ScreenTimeoutTask extends TimerTask {

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        if (now >= StreamingGamepadOverlay.lastModeTime + StreamingGamepadOverlay.repeatDelayMs) {
            Message msg = StreamingGamepadOverlay.handler.obtainMessage(StreamingModeActivity.MESSAGE_TYPE_STOPSCALING);
            StreamingGamepadOverlay.handler.sendMessage(msg);
        }
    }
}
