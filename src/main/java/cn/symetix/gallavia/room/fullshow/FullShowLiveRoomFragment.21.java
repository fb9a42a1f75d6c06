package cn.symetix.gallavia.room.fullshow;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2RoomFragment;
import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.gallavia.blackbeauty.room.game.fans.FansEvent;
import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.symetix.gallavia.room.api.LiveApi;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.AnnualProgressMessage;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.ClearTouristMessage;
import cn.symetix.gallavia.room.message.FansProgressMessage;
import cn.symetix.gallavia.room.message.FlyMessage;
import cn.symetix.gallavia.room.message.GiftWishMessage;
import cn.symetix.gallavia.room.message.GroupSendGiftMessage;
import cn.symetix.gallavia.room.message.InviteHosterMsg;
import cn.symetix.gallavia.room.message.JoinFansGroupMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.NotifyMessage;
import cn.symetix.gallavia.room.message.PopWebMessage;
import cn.symetix.gallavia.room.message.RedBagMessage;
import cn.symetix.gallavia.room.message.RefreshRoomActivityMessage;
import cn.symetix.gallavia.room.message.RoomActionMessage;
import cn.symetix.gallavia.room.message.RoomRankChangemMsg;
import cn.symetix.gallavia.room.message.RoomRankMsg;
import cn.symetix.gallavia.room.message.RoomTopRankSvgaAnimMessage;
import cn.symetix.gallavia.room.message.RoomUserInfoChangeMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.widget.FlyMessageViewContainer;
import cn.symetix.gallavia.room.widget.PKBaojiView;
import cn.symetix.gallavia.room.widget.RedBagViewContainer;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.widget.AnchorRankView;
import cn.symetix.gallavia.widget.AnnualView;
import cn.symetix.gallavia.widget.FansView;
import cn.symetix.gallavia.widget.GiftSlotAnimView;
import cn.symetix.gallavia.widget.SVGAImageViewWrap;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.SetHostMicTipDialog;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.utils.ToastUtils;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import org.greenrobot.eventbus.EventBus;
import org.dortevel.fastapi.API;
import org.dortevel.fastapi.extension.SimpleObservable;

/**
 * Full-screen show room screen: each inner Process class handles one live message type, and the
 * fields below hold the views and state those handlers update.
 */
