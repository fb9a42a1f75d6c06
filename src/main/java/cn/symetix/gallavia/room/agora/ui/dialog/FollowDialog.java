/*
 * Builds a small follow prompt in code: the user's round face, the nickname and a follow button. A
 * tap on the button sends a follow request and closes the dialog once the request finishes. The
 * user and room are kept in plain fields set by newInstance, not in the fragment arguments. The
 * status bar text colour comes only from setBarDarkFont and defaults to light, rather than
 * following the theme as the base class does.
 */
package cn.symetix.gallavia.room.agora.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.Toaster;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.User;

/**
 * The room's "follow this user" prompt (LiveDialogUtil.showFollowUserDialog): the user's face and
 * name and a follow button; following goes to the server with the room as its source, then the
 * prompt closes.
 */
public class FollowDialog extends BaseRoomDialog {
    private User mUser;
    private Room mRoom;
    private boolean mBarDarkFont;

    public static FollowDialog newInstance(User user, Room room) {
        FollowDialog dialog = new FollowDialog();
        dialog.mUser = user;
        dialog.mRoom = room;
        return dialog;
    }

    /**
     * Overrides the base setter and keeps the choice here, so the base class's theme fallback is
     * never used.
     */
    public void setBarDarkFont(boolean dark) {
        mBarDarkFont = dark;
    }

    @Override
    protected boolean getBarDarkFont() {
        return mBarDarkFont;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp in pixels: at density 2 the padding is 32 px and the face, four times that, is 128
        // px.
        int pad = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        ImageView face = new ImageView(inflater.getContext());
        int size = pad * 4;
        root.addView(face, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(inflater.getContext());
        name.setGravity(Gravity.CENTER);
        root.addView(name);
        Button follow = new Button(inflater.getContext());
        follow.setText(R.string.do_follow);
        root.addView(follow);

        if (mUser != null) {
            name.setText(mUser.mNickname);
            // circleCrop cuts the avatar round, with no ring.
            GlideApp.with(this).load(mUser.getFace(User.FACE_SIZE.SIM)).circleCrop().into(face);
        }
        follow.setOnClickListener(v -> follow());
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        setStatusBarDarkFont(getBarDarkFont());
    }

    private void follow() {
        // With no user, no account or an anonymous account there is no follow to send, so the
        // dialog just closes.
        if (mUser == null || Session.getCurrentAccount() == null || Session.getCurrentAccount().isAnonymous()) {
            dismissAllowingStateLoss();
            return;
        }
        UserRelationship relationship = new UserRelationship();
        relationship.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                // The request may finish after the dialog has gone: the toast needs an activity
                // for getString, and dismissing needs the fragment to still be added.
                if (getActivity() != null) {
                    Toaster.showShortToast(getString(R.string.follow_followed));
                }
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        });
        if (mRoom != null) {
            // With a room, the follow names the room's rid as its source.
            relationship.follow(mUser.mUid, "rid", mRoom.rid);
        } else {
            relationship.follow(mUser.mUid);
        }
    }
}
