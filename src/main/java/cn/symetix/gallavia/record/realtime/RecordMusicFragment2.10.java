package cn.symetix.gallavia.record.realtime;

import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.umeng.ClimaxRecoder;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.object.ClimaxSegment;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.AudioEigen;
import java.io.File;
import java.util.List;

public class RecordMusicFragment2 extends BaseRecordFragment implements View.OnClickListener, LyricRender.SeekToCallback, 
	MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, GLScoreView2.VisiableListener
	, TongingPopupWindow.ICallBack, GLScoreView.SoundListener, GLScoreView.ScoreListener, RecordSongStatisticUtil.ICallBack {
	public static long Slice_Add_End_Time;

	private final Handler mHandler;
	private AudioEigen mAudioEigen;

	public TextView tv_climax;
	private ImageView countDownView;
	private View countDownBg;
	private View countDownOvalBg;
	private boolean countDowning;
	public ScoreAnimView score_anim_view;
	public ImageView record_report_btn;

	private EchoGuideViewController mEchoGuideController;
	private LatencyModViewController latencyModViewController;
	protected boolean isVisible;
	protected boolean isStarted;

	private long startRecordTime;

	public long endTime;
	public long startTime;
	long duration;
	protected boolean isClickRecord;
	protected String lyricContent;
	public LyricRender mLyricView;
	public GLScoreView2 mScoreView;
	public ReplaceSeg replace_seg;
	public boolean isReRecord;
	protected boolean is_shichang;
	protected boolean is_hepai;
	private boolean beginChangeMod;
	public int startLine;
	public int endLine;
	boolean hasLyric;
	public boolean isLoop;
	private Song mEigenFile;
	private int i;

	protected void timerBeginRecord(final boolean isResume, final int T) {
		if(score_anim_view != null){
			score_anim_view.attach(null);
		}
		cleanAnimator(!is_hepai);
		countDowning = true;
		countDownView.setVisibility(View.VISIBLE);
		countDownBg.setVisibility(View.GONE);
		countDownOvalBg.setVisibility(View.VISIBLE);
		ObjectAnimator.ofFloat(countDownView, "alpha", new float[]{0.9F, 1.0F, 0.0F}).setDuration(500L).start();
		ObjectAnimator.ofFloat(countDownOvalBg, "alpha", new float[]{0.9F, 1.0F, 0.0F}).setDuration(500L).start();
		ObjectAnimator.ofFloat(countDownView, "scaleX", new float[]{1.0F, 1.2F, 0.0F}).setDuration(500L).start();
		ObjectAnimator.ofFloat(countDownOvalBg, "scaleX", new float[]{1.0F, 1.2F, 0.0F}).setDuration(500L).start();
		ObjectAnimator.ofFloat(countDownView, "scaleY", new float[]{1.0F, 1.2F, 0.0F}).setDuration(500L).start();
		ObjectAnimator.ofFloat(countDownOvalBg, "scaleY", new float[]{1.0F, 1.2F, 0.0F}).setDuration(500L).start();
		if(T == 5){
			countDownView.setImageResource(cn.symetix.gallavia.R.drawable.bg_record_five);
		}else{
			countDownView.setImageResource(cn.symetix.gallavia.R.drawable.bg_record_three);
		}
		if(record_report_btn != null && record_report_btn.getVisibility() != View.VISIBLE){
			record_report_btn.setVisibility(View.VISIBLE);
		}
		// Countdown: one tick per second until recording starts or resumes
		mHandler.postDelayed(new Runnable() {
			// The first tick runs 1 s after the call. With T=3 the screen shows three, two and
			// one, and recording starts about 3 s in. With T=5 the first tick shows four. Any T
			// other than 5 shows the three image at first.
			private int time = T;

			@Override
			public void run() {
				int remaining = time - 1;
				time = remaining;
				// On the four tick, a video re-record with no lyric yet fetches its lyric while
				// the countdown continues.
				if(remaining == 4){
					countDownView.setImageResource(cn.symetix.gallavia.R.drawable.bg_record_four);
					mHandler.postDelayed(this, 1000L);
					if(isVideo() && isReRecord && isAddVideo && TextUtils.isEmpty(lyricContent)
							&& mSong != null && mSong.lyric_path != null && !is_hepai){
						getLyricByApi(mSong.lyric_path);
					}
				}else if(remaining == 3){
					countDownView.setImageResource(cn.symetix.gallavia.R.drawable.bg_record_three);
					mHandler.postDelayed(this, 1000L);
				}else if(remaining == 2){
					countDownView.setImageResource(cn.symetix.gallavia.R.drawable.bg_record_two);
					mHandler.postDelayed(this, 1000L);
				}else if(remaining == 1){
					countDownView.setImageResource(cn.symetix.gallavia.R.drawable.bg_record_one);
					mHandler.postDelayed(this, 1000L);
				}else{
					// Cleared before the checks below, so the countdown counts as finished even
					// when recording does not start because the activity is gone or the fragment
					// is hidden.
					countDowning = false;
					if(getActivity() == null || getActivity().isFinishing()){
						return;
					}
					countDownView.setVisibility(View.GONE);
					countDownBg.setVisibility(View.GONE);
					countDownOvalBg.setVisibility(View.GONE);
					mHandler.removeCallbacks(this);
					if(!isVisible){
						return;
					}
					if(isResume){
						resumeSongStudio();
						resumeRecordUI();
						if(mScoreView != null){
							mScoreView.play();
						}
					}else{
						// Only a fresh start records the start time. A resume continues the
						// studio, the UI and the score view instead.
						startRecordTime = System.currentTimeMillis();
						startRecord(0);
					}
				}
				ObjectAnimator.ofFloat(countDownView, "alpha", new float[]{0.9F, 1.0F, 0.0F}).setDuration(500L).start();
				ObjectAnimator.ofFloat(countDownOvalBg, "alpha", new float[]{0.9F, 1.0F, 0.0F}).setDuration(500L).start();
				ObjectAnimator.ofFloat(countDownView, "scaleX", new float[]{1.0F, 1.2F, 0.0F}).setDuration(500L).start();
				ObjectAnimator.ofFloat(countDownOvalBg, "scaleX", new float[]{1.0F, 1.2F, 0.0F}).setDuration(500L).start();
				ObjectAnimator.ofFloat(countDownView, "scaleY", new float[]{1.0F, 1.2F, 0.0F}).setDuration(500L).start();
				ObjectAnimator.ofFloat(countDownOvalBg, "scaleY", new float[]{1.0F, 1.2F, 0.0F}).setDuration(500L).start();
			}
		}, 1000L);
		checkRecordLyricView();
	}
	
	/**
	 * When re-recording, this only reports the stored flag. Otherwise it switches to the climax,
	 * if one is valid, once recording has started.
	 */
	private boolean singClimax(){
		if(isReRecord){
			return mSong.isClimax;
		}else{
			ULog.d("RecordMusicFragment", "singClimax.climax segment="+mSong.mClimaxInfo);
			if(isStarted() && mSong.mClimaxInfo != null && mSong.mClimaxInfo.isValid()){
				climaxOnClick(null);
				return true;
			}
			return false;
		}
	}

	private void initClimaxView() {
		if(is_hepai)
			return;
		if(getActivity() == null || getActivity().isFinishing() || mSong.isClimax || replace_seg != null || is_shichang)
			return;
		ClimaxSegment climaxSegment = ((RecordFragmentActivity)getActivity()).getClimaxSegment();

		if(climaxSegment == null){
			return;
		}
		if(mSong == null)
			return;
		mSong.sid = climaxSegment.id;
		mSong.mClimaxInfo = climaxSegment;
		// If either line is set, the climax button shows only when the climax lies inside the
		// current range.
		boolean lineValid = startLine < 0 && endLine < 0 ? false : true;
		boolean show = mSong.mClimaxInfo != null && !isAddVideo && mSong.mClimaxInfo.isValid() && !mSong.isHeSheng && !mRecordSongStatus.isInvite() && !mRecordSongStatus.isHechang();
		if (lineValid) {
			show = show && climaxSegment.beginLine >= startLine && climaxSegment.endLine <= endLine;
		}
		if(show){
			tv_climax.setVisibility(View.VISIBLE);
		}else{
			tv_climax.setVisibility(View.GONE);
		}
	}
	
	private void dissEchoGuide(){
		if(mEchoGuideController != null)
			mEchoGuideController.disShow();
		if(latencyModViewController != null){
			latencyModViewController.disShow();
		}
	}

	/**
	 * A null view means a call from code (singClimax), so the click statistic is recorded only for
	 * taps.
	 */
	public void climaxOnClick(View view) {
		if(mSong.isClimax)
			return;

		if(mSong.mClimaxInfo == null)
			return;
		if(beginChangeMod){
			return;
		}
		mSong.isClimax = true;
		dissEchoGuide();
		mSong.isClimaxSong = true;
		this.climax(mSong.mClimaxInfo.beginLine, mSong.mClimaxInfo.endLine);
		tv_climax.setVisibility(View.GONE);
		if(view != null)
			ClimaxRecoder.on_sing_climax_click(getContext());
	}
	
	/**
	 * The climax range is applied only when both lines map to real sentences.
	 */
	private void climax(int startline,int endline){
		int[] lines = getRealLines(startline, endline);
		if (lines.length > 1) {
			startLine = lines[0];
			endLine = lines[1];
			if(startLine != -1 && endLine != -1){
				isLoop = false;
				isClickRecord = true;
				setJieGe();
			}
		}
	}
	
	/**
	 * Maps original sentence indices to positions in the real-sentence list. The start takes the
	 * first match and the end takes the last match. Either stays -1 if it is not found or if the
	 * input is -1.
	 */
	public int[] getRealLines(int start,int end){
		int[] lines = new int[]{-1,-1};
		List<LyricHelper.LyricSentence> sentences = mLyricView.getAllRealSentences();
		
		if(start == -1 || end == -1)
			return lines;
		
		if(sentences != null){
			for(LyricHelper.LyricSentence sentence:sentences){
				if(sentence.getIndex() == start ){
					lines[0] = sentences.indexOf(sentence);
					break;
				}
			}
			
			for(LyricHelper.LyricSentence s:sentences){
				if(s.getIndex() == end )
					lines[1] = sentences.indexOf(s);
			}
		}
		ULog.d("RecordMusicFragment", "getRealLines:result=["+lines[0]+","+lines[1]+"]");
		return lines;
	}
	
	/**
	 * The reverse of getRealLines: list positions go back to original indices, and -1 is returned
	 * when a position is out of range.
	 */
	private int[] getOriginLines(int start,int end){
		int[] lines = new int[]{-1,-1};
		List<LyricHelper.LyricSentence> sentences = mLyricView.getAllRealSentences();
		
		
		if(sentences == null){
			return lines;
		}
		
		if(start >= sentences.size() || end >= sentences.size())
			return lines;
		
		if(start == -1 || end == -1)
			return lines;
				
		LyricHelper.LyricSentence startSentence = sentences.get(start);
		if(startSentence != null){
			lines[0] = startSentence.getIndex();
		}
		
		LyricHelper.LyricSentence endSentence = sentences.get(end);
		if(endSentence != null){
			lines[1] = endSentence.getIndex();
		}
				
		ULog.d("RecordMusicFragment", "getOriginLines:result=["+lines[0]+","+lines[1]+"]");
		return lines;
	}
	
	/**
	 * Start is the first sentence beginning at or after time1. End is the last sentence whose last
	 * word begins at or before time2.
	 */
	private int[] getRealLinesByTime(long time1,long time2){
		int[] lines = new int[]{-1,-1};
		List<LyricHelper.LyricSentence> sentences = mLyricView.getAllRealSentences();
		
		if(sentences != null){
			for(LyricHelper.LyricSentence sentence:sentences){
				if(sentence.getTimeStart() >= time1 ){
					lines[0] = sentences.indexOf(sentence);
					break;
				}
			}
			
			for(LyricHelper.LyricSentence s:sentences){
				if(s.getLastWord() != null && s.getLastWord().getTimeBegin() <= time2 ){
					lines[1] = sentences.indexOf(s);
				}
				
				if(lines[1] == -1){
					lines[1] = sentences.size() - 1;
				}
			}
		}
		
		ULog.d("RecordMusicFragment", "getOriginLinesByTime:result=["+lines[0]+","+lines[1]+"]");
		return lines;
	}
	
	public void setSlice(int startLine, int endLine) {

		ULog.d("RecordMusicFragment", "setSlice: startLine: " + startLine + "; isAddVideo: " + isAddVideo);
		if (isAddVideo || is_shichang) {
			return;
		}
		boolean isEditedReplaceSong = replace_seg != null;
		try {
			ULog.d("RecordMusicFragment", "setSlice.startLine: " + startLine
					+ "; endLine: " + endLine
					+ "; getCurrentLyric: "
					+ LyricManager.getInstance().getCurrentLyric());
			// 歌曲编辑时，选中截取区域
			if (!isEditedReplaceSong && (startLine < 0 || endLine < 0 || LyricManager.getInstance()
					.getCurrentLyric() == null)) {
				// Slicing is turned off and the lyric view is reset to the requested lines when
				// the lines are invalid or no lyric is loaded. A replace segment skips this check
				// and keeps the startTime/endTime it already has.
				mSongStudio.setSlice(false, startTime, endTime);
				if (mLyricView instanceof KalaOKLyricView) {
					((KalaOKLyricView) mLyricView).resetLyci(startLine, endLine);
				} else {
					((LyricView) mLyricView).resetLyci(startLine, endLine);
				}
				return;
			}

			List<LyricHelper.LyricSentence> sentences = mLyricView.getAllRealSentences();
			// This guards the get(endLine) below. Only a replace segment can reach this point with
			// negative lines.
			if (sentences == null || sentences.size() <= endLine) {
				return;
			}
			
			if(!isEditedReplaceSong){
				startTime = sentences.get(startLine).getTimeStart();
				if(sentences.get(endLine).getLastWord() == null)
					endTime = sentences.get(endLine).getTimeStart();//不管句子如何断句，歌词显示都一句一句显示
				else
					endTime = sentences.get(endLine).getLastWord().getTimeBegin();
			}
			
			if(mLyricView instanceof KalaOKLyricView)
				((KalaOKLyricView)mLyricView).resetLyci(startLine, endLine);
			else
				((LyricView)mLyricView).resetLyci(startLine, endLine);
			
			ULog.d("RecordMusicFragment", "setSlice: startTime="+startTime+",endTime= "+endTime);

			long offsetEnd = 0;
			// A hesheng song records unsliced with no lead-in. This happens after
			// startTime/endTime and the lyric range have been set.
			if(!isEditedReplaceSong && mSong.isHeSheng) {
				KShareApplication.OFFSET_TIME = 0;
				ULog.d("RecordMusicFragment", "setSlice(hesheng)");
				mSongStudio.setSlice(false, 0, 0);
				return;
			}

			// In a climax slice the lead-in is normally 5000 ms, cut to startTime if the song
			// starts sooner, or raised to the gap to the climax start if that gap is larger.
			// Example: startTime 62000 and climax start 60000 give offset 2000, so the slice
			// starts at 57 s and the start delay is 3000.
			if(!isEditedReplaceSong && mSong.isClimax && mSong.mClimaxInfo != null && mSong.mClimaxInfo.startTime > 0
					&& mSong.mClimaxInfo.endTime > 0){
				KShareApplication.OFFSET_TIME = 5000;
				mSong.lyricSeekTime = 0;
				long offset = startTime - mSong.mClimaxInfo.startTime;
				if(offset <= 0)
					offset = 0;
				
				if (startTime < KShareApplication.OFFSET_TIME) {
					KShareApplication.OFFSET_TIME = startTime;
				} else {
					if (offset > KShareApplication.OFFSET_TIME) {
						KShareApplication.OFFSET_TIME = (int) offset;
					} else {
						KShareApplication.OFFSET_TIME = 5000;
					}
				}
				mSong.lyricSeekTime = (int) offset;
				ULog.d("RecordMusicFragment", "setSlice.climax: offset: " + offset + "; KShareApplication.OFFSET_TIME: " + KShareApplication.OFFSET_TIME);

				// The tail is the part of the climax past the last lyric word (never negative),
				// plus offsetTime, plus 1000. It is capped so that it never runs past duration.
				// Example: endTime 90000, climax end 91000 and offsetTime 500 give 2500, so
				// endTime becomes 92500.
				offsetEnd = mSong.mClimaxInfo.endTime - endTime;
				if(offsetEnd <= 0)
					offsetEnd = 0;
				ULog.d("RecordMusicFragment", "setSlice.climax: offsetEnd1: " + offsetEnd);

				offsetEnd += mSong.mClimaxInfo.offsetTime;
				ULog.d("RecordMusicFragment", "setSlice.climax: offsetEnd2: " + offsetEnd);

				offsetEnd += 1000;
				ULog.d("RecordMusicFragment", "setSlice.climax: offsetEnd3: " + offsetEnd);

				if (endTime + offsetEnd > duration) {
					offsetEnd = duration - endTime;
				}
				endTime += offsetEnd;
				Slice_Add_End_Time = offsetEnd;
				ULog.d("RecordMusicFragment", "setSlice.climax: offsetEnd4: " + offsetEnd);
			}else {
				// The default lead-in is 6000 ms with a lyric seek of 1000. Both are cut so that
				// the slice start is never below zero and the start delay is never negative.
				// Example: startTime 400 gives a lead-in of 400, a seek of 400 and a delay of 0.
				KShareApplication.OFFSET_TIME = 6000;
				mSong.lyricSeekTime = 1000;
				if (startTime < KShareApplication.OFFSET_TIME) {
					KShareApplication.OFFSET_TIME = startTime;
				}
				
				if (mSong.lyricSeekTime > KShareApplication.OFFSET_TIME) {
					mSong.lyricSeekTime = (int) KShareApplication.OFFSET_TIME;
				}
				// The tail is at most 3000 ms and never below zero. If more lines follow, it is
				// also limited to the time left before duration. A replace segment gets no tail.
				if(endLine+1 < sentences.size()){
					offsetEnd = duration - endTime;
				}else{
					offsetEnd = 3000;
				}
				offsetEnd = offsetEnd > 3000 ? 3000: offsetEnd;
				offsetEnd = offsetEnd < 0 ? 0 : offsetEnd;
				if(isEditedReplaceSong){
					offsetEnd = 0;
				}
				endTime += offsetEnd;
				Slice_Add_End_Time = offsetEnd;
				ULog.d("RecordMusicFragment", "endTime = " + endTime);
			}
			// Times are milliseconds here but are passed in seconds. The start delay is the
			// lead-in minus the lyric seek.
			mSongStudio.setSlice(true, (startTime - KShareApplication.OFFSET_TIME)/1000f, (endTime/1000f));
			mSongStudio.setStartDelay(KShareApplication.OFFSET_TIME - mSong.lyricSeekTime );
			ULog.d("RecordMusicFragment", "setSlice: startTime="+(startTime - KShareApplication.OFFSET_TIME)/1000F+",endTime= "+(endTime/1000F)
					+ ", startDelay:" + (KShareApplication.OFFSET_TIME - mSong.lyricSeekTime));
		} catch (Exception e) {
			ULog.d("RecordMusicFragment", "exception: ", e);
		}
	}

	private void initLyricData(){
		if(is_hepai)
			return;
		
		ULog.d("RecordMusicFragment", "initLyricData");
		String lyricUrl;
		// Cleared first so that a lyric from an earlier song is never used while the new one
		// loads.
		LyricManager.getInstance().setCurrentLyric(null);
		
		if (mSong == null) {
			Song song = new Song();
			song.lyric_path = "http://lyric.example/lrcx/150/250/39550.lrcx";
			lyricUrl = song.lyric_path;
		} else {
			lyricUrl = mSong.lyric_path;
		}
		downloadEigenFile(mSong);
		
		if(!TextUtils.isEmpty(lyricContent) && mSong != null){
			boolean lyciValid =  LyricManager.getInstance().setCurrentLyric(lyricContent, mEigenFile.eigenFileUrl);
			checkSkipFooter();
			bindLyricRender();
			mSong.lyricContent = lyricContent;
			hasLyric = true;
			jumpHeader(lyciValid);
		} else if(!isAddVideo){
			getLyricByApi(lyricUrl);
		}
		String eigenFileUrl = this.mEigenFile.eigenFileUrl;
		if(!TextUtils.isEmpty(eigenFileUrl)){
			File file = new File(eigenFileUrl);
			// The eigen data is built only when the file already exists locally.
			if(file.exists()){
				mAudioEigen = new AudioEigen(this.mEigenFile.eigenFileUrl);
			}
		}
	}
}
