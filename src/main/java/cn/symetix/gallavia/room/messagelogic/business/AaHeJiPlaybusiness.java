/*
 * Plays a room work through one IjkMediaPlayer when a sing-ready message arrives. It also
 * publishes JPEG snapshots of the video while the current user is the singer. The handler records
 * the singer and calls playSong0, which fetches the work's metadata. When the fetch finishes, the
 * service creates a video or photo view, the player is reset and loaded with the base URL, and the
 * service is told that playback started or failed. The player is built once in the constructor and
 * reused, and video needs a surface bound through bindSurface or bindSurfaceHolder.
 */
package cn.symetix.gallavia.room.messagelogic.business;

import gallavia.cn.egl_test.JPGTimingOutput;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.messagecontroller.LiveMessageProcessV2;
import cn.symetix.gallavia.room.messagelogic.BindMessageController;
import cn.symetix.gallavia.room.messagelogic.service.AgoraHeJiPlayService;
import cn.symetix.gallavia.room.snapshot.Snapshot;
import cn.symetix.gallavia.room.snapshot.SnapshotConfig;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.utils.URLUtils;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;

import java.io.IOException;
import java.util.HashMap;

import tv.danmaku.ijk.media.IRenderView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 房间内作品的播放
 */
public class AaHeJiPlaybusiness extends BindMessageController {

    private String TAG = AaHeJiPlaybusiness.class.getSimpleName();

    /**
     * The last video size reported by the player. It stays 0 until the first size-change callback,
     * and bindSurface applies it only when both values are positive.
     */
    private int mVideoW;
    private int mVideoH;

    /**
     * The start position passed to seekTo once the player is prepared. The sing-ready path always
     * passes 0.
     */
    private long mSeekToTime;
    private String mTid;
    /**
     * The singer's uid, set by the sing-ready message or setSongIngUid. Frames are encoded for
     * snapshots only while it equals the logged-in account's uid.
     */
    private String mSongIngUid;

    /**
     * The metadata request for the current work. Each playSong0 with a non-empty id replaces it,
     * and bindPlayView and isVideo treat null as nothing requested yet.
     */
    private WeiBo weiBo;

    /**
     * Kept so that a later video-size callback can resize the bound render view. It is null while
     * unbound.
     */
    private IRenderView.ISurfaceHolder mHolder;
    private IjkMediaPlayer ijkMediaPlayer;

    private SnapshotConfig mSnapshotConfig;
    // 截屏活动发送器
    private Snapshot mSnapshot;

    /**
     * Receives bitmaps from onSurfaceTextureUpdated and passes any byte arrays it produces to the
     * constructor's callback, which starts one ImageThread per array.
     */
    private JPGTimingOutput mJPGOutput = null;

    private AgoraHeJiPlayService service;

    public void setSongIngUid(String mSongIngUid) {
        this.mSongIngUid = mSongIngUid;
    }

    /**
     * Subscriptions registered through BindMessageController; only Message_Sing_Ready is handled.
     */
    protected HashMap<MessageKey,LiveMessageProcessV2> messageProcessMap = new HashMap<MessageKey,LiveMessageProcessV2>() {
        {
            put(MessageKey.Message_Sing_Ready, new SingReadyProcess());
        }
    };

    /**
     * Reads the snapshot endpoint from the url_snapshot config entry and creates the player once;
     * every later play reuses it after a reset.
     */
    public AaHeJiPlaybusiness(AgoraHeJiPlayService service) {
        this.service = service;
        mSnapshotConfig = URLUtils.parseUrlToSnapshotConfig(UrlConfig.getConfigUrl("url_snapshot"));
        mJPGOutput = new JPGTimingOutput(bytes -> {
            new ImageThread(bytes).start();
        });
        createPlayer();
    }

    @Override
    public HashMap<MessageKey, LiveMessageProcessV2> getSubscriber() {
        return messageProcessMap;
    }


