/*
 * GLSurfaceView on an OpenGL ES 2 context whose content comes from a TextureRenderer.
 * startRenderer creates the renderer, links it back to this view so that frame-available callbacks
 * can request a render, and switches to on-demand rendering. isRendering turns true only after the
 * renderer has handed its surface to native code. setPosition sends the scale to GCRender and
 * needs startRenderer to have run first, or requireNonNull throws.
 */
package app.norvazo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.util.Objects;

import jp.co.ralretro.base.nativeInterface.GCRender;

import app.device.DebugLog;

public class NativeBufferView extends GLSurfaceView
{
    TextureRenderer renderer = null;

    public boolean isRendering()
    {
        return this.renderer != null && this.renderer.ready;
    }

    public void setPosition(final float x, final float y, final float z)
    {
        Objects.requireNonNull(this.renderer);
        GCRender.setScale(x, y, z);
    }

    public void startRenderer()
    {
        DebugLog.logDebugWithTag("gcclient", "Enter startRenderer of GCClientNativeBufferView");
        this.renderer = new TextureRenderer();
        // The view is set before setRenderer starts the GL thread, so it is in place by the time
        // onFrameAvailable calls requestRender on it.
        this.renderer.setView(this);
        this.setRenderer(this.renderer);
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.requestRender();
    }

    public NativeBufferView(Context context)
    {
        super(context, null);
        DebugLog.logDebugWithTag("gcclient", "Enter init of GCClientNativeBufferView");
        // Called in the constructor, before the setRenderer in startRenderer, as GLSurfaceView
        // requires.
        setEGLContextClientVersion(2);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        DebugLog.logDebugWithTag("gcclient", "Enter surfaceDestroyed of GCClientNativeBufferView");
        super.surfaceDestroyed(holder);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
