/*
 * Plays a live room's RTMP audio, with optional video, inside a host view group, and shows a
 * picture view in place of the video when video is off. open() checks both URLs, picks a
 * LIVE_TYPE, prepares the picture or video view, and then startSubscribeRtmpClient builds clients,
 * streams and channels in the layout that RtmpClientManager2.processURLS reports, registers them
 * with the shared manager and starts it. Channel listeners report back only by posting codes to
 * mHandler, which shows or hides spinners and closes and reopens the stream with the cached URLs
 * on error. The video button and CloseOrOpenVideo switch between VIDEO_OPEN and VIDEO_CLOSE by
 * adding or stopping the video stream or client. stopSubscribe stops connections by the client ids
 * recorded in mUseClientID0 and mUseClientID1.
 */
package cn.symetix.gallavia.room.test;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.PicViewObj;
import cn.symetix.gallavia.player.PlayImageView;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.rtmpclient.AudioChannel;
import cn.symetix.gallavia.rtmpclient.Client;
import cn.symetix.gallavia.rtmpclient.GLVideoPlayView;
import cn.symetix.gallavia.rtmpclient.NetStream;
import cn.symetix.gallavia.rtmpclient.RtmpClientManager2;
import cn.symetix.gallavia.rtmpclient.RtmpClientManager2.RTMP_TYPE;
import cn.symetix.gallavia.rtmpclient.VideoPlayChannel;
import cn.symetix.gallavia.rtmpclient.VideoPlayerInterface;
import cn.symetix.gallavia.rtmpclient.VideoSize;
import cn.symetix.gallavia.utils.URLUtils;

import com.camundo.media.AudioSubscriber;
import com.camundo.media.AudioSubscriber.OnSubscriberListener;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.tencent.trtc.TRTCCloud;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens for clicks on the video button, which is handled in onClick, and is the ILivePlayer that
 * the room code drives.
 */
public class LivePlayer implements android.view.View.OnClickListener, ILivePlayer{
    private static final String TAG = "LivePlayer";
	boolean isCheck = false;
	/**
	 * Holds the result of the last OpenGL ES check made in isSupportGLView.
	 */
	boolean isSupport = false;
    private Activity mContext = null;
    private View mView;
    private PlayImageView mPicView = null;
    private LivePlayerListener mPlayerListener = null;

    private ImageView mButton;
    private ViewGroup mRootView, mViewGroup;
    private ProgressBar mLoading, mVideoLoading;
    /**
     * AUDIO when there is no usable video URL. Otherwise VIDEO_CLOSE or VIDEO_OPEN, which sets
     * whether the button is selected and which way a toggle goes.
     */
    private LIVE_TYPE mLiveType = LIVE_TYPE.AUDIO;
    /**
     * The URLs and mix flag from the last open(). Retry messages reopen with these values, and
     * closeVideo and openVideo split them again.
     */
    private String mAudioUrl = null;
    private String mVideoUrl = null;
    private boolean mIsMix = false;
    private User mUser = null;
    /**
     * Only the aspect ratio is used for video sizing. updateVideoSize replaces it.
     */
    private VideoSize mVideoSize = new VideoSize(320, 320);
    /**
     * 0 means unknown: getInstanceVideoView then uses the screen width.
     */
    private int mViewWidth = 0;
    /**
     * cid0 carries audio, and also video in the ONE_STREAM and ONE_CLIENT layouts. cid1 is used
     * only for a separate video client in TWO_CLIENT.
     */
    private int mClientID0 = 0, mClientID1 = 1;
    /**
     * -1 means no connection was started under that id. stopSubscribe stops only ids above -1.
     */
    private int mUseClientID0 = -1;
    private int mUseClientID1 = -1;
    public static final int DEFAULT_BUFFERTIME = -1;
    public static final int CONNECT_MIC_BUFFERTIME = 500; // connect mic
    /**
     * Passed to AudioChannel.setBuffer for each new audio channel, and to the live one when
     * setBufferTime is called.
     */
    private int mBufferTime = DEFAULT_BUFFERTIME;

    /**
     * Codes posted to mHandler. Listener callbacks send these instead of touching views
     * themselves.
     */
    private static final int HIDE_PROGRESS = 101;
    private static final int SHOW_PROGRESS = 102;
    private static final int BEGIN_SHOW_PIC = 103;
    private static final int VIDEO_LOADING = 104;
    private static final int VIDEO_PLAYING = 105;
    private static final int RETRY_PLAYING = 106;
    private static final int STOP_PLAYING = 107;
    private static final int HIDE_VIDEO_PROGRESS = 108;
    private static final int SHOW_ERROR_PLAY_AUDIO = 109;
    private static final int BEGIN_PLAYING = 110;

    /**
     * Chooses between the fixed-size wrapped layout and the fill-parent layout for the picture
     * view in openPicInfo.
     */
    private boolean isFullShow = false;
    public boolean isFullShow() {
		return isFullShow;
	}

