/*
 * Turns posted messages into stream input and overlay changes, choosing the work by msg.what.
 * Input cases unpack an int array from the bundle, clamp or filter it where needed, and forward it
 * to the GCGamePad native calls or the MouseDelayThread queue. UI cases rebuild or toggle the
 * gamepad overlay through StreamingGamepadOverlay and the static
 * StreamingModeActivity.currentActivity, which must be set before such a message arrives.
 * Everything runs one message at a time on the looper's thread, so a failing touch send that
 * sleeps and retries holds up every later message.
 */
package jp.co.ralretro.base.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import gamepad.MouseDelayThread;
import jp.co.ralretro.base.nativeInterface.GCGamePad;

	/**
	 * Runs on the looper passed in. Cases other than 7, 11, 12, 13, 20, 32, 40 and 41 read the int
	 * array "sendValue" and index it directly, up to four elements for case 16.
	 */
	class StreamingMessageHandler extends Handler{
		/**
		 * Input arrives under the bundle key "sendValue" and status text under "sendStatus"; a
		 * msg.what with no matching case falls to default and is dropped.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Used only by the mode change cases, which size data to the button count their loader
			// returns.
			int length=0;
			int data[] = null;
	        switch (msg.what) {
	        	// D-pad input is not sent straight to GCGamePad; it is queued on MouseDelayThread
	        	// with 10000 as the first argument.
	        	case StreamingModeActivity.MESSAGE_TYPE_DPAD:
	        	{
	        		int[] values = msg.getData().getIntArray("sendValue");
	        		// イベント処理
					if(values[1] == 0){
						values[0] = -1;
					}
					// When values[1] is 0 the queued value is -1; otherwise values[0] is queued.
					MouseDelayThread.queueButton(10000, values[0]);
	        	}
	        	break;
	        case StreamingModeActivity.MESSAGE_TYPE_KEY:
	        	{
	        		int[] values = msg.getData().getIntArray("sendValue");
	        		// values[0] is the input code and values[1] its value, the same pair layout
	        		// the delayed send case uses.
	        		GCGamePad.sendInput(values[0], values[1]);
	        	}
	        	break;
	        case StreamingModeActivity.MESSAGE_TYPE_MOUSE_BUTTONL:{
	        		int[] values = msg.getData().getIntArray("sendValue");
	        		// Only values[0], the left button state, is read; the code is fixed to the
	        		// left mouse button axis.
	        		GCGamePad.sendInput(StreamingModeActivity.GC_AXIS_MOUSE_BUTTON_LEFT, values[0]);
	        	}
	        	break;
	        case StreamingModeActivity.MESSAGE_TYPE_MOUSE_POS:{
	        		int[] values = msg.getData().getIntArray("sendValue");
					// A negative coordinate skips the send entirely, so (-1, 40) sends nothing
					// instead of moving only Y. Both axes go out in one sendMouse call.
					if(values[0] >= 0 && values[1] >= 0){
						GCGamePad.sendMouse(StreamingModeActivity.GC_AXIS_MOUSE_X, values[0], StreamingModeActivity.GC_AXIS_MOUSE_Y, values[1]);
					}
	        	}
	        	break;
	        case StreamingModeActivity.MESSAGE_TYPE_ANALOGL:{
	        		int[] values = msg.getData().getIntArray("sendValue");
					// Each axis is clamped on its own to the range ANALOG_MIN_DATA to
					// ANALOG_MAX_DATA, so an out-of-range X leaves Y as it is. X is then sent
					// before Y as two separate inputs.
					if(values[0] > StreamingModeActivity.ANALOG_MAX_DATA) values[0] = StreamingModeActivity.ANALOG_MAX_DATA;
					if(values[0] < StreamingModeActivity.ANALOG_MIN_DATA) values[0] = StreamingModeActivity.ANALOG_MIN_DATA;
					if(values[1] > StreamingModeActivity.ANALOG_MAX_DATA) values[1] = StreamingModeActivity.ANALOG_MAX_DATA;
					if(values[1] < StreamingModeActivity.ANALOG_MIN_DATA) values[1] = StreamingModeActivity.ANALOG_MIN_DATA;
					GCGamePad.sendInput(StreamingModeActivity.GC_AXIS_ANALOGL_X, values[0]);
					GCGamePad.sendInput(StreamingModeActivity.GC_AXIS_ANALOGL_Y, values[1]);
	        	}
	        	break;
	        case StreamingModeActivity.MESSAGE_TYPE_ANALOGR:{
	        		int[] values = msg.getData().getIntArray("sendValue");
					if(values[0] > StreamingModeActivity.ANALOG_MAX_DATA) values[0] = StreamingModeActivity.ANALOG_MAX_DATA;
					if(values[0] < StreamingModeActivity.ANALOG_MIN_DATA) values[0] = StreamingModeActivity.ANALOG_MIN_DATA;
					if(values[1] > StreamingModeActivity.ANALOG_MAX_DATA) values[1] = StreamingModeActivity.ANALOG_MAX_DATA;
					if(values[1] < StreamingModeActivity.ANALOG_MIN_DATA) values[1] = StreamingModeActivity.ANALOG_MIN_DATA;
					// Same clamp as the left stick, sent on the right stick's axes.
					GCGamePad.sendInput(StreamingModeActivity.GC_AXIS_ANALOGR_X, values[0]);
					GCGamePad.sendInput(StreamingModeActivity.GC_AXIS_ANALOGR_Y, values[1]);
	        	}
	        	break;
	        case StreamingModeActivity.MESSAGE_TYPE_GAME_CONFIG:
	        	// the game is known: the menu button's toggle below loads the stream buttons
	        	StreamingModeActivity.currentActivity.overlay = 1;
	        // Game config arrives here with no break after setting overlay to 1, so it always
	        // takes the stream-button branch. A plain mode change toggles from whatever value
	        // overlay holds.
	        case StreamingModeActivity.MESSAGE_TYPE_MODECHG:{
	        		// Holds up to 50 rows of resource name and type. The loader fills rows and
	        		// returns how many it filled, and only those rows are resolved.
	        		String[][] buttonResource = new String[50][2];
	        		StreamingModeActivity.currentActivity.redraw = true;
	        		msg.getData().getIntArray("sendValue");
	        		View gamepadView=StreamingModeActivity.currentActivity.gamepadView;
	        		int i;
	        		StreamingModeActivity activity = StreamingModeActivity.currentActivity;
					// With overlay 0, this shows the sub buttons, hides streaming_layout_btn and
					// sets overlay to 1. Any other value loads the stream buttons, shows that
					// layout and sets overlay to 0, so repeated mode change messages alternate.
					if(activity.overlay == 0){
						length = StreamingGamepadOverlay.loadSubButtons(activity, activity, activity.rootLayout, gamepadView, buttonResource);
						data = new int[length];
						for(i = 0; i < length; i++){
							// getIdentifier returns 0 for a name it cannot resolve, so data keeps
							// one entry per loaded row, in load order.
							data[i] = StreamingModeActivity.currentActivity.getResources().getIdentifier(buttonResource[i][0], buttonResource[i][1],
									StreamingModeActivity.currentActivity.getPackageName());
						}
						StreamingGamepadOverlay.initSubLayout( data );
						RelativeLayout stream_layout = StreamingModeActivity.currentActivity.findViewById(R.id.streaming_layout_btn);
						stream_layout.setVisibility(View.INVISIBLE);
						StreamingModeActivity.currentActivity.overlay = 1;
					}else{
						length = StreamingGamepadOverlay.loadStreamButtons(activity, activity, activity.rootLayout, gamepadView, buttonResource);
						data = new int[length];
						for(i = 0; i < length; i++){
							data[i] = StreamingModeActivity.currentActivity.getResources().getIdentifier(buttonResource[i][0], buttonResource[i][1],
									StreamingModeActivity.currentActivity.getPackageName());
						}
						StreamingGamepadOverlay.initStreamLayout( data );
						RelativeLayout stream_layout = StreamingModeActivity.currentActivity.findViewById(R.id.streaming_layout_btn);
						stream_layout.setVisibility(View.VISIBLE);
						StreamingModeActivity.currentActivity.overlay = 0;
					}
	        	}
	        	break;
	        case StreamingModeActivity.MESSAGE_TYPE_MOUSE_WHEEL:
	        	{
	        		int[] values = msg.getData().getIntArray("sendValue");
	        		GCGamePad.sendInput(StreamingModeActivity.GC_AXIS_MOUSE_WHEEL, values[0]);
	        	}
	        	break;
	        case StreamingModeActivity.MESSAGE_TYPE_MOUSE_STATUS:
	        	// The text set here stays until a status clean message clears it.
	        	StreamingGamepadOverlay.setOverlayText(msg.getData().getString("sendStatus"));
	        	break;
	        case StreamingModeActivity.MESSAGE_TYPE_MOUSE_STATUS_CLEAN:
	        	StreamingGamepadOverlay.clearOverlayText();
	        	break;
	        case StreamingModeActivity.MESSAGE_TYPE_MOUSE_BUTTONMID:
	        	{
	        		int[] values = msg.getData().getIntArray("sendValue");
	        		// The position is sent only when both coordinates are non-negative and values[2] is
	        		// 1. values[2] itself is sent every time.
	        		if(values[0] >= 0 && values[1] >= 0 && values[2] == 1){
	        			GCGamePad.sendMouse(StreamingModeActivity.GC_AXIS_MOUSE_X, values[0], StreamingModeActivity.GC_AXIS_MOUSE_Y, values[1]);
	        		}
	        		GCGamePad.sendInput(StreamingModeActivity.GC_AXIS_MOUSE_BUTTON_MIDDLE, values[2]);
	        	}
	        	break;
	        case StreamingModeActivity.MESSAGE_TYPE_DELAY_SEND_INPUT:
	        	{
	        		int[] values = msg.getData().getIntArray("sendValue");
	        		// Same code and value pair layout as the key case.
	        		GCGamePad.sendInput(values[0], values[1]);
	        	}
	        	break;
	        case StreamingModeActivity.MESSAGE_TYPE_DELAY_SEND_POS:
	        	{
	        		int[] values = msg.getData().getIntArray("sendValue");
	        		// values holds the four sendMouse arguments in order: X axis, X, Y axis, Y, as
	        		// the mouse position case passes them.
	        		GCGamePad.sendMouse(values[0], values[1], values[2], values[3]);
	        	}
				break;
	        case StreamingModeActivity.MESSAGE_TYPE_CLOSEMENU:
	        	StreamingGamepadOverlay.animateButtonsOut();
	        	break;
	        case StreamingModeActivity.MESSAGE_TYPE_TOUCH0_SEND:
	        	{
	        		int[] values = msg.getData().getIntArray("sendValue");
					if(values[0] >= 0 && values[1] >= 0){
						boolean result = false;
						// 送信に失敗したら少し待って再送する
						for(int i=0;i<2;i++){
							// values[2] is passed through as the third argument. There are at most
							// two attempts, and each failure sleeps 100 ms on this thread. One
							// failure then a success costs 100 ms; two failures cost 200 ms and
							// the move is dropped.
							result = GCGamePad.sendMultitouchMove(StreamingModeActivity.GC_AXIS_TOUCH_0, values[0], values[1], values[2]);
							if(result){
								break;
							}
							try{
								Thread.sleep(100);
							}catch(InterruptedException e){
								e.printStackTrace();
							}
						}
					}
	        	}
	        	break;
	        case StreamingModeActivity.MESSAGE_TYPE_TOUCH1_SEND:{
				int[] values = msg.getData().getIntArray("sendValue");
				if(values[0] >= 0 && values[1] >= 0){
					boolean result = false;
					for(int i=0;i<2;i++){
						// Same retry rule as the first touch, on the second touch axis.
						result = GCGamePad.sendMultitouchMove(StreamingModeActivity.GC_AXIS_TOUCH_1, values[0], values[1], values[2]);
						if(result){
							break;
						}
						try{
							Thread.sleep(100);
						}catch(InterruptedException e){
							e.printStackTrace();
						}
					}
				}
			}
				break;
	        case StreamingModeActivity.MESSAGE_TYPE_STOPSCALING:
	        	{
					// stopScaling is static, so this case does not need currentActivity to be set.
					StreamingModeActivity.stopScaling();
	        	}
	            break;
	        case StreamingModeActivity.MESSAGE_TYPE_CONNECT_SERVER:
	        	// The cursor hidden here comes back when the start render message arrives.
	        	StreamingModeActivity.currentActivity.hideMouseCursor();
	        	break;
	        case StreamingModeActivity.MESSAGE_TYPE_START_RENDER:
	        	// StreamingNativeThread posts this after a successful native create, once it has
	        	// cancelled the render timer.
	        	StreamingModeActivity.currentActivity.showMouseCursor();
	        	break;
        default:
            break;
        }
	}

		/**
		 * The looper decides which thread runs handleMessage. The overlay and layout cases touch
		 * views, which Android allows only on the thread that created them.
		 */
		StreamingMessageHandler(Looper looper) {
			super(looper);
		}
}
