package cn.symetix.gallavia.room.test;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;
import cn.gallavia.blackbeauty.widgets.DragFloatingButton;
import cn.symetix.gallavia.widget.TabPageIndicator;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.input.RoomInputFragment;
import cn.symetix.gallavia.room.message.MicMessage.CannelMicAction;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.SimpleMessage.SimpleType;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveController.LiveControllerType;
import cn.symetix.gallavia.room.test.LiveObject.LiveObjectType;
import cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex;
import cn.symetix.gallavia.utils.NotificationUtils;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.RoomExtends;
import com.garretra.kshare.requestobjs.RoomExtends.RoomExtendType;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.AudioNode.InterruptAction;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.BaseSongStudio.OnFinishListener;
import com.garretra.songstudio.BaseSongStudio.OnInterruptListener;
import com.garretra.songstudio.LiveSongStudio;
import com.garretra.songstudio.OnSongEndListener;
import com.garretra.songstudio.SongStudioInterface;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

/**
 * Live room screen that handles the up-mic prompts and starts publishing on the primary or
 * secondary mic slot.
 */
public class SimpleLiveRoomFragment extends BaseRoomFragment implements OnClickListener, ISimpleDialogListener {
    
    static String TAG = SimpleLiveRoomFragment.class.getSimpleName();
    
    /****************************************************** UI *************************************************/
    private RoomInputFragment inputFragment;
    private TabPageIndicator tabPageIndicator;

    /*****************************************************现在房间的信息********************************************/
    private RoomExtends mRoomExtends = null;
    private Rtmp mPubRtmp = null;
    private Rtmp mRightPubRtmp = null;
    private Song mMicSong = null;
    private ProgressLoadingDialog dialog;
    private TimeEventList mTimeEventList = new TimeEventList();
    private Runnable run = () -> {
    };
    
    private String mMid; // 上麦的ID
    private boolean mIsmulti; // 是否是多人上麦

    private DragFloatingButton mFloatLaugh;

    int isNotShowDownMicToast = 0;

