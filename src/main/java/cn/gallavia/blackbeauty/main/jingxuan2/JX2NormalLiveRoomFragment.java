/*
 * Adapts the base live-room fragment to a mode flag shared through LiveRoomManager, where
 * is_zhibo_mode selects live mode. In non-live mode it centers the video area, collapses chorus
 * buttons, hides bottom controls and score views, and shows a user-info header above the video;
 * live mode reverses each of these. Most mode-dependent layout work happens in checkZhuYe, which
 * runs on event delivery and after chorus setup, and also forwards to the owning JX2RoomFragment.
 * A nested controller keeps that header in step with the first-mic user, while invitation messages
 * set per-room flags that drive a SetHostMicTipDialog shown now or when live mode returns.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.event.TxPlayerConnectedEvent;
import cn.symetix.gallavia.room.fullshow.FullLiveController;
import cn.symetix.gallavia.room.fullshow.NormalLiveController;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment;
import cn.symetix.gallavia.room.message.InviteHosterMsg;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.model.RedBagList;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.widget.RoomReommentSongRcv;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.dialog.SetHostMicTipDialog;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomExtends;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JX2NormalLiveRoomFragment extends NormalLiveRoomFragment {

    /**
     * Owning room fragment, set only by the constructor and not stored in the arguments bundle;
     * used for the error-view check, zhuye handling, lyric adjustment and red-bag forwarding.
     */
    final JX2RoomFragment room_frag;
    /**
     * Invitation dialog held by openAcceptHostDialog; while it is non-null that method builds no
     * new dialog, and no method here sets it back to null.
     */
    private SetHostMicTipDialog tipDialog;

    public static JX2NormalLiveRoomFragment newInstance(JX2RoomFragment room_frag,RoomExtends extend){
        JX2NormalLiveRoomFragment n = new JX2NormalLiveRoomFragment(room_frag);
        Bundle bundle = new Bundle();
        // With a null extend the bundle stays empty, so the base fragment finds no "mRoomExtends"
        // entry.
        if (extend != null) {
            bundle.putSerializable("mRoomExtends",extend);
        }
        n.setArguments(bundle);
        return n;
    }

    public JX2NormalLiveRoomFragment(JX2RoomFragment room_frag){
        this.room_frag = room_frag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The callback hands back this fragment's getLiveConfig, which resolves to the config
        // shared through LiveRoomManager rather than a per-fragment one.
        room_recomment_song_rcv.loadDta(true, getRoom(), new RoomReommentSongRcv.ICallBack() {
            @Override
            public LiveConfig getLiveConfig() {
                return JX2NormalLiveRoomFragment.this.getLiveConfig();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        resumeAudio();
    }

    @Override
    public void onPause() {
        super.onPause();

        pauseAudio();
    }

    @Override
    protected void initScoreView() {
        super.initScoreView();
        // checkZhuYe later switches these flags to true once live mode is seen.
        room_score_vw.setJxStateCanShowLayout(false);//默认jx状态为false
        recordResultDialog.setJxStateCanShowLayout(false);//默认jx状态为false
    }

    @Override
    protected void prepareHC() {
        super.prepareHC();
        // Re-runs the mode handling with a fresh event so the layout changes below are applied
        // again after the base chorus setup has run.
        checkZhuYe(new LiveRoomManager.JX2ZhiboModeEvt());
    }

    /**
     * Runs on the main thread. It stops while the room fragment's error view is shown, and also
     * when is_zhuye is false after the base handling, so none of the adjustments below happen in
     * either case.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkZhuYe(LiveRoomManager.JX2ZhiboModeEvt e){

        if (room_frag.error_view.isShow()) {
            return;
        }
        super.checkZhuYe(e);

        if (!is_zhuye) {
            return;
        }
        room_frag.checkZhuYe(this);

        boolean isNotLiveMode = !LiveRoomManager.get().is_zhibo_mode;

        if (RoomHCInfo.get().isHC() && hc_controller != null) {
            if (hc_controller.btn_start != null) {
                ViewGroup.LayoutParams lp = hc_controller.btn_start.getLayoutParams();
                // A height of 0 collapses the start button outside live mode; in live mode it gets
                // a fixed 35dp converted to pixels.
                lp.height = isNotLiveMode ? 0 : DisplayUtils.dip2px(getContext(),35);
                hc_controller.btn_start.setLayoutParams(lp);
            }
            if (hc_controller.full_live_secondary_mic_layout != null) {
                ViewGroup.LayoutParams lp = hc_controller.full_live_secondary_mic_layout.getLayoutParams();
                lp.height = isNotLiveMode ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
                hc_controller.full_live_secondary_mic_layout.setLayoutParams(lp);
            }
        }


        // Without the video layout nothing below runs, including header creation and the
        // visibility updates.
        final View root = mView.findViewById(R.id.room_video_layout);
        if (root == null) {
            return;
        }
        RelativeLayout.LayoutParams  lp = (RelativeLayout.LayoutParams) root.getLayoutParams();

        // Centering applies only outside live mode; removing the rule in live mode lets the
        // layout's other rules place it.
        if (!LiveRoomManager.get().is_zhibo_mode) {
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
        }
        root.setLayoutParams(lp);

        // Builds the header once and inserts it into the video layout's parent, placed above the
        // video layout; the cast above assumes that parent is a RelativeLayout. Later calls reuse
        // the same header.
        if (user_info_container == null) {
            ViewGroup header = (ViewGroup)root.getParent();
            user_info_container = new UserInfoContainer(getActivity());
            RelativeLayout.LayoutParams info_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            info_params.addRule(RelativeLayout.ABOVE,R.id.room_video_layout);
            header.addView(user_info_container.root,info_params);
        }
        if (user_info_container != null) {
            // The header's outer view is visible only outside live mode; the controller separately
            // toggles its inner rootView.
            user_info_container.root.setVisibility(LiveRoomManager.get().is_zhibo_mode ? View.GONE : View.VISIBLE);
        }
        room_frag.adjustLyric(R.id.playmusic_lyricsview_lyric,isNotLiveMode,R.id.ll_live_play_lyric_parent,DisplayUtils.dip2px(getContext(),50));
        if (mController != null && mController.getRootBtmView() != null) {
            // Cases: live mode gives VISIBLE; non-live while in PK gives VISIBLE; non-live without
            // PK gives GONE.
            mController.getRootBtmView().setVisibility(isNotLiveMode && !mController.isPking() ? View.GONE : View.VISIBLE);
        }
        if (mLiveControlBottomLayout != null) {
            mLiveControlBottomLayout.setVisibility(isNotLiveMode ? View.GONE : View.VISIBLE);
        }
        //判断显示评分按钮
        if(room_score_vw != null){
            // Outside live mode both the score view and the result dialog are disabled and hidden;
            // in live mode they are enabled and asked to show if they have content.
            if(isNotLiveMode) {
                room_score_vw.setJxStateCanShowLayout(false);
                room_score_vw.jxAudienceClientGoneThisLayout();
                recordResultDialog.setJxStateCanShowLayout(false);
                recordResultDialog.goneJxResultViewDialog();
            }else {
                room_score_vw.setJxStateCanShowLayout(true);
                room_score_vw.jxAudienceClientTryShowThisLayout();
                recordResultDialog.setJxStateCanShowLayout(true);
                recordResultDialog.tryJxShowResultViewDialog();
            }
        }

        // Runs last, so a pending invitation dialog reappears only after the live layout has been
        // restored.
        changeModeShowHostUpMicTip(isNotLiveMode);
    }

    @Override
    protected int getOneLineLyricHeight() {
        // Same 50dp height that checkZhuYe and onCreatePlayerController pass to adjustLyric.
        return DisplayUtils.dip2px(getActivity(),50);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTxPlayerConnectedEvent(TxPlayerConnectedEvent e){
        //不在顶部。
        if (!MainHostActivity.isTopAct(getActivity())) {
            // Keeps audio from playing while another screen is in front once the player connects.
            pauseAudio();
        }
    }

    @Override
    public void onCreatePlayerController(Object o) {
        super.onCreatePlayerController(o);

        boolean isNotLiveMode = !LiveRoomManager.get().is_zhibo_mode;
        // Applies the lyric layout again once the base fragment has created the player controller.
        room_frag.adjustLyric(R.id.playmusic_lyricsview_lyric,isNotLiveMode,R.id.ll_live_play_lyric_parent,DisplayUtils.dip2px(getContext(),50));
    }

    @Override
    protected void onRedBad(RedBagList list, boolean is_sys) {
        super.onRedBad(list, is_sys);

        if (room_frag == null) {
            return;
        }
        // The room fragment receives the red-bag list only after the base handling has run.
        room_frag.onRedBad(list,is_sys);
    }

    @Override
    protected void isUpMicDialog(Song song, String nickname, String name) {
        // Outside live mode the up-mic dialog is skipped; instead downMicMessage is called with
        // only the name and false.
        if (!LiveRoomManager.get().is_zhibo_mode) {
            downMicMessage(null,null,name,false);
            return;
        }
        super.isUpMicDialog(song, nickname, name);
    }

    public void goneVehicleView(){
        View toplayout = mView.findViewById(R.id.room_giftmsg_img_top);
        // Anything that is not a SimpleDraweeView, including a missing view, is left untouched.
        if (toplayout instanceof SimpleDraweeView) {
            DraweeController ac = ((SimpleDraweeView)toplayout).getController();
            if (ac != null && ac.getAnimatable() != null) {
                // Stops a running animated image before hiding the view, so it does not keep
                // animating while gone.
                ac.getAnimatable().stop();
            }
            toplayout.clearAnimation();
            toplayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onReqSongPitchSucc(Object o) {
        super.onReqSongPitchSucc(o);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Controller returned by createLiveController; its overrides mirror the first-mic user into
     * user_info_container and return early while that header does not yet exist.
     */
    private class JX2LiveController extends NormalLiveController{

        public JX2LiveController(NormalLiveRoomFragment fragment, FragmentActivity mContext, ViewGroup live_control_layout, FrameLayout live_control_bottom_layout, FrameLayout top_layout) {
            super(fragment, mContext, live_control_layout, live_control_bottom_layout, top_layout);
        }

        @Override
        protected void setNullUser() {
            super.setNullUser();
            if (user_info_container == null) {
                return;
            }
            // Hides only the inner rootView; the outer root keeps the visibility that checkZhuYe
            // set.
            user_info_container.rootView.setVisibility(View.GONE);
        }

        @Override
        public void updateRoomHotInfo() {
            super.updateRoomHotInfo();

            Room room = LiveRoomShareObject.getInstance().getRoom();
            if (user_info_container != null && room != null) {
                // Shows the shared room's today_gift, formatted by RoomUtils.getDisplayNumber.
                user_info_container.tv_gift_count.setText(RoomUtils.getDisplayNumber(room.today_gift));
            }
        }

        @Override
        public void showPlayInfo(User user, boolean is_static) {
            super.showPlayInfo(user, is_static);

            if (user_info_container == null || user == null) {
                return;
            }
            user_info_container.rootView.setVisibility(View.VISIBLE);
            // Copies the nickname from firstMicNickname, so it must run after super.showPlayInfo
            // has filled that view.
            user_info_container.tv_username.setText(firstMicNickname.getText());
            GlideApp.with(mContext).load(user.mFace).error(R.drawable.default_ovaled).into(user_info_container.iv_usericon);
            // The song line is shown only when the user has an accompaniment; otherwise it is
            // hidden.
            if (user.mBanzou != null) {
                user_info_container.song_container.setVisibility(View.VISIBLE);
                user_info_container.head_title.setText(user.mBanzou.name);
            } else {
                user_info_container.song_container.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onUserAttentionChanged(View.OnClickListener listener) {
            // Replaces the base behaviour: the follow state is read by comparing the first-mic
            // button's text with the isfollowed string, and btn_normal is shown only when they
            // match.
            String text = firstMicTextButton.getText().toString();
            boolean gone = JX2NormalLiveRoomFragment.this.getActivity().getString(R.string.isfollowed).equals(text);
            if (user_info_container != null && user_info_container.btn_normal != null) {
                if (gone) {
                    user_info_container.btn_normal.setVisibility(View.VISIBLE);
                } else {
                    user_info_container.btn_normal.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void setSaveMicEvent(LiveGame.DataBM data) {
            super.setSaveMicEvent(data);

            if (LiveRoomManager.get().isZhuYe()) {
                // In zhuye the bottom view is hidden again after the base save-mic handling.
                getRootBtmView().setVisibility(View.GONE);
            }
        }

        @Override
        protected void showOrHideTjSongRcv(boolean hide) {
            if (tJsongRcv == null) {
                return;
            }
            // Shown only in live mode and only when hiding is not requested; any other case hides
            // it.
            if (hide || !LiveRoomManager.get().is_zhibo_mode) {
                tJsongRcv.hide();
            } else {
                tJsongRcv.show();
            }
        }
    }

    /**
     * Views from jx2_nomal_room_top, inflated with no parent, so their layout params come from the
     * addView call in checkZhuYe.
     */
    private static class UserInfoContainer{
        final View root;
        final View rootView;
        final View song_container;
        final TextView head_title;
        final TextView tv_username;
        final ImageView iv_usericon;
        final TextView tv_gift_count;
        final TextView btn_normal;
        UserInfoContainer(Context context){
            root = LayoutInflater.from(context).inflate(R.layout.jx2_nomal_room_top,null);
            // rootView is looked up with an id from com.gallavia.douyin.R, not from the app R used
            // by the other views.
            rootView = root.findViewById(com.gallavia.douyin.R.id.rootView);
            song_container = root.findViewById(R.id.song_container);
            head_title = root.findViewById(R.id.head_title);
            tv_username = root.findViewById(R.id.tv_username);
            iv_usericon = root.findViewById(R.id.iv_usericon);
            tv_gift_count = root.findViewById(R.id.tv_gift_count);
            btn_normal = root.findViewById(R.id.btn_normal);
        }
    }

    /**
     * Stays null until checkZhuYe first reaches header creation; every user of it checks for null.
     */
    UserInfoContainer user_info_container;

    @Override
    public LiveConfig getLiveConfig() {
        return LiveRoomManager.get().mConfig;
    }

    @Override
    protected FullLiveController createLiveController() {
        // Uses the base fragment's control layouts plus the top layout found here to build the JX2
        // controller.
        FrameLayout topview = (FrameLayout) findViewById(R.id.room_activity_top_layout);
        return new JX2LiveController(this,getActivity(),mLiveControlLayout,mLiveControlBottomLayout,topview);
    }

    @Override
    protected void onInviteHosterMsg(InviteHosterMsg msg) {
        if (msg == null) {
            return;
        }
        // Only Message_INVITE_HOSTMIC counts as a host invitation; any other key sets the guest
        // flag.
        boolean b = msg.getKey() == MessageKey.Message_INVITE_HOSTMIC ;
        if (b) {
            getRoom().host_mic_invitation = 1;
        } else {
            getRoom().guest_mic_invitation = 1;
        }
        // The flag stays set in zhuye, so openAcceptHostDialog can show the dialog later.
        if (LiveRoomManager.get().isZhuYe()) {
            return;
        }
        // This local dialog shadows the field, so it is not held and changeModeShowHostUpMicTip
        // cannot show it again.
        SetHostMicTipDialog tipDialog = SetHostMicTipDialog.newInstance(getRoom(),getLiveConfig(),
                b ? LiveObjectController.LiveObjectIndex.HostMic : LiveObjectController.LiveObjectIndex.GuestMic);
        boolean is_host = b;
        tipDialog.setAgreeListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj requestObj) {
                super.onRequestFinished(requestObj);

                if (requestObj == null) {
                    return;
                }

                // The silence flag is cleared only when errno equals -1000; any other errno, or a
                // null request, leaves it unchanged.
                if (requestObj.getErrno() != -1000) {
                    return;
                }

                if (is_host) {
                    hostMicNeedSilence = false;
                } else {
                    guestMicNeedSilence = false;
                }

            }
        });
        tipDialog.showNow(getChildFragmentManager(),"SetHostMicTipDialog");
    }

    @Override
    protected SetHostMicTipDialog openAcceptHostDialog() {
        if (tipDialog != null || getRoom() == null) {
            return null;
        }
        if (getRoom() == null) {
            return null;
        }
        // Host takes priority: with host=1 and guest=1 the dialog is built for HostMic, and guest
        // alone gives GuestMic.
        boolean host_invition = getRoom().host_mic_invitation == 1;
        boolean guest_invition = getRoom().guest_mic_invitation == 1;
        if (host_invition || guest_invition) {
            tipDialog = SetHostMicTipDialog.newInstance(getRoom(),getLiveConfig(),
                    host_invition ? LiveObjectController.LiveObjectIndex.HostMic : LiveObjectController.LiveObjectIndex.GuestMic);
            boolean is_host = host_invition;
            tipDialog.setRefuseListener(new SimpleRequestListener(){
                @Override
                public void onRequestFinished(RequestObj requestObj) {
                    super.onRequestFinished(requestObj);

                    if (requestObj == null) {
                        return;
                    }

                    // A refusal resets the matching invitation flag to 0 only when errno equals
                    // -1000.
                    if (requestObj.getErrno() != -1000) {
                        return;
                    }

                    if (is_host) {
                        getRoom().host_mic_invitation = 0;
                    } else {
                        getRoom().guest_mic_invitation = 0;
                    }

                }
            });
            // In zhuye the dialog is built and held but not shown; changeModeShowHostUpMicTip
            // shows it once live mode returns.
            if (!LiveRoomManager.get().isZhuYe()) {
                tipDialog.showNow(getChildFragmentManager(),"SetHostMicTipDialog");
            }
        }
        // Returns null when neither flag is set, and also when a dialog is already held or the
        // room is missing.
        return tipDialog;
    }

    /**
     * Re-shows the held invitation dialog when live mode is entered and either invitation flag is
     * nonzero; it calls showNow when the dialog was never added and shows its window again when it
     * is added but hidden.
     */
    private void changeModeShowHostUpMicTip(boolean isNotLiveMode) {
        if (isNotLiveMode) {
            return;
        }
        if (tipDialog == null || getRoom() == null) {
            return;
        }
        // Example: after a refusal sets both flags to 0, nothing is shown even though the dialog
        // is still held.
        if (getRoom().host_mic_invitation != 0 || getRoom().guest_mic_invitation != 0) {
            if (!tipDialog.isAdded()) {
                tipDialog.showNow(getChildFragmentManager(),"SetHostMicTipDialog");
            } else if(!tipDialog.getDialog().isShowing()){
                tipDialog.getDialog().show();
            }
        }
    }
}
