/*
 * Turns raw touch events on a streaming gamepad overlay into button messages, mouse input and zoom
 * gestures, keeping all state in static fields shared by every caller. A layout is prepared in two
 * steps: a load method stores the host views and writes a table of resource names, then the
 * matching init method takes the resolved int ids in that same order and builds the hit-test
 * bounds, which layoutButtons refreshes once the views are placed. onTouchEvent is the entry
 * point; it routes downs and lifts to handleTouchDown and handleTouchUp, which post Bundles keyed
 * "sendValue" to the stored Handler or queue axes and button 258 through MouseDelayThread. The
 * streamMode bit field, switched by the button whose code is in displayCodes, redirects touches to
 * drive zoom through StreamingModeActivity. A fade-out watchdog thread is stopped when the first
 * finger lands and may be restarted when the last one lifts.
 */
package jp.co.ralretro.base.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.device.DebugLog;
import gamepad.MouseDelayThread;

import java.util.Timer;
import java.util.TimerTask;

public class StreamingGamepadOverlay extends Fragment {
    /**
     * Handles one finger landing at (x,y), trying in order the menu area, a gamepad button (only
     * while the gamepad is shown), a stream-mode tap, then a plain mouse press; the first match
     * returns, so a touch feeds at most one of these paths.
     */
    private static void handleTouchDown(int x, int y, int pointerId, boolean gamepadShown) {
        // Both timestamps are set before the range check, so even an ignored pointer counts as
        // input and starts the 100ms window in which ACTION_MOVE skips its per-pointer loop.
        lastPointerTime = lastInputTime = System.currentTimeMillis();
        // pointer_btns has 12 slots, so pointer ids of 12 or more are dropped here.
        if (pointerId >= pointer_btns.length) {return;}

        // Menu-area touches return before any button lookup, mouse event or stream-mode handling.
        if (menuArea.containsPoint(x, y))	{

            // The menu thread is created lazily; stopSession and sendResetPulse halt it and null
            // the field, so the next menu touch makes a new one.
            if (menuFadeoutThread == null ) {
                menuFadeoutThread = new MenuFadeoutThread();
                menuFadeoutThread.start();
            }

            // Restart the menu fadeout thread's timer.
            menuFadeoutThread.restart();
            return;

        }

        if (gamepadShown && pointerId < pointer_btns.length) {

            // lookup the button index of this touch point
            int i = findButtonIndex(x, y);
            if (i >= 0) {
                int[] params;

                // The view is disabled at press time; for the display-scaling button it is
                // re-enabled only when handleTouchUp leaves stream mode, or by reset and
                // resetScale, which re-enable index 0.
                setButtonEnabled(i, false);

                Bundle bundle = new Bundle();
                params = new int[]
                        { buttons[i].getButtonCode(), 1 }; // Press the button
                bundle.putIntArray("sendValue", params);

                // Display-scaling code from displayCodes. The first press enters mode 1 and
                // applies the current zoomScale; a press while a mode is active adds bit 2, which
                // makes handleTouchUp leave stream mode on that release. No message goes to the
                // handler either way.
                if (params[0] == 536870911) {
                    if (streamMode == 0) {
                        setStreamMode(1);
                        StreamingModeActivity.setScaleFlag(streamMode);
                        StreamingModeActivity.setScale((float)zoomScale, 0.0f, 0.0f);
                    } else {
                        setStreamMode(2);
                    }

                    // Recording the slot lets handleTouchUp find this button when the same pointer
                    // lifts.
                    pointer_btns[pointerId] = i;
                    vibrate();

                    return;
                }

                // While any stream-mode bit is set every other button is ignored and no slot is
                // recorded, so its release takes the off-button path, which also returns early in
                // stream mode.
                if (streamMode != 0) {
                    return;
                }

                Message msg;
                // Integer.MAX_VALUE, the first code in buttonCodes and subButtonCodes, goes out as
                // UI_CONTROL_CANCEL instead of a button press, then pending side-pad pulses are
                // flushed, sleeping this thread 100ms per pending pad.
                if (params[0] == Integer.MAX_VALUE) {

                    msg = handler.obtainMessage(UI_CONTROL_CANCEL);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    sendSideButtonPulses();

                } else {

                    // Every other code is sent as a press {code, 1}; the release {code, 0} comes
                    // from handleTouchUp.
                    msg = handler.obtainMessage(UI_CONTROL_BUTTON);
                    msg.setData(bundle);
                    handler.sendMessage(msg);

                }

                pointer_btns[pointerId] = i;
                vibrate();
                return;
            }
        }

        // Off-button touch while stream mode is active: it only feeds the double-tap and drag
        // logic, never the mouse.
        if (streamMode != 0) {
            // A second tap within 300ms resets the zoom.
            long diff = System.currentTimeMillis() - lastActionTime;
            // Bit 32 means the previous finger dragged the view; this tap clears that bit through
            // mode 128 and leaves lastActionTime and the touch-down point unchanged, so it neither
            // starts a double tap nor resets the zoom.
            if ((streamMode & 32) != 0) {
                setStreamMode(128);
            } else {
                lastActionTime = System.currentTimeMillis();
                touchDownX = x;
                touchDownY = y;
                // diff was taken before lastActionTime was overwritten. Example: taps at t=1000
                // and t=1250 give diff 250, so zoom returns to 1.0; after a drag lastActionTime is
                // 0, so the next diff is far above 300.
                if (diff < 300) {
                    zoomScale = 1.0;
                    StreamingModeActivity.setScale(1.0f, 10.0f, 10.0f);
                }
            }
            return;
        }

        // eventFlags is non-zero during a two-finger gesture, so extra fingers never press the
        // mouse button.
        if (eventFlags != 0) {
            return;
        }
        // The position is queued before the press so the press lands at the touch point.
        MouseDelayThread.queueAxes(UI_INPUT_XPOS, x, UI_INPUT_YPOS, y);
        MouseDelayThread.queueButton(UI_INPUT_BTN1, 1);
    }

