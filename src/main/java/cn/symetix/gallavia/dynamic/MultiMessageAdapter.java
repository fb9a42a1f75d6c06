/*
 * Chooses how each chat Message in mList is drawn. getItemViewType sorts a message into one of ten
 * type constants, getItemLayout builds the matching IViewHandler and returns its view, and
 * onBindHolder hands the message and the one before it to that handler. The handler lives in the
 * shared viewHandler field, so binding uses whichever handler the latest getItemLayout call
 * created. getItemLayout therefore has to run for a position before onBindHolder binds that
 * position.
 */
package cn.symetix.gallavia.dynamic;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.dynamic.handler.CpInviteMessageHandler;
import cn.symetix.gallavia.dynamic.handler.GameMessageHandler;
import cn.symetix.gallavia.dynamic.handler.GuangchuangMessageHandler;
import cn.symetix.gallavia.dynamic.handler.IViewHandler;
import cn.symetix.gallavia.dynamic.handler.IncludeMessageHandler;
import cn.symetix.gallavia.dynamic.handler.JingxuanMessageHandler;
import cn.symetix.gallavia.dynamic.handler.RegionBillboardMessageHandler;
import cn.symetix.gallavia.dynamic.handler.RichViewHandler;
import cn.symetix.gallavia.dynamic.handler.ShareTopicRoomMessageHandler;
import cn.symetix.gallavia.dynamic.handler.TextMessageHandler;
import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.Talk;
import cn.symetix.gallavia.room.message.ChatMessage;

public class MultiMessageAdapter extends BaseMessageAdapter {

    // 聊天文字消息
    private static final int TYPE_MESSAGE_TEXT = 1;

    public static final int TYPE_MESSAGE_EXPRESS = 2;

    private static final int TYPE_MESSAGE_INCLUDE = 3;

    // 地区排行，广场消息 data 为 35
    private static final int TYPE_MESSAGE_REGION_BILLBOARD = 4;

    // 精选消息，广场消息 data 为 36
    private static final int TYPE_MESSAGE_JINGXUAN = 5;

    // 普通广场消息
    private static final int TYPE_MESSAGE_GUANGCHANG = 6;

    // share topic
    private static final int TYPE_MESSAGE_SHARE_TOPIC = 7;

    // share room
    private static final int TYPE_MESSAGE_SHARE_ROOM = 8;

    // 房间游戏
    private static final int TYPE_MESSAGE_GAME = 9;

    // CP 邀请
    private static final int TYPE_MESSAGE_CP_INVITE = 10;

    /**
     * Reported by getViewTypeCount; it stays above the highest type constant, 10, so every value
     * getItemViewType returns is below the count.
     */
    private static final int MAX_VIEW_TYPE = 20;

    /**
     * Passed to every handler except RichViewHandler.
     */
    private Talk talk;
    /**
     * Only GameMessageHandler receives this; it stays null when the two-argument constructor is
     * used.
     */
    private RoomGameHelper mRoomGameHelper;

    private FragmentActivity context;
    /**
     * Defaults to true and is passed only to the text, game and CP invite handlers.
     */
    private boolean canClickAvatar = true;

    public MultiMessageAdapter(FragmentActivity context, Talk talk) {
        super(context);
        this.context = context;
        this.talk = talk;
    }

    /**
     * Replaced on every getItemLayout call and read by onBindHolder, so it always holds the
     * handler for the most recently laid-out row.
     */
    private IViewHandler viewHandler;
    public interface OnMessageTouchListener {

        void onHideMessageView();
    }

    /**
     * Forwarded only to the handler for express messages; other handlers never see it.
     */
    private OnMessageTouchListener mOnMessageTouchListener;

    public void setOnMessageTouchListener(OnMessageTouchListener listener) {
        mOnMessageTouchListener = listener;
    }

    public MultiMessageAdapter(FragmentActivity activity, Talk talk, boolean canClickAvatar, RoomGameHelper helper) {
        // Chains to the two-argument constructor first, so context and talk are set before the
        // avatar flag and game helper.
        this(activity, talk);
        this.canClickAvatar = canClickAvatar;
        this.mRoomGameHelper = helper;
    }

