/*
 * Runs one game-streaming session: onCreate reads the server address, token and account extras,
 * sets up native audio and the decoder, picks one of two render views, then starts
 * StreamingNativeThread and the input threads. The native side calls back into static methods:
 * recvAppMsgCallbackForNative parses text messages into mHandler messages, renderCallbackForNative
 * draws frames, and stopCallbackForNative hands the end of the session to the UI thread. Touch and
 * generic motion input goes to StreamingGamepadOverlay and GamepadManager, and mouse input goes
 * through MouseDelayThread. Pausing sends a pause input, shows a notification and arms a
 * three-minute idle timer. Error dialogs wait for onResume if the activity is not in front.
 */
package jp.co.ralretro.base.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import base.BaseActivity;

import app.device.DebugLog;
import app.device.DeviceInfo;

import gamepad.GamepadManager;
import gamepad.MouseDelayThread;

import app.norvazo.GameSurfaceView;
import app.norvazo.NativeBufferView;

import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ralretro.base.nativeInterface.GCGamePad;
import jp.ralrerio.app.SharedApplication;

import messages.DefaultMessages;

/**
 * Most state is static so that native callbacks and the overlay can reach it without an instance;
 * onCreate stores itself in currentActivity, which recvAppMsgCallbackForNative and
 * stopCallbackForNative read, so those callbacks assume onCreate has already run.
 */
