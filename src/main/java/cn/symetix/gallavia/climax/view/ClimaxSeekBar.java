/*
 * Marks one highlight point on a seek bar track. Once both a positive duration and a highlight
 * segment inside the current slice are known, it turns the highlight start time into a pixel
 * position and draws a small circle there. It also moves an optional tap target over that point
 * and announces the position through the event bus and an optional listener. setDuration and
 * setClimaxInfo may come in either order, since each retries the calculation, which runs at most
 * once until reSet clears startX. getClimaxSeekTime later snaps seek positions near the marker to
 * the highlight start.
 */
package cn.symetix.gallavia.climax.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.climax.event.ClimaxClick;
import cn.symetix.gallavia.climax.event.ClimaxX;
import cn.symetix.gallavia.climax.util.ClimaxHelper;

import com.garretra.kshare.object.ClimaxSegment;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import org.greenrobot.eventbus.EventBus;

public class ClimaxSeekBar extends AppCompatSeekBar {
    public int getStartX() {
        return startX;
    }

    public int getEndX() {
        return endX;
    }
    public  static final  int ClimaxPointColorRes = R.color.white;
    /**
     * Radius of the drawn marker in dp, converted to pixels at draw time.
     */
    public static final int ClimaxPointSizeDp = 3;
    private ClimaxSegment climaxInfo;
    private long duration;
    private long sliceStartTime, sliceEndTime, climaxStartTime, climaxEndTime;


    /**
     * Marker start and end in pixels along the track; zero means not yet computed, which both
     * drawing and the compute-once guard rely on.
     */
    protected int startX, endX;

    private View climaxClickView;

    public ClimaxSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClimaxClickView(View climaxClickView) {
        this.climaxClickView = climaxClickView;
        climaxClickView.setVisibility(INVISIBLE);
    }

    public void setDuration(long duration) {
        this.duration = duration;
        calcPointLeft();
    }

    public long getDuration() {
        return duration;
    }


    public void setClimaxInfo(ClimaxSegment climaxInfo, long sliceStartTime, long sliceEndTime) {
        this.climaxInfo = climaxInfo;
        this.sliceStartTime = sliceStartTime;
        this.sliceEndTime = sliceEndTime;
        calcPointLeft();
    }

    /**
     * Every early return leaves the bar without a marker, so a later setter call can try again
     * with fuller inputs.
     */
    private void calcPointLeft() {
        if (duration <= 0)
            return;
        if (climaxInfo == null) {
            return;
        }
        // The highlight must start strictly inside the window from sliceStartTime to
        // sliceStartTime + duration; a start exactly on the slice start is skipped.
        if (climaxInfo.startTime <= sliceStartTime || climaxInfo.startTime >= (sliceStartTime + duration)) {
            return;
        }
        if (startX > 0) {// 已经计算过
            return;
        }
        long[] time = ClimaxHelper.calcClimaxTime(climaxInfo, sliceStartTime);
        if (time == null || time.length != 2) {
            return;
        }
        climaxStartTime = time[0];
        climaxEndTime = time[1];
        long duration = this.duration;
        // Track length is screen width minus thumb width, and half the thumb is added back to line
        // up with the thumb centre; e.g. duration 100000, highlight start 25000, 1080 px screen
        // and 40 px thumb give 25000/100000*1040 + 20 = 280 px.
        float longProgress = (UIUtil.getInstance().getmScreenWidth() - getThumb().getIntrinsicWidth());
        startX = (int) (climaxStartTime * 1f / duration * (longProgress)) + getThumb().getIntrinsicWidth() / 2;
        endX = (int) ((climaxEndTime * 1f / duration) * longProgress) + getThumb().getIntrinsicWidth() / 2;
        invalidate();
        ULog.out("ClimaxSeekBar.getWidth()=" + UIUtil.getInstance().getmScreenWidth()
                + ",getThumb().getIntrinsicWidth()=" + getThumb().getIntrinsicWidth());
        ULog.out("ClimaxSeekBar.climaxInfo=" + climaxInfo);
        ULog.out("ClimaxSeekBar.duration=" + duration);
        ULog.out("ClimaxSeekBar.sliceStartTime=" + sliceStartTime + ",climaxStartTime=" + climaxStartTime + ",startX=" + startX);
        ULog.out("ClimaxSeekBar.sliceEndTime=" + sliceEndTime + ",climaxEndTime=" + climaxEndTime + ",endX=" + endX);
        // Centres the 26 dp tap target on startX; its layout params must be
        // RelativeLayout.LayoutParams or the cast throws.
        if (null != climaxClickView) {
            ((RelativeLayout.LayoutParams) climaxClickView.getLayoutParams()).leftMargin =
                    startX - UIUtil.getInstance().dp2px(26) / 2;
            climaxClickView.requestLayout();
            climaxClickView.setVisibility(VISIBLE);
            // A tap reports the highlight start to the listener and posts a ClimaxClick event.
            climaxClickView.setOnClickListener(view -> {
                if (climaxListener != null) {
                    climaxListener.onClimaxClic(climaxStartTime);
                }
                EventBus.getDefault().post(new ClimaxClick());
            });
        }
        EventBus.getDefault().post(new ClimaxX(startX));
        if (climaxListener != null) {
            climaxListener.onClimaxX(startX);
        }
    }


