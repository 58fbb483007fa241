/*
 * Background start-up for streaming. It polls every 100 ms until the native view reports
 * rendering, then calls GCGamePad.create(). Only when that returns 0 does it mark the network
 * connected, register the native object, post the start render message and begin the splash fade
 * on another thread.
 */
package jp.co.ralretro.base.activity;

import android.os.Message;

import jp.co.ralretro.base.nativeInterface.GCGamePad;
import app.device.DebugLog;

public class StreamingNativeThread extends Thread
{
    final StreamingModeActivity activity;

    @Override
	public void  run() {
		if(StreamingModeActivity.nativeView != null) {
			// An interrupt is swallowed and the wait goes on; when nativeView is null, the wait is
			// skipped.
			while (!StreamingModeActivity.nativeView.isRendering()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ignored) {
				}
			}
		}
    	// native関数呼び出し
    	if (GCGamePad.create() == 0) {
   		activity.onNetworkConnected();
		StreamingModeActivity.gc_set_object();
			// The timer is cancelled and nulled here, so the start render message is posted only
			// while a timer is still set.
			if (StreamingModeActivity.mRenderTimer != null) {
				StreamingModeActivity.mRenderTimer.cancel();
				StreamingModeActivity.mRenderTimer.purge();
				StreamingModeActivity.mRenderTimer = null;
				final Message msg = StreamingModeActivity.mHandler.obtainMessage(StreamingModeActivity.MESSAGE_TYPE_START_RENDER);
				StreamingModeActivity.mHandler.sendMessage(msg);
			}

			try{
				activity.showingSplash  = false;
				new Thread(new SplashFadeTask(this)).start();
			}catch(Exception e){
				DebugLog.stackTraceToString(e);
			}

		}
	}

	public StreamingNativeThread(final StreamingModeActivity streaming)
	{
	    activity = streaming;
	    setName("StreamingModeNativeThread");
	}

}
