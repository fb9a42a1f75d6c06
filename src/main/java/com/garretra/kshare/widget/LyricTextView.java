/*
 * Lyric line view that draws its text normally, then paints the sung part again in the main color,
 * clipped to mRealScrollX pixels starting after the user icon.
 */
package com.garretra.kshare.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.lyric.Sentence;

public class LyricTextView extends TextView {

    public Sentence.Position mPosition;
    public int line_idx;
    public float mRealScrollX;
    public int iconPixcel;

    public LyricTextView(Context context) {
        super(context);
        line_idx = -1;
        mPosition = Sentence.Position.RIGHT;
    }

    // 高亮部分从用户头像及间距之后开始绘制
    public void setUserIconWidth(int pixcel, int margin) {
        iconPixcel = pixcel + margin;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 40px icon with an 8px margin gives iconPixcel 48, and mRealScrollX 100
        // redraws only x 48 to 148; restore then drops the clip.
        if (mRealScrollX > 0) {
            getPaint().setColor(this.getContext().getResources().getColor(R.color.main_color_all));
            canvas.save();
            canvas.clipRect(iconPixcel, 0, iconPixcel + mRealScrollX, this.getHeight());
            canvas.drawText(getText().toString(), iconPixcel, getBaseline(), getPaint());
            canvas.restore();
        }
    }
}
