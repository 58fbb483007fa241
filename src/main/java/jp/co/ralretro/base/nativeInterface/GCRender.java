/*
 * Thin static wrappers over native rendering calls: each public method forwards its arguments to
 * one native function and returns that function's result unchanged. The private constructor keeps
 * the class from being instantiated.
 */
package jp.co.ralretro.base.nativeInterface;

import jni.NativeBase;

/**
 * Utility class containing native methods related to video rendering.
 */
public class GCRender extends NativeBase {
    private GCRender() {
    }

    private static native int gc_init_SurfaceTexture(int platformNum);

    private static native int gc_init_YUV(int platformNum);

    private static native void gc_render_SurfaceTexture();

    private static native void gc_render_YUV();

    private static native void gc_resize_screen(int width, int height);

    private static native void gc_setscale(float scale, float offsetX, float offsetY);

    /**
     * Returns the native int as it comes; its meaning is defined on the native side.
     */
    public static int initSurfaceTexture(int platformNum) {
        return gc_init_SurfaceTexture(platformNum);
    }

    public static int initYuv(int platformNum) {
        return gc_init_YUV(platformNum);
    }

    public static void renderSurfaceTexture() {
        gc_render_SurfaceTexture();
    }

    public static void renderYuv() {
        gc_render_YUV();
    }

    public static void resizeScreen(int width, int height) {
        gc_resize_screen(width, height);
    }

    /**
     * The zoom scale and the view's offset.
     */
    public static void setScale(float scale, float offsetX, float offsetY) {
        // The scale and offsets go to the native side as given, with no range check or conversion
        // here.
        gc_setscale(scale, offsetX, offsetY);
    }
}
