/*
 * Adapts the shared Agora room screen for a room fragment that switches between a live mode
 * (LiveRoomManager's is_zhibo_mode is true) and a home-page mode. checkZhuYe applies the current
 * mode by showing or hiding overlay views, moving the theater and game layouts, and offering
 * pending mic invitations in live mode. It runs after view creation when the owner's pvh is
 * current, on initView, and on each JX2ZhiboModeEvt. Mic invitations are stored as flags on the
 * Room, so the tip dialog can be shown later. HeJi playback suppresses the song-ready UI and
 * renders into videoContainerFl, and preloaded game managers are moved into mainLayout.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.IAaRoomSession;
import cn.symetix.gallavia.room.ListRoomGameManager;
import cn.symetix.gallavia.room.RoomGameManager;
import cn.symetix.gallavia.room.agora.bean.AgoraInfo;
import cn.symetix.gallavia.room.message.InviteHosterMsg;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.messagelogic.service.AgoraHeJiPlayService;
import cn.symetix.gallavia.room.model.RedBagList;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.dialog.SetHostMicTipDialog;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.IRenderView;
import tv.danmaku.ijk.media.TextureRenderView;

/**
 * 嗨聊房
 */
public class JX2AgoraFragment extends AaRoomStateFragment implements IAaRoomSession {
    private static final String TAG = "JX2AgoraFragment";
    /**
     * Owning room fragment: checkZhuYe delegates its mode check and error-view test to it, and
     * red-bag updates are forwarded to it.
     */
    final JX2RoomFragment room_frag;

