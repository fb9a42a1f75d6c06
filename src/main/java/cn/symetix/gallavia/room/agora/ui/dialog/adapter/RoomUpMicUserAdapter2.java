/*
 * Lists mic seat occupants as rows combining an avatar with a title line built by TitleController.
 * Occupied seats load the user's face and a title holding the lowkey flags, nickname and level.
 * Empty seats show a sofa icon and an empty title area. Clicks are forwarded to an
 * OnUserClickListener only for occupied seats.
 */
package cn.symetix.gallavia.room.agora.ui.dialog.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.agora.listener.OnUserClickListener;
import cn.symetix.gallavia.room.gift.CircleImageView;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.garretra.kshare.GlideApp;

import java.util.ArrayList;

public class RoomUpMicUserAdapter2 extends BaseRecyclerAdapter<RoomUserStatus> {
    private OnUserClickListener<RoomUserStatus> onUserClickListener;

    public RoomUpMicUserAdapter2(Context context, int itemLayout) {
        super(context, itemLayout);
        mDataList = new ArrayList<>();
    }

    @Override
    public void bindData(RecyclerViewHolder viewHolder, final RoomUserStatus userStatus, int position) {
        CircleImageView avatar = (CircleImageView) viewHolder.getView(R.id.ivAvatar);
        User user = userStatus.getUser();
        if(user != null) {
            // The name color is resolved from the bb_text_normal_color theme attribute, with
            // bb_text_normal also passed in. It is computed only for occupied seats, where it is
            // used.
            int normalColor = AttrsUtils.getValueOfColorAttrDefault(mContext,R.attr.bb_text_normal_color, R.color.bb_text_normal);

            GlideApp.with(getContext()).load(userStatus.getUser().getFace(null)).placeholder(R.drawable.default_ovaled).into(avatar);
            TitleController.getInstance("礼物面板", viewHolder.getView(R.id.ll_title))
                    .lowKey(user.getExtension().lowkey, user.getExtension().peerage_lowkey)
                    .titleW(user.mNickname, 14, normalColor, 1.0f)
                    .level(user.mLevel);
        } else {
            GlideApp.with(getContext()).load(R.drawable.icon_sofa).into(avatar);
            ViewGroup viewGroup = (ViewGroup) viewHolder.getView(R.id.ll_title);
            // Clearing the children of ll_title keeps an empty seat from showing anything left by
            // an earlier bind of this holder.
            viewGroup.removeAllViews();
        }

        viewHolder.getView(R.id.rootView).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Empty seats return before the listener is checked, so the listener only ever
                // receives statuses that have a user.
                if (userStatus.getUser() == null)
                    return;
                if (onUserClickListener != null) {
                    onUserClickListener.onUserClick(userStatus);
                }
            }
        });
    }

    public void setOnUserClickListener(OnUserClickListener<RoomUserStatus> onUserClickListener) {
        this.onUserClickListener = onUserClickListener;
    }
}
