/*
 * Shows or hides the SurfaceRenderView at once through View visibility instead of alpha. It is
 * VISIBLE once the player has drawn its first frame, and GONE before that and whenever the view is
 * configured. No animator is returned.
 */
package tv.danmaku.ijk.media.helper;

import android.animation.ObjectAnimator;
import android.view.View;

import tv.danmaku.ijk.media.SurfaceRenderView;

/**
 * 提供快速切换（无淡入淡出效果）的可见性处理器。
 * 它直接设置 SurfaceView 的可见性为 VISIBLE 或 GONE。
 */
public class VisibilityToggleVisibilityHandler implements ISurfaceVisibilityHandler {
    @Override
    public ObjectAnimator handlePlayerRenderFirstFrameStatusChange(SurfaceRenderView surfaceView, boolean isPlayerFirstFrame, boolean isCurrentFirstFrame) {
        // 播放器已渲染首帧时直接显示
        if (isPlayerFirstFrame) {
            surfaceView.setVisibility(View.VISIBLE);
        } else {
            surfaceView.setVisibility(View.GONE);
        }
        // 不使用动画，返回 null
        return null;
    }

    @Override
    public void handleConfigSurfaceView(SurfaceRenderView mRenderView, ObjectAnimator currentAnimator) {
        mRenderView.setVisibility(View.GONE);
    }
}
