/*
 * Routes video frames through a separate SurfaceControl on Android Q and later, and getSurface
 * hands out the Surface built on that control. Whenever the video size or the host
 * SurfaceRenderView becomes known, a transaction reparents the control under the SurfaceView's own
 * control at the video's size. Visibility of the SurfaceView itself is left to the injected
 * ISurfaceVisibilityHandler, driven by whether the player has rendered its first frame. Callers
 * pass the render view through configSurfaceView, forward size and surface events, and report
 * lifecycle steps; release() detaches and frees everything, and the current frame can be copied
 * into a Bitmap.
 */
package tv.danmaku.ijk.media.helper;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.SurfaceView;

import tv.danmaku.ijk.media.IRenderView;
import tv.danmaku.ijk.media.SurfaceRenderView;

/**
 * IjkMediaPlayer 外部辅助类。
 * 通过使用 SurfaceControl API 作为中介来控制 SurfaceView 的显示。
 * <p>
 * SurfaceView 的可见性过渡行为由 ISurfaceVisibilityHandler 决定，
 * 并支持对视频 Surface 进行快照。
 */
public class IjkMediaPlayerHelper {
    private static final String TAG = "debug playerHelper:->";

    // SurfaceControl API 相关的成员变量
    private SurfaceControl mSurfaceControl;
    /**
     * Null below Android Q, which also makes getSurface return null and requestSurfaceSnapshot
     * report -1.
     */
    private Surface mVideoSurface;
    /**
     * Created on the first attach and reused for every later reparent. release() uses it to detach
     * before freeing the control, and skips that step if no attach ever happened.
     */
    private SurfaceControl.Transaction mTransaction;
    public interface SnapshotCallback {

        void onSnapshot(Bitmap snapshot);

        void onError(int errorCode);
    }
    // 视频尺寸
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * Reset by processOnCreateNewPlayer and set by processOnPlayerVideoRenderStart; passed to the
     * handler as the signal to show the SurfaceView.
     */
    private boolean isPlayerRenderedFirstFrame = false;
    private final ISurfaceVisibilityHandler mVisibilityHandler;
    /**
     * Holds whatever the handler last returned. A running one is cancelled before each new handler
     * call so two fades never overlap.
     */
    private ObjectAnimator currentAnimator; // 用于持有和管理动画的 ObjectAnimator
    private IRenderView mRenderView; // 持有 IRenderView 的引用

    public IjkMediaPlayerHelper(ISurfaceVisibilityHandler visibilityHandler) {
        // A handler is required because every visibility step delegates to it.
        if (visibilityHandler == null) {
            throw new IllegalArgumentException("Visibility handler cannot be null");
        }
        this.mVisibilityHandler = visibilityHandler;
        initialize();
    }

