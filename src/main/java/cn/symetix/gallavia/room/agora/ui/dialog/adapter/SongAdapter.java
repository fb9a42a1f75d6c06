/*
 * Shows the song queue, where each User row carries the avatar, a role badge, the title line and
 * the accompaniment the user picked. The first row is the one singing now and gets an animated
 * icon instead of a number. The badge is chosen from the user's admin, VIP and vice flags, checked
 * against the room held by LiveRoomShareObject. getDaulftNameColor supplies the name color and is
 * replaced in SongChooseAdapter. Row taps and the change-song button report through
 * OnSongClickListener.
 */
package cn.symetix.gallavia.room.agora.ui.dialog.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.UIUtil;

import java.util.ArrayList;

public class SongAdapter extends BaseRecyclerAdapter<User> {

    /**
     * Set once at construction. It lets an admin see the change-song button on the singing row
     * even when that row belongs to someone else.
     */
    private boolean isAdminUser;
    public SongAdapter(Context context, int itemLayout ,boolean isAdminUser) {
        super(context, itemLayout);
        mDataList = new ArrayList<>();
        this.isAdminUser = isAdminUser;
    }

    @Override
    public void bindData(RecyclerViewHolder viewHolder, final User user, final int position) {
        if (position == 0) {
            viewHolder.getView(R.id.ivSinging).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.tvOrder).setVisibility(View.GONE);
            // The icon's drawable must be an AnimationDrawable or the cast fails. The animation is
            // started each time row 0 is bound.
            AnimationDrawable anim = (AnimationDrawable) ((ImageView) viewHolder.getView(R.id.ivSinging)).getDrawable();
            anim.start();
        } else {
            viewHolder.getView(R.id.ivSinging).setVisibility(View.GONE);
            viewHolder.getView(R.id.tvOrder).setVisibility(View.VISIBLE);
            // Numbering uses position without adding one, because row 0 is the singer: position 1
            // shows 1 and position 2 shows 2.
            viewHolder.setText(R.id.tvOrder, String.valueOf(position));
        }

        int height = UIUtil.getInstance().dp2px(25);
        int roomviplow = 0;
        String bottomTitle = "";
        int color = 0;
        int resId = 0;

        Room mRoom = LiveRoomShareObject.getInstance().getRoom();

        // roomviplow becomes 1 only when the room lists the user as VIP and the user's
        // roomvip_lowkey is 0. A VIP with that flag set therefore gets no VIP badge.
        if (user.getExtension().roomvip_lowkey == 0 && RoomUtils.isVipUser(mRoom,user.mUid)) {
            roomviplow = 1;
        }
        // Badge priority is admin, then VIP, then vice. A user with none of these keeps the empty
        // title, color 0 and resource 0.
        if (user.isAdmin) {
            roomviplow = 0;
            bottomTitle = "房主";
            resId = R.drawable.bb_stroke_bg_red;
            color = mContext.getResources().getColor(R.color.bb_color_red);
        } else if (roomviplow != 0) {
            if (user.onLine) {
                resId = R.drawable.bb_stroke_bg_yellow;
                color = mContext.getResources().getColor(R.color.bb_color_yellow);
            } else {
                resId = R.drawable.bb_stroke_bg_yellow;
                color = mContext.getResources().getColor(R.color.bb_color_yellow);
            }
            bottomTitle = "贵宾";
        } else if (user.isVice) {
            bottomTitle = "副管";
            if (user.onLine) {
                resId = R.drawable.bb_stroke_bg_blue_green;
                color = mContext.getResources().getColor(R.color.bb_color_blue_green);
            } else {
                resId = R.drawable.bb_stroke_bg_text_dark;
                color = mContext.getResources().getColor(R.color.bb_text_dark);

            }

        }
        int titleSize = 16;
        // The name shrinks from 16 to 14 when the user has an accompaniment, the same condition
        // that fills songName below.
        if (user.mBanzou != null) titleSize = 14;
        TitleController.getInstance("房间麦序", viewHolder.getView(R.id.ll_title))
                .lowKey(user.getExtension().lowkey, user.getExtension().peerage_lowkey, user.getExtension().roomvip_lowkey)
                .centerTextView(bottomTitle, 10, color, 0, 8, resId, height)
                .titleW(user.getFullName(), titleSize, getDaulftNameColor(), 1.0f)
                .level(user.mLevel).pendant(viewHolder.getView(R.id.pv), user.getExtension(), RoomUtils.isVipUser(mRoom,user.mUid),true);
        GlideApp.with(mContext).load(user.getFace(null)).circleCrop().placeholder(R.drawable.default_ovaled).into((ImageView) viewHolder.getView(R.id.avatar));

        if (user.mBanzou != null) {
            if (!TextUtils.isEmpty(user.mBanzou.singer))
                viewHolder.setText(R.id.songName, user.mBanzou.name + " - " + user.mBanzou.singer);
            else
                viewHolder.setText(R.id.songName, user.mBanzou.name);
        } else {
            viewHolder.setText(R.id.songName, "");
        }

        if (position == 0) {
            // The change-song button shows only on row 0, and only on the current account's own
            // row or in an admin adapter.
            if (user.mUid.equals(Session.getCurrentAccount().uid) || isAdminUser) {
                viewHolder.setVisible(R.id.tvChangeSong, true);
            } else {
                viewHolder.setVisible(R.id.tvChangeSong, false);
            }
        } else {
            viewHolder.setVisible(R.id.tvChangeSong, false);
        }
        viewHolder.getView(R.id.rootLayout).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (onSongClickListener != null) {
                    onSongClickListener.onSongClick(user, position);
                }
            }
        });
        viewHolder.getView(R.id.tvChangeSong).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (onSongClickListener != null) {
                    onSongClickListener.onSongCancel(user);
                }
            }
        });
    }
    /**
     * Name color for the title line, read through the bb_text_normal_color theme attribute with
     * bb_text_normal also passed in. Subclasses override it to use another attribute.
     */
    protected int getDaulftNameColor() {
        return AttrsUtils.getValueOfColorAttrDefault(mContext, R.attr.bb_text_normal_color, R.color.bb_text_normal);
    }

    private OnSongClickListener onSongClickListener;

    public void setOnSongClickListener(OnSongClickListener onSongClickListener) {
        this.onSongClickListener = onSongClickListener;
    }
    /**
     * onSongClick gets the user and the position captured at bind time. onSongCancel comes from
     * the change-song button and gets only the user.
     */
    public interface OnSongClickListener{
        void onSongClick(User user, int position);
        void onSongCancel(User user);
    }

}