    public JX2AgoraFragment(JX2RoomFragment room_frag) {
        this.room_frag = room_frag;
    }
    public static JX2AgoraFragment newInstance(JX2RoomFragment room_frag) {
        return new JX2AgoraFragment(room_frag);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment as the room state's IAaRoomSession before any view exists, so
        // the session callbacks below have a target from the start.
        this.mAaRoomState.setIAaRoomSession(this);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept hidden until checkZhuYe decides the mode; only live mode turns it back on.
        room_score_vw.setJxStateCanShowLayout(false);
        // Posted so the mode switch runs after the first layout pass, and only for the page whose
        // pvh is current; other pages wait for an event or initView.
        this.mainView.post(()-> {
            if (JX2AgoraFragment.this.room_frag.pvh != null && JX2AgoraFragment.this.room_frag.pvh.isCurrent()) {
                this.checkZhuYe(null);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Takes over any game manager the room state already holds, so clearRoomGameManager can
        // hand it back instead of dropping it.
        room_game_manger = RoomState().getGameManager();
    }

    @Override
    protected LiveConfig getLiveConfig(){
        // The config comes from the LiveRoomManager singleton, so every room page shares it.
        return LiveRoomManager.get().mConfig;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Audio follows the fragment lifecycle: resumed here, paused in onPause.
        this.mAaRoomState.resumeAudio();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mAaRoomState.pauseAudio();
    }


    /**
     * Called both as an EventBus handler and directly with null; evt is never read, so both paths
     * behave the same. It returns early while room_frag's error view is shown. Inside, k is true
     * in live mode and is_zhuye is its inverse.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkZhuYe(LiveRoomManager.JX2ZhiboModeEvt evt) {
        if (room_frag.error_view.isShow()) return;
        room_frag.checkZhuYe(this);
        boolean is_zhuye = !LiveRoomManager.get().is_zhibo_mode;

        boolean k = LiveRoomManager.get().is_zhibo_mode;
        if(k){
            // The inner ad timer runs only in live mode; showRoomActions also stops it in
            // home-page mode.
            startShowInnerADTimer();
        } else{
            stopShowInnerADTimer();
        }
        // Overlay views that are VISIBLE in live mode and GONE in home-page mode; ids missing from
        // this layout return null and are skipped.
        int[] ks = {
                R.id.room_message_layout,
                R.id.public_items_listview,
                R.id.right_float_container,
                R.id.bottom_buttons,
                R.id.mic_user_container,
                R.id.anchor_rank_vw,//锚点榜
                R.id.rank_fly_container, //横幅
                R.id.gift_wish_container,
                R.id.float_red_bag_container2,
                R.id.room_activity_top_layout,
                R.id.gift_slot_anim_vw,
                R.id.svga_iv,
                R.id.room_no_click,
                R.id.anchor_view,
                R.id.float_btn_laugh,
                R.id.headerLayout,
                R.id.fly_message_container_parent,
                R.id.controlLayout,
                R.id.enter_room_float_anim_container_ll,
                R.id.centerGiftContainer,
                R.id.room_danmu_view,
                R.id.room_live_gift_layout,
                R.id.view_full_vehicle_container,
                R.id.room_live_gift_message_layout,
                R.id.float_activities_container2,
                R.id.roomBottomLayout
        };

        for (int id:ks) {
            View v = mainView.findViewById(id);
            if (v != null) {
                v.setVisibility(k ? View.VISIBLE: View.GONE);
            }
        }
        if (null != cardDesk && null != cardDesk.cardDisplayContainer) {
            cardDesk.cardDisplayContainer.setVisibility(k ? View.VISIBLE: View.GONE);
        }

        View titleView = this.mainView.findViewById(R.id.status_bar);
        if (titleView != null) {
            ViewGroup.LayoutParams param = titleView.getLayoutParams();
            // Live mode reserves the status-bar height and home-page mode collapses it to 0;
            // layout params are reassigned only when the height actually changes.
            int height = k? getContext().getResources().getDimensionPixelSize(R.dimen.status_bar_height):0;
            if (param.height != height) {
                param.height = height;
                titleView.setLayoutParams(param);
            }
        }
        // Repositions the one-line lyric view for the mode, passing a 30dp offset.
        room_frag.adjustLyric(R.id.oneLineLyricView, is_zhuye, R.id.onelinelyric_rl, DisplayUtils.dip2px(getContext(), 30));
        if (room_score_vw != null) {
            if (is_zhuye) {
                room_score_vw.setJxStateCanShowLayout(false);
                room_score_vw.jxAudienceClientGoneThisLayout();
            } else{
                // Entering live mode offers any stored mic invitation; openAcceptHostDialog does
                // nothing once a dialog exists or when no flag is set.
                openAcceptHostDialog();
                room_score_vw.setJxStateCanShowLayout(true);
                room_score_vw.jxAudienceClientTryShowThisLayout();
            }

        }
        // theater_rl is detached and re-attached: in home-page mode to mainLayout 64dp from the
        // top, in live mode as child 1 of roomMessageLayout above roomBottomLayout. This is the
        // same placement as changeToTheaterMode.
        if (this.getRoom().isTheaterOrGameModel()) {
            ViewGroup parent = (ViewGroup)theater_rl.getParent();
            parent.removeView(theater_rl);
            if (is_zhuye) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = DisplayUtils.dip2px(getActivity(), 64);
                mainLayout.addView(theater_rl, params);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ABOVE , R.id.roomBottomLayout);
                roomMessageLayout.addView(theater_rl, 1, params);
            }
        }

        //嗨聊房 主页 上麦邀请接受弹窗
        changeModeShowHostUpMicTip(is_zhuye);

        // The game container is centered in home-page mode; in live mode it gets an 80dp top
        // margin and the centering rule is removed.
        if (this.getRoom().isGameMode()) {
            View view = this.mainLayout.findViewById(R.id.game_container_fl);
            if (view != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                if (is_zhuye) {
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                } else {
                    params.topMargin = DisplayUtils.dip2px(getActivity(), 80);
                    params.removeRule(RelativeLayout.CENTER_IN_PARENT);
                }
            }
            // Red-bag placement is posted to mHandler so it runs after the layout changes above.
            this.mHandler.post(()-> {
                this.checkRedBagPos();
            });
        }
    }

    @Override
    protected void changeToTheaterMode(){
        super.changeToTheaterMode();
        boolean is_zhuye = !LiveRoomManager.get().is_zhibo_mode;

        android.util.Log.d(TAG, "is_zhuye:" + is_zhuye);
        // theater_rl must be removed from its current parent before being added again, or addView
        // would throw for a view that already has a parent.
        ViewGroup parent = (ViewGroup)theater_rl.getParent();
        parent.removeView(theater_rl);
        if (is_zhuye) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DisplayUtils.dip2px(getActivity(), 64);
            mainLayout.addView(theater_rl, params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ABOVE , R.id.roomBottomLayout);
            roomMessageLayout.addView(theater_rl, 1, params);
        }
    }

    @Override
    protected void checkRedBagPos() {
        super.checkRedBagPos();
        // After the base placement, home-page mode hides both floating containers. Live mode shows
        // float_red_bag_container2 and leaves float_activities_container2 as the base set it.
        boolean is_zhuye = !LiveRoomManager.get().is_zhibo_mode;
        if (is_zhuye) {
            this.float_activities_container2.setVisibility(View.GONE);
        }
        this.float_red_bag_container2.setVisibility(is_zhuye ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initView(AgoraInfo info) {
        super.initView(info);
        // Re-applies the mode once the base class has built the views for the room info.
        this.checkZhuYe(null);
    }

    @Override
    protected void onRedBad(RedBagList data, boolean is_clear) {
        super.onRedBad(data, is_clear);
        // Red-bag data is also forwarded to the owning room fragment when there is one.
        if (room_frag == null) return;
        room_frag.onRedBad(data, is_clear);
    }

    @Override
    protected void showRoomActions() {
        // Room actions appear only in live mode.
        if (!LiveRoomManager.get().is_zhibo_mode) {
            stopShowInnerADTimer();//在主页需要停止 展示
            return;
        }
        super.showRoomActions();

    }


    public void goneVehicleView() {
        View view = mainView.findViewById(R.id.room_gift_msg_img_top);
        // Only a SimpleDraweeView is handled: its running animatable is stopped and its view
        // animation cleared before it is hidden.
        if (view instanceof SimpleDraweeView) {
            DraweeController controller = ((SimpleDraweeView)view).getController();
            if (controller != null && controller.getAnimatable() != null) {
                controller.getAnimatable().stop();
            }
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Set only by openAcceptHostDialog and never cleared in this class, so at most one such dialog
     * is created per fragment; changeModeShowHostUpMicTip re-shows it.
     */
    private SetHostMicTipDialog tipDialog;
    @Override
    protected void onInviteHosterMsg(InviteHosterMsg mMsg) {
        // Handles only host-mic and guest-mic invitation keys; any other key returns without
        // change. The matching Room flag is set to 1 so a later mode switch can re-offer it. A
        // fresh dialog is shown at once outside home-page mode and is not stored in tipDialog.
        if (null == mMsg || getRoom() == null )
            return;
        boolean isHostMic = false;
        boolean isGuestMic = false;
        MessageKey key = mMsg.getKey();
        if (key == MessageKey.Message_INVITE_HOSTMIC) {
            isHostMic = true;
        } else if (key == MessageKey.Message_INVITE_GUESTMIC) {
            isGuestMic = true;
        }

        if (!isGuestMic && !isHostMic)
            return;

        if (isHostMic) {
            getRoom().host_mic_invitation = 1;
        } else {
            getRoom().guest_mic_invitation = 1;
        }
        if (!LiveRoomManager.get().isZhuYe()){
            SetHostMicTipDialog.newInstance(getRoom(), getLiveConfig(), isHostMic ? LiveObjectController.LiveObjectIndex.HostMic : LiveObjectController.LiveObjectIndex.GuestMic).showNow(getChildFragmentManager(), "SetHostMicTipDialog");
        }
    }

    @Override
    protected SetHostMicTipDialog openAcceptHostDialog() {
        if (tipDialog != null) {
            return null;
        }

        if (getRoom() == null) {
            return null;
        }

        final boolean is_host;
        boolean invite_host = getRoom().host_mic_invitation == 1;
        boolean invite_guest = getRoom().guest_mic_invitation == 1;

        if (!invite_guest && !invite_host) {
            return null;
        }
        is_host = invite_host;

        tipDialog =  SetHostMicTipDialog.newInstance(getRoom(), getLiveConfig(), is_host ? LiveObjectController.LiveObjectIndex.HostMic : LiveObjectController.LiveObjectIndex.GuestMic);
        // On finish, only errno -1000 clears a flag, and only the one matching the dialog's kind.
        tipDialog.setRefuseListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                if (request.getErrno() == -1000) {
                    if (is_host) {
                        getRoom().host_mic_invitation = 0;
                    } else {
                        getRoom().guest_mic_invitation = 0;
                    }
                }
            }
        });
        // The dialog is created even in home-page mode but shown only outside it;
        // changeModeShowHostUpMicTip can show it later.
        if (!LiveRoomManager.get().isZhuYe()){
            tipDialog.showNow(getChildFragmentManager(), "SetHostMicTipDialog");
        }
        return tipDialog;
    }

