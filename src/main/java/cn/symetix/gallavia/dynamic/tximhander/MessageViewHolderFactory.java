/*
 * Turns a chat list entry into an integer view type, then builds the recycler view holder that
 * matches that type. getItemViewType sorts the input: a TxReceiveAcOldMessage is unwrapped to its
 * Message and classified by getItemViewTypeOld, like a bare Message, from its broadcast type, JSON
 * text and type string. Any other TUIMessageBean is classified by its class in getItemViewTypeNew.
 * getInstance takes the number back, inflates one of four layouts and picks a handler class, so
 * the classifiers and the builder depend on the same constants. Every holder it returns gets the
 * listener attached before it is handed back.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.GuangchangMessage;
import cn.symetix.gallavia.dynamic.IncludeMessage;
import cn.symetix.gallavia.dynamic.txim.interfaces.IMsgOperationListener;
import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.TxAcIncludeMessage;
import cn.symetix.gallavia.message.model.TxAcRedEnvelopeMsg;
import cn.symetix.gallavia.message.model.TxAcRoomShareMsg;
import cn.symetix.gallavia.message.model.TxAcShareBanZhouMsg;
import cn.symetix.gallavia.message.model.TxAcShareDailyMsg;
import cn.symetix.gallavia.message.model.TxAcShareFamilyMsg;
import cn.symetix.gallavia.message.model.TxAcShareSongListMsg;
import cn.symetix.gallavia.message.model.TxAcShareWebMsg;
import cn.symetix.gallavia.message.model.TxAcTextMessage;
import cn.symetix.gallavia.message.model.TxAcZuoPinShareMsg;
import cn.symetix.gallavia.message.model.TxReceiveAcOldMessage;
import cn.symetix.gallavia.room.message.ChatMessage;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.SoundMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TipsMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TxAcTipBeanMsg;

public class MessageViewHolderFactory {
    private static final int MAX_VIEW_TYPE = 20;

    /**
     * Both classifiers return these numbers and getInstance switches on them, so each value must
     * stay distinct. A new message kind needs a return in a classifier and a case in getInstance,
     * or it falls to the error handler.
     */
    public static final int TYPE_MESSAGE_TEXT = 1;
    public static final int TYPE_MESSAGE_EXPRESS = 2;
    public static final int TYPE_MESSAGE_INCLUDE = 3;
    public static final int TYPE_MESSAGE_REGION_BILLBOARD = 4;
    public static final int TYPE_MESSAGE_JINGXUAN = 5;
    public static final int TYPE_MESSAGE_GUANGCHANG = 6;

    public static final int TYPE_MESSAGE_SHARE_TOPIC = 7;
    public static final int TYPE_MESSAGE_SHARE_ROOM = 8;
    public static final int TYPE_MESSAGE_GAME = 9;
    public static final int TYPE_MESSAGE_CP_INVITE = 10;

    public static final int TYPE_MESSAGE_TX_TEXT = 11;
    public static final int TYPE_MESSAGE_TX_SHARE_ROOM = 12;
    public static final int TYPE_MESSAGE_TX_SHARE_ZUOPIN = 13;
    public static final int TYPE_MESSAGE_TX_SONG_LIST = 14;
    public static final int TYPE_MESSAGE_TX_IMAGE = 15;
    public static final int TYPE_MRSSAGE_TX_SYS_TIP = 16;
    public static final int TYPE_MESSAGE_TX_RED_BAG = 17;
    public static final int TYPE_MESSAGE_TX_GAME = 18;
    public static final int TYPE_MESSAGE_TX_INCLUDE = 19;
    public static final int TYPE_MRSSAGE_TX_AC_TIP = 20;
    public static final int TYPE_MRSSAGE_TX_AC_URL1 = 21;
    public static final int TYPE_MESSAGE_TX_SHARE_DAILY = 22;//日常
    public static final int TYPE_MESSAGE_TX_SHARE_Family = 23;//家族
    /**
     * Returned for beans that no check matches and for any exception during classification.
     * getInstance has no case for it, so it lands on TxErrorMessageTipHandler.
     */
    public static final int TYPE_MESSAGE_TX_ERROR = 24;
    public static final int TYPE_MESSAGE_SHICHANG = 25;
    public static final int TYPE_MRSSAGE_TX_AC_URL2 = 26;
    public static final int TYPE_MRSSAGE_TX_AC_URL3 = 27;
    public static final int TYPE_MESSAGE_TX_SHARE_BZ = 28;
    public static final int TYPE_MESSAGE_TX_AUDIO = 29;
    public static final int TYPE_MESSAGE_TX_SHARE_WEB = 30;


    /**
     * Entry point for the adapter. A null or non-Message input throws at the cast or at a method
     * call on null, and the exception is caught, so the result is TYPE_MESSAGE_TX_ERROR rather
     * than a crash. The same holds when getBroadcastType() returns null.
     */
    public static int getItemViewType(Object msg){
        Log.d("MultiMessageAdapter", "Message: " + msg);
        try {
            if (msg instanceof TUIMessageBean) {
                // A TUIMessageBean that is also a TxReceiveAcOldMessage carries an older Message,
                // so it goes to the old rules and never reaches getItemViewTypeNew.
                if(msg instanceof TxReceiveAcOldMessage){
                    Message message = ((TxReceiveAcOldMessage)msg).getmMessage();
                    return getItemViewTypeOld(message.getBroadcastType().getKey(),message.getJsonText(),message.getType());
                }else {
                    return getItemViewTypeNew((TUIMessageBean)msg);
                }
            } else {
                // Anything that is not a TUIMessageBean is assumed to be a Message. Other classes
                // throw ClassCastException here and end up as the error type.
                Message message = (Message) msg;
                return getItemViewTypeOld(message.getBroadcastType().getKey(),message.getJsonText(),message.getType());
            }

        }catch (Exception e){
            return TYPE_MESSAGE_TX_ERROR;
        }

    }



    /**
     * Checks run in order and the first match wins. The revoke check comes before every class
     * test, so a revoked message of any kind, for example an image, is shown as a system tip and
     * not as an image. A bean that matches none of the classes gets TYPE_MESSAGE_TX_ERROR.
     */
    public static int getItemViewTypeNew(TUIMessageBean bean) {
        // status 275 marks a system message
        if(bean.getStatus() == TUIMessageBean.MSG_STATUS_REVOKE){
            return TYPE_MRSSAGE_TX_SYS_TIP;
        }

        if(bean instanceof TxAcTextMessage || bean instanceof TextMessageBean){
            return TYPE_MESSAGE_TX_TEXT;
        }

        if(bean instanceof TxAcRoomShareMsg){
            return TYPE_MESSAGE_TX_SHARE_ROOM;
        }

        if(bean instanceof TxAcZuoPinShareMsg){
            return TYPE_MESSAGE_TX_SHARE_ZUOPIN;
        }

        if(bean instanceof TxAcShareSongListMsg){
            return TYPE_MESSAGE_TX_SONG_LIST;
        }

        if(bean instanceof ImageMessageBean){
            return TYPE_MESSAGE_TX_IMAGE;
        }

        if(bean instanceof TipsMessageBean){
            return  TYPE_MRSSAGE_TX_SYS_TIP;
        }

        if(bean instanceof TxAcRedEnvelopeMsg){
            return TYPE_MESSAGE_TX_RED_BAG;
        }

        if(bean instanceof TxAcTipBeanMsg){
            return TYPE_MRSSAGE_TX_AC_TIP;
        }

        if(bean instanceof TxAcShareDailyMsg){
            return TYPE_MESSAGE_TX_SHARE_DAILY;
        }
        if(bean instanceof TxAcShareFamilyMsg){
            return TYPE_MESSAGE_TX_SHARE_Family;
        }

        if(bean instanceof TxAcIncludeMessage){
            return TYPE_MESSAGE_TX_INCLUDE;
        }

        if(bean instanceof TxAcShareBanZhouMsg){
            return TYPE_MESSAGE_TX_SHARE_BZ;
        }

        if(bean instanceof SoundMessageBean){
            return TYPE_MESSAGE_TX_AUDIO;
        }

        if(bean instanceof TxAcShareWebMsg){
            return TYPE_MESSAGE_TX_SHARE_WEB;
        }

        return TYPE_MESSAGE_TX_ERROR;
    }

    /**
     * Classifies older messages from three strings and returns on the first match: broadcast type,
     * then JSON shape, then the type string, with TYPE_MESSAGE_TEXT when nothing matches. Because
     * the JSON checks run before "game" and "cp", a message of type "game" whose jsonText matches
     * IncludeMessage is classified as include, not game.
     */
    public static int getItemViewTypeOld(String broadcastType,String jsonText,String type) {

        int viewType = TYPE_MESSAGE_TEXT;
        // The constant's key is the receiver of equals, so a null broadcastType simply fails this
        // test.
        if (ChatMessage.ChatBroadcastType.EXPRESS.getKey().equals(broadcastType)) {
            return TYPE_MESSAGE_EXPRESS;
        }

        if (new IncludeMessage().match(jsonText)) {
            return TYPE_MESSAGE_INCLUDE;
        }

        // equals is called on the literal, so a null type counts as no match here and in the later
        // type checks.
        if ("shareTopic".equals(type)) {
            return TYPE_MESSAGE_SHARE_TOPIC;
        }

        if ("shareRoom".equals(type)) {
            return TYPE_MESSAGE_SHARE_ROOM;
        }

        if (new GuangchangMessage().match(jsonText)) {
            // The JSON is parsed again after the match, and data_type is read from jsonText rather
            // than from the parsed object.
            GuangchangMessage guangchangMessage = new GuangchangMessage().parseOut(jsonText);
            int data_type = guangchangMessage.getDataType(jsonText);
            // Example: data_type 35 gives TYPE_MESSAGE_REGION_BILLBOARD and 36 gives
            // TYPE_MESSAGE_JINGXUAN, whatever the layout. Any other value with layout "2" gives
            // TYPE_MRSSAGE_TX_AC_URL2, and with a null or unknown layout it gives
            // TYPE_MESSAGE_GUANGCHANG.
            switch (data_type) {
                case 35:
                    return TYPE_MESSAGE_REGION_BILLBOARD;
                case 36:
                    return TYPE_MESSAGE_JINGXUAN;
                default:
                    if("1".equals(guangchangMessage.layout)){
                        return TYPE_MRSSAGE_TX_AC_URL1;
                    }else if("2".equals(guangchangMessage.layout)){
                        return TYPE_MRSSAGE_TX_AC_URL2;
                    }else if("3".equals(guangchangMessage.layout)){
                        return TYPE_MRSSAGE_TX_AC_URL3;
                    }else{
                        return TYPE_MESSAGE_GUANGCHANG;
                    }
            }
        }

        if ("game".equals(type)) {
            return TYPE_MESSAGE_GAME;
        }

        if ("cp".equals(type)) {
            return TYPE_MESSAGE_CP_INVITE;
        }

        return viewType;
    }

    /**
     * Expects a value from getItemViewType. The parent's context is cast to FragmentActivity
     * outside any try, so a parent hosted by another kind of context throws ClassCastException.
     * Layout and handler are chosen by two separate switches on the same viewType.
     */
    public static BaseRecylerViewHolder getInstance(ViewGroup parent,ChatInfo chatInfo ,
                                                    boolean needUserInfo, RoomGameHelper mRoomGameHelper,
                                                    IMsgOperationListener listener, int viewType) {
        BaseRecylerViewHolder holder;
        FragmentActivity context = (FragmentActivity) parent.getContext();
        View view = null;

        // Only express, system tip and AC tip rows get their own layouts. Every other type,
        // including the error type, inflates the shared private chat layout. Inflating with
        // attachToRoot false leaves the attaching to the RecyclerView.
        switch (viewType) {
            case TYPE_MESSAGE_EXPRESS:
                view = LayoutInflater.from(context).inflate(R.layout.ac_message_express, parent, false);
                break;
            case TYPE_MRSSAGE_TX_SYS_TIP:
                view = LayoutInflater.from(context).inflate(R.layout.message_adapter_content_tips, parent, false);
                break;
            case TYPE_MRSSAGE_TX_AC_TIP:
                view = LayoutInflater.from(context).inflate(R.layout.ac_message_tip, parent, false);
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.ac_tx_private_chat_message, parent, false);
                break;
        }

        // Old and new types that show the same content share a handler; for example,
        // TYPE_MESSAGE_TEXT (1) and TYPE_MESSAGE_TX_TEXT (11) both build TxTextMessageHandler.
        // needUserInfo reaches only the text, game and CP handlers, and mRoomGameHelper reaches
        // only the game handler.
        switch (viewType){
            case TYPE_MESSAGE_TEXT:
            case TYPE_MESSAGE_TX_TEXT:
                holder = new TxTextMessageHandler(context,parent,view,chatInfo,needUserInfo);
                break;
            case TYPE_MESSAGE_INCLUDE:
            case TYPE_MESSAGE_TX_INCLUDE:
                holder = new TxAcIncludeMessageHandler (context,parent,view,chatInfo);break;
            case TYPE_MESSAGE_EXPRESS:
                holder = new RichViewHandler(context,parent,view,chatInfo);break;
            case TYPE_MESSAGE_REGION_BILLBOARD:
                holder = new RegionBillboardMessageHandler(context,parent,view,chatInfo);break;
            case TYPE_MESSAGE_JINGXUAN:
                holder = new JingxuanMessageHandler(context,parent,view,chatInfo);break;
            case TYPE_MESSAGE_GUANGCHANG:
                holder = new GuangchuangMessageHandler(context,parent,view,chatInfo);break;
            case TYPE_MESSAGE_SHARE_TOPIC:
            case TYPE_MESSAGE_TX_SHARE_ZUOPIN:
                holder = new TxShareZuoPinMessageHandler(context,parent,view,chatInfo);break;
            case TYPE_MESSAGE_SHARE_ROOM:
            case TYPE_MESSAGE_TX_SHARE_ROOM:
                holder = new TxShareRoomMessageHandler(context,parent,view,chatInfo);break;
            case TYPE_MESSAGE_GAME:
            case TYPE_MESSAGE_TX_GAME:
                holder = new TxAcGameMessageHandler(context,parent,view,chatInfo,needUserInfo,mRoomGameHelper);break;
            case TYPE_MESSAGE_CP_INVITE:
                holder = new CpInviteMessageHandler(context,parent,view,chatInfo,needUserInfo);break;
            case TYPE_MESSAGE_TX_SONG_LIST:
                holder = new TxShareSongListMessageHandler(context,parent,view,chatInfo);break;
            case TYPE_MESSAGE_TX_IMAGE:
                holder = new TxImageMessageHandler(context,parent,view,chatInfo);break;
            case TYPE_MRSSAGE_TX_SYS_TIP:
                holder = new TxSysTipMessageHandler(context,parent,view,chatInfo);break;
            case TYPE_MESSAGE_TX_RED_BAG:
                holder = new TxAcRedEnvelopeMsgHandler(context,parent,view,chatInfo);break;
            case TYPE_MRSSAGE_TX_AC_TIP:

                holder = new TxAcTipMessageHandler(context,parent,view,chatInfo);break;
            case TYPE_MRSSAGE_TX_AC_URL1:
                holder = new GuangchuangMessageHandler1(context,parent,view,chatInfo);break;
            case TYPE_MRSSAGE_TX_AC_URL2:
                holder = new GuangchuangMessageHandler2(context,parent,view,chatInfo);break;
            case TYPE_MRSSAGE_TX_AC_URL3:
                holder = new GuangchuangMessageHandler3(context,parent,view,chatInfo);break;
            case TYPE_MESSAGE_TX_SHARE_DAILY:
                holder = new TxShareDailyMsgHandler(context,parent,view,chatInfo);break;
            case TYPE_MESSAGE_TX_SHARE_Family:
                holder = new TxShareFamilyMsgHandler(context,parent,view,chatInfo);break;
            case TYPE_MESSAGE_TX_SHARE_BZ:
                holder = new TxShareBanZhouMessageHandler(context,parent,view,chatInfo);break;
            case TYPE_MESSAGE_TX_AUDIO:
                holder = new TxAudioMessageHandler(context,parent,view,chatInfo);break;
            case TYPE_MESSAGE_TX_SHARE_WEB:
                holder = new TxAcShareWebMsgHandler(context,parent,view,chatInfo);break;
            // Catches TYPE_MESSAGE_TX_ERROR and any other value that has no case of its own.
            default:
                holder = new TxErrorMessageTipHandler(context,parent,view,chatInfo);break;
        }

        // The listener is set after the switch, so every handler gets the same one whichever
        // branch built it.
        holder.setListener(listener);
        return holder;
    }

}
