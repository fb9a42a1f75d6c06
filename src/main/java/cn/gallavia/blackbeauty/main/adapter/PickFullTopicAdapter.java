/*
 * Binds a multi-type recycler list with three row kinds: a horizontal room card, a horizontal user
 * card and grid topic tiles. bindData asks PickFullMultiTypeSupport for the row type and fills the
 * row only when the data object has the matching class. The room card row also hosts two header
 * sections, a recommended room and a pinned topic, each inflated once and moved into whichever row
 * is binding it. mWeiBoList, filled by addWeiBoList and emptied by cleanWeiBoList, is passed to
 * the player on every tile or pinned-topic tap. setTopTopic must be called before the room card
 * binds for the pinned section to appear.
 */
package cn.gallavia.blackbeauty.main.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.bean.Room;
import cn.gallavia.blackbeauty.base.bean.RoomList;
import cn.gallavia.blackbeauty.base.bean.Topic;
import cn.gallavia.blackbeauty.base.bean.User;
import cn.gallavia.blackbeauty.base.bean.UserList;
import cn.gallavia.blackbeauty.main.presenter.PickFullPresenter;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.AlignedImageView;
import cn.symetix.gallavia.widget.BaseMultiRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.ConvertClass;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

public class PickFullTopicAdapter extends BaseMultiRecyclerAdapter {

    /**
     * Pinned topic for the room card row; null hides that section, and cleanWeiBoList resets it to
     * null.
     */
    private Topic mTopTopic = null;

    /**
     * Stays null until the first addWeiBoList call; the same list is handed to
     * PlayerFragmentActivity on each tap.
     */
    private List<WeiBo> mWeiBoList;

    private ImageLoader loader = ImageLoaderUtil.getInstance();

    /**
     * Used only for the recommended room image, which loads through Universal Image Loader; the
     * other images load through Glide.
     */
    private DisplayImageOptions options = ImageUtil.getDefaultPlayerImageAminOption(2);

    /**
     * One recommended-room view and holder per adapter, built by createTuijianView and re-parented
     * into the row being bound.
     */
    private View mTuijianView = null;
    private ViewHolder mTuijianHolder = null;

    /**
     * Same single-instance scheme for the pinned topic view, built by createTopicView.
     */
    private View mTopTopicView = null;

    private ViewHolderTopic mTopTopicViewHolder = null;

    private PickFullPresenter mPresenter;


    /**
     * Kept as the concrete type so bindData and the span lookup use the instance the base class
     * received.
     */
    private PickFullMultiTypeSupport multiTypeSupport;

    /**
     * Width and height of the recommended header's aspect ratio, used in createTuijianView.
     */
    private static final int HEAD_WIDTH = 343;
    private static final int HEAD_HEIGHT = 220;

    public PickFullTopicAdapter(Context context, PickFullPresenter presenter) {
        super(context, 0, new PickFullMultiTypeSupport());
        mPresenter = presenter;
        multiTypeSupport = (PickFullMultiTypeSupport) getMultiItemTypeSupport();
        // Grid span sizes come from the type support's lookup.
        setCustomerGridSpan(multiTypeSupport.spanSizeLookup);
    }

    /**
     * Empties the list in place and drops the pinned topic, so the next room card bind hides the
     * pinned section.
     */
    public void cleanWeiBoList() {
        if (mWeiBoList != null) {
            mWeiBoList.clear();
        }
        mTopTopic = null;
    }

    /**
     * Appends without removing duplicates; passing null makes ArrayList.addAll throw
     * NullPointerException.
     */
    public void addWeiBoList(List<WeiBo> weiBoList) {
        if (mWeiBoList == null) mWeiBoList = new ArrayList<>();
        mWeiBoList.addAll(weiBoList);
    }

    public void setTopTopic(Topic weiBo) {
        mTopTopic = weiBo;
    }

