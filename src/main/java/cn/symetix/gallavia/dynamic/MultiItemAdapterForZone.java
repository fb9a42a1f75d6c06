/*
 * Shows a profile page's list in a RecyclerView whose row layout and row count depend on the
 * current tab. The forward and chorus tabs show one post per row as audio, video, custom image,
 * custom video or text-only rows, two tabs pack three works per grid row, and the rest show a
 * profile info row or accompaniment songs. Binding runs from mList through getAdapterItemViewType
 * to onCreateViewHolder, where SimpleAdapterViewHolder.init looks up only that type's views.
 * onBindViewHolder then hands the row to one set*View method, which fills it, tags its views and
 * sends most taps to onClick here. The inline players live in CurrentPlayingLttPlayer and
 * CurrentSquareIjkPlayer; tap handlers, the attach, detach, resume and pause hooks and a broadcast
 * receiver create, move or destroy them to match PlayListContorller, and the receiver registered
 * in the constructor must be released through onDetachedFromRecyclerView or onDestroy.
 */
package cn.symetix.gallavia.dynamic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.player.list.PlayerListFragmentActivity;
import cn.symetix.gallavia.playlist.PlayListContorller;
import cn.symetix.gallavia.room.farmily.MyFarmilyFragmentActivity;
import cn.symetix.gallavia.room.gift.CarGiftActivity;
import cn.symetix.gallavia.room.model.RedBag;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.sing.holder.ZoneBanZhouSongHolder;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.CircularCoverLayout;
import cn.symetix.gallavia.widget.IdentityView;
import cn.symetix.gallavia.widget.PendantView;
import cn.symetix.gallavia.widget.SpannableFoldTextView;
import cn.symetix.gallavia.zone.MyZoneTabsFloatView;
import cn.symetix.gallavia.zone.MyZoneTabsView;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.DynamicMediaBean;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoLiuBean;
import com.garretra.kshare.utils.BgImageViewAware;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.tencent.qcloud.tuicore.component.imageEngine.impl.CornerTransform;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import tv.danmaku.ijk.media.LttPlayer;
import tv.danmaku.ijk.media.LttPlayer_DynamicItem;
import tv.danmaku.ijk.media.SquareIjkPlayer;

/**
 * Extends the header-capable BaseRecyclerAdapter, so adapter position 0 can be the header held in
 * customHeaderView. The adapter is also the shared View.OnClickListener for most row views:
 * onClick tells them apart by view id and reads the data each view carries in its tag.
 */
public class MultiItemAdapterForZone extends BaseRecyclerAdapter<MultiItemAdapterForZone.SimpleAdapterViewHolder> implements View.OnClickListener{


    /**
     * Row view types. The grid, info and accompaniment tabs return their MyZoneTabsView tab
     * constant itself as the view type, so these numbers and the tab numbers share one space.
     * Because init's switch uses both these values and the tab constants as case labels, the
     * compiler rejects any overlap between them. -1 means no type could be chosen.
     */
    private static final int TYPE_AUDIO = 0; // 音频动态
    protected static final int TYPE_VIDEO = 1; // 视频动态
    private static final int TYPE_ROOM = 2; // 推荐直播间
    private static final int TYPE_PINGLUN = 3; // 评论我
    private static final int TYPE_ATME_EMPTY = 4; // 空白

    /**
     * Custom posts (fctype 3) get one of these three types from the type of their first media
     * entry; see getAdapterItemViewType.
     */
    protected static final int TYPE_DYNAMIC_VIDEO = 7; // 自定义动态，视频
    private static final int TYPE_DYNAMIC_IMAGE = 6; // 自定义动态，图片
    private static final int TYPE_ONLY_TEXT = 8; // 自定义动态，纯文本

    private static final String TAG = "cn.symetix.gallavia.dynamic.MultiItemAdapterForZone";

    /**
     * Ten spaces put in front of a pinned work's name while its iv_top badge is shown, leaving
     * blank room at the start of the text.
     */
    public static final String PlaceHolderStr = "          ";

    /**
     * Inline video player now attached to a normal or custom video row, or null.
     * releaseCurrentPlayingLttPlayer and onViewDetachedFromWindow find its row by comparing each
     * container's first child with this reference.
     */
    protected LttPlayer CurrentPlayingLttPlayer;
    /**
     * Inline audio player for audio rows, handled like CurrentPlayingLttPlayer; hasViewIsPlaying
     * is true while either one is non-null.
     */
    protected SquareIjkPlayer CurrentSquareIjkPlayer;

    private boolean isNewApi = true;
    /**
     * Universal Image Loader instance used for round faces and gift backgrounds; Glide and
     * GlideApp load the other images.
     */
    private ImageLoader loader = ImageLoaderUtil.getInstance();
    DisplayImageOptions levelOptions = ImageUtil.getDefaultLevelOption();
    private Activity mContext;
    /**
     * Backing list shared by reference with whoever passed it in. changeTab and setData swap the
     * reference, while addList, addListWeibo, addListPingLunWeibo and clearItem change the list in
     * place, so the caller's list sees those changes too.
     */
    private List<WeiBoLiuBean> mList = new ArrayList<WeiBoLiuBean>();
    /**
     * Receives follow, join-chorus, comment, gift and forward taps from onClick; each of those
     * calls is skipped while this is null.
     */
    public MultiItemAdapter.OnClickWeiboliuAdapterListener mListener;
    /**
     * Decides view types and row count, and the broadcast receiver acts only while it equals
     * TAB_ZHUANFA. It is separate from tabs_view.currTab, which lunchPlayer reads to pick the from
     * value.
     */
    public int currTab = MyZoneTabsView.TAB_ZHUANFA; //根据tab 的类型解析item
    /**
     * Pixel sizes of 120dp and 32dp, computed once in the constructor; setDynamicImageView
     * subtracts them from the display width for portrait and for landscape images.
     */
    int dp120, dp32; // 缓存数据
    private RecyclerView recyclerView;
    /**
     * When false, bound rows are set INVISIBLE, so they keep their space but draw nothing;
     * setVisible rebinds every row to apply a change.
     */
    private boolean visible = true;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Its currTab picks the from value that lunchPlayer hands to the player list; when this is
     * null no from value is set.
     */
    public MyZoneTabsFloatView tabs_view;
    private ZhuanfaWeiboDeleteListener mZhuanfaWeiboDeleteListener;
    /**
     * tid of the post to mark as recently played. Matching rows show the recently played overlay
     * and hide the play button, and releaseCurrentPlayingLttPlayer and onViewDetachedFromWindow
     * leave that button hidden on video rows when they take a player off such a row.
     */
    private String recentlyLookTid;

