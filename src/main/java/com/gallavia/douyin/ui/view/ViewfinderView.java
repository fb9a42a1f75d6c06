package com.gallavia.douyin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The QR scan frame over the preview: a square outline in the middle of the view, where
 * PreviewEffectActivity looks for the code (the middle half across, the middle third down).
 */
public class ViewfinderView extends View {
    private final Paint mPaint = new Paint();

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        canvas.drawRect(w / 4f, h / 3f, w * 3 / 4f, h * 2 / 3f, mPaint);
    }
}
