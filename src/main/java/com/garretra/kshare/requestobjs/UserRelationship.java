/*
 * Builds and sends user-relationship and live-room requests. Each public action stores its
 * arguments in this object's fields and calls doAPI with an APIKey, so one instance carries the
 * parameters of whatever request it last started. afterRequest reacts to follow and unfollow
 * results by updating the shared SimpleUserList.mUids map and posting a UIEvent on EventBus, then
 * hands back to the base class. The mic actions chain requests: when the current user holds the
 * host mic, a second UserRelationship first runs delHostMic, and only its finished callback starts
 * the guest-mic request. Copy makes a detached snapshot of three relation flags.
 */
package com.garretra.kshare.requestobjs;

import android.app.Activity;
import android.text.TextUtils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.RecentContactUserSp;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.widget.MMAlert;

import java.io.Serializable;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class UserRelationship extends RequestObj implements
        Serializable {
    private static final long serialVersionUID = -455287456109888683L;

    public boolean isFollowed = false;
    public boolean isFollow = false;
    public boolean isBlacked = false;
    public boolean isAddedWhiteList = false;
    public boolean isViceAdmin = false;
    public boolean isSuperAdmin = false;
    public boolean subscribing; //是否已订阅此用户

    /**
     * Set only by the four-argument kickUser; the three-argument overload leaves any earlier value
     * in place.
     */
    public String livegame; //用于强制把用户踢出指定房间类型

    // for query relation
    public String src_uid = null;
    public String dst_uid = null;
    public String rid = null;
    /**
     * Stays 0 until kickUser sets it.
     */
    public long kicktime = 0;
    public boolean receive_subscription = true; //接收/不接收推送

    /**
     * Only the three- and four-argument follow overloads set these, so the one-argument follow
     * sends whatever a previous call on this instance stored.
     */
    public String statistics_key = ""; //统计关注或订阅成功的原因
    public String statistics_value = "";

    /**
     * Set only by the four-argument follow overload.
     */
    public LiveObjectController.LiveObjectIndex mLiveIndex = null;

    /**
     * 获取与自己的关系时使用
     *
     * @param dst_uid
     */
    public void getRelationShipWithMe(String dst_uid) {
        // A null or empty uid returns without a request. This is the only action that fills
        // src_uid, taking it from the signed-in account.
        if (TextUtils.isEmpty(dst_uid)) {
            return;
        }
        this.dst_uid = dst_uid;
        this.src_uid = Session.getCurrentAccount().uid;
        doAPI(APIKey.APIKey_UserRelationship_GetRelation);
    }

    public void follow(String dst_uid) {
        this.dst_uid = dst_uid;
        doAPI(APIKey.APIKey_UserRelationship_SetFollow);
    }

    public void follow(String dst_uid, String statistics_key, String statistics_value) {
        this.dst_uid = dst_uid;
        this.statistics_key = statistics_key;
        this.statistics_value = statistics_value;
        doAPI(APIKey.APIKey_UserRelationship_SetFollow);
    }

    public void follow(String dst_uid, String statistics_key, String statistics_value, LiveObjectController.LiveObjectIndex mLiveIndex) {
        this.dst_uid = dst_uid;
        this.statistics_key = statistics_key;
        this.statistics_value = statistics_value;
        this.mLiveIndex = mLiveIndex;
        doAPI(APIKey.APIKey_UserRelationship_SetFollow);
    }
    public void unFollow(String dst_uid) {
        this.dst_uid = dst_uid;
        doAPI(APIKey.APIKey_UserRelationship_SetUnfollow);
    }

    // 订阅
    public void subscribe(String dst_uid) {
        this.dst_uid = dst_uid;
        doAPI(APIKey.APIKey_USER_SUBSCRIBE);
    }

    // 取消订阅
    public void unSubscribe(String dst_uid) {
        this.dst_uid = dst_uid;
        doAPI(APIKey.APIKey_USER_UNSUBSCRIBE);
    }

    /**
     * 获取推送开启设置
     */
    public void getTuiSongSetting() {
        doAPI(APIKey.APIKey_USER_TUISONG_SETTING);
    }

    /**
     * 关闭接收推送
     */
    public void closeTuiSong() {
        doAPI(APIKey.APIKey_USER_DISABLE_RECEIVE_SUBSCRIPTION);
    }

    /**
     * 开启接收推送
     */
    public void openTuiSong() {
        doAPI(APIKey.APIKey_USER_ENABLE_RECEIVE_SUBSCRIPTION);
    }

    @Override
    public boolean afterRequest(RequestStatus status) {
        // Dispatches on the key of the request that just completed; keys not listed go straight to
        // the base class.
        switch (mApiKey) {
            case APIKEY_accept_guest_mic:
                if (getErrno() == -1000) {
                }else if (getErrno() == 115) {
                    // Errno 115 on accepting a guest mic shows a toast saying the guest seat is
                    // already taken.
                    ToastUtil.showShort("嘉宾席已被占");
                }
                break;
            case APIKey_UserRelationship_SetFollow:
                if(getErrno() == -1000){
                    // On errno -1000 the followed uid is recorded in the shared
                    // SimpleUserList.mUids map, with the uid as both key and value, and a UIEvent
                    // with code 10 carrying the uid is posted.
                    SimpleUserList.mUids.put(dst_uid, dst_uid);
                    UIEvent uiEvent = new UIEvent(10);
                    uiEvent.data = dst_uid;
                    EventBus.getDefault().post(uiEvent);
                }
                break;
                case APIKey_UserRelationship_SetUnfollow:
                if(getErrno() == -1000){
                    // Unfollow removes the map entry and also removes the uid from the
                    // RecentContactUserSp store before posting the same event that follow posts.
                    SimpleUserList.mUids.remove(dst_uid);
                    ISp.BaseSp.getSp(KShareApplication.getInstance(), RecentContactUserSp.class).remove(dst_uid);
                    UIEvent uiEvent = new UIEvent(10);
                    uiEvent.data = dst_uid;
                    EventBus.getDefault().post(uiEvent);
                }
                break;
        }
        // The base class's result is returned for every key, including the ones handled above.
        return super.afterRequest(status);
    }

    /**
     * 拉黑
     *
     * @param dst_uid
     */
    public void addBlack(String dst_uid) {
        this.dst_uid = dst_uid;
        doAPI(APIKey.APIKey_UserBlack_Add);
    }

    /**
     * 取消拉黑
     *
     * @param dst_uid
     */
    public void delBlack(String dst_uid) {
        this.dst_uid = dst_uid;
        doAPI(APIKey.APIKey_UserBlack_Del);
    }

    public void checkBlackWithMe(String dst_uid) {
        this.dst_uid = dst_uid;
        doAPI(APIKey.APIKey_UserBlack_Check);
    }

    /**
     * 拉白
     *
     * @param dst_uid
     * @param rid
     */
    public void addWhite(String dst_uid, String rid) {
        this.rid = rid;
        this.dst_uid = dst_uid;
        doAPI(APIKey.APIKey_UserWhite_Add);
    }

    /**
     * 取消拉白
     *
     * @param dst_uid
     * @param rid
     */
    public void delWhite(String dst_uid, String rid) {
        this.rid = rid;
        this.dst_uid = dst_uid;
        doAPI(APIKey.APIKey_UserWhite_Del);
    }

    public void checkWhiteWithMe(String dst_uid, String rid) {
        this.rid = rid;
        this.dst_uid = dst_uid;
        doAPI(APIKey.APIKey_UserWhite_Check);
    }

    /**
     * 踢人，把用户踢出rid房间
     *
     * @param dst_uid
     * @param rid
     * @param kicktime 踢出房间的时间
     */
    public void kickUser(String dst_uid, String rid, long kicktime) {
        this.dst_uid = dst_uid;
        this.rid = rid;
        this.kicktime = kicktime;
        doAPI(APIKey.APIKey_Kick_User);
    }

    /**
     * 踢人，把用户踢出rid房间
     *
     * @param dst_uid
     * @param rid
     * @param kicktime 踢出房间的时间
     * @param livegame 在哪些直播间的用户踢出房间动作起作用
     */
    public void kickUser(String dst_uid, String rid, long kicktime, String livegame) {
        this.dst_uid = dst_uid;
        this.rid = rid;
        this.kicktime = kicktime;
        this.livegame = livegame;
        doAPI(APIKey.APIKey_Kick_User);
    }


    /**
     * Set by addAdmin and delAdmin; their two-argument overloads pass false.
     */
    public boolean paramIsSuperAdmin = false;
    public boolean param_isJx = false;

    /**
     * 添加管理员
     *
     * @param dst_uid
     * @param rid
     */
    public void addAdmin(String dst_uid, String rid, boolean isSuperAdmin) {
        this.dst_uid = dst_uid;
        this.rid = rid;
        this.paramIsSuperAdmin = isSuperAdmin;
        doAPI(APIKey.APIKey_Add_Vice_Admin);
    }

    public void addAdmin(String dst_uid, String rid) {
        addAdmin(dst_uid, rid, false);
    }

    /**
     * 删除管理员
     *
     * @param dst_uid
     * @param rid
     */
    public void delAdmin(String dst_uid, String rid, boolean isSuperAdmin) {
        this.dst_uid = dst_uid;
        this.rid = rid;
        this.paramIsSuperAdmin = isSuperAdmin;
        doAPI(APIKey.APIKey_Del_Vice_Admin);
    }

    public void delAdmin(String dst_uid, String rid) {
        delAdmin(dst_uid, rid, false);
    }

    /**
     * 主播上麦
     */
    public void addHostMic(String dst_uid, String rid) {
        // This object sends the host-mic request itself only when the target is the signed-in
        // user; for any other uid, an invite goes through a separate HosterUpMicLogicObj.
        if (TextUtils.equals(dst_uid, Session.getCurrentAccount().uid)) {
            this.dst_uid = dst_uid;
            this.rid = rid;
            doAPI(APIKey.APIKey_Add_HostMic);
        } else {
            // The listener is captured now so that the invite's completion can be forwarded to
            // whoever listens to this object; with none set, a toast confirms the invite was sent.
            final RequestListener listener = getListener();
            HosterUpMicLogicObj mHoster = new HosterUpMicLogicObj();
            mHoster.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj request) {
                    super.onRequestFinished(request);
                    if (listener != null) {
                        listener.onRequestFinished(request);
                    } else {
                        ToastUtil.showShort("邀请已发送");
                    }
                }

                @Override
                public void onRequestFailed(RequestObj request) {
                    super.onRequestFailed(request);
                    // A failure is shown as a centered long toast built from the errno and error
                    // object, whether or not a listener exists.
                    Toaster.showLongAtCenter(KShareApplication.getInstance(), ContextError.getErrorString(request.getErrno(), request.getErrObj()));
                }
            });
            mHoster.requestInviteHostMic(rid, dst_uid);
        }
    }

    /**
     * 主播关闭上麦
     */
    public void delHostMic(String dst_uid, String rid) {
        this.dst_uid = dst_uid;
        this.rid = rid;
        doAPI(APIKey.APIKey_Del_HostMic);
    }

    /**
     * 下贵宾麦
     *
     * @param context
     * @param dst_uid
     * @param rid
     */
    public void delVIPMic(final Activity context, final String dst_uid, final String rid) {
        delVIPMic(context, dst_uid, rid, false);
    }

    /**
     * 下贵宾麦
     *
     * @param context
     * @param dst_uid
     * @param rid
     */
    public void delVIPMic(final Activity context, final String dst_uid, final String rid, boolean isUnSafe) {
        // The request is wrapped in a Runnable so it can run straight away or from the dialog
        // callback.
        final Runnable task = new Runnable() {

            @Override
            public void run() {
                UserRelationship.this.dst_uid = dst_uid;
                UserRelationship.this.rid = rid;
                doAPI(APIKey.APIKEY_delete_guest_mic);
            }
        };

        // A confirmation dialog appears only when there is a live Activity and isUnSafe is false,
        // and only selection id 102 runs the request. If the Activity is finishing, nothing is
        // sent. A null Activity or isUnSafe true sends at once.
        if (context != null && !isUnSafe) {
            if (!context.isFinishing()) {
                MMAlert.showMyAlertDialog(context, context.getString(R.string.down_guest_sure), context.getString(R.string.down_guest_tip), R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int type) {
                        switch (type) {
                            case 102:
                                task.run();
                                break;

                            default:
                                break;
                        }
                    }
                });
            }
        } else {
            task.run();
        }
    }


    /**
     * 邀请上麦
     *
     * @param dst_uid 上麦人uid
     * @param room
     */
    public void inviteGuestMic(String dst_uid, Room room) {
        this.dst_uid = dst_uid;
        this.rid = room.rid;
        String hostUid = Session.getCurrentAccount().uid;

        // isHoster is computed for dst_uid; together with isSelf it decides both the pre-steps
        // below and the final key.
        boolean isHoster = RoomUtils.isAdminUser(room, dst_uid, false, true);

        boolean isSelf = TextUtils.equals(hostUid, dst_uid);
        if (isSelf && isHoster && room != null) {
            // 现在已经在主播麦序
            if (room.hostMicer != null && TextUtils.equals(room.hostMicer.mUid, hostUid)) {
                // 下麦
                final UserRelationship listener = new UserRelationship();
                listener.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj request) {
                        super.onRequestFinished(request);
                        doAPI(APIKey.APIKEY_set_guest_mic);
                    }
                });
                listener.delHostMic(hostUid, room.rid);
                return;
            }
            // owner 已经在麦位
            if (room.ownerMicer != null && room.ownerMicer.isOnHostMic && TextUtils.equals(room.ownerMicer.mUid, hostUid)) {
                // When the owner slot holds the current user on the host mic, a CloseOwnerMic
                // message is sent over the room socket, provided the room activity and its router
                // exist. Execution then falls through to the final request.
                ILiveRoomActivity lrr = LiveRoomShareObject.getRoomRef();
                if (lrr != null && lrr.getSocketRouter() != null) {
                    lrr.getSocketRouter().sendMessage(new MicMessage(MicMessage.MicType.CloseOwnerMic, room).getSocketMessage(), false);
                }
            }
        }

        // Example: the current user inviting themselves while isHoster is true uses set_guest_mic,
        // while inviting any other uid uses invite_guest_mic.
        final APIKey key = isSelf && isHoster ? APIKey.APIKEY_set_guest_mic : APIKey.APIKEY_invite_guest_mic;
        doAPI(key);
    }

    /**
     * 接受主播上麦
     *
     * @param rid
     * @param isAccept true: 同意 false: 拒绝
     */
    public void handleInvite(final String rid, final boolean isAccept) {
        final Room room = LiveRoomShareObject.getInstance().getRoom();
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // dst_uid is cleared to an empty string, leaving rid to identify the accept or
                // refuse request.
                UserRelationship.this.dst_uid = "";
                UserRelationship.this.rid = rid;
                doAPI(isAccept ? APIKey.APIKEY_accept_guest_mic : APIKey.APIKEY_refuse_guest_mic);
            }
        };

        // Accepting while already on the host mic first leaves it through a separate delHostMic
        // request, and the task runs only after that finishes. Refusing, a null room, or not
        // holding the host mic runs the task at once.
        if (isAccept && room != null) {
            String uid = Session.getCurrentAccount().uid;
            if (room.hostMicer != null && TextUtils.equals(room.hostMicer.mUid, uid)) {
                UserRelationship listener = new UserRelationship();
                listener.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj request) {
                        super.onRequestFinished(request);
                        task.run();
                    }
                });
                listener.delHostMic(uid, room.rid);
                return;
            }
        }
        task.run();
    }

    /**
     * 复制关系状态
     *
     * @param relationship
     * @return
     */
    public static UserRelationship Copy(UserRelationship relationship) {
        // Only isBlacked, isFollow and isFollowed are copied; every other field of the result
        // keeps its default, for example admin flags false and uids null.
        if (relationship == null) {
            return null;
        }
        UserRelationship mRelationship = new UserRelationship();
        mRelationship.isBlacked = relationship.isBlacked;
        mRelationship.isFollow = relationship.isFollow;
        mRelationship.isFollowed = relationship.isFollowed;
        return mRelationship;
    }

}
