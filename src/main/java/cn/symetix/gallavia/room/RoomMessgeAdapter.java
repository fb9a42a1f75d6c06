/*
 * Turns LiveMessage items into rows of a live-room message list, each with an avatar, a title
 * line, message text and an optional right-hand image. getView reuses rows through a ViewHolder
 * kept in the view tag and clears them with initView. setMessage then picks wording, images and
 * title decorations by message key, and tags the avatar with the User to act on. Avatar taps on
 * user rows go to an optional multi-click listener or to showDialog, which can offer a host-mic
 * menu that calls addOrDelHostMic. Row taps go to OnRoomMessageClickListener together with mFlag.
 * The room, room class, owner uid and item type shape every row bound afterwards.
 */
package cn.symetix.gallavia.room;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.GuangchangMessage;
import cn.symetix.gallavia.emoji.EmojiTextView;
import cn.symetix.gallavia.room.message.ActionMessage;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.ClubMessage;
import cn.symetix.gallavia.room.message.GameMessage;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.McPkMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.RoomGamePhizMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.TitleController;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.AlertAdapter;
import com.garretra.kshare.widget.MMAlert;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own AdapterView.OnItemClickListener for whole-row taps and its own
 * View.OnClickListener for avatar taps that carry a position tag. onItemClick therefore runs only
 * if the host registers this adapter on the list view.
 */
