/*
 * Creates and destroys the EGL context for a GLSurfaceView, asking for an OpenGL ES 2 client
 * version with no shared context.
 */
package app.norvazo;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Makes the OpenGL ES 2 context that GameSurfaceView renders with.
 */
class EglContextFactory implements GLSurfaceView.EGLContextFactory
{
    /**
     * Attribute key for the requested client API version, which EGL10 does not define itself.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
    {
        // Key/value pairs ending in EGL_NONE; the value 2 requests ES 2.
        int[] attribs = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs);
    }

    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
    {
        egl.eglDestroyContext(display, context);
    }
}
