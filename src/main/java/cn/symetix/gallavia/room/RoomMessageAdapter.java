/*
 * Renders a live room's public-screen message list. getView turns each BaseMessage into a row with
 * avatar, title bar, body text and an optional gift icon, choosing the content by message key and
 * class. Chat-bubble skins are loaded asynchronously and matched to the row through a view tag.
 * addItem folds consecutive zero-piao join notices into one row and batches all other messages in
 * pending_msg, so the list is flushed at most once per MSG_INTERVAL; doAddMsg keeps a recent low
 * join notice at the tail. Action rows carry clickable spans that follow a user, share the room,
 * gift the host mic, change room or open an item, and notifyDataSetChanged also reports each
 * change to the attached PublicScreenListView.
 */
package cn.symetix.gallavia.room;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.room.game.fans.FansEvent;
import cn.gallavia.blackbeauty.utils.RxViewUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.ExtensionKey;
import cn.symetix.gallavia.dynamic.GuangchangMessage;
import cn.symetix.gallavia.emoji.EmojiTextView;
import cn.symetix.gallavia.emoji.VerticalImageSpan;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment;
import cn.symetix.gallavia.room.agora.ui.GlideCircleWithBorder;
import cn.symetix.gallavia.room.bean.BubbleBean;
import cn.symetix.gallavia.room.bean.ChatBubbleBean;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment;
import cn.symetix.gallavia.room.message.ActionMessage;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.ClubMessage;
import cn.symetix.gallavia.room.message.GameMessage;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.McPkMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.RoomActionMessage;
import cn.symetix.gallavia.room.message.RoomGamePhizMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.message.game.BaseGameMessage;
import cn.symetix.gallavia.room.message.game.CardGameMessage;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.SendGiftEvent;
import cn.symetix.gallavia.room.test.roomlist.PublicScreenListView;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.NinePatchBuilder;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.widget.ChatSvgaView;
import cn.symetix.gallavia.widget.IdentityView;
import cn.symetix.gallavia.widget.RadiusBackgroundSpan;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Extension;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomUserInfo;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SvgaBubbleResInfoObj;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Adapter over BaseMessage rows that is also the list's item-click, long-click and avatar-click
 * listener. For the list callbacks to fire, the owner has to register this adapter with the list
 * view. Rows come from ArrayListAdapter's mList, which addItem and doAddMsg change directly as
 * well as through the base class.
 */
