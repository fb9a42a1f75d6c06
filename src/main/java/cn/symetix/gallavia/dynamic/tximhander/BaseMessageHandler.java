/*
 * Base view holder for chat message rows, binding three message shapes: the app's own Message
 * objects, TxReceiveAcOldMessage wrappers and TUIKit TUIMessageBean objects. Construction inflates
 * the subclass's content layout into the row and then binds the shared views. Each bind method
 * decides whether to show the timestamp, which side and avatar to use, which send-status indicator
 * to show, and which bubble background to apply, then wires click and long-click listeners. Long
 * clicks open a ChatActionPopup whose buttons depend on overridable hooks. The gotoPlayer and
 * gotoRoom helpers share one static flag that blocks repeated launches until a request ends.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.gallavia.blackbeauty.utils.RxViewUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.event.SmsEvent;
import cn.symetix.gallavia.dynamic.txim.View.ChatActionPopup;
import cn.symetix.gallavia.interfaces.IReport;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.TxReceiveAcOldMessage;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.room.agora.event.MessageEvent;
import cn.symetix.gallavia.room.event.CloseMessageEvent;
import cn.symetix.gallavia.room.event.SkipOtherPagerEvent;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.widget.PendantView;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseMessageHandler extends BaseRecylerViewHolder {
    public BaseMessageHandler(FragmentActivity activity, ViewGroup parent, View
            itemView, ChatInfo chatInfo) {
        // init() must run before ButterKnife.bind so that views inside the inflated content layout
        // already exist when binding looks them up. This constructor does not assign mContext
        // itself, unlike the one below.
        super(activity, parent, itemView, chatInfo);
        init();
        ButterKnife.bind(this, itemView);
    }

    /**
     * Field initializers run after super() and before the constructor body, so the second
     * constructor's assignment replaces this default of true.
     */
    private boolean canClickAvatar = true;

    public BaseMessageHandler(FragmentActivity activity, ViewGroup parent, View
            itemView, ChatInfo chatInfo, boolean canClickAvatar) {
        super(activity, parent, itemView, chatInfo);
        // mContext is assigned here before init() because init() reads it to inflate the layout
        // and resolve the theme attributes.
        mContext = activity;
        this.canClickAvatar = canClickAvatar;
        init();
        ButterKnife.bind(this, itemView);
    }

    /**
     * Layout resource for the message-specific content, inflated by init() into the
     * message_item_content frame.
     */
    public abstract int getContentResId();

    @BindView(R.id.message_item_time)
    TextView timeTextView;
    @BindView(R.id.message_item_fail)
    ImageView smsFail;
    @BindView(R.id.message_item_contral_ll)
    LinearLayout body_contral_ll;
    @BindView(R.id.message_item_contral)
    LinearLayout bodyContainer;
    @BindView(R.id.message_item_portrait_left)
    ImageView message_item_portrait_left;
    @BindView(R.id.message_item_portrait_right)
    ImageView message_item_portrait_right;
    @BindView(R.id.message_item_avatar_left)
    PendantView avatarLeft;
    @BindView(R.id.message_item_avatar_right)
    PendantView avatarRight;
    @BindView(R.id.message_item_contral_content)
    FrameLayout contentContainer;
    @BindView(R.id.message_item_progressbar)
    ProgressBar progressBar;
    @BindView(R.id.nickname_left_tv)
    TextView left_nickname_tv;
    @BindView(R.id.tv_alert_msg)
    TextView tv_alert_msg;

    /**
     * Bubble drawables for other users' and own messages, resolved once in init() and returned by
     * leftBackground() and rightBackground() unless a subclass overrides those.
     */
    private int leftBg;
    private int rightBg;
    private IReport iReport;


    private void init() {
        // Inflation only happens when the frame is empty, so an itemView that already holds
        // content is not given a second copy.
        FrameLayout layout = (FrameLayout) itemView.findViewById(R.id.message_item_content);
        if (layout.getChildCount() == 0) {
            View.inflate(mContext, getContentResId(), layout);
        }
        // Each background comes from a theme attribute through AttrsUtils, with a drawable
        // resource passed alongside it.
        leftBg = AttrsUtils.getValueOfResourceIdAttr(mContext, R.attr.tx_sms_item_other_bg, R
                .drawable
                .tx_sms_item_other_style);
        rightBg = AttrsUtils.getValueOfResourceIdAttr(mContext, R.attr.tx_sms_item_self_bg, R
                .drawable
                .tx_sms_item_self_style);

    }

    public View getItemView() {
        return itemView;
    }

    /**
     * Hook run when the content bubble is tapped. It does nothing by default.
     */
    protected void onMessageClick(Message message) {

    }

    /**
     * The comparison ignores case. A null sender id gives false, so such a message is drawn on the
     * other user's side.
     */
    protected boolean isMineMessage(Message message) {
        return Session.getCurrentAccount().uid.equalsIgnoreCase(message.getFromId());
    }

    protected boolean isMineMessage(String uid) {
        return Session.getCurrentAccount().uid.equalsIgnoreCase(uid);
    }

    /**
     * This flag is static, so every holder shares it. While it is true, gotoPlayer and gotoRoom
     * ignore further requests. It is cleared when a launch request fails, its launch runs, or the
     * leave dialog is shown.
     */
    public static boolean isStartFromMessage = false;//记录已经从消息页进入房间的情况

    @Override
    public void handAcOldMessageLocalOrRevdByTx(Message message, Message preMessage, int position) {
        // Vertical padding of 8dp is applied on every bind, so a recycled row never keeps padding
        // from earlier.
        body_contral_ll.setPadding(0, dp8, 0, dp8);

        // Any exception thrown in this block is swallowed. Binding stops at the failing step, and
        // views not yet set keep the state from the row's previous bind.
        try {

            //显示时间
            if (preMessage != null) {
                // Both times are epoch milliseconds. The time label shows only when the gap to the
                // previous message is over MIN_SHOW_TIME: 1,000,000 and 1,070,000 give 70,000 >
                // 60,000, so it shows, while a 30,000 gap hides it.
                long lastTime = preMessage.getCreatedAt();
                long cTime = message.getCreatedAt();
                if (Math.abs(lastTime - cTime) > MIN_SHOW_TIME) {
                    timeTextView.setVisibility(View.VISIBLE);
                    // convertTimeTime receives seconds here, so the millisecond value is divided
                    // by 1000.
                    timeTextView.setText(DateUtil.convertTimeTime(cTime / 1000));
                } else {
                    timeTextView.setVisibility(View.GONE);
                }
            } else {
                // The first message in the list has no predecessor, so its time always shows.
                timeTextView.setVisibility(View.VISIBLE);
                timeTextView.setText(DateUtil.convertTimeTime(message.getCreatedAt() / 1000));

            }

            boolean is_mine = isMineMessage(message);
            // Only one avatar is visible: right for the current account, left for others. The
            // nickname label is shown only on the left side.
            if (is_mine) {
                avatarRight.setVisibility(View.VISIBLE);
                avatarLeft.setVisibility(View.GONE);
                left_nickname_tv.setVisibility(View.GONE);
                avatarRight.setTag(message.getFromId());
                avatarRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click handler captures the message and reads its sender id on each
                        // click, passing it to avatarClick.
                        avatarClick(message.getFromId());
                    }
                });
            } else {
                avatarLeft.setVisibility(View.VISIBLE);
                avatarRight.setVisibility(View.GONE);
                left_nickname_tv.setVisibility(View.VISIBLE);

                avatarLeft.setTag(message.getFromId());
                avatarLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        avatarClick(message.getFromId());
                    }
                });
            }


            // Both indicators are reset before the status switch, because the holder is reused and
            // any status not listed below, such as SUCCESS, must show neither.
            smsFail.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            switch (message.getStatus()) {
                case Message.Status.FAILED://发送失败
                    smsFail.setVisibility(View.VISIBLE);
                    // The row's adapter position is stored as the tag, and the click posts it in
                    // an SmsEvent with code 1 so the receiver can find the failed message.
                    smsFail.setTag(position);
                    smsFail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new SmsEvent(1, (int) v.getTag()));
                        }
                    });
                    break;
                case Message.Status.SENDING://发送中
                    // Messages stuck in SENDING for more than 6000 ms count as failed: created at
                    // 10,000 with now 17,000 gives 7,000 > 6,000. The status is then changed on
                    // the message object itself, so later binds go straight to the FAILED case.
                    if (System.currentTimeMillis() - message.getCreatedAt() > 6000) {
                        //判断大于6秒按失败处理
                        smsFail.setVisibility(View.VISIBLE);
                        smsFail.setTag(position);
                        smsFail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventBus.getDefault().post(new SmsEvent(1, (int) v.getTag()));
                            }
                        });
                        message.setStatus(Message.Status.FAILED);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
            }

            //已经发送的留言
            if (is_mine && tv_alert_msg != null && !TextUtils.isEmpty(message.getAlert_msg()) && message.getStatus() ==
                    Message.Status.SUCCESS) {
                // The alert text shows only for the current account's own messages that reached
                // SUCCESS and carry a non-empty alert message.
                tv_alert_msg.setText(message.getAlert_msg());
                tv_alert_msg.setVisibility(View.VISIBLE);
            } else {
                tv_alert_msg.setVisibility(View.GONE);
            }


            if (is_mine) {
                // END gravity puts own messages on the right and START puts others on the left.
                // setGravity also sets the 48dp margin on the opposite side.
                setGravity(bodyContainer, Gravity.END);
                contentContainer.setBackgroundResource(rightBackground());
            } else {
                setGravity(bodyContainer, Gravity.START);
                contentContainer.setBackgroundResource(leftBackground());
            }

            contentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMessageClick(message);
                }
            });

        } catch (Exception e) {

        }
    }

    @Override
    public void handAcOldStyleMessageRevdByTx(TxReceiveAcOldMessage msg, Message preMessage, int position) {
        // super runs first, then this override adds avatar, pendant and long-click handling on top
        // of it.
        super.handAcOldStyleMessageRevdByTx(msg, preMessage, position);
        // These effectively-final aliases are captured by the long-click listener below.
        TxReceiveAcOldMessage m = msg;
        try {
            boolean is_mine = isMineMessage(msg.getmMessage());
            if (is_mine) {
                // For own messages the portrait comes from the current session's face URL, and
                // default_ovaled serves as both placeholder and error image.
                GlideApp.with(mContext).load(Session.getCurrentAccount().getFace()).placeholder(R.drawable
                        .default_ovaled).error
                        (R
                                .drawable.default_ovaled).into(message_item_portrait_right);
                // The pendant on the right avatar is built from the current account's extension
                // data through TitleController, using that extension's lowkey and peerage_lowkey
                // values.
                TitleController.getInstance("私信(聊天内容:自己)", null).lowKey(Session.getCurrentAccount()
                        .getExtension()
                        .lowkey, Session.getCurrentAccount().getExtension().peerage_lowkey).pendant(avatarRight,
                        Session.getCurrentAccount().getExtension(), false, true);
            } else {
                // The sender's IM id is mapped through TxImManager.getAcUid before the listener
                // lookup. If there is no listener, or it returns null, the user embedded in the
                // message is used instead.
                User info = listener != null ? listener.getUserInfo(getAdapterPosition(), TxImManager.getAcUid(msg.getSender())) : null;
                if (info == null) {
                    info = msg.getFromUser();
                }
                if (info != null) {
                    GlideApp.with(mContext).load(info.mFace).placeholder(R.drawable.default_ovaled).error(R
                            .drawable.default_ovaled).into(message_item_portrait_left);
                    left_nickname_tv.setText(info.getFullName());
                }
                // The pendant is drawn only when the user has extension data. Otherwise the left
                // avatar keeps whatever pendant it had before.
                if (info != null && info.getExtension() != null) {
                    TitleController.getInstance("私信(聊天内容:对方)", null).lowKey(info.getExtension()
                            .lowkey, info.getExtension().peerage_lowkey).pendant(avatarLeft,
                            info.getExtension(), false, true);
                }
            }

            contentContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 3: 发送失败, 1: 发送中
                    if (m.getStatus() != TUIMessageBean.MSG_STATUS_SEND_FAIL && m.getStatus() != TUIMessageBean.MSG_STATUS_SENDING) {
                        contentOnLongClick(m, is_mine);
                    }
                    return false;
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void handAcOldStyleMessageLocalStor(Message msg, Message preMessage, int position) {
        super.handAcOldStyleMessageLocalStor(msg, preMessage, position);
        Message m = msg;
        try {
            boolean is_mine = isMineMessage(msg);
            if (is_mine) {
                GlideApp.with(mContext).load(Session.getCurrentAccount().getFace()).placeholder(R.drawable
                        .default_ovaled).error
                        (R
                                .drawable.default_ovaled).into(message_item_portrait_right);
                TitleController.getInstance("私信(聊天内容:自己)", null).lowKey(Session.getCurrentAccount()
                        .getExtension()
                        .lowkey, Session.getCurrentAccount().getExtension().peerage_lowkey).pendant(avatarRight,
                        Session.getCurrentAccount().getExtension(), false, true);
            } else {
                // Unlike the TxReceiveAcOldMessage path, nothing is used if the listener is
                // missing, and the face loads only when the user also has extension data.
                if (listener != null) {
                    User info = listener.getUserInfo(getAdapterPosition(), msg.getFromId());
                    if (info != null && info.getExtension() != null) {
                        GlideApp.with(mContext).load(info.mFace).placeholder(R.drawable.default_ovaled).error(R
                                .drawable.default_ovaled).into(message_item_portrait_left);
                        TitleController.getInstance("私信(聊天内容:对方)", null).lowKey(info.getExtension()
                                .lowkey, info.getExtension().peerage_lowkey).pendant(avatarLeft,
                                info.getExtension(), false, true);
                    }
                }
            }
            contentContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // -1: 发送失败, 1: 发送中
                    if (m.getStatus() != Message.Status.FAILED && m.getStatus() != Message.Status.SENDING) {
                        contentOnLongClick(m, is_mine);
                    }
                    return false;
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void handTxAcNewStyleMessage(TUIMessageBean msg, Object preMessage, int position) {
        super.handTxAcNewStyleMessage(msg, preMessage, position);
        try {
            // The padding is repeated here because this path does not go through
            // handAcOldMessageLocalOrRevdByTx.
            body_contral_ll.setPadding(0, dp8, 0, dp8);

            //显示时间
            if (preMessage != null) {
                long lastTime = 0;
                // TUIMessageBean times are in seconds. A preceding Message is in milliseconds and
                // is divided by 1000, so both sides are compared in seconds against MIN_SHOW_TIME
                // / 1000 = 60. Any other preMessage type leaves lastTime at 0, which makes the gap
                // large enough to show the time.
                long cTime = msg.getMessageTime();
                if (preMessage instanceof TUIMessageBean) {
                    lastTime = ((TUIMessageBean) preMessage).getMessageTime();
                } else if (preMessage instanceof Message) {
                    lastTime = ((Message) preMessage).getCreatedAt() / 1000;
                }
                if (Math.abs(lastTime - cTime) > MIN_SHOW_TIME / 1000) {
                    timeTextView.setVisibility(View.VISIBLE);
                    timeTextView.setText(DateUtil.convertTimeTime(cTime));
                } else {
                    timeTextView.setVisibility(View.GONE);
                }
            } else {
                timeTextView.setVisibility(View.VISIBLE);
                timeTextView.setText(DateUtil.convertTimeTime(msg.getMessageTime()));
            }
            if (msg.isSelf()) {
                avatarRight.setVisibility(View.VISIBLE);
                avatarLeft.setVisibility(View.GONE);
                left_nickname_tv.setVisibility(View.GONE);
                // For own messages the portrait comes from the session account, not from the
                // message's face URL.
                GlideApp.with(mContext).load(Session.getCurrentAccount().getFace()).placeholder(R
                        .drawable
                        .default_ovaled).error(R.drawable.default_ovaled).into(message_item_portrait_right);
                TitleController.getInstance("私信(聊天内容:自己)", null).lowKey(Session.getCurrentAccount()
                        .getExtension()
                        .lowkey, Session.getCurrentAccount().getExtension().peerage_lowkey).pendant(avatarRight,
                        Session.getCurrentAccount().getExtension(), false, true);
                // The tag holds the raw IM sender id, but the click converts it with getAcUid
                // before calling avatarClick.
                avatarRight.setTag(msg.getSender());
                avatarRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        avatarClick(TxImManager.getAcUid(msg.getSender()));
                    }
                });
            } else {
                avatarLeft.setVisibility(View.VISIBLE);
                avatarRight.setVisibility(View.GONE);
                left_nickname_tv.setVisibility(View.VISIBLE);
                // The other user's portrait uses the face URL carried by the message. The listener
                // lookup below is used only for the pendant.
                GlideApp.with(mContext).load(msg.getFaceUrl()).placeholder(R.drawable
                        .default_ovaled)
                        .error(R.drawable.default_ovaled).into(message_item_portrait_left);
                if (listener != null) {
                    User info = listener.getUserInfo(getAdapterPosition(), TxImManager.getAcUid(msg.getSender()));
                    if (info != null && info.getExtension() != null) {
                        TitleController.getInstance("私信(聊天内容:对方)", null).lowKey(info.getExtension()
                                .lowkey, info.getExtension().peerage_lowkey).pendant(avatarLeft,
                                info.getExtension(), false, true);
                    }
                }
                // In group chats the group name card wins when it is non-empty. Otherwise, and in
                // one-to-one chats, the nickname is shown.
                if (chatInfo instanceof GroupInfo) {
                    if (TextUtils.isEmpty(msg.getNameCard())) {
                        left_nickname_tv.setText(msg.getNickName());
                    } else {
                        left_nickname_tv.setText(msg.getNameCard());
                    }
                } else {
                    left_nickname_tv.setText(msg.getNickName());
                }

                avatarLeft.setTag(msg.getSender());
                avatarLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        avatarClick(TxImManager.getAcUid(msg.getSender()));
                    }
                });
            }

            smsFail.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            switch (msg.getStatus()) {
                case TUIMessageBean.MSG_STATUS_SEND_FAIL://发送失败
                    smsFail.setVisibility(View.VISIBLE);
                    smsFail.setTag(position);
                    // Retrying a failed TUI message goes through the listener, not through an
                    // SmsEvent. Nothing happens when the listener is null.
                    smsFail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onSendFailBtnClick(msg);
                            }
                        }
                    });
                    break;
                case TUIMessageBean.MSG_STATUS_SENDING://发送中
                    // getMessageTime() is in seconds and is scaled to milliseconds before the
                    // 6-second check: a message at 100 s checked at 106,500 ms gives 6,500 >
                    // 6,000, so it is marked SEND_FAIL on the bean itself.
                    if (System.currentTimeMillis() - msg.getMessageTime() * 1000 > 6000) {
                        //判断大于6秒按失败处理
                        smsFail.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        smsFail.setTag(position);
                        smsFail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onSendFailBtnClick(msg);
                                }
                            }
                        });
                        msg.setStatus(TUIMessageBean.MSG_STATUS_SEND_FAIL);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            if (msg.isSelf()) {
                setGravity(bodyContainer, Gravity.END);
                contentContainer.setBackgroundResource(rightBackground());
            } else {
                // Indicators are hidden again for other users' messages, so the fail icon and
                // spinner only ever show beside the current account's own messages.
                smsFail.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                setGravity(bodyContainer, Gravity.START);
                contentContainer.setBackgroundResource(leftBackground());
            }

            contentContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (msg.getStatus() != TUIMessageBean.MSG_STATUS_SEND_FAIL && msg.getStatus()
                            != TUIMessageBean.MSG_STATUS_SENDING) {
                        contentOnLongClick(msg, msg.isSelf());
                    }
                    return false;
                }
            });

        } catch (Exception e) {

        }
    }

    @Override
    protected void contentOnLongClick(Object data, boolean is_mine) {
        super.contentOnLongClick(data, is_mine);
        // The popup receives the list view's on-screen y coordinate together with the anchor
        // avatar and content frame, and positions itself from those.
        int[] location = new int[2];
        recyView.getLocationOnScreen(location);

        PendantView targetAnchorView = is_mine ? avatarRight : avatarLeft;
        // Revoke is offered only for the current account's own messages. Copy, share and report
        // come from the overridable hooks below.
        boolean isShowRevoke = is_mine;

        new ChatActionPopup.Builder(mContext)
                .isShowCopy(isShowCopy())
                .isShowRevoke(isShowRevoke)
                .isShowShare(isShowShare())
                .isShowReport(isShowReport())
                .setData(data)
                .setIReport(getIReport())
                .setActionClickListener(listener)
                .build()
                .show(targetAnchorView, contentContainer, location[1]);
    }

    /**
     * Report handler passed to the action popup. By default it returns the iReport field.
     */
    protected IReport getIReport() {
        return iReport;
    }

    /**
     * Default popup options: no copy, no share, report shown. Subclasses override these per
     * message type.
     */
    protected boolean isShowCopy() {
        return false;
    }

    protected boolean isShowShare() {
        return false;
    }

    protected boolean isShowReport() {
        return true;
    }

    protected int leftBackground() {
        return leftBg;
    }

    protected int rightBackground() {
        return rightBg;
    }

    /**
     * In milliseconds. The TUI path divides it by 1000 to compare against second-based times.
     */
    private static final long MIN_SHOW_TIME = 60 * 1000;


    /**
     * Computed when the field is initialized, then used as top and bottom padding of the row body.
     */
    protected int dp8 = UIUtil.getInstance().dp2px(8.0F);

    protected void setGravity(View view, int gravity) {
        // The view's layout params are cast to FrameLayout.LayoutParams, so the view must sit
        // inside a FrameLayout. The params object is changed in place.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = gravity;

        // A 48dp margin on the side away from the bubble keeps it from spanning the full row
        // width. Gravities other than END and START leave both margins unchanged.
        if (gravity == Gravity.END) {    //表示右边
            params.leftMargin = DisplayUtils.dip2px(mContext, 48.0F);
            params.rightMargin = 0;
        } else if (gravity == Gravity.START) { //表示左边
            params.rightMargin = DisplayUtils.dip2px(mContext, 48.0F);
            params.leftMargin = 0;
        }
    }


    protected void gotoPlayer(String tid) {
        // Empty ids and requests made while another launch is pending are ignored. The flag is set
        // before the asynchronous WeiBo request starts.
        if (TextUtils.isEmpty(tid) || isStartFromMessage) {
            return;
        }
        isStartFromMessage = true;
        final WeiBo dynamic = new WeiBo();
        dynamic.tid = tid;
        dynamic.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj rObj) {

                // When LiveRoomShareObject reports an active recorder, the user must confirm
                // before leaving. The flag is cleared before the dialog opens, so cancelling does
                // not block later taps.
                if (LiveRoomShareObject.getInstance().hasRecorder()) {
                    isStartFromMessage = false;
                    MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(mContext,
                            mContext.getSupportFragmentManager())
                            .setTitle(mContext.getResources().getString(R.string.tip))
                            .setMessage(R.string.room_leave_dialog_tip)
                            .setNegativeButtonText(R.string.cancel)
                            .setPositiveButtonText(R.string.ok)
                            .show();

                    dialog.setISimpleDialogListener(new ISimpleDialogListener() {
                        @Override
                        public void onPositiveButtonClicked(int which) {
                            if (rObj instanceof WeiBo) {
                                WeiBo obj = (WeiBo) rObj;
                                // On confirmation the player opens, then CloseMessageEvent and
                                // SkipOtherPagerEvent are posted. Both events are posted even if
                                // the result is not a WeiBo.
                                PlayerFragmentActivity.launchFromSixin(mContext, obj);
                                isStartFromMessage = false;
                            }
                            EventBus.getDefault().post(new CloseMessageEvent());
                            EventBus.getDefault().post(new SkipOtherPagerEvent());
                        }

                        @Override
                        public void onNegativeButtonClicked(int which) {
                        }
                    });
                } else {
                    // With no recorder active the player launches directly. A result that is not a
                    // WeiBo leaves the flag set.
                    if (rObj instanceof WeiBo) {
                        WeiBo obj = (WeiBo) rObj;
                        PlayerFragmentActivity.launchFromSixin(mContext, obj);
                        isStartFromMessage = false;
                    }
                }


            }

            @Override
            public void onRequestFailed(RequestObj rObj) {
                // Any failure releases the flag and shows the generic I/O error toast.
                isStartFromMessage = false;
                Toaster.showShort(mContext, mContext.getResources().getString(R.string.public_error_io));
            }

        });
        dynamic.refresh();
    }


    protected void gotoRoom(String rid) {

        // Tapping the room the user is already in only shows a toast. This check runs before the
        // double-click, empty-id and pending-launch guards.
        if(LiveRoomShareObject.getInstance().mRoom != null && rid.equals(LiveRoomShareObject.getInstance().mRoom.rid)){
            ToastUtils.show(mContext, "您已在此房间");
            return;
        }

        // RxViewUtils.isDoubleClick is given the current time, and a tap it reports as a double
        // click is dropped.
        if (RxViewUtils.isDoubleClick(System.currentTimeMillis())) {
            return;
        }
        if (TextUtils.isEmpty(rid)) {
            return;
        }
        if (isStartFromMessage) {
            return;
        }
        isStartFromMessage = true;
        Room room = new Room();
        room.rid = rid;
        room.setListener(new SimpleRequestListener() {

            @Override
            public void onRequestFinished(RequestObj rObj) {
                // On success the room is launched through LiveRoomShareObject and the flag is
                // released. A result that is not a Room leaves the flag set.
                if (rObj instanceof Room) {
                    Room room = (Room) rObj;
                    LiveRoomShareObject.launch(mContext, room);
                    isStartFromMessage = false;
                }
            }

            @Override
            public void onRequestFailed(RequestObj rObj) {
                isStartFromMessage = false;
                Toaster.showShort(mContext, mContext.getResources().getString(R.string.public_error_io));
            }

        });
        room.getRoomInfo();
    }


    public void gotoGuangchang(GuangChang.Item item) {
        // Passes the item to UIUtils.GuangChangItemEntry with the flag set to true.
        UIUtils.GuangChangItemEntry(mContext, item, true);
    }

    private void avatarClick(String uid) {
        // Empty ids are ignored. A click on the current account's own avatar never posts an event.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (canClickAvatar) {
            // System users are skipped only while canClickAvatar is true. With it false, the same
            // MessageEvent(4, uid) is posted without that check.
            if (SimpleUserList.isSystemUser(uid)) {
                return;
            }

            if (!uid.equals(Session.getCurrentAccount().uid)) {
                EventBus.getDefault().post(new MessageEvent(4, uid));
            }
        } else {
            if (!uid.equals(Session.getCurrentAccount().uid))
                EventBus.getDefault().post(new MessageEvent(4, uid));
        }


    }
}
