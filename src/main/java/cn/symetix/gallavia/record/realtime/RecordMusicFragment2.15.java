package cn.symetix.gallavia.record.realtime;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.MVDownloadUtils;
import cn.symetix.gallavia.mv.RecordMvBaseActivity;
import cn.symetix.gallavia.mv.bean.MV;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.serverlog.SongLog;
import cn.symetix.gallavia.umeng.RecordRecoder;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.TongingPopupWindow;

public class RecordMusicFragment2 extends BaseRecordFragment implements View.OnClickListener, 
							LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
							MediaPlayer.OnErrorListener, GLScoreView2.VisiableListener, TongingPopupWindow.ICallBack,
							GLScoreView.SoundListener, GLScoreView.ScoreListener, RecordSongStatisticUtil.ICallBack {
	
	public LyricRender mLyricView;
	
	public boolean isReRecord = false;
	private long click_time = 0;
	
	protected boolean is_shichang;

	public ReplaceSeg replace_seg;

	public MixVideoTouchView record_mixvideo_touchview;
	private HorizontalScrollView record_start_new_video_type_layout;

	public View ll_video_setting;
	public View record_start_video_type;
	public View record_btn_voice_video;
	private View record_btn_hechang;  //合唱
	private View record_btn_bigmv;  //大屏Mv
	View loop_container;
	private MV.Content.Result.Theme.Zip mThemeZip;
	public DragLyricView recordmusic_lyricsview_lyric;

	private void selectedVideo() {
		RecordRecoder.on_record_mediatype(getContext(), true);
		// Only these four audio states have a video counterpart. Any other state shows a toast and
		// leaves the UI unchanged.
		if (mRecordSongStatus == RecordSongStatus.AudioOne_AudioOne) {
			mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
		} else if (mRecordSongStatus == RecordSongStatus.AudioOne_AudioInvite) {
			mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
		}
		else if (mRecordSongStatus == RecordSongStatus.VideoInvite_AudioHe) {
			mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
		} else if (mRecordSongStatus == RecordSongStatus.AudioOne_Audio_MV) {
			mRecordSongStatus = RecordSongStatus.AudioOne_Video_MV;
		} else {
			ToastUtils.show(getActivity(), R.string.record_song_type_toast);
			return;
		}
		updateVoiceOrVideoUI(false);

		if (record_btn_bigmv.isSelected()) {
			checkAndOpenBigMvPreview();
		}else {
			updateVoiceOrVideoStatus(false);
			initVideo();
			checkVideoMerge();
			checkRecordLyricView();
			checkBtmShadow();
		}
		updateHeChangLine();
	}

	private void checkVideoMerge() {
		if (record_start_new_video_type_layout == null) return ;
		// view 区别处理
		if (mSong.is_invite || (mSong.is_hechang && isAddVideo)) {
			record_start_new_video_type_layout.setVisibility(View.VISIBLE);
			showOrHideSwapButton(false);
			record_mixvideo_touchview.setVisibility(View.VISIBLE);
			if (!mSong.isVideo11()) {
				record_start_new_video_type_layout.setVisibility(View.INVISIBLE);
				if (mSong.is_invite || mSong.is_hechang) {
					showOrHideSwapButton(true);
				}
			}
		} else { //非音视频合唱时 
			record_start_video_type.setVisibility(View.INVISIBLE);
			record_start_new_video_type_layout.setVisibility(View.INVISIBLE);
			showOrHideSwapButton(false);
		}
		// Once recording has started, the type layout stays hidden whatever the branches above
		// chose.
		if (isStarted()) {
			if ( record_start_new_video_type_layout.getVisibility() != View.INVISIBLE) {
				record_start_new_video_type_layout.setVisibility(View.INVISIBLE);
			}
		}
	}

	private boolean isPianDuan(){//分段功能是否可用 返回true可用
		// Segment recording needs a replace segment and two non-negative lines.
		return replace_seg != null 
				&& startLine >= 0 && endLine >= 0;
	}	
	
	/**
	 * 点击开始按钮后，如果是大屏MV，直接跳到预览界面，否则开始录制界面
	 */
	protected void startBtnClick() {
		// The big MV path hands the song to RecordMvBaseActivity and finishes this activity. None
		// of the normal recording setup below runs for it.
		if(mRecordSongStatus == RecordSongStatus.AudioOne_Video_MV) {
			if ( isSlice()) {
				mSong.startLine = startLine;
				mSong.endLine = endLine;
			}
			if (mSong.mClimaxInfo != null && mSong.mClimaxInfo.isValid()) {
				int[] result = getRealLines(mSong.mClimaxInfo.beginLine, mSong.mClimaxInfo.endLine);
				// The mapped range is used only when at least two values come back. If either line
				// is still -1, the climax range is not applied.
				if (result.length > 1) {
					startLine = result[0];
					endLine = result[1];
				}
				//设置高潮歌词范围
				if (startLine != -1 && endLine != -1) {
					mSong.startLine	=  		startLine;
					mSong.endLine 	=		endLine;
					mSong.isClimax 	= 		true;
					mSong.isClimaxSong =	true;
				}
			}
			RecordMvBaseActivity.launch(getContext(), mSong, false,true,mThemeZip);
			getActivity().finish();
			return;
		}
		
		if (replace_seg != null) {
			if (record_mixvideo_touchview != null) {
				record_mixvideo_touchview.setVisibility(View.GONE);
			}
			if (recordmusic_lyricsview_lyric != null) {
				recordmusic_lyricsview_lyric.seekToCurrent();
			}
		}
		// The last chosen media type is remembered only for a plain fresh recording: no hepai, no
		// replace segment, no re-record, no video invite and no added video. It stores "a" when
		// the voice button is selected, otherwise "v".
		if (!is_hepai && replace_seg == null && !isReRecord && (!mSong.is_invite || mSong.getMediaType() != WeiBo.MediaType.Video) && !isAddVideo) {
			String s;
			if (record_btn_voice_video.isSelected()) {
				s = "a";
			} else {
				s = "v";
			}
			getContext().getSharedPreferences("temp", 0).edit().putString("lastMediaType", s).commit();
		}
		check_recordmusic_lyricsview_lyric_container();
		if (loop_container != null) {
			loop_container.setVisibility(View.GONE);
		}
		// This is read before initRecordingView, which gets its inverse. Later it chooses between
		// segment recording and climax singing.
		boolean near = isPianDuan();
		if (!is_hepai) {
			MVDownloadUtils.startDownloadMVFontAndGuideVideo();
		}

		RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_init", "begin", "begin"));
		// The chorus flag is taken from its button only when the start bar is visible. Otherwise
		// mSong.is_hechang keeps its current value.
		boolean on = !is_hepai && 
				container.findViewById(R.id.record_start_top).getVisibility() == View.VISIBLE;
		if (on) {
			mSong.is_hechang = record_btn_hechang.isSelected();
		} 
		initRecordingView(container, !near);
		// 隐藏截歌按钮
		if (replace_seg != null || mSong.is_invite || mSong.is_hechang) {
			View jg = container.findViewById(R.id.record_btn_jiege);
			if (jg != null) {
				jg.setVisibility(View.GONE);
			}
		}
		isStarted = true;
		boolean isVideo = false;
		RecordRecoder.on_record_start(getContext());
		SongLog.on_record_start(mSong.bzid);
		if (!is_hepai) {
			// Video recording needs no hepai, no audition, no replace segment and an unselected
			// voice button. Video swaps mLyricView to the video lyric view and rebinds it, while
			// audio removes the video settings view.
			if (!is_shichang && replace_seg == null && ! record_btn_voice_video.isSelected()) {
				isVideo = true;
			}
			if (isVideo) {
				ll_video_setting.findViewById(R.id.btn_video11).setVisibility(View.INVISIBLE);
				recordmusic_lyricsview_lyric.setVisibility(View.GONE);
				mLyricView = (KalaOKLyricView) container.findViewById(R.id.recordmusic_lyricsview_lyric_video);
				((KalaOKLyricView) mLyricView).setSeekToCallback(this);
				bindLyricRender();
			} else {
				recordmusic_lyricsview_lyric.setFade(true);
				container.removeView(ll_video_setting);
			}
			setScoreBg(true); //显示分数背景
		}
		if (near) {
			doJiege();
		} else if (!isAddVideo){
			if (mSong.mClimaxInfo != null && mSong.mClimaxInfo.isValid()) {
				singClimax();
			}
		}
		if (isAddVideo) {
			// Lyrics are fetched for added video only when none are loaded yet.
			if(TextUtils.isEmpty(lyricContent) && mSong != null && mSong.lyric_path != null) {
				getLyricByApi(mSong.lyric_path);
			}
		}
	}

	private void doJiege() {
		isClickRecord = true;
		// 所选分段与高潮段一致时标记为高潮
		int[] returnLines = getOriginLines(startLine, endLine);
		if (mSong.mClimaxInfo != null) {
			// The segment counts as the climax only when both mapped lines match the climax range
			// exactly.
			if (mSong.mClimaxInfo.beginLine == returnLines[0] && mSong.mClimaxInfo.endLine == returnLines[1]) {
				mSong.isClimax = true;
			} else {
				mSong.isClimax = false;
			}
		} else {
			mSong.isClimax = false;
		}

		setJieGe();
	}

	// 500毫秒内的重复点击返回false
	protected boolean checkClick() {
		long now = System.currentTimeMillis();
		// Rejected clicks do not move click_time, so the window runs from the last accepted click.
		// With clicks at 1000, 1400 and 1600 ms, the 1400 click is dropped and the 1600 click
		// passes.
		if (now - click_time < 500L) {
			return false;
		}
		click_time = now;
		return true;
	}

	/**
	 * 原唱开启处理
	 */
	public void doOrigSing() {
		// Toggling happens only while the studio status is 3. The song flag, the studio and the UI
		// are all switched together.
		if (mSongStudio != null && mSongStudio.status == 3) {
			isOriginal = !isOriginal;
			mSong.hadOpenOriginal = isOriginal;
			mSongStudio.enableOriginalType(isOriginal ? 1 : 0);
			setOriginal(isOriginal ? 1 : 0);
			RecordRecoder.on_recording_original(getContext(), isVideo(), isOriginal);
		}
	}
    protected boolean is_hepai;
    protected boolean isStarted;
    protected boolean isClickRecord;
    public int startLine;
    public int endLine;
    public boolean isOriginal;
    protected String lyricContent;

}