    /**
     * 房间模式改变的时候  上麦邀请
     */
    private void changeModeShowHostUpMicTip(boolean is_zhuye) {
        // Re-shows the stored dialog when switching to live mode while an invitation flag is still
        // set. If it is already added and showing, nothing happens; otherwise showNow displays it.
        if (is_zhuye)//主页就退出
        {
            return;
        }
        if (null == tipDialog || getRoom() == null)
            return;
        if (getRoom().host_mic_invitation == 0 && getRoom().guest_mic_invitation == 0) {
            return;
        }
        if (!tipDialog.isAdded()) {//如果还没有添加就直接添加
            tipDialog.showNow(getChildFragmentManager(), "SetHostMicTipDialog");
        } else {
            if (tipDialog.getDialog().isShowing()) {
                return;
            }
            tipDialog.showNow(getChildFragmentManager(), "SetHostMicTipDialog");
        }
    }


    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        super.onJoinChannelSuccess(channel, uid, elapsed);
        // After joining the channel, audio is paused at once when the app is muted or the host
        // activity is not on top.
        if (KShareApplication.isMute || !MainHostActivity.isTopAct(getActivity())) {
            pauseAudio();
        }
    }

    @Override
    protected void onSongReadyAck(MicMessage msg){
        // While a HeJi play business exists, song-ready messages are swallowed so the base full
        // song UI is not built.
        AgoraHeJiPlayService service = (AgoraHeJiPlayService)RoomState().getService(AgoraHeJiPlayService.class);
        if (service != null && service.getAaHeJiPlaybusiness() != null) {
            //do nothing, do not create full ui
        } else {
            super.onSongReadyAck(msg);
        }
    }
    @Override
    protected void onSongReadyServerMsg(MicMessage msg){
        AgoraHeJiPlayService service = (AgoraHeJiPlayService)RoomState().getService(AgoraHeJiPlayService.class);
        if (service != null && service.getAaHeJiPlaybusiness() != null) {
            //do nothing, do not create full ui
        } else {
            super.onSongReadyServerMsg(msg);
        }
    }

    @Override
    protected void onSongEndServerMsg(MicMessage message) {
        super.onSongEndServerMsg(message);
        // The song's video view is dropped when the song ends.
        this.videoContainerFl.removeAllViews();
    }

    @Override
    public void createHeJiVideoView() {

        int bar_height = UIUtil.getInstance().getStatusBarHeight();
        int top_height = UIUtil.getInstance().dp2px(44);
        int bottom_height = UIUtil.getInstance().dp2px(54);
        int bottom_top_height = UIUtil.getInstance().dp2px(38);
        int ctl_height = UIUtil.getInstance().dp2px(220);

        // Target minimum height for the video. Example with dp2px at 3x, a 72px status bar and a
        // 2000px mainLayout: 2000 - 114 - 162 - 660 + 132 + 72 = 1268.
        int height = mainLayout.getHeight() - bottom_top_height - bottom_height - ctl_height + top_height + bar_height;
        this.videoContainerFl.setMinimumHeight(height);
        // The container starts by wrapping its content; it switches to MATCH_PARENT once a surface
        // taller than height is reported.
        videoContainerFl.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        AgoraHeJiPlayService service = (AgoraHeJiPlayService) RoomState().getService(AgoraHeJiPlayService.class);
        if(service != null){
            // The render view is built only when the service exists; its surface is bound only if
            // a play business exists at surface creation.
            TextureRenderView renderView = new TextureRenderView(getContext());
            renderView.addRenderCallback(new IRenderView.IRenderCallback(){

                @Override
                public void onSurfaceCreated(IRenderView.ISurfaceHolder holder, int width, int h) {
                    if (service.getAaHeJiPlaybusiness() != null) {
                        service.getAaHeJiPlaybusiness().bindSurface(holder);
                    }
                    if (h > height) {
                        // The resize is posted to mHandler rather than applied inside the surface
                        // callback.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                videoContainerFl.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                        });
                    }
                }

                @Override
                public void onSurfaceChanged(IRenderView.ISurfaceHolder holder, int format, int width, int h) {
                    if (h > height) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                videoContainerFl.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                        });
                    }
                }

                @Override
                public void onSurfaceDestroyed(IRenderView.ISurfaceHolder holder) {

                }

                @Override
                public void onSurfaceTextureUpdated() {

                }
            });
            // Any earlier render view is removed, and the new one is centered at its own size.
            videoContainerFl.removeAllViews();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            videoContainerFl.addView(renderView, params);
        }

    }

    @Override
    public void createHeJiPhotoView() {
    }

    @Override
    public void onHeJiPlayStar() {
        // The dark background is set only for video playback; onHeJiPlayEnd clears it.
        AgoraHeJiPlayService service = (AgoraHeJiPlayService)RoomState().getService(AgoraHeJiPlayService.class);

        if (service != null && service.getAaHeJiPlaybusiness() != null) {
            //视频播放时设定背景
            if(service.getAaHeJiPlaybusiness().isVideo()){
                this.container.setBackgroundResource(R.color.color_151e3f);
            }
        }
    }


    @Override
    public void onHeJiPlayEnd() {
        // Resets both the background and the video container when playback ends.
        this.container.setBackground(null);
        this.videoContainerFl.removeAllViews();
    }

    @Override
    public RoomGameManager getPreLoadRoomManager(Room.RoomGame game) {
        ULog.d(TAG, "getPreLoadRoomManager rid:" + getRoom().rid);
        RoomGameManager gameManager = ListRoomGameManager.instance.getPreLoadRoomManager(game, getRoom().rid);
        if (gameManager == null) {
            ULog.d(TAG, "gameManager is null ");
            return null;
        }
        if (gameManager.web_view == null) {
            ULog.d(TAG, "gameManager.web_view is null ");
            return null;
        }
        if (gameManager.parent == null) {
            ULog.d(TAG, "gameManager.parent is null ");
            return null;
        }

        if (mainLayout == null) {
            ULog.d(TAG, "mainLayout is null ");
            return null;
        }
        if (game == null)
            return null;

        gameManager.mRootView.setVisibility(View.VISIBLE);
        gameManager.parent.removeView(gameManager.mRootView);
        // Height follows the view_size ratio "WxH". For example, width 1080 and "750x1000" give
        // 1080 * 1000/750 = 1440. A missing 'x', a non-number or a null view_size throws inside
        // the try, which leaves the view square.
        int width = DisplayUtils.getDisplayWidth(getActivity());
        int height = width;
        try {
            int index = game.view_size.indexOf('x');
            int w = Integer.valueOf(game.view_size.substring(0, index));
            int h = Integer.valueOf(game.view_size.substring(index + 1));
            height = (int) (width * ((float)h / w));
        }catch (Exception e){
        }
        if (gameManager.mRootView.getParent() != null) {
            ULog.d(TAG, "gameManager.mRootView hash code:" + gameManager.mRootView.getParent().hashCode());

        }
        ViewGroup.LayoutParams param = new RelativeLayout.LayoutParams(
                width, height);
        ((RelativeLayout.LayoutParams) param).topMargin = DisplayUtils.dip2px(getActivity(), 80f);
        ULog.d(TAG, "mainLayout hash code:" + mainLayout);
        ULog.d(TAG, "getPreLoadRoomManager view_size :" + game.view_size);
        gameManager.changeParent(mainLayout, param, false);
        return gameManager;
    }

    @Override
    public RoomGameManager createRoomGame() {
        // Creates a fresh manager hosted in mainLayout for this room's rid and game, and stores it
        // in room_game_manger for clearRoomGameManager.
        room_game_manger = new RoomGameManager(getActivity(), mainLayout, this.getRoom().rid);
        room_game_manger.init(this.getRoom().getRoomGame(), false);
        return room_game_manger;
    }
    @Override
    protected void clearRoomGameManager() {
        if (room_game_manger !=null) {
            // A manager registered in ListRoomGameManager under its rid is moved back into the
            // activity's game_container_fl rather than cleared; any other manager goes through the
            // base clearing.
            if (ListRoomGameManager.instance.mRoomGameManagers.containsKey(room_game_manger.getmRid())) {
                ViewGroup viewGroup =  (ViewGroup) getActivity().findViewById(R.id.game_container_fl);
                room_game_manger.changeParent(viewGroup,null,true);
            } else {
                super.clearRoomGameManager();
            }
        }
    }

    @Override
    public void onBanZhouValue(int value) {
        // The volume value is passed to the HeJi service when one exists, and ignored otherwise.
        AgoraHeJiPlayService service = (AgoraHeJiPlayService)RoomState().getService(AgoraHeJiPlayService.class);
        if (service != null) {
            service.sendRoomVolume(value);
        }
    }

}
