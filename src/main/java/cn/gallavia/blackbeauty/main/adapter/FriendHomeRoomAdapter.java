/*
 * Binds a list of users mixed with marker entries whose uid starts with "!splitter!". The
 * "-online" and "-recommed" markers become section headers, and any other marker becomes a "more"
 * footer whose tap asks the owning FriendRoomFragment for the next page. User rows show the name
 * line built by TitleController, a titles wall, the avatar and the user's current room: what is
 * being sung, the media type, online count and lock. The user's tag, an APIKey, chooses between
 * the friend layout (message button and count) and the recommended layout (a label). The adapter
 * is also the click listener for the send-message button, which opens a chat with that row's user
 * after a login check.
 */
package cn.gallavia.blackbeauty.main.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.main.ui.FriendRoomFragment;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.ImageBean;
import cn.symetix.gallavia.bean.TitleImageBean;
import cn.symetix.gallavia.dynamic.MessageActivity2;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.widget.PeopleTitlesView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.IconUrlConfig;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

public class FriendHomeRoomAdapter extends ArrayListAdapter<User> implements View.OnClickListener{

    /**
     * 14dp converted to pixels once and used as the item size of the titles wall.
     */
    private int dp14 = UIUtil.getInstance().dp2px(14);
    int i;
    DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
    DisplayImageOptions levelOptions = ImageUtil.getDefaultLevelOption();
    private ImageLoader imgLoader;
    /**
     * Drawable shown on password rooms. The constructor overwrites it with what AttrsUtils returns
     * for the theme attribute icon_lock, passing this drawable as the fallback argument.
     */
    private int lockIcon = R.drawable.bb_icon_lock;
    FriendRoomFragment fragment;
    public FriendHomeRoomAdapter(Activity c, FriendRoomFragment fragment) {
        super(c);
        this.i = 0;
        this.fragment = fragment;
        this.imgLoader = ImageLoaderUtil.getInstance();
        lockIcon = AttrsUtils.getValueOfResourceIdAttr(c,R.attr.icon_lock, R.drawable.bb_icon_lock);
    }