    /**
     * The Handler passed in is stored and used by every send in this class, so it must be non-null
     * before a button or pinch message is posted. Returns false for every action except a move
     * dropped by the 30ms throttle, which returns true.
     */
    public static boolean onTouchEvent(Handler messageHandler, MotionEvent motion,boolean gamepadShown) {
        boolean isGotOverWindow;

        handler = messageHandler;

        // Any touch wakes a watchdog that has timed out and counts as fresh input.
        if ((fadeOutThread != null) && (fadeOutThread.isTimedOut())) {
            fadeOutThread.requestReset();
            lastInputTime = System.currentTimeMillis();
        }

        if (streamMode != 0) {
            lastModeTime = System.currentTimeMillis();
        }

        isGotOverWindow = false;
        // Masking drops the pointer-index bits so ACTION_POINTER_DOWN and ACTION_POINTER_UP match.
        switch (motion.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                int pointerCount = motion.getPointerCount();
                int touchIndex = 0;
                int x  = (int) motion.getX(touchIndex);
                int y  = (int) motion.getY(touchIndex);
                int pointerId	= motion.getPointerId(touchIndex);

                // For the first finger in stream mode, bit 16 is added and the zoom pivot is set
                // before handleTouchDown runs; pointerCount is at least 1 on ACTION_DOWN, so only
                // twoFingerActive can block this.
                if (streamMode != 0) {
                    if ( (pointerCount >= 1) && (!twoFingerActive) )
                    {
                        int xa = 0;
                        int ya = 0;

                        // The pivot is the touch point only when slot 0 holds no button; otherwise
                        // it stays at (0,0).
                        if ( pointer_btns[0] == -1 )
                        {
                            int	touchIndexA = 0;
                            xa  = (int) motion.getX(touchIndexA);
                            ya  = (int) motion.getY(touchIndexA);
                        }
                        setStreamMode(16);
                        StreamingModeActivity.setScalePoint(xa, ya);
                    }
                }

                handleTouchDown(x, y, pointerId, gamepadShown);


                // Stop any fade out timer if it exists (it's no point in
                // timeouting whilst a button is down).
                stopFadeOut();

                // touchPhase tells ACTION_UP that a down was seen, so it may restart the fade-out
                // timer.
                touchPhase = TOUCH_PHASE_DOWN;
            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                int pointerCount = motion.getPointerCount();
                int pointerIndex = motion.getActionIndex();
                int pointerId = motion.getPointerId(pointerIndex);
                int x  = (int) motion.getX(pointerIndex);
                int y  = (int) motion.getY(pointerIndex);

                // A second finger in normal mode starts a mouse pinch: the midpoint becomes the
                // cursor position and the finger distance becomes the reference for zoom commands.
                if ( (streamMode == 0) && (pointerCount >=2) )
                {
                    int found = 0;
                    int xa = 0;
                    int ya = 0;
                    int xb = 0;
                    int yb = 0;
                    // Slots 0 and 1 of pointer_btns are checked and motion indices 0 and 1 read;
                    // the body runs only when both slots are free, because found is 1 only once i
                    // reaches 1. The branches below repeat this pattern.
                    for( int i = 0; i < 2; i++ )
                    {
                        if ( pointer_btns[i] == -1 )
                        {
                            if (found != 0) {
                                xb = (int) motion.getX(i);
                                yb = (int) motion.getY(i);
                                int sx = ( xa + xb ) / 2;
                                int sy = ( ya + yb ) / 2;
                                int dx = (xb - xa);
                                int dy = (yb - ya);
                                // Example: fingers at (100,200) and (400,600) give dx 300, dy 400,
                                // pinchDistance 500 and midpoint (250,400).
                                pinchDistance = Math.sqrt(dx*dx + dy*dy);
                                lastX1 = xa;
                                lastY1 = ya;
                                lastX2 = xb;
                                lastY2 = yb;

                                // Releasing button 258 undoes the press that handleTouchDown
                                // queued for the first finger before the cursor jumps to the
                                // midpoint.
                                MouseDelayThread.queueButton( UI_INPUT_BTN1, 0 );
                                MouseDelayThread.queueAxes(UI_INPUT_XPOS, sx, UI_INPUT_YPOS, sy);
                                break;
                            }
                            xa = (int) motion.getX(i);
                            ya = (int) motion.getY(i);
                            found++;
                        }
                    }
                    // setEventFlags keeps only the last accepted value, so eventFlags ends as 16;
                    // this happens even when a slot holds a button and no midpoint was computed.
                    setEventFlags(UI_TWO_FINGER_TOUCH);
                    setEventFlags(UI_TWO_FINGER_MOVE);
                }

                // A second finger in stream mode starts a direct zoom: bit 16 is added,
                // twoFingerActive blocks the single-finger drag logic, and the finger distance
                // becomes the base for later scale changes.
                if ( (streamMode != 0) && (pointerCount >= 2) )
                {
                    setStreamMode(16);
                    twoFingerActive = true;
                    int found = 0;
                    int xa = 0;
                    int ya = 0;
                    int xb = 0;
                    int yb = 0;
                    for( int i = 0; i < 2; i++ )
                    {
                        if ( pointer_btns[i] == -1 )
                        {
                            if (found != 0) {
                                xb = (int) motion.getX(i);
                                yb = (int) motion.getY(i);
                                int dx = (xb - xa);
                                int dy = (yb - ya);
                                zoomBaseDistance = Math.sqrt(dx*dx + dy*dy);

                                float cx = ( xa + xb ) / 2.0f;
                                float cy = ( ya + yb ) / 2.0f;
                                StreamingModeActivity.setScalePoint(cx, cy);
                                StreamingModeActivity.setScale((float)zoomScale, cx, cy);
                                if ( zoomScale != 1.0 )
                                {
                                    // Dividing by the current scale lets the pinch continue from
                                    // it. Example: zoomScale 2.0 with fingers 300 apart gives a
                                    // base of 150, so spreading to 450 later yields scale 3.0.
                                    zoomBaseDistance /= zoomScale;
                                }
                                break;
                            }
                            xa = (int) motion.getX(i);
                            ya = (int) motion.getY(i);
                            found++;
                        }
                    }
                }

                // The new finger may still press a button, but with eventFlags now set it cannot
                // press the mouse button.
                handleTouchDown(x, y, pointerId, gamepadShown);
            }
            break;

            case MotionEvent.ACTION_POINTER_UP: {
                int pointerCount = motion.getPointerCount();
                int pointerIndex = motion.getActionIndex();
                int pointerId = motion.getPointerId(pointerIndex);

                // pointerCount still includes the lifting finger, so 2 means one finger remains;
                // the stream zoom ends and its base distance is cleared.
                if (twoFingerActive) {
                    if (pointerCount == 2) {
                        twoFingerActive = false;
                        zoomBaseDistance = 0;
                    }
                }

                int x  = (int) motion.getX(pointerIndex);
                int y  = (int) motion.getY(pointerIndex);

                handleTouchUp(pointerId, gamepadShown);

                // The pinch flags are cleared only after handleTouchUp has run with them still
                // set, so the lift that ends a pinch sends no mouse release.
                if (eventFlags != 0) {
                    if (pointerCount == 2) {
                        setEventFlags(0);
                    }
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {

                // Moves within 30ms of the last processed move are dropped; lastMoveTime is
                // updated only at the end of a processed move.
                if ( System.currentTimeMillis() - lastMoveTime <= 30 )
                {
                    return true;
                }
                int pointerCount = motion.getPointerCount();
                int sx;
                int sy;

                // Mouse pinch begun by ACTION_POINTER_DOWN: a change of more than 10 px from
                // pinchDistance sends a zoom command, while smaller changes may pan the cursor.
                if ( (eventFlags != 0) && (pointerCount >= 2) )
                {
                    int found = 0;
                    int xa = 0;
                    int ya = 0;
                    int xb = 0;
                    int yb = 0;
                    for( int i = 0; i < 2; i++ )
                    {
                        if ( pointer_btns[i] == -1 )
                        {
                            if (found != 0) {
                                xb = (int) motion.getX(i);
                                yb = (int) motion.getY(i);
                                sx = ( xa + xb ) / 2;
                                sy = ( ya + yb ) / 2;
                                int dx = (xb - xa);
                                int dy = (yb - ya);
                                double	dst = Math.sqrt(dx*dx + dy*dy);

                                // Spread: more than 10 px beyond pinchDistance sends
                                // UI_DIR_ZOOM_IN as a UI_COMMAND_JOYPAD message when over 60ms
                                // have passed since lastZoomTime. Example: reference 500 and
                                // current 515 give +15, so a zoom-in goes out.
                                if ( (dst - pinchDistance) > 10.0 )
                                {
                                    if ( (System.currentTimeMillis() - lastZoomTime) > 60)	{
                                        lastZoomTime = System.currentTimeMillis();
                                        pinchDistance = dst;
                                        lastX1 = xa;
                                        lastY1 = ya;
                                        lastX2 = xb;
                                        lastY2 = yb;
                                        // inputSender is used without a null check, so
                                        // setInputSender must have run before any pinch.
                                        inputSender.cancelButton(UI_INPUT_BTN1, 1);

                                        Bundle bundle = new Bundle();
                                        bundle.putIntArray( "sendValue", new int[] {UI_DIR_ZOOM_IN} );
                                        Message msg = handler.obtainMessage(UI_COMMAND_JOYPAD);
                                        msg.setData(bundle);
                                        handler.sendMessage(msg);//UI Sends zoom signal
                                        // eventFlags 32 stays non-zero, so the mouse stays
                                        // suppressed until the lift that leaves one finger clears
                                        // it.
                                        setEventFlags(32);
                                    }
                                }
                                else
                                if ( (dst - pinchDistance) < -10.0 )
                                {
                                    // Squeeze: more than 10 px below pinchDistance sends
                                    // UI_DIR_ZOOM_OUT the same way, behind the same 60ms check
                                    // against lastZoomTime.
                                    if ( (System.currentTimeMillis() - lastZoomTime) > 60)	{
                                        pinchDistance = dst;
                                        lastX1 = xa;
                                        lastY1 = ya;
                                        lastX2 = xb;
                                        lastY2 = yb;
                                        inputSender.cancelButton(UI_INPUT_BTN1, 1);

                                        Bundle bundle = new Bundle();
                                        bundle.putIntArray( "sendValue", new int[] {UI_DIR_ZOOM_OUT} );
                                        Message msg = handler.obtainMessage(UI_COMMAND_JOYPAD);
                                        msg.setData(bundle);
                                        handler.sendMessage(msg);
                                        setEventFlags(32);
                                    }
                                }
                                else {
                                    // Within ±10 px the gesture is a pan: each finger's travel
                                    // from its last recorded point is measured, and the cursor
                                    // moves to the midpoint only when both exceed
                                    // UI_FOUR_DIR_LIMIT.
                                    int dxa = (xa - lastX1);
                                    int dya = (ya - lastY1);
                                    double	sta = Math.sqrt(dxa*dxa + dya*dya);

                                    int dxb = (xb - lastX2);
                                    int dyb = (yb - lastY2);
                                    double	stb = Math.sqrt(dxb*dxb + dyb*dyb);
                                    // pinchDistance follows the distance on every in-range move,
                                    // so a slow pinch changing by under 10 px between processed
                                    // moves never triggers a zoom.
                                    pinchDistance = dst;
                                    // Example: fingers moved 40 px and 35 px since the last pan,
                                    // so the cursor goes to the new midpoint and both references
                                    // update; if one moved only 20 px nothing is sent and the
                                    // references stay.
                                    if ( (sta > UI_FOUR_DIR_LIMIT) && (stb > UI_FOUR_DIR_LIMIT) ) {
                                        lastX1 = xa;
                                        lastY1 = ya;
                                        lastX2 = xb;
                                        lastY2 = yb;
                                        MouseDelayThread.queueAxes(UI_INPUT_XPOS, sx, UI_INPUT_YPOS, sy);

                                        setEventFlags(UI_TWO_FINGER_MOVE);
                                    }
                                }
                                break;
                            }
                            xa  = (int) motion.getX(i);
                            ya  = (int) motion.getY(i);
                            found++;
                        }
                    }
                }
                // Sets the base and pivot as ACTION_POINTER_DOWN does while a two-finger stream
                // zoom has no base yet; once set, the next branch also runs in this same event.
                if ( (twoFingerActive) && (pointerCount >= 2) && (zoomBaseDistance == 0) )
                {
                    int found = 0;
                    int xa = 0;
                    int ya = 0;
                    int xb = 0;
                    int yb = 0;
                    for( int i = 0; i < 2; i++ )
                    {
                        if ( pointer_btns[i] == -1 )
                        {
                            if (found != 0) {
                                xb = (int) motion.getX(i);
                                yb = (int) motion.getY(i);
                                int dx = (xb - xa);
                                int dy = (yb - ya);
                                zoomBaseDistance = Math.sqrt(dx * dx + dy * dy);

                                float x = (xa + xb) / 2.0f;
                                float y = (ya + yb) / 2.0f;
                                StreamingModeActivity.setScalePoint(x, y);
                                StreamingModeActivity.setScale((float) zoomScale, x, y);
                                if (zoomScale != 1.0) {
                                    zoomBaseDistance /= zoomScale;
                                }
                                break;
                            }
                            xa  = (int) motion.getX(i);
                            ya  = (int) motion.getY(i);
                            found++;
                        }
                    }
                }
                // Scale is finger distance over base, clamped to 1.0..6.0; right after the base is
                // set from the same distance the ratio equals the old zoomScale, so the view does
                // not jump. Example: base 150 with fingers 450 apart gives 3.0, 1200 apart gives
                // 8.0 clamped to 6.0, 100 apart gives 0.67 raised to 1.0.
                if ( (twoFingerActive) && (pointerCount >= 2) && (zoomBaseDistance != 0) )
                {
                    int found = 0;
                    int xa = 0;
                    int ya = 0;
                    int xb = 0;
                    int yb = 0;
                    for( int i = 0; i < 2; i++ )
                    {
                        if ( pointer_btns[i] == -1 )
                        {
                            if (found != 0) {

                                xb = (int) motion.getX(i);
                                yb = (int) motion.getY(i);
                                int dx = (xb - xa);
                                int dy = (yb - ya);
                                double	dst = Math.sqrt(dx*dx + dy*dy);
                                double tmpScale = dst / zoomBaseDistance;
                                if ( tmpScale < 1.0 )
                                {
                                    tmpScale = 1.0;
                                }
                                else
                                if ( tmpScale > 6.0 )
                                {
                                    tmpScale = 6.0;
                                }
                                zoomScale = tmpScale;
                                float x = ( xa + xb ) / 2.0f;
                                float y = ( ya + yb ) / 2.0f;
                                StreamingModeActivity.setScale((float)zoomScale, x, y);

                                break;
                            }
                            xa  = (int) motion.getX(i);
                            ya  = (int) motion.getY(i);
                            found++;
                        }
                    }
                }
                // Single-finger drag in stream mode: once the first finger moves far enough from
                // its touch-down point, bit 32 is added and the view is scaled about that finger.
                if ( (streamMode != 0) && (pointerCount >= 1) && (!twoFingerActive) )
                {
                    if ( pointer_btns[0] == -1 )
                    {
                        int	touchIndex = 0;
                        int xa  = (int) motion.getX(touchIndex);
                        int ya  = (int) motion.getY(touchIndex);
                        int dx  = xa-touchDownX;
                        int dy  = (ya-touchDownY);
                        // Each axis is compared alone with UI_MOVE_LIMIT_SQ (200), so about 14 px
                        // on either axis counts: dx 15 gives 225 and triggers, while dx 14 and dy
                        // 14 give 196 each and do not.
                        if ( ( (dx*dx) > UI_MOVE_LIMIT_SQ ) || ( (dy*dy) > UI_MOVE_LIMIT_SQ ) )
                        {
                            // Zeroing lastActionTime keeps the next tap from completing a double
                            // tap.
                            lastActionTime = 0;
                            setStreamMode(32);
                            StreamingModeActivity.setScale((float)zoomScale, xa, ya);
                        }
                    }
                }

                // Process the movement events for each touch-point, unless the
                // last one was processed very recently.
                long timeNow = System.currentTimeMillis();
                // Only handleTouchDown sets lastPointerTime, so this loop is skipped for
                // pollIntervalMs after each touch down. Example: a down at t=1000 blocks it for
                // moves before t=1100.
                if ((lastPointerTime + pollIntervalMs) <= timeNow) {
                    for (int i = 0; i < pointerCount; ++i) {
                        int pointerId = motion.getPointerId(i);
                        int x  = (int) motion.getX(i);
                        int y  = (int) motion.getY(i);

                        lastInputTime = System.currentTimeMillis();

                        if (pointerId >= pointer_btns.length) {continue;}

                        // Fingers holding a button never move the cursor.
                        if (gamepadShown && (pointer_btns[pointerId] >= 0)) {
                            findButtonIndex(x, y);
                            continue;
                        }
                        // Outside a pinch and stream mode, each free finger's position is queued
                        // as the cursor position.
                        if ( (streamMode == 0) && (eventFlags == 0) )
                        {
                            MouseDelayThread.queueAxes(UI_INPUT_XPOS, x, UI_INPUT_YPOS, y);
                        }
                    }
                }

                lastMoveTime = System.currentTimeMillis();
            }
            break;

            case MotionEvent.ACTION_UP: {
                // At ACTION_UP only one pointer is left, so index 0 holds the lifting finger's id.
                int pointerId = motion.getPointerId(0);
                motion.getX();
                motion.getY();
                handleTouchUp(pointerId, gamepadShown);

                // The fade-out timer restarts only when a down was seen since the last lift and
                // the gamepad is shown; the load methods also reset touchPhase.
                if (gamepadShown && (touchPhase != TOUCH_PHASE_NONE)) {
                    touchPhase = TOUCH_PHASE_NONE;

                    // Initiate a fade out timer.
                    startFadeOut();
                }
                // Pending side-pad pulses are flushed on every final lift, sleeping this thread
                // 100ms per pending pad.
                sendSideButtonPulses();

            }
            break;
        }
        return isGotOverWindow;
    }

    /**
     * Handles a finger lifting: a finger recorded on a button sends that button's release, with
     * special rules for the display-scaling, cancel and toggle codes; otherwise, outside stream
     * mode and pinch, it releases the mouse button.
     */
    private static void handleTouchUp(int pointerId, boolean gamepadShown)
    {
        lastInputTime = System.currentTimeMillis();
        if (pointerId >= pointer_btns.length) {return;}


        if (gamepadShown && (pointer_btns[pointerId] >= 0) ) {
            Bundle b;
            b = new Bundle();
            int[] params;
            params = new int[]
                    {
                            buttons[pointer_btns[pointerId]].getButtonCode(),
                            0 // Release the button
                    };
            // The display-scaling release leaves stream mode only if bit 2 was set by a second
            // press; after the first press the mode stays on. setScaleFlag receives 0 here because
            // setStreamMode(0) ran first.
            if (params[0] == 536870911) {
                if ( ( streamMode & 2 ) != 0 ) {
                    setStreamMode(0);
                    long diff = System.currentTimeMillis() - lastActionTime;
                    StreamingModeActivity.setScaleFlag(streamMode);
                    StreamingModeActivity.clearScale();
                    setButtonEnabled(pointer_btns[pointerId], true);
                }
                // The slot is freed on either release of this button.
                pointer_btns[pointerId] = -1;
                return;
            }
            if (params[0] == Integer.MAX_VALUE)
            {
                // The cancel button sends its message on touch down only.
            } else if ((params[0] & 0xFFFF0000) == 0x70010000) {
                // Toggle buttons are released on every second touch up.
                if (!triggerHeld) {
                    // Toggle codes have high 16 bits 0x70010000, as 0x70010006 does and 0x6 does
                    // not. The first release disables the view and keeps the slot; the next one
                    // sends {code, 0} and frees it. triggerHeld is one flag shared by every toggle
                    // code.
                    setButtonEnabled(pointer_btns[pointerId], false);
                    triggerHeld = true;
                } else {
                    triggerHeld = false;
                    b.putIntArray( "sendValue", params );
                    Message msgcmd = handler.obtainMessage(UI_CONTROL_BUTTON);
                    msgcmd.setData(b);
                    handler.sendMessage(msgcmd);
                    pointer_btns[pointerId] = -1;
                }
            } else {
                // Ordinary buttons send their release on the first lift.
                b.putIntArray( "sendValue", params );
                Message msgcmd = handler.obtainMessage(UI_CONTROL_BUTTON);
                msgcmd.setData(b);
                handler.sendMessage(msgcmd);

                pointer_btns[pointerId] = -1;
            }
            return;
        }

        // Off-button lifts in stream mode or during a pinch send nothing.
        if (streamMode != 0 ) {
            return;
        }

        if (eventFlags != 0) {
            return;
        }
        // Outside those modes the mouse press is cancelled in the sender and a release is queued;
        // inputSender must already be set.
        inputSender.cancelButton(UI_INPUT_BTN1, 0);
        MouseDelayThread.queueButton(UI_INPUT_BTN1, 0);
    }

    /**
     * Halts the menu thread and the fade-out watchdog; the Handler, stream mode and pointer slots
     * are left as they are.
     */
    public static void stopSession()
    {
        DebugLog.logDebug("stopSession(StreamingMode)");

        if (menuFadeoutThread != null) {
            menuFadeoutThread.halt();
        }
        menuFadeoutThread = null;
        // Stop any fadeout timer.
        stopFadeOut();
    }
    /**
     * onTouchEvent also replaces this Handler on every event.
     */
    static  void setHandler( Handler messageHandler )
    {
        handler = messageHandler;
    }
    // Sends a press and, 100ms later, a release of button 19.
    public static void sendResetPulse() {
        // The press and release are separated by a Thread.sleep on the calling thread, so calling
        // this on the UI thread blocks it for 100ms; an interrupt only shortens the gap. With no
        // Handler nothing is sent, but the menu thread is still halted.
        stopFadeOut();
        if ( handler != null ) {
            Bundle b;
            b = new Bundle();
            b.putIntArray( "sendValue", new int[]
                    {
                            19,
                            1 // Press the button
                    } );
            Message msgcmd = handler.obtainMessage(UI_CONTROL_BUTTON);
            msgcmd.setData(b);
            handler.sendMessage(msgcmd);


            // Wait in this thread.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Ignore...
            }

            // Now release the button pulse.
            b = new Bundle();
            b.putIntArray( "sendValue", new int[]
                    {
                            19,
                            0 // Release the button
                    } );
            msgcmd = handler.obtainMessage(UI_CONTROL_BUTTON);
            msgcmd.setData(b);
            handler.sendMessage(msgcmd);


        }
        if (menuFadeoutThread != null) {
            menuFadeoutThread.halt();
        }
        menuFadeoutThread = null;


    }

