/*
 * Implements GLSurfaceView's config-chooser hook with two eglChooseConfig calls. The first only
 * counts the configs that have at least 4 bits per red, green and blue channel and support OpenGL
 * ES 2. The second fills an array of that size. The loop then reads each config's depth, stencil
 * and color sizes into one shared buffer and compares them with the sizes given to the
 * constructor.
 */
package app.norvazo;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the first matching config whose red, green, blue and alpha sizes are exactly the requested
 * ones and whose depth and stencil sizes are at least the requested ones. Returns null when no
 * match has that layout.
 */
class EglConfigChooser implements GLSurfaceView.EGLConfigChooser
{
    /**
     * EGL treats these sizes as lower bounds, so a config with 8 bits per channel also matches and
     * the loop does the exact filtering; EGL_NONE ends the list.
     */
    private static int[] configAttribs = new int[]
    {
        EGL10.EGL_RED_SIZE,
        4,
        EGL10.EGL_GREEN_SIZE,
        4,
        EGL10.EGL_BLUE_SIZE,
        4,
        EGL14.EGL_RENDERABLE_TYPE,
        EGL14.EGL_OPENGL_ES2_BIT,
        EGL10.EGL_NONE
    };

    /**
     * One-element output slot that every eglGetConfigAttrib call reuses; each value is copied into
     * a local right after its query.
     */
    private int[] valueBuffer = new int[1];
    private final int redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize;

    public EglConfigChooser(int redSize, int greenSize, int blueSize,
            int alphaSize, int depthSize, int stencilSize)
    {
        this.redSize = redSize;
        this.greenSize = greenSize;
        this.blueSize = blueSize;
        this.alphaSize = alphaSize;
        this.depthSize = depthSize;
        this.stencilSize = stencilSize;
    }

    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    {
        int[] numConfigs = new int[1];
        egl.eglChooseConfig(display, configAttribs, null, 0, numConfigs);
        int num = numConfigs[0];
        // A zero count throws instead of returning null, so callers can tell apart the two
        // failures: an exception when no config exists at all, and null when none has the exact
        // layout.
        if (num <= 0)
        {
            throw new IllegalArgumentException("No matching specs");
        }

        EGLConfig[] configs = new EGLConfig[num];
        egl.eglChooseConfig(display, configAttribs, configs, num, numConfigs);
        for (EGLConfig c : configs)
        {
            int d;
            // An attribute that cannot be read counts as 0. With the depth 0 and stencil 0 that
            // GameSurfaceView requests, every config passes the depth and stencil test.
            if (egl.eglGetConfigAttrib(display, c, EGL10.EGL_DEPTH_SIZE, valueBuffer))
            {
                d = valueBuffer[0];
            }
            else
            {
                d = 0;
            }

            int s;
            if (egl.eglGetConfigAttrib(display, c, EGL10.EGL_STENCIL_SIZE, valueBuffer))
            {
                s = valueBuffer[0];
            }
            else
            {
                s = 0;
            }

            // Depth and stencil are checked first, so the four color queries run only for configs
            // that pass them.
            if ((d >= depthSize) && (s >= stencilSize))
            {
                int r, g, b, a;
                if (egl.eglGetConfigAttrib(display, c, EGL10.EGL_RED_SIZE, valueBuffer))
                {
                    r = valueBuffer[0];
                }
                else
                {
                    r = 0;
                }

                if (egl.eglGetConfigAttrib(display, c, EGL10.EGL_GREEN_SIZE, valueBuffer))
                {
                    g = valueBuffer[0];
                }
                else
                {
                    g = 0;
                }

                if (egl.eglGetConfigAttrib(display, c, EGL10.EGL_BLUE_SIZE, valueBuffer))
                {
                    b = valueBuffer[0];
                }
                else
                {
                    b = 0;
                }

                if (egl.eglGetConfigAttrib(display, c, EGL10.EGL_ALPHA_SIZE, valueBuffer))
                {
                    a = valueBuffer[0];
                }
                else
                {
                    a = 0;
                }

                // Only the exact requested RGBA is accepted. For example, with 8/8/8/8 requested,
                // 8/8/8 with alpha 0 is skipped.
                if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize))
                {
                    return c;
                }
            }
        }
        return null;
    }
}
