/*
 * Binds room User records into list rows for either a mic-queue page or an audience page, picking
 * a row layout by theme and filling in avatar, name title, badge, media icon, queue position,
 * accompaniment text and action buttons. getView does all the binding, with ViewHolder caching the
 * row's views and several boolean flags, the list type and the theme, set through constructors and
 * setters, steering each branch. Taps on rows and buttons carry their position in view tags and go
 * through onClick to a UserItemClick listener, while chorus buttons post EventBus events directly.
 * addInviteFooterIfNeed may append a placeholder User, rendered as an invite footer, after an
 * asynchronous user-list request. The adapter also keeps one timer label, the first row's, in
 * full_live_mic_time, and clears it on data changes and timer teardown.
 */
package cn.symetix.gallavia.room;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.gallavia.blackbeauty.utils.RxViewUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.TimerListener;
import cn.symetix.gallavia.room.agora.event.MicEvent;
import cn.symetix.gallavia.room.agora.event.permission.RoomPermissionEvent;
import cn.symetix.gallavia.room.agora.utils.ColorFilterTransformation;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCController;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.widget.IdentityView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * onItemClick only logs; real click handling is in onClick, which every bound row, send-message
 * button and connect-mic button is wired to in getView.
 */
public class PeopleRoomAdapter extends ArrayListAdapter<User> implements AdapterView.OnItemClickListener, View.OnClickListener, TimerListener {
    private static final String TAG = "PeopleAdapter";

    /**
     * Chooses the page-specific branches in getView: MicList shows audio icons and uses the queue
     * title chain, while UserList uses grey-filtered avatars for offline users and adds the costs
     * text.
     */
    public enum FromPage {
        MicList, // 申请上麦列表
        UserList // 用户列表
    }

    /**
     * Set from screen width and density in initUserNameMaxWidth; the binding code in this class
     * does not read them.
     */
    private int mWWithTitle;
    private int mWNoTitle;
    private int mWOnPlayIcon;
    public FromPage fromPage;
    /**
     * When true, a user's mBanzou is shown as the signature line, the first row gets the playing
     * animation, and the title badge is limited to the 贵宾 case.
     */
    public boolean mShowBanzou = true;
    /**
     * Set only by the four-argument constructor; with it, VIP users lose the 贵宾 badge and rows can
     * show the 同意 button.
     */
    private boolean mIsConnectMic = false;
    private boolean isInvite = false;
    private boolean isSimple = false;
    private boolean showPos = false;
    private boolean hasAdmin = false;
    public boolean notShowGuibinTitleIcon;
    public boolean notShowFuguanTitleIcon;
    public boolean showIdentity;
    /**
     * Defaults to Watcher_List; it decides the second-stage title override, whether costs text is
     * shown, and whether Watcher_Friends_List forces users online.
     */
    private SimpleUserListFragment.UserListType mType = SimpleUserListFragment.UserListType.Watcher_List;
    int i = 0;

    private Room mRoom;
    private boolean hasInviteFooter;
    private User inviteUser;
    /**
     * Holder uid for the invite placeholder item, also used as the footer view's tag so that
     * getView never reuses that view as a normal row.
     */
    protected String INVITE_USER_HOLDER_ID = "InviteUserHolder";

    public void setHasInviteFooter(boolean has) {
        hasInviteFooter = has;
    }

    /**
     * Delegates to the five-argument constructor, passing isSimple in its showPos slot and
     * showSellText as showSellingText.
     */
    public PeopleRoomAdapter(FromPage fromPage, Activity activity, boolean isSimple, Room room, boolean showSellText, boolean showPos) {
        this(fromPage, activity, isSimple, room, showSellText);
    }

    public int mCurrentTheme = -1;
    /**
     * Connect-mic variant: the queue position and the accompaniment text are both off, and
     * connetMic turns on the 同意 button path in getView.
     */
    public PeopleRoomAdapter(FromPage fromPage, Activity activity, Room room, boolean connetMic) {
        super(activity);
        this.fromPage = fromPage;
        this.showPos = false;
        this.mRoom = room;
        mShowBanzou = false;
        this.mIsConnectMic = connetMic;
        initUserNameMaxWidth();
    }

    /**
     * 0 selects the white row layout, 1 the dark one, and -1 or any other value the default
     * layout; set it before rows are bound.
     */
    public void setCurrentTheme(int theme) {
        mCurrentTheme = theme;
    }

