/*
 * Forwards GL callbacks to the native GCRender layer while attached to a GameSurfaceView. Surface
 * creation initialises YUV rendering with the compat version, size changes resize the native
 * screen, and each frame clears the screen and draws the YUV image. Once detach clears the view,
 * every callback returns early, and the drawing flag lets GameSurfaceView.stopRenderer wait for a
 * frame that is in progress.
 */
package app.norvazo;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.ralretro.base.nativeInterface.GCRender;

import app.device.CompatLookup;
import app.device.DebugLog;

class GameRenderer implements GLSurfaceView.Renderer
{
    private volatile GameSurfaceView view = null;

    public volatile boolean drawing = false;

    /**
     * Synchronized like onDrawFrame, so detach waits until a running frame has finished.
     */
    public synchronized void detach()
    {
        this.view = null;
    }

    public synchronized void onDrawFrame( GL10 gl )
    {
        if (this.view == null)
        {
            return;
        }

        this.drawing = true;
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GCRender.renderYuv();
        GLES20.glFlush();
        this.drawing = false;
    }

    public void onSurfaceChanged( GL10 gl, int width, int height )
    {
        if (this.view == null)
        {
            return;
        }

        DebugLog.logDebug("Change");
        GCRender.resizeScreen(width, height);
    }

    public void onSurfaceCreated( GL10 gl, EGLConfig config )
    {
        if (this.view == null)
        {
            return;
        }
        int platformNum = CompatLookup.getCompatVersion();
        GCRender.initYuv(platformNum);
    }

    public GameRenderer(GameSurfaceView view)
    {
        this.view = view;
    }
}