    @Override
    public int getCount() {
        // Assumes mList is non-null. getItem indexes it without a bounds check, so positions must
        // stay below this count.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        User user = (User) getItem(position);

        // Marker rows are inflated fresh each time and returned untagged. When such a view later
        // comes back as convertView, the null-tag check below inflates a user row instead of
        // casting it.
        if (user.mUid.startsWith("!splitter!")) {
            if (user.mUid.equals("!splitter!-online")
                    || user.mUid.equals("!splitter!-recommed")) {

                ViewGroup hHead = (ViewGroup) mInflater
                        .inflate(R.layout.bb_item_room_head, null);
                TextView headName = (TextView) hHead.findViewById(R.id.tv_name);

                if (user.mUid.equals("!splitter!-online")) {
                    headName.setText("在线好友");
                } else if (user.mUid.equals("!splitter!-recommed")) {
                    headName.setText("在线达人");
                }
                // The header at position 0 keeps the layout's top margin, and any later header
                // gets a 10dp top margin. The cast requires the header's first child to sit in a
                // RelativeLayout.
                if (position != 0) {
                    LinearLayout layout = (LinearLayout) hHead.getChildAt(0);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                    params.setMargins(0, DisplayUtils.dip2px(mContext,10), 0, 0);
                }
                return hHead;

            } else {
                ViewGroup bottom = (ViewGroup) mInflater
                        .inflate(R.layout.item_room_more, null);
                // Any marker other than the two header markers becomes the footer. Each tap loads
                // the next page through the fragment.
                bottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.getNextFriendRoom();
                    }
                });
                return bottom;
            }
        }
        if (null == convertView || null == convertView.getTag()) {
            convertView = mInflater.inflate(R.layout.bb_item_home_room_friend, null);
            viewHolder = this.createHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // An iscp value of "1" adds the cp icon from IconUrlConfig to the name line; otherwise the
        // same chain runs without it. iscp must be non-null here.
        if (user.iscp.equals("1")) {
            TitleController.getInstance("首页在线", convertView.findViewById(R.id.ll_test))
                    .lowKey(user.getExtension().lowkey, user.getExtension().peerage_lowkey)
                    .titleW(user.getFullName(), R.style.bb_medium_medium_sp_text_view)
                    .cpIcon(IconUrlConfig.getConfigUrl("cp"))
                    .level(user.mLevel).auth(user.authIcon)
                    .pendant(convertView.findViewById(R.id.pv), user.getExtension());
        } else {
            TitleController.getInstance("首页在线", convertView.findViewById(R.id.ll_test))
                    .lowKey(user.getExtension().lowkey, user.getExtension().peerage_lowkey)
                    .titleW(user.getFullName(), R.style.bb_medium_medium_sp_text_view)
                    .level(user.mLevel).auth(user.authIcon)
                    .pendant(convertView.findViewById(R.id.pv), user.getExtension());
        }
        // When a user has titles, the wall shows them and each tap opens a web page with that
        // title's full name and detail URL. Without titles, the wall is emptied so a recycled row
        // doesn't show the previous user's titles. The cast assumes every wall item is a
        // TitleImageBean.
        if (user.titles != null) {
            viewHolder.titles_wall_vw.show(user.titles.getData(), dp14);
            viewHolder.titles_wall_vw.setItemClick(new PeopleTitlesView.ItemClick() {
                @Override
                public void onItemClick(View view, ImageBean bean) {
                    TitleImageBean titleImageBean = (TitleImageBean) bean;
                    SimpleWebView.launch(mContext, new SimpleWebView.SimpleWebViewParams().title(titleImageBean.getFullname()).url(titleImageBean.getDetail_url()));
                }
            });
        } else {
            viewHolder.titles_wall_vw.removeAllViews();
        }

        Room room = user.mRoom;
        imgLoader.displayImage(user.getFace(null), viewHolder.mImgUserPortrait,
                options);
        viewHolder.mImgUserPortrait.setTag(position);
        // Without a room, the room's views and the send button (shown for password rooms only)
        // are cleared, so a recycled row keeps nothing of another user's room.
        if (user.mRoom == null) {
            viewHolder.mTvRoomName.setText("");
            viewHolder.mTvRoomUserNum.setText("");
            viewHolder.mRoomIsNeedPassword.setImageDrawable(null);
            viewHolder.iv_music_icon.setVisibility(View.GONE);
            viewHolder.iv_type.setVisibility(View.GONE);
            viewHolder.mSendMessage.setVisibility(View.GONE);
            return convertView;
        }


        // An online count of 8, for example, shows as "8人".
        viewHolder.mTvRoomUserNum.setText(room.onlineusers + "人");

        if (room.needpwd) {
            viewHolder.mRoomIsNeedPassword.setImageResource(lockIcon);
        } else {
            viewHolder.mRoomIsNeedPassword.setImageDrawable(null);
        }

        // onClick reads this position tag to find the user. The listener is set on every bind, and
        // the adapter itself is the listener.
        viewHolder.mSendMessage.setTag(position);
        viewHolder.mSendMessage.setOnClickListener(this);
        //正在演唱
        if (user.mRoom.micUser != null && user.mUid.equals(user.mRoom.micUser.mUid)) {
            ULog.out("******************1");
            if (room.micUser != null
                    && room.micUser.mBanzou != null) {
                ULog.out("******************3");
                viewHolder.iv_music_icon.setVisibility(View.VISIBLE);
                viewHolder.mTvRoomName.setText(room.micUser.mBanzou.name);

                if ("直播中".equals(room.micUser.mBanzou.name) ||
                        TextUtils.isEmpty(room.micUser.mBanzou.name)) {
                    viewHolder.iv_music_icon.setVisibility(View.GONE);
                    viewHolder.mTvRoomName.setText("聊天中");
                }

                if ("未知".equals(room.micUser.mBanzou.name)) {
                    viewHolder.mTvRoomName.setText("手机伴奏");
                }
            } else {
                ULog.out("******************4");
                viewHolder.iv_music_icon.setVisibility(View.GONE);
                viewHolder.mTvRoomName.setText("聊天中");
            }
        } else {
            // A user who isn't on the mic is shown as being in the room, as "正在 " followed by the
            // room name.
            ULog.out("******************2");
            viewHolder.iv_music_icon.setVisibility(View.GONE);
            viewHolder.mTvRoomName.setText("正在 " + room.name);
        }

        //房间类型
        try {
            if (room.micUser.mMedia.equalsIgnoreCase("audio")) {
                room.mOnMicMediaType = Room.RoomOnMicMediaType.Audio;
            } else {
                room.mOnMicMediaType = Room.RoomOnMicMediaType.Video;
            }
            //直播房间
            if (null != room.mics && room.mics.size() > 1) {
                room.mOnMicMediaType = Room.RoomOnMicMediaType.Multi_Mic;
            }
            //多人语音房间
            if (room.isMultiRoom()) {
                room.mOnMicMediaType = Room.RoomOnMicMediaType.Multi_Call;
            }

            switch (room.mOnMicMediaType) {
                case Audio:
                    viewHolder.iv_type.setVisibility(View.GONE);
                    break;
                case Multi_Mic:
                    viewHolder.iv_type.setVisibility(View.VISIBLE);
                    viewHolder.iv_type.setImageResource(R.drawable.icon_online_mic);
                    break;
                case Video:
                    viewHolder.iv_type.setVisibility(View.VISIBLE);
                    viewHolder.iv_type.setImageResource(R.drawable.icon_online_video);
                    break;
                case Multi_Call:
                    viewHolder.iv_type.setVisibility(View.VISIBLE);
                    viewHolder.iv_type.setImageResource(R.drawable.multi_call);
                default:
                    break;
            }
        } catch (Exception e) {
            viewHolder.iv_type.setVisibility(View.GONE);
        }

        // The tag is cast to APIKey, so a tag of another type throws. The friend layout hides the
        // label with INVISIBLE, which keeps its space, and shows the button and count. The
        // recommended layout hides both and shows the label only when it is non-empty. A null tag
        // or any other key leaves these views as the last bind left them.
        if (user.tag != null) {
            final APIKey status = (APIKey) user.tag;
            switch (status) {
                case APIKey_Friends_ROOM:
                    viewHolder.ll_label.setVisibility(View.INVISIBLE);
                    viewHolder.mSendMessage.setVisibility(View.VISIBLE);
                    viewHolder.mTvRoomUserNum.setVisibility(View.VISIBLE);
                    break;
                case APIKey_Friends_Recommend_ROOM:
                    viewHolder.mSendMessage.setVisibility(View.GONE);
                    viewHolder.mTvRoomUserNum.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(user.label)) {
                        viewHolder.ll_label.setVisibility(View.VISIBLE);
                        viewHolder.tv_label.setText(user.label);
                    } else {
                        viewHolder.ll_label.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
        // Runs last, so it overrides everything above. A password room shows "正在 私密房间", hides the
        // music icon, type icon and count, and shows the send button whatever the tag was. Every
        // other room hides the send button, which undoes the VISIBLE set in the friend-room case.
        if(room.needpwd){
            viewHolder.iv_music_icon.setVisibility(View.GONE);
            viewHolder.mTvRoomName.setText("正在 " + "私密房间");
            viewHolder.mTvRoomUserNum.setVisibility(View.GONE);
            viewHolder.mSendMessage.setVisibility(View.VISIBLE);
            viewHolder.iv_type.setVisibility(View.GONE);
        }else {
            viewHolder.mSendMessage.setVisibility(View.GONE);
        }
        return convertView;
    }

    private ViewHolder createHolder(final View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.mImgUserPortrait = (ImageView) convertView
                .findViewById(R.id.room_img_usericon);


        holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
        holder.mRoomIsNeedPassword = (ImageView) convertView
                .findViewById(R.id.room_is_need_password);
        // Keeps the lock view itself visible, while getView sets or clears its image on each bind.
        holder.mRoomIsNeedPassword.setVisibility(View.VISIBLE);

        holder.mTvRoomName = (TextView) convertView
                .findViewById(R.id.room_tv_room_name);
        // Caps the room name at the screen width less 186dp. On a 1080px-wide screen at 3x
        // density, that is 1080 − 558 = 522px.
        holder.mTvRoomName.setMaxWidth(UIUtil.getInstance().getmScreenWidth() - UIUtil.getInstance().dp2px(186));
        holder.mTvRoomUserNum = (TextView) convertView
                .findViewById(R.id.room_tv_user_num);
        holder.mSendMessage = convertView.findViewById(R.id.room_tv_send_message);
        holder.ll_label = (LinearLayout) convertView.findViewById(R.id.ll_label);
        holder.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
        holder.iv_music_icon = (ImageView) convertView.findViewById(R.id.iv_music_icon);
        holder.titles_wall_vw = (PeopleTitlesView)convertView.findViewById(R.id.titles_wall_vw);

        return holder;
    }

    /**
     * Caches one user row's child views. It is stored as that row's tag and read back in getView.
     */
    private static class ViewHolder {
        public ImageView mImgUserPortrait;
        public ImageView mRoomIsNeedPassword;

        public TextView mTvRoomName;
        public TextView mTvRoomUserNum;
        public View mSendMessage;
        public LinearLayout ll_label;
        public TextView tv_label;
        public ImageView iv_type;
        public ImageView iv_music_icon;

        public PeopleTitlesView titles_wall_vw;

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.room_img_usericon) {
            int pos = (Integer) v.getTag();
        } else if (id == R.id.room_tv_send_message) {
            // An anonymous account gets the login prompt, and no chat is opened.
            if (Session.getCurrentAccount().isAnonymous()) {
                KShareUtil.tipLoginDialog(mContext);
                return;
            }
            int pos = (Integer) v.getTag();
            // The position from the tag is checked against the current list, which may have
            // changed between bind and tap.
            if (pos < mList.size() && pos > -1) {
                User user = (User) mList.get(pos);
                MessageActivity2.launch(mContext, user.getAccount());
            }
        }
    }

}