public class RoomMessageAdapter extends ArrayListAdapter<BaseMessage> implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Row tap callbacks. The flag passed back is the mFlag given to the constructor, so one
     * listener shared by several adapters can tell them apart.
     */
    public interface OnRoomMessageClickListener {
        void OnItemClick(BaseMessage msg, int flag);

        void OnItemIconClick(BaseMessage msg, int flag);
    }

    /**
     * Called from onItemLongClick for chat rows only, with the chat text formatted as a plain
     * string.
     */
    public interface OnRoomMessageLongClickListener {
        void onRoomMessageLongClick(LiveMessage msg, CharSequence text);
    }

    /**
     * Row style derived from the constructor flag: 0 is ALL, 1 is SEC, 2 is GIFT, and any other
     * value, negatives included, is NORMAL. ALL gives gift-box rows the full badge chain; GIFT
     * switches gift rows to the record title and shows only the last custom text.
     */
    public enum ITEM_TYPE {
        ALL, SEC, GIFT, NORMAL
    }

    protected static final String TAG = RoomMessageAdapter.class.getName();
    /**
     * Button colours for action spans. The span code below passes the same hex strings as
     * literals, so a colour change has to be made in both places to stay consistent.
     */
    protected static final String ACTION_BUTTON_BG = "#FFFFFF";
    protected static final String ACTION_BUTTON_TEXT = "#FC1E72";

    /**
     * Dialog item id that showDialog's listener routes to LiveDialogUtil.showUserDialog; ids 9 and
     * 10 go to addOrDelHostMic instead.
     */
    private static final int TYPE_SHOW_DIALOG = 1;
    /**
     * Action text shorter than this many characters is drawn as a rounded button with a zero-width
     * image span; empty text or text of ten or more characters stays a plain pink link. Example: a
     * 4-character label becomes a button, a 10-character label does not.
     */
    private static final int ACTION_BUTTON_MAX = 10;
    /**
     * Minimum gap in milliseconds between two flushes of pending_msg into the list, set once by
     * the static block. addItem uses it both to decide whether to flush at once and to compute the
     * delay of the scheduled flush.
     */
    private static long MSG_INTERVAL;

    static {
        // older systems batch incoming messages over a longer interval
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            MSG_INTERVAL = 750L;
        } else {
            MSG_INTERVAL = 250L;
        }
    }

    /**
     * Universal Image Loader instance and options. In this class, options is used for every avatar
     * and optionsGift for every right-hand gift icon.
     */
    protected ImageLoader loader = ImageLoaderUtil.getInstance();
    protected DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
    protected DisplayImageOptions optionsNormal = ImageUtil.getDefaultOption();
    protected DisplayImageOptions optionsGift = ImageUtil.getDefaultOptionForGift();
    protected DisplayImageOptions optionsLevel = ImageUtil.getDefaultLevelOption();
    /**
     * Constructor flag, kept unchanged and handed back to OnItemClick and OnItemIconClick.
     */
    private int mFlag = 0;
    /**
     * Current user's room profile. Its user's extension replaces the session user's own when
     * rendering the viewer's messages, and getExtensionRes uses it for the viewer's bubble and
     * name colour; while it is null the viewer's rows have no bubble or name colour.
     */
    protected RoomUserInfo roomUserInfo;
    /**
     * Uid that isAdminUser compares against, ignoring case. While it is empty, no join or leave
     * notice is worded as an admin one.
     */
    private String mRoomUid = "";
    /**
     * Room kind that decides mic wording: isShow and Multi change the text of mic rows, and Multi
     * routes the host-mic gift click. setRoomClass also copies it into room.
     */
    public Room.RoomClass mRoomClass = Room.RoomClass.Normal;
    private boolean isFullShow = false;
    /**
     * Row layout inflated by getView; any layout used must contain every view id looked up in
     * createHolder.
     */
    protected int mResId = R.layout.item_room_message;
    /**
     * Title colour used when the message's sender has no name_color extension; the second
     * constructor replaces it with the caller's value.
     */
    protected int defaultColor = ContextCompat.getColor(mContext, R.color.bb_text_dark);
    /**
     * Per-row title colour. getView recomputes it before binding and every title chain in
     * setMessage and parseGiftMessage reads it, so its value only holds for the row being bound.
     */
    protected int titleColor = ContextCompat.getColor(mContext, R.color.bb_text_dark);
    protected int titleSize = 14;
    /**
     * Subtracted from the bubble bitmap's width and height when setting the text layout's minimum
     * size in the Glide callback.
     */
    private int dp8 = UIUtil.getInstance().dp2px(8.0F);
    private int dp36 = UIUtil.getInstance().dp2px(36.0F);
    /**
     * Spacing value passed to TitleController.talkto for who-to-whom titles; 80 by default, or the
     * space argument of the second constructor.
     */
    private int messageSpace = 80;
    /**
     * True for the public screen, where gift counts above one are appended to the body as xN. When
     * false, parseGiftMessage puts the count in gift_record_count_tv instead and leaves it out of
     * the body.
     */
    protected boolean isMsgAdapter = true;
    /**
     * How long, in milliseconds after the latest zero-piao join notice, that notice is kept at the
     * tail when a batch is flushed. Read once in the constructor from LiveConfig seconds times
     * 1000, or 5000 when no config is loaded.
     */
    private long enter_room_hold_time;

    /**
     * Select dialog opened by showDialog; set to null when one of its items is picked.
     */
    private Dialog mHostMicDialog;

    /**
     * Corner radius in sp for the rounded action-button spans. Each constructor overwrites the
     * default: 12 for the standard layout, 15 for a custom one.
     */
    protected int ACTION_TEXT_RADIUS = 10;

    /**
     * Activity used for Glide requests, resources, share and room actions, and cast to
     * ILiveRoomActivity in click spans. Strings are read through the inherited mContext instead.
     */
    protected FragmentActivity context;
    /**
     * Room shown by this adapter. It is used for VIP, fans and host-mic checks and for the follow,
     * share and host-mic requests; setRoomClass does nothing while it is null.
     */
    protected Room room;

    public int getmResId() {
        return mResId;
    }

    public void setMsgAdapter(boolean isMsgAdapter) {
        this.isMsgAdapter = isMsgAdapter;
    }

    /**
     * Style fixed by the constructor flag; parseGiftMessage reads it to pick the title chain and
     * the body form of gift rows.
     */
    protected ITEM_TYPE mItemType;

    /**
     * Builds the standard public-screen adapter: default item layout, 12 sp button radius and a
     * message space of 80, with the title colour falling back to the resource default.
     */
    public RoomMessageAdapter(FragmentActivity context, int flag, Room room) {
        super(context);
        mFlag = flag;
        ULog.d(TAG, "--flag--" + mFlag);
        // Same mapping as the other constructor; a flag outside 0 to 2 falls through to NORMAL.
        if (mFlag == 0) {
            mItemType = ITEM_TYPE.ALL;
        } else if (mFlag == 1) {
            mItemType = ITEM_TYPE.SEC;
        } else if (mFlag == 2) {
            mItemType = ITEM_TYPE.GIFT;
        } else {
            mItemType = ITEM_TYPE.NORMAL;
        }
        this.context = context;
        this.room = room;
        mResId = R.layout.item_room_message;
        ACTION_TEXT_RADIUS = 12;
        messageSpace = 80;

        // LiveConfig is read only here, so a config loaded after construction does not change the
        // hold time. Example: enter_room_hold_time of 3 gives 3000 ms.
        LiveConfig liveConfig = LiveRoomShareObject.getInstance().getLiveConfig();
        if (liveConfig != null) {
            enter_room_hold_time = liveConfig.enter_room_hold_time * 1000;
        } else {
            enter_room_hold_time = 5000l;
        }
    }

    /**
     * Builds an adapter for a custom row layout, with the caller's message space and default title
     * colour and a 15 sp button radius. The layout must provide the same view ids as the standard
     * one.
     */
    public RoomMessageAdapter(FragmentActivity context, int flag, Room room, int resId, int space, int defaultColor) {
        super(context);
        mFlag = flag;
        if (mFlag == 0) {
            mItemType = ITEM_TYPE.ALL;
        } else if (mFlag == 1) {
            mItemType = ITEM_TYPE.SEC;
        } else if (mFlag == 2) {
            mItemType = ITEM_TYPE.GIFT;
        } else {
            mItemType = ITEM_TYPE.NORMAL;
        }
        this.context = context;
        this.room = room;
        // A custom layout replaces the standard one for every row; getmResId returns it to
        // getView.
        mResId = resId;
        ACTION_TEXT_RADIUS = 15;
        messageSpace = space;
        this.defaultColor = defaultColor;

        LiveConfig liveConfig = LiveRoomShareObject.getInstance().getLiveConfig();
        if (liveConfig != null) {
            enter_room_hold_time = liveConfig.enter_room_hold_time * 1000;
        } else {
            enter_room_hold_time = 5000l;
        }
        ULog.d(PublicScreenListView.TAG, "hole time: " + enter_room_hold_time);
    }

    /**
     * The profile is read during binding only, so rows already on screen keep their old look until
     * the next notifyDataSetChanged.
     */
    public void setRoomUserInfo(RoomUserInfo roomUserInfo) {
        this.roomUserInfo = roomUserInfo;
    }

    /**
     * Does nothing while room is null, so mRoomClass stays Normal until a room exists; a null
     * roomClass is ignored rather than cleared.
     */
    public void setRoomClass(Room.RoomClass roomClass) {
        if (room == null) {
            return;
        }
        if (roomClass != null) {
            mRoomClass = roomClass;
            room.setRoomClass(mRoomClass);
        }
    }

    public boolean isFullShow() {
        return isFullShow;
    }

    public void setFullShow(boolean isFullShow) {
        this.isFullShow = isFullShow;
    }

    /**
     * Null-safe show-room check used to choose mic wording: show rooms talk about leaving the mic,
     * others about singing.
     */
    private boolean isShow() {
        return mRoomClass == null ? false : mRoomClass.isShow();
    }

    /**
     * Binds one row. It reuses or inflates the view and holder, blanks it in initView, picks the
     * title colour, applies the bubble skin, then fills content by message class. The order
     * matters: later steps rely on initView having cleared text and tags, and on titleColor being
     * set for this message.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view without a tag is treated as new and re-inflated with no parent, so
        // layout params from the XML root are not applied.
        if (view != null && view.getTag() != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = mInflater.inflate(getmResId(), null);
            holder = createHolder(view);
            view.setTag(holder);
        }
        // Views are recycled and each case sets only what it needs, so the blank state from
        // initView has to come first.
        initView(holder);

        BaseMessage tmpmsg = (BaseMessage) getItem(position);
        // name_color comes from the sender's extension. It must be a string Color.parseColor
        // accepts, such as #RRGGBB, since parseColor throws IllegalArgumentException on anything
        // else.
        String titleColorStr = (String) getExtensionRes(tmpmsg, ExtensionKey.name_color);
        if (!TextUtils.isEmpty(titleColorStr)) {
            titleColor = Color.parseColor(titleColorStr);
        } else {
            titleColor = defaultColor;
        }
        // Runs before the content cases: it resets the body text to white, and some cases then set
        // their own colour.
        setBackground(holder, tmpmsg);
        // The avatar first gets the position tag and this adapter as click listener. setMessage
        // and setGameMessage replace the listener through resetHolder and usually the tag too, so
        // onClick(View) only handles rows of other message classes.
        holder.mUserHead.setTag(Integer.valueOf(position));
        holder.mUserHead.setOnClickListener(this);
        // The count view is cleared on every bind; only the regular gift branch of
        // parseGiftMessage shows it again, and only when isMsgAdapter is false.
        holder.gift_record_count_tv.setText("");
        holder.gift_record_count_tv.setVisibility(View.GONE);
        // Messages that are neither LiveMessage nor BaseGameMessage get no content and keep the
        // blank state from initView.
        if (tmpmsg instanceof LiveMessage) {
            LiveMessage msg = (LiveMessage) tmpmsg;
            setMessage(msg, holder);
        } else if (tmpmsg instanceof BaseGameMessage) {
            BaseGameMessage msg = (BaseGameMessage) tmpmsg;
            setGameMessage(msg, holder);
        }
        // Bodies of up to five characters are centred and longer ones left-aligned. Example: a
        // 2-character join line is centred, a 12-character chat line left-aligned.
        CharSequence currcs = holder.mMessage.getText();
        if (currcs != null && currcs.length() > 5) {
            holder.mMessage.setGravity(Gravity.LEFT);
        } else {
            holder.mMessage.setGravity(Gravity.CENTER);
        }
        return view;
    }

    /**
     * Applies the sender's chat-bubble skin: a nine-patch bubble image, optional corner
     * decorations and a text colour. Without a bubble_id the row keeps the default rounded
     * background and white text.
     */
    public void setBackground(final ViewHolder holder, BaseMessage message) {
        holder.mMessage.setTextColor(Color.WHITE);
        // Clears the previous sender's bubble so a recycled row starts plain.
        holder.chat_msg_bg_rl.setBackground(null);
        // Stores the message on the row so the async Glide callback can check, by identity, that
        // the row still shows the same message before applying a bitmap.
        holder.chat_msg_bg_rl.setTag(R.id.key_basemessage, message);
        holder.textLayout.setBackground(context.getResources().getDrawable(R.drawable.bb_agora_room_message_bg));
        // Stopping all four corner animations first means a recycled row does not keep another
        // sender's decorations.
        holder.left_top_svga_vw.stopSvgaAnim(true);
        holder.left_bottom_svga_vw.stopSvgaAnim(true);
        holder.right_top_svga_vw.stopSvgaAnim(true);
        holder.right_bottom_svga_vw.stopSvgaAnim(true);
        holder.textLayout.setMinimumWidth(0);
        holder.textLayout.setMinimumHeight(0);
        // Null or an empty string means no bubble; both are caught by TextUtils.isEmpty.
        String extensionRes = getExtensionRes(message, ExtensionKey.bubble_id);
        if (!TextUtils.isEmpty(extensionRes)) {
            // Only locally cached bubble info is used here. On a miss the info is fetched, the
            // whole list is refreshed when it arrives, and this bind returns early with the
            // default background and white text.
            ChatBubbleBean chatBubbleBean = SvgaBubbleResInfoObj.checkLocalHasBubbleInfo(extensionRes);
            if (chatBubbleBean == null) {
                SvgaBubbleResInfoObj svgaBubbleResInfoObj = new SvgaBubbleResInfoObj(extensionRes);
                svgaBubbleResInfoObj.setCallBack(new SvgaBubbleResInfoObj.DealWithCallBack() {
                    @Override
                    public void dealWithFinish() {
                        notifyDataSetChanged();
                    }
                });
                svgaBubbleResInfoObj.getSvgaChatResInfo();
                return;
            } else {
                // A bubble without a back image keeps the default background but can still set
                // text colour and corner decorations.
                if (!TextUtils.isEmpty(chatBubbleBean.getBack())) {
                    int w = 0;
                    int h = 0;
                    String b_size = chatBubbleBean.getB_size();
                    if (!TextUtils.isEmpty(b_size)) {
                        String[] split = b_size.split("x");
                        if (split != null && split.length == 2) {
                            // b_size is WxH; each side is divided by 3 and multiplied by the
                            // display density. Example: 180x120 at density 2.0 gives 120 by 80
                            // pixels. A size that does not split into exactly two parts leaves 0
                            // by 0, and a non-numeric part makes Integer.valueOf throw.
                            w = (int) (Integer.valueOf(split[0]) * 1.0 / 3 * context.getResources().getDisplayMetrics().density);
                            h = (int) (Integer.valueOf(split[1]) * 1.0 / 3 * context.getResources().getDisplayMetrics().density);
                        }
                    }
                    GlideApp.with(context).asBitmap().load(chatBubbleBean.getBack()).override(w, h).into(
                            new SimpleTarget<Bitmap>() {
                                // Captured at request time. A row can be rebound to another
                                // message before the bitmap arrives, so the callback compares this
                                // against the row's current tag.
                                private BaseMessage owrMsg = message;

                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    try {
                                        // The result is skipped if the activity is finishing or
                                        // the bitmap is null; any exception while building the
                                        // nine-patch is printed and the row keeps its current
                                        // look.
                                        if (context != null && !context.isFinishing() && bitmap != null) {
                                            Object obj = holder.chat_msg_bg_rl.getTag(R.id.key_basemessage);
                                            // Identity check against the tag set in setBackground;
                                            // a row rebound to another message ignores this late
                                            // bitmap.
                                            if (obj instanceof BaseMessage && obj == owrMsg) {
                                                // The stretch regions are placed from the bitmap's
                                                // half width and half height with 2, for example 60
                                                // and 40 for a 120 by 80 bitmap.
                                                NinePatchDrawable npb = new NinePatchBuilder(context.getResources(), bitmap)
                                                        .addXRegion(bitmap.getWidth() / 2, 2)
                                                        .addYRegion(bitmap.getHeight() / 2, 2)
                                                        .build();
                                                // The bubble replaces the default rounded
                                                // background, which is cleared on the text layout so
                                                // only one frame shows.
                                                holder.chat_msg_bg_rl.setBackground(npb);
                                                holder.textLayout.setBackground(null);

                                                // The text layout gets a minimum size of the bitmap
                                                // less 8 dp on each axis. Example: a 120 by 80
                                                // bitmap with dp8 of 16 px gives 104 by 64.
                                                holder.textLayout.setMinimumWidth(bitmap.getWidth() - dp8);
                                                holder.textLayout.setMinimumHeight(bitmap.getHeight() - dp8);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                    );

                }
                // The bubble's colour must parse with Color.parseColor; without one the text stays
                // white.
                if (!TextUtils.isEmpty(chatBubbleBean.getColor())) {
                    holder.mMessage.setTextColor(Color.parseColor(chatBubbleBean.getColor()));
                } else {
                    holder.mMessage.setTextColor(Color.WHITE);
                }
                // Each corner is filled only if the bubble defines it; undefined corners stay
                // stopped from the reset above.
                BubbleBean left_up = chatBubbleBean.getLeft_up();
                if (left_up != null) {
                    dealWithChatBubbleData(left_up, holder.left_top_svga_vw);
                }
                BubbleBean right_up = chatBubbleBean.getRight_up();
                if (right_up != null) {
                    dealWithChatBubbleData(right_up, holder.right_top_svga_vw);
                }
                BubbleBean left_down = chatBubbleBean.getLeft_down();
                if (left_down != null) {
                    dealWithChatBubbleData(left_down, holder.left_bottom_svga_vw);
                }
                BubbleBean right_down = chatBubbleBean.getRight_down();
                if (right_down != null) {
                    dealWithChatBubbleData(right_down, holder.right_bottom_svga_vw);
                }
            }
        }
    }

    /**
     * Fills one corner decoration from a BubbleBean. An IMAGE file type loads a static image into
     * the view's animation image; any other type plays the svga when one is set, and otherwise the
     * corner stays as setBackground left it.
     */
    public void dealWithChatBubbleData(BubbleBean bubbleBean, ChatSvgaView svgaView) {
        if (bubbleBean == null) {
            return;
        }
        // The file type string is mapped to a ResType; anything that does not map to IMAGE goes to
        // the svga path.
        BubbleBean.ResType resType = BubbleBean.ResType.getResType(bubbleBean.getFiletype());
        if (resType == BubbleBean.ResType.IMAGE) {
            setImageDecoration(bubbleBean.getPng(), svgaView.getAnimationView());
        } else {
            if (bubbleBean.getSvga() != null) {
                svgaView.show(bubbleBean.getSvga());
            }
        }
    }

    /**
     * Finds the user whose extension styles this row and reads the key from it. Non-LiveMessage
     * rows get an empty string; keys without a case, and cases whose class check fails, give null.
     * Callers treat both as empty through TextUtils.isEmpty.
     */
    private String getExtensionRes(BaseMessage tmpmsg, ExtensionKey key) {
        if (!(tmpmsg instanceof LiveMessage)) {
            return "";
        }
        String res = null;
        LiveMessage msg = (LiveMessage) tmpmsg;
        // Switches on the key by name, unlike setMessage, which switches on ordinals.
        switch (msg.mKey) {
            case Message_Talk:
            case Message_STalk:
                if (msg instanceof ChatMessage) {
                    ChatMessage chatMsg = (ChatMessage) msg;
                    User cur_user = null;
                    // A chat sent by the viewer, or one without a sender, uses roomUserInfo's
                    // user, so the viewer's bubble follows the room profile; if that is also null,
                    // the lookup yields null.
                    if (chatMsg.mFrom != null && !isMe(chatMsg.mFrom)) {
                        cur_user = chatMsg.mFrom;
                    } else {
                        if (roomUserInfo != null && roomUserInfo.user != null) {
                            cur_user = roomUserInfo.user;
                        }
                    }
                    res = (String) getExtensionRes(cur_user, key);
                }
                break;
            case Message_ServerSys:
                if (msg instanceof SimpleMessage) {
                    SimpleMessage simpleMessage = (SimpleMessage) msg;
                    // Only vehicle-flag system messages with a user are styled; other system
                    // notices get no bubble or name colour.
                    if (simpleMessage.mUser != null && simpleMessage.mFlag == BaseMessage.Message_Flag.Message_Vehicle) {
                        res = (String) getExtensionRes(simpleMessage.mUser, key);
                    }
                }
                break;
            case Message_Join:
            case Message_Leave:
                // Join and leave notices use mUser directly; the user lookup itself handles null.
                res = (String) getExtensionRes(msg.mUser, key);
                break;

            case Message_Gift_Vehicle:
            case Message_Gift:
                if (msg instanceof GiftMessage) {
                    GiftMessage giftMessage = (GiftMessage) msg;
                    res = (String) getExtensionRes(giftMessage.mFrom, key);
                }
                break;
            case Message_Send_HostMic:
            case Message_Follow_User:
            case Message_Share_Room:
                // This cast has no instanceof check, so messages with these keys must be
                // ActionMessage instances. Host-mic gift prompts are left unstyled.
                ActionMessage actionMessage = (ActionMessage) msg;
                if (actionMessage.mActionType != ActionMessage.ActionType.Message_HostMic_Gift) {
                    res = (String) getExtensionRes(actionMessage.mFrom, key);
                }
                break;
            case Message_Room_Action:
                if (msg instanceof RoomActionMessage) {
                    RoomActionMessage roomActionMessage = (RoomActionMessage) msg;
                    res = (String) getExtensionRes(roomActionMessage.mUser, key);
                }
                break;
            case Message_Room_Game_Msg:
                if (msg instanceof RoomGamePhizMessage) {
                    RoomGamePhizMessage roomGamePhizMessage = (RoomGamePhizMessage) msg;
                    res = (String) getExtensionRes(roomGamePhizMessage.from, key);
                }
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Reads one extension field of a user. For the viewer, the room profile's extension is used
     * instead of the user's own; a blank bubble_id or name_color becomes null, and iconList is
     * returned as stored, possibly null. The cast is unchecked, so the caller's expected type must
     * match the field's type.
     */
    protected <T extends Object> T getExtensionRes(User user, ExtensionKey key) {
        T res = null;
        if (user != null) {
            Extension content = null;
            // If the viewer has no room profile yet, content stays null and the result is null,
            // even if the viewer's User carries an extension.
            if (isMe(user)) {
                if (roomUserInfo != null && roomUserInfo.user != null) {
                    content = roomUserInfo.user.getExtension();
                }
            } else {
                content = user.getExtension();
            }
            if (content != null) {
                switch (key) {
                    // Blank strings are returned as null so callers only need one empty check.
                    case bubble_id:
                        if (!TextUtils.isEmpty(content.bubble_id)) {
                            res = (T) content.bubble_id;
                        }
                        break;
                    case name_color:
                        if (!TextUtils.isEmpty(content.name_color)) {
                            res = (T) content.name_color;
                        }
                        break;
                    // The list is passed as is; TitleController.extensionImage receives it through
                    // a raw ArrayList cast.
                    case iconList:
                        res = (T) content.iconlist;
                        break;
                    default:
                        break;
                }
            }
        }
        return res;
    }

    /**
     * Shows a static corner image sized from its WxH size string in dp. Example: 24x24 becomes
     * dip2px of 24 on each side. A null info hides the view; without a usable size the params are
     * 0 by 0.
     */
    private void setImageDecoration(final BubbleBean.ImageInfo imageInfo, ImageView imageView) {
        if (imageInfo == null) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        int w = 0;
        int h = 0;
        // A size that does not split into exactly two parts keeps 0 by 0; a non-numeric part makes
        // Integer.valueOf throw.
        if (!TextUtils.isEmpty(imageInfo.getSize())) {
            String[] split = imageInfo.getSize().split("x");
            if (split != null && split.length == 2) {
                w = DisplayUtils.dip2px(KShareApplication.getInstance(), Integer.valueOf(split[0]).intValue());
                h = DisplayUtils.dip2px(KShareApplication.getInstance(), Integer.valueOf(split[1]).intValue());
            }
        }
        // LinearLayout params are assigned here, so the image's parent is expected to be a
        // LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
        imageView.setLayoutParams(layoutParams);
        if (!TextUtils.isEmpty(imageInfo.getPath())) {
            Glide.with(context).load(imageInfo.getPath()).into(imageView);
        }
    }

    /**
     * True only when mRoomUid is set and equals the user's uid, ignoring case. Example: mRoomUid
     * "ab12" matches uid "AB12".
     */
    private boolean isAdminUser(User user) {
        boolean isAdmin = false;
        if (user != null && !TextUtils.isEmpty(mRoomUid)) {
            isAdmin = mRoomUid.equalsIgnoreCase(user.mUid);
        }
        return isAdmin;
    }

    /**
     * Compares the user's uid with the session account's, ignoring case; a null user is never the
     * viewer. A non-null user must have a non-null mUid, since equalsIgnoreCase is called on it.
     */
    protected boolean isMe(User user) {
        if (user != null) {
            if (user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for the one fixed uid compared here. In_Hall chats from that uid show their raw
     * text without the private-message prefix.
     */
    private boolean isSysMsg(String uid) {
        return "1452915".equals(uid);
    }

    /**
     * Binds card-game rows as system notices: system avatar, system nickname title and the card
     * text as body when present. Other game keys get only the reset from resetHolder and keep
     * initView's blank body.
     */
    protected void setGameMessage(BaseGameMessage msg, ViewHolder holder) {
        if (msg == null) return;
        resetHolder(holder);

        // Switches on the key by name; all six card keys share one rendering.
        switch (msg.mKey) {
            case Message_Card_Start:
            case Message_Card_Stop:
            case Message_Card_Show:
            case Message_Card_Deal:
            case Message_Card_Reset:
            case Message_Card_Play:
                if (msg instanceof CardGameMessage) {
                    CardGameMessage cardMessage = (CardGameMessage) msg;
                    // The system face is served by the API URL for that key, not by the message.
                    loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                    String title = mContext.getString(R.string.room_sys_message_nick);
                    initSysText(true, holder);
                    TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(title, titleSize, titleColor);
                    // A null tag makes the avatar tap do nothing, since mOnClickListener only acts
                    // on a User tag.
                    holder.mUserHead.setTag(null);
                    if (cardMessage.dataCard != null && !TextUtils.isEmpty(cardMessage.dataCard.text)) {
                        holder.mMessage.setText(cardMessage.dataCard.text);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears what earlier binds may have left: the pendant, the avatar listener and any link
     * movement method. It switches the avatar listener to mOnClickListener, which reads a User tag
     * instead of the position tag getView set.
     */
    protected void resetHolder(ViewHolder holder) {
        TitleController.getInstance("房间(初始化挂件)", holder.mItemView.findViewById(R.id.ll_title)).pendant(holder.mItemView.findViewById(R.id.pv), null);
        // After destory this field is null, so avatar taps on newly bound rows do nothing.
        holder.mUserHead.setOnClickListener(mOnClickListener);
        // Without this, a recycled row that once held clickable spans would keep routing touches
        // through LinkMovementMethod.
        holder.mMessage.setMovementMethod(null);
    }

    /**
     * Fills avatar, title bar and body for one LiveMessage by switching on the key's ordinal. Each
     * case checks the message class first; on a mismatch the row keeps initView's blank text and
     * default avatar. Cases that end with a null avatar tag make avatar taps inert, and those that
     * store a User let a tap open that user's dialog.
     */
    protected void setMessage(LiveMessage msg, ViewHolder holder) {
        if (msg == null) return;
        resetHolder(holder);

        // the cases are ordinals of the message key
        switch (msg.mKey.ordinal()) {
            // Chat rows. In_Hall chats are shown as system notices, either as a box-game link or
            // as a private-message line. Chats from any other source show the sender, or the
            // viewer when mFrom is null, with a full title bar.
            case 6:
            case 7:
                if (msg instanceof ChatMessage) {
                    ChatMessage message = (ChatMessage) msg;
                    String content;
                    String.format("%s", message.mMessage);
                    if (message.mSource == ChatMessage.ChatSource.In_Hall) {
                        if (message.gcMessage != null) {
                            // A hall chat carrying gcMessage becomes a clickable box-game line.
                            // The break leaves the switch, so the alert text below is not shown
                            // for it.
                            showBoxGameContent(message.gcMessage, holder);
                            loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                            holder.mUserHead.setTag(null);
                            TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                                    .roomMsgtitle(mContext.getString(R.string.room_sys_message_nick), titleSize, titleColor);
                            break;
                        }
                        // Any sender other than the fixed system uid gets a name-prefixed
                        // private-message line; mFrom must be non-null on this path.
                        if (!isSysMsg(message.mFrom.mUid)) {
                            content = String.format("%s 发来私信：\n%s ", message.mFrom.getFullName(), message.mMessage);
                        } else {
                            content = message.mMessage;
                        }
                        holder.mMessage.setText(content);
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                        holder.mUserHead.setTag(null);
                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                                .roomMsgtitle(mContext.getString(R.string.room_sys_message_nick), titleSize, titleColor);
                    } else {
                        String name = null;
                        String msgui;
                        User cur_user;
                        if (message.mFrom != null) {
                            loader.displayImage(message.mFrom.getFace(User.FACE_SIZE.SIM), holder.mUserHead, options);
                            // For the viewer, a fresh User built from the session account gets the
                            // room profile's extension, so the badges match what the room shows
                            // for the viewer.
                            if (isMe(message.mFrom)) {
                                name = mContext.getString(R.string.room_me);
                                cur_user = User.getUser(Session.getCurrentAccount());
                                if (roomUserInfo != null && roomUserInfo.user != null) {
                                    cur_user.setExtension(roomUserInfo.user.getExtension());
                                }
                            } else {
                                name = message.mFrom.getFullName();
                                cur_user = message.mFrom;
                            }
                            String.format("%s", message.mMessage);
                        } else {
                            // A chat without a sender is rendered as the viewer's own, with the
                            // session face and the room profile merged in through updataInfo.
                            loader.displayImage(Session.getCurrentAccount().getFace(), holder.mUserHead, options);
                            name = mContext.getString(R.string.room_me);
                            cur_user = User.getUser(Session.getCurrentAccount());
                            if (roomUserInfo != null && roomUserInfo.user != null) {
                                cur_user.updataInfo(roomUserInfo.user);
                            }
                        }
                        // Message_Talk gets the plain nickname suffix; the other chat key gets the
                        // _sec one.
                        msgui = msg.mKey == MessageKey.Message_Talk ? mContext.getString(R.string.room_message_nickname_end) : mContext.getString(R.string.room_message_nickname_end_sec);
                        // A directed chat shows a who-to-whom title with only low-key and pendant
                        // decorations; an undirected one gets the full chain of fans tag, level,
                        // noble identity, auth and icon list. Both paths read
                        // cur_user.getExtension() several times, so the extension must be
                        // non-null.
                        if (message.mTo != null) {
                            String toname = message.mTo.getFullName();
                            if (isMe(message.mTo)) {
                                toname = mContext.getString(R.string.room_me);
                            }
                            TitleController.getInstance("房间(谁对谁说)", holder.mItemView.findViewById(R.id.ll_title))
                                    .lowKey(cur_user.getExtension().lowkey, cur_user.getExtension().peerage_lowkey, cur_user.getExtension().roomvip_lowkey)
                                    .talkto(name, toname, msgui, messageSpace, titleColor)
                                    .pendant(holder.mItemView.findViewById(R.id.pv), cur_user.getExtension(), RoomUtils.isVipUser(room, cur_user == null ? null : cur_user.mUid), true);
                        } else {
                            if (cur_user != null) {
                                TitleController.getInstance("房间(公屏消息)", holder.mItemView.findViewById(R.id.ll_title))
                                        .lowKey(cur_user.getExtension().lowkey, cur_user.getExtension().peerage_lowkey, cur_user.getExtension().roomvip_lowkey)
                                        .roomMsgtitle(name, titleSize, titleColor)
                                        .fansTag(cur_user.mUid, cur_user.getExtension(), room, roomUserInfo)
                                        .level(cur_user.mLevel)
                                        .identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, cur_user, true)
                                        .auth(cur_user.authIcon)
                                        .pendant(holder.mItemView.findViewById(R.id.pv), cur_user.getExtension(), RoomUtils.isVipUser(room, cur_user == null ? null : cur_user.mUid), true)
                                        .extensionImage((ArrayList) getExtensionRes(cur_user, ExtensionKey.iconList));
                            }
                        }
                        content = String.format("%s", message.mMessage);
                        // Sets both dimensions of the body's existing params to WRAP_CONTENT
                        // before the text is set.
                        ViewGroup.LayoutParams fullP = holder.mMessage.getLayoutParams();
                        fullP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        fullP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        holder.mMessage.setText(content);
                        // The avatar tag gets the sender, or the viewer for a sender-less chat, so
                        // a tap opens that user's dialog through mOnClickListener.
                        if (message.mFrom == null) {
                            holder.mUserHead.setTag(User.getUser(Session.getCurrentAccount()));
                        } else {
                            holder.mUserHead.setTag(message.mFrom);
                        }
                    }

                    // Shown only when the layout has the alert view and the chat carries alert
                    // text; initView hides it again on the next bind.
                    String alertMsg = message.getAlert_msg();
                    if (holder.tv_alert_msg != null && !TextUtils.isEmpty(alertMsg)) {
                        holder.tv_alert_msg.setVisibility(View.VISIBLE);
                        holder.tv_alert_msg.setText(alertMsg);
                    }
                }
                break;
            // Join notices. Admins see the admin word before the arrival word. Others with a
            // positive level and a level name get that name as prefix; for example level name Lv5
            // gives "Lv5 来了". The avatar loads only when the face URL is non-empty.
            case 4:
                if (msg.mUser != null) {
                    if (!TextUtils.isEmpty(msg.mUser.getFace(User.FACE_SIZE.SIM))) {
                        loader.displayImage(msg.mUser.getFace(User.FACE_SIZE.SIM), holder.mUserHead, options);
                    }
                    String title = isMe(msg.mUser) ? mContext.getString(R.string.room_me) : msg.mUser.getFullName();
                    String enterWord = "来了";
                    if (isAdminUser(msg.mUser)) {
                        enterWord = "管理员" + enterWord;
                        holder.mMessage.setText(enterWord);
                    } else {
                        if (msg.mUser.mLevel > 0 && !TextUtils.isEmpty(msg.mUser.mLevelName)) {
                            enterWord = msg.mUser.mLevelName + " " + enterWord;
                        }
                        holder.mMessage.setText(enterWord);
                    }
                    ULog.d("luolei", "level img: " + msg.mUser.mLevelImage + "; level: " + msg.mUser.mLevel);
                    ULog.out("Join_Auth_Icon:" + msg.mUser.authIcon);

                    TitleController.getInstance("房间(进场消息)", holder.mItemView.findViewById(R.id.ll_title))
                            .lowKey(msg.mUser.getExtension().lowkey, msg.mUser.getExtension().peerage_lowkey, msg.mUser.getExtension().roomvip_lowkey)
                            .roomMsgtitle(title, titleSize, titleColor)
                            .fansTag(msg.mUser.mUid, msg.mUser.getExtension(), room, roomUserInfo)
                            .level(msg.mUser.mLevel)
                            .identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, msg.mUser, true)
                            .auth(msg.mUser.authIcon)
                            .pendant(holder.mItemView.findViewById(R.id.pv), msg.mUser.getExtension(), RoomUtils.isVipUser(room, msg.mUser == null ? null : msg.mUser.mUid), false)
                            .extensionImage((ArrayList) getExtensionRes(msg.mUser, ExtensionKey.iconList));
                    holder.mUserHead.setTag(msg.mUser);
                }
                break;
            // Leave notices are shown as system rows. The text names the user, or just says an
            // admin left when isAdminUser matches, and the avatar tag is cleared.
            case 5:
                if (msg.mUser != null) {
                    loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                    initSysText(true, holder);
                    String context;
                    if (isAdminUser(msg.mUser)) {
                        context = "管理员离开了房间";
                    } else {
                        context = msg.mUser.getFullName() + " 离开了房间";
                    }
                    holder.mMessage.setText(context);
                    holder.mUserHead.setTag(null);

                    TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(mContext.getString(R.string.room_sys_message_nick), titleSize, titleColor);

                }
                break;
            // Game-emoji messages, titled by panel: a shout title for Hanhua, a private
            // who-to-whom title for TalkTo, and for Public a who-to-whom or full title depending
            // on whether there is a target.
            case 96:
                if (msg instanceof RoomGamePhizMessage) {
                    RoomGamePhizMessage message = (RoomGamePhizMessage) msg;
                    String fullname = null;
                    String toname = null;
                    if (message.from != null) {
                        if (isMe(message.from)) {
                            fullname = mContext.getResources().getString(R.string.room_me);
                        } else {
                            fullname = message.from.getFullName();
                        }
                        loader.displayImage(message.from.getFace(User.FACE_SIZE.SIM), holder.mUserHead, options);
                    }
                    if (message.to != null) {
                        toname = message.to.getFullName();
                        if (isMe(message.to)) {
                            toname = mContext.getString(R.string.room_me);
                        }
                    }
                    User cur_user = message.from;
                    String msgui = mContext.getString(R.string.room_message_nickname_end);
                    // Every panel case reads cur_user's extension, so message.from must be
                    // non-null for Hanhua, TalkTo and Public; other panels skip the title.
                    switch (msg.mPanel) {
                        case Hanhua:
                            TitleController.getInstance("房间(游戏表情:喊话)", holder.mItemView.findViewById(R.id.ll_title))
                                    .lowKey(cur_user.getExtension().lowkey, cur_user.getExtension().peerage_lowkey, cur_user.getExtension().roomvip_lowkey)
                                    .roomMsgtitle(cur_user.getFullName(), titleSize, titleColor)
                                    .string("发出一个喊话", 14, titleColor, 5, 0)
                                    .fansTag(cur_user.mUid, cur_user.getExtension(), room, roomUserInfo)
                                    .level(cur_user.mLevel)
                                    .identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, cur_user, true)
                                    .auth(cur_user.authIcon)
                                    .pendant(holder.mItemView.findViewById(R.id.pv), cur_user.getExtension(), RoomUtils.isVipUser(room, cur_user == null ? null : cur_user.mUid), true)
                                    .extensionImage((ArrayList) getExtensionRes(cur_user, ExtensionKey.iconList));

                            break;
                        case TalkTo:
                            msgui = mContext.getString(R.string.room_message_nickname_end_sec);
                            TitleController.getInstance("房间(游戏表情:私聊)", holder.mItemView.findViewById(R.id.ll_title))
                                    .lowKey(cur_user.getExtension().lowkey, cur_user.getExtension().peerage_lowkey, cur_user.getExtension().roomvip_lowkey)
                                    .talkto(fullname, toname, msgui, messageSpace, titleColor)
                                    .pendant(holder.mItemView.findViewById(R.id.pv), cur_user.getExtension(), RoomUtils.isVipUser(room, cur_user == null ? null : cur_user.mUid), true);

                            break;
                        case Public:
                            if (message.to != null) {
                                TitleController.getInstance("房间(游戏表情:谁对谁说)", holder.mItemView.findViewById(R.id.ll_title))
                                        .lowKey(cur_user.getExtension().lowkey, cur_user.getExtension().peerage_lowkey, cur_user.getExtension().roomvip_lowkey)
                                        .talkto(fullname, toname, msgui, messageSpace, titleColor)
                                        .pendant(holder.mItemView.findViewById(R.id.pv), cur_user.getExtension(), RoomUtils.isVipUser(room, cur_user == null ? null : cur_user.mUid), true);
                            } else {
                                TitleController.getInstance("房间(公屏消息)", holder.mItemView.findViewById(R.id.ll_title))
                                        .lowKey(cur_user.getExtension().lowkey, cur_user.getExtension().peerage_lowkey, cur_user.getExtension().roomvip_lowkey)
                                        .roomMsgtitle(fullname, titleSize, titleColor)
                                        .fansTag(cur_user.mUid, cur_user.getExtension(), room, roomUserInfo)
                                        .level(cur_user.mLevel)
                                        .identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, cur_user, true)
                                        .auth(cur_user.authIcon)
                                        .pendant(holder.mItemView.findViewById(R.id.pv), cur_user.getExtension(), RoomUtils.isVipUser(room, cur_user == null ? null : cur_user.mUid), true)
                                        .extensionImage((ArrayList) getExtensionRes(cur_user, ExtensionKey.iconList));
                            }
                            break;
                        default:
                            break;
                    }
                    // The body keeps the message in its tag and the avatar keeps the sender, so a
                    // tap opens the sender's dialog.
                    String content = String.format("%s", message.text);
                    holder.mMessage.setTag(message);
                    holder.mMessage.setGameText(content);
                    holder.mUserHead.setTag(message.from);
                }
                break;
            // Both gift ordinals go to parseGiftMessage, which decides between the anonymous,
            // gift-box and regular forms.
            case 45:
            case 8:
                parseGiftMessage(msg, holder);
                break;
            // Server system notices. A vehicle-flag message with a user shows the vehicle icon and
            // the user's full title. Any other shows a system title that uses mMsgType when it is
            // set.
            case 22:
                if (msg instanceof SimpleMessage) {
                    SimpleMessage message = (SimpleMessage) msg;
                    initSysText(true, holder);
                    String content = message.mMsg;
                    holder.mMessage.setText(content);
                    if (message.mUser != null && message.mFlag == BaseMessage.Message_Flag.Message_Vehicle) {
                        holder.mRightImage.setVisibility(View.VISIBLE);
                        // For vehicle messages, message.mUser.gift must be non-null, because its
                        // icon is read directly.
                        loader.displayImage(message.mUser.gift.icon, holder.mRightImage, optionsGift);
                        if (!TextUtils.isEmpty(msg.mUser.getFace(User.FACE_SIZE.SIM))) {
                            loader.displayImage(msg.mUser.getFace(User.FACE_SIZE.SIM), holder.mUserHead, options);
                        }
                        String title = isMe(msg.mUser) ? mContext.getString(R.string.room_me) : msg.mUser.getFullName();

                        TitleController.getInstance("房间(座驾进入房间消息)", holder.mItemView.findViewById(R.id.ll_title))
                                .lowKey(msg.mUser.getExtension().lowkey, msg.mUser.getExtension().peerage_lowkey, msg.mUser.getExtension().roomvip_lowkey)
                                .roomMsgtitle(title, titleSize, titleColor)
                                .fansTag(msg.mUser.mUid, msg.mUser.getExtension(), room, roomUserInfo)
                                .level(msg.mUser.mLevel)
                                .identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, msg.mUser, true)
                                .auth(msg.mUser.authIcon)
                                .pendant(holder.mItemView.findViewById(R.id.pv), msg.mUser.getExtension(), RoomUtils.isVipUser(room, msg.mUser == null ? null : msg.mUser.mUid), false)
                                .extensionImage((ArrayList) getExtensionRes(msg.mUser, ExtensionKey.iconList));
                        holder.mUserHead.setTag(msg.mUser);
                    } else {
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                        String title = mContext.getString(R.string.room_sys_message_nick);
                        String msgTypeTitle = !TextUtils.isEmpty(message.mMsgType) ? message.mMsgType : title;
                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                                .roomMsgtitle(msgTypeTitle, titleSize, titleColor);
                        holder.mUserHead.setTag(null);
                    }
                }
                break;
            // Action rows. A host-mic gift prompt is shown as a system row; follow and share
            // actions show the sender in gold with their action link.
            case 64:
            case 65:
            case 66:
                if (msg instanceof ActionMessage) {
                    ActionMessage message = (ActionMessage) msg;
                    String content;
                    // The host-mic gift prompt does not need a sender; it is shown under the
                    // system nickname.
                    if (message.mActionType == ActionMessage.ActionType.Message_HostMic_Gift) {
                        showHostMicGiftContent(message, holder);
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                        String title = mContext.getString(R.string.room_sys_message_nick);
                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                                .roomMsgtitle(title, titleSize, titleColor);
                    } else {
                        // Actions without mFrom get no title or body here.
                        if (message.mFrom != null) {
                            loader.displayImage(message.mFrom.mFace, holder.mUserHead, options);
                            content = "我";
                            // This is an exact, case-sensitive uid match, unlike isMe; on a match
                            // the title is the first-person word.
                            if (!Session.getCurrentAccount().uid.equals(message.mFrom.mUid)) {
                                content = message.mFrom.mNickname;
                            }
                            // Gold body text; setBackground reset it to white, and the same gold
                            // is passed to the title.
                            holder.mMessage.setTextColor(Color.parseColor("#F6CB10"));
                            switch (message.mActionType) {
                                case Message_Follow_User:
                                    holder.mUserHead.setTag(message.mFrom);
                                    showFollowUserContent(message, holder);
                                    break;
                                case Message_Share_Room:
                                    showShareRoomContent(message, holder);
                                    break;
                                case Message_HostMic_Gift:
                                    showHostMicGiftContent(message, holder);
                                    break;
                                default:
                                    break;
                            }
                            TitleController.getInstance("房间(超链接消息)", holder.mItemView.findViewById(R.id.ll_title))
                                    .lowKey(message.mFrom.getExtension().lowkey, message.mFrom.getExtension().peerage_lowkey, message.mFrom.getExtension().roomvip_lowkey)
                                    .roomMsgtitle(content, titleSize, Color.parseColor("#F6CB10"))
                                    .pendant(holder.mItemView.findViewById(R.id.pv), message.mFrom.getExtension(), RoomUtils.isVipUser(room, message.mFrom == null ? null : message.mFrom.mUid), true);
                        }
                    }
                }
                break;
            // Room action rows always get the action link. A user, when present, supplies the
            // avatar and full title and becomes the avatar tag; otherwise the tag is null and the
            // title is the system nickname.
            case 114:
                if (msg instanceof RoomActionMessage) {
                    RoomActionMessage message = (RoomActionMessage) msg;
                    String title = mContext.getString(R.string.room_sys_message_nick);
                    showRoomActionContent(message, holder);
                    if (message.mUser == null) {
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                        TitleController.getInstance("房间(超链接消息)", holder.mItemView.findViewById(R.id.ll_title))
                                .roomMsgtitle(title, titleSize, titleColor);
                    } else {
                        String fullname = message.mUser.getFullName();
                        loader.displayImage(message.mUser.getFace(User.FACE_SIZE.SIM), holder.mUserHead, options);
                        TitleController.getInstance("房间(座驾进入房间消息)", holder.mItemView.findViewById(R.id.ll_title))
                                .lowKey(message.mUser.getExtension().lowkey, message.mUser.getExtension().peerage_lowkey, message.mUser.getExtension().roomvip_lowkey)
                                .roomMsgtitle(fullname, titleSize, titleColor)
                                .fansTag(message.mUser.mUid, message.mUser.getExtension(), room, roomUserInfo)
                                .level(message.mUser.mLevel)
                                .identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, msg.mUser, false)
                                .auth(message.mUser.authIcon)
                                .pendant(holder.mItemView.findViewById(R.id.pv), message.mUser.getExtension(), RoomUtils.isVipUser(room, message.mUser == null ? null : message.mUser.mUid), false)
                                .extensionImage((ArrayList) getExtensionRes(message.mUser, ExtensionKey.iconList));
                    }
                    holder.mUserHead.setTag(message.mUser);
                }
                break;
            // Mic queue start. In show rooms the text says the user started queueing; otherwise it
            // says who picked a song, with the accompaniment name in book-title marks when mBanzou
            // is set. Without a user the body is a short fallback and the title stays empty.
            case 12:
                if (msg instanceof MicMessage) {
                    MicMessage message = (MicMessage) msg;
                    String title = "";
                    String content;
                    if (message.mUser != null) {
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                        title = mContext.getString(R.string.room_sys_message_nick);
                        initSysText(true, holder);
                        if (isShow()) {
                            content = isMe(message.mUser)
                                    ? String.format("%s 开始排麦", mContext.getResources().getString(R.string.room_me))
                                    : String.format("%s 开始排麦", message.mUser.getFullName());
                        } else {
                            String chooser;
                            if (isMe(message.mUser)) {
                                chooser = String.format("%s 点了", mContext.getResources().getString(R.string.room_me));
                            } else {
                                chooser = String.format("%s 点了", message.mUser.getFullName());
                            }
                            content = message.mBanzou != null ? String.format("%s《%s》", chooser, message.mBanzou.name) : chooser;
                        }
                    } else {
                        content = "排麦";
                    }
                    TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(title, titleSize, titleColor);
                    holder.mMessage.setText(content);
                    holder.mUserHead.setTag(null);
                }
                break;
            // Mic down keyed on mUser. The wording depends on the reason and on isShow, and
            // reasons not listed fall back to the cancel-queue line. For weak-network and
            // user-leave reasons the text addresses the viewer directly when the user is the
            // viewer.
            case 13:
                if (msg instanceof MicMessage) {
                    MicMessage message = (MicMessage) msg;
                    String title = "";
                    String content;
                    if (message.mUser != null) {
                        String name;
                        if (isMe(message.mUser)) {
                            name = mContext.getResources().getString(R.string.room_me);
                        } else {
                            name = message.mUser.getFullName();
                        }
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                        title = mContext.getString(R.string.room_sys_message_nick);
                        initSysText(true, holder);
                        switch (message.mReason) {
                            case NO_USER_ON_MIC:
                            case USER_CANCEL_MIC:
                                content = isShow() ? String.format("%s下麦了", name)
                                        : String.format("%s结束了自己的演唱", name);
                                break;
                            case USER_CANCEL_MIC_QUEUE:
                                content = String.format("%s取消了自己的排麦", name);
                                break;
                            case SERVER_CANCEL_NO_HB:
                                content = String.format("%s上麦失败", name);
                                break;
                            case SERVER_CANCEL_HB_DIE:
                                content = isShow() ? String.format("表演者连接异常，已下麦", name)
                                        : String.format("表演者连接异常，已结束演唱", name);
                                break;
                            case USER_CANCEL_WEAK_NET:
                            case SERVER_CANCEL_USERLEAVE:
                                if (isShow()) {
                                    content = isMe(message.mUser) ? String.format("网络不好，你已下麦")
                                            : String.format("演唱者连接异常，已下麦");
                                } else {
                                    content = isMe(message.mUser) ? String.format("网络不好，已结束你的演唱")
                                            : String.format("演唱者连接异常，已结束演唱");
                                }
                                break;
                            case SERVER_TIME_END:
                                content = isShow() ? String.format("%s已下麦", name)
                                        : String.format("%s完成了演唱", name);
                                break;
                            case ADMIN_CANEL_MIC:
                                content = isShow() ? String.format("管理员让%s下麦了", name)
                                        : String.format("管理员结束了%s的演唱", name);
                                break;
                            case ADMIN_CANCEL_MIC_QUEUE:
                                content = String.format("管理员取消了%s的排麦", name);
                                break;
                            default:
                                content = String.format("%s取消了自己的排麦", name);
                                break;
                        }
                    } else {
                        content = "下麦";
                    }
                    TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(title, titleSize, titleColor);
                    holder.mMessage.setText(content);
                    holder.mUserHead.setTag(null);
                }
                break;
            case 14:
                // Kick notice: names the viewer or the user. For the tibao live game the message's
                // own text replaces the generated line.
                if (msg instanceof SimpleMessage) {
                    SimpleMessage message = (SimpleMessage) msg;
                    String title;
                    String content;
                    if (message.mUser != null) {
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                        title = mContext.getString(R.string.room_sys_message_nick);
                        initSysText(true, holder);
                        content = isMe(message.mUser)
                                ? String.format("%s 被管理员请出房间", mContext.getResources().getString(R.string.room_me))
                                : String.format("%s 被管理员请出房间", message.mUser.getFullName());
                    } else {
                        title = "";
                        content = "";
                    }
                    TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(title, titleSize, titleColor);
                    if ("tibao".equals(message.livegame)) {
                        holder.mMessage.setText(message.text);
                    } else {
                        holder.mMessage.setText(content);
                    }
                    holder.mUserHead.setTag(null);
                }
                break;
            // Same reasons as the previous mic-down case, but keyed on mDownUser and on
            // isSingRoom, which is false for Multi rooms as well as show rooms. An experience
            // message is appended after a comma; for example content "A已下麦" and message "B" give
            // "A已下麦, B".
            case 18:
            case 39:
            case 83:
                if (msg instanceof MicMessage) {
                    MicMessage message = (MicMessage) msg;
                    String title;
                    String content;
                    if (message.mDownUser != null) {
                        String name;
                        if (isMe(message.mDownUser)) {
                            name = mContext.getResources().getString(R.string.room_me);
                        } else {
                            name = message.mDownUser.getFullName();
                        }
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                        title = mContext.getString(R.string.room_sys_message_nick);
                        initSysText(true, holder);
                        // neither a show room nor a multi room: the mic is used for singing
                        boolean isSingRoom = !isShow() && mRoomClass != Room.RoomClass.Multi;
                        switch (message.mReason) {
                            case NO_USER_ON_MIC:
                            case USER_CANCEL_MIC:
                                content = isSingRoom ? String.format("%s结束了自己的演唱", name)
                                        : String.format("%s下麦了", name);
                                break;
                            case USER_CANCEL_MIC_QUEUE:
                                content = String.format("%s取消了自己的排麦", name);
                                break;
                            case SERVER_CANCEL_NO_HB:
                                content = String.format("%s 上麦失败", name);
                                break;
                            case SERVER_CANCEL_HB_DIE:
                                content = isSingRoom ? String.format("表演者连接异常，已结束演唱", name)
                                        : String.format("表演者连接异常，已下麦", name);
                                break;
                            case USER_CANCEL_WEAK_NET:
                            case SERVER_CANCEL_USERLEAVE:
                                if (isSingRoom) {
                                    content = isMe(message.mDownUser) ? String.format("网络不好，已结束你的演唱")
                                            : String.format("表演者连接异常，已结束演唱");
                                } else {
                                    content = isMe(message.mDownUser) ? String.format("网络不好，你已下麦")
                                            : String.format("表演者连接异常，已下麦");
                                }
                                break;
                            case SERVER_TIME_END:
                                content = isSingRoom ? String.format("%s完成了演唱", name)
                                        : String.format("%s已下麦", name);
                                break;
                            case ADMIN_CANEL_MIC:
                                content = isSingRoom ? String.format("管理员结束了%s的演唱", name)
                                        : String.format("管理员让%s下麦了", name);
                                break;
                            case ADMIN_CANCEL_MIC_QUEUE:
                                content = String.format("管理员取消了%s的排麦", name);
                                break;
                            default:
                                content = String.format("%s取消了自己的排麦", name);
                                break;
                        }
                        if (!TextUtils.isEmpty(message.mDownUser.mExperienceMsg)) {
                            content = String.format("%s, %s", content, message.mDownUser.mExperienceMsg);
                        }
                    } else {
                        title = "";
                        content = "";
                    }
                    TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(title, titleSize, titleColor);
                    holder.mMessage.setText(content);
                    holder.mUserHead.setTag(null);
                }
                break;
            // Both ordinals show the mic message's own text under the system title.
            case 23:
            case 35:
                if (msg instanceof MicMessage) {
                    MicMessage message = (MicMessage) msg;
                    loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                    String title = mContext.getString(R.string.room_sys_message_nick);
                    initSysText(true, holder);
                    String content = message.mMsg;
                    TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(title, titleSize, titleColor);
                    holder.mMessage.setText(content);
                    holder.mUserHead.setTag(null);
                }
                break;
            // Room link-mic invite. Names are relative to the viewer: if the viewer sent it the
            // from side stays "我", if the viewer received it the to side becomes "我", otherwise
            // both nicknames are used. A missing end gives empty names around the fixed words.
            case 70:
                if (msg instanceof MicMessage) {
                    MicMessage message = (MicMessage) msg;
                    loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                    String title = mContext.getString(R.string.room_sys_message_nick);
                    String fromName = "我";
                    String toName;
                    if (message.from != null && message.to != null) {
                        if (Session.getCurrentAccount().uid.equalsIgnoreCase(message.from.mUid)) {
                            toName = message.to.mNickname;
                        } else if (Session.getCurrentAccount().uid.equalsIgnoreCase(message.to.mUid)) {
                            fromName = message.from.mNickname;
                            toName = "我";
                        } else {
                            fromName = message.from.mNickname;
                            toName = message.to.mNickname;
                        }
                    } else {
                        toName = "";
                        fromName = "";
                    }
                    String content = fromName + "邀请" + toName + "进行房间连麦";
                    holder.mMessage.setText(content);
                    holder.mUserHead.setTag(null);
                    TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(title, titleSize, titleColor);
                }
                break;
            // Refusal of the viewer's invite; message.to must be non-null.
            case 71:
                if (msg instanceof MicMessage) {
                    MicMessage message = (MicMessage) msg;
                    loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                    String title = mContext.getString(R.string.room_sys_message_nick);
                    String content = message.to.mNickname + "拒绝了你的房间邀请";
                    holder.mMessage.setText(content);
                    holder.mUserHead.setTag(null);
                    TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(title, titleSize, titleColor);
                }
                break;
            // Cancel or timeout of a link-mic invite. The inviter sees a cancel line when the
            // action is OnLine or a busy line on OVERTIME; other actions leave the body empty.
            // Anyone else sees that the inviter's request was not accepted.
            case 72:
                if (msg instanceof MicMessage) {
                    MicMessage message = (MicMessage) msg;
                    loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                    String title = mContext.getString(R.string.room_sys_message_nick);
                    String uid = Session.getCurrentAccount().uid;
                    String content = "";
                    if (message.from != null && message.to != null) {
                        if (uid.equalsIgnoreCase(message.from.mUid)) {
                            switch (message.mRoomDissConnAction) {
                                case OnLine:
                                    content = "我取消了房间连麦";
                                    break;
                                case OVERTIME:
                                    content = "非常抱歉，对方正忙";
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            content = message.from.mNickname + "的房间连麦未接受";
                        }
                    }
                    holder.mMessage.setText(content);
                    holder.mUserHead.setTag(null);
                    TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(title, titleSize, titleColor);
                }
                break;
            // PK request, with names relative to the viewer in the same way as the link-mic
            // invite.
            case 74:
                if (msg instanceof McPkMessage) {
                    McPkMessage message = (McPkMessage) msg;
                    loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                    String title = mContext.getString(R.string.room_sys_message_nick);
                    String fromName = "我";
                    String toName;
                    if (message.from != null && message.to != null) {
                        if (Session.getCurrentAccount().uid.equalsIgnoreCase(message.from.mUid)) {
                            toName = message.to.mNickname;
                        } else if (Session.getCurrentAccount().uid.equalsIgnoreCase(message.to.mUid)) {
                            fromName = message.from.mNickname;
                            toName = "我";
                        } else {
                            fromName = message.from.mNickname;
                            toName = message.to.mNickname;
                        }
                    } else {
                        toName = "";
                        fromName = "";
                    }
                    String content = fromName + "发起了和" + toName + "的PK";
                    holder.mMessage.setText(content);
                    holder.mUserHead.setTag(null);
                    TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(title, titleSize, titleColor);
                }
                break;
            // PK refusal; message.to must be non-null.
            case 76:
                if (msg instanceof McPkMessage) {
                    McPkMessage message = (McPkMessage) msg;
                    loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                    String title = mContext.getString(R.string.room_sys_message_nick);
                    String content = message.to.mNickname + "拒绝了我发起的PK";
                    holder.mMessage.setText(content);
                    holder.mUserHead.setTag(null);
                    TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(title, titleSize, titleColor);
                }
                break;
            // PK cancel or timeout. The initiator sees a busy line on OVERTIME and a cancelled
            // line otherwise; anyone else sees that the initiator's PK was not accepted.
            case 77:
                if (msg instanceof McPkMessage) {
                    McPkMessage message = (McPkMessage) msg;
                    loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                    String title = mContext.getString(R.string.room_sys_message_nick);
                    String uid = Session.getCurrentAccount().uid;
                    LiveRoomShareObject.getInstance().iamMic();
                    LiveRoomShareObject.getInstance().iam2ndMic();
                    String content = "";
                    if (message.from != null && message.to != null) {
                        if (uid.equalsIgnoreCase(message.from.mUid)) {
                            switch (message.mPkDissConnAction) {
                                case OVERTIME:
                                    content = "非常抱歉，对方正忙";
                                    break;
                                default:
                                    content = "PK已被取消";
                                    break;
                            }
                        } else {
                            content = message.from.mNickname + "发起的PK未接受";
                        }
                    }
                    holder.mMessage.setText(content);
                    holder.mUserHead.setTag(null);
                    TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(title, titleSize, titleColor);
                }
                break;
            // Link-mic disconnect. opuid identifies who disconnected: the viewer gets a
            // first-person line; otherwise the from side is named when its uid matches opuid, and
            // the to side in every other case. With from or to missing, the row keeps a blank body
            // and no title.
            case 73:
                if (msg instanceof MicMessage) {
                    MicMessage message = (MicMessage) msg;
                    loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                    String title = mContext.getString(R.string.room_sys_message_nick);
                    if (message.from != null && message.to != null) {
                        String content;
                        if (Session.getCurrentAccount().uid.equalsIgnoreCase(message.opuid)) {
                            content = "我断开了房间连麦";
                        } else {
                            User fromUser;
                            if (message.from.mUid.equalsIgnoreCase(message.opuid)) {
                                fromUser = message.from;
                            } else {
                                fromUser = message.to;
                            }
                            content = fromUser.mNickname + "断开了房间连麦";
                        }
                        holder.mMessage.setText(content);
                        holder.mUserHead.setTag(null);
                        TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                                .roomMsgtitle(title, titleSize, titleColor);
                    }
                }
                break;
            // Club notices prefer the server text mMsg; otherwise the type picks a template. The
            // body starts as mUid, which is what remains for unlisted types. Template types need
            // mClubUser and mClub to be non-null.
            case 26:
                if (msg instanceof ClubMessage) {
                    ClubMessage message = (ClubMessage) msg;
                    loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                    String title = mContext.getString(R.string.room_sys_message_nick);
                    initSysText(true, holder);
                    String content = message.mUid;
                    if (!TextUtils.isEmpty(message.mMsg)) {
                        content = message.mMsg;
                    } else {
                        switch (message.mType) {
                            case APPLY:
                                content = String.format("%s 申请加入 %s 家族", message.mClubUser.getFullName(), message.mClub.mName);
                                break;
                            case APPLY_AGREE:
                            case JOIN:
                                content = isMe(message.mClubUser) ? String.format("恭喜您已经通过家族长审核，成功加入 %s", message.mClub.mName) :
                                        String.format("欢迎 %s 加入 %s", message.mClubUser.getFullName(), message.mClub.mName);
                                break;
                            case APPLY_DISAGREE:
                                content = isMe(message.mClubUser) ? String.format("很抱歉，您未被允许加入 %s 。再去别的家族试试吧", message.mClub.mName) :
                                        String.format("%s 没有被管理员允许加入 %s ", message.mClubUser.getFullName(), message.mClub.mName);
                                break;
                            case LEAVE_By_User:
                                content = String.format("%s 已退出家族", message.mClubUser.getFullName());
                                break;
                            case LEAVE_By_Admin:
                                content = isMe(message.mClubUser) ? String.format("您被 %s 家族解除了家族关系", message.mClub.mName) :
                                        String.format("%s 被 %s 家族解除了家族关系", message.mClubUser.getFullName(), message.mClub.mName);
                                break;
                            case DISSOLVE:
                                content = "该家族被家族长解散";
                                break;
                            default:
                                break;
                        }
                    }
                    TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(title, titleSize, titleColor);
                    holder.mMessage.setText(content);
                    holder.mUserHead.setTag(null);
                }
                break;
            // System text titled with mMsgType when set, else the system nickname.
            case 38:
                if (msg instanceof SimpleMessage) {
                    SimpleMessage message = (SimpleMessage) msg;
                    loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                    String title = mContext.getString(R.string.room_sys_message_nick);
                    String msgType = !TextUtils.isEmpty(message.mMsgType) ? message.mMsgType : title;
                    initSysText(true, holder);
                    String content = message.mMessage;
                    TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(msgType, titleSize, titleColor);
                    holder.mMessage.setText(content);
                    holder.mUserHead.setTag(null);
                }
                break;
            // Room-change link; the click compares msg.rid with the current room before switching.
            case 99:
                if (msg instanceof ActionMessage) {
                    ActionMessage message = (ActionMessage) msg;
                    loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                    String title = mContext.getString(R.string.room_sys_message_nick);
                    showTurnRoomContent(message, holder);
                    TitleController.getInstance("房间(超链接消息)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(title, titleSize, titleColor);
                    holder.mUserHead.setTag(null);
                }
                break;
            // Actions with a route become a box-game style link built from the message, its action
            // text and the route; without a route the body stays empty.
            case 97:
            case 98:
                if (msg instanceof ActionMessage) {
                    ActionMessage message = (ActionMessage) msg;
                    loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                    String title = mContext.getString(R.string.room_sys_message_nick);
                    if (message.route != null) {
                        GuangchangMessage guangchangMessage = new GuangchangMessage();
                        guangchangMessage.content = message.mMessage;
                        guangchangMessage.actionText = message.mActionText;
                        guangchangMessage.mItem = message.route;
                        showBoxGameContent(guangchangMessage, holder);
                    }
                    TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(title, titleSize, titleColor);
                    holder.mUserHead.setTag(null);
                }
                break;
            // Mic notice showing the message's own text under the system title.
            case 61:
                if (msg instanceof MicMessage) {
                    MicMessage message = (MicMessage) msg;
                    loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                    String title = mContext.getString(R.string.room_sys_message_nick);
                    String content = message.mMsg;
                    initSysText(true, holder);
                    TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(title, titleSize, titleColor);
                    holder.mMessage.setText(content);
                    holder.mUserHead.setTag(null);
                }
                break;
            // Game notice whose body is the precomputed mShowText.
            case 68:
                if (msg instanceof GameMessage) {
                    GameMessage message = (GameMessage) msg;
                    loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                    String title = mContext.getString(R.string.room_sys_message_nick);
                    initSysText(true, holder);
                    TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(title, titleSize, titleColor);
                    holder.mUserHead.setTag(null);
                    holder.mMessage.setText(message.mShowText);
                }
                break;
            // Live game notices. A BOX game with both dataBox and route becomes a link; every
            // other case shows the text when it is non-empty.
            case 100:
            case 102:
                if (msg instanceof LiveGameMessage) {
                    LiveGameMessage message = (LiveGameMessage) msg;
                    loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                    String title = mContext.getString(R.string.room_sys_message_nick);
                    initSysText(true, holder);
                    TitleController.getInstance("房间(...)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(title, titleSize, titleColor);
                    holder.mUserHead.setTag(null);
                    switch (message.gameType) {
                        case BOX:
                            if (message.dataBox != null && message.route != null) {
                                GuangchangMessage guangchangMessage = new GuangchangMessage();
                                guangchangMessage.content = message.text;
                                guangchangMessage.actionText = message.action_text;
                                guangchangMessage.mItem = message.route;
                                showBoxGameContent(guangchangMessage, holder);
                            } else {
                                if (!TextUtils.isEmpty(message.text)) {
                                    holder.mMessage.setText(message.text);
                                }
                            }
                            break;
                        case BM:
                            if (!TextUtils.isEmpty(message.text)) {
                                holder.mMessage.setText(message.text);
                            }
                            break;
                        default:
                            if (!TextUtils.isEmpty(message.text)) {
                                holder.mMessage.setText(message.text);
                            }
                            break;
                    }
                }
                break;
            // Mic tips that share one rendering: the system title under the room_tip tag, and mMsg
            // as body when non-empty. The avatar tag keeps getView's position Integer, which
            // mOnClickListener ignores.
            case 86:
            case 87:
            case 88:
            case 89:
            case 92:
            case 93:
            case 94:
            case 95:
                if (msg instanceof MicMessage) {
                    loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                    String title = mContext.getString(R.string.room_sys_message_nick);
                    TitleController.getInstance(mContext.getResources().getString(R.string.room_tip), holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(title, titleSize, titleColor);
                    MicMessage message = (MicMessage) msg;
                    if (!TextUtils.isEmpty(message.mMsg)) {
                        holder.mMessage.setText(message.mMsg);
                    }
                }
                break;
            // Mic request notice. The body defaults to room_getmic; in Multi rooms with a user it
            // is req_mic_start formatted with the viewer word or the user's name.
            case 82:
                if (msg instanceof MicMessage) {
                    MicMessage message = (MicMessage) msg;
                    String title = "";
                    String content = mContext.getResources().getString(R.string.room_getmic);
                    if (message.mUser != null) {
                        loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                        title = mContext.getString(R.string.room_sys_message_nick);
                        initSysText(true, holder);
                        if (mRoomClass == Room.RoomClass.Multi) {
                            content = isMe(message.mUser) ?
                                    mContext.getResources().getString(R.string.req_mic_start, mContext.getResources().getString(R.string.room_me)) : mContext.getResources().getString(R.string.req_mic_start, message.mUser.getFullName());
                        }
                    }
                    TitleController.getInstance(mContext.getResources().getString(R.string.room_tip), holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(title, titleSize, titleColor);
                    holder.mMessage.setText(content);
                    holder.mUserHead.setTag(null);
                }
                break;
            // Tip notice titled with mMsgType when set, else the system nickname, under the
            // room_tip tag.
            case 19:
                if (msg instanceof SimpleMessage) {
                    SimpleMessage message = (SimpleMessage) msg;
                    loader.displayImage(UrlConfig.urlForApiKey(APIKey.APIKey_GET_FACE_SYSTEM), holder.mUserHead, options);
                    String title = mContext.getString(R.string.room_sys_message_nick);
                    String msgType = !TextUtils.isEmpty(message.mMsgType) ? message.mMsgType : title;
                    initSysText(true, holder);
                    String content = message.mMessage;
                    TitleController.getInstance(mContext.getResources().getString(R.string.room_tip), holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(msgType, titleSize, titleColor);
                    holder.mMessage.setText(content);
                    holder.mUserHead.setTag(null);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Renders gift rows in three forms: an anonymous attack-gift line for non-bao gifts in the
     * baomai game, a gift-box line built from mCustoms, or the regular sender-to-receiver line
     * whose wording depends on the gift type. Anything that is not a GiftMessage is left blank.
     */
    protected void parseGiftMessage(LiveMessage msg, final ViewHolder holder) {
        if (msg instanceof GiftMessage) {
            GiftMessage message = (GiftMessage) msg;
            Gift gift = message.getGift();
            boolean isbaomai = "baomai".equalsIgnoreCase(message.livegame);
            boolean is_bao = "bao".equalsIgnoreCase(message.faction);
            // In the baomai game, only gifts outside the bao faction are anonymous. Bao gifts fall
            // through to the regular line with the guard suffix.
            if (isbaomai && !is_bao) {
                // The anonymous form shows no sender at all: an anonymity head, an anonymous
                // title, and only the receiver and gift name in the body.
                String content = "送给 " + (message.mTo == null ? "" : message.mTo.getFullName()) + " 攻击礼物 " + message.mName;
                holder.mMessage.setText(content);
                GlideApp.with(context).load(Integer.valueOf(R.drawable.anonymity_head))
                        .transform(new GlideCircleWithBorder(0, 0))
                        .into(holder.mUserHead);
                holder.mRightImage.setVisibility(View.VISIBLE);
                // With no icon URL, the image is requested by gift id from the gift image API at
                // small size.
                if (TextUtils.isEmpty(gift.icon)) {
                    String url = KURL.urlEncode(UrlConfig.urlForApiKey(APIKey.APIKey_GiftImg), "gid=" + gift.gid + "&size=s");
                    loader.displayImage(url, holder.mRightImage, optionsGift);
                } else {
                    loader.displayImage(gift.icon, holder.mRightImage, optionsGift);
                }
                TitleController.getInstance("房间(保麦礼物消息)", holder.mItemView.findViewById(R.id.ll_title))
                        .roomMsgtitle("匿名用户", titleSize, titleColor);
                return;
            }
            // mCustoms needs at least three entries: 0 is the title, and 1 and 2 form the text.
            if (message.isGiftBox && message.mCustoms != null && message.mCustoms.length > 2) {
                // Gift-box rows show the sender's face when known; the title is always the first
                // custom entry.
                if (message.mFrom != null)
                    loader.displayImage(message.mFrom.getFace(User.FACE_SIZE.SIM), holder.mUserHead, options);
                // Only the ALL style with a known sender gets the badge chain; otherwise the row
                // gets title and pendant only, with a null extension when there is no sender.
                if (mItemType == ITEM_TYPE.ALL && message.mFrom != null) {
                    TitleController.getInstance("房间(礼物消息)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(message.mCustoms[0], titleSize, titleColor)
                            .fansTag(message.mFrom.mUid, message.mFrom.getExtension(), room, roomUserInfo)
                            .level(message.mFrom.mLevel)
                            .identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, message.mFrom, true)
                            .auth(message.mFrom.authIcon)
                            .pendant(holder.mItemView.findViewById(R.id.pv), message.mFrom.getExtension(), RoomUtils.isVipUser(room, message.mFrom == null ? null : message.mFrom.mUid), true)
                            .extensionImage((ArrayList) getExtensionRes(message.mFrom, ExtensionKey.iconList));
                } else {
                    TitleController.getInstance("房间(礼物消息)", holder.mItemView.findViewById(R.id.ll_title))
                            .roomMsgtitle(message.mCustoms[0], titleSize, titleColor)
                            .pendant(holder.mItemView.findViewById(R.id.pv), message.mFrom == null ? null : message.mFrom.getExtension(), RoomUtils.isVipUser(room, message.mFrom == null ? null : message.mFrom.mUid), true);
                }
                holder.mRightImage.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(gift.icon)) {
                    String url = KURL.urlEncode(UrlConfig.urlForApiKey(APIKey.APIKey_GiftImg), "gid=" + gift.gid + "&size=s");
                    loader.displayImage(url, holder.mRightImage, optionsGift);
                } else {
                    loader.displayImage(gift.icon, holder.mRightImage, optionsGift);
                }
                String content = "";
                String extendMsg = "";
                // The GIFT style shows only the third entry, with no link.
                if (mItemType == ITEM_TYPE.GIFT) {
                    content = message.mCustoms[2];
                    holder.mMessage.setText(content);
                } else {
                    content = message.mCustoms[1] + message.mCustoms[2];
                    extendMsg = message.mCustoms[1] + message.mCustoms[2] + "  去试试";
                    String toSubmit = message.mCustoms[1] + message.mCustoms[2] + "  去试试  ";
                    SpannableStringBuilder ssb = new SpannableStringBuilder(toSubmit);
                    // With content of length n, toSubmit is the content, two spaces, a
                    // three-character label and two spaces, n+7 long. The rounded background
                    // covers n+2 to n+5, the label; the click covers n to n+7; the image span
                    // covers the last two spaces. Example n=10: 12 to 15, 10 to 17, 15 to 17.
                    ssb.setSpan(new RadiusBackgroundSpan(Color.parseColor("#FFFFFF"), Color.parseColor("#FC1E72"),
                            DisplayUtils.sp2px(mContext, ACTION_TEXT_RADIUS)), content.length() + 2, extendMsg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    ClickableSpan clickableSpanWrite = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.setColor(Color.parseColor("#ED6B82"));
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            // The click posts a SendGiftEvent with the box's gift id on the
                            // default EventBus.
                            EventBus.getDefault().post(new SendGiftEvent(message.giftboxgid));
                        }
                    };
                    ssb.setSpan(clickableSpanWrite, content.length(), toSubmit.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    Drawable actionButtonBgDrawable = ContextCompat.getDrawable(KShareApplication.getInstance(), R.drawable.shape_trans_bg);
                    // The drawable is 0 wide and 22 dp tall, so the two trailing spaces it
                    // replaces take no width while the line gets the button's height.
                    actionButtonBgDrawable.setBounds(new Rect(0, 0, 0, UIUtil.getInstance().dp2px(22.0F)));

                    ssb.setSpan(new VerticalImageSpan(actionButtonBgDrawable), extendMsg.length(), toSubmit.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // LinkMovementMethod is needed for the ClickableSpan to receive taps;
                    // resetHolder removes it on the next bind.
                    holder.mMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.mMessage.setText(ssb);
                }
                if (message.mFrom != null)
                    holder.mUserHead.setTag(message.mFrom);
            } else {
                String title = null;
                // Fallback text, kept only when mFrom is null; in that case no title is set and
                // the avatar tag becomes null.
                String content = String.format("送礼 %s: %s", message.toUid, message.gift);
                String lastWord = "";
                if (message.mFrom != null) {
                    if (isMe(message.mFrom)) {
                        title = mContext.getResources().getString(R.string.room_me);
                    } else {
                        title = message.mFrom.getFullName();
                    }

                    loader.displayImage(message.mFrom.getFace(User.FACE_SIZE.SIM), holder.mUserHead, options);
                    String to = "送给";
                    if (message.mTo != null) {
                        if (isMe(message.mTo)) {
                            to = String.format("%s %s", to, mContext.getResources().getString(R.string.room_me));
                        } else {
                            to = String.format("%s %s", to, message.mTo.getFullName());
                        }
                    }
                    content = to;
                    // Bao-faction gifts in the baomai game get the guard suffix after the
                    // receiver.
                    if (isbaomai && is_bao) {
                        content = String.format("%s %s", content, " 守护礼物");
                    }
                    if (gift != null) {
                        ULog.d(TAG, "-type---" + gift.mType);
                        // HanHua and GuiBin gifts show the message's own text without an icon;
                        // vehicles add the display name and icon; money drops show their text with
                        // the icon; other gifts add the display name and, on the public screen, an
                        // xN count.
                        switch (gift.mType) {
                            case HanHua:
                                lastWord = "发出一个喊话";
                                holder.mRightImage.setVisibility(View.GONE);
                                content = message.mText;
                                break;
                            case GuiBin:
                                holder.mRightImage.setVisibility(View.GONE);
                                content = message.mText;
                                break;
                            case Vehicle_A:
                            case Vehicle_B:
                            case Vehicle_C:
                            case Vehicle_D:
                                holder.mRightImage.setVisibility(View.VISIBLE);
                                loader.displayImage(gift.icon, holder.mRightImage, optionsGift);
                                content = String.format("%s %s", content, message.display);
                                ULog.d(TAG, "-座驾---" + message.toString());
                                break;
                            case FamilySaQian:
                            case SaQian:
                                holder.mRightImage.setVisibility(View.VISIBLE);
                                loader.displayImage(gift.icon, holder.mRightImage, optionsGift);
                                content = message.mText;

                                ULog.d(TAG, "-撒钱---" + message.toString());
                                break;
                            default:
                                holder.mRightImage.setVisibility(View.VISIBLE);
                                String countStr = "";
                                int giftNum = 0;
                                try {
                                    // An unparsable or missing count leaves giftNum at 0, so no
                                    // count is shown.
                                    giftNum = Integer.parseInt(message.count);
                                } catch (Exception e) {

                                }
                                // Example: on the public screen, count "5" and display name "D"
                                // give "送给 B D x5"; count "1" adds only an empty third part.
                                countStr = (isMsgAdapter && giftNum > 1) ? "x" + message.count : "";
                                content = String.format("%s %s %s", content, message.display, countStr);
                                if (TextUtils.isEmpty(gift.icon)) {
                                    String url = KURL.urlEncode(UrlConfig.urlForApiKey(APIKey.APIKey_GiftImg), "gid=" + gift.gid + "&size=s");
                                    loader.displayImage(url, holder.mRightImage, optionsGift);
                                } else {
                                    loader.displayImage(gift.icon, holder.mRightImage, optionsGift);
                                }
                                ULog.d(TAG, "-礼物---" + message.toString());
                                break;
                        }
                    }
                    // Both title chains read mFrom's extension; they run only inside the mFrom
                    // check, so the extension must be non-null.
                    switch (mItemType) {
                        case GIFT:
                            TitleController.getInstance("房间更多(礼物记录)", holder.mItemView.findViewById(R.id.ll_title))
                                    .lowKey(message.mFrom.getExtension().lowkey, message.mFrom.getExtension().peerage_lowkey, message.mFrom.getExtension().roomvip_lowkey)
                                    .roomMsgtitle(title, titleSize, titleColor)
                                    .string(lastWord, 14, titleColor, 5, 0)
                                    .pendant(holder.mItemView.findViewById(R.id.pv), message.mFrom.getExtension(), RoomUtils.isVipUser(room, message.mFrom == null ? null : message.mFrom.mUid), true);
                            break;
                        default:
                            TitleController.getInstance("房间(公屏送礼消息)", holder.mItemView.findViewById(R.id.ll_title))
                                    .lowKey(message.mFrom.getExtension().lowkey, message.mFrom.getExtension().peerage_lowkey, message.mFrom.getExtension().roomvip_lowkey)
                                    .roomMsgtitle(title, titleSize, titleColor)
                                    .string(lastWord, 14, titleColor, 5, 0)
                                    .fansTag(message.mFrom.mUid, message.mFrom.getExtension(), room, roomUserInfo)
                                    .level(message.mFrom.mLevel)
                                    .identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, message.mFrom, true)
                                    .auth(message.mFrom.authIcon)
                                    .pendant(holder.mItemView.findViewById(R.id.pv), message.mFrom.getExtension(), RoomUtils.isVipUser(room, message.mFrom == null ? null : message.mFrom.mUid), true)
                                    .extensionImage((ArrayList) getExtensionRes(message.mFrom, ExtensionKey.iconList));
                            break;
                    }
                }
                holder.mMessage.setText(content);
                holder.mUserHead.setTag(message.mFrom);
                // The public screen stops here; the record layout goes on to show the count in its
                // own view.
                if (isMsgAdapter) return;
                int giftNum = 0;
                try {
                    giftNum = Integer.parseInt(message.count);
                } catch (Exception e) {

                }
                //送礼数量显示
                try {
                    // Counts above one show as xN in the separate view, for example x3; otherwise
                    // the view is hidden.
                    if (giftNum > 1) {
                        holder.gift_record_count_tv.setVisibility(View.VISIBLE);
                        holder.gift_record_count_tv.setText("x" + message.count);
                    } else {
                        holder.gift_record_count_tv.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Room-share link. "分享了房间  " is 7 characters, so the click starts at 5 on the spaces and the
     * rounded button at 7, where the label begins. Example with a 2-character label: the text is
     * 11 long, the button covers 7 to 9, the image 9 to 11 and the click 5 to 11.
     */
    private void showShareRoomContent(final ActionMessage msg, ViewHolder holder) {
        String context = "分享了房间  " + msg.mActionText;
        String extendMsg = "分享了房间  " + msg.mActionText + "  ";
        SpannableStringBuilder ssb = new SpannableStringBuilder(extendMsg);
        boolean isTextButton = false;
        if (!TextUtils.isEmpty(msg.mActionText) && msg.mActionText.length() < ACTION_BUTTON_MAX) {
            isTextButton = true;
        }
        if (isTextButton) {
            Drawable actionButtonBgDrawable = ContextCompat.getDrawable(KShareApplication.getInstance(), R.drawable.shape_trans_bg);
            actionButtonBgDrawable.setBounds(new Rect(0, 0, 0, UIUtil.getInstance().dp2px(22.0F)));

            ssb.setSpan(new VerticalImageSpan(actionButtonBgDrawable), context.length(), extendMsg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new RadiusBackgroundSpan(Color.parseColor("#FFFFFF"), Color.parseColor("#FC1E72"),
                    DisplayUtils.sp2px(mContext, ACTION_TEXT_RADIUS)), 7, context.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        boolean finalIsTextButton = isTextButton;
        ClickableSpan clickableSpanWrite = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                if (finalIsTextButton) {
                    ds.setUnderlineText(false);
                    return;
                }
                ds.setColor(Color.parseColor("#ED6B82"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Opens the share panel for this adapter's room in the activity.
                new OnekeyShare(room, RoomMessageAdapter.this.context).show();
            }
        };
        ssb.setSpan(clickableSpanWrite, 5, extendMsg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        holder.mMessage.setMovementMethod(LinkMovementMethod.getInstance());
        holder.mMessage.setText(ssb);
    }

    /**
     * Follow notice. A message already followed shows plain text only; otherwise a follow-back
     * link is added. Example: context "关注了我" (4) and a 2-character label give a 10-character text,
     * with the button at 6 to 8, the image at 8 to 10 and the click at 4 to 10.
     */
    private void showFollowUserContent(final ActionMessage msg, final ViewHolder holder) {
        ULog.out("roommsg.showFollowUserContent.isFollow:" + msg.isFollow);
        String context = "关注了我";
        // msg.mTo must be non-null; the comparison is exact and case-sensitive, unlike isMe.
        if (!msg.mTo.mUid.equals(Session.getCurrentAccount().uid)) {
            context = "关注了" + msg.mTo.mNickname;
        }
        holder.mMessage.setText(context);
        if (msg.isFollow) {
            holder.mMessage.setText(context);
            return;
        }

        String extendMsg = context + "  " + msg.mActionText;
        String middleMsg = context + "  " + msg.mActionText + "  ";
        SpannableStringBuilder ssb = new SpannableStringBuilder(middleMsg);
        boolean isTextButton = false;
        if (!TextUtils.isEmpty(msg.mActionText) && msg.mActionText.length() < ACTION_BUTTON_MAX) {
            isTextButton = true;
        }
        if (isTextButton) {
            Drawable actionButtonBgDrawable = ContextCompat.getDrawable(KShareApplication.getInstance(), R.drawable.shape_trans_bg);
            actionButtonBgDrawable.setBounds(new Rect(0, 0, 0, UIUtil.getInstance().dp2px(22.0F)));

            ssb.setSpan(new VerticalImageSpan(actionButtonBgDrawable), extendMsg.length(), middleMsg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new RadiusBackgroundSpan(Color.parseColor("#FFFFFF"), Color.parseColor("#FC1E72"),
                    DisplayUtils.sp2px(mContext, ACTION_TEXT_RADIUS)), context.length() + 2, extendMsg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        boolean finalIsTextButton = isTextButton;
        final String txt = context;
        ClickableSpan clickableSpanWrite = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                if (finalIsTextButton) {
                    ds.setUnderlineText(false);
                    return;
                }
                ds.setColor(Color.parseColor("#ED6B82"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // The follow request is sent only from an ILiveRoomActivity, which supplies the
                // mic slot of the followed user for the request.
                if (RoomMessageAdapter.this.context instanceof ILiveRoomActivity) {
                    ILiveRoomActivity liveRoomActivity = (ILiveRoomActivity) RoomMessageAdapter.this.context;
                    LiveObjectController.LiveObjectIndex liveObjectIndex = liveRoomActivity.findMicUser(msg.mTo.mUid);
                    ULog.out("roommsg.关注用户（消息体）：" + liveObjectIndex);
                    UserRelationship relationship = new UserRelationship();
                    relationship.follow(msg.mTo.mUid, "rid", room.rid, liveObjectIndex);
                    relationship.setListener(new SimpleRequestListener() {
                        @Override
                        public void onRequestFinished(RequestObj obj) {
                            super.onRequestFinished(obj);
                            ToastUtil.showShort("关注成功");
                            msg.isFollow = true;
                            // isFollow is set on the message so every later bind shows plain text.
                            // The tag check stops the plain text from landing on a row that was
                            // rebound to another message.
                            if (holder.chat_msg_bg_rl.getTag(R.id.key_basemessage) == msg) {
                                holder.mMessage.setText(txt);
                            }
                            // The live info refresh event is posted only when the followed user is
                            // on one of the mics.
                            if (LiveRoomShareObject.getInstance().isMicUser(msg.mTo.mUid) || LiveRoomShareObject.getInstance().isRightMicUser(msg.mTo.mUid)) {
                                EventBus.getDefault().post(FansEvent.REFRESH_LIVE_INFO);
                            }
                        }
                    });
                }
            }
        };
        ssb.setSpan(clickableSpanWrite, context.length(), middleMsg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        holder.mMessage.setMovementMethod(LinkMovementMethod.getInstance());
        holder.mMessage.setText(ssb);
    }

    /**
     * Host-mic gift prompt. The fixed sentence is 14 characters, so the click starts at 14 on the
     * two spaces and the rounded button at 16, where the label starts. isFollow set on the message
     * shows the sentence without a link.
     */
    private void showHostMicGiftContent(final ActionMessage msg, final ViewHolder holder) {
        ULog.out("roommsg.showHostMicGiftContent.msg:" + msg);
        holder.mMessage.setText("主持人辛苦了,小礼物打赏一下");
        if (msg.isFollow) {
            holder.mMessage.setText("主持人辛苦了,小礼物打赏一下");
            return;
        }
        String context = "主持人辛苦了,小礼物打赏一下" + "  " + msg.mActionText;
        String extendMsg = "主持人辛苦了,小礼物打赏一下" + "  " + msg.mActionText + "  ";
        SpannableStringBuilder ssb = new SpannableStringBuilder(extendMsg);
        boolean isTextButton = false;
        if (!TextUtils.isEmpty(msg.mActionText) && msg.mActionText.length() < ACTION_BUTTON_MAX) {
            isTextButton = true;
        }
        if (isTextButton) {
            Drawable actionButtonBgDrawable = ContextCompat.getDrawable(KShareApplication.getInstance(), R.drawable.shape_trans_bg);
            actionButtonBgDrawable.setBounds(new Rect(0, 0, 0, UIUtil.getInstance().dp2px(22.0F)));

            ssb.setSpan(new VerticalImageSpan(actionButtonBgDrawable), context.length(), extendMsg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new RadiusBackgroundSpan(Color.parseColor("#FFFFFF"), Color.parseColor("#FC1E72"),
                    DisplayUtils.sp2px(mContext, ACTION_TEXT_RADIUS)), 16, context.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        boolean finalIsTextButton = isTextButton;
        ClickableSpan clickableSpanWrite = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                if (finalIsTextButton) {
                    ds.setUnderlineText(false);
                    return;
                }
                ds.setColor(Color.parseColor("#ED6B82"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                if (RoomMessageAdapter.this.context instanceof ILiveRoomActivity) {
                    ILiveRoomActivity liveRoomActivity = (ILiveRoomActivity) RoomMessageAdapter.this.context;
                    // Multi rooms send through the Agora fragment, others through the normal room
                    // fragment; if the fragment is null the click does nothing.
                    if (mRoomClass == Room.RoomClass.Multi) {
                        LiveRoomAgoraFragment agoraFragment = liveRoomActivity.getLiveRoomAgoraFragment();
                        if (agoraFragment != null) {
                            agoraFragment.sendGiftToHostMic();
                        }
                    } else {
                        NormalLiveRoomFragment simpleRoomFragment = liveRoomActivity.getSimpleLiveRoomFragment();
                        if (simpleRoomFragment != null) {
                            simpleRoomFragment.sendGiftToHostMic();
                        }
                    }
                }
            }
        };
        ssb.setSpan(clickableSpanWrite, 14, extendMsg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        holder.mMessage.setMovementMethod(LinkMovementMethod.getInstance());
        holder.mMessage.setText(ssb);
    }

    /**
     * Link to an item. The click covers the two spaces, the label and the trailing spaces after
     * msg.content, and the rounded button covers only the label. A null message leaves the body as
     * initView set it.
     */
    private void showBoxGameContent(final GuangchangMessage msg, final ViewHolder holder) {
        ULog.out("showBoxGameContent.msg:" + msg);
        if (msg == null) {
            return;
        }
        final String context = msg.content + "  " + msg.actionText;
        String extendMsg = msg.content + "  " + msg.actionText + "  ";
        SpannableStringBuilder ssb = new SpannableStringBuilder(extendMsg);
        boolean isTextButton = false;
        if (!TextUtils.isEmpty(msg.actionText) && msg.actionText.length() < ACTION_BUTTON_MAX) {
            isTextButton = true;
        }
        if (isTextButton) {
            Drawable actionButtonBgDrawable = ContextCompat.getDrawable(KShareApplication.getInstance(), R.drawable.shape_trans_bg);
            actionButtonBgDrawable.setBounds(new Rect(0, 0, 0, UIUtil.getInstance().dp2px(22.0F)));

            ssb.setSpan(new VerticalImageSpan(actionButtonBgDrawable), context.length(), extendMsg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new RadiusBackgroundSpan(Color.parseColor("#FFFFFF"), Color.parseColor("#FC1E72"),
                    DisplayUtils.sp2px(mContext, ACTION_TEXT_RADIUS)), msg.content.length() + 2, context.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        boolean finalIsTextButton = isTextButton;
        ClickableSpan clickableSpanWrite = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                if (finalIsTextButton) {
                    ds.setUnderlineText(false);
                    return;
                }
                ds.setColor(Color.parseColor("#ED6B82"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Taps within 1000 ms of each other are throttled before the item is opened.
                RxViewUtils.throttleClick(widget, 1000, view -> {
                    UIUtils.GuangChangItemEntryReal(RoomMessageAdapter.this.context, msg.getChuangChangItem(), true, false);
                });
            }
        };
        ssb.setSpan(clickableSpanWrite, msg.content.length(), extendMsg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        holder.mMessage.setMovementMethod(LinkMovementMethod.getInstance());
        holder.mMessage.setText(ssb);
    }

    /**
     * Room-change link. msg.mMessage must be non-null, because its length sets the span offsets.
     */
    private void showTurnRoomContent(final ActionMessage msg, final ViewHolder holder) {
        ULog.out("showTurnRoomContent.msg:" + msg);

        String context = msg.mMessage + "  " + msg.mActionText;
        String extendMsg = msg.mMessage + "  " + msg.mActionText + "  ";
        SpannableStringBuilder ssb = new SpannableStringBuilder(extendMsg);
        boolean isTextButton = false;
        if (!TextUtils.isEmpty(msg.mActionText) && msg.mActionText.length() < ACTION_BUTTON_MAX) {
            isTextButton = true;
        }
        if (isTextButton) {
            Drawable actionButtonBgDrawable = ContextCompat.getDrawable(KShareApplication.getInstance(), R.drawable.shape_trans_bg);
            actionButtonBgDrawable.setBounds(new Rect(0, 0, 0, UIUtil.getInstance().dp2px(22.0F)));

            ssb.setSpan(new VerticalImageSpan(actionButtonBgDrawable), context.length(), extendMsg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new RadiusBackgroundSpan(Color.parseColor("#FFFFFF"), Color.parseColor("#FC1E72"),
                    DisplayUtils.sp2px(mContext, ACTION_TEXT_RADIUS)), msg.mMessage.length() + 2, context.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        boolean finalIsTextButton = isTextButton;
        ClickableSpan clickableSpanWrite = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                if (finalIsTextButton) {
                    ds.setUnderlineText(false);
                    return;
                }
                ds.setColor(Color.parseColor("#ED6B82"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                if (RoomMessageAdapter.this.context instanceof ILiveRoomActivity) {
                    ILiveRoomActivity liveRoomActivity = (ILiveRoomActivity) RoomMessageAdapter.this.context;
                    // An empty rid does nothing; the current room's rid shows a toast instead of
                    // reloading the same room.
                    if (!TextUtils.isEmpty(msg.rid)) {
                        if (msg.rid.equals(liveRoomActivity.getRoom().rid)) {
                            Toaster.showLongToast("您已在此房间了");
                            return;
                        }
                        liveRoomActivity.changeRoom(msg.rid);
                    }
                }
            }
        };
        ssb.setSpan(clickableSpanWrite, msg.mMessage.length(), extendMsg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        holder.mMessage.setMovementMethod(LinkMovementMethod.getInstance());
        holder.mMessage.setText(ssb);
    }

    /**
     * Room action link that opens msg.actionItem when tapped, laid out with the same offsets as
     * the other action links; a null message leaves the body untouched.
     */
    private void showRoomActionContent(final RoomActionMessage msg, final ViewHolder holder) {
        if (msg == null) {
            return;
        }
        String context = msg.mMessage + "  " + msg.actionText;
        String extendMsg = msg.mMessage + "  " + msg.actionText + "  ";
        SpannableStringBuilder ssb = new SpannableStringBuilder(extendMsg);
        boolean isTextButton = false;
        if (!TextUtils.isEmpty(msg.actionText) && msg.actionText.length() < ACTION_BUTTON_MAX) {
            isTextButton = true;
        }
        if (isTextButton) {
            Drawable actionButtonBgDrawable = ContextCompat.getDrawable(KShareApplication.getInstance(), R.drawable.shape_trans_bg);
            actionButtonBgDrawable.setBounds(new Rect(0, 0, 0, UIUtil.getInstance().dp2px(22.0F)));

            ssb.setSpan(new VerticalImageSpan(actionButtonBgDrawable), context.length(), extendMsg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new RadiusBackgroundSpan(Color.parseColor("#FFFFFF"), Color.parseColor("#FC1E72"),
                    DisplayUtils.sp2px(mContext, ACTION_TEXT_RADIUS)), msg.mMessage.length() + 2, context.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        boolean finalIsTextButton = isTextButton;
        ClickableSpan clickableSpanWrite = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                if (finalIsTextButton) {
                    ds.setUnderlineText(false);
                    return;
                }
                ds.setColor(Color.parseColor("#ED6B82"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                if (msg != null) {
                    UIUtils.GuangChangItemEntryReal(RoomMessageAdapter.this.context, msg.actionItem, true, false);
                }
            }
        };
        ssb.setSpan(clickableSpanWrite, msg.mMessage.length(), extendMsg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        holder.mMessage.setMovementMethod(LinkMovementMethod.getInstance());
        holder.mMessage.setText(ssb);
    }

    /**
     * Created on first use and then reused, so every host-mic add or delete reports through the
     * same listener.
     */
    private UserRelationship mHostMicRelation = null;

    /**
     * Toggles host-mic status for user in this room. When the activity is an ILiveRoomActivity, a
     * user who is already on a mic is refused with a toast. Nothing is sent if the room does not
     * support host mics or user is null. Success toasts name add or delete by API key, and
     * failures show the error text mapped from the error number.
     */
    private void addOrDelHostMic(final User user) {
        if ((user != null) && (context instanceof ILiveRoomActivity)) {
            ILiveRoomActivity liveRoomActivity = (ILiveRoomActivity) context;
            if (liveRoomActivity.isInMic(user.mUid)) {
                Toaster.showLongToast(R.string.set_hostmic_error_inmic);
                return;
            }
        }

        if (mHostMicRelation == null) {
            mHostMicRelation = new UserRelationship();
            mHostMicRelation.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    switch (obj.getAPIKey()) {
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
                public void onRequestFailed(RequestObj obj) {
                    super.onRequestFailed(obj);
                    Toaster.showLongAtCenter(mContext, ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
                }
            });
        }
        if (RoomUtils.isSupportHostMic(room)) {
            if (user != null) {
                if (RoomUtils.isHostMic(room, user.mUid)) {
                    mHostMicRelation.delHostMic(user.mUid, room.rid);
                } else {
                    mHostMicRelation.addHostMic(user.mUid, room.rid);
                }
            }
        }
    }

    /**
     * Time of the last flush into the list. It starts at 0, so the first non-merged message is
     * flushed at once.
     */
    private long last_add_time = 0;
    /**
     * Messages waiting for the next flush. addItem fills it, and doAddMsg empties it, either
     * inline or from add_pending_msg_task.
     */
    private final List<BaseMessage> pending_msg = new LinkedList<BaseMessage>();
    /**
     * Set in notifyDataSetChanged only when a list view is attached.
     */
    private long datachange_time;

    /**
     * Adds one message by merging or batching. A join with piao 0 replaces a trailing join with
     * piao 0 at once, so a run of such notices shows as one row. Anything else goes to pending_msg
     * and is flushed right away if MSG_INTERVAL has passed since the last flush, or else after the
     * remaining delay.
     */
    @Override
    public void addItem(BaseMessage msg, boolean top) {
        boolean isMerge = false;
        if ((msg.getKey() == MessageKey.Message_Join) &&
                ((msg instanceof SimpleMessage)) &&
                (((SimpleMessage) msg).piao == 0)) {
            // Every low join, merged or not, refreshes lowjoin_time, which doAddMsg uses to decide
            // whether the notice stays at the tail.
            lowjoin_time = System.currentTimeMillis();
            BaseMessage lastMsg = (BaseMessage) getLastData();
            // A trailing Join is cast to SimpleMessage, so every Join message in the list has to
            // be a SimpleMessage.
            if ((lastMsg != null) &&
                    (lastMsg.getKey() == MessageKey.Message_Join) &&
                    (((SimpleMessage) lastMsg).piao == 0)) {
                isMerge = true;
            }
        }
        if (isMerge) {
            mList.remove(mList.size() - 1);
            mList.add(msg);
            notifyDataSetChanged();
        } else {
            long cur = System.currentTimeMillis();
            pending_msg.add(msg);
            // Example with 250 ms: last flush at 1000 and a message at 1100 give an interval of
            // 100, so the task is re-posted for 150 ms later. Because the delay is the time left,
            // each new message keeps the same deadline of last flush plus MSG_INTERVAL. A clock
            // that went backwards gives interval 0 and a full delay.
            long interval = cur - last_add_time;
            if (last_add_time > cur) {
                interval = 0l;
            }
            if (interval < MSG_INTERVAL) {
                KShareApplication.getInstance().getHandler().removeCallbacks(add_pending_msg_task);
                KShareApplication.getInstance().getHandler().postDelayed(add_pending_msg_task, MSG_INTERVAL - interval);
            } else {
                doAddMsg(pending_msg);
            }
        }
    }

    /**
     * Flushes a batch. A trailing zero-piao join is taken off, the batch is added through the base
     * class, and the join is put back at the end only if it is younger than enter_room_hold_time.
     * Example with 5000 ms: a join at 0 is kept by a flush at 3000 and dropped by one at 6000.
     */
    private void doAddMsg(List<BaseMessage> pending_msg) {
        if ((pending_msg != null) && !pending_msg.isEmpty()) {
            ULog.d(PublicScreenListView.TAG, "add msg: " + pending_msg.size());
            // Set before adding, so addItem measures the next interval from this flush.
            last_add_time = System.currentTimeMillis();
            BaseMessage lastmsg = (BaseMessage) getLastData();
            boolean lastshow = false;
            if ((lastmsg != null) && (lastmsg.getKey() == MessageKey.Message_Join) &&
                    (((SimpleMessage) lastmsg).piao == 0)) {
                mList.remove(mList.size() - 1);
                // The age is measured from the latest low join seen by addItem, which may be newer
                // than the notice in the list.
                if (System.currentTimeMillis() - lowjoin_time < enter_room_hold_time) {
                    lastshow = true;
                }
            }
            super.addItem(pending_msg, true);
            if (lastshow && (lastmsg != null)) {
                mList.add(lastmsg);
                notifyDataSetChanged();
            }
            pending_msg.clear();
        }
    }

    /**
     * Posted by addItem. Removing its own callbacks first drops any other queued post of this task
     * before the flush.
     */
    private final Runnable add_pending_msg_task = new Runnable() {
        @Override
        public void run() {
            KShareApplication.getInstance().getHandler().removeCallbacks(this);
            doAddMsg(pending_msg);
        }
    };

    /**
     * Time of the most recent zero-piao join passed to addItem; 0 until one arrives.
     */
    private long lowjoin_time = 0;

    /**
     * Opens the avatar action for user. The viewer, in a room that supports host mics and when an
     * admin or already a host mic, gets a select dialog to add or remove the host mic, plus
     * cancel. Otherwise the viewer gets nothing, and any other user gets the standard user dialog
     * directly.
     */
    public void showDialog(final User user) {
        if (user == null) return;

        boolean isMe = user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid);
        boolean isSupport = RoomUtils.isSupportHostMic(room);
        if (isMe && !isSupport) return;

        List<DialogManager.ItemInfo> infos = new ArrayList<>();

        if (isSupport) {
            if (isMe) {
                if (RoomUtils.isAdminUser(room, Session.getCurrentAccount().uid, false, true)
                        || RoomUtils.isHostMic(room, user.mUid)) {
                    if (RoomUtils.isHostMic(room, user.mUid)) {
                        infos.add(new DialogManager.ItemInfo(mContext.getString(R.string.del_hostmic), 10, 0));
                    } else {
                        infos.add(new DialogManager.ItemInfo(mContext.getString(R.string.add_hostmic), 9, 0));
                    }
                }
            }
        }
        if (infos.size() > 0) {
            // A null entry goes between the action item and the cancel item with id 100;
            // DialogManager receives the list as built.
            infos.add(null);
            String noLocalString = mContext.getString(R.string.cancel);
            infos.add(new DialogManager.ItemInfo(100, noLocalString));
            DialogManager.OnClickListener listener = new DialogManager.OnClickListener() {
                @Override
                public void onItemClick(int which, String name, DialogManager.ItemInfo info) {
                    // The dialog reference is dropped as soon as any item is picked.
                    mHostMicDialog = null;
                    switch (which) {
                        case 9://增加热麦用户
                        case 10://删除热麦用户
                            addOrDelHostMic(user);
                            break;
                        case TYPE_SHOW_DIALOG:
                            LiveDialogUtil.showUserDialog(mContext, user, room);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onCancel() {
                }
            };
            mHostMicDialog = DialogManager.showSelectGroupDialog(mContext, infos, 1, listener).dialog;
            return;
        }

        if (!isMe) {
            LiveDialogUtil.showUserDialog(mContext, user, room);
        }
    }

    /**
     * Looks up every row view by id once per inflated view. Of these, only tv_alert_msg is
     * null-checked later, so a custom layout must provide all the other ids.
     */
    protected ViewHolder createHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.mItemView = view;
        holder.tv_alert_msg = (TextView) view.findViewById(R.id.tv_alert_msg);
        holder.mUserHead = (ImageView) view.findViewById(R.id.room_img_usericon);
        holder.mMessage = (EmojiTextView) view.findViewById(R.id.room_message_message);
        holder.mMessage.isShowGif = true;
        holder.mRightImage = (ImageView) view.findViewById(R.id.room_item_right);
        holder.gift_record_count_tv = (TextView) view.findViewById(R.id.gift_record_count_tv);//添加礼物个数字段控件
        holder.textLayout = (LinearLayout) view.findViewById(R.id.textLayout);
        holder.chat_msg_bg_rl = (RelativeLayout) view.findViewById(R.id.chat_msg_bg_rl);
        holder.left_top_svga_vw = (ChatSvgaView) view.findViewById(R.id.left_top_svga_vw);
        holder.left_bottom_svga_vw = (ChatSvgaView) view.findViewById(R.id.left_bottom_svga_vw);
        holder.right_top_svga_vw = (ChatSvgaView) view.findViewById(R.id.right_top_svga_vw);
        holder.right_bottom_svga_vw = (ChatSvgaView) view.findViewById(R.id.right_bottom_svga_vw);
        return holder;
    }

    /**
     * Puts a recycled row back to a blank state before binding: default oval avatar, no tag, empty
     * text, gift icon and alert hidden. An OutOfMemoryError while decoding the placeholder is
     * caught and a GC requested, leaving whatever image was there.
     */
    protected void initView(ViewHolder holder) {
        if (holder == null) return;
        try {
            holder.mUserHead.setImageResource(R.drawable.default_ovaled);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        holder.mUserHead.setTag(null);
        holder.mMessage.setText("");
        holder.mRightImage.setVisibility(View.GONE);
        if (holder.tv_alert_msg != null) {
            holder.tv_alert_msg.setVisibility(View.GONE);
        }
        initSysText(false, holder);
    }

    private void initSysText(boolean isSysMsg, ViewHolder holder) {
    }

    /**
     * Forwards row taps to onListener for chat, join, system, gift and game-emoji keys only. Other
     * keys, non-LiveMessage rows and positions outside mList are ignored.
     */
    @Override
    public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long rowId) {
        if (position >= 0 && position < mList.size()) {
            if (onListener != null) {
                BaseMessage msg = mList.get(position);
                if (msg instanceof LiveMessage) {
                    LiveMessage message = (LiveMessage) msg;
                    switch (message.mKey) {
                        case Message_Talk:
                        case Message_STalk:
                        case Message_Join:
                        case Message_ServerSys:
                        case Message_Gift_Vehicle:
                        case Message_Gift:
                        case Message_Room_Game_Msg:
                            onListener.OnItemClick(message, mFlag);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Passes chat rows and their text to the long-click listener. It returns true on every path,
     * so the long click is consumed even when nothing is forwarded.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < mList.size()) {
            if (mOnRoomMessageLongClickListener != null) {
                BaseMessage msg = mList.get(position);
                if (msg instanceof LiveMessage) {
                    LiveMessage message = (LiveMessage) msg;
                    switch (message.mKey) {
                        case Message_Talk:
                        case Message_STalk:
                            if (message instanceof ChatMessage) {
                                ChatMessage chatMessage = (ChatMessage) message;
                                mOnRoomMessageLongClickListener.onRoomMessageLongClick(message, String.format("%s", chatMessage.mMessage));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Row view references cached on the view's tag by getView; tv_alert_msg may be null when the
     * layout lacks it.
     */
    protected static class ViewHolder {
        public View mItemView;
        public EmojiTextView mMessage;
        public ImageView mRightImage;
        public TextView gift_record_count_tv;
        public ImageView mUserHead;
        public LinearLayout textLayout;
        public RelativeLayout chat_msg_bg_rl;
        public TextView tv_alert_msg;
        public ChatSvgaView left_top_svga_vw, left_bottom_svga_vw, right_top_svga_vw, right_bottom_svga_vw;
    }

    private OnRoomMessageClickListener onListener;

    /**
     * Returns the tap listener set through setListener; destory clears it.
     */
    public OnRoomMessageClickListener getListener() {
        return onListener;
    }

    public void setListener(OnRoomMessageClickListener listener) {
        onListener = listener;
    }

    private OnRoomMessageLongClickListener mOnRoomMessageLongClickListener;
    private OnMultiClickListener onMultiClickListener;

    /**
     * Handles avatar taps on rows whose listener was not replaced by resetHolder, using the
     * Integer position tag set in getView. A position past the end of mList is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() == null) return;
        if (onListener == null) return;
        Integer position = (Integer) v.getTag();
        if (position < mList.size()) {
            BaseMessage item = mList.get(position);
            onListener.OnItemIconClick(item, mFlag);
        }
    }

    /**
     * Avatar handler installed by resetHolder. Only a User tag reacts: the multi-click listener
     * gets it when set, otherwise showDialog runs. Null and Integer tags are ignored.
     */
    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ULog.d(TAG, "Message adapter v: " + v + "; tag: " + v.getTag());
            Object obj = v.getTag();
            if (obj != null && obj instanceof User) {
                User user = (User) obj;
                ULog.d(TAG, "get user: " + user);
                if (onMultiClickListener != null) {
                    onMultiClickListener.onAvatarClick(user);
                } else {
                    showDialog(user);
                }
            }
        }
    };

    public String getRoomUid() {
        return mRoomUid;
    }

    /**
     * 当前正在直播中的房间管理用户uid
     */
    public void setRoomUid(String mRoomUid) {
        this.mRoomUid = mRoomUid;
    }

    public interface OnMultiClickListener {

        void onAvatarClick(User user);
    }

    /**
     * When set, avatar taps on rows tagged with a User go here instead of showDialog.
     */
    public void setOnMultiClickListener(OnMultiClickListener listener) {
        onMultiClickListener = listener;
    }

    public void setOnRoomMessageLongClickListener(
            OnRoomMessageLongClickListener listener) {
        mOnRoomMessageLongClickListener = listener;
    }

    /**
     * Drops the avatar, long-click and tap listeners. Rows bound after this get a null avatar
     * listener from resetHolder, so their avatar taps do nothing.
     */
    public void destory() {
        mOnClickListener = null;
        mOnRoomMessageLongClickListener = null;
        onListener = null;
    }

    private PublicScreenListView list_view;

    /**
     * Without a list view, notifyDataSetChanged records no change time and triggers nothing on the
     * list.
     */
    public void setListView(PublicScreenListView view) {
        list_view = view;
    }

    /**
     * Time of the last change recorded while a list view was attached; 0 before that.
     */
    public long dataChangeTime() {
        return datachange_time;
    }

    /**
     * After the base refresh, records the change time. When the attached list is idle, it calls
     * run if more than 5000 ms have passed since the list became idle, otherwise runEndTask; while
     * the list is scrolling only the time is recorded. Example: idle since 1000 and a change at
     * 7000 give 6000, so run is called.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (list_view != null) {
            datachange_time = System.currentTimeMillis();
            if (list_view.getScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                long interval = datachange_time - list_view.getIdleTime();
                if (interval > 5000) {
                    list_view.run();
                } else {
                    list_view.runEndTask();
                }
            }
        }
    }

    /**
     * Raises the base class limit by half using integer division: 100 becomes 150 and 101 becomes
     * 151.
     */
    @Override
    protected int getMax() {
        return super.getMax() * 3 / 2;
    }
}
