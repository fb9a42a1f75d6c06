/*
 * Lists room users with a rank, an avatar, a nickname and an invite button, and remembers which
 * users were invited. Invited users are kept in a map keyed by mUid. The add and remove methods
 * change the map and refresh the list, and bindData reads it to label each button.
 */
package cn.symetix.gallavia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.garretra.kshare.GlideApp;

import java.util.Collection;
import java.util.HashMap;

public class RoomUserAdapter extends BaseRecyclerAdapter<User> {
    private ICallBack callBack;

    /**
     * Key is User.mUid; users with an empty uid are never stored.
     */
    private HashMap<String, User> hasInvitedUser = new HashMap<>();

    public RoomUserAdapter(Context context, int resLayoutId) {
        super(context, resLayoutId);
    }

    public void addInvitedUser(User user) {
        if (TextUtils.isEmpty(user.mUid)) {
            return;
        }
        // A repeat add keeps the User stored first and skips the refresh.
        if (hasInvitedUser.containsKey(user.mUid)) {
            return;
        }
        hasInvitedUser.put(user.mUid, user);
        notifyDataSetChanged();
    }

    public void removeInvitedUserByUid(String user) {
        hasInvitedUser.remove(user);
        notifyDataSetChanged();
    }


    public void removeInvitedUserByMid(String user) {
        // Searches linearly for the first invited user whose mMicId matches, then removes that
        // user by uid. The list refreshes even when no match is found.
        Collection<User> entries = hasInvitedUser.values();
        String uid = null;
        for (User user1 : entries) {
            if (TextUtils.equals(user1.mMicId, user)) {
                uid = user1.mUid;
                break;
            }
        }
        if (!TextUtils.isEmpty(uid)) {
            hasInvitedUser.remove(uid);
        }
        notifyDataSetChanged();
    }

    @Override
    public void bindData(RecyclerViewHolder holder, final User user, int position) {

        // The label reads "invited" when this uid is in the map and "invite" otherwise.
        holder.setText(R.id.tvAgree, hasInvited(user) ? "已邀请" : "邀请");

        // The rank shown is one-based: position 0 displays 1.
        holder.setText(R.id.tvOrder, String.valueOf(position + 1));

        GlideApp.with(mContext)
                .load(user.getFace(null))
                .circleCrop()
                .placeholder(R.drawable.default_ovaled)
                .into((ImageView) holder.getView(R.id.avatar));

        holder.setText(R.id.userName, user.mNickname);

        // Taps are forwarded only if setCallBack has been called. The adapter itself does not
        // change the invite map here.
        holder.getView(R.id.tvAgree).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (callBack != null) {
                    callBack.onAgreeClick(user);
                }
            }
        });
    }


    public boolean hasInvited(User user) {
        return hasInvitedUser.containsKey(user.mUid);
    }


    public void setCallBack(ICallBack callBack) {
        this.callBack = callBack;
    }

    public interface ICallBack {
        void onAgreeClick(User user);
    }


}
