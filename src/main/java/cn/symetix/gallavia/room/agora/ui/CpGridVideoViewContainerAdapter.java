/*
 * Adapter variant in which the first two grid positions get a cp-specific cell as wide as half the
 * usable screen and all later positions get the standard audio cell at the shared item width.
 * getItemViewType returns the position itself, so onCreateViewHolder sees view type 0 or 1 only
 * for those first two items.
 */
package cn.symetix.gallavia.room.agora.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.garretra.kshare.utils.UIUtil;

import java.util.List;

public class CpGridVideoViewContainerAdapter extends GridVideoViewContainerAdapter {
    CpGridVideoViewContainerAdapter(Context context, List<RoomUserStatus> uids, int itemWidth, int itemHeight) {
        super(context, uids, itemWidth, itemHeight);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 0) {
            itemView = mInflater.inflate(R.layout.cp_video_view_container_for_audio, parent, false);
            // Half the screen after a 36dp margin: if the screen is 1080px and 36dp converts to
            // 108px, each cell is (1080 - 108) / 2 = 486px, so the two cells share one row.
            itemView.getLayoutParams().width = (UIUtil.getInstance().getmScreenWidth() - UIUtil.getInstance().dp2px(36f)) / 2;
            itemView.getLayoutParams().height = mItemHeight;
        } else if (viewType == 1) {
            itemView = mInflater.inflate(R.layout.cp_video_view_container_for_audio, parent, false);
            itemView.getLayoutParams().width = (UIUtil.getInstance().getmScreenWidth() - UIUtil.getInstance().dp2px(36f)) / 2;
            itemView.getLayoutParams().height = mItemHeight;
        } else {
            itemView = mInflater.inflate(R.layout.video_view_container_for_audio, parent, false);
            itemView.getLayoutParams().width = mItemWidth;
            itemView.getLayoutParams().height = mItemHeight;
        }
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView never hands one position's holder to
        // another.
        return position;
    }

}
