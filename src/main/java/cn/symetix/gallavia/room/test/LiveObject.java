/*
 * Manages one live media slot in a room: either a player that pulls a remote stream or a recorder
 * that pushes the local one. InitObject first runs Stop to release what was there, then stores the
 * URLs, sizes, views and user and builds a LiveTXPlayer or a recorder variant picked from device
 * and settings, leaving the state Inited. Start opens the player or goes up mic and marks the slot
 * Running; Stop and destory release it. Most other calls check mType and mStat and then forward to
 * whichever of mPlayer or m_objRecorder is set. Stopping the primary slot of a normal room posts a
 * UIEvent on EventBus so the UI changes which user's picture it shows.
 */
package cn.symetix.gallavia.room.test;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.bean.PicViewObj;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.message.Rtmp;
import cn.symetix.gallavia.room.message.Trtc;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.tencent.ACTXTRTCLiveRoom;
import cn.symetix.gallavia.room.tencent.LiveTXPlayer;
import cn.symetix.gallavia.room.tencent.LiveTXPlayerView;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.rtmpclient.VideoSize;
import cn.symetix.gallavia.utils.VideoUtils;

import com.orhanobut.logger.Logger;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.VideoParam;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LiveSongStudio;
import com.garretra.songstudio.OnSongEndListener;
import com.garretra.songstudio.SongStudioInterface;
import com.tencent.trtc.TRTCCloud;

import org.greenrobot.eventbus.EventBus;

/**
 * mType decides which of mPlayer and m_objRecorder a call is sent to, and mStat gates most calls
 * to either of them.
 */
public class LiveObject {
	private FullShowLiveRoomFragment fag;
	private Activity mContext = null;
	private static final String TAG = LiveObject.class.getSimpleName();
    /**
     * Set only for player types by initPlayerOrRecorder; CloseLiveMedia destroys it and clears the
     * field.
     */
    private ILivePlayer mPlayer = null;
    /**
     * Built by initRecorder, or as a LiveObsRecordPlayer by InitObject2; DownMic cleans it and
     * clears the field.
     */
    private LiveRecorder m_objRecorder = null;
    public Rtmp.RtmpUrls mRtmp = null;
	public Trtc mTrtc = null;
    private User mUser = null;
    /**
     * Default output quality; InitObject and InitObject2 replace it only when given a non-null
     * quality.
     */
    private BaseLiveRecorder.LiveOutQuality mQuality = BaseLiveRecorder.HIGHR_LOWQ;
    private VideoSize mVSize = null;
    private ClientID mCID = null;
    private LiveSongStudio.SongStudioMod mMod;
    /**
     * Tracks the last pauseAudio or resumeAudio call, but only those made while a player existed.
     */
    private boolean isMute = false;
    private LiveObjectType mType = null;
    private FrameLayout mView = null;
    private ViewGroup mRoomVideoLayout;
    private boolean isFullShow = false;
    private  boolean isHalf=false;
    private ImageView mDebugImageView = null;
    /**
     * Starts as UnInit in the constructor, becomes Inited after a backend is built, Running after
     * Start, and Stop after Stop or destory.
     */
    private LiveObjectStat mStat = null;
    private LiveObjectController.LiveObjectIndex mIndex = null;
    private Song mSong = null;
    private int mVWidth = 0;
    private int mDelayTime = 60;
    /**
     * Recomputed on each InitObject call from LiveRoomShareObject; InitObject2 leaves it as it
     * was.
     */
    private boolean isMyCpRoom=false;

    private Bitmap lastBitmap = null;

    public ILivePlayer getmPlayer() {
        return mPlayer;
    }

    public boolean isMute(){
    	return isMute;
    }
    
    public boolean isAudio(){
    	// A null type counts as neither audio nor video, so this returns false before any init.
    	return mType != null && !LiveObjectType.isVideo(mType);
    }
	public LiveObjectStat getmStat() {
		return mStat;
	}
	public LiveObjectStat getStatus() {
		return mStat;
	}

	public LiveObjectController.LiveObjectIndex getIndex() {
		return mIndex;
	}
	
	public void setFag(FullShowLiveRoomFragment fag) {
		this.fag = fag;
	}
	public void setFullShow(boolean isFullShow) {
		this.isFullShow = isFullShow;
	}
	
