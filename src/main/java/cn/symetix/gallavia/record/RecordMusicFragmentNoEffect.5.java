package cn.symetix.gallavia.record;
import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.filter.SplitFilter;
import cn.symetix.gallavia.record.changeface.ChangeFaceCacheSelect;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.NoPreloadViewPager;
import cn.symetix.gallavia.widget.SpringProgressView;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.AudioEigen;
import com.garretra.songstudio.AudioNodeMic;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LocalVideoSongStudio;
import com.garretra.songstudio.SongStudio;
import com.garretra.songstudio.StreamDescription;

import java.io.File;
import java.util.ArrayList;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;

@SuppressLint({"ValidFragment", "NewApi"})
public class RecordMusicFragmentNoEffect extends Fragment implements View.OnClickListener, KalaOKLyricView.SeekToCallback, MediaPlayer.OnPreparedListener,
	MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	public static final int IN_VIDEO_WIDTH = VideoUtils.getLocalVideoWidth();
    public static final int IN_VIDEO_HEIGHT = VideoUtils.getLocalVideoHeight();
     
    public static final int OUT_VIDEO_WIDTH = VideoUtils.getLocalVideoWidth();  
    public static final int OUT_VIDEO_HEIGHT = VideoUtils.getLocalVideoHeight();
    
	private float scale;

	private View record_horizontal_scrollview;
	private View selectedFilterView;
	private LinearLayout scrollview_content_layout;

	private RecordSongStatus mRecordSongStatus;

	public BaseSongStudio mSongStudio;

	private TextView tv_cheek_number,tv_jew_number;
	private SeekBar btn_seekbar_cheek,btn_seekbar_jew;
	
	private ImageView countDownView;
	private TextView headsetNoticeView;
		
	private LocalVideoInput mVideoInput;
	
	private TextView mTimerText;


	private View mLyricNetView;
	private TextView mLyricNetTextView;
	private LyricRender mLyricView;

	private ViewGroup container;
	private boolean isHeadPhone = false;

	private int cheekNum ;
	private int jawNum ;
	private FragmentManager fragmentManager;
	private ChangeFaceList mChangefaceCache;
	private TongingPopupWindow tongingPopupWindow;

	private ChangeFaceCacheSelect mChangefaceCacheSelect;

	private TextView downloadButton;
	private SpringProgressView record_download_progressbar;

	private View record_btn_voice_video;
	private View record_btn_duchang;
	private View record_btn_hechang;
	private View record_btn_heping;
	private View record_btn_duping;

	private SplitFilter mSplitFilter;

	private Song mSong;

	public boolean isReRecord;

	public boolean isAddVideo;

	public int startLine;

	public int endLine;

	private NoPreloadViewPager change_face_pager;

	private TextView mShowNetLyricButton;

	private FastImageProcessingPipeline mPipeline;

	private FilterUtil.FilterClass lastfilter;

	private ArrayList<FilterUtil.FilterClass> filterList;

	private ChangeFacePageAdapter mChangeFacePageAdapter;

	private HandlerThread mBackHanderThread;

	private Handler mBackHander;

	private boolean canRealTime;

	public boolean isFinish;

	private int i;
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    ULog.d("RecordFragmentActivity", "fragment begin onCreateView 00");


		isFinish = false;
		// Inflating with a null parent means the root's XML layout params are not applied; the
		// fragment returns this view itself.
		this.container = (ViewGroup)inflater.inflate(R.layout.activity_record_v3, null);
		fragmentManager = getActivity().getSupportFragmentManager();
		// initView must run first because it looks up downloadButton and the record buttons, which
		// line 161 and initReadyUi use, and it computes scale, which initRecordingView reads.
		initView();
        ULog.d("RecordFragmentActivity", "fragment begin onCreateView 01");
		// startBackHander stops any earlier thread first, so a second onCreateView replaces the
		// background looper instead of leaving the old one running.
		startBackHander();
        ULog.d("RecordFragmentActivity", "fragment begin onCreateView 02");

		// A re-record goes straight to the recording screen; otherwise the ready screen with the
		// download button is shown. Both branches read mRecordSongStatus, so initSongStatus comes
		// first.
		if(isReRecord){
			initSongStatus(mSong);
			initRecordingView(this.container);
		}else{
			downloadButton.setOnClickListener(this);
			initSongStatus(mSong);
			initReadyUi(this.container);
		}
		
        ULog.d("RecordFragmentActivity", "fragment begin onCreateView 03");
		if(mRecordSongStatus.isVideo()){
			initVideo();
		}else{
			initTextSwitcher();
		}

        ULog.d("RecordFragmentActivity", "fragment begin onCreateView 04");
        initConfigChangeFace();
        ULog.d("RecordFragmentActivity", "fragment onCreateView end");

		return this.container;
	}

		// When nothing was saved to file, empty objects are used. The adapter is created once and
		// refreshed with upData on later calls.
		private void initConfigChangeFace() {
			mChangefaceCacheSelect = (ChangeFaceCacheSelect) SharedPreferencesUtil.getObjectFromFile(getActivity(), "chage_face_select_list");
			if(mChangefaceCacheSelect == null){
				mChangefaceCacheSelect = new ChangeFaceCacheSelect();
			}
			mChangefaceCache = (ChangeFaceList) SharedPreferencesUtil.getObjectFromFile(getActivity(), "chage_face_chace");
			if(mChangefaceCache == null){
				mChangefaceCache = new ChangeFaceList();
			}
			initViewChangeFace();
			if(mChangeFacePageAdapter == null){
				mChangeFacePageAdapter = new ChangeFacePageAdapter(fragmentManager, mChangefaceCache.content.result.faces,
						mChangefaceCache.content.result.withstarface, mChangefaceCache.content.result.starfacepos);
			}else{
				mChangeFacePageAdapter.upData(mChangefaceCache.content.result.faces,
						mChangefaceCache.content.result.withstarface, mChangefaceCache.content.result.starfacepos);
			}
			change_face_pager.setAdapter(mChangeFacePageAdapter);
			disposeDataChangeFace(mChangefaceCache.content.result);
		}

		private void testAudioEigen() {
			String RecordFilePath = CommonUtil.getKshareRootPath() + "/rec.pcm";
			String songPcmFilePath = CommonUtil.getKshareRootPath() + "/song.pcm";
			String RecordFileEigenPath = CommonUtil.getKshareRootPath() + "/rec.eigen";
			String songPcmFileEigenPath = CommonUtil.getKshareRootPath() + "/song.eigen";
			String tag = "AudioEigen";
			ULog.d(tag, "begin");
			AudioEigen audioEigen = new AudioEigen();
			StreamDescription input = new StreamDescription(24000, 2, 1);
			int ret = audioEigen.transfer(RecordFilePath, input, RecordFileEigenPath);
			ULog.d(tag, "rec end: " + ret);
			ret = audioEigen.transfer(songPcmFilePath, input, songPcmFileEigenPath);
			ULog.d(tag, "song end: " + ret);
		}
		
		private void updateVideoForDownload() {
			ULog.d("RecordMusicFragment", "updateVideoForDownload");
			// The video is attached only for a video chorus whose file URL is set, marked
			// downloaded and present on disk.
			if(mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe){
				File file = new File(mSong.fileURL);
				if(!TextUtils.isEmpty(mSong.fileURL) && Song.isDownloaded(mSong.uid) && file.exists()){
					FastImageProcessingView video = (FastImageProcessingView) container.findViewById(R.id.record_video);
					mVideoInput = new LocalVideoInput(video, getActivity(), Uri.parse(mSong.fileURL));
					mSplitFilter = new SplitFilter(0.5f);
					mPipeline.addRootRenderer(mVideoInput);
					// The new root renderer is wired back to the last chosen filter before the
					// split animation begins.
					changeTarget(this.lastfilter);
	                beginFenPinAnimator();
				}
			}
			ULog.d("RecordMusicFragment", "mRecordSongStatus =" + mRecordSongStatus.toString());

			
		}
		
		private void initView(){
			this.headsetNoticeView = (TextView) this.container.findViewById(R.id.record_headset_notice);
			((TextView)this.container.findViewById(R.id.head_title)).setText(mSong.name);
			this.container.findViewById(R.id.head_back).setOnClickListener(this);		
			this.container.findViewById(R.id.record_report_btn).setOnClickListener(this);				
			
			
			this.container.findViewById(R.id.record_bg_face).setOnClickListener(this);
			RelativeLayout FaceContainer = (RelativeLayout) this.container.findViewById(R.id.record_bg_face);
			ViewGroup.LayoutParams vLayoutParams = FaceContainer.getLayoutParams();
			
			// The face container is made square, with its side equal to the screen width.
			vLayoutParams.width = UIUtil.getInstance().getmScreenWidth();
			vLayoutParams.height = vLayoutParams.width;
			FaceContainer.setLayoutParams(vLayoutParams);
			
			countDownView = (ImageView) this.container.findViewById(R.id.record_count_down);
			countDownView.setVisibility(View.GONE);

			this.record_btn_hechang = this.container.findViewById(R.id.record_btn_hechang);
			this.record_btn_voice_video = this.container.findViewById(R.id.record_btn_voice_video);
			this.record_btn_duchang = this.container.findViewById(R.id.record_btn_duchang);		

			this.downloadButton = (TextView) this.container.findViewById(R.id.download_button);
			downloadButton.setSelected(true);
			this.record_download_progressbar = (SpringProgressView) this.container.findViewById(R.id.record_download_progressbar);
			// The download progress runs from 0 to 100.
			record_download_progressbar.setMaxCount(100);

			
			this.record_btn_hechang.setOnClickListener(this);
			this.record_btn_duchang.setOnClickListener(this);
			this.record_btn_voice_video.setOnClickListener(this);

			
			
			// This is the screen's height over its width. For example, 1280x800 gives 1.6, which
			// is below 16/9 (about 1.78), so the compact layout below is used.
			this.scale =((float) UIUtil.getInstance().getmScreenHeight()) / 
					UIUtil.getInstance().getmScreenWidth();
			ULog.d("RecordMusicFragment", "scale = " + scale + ";16/9 = " + (16.0f / 9.0f));
			// A height of 0 gives 0 and is excluded. A width of 0 gives Infinity or NaN, and both
			// fail the first test, so an unmeasured screen keeps the default layout.
			if(scale < (16.0f / 9.0f) && scale > 0){
				ULog.d("RecordMusicFragment", "scale = " + scale + ";16/9 = " + (16.0f / 9.0f));
				View record_layout_1 = this.container.findViewById(R.id.record_layout_1);
				vLayoutParams = record_layout_1.getLayoutParams();
				vLayoutParams.height = CommonUtil.dipToPixel(70);
				record_layout_1.setLayoutParams(vLayoutParams);
				
				View recordtypetop = this.container.findViewById(R.id.record_start_record_type);
				LinearLayout.LayoutParams llayoutParams =  (LinearLayout.LayoutParams) recordtypetop.getLayoutParams();
				llayoutParams.topMargin = CommonUtil.dipToPixel(10);
				llayoutParams.bottomMargin = CommonUtil.dipToPixel(10);			
				recordtypetop.setLayoutParams(llayoutParams);
				
				View videoTypetop = this.container.findViewById(R.id.record_start_video_type);
				LinearLayout.LayoutParams llayoutParams2 =  (LinearLayout.LayoutParams) videoTypetop.getLayoutParams();
				llayoutParams2.topMargin = CommonUtil.dipToPixel(10);
				llayoutParams2.bottomMargin = CommonUtil.dipToPixel(10);			
				videoTypetop.setLayoutParams(llayoutParams2);
				
				View record_status_layout = this.container.findViewById(R.id.record_status_layout);
				RelativeLayout.LayoutParams llayoutParams3 =  (RelativeLayout.LayoutParams) record_status_layout.getLayoutParams();
				llayoutParams3.topMargin = CommonUtil.dipToPixel(5);
				llayoutParams3.bottomMargin = CommonUtil.dipToPixel(10);			
				record_status_layout.setLayoutParams(llayoutParams3);
				
			}
			
			// Both values default to 0 when unsaved. The same number is shown as a percentage and
			// used as the seek bar progress.
			cheekNum = PreferencesUtils.loadPrefInt(getActivity(), "key_cheek", 0);
			jawNum = PreferencesUtils.loadPrefInt(getActivity(), "key_jaw", 0);
			
			tv_cheek_number = (TextView) this.container.findViewById(R.id.tv_cheek_number);
			tv_cheek_number.setText(cheekNum+"%");
			tv_jew_number = (TextView) this.container.findViewById(R.id.tv_jew_number);
			tv_jew_number.setText(jawNum+"%");
			btn_seekbar_cheek = (SeekBar) this.container.findViewById(R.id.btn_seekbar_cheek);
			btn_seekbar_cheek.setProgress(cheekNum);
		
			btn_seekbar_jew = (SeekBar) this.container.findViewById(R.id.btn_seekbar_jew);
			btn_seekbar_jew.setProgress(jawNum);			
		}
		
		// All three buttons are cleared first. A status not listed in the switch therefore leaves
		// them all unselected.
		private void initReadyUi(View container){
			this.record_btn_hechang.setSelected(false);
			this.record_btn_duchang.setSelected(false);
			this.record_btn_voice_video.setSelected(false);
			switch (mRecordSongStatus) {
			case AudioOne_VideoInvite: //声音视频
				record_btn_hechang.setSelected(true);
				record_btn_voice_video.setSelected(false);
				break;
			case AudioOne_VideoOne: //纯视频
				record_btn_duchang.setSelected(true);
				record_btn_voice_video.setSelected(false);
				break;
			// A video chorus hides the normal record-type row and shows the separate video-type
			// panel instead.
			case VideoInvite_VideoHe: //视频合唱
				initVideoHechangUi(container);
				break;
			case AudioInvite_AudioHe: //声音合唱
				record_btn_hechang.setSelected(true);
				record_btn_voice_video.setSelected(true);
				break;
			case AudioOne_AudioInvite: //声音独唱
				record_btn_hechang.setSelected(true);
				record_btn_voice_video.setSelected(true);
				break;
			case AudioOne_AudioOne: //声音独唱
				record_btn_voice_video.setSelected(true);
				record_btn_duchang.setSelected(true);
				break;
			}
			
			ULog.d("RecordMusicFragment", "mRecordSongStatus =" + mRecordSongStatus.toString());
		}
			
		private void initVideoHechangUi(View container) {
			container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
			container.findViewById(R.id.record_start_video_type).setVisibility(View.VISIBLE);
			container.findViewById(R.id.record_start_record_type).setVisibility(View.GONE);
			container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
			
			this.record_btn_heping = container.findViewById(R.id.record_btn_heping);
			this.record_btn_duping = container.findViewById(R.id.record_btn_duping);
			
			this.record_btn_heping.setSelected(true);
			this.record_btn_heping.setOnClickListener(this);
			this.record_btn_duping.setOnClickListener(this);
		}

		
		private void initRecordingView(ViewGroup container){
			container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
			container.findViewById(R.id.record_start_bottom).setVisibility(View.GONE);
			container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
			container.findViewById(R.id.record_ing_bottom).setVisibility(View.VISIBLE);

			container.findViewById(R.id.record_btn_tonging).setOnClickListener(this);
			container.findViewById(R.id.record_btn_stop).setOnClickListener(this);
			container.findViewById(R.id.record_btn_rerecord).setOnClickListener(this);
			container.findViewById(R.id.record_btn_finish).setOnClickListener(this);
			container.findViewById(R.id.record_btn_jiege).setOnClickListener(this);
			
			mTimerText = (TextView)container.findViewById(R.id.record_time);

			// The lyric view must exist before the popup window below receives it.
			initLyricView();
			((View)mLyricView).setVisibility(View.VISIBLE);
			
			// The larger lyric size applies only on screens shorter than 16:9, and only to the
			// karaoke view.
			if(scale < (16.0f / 9.0f) && scale > 0){
				if(mLyricView instanceof KalaOKLyricView){
					((KalaOKLyricView)mLyricView).changeLyricTextSize(UIUtil.getInstance().getTextSizeAjustDensity(22));
				}
			}			

			//for network lyrc
			mLyricNetView = container.findViewById(R.id.lyric_for_net_layout);
			mLyricNetTextView = (TextView)container.findViewById(R.id.lyric_net_textview);
			mLyricNetView.setVisibility(View.GONE);
			mShowNetLyricButton = (TextView)container.findViewById(R.id.show_net_lyric);
			mShowNetLyricButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

			// This must run before TongingPopupWindow is built, because the popup is handed
			// mSongStudio.
			initSongStudio();
			
			tongingPopupWindow = new TongingPopupWindow(this, mSongStudio, ((View)mLyricView));

			initLyricData();

			// An audio re-record starts the timer with 0, while a first audio take goes through
			// callreRecord. Video always passes 3.
			if (!mRecordSongStatus.isVideo()) {
				if(isReRecord){
					timerBeginRecord(false, 0);
				}else{
					callreRecord();
				}
			} else {
				timerBeginRecord(false,3);
			}
			
			// Only solo takes store whether the last recording was video; chorus takes leave the
			// saved value unchanged.
			if(!mRecordSongStatus.isHechang()){
				PreferencesUtils.savePrefBoolean(getActivity(), "record_last_media", mRecordSongStatus.isVideo());
			}
		}
		
		private void initLyricView()
		{
			// The audio lyric view swallows every touch, so it cannot be dragged; only its seek
			// callback is wired.
			if(!mRecordSongStatus.isVideo()){
				mLyricView = (LyricView)container.findViewById(R.id.recordmusic_lyricsview_lyric);
				((LyricView)mLyricView).setSeekToCallback(this);
				((LyricView)mLyricView).setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						return true;
					}
				});
				
				container.findViewById(R.id.tip_layout_top).setVisibility(View.GONE);
			}else{
				mLyricView = (KalaOKLyricView)container.findViewById(R.id.recordmusic_lyricsview_lyric_video);
				((KalaOKLyricView)mLyricView).setSeekToCallback(this);
				container.findViewById(R.id.tip_layout).setVisibility(View.GONE);
			}
			// Both re-recording and adding video narrow the lyrics to the startLine..endLine
			// range.
			if (isReRecord || isAddVideo) {
				if (mLyricView instanceof KalaOKLyricView) { // reset lyric
					((KalaOKLyricView)mLyricView).resetLyci(startLine,endLine);
				} else {
					((LyricView)mLyricView).resetLyci(startLine,endLine);
				}
			}
		}
		
		private void initSongStudio()
		{
			if (mRecordSongStatus.isVideo()) {
				mSongStudio = new LocalVideoSongStudio(mSong, false);
				((LocalVideoSongStudio)mSongStudio).initInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT);
			} else {
				// Audio-only recording clears the video state before the plain SongStudio is
				// created.
				setNullVideo();
				mSongStudio = new SongStudio(mSong, false);		
			}
	
			mSongStudio.setRecordException(new AudioNodeMic.RecordException() {
				
				@Override
				public void OnException(AudioNodeMic.RecordErrorException exception) {
					// Mic errors that arrive after the fragment is marked finished are dropped.
					if(isFinish) return;
					recordingException(exception);
				}
			});

			// Without a headphone the studio is always told false. With a headphone it is told
			// true only when canRealTime is set; otherwise nothing is sent.
			if(!isHeadPhone){
				mSongStudio.onValueChanged("headphone", false);
			}else if(canRealTime){
				mSongStudio.onValueChanged("headphone", true);
			}
		}
	
	/**
	 * init filter view
	 */
    public void initFilterView() {
    	
		// The list is built only once; later calls do nothing while scrollview_content_layout is
		// set.
		if(scrollview_content_layout == null){
			scrollview_content_layout = (LinearLayout) record_horizontal_scrollview.findViewById(R.id.scrollview_content_layout);
			scrollview_content_layout.removeAllViews();
			// A lastfilter missing from the list, or null, falls back to the first position.
			int selectedPos = filterList.indexOf(lastfilter);
			if(selectedPos < 0){
				selectedPos = 0;
			}

			for(int i = 0; i < filterList.size(); i++){
				// Null entries are skipped but still use up an index. If the entry at selectedPos
				// is null, no view gets selected.
				if(filterList.get(i) != null){
					View view = initFilterItemView(filterList.get(i));
					scrollview_content_layout.addView(view);
					if(i == selectedPos){
						selectedFilterView((RelativeLayout)view);
					}
				}
				
			}
		}
	}

	private void selectedFilterView(RelativeLayout view) {
		// Views lacking the icon or name child are ignored, and the previous selection is kept.
		if(view == null || view.findViewById(R.id.record_filter_icon) == null
				|| view.findViewById(R.id.record_filter_name) ==null ){
			return;
		}
		// Only one item shows the selected background and state at a time; the previous one is
		// reset before the new one is marked.
		if(selectedFilterView != null){
			selectedFilterView.findViewById(R.id.record_filter_icon).setBackgroundDrawable(null);
			((TextView)selectedFilterView.findViewById(R.id.record_filter_name)).setSelected(false);
		}
		selectedFilterView = view;
		selectedFilterView.findViewById(R.id.record_filter_icon).setBackgroundResource(R.drawable.filter_selected_bg);
		 ((TextView)selectedFilterView.findViewById(R.id.record_filter_name)).setSelected(true);

	}

	private View initFilterItemView(FilterUtil.FilterClass filterClass ) {
		if(filterClass == null) return null;
		View view = View.inflate(getActivity(), R.layout.item_filter_view, null);
		TextView text = (TextView) view.findViewById(R.id.record_filter_name);
		ImageView imageview = (ImageView) view.findViewById(R.id.record_filter_icon);
		imageview.setBackgroundDrawable(null);
		text.setSelected(false);
		
		text.setText(filterClass.mName);
		imageview.setImageResource(filterClass.mIcon);
		view.setOnClickListener(new FilterViewOnClick(filterClass));
		// The 15dp right padding spaces the items apart in the horizontal row.
		view.setPadding(0, 0, CommonUtil.dipToPixel(15), 0);
		// The lock badge is shown only for locked filters.
		view.findViewById(R.id.record_filter_lock).setVisibility(
				filterClass.isLock ? View.VISIBLE :View.GONE);
		
		return view;
	}

	private void startBackHander() {
		stopBackHander();
		mBackHanderThread = new HandlerThread("record_back");
		mBackHanderThread.start();
		mBackHander = new Handler(mBackHanderThread.getLooper());
	}

	private void stopBackHander() {
		if(mBackHanderThread != null){
			// quit drops messages not yet handled, and the fields are nulled so that a later start
			// creates a new thread.
			mBackHanderThread.quit();
			mBackHander = null;
			mBackHanderThread = null;
		}
	}

}
