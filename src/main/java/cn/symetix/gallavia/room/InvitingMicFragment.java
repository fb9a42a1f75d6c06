/*
 * Runs the inviter's waiting page for a cross-room mic invitation: the invited user's name, a
 * state line and a cancel button. cancel sends MultiCancelRoom naming the invited user and pops
 * the page. busy shows the refusal and schedules a pop two seconds later on a main-thread handler,
 * and onDestroyView clears that handler. The router and the invite are final and set only by the
 * constructors; when either is null, cancel only closes the page.
 */
package cn.symetix.gallavia.room;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.utils.KShareUtil;

/**
 * The inviter's side of a multi-room mic invitation (after the server acknowledged it): who is
 * invited and a cancel button (multi_cancel_room over the room socket). busy() tells that the
 * invited singer refused or is busy, and closes the page shortly after.
 */
public class InvitingMicFragment extends Fragment {
    /**
     * Milliseconds the refusal stays on screen before busy() closes the page.
     */
    private static final long BUSY_CLOSE_DELAY = 2000;

    private final SocketRouter mRouter;
    private final MicMessage mInvite;
    /**
     * Bound to the main looper, so the delayed close runs on the UI thread; onDestroyView removes
     * everything posted to it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Stored and returned only; neither message this page sends carries it.
     */
    private int mRandom;
    private TextView mState;
    /**
     * Remembers a busy() that came before the view existed, so onCreateView can still show the
     * refusal.
     */
    private boolean mBusy;

    public InvitingMicFragment() {
        this(null, null);
    }

    public InvitingMicFragment(SocketRouter router, MicMessage invite) {
        mRouter = router;
        mInvite = invite;
    }

    public void setRandom(int random) {
        mRandom = random;
    }

    public int getRandom() {
        return mRandom;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(0xCC222233);
        TextView who = new TextView(inflater.getContext());
        who.setTextColor(Color.WHITE);
        // The invited user is the invite's to field, or inviteOtherUser when to is null; cancel
        // uses the same choice, so the page names the user that the cancel message names.
        User invited = mInvite != null ? (mInvite.to != null ? mInvite.to : mInvite.inviteOtherUser) : null;
        who.setText(invited != null ? invited.getFullName() : "");
        mState = new TextView(inflater.getContext());
        mState.setTextColor(0xFFFFD970);
        mState.setText("...");
        Button cancel = new Button(inflater.getContext());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> cancel());
        root.addView(who);
        root.addView(mState);
        root.addView(cancel);
        // busy() ran before the view was built, so the refusal text replaces the placeholder at
        // once.
        if (mBusy) {
            mState.setText(android.R.string.no);
        }
        return root;
    }

    /** The invitation is withdrawn and the page closes. */
    private void cancel() {
        if (mRouter != null && mInvite != null) {
            MicMessage msg = new MicMessage(MicMessage.MicType.MultiCancelRoom, null);
            // Same fallback as the name on screen: to first, otherwise inviteOtherUser.
            msg.inviteOtherUser = mInvite.to != null ? mInvite.to : mInvite.inviteOtherUser;
            mRouter.sendMessage(msg.getSocketMessage(), false);
        }
        // The page closes even when no cancel message could be sent.
        KShareUtil.pop(this);
    }

    /** The invited singer is busy or refused: shown, then the page closes. */
    public void busy() {
        mBusy = true;
        // mState is null until onCreateView; mBusy carries the state over until then.
        if (mState != null) {
            mState.setText(android.R.string.no);
        }
        mHandler.postDelayed(() -> {
            // If the page was already removed, for example by cancel, the delayed close does
            // nothing.
            if (isAdded()) {
                KShareUtil.pop(this);
            }
        }, BUSY_CLOSE_DELAY);
    }

    @Override
    public void onDestroyView() {
        // Drops a pending busy close, so it cannot fire for a page whose view is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
