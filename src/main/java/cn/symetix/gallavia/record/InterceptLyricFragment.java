/*
 * Lets the user pick a contiguous range of lyric lines. It fills a scrolling column with one row
 * per lyric sentence of the song held by the linked RecordMusicFragment2, adds a blank row above
 * and below, and lays two draggable handles over the column. Dragging a handle moves it by the
 * finger's delta, and holding it near a screen edge starts a Handler message loop that scrolls and
 * shifts the handles 10 px every 200 ms until release. On release the handles snap to row
 * boundaries and the rows between them are recoloured. onOkClick turns the handle y positions into
 * sentence indexes, writes them into the linked fragment and pops this one. All of this assumes
 * every row has the same height.
 */
package cn.symetix.gallavia.record;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.realtime.RecordMusicFragment2;

import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.object.ClimaxSegment;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Row index, sentence index and handle position are tied together: child i of ll_main shows
 * sentence i - 1, and a handle whose y is k*h - h/2 has its midpoint on the boundary at k*h.
 */
public class InterceptLyricFragment extends BaseFragment {

    /**
     * Row height, also used as the smallest gap between the handles. All three constants read the
     * same dimension, so half of imageItemHeight is half a row and the midpoint arithmetic below
     * lines up with row edges.
     */
    public static final int minHeight = UIUtil.getInstance().getDimensionPixelSize(R.dimen.bb_intercept_lyric_item);
    public static final int textItemHeight = UIUtil.getInstance().getDimensionPixelSize(R.dimen.bb_intercept_lyric_item);
    public static final int imageItemHeight = UIUtil.getInstance().getDimensionPixelSize(R.dimen.bb_intercept_lyric_item);
    @BindView(R.id.ll_main)
    LinearLayout ll_main;

    @BindView(R.id.rl_top)
    RelativeLayout rl_top;
    @BindView(R.id.rl_bottom)
    RelativeLayout rl_bottom;
    @BindView(R.id.tv_top)
    TextView tv_top;
    @BindView(R.id.tv_bottom)
    TextView tv_bottom;
    @BindView(R.id.sc)
    ScrollView sc;
    @BindView(R.id.whole)
    RadioButton wholeBtn;
    @BindView(R.id.climax)
    RadioButton climaxBtn;

    /**
     * Keep the auto-scroll loops alive: each handler message re-posts itself only while its flag
     * is set, so clearing a flag ends the loop at the next tick.
     */
    boolean isUp;
    boolean isDown;
    /**
     * Zero-based sentence indexes of the chosen range, both inclusive; onOkClick sets both to -1
     * to mean the whole song.
     */
    int startLine;
    int endLine;
    private Song mSong;
    /**
     * Mirrors the rows of ll_main, including the blank first and last rows, so its size is the
     * sentence count + 2 and the last sentence index is size - 3.
     */
    private List<String> mLyricList = new ArrayList<>();
    /**
     * Receives the result and supplies the song, lyrics and climax segment; while it is null,
     * show() builds nothing and onOkClick only pops.
     */
    private RecordMusicFragment2 fag = null;

    /**
     * Must be called before the view is created, because onCreateView calls show(), which returns
     * at once while this is null.
     */
    public void setRecordMusicFragment(RecordMusicFragment2 fag) {
        this.fag = fag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_intercept_lyric, container, false);
        ButterKnife.bind(this, v);
        // The root and the content layout consume every click and touch, so input does not fall
        // through to views beneath this fragment.
        v.setOnClickListener(v1 -> {
        });
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        v.findViewById(R.id.content_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        v.setClickable(true);
        // Rows can be built only now, after ButterKnife has bound ll_main and the handles.
        show();
        return v;
    }

