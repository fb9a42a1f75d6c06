/*
 * Shows another room's mic invitation to the singer on the mic and sends one answer for it.
 * setData stores the inviter and the random value and starts a per-second countdown. The accept
 * button, the refuse button and the end of the countdown all go through answer. answer cancels the
 * timer, sends a MultiConfirmRoom message that names the inviter and carries the ack, resets the
 * scale-in and hides the view. At most one timer exists at a time: a new countdown, an answer,
 * onDestroy and detaching from the window each cancel it.
 */
package cn.symetix.gallavia.room;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveObjectController;

/**
 * The invitation shown to the singer on the mic when a singer of another room invites them to
 * join mics (multi-room): who invites, a countdown of the invitation's delay (seconds), and
 * accept / refuse, answered over the room socket (multi_confirm_room with ack accept or refuse).
 * When the countdown runs out the invitation is refused.
 */
public class InviteeMicView extends LinearLayout {
    private final TextView mText;
    private final TextView mCountdown;
    /**
     * Set from outside through setRouter and cleared by onDestroy; while it is null, answer sends
     * nothing.
     */
    private SocketRouter mRouter;
    private LiveObjectController mLiveObjectController;
    private User mFrom;
    /**
     * Stored by setData and only read back through getRandom; no message sent here carries it.
     */
    private int mRandom;
    /**
     * The one running countdown, or null; cancelCountdown nulls it so a later setData never leaves
     * two timers ticking.
     */
    private CountDownTimer mTimer;

    public InviteeMicView(Context context) {
        this(context, null);
    }

    public InviteeMicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InviteeMicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The children stack vertically in this order: name, countdown, then a row holding the two
        // buttons.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // ARGB colour with alpha 0xCC, so the background is a translucent dark panel over the
        // room.
        setBackgroundColor(0xCC222233);
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mCountdown = new TextView(context);
        mCountdown.setTextColor(0xFFFFD970);
        LinearLayout buttons = new LinearLayout(context);
        Button accept = new Button(context);
        accept.setText(android.R.string.ok);
        // Both buttons go through answer, so a tap also stops the countdown and hides the view.
        accept.setOnClickListener(v -> answer(BaseMessage.ACKType.Accept));
        Button refuse = new Button(context);
        refuse.setText(android.R.string.cancel);
        refuse.setOnClickListener(v -> answer(BaseMessage.ACKType.Refuse));
        buttons.addView(accept);
        buttons.addView(refuse);
        addView(mText);
        addView(mCountdown);
        addView(buttons);
    }

    public void setRouter(SocketRouter router) {
        mRouter = router;
    }

    public void setLiveObjectController(LiveObjectController controller) {
        mLiveObjectController = controller;
    }

    public LiveObjectController getLiveObjectController() {
        return mLiveObjectController;
    }

    /** The inviting singer, the invitation kind (random) and how long it stands (seconds). */
    public void setData(User from, int random, int delay) {
        mFrom = from;
        mRandom = random;
        // A null inviter shows an empty name, and answer later sends nothing because mFrom is
        // null.
        mText.setText(from != null ? from.getFullName() : "");
        // Each call restarts the countdown from delay and replaces any timer that is still
        // running.
        startCountdown(delay);
    }

    public int getRandom() {
        return mRandom;
    }

    private void startCountdown(int seconds) {
        // The older timer is cancelled first; otherwise its onFinish could refuse the new
        // invitation.
        cancelCountdown();
        // A delay of zero or less shows no countdown and starts no timer, so the invitation waits
        // for a button press.
        if (seconds <= 0) {
            mCountdown.setText("");
            return;
        }
        mCountdown.setText(String.valueOf(seconds));
        // The total is in milliseconds with one tick per second; for example a delay of 10 gives
        // 10000 ms.
        mTimer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 9400 ms left shows (9400+999)/1000 = 10, and 8990 ms
                // shows 9, so 0 never shows while time remains.
                mCountdown.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // Letting the countdown run out counts as a refusal and is sent like a tap on
                // refuse.
                answer(BaseMessage.ACKType.Refuse);
            }
        };
        mTimer.start();
    }

    private void answer(BaseMessage.ACKType ack) {
        // The timer is cancelled before sending, so a pending onFinish cannot send a second
        // answer.
        cancelCountdown();
        // Without a router or an inviter no message goes out, but the view still resets and hides
        // below.
        if (mRouter != null && mFrom != null) {
            // No room object is passed; the inviting user in inviteOtherUser identifies which
            // invitation is answered.
            MicMessage msg = new MicMessage(MicMessage.MicType.MultiConfirmRoom, null);
            msg.inviteOtherUser = mFrom;
            msg.mAckType = ack;
            mRouter.sendMessage(msg.getSocketMessage(), false);
        }
        // Clears a scale-in that may still be running, so the hidden view keeps full scale and
        // alpha.
        stopAnimal();
        setVisibility(GONE);
    }

    /** Shows the invitation with a short scale-in. */
    public void startAnim() {
        // Starts from 60% scale and fully transparent, then grows to full size and opacity over
        // 300 ms.
        setScaleX(0.6f);
        setScaleY(0.6f);
        setAlpha(0f);
        animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(300).start();
    }

    public void stopAnimal() {
        // The running animation is cancelled first and full scale and alpha restored, so an
        // interrupted scale-in does not leave the view small or faded.
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        setAlpha(1f);
    }

    public void onDestroy() {
        cancelCountdown();
        stopAnimal();
        // With the router gone, a later answer sends nothing and only hides the view.
        mRouter = null;
    }

    private void cancelCountdown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached view drops its countdown, so onFinish cannot send a refusal after the view
        // has left the screen.
        cancelCountdown();
        super.onDetachedFromWindow();
    }
}
