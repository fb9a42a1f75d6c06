/*
 * Shows room users in a RecyclerView where adapter position 0 is a single top row holding the
 * first topMicCount users side by side, and each later position holds one remaining user.
 * Positions are translated both ways: getRealPosition maps an adapter position to a user index for
 * the parent's bind and id logic, and getAdapterPositionByUserPosition maps a user index back for
 * notifications. itemChanged wraps updates to a top-row user in VibePayload so the payload bind
 * refreshes just that child view. The holder last bound at position 0 is cached so
 * updateVibeProgress can redraw the progress badge without a notify, and the cache is dropped on
 * recycle.
 */
package cn.symetix.gallavia.room.agora.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.Room;

import java.util.List;

/**
 * Vibe 模式 Adapter：
 * 沿用 {@link GridVideoViewContainerAdapter} 的 payload 局部刷新。
 * 布局端将原始 mUsers 前 top_mic 个映射到第一行子容器，其余仍按网格显示。
 */
public class VibeModeAdapter extends GridVideoViewContainerAdapter {

    /**
     * View types returned by getItemViewType; TYPE_TOP_MULTI selects the multi-user top-row layout
     * in getLayoutRes, and any other type selects the single-user layout.
     */
    private static final int TYPE_TOP_MULTI = 1;
    private static final int TYPE_NORMAL = 2;

    private final Room mRoom;
    /**
     * Holder last bound at adapter position 0, read by updateVibeProgress; it is cleared in
     * onViewRecycled so the badge is not drawn into a holder that now shows another item.
     */
    private RecyclerViewHolder mTopRowHolder;

    /**
     * Payload for one top-row user: userPosition is the index in mUsers, which equals the child
     * index inside the top-row container, and inner is the caller's original payload.
     */
    private static final class VibePayload {
        final int userPosition;
        final Object inner;

        VibePayload(int userPosition, Object inner) {
            this.userPosition = userPosition;
            this.inner = inner;
        }
    }

    /**
     * Before binding, every status with a user gets the room's on-mic frame icon and SVGA id on
     * its extension, so room and room.vibe_game must be non-null whenever any user is present.
     */
    VibeModeAdapter(Context context, List<RoomUserStatus> users, int firstRowCount, int itemHeight, Room room) {
        super(context, users, firstRowCount, itemHeight);
        mRoom = room;
        for (RoomUserStatus status : users) {
            User user = status.getUser();
            if (null != user) {
                user.getExtension().face_frame = mRoom.vibe_game.onmic_frame_icon;
                user.getExtension().frame_svga = mRoom.vibe_game.onmic_frame_svga_id;
            }
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Both view types get full width and the same fixed height mItemHeight, so the top row is
        // as tall as one grid cell.
        View itemView = mInflater.inflate(getLayoutRes(type), parent, false);

        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = mItemHeight;

        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Position 0 binds every top-row child and the badge; other positions shift to the user
        // index and defer to the parent.
        if (isTopRow(position)) {
            setTopRowHolder(holder);
            bindTopRow(holder, "");
            bindVibeGame(holder, position);
        } else {
            int realPosition = getRealPosition(position);
            super.onBindViewHolder(holder, realPosition);
        }

    }

    /**
     * 这是 payload bind 的核心：
     * 只要收到特定 payload，就直接 rebind UI，避免整 item 重新 bind 或 setData 抖动。
     */
    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind, handled the same way as the two-argument
        // overload.
        if (payloads.isEmpty()) {
            if (isTopRow(position)) {
                setTopRowHolder(holder);
                bindTopRow(holder, "");
                bindVibeGame(holder, position);
            } else {
                int realPosition = getRealPosition(position);
                super.onBindViewHolder(holder, realPosition);
            }
            return;
        }

        String payload = "";
        // The progress payload only needs the badge redrawn; when RecyclerView merged it with
        // other payloads (size above 1) the top row also rebinds its children and a grid item does
        // a full bind, while a lone progress payload on a grid item does nothing.
        if (payloads.contains("payload_vibe_progress")) {
            if (isTopRow(position)) {
                setTopRowHolder(holder);
                if (payloads.size() > 1) {
                    bindTopRow(holder, "");
                }
                bindVibeGame(holder, position);
            } else if (payloads.size() > 1) {
                super.onBindViewHolder(holder, getRealPosition(position));
            }
            return;
        }
        // Each VibePayload leads to a rebind of just its own child inside the top row.
        if (payloads.get(0) instanceof VibePayload) {
            if (isTopRow(position)) {
                setTopRowHolder(holder);
            }
            // Only the first payload's type picks this branch, so any payload in the merged list
            // that is not a VibePayload is skipped here; a null inner becomes an empty string.
            for (Object item : payloads) {
                if (!(item instanceof VibePayload)) {
                    continue;
                }
                VibePayload vibePayload = (VibePayload) item;
                payload = "";
                if (vibePayload.inner != null) {
                    payload = String.valueOf(vibePayload.inner);
                }
                bindTopRowChild(holder, vibePayload.userPosition, payload);
            }
        } else {
            // Plain payloads for grid items go to the parent's payload bind at the shifted user
            // index.
            int realPosition = getRealPosition(position);
            super.onBindViewHolder(holder, realPosition, payloads);
        }

    }

