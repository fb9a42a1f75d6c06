package cn.symetix.gallavia.player.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.IJX2BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2PopupObject;
import cn.gallavia.djshow.DJKeyboardMainFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.WeiboPermissionSetEvent;
import cn.symetix.gallavia.danmaku.FaceHelperGiftImpl2;
import cn.symetix.gallavia.danmaku.PlayerGiftView;
import cn.symetix.gallavia.event.FollowActionEvent;
import cn.symetix.gallavia.event.VideoCanDownSetEvent;
import cn.symetix.gallavia.event.WeiboPrivateSetEvent;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.ui.SongPrivateSetFragment;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.widget.LinearStateSave;
import cn.symetix.gallavia.widget.SimpleDialogWebView;
import cn.symetix.gallavia.widget.SimplePopupBottomWebView;
import cn.symetix.gallavia.widget.TimeLinearlayout;
import cn.symetix.gallavia.widget.Workspace;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.OneLineLyricView;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.IjkVideoView;
import tv.danmaku.ijk.media.MediaPlayerService;
import tv.danmaku.ijk.media.PlayerStateListener;

public class PlayerFragment2 extends BaseFragment implements View.OnClickListener, PlayerStateListener,
    JX2PopupObject.PopupListener, IJX2BaseFragment {
    private static final String TAG;
    private SendGiftBottomDialog sendGiftBottomDialog;
    private PlayerGiftView playerGiftView;
    private FrameLayout giftAnimContainer;
    private FrameLayout red_container_fl;
    private boolean isPlayingGift = false;
    private LinkedList<Gift> giftQueue = new LinkedList<Gift>();
    private ViewGroup mHeadView_1;
    public PlayerViewHolder pvh = null;
    public WeiBo weibo;
    private PlayerSeekBar3 app_video_seekBar;
    private LinearStateSave content_list;
    private ProgressLoadingDialog dialog;
    DJKeyboardMainFragment emotionMainFragment;
    OneLineLyricView lyricView;
    protected ViewGroup mContainer;
    private LinearStateSave main_content_rl;
    private LttPlayer3 player;
    private TimeLinearlayout scoll_time_ll;
    private OnekeyShare shareDialog;
    private SongPrivateSetFragment songPrivateSetFragment;
    private Workspace workspace;
    public PlayerListAdapter adapter = null;
    boolean is_stop = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionSettingEvent(WeiboPermissionSetEvent e) {
        ULog.d(TAG, "weibopermissionEvent:" + e.toString());
        // Only flip events for the work currently shown are handled. Events for other tids are
        // ignored.
        if (e.isFlip() && TextUtils.equals(e.getTid(), weibo.tid)) {
            if (TextUtils.equals(e.getType(), "hepai")) {
                // The flag sent is the opposite of the current is_hepai. The event posts
                // weibo.is_hepai as it reads when the request finishes, not the value it had
                // before the request.
                weibo.setCanHePai(weibo, weibo.is_hepai != 1, new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj reqObject) {
                        super.onRequestFinished(reqObject);
                        // Errno -1000 is the success code. On any other result no event is posted,
                        // so listeners keep their old state.
                        if (reqObject.getErrno() == -1000) {
                            // 设置成功
                            VideoCanDownSetEvent e = new VideoCanDownSetEvent(weibo.is_hepai);
                            e.type = "hepai";
                            EventBus.getDefault().post(e);
                        }
                    }
                });
            } else if (TextUtils.equals(e.getType(), "down")) {
                weibo.setCanDown(weibo, weibo.is_download != 1, new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj reqObject) {
                        super.onRequestFinished(reqObject);
                        if (reqObject.getErrno() == -1000) {
                            EventBus.getDefault().post(new VideoCanDownSetEvent(weibo.is_download));
                        }
                    }
                });
            } else if (TextUtils.equals(e.getType(), "private")) {
                // An is_private of 0 becomes 1, and any other value becomes 0.
                weibo.setVisible(weibo, weibo.is_private == 0 ? 1 : 0, new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj reqObject) {
                        super.onRequestFinished(reqObject);
                        if (reqObject.getErrno() == -1000) {
                            EventBus.getDefault().post(new WeiboPrivateSetEvent(weibo.is_private));
                        }
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowActionEvent(FollowActionEvent event) {
        getReleationShip();
    }

    private void playGift(Gift mData) {
        // When the preference is off, the animation still runs and the danmaku still pauses, but
        // the container is left hidden. The preference defaults to on.
        boolean mainAnim = PreferencesUtils.loadPrefBoolean(getContext(), "KEY_PLAYER_GIFT_ANIM", true);
        // Without a player nothing is played and isPlayingGift is left unchanged.
        if (player != null) {
            isPlayingGift = true;
            player.getGiftDanMuHandler().stopGiftDanMu();
            if (mainAnim) {
                giftAnimContainer.setVisibility(View.VISIBLE);
            }
            playerGiftView.setAnimateGiftListener(new PlayerGiftView.AnimateGiftListener() {

                @Override
                public void onAnimateEnd() {
                    // The container and the outer-animation flag stay as they are while gifts
                    // remain queued. Only an empty queue restores the gift danmaku, and only if
                    // danmaku is switched on.
                    if (giftQueue.isEmpty()) {
                        if (player != null) {
                            player.setOuterAnim(false);
                            if (player.danMuStatus()) {
                                player.getGiftDanMuHandler().startGiftDanMu();
                            }
                        }
                        giftAnimContainer.setVisibility(View.GONE);
                    }
                    // Clearing this flag lets the next queued gift be started.
                    isPlayingGift = false;
                }
            });
            playerGiftView.setType(2);
            playerGiftView.playGiftAnim(mData);
            player.setOuterAnim(true);
        }
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void showBottomControl(boolean show) {
    }

    /**
     * 切换评论显示时，隐藏或显示播放界面上的控件
     */
    void onToggleComment(boolean hide) {
        int visibility = (hide ? View.INVISIBLE : View.VISIBLE);
        int[] resideIds = { R.id.content_list, R.id.big_gift_anim_container_parent, R.id.gift_anim_container_parent,
            R.id.app_video_seekBar, R.id.main_content_rl, R.id.rl_comment, R.id.ff_lyric_control, R.id.head_layout, R.id.gift_anim_container };
        for (int i = 0; i < resideIds.length; i++) {
            int id = resideIds[i];
            View v = mContainer.findViewById(id);
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
        if (mHeadView_1 != null) {
            // While controls are visible, the head view keeps 50dp of bottom padding clear for the
            // bottom bar.
            mHeadView_1.setPadding(0, 0, 0, hide ? 0 : DisplayUtils.dip2px(getContext(), 50));
        }
        if (player != null) {
            int[] playerIds = { R.id.container, R.id.giftAnimateViewParent };
            for (int i = 0; i < playerIds.length; i++) {
                int id = playerIds[i];
                View v = player.findViewById(id);
                if (v != null) {
                    v.setVisibility(visibility);
                }
            }
        }
        if (pvh != null && pvh.mBackground != null) {
            // The background image is shown only for non-video media while the comments are
            // hidden.
            pvh.mBackground.setVisibility((weibo.getMediaType().isVideo() || hide) ? View.GONE : View.VISIBLE);
        }
        IjkVideoView ijkPlayer = player == null ? null : player.getVideoView();
        // The aspect ratio is switched only for 16:9 videos, using 0 while the comments are shown
        // and 1 otherwise.
        if (ijkPlayer != null && weibo != null && weibo.isVideo169()) {
            if (hide) {
                ijkPlayer.setAspectRatio(0);
            } else {
                ijkPlayer.setAspectRatio(1);
            }
            ImageView pauseImageView = ijkPlayer.getPauseImageView();
            if (weibo.getMediaType().isVideo() && pauseImageView != null && android.view.View.VISIBLE == pauseImageView.getVisibility()) {
                if (hide) {
                    pauseImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    // The 16:9 check uses the view's decoded size or the size the media service
                    // recorded, so a view that has not measured its video yet still matches.
                    boolean isFullScreen = Constants.is169(ijkPlayer.mVideoWidth, ijkPlayer.mVideoHeight) || Constants.is169(MediaPlayerService.playing_info.vw, MediaPlayerService.playing_info.vh);
                    if (isFullScreen) {
                        pauseImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        pauseImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }
            }
        }

        if (pvh != null && pvh.workspace != null) {
            pvh.workspace.setEnabled(!hide);
        }
        // This flag is static, so it affects gift animation for every PlayerGiftView, not only
        // this fragment's.
        PlayerGiftView.show_anim = !hide;

        SurfaceView mSurface = FaceHelperGiftImpl2.getInstance().getmSurfaceView();
        if (mSurface != null) {
            mSurface.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
        if (!hide) {
            // adjustLyric is posted so that it runs after the views made visible above have been
            // laid out.
            mContainer.post(() -> {
                adjustLyric();
            });
        }
        if (hide) {
            mHeadView_1.findViewById(R.id.video_bg).setVisibility(View.GONE);
        } else {
            mHeadView_1.findViewById(R.id.video_bg).setVisibility(View.VISIBLE);
        }
    }

    public boolean canGotoNext() {
        SimplePopupBottomWebView simplePopupBottom = (SimplePopupBottomWebView) this.getActivity().getSupportFragmentManager()
            .findFragmentByTag("SimplePopupBottomWebView");
        SimpleDialogWebView simpleDialog = (SimpleDialogWebView) this.getActivity().getSupportFragmentManager()
            .findFragmentByTag("SimpleDialogWebView");
        // A workspace scrolled off its first page, or any open sheet, dialog or keyboard, blocks
        // moving to the next item.
        if (pvh != null && pvh.workspace != null && pvh.workspace.getScrollX() != 0) {
            return false;
        }
        if (pvh != null && pvh.isShowingComment()) {
            return false;
        }
        if (shareDialog != null && shareDialog.isShowing()) {
            return false;
        }
        if (sendGiftBottomDialog != null && sendGiftBottomDialog.isShowing()) {
            return false;
        }
        if (songPrivateSetFragment != null
            && songPrivateSetFragment.isShowIng()) {
            return false;
        }
        if (sendGiftBottomDialog != null && sendGiftBottomDialog.isCreateingRedBag()) {
            return false;
        }
        if ((emotionMainFragment != null)
            && (emotionMainFragment.isVisible())) {
            return false;
        }
        if ((simplePopupBottom != null)
            && (simplePopupBottom.isShowIng())) {
            return false;
        }
        if ((simpleDialog != null)
            && (simpleDialog.isShowIng())) {
            return false;
        }
        return true;
    }

    public void onSeekBarStatus(int status) {
        ULog.e(TAG, "onSeekBarStatus:getView=null? " + (getView() == null) + "  isadded:" + isAdded() + "  player==null? "
            + (player == null));
        // This is called before the views exist, so it returns quietly until all of them are
        // bound.
        if (red_container_fl == null || content_list == null || main_content_rl == null)
            return;
        if (scoll_time_ll == null || player == null) {
            // 空指针--noSaveSetVisibility
            return;
        }
        // Status 0 starts a drag and 1 or 3 ends one. Any other status leaves visibility alone and
        // only updates the time label below.
        if (status == 0) {
            setPlayDragging(true);
            red_container_fl.setVisibility(View.GONE);
            // noSaveSetVisibility hides these views without overwriting their saved state, so
            // getShowState() can restore the earlier visibility when the drag ends.
            content_list.noSaveSetVisibility(View.GONE);
            main_content_rl.noSaveSetVisibility(View.GONE);
            scoll_time_ll.setVisibility(View.VISIBLE);
        } else if (1 == status || 3 == status) {
            setPlayDragging(false);
            red_container_fl.setVisibility(View.VISIBLE);
            content_list.setVisibility(content_list.getShowState());
            scoll_time_ll.setVisibility(View.GONE);
            main_content_rl.setVisibility(main_content_rl.getShowState());
        }
        long duration = player.getDuration();
        int progress = app_video_seekBar.getProgress();
        ULog.d(TAG, " p:" + progress + "  duration:" + duration);
        // The seek bar progress is read as a percentage out of 100. For example, progress 25 with
        // duration 240000 gives a shown time of 60000.
        float f = progress / 100.0f;
        float time = duration * f;
        scoll_time_ll.setScrollTimeTv(duration, (long) time);
    }

    /**
     * 设置是否正在拖拽
     *
     * @param isPlayDragging
     */
    public void setPlayDragging(boolean isPlayDragging) {
        // The caller must make sure the player is non-null. onSeekBarStatus checks this before
        // calling.
        player.setDragging(isPlayDragging);
    }

    /**
     * 拖拽结束
     */
    public void onStopTrackingTouch() {
        if (player != null) {
            player.onStopTrackingTouch();
        }
    }

    /**
     * 是否能展示弹框
     */
    @Override
    public boolean canShowPopup() {
        // An open song list detail dialog always blocks popups. Otherwise the list must be idle,
        // the fragment not stopped, and nothing must block moving to the next item.
        return (pvh != null && pvh.act != null && pvh.act.songlistDetailDialog != null && pvh.act.songlistDetailDialog.isShowing()) ? false
            : ((adapter != null && adapter.isRecycleViewIdle() && !is_stop) ? canGotoNext() : false);
    }

    @Override
    public void showPopup(GuangChang.Item item) {
        try {
            // No popup is opened once the holder reports it is finished. Any failure while opening
            // the entry is only logged.
            if (pvh.isFinished()) {
                return;
            }
            UIUtils.GuangChangItemEntryReal(this.getActivity(), item, true, false);
        } catch (Exception e) {
            ULog.e(TAG, "", e);
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * Any broadcast this receiver gets finishes the host activity.
     */
    private class FinishUiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getActivity().finish();
        }
    }

    private class WeiboDeleteListener implements RequestObj.RequestListener {

        @Override
        public void onRequestStarted(RequestObj reqObject) {
            // Every callback returns early once the activity is finishing, so no dialog or toast
            // is touched on a dying window.
            if (isActivityFinishing())
                return;
            // The progress dialog is created once and reused by the later callbacks that dismiss
            // it.
            if (dialog == null)
                dialog = new ProgressLoadingDialog(getActivity(), "正在删除中");
            dialog.show();
        }

        @Override
        public void onRequestFinished(RequestObj reqObject) {
            if (isActivityFinishing())
                return;
            if (dialog != null)
                dialog.dismiss();
            WeiBo object = (WeiBo) reqObject;
            // Errno -1000 alone is not enough. The work is removed from the list only when the
            // response also reports isdeleted.
            if (object.getErrno() != -1000) {
                KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(),
                    ContextError.getErrorString(object.getErrno(), reqObject.getErrObj()));
            } else {
                if (object.isdeleted) {
                    KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(), "删除成功");
                    removeCurrentWeiBo();
                } else {
                    KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(), "删除失败");
                }
            }
        }

        @Override
        public void onRequestFailed(RequestObj reqObject) {
            if (isActivityFinishing())
                return;
            if (dialog != null)
                dialog.dismiss();
            // A failure callback can still carry -1000. In that case a generic failure toast is
            // shown, since there is no error string to look up.
            if (reqObject.getErrno() != -1000) {
                KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(),
                    ContextError.getErrorString(reqObject.getErrno(), reqObject.getErrObj()));
            } else {
                KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(), "删除失败");
            }
        }

        @Override
        public void onRequesting(RequestObj reqObject) {
        }

        @Override
        public void onRequestCancel(RequestObj reqObject) {
            if (isActivityFinishing())
                return;
            if (dialog != null)
                dialog.dismiss();
            KShareUtil.showToast(KShareApplication.getInstance().getApplicationContext(), "删除失败");
        }
    }

    public class RoomBroadcastReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ULog.d(TAG, "action = " + action);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
                ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo gprs = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Both NetworkInfo objects must exist. After that, either mobile or wifi being
                // connected counts as back online.
                if (wifi != null && gprs != null) {
                    if (gprs.isConnected() || wifi.isConnected()) {
                        try {
                            // The zone page is refreshed only if it is the current screen (1) and
                            // has not loaded yet. Exceptions are swallowed so that a holder that
                            // is not ready does not stop the playback recovery below.
                            if (!pvh.zone_fragment.data_loaded && pvh.workspace.getCurrentScreen() == 1) {
                                pvh.zone_fragment.refreshView();
                            }
                        } catch (Exception e) {
                        }
                        // For non-video media the image player is refilled. With no player yet,
                        // the whole work info is rebuilt instead.
                        if (weibo.getMediaType() != WeiBo.MediaType.Video) {
                            if (player != null) {
                                player.getPlayer_image_play().initData(weibo);
                                player.getPlayer_image_play().setVisibility(View.VISIBLE);
                            } else {
                                showWeiBoInfo();
                            }
                        } else {
                            if (player == null) {
                                showWeiBoInfo();
                            } else {
                                // Only a video whose player status is -1 is resumed. The seek bar
                                // is pushed through a full drag cycle so the player seeks to the
                                // bar's current position, and playback restarts 500 ms later.
                                if (player.getVideoView() != null && player.getStatus() == -1) {
                                    final SeekBar seek = player.seekBar;
                                    if (seek != null) {
                                        player.setDragging(true);
                                        player.onStopTrackingTouch();
                                        seek.postDelayed(() -> {
                                            // The player or lyric view may be gone by the time the
                                            // delayed task runs, so both are checked again before
                                            // the lyric renderer is re-attached and the video is
                                            // restarted.
                                            if (player != null && lyricView != null) {
                                                LyricController.getInstance().addRender(lyricView);
                                                player.showProgress(true);
                                                player.getVideoView().start();
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    private void hideHead() {
    }

    private void initHeadLayoutView() {
    }

    private void setFollowViewSize(View follow, boolean show) {
    }

    private void showHead() {
    }
}
