package cn.symetix.gallavia.player.list;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Toast;
import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.IJX2BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2PopupObject;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.danmaku.PlayerGiftView;
import cn.symetix.gallavia.main.MainTabHostActivity;
import cn.symetix.gallavia.player.DownLoadVideoDialog;
import cn.symetix.gallavia.playlist.PlayList;
import cn.symetix.gallavia.playlist.PlayListContorller;
import cn.symetix.gallavia.playlist.PlayListUtil;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.zone.PlayZoneFragment;
import com.gun0912.tedpermission.AcTedRxPermission;
import com.gun0912.tedpermission.TedPermissionResult;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import io.reactivex.disposables.Disposable;
import java.util.Timer;
import java.util.TimerTask;
import org.dortevel.fastapi.extension.SimpleObservable;

import rx.functions.Action1;
import tv.danmaku.ijk.media.PlayerStateListener;

public class PlayerFragment2 extends BaseFragment implements View.OnClickListener
                                                            , PlayerStateListener
                                                            , JX2PopupObject.PopupListener
                                                            , IJX2BaseFragment {

    private LttPlayer3 player;
    public Song song;
    public WeiBo weibo;
    public WeiBo inputWeibo;

    private ViewGroup mHeadView_1;
    private View mHeadView_Child_Video;
    private LinearLayout app_video_start_play;

    private Handler mHandler;

    public PlayerListAdapter adapter = null;
    public PlayerViewHolder pvh = null;
    public WeiBo orig_weibo = null;

    protected boolean onClickFavorite;

    private Disposable disposable;
    private GiftList giftList;
    private PlayerGiftView playerGiftView;
    JX2PopupObject popup_obj;
    private SendGiftBottomDialog sendGiftBottomDialog;
    private OnekeyShare shareDialog;
    PlaySigtureDialog sig_dialog;
    private boolean hasCallCreateViewIdle = false;
    private SimpleObservable redBagObservable = null;
    private SimpleObservable redBagInfoObservable = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Static flag shared by all instances; it is reset so the next player starts with gift
        // animation on.
        PlayerGiftView.show_anim = true;
        if (mHandler != null) {
            mHandler.removeCallbacks(danMuRunnable);
            mHandler.removeCallbacks(giftDanMuRunnable);
            mHandler.removeCallbacksAndMessages(null);
        }
        // Expects weibo to be set by now, since the close event is tagged with its song name.
        mTimeEventList.addEvent(new TimeEvent("p_entry", "close", weibo.song_name));
        mTimeEventList.postEvents();

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        KShareApplication.getInstance().setPlayerEngineListener(null);
        stopTimer();
        unregisterBroadcastReceiver();
        unregisterReceiver();

        // If the main tab activity is not flagged as running, it is relaunched so closing the
        // player does not leave the app without a main screen.
        if (!PreferencesUtils.loadPrefBoolean(getActivity(),
                MainTabHostActivity.APLICATION_RUNNING, false)) {
            MainTabHostActivity.launch(getActivity());
        }
        // Everything above this line runs on every destroy. The view-bound resources below exist
        // only once the idle view creation has run, so the method returns early when that never
        // happened.
        if (!hasCallCreateViewIdle) {
            return;
        }
        if (playerGiftView != null) {
            playerGiftView.destroy();
        }
        if (player != null) {
            player.getGiftDanMuHandler().release();
            player.getDanMuRecyclerView().stop();
        }
        if (sendGiftBottomDialog != null) {
            sendGiftBottomDialog.destroy();
        }
        if (redBagObservable != null && !redBagObservable.isDisposed())
            redBagObservable.dispose();
        redBagObservable = null;

        if (redBagInfoObservable != null && !redBagInfoObservable.isDisposed())
            redBagInfoObservable.dispose();
        redBagInfoObservable = null;

        releasePlayer();
        if (mHeadView_1 != null) {
            mHeadView_1.removeAllViews();
        }
        mHeadView_1 = null;
        mHeadView_Child_Video = null;
        if (shareDialog != null && shareDialog.isShowing())
            shareDialog.dismiss();
    }

    public void removePlayer() {
        if (player != null) {
            player.getGiftDanMuHandler().release();
            player.getDanMuRecyclerView().stop();
        }
        doFinish();
        // After release the start-play overlay takes over; tapping it builds a new player and
        // restarts the gift danmaku loop.
        releasePlayer();
        app_video_start_play.setVisibility(View.VISIBLE);
        app_video_start_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayZoneFragment zone_fragment = pvh.getZone_fragment();
                if (zone_fragment != null) {
                    zone_fragment.releaseCurPlayView();
                }
                initPlayer();
                mHandler.post(giftDanMuRunnable);
            }
        });
        // Resets the lyric display to time 0 so stale lines are not shown while no player exists.
        LyricController.getInstance().updateByTime(0, false);
    }

    /**
     * Safe to call repeatedly; player is null afterwards either way.
     */
    public void releasePlayer() {
        if (player != null) {
            player.onDestroy();
        }
        player = null;
    }

    @Override
    public void doFinish() {
        // getActivity() can be null once detached, and any failure here is swallowed so the rest
        // of the teardown still runs.
        try {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            Fragment prev = manager.findFragmentByTag("SimplePopupBottomWebView");
            if (prev != null) {
                FragmentTransaction mFragmentTransaction = manager.beginTransaction();
                mFragmentTransaction.remove(prev);
                // Allows state loss because this can run after the activity has saved its state.
                mFragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
        }

        if (popup_obj != null) {
            // The listener is cleared before destory() so the popup cannot call back into this
            // fragment while it is being torn down.
            popup_obj.setPopupListener(null);
            popup_obj.destory();
            popup_obj = null;
        }

        if (sig_dialog != null && sig_dialog.isShowing()) {
            sig_dialog.dismiss();
        }
        if (player != null) {
            player.getPlayer_image_play().cancelTimer();
            player.getPlayer_image_play().destory();
            player.getVideoView().setOnCompletionListener(null);
            ViewParent parent = player.getParent();
            if (parent instanceof ViewGroup) {
                // The player's inner views are detached before the player itself is removed from
                // its parent.
                player.removePlayerView((ViewGroup) parent);
                ((ViewGroup) parent).removeView(player);
            }
        }
        // Stopping the timer also uploads the listen time gathered so far.
        stopTimer();
    }

    private Timer timer;
    private long period = 1000;
    private TimeEventList mTimeEventList = new TimeEventList();
    private long mTotalListen = 0;

    private void startTimer() {
        // Any running timer is stopped first, which uploads its time, so only one timer counts at
        // a time.
        stopTimer();
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread every period ms and counts only while playing. For
                    // example, 45 ticks during playback add 45 × 1000 = 45000 ms.
                    if (player != null && player.isPlaying()) {
                        mTotalListen += period;
                    }
                }
            }, 0, period);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            // Upload happens only when a timer was actually running, so a second stopTimer()
            // uploads nothing.
            uploadListenTime();
        }
    }

    private void initWeiBo(WeiBo bo) {
        // A null argument falls back to the play list's current weibo. If that is also null, all
        // fields keep their previous values.
        if (bo == null) {
            bo = PlayListContorller.getInstance().getCurrPlayWeibo();
        }
        if (bo == null) {
            return;
        }

        try {
            // Works on a clone, so later changes do not touch the caller's object.
            inputWeibo = (WeiBo) bo.clone();
            // For a non-hepai work that replies to another, the replied-to work is shown, but song
            // still comes from bo.
            if ((bo.hepai != 1) && (inputWeibo.replyTo != null)) {
                weibo = inputWeibo.replyTo;
            } else {
                weibo = inputWeibo;
            }
            song = bo.getFanchangSong();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            PlayListUtil.removeSong(
                    cn.symetix.gallavia.playlist.PlayList.InternalPlayListNames.DEFAULT.getId(),
                    bo.getFanchangSong());
            // If cloning fails, the song is dropped from the default list. The activity closes
            // when it was the only item.
            if (adapter.getItemCount() == 1) {
                getActivity().finish();
            } else {
                adapter.removeCurrent();
            }

        }
    }

    private void initGiftList(WeiBo bo) {
        giftList = new GiftList(GiftList.GiftListType.FanChangGiftTopUser);
        giftList.uid = bo.uid;
        giftList.fcid = bo.fcid;
    }

    public void showDowningDialog(String url, String songName) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getActivity(), "下载地址不正确...", Toast.LENGTH_SHORT).show();
            return;
        }
        // Above API 29 the download dialog opens without requesting storage permission. Below
        // that, it opens only after WRITE_EXTERNAL_STORAGE is granted, and a denial or error does
        // nothing.
        if (Build.VERSION.SDK_INT > 29) {
            DownLoadVideoDialog.getInstance(url, songName).show(getChildFragmentManager(), DownLoadVideoDialog.class.getName());
        } else {
            AcTedRxPermission.with(getActivity())
                    .setRationaleTitle(R.string.permission_title)
                    .setRationaleMessage(R.string.permission_storage_message)
                    .setRationaleConfirmText(R.string.permission_confirm)
                    .setDeniedMessage("无存储权限，请在【设置】中开启").setGotoSettingButtonText("设置").setDeniedCloseButtonText("关闭")
                    .setPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
                    .request()
                    .subscribe(new Action1<TedPermissionResult>() {
                        @Override
                        public void call(TedPermissionResult tedPermissionResult) {
                            if (tedPermissionResult.isGranted()) {
                                Session.getSharedSession().whenHasSDCheckAndInitRObjAndProgress();
                                DownLoadVideoDialog.getInstance(url, songName).show(getChildFragmentManager(), DownLoadVideoDialog.class.getName());
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    private void showDeleteWeiBoDialog() {
        String message = "您确定删除该歌曲吗？";
        // The wording depends on weibo, but the delete acts on orig_weibo, and nothing is deleted
        // if that is null.
        if (weibo.isDynamicWeibo()) {
            message = "您确定删除该日常？";
        }
        ((MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setTitle("确定删除？")
                .setMessage(message)
                .setNegativeButtonText(R.string.cancel)
                .setPositiveButtonText(R.string.ok).show())
                .setISimpleDialogListener(new ISimpleDialogListener() {
                    @Override
                    public void onPositiveButtonClicked(int b) {
                        if (orig_weibo != null) {
                            // Marked deleted before the request is sent.
                            orig_weibo.isdeleted = true;
                            orig_weibo.setListener(new WeiboDeleteListener());
                            orig_weibo.deleteWeibo();
                        }
                    }

                    @Override
                    public void onNegativeButtonClicked(int i) {

                    }
                });
    }

    private void removeCurrentWeiBo() {
        getActivity().sendBroadcast(new Intent("BROADCAST_REFRESH_WEIBO_LIST"));
        getActivity().sendBroadcast(new Intent("BROADCAST_MINE_ZUOPING_INFO_CHANGED"));
        // Playback moves to the next item first. The song is removed 100 ms later, and the
        // activity finishes if at most one item remained.
        PlayListUtil.goNext(getActivity());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ULog.out("deletedelte:" + song);
                PlayListUtil.removeSong(cn.symetix.gallavia.playlist.PlayList.InternalPlayListNames.DEFAULT.getId(), song);
                if (adapter.getItemCount() <= 1) {
                    getActivity().finish();
                } else {
                    adapter.removeCurrent();
                }
            }
        }, 100);
    }

    private void setFavoriteState() {
        if (weibo.isfavorited) {
            // Keeps the app-wide favorite tid list in step with weibo.isfavorited, and the
            // contains check prevents duplicates.
            if (!KShareApplication.getInstance().getFavoriteTidList().contains(weibo.tid)) {
                KShareApplication.getInstance().getFavoriteTidList().add(weibo.tid);
            }
        } else {
            if (KShareApplication.getInstance().getFavoriteTidList().contains(weibo.tid)) {
                KShareApplication.getInstance().getFavoriteTidList().remove(weibo.tid);
            }
        }
        // The toast shows only once after a user tap, because the flag is cleared here.
        if (onClickFavorite) {
            onClickFavorite = false;
            Toaster.showShort(getActivity(), weibo.isfavorited ? R.string.favorites_succeed : R.string.favorites_cancel);
        }
    }

}