    @Override
    public void onViewRecycled(RecyclerViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder == mTopRowHolder) {
            mTopRowHolder = null;
        }
    }

    @Override
    public int getItemCount() {
        // One top-row item plus one per remaining user: with 8 users and top_mic 3 this is 8 - 3 +
        // 1 = 6; with no users it is still 1, an empty top row.
        return mUsers.size() - getTopMicCount() + 1;
    }

    @Override
    public void itemChanged(int position, Object data) {
        // Restamps the on-mic frame on every user, as the constructor does, so users now in mUsers
        // carry it too; a negative position then refreshes everything, and null data changes the
        // whole item.
        for (RoomUserStatus status : mUsers) {
            User user = status.getUser();
            if (null != user) {
                user.getExtension().face_frame = mRoom.vibe_game.onmic_frame_icon;
                user.getExtension().frame_svga = mRoom.vibe_game.onmic_frame_svga_id;
            }
        }
        if (position >= 0) {
            int adapterPosition = getAdapterPositionByUserPosition(position);
            if (data == null){
                notifyItemChanged(adapterPosition);;
            } else {
                final int topMicCount = getTopMicCount();
                final boolean isVibeProgressPayload = "payload_vibe_progress".equals(data);
                final Object notifyData;
                // Only a non-progress payload for a top-row user is wrapped: with top_mic 3,
                // itemChanged(1, data) gives adapter position 0 and VibePayload(1, data), so only
                // child 1 rebinds, while itemChanged(5, data) sends data unchanged to adapter
                // position 3.
                if (isVibeProgressPayload || position >= topMicCount || adapterPosition != 0) {
                    notifyData = data;
                } else {
                    notifyData = new VibePayload(position, data);
                }
                notifyItemChanged(adapterPosition, notifyData);
            }
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    protected boolean isShowPendant() {
        return true;
    }

    @Override
    public RoomUserStatus getItem(int position) {
        return super.getItem(getRealPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return isTopRow(position) ? TYPE_TOP_MULTI : TYPE_NORMAL;
    }

    @Override
    public long getItemId(int position) {
        if (!isTopRow(position)) {
            return super.getItemId(getRealPosition(position));
        }
        final int topMicCount = getTopMicCount();
        // 组合前 topMicCount 个 itemId，确保顶行内容变化时 id 也变化。
        long id = 17;
        // Hash-style fold of the first topMicCount user ids starting from 17; with no top users
        // the id is just 17.
        for (int i = 0; i < topMicCount; i++) {
            id = 31 * id + super.getItemId(i); // 获取每个子 item 的 ID
        }
        return id;
    }

    /**
     * 外部使用 userStatusList 的 index（前 top_mic 个=顶部，其余=普通）
     * 转换为 internal 的 adapter position（0=顶部，1..K=网格）。
     */
    int getAdapterPositionByUserPosition(int userPosition) {
        if (userPosition < 0) {
            return 0;
        }
        final int topMicCount = getTopMicCount();
        if (userPosition < topMicCount) {
            return 0;
        }
        // With top_mic 3, user index 5 maps to 5 - 3 + 1 = 3, and getRealPosition(3) gives 3 + 3 -
        // 1 = 5 back.
        return userPosition - topMicCount + 1;
    }

    /**
     * Makes sure the container has exactly topMicCount children, then binds child i to user i
     * through the parent's processBindViewHolder with an empty payload string.
     */
    private void bindTopRow(RecyclerViewHolder holder, String payload) {
        LinearLayout container = holder.getView(R.id.layout_first_row_container);
        if (null == container) {
            return;
        }
        final int topMicCount = getTopMicCount();
        ensureTopRowChildren(container, topMicCount);
        for (int i = 0; i < topMicCount; i++) {
            final View child = container.getChildAt(i);
            if (child == null) {
                continue;
            }
            RecyclerViewHolder childHolder = RecyclerViewHolder.get(child);
            processBindViewHolder(childHolder, i, payload);
        }
    }

    /**
     * Rebinds one top-row child; an index beyond the container's children, as before the row has
     * been built, makes getChildAt return null and nothing happens.
     */
    private void bindTopRowChild(RecyclerViewHolder holder, int userPosition, String payload) {
        LinearLayout container = holder.getView(R.id.layout_first_row_container);
        if (null == container) {
            return;
        }
        final View child = container.getChildAt(userPosition);
        if (child == null) {
            return;
        }
        RecyclerViewHolder childHolder = RecyclerViewHolder.get(child);
        processBindViewHolder(childHolder, userPosition, payload);
    }

    /**
     * Children are rebuilt only when their count differs, so rebinding with an unchanged top_mic
     * reuses the existing views and their holders.
     */
    private void ensureTopRowChildren(LinearLayout container, int topMicCount) {
        if (container.getChildCount() == topMicCount) {
            return;
        }

        container.removeAllViews();
        // Each child is 85 dp wide with a 64 dp gap before every child but the first, so three
        // children span 3 x 85 + 2 x 64 = 383 dp; weight 0 keeps them from stretching.
        int topItemWidth = DisplayUtils.dip2px(mContext, 85);
        for (int i = 0; i < topMicCount; i++) {
            View child = mInflater.inflate(R.layout.video_view_container_for_audio, container, false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    topItemWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0.0f
            );
            if (i > 0) {
                lp.leftMargin = DisplayUtils.dip2px(mContext, 64);
            }
            child.setLayoutParams(lp);
            container.addView(child);
        }
    }

    private int getRealPosition(int position) {
        // Position 0 and below map to user 0; grid positions skip the topMicCount users held by
        // the top row.
        if (position <= 0) {
            return 0;
        }
        final int realPosition = position + getTopMicCount() - 1;//super.getItem(...) 时要用真实的 data 索引
        return realPosition;
    }

    private int getTopMicCount() {
        // Zero without a vibe game or users, otherwise top_mic clamped to the list size, e.g.
        // top_mic 4 with 2 users gives 2.
        if (mRoom == null || mRoom.vibe_game == null || mUsers == null || mUsers.isEmpty()) {
            return 0;
        }
        return Math.min(mRoom.vibe_game.top_mic, mUsers.size());
    }

    private void bindVibeGame(RecyclerViewHolder holder, int position) {
        View badgeContainer = holder.getView(R.id.layout_first_row_badge);
        if (null == badgeContainer) {
            return;
        }
        if (mRoom == null || mRoom.vibe_game == null) {
            badgeContainer.setVisibility(View.GONE);
            return;
        }
        boolean visible = isTopRow(position);
        badgeContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            return;
        }

        ImageView iconView = holder.getView(R.id.iv_first_row_badge);
        ProgressBar progressBar = holder.getView(R.id.pb_first_row_badge);
        TextView progressText = holder.getView(R.id.tv_first_row_badge_progress);

        iconView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String url = mRoom.getVibe_game().vibe_url;
                if (!TextUtils.isEmpty(url)) {
                    GuangChang.Item item = URLUtils.parseUrlToItem(url.replaceFirst("gallavia://", "http://"));
                    UIUtils.GuangChangItemEntryReal(mContext, item, true, false);
                }

            }
        });
        String iconUrl = mRoom.vibe_game.target_reward.reward_icon;
        if (iconView != null) {
            GlideApp.with(iconView)
                    .load(iconUrl)
                    .into(iconView);
        }

        // Negative progress is shown as 0 against a fixed maximum of 100, so -5 yields "0/100".
        int progress = mRoom.vibe_game.vibe_game_pg >= 0 ? mRoom.vibe_game.vibe_game_pg : 0;
        if (progressBar != null) {
            progressBar.setMax(100);
            progressBar.setProgress(progress);
        }
        if (progressText != null) {
            progressText.setText(progress + "/" + 100);
        }
    }

    private void setTopRowHolder(RecyclerViewHolder holder) {
        if (holder == null) {
            mTopRowHolder = null;
            return;
        }
        mTopRowHolder = holder;
    }

    /**
     * Redraws the badge straight into the cached top-row holder without notifying the adapter, and
     * does nothing until position 0 has been bound or after it was recycled; the click handler
     * stays as bindVibeGame last set it.
     */
    public void updateVibeProgress() {
        RecyclerViewHolder holder = mTopRowHolder;
        if (holder == null) {
            return;
        }
        View badgeContainer = holder.getView(R.id.layout_first_row_badge);

        if (null == badgeContainer) {
            return;
        }
        if (mRoom == null || mRoom.vibe_game == null) {
            badgeContainer.setVisibility(View.GONE);
            return;
        }
        // Unlike bindVibeGame, no position check is needed here, since mTopRowHolder is only ever
        // set from top-row binds.
        if (badgeContainer.getVisibility() != View.VISIBLE) {
            badgeContainer.setVisibility(View.VISIBLE);
        }

        ImageView iconView = holder.getView(R.id.iv_first_row_badge);
        ProgressBar progressBar = holder.getView(R.id.pb_first_row_badge);
        TextView progressText = holder.getView(R.id.tv_first_row_badge_progress);
        String iconUrl = mRoom.vibe_game.target_reward.reward_icon;
        if (iconView != null) {
            GlideApp.with(iconView)
                    .load(iconUrl)
                    .into(iconView);
        }
        int progress = mRoom.vibe_game.vibe_game_pg >= 0 ? mRoom.vibe_game.vibe_game_pg : 0;
        if (progressBar != null) {
            progressBar.setMax(100);
            progressBar.setProgress(progress);
        }
        if (progressText != null) {
            progressText.setText(progress + "/" + 100);
        }
    }

    private int getLayoutRes(int type) {
        if (type == TYPE_TOP_MULTI) {
            return R.layout.layout_agora_vibe_mode_top_multi;
        }
        return R.layout.video_view_container_for_audio;
    }

    private boolean isTopRow(int position) {
        return position == 0;
    }
}
