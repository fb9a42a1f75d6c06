/*
 * Fills each room row from a Room bean: cover image, name, user and mic counts, a status line, a
 * media-type icon and an optional label. PickRoomMultiTypeSupport decides the view type and the
 * grid span. bindData asks it for the type, and showItem fills the shared views for both types.
 * Only ITEM rows then get an explicit square size. Tapping a row converts the bound room and opens
 * it through LiveRoomShareObject.
 */
package cn.gallavia.blackbeauty.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.base.bean.Room;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.widget.BaseMultiRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.ConvertClass;
import com.garretra.kshare.requestobjs.Room.RoomOnMicMediaType;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.utils.bitmaputil.PlayerImageAminDisplayer;

public class PickRoomRecyclerAdapter extends BaseMultiRecyclerAdapter<Room> {

    private PickRoomMultiTypeSupport multiTypeSupport;

    public PickRoomRecyclerAdapter(Context mContext) {
        super(mContext, 0, new PickRoomMultiTypeSupport());
        // The cast recovers the support instance passed to super, so the adapter and the grid use
        // the same span lookup and type mapping.
        multiTypeSupport = (PickRoomMultiTypeSupport) getMultiItemTypeSupport();
        setCustomerGridSpan(multiTypeSupport.spanSizeLookup);
    }

    @Override
    public void bindData(RecyclerViewHolder holder, Room room, int position) {
        // The type is recomputed from the room itself, so it matches the layout chosen for this
        // row.
        int type = multiTypeSupport.getItemViewType(position, room);
        PickRoomMultiTypeSupport.Type t = PickRoomMultiTypeSupport.Type.parse(type);
        showItem(holder, room, t);
    }

    private void showItem(RecyclerViewHolder holder, Room room, PickRoomMultiTypeSupport.Type type) {
        GlideApp.with(getContext()).load(room.getImg_path_m()).transform(new PlayerImageAminDisplayer()).into((android.widget.ImageView) holder.getView(R.id.hot_item_image_01));

        holder.setText(R.id.hot_item_text_01, room.getName());

        holder.setText(R.id.hot_item_num_01, "" + room.getUsercount());
        holder.setText(R.id.tv_micnt_num_01, "" + room.getMicnt());
        showRoomType(room, (ImageView) holder.getView(R.id.hot_item_type_01), (TextView) holder.getView(R.id.tv_status_01));
        showRoomTypeTextView(room, (TextView) holder.getView(R.id.tv_room_type_01));
        // The room is stored as the row tag. The click handler only acts when the tag is a Room,
        // but it launches with the room captured here.
        holder.itemView.setTag(room);
        holder.itemView.setOnClickListener(v -> {
            if (v.getTag() instanceof Room)
                LiveRoomShareObject.launch(getContext(), ConvertClass.convertRoomObj(room));
        });
        // RECOMMEND rows keep the size from their layout. Only ITEM rows are forced square.
        if (type == PickRoomMultiTypeSupport.Type.ITEM)
            resize(holder);
    }

    /**
     * 设置item的宽度和高度
     */
    private void resize(RecyclerViewHolder holder) {
        View view = holder.getView(R.id.hot_item_01);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int padding = (int) getContext().getResources().getDimension(R.dimen.bb_all_medium_merge);
        // Two columns share the screen minus three paddings (outer, middle, outer). With a 1080 px
        // screen and a 30 px padding, each side is (1080 - 90) / 2 = 495 px.
        layoutParams.height = layoutParams.width = (UIUtil.getInstance().getmScreenWidth() - (padding * 3)) / 2;
        view.setLayoutParams(layoutParams);
    }

    // 显示房间类型 --- 图片
    private void showRoomType(Room room, ImageView view, TextView tv_state) {
        if (room == null || view == null || tv_state == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        ULog.out("showRoomType:" + room.getAnchor());
        RoomOnMicMediaType roomType = RoomOnMicMediaType.getType(room.getOnmic_media_type());
        // The checks below run in order, and each later match overwrites the text. For a Multi_Mic
        // room whose song name is "未知", the third check replaces "在唱:手机伴奏" with "聊天中".
        if ((room.getAnchor() != null && (room.getAnchor().getBanzou() != null))) {
            tv_state.setText("在唱:" + room.getAnchor().getBanzou().getName());
            if (room.isLongMic() && "直播中".equals(room.getAnchor().getBanzou().getName())) {
                tv_state.setText("聊天中");
            }
            if (!room.isLongMic() && "未知".equals(room.getAnchor().getBanzou().getName())) {
                tv_state.setText("在唱:手机伴奏");
            }
            if (roomType == RoomOnMicMediaType.Multi_Mic && ("直播中".equals(room.getAnchor().getBanzou().getName()) || "未知".equals(room.getAnchor().getBanzou().getName()))) {
                tv_state.setText("聊天中");
            }
        } else {
            // With no anchor song, any non-empty mic list counts as chatting. A null or empty list
            // shows "无人唱歌".
            if (room.getMics() != null && room.getMics().size() != 0) {
                tv_state.setText("聊天中");
            } else {
                tv_state.setText("无人唱歌");
            }
        }
        // Audio hides the icon. Any type not listed leaves it visible from the earlier call,
        // showing whatever image the recycled view last held.
        switch (roomType) {
            case Audio:
                view.setVisibility(View.GONE);
                break;
            case Multi_Mic:
                view.setVisibility(View.VISIBLE);
                view.setImageResource(R.drawable.icon_online_mic);
                break;
            case Video:
                view.setVisibility(View.VISIBLE);
                view.setImageResource(R.drawable.icon_online_video);
                break;
            case Multi_Call:
                view.setVisibility(View.VISIBLE);
                view.setImageResource(R.drawable.multi_call);
                break;
            default:
                break;
        }
    }

    private void showRoomTypeTextView(Room room, TextView view) {
        if (room == null || view == null) {
            return;
        }
        // A null or empty label hides the label view, so a recycled row does not keep a previous
        // room's text.
        if (TextUtils.isEmpty(room.getLabel())) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(room.getLabel());
        }
    }
}
