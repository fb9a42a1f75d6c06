/*
 * Shows or hides the SurfaceRenderView by changing its alpha. The view is held at 0 until the
 * player has drawn its first frame. It is then faded to 1 over 200 ms when the surface was just
 * created, or set to 1 at once otherwise.
 */
package tv.danmaku.ijk.media.helper;

import android.animation.ObjectAnimator;

import tv.danmaku.ijk.media.SurfaceRenderView;

/**
 * 默认的可见性处理器，使用透明度动画来显示和隐藏 SurfaceView。
 */
public class AlphaAnimationVisibilityHandler implements ISurfaceVisibilityHandler {
    @Override
    public ObjectAnimator handlePlayerRenderFirstFrameStatusChange(SurfaceRenderView surfaceView, boolean isPlayerFirstFrame, boolean isCurrentFirstFrame) {
        if (isPlayerFirstFrame) {
            if (isCurrentFirstFrame) {
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(surfaceView, "alpha", 0f, 1f);
                fadeIn.setDuration(200);
                fadeIn.start();
                return fadeIn;
            } else {
                surfaceView.setAlpha(1f);
            }
        } else {
            surfaceView.setAlpha(0f);
        }
        return null;
    }

    @Override
    public void handleConfigSurfaceView(SurfaceRenderView mRenderView, ObjectAnimator currentAnimator) {
        // A running fade is cancelled first so it cannot raise alpha again after the reset to 0.
        if (currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.cancel();
        }
        mRenderView.setAlpha(0f);
    }
}
