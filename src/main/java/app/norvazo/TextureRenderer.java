/*
 * Renders frames that native code produces into a SurfaceTexture. onSurfaceCreated asks GCRender
 * for a texture id, wraps it in a SurfaceTexture, gives a Surface over it to native code through
 * GCGamePad and marks the renderer ready. Each new frame then triggers onFrameAvailable, which
 * asks the owning view for a render, and onDrawFrame latches the frame with updateTexImage and
 * draws it through GCRender. setView has to be called before GL rendering starts.
 */
package app.norvazo;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.ralretro.base.nativeInterface.GCGamePad;
import jp.co.ralretro.base.nativeInterface.GCRender;

import app.device.CompatLookup;
import app.device.DebugLog;

class TextureRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener
{
    private SurfaceTexture surfaceTexture;
    private int textureId;
    private NativeBufferView view;

    /**
     * Set true at the end of a successful onSurfaceCreated and read by
     * NativeBufferView.isRendering; no code here sets it back.
     */
    public  boolean ready = false;

    public void onDrawFrame(GL10 unused)
    {
        // Nothing to draw until onSurfaceCreated got a nonzero texture id.
        if (this.surfaceTexture == null)
        {
            return;
        }
        // Locks the same monitor as onFrameAvailable, so a frame callback from another thread
        // waits while the texture is updated and drawn.
        synchronized(this)
        {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glFlush();

            // Latches the newest frame into the texture on the GL thread, which is where
            // onDrawFrame runs.
            this.surfaceTexture.updateTexImage();
            GCRender.renderSurfaceTexture();
        }
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        this.view.requestRender();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        DebugLog.logDebugWithTag("gcclient", String.format("W %d H %d", width, height));
        DebugLog.logDebugWithTag("gcclient", "finished onSurfaceChanged");
        GCRender.resizeScreen(width, height);
    }

    @Override
    public void onSurfaceCreated( GL10 gl, EGLConfig eGLConfig)
    {
        DebugLog.logDebugWithTag("gcclient", "Enter onSurfaceCreated");
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // A new GL context makes a new texture, so the one from the previous context is released.
        if (this.surfaceTexture != null)
        {
            this.surfaceTexture.release();
            this.surfaceTexture = null;
        }
        int platformNum = CompatLookup.getCompatVersion();
        // The texture belongs to the current GL context, which is why a new one is requested on
        // every onSurfaceCreated.
        int textureId = GCRender.initSurfaceTexture(platformNum);
        this.textureId = textureId;
        if (0 == textureId)
        {
            // 'textureId'が 0 の場合は何もせずに終了する
            return;
        }
        this.surfaceTexture = new SurfaceTexture(textureId);
        this.surfaceTexture.setOnFrameAvailableListener(this);
        synchronized(this)
        {
        }
        // The Surface is released right after it is handed over, while the SurfaceTexture stays
        // alive for later frames.
        Surface surface = new Surface(this.surfaceTexture);
        GCGamePad.gc_set_Surface(surface);
        surface.release();
        this.ready = true;
    }

    public TextureRenderer()
    {
        DebugLog.logDebugWithTag("gcclient", "Enter GcRenderer of GcRenderer");
    }

    public void setView(NativeBufferView view)
    {
        this.view = view;
    }
}