    /**
     * Returns to normal mode at zoom 1.0 and shows the buttons. autoZoom becomes repeatEnabled,
     * which decides whether entering mode 1 starts the poll timer; with initiateFadeTimer a new
     * watchdog is started and lastInputTime refreshed.
     */
    public static void reset(boolean initiateFadeTimer, boolean autoZoom)
    {
        zoomScale = 1.0;
        StreamingModeActivity.setScale(1.0f, 10.0f, 10.0f);
        // setScaleFlag sees streamMode as it was before setStreamMode(0) clears it.
        StreamingModeActivity.setScaleFlag(streamMode);
        StreamingModeActivity.clearScale();
        setStreamMode(0);
        // Index 0 is the display-scaling button after initMenuLayout; after the other layouts it
        // is the first row of streamButtonIds or subButtonIds.
        setButtonEnabled(0, true);

        repeatEnabled = autoZoom;
        if (!autoZoom) {
            if (pollTimer != null) {
                pollTimer.cancel();
            }
        }
        resetButtons();
        if (initiateFadeTimer) {
            // Initiate a fade out timer.
            startFadeOut();

            if (fadeOutThread != null) {
                fadeOutThread.requestReset();
            }
            lastInputTime = System.currentTimeMillis();
        }

        showButtons();
    }

