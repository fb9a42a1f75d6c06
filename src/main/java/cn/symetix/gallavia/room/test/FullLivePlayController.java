/*
 * Live play controller for the full-screen show layout, with its own layout and with lyric views
 * turned off. Each tick updates the 60-second mic-down countdown, moves lyrics to the elapsed play
 * time, and reschedules itself every 500 ms. It then reports the accompaniment length and the
 * remaining time to every TimerListener.
 */
package cn.symetix.gallavia.room.test;

import android.app.Activity;
import android.view.View;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.TimerListener;
import cn.symetix.gallavia.room.fullshow.FullLiveController;

import com.garretra.kshare.lyric.LyricController;

public class FullLivePlayController extends LivePlayController {

    public FullLivePlayController(Activity context, boolean isHost, FullLiveController controller) {
        super(context, isHost, controller);
    }

    @Override
    protected int getViewRes() {
        return R.layout.view_live_play_controller_full;
    }

    @Override
    protected void showLyricView() {

    }

    @Override
    protected void onUpdateTime() {
        // When the accompaniment id is "0" the tick returns before rescheduling, so the update
        // chain stops.
        if (mBanzou != null && "0".equals(mBanzou.bzid)) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        String leftTime;
        if (mDelayDownMicText != null && mDelayDownMicText.getVisibility() == View.VISIBLE && beginDelayDownTime > 0) {
            // Counts down 60 s from beginDelayDownTime, clamped at 0; after 45,300 ms elapsed it
            // shows 14,700 / 1000 = 14.
            long delayTime = 60000L - (currentTime - beginDelayDownTime);
            if (delayTime < 0) {
                delayTime = 0;
            }
            delayTime = delayTime / 1000;
            mDelayDownMicText.setText(String.format("%ds后下麦", delayTime));
        }
        // The play position is the time since beginTime minus a 500 ms offset, never negative.
        long realposition = currentTime - beginTime - 500L;
        if (realposition < 0) {
            realposition = 0;
        }

        ILiveRoomActivity activity = LiveRoomShareObject.getRoomRef();
        // Lyrics advance when no room activity is registered or when the room is not paused.
        if (activity == null || !activity.isPaused()) {
            LyricController.getInstance().updateByTime(realposition, false);
        }
        leftTime = getPlayLeftTime(mBanzou);
        // The next tick is scheduled before the listeners run; when there is no accompaniment,
        // listeners get 0 as its length.
        mHandler.postDelayed(mUpdateTimeTask, 500L);
        for (TimerListener listener : t_listener) {
            listener.onTimer((mBanzou == null ? 0L : mBanzou.bztime), leftTime);
        }
    }

    @Override
    public void showLyricView(boolean show) {

    }
}
