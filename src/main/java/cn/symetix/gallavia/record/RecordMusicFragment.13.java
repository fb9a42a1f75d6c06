package cn.symetix.gallavia.record;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.gallavia.blackbeauty.widgets.AcProgressView;
import cn.symetix.gallavia.R;
import com.garretra.kshare.Session;
import com.garretra.kshare.lyric.LyricHelper.LyricSentence;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.SyncSongManager;
import com.garretra.kshare.requestobjs.WeiBo.MediaType;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.util.List;

/**
 * Sets the recording mode from the song's chorus, invite and media flags, gets the accompaniment
 * and eigen file, and runs the tips and the song-cut panel.
 */
public class RecordMusicFragment extends Fragment implements View.OnClickListener, LyricRender.SeekToCallback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private ViewGroup container;
	private LyricRender mLyricView;
    
    TextSwitcher mSwitcher;
    private RecordSongStatus mRecordSongStatus;
    private Song mSong;
    private AcProgressView record_download_progressbar;
    private TextView downloadButton;
    private int i;
    private Handler mHandler;
    boolean isDownloadFail;
    boolean needDownload;
    int progress;
    private Song mEigenFile;
    private SimpleRequestListener mSimpleRequestListener;
    String []data;
    private List<String> mList_Song;	
    private LinearLayout ll_main;
    private RelativeLayout rl_top;
    private TextView tv_top;
    private RelativeLayout rl_bottom;
    private TextView tv_bottom;
	private boolean show;
	private ScrollView sc;
    public long startTime;
    public long endTime;
    public boolean isAddVideo;
    protected String lyricContent;
    public boolean isReRecord;
    public boolean isShowJieGe;
    public int startLine;
    public int endLine;

    private void initSongStatus(Song song) {
        initRecordStatus(song);
        ULog.out("initSongStatus:"+mSong);
        ULog.out("initSongStatus:"+mSong.is_hechang);
        ULog.out("initSongStatus:"+mRecordSongStatus.name());
        // initRecordStatus must run first, since this visibility depends on the status it sets.
        if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite) {
            container.findViewById(R.id.record_video_hechang_line).setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.id.record_video_hechang_line).setVisibility(View.GONE);
        }
        startDownloadSong(song);
     
    }

    private void initRecordStatus(Song song) {
        if (isReRecord) {
            lyricContent = mSong.lyricContent;
            startTime = mSong.cut_start_time;
            endTime = mSong.cut_end_time;
            startLine = mSong.startLine;
            endLine = mSong.endLine;
            // On re-record, timing and lyrics come from mSong, while the button and status
            // decisions come from the song passed in.
            if (song.is_invite || song.is_hechang || !isShowJieGe) {
                container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
            }
            // Chorus is checked before invite, so a song flagged as both is treated as a chorus.
            if (song.is_hechang) {
                if (song.getMediaType() == MediaType.Audio) {
                    mRecordSongStatus = RecordSongStatus.AudioInvite_AudioHe;
                } else {
                    // VideoHeMissVideo maps to the video-invite, audio-chorus status both here and
                    // in the solo branch below.
                    if (song.getMediaType() != MediaType.VideoHeMissVideo) {
                        mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
                    } else {
                        mRecordSongStatus = RecordSongStatus.VideoInvite_AudioHe;
                    }
                }
                return;
            }

            if (song.is_invite) {
                if (song.getMediaType() == MediaType.Audio) {
                    mRecordSongStatus = RecordSongStatus.AudioOne_AudioInvite;
                } else {
                    mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
                }
                return;
            }

            if (song.getMediaType() == MediaType.Audio) {
                mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
            } else {
                if (song.getMediaType() != MediaType.VideoHeMissVideo) {
                    mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
                } else {
                    mRecordSongStatus = RecordSongStatus.VideoInvite_AudioHe;
                }
            }
        } else {
            // Only chorus and invite songs copy cut times from the song. For solo songs startTime
            // and endTime keep their current values.
            if (song.is_hechang) {
                container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
                startTime = song.cut_start_time;
                endTime = song.cut_end_time;
                //音频合唱
                if (song.getMediaType() == MediaType.Audio) {
                    mRecordSongStatus = RecordSongStatus.AudioInvite_AudioHe;
                } else {
                    mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
                }
                return;
            }else if(song.is_invite){
                container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
                startTime = song.cut_start_time;
                endTime = song.cut_end_time;
                if(song.getMediaType() == MediaType.Audio){
                	if(isAddVideo){
                		 mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
                	}else{
                		mRecordSongStatus = RecordSongStatus.AudioInvite_AudioHe;
                	}
                }else if(song.getMediaType() == MediaType.Video){
                	if(isAddVideo){
                		mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
                	}else{
                    	mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
                	}
                   
                } else {
                    mRecordSongStatus = RecordSongStatus.VideoInvite_AudioHe;
                }
                return;
            }
            //仅视频
            if (song.getMediaType() == MediaType.Video) {
                mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
            }  else {
            	if(isAddVideo){
            		mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
            	}else{
                    mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
            	}
                
            }
        }
        // Only the solo paths reach this log, because every chorus and invite branch returns
        // early.
        ULog.d("RecordMusicFragment","mRecordSongStatus ="+ mRecordSongStatus.toString());
    }
    
    private void startDownloadSong(Song song) {
        if(isAddVideo || song.isLocal || Song.isDownloaded(song.uid)){
            Song temp = Channel.getDownloadSong(song.uid);
            // A download record's URL is used only when the song has none of its own.
            if (TextUtils.isEmpty(song.fileURL) && temp != null) {
                song.fileURL = temp.fileURL;
            }
            File file = new File(song.fileURL);
            //插空不用校验是否下载了视频
            boolean videoDownload = isAddVideo || song.isLocal ? true : (temp == null || !temp.isDownloaded() ? false : true);
            ULog.out("startDownloadSong.file:"+file.getPath());
            ULog.out("startDownloadSong.file.exists():"+file.exists());
            ULog.out("startDownloadSong.file.length():"+file.length());
            // The ready path needs a non-empty file on disk and a downloaded video. If either is
            // missing, the buttons stay as they were.
            if (file.exists() && file.length() > 0 && videoDownload) {
                initViewChangeFace();
                initTotalTime();
                downloadEigenFile(song);
                updateBtn();
                needDownload = false;
            }
        }
        // The refresh runs even when the local file was already usable, so the listener still gets
        // this song's request.
        song.setListener(mSimpleRequestListener);
        song.refresh();
    }

    private void download(final Song song){
        // Returns at once when startDownloadSong already found a usable file.
        if(!needDownload){
            return;
        }
        downloadEigenFile(song);
        downloadButton.setSelected(true);
        downloadButton.setClickable(false);
        isDownloadFail = false;
        downloadButton.setText("下载中 0%");
        record_download_progressbar.setCurrentCount(0);
        // Reset so the forward-only check in onRequesting starts from zero on each new attempt,
        // including a retry after a failure.
        progress = 0;
        song.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestStarted(RequestObj request) {
                super.onRequestStarted(request);
                SyncSongManager manager = new SyncSongManager();
                manager.addSong(song);
            }

            @Override
            public void onRequestFailed(RequestObj request) {
                ToastUtils.show(getActivity(), "网络状态不好，下载伴奏失败，请稍后重试");
                downloadButton.setText("重新下载");
                downloadButton.setSelected(true);
                downloadButton.setClickable(true);
                isDownloadFail =true;
            }

            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                // This checks mSong's uid, not the song the listener was set on.
                if (Song.isDownloaded(mSong.uid)) {
                    updateBtn();
                    updateVideoForDownload();
                    initViewChangeFace();
                    initTotalTime();
                    progress = 0;
                }
            }

            @Override
            public void onRequesting(RequestObj request) {
                // After a failure, late progress callbacks no longer overwrite the "重新下载" label.
                if(isDownloadFail) return;
                // Callbacks can arrive after the activity is closing. The UI is touched only while
                // it is alive.
                if (getActivity() != null 
                        && !getActivity().isFinishing()) {
                    Session session = Session.getSharedSession();
                    float dProgress = session.getDownloadProgress(mSong.uid);
                    int temp = (int) (dProgress * 100);
                    ULog.d("RecordMusicFragment", "onRequesting: " + temp);
                    // Progress only moves forward, so a lower reading never rewinds the label or
                    // the bar. A reading of 0.375 truncates to 37.
                    if (temp > progress) {
                        progress = temp;
                        downloadButton.setText("下载中 " + progress + "%");
                        record_download_progressbar.setCurrentCount(progress);
                    }
                }
            }
        });
        song.download();
    }

    private void updateBtn() {
        downloadButton.setSelected(false);
        downloadButton.setClickable(true);
        downloadButton.setText("开始");
        record_download_progressbar.setCurrentCount(100);
    }

    private void initEigenFile(Song song) {
        // Built once from the first song. Later calls with another song keep the first song's uid,
        // userId and fcid.
        if (mEigenFile == null) {
            mEigenFile = new Song();
            mEigenFile.uid = song.uid;
            mEigenFile.userId = song.userId;
            mEigenFile.fcid = song.fcid;
        }
    }

    private void downloadEigenFile(Song song) {
        initEigenFile(song);
        // Source order is a known eigen URL, then an uploaded one, then a fetch. The fetched URL
        // is written back to mSong, so later calls skip the fetch.
        if(!TextUtils.isEmpty(mSong.eigenFileUrl)) {
            mEigenFile.eigenFileUrl = mSong.eigenFileUrl;
        //插空上传伴奏
        }else if(!TextUtils.isEmpty(mSong.uploadEigenFile)){
        	mEigenFile.eigenFileUrl = mSong.uploadEigenFile;
        }else{
            mEigenFile.downloadEigen();
            mSong.eigenFileUrl = mEigenFile.eigenFileUrl;
            ULog.d("SongStudio", "downloadEigenFile: " + mEigenFile.eigenFileUrl);
        }
    }

    //伴奏下载失败提示重新下载伴奏
    private void  tipReDownload(RequestObj request){
        // The request is assumed to be a Song, and a different RequestObj throws
        // ClassCastException.
        Song song= (Song)request;
        ULog.d("KURL", "tipReDownload: song: " + song.baseURL);
        // A retry is tried only when the song is local, has a base URL, or is already downloaded.
        // Otherwise the failure is shown at once.
        if(song.isLocal || (!TextUtils.isEmpty(song.baseURL)) || Song.isDownloaded(song.uid)){
            download(song);
        } else {
            ToastUtils.show(getActivity(), "网络状态不好，下载伴奏失败，请稍后重试");
            downloadButton.setText("重新下载");
            isDownloadFail =true;
        }
    }

    
    public void initTextSwitcher(){
        // The factory and animations are set only once, because a TextSwitcher builds its views a
        // single time.
        if (mSwitcher == null) {
            mSwitcher = (TextSwitcher)container.findViewById(R.id.tip_text);
            mSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    TextView tv = new TextView(getActivity());
                    tv.setTextAppearance(getActivity(), R.style.record_tip_text_style);
                    tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                    return tv;
                }
            });
            mSwitcher.setInAnimation(getActivity(), R.anim.slide_in_bottom);
            mSwitcher.setOutAnimation(getActivity(), R.anim.slide_out_top);
        }

        // Clearing pending 4003 messages first keeps only one rotation loop running, so repeated
        // calls don't speed up the tip changes.
        mHandler.removeMessages(4003);
        mHandler.sendEmptyMessage(4003);
    } 

    private void updateSwitcherText(){
        // The index wraps over the tips. With 3 tips and i = 4, data[1] is shown.
        mSwitcher.setText(data[i % data.length]);
        i++;
        mHandler.obtainMessage(1).what = i;
        // The loop stops once the tip layout is hidden, because no further message gets queued.
        if (container.findViewById(R.id.tip_layout).getVisibility() == View.VISIBLE) {
            mHandler.sendEmptyMessageDelayed(4003, 3000);
        }
    }

    private void showInterceptSongView(){
        if (mSong.isLocal) {
            ToastUtils.show(getActivity(), "本地歌曲不支持此功能");
            return;
        }
        List<LyricSentence> sentences = mLyricView.getAllRealSentences();
        // Null means the lyrics are not loaded yet. Recording is not paused in that case.
        if (sentences == null) {
            ToastUtils.show(getActivity(), "歌词还没有下载完");
            return;
        }
        // Recording is paused before the panel opens so it doesn't run behind the overlay.
        pauseRecord();
        container.findViewById(R.id.ll_intercept_song).setVisibility(View.VISIBLE);
        // Passing null still makes the overlay clickable, so it swallows taps meant for the
        // recording views beneath it.
        container.findViewById(R.id.ll_intercept_song).setOnClickListener(null);
        initInterceptSongView();
        initInterceptSongData(sentences);
    }

    private void initInterceptSongView() {
        sc = (ScrollView) container.findViewById(R.id.sc);
        ll_main = (LinearLayout) container.findViewById(R.id.ll_mian);
        rl_top = (RelativeLayout) container.findViewById(R.id.rl_top);
        tv_top = (TextView) container.findViewById(R.id.tv_top);
        rl_bottom = (RelativeLayout) container.findViewById(R.id.rl_bottom);
        tv_bottom = (TextView) container.findViewById(R.id.tv_bottom);


		container.findViewById(R.id.tv_sing_intercept).setOnClickListener(this);
        container.findViewById(R.id.iv_toogle_loop).setOnClickListener(this);

        container.findViewById(R.id.iv_intercept_close).setOnClickListener(this);
    }

	/**
	 * Needs initInterceptSongView to have set ll_main and mList_Song to be non-null, or this
	 * throws.
	 */
	public void closeInterceptSongView(){
		container.findViewById(R.id.ll_intercept_song).setVisibility(View.GONE);
		mList_Song.clear();
		ll_main.removeAllViews();
	}
}
