/*
 * Shows a prize-wheel dialog built from a list of LuckyBean entries. The chained setters must run
 * before onActivityCreated, which reads the list, level and control flag once to build the wheel.
 * If no list was given, it builds six placeholders, loads each entry's image into a rotated slot,
 * and registers the turn-end callback. A spin starts from startTurning with a target gid, or from
 * the start button, which calls the start listener or spins a fixed count. When the wheel stops,
 * onTurnFinished shows a prize or no-prize image chosen by mGid, then calls the end listener.
 */
package cn.symetix.gallavia.game.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.game.test.LuckyBean;
import cn.symetix.gallavia.game.widget.LuckyLayout;

import cn.gallavia.blackbeauty.base.ui.BaseDialogFragment;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LuckyDialogFragment extends BaseDialogFragment {

    /**
     * Stays null until setLuckyBeanList is called. onActivityCreated swaps a null list for
     * placeholders.
     */
    private List<LuckyBean> mList = null;
    private int mLevel;
    private boolean mEnableControl;
    /**
     * Result of the latest startTurning call. A value of 0, the default, makes onTurnFinished show
     * the no-prize image.
     */
    private int mGid = 0;

    @BindView(R.id.luckyLayout)
    LuckyLayout luckyLayout;

    @BindView(R.id.start)
    ImageView startTurn;

    private OnStartClickListener mStartListener = null;
    private OnEndListener mEndListener = null;

    public static LuckyDialogFragment newInstance() {
        return new LuckyDialogFragment();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_dialog_lucky, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    public LuckyDialogFragment setLuckyBeanList(List<LuckyBean> list) {
        mList = list;
        return this;
    }

    public LuckyDialogFragment setLevel(int level) {
        this.mLevel = level;
        return this;
    }

    public LuckyDialogFragment enableControl(boolean enable) {
        mEnableControl = enable;
        return this;
    }

    /**
     * Finds the index of the first bean whose id equals gid as text, leaving 0 when nothing
     * matches. It then turns by seconds*10 + (6 - index). For example, a match at index 2 with
     * seconds 5 gives 54.
     */
    public void startTurning(int gid, int seconds) {
        mGid = gid;
        int count = 0;
        for(int i = 0; i < mList.size(); ++i) {
            LuckyBean ben = mList.get(i);
            ULog.d("SocketRouter", "find gid: " + gid + "; ben.id: " + ben.id);
            if(ben != null && ben.id.equals("" + gid)) {
                count = i;
                break;
            }
        }
        ULog.d("SocketRouter", "start turning: " + count);
        count =  (seconds * 10 + (6 - count));
        luckyLayout.turnByCount(count, seconds);
    }

    public LuckyDialogFragment setStartListener(OnStartClickListener listener) {
        mStartListener = listener;
        return this;
    }

    public LuckyDialogFragment setEndListener(OnEndListener listener) {
        mEndListener = listener;
        return this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Taps outside the dialog do not dismiss it, so a spin cannot be cut off that way.
        getDialog().setCanceledOnTouchOutside(false);
        if(mList == null) {
            mList = new ArrayList<>();
            for (int i = 0; i < 6; ++i) {
                LuckyBean b = new LuckyBean();
                b.text = "Gift_" + i;
                mList.add(b);
            }
        }
        // Each of these reads the fields set by the chained setters, so later setter calls do not
        // reach the wheel.
        luckyLayout.setBackground(mLevel);
        luckyLayout.setRotationType(0);
        luckyLayout.getLuckyWheelView().setCount(mList.size());
        luckyLayout.getLuckyWheelView().setData(mList);
        luckyLayout.setTurnEndListener(()-> {
            onTurnFinished();
        });
        // Every image is rotated by the sum of the slot angles before it. If getAngle() returned
        // 60, the rotations would be 0, 60, 120 and so on. The image list needs at least
        // mList.size() entries.
        float start = 0.0f;
        for (int i = 0; i < mList.size(); ++i) {
            ((ImageView)luckyLayout.getLuckyWheelView().getImageList().get(i)).setRotation(start);
            ULog.d("SocketRouter", "loadimage: " + mList.get(i).url);
            GlideApp.with(this).load(mList.get(i).url).error(R.drawable.xiexie).into((ImageView)luckyLayout.getLuckyWheelView().getImageList().get(i));
            start += luckyLayout.getLuckyWheelView().getAngle();
        }

        if(mEnableControl) {
            // The button is hidden once clicked, on either branch, and only onTurnFinished shows
            // it again. That blocks a second start while the wheel turns.
            startTurn.setVisibility(View.VISIBLE);
            startTurn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mStartListener != null) {
                        mStartListener.onStartClick();
                    } else {
                        Random r = new Random();
                        // With no start listener, it spins a fixed 53 counts over 5 seconds.
                        int count = 53;
                        luckyLayout.turnByCount(count, 5);
                    }
                    startTurn.setVisibility(View.GONE);
                }
            });
        } else {
            startTurn.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the result image from mGid before showing the button, then notifies the end listener
     * if one is set.
     */
    final void onTurnFinished() {
        if(mGid == 0) {
            startTurn.setImageResource(R.drawable.luck_get_no);
        } else {
            startTurn.setImageResource(R.drawable.luck_get_gift);
        }
        startTurn.setVisibility(View.VISIBLE);
        if(mEndListener != null) {
            mEndListener.onEnd();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // getDialog().getWindow() can be null, so the dim change is skipped in that case.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.0f;//背景黑暗度
            window.setAttributes(params);
        }
    }

    /**
     * 设置转盘停止后的监听
     */
    public interface OnEndListener {
        void onEnd();
    }

    /**
     * 设置开始点击后的监听
     */
    public interface OnStartClickListener {
        void onStartClick();
    }
}
