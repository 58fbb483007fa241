/*
 * Tests EglConfigChooser against this class itself, which implements EGL10 over a list of fake
 * configs. configs() stores each config's sizes and makes a distinct EGLConfig object for it,
 * eglChooseConfig hands out the whole list, and eglGetConfigAttrib answers from the stored sizes.
 * The remaining EGL calls are stubs that return false, null or 0. The tests cover exact sizes, the
 * first of equal matches winning, no match, an empty list and a depth minimum.
 */
package app.norvazo;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;

/**
 * EglConfigChooser over an EGL whose configs have the given red, green, blue, alpha (and depth) sizes.
 * (The platform's EGL classes can't start on this host, so EglContextFactory is not run here.)
 */
public class EglConfigChooserTest implements EGL10 {
    private int[][] sizes = {};
    /**
     * Distinct anonymous objects compared by identity, so each one maps back to its own row of
     * sizes.
     */
    private EGLConfig[] configs = {};

    private EglConfigChooserTest configs(int[]... sizes) {
        this.sizes = sizes;
        configs = new EGLConfig[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            configs[i] = new EGLConfig() {
            };
        }
        // Returns this, so a reconfigured fake can be passed straight to chooseConfig.
        return this;
    }

    @Test
    public void takesTheFirstExact8888ConfigAndFailsWithNone() {
        EglConfigChooser chooser = new EglConfigChooser(8, 8, 8, 8, 0, 0);
        configs(new int[] {5, 6, 5, 0}, new int[] {8, 8, 8, 0}, new int[] {8, 8, 8, 8}, new int[] {8, 8, 8, 8});
        // The 565 config and the 888 config without alpha are passed over; of the two 8888 configs
        // the first, index 2, is chosen.
        assertSame(configs[2], chooser.chooseConfig(this, null));
        // Neither a config missing alpha nor one with larger 10-10-10-2 sizes counts as a match,
        // so the result is null.
        assertNull(chooser.chooseConfig(configs(new int[] {8, 8, 8, 0}, new int[] {10, 10, 10, 2}), null));
        try {
            // An empty list makes the chooser throw IllegalArgumentException instead of returning
            // null.
            chooser.chooseConfig(configs(), null);
            fail();
        } catch (IllegalArgumentException none) {
        }
    }

    @Test
    public void passesOverConfigsWithLessDepthThanAsked() {
        configs(new int[] {8, 8, 8, 8, 0}, new int[] {8, 8, 8, 8, 16});
        // The depth-0 config is passed over for the one with 16, the depth asked for.
        assertSame(configs[1], new EglConfigChooser(8, 8, 8, 8, 16, 0).chooseConfig(this, null));
    }

    public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int n, int[] num) {
        // Reports the full count whether or not an array is given, and fills the array only when
        // one is passed, so a count-only call and a fill call both work.
        num[0] = sizes.length;
        if (c != null) {
            System.arraycopy(configs, 0, c, 0, sizes.length);
        }
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object o) {
        return false;
    }

    public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) {
        return null;
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) {
        return null;
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object o, int[] a) {
        return null;
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object o, int[] a) {
        return null;
    }

    public boolean eglDestroyContext(EGLDisplay d, EGLContext c) {
        return false;
    }

    public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) {
        return false;
    }

    public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) {
        // indexOf uses equals, which for these anonymous configs is identity, to find the config's
        // row of sizes.
        int[] size = sizes[java.util.Arrays.asList(configs).indexOf(c)];
        value[0] = attribute == EGL10.EGL_RED_SIZE ? size[0] : attribute == EGL10.EGL_GREEN_SIZE ? size[1]
                : attribute == EGL10.EGL_BLUE_SIZE ? size[2] : attribute == EGL10.EGL_ALPHA_SIZE ? size[3]
                : attribute == EGL10.EGL_DEPTH_SIZE && size.length > 4 ? size[4] : 0;
        // Always reports success, even for attributes it does not model.
        return true;
    }

    public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] num) {
        return false;
    }

    public EGLContext eglGetCurrentContext() {
        return null;
    }

    public EGLDisplay eglGetCurrentDisplay() {
        return null;
    }

    public EGLSurface eglGetCurrentSurface(int which) {
        return null;
    }

    public EGLDisplay eglGetDisplay(Object o) {
        return null;
    }

    public int eglGetError() {
        return 0;
    }

    public boolean eglInitialize(EGLDisplay d, int[] version) {
        return false;
    }

    public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) {
        return false;
    }

    public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) {
        return false;
    }

    public String eglQueryString(EGLDisplay d, int name) {
        return null;
    }

    public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) {
        return false;
    }

    public boolean eglReleaseThread() {
        return false;
    }

    public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) {
        return false;
    }

    public boolean eglTerminate(EGLDisplay d) {
        return false;
    }

    public boolean eglWaitGL() {
        return false;
    }

    public boolean eglWaitNative(int engine, Object o) {
        return false;
    }
}
