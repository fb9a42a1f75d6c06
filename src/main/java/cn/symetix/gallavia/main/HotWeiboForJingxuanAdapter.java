/*
 * Feeds a list view in which each row shows two WeiBo entries taken as a pair from the backing
 * list: row p reads entries 2p and 2p+1, so getCount is half the list size. Placeholder pairs
 * whose tid holds a splitter tag turn a row into a horizontal card of rooms or users, and pairs
 * flagged isRecomment are drawn as one wide item. addRoomCard, addTop and addUserCard insert at
 * fixed list indices, so each call shifts the entries that later calls see. refreshRoomCard and
 * refreshUserCard only act once the matching add call has run and that card has been bound. Clicks
 * on images open the player, a zone or a live room, chosen by the object tagged on the image.
 */
package cn.symetix.gallavia.main;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.umeng.JingxuanRecoder;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.AlignedImageView;
import cn.symetix.gallavia.widget.RecycleViewDivider;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.utils.bitmaputil.PlayerImageAminDisplayer;

import java.util.ArrayList;
import java.util.List;

public class HotWeiboForJingxuanAdapter extends ArrayListAdapter<WeiBo> implements View.OnClickListener {

    /**
     * Sentinel tid values for placeholder entries; both begin with "%splitter_", the prefix
     * getView tests to pick card rendering, and then the exact value decides room versus user.
     */
    public static final String HOT_ROOM_TAG = "%splitter_room%";
    public static final String HOT_USER_TAG = "%splitter_user%";

    private static final String TAG = "HotWeiboForJingxuanAdapter";
    DisplayImageOptions options = ImageUtil.getDefaultPlayerImageAminOption(1);
    DisplayImageOptions levelOptions = ImageUtil.getDefaultLevelOption();
    private static final int IMAGE_TAG = 0x3E9;
    /**
     * When true, showWeibos shifts every row one entry back and leaves the first slot of row 0
     * empty.
     */
    private boolean showback = false;
    private static final int ITEM_MARGE = 20;
    /**
     * 重要! 此处2代表的列数，如果需要增加列数，将相应的变量也改为自增伸展的数据结构
     */
    private static final int ITEMS = 2;
    /**
     * Cached cell height in pixels; -1 means not yet computed, and initHolderHeight fills it on
     * first use.
     */
    private int item_height = -1;

    private Activity activity;
    private WeiBoList.WeiBoListType mWeiBoListType;
    private ImageLoader imgLoader;

    private String hotRoomTitle;
    private View.OnClickListener roomRefreshListener;
    private List<Room> hotRooms;
    private String hotUserTitle;
    private View.OnClickListener userRefreshListener;
    /**
     * Holder of the most recently bound room card; refreshRoomCard scrolls its list back to the
     * start.
     */
    private CardViewHolder roomHolder;
    /**
     * Holder of the most recently bound user card; refreshUserCard uses it the same way.
     */
    private CardViewHolder userHolder;
    /**
     * Controls whether the room card shows its top separator line v_line0.
     */
    private boolean hasTopRoom;
    private List<User> hotUsers;

    private CardRoomRecyclerAdapter roomRecyclerAdapter;
    private CardUserRecyclerAdapter userRecyclerAdapter;
    /**
     * One divider instance shared by all binds, so it can be removed and re-added without stacking
     * copies on a recycled RecyclerView.
     */
    private RecyclerView.ItemDecoration userDivider;
    /**
     * Created lazily in getView, one per card kind, and reused on every later bind.
     */
    private RecyclerView.OnScrollListener roomScrollListener;
    private RecyclerView.OnScrollListener userScrollListener;

    public HotWeiboForJingxuanAdapter(Activity context, WeiBoList.WeiBoListType weiBoListType) {
        super(context);
        this.activity = context;
        this.mWeiBoListType = weiBoListType;
        imgLoader = ImageLoaderUtil.getInstance();
    }

    /**
     * Read only when the room card is bound, so it must be set before that row is shown to take
     * effect.
     */
    public void setHasTopRoom(boolean has){
        hasTopRoom = has;
    }

