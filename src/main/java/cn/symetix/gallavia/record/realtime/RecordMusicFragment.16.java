package cn.symetix.gallavia.record.realtime;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FeiDaiFilter;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.TianMeiFilter;
import cn.symetix.gallavia.filter.WeiMeiFilter;
import cn.symetix.gallavia.filter.YueGuangFilter;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.TongingPopupWindow;
import java.util.List;
import java.util.TimerTask;

public class RecordMusicFragment extends BaseRecordFragment implements View.OnClickListener,
        LyricRender.SeekToCallback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        TongingPopupWindow.ICallBack, RecordSongStatisticUtil.ICallBack {

    private LinearLayout ll_main;
    private RelativeLayout rl_top, rl_bottom;
    private TextView tv_top;

    private TextView tv_bottom;

    private ScrollView sc;

    private View selectedFilterView;
    private boolean mLastSongStudioEchoSet;
    private int i;
    Handler mHandler_Intercept;

    @Override
    public void onBanZhouValue(int ban) {

    }

    @Override
    public void onRenShengValue(String value) {

    }

    @Override
    public void onNoteState(boolean state) {

    }

    @Override
    public void onOriginalValue(boolean isOriginal) {
    }

    protected boolean isVisible;

    private boolean isfristRerecording;
    private void initInterceptSongData(List<LyricHelper.LyricSentence> sentence) {
        ll_main.removeAllViews();
        mList_Song.clear();
        mList_Song.add("      ");
        View layout = View.inflate(getActivity(), R.layout.item_intercept_text, null);
        TextView tv = (TextView) layout.findViewById(R.id.tv);
        tv.setText("      ");
        ll_main.addView(layout);
        for (int i = 0; i < sentence.size(); i++) {
            mList_Song.add(sentence.get(i).getContent());
            layout = View.inflate(getActivity(), R.layout.item_intercept_text, null);
            tv = (TextView) layout.findViewById(R.id.tv);
            tv.setText(sentence.get(i).getContent());
            //歌词内容
            ll_main.addView(layout);
        }
        mList_Song.add("      ");
        layout = View.inflate(getActivity(), R.layout.item_intercept_text, null);
        tv = (TextView) layout.findViewById(R.id.tv);
        tv.setText("      ");
        ll_main.addView(layout);
        // Child 0 is a blank padding row, so lyric sentence n sits in child n+1. Each marker is
        // placed so its centre falls on a row's top edge. By default only the first lyric row is
        // selected.
        rl_top.setY((textItemHeight) - imageItemHeight / 2);
        rl_bottom.setY((textItemHeight) * 2 - imageItemHeight/2);
        // A non-negative endLine means a saved range exists. With textItemHeight 100,
        // imageItemHeight 40 and startLine 2, the top marker goes to 3*100-20 = 280. The bottom
        // marker goes to (endLine+2)*100-20, which is the lower edge of the last selected row.
        if ((endLine + 1) > 0) {
            final int top = (startLine + 1) * textItemHeight - imageItemHeight / 2;
            final int bottom = (endLine + 1 + 1) * textItemHeight - imageItemHeight / 2;
            rl_top.setY(top);
            rl_bottom.setY(bottom);
            for (int i = startLine + 1; i < endLine + 1 + 1; i++) {
                tv = (TextView) ((LinearLayout) ll_main.getChildAt(i)).getChildAt(0);
                tv.setTextColor(Color.parseColor("#fe466e"));
            }
            // The scroll only happens on the first rerecording pass, and it is delayed 100 ms
            // after the rows were added.
            if (isfristRerecording&&isReRecord) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //展示重录所选歌词
                        sc.smoothScrollBy(0, top);
                    }
                }, 100);
            }
        }else {
            tv = (TextView) ((LinearLayout) ll_main.getChildAt(1)).getChildAt(0);
            tv.setTextColor(Color.parseColor("#fe466e"));
        }
        // While the finger is down, the ScrollView is told not to intercept, so dragging the
        // marker does not scroll the list. This is released on ACTION_UP.
        tv_top.setOnTouchListener(new View.OnTouchListener() {

            float lastY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sc.requestDisallowInterceptTouchEvent(false);
                } else {
                    sc.requestDisallowInterceptTouchEvent(true);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveY = event.getRawY() - lastY;
                        float f = rl_top.getY() + moveY;
                        if (moveY >= 0) {
                            isUp = false;
                            // The top marker moves alone only while the gap still exceeds
                            // minHeight plus the bottom marker's height. Otherwise both markers
                            // move together, minHeight apart.
                            if (rl_bottom.getY() - rl_top.getY() > minHeight + rl_bottom.getHeight()) {
                                // Near the lower screen edge, dragging hands over to
                                // mHandler_Intercept. Message 4 is for the top marker moving alone
                                // and 6 for both markers moving together. The isUp and isDown
                                // flags record which direction is auto-scrolling.
                                if (event.getRawY() >= UIUtil.getInstance().getmScreenHeight() - minHeight - UIUtil.getInstance().dpTopx(60)) {
                                    isDown = true;
                                    mHandler_Intercept.removeCallbacks(null);
                                    mHandler_Intercept.sendEmptyMessageDelayed(4, 20);
                                } else {
                                    isDown = false;
                                    rl_top.setY(f);
                                    setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                                }
                            } else {
                                if (event.getRawY() > UIUtil.getInstance().getmScreenHeight() - minHeight - rl_bottom.getHeight() - UIUtil.getInstance().dpTopx(60)) {
                                    isDown = true;
                                    mHandler_Intercept.removeCallbacks(null);
                                    mHandler_Intercept.sendEmptyMessageDelayed(6, 20);
                                } else {
                                    isDown = false;
                                    // The push stops once the bottom marker would pass the
                                    // measured height of the lyric column.
                                    if (f + minHeight <= ll_main.getMeasuredHeight()) {
                                        rl_top.setY(f);
                                        rl_bottom.setY(f + minHeight);
                                        setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                                    }
                                }
                            }
                        } else {
                            isDown = false;
                            // Near the upper screen edge, message 5 takes over. By hand, the top
                            // marker never goes above y 0.
                            if (rl_top.getY() > 0 && lastY < minHeight * 2 + UIUtil.getInstance().dpTopx(60)) {
                                isUp = true;
                                mHandler_Intercept.removeCallbacks(null);
                                mHandler_Intercept.sendEmptyMessageDelayed(5, 20);
                            } else {
                                if (rl_top.getY() > 0 && f >= 0) {
                                    isUp = false;
                                    rl_top.setY(f);
                                    setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                                }
                            }
                        }
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        isUp = false;
                        isDown = false;
                        mHandler_Intercept.removeCallbacks(null);
                        lastY = event.getRawY();
                        // On release, the markers are snapped to row boundaries and the highlight
                        // is recomputed.
                        setLoactionY((int) rl_top.getY(), (int) rl_bottom.getY());
                        break;
                }
                return true;
            }
        });
        tv_bottom.setOnTouchListener(new View.OnTouchListener() {

            float lastY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sc.requestDisallowInterceptTouchEvent(false);
                } else {
                    sc.requestDisallowInterceptTouchEvent(true);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveY = event.getRawY() - lastY;
                        float f = rl_bottom.getY() + moveY;
                        if (moveY >= 0) {
                            isUp = false;
                            // The bottom marker moving down auto-scrolls with message 1 once the
                            // finger is near the lower edge.
                            if ((lastY > UIUtil.getInstance().getmScreenHeight() - minHeight * 2 - UIUtil.getInstance().dpTopx(44))) {
                                isDown = true;
                                mHandler_Intercept.removeCallbacks(null);
                                mHandler_Intercept.sendEmptyMessageDelayed(1, 20);
                            } else {
                                isDown = false;
                                rl_bottom.setY(f);
                                setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                            }
                        } else {
                            isDown = false;
                            // While the gap exceeds minHeight, the bottom marker moves up alone,
                            // with message 2 near the top edge. Otherwise it pushes the top marker
                            // ahead, minHeight apart, with message 3. The push stops when the top
                            // marker would go above 0.
                            if (rl_bottom.getY() - rl_top.getY() > minHeight) {
                                if (lastY <= minHeight * 2 + UIUtil.getInstance().dpTopx(60)) {
                                    isUp = true;
                                    mHandler_Intercept.removeCallbacks(null);
                                    mHandler_Intercept.sendEmptyMessageDelayed(2, 20);
                                } else {
                                    isUp = false;
                                    rl_bottom.setY(f);
                                    setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                                }
                            } else {
                                if (lastY <= minHeight * 2 + 100 + UIUtil.getInstance().dpTopx(60)) {
                                    isUp = true;
                                    mHandler_Intercept.removeCallbacks(null);
                                    mHandler_Intercept.sendEmptyMessageDelayed(3, 20);
                                } else {
                                    if (f - minHeight >= 0) {
                                        rl_bottom.setY(f);
                                        rl_top.setY(f - minHeight);
                                        setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                                    }
                                }
                            }
                        }
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        isUp = false;
                        isDown = false;
                        mHandler_Intercept.removeCallbacks(null);
                        lastY = event.getRawY();
                        setLoactionY((int) rl_top.getY(), (int) rl_bottom.getY());
                        break;
                }
                return true;
            }


        });
    }

    private int minHeight;
    private int textItemHeight;
    private int imageItemHeight;

    /**
     * Rounds each marker centre (Y + imageItemHeight/2) to the nearest multiple of textItemHeight.
     * With textItemHeight 100 and imageItemHeight 40, topY 250 has its centre at 270. The
     * remainder 70 is at least 50, so top becomes 280, centre 300. A remainder of 30 would round
     * down instead.
     */
    private void setLoactionY(int topY, int bottomY) {
        //最终所选定的歌词位置处于item中间
        int mTopY = topY + imageItemHeight/2;
        int mBottomY = bottomY + imageItemHeight/2;
        int topM = mTopY%textItemHeight;
        int bottomM = mBottomY%textItemHeight;
        int top = topY;
        int bottom = bottomY;
        if ( topM >= textItemHeight/2) {
            top = topY + textItemHeight - topM;
        }else {
            top = topY - topM;
        }
        if (bottomM >= textItemHeight/2) {
            bottom = bottomY + textItemHeight - bottomM;
        }else {
            bottom = bottomY - bottomM;
        }
        // The clamps run after rounding, and the later ones win on a conflict. The lower bound of
        // top keeps its centre at or below the first lyric row. The lower bound of bottom keeps at
        // least that row selected. Negative coordinates, whose Java remainder is negative, end up
        // on these bounds.
        if (top < textItemHeight - imageItemHeight/2) {//需要做出最上面的处理
            top = textItemHeight - imageItemHeight/2;
        }
        if (bottom > ll_main.getMeasuredHeight() - (textItemHeight*2 - imageItemHeight/2)) {
            bottom = ll_main.getMeasuredHeight() - (textItemHeight*2 - imageItemHeight/2);
        }
        if ((top) > ll_main.getMeasuredHeight() - (textItemHeight - imageItemHeight/2) - textItemHeight*2) {
            top = ll_main.getMeasuredHeight() - (textItemHeight - imageItemHeight/2)- textItemHeight*2;
        }
        if (bottom < textItemHeight*2 - imageItemHeight/2) {
            bottom = textItemHeight*2 - imageItemHeight/2;
        }
        rl_top.setY(top);
        rl_bottom.setY(bottom);
        setItemTextColor(top, bottom);
    }

    /**
     * A row is highlighted when its top edge lies in [top marker centre, bottom marker centre).
     * The highlight colour is #fe466e, and every other row is reset to white.
     */
    private void setItemTextColor(int topY, int bottomY) {
        int top = topY + imageItemHeight/2;
        int bottom = bottomY + imageItemHeight/2;
        for (int i = 0; i < ll_main.getChildCount(); i++) {//第一个item是空字符串
            // The leading padding row is never coloured.
            if (i == 0) {
                continue;
            }
            LinearLayout layout = (LinearLayout) ll_main.getChildAt(i);
            TextView tv = (TextView) layout.getChildAt(0);
            if (top <= layout.getY() && layout.getY() < bottom) {
                tv.setTextColor(Color.parseColor("#fe466e"));
            } else {
                tv.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    private List<String> mList_Song;
    private boolean show;
    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    private boolean isUp;
    private boolean isDown;

    private static class SplitValueAnimator {
        private ValueAnimator mAnimator = null;
        private boolean isBegin = false;
        private boolean isCancel = false;
        private int mDelay = 500;
        private long mBeginTime = 0;
        private float mBegin = 0;
        private float mEnd = 0;

        /**
         * The animator field is not set here, so each method checks it for null first.
         */
        private SplitValueAnimator() {
            this.mDelay = 500;
            this.isBegin = false;
            this.isCancel = false;
            this.mBeginTime = 0;
        }

        public boolean isRunning() {
            if( this.mAnimator != null ) {
                return this.mAnimator.isRunning();
            }
            return false;
        }
        /**
         * The begin and end values are reapplied on every start, so an updateBegin call made
         * before start takes effect.
         */
        public void start() {
            if( this.mAnimator != null ) {
                this.mAnimator.setFloatValues(this.mBegin, this.mEnd);
                this.mAnimator.start();
                this.isBegin = true;
            }
        }

        /**
         * Ignored when there is no animator or the value is unchanged.
         */
        public void updateBegin(float begin) {
            if( this.mAnimator != null && begin != this.mBegin ) {
                ULog.d("RecordMusicFragment", "updateBegin: " + this.mBegin + " -> " + begin);
                this.mBegin = begin;
            }
        }

        public void cancel() {
            if( this.mAnimator != null ) {
                this.mAnimator.cancel();
            }
            // Marks the animator as cancelled even when no animator exists.
            this.isCancel = true;
        }
    }

    /**
     * Reads the "microphone" and "state" extras of a headset-plug broadcast. A state other than 0
     * or 1 leaves isHeadPhone unchanged but still updates the shared parameters.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			isHaveMic = (intent.getIntExtra("microphone", 0) == 1);
			ULog.d("RecordMusicFragment", "HeadsetPlugReceiver: " + intent);
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 0) == 0) {
					isHeadPhone = false;
				} else if (intent.getIntExtra("state", 0) == 1) {
					isHeadPhone = true;
				}
				RecordParams.getInstance().setHeadPhoneIn(isHeadPhone);
                isFirstCheckHeadPhone = false;
                songStudioHaveMic = isHaveMic;
                if( mSongStudio != null ) {
                    mSongStudio.setHaveMic(songStudioHaveMic);
                }
                // With echo support, the studio headphone flag follows mLastSongStudioEchoSet
                // while headphones are in. changeHeadStatus is called before the video override,
                // so it sees that value. Only mSongStudio receives false when video is added.
                if(RecordParams.getInstance().isSupportEcho()) {
                    songStudioHeadPhone = isHeadPhone;
                    if(isHeadPhone)
                        songStudioHeadPhone = mLastSongStudioEchoSet;
                    changeHeadStatus(songStudioHeadPhone, isHeadPhone, mLastSongStudioEchoSet);
                    if( isAddVideo )
                        songStudioHeadPhone = false;
                    if( mSongStudio != null ) {
                        mSongStudio.headsetPlug(songStudioHeadPhone);
                    }
                }
				// lastHeadPhone is only updated when the broadcast carries a "state" extra.
				lastHeadPhone = isHeadPhone;
			}
		}

	}

    private class AutoSplitTimeTask extends TimerTask {

        @Override
        public void run() {
        }
    }

    public int startLine;
    public int endLine;

    public boolean isReRecord;

    private boolean lastHeadPhone;
    private boolean songStudioHaveMic;
    private boolean songStudioHeadPhone;

    private boolean isHaveMic;
    private boolean isFirstCheckHeadPhone;

    private class FilterViewOnClick implements View.OnClickListener {

        FilterUtil.FilterClass mFilter;

        public FilterViewOnClick(FilterUtil.FilterClass filter) {
            this.mFilter = filter;
        }

        /**
         * A locked filter shows its unlock hint and stops before any selection. The first two
         * filter types ask for a phone binding, the other two for a share.
         */
        @Override
        public void onClick(View v) {
            if (mFilter.mFilter instanceof FeiDaiFilter) {
                if (mFilter.isLock) {
                    ToastUtils.show(getActivity(), "您需要绑定手机号来解锁此滤镜");
                    return;
                }
            }
            if (mFilter.mFilter instanceof TianMeiFilter) {
                if (mFilter.isLock) {
                    ToastUtils.show(getActivity(), "您需要绑定手机号来解锁此滤镜");
                    return;
                }
            }
            if (mFilter.mFilter instanceof YueGuangFilter) {
                if (mFilter.isLock) {
                    ToastUtils.show(getActivity(), "您需要分享歌曲到朋友圈来解锁此滤镜");
                    return;
                }
            }
            if (mFilter.mFilter instanceof WeiMeiFilter) {
                if (mFilter.isLock) {
                    ToastUtils.show(getActivity(), "您需要分享歌曲到朋友圈来解锁此滤镜");
                    return;
                }
            }
            // Tapping the already selected filter does nothing, so the filter is only saved after
            // a real change.
            if (v == selectedFilterView) {
                return;
            }
            changeFilter(mFilter, v);
            saveRecordFilter();
        }

    }

    private class RecorderGiveUpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored while this fragment is not visible.
            if(!RecordMusicFragment.this.isVisible )
                return;
            if ("record_give_up_cannel".equals(action)) {
                ULog.d("RecordMusicFragment", "give_up_cannel");
                    // Cancelling the give-up dialog resumes recording, except while the lyric
                    // range panel is open.
                    if(container.findViewById(R.id.ll_intercept_song).getVisibility()==View.VISIBLE){
                        return;
                    }
                    resumeRecord();
            }

            // Showing the give-up dialog pauses recording.
            if ("record_give_up_show".equals(action)) {
                pauseRecord(true);
            }
        }

    }
}