	public boolean isFullShow() {
		return isFullShow;
	}

	public  boolean isHalf() {
		return isHalf;
	}

	public void setHalf( boolean half) {
		this.isHalf = half;
	}

	public void setIndex(LiveObjectController.LiveObjectIndex mIndex) {
		this.mIndex = mIndex;
	}

    /**
     * mUser must be non-null, because its mUid is read below. With delayStart true, the recorder
     * is built but not started until Start, and the TRTC recorder may be chosen even when
     * trtcstream is null.
     */
    public void InitObject(LiveObjectType type, Rtmp.RtmpUrls url, VideoSize vsize, FrameLayout fview, ViewGroup videoRoot, ClientID cid, LiveSongStudio.SongStudioMod mod, int vwidth, Song song, User user, BaseLiveRecorder.LiveOutQuality quality, Trtc trtcstream, boolean delayStart){
        this.Stop();
        this.mType = type;
        this.mRtmp = url;
		this.mTrtc=trtcstream;
        this.mVSize = vsize;
        this.mView = fview;
        this.mRoomVideoLayout = videoRoot;
        this.mCID = cid;
        this.mMod = mod;
        this.mVWidth = vwidth;
        this.mSong = song;
        this.mUser = user;
        if(quality != null){
            this.mQuality = quality;
        }
		// Cleared first so that a flag set by an earlier init does not carry over to a user who
		// has no cp room.
		isMyCpRoom=false;
		if (LiveRoomShareObject.getInstance().isUserCpRoom(mUser.mUid)){
			isMyCpRoom=true;
		}
        this.initPlayerOrRecorder(delayStart);

    }

    /**
     * Builds a LiveObsRecordPlayer whatever the type is, so mCID must be non-null; the player and
     * recorder choice made by InitObject is skipped.
     */
    public void InitObject2(LiveObjectType type, Rtmp.RtmpUrls url, VideoSize vsize, FrameLayout fview, ViewGroup videoRoot, ClientID cid, LiveSongStudio.SongStudioMod mod, int vwidth, Song song, User user, BaseLiveRecorder.LiveOutQuality quality,Trtc trtcstream){
        this.Stop();
        this.mType = type;
        this.mRtmp = url;
		this.mTrtc=trtcstream;
        this.mVSize = vsize;
        this.mView = fview;
        this.mRoomVideoLayout=videoRoot;
        this.mCID = cid;
        this.mMod = mod;
        this.mVWidth = vwidth;
        this.mSong = song;
        this.mUser = user;
        if(quality != null){
            this.mQuality = quality;
        }

        this.initObsRecorderPlayer();
    }

    /**
     * Acts only on a Running player. A null url destroys and drops the player while mStat is left
     * Running; otherwise the same player reopens with the new URLs.
     */
    public void resetUrlObject(Rtmp.RtmpUrls url){
    	if (mPlayer == null){
    		return;
    	}

    	if (mStat != LiveObjectStat.Running)
    		return;
    		
    	mRtmp = url;
		if (mRtmp == null){
			this.CloseLiveMedia();
		}else {
			String audioUrl = mRtmp.urlAudio;
			String videoUrl = null;
			// An AudioPlayer passes a null video URL, so only the audio stream is reopened.
			if (mType == LiveObject.LiveObjectType.VideoPlayer) {
				videoUrl = mRtmp.urlVideo;
			}

			mPlayer.resetOpen(audioUrl, videoUrl);
		}
    	
    }
	/**
	 * A null url is ignored; otherwise the URLs and the trtc stream are handed to any existing
	 * recorder without restarting it.
	 */
	public void setRtmp(Rtmp.RtmpUrls url,Trtc trtc){
		if(url != null) {
			this.mRtmp = url;
			if(m_objRecorder != null) {
				m_objRecorder.setRtmpUrl(url.urlAudio, mRtmp.urlVideo,trtc);
			}
		}
	}

    public Rtmp.RtmpUrls getRtmp() {
        return mRtmp;
    }

	public void setUser(User user) {
		this.mUser = user;
	}

	public User getUser() {
		return mUser;
	}