    /**
     * Checks run in a fixed order and the first match wins. A message of type "game" whose JSON
     * also matches IncludeMessage gets TYPE_MESSAGE_INCLUDE. A null type matches none of the
     * string checks, because "shareTopic".equals(null) is false, so such a message falls through
     * to text.
     */
    @Override
    public int getItemViewType(int position) {
        Message msg = mList.get(position);
        Log.d("MultiMessageAdapter", "Message: " + msg);
        if (msg.getBroadcastType() == ChatMessage.ChatBroadcastType.EXPRESS) {
            return TYPE_MESSAGE_EXPRESS;
        } else {
            if (new IncludeMessage().match(msg.getJsonText())) {
                return TYPE_MESSAGE_INCLUDE;
            }

            if ("shareTopic".equals(msg.getType())) {
                return TYPE_MESSAGE_SHARE_TOPIC;
            }

            if ("shareRoom".equals(msg.getType())) {
                return TYPE_MESSAGE_SHARE_ROOM;
            }
            if (new GuangchangMessage().match(msg.getJsonText())) {
                // Data value 36 gives the Jingxuan type and 35 the region billboard type; any
                // other value, for example 12, gives the generic Guangchang type.
                int type = new GuangchangMessage().getDataType(msg.getJsonText());
                switch (type) {
                    case 36: {
                        return TYPE_MESSAGE_JINGXUAN;
                    }
                    case 35: {
                        return TYPE_MESSAGE_REGION_BILLBOARD;
                    }
                }
                return TYPE_MESSAGE_GUANGCHANG;
            }

            if ("game".equals(msg.getType())) {
                return TYPE_MESSAGE_GAME;
            }

            if ("cp".equals(msg.getType())) {
                return TYPE_MESSAGE_CP_INVITE;
            }

        }
        return TYPE_MESSAGE_TEXT;
    }

    @Override
    public View getItemLayout(int position, ViewGroup parent) {
        // The type is computed again here rather than passed in, so it goes through the same
        // matching chain as getItemViewType.
        int viewType = getItemViewType(position);
        Log.d("MultiMessageAdapter", "Message Type: " + viewType);
        switch (viewType) {
            case TYPE_MESSAGE_TEXT: { // 纯文本
                viewHandler = new TextMessageHandler(context, parent, talk, canClickAvatar);
                break;
            }
            case TYPE_MESSAGE_EXPRESS: {
                viewHandler = new RichViewHandler(context, parent);
                viewHandler.setOnMessageTouchListener(mOnMessageTouchListener);
                break;
            }
            case TYPE_MESSAGE_INCLUDE: {
                viewHandler = new IncludeMessageHandler(context, parent, talk);
                break;
            }
            case TYPE_MESSAGE_REGION_BILLBOARD: {
                viewHandler = new RegionBillboardMessageHandler(context, parent, talk);
                break;
            }
            case TYPE_MESSAGE_JINGXUAN: {
                viewHandler = new JingxuanMessageHandler(context, parent, talk);
                break;
            }

            case TYPE_MESSAGE_GUANGCHANG: {
                viewHandler = new GuangchuangMessageHandler(context, parent, talk);
                break;
            }
            // Topic shares and room shares are told apart by type but drawn by the same handler.
            case TYPE_MESSAGE_SHARE_TOPIC:
            case TYPE_MESSAGE_SHARE_ROOM: {
                viewHandler = new ShareTopicRoomMessageHandler(context, parent, talk);
                break;
            }
            case TYPE_MESSAGE_GAME: {
                viewHandler = new GameMessageHandler(context, parent, talk, canClickAvatar, mRoomGameHelper);
                break;
            }
            case TYPE_MESSAGE_CP_INVITE: {
                viewHandler = new CpInviteMessageHandler(context, parent, talk, canClickAvatar);
                break;
            }
            default:
                viewHandler = new TextMessageHandler(context, parent, talk, canClickAvatar);
                break;
        }

        return viewHandler.getItemView();
    }

    @Override
    public void onBindHolder(MessageViewHolder h, int i, ViewGroup parent) {
        // Position 0 has no earlier message, so null is passed as the previous message; from
        // position 1 on, the message at i - 1 is passed.
        if (i > 0) {
            viewHandler.handle(parent, h, mList.get(i), mList.get(i - 1), i);
        } else {
            viewHandler.handle(parent, h, mList.get(i), null, i);
        }
    }

    @Override
    public int getViewTypeCount() {
        return MAX_VIEW_TYPE;
    }
}
