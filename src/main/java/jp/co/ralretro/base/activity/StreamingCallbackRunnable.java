package jp.co.ralretro.base.activity;

import app.device.DebugLog;

/**
 * Passes a native callback on through the static StreamingModeActivity.currentActivity, which must be set
 * before this runs.
 */
class StreamingCallbackRunnable implements Runnable {
    @Override
	public void run() {
        DebugLog.logDebugWithTag("streaming","StreamingModeNativeThread callback");
        StreamingModeActivity.currentActivity.handleNativeStop();
	}
}
