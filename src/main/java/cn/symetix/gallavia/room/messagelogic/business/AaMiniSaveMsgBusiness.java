/*
 * Stores room messages for display by mapping each MessageKey to a LiveMessageProcessV2 subclass
 * whose overridden callback decides whether the incoming message is appended to publicMsgList,
 * with the whole map exposed through getSubscriber. Most handlers filter on room state before
 * storing. Mic membership and the current room come from the IAgoraSaveMessageBusinessNeedFun
 * passed to the constructor, and the signed-in account comes from Session. Owner checks are made
 * by isRoomOwn and isAdminUser against the room's owner and cpowner. Talk messages from system
 * users are not stored here but written to the local IM store.
 */
package cn.symetix.gallavia.room.messagelogic.business;

import android.text.TextUtils;

import cn.symetix.gallavia.interfaces.IAgoraSaveMessageBusinessNeedFun;
import cn.symetix.gallavia.room.message.ActionMessage;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.ClubMessage;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.RoomActionMessage;
import cn.symetix.gallavia.room.message.RoomGamePhizMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.message.socket.BaseAdjustMicMessage;
import cn.symetix.gallavia.room.message.socket.BaseCancelMicMessage;
import cn.symetix.gallavia.room.message.socket.BaseCloseMicMessage;
import cn.symetix.gallavia.room.message.socket.BaseControlMicProcess;
import cn.symetix.gallavia.room.message.socket.BaseFollowUserProcess;
import cn.symetix.gallavia.room.message.socket.BaseGiftMessageProcess;
import cn.symetix.gallavia.room.message.socket.BaseHostMicGiftProcess;
import cn.symetix.gallavia.room.message.socket.BaseJoinMessage;
import cn.symetix.gallavia.room.message.socket.BaseLeaveMessage;
import cn.symetix.gallavia.room.message.socket.BaseMediaMessage;
import cn.symetix.gallavia.room.message.socket.BaseRoomActionMessageProcess;
import cn.symetix.gallavia.room.message.socket.BaseRoomGamePhizMsgProcess;
import cn.symetix.gallavia.room.message.socket.BaseSTalkMessage;
import cn.symetix.gallavia.room.message.socket.BaseServerSysMessage;
import cn.symetix.gallavia.room.message.socket.BaseShareRoomProcess;
import cn.symetix.gallavia.room.message.socket.BaseTalkMessage;
import cn.symetix.gallavia.room.message.socket.BaseTrunRoomProcess;
import cn.symetix.gallavia.room.message.socket.agora.BaseSingReadyProcess;
import cn.symetix.gallavia.room.message.socket.agora.BaseSongEndProcess;
import cn.symetix.gallavia.room.message.socket.agora.BaseSwitchMediaProcess;
import cn.symetix.gallavia.room.message.socket.agora.BaseXAdjustSongProcess;
import cn.symetix.gallavia.room.message.socket.agora.BaseXCancelSongProcess;
import cn.symetix.gallavia.room.message.socket.agora.BaseXChangeMicProcess;
import cn.symetix.gallavia.room.message.socket.agora.BaseXChooseSongProcess;
import cn.symetix.gallavia.room.message.socket.agora.BaseXConfirmMicProcess;
import cn.symetix.gallavia.room.message.socket.agora.BaseXInviteMicProcess;
import cn.symetix.gallavia.room.message.socket.agora.BaseXReqMicMessageProcess;
import cn.symetix.gallavia.room.message.socket.norfull.BaseFamilyMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.HashMap;
import java.util.List;

// 房间消息存储
public class AaMiniSaveMsgBusiness extends SavedMessageBusiness {

