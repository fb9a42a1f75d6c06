/*
 * Shows the occupants of the room's mic seats as a row of avatars, one RoomUserStatus per item.
 * bindData uses the user's face, or a sofa icon for an empty seat, and marks the selected item
 * with a colored border. It labels each seat with either the host icon or its one-based number.
 * Taps on occupied seats go to an OnUserClickListener, and taps on empty seats are ignored.
 */
package cn.symetix.gallavia.room.agora.ui.dialog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.agora.listener.OnUserClickListener;
import cn.symetix.gallavia.room.card.view.CardView;
import cn.symetix.gallavia.room.gift.CircleImageView;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.garretra.kshare.GlideApp;

import java.util.ArrayList;

public class RoomUpMicUserAdapter extends BaseRecyclerAdapter<RoomUserStatus> {
    public RoomUpMicUserAdapter(Context context, int itemLayout) {
        super(context, itemLayout);
        mDataList = new ArrayList<>();
    }

    @Override
    public void bindData(RecyclerViewHolder viewHolder, final RoomUserStatus userStatus, int position) {
        // When CardView.isDebug is set, the row and the avatar get solid background colors, which
        // makes their bounds visible.
        if(CardView.isDebug) viewHolder.itemView.setBackgroundColor(Color.parseColor("#df58ff"));
        CircleImageView avatar = (CircleImageView) viewHolder.getView(R.id.ivAvatar);
        if(CardView.isDebug)        avatar.setBackgroundColor(Color.parseColor("#00ff00"));

        if(userStatus.getUser() != null) {
            GlideApp.with(getContext()).load(userStatus.getUser().getFace(null)).placeholder(R.drawable.default_ovaled).into(avatar);
        } else {
            GlideApp.with(getContext()).load(R.drawable.icon_sofa).into(avatar);
        }
        // The border is set in both branches on every bind because the holder may be reused from
        // another item. The transparent border removes a highlight left from before.
        if (userStatus.isSelected) {
            avatar.setBorderColor(ActivityCompat.getColor(mContext, R.color.color_e037a5));
        } else {
            avatar.setBorderColor(ActivityCompat.getColor(mContext, android.R.color.transparent));

        }
        // pos -1 is the host's mic
        if (userStatus.pos == -1) {
            viewHolder.setVisible(R.id.iv_hostmic, true);
            viewHolder.setVisible(R.id.tvOrder, false);
        } else {
            viewHolder.setVisible(R.id.iv_hostmic, false);
            viewHolder.setVisible(R.id.tvOrder, true);
            // Seats are numbered from one, so pos 0 shows 1 and pos 3 shows 4.
            viewHolder.setText(R.id.tvOrder, String.valueOf(userStatus.pos + 1));
        }
        viewHolder.getView(R.id.rootView).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // An empty seat has no user, so the listener never receives one.
                if (userStatus.getUser() == null) return;
                if (onUserClickListener != null) {
                    onUserClickListener.onUserClick(userStatus);
                }
            }
        });
    }

    private OnUserClickListener<RoomUserStatus> onUserClickListener;

    public void setOnUserClickListener(OnUserClickListener<RoomUserStatus> onUserClickListener) {
        this.onUserClickListener = onUserClickListener;
    }
}
