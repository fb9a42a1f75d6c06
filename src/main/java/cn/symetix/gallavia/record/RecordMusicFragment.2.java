package cn.symetix.gallavia.record;

import gallavia.cn.egl_test.FaceHelperFaceImpl;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceResourceHelper;
import cn.symetix.gallavia.imageprocessing.acface.ACFaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.acface.FaceShapeFilter;
import cn.symetix.gallavia.imageprocessing.filter.BeautifulFilter;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.widget.GLScoreView;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.lyric.Sentence;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.AudioEigen;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LocalVideoSongStudio;
import com.garretra.songstudio.SongStudio;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import project.android.imageprocessing.FastImageProcessingPipeline;

public class RecordMusicFragment extends Fragment implements View.OnClickListener, LyricRender.SeekToCallback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	
    //ting 控制，从true开始
    private boolean canRealTime = true;

    
	protected String lyricContent;
	private final int LOTTIE_WIDTH=375;
	private final int LOTTIE_HEIGHT=280;
	private final int STATUS_UPDATE_LYRC = 3006;
	private final int RECORD_FINISH = 3008;
	private final int STATUS_ERROR_NOT_ALLOW = 5002;
	private final int STATUS_ERROR_USED = 5003;
	private final int STATUS_ERROR_MIC_INIT = 5004;
	private final int STATUS_ERROR_VIDEO_NOT_ALLOW = 5005;
	
	private RecordSongStatus mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
	
	private ProgressLoadingDialog dialog;
	
	private TextView mTimerText = null;
	
	public long startTime;
	
	public long endTime;
	
	public int startLine = -1;
	
	public int endLine = -1;
	long recordmillseconds = 0;
	private long totalTime=0;
	/**
	 * 传递过来的Song对象
	 */
	private Song mSong = null;

	private Song mEigenFile = null;

	/**
	 * 用来录制的文件地址
	 */
	private String songUrl = null;
	/**
	 * Song Studio
	 */
	public BaseSongStudio mSongStudio = null;

	private boolean mShowNetLyric = false;
	private TextView headsetNoticeView;  //耳机模式提示信息
	/**
	 * 重新录制的标记
	 */
	public boolean isReRecord = false;
	public boolean isAddVideo;
	private FaceHelperFaceImpl mFaceHelperImpl = null;
	
	private float scale = 0;
	
	/**
	 * 是否显示介歌
	 */
	public boolean isShowJieGe = true;

	/**
	 * 重新录制的歌曲
	 */
	public Song mReRecordSong = null;
	private BeautifulFilter mBeautiful = null;
	private ACFaceShapeFilter mFaceShapeFilter = null;
	private FaceShapeFilter mNomalFaceShapeFilter = null;
	private View selectedFilterView = null;
	
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	
	private float mCurrentSplit = 0.5f;
	
	private float mEndSplit = 0.25f;
	
	private boolean isCycle = true;
	private boolean isMidStop = false;
	
	private float SPLIT_GAP = 0.01f;
	
	private HandlerThread mBackHanderThread = null;
	private Handler mBackHander = null;
	
	/**
	 * Queue of split animators, polled from the 50 ms update task.
	 */
	private ConcurrentLinkedQueue<SplitValueAnimator> mSplitAnimators = new ConcurrentLinkedQueue<SplitValueAnimator>();
	private SplitValueAnimator mCurrentAnimator = null;
	private int mLastAnimatorStatus = 0;
	private int mSplitStatus = 0;
	private long mNewStatusBegin = 0;
	private int UPDATA_DELAY = 300;
	
	private FastImageProcessingPipeline mPipeline = null;
	
	private int mLastBeautiful = 0;
	
	ACFaceResourceHelper mFaceResourceHelper = new ACFaceResourceHelper();
	
	private boolean hasInitVideoConfig = false;
	private long changeTime = 0;
	private boolean isChanging = false;
	private boolean isFirstChangeIcon = true;
	private boolean mUseFaceShape = true;
	
	long duration= 0;
	private boolean countDowning =false;
	protected boolean isVisible = true;
	private boolean show;

	private AudioEigen mAudioEigen = null;

	/**
	 * 录制的Handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 请求服务器的相关状态
			case STATUS_ERROR_NOT_ALLOW:
				showException(getActivity(), R.string.record_not_allow_alert_info);
				break;
			case STATUS_ERROR_USED:
				showException(getActivity(), R.string.record_exception_exit_alert_info);
				break;
			case STATUS_ERROR_MIC_INIT:
				showException(getActivity(), R.string.record_exception_error_init);
				break;
			case STATUS_ERROR_VIDEO_NOT_ALLOW:
				CameraUtil.showException(getActivity(), R.string.record_camera_not_allow_alert_info, true);
				break;
			case STATUS_UPDATE_LYRC:
				updateSchedule();
				break;
			case RECORD_FINISH:
				// Any exception in the finishing steps is swallowed, so a failure here leaves the
				// user on this screen.
				try {
					if (getActivity() != null && !getActivity().isFinishing()) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}

						// The finish listener is cleared before pushing the next fragment, so
						// later finish callbacks no longer reach this one.
						mSongStudio.setOnFinishListener(null);
						mSongStudio.song = mSong;
						try {
							// If cloning fails, mixedSong is the same object as mSong, so every
							// field set on mixedSong below also changes mSong.
							mSongStudio.mixedSong = (Song) mSong.clone();
						} catch (CloneNotSupportedException e) {
							mSongStudio.mixedSong = mSong;
						}

						RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record","finish","end"));
						if(!isAddVideo){
							mSongStudio.mixedSong.sentenceScore = mScoreView.getSentenceScore();
							mSong.score = mSong.heChangScore;
						}
						// The score, cut range, lines and lyric are set after changeSongStatus, so
						// they land on whichever Song object it returns.
						mSongStudio.mixedSong = changeSongStatus(mSongStudio.mixedSong);
						ULog.d("RecordMusicFragment", "mSongStudioSong: "+mSongStudio.mixedSong+"; isinvite: "+ mSongStudio.mixedSong);

						mSongStudio.mixedSong.score = mScoreView.getUserScore();
						mSongStudio.mixedSong.cut_start_time = startTime;
						mSongStudio.mixedSong.cut_end_time = endTime;
						mSongStudio.mixedSong.startLine = startLine;
						mSongStudio.mixedSong.endLine = endLine;
						mSongStudio.mixedSong.lyricContent = lyricContent;

						// The next screen depends on the studio type. A studio that is neither a
						// SongStudio nor a LocalVideoSongStudio pushes nothing.
						if (mSongStudio != null && mSongStudio instanceof SongStudio) {
							RecordMakeFragment sfp = new RecordMakeFragment((SongStudio) mSongStudio);
							KShareUtil.push(getActivity(), sfp, R.id.hot_frag);
						} else if (mSongStudio instanceof LocalVideoSongStudio) {
							RecordVideoMakeFragment sfp = new RecordVideoMakeFragment((LocalVideoSongStudio) mSongStudio);
							sfp.isAddVideo= isAddVideo;
							sfp.setTotalTime(recordmillseconds);
							KShareUtil.push(getActivity(), sfp, R.id.hot_frag);
						}
					}
				} catch (Exception e) {
				}
				break;
			case 4002:
				if (tongingPopupWindow != null) {
					tongingPopupWindow.dismissAudioProcess();
				}
				break;
			case 4003:
				updateSwitcherText();
				break;
			case 6009: // 合并完成
				jumpHeader(false);
				break;
			case 6010: // 合并过程中的进度
				// Message 6010 must carry a String in obj.
				String upMediaZipfile = (String) msg.obj;
				mixVideoChange(upMediaZipfile);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 歌词时间轴的主控类
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
            if(mSongStudio != null && (mSongStudio.status == BaseSongStudio.SongStudioStatus.Recording ||
		                mSongStudio.status == BaseSongStudio.SongStudioStatus.Paused)) {
				updateSchedule();
			}
            // This reposts every 50 ms whatever the studio state, so it runs until removed from
            // mHandler. The schedule only advances while recording or paused.
            mHandler.postDelayed(this, 50);
            PollAndPlayAnimator();
		}
	};
	
	private int mEmbracerDelayCount = -1;
	private int mInitiatorDealyCount = -1;
	
	private Runnable mUpdateAnimatorTask = new Runnable() {
		
		@Override
		public void run() {
			// This loop only runs in VideoInvite_VideoHe mode. Returning here skips the repost at
			// the end, so the loop stops for good until it is posted again.
			if(mRecordSongStatus != RecordSongStatus.VideoInvite_VideoHe)
			{
				return;
			}
			if(mSongStudio != null && ((mSongStudio.status == BaseSongStudio.SongStudioStatus.Recording ||
	                mSongStudio.status == BaseSongStudio.SongStudioStatus.Paused))&&mAudioEigen!=null) {
				long curPos = mSongStudio.getCurrentPlaybackTime();
				ULog.d("RecordMusicFragment"+"updateAnimator", "eigen getAt: "+mAudioEigen.getAt(curPos));
				
				
				int status = 0;
				
				boolean isSinging = mSongStudio.isSinging();
				
				boolean soundDektect = false;

				//对当前演唱者进行延时
				if(isSinging)
				{
					// A hold of 20 iterations at the 100 ms repost rate keeps the singer marked
					// active for about 2 seconds after the voice stops. The initial value of -1
					// means there is no hold before the first detection.
					mEmbracerDelayCount = 20;//延时20个循环,减少误判率
				}
				else
				{
					if(mEmbracerDelayCount > 0)
					{
						mEmbracerDelayCount--;
						isSinging=true;
					}
				}
				
				
				//对原唱进行延时
				soundDektect = mAudioEigen.hasTone(curPos - 500, curPos, 70);
				if(soundDektect)
				{
					mInitiatorDealyCount = 20;//延时20个循环,减少误判率
				}
				else
				{
					if(mInitiatorDealyCount > 0)
					{
						mInitiatorDealyCount--;
						soundDektect = true;
					}
				}
				// Original voice and singer together give 2, original voice only gives 0, singer
				// only gives 1, and neither gives 3.
				if(soundDektect)
				{
					if(isSinging)
					{
						status = 2;
					}
					else
					{
						status = 0;
					}
				}
				else
				{
					if(isSinging)
					{
						status = 1;
					}
					else
					{
						status = 3;
					}
				}
				
				updateAnimator(status);

			}
			// Reposting happens only while the background handler exists, so clearing mBackHander
			// stops the loop.
			if(mBackHander != null)
			{
				mBackHander.postDelayed(mUpdateAnimatorTask, 100);
			}
		}
	};
	
	private int showNum = 0;
	public boolean isFinish = false;
	boolean isSeeking = false;
	private boolean bigEye = false;
	private boolean isfristRerecording = true;
	private int newfuNum = 0;
	private int dayanNum = 0;
	private int shoulianNum = 0;
	private int cheekNum = 0;
	private int jawNum = 0;
	private int error_num = 0;

	
	private OnKHttpRequestListener mNetLyricListener = new OnKHttpRequestListener(){

		@Override
		public void requestFinished(KHttpRequest request) {
			byte[] bytes = request.getResponseData();
			try {
				String str = new String(bytes, 0, bytes.length, "UTF-8");
				ULog.i("RecordMusicFragment", str);
				// An empty response is ignored, and decoding errors are swallowed without any
				// message.
				if(!TextUtils.isEmpty(str)){
					initNetLyric(str);
				}

			} catch (UnsupportedEncodingException e) {
			}
		}
		
	};
	public GLScoreView mScoreView;
	private int pitchCrypt;
	/**
	 * 音调文件请求失败的重试次数
	 */
	private int pitchRequestCount = 0;
	private OnKHttpRequestListener mPitchListener = new OnKHttpRequestListener() {
		
		@Override
		public void requestFinished(KHttpRequest request) {
			ULog.out("mPitchListener.requestFinished");
			ULog.out("mPitchListener.isCache:" + request.isCache());
			
			if(getActivity() == null || getActivity().isFinishing())
        	{
        		return;
        	}
			byte[] bytes = request.getResponseData();
			
			String pitchContent = "";
			if(mSong == null)
			{
				return;
			}
			// Only pitchCrypt == 1 is decoded with ACDec. Any other value is read as plain UTF-8.
			if(pitchCrypt == 1)
			{
				pitchContent = ACDec.decodeLyric(bytes);
			}
			else
			{
				try {
					pitchContent = new String(bytes, 0, bytes.length, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}   
			ULog.out(pitchContent);
			// A success resets the retry count, so a later failure gets a fresh three attempts.
			pitchRequestCount = 0;
			final String finalPitchContent = pitchContent;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 预处理
					final GLScoreView.MusicScoreCriteria pitchs = GLScoreView.parse(finalPitchContent, 
							((Sentence) LyricManager.getInstance().getCurrentLyric().getSentences().get(0)).getTimeStart());
					mSong.pitchContent = finalPitchContent;
					ULog.out("mPitchListener.pitchContent:" + mSong.pitchContent);
					ULog.out("mPitchListener.is_invite:" + mSong.is_invite);
					ULog.out("mPitchListener.is_hechang:" + mSong.is_hechang);
					initScoreDetail(new Runnable(){

						@Override
						public void run() {
							ULog.out("mPitchListener.sentenceScore:" + mSong.sentenceScore);
							mScoreView.attachData(
									pitchs, 
									LyricManager.getInstance().getCurrentLyric(), 
									mSong.is_invite, 
									mSong.sentenceScore);
							showScoreRecorder();
							mScoreView.show();
							
							initPitchUi();
						}
						
					});
				}
			}).start();
		}

		@Override
		public void requestFailed(KHttpRequest request) {
			ULog.out("mPitchListener.requestFailed");
			
			// Once the score view holds data, a failed request is ignored instead of retried or
			// reported.
			if(mScoreView.getData() != null)
			{
				return;
			}
			
			pitchRequestCount++;
			// This gives up after the third consecutive failure, and a 404 is reported with its
			// own error text.
			if(pitchRequestCount < 3)
			{
				ULog.d("RecordMusicFragment", "mPitchListener.retry: " + pitchRequestCount);
				initPitchData();
				return;
			}
			
			Toaster.showShortToast("下载练唱文件失败!");
			if(request.getErrno() == 404)
			{
				setError("爱唱");
			}
			else
			{
				setError("音调文件获取失败...");
			}
		}
	};
	long mHeaderTime = 0;
	private OnKHttpRequestListener mLyricListener = new OnKHttpRequestListener() {
		
		@Override
		public void requestFinished(KHttpRequest request) {
			ULog.out("mLyricListener.requestFinished");
			if(getActivity() == null || getActivity().isFinishing())
        	{
        		return;
        	}
			
			byte[] bytes = request.getResponseData();
			// The first lyric that arrives wins. Later responses, including retries, are dropped
			// once lyricContent is set.
			if(!TextUtils.isEmpty(lyricContent))
        	{
        		return;
        	}
        	if(mSong == null)
        	{
        		return;
        	}
        	ULog.d("ACDec", String.format("downloadlyric: %d, %d, %d", bytes[0], bytes[1], bytes[2]));
        	// Encoded lyrics go through ACDec. Otherwise the bytes are read as UTF-8, and on
        	// failure lyricContent stays empty.
        	if(mSong.isEncode())
        	{
        		lyricContent = ACDec.decodeLyric(bytes);
        	}
        	else
        	{
        		try {
					lyricContent = new String(bytes, 0, bytes.length, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
        	}
        	ULog.out(lyricContent);
        	String eigenFile = mEigenFile == null ? null : mEigenFile.eigenFileUrl;
    		boolean success = LyricManager.getInstance().setCurrentLyric(lyricContent, eigenFile);
    		// The header is updated with the load result before the error text is set or cleared.
    		jumpHeader(success);
    		if(success)
    		{
    			setError("");
    			bindLyricRender();
    		}
    		else
    		{
    			setError("歌词获取失败...");
    		}
		}
		
		@Override
		public void requestFailed(KHttpRequest request) {
			ULog.out("mLyricListener.requestFailed");
			// Requests 1 and 2 are retried, and the third failure gives up. After that, the song's
			// net lyric is requested as a fallback.
			error_num++;
			if(error_num < 3)
			{
				ULog.d("RecordMusicFragment", "retry getLyric: " + error_num);
				initLyricData();
				return;
			}
			
			if(request.getErrno() == 404)
			{
				setError("爱唱");
			}
			else
			{
				setError("歌词获取失败...");
			}
			ULog.d("RecordMusicFragment", "getLyricError: " + request.getErrno());
			if(mSong!=null)
				getLyricNet(mSong.getNetLyrc());
		}
	};

    private RecorderGiveUpReceiver mGiveUpReceiver = null;
    
    private boolean isHeadPhone = false;
    private boolean isFirstCheckHeadPhone = true;
    
    /**
     * Hides the headset notice, and tolerates the view not being created yet.
     */
    Runnable mRunnable = new Runnable(){
        @Override
        public void run() {
            if (headsetNoticeView != null) {
                headsetNoticeView.setVisibility(View.GONE);
            }
        }
    };
	
	boolean isDownloadFail = false;
	boolean needDownload = true;
	int progress = 0;
	
	private SimpleRequestListener mSimpleRequestListener = new SimpleRequestListener(){

		@Override
		public void onRequestFailed(RequestObj result) {
			tipReDownload(result);
		}

		@Override
		public void onRequestFinished(RequestObj result) {
			// On success, only song-info and fan-chang-info results are handled. Every failure
			// goes to tipReDownload.
			if(result.getAPIKey() == APIKey.APIKey_FanChang_Info || result.getAPIKey() == APIKey.APIKey_Song_Info) {
				tipReDownload(result);
				ULog.i("RecordMusicFragment.SimpleRequestListener.onRequestFinished", "result:"+result);
			}
		}
	};

	public RecordMusicFragment(Song song) {
    	mSong = song;

    	ULog.out(mSong);
    	// Without a song, a placeholder is built. songUrl is still null at this point, so the
    	// placeholder's fileURL is null.
    	if(mSong == null)
    	{
    		this.mSong = new Song();
    		this.mSong.fileURL = songUrl;
    		this.mSong.lyric_path = "http://lyrics.example/lrcx/150/250/39550.lrcx";
    	}
		ULog.d("RecordFragmentActivity", "new fragment");

    }
	
	/**
	 * Tip strings for the user, all in Chinese.
	 */
	String[] data = new String[] { 
	        "佩戴耳机可以减少杂音",
	        "用湿纸巾包裹麦克风可以防止喷麦",
	        "唱歌前先清清嗓子、哼哼音符，可以放松声带",
	        "为获得最佳音质，演唱时请使用耳机",
	        "在房间演唱，能结识更多朋友",
	        "在房间演唱，可以升级更快",
	        "加入合唱时，蓝色的歌词表示对方已唱过",
            "分享歌曲时参加活动，可以更快地升级",
	        "分享作品，让更多爱唱歌的人认识你吧",
	        "分享的作品如果很受欢迎，会上榜的哦",
	        "歌曲配上美丽的封面图片会吸引更多人来听",
	        "录制视频时，暂停后继续可重录上句",
	        "合唱互动乐趣多，快邀请好友加入合唱吧！"
	};
	    
	    private int i = 0;
		private ScrollView sc;
		
		private LinearLayout ll_main;
		private RelativeLayout rl_bottom, rl_top;
		
		private List<String> mList_Song = new ArrayList<String>();
		private int minHeight = 120;
		private int textItemHeight = 120;
		private int imageItemHeight = 120;

	/**
	 * 滚动
	 */
	Handler mHandler_Intercept = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each case reposts itself every 200 ms while its isDown or isUp flag stays set, and
			// moves by 10 px per tick, which is about 50 px per second. Clearing the flag ends the
			// loop.
			case 1://下拉
				if(isDown){
					mHandler_Intercept.sendEmptyMessageDelayed(1, 200);
					// Case 1 moves the bottom handle down, keeping it inside ll_main's measured
					// height.
					if(rl_bottom.getY()+10<ll_main.getMeasuredHeight()-rl_bottom.getHeight()){
						sc.smoothScrollBy(0, 10);
						rl_bottom.setY(rl_bottom.getY()+10);
						setItemTextColor((int)rl_top.getY(),(int)rl_bottom.getY());
					}
				}
				break;
			case 2://上拉
				if(isUp){
					mHandler_Intercept.sendEmptyMessageDelayed(2, 200);
					if(rl_bottom.getY()>minHeight){
						sc.smoothScrollBy(0, -10);
						// Case 2 moves the bottom handle up only while it stays more than
						// minHeight below the top handle. The scroll view moves even when the
						// handle does not.
						if(rl_bottom.getY()-rl_top.getY()>minHeight){
							rl_bottom.setY(rl_bottom.getY()-10);
							setItemTextColor((int)rl_top.getY(),(int)rl_bottom.getY());
						}
					}
				}
				break;
			case 3:
				if(isUp){
					mHandler_Intercept.sendEmptyMessageDelayed(3, 200);
					sc.smoothScrollBy(0, -10);
					// Case 3 moves both handles up together, keeping the gap of at least
					// minHeight.
					if(rl_bottom.getY()>minHeight&&rl_bottom.getY()-rl_top.getY()>=minHeight){
						rl_top.setY(rl_top.getY() - 10);//top
						rl_bottom.setY(rl_bottom.getY()-10);//bottom
						setItemTextColor((int)rl_top.getY(),(int)rl_bottom.getY());
					}
				}
				break;
			case 4:
				if(isDown){
					mHandler_Intercept.sendEmptyMessageDelayed(4, 200);
					// Case 4 moves the top handle down only while the gap to the bottom stays
					// above minHeight.
					if(rl_top.getY()+minHeight+10<=ll_main.getMeasuredHeight()){
						sc.smoothScrollBy(0, 10);
						if(rl_bottom.getY()-rl_top.getY()>minHeight){
							rl_top.setY(rl_top.getY()+10);//top
							setItemTextColor((int)rl_top.getY(),(int)rl_bottom.getY());
						}
					}
				}
				break;
			case 5:
				if(isUp){
					mHandler_Intercept.sendEmptyMessageDelayed(5, 200);
					sc.smoothScrollBy(0, -10);
					// Case 5 moves the top handle up but stops once it is within 10 px of the top.
					if(rl_top.getY()>10){
						rl_top.setY(rl_top.getY() - 10);//top
						setItemTextColor((int)rl_top.getY(),(int)rl_bottom.getY());
					}
				}
				break;
			case 6:
				if(isDown){
					mHandler_Intercept.sendEmptyMessageDelayed(6, 200);
					sc.smoothScrollBy(0, 10);
					// Case 6 moves both handles down only while the bottom handle still fits
					// inside ll_main.
					if(rl_top.getY()+minHeight+10<ll_main.getMeasuredHeight()&&rl_bottom.getY()+rl_bottom.getHeight()<ll_main.getMeasuredHeight()){
						rl_bottom.setY(rl_bottom.getY()+10);//bottom
						rl_top.setY(rl_top.getY()+10);//top
						setItemTextColor((int)rl_top.getY(),(int)rl_bottom.getY());
					}
				}
				break;
			}
		}
	};
	private boolean isDown = false;
	private boolean isUp = false;

	private TongingPopupWindow tongingPopupWindow;

	
}
