/*
 * Adapter for a horizontal strip of room cards, each showing a picture, name, online user count
 * and mic count. Card width and side padding are set on every bind from the screen width and the
 * row's position, so about three and a half cards fit across. Tapping a card opens its room and,
 * for the first four positions only, also records the click.
 */
package cn.symetix.gallavia.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.umeng.JingxuanRecoder;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;

import java.util.List;

public class CardRoomRecyclerAdapter extends RecyclerView.Adapter<CardRoomRecyclerAdapter.ViewHolder> {
    private List<Room> datas;
    private Context context;
    /**
     * Shared image loader and default display options, used for every card's picture.
     */
    private ImageLoader loader = ImageLoaderUtil.getInstance();
    private DisplayImageOptions options = ImageUtil.getDefaultOption();

    static class ViewHolder extends RecyclerView.ViewHolder {

        private View container;
        private ImageView iv_icon;
        private TextView tv_name;
        private TextView tv_person_count;
        private TextView tv_mic_count;
        private View ll_content;

        public ViewHolder(View itemView) {
            super(itemView);
            if (itemView != null) {
                container = itemView;
                ll_content = itemView.findViewById(R.id.ll_content);
                iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_person_count = (TextView) itemView.findViewById(R.id.tv_person_count);
                tv_mic_count = (TextView) itemView.findViewById(R.id.tv_mic_count);
            }
        }
    }

    public CardRoomRecyclerAdapter(Context context, List<Room> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View rootView = View.inflate(parent.getContext(), R.layout.item_room_card_item, null);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Room room = datas.get(position);
        holder.tv_name.setText(room.name);
        loader.displayImage(room.pic_mid, holder.iv_icon, options);
        int onlineCount = room.onlineusers;
        // Concatenating with an empty string turns the count into text; passing the int alone to
        // setText would treat it as a resource ID.
        holder.tv_person_count.setText(onlineCount + "");
        holder.tv_mic_count.setText(room.micnt);

        // 计算容器的宽度
        DisplayMetrics metrics = UIUtil.getInstance().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        // 等分为3.5个item
        float itemWidth = screenWidth / 3.5f;
        // For example, a 1080 px wide screen gives 1080 / 3.5 ≈ 308.57, truncated to 308 px per
        // card.
        int width = (int) itemWidth;
        LinearLayout.LayoutParams llp1 = (LinearLayout.LayoutParams) holder.ll_content.getLayoutParams();
        llp1.width = width;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.iv_icon.getLayoutParams();
        // The outer edges get 10 dp and inner sides 7.5 dp, so neighbouring cards are 15 dp apart.
        // A single-item list takes the first branch only: 10 dp on the left and 7.5 dp on the
        // right.
        if (position == 0)
            holder.ll_content.setPadding(UIUtil.getInstance().dp2px(10), 0, UIUtil.getInstance().dp2px(7.5f), 0);
        else if (position == getItemCount() - 1)
            holder.ll_content.setPadding(UIUtil.getInstance().dp2px(7.5f), 0, UIUtil.getInstance().dp2px(10), 0);
        else
            holder.ll_content.setPadding(UIUtil.getInstance().dp2px(7.5f), 0, UIUtil.getInstance().dp2px(7.5f), 0);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the room and position captured at bind time; the click is recorded only for
                // positions 0 to 3.
                LiveRoomShareObject.launch(context, room);
                // 友盟统计点击房间
                if (position < 4)
                    JingxuanRecoder.on_room_click(context, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }
}
