/*
 * Renders the queue of users asking for a mic slot, one row per User, and forwards taps to a
 * listener set by the owner. bindData numbers rows from one and loads the avatar. It shows the
 * requested slot and an agree button only when the adapter was built for an admin. The row and the
 * agree button report separately through OnMicRequestClickListener.
 */
package cn.symetix.gallavia.room.agora.ui.dialog.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.garretra.kshare.GlideApp;

import java.util.ArrayList;

public class RequestMicAdapter extends BaseRecyclerAdapter<User> {
    /**
     * Fixed at construction. It decides, for every row alike, whether the requested slot label and
     * the agree button appear.
     */
    private boolean isAdmin;
    public RequestMicAdapter(Context context, int itemLayout, boolean isAdmin) {
        super(context, itemLayout);
        mDataList = new ArrayList<>();
        this.isAdmin = isAdmin;
    }


    @Override
    public void bindData(RecyclerViewHolder viewHolder, final User user, final int position) {
        // Row numbers start at one, so position 0 shows 1 and position 4 shows 5.
        viewHolder.setText(R.id.tvOrder, String.valueOf(position + 1));
        GlideApp.with(mContext).load(user.getFace(null)).circleCrop().placeholder(R.drawable.default_ovaled).into((ImageView) viewHolder.getView(R.id.avatar));
        viewHolder.setText(R.id.userName, user.mNickname);
        if(isAdmin) {
            // user.pos is zero-based, so a request for pos 2 is shown with 3 filled into the
            // label.
            viewHolder.setText(R.id.micindex_tv, String.format("申请上%s号麦", user.pos+1));
            viewHolder.setVisible(R.id.micindex_tv, true);
            viewHolder.setVisible(R.id.tvAgree, true);
        } else {
            viewHolder.setText(R.id.micindex_tv, "");
            viewHolder.setVisible(R.id.tvAgree, false);
            viewHolder.setVisible(R.id.micindex_tv, false);
        }
        viewHolder.getView(R.id.rootLayout).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Taps are dropped while no listener is set.
                if(onMicRequestClickListener != null) {
                    onMicRequestClickListener.onMicRequestClick(user, position);
                }
            }
        });
        viewHolder.getView(R.id.tvAgree).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if(onMicRequestClickListener != null) {
                    onMicRequestClickListener.onAgree(user);
                }
            }
        });
    }


    private OnMicRequestClickListener onMicRequestClickListener;

    public void setOnMicRequestClickListener(OnMicRequestClickListener onMicRequestClickListener) {
        this.onMicRequestClickListener = onMicRequestClickListener;
    }
    /**
     * onMicRequestClick receives the bound position along with the user, while onAgree receives
     * only the user.
     */
    public interface OnMicRequestClickListener{
        void onMicRequestClick(User user, int position);
        void onAgree(User user);
    }
}