    /**
     * Marks the given entry as recommended and pairs it with an empty recommended WeiBo, so the
     * pair fills one row that showWeibo draws as a single wide item. A null argument adds nothing.
     */
    public void addTop(WeiBo weiBo) {
        if(weiBo==null)return;

        List<WeiBo> cards = new ArrayList<>();
        weiBo.isRecomment = true;
        WeiBo hotRoom = new WeiBo();
        hotRoom.isRecomment = true;
        cards.add(weiBo);
        cards.add(hotRoom);
        // Index 2 is the first entry of row 1; if addRoomCard ran first, this row sits right below
        // the room card.
        addItem(2,cards);
    }

    /**
     * Stores the title, rooms and refresh listener that getView reads when it binds the room card,
     * builds the inner adapter over the rooms, and inserts two HOT_ROOM_TAG placeholders as the
     * first pair. Every existing entry moves down by two, i.e. one row.
     */
    public void addRoomCard(String roomTitle,List<Room> rooms, View.OnClickListener refreshListener){

        hotRoomTitle = roomTitle;
        hotRooms = rooms;
        roomRefreshListener = refreshListener;
        // The room list is handed to the inner adapter here; refreshRoomCard only notifies that
        // adapter, so later changes must be made to this same list.
        roomRecyclerAdapter = new CardRoomRecyclerAdapter(mContext, rooms);

        List<WeiBo> cards = new ArrayList<>();
        WeiBo hotRoom = new WeiBo();
        hotRoom.tid = HOT_ROOM_TAG;
        WeiBo hotRoom2 = new WeiBo();
        hotRoom2.tid = HOT_ROOM_TAG;
        cards.add(hotRoom);
        cards.add(hotRoom2);
        addItem(0,cards);
    }



    /**
     * Like addRoomCard but for users: stores title, users and listener, builds the inner adapter
     * and inserts two HOT_USER_TAG placeholders.
     */
    public void addUserCard(String userTitle,List<User> users,View.OnClickListener refreshListener){
        hotUserTitle = userTitle;
        hotUsers = users;
        userRefreshListener = refreshListener;
        userRecyclerAdapter = new CardUserRecyclerAdapter(mContext, hotUsers);

        List<WeiBo> cards = new ArrayList<>();
        WeiBo hotUser = new WeiBo();
        hotUser.tid = HOT_USER_TAG;
        WeiBo hotUser2 = new WeiBo();
        hotUser2.tid = HOT_USER_TAG;
        cards.add(hotUser);
        cards.add(hotUser2);
        // The card is inserted only when the list already holds at least 14 entries; index 14
        // starts row 7, so the placeholder pair stays aligned to one row. With fewer entries the
        // fields and adapter are still updated but no card row appears.
        if(getList().size()>=14){
            addItem(14,cards);
        }
    }