public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener,ISimpleDialogListener,
        MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack {
    protected int getViewRes() {
        return cn.symetix.gallavia.R.layout.activity_room_fullshow;
    }

    /**
     * Null until the controller exists, so callers must handle a missing PK view.
     */
    protected PKBaojiView getBaoJiView() {
        return mController == null ? null : mController.mPkBaojiView;
    }

    protected class RoomRankProcess extends LiveMessageProcessV2<RoomRankMsg> {
        @Override
        public void onCommonProcess(RoomRankMsg message) {
            super.onCommonProcess(message);
            if (message != null) {
                // A "layout" message re-fetches the whole anchor rank, a "refresh" message updates
                // the view from the bundled data, and any other type is ignored.
                if ("layout".equals(message.anchorRankBean.msg_type)) {
                    getAnchorRoomRank();
                } else if("refresh".equals(message.anchorRankBean.msg_type)){
                    anchor_rank_vw.refresh(message.anchorRankBean);
                }
            }
        }
    }

    protected class RoomRankChangedProcess extends LiveMessageProcessV2<RoomRankChangemMsg> {
        @Override
        public void onCommonProcess(RoomRankChangemMsg message) {
            super.onCommonProcess(message);
            if (mController != null) {
                mController.refreshTopUserList();
            }
        }
    }

    protected class PopWebMessageProcess extends LiveMessageProcessV2<PopWebMessage> {
        @Override
        public void onCommonProcess(PopWebMessage message) {
            // The entry is opened with the activity, so nothing is done once it is gone or
            // finishing; a failure to open it is ignored.
            if(getActivity()==null||getActivity().isFinishing()){
                return;
            }
            try {
                UIUtils.GuangChangItemEntryReal(getActivity(), message.getItem(), true, true);
            } catch(Exception e){
            }
        }
    }

    protected class RefreshRoomActivityProcess extends LiveMessageProcessV2<RefreshRoomActivityMessage> {
        @Override
        public void onCommonProcess(RefreshRoomActivityMessage message) {
            // Only the "room_activity" target reloads room activities; other targets have no
            // effect here.
            if ("room_activity".equals(message.refresh_target)) {
                getRoomActivities();
            }
        }
    }

    protected class RoomActionMessageProcess extends LiveMessageProcessV2<RoomActionMessage> {
        @Override
        public void onCommonProcess(RoomActionMessage message) {
            // Room actions are inserted at position 0 of the message list rather than appended.
            addMessageToAdapter(0, message, true);
        }
    }



    protected class ClearTouristProcess extends LiveMessageProcessV2<ClearTouristMessage> {
        @Override
        public void onCommonProcess(ClearTouristMessage message) {
            super.onCommonProcess(message);
            ToastUtils.show(getActivity(),"房主设置了隐私权限");
            FragmentActivity activity = getActivity();
            // Inside MainHostActivity the room is one page among several, so only the current page
            // reports the room error; a standalone room activity is simply closed.
            if (activity instanceof MainHostActivity) {
                JX2RoomFragment roomFragment = ((MainHostActivity) activity).getRoomFragment();
                if (roomFragment != null) {
                    if (roomFragment.pvh != null
                            && roomFragment.pvh.getAdapter() != null
                            && roomFragment.pvh.isCurrent()){
                        LiveRoomManager.get().notifyRoomError();
                    }
                }
            } else {
                getActivity().finish();
            }

        }
    }

    protected class NotifyRoomUserInfo extends LiveMessageProcessV2<RoomUserInfoChangeMessage> {
        @Override
        public void onCommonProcess(RoomUserInfoChangeMessage message) {
            super.onCommonProcess(message);
            // Anonymous or missing accounts never refresh; for a logged-in user, only a change
            // aimed at their own uid triggers a reload.
            if(Session.getCurrentAccount() != null && !Session.getCurrentAccount().isAnonymous()){
                if (!TextUtils.isEmpty(message.uid) && message.uid.equals(Session.getCurrentAccount().uid)) {
                    getRoomUserInfo();
                }
            }

        }
    }

    protected class JoinGroupSuccess extends LiveMessageProcessV2<JoinFansGroupMessage> {

        @Override
        public void onCommonProcess(JoinFansGroupMessage message) {
            super.onCommonProcess(message);
            getRoomUserInfo();
            // The dialog update is queued on mHandler rather than run inline, and any exception
            // from it is dropped so message handling continues.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(mSendGiftBottomDialog != null){
                            mSendGiftBottomDialog.dealWithJoinFansGroupSuccessLogic();
                        }
                    } catch (Exception ex) {
                        return;
                    }
                }
            });
        }
    }

    public void simulateJoinMessageLogic(SimpleMessage message){

    }

    protected class GroupSendGiftProcess extends LiveMessageProcessV2<GroupSendGiftMessage> {
        @Override
        public void onCommonProcess(GroupSendGiftMessage message) {
            super.onCommonProcess(message);
            if (message != null) {
                // 增加效果显示
                gift_slot_anim_vw.show(message.getSvgaMessage());
            }
        }
    }

    protected class RoomRankSvgaProcess extends LiveMessageProcessV2<RoomTopRankSvgaAnimMessage> {
        @Override
        public void onCommonProcess(RoomTopRankSvgaAnimMessage message) {
            super.onCommonProcess(message);
            if (svga_iv != null && message != null){
                svga_iv.show(message.getSvgaMessage());
            }


        }
    }


    protected class SvgaFlyMessageProcess extends LiveMessageProcessV2<FlyMessage> {
        @Override
        public void onCommonProcess(FlyMessage message) {
            // Fly messages are skipped, not queued, while the screen is cleared, so they are not
            // shown after it is restored.
            if (flyMessageViewContainer != null && !mClearScreen) {
                flyMessageViewContainer.show(message);
            }
        }
    }

    protected class FlyMessageProcess extends LiveMessageProcessV2<FlyMessage> {
        @Override
        public void onCommonProcess(FlyMessage message) {
            if (flyMessageViewContainer != null && !mClearScreen) {
                flyMessageViewContainer.show(message);
            }
        }
    }

    protected class AnnualProgressMessageProcess extends LiveMessageProcessV2<AnnualProgressMessage> {

        @Override
        public void onCommonProcess(AnnualProgressMessage message) {
            if (floatGameViewContainer == null) return;
            AnnualView au = floatGameViewContainer.getAnnualView();
            if (au != null) {
                au.updateProgress(message);
            }
        }
    }

    protected class FansProgressMessageProcess extends LiveMessageProcessV2<FansProgressMessage> {

        @Override
        public void onCommonProcess(FansProgressMessage message) {
            // Without the float game container, neither the fans view nor the cached fans group is
            // updated.
            if (floatGameViewContainer == null) return;
            FansView fv = floatGameViewContainer.getFansView();
            if (fv != null) {
                fv.updateProgress(message);
            }
            //更新fans和fans_count
            if (getRoom() != null && getRoom().fansGroup != null) {
                getRoom().fansGroup.setFans(message.fans);
                getRoom().fansGroup.setFans_count(message.fans_count);
                EventBus.getDefault().post(FansEvent.REFRESH_FANS_INFO);
            }
        }
    }

    protected class NotifyMessageProcess extends LiveMessageProcessV2<NotifyMessage> {
        @Override
        public void onCommonProcess(NotifyMessage message) {
            if (message.room != null) {
                if (getRoom() != null) {
                    // Only the online user count is taken from the notify message, and the room
                    // header is redrawn from the updated local room.
                    getRoom().onlineusers = message.room.onlineusers;
                    showRoomInfo(getRoom());
                }
            }
        }
    }


    protected class RedBagMessageProcess extends LiveMessageProcessV2<RedBagMessage> {

        @Override
        public void onCommonProcess(RedBagMessage message) {
            super.onCommonProcess(message);
            if (message == null) return;
            if (message.mAction == RedBagMessage.ActionType.Add) {
                if (redBagViewContainer != null) {
                    // The container is shown only outside preview, but the red bag is still
                    // fetched and added while previewing.
                    if (!isPreviewing()) redBagViewContainer.setVisibility(View.VISIBLE);
                    if (redBagInfoObservable != null && !redBagInfoObservable.isDisposed())
                        redBagInfoObservable.dispose();
                    redBagInfoObservable = null;
                    // Any earlier red bag detail request still running is disposed first, so only
                    // the newest Add message's detail reaches the container.
                    redBagInfoObservable = API.get(getActivity(), LiveApi.class).detailRedBag(message.hbId)
                            .success(redBagResp -> {
                                // The detail response arrives asynchronously and may come after
                                // the screen has started finishing, so the result is dropped in
                                // that case.
                                if (isFinishing()) return;
                                redBagViewContainer.addRedBag(redBagResp);
                            });
                }
            } else if (message.mAction == RedBagMessage.ActionType.Delete) {
                // A Delete for an id that was never added is passed through to removeRedBag
                // unchanged.
                if (redBagViewContainer != null)
                    redBagViewContainer.removeRedBag(message.hbId);
            }
        }
    }


    protected class GiftWishMessageProcess extends LiveMessageProcessV2<GiftWishMessage> {

        @Override
        public void onCommonProcess(GiftWishMessage message) {
            super.onCommonProcess(message);
            if(message != null && wishManager != null){
                wishManager.handleMsg(message);
            }

        }
    }

    RoomFloatGameViewContainer floatGameViewContainer;
    public FullLiveController mController;
    private RedBagViewContainer redBagViewContainer;
    SimpleObservable redBagInfoObservable;
    protected FlyMessageViewContainer flyMessageViewContainer;


    protected GiftSlotAnimView gift_slot_anim_vw;
    GiftWishManager wishManager;
    protected Handler mHandler;
    private SendGiftBottomDialog mSendGiftBottomDialog;
    private Runnable run;

    protected boolean mClearScreen;


    protected AnchorRankView anchor_rank_vw;
    private SVGAImageViewWrap svga_iv;
    protected MicVoiceStatisticsLog statisticsLog;

    /**
     * Statistics start only when the mic user is the current account; mic changes for other users
     * are not logged.
     */
    protected void statisticMicLog(final User user,final boolean roomOwner) {
        if (isMe(user)) {
            // Role priority is guest, then host, then room owner, then normal, so a guest on the
            // mic who also owns the room is logged as "guest".
            String role = isGuestMic(user.mUid) ? "guest" : isHostMic(user.mUid) ? "host" : roomOwner ? "room_owner" : "normal";
            statisticsLog.startStatistic(getRoom().rid, Session.getCurrentAccount().uid, role, getRoom().getRoomClass(), 1);
            RecordSongStatisticUtil.getInstance().startStatistic(this,false);
        }
    }
    /**
     * Stopping is unconditional, so it is also called when statisticMicLog never started anything
     * for this user.
     */
    protected void stopStatisticMicLog() {
        statisticsLog.stopStatistic();
        RecordSongStatisticUtil.getInstance().stopStatistic();
    }


    private void chatActivity(ChatInfo activity){
    }

    public void showImagePlayer() {
    }

    protected long check(boolean audio, String type) {
        return 0;
    }

    public LiveConfig getLiveConfig() {
        return null;
    }

    protected void initRoomVideolayout() {

    }

    protected SetHostMicTipDialog openAcceptHostDialog() {
        return null;
    }


    public void onUpMicVideoPreviewDismissed() {

    }


    protected void onChangeMicBefore(MicMessage micCmd) {

    }

    protected void refreshGiftDialogMicUsers() {
    }

    protected void onInviteHosterMsg(InviteHosterMsg message){

    }

    protected void onMediaMessageCommonProcess(SimpleMessage result){

    }

    protected class InviteHosterProcess extends LiveMessageProcessV2<InviteHosterMsg> {

        @Override
        public void onCommonProcess(InviteHosterMsg message) {
            super.onCommonProcess(message);
            onInviteHosterMsg(message);
        }
    }

    protected void connecMicStatusPublicMsgHight(){ }


    protected void postMessageHandler(BaseMessage baseMsg){

    }

    protected void onGetMicNotifyReceiver(Intent intent){
        
    }

    public void updateClubApplyNotify(int mClubApplyNum){

    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    public void onLiveObjectChanged() {

    }

}