    /**
     * Returns the uid rather than a display name, or the literal "NULL" when no user is set, so it
     * is safe for logging.
     */
    public String getUserName(){
        if(this.mUser == null){
            return "NULL";
        }
        return this.mUser.mUid;
    }
    /**
     * A pair of ids that InitObject2 passes as cid0 and cid1 to LiveObsRecordPlayer.
     */
    public static class ClientID {
        public int cid0, cid1;
        public ClientID( int id0, int id1 ) {
            cid0 = id0;
            cid1 = id1;
        }
    }
    /**
     * Each value combines media kind and direction; each helper below returns false for null.
     */
    public enum LiveObjectType {
        VideoPlayer, // 视频播放
        AudioPlayer, // 音频播放
        VideoRecorder, // 视频录制
        AudioRecorder, // 音频录制
        ;

        public static boolean isVideo(LiveObjectType type) {
            if (type == null)
                return false;

            return type == LiveObjectType.VideoPlayer || type == LiveObjectType.VideoRecorder;
        }

        public static boolean isAudio(LiveObjectType type) {
            if (type == null)
                return false;

            return type == LiveObjectType.AudioPlayer || type == LiveObjectType.AudioRecorder;
        }

        public static boolean isPlayer(LiveObjectType type) {
            if(type == null)
                return false;

            return type == LiveObjectType.VideoPlayer  || type == LiveObjectType.AudioPlayer;
        }

        public static boolean isRecorder(LiveObjectType type) {
            if(type == null)
                return false;

            return type == LiveObjectType.AudioRecorder || type == LiveObjectType.VideoRecorder;
        }
    }

    /**
     * The declaration order does not follow the lifecycle, which runs UnInit, Inited, Running,
     * Stop.
     */
    enum LiveObjectStat {
        Stop,
        Running,
        Inited,
        UnInit,
    }
    /**
     * Used for logging; it appends Object.toString so two instances with equal fields can still be
     * told apart.
     */
    @Override
    public String toString() {
        return "type: " + this.mType + "; stat: " + this.mStat + "; mod: " + this.mMod + "; size: " + this.mVSize + "; rtmp: " + this.mRtmp + "; super: " + super.toString();
    }
    
    /**
     * Nothing is built here; InitObject or InitObject2 must run before Start.
     */
    public LiveObject(Activity context, FullShowLiveRoomFragment fag) {
        this.mContext = context;
        mStat = LiveObjectStat.UnInit;
		this.fag=fag;
    }
    
    /**
     * Reads isFullShow at build time, so setFullShow has to be called before InitObject2 for the
     * recorder to see it.
     */
    private void initObsRecorderPlayer() {
        this.m_objRecorder = new LiveObsRecordPlayer(this.mContext, this.mView, this.mVSize, this.mVWidth, this.mCID.cid0, this.mCID.cid1, this.mUser);
        ((LiveObsRecordPlayer)m_objRecorder).setFullShow(isFullShow());
    	this.mStat = LiveObjectStat.Inited;
    }
    
    /**
     * mType must be non-null, since switching on a null enum throws NullPointerException. Every
     * path ends in Inited.
     */
    private void initPlayerOrRecorder(boolean delayStart) {
    	switch (mType) {
		case AudioPlayer:
		case VideoPlayer:
			// Without a container the player is built with no LiveTXPlayerView; bindView can
			// attach one later.
			if(this.mView == null){
                this.mPlayer = new LiveTXPlayer(this.mUser);
			} else {
                this.mPlayer = new LiveTXPlayer(new LiveTXPlayerView(this.mContext, this.mView,mRoomVideoLayout), this.mUser);
            }
			// The full show and cp room flags are copied at build time; changing them later does
			// not reach this player.
			this.mPlayer.setFullShow(isFullShow());
			this.mPlayer.isInMyCpLiveRoom(isMyCpRoom);
			break;
		case AudioRecorder:
			this.initRecorder(false, delayStart);
			break;
		case VideoRecorder:
			this.initRecorder(true, delayStart);
			break;

		default:
			break;
		}

        this.mStat = LiveObjectStat.Inited;
    }
    
