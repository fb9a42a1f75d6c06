/*
 * Renders each User in the list as a card showing nickname, label, avatar and a one-line status
 * taken from the user's room. It keeps the list reference it was given rather than a copy. Each
 * bound card is set to 1/2.5 of the screen width, with padding chosen by position. Tapping a card
 * opens the user's room and, for the first three positions, also calls JingxuanRecoder with the
 * room's media type and the user's label.
 */
package cn.symetix.gallavia.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.umeng.JingxuanRecoder;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.List;

public class CardUserRecyclerAdapter extends RecyclerView.Adapter<CardUserRecyclerAdapter.ViewHolder> {


    private List<User> datas;
    private Context context;
    /**
     * One loader and one options object are shared by every bind instead of being built per row.
     */
    private ImageLoader loader = ImageLoaderUtil.getInstance();
    private DisplayImageOptions options = ImageUtil.getDefaultOption();

    public CardUserRecyclerAdapter(Context context, List<User> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(View.inflate(parent.getContext(), R.layout.item_user_card_item, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // position comes from the RecyclerView and stays below getItemCount, so it always indexes
        // inside datas.
        final User user = datas.get(position);
        holder.tv_name.setText(user.mNickname);//用户昵称
        holder.tv_label.setText(user.label);//用户精选标签
        loader.displayImage(user.mFace, holder.iv_icon, options);//用户头像
        // Holders are recycled, so the video marker is reset here on every bind; only the video
        // branch below makes it visible again.
        holder.iv_online_video.setVisibility(View.INVISIBLE);
        final Room room = user.mRoom;//此用户的房间信息
        // The status line depends on whether this user holds the mic in their own room; if not, it
        // shows the room name, e.g. room "abc" gives "正在 abc".
        if (user.mRoom.micUser != null && user.mUid.equals(user.mRoom.micUser.mUid)) {
            ULog.out("******************1");
            if (room.micUser != null && room.micUser.mBanzou != null) {
                holder.tv_sing_label.setVisibility(View.VISIBLE);

                holder.tv_song_name.setText(room.micUser.mBanzou.name);
                // A song name of "直播中" or an empty name is treated as plain chat, so the sing
                // label is hidden; "未知" keeps the label and only swaps the text.
                if ("直播中".equals(room.micUser.mBanzou.name) || TextUtils.isEmpty(room.micUser.mBanzou.name)) {
                    holder.tv_sing_label.setVisibility(View.GONE);
                    holder.tv_song_name.setText("聊天中");
                }
                if ("未知".equals(room.micUser.mBanzou.name)) {
                    holder.tv_song_name.setText("手机伴奏");
                }
            } else {
                holder.tv_sing_label.setVisibility(View.GONE);
                holder.tv_song_name.setText("聊天中");
            }

            // Any exception here, such as a null mMedia, is swallowed, and the video marker stays
            // INVISIBLE from the reset above.
            try {
                if (room.micUser.mMedia.equalsIgnoreCase("video")) {
                    holder.iv_online_video.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        } else {
            holder.tv_sing_label.setVisibility(View.GONE);
            holder.tv_song_name.setText("正在 " + room.name);
        }

        // The value is a pixel width, not a density: on a 1080 px wide screen each card is 1080 /
        // 2.5 = 432 px.
        float density = UIUtil.getInstance().getDisplayMetrics().widthPixels / 2.5f;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.ll_content.getLayoutParams();
        lp.width = (int) density;

        // Middle cards get 7.5dp on each side, so two neighbouring cards are 15dp apart; the outer
        // edges of the first and last cards get 10dp. With one item, position 0 matches first,
        // giving 10dp left and 7.5dp right.
        if (position == 0) {
            holder.ll_content.setPadding(UIUtil.getInstance().dp2px(10.0f), 0, UIUtil.getInstance().dp2px(7.5f), 0);
        } else if (position == getItemCount() - 1) {
            holder.ll_content.setPadding(UIUtil.getInstance().dp2px(7.5f), 0, UIUtil.getInstance().dp2px(10.0f), 0);
        } else {
            holder.ll_content.setPadding(UIUtil.getInstance().dp2px(7.5f), 0, UIUtil.getInstance().dp2px(7.5f), 0);
        }
        // The listener is replaced on every bind and captures this bind's room, user and position.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveRoomShareObject.launch(context,room);
                // Only positions 0, 1 and 2 are reported.
                if (position < 3) {
                    JingxuanRecoder.on_user_click(context, position, room.mOnMicMediaType, user.label);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Caches the card's subviews once per inflated view; container is the whole item view and
     * receives the card click.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private View ll_content;
        private ImageView iv_icon;
        private ImageView iv_online_video;
        private TextView tv_name;
        private TextView tv_sing_label;
        private TextView tv_song_name;
        private TextView tv_label;
        private View container;

        public ViewHolder(View containerView) {
            super(containerView);
            // With a null view every field stays null.
            if (containerView != null) {
                this.container = containerView;
                ll_content = containerView.findViewById(R.id.ll_content);
                iv_icon = (ImageView) containerView.findViewById(R.id.iv_icon);
                iv_online_video = (ImageView) containerView.findViewById(R.id.iv_online_video);
                tv_name = (TextView) containerView.findViewById(R.id.tv_name);
                tv_sing_label = (TextView) containerView.findViewById(R.id.tv_sing_label);
                tv_song_name = (TextView) containerView.findViewById(R.id.tv_song_name);
                tv_label = (TextView) containerView.findViewById(R.id.tv_label);
            }
        }
    }
}
