/*
 * Runs the streaming activity the way the launcher starts it, against the native client control;
 * the tests read the control's log of native calls between marks with gotInOrder, callsSince and
 * awaitCall. The stream keeps its state in static fields. So the first test snapshots every
 * non-final static field of four classes, and the copies are written back before each test and
 * after endSessions, giving each test the values a new process has. Each session opened is
 * tracked, then shut down and destroyed after the test, which then waits until no thread or timer
 * of the stream is still running. Helpers build launch intents and multi-pointer touch events, and
 * read the status text and the message of the dialog on screen.
 */
package jp.co.ralretro.base.activity;

import static jp.co.ralretro.base.nativeInterface.NativeClientControl.await;
import static jp.co.ralretro.base.nativeInterface.NativeClientControl.awaitCall;
import static jp.co.ralretro.base.nativeInterface.NativeClientControl.callsSince;
import static jp.co.ralretro.base.nativeInterface.NativeClientControl.gotInOrder;
import static jp.co.ralretro.base.nativeInterface.NativeClientControl.mark;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import app.device.DeviceInfo;
import gamepad.MouseDelayThread;
import jp.co.ralretro.base.nativeInterface.GCGamePad;
import jp.co.ralretro.base.nativeInterface.NativeClientControl;
import jp.ralrerio.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.util.ReflectionHelpers;