    /**
     * mRtmp and mIndex must be non-null here, because both are read. The first branch that matches
     * picks the recorder class, and only the video flag decides whether a video URL is passed.
     */
    private void initRecorder(boolean isVideo, boolean delayStart){
        String audioUrl = mRtmp.urlAudio;
        String videoUrl = null;
        if(isVideo) {
            videoUrl = mRtmp.urlVideo;
        }
        // 抖音美颜支持
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && VideoUtils.isUserDouyin()
                && (mTrtc != null || delayStart) && RecordParams.getInstance().isSupportOpenSL()) {
            // Reached only with API 17 or higher, the Douyin beauty setting on, OpenSL support,
            // and either a TRTC stream or delayStart. For example, with Douyin on, API 21, mTrtc
            // null and delayStart false, it falls to LiveRecorderDouyin.
            m_objRecorder = new LiveRecorderDyTRTC(this, mView, mContext, mSong, mTrtc, isVideo, VideoUtils.getTRTCVideoParam(isFullShow(), isHalf()), mVSize, mMod, isFullShow(),isMyCpRoom);
        } else if (VideoUtils.isUserDouyin() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            m_objRecorder = new LiveRecorderDouyin(mView, mContext, mSong, audioUrl, videoUrl, mMod, isVideo,
                    mVSize, mQuality, isFullShow(), isHalf(),isMyCpRoom);
        } else if(VideoUtils.isUseNewFaceU()){
                // The FaceU path is tried before the version check, so it is taken whenever new
                // FaceU is enabled and Douyin was not chosen.
                m_objRecorder = new LiveRecorderFaceU(mView, mContext, mSong, audioUrl, videoUrl, mMod, isVideo,
                        mVSize, mQuality, isFullShow(), isHalf(),isMyCpRoom);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                m_objRecorder = new LiveRecorderFilter(mView, mContext, mSong, audioUrl, videoUrl, mMod, isVideo,
                        mVSize, mQuality, isFullShow(), isHalf(),isMyCpRoom);
		} else {
			// Only for devices below API 14; this recorder takes no size or quality.
			m_objRecorder = new LiveRecorderNoFilter(mView, mContext, mSong, audioUrl, videoUrl, mMod, isVideo, isFullShow(), isHalf(),isMyCpRoom);
		}
        
        // The slot position is set before any start, so the recorder knows its place when it
        // begins.
        this.m_objRecorder.setPosition(this.mIndex.getIndex());
        // With delayStart true, nothing starts here; Start reaches startRecord later through
        // UpMic.
        if (!delayStart)
        	m_objRecorder.startRecord();

