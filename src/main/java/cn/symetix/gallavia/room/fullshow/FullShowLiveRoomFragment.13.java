package cn.symetix.gallavia.room.fullshow;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.input.RoomInputFragment;
import cn.symetix.gallavia.room.RoomMessageAdapter;
import cn.symetix.gallavia.room.agora.event.RoomGameBtEvent;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.BaseRoomFragment;
import cn.symetix.gallavia.room.test.LiveCenterGiftView;
import cn.symetix.gallavia.room.test.LiveGiftView;
import cn.symetix.gallavia.room.test.LiveObjectController;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.MarqueeText;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.utils.MicVoiceStatisticsLog;
import cn.symetix.gallavia.utils.NotificationUtils;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.widget.RoomBgPhotoView;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.List;

/**
 * Full-show live room screen. It handles the up-mic prompt and its countdown, mic requests, the
 * notice marquee and which player streams open when room info arrives.
 */
public class FullShowLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener, MicVoiceStatisticsLog.IMicVoiceStatisticsLog, RecordSongStatisticUtil.ICallBack {
    private static String TAG = "FullShowLiveRoomFragment";
    
    // 歌曲控制
    public Song mMicSong;       // 当前正在唱的歌
    /**
     * When true, starting playback opens OBS recording instead of the main media player.
     */
    protected boolean isObs;
    
    // UI控制
    protected List<ArrayListAdapter<BaseMessage>> liveMessageAdapters;
    protected RoomMessageAdapter mRoomMessageAdapter;
    private final UpHostTask up_host_task;
    
    public LiveObjectController mLiveObjectController;
    public FullLiveController mController;
    public Club mGetRelation;
    protected Handler mHandler;
    protected Dialog upMicDialog;
    private TextView roomMicNum;
    protected RoomBgPhotoView room_bg_photo_vw;
    protected FullLiveUserListFragment lianmai_user_frag;
    protected String mMid;
    protected boolean mIsmulti;

    private RoomInputFragment inputFragment;
    Runnable upMicRunnable;
    private Runnable run;
    int isNotShowDownMicToast;
    private SimpleRequestListener mApplyRequestListener;
    
    protected Rtmp.RtmpUrls mAudRtmpUrl;
    protected Rtmp.RtmpUrls mRightAudRtmpUrl;
    
    
    protected Rtmp.RtmpUrls mHostMicRtmpUrl;
    protected Rtmp.RtmpUrls mVIPMicRtmpUrl;
    protected Rtmp.RtmpUrls mRoomHostMicRtmpUrl;

    // 界面控制
    private LiveGiftView mGiftView;
    protected LiveCenterGiftView mCenterGiftView;
    protected TimeEventList mTimeEventList;
    protected void isUpMicDialog(final Song mMicSong, final String media, final String mid) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The current user already holds the host mic, so no prompt is shown. The counter is
        // raised before the down-mic message is sent.
        if (isSupportHostMic() && isOnMic() && isHostMic(Session.getCurrentAccount().uid)) {
            isNotShowDownMicToast++;
            downMicMessage(null, null, mid, false);
            return;
        }

        // （弹窗）保存用户在上麦时，input是否visible
        long currentMillis = 0;
        if (inputFragment != null && inputFragment.isVisible()) {
            currentMillis = System.currentTimeMillis();
        }
        backToCurrentActivity();
        ULog.d(TAG, "录制端 赋值 mMicSong：" + mMicSong);

        this.mMicSong = mMicSong;
        // An older prompt's countdown is removed before that prompt is dismissed, so the old
        // runnable stops ticking. Dismissing it still runs the old dialog's dismiss listener.
        if (upMicDialog != null && upMicDialog.isShowing()) {
            if (upMicRunnable != null) {
                mHandler.removeCallbacks(upMicRunnable);
            }
            upMicDialog.dismiss();
        }
        upMicRunnable = null;
        upMicDialog = null;

