/*
 * Binds a list of Room objects to list rows that each show two rooms side by side, and opens a
 * screen when a room tile is tapped. getCount turns the room count into a row count. getView
 * reuses or inflates a row, caching its child views in a ViewHolder built by createHolder.
 * showRooms then fills both slots from the rooms at indexes position*2 and position*2+1, with
 * showRoomType and showRoomTypeTextView setting each tile's icon, status and label. showRoom fills
 * only the first slot and serves HotRoomFragment's header; tapped tiles are resolved through the
 * Room stored as their tag.
 */
package cn.symetix.gallavia.main;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

/**
 * The adapter is its own click listener, so one instance serves every tile of every row; the
 * tapped view's tag, not its row position, identifies the room.
 */
public class HotRoomAdapter extends ArrayListAdapter<Room> implements View.OnClickListener {

    private static final String TAG = HotRoomAdapter.class.getName();

    /**
     * Each array in showRooms has exactly two entries and the loops run to ITEMS, so raising this
     * value without adding matching views to ViewHolder and the layout would index past those
     * arrays.
     */
    private static final int ITEMS = 2; // listview子项的个数

    private static final int ITEM_MARGE = 20; // 列表子项之间的间距

    private Activity activity;

    private boolean showMicnt = false;


    /**
     * 图片加载框架
     */
    private ImageLoader imgLoader;

    /**
     * options and levelOptions are field initializers, so they are already set when this body
     * runs; the image loader is the shared instance from ImageLoaderUtil.
     */
    public HotRoomAdapter(Activity act, String title, boolean showMicnt) {
        super(act);
        this.activity = act;
        this.showMicnt = showMicnt;
        imgLoader = ImageLoaderUtil.getInstance();
    }

    /**
     * 构造方法
     */

    public HotRoomAdapter(Activity act, boolean addMenuItemClicked) {
        super(act);
        this.activity = act;
        imgLoader = ImageLoaderUtil.getInstance();
    }

    /** The back image older list screens hand in (kept as given). */
    int mBackImageRes;

    public void setBackImage(int back_res) {
        mBackImageRes = back_res;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A passed-in view is reused only if it carries a ViewHolder tag; otherwise a row is
        // inflated without a parent, its tile heights are set by createHolder, and the holder is
        // stored as the tag.
        ViewHolder holder;

        if (view != null && view.getTag() != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = mInflater.inflate(R.layout.item_hot_room_v4, null);
            holder = createHolder(view, true);
            view.setTag(holder);
        }

        // The footer is hidden first because a reused view may have been the last row before; only
        // the final row shows it, e.g. with 7 rooms only position 3.
        holder.footer.setVisibility(View.GONE);

        if (position == getCount() - 1) {
            holder.footer.setVisibility(View.VISIBLE);
        }

        showRooms(holder, position);
        return view;
    }

    /**
     * imgLoader的displayImage中传入的选项
     */
    DisplayImageOptions options = ImageUtil.getDefaultPlayerImageAminOption(ITEMS);

    DisplayImageOptions levelOptions = ImageUtil.getDefaultLevelOption();

    /**
     * listview里子项的总个数
     *
     * @see com.garretra.kshare.adapter.ArrayListAdapter#getCount()
     */
    @Override
    public int getCount() {
        // Rounds up by ITEMS, so 7 rooms make 4 rows. The seventh room gets a row of its own, and a
        // single room gives a count of 1.
        return (getListSize() + ITEMS - 1) / ITEMS;
    }

    /**
     * Counts rooms, as opposed to getCount, which counts rows.
     */
    public int getListSize() {
        if (mList.size() == 0) {
            return 0;
        }
        return mList.size();
    }

