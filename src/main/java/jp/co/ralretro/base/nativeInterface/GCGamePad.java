package jp.co.ralretro.base.nativeInterface;

import android.view.Surface;

import jni.NativeBase;

import app.device.DebugLog;

/**
 * Utility class containing native methods related to gamepads and other I/O devices.
 */
public class GCGamePad extends NativeBase {
    /**
     * Only static members, so it is never instantiated.
     */
    private GCGamePad() {
    }

    private static native void gc_stop();

    private static native void gc_destroy();

    private static native int gc_create();

    private static native void gc_pause(int value);

    private static native int gc_checkHW_decoder_result_avgLatency();

    private static native int gc_checkHW_decoder_result_frame_num();

    private static native int gc_get_server_side_close_key();

    private static native int gc_get_server_side_close_reason();

    private static native void gc_clear_server_side_close_reason();

    private static native boolean gc_send_input(int axis, int value);

    private static native boolean gc_send_device_analog_axis(int deviceId, int axis, int value);

    private static native boolean gc_send_device_axis(int axis, int direction, int x);

    private static native boolean gc_send_device_plugged(int deviceId, String deviceName, int axis);

    private static native void gc_send_device_unplugged(int deviceId);

    private static native boolean gc_send_mouse(int xAxis, int xValue, int yAxis, int yValue);

    private static native boolean gc_send_multitouch_move(int id, int value, int x, int y);

    private static native boolean gc_send_application_message(String message);

    /**
     * Public, unlike the other natives, so callers hand the Surface straight to native code
     * without a wrapper.
     */
    public static native void gc_set_Surface(Surface surface);

    private static native boolean gc_set_opensles_audio(int sampleRateHz, int framesPerBuffer);

    private static native void gc_set_server_address(String address, int number);

    private static native void gc_set_security_token(String token);

    private static native void gc_set_touch_input_name(String name);

    private static native void gc_set_decoderType(int mediacodec, int texture);

    private static native void gc_receiver();

    private static native boolean gc_check_HW_decoder();

    /**
     * Creates the native instance.
     */
    public static int create() {
        // The int comes straight from native code, and this wrapper attaches no meaning to it.
        return gc_create();
    }

    /**
     * Destroys the native instance.
     */
    public static void destroy() {
        gc_destroy();
    }

    /**
     * Passes the pause state to the native side.
     */
    public static void pause(int flag) {
        // The flag passes to native code unchanged.
        gc_pause(flag);
    }

    /**
     * Gets the average latency measured by the hardware decoder check.
     */
    public static int getHwDecoderAvgLatency() {
        return gc_checkHW_decoder_result_avgLatency();
    }

    /**
     * Gets the number of frames measured by the hardware decoder check.
     */
    public static int getHwDecoderFrameNum() {
        return gc_checkHW_decoder_result_frame_num();
    }

    /**
     * Checks the hardware decoder.
     */
    public static boolean checkHwDecoder() {
        return gc_check_HW_decoder();
    }

    /**
     * Gets the key given by the streaming server for closing the connection.
     */
    public static int getServerSideCloseKey() {
        return gc_get_server_side_close_key();
    }

    /**
     * Gets the reason code given by the streaming server for closing the connection.
     */
    public static int getServerSideCloseReason() {
        return gc_get_server_side_close_reason();
    }

    /**
     * Clears the reason code, so the same close is not reported twice.
     */
    public static void clearStopReason() {
        gc_clear_server_side_close_reason();
    }

    /**
     * Sends an application message.
     */
    public static boolean sendApplicationMessage(String message) {
        return gc_send_application_message(message);
    }

    /**
     * Sends an analog axis value of an input device.
     */
    public static boolean sendDeviceAnalogAxis(int deviceId, int axis, int value) {
        // Logs every analog event at debug level before sending, once per input event.
        DebugLog.logDebug("device " + deviceId + "axis " + axis + "value " + value);
        return gc_send_device_analog_axis(deviceId, axis, value);
    }

    /**
     * Sends the plugged event of an input device.
     */
    public static boolean sendDevicePlugged(int deviceId, String deviceName, int axis) {
        return gc_send_device_plugged(deviceId, deviceName, axis);
    }

    /**
     * Sends the unplugged event of an input device.
     */
    public static void sendDeviceUnplugged(int deviceId) {
        gc_send_device_unplugged(deviceId);
    }

    /**
     * Sends gamepad input.
     */
    public static boolean sendInput(int button, int value) {
        // Forwards button unchanged into the native first argument, which is declared as axis. The
        // returned boolean is the native result, with no retry.
        DebugLog.logDebug("axis " + button + "value " + value);
        return gc_send_input(button, value);
    }

    /**
     * Sends mouse events.
     */
    public static boolean sendMouse(int axisX, int positionX, int axisY, int positionY) {
        // Logs each mouse event, then forwards the four values in the same order.
        DebugLog.logDebug("axis X" + axisX + " " + positionX + "axis Y " + axisY + " " + positionY);
        return gc_send_mouse(axisX, positionX, axisY, positionY);
    }

    /**
     * Sends multi-touch move events.
     */
    public static boolean sendMultitouchMove(int id, int value, int x, int y) {
        return gc_send_multitouch_move(id, value, x, y);
    }

    /**
     * Sets up OpenSL ES audio.
     */
    public static boolean setOpenslesAudio(int sampleRateHz, int framesPerBuffer) {
        return gc_set_opensles_audio(sampleRateHz, framesPerBuffer);
    }

    /**
     * Sets security tokens to be used for streaming.
     */
    public static void setSecurityToken(String token) {
        gc_set_security_token(token);
    }

    /**
     * Sets the streaming server address and port number.
     */
    public static void setServerAddress(String address, int port) {
        // The port goes into the native int argument named number.
        gc_set_server_address(address, port);
    }

    /**
     * Sets the name of the touch input device.
     */
    public static void setTouchInputName(String value) {
        gc_set_touch_input_name(value);
    }

    /**
     * Sets the type of decoder to be used for streaming.
     */
    public static void setDecoderType(int mediacodec, int texture) {
        gc_set_decoderType(mediacodec, texture);
    }

    /**
     * Stops streaming.
     */
    public static void stop() {
        gc_stop();
    }
}
