/*
 * Abstract base layout for overlays that show a recognition result of type T over a camera
 * preview. Subclasses inflate their content with addLayout and get each result, together with the
 * preview and raw sizes and a mirror flag, through updateInfo. The deprecated helper moves a
 * rectangle from preview coordinates into this view's coordinates by subtracting half of the size
 * difference on one axis. The newer overload passes the rectangle to PreviewSizeManager instead.
 */
package com.gallavia.douyin.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.gallavia.douyin.utils.PreviewSizeManager;

/**
 * 识别结果提示用的view。传递一个模型参数
 */
public abstract class ResultTip<T> extends FrameLayout {

    public ResultTip(Context context) {
        super(context);
    }

    public ResultTip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultTip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addLayout(Context context, int resource) {
        // Inflates the resource with this view as parent and attaches it, so the new children
        // become children of this layout.
        LayoutInflater.from(context).inflate(resource, this);
    }

    abstract void updateInfo(T info, int previewWidth, int previewHeight, int rawWidth,
                             int rawHeight, boolean isMirror);

    /**
     * @param srcRect 原始矩形
     * @param previewWidth 预览宽
     * @param previewHeight 预览高
     * @param selfWidth 本身宽
     * @param selfHeight 本身高
     * @return 屏幕坐标中的矩形
     */
    @Deprecated
    Rect getRectInScreenCord(Rect srcRect, int previewWidth, int previewHeight, int selfWidth, int selfHeight) {
        //检测预览比例
        float heightScale = previewHeight * 1.0f / selfHeight;
        float widthScale = previewWidth * 1.0f / selfWidth;

        Rect rect;
        // Compares the two ratios to choose which axis to offset. For a 1920×1080 preview in a
        // 1080×1920 view, heightScale is 0.5625 and widthScale is about 1.78, so this branch runs:
        // cut = 1080 × 1080 / 1920 = 607 in integer maths, and cutCoord = (1920 - 607) / 2 = 656.
        if (heightScale < widthScale) {
            //系统预览会放大填充整个屏幕
            int cut = previewHeight * selfWidth / selfHeight;
            int cutCoord = (previewWidth - cut) / 2;
            rect =
                    new Rect(srcRect.left, srcRect.top - cutCoord, srcRect.right, srcRect.bottom -
                            cutCoord);
        } else {
            //系统预览是以宽度作为缩放基准层面的
            int cut = previewWidth * selfHeight / selfWidth;
            int cutCoord = (previewHeight - cut) / 2;
            rect =
                    new Rect(srcRect.left - cutCoord, srcRect.top, srcRect.right - cutCoord,
                            srcRect.bottom);
        }
        // A new Rect is returned, and srcRect itself is not modified here.
        return rect;
    }


    void getRectInScreenCord(Rect srcRect, int previewWidth, int previewHeight, int selfWidth,
                             int selfHeight, boolean isMirror) {

        // Only the rectangle is passed on; the size and isMirror arguments are not used in this
        // overload.
        PreviewSizeManager.getInstance().previewToView(srcRect);

    }
}