        this.mMid = mid;
        this.mIsmulti = false;

        // 收起输入法
        KShareUtil.hideSoftInputFromActivity(getActivity());
        
        Room lroom = getRoom();
        String icon = (lroom == null ? null : lroom.pic_small);
        // When this returns true the prompt is handled elsewhere and no dialog is built. mMicSong
        // and mMid are already stored at this point.
        if (checkUpMicActivity(media, mid, UpMicTipActivity.Type.up_mic, icon)) {
            return;
        }

        upMicDialog = new Dialog(getActivity());
        upMicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (upMicDialog.getWindow() != null) {
            upMicDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            upMicDialog.getWindow().setType(WindowManager.LayoutParams.FIRST_SUB_WINDOW);
        }
        // Every close path ends here, because cancel() also dismisses. That covers the start
        // button, give-up, the timeout and a dismiss from a mic-count message. The host task is
        // posted unless it reports itself invalid.
        upMicDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!up_host_task.invalid()) {
                    up_host_task.post();
                }

            }
        });

        final View view = upMicDialog.getLayoutInflater().inflate(R.layout.dialog_is_up_mic_v4, null);

        TextView tvUpTitle = (TextView) view.findViewById(R.id.dialog_up_title);
        if (tvUpTitle != null && getRoom() != null) {
            if (getRoom().isLongMic()) {
                tvUpTitle.setText(R.string.roomshow_up_mic_tip);
            } else {
                tvUpTitle.setText(R.string.room_up_mic_tip);
            }
        }
        
        view.findViewById(R.id.mic_give_up).setOnClickListener(new DownMicOnClickListener(upMicDialog, currentMillis, mid, false));
        
        View ModeView = view.findViewById(R.id.btn_mode_start);
        ModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upMicDialog.cancel();
                doUpmic(media);
                FullShowLiveRoomFragment.this.changeGameBtStatus(new RoomGameBtEvent());
            }
        });

        upMicDialog.setContentView(view);
        upMicDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        upMicDialog.setCanceledOnTouchOutside(false);
        // Consuming every key, back included, together with no outside-touch cancel means the
        // prompt closes only through its buttons, the countdown or code.
        upMicDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        upMicDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Only cancel() removes the countdown. A plain dismiss() leaves it ticking until
                // it reaches 0, and then it does nothing because the dialog is no longer showing.
                mHandler.removeCallbacks(upMicRunnable);
            }
        });
        if (upMicDialog.isShowing()) {
            upMicDialog.cancel();
        } else {
            upMicDialog.show();
        }

        // Countdown for the up-mic prompt. Each tick shows the value and then decrements, so the
        // text reads 15, 14 … 0 over about 15 seconds. The run that sees 0 dismisses the dialog
        // and calls downMic(true, mid), but only while the dialog is still showing and the
        // activity is alive. It does not repost itself.
        upMicRunnable = new Runnable() {
            private int time = 15;

            @Override
            public void run() {
                TextView countDownTxt = (TextView) view.findViewById(R.id.mic_count_down);
                countDownTxt.setText(String.format(getString(R.string.room_up_mic_count_down), time));

                if (time == 0) {
                    ULog.d("upMicDialog", "dialog: " + upMicDialog);
                    if (upMicDialog != null && upMicDialog.isShowing() && getActivity() != null
                            && !getActivity().isFinishing()) {
                        upMicDialog.dismiss();
                        downMic(true, mid);
                        
                    }
                    mHandler.removeCallbacks(this);
                } else {
                    time--;
                    mHandler.postDelayed(this, 1000);
                }
            }
        };
        // Zero delay runs the first tick at once, so the count shows 15 as soon as the dialog
        // opens.
        mHandler.postDelayed(upMicRunnable, 0);
    }

    protected void doUpmic(String media) {
        KShareUtil.closeFragment(getActivity());
        SimpleMessage message = new SimpleMessage(SimpleMessage.SimpleType.Message_Media, getRoom());
        MobclickAgent.onEvent(getActivity(), "ShangMaiSuccessed");
        
        // Only "video", in any case, gives video. Null, empty or any other value gives audio.
        if (!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video")) {
            message.mMedia = "video";
        } else {
            message.mMedia = "audio";
        }

        String isLong = "";
        if (getRoom().isLongMic()) {
            isLong = "long";
        }
        // The click event is logged before the socket message is sent, tagged "long" for long-mic
        // rooms and "" otherwise.
        mTimeEventList.addEvent(new TimeEvent("rm_upclick", "begin", isLong));
        sendSocketMessage(message);
        
        // The notification is cleared only while the fragment is attached to a live activity.
        if (getActivity() != null && !getActivity().isFinishing() && this.isAdded()) {
            NotificationUtils.cancelNotifcation(getActivity());
        }
    }

    protected void doMultiUpMic(String media) {
        KShareUtil.closeFragment(getActivity());
        SimpleMessage message = new SimpleMessage(SimpleMessage.SimpleType.Message_MultiMedia, getRoom());
        if (!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video")) {
            message.mMedia = "video";
        } else {
            message.mMedia = "audio";
        }

        sendSocketMessage(message);
        if (getActivity() != null && !getActivity().isFinishing() && this.isAdded()) {
            NotificationUtils.cancelNotifcation(getActivity());
        }
    }

    public void callDownMic() {
        // Only acts when a recorder exists, using the mid and multi flag saved by the last prompt.
        if (this.mLiveObjectController.haveRecorder()) {
            downMic(true, null, MicMessage.CannelMicAction.OnLine, mMid, mIsmulti);
        }
    }

    public void stopUpPullStream() {
        if (mLiveObjectController != null) {
            mLiveObjectController.destory();
        }
    }

    boolean hasGetNotify;

    private void initNotifyForApply() {
        if (hasGetNotify) {
            return;
        }
        // The flag is set before the checks. The count is requested at most once per fragment,
        // even when the first call returns early for an anonymous or non-admin user.
        hasGetNotify = true;
        Account me = Session.getCurrentAccount();
        if (me == null || me.isAnonymous()) {
            return;
        }

        if (!RoomUtils.isAdminUser(getRoom(), me.uid, false)) {
            return;
        }
        
        Account account = new Account();
        account.uid = me.uid;
        account.setListener(mApplyRequestListener);
        // With no room, an empty rid is sent.
        account.updateNotifyNum(getRoom() == null ? "" : getRoom().rid);
    }
    
    protected void showRoomInfo(Room lroom) {
        this.showRoomInfo(lroom, false, false);
        // Someone other than this user holds the mic, so the local preview is closed.
        if (lroom.micUser != null && !Session.isMe(lroom.micUser.mUid) && this.isPreviewing()) {
            this.closePreview();
        }
    }
    
    protected void showPlayerInfo(User mLiveUser, boolean flip) {
        if(mController != null) mController.showPlayInfo(mLiveUser, flip);
        // Gifts shown for the previous player are cleared whenever the player info changes.
        if(mGiftView != null) {
            mGiftView.cleanGifts();
            mGiftView.cleanAimaGifts();  
        }
        if (mCenterGiftView != null) mCenterGiftView.cleanGifts();
    }
    
    protected void showSecondaryPlayerInfo(User mLiveUser) {
        // 关闭连麦选歌
        if (lianmai_user_frag != null) {
            // A failed pop is ignored, and the reference is cleared either way.
            try {
                KShareUtil.pop(lianmai_user_frag, getChildFragmentManager());
            } catch (Exception ex) {
            }
            lianmai_user_frag = null;
        }
        if(mController != null) mController.showSecondaryPlayInfo(mLiveUser);
    }
    
    private void updateNotice(Room room, boolean isfirstInto) {
        if (getRoom() == null) {
            return;
        }
        if (isFinishing()) {
            return;
        }

        TextView room_notice = (TextView) findViewById(R.id.room_notice);
        MarqueeText room_notice_layout = (MarqueeText) findViewById(R.id.room_notice_layout);

            // The notice is hidden when the marquee text is empty or marquee_enable is not 1.
            if (TextUtils.isEmpty(getRoom().marquee_text) || room.marquee_enable != 1) {
                room_notice.setVisibility(View.GONE);
            } else {
                // INVISIBLE, not VISIBLE, when the notice was hidden. The view takes up its space
                // while the scroll is started.
                if (room_notice.getVisibility() != View.VISIBLE) {
                    room_notice.setVisibility(View.INVISIBLE);
                }

                // The same text returns early so a running scroll is not restarted.
                if (getRoom().marquee_text.equalsIgnoreCase(room_notice.getText().toString())) {
                    return;
                }

                room_notice.setText(getRoom().marquee_text);

                // The pixel width of the text sets the scroll distance.
                int dd = (int) room_notice.getPaint().measureText((String)room_notice.getText().toString());
                room_notice_layout.startScroll(dd);
            }
    }
    
    protected void showRoomInfo(final Room lroom, final boolean isStart, final boolean fromRecord) {
        if (lroom == null)
            return;

        // Runs one second later and reads getRoom() at that time, not lroom.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateNotice(getRoom(), false);
            }
        }, 1000);

        // 加载频道信息
        if(getRoom().isClubRoom()) {
            // The relation is fetched only once; after that mGetRelation stays set.
            if (mGetRelation == null) {
                mGetRelation = new Club(getRoom().mClub.mId);
                mGetRelation.group_id = getRoom().mClub.group_id;
                mGetRelation.getRelation();
            }

            initNotifyForApply();
        }

        if (null != this.mRoomMessageAdapter) {
            this.mRoomMessageAdapter.setRoomClass(getRoom().getRoomClass());
        }

        if (liveMessageAdapters != null) {
            for (int i = 0; i < liveMessageAdapters.size(); i++) {
                // Every adapter in the list must be a RoomMessageAdapter, or this cast throws
                // ClassCastException.
                RoomMessageAdapter ddadapter = (RoomMessageAdapter) liveMessageAdapters.get(i);
                if (ddadapter != null) {
                    ddadapter.setRoomClass(getRoom().getRoomClass());
                }
            }
        }

        if(mController != null) mController.showRoomInfo(LiveRoomShareObject.getInstance().getRoom2(getActivity()));

        // Playback, the timer and the host mic streams are set up only when called from the record
        // side.
        if (fromRecord) {

            if (lroom.micUser != null) {

                // With no accompaniment or a bztime of 0 or less, this returns early. Playback
                // setup, host mic setup and the mic count update below are all skipped.
                if (lroom.micUser.mBanzou == null || lroom.micUser.mBanzou.bztime <= 0) {

                    return;
                }
                User mmicUser = LiveRoomShareObject.getInstance().getMicUser();
                // 判断缓存的麦上用户是否已更换
                if (mmicUser == null) {
                    LiveRoomShareObject.getInstance().setMicUser(lroom.micUser);
                } else if (!mmicUser.mUid.equalsIgnoreCase(lroom.micUser.mUid)) {
                    LiveRoomShareObject.getInstance().setMicUser(lroom.micUser);
                }

                // 更新录制端相应用户数据
                processRecorderUser(LiveRoomShareObject.getInstance().getMicUser());
                if (isStart) {
                    // In OBS mode the preview and the player at index -1 are closed before OBS
                    // recording opens.
                    if (isObs) {
                        closePreview();
                        closeMediaPlayer(-1);
                        openRecordObs(this.mAudRtmpUrl);
                    } else {
                        // 打开主麦
                        openMediaPlayer(this.mAudRtmpUrl, 0);
                    }

                    if (this.mRightAudRtmpUrl != null) {
                        // 打开副麦
                        openMediaPlayer(this.mRightAudRtmpUrl, 1);

                        User user = new User();
                        user.mUid = this.mRightAudRtmpUrl.uid;

                        LiveRoomShareObject.getInstance().setMicRightUser(user);

                        Account account = LiveRoomShareObject.getInstance().mMicRightUser.getAccount();

                        // The reply is applied only while the activity is alive and its uid still
                        // matches the current secondary user. A late reply for a previous
                        // secondary user is dropped.
                        account.setListener(new SimpleRequestListener() {
                            @Override
                            public void onRequestFinished(RequestObj reqObject) {
                                super.onRequestFinished(reqObject);
                                if (getActivity() == null) {
                                    return;
                                }
                                if (getActivity().isFinishing()) {
                                    return;
                                }

                                if (reqObject instanceof Account) {
                                    Account acc = (Account) reqObject;

                                    if (LiveRoomShareObject.getInstance().mMicRightUser != null && acc.uid
                                        .equalsIgnoreCase(LiveRoomShareObject.getInstance().mMicRightUser.mUid)) {
                                        LiveRoomShareObject.getInstance().setMicRightUser(User.getUser(acc));

                                        showSecondaryPlayerInfo(LiveRoomShareObject.getInstance().mMicRightUser);
                                    }
                                }
                            }
                        });

                        account.getUserDialogInfo();

                        // 显示副麦用户信息
                        this.showSecondaryPlayerInfo(user);
                    }


                    mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Primary,
                            LiveRoomShareObject.getInstance().getMicUser());

                    changeRoomGameEvent(true, true);

                    this.showPlayerInfo(lroom.micUser, false);
                    FirstCache();
                }

                // The timer restarts only when the accompaniment id is not "0".
                if (lroom.micUser.mBanzou != null && !"0".equals(lroom.micUser.mBanzou.bzid)) {

                    mController.stopTimer();
                    mController.beginTimer(lroom.micUser.mBanzou.bztime, lroom.escaped, lroom.totalescaped);
                    this.room_bg_photo_vw.setTimeTvState(0);
                }

            } else {

                this.showPlayerInfo(null, false);
            }

            String currentId = Session.getCurrentAccount().uid;

            if (lroom.isSupportHostMic()) {
                mController.setHostMic(lroom.hostMicer, false);

                // The host mic stream opens only when another user is on it and its URL is known.
                if (lroom.hostMicer != null && lroom.hostMicer.isOnHostMic && !TextUtils.equals(currentId, lroom.hostMicer.mUid) && mHostMicRtmpUrl != null) {
                    openMediaPlayer(mHostMicRtmpUrl,LiveObjectController.LiveObjectIndex.HostMic.getIndex());
                }
            } else {

                mController.setHostMic(null, false);
            }


            // The findUserIndex check keeps a stream from opening twice for a user who is already
            // in a slot. Streams from the current user are never played back.
            if (lroom.isSupportGuestMic() && lroom.guestMicer!= null && lroom.guestMicer.isOnHostMic && !TextUtils.equals(currentId, lroom.guestMicer.mUid) && mVIPMicRtmpUrl != null && mLiveObjectController.findUserIndex(lroom.guestMicer.mUid) == null) {
                openMediaPlayer(mVIPMicRtmpUrl,LiveObjectController.LiveObjectIndex.GuestMic.getIndex());
            }

            if (lroom.ownerMicer != null && lroom.ownerMicer.isOnHostMic && !TextUtils.equals(currentId, lroom.ownerMicer.mUid) && mRoomHostMicRtmpUrl != null && mLiveObjectController.findUserIndex(lroom.ownerMicer.mUid) == null) {
                openMediaPlayer(mRoomHostMicRtmpUrl,LiveObjectController.LiveObjectIndex.OwnerMic.getIndex());
            }

        }

        if(mController != null &&  lroom != null) {
            mController.setHostMic(lroom.guestMicer, LiveObjectController.LiveObjectIndex.GuestMic);
            mController.setHostMic(lroom.ownerMicer, LiveObjectController.LiveObjectIndex.OwnerMic);
        }


        String Micnt = this.getRoom().micnt;

        roomMicNum.setText(Micnt);

    }

    protected void micMessageNotify(LiveMessage msg) {
        if (msg instanceof MicMessage) {
            MicMessage micMessage = (MicMessage) msg;
            // "-1" keeps the previous count; any other value replaces it.
            if (!"-1".equalsIgnoreCase(micMessage.micNum)) {
                getRoom().micnt = micMessage.micNum;
            }
            
            roomMicNum.setText(getRoom().micnt);
            refreshMicList();
            // "0" means no mic slots are left.
            if ("0".equals(micMessage.micNum)) {
                // 没麦位了，关闭上麦弹窗

                if (upMicDialog != null && upMicDialog.isShowing()) {
                    upMicDialog.dismiss();
                }
            }
        }
    }

    protected void doGetMicAction(final Intent data) {
        if (data == null) {
            return;
        }
        String action = data.getAction();
        if (!TextUtils.isEmpty(action) && action.equals("get_mic_notify_broadcast")) {
            Song song = (Song) data.getSerializableExtra("song");
            String media = data.getStringExtra("media");
            // The media extra is cleared after reading, so a reused intent does not carry it
            // again.
            data.putExtra("media", "");
            // 如果在麦上，这个接口就是修改歌曲的
            if (this.isHostMic() && !this.getRoom().isLongMic()) {
                mLiveObjectController.changeSong(song);
                mController.changeSong(song);
                mLiveObjectController.setRecordSongOnOrOff(true);

                backToCurrentActivity();
                return;
            }
            if (this.getRoom().isLongMic() && mController != null) {
                mLiveObjectController.changeSong(song);
                mController.changeSong(song);
                LiveObjectController.LiveObjectIndex index = mLiveObjectController.findRecorderIndex();
                User user = mLiveObjectController.getUser(index);
                // ChangeBanzou is sent only when the recorder sits in the primary slot and has a
                // user.
                if (index == LiveObjectController.LiveObjectIndex.Primary && user != null) {
                    final MicMessage msg = new MicMessage(MicMessage.MicType.ChangeBanzou, getRoom());
                    msg.mBzid = song.bzid;
                    msg.mSongId = song.uid;
                    msg.mMicId = user.mMicId;
                    // Local songs also carry name, singer and duration in the message.
                    if (song.isLocal) {
                        msg.mSongName = song.name;
                        msg.mSongArtist = song.singer;
                        msg.mSongDuration = song.mDuration;
                    }
                    sendSocketMessage(msg);
                }
            } else {
                if (mTimeEventList != null) {
                    String isLong = "";
                    if (getRoom().isLongMic()) {
                        isLong = "long";
                    }
                    // Any non-empty media other than "audio" is logged as video; null or empty
                    // media is logged as audio.
                    if (!TextUtils.isEmpty(media) && !media.equals("audio"))
                        mTimeEventList.addEvent(new TimeEvent("rm_video", "begin", isLong));
                    else
                        mTimeEventList.addEvent(new TimeEvent("rm_audio", "begin", isLong));
                }
                reqMic(song, media);
            }
            backToCurrentActivity();
        } else if (!TextUtils.isEmpty(action) && action.equals("get_show_mic_notify_broadcast")) {
            String media = data.getStringExtra("media");
            // A show-mic broadcast only forwards its media to the room, with no song handling.
            RoomUtil.sendMessage(media, getRoom(), getSocketRouter());
            return;
        }
    }

    protected void reqMic(Song song, String media) {
        // Passes 0 as the third argument.
        reqMic(song, media, 0);
    }
}
