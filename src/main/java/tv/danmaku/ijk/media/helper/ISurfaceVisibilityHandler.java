package tv.danmaku.ijk.media.helper;

import android.animation.ObjectAnimator;

import tv.danmaku.ijk.media.SurfaceRenderView;

/**
 * SurfaceView 的可见性处理策略接口。
 * 允许外部自定义逻辑来处理视频首帧显示时的 SurfaceView 过渡效果。
 */
public interface ISurfaceVisibilityHandler {

    /**
     * 处理播放器首帧渲染状态变化时的回调。
     * 这个方法由 IjkMediaPlayerHelper 在首帧状态变化、视频尺寸变化或 Surface 创建时调用。
     *
     * @param surfaceView             需要操作的 SurfaceView 实例。
     * @param isPlayerFirstFrame      播放器是否已经渲染了首帧视频画面。这是主要触发信号。
     * @param isCurrentFirstFrame     是否为 Surface 新创建后的首次显示，可用于决定是否使用过渡效果。
     * @return 一个 ObjectAnimator 对象（如果涉及动画）。如果不需要管理生命周期，请返回 null。
     * IjkMediaPlayerHelper 会在必要时取消该动画实例。
     */
    ObjectAnimator handlePlayerRenderFirstFrameStatusChange(SurfaceRenderView surfaceView, boolean isPlayerFirstFrame, boolean isCurrentFirstFrame);

    /**
     * 处理 SurfaceView 重新配置时的回调。
     * 当 SurfaceView 被配置时，该方法用于初始化或清理状态。
     *
     * @param mRenderView     需要配置的 SurfaceView 实例。
     * @param currentAnimator 当前持有的动画实例，可能为 null，可以在方法中取消它。
     */
    void handleConfigSurfaceView(SurfaceRenderView mRenderView, ObjectAnimator currentAnimator);
}