/**
 * The streaming session over the native client stand-in, started as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingSessionTest {
    // sessions end by ending the process; here each test's sessions are destroyed after it
    private static final List<ActivityController<StreamingModeActivity>> sessions = new ArrayList<>();
    // the stream's static fields as a new process has them
    private static final Map<Field, Object> newProcess = new HashMap<>();

    @Before
    public void startAsANewProcess() throws Exception {
        // newProcess is static and keeps its entries across tests, so the snapshot is taken once
        // per run.
        if (newProcess.isEmpty()) {
            // taken before the first session changes them
            for (Class<?> type : new Class<?>[] {StreamingModeActivity.class, StreamingGamepadOverlay.class,
                    IdleWatchdogThread.class, MouseDelayThread.class}) {
                for (Field field : type.getDeclaredFields()) {
                    // Final statics are skipped, because set() cannot write them back.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        // Copies are deep for arrays, so the live arrays being changed later
                        // leaves the snapshot as it was.
                        newProcess.put(field, copy(field.get(null)));
                    }
                }
            }
            // the first start in a run is slow (classes, resources), too slow for the 5 s token
            // rule on a busy machine: one start with a stale token, which opens no session, comes first
            open(launchIntent("0x100", 0));
            // The stale start leaves the default dialog showing; dismissing it means later dialog
            // checks see only their own dialogs.
            ShadowDialog.getLatestDialog().dismiss();
            endSessions();
        }
        // Every test, the first one included, starts from the snapshot.
        restoreNewProcess();
    }

    /**
     * Also drops every message and callback still queued on the shared handler, so nothing a
     * previous session posted reaches the next test.
     */
    private static void restoreNewProcess() throws Exception {
        for (Map.Entry<Field, Object> field : newProcess.entrySet()) {
            // Each restore writes a fresh copy, so a test that changes an array cannot change the
            // snapshot.
            field.getKey().set(null, copy(field.getValue()));
        }
        StreamingModeActivity.mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * An int array is cloned, and an object array is cloned element by element, recursively, so an
     * int[][] such as {{1,2}} becomes a new outer array holding a new {1,2}. Any other value,
     * object or boxed, is returned as it is and shared.
     */
    private static Object copy(Object value) {
        if (value instanceof int[]) {
            return ((int[]) value).clone();
        }
        if (value instanceof Object[]) {
            Object[] array = ((Object[]) value).clone();
            for (int i = 0; i < array.length; i++) {
                array[i] = copy(array[i]);
            }
            return array;
        }
        return value;
    }

    @After
    public void endSessions() throws Exception {
        for (ActivityController<StreamingModeActivity> session : sessions) {
            // Each session is shut down before its activity is destroyed.
            session.get().shutdown();
            session.destroy();
            // the process ends here, and the idle timer of the last pause with it
            Timer idleTimer = ReflectionHelpers.getField(session.get(), "idleTimer");
            if (idleTimer != null) {
                idleTimer.cancel();
            }
        }
        sessions.clear();
        // Waits for the stream's background work to end, so it cannot log calls into the next
        // test; the test fails if it never ends.
        assertTrue(await(StreamingSessionTest::nothingRunsInTheBackground));
        restoreNewProcess();
    }

    /** No thread of the stream runs, and no timer of it has a task left to run. */
    private static boolean nothingRunsInTheBackground() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // The test thread and threads parked in WAITING do not count; sleeping or
            // TIMED_WAITING threads still do.
            if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() == Thread.State.WAITING) {
                continue;
            }
            // A Timer thread that is not parked still has a task due; it is matched by class name
            // because java.util.TimerThread is not public.
            if (thread.getKey().getClass().getName().equals("java.util.TimerThread")) {
                return false;
            }
            // Otherwise a thread counts as the stream's if any frame of its stack is in the
            // jp.co.ralretro or gamepad packages.
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("jp.co.ralretro.") || frame.getClassName().startsWith("gamepad.")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Every opened session is recorded before any check runs, so endSessions ends it even when the
     * test fails midway.
     */
    static ActivityController<StreamingModeActivity> open(Intent intent) {
        ActivityController<StreamingModeActivity> controller = Robolectric.buildActivity(StreamingModeActivity.class, intent).setup();
        sessions.add(controller);
        return controller;
    }

    /**
     * The start time is used as given: tests pass the current time for a fresh token, or an older
     * time to make the token stale.
     */
    static Intent launchIntent(String systemType, long startTime) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreamingModeActivity.class);
        intent.putExtra("hostname", "127.0.0.1");
        intent.putExtra("port", 9000);
        intent.putExtra("securitytoken", "token-1");
        intent.putExtra("starttime", startTime);
        intent.putExtra("userinfo", "ABCD12345678");
        intent.putExtra("systemtype", systemType);
        intent.putExtra("purchase", true);
        intent.putExtra("playtime", 300);
        return intent;
    }

    /** A session on a GameSurfaceView, up once the client is created and the gamepad shows. */
    static ActivityController<StreamingModeActivity> startSession(String systemType) throws Exception {
        // A current start time keeps the token inside its age limit.
        final ActivityController<StreamingModeActivity> controller = open(launchIntent(systemType, System.currentTimeMillis()));
        // The session counts as up once input is unlocked and the render timer is null; a later
        // test shows renderCallbackForNative clearing that timer.
        assertTrue(await(() -> !controller.get().inputLocked && StreamingModeActivity.mRenderTimer == null));
        return controller;
    }

    static MotionEvent touch(int action, float... xy) {
        // xy holds one x,y pair per pointer, and a trailing odd value is dropped by the integer
        // division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow their index, so for (100,200, 200,200) pointer 0 is at 100,200
            // and pointer 1 is at 200,200.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The down time and the event time are both the current uptime.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    static String statusText(StreamingModeActivity activity) {
        return ((TextView) activity.findViewById(R.id.gamepad_mouse_status)).getText().toString();
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is still showing, so a dismissed dialog reads as
        // no dialog.
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    @Test
    public void goodLaunchStartsTheClientAndTheOverlay() throws Exception {
        long mark = mark();
        StreamingModeActivity activity = startSession("0x100").get();

        // The audio and decoder settings are logged before the server and the token, and the
        // client is created from all four before set_object.
        assertTrue(gotInOrder(mark, "audio 44100 1024", "decoder 0 0", "server 127.0.0.1 9000", "token token-1",
                "create server=127.0.0.1:9000 token=token-1 decoder=0,0 audio=44100,1024", "set_object"));
        // The touch input name is logged later than the other calls, so it is awaited rather than
        // checked at once.
        assertTrue(awaitCall(mark, "touch_input_name SingleGameApp Android"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gamepadLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_quit).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_settings).getVisibility());
        assertTrue(StreamingModeActivity.gameServerConnected);
    }

    @Test
    public void sampleRateAndRendererFollowTheSystemType() throws Exception {
        long mark = mark();
        startSession("0x101");
        // System type 0x101 gives a 48000 rate, where 0x100 gives 44100.
        assertTrue(gotInOrder(mark, "audio 48000 1024", "decoder 0 0"));
        endSessions();

        mark = mark();
        // 0x200 logs decoder 1 with a 44100 rate; open() is used directly because startSession
        // would wait for a client that does not exist yet.
        open(launchIntent("0x200", System.currentTimeMillis()));
        assertTrue(gotInOrder(mark, "audio 44100 1024", "decoder 1 0"));
        assertFalse(callsSince(mark).contains("create"));
        // the client is created once the native buffer view renders
        ((GLSurfaceView.Renderer) ReflectionHelpers.getField(StreamingModeActivity.nativeView, "renderer")).onSurfaceCreated(null, null);
        assertTrue(awaitCall(mark, "set_surface set"));
        assertTrue(awaitCall(mark, "set_object"));
    }

    @Test
    public void audioFramesComeFromTheDeviceListWhenItNamesThem() throws Exception {
        // Sets the build brand and model, and clears the cached device info so it is read again;
        // it is cleared once more afterwards so later tests do not see this model.
        ShadowBuild.setBrand("google");
        ShadowBuild.setModel("Pixel 7");
        ReflectionHelpers.setStaticField(DeviceInfo.class, "m_instance", null);
        try {
            long mark = mark();
            startSession("0x100");
            // For this listed model the audio frames are 480 and the decoder's second value is 2.
            assertTrue(gotInOrder(mark, "audio 44100 480", "decoder 0 2"));
        } finally {
            ReflectionHelpers.setStaticField(DeviceInfo.class, "m_instance", null);
        }
    }

    @Test
    public void staleTokenOrMissingServerShowsTheDefaultDialogAndStartsNoClient() throws Exception {
        long mark = mark();
        // A start 6000 ms old is past the token's age limit.
        open(launchIntent("0x100", System.currentTimeMillis() - 6000));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.streaming_default_message), dialogMessage());

        Intent noHost = launchIntent("0x100", System.currentTimeMillis());
        // With no hostname, no server is set and no client is created; the trailing space in
        // "server " stops the check from matching other call names.
        noHost.removeExtra("hostname");
        open(noHost);
        assertFalse(callsSince(mark).contains("server "));
        assertFalse(callsSince(mark).contains("create"));
    }

    @Test
    public void tapSendsThePositionThenButton258PressAndRelease() throws Exception {
        StreamingModeActivity activity = startSession("0x100").get();
        long mark = mark();
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, 250));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 160, 250));
        // The release goes through the mouse delay queue, so it is awaited before the order is
        // checked.
        assertTrue(awaitCall(mark, "input 258 0"));
        // The tap at 160,250 sends the cursor there on axes 256 and 257, then a press and a
        // release of 258.
        assertTrue(gotInOrder(mark, "mouse 256 160 257 250", "input 258 1", "input 258 0"));
    }

    @Test
    public void scalingButtonTogglesZoomModeAndPinchZoomsWithinItsBounds() throws Exception {
        StreamingModeActivity activity = startSession("0x100").get();
        View scaling = activity.findViewById(R.id.gamepad_display_scaling);
        int[] at = new int[2];
        // Touches are aimed at the centre of the scaling button, in window coordinates.
        scaling.getLocationInWindow(at);
        float x = at[0] + scaling.getWidth() / 2f;
        float y = at[1] + scaling.getHeight() / 2f;

        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        shadowOf(Looper.getMainLooper()).idle();
        // The first tap enters zoom mode at 100% and sets streamMode to 1.
        assertEquals("拡大・縮小モード（100%）", statusText(activity));
        assertEquals(1, StreamingGamepadOverlay.streamMode);

        long mark = mark();
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        // The second pointer goes down 100 px from the first, and that gap is taken as 100%.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200));
        Thread.sleep(40);
        // The gap grows from 100 to 250, and 250 / 100 gives 250% and a scale of 2.50.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 350, 200));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("拡大・縮小モード（250%）", statusText(activity));
        assertTrue(callsSince(mark).contains("scale 2.50 "));
        Thread.sleep(40);
        // A gap of 800 would give 800%, but the level stops at 600%.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 900, 200));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("拡大・縮小モード（600%）", statusText(activity));
        Thread.sleep(40);
        // A gap of 20 would give 20%, but the level stops at 100%.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 120, 200));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("拡大・縮小モード（100%）", statusText(activity));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 120, 200));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 200));

        // a second press marks the mode to end, and its release ends it
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        // While the button is held, the low two bits of streamMode are 3.
        assertEquals(3, StreamingGamepadOverlay.streamMode & 3);
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, StreamingGamepadOverlay.streamMode);
        // Leaving zoom mode clears both streamMode and the status text.
        assertEquals("", statusText(activity));
    }

    @Test
    public void twoFingerMovePansTheCursor() throws Exception {
        StreamingModeActivity activity = startSession("0x100").get();
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200));
        // The mark is taken after the pinch has started, so only the move is checked.
        long mark = mark();
        Thread.sleep(40);
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 260, 250, 260));
        // The cursor goes to the midpoint of the two pointers: (150 + 250) / 2 = 200, at y 260.
        assertTrue(awaitCall(mark, "mouse 256 200 257 260"));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 260, 250, 260));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 260));
    }

    /** The client names the game: message 11 loads the stream buttons, laid out at the next focus change. */
    static void gameKnown(StreamingModeActivity activity) {
        StreamingModeActivity.recvAppMsgCallbackForNative("{INPUTCONFIG:TechnoBrainATC4Oka:pad}");
        // Runs the posted message before the focus change lays out the buttons.
        shadowOf(Looper.getMainLooper()).idle();
        activity.onWindowFocusChanged(true);
    }

    /**
     * Taps 5 px inside the top-left corner of the view, then runs the work the tap posted.
     */
    static void tapOn(StreamingModeActivity activity, int id) {
        int[] at = new int[2];
        activity.findViewById(id).getLocationInWindow(at);
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void streamButtonsLoadWithTheGameBindTheirPointerAndToggleButtonsReleaseEverySecondLift() throws Exception {
        StreamingModeActivity activity = startSession("0x100").get();
        gameKnown(activity);

        View one = activity.findViewById(R.id.gamepad_1_button);
        int[] at = new int[2];
        one.getLocationInWindow(at);
        long mark = mark();
        // While held, button 1 is disabled and bound to this pointer, and it sends 3 pressed, then
        // released when the pointer lifts.
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(one.isEnabled());
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 10)); // a bound pointer moves no cursor
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gotInOrder(mark, "input 3 1", "input 3 0"));

        // The R button toggles: its release is logged only on the second lift; the "\n" ending
        // makes the match exact rather than a prefix match.
        for (int lift = 0; lift < 2; lift++) {
            tapOn(activity, R.id.gamepad_r_button);
            assertEquals(lift == 1, callsSince(mark).contains("input 1879113734 0\n"));
        }
        // the bound pointers queued no mouse click
        assertTrue(await(() -> ((List<?>) ReflectionHelpers.getStaticField(MouseDelayThread.class, "s_InputList")).isEmpty()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(callsSince(mark).contains("input 258"));
    }

    @Test
    public void menuButtonSwitchesBetweenTheSubAndStreamButtonsAndTheIdleFadeComesBackOnATouch() throws Exception {
        // A 200 ms idle timeout lets the fade begin within the await.
        StreamingGamepadOverlay.idleTimeoutMs = 200;
        StreamingModeActivity activity = startSession("0x100").get();
        gameKnown(activity);
        View streamButtons = activity.findViewById(R.id.streaming_layout_btn);
        assertEquals(View.VISIBLE, streamButtons.getVisibility());

        tapOn(activity, R.id.gamepad_menu_button);
        assertEquals(View.INVISIBLE, streamButtons.getVisibility());
        // While the sub buttons show, overlay is 1 and the stream buttons are invisible.
        assertEquals(1, activity.overlay);
        // As after gameKnown, a focus change lays out the buttons before the next tap.
        activity.onWindowFocusChanged(true);
        tapOn(activity, R.id.gamepad_menu_button);
        assertEquals(View.VISIBLE, streamButtons.getVisibility());
        assertEquals(0, activity.overlay);

        final View gamepad = activity.findViewById(R.id.gamepadLayout);
        // The idle fade is a 1000 ms animation that keeps its end state.
        assertTrue(await(() -> gamepad.getAnimation() != null && gamepad.getAnimation().getDuration() == 1000));
        assertTrue(gamepad.getAnimation().getFillAfter());
        // A longer timeout keeps the fade from starting again before the check.
        StreamingGamepadOverlay.idleTimeoutMs = 5000;
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, 250));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 160, 250));
        // A touch replaces the fade with a zero-length animation, which brings the gamepad back at
        // once.
        assertTrue(await(() -> gamepad.getAnimation().getDuration() == 0));
    }

    @Test
    public void menuTimerHidesTheButtonsAgain() throws Exception {
        // A 200 ms menu timeout lets the await see the buttons hidden.
        StreamingGamepadOverlay.timeoutMs = 200;
        final StreamingModeActivity activity = startSession("0x100").get();
        final View quit = activity.findViewById(R.id.button_quit);
        // a touch on the menu area shows the buttons, and the menu timer hides them again
        View area = activity.findViewById(R.id.gamepad_menu_area);
        int[] at = new int[2];
        area.getLocationInWindow(at);
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5));
        // The buttons show at once on the touch, before the timer runs.
        assertEquals(View.VISIBLE, quit.getVisibility());
        assertTrue(await(() -> quit.getVisibility() == View.GONE));
    }

    @Test
    public void quitDialogSendsTheQuitInputAndSettingsButtonOpensTheSettings() throws Exception {
        StreamingModeActivity activity = startSession("0x100").get();
        activity.findViewById(R.id.button_quit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.streaming_quit_mesage), dialogMessage());
        long mark = mark();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming sends input 65535 pressed, then released.
        assertTrue(gotInOrder(mark, "input 65535 1", "input 65535 0"));

        mark = mark();
        activity.findViewById(R.id.button_quit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button closes the dialog and sends no input.
        assertNull(dialogMessage());
        assertFalse(callsSince(mark).contains("input 65535"));

        activity.findViewById(R.id.button_settings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreamingModePreferenceActivity.class.getName(), settings.getComponent().getClassName());
        // The settings intent carries the user string and gamepad mode 0.
        assertEquals("ABCD12345678", settings.getStringExtra("userinfo"));
        assertEquals(0, settings.getIntExtra("gamepadmode", -1));
    }

    @Test
    public void pauseAndResumeSendTheirButtonsAndTheNotification() throws Exception {
        ActivityController<StreamingModeActivity> controller = startSession("0x100");
        StreamingModeActivity activity = controller.get();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        long mark = mark();
        // Pausing sends 116 pressed, then pause 1, then 116 released, posts one notification and
        // starts the idle timer.
        controller.pause();
        assertTrue(awaitCall(mark, "input 116 0"));
        assertTrue(gotInOrder(mark, "input 116 1", "pause 1", "input 116 0"));
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(ReflectionHelpers.getField(activity, "idleTimer") != null);

        mark = mark();
        // Resuming mirrors the pause with 117 and pause 0, removes the notification and clears the
        // idle timer.
        controller.resume();
        assertTrue(awaitCall(mark, "input 117 0"));
        assertTrue(gotInOrder(mark, "input 117 1", "pause 0", "input 117 0"));
        assertEquals(0, shadowOf(notifications).size());
        assertNull(ReflectionHelpers.getField(activity, "idleTimer"));

        // the settings screen's broadcasts pause and resume the same way
        mark = mark();
        activity.sendBroadcast(new Intent(StreamingModeActivity.STOP_SESSION_BROADCAST_NAME));
        assertTrue(awaitCall(mark, "input 116 1"));
        activity.sendBroadcast(new Intent(StreamingModeActivity.RESUME_SESSION_BROADCAST_NAME));
        assertTrue(awaitCall(mark, "input 117 1"));
    }

    /**
     * Idle timer threads are found by their thread name.
     */
    private static List<Thread> idleTimers() {
        List<Thread> timers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("BackgroundedIdleTimer")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void homeOnTheStreamingSettingsAndBackLeavesNoTimerToEndTheSession() throws Exception {
        ActivityController<StreamingModeActivity> stream = startSession("0x100");
        // These timers existed before the round trip, and afterwards no timer outside this list
        // may remain.
        final List<Thread> before = idleTimers();
        stream.get().findViewById(R.id.button_settings).performClick();
        stream.pause();
        ActivityController<StreamingModePreferenceActivity> settings = Robolectric.buildActivity(
                StreamingModePreferenceActivity.class, shadowOf(stream.get()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // userLeaving, then pause and stop, is the order a press of home gives.
        settings.userLeaving().pause().stop(); // home
        shadowOf(Looper.getMainLooper()).idle();
        settings.restart().resume(); // back to the settings
        shadowOf(Looper.getMainLooper()).idle();
        settings.get().findViewById(R.id.header_btn_left).performClick(); // back to the stream
        settings.pause();
        stream.resume();

        // Every idle timer thread still running must have existed before, and the server stays
        // connected.
        assertTrue(await(() -> before.containsAll(idleTimers())));
        assertTrue(StreamingModeActivity.gameServerConnected);
    }

    @Test
    public void backgroundTimeoutWritesTheSessionFileAndEndsTheSession() throws Exception {
        StreamingModeActivity activity = startSession("0x100").get();
        File session = new File(activity.getFilesDir(), "vendor-session");
        // The file is deleted first, so the read sees only what this run wrote.
        session.delete();
        long mark = mark();
        // Running the task with 0 directly, as its timer would, writes "timeout", stops and
        // destroys the client, and finishes the activity.
        new StreamingTimerTask(activity, 0).run();
        assertEquals("timeout", new String(Files.readAllBytes(session.toPath())));
        assertTrue(gotInOrder(mark, "stop", "destroy"));
        assertTrue(activity.isFinishing());
        assertFalse(StreamingModeActivity.gameServerConnected);
    }

    @Test
    public void nativeCallbacksPostTheirMessagesAndStopDialogs() throws Exception {
        StreamingModeActivity activity = startSession("0x100").get();
        StreamingModeActivity.recvAppMsgCallbackForNative("{INPUTCONFIG:OtherTitle:1}");
        // A title other than the loaded game posts message 18, and GAMESTART -3 posts 17.
        assertTrue(StreamingModeActivity.mHandler.hasMessages(18));
        StreamingModeActivity.recvAppMsgCallbackForNative("{GAMESTART:-3;}");
        assertTrue(StreamingModeActivity.mHandler.hasMessages(17));
        StreamingModeActivity.recvAppMsgCallbackForNative("{GAMESTART:1;}");
        shadowOf(Looper.getMainLooper()).idle();
        // After GAMESTART 1 and an idle, no 17 is pending.
        assertFalse(StreamingModeActivity.mHandler.hasMessages(17));

        // renderCallbackForNative clears a render timer that has been started.
        activity.startRenderTimer();
        StreamingModeActivity.renderCallbackForNative();
        assertNull(StreamingModeActivity.mRenderTimer);
        // Running the task with 5 shows the render timeout dialog.
        new StreamingTimerTask(activity, 5).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.streaming_render_timeout_message), dialogMessage());

        // Close reasons 1, 3 and 13 each show their own stop message, and the reason reads as 0
        // once it has been handled.
        int[][] reasons = {{1, R.string.streaming_stop_server_closed}, {3, R.string.streaming_stop_connection_lost},
                {13, R.string.streaming_stop_session_ended}};
        for (int[] reason : reasons) {
            NativeClientControl.closeSession(reason[0]);
            StreamingModeActivity.stopCallbackForNative();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(reason[1]), dialogMessage());
            assertEquals(0, GCGamePad.getServerSideCloseReason());
        }
        // The dialogs alone do not finish the activity; the positive button stops and destroys the
        // client, then finishes it.
        assertFalse(activity.isFinishing());
        long mark = mark();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gotInOrder(mark, "stop", "destroy"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void portalMessageInGamepadModeAnswersGameStartOnceWithThePurchase() throws Exception {
        // Turns gamepad mode on before the session starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("streaming_gamepad_mode_checkbox_key", true).commit();
        startSession("0x100");
        long mark = mark();
        StreamingModeActivity.recvAppMsgCallbackForNative("{INPUTCONFIG:portal}");
        StreamingModeActivity.recvAppMsgCallbackForNative("{INPUTCONFIG:portal}"); // back at the portal: the game ended
        // The reply holds the title, "p" followed by the user string, then "1;-1;", and a stop
        // follows.
        assertTrue(gotInOrder(mark, "app_message GAMESTART:TechnoBrainATC4Oka;pABCD12345678;1;-1;", "stop"));
        // Splitting on GAMESTART gives one more part than there are matches, so 2 parts means the
        // reply was sent once.
        assertEquals(1, callsSince(mark).split("GAMESTART").length - 1);
        // Runs the stop callback, so the session ends before teardown.
        StreamingModeActivity.stopCallbackForNative();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stopWithoutReasonEndsTheSessionAtOnce() throws Exception {
        StreamingModeActivity activity = startSession("0x100").get();
        // With close reason 0, the stop finishes the activity and shows no dialog.
        NativeClientControl.closeSession(0);
        StreamingModeActivity.stopCallbackForNative();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(dialogMessage());
    }

    @Test
    public void externalGamepadIsPluggedSentAndUnplugged() throws Exception {
        StreamingModeActivity activity = startSession("0x100").get();
        InputManager inputManager = (InputManager) activity.getSystemService(Context.INPUT_SERVICE);
        // The name has surrounding spaces, and it is logged trimmed.
        InputDevice pad = new InputDevice.Builder().setId(7).setName(" Wireless Controller ")
                .setSources(InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0).build();
        shadowOf(inputManager).addInputDevice(pad);
        long mark = mark();

        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        // X at 0.5 is logged as 16384, which is 0.5 × 32768; Y at 0.05 lies inside the range's 0.1
        // flat value and is logged as 0.
        coords[0].setAxisValue(MotionEvent.AXIS_X, 0.5f);
        coords[0].setAxisValue(MotionEvent.AXIS_Y, 0.05f);
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                properties, coords, 0, 0, 1, 1, 7, 0, InputDevice.SOURCE_JOYSTICK, 0);
        ((ShadowInputEvent) Shadow.extract(ev)).setDevice(pad);
        assertTrue(activity.dispatchGenericMotionEvent(ev));
        // The first device takes slot 1 and is logged under its own name with 2.
        assertTrue(gotInOrder(mark, "device_plugged 1 Wireless Controller 2", "device_analog_axis 1 0 16384",
                "device_analog_axis 1 1 0"));

        InputDevice other = new InputDevice.Builder().setId(8).setName("Some Pad").setSources(InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0).build();
        shadowOf(inputManager).addInputDevice(other);
        MotionEvent fromOther = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                properties, coords, 0, 0, 1, 1, 8, 0, InputDevice.SOURCE_JOYSTICK, 0);
        ((ShadowInputEvent) Shadow.extract(fromOther)).setDevice(other);
        activity.dispatchGenericMotionEvent(fromOther);
        // The second device takes slot 2 and is logged as "Android common gamepad" with 1.
        assertTrue(gotInOrder(mark, "device_plugged 2 Android common gamepad 1"));

        // Removals are picked up by a watcher, not by this call, so each one is awaited.
        shadowOf(inputManager).removeInputDevice(7);
        assertTrue(awaitCall(mark, "device_unplugged 1"));
        shadowOf(inputManager).removeInputDevice(8); // the last one: the watcher ends
        assertTrue(awaitCall(mark, "device_unplugged 2"));
    }

    @Test
    public void waitScreenReturnsToTheStreamAfterASecond() throws Exception {
        final StreamingWaitActivity wait = Robolectric.buildActivity(StreamingWaitActivity.class).setup().get();
        // The wait screen starts nothing at once; it finishes within the await and then starts the
        // stream.
        assertNull(shadowOf(wait).getNextStartedActivity());
        assertTrue(await(wait::isFinishing));
        assertEquals(StreamingModeActivity.class.getName(), shadowOf(wait).getNextStartedActivity().getComponent().getClassName());
    }
}