    /**
     * 获取指定位置的房间
     *
     * @param position 对应在listview中子项的位置,从0开始
     * @return 对应位置的房间
     */
    public Room getRoom(int position) {
        // Indexes past the end give null instead of throwing; showRooms relies on this for the
        // empty second slot when the number of rooms is odd.
        if (position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    // 显示房间
    private void showRooms(ViewHolder holder, int position) {

        // Parallel arrays indexed by slot, 0 or 1, let one loop handle both tiles of the row.
        View[] items = new View[]{holder.item1, holder.item2};
        View[] itemParents = new View[]{holder.itemParent01, holder.itemParent02};
        ImageView[] pics = new ImageView[]{holder.image01, holder.image02};
        ImageView[] ivType = new ImageView[]{holder.type01, holder.type02};
        TextView[] tvTypeRooms = new TextView[]{holder.typeRoom01, holder.typeRoom02};
        ImageView[] ivGrade = new ImageView[]{holder.grade01, holder.grade02};
        ImageView[] ivAuth = new ImageView[]{holder.authIcon1, holder.authIcon2};

        TextView[] texts = new TextView[]{holder.title01, holder.title02};
        TextView[] names = new TextView[]{holder.peopleNum1, holder.peopleNum2};
        TextView[] micnts = new TextView[]{holder.micntNum1, holder.micntNum2};
        ImageView[] ivmicntNums = new ImageView[]{holder.ivmicntNum1, holder.ivmicntNum2};
        TextView[] tvstatus = new TextView[]{holder.tv_status_01, holder.tv_status_02};

        // This clears what a reused row showed for its previous rooms: the old bitmap is dropped,
        // so the placeholder background shows until the image loader fills the picture.
        for (int i = 0; i < ITEMS; i++) {
            items[i].setVisibility(View.VISIBLE);
            pics[i].setImageBitmap(null);
            pics[i].setBackgroundResource(R.drawable.default_room_touxiang);
            texts[i].setVisibility(View.GONE);
            ivType[i].setVisibility(View.GONE);
        }
        // These are guarded because findViewById returns null when the inflated layout has no view
        // with that id.
        if(holder.micntNum1!=null) holder.micntNum1.setVisibility(View.VISIBLE);
        if(holder.micntNum2!=null) holder.micntNum2.setVisibility(View.VISIBLE);

        Room[] roomDatas = new Room[ITEMS];
        final int total = getListSize();
        for (int i = 0; i < roomDatas.length; i++) {
            // Only the row's first index is checked here; the second index is bounded by getRoom.
            // With 7 rooms, row 3 reads index 6 as a room and index 7 as null.
            if (ITEMS * position < total) {
                roomDatas[i] = getRoom(position * ITEMS + i);
            } else {
                roomDatas[i] = null;
            }
        }

        for (int i = 0; i < roomDatas.length; i++) {

            Room data = roomDatas[i];
            ULog.out("HotRoom.showroom:" + (data == null ? null : data.name));

            if (data == null) {
                // INVISIBLE rather than GONE keeps the empty slot's space in the row layout.
                items[i].setVisibility(View.INVISIBLE);
            } else {
                // 1.设置房间标题
                texts[i].setVisibility(View.VISIBLE);

                ivGrade[i].setVisibility(View.VISIBLE);

                imgLoader.displayImage(data.pic_mid, pics[i], options);

                // 用来存放房间对象
                itemParents[i].setTag(data);
                texts[i].setText(data.name);
                // onClick reads the Room back from this tag, so the tag and the listener must stay
                // on the same view.
                itemParents[i].setOnClickListener(this);
                names[i].setText("" + data.onlineusers);
                micnts[i].setText(data.micnt);
                // 设置连麦显示
                if(data.mOnMicMediaType == Room.RoomOnMicMediaType.Multi_Mic){
                    micnts[i].setVisibility(View.INVISIBLE);
                    ivmicntNums[i].setVisibility(View.INVISIBLE);
                }else{
                    micnts[i].setVisibility(View.VISIBLE);
                    ivmicntNums[i].setVisibility(View.VISIBLE);
                }

                showRoomType(data, ivType[i], tvstatus[i]);
                showRoomTypeTextView(data, tvTypeRooms[i]);
            }
        }
    }

    /**
     * Shows the room's label in the given view, or hides the view when the label is null or empty;
     * it does nothing when either argument is null.
     */
    private void showRoomTypeTextView(Room data, TextView type) {
        if (data != null && type != null) {
            ULog.d(TAG, "    type:" + data.label);
            if (TextUtils.isEmpty(data.label)) {
                // 不显示
                type.setVisibility(View.GONE);
            } else {
                type.setVisibility(View.VISIBLE);
                type.setText(data.label);
            }
        }
    }

    /**
     * Fills only the first tile of a holder. HotRoomFragment calls it with a holder built on its
     * header view to show the top room, and a null room leaves the header as it was.
     */
    public void showRoom(ViewHolder holder, Room topRoom) {
        if (topRoom == null) {
            return;
        }

        holder.title01.setVisibility(View.VISIBLE);

        ULog.out("房间第一张图片地址：" + topRoom.pic_mid);
        imgLoader.displayImage(topRoom.pic_mid, holder.image01, options);
        holder.itemParent01.setTag(topRoom);
        holder.title01.setText(topRoom.name);
        holder.itemParent01.setOnClickListener(this);
        holder.peopleNum1.setText("" + topRoom.onlineusers);
        if(holder.micntNum1!=null){
        	holder.micntNum1.setVisibility(View.VISIBLE);
        	holder.micntNum1.setText(topRoom.micnt);	
        }

        showRoomType(topRoom, holder.type01, holder.tv_status_01);
        showRoomTypeTextView(topRoom, holder.typeRoom01);
    }

    /**
     * The status text starts from the singer's accompaniment name, and later checks overwrite
     * earlier ones, so their order decides the result. A name of "未知" in a room that is neither
     * long-mic nor Multi_Mic ends as "在唱:手机伴奏"; in a Multi_Mic room it ends as "聊天中". "直播中" or an
     * empty name always ends as "聊天中" through the final check. Any other name stays "在唱:" plus the
     * name.
     */
    private void showRoomType(Room data, ImageView type, TextView tv_status) {
        if (data != null && type != null && tv_status != null) {
            type.setVisibility(View.VISIBLE);
            ULog.out("showRoomType:" + data.micUser);
            if (data.micUser != null && data.micUser.mBanzou != null) {
                tv_status.setText("在唱:" + data.micUser.mBanzou.name);

                if (data.isLongMic()) {
                    if ("直播中".equals(data.micUser.mBanzou.name)) {
                        tv_status.setText("聊天中");
                    }
                }else{
                    if("未知".equals(data.micUser.mBanzou.name)){
                        tv_status.setText("在唱:手机伴奏");
                    }
                }
                if (data.mOnMicMediaType == Room.RoomOnMicMediaType.Multi_Mic) {
                    if ("直播中".equals(data.micUser.mBanzou.name) || "未知".equals(data.micUser.mBanzou.name)) {
                        tv_status.setText("聊天中");
                    }
                }
                
                if("直播中".equals(data.micUser.mBanzou.name)){
                	tv_status.setText("聊天中");
                }else if(TextUtils.isEmpty(data.micUser.mBanzou.name)){
                	tv_status.setText("聊天中");
                }

            } else {
                // With no singer, the room's mic list decides: an empty list shows that no one is
                // singing, otherwise the room shows as chatting.
                if (data.mics.size() == 0) {
                    tv_status.setText("无人唱歌");
                } else {
                    tv_status.setText("聊天中");
                }
            }

            // Audio rooms hide the icon and each other listed type shows its own drawable. The
            // icon was made visible above, so a type with no case here keeps it visible with
            // whatever image it last had.
            switch (data.mOnMicMediaType) {
                case Audio:
                    type.setVisibility(View.GONE);
                    break;
                case Multi_Mic:
                    type.setVisibility(View.VISIBLE);
                    type.setImageResource(R.drawable.icon_online_mic);
                    break;
                case Video:
                    type.setVisibility(View.VISIBLE);
                    type.setImageResource(R.drawable.icon_online_video);
                    break;
                case Multi_Call:
                    type.setVisibility(View.VISIBLE);
                    type.setImageResource(R.drawable.multi_call);
                    break;
            }
        }
    }

    private int item_height = -1;

    /**
     * Sets both tiles of a row to half the screen width in height, e.g. 540 px on a 1080 px wide
     * screen, and gives them the placeholder background.
     */
    private void initHolderHeight(View view) {
        if (item_height < 0)
            item_height = UIUtil.getInstance().getmScreenWidth() * 213 / 375;
        RelativeLayout temp = (RelativeLayout) view.findViewById(R.id.hot_item_01);
        temp.setBackgroundResource(R.drawable.default_room_touxiang);
        ViewGroup.LayoutParams lp = temp.getLayoutParams();
        lp.height = UIUtil.getInstance().getmScreenWidth() * 4 / 8;
        temp.setLayoutParams(lp);

        temp = (RelativeLayout) view.findViewById(R.id.hot_item_02);
        temp.setBackgroundResource(R.drawable.default_room_touxiang);
        lp = temp.getLayoutParams();
        lp.height = UIUtil.getInstance().getmScreenWidth() * 4 / 8;
        temp.setLayoutParams(lp);
    }

    /**
     * 创建一个ViewHolder用来缓存View 以达到节省资源的目的
     *
     * @param view 房间所对应的view
     * @return 缓存所创建的ViewHolder
     */
    public ViewHolder createHolder(View view, boolean initHeight) {
        ViewHolder holder = new ViewHolder();
        // HotRoomFragment passes false for its header, whose first tile it already sized to 5/8 of
        // the screen width; initHolderHeight would reset that tile to 4/8.
        if (initHeight) {
            initHolderHeight(view);
        }
        // The itemParent views are the click targets that carry the Room tag; the item views are
        // the tiles hidden when a slot has no room.
        holder.itemParent01 = view.findViewById(R.id.hot_item_layout_top_01);
        holder.itemParent02 = view.findViewById(R.id.hot_item_layout_top_02);
        holder.item1 = view.findViewById(R.id.hot_item_01);
        holder.item2 = view.findViewById(R.id.hot_item_02);
        holder.image01 = (ImageView) view.findViewById(R.id.hot_item_image_01);
        holder.image02 = (ImageView) view.findViewById(R.id.hot_item_image_02);
        // 等级
        holder.grade01 = (ImageView) view.findViewById(R.id.hot_item_grade_btn_01);
        holder.grade02 = (ImageView) view.findViewById(R.id.hot_item_grade_btn_02);
        // 后台认证等级
        holder.authIcon1 = (ImageView) view.findViewById(R.id.hot_item_auth_btn_01);
        holder.authIcon2 = (ImageView) view.findViewById(R.id.hot_item_auth_btn_02);

        holder.title01 = (TextView) view.findViewById(R.id.hot_item_text_01);
        holder.title02 = (TextView) view.findViewById(R.id.hot_item_text_02);
        holder.peopleNum1 = (TextView) view.findViewById(R.id.hot_item_num_01);
        holder.micntNum1 = (TextView) view.findViewById(R.id.tv_micnt_num_01);
        holder.peopleNum2 = (TextView) view.findViewById(R.id.hot_item_num_02);
        holder.micntNum2 = (TextView) view.findViewById(R.id.tv_micnt_num_02);
        holder.type01 = (ImageView) view.findViewById(R.id.hot_item_type_01);
        holder.type02 = (ImageView) view.findViewById(R.id.hot_item_type_02);
        holder.typeRoom01 = (TextView) view.findViewById(R.id.tv_room_type_01);
        holder.typeRoom02 = (TextView) view.findViewById(R.id.tv_room_type_02);
        holder.tv_status_01 = (TextView) view.findViewById(R.id.tv_status_01);
        holder.tv_status_02 = (TextView) view.findViewById(R.id.tv_status_02);
        holder.ivmicntNum1 = (ImageView) view.findViewById(R.id.ivmicntNum1);
        holder.ivmicntNum2 = (ImageView) view.findViewById(R.id.ivmicntNum2);
        // 设置listview底部空一定的宽度
        holder.footer = view.findViewById(R.id.listview_item_footer);
        return holder;
    }

    /**
     * Caches one row's child views so that binding a reused row needs no findViewById lookups;
     * names ending in 01 or 1 belong to the first slot, and those ending in 02 or 2 to the second.
     */
    class ViewHolder {
        public TextView peopleNum1;

        public TextView micntNum1;

        View itemParent01, itemParent02;

        View item1, item2;

        ImageView image01, image02, type01, type02;
        ImageView grade01, grade02;

        public ImageView authIcon1;
        public ImageView authIcon2;

        TextView title01, title02;

        public TextView peopleNum2;

        public TextView micntNum2;

        TextView typeRoom01;

        TextView typeRoom02;

        TextView tv_status_01, tv_status_02;
        
        public ImageView ivmicntNum1;
        public ImageView ivmicntNum2;

        View footer;
    }

    /**
     * 点击HotRoomAdapter的view的响应监听器
     */
    @Override
    public void onClick(View v) {
        // Only the tile parents and images are handled. The tag picks the screen: a WeiBo opens
        // the player, an Account opens the zone screen, and a Room goes to
        // LiveRoomShareObject.launch; a null tag or any other type does nothing.
        switch (v.getId()){
            case R.id.hot_item_image_01:
            case R.id.hot_item_image_02:
            case R.id.hot_item_layout_top_01:
            case R.id.hot_item_layout_top_02:
                final Object roomObject = v.getTag();
                if (roomObject instanceof WeiBo) {
                    WeiBo weibo = (WeiBo) roomObject;
                    PlayerFragmentActivity.launch(activity,weibo);
                }
                if (roomObject instanceof Account) {
                    Account account = (Account) roomObject;
                    ZoneActivity.launch(activity,account);
                }
                if (roomObject instanceof Room) {
                    Room room = (Room) roomObject;
                    LiveRoomShareObject.launch(activity,room);
                }
                break;
        }
    }
}
