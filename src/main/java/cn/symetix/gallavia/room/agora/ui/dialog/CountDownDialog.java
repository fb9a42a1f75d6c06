/*
 * Shows a ten-second prompt and turns the user's choice, or the timeout, into one room action
 * posted on the EventBus. The newInstance variant used fills the fields that decide the branch in
 * answer: type 3 starts a song, invite with an inviter answers an invitation, and anything else
 * confirms the mic with micId. The CountDownTimer rewrites the message each second and answers
 * when it finishes. answered makes whichever of the button and the timer comes first the only one
 * that counts.
 */
package cn.symetix.gallavia.room.agora.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import org.greenrobot.eventbus.EventBus;

import cn.symetix.gallavia.room.agora.event.MicEvent;
import cn.symetix.gallavia.room.message.Banzou;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;

/**
 * The multi room's "your turn" prompt with a countdown:
 * type 1 (video) / 2 (audio) with a mic id: the server opened a mic for me, confirm it (ConfirmMic);
 * type 1 / 2 with a user: that user invites me to the mic, accept or refuse (MicEvent 6);
 * type 3: my song is up, start singing (SingReady) or give it up (XCancelSong).
 * Running out of time counts as the default answer: refuse the mic, start the song.
 * Socket messages go to the room fragment as MicEvent 19.
 */
public class CountDownDialog extends DialogFragment {
    public static final String TAG = "CountDownDialog";
    /**
     * Countdown length in seconds; it is also the number shown before the first tick.
     */
    private static final int SECONDS = 10;

    private int type;
    private String micId;
    private String songId;
    private Banzou banzou;
    private User inviter;
    /**
     * Only the inviter variant sets it; true routes answer to the invitation reply.
     */
    private boolean invite;
    /**
     * Set by the first answer so that a button press and the timer finishing cannot both post.
     */
    private boolean answered;
    private CountDownTimer timer;

    public static CountDownDialog newInstance(int type, String micId) {
        CountDownDialog dialog = new CountDownDialog();
        dialog.type = type;
        dialog.micId = micId;
        return dialog;
    }

    public static CountDownDialog newInstance(int type, User inviter, boolean invite) {
        CountDownDialog dialog = new CountDownDialog();
        dialog.type = type;
        dialog.inviter = inviter;
        dialog.invite = invite;
        return dialog;
    }

    public static CountDownDialog newInstance(int type, String songId, Banzou banzou, String micId) {
        CountDownDialog dialog = new CountDownDialog();
        dialog.type = type;
        dialog.songId = songId;
        dialog.banzou = banzou;
        dialog.micId = micId;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title())
                .setMessage(message(SECONDS))
                .setPositiveButton(android.R.string.ok, (d, w) -> answer(true))
                .setNegativeButton(android.R.string.cancel, (d, w) -> answer(false))
                .create();
        dialog.setCanceledOnTouchOutside(false);
        timer = new CountDownTimer(SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long left) {
                // left is in milliseconds and truncates to whole seconds: with 4,600 ms left the
                // prompt shows 4s.
                dialog.setMessage(message((int) (left / 1000)));
            }

            @Override
            public void onFinish() {
                // The timeout's default answer is true for a song (start singing) and false for a
                // mic (refuse).
                answer(type == 3);
            }
        }.start();
        return dialog;
    }

    private String title() {
        if (type == 3) {
            return banzou != null && banzou.name != null ? banzou.name : "";
        }
        if (invite && inviter != null) {
            return inviter.mNickname;
        }
        return "";
    }

    private String message(int seconds) {
        // The symbol shows the kind of prompt: a song, a video mic, or any other mic.
        String what = type == 3 ? "♪" : type == 1 ? "▶" : "🎤";
        return what + " " + seconds + "s";
    }

    /** Sends the answer once, then closes. */
    void answer(boolean yes) {
        if (answered) {
            return;
        }
        answered = true;
        // Stops the timer so that no further ticks rewrite a dialog that is closing.
        if (timer != null) {
            timer.cancel();
        }
        // Accept or Refuse is used only by the two mic branches; the song branch chooses its
        // message type instead.
        BaseMessage.ACKType ack = yes ? BaseMessage.ACKType.Accept : BaseMessage.ACKType.Refuse;
        if (type == 3) {
            MicMessage msg = new MicMessage(yes ? MicMessage.MicType.SingReady : MicMessage.MicType.XCancelSong,
                    LiveRoomShareObject.getInstance().getRoom());
            msg.mSongId = songId;
            msg.mMicId = micId;
            msg.mBanzou = banzou;
            EventBus.getDefault().post(new MicEvent(19, msg));
        } else if (invite) {
            // isAdmin is false because the reply comes from the invited user, not from an admin's
            // list.
            EventBus.getDefault().post(new MicEvent(6, inviter, ack, false));
        } else {
            MicMessage msg = new MicMessage(MicMessage.MicType.ConfirmMic, LiveRoomShareObject.getInstance().getRoom());
            msg.mMicId = micId;
            msg.mAckType = ack;
            EventBus.getDefault().post(new MicEvent(19, msg));
        }
        // answer can run from the timer after the fragment has gone, so it dismisses only while
        // the fragment is still added.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a destroyed dialog's timer from answering later.
        if (timer != null) {
            timer.cancel();
        }
    }
}