    /**
     * Returns climaxStartTime, after posting ClimaxClick, when position lies within timeHalf of
     * it, where the whole window spans the time of a 26 dp point; otherwise position is returned
     * unchanged. Nothing snaps before the marker exists or when the window would pass either end
     * of the track. E.g. 78 px on a 1080 px screen with duration 100000 gives timeHalf 3611, so
     * around a 25000 start the window is 21389 to 28611 and 27000 becomes 25000.
     */
    public long getClimaxSeekTime(long position) {
        if (climaxStartTime == 0) {
            return position;
        }
        float pointPercent = 1f * UIUtil.getInstance().dp2px(26) / UIUtil.getInstance().getmScreenWidth();
        long timeHalf = (long) (pointPercent * duration / 2);
        long offsetStartTime = climaxStartTime - timeHalf;
        long offsetEndTime = climaxStartTime + timeHalf;
        ULog.out("getClimaxSeekTime:climaxStartTime=" + climaxStartTime + ",pointPercent=" + pointPercent + ",timeHalf=" + timeHalf
                + ",offsetStartTime=" + offsetStartTime + ",offsetEndTime=" + offsetEndTime);
        if (offsetStartTime < 0) {
            return position;
        }
        if (offsetEndTime > duration) {
            return position;
        }
        if (position >= offsetStartTime && position <= offsetEndTime) {
            EventBus.getDefault().post(new ClimaxClick());
            return climaxStartTime;
        }
        return position;
    }


    @Override
    synchronized protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawClimaxPoint(canvas);
    }

    private void drawClimaxPoint(Canvas canvas) {
        // A new Paint is built on every draw from the ClimaxPointColorRes colour.
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(), ClimaxPointColorRes));
        drawClimaxPoint(canvas,paint);
    }

    /**
     * Subclasses may override this to draw with the supplied paint; the circle is vertically
     * centred and drawn only once startX is positive.
     */
    protected void drawClimaxPoint(Canvas canvas,Paint paint) {
        float y = canvas.getHeight() / 2;
        if(startX>0) {
            canvas.drawCircle(startX, y, UIUtil.getInstance().dp2px(ClimaxPointSizeDp), paint);
        }
    }

    private ClimaxListener climaxListener;

    public void setClimaxListener(ClimaxListener listener) {
        this.climaxListener = listener;
    }

    /**
     * onClimaxX gets the marker pixel position after each calculation; onClimaxClic gets the
     * highlight start time when the tap target is pressed.
     */
    public interface ClimaxListener {
        void onClimaxX(int x);

        void onClimaxClic(long pos);
    }

    /**
     * Clears all timing and pixel state, hides and disarms the tap target and rewinds progress,
     * which lets the next setDuration or setClimaxInfo call compute the marker again.
     */
    public void reSet() {
        climaxInfo = null;
        sliceStartTime = sliceEndTime = climaxStartTime = climaxEndTime = duration  = 0;
        startX = endX = 0;
        if (null != climaxClickView) {
            climaxClickView.setVisibility(INVISIBLE);
            climaxClickView.setOnClickListener(null);
        }
        setProgress(0);
    }
}