    @Override
    public void onDestroyView() {
        // Clearing the flags and dropping queued messages stops any auto-scroll loop from touching
        // these views after they are gone.
        isUp = false;
        isDown = false;
        mHandler_Intercept.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    protected void onBackClick() {
        KShareUtil.pop(this);
    }

    protected void OnContentClick() {
    }

    protected void onOkClick() {
        // 计算显示的开始行和结束行
        float mRecyViewItemHeight = textItemHeight;
        float mRecyViewItemStart = rl_top.getY();
        // A handle at y = k*h - h/2 gives floor(y/h) = k - 1. For example, with h = 100, top at
        // 350 and bottom at 650 give startLine 3 and endLine 6 - 1 = 5, the same sentences
        // setItemTextColor highlights.
        startLine = (int) (mRecyViewItemStart / mRecyViewItemHeight);
        endLine = (int) (rl_bottom.getY() / mRecyViewItemHeight) - 1;

        // With Whole chosen and the range still spanning the first to the last sentence (size -
        // 3), both become -1 so the receiver treats it as the whole song.
        if ((wholeBtn.isActivated() || wholeBtn.isChecked()) && startLine == 0 && endLine == mLyricList.size() - 3) {
            startLine = -1;
            endLine = -1;
        }
        // Loop mode is switched off and the new range handed over before updateLyric redraws with
        // it.
        if (fag != null)
            fag.isLoop = false;
        if (fag != null)
            fag.startLine = startLine;
        if (fag != null)
            fag.endLine = endLine;
        if (fag != null)
            fag.updateLyric();

        KShareUtil.pop(this);
    }

    /**
     * Selects from the first sentence to the last; the list holds two blank rows, hence size - 3.
     */
    protected void onWholeClick() {
        climaxBtn.setChecked(false);
        wholeBtn.setChecked(true);
        startLine = 0;
        endLine = mLyricList.size() - 3;
        rl_top.setVisibility(View.VISIBLE);
        rl_bottom.setVisibility(View.VISIBLE);
        updateStartEnd();
    }

    /**
     * Resets to the song's climax segment, or to the first two sentences when none can be mapped.
     */
    protected void onClimaxClick() {
        climaxBtn.setChecked(true);
        wholeBtn.setChecked(false);
        rl_top.setVisibility(View.VISIBLE);
        rl_bottom.setVisibility(View.VISIBLE);
        resetUpdateStartEnd();
    }

    // 初始化请求截取对象
    protected boolean showInterceptSongView() {
        // Returns false after a long toast for a null or local song, or when the lyric view has no
        // sentences yet; otherwise it builds the rows and returns true.
        if (fag == null)
            return false;
        if (fag.mSong != null && !fag.mSong.isLocal) {
            List<LyricHelper.LyricSentence> content = fag.mLyricView.getAllRealSentences();
            if (content == null) {
                Toaster.showLong(getActivity(), "歌词还没有下载完");
                return false;
            }
            initInterceptSongData(content);
        } else {
            Toaster.showLong(getActivity(), "本地歌曲不支持此功能");
            return false;
        }
        return true;
    }

    // 选中区域的首行和尾行
    public int selected_start = 0;
    /**
     * selected_start is the zero-based sentence index of the first highlighted row, while
     * selected_end is the child index of the last one. setItemTextColor rewrites both and leaves
     * MAX_VALUE and 1 when nothing is highlighted.
     */
    public int selected_end = 1;

    /**
     * Does nothing until setRecordMusicFragment has supplied the receiving fragment.
     */
    public void show() {
        if (fag == null)
            return;
        showInterceptSongView();
    }

    /**
     * Auto-scroll loops keyed by msg.what: 1 and 2 move the bottom handle down or up, 3 moves both
     * up, 4 and 5 move the top handle down or up, and 6 moves both down. Each tick re-posts itself
     * 200 ms later while its flag holds, scrolls sc by 10 px, and shifts the handles 10 px when
     * the bounds allow.
     */
    Handler mHandler_Intercept = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (isDown) {
                        // Posted before the move, so the loop keeps ticking even when the handle
                        // is already at its limit; only the flag or removeCallbacksAndMessages
                        // ends it.
                        mHandler_Intercept.sendEmptyMessageDelayed(1, 200);

                        // Stops once the bottom handle would pass the end of the list less its own
                        // height.
                        if (rl_bottom.getY() + 10 < ll_main.getMeasuredHeight() - rl_bottom.getHeight()) {
                            sc.smoothScrollBy(0, 10);
                            rl_bottom.setY(rl_bottom.getY() + 10);
                            setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                        }
                    }
                    break;
                case 2:
                    if (isUp) {
                        mHandler_Intercept.sendEmptyMessageDelayed(2, 200);

                        // Scrolls while the bottom handle is below minHeight, but moves it up only
                        // while the gap to the top handle exceeds one row, so the handles never
                        // overlap.
                        if (rl_bottom.getY() > minHeight) {
                            sc.smoothScrollBy(0, -10);
                            if (rl_bottom.getY() - rl_top.getY() > minHeight) {
                                rl_bottom.setY(rl_bottom.getY() - 10);
                                setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                            }
                        }
                    }
                    break;
                case 3:
                    if (isUp) {
                        mHandler_Intercept.sendEmptyMessageDelayed(3, 200);

                        // The scroll runs on every tick. Both handles move up together, keeping
                        // their gap, while the bottom one is below minHeight and the gap is at
                        // least one row.
                        sc.smoothScrollBy(0, -10);
                        if (rl_bottom.getY() > minHeight && rl_bottom.getY() - rl_top.getY() >= minHeight) {
                            rl_top.setY(rl_top.getY() - 10);
                            rl_bottom.setY(rl_bottom.getY() - 10);
                            setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                        }
                    }
                    break;
                case 4:
                    if (isDown) {
                        mHandler_Intercept.sendEmptyMessageDelayed(4, 200);

                        // The top handle moves down only while one row still fits below it in the
                        // list and the gap to the bottom handle exceeds a row.
                        if ((rl_top.getY() + minHeight + 10) <= ll_main.getMeasuredHeight()) {

                            sc.smoothScrollBy(0, 10);
                            if (rl_bottom.getY() - rl_top.getY() > minHeight) {
                                rl_top.setY(rl_top.getY() + 10);
                                setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                            }
                        }
                    }
                    break;
                case 5:
                    if (isUp) {
                        mHandler_Intercept.sendEmptyMessageDelayed(5, 200);
                        sc.smoothScrollBy(0, -10);
                        // Stops 10 px short of the top, so the handle's y stays positive.
                        if (rl_top.getY() > 10) {
                            rl_top.setY(rl_top.getY() - 10);
                            setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                        }
                    }
                    break;
                case 6:
                    if (isDown) {
                        mHandler_Intercept.sendEmptyMessageDelayed(6, 200);
                        sc.smoothScrollBy(0, 10);

                        // Both handles move down together until the bottom handle's lower edge
                        // reaches the end of the list.
                        if ((rl_top.getY() + minHeight + 10) < ll_main.getMeasuredHeight() && rl_bottom.getY() + rl_bottom.getHeight() < ll_main.getMeasuredHeight()) {
                            rl_bottom.setY(rl_bottom.getY() + 10);
                            rl_top.setY(rl_top.getY() + 10);
                            setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Highlights rows whose top lies in [y + h/2, y2 + h/2), the span between the two handle
     * midpoints. For example, with h = 100, y = 350 and y2 = 650, rows with tops 400, 500 and 600
     * (children 4 to 6) light up, giving selected_start 3 and selected_end 6. Passing the same
     * value for both, as the reset calls do with MAX_VALUE, leaves the range empty and turns every
     * row white.
     */
    private void setItemTextColor(int y, int y2) {
        selected_start = Integer.MAX_VALUE;
        selected_end = 1;
        int rltop = y + imageItemHeight / 2;
        int rlbottom = y2 + imageItemHeight / 2;

        int count = ll_main.getChildCount();
        int h = 0;
        for (int i = 0; i < count; i++) {
            // Child 0 is the blank padding row and is never highlighted or counted.
            if (i != 0) {
                ViewGroup iv = (ViewGroup) ll_main.getChildAt(i);
                if (iv != null) {
                    // Each row is an item_intercept_text layout, a ViewGroup whose first child is
                    // the TextView.
                    TextView tv = (TextView) iv.getChildAt(0);

                    h = (int) iv.getY();

                    // 记录需要循环的首行和尾行
                    if (rltop <= h && h < rlbottom) {
                        // Child i shows sentence i - 1, so the smallest highlighted i gives the
                        // first sentence index.
                        if (selected_start > i - 1) {
                            selected_start = i - 1;
                        }
                        selected_end = i;

                        tv.setTextColor(Color.parseColor("#fe466e"));
                    } else {
                        tv.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
            }
        }
    }

    /**
     * Snaps each handle so its midpoint y + h/2 lands on the nearest multiple of the row height,
     * then clamps. For example, with h = 100 and y = 310, the midpoint is 360 and the remainder 60
     * ≥ 50, so y becomes 350 (midpoint 400); with y = 290 the remainder is 40, so y becomes 250
     * (midpoint 300).
     */
    private void setLoactionY(int y, int y2) {
        int rltop = y + imageItemHeight / 2;
        int rlbottom = y2 + imageItemHeight / 2;

        int h = textItemHeight;

        int modey = rltop % h;
        int modey2 = rlbottom % h;

        int yy = 0;
        int yy2 = 0;

        if (modey >= h / 2) {
            yy = y + (h - modey);
        } else {
            yy = y - modey;
        }
        if (modey2 >= h / 2) {
            yy2 = y2 + (h - modey2);
        } else {
            yy2 = y2 - modey2;
        }

        // The clamps keep the top midpoint between the start of the first and of the last
        // sentence, and the bottom midpoint between the end of the first and of the last. With 5
        // sentences and h = 100 the list is 700 px tall, so the top y stays in 50..450 and the
        // bottom y in 150..550.
        if (yy < h - imageItemHeight / 2) {
            yy = h - imageItemHeight / 2;
        }
        if (yy2 > ll_main.getMeasuredHeight() - (h * 2 - imageItemHeight / 2)) {
            yy2 = ll_main.getMeasuredHeight() - (h * 2 - imageItemHeight / 2);
        }

        if (yy > ll_main.getMeasuredHeight() - (h - imageItemHeight / 2) - h * 2) {
            yy = ll_main.getMeasuredHeight() - (h - imageItemHeight / 2) - h * 2;
        }
        if (yy2 < h * 2 - imageItemHeight / 2) {
            yy2 = h * 2 - imageItemHeight / 2;
        }

        rl_top.setY(yy);
        rl_bottom.setY(yy2);

        // Recolours the rows for the snapped positions, which also refreshes selected_start and
        // selected_end.
        setItemTextColor(yy, yy2);
    }

    private void initInterceptSongData(List<LyricHelper.LyricSentence> content) {
        // Rebuilds from scratch, so a later call replaces the earlier rows.
        ll_main.removeAllViews();
        mLyricList.clear();

        // Blank rows at both ends let the first and last sentences sit between the handles and
        // keep child i aligned with sentence i - 1.
        mLyricList.add("      ");
        View view1 = View.inflate(getActivity(), R.layout.item_intercept_text, null);
        TextView tv1 = (TextView) view1.findViewById(R.id.tv);
        tv1.setText("      ");
        ll_main.addView(view1);

        for (int i = 0; i < content.size(); i++) {
            mLyricList.add(content.get(i).getContent());

            View view = View.inflate(getActivity(), R.layout.item_intercept_text, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(content.get(i).getContent());
            ll_main.addView(view);
        }
        mLyricList.add("      ");
        View view2 = View.inflate(getActivity(), R.layout.item_intercept_text, null);
        TextView tv2 = (TextView) view2.findViewById(R.id.tv);
        tv2.setText("      ");
        ll_main.addView(view2);

        // Places the handles on the climax segment or the first sentences before the drag
        // listeners are attached.
        resetUpdateStartEnd();

        // Drags the top handle. While the finger is down, the ScrollView is told not to intercept,
        // so its own scrolling does not take over the drag. rawY holds the previous raw Y, so each
        // move applies only the delta since the last event.
        tv_top.setOnTouchListener(new View.OnTouchListener() {

            float rawY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sc.requestDisallowInterceptTouchEvent(false);
                } else {
                    sc.requestDisallowInterceptTouchEvent(true);
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float move = rl_top.getY() + (event.getRawY() - rawY);
                        if (event.getRawY() - rawY >= 0) {
                            isUp = false;
                            // When moving down with more than a row plus the bottom handle's
                            // height between them, the top handle moves alone; a finger within
                            // minHeight + 60 dp of the screen bottom starts loop 4 instead.
                            if (rl_bottom.getY() - rl_top.getY() > minHeight + rl_bottom.getHeight()) {
                                if (event.getRawY() >= UIUtil.getInstance().getmScreenHeight() - minHeight - UIUtil.getInstance().dpTopx(60)) {
                                    isDown = true;
                                    // Clearing the queue first means only one loop runs at a time;
                                    // its first tick comes after 20 ms.
                                    mHandler_Intercept.removeCallbacksAndMessages(null);
                                    mHandler_Intercept.sendEmptyMessageDelayed(4, 20);
                                } else {
                                    isDown = false;
                                    rl_top.setY(move);
                                    setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                                }
                            } else {
                                // With the handles nearly touching, moving down pushes both,
                                // keeping the bottom one a row below the top, until the list ends;
                                // near the screen bottom, loop 6 does this instead.
                                if (event.getRawY() > UIUtil.getInstance().getmScreenHeight() - minHeight - rl_bottom.getHeight() - UIUtil.getInstance().dpTopx(60)) {
                                    isDown = true;
                                    mHandler_Intercept.removeCallbacksAndMessages(null);
                                    mHandler_Intercept.sendEmptyMessageDelayed(6, 20);
                                } else {
                                    isDown = false;
                                    if (move + minHeight <= ll_main.getMeasuredHeight()) {
                                        rl_top.setY(move);
                                        rl_bottom.setY(move + minHeight);
                                        setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                                    }
                                }
                            }
                        } else {
                            isDown = false;
                            // When moving up from a previous touch within two rows plus 60 dp of
                            // the screen top, loop 5 scrolls up; otherwise the top handle follows
                            // the finger while its y stays non-negative.
                            if (rl_top.getY() > 0 && rawY < minHeight * 2 + UIUtil.getInstance().dpTopx(60)) {
                                isUp = true;
                                mHandler_Intercept.removeCallbacksAndMessages(null);
                                mHandler_Intercept.sendEmptyMessageDelayed(5, 20);
                            } else {
                                if (rl_top.getY() > 0 && move >= 0) {
                                    isUp = false;
                                    rl_top.setY(move);
                                    setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                                }
                            }
                        }
                        // Stored after handling, so the next move measures from here.
                        rawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    // Release or cancel ends any loop and snaps both handles to row boundaries.
                    case MotionEvent.ACTION_UP:
                        isUp = false;
                        isDown = false;
                        mHandler_Intercept.removeCallbacksAndMessages(null);
                        rawY = event.getRawY();
                        setLoactionY((int) rl_top.getY(), (int) rl_bottom.getY());
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Drags the bottom handle, with the same ScrollView and rawY handling as the top one.
        tv_bottom.setOnTouchListener(new View.OnTouchListener() {

            float rawY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sc.requestDisallowInterceptTouchEvent(false);
                } else {
                    sc.requestDisallowInterceptTouchEvent(true);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float move = rl_bottom.getY() + (event.getRawY() - rawY);
                        if (event.getRawY() - rawY >= 0) {
                            isUp = false;
                            // When moving down from a previous touch within two rows plus 44 dp of
                            // the screen bottom, loop 1 scrolls; otherwise the bottom handle
                            // follows the finger.
                            if (rawY > UIUtil.getInstance().getmScreenHeight() - minHeight * 2 - UIUtil.getInstance().dpTopx(44)) {
                                isDown = true;
                                mHandler_Intercept.removeCallbacksAndMessages(null);
                                mHandler_Intercept.sendEmptyMessageDelayed(1, 20);
                            } else {
                                isDown = false;
                                rl_bottom.setY(move);
                                setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                            }
                        } else {
                            isDown = false;
                            // When moving up with more than a row between the handles, only the
                            // bottom one moves, or loop 2 starts near the screen top.
                            if (rl_bottom.getY() - rl_top.getY() > minHeight) {
                                if (rawY <= minHeight * 2 + UIUtil.getInstance().dpTopx(60)) {
                                    isUp = true;
                                    mHandler_Intercept.removeCallbacksAndMessages(null);
                                    mHandler_Intercept.sendEmptyMessageDelayed(2, 20);
                                } else {
                                    isUp = false;
                                    rl_bottom.setY(move);
                                    setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                                }
                            } else {
                                // At the minimum gap, moving up pushes the top handle ahead, one
                                // row above, while its y stays non-negative; this edge zone is 100
                                // px deeper and starts loop 3.
                                if (rawY <= minHeight * 2 + 100 + UIUtil.getInstance().dpTopx(60)) {
                                    isUp = true;
                                    mHandler_Intercept.removeCallbacksAndMessages(null);
                                    mHandler_Intercept.sendEmptyMessageDelayed(3, 20);
                                } else {
                                    if (move - minHeight >= 0) {
                                        rl_bottom.setY(move);
                                        rl_top.setY(move - minHeight);
                                        setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
                                    }
                                }
                            }
                        }
                        rawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        isUp = false;
                        isDown = false;
                        mHandler_Intercept.removeCallbacksAndMessages(null);
                        rawY = event.getRawY();
                        setLoactionY((int) rl_top.getY(), (int) rl_bottom.getY());
                        break;
                    default:
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Clears every highlight, then picks the range. The climax segment's begin and end lines are
     * mapped through fag.getRealLines and used only when both are positive and neither mapped
     * value is -1; otherwise the range is sentences 0 to 1.
     */
    private void resetUpdateStartEnd() {
        setItemTextColor(Integer.MAX_VALUE, Integer.MAX_VALUE);

        startLine = 0;
        endLine = 1;
        if (fag != null) {
            ClimaxSegment cis = fag.getClimaxSegment();
            if (cis != null && cis.beginLine > 0 && cis.endLine > 0) {
                int[] lines = fag.getRealLines(cis.beginLine, cis.endLine);
                if (lines[0] != -1 && lines[1] != -1) {
                    startLine = lines[0];
                    endLine = lines[1];
                }
            }
        }

        // The handles first go around the first sentence; updateStartEnd then moves them to the
        // chosen range.
        rl_top.setY(textItemHeight - imageItemHeight / 2);
        rl_bottom.setY(textItemHeight * 2 - imageItemHeight / 2);

        updateStartEnd();
    }

    /**
     * Places the handles for startLine..endLine, highlights those rows and scrolls to them; a
     * negative endLine instead highlights only the first sentence and leaves the handles where
     * they are.
     */
    private void updateStartEnd() {
        // 初始化开始和结束位置
        if ((endLine + 1) > 0) {
            // 获取默认区域页面top和bottom值
            final int top = (startLine + 1) * textItemHeight - imageItemHeight / 2;
            int bottom = (endLine + 1 + 1) * textItemHeight - imageItemHeight / 2;
            rl_top.setY(top);
            rl_bottom.setY(bottom);

            // Colours rows startLine + 1 through endLine + 1, the sentence rows; rows outside the
            // range are not reset here.
            for (int i = startLine + 1; i < endLine + 1 + 1; i++) {
                LinearLayout iv = (LinearLayout) ll_main.getChildAt(i);
                if (iv != null) {
                    TextView tv = (TextView) iv.getChildAt(0);

                    tv.setTextColor(Color.parseColor("#fe466e"));
                }
            }
            // 延时滚动sc到指定位置
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Runs 100 ms later and scrolls sc so the top handle's y is at the top of the
                    // viewport.
                    sc.smoothScrollTo(0, top);
                }
            }, 100);
        } else {
            // 默认
            setItemTextColor(Integer.MAX_VALUE, Integer.MAX_VALUE);
            // Child 1 is the first sentence row, or the bottom blank row when there are no
            // sentences.
            LinearLayout iv = (LinearLayout) ll_main.getChildAt(1);
            TextView tv = (TextView) iv.getChildAt(0);
            tv.setTextColor(Color.parseColor("#fe466e"));
        }
    }

    /**
     * 判断截取的歌词段落是否不少于10S
     */
    private boolean isCanRecord() {
        // A whole-song range (-1, -1) skips the check and counts as recordable.
        if (startLine >= 0 && endLine >= 0) {
            List<LyricHelper.LyricSentence> sentences = fag.mLyricView.getAllRealSentences();
            if (sentences == null || sentences.isEmpty()) {
                return false;
            }
            long lineStartTime = 0;
            long lineEndTime = 0;
            // When endLine is past the last sentence, both times stay 0 and the check fails.
            if (sentences.size() > endLine) {
                lineStartTime = sentences.get(startLine).getTimeStart();
                // The range ends where the last word of endLine begins, or at the sentence start
                // when it has no last word, so the final word's own length is not counted.
                lineEndTime = null == sentences.get(endLine).getLastWord() ? sentences.get(endLine)
                        .getTimeStart() : sentences.get(endLine).getLastWord().getTimeBegin();
            }

            // Comparing against 10 * 1000 for a 10-second rule means the times are in
            // milliseconds.
            if (lineEndTime - lineStartTime < 10 * 1000) {
                return false;
            }
        }
        return true;
    }
}
