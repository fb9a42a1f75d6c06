package cn.symetix.gallavia.room.fullshow;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import cn.gallavia.blackbeauty.main.jingxuan.utils.GlideBlurTransformation;
import cn.gallavia.blackbeauty.room.game.fans.FansEvent;
import cn.gallavia.blackbeauty.room.game.fans.fragment.TaskFragment;
import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.PlayImageViewEvent;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.room.DialogPkResults;
import cn.symetix.gallavia.room.enums.PreviewStatus;
import cn.symetix.gallavia.room.message.Banzou;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.RoomGamePhizMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.Trtc;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.LiveCenterGiftView;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.SimpleWebViewFragment;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.LocalSongUtils;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.widget.AnchorRankView;
import cn.symetix.gallavia.widget.AnnualView;
import cn.symetix.gallavia.widget.FansView;
import cn.symetix.gallavia.widget.RoomBgPhotoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener,ISimpleDialogListener, MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack{

    private static String TAG = "FullShowLiveRoomFragment";
    GiftWishManager wishManager;

    View countDownLayout;
    ImageView countDownView;
    View countDownOvalBg;
    private int mBeginCount;
    private boolean hasSendTimeCountMessage;
    private Disposable disposableSendMessage;

    protected boolean mClearScreen;

    public LiveObjectController mLiveObjectController;

    public FullLiveController mController;

    protected LiveCenterGiftView mCenterGiftView;

    /*
     * 组件View
     */
    protected RoomBgPhotoView room_bg_photo_vw;
    protected AnchorRankView anchor_rank_vw;

    private TaskFragment taskFragment;
    RoomFloatGameViewContainer floatGameViewContainer;

    public ArrayList<Song> upMicSongList;

    private User mRecorderUser;
    protected Rtmp mPubRtmp;
    protected Trtc mPubTrtc;
    private PreviewStatus mPreviewStatus;
    private ImageView full_room_down_dim_bg;

    /**
     * 房间针对不同game类型显示Game
     */
    protected void showFansIfNeed() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (floatGameViewContainer == null) {
            return;
        }

        // A room without a fans group removes the fans panel. Otherwise the panel is added, its
        // progress is refreshed and taskFragment is created the first time it is needed.
        if (getRoom() == null || getRoom().fansGroup == null) {
            floatGameViewContainer.delete(LiveGameMessage.GameType.FANS);
        } else {
            if (taskFragment == null) {
                taskFragment = TaskFragment.Companion.getInstance();
            }
            floatGameViewContainer.add(LiveGameMessage.GameType.FANS);
            FansView fansView = floatGameViewContainer.getFansView();
            if (fansView != null) {
                fansView.updateProgress(getRoom().fansGroup);
                fansView.setOnClickListener(view->{
                    // Anonymous accounts are sent to login instead of the fans group page.
                    if (Session.getCurrentAccount().isAnonymous()) {
                        LoginByThirdActivity.launch(getContext(), getActivity().getClass().getSimpleName());
                    }else{
                        GuangChang.Item curItem  = URLUtils.parseUrlToItem(getRoom().fansGroup.getUrl());
                        UIUtils.GuangChangItemEntryReal(getActivity(), curItem, true, false);
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openFansGroupPage(FansEvent event) {
        // Reuses the fans view click handler, so the login check above also applies here.
        if (event != FansEvent.OPEN_FANS_DIALOG) {
            return;
        }
        if (floatGameViewContainer == null) {
            return;
        }
        FansView fansView = floatGameViewContainer.getFansView();
        if (fansView != null) {
            fansView.performClick();
        }
    }

    protected void showAnnualIfNeed() {
        if (floatGameViewContainer == null)
            return;
        if (getRoom() == null || getRoom().annual == null) {
            floatGameViewContainer.delete(LiveGameMessage.GameType.ANNUAL);
        } else {
            // The annual panel is only shown in long-mic rooms. It is removed in every other case,
            // even when annual data exists.
            if (!getRoom().isLongMic()){
                floatGameViewContainer.delete(LiveGameMessage.GameType.ANNUAL);
            }else{
                floatGameViewContainer.add(LiveGameMessage.GameType.ANNUAL);
                AnnualView annualView = floatGameViewContainer.getAnnualView();
                if (annualView != null) {
                    annualView.updateProgress(getRoom().annual);
                }
                setRoomActivityEvent(getRoom().annual.getEvent());
            }
        }
    }

    protected void showAnchorRank() {
        // Only ever shows the rank view; it is never hidden here.
        if (mController.isPlayClient()) {
            anchor_rank_vw.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFansEvent(FansEvent event) {
        switch (event) {
            case ON_ATTENTION_CLICK:

                if (floatGameViewContainer == null)
                    return;
                FansView fansView = floatGameViewContainer.getFansView();
                if (fansView != null) {
                    fansView.performClick();
                }
                break;
            case REFRESH_LIVE_INFO:
                if(mLiveObjectController == null)
                    return;
                // Refreshes only the slots that currently hold a live object, primary and
                // secondary each on their own.
                if(mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary) != null){
                    mController.showPlayInfo(LiveRoomShareObject.getInstance().getMicUser(),false);
                }
                if(mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Secondary) != null){
                    mController.showSecondaryPlayInfo(LiveRoomShareObject.getInstance().mMicRightUser);
                }
                break;
            case GOTO_FANS_TASK_PAGE:
                // The page opens for the owner uid with the extra jumpto parameter and slides up
                // inside R.id.container.
                String url = SimpleWebView.appendParam(UrlConfig.urlForApiKey(
                        APIKey.APIKey_FANS_LIST_URL), "uid",
                        LiveGameUtil.getOwnerUid(getContext()));
                url = SimpleWebView.appendParam(url, "jumpto", "50");
                SimpleWebView.SimpleWebViewParams params = new SimpleWebView.SimpleWebViewParams().url(url).directFragment(true).titleTransparent(true);
                SimpleWebViewFragment fragment = SimpleWebViewFragment.newInstance(params);
                KShareUtil.pushFromBottom(getChildFragmentManager(), fragment, R.id.container);
                break;
        }
    }


    private void addGameMsgToAdpter(RoomGamePhizMessage msg) {
        // Public and Hanhua messages go to list 0 and TalkTo messages go to list 1. Other panels
        // are ignored.
        switch (msg.mPanel) {
            case Public:
                this.addMessageToAdapter(0, msg, true);
                break;
            case TalkTo:
                this.addMessageToAdapter(1, msg, true);
                break;
            case Hanhua:
                this.addMessageToAdapter(0, msg, true);
                // A Hanhua message also plays the centre animation as a HanHua gift, unless the
                // screen is cleared or the view is absent.
                Gift gift = new Gift();
                gift.mType = Gift.GiftType.HanHua;
                GiftMessage giftMsg = new GiftMessage(
                        GiftMessage.GiftMessageType.Message_Gift, getRoom());
                giftMsg.mFrom = msg.from;
                giftMsg.mText = msg.text;
                if (mCenterGiftView != null && !mClearScreen) {
                    mCenterGiftView.playGiftAnim(
                            LiveRoomShareObject.getInstance().mConfigProgram,
                            gift, giftMsg);
                }
                break;
        }
    }

    protected void processRecorderUser(User user) {
        // Once the recorder is the current account, later calls keep it and ignore the new user.
        if (mRecorderUser != null
                && mRecorderUser.mUid
                .equalsIgnoreCase(Session.getCurrentAccount().uid)) {
            return;
        }
        mRecorderUser = user;
    }

    private void showUserScoreDialog(User toUser) {
        if (toUser == null)
            return;

        new DialogPkResults(getActivity(),toUser,getRoom()).showDialog();
    }

    /**
     * Shows a 3-2-1 countdown, then sends sendMessage over the socket once. If the countdown
     * layout is not in the view tree, nothing is shown and nothing is sent.
     */
    private void startTimeCountSendMessage(LiveMessage sendMessage) {
        if (countDownLayout == null) {
            countDownLayout = this.findViewById(R.id.live_record_count_time_layout);
            if (countDownLayout == null)
                return;
            countDownOvalBg = this.findViewById(R.id.record_count_down_oval_bg);
            countDownView = (ImageView) this.findViewById(R.id.record_count_down);
        }
        // A new call cancels any countdown still running, so only the last message passed in is
        // sent; the earlier one is dropped.
        if (disposableSendMessage != null && !disposableSendMessage.isDisposed()) {
            disposableSendMessage.dispose();
        }
        // Each digit pops from 0.9 to 1.0 alpha and 1.0 to 1.2 scale, then shrinks and fades to
        // zero within 500 ms, half of each one-second tick.
        ObjectAnimator.ofFloat(countDownView, "alpha", 0.9f, 1.0f, 0.0f).setDuration(500).start();
        ObjectAnimator.ofFloat(countDownOvalBg, "alpha", 0.9f, 1.0f, 0.0f).setDuration(500).start();

        ObjectAnimator.ofFloat(countDownView, "scaleX", 1.0f, 1.2f, 0.0f).setDuration(500).start();
        ObjectAnimator.ofFloat(countDownOvalBg, "scaleX", 1.0f, 1.2f, 0.0f).setDuration(500).start();
        ObjectAnimator.ofFloat(countDownView, "scaleY", 1f, 1.2f, 0.0f).setDuration(500).start();
        ObjectAnimator.ofFloat(countDownOvalBg, "scaleY", 1f, 1.2f, 0.0f).setDuration(500).start();

        countDownView.setImageResource(R.drawable.bg_record_three);
        countDownLayout.setVisibility(View.VISIBLE);
        countDownOvalBg.setVisibility(View.VISIBLE);
        countDownView.setVisibility(View.VISIBLE);
        mBeginCount = 3;
        // Reset together with mBeginCount so a restarted countdown can send again.
        hasSendTimeCountMessage = false;


        // The first tick fires at 0 ms. Ticks at 0, 1 and 2 s show three, two and one, with
        // mBeginCount going 3, 2, 1 and then 0. The tick at 3 s sends and stops, about three
        // seconds after the call.
        disposableSendMessage = Observable.interval(0,1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                if (countDownView == null)
                    return;
                if (mBeginCount == 3) {
                    countDownView.setImageResource(R.drawable.bg_record_three);
                } else if (mBeginCount == 2) {
                    countDownView.setImageResource(R.drawable.bg_record_two);
                } else if (mBeginCount == 1) {
                    countDownView.setImageResource(R.drawable.bg_record_one);
                } else if (mBeginCount <= 0){
                    // Guards against a second send if another tick arrives before the disposal
                    // takes effect.
                    if(!hasSendTimeCountMessage){
                        sendSocketMessage(sendMessage);
                        hasSendTimeCountMessage = true;
                    }
                    stopTimeCountSendMessage();
                    // Pinned to 0 so the decrement below leaves it negative and any later tick
                    // stays in this branch.
                    mBeginCount = 0;
                }

                mBeginCount--;

                ObjectAnimator.ofFloat(countDownView, "alpha", 0.9f, 1.0f, 0.0f).setDuration(500).start();
                ObjectAnimator.ofFloat(countDownOvalBg, "alpha", 0.9f, 1.0f, 0.0f).setDuration(500).start();

                ObjectAnimator.ofFloat(countDownView, "scaleX", 1.0f, 1.2f, 0.0f).setDuration(500).start();
                ObjectAnimator.ofFloat(countDownOvalBg, "scaleX", 1.0f, 1.2f, 0.0f).setDuration(500).start();
                ObjectAnimator.ofFloat(countDownView, "scaleY", 1f, 1.2f, 0.0f).setDuration(500).start();
                ObjectAnimator.ofFloat(countDownOvalBg, "scaleY", 1f, 1.2f, 0.0f).setDuration(500).start();
            }
        });
    }

    /**
     * Hides the views only while visible, so a second call does nothing more.
     */
    private void stopTimeCountSendMessage() {
        if (disposableSendMessage != null && !disposableSendMessage.isDisposed()) {
            disposableSendMessage.dispose();
        }
        if (countDownLayout != null && countDownLayout.getVisibility() == View.VISIBLE) {
            countDownLayout.setVisibility(View.GONE);
            countDownView.setVisibility(View.GONE);
            countDownOvalBg.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayImageViewEvent(PlayImageViewEvent event) {

        // A room background takes priority. The blurred image is shown only when the room has no
        // background and the event carries a non-empty URL.
        if (RoomUtils.hasRoomBg(getRoom())) {
            full_room_down_dim_bg.setImageDrawable(null);
            full_room_down_dim_bg.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(event.getImageUrl())) {
                full_room_down_dim_bg.setImageDrawable(null);
                full_room_down_dim_bg.setVisibility(View.GONE);
            } else {
                if (full_room_down_dim_bg.getVisibility() == View.GONE) {
                    full_room_down_dim_bg.setVisibility(View.VISIBLE);
                }
                Glide.with(getActivity()).load(event.getImageUrl()).apply(RequestOptions.bitmapTransform(new GlideBlurTransformation(getActivity()))).into(full_room_down_dim_bg);
            }
        }
    }

    protected void onChangeMicAfter(MicMessage micMessage) {
        // Acts only when a user left the mic. It clears the blurred image and the photo view, and
        // falls back to the room background when no video object is playing.
        if (micMessage.mDownUser != null) {
            if (full_room_down_dim_bg != null) {
                full_room_down_dim_bg.setImageDrawable(null);
                full_room_down_dim_bg.setVisibility(View.GONE);
            }
            room_bg_photo_vw.setTimeTvState(View.INVISIBLE);
            room_bg_photo_vw.setVisibility(View.GONE);
            if (mLiveObjectController != null && !mLiveObjectController.hasVideoObj()) {
                isShowRoomBg(true);
            }
        }
    }

    protected void onGiftMessage(GiftMessage payMsg) {
        Room room = getRoom();
        if (room == null)
            return;
        // The message value replaces the room's today_gift before the hot info is redrawn from it.
        room.today_gift = payMsg.today_gift;
        if (mController != null) {
            mController.updateRoomHotInfo();
        }
        if (wishManager != null) {
            wishManager.onGift(payMsg);
        }
    }

    protected void processOpenMic(MicMessage mic) {

        if (mic == null) {
            return;
        }
        // Stored before the waiting check, so the publish endpoints are kept even when the method
        // returns early.
        mPubRtmp = mic.mRtmp;
        mPubTrtc = mic.mTrtc;
        // mPreviewStatus must be set before this runs. While waiting, a Req_Mic status becomes
        // Open_Mic and any other waiting status is left as is. Either way no song is resolved.
        if (mPreviewStatus.isWaitingMessage()) {
            if (mPreviewStatus == PreviewStatus.Req_Mic) {
                mPreviewStatus = PreviewStatus.Open_Mic;
            }
            return;
        }
        ULog.d(TAG, "mic.mBanzou：" + mic.mBanzou);
        // Songs are only resolved when the mic message carries a non-empty accompaniment id.
        if (mic.mBanzou != null && !TextUtils.isEmpty(mic.mBanzou.bzid)) {
            Song song = null;
            if (upMicSongList != null) {
                // Matches a queued song by song uid when the message has one, otherwise by bzid.
                // The match is removed so it is not reused by a later mic. The break right after
                // remove keeps the for-each from iterating a modified list.
                for (Song s : upMicSongList) {
                    if (TextUtils.isEmpty(mic.mSongId)) {
                        // Use bzid
                        if (mic.mBanzou.bzid
                                .equalsIgnoreCase(s.bzid)) {
                            upMicSongList.remove(s);
                            song = s;
                            break;
                        }
                    } else {
                        // Use song uid
                        if (mic.mSongId.equalsIgnoreCase(s.uid)) {
                            upMicSongList.remove(s);
                            song = s;
                            break;
                        }
                    }
                }
            }
            // Fallback order: queued list, then downloaded song by the same key, then the local
            // song file (only with a song id), then the chorus selection.
            if (song == null) {
                if (TextUtils.isEmpty(mic.mSongId)) {
                    song = Channel.getDownloadSong(mic.mBanzou.bzid);
                } else {
                    song = Channel.getDownloadSong(mic.mSongId);
                }
            }
            if (song == null && !TextUtils.isEmpty(mic.mSongId)) {
                String path = Song.getLocalSongUID(mic.mSongId);
                song = LocalSongUtils.getLocalSong(getActivity(),
                        path);
            }

            // In a chorus room with no selected song, a bare Song is built from the chorus
            // accompaniment. A local accompaniment is flagged with hashc 1 and isLocal.
            if (song == null) {
                RoomHCInfo info = RoomHCInfo.get();
                if (info.isHC()) {
                    if (RoomHCInfo.get().selected_song != null) {
                        song = RoomHCInfo.get().selected_song;
                    }else{
                        Banzou banzou = info.banzou;

                        song = new Song();
                        song.bzid = banzou.bzid;
                        if (banzou.isLocal()) {
                            song.hashc = 1;
                            song.isLocal = true;
                        }
                    }
                }
            }
            // Long-mic rooms open the up-mic dialog even when no song was found. Other rooms need
            // a song, or the user is told to go up mic again.
            if(getRoom().isLongMic()){
                isUpMicDialog(song, mic.mMedia,mic.mMicId);
            }else{
                if (song != null) {
                    isUpMicDialog(song, mic.mMedia,mic.mMicId);
                } else {
                    Toaster.showLong(getActivity(),getResources().getString(R.string.song_deleted_please_up_mic));
                }
            }
        }
    }

}
