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
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int length=0;
			int data[] = null;
	        switch (msg.what) {
	        	case 1:
	        	{
	        		int[] B = msg.getData().getIntArray("sendValue");
	        		// イベント処理
					if(B[1] == 0){
						B[0] = -1;
					}
					String localFile = StreamingModeActivity.LOCAL_FILE;
					// When B[1] is 0 the queued value is -1; otherwise B[0] is queued.
					MouseDelayThread.queueButton(10000, B[0]);
	        	}
	        	break;
	        case 2:
	        	{
	        		int[] B = msg.getData().getIntArray("sendValue");
	        		GCGamePad.sendInput(B[0], B[1]);
	        	}
	        	break;
	        case 3:{
	        		int[] B = msg.getData().getIntArray("sendValue");
	        		GCGamePad.sendInput(258, B[0]);
	        	}
	        	break;
	        case 4:{
	        		int[] B = msg.getData().getIntArray("sendValue");
					if(B[0] >= 0 && B[1] >= 0){
						GCGamePad.sendMouse(256, B[0], 257, B[1]);
					}
	        	}
	        	break;
	        case 5:{
	        		int[] B = msg.getData().getIntArray("sendValue");
					// Clamps both axes to [-65535, 65535]: 70000 is sent as 65535 and -70000 as
					// -65535.
					if(B[0] > 65535) B[0] = 65535;
					if(B[0] < -65535) B[0] = -65535;
					if(B[1] > 65535) B[1] = 65535;
					if(B[1] < -65535) B[1] = -65535;
					GCGamePad.sendInput(128, B[0]);
					GCGamePad.sendInput(129, B[1]);
	        	}
	        	break;
	        case 6:{
	        		int[] B = msg.getData().getIntArray("sendValue");
					if(B[0] > 65535) B[0] = 65535;
					if(B[0] < -65535) B[0] = -65535;
					if(B[1] > 65535) B[1] = 65535;
					if(B[1] < -65535) B[1] = -65535;
					// Same clamp as case 5, sent on the next pair of ids.
					GCGamePad.sendInput(130, B[0]);
					GCGamePad.sendInput(131, B[1]);
	        	}
	        	break;
	        case 11:
	        	// the game is known: the menu button's toggle below loads the stream buttons
	        	StreamingModeActivity.currentActivity.overlay = 1;
	        case 7:{
	        		// The loops below read `length` entries from this array, so the loaders must
	        		// return at most 50.
	        		String[][] buttonResource = new String[50][2];
	        		StreamingModeActivity.currentActivity.redraw = true;
	        		msg.getData().getIntArray("sendValue");
	        		View str=StreamingModeActivity.currentActivity.gamepadView;
	        		int i;
	        		StreamingModeActivity streamingMode = StreamingModeActivity.currentActivity;
					// Toggles between the two button sets. overlay 0 loads the sub buttons and
					// hides the streaming layer; any other value loads the stream buttons and
					// shows it. Each branch flips overlay.
					if(streamingMode.overlay == 0){
						length = StreamingGamepadOverlay.loadSubButtons(streamingMode, streamingMode, streamingMode.rootLayout, str, buttonResource);
						data = new int[length];
						for(i = 0; i < length; i++){
							// getIdentifier returns 0 when no resource has that name and type.
							data[i] = StreamingModeActivity.currentActivity.getResources().getIdentifier(buttonResource[i][0], buttonResource[i][1],
									StreamingModeActivity.currentActivity.getPackageName());
						}
						StreamingGamepadOverlay.initSubLayout( data );
						RelativeLayout stream_layout = (RelativeLayout) StreamingModeActivity.currentActivity.findViewById(R.id.streaming_layout_btn);
						stream_layout.setVisibility(View.INVISIBLE);
						StreamingModeActivity.currentActivity.overlay = 1;
					}else{
						length = StreamingGamepadOverlay.loadStreamButtons(streamingMode, streamingMode, streamingMode.rootLayout, str, buttonResource);
						data = new int[length];
						for(i = 0; i < length; i++){
							data[i] = StreamingModeActivity.currentActivity.getResources().getIdentifier(buttonResource[i][0], buttonResource[i][1],
									StreamingModeActivity.currentActivity.getPackageName());
						}
						StreamingGamepadOverlay.initStreamLayout( data );
						RelativeLayout stream_layout = (RelativeLayout) StreamingModeActivity.currentActivity.findViewById(R.id.streaming_layout_btn);
						stream_layout.setVisibility(View.VISIBLE);
						StreamingModeActivity.currentActivity.overlay = 0;
					}
	        	}
	        	break;
	        case 9:
	        	{
	        		int[] B = msg.getData().getIntArray("sendValue");
	        		GCGamePad.sendInput(262, B[0]);
	        	}
	        	break;
	        case 12:
	        	StreamingGamepadOverlay.setOverlayText(msg.getData().getString("sendStatus"));
	        	break;
	        case 13:
	        	StreamingGamepadOverlay.clearOverlayText();
	        	break;
	        case 10:
	        	{
	        		int[] B = msg.getData().getIntArray("sendValue");
	        		// The position is sent only when both coordinates are non-negative and B[2] is
	        		// 1. B[2] itself is sent every time.
	        		if(B[0] >= 0 && B[1] >= 0 && B[2] == 1){
	        			GCGamePad.sendMouse(256, B[0], 257, B[1]);
	        		}
	        		GCGamePad.sendInput(261, B[2]);
	        	}
	        	break;
	        case 15:
	        	{
	        		int[] B = msg.getData().getIntArray("sendValue");
	        		GCGamePad.sendInput(B[0], B[1]);
	        	}
	        	break;
	        case 16:
	        	{
	        		int[] B = msg.getData().getIntArray("sendValue");
	        		GCGamePad.sendMouse(B[0], B[1], B[2], B[3]);
	        	}
				break;
	        case 20:
	        	StreamingGamepadOverlay.animateButtonsOut();
	        	break;
	        case 30:
	        	{
	        		int[] B = msg.getData().getIntArray("sendValue");
					if(B[0] >= 0 && B[1] >= 0){
						boolean result = false;
						// 送信に失敗したら少し待って再送する
						for(int i=0;i<2;i++){
							result = GCGamePad.sendMultitouchMove(240, B[0], B[1], B[2]);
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
	        case 31:{
				int[] B = msg.getData().getIntArray("sendValue");
				if(B[0] >= 0 && B[1] >= 0){
					boolean result = false;
					for(int i=0;i<2;i++){
						// Same retry rule as case 30, using id 241.
						result = GCGamePad.sendMultitouchMove(241, B[0], B[1], B[2]);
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
	        case 32:
	        	{
					StreamingModeActivity.stopScaling();
	        	}
	            break;
	        case 40:
	        	StreamingModeActivity.currentActivity.hideMouseCursor();
	        	break;
	        case 41:
	        	StreamingModeActivity.currentActivity.showMouseCursor();
	        	break;
        default:
            break;
        }
	}

		StreamingMessageHandler(Looper looper) {
			super(looper);
		}
}