	@Override
	public void setFullShow(boolean isFullShow) {
		this.isFullShow = isFullShow;
	}

	@Override
	public void setPlayerListener(LivePlayerListener listener) {
		this.mPlayerListener = listener;
	}

	/**
	 * The current playback mode, which setLiveType also shows on the video button.
	 */
	enum LIVE_TYPE {
        AUDIO,
        VIDEO_CLOSE,
        VIDEO_OPEN,
    }
    /**
     * The channels of the current subscription. When a new one starts, the old channel is stopped
     * before it is replaced, so only one of each runs.
     */
    private AudioChannel mAudioChannel = null;
    private VideoPlayChannel mVideoChannel = null;

    private static class PlayClient {
        public String mClientUrl;
        public String mClientId;
        public String mAudioStreamName;
        public String mAudioStreamId;
        public String mVideoStreamName;
        public String mVideoStreamId;
    }

    private static List<PlayClient> CurrentPlayClients = new ArrayList<PlayClient>();

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this player. All view
     * changes and retries posted by the listeners run there in order.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what)
            {
                case HIDE_PROGRESS:
                    if(mLoading != null) {
                        mLoading.setVisibility(View.GONE);
                    }
                    break;
                case SHOW_PROGRESS:
                    if(mLoading != null) {
                        mLoading.setVisibility(View.VISIBLE);
                    }
                    break;
                case BEGIN_SHOW_PIC:
                    if (mPicView != null){
                        // The uid arrives as an int in arg1 and is turned back into a decimal
                        // string for the picture view.
                        int uid = msg.arg1;
                        mPicView.initData(uid+"");
                    }
                    break;
                case VIDEO_LOADING:
                    // The button is made unclickable while video loads, so a toggle can't start
                    // before VIDEO_PLAYING makes it clickable again.
                    if(mButton != null)
                        mButton.setClickable(false);
                    if (mViewGroup != null) {
                        mViewGroup.setVisibility(View.INVISIBLE);
                    }
                    if (mVideoLoading != null) {
                        mVideoLoading.setVisibility(View.VISIBLE);
                    }
                    break;
                case VIDEO_PLAYING:
                    if(mButton != null)
                        mButton.setClickable(true);
                    if (mViewGroup != null) {
                        mViewGroup.setVisibility(View.VISIBLE);
                    }
                    if (mVideoLoading != null) {
                        mVideoLoading.setVisibility(View.GONE);
                    }
                    break;
                // close() stops the connections and destroys the picture view, and open() rebuilds
                // everything from the cached URLs. While the recording flag is set, only the close
                // runs.
                case RETRY_PLAYING: 
                    close();
                    if (!isRecording()) {
                        open(mAudioUrl, mVideoUrl, mIsMix);
                    }
                    break;
                case STOP_PLAYING:
                    ULog.d("rtmpdevxxxxxxxxx", "Stop_Playing");
                    stopSubscribe();
                    break;
                case HIDE_VIDEO_PROGRESS:
                    if (mVideoLoading != null) {
                        mVideoLoading.setVisibility(View.GONE);
                    }
                    break;
                case SHOW_ERROR_PLAY_AUDIO:
                    // Same close-and-reopen as RETRY_PLAYING, with a short toast shown first.
                    Toaster.showShortToast("无法初始化音频设备");
                    close();
                    if (!isRecording()) {
                        ULog.d("rtmpdevxxxxxxxxx", "Retry_Playing open: " + mAudioUrl);
                        open(mAudioUrl, mVideoUrl, mIsMix);
                    }
                    break;
                case BEGIN_PLAYING:
                    // Opens with the cached URLs unless the recording flag is set.
                    if (!isRecording()) {
                        ULog.d("rtmpdevxxxxxxxxx", "Begin_Playing");
                        open(mAudioUrl, mVideoUrl, mIsMix);
                    }
                    break;
                default:
                    break;
            }
            
        }

    };

    /**
     * Stores the value for channels built later, and applies it at once to the current audio
     * channel if one exists.
     */
    @Override
    public void setBufferTime(int bufferTime)
    {
        mBufferTime = bufferTime;
        if (mAudioChannel != null) {
            mAudioChannel.setBuffer(mBufferTime);
        }
    }

    /**
     * 
     * @param context
     * @param rootview
     * @param size
     * @param width
     * @param cid0 : audio play client id
     * @param cid1 : video play client id
     * @param user
     */
    public LivePlayer(Activity context, ViewGroup rootview, VideoSize size, int width, int cid0, int cid1, User user) {
        this.mRootView = rootview;
        this.mContext = context;
        this.mVideoSize = size;
        this.mViewWidth = width;
        this.mClientID0 = cid0;
        this.mClientID1 = cid1;
        initUser(user);
        initView();
    }
    
    /**
     * Falls back first to the room's mic user, then to a new User holding the current session uid.
     * mUser is therefore never null afterwards, which later code relies on when it reads mUid.
     */
    private void initUser(User user) {
        mUser = user;
        if(null == mUser)
            mUser = LiveRoomShareObject.getInstance().getMicUser();
        if(null == mUser) {
            mUser = new User();
            mUser.mUid = Session.getCurrentAccount().uid;
        }
    }

    /**
     * Inflates the player layout, hides both spinners and the layout's own video button, and
     * replaces every child of the root view with it. On a null root view, mView, mViewGroup and
     * the spinners stay null.
     */
    private void initView() {
        if (mRootView == null) {
            return;
        }
        mView = ViewGroup.inflate(mContext, R.layout.view_live_player, null);
        mViewGroup = (ViewGroup)mView.findViewById(R.id.live_player_view_group);
        mLoading = (ProgressBar) mView.findViewById(R.id.live_player_loading);
        mLoading.setVisibility(View.GONE);
        View button = mView.findViewById(R.id.live_player_video_button);
        button.setVisibility(View.GONE);
        mVideoLoading = (ProgressBar) mView.findViewById(R.id.live_player_video_loading);
        mVideoLoading.setVisibility(View.GONE);

        mRootView.removeAllViews();
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRootView.addView(mView, param);
    }

    @Override
    public void bindView(Object tag) {

    }

    @Override
    public void unBindView() {

    }

    @Override
    public void setTxUidSid(String uid, String sid) {

    }

    @Override
    public void startTRTC(TRTCCloud trtcCloud,String uid) {

    }

    @Override
    public void stopTRTC(TRTCCloud trtcCloud,String uid,boolean isExit) {

    }

    /**
     * Acts on the audio channel of the current subscription, so it does nothing before the first
     * open.
     */
    @Override
    public void muteAudio(boolean isMuteAudio) {
        if (getAudioChannel() != null){
            getAudioChannel().mute(isMuteAudio);
        }
    }

    /**
     * Re-running setLiveType attaches the click listener and sets visibility and selection to
     * match the current mode.
     */
    public void setVideoButton(ImageView tag) {
        mButton = tag;
        setLiveType(mLiveType);
    }

    public AudioChannel getAudioChannel() {
        return mAudioChannel;
    }

    @Override
    public void isInMyCpLiveRoom(boolean isMyCpRoom) {

    }

    /**
     * UrlProgress splits each URL: index 0 is used as the client connection URL and index 1 as the
     * stream name. With isMixUrl and a video URL, both arrays come from the video URL, so audio
     * and video share one source. If the audio split has fewer than 2 parts, the method returns
     * and the current playback is left as it is.
     */
    public void startSubscribeRtmpClient(final String uid, 
            String audioUrl, String videoUrl, boolean playVideo, boolean isMixUrl) {
        ULog.d(TAG, "audiourl: " + audioUrl);
        ULog.d(TAG, "videourl: " + videoUrl);
        String[] audiourls = null, videourls = null;
        if (isMixUrl && videoUrl != null) {
            audiourls = URLUtils.UrlProgress(videoUrl);
            videourls = URLUtils.UrlProgress(videoUrl);
        }else{
            audiourls = URLUtils.UrlProgress(audioUrl);
            videourls = URLUtils.UrlProgress(videoUrl);
        }

        if (audiourls == null || audiourls.length < 2) {
            return;
        }

        // The audio channel is made before the layout is known, because every layout plays audio
        // on cid0.
        AudioChannel audioChannel = new AudioChannel(audiourls[1], null, 0, mClientID0);
        audioChannel.setBuffer(mBufferTime);
        VideoPlayChannel videoChannel = null;
        
        Client audioClient = null, videoClient = null;
        NetStream audioStream = null, videoStream = null;
        // ONE_STREAM puts both channels on one stream of client cid0. ONE_CLIENT adds the video as
        // stream sid 1 on that same client. TWO_CLIENT opens a second client on cid1 with video at
        // sid 0. ERROR plays audio only.
        RTMP_TYPE type = RtmpClientManager2.processURLS(audiourls, videourls);
        switch (type) {
        case ONE_STREAM:
        {
            // getInstanceVideoView clears the view group and puts a new GL view into it, which the
            // video channel renders to.
            if (playVideo && mRootView != null) {
                videoChannel = new VideoPlayChannel(videourls[1], null, 0, mClientID0,
                        getInstanceVideoView());
            }
            audioStream = new NetStream(audiourls[1], audioChannel, videoChannel, 0);
            audioClient = new Client(audiourls[0], null, mClientID0);
            audioClient.addStream(audioStream);
            mUseClientID0 = mClientID0;
        }
            break;
        case ONE_CLIENT:
        {
            if (playVideo && mRootView != null) {
                videoChannel = new VideoPlayChannel(videourls[1], null, 1, mClientID0,
                        getInstanceVideoView());
                videoStream = new NetStream(videourls[1], null, videoChannel, 1);
            }
            audioStream = new NetStream(audiourls[1], audioChannel, null, 0);
            audioClient = new Client(audiourls[0], null, mClientID0);
            audioClient.addStream(audioStream);
            audioClient.addStream(videoStream);
            mUseClientID0 = mClientID0;
        }
            break;
        case TWO_CLIENT:
        {
            if (playVideo && mRootView != null) {
                videoChannel = new VideoPlayChannel(videourls[1], null, 0, mClientID1,
                        getInstanceVideoView());
                videoStream = new NetStream(videourls[1], null, videoChannel, 0);
                videoClient = new Client(videourls[0], null, mClientID1);
                videoClient.addStream(videoStream);
                mUseClientID1 = mClientID1;
            }
            audioStream = new NetStream(audiourls[1], audioChannel, null, 0);
            audioClient = new Client(audiourls[0], null, mClientID0);
            audioClient.addStream(audioStream);
            mUseClientID0 = mClientID0;
        }
            break;
        case ERROR:
        {
            audioStream = new NetStream(audiourls[1], audioChannel, null);
            audioStream.setSid(0);
            audioClient = new Client(audiourls[0], null);
            audioClient.setCid(mClientID0);
            audioClient.addStream(audioStream);
            mUseClientID0 = mClientID0;
        }
            break;
        default:
            break;
        }

        // With the recording flag set, the connections under the previously recorded ids are
        // stopped and the video view is cleared before the new clients are registered.
        if (isRecording()) {
            stopSubscribe(true);
        }

        RtmpClientManager2 rcm = RtmpClientManager2.getInstance();
        // start audio stream client
        if (audioClient != null) {
            ULog.d(TAG, "audio client cid: " + audioClient.cid);
            ULog.d(TAG, "audio url 0: " + audiourls[0]);
            ULog.d(TAG, "audio url 1: " + audiourls[1]);
            // Clients are only registered here. They start when startManager runs at the end.
            rcm.addClient(audioClient);
        }
        // start video stream client
        if (videoClient != null) {
            ULog.d(TAG, "video client cid: " + videoClient.cid);
            ULog.d(TAG, "video url 0: " + videourls[0]);
            ULog.d(TAG, "video url 1: " + videourls[1]);
            rcm.addClient(videoClient);
        }


        // The previous audio channel is stopped before being replaced. The listener is bound to
        // uid so that the first play can load that user's picture.
        if (this.mAudioChannel != null) {
            this.mAudioChannel.stopChannel();
            this.mAudioChannel = null;
        }
        this.mAudioChannel = audioChannel;
        audioChannel.startChannel(true);
        audioChannel.setListener(new SubscribeListener(uid));

        if (videoChannel != null) {
            if (this.mVideoChannel != null) {
                mVideoChannel.stopChannel();
                this.mVideoChannel = null;
            }
            this.mVideoChannel = videoChannel;
            // The video channel is given the current audio channel before its listener is set and
            // it starts.
            videoChannel.setAudioChannel(mAudioChannel);
            mVideoChannel.setListener(new VideoPlayListener());
            videoChannel.startChannel();
        }
        // Runs last, so every client is already registered when the manager starts.
        rcm.startManager();
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Stops the current subscription for either value. While the flag is true, the retry and begin
     * messages don't reopen.
     */
    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
        stopSubscribe();
    }

    public void stopSubscribe() {
        stopSubscribe(true);
    }
    private boolean isRecording = false;

    /**
     * A message is posted only if the same code isn't already queued, so a burst of loading
     * callbacks makes at most one pending show and one pending hide.
     */
    private void showOrHideLoading(boolean isHide) {
        if (mHandler == null) {
            return;
        }
        if (isHide) {
            if (!mHandler.hasMessages(HIDE_PROGRESS)) {
                Message msg = mHandler.obtainMessage(HIDE_PROGRESS);
                msg.sendToTarget();
            }
        }
        else {
            if (!mHandler.hasMessages(SHOW_PROGRESS)) {
                Message msg = mHandler.obtainMessage(SHOW_PROGRESS);
                msg.sendToTarget();
            }
        }
    }

    /**
     * With cleanupView set, the video area is hidden and emptied at once. The spinners are hidden
     * through the handler, because this can run off the handler thread.
     */
    public void stopSubscribe(boolean cleanupView) {
        if (cleanupView) {
            if (mViewGroup != null) {
                mViewGroup.setVisibility(View.GONE);
                mViewGroup.removeAllViews();
            }
        }
        ULog.d("rtmpdev stopSubscribe", "cid0 = " + mUseClientID0 + "; cid1 = " + mUseClientID1);
        if (mUseClientID0 > -1) {
            RtmpClientManager2.getInstance().stopConnect(mUseClientID0);
        }
        if (mUseClientID1 > -1) {
            RtmpClientManager2.getInstance().stopConnect(mUseClientID1);
        }
        showOrHideLoading(true);
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(HIDE_VIDEO_PROGRESS);
            msg.sendToTarget();
        }
    }


    /**
     * A new instance is made for each video channel start. isLoading is therefore fresh each time,
     * and only the first loading callback of that channel posts VIDEO_LOADING.
     */
    private class VideoPlayListener implements OnSubscriberListener {
        private boolean isLoading = false;

        @Override
        public void OnFinish(AudioSubscriber player) {
        }

        @Override
        public void OnError(AudioSubscriber player, int error) {
            // Error code 100 takes the toast-and-reopen path, and any other code takes the plain
            // reopen path. Both lead to close() and open() on the handler.
            if (error == 100) {
    			if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(SHOW_ERROR_PLAY_AUDIO);
                    msg.sendToTarget();
                }
            }
            else {
            	if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(RETRY_PLAYING);
                    msg.sendToTarget();
                }
    		}
        }

        @Override
        public void OnLoading(AudioSubscriber player) {
            if (isLoading || mHandler == null) {
                return;
            }
            isLoading = true;
            Message msg = mHandler.obtainMessage(VIDEO_LOADING);
            msg.sendToTarget();
        }

        @Override
        public void OnPlaying(AudioSubscriber player) {
            if (mHandler == null) {
                return;
            }
            Message msg = mHandler.obtainMessage(VIDEO_PLAYING);
            msg.sendToTarget();
        }

    }

    /**
     * Bound to one audio subscription. It turns player callbacks into handler messages and then
     * tells mPlayerListener.
     */
    private class SubscribeListener implements OnSubscriberListener {
        private String mUid = "";
        private boolean isFirstPlay = false;

        public SubscribeListener(String uid) {
            mUid = uid;
        }

        @Override
        public void OnFinish(AudioSubscriber player) {
            // A null player is ignored. Otherwise the connections are stopped on the handler
            // thread before the listener is told.
            if (player == null) {
                return;
            }
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(STOP_PLAYING);
                msg.sendToTarget();
            }
            if (mPlayerListener != null) {
            	mPlayerListener.onFinished();
            }
        }

        @Override
        public void OnError(AudioSubscriber player, int error) {
            // Chooses the retry path in the same way as VideoPlayListener, and then reports
            // onError for every error.
            if(error == 100) {
    			if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(SHOW_ERROR_PLAY_AUDIO);
                    msg.sendToTarget();
                }
    		}
    		else {
    			if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(RETRY_PLAYING);
                    msg.sendToTarget();
                }
    		}
        	if (mPlayerListener != null) {
              	mPlayerListener.onError();
            }
        }

        @Override
        public void OnLoading(AudioSubscriber player) {
            showOrHideLoading(false);
            if (mPlayerListener != null) {
              	mPlayerListener.onLoading();
            }
        }

        @Override
        public void OnPlaying(AudioSubscriber player) {
            showOrHideLoading(true);
            // The flag is set before the uid is parsed. For example, a uid of "u12" makes parseInt
            // throw, the method returns there, and later plays don't try again.
            if(!isFirstPlay) {
                isFirstPlay = true ;
                if (mPicView != null) {
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage(BEGIN_SHOW_PIC);
                        msg.what = BEGIN_SHOW_PIC;
                        try {
                            msg.arg1 = Integer.parseInt(mUid);
                        }catch(Exception e) {
                            return;
                        }
                        mHandler.sendMessage(msg);
                    }
                }
                if (mPlayerListener != null) {
                	mPlayerListener.onPlay();
                }
            }
        }

    }

    /**
     * Reads reqGlEsVersion, which holds the major version in the upper 16 bits and the minor
     * version in the lower 16. For example, 3.0 is 0x30000 and passes, while 1.1 is 0x10001 and
     * fails. With a null context the result is false.
     */
    private boolean isSupportGLView()
    {
    	if(isCheck)
    	{
    		return isSupport;
    	}
    	
    	if(mContext == null)
    	{
    		return false;
    	}

    	ActivityManager activityManager = (ActivityManager) mContext.getSystemService(mContext.ACTIVITY_SERVICE); 
    	 ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();
    	 // video playback requires OpenGL ES 2.0
    	 isSupport = (info.reqGlEsVersion >= 0x20000);
    	 
        return isSupport;
    }

    /**
     * Stores the mode even without a button. With a button, AUDIO hides it, VIDEO_CLOSE shows it
     * unselected and VIDEO_OPEN shows it selected.
     */
    private void setLiveType(LIVE_TYPE type) {
        mLiveType = type;
        if (mButton == null) {
            return;
        }
        mButton.setClickable(true);
        mButton.setOnClickListener(this);
        switch (mLiveType) {
        case AUDIO:
            mButton.setVisibility(View.GONE);
            break;
        case VIDEO_CLOSE:
            mButton.setVisibility(View.VISIBLE);
            mButton.setSelected(false);
            break;
        case VIDEO_OPEN:
            mButton.setVisibility(View.VISIBLE);
            mButton.setSelected(true);
            break;
        default:
            break;
        }
    }

    /**
     * Acts only in VIDEO_OPEN, with a video URL and a running manager. The layout is worked out
     * again from the cached URLs, so it matches what startSubscribeRtmpClient built for the same
     * URLs.
     */
    private void closeVideo() {
        if (TextUtils.isEmpty(mVideoUrl)) {
            return;
        }
        if (mLiveType != LIVE_TYPE.VIDEO_OPEN) {
            return;
        }

        String[] audioUrls = URLUtils.UrlProgress(mAudioUrl);
        String[] videoUrls = URLUtils.UrlProgress(mVideoUrl);

        if (audioUrls == null || audioUrls.length < 2) {
            return;
        }

        RTMP_TYPE type = RtmpClientManager2.processURLS(audioUrls, videoUrls);

        RtmpClientManager2 rcm = RtmpClientManager2.getInstance();

        if (!rcm.isRunning())
            return;
        
        ULog.d("rtmpdev", "closeVideo processURLS type: " + type);
        switch (type) {
        // ONE_STREAM and ERROR only log, but the mode still switches to VIDEO_CLOSE and the video
        // area is cleared below.
        case ONE_STREAM:
            // stopping a single shared stream is not supported
            ULog.d(TAG, "not support close video: " + mAudioUrl + "; " + mVideoUrl);
            break;
        case ONE_CLIENT:
            // Stops only the video stream, sid 1, on the shared client, so the audio on the same
            // connection keeps running.
            rcm.stopStream(mClientID0, 1);
            break;
        case TWO_CLIENT:
            // In TWO_CLIENT the video has its own client, so closing that connection leaves the
            // audio client untouched.
            rcm.stopConnect(mClientID1);
            break;
        case ERROR:
            ULog.d(TAG, "not support close video: " + mAudioUrl + "; " + mVideoUrl);
            break;
        default:
            break;
        }

        setLiveType(LIVE_TYPE.VIDEO_CLOSE);
        if (mViewGroup != null) {
            mViewGroup.removeAllViews();
            mViewGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Destroys any earlier picture view before making a new one, so that no two exist at once.
     * Then it re-attaches the inflated layout as the only child of the root view.
     */
    private void openPicInfo(String uid) {
        if (mRootView == null) {
            return;
        }
        if (mViewGroup == null) {
            return;
        }
        mViewGroup.setVisibility(View.VISIBLE);
        mViewGroup.removeAllViews();
        if (mPicView != null) {
            mPicView.destory();
            mPicView = null;
        }
        mPicView = new PlayImageView(mContext);
        mPicView.setScaleType(ScaleType.CENTER_CROP);
        // In full-show mode the picture is wrapped in a fixed-size LinearLayout instead of filling
        // the view group.
        if (isFullShow()) {
        	LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        	int width = UIUtil.getInstance().getmScreenWidth();
        	int hei = UIUtil.getInstance().dp2px(44.0f);
        	// Height is 8/9 of the screen width plus 44dp. For example, width 1080 at density 3
        	// gives 960 + 132 = 1092 px.
        	int height = (int)(width * (8.0f / 9.0f));
        	int number = hei + height;

        	LinearLayout ll = new LinearLayout(mContext);
			int topMargin = 0;
		    LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(width ,number);
		    layoutparams.topMargin = topMargin;
			ll.addView(mPicView,layoutparams);
			mViewGroup.addView(ll,param);
        }
        else{
        	LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        	mViewGroup.addView(mPicView, param);
        }
        mRootView.removeAllViews();
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRootView.addView(mView, param);

    }

    /**
     * mViewGroup isn't checked here, since openPicInfo only creates a picture view once the view
     * group exists.
     */
    private void closePicInfo(String uid) {
        if (mPicView == null) {
            return;
        }
        mPicView.destory();
        mViewGroup.removeAllViews();
        mPicView = null;
    }

    /**
     * Returns null without a root view, and the channel then gets no view. Otherwise it expects
     * mViewGroup from initView, shows it, fills it with one new GL view, and makes the layout the
     * root's only child again.
     */
    private VideoPlayerInterface getInstanceVideoView() {
        if (mRootView == null) {
            return null;
        }
        mViewGroup.setVisibility(View.VISIBLE);
        mViewGroup.removeAllViews();
        GLVideoPlayView playView = new GLVideoPlayView(mContext);
        if (mViewWidth == 0) {
            mViewWidth = UIUtil.getInstance().getmScreenWidth();
        }
        int hei = mViewWidth * mVideoSize.height/mVideoSize.width;
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mViewGroup.addView(playView, param);
        param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRootView.removeAllViews();
        mRootView.addView(mView, param);
        return playView;
    }

    /**
     * The reverse of closeVideo. It acts only from VIDEO_CLOSE, with a video URL, a root view and
     * a running manager, and switches to VIDEO_OPEN before the layout switch. In ONE_STREAM and
     * ERROR the mode therefore changes but no video channel is made.
     */
    private void openVideo() {
        if (TextUtils.isEmpty(mVideoUrl)) {
            return;
        }
        if (mLiveType != LIVE_TYPE.VIDEO_CLOSE) {
            return;
        }
        if (mRootView == null) {
            return;
        }
        String[] audioUrls = URLUtils.UrlProgress(mAudioUrl);
        String[] videoUrls = URLUtils.UrlProgress(mVideoUrl);

        if (audioUrls == null || audioUrls.length < 2) {
            return;
        }
        RtmpClientManager2 rcm = RtmpClientManager2.getInstance();
        if (!rcm.isRunning())
            return;
        setLiveType(LIVE_TYPE.VIDEO_OPEN);

        RTMP_TYPE type = RtmpClientManager2.processURLS(audioUrls, videoUrls);
        Log.d("rtmpdev", "openVideo processURLS type: " + type);
        VideoPlayChannel videoChannel = null;
        switch (type) {
        case ONE_STREAM:
            ULog.d(TAG, "not support close video: " + mAudioUrl + "; " + mVideoUrl);
            break;
        case ONE_CLIENT:
            // add video stream 1
            videoChannel = new VideoPlayChannel(videoUrls[1], null);
            videoChannel.attachPlayView(getInstanceVideoView());
            videoChannel.setSid(1);
            videoChannel.setCid(mClientID0);
            NetStream videoNetStream = new NetStream(videoUrls[1], null, videoChannel);
            videoNetStream.setSid(1);
            rcm.addStream(mClientID0, videoNetStream);
            mUseClientID0 = mClientID0;
            break;
        case TWO_CLIENT:
            // add new client
            videoChannel = new VideoPlayChannel(videoUrls[1], null);
            videoChannel.attachPlayView(getInstanceVideoView());
            videoChannel.setSid(0);
            videoChannel.setCid(mClientID1);
            NetStream videoStream = new NetStream(videoUrls[1], null, videoChannel);
            Client videoClient = new Client(videoUrls[0], null);
            videoStream.setSid(0);
            videoClient.setCid(mClientID1);
            videoClient.addStream(videoStream);
            rcm.addClient(videoClient);
            mUseClientID1 = mClientID1;
            break;
        case ERROR:
            Log.e("LivePlayer", "not support close video: " + mAudioUrl + "; " + mVideoUrl);
            break;
        default:
            break;
        }

        // Replaces and starts the video channel in the same order as startSubscribeRtmpClient.
        if (videoChannel != null) {
            Log.d("rtmpdev", "videochannel sid: " + videoChannel.getSid() + "; cid: "
                    + videoChannel.getCid());
            if (mVideoChannel != null) {
                mVideoChannel.stopChannel();
                mVideoChannel = null;
            }
            mVideoChannel = videoChannel;
            videoChannel.setAudioChannel(mAudioChannel);
            mVideoChannel.setListener(new VideoPlayListener());
            videoChannel.startChannel();
        }
    }

    /**
     * mView is non-null only after initView has added it to the root with layout params, so
     * getLayoutParams returns a usable object. The new width is also kept for the next GL view.
     */
    @Override
    public void updateVideoSize(VideoSize size, int width) {
        if (mView == null) {
            return;
        }
        mVideoSize = size;
        int hei = size.height * width / size.width;
        if (isPlayVideo()) {
            LayoutParams param = mView.getLayoutParams();
            param.width = width;
            mView.setLayoutParams(param);
        }
        mViewWidth = width;
    }

    /**
     * The mix flag from the last open() is kept. Close and reopen go through the handler, so they
     * run on its thread after any queued messages.
     */
    @Override
    public void resetOpen(String audioLiveUrl, String videoLiveUrl) {
        mAudioUrl = audioLiveUrl;
        mVideoUrl = videoLiveUrl;
        mHandler.obtainMessage(RETRY_PLAYING).sendToTarget();
        ULog.d(TAG, "resetOpen audio: " + mAudioUrl + "; video: " + mVideoUrl);
    }

    /**
     * A URL whose split gives fewer than 2 parts is dropped. Without a usable audio URL it returns
     * before any view or connection change.
     */
    @Override
    public void open(String audioLiveUrl, String videoLiveUrl, boolean ismixurl) {
        mAudioUrl = audioLiveUrl;
        mVideoUrl = videoLiveUrl;
        mIsMix = ismixurl;
        // isPlayVideo returns true, so any usable video URL that gets past the GL check leads to
        // VIDEO_OPEN here.
        boolean playvideo = isPlayVideo();
        ULog.d(TAG, "choseMessageProcess open 001 + " + playvideo + "; isMix: " + mIsMix);
        String[] videoUrls = URLUtils.UrlProgress(videoLiveUrl);
        String[] audioUrls = URLUtils.UrlProgress(audioLiveUrl);
        if (videoUrls == null || videoUrls.length < 2) {
            mVideoUrl = null;
        }

        if (audioUrls == null || audioUrls.length < 2) {
            mAudioUrl = null;
        } 

        if (TextUtils.isEmpty(mAudioUrl)) {
            ULog.d(TAG, "audio url null");
            return;
        }
        ULog.d(TAG, "choseMessageProcess open 002" + "; video: " + mVideoUrl);

        // On a device without OpenGL ES 2.0 the video URL is dropped and playback goes on as audio
        // only.
        if (!isSupportGLView()) {
        	Toaster.showLongAtCenter(mContext, "抱歉，您的设备暂时不支持视频");
            mVideoUrl = null;
        }

        if (TextUtils.isEmpty(mVideoUrl)) {
            mLiveType = LIVE_TYPE.AUDIO;
            openPicInfo(mUser.mUid);
        }
        else {
            if (playvideo) {
                mLiveType = LIVE_TYPE.VIDEO_OPEN;
                closePicInfo(mUser.mUid);
            }
            else {
                mLiveType = LIVE_TYPE.VIDEO_CLOSE;
                openPicInfo(mUser.mUid);
            }
        }
        ULog.d(TAG, "choseMessageProcess open 004" + "; livetype: " + mLiveType);

        setLiveType(mLiveType);
        // ismixurl is passed through unchanged. If mVideoUrl was cleared, the split falls back to
        // the audio URL, because the mix branch needs a non-null video URL.
        startSubscribeRtmpClient(mUser.mUid, mAudioUrl, mVideoUrl, playvideo, ismixurl);
        ULog.d("SocketRouter", "choseMessageProcess open 006");
    }

    /**
     * Leaves the inflated layout attached to the root, so open() can build on it again.
     */
    @Override
    public void close() {
        stopSubscribe();
        if (mPicView != null) {
            mPicView.destory();
            mPicView = null;
        }
    }

    /**
     * Beyond close(), it empties the view group and drops the references to the view group, the
     * layout and the activity.
     */
    public void destory() {
        stopSubscribe();
        if (mPicView != null) {
            mPicView.destory();
            mPicView = null;
        }
        if (mViewGroup != null) {
            mViewGroup.removeAllViews();
        }
        mViewGroup = null;
        if (mView != null) {
            mView = null;
        }
        mContext = null;
    }

    @Override
    public void destroy() {
        destory();
    }

    @Override
    public void pauseAudio() {
    }

    @Override
    public void pauseVideo() {

    }

    /**
     * Returns a constant true, which open() and updateVideoSize depend on.
     */
    public boolean isPlayVideo() {
        return true;
    }

    /**
     * EventBus runs this on the main thread. Only events of type 14 are handled, and only while a
     * picture view exists. event.data must be a String or null and event.obj must be a PicViewObj
     * or null, because both are cast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(UIEvent event) {
        if (event == null) {
            return;
        }
        if (mPicView == null) {
            return;
        }
        if (event.type == 14) {
        	String BroadcastId = (String)event.data;
        	PicViewObj obj = (PicViewObj) event.obj;
        	// Both branches cancel the picture timer. The image is kept only when data is non-null
        	// and obj is null or says to show the picture. Otherwise the image is cleared.
        	if(null != BroadcastId && (null == obj || obj.isShowPicView()))
        	{
        		mPicView.cancelTimer();
        	}
        	else
        	{
        		mPicView.cancelTimer();
        		mPicView.setImageDrawable(null);
        	}
        }
        return;
    }

    @Override
    public void resumeAudio() {
    }

    @Override
    public void resumeVideo() {
    }

    /**
     * Close=false switches from VIDEO_CLOSE to video. Close=true switches from VIDEO_OPEN to the
     * picture and posts BEGIN_SHOW_PIC with the parsed uid. Every other pairing, including AUDIO,
     * does nothing.
     */
    @Override
    public void CloseOrOpenVideo(boolean Close) {
        if (mLiveType == LIVE_TYPE.VIDEO_CLOSE) {
            if (!Close) {
                closePicInfo(mUser.mUid);
                openVideo();
            }
        }
        else if (mLiveType == LIVE_TYPE.VIDEO_OPEN) {
            if (Close) {
            	
                closeVideo();
                openPicInfo(mUser.mUid);
                if (mPicView != null) {
                    if (!TextUtils.isEmpty(mUser.mUid)){
                        Message msg = mHandler.obtainMessage(BEGIN_SHOW_PIC);
                        msg.what = BEGIN_SHOW_PIC;
                        try {
                            msg.arg1 = Integer.parseInt(mUser.mUid);
                        }catch(Exception e) {
                            return;
                        }
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Handles clicks only from the attached video button, and toggles in the same way as
     * CloseOrOpenVideo according to the current mode.
     */
    @Override
    public void onClick(View v) {
    	
        if (v == null) {
            return;
        }
        
        if (v == mButton) {
            if (mLiveType == LIVE_TYPE.VIDEO_CLOSE) {
                closePicInfo(mUser.mUid);
                openVideo();
            }
            else if (mLiveType == LIVE_TYPE.VIDEO_OPEN) {
                closeVideo();
                openPicInfo(mUser.mUid);
                if (mPicView != null) {
                    if (!TextUtils.isEmpty(mUser.mUid)){
                        Message msg = mHandler.obtainMessage(BEGIN_SHOW_PIC);
                        msg.what = BEGIN_SHOW_PIC;
                        try {
                            msg.arg1 = Integer.parseInt(mUser.mUid);
                        }catch(Exception e) {
                            return;
                        }
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

}
