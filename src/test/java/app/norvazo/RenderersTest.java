/*
 * Drives the renderers of the two GL views by hand, passing null for the GL arguments, and checks
 * the call log of the native client control. Each check first takes a mark, then fires renderer
 * callbacks, then asserts that the expected native calls appear in order after that mark, so calls
 * logged earlier never count.
 */
package app.norvazo;

import static jp.co.ralretro.base.nativeInterface.NativeClientControl.callsSince;
import static jp.co.ralretro.base.nativeInterface.NativeClientControl.gotInOrder;
import static jp.co.ralretro.base.nativeInterface.NativeClientControl.mark;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenderersTest {

    @Test
    public void gameSurfaceViewStartsItsRendererAndPassesTheScale() throws Exception {
        GameSurfaceView view = new GameSurfaceView(RuntimeEnvironment.getApplication());
        long mark = mark();
        view.startRenderer();
        view.setPosition(2.0f, 4.0f, 6.0f);
        // The renderer is a private field, so it is read by reflection; this lets its surface
        // callbacks run on the test thread without a GL thread.
        GameRenderer renderer = org.robolectric.util.ReflectionHelpers.getField(view, "renderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 640, 360);
        assertTrue(gotInOrder(mark, "scale 2.00 4.00 6.00", "init_yuv 1", "resize 640 360"));

        // Once the renderer is stopped, a later surface change must log no resize, so the stopped
        // renderer ignores that callback.
        view.stopRenderer();
        mark = mark();
        renderer.onSurfaceChanged(null, 1, 1);
        assertFalse(callsSince(mark).contains("resize"));
    }

    @Test
    public void nativeBufferViewRendersOnceItsTextureIsSet() throws Exception {
        NativeBufferView view = new NativeBufferView(RuntimeEnvironment.getApplication());
        assertFalse(view.isRendering());
        view.startRenderer();
        // Drawing before the surface exists must return quietly, with no texture to draw from.
        view.renderer.onDrawFrame(null); // no texture yet: nothing to draw
        long mark = mark();
        view.renderer.onSurfaceCreated(null, null);
        assertTrue(view.isRendering());
        view.setPosition(1.5f, 0, 0);
        assertTrue(gotInOrder(mark, "init_surface_texture 1", "set_surface set", "scale 1.50 0.00 0.00"));
    }
}