    private LiveObjectController mLiveObjectController = null;
    public LiveController mController = null;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ULog.d(TAG, "mHandler.handleMessage: " + msg.what);
            switch (msg.what) {
                // Sent only by the primary slot's song-end listener in Game rooms. It is handled
                // through mHandler, which runs on the looper of the thread that built the
                // fragment.
                case 7:
                    if (mRoomExtends.getExtendType(getRoom().getRoomClass()) == RoomExtendType.Game) {
                        gameFragment.unlockStartButton();
                        gameFragment.processSongEnd();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Give-up button of the up-mic dialogs; clicks within two seconds of startTime are ignored.
     */
    private class DownMicOnClickListener implements View.OnClickListener {
        private Dialog dialog;
        private long startTime;
        private String mMid;
        boolean isMulti;

        DownMicOnClickListener(Dialog dialog, long startTime, String mid, boolean ismulti) {
            this.dialog = dialog;
            this.startTime = startTime;
            this.mMid = mid;
            this.isMulti = ismulti;
        }

        @Override
        public void onClick(View v) {
            long endTime = System.currentTimeMillis();
            // startTime is 0 unless the input fragment was visible when the dialog opened, so
            // normally any click passes this check; otherwise clicks in the first 2000 ms are
            // ignored.
            if (endTime - startTime >= 2000) {
                dialog.cancel();
                downMic(true, null, CannelMicAction.OnLine, mMid , isMulti);
            }
        }
    }

    /**
     * Starts publishing on the secondary (multi-user) mic slot.
     */
    private void MultiUpMic(final boolean isOpenVideo , final Song upMicSong ,final LiveSongStudio.SongStudioMod mod , final String media) {
        // Users on the host mic of a room that supports it never publish through this slot.
        if (!isSupportHostMic() || !isHostMic(Session.getCurrentAccount().uid)) {
            mController.setMod(mod);
            if (mRightPubRtmp != null) {
                String audio = mRightPubRtmp.urlpub;
                String video = "";
                boolean openvideo = false;
                // Video is used only when media equals "video" (case-insensitive) and urlsList has
                // an entry. Only the first entry is read. Otherwise the audio-only urlpub is used
                // with an empty video URL.
                if(!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video") && mRightPubRtmp.urlsList != null && mRightPubRtmp.urlsList.size() > 0) {
                    audio = mRightPubRtmp.urlsList.get(0).urlAudio;
                    video = mRightPubRtmp.urlsList.get(0).urlVideo;
                    openvideo = true;
                }

                if(openvideo) {
                    mController.setControllerType(LiveControllerType.VideoRecord);
                }else{
                    mController.setControllerType(LiveControllerType.AudioRecord);
                }
                mLiveObjectController.CloseOrOpenVideo(false);
                ULog.d("SocketRouter" , "audio: " + audio);
                ULog.d("SocketRouter" , "video: " + video + "; openvideo: " + openvideo);
                LiveObjectType type = LiveObjectType.AudioRecorder;
                Rtmp.RtmpUrls url = mRightPubRtmp.new RtmpUrls();
                url.media = media;
                url.uid = Session.getCurrentAccount().uid;
                url.urlAudio = audio;
                url.urlVideo = video;
                if (openvideo) {
                    type = LiveObjectType.VideoRecorder;
                }
                User user = new User();
                user.mUid = Session.getCurrentAccount().uid;

                // The multi-user publisher always occupies the Secondary slot. Listeners are
                // attached after it is added, because getLiveObject returns the object just
                // stored.
                mLiveObjectController.addLiveObject(LiveObjectIndex.Secondary, type, url, mod, upMicSong,user);
                LiveObject obj = mLiveObjectController.getLiveObject(LiveObjectIndex.Secondary);
                obj.setOnFinishListener(new OnFinishListener() {

                    @Override
                    public void onFinished(BaseSongStudio st) {
                        ULog.d(TAG, "onFinished");
                        // Finish callbacks come from the song studio, so downMic is moved onto the
                        // UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downMic(true, null, CannelMicAction.TIME_END);
                            }
                        });

                    }
                });
                obj.setOnInterruptListener(new OnInterruptListener() {

                    @Override
                    public void OnInterrupted(BaseSongStudio st, InterruptAction action) {
                        // Only NET_Error and Error show a toast; every interrupt action gives up
                        // the mic.
                        if (action == InterruptAction.NET_Error) {
                            Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.recording_send_error));
                        }
                        if (action == InterruptAction.Error) {
                            Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.app_exception));
                        }
                        downMic(true, action, null);
                    }
                });
                obj.setOnSongEndListener(new OnSongEndListener() {

                    @Override
                    public void onSongEnd() {
                        mController.updateEmptyLyric();
                    }
                });
                mController.setSong(upMicSong);
                mController.setSongStudio(mLiveObjectController.getSongStudio());
                showOrHideLaugh(true, mLiveObjectController.getSongStudio());
                mLiveObjectController.startLiveObject(LiveObjectIndex.Secondary);
                // After starting the secondary slot, both the primary and host-mic slots are
                // reset. upMic resets only HostMic.
                resetHost(LiveObjectIndex.Primary);
                resetHost(LiveObjectIndex.HostMic);
                refreshGiftDialogMicUsers();
            }
        }
    }

    /**
     * Starts publishing on the primary mic slot.
     */
    private void upMic(final boolean isOpenVideo , final Song upMicSong , final LiveSongStudio.SongStudioMod mod , final String media) {
        // The room state is set before the host check, so a host on the host mic is also marked as
        // up-mic.
        LiveRoomShareObject.getInstance().liveRoomState =  LiveRoomShareObject.LiveRoomState.upMicState;
        if (!isSupportHostMic() || !isHostMic(Session.getCurrentAccount().uid)) {
            mController.setMod(mod);
            if (mPubRtmp != null) {
                String audio = mPubRtmp.urlpub;
                String video = "";
                boolean openvideo = false;
                if(!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video") && mPubRtmp.urlsList != null && mPubRtmp.urlsList.size() > 0) {
                    audio = mPubRtmp.urlsList.get(0).urlAudio;
                    video = mPubRtmp.urlsList.get(0).urlVideo;
                    openvideo = true;
                }

                LiveObjectType type = LiveObjectType.AudioRecorder;
                Rtmp.RtmpUrls url = mPubRtmp.new RtmpUrls();
                url.media = media;
                url.uid = Session.getCurrentAccount().uid;
                url.urlAudio = audio;
                url.urlVideo = video;
                if (openvideo) {
                    type = LiveObjectType.VideoRecorder;
                }
                User user = new User();
                user.mUid = Session.getCurrentAccount().uid;

                mLiveObjectController.addLiveObject(LiveObjectIndex.Primary, type, url, mod, upMicSong,user);

                if(openvideo) {
                    mController.setControllerType(LiveControllerType.VideoRecord);
                }else{
                    mController.setControllerType(LiveControllerType.AudioRecord);
                }
                LiveObject obj = mLiveObjectController.getLiveObject(LiveObjectIndex.Primary);
                obj.setOnFinishListener(new OnFinishListener() {

                    @Override
                    public void onFinished(BaseSongStudio st) {
                        ULog.d(TAG, "onFinished");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    downMic(true, null, CannelMicAction.TIME_END);
                                }
                            }
                        });

                    }
                });
                obj.setOnInterruptListener(new OnInterruptListener() {

                    @Override
                    public void OnInterrupted(BaseSongStudio st, InterruptAction action) {
                        if (action == InterruptAction.NET_Error) {
                            Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.recording_send_error));
                        }
                        if (action == InterruptAction.Error) {
                            Toaster.showLongAtCenter(getActivity(), getResources().getString(R.string.app_exception));
                        }
                        downMic(true, action, null);
                    }
                });
                obj.setOnSongEndListener(new OnSongEndListener() {

                    @Override
                    public void onSongEnd() {
                        // In Game rooms the end of the song is announced to the room, and then the
                        // game UI is updated through mHandler.
                        ULog.d("SocketRouter" , "song end");
                        mController.updateEmptyLyric();

                        if (mRoomExtends.getExtendType(getRoom().getRoomClass()) == RoomExtendType.Game) {
                            SimpleMessage songend = new SimpleMessage(SimpleType.Message_SingEnd , getRoom());
                            sendSocketMessage(songend);
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(7);
                            }
                        }
                    }
                });
                // The delay mode is set only for Game rooms.
                if (mRoomExtends.getExtendType(getRoom().getRoomClass()) == RoomExtendType.Game) {
                    obj.setDelayMode(60);
                }
                    
            }
            // Unlike MultiUpMic, these steps run whether or not mPubRtmp was set. In that case no
            // new Primary object has been added first.
            mController.setSong(upMicSong);
            mController.setSongStudio(mLiveObjectController.getSongStudio());
            showOrHideLaugh(true, mLiveObjectController.getSongStudio());
            mLiveObjectController.startLiveObject(LiveObjectIndex.Primary);
            resetHost(LiveObjectIndex.HostMic);
            refreshGiftDialogMicUsers();
        }
    }

    private void showOrHideLaugh(boolean isShow, SongStudioInterface songStudioInterface) {
        if (mFloatLaugh != null) {
            if (isShow) {
                // The laugh button appears only when the studio supports a third sound. Hiding
                // does not depend on the studio.
                if (songStudioInterface != null && songStudioInterface.isSupportThirdSound()) {
                    mFloatLaugh.show();
                }
            } else {
                mFloatLaugh.hide();
            }
        }
    }
    Dialog upMicDialog = null;
    Runnable upMicRunnable = null;
    /**
     * Confirmation dialog for taking a multi-user mic slot, with a 15 second countdown.
     * @param song
     * @param media
     */
    private void conFirmUpMicDialog(final Song song, final String media , final String mid) {
        // Stays 0 unless the input fragment is visible. That value is passed on to
        // DownMicOnClickListener for the give-up delay.
        long startTime = 0; // 如果礼物输入框显示，需要倒计时要加上延迟
        // A host who is already on the host mic gets no dialog and declines straight away in the
        // else branch.
        if (!isSupportHostMic() || !isOnMic() || !isHostMic(Session.getCurrentAccount().uid)) {
            // 如果有键盘，点击下麦 需要加延迟
            if (inputFragment != null && inputFragment.isVisible()) {
                startTime = System.currentTimeMillis();
            }
            backToCurrentActivity();
            KShareUtil.hideSoftInputFromActivity(getActivity());
            if (getActivity() != null) {

                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                }
                final View view = dialog.getLayoutInflater().inflate(R.layout.dialog_is_up_mic_v4, null);
                final TextView textUp = (TextView) view.findViewById(R.id.dialog_up_title);
                if (!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video")) {
                    textUp.setText(R.string.room_multi_up_mic_video);
                } else {
                    textUp.setText(R.string.room_multi_up_mic_audio);
                }

                View giveUpView = view.findViewById(R.id.mic_give_up);
                giveUpView.setOnClickListener(new DownMicOnClickListener(dialog, startTime , mid , true));

                // The mid and multi flag of the latest dialog are kept so that callDownMic can
                // give the same slot back later.
                this.mMid = mid;
                this.mIsmulti = true;

                view.findViewById(R.id.btn_mode_start).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        KShareUtil.closeFragment(getActivity());

                        SimpleMessage msg = new SimpleMessage(SimpleType.Message_MultiMedia , getRoom());
                        if (!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video")) {
                            msg.mMedia = "video";
                        } else {
                            msg.mMedia = "audio";
                        }
                        sendSocketMessage(msg);
                        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                            NotificationUtils.cancelNotifcation(getActivity());
                        }
                    }
                });

                dialog.setContentView(view);
                dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                dialog.setCanceledOnTouchOutside(false);
                // Every key, Back included, is consumed. Together with
                // setCanceledOnTouchOutside(false), the dialog closes only through its buttons or
                // the countdown.
                dialog.setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
                // A dialog built just above is never showing yet, so this branch always calls
                // show().
                if (dialog.isShowing()) {
                    dialog.cancel();
                } else {
                    dialog.show();
                }

                // The countdown runnable is not stored, so cancelling this dialog does not remove
                // it. It keeps ticking down to 0, but only calls downMic if the dialog is still
                // showing by then.
                mHandler.postDelayed(new Runnable() {
                    // The first tick is posted with no delay and shows 15, then one tick per
                    // second. The value 0 is reached after about 15 seconds, giving 16 updates in
                    // all.
                    private int time = 15;

                    @Override
                    public void run() {
                        TextView countdown = (TextView) view.findViewById(R.id.mic_count_down);
                        countdown.setText(String.format(getString(R.string.room_multi_up_mic_count_down), time));
                        if (time == 0) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                                downMic();
                            }
                            mHandler.removeCallbacks(this);
                        } else {
                            time--;
                            mHandler.postDelayed(this, 1000);
                        }
                    }
                }, 0);
            }
        }else{
            isNotShowDownMicToast ++;
            downMicMessage(null, null, mid, true);
        }
    }

    /**
     * Confirmation dialog for taking the mic, with a 15 second countdown.
     *
     * @param song
     * @param media
     */
    private void isUpMicDialog(final Song song, final String media, final String mid) {

        if (!isSupportHostMic() || !isOnMic() || !isHostMic(Session.getCurrentAccount().uid)) {
            long startTime = 0; // 如果礼物输入框显示，需要倒计时要加上延迟
            if (inputFragment != null && inputFragment.isVisible()) {
                startTime = System.currentTimeMillis();
            }
            backToCurrentActivity();
            mMicSong = song;
            // Only one up-mic dialog and countdown may exist. The old countdown must be removed
            // before dismissing, since dismiss alone does not fire the cancel listener that
            // removes it.
            if (upMicDialog != null && upMicDialog.isShowing()) {
                if (upMicRunnable != null)
                    mHandler.removeCallbacks(upMicRunnable);
                upMicDialog.dismiss();
            }
            // Both fields are cleared even when there is no activity to build a new dialog.
            upMicRunnable = null;
            upMicDialog = null;

            KShareUtil.hideSoftInputFromActivity(getActivity());
            if (getActivity() != null) {

                upMicDialog = new Dialog(getActivity());
                upMicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (upMicDialog.getWindow() != null) {
                    upMicDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                }
                final View view = upMicDialog.getLayoutInflater().inflate(R.layout.dialog_is_up_mic_v4, null);
                TextView textview = (TextView) view.findViewById(R.id.dialog_up_title);
                if (textview != null && getRoom() != null) {
                    if (getRoom().isLongMic()) {
                        textview.setText(R.string.roomshow_up_mic_tip);
                    } else {
                        textview.setText(R.string.room_up_mic_tip);
                    }
                }

                View giveUpView = view.findViewById(R.id.mic_give_up);
                giveUpView.setOnClickListener(new DownMicOnClickListener(upMicDialog, startTime , mid , false));

                this.mMid = mid;
                this.mIsmulti = false;

                view.findViewById(R.id.btn_mode_start).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        upMicDialog.cancel();
                        KShareUtil.closeFragment(getActivity());

                        SimpleMessage msg = new SimpleMessage(SimpleType.Message_Media , getRoom());
                        MobclickAgent.onEvent(getActivity(), "ShangMaiSuccessed");
                        if (!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video")) {
                            msg.mMedia = "video";
                        } else {
                            msg.mMedia = "audio";
                        }
                        String announce = "";
                        // The time event is tagged "long" in long-mic rooms and with an empty
                        // string otherwise.
                        if (getRoom().isLongMic()) {
                            announce = "long";
                        }
                        mTimeEventList.addEvent(new TimeEvent("rm_upclick", "begin", announce));
                        sendSocketMessage(msg);
                        // 点击上麦时，如果有通知，取消通知
                        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                            NotificationUtils.cancelNotifcation(getActivity());
                        }
                    }
                });

                upMicDialog.setContentView(view);
                upMicDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                upMicDialog.setCanceledOnTouchOutside(false);
                upMicDialog.setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
                upMicDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // cancel() from the start button fires this, so the countdown cannot later
                        // dismiss the dialog and drop the mic. When the countdown reaches 0 it
                        // uses dismiss() instead, and removes itself.
                        mHandler.removeCallbacks(upMicRunnable);
                    }
                });
                if (upMicDialog.isShowing()) {
                    upMicDialog.cancel();
                } else {
                    upMicDialog.show();
                }
                upMicRunnable = new Runnable() {

                    private int time = 15;

                    @Override
                    public void run() {
                        TextView countdown = (TextView) view.findViewById(R.id.mic_count_down);
                        countdown.setText(String.format(getString(R.string.room_up_mic_count_down), time));
                        if (time == 0) {
                            ULog.d("upMicDialog", "dialog: " + upMicDialog);
                            if (upMicDialog != null && upMicDialog.isShowing()) {
                                // The mic is only given up while the activity is alive; otherwise
                                // the runnable just stops.
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    upMicDialog.dismiss();
                                    downMic(mid);
                                }
                            }
                            mHandler.removeCallbacks(this);
                        } else {
                            time--;
                            mHandler.postDelayed(this, 1000);
                        }
                    }
                };

                mHandler.postDelayed(upMicRunnable, 0);

            }
        }else{
            isNotShowDownMicToast ++;
            downMicMessage(null, null, mid, false);
        }
    }

    /**
     * Does nothing unless a recorder is active. It uses the mid and multi flag saved by the last
     * up-mic dialog.
     */
    public void callDownMic() {
        if(mLiveObjectController.haveRecorder()) {
            downMic(true, null, CannelMicAction.OnLine, mMid, mIsmulti);
        }
    }

    public void updateClubApplyNotify(int count){

        // Tab 3's red dot and the family notify counter both show the same count.
        KShareUtil.setTip(count, tabPageIndicator.getChildRedDot(3));
        KShareUtil.setNumUpIcon(count, (TextView) findViewById(R.id.notify_count_farmily));
    }
}
