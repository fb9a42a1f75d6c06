/*
 * Seek bar that draws its own track instead of calling the superclass onDraw. It draws a
 * full-width background bar, a progress bar and a round thumb, plus a white circle when the
 * inherited startX is positive. The touched flag controls how thick and how opaque the bars are.
 * It is set by this view's own touch events or by setTouchProgress from outside.
 */
package cn.symetix.gallavia.player.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.climax.view.ClimaxSeekBar;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.utils.ULog;

public class PlayerSeekbar extends ClimaxSeekBar {

    private final Drawable bg_draw;
    private final Drawable bg_thumb3;

    private final Drawable bg_draw2;
    protected boolean touched = false;
    final Paint   paint;

    public PlayerSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        bg_draw = context.getResources().getDrawable(R.drawable.bb_player_seekbar_background_dy);
        bg_thumb3 = context.getResources().getDrawable(R.drawable.bb_seek_bar_point3);
        bg_draw2 = context.getResources().getDrawable(R.drawable.bb_seek_bar_point2);
        paint = new Paint();
        paint.setColor(Color.WHITE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Any action other than up or cancel, such as down or move, counts as touched.
        touched = !(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
        return super.onTouchEvent(event);
    }

    /**
     * Sets progress and touched state together. postInvalidate lets this be called from a thread
     * other than the UI thread.
     */
    public void setTouchProgress(boolean touched, int progress) {
        setProgress(progress);
        this.touched = touched;
        ULog.d("_aaa", "setTouchProgress: " + touched + ", " + progress);
        this.postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // Drawing is skipped before layout or when the view has no size.
        if (width <= 0 || height <= 0) {
            return;
        }

        // 替换原点图
        int maxThumn = DisplayUtils.dip2px(getContext(), 16.0F);
        // The thumb limit never exceeds the view height.
        if (height <= maxThumn) {
            maxThumn = height;
        }
        // Example: height 48 and maxThumn 32 give a 16px bar (top at 32) when touched, and 48 - 6
        // = 42, a 6px bar, when not touched.
        int emptyBgHeight = touched ? height - (maxThumn / 2) : height - (maxThumn / 5);

        int progress = getProgress();
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        // getMax is not used: progress is taken as a percentage, so 50 on a 400px width gives 200.
        int progress_paint_right = progress * width / 100;
        int progress_start = 0;
        int progress_end = width;

        // When not touched, both bars are drawn at half alpha.
        bg_draw.setAlpha(touched ? 255 : 128);
        bg_draw.setBounds(progress_start, emptyBgHeight, progress_end, height);
        bg_draw.draw(canvas);

        bg_draw2.setBounds(progress_start, emptyBgHeight, progress_paint_right, height);
        bg_draw2.setAlpha(touched ? 255 : 128);
        bg_draw2.draw(canvas);

        int viewHeight = height - emptyBgHeight;

        // The thumb's diameter is 1.2 times the bar thickness; a 16px bar gives 19. Clamping its
        // center to half that from each side keeps the thumb inside the view.
        int pading = viewHeight * 12 / 10;
        if (progress_paint_right < pading / 2) {
            progress_paint_right = pading / 2;
        } else if (progress_paint_right > width - pading / 2) {
            progress_paint_right = width - pading / 2;
        }

        // thumb sits on the bottom edge of the bar
        int thumbCenterY = height - pading / 2;
        bg_thumb3.setBounds(
                progress_paint_right - pading / 2,
                thumbCenterY - pading / 2,
                progress_paint_right + pading / 2,
                thumbCenterY + pading / 2);
        bg_thumb3.draw(canvas);

        // The circle's diameter equals the bar thickness, and its right edge sits at startX.
        if (startX > 0) {
            canvas.drawCircle(startX - viewHeight / 2, height - viewHeight / 2, viewHeight / 2, paint);
        }
    }
}