    /**
     * Needs host from a load method; the text view is looked up by a fixed resource id on each
     * call.
     */
    public static void clearOverlayText()
    {
        TextView overlayText = host.findViewById(2131230882);
        overlayText.setText("");
    }

    /**
     * Hides both overlay buttons, which initMenuLayout must have looked up first.
     */
    public static void animateButtonsOut()
    {

        overlayButtonTop.setVisibility(View.GONE);
        overlayButtonBottom.setVisibility(View.GONE);

        if (overlayButtonTop.isEnabled()) {
            return;
        }

        if (!overlayButtonTop.isEnabled()) {
            return;
        }

        ObjectAnimator animation1 = ObjectAnimator.ofFloat(overlayButtonTop, "y", overlayButtonTop.getTop(), menuIcon.getTop() + overlayButtonTop.getHeight());
        ObjectAnimator animation2 = ObjectAnimator.ofFloat(overlayButtonBottom, "y", overlayButtonBottom.getTop(), menuIcon.getTop() + overlayButtonBottom.getHeight());

        buttonAnimator = new AnimatorSet();
        buttonAnimator.playTogether(animation1, animation2);

        buttonAnimator.addListener(new ViewsAnimatorListener());
        buttonAnimator.setDuration(1000);
        buttonAnimator.start();
    }

