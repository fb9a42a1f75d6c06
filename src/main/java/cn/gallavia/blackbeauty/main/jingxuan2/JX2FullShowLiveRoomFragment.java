/*
 * Full-screen live room fragment for the JX2 feed that extends the shared full-show room and lays
 * out its views by the mode flag in LiveRoomManager. On a mode event, checkZhuYe resizes or hides
 * the background photo, mic add icons, PK area, bottom controls, lyric view and player image
 * group, and calls onLiveObjectChanged to recenter the video and audio views and toggle the
 * secondary mic, mute controls and PK icon. Red bag updates and mode checks are passed on to the
 * owning JX2RoomFragment, and audio follows the fragment's resume and pause.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.event.TxPlayerConnectedEvent;
import cn.symetix.gallavia.room.fullshow.FullLianMaiUserInfo;
import cn.symetix.gallavia.room.fullshow.FullLiveController;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.model.RedBagList;
import cn.symetix.gallavia.room.test.LiveObject;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.widget.PKBaojiView;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.gallavia.douyin.utils.ToastUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RoomExtends;
import com.garretra.kshare.utils.ULog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JX2FullShowLiveRoomFragment extends FullShowLiveRoomFragment {

    /**
     * Uses the owning room fragment's log tag, so both classes log under one name.
     */
    public final static String TAG = JX2RoomFragment.TAG;
    /**
     * Owning room fragment, set once at construction; red bag and mode callbacks are forwarded to
     * it.
     */
    public final JX2RoomFragment room_frag;

    /**
     * Stores the room extension data under the "mRoomExtends" argument key; a null extension
     * leaves the bundle empty.
     */
    public static JX2FullShowLiveRoomFragment newInstance(JX2RoomFragment room_fragment, boolean active, RoomExtends extends_) {
        Bundle args = new Bundle();
        if (extends_ != null)
            args.putSerializable("mRoomExtends", extends_);
        JX2FullShowLiveRoomFragment fragment = new JX2FullShowLiveRoomFragment(room_fragment);
        fragment.setArguments(args);
        return fragment;
    }

    public JX2FullShowLiveRoomFragment(JX2RoomFragment room_frag) {
        this.room_frag = room_frag;
    }

    @Override
    protected void initView() {
        super.initView();
        // Starts with the 80dp photo margin, the layout checkZhuYe picks when the manager's mode
        // flag is false.
        changeRoomBgPhotoViewPosi(true);
    }

    @Override
    protected void onRedBad(RedBagList red, boolean newRedBad) {
        // The base class handles the red bag first; the owner then gets the same list and flag
        // unless it is null.
        super.onRedBad(red, newRedBad);
        if (null == room_frag)
            return;
        room_frag.onRedBad(red, newRedBad);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Audio resumes after the base resume and pauses after the base pause, so sound follows
        // the fragment's visibility.
        resumeAudio();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAudio();
    }

    /**
     * Sets the background photo's bottom margin to 80dp when the flag is true and 163dp when
     * false, in pixels for the current screen; does nothing before the view exists.
     */
    private void changeRoomBgPhotoViewPosi(boolean zhibo) {
        if (null == room_bg_photo_vw) return;
        if (zhibo) {
            FrameLayout.LayoutParams drawable_lp = (FrameLayout.LayoutParams) room_bg_photo_vw
                    .getLayoutParams();
            drawable_lp.bottomMargin = DisplayUtils.dip2px(getContext(), 80);
            room_bg_photo_vw.setLayoutParams(drawable_lp);
        } else {
            FrameLayout.LayoutParams drawable_lp = (FrameLayout.LayoutParams) room_bg_photo_vw
                    .getLayoutParams();
            drawable_lp.bottomMargin = DisplayUtils.dip2px(getContext(), 163);
            room_bg_photo_vw.setLayoutParams(drawable_lp);
        }
    }

    @Override
    public void checkZhuYe(LiveRoomManager.JX2ZhiboModeEvt evt) {
        // While the owner shows its error view, the event changes no layout.
        if (room_frag.error_view.isShow()) return;
        // The base class reacts first, then the live-object layout and the owner are updated
        // before this class adjusts its own views.
        super.checkZhuYe(evt);
        onLiveObjectChanged();
        room_frag.checkZhuYe(this);
        // The local flag is the inverse of the manager's flag: with is_zhibo_mode false, zhibo is
        // true, so the photo margin becomes 80dp and the PK area and bottom controls collapse to
        // height 0.
        boolean zhibo = !LiveRoomManager.get().is_zhibo_mode;
        changeRoomBgPhotoViewPosi(zhibo);
        if (mController != null) {
            FullLianMaiUserInfo[] microphones = new FullLianMaiUserInfo[]{
                    this.mController.lianmai_audio1,
                    this.mController.lianmai_audio2};
            // Only mics that exist and are showing are touched; the add icon gets width 0 when
            // zhibo is true and 16dp otherwise, hiding it without changing visibility.
            for (FullLianMaiUserInfo mic : microphones) {
                if (mic != null && mic.isShow()) {
                    ImageView iv_add_small = mic.iv_add_small;
                    ViewGroup.LayoutParams lp = mic.iv_add_small.getLayoutParams();
                    lp.width = zhibo ? 0 : DisplayUtils.dip2px(getContext(), 16);
                    mic.iv_add_small.setLayoutParams(lp);
                }
            }
        }
        // A missing view or layout-param failure is logged and skipped so the later layout steps
        // still run.
        try {
            View room_pk_anim_layout = findViewById(R.id.room_pk_anim_layout);
            ViewGroup.LayoutParams lp = room_pk_anim_layout.getLayoutParams();
            lp.height = zhibo ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            room_pk_anim_layout.setLayoutParams(lp);
        } catch (Exception e) {
            ULog.e(TAG, "", e);
        }
        try {
            View mLiveControlBottomLayout = this.mLiveControlBottomLayout;
            ViewGroup.LayoutParams lp = mLiveControlBottomLayout.getLayoutParams();
            lp.height = zhibo ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            mLiveControlBottomLayout.setLayoutParams(lp);
        } catch (Exception e) {
            ULog.e(TAG, "", e);
        }
        room_frag.adjustLyric(R.id.playmusic_lyricsview_lyric, zhibo, R.id.ll_live_play_lyric_parent, DisplayUtils.dip2px(getContext(), 50));
        try {
            // RelativeLayout.removeRule exists only from API 17, so older devices keep the group's
            // current centering.
            if (Build.VERSION.SDK_INT >= 17) {
                View live_player_image_group = findViewById(R.id.live_player_image_group);
                if (live_player_image_group != null) {
                    RelativeLayout.LayoutParams layoutParams_v = (RelativeLayout.LayoutParams) live_player_image_group
                            .getLayoutParams();
                    if (zhibo)
                        layoutParams_v.addRule(RelativeLayout.CENTER_IN_PARENT);
                    else
                        layoutParams_v.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    live_player_image_group.setLayoutParams(layoutParams_v);
                }
            }
        } catch (Exception e) {
            ULog.e(TAG, "", e);
        }
    }


    @Override
    public void onCreatePlayerController(Object mLivePlayerController) {
        super.onCreatePlayerController(mLivePlayerController);
        room_frag.adjustLyric(R.id.playmusic_lyricsview_lyric, true, R.id.ll_live_play_lyric_parent, DisplayUtils.dip2px(getContext(), 50));
    }

    @Override
    public void onLiveObjectChanged() {
        // removeRule needs API 17; below that this method changes no layout.
        if (Build.VERSION.SDK_INT < 17) return;
        boolean zhibo_mode = LiveRoomManager.get().is_zhibo_mode;
        {
            View room_video_layout = findViewById(R.id.room_video_layout);
            if (room_video_layout == null) return;
            View room_video_show_layout = room_video_layout.findViewById(R.id.room_video_show_layout);
            View room_video_show_layout_right = room_video_layout.findViewById(R.id.room_video_show_layout_right);
            room_video_show_layout_right.getLayoutParams();
            // The video area is centered when both video slots are visible or, failing that, when
            // the mic user is audio, but never in the manager's mode. Example: left slot visible,
            // right gone, audio mic user gives true, then false if is_zhibo_mode is true.
            boolean showing = (room_video_show_layout.getVisibility() == View.VISIBLE) && (room_video_show_layout_right.getVisibility() == View.VISIBLE);
            if (!showing) {
                User mic = LiveRoomShareObject.getInstance().getMicUser();
                showing = mic != null && mic.isAudio();
            }
            showing = zhibo_mode ? false : showing;

            RelativeLayout.LayoutParams layoutParams_v = (RelativeLayout.LayoutParams) room_video_layout
                    .getLayoutParams();
            if (showing)
                layoutParams_v.addRule(RelativeLayout.CENTER_IN_PARENT);
            else
                layoutParams_v.removeRule(RelativeLayout.CENTER_IN_PARENT);
            room_video_layout.setLayoutParams(layoutParams_v);
        }
        {
            FullLiveController controller = mController;
            if (controller != null) {
                View mAudioRootView = controller.mRootView;
                if (mAudioRootView != null) {
                    RelativeLayout.LayoutParams layoutParams_r = (RelativeLayout.LayoutParams) mAudioRootView
                            .getLayoutParams();
                    if (!LiveRoomManager.get().is_zhibo_mode) {
                        layoutParams_r.addRule(RelativeLayout.CENTER_IN_PARENT);
                    } else {
                        layoutParams_r.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    }
                    mAudioRootView.setLayoutParams(layoutParams_r);
                }
                View audio_view_container = controller.audio_view_container;
                if (audio_view_container != null) {
                    // In the manager's mode the audio container gets 44dp top padding and the
                    // control layout's rules tying its top and bottom to the video layout are
                    // removed; outside it they are added.
                    audio_view_container.setPadding(0, zhibo_mode ? DisplayUtils.dip2px(getActivity(), 44) : 0, 0, 0);
                    RelativeLayout.LayoutParams layoutParams_mRootLayout = (RelativeLayout.LayoutParams) mLiveControlLayout
                            .getLayoutParams();
                    if (zhibo_mode) {
                        layoutParams_mRootLayout.removeRule(RelativeLayout.ALIGN_BOTTOM);
                        layoutParams_mRootLayout.removeRule(RelativeLayout.ALIGN_TOP);
                    } else {
                        layoutParams_mRootLayout.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.room_video_layout);
                        layoutParams_mRootLayout.addRule(RelativeLayout.ALIGN_TOP, R.id.room_video_layout);
                    }
                }
                if (controller.mute_container != null)
                    controller.mute_container.setVisibility(zhibo_mode ? View.VISIBLE : View.GONE);
            }
        }

        {
            // 副麦
            View sencond_microphone_layout = findViewById(R.id.full_live_secondary_mic_layout);
            if (sencond_microphone_layout != null) {
                LiveObject sencondLiveObject = mLiveObjectController == null ? null : mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Secondary);
                // The secondary mic layout shows only when a non-audio secondary live object
                // exists and the manager's mode is on; without a live object controller it stays
                // gone.
                boolean show = sencondLiveObject != null && zhibo_mode && !sencondLiveObject.isAudio();
                sencond_microphone_layout.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
        {
            PKBaojiView baoJiView = getBaoJiView();
            if (baoJiView != null) {
                baoJiView.showIcon(zhibo_mode);
            }
        }
    }

    /**
     * Runs on the main thread; when a player connects while the host activity is not on top, audio
     * is paused so the hidden room stays silent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTxPlayerConnectedEvent(TxPlayerConnectedEvent evt) {
        if (!MainHostActivity.isTopAct(getActivity())) {
            pauseAudio();
        }
    }

    @Override
    protected void showRoomMuted(String form) {
        // Shows the mute message, closes the player, then removes the current room from the JX2
        // list adapter; errors reaching the list fragment are ignored so the close still stands.
        ToastUtils.show(form);
        closeMediaPlayer(-2);

        try {
            JingXuan2Fragment fragment = MainHostActivity.get().getJX2Fragment();
            if (null != fragment && fragment.adapter != null) {
                fragment.adapter.removeCurrent();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only a Fresco drawee is handled: its running animation is stopped and any view animation
     * cleared before it is set gone.
     */
    public void goneVehicleView() {
        View room_giftmsg_img_top = mView.findViewById(R.id.room_giftmsg_img_top);
        if (room_giftmsg_img_top instanceof SimpleDraweeView) {
            DraweeController draweeController = ((SimpleDraweeView) room_giftmsg_img_top).getController();
            if (draweeController != null && draweeController.getAnimatable() != null) {
                draweeController.getAnimatable().stop();
            }
            room_giftmsg_img_top.clearAnimation();
            room_giftmsg_img_top.setVisibility(View.GONE);
        }
    }

    @Override
    public LiveConfig getLiveConfig() {
        // The config comes from the shared LiveRoomManager rather than this fragment's own state.
        return LiveRoomManager.get().mConfig;
    }
}