    /**
     * 排麦界面使用的adapter
     *
     * @param fromPage
     * @param activity
     * @param showPos         是否显示排麦位置
     * @param room
     * @param showSellingText 是否显示伴奏信息
     */
    public PeopleRoomAdapter(FromPage fromPage, Activity activity, boolean showPos, Room room, boolean showSellingText) {
        super(activity);
        this.fromPage = fromPage;
        this.showPos = showPos;
        this.mRoom = room;
        mShowBanzou = showSellingText;
        initUserNameMaxWidth();
    }

    /**
     * Appends the invite placeholder only when the footer is enabled, the host is an
     * ILiveRoomActivity, the current account holds the primary mic in a show-class room with a
     * video primary stream and no secondary stream, and the room needs no password. The
     * placeholder is added only once the asynchronous InviteUsers request finishes and contains
     * the primary mic user.
     */
    public void addInviteFooterIfNeed() {
        ULog.out("addInviteFooterIfNeed");
        if (!hasInviteFooter) return;
        // The placeholder User is created once and reused, so removeItem and addItem below act on
        // the same instance on every call.
        if (inviteUser == null) {
            inviteUser = new User();
            inviteUser.mUid = INVITE_USER_HOLDER_ID;
        }

        if (mContext instanceof ILiveRoomActivity) {
            final LiveObject primaryLiveObj = ((ILiveRoomActivity) mContext).findLiveObj(LiveObjectController.LiveObjectIndex.Primary);
            final LiveObject secondaryLiveObj = ((ILiveRoomActivity) mContext).findLiveObj(LiveObjectController.LiveObjectIndex.Secondary);
            if (((ILiveRoomActivity) mContext).findMicUser(Session.getCurrentAccount().uid) == LiveObjectController.LiveObjectIndex.Primary
                    && ((ILiveRoomActivity) mContext).getRoom().getRoomClass().isShow()
                    && primaryLiveObj != null && primaryLiveObj.isVideo() && secondaryLiveObj == null && !((ILiveRoomActivity) mContext).getRoom().needpwd) {
                // Show invite footer
                final RoomUserList roomUserList = new RoomUserList(RoomUserList.UserListType.InviteUsers);
                // Always fetched fresh, because a cached list could still contain or lack the
                // primary mic user.
                roomUserList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
                roomUserList.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj reqObj) {
                        // The comparison ignores case; if no entry matches, nothing is added and
                        // any placeholder already present stays where it is.
                        for (User user : roomUserList.mUserList) {
                            if (!user.mUid.equalsIgnoreCase(primaryLiveObj.getUser().mUid))
                                continue;
                            //Show Invite Footer
                            removeItem(inviteUser, false);
                            addItem(inviteUser, true);
                            break;
                        }
                    }
                });
                roomUserList.refreshPage();
            }
        }
    }

    /**
     * With a screen width of 1080 px and density 3.0, this gives mWOnPlayIcon 75, mWNoTitle 1080 -
     * 480 = 600 and mWWithTitle 1080 - 495 = 585.
     */
    private void initUserNameMaxWidth() {
        // Init the user name width
        int width = UIUtil.getInstance().getmScreenWidth();
        mWOnPlayIcon = (int) (25.0 * UIUtil.getInstance().getDensity());
        mWNoTitle = (int) (width - 80.0 * 2 * UIUtil.getInstance().getDensity());
        mWWithTitle = (int) (width - 82.5 * 2 * UIUtil.getInstance().getDensity());
    }

    /**
     * Count, item and id all come straight from mList, and the item id is simply the position.
     */
    @Override
    public int getCount() {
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

    private int getColor(int res) {
        return mContext.getResources().getColor(res);
    }

    /**
     * The res assigned at declaration is overwritten in every case, since default shares the -1
     * branch.
     */
    private int getLayoutRes() {
        int res = R.layout.item_simple_people_room;
        switch (mCurrentTheme) {
            default:
            case -1:
                res = R.layout.item_simple_people_room;
                break;
            case 0:
                res = R.layout.item_simple_people_room_white;
                break;
            case 1:
                res = R.layout.item_simple_people_room_dark;
                break;
        }

        return res;
    }

    /**
     * Video takes priority over audio. The audio icon appears only on the MicList page, and on
     * UserList the icon is hidden unless the user is on video.
     */
    protected void setImageAV(boolean isAudio, boolean isVideo, ViewHolder item) {
        if (isVideo) {
            item.mImgVideoIcon.setImageResource(R.drawable.icon_online_video);
            item.mImgVideoIcon.setVisibility(View.VISIBLE);
        } else {
            if (fromPage == FromPage.MicList) {
                if (isAudio) {
                    //麦序列表中， 显示声音
                    item.mImgVideoIcon.setImageResource(R.drawable.icon_online_audio);
                    item.mImgVideoIcon.setVisibility(View.VISIBLE);
                } else {
                    //麦序列表中， 不显示图标
                    item.mImgVideoIcon.setVisibility(View.GONE);
                }
            } else {
                //用户列表中，不显示声音
                item.mImgVideoIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 区分是否是footer
        User user = (User) getItem(position);
        // The placeholder row is inflated fresh on each call and never recycled; tapping it opens
        // InviteMicListFragment into R.id.container of the live room fragment, but only when that
        // fragment exists.
        if (INVITE_USER_HOLDER_ID.equalsIgnoreCase(user.mUid)) {
            View inviteFooterView = View.inflate(mContext, R.layout.footter_invite_mic, null);
            inviteFooterView.setOnClickListener(v -> {
                ULog.out("addInviteFooterIfNeed.footerView click");
                if (mContext instanceof ILiveRoomActivity) {
                    ILiveRoomActivity activity = (ILiveRoomActivity) mContext;
                    SocketRouter socketRouter = ((ILiveRoomActivity) mContext).getSocketRouter();
                    InviteMicListFragment invite = new InviteMicListFragment(socketRouter, mRoom);
                    if (activity.getSimpleLiveRoomFragment() != null) {
                        KShareUtil.pushFromBottom(activity.getSimpleLiveRoomFragment().getChildFragmentManager(), invite,
                                R.id.container);
                    }
                }
            });

            // The tag lets the recycle check below spot this footer view and inflate a normal row
            // instead of binding into it.
            inviteFooterView.setTag(INVITE_USER_HOLDER_ID);
            return inviteFooterView;
        }

        ViewHolder item = null;
        View convertView1 = convertView;
        // A new row is inflated when there is no view to reuse, the view has no tag, or it is the
        // invite footer; its holder is then stored as the tag.
        if (convertView1 == null || convertView1.getTag() == null || convertView1.getTag().equals(INVITE_USER_HOLDER_ID)) {
            convertView1 = mInflater.inflate(getLayoutRes(), null);
            item = createHolder(convertView1);
            convertView1.setTag(item);
        } else {
            if (convertView1.getTag() instanceof ViewHolder) {
                item = (ViewHolder) convertView1.getTag();
            } else {
                // A reused view whose tag is neither a ViewHolder nor the footer marker is
                // returned unchanged, without being bound to this user.
                return convertView1;
            }
        }
        if (item == null) {
            item = createHolder(convertView1);
        }

        // The label shows the 0-based position, so the first queued user shows "0"; the playing
        // animation below may hide it again for that row.
        if (showPos) {
            item.mTvPaiming.setVisibility(View.VISIBLE);
            item.mTvPaiming.setText(String.valueOf(position));
        }

        String userName = user.getFullName();
        item.mUserStatus.setVisibility(View.GONE);
        // Init item params.
        if (showPos){
            item.mLeftLayout.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams)convertView1.findViewById(R.id.pv).getLayoutParams()).leftMargin = DisplayUtils.dip2px(mContext, 0);
            item.mSendMessage.setVisibility(View.GONE);
        } else {
            item.mLeftLayout.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams)convertView1.findViewById(R.id.pv).getLayoutParams()).leftMargin = DisplayUtils.dip2px(mContext, 14);
            item.mSendMessage.setVisibility(View.VISIBLE);
        }

        // Set the signature
        int signatureTextSize = 16;

        int normalTxtColor = AttrsUtils.getValueOfColorAttrDefault(mContext, R.attr.bb_text_normal_color, R.color.bb_text_normal);
        // The signature reads "name - @singer" when a singer is present, otherwise only the name;
        // with mShowBanzou off and showPos off it is hidden.
        if (user.mBanzou != null && mShowBanzou) {
            item.mTvSignature.setVisibility(View.VISIBLE);
            signatureTextSize = 14;
            if (!TextUtils.isEmpty(user.mBanzou.singer)) {
                item.mTvSignature.setText(user.mBanzou.name + " - @" + user.mBanzou.singer);
            } else {
                item.mTvSignature.setText(user.mBanzou.name);
            }
        } else {
            if (!showPos) {
                item.mTvSignature.setVisibility(View.GONE);
                signatureTextSize = 16;
            } else {
                signatureTextSize = 14;
                item.mTvSignature.setVisibility(View.VISIBLE);
                if (user.mBanzou != null) {
                    if (!TextUtils.isEmpty(user.mBanzou.singer)) {
                        item.mTvSignature.setText(user.mBanzou.name + " - @" + user.mBanzou.singer);
                    } else {
                        item.mTvSignature.setText(user.mBanzou.name);
                    }
                } else {
                    item.mTvSignature.setText("");
                }
                // In queue mode without accompaniment text, the first row or any multi-mic user
                // gets the animated online icon in place of its position number.
                if (position == 0 || user.mIsMultiMic) {
                    item.mUserStatus.setVisibility(View.VISIBLE);
                    item.mTvPaiming.setVisibility(View.GONE);
                    item.mUserStatus.setImageResource(R.drawable.room_online);
                    AnimationDrawable gifAnim = (AnimationDrawable) item.mUserStatus.getDrawable();
                    gifAnim.start();
                    gifAnim = (AnimationDrawable) item.mUserStatus.getDrawable();
                    gifAnim.start();
                }
            }
        }

        boolean isMultiVideo = false;
        boolean isMultiAudio = false;
        // user.mMedia is read without a null check, while the micUser media of the nested room is
        // checked first. For example, mMedia "A" with micUser media "V" makes isMultiVideo true
        // and isMultiAudio false, so the video icon is shown.
        isMultiVideo = user.mMedia.equalsIgnoreCase("video") || user.mMedia.equalsIgnoreCase("V");
        if (!isMultiVideo) {
            isMultiVideo = user.mRoom != null && user.mRoom.micUser != null && user.mRoom.micUser.mMedia != null
                    && (user.mRoom.micUser.mMedia.equalsIgnoreCase("video") || user.mRoom.micUser.mMedia.equalsIgnoreCase("V"));
        }
        if (isMultiVideo) {
            isMultiAudio = false;
        } else {
            isMultiAudio = user.mMedia.equalsIgnoreCase("audio") || user.mMedia.equalsIgnoreCase("A");
            if (!isMultiAudio) {
                isMultiAudio = user.mRoom != null && user.mRoom.micUser != null && user.mRoom.micUser.mMedia != null
                        && (user.mRoom.micUser.mMedia.equalsIgnoreCase("audio") || user.mRoom.micUser.mMedia.equalsIgnoreCase("A"));
            }
        }

        setImageAV(isMultiAudio, isMultiVideo, item);

        // 麦上用户显示播放动画
        if (mShowBanzou && position == 0 || user.mIsMultiMic) {
            item.mUserStatus.setVisibility(View.VISIBLE);
            item.mTvPaiming.setVisibility(View.GONE);
            item.mUserStatus.setImageResource(R.drawable.room_online);
            AnimationDrawable gifAnim = (AnimationDrawable) item.mUserStatus.getDrawable();
            gifAnim.start();
        }

        // This writes onLine = true into the shared User object itself, so the value persists
        // beyond this row.
        if(mType == SimpleUserListFragment.UserListType.Watcher_Friends_List) {
            user.onLine = true;
        }

        int userIconWidth = UIUtil.getInstance().dp2px(25);
        // Offline users get the dark name colour in place of the theme's normal text colour.
        if (!user.onLine) {
            normalTxtColor = ContextCompat.getColor(mContext, R.color.bb_text_dark);
        }

        int typeId = 0;
        int typeBgId = 0;
        String teyanTitle = "";
        // A user counts as VIP only if the room lists them as VIP and their roomvip_lowkey is 0.
        boolean isVipUser = user.getExtension().roomvip_lowkey == 0 && RoomUtils.isVipUser(mRoom, user.mUid);
        // First stage picks a badge text, colour and background. Without accompaniment text the
        // checks run in the order 房主, 超管, 贵宾, 副管 and the first match wins; with accompaniment text
        // only 贵宾 can appear.
        if (!mShowBanzou) {
            if (user.isAdmin) {
                typeId = getColor(R.color.bb_color_red);
                typeBgId = R.drawable.bb_stroke_bg_red;
                teyanTitle = "房主";
            } else if (user.isSupperAdmin) {
                typeId = getColor(R.color.bb_color_yellow);
                typeBgId = R.drawable.bb_stroke_bg_yellow;
                teyanTitle = "超管";
            } else if (isVipUser) {
                teyanTitle = "贵宾";

                if (showPos) {
                    typeId = getColor(R.color.bb_color_yellow);
                    typeBgId = R.drawable.bb_stroke_bg_yellow;
                } else if (mIsConnectMic) {
                    teyanTitle = "";
                } else {
                    typeId = getColor(R.color.bb_color_yellow);
                    typeBgId = R.drawable.bb_stroke_bg_yellow;
                }
            } else if (user.isVice) {
                teyanTitle = "副管";
                if (user.onLine) {
                    typeId = getColor(R.color.bb_color_blue_green);
                    typeBgId = R.drawable.bb_stroke_bg_blue_green;
                } else {
                    typeId = getColor(R.color.bb_text_dark);
                    typeBgId = R.drawable.bb_stroke_bg_text_dark;
                }
            }
        } else {
            if (isVipUser) {
                teyanTitle = "贵宾";
                if (mIsConnectMic) {
                    teyanTitle = "";
                } else {
                    typeId = getColor(R.color.bb_color_yellow);
                    typeBgId = R.drawable.bb_stroke_bg_yellow;
                }
            } else {
                teyanTitle = "";
            }
        }

        // Second stage, only for Watcher_List and Watcher_Admin, overrides the first. For example,
        // an online user with both isAdmin and isSupperAdmin first gets 房主 in red, then here 超管 in
        // yellow; offline users get the dark colour and background.
        if (mType != SimpleUserListFragment.UserListType.VIP_List) {
            if (mType == SimpleUserListFragment.UserListType.Watcher_List || mType == SimpleUserListFragment.UserListType.Watcher_Admin) {
                if (user.isAdmin || user.isVice) {
                    if (user.isSupperAdmin) {
                        teyanTitle = "超管";
                        if (user.onLine) {
                            typeId = getColor(R.color.bb_color_yellow);
                            typeBgId = R.drawable.bb_stroke_bg_yellow;
                        } else {
                            typeId = getColor(R.color.bb_text_dark);
                            typeBgId = R.drawable.bb_stroke_bg_text_dark;
                        }
                    } else if (user.isVice) {
                        if (user.onLine) {
                            teyanTitle = "副管";
                            typeId = getColor(R.color.bb_color_blue_green);
                            typeBgId = R.drawable.bb_stroke_bg_blue_green;
                        } else {
                            teyanTitle = "副管";
                            typeId = getColor(R.color.bb_text_dark);
                            typeBgId = R.drawable.bb_stroke_bg_text_dark;
                        }
                    }
                }
            }
        }

        // These flags blank only the badge text, so a matching typeId and typeBgId are still
        // passed to the title controller.
        if (notShowGuibinTitleIcon) {
            if (teyanTitle.equals("贵宾"))
                teyanTitle = "";
        }

        if (notShowFuguanTitleIcon) {
            if (teyanTitle.equals("副管"))
                teyanTitle = "";
        }

        // On UserList, online users get a plain circle crop and offline ones a circle crop plus a
        // colour filter, both with a fallback image on error; MicList avatars have no error image.
        if (fromPage == FromPage.UserList) {
            if (user.onLine) {
                GlideApp.with(mContext)
                        .load(user.getFace(null))
                        .error(R.drawable.default_ovaled)
                        .circleCrop()
                        .into(item.mImgUserPortrait);

            } else {
                GlideApp.with(mContext)
                        .load(user.getFace(null))
                        .error(R.drawable.default_ovaled)
                        .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CircleCrop(), new ColorFilterTransformation(ContextCompat.getColor(mContext, R.color.bb_avatar_cover)))))
                        .into(item.mImgUserPortrait);
            }
        } else {
            GlideApp.with(mContext)
                    .load(user.getFace(null))
                    .circleCrop()
                    .into(item.mImgUserPortrait);
        }

        // Positions are stored as Integer tags so that onClick can read them back with an int
        // cast.
        item.itemView.setTag(Integer.valueOf(position));
        item.itemView.setOnClickListener(this);

        item.mSendMessage.setTag(Integer.valueOf(position));
        item.mSendMessage.setOnClickListener(this);

        item.mConnectMic.setVisibility(View.GONE);
        // The 同意 button replaces send-message only when connect-mic mode is on and the shared
        // live-room object allows it.
        if (mIsConnectMic && LiveRoomShareObject.getInstance().canDoConnectMic()) {
            item.mSendMessage.setVisibility(View.GONE);
            item.mConnectMic.setText("同意");
            item.mConnectMic.setVisibility(View.VISIBLE);
            item.mConnectMic.setTag(Integer.valueOf(position));
            item.mConnectMic.setOnClickListener(this);
        }
        // Invite mode runs after the block above, so its 邀请 text wins when both apply; both keep
        // onClick as the listener.
        if (isInvite) {

            item.mSendMessage.setVisibility(View.GONE);
            item.mConnectMic.setText("邀请");
            item.mConnectMic.setVisibility(View.VISIBLE);
            item.mConnectMic.setTag(Integer.valueOf(position));
            item.mConnectMic.setOnClickListener(this);

        }

        // Each page builds the title row through a different TitleController chain: MicList passes
        // three lowkey values, a fixed text colour by theme and a VIP flag to the pendant, while
        // UserList can add identity and extension icons when showIdentity is set.
        switch (fromPage) {
            case MicList:

                int lowKeyTextColor;
                if (mCurrentTheme == 0) {
                    lowKeyTextColor = getColor(R.color.wb_text_normal);
                } else {
                    lowKeyTextColor = getColor(R.color.bb_text_normal);
                }
                TitleController.getInstance("房间麦序", convertView1.findViewById(R.id.ll_title))
                        .lowKey(user.getExtension().lowkey, user.getExtension().peerage_lowkey, user.getExtension().roomvip_lowkey)
                        .centerTextView(teyanTitle, 10, typeId, 0, 8, typeBgId, userIconWidth)
                        .title(userName, signatureTextSize, lowKeyTextColor)
                        .level(user.mLevel)
                        .pendant(convertView1.findViewById(R.id.pv), user.getExtension(), RoomUtils.isVipUser(mRoom, user.mUid), true);
                item.mTvSignature.setTextColor(lowKeyTextColor);

                Log.e("麦序", "textTitle==" + teyanTitle + "  nickname==" + userName);

                break;
            case UserList:

                if (showIdentity) {

                    TitleController.getInstance("房间观众列表(贵族)", convertView1.findViewById(R.id.ll_title))
                            .lowKey(user.getExtension().lowkey, user.getExtension().peerage_lowkey)
                            .centerTextView(teyanTitle, 10, typeId, 0, 8, typeBgId, userIconWidth)
                            .titleW(userName, signatureTextSize, normalTxtColor, 1.00f)
                            .level(user.mLevel)
                            .identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, user, true)
                            .auth(user.authIcon)
                            .pendant(convertView1.findViewById(R.id.pv), user.getExtension())
                            .extensionImage(user.getExtension().iconlist);

                } else {

                    TitleController.getInstance("房间观众列表(全部,贵宾,歌友)", convertView1.findViewById(R.id.ll_title))
                            .lowKey(user.getExtension().lowkey, user.getExtension().peerage_lowkey)
                            .centerTextView(teyanTitle, 10, typeId, 0, 8, typeBgId, userIconWidth)
                            .titleW(userName, signatureTextSize, normalTxtColor, 1.00f)
                            .level(user.mLevel)
                            .auth(user.authIcon)
                            .pendant(convertView1.findViewById(R.id.pv), user.getExtension());

                }

                // Costs text is added only on UserList and only shows for Watcher_List.
                setContentDesc((RelativeLayout) convertView1.findViewById(R.id.rl_content),
                        convertView1.getContext(),
                        user.costs, user.mUid);

                break;
        }
        // 上麦中添加麦上时间标签
        if (position == 0) {
            if (full_live_mic_time != item.full_live_mic_time) {
                if (full_live_mic_time != null) {
                    full_live_mic_time.setText(null);
                    full_live_mic_time.setVisibility(View.GONE);
                }
            }
            if (TextUtils.equals(user.mUid, Session.getCurrentAccount().uid)) {
                full_live_mic_time = item.full_live_mic_time;
            } else {
                full_live_mic_time = null;
            }
        } else {
            item.full_live_mic_time.setText(null);
        }

        // The avatar click is throttled and is attached only if a listener was set before this row
        // was bound.
        if(mUserItemClick != null){
            RxViewUtils.throttleClick(item.mImgUserView, new RxViewUtils.OnClickListener() {
                @Override
                public void OnClick(View v) {
                    mUserItemClick.onUserIconClick(user, position);
                }
            });
        }

        // Chorus handling applies only when neither 同意 nor 邀请 made the connect-mic button visible,
        // so those buttons keep their meaning.
        boolean handleHC = user.chorus() && item.mConnectMic.getVisibility() == View.GONE;
        boolean canChangeHC = false;
        if (handleHC) {
            boolean isPrimary = position == 0;
            final String accout = Session.getCurrentAccount().uid;
            // Only the first row can be changed, and only by an admin, a VIP or the user on that
            // row; everyone else sees the join text.
            canChangeHC = isPrimary && (RoomUtils.isAdminUser(mRoom, accout, false, false) || RoomUtils.isVipUser(mRoom, accout) || TextUtils.equals(user.mUid, accout));
        }

        if (handleHC) {
            item.mSendMessage.setVisibility(View.GONE);
            item.mConnectMic.setVisibility(View.VISIBLE);
            item.mConnectMic.setText(canChangeHC ? R.string.change_song : R.string.join_hechang);
            boolean finalCanChangeHC = canChangeHC;
            // This lambda replaces onClick as the button's listener, so for chorus rows
            // onConnectMicClick is never reached.
            item.mConnectMic.setOnClickListener(v -> {
                if (finalCanChangeHC) {
                    // Posts a MicEvent with the fixed values shown, this user's mic id and
                    // OnLineByAdmin.
                    EventBus.getDefault().post(new MicEvent(3, user.mMicId, MicMessage.CannelMicAction.OnLineByAdmin, user.mUid)); // 换歌
                } else {
                    // If checkReq2ndMic rejects the request, nothing is posted and fag stays open.
                    if (!RoomHCController.checkReq2ndMic(mContext, user.mMicId)) return;
                    RoomPermissionEvent event = new RoomPermissionEvent().setType(1).setCode(201);
                    Intent intent = new Intent("GET_HC2ndMIC_NOTIFY_BROADCAST");
                    // The broadcast intent carries media "V" unless RoomHCInfo reports audio, plus
                    // the mic id and the accompaniment when present, and is posted wrapped in a
                    // RoomPermissionEvent.
                    if (!RoomHCInfo.get().isAudio()) {
                        intent.putExtra("media", "V");
                    } else {
                        intent.putExtra("media", "audio");
                    }
                    intent.putExtra("mid", user.mMicId);
                    if (user.mBanzou != null)
                        intent.putExtra("bz", user.mBanzou);
                    event.intent = intent;
                    EventBus.getDefault().post(event); // 申请合唱
                    // After a join request the fragment set in fag, if any, is removed at once.
                    if (fag != null) KShareUtil.removeNow(fag);
                }
            });
            item.mImgVideoIcon.setImageResource(R.drawable.icon_online_hc);
            item.mImgVideoIcon.setVisibility(View.VISIBLE);
        }

        return convertView1;
    }

    /**
     * Fragment removed after a chorus join request; it is optional and is checked for null before
     * use.
     */
    public Fragment fag;
    /**
     * The first row's timer TextView, kept only while that row belongs to the current account;
     * getView, notifyDataSetChanged and destryTimer reset it.
     */
    TextView full_live_mic_time = null;


    /**
     * The label is cleared and forgotten before the base refresh, so the next bind of position 0
     * decides afresh which label to keep.
     */
    @Override
    public void notifyDataSetChanged() {
        if (full_live_mic_time != null) {
            full_live_mic_time.setText(null);
        }
        full_live_mic_time = null;
        super.notifyDataSetChanged();
    }

    @Override
    public void onTimer(long currentTime, String strTimer) {
    }

    /**
     * Hides the tracked label and drops the reference; calling it twice is harmless because of the
     * null check.
     */
    @Override
    public void destryTimer() {
        if (full_live_mic_time != null) {
            full_live_mic_time.setVisibility(View.GONE);
            full_live_mic_time = null;
        }
    }

    /**
     * Old children are removed first, since recycled rows would otherwise pile up costs views;
     * empty costs or any list type other than Watcher_List leave the area empty.
     */
    private void setContentDesc(RelativeLayout rl_content, Context context, String costs, String accout) {

        rl_content.removeAllViews();

        if (!TextUtils.isEmpty(costs) && (mType == SimpleUserListFragment.UserListType.Watcher_List)) {
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setTextColor(context.getResources().getColor(R.color.bb_text_dark));
            textView.setText(costs);
            rl_content.addView(textView);
        }
    }

    /**
     * Looks up every row view once from the inflated layout; ids missing from the chosen theme
     * layout leave the matching field null.
     */
    private ViewHolder createHolder(View convertView){
        ViewHolder item = new ViewHolder();
        item.full_live_mic_time = (TextView) convertView.findViewById(R.id.full_live_mic_time);
        item.mLeftLayout = convertView.findViewById(R.id.item_left_layout);
        item.mImgUserView = (View) convertView.findViewById(R.id.pv);
        item.icon_video2 = (ImageView) convertView.findViewById(R.id.icon_video2);
        item.mImgUserPortrait = (ImageView) convertView.findViewById(R.id.useritem_img_usericon);
        item.mTvSignature = convertView.findViewById(R.id.useritem_tv_signature);
        item.itemView = convertView.findViewById(R.id.item_layout);
        item.mUserStatus = (ImageView) convertView.findViewById(R.id.mic_process_btn);
        item.mImgVideoIcon = (ImageView) convertView.findViewById(R.id.icon_video);
        item.mSendMessage = convertView.findViewById(R.id.room_tv_send_message);
        item.mConnectMic = convertView.findViewById(R.id.room_tv_connect_mic_btn);
        item.mTvPaiming = (TextView) convertView.findViewById(R.id.useritem_tv_paiming);
        item.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
        item.ll_title = (LinearLayout) convertView.findViewById(R.id.ll_title);
        item.container = (View) convertView.findViewById(R.id.container);

        return item;
    }

    /**
     * Stored as the row view's tag, and getView relies on that tag type to tell bound rows apart
     * from the invite footer.
     */
    public static class ViewHolder {
        public ImageView icon_video2;
        public LinearLayout ll_title;
        public RelativeLayout rl_content;
        public TextView full_live_mic_time;
        public ImageView mUserStatus;

        public View mLeftLayout;

        public ImageView mImgVideoIcon;
        public TextView mTvSignature;
        public View mImgUserView;
        public ImageView mImgUserPortrait;
        public ImageView mSendMessage;
        public Button mConnectMic;
        public View itemView;
        public TextView mTvPaiming;

        public View container;
    }

    public UserItemClick getUserItemClick() {
        return mUserItemClick;
    }

    public void setUserItemClick(UserItemClick mUserItemClick) {
        this.mUserItemClick = mUserItemClick;
    }

    /**
     * Optional listener; the send-message, connect-mic, row and avatar actions are all skipped
     * while it is null.
     */
    private UserItemClick mUserItemClick = null;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ULog.d(TAG, "POSITION:" + position + ",id:" + id);
    }

    /**
     * Each case drops taps that RxViewUtils reports as double clicks, then reads the position from
     * the view's tag.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        int position;

        switch (viewId) {
            case R.id.item_layout: {
                if(RxViewUtils.isDoubleClick(System.currentTimeMillis())) {
                    break;
                }
                position = (int) view.getTag();
                // The bounds check skips taps on rows whose stored position is no longer valid
                // after the list has shrunk.
                if (position < mList.size() && mUserItemClick != null) {
                    mUserItemClick.onUserProcessClick(mList.get(position), position);
                }
                break;
            }
            case R.id.room_tv_send_message: {
                if(RxViewUtils.isDoubleClick(System.currentTimeMillis())) {
                    break;
                }
                position = (int) view.getTag();
                if (position < mList.size() && mUserItemClick != null) {
                    mUserItemClick.onSendMessageClick(mList.get(position), position);
                }
                break;
            }
            case R.id.room_tv_connect_mic_btn: {
                if(RxViewUtils.isDoubleClick(System.currentTimeMillis())) {
                    break;
                }
                position = (int) view.getTag();
                if (position < mList.size() && mUserItemClick != null) {
                    mUserItemClick.onConnectMicClick(view, mList.get(position), position);
                }

                break;
            }
        }
    }

    public boolean isHasAdmin() {
        return hasAdmin;
    }

    public void setHasAdmin(boolean hasAdmin) {
        this.hasAdmin = hasAdmin;
    }

    public SimpleUserListFragment.UserListType getType() {
        return mType;
    }

    public void setType(SimpleUserListFragment.UserListType type) {
        this.mType = type;
    }

    public void setInvite(boolean isInvite) {
        this.isInvite = isInvite;
    }

    /**
     * Removes, in place, every user whose onLine is false, whatever their role; a null or empty
     * list is left as it is.
     */
    public void filterUnOnLineManager(List<User> list) {

        Iterator<User> iterator;

        if (list != null && list.size() > 0) {

            iterator = list.iterator();
            if (iterator != null)
                while (iterator.hasNext()) {
                    if (!iterator.next().onLine) {
                        iterator.remove();
                    }
                }
        }
    }
}