    /**
     * hideButtonsTask is posted 1000ms later on the calling thread's Looper, so this must run on a
     * thread that has one, such as the main thread.
     */
    public static void showButtons()
    {
        overlayButtonTop.setVisibility(View.VISIBLE);
        overlayButtonBottom.setVisibility(View.VISIBLE);
        new Handler(Looper.myLooper()).postDelayed(hideButtonsTask, 1000);
    }

    /**
     * Linear scan over the first buttonCount entries; where bounds overlap the lowest index wins,
     * and -1 means no button contains the point.
     */
    private static int findButtonIndex(int x, int y)
    {
        for (int i = 0; i < buttonCount; ++i) {
            if (buttons[i].containsPoint(x, y)) {
                return i;
            }
        }
        return -1;
    }

    // Sends a pulse on each side pad that is still marked active.
    private static void sendSideButtonPulses()
    {
        for (int i = 0; i < 2; ++i) {
            // -1 means nothing pending. New int arrays start at 0 and only initMenuLayout and this
            // loop store -1, so before initMenuLayout runs both pads count as pending.
            if (hat_states[i] == -1) {
                continue;
            }

            try {
                // Each pending pad costs a 100ms sleep on the calling thread before its message.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Send the side-button pulse.
            Bundle b = new Bundle();
            int[] params = new int[] {
                    100,
                    150,
                    0
            };
            // Pad 0 goes out as UI_COMMAND_GAMEPAD_PAD1 and pad 1 as PAD2, each with the fixed
            // values {100, 150, 0}.
            Message msg = handler.obtainMessage( (i == 0) ? UI_COMMAND_GAMEPAD_PAD1 : UI_COMMAND_GAMEPAD_PAD2 );
            b.putIntArray("sendValue", params);
            msg.setData(b);
            handler.sendMessage(msg);

            // Clear the ready-to-send flag.
            hat_states[i] = -1;
        }
    }

    /**
     * For each accepted value (0, 1, 16, 32) the last assignment leaves eventFlags equal to flag;
     * any other value leaves it unchanged.
     */
    private static void setEventFlags( int flag )
    {
        if ( flag == 0 ) { eventFlags = flag; }
        if ( flag == UI_TWO_FINGER_TOUCH ) { eventFlags = flag; }
        if ( flag == 32 ) { eventFlags &= 0x0f; eventFlags = flag; }
        if ( flag == UI_TWO_FINGER_MOVE ) { eventFlags &= 0x0f; eventFlags = flag; }
    }

    /**
     * Needs host; sets the text of the same view that clearOverlayText empties.
     */
    public static void setOverlayText(String text)
    {
        TextView overlayText = host.findViewById(2131230882);
        overlayText.setText(text);

    }

    /**
     * 0 and 1 replace streamMode; 2, 16 and 32 add their bit; 128 clears bit 32 with mask 0xdf;
     * other values only refresh lastModeTime. Example: from 1, a second finger gives 17, a drag
     * 49, and the next tap (mode 128) 17 again.
     */
    private static void setStreamMode(int mode)
    {
        lastModeTime = System.currentTimeMillis();
        if (mode == 0) {
            streamMode = mode;

            // Leaving stream mode always cancels and drops the poll timer; repeatDelayMs resets
            // only when repeat is enabled.
            if (repeatEnabled) {
                repeatDelayMs = STREAMING_MODE_DEFAULT_REPEAT_TIME;
            }

            if (pollTimer != null) {
                pollTimer.cancel();
            }
            pollTimer = null;
        }

        // Entering mode 1 starts a daemon timer that runs pollTask after 100ms and every 100ms
        // after, only when repeat is enabled and no timer is running.
        if (mode == 1) {
            streamMode = mode;

            // Initiate a timer task to poll the gamepad UI state.
            if ((pollTimer == null) && (repeatEnabled)) {
                repeatDelayMs = STREAMING_MODE_DEFAULT_REPEAT_TIME;

                pollTask = new ScreenTimeoutTask();
                pollTimer = new Timer(true);
                pollTimer.schedule(pollTask, 100, 100);
            }
        }

        if ( mode == 2 ) {
            streamMode |= mode;
        }

        // Modes 16, 32 and 128 each reset repeatDelayMs to 3000ms.
        if ( mode == 16 )
        {
            repeatDelayMs = STREAMING_MODE_DEFAULT_REPEAT_TIME;
            streamMode |= mode;
        }

        if ( mode == 32 )
        {
            repeatDelayMs = STREAMING_MODE_DEFAULT_REPEAT_TIME;
            streamMode |= mode;
        }

        if ( mode == 128 )
        {
            repeatDelayMs = STREAMING_MODE_DEFAULT_REPEAT_TIME;
            streamMode &= 0xdf;
        }
    }

    public static void setInputSender(MouseDelayThread sender)
    {
        inputSender = sender;
    }

    /**
     * Cycles both overlay buttons from gone to visible, asking each for focus; initMenuLayout must
     * have set the button fields.
     */
    public static void resetButtons()
    {
        buttonAnimator = null;
        overlayButtonTop.setVisibility(View.GONE);
        overlayButtonBottom.setVisibility(View.GONE);

        overlayButtonTop.requestFocus();
        overlayButtonBottom.requestFocus();

        overlayButtonTop.setVisibility(View.VISIBLE);
        overlayButtonBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the fade-out preference, default true. When on, a running watchdog is asked to stop
     * and replaced by a new one, so only one is referenced; when off, the current watchdog is
     * stopped. Needs host.
     */
    private static void startFadeOut()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(host.getApplicationContext());
        boolean fadeOutFlag = pref.getBoolean("streaming_gamepad_fadeout_checkbox_key", true);
        if (fadeOutFlag) {
            DebugLog.logDebugWithTag("Single App game UI", "**************FadeOut ON");
            // Start the timer thread which will 'fade out' the window, in place of a running one.
            if (fadeOutThread != null) {
                fadeOutThread.requestStop();
            }
            fadeOutThread = new IdleWatchdogThread();
            fadeOutThread.start();
        } else {
            stopFadeOut();
            DebugLog.logDebugWithTag("Single App game UI", "**************FadeOut OFF");
        }
    }

    /**
     * A timed-out watchdog is reset before it is stopped, and the field is cleared so the next
     * startFadeOut makes a new thread.
     */
    private static void stopFadeOut()
    {
        if (fadeOutThread != null) {
            if (fadeOutThread.isTimedOut()) {
                fadeOutThread.requestReset();
            }
            fadeOutThread.requestStop();
            fadeOutThread = null;
        }
    }

    /**
     * Leaves stream mode as the display-scaling release does, but keeps zoomScale, so the next
     * entry into mode 1 applies the previous zoom.
     */
    public static void resetScale()
    {
        StreamingModeActivity.setScaleFlag(streamMode);
        StreamingModeActivity.clearScale();
        setStreamMode(0);
        setButtonEnabled(0, true);
    }

    /**
     * index must be below buttonCount, and rootView must have been set by a load method.
     */
    private static void setButtonEnabled(int index, boolean enabled)
    {
        int viewId  = buttons[index].getViewId();
        ImageView button = rootView.findViewById(viewId);
        button.setEnabled(enabled);
    }

    public static void vibrate() {
        Vibrator vibrator = (Vibrator) host.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Marks now as the last tap, so an off-button tap in stream mode within 300ms resets the zoom;
     * screenHeight is unused.
     */
    public static void markTouch(int screenHeight)
    {
        lastActionTime = System.currentTimeMillis();
    }

    /**
     * Same wake-up as the start of onTouchEvent, for callers outside the touch path.
     */
    public static void wakeFadeOut()
    {
        if ((fadeOutThread != null) && (fadeOutThread.isTimedOut())) {
            fadeOutThread.requestReset();
            lastInputTime = System.currentTimeMillis();
        }
    }

    /**
     * Reads resolved ids in loadStreamButtons order: 11 ids paired with buttonCodes, then 3 ids
     * into areaViewIds, so viewIds needs at least 14 entries. Pointer slots are cleared to -1.
     */
    public static void initStreamLayout(int[] viewIds)
    {
        for (int i = 0; i < pointer_states.length; ++i) {
            pointer_states[i] = -2;
        }

        for (int i = 0; i < pointer_btns.length; ++i) {
            pointer_btns[i] = -1;
        }

        for (int i = 0; i < axis_1.length; ++i) {
            axis_1[i][0] = -3;
            axis_1[i][1] = -3;
        }
        for (int i = 0; i < axis_2.length; ++i) {
            axis_2[i][0] = -3;
            axis_2[i][1] = -3;
        }
        for (int i = 0; i < axis_3.length; ++i) {
            axis_3[i][0] = -3;
            axis_3[i][1] = -3;
        }

        // findButtonIndex scans only these buttonCount entries.
        buttonCount = streamButtonIds.length;

        int j = 0;
        for (int i = 0; i < buttonCount; ++i) {
            buttons[j] = new ViewBounds(viewIds[i], buttonCodes[i]);
            j++;
        }

        for (int i = 0; i < areaButtonIds.length; ++i) {
            areaViewIds[i] = viewIds[j];
            j++;
        }

        layoutKind = 1;

        // Let layoutButtons() record the area bounds again.
        viewOneCenterY = 0;
        viewThreeCenterY = 0;
        viewTwoCenterY = 0;
    }

    /**
     * Reads ids in loadSubButtons order: 11 paired with subButtonCodes, then 4 into dpadViewIds,
     * so viewIds needs at least 15 entries.
     */
    public static void initSubLayout(int[] viewIds)
    {
        for (int i = 0; i < pointer_states.length; ++i) {
            pointer_states[i] = -2;
        }

        for (int i = 0; i < pointer_btns.length; ++i) {
            pointer_btns[i] = -1;
        }

        for (int i = 0; i < axis_1.length; ++i) {
            axis_1[i][0] = -3;
            axis_1[i][1] = -3;
        }
        for (int i = 0; i < axis_2.length; ++i) {
            axis_2[i][0] = -3;
            axis_2[i][1] = -3;
        }
        for (int i = 0; i < axis_3.length; ++i) {
            axis_3[i][0] = -3;
            axis_3[i][1] = -3;
        }

        buttonCount = subButtonIds.length;

        int j = 0;
        for (int i = 0; i < buttonCount; ++i) {
            buttons[j] = new ViewBounds(viewIds[i], subButtonCodes[i]);
            j++;
        }

        for (int i = 0; i < dpadButtonIds.length; ++i) {
            dpadViewIds[i] = viewIds[j];
            j++;
        }

        layoutKind = 0;

        // Mark the area bounds as recorded so layoutButtons() skips them.
        viewOneCenterY = 1;
        viewThreeCenterY = 1;
        viewTwoCenterY = 1;
    }

    /**
     * A single button, the display-scaling code, becomes index 0, and hat_states are cleared only
     * here. The overlay buttons and menu icon come from host, so a load method must run first.
     */
    public static void initMenuLayout(int[] viewIds)
    {
        for (int i = 0; i < pointer_states.length; ++i) {
            pointer_states[i] = -2;
        }

        for (int i = 0; i < pointer_btns.length; ++i) {
            pointer_btns[i] = -1;
        }

        for (int i = 0; i < axis_1.length; ++i) {
            axis_1[i][0] = -3;
            axis_1[i][1] = -3;
        }
        for (int i = 0; i < axis_2.length; ++i) {
            axis_2[i][0] = -3;
            axis_2[i][1] = -3;
        }
        for (int i = 0; i < axis_3.length; ++i) {
            axis_3[i][0] = -3;
            axis_3[i][1] = -3;
        }
        for (int i = 0; i < hat_states.length; ++i) {
            hat_states[i] = -1;
        }

        buttonCount = displayButtonIds.length;

        int j = 0;
        for (int i = 0; i < buttonCount; ++i) {
            buttons[j] = new ViewBounds(viewIds[i], displayCodes[i]);
            j++;
        }

        layoutKind = 1;

        // Mark the area bounds as recorded so layoutButtons() skips them.
        viewOneCenterY = 1;
        viewThreeCenterY = 1;
        viewTwoCenterY = 1;

        overlayButtonTop = host.findViewById(2131231016);
        overlayButtonBottom = host.findViewById(2131230982);

        menuIcon =  host.findViewById(2131230721);

        overlayButtonTop.setVisibility(View.GONE);
        overlayButtonBottom.setVisibility(View.GONE);
    }

    /**
     * Stores the host and views, clears touch phase, toggle state and the recorded bounds, then
     * writes 11 button names and 3 area names as {name, "id"} rows. Returns 14, the rows written;
     * viewIds needs that many rows of length 2.
     */
    public static int loadStreamButtons(FragmentActivity activity, FragmentActivity host, ViewGroup v, View overlay, String[][] viewIds)
    {
        int idNum = 0;

        touchPhase = TOUCH_PHASE_NONE;

        triggerHeld = false;

        StreamingGamepadOverlay.host = host;
        rootView = v;
        overlayView = overlay;

        layoutKind = 0;

        // Reset the recorded layout bounds.
        viewOneTop = viewOneLeft = viewOneCenterY = viewOneCenterX = 0;
        viewThreeLeft = viewThreeTop = viewThreeCenterX = viewThreeCenterY = 0;
        viewTwoTop = viewTwoLeft = viewTwoCenterX = viewTwoCenterY = 0;

        for (int i = 0; i < streamButtonIds.length; i++, idNum++) {
            viewIds[idNum][0] = streamButtonIds[i][0];
            viewIds[idNum][1] = streamButtonIds[i][1];
        }

        for (int i = 0; i < areaButtonIds.length; i++, idNum++) {
            viewIds[idNum][0] = areaButtonIds[i][0];
            viewIds[idNum][1] = areaButtonIds[i][1];
        }

        return idNum;
    }

    /**
     * Sub-layout version: 11 button names then 4 dpad names, returning 15; triggerHeld is not
     * reset here.
     */
    public static int loadSubButtons(FragmentActivity activity, FragmentActivity host, ViewGroup v, View overlay, String[][] viewIds)
    {
        int idNum = 0;

        touchPhase = TOUCH_PHASE_NONE;

        StreamingGamepadOverlay.host = host;
        rootView = v;
        overlayView = overlay;

        layoutKind = 0;

        // Reset the recorded layout bounds.
        viewOneTop = viewOneLeft = viewOneCenterY = viewOneCenterX = 0;
        viewThreeLeft = viewThreeTop = viewThreeCenterX = viewThreeCenterY = 0;
        viewTwoTop = viewTwoLeft = viewTwoCenterX = viewTwoCenterY = 0;

        for (int i = 0; i < subButtonIds.length; i++, idNum++) {
            viewIds[idNum][0] = subButtonIds[i][0];
            viewIds[idNum][1] = subButtonIds[i][1];
        }

        for (int i = 0; i < dpadButtonIds.length; i++, idNum++) {
            viewIds[idNum][0] = dpadButtonIds[i][0];
            viewIds[idNum][1] = dpadButtonIds[i][1];
        }

        return idNum;
    }

    /**
     * Writes the single display-scaling row and returns 1.
     */
    public static int loadDisplayButtons(FragmentActivity activity, FragmentActivity host, ViewGroup v, View overlay, String[][] viewIds)
    {
        int idNum = 0;

        touchPhase = TOUCH_PHASE_NONE;

        StreamingGamepadOverlay.host = host;
        rootView = v;
        overlayView = overlay;

        layoutKind = 0;

        // Reset the recorded layout bounds.
        viewOneTop = viewOneLeft = viewOneCenterY = viewOneCenterX = 0;
        viewThreeLeft = viewThreeTop = viewThreeCenterX = viewThreeCenterY = 0;
        viewTwoTop = viewTwoLeft = viewTwoCenterX = viewTwoCenterY = 0;

        for (int i = 0; i < displayButtonIds.length; i++, idNum++) {
            viewIds[idNum][0] = displayButtonIds[i][0];
            viewIds[idNum][1] = displayButtonIds[i][1];
        }

        return idNum;
    }

    /**
     * areaViewIds follows areaButtonIds order: 0 and 2 are the pad backgrounds and 1 is the left
     * area. Bounds are recorded in window coordinates, only while the matching centre Y is 0.
     * Example: a 200x200 view at (40,600) gives viewOneCenterX 140 and viewOneCenterY 700.
     */
    public static void layoutButtons(ImageView areaLBG)
    {
        // Refresh the bounds of each button.
        for (int i = 0; i < buttonCount; ++i) {
            buttons[i].updateBounds();
        }


        if (menuArea != null) {
            menuArea.updateBounds();
        }

        // First dpad...
        ImageView dualpad1_bg = rootView.findViewById(areaViewIds[0]);
        if (dualpad1_bg != null) {
            int[] itemCoords = new int[2];
            dualpad1_bg.getLocationInWindow(itemCoords);

            // Centre Y doubles as a recorded flag: initSubLayout and initMenuLayout set it to 1 to
            // skip recording, the load methods and initStreamLayout zero it.
            if (viewOneCenterY == 0) {
                // Record the corner and centre of the area.
                viewOneLeft = itemCoords[0];
                viewOneTop = itemCoords[1];
                viewOneCenterX = itemCoords[0] + dualpad1_bg.getWidth() / 2;
                viewOneCenterY = itemCoords[1] + dualpad1_bg.getHeight() / 2;

                float area1Left = itemCoords[0];
                float area1Right = area1Left + dualpad1_bg.getWidth();
                float area1Top = itemCoords[1];
                float area1Bottom = area1Top + dualpad1_bg.getHeight();

                int minRadius = (viewOneCenterX - viewOneLeft) / 2;
                int maxRadius = (viewOneCenterY - viewOneTop) / 2;

                int halfHeight = dualpad1_bg.getHeight() / 2;
                int minDpad = halfHeight * halfHeight / 32;
            }
        }

        // Second dpad...
        ImageView dualpad2_bg = rootView.findViewById(areaViewIds[2]);
        if (dualpad2_bg != null) {
            int[] item2Coords = new int[2];
            dualpad2_bg.getLocationInWindow(item2Coords);

            if (viewThreeCenterY == 0) {
                // Record the corner and centre of the area.
                viewThreeLeft = item2Coords[0];
                viewThreeTop = item2Coords[1];
                viewThreeCenterX = item2Coords[0] + dualpad2_bg.getWidth() / 2;
                viewThreeCenterY = item2Coords[1] + dualpad2_bg.getHeight() / 2;

                float area3Left = item2Coords[0];
                float area3Right = area3Left + dualpad2_bg.getWidth();
                float area3Top = item2Coords[1];
                float area3Bottom = area3Top + dualpad2_bg.getHeight();

                int minRadius = (viewThreeCenterX - viewThreeLeft) / 2;
                int maxRadius = (viewThreeCenterY - viewThreeTop) / 2;

                int halfHeight = dualpad2_bg.getHeight() / 2;
                int minDpad = halfHeight * halfHeight / 32;
            }
        }

        // Left area...
        ImageView leftArea = rootView.findViewById(areaViewIds[1]);
        int[] itemCoords = new int[2];
        if (leftArea != null) {
            leftArea.getLocationInWindow(itemCoords);

            if (viewTwoCenterY == 0) {
                viewTwoLeft = itemCoords[0];
                viewTwoTop = itemCoords[1];
                viewTwoCenterX = itemCoords[0] + leftArea.getWidth() / 2;
                viewTwoCenterY = itemCoords[1] + leftArea.getHeight() / 2;

                float areaSwipeLeft = itemCoords[0];
                float areaSwipeRight = areaSwipeLeft + leftArea.getWidth();
                float areaSwipeTop = itemCoords[1];
                float areaSwipeBottom = areaSwipeTop + leftArea.getHeight();

                int minRadius = (viewTwoCenterX - viewTwoLeft) / 2;
                int maxRadius = (viewTwoCenterY - viewTwoTop) / 2;

                int halfHeight = leftArea.getHeight() / 2;
                int minDpad = halfHeight * halfHeight / 32;
            }
        }
    }

    /**
     * eventFlags values: a second finger sets 1 then at once 16; 16 also marks a pan, and the
     * literal 32 marks that a zoom command was sent.
     */
    private static final int    UI_TWO_FINGER_TOUCH = 1;
    private static final int    UI_TWO_FINGER_MOVE = 16;

    /**
     * Pixels each finger must travel from its last recorded point before a two-finger pan moves
     * the cursor.
     */
    private static final double	UI_FOUR_DIR_LIMIT = 30;

    /**
     * Values sent in a UI_COMMAND_JOYPAD message when a pinch spreads or squeezes.
     */
    private static final int	UI_DIR_ZOOM_IN = 240;
    private static final int	UI_DIR_ZOOM_OUT = -280;

    /**
     * Axis and button ids queued through MouseDelayThread for cursor x, cursor y and the primary
     * button.
     */
    private static final int	UI_INPUT_XPOS = 256;
    private static final int	UI_INPUT_YPOS = 257;
    private static final int UI_INPUT_BTN1 = 258;

    // Message ids sent to the handler.
    private static final int UI_CONTROL_BUTTON = 2;
    private static final int UI_CONTROL_CANCEL = 7;
    private static final int UI_COMMAND_JOYPAD = 9;
    private static final int UI_COMMAND_GAMEPAD_PAD1 = 30;
    private static final int UI_COMMAND_GAMEPAD_PAD2 = 31;

    /**
     * repeatDelayMs is reset to this on stream-mode changes.
     */
    private static final int    STREAMING_MODE_DEFAULT_REPEAT_TIME = 3000;
    private static final int    UI_MOVE_LIMIT_SQ = 200;

    private static final int TOUCH_PHASE_NONE = 0; // No touch.
    private static final int TOUCH_PHASE_DOWN = 1;

    // Flags used for Streaming gesture interpretation.
    static int streamMode = 0;
    /**
     * streamMode bits: 1 stream mode on, 2 display button pressed again, 16 finger down in stream
     * mode, 32 single-finger drag. twoFingerActive is true from a second stream-mode finger until
     * the lift that leaves one.
     */
    private static boolean twoFingerActive = false;
    private static int touchDownX = 0;
    private static int touchDownY = 0;
    /**
     * Non-zero from a second normal-mode finger until the lift that leaves one; blocks mouse
     * presses, releases and moves.
     */
    private static int eventFlags = 0;
    private static boolean repeatEnabled = false;
    static long repeatDelayMs = STREAMING_MODE_DEFAULT_REPEAT_TIME;
    static long lastModeTime = 0;
    static long idleTimeoutMs = 5000;
    /**
     * Kept within 1.0..6.0 by the two-finger move; 1.0 means unzoomed.
     */
    private static double zoomScale = 1.0;
    /**
     * Finger distance that maps to scale 1.0; 0 means no base yet.
     */
    private static double zoomBaseDistance = 0.0;
    private static long lastActionTime;
    /**
     * Reference distance for the mouse pinch; moves within ±10 px update it.
     */
    private static double pinchDistance = 0.0;
    private static long lastZoomTime = 0;
    private static int lastX1 = 0;
    private static int lastY1 = 0;
    private static int lastX2 = 0;
    private static int lastY2 = 0;
    /**
     * Delay after a touch down before ACTION_MOVE processes each pointer.
     */
    private static long pollIntervalMs       = 100;
    private static long          lastPointerTime;
    static long lastInputTime;

    /**
     * Non-null only while mode 1 was entered with repeat enabled.
     */
    private static Timer pollTimer = null;
    private static TimerTask pollTask = null;

    /**
     * Set to 1 by initStreamLayout and initMenuLayout, to 0 by initSubLayout and the load methods.
     */
    private static int layoutKind = 0;

    // Keeps references to views.
    static FragmentActivity host;
    static ViewGroup rootView;
    static View overlayView;

    private static MouseDelayThread inputSender;

    private static boolean triggerHeld = false;

    /**
     * Menu hot area checked before any button; its code -1 is never sent.
     */
    private static ViewBounds menuArea = new ViewBounds(2131230881, -1);

    private static IdleWatchdogThread fadeOutThread;
    private static MenuFadeoutThread menuFadeoutThread;

    static Handler	handler;


    /**
     * Rows line up with buttonCodes by index, so reordering one requires reordering the other.
     */
    public static String[][] streamButtonIds = new String[][]{
            {"gamepad_menu_button", "id"},
            {"gamepad_back", "id"},
            {"gamepad_start", "id"},
            {"gamepad_l_button", "id"},
            {"gamepad_rr_button", "id"},
            {"gamepad_r_button", "id"},
            {"gamepad_1_button", "id"},
            {"gamepad_2_button", "id"},
            {"gamepad_3_button", "id"},
            {"gamepad_4_button", "id"},
            {"gamepad_rt_button", "id"}
    };
    /**
     * Rows line up with subButtonCodes by index.
     */
    public static String[][] subButtonIds = new String[][]{
            {"gamepad_menu_button", "id"},
            {"gamepad_sub_back", "id"},
            {"gamepad_sub_start", "id"},
            {"gamepad_sub_l_button", "id"},
            {"gamepad_sub_r_button", "id"},
            {"gamepad_sub_lt_menu_button", "id"},
            {"gamepad_sub_rt_menu_button", "id"},
            {"gamepad_sub_1_button", "id"},
            {"gamepad_sub_2_button", "id"},
            {"gamepad_sub_3_button", "id"},
            {"gamepad_sub_4_button", "id"}
    };
    public static String[][] displayButtonIds = new String[][]{
            {"gamepad_display_scaling", "id"}
    };

    public static String[][] dpadButtonIds = new String[][]{
            {"gamepad_dpad_up", "id"},
            {"gamepad_dpad_down", "id"},
            {"gamepad_dpad_right", "id"},
            {"gamepad_dpad_left", "id"}
    };

    public static String[][] areaButtonIds =	new String[][] {
            { "gamepad_r_area_bg", "id"},
            { "gamepad_l_area", "id" },
            { "gamepad_r2_area_bg", "id"}
    };

    public static int[]			dpadViewIds = new int[4];
    public static int[]			areaViewIds = new int[3];
    /**
     * Integer.MAX_VALUE is sent as a cancel on press only, 0x70010006 matches the toggle mask in
     * handleTouchUp, and the rest are plain press/release codes.
     */
    public static int       []  buttonCodes = new int[] {
            Integer.MAX_VALUE, // MENU
            0x9, // Back
            0x13, // Start
            0x5, // L
            0xB, // rr
            0x70010006, // R
            0x03, // 1
            0x04, // 2
            0x01, // 3
            0x02, // 4
            0x08  // rt
    };
    public static int       []  subButtonCodes = new int[] {
            Integer.MAX_VALUE, // MENU
            0x9, // Back
            0x13, // Start
            0x5, // L
            0x6, // R
            0x7, // Lt
            0x8, // Rt
            0x03, // 1
            0x04, // 2
            0x01, // 3
            0x02  // 4
    };
    /**
     * Compared in handleTouchDown and handleTouchUp to switch stream mode; never sent to the
     * handler.
     */
    public static int       [] displayCodes = new int[] {
            536870911
    };


    private static int								buttonCount = 12;

    /**
     * Sized 12, one more than the largest layout uses.
     */
    private static ViewBounds					buttons[] = new ViewBounds[12];

    private static int								touchPhase = TOUCH_PHASE_NONE;

    private static int								viewTwoLeft = 0;
    private static int								viewTwoTop = 0;
    private static int								viewTwoCenterX = 0;
    private static int								viewOneCenterX = 0;

    private static int								viewOneTop = 0;
    private static int								viewOneLeft = 0;
    private static int								viewOneCenterY = 0;

    private static int								viewThreeLeft = 0;
    private static int								viewThreeTop = 0;
    private static int								viewThreeCenterX = 0;
    private static int								viewThreeCenterY = 0;

    private static int								viewTwoCenterY = 0;


    private static long lastMoveTime = 0;

    private static final Runnable hideButtonsTask = new HideViewsRunnable();
    static long holdStartTime;
    static Button overlayButtonTop = null;
    static Button overlayButtonBottom = null;
    private static AnimatorSet buttonAnimator = null;
    static long timeoutMs = 3000;
    private static ImageView menuIcon = null;

    private static int[]						pointer_states = new int[12];

    /**
     * Per pointer id: index into buttons of the button that finger holds, or -1.
     */
    private static int[]						pointer_btns = new int[12];

    private static int[][]		axis_1 = new int[12][2];

    private static int[][]		axis_2 = new int[12][2];

    private static int[][]		axis_3 = new int[12][2];

    /**
     * Per side pad: -1 when no pulse is pending; only indices 0 and 1 are read.
     */
    private static int[]	hat_states = new int[12];
}
