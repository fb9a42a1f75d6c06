package cn.symetix.gallavia.record.realtime;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.MVActivity;
import cn.symetix.gallavia.mv.bean.MV;
import cn.symetix.gallavia.mv.bean.MVEdit;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.realtime.bean.PitchData1;
import cn.symetix.gallavia.record.realtime.bean.PitchData2;
import cn.symetix.gallavia.record.realtime.bean.PitchDataBase;
import cn.symetix.gallavia.record.realtime.theme.ThemeResPackage;
import cn.symetix.gallavia.record.video.DYAndFaceURecorder;
import cn.symetix.gallavia.room.agora.ui.PlayerImageView;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;
import com.google.gson.Gson;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.cocos2dx.cpp.Story;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer2;
import org.cocos2dx.lib.Cocos2dxSurfaceView;

public class RecordMusicFragment2 extends BaseRecordFragment implements View.OnClickListener,
                                                                        LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener,
                                                                        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
                                                                        GLScoreView2.VisiableListener, TongingPopupWindow.ICallBack,
                                                                        GLScoreView.SoundListener, GLScoreView.ScoreListener,
                                                                        RecordSongStatisticUtil.ICallBack {

	/**
	 * Static, so the chosen theme is shared across fragment instances and outlives any one of
	 * them.
	 */
	public static ThemeResPackage.ThemeSelectInfo selected_theme_info;
	public KalaOKLyricView two_line_lyricview;

	FrameLayout bigMvPreviewParent;
	Cocos2dxSurfaceView bigMvPreviewView;

	public GLScoreView2 mScoreView;
	/**
	 * 片段信息
	 */
	public ReplaceSeg replace_seg;

	public PlayerImageView theme_video_view;
	View btn_theme;
	private View record_btn_duchang;
	private View record_btn_hechang;
	private View record_btn_bigmv;
    View record_btn_song_fragment;
	View record_btn_mv_topic;

	AnimatorHelper twoLineLyricAnimHelper;

	protected DYAndFaceURecorder rec_dy;

    // 是否是时长模式
    protected boolean is_shichang;
	protected long totalTime;

	private boolean hasInitVideo;
	protected boolean isVisible;
	private final Handler mHandler;
	boolean isBigMvPreview;

	private enum RecordType {
		DuChang, Invite, DaPian, Other
	}

	private MVEdit mvEdit;

    boolean hasSelectedMv ;

	private boolean show;

	final List<PitchDataBase> pitch_list;
	private int i;
	private MV mMV;
	private MV.Content.Result.Theme.Zip mThemeZip;

	/**
	 * 歌词显示与音乐打分按钮启动
	 */
	private void doClickNoteValue() {
		// On hide, the lyrics fade out first. After 500 ms they are moved to the centre while
		// invisible, then faded back in.
		if(mScoreView.isVisible()) {
			mScoreView.hide();
			twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", two_line_lyricview.getAlpha(), 0f));
			two_line_lyricview.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showTwoLineLyricScoreViewCenter();
					twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", two_line_lyricview.getAlpha(), 1f));
				}
			}, 500);
		}else {
			// The score view is not shown while a video is added, but the lyric layout and score
			// recorder still switch.
			if(!isAddVideo) {
				mScoreView.show();
			}
			showTwoLineLyricVideoTop();
			twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", two_line_lyricview.getAlpha(), 1f));
			showScoreRecorder();
		}
	}

	@Override
	public void onNoteState(boolean isHide) {
		doClickNoteValue();
	}

	@Override
	public void onSoundData(int time, float value) {
		// Samples at time 0 are dropped.
		if(time==0) {return;}
		ULog.d("room_hc", "onSoundData playTime:" + time + "-------------音高:" + value);
		// The pitch is truncated, not rounded: 61.8 is stored as 61.
		pitch_list.add(new PitchData1(time, (int)value));
	}

	@Override
	public void onSentenceAchievement(int sentenceindex, GLScoreView.ScoreListener.SentenceAchievement sentenceAchievement, int max_kge,
									  float total_score, int index, float totalScoeNoReward) {
		// Negative indexes and sentence 0 are skipped. pitch_list mixes these sentence entries
		// with PitchData1 samples in arrival order.
		if(index<0 || sentenceindex == 0) {return ;}
		{
			PitchData2 pd2 = new PitchData2(sentenceindex);
			pd2.grade = "none";
			pd2.index = index;
			pd2.continuous_hit_desc = sentenceAchievement==null?"":sentenceAchievement.toShowText();
			// Truncated like the pitch values: 87.9 becomes 87.
			pd2.totalscore = (int)total_score ;
			pitch_list.add(pd2);
		}
	}

	/**
	 * The first match wins, so a status that reports several modes is classified by this order.
	 */
	private RecordType getCurrentType() {
		if(mRecordSongStatus.isDuChange()) {
			return RecordType.DuChang;
		}
		if(mRecordSongStatus.isInvite()) {
			return RecordType.Invite;
		}
		if(mRecordSongStatus.isBigMv()) {
			return RecordType.DaPian;
		}
		return RecordType.Other;
	}

	private void updateReadyUi() {
		RecordType type = getCurrentType();
		boolean isAudio = !mRecordSongStatus.isVideo();

		switch(type) {
		case DuChang:
			record_btn_duchang.setSelected(true);
			record_btn_bigmv.setSelected(false);
			record_btn_hechang.setSelected(false);
            record_btn_song_fragment.setVisibility(View.VISIBLE);
            record_btn_mv_topic.setVisibility(View.GONE);
			container.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
			container.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
			closeBigMvPreview();
			updateVoiceOrVideoUI(isAudio);
			updateVoiceOrVideoStatus(isAudio);
			record_btn_song_fragment.setVisibility(View.VISIBLE);
			record_btn_mv_topic.setVisibility(View.GONE);

			break;
		case Invite:
			record_btn_hechang.setSelected(true);
			record_btn_duchang.setSelected(false);
			record_btn_bigmv.setSelected(false);
			container.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
			container.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
            record_btn_song_fragment.setVisibility(View.GONE);
            record_btn_mv_topic.setVisibility(View.GONE);
			closeBigMvPreview();
			updateVoiceOrVideoUI(isAudio);
			updateVoiceOrVideoStatus(isAudio);
            record_btn_song_fragment.setVisibility(View.GONE);
            record_btn_mv_topic.setVisibility(View.GONE);
			break;
		// DaPian always passes true, skips updateVoiceOrVideoUI and opens the big MV preview
		// instead of closing it.
		case DaPian:
			record_btn_bigmv.setSelected(true);
			record_btn_hechang.setSelected(false);
			record_btn_duchang.setSelected(false);
            record_btn_song_fragment.setVisibility(View.GONE);
            record_btn_mv_topic.setVisibility(View.GONE);
			container.findViewById(R.id.record_start_top).setVisibility(View.VISIBLE);
			container.findViewById(R.id.record_start_record_type).setVisibility(View.VISIBLE);
			updateVoiceOrVideoStatus(true);

            checkAndOpenBigMvPreview();
            record_btn_song_fragment.setVisibility(View.VISIBLE);
            record_btn_mv_topic.setVisibility(View.VISIBLE);

			break;
		default:
			break;
		}
		checkRecordLyricView();
		checkBtmShadow();
        // Runs after the switch, so it overrides the fragment button for every type.
        if(mSong.mClimaxInfo != null || mSong.isLocal || mSong.isQingChang()) {
            // 高潮、本地、清唱歌曲不显示片段
            record_btn_song_fragment.setVisibility(View.GONE);
        }

		// Segment or duration mode forces true for both updates and hides both buttons, overriding
		// everything set above.
		if(replace_seg != null || is_shichang ) { // 片段视频模式或者是时长模式
			updateVoiceOrVideoUI(true);
			updateVoiceOrVideoStatus(true);

            record_btn_song_fragment.setVisibility(View.GONE);
            record_btn_mv_topic.setVisibility(View.GONE);
        }
		if(isVideo()) {
			checkVideoMerge();
            // Video is initialized only while rec_dy is null. initVideo is posted in both paths,
            // so it runs after the current UI pass.
            if(rec_dy == null) {
                boolean perm =
                        checkPermission(true, new RequestPermissionUtils.PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                // 权限申请开启后的回调
                                hasInitVideo = false;
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        initVideo();
                                    }
                                });
                            }

                            @Override
                            public void onPermissionDenied() {
                            }
                        });
                // Without permission the method returns here, so checkBtnTheme is skipped until
                // the grant callback path runs.
                if(!perm){
                    return ;
                }
                hasInitVideo = false;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        initVideo();
                    }
                });
            }
        }
		checkBtnTheme();
	}


	void checkBtnTheme() {
		boolean isVideo = isVideo();
		// The theme button exists only for audio solo recording.
		boolean need = !isVideo && getCurrentType() == RecordType.DuChang;
		if(!need) {
			btn_theme.setVisibility(View.GONE);
			// The visibility checks keep pause and resume from running again when the state has
			// not changed.
			if(theme_video_view.getVisibility()!=View.GONE) {
				theme_video_view.setVisibility(View.GONE);
				theme_video_view.pause();
			}
		}else {
			btn_theme.setVisibility(View.VISIBLE);
			if(theme_video_view.getVisibility()!=View.VISIBLE) {
				theme_video_view.setVisibility(View.VISIBLE);
				theme_video_view.resume();
				// With no theme chosen, the view is shown with setVideo(false).
				if(selected_theme_info == null) {
					theme_video_view.setVideo(false);
				}
			}
		}
	}

	private void checkAndOpenBigMvPreview() {
        ULog.out("CheckBigMv", "checkAndOpenBigMvPreview begin");
		if(!record_btn_bigmv.isSelected() ) {
			return ;
		}
		// Already open: only reapply the stored theme. Running initCocos2dx again would add a
		// second surface callback and call run() a second time.
		if(isBigMvPreview) {
			if(mThemeZip != null) {
				selectBigMvStory(mThemeZip);
			}
			return;
		}
		// The view is made visible before initCocos2dx, and the flag is set only after it, so the
		// early return above never skips initialization.
		bigMvPreviewParent.setVisibility(View.VISIBLE);
		bigMvPreviewView.setVisibility(View.VISIBLE);
		initCocos2dx();
		isBigMvPreview = true;
		if(mThemeZip != null ) {
			selectBigMvStory(mThemeZip);
		}

	}

	private void closeBigMvPreview() {
        if(isBigMvPreview) {
            // The renderer is paused only if it is running. The story and its callback are always
            // torn down while the preview is open.
            if(Cocos2dxRenderer2.isStatusRunning()) {
                Cocos2dxRenderer2.onPause();
            }
            Story.stopStory();
            Story.setCallback(null);
            Cocos2dxHelper.unbindHelperListener();
            bigMvPreviewParent.setVisibility(View.GONE);
            bigMvPreviewView.setVisibility(View.GONE);
        }
		// Cleared even when the preview was never open, so the next checkAndOpenBigMvPreview
		// always starts from scratch.
		isBigMvPreview = false ;
	}

	private void selectBigMvStory(MV.Content.Result.Theme.Zip theme) {
        ULog.out("CheckBigMv", "selectBigMvStory: " + theme);
		if(theme == null) {
			return ;
		}
		// The theme is kept even outside big MV mode, so checkAndOpenBigMvPreview can apply it
		// once that mode is selected.
		mThemeZip = theme;
		if(!mRecordSongStatus.isBigMv()) {
			return ;
		}
		Cocos2dxRenderer2.onResume();
		initStory(theme.id + ".zip");
		startPlay();
	}

	private void initCocos2dx() {
		ULog.d("RecordMusicFragment", "initCocos2dx");
		Cocos2dxHelper.init(KShareApplication.getInstance(), cocos2dxHelperListener);
		bigMvPreviewView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder surfaceHolder) {
				Cocos2dxRenderer2.bindSurface(surfaceHolder.getSurface());
			}
			@Override
			public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
				Cocos2dxRenderer2.onSurfaceSizeChanged(surfaceHolder.getSurface(), width, height);
			}
			@Override
			public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
				Cocos2dxRenderer2.unbindSurface(surfaceHolder.getSurface());
			}
		});
		Cocos2dxRenderer2.run();
		Story.setCallback(new Story.Callback(){
			@Override
			public void onStoryProgress(float curTime, float totalTime) {
			}
			@Override
			public void onStoryCaptureEnd() {
			}
			@Override
			public void onStoryChanged() {
			}
			@Override
			public void onStoryEnd(int reason, int err) {
				// reason 0 means the story ended normally: the preview is restarted from the
				// beginning after 1000 ms, which loops it.
				if(reason == 0){
					storyEnd = true;
					ULog.d("RecordMusicFragment", "story is end " + isVisible());
					mHandler.postDelayed(new Runnable(){
						@Override
						public void run() {
							startPlay();
							Cocos2dxRenderer2.onResume();
						}
					}, 1000);

				}
				String errMsg = "";
				// With reason 1, err 0 shows a message and reloads, err 1 shows a message only,
				// and err 2 reloads without a message. Other values do nothing.
				if(reason == 1){
					if(err == 0){
						errMsg = getResources().getString(R.string.parse_source_error);
						reloadMV();
					}else if(err == 1){
						errMsg = getResources().getString(R.string.no_scene);
					}else if(err == 2){
						reloadMV();
					}
				}
				if(!TextUtils.isEmpty(errMsg)){
					Toaster.showShort(getActivity(), errMsg);
				}
			}
		});
		bigMvPreviewView.setVisibility(View.VISIBLE);
	}

	private Cocos2dxHelper.Cocos2dxHelperListener cocos2dxHelperListener;
	private Gson gson;
	private boolean storyEnd;
	private void initStory(String name) {
		ULog.d("RecordMusicFragment", "MVActivity.initStory:" + name + "; duration: " + mSong.mDuration + "; totalTime: " + totalTime);
		// preview is true only for AudioOne_Video_MV, and the uvideo asset below follows this
		// flag.
		if(mRecordSongStatus == RecordSongStatus.AudioOne_Video_MV){
			mvEdit.props.preview = true;
		}else{
			mvEdit.props.preview = false;
		}
		mvEdit.themename = name;
		String videoeditroot = CommonUtil.getMVThemeDir();
		mvEdit.videoeditroot = videoeditroot;
		if(!TextUtils.isEmpty(mSong.lyric_path)){
			mvEdit.lrc = getLyricPath();
		}
		mvEdit.starttime = 0.0f;
		mvEdit.luaencode = "encode";
		mvEdit.async = true;
		// Zero or negative totalTime falls back to the fixed 100000 before the division below.
		if(totalTime>0) {
			mvEdit.duration = totalTime ;
		}
		else {
			mvEdit.duration = 100000;
		}
		// Worked number: totalTime 240000 gives duration 240; with no positive totalTime the
		// fallback 100000 gives 100.
		mvEdit.duration = mvEdit.duration/1000;
		mvEdit.props.title = mSong.name;
		if(Session.getCurrentAccount() != null&&!TextUtils.isEmpty(Session.getCurrentAccount().nickname)){
			mvEdit.props.singer = Session.getCurrentAccount().nickname;
		}else{
			mvEdit.props.singer = null;
		}
		mvEdit.props.lyric_start_time = 0.0f;
		// toast is true only when no theme zip has been stored.
		if(mThemeZip == null){
			mvEdit.props.toast = true;
		}else{
			mvEdit.props.toast = false;
		}
		if(mvEdit.props.preview){
			mvEdit.assets.uvideo = "preview.png";
		}else{
			mvEdit.assets.uvideo = "";
		}
		mvEdit.assets.stinger = videoeditroot + "/" + "stingerpic.png";
		mvEdit.assets.blackpic = videoeditroot + "/" +"blackcoverpic.png";
		mvEdit.assets.transpic = videoeditroot + "/" + "transparentpic.png";
		mvEdit.assets.coverpic = videoeditroot + "/" + "watermaskpic_null.png";
		// Font order: the MV's network font, then the saved font_name if its zip exists in the
		// theme directory, then PingFang_Bold_Thin.zip.
		if(MVActivity.isExistNetFont(mMV)){
			mvEdit.assets.font = mMV.font_name + ".zip";
		}else{
			String fontName = SharedPreferencesUtil.getSimpleString(getContext(), "font_name");
			if(!TextUtils.isEmpty(fontName)){
				File fontFile = new File(CommonUtil.getMVThemeDir(), fontName+".zip");
				if(fontFile.exists()){
					mvEdit.assets.font = fontName+".zip";
				}else{
					mvEdit.assets.font = "PingFang_Bold_Thin.zip";
				}
			}else{
				mvEdit.assets.font = "PingFang_Bold_Thin.zip";
			}
		}
		mvEdit.config = null;
	}

	/**
	 * Deletes the extracted theme directory, then restarts only if the zip exists and its MD5
	 * matches mThemeZip.md5. Otherwise nothing is replayed.
	 */
	private void reloadMV() {
		if(mHandler == null){
			return ;
		}
		mHandler.post( new Runnable() {
			@Override
			public void run() {
				if(mThemeZip != null){
					File themeFile = new File(CommonUtil.getMVThemeDir(), mThemeZip.id );
					if(themeFile.exists()){
						FileUtils.delete(themeFile);
					}
					File themeZipFile = new File(CommonUtil.getMVThemeDir(), mThemeZip.id+".zip");
					if(themeZipFile.exists() && mThemeZip.md5.equals(FileUtils.getFileMD5(themeZipFile.toString()))){
						initStory(mThemeZip.id+".zip");
						startPlay();
					}
				}
			}
		});
	}

	/**
	 * Unlike startPlay, this loads small.lua without reload and keeps the given start time. Both
	 * edit mvEdit on the renderer side through runUIDelay.
	 */
	private void seekStory(final float starttime){
		Cocos2dxRenderer2.runUIDelay(0.0f, new Runnable() {
			@Override
			public void run() {
				mvEdit.path = "small.lua";
				mvEdit.reload = false;
				mvEdit.starttime = starttime;
				Story.startStoryWithJSON(gson.toJson(mvEdit));
			}
		});
	}

	private void startPlay(){
		ULog.d("RecordMusicFragment", "MVActivity.startPlay");
		Cocos2dxRenderer2.runUIDelay(0.0f, new Runnable() {
			@Override
			public void run() {
				mvEdit.path = "all.lua";
				mvEdit.reload = true;
				mvEdit.starttime = 0.0f;
				String json = gson.toJson(mvEdit);
				ULog.d("RecordMusicFragment", "MVActivity.mvEdit=" + json);
				Story.startStoryWithJSON(json);
				// storyEnd is cleared only after the start call has been queued on the renderer.
				storyEnd=false;
			}
		});
	}

	public static String getLyricPath() {
		return CommonUtil.getMVThemeDir() + File.separator + "temp.lrcx";
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ULog.d("RecordMusicFragment", "onActivityResult: " + requestCode + "; " + resultCode + "; data: " + data);
        // Only this request and result code pair is handled. An extra of any other type leaves the
        // selection unchanged.
        if(requestCode == 10081 && resultCode == 20081) {
            if(data != null && data.hasExtra("result_theme"))  {
                Serializable serializableExtra = data.getSerializableExtra("result_theme");
                if(serializableExtra instanceof MV.Content.Result.Theme.Zip) {
                    hasSelectedMv = true;
                    selectBigMvStory((MV.Content.Result.Theme.Zip) serializableExtra);
                }
            }
        }
    }
}
