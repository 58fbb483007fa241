package jp.co.ralretro.base.nativeInterface;

import jni.NativeBase;

/**
 * Utility class containing native methods related to video rendering.
 */
public class GCRender extends NativeBase {
    /**
     * Only static forwarders, so it is never instantiated.
     */
    private GCRender() {
    }

    private static native int gc_init_SurfaceTexture(int textureId);

    private static native int gc_init_YUV(int value);

    private static native void gc_render_SurfaceTexture();

    private static native void gc_render_YUV();

    private static native void gc_resize_screen(int width, int height);

    private static native void gc_setscale(float x, float y, float z);

    /**
     * Two rendering paths, SurfaceTexture and YUV, each with its own init and render call.
     */
    public static int initSurfaceTexture(int textureId) {
        return gc_init_SurfaceTexture(textureId);
    }

    public static int initYuv(int value) {
        return gc_init_YUV(value);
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
     * Arguments go in order to gc_setscale(x, y, z): value becomes x, x becomes y, and z stays z.
     */
    public static void setScale(float value, float x, float z) {
        gc_setscale(value, x, z);
    }
}
