/*
 * Builds an effects preview screen around a GLSurfaceView that the subclass renders into as the GL
 * renderer and effect listener. onCreate wires the buttons, calls onCreateImpl, and then sets up
 * an OpenGL ES 2 surface that draws only on request. The life-cycle callbacks forward to the
 * matching *Impl methods, and while the screen is resumed a handler logs getFrameRateImpl once a
 * second. The effect panel fragment is made lazily on the first toggle. takePic reads the drawn
 * frame back on the GL thread and saves it as a PNG.
 */
package com.gallavia.douyin.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.gallavia.douyin.R;
import com.gallavia.douyin.base.EffectType;
import com.gallavia.douyin.core.v4.EffectHelper;
import com.gallavia.douyin.core.v4.effect.EffectInterface;
import com.gallavia.douyin.library.LogUtils;
import com.gallavia.douyin.ui.fragment.effect.EffectFragment;
import com.gallavia.douyin.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The frame of an effects preview screen: a GL surface the subclass renders into (it is the
 * renderer), the buttons (camera switch, picture, QR scan, effect panel), the effect panel the
 * subclass makes, and the life cycle handed on to the subclass's *Impl methods.
 */
public abstract class BaseEffectActivity extends AppCompatActivity
        implements GLSurfaceView.Renderer, EffectInterface.OnEffectListener, View.OnClickListener {

    protected Context mContext;
    protected GLSurfaceView mSurfaceView;
    /**
     * Not assigned here; setEffectOn needs the subclass to have set it.
     */
    protected EffectHelper mEffectHelper;
    /**
     * Not assigned here. onResume posts to it, so the subclass must set it before the screen
     * resumes, for instance in onCreateImpl.
     */
    protected Handler mHandler;
    protected volatile boolean mIsPaused;
    protected View rootView;
    protected View ivQRScan;
    private Fragment mEffectFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_effect);
        rootView = findViewById(R.id.root);
        ivQRScan = findViewById(R.id.iv_qr_scan);
        ivQRScan.setOnClickListener(this);
        findViewById(R.id.iv_choose_image).setOnClickListener(this);
        findViewById(R.id.iv_change_camera).setOnClickListener(this);
        findViewById(R.id.btn_take_pic).setOnClickListener(this);
        findViewById(R.id.iv_effect).setOnClickListener(this);
        // onCreateImpl runs before mSurfaceView is looked up and before the renderer is set, so
        // that field is still unset inside it.
        onCreateImpl();
        mSurfaceView = findViewById(R.id.gl_surface);
        mSurfaceView.setEGLContextClientVersion(2);
        mSurfaceView.setRenderer(this);
        // In RENDERMODE_WHEN_DIRTY a frame is drawn when requestRender is called rather than
        // continuously.
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSurfaceView.onResume();
        onResumeImpl();
        // The first frame-rate log comes one second after resuming; InnerHandler then reposts
        // itself.
        mHandler.sendEmptyMessageDelayed(InnerHandler.FRAME_RATE, 1000);
    }

    @Override
    protected void onPause() {
        // Removing the pending message first stops the logging loop before the subclass and the GL
        // thread pause.
        mHandler.removeMessages(InnerHandler.FRAME_RATE);
        onPauseImpl();
        mSurfaceView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        onDestroyImpl();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the effect button is handled here. It toggles the panel according to the board's
        // current visibility.
        if (v.getId() == R.id.iv_effect)
            showEffectBoard(findViewById(R.id.effect_board).getVisibility() != View.VISIBLE);
    }

    /** The effect panel (made by the subclass) shows over the bottom of the preview, or hides. */
    private void showEffectBoard(boolean show) {
        if (mEffectFragment == null) {
            // The panel fragment is made and attached once, on first use. commitNow adds it
            // immediately, so it is in place before the board becomes visible.
            mEffectFragment = generateEffectFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.effect_board, mEffectFragment).commitNow();
        }
        findViewById(R.id.effect_board).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onEffectInitialized() {
        onEffectInitializedImpl();
    }

    public void setEffectOn(boolean on) {
        mEffectHelper.setEffectOn(on);
    }

    public EffectType getEffectType() {
        return EffectType.CAMERA;
    }

    /**
     * Saves what the surface shows (read back on the GL thread) as a PNG in the pictures folder;
     * toast: whether it was saved.
     */
    protected void takePic(final boolean silent) {
        // GL calls need the renderer thread and its current context, so the read-back is queued
        // onto that thread.
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                int width = mSurfaceView.getWidth(), height = mSurfaceView.getHeight();
                // RGBA takes four bytes per pixel, so a 1080×1920 surface needs 8,294,400 bytes.
                ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(pixels);
                Matrix flip = new Matrix();
                // glReadPixels starts at the bottom row, so the bitmap is flipped vertically to
                // stand upright.
                flip.preScale(1f, -1f);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
                // Named by the current time in milliseconds and saved in the app's external
                // pictures folder.
                final File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".png");
                boolean saved;
                try (FileOutputStream out = new FileOutputStream(file)) {
                    saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    LogUtils.e("take picture: " + e);
                    saved = false;
                }
                final boolean done = saved;
                // With silent set nothing is shown. Otherwise a toast on the UI thread shows the
                // saved path or a failure text.
                if (!silent)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(done ? file.getPath() : "save failed");
                        }
                    });
            }
        });
    }

    abstract void onCreateImpl();

    abstract void onPauseImpl();

    abstract void onResumeImpl();

    abstract void onDestroyImpl();

    /**
     * Called on the main thread by InnerHandler once a second while the screen is resumed.
     */
    abstract int getFrameRateImpl();

    abstract void onEffectInitializedImpl();

    abstract EffectFragment generateEffectFragment();

    public abstract int getPreviewWidth();

    public abstract int getPreviewHeight();

    /** Logs the preview's frame rate once a second while the screen is shown. */
    static class InnerHandler extends Handler {
        static final int FRAME_RATE = 1;
        /**
         * The weak reference lets a queued message outlive the activity without keeping it in
         * memory. A collected or finishing activity ends the loop.
         */
        private final WeakReference<BaseEffectActivity> mActivity;

        InnerHandler(BaseEffectActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseEffectActivity activity = mActivity.get();
            if (msg.what == FRAME_RATE && activity != null && !activity.isFinishing()) {
                LogUtils.d("frame rate " + activity.getFrameRateImpl());
                // Reposting only from here keeps a single message in flight, which onPause
                // removes.
                sendEmptyMessageDelayed(FRAME_RATE, 1000);
            }
        }
    }
}