    /**
     * Does nothing useful before addRoomCard has run; the scroll reset also needs the card to have
     * been bound at least once so roomHolder is set.
     */
    public void refreshRoomCard(){
        ULog.out("refreshHotRoom.refreshRoomCard:"+roomRecyclerAdapter);
        if(roomRecyclerAdapter!=null){
            roomRecyclerAdapter.notifyDataSetChanged();
        }
        if(roomHolder!=null && roomHolder.recyclerView!=null){
            roomHolder.recyclerView.scrollToPosition(0);
        }

    }
    /**
     * Same as refreshRoomCard for the user card and userHolder.
     */
    public void refreshUserCard() {
        ULog.out("refreshHotUser.refreshUserCard:"+userRecyclerAdapter);
        if(userRecyclerAdapter!=null){
            userRecyclerAdapter.notifyDataSetChanged();
        }
        if(userHolder!=null && userHolder.recyclerView!=null){
            userHolder.recyclerView.scrollToPosition(0);
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder  ;
		final View converView;
        // Card rows and weibo rows share one inflated layout, so any view tagged with a ViewHolder
        // is reused; a recycled view may switch kind, which is why both branches below set the
        // visibility of both ll_card and hot_item_layout_top.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof  ViewHolder) ) {
			converView = mInflater.inflate(R.layout.item_hot_weibo_v4_for_jingxuan, null);
			holder = createHolder(converView, true);
			converView.setTag(holder);

            // The 5 dp side padding is set once when the view is inflated, not on each bind.
            View view_layout = converView.findViewById(R.id.hot_item_layout_top);
            int padding = UIUtil.getInstance().dp2px(5);
            view_layout.setPadding(padding,0,padding,0);
		} else {
            converView = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

        List<WeiBo> list = getList();
        // Only the first entry of the row's pair decides how the row is drawn.
        WeiBo weiBo = list.get(position * 2);
        if(weiBo.tid.startsWith("%splitter_")){
            // show the room / user card instead of the weibo row
            converView.findViewById(R.id.ll_card).setVisibility(View.VISIBLE);
            converView.findViewById(R.id.hot_item_layout_top).setVisibility(View.GONE);

            // The card holder is rebuilt from the view on every bind rather than cached in a view
            // tag.
            CardViewHolder cardViewHolder = CardViewHolder.get(converView);
            LinearLayoutManager layout = new LinearLayoutManager(mContext);
            layout.setOrientation(LinearLayoutManager.HORIZONTAL);
            cardViewHolder.recyclerView.setLayoutManager(layout);

            if(userDivider==null){
                userDivider = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL,
                        UIUtil.getInstance().dp2px(2), Color.parseColor("#f4f4f4"));
            }
            // Always removed first so a view that held a user card and now holds a room card loses
            // its divider, and a repeated user bind doesn't add a second one.
            cardViewHolder.recyclerView.removeItemDecoration(userDivider);
            if(getList().get(position*2).tid.equals(HOT_USER_TAG)){
                cardViewHolder.recyclerView.addItemDecoration(userDivider);
            }
            View llTop =  converView.findViewById(R.id.ll_top);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)llTop.getLayoutParams();

            // Records the card kind for the scroll listener choice below.
            boolean isRoom = true;
            if(getList().get(position*2).tid.equals(HOT_ROOM_TAG)) {
                roomHolder = cardViewHolder;
                cardViewHolder.recyclerView.setAdapter(roomRecyclerAdapter);
                // The room card hides its refresh control but keeps its space (INVISIBLE); the
                // user card shows it.
                cardViewHolder.ll_refresh.setVisibility(View.INVISIBLE);
                cardViewHolder.tv_name.setText(hotRoomTitle);
                // The tag lets a single click listener tell which card's refresh area was tapped.
                cardViewHolder.ll_refresh.setTag(HOT_ROOM_TAG);
                cardViewHolder.ll_refresh.setOnClickListener(roomRefreshListener);

                if(hasTopRoom){
                    converView.findViewById(R.id.v_line0).setVisibility(View.VISIBLE);
                }else{
                    converView.findViewById(R.id.v_line0).setVisibility(View.GONE);
                }
            } else {
                isRoom = false;
                converView.findViewById(R.id.v_line0).setVisibility(View.GONE);
                userHolder = cardViewHolder;
                cardViewHolder.recyclerView.setAdapter(userRecyclerAdapter);
                cardViewHolder.ll_refresh.setVisibility(View.VISIBLE);
                cardViewHolder.tv_name.setText(hotUserTitle);
                cardViewHolder.ll_refresh.setTag(HOT_USER_TAG);
                cardViewHolder.ll_refresh.setOnClickListener(userRefreshListener);
            }

            // Attaches the rotate animation to the refresh icon and cancels it right away, so a
            // recycled view doesn't keep spinning; the refresh listener can start it later.
            Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
            cardViewHolder.iv_refresh.setAnimation(rotateAnimation);
            rotateAnimation.cancel();

            boolean finalIsRoom = isRoom;
            RecyclerView.OnScrollListener scrollListener = finalIsRoom ? roomScrollListener : userScrollListener;
            if (scrollListener == null) {
            // Built at most once per card kind; later binds reuse the cached instance from the
            // fields.
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // A slide is recorded once per finished scroll, not per frame.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    {
                        if(finalIsRoom){
                            JingxuanRecoder.on_room_slide(mContext);
                        }else{
                            JingxuanRecoder.on_user_slide(mContext);
                        }
                    }
                }
            };
                if (finalIsRoom) {
                    roomScrollListener = scrollListener;
                } else {
                    userScrollListener = scrollListener;
                }
            }
            // Both cached listeners are removed before the one for this card kind is added, so a
            // recycled view that changed kind doesn't report slides for the wrong card and
            // repeated binds don't stack listeners.
            cardViewHolder.recyclerView.removeOnScrollListener(roomScrollListener);
            cardViewHolder.recyclerView.removeOnScrollListener(userScrollListener);
            cardViewHolder.recyclerView.addOnScrollListener(scrollListener);
        }else{
            converView.findViewById(R.id.ll_card).setVisibility(View.GONE);
            converView.findViewById(R.id.hot_item_layout_top).setVisibility(View.VISIBLE);

            // Resets the row height on every weibo bind, undoing the taller height a recycled
            // recommended row may have set.
            initHolderHeight(converView);

            WeiBo pre = getList().get(position * 2);
            if (pre.isRecomment) {
                showWeibo(holder, pre);
                holder.item2.setVisibility(View.GONE);
                // Recommended rows are 5/8 of the screen width tall; on a 1080 px screen that is
                // 675 px against the 540 px of a normal row.
                int height = UIUtil.getInstance().getmScreenWidth()*5/8;
                holder.itemView.getLayoutParams().height = height;
            } else {
                showWeibos(holder, position);
                holder.item2.setVisibility(View.VISIBLE);
            }
        }

        // The footer shows only on the last row.
        holder.footer.setVisibility(View.GONE);
        if (position == getCount() - 1) {
            holder.footer.setVisibility(View.VISIBLE);

        }
        return converView;
    }
	
    @Override
	public int getCount() {
        ULog.d(TAG, "mList.size() = " + mList.size());
		// Integer division drops an odd trailing entry: with 7 entries getCount is 3 and entry 6
		// is never drawn.
		return getListSize() / 2;
	}
	
    /**
     * Returns mList.size() in both branches.
     */
    public int getListSize() {
        if (mList.size() == 0) {
            return 0;
        } 
        return mList.size();
    }
    
	
    /**
     * Returns null for an index past the end; only the upper bound is checked.
     */
    public WeiBo getWeibo(int position) {
        if (position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }
    
    /**
     * Fills both cells of a normal row with the pair of entries for this position.
     */
    private void showWeibos(ViewHolder holder2, int position) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder2.item2.getLayoutParams();
        if (layoutParams != null) {
            // The second cell's left margin is ITEM_MARGE / 4, i.e. 5 dp.
            layoutParams.leftMargin = (int) UIUtil.getInstance().dpTopx(ITEM_MARGE / 4);
            holder2.item2.setLayoutParams(layoutParams);
        }
        ULog.d(TAG, "showWeibos 001 ; position: " + position);
        
        View[] items = { holder2.item1, holder2.item2 };
        ImageView[] images = { holder2.image01, holder2.image02 };
        ViewGroup[] ll_title = { holder2.ll_title1, holder2.ll_title2 };
        ImageView[] videoIcons = { holder2.videoIcon1, holder2.videoIcon2 };
        TextView[] nums = { holder2.peopleNum1, holder2.peopleNum2 };
        
        ULog.d(TAG, "showWeibos 002 ; position: " + position);
        // Resets both cells to visible and center-crop, since showWeibo may have left image01 in
        // MATRIX mode on a recycled view.
        for (int i = 0; i < items.length; i++) {
            // 填充
            images[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            items[i].setVisibility(View.VISIBLE);
        }
        ULog.d(TAG, "showWeibos 003 ; position: " + position);
        
        
        WeiBo[] weibos = new WeiBo[2];
        int size = getListSize();
        for (int i = 0; i < weibos.length; i++) {
            // With showback, slot 0 of row 0 is empty and the index shifts back by one: for
            // position 3, slots read entries 5 and 6 instead of 6 and 7.
            if (i == 0 && showback && position == 0) {
                weibos[0] = null;
                continue;
            }
            if (showback) {
                int index = position * 2 + i - 1;
                // An index past the end leaves the slot null, and the loop below then hides that
                // cell.
                if (index < size) {
                    weibos[i] = getWeibo(index);
                } else {
                    weibos[i] = null;
                }
            } else {
                int index = position * 2 + i;
                if (index < size) {
                    weibos[i] = getWeibo(index);
                } else {
                    weibos[i] = null;
                }
            }
        }
        ULog.d(TAG, "showWeibos 004 ; position: " + position);
        
        for (int i = 0; i < items.length; i++) {
            WeiBo weibo = weibos[i];
            if (weibo == null) {
                // INVISIBLE rather than GONE keeps the empty cell's space, so the other cell keeps
                // its half-width layout.
                items[i].setVisibility(View.INVISIBLE);
                continue;
            }

            TitleController.getInstance("首页精选", ll_title[i]).lowKey(weibo.getExtension().lowkey,weibo.getExtension().peerage_lowkey)
            .title(weibo.getFullName(), R.style.bb_medium_medium_dp_text_view)
            .auth(weibo.authIcon);
                        
            if (VideoUtils.isUseCoverAnimal(weibo.hasWebP)) {
                displaySongBg(images[i], weibo.getCoverWebPUrl(), weibo.face_original, R.drawable.default_room_touxiang_zheng);
            }else{
                displaySongBg(images[i], weibo.face_original, R.drawable.default_room_touxiang_zheng);
            }
            
            String song = weibo.song_name;
            WeiBo.FanchangType type = weibo.getFanChangType();

            // The tagged entry is what onClick reads to decide which screen to open.
            images[i].setTag(R.id.for_image_set_tag, weibo);

            nums[i].setTextSize(16);

            images[i].setOnClickListener(this);

            if (mWeiBoListType != null &&( mWeiBoListType == WeiBoList.WeiBoListType.HotRecordToday)) {
                // Rank text counts from 2: position 0 shows "2." and "3.", position 1 shows "4."
                // and "5.".
                nums[i].setText((position * 2 + i + 2) + "." +song);
            }else{
                nums[i].setText(song);
            }

            
            // In every branch the icon is visible only for video media; the fanchang type only
            // picks which video drawable is used.
            switch (type) {
            case INVITE:
                videoIcons[i].setVisibility(View.VISIBLE);

                if(weibo.getMediaType() == WeiBo.MediaType.Video){
                    videoIcons[i].setImageResource(R.drawable.weibo_type_video_invite);
                }else {
                    videoIcons[i].setVisibility(View.GONE);
                    videoIcons[i].setImageResource(R.drawable.weibo_type_invite);
                }
                break;
            case HECHANG:
                videoIcons[i].setVisibility(View.VISIBLE);

                if(weibo.getMediaType() == WeiBo.MediaType.Video){
                    videoIcons[i].setImageResource(R.drawable.weibo_type_video_hechang);
                }else {
                    videoIcons[i].setVisibility(View.GONE);
                    videoIcons[i].setImageResource(R.drawable.weibo_type_audio_hechang);
                }
                break;
            default:
                if(weibo.getMediaType() == WeiBo.MediaType.Video){
                    videoIcons[i].setVisibility(View.VISIBLE);
                    videoIcons[i].setImageResource(R.drawable.weibo_type_video_icon);
                }else {
                    videoIcons[i].setVisibility(View.GONE);
                }
                break;
            }
        }
        ULog.d(TAG, "showWeibos 005 ; position: " + position);
    }

    /**
     * Gender 1 shows the boy image; any other value, including 0, shows the girl image.
     */
    private void setSex(ImageView view, WeiBo weibo) {
        if (weibo.gender == 1)
            view.setImageResource(R.drawable.zone_image_boy);
        else {
            view.setImageResource(R.drawable.zone_image_girl);
        }
    }

    /**
     * Like the two-argument displaySongBg but also applies a PlayerImageAminDisplayer transform; a
     * non-positive resource id falls back to the default cover.
     */
    private void displayHeadSongBg(ImageView view, String res, int defaultResId) {
        if (defaultResId <= 0) {
            defaultResId =  R.drawable.default_room_touxiang_zheng;
        }
        GlideApp.with(mContext).load(res).transform(new PlayerImageAminDisplayer(1)).placeholder(defaultResId).into(view);
    }
    
    private void displaySongBg(ImageView view, String res, int defaultResId) {
        if (defaultResId <= 0) {
            defaultResId =  R.drawable.default_room_touxiang_zheng;
        }
        GlideApp.with(mContext).load(res).placeholder(defaultResId).into(view);
    }

    /**
     * Loads the WebP cover first and, if that load fails, loads defaultUrl instead; the
     * placeholder shows while loading.
     */
    public void displaySongBg(ImageView view, String webpUrl, String defaultUrl, int defaultResId){
        if (defaultResId <= 0) {
            defaultResId =  R.drawable.default_room_touxiang_zheng;
        }
        GlideApp.with(mContext).load(webpUrl).error(GlideApp.with(mContext).load(defaultUrl)).placeholder(defaultResId).into(view);
    }

    /**
     * Draws one recommended entry across the whole row in the first cell; a null entry leaves the
     * views as they were.
     */
    public void showWeibo(ViewHolder holder2, WeiBo weibo) {
        if (weibo == null) return;

        TitleController.getInstance("首页精选推荐", holder2.ll_title1).lowKey(weibo.getExtension().lowkey,weibo.getExtension().peerage_lowkey)
                .title(weibo.getFullName(), R.style.bb_medium_medium_dp_text_view)
                .auth(weibo.authIcon);
        
        // MATRIX scaling with top alignment shows the upper part of the cover in the wide row
        // instead of a centered crop; showWeibos resets this to center-crop.
        holder2.image01.setScaleType(ImageView.ScaleType.MATRIX);
        holder2.image01.setAlignType(AlignedImageView.AlignType.TOP);

        if (VideoUtils.isUseCoverAnimal(weibo.hasWebP)) {
            displaySongBg(holder2.image01, weibo.getCoverWebPUrl(), weibo.face_original, R.drawable.default_room_touxiang_zheng);
        }else{
            displaySongBg(holder2.image01, weibo.face_original, R.drawable.default_room_touxiang_zheng);
        }
        ULog.d("tkramer", "---------getface-" + weibo.getFace() + "");
        ULog.d("tkramer", "---------face_original-" + weibo.face_original + "");

        String songname = weibo.song_name;
        WeiBo.FanchangType fanchangType = weibo.getFanChangType();
        
        holder2.image01.setTag(R.id.for_image_set_tag, weibo);

        holder2.peopleNum1.setTextSize(20);

        if (mWeiBoListType != null && mWeiBoListType == WeiBoList.WeiBoListType.HotRecordToday) {
            // The recommended entry always gets rank 1, ahead of the 2-based ranks of normal rows.
            holder2.peopleNum1.setText("1." +songname );
        }else{
            holder2.peopleNum1.setText(songname);
        }

        holder2.image01.setOnClickListener(this);

        holder2.footer.setVisibility(View.GONE);
        ULog.d("tkramer", "    type:" + fanchangType);
        
        switch (fanchangType) {
        case INVITE:
            holder2.videoIcon1.setVisibility(View.VISIBLE);

            if(weibo.getMediaType() == WeiBo.MediaType.Video){
                holder2.videoIcon1.setImageResource(R.drawable.weibo_type_video_invite);
            }else {
                holder2.videoIcon1.setVisibility(View.GONE);
                holder2.videoIcon1.setImageResource(R.drawable.weibo_type_invite);
            }
            break;
        case HECHANG:
            // Unlike the two-cell version, the audio case leaves the previous drawable in place
            // and only hides the icon.
            if(weibo.getMediaType() == WeiBo.MediaType.Video){
                holder2.videoIcon1.setVisibility(View.VISIBLE);
                holder2.videoIcon1.setImageResource(R.drawable.weibo_type_video_hechang);
            }else {
                holder2.videoIcon1.setVisibility(View.GONE);
            }
            break;
        default:
            if(weibo.getMediaType() == WeiBo.MediaType.Video){
                holder2.videoIcon1.setVisibility(View.VISIBLE);
                holder2.videoIcon1.setImageResource(R.drawable.weibo_type_video_icon);
            }else {
                holder2.videoIcon1.setVisibility(View.GONE);
            }
            break;
        }
    }
    
    /**
     * The height is screen width divided by ITEMS, computed once: on a 1080 px wide screen each
     * row is 540 px tall, a square per half-width cell.
     */
    private void initHolderHeight(View converView) {
        if (item_height < 0) {
            item_height = UIUtil.getInstance().getmScreenWidth() / ITEMS;
        }

        View item_top = converView.findViewById(R.id.hot_item_layout_top);
        ViewGroup.LayoutParams layoutParams = item_top.getLayoutParams();
        layoutParams.height = item_height;
        item_top.setLayoutParams(layoutParams);
        ULog.d(TAG, "item_height: " + item_height);
    }
    
    /**
     * Binds the view ids once at inflation; resetHeight also applies the cached row height.
     */
    public ViewHolder createHolder(View item, Boolean resetHeight ) {
        ViewHolder holder = new ViewHolder();
        if (resetHeight) {
            initHolderHeight(item);
        }
        holder.itemView = item.findViewById(R.id.hot_item_layout_top);
        holder.item1 = item.findViewById(R.id.hot_item_01);
        holder.item2 = item.findViewById(R.id.hot_item_02);

        holder.image01 = (AlignedImageView) item.findViewById(R.id.hot_item_image_01);
        holder.image02 = (AlignedImageView) item.findViewById(R.id.hot_item_image_02);

        holder.peopleNum1 = (TextView) item.findViewById(R.id.hot_item_num_01);
        holder.peopleNum2 = (TextView) item.findViewById(R.id.hot_item_num_02);

        holder.videoIcon1= (ImageView) item.findViewById(R.id.weibo_video_icon_01);
        holder.videoIcon2= (ImageView) item.findViewById(R.id.weibo_video_icon_02);

        holder.ll_title1 = (ViewGroup) item.findViewById(R.id.ll_title1);
        holder.ll_title2 = (ViewGroup) item.findViewById(R.id.ll_title2);

        holder.footer = item.findViewById(R.id.listview_item_footer);
        return holder;
    }

    class ViewHolder {
        public View itemView;
        View item1, item2;
       AlignedImageView image01, image02;
        ViewGroup ll_title1, ll_title2;
        public ImageView videoIcon1,videoIcon2;
        public TextView peopleNum1, peopleNum2;
        View footer;
    }

    @Override
    public void onClick(View v) {

        // Both image ids share one handler; each image carries its object under for_image_set_tag.
        switch (v.getId()) {
        case R.id.hot_item_image_01:
        case R.id.hot_item_image_02:
            Object object = v.getTag(R.id.for_image_set_tag);

            if (object instanceof WeiBo) {
                // The player receives the whole backing list together with the tapped entry.
                PlayerFragmentActivity.launch(activity, (WeiBo) object, mList);
                // Anonymous viewers are reported with gender -1 in the click event.
                int lastGender = Session.getCurrentAccount().isAnonymous() ? -1 : Session.getCurrentAccount().gender;
                WeiBo mediaBean = (WeiBo) object;
                JingxuanRecoder.on_content_click(mContext, lastGender, mediaBean.gender, mediaBean.getMediaType(), mediaBean.hasWebP, ((WeiBo) object).getFanChangType() == WeiBo.FanchangType.HECHANG);
            }
            if (object instanceof Account) {
                ZoneActivity.launch(activity, (Account) object);
            }
            if(object instanceof Room){
                LiveRoomShareObject.launch(activity, (Room) object);
            }
            
        default:
            break;
        }
    }

    /**
     * Looks up the card views from a row each time getView binds a card; it isn't stored in the
     * view tag, which holds the ViewHolder.
     */
    static class CardViewHolder{
        public RecyclerView recyclerView;
        public TextView tv_name;
        public TextView tv_refresh;
        public LinearLayout ll_refresh;
        public ImageView iv_refresh;

        public static CardViewHolder get(View view){
            // Returns null for a null view.
            if(view==null)return null;
            CardViewHolder holder = new CardViewHolder();
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.recyclerView = view.findViewById(R.id.recyclerView);
            holder.ll_refresh = view.findViewById(R.id.ll_refresh);
            holder.iv_refresh = view.findViewById(R.id.iv_refresh);
            holder.tv_refresh = view.findViewById(R.id.tv_refresh);
            return holder;
        }
    }
}