    /**
     * Built in an instance initializer, so it exists before the constructor assigns mNeedFun; the
     * anonymous handlers read mNeedFun only when a message arrives, by which time it is set. A key
     * with no entry here is never stored by this class, and each handler overrides only the
     * callbacks shown, leaving the rest to its base class.
     */
    private HashMap<MessageKey, LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey, LiveMessageProcessV2>() {{
        // 进入房间
        put(MessageKey.Message_Join, new BaseJoinMessage() {
            @Override
            public void onBroadcastMsg(SimpleMessage message) {
                // The base join handling runs first, and only then is the message stored.
                super.onBroadcastMsg(message);
                addPublicMessage(message);
            }
        });
        // 后台控制上下麦
        put(MessageKey.Message_Control_Mic, new BaseControlMicProcess() {
            @Override
            public void onCommonProcess(LiveMessage message) {
                addPublicMessage(message);
            }
        });
        // 房主调整歌曲
        put(MessageKey.Message_X_Adjust_Song, new BaseXAdjustSongProcess() {
            @Override
            public void onBroadcastMsg(LiveMessage message) {
                addPublicMessage(message);
            }
        });
        // 点歌后取消连麦等待
        put(MessageKey.Message_X_Cancel_Song, new BaseXCancelSongProcess() {
            @Override
            public void onBroadcastMsg(MicMessage message) {
                // Only cancel notices that carry text are stored; a null or empty mMsg drops the
                // message.
                if (!TextUtils.isEmpty(message.mMsg)) {
                    addPublicMessage(message);
                }
            }
        });
        // 邀请连麦消息
        put(MessageKey.Message_X_InviteMic, new BaseXInviteMicProcess() {
            @Override
            public void onServerMsg(MicMessage message) {
                // When to is null the inviter's notice is always stored; otherwise it is dropped
                // if the invited user already holds a mic seat.
                if (message.to != null && mNeedFun.isInMic(message.to.mUid)) {// 目标用户已经在麦上,不需要显示提示消息
                    return;
                }
                addPublicMessage(message);
            }
        });
        // 连麦申请被接受或被拒绝
        put(MessageKey.Message_X_ConfirmMic, new BaseXConfirmMicProcess() {
            @Override
            public void onServerMsg(LiveMessage message) {
                addPublicMessage(message);
            }
        });
        // 调整麦位消息
        put(MessageKey.Message_AdjustMic, new BaseAdjustMicMessage() {
            @Override
            public void onBroadcastMsg(LiveMessage message) {
                addPublicMessage(message);
            }
        });
        // 离开房间
        put(MessageKey.Message_Leave, new BaseLeaveMessage() {
            @Override
            public void onCommonProcess(SimpleMessage message) {
                // Only departures of the owner or co-owner are stored, so ordinary users leaving
                // produce no entry; mUser must be non-null here.
                if (isRoomOwn(message.mUser.mUid)) {// 是不是房主
                    addPublicMessage(message);
                }
            }
        });
        // 房主送大厅麦(挖坑)
        put(MessageKey.Message_Send_HostMic, new BaseHostMicGiftProcess() {
            @Override
            public void onCommonProcess(LiveMessage message) {
                addPublicMessage(message);
            }
        });
        // 进入房间推流等聊天消息
        put(MessageKey.Message_Talk, new BaseTalkMessage() {
            @Override
            public void onAckMsg(ChatMessage message) {
                // The base ack handling always runs; the message is then stored unless
                // isMyPublic() is true for it.
                super.onAckMsg(message);
                if (!(message != null && message instanceof ChatMessage && message.isMyPublic())) {
                    addPublicMessage(message);
                }
            }

            @Override
            public void onCommonProcess(ChatMessage message) {
                addPublicMessage(message);
            }
        });
        // 操作麦位队列消息
        put(MessageKey.Message_X_ReqMic, new BaseXReqMicMessageProcess() {
            @Override
            public void onBroadcastMsg(MicMessage message) {
                addPublicMessage(message);
            }
        });
        // 关闭麦位
        put(MessageKey.Message_CloseMic, new BaseCloseMicMessage() {
            @Override
            public void onCommonProcess(LiveMessage message) {
                addPublicMessage(message);
            }
        });
        // 麦位用户自己取消麦位队列和被房主或管理强制取消麦位队列
        put(MessageKey.Message_CancelMic, new BaseCancelMicMessage() {
            @Override
            public void onCommonProcess(MicMessage message) {
                // Only the two queue-cancel reasons are stored; any other mReason falls through
                // the switch and the message is dropped.
                switch (message.mReason) {
                    case ADMIN_CANCEL_MIC_QUEUE: // 房主/管理员取消排队
                    case USER_CANCEL_MIC_QUEUE: // 自己取消排队
                        addPublicMessage(message);
                        break;
                }
            }
        });
        // 赠送礼物
        put(MessageKey.Message_Gift, new BaseGiftMessageProcess() {
            @Override
            public void onCommonProcess(GiftMessage message) {
                // canShow starts false. HanHua and GuiBin gifts are always stored; SaQian and
                // FamilySaQian are dropped when sent from the Gift panel and stored otherwise. Any
                // other type is stored when it goes to the user currently on the host mic, has no
                // recipient, or goes to a user in a mic seat. Example: a gift to a user who is
                // neither on the host mic nor seated leaves canShow false and is not stored.
                boolean canShow = false;
                switch (message.mGiftType) {
                    case HanHua:
                        canShow = true;
                        break;
                    case GuiBin:
                        canShow = true;
                        break;
                    case SaQian://撒钱
                    case FamilySaQian://家族撒钱
                        //礼物面板的消息不显示
                        switch (message.mPanel) {
                            case Gift:
                                // Returns at once, so the store at the end of the method is
                                // skipped.
                                return;
                            default:
                                canShow = true;
                                break;
                        }
                        break;
                    // getRoom() is called for each check and must return non-null here; hostMicer
                    // is compared by uid only while its isOnHostMic flag is set.
                    default:
                        // 送歌唱用户的礼物
                        if (message.mTo != null
                                && getRoom().hostMicer != null
                                && getRoom().hostMicer.isOnHostMic
                                && getRoom().hostMicer.mUid.equals(message.mTo.mUid)) {
                            canShow = true;
                        } else if (message.mTo == null || mNeedFun.isInMic(message.mTo.mUid)) { // 无接收人或送麦上座位的礼物
                            canShow = true;
                        } else {
                            canShow = false;
                        }
                        break;
                }
                if (canShow) {
                    addPublicMessage(message);
                }
            }
        });
        // 座驾
        put(MessageKey.Message_Gift_Vehicle, new BaseGiftMessageProcess() {
        });
        // 交换麦位
        put(MessageKey.Message_X_ChangeMic, new BaseXChangeMicProcess() {
            @Override
            public void onServerMsg(MicMessage message) {
                // Only swaps that name a down user with a non-empty uid are stored.
                if (message.mDownUser != null && !TextUtils.isEmpty(message.mDownUser.mUid)) {
                    addPublicMessage(message);
                }
            }
        });
        //服务器系统消息json格式
        put(MessageKey.Message_ServerSys, new BaseServerSysMessage() {
            @Override
            public void onCommonProcess(SimpleMessage message) {
                // Messages on the TalkTo panel are private and never stored; every other panel is.
                if (message.mPanel != LiveMessage.PanelType.TalkTo) { //私聊不显示
                    addPublicMessage(message);
                }
            }
        });
        //歌曲参数设置
        put(MessageKey.Message_Media, new BaseMediaMessage() {
            @Override
            public void onBroadcastMsg(SimpleMessage message) {
                addPublicMessage(message);
            }
        });
        //切歌消息
        put(MessageKey.Message_SwitchMedia, new BaseSwitchMediaProcess() {
            @Override
            public void onServerMsg(MicMessage message) {
                addPublicMessage(message);
            }
        });
        //  点歌消息
        put(MessageKey.Message_X_Choose_Song, new BaseXChooseSongProcess() {
            @Override
            public void onServerMsg(MicMessage message) {
                addPublicMessage(message);
            }
        });
        // 等待开唱或继续唱
        put(MessageKey.Message_Sing_Ready, new BaseSingReadyProcess() {
            @Override
            public void onServerMsg(MicMessage message) {
                addPublicMessage(message);
            }
        });
        // 歌曲结束
        put(MessageKey.Message_Song_End, new BaseSongEndProcess() {
            @Override
            public void onServerMsg(MicMessage message) {
                addPublicMessage(message);
            }
        });
        // 房间分享
        put(MessageKey.Message_Share_Room, new BaseShareRoomProcess() {
            @Override
            public void onCommonProcess(LiveMessage message) {
                addPublicMessage(message);
            }
        });
        // 房间跟随用户消息
        put(MessageKey.Message_Follow_User, new BaseFollowUserProcess() {
            @Override
            public void onCommonProcess(ActionMessage actionMessage) {
                // Checks run in order: anonymous accounts, messages the account itself sent, and
                // follow notices aimed at the account while it sits on a mic all return without
                // storing. Otherwise the relationship with the followed user (mTo) is fetched
                // asynchronously and the message is stored from the listener. mFrom and mTo must
                // be non-null.
                final UserRelationship userRelationship = new UserRelationship();
                if (Session.getCurrentAccount().isAnonymous()) {// 游客
                    return;
                }
                if (Session.getCurrentAccount().uid.equals(actionMessage.mFrom.mUid)) {//自己不提醒
                    return;
                }
                if (Session.getCurrentAccount().uid.equals(actionMessage.mTo.mUid) && mNeedFun.isInMic(Session.getCurrentAccount().uid)) {//自己在麦上不提醒
                    return;
                }
                userRelationship.getRelationShipWithMe(actionMessage.mTo.mUid);
                userRelationship.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj requestObj) {
                        super.onRequestFinished(requestObj);
                        // isFollow is copied onto the message before the check, so a message
                        // stored on this path always carries isFollow false.
                        actionMessage.isFollow = userRelationship.isFollow;
                        if (!actionMessage.isFollow) {//没有关注
                            addPublicMessage(actionMessage);
                        }
                    }

                    @Override
                    public void onRequestFailed(RequestObj requestObj) {
                        super.onRequestFailed(requestObj);
                        // On failure the message is marked as followed and is still stored.
                        actionMessage.isFollow = true;
                        addPublicMessage(actionMessage);
                    }
                });
            }
        });

        // 家族
        put(MessageKey.Message_Family, new BaseFamilyMessage() {

            @Override
            public void onCommonProcess(ClubMessage message) {
                // JOIN, DISSOLVE and APPLY_AGREE always show; LEAVE_By_Admin and APPLY_DISAGREE
                // show only when mClubUser is the signed-in account; LEAVE_By_User shows only when
                // the signed-in account is owner or co-owner, via isAdminUser; any other type is
                // dropped.
                boolean show = false;

                switch (message.mType) {
                    case JOIN://家族成员进房间
                    case DISSOLVE:
                    case APPLY_AGREE://同意$username$加入家族
                        show = true;
                        break;
                    case LEAVE_By_Admin://成员离开家族
                    case APPLY_DISAGREE://拒绝$username$加入家族
                        //除了本人,其它人离开或人拒绝不显示
                        if (isMe(message.mClubUser)) {
                            show = true;
                        }

                        break;
                    case LEAVE_By_User:
                        //房管和主播才能看到成员离开的消息
                        show = isAdminUser(Session.getCurrentAccount().uid);
                        break;
                }

                if (show) {
                    // Even a message chosen for display is dropped on the TalkTo panel. Appending
                    // directly to publicMsgList has the same effect as addPublicMessage.
                    if (message.mPanel == LiveMessage.PanelType.TalkTo)
                        return;//PanelType.TalkTo,不放入队列

                    publicMsgList.add(message);
                }
            }
        });

        // 切换房间
        put(MessageKey.Message_Turn_Room, new BaseTrunRoomProcess() {
            @Override
            public void onCommonProcess(ActionMessage message) {
                addPublicMessage(message);
            }
        });
        // 房间动作
        put(MessageKey.Message_Room_Action, new BaseRoomActionMessageProcess() {

            @Override
            public void onCommonProcess(RoomActionMessage message) {
                addPublicMessage(message);
            }
        });

        // 房间游戏表情消息
        put(MessageKey.Message_Room_Game_Msg, new BaseRoomGamePhizMsgProcess() {
            @Override
            public void onCommonProcess(RoomGamePhizMessage message) {
                // 非喊话面板时不显示自己发出的消息
                if (message.mPanel == LiveMessage.PanelType.Hanhua) {
                } else {
                    // Outside the Hanhua panel, a message sent by the signed-in account is dropped
                    // here; from must be non-null.
                    if (Session.getCurrentAccount().uid.equals(message.from.mUid)) {
                        return;
                    }
                }
                // Only Public-panel messages are stored; every other panel is ignored.
                switch (message.mPanel) {
                    case Public:
                        addPublicMessage(message);
                        break;
                    default:
                        break;
                }
            }
        });
        //系统talk消息
        put(MessageKey.Message_STalk, new BaseSTalkMessage() {
            @Override
            public void onCommonProcess(ChatMessage message) {
                // The message is handed to onSTalkMessageCommonProcess, which is protected and may
                // be overridden; nothing is added to publicMsgList.
                onSTalkMessageCommonProcess(message);

            }
        });
    }};

    /**
     * Supplies mic-seat checks (isInMic) and the current Room to the handlers; set once in the
     * constructor.
     */
    private IAgoraSaveMessageBusinessNeedFun mNeedFun;

    @Override
    public HashMap<MessageKey, LiveMessageProcessV2> getSubscriber() {
        return messageProcessMap;
    }

    /**
     * The message list and a null second argument go to SavedMessageBusiness; fun must be non-null
     * for the handlers that call isInMic or getRoom.
     */
    public AaMiniSaveMsgBusiness(IAgoraSaveMessageBusinessNeedFun fun, List<BaseMessage> messages) {
        super(messages, null);
        mNeedFun = fun;
    }

    protected void onSTalkMessageCommonProcess(ChatMessage message){
        // Only talk messages whose sender is a system user are handled: the text is inserted as a
        // local IM system message and, once the insert succeeds, the room system message count is
        // incremented. Exceptions from the counter update are swallowed and insert errors are
        // ignored. Messages with no sender or a non-system sender are dropped.
        if (message.mFrom != null &&SimpleUserList.isSystemUser(message.mFrom.mUid)) {
            //系统用户的talk消息插入本地IM系统消息
            TxImManager.getInstance().insertLocalImSystem(message.mMessage, new V2TIMValueCallback<V2TIMMessage>() {
                @Override
                public void onSuccess(V2TIMMessage v2TIMMessage) {
                    try {
                        TxImManager.getInstance().addRoomSysMsgNum();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }

    public void addPublicMessage(LiveMessage msg) {
        // Appends to the end of publicMsgList; every handler except the family one stores through
        // here.
        publicMsgList.add(msg);
    }

    public void addPublicMessage(int postion, LiveMessage msg) {
        publicMsgList.add(postion, msg);
    }

    public boolean isRoomOwn(String uid) {
        // True when uid exactly matches, case-sensitively, the owner's or co-owner's uid. A null
        // or empty uid, a null room, or missing or empty owner uids give false; the co-owner is
        // checked even when owner is null. Example: owner null, cpowner uid "42", uid "42" returns
        // true.
        if (TextUtils.isEmpty(uid))
            return false;
        com.garretra.kshare.requestobjs.Room room = mNeedFun.getRoom();
        //判断房主
        if (room != null && room.owner != null) {
            if (!TextUtils.isEmpty(room.owner.mUid) && uid.equals(room.owner.mUid))
                return true;
        }
        if (room != null && room.cpowner != null) {
            if (!TextUtils.isEmpty(room.cpowner.mUid) && uid.equals(room.cpowner.mUid)) //判断联合主播
                return true;
        }
        return false;
    }

    private com.garretra.kshare.requestobjs.Room getRoom(){
        return mNeedFun.getRoom();
    }

    private boolean isMe(User user) {
        // Case-insensitive match against the signed-in account's uid; a null user gives false, but
        // a non-null user must have a non-null mUid.
        return user != null && user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid);
    }

    public boolean isAdminUser(String uid) {
        //判断房主
        if (getRoom() != null && uid != null && getRoom().owner != null) {
            if (!TextUtils.isEmpty(getRoom().owner.mUid) && getRoom().owner.mUid.equalsIgnoreCase(uid)) {
                return true;
            }

            if (getRoom().cpowner != null && !TextUtils.isEmpty(getRoom().cpowner.mUid) && getRoom().cpowner.mUid.equalsIgnoreCase(uid)) {
                return true;
            }
        }
        return false;
    }
}