    public String getSongIngUid() {
        return mSongIngUid;
    }

    /**
     * Acks are ignored. A server message starts the announced accompaniment from position 0 at the
     * volume the message carries.
     */
    private class SingReadyProcess extends LiveMessageProcessV2<MicMessage> {

        @Override
        public void onAckMsg(MicMessage myMsg) {

        }

        @Override
        public void onServerMsg(MicMessage myMsg) {
            // Recorded before playback starts, so the singer check in onSurfaceTextureUpdated
            // follows the new singer at once.
            mSongIngUid = myMsg.mUid;
            ULog.d(TAG, "SingReadyProcess volume:" + myMsg.volume);
            playSong0(myMsg.mBanzou.bzid, 0L, myMsg.volume);
        }
    }


    // 在使用之前需要先绑定一个surface
    public void playSong0(String tid, long seekToTime, int volum) {
        // An empty id leaves the current request, seek position and player state untouched.
        if (TextUtils.isEmpty(tid)) {
            return;
        }
        mTid = tid;
        mSeekToTime = seekToTime;

        // The request runs asynchronously. Its listener, not this method, decides between playing
        // and reporting an error.
        weiBo = new WeiBo();
        weiBo.tid = mTid ;
        weiBo.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj myObj) {
                super.onRequestFinished(myObj);
                // An empty base URL counts as a failed fetch: no view is created and onPlayError
                // is reported.
                if(!TextUtils.isEmpty(weiBo.getFanchangSong().baseURL)) {
                    bindPlayView();
                    playSong1(weiBo.getFanchangSong().baseURL, volum);
                    service.onHeJiPlayStar();
                }else{
                    service.onPlayError();
                }
            }
        });
        weiBo.refresh();

        ULog.d(TAG, "" + mTid);
    }

    /**
     * Picks the view kind from the fetched media type. It does nothing until playSong0 has created
     * a request.
     */
    public void bindPlayView() {
        if (weiBo == null) {
            return;
        }
        if (weiBo.getFanchangSong().getMediaType() == WeiBo.MediaType.Video) {
            service.createHeJiVideoView();
        } else {
            service.createHeJiPhotoView();
        }

    }

    /**
     * The listeners set here drive playback. prepareAsync leads to onPrepared, which seeks to
     * mSeekToTime and starts, and a finished seek calls start again. The error and info callbacks
     * only log and return false.
     */
    private void createPlayer() {
        ijkMediaPlayer = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(4);

        ijkMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int i, int i1) {
                ULog.d(TAG, "onError i=" + i + "" + i1);
                return false;
            }
        });

        ijkMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int i, int i1) {
                ULog.d(TAG, "onInfo i=" + i + "" + i1);
                return false;
            }
        });

        ijkMediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int w, int h, int sar_num, int sar_den) {
                // Cached so that a surface bound later can be sized without waiting for another
                // callback.
                mVideoW = w;
                mVideoH = h;
                if (null != mHolder) {
                    mHolder.getRenderView().setVideoSize(mVideoW, mVideoH);
                }
                ULog.d(TAG, "mVideoW:" + mVideoW + "  mVideoH:" + mVideoH);
            }
        });

        ijkMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                mp.start();
            }
        });

        ijkMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mp.seekTo(mSeekToTime);
                mp.start();
            }
        });

        ijkMediaPlayer.setLogEnabled(true);
    }

    /**
     * Volume is divided by 100 and applied to both channels, so 80 becomes 0.8f.
     */
    private void playSong1(String videoPath, int volume) {
        if (ijkMediaPlayer == null) {
            return;
        }
        try {
            ULog.e(TAG, "url:" + videoPath);
            // 上一首的源先清掉, 播放器回到 idle 才能再设源
            ijkMediaPlayer.reset();
            // 实时设置音量
            float scaledVolume = volume * 1.0f / 100;
            ijkMediaPlayer.setVolume(scaledVolume, scaledVolume);
            ijkMediaPlayer.setDataSource(videoPath);
            // Preparation is asynchronous; playback starts from the onPrepared listener, not here.
            ijkMediaPlayer.prepareAsync();
        } catch (IOException e) {
            ULog.e(TAG, "url:" + videoPath);
            service.onPlayError();
        }
    }


    /**
     * Uses the same division by 100 as playSong1 and applies it to the running player without
     * reloading the source.
     */
    public void onRoomVolumeChanged(int volume) {
        if (ijkMediaPlayer != null) {
            // 实时设置音量
            float scaledVolume = volume * 1.0f / 100;
            ijkMediaPlayer.setVolume(scaledVolume, scaledVolume);
        }
    }

    public boolean isVideo() {
        if (weiBo == null) {
            return false;
        }
        return weiBo.getFanchangSong().getMediaType() == WeiBo.MediaType.Video;
    }

    public void pause() {
        if (ijkMediaPlayer == null) {
            return;
        }
        ijkMediaPlayer.pause();
    }

    public void rePlay(){
        if (ijkMediaPlayer == null) {
            return;
        }
        ijkMediaPlayer.start();
    }

    /**
     * Detaches the display before stopping and releasing the player.
     */
    public void release() {
        if (ijkMediaPlayer == null) {
            return;
        }
        ijkMediaPlayer.setDisplay(null);
        ijkMediaPlayer.stop();
        ijkMediaPlayer.release();
    }

    public void bindSurfaceHolder(SurfaceHolder holder, int pixelFormat, int size) {
        if (ijkMediaPlayer == null) {
            return;
        }
        ijkMediaPlayer.setDisplay(holder);
    }

    /**
     * The holder is stored even when there is no player, and a null holder clears the player's
     * surface. A video size that is already known is applied before the surface opens, so the view
     * does not wait for the next size callback.
     */
    public void bindSurface(IRenderView.ISurfaceHolder holder) {
        mHolder = holder;
        if (ijkMediaPlayer == null) {
            return;
        }

        if (holder == null) {
            ijkMediaPlayer.setSurface(null);
            return;
        }
        if (mVideoW > 0 && mVideoH > 0) {
            mHolder.getRenderView().setVideoSize(mVideoW, mVideoH);
        }
        ijkMediaPlayer.setSurface(mHolder.openSurface());
        ULog.d(TAG, "start bindSurface");
    }

    /**
     * Calls the same player methods as pause and rePlay.
     */
    public void pauseAudio() {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.pause();
        }
    }

    public void resumeAudio() {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.start();
        }
    }

    // 视频数据
    public void onSurfaceTextureUpdated(Bitmap bitmap) {
        if (bitmap == null) return;
        // Other participants publish nothing, because frames reach the encoder only while the
        // logged-in account is the singer.
        if (TextUtils.equals(mSongIngUid, Session.getCurrentAccount().uid)) {
            mJPGOutput.onPreviewFrame(bitmap);
        }
    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * Each byte array gets its own thread. The first run that finds a parsed config opens the
     * snapshot connection, and later runs reuse it.
     */
    private class ImageThread extends Thread {
        private byte[] jpgData;

        public ImageThread(byte[] jpgData) {
            this.jpgData = jpgData;
        }

        @Override
        public void run() {
            // Without a parsed config, no connection is made and the frame is dropped.
            if (mSnapshot == null && mSnapshotConfig != null) {
                // 新开链接
                mSnapshot = new Snapshot(LiveRoomShareObject.getInstance().mRoom, mSnapshotConfig.mHost, mSnapshotConfig.mPort);
                mSnapshot.connect();
            }
            if (mSnapshot != null) {
                // The shared room is read again before every publish, so the connection follows
                // the current room object.
                mSnapshot.setRoom(LiveRoomShareObject.getInstance().mRoom);
                mSnapshot.publishSnapshot(jpgData, 0);
            }
        }
    }
}
