package cn.symetix.gallavia.game.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.symetix.gallavia.game.test.LuckyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The lucky wheel's disc: one picture a slot, set around the centre at equal angles (slot i at
 * i times the angle, clockwise from the top).
 */
public class LuckyWheelView extends FrameLayout {
    private final List<View> mImageList = new ArrayList<>();
    private List<LuckyBean> mData;

    public LuckyWheelView(Context context) {
        super(context);
    }

    public LuckyWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes one picture a slot. */
    public void setCount(int count) {
        removeAllViews();
        mImageList.clear();
        for (int i = 0; i < count; i++) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(image);
            mImageList.add(image);
        }
        requestLayout();
    }

    /** The slots' beans; the text of each names its picture. */
    public void setData(List<LuckyBean> data) {
        mData = data;
        for (int i = 0; i < mImageList.size() && data != null && i < data.size(); i++) {
            mImageList.get(i).setContentDescription(data.get(i).text);
        }
    }

    public List<View> getImageList() {
        return mImageList;
    }

    /** Degrees between two slots. */
    public float getAngle() {
        return mImageList.isEmpty() ? 0f : 360f / mImageList.size();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left, h = bottom - top;
        int size = Math.min(w, h) / 5;
        double radius = Math.min(w, h) / 2.0 - size;
        for (int i = 0; i < mImageList.size(); i++) {
            double a = Math.toRadians(i * getAngle());
            int cx = (int) (w / 2.0 + radius * Math.sin(a));
            int cy = (int) (h / 2.0 - radius * Math.cos(a));
            mImageList.get(i).layout(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        }
    }
}