public class StreamingModeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created in onCreate only when the connection extras are accepted; it stays null otherwise
	 * and onDestroy clears it.
	 */
	private StreamingNativeThread nativeThread = null;
	private boolean showGamepad = true;
	/**
	 * Set when the overlay buttons must be laid out again; onTouchEvent and onWindowFocusChanged
	 * clear it after calling layoutButtons, while onContentChanged lays out but leaves it set.
	 */
	boolean overlayPending = false;
	// which button set the menu button shows: 0 the stream buttons, 1 the sub buttons
	int overlay = 0;
	boolean redraw = false;
	boolean showingSplash = true;

	// 端末左右 横 端末上下 縦 データ設定（十字キー）メッセージ名
	static final int MESSAGE_TYPE_DPAD = 1;
	// キー情報
	static final int MESSAGE_TYPE_KEY = 2;
	// マウス左ボタン
	static final int MESSAGE_TYPE_MOUSE_BUTTONL = 3;
	// マウス座標
	static final int MESSAGE_TYPE_MOUSE_POS = 4;
	// アナログL
	static final int MESSAGE_TYPE_ANALOGL = 5;
	// アナログR
	static final int MESSAGE_TYPE_ANALOGR = 6;
	// モード変更
	static final int MESSAGE_TYPE_MODECHG = 7;
	// マウス右ボタン
	static private final int MESSAGE_TYPE_MOUSE_BUTTONR = 8;
	// マウスホイール
	static final int MESSAGE_TYPE_MOUSE_WHEEL = 9;
	// マウス中ボタン
	static final int MESSAGE_TYPE_MOUSE_BUTTONMID = 10;
	// ゲーム設定値
	static final int MESSAGE_TYPE_GAME_CONFIG = 11;
	// マウスステータス
	static final int MESSAGE_TYPE_MOUSE_STATUS = 12;
	// マウスステータスクリア
	static final int MESSAGE_TYPE_MOUSE_STATUS_CLEAN = 13;
	// マウスボタンキャンセル
	static private final int MESSAGE_TYPE_MOUSE_BUTTONL_CANCEL = 14;
	// マウス遅延送信
	static final int MESSAGE_TYPE_DELAY_SEND_INPUT = 15;
	// マウス位置遅延送信
	static final int MESSAGE_TYPE_DELAY_SEND_POS = 16;
	// スタート失敗
	static private final int MESSAGE_TYPE_FAIL_START = 17;
	// 他のゲームによるスタート失敗
	static private final int MESSAGE_TYPE_FAIL_START_OTHER = 18;
	// メニューを閉じる
	static final int MESSAGE_TYPE_CLOSEMENU = 20;
	// 接続
	static final int MESSAGE_TYPE_CONNECT_SERVER = 40;
	// 描画開始
	static final int MESSAGE_TYPE_START_RENDER = 41;

	/**
	 * Each type code becomes the what value of a message posted to mHandler, so every code in
	 * these groups must stay distinct from the others.
	 */
	static final int MESSAGE_TYPE_STOPSCALING = 32;
	
	static final int MESSAGE_TYPE_TOUCH0_SEND = 30;
	static final int MESSAGE_TYPE_TOUCH1_SEND = 31;

	// Bundle keys used in sendMessage
	static private final String MESSAGE_KEY = "sendValue";
	/**
	 * Int key for the parsed GAMESTART result code that goes with MESSAGE_TYPE_FAIL_START.
	 */
	static private final String MESSAGE_ERROR = "error";
	/**
	 * String key for the zoom-status text that setScale builds.
	 */
	static private final String MESSAGE_STATUS = "sendStatus";

	// cancelled once the first frame has been rendered
	static Timer mRenderTimer;

	static StreamingModeActivity currentActivity;

	static NotificationManager notificationManager;

	/**
	 * Comes from the "systemtype" extra; the values "0x100", "0x101" and "0x200" choose the audio
	 * sample rate and which render view is created.
	 */
	static String systemType;

	/**
	 * Reset to null in onCreate and set from the first INPUTCONFIG title; once it is non-null,
	 * onWindowFocusChanged lays out the buttons again on every focus change.
	 */
	static String gameName;

	public static final String INTENT_KEY_RESTART_GAME = "restart_game";

	/**
	 * Analog stick values run over a range symmetric around zero, from -65535 to 65535.
	 */
	static final int ANALOG_MAX_DATA = 65535;
	static final int ANALOG_MIN_DATA = -65535;

	static private final String INPUT_DEVICE_HEADER = "SingleGameApp ";
	static private final String INPUT_DEVICE_VALUE = INPUT_DEVICE_HEADER + "Android";
	static private final String INPUT_DEVICE_FOOTER = ";Android";

	/**
	 * purchase, playTime and userInfo come from intent extras and only feed the GAMESTART message
	 * built in recvAppMsgCallbackForNative.
	 */
	private boolean purchase;
	private int playTime;
	public String userInfo;

	public static final String RESUME_SESSION_BROADCAST_NAME = "jp.co.tb.kan4.resumeStreamingSession";
	public static final String STOP_SESSION_BROADCAST_NAME = "jp.co.tb.kan4.stopStreamingSession";

	// gamepad layout
	View gamepadView;
	ViewGroup rootLayout;

	// externally visible session status
	public static Surface gcSurface;
	/**
	 * onCreate makes just one of nativeView and gameView, depending on systemType, and the other
	 * stays null, so every use checks both for null.
	 */
	static NativeBufferView nativeView;
    static private GameSurfaceView gameView;
	static public TextView mouse_status;
	static private MouseDelayThread mouseDelay;
	/**
	 * Set by onNetworkConnected and cleared by shutdown and onDestroy; renderCallbackForNative
	 * asks for a frame only while it is true.
	 */
	static boolean gameServerConnected = false;

	static public final String LOCAL_FILE = "technobrain-haneda";

	// scaling
	private static final int SCALING_CLEAR = 0;
	private static final int SCALING_FIRST_PUSH = 1;
	private static final int SCALING_SECOND_PUSH = 2;
	/**
	 * While this is SCALING_CLEAR, setScale leaves mScale and the status text as they are and only
	 * pans.
	 */
	static private int mScalingFlag = SCALING_CLEAR;
	static private float mScale;
	/**
	 * mOldX and mOldY hold the last pointer position for panning, with -1 meaning not yet set;
	 * setScalePoint sets them and setScale moves them on.
	 */
	static private float mOldX;
	static private float mOldY;

	private static final String    TAG = "streaming";
	private static int m_game_title;
	/**
	 * m_bInputonly is reread from preferences in each onResume; m_bConnectGame lets the
	 * GAME_CONFIG message go out only once; m_bstartingGame is set when a game start is seen and
	 * cleared by stopCallbackForNative; m_bStartGameMsg lets GAMESTART be sent only once.
	 */
	private static boolean m_bInputonly = false;
	private static boolean m_bConnectGame = false;
	private static boolean m_bstartingGame = false;
	private static boolean m_bSystemEnd = false;
	private static boolean m_bStartGameMsg = false;

	// Dpad/mouse buttons menu
	private static final int GAMEPAD_RES_NONE = 0;
	/**
	 * True from onCreate and while the gamepad layer is hidden; onClick ignores the quit and
	 * settings buttons until showMouseCursor or shutdown clears it.
	 */
	boolean inputLocked = false;

	/**
	 * Axis ids come in blocks: the analog sticks at 0x80 to 0x83, the mouse from 0x100 (wheel at
	 * 0x106, middle button at 0x105), and the two touch points just below it at 0x100 - 0x10 =
	 * 0xF0 and 0xF1.
	 */
	static final int GC_AXIS_ANALOGL_X = 0x80;
	static final int GC_AXIS_ANALOGL_Y = GC_AXIS_ANALOGL_X + 1;
	static final int GC_AXIS_ANALOGR_X = GC_AXIS_ANALOGL_X + 2;
	static final int GC_AXIS_ANALOGR_Y = GC_AXIS_ANALOGL_X + 3;
	static final int GC_AXIS_MOUSE_X = 0x100;
	static final int GC_AXIS_MOUSE_Y = GC_AXIS_MOUSE_X + 1;
	static final int GC_AXIS_MOUSE_BUTTON_LEFT = GC_AXIS_MOUSE_X + 2;
	static private final int GC_AXIS_MOUSE_BUTTON_RIGHT = GC_AXIS_MOUSE_X + 3;
	static final int GC_AXIS_MOUSE_WHEEL = GC_AXIS_MOUSE_X + 6;
	static final int GC_AXIS_MOUSE_BUTTON_MIDDLE = GC_AXIS_MOUSE_X + 5;
	static final int GC_AXIS_TOUCH_0 = GC_AXIS_MOUSE_X -0x10;
	static final int GC_AXIS_TOUCH_1 = GC_AXIS_TOUCH_0 + 1;

	private boolean openingSettings = false;
	private Timer idleTimer = null;
	/**
	 * Mode 1 handles the stop-session broadcast and mode 0 the resume one; both are registered in
	 * onCreate and unregistered in onDestroy.
	 */
	private StreamingReceiver stopReceiver = new StreamingReceiver(this, 1);
	private StreamingReceiver resumeReceiver = new StreamingReceiver(this, 0);

	private boolean autoZoom = false;

	int stateFlag = 0;
    /**
     * Starts true so that a dialog asked for inside onCreate shows at once instead of waiting;
     * onPause sets it false and onResume sets it true again.
     */
    private boolean isResumed = true;
	/**
	 * Set to 1 when a dialog is asked for while the activity is paused; onResume shows the dialog
	 * and sets it back to 0.
	 */
	private int pendingDialog = 0;
	private int connectState = 0; // 1: connecting, 2: connected while paused, 0: otherwise

	private GamepadManager gamepadManager = null;
	private String dialogMessage = null;
	private String dialogTitle = null;

	// invoked from native thread
	public static void recvAppMsgCallbackForNative(String json) {
		DebugLog.logDebugWithTag(TAG, "StreamingModeNativeThread callback");
		// Each marker is found anywhere in the string with indexOf, and -1 means absent, so one
		// message can pass through several of the branches below; the plain "INPUTCONFIG:" search
		// also matches both specific configs.
		int gc_game_config = -1, gc_game_ribbon = -1, gc_game_input_config = -1, gc_game_start = -1;

		gc_game_config = json.indexOf("INPUTCONFIG:TechnoBrainATC4Oka");
		gc_game_ribbon = json.indexOf("INPUTCONFIG:ribbon");
		gc_game_input_config = json.indexOf("INPUTCONFIG:");
		gc_game_start = json.indexOf("GAMESTART:");

		if (gc_game_config != -1 || gc_game_ribbon != -1) {
			DebugLog.logDebug("game " + gc_game_config + " ribbon " + gc_game_ribbon);
			m_bstartingGame = true;
		}

		if (gc_game_input_config != -1) {
			int gc_game_title, gc_game_title_end;
			int gc_game_portal = -1;

			// A message holding "portal" ends the handling here. If a game is already starting,
			// the native session is stopped. Otherwise, in input-only mode, GAMESTART is sent
			// once. The title and GAMESTART parsing below are skipped.
			gc_game_portal = json.indexOf("portal");
			if (gc_game_portal != -1) {
				if (m_bstartingGame == true)
					{
					DebugLog.logDebugWithTag(TAG, "StreamingModeNativeThread callback");
					GCGamePad.stop();
				} else {
					if (m_bStartGameMsg == false && m_bInputonly == true) {
						m_bStartGameMsg = true;
						String gameStartMessage;
						if (currentActivity.purchase) {
							// When purchased, the message carries flag 1 and -1 in place of the
							// play time. Otherwise it carries flag 0 and playTime, so playTime 600
							// ends the message with ";0;600;".
							gameStartMessage = String.format("GAMESTART:%s;p%s;1;-1;", "TechnoBrainATC4Oka", currentActivity.userInfo);
						} else {
							gameStartMessage = String.format("GAMESTART:%s;p%s;0;%d;", "TechnoBrainATC4Oka", currentActivity.userInfo,
									currentActivity.playTime);
						}
						DebugLog.logDebug(gameStartMessage);
						GCGamePad.sendApplicationMessage(gameStartMessage);
					}
					m_bstartingGame = true;
				}
				return;
			}
			// "PUTCONFIG:" is found inside "INPUTCONFIG:", so the title starts right after that
			// marker and runs to the next colon: "INPUTCONFIG:ribbon:x" yields "ribbon", which is
			// then mapped to the expected game id.
			gc_game_title = json.indexOf("PUTCONFIG:");
			gc_game_title_end = -1;
			if (gc_game_title != -1) {
				gc_game_title += "PUTCONFIG:".length();
				gc_game_title_end = json.indexOf(":", gc_game_title);
			}
			if (gc_game_title != -1 && gc_game_title_end != -1) {
				gameName = json.substring(gc_game_title, gc_game_title_end);
				if (gameName.equals("ribbon")) {
					gameName = "TechnoBrainATC4Oka";
				}
				// Any other title posts FAIL_START_OTHER and stops processing this message.
				if (!gameName.equals("TechnoBrainATC4Oka")) {
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TYPE_FAIL_START_OTHER));
					return;
				}
				// The first accepted config posts GAME_CONFIG carrying a two-element int array of
				// zeros.
				if (m_bConnectGame == false) {
					int game_info[] = new int[2];
					Bundle configData = new Bundle();
					configData.putIntArray(MESSAGE_KEY, game_info);
					Message configMsg = mHandler.obtainMessage(MESSAGE_TYPE_GAME_CONFIG);
					configMsg.setData(configData);
					mHandler.sendMessage(configMsg);
					m_bConnectGame = true;
				}
			}
		}

		if (gc_game_start != -1) {
			DebugLog.logDebug("GAME START " + json);
			// Captures the characters '-', '|' and digits up to the first ';'. "GAMESTART:1;" is
			// success and passes. "GAMESTART:-3;" posts FAIL_START with error -3. A first field
			// holding letters, such as the one this class sends, does not match and is ignored.
			Pattern p = Pattern.compile("GAMESTART:([-|\\d]+);");
			Matcher m = p.matcher(json);
			if (m.find()) {
				Integer results = Integer.parseInt(m.group(1));
				if (results != 1 ) {
					Bundle errorData = new Bundle();
					errorData.putInt(MESSAGE_ERROR, results);
					Message msgFail = mHandler.obtainMessage(MESSAGE_TYPE_FAIL_START);
					msgFail.setData(errorData);
					mHandler.sendMessage(msgFail);
					return;
				}
			}
		}

		if (json.indexOf("GC_ExitFromSystemMenuConfirmation") != -1) {
			m_bSystemEnd = true;
		}
	}

	/**
	 * Same show-now-or-defer rule as handleNativeStop: the dialog opens at once while resumed, or
	 * from onResume later.
	 */
	public void setDialogContent(String title, String message) {
		dialogMessage = message;
		dialogTitle = title;
		if (isResumed) {
			showDialog();
		} else {
			pendingDialog = 1;
		}
	}

	// shows the error that ended the native session, or closes the activity
	protected void handleNativeStop() {
		// The reason is read and then cleared, so a later stop does not reuse it; reasons other
		// than 1, 2, 3 and 13 shut the session down and finish with no dialog.
		int reason = GCGamePad.getServerSideCloseReason();
		GCGamePad.clearStopReason();
		if (reason == 1) {
			dialogMessage = SharedApplication.getInstance().getString(2131624031);
			dialogTitle = SharedApplication.getInstance().getString(2131624032);
		} else if (reason == 2 || reason == 3) {
			dialogMessage = SharedApplication.getInstance().getString(2131624033);
			dialogTitle = SharedApplication.getInstance().getString(2131624032);
		} else if (reason == 13) {
			dialogMessage = SharedApplication.getInstance().getString(2131624067);
			dialogTitle = DefaultMessages.defaultTitle();
		} else {
			shutdown();
			finish();
			return;
		}
		if (isResumed) {
			showDialog();
		} else {
			pendingDialog = 1;
		}
	}

	@Override
	public void onClick(final View view){
		
		// Wakes the overlay fade-out on every click, even while input is locked.
		StreamingGamepadOverlay.wakeFadeOut();

		if (inputLocked)
			return;

		switch (view.getId()) {
		case R.id.button_quit:
			Resources res = getResources();
			// Quit confirmation: OK uses listener mode 1, Cancel mode 0, and dismissing or key
			// presses mode 0.
			new AlertDialog.Builder(this, R.style.DialogStyle)
					.setTitle("")
					.setMessage(res.getString(R.string.streaming_quit_mesage))
					.setPositiveButton(res.getString(R.string.ok),
							new StreamingDialogClickListener(this, 1))
					.setNegativeButton(res.getString(R.string.cancel),
							new StreamingDialogClickListener(this, 0))
					.setOnCancelListener(new StreamingCancelListener(this, 0))
					.setOnKeyListener(new StreamingKeyListener(this, 0))
					.show();
			break;

			// Settings buttons
		case R.id.button_settings:
			
			StreamingGamepadOverlay.vibrate();
			
			// Sets overlayPending so the buttons are laid out again after returning from settings.
			overlayPending = true;
			Intent settings = new Intent(getApplicationContext(),
					StreamingModePreferenceActivity.class);

			settings.putExtra("gamepadmode", 0);
			settings.putExtra("userinfo", userInfo);
			settings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(settings);
			// openingSettings makes the next onPause only pause, with no overlay reset or
			// notification, and makes the next onResume skip the unpause input.
			openingSettings = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Lays out without clearing the flag, so the next touch or focus change lays out once
		// more.
		if (overlayPending) {
			StreamingGamepadOverlay.layoutButtons(null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currentActivity = this;
		overlayPending = false;
		rootLayout = new StreamingFrameLayout(this, this);

		gameName = null;

	    // getIdentifier returns 0 when no layout with that name exists, and then the inflate falls
	    // back to the compiled R reference.
	    int resId = getResources().getIdentifier("streaming_gamepad",
	    		"layout", getPackageName());
	    if (resId != 0) {
	    	gamepadView = getLayoutInflater().inflate(resId, null);
	    } else {
	    	gamepadView = getLayoutInflater().inflate(R.layout.streaming_gamepad, null);
	    }

		setupWindow();
		// connectState 1 and inputLocked hold until onNetworkConnected, showDialog or shutdown
		// change them.
		connectState = 1;

		inputLocked = true;

		Bundle bundle = getIntent().getExtras();
		String hostname = null;
		int port = 0;
		String securityToken = null;
		boolean isBadToken = true;
		long tokenTime = 0;
		if (bundle != null) {
			hostname = bundle.getString("hostname");
			port = bundle.getInt("port");
			securityToken = bundle.getString("securitytoken");
			tokenTime = bundle.getLong("starttime");
			userInfo = bundle.getString("userinfo");
			systemType = bundle.getString("systemtype");
			purchase = bundle.getBoolean("purchase");
			playTime = bundle.getInt("playtime");
		}
		mouseDelay = new MouseDelayThread(mHandler);

		// With tokenTime at now minus 3000 ms the token is accepted; at now minus 6000 ms it is
		// rejected; missing extras leave tokenTime 0, which is always rejected.
		if ((System.currentTimeMillis() - 5000) <= tokenTime) {
			isBadToken = false;
		}

		// The token is only accepted within 5 sec. of its start time.
		if (hostname != null && port != 0 && securityToken != null && !isBadToken) {
			// The defaults are 48000 Hz and 1024 frames. The platform frames-per-buffer property
			// replaces 1024, and a positive DeviceInfo size replaces that. systemType "0x200" or
			// "0x100" gives 44100 Hz, any other gives 48000.
			int sampleRate = 48000;
			int framesPerBuffer = 1024;
			int deviceFrames = 0;
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			String framesPerBufferProp = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
			if (framesPerBufferProp != null) {
				framesPerBuffer = Integer.parseInt(framesPerBufferProp);
			}
			sampleRate = ((systemType.equals("0x200") || systemType.equals("0x100")) ? 44100 : 48000);

			deviceFrames = DeviceInfo.getAudioBufferSize();
			if (deviceFrames > 0) {
				framesPerBuffer = deviceFrames;
			}
			DebugLog.logDebugWithTag(TAG, " decided sample rate " + sampleRate + " decided frame size" + framesPerBuffer);
			GCGamePad.setOpenslesAudio(sampleRate, framesPerBuffer);
			int latencyTips = DeviceInfo.getLatencyTips();
			// "0x100" and "0x101" use the GL GameSurfaceView with decoder type 0; every other type
			// uses NativeBufferView with decoder type 1.
			if (systemType.equals("0x100") || systemType.equals("0x101")) {

				gameView = new GameSurfaceView(SharedApplication.getInstance().getApplicationContext());

				GCGamePad.setDecoderType(0, latencyTips);
			} else {
				nativeView = new NativeBufferView(SharedApplication.getInstance().getApplicationContext());
				GCGamePad.setDecoderType(1, latencyTips);
			}

			DebugLog.logDebugWithTag(TAG, "startClient");

			// Address and token are set before the thread starts; the render timer starts first so
			// that its 10-second limit covers the connection, and renderCallbackForNative cancels
			// it on the first frame.
			nativeThread = new StreamingNativeThread(this);
			GCGamePad.setServerAddress(hostname, port);
		    GCGamePad.setSecurityToken(securityToken);
			startRenderTimer();
			nativeThread.start();
			gamepadManager = new GamepadManager(this);
			SharedApplication.setStreaming(true);
			mouseDelay.start();
		} else {
			// Rejected or missing extras start no native thread and leave gamepadManager null, so
			// motion events fall through to the superclass.
			String message = DefaultMessages.defaultMessage();
			String title = DefaultMessages.defaultTitle();
			dialogMessage = message;
			dialogTitle = title;
			if (isResumed) {
				showDialog();
			} else {
				pendingDialog = 1;
			}
		}

		StreamingGamepadOverlay.setInputSender(mouseDelay);

		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

		// The render view is added before the gamepad layer, so the gamepad is drawn on top.
		if (gameView != null) {
			rootLayout.addView(gameView);
		}
		if (nativeView != null) {
			rootLayout.addView(nativeView);
		}

		// gamepad layout
		rootLayout.addView(gamepadView);
		setContentView(rootLayout);

		// loadDisplayButtons fills up to 50 name/type pairs and returns how many; each is turned
		// into a resource id, which is 0 when no resource has that name.
		String resources[][] = new String[50][2];  // id, type
		int numResources = StreamingGamepadOverlay.loadDisplayButtons(this, currentActivity, rootLayout, gamepadView, resources);
		int[] resIds = new int[numResources];
		for (int i = 0; i < numResources; i++) {
			resIds[i] = getResources().getIdentifier(resources[i][0], resources[i][1], getPackageName());
		}
		StreamingGamepadOverlay.initMenuLayout(resIds);
		StreamingGamepadOverlay.setHandler(mHandler);

		Display display = ((WindowManager) getSystemService(
				WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Gives the overlay the display height in pixels.
		StreamingGamepadOverlay.markTouch(size.y);

		// never sleep always lock
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		rootLayout.setKeepScreenOn(true);
		if (gameView != null) {
			gameView.startRenderer();
		}
		if (nativeView != null) {
			nativeView.startRenderer();
		}
		IntentFilter stopFilter = new IntentFilter(STOP_SESSION_BROADCAST_NAME);
		registerSessionReceiver(stopReceiver, stopFilter);

		IntentFilter resumeFilter = new IntentFilter(RESUME_SESSION_BROADCAST_NAME);
		registerSessionReceiver(resumeReceiver, resumeFilter);

		overlayPending = true;

		// quit/settings buttons
		Button quitButton = findViewById(R.id.button_quit);
		quitButton.setOnClickListener(this);

		Button settingsButton = findViewById(R.id.button_settings);
		settingsButton.setOnClickListener(this);

		updateSystemUi();

		// scaling
		mScale = 1.0f;
		mOldX = -1.0f;
		mOldY = -1.0f;
		mScalingFlag = SCALING_CLEAR;

	}

	private void registerSessionReceiver(StreamingReceiver receiver, IntentFilter filter) {
		// On API 33 and later the receivers are registered as not exported, so broadcasts from
		// other apps do not reach them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The first touch after a pending layout places the buttons; every event then goes to the
		// overlay and is always reported as consumed.
		if (overlayPending) {
			overlayPending = false;
			StreamingGamepadOverlay.layoutButtons(null);
		}
		// Dispatch pointer event.
		StreamingGamepadOverlay.onTouchEvent(mHandler, event, showGamepad);
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (overlayPending || gameName != null) {
			overlayPending = false;
			StreamingGamepadOverlay.layoutButtons(null);
		}
	}

	/**
	 * Null title or message falls back to the defaults; OK uses listener mode 2 and cancel or key
	 * handling mode 1, and connectState goes back to 0.
	 */
	private void showDialog() {
		dismissProgress();
		connectState = 0;
		if (dialogTitle == null) {
			dialogTitle = DefaultMessages.defaultTitle();
		}
		if (dialogMessage == null) {
			dialogMessage = DefaultMessages.defaultMessage();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle_NoIcon);
		builder.setTitle(dialogTitle);
		builder.setMessage(dialogMessage);
        builder.setIcon(R.drawable.icon);
       
		builder.setPositiveButton(getResources().getString(R.string.ok), 
				new StreamingDialogClickListener(this, 2));
		builder.setOnCancelListener(new StreamingCancelListener(this, 1));
		builder.setOnKeyListener(new StreamingKeyListener(this, 1));
        

		AlertDialog alertDialog = builder.create();
		alertDialog.setOwnerActivity(this);
		alertDialog.show();
    }

	private void sendPauseButton(int pause) {
		// pause 0, used by onResume, sends input 117 and native pause(0); any other value sends
		// input 116 and pause(1). When the input is accepted, a daemon timer runs task mode 4 or 3
		// after 150 ms.
		if (pause == 0) {
			boolean ret = GCGamePad.sendInput(117, 1);
			if (ret == true) {
				Timer timer = new Timer("PauseButtonReleaseTimer", true);
				timer.schedule(new StreamingTimerTask(this, 4), 150);
			}
			GCGamePad.pause(0);

		} else {
			boolean ret = GCGamePad.sendInput(116, 1);
			if (ret == true) {
				Timer timer = new Timer("PauseButtonReleaseTimer", true);
				timer.schedule(new StreamingTimerTask(this, 3), 150);
			}
			GCGamePad.pause(1);
		}
	}

	@SuppressWarnings("deprecation")
	private void updateNotification(boolean show) {
		// Tapping the notification brings back the running activity through SINGLE_TOP. The id is
		// a string resource id, so repeated shows replace one notification. Hiding cancels every
		// notification of the app.
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		if (show) {
			Intent intent = new Intent(getApplicationContext(), StreamingModeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "NOTIFICATION");
			builder.setSmallIcon(R.drawable.notification)
				.setContentTitle(getResources().getString(R.string.app_name))
				.setContentText(getResources().getString(R.string.streaming_notification_message))
				.setOngoing(true)
				.setAutoCancel(true)
				.setTicker(getResources().getString(R.string.streaming_notification_message_title))
				.setContentIntent(pendingIntent);
			notificationManager.notify(R.string.streaming_notification_message, builder.build());
		} else {
			notificationManager.cancelAll();
		}
	}

	/**
	 * Tears down in order: broadcasts the web-session stop, stops and destroys the native client
	 * around the renderer shutdown, ends the overlay session, then stops the mouse thread. The
	 * overlay's input sender is cleared only after that thread stops.
	 */
	final void shutdown() {
		String[] fin_list = {"jp.ralrerio.browser.stopWebSession"};
		for (String action : fin_list) {
			sendBroadcast(new Intent(action));
		}
		if (isResumed) {
			dismissProgress();
		} else {
			connectState = 1;
		}
		GCGamePad.stop();
		if (gameView != null) {
			gameView.stopRenderer();
			gameView = null;
		}
		if (nativeView != null) {
			nativeView.onPause();
			nativeView = null;
		}
		GCGamePad.destroy();
		StreamingGamepadOverlay.stopSession();
		if (mouseDelay != null) {
			mouseDelay.stopLoop();
			mouseDelay = null;
			StreamingGamepadOverlay.setInputSender(null);
		}
		gameServerConnected = false;

		inputLocked = false;
		// Relies on updateNotification having already set notificationManager, which happens in
		// onResume and onPause.
		notificationManager.cancelAll();
	}

 	static public void clearScale() {
 		// Posts to the handler, so it can be called from any thread.
 		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TYPE_MOUSE_STATUS_CLEAN));
 	}

	static native void gc_set_object();

	//render gc native callback from gc
	public static void renderCallbackForNative() {
		// The first rendered frame cancels the 10-second render timer. A redraw is requested only
		// when connected, when the GL view exists and when not in input-only mode.
		if (mRenderTimer != null) {
			mRenderTimer.cancel();
			mRenderTimer.purge();
			mRenderTimer = null;
		}
		if (gameServerConnected) {
			GLSurfaceView view = gameView;
			if (view != null && m_bInputonly == false) {
				view.requestRender();
			}
		}
	}

	static public void setScale(float in_scale, float in_x, float in_y) {
		
		boolean calc = true;
		// A scale of 0 means pan only. With scaling active, 1.5 sets mScale and shows "150%".
		if (in_scale == 0) {
			calc = false;
		}

		if (mScalingFlag != SCALING_CLEAR && calc) {
			StreamingModeActivity.mScale = in_scale;
			Bundle status = new Bundle();
			String statusText = String.format("拡大・縮小モード（%3.0f%%）", in_scale * 100);

			status.putString(MESSAGE_STATUS, statusText);
			Message msg = mHandler.obtainMessage(MESSAGE_TYPE_MOUSE_STATUS);
			msg.setData(status);
			mHandler.sendMessage(msg);
		}

		// Skipped when either coordinate is 0. Panning uses half the pointer's movement: from
		// (100,200) to (140,180) the offset is (20,-10).
		if (in_x != 0 && in_y != 0) {
			float offsetX = 0.0f;
			float offsetY = 0.0f;

			offsetX = (in_x - mOldX) / 2.0f;
			offsetY = (in_y - mOldY) / 2.0f;
			mOldX = in_x;
			mOldY = in_y;

			if (gameView != null) gameView.setPosition(mScale, offsetX, offsetY);
			if (nativeView != null) nativeView.setPosition(mScale, offsetX, offsetY);
		}

	}

	static public void setScaleFlag(int in_flag) {
		mScalingFlag = in_flag;
	}

	static public void setScalePoint(float in_x, float in_y) {
		mOldX = in_x;
		mOldY = in_y;
	}

 	public static void stopCallbackForNative() {
 		m_bstartingGame = false;
		// Sets m_bstartingGame false on the calling thread, then hands the rest to the UI thread.
		currentActivity.runOnUiThread(new StreamingCallbackRunnable());
 	}

 	static public void stopScaling() {
 		StreamingGamepadOverlay.resetScale();
 	}

	public void onNetworkConnected() {
		gameServerConnected = true;

        if (isResumed) {
        	dismissProgress();
        	connectState = 0;
    	} else {
    		connectState = 2;
    	}

		DebugLog.logDebugWithTag(TAG, "Mori connect with network");
    	// A running idle timer means the activity went to the background before the connection
    	// finished. After a 500 ms sleep on the calling thread, it pauses the game and shows the
    	// notification, unless settings are opening.
    	if (idleTimer != null) {
    		try {
	    		Thread.sleep(500);
	    	} catch (InterruptedException e) {
	    		DebugLog.stackTraceToString(e);
	    	}

    		DebugLog.logDebugWithTag(TAG, "Mori connect with network   STOP");
	    	if (!openingSettings) {
	    		DebugLog.logDebugWithTag(TAG, "Mori connect with network   STOP EXEC");
	    		updateNotification(true);
	    		sendPauseButton(1);
	    	}
    	}

	}

	// the gamepad layer is hidden, and its buttons locked, from the connect message (40) until
	// the client is up (41)
	void hideMouseCursor() {
		// Called for the connect message (40) and undone for the start-render message (41).
		inputLocked = true;
		gamepadView.setVisibility(View.INVISIBLE);
	}

	void showMouseCursor() {
		gamepadView.setVisibility(View.VISIBLE);
		inputLocked = false;
	}

	public void openWaitActivity() {
		// When paused, connectState 2 makes onResume dismiss the progress instead.
		if (isResumed) {
			dismissProgress();
	    	connectState = 0;
			Intent intent = new Intent(getApplicationContext(), StreamingWaitActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
		} else {
    		connectState = 2;
		}
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {

		// Connected gamepads get first refusal on motion events.
		if (gamepadManager != null && gamepadManager.onMotionEvent(event)) {
			return true;
		}

		return super.dispatchGenericMotionEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		SharedApplication.endSession();
		SharedApplication.setStreaming(false);
		if (isResumed) {
			dismissProgress();
		}
		connectState = 0;
		updateNotification(false);
        unregisterReceiver(stopReceiver);
        unregisterReceiver(resumeReceiver);
        if (notificationManager != null)
		notificationManager.cancelAll();
        gameServerConnected = false;
		nativeThread = null;
        gameView = null;
		nativeView = null;
		// Ends the whole app process, so all static state here starts fresh on the next launch.
		Process.killProcess(Process.myPid());
        super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // Keeps getIntent current when the notification brings the activity back.
	    setIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each idle timer fires after 180000 ms (3 minutes). Task mode 0 is used after a normal
		// leave, which also resets buttons, notifies and pauses. Mode 1 is used when opening
		// settings, which only pauses. Mode 2 is used when finishing.
		StreamingGamepadOverlay.sendResetPulse();
		if (gameView != null) {
			gameView.onPause();
		}
		if (nativeView != null) {
			nativeView.onPause();
		}
		cancelIdleTimer();
		if (!isFinishing()) {
			
			if (!openingSettings) {
				StreamingGamepadOverlay.resetButtons();
				updateNotification(true);
				sendPauseButton(1);
				idleTimer = new Timer("BackgroundedIdleTimer", true);
	            idleTimer.schedule(new StreamingTimerTask(this, 0), 180000);
			} else {
				sendPauseButton(1);
				openingSettings = false;
		    	idleTimer = new Timer("BackgroundedIdleTimer", true);
	            idleTimer.schedule(new StreamingTimerTask(this, 1), 180000);
			}
		} else {
			idleTimer = new Timer("BackgroundedIdleTimer", true);
            idleTimer.schedule(new StreamingTimerTask(this, 2), 180000);
		}
		isResumed = false;

		updateSystemUi();
	}

	private void cancelIdleTimer() {
    	if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer.purge();
            idleTimer = null;
    	}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onResume() {
		super.onResume();
		updateSystemUi();
		if (gameView != null) {
			gameView.onResume();
		}
		if (nativeView != null) {
			nativeView.onResume();
		}

		// A return within the idle window cancels its timer and removes the notification.
		cancelIdleTimer();
		updateNotification(false);

		Context context = getApplicationContext();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Preferences are read again on every resume, so changes made in the settings screen apply
		// here.
		showGamepad = pref.getBoolean("streaming_gamepad_show_checkbox_key", true);
		autoZoom = pref.getBoolean("streaming_autozoom_checkbox_key", false);
		// gamepad mode: this device is the game's input only
		m_bInputonly = pref.getBoolean("streaming_gamepad_mode_checkbox_key", false);
		RelativeLayout gamepad_layout = findViewById(R.id.gamepadLayout);
		if (gamepad_layout != null) {
			gamepad_layout.setVisibility(View.VISIBLE);
		}

		boolean vib = false;
		if (showGamepad)
			vib = pref.getBoolean("streaming_vibration_checkbox_key", false);
		StreamingGamepadOverlay.reset(showGamepad, autoZoom);
		// Returning from settings leaves the game paused, since openingSettings skips the unpause
		// input.
		if (!openingSettings) {
			sendPauseButton(0);
		}
		openingSettings = false;

		StreamingGamepadOverlay.showButtons();

		isResumed = true;
		// Any dialog deferred while paused is shown now.
		if (pendingDialog != 0) {
			pendingDialog = 0;
			showDialog();
		}

		if (connectState == 2) {
	    	dismissProgress();
	    	connectState = 0;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	public void startRenderTimer(){
		// Posts the connect message (40) to hide the gamepad layer, then arms a 10-second daemon
		// timer with task mode 5.
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TYPE_CONNECT_SERVER));
		mRenderTimer = new Timer("RenderTimer", true);
		mRenderTimer.schedule(new StreamingTimerTask(this, 5), 10000);
	}

	// handler for input, status and game start messages
	@SuppressLint("HandlerLeak")
	static final Handler mHandler = new StreamingMessageHandler(Looper.myLooper());

}