    /**
     * Registers the receiver on the activity at once, before the adapter is attached, for the
     * floating player's close and set-song actions. The registration lasts until
     * onDetachedFromRecyclerView or onDestroy unregisters it, so one of them has to run.
     */
    public MultiItemAdapterForZone(List<WeiBoLiuBean> list, Activity c, RecyclerView recyclerView, boolean isNewApi){
        dp120 = UIUtil.getInstance().dp2px(120.0f);
        dp32 = UIUtil.getInstance().dp2px(32.0f);
        this.mList = list;
        this.mContext = c;
        this.recyclerView = recyclerView;
        this.isNewApi = isNewApi;
        mBroadcastReceiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("float_player_close");
        intentFilter.addAction("floatijkplayer_set_song_message");
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * 切换tab
     * @param tab id
     * @param newList list
     */
    public void changeTab(int tab, List<WeiBoLiuBean> newList) {
        // View types and row count both depend on currTab, so the tab is set before the full
        // refresh that makes RecyclerView ask for them again.
        this.currTab = tab;
        mList = newList;
        notifyDataSetChanged();
    }

    /**
     * Only announces addIndex new rows at the top. That holds only when newList is the old list
     * with addIndex items put in front and the tab keeps the same row layout; any other difference
     * leaves RecyclerView with positions that no longer match the data.
     */
    public void changeTab(int tab, List<WeiBoLiuBean> newList, int addIndex) {
        this.currTab = tab;
        mList = newList;
        notifyItemRangeInserted(0, addIndex);
    }

    /**
     * Stores the tid without notifying, so the mark changes only when rows are bound again, for
     * example after setData or setVisible.
     */
    public void setRecentlyLookTid(String recentlyLookTid) {
        ULog.out(TAG, "setRecentlyLookTid:" + recentlyLookTid);
        this.recentlyLookTid = recentlyLookTid;
    }

    public View getHeaderView(){
        return customHeaderView;
    }


    /**
     * Raw number of entries, unlike getAdapterItemCount, which counts rows and packs three entries
     * into each row on the grid tabs.
     */
    public int getDataItemCount() {
        return mList.size();
    }

    public void setData(List<WeiBoLiuBean> list){
        mList = list;
        notifyDataSetChanged();
    }

    public void insert(WeiBoLiuBean weiBo, int position){
        insert(mList, weiBo, position);
    }


    /**
     * Null or empty input is ignored; otherwise the items are appended to the shared list and
     * every row is rebound.
     */
    public void addList(List<WeiBoLiuBean> value) {
        if (value == null) {
            return;
        }
        if (value.size() == 0) {
            return;
        }
        mList.addAll(value);
        notifyDataSetChanged();
    }

    /**
     * Stamps each incoming post with datatype topic before appending, which changes the caller's
     * objects; null or empty input does nothing.
     */
    public void addListWeibo(List<WeiBo> value) {
        if (value == null) {
            return;
        }
        if (value.size() == 0) {
            return;
        }

        for (int i = 0; i < value.size(); i++) {
            value.get(i).datatype = "topic";
        }
        mList.addAll(value);
        notifyDataSetChanged();
    }

    /**
     * Same as addListWeibo, but the stamp is datatype pinglun.
     */
    public void addListPingLunWeibo(List<WeiBo> value) {
        if (value == null) {
            return;
        }
        if (value.size() == 0) {
            return;
        }

        for (int i = 0; i < value.size(); i++) {
            value.get(i).datatype = "pinglun";
        }
        mList.addAll(value);
        notifyDataSetChanged();
    }


    /**
     * Empties the list in place, so a caller holding the same list is emptied too.
     */
    public void clearItem(){
        mList.clear();
        notifyDataSetChanged();
    }

    public void remove(int position){
        remove(mList, position);
    }

    public void clear(){
        clear(mList);
    }

    /**
     * Returns null for an index outside the list instead of throwing; getItemId relies on that
     * fallback.
     */
    public WeiBoLiuBean getItem(int position){
        if (position >= 0 && position < mList.size()) {
            return mList.get(position);
        }
        return null;
    }

    public List<WeiBoLiuBean> getmList() {
        return mList;
    }


    /**
     * On the forward and chorus tabs a forwarded post (FORWARD or BOTH) is typed by the original
     * it wraps. Custom posts (fctype 3) with no media are text only; otherwise their first media
     * entry picks video, image or text. Other posts are audio when their media type is Audio and
     * video otherwise. Example: a forward whose original has fctype 3 and first media type image
     * gets TYPE_DYNAMIC_IMAGE. Grid, info and accompaniment tabs return the tab constant. An empty
     * list, a null entry or an unlisted tab gives -1.
     */
    @Override
    public int getAdapterItemViewType(int position){
        int type = -1;
        if (mList != null && mList.size() > 0 && mList.get(position) != null) {
            switch (currTab) {
                case MyZoneTabsView.TAB_ZHUANFA:
                case MyZoneTabsView.TAB_HECHANG:
                    WeiBo mWeibo = (WeiBo) mList.get(position);
                    // FORWARD and BOTH both count as forwards, here and in every set*View method
                    // that uses the same test.
                    boolean isForward = (mWeibo.getWeiBoType() == WeiBo.TypeWeibo.FORWARD || mWeibo.getWeiBoType() == WeiBo.TypeWeibo.BOTH);
                    if (isForward) {
                        mWeibo = mWeibo.getFanchangWeibo();
                    }
                    if (mWeibo.fctype == 3) { // 自定义动态
                        if (mWeibo.mediaContent == null || mWeibo.mediaContent.size() <= 0) {
                            type = TYPE_ONLY_TEXT;
                        } else {
                            DynamicMediaBean dynamicMediaBean = mWeibo.mediaContent.get(0);
                            if ("video".equals(dynamicMediaBean.getType())) {
                                type = TYPE_DYNAMIC_VIDEO;
                            } else if ("image".equals(dynamicMediaBean.getType())) {
                                type = TYPE_DYNAMIC_IMAGE;
                            } else {
                                type = TYPE_ONLY_TEXT;
                            }
                        }
                    } else {
                        if (mWeibo.getMediaType() == WeiBo.MediaType.Audio) {
                            type = TYPE_AUDIO;
                        } else {
                            type = TYPE_VIDEO;
                        }
                    }
                    break;
                case MyZoneTabsView.TAB_BANZOU:
                case MyZoneTabsView.TAB_ZILIAO:
                case MyZoneTabsView.TAB_RICHANG:
                case MyZoneTabsView.TAB_ZUOPING:
                    // The tab constant itself becomes the view type, and onCreateViewHolder and
                    // init branch on it directly.
                    type = currTab;
                    break;
            }

        }
        return type;
    }


    /**
     * Grid tabs show ceiling(size / 3) rows. Example: 7 entries give 7 % 3 = 1, so 7 / 3 + 1 = 3
     * rows; 6 entries give exactly 2. An unlisted tab shows no rows.
     */
    @Override
    public int getAdapterItemCount() {
        switch(currTab) {
            case MyZoneTabsView.TAB_BANZOU:
            case MyZoneTabsView.TAB_ZILIAO:
            case MyZoneTabsView.TAB_ZHUANFA:
            case MyZoneTabsView.TAB_HECHANG:
                return mList.size();
            case MyZoneTabsView.TAB_RICHANG:
            case MyZoneTabsView.TAB_ZUOPING:
                // 每行三个
                return mList.size() % 3 == 0 ? mList.size() / 3 : mList.size() / 3 + 1;
        }
        return 0;
    }

    @Override
    public SimpleAdapterViewHolder getViewHolder(View view) {
        return new SimpleAdapterViewHolder(view, false);
    }

    /**
     * Every bound row reads this flag, so a full rebind is needed for the change to show.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        notifyDataSetChanged();
    }

    /**
     * Recomputes the view type and calls the matching set*View. Only audio, video and custom video
     * rows store their post as the item view tag, which releaseCurrentPlayingLttPlayer,
     * onViewAttachedToWindow and onResume read back; other row types never set it. The grid branch
     * ignores the entry read at the top and slices the list itself.
     */
    @Override
    public void onBindViewHolder(SimpleAdapterViewHolder myHolder, int position, boolean isItem) {
        WeiBoLiuBean weiboLiu = mList.get(position);
        if (visible) {
            myHolder.mItemView.setVisibility(View.VISIBLE);
        }else {
            myHolder.mItemView.setVisibility(View.INVISIBLE);
        }
        int type = getAdapterItemViewType(position);
        if (type == TYPE_AUDIO) {
            WeiBo weibo = (WeiBo) weiboLiu;
            setAudioView(myHolder, weibo, position);
            myHolder.mItemView.setTag(weibo);
        } else if (type == TYPE_VIDEO) {
            WeiBo weibo = (WeiBo) weiboLiu;
            setVideoView(myHolder, weibo, position);
            myHolder.mItemView.setTag(weibo);
        } else if (type == TYPE_ROOM) {
            setRoomView(myHolder, (Room) weiboLiu);
        } else if (type == TYPE_PINGLUN) {
            setPingLunView(myHolder, (WeiBo) weiboLiu, position);
        } else if (type == TYPE_ATME_EMPTY) {
            setAtMeEmptyView(myHolder, (WeiBo) weiboLiu, position);
        } else if (type == MyZoneTabsView.TAB_ZUOPING || type == MyZoneTabsView.TAB_RICHANG) {
            // Row p covers list entries 3p to 3p + 2. Example: with 7 entries, row 2 gives start 6
            // and end 9, cut to 7, so the slice holds one post and setZuoPingView leaves the other
            // two cells invisible.
            List<WeiBoLiuBean> baseList = mList;
            int startIndex = position * 3;
            int endIndex = (position + 1) * 3;
            if (endIndex > baseList.size()) {
                endIndex = baseList.size();
            }
            setZuoPingView(myHolder, baseList.subList(startIndex, endIndex));
        } else if (type == MyZoneTabsView.TAB_ZILIAO) {
            // Rows whose entry is not of the expected class are left unbound.
            if (weiboLiu instanceof Account) {
                setZiLiaoView(myHolder, (Account) weiboLiu);
            }
        } else if (type == MyZoneTabsView.TAB_BANZOU) {
            if (weiboLiu instanceof Song) {
                setBanzouView(myHolder, (Song) weiboLiu);
            }
        } else if (type == TYPE_DYNAMIC_IMAGE) {
            setDynamicImageView(myHolder, (WeiBo) weiboLiu, position);
        } else if (type == TYPE_DYNAMIC_VIDEO) {
            WeiBo weibo = (WeiBo) weiboLiu;
            setDynamicVideoView(myHolder, weibo, position);
            myHolder.mItemView.setTag(weibo);
        } else if (type == TYPE_ONLY_TEXT) {
            setOnlyTextView(myHolder, (WeiBo) weiboLiu);
        }
    }

    /**
     * Inflates one layout per view type without attaching it to the parent. A type that matches no
     * branch leaves v null, and RecyclerView.ViewHolder throws on a null item view, so each type
     * that getAdapterItemViewType returns for a data row needs a branch here.
     */
    @Override
    public SimpleAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View v = null;
        if (viewType == TYPE_AUDIO) { //音频
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weibo_recylerview_audio, parent,
                    false);
        } else if (viewType == TYPE_VIDEO) { //视频
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weibo_recylerview_video, parent,
                    false);
        } else if (viewType == TYPE_ROOM) { //唱聊间
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weibo_recylerview_room, parent,
                    false);
        } else if (viewType == TYPE_PINGLUN) { //评论我的
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weibolist_v7, parent, false);
        } else if (viewType == TYPE_ATME_EMPTY) { //空白
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weibo_recylerview_empty, parent, false);
        } else if (viewType == MyZoneTabsView.TAB_ZUOPING || viewType == MyZoneTabsView.TAB_RICHANG) { //作品
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zone_zuoping, parent, false);
        } else if (viewType == MyZoneTabsView.TAB_ZILIAO) { //资料
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zone_ziliao, parent, false);
        } else if (viewType == MyZoneTabsView.TAB_BANZOU) { //伴奏
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.songlist_song_item, parent, false);
        } else if (viewType == TYPE_DYNAMIC_IMAGE) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_image, parent, false);
        } else if (viewType == TYPE_DYNAMIC_VIDEO) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_video, parent, false);
        } else if (viewType == TYPE_ONLY_TEXT) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_only_content, parent, false);
        }
        // isItem true makes init look up the views for this type.
        return new SimpleAdapterViewHolder(v, viewType, true);
    }

    /**
     * One holder class serves every row type. init fills only the fields of its own type and
     * leaves the rest null, so code that touches another type's fields must check getItemViewType
     * first, as releaseCurrentPlayingLttPlayer does. The five accessor overrides expose views to
     * MultiItemAdapter's shared helpers through IVideoAdapterViewHolder.
     */
    public class SimpleAdapterViewHolder extends RecyclerView.ViewHolder implements MultiItemAdapter.IVideoAdapterViewHolder{

        /**
         * Set only when this holder wraps the header view; see the end of init.
         */
        private LinearLayout ll_recomment;
        /**
         * Same view as itemView; visibility and the playback tag are set on it.
         */
        protected View mItemView;

        // 评论我的
        View item_pinglun_parent;
        View weibo_head_layout;
        ImageView mWeiboUserImage;
        ImageView mWeiboUserAuth;
        View mWeiboContentLayout;
        TextView mWeiboContent;
        TextView mWeiboAddTime;
        TextView mForwardedWeiboContent;
        TextView mSongName;
        View mHadReply;

        // 伴奏
        public ZoneBanZhouSongHolder banzouHolder;

        // 作品
        public SimpleAdapterViewHolder.ZuoPingHolder zuoPingHolder = new SimpleAdapterViewHolder.ZuoPingHolder();
        /**
         * Views of the three cells of one grid row, bound by ButterKnife in init for the grid
         * types. The suffix 1, 2 or 3 matches slot j = 0, 1 or 2 in setZuoPingView.
         */
        public class ZuoPingHolder {
            public View ll_zuoping1;
            public View ll_zuoping2;
            public View ll_zuoping3;
            public TextView tv1;
            public TextView tv2;
            public TextView tv3;
            public ImageView tv_grade1;
            public ImageView tv_grade2;
            public ImageView tv_grade3;
            public TextView tv_listen_count1;
            public TextView tv_listen_count2;
            public TextView tv_listen_count3;
            public ImageView iv_img1;
            public ImageView iv_img2;
            public ImageView iv_img3;
            public ImageView iv_top1;
            public ImageView iv_top2;
            public ImageView iv_top3;
            public TextView tv_name1;
            public TextView tv_name2;
            public TextView tv_name3;
            public View ccl1;
            public View ccl2;
            public View ccl3;
            public ViewGroup top_container1;
            public ViewGroup btm_container1;
            public ViewGroup top_container2;
            public ViewGroup btm_container2;
            public ViewGroup top_container3;
            public ViewGroup btm_container3;

            /**
             * Recently played overlays; when one is shown, the matching cell's top and bottom tag
             * containers are hidden.
             */
            public View recentlyOne;
            public View recentlyTwo;
            public View recentlyThree;
        }

        //资料页面
        public ZiLiaoHolder ziLiaoHolder = new ZiLiaoHolder();
        /**
         * Views of the profile info row, bound by ButterKnife in init for TAB_ZILIAO.
         */
        public class ZiLiaoHolder {
            public View ll_info;
            public TextView tv_sex;
            public TextView tv_age;
            public TextView tv_loc;
            public TextView tv_sig;
            /**
             * Must hold an ImageView child for every car slot that setZiLiaoCarView fills, up to
             * four.
             */
            public LinearLayout ll_car_container;
            public View ll_car;
            public TextView tv_club;
            public View ll_club;
            public TextView tv_room;
            public View ll_room;
            public View ll_serial_number;
            public TextView tv_serial_number;
        }
        //视频
        public View rl_video_top_parent;
        public ImageView iv_video_play_status;
        public RelativeLayout video_view_container;
        public View rl_video_song_bg_parent;
        public ImageView iv_video_song_bg;
        public ImageView iv_video_face;
        /**
         * Title pendant view; each custom post type also stores its own layout's pendant in this
         * same field.
         */
        public PendantView pv; //头饰勋章
        public PendantView pv_zhuanfa; // 转发头饰勋章
        public ImageView iv_video_face_zhuanfa;
        public TextView tv_video_guanzhu;
        public SpannableFoldTextView tv_video_desc;
        public View rl_video_buttom;
        public TextView tv_video_zhuanfa_btn;
        public TextView tv_video_pinglun_btn;
        public TextView tv_video_seng_gift_btn;
        public View rl_video_right_top;
        public View video_zhuanfa_tip_ll;
        public TextView video_origin_anchor_name_tv;
        public ImageView iv_zhuanfa_video_delete;
        public View ll_video_zhuanfa_top;
        public View rl_video_info_parent;
        public View rl_video_info_song_parent;
        public TextView tv_video_time;
        public TextView tv_video_song_name;
        public TextView tv_video_song_listen_num;
        /**
         * init looks this up with the same id as tv_video_seng_gift_btn, so both name one view and
         * the gift count is written onto the gift button; tv_video_song_reply_num likewise shares
         * the comment button's view.
         */
        public TextView tv_video_song_gift_num;
        public TextView tv_video_song_reply_num;
        public TextView tv_video_song_type;
        public View rl_video_center_right;
        public TextView tv_video_join;
        public View ll_video_gift_parent;
        public ImageView iv_video_gift_one;
        public ImageView iv_video_gift_two;
        public ImageView iv_video_gift_three;
        public ImageView iv_privite;
        public View video_card_view;
        public RelativeLayout video_redb_bag_bg_rl; //视频红包背景
        public ImageView video_red_bag_photo; //视频红包内的图片
        public RelativeLayout video_recently_played_rl;


        //音频
        public View rl_audio_top_parent;
        public ImageView iv_audio_face;
        public TextView tv_audio_time;
        public TextView tv_audio_guanzhu;
        public SpannableFoldTextView tv_audio_desc;

        public View ll_audio_zhuanfa_top;
        public ImageView iv_audio_face_zhuanfa;
        public ImageView iv_zhuanfa_audio_delete;
        public View audio_zhuanfa_tip_ll;
        public TextView audio_origin_anchor_name_tv;
        public View ll_audio_parent;
        public View rl_audio_center_right;
        public CircularCoverLayout rl_audio_info_parent;
        public ImageView iv_audio_song_bg;
        public ImageView iv_audio_play_status;
        public FrameLayout audio_view_container;
        public TextView tv_audio_song_name;
        public TextView tv_audio_song_listen_num;
        /**
         * As for video rows, the gift and reply count fields share views with the gift and comment
         * buttons.
         */
        public TextView tv_audio_song_gift_num;
        public TextView tv_audio_song_reply_num;
        public TextView tv_audio_song_type;
        public TextView tv_audio_join;
        public View rl_audio_buttom;
        public View card_view;
        public View ll_audio_gift_parent;
        public ImageView iv_audio_gift_one;
        public ImageView iv_audio_gift_two;
        public ImageView iv_audio_gift_three;
        public View audio_card_view;
        public TextView tv_audio_zhuanfa_btn;
        public TextView tv_audio_pinglun_btn;
        public TextView tv_audio_seng_gift_btn;
        /**
         * Shared by audio and video rows and filled from the post's grade.
         */
        TextView tv_grade;
        public RelativeLayout audio_redb_bag_bg_rl; //音频红包背景
        public ImageView audio_red_bag_photo; //音频红包内的图片
        public RelativeLayout audio_recently_played_rl;

        //空白
        View rl_empty_top_parent;
        ImageView iv_empty_face;
        TextView tv_empty_time;
        TextView tv_empty_desc;
        View ll_empty_buttom;

        //推荐房间
        public View rl_room_top_parent;
        public ImageView iv_room_face;
        public TextView tv_room_biaoqian;
        public TextView tv_room_desc;
        public ImageView iv_room_bg;
        public TextView iv_room_status;
        public TextView tv_room_name;
        public TextView tv_room_people_number;
        public TextView tv_room_mic_number;
        public ImageView iv_room_mic_number;
        public ImageView iv_media_type;
        public TextView tv_status;
        public RelativeLayout room_redb_bag_bg_rl; //房间红包背景
        public ImageView room_red_bag_photo; //房间红包内的图片

        // 图片动态
        TextView tv_dy_image_guanzhu;
        LinearLayout ll_dy_image_gift_parent;
        ImageView iv_dy_image_gift_one;
        ImageView iv_dy_image_gift_two;
        ImageView iv_dy_image_gift_three;
        TextView tv_dy_image_time;
        LinearLayout ll_dy_image_title1;
        LinearLayout ll_dy_image_root;
        SpannableFoldTextView tv_dy_image_desc;
        ImageView iv_dy_image_face;
        ImageView iv_dy_image;
        TextView tv_dy_image_pinglun_btn;
        TextView tv_dy_image_seng_gift_btn;
        TextView tv_dy_image_zhuanfa_btn;
        CircularCoverLayout dy_image_parent_cl;
        LinearLayout image_zhuanfa_tip_ll;
        TextView dy_image_origin_anchor_name_tv;
        ImageView iv_dy_image_delete;
        RelativeLayout image_recently_played_rl;

        // 纯文本动态
        LinearLayout ll_dy_text_title1;
        LinearLayout ll_dy_text_gift_parent;
        ImageView iv_dy_text_gift_one;
        ImageView iv_dy_text_gift_two;
        ImageView iv_dy_text_gift_three;
        TextView tv_dy_text_guanzhu;
        LinearLayout ll_dy_text_root;
        TextView tv_dy_text_time;
        SpannableFoldTextView tv_dy_text_desc;
        ImageView iv_dy_text_face;
        TextView tv_dy_text_pinglun_btn;
        TextView tv_dy_text_seng_gift_btn;
        TextView tv_dy_text_zhuanfa_btn;
        LinearLayout text_zhuanfa_tip_ll;
        TextView dy_text_origin_anchor_name_tv;
        ImageView iv_dy_text_delete;

        // 动态 视频
        LinearLayout ll_dynamic_video_title1;
        LinearLayout ll_dynamic_video_root;
        RelativeLayout rl_dy_video_content_wrap;
        LinearLayout ll_dy_video_gift_parent;
        ImageView iv_dy_video_gift_one;
        ImageView iv_dy_video_gift_two;
        ImageView iv_dy_video_gift_three;
        TextView tv_dy_video_guanzhu;
        TextView tv_dy_video_time;
        SpannableFoldTextView tv_dy_video_desc;
        ImageView iv_dy_video_face;
        TextView tv_dy_video_pinglun_btn;
        TextView tv_dy_video_seng_gift_btn;
        TextView tv_dy_video_zhuanfa_btn;
        RelativeLayout dy_video_parent_rl;
        ImageView iv_dy_video_cover;
        RelativeLayout dy_video_container_cl;
        ImageView iv_dy_video_play_status;
        LinearLayout dynamic_video_zhuanfa_tip_ll;
        TextView dy_video_origin_anchor_name_tv;
        ImageView iv_dy_video_delete;
        RelativeLayout dy_recently_played_rl;

        /**
         * These accessors return null on holders whose type has no such view.
         */
        @Override
        public View ll_audio_zhuanfa_top() {
            return ll_audio_zhuanfa_top;
        }

        @Override
        public View rl_video_buttom() {
            return rl_video_buttom;
        }

        @Override
        public View ll_video_gift_parent() {
            return ll_video_gift_parent;
        }

        @Override
        public View rl_video_song_bg_parent() {
            return rl_video_song_bg_parent;
        }

        @Override
        public View ll_video_zhuanfa_top() {
            return ll_video_zhuanfa_top;
        }

        /**
         * Used by onCreateViewHolder for data rows.
         */
        public SimpleAdapterViewHolder(View v, int type, boolean isItem) {
            super(v);
            init(v, type, isItem);
        }

        /**
         * Used by getViewHolder for rows the base adapter builds itself, such as the header; type
         * -1 with isItem false skips every type case.
         */
        public SimpleAdapterViewHolder(View v, boolean isItem) {
            super(v);
            init(v, -1, isItem);
        }

        /**
         * findViewById returns null for ids missing from the inflated layout, so a field stays
         * null when its layout lacks that view.
         */
        private void init(View view, int type, boolean isContent) {
            mItemView = view;
            if (isContent) {
                switch(type) {
                    case MyZoneTabsView.TAB_BANZOU: //伴奏
                        // The accompaniment holder looks up its own views from the row.
                        banzouHolder = new ZoneBanZhouSongHolder(view, true);
                        break;
                    case MyZoneTabsView.TAB_ZILIAO: //资料
                        // ButterKnife.bind fills the fields of the nested holder object passed as
                        // target, not of this holder.
                        ButterKnife.bind(ziLiaoHolder, view);
                        break;
                    case MyZoneTabsView.TAB_RICHANG:
                    case MyZoneTabsView.TAB_ZUOPING: //作品
                        ButterKnife.bind(zuoPingHolder, view);
                        break;
                    case TYPE_AUDIO: //音频
                        audio_card_view = view.findViewById(R.id.audio_card_view);
                        iv_privite = (ImageView) view.findViewById(R.id.iv_private);
                        pv = (PendantView) view.findViewById(R.id.pv);
                        rl_audio_top_parent = view.findViewById(R.id.rl_audio_top_parent);
                        iv_audio_face = (ImageView) view.findViewById(R.id.iv_audio_face);
                        tv_audio_time = (TextView) view.findViewById(R.id.tv_audio_time);
                        tv_audio_guanzhu = (TextView) view.findViewById(R.id.tv_audio_guanzhu);
                        tv_audio_desc = (SpannableFoldTextView) view.findViewById(R.id.tv_audio_desc);
                        // Looked up by the rl_audio_parent id; setAudioView clears its background
                        // for posts that are not forwards.
                        ll_audio_parent = view.findViewById(R.id.rl_audio_parent);

                        pv_zhuanfa = (PendantView) view.findViewById(R.id.pv_zhuanfa);
                        ll_audio_zhuanfa_top = view.findViewById(R.id.ll_audio_zhuanfa_top);
                        iv_audio_face_zhuanfa = (ImageView) view.findViewById(R.id.iv_audio_face_zhuanfa);
                        iv_zhuanfa_audio_delete = view.findViewById(R.id.iv_zhuanfa_audio_delete);
                        audio_zhuanfa_tip_ll = view.findViewById(R.id.audio_zhuanfa_tip_ll);
                        audio_origin_anchor_name_tv = view.findViewById(R.id.audio_origin_anchor_name_tv);
                        rl_audio_center_right = view.findViewById(R.id.rl_audio_center_right);
                        rl_audio_info_parent = view.findViewById(R.id.rl_audio_info_parent);
                        iv_audio_song_bg = (ImageView) view.findViewById(R.id.iv_audio_song_bg);
                        iv_audio_play_status = (ImageView) view.findViewById(R.id.iv_audio_play_status);
                        audio_view_container = view.findViewById(R.id.audio_view_container);
                        tv_audio_song_name = (TextView) view.findViewById(R.id.tv_audio_song_name);
                        tv_audio_song_listen_num = (TextView) view.findViewById(R.id.tv_audio_song_listen_num);
                        // The gift and reply count fields use the ids of the gift and comment
                        // buttons found further down, so each pair names one view.
                        tv_audio_song_gift_num = (TextView) view.findViewById(R.id.tv_audio_seng_gift_btn);
                        tv_audio_song_reply_num = (TextView) view.findViewById(R.id.tv_audio_pinglun_btn);
                        tv_audio_song_type = (TextView) view.findViewById(R.id.tv_audio_song_type);
                        tv_audio_join = (TextView) view.findViewById(R.id.tv_audio_join);
                        ll_audio_gift_parent = view.findViewById(R.id.ll_audio_gift_parent);
                        iv_audio_gift_one = (ImageView) view.findViewById(R.id.iv_audio_gift_one);
                        iv_audio_gift_two = (ImageView) view.findViewById(R.id.iv_audio_gift_two);
                        iv_audio_gift_three = (ImageView) view.findViewById(R.id.iv_audio_gift_three);
                        rl_audio_buttom = view.findViewById(R.id.rl_audio_buttom);
                        tv_audio_zhuanfa_btn = (TextView) view.findViewById(R.id.tv_audio_zhuanfa_btn);
                        tv_audio_pinglun_btn = (TextView) view.findViewById(R.id.tv_audio_pinglun_btn);
                        tv_audio_seng_gift_btn = (TextView) view.findViewById(R.id.tv_audio_seng_gift_btn);
                        tv_grade = (TextView) view.findViewById(R.id.tv_grade);
                        audio_redb_bag_bg_rl = view.findViewById(R.id.audio_redb_bag_bg_rl);
                        audio_red_bag_photo = view.findViewById(R.id.audio_red_bag_photo);
                        audio_recently_played_rl = view.findViewById(R.id.audio_recently_played_rl);
                        break;
                    case TYPE_VIDEO: //视频
                        video_card_view = view.findViewById(R.id.video_card_view);
                        iv_privite = (ImageView) view.findViewById(R.id.iv_private);
                        pv = (PendantView) view.findViewById(R.id.pv);
                        pv_zhuanfa = (PendantView) view.findViewById(R.id.pv_zhuanfa);
                        rl_video_top_parent = view.findViewById(R.id.rl_video_top_parent);
                        video_view_container = (RelativeLayout) view.findViewById(R.id.video_view_container);
                        rl_video_song_bg_parent = view.findViewById(R.id.rl_video_song_bg_parent);
                        rl_video_right_top = view.findViewById(R.id.rl_video_right_top);
                        video_zhuanfa_tip_ll = view.findViewById(R.id.video_zhuanfa_tip_ll);
                        video_origin_anchor_name_tv = view.findViewById(R.id.video_origin_anchor_name_tv);
                        iv_zhuanfa_video_delete = view.findViewById(R.id.iv_zhuanfa_video_delete);
                        ll_video_zhuanfa_top = view.findViewById(R.id.ll_video_zhuanfa_top);
                        rl_video_info_parent = view.findViewById(R.id.rl_video_info_parent);
                        rl_video_info_song_parent = view.findViewById(R.id.rl_video_info_song_parent);
                        rl_video_center_right = view.findViewById(R.id.rl_video_center_right);
                        ll_video_gift_parent = view.findViewById(R.id.ll_video_gift_parent);
                        tv_video_time = (TextView) view.findViewById(R.id.tv_video_time);
                        tv_video_desc = (SpannableFoldTextView) view.findViewById(R.id.tv_video_desc);
                        tv_video_song_name = (TextView) view.findViewById(R.id.tv_video_song_name);
                        tv_video_song_listen_num = (TextView) view.findViewById(R.id.tv_video_song_listen_num);
                        // Same id sharing as in the audio case: these two count fields are the
                        // gift and comment buttons.
                        tv_video_song_gift_num = (TextView) view.findViewById(R.id.tv_video_seng_gift_btn);
                        tv_video_song_reply_num = (TextView) view.findViewById(R.id.tv_video_pinglun_btn);
                        tv_video_song_type = (TextView) view.findViewById(R.id.tv_video_song_type);
                        rl_video_buttom = view.findViewById(R.id.rl_video_buttom);
                        tv_video_zhuanfa_btn = (TextView) view.findViewById(R.id.tv_video_zhuanfa_btn);
                        tv_video_pinglun_btn = (TextView) view.findViewById(R.id.tv_video_pinglun_btn);
                        tv_video_seng_gift_btn = (TextView) view.findViewById(R.id.tv_video_seng_gift_btn);
                        iv_video_face = (ImageView) view.findViewById(R.id.iv_video_face);
                        tv_video_guanzhu = (TextView) view.findViewById(R.id.tv_video_guanzhu);
                        iv_video_face_zhuanfa = (ImageView) view.findViewById(R.id.iv_video_face_zhuanfa);
                        iv_video_song_bg = (ImageView) view.findViewById(R.id.iv_video_song_bg);
                        iv_video_play_status = (ImageView) view.findViewById(R.id.iv_video_play_status);
                        tv_video_join = (TextView) view.findViewById(R.id.tv_video_join);
                        tv_video_join = (TextView) view.findViewById(R.id.tv_video_join);
                        iv_video_gift_one = (ImageView) view.findViewById(R.id.iv_video_gift_one);
                        iv_video_gift_two = (ImageView) view.findViewById(R.id.iv_video_gift_two);
                        iv_video_gift_three = (ImageView) view.findViewById(R.id.iv_video_gift_three);
                        tv_grade = (TextView) view.findViewById(R.id.tv_grade);
                        video_redb_bag_bg_rl = view.findViewById(R.id.video_redb_bag_bg_rl);
                        video_red_bag_photo = view.findViewById(R.id.video_red_bag_photo);
                        video_recently_played_rl = view.findViewById(R.id.video_recently_played_rl);
                        break;
                    case TYPE_ROOM: //推荐直播间
                        card_view = view.findViewById(R.id.card_view);
                        rl_room_top_parent = view.findViewById(R.id.rl_room_top_parent);
                        iv_room_face = (ImageView) view.findViewById(R.id.iv_room_face);
                        tv_room_biaoqian = (TextView) view.findViewById(R.id.tv_room_biaoqian);
                        tv_room_desc = (TextView) view.findViewById(R.id.tv_room_desc);
                        iv_room_bg = (ImageView) view.findViewById(R.id.iv_room_bg);
                        iv_room_status = (TextView) view.findViewById(R.id.iv_room_status);
                        tv_room_name = (TextView) view.findViewById(R.id.tv_room_name);
                        tv_room_people_number = (TextView) view.findViewById(R.id.tv_room_people_number);
                        tv_room_mic_number = (TextView) view.findViewById(R.id.tv_room_mic_number);
                        iv_room_mic_number = (ImageView) view.findViewById(R.id.iv_room_mic_number);
                        iv_media_type = (ImageView) view.findViewById(R.id.iv_media_type);
                        tv_status = (TextView) view.findViewById(R.id.tv_status);
                        room_redb_bag_bg_rl = view.findViewById(R.id.room_redb_bag_bg_rl);
                        room_red_bag_photo = view.findViewById(R.id.room_red_bag_photo);
                        break;
                    case TYPE_PINGLUN: //评论我的
                        item_pinglun_parent = view.findViewById(R.id.item_pinglun_parent);
                        weibo_head_layout = view.findViewById(R.id.weibo_head_layout);
                        mWeiboUserImage = (ImageView) view.findViewById(R.id.weibo_user_head);
                        mWeiboUserAuth = (ImageView) view.findViewById(R.id.weibo_img_auth);
                        mWeiboContent = (TextView) view.findViewById(R.id.weibo_content);
                        mWeiboContentLayout = view.findViewById(R.id.forwarded_weibo_view_layout);
                        mWeiboAddTime = (TextView) view.findViewById(R.id.weibo_add_time);
                        mHadReply = view.findViewById(R.id.weibo_had_reply);
                        mForwardedWeiboContent = (TextView) view.findViewById(R.id.forwarded_weibo_content);
                        mSongName = (TextView) view.findViewById(R.id.forwarded_weibo_song_name);
                        break;
                    case TYPE_ATME_EMPTY: //空白
                        rl_empty_top_parent = view.findViewById(R.id.rl_empty_top_parent);
                        ll_empty_buttom = view.findViewById(R.id.ll_empty_buttom);
                        iv_empty_face = (ImageView)view.findViewById(R.id.iv_empty_face);
                        tv_empty_time = (TextView)view.findViewById(R.id.tv_empty_time);
                        tv_empty_desc = (TextView)view.findViewById(R.id.tv_empty_desc);
                        break;
                    case TYPE_DYNAMIC_VIDEO: // 动态视频
                        // pv is one field for all types; each custom type looks it up from its own
                        // layout.
                        pv = view.findViewById(R.id.pv);
                        iv_dy_video_face = (ImageView) view.findViewById(R.id.iv_dy_video_face);
                        tv_dy_video_guanzhu = (TextView) view.findViewById(R.id.tv_dy_video_guanzhu);
                        ll_dy_video_gift_parent = view.findViewById(R.id.ll_dy_video_gift_parent);
                        iv_dy_video_gift_one = (ImageView) view.findViewById(R.id.iv_dy_video_gift_one);
                        iv_dy_video_gift_two = (ImageView) view.findViewById(R.id.iv_dy_video_gift_two);
                        iv_dy_video_gift_three = (ImageView) view.findViewById(R.id.iv_dy_video_gift_three);
                        tv_dy_video_time = (TextView) view.findViewById(R.id.tv_dy_video_time);
                        ll_dynamic_video_root = view.findViewById(R.id.ll_dynamic_video_root);
                        ll_dynamic_video_title1 = view.findViewById(R.id.ll_dynamic_video_title1);
                        tv_dy_video_desc = (SpannableFoldTextView) view.findViewById(R.id.tv_dy_video_desc);
                        tv_dy_video_pinglun_btn = (TextView) view.findViewById(R.id.tv_dy_video_pinglun_btn);
                        tv_dy_video_seng_gift_btn = (TextView) view.findViewById(R.id.tv_dy_video_seng_gift_btn);
                        tv_dy_video_zhuanfa_btn = (TextView) view.findViewById(R.id.tv_dy_video_zhuanfa_btn);
                        dy_video_parent_rl = view.findViewById(R.id.dy_video_parent_rl);
                        iv_dy_video_cover = (ImageView) view.findViewById(R.id.iv_dy_video_cover);
                        dy_video_container_cl = view.findViewById(R.id.dy_video_container_cl);
                        rl_dy_video_content_wrap = view.findViewById(R.id.rl_dy_video_content_wrap);
                        iv_dy_video_play_status = (ImageView) view.findViewById(R.id.iv_dy_video_play_status);
                        dynamic_video_zhuanfa_tip_ll = view.findViewById(R.id.dynamic_video_zhuanfa_tip_ll);
                        dy_video_origin_anchor_name_tv = view.findViewById(R.id.dy_video_origin_anchor_name_tv);
                        iv_dy_video_delete = view.findViewById(R.id.iv_dy_video_delete);
                        dy_recently_played_rl = view.findViewById(R.id.dy_recently_played_rl);
                        break;
                    case TYPE_ONLY_TEXT: // 动态文本
                        ll_dy_text_title1 = view.findViewById(R.id.ll_dy_text_title1);
                        ll_dy_text_gift_parent = view.findViewById(R.id.ll_dy_text_gift_parent);
                        iv_dy_text_gift_one = (ImageView) view.findViewById(R.id.iv_dy_text_gift_one);
                        iv_dy_text_gift_two = (ImageView) view.findViewById(R.id.iv_dy_text_gift_two);
                        iv_dy_text_gift_three = (ImageView) view.findViewById(R.id.iv_dy_text_gift_three);
                        tv_dy_text_guanzhu = (TextView) view.findViewById(R.id.tv_dy_text_guanzhu);
                        ll_dy_text_root = view.findViewById(R.id.ll_dy_text_root);
                        tv_dy_text_time = (TextView) view.findViewById(R.id.tv_dy_text_time);
                        tv_dy_text_desc = (SpannableFoldTextView) view.findViewById(R.id.tv_dy_text_desc);
                        iv_dy_text_face = (ImageView) view.findViewById(R.id.iv_dy_text_face);
                        tv_dy_text_pinglun_btn = (TextView) view.findViewById(R.id.tv_dy_text_pinglun_btn);
                        tv_dy_text_seng_gift_btn = (TextView) view.findViewById(R.id.tv_dy_text_seng_gift_btn);
                        tv_dy_text_zhuanfa_btn = (TextView) view.findViewById(R.id.tv_dy_text_zhuanfa_btn);
                        text_zhuanfa_tip_ll = view.findViewById(R.id.text_zhuanfa_tip_ll);
                        dy_text_origin_anchor_name_tv = view.findViewById(R.id.dy_text_origin_anchor_name_tv);
                        pv = view.findViewById(R.id.pv);
                        iv_dy_text_delete = view.findViewById(R.id.iv_dy_text_delete);
                        break;
                    case TYPE_DYNAMIC_IMAGE: // 动态图片
                        iv_dy_image_face = view.findViewById(R.id.iv_dy_image_face);
                        iv_dy_image = view.findViewById(R.id.iv_dy_image);
                        iv_dy_image_delete = view.findViewById(R.id.iv_dy_image_delete);
                        tv_dy_image_guanzhu = view.findViewById(R.id.tv_dy_image_guanzhu);
                        ll_dy_image_gift_parent = view.findViewById(R.id.ll_dy_image_gift_parent);
                        iv_dy_image_gift_one = view.findViewById(R.id.iv_dy_image_gift_one);
                        iv_dy_image_gift_two = view.findViewById(R.id.iv_dy_image_gift_two);
                        iv_dy_image_gift_three = view.findViewById(R.id.iv_dy_image_gift_three);
                        tv_dy_image_time = view.findViewById(R.id.tv_dy_image_time);
                        ll_dy_image_root = view.findViewById(R.id.ll_dy_image_root);
                        ll_dy_image_title1 = view.findViewById(R.id.ll_dy_image_title1);
                        tv_dy_image_desc = view.findViewById(R.id.tv_dy_image_desc);
                        tv_dy_image_pinglun_btn = view.findViewById(R.id.tv_dy_image_pinglun_btn);
                        tv_dy_image_seng_gift_btn = view.findViewById(R.id.tv_dy_image_seng_gift_btn);
                        tv_dy_image_zhuanfa_btn = view.findViewById(R.id.tv_dy_image_zhuanfa_btn);
                        dy_image_parent_cl = view.findViewById(R.id.dy_image_parent_cl);
                        image_zhuanfa_tip_ll = view.findViewById(R.id.image_zhuanfa_tip_ll);
                        dy_image_origin_anchor_name_tv = view.findViewById(R.id.dy_image_origin_anchor_name_tv);
                        pv = view.findViewById(R.id.pv);
                        image_recently_played_rl = view.findViewById(R.id.image_recently_played_rl);
                        break;
                }
            } else {
                // The header is recognized by identity with the base adapter's header view.
                if (view == customHeaderView) {
                    this.ll_recomment = (LinearLayout) customHeaderView.findViewById(R.id.ll_recomment);
                }
            }
        }
    }

    /**
     * Fills a custom image post. Face, title, time and forward tip come from the row's post;
     * forward, gift and comment counts come from replyTo when it exists; the gift rank and the
     * image come from the original when the post is a forward. The delete button appears only on
     * the signed-in user's own forwards. Tapping the image opens the image detail page after a
     * network check, and tapping the row opens the player list through addToPlayList.
     */
    private void setDynamicImageView(final SimpleAdapterViewHolder holder, final WeiBo weiBo, int position){
        boolean isForward = weiBo.isZhuanfa();
        // The face is drawn with 24dp rounded corners by CornerTransform; its tag is the author's
        // uid, which onClick hands to goAccountPage.
        GlideApp.with(mContext).load(weiBo.getFace()).transform(new CornerTransform(mContext, UIUtil.getInstance().dp2px(24.0f))).error(R.drawable.default_ovaled).into(holder.iv_dy_image_face);
        holder.iv_dy_image_face.setOnClickListener(this);
        holder.iv_dy_image_face.setTag(weiBo.uid);
        TitleController.getInstance("动态音频", holder.ll_dy_image_title1).lowKey(weiBo.getExtension().lowkey,weiBo.getExtension().peerage_lowkey).titleW(weiBo.getFullName(), R.style.bb_medium_medium_sp_text_view).level(getLevel(weiBo.level)).identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, weiBo.getUser(), false).auth(weiBo.authIcon).pendant(holder.pv, weiBo.getExtension(), false, false);
        setForTime(holder.tv_dy_image_time, weiBo.addtime);
        // Only forwards show the tip and the original author's name; otherwise the name is cleared
        // so a recycled holder does not keep an old one.
        holder.image_zhuanfa_tip_ll.setVisibility(isForward ? View.VISIBLE : View.GONE);
        holder.dy_image_origin_anchor_name_tv.setText(isForward && weiBo.replyTo != null ? weiBo.replyTo.getFullName() : "");
        if (!TextUtils.isEmpty(weiBo.real_content)) {
            holder.tv_dy_image_desc.setVisibility(View.VISIBLE);
        } else {
            holder.tv_dy_image_desc.setVisibility(View.GONE);
        }
        holder.tv_dy_image_desc.setText(MultiItemAdapter.parseActivity(mContext, weiBo.real_content, false, weiBo.atUsers));
        // setTextViewNum shows a positive count in short form, or the plain label when the count
        // is zero or not a number.
        setTextViewNum(holder.tv_dy_image_zhuanfa_btn, weiBo.replyTo != null ? weiBo.replyTo.forwards : weiBo.forwards, getString(R.string.forword));
        holder.tv_dy_image_zhuanfa_btn.setOnClickListener(this);
        holder.tv_dy_image_zhuanfa_btn.setTag(weiBo);
        setTextViewNum(holder.tv_dy_image_seng_gift_btn, weiBo.replyTo != null ? weiBo.replyTo.liked_count : weiBo.liked_count, getString(R.string.send_gift));
        holder.tv_dy_image_seng_gift_btn.setOnClickListener(this);
        holder.tv_dy_image_seng_gift_btn.setTag(weiBo);
        setTextViewNum(holder.tv_dy_image_pinglun_btn, weiBo.replyTo != null ? weiBo.replyTo.replys : weiBo.replys, getString(R.string.comment));
        holder.tv_dy_image_pinglun_btn.setOnClickListener(this);
        holder.tv_dy_image_pinglun_btn.setTag(weiBo);
        // Hidden first on every bind because the holder may come from a row that showed it.
        holder.iv_dy_image_delete.setVisibility(View.GONE);
        if (TextUtils.equals(weiBo.uid, Session.getCurrentAccount().uid)) {
            if (weiBo.getWeiBoType() == WeiBo.TypeWeibo.FORWARD || weiBo.getWeiBoType() == WeiBo.TypeWeibo.BOTH) {
                holder.iv_dy_image_delete.setVisibility(View.VISIBLE);
                holder.iv_dy_image_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteZhuanfa(weiBo);
                    }
                });
            }
        }
        setDynamicGiftRank(holder.ll_dy_image_gift_parent, holder.iv_dy_image_gift_one, holder.iv_dy_image_gift_two, holder.iv_dy_image_gift_three, isForward ? weiBo.replyTo : weiBo);
        holder.ll_dy_image_gift_parent.setOnClickListener(this);
        holder.ll_dy_image_gift_parent.setTag(weiBo);

        WeiBo mWeibo = isForward ? weiBo.replyTo : weiBo;
        // Only the first media entry is used.
        if (mWeibo.mediaContent != null && mWeibo.mediaContent.size() > 0) {
            // 只取第一个
            DynamicMediaBean dynamicMediaBean = mWeibo.mediaContent.get(0);
            if ("image".equals(dynamicMediaBean.getType())) {
                // Resolution is read as WIDTHxHEIGHT, and any failure (null, no x, not a number)
                // gives 0 and 0. Example on a 1080px screen with dp120 = 360 and dp32 = 96:
                // 1080x1920 is portrait, width 720, height 960; 1920x1080 gives width 984 and
                // height 984 / 1920 * 1080 = 553. With 0x0, width / 0f is infinity, times 0 is
                // NaN, and the int cast turns the height into 0.
                String resolution = dynamicMediaBean.getResolution();
                int iw = 0;
                int ih = 0;
                try {
                    String[] split = resolution.split("x");
                    iw = Integer.parseInt(split[0]);
                    ih = Integer.parseInt(split[1]);
                } catch (Exception e) {
                    iw = 0;
                    ih = 0;
                }
                int width = 0, height = 0;
                if (ih > iw) { // 竖屏
                    width = UIUtil.getDisplayWidth(mContext) - dp120;
                    height = (int) (width * 4 * 1.0f / 3);
                } else { // 横屏和正方形
                    width = UIUtil.getDisplayWidth(mContext) - dp32;
                    height = (int) ((width * 1.0f / iw) * ih);
                }
                // The cast needs dy_image_parent_cl to sit in a LinearLayout in this row's layout;
                // another parent type throws ClassCastException.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.dy_image_parent_cl.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                holder.dy_image_parent_cl.setLayoutParams(layoutParams);
                // Loaded into a custom target whose onResourceReady puts the drawable on
                // iv_dy_image.
                GlideApp.with(mContext).load(dynamicMediaBean.getUrl()).placeholder(R.drawable.default_my).error(R.drawable.default_my).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        holder.iv_dy_image.setImageDrawable(resource);
                    }
                });
            }
            WeiBo finalMWeibo = mWeibo;
            holder.iv_dy_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetWorkUtil.isNetworkState(mContext)) {
                        Toaster.showLong(mContext, R.string.neterror);
                        return;
                    }
                    // The detail page receives the first media URL and the original post.
                    DImageDetailActivity.launcher(mContext, dynamicMediaBean.getUrl(), finalMWeibo);
                }
            });
            holder.ll_dy_image_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToPlayList(weiBo, true, false);
                }
            });
            // The recently played mark compares the row's own tid, not the original's.
            if (TextUtils.equals(weiBo.tid, recentlyLookTid)) {
                holder.image_recently_played_rl.setVisibility(View.VISIBLE);
            } else {
                holder.image_recently_played_rl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Protected so a subclass can supply another player; listeners in this class call it through
     * MultiItemAdapterForZone.this, so an override is used there too.
     */
    protected LttPlayer_DynamicItem initDyVideoPlayer(Context context, WeiBo weibo, ViewGroup banContentView, int bannerViewId) {
        return MultiItemAdapter.initDyVideoPlayer(context, weibo, banContentView, bannerViewId);
    }

    /**
     * Fills a custom video post with the same header, counts, gift rank and delete rules as
     * setDynamicImageView, then sizes the cover box and wires inline playback. Tapping play checks
     * the network and refreshes the original post before building a player, so an original whose
     * fcid comes back as -1 shows the deleted toast instead of playing.
     */
    private void setDynamicVideoView(final SimpleAdapterViewHolder holder, final WeiBo weiBo, int position){
        boolean isForward = weiBo.isZhuanfa();
        GlideApp.with(mContext).load(weiBo.getFace()).transform(new CornerTransform(mContext, UIUtil.getInstance().dp2px(24.0f))).error(R.drawable.default_ovaled).into(holder.iv_dy_video_face);
        holder.iv_dy_video_face.setOnClickListener(this);
        holder.iv_dy_video_face.setTag(weiBo.uid);
        TitleController.getInstance("动态音频", holder.ll_dynamic_video_title1).lowKey(weiBo.getExtension().lowkey,weiBo.getExtension().peerage_lowkey).titleW(weiBo.getFullName(), R.style.bb_medium_medium_sp_text_view).level(getLevel(weiBo.level)).identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, weiBo.getUser(), false).auth(weiBo.authIcon).pendant(holder.pv, weiBo.getExtension(), false, false);
        holder.dynamic_video_zhuanfa_tip_ll.setVisibility(isForward ? View.VISIBLE : View.GONE);
        holder.dy_video_origin_anchor_name_tv.setText(isForward && weiBo.replyTo != null ? weiBo.replyTo.getFullName() : "");
        setForTime(holder.tv_dy_video_time, weiBo.addtime);
        if (!TextUtils.isEmpty(weiBo.real_content)) {
            holder.tv_dy_video_desc.setVisibility(View.VISIBLE);
        } else {
            holder.tv_dy_video_desc.setVisibility(View.GONE);
        }
        holder.tv_dy_video_desc.setText(MultiItemAdapter.parseActivity(mContext, weiBo.real_content, false, weiBo.atUsers));
        setTextViewNum(holder.tv_dy_video_zhuanfa_btn, weiBo.replyTo != null ? weiBo.replyTo.forwards : weiBo.forwards, getString(R.string.forword));
        holder.tv_dy_video_zhuanfa_btn.setOnClickListener(this);
        holder.tv_dy_video_zhuanfa_btn.setTag(weiBo);
        setTextViewNum(holder.tv_dy_video_seng_gift_btn, weiBo.replyTo != null ? weiBo.replyTo.liked_count : weiBo.liked_count, getString(R.string.send_gift));
        holder.tv_dy_video_seng_gift_btn.setOnClickListener(this);
        holder.tv_dy_video_seng_gift_btn.setTag(weiBo);
        setTextViewNum(holder.tv_dy_video_pinglun_btn, weiBo.replyTo != null ? weiBo.replyTo.replys : weiBo.replys, getString(R.string.comment));
        holder.tv_dy_video_pinglun_btn.setOnClickListener(this);
        holder.tv_dy_video_pinglun_btn.setTag(weiBo);
        setDynamicGiftRank(holder.ll_dy_video_gift_parent, holder.iv_dy_video_gift_one, holder.iv_dy_video_gift_two, holder.iv_dy_video_gift_three, isForward ? weiBo.replyTo : weiBo);
        holder.ll_dy_video_gift_parent.setOnClickListener(this);
        holder.ll_dy_video_gift_parent.setTag(weiBo);

        // Forwards take their media from the original post.
        WeiBo mWeibo = isForward ? weiBo.replyTo : weiBo;
        if (mWeibo.mediaContent != null && mWeibo.mediaContent.size() > 0) {
            // 只取第一个
            DynamicMediaBean dynamicMediaBean = mWeibo.mediaContent.get(0);
            if ("video".equals(dynamicMediaBean.getType())) {
                int width = 0, height = 0;
                // Same sizing rule as setDynamicImageView: portrait gets display width minus 120dp
                // and a box 4/3 as tall as wide, landscape and square keep the source ratio at
                // display width minus 32dp. An empty or unparsable resolution leaves width and
                // height at 0.
                try {
                    String resolution = dynamicMediaBean.getResolution();
                    if (!TextUtils.isEmpty(resolution)) {
                        int iw = 0;
                        int ih = 0;
                        String[] split = resolution.split("x");
                        iw = Integer.parseInt(split[0]);
                        ih = Integer.parseInt(split[1]);
                        int m100 = UIUtil.getInstance().dp2px(120.0f);
                        int m32 = UIUtil.getInstance().dp2px(32.0f);
                        if (ih > iw) { // 竖屏
                            width = UIUtil.getDisplayWidth(mContext) - m100;
                            height = (int) (width * 4 * 1.0f / 3);
                        } else { // 横屏和正方形
                            width = UIUtil.getDisplayWidth(mContext) - m32;
                            height = (int) ((width * 1.0f / iw) * ih);
                        }
                    }
                } catch (Exception e) {
                    width = 0;
                    height = 0;
                }
                // The cast needs dy_video_parent_rl to sit in a RelativeLayout in this row's
                // layout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.dy_video_parent_rl.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                holder.dy_video_parent_rl.setLayoutParams(layoutParams);
                GlideApp.with(mContext).load(dynamicMediaBean.getCover()).placeholder(R.drawable.default_my).error(R.drawable.default_my).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        holder.iv_dy_video_cover.setImageDrawable(resource);
                    }
                });
            }
            // Clears any player view left in the container by this holder's last binding.
            holder.dy_video_container_cl.removeAllViews();
            WeiBo finalMWeibo = mWeibo;
            holder.iv_dy_video_play_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetWorkUtil.isNetworkState(mContext)) {
                        Toaster.showLong(mContext, R.string.neterror);
                        return;
                    }

                    // The listener is set before refresh so the refreshed result is handled when
                    // the request finishes.
                    finalMWeibo.setListener(new SimpleRequestListener() {
                        @Override
                        public void onRequestFinished(RequestObj requestObj) {
                            if ("-1".equalsIgnoreCase(finalMWeibo.fcid)) {
                                Toaster.showLong(mContext, R.string.song_have_delete);
                                return;
                            }

                            holder.iv_dy_video_play_status.setVisibility(View.GONE);
                            // Releases whatever inline player exists, in any row, before building
                            // the new one.
                            releaseCurrentPlayingLttPlayer();
                            CurrentPlayingLttPlayer = MultiItemAdapterForZone.this.initDyVideoPlayer(mContext, finalMWeibo, holder.rl_dy_video_content_wrap, R.id.dy_video_parent_rl);
                            if (holder.dy_video_container_cl.getChildCount() != 0) {
                                holder.dy_video_container_cl.removeAllViews();
                            }
                            holder.dy_video_container_cl.addView(CurrentPlayingLttPlayer);
                            // Once the player service connects: if PlayListContorller already
                            // plays this URL the player continues it; otherwise the list is handed
                            // to the player list with isLaunchPlayer false and playback starts
                            // from the URL.
                            CurrentPlayingLttPlayer.setOnServiceConnectedListener(() -> {
                                boolean isPlaying = PlayListContorller.getInstance().isPlaying(dynamicMediaBean.getUrl());
                                if (isPlaying) {
                                    CurrentPlayingLttPlayer.continuePlay();
                                } else {
                                    addToPlayList(weiBo, false, true);
                                    CurrentPlayingLttPlayer.setUrl(dynamicMediaBean.getUrl());
                                    CurrentPlayingLttPlayer.play(true);
                                }
                            });
                        }
                    });
                    finalMWeibo.refresh();
                }
            });
            // Tapping anywhere else on the post opens the player list with this post.
            holder.ll_dynamic_video_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToPlayList(weiBo, true, false);
                }
            });
            // Recently played rows show the overlay in place of the play button.
            if (TextUtils.equals(weiBo.tid, recentlyLookTid)) {
                holder.iv_dy_video_play_status.setVisibility(View.GONE);
                holder.dy_recently_played_rl.setVisibility(View.VISIBLE);
            } else {
                holder.iv_dy_video_play_status.setVisibility(View.VISIBLE);
                holder.dy_recently_played_rl.setVisibility(View.GONE);
            }
        }
        // Hidden first, then shown only on the signed-in user's own forwards.
        holder.iv_dy_video_delete.setVisibility(View.GONE);
        if (TextUtils.equals(weiBo.uid, Session.getCurrentAccount().uid)) {
            if (weiBo.getWeiBoType() == WeiBo.TypeWeibo.FORWARD || weiBo.getWeiBoType() == WeiBo.TypeWeibo.BOTH) {
                holder.iv_dy_video_delete.setVisibility(View.VISIBLE);
                holder.iv_dy_video_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteZhuanfa(weiBo);
                    }
                });
            }
        }
    }

    /**
     * Shows up to three top gift givers' faces. A null post returns without touching the views.
     * All three faces are hidden first, then one is shown per entry: two entries show the first
     * and second and leave the third hidden. Each face is circle-cropped by Glide and set as the
     * view's background, not its image. With no gifts the whole group is hidden.
     */
    private void setDynamicGiftRank(ViewGroup rankParent, ImageView giftOne, ImageView giftTwo, ImageView giftThree, WeiBo weiBo){
        if (weiBo == null) return;
        if (weiBo.topgift != null && weiBo.topgift.size() > 0) {
            rankParent.setVisibility(View.VISIBLE);
            giftOne.setVisibility(View.GONE);
            giftTwo.setVisibility(View.GONE);
            giftThree.setVisibility(View.GONE);
            if (weiBo.topgift.size() > 0) {
                giftOne.setVisibility(View.VISIBLE);
                GlideApp.with(mContext).asBitmap().load(weiBo.topgift.get(0).face).apply(new RequestOptions().circleCrop()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        giftOne.setBackground(new BitmapDrawable(resource));
                    }
                });
            }
            if (weiBo.topgift.size() > 1) {
                giftTwo.setVisibility(View.VISIBLE);
                GlideApp.with(mContext).asBitmap().load(weiBo.topgift.get(1).face).apply(new RequestOptions().circleCrop()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        giftTwo.setBackground(new BitmapDrawable(resource));
                    }
                });
            }
            if (weiBo.topgift.size() > 2) {
                giftThree.setVisibility(View.VISIBLE);
                GlideApp.with(mContext).asBitmap().load(weiBo.topgift.get(2).face).apply(new RequestOptions().circleCrop()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        giftThree.setBackground(new BitmapDrawable(resource));
                    }
                });
            }
        } else {
            rankParent.setVisibility(View.GONE);
        }

    }

    /**
     * Fills a text-only custom post with the same header, counts, gift rank and delete rules as
     * the image and video posts; the description is always shown and tapping the row opens the
     * player list.
     */
    private void setOnlyTextView(final SimpleAdapterViewHolder holder, final WeiBo weiBo){
        boolean isZhuanfa = weiBo.isZhuanfa();
        GlideApp.with(mContext).load(weiBo.getFace()).transform(new CornerTransform(mContext, UIUtil.getInstance().dp2px(24.0f))).error(R.drawable.default_ovaled).into(holder.iv_dy_text_face);
        holder.iv_dy_text_face.setOnClickListener(this);
        holder.iv_dy_text_face.setTag(weiBo.uid);
        TitleController.getInstance("动态文本", holder.ll_dy_text_title1).lowKey(weiBo.getExtension().lowkey,weiBo.getExtension().peerage_lowkey).titleW(weiBo.getFullName(), R.style.bb_medium_medium_sp_text_view).level(getLevel(weiBo.level)).identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, weiBo.getUser(), false).auth(weiBo.authIcon).pendant(holder.pv, weiBo.getExtension(), false, false);
        holder.text_zhuanfa_tip_ll.setVisibility(isZhuanfa ? View.VISIBLE : View.GONE);
        holder.dy_text_origin_anchor_name_tv.setText(isZhuanfa && weiBo.replyTo != null ? weiBo.replyTo.getFullName() : "");
        setForTime(holder.tv_dy_text_time, weiBo.addtime);
        holder.tv_dy_text_desc.setText(MultiItemAdapter.parseActivity(mContext, weiBo.real_content, false, weiBo.atUsers));
        setTextViewNum(holder.tv_dy_text_zhuanfa_btn, weiBo.replyTo != null ? weiBo.replyTo.forwards : weiBo.forwards, getString(R.string.forword));
        holder.tv_dy_text_zhuanfa_btn.setOnClickListener(this);
        holder.tv_dy_text_zhuanfa_btn.setTag(weiBo);
        setTextViewNum(holder.tv_dy_text_seng_gift_btn, weiBo.replyTo != null ? weiBo.replyTo.liked_count : weiBo.liked_count, getString(R.string.send_gift));
        holder.tv_dy_text_seng_gift_btn.setOnClickListener(this);
        holder.tv_dy_text_seng_gift_btn.setTag(weiBo);
        setTextViewNum(holder.tv_dy_text_pinglun_btn, weiBo.replyTo != null ? weiBo.replyTo.replys : weiBo.replys, getString(R.string.comment));
        holder.tv_dy_text_pinglun_btn.setOnClickListener(this);
        holder.tv_dy_text_pinglun_btn.setTag(weiBo);
        setDynamicGiftRank(holder.ll_dy_text_gift_parent, holder.iv_dy_text_gift_one, holder.iv_dy_text_gift_two, holder.iv_dy_text_gift_three, isZhuanfa ? weiBo.replyTo : weiBo);
        holder.ll_dy_text_gift_parent.setOnClickListener(this);
        holder.ll_dy_text_gift_parent.setTag(weiBo);
        WeiBo mWeibo = isZhuanfa ? weiBo.replyTo : weiBo;

        holder.ll_dy_text_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToPlayList(weiBo, true, false);
            }
        });
        holder.iv_dy_text_delete.setVisibility(View.GONE);
        if (TextUtils.equals(weiBo.uid, Session.getCurrentAccount().uid)) {
            if (weiBo.getWeiBoType() == WeiBo.TypeWeibo.FORWARD || weiBo.getWeiBoType() == WeiBo.TypeWeibo.BOTH) {
                holder.iv_dy_text_delete.setVisibility(View.VISIBLE);
                holder.iv_dy_text_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteZhuanfa(weiBo);
                    }
                });
            }
        }
    }


    /**
     * Fills a placeholder row with text, time, face and title. level goes straight to
     * Integer.parseInt here instead of getLevel, so it has to be a decimal integer string. Tapping
     * the header opens the author's page, and tapping the bottom shows the deleted song toast.
     */
    private void setAtMeEmptyView(SimpleAdapterViewHolder myHolder, WeiBo content, int position) {
        myHolder.tv_empty_desc.setText(content.real_content);
        setForTime(myHolder.tv_empty_time, content.addtime);
        setImageViewFace(myHolder.iv_empty_face, content.getFace());
        myHolder.rl_empty_top_parent.setOnClickListener(this);
        myHolder.rl_empty_top_parent.setTag(content.uid);
        myHolder.ll_empty_buttom.setOnClickListener(this);

        TitleController.getInstance("", myHolder.itemView.findViewById(R.id.empty_title_liner))
        .lowKey(content.getExtension().lowkey,content.getExtension().peerage_lowkey)
        .titleW(content.getFullName(), R.style.bb_medium_medium_sp_text_view)
        .level(Integer.parseInt(content.level))
        .auth(content.authIcon)
                .pendant(myHolder.itemView.findViewById(R.id.pv_weibo_user_head), content.getExtension());
    }

    /**
     * Fills a comment row. When the comment answers another comment (totid differs from roottid),
     * the answered text or a deleted message is shown in a framed box formatted by
     * getCommentContent. Otherwise the plain background is used and, when the answered post's
     * author differs from mToUid, the text gets a reply prefix naming either the signed-in user or
     * toNickName. The song line names the root song; without root_topic it shows a feedback label
     * for one fixed roottid and the deleted song text otherwise.
     */
    private void setPingLunView(SimpleAdapterViewHolder myHolder, WeiBo content, int position) {
        boolean hasForwardedContent = false;
        // Hidden and reset first because the holder may be recycled.
        myHolder.mForwardedWeiboContent.setVisibility(View.GONE);
        myHolder.mHadReply.setSelected(false);
        loader.displayImage(content.getFace(), myHolder.mWeiboUserImage, ImageUtil.getOvalDefaultOption());
        TitleController.getInstance("评论我(个人空间)", myHolder.mItemView.findViewById(R.id.ll_title)).lowKey(content.getExtension().lowkey,content.getExtension().peerage_lowkey)
                .titleW(content.getFullName(), R.style.bb_medium_medium_dp_text_view).
                auth(content.authIcon)
                .identity(IdentityView.SHOW.SHOW_ONLY_NOBLE,  content.getUser())
                .pendant(myHolder.itemView.findViewById(R.id.pv_weibo_user_head), content.getExtension());
        setForTime(myHolder.mWeiboAddTime, content.addtime);
        myHolder.mWeiboContent.setText(content.real_content);

        // A stored true preference under r_ plus the tid marks the comment as already replied.
        if (PreferencesUtils.loadPrefBoolean(mContext, "r_" + content.tid, false)) {
            myHolder.mHadReply.setSelected(true);
        }


        boolean hasSendWeibo = false;
        if (content.replyTo != null && !content.replyTo.isDeleted()) {


            // mToUid must be non-null here and wherever equals is called on it below.
            if (!content.mToUid.equals(content.replyTo.uid)) {
                hasSendWeibo = true;
            }

        }

        // totid must be non-null; equal ids mean the comment answers the root post itself.
        if (!content.totid.equals(content.roottid)) {

            myHolder.mForwardedWeiboContent.setVisibility(View.VISIBLE);
            myHolder.mWeiboContentLayout.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(mContext, R.attr.dynamic_forward_bg, R.color.bb_dynamic_forward_bg));
            if (content.replyTo != null && !content.replyTo.isDeleted()) {
                myHolder.mForwardedWeiboContent.setText(getCommentContent(content.type, content.replyTo.real_content));
            } else {
                myHolder.mForwardedWeiboContent.setText("原评论已删除~");
            }
            hasForwardedContent = true;


        } else {
            myHolder.mForwardedWeiboContent.setVisibility(View.GONE);
            myHolder.mWeiboContentLayout.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(mContext, R.attr.dynamic_widget_bg, R.color.bb_dynamic_widget_bg));
            if (hasSendWeibo) {
                if (content.mToUid.equals(Session.getCurrentAccount().uid)) {
                    myHolder.mWeiboContent.setText("回复我: " + content.real_content);
                } else {
                    myHolder.mWeiboContent.setText("回复" + content.toNickName + ": " + content.real_content);
                }
            }

        }

        if (content.root_topic != null) {
            myHolder.mSongName.setText("评论给《" + content.root_topic.song_name + "》");
        } else {
            // Without a root song and without the framed box, the text gets the reply prefix here
            // even when hasSendWeibo is false.
            if (!hasForwardedContent) {
                if (content.mToUid.equals(Session.getCurrentAccount().uid)) {
                    myHolder.mWeiboContent.setText("回复我: " + content.real_content);
                } else {
                    myHolder.mWeiboContent.setText("回复" + content.toNickName + ": " + content.real_content);
                }
            }
            // One fixed roottid value gets its own label; onClick checks the same value before
            // opening anything.
            if ("19960561".equals(content.roottid)) {
                myHolder.mSongName.setText("来自于意见反馈");
            } else {
                myHolder.mSongName.setText(R.string.song_have_delete);
            }
        }

        myHolder.weibo_head_layout.setOnClickListener(this);
        myHolder.weibo_head_layout.setTag(content.uid);

        myHolder.item_pinglun_parent.setOnClickListener(this);
        // The row's tag is the comment itself; onClick opens its root song from it.
        myHolder.item_pinglun_parent.setTag(content);

        myHolder.mHadReply.setOnClickListener(this);
        myHolder.mHadReply.setTag(content);


    }

    /**
     * Every optional badge is reset first because the holder may be recycled, then turned on from
     * the song: pitch when hasPitch, downloaded when Song.isDownloaded finds its uid. The button
     * reads chorus for chorus songs and the download text otherwise; tapping it goes to
     * CommonUtil.goSing and tapping the row to CommonUtil.goDetail.
     */
    private void setBanzouView(SimpleAdapterViewHolder myHolder, Song song) {
        Glide.with(mContext).load(song.singer_pic)
                .into(myHolder.banzouHolder.song_item_image);
        myHolder.banzouHolder.tv_ismv.setVisibility(View.GONE);
        myHolder.banzouHolder.tv_grade.setVisibility(View.GONE);

        myHolder.banzouHolder.song_has_pitch.setVisibility(View.GONE);
        myHolder.banzouHolder.song_have_downloeded.setVisibility(View.GONE);
        myHolder.banzouHolder.song_item_singer.setVisibility(View.VISIBLE);
        myHolder.banzouHolder.song_item_hechang_count.setVisibility(View.GONE);
        myHolder.banzouHolder.song_item_btn.setVisibility(View.VISIBLE);

        myHolder.banzouHolder.song_item_name.setText(song.name);
        myHolder.banzouHolder.song_item_singer.setText(song.singer);
        if (song.hasPitch) {
            myHolder.banzouHolder.song_has_pitch.setVisibility(View.VISIBLE);
        }

        if (Song.isDownloaded(song.uid)) {
            myHolder.banzouHolder.song_have_downloeded.setVisibility(View.VISIBLE);
        } else {
            myHolder.banzouHolder.song_have_downloeded.setVisibility(View.GONE);
        }

        if (song.is_hechang) {
            myHolder.banzouHolder.song_item_btn.setText("合唱");
        } else {
            myHolder.banzouHolder.song_item_btn.setText(R.string.begin_down);
        }

        myHolder.banzouHolder.song_item_btn.setOnClickListener(view -> CommonUtil.goSing(mContext,song));

        myHolder.banzouHolder.container.setOnClickListener(view -> CommonUtil.goDetail(mContext,song));

    }

    /**
     * Binds one grid row of up to three works. All three cells start INVISIBLE, so a short last
     * row keeps its grid spacing, and each post in the slice then turns its own cell on. Entries
     * that are not WeiBo are skipped and their cells stay invisible. Each cell's tag is its post,
     * which the shared click listener at the end passes to addToPlayList.
     */
    private void setZuoPingView(SimpleAdapterViewHolder myHolder, List<WeiBoLiuBean> list) {

        myHolder.zuoPingHolder.ll_zuoping1.setVisibility(View.INVISIBLE);
        myHolder.zuoPingHolder.ll_zuoping2.setVisibility(View.INVISIBLE);
        myHolder.zuoPingHolder.ll_zuoping3.setVisibility(View.INVISIBLE);

        myHolder.zuoPingHolder.recentlyOne.setVisibility(View.GONE);
        myHolder.zuoPingHolder.recentlyTwo.setVisibility(View.GONE);
        myHolder.zuoPingHolder.recentlyThree.setVisibility(View.GONE);

        // Cell height = (screen width - 4 margins) / 3. Example: a 1080px screen with a 24px
        // margin gives (1080 - 96) / 3 = 328px. Only the height is set here.
        int padding = (int) mContext.getResources().getDimension(R.dimen.bb_all_medium_merge) * 4;
        int scWidth = UIUtil.getInstance().getmScreenWidth();
        int width = (scWidth - padding)/3;
        // 适配屏幕
        myHolder.zuoPingHolder.ccl1.getLayoutParams().height = width;
        myHolder.zuoPingHolder.ccl2.getLayoutParams().height = width;
        myHolder.zuoPingHolder.ccl3.getLayoutParams().height = width;

        for (int j = 0; list != null && list.size() > 0 && j < list.size(); j++) {

            WeiBoLiuBean bean = list.get(j);
            if (!(bean instanceof WeiBo)) {
                continue;
            }
            WeiBo weiBo = (WeiBo) bean;
            ULog.out("MultiItemAdapterForZone.setZuoPingView.weiBo:" + weiBo);
            ImageView iv_img = null;
            String url = "";
            // Forwards take their static cover from the original post.
            boolean isForward = (weiBo.getWeiBoType() == WeiBo.TypeWeibo.FORWARD || weiBo.getWeiBoType() == WeiBo.TypeWeibo.BOTH);
            if (isForward) {
                url = weiBo.getFanchangWeibo().getCoverImageUrl();
            } else {
                url = weiBo.getCoverImageUrl();
            }
            String webp = null;
            boolean isDynamic = weiBo.isDynamicWeibo();
            // Custom posts use media_cover, falling back to the first frame; other posts use the
            // original's WebP cover only when VideoUtils.isUseCoverAnimal accepts hasWebP. After
            // the switch a non-empty webp is loaded with url as its fallback; otherwise only the
            // static cover is loaded.
            if (isDynamic) { // 动态数据：cover 为空时用 first_frame
                webp = weiBo.media_cover;
                if (TextUtils.isEmpty(webp))
                    webp = weiBo.getFirstFrame();
            } else {
                if (weiBo.getFanchangWeibo() != null && VideoUtils.isUseCoverAnimal(weiBo.getFanchangWeibo().hasWebP))
                    webp = weiBo.getFanchangWeibo().getCoverWebPUrl();
            }

            // The three cases differ only in which numbered views they fill.
            switch (j) {
                case 0:
                    myHolder.zuoPingHolder.ll_zuoping1.setVisibility(View.VISIBLE);

                    // A pinned post gets the leading spaces and the top badge; a normal post gets
                    // its plain name and no badge.
                    if (weiBo.isTop) {
                        myHolder.zuoPingHolder.tv_name1.setText(PlaceHolderStr + weiBo.song_name);
                        myHolder.zuoPingHolder.iv_top1.setVisibility(View.VISIBLE);
                    } else {
                        myHolder.zuoPingHolder.tv_name1.setText(weiBo.song_name);
                        myHolder.zuoPingHolder.iv_top1.setVisibility(View.GONE);
                    }
                    // Custom posts hide the line that holds the name.
                    if (weiBo.isDynamicWeibo()) {
                        ((View) myHolder.zuoPingHolder.tv_name1.getParent()).setVisibility(View.GONE);
                    } else {
                        ((View) myHolder.zuoPingHolder.tv_name1.getParent()).setVisibility(View.VISIBLE);
                    }
                    iv_img = myHolder.zuoPingHolder.iv_img1;
                    weiBo.updateTags(myHolder.zuoPingHolder.top_container1, myHolder.zuoPingHolder.btm_container1);

                    setTextView(myHolder.zuoPingHolder.tv_grade1, weiBo.grade);
                    myHolder.zuoPingHolder.tv_listen_count1.setText(UIUtils.numberChange4(weiBo.listend_count));
                    myHolder.zuoPingHolder.ll_zuoping1.setTag(weiBo);
                    // Custom posts without media show their text inside the cell.
                    if (weiBo.isDynamicWeibo() && (weiBo.mediaContent == null || weiBo.mediaContent.isEmpty())) {
                        myHolder.zuoPingHolder.tv1.setVisibility(View.VISIBLE);
                        myHolder.zuoPingHolder.tv1.setText(weiBo.real_content);
                    } else {
                        myHolder.zuoPingHolder.tv1.setVisibility(View.GONE);
                    }

                    // Unlike the list rows, the recently played check here compares the original's
                    // tid, so a forward matches by the post it wraps; a match replaces the tag
                    // containers with the overlay.
                    if (TextUtils.equals(weiBo.getFanchangWeibo().tid, recentlyLookTid)) {
                        myHolder.zuoPingHolder.recentlyOne.setVisibility(View.VISIBLE);
                        myHolder.zuoPingHolder.top_container1.setVisibility(View.GONE);
                        myHolder.zuoPingHolder.btm_container1.setVisibility(View.GONE);
                    } else {
                        myHolder.zuoPingHolder.recentlyOne.setVisibility(View.GONE);
                        myHolder.zuoPingHolder.top_container1.setVisibility(View.VISIBLE);
                        myHolder.zuoPingHolder.btm_container1.setVisibility(View.VISIBLE);
                    }

                    break;
                case 1:
                    myHolder.zuoPingHolder.ll_zuoping2.setVisibility(View.VISIBLE);
                    if (weiBo.isTop) {
                        myHolder.zuoPingHolder.tv_name2.setText(PlaceHolderStr + weiBo.song_name);
                        myHolder.zuoPingHolder.iv_top2.setVisibility(View.VISIBLE);
                    } else {
                        myHolder.zuoPingHolder.tv_name2.setText(weiBo.song_name);
                        myHolder.zuoPingHolder.iv_top2.setVisibility(View.GONE);
                    }
                    if (weiBo.isDynamicWeibo()) {
                        ((View) myHolder.zuoPingHolder.tv_name2.getParent()).setVisibility(View.GONE);
                    } else {
                        ((View) myHolder.zuoPingHolder.tv_name2.getParent()).setVisibility(View.VISIBLE);
                    }
                    iv_img = myHolder.zuoPingHolder.iv_img2;
                    weiBo.updateTags(myHolder.zuoPingHolder.top_container2, myHolder.zuoPingHolder.btm_container2);
                    setTextView(myHolder.zuoPingHolder.tv_grade2, weiBo.grade);

                    myHolder.zuoPingHolder.tv_listen_count2.setText(UIUtils.numberChange4(weiBo.listend_count));
                    myHolder.zuoPingHolder.ll_zuoping2.setTag(weiBo);
                    if (weiBo.isDynamicWeibo() && (weiBo.mediaContent == null || weiBo.mediaContent.isEmpty())) {
                        myHolder.zuoPingHolder.tv2.setVisibility(View.VISIBLE);
                        myHolder.zuoPingHolder.tv2.setText(weiBo.real_content);
                    } else {
                        myHolder.zuoPingHolder.tv2.setVisibility(View.GONE);
                    }

                    if (TextUtils.equals(weiBo.getFanchangWeibo().tid, recentlyLookTid)) {
                        myHolder.zuoPingHolder.recentlyTwo.setVisibility(View.VISIBLE);
                        myHolder.zuoPingHolder.top_container2.setVisibility(View.GONE);
                        myHolder.zuoPingHolder.btm_container2.setVisibility(View.GONE);
                    } else {
                        myHolder.zuoPingHolder.recentlyTwo.setVisibility(View.GONE);
                        myHolder.zuoPingHolder.top_container2.setVisibility(View.VISIBLE);
                        myHolder.zuoPingHolder.btm_container2.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    myHolder.zuoPingHolder.ll_zuoping3.setVisibility(View.VISIBLE);
                    if (weiBo.isTop) {
                        myHolder.zuoPingHolder.tv_name3.setText(PlaceHolderStr + weiBo.song_name);
                        myHolder.zuoPingHolder.iv_top3.setVisibility(View.VISIBLE);
                    } else {
                        myHolder.zuoPingHolder.tv_name3.setText(weiBo.song_name);
                        myHolder.zuoPingHolder.iv_top3.setVisibility(View.GONE);
                    }
                    if (weiBo.isDynamicWeibo()) {
                        ((View) myHolder.zuoPingHolder.tv_name3.getParent()).setVisibility(View.GONE);
                    } else {
                        ((View) myHolder.zuoPingHolder.tv_name3.getParent()).setVisibility(View.VISIBLE);
                    }
                    iv_img = myHolder.zuoPingHolder.iv_img3;
                    weiBo.updateTags(myHolder.zuoPingHolder.top_container3, myHolder.zuoPingHolder.btm_container3);
                    setTextView(myHolder.zuoPingHolder.tv_grade3, weiBo.grade);

                    myHolder.zuoPingHolder.tv_listen_count3.setText(UIUtils.numberChange4(weiBo.listend_count));
                    myHolder.zuoPingHolder.ll_zuoping3.setTag(weiBo);
                    if (weiBo.isDynamicWeibo() && (weiBo.mediaContent == null || weiBo.mediaContent.isEmpty())) {
                        myHolder.zuoPingHolder.tv3.setVisibility(View.VISIBLE);
                        myHolder.zuoPingHolder.tv3.setText(weiBo.real_content);
                    } else {
                        myHolder.zuoPingHolder.tv3.setVisibility(View.GONE);
                    }

                    if (TextUtils.equals(weiBo.getFanchangWeibo().tid, recentlyLookTid)) {
                        myHolder.zuoPingHolder.recentlyThree.setVisibility(View.VISIBLE);
                        myHolder.zuoPingHolder.top_container3.setVisibility(View.GONE);
                        myHolder.zuoPingHolder.btm_container3.setVisibility(View.GONE);
                    } else {
                        myHolder.zuoPingHolder.recentlyThree.setVisibility(View.GONE);
                        myHolder.zuoPingHolder.top_container3.setVisibility(View.VISIBLE);
                        myHolder.zuoPingHolder.btm_container3.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            if (iv_img != null) {
                if (!TextUtils.isEmpty(webp))
                    setImageViewAndErrorSongBg(iv_img, webp, url); // webp
                else
                    MultiItemAdapter.setImageViewSongBg(iv_img, url, weiBo.fcid);
            }
        }

        // One listener serves all three cells and reads the post from the tapped cell's tag.
        View.OnClickListener songClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToPlayList(view.getTag(), true, false);
            }
        };
        myHolder.zuoPingHolder.ll_zuoping1.setOnClickListener(songClick);
        myHolder.zuoPingHolder.ll_zuoping2.setOnClickListener(songClick);
        myHolder.zuoPingHolder.ll_zuoping3.setOnClickListener(songClick);
    }

    /**
     * Maps a grade to its badge image: A, B, C, D, S, SS and SSS each have one. Null or empty
     * hides the view, and so does any other string, for example E or a lowercase a.
     */
    public static void setTextView(ImageView view, String grade) {
        if (TextUtils.isEmpty(grade)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            if ("A".equals(grade)) {
                view.setImageResource(R.drawable.level_a);
            } else if ("B".equals(grade)) {
                view.setImageResource(R.drawable.level_b);
            } else if ("C".equals(grade)) {
                view.setImageResource(R.drawable.level_c);
            } else if ("D".equals(grade)) {
                view.setImageResource(R.drawable.level_d);
            } else if ("S".equals(grade)) {
                view.setImageResource(R.drawable.level_s);
            } else if ("SS".equals(grade)) {
                view.setImageResource(R.drawable.level_ss);
            } else if ("SSS".equals(grade)) {
                view.setImageResource(R.drawable.level_sss);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the profile info row. gender 1 shows the male text and any other value the female
     * text. The car, club, room and serial number sections each hide when their data is missing;
     * mCars itself must be non-null. Taps open the car page, the club page (or a toast when clubId
     * is empty) and the live room.
     */
    private void setZiLiaoView(SimpleAdapterViewHolder holder, Account account) {
        // The car row's name and count views are found inside ll_car on every bind; the count
        // starts empty so a profile without cars shows none.
        TextView tv_name = (TextView) holder.ziLiaoHolder.ll_car.findViewById(R.id.tv_name);
        tv_name.setText("车库");
        TextView tv_count = (TextView) holder.ziLiaoHolder.ll_car.findViewById(R.id.tv_count);
        tv_count.setText("");

        // 性别 1:男，其他:女
        holder.ziLiaoHolder.tv_sex.setText(account.gender == 0 ? "女" : (account.gender == 1 ? "男" : "女"));
        holder.ziLiaoHolder.tv_age.setText(account.birth_info);
        holder.ziLiaoHolder.tv_sig.setText(account.signature);
        holder.ziLiaoHolder.tv_loc.setText(account.city);

        if (account.mCars.mGiftList == null || account.mCars.mGiftList.size() == 0) {
            holder.ziLiaoHolder.ll_car.setVisibility(View.GONE);
        } else {
            holder.ziLiaoHolder.ll_car.setVisibility(View.VISIBLE);
            // The count is the number of cars in the list.
            tv_count.setText("" + account.mCars.mGiftList.size());
            setZiLiaoCarView(holder, account.mCars.mGiftList);
        }

        if (account.mClub == null) {
            holder.ziLiaoHolder.ll_club.setVisibility(View.GONE);
        } else {
            holder.ziLiaoHolder.ll_club.setVisibility(View.VISIBLE);
            holder.ziLiaoHolder.tv_club.setText(account.mClub.mName);
        }

        if (account.mRoom == null) {
            holder.ziLiaoHolder.ll_room.setVisibility(View.GONE);
        } else {
            holder.ziLiaoHolder.ll_room.setVisibility(View.VISIBLE);
            holder.ziLiaoHolder.tv_room.setText(account.mRoom.name);
        }

        if (TextUtils.isEmpty(account.zc_number)) {
            holder.ziLiaoHolder.ll_serial_number.setVisibility(View.GONE);
        } else {
            holder.ziLiaoHolder.ll_serial_number.setVisibility(View.VISIBLE);
            holder.ziLiaoHolder.tv_serial_number.setText(account.zc_number);
        }

        holder.ziLiaoHolder.ll_car.setOnClickListener(v -> CarGiftActivity.launch(mContext, account));

        holder.ziLiaoHolder.ll_club.setOnClickListener(v -> {
            if (TextUtils.isEmpty(account.clubId)) {
                Toaster.showLong(mContext, "Ta还没有家族");
                return;
            }
            MyFarmilyFragmentActivity.launch(mContext, account.clubId);
        });
        holder.ziLiaoHolder.ll_room.setOnClickListener(v -> LiveRoomShareObject.launch(mContext, account.mRoom));
    }

    /**
     * Resets every slot to the empty car image, then loads at most four car icons into the first
     * slots in list order; six cars fill all four slots and the last two are not shown.
     */
    private void setZiLiaoCarView(SimpleAdapterViewHolder holder, List<Gift> list) {
        LinearLayout container = holder.ziLiaoHolder.ll_car_container;
        for (int i = 0; i < container.getChildCount(); i++) {
            ((ImageView) container.getChildAt(i)).setImageResource(R.drawable.bg_car_empty);
        }
        for (int i = 0; list != null && i < list.size() && i < 4; i++) {
            ImageView iv = (ImageView) container.getChildAt(i);
            Gift gift = list.get(i);
            Glide.with(mContext).load(gift.icon).into(iv);
        }
    }

    /**
     * Fills a recommended room row: a square background as wide as the screen, the recommender's
     * face and title, label, name, note, online and mic counts, a status line and a media type
     * icon. Background and card taps open LiveRoomShareObject, and the face opens the
     * recommender's page.
     */
    private void setRoomView(SimpleAdapterViewHolder holder, Room room) {

        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams)holder.iv_room_bg.getLayoutParams();
        ll.width = UIUtil.getInstance().getmScreenWidth();
        ll.height = ll.width;
        GlideApp.with(holder.iv_room_bg.getContext())
                .load(room.pic_mid)
                .apply( new RequestOptions()
                        .placeholder(R.drawable.default_room_touxiang))
                .into(holder.iv_room_bg);
        setImageViewFace(holder.iv_room_face, room.recommender.getFace(null));
        TitleController.getInstance("推荐房间", holder.mItemView.findViewById(R.id.ll_room_title1))
                .lowKey(room.recommender.getExtension().lowkey, room.recommender.getExtension().peerage_lowkey)
                .titleW(room.recommender.getFullName(), R.style.bb_medium_medium_sp_text_view)
                .tag(room.recommender.mUid).click(v -> goAccountPage(v)).level(room.recommender.mLevel)
                .identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, room.recommender, false).auth(room.recommender.authIcon)
                .pendant(holder.pv, room.recommender.getExtension(), false, false);


        showRoomType(room, holder.iv_room_status);

        holder.tv_room_desc.setText(room.note);
        holder.tv_room_biaoqian.setVisibility(View.GONE);
        holder.tv_room_name.setText(room.name);
        holder.tv_room_people_number.setText("" + room.onlineusers);
        holder.tv_room_mic_number.setText("" + room.micnt);

        // Multi-mic rooms hide the mic count and its icon.
        if (room.mOnMicMediaType == Room.RoomOnMicMediaType.Multi_Mic) {
            holder.tv_room_mic_number.setVisibility(View.GONE);
            holder.iv_room_mic_number.setVisibility(View.GONE);
        } else {
            holder.tv_room_mic_number.setVisibility(View.VISIBLE);
            holder.iv_room_mic_number.setVisibility(View.VISIBLE);
        }

        // With a singer the status starts as the singing text plus the song name, and the three
        // checks below may replace it, a later match winning: a multi-mic, non-long-mic room whose
        // name matches the second check is switched back to chatting by the third. With no singer,
        // an empty mics list shows the nobody-singing text and any other shows chatting; mics must
        // be non-null.
        if (room.micUser != null && room.micUser.mBanzou != null) {
            holder.tv_status.setText("在唱:" + room.micUser.mBanzou.name);
            // 长麦模式下 直播中 替换成 聊天中
            if (room.isLongMic() && "直播中".equals(room.micUser.mBanzou.name)) {
                holder.tv_status.setText("聊天中");
            }
            // 非长麦模式下 未知 替换成 手机伴奏
            if (!room.isLongMic() && "未知".equals(room.micUser.mBanzou.name)) {
                holder.tv_status.setText("在唱:手机伴奏");
            }
            // 多人房
            if (room.mOnMicMediaType == Room.RoomOnMicMediaType.Multi_Mic
                    && ("直播中".equals(room.micUser.mBanzou.name)
                    || "未知".equals(room.micUser.mBanzou.name))) {
                holder.tv_status.setText("聊天中");
            }


        } else {
            if (room.mics.size() == 0) {
                holder.tv_status.setText("无人唱歌");
            } else {
                holder.tv_status.setText("聊天中");
            }
        }


        // mOnMicMediaType must be non-null, since a switch on a null enum throws
        // NullPointerException.
        switch (room.mOnMicMediaType) {
            case Audio:
                holder.iv_media_type.setVisibility(View.GONE);
                break;
            case Multi_Mic:
                holder.iv_media_type.setVisibility(View.VISIBLE);
                holder.iv_media_type.setImageResource(R.drawable.icon_online_mic);
                break;
            case Video:
                holder.iv_media_type.setVisibility(View.VISIBLE);
                holder.iv_media_type.setImageResource(R.drawable.icon_online_video);
                break;
            case Multi_Call: //多人通话
                holder.iv_media_type.setVisibility(View.VISIBLE);
                holder.iv_media_type.setImageResource(R.drawable.multi_call);
                break;
        }

        holder.iv_room_bg.setOnClickListener(this);
        holder.iv_room_bg.setTag(room);
        holder.card_view.setOnClickListener(this);
        holder.card_view.setTag(room);
        holder.rl_room_top_parent.setOnClickListener(this);
        holder.rl_room_top_parent.setTag(room);
        holder.iv_room_face.setOnClickListener(this);
        holder.iv_room_face.setTag(room.recommender.mUid);

        // Red packet badge for the room, drawn by MultiItemAdapter.showRedBagTag.
        showRedBagTag(holder.room_redb_bag_bg_rl, holder.room_red_bag_photo, room.hongbao);
    }

    /**
     * Fills an audio post. Face, delete button, time, private badge, title and description come
     * from the row's post; song name, listen count, cover and gift rank come from the original
     * when the post is a forward. Tapping the cover builds a square audio player in the row and
     * plays or continues the song; tapping other parts opens the player list.
     */
    private void setAudioView(SimpleAdapterViewHolder holder, WeiBo weibo, int position) {
        setImageViewFace(holder.iv_audio_face, weibo.getFace());
        setAudioRightTopButton(holder, weibo);
        setForTime(holder.tv_audio_time, weibo.addtime);
        if(weibo.is_private == 1) {
            holder.iv_privite.setVisibility(View.VISIBLE);
        } else {
            holder.iv_privite.setVisibility(View.GONE);
        }
        TitleController.getInstance("动态音频(个人空间)", holder.mItemView.findViewById(R.id.ll_audio_title1)).lowKey(weibo.getExtension().lowkey, weibo.getExtension().peerage_lowkey)
                .titleW(weibo.getFullName(), R.style.bb_medium_medium_dp_text_view)
                .tag(weibo.uid).click(v -> goAccountPage(v)).level(getLevel(weibo.level))
                .identity(IdentityView.SHOW.SHOW_ONLY_NOBLE,  weibo.getUser(), false).auth(weibo.authIcon)
                .pendant(holder.pv, weibo.getExtension(), false, false);


        boolean isForward = (weibo.getWeiBoType() == WeiBo.TypeWeibo.FORWARD || weibo.getWeiBoType() == WeiBo.TypeWeibo.BOTH);
        holder.tv_audio_desc.setText(MultiItemAdapter.parseActivity(mContext, weibo.real_content, isForward, weibo.atUsers));


        // A forward without an original stops binding here, after the description.
        if (isForward && weibo.getFanchangWeibo() == null) {
            return;
        }

        holder.tv_audio_song_name.setText(weibo.getFanchangWeibo().song_name);
        holder.tv_audio_song_listen_num.setText(isForward ? weibo.getFanchangWeibo().listend_count : weibo.listend_count);

        // Forward and gift counts use replyTo whenever it exists; the comment count uses it only
        // for forwards.
        setTextViewNum(holder.tv_audio_zhuanfa_btn, weibo.replyTo != null ? weibo.replyTo.forwards : weibo.forwards, getString(R.string.forword));
        setTextViewNum(holder.tv_audio_song_gift_num, weibo.replyTo != null ? weibo.replyTo.liked_count : weibo.liked_count, getString(R.string.send_gift));
        setTextViewNum(holder.tv_audio_song_reply_num, isForward ? weibo.replyTo.replys : weibo.replys, getString(R.string.comment));

        holder.tv_audio_join.setOnClickListener(this);
        // onClick sends the plain tag (the original for forwards) to onClickJoinHechang; the tag
        // under key_weiboliu keeps the row's own post.
        holder.tv_audio_join.setTag(isForward ? weibo.replyTo : weibo);
        holder.tv_audio_join.setTag(R.id.key_weiboliu, weibo);

        setImageViewSongBg(holder.iv_audio_song_bg, isForward ? weibo.getFanchangWeibo().getCoverImageUrl() : weibo.getCoverImageUrl());
        setAudioImageViewHeChangIcon(holder.audio_redb_bag_bg_rl, holder.audio_red_bag_photo, holder.rl_audio_center_right, holder.tv_audio_song_type, holder.tv_audio_join,weibo);
        setAudioTopgiftListIcon(isForward ? weibo.replyTo : weibo, holder);
        holder.rl_audio_info_parent.setOnClickListener(this);
        holder.rl_audio_info_parent.setTag(weibo);



        // Forwards show the tip; other posts clear it, set the grade and remove the backgrounds of
        // three sections.
        if (isForward && weibo.replyTo != null) {
            holder.audio_zhuanfa_tip_ll.setVisibility(View.VISIBLE);
            holder.audio_origin_anchor_name_tv.setText(weibo.replyTo.getFullName());
            holder.ll_audio_zhuanfa_top.setVisibility(View.GONE);
        } else {
            holder.audio_zhuanfa_tip_ll.setVisibility(View.GONE);
            holder.audio_origin_anchor_name_tv.setText("");
            holder.audio_zhuanfa_tip_ll.setVisibility(View.GONE);
            holder.audio_origin_anchor_name_tv.setText("");
            holder.ll_audio_zhuanfa_top.setVisibility(View.GONE);
            holder.tv_grade.setText(weibo.grade);
            holder.ll_audio_parent.setBackground(null);

            holder.ll_audio_gift_parent.setBackground(null);

            holder.rl_audio_buttom.setBackground(null);
        }

        holder.rl_audio_buttom.setOnClickListener(this);
        holder.rl_audio_buttom.setTag(weibo);

        holder.tv_audio_zhuanfa_btn.setOnClickListener(this);
        holder.tv_audio_zhuanfa_btn.setTag(weibo);

        holder.tv_audio_pinglun_btn.setOnClickListener(this);
        holder.tv_audio_pinglun_btn.setTag(weibo);

        holder.tv_audio_seng_gift_btn.setOnClickListener(this);
        holder.tv_audio_seng_gift_btn.setTag(weibo);

        holder.rl_audio_top_parent.setOnClickListener(this);
        holder.rl_audio_top_parent.setTag(weibo);
        holder.iv_audio_face.setOnClickListener(this);
        holder.iv_audio_face.setTag(weibo.uid);
        holder.audio_card_view.setOnClickListener(this);
        holder.audio_card_view.setTag(weibo);

        // The cover is disabled until the player service connects, so a second tap cannot start
        // another player meanwhile; the play button hides and any other inline player is released
        // first.
        holder.iv_audio_song_bg.setOnClickListener(v -> {
            holder.iv_audio_song_bg.setEnabled(false);
            holder.iv_audio_play_status.setVisibility(View.GONE);
            releaseCurrentPlayingLttPlayer();
            CurrentSquareIjkPlayer = MultiItemAdapter.newSquarePlayer(mContext);
            if (holder.audio_view_container.getChildCount() != 0) {
                holder.audio_view_container.removeAllViews();
            }
            holder.audio_view_container.addView(CurrentSquareIjkPlayer);
            CurrentSquareIjkPlayer.setOnServiceConnectedListener(() -> {
                // If PlayListContorller already plays this song the player continues it; otherwise
                // the list is handed to the player list and playback starts from the song URL.
                boolean isPlaying = PlayListContorller.getInstance().isPlaying(weibo.getFanchangSong().baseURL);
                if (isPlaying) {
                    CurrentSquareIjkPlayer.continuePlay();
                } else {
                    addToPlayList(weibo, false, true);
                    CurrentSquareIjkPlayer.setUrl(weibo.getFanchangSong().baseURL);
                    CurrentSquareIjkPlayer.play();
                }
                holder.iv_audio_song_bg.setEnabled(true);
            });
        });
        if (TextUtils.equals(weibo.tid, recentlyLookTid)) {
            holder.audio_recently_played_rl.setVisibility(View.VISIBLE);
        } else {
            holder.audio_recently_played_rl.setVisibility(View.GONE);
        }
        // MultiItemAdapter finishes the row with its shared audio step.
        MultiItemAdapter.setViewAfter(TYPE_AUDIO, holder, mContext);
    }

    /**
     * Universal Image Loader draws the image through BgImageViewAware with the oval-corner
     * background options.
     */
    private void setImageViewFaceIsBackground(ImageView iv_img, String url) {
        loader.displayImage(url, new BgImageViewAware(iv_img),
                ImageUtil.getOvaledCornerDefaultOptionBackground());
    }

    /**
     * Visibility follows authIcon, while the image loaded is url with levelOptions.
     */
    private void setImageViewAuth(ImageView iv_img, String authIcon, String url) {
        if (!TextUtils.isEmpty(authIcon)) {
            iv_img.setVisibility(View.VISIBLE);
            ImageLoaderUtil.displayImageBg(iv_img, url, levelOptions);
        } else {
            iv_img.setVisibility(View.GONE);
        }
    }

    /**
     * 加载歌曲封面
     */
    private void setImageViewSongBg(ImageView image, String url) {
        // Static cover load done by MultiItemAdapter.
        MultiItemAdapter.setImageViewSongBg(image, url);
    }

    /**
     * Forwards to MultiItemAdapter; setZuoPingView passes an animated cover as url and the static
     * cover as file_cover.
     */
    public static void setImageViewAndErrorSongBg(ImageView image, String url, String file_cover) {
        MultiItemAdapter.setImageViewAndErrorSongBg(image, url, file_cover);
    }


    /**
     * 音频合唱图标
     *
     * @param hasImageTag  红包背景
     * @param weibo        数据
     */
    private void setAudioImageViewHeChangIcon(RelativeLayout hasImageTag, ImageView photUrl,
                                              View againSing, TextView songType, TextView invite, WeiBo weibo) {
        // Red packet, redo and chorus views of an audio row are set by MultiItemAdapter from the
        // post.
        MultiItemAdapter.setAudioImageViewHeChangIcon(hasImageTag, photUrl, againSing, songType, invite ,weibo);
    }

    /**
     * 视频合唱和改唱
     */
    private void setVideoImageViewHeChangIcon(View againSing, TextView songType, TextView invite, WeiBo.FanchangType fanChangType) {

        MultiItemAdapter.setVideoImageViewHeChangIcon(againSing, songType, invite, fanChangType);
    }

    /**
     * 显示红包图标
     *
     * @param bg       整体背景
     * @param redImage 红包图标photo
     */
    public static boolean showRedBagTag(RelativeLayout bg, ImageView redImage, RedBag redBag) {
        // Returns what MultiItemAdapter.showRedBagTag returns.
        return MultiItemAdapter.showRedBagTag(bg, redImage, redBag);
    }


    /**
     * 音频右上角按钮
     */
    private void setAudioRightTopButton(SimpleAdapterViewHolder holder, WeiBo weibo) {
        // The follow button is always hidden in this list. Delete appears only when the post's uid
        // equals the signed-in account and the post is a forward, so uid must be non-null. The
        // listener is attached in every case but can be tapped only while the button is shown.
        holder.tv_audio_guanzhu.setVisibility(View.GONE);

        holder.iv_zhuanfa_audio_delete.setVisibility(View.GONE);
        if (weibo.uid.equals(Session.getCurrentAccount().uid)) {
            if ((weibo.getWeiBoType() == WeiBo.TypeWeibo.FORWARD || weibo.getWeiBoType() == WeiBo.TypeWeibo.BOTH)) {
                holder.iv_zhuanfa_audio_delete.setVisibility(View.VISIBLE);
            }
        }
        holder.iv_zhuanfa_audio_delete.setOnClickListener(view -> deleteZhuanfa(weibo));
    }

    /**
     * 视频右上角按钮
     */
    private void setVideoRightTopButton(SimpleAdapterViewHolder holder, WeiBo weibo) {
        // Same rules as the audio version, for video rows.
        holder.tv_video_guanzhu.setVisibility(View.GONE);

        holder.iv_zhuanfa_video_delete.setVisibility(View.GONE);
        if (weibo.uid.equals(Session.getCurrentAccount().uid)) {
            if ((weibo.getWeiBoType() == WeiBo.TypeWeibo.FORWARD || weibo.getWeiBoType() == WeiBo.TypeWeibo.BOTH)) {
                holder.iv_zhuanfa_video_delete.setVisibility(View.VISIBLE);
            }
        }
        holder.iv_zhuanfa_video_delete.setOnClickListener(view -> deleteZhuanfa(weibo));
    }

    /**
     * Asks in a dialog whether to delete the forward. On the delete choice it sends the delete
     * request and, when the request finishes, shows a success toast and tells
     * mZhuanfaWeiboDeleteListener. The adapter never removes the row itself; the listener's owner
     * has to.
     */
    private void deleteZhuanfa(WeiBo weibo) {
        ArrayList<DialogManager.ItemInfo> infos = new ArrayList<DialogManager.ItemInfo>() {
            {
                add(new DialogManager.ItemInfo(1, "删除"));
                // A null entry sits between the two choices in the dialog list.
                add(null);
                add(new DialogManager.ItemInfo(0, "取消"));
            }
        };
        DialogManager.showSelectGroupDialog(mContext, infos, 1, new DialogManager.OnClickListener() {
            @Override
            public void onItemClick(int position, String title, DialogManager.ItemInfo info) {
                // The delete choice is recognized by position 1.
                if (position == 1) {
                    weibo.deleteWeibo();
                    weibo.setListener(new SimpleRequestListener(){
                        @Override
                        public void onRequestFinished(RequestObj requestObj){
                            super.onRequestFinished(requestObj);
                            ToastUtil.showShort("删除成功");
                            if(mZhuanfaWeiboDeleteListener != null) {
                                mZhuanfaWeiboDeleteListener.onDeleted(weibo);
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The listener is told about each finished forward delete; see deleteZhuanfa.
     */
    public void setZhuanfaWeiboDeleteListener(ZhuanfaWeiboDeleteListener mZhuanfaWeiboDeleteListener) {
        this.mZhuanfaWeiboDeleteListener = mZhuanfaWeiboDeleteListener;
    }

    /**
     * Same three-face rule as setDynamicGiftRank, loaded with Universal Image Loader as
     * backgrounds; the click listener and tag are set only when there are gifts, and the group is
     * hidden otherwise.
     */
    private void setAudioTopgiftListIcon(WeiBo weibo, SimpleAdapterViewHolder holder) {
        if (weibo.topgift != null && weibo.topgift.size() > 0) {
            holder.ll_audio_gift_parent.setVisibility(View.VISIBLE);
            holder.ll_audio_gift_parent.setOnClickListener(this);
            holder.ll_audio_gift_parent.setTag(weibo);
            holder.iv_audio_gift_one.setVisibility(View.GONE);
            holder.iv_audio_gift_two.setVisibility(View.GONE);
            holder.iv_audio_gift_three.setVisibility(View.GONE);
            if (weibo.topgift.size() > 0) {
                holder.iv_audio_gift_one.setVisibility(View.VISIBLE);
                setImageViewFaceIsBackground(holder.iv_audio_gift_one, weibo.topgift.get(0).face);
            }
            if (weibo.topgift.size() > 1) {
                holder.iv_audio_gift_two.setVisibility(View.VISIBLE);
                setImageViewFaceIsBackground(holder.iv_audio_gift_two, weibo.topgift.get(1).face);
            }
            if (weibo.topgift.size() > 2) {
                holder.iv_audio_gift_three.setVisibility(View.VISIBLE);
                setImageViewFaceIsBackground(holder.iv_audio_gift_three, weibo.topgift.get(2).face);
            }
        } else {
            holder.ll_audio_gift_parent.setVisibility(View.GONE);
        }
    }

    /**
     * Video version of setAudioTopgiftListIcon, with the same rules.
     */
    private void setVideoTopgiftListIcon(WeiBo weibo, SimpleAdapterViewHolder holder) {
        if (weibo.topgift != null && weibo.topgift.size() > 0) {
            holder.ll_video_gift_parent.setVisibility(View.VISIBLE);
            holder.ll_video_gift_parent.setOnClickListener(this);
            holder.ll_video_gift_parent.setTag(weibo);
            holder.iv_video_gift_one.setVisibility(View.GONE);
            holder.iv_video_gift_two.setVisibility(View.GONE);
            holder.iv_video_gift_three.setVisibility(View.GONE);
            if (weibo.topgift.size() > 0) {
                holder.iv_video_gift_one.setVisibility(View.VISIBLE);
                setImageViewFaceIsBackground(holder.iv_video_gift_one, weibo.topgift.get(0).face);
            }
            if (weibo.topgift.size() > 1) {
                holder.iv_video_gift_two.setVisibility(View.VISIBLE);
                setImageViewFaceIsBackground(holder.iv_video_gift_two, weibo.topgift.get(1).face);
            }
            if (weibo.topgift.size() > 2) {
                holder.iv_video_gift_three.setVisibility(View.VISIBLE);
                setImageViewFaceIsBackground(holder.iv_video_gift_three, weibo.topgift.get(2).face);
            }
        } else {
            holder.ll_video_gift_parent.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a normal video post much as setAudioView fills audio, with the cover chosen by
     * VideoUtils.isUseCoverAnimal and a red packet badge from the original. Tapping play calls
     * beforeVideoSongClick, releases any inline player, builds a video player for the original,
     * adds it to the row and continues or starts the song once the service connects.
     */
    private void setVideoView(SimpleAdapterViewHolder holder, WeiBo weibo, int position) {
        MultiItemAdapter.setViewBefore(TYPE_VIDEO, weibo, holder, mContext);
        if (weibo.getFanchangWeibo() != null) {
            // 歌曲图片
            if (VideoUtils.isUseCoverAnimal(weibo.getFanchangWeibo().hasWebP)) {
                setImageViewAndErrorSongBg(holder.iv_video_song_bg, weibo.getFanchangWeibo().getCoverWebPUrl(), weibo.getFanchangWeibo().getCoverImageUrl());
            } else {
                setImageViewSongBg(holder.iv_video_song_bg, weibo.getFanchangWeibo().getCoverImageUrl());
            }
        }
        TitleController.getInstance("动态视频(个人空间)", holder.mItemView.findViewById(R.id.ll_video_title1)).lowKey(weibo.getExtension().lowkey, weibo.getExtension().peerage_lowkey)
                .titleW(weibo.getFullName(), R.style.bb_medium_medium_dp_text_view)
                .tag(weibo.uid).click(v -> goAccountPage(v)).level(getLevel(weibo.level))
                .identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, weibo.getUser(), false).auth(weibo.authIcon)
                .pendant(holder.pv, weibo.getExtension(), false, false);

        setImageViewFace(holder.iv_video_face, weibo.getFace());
        setVideoRightTopButton(holder, weibo);
        setForTime(holder.tv_video_time, weibo.addtime);

        if (weibo.is_private == 1) {
            holder.iv_privite.setVisibility(View.VISIBLE);
        } else {
            holder.iv_privite.setVisibility(View.GONE);
        }

        boolean isForward = (weibo.getWeiBoType() == WeiBo.TypeWeibo.FORWARD || weibo.getWeiBoType() == WeiBo.TypeWeibo.BOTH);
        holder.tv_video_desc.setText(MultiItemAdapter.parseActivity(mContext, weibo.real_content, isForward, weibo.atUsers));
        holder.tv_video_song_name.setText(weibo.getFanchangWeibo().song_name);
        holder.tv_video_song_listen_num.setText(isForward ? weibo.getFanchangWeibo().listend_count : weibo.listend_count);

        setTextViewNum(holder.tv_video_zhuanfa_btn, weibo.replyTo != null ? weibo.replyTo.forwards : weibo.forwards, getString(R.string.forword));
        setTextViewNum(holder.tv_video_song_gift_num, weibo.replyTo != null ? weibo.replyTo.liked_count : weibo.liked_count, getString(R.string.send_gift));
        setTextViewNum(holder.tv_video_song_reply_num, isForward ? weibo.replyTo.replys : weibo.replys, getString(R.string.comment));

        showRedBagTag(holder.video_redb_bag_bg_rl,holder.video_red_bag_photo,weibo.getFanchangWeibo().hongbao);

        setVideoTopgiftListIcon(isForward ? weibo.replyTo : weibo, holder);

        setVideoImageViewHeChangIcon(holder.rl_video_center_right, holder.tv_video_song_type, holder.tv_video_join, weibo.getFanChangType());
        holder.tv_video_join.setOnClickListener(this);
        holder.tv_video_join.setTag(isForward ? weibo.replyTo : weibo);
        holder.tv_video_join.setTag(R.id.key_weiboliu, weibo);

        if (isForward && weibo.replyTo != null) {
            holder.video_zhuanfa_tip_ll.setVisibility(View.VISIBLE);
            holder.video_origin_anchor_name_tv.setText(weibo.replyTo.getFullName());
            holder.ll_video_zhuanfa_top.setVisibility(View.GONE);
        } else {
            holder.video_zhuanfa_tip_ll.setVisibility(View.GONE);
            holder.video_origin_anchor_name_tv.setText("");
            holder.video_zhuanfa_tip_ll.setVisibility(View.GONE);
            holder.video_origin_anchor_name_tv.setText("");
            holder.ll_video_zhuanfa_top.setVisibility(View.GONE);
            holder.ll_video_zhuanfa_top.setBackground(null);

            holder.ll_video_gift_parent.setBackground(null);

            holder.rl_video_buttom.setBackground(null);
        }
        holder.rl_video_buttom.setOnClickListener(this);
        holder.rl_video_buttom.setTag(weibo);
        holder.tv_video_zhuanfa_btn.setOnClickListener(this);
        holder.tv_video_zhuanfa_btn.setTag(weibo);
        holder.tv_video_pinglun_btn.setOnClickListener(this);
        holder.tv_video_pinglun_btn.setTag(weibo);
        holder.tv_video_seng_gift_btn.setOnClickListener(this);
        holder.tv_video_seng_gift_btn.setTag(weibo);
        holder.rl_video_top_parent.setOnClickListener(this);
        holder.rl_video_top_parent.setTag(weibo);
        holder.iv_video_face.setOnClickListener(this);
        holder.iv_video_face.setTag(weibo.uid);
        holder.video_card_view.setOnClickListener(this);
        holder.video_card_view.setTag(weibo);
        holder.rl_video_info_parent.setOnClickListener(this);
        holder.rl_video_info_parent.setTag(weibo);

        holder.iv_video_play_status.setOnClickListener((view) -> {
            beforeVideoSongClick();
            holder.iv_video_play_status.setVisibility(View.GONE);
            releaseCurrentPlayingLttPlayer();
            CurrentPlayingLttPlayer = initVideoPlayer(mContext, weibo.getFanchangWeibo());
            if (holder.video_view_container.getChildCount() != 0) {
                holder.video_view_container.removeAllViews();
            }
            holder.video_view_container.addView(CurrentPlayingLttPlayer);
            CurrentPlayingLttPlayer.setOnServiceConnectedListener(() -> {
                boolean isPlaying = PlayListContorller.getInstance().isPlaying(weibo.getFanchangSong().baseURL);
                if (isPlaying) {
                    CurrentPlayingLttPlayer.continuePlay();
                } else {
                    addToPlayList(weibo, false, true);
                    CurrentPlayingLttPlayer.setUrl(weibo.getFanchangSong().baseURL);
                    CurrentPlayingLttPlayer.play();
                }
            });
        });
        holder.tv_grade.setText(weibo.grade);

        if (TextUtils.equals(weibo.tid, recentlyLookTid)) {
            holder.iv_video_play_status.setVisibility(View.GONE);
            holder.video_recently_played_rl.setVisibility(View.VISIBLE);
        } else {
            holder.iv_video_play_status.setVisibility(View.VISIBLE);
            holder.video_recently_played_rl.setVisibility(View.GONE);
        }
        MultiItemAdapter.setViewAfter(TYPE_VIDEO, holder, mContext);
    }

    /**
     * Runs before a video row builds its inline player; empty here, and protected so a subclass
     * can override it.
     */
    protected void beforeVideoSongClick() {

    }

    /**
     * A positive count is shown through UIUtils.numberChange3; zero, negative, null or non-numeric
     * input shows the label. Example: 0 and abc both show the label, while 25 shows
     * numberChange3(25).
     */
    private void setTextViewNum(TextView tv, String num, String str_1) {
        try {
            int num_int = Integer.parseInt(num);
            if (num_int > 0) {
                tv.setText(UIUtils.numberChange3(num_int));
            } else {
                tv.setText(str_1);
            }
        } catch (Exception e) {
            tv.setText(str_1);
        }
    }

    /**
     * first and any unknown type return the text unchanged; reply, forward and both each put their
     * own prefix in front.
     */
    private String getCommentContent(String type, String content) {
        StringBuilder sb = new StringBuilder();
        if ("first".equals(type)) {
            return content;
        } else if ("reply".equals(type)) {
            return sb.append("我: ").append(content).append("").toString();
        } else if ("forward".equals(type)) {
            return sb.append("转发我的歌曲: ").append(content).append("").toString();
        } else if ("both".equals(type)) {
            return sb.append("回复并转发我的歌曲: ").append(content).append("").toString();
        }
        return content;
    }

    /**
     * Null or non-numeric levels give 0.
     */
    private int getLevel(String level) {
        int ul = 0;
        try {
            ul = Integer.parseInt(level);
        } catch ( Exception e) {

        }
        return ul;
    }

    private String getString(int id) {
        return  mContext.getString(id);
    }

    /**
     * An unparsable time gives 0, which is still passed to DateUtil.converTime.
     */
    private void setForTime(TextView tv, String time) {
        long t = 0;
        try {
            t = Long.parseLong(time);
        } catch (Exception e) {

        }
        tv.setText(DateUtil.converTime(t));
    }


    /**
     * Round face through Universal Image Loader with the oval default options.
     */
    private void setImageViewFace(ImageView iv_img, String url) {
        loader.displayImage(url, iv_img, ImageUtil.getOvalDefaultOption());
    }

    /**
     * Opens the player list with isLaunchPlayer true.
     */
    private void lunchPlayer(WeiBo weibo) {
        lunchPlayer(weibo, true);
    }


    /**
     * Builds the player queue from every WeiBo in mList in list order, skipping other entries. A
     * forward with an original is replaced by the original, and each queued post gets o_tid set to
     * the list entry's tid, which changes the original object; onViewAttachedToWindow and onResume
     * compare o_tid with row tids to find the playing row. The from value follows
     * tabs_view.currTab and stays unset for other tabs or when tabs_view is null.
     */
    private void lunchPlayer(WeiBo weibo, boolean isLaunchPlayer) {
        List<WeiBo> weiBoList = new LinkedList<WeiBo>();
        for (int i = 0; i < mList.size(); i++) {
            WeiBoLiuBean obj = mList.get(i);
            if (obj != null && obj instanceof WeiBo) {
                WeiBo w = (WeiBo) obj;
                String tid = w.tid;
                if (w.isZhuanfa() && w.replyTo != null) {
                    w = w.replyTo;
                }
                w.o_tid = tid;
                weiBoList.add(w);
            }
        }
        PlayerListFragmentActivity.LaunchInfo l = new PlayerListFragmentActivity.LaunchInfo();
        l.c = mContext;
        l.weibo = weibo;
        l.weiBoList = weiBoList;
        l.launchPlayer = isLaunchPlayer;
        if (tabs_view != null) {
            if (tabs_view.currTab == MyZoneTabsView.TAB_ZUOPING) {
                l.from = "my_topic";
            } else if (tabs_view.currTab == MyZoneTabsView.TAB_RICHANG) {
                l.from = "my_daily";
            } else if (tabs_view.currTab == MyZoneTabsView.TAB_ZHUANFA) {
                l.from = "my_news";
            } else if (tabs_view.currTab == MyZoneTabsView.TAB_HECHANG) {
                l.from = "my_hechang";
            }
        }
        PlayerListFragmentActivity.launch(l);

    }

    public void setOnClickWeiboliuAdapterListener(MultiItemAdapter.OnClickWeiboliuAdapterListener listener) {
        this.mListener = listener;
    }

    /**
     * Walks the attached rows and, in any row whose container's first child is the current player,
     * removes it and shows the play button again, except on video rows marked as recently played;
     * audio rows always get the button back. Both players are then destroyed and cleared. Tags are
     * read as WeiBo, which holds because only WeiBo tags are set on item views here.
     */
    public void releaseCurrentPlayingLttPlayer() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        for(int i = 0; i < manager.getChildCount(); i++) {
            View contentView = manager.getChildAt(i);
            MultiItemAdapterForZone.SimpleAdapterViewHolder vh = (MultiItemAdapterForZone.SimpleAdapterViewHolder)recyclerView.getChildViewHolder(contentView);
            WeiBo tagWeibo = (WeiBo) vh.itemView.getTag();
            boolean showPlayStatus = true;
            if (tagWeibo != null && TextUtils.equals(tagWeibo.tid, recentlyLookTid)) {
                showPlayStatus = false;
            }
            if (tagWeibo != null) {
                ULog.d(TAG, "tid:" + tagWeibo.tid + " recentlyLookTid:" + recentlyLookTid + " showPlayStatus:" + showPlayStatus + " vh:" + vh.hashCode());
            }
            if (vh.getItemViewType() == TYPE_DYNAMIC_VIDEO) {
                // Compared by reference, so only the container that really holds the current
                // player is emptied.
                if (vh.dy_video_container_cl.getChildAt(0) != null && vh.dy_video_container_cl.getChildAt(0) == CurrentPlayingLttPlayer) {
                    vh.dy_video_container_cl.removeView(CurrentPlayingLttPlayer);
                    ULog.d(TAG, "showPlayStatus:" + showPlayStatus + "  vh code:" + vh.hashCode());
                    if (showPlayStatus) {
                        vh.iv_dy_video_play_status.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (vh.getItemViewType() == TYPE_VIDEO) {
                if (vh.video_view_container.getChildAt(0) != null && vh.video_view_container.getChildAt(0) == CurrentPlayingLttPlayer) {
                    vh.video_view_container.removeView(CurrentPlayingLttPlayer);
                    if (showPlayStatus)
                        vh.iv_video_play_status.setVisibility(View.VISIBLE);
                }
            }
            if (vh.getItemViewType() == TYPE_AUDIO) {
                if (vh.audio_view_container.getChildAt(0) != null && vh.audio_view_container.getChildAt(0) == CurrentSquareIjkPlayer) {
                    vh.audio_view_container.removeView(CurrentSquareIjkPlayer);
                    vh.iv_audio_play_status.setVisibility(View.VISIBLE);
                }
            }
        }
        if (CurrentPlayingLttPlayer != null) {
            CurrentPlayingLttPlayer.onDestroy();
        }
        CurrentPlayingLttPlayer = null;
        if (CurrentSquareIjkPlayer != null)
            CurrentSquareIjkPlayer.onDestroy();
        CurrentSquareIjkPlayer = null;
    }

    /**
     * When a row comes on screen while the list is visible, not paused and no inline player
     * exists, it may rebuild a player for a song PlayListContorller is already playing. Only the
     * row whose tid equals the playing post's o_tid qualifies, or any row when nothing is playing.
     * A custom video row continues its first media URL; a video or audio row continues the song
     * URL. The new player is only told to continue and is never given a URL.
     */
    @Override
    public void onViewAttachedToWindow(SimpleAdapterViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (!isShowingInScreen()) {
            return;
        }
        if (onPause) {
            return;
        }
        if (CurrentPlayingLttPlayer == null && CurrentSquareIjkPlayer == null && holder.mItemView.getTag() != null && holder.mItemView.getTag() instanceof WeiBo) {
            WeiBo tagWeibo = (WeiBo) holder.mItemView.getTag();
            WeiBo currPlayWeibo = PlayListContorller.getInstance().getCurrPlayWeibo();
            // With nothing playing o_tid is empty, so the tid check passes.
            String o_tid = currPlayWeibo != null ? currPlayWeibo.o_tid : "";
            // 只同步当前在播放的条目
            if (!TextUtils.isEmpty(o_tid) && !TextUtils.equals(o_tid, tagWeibo.tid)) {
                return;
            }
            WeiBo weibo = tagWeibo.getFanchangWeibo();
            if (weibo == null) {
                return;
            }
            // An original whose fcid is -1 gets no player.
            if ("-1".equalsIgnoreCase(weibo.fcid)) {
                return;
            }
            if (weibo.mediaContent != null && weibo.mediaContent.size() > 0) {
                DynamicMediaBean dynamicMediaBean = weibo.mediaContent.get(0);
                // 同步播放状态
                boolean isPlaying = PlayListContorller.getInstance().isPlaying(dynamicMediaBean.getUrl());
                if (isPlaying && "video".equals(dynamicMediaBean.getType())) {
                    if(holder.iv_dy_video_play_status == null) return;
                    holder.iv_dy_video_play_status.setVisibility(View.GONE);
                    CurrentPlayingLttPlayer = initDyVideoPlayer(mContext, weibo, holder.rl_dy_video_content_wrap, R.id.dy_video_parent_rl);
                    CurrentPlayingLttPlayer.setOnServiceConnectedListener(() -> {
                        CurrentPlayingLttPlayer.continuePlay();
                    });
                    if (holder.dy_video_container_cl.getChildCount() != 0) {
                        holder.dy_video_container_cl.removeAllViews();
                    }
                    holder.dy_video_container_cl.addView(CurrentPlayingLttPlayer);
                }
            }
            // 同步播放状态
            boolean isPlaying = PlayListContorller.getInstance().isPlaying(tagWeibo.getFanchangSong().baseURL);
            // The row's view type must match the original's media type, so an audio post never
            // gets a video player and the reverse.
            if (isPlaying && weibo.getMediaType() == WeiBo.MediaType.Video && holder.getItemViewType() == TYPE_VIDEO) {
                if(holder.iv_video_play_status == null) return;
                holder.iv_video_play_status.setVisibility(View.GONE);
                CurrentPlayingLttPlayer = initVideoPlayer(mContext, tagWeibo.getFanchangWeibo());
                CurrentPlayingLttPlayer.setOnServiceConnectedListener(() -> {
                    CurrentPlayingLttPlayer.continuePlay();
                });
                if (holder.video_view_container.getChildCount() != 0) {
                    holder.video_view_container.removeAllViews();
                }
                holder.video_view_container.addView(CurrentPlayingLttPlayer);
            }
            if (isPlaying && weibo.getMediaType() == WeiBo.MediaType.Audio && holder.getItemViewType() == TYPE_AUDIO) {
                if(holder.iv_audio_play_status == null) return;
                holder.iv_audio_play_status.setVisibility(View.GONE);
                CurrentSquareIjkPlayer = MultiItemAdapter.newSquarePlayer(mContext);
                CurrentSquareIjkPlayer.setOnServiceConnectedListener(() -> {
                    CurrentSquareIjkPlayer.continuePlay();
                });
                if (holder.audio_view_container.getChildCount() != 0) {
                    holder.audio_view_container.removeAllViews();
                }
                holder.audio_view_container.addView(CurrentSquareIjkPlayer);
            }
        }
    }

    /**
     * When the row leaving the screen holds the current player, the play button is restored (on
     * video rows only if not recently played), and the player is removed, destroyed and cleared,
     * so scrolling a row away stops its inline playback. Rows that do not hold a player are left
     * alone.
     */
    @Override
    public void onViewDetachedFromWindow(SimpleAdapterViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        WeiBo tagWeibo = (WeiBo) holder.itemView.getTag();
        boolean showPlayStatus = true;
        if (tagWeibo != null && TextUtils.equals(tagWeibo.tid, recentlyLookTid)) {
            showPlayStatus = false;
        }

        if (holder.getItemViewType() == TYPE_DYNAMIC_VIDEO) {
            if (holder.dy_video_container_cl.getChildAt(0) != null && holder.dy_video_container_cl.getChildAt(0) == CurrentPlayingLttPlayer) {
                if(holder.iv_dy_video_play_status == null) return;
                if (showPlayStatus) {
                    holder.iv_dy_video_play_status.setVisibility(View.VISIBLE);
                }
                holder.dy_video_container_cl.removeView(CurrentPlayingLttPlayer);
                CurrentPlayingLttPlayer.onDestroy();
                CurrentPlayingLttPlayer = null;
            }
        }

        if (holder.getItemViewType() == TYPE_VIDEO) {
            if (holder.video_view_container.getChildAt(0) != null && holder.video_view_container.getChildAt(0) == CurrentPlayingLttPlayer) {
                if(holder.iv_video_play_status == null) return;
                if (showPlayStatus)
                    holder.iv_video_play_status.setVisibility(View.VISIBLE);
                holder.video_view_container.removeView(CurrentPlayingLttPlayer);
                CurrentPlayingLttPlayer.onDestroy();
                CurrentPlayingLttPlayer = null;
            }
        }
        if (holder.getItemViewType() == TYPE_AUDIO) {
            if (holder.audio_view_container.getChildAt(0) != null && holder.audio_view_container.getChildAt(0) == CurrentSquareIjkPlayer) {
                if(holder.iv_audio_play_status == null) return;
                holder.iv_audio_play_status.setVisibility(View.VISIBLE);
                holder.audio_view_container.removeView(CurrentSquareIjkPlayer);
                CurrentSquareIjkPlayer.onDestroy();
                CurrentSquareIjkPlayer = null;
            }
        }
    }


    /**
     * Does nothing unless the list is on screen. Otherwise clears the pause flag and, like
     * onViewAttachedToWindow, rebuilds a player in the first attached row that matches the playing
     * song, then returns, so at most one player is built per call. Unlike onViewAttachedToWindow
     * it does not check for an existing player or the -1 fcid.
     */
    public void onResume() {
        if (!isShowingInScreen()) {
            return;
        }
        onPause = false;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        for (int i = 0; i < manager.getChildCount(); i++) {
            View contentView = manager.getChildAt(i);
            MultiItemAdapterForZone.SimpleAdapterViewHolder vh = (MultiItemAdapterForZone.SimpleAdapterViewHolder)recyclerView.getChildViewHolder(contentView);
            if (vh.mItemView.getTag() != null && vh.mItemView.getTag() instanceof WeiBo) {
                WeiBo tagWeibo = (WeiBo) vh.mItemView.getTag();
                WeiBo currPlayWeibo = PlayListContorller.getInstance().getCurrPlayWeibo();
                String o_tid = currPlayWeibo != null ? currPlayWeibo.o_tid : "";
                // 只同步当前在播放的条目
                if (!TextUtils.isEmpty(o_tid) && !TextUtils.equals(o_tid, tagWeibo.tid)) {
                    continue;
                }
                WeiBo weibo = tagWeibo.getFanchangWeibo();
                if (weibo == null) {
                    continue;
                }
                if (weibo.mediaContent != null && weibo.mediaContent.size() > 0) {
                    DynamicMediaBean dynamicMediaBean = weibo.mediaContent.get(0);
                    // 同步播放状态
                    boolean isPlaying = PlayListContorller.getInstance().isPlaying(dynamicMediaBean.getUrl());
                    if (isPlaying && "video".equals(dynamicMediaBean.getType())) {
                        if(vh.iv_dy_video_play_status == null) return;
                        vh.iv_dy_video_play_status.setVisibility(View.GONE);
                        CurrentPlayingLttPlayer = initDyVideoPlayer(mContext, weibo, vh.rl_dy_video_content_wrap, R.id.dy_video_parent_rl);
                        CurrentPlayingLttPlayer.setOnServiceConnectedListener(() -> {
                            CurrentPlayingLttPlayer.continuePlay();
                        });
                        if (vh.dy_video_container_cl.getChildCount() != 0) {
                            vh.dy_video_container_cl.removeAllViews();
                        }
                        vh.dy_video_container_cl.addView(CurrentPlayingLttPlayer);
                        return;
                    }
                }
                // 同步播放状态
                boolean isPlaying = PlayListContorller.getInstance().isPlaying(tagWeibo.getFanchangSong().baseURL);
                if (isPlaying && weibo.getMediaType() == WeiBo.MediaType.Video && vh.getItemViewType() == TYPE_VIDEO) {
                    if(vh.iv_video_play_status == null) return;
                    vh.iv_video_play_status.setVisibility(View.GONE);
                    CurrentPlayingLttPlayer = initVideoPlayer(mContext, tagWeibo.getFanchangWeibo());
                    CurrentPlayingLttPlayer.setOnServiceConnectedListener(() -> {
                        CurrentPlayingLttPlayer.continuePlay();
                    });
                    if (vh.video_view_container.getChildCount() != 0) {
                        vh.video_view_container.removeAllViews();
                    }
                    vh.video_view_container.addView(CurrentPlayingLttPlayer);
                    return;
                }
                if (isPlaying && weibo.getMediaType() == WeiBo.MediaType.Audio && vh.getItemViewType() == TYPE_AUDIO) {
                    if(vh.iv_audio_play_status == null) return;
                    vh.iv_audio_play_status.setVisibility(View.GONE);
                    CurrentSquareIjkPlayer = MultiItemAdapter.newSquarePlayer(mContext);
                    CurrentSquareIjkPlayer.setOnServiceConnectedListener(() -> {
                        CurrentSquareIjkPlayer.continuePlay();
                    });
                    if (vh.audio_view_container.getChildCount() != 0) {
                        vh.audio_view_container.removeAllViews();
                    }
                    vh.audio_view_container.addView(CurrentSquareIjkPlayer);
                    return;
                }
            }
        }
    }

    /**
     * True from onPause until onResume; onViewAttachedToWindow builds no player while it is set.
     */
    boolean onPause = false;

    /**
     * Players are torn down before the flag is set, so rows attached afterwards stay without
     * players.
     */
    public void onPause() {
        ULog.d(TAG, "onPause");
        releaseCurrentPlayingLttPlayer();
        onPause = true;
    }

    /**
     * Unregisters the receiver, destroys both players and drops the activity reference. Binding,
     * clicks and anything else that uses mContext must not run after this. Because mContext is
     * null afterwards, a later onDestroy skips its own unregister.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
        if (CurrentPlayingLttPlayer != null) {
            CurrentPlayingLttPlayer.onDestroy();
        }
        CurrentPlayingLttPlayer = null;
        if (CurrentSquareIjkPlayer != null)
            CurrentSquareIjkPlayer.onDestroy();
        CurrentSquareIjkPlayer = null;
        if (mContext != null) {
            mContext = null;
        }
    }

    /**
     * Unregisters the receiver while mContext is still set; the players and mContext are left
     * alone.
     */
    public void onDestroy() {
        if (mContext != null) {
            if (mBroadcastReceiver != null) {
                mContext.unregisterReceiver(mBroadcastReceiver);
            }
        }

    }

    /**
     * getLocalVisibleRect gives the visible part in the list's own coordinates. left is 0 when
     * that part starts at the list's left edge, and larger when the list is shifted partly off to
     * the left.
     */
    protected boolean isShowingInScreen() {
            Rect rect = new Rect();
            recyclerView.getLocalVisibleRect(rect);
            return rect.left == 0;
    }

    /**
     * Protected hook for the normal video player; passes null as the third argument.
     */
    protected LttPlayer_DynamicItem initVideoPlayer(Context context, WeiBo weibo) {
        return MultiItemAdapter.initVideoPlayer(context, weibo, null);
    }

    /**
     * Ids are hash codes: the header's at position 0, otherwise the entry's from
     * getItem(position), falling back to the base id when the list or entry is null. RecyclerView
     * uses them only with stable ids on, and two entries with equal hash codes would share an id.
     */
    @Override
    public long getItemId(int position) {
        int hashCode;
        if (position == 0) {
            // headview
            hashCode = customHeaderView.hashCode();
        } else {
            if (mList == null) return super.getItemId(position);
            WeiBoLiuBean bean = getItem(position);
            if (bean == null) {
                return super.getItemId(position);
            }
            hashCode = bean.hashCode();
        }
        return hashCode;
    }

    /**
     * True while either inline player exists.
     */
    public boolean hasViewIsPlaying() {
        return CurrentPlayingLttPlayer != null || CurrentSquareIjkPlayer != null;
    }

    /**
     * Only WeiBo objects are acted on, and show becomes lunchPlayer's isLaunchPlayer.
     */
    protected void addToPlayList(Object object, boolean show, boolean reset) {
        if (object != null) {
            if (object instanceof WeiBo) {
                lunchPlayer((WeiBo) object, show);
            }
        }
    }


    /**
     * Dispatches by view id. Face and header views carry a uid string for goAccountPage; room
     * views carry a Room; play regions carry a WeiBo for addToPlayList; gift rows open the gift
     * ranking web page for the post's fcid; listener buttons go to mListener when it is set and
     * the tag is a WeiBo. The forward button passes the original post.
     */
    @Override
    public void onClick(View view) {
        int vid = view.getId();
        switch(vid) {
            // 个人主页
            case R.id.rl_empty_top_parent:
            case R.id.weibo_head_layout:
            case R.id.iv_audio_face:
            case R.id.iv_dy_image_face:
            case R.id.iv_dy_text_face:
            case R.id.iv_dy_video_face:
            case R.id.iv_video_face:
            case R.id.ll_video_zhuanfa_top:
            case R.id.ll_audio_zhuanfa_top:
            case R.id.iv_room_face:
            case R.id.tv_room_title:
                goAccountPage(view);
                break;
            case R.id.ll_empty_buttom:
                Toaster.showShortToast(getString(R.string.song_have_delete));
                break;
            case R.id.iv_room_bg:
            case R.id.card_view:
            case R.id.rl_room_top_parent:
                if(view.getTag() != null && view.getTag() instanceof Room) {
                   LiveRoomShareObject.launch(mContext, (Room)view.getTag());
                }
                break;
            case R.id.rl_audio_buttom:
            case R.id.rl_audio_top_parent:
            case R.id.rl_audio_info_parent:
            case R.id.rl_video_buttom:
            case R.id.rl_video_top_parent:
            case R.id.rl_video_info_parent:
            case R.id.video_card_view:
            case R.id.audio_card_view:
                addToPlayList(view.getTag(), true, false);
                break;
            case R.id.ll_dy_text_gift_parent:
            case R.id.ll_audio_gift_parent:
            case R.id.ll_dy_image_gift_parent:
            case R.id.ll_video_gift_parent:
            case R.id.ll_dy_video_gift_parent:
                // The cast holds because every gift row in this class is tagged with its WeiBo
                // before it can be shown.
                WeiBo weibo = (WeiBo) view.getTag();
                SimpleWebView.launch(mContext, new SimpleWebView.SimpleWebViewParams().title("礼物榜")
                        .url(UrlConfig.getConfigUrl("url_richnecks") + "?fcid=" + weibo.fcid).showTitle(true)
                        .titleTransparent(true));
                break;
            case R.id.item_pinglun_parent:
                if (view.getTag() instanceof WeiBo) {
                    // Anonymous accounts get a login prompt before anything opens.
                    if (Session.getCurrentAccount().isAnonymous()) {
                        KShareUtil.tipLoginDialog(mContext);
                        return;
                    }
                    WeiBo tagWeibo = (WeiBo) view.getTag();
                    if ("19960561".equals(tagWeibo.roottid)) {
                        ToastUtils.show(mContext, "请在设置中查看意见反馈");
                        return;
                    }
                    if (tagWeibo.root_topic == null) {
                        ToastUtils.show(mContext, R.string.song_have_delete);
                        return;
                    }
                    if (tagWeibo.root_topic != null) {
                        // Changes the root topic in place so its tid equals its roottid, then
                        // opens the player for it along with the comment's tid.
                        tagWeibo.root_topic.tid = tagWeibo.root_topic.roottid;
                        PlayerFragmentActivity.launch(mContext, tagWeibo.root_topic, tagWeibo.tid);
                    }
                }
                break;

            //关注
            case R.id.tv_audio_guanzhu:
            case R.id.tv_dy_image_guanzhu:
            case R.id.tv_dy_text_guanzhu:
            case R.id.tv_dy_video_guanzhu:
            case R.id.tv_video_guanzhu: // 关注
                if (mListener != null && view.getTag() != null && view.getTag() instanceof WeiBo) {
                    mListener.onClickGuzhuanBtn((WeiBo) view.getTag());
                }
                break;
            case R.id.tv_audio_join: // 加入合唱
            case R.id.tv_video_join:
                if (mListener != null && view.getTag() != null && view.getTag() instanceof WeiBo) {
                    mListener.onClickJoinHechang((WeiBo) view.getTag());
                }
                break;
            case R.id.tv_audio_pinglun_btn: // 评论
            case R.id.tv_video_pinglun_btn:
            case R.id.tv_dy_text_pinglun_btn:
            case R.id.tv_dy_image_pinglun_btn:
            case R.id.tv_dy_video_pinglun_btn:
            case R.id.weibo_had_reply:
                if (mListener != null && view.getTag() != null && view.getTag() instanceof WeiBo) {
                    mListener.onClickPinglunBtn((WeiBo) view.getTag());
                }
                break;
            case R.id.tv_audio_seng_gift_btn:
            case R.id.tv_video_seng_gift_btn:
            case R.id.tv_dy_text_seng_gift_btn: // 送礼物
            case R.id.tv_dy_image_seng_gift_btn:
            case R.id.tv_dy_video_seng_gift_btn:
                if (mListener != null && view.getTag() != null && view.getTag() instanceof WeiBo) {
                    mListener.onClickSendGiftBtn((WeiBo) view.getTag());
                }
                break;
            case R.id.tv_audio_zhuanfa_btn:
            case R.id.tv_video_zhuanfa_btn:
            case R.id.tv_dy_text_zhuanfa_btn:
            case R.id.tv_dy_image_zhuanfa_btn:
            case R.id.tv_dy_video_zhuanfa_btn:
                if (mListener != null && view.getTag() != null && view.getTag() instanceof WeiBo) {
                    // The forward button sends the original post, not the row's wrapper.
                    mListener.onClickZhuanfaBtn(((WeiBo) view.getTag()).getFanchangWeibo());
                }
                break;
        }
    }

    /**
     * Reads the uid from the plain tag, or from the tag stored under the view's own id when the
     * plain tag is null; a value that is not a String, or is empty, does nothing. Opens
     * ZoneActivity with a new Account holding only the uid.
     */
    private void goAccountPage(View view) {
        Object uid = null;
        if (view.getTag() != null) {
            uid = view.getTag();
        } else {
            uid = view.getTag(view.getId());
        }

        if (uid != null && uid instanceof String) {
            String sUid = uid.toString();
            if (TextUtils.isEmpty(sUid)) return;
            Account account = new Account();
            account.uid = sUid;
            ZoneActivity.launch(mContext, account);
        }
    }


    /**
     * A null room or view does nothing; an empty label hides the view.
     */
    private void showRoomType(Room room, TextView roomTypeTV) {
        if (room != null && roomTypeTV != null) {
            // 房间分类
            if (TextUtils.isEmpty(room.label)) {
                roomTypeTV.setVisibility(View.GONE);
            } else {
                roomTypeTV.setVisibility(View.VISIBLE);
                roomTypeTV.setText(room.label);
            }
        }
    }

    /**
     * Acts only while the forward tab is shown. A close action releases the inline players; a
     * set-song action also rebinds every row so play buttons and overlays are redrawn.
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (currTab != MyZoneTabsView.TAB_ZHUANFA) return;
            String action = intent.getAction();
            switch (action) {
                case "float_player_close":
                    releaseCurrentPlayingLttPlayer();
                    break;
                case "floatijkplayer_set_song_message":
                    ULog.i(TAG, "接受广播 FLOATIJKPLAYER_SET_SONG_MESSAGE_ACTION");
                    releaseCurrentPlayingLttPlayer();
                    notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Called after a forward's delete request finishes, so the owner can drop that post from the
     * list.
     */
    public interface ZhuanfaWeiboDeleteListener {
        void onDeleted(WeiBo weiBo);
    }
}
