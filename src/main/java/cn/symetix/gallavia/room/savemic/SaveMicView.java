/*
 * Displays a running save-mic round in the live room. It shows the two sides' scores in a progress
 * bar, a countdown clock and two buttons. Round data comes from a LiveGame.DataBM object, either
 * through the constructor or through updateData, which passes baoScore and tiScore to the progress
 * view. start() runs a Timer that fires every second and hands each tick to a Handler, which
 * renders the remaining time and decrements it until it reaches zero. stop() or detaching the view
 * cancels the timer. Each button sends a save or kill gift to the user at the room's primary live
 * object.
 */
package cn.symetix.gallavia.room.savemic;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;

import com.garretra.kshare.requestobjs.LiveGame;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

public class SaveMicView extends LinearLayout {
    private static final String TAG = "SaveMicView";
    @BindView(R.id.tv_save)
    public TextView tv_save;
    @BindView(R.id.tv_kill)
    public TextView tv_kill;
    //倒计时
    @BindView(R.id.tv_count_down_time)
    public TextView tv_count_down_time;
    @BindView(R.id.saveMicProgressView)
    public SaveMicProgressView saveMicProgressView;

    int s1;
    int s2;

    /**
     * A single Timer serves the whole life of the view. A cancelled Timer cannot be rescheduled,
     * so calling start() after stop(), after a detach or after the countdown has finished throws
     * IllegalStateException.
     */
    Timer timer = new Timer();

    /**
     * Created on the constructing thread, so each tick's UI update runs on that thread's looper.
     */
    Handler mHandler = new Handler();

    LiveGame.DataBM data;
    /**
     * With this XML constructor data stays null until updateData is called, and start() requires
     * data to be set.
     */
    public SaveMicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public SaveMicView(Context context, LiveGame.DataBM data) {
        super(context);
        this.data = data;
        initView();
    }

    /**
     * data must not be null; only its two score fields are pushed to the view here, while the
     * countdown reads duration and round_escaped later in start().
     */
    public void updateData(LiveGame.DataBM data){
        this.data = data;
        saveMicProgressView.setScore(data.baoScore, data.tiScore);
    }

    private void initView() {
        // The layout is inflated without a parent and then added as a child, so its root sits
        // inside this LinearLayout. The views are bound against that inflated child.
        View view = View.inflate(getContext(), R.layout.layout_savemic, null);
        ButterKnife.bind(this, view);
        addView(view);

        // inflated from XML there is no data yet
        if (data != null) {
            updateData(data);
        }

    }
    int durationTemp;
    public void start(){
        // Remaining seconds are duration minus round_escaped; for example, 180 − 45 gives 135.
        durationTemp = data.duration - data.round_escaped;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(() -> {
                    if(getContext() == null){
                        return;
                    }
                    // The seconds are treated as epoch milliseconds and formatted in UTC, so 135
                    // shows as "02 : 15". Only minutes are shown, so whole hours are dropped: 3600
                    // shows as "00 : 00". The multiplication is done in int, so it only works
                    // below about 2,147,483 seconds.
                    Date date = new Date(durationTemp*1000);
                    SimpleDateFormat formatter = new SimpleDateFormat("mm : ss");
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    tv_count_down_time.setText(formatter.format(date));
                    // Zero is displayed before the timer is cancelled. A starting value below zero
                    // never equals zero, so in that case the countdown keeps running until stop()
                    // is called.
                    if(durationTemp == 0){
                        timer.cancel();
                        return;
                    }
                    durationTemp--;

                });
            }
        }, 0, 1000);

    }
    public void stop(){
        timer.cancel();
    }
    /**
     * Cancelling on detach stops the timer from touching the view after it leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    /**
     * The click does nothing unless the context is an ILiveRoomActivity whose fragment exists and
     * whose primary live object has a user. In that case it sends a SAVEMIC_SAVE gift to that
     * user.
     */
    @OnClick(R.id.tv_save)
    public void addP1(View view){
        if(getContext() instanceof ILiveRoomActivity){
            ILiveRoomActivity activity =  (ILiveRoomActivity)getContext();
            NormalLiveRoomFragment f = activity.getSimpleLiveRoomFragment();
            if(f != null){
                LiveObject user =f.findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
                User uu = null;
                if(user != null){
                    uu = user.getUser();
                }
                if(uu != null){
                    f.sendGiftForBM(uu, SendGiftBottomDialog.SendGiftType.SAVEMIC_SAVE);
                }
            }
        }

    }
    /**
     * Follows the same guards as addP1 but sends a SAVEMIC_KILL gift.
     */
    @OnClick(R.id.tv_kill)
    public void addP2(View view){
        if(getContext() instanceof ILiveRoomActivity){
            ILiveRoomActivity activity =  (ILiveRoomActivity)getContext();
            NormalLiveRoomFragment f = activity.getSimpleLiveRoomFragment();
            if(f != null){
                LiveObject user =f.findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
                User uu = null;
                if(user != null){
                    uu = user.getUser();
                }
                if(uu != null){
                    f.sendGiftForBM(uu, SendGiftBottomDialog.SendGiftType.SAVEMIC_KILL);
                }
            }
        }
    }
}