public class RoomMessgeAdapter extends ArrayListAdapter<LiveMessage> implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = RoomMessgeAdapter.class.getName();

    /**
     * Chooses the wording of mic messages. Show rooms get "left the mic" phrasing. Multi rooms
     * share that phrasing only for the change-mic keys. Every other class gets singing phrasing.
     * The field is public and can be written directly, but setRoomClass also pushes the value into
     * room.
     */
    public Room.RoomClass mRoomClass = Room.RoomClass.Normal;

    /**
     * Host callbacks. Both receive the message plus this adapter's mFlag, so one listener can
     * serve several adapters built with different flags and still tell their rows apart.
     */
    public interface OnRoomMessageClickListener {
        public void OnItemClick(LiveMessage message, int flag);

        public void OnItemIconClick(LiveMessage message, int flag);
    }

    /**
     * Stays null until setListener is called. While it is null, onItemClick and onClick return
     * without doing anything.
     */
    private OnRoomMessageClickListener onListener;

    /**
     * Display option sets are built once per adapter. In setMessage, the oval set is used for
     * every avatar load and the gift set for every right-hand image load.
     */
    private DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
    private DisplayImageOptions optionsNormal = ImageUtil.getDefaultOption();
    private DisplayImageOptions optionsGift = ImageUtil.getDefaultOptionForGift();
    private DisplayImageOptions optionsLevel = ImageUtil.getDefaultLevelOption();

    /**
     * Raw flag from the three-argument constructor. It is kept after being mapped to mItemType
     * because both click paths forward it to the listener unchanged. With the one-argument
     * constructor it stays 0 while mItemType stays NORMAL, so the two fields can disagree.
     */
    private int mFlag = 0;

    /**
     * One shared image loader, used for every avatar and right-hand image in setMessage.
     */
    private ImageLoader loader = ImageLoaderUtil.getInstance();

    /**
     * This constructor leaves room unset and mItemType at NORMAL. The three-argument constructor sets both,
     * and the gift rendering switches on mItemType.
     */
    public RoomMessgeAdapter(FragmentActivity context) {
        super(context);
        this.context = context;

    }

    /**
     * Maps the flag to an item type: 0 gives ALL, 1 gives SEC, 2 gives GIFT, and any other value,
     * negatives included, gives NORMAL. For example, flag 2 makes gift rows take the gift-record
     * branch of the title switch in setMessage, and the listener still receives 2.
     */
    public RoomMessgeAdapter(FragmentActivity context, int flag, Room room) {
        super(context);
        mFlag = flag;
        ULog.d(TAG, "--flag--" + mFlag);
        switch (mFlag) {
            case 0:
                mItemType = ITEM_TYPE.ALL;
                break;
            case 1:
                mItemType = ITEM_TYPE.SEC;
                break;
            case 2:
                mItemType = ITEM_TYPE.GIFT;
                break;
            default:
                mItemType = ITEM_TYPE.NORMAL;
                break;
        }


        // The activity is kept in its own field alongside the base adapter's mContext. The share
        // span, the follow span and the host-mic code need an activity and test it for
        // LiveRoomActivity.
        this.context = context;
        this.room = room;
    }


    /**
     * The uid that isAdminUser compares against. The empty default makes isAdminUser false for
     * every user until setRoomUid supplies a value.
     */
    private String mRoomUid = "";
    private Room room;

    /**
     * A null class is ignored, so the previous class stays. The new class only affects rows bound
     * after the call; rows already on screen keep their text until the list rebinds them.
     */
    public void setRoomClass(Room.RoomClass mClass) {
        if (null != mClass) {
            mRoomClass = mClass;
            room.setRoomClass(mClass);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A convertView without a tag is inflated afresh instead of reused. A view handed back
        // without a holder therefore never reaches the ViewHolder cast in the else branch.
        ViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_room_message, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // initView must run before setMessage. Many cases set only some of the avatar, tags, text
        // and right image, and without this reset a recycled row would keep whatever the previous
        // message put there.
        initView(holder);
        LiveMessage live = (LiveMessage) getItem(position);
        // The head is first tagged with the row position for the adapter's own onClick. For any
        // non-null message, setMessage replaces both this listener and this tag, so the position
        // path only remains for null items.
        holder.mUserHead.setTag(Integer.valueOf(position));
        holder.mUserHead.setOnClickListener(this);
        setMessage(live, holder);
        return convertView;
    }

    /**
     * A user counts as admin only when mRoomUid is non-empty and equals the user's uid ignoring
     * case. Join and leave rows use this to swap the user's name for admin wording.
     */
    private boolean isAdminUser(User user) {
        return null != user && !TextUtils.isEmpty(mRoomUid) && mRoomUid.equalsIgnoreCase(user.mUid);
    }

    /**
     * Compares the uid with the current account's uid, ignoring case. Cases use it to replace a
     * user's name with the room_me string, so the viewer sees themselves under that resource
     * instead of their nickname.
     */
    private boolean isMe(User user) {
        return null != user && user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid);
    }

    private void initSysText(boolean isSys, ViewHolder holder) {
    }

    /**
     * True only for the single fixed uid written here. The hall private-message branch uses it to
     * decide whether the sender prefix is dropped.
     */
    private boolean isSysMsg(String uid) {
        return "1452915".equals(uid);
    }

    /**
     * Dispatches on message.mKey. Nearly every case checks the runtime class before casting; when
     * the class does not match, the row stays as initView cleared it. System-style cases load the
     * APIKey_GET_FACE_SYSTEM avatar, title the row with room_sys_message_nick and leave the head
     * tag null, so avatar taps do nothing. User cases tag the head with that User so
     * mOnClickListener can open a dialog for them.
     */
    private void setMessage(LiveMessage message, ViewHolder holder) {
        if (null != message) {
            String userName;

            // Runs before the switch, so every row first gets a pendant call with null data. Cases
            // that show a user later call pendant again with that user's extension and VIP state
            // from RoomUtils.isVipUser.
            TitleController.getInstance("房间(初始化挂件)", holder.mItemView.findViewById(R.id.ll_title)).pendant(holder.mItemView.findViewById(R.id.pv), null);
            ULog.out("setMessage:" + message.toString());
            // Replaces the adapter-level listener set in getView. Avatar taps on bound rows
            // therefore go through mOnClickListener, which reads a User tag rather than a
            // position.
            holder.mUserHead.setOnClickListener(mOnClickListener);
            // Colour and movement method are reset on every bind. The share and follow case turns
            // the text gold, and the span helpers install LinkMovementMethod; without the reset
            // both would carry into recycled rows.
            holder.mMessage.setTextColor(Color.WHITE);
            holder.mMessage.setMovementMethod(null);
            // Title colour and size shared by nearly every case below. The share and follow case
            // passes its own gold colour to title instead.
            int titleColor = Color.parseColor("#b3b3b3");
            int titleSize = 14;
            switch (message.mKey) {
                case Message_Talk:
                case Message_STalk:
                    if (message instanceof ChatMessage) {
                        User showUser = null;
                        ChatMessage msg = (ChatMessage) message;
                        String newMessage = String.format("%s", msg.mMessage);
                        // Hall-sourced messages always render as system rows. A message carrying
                        // gcMessage becomes a clickable box-game line; otherwise the chat text is
                        // shown. Each path breaks out of the key switch before the sender-title
                        // code further down.
                        if (msg.mSource == ChatMessage.ChatSource.In_Hall) {

                            if (null != msg.gcMessage) {
                                showBoxGameContent(msg.gcMessage, holder);
                                loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                        holder.mUserHead, options);
                                holder.mUserHead.setTag(null);
                                TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(mContext.getString(R.string.room_sys_message_nick), titleSize, titleColor);
                                // This break leaves the whole key switch, not only the if. The
                                // head keeps its null tag, and the text stays what
                                // showBoxGameContent set.
                                break;
                            }

                            String displayMessage = null;
                            // For the uid matched by isSysMsg the message text is shown bare. For
                            // any other sender it becomes the full name, the fixed private-message
                            // words, a newline and the text. For example, sender "Ann" with text
                            // "hi" gives "Ann 发来私信：\nhi ".
                            if (isSysMsg(msg.mFrom.mUid)) {
                                displayMessage = msg.mMessage;
                            } else {
                                displayMessage = String.format("%s 发来私信：\n%s ", msg.mFrom.getFullName(), msg.mMessage);
                            }

                            holder.mMessage.setText(displayMessage);
                            loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                    holder.mUserHead, options);
                            holder.mUserHead.setTag(null);
                            TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(mContext.getString(R.string.room_sys_message_nick), titleSize, titleColor);
                            break;
                        } else if (null != msg.mFrom) {
                            loader.displayImage(msg.mFrom.getFace(User.FACE_SIZE.SIM), holder.mUserHead, options);
                            if (isMe(msg.mFrom)) {
                                userName = mContext.getString(R.string.room_me);
                                showUser = User.getUser(Session.getCurrentAccount());
                            } else {
                                userName = msg.mFrom.getFullName();
                                showUser = msg.mFrom;
                            }
                            newMessage = String.format("%s", msg.mMessage);
                        } else {
                            loader.displayImage(Session.getCurrentAccount().getFace(), holder.mUserHead,
                                    options);
                            userName = mContext.getString(R.string.room_me);
                            showUser = User.getUser(Session.getCurrentAccount());
                        }

                        String temp;
                        // Talk and STalk differ only in the suffix placed after the names:
                        // nickname_end for Message_Talk and nickname_end_sec for the other key.
                        if (message.mKey == MessageKey.Message_Talk) {
                            temp = mContext.getString(R.string.room_message_nickname_end);
                        } else {
                            temp = mContext.getString(R.string.room_message_nickname_end_sec);
                        }

                        // With a target, the title uses talkto with sender, target and suffix, and
                        // the target is also swapped for room_me when it is the viewer. Without a
                        // target but with a user to show, a plain title with that user's full name
                        // is used.
                        if (null != msg.mTo) {
                            String toUserName = msg.mTo.getFullName();
                            if (isMe(msg.mTo)) {
                                toUserName = mContext.getString(R.string.room_me);
                            }
                            TitleController.getInstance("房间(谁对谁说)", holder.mItemView.findViewById(R.id.ll_title)).
                                    lowKey(showUser.getExtension().lowkey, showUser.getExtension().peerage_lowkey, showUser.getExtension().roomvip_lowkey).
                                    talkto(userName, toUserName, temp, 80, ContextCompat.getColor(mContext, R.color.bb_text_dark)).pendant(holder.mItemView.findViewById(R.id.pv), showUser.getExtension() ,RoomUtils.isVipUser(room, showUser == null ? null : showUser.mUid),true);

                        } else if (null != showUser) {
                            TitleController.getInstance("房间(公屏消息)", holder.mItemView.findViewById(R.id.ll_title))
                                    .lowKey(showUser.getExtension().lowkey, showUser.getExtension().peerage_lowkey, showUser.getExtension().roomvip_lowkey)
                                    .title(showUser.getFullName(), titleSize, titleColor)
                                    .pendant(holder.mItemView.findViewById(R.id.pv), showUser.getExtension(),RoomUtils.isVipUser(room, showUser == null ? null : showUser.mUid), true);
                        }

                        newMessage = String.format("%s", msg.mMessage);

                        // Width and height are set to wrap content on the existing params object
                        // on every bind, before the text is written.
                        ViewGroup.LayoutParams params = holder.mMessage.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        holder.mMessage.setText(newMessage);

                        // The head tag mirrors the sender choice above. Tapping the avatar of a
                        // row without a sender opens the dialog for the current account's User.
                        if (null == msg.mFrom) {
                            holder.mUserHead.setTag(User.getUser(Session.getCurrentAccount()));
                        } else {
                            holder.mUserHead.setTag(msg.mFrom);
                        }
                    }
                    break;
                // Join rows use the user's small face only when that URL is non-empty. Otherwise
                // the default oval placed by initView stays visible.
                case Message_Join:
                    if (null != message.mUser) {
                        if (!TextUtils.isEmpty(message.mUser.getFace(User.FACE_SIZE.SIM))) {
                            loader.displayImage(message.mUser.getFace(User.FACE_SIZE.SIM), holder.mUserHead, options);
                        }
                        if (isMe(message.mUser)) {
                            userName = mContext.getString(R.string.room_me);
                        } else {
                            userName = message.mUser.getFullName();
                        }
                        // The admin check wins over level. With mRoomUid "u1" and a joining user
                        // "U1", the admin line is shown even if the user has a level. Otherwise a
                        // positive level with a non-empty level name prefixes the text, for
                        // example "VIP3 已进入了房间". Any other user gets the bare "entered" text.
                        if (isAdminUser(message.mUser)) {
                            holder.mMessage.setText("管理员进入了房间");
                        } else if (message.mUser.mLevel > 0 && !TextUtils.isEmpty(message.mUser.mLevelName)) {
                            holder.mMessage.setText(message.mUser.mLevelName + " 已进入了房间");
                        } else {
                            holder.mMessage.setText("已进入了房间");
                        }
                        ULog.d("devlog", "level img: " + message.mUser.mLevelImage + "; level: " + message.mUser.mLevel);
                        ULog.out("Join_Auth_Icon:" + message.mUser.authIcon);
                        // The join title adds level and auth-icon calls. It passes false as the
                        // last pendant argument where the chat rows pass true.
                        TitleController.getInstance("房间(进场消息)", holder.mItemView.findViewById(R.id.ll_title))
                                .lowKey(message.mUser.getExtension().lowkey, message.mUser.getExtension().peerage_lowkey, message.mUser.getExtension().roomvip_lowkey)
                                .title(userName, titleSize, titleColor).level(message.mUser.mLevel).auth(message.mUser.authIcon).pendant(holder.mItemView.findViewById(R.id.pv), message.mUser.getExtension() ,RoomUtils.isVipUser(room, message.mUser == null ? null : message.mUser.mUid),false);
                        // Tagging the head with the joining user lets an avatar tap open that
                        // user's dialog or reach the multi-click listener.
                        holder.mUserHead.setTag(message.mUser);
                    }
                    break;

                // Leave rows render as system rows with a null head tag. For the admin user the
                // fixed admin wording replaces the name.
                case Message_Leave:
                    if (null != message.mUser) {
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        initSysText(true, holder);

                        if (isAdminUser(message.mUser)) {
                            holder.mMessage.setText("管理员离开了房间");
                        } else {
                            holder.mMessage.setText(message.mUser.getFullName() + " 离开了房间");
                        }

                        holder.mUserHead.setTag(null);
                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(mContext.getString(R.string.room_sys_message_nick), titleSize, titleColor);
                    }
                    break;

                // Names are resolved first. fromname and to stay null when the matching user is
                // null, and either one becomes room_me when that user is the viewer.
                case Message_Room_Game_Msg:
                    if (message instanceof RoomGamePhizMessage) {
                        RoomGamePhizMessage msg = (RoomGamePhizMessage) message;
                        String to = null;
                        String fromname = null;
                        if (null != msg.from) {
                            loader.displayImage(msg.from.getFace(User.FACE_SIZE.SIM), holder.mUserHead, options);
                            if (isMe(msg.from)) {
                                fromname = mContext.getResources().getString(R.string.room_me);
                            } else {
                                fromname = msg.from.getFullName();
                            }
                        }
                        if (null != msg.to) {
                            to = msg.to.getFullName();
                            if (isMe(msg.to)) {
                                to = mContext.getString(R.string.room_me);
                            }
                        }
                        User showUser = msg.from;
                        // The panel decides the title. TalkTo uses the private suffix. Public uses
                        // talkto with the public suffix when there is a target, and a plain title
                        // otherwise. Hanhua appends a fixed phrase through string(). Any other
                        // panel value sets no title beyond the reset at the top of setMessage.
                        switch (message.mPanel) {
                            case TalkTo:
                                String end = mContext.getString(R.string.room_message_nickname_end_sec);
                                TitleController.getInstance("房间(游戏表情:私聊)", holder.mItemView.findViewById(R.id.ll_title)).lowKey(showUser.getExtension().lowkey, showUser.getExtension().peerage_lowkey, showUser.getExtension().roomvip_lowkey).talkto(fromname, to, end, 80, ContextCompat.getColor(mContext, R.color.bb_text_dark)).pendant(holder.mItemView.findViewById(R.id.pv), showUser.getExtension(),RoomUtils.isVipUser(room, showUser == null ? null : showUser.mUid), true);
                                break;
                            case Public:
                                if (null != msg.to) {
                                    end = mContext.getString(R.string.room_message_nickname_end);
                                    TitleController.getInstance("房间(游戏表情:谁对谁说)", holder.mItemView.findViewById(R.id.ll_title))
                                            .lowKey(showUser.getExtension().lowkey, showUser.getExtension().peerage_lowkey, showUser.getExtension().roomvip_lowkey).talkto(fromname, to, end, 80, ContextCompat.getColor(mContext, R.color.bb_text_dark))
                                            .pendant(holder.mItemView.findViewById(R.id.pv), showUser.getExtension(),RoomUtils.isVipUser(room, showUser == null ? null : showUser.mUid), true);
                                } else {
                                    TitleController.getInstance("房间(游戏表情:公屏)", holder.mItemView.findViewById(R.id.ll_title))
                                            .lowKey(showUser.getExtension().lowkey, showUser.getExtension().peerage_lowkey, showUser.getExtension().roomvip_lowkey)
                                            .title(showUser.getFullName(), titleSize, titleColor).pendant(holder.mItemView.findViewById(R.id.pv), showUser.getExtension(),RoomUtils.isVipUser(room, showUser == null ? null : showUser.mUid), true);
                                }
                                break;

                            case Hanhua:
                                end = "发出一个喊话";
                                TitleController.getInstance("房间(游戏表情:喊话)", holder.mItemView.findViewById(R.id.ll_title))
                                        .lowKey(showUser.getExtension().lowkey, showUser.getExtension().peerage_lowkey, showUser.getExtension().roomvip_lowkey)
                                        .title(showUser.getFullName(), titleSize, titleColor).string(end, 14, titleColor, 5, 0).pendant(holder.mItemView.findViewById(R.id.pv), showUser.getExtension(),RoomUtils.isVipUser(room, showUser == null ? null : showUser.mUid), true);
                                break;
                        }

                        String newMessage = String.format("%s", msg.text);
                        // The text view is tagged with the game message and filled through
                        // setGameText instead of setText. initView clears this tag on the next
                        // bind of the row.
                        holder.mMessage.setTag(msg);
                        holder.mMessage.setGameText(newMessage);
                        holder.mUserHead.setTag(msg.from);
                    }
                    break;
                case Message_Gift_Vehicle:
                case Message_Gift:
                    if (message instanceof GiftMessage) {
                        GiftMessage msg = (GiftMessage) message;
                        // The "送礼" line built from toUid and gift is only a fallback. Whenever
                        // mFrom is set it is replaced below; when mFrom is null it is what the row
                        // shows.
                        String newMessage = String.format("送礼 %s: %s", msg.toUid, msg.gift);
                        String uid = msg.uid;
                        String exText = "";
                        Gift giftGet = msg.getGift();
                        if (null != msg.mFrom) {
                            // from starts as the verb and gets the receiver appended. Receiver
                            // "Bob" gives "送给 Bob", the viewer gives "送给 " followed by room_me,
                            // and a null mTo leaves only the verb.
                            String from = "送给";
                            String fromname = null;
                            if (isMe(msg.mFrom)) {
                                fromname = mContext.getResources().getString(R.string.room_me);
                            } else {
                                fromname = msg.mFrom.getFullName();
                            }
                            if (msg.mFrom != null) {
                                loader.displayImage(msg.mFrom.getFace(User.FACE_SIZE.SIM), holder.mUserHead, options);
                            }

                            if (null != msg.mTo) {
                                if (isMe(msg.mTo)) {
                                    from = String.format("%s %s", from, mContext.getResources().getString(R.string.room_me));
                                } else {
                                    from = String.format("%s %s", from, msg.mTo.getFullName());
                                }
                            }
                            // The gift type decides the text and the right image. Vehicle types
                            // and default gifts show "<from> <display>", while SaQian, HanHua and
                            // GuiBin show mText. HanHua and GuiBin hide the right image, and
                            // HanHua also sets exText for the title. A missing gift shows only the
                            // from phrase.
                            if (null != giftGet) {
                                ULog.d(TAG, "-type---" + giftGet.mType);
                                switch (giftGet.mType) {
                                    case Vehicle_A:
                                    case Vehicle_B:
                                    case Vehicle_C:
                                    case Vehicle_D:
                                        holder.mRightImage.setVisibility(View.VISIBLE);
                                        loader.displayImage(giftGet.icon, holder.mRightImage, optionsGift);
                                        newMessage = String.format("%s %s", from, msg.display);
                                        ULog.d(TAG, "-座驾---" + msg.toString());
                                        break;
                                    case SaQian:// 撒钱
                                        holder.mRightImage.setVisibility(View.VISIBLE);
                                        loader.displayImage(giftGet.icon, holder.mRightImage, optionsGift);
                                        newMessage = msg.mText;
                                        ULog.d(TAG, "-撒钱---" + msg.toString());
                                        break;
                                    case HanHua:// 喊话
                                        holder.mRightImage.setVisibility(View.GONE);
                                        newMessage = msg.mText;
                                        exText = "发出一个喊话";
                                        break;
                                    case GuiBin:// 贵宾
                                        holder.mRightImage.setVisibility(View.GONE);
                                        newMessage = msg.mText;
                                        break;
                                    default:
                                        holder.mRightImage.setVisibility(View.VISIBLE);
                                        newMessage = String.format("%s %s", from, msg.display);
                                        // Without an icon URL, the gift image URL is built from
                                        // APIKey_GiftImg with the query "gid=<gid>&size=s", so gid
                                        // 12 gives "gid=12&size=s". With an icon, that URL is
                                        // loaded as it is.
                                        if (TextUtils.isEmpty(giftGet.icon)) {
                                            String giftimg_url = KURL.urlEncode(
                                                    UrlConfig.urlForApiKey(APIKey.APIKey_GiftImg), "gid=" + giftGet.gid
                                                            + "&size=s");
                                            loader.displayImage(giftimg_url, holder.mRightImage, optionsGift);
                                        } else {
                                            loader.displayImage(giftGet.icon, holder.mRightImage, optionsGift);
                                        }
                                        ULog.d(TAG, "-礼物---" + msg.toString());
                                        break;
                                }
                            } else {
                                newMessage = from;
                            }

                            // Both branches build the same title chain and differ only in the
                            // label string passed to getInstance. exText is empty except for
                            // HanHua gifts, where it adds the shout phrase after the name.
                            switch (mItemType) {
                                case GIFT:
                                    TitleController.getInstance("房间更多(礼物记录)", holder.mItemView.findViewById(R.id.ll_title)).
                                            lowKey(msg.mFrom.getExtension().lowkey, msg.mFrom.getExtension().peerage_lowkey, msg.mFrom.getExtension().roomvip_lowkey).title(fromname, titleSize, titleColor).
                                            string(exText, 14, titleColor, 5, 0).pendant(holder.mItemView.findViewById(R.id.pv), msg.mFrom.getExtension(),RoomUtils.isVipUser(room, msg.mFrom == null ? null : msg.mFrom.mUid), true);
                                    break;
                                default:
                                    TitleController.getInstance("房间(公屏送礼消息)", holder.mItemView.findViewById(R.id.ll_title)).
                                            lowKey(msg.mFrom.getExtension().lowkey, msg.mFrom.getExtension().peerage_lowkey, msg.mFrom.getExtension().roomvip_lowkey).title(fromname, titleSize, titleColor).
                                            string(exText, 14, titleColor, 5, 0).pendant(holder.mItemView.findViewById(R.id.pv), msg.mFrom.getExtension(),RoomUtils.isVipUser(room, msg.mFrom == null ? null : msg.mFrom.mUid), true);
                                    break;
                            }


                        }
                        holder.mMessage.setText(newMessage);
                        // The head tag is the sender or null. Avatar taps therefore open the
                        // sender's dialog only when the gift has a sender.
                        holder.mUserHead.setTag(msg.mFrom);
                    }
                    break;

                case Message_ReqMic:
                    if (message instanceof MicMessage) {
                        MicMessage msg = (MicMessage) message;
                        // Without mUser the title stays empty and the text stays "排麦". Show rooms
                        // read "<name> 开始排麦". Other classes read "<name> 点了", and the
                        // accompaniment name is appended in 《》 when mBanzou is present, for
                        // example "Ann 点了《Song》".
                        String newMessage = "排麦";
                        String temp = "";
                        if (null != msg.mUser) {
                            loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                    holder.mUserHead, options);
                            temp = mContext.getString(R.string.room_sys_message_nick);
                            initSysText(true, holder);

                            if (mRoomClass == Room.RoomClass.Show) {
                                if (isMe(msg.mUser)) {
                                    newMessage = String.format("%s 开始排麦", mContext.getResources()
                                            .getString(R.string.room_me));
                                } else {
                                    newMessage = String.format("%s 开始排麦", msg.mUser.getFullName());
                                }
                            } else {
                                if (isMe(msg.mUser)) {
                                    newMessage = String.format("%s 点了", mContext.getResources()
                                            .getString(R.string.room_me));
                                } else {
                                    newMessage = String.format("%s 点了", msg.mUser.getFullName());
                                }

                                if (null != msg.mBanzou) {
                                    newMessage = String.format("%s《%s》", newMessage, msg.mBanzou.name);
                                }
                            }
                        }

                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                        holder.mMessage.setText(newMessage);
                        holder.mUserHead.setTag(null);
                    }
                    break;

                case Message_CancelMic:
                    if (message instanceof MicMessage) {
                        MicMessage msg = (MicMessage) message;
                        String newMessage = "下麦";
                        String temp = "";
                        if (null != msg.mUser) {
                            if (isMe(msg.mUser)) {
                                userName = mContext.getResources().getString(R.string.room_me);
                            } else {
                                userName = msg.mUser.getFullName();
                            }

                            loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                    holder.mUserHead, options);
                            temp = mContext.getString(R.string.room_sys_message_nick);
                            initSysText(true, holder);

                            // The text comes from mReason and mRoomClass. Here only Show rooms get
                            // mic wording; every other class, Multi included, gets singing
                            // wording. An unlisted reason falls back to the cancel-queue sentence.
                            // A null mUser leaves the title empty and the text "下麦".
                            switch (msg.mReason) {
                                case USER_CANCEL_MIC:
                                    if (mRoomClass == Room.RoomClass.Show) {
                                        newMessage = String.format("%s下麦了", userName);
                                    } else {
                                        newMessage = String.format("%s结束了自己的演唱", userName);
                                    }
                                    break;

                                case USER_CANCEL_MIC_QUEUE:
                                    newMessage = String.format("%s取消了自己的排麦", userName);
                                    break;

                                case SERVER_CANCEL_HB_DIE:
                                    if (mRoomClass == Room.RoomClass.Show) {
                                        newMessage = String.format("表演者连接异常，已下麦", userName);
                                    } else {
                                        newMessage = String.format("表演者连接异常，已结束演唱", userName);
                                    }
                                    break;

                                case SERVER_CANCEL_NO_HB:
                                    newMessage = String.format("%s上麦失败", userName);
                                    break;

                                // Weak-network and user-leave reasons name nobody. They vary only
                                // by whether the affected user is the viewer and by room class.
                                case SERVER_CANCEL_USERLEAVE:
                                case USER_CANCEL_WEAK_NET:
                                    if (mRoomClass == Room.RoomClass.Show) {
                                        if (isMe(msg.mUser)) {
                                            newMessage = String.format("网络不好，你已下麦");
                                        } else {
                                            newMessage = String.format("演唱者连接异常，已下麦");
                                        }
                                    } else {
                                        if (isMe(msg.mUser)) {
                                            newMessage = String.format("网络不好，已结束你的演唱");
                                        } else {
                                            newMessage = String.format("演唱者连接异常，已结束演唱");
                                        }
                                    }
                                    break;

                                case SERVER_TIME_END:
                                    if (mRoomClass == Room.RoomClass.Show) {
                                        newMessage = String.format("%s已下麦", userName);
                                    } else {
                                        newMessage = String.format("%s完成了演唱", userName);
                                    }
                                    break;

                                case NO_USER_ON_MIC:
                                    if (mRoomClass == Room.RoomClass.Show) {
                                        newMessage = String.format("%s下麦了", userName);
                                    } else {
                                        newMessage = String.format("%s结束了自己的演唱", userName);
                                    }
                                    break;

                                case ADMIN_CANEL_MIC:
                                    if (mRoomClass == Room.RoomClass.Show) {
                                        newMessage = String.format("管理员让%s下麦了", userName);
                                    } else {
                                        newMessage = String.format("管理员结束了%s的演唱", userName);
                                    }
                                    break;

                                case ADMIN_CANCEL_MIC_QUEUE:
                                    newMessage = String.format("管理员取消了%s的排麦", userName);
                                    break;
                                default:
                                    newMessage = String.format("%s取消了自己的排麦", userName);
                                    break;
                            }
                        }

                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                        holder.mMessage.setText(newMessage);
                        holder.mUserHead.setTag(null);
                    }
                    break;

                case Message_ChangeMic:
                case Message_MultiChangeMic:
                case Message_X_ChangeMic:
                    if (message instanceof MicMessage) {
                        MicMessage msg = (MicMessage) message;
                        String newMessage = "";
                        String temp = "";
                        // Uses the same reason table as Message_CancelMic, but builds it from
                        // mDownUser. Show and Multi rooms both take the mic wording.
                        if (null != msg.mDownUser) {
                            if (isMe(msg.mDownUser)) {
                                userName = mContext.getResources().getString(R.string.room_me);
                            } else {
                                userName = msg.mDownUser.getFullName();
                            }

                            loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                    holder.mUserHead, options);
                            temp = mContext.getString(R.string.room_sys_message_nick);
                            initSysText(true, holder);
                            switch (msg.mReason) {
                                case USER_CANCEL_MIC:
                                    if (mRoomClass == Room.RoomClass.Show || mRoomClass == Room.RoomClass.Multi) {
                                        newMessage = String.format("%s下麦了", userName);
                                    } else {
                                        newMessage = String.format("%s结束了自己的演唱", userName);
                                    }
                                    break;

                                case USER_CANCEL_MIC_QUEUE:
                                    newMessage = String.format("%s取消了自己的排麦", userName);
                                    break;

                                case SERVER_CANCEL_HB_DIE:
                                    if (mRoomClass == Room.RoomClass.Show || mRoomClass == Room.RoomClass.Multi) {
                                        newMessage = String.format("表演者连接异常，已下麦", userName);
                                    } else {
                                        newMessage = String.format("表演者连接异常，已结束演唱", userName);
                                    }
                                    break;

                                case SERVER_CANCEL_NO_HB:
                                    newMessage = String.format("%s 上麦失败", userName);
                                    break;

                                case SERVER_CANCEL_USERLEAVE:
                                case USER_CANCEL_WEAK_NET:
                                    if (mRoomClass == Room.RoomClass.Show || mRoomClass == Room.RoomClass.Multi) {
                                        // The "me" check in this reason looks at msg.mDownUser,
                                        // like the name elsewhere in this case.
                                        if (isMe(msg.mDownUser)) {
                                            newMessage = String.format("网络不好，你已下麦");
                                        } else {
                                            newMessage = String.format("表演者连接异常，已下麦");
                                        }
                                    } else {
                                        if (isMe(msg.mDownUser)) {
                                            newMessage = String.format("网络不好，已结束你的演唱");
                                        } else {
                                            newMessage = String.format("表演者连接异常，已结束演唱");
                                        }
                                    }
                                    break;

                                case SERVER_TIME_END:
                                    if (mRoomClass == Room.RoomClass.Show || mRoomClass == Room.RoomClass.Multi) {
                                        newMessage = String.format("%s已下麦", userName);
                                    } else {
                                        newMessage = String.format("%s完成了演唱", userName);
                                    }
                                    break;

                                case NO_USER_ON_MIC:
                                    if (mRoomClass == Room.RoomClass.Show || mRoomClass == Room.RoomClass.Multi) {
                                        newMessage = String.format("%s下麦了", userName);
                                    } else {
                                        newMessage = String.format("%s结束了自己的演唱", userName);
                                    }
                                    break;

                                case ADMIN_CANEL_MIC:
                                    if (mRoomClass == Room.RoomClass.Show || mRoomClass == Room.RoomClass.Multi) {
                                        newMessage = String.format("管理员让%s下麦了", userName);
                                    } else {
                                        newMessage = String.format("管理员结束了%s的演唱", userName);
                                    }
                                    break;

                                case ADMIN_CANCEL_MIC_QUEUE:
                                    newMessage = String.format("管理员取消了%s的排麦", userName);
                                    break;
                                default:
                                    newMessage = String.format("%s取消了自己的排麦", userName);
                                    break;
                            }

                            // A non-empty experience message is appended after a comma. For
                            // example, a Normal room, reason SERVER_TIME_END, user "Ann" and
                            // experience "+5" give "Ann完成了演唱, +5".
                            if (!TextUtils.isEmpty(msg.mDownUser.mExperienceMsg)) {
                                newMessage = String.format("%s, %s", newMessage, msg.mDownUser.mExperienceMsg);
                            }
                        }

                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                        holder.mMessage.setText(newMessage);
                        holder.mUserHead.setTag(null);
                    }
                    break;

                case Message_ServerSys:
                    if (message instanceof SimpleMessage) {
                        SimpleMessage msg = (SimpleMessage) message;
                        initSysText(true, holder);
                        // mMsg is set as the text for both branches. Only a vehicle-flagged
                        // message with a user becomes a user row: the user's vehicle icon goes to
                        // the right image, and the title gets level, auth and pendant. Everything
                        // else is a system row whose title is mMsgType when that is non-empty.
                        String newMessage = msg.mMsg;
                        holder.mMessage.setText(newMessage);
                        if (null != msg.mUser && msg.mFlag == LiveMessage.Message_Flag.Message_Vehicle) {
                            holder.mRightImage.setVisibility(View.VISIBLE);
                            loader.displayImage(msg.mUser.gift.icon, holder.mRightImage, optionsGift);

                            if (!TextUtils.isEmpty(message.mUser.getFace(User.FACE_SIZE.SIM))) {
                                loader.displayImage(message.mUser.getFace(User.FACE_SIZE.SIM), holder.mUserHead, options);
                            }

                            if (isMe(message.mUser)) {
                                userName = mContext.getString(R.string.room_me);
                            } else {
                                userName = message.mUser.getFullName();
                            }
                            TitleController.getInstance("房间(座驾进入房间消息)", holder.mItemView.findViewById(R.id.ll_title))
                                    .lowKey(message.mUser.getExtension().lowkey, message.mUser.getExtension().peerage_lowkey, message.mUser.getExtension().roomvip_lowkey)
                                    .title(userName, titleSize, titleColor).level(message.mUser.mLevel).auth(message.mUser.authIcon).pendant(holder.mItemView.findViewById(R.id.pv),message.mUser.getExtension(),RoomUtils.isVipUser(room, message.mUser == null ? null :message.mUser.mUid),false);
                            holder.mUserHead.setTag(message.mUser);
                        } else {
                            loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                    holder.mUserHead, options);
                            String temp = mContext.getString(R.string.room_sys_message_nick);
                            if (!TextUtils.isEmpty(msg.mMsgType)) {
                                temp = msg.mMsgType;
                            }
                            TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                            holder.mUserHead.setTag(null);
                        }
                    }
                    break;

                // The following mic and song notices share one pattern: system avatar, system
                // nickname title under the room_tip label, and the message's own mMsg as text. The
                // head tag stays null from initView.
                case Message_SwitchMedia:
                    if (message instanceof MicMessage) {
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        String temp = mContext.getString(R.string.room_sys_message_nick);
                        TitleController.getInstance(mContext.getResources().getString(R.string.room_tip), holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                        holder.mMessage.setText(((MicMessage) message).mMsg);
                    }
                    break;

                case Message_MultiMedia:
                    if (message instanceof SimpleMessage) {
                        SimpleMessage msg = (SimpleMessage) message;
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        String temp = mContext.getString(R.string.room_sys_message_nick);
                        if (!TextUtils.isEmpty(msg.mMsgType)) {
                            temp = msg.mMsgType;
                        }
                        initSysText(true, holder);
                        String newMessage = msg.mMessage;
                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                        holder.mMessage.setText(newMessage);
                        holder.mUserHead.setTag(null);
                    }
                    break;

                case Message_MultiInviteMic:
                    if (message instanceof MicMessage) {
                        MicMessage msg = (MicMessage) message;
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        String temp = mContext.getString(R.string.room_sys_message_nick);
                        initSysText(true, holder);
                        String newMessage = msg.mMsg;
                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                        holder.mMessage.setText(newMessage);
                        holder.mUserHead.setTag(null);
                    }
                    break;

                case Message_X_ReqMic:
                    if (message instanceof MicMessage) {
                        MicMessage msg = (MicMessage) message;
                        String newMessage = mContext.getResources().getString(R.string.room_getmic);
                        String temp = "";
                        if (null != msg.mUser) {
                            loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                    holder.mUserHead, options);
                            temp = mContext.getString(R.string.room_sys_message_nick);
                            initSysText(true, holder);

                            // Only Multi rooms switch to the req_mic_start format with the user's
                            // name, or with room_me for the viewer. Other classes keep the plain
                            // room_getmic string.
                            if (mRoomClass == Room.RoomClass.Multi) {
                                if (isMe(msg.mUser)) {
                                    newMessage = mContext.getResources().getString(R.string.req_mic_start, mContext.getResources()
                                            .getString(R.string.room_me));
                                } else {
                                    newMessage = mContext.getResources().getString(R.string.req_mic_start, msg.mUser.getFullName());
                                }
                            }
                        }

                        TitleController.getInstance(mContext.getResources().getString(R.string.room_tip), holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                        holder.mMessage.setText(newMessage);
                        holder.mUserHead.setTag(null);
                    }
                    break;

                case Message_X_InviteMic:
                case Message_X_ConfirmMic:
                    if (message instanceof MicMessage) {
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        String temp = mContext.getString(R.string.room_sys_message_nick);
                        TitleController.getInstance(mContext.getResources().getString(R.string.room_tip), holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                        // Invite and confirm overwrite the text only when mMsg is non-empty. An
                        // empty one leaves the blank text set by initView.
                        if (!TextUtils.isEmpty(((MicMessage) message).mMsg)) {
                            holder.mMessage.setText(((MicMessage) message).mMsg);
                        }
                    }
                    break;

                case Message_Sing_Ready: {
                    loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                            holder.mUserHead, options);
                    String temp = mContext.getString(R.string.room_sys_message_nick);
                    TitleController.getInstance(mContext.getResources().getString(R.string.room_tip), holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                    holder.mMessage.setText(((MicMessage) message).mMsg);
                    break;
                }

                case Message_X_Choose_Song:
                    if (message instanceof MicMessage) {
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        String temp1 = mContext.getString(R.string.room_sys_message_nick);
                        TitleController.getInstance(mContext.getResources().getString(R.string.room_tip), holder.mItemView.findViewById(R.id.ll_title)).title(temp1, titleSize, titleColor);
                        holder.mMessage.setText(((MicMessage) message).mMsg);
                    }
                    break;

                case Message_Song_End:
                    if (message instanceof MicMessage) {
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        String temp1 = mContext.getString(R.string.room_sys_message_nick);
                        TitleController.getInstance(mContext.getResources().getString(R.string.room_tip), holder.mItemView.findViewById(R.id.ll_title)).title(temp1, titleSize, titleColor);
                        holder.mMessage.setText(((MicMessage) message).mMsg);
                    }
                    break;

                case Message_X_Adjust_Song:
                    if (message instanceof MicMessage) {
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        String temp1 = mContext.getString(R.string.room_sys_message_nick);
                        TitleController.getInstance(mContext.getResources().getString(R.string.room_tip), holder.mItemView.findViewById(R.id.ll_title)).title(temp1, titleSize, titleColor);
                        holder.mMessage.setText(((MicMessage) message).mMsg);
                    }
                    break;

                case Message_X_Cancel_Song:
                    if (message instanceof MicMessage) {
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        String temp1 = mContext.getString(R.string.room_sys_message_nick);
                        TitleController.getInstance(mContext.getResources().getString(R.string.room_tip), holder.mItemView.findViewById(R.id.ll_title)).title(temp1, titleSize, titleColor);
                        if (!TextUtils.isEmpty(((MicMessage) message).mMsg)) {
                            holder.mMessage.setText(message.mMsg);
                        }
                    }
                    break;

                // Adjust-mic rows show the message's own mMsg under the system nickname title,
                // with the system avatar and a null head tag.
                case Message_AdjustMic:
                    if (message instanceof MicMessage) {
                        MicMessage msg = (MicMessage) message;
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        String temp1 = mContext.getString(R.string.room_sys_message_nick);
                        initSysText(true, holder);
                        String newMessage = msg.mMsg;
                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(temp1, titleSize, titleColor);
                        holder.mMessage.setText(newMessage);
                        holder.mUserHead.setTag(null);
                    }
                    break;

                case Message_KickUser:
                    if (message instanceof SimpleMessage) {
                        SimpleMessage msg = (SimpleMessage) message;
                        String newMessage = "";
                        String temp = "";
                        // The kicked-out sentence names the user, or room_me for the viewer. The
                        // title is the system nickname when mUser exists and empty otherwise.
                        if (null != msg.mUser) {
                            if (isMe(msg.mUser)) {
                                newMessage = String.format("%s 被管理员请出房间", mContext.getResources().getString(R.string.room_me));
                            } else {
                                newMessage = String.format("%s 被管理员请出房间", msg.mUser.getFullName());
                            }
                            loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                    holder.mUserHead, options);
                            temp = mContext.getString(R.string.room_sys_message_nick);
                            initSysText(true, holder);
                        }
                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                        // When livegame equals "tibao", the message's text field replaces the
                        // kicked-out sentence.
                        if ("tibao".equals(msg.livegame)) {
                            holder.mMessage.setText(msg.text);
                        } else {
                            holder.mMessage.setText(newMessage);
                        }
                        holder.mUserHead.setTag(null);
                    }
                    break;
                case Message_MultiPkInvite:
                    if (message instanceof McPkMessage) {
                        McPkMessage msg = (McPkMessage) message;
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        String temp = mContext.getString(R.string.room_sys_message_nick);
                        String newMessage = "";
                        String PkFrom = "";
                        String PkTo = "";
                        // Side names come from mNickname, and "我" is used for the viewer. If the
                        // viewer started the PK, from is "我"; if the viewer is the target, to is
                        // "我". For example, the viewer as target with starter "Ann" gives
                        // "Ann发起了和我的PK". If either side is null, both names stay empty and only
                        // the fixed words remain.
                        if (null != msg.from && null != msg.to) {
                            if (Session.getCurrentAccount().uid.equalsIgnoreCase(msg.from.mUid)) {
                                PkFrom = "我";
                                PkTo = msg.to.mNickname;
                            } else if (Session.getCurrentAccount().uid.equalsIgnoreCase(msg.to.mUid)) {
                                PkFrom = msg.from.mNickname;
                                PkTo = "我";
                            } else {
                                PkFrom = msg.from.mNickname;
                                PkTo = msg.to.mNickname;
                            }
                        }
                        newMessage = PkFrom + "发起了和" + PkTo + "的PK";
                        holder.mMessage.setText(newMessage);
                        holder.mUserHead.setTag(null);
                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                    }
                    break;
                case Message_MultiPkConfirm:
                    if (message instanceof McPkMessage) {
                        McPkMessage msg = (McPkMessage) message;
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        String temp = mContext.getString(R.string.room_sys_message_nick);
                        String newMessage = "";
                        // Built from the target's nickname alone and worded as a refusal of the
                        // viewer's PK.
                        newMessage = msg.to.mNickname + "拒绝了我发起的PK";
                        holder.mMessage.setText(newMessage);
                        holder.mUserHead.setTag(null);
                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                    }
                    break;
                case Message_MultiPkCancel:
                    if (message instanceof McPkMessage) {
                        McPkMessage msg = (McPkMessage) message;
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        String temp = mContext.getString(R.string.room_sys_message_nick);
                        String newMessage = "";
                        String uid = Session.getCurrentAccount().uid;
                        // Only the starter sees action-based text. No and OnLine give the viewer's
                        // cancel line, OVERTIME gives the busy line, and any other value leaves
                        // the text empty. Everyone else sees "<starter>发起的PK未接受".
                        if (null != msg.from && null != msg.to) {
                            if (uid.equalsIgnoreCase(msg.from.mUid)) {
                                switch (msg.mPkDissConnAction) {
                                    case No:
                                    case OnLine:
                                        newMessage = "我取消了PK";
                                        break;
                                    case OVERTIME:
                                        newMessage = "非常抱歉，对方正忙";
                                        break;
                                }
                            } else {
                                newMessage = msg.from.mNickname + "发起的PK未接受";
                            }
                        }
                        holder.mMessage.setText(newMessage);
                        holder.mUserHead.setTag(null);
                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                    }
                    break;
                case Message_MultiInviteRoom:
                    if (message instanceof MicMessage) {
                        MicMessage msg = (MicMessage) message;
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        String temp = mContext.getString(R.string.room_sys_message_nick);
                        String newMessage = "";
                        String fromB = "";
                        String toB = "";
                        // Same naming rule as the PK invite: the viewer appears as "我" on
                        // whichever side they are. Null sides leave both names empty around the
                        // fixed invite words.
                        if (null != msg.from && null != msg.to) {
                            if (Session.getCurrentAccount().uid.equalsIgnoreCase(msg.from.mUid)) {
                                fromB = "我";
                                toB = msg.to.mNickname;
                            } else if (Session.getCurrentAccount().uid.equalsIgnoreCase(msg.to.mUid)) {
                                fromB = msg.from.mNickname;
                                toB = "我";
                            } else {
                                fromB = msg.from.mNickname;
                                toB = msg.to.mNickname;
                            }
                        }
                        newMessage = fromB + "邀请" + toB + "进行房间连麦";
                        holder.mMessage.setText(newMessage);
                        holder.mUserHead.setTag(null);
                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                    }
                    break;
                case Message_MultiConfirmRoom:
                    if (message instanceof MicMessage) {
                        MicMessage msg = (MicMessage) message;
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        String temp = mContext.getString(R.string.room_sys_message_nick);
                        String newMessage = "";
                        newMessage = msg.to.mNickname + "拒绝了你的房间邀请";
                        holder.mMessage.setText(newMessage);
                        holder.mUserHead.setTag(null);
                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                    }
                    break;
                case Message_MultiCancelRoom:
                    if (message instanceof MicMessage) {
                        MicMessage msg = (MicMessage) message;
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        String temp = mContext.getString(R.string.room_sys_message_nick);
                        String newMessage = "";
                        String uid = Session.getCurrentAccount().uid;
                        // Same split as the PK cancel, except that only OnLine and OVERTIME map to
                        // text here. The starter with any other action gets an empty line.
                        if (null != msg.from && null != msg.to) {
                            if (uid.equalsIgnoreCase(msg.from.mUid)) {
                                switch (msg.mRoomDissConnAction) {
                                    case OnLine:
                                        newMessage = "我取消了房间连麦";
                                        break;
                                    case OVERTIME:
                                        newMessage = "非常抱歉，对方正忙";
                                        break;
                                }
                            } else {
                                newMessage = msg.from.mNickname + "的房间连麦未接受";
                            }
                        }
                        holder.mMessage.setText(newMessage);
                        holder.mUserHead.setTag(null);
                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                    }
                    break;
                case Message_MultiDisconnectRoom:
                    if (message instanceof MicMessage) {
                        MicMessage msg = (MicMessage) message;
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        String temp = mContext.getString(R.string.room_sys_message_nick);
                        String newMessage = "";
                        // The operator is found by opuid. The viewer gets the first-person line.
                        // Otherwise the side whose uid matches opuid is named, falling back to to.
                        // Text, tag and title are written only when both sides exist.
                        if (null != msg.from && null != msg.to) {
                            String uid = Session.getCurrentAccount().uid;
                            if (uid.equalsIgnoreCase(msg.opuid)) {
                                newMessage = "我断开了房间连麦";
                            } else {
                                User opUser = msg.from.mUid.equalsIgnoreCase(msg.opuid) ? msg.from : msg.to;
                                newMessage = opUser.mNickname + "断开了房间连麦";
                            }
                            holder.mMessage.setText(newMessage);
                            holder.mUserHead.setTag(null);
                            TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                        }
                    }
                    break;
                case Message_Family:
                    if (message instanceof ClubMessage) {
                        ClubMessage clubmsg = (ClubMessage) message;
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        String temp = mContext.getString(R.string.room_sys_message_nick);
                        initSysText(true, holder);
                        // The text falls back in order: a non-empty mMsg first, then wording for
                        // mType. A type not listed leaves the club message's mUid as the text.
                        String newMessage = clubmsg.mUid;
                        if (!TextUtils.isEmpty(clubmsg.mMsg))
                            newMessage = clubmsg.mMsg;
                        else {
                            switch (clubmsg.mType) {
                                case APPLY:
                                    newMessage = String.format("%s 申请加入 %s 家族", clubmsg.mClubUser.getFullName(), clubmsg.mClub.mName);
                                    break;
                                case JOIN:
                                case APPLY_AGREE:
                                    if (isMe(clubmsg.mClubUser))
                                        newMessage = String.format("恭喜您已经通过家族长审核，成功加入 %s", clubmsg.mClub.mName);
                                    else
                                        newMessage = String.format("欢迎 %s 加入 %s", clubmsg.mClubUser.getFullName(), clubmsg.mClub.mName);
                                    break;
                                case APPLY_DISAGREE:
                                    if (isMe(clubmsg.mClubUser))
                                        newMessage = String.format("很抱歉，您未被允许加入 %s 。再去别的家族试试吧", clubmsg.mClub.mName);
                                    else
                                        newMessage = String.format("%s 没有被管理员允许加入 %s ", clubmsg.mClubUser.getFullName(), clubmsg.mClub.mName);
                                    break;
                                case LEAVE_By_User:
                                    newMessage = String.format("%s 已退出家族", clubmsg.mClubUser.getFullName());
                                    break;
                                case LEAVE_By_Admin:
                                    if (isMe(clubmsg.mClubUser))
                                        newMessage = String.format("您被 %s 家族解除了家族关系", clubmsg.mClub.mName);
                                    else
                                        newMessage = String.format("%s 被 %s 家族解除了家族关系", clubmsg.mClubUser.getFullName(), clubmsg.mClub.mName);
                                    break;
                                case DISSOLVE:
                                    newMessage = "该家族被家族长解散";
                                    break;
                            }

                        }
                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                        holder.mMessage.setText(newMessage);
                        holder.mUserHead.setTag(null);
                    }
                    break;
                case Message_Share_Room:
                case Message_Follow_User:
                    if (message instanceof ActionMessage) {
                        ActionMessage msg = (ActionMessage) message;
                        // Rows with a sender use that sender's face URL and a gold colour for both
                        // text and title, and the viewer's own name is shown as "我". Rows without
                        // a sender keep the state initView left.
                        if (msg.mFrom != null) {
                            loader.displayImage(msg.mFrom.mFace,
                                    holder.mUserHead, options);
                            String showName;
                            if (Session.getCurrentAccount().uid.equals(msg.mFrom.mUid)) {
                                showName = "我";
                            } else {
                                showName = msg.mFrom.mNickname;
                            }
                            holder.mMessage.setTextColor(Color.parseColor("#D1A74F"));
                            // Dispatches on mActionType rather than mKey, so the content helper
                            // follows the action type carried inside the message.
                            switch (msg.mActionType) {
                                case Message_Share_Room:
                                    showShareRoomContent(msg, holder);
                                    break;
                                case Message_Follow_User:
                                    showFollowUserContent(msg, holder);
                                    break;
                            }
                            TitleController.getInstance("房间(超链接消息)", holder.mItemView.findViewById(R.id.ll_title)).
                                    lowKey(msg.mFrom.getExtension().lowkey, msg.mFrom.getExtension().peerage_lowkey, msg.mFrom.getExtension().roomvip_lowkey)
                                    .title(showName, titleSize, Color.parseColor("#D1A74F") ).pendant(holder.mItemView.findViewById(R.id.pv), msg.mFrom.getExtension(),RoomUtils.isVipUser(room, msg.mFrom == null ? null : msg.mFrom.mUid), true);
                        }


                    }
                    break;
                case Message_Box_Game: {
                    if (message instanceof ActionMessage) {
                        ActionMessage msg = (ActionMessage) message;
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        String temp = mContext.getString(R.string.room_sys_message_nick);
                        // A route turns the action message into a GuangchangMessage, so the same
                        // span builder as the hall branch is reused. With no route the text stays
                        // blank under the system title.
                        if (null != msg.route) {
                            GuangchangMessage m = new GuangchangMessage();
                            m.content = msg.mMessage;
                            m.actionText = msg.mActionText;
                            m.mItem = msg.route;
                            showBoxGameContent(m, holder);
                        }
                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                        holder.mUserHead.setTag(null);
                    }
                    break;
                }
                case Message_Control_Mic: {
                    if (message instanceof MicMessage) {
                        MicMessage msg = (MicMessage) message;
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        String temp = mContext.getString(R.string.room_sys_message_nick);
                        String newMessage = msg.mMsg;
                        initSysText(true, holder);
                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                        holder.mMessage.setText(newMessage);
                        holder.mUserHead.setTag(null);
                    }
                    break;
                }
                case Message_Game: {
                    // Game, live-game and Ac-game rows are plain system rows whose text is the
                    // message's own display field.
                    if (message instanceof GameMessage) {
                        GameMessage msg = (GameMessage) message;
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        String temp = mContext.getString(R.string.room_sys_message_nick);
                        initSysText(true, holder);
                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                        holder.mUserHead.setTag(null);
                        holder.mMessage.setText(msg.mShowText);
                    }
                }
                break;
                case Message_Live_Game:
                case Message_Ac_Game: {
                    if (message instanceof LiveGameMessage) {
                        LiveGameMessage msg = (LiveGameMessage) message;
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM),
                                holder.mUserHead, options);
                        String temp = mContext.getString(R.string.room_sys_message_nick);
                        initSysText(true, holder);
                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title)).title(temp, titleSize, titleColor);
                        holder.mUserHead.setTag(null);
                        holder.mMessage.setText(msg.text);
                    }
                }
                break;
            }
        }
    }

    /**
     * The clickable part starts right after the fixed phrase and covers the two spaces plus the
     * action text. The phrase is 5 characters, so action text "go" makes the span run from 5 to 9
     * of "分享了房间  go". A tap opens OnekeyShare for this adapter's room.
     */
    private void showShareRoomContent(ActionMessage msg, ViewHolder holder) {
        final String txt = "分享了房间";
        String newstr = txt + "  " + msg.mActionText;
        SpannableStringBuilder builder = new SpannableStringBuilder(newstr);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ED6B82"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                new OnekeyShare(room, context).show();
            }
        }, txt.length(), newstr.length(), 17);
        // LinkMovementMethod is what lets the text view pass taps to the ClickableSpan. setMessage
        // resets the method to null on every bind, so only rows that need it keep it.
        holder.mMessage.setMovementMethod(LinkMovementMethod.getInstance());
        holder.mMessage.setText(builder);
    }

    /**
     * The phrase names the target, or reads "关注了我" when the target is the viewer. Already-followed
     * messages show only the phrase. Otherwise the action text after two spaces becomes a link
     * that sends a follow request.
     */
    private void showFollowUserContent(final ActionMessage msg, final ViewHolder holder) {
        ULog.out("roommsg.showFollowUserContent.isFollow:" + msg.isFollow);
        final String txt;
        if (msg.mTo.mUid.equals(Session.getCurrentAccount().uid)) {
            txt = "关注了我";
        } else {
            txt = "关注了 (" + msg.mTo.mNickname + ")";
        }
        holder.mMessage.setText(txt);
        if (msg.isFollow) {
            holder.mMessage.setText(txt);
        } else {
            String newstr = txt + "  " + msg.mActionText;
            SpannableStringBuilder builder = new SpannableStringBuilder(newstr);
            final String s = txt;
            builder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#ED6B82"));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    // Only a LiveRoomActivity host can follow; anywhere else the tap does nothing.
                    // The activity's mic lookup for the target is passed to the follow request
                    // together with the "rid" label and room.rid.
                    if (context instanceof LiveRoomActivity) {
                        LiveRoomActivity activity = (LiveRoomActivity) context;
                        LiveObjectController.LiveObjectIndex roomUser = activity.findMicUser(msg.mTo.mUid);
                        ULog.out("roommsg.关注用户（消息体）：" + roomUser);
                        UserRelationship userRelationship = new UserRelationship();
                        userRelationship.follow(msg.mTo.mUid, "rid", room.rid, roomUser);
                        userRelationship.setListener(new SimpleRequestListener() {
                            @Override
                            public void onRequestFinished(RequestObj rObj) {
                                super.onRequestFinished(rObj);
                                ToastUtil.showShort("关注成功");
                                // This marks the message object itself, so later binds of the same
                                // message take the plain-text branch above. The text is set only
                                // while the captured holder still shows this message.
                                msg.isFollow = true;
                                if (holder.mMessage.getTag() == msg) {
                                    holder.mMessage.setText(s);
                                }
                            }
                        });
                    }
                }
            }, txt.length(), newstr.length(), 17);
            // Tagging the text view with this message is what the request callback checks before
            // rewriting the row. If the row has since been recycled, initView or another bind has
            // changed the tag.
            holder.mMessage.setTag(msg);
            holder.mMessage.setMovementMethod(LinkMovementMethod.getInstance());
            holder.mMessage.setText(builder);
        }
    }

    /**
     * A null message leaves the row untouched. Otherwise the link covers everything after content,
     * that is the two spaces and actionText. A tap hands the message's item to
     * UIUtils.GuangChangItemEntry with the activity.
     */
    private void showBoxGameContent(final GuangchangMessage msg, final ViewHolder holder) {
        ULog.out("showBoxGameContent.msg:" + msg);
        if (null != msg) {
            String newstr = msg.content + "  " + msg.actionText;
            SpannableStringBuilder builder = new SpannableStringBuilder(newstr);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#ED6B82"));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    UIUtils.GuangChangItemEntry(context, msg.getChuangChangItem(), true);
                }
            }, msg.content.length(), newstr.length(), 17);
            holder.mMessage.setMovementMethod(LinkMovementMethod.getInstance());
            holder.mMessage.setText(builder);
        }
    }

    private Handler handle = new Handler();

    /**
     * Menu item types carried in AlertAdapter.MenuItem and switched on in the callback of the
     * showDialog menu.
     */
    private final static int TYPE_ADD_HOSTMIC = 9;
    private final static int TYPE_DEL_HOSTMIC = 10;
    private final static int TYPE_SHOW_DIALOG = 1;
    /**
     * The hosting activity from the constructor. The span click handlers and the host-mic code use
     * it and test it for LiveRoomActivity.
     */
    private FragmentActivity context;

    /**
     * A user currently on the mic is refused with a toast. That check only applies when the host
     * is a LiveRoomActivity; with another host the request goes ahead.
     */
    private void addOrDelHostMic(User user) {
        if (null != user && context instanceof LiveRoomActivity) {
            LiveRoomActivity activity = (LiveRoomActivity) context;
            if (activity.isInMic(user.mUid)) {
                Toaster.showLongToast(R.string.set_hostmic_error_inmic);
                return;
            }
        }
        // The relationship object and its listener are created once and reused. Every later add or
        // delete reports through the same callback, which tells them apart by API key and shows an
        // error string on failure.
        if (null == mHostMicRelation) {
            mHostMicRelation = new UserRelationship();
            // 设置特殊用户返回监听
            mHostMicRelation.setListener(new SimpleRequestListener() {

                @Override
                public void onRequestFinished(RequestObj rObj) {
                    super.onRequestFinished(rObj);
                    switch (rObj.getAPIKey()) {
                        case APIKey_Add_HostMic:
                            Toaster.showLongAtCenter(mContext, "添加操作成功");
                            break;
                        case APIKey_Del_HostMic:
                            Toaster.showLongAtCenter(mContext, "删除操作成功");
                            break;
                        default:
                            break;
                    }

                }

                @Override
                public void onRequestFailed(RequestObj rObj) {
                    super.onRequestFailed(rObj);
                    Toaster.showLongAtCenter(mContext,
                            ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
                }
            });
        }
        // Toggles membership: a user already in the room's host-mic set is removed and anyone else
        // is added. Nothing is sent when the room does not support host mic or the user is null.
        if (RoomUtils.isSupportHostMic(room) && null != user) {
            if (RoomUtils.isHostMic(room, user.mUid)) {
                mHostMicRelation.delHostMic(user.mUid, room.rid);
            } else {
                mHostMicRelation.addHostMic(user.mUid, room.rid);
            }
        }
    }

    private Dialog mHostMicDialog;

    /**
     * Outcomes by case. The viewer in a room without host-mic support gets nothing. A supported
     * room may show a one-item menu. Any other user falls through to the plain user dialog. The
     * viewer never gets the user dialog from here.
     */
    public void showDialog(final User user) {
        if (null != user) {
            boolean isMe = user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid);
            boolean isSupportHost = RoomUtils.isSupportHostMic(room);
            if (isMe && !isSupportHost) {
                return;
            }

            if (isSupportHost) {
                final List<AlertAdapter.MenuItem> lists = new ArrayList<AlertAdapter.MenuItem>();
                // The menu holds at most one item, and only for the viewer who is a room admin or
                // already host mic. It offers delete when they are already host mic and add
                // otherwise.
                if (isMe && (RoomUtils.isAdminUser(room, Session.getCurrentAccount().uid) || RoomUtils.isHostMic(room, user.mUid))) {
                    if (RoomUtils.isHostMic(room, user.mUid)) {
                        lists.add(new AlertAdapter.MenuItem(mContext.getString(R.string.del_hostmic), TYPE_DEL_HOSTMIC, 0));
                    } else {
                        lists.add(new AlertAdapter.MenuItem(mContext.getString(R.string.add_hostmic), TYPE_ADD_HOSTMIC, 0));
                    }
                }

                if (lists.size() > 0) {
                    mHostMicDialog = MMAlert.showMenuItemListView(mContext, null, lists, null, true,
                            new MMAlert.onItemClickListener() {

                                @Override
                                public void onClick(int whichButton, AlertAdapter.MenuItem item) {
                                    // The stored dialog is cleared on any choice before the item
                                    // type is acted on.
                                    mHostMicDialog = null;
                                    switch (item.itemType) {
                                        case TYPE_SHOW_DIALOG:
                                            LiveDialogUtil.showUserDialog(mContext, user, room);
                                            break;
                                        case TYPE_ADD_HOSTMIC:
                                        case TYPE_DEL_HOSTMIC:
                                            addOrDelHostMic(user);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                    return;
                }
            }
            // Reached when host mic is unsupported or the menu came out empty. For example, the
            // viewer in a supported room without admin or host-mic status lands here and, being
            // the viewer, gets no dialog.
            if (!isMe) {
                LiveDialogUtil.showUserDialog(mContext, user, room);
            }
        }
    }

    /**
     * Tags that are not a User, including the null left by system rows, are ignored. A registered
     * multi-click listener takes the tap instead of showDialog.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ULog.d(TAG, "Message adapter v: " + v + "; tag: " + v.getTag());
            if (null != v.getTag() && v.getTag() instanceof User) {
                User user = (User) v.getTag();
                ULog.d(TAG, "get user: " + user);
                if (null != RoomMessgeAdapter.this.onMultiClickListener) {
                    onMultiClickListener.onAvatarClick(user);
                } else {
                    showDialog(user);
                }
            }
        }
    };

    /**
     * Item types chosen from the constructor flag. Only GIFT changes rendering in setMessage,
     * where it selects the gift-record title branch.
     */
    public enum ITEM_TYPE {ALL, SEC, GIFT, NORMAL}

    private ITEM_TYPE mItemType = ITEM_TYPE.NORMAL;
    private UserRelationship mHostMicRelation = null;

    /**
     * Holders are built only when a row is inflated, so settings made here, such as turning on
     * isShowGif, stay for every later message the row shows.
     */
    private ViewHolder createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.mItemView = convertView;
        holder.mUserHead = (ImageView) convertView.findViewById(R.id.room_img_usericon);
        holder.mMessage = (EmojiTextView) convertView.findViewById(R.id.room_message_message);
        holder.mMessage.isShowGif = true;
        holder.mRightImage = (ImageView) convertView.findViewById(R.id.room_item_right);
        return holder;
    }

    /**
     * Puts the row back into a neutral state: placeholder avatar, both tags null, empty text and a
     * hidden right image. Cases that skip a field show this default instead of stale data.
     */
    private void initView(ViewHolder holder) {
        if (null != holder) {
            try {
                holder.mUserHead.setImageResource(R.drawable.default_ovaled);
            } catch (OutOfMemoryError e) {
                System.gc();
            }
            holder.mUserHead.setTag(null);
            holder.mMessage.setTag(null);
            holder.mMessage.setText("");
            holder.mRightImage.setVisibility(View.GONE);
            initSysText(false, holder);
        }
    }

    private static class ViewHolder {
        public View mItemView;
        public ImageView mUserHead;
        public ImageView mRightImage;
        public EmojiTextView mMessage;
    }

    /**
     * Positions outside the list are ignored. Only chat, gift, join, server-system and room-game
     * rows are forwarded; taps on mic, PK, family and other system rows do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < mList.size()) {
            if (null != onListener) {
                LiveMessage message = mList.get(position);
                switch (message.mKey) {
                    case Message_Talk:
                    case Message_STalk:
                    case Message_Gift_Vehicle:
                    case Message_Gift:
                    case Message_Join:
                    case Message_ServerSys:
                    case Message_Room_Game_Msg:
                        onListener.OnItemClick(message, mFlag);
                        break;
                }
            }
        }
    }

    public OnRoomMessageClickListener getListener() {
        return onListener;
    }

    public void setListener(OnRoomMessageClickListener onListener) {
        this.onListener = onListener;
    }

    /**
     * Reads the Integer position tag set in getView. A position at or beyond the current list
     * size, as after the list shrank, is ignored.
     */
    @Override
    public void onClick(View v) {
        if (null != v.getTag()) {
            if (null != onListener) {
                int pos = (Integer) v.getTag();
                if (pos < mList.size()) {
                    LiveMessage message = mList.get(pos);
                    onListener.OnItemIconClick(message, mFlag);
                }
            }
        }
    }


    public String getRoomUid() {
        return mRoomUid;
    }

    /**
     * Changes which user isAdminUser treats as admin for join and leave rows bound afterwards. An
     * empty value means nobody is treated as admin.
     */
    public void setRoomUid(String mRoomUid) {
        this.mRoomUid = mRoomUid;
    }

    /**
     * Once set, avatar taps on user rows go to this listener and mOnClickListener no longer calls
     * showDialog. Setting null restores the dialog path.
     */
    public void setOnMultiClickListener(OnMultiClickListener listener) {
        this.onMultiClickListener = listener;
    }

    private OnMultiClickListener onMultiClickListener;

    /**
     * Receives the User taken from the avatar tag, so it only fires for rows whose case tagged the
     * head with a user.
     */
    public interface OnMultiClickListener {
        void onAvatarClick(User user);
    }
}