    /**
     * 初始化 SurfaceControl 和视频 Surface。
     */
    private void initialize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The buffer size starts at 0x0; fadeInSurface sets the real size from the video
            // dimensions when it attaches the control.
            mSurfaceControl = new SurfaceControl.Builder()
                    .setName("CustomMediaPlayerSurface")
                    .setBufferSize(0, 0)
                    .build();
            mVideoSurface = new Surface(mSurfaceControl);
        }
    }


    /**
     * 释放 SurfaceControl 相关资源。
     * 会取消正在运行的动画，并释放 SurfaceControl 和 Surface 对象。
     */
    public void release() {
        // 停止所有进行中的动画并置空 currentAnimator
        if (currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.cancel();
            currentAnimator = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (mSurfaceControl != null) {
                if (mTransaction != null) {
                    // Detaches and hides the control in one transaction before releasing it, so
                    // the SurfaceView's tree no longer holds it.
                    mTransaction
                            .reparent(mSurfaceControl, null)
                            .setVisibility(mSurfaceControl, false)
                            .apply();
                    mTransaction = null;
                }
                mSurfaceControl.release();
                mSurfaceControl = null;
            }
        }
        if (mVideoSurface != null) {
            mVideoSurface.release();
            mVideoSurface = null;
        }
        mRenderView = null;
        Log.d(TAG, "IjkMediaPlayerHelper released.");
    }

    /**
     * 获取 SurfaceControl 关联的 Surface。
     *
     * @return 视频 Surface
     */
    public Surface getSurface() {
        return mVideoSurface;
    }

    /**
     * 配置 SurfaceView。
     * 在 SurfaceView 被配置时，将其设置成初始状态，并使用注入的策略来处理。
     *
     * @param renderView SurfaceView 实例
     */
    public void configSurfaceView(IRenderView renderView) {
        // Stores the view for later size events. A view that is not a SurfaceRenderView is kept,
        // but every visibility and attach step ignores it.
        this.mRenderView = renderView;
        handleConfigSurfaceView();
    }

    /**
     * 响应视频尺寸变化。
     * 更新内部记录的视频尺寸，并将视频 Surface 挂载到 SurfaceView 上。
     *
     * @param width  视频宽度
     * @param height 视频高度
     */
    public void onVideoSizeChanged(int width, int height) {
        this.mVideoWidth = width;
        this.mVideoHeight = height;

        // Worked case with the alpha handler: a new player reports 1280x720 before its first
        // frame, so the handler is called with (false, false) and sets alpha 0 while the control
        // is attached at 1280x720. Once processOnPlayerVideoRenderStart runs, a second call with
        // (true, false) sets alpha 1 at once.
        if (mRenderView != null && mVideoWidth != 0 && mVideoHeight != 0) {
            Log.d(TAG, "setOnVideoSizeChangedListener scheduleTask size: width=" + width + ", height=" + height);
            // 1. 通知可见性处理器（不使用过渡效果）
            handlePlayerRenderFirstFrameStatusChange(false);

            // 2. 调整 SurfaceView 尺寸以匹配，并挂载 SurfaceControl
            IRenderView mRenderView1 = mRenderView;
            if (mRenderView1 instanceof SurfaceRenderView) {
                SurfaceRenderView surfaceView = (SurfaceRenderView) mRenderView1;
                mRenderView1.setVideoSize(width, height);
                fadeInSurface(surfaceView, mSurfaceControl, mVideoWidth, mVideoHeight);
            }
        }
    }

    /**
     * 响应 Surface 创建。
     * 确保在 Surface 就绪时，尺寸和状态是正确的。
     *
     * @param holder SurfaceHolder
     * @param width  Surface 宽度
     * @param height Surface 高度
     */
    public void onSurfaceCreated(IRenderView.ISurfaceHolder holder, int width, int height) {
        // The handler call acts on the stored mRenderView, while the attach below uses the
        // holder's view. Passing true marks a freshly created surface, so the alpha handler fades
        // in over 200 ms when the first frame was already drawn.
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            Log.d(TAG, "onSurfaceCreated ...");
            handlePlayerRenderFirstFrameStatusChange(true);

            if (holder.getRenderView() instanceof SurfaceRenderView) {
                SurfaceRenderView surfaceView = (SurfaceRenderView) holder.getRenderView();
                surfaceView.setVideoSize(mVideoWidth, mVideoHeight);
                fadeInSurface(surfaceView, mSurfaceControl, mVideoWidth, mVideoHeight);
            }
        } else {
            Log.d(TAG, "onSurfaceCreated called, but video size is not ready yet.");
        }
    }

    /**
     * 响应 Surface 销毁。
     *
     * @param holder SurfaceHolder
     */
    public void onSurfaceDestroyed(IRenderView.ISurfaceHolder holder) {
        Log.d(TAG, "simplePlayVideoTestMediaCodecBug onSurfaceDestroyed destroyed...");

        // Any fade is cancelled because its surface is going away. fadeInSurface is then called
        // with a null view, which reparents the control to no parent while keeping it alive for
        // the next onSurfaceCreated.
        if (currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.cancel();
            currentAnimator = null;
        }
        // 从 SurfaceView 上取消挂载
        fadeInSurface(null, mSurfaceControl, mVideoWidth, mVideoHeight);
    }


    /**
     * 处理播放器首帧渲染状态变化的时机。
     * 这个方法由 IjkMediaPlayerHelper 调用，以通知外部进行状态变更。
     *
     * @param isCurrentFirstFrame 是否为 Surface 新创建后的首次显示。
     */
    private void handlePlayerRenderFirstFrameStatusChange(boolean isCurrentFirstFrame) {
        // A null mRenderView or one that is not a SurfaceRenderView skips the handler entirely.
        // Otherwise a running animator is cancelled and replaced by the handler's result, which is
        // null for handlers that do not animate.
        if (!(mRenderView instanceof SurfaceRenderView)) return;
        SurfaceRenderView surface = (SurfaceRenderView) mRenderView;

        if (currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.cancel();
        }
        currentAnimator = mVisibilityHandler.handlePlayerRenderFirstFrameStatusChange(surface, isPlayerRenderedFirstFrame, isCurrentFirstFrame);
    }

    /**
     * 处理 SurfaceView 重新配置的时机。
     * 这个方法由 IjkMediaPlayerHelper 调用，以通知外部进行动画取消。
     */
    private void handleConfigSurfaceView() {
        if (!(mRenderView instanceof SurfaceRenderView)) return;
        SurfaceRenderView surface = (SurfaceRenderView) mRenderView;
        mVisibilityHandler.handleConfigSurfaceView(surface, currentAnimator);
        // The handler may cancel the animator. A stopped one is dropped here, while one still
        // running is kept so the next status change can cancel it.
        if (currentAnimator != null && !currentAnimator.isRunning()) {
            currentAnimator = null;
        }
    }

    /**
     * 处理创建新播放器的时机。
     */
    public void processOnCreateNewPlayer() {
        // A new player has drawn nothing yet, so size events that follow hide the SurfaceView
        // until processOnPlayerVideoRenderStart.
        isPlayerRenderedFirstFrame = false;
    }

    /**
     * 处理停止播放的时机。
     */
    public void processOnStopPlayback() {
    }

    /**
     * 处理第一帧渲染开始的时机。
     * 这是视频首次可见的信号，会触发可见性变化回调。
     */
    public void processOnPlayerVideoRenderStart() {
        isPlayerRenderedFirstFrame = true;
        Log.d(TAG, "processOnPlayerVideoRenderStart: isPlayerRenderedFirstFrame set to true");
        // 触发回调
        handlePlayerRenderFirstFrameStatusChange(false);
    }

    /**
     * 处理播放完成的时机。
     */
    public void processOnPlayerPlayCompletion() {
    }

    /**
     * 处理播放错误的时机。
     */
    public void processOnPlayerPlayError() {
    }

    /**
     * 处理播放器释放的时机。
     */
    public void processOnPlayerRelease() {
    }

    /**
     * 将提供的 SurfaceControl 关联到 SurfaceView 上。
     *
     * @param surfaceView    SurfaceView 实例
     * @param surfaceControl MediaPlayer 的 SurfaceControl 实例
     */
    private void fadeInSurface(SurfaceView surfaceView, SurfaceControl surfaceControl, int width, int height) {
        // One transaction reparents the control (a null surfaceView detaches it), sets its buffer
        // to the video size and makes it visible at alpha 1. Below Android Q, or after release()
        // has cleared the control, only an error is logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && surfaceControl != null) {
            SurfaceControl newParent = (surfaceView != null) ? surfaceView.getSurfaceControl() : null;
            if (mTransaction == null) {
                mTransaction = new SurfaceControl.Transaction();
            }
            mTransaction
                    .reparent(surfaceControl, newParent) // null 表示取消挂载
                    .setBufferSize(surfaceControl, width, height)
                    .setVisibility(surfaceControl, true)
                    .setAlpha(surfaceControl, 1f) // 0f = 完全透明，1f = 完全不透明
                    .apply();
        } else {
            Log.e(TAG, "SurfaceControl is not supported on this API level.");
        }
    }

    /**
     * Error codes: -1 when there is no Surface (always the case below Android Q) or the video size
     * is still unknown, -2 below Android N, otherwise the PixelCopy result code. The bitmap is
     * sized to the video, e.g. 1280x720 ARGB_8888, and the callback runs on the main thread
     * because its Handler uses the main Looper.
     */
    public void requestSurfaceSnapshot(SnapshotCallback callback) {
        if (callback == null) {
            return;
        }
        Surface source = mVideoSurface;

        if (source == null || mVideoWidth <= 0 || mVideoHeight <= 0) {
            callback.onError(-1);
            return;
        }

        Bitmap bitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PixelCopy.request(
                    source,
                    bitmap,
                    result -> {
                        if (result == PixelCopy.SUCCESS) {
                            callback.onSnapshot(bitmap);
                        } else {
                            callback.onError(result);

                        }
                    },
                    new Handler(Looper.getMainLooper())
            );
        } else {
            callback.onError(-2);
        }
    }

}
