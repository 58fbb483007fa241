/*
 * GLSurfaceView that sets up EGL with an exact 8-bit RGBA config, no depth or stencil requirement
 * and a translucent surface, then renders through a GameRenderer on demand. startRenderer has to
 * run before setPosition, which otherwise throws from requireNonNull. stopRenderer busy-waits in
 * 10 ms steps until the renderer's drawing flag clears, then detaches the renderer and drops it.
 */
package app.norvazo;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import java.util.Objects;

import jp.co.ralretro.base.nativeInterface.GCRender;

public class GameSurfaceView extends GLSurfaceView
{
    private GameRenderer renderer = null;

    public void setPosition(final float x, final float y, final float z)
    {
        Objects.requireNonNull(this.renderer);
        GCRender.setScale(x, y, z);
    }

    public void startRenderer()
    {
        this.setRenderer(this.renderer = new GameRenderer(this));
        // Frames are drawn only on requestRender, so one is requested right after start.
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        if (this.renderer != null)
        {
            this.requestRender();
        }
    }

    public GameSurfaceView(Context context)
    {
        super(context);
        this.setEGLContextFactory(new EglContextFactory());
        this.setEGLConfigChooser(new EglConfigChooser(8,8,8,8,0,0));
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.renderer = null;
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

    public void stopRenderer()
    {
        if (this.renderer == null)
        {
            return;
        }

        // Interruptions are swallowed, so the wait goes on until the frame ends.
        while (this.renderer.drawing)
        {
            try
            {
                Thread.sleep(10L);
            }
            catch (InterruptedException e)
            {
                // do nothing
            }
        }
        this.renderer.detach();
        this.renderer = null;
    }
}
