/*
 * Binds a SurfaceTexture to a GL texture created inside FaceHelper.runSyncGL and relays its
 * frame-available events to an optional FrameAvailableListener. The constructor creates the
 * SurfaceTexture with texture name 0 and then calls reloadTexture, which creates a fresh texture
 * object and reattaches the SurfaceTexture to it. Frame notifications are also dispatched through
 * runSyncGL.
 */
package com.gallavia.faceu;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;

public class FaceTexture implements SurfaceTexture.OnFrameAvailableListener {
    final String TAG = "FaceTexture";
    public SurfaceTexture mSurfaceTexture = null;
    private float[] matrix = new float[16];
    FaceHelper mHelper;
    public interface FrameAvailableListener {
        public void onFrameAvailable();
    }

    public FrameAvailableListener listener;

    public FaceTexture(FaceHelper helper) {
        mHelper = helper;
        // The listener is registered before the texture swap, so frames are reported once the
        // SurfaceTexture is attached to a real texture.
        mSurfaceTexture = new SurfaceTexture(0);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        FaceHelper.runSyncGL(new Runnable() {
            @Override
            public void run() {
                reloadTexture();
            }
        });
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        FaceHelper.runSyncGL(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFrameAvailable();
                }
            }
        });
    }


    public void reloadTexture() {
        int tex = GlUtil.createTextureObject();
        Log.i(TAG, "createTextureObject tex:" + tex);
        setTexture(tex);
    }

    public int mTexture = 0;

    /**
     * Deletes the previously held texture, then detaches and reattaches the SurfaceTexture to the
     * new name. attachToGLContext needs a current GL context on the calling thread, which is why
     * the constructor runs this through runSyncGL.
     */
    public void setTexture(int texture) {
        if (mTexture >= 0) {
            GLES20.glDeleteTextures(1, new int[]{mTexture}, 0);
        }
        mTexture = texture;
        mSurfaceTexture.detachFromGLContext();
        mSurfaceTexture.attachToGLContext(texture);
    }
}