        Logger.t("SongStudio").d("status change listener");
        // Registered only after the recorder exists, because getSongStudio goes through
        // m_objRecorder.
        setStatusChangedListener();
    }

    
    /**
     * This setter and the three that follow drop the listener when the type does not match or
     * nothing is built yet, so they must run after InitObject.
     */
    public void setOnFinishListener(BaseSongStudio.OnFinishListener l) {
        if (isRecorder() && m_objRecorder != null)
            this.m_objRecorder.setOnFinishListener(l);
    }

    public void setOnInterruptListener(BaseSongStudio.OnInterruptListener l) {
        if (isRecorder() && m_objRecorder != null)
            this.m_objRecorder.setOnInterruptListener(l);
    }
    public void setOnSongEndListener(OnSongEndListener l) {
        if (isRecorder() && m_objRecorder != null)
            this.m_objRecorder.setOnSongEndListener(l);
    }

    public void setPlayerListener(LivePlayerListener listener) {
        if (isPlayer() && this.mPlayer != null)
            this.mPlayer.setPlayerListener(listener);
    }

    
    // 上麦
    public void UpMic() {
        // Runs only from Inited, which Start relies on before it marks the slot Running. The TRTC
        // video parameters are refreshed from the current full and half flags first, so layout
        // changes made before going up mic still apply.
        ULog.d(TAG, "mStat: " + mStat);
        if (mStat != LiveObjectStat.Inited)
            return;

        if (this.m_objRecorder != null){
        	m_objRecorder.setVideoParam(VideoUtils.getTRTCVideoParam(isFullShow(), isHalf()));
            if (m_objRecorder instanceof 	LiveObsRecordPlayer) {
                // The OBS recorder plays the room URLs, so only the audio URL is passed unless the
                // type is a video type.
                String rtmpAudioUrl = mRtmp.urlAudio;
                String rtmpVideoUrl = null;
                if (LiveObjectType.isVideo(mType)) {
                    rtmpVideoUrl = mRtmp.urlVideo;
                }
                ULog.d(TAG, "upMic obs player: " + rtmpAudioUrl + "; video: " + rtmpVideoUrl);
                ((LiveObsRecordPlayer) m_objRecorder).open(rtmpAudioUrl, rtmpVideoUrl, true);
            } else {
                Logger.t("SongStudio").d("old up mic");
                m_objRecorder.startRecord();
                m_objRecorder.record();
            }
        }

    }

    // 下麦
    private void DownMic() {
        // Listeners are detached, then the recorder is cleaned and the field cleared, so later
        // calls through this object find no recorder.
        if(this.m_objRecorder != null){
        		m_objRecorder.setOnSongEndListener(null);
                m_objRecorder.setOnFinishListener(null);
                m_objRecorder.setOnInterruptListener(null);
                m_objRecorder.clean();
        }
        
        m_objRecorder = null;
    }

    /**
     * Forwarded only while Running, so a slot that is stopped or only inited ignores it.
     */
    public void onFinish(){
		if( m_objRecorder!=null && isRunning()){
			m_objRecorder.onFinish();
		}
    }
    /**
     * Runs only from Inited, and mRtmp must be non-null. When the room audio is paused, the new
     * player is muted at once, but isMute is not changed.
     */
    private void OpenLiveMedia() {
    	if (mStat != LiveObjectStat.Inited)
			return;

		String audioUrl = mRtmp.urlAudio;
		String videoUrl = null;
		if (mType == LiveObjectType.VideoPlayer) {
			videoUrl = mRtmp.urlVideo;
		}
		
    	if (this.mPlayer != null){
    		ULog.d(TAG, "open live media " + this.hashCode());
    		this.mPlayer.open(audioUrl, videoUrl, mRtmp.isMixStream);

			if(RoomUtils.pauseRoomAudio()) {
				ULog.d("lz99_", "pause room audio");
				mPlayer.muteAudio(true);
			}
    	}
    }
    
    private void CloseLiveMedia() {
    	// Only a Running or Inited player is destroyed and dropped. In any other state, mPlayer is kept.
    	if (mStat != LiveObjectStat.Running && mStat != LiveObjectStat.Inited)
			return;

    	if (this.mPlayer != null){
    		mPlayer.destroy();
            this.mPlayer.setPlayerListener(null);
    	}
    	this.mPlayer = null;
    }
    
    /**
     * mType must be non-null. mStat becomes Running even when the helper returned early: a second
     * Start finds Running, so UpMic or OpenLiveMedia does nothing and the slot stays Running.
     */
    public void Start() {
        switch (this.mType) {
		case AudioPlayer:
		case VideoPlayer:
			this.OpenLiveMedia();
			break;

		case AudioRecorder:
		case VideoRecorder:
			this.UpMic();
			break;


		default:
			break;
		}
        
        mStat = LiveObjectStat.Running;
    }
    
    /**
     * Acts only for the primary slot outside a hechang room, with both a fragment and a user set;
     * the event carries the uid and the picture object.
     */
    public void showOrCancelLoopPic(PicViewObj obj) {
    	if(fag == null )
    		return;
        if (mIndex != LiveObjectController.LiveObjectIndex.Primary || RoomHCInfo.get().isHC() || mUser == null) {// 非主视频不做处理
            return;
        }
		UIEvent event = new UIEvent(UIEvent.TYPE_SHOW_PLAYER_PIC);
		event.data = mUser.mUid;
		event.obj = obj;
		EventBus.getDefault().post(event);
    }
    
    /**
     * Releases the current player or recorder, then marks the object Stop. For players,
     * CloseLiveMedia only acts while the state is still Running or Inited, so the state must not be
     * changed before that call. Recorders are marked Stop before DownMic runs.
     */
    public void Stop() {
        // A null type skips the release step, but the state is still set and the event logic below
        // still runs.
        if( this.mType != null){
            switch (this.mType) {
                case AudioPlayer:
                case VideoPlayer:
                    this.CloseLiveMedia();
                    break;

                case AudioRecorder:
                case VideoRecorder:
                    this.mStat = LiveObjectStat.Stop;
                    this.DownMic();
                    break;

                default:
                    break;
            }
        }
        this.mStat = LiveObjectStat.Stop;

		// Since InitObject begins with Stop, re-initialising the primary slot also posts this
		// event.
		if(fag != null &&  fag.isNormalRoom() ){
			if (mIndex != LiveObjectController.LiveObjectIndex.Primary || RoomHCInfo.get().isHC()) {// 非主视频不做处理
				return;
			}
			Room room = fag.getRoom();
			String uid = null;
			if(room != null && fag.is_mic_control){
				// 主视频流关闭后  改为展示控麦麦位视频 或者主麦麦位视频
				if(room.hostMicer != null){
					uid =room.hostMicer.mUid;
				}
			}
			// uid stays null unless mic control is on and the room has a host micer; the event is
			// posted in either case.
			UIEvent event = new UIEvent(UIEvent.TYPE_SHOW_PLAYER_PIC);
			event.data = uid;
			EventBus.getDefault().post(event);
		}
    }

    /**
     * Unlike Stop, the player is destroyed whatever the state and the mPlayer reference is kept,
     * its listener is not cleared, and no UI event is posted.
     */
    public void destory() {
		if( this.mType != null){
			switch (this.mType) {
				case AudioPlayer:
				case VideoPlayer:
					if(mPlayer != null){
						mPlayer.destroy();
					}
					break;

				case AudioRecorder:
				case VideoRecorder:
					this.DownMic();
					break;

				default:
					break;
			}
		}
		this.mStat = LiveObjectStat.Stop;
		mDebugImageView = null;
	}

	/**
	 * view must be a FrameLayout, or the cast throws ClassCastException. Only players are rebound;
	 * a recorder keeps the view it was built with.
	 */
	public void bindView(Activity activity, Object view,ViewGroup videoLayout) {
    	mView = (FrameLayout)view;
		mRoomVideoLayout=videoLayout;
    	mContext = activity;
		if( this.mType != null){
			switch (this.mType) {
				case AudioPlayer:
				case VideoPlayer:

					if (mPlayer != null) {
						ULog.d(TAG,"mplayer:hash code:"+mPlayer.hashCode()+"   this hash code:"+hashCode());
						mPlayer.bindView(new LiveTXPlayerView(activity, (ViewGroup) view, mRoomVideoLayout));
					}
					break;

				default:
					break;
			}
		}

	}
	/**
	 * fag is dropped as well, so Stop and showOrCancelLoopPic post no events until setFag is
	 * called again.
	 */
	public void unBindView() {
		mView = null;
		mRoomVideoLayout=null;
		mContext = null;
		fag=null;
		if( this.mType != null){
			switch (this.mType) {
				case AudioPlayer:
				case VideoPlayer:
					if (mPlayer != null)
						mPlayer.unBindView();
					break;

				default:
					break;
			}
		}
	}

    /**
     * Passing true to CloseOrOpenVideo hides the video and false shows it again, and only for a
     * Running VideoPlayer.
     */
    public void CloseVideo() {
		if (mType == LiveObjectType.VideoPlayer && mStat == LiveObjectStat.Running && mPlayer != null) {
			mPlayer.CloseOrOpenVideo(true);
		}
    }
    
    public void OpenVideo() {
		if (mType == LiveObjectType.VideoPlayer && mStat == LiveObjectStat.Running && mPlayer != null) {
			mPlayer.CloseOrOpenVideo(false);
		}
    }
    
    /**
     * Only a Running recorder is updated; the half flag is pushed before the new size so the size
     * is applied with the right layout.
     */
    private void UpdateRecorderSize(VideoSize size, BaseLiveRecorder.LiveOutQuality quality, VideoParam videoParam) {
		if (mStat == LiveObjectStat.Running && m_objRecorder != null) {
			mQuality = quality;
			m_objRecorder.setIsHalf(isHalf());
			m_objRecorder.updateVideoSize(size, mQuality,videoParam);
		}
    }

    /**
     * The sizes are stored even when nothing is running, so a later init uses them. A screen mode
     * above 1 means half: 1 gives false, 2 gives true.
     */
    public void UpdateSize(VideoSize vsize, int vwidth, BaseLiveRecorder.LiveOutQuality quality, int nscreenmod){
        mVSize = vsize;
        mVWidth = vwidth;
        setHalf(nscreenmod > 1);
        switch (this.mType) {
        case AudioPlayer:
            break;
        case VideoPlayer:
            mPlayer.updateVideoSize(mVSize, mVWidth);
            break;
        case AudioRecorder:
            break;
        case VideoRecorder:
            // The OBS recorder takes only size and width; other recorders also get the quality and
            // TRTC parameters, recomputed from the new half flag.
            if (m_objRecorder != null && m_objRecorder instanceof LiveObsRecordPlayer)
                ((LiveObsRecordPlayer)m_objRecorder).updateVideoSize(mVSize, mVWidth);
            else
                UpdateRecorderSize(mVSize, quality, VideoUtils.getTRTCVideoParam(isFullShow(), isHalf()));
            break;

        default:
            break;
        }
    }

    /**
     * The song is always stored for the next init, but it reaches the recorder only while Running.
     */
    public void ChangeBanzou(Song song) {
        this.mSong = song;
        if (this.mStat == LiveObjectStat.Running && m_objRecorder != null) {
            this.m_objRecorder.changeSong(mSong);
        }
    }


	/**
	 * The sound plays only through a Running recorder; in any other state the call is ignored.
	 */
	public void playThirdSound(String path){
		if (this.mStat == LiveObjectStat.Running && m_objRecorder != null) {
			this.m_objRecorder.playThirdSound(path);
		}
    }

    public boolean isRunning(){
    	return mStat == LiveObjectStat.Running;
    }

    public boolean isVideo() {
    	return LiveObject.LiveObjectType.isVideo(mType);
    }

	public boolean isPlayer() {
		return LiveObject.LiveObjectType.isPlayer(mType);
	}
	
	public boolean isRecorder() {
		return LiveObject.LiveObjectType.isRecorder(mType);
	}

	public boolean isObsRecordPlayer() {
		if (isRecorder() && m_objRecorder != null && m_objRecorder instanceof LiveObsRecordPlayer) {
			return true;
		}
		return  false;
	}

    /**
     * Filter and camera changes are skipped when the recorder reports no support for them.
     */
    public void ChangeFilter(FilterUtil.FilterClass ft) {
        if (m_objRecorder != null && m_objRecorder.isSupportFilter()) {
            m_objRecorder.changeFilter(ft);
        }
    }

    public void switchCamera() {
        if (this.m_objRecorder != null && m_objRecorder.isSupportTwoCamera())
            m_objRecorder.switchCamera();
    }
    
    /**
     * This and the three setters below forward beauty values whenever a recorder exists, whatever
     * the state.
     */
    public void ChangeBeautiful(int bt) {
        if (m_objRecorder == null)
            return;
        
        m_objRecorder.ChangeBeautiful(bt);
    }
    
    public void ChangeDayan(int daYan) {
        if (m_objRecorder == null)
            return;
        
        m_objRecorder.ChangeDayan(daYan);
    }
    
    public void ChangeShouLian(int shouLian, int shouLianStatus, int fanJian) {
        if (m_objRecorder == null)
            return;
        
        m_objRecorder.ChangeShouLian(shouLian, shouLianStatus, fanJian);
    }
    
    public void ChangeFacePoint(LiveRecorderFaceU.FacePositionObject fpo) {
        if (m_objRecorder == null)
            return;
        m_objRecorder.ChangeFacePoint(fpo);
    }

	public void ChangeFace(String itemID) {
		if (m_objRecorder != null && m_objRecorder.isSupportFace()) {
			m_objRecorder.changFace(itemID);
		}
	}

	/**
	 * Returns null when no recorder is built, which setStatusChangedListener checks first.
	 */
	public SongStudioInterface getSongStudio(){
		if (m_objRecorder != null) {
			return m_objRecorder.getSongStudio();
		}
		return null;
	}

	/**
	 * The buffer time goes to a player and to an OBS recorder when either is present.
	 */
	public void setPlayBufferTime(int time) {
		if(mPlayer != null){
			mPlayer.setBufferTime(time);
		}
		if(m_objRecorder != null && (m_objRecorder instanceof LiveObsRecordPlayer)){
			((LiveObsRecordPlayer)m_objRecorder).setBufferTime(time);
		}
	}
	/**
	 * Refused in hechang rooms. Elsewhere mMod becomes Delay even without a recorder, so the next
	 * init uses delay mode.
	 */
	public void setDelayMode(int delayTime) {
		if(RoomHCInfo.get().isHC()){
			ULog.e("room_hc", "cant set delay for hc");
			return;
		}
		mMod = LiveSongStudio.SongStudioMod.Delay;
		if (this.m_objRecorder != null) {
			this.m_objRecorder.setDelayMode(delayTime);
		}
	}

	/**
	 * Only a SongStudio instance gets a listener; any other studio type is left without one.
	 */
	private void setStatusChangedListener() {
		if(this.getSongStudio() == null){
			return;
		}

		if(this.getSongStudio() instanceof SongStudio) {
			((SongStudio) this.getSongStudio()).setStatusChangeListener(new SongStudio.SongStudioStatusChangeListener() {
				@Override
				public int onStatusChanged(int status) {
					// Status 5 marks the shared studio as destroyed and status 3 marks it as live
					// again; other codes leave the flag as it is, and 0 is always returned.
					switch (status) {
						case 5: // destroyed
							Logger.t("SongStudio").d("SongStudio destroyed");
							LiveRoomShareObject.getInstance().setSongStudioDestroyed(true);
							break;
						case 3: // started
							Logger.t("SongStudio").d("SongStudio start");
							LiveRoomShareObject.getInstance().setSongStudioDestroyed(false);
							break;
						default:
							break;
					}
					return 0;
				}
			});
		} else if (this.getSongStudio() instanceof LiveSongStudio){

		}

	}

	public void setDebugImageView(ImageView ui) {
		this.mDebugImageView = ui;
	}


	/**
	 * Only a recorder type is switched between audio and video, but any existing recorder is told
	 * in either case.
	 */
	public void switchType(boolean isVideo) {
		if(isRecorder()){
			mType = isVideo ? LiveObjectType.VideoRecorder : LiveObjectType.AudioRecorder;
		}
		if(m_objRecorder != null){
			m_objRecorder.switchType(isVideo);
		}
	}

	/**
	 * isMute changes only when a player exists, so it can lag behind calls made before the player
	 * was built.
	 */
	public void resumeAudio() {
		if(this.mPlayer != null){
			this.isMute = false;
			this.mPlayer.muteAudio(false);
		}
	}
	public void pauseAudio() {
    	if(this.mPlayer != null){
			this.isMute = true;
			this.mPlayer.muteAudio(true);
		}
	}


	/**
	 * The volume is applied only when the player is a LiveTXPlayer.
	 */
	public void setAudioVolum(int volum) {
		if(this.mPlayer != null && mPlayer instanceof LiveTXPlayer){
			((LiveTXPlayer)mPlayer).setRemoteAudioVolum(volum);
		}
	}

	/**
	 * Returns null when no recorder is built.
	 */
	public TRTCCloud getTRTCCloud() {
		if (m_objRecorder != null) {
			return m_objRecorder.getTRTCCloud();
		}
		return null;
	}

    /**
     * This and disConnectOtherRoom do nothing when no recorder exists.
     */
    public void connectOtherRoom(String roomId,String userId) {
		if(m_objRecorder != null){
			m_objRecorder.connectOtherRoom(roomId, userId);
		}
	}

	public void disConnectOtherRoom() {
		if(m_objRecorder != null){
			m_objRecorder.disConnectOtherRoom();
		}
	}

	/**
	 * This and the next two calls forward TRTC control to the player and are ignored when there is
	 * none.
	 */
	public void setTxUidSid(String uid, String sid) {
		if(mPlayer != null){
			mPlayer.setTxUidSid(uid, sid);
		}
	}

	public void startTRTC(TRTCCloud trtc,String option) {
		if(mPlayer != null){
			mPlayer.startTRTC(trtc,option);
		}
	}

	public void stopTRTC(TRTCCloud trtc, String uid, boolean nocallback) {
		if(mPlayer != null){
			mPlayer.stopTRTC(trtc, uid, nocallback);
		}
	}

	/**
	 * Applies only to a LiveRecorderDyTRTC whose room object exists; otherwise the mute request is
	 * dropped.
	 */
	public void trtcMuteAudio(boolean muted, String userid) {
		if (m_objRecorder != null && m_objRecorder instanceof LiveRecorderDyTRTC) {
			ACTXTRTCLiveRoom liveRoom = ((LiveRecorderDyTRTC) m_objRecorder).getACTXRoom();
			if(liveRoom != null){
				liveRoom.trtcMuteAudio(muted, userid);
			}
		}
	}
}
