package com.gallavia.gles;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * TextureView with its own HandlerThread that runs named tasks registered by subclasses in
 * onViewCreated.
 */
public class GLTextureView<RENDER extends FilterRender> extends TextureView implements
        TextureView.SurfaceTextureListener {
    /**
     * Application tag used for logging
     */
    static final String TAG = "GLTextureView";
    protected Map<String, Runnable> tasks = new HashMap<>();
    private Handler handler;
    private HandlerThread thread;
    private RENDER renderer;
    private Surface surface;

    /**
     * Creates an instance of GLTextureView.
     *
     * @param context The application's context.
     */
    public GLTextureView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Creates an instance of GLTextureView.
     *
     * @param context The application's context.
     * @param attrs   Various attributes of the view.
     */
    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Creates an instance of GLTextureView.
     *
     * @param context  The application's context.
     * @param attrs    Various attributes of the view.
     * @param defStyle The default style to apply to this view.
     */
    public GLTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Non-opaque, so transparent pixels show what lies beneath the view.
        setOpaque(false);
        setSurfaceTextureListener(this);
        setVisibility(View.VISIBLE);
        this.thread = new HandlerThread("glrenderview");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
        // Called from the constructor. A subclass's own field initializers have not run yet when
        // its override executes.
        this.onViewCreated(context, tasks);
    }

    /**
     * Runs the subclass hook, stops the renderer and releases the Surface before dropping tasks.
     * Below API 18 the handler thread is quit without draining. A second call skips the thread part.
     */
    public void destroy() {
        onViewDestroyed();
        releaseRender();
        releaseSurface();
        tasks.clear();
        if (thread != null) {
            try {
                handler.removeCallbacksAndMessages(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    thread.quitSafely();
                } else {
                    thread.quit();
                }
            } catch (Exception ignored) {

            }
            thread = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        destroy();
        super.finalize();
    }

    /**
     * Unknown keys are ignored. Tasks run on the handler thread, not on the UI thread.
     */
    public void runTask(String key) {
        if (tasks.containsKey(key)) {
            handler.post(tasks.get(key));
        }
    }

    public void runTask(String key, long delay) {
        if (tasks.containsKey(key)) {
            handler.postDelayed(tasks.get(key), delay);
        }
    }

    /**
     * Removes only pending posts of the task; a run already in progress is not interrupted.
     */
    public void stopTask(String key) {
        if (tasks.containsKey(key)) {
            handler.removeCallbacks(tasks.get(key));
        }
    }

    private void releaseRender() {
        if (renderer != null) {
            renderer.stop();
            renderer = null;
        }
    }

    protected void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    public RENDER getRenderer() {
        return renderer;
    }

    public void setRenderer(RENDER renderer) {
        this.renderer = renderer;
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Any previous Surface is not released here; this view releases only the one it holds at
     * destroy().
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    protected void onViewCreated(Context context, Map<String, Runnable> tasks) {

    }

    protected void onViewDestroyed() {
    }

    // Util Method

    private void LogD(String message) {
        Log.d(TAG, message);
    }

    // Override Method

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
