/*
 * Builds and drives the lucky-wheel dialog view: the constructor inflates the layout, binds
 * luckyLayout and sizes it from the background image's pixel dimensions. Callers chain
 * setLuckyBeanList, setLevel, enableControl and the listener setters, then call updateView, which
 * fills the wheel, hooks the turn-end callback and either arms the pointer or shows a waiting tip.
 * startTurning later finds the slot whose id matches the given gid and spins the wheel to land on
 * it, and the end callback reads that stored gid to pick the result tip. clean drops the Activity,
 * after which tip and image updates that check it are skipped.
 */
package cn.symetix.gallavia.game.view;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.game.test.LuckyBean;
import cn.symetix.gallavia.game.widget.LuckyLayout;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LuckyDialogViewController {
    private static final String TAG = "LuckyDialogViewController";
    @BindView(R.id.lucky_layout)
    LuckyLayout luckyLayout;
    private View mView;
    private Activity mContext;
    private List<LuckyBean> mList = null;
    // 女神的level
    private int mLevel;
    // 是否女神操作
    private boolean mEnableControl;
    // 模拟的转动时间
    private int mTurnTime = 5;
    // 模拟的gid
    private int mGid = 0;

    private OnStartClickListener mStartListener = null;
    private OnEndListener mEndListener = null;


    public static LuckyDialogViewController newInstance(Activity context) {
        return new LuckyDialogViewController(context);
    }

    private LuckyDialogViewController(Activity activity) {
        mContext = activity;
        // Inflating comes first because the bind inside createView sets luckyLayout, which the
        // sizing below writes to.
        mView = createView(activity.getLayoutInflater(), null);
        // 根据背景计算宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置为true,只解析图片尺寸，不生成Bitmap对象
        options.inJustDecodeBounds = true;
        // 解析获取原始大小
        BitmapFactory.decodeResource(activity.getResources(), R.drawable.nrm_bg_lucky, options);
        // 原始宽度
        int width = options.outWidth;
        // A background wider than the screen is narrowed to screen width minus 96 px; a narrower
        // one keeps its own width.
        if (width > DisplayUtils.getDisplayWidth(activity)) {
            // 根据屏幕宽度适配(减个左右padding)
            width = DisplayUtils.getDisplayWidth(activity) - 96;
        }
        // 原始高度
        int height = options.outHeight;
        // 等比例计算高度
        int realHeight = height * width / options.outWidth;
        // 设置imageview宽高
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, realHeight);
        luckyLayout.setLayoutParams(lp);
    }

    public View getView() {
        return mView;
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_dialog_lucky, container, false);
        ButterKnife.bind(this, view);
        return view;
    }


    public LuckyDialogViewController setLuckyBeanList(List<LuckyBean> list) {
        this.mList = list;
        return this;
    }

    public LuckyDialogViewController setLevel(int level) {
        this.mLevel = level;
        return this;
    }

    public LuckyDialogViewController enableControl(boolean value) {
        this.mEnableControl = value;

        return this;
    }

    // 设置百宝熊转盘转动时间
    public void setTurnTime(int time){
        // Zero or negative times fall back to the default of 5.
        mTurnTime = time <= 0 ? 5 : time;
    }

    // 开始转动(模拟的后台数据)
    public void startTurning(int gid){
        // Stays 0 when no item id matches gid, so the spin then targets the first slot.
        int to = 0;
        // 模拟的游戏停止时间
        mGid = gid;
        // l = 1,7(+6),13(+12)..
        for (int i = 0; i < mList.size(); i++) {
            LuckyBean ben = mList.get(i);
            String id = ben.id;
            ULog.d("SocketRouter","find gid: " + gid + "; ben.id: " + ben.id );
            // Item ids are strings, so the gid is compared as its decimal text.
            if(TextUtils.equals(id, ""+ gid)){
                to = i;
                break;
            }
        }
        ULog.d("SocketRouter", "start turning: " + to + "; time: " + mTurnTime);
        // 转盘按列表格数计算
        int slots = mList.isEmpty() ? 6 : mList.size();
        // Rounds mTurnTime*10 down to a whole number of turns and adds slots - to steps; e.g. time
        // 5, 6 slots, target 2: 50 - 50%6 = 48, plus 4 gives 52. A target of 0 adds one full extra
        // turn.
        int count = mTurnTime*10 - (mTurnTime*10)%slots + (slots -to);
        luckyLayout.turnByCount(count , mTurnTime);
        // The countdown is closed as soon as the spin is started.
        closeCountDown();
    }

    public LuckyDialogViewController setStartListener(OnStartClickListener listener) {
        this.mStartListener = listener;
        return this;

    }

    public LuckyDialogViewController setEndListener(OnEndListener listener) {
        this.mEndListener = listener;
        return this;

    }

    public void updateView() {
        // With no list set, six placeholder gifts labelled Gift_0 to Gift_5 are created, so the
        // wheel and a later startTurning have slots to work with.
        if (mList == null) {
            // 生成默认的gift
            mList = new ArrayList<LuckyBean>();
            for (int i = 0; i < 6; i++) {
                LuckyBean bean = new LuckyBean();
                bean.text = "Gift_" + i;
                mList.add(bean);
            }
        }
        luckyLayout.setBackgroundAndLevel(mLevel);
        luckyLayout.setRotationType(0);
        // 设置转盘数量
        luckyLayout.getLuckyWheelView().setCount(mList.size());
        luckyLayout.getLuckyWheelView().setData(mList);
        luckyLayout.setTurnEndListener(() -> {
            // mGid still 0 means startTurning was not called or was given 0, which is shown as no
            // prize.
            if (mGid == 0) {
                // 没有中奖
                if (mContext != null) {
                    luckyLayout.setLuckyCenterTip(mContext.getResources().getString(R.string.thanks_take_part_in));
                }
                luckyLayout.setCountDownVisible(false);
            } else {
                // 中奖了
                if (mContext != null) {
                    luckyLayout.setLuckyCenterTip(mContext.getResources().getString(R.string.hit_the_jackpot));
                }
                luckyLayout.setCountDownVisible(false);
            }
            if (mEndListener != null) {
                mEndListener.onEnd();
            }
        });

        // 每份角度
        float angle = 0;

        // Each image is rotated by the running sum of the wheel's per-slot angle, so item i sits
        // at i times that angle.
        for (int i = 0; i < mList.size(); i++) {
            ImageView imageView = (ImageView) luckyLayout.getLuckyWheelView().getImageList().get(i);
            imageView.setRotation(angle);
            ULog.d("SocketRouter", "loadimage: " + mList.get(i).url);
            if (mContext != null) {
                // A failed load shows the fallback drawable; loading is skipped once clean has
                // cleared mContext.
                GlideApp.with(mContext).load(mList.get(i).url).error(R.drawable.xiexie).into((ImageView) luckyLayout.getLuckyWheelView().getImageList().get(i));
            }
            angle += luckyLayout.getLuckyWheelView().getAngle();
        }


        if (mEnableControl) {
            if (mContext != null) {
                luckyLayout.setLuckyCenterTip(mContext.getResources().getString(R.string.draw_lottery));
            }
            luckyLayout.getLuckyPointer().setEnabled(true);
            luckyLayout.getLuckyPointer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a start listener the wheel spins a fixed 53 steps with time 5
                    // locally.
                    if (mStartListener != null) {
                        mStartListener.onStartClick();
                    } else {
                        new Random();
                        luckyLayout.turnByCount(53, 5);
                    }
                    // Disabling the pointer after the first tap blocks a second start until
                    // updateView enables it again.
                    luckyLayout.getLuckyPointer().setEnabled(false);
                    luckyLayout.setCountDownVisible(false);
                }
            });
        } else {
            if (mContext != null) {
                luckyLayout.setLuckyCenterTip(mContext.getResources().getString(R.string.waiting_lottery));
            }
            // Viewers without control only see the waiting tip and cannot start the wheel.
            luckyLayout.getLuckyPointer().setEnabled(false);
        }

    }

    // 设置倒计时
    public void setCountDown(int time){
        // Both countdown methods do nothing when the layout was not bound.
        if(luckyLayout != null){
            luckyLayout.setCountDown(time);
        }
    }
    public void closeCountDown(){
        if(luckyLayout != null){
            luckyLayout.closeCountDown();
        }
    }


    public interface OnStartClickListener {
        void onStartClick();
    }

    public interface OnEndListener {
        void onEnd();
    }

    public void clean() {
        // Only the Activity reference is dropped; the view and listeners stay, and the tip and
        // image steps that check mContext stop.
        mContext = null;
    }
}