    @Override
    public void bindData(RecyclerViewHolder helper, Object data, int position) {
        // The type is worked out from position and data on each bind, not read from the holder.
        int itemViewType = multiTypeSupport.getItemViewType(position, data);
        PickFullMultiTypeSupport.Type type = PickFullMultiTypeSupport.Type.parse(itemViewType);

        ULog.out("bindData.pos=" + position + ",Object=" + data);
        ULog.out("bindData.itemViewType=" + itemViewType);

        final View ll_refresh = helper.getView(R.id.ll_refresh);

        UserList userList = null;
        List<User> users = null;
        RoomList roomList = null;
        List<Room> rooms = null;

        switch (type) {
            case CARD_ROOM:
                // If the data is not a RoomList, the row is left as it was.
                if (data instanceof RoomList) {
                    roomList = (RoomList) data;
                    rooms = roomList.getRooms();
                    RecyclerView recyclerView = helper.getView(R.id.recyclerView);
                    //Margin 设置
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                    // Margins are reset on every bind because RecyclerView reuses row views
                    // together with their layout params.
                    layoutParams.setMargins(0, 0, 0, 0);
                    recyclerView.setLayoutParams(layoutParams);
                    // A new horizontal layout manager and inner adapter are built on every bind,
                    // so the inner scroll position starts over each time.
                    LinearLayoutManager layoutmanager = new LinearLayoutManager(mContext);
                    layoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    recyclerView.setLayoutManager(layoutmanager);
                    CardRoomRecyclerAdapter roomRecyclerAdapter = new CardRoomRecyclerAdapter(mContext, rooms);
                    recyclerView.setAdapter(roomRecyclerAdapter);
                    ll_refresh.setVisibility(View.INVISIBLE);
                    helper.setText(R.id.tv_name, roomList.getRoomtitle());
                    //首页推荐歌房
                    ViewGroup tuijianLayout = (ViewGroup) helper.getView(R.id.top_tuijian_layout);
                    // When a top room exists, addTuijianView moves the shared header into this row
                    // and makes the slot visible; otherwise the slot is hidden.
                    if (roomList.getTop_room() != null) {
                        helper.getView(R.id.v_line0).setVisibility(View.GONE);
                        createTuijianView();
                        addTuijianView(mTuijianView, tuijianLayout);
                        setTuijianRoom(mTuijianHolder, roomList.getTop_room(), roomList.getToptitle());
                    } else {
                        helper.getView(R.id.v_line0).setVisibility(View.GONE);
                        tuijianLayout.setVisibility(View.GONE);
                    }
                    //置顶插播
                    final ViewGroup topTopicLayout = (ViewGroup) helper.getView(R.id.top_topic_layout);
                    // The pinned section is shown only while mTopTopic is set.
                    if (mTopTopic != null) {
                        topTopicLayout.setVisibility(View.VISIBLE);
                        createTopicView();
                        addTuijianView(mTopTopicView, topTopicLayout);
                        setTopTopicView(mTopTopicViewHolder, mTopTopic);
                    } else {
                        topTopicLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case CARD_USER:
                if (data instanceof UserList) {
                    userList = (UserList) data;
                    users = userList.getAc_users();
                    RecyclerView recyclerView = helper.getView(R.id.recyclerView);
                    LinearLayoutManager layoutmanager2 = new LinearLayoutManager(mContext);
                    layoutmanager2.setOrientation(LinearLayoutManager.HORIZONTAL);
                    recyclerView.setLayoutManager(layoutmanager2);
                    CardUserRecyclerAdapter cardUserRecyclerAdapter = new CardUserRecyclerAdapter(mContext, users);
                    recyclerView.setAdapter(cardUserRecyclerAdapter);
                    helper.setText(R.id.tv_name, userList.getTitle());
                    ll_refresh.setVisibility(View.INVISIBLE);
                    // A tap on the refresh control asks the presenter to reload the user card.
                    ll_refresh.setOnClickListener(view -> mPresenter.refreshUserCard());
                    // The rotate animation is attached and cancelled at once, so it stays on the
                    // view but does not run.
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
                    ll_refresh.setAnimation(animation);
                    animation.cancel();
                    // This row layout has the same header slots as the room card, so both are
                    // hidden for the user card.
                    helper.getView(R.id.top_topic_layout).setVisibility(View.GONE);
                    helper.getView(R.id.top_tuijian_layout).setVisibility(View.GONE);
                }

                break;
            case ITEM:
                if (data instanceof Topic) {
                    final Topic topic = (Topic) data;
                    setTopicView(topic, helper, position);
                }
                break;
        }
    }

    /**
     * 首页歌房布局
     */
    private void createTuijianView() {
        // Inflated only on the first call, with a null parent so that addTuijianView can place it
        // in any row.
        if (mTuijianView == null) {
            mTuijianView = LayoutInflater.from(getContext()).inflate(R.layout.bb_item_tuijian_room_first, null);

            RelativeLayout iv_bg = (RelativeLayout) mTuijianView.findViewById(R.id.hot_item_01);
            ViewGroup.LayoutParams iv_bgLayoutParams = iv_bg.getLayoutParams();
            // Height follows the 220:343 ratio of the screen width less 16dp on each side. For
            // example, a 1080px screen at density 3 gives (1080 - 48*2) * 220 / 343 = 631 after
            // integer division.
            iv_bgLayoutParams.height = (UIUtil.getInstance().getmScreenWidth() - UIUtil.getInstance().dp2px(16) * 2) * HEAD_HEIGHT / HEAD_WIDTH;
            iv_bg.setLayoutParams(iv_bgLayoutParams);

            mTuijianHolder = new ViewHolder();
            // ButterKnife fills the holder's fields through the
            // PickFullTopicAdapter$ViewHolder_ViewBinding class.
            ButterKnife.bind(mTuijianHolder, mTuijianView);
            mTuijianHolder.imageView.setOnClickListener(v -> {
                // The tag holds the Room stored by setTuijianRoom; a tap before any room is set
                // does nothing.
                if (v.getTag(R.id.for_image_set_tag) != null) {
                    Room room = v.getTag(R.id.for_image_set_tag) instanceof Room ? (Room) v.getTag(R.id.for_image_set_tag) : null;
                    LiveRoomShareObject.launch(getContext(), ConvertClass.convertRoomObj(room));
                }
            });
        }
    }

    private void addTuijianView(View view, ViewGroup topLayout) {
        if (view == null || topLayout == null) return;
        // A View may have only one parent, and addView throws if the view is still attached, so it
        // is detached from its previous row first.
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        // Anything else in the slot is cleared so that it holds only this view.
        topLayout.removeAllViews();
        topLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        topLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the shared header from a room. The label is hidden when empty, and an empty topTitle
     * leaves the previous title text in place.
     */
    private void setTuijianRoom(ViewHolder holder, Room room, String topTitle) {
        holder.roomName.setText(room.getName());
        loader.displayImage(room.getImg_path_m(), holder.imageView, options);
        // The counts are turned into Strings so they are shown as text rather than passed to
        // setText as numbers.
        holder.roomUsers.setText("" + room.getUsercount());
        holder.roomMicUser.setText("" + room.getMicnt());
        showRoomType(room, holder.roomType, holder.roomStatus);
        // The tag is read back by the image click listener set in createTuijianView.
        holder.imageView.setTag(R.id.for_image_set_tag, room);
        if (TextUtils.isEmpty(room.getLabel())) {
            holder.roomLable.setVisibility(View.GONE);
        } else {
            holder.roomLable.setVisibility(View.VISIBLE);
            holder.roomLable.setText(room.getLabel());
        }
        if (!TextUtils.isEmpty(topTitle)) {
            holder.topTitle.setText(topTitle);
        }
    }

    /**
     * 首页置顶插播布局
     */
    private void createTopicView() {
        // Inflated only once; its height is set and its holder is built on that first call.
        if (mTopTopicView == null) {
            mTopTopicView = LayoutInflater.from(getContext()).inflate(R.layout.bb_top_tuijian_weibo, null);
            ((ImageView) mTopTopicView.findViewById(R.id.hot_item_image_01)).setBackgroundResource(R.drawable.default_room_touxiang);

            View bgRela = mTopTopicView.findViewById(R.id.hot_item_layout_top);
            ViewGroup.LayoutParams params = bgRela.getLayoutParams();
            // Height uses a 184:327 ratio of the screen width less the medium margin on each side.
            // For example, with a 1080px width and a 24px margin, (1080 - 48) * 184 / 327 = 580.7,
            // which the int cast truncates to 580.
            params.height = (int) ((UIUtil.getInstance().getmScreenWidth() - getContext().getResources().getDimension(R.dimen.bb_all_medium_merge) * 2) * 184.0F / 327.0);
            bgRela.setLayoutParams(params);
            // This holder is filled by findViewById in createHolder instead of by ButterKnife.
            mTopTopicViewHolder = createHolder(mTopTopicView);
            mTopTopicViewHolder.image01.setOnClickListener(v -> {
                if (v.getTag(R.id.for_image_set_tag) != null) {
                    Topic item1 = v.getTag(R.id.for_image_set_tag) instanceof Topic ? (Topic) v.getTag(R.id.for_image_set_tag) : null;
                    // Opens the player with the pinned topic's WeiBo and the full accumulated
                    // list.
                    PlayerFragmentActivity.launch(getContext(), item1.getWeiBo(), mWeiBoList);
                }
            });
        }
    }

    private void setTopTopicView(final ViewHolderTopic holder, Topic bbNewFeedItemReq) {
        if (bbNewFeedItemReq != null) {
            // Builds the title row (low-key marks, full name and auth icon) through
            // TitleController's chained calls.
            TitleController.getInstance("首页榜单", holder.ll_title1).lowKey(bbNewFeedItemReq.getExtension().getLowkey(), bbNewFeedItemReq.getExtension().getPeerage_lowkey())
                    .title(bbNewFeedItemReq.getFullName(), R.style.bb_hot_item_small_text)
                    .auth(bbNewFeedItemReq.getIcon());
            ULog.out("displaySongBg.url:" + bbNewFeedItemReq.getFace_original());

            // MATRIX scaling lets the top alignment set on the next line decide which part of the
            // image shows.
            holder.image01.setScaleType(ImageView.ScaleType.MATRIX);
            holder.image01.setAlignType(AlignedImageView.AlignType.TOP);
            // When VideoUtils allows, the animated WebP is tried first and the original face image
            // is loaded if that fails.
            if (VideoUtils.isUseCoverAnimal(bbNewFeedItemReq.hasWebP())) {
                displaySongBg(holder.image01, bbNewFeedItemReq.getWebP(), bbNewFeedItemReq.getFace_original(), R.drawable.default_room_touxiang_zheng);
            } else {
                displaySongBg(holder.image01, bbNewFeedItemReq.getFace_original(), R.drawable.default_room_touxiang_zheng);
            }
            String title = bbNewFeedItemReq.getSong_name();

            // The click listener from createTopicView reads this tag to find the topic to play.
            holder.image01.setTag(R.id.for_image_set_tag, bbNewFeedItemReq);
            // setTextSize(float) takes scaled pixels, so this is 20sp.
            holder.peopleNum1.setTextSize(20);
            holder.peopleNum1.setText(title);

            if (bbNewFeedItemReq.getMediaType() == WeiBo.MediaType.Video) {
                holder.videoIcon1.setVisibility(View.VISIBLE);
                holder.videoIcon1.setImageResource(R.drawable.weibo_type_video_icon);
            } else {
                holder.videoIcon1.setVisibility(View.GONE);
            }
        }
    }

    public ViewHolderTopic createHolder(View topView) {
        ViewHolderTopic holder = new ViewHolderTopic();
        holder.item1 = topView.findViewById(R.id.hot_item_01);
        holder.ll_title1 = (ViewGroup) topView.findViewById(R.id.ll_title1);
        holder.image01 = (AlignedImageView) topView.findViewById(R.id.hot_item_image_01);
        holder.peopleNum1 = (TextView) topView.findViewById(R.id.hot_item_num_01);
        holder.videoIcon1 = (ImageView) topView.findViewById(R.id.weibo_video_icon_01);
        holder.posIcon1 = (ImageView) topView.findViewById(R.id.hot_item_top_line_image_01);

        return holder;
    }

    /**
     * Sets the room's status text and media-type icon; it returns without change if any argument
     * is null.
     */
    private void showRoomType(Room room, ImageView tv_type, TextView tv_state) {
        if (room == null || tv_type == null || tv_state == null) return;

        tv_type.setVisibility(View.VISIBLE);
        ULog.out("showRoomType:" + room.getAnchor());
        // Status rules: with song name X the text is 在唱:X, except that 直播中 or an empty name shows
        // 聊天中 and 未知 shows 手机伴奏. With no anchor or song, it shows 聊天中.
        if (room.getAnchor() != null && room.getAnchor().getBanzou() != null) {
            tv_state.setText("在唱:" + room.getAnchor().getBanzou().getName());
            if ("直播中".equals(room.getAnchor().getBanzou().getName()) || TextUtils.isEmpty(room.getAnchor().getBanzou().getName())) {
                tv_state.setText("聊天中");

            }
            if ("未知".equals(room.getAnchor().getBanzou().getName())) {
                tv_state.setText("手机伴奏");
            }
        } else {
            tv_state.setText("聊天中");
        }
        // 直播形式

        com.garretra.kshare.requestobjs.Room.RoomOnMicMediaType type = com.garretra.kshare.requestobjs.Room.RoomOnMicMediaType.getType(room.getOnmic_media_type());
        // Audio rooms hide the icon; multi-mic, video and multi-call rooms each show their own
        // icon.
        switch (type) {
            case Audio:
                tv_type.setVisibility(View.GONE);
                break;
            case Multi_Mic:
                tv_type.setVisibility(View.VISIBLE);
                tv_type.setImageResource(R.drawable.icon_online_mic);
                break;
            case Video:
                tv_type.setVisibility(View.VISIBLE);
                tv_type.setImageResource(R.drawable.icon_online_video);
                break;
            case Multi_Call:
                tv_type.setVisibility(View.VISIBLE);
                tv_type.setImageResource(R.drawable.multi_call);
                break;
        }
    }

    private void setTopicView(final Topic topic, RecyclerViewHolder holder, int position) {

        View ll_content = holder.getView(R.id.ll_content);
        ViewGroup.LayoutParams params = ll_content.getLayoutParams();
        int defult_margin = (int) mContext.getResources().getDimension(R.dimen.bb_all_medium_merge);
        // Each tile spans half the screen width and is half a margin shorter. For example, a
        // 1080px screen with a 24px margin gives a 540 x 528 tile.
        params.height = UIUtil.getInstance().getmScreenWidth() / 2 - defult_margin / 2;
        params.width = UIUtil.getInstance().getmScreenWidth() / 2;
        ll_content.setLayoutParams(params);
        // The tag carries the topic to the click listener, which opens the player with that
        // topic's WeiBo and the full list.
        ll_content.setTag(topic);
        ll_content.setOnClickListener(v -> {
            if (v.getTag() != null) {
                Topic topicItem = v.getTag() instanceof Topic ? (Topic) v.getTag() : null;
                PlayerFragmentActivity.launch(getContext(), topicItem.getWeiBo(), mWeiBoList);
            }
        });
        // Decides which tile gets the full margin on its left. Up to position 14, odd positions
        // get it; after that, even positions do. Position 3 gives 3 % 2 == 1, so padding is (24,
        // 12, 12, 12); position 16 gives 16 % 2 == 0, so it gets the same left-heavy padding.
        int left_right = position > 14 ? 0 : 1;
        if (position % 2 == left_right) {
            ll_content.setPadding(defult_margin, defult_margin / 2, defult_margin / 2, defult_margin / 2);
        } else {
            ll_content.setPadding(defult_margin / 2, defult_margin / 2, defult_margin, defult_margin / 2);
        }

        // The title row is built the same way as the pinned topic's, but under a different
        // TitleController key.
        TitleController.getInstance("首页精选", holder.getView(R.id.ll_title))
                .lowKey(topic.getExtension().getLowkey(), topic.getExtension().getPeerage_lowkey())
                .title(topic.getFullName(), R.style.bb_hot_item_small_text)
                .auth(topic.getIcon());
        ImageView iv_image = (ImageView) holder.getView(R.id.iv_image);
        if (VideoUtils.isUseCoverAnimal(topic.hasWebP())) {
            displaySongBg(iv_image, topic.getWebP(), topic.getFace_original(), R.drawable.default_room_touxiang_zheng);
        } else {
            displaySongBg(iv_image, topic.getFace_original(), R.drawable.default_room_touxiang_zheng);
        }
        holder.setText(R.id.tv_name, topic.getSong_name());
        ImageView iv_video = (ImageView) holder.getView(R.id.iv_video);
        if (topic.getMediaType() == WeiBo.MediaType.Video) {
            iv_video.setVisibility(View.VISIBLE);
            iv_video.setImageResource(R.drawable.weibo_type_video_icon);
        } else {
            iv_video.setVisibility(View.GONE);
        }

    }

    /**
     * A defaultImage of zero or less falls back to default_room_touxiang_zheng as the placeholder.
     */
    private void displaySongBg(ImageView view, String url, int defaultImage) {
        int resId = R.drawable.default_room_touxiang_zheng;
        if (defaultImage > 0) {
            resId = defaultImage;
        }
        GlideApp.with(mContext).load(url).placeholder(resId).into(view);
    }

    /**
     * 先加载第一张图，失败时改加载第二张
     */
    public void displaySongBg(ImageView view, String image1, String image2, int defaultImage) {
        int resId = R.drawable.default_room_touxiang_zheng;
        if (defaultImage > 0) {
            resId = defaultImage;
        }
        // error() chains a second Glide request for image2, which runs only when image1 fails to
        // load; the placeholder shows while loading.
        GlideApp.with(mContext).load(image1).error(GlideApp.with(mContext).load(image2))
                .placeholder(resId).into(view);
    }

    /**
     * Fields are filled by PickFullTopicAdapter$ViewHolder_ViewBinding from the ids in the
     * annotations and set to null again on unbind.
     */
    public static class ViewHolder {
        @BindView(R.id.hot_item_image_01)
        public ImageView imageView;
        @BindView(R.id.tv_room_type_01)
        public TextView roomLable;
        @BindView(R.id.hot_item_text_01)
        public TextView roomName;
        @BindView(R.id.hot_item_type_01)
        public ImageView roomType;
        @BindView(R.id.tv_status_01)
        public TextView roomStatus;
        @BindView(R.id.hot_item_num_01)
        public TextView roomUsers;
        @BindView(R.id.tv_micnt_num_01)
        public TextView roomMicUser;
        @BindView(R.id.tv_name)
        public TextView topTitle;
    }

    /**
     * Filled by createHolder through findViewById for the pinned topic view.
     */
    class ViewHolderTopic {
        View item1;
        ViewGroup ll_title1;
        AlignedImageView image01;
        public TextView peopleNum1;
        public ImageView videoIcon1;
        public ImageView posIcon1;
    }
}
