package cn.symetix.gallavia.room.test;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.DialogPkResults;
import cn.symetix.gallavia.room.RoomMessgeAdapter;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.NotificationUtils;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.AudioNode;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.FFAudioDecoder;
import com.garretra.songstudio.LiveSongStudio;
import com.umeng.analytics.MobclickAgent;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Room screen that handles the up-mic dialogs, mic requests and release, room info and notice
 * display, and filtering of socket messages before they go to the handler.
 */
public class SimpleLiveRoomActivity extends BaseFragmentActivity
        implements SocketRouter.OnSocketRouterListener, ISimpleDialogListener, View.OnClickListener {
    // save current mic user information
    public static User mMicUser = null;
    /**
     * Static, so the room, the mic user and the controllers below are shared by every instance of
     * this activity.
     */
    public static Room mRoom = null;
    public ArrayList<Song> upMicSongList;
    private List<ArrayListAdapter<LiveMessage>> liveMessageAdapters = new ArrayList<ArrayListAdapter<LiveMessage>>();
    // Used for apply or cancel apply mircontrol
    private SocketRouter mRouter = null;
    // whether the pending up-mic dialog is for the multi mic
    private boolean mIsmulti;
    public String mMedia;
    private String mMid;
    private class DownMicOnClickListener implements View.OnClickListener {
        private String mMid = null;
        boolean isMulti = false;
        private Dialog dialog;
        private long startTime;
        public DownMicOnClickListener(Dialog dialog, long startTime, String mid, boolean ismulti) {
            this.dialog = dialog;
            this.startTime = startTime;
            mMid = mid;
            isMulti = ismulti;
        }

        @Override
        public void onClick(View v) {
            // Clicks within 2000 ms of startTime are ignored, so a double tap that opened the
            // dialog cannot also give up the mic. When startTime is 0 the gap is the whole epoch
            // time, so every click passes.
            if (System.currentTimeMillis() - startTime >= 2000) {// 表演开始首页启动Dialog时，少于2s的双击操作不处理
                dialog.cancel();
                downMic(true, null, MicMessage.CannelMicAction.OnLine, mMid, isMulti);
            }
        }

    }
    @SuppressWarnings("unused")
    private void upMic(boolean isOpenVedio, Song upMicSong, LiveSongStudio.SongStudioMod mod, String media) {
        mController.setMod(mod);
        // 加上视频链接
        if (mPubRtmp != null) {
            String audio = mPubRtmp.urlpub;
            String video = "";
            boolean openvideo = false;
            // Video is used only when media is "video" (any case) and at least one URL pair
            // exists. Otherwise audio goes to urlpub and video stays empty.
            if (!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video") && mPubRtmp.urlsList != null && mPubRtmp.urlsList.size() > 0) {
                audio = mPubRtmp.urlsList.get(0).urlAudio;
                video = mPubRtmp.urlsList.get(0).urlVideo;
                openvideo = true;
            }
            if (openvideo) {
                mController.setControllerType(LiveController.LiveControllerType.VideoRecord);
            } else {
                mController.setControllerType(LiveController.LiveControllerType.AudioRecord);
            }
            LiveObject.LiveObjectType type = LiveObject.LiveObjectType.AudioRecorder;
            // RtmpUrls is an inner class, so it must be created through an Rtmp instance.
            Rtmp.RtmpUrls url = mPubRtmp.new RtmpUrls();
            url.media = media;
            url.uid = Session.getCurrentAccount().uid;
            url.urlAudio = audio;
            url.urlVideo = video;
            if (openvideo)
                type = LiveObject.LiveObjectType.VideoRecorder;

            User user = new User();
            user.mUid = Session.getCurrentAccount().uid;
            mLiveObjectController.addLiveObject(LiveObjectController.LiveObjectIndex.Primary, type, url, mod, upMicSong, user);

            LiveObject obj = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
            obj.setOnFinishListener(new BaseSongStudio.OnFinishListener() {

                @Override
                public void onFinished(BaseSongStudio st) {
                    ULog.d(TAG, "onFinished");
                    // downMic runs on the UI thread whatever thread reports the finish.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            downMic(true, null, MicMessage.CannelMicAction.TIME_END);
                        }
                    });
                }
            });

            obj.setOnInterruptListener(new BaseSongStudio.OnInterruptListener() {

                @Override
                public void OnInterrupted(BaseSongStudio st, AudioNode.InterruptAction action) {
                    // Only NET_Error and Error show a toast, but every interrupt action still
                    // releases the mic, passing the action on.
                    if (action == AudioNode.InterruptAction.NET_Error) {
                        Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, getResources().getString(R.string.recording_send_error));
                    }

                    if (action == AudioNode.InterruptAction.Error) {
                        Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "程序异常");
                    }

                    downMic(true, action, null);
                }
            });
            // 原唱结束恢复歌词控制器状态
            obj.setOnSongEndListener(new FFAudioDecoder.OnSongEndListener() {

                @Override
                public void onSongEnd() {
                    mController.updateEmptyLyric();
                }

            });
            mLiveObjectController.startLiveObject(LiveObjectController.LiveObjectIndex.Primary);
        }
        mController.setSong(upMicSong);
        mController.setSongStudio(mLiveObjectController.getSongStudio());
        mLiveObjectController.startLiveObject(LiveObjectController.LiveObjectIndex.Primary);
    }
    /**
     * Shows the multi-mic up-mic offer: accept sends the media choice, give up releases the mic,
     * and it is auto-declined after 15 s.
     */
    private void conFirmUpMicDialog(final Song song, final String media, final String mid) {
        // startTime stays 0, which disables the double-tap guard, unless the room message view is
        // visible when the dialog opens.
        long startTime = 0;
        if (findViewById(R.id.room_message).getVisibility() == View.VISIBLE) {
            startTime = System.currentTimeMillis();
        }

        backToCurrentActivity();

        KShareUtil.hideSoftInputFromActivity(this);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        final View view = dialog.getLayoutInflater().inflate(R.layout.dialog_is_up_mic_v4, null);
        TextView textUp = (TextView) view.findViewById(R.id.dialog_up_title);
        if (!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video")) {
            textUp.setText(R.string.room_multi_up_mic_video);
        } else {
            textUp.setText(R.string.room_multi_up_mic_audio);
        }
        View giveUpView = view.findViewById(R.id.mic_give_up);
        ViewGroup.LayoutParams mLayoutParams = giveUpView.getLayoutParams();
        // The give-up button spans four fifths of the screen width, e.g. 1080 px gives 864 px.
        mLayoutParams.width = (UIUtil.getInstance().getmScreenWidth() * 4) / 5;
        giveUpView.setLayoutParams(mLayoutParams);

        // The same mid and multi flag are kept in fields so callDownMic can later release the mic
        // this dialog was offered for.
        giveUpView.setOnClickListener(new DownMicOnClickListener(dialog, startTime,mid,true));
        mMid = mid;
        mIsmulti = true;

        view.findViewById(R.id.btn_audio_mode).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.cancel();

                KShareUtil.closeFragment(SimpleLiveRoomActivity.this);

                // Accepting in the multi-mic dialog sends Message_MultiMedia, with media reduced
                // to "video" or "audio".
                SimpleMessage msg = new SimpleMessage(SimpleMessage.SimpleType.Message_MultiMedia, mRoom);
                if (!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video")) {
                    msg.mMedia = "video";
                } else {
                    msg.mMedia = "audio";
                }
                if (mRouter != null) {
                    mRouter.sendMessage(msg.getSocketMessage(), false);
                }
                NotificationUtils.cancelNotifcation(SimpleLiveRoomActivity.this);
            }
        });

        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(false);
        // Consuming every key, Back included, together with no cancel on outside touch, means the
        // dialog closes only through its buttons or the countdown.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        if (dialog.isShowing()) {
            dialog.cancel();
        } else {
            dialog.show();
        }

        // Counts down from 15, one tick per second, starting at once. The text reads 15..0, and 0
        // is reached after about 15 s. The mic is released only if the dialog is still showing, so
        // a choice made earlier wins, though the ticks keep updating the text until 0.
        mHandler.postDelayed(new Runnable() {
            private int time = 15;

            @Override
            public void run() {
                ((TextView) view.findViewById(R.id.mic_count_down)).setText(String.format(getString(R.string.room_multi_up_mic_count_down), time));
                if (time == 0) {
                    if (dialog != null && dialog.isShowing()) {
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
    private void isUpMicDialog(final Song upMicSong, final String media, final String mid) {
        long startTime = 0;
        if (findViewById(R.id.room_message).getVisibility() == View.VISIBLE) {
            startTime = System.currentTimeMillis();
        }
        backToCurrentActivity();
        mMicSong = upMicSong;
        KShareUtil.hideSoftInputFromActivity(this);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        final View view = dialog.getLayoutInflater().inflate(R.layout.dialog_is_up_mic_v4, null);
        TextView textview = (TextView) view.findViewById(R.id.dialog_up_title);
        if (textview != null && mRoom != null)
        {
            switch (mRoom.mClass)
            {
                case Show:
                    textview.setText(R.string.roomshow_up_mic_tip);
                    break;
                default:
                    textview.setText(R.string.room_up_mic_tip);
                    break;
            }
        }
        View giveUpView = view.findViewById(R.id.mic_give_up);
        ViewGroup.LayoutParams mLayoutParams = giveUpView.getLayoutParams();
        mLayoutParams.width = (UIUtil.getInstance().getmScreenWidth() * 4) / 5;
        giveUpView.setLayoutParams(mLayoutParams);
        // Single-mic variant: mMid is overwritten and mIsmulti cleared, so callDownMic targets the
        // latest dialog only.
        giveUpView.setOnClickListener(new DownMicOnClickListener(dialog,startTime,mid,false));
        mMid= mid;
        mIsmulti = false;
        view.findViewById(R.id.btn_audio_mode).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

                KShareUtil.closeFragment(SimpleLiveRoomActivity.this);

                // The single-mic dialog sends Message_Media instead and records an analytics event
                // on accept.
                SimpleMessage msg = new SimpleMessage(SimpleMessage.SimpleType.Message_Media, mRoom);
                MobclickAgent.onEvent(SimpleLiveRoomActivity.this, "ShangMaiSuccessed");
                if (!TextUtils.isEmpty(media) && media.equalsIgnoreCase("video")) {
                    msg.mMedia = "video";
                } else {
                    msg.mMedia = "audio";
                }
                if (mRouter != null) {
                    mRouter.sendMessage(msg.getSocketMessage(), false);
                }
                NotificationUtils.cancelNotifcation(SimpleLiveRoomActivity.this);
            }
        });

        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        if (dialog.isShowing()) {
            dialog.cancel();
        } else {
            dialog.show();
        }

        // Same 15 s countdown as the multi-mic dialog, but on timeout it releases the mic for this
        // mid.
        mHandler.postDelayed(new Runnable() {
            private int time = 15;

            @Override
            public void run() {
                ((TextView) view.findViewById(R.id.mic_count_down)).setText(String.format(getString(R.string.room_up_mic_count_down), time));
                if (time == 0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        downMic(mid);
                    }
                    mHandler.removeCallbacks(this);
                } else {
                    time--;
                    mHandler.postDelayed(this, 1000);
                }
            }
        }, 0);

    }

    /**
     * Releases the mic only when a recorder is active, using the mid and multi flag saved by the
     * last up-mic dialog.
     */
    public void callDownMic(){
        // 停止演唱
        if(mLiveObjectController.haveRecorder()){
            downMic(true, null, MicMessage.CannelMicAction.OnLine,mMid,mIsmulti);
        }
    }
    public void updateClubApplyNotify(int num) {
        KShareUtil.setTip(num, (Button)findViewById(R.id.notify_count_right));
        KShareUtil.setNumUpIcon(num, (TextView)findViewById(R.id.notify_count_farmily));
    }
    boolean hasGetNotify = false;
    private void initNotifyForApply(){
        // The flag is set before the admin check, so the apply-count request is attempted at most
        // once per activity, even for non-admins.
        if(!hasGetNotify){
            hasGetNotify = true;
            Account account = Session.getCurrentAccount();
            if (account != null && !account.isAnonymous() && isAdminUser(account.uid, false)) {
                Account user = new Account();
                user.uid = account.uid;
                user.setListener(mApplyRequestListener);
                // With no room yet, the request goes out with an empty room id.
                String rid = "";
                if (mRoom != null) {
                    rid = mRoom.rid;
                }
                user.updateNotifyNum(rid);
            }
        }
    }
    private void showRoomInfo(Room room) {
        showRoomInfo(room, false, false);
    }

    private void showPlayerInfo(User user, boolean timer) {
        mController.showPlayInfo(user, timer);
        mGiftView.cleanGifts();
        if (mCenterGiftView != null) {
            mCenterGiftView.cleanGifts();
        }
    }

    /**
     * The notice text comes from mRoom, while the enable flag comes from the passed room.
     */
    private void updateNotice(Room room, boolean update) {
        if(mRoom == null || isFinishing()){
            return;
        }
        final TextView room_notice = (TextView) this.findViewById(R.id.room_notice);
        final MarqueeText room_notice_layout = (MarqueeText) this.findViewById(R.id.room_notice_layout);
        if (!TextUtils.isEmpty(mRoom.marquee_text) && room.marquee_enable == 1) {
            // A GONE notice becomes INVISIBLE: it takes layout space again but stays hidden.
            if (room_notice.getVisibility() != View.VISIBLE) {
                room_notice.setVisibility(View.INVISIBLE);
            }
            // The text is measured and the marquee restarted only when the text changes, so
            // repeated heartbeats do not restart the scroll.
            if (!mRoom.marquee_text.equalsIgnoreCase(room_notice.getText().toString())) {
                room_notice.setText(mRoom.marquee_text);
                Paint paint = room_notice.getPaint();
                String str = room_notice.getText().toString();
                int textWidth = (int) paint.measureText(str);
                room_notice_layout.startScroll(textWidth);
            }

        } else {
            room_notice.setVisibility(View.GONE);
        }
    }

    private void showRoomInfo(Room room, boolean show, boolean showMicUser) {
        if (room != null) {
            mRoom = room;
            // Runs 1 s later and reads mRoom at that time, so it uses the newest room even if
            // another update arrives meanwhile.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateNotice(mRoom, false);

                }
            }, 1000);

            if(mRoom.isClubRoom()){
                // The club relation is fetched once; later room updates reuse mGetRelation.
                if(mGetRelation == null){
                    mGetRelation = new Club(mRoom.mClub.mId);
                    mGetRelation.getRelation();
                }
                initNotifyForApply();
            }

            if (liveMessageAdapters != null) {
                for (int i = 0; i < liveMessageAdapters.size(); i++) {
                    // Every adapter in the list is cast to RoomMessgeAdapter.
                    RoomMessgeAdapter adapter = (RoomMessgeAdapter) liveMessageAdapters.get(i);
                    if (adapter != null) {
                        adapter.setRoomClass(mRoom.mClass);
                    }
                }
            }

            mController.showRoomInfo(mRoom);
            if (showMicUser) {
                if (room.micUser != null) {// 主麦上有人世才去更新主麦信息、头像、显示计时器等
                    showPlayerInfo(room.micUser, false);
                    // With no accompaniment or a zero or negative bztime this returns early,
                    // skipping recorder update, players, timer and the mic-count label below.
                    if (room.micUser.mBanzou == null || room.micUser.mBanzou.bztime <= 0) {
                        return;
                    }

                    // mMicUser is replaced only when empty or when the mic user's uid changes, so
                    // the same user keeps the same object.
                    if (mMicUser == null)
                    {
                        mMicUser = room.micUser;
                    }
                    if (!mMicUser.mUid.equalsIgnoreCase(room.micUser.mUid))
                    {
                        mMicUser = room.micUser;
                    }
                    processRecorderUser(mMicUser);

                    // The players are opened only on first entry; the right stream is optional.
                    if (show) {// boolean show, 如果为true, 第一次进入房间，判断当前主麦是否有人，有的话就打开mediaplayer
                        openMediaPlayer(mAudRtmpUrl, 0);
                        if (mRightAudRtmpUrl != null) {
                            openMediaPlayer(mRightAudRtmpUrl, 1);
                        }
                        mLiveObjectController.setUser(LiveObjectController.LiveObjectIndex.Primary, mMicUser);
                    }

                    if (room.micUser.mBanzou != null) {
                        mController.stopTimer();
                        mController.beginTimer(room.micUser.mBanzou.bztime, room.escaped, room.totalescaped);
                    }
                } else {// 主麦没人
                    showPlayerInfo(null, false);
                    closeMediaPlayer(-1);
                }
            }

            ULog.d("roomdebug", "----------麦序111-心跳更新----" + mRoom.micnt);
            ((TextView) this.findViewById(R.id.btn_room_spend_top)).setText("麦序(" + mRoom.micnt + ")");
        }
    }

    private void micMessageNotify(LiveMessage message) {

        if (message instanceof MicMessage) {
            MicMessage mic = (MicMessage) message;
            // A micNum of "-1" leaves the shown count unchanged, but the mic list is still
            // refreshed.
            if (!"-1".equalsIgnoreCase(mic.micNum)) {
                ULog.d("roomdebug", "----------麦序222-上下麦更新----" + mic.micNum);

                mRoom.micnt = mic.micNum;
                ((TextView) findViewById(R.id.btn_room_spend_top)).setText("麦序(" + mic.micNum + ")");
            }

            refreshMicList();

        }
    }
    private void reqMic(Song song, String media) {

        // The song is queued locally before the request is sent.
        upMicSongList.add(song);
        ULog.d(TAG, "intent.getAction()=" + song.toString());
        MicMessage mic = new MicMessage(MicMessage.MicType.ReqMic, mRoom);

        if (mRoom.mClass == Room.RoomClass.Show) {
            mic.mBzid = song.bzid;
            mic.mSongId = song.uid;
        } else {
            mic.mBzid = song.bzid;
            mic.mSongId = song.uid;
        }

        // Only local songs send name, artist and duration along with the ids.
        if (song.isLocal) {
            mic.mSongName = song.name;
            mic.mSongArtist = song.singer;
            mic.mSongDuration = song.mDuration;
        }

        mic.mMedia = media;

        if (mRouter != null) {
            mRouter.sendMessage(mic.getSocketMessage(), false);
        }
    }


    private void processRecorderUser(User user)
    {
        // Once the current account is the recorder user, it is kept; otherwise the given user
        // replaces it.
        if (mRecorderUser == null || !mRecorderUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid))
        {
            mRecorderUser = user;
        }

    }

    private void showUserScoreDialog(final User user)
    {
        if (user != null)
        {
            new DialogPkResults(this, user, mRoom).showDialog();
        }
    }

    private boolean isMyFollow(String uid) {
        return SimpleUserList.isMyFollow(uid);
    }

    private void processMessageCenterMessage(SocketMessage message) {
        // Private talk (Message_STalk) from users not followed is dropped. Everything else,
        // including messages without a parsed key, goes to the handler.
        if (message != null && message.mResult != null && message.mResult.mParseResult != null && message.mResult.mParseResult.mKey != null) {
            switch (message.mResult.mParseResult.mKey) {
                case Message_STalk:
                    ChatMessage msg = (ChatMessage) message.mResult.mParseResult;
                    if (msg != null && msg.mFrom != null) {
                        boolean followed;
                        followed = isMyFollow(msg.mFrom.mUid);
                        if (!followed) {
                            return;
                        }
                    }
                    break;

                default:
                    break;
            }

        }

        sendMessageToHandle(message);
    }

    private void sendMessageToHandle(SocketMessage message) {
        // A null message is ignored; others reach the handler with what 1.
        if (message != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
    }

    private static LiveObjectController mLiveObjectController = null;
    public static LiveController mController = null;
    private Rtmp mPubRtmp = null;
    private Rtmp.RtmpUrls mAudRtmpUrl = null;
    private Rtmp.RtmpUrls mRightAudRtmpUrl = null;
    private LiveGiftView mGiftView = null;
    private LiveCenterGiftView mCenterGiftView = null;
    public Club mGetRelation = null;
    private Song mMicSong = null;
    private User mRecorderUser = null;

    /**
     * Hides the song-request tip when posted.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            findViewById(R.id.room_diange_tip).setVisibility(View.GONE);
        }
    };
}
