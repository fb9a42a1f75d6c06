package cn.symetix.gallavia.room.game.guess;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

import cn.symetix.gallavia.room.game.guess.event.GuessEvent;

/**
 * The guessing game's floating icon in a room: the betting time left, counted down each second
 * (GuessEvent 5 a second, GuessEvent 2 when betting closes), or no limit. A tap opens the game
 * (set by GuessController).
 */
public class GuessView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int remain;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remain <= 0) {
                return;
            }
            remain--;
            EventBus.getDefault().post(new GuessEvent(5));
            show();
            if (remain > 0) {
                handler.postDelayed(this, 1000);
            } else {
                EventBus.getDefault().post(new GuessEvent(2));
            }
        }
    };

    public GuessView(Context context) {
        this(context, null);
    }

    public GuessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF7B3FE4);
        setText("?");
    }

    /** Counts down from the given seconds; 0 shows betting closed. */
    public void setTotalTime(int seconds) {
        handler.removeCallbacks(tick);
        remain = Math.max(0, seconds);
        show();
        if (remain > 0) {
            handler.postDelayed(tick, 1000);
        }
    }

    public void setTotalTimeNoLimit() {
        handler.removeCallbacks(tick);
        remain = 0;
        setText("?");
    }

    public void stopTimeDown() {
        handler.removeCallbacks(tick);
    }

    private void show() {
        setText(String.format(Locale.US, "? %02d:%02d", remain / 60, remain % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimeDown();
    }
}
