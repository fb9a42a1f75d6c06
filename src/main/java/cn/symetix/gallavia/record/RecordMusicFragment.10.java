package cn.symetix.gallavia.record;

import gallavia.cn.egl_test.GlVideoInput;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.MyToggleButtonRed;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.Report;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.BaseSongStudio;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import project.android.imageprocessing.FastImageProcessingView;

public class RecordMusicFragment extends Fragment implements View.OnClickListener,
		LyricRender.SeekToCallback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private View record_horizontal_scrollview;
	public MixVideoTouchView mMixVideoTouchView;
	public RelativeLayout record_bg_face;
	private TongingPopupWindow tongingPopupWindow;
	private View newfu0, newfu1, newfu2, newfu3, newfu4, newfu5;
	private View gaoji;
	private View buttom_btn_shoulian, buttom_btn_nenfu, buttom_btn_dayan,
			buttom_btn_filter;
	public ImageView record_report_btn;
	public View record_ing_bottom;
	private ViewGroup change_face_parent;
	private RelativeLayout rl_bottom;
	public View rl_hechang_cover;
	private RelativeLayout rl_top;

	private int newfuNum;
	private int dayanNum;
	private int shoulianNum;

	private ViewGroup container;

	private Song mSong;

	private View record_btn_voice_video;

	private View record_btn_hechang;

	private View record_btn_heping;

	private View record_btn_duchang;

	private View record_btn_duping;

	private LyricRender mLyricView;

	public GLScoreView mScoreView;

	public boolean isAddVideo;

	private GlVideoInput glVideoInput;

	private DialogManager.DialogInfo dialogInfo;

	public TextView download_button;

	private boolean isCycle;
	private float mEndSplit;
	private float SPLIT_GAP;

	private boolean show;

	public long endTime;
	public long startTime;
	private boolean isLoop;
	public View ll_video_setting;
	protected String lyricContent;
	public View record_start_video_type;
	public View record_txt_audio;
	public FastImageProcessingView record_video;
	AnimatorHelper twoLineLyricAnimHelper;
	public KalaOKLyricView two_line_lyricview;
	private RecordSongStatus mRecordSongStatus;
	public BaseSongStudio mSongStudio;
	public boolean isShowJieGe;
	private boolean isFirstChangeIcon;
	private boolean countDowning;
	protected boolean isVisible;
	public int startLine;
	public int endLine;
	private boolean isfristRerecording;
	long mHeaderTime;
	boolean isDownloadFail;
	private int i;
	private int textItemHeight;

	@Override
	public void onClick(View v) {
		// All clicks are dropped while the countdown runs.
		if(countDowning){
			return;
		}
		switch (v.getId()) {
		case R.id.buttom_btn_shoulian:
			setButtomBtn(v, shoulianNum);
			newfu5.setVisibility(View.GONE);
			gaoji.setVisibility(View.VISIBLE);
			break;
		case R.id.buttom_btn_nenfu:
			setButtomBtn(v, newfuNum);
			break;
		case R.id.buttom_btn_dayan:

			setButtomBtn(v, dayanNum);

			break;
		case R.id.buttom_btn_filter:
			setButtomBtn(v, 0);
			break;
		case R.id.record_btn_tonging:
			if (tongingPopupWindow != null) {
				tongingPopupWindow.showOrDismissAudioProcess();
			}

			break;
		case R.id.record_btn_stop:
			ULog.d("RecordMusicFragment", "record_btn_stop");
			// The same button pauses or resumes depending on studio status. Any other status is
			// ignored.
			if (mSongStudio.status == BaseSongStudio.SongStudioStatus.Recording)
				pauseRecord();
			else if (mSongStudio.status == BaseSongStudio.SongStudioStatus.Paused) {
				ULog.d("RecordMusicFragment", "record_btn_stop");
				resumeRecord();
			}
			break;

		case R.id.ll_btn_camera_switch:
			switchCamera();
			break;
		case R.id.record_btn_rerecord:
			MobclickAgent.onEvent(getActivity(), "ClickRecord");
			// The re-record dialog appears only after the studio has left Initted. The click event
			// is logged either way.
			if (mSongStudio.status != BaseSongStudio.SongStudioStatus.Initted)
				showReRecordDialog();
			break;
		case R.id.record_btn_exit:
			RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "giveup", "begin"));
			giveUprecord();
			break;
		case R.id.record_btn_finish:
			long pt = 0;
			// With a clip range (endTime > 0), playback time is offset by
			// KShareApplication.OFFSET_TIME before the length check. For example, 5000 ms of
			// playback with an offset of 3000 counts as 2000 ms.
			if (endTime > 0)
				pt = mSongStudio.getCurrentPlaybackTime() - KShareApplication.OFFSET_TIME;
			else
				pt = mSongStudio.getCurrentPlaybackTime();
			// The finish popup needs more than 1000 ms counted. Shorter takes only log the time
			// event below.
			if (mSongStudio != null && pt > 1000) {
				showFinishPopupWindow();
			}
			RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "finish", "begin"));
			break;
		case R.id.ll_record_btn_swap:
			if (glVideoInput != null)
				glVideoInput.swap(true);
			break;
		case R.id.ll_record_btn_filter:
			setGoneAdcancedSetting();
			showOrDismissFilter();

			break;
		case R.id.record_bg_face:
		case R.id.record_mixvideo_touchview:
			showVideoSettingBar();
			// Tapping the video area collapses the open panels. The recording bar comes back only
			// if the start bottom bar is already gone, meaning recording has begun.
			if (record_horizontal_scrollview != null && record_horizontal_scrollview .getVisibility() == View.VISIBLE) {
				record_horizontal_scrollview.setVisibility(View.GONE);
				if (container.findViewById(R.id.record_start_bottom)
						.getVisibility() == View.GONE)
					record_ing_bottom.setVisibility(View.VISIBLE);
			}
			if (change_face_parent != null
					&& change_face_parent.getVisibility() == View.VISIBLE) {
				change_face_parent.setVisibility(View.GONE);
				if (container.findViewById(R.id.record_start_bottom)
						.getVisibility() == View.GONE)
					record_ing_bottom.setVisibility(View.VISIBLE);
			}

			if (null != tongingPopupWindow)
				tongingPopupWindow.dismissAudioProcess();
			break;
		case R.id.record_btn_jiege:
			showInterceptSongView();
			isfristRerecording = false;
			break;
		case R.id.ll_record_btn_changeface:
			// The icon is swapped only on the first open.
			if (isFirstChangeIcon) {
				ImageView imageView = (ImageView) container.findViewById(R.id.record_btn_changeface);
				imageView.setImageResource(R.drawable.luzhi_change_face_icon);
				isFirstChangeIcon = false;
			}
			showOrDismissChangeFaceView();
			break;
		case R.id.newfu0:
			setNumBtn(0);
			break;
		case R.id.newfu1:
			setNumBtn(1);
			break;
		case R.id.newfu2:
			setNumBtn(2);
			break;
		case R.id.newfu3:
			setNumBtn(3);
			break;
		case R.id.newfu4:
			setNumBtn(4);

			break;
		case R.id.newfu5:
			setNumBtn(5);
			break;
		case R.id.gaoji:
			// Index 6 follows newfu0 to newfu5 and marks the advanced option.
			setNumBtn(6);
			setVisiableAdvancedSetting();
			break;
		case R.id.iv_intercept_close:
			closeInterceptSongView();
			// Closing the clip view resumes recording.
			resumeRecord();
			break;
		case R.id.iv_toogle_loop:
			if (v instanceof MyToggleButtonRed) {
				MyToggleButtonRed red = (MyToggleButtonRed) v;
				red.toggle();
				isLoop = red.isChecked();
			}
			break;
		case R.id.tv_sing_intercept:
			startLine = (int) (rl_top.getY() / textItemHeight);
			endLine = (int) (rl_bottom.getY() / textItemHeight) - 1;
			setJieGe();
			break;
		case R.id.rl_hechang_cover:
			rl_hechang_cover.setVisibility(View.INVISIBLE);
			record_txt_audio.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_skipheader:
			// Seeks past the header and then hides the skip option.
			seekTo(mHeaderTime);
			jumpHeader(false);
			break;
		case R.id.download_button:
			// A selected button only retries the download, and only after a failed download. A
			// selected button with no failure does nothing.
			if(!v.isSelected()){
				// Same early-return pattern as the voice/video switch: startBtnClick runs either
				// now or from the grant callback, never both.
				if(!checkPermission(this.mRecordSongStatus.isVideo(), new RequestPermissionUtils.PermissionListener() {

					@Override
					public void onPermissionGranted() {
						startBtnClick();
					}

					@Override
					public void onPermissionDenied() {

					}
				})){
					return;
				}
				startBtnClick();
			}else{
				if(isDownloadFail){
					startDownloadSong(mSong);
				}
			}
			break;
		case R.id.record_report_btn:
			// Ignore the menu while the lyric is being dragged.
			if(mLyricView instanceof LyricView && ((LyricView)mLyricView).isDraging())
				return;
			// The clip option needs lyric text. It is withheld for hechang and invite songs and
			// for the song with that literal name.
			isShowJieGe = !TextUtils.isEmpty(lyricContent);
			if (mSong.is_hechang || mSong.is_invite) {
				isShowJieGe = false;
			}
			if (mSong.name.equals("清唱")) {
				isShowJieGe = false;
			}
			ArrayList<DialogManager.ItemInfo> data = new ArrayList<DialogManager.ItemInfo>() {
				{
					if (!isAddVideo) {
						if (isShowJieGe)
							add(new DialogManager.ItemInfo(0, "截取片段"));
						// The pitch toggle is offered only for songs with pitch data and when no
						// clip range is set. Neither clip nor pitch is offered once isAddVideo is
						// set.
						if (mSong.hasPitch && startTime == 0 && endTime == 0) {
							add(new DialogManager.ItemInfo(1, mScoreView.isVisible() ? "关闭音准器"
									: "打开音准器"));
						}
					}
					add(new DialogManager.ItemInfo(2, "反馈问题"));
					add(null);
					add(new DialogManager.ItemInfo(3, "取消"));
				}
			};

			dialogInfo = DialogManager.showSelectGroupDialog(getActivity(),
					data, 1,
					new DialogManager.OnClickListener() {
						@Override
						public void onItemClick(int position, String sub,
								DialogManager.ItemInfo item) {
							switch (position) {
							case 0:
								container.findViewById(R.id.record_btn_jiege)
										.performClick();
								break;
							case 1:
								// Fades the two-line lyric out, then after 500 ms moves it and
								// fades it back in. The position switches happen while the lyric
								// is faded out.
								if (mScoreView.isVisible()) {
									mScoreView.hide();
									twoLineLyricAnimHelper
											.updateProp(new AnimatorHelper.PropHolder("alpha",
													1f, 0f));
									two_line_lyricview.postDelayed(
											new Runnable() {

												@Override
												public void run() {
													showTwoLineLyricScoreViewCenter();
													twoLineLyricAnimHelper
															.updateProp(new AnimatorHelper.PropHolder(
																	"alpha", 0f,
																	1f));
												}
											}, 500);
									showTitle();
								} else {
									mScoreView.show();
									two_line_lyricview.postDelayed(
											new Runnable() {

												@Override
												public void run() {
													showTwoLineLyricVideoTop();

													twoLineLyricAnimHelper
															.updateProp(new AnimatorHelper.PropHolder(
																	"alpha", 0f,
																	1f));
												}
											}, 500);
									showScoreRecorder();
								}
								break;
							case 2:
								ArrayList<DialogManager.ItemInfo> data1 = new ArrayList<DialogManager.ItemInfo>() {
									{
										add(new DialogManager.ItemInfo(0, "音准器、伴奏、歌词对不齐"));
										add(new DialogManager.ItemInfo(1, "伴奏质量差"));
										add(new DialogManager.ItemInfo(2, "歌词错误"));
										add(new DialogManager.ItemInfo(3, "歌词错拍"));
										add(new DialogManager.ItemInfo(4, "其他"));
										add(null);
										add(new DialogManager.ItemInfo(5, "取消"));
									}
								};
								DialogManager
										.showSelectGroupDialog(
												getActivity(),
												data1,
												1,
												new DialogManager.OnClickListener() {
													@Override
													public void onItemClick(
															int position,
															String describe,
															DialogManager.ItemInfo item) {
														switch (position) {
														// Options 0 and 4 only show the toast; no report is
														// sent.
														case 0:
														{
															Toaster.showShortToast("反馈成功!");
														}
															break;
														// Options 1 to 3 send the same report call and
														// differ only in the APIKey.
														case 1:
														{
															new Report()
																	.reportBanZou(
																			mSong.bzid,
																			mSong.name,
																			describe,
																			APIKey.APIKey_Report_Banzou_Lowquality);
															Toaster.showShortToast("反馈成功!");
														}
															break;
														case 2:
														{
															new Report()
															.reportBanZou(
																	mSong.bzid,
																	mSong.name,
																	describe,
																	APIKey.APIKey_Report_Lyrc_Error);
													Toaster.showShortToast("反馈成功!");
														}
															break;
														case 3:
														{
															new Report().reportBanZou(
																	mSong.bzid,
																	mSong.name,
																	describe,
																	APIKey.APIKey_Report_Lyrc_Unalign);
															Toaster.showShortToast("反馈成功!");
														}
															break;
														case 4:
														{
															Toaster.showShortToast("反馈成功!");
														}
															break;
														default:
															break;
														}
													}

													@Override
													public void onCancel() {
													}
												});
								break;
							default:
								break;
							}
						}

						@Override
						public void onCancel() {
						}
					});
			break;
		case R.id.record_btn_hechang:
			// Hechang can be entered only from the two AudioOne_*One states. Any other state
			// breaks out without animating or selecting.
			if(!v.isSelected()){
				if ((mRecordSongStatus == RecordSongStatus.AudioOne_AudioOne)) {
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioInvite;
				} else if ((mRecordSongStatus == RecordSongStatus.AudioOne_VideoOne)) {
					mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
				} else {
					break;
				}
				ObjectAnimator.ofFloat(v, "scaleX", 1.0f,1.12f,1).setDuration(500).start();
				ObjectAnimator.ofFloat(v, "scaleY", 1.0f,1.12f,1).setDuration(500).start();
				v.setSelected(true);
				record_btn_duchang.setSelected(false);
			}
			break;
		case R.id.record_btn_voice_video:
			if(v.isSelected()){
				// If checkPermission returns false, the early return leaves selectedVideo to
				// onPermissionGranted, so it runs once. A denial leaves the button and state
				// unchanged.
				if(!checkPermission(true, new RequestPermissionUtils.PermissionListener() {
					
					@Override
					public void onPermissionGranted() {
						selectedVideo();
					}
					
					@Override
					public void onPermissionDenied() {
					}
				})){
					return;
				}
				selectedVideo();
			}else{
				
				// Maps each video state to its audio counterpart. Any other state keeps its value
				// while the UI still switches to audio.
				if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoOne) {
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
				} else if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite) {
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioInvite;
				} else if (mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe) {
					mRecordSongStatus = RecordSongStatus.VideoInvite_AudioHe;
				}

				record_btn_voice_video.setSelected(true);
				updateVoiceOrVideoStatus(true);
				container.findViewById(R.id.record_start_video_type).setVisibility(View.INVISIBLE);
				container.findViewById(R.id.record_start_new_video_type_layout).setVisibility(View.INVISIBLE);
				container.findViewById(R.id.tip_layout).setVisibility(View.VISIBLE);
				container.findViewById(R.id.ll_video_setting).setVisibility(View.GONE);
				initTextSwitcher();
				// Which video view to hide depends on which face engine is in use.
				if (VideoUtils.isUseNewFaceU()){
					container.findViewById(R.id.record_video_surface).setVisibility(View.GONE);
				}else {
					container.findViewById(R.id.record_video).setVisibility(View.GONE);
				}
				mMixVideoTouchView.setVisibility(View.GONE);
					
			}
			break;
		case R.id.record_btn_duchang:
			// The reverse of hechang. States other than the two *Invite ones get a toast and no
			// change.
			if(!v.isSelected()){
				if ((mRecordSongStatus == RecordSongStatus.AudioOne_AudioInvite)) {
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
				} else if ((mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite)) {
					mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
				}else{
					ToastUtils.show(getActivity(), R.string.record_song_type_toast2);
					break;
				}
				ObjectAnimator.ofFloat(v, "scaleX", 1.0f,1.2f,1).setDuration(500).start();
				ObjectAnimator.ofFloat(v, "scaleY", 1.0f,1.2f,1).setDuration(500).start();
				v.setSelected(true);
				record_btn_hechang.setSelected(false);
			}
			break;
		case R.id.record_btn_heping:
			if(!v.isSelected()){
				v.setSelected(true);
				record_btn_duping.setSelected(false);
				mEndSplit = 0.33333333f;
				isCycle = true;
				SPLIT_GAP = 0.015f;
				beginFenPinAnimator();
			}
			break;
		case R.id.record_btn_duping:
			if(!v.isSelected()){
				v.setSelected(true);
				record_btn_heping.setSelected(false);
				mEndSplit = 1;
				isCycle = true;
				SPLIT_GAP = 0.05f;
				beginDuZhangAnimator();
			}
			
			break;
		default:
			break;
		}
		// Runs after every click that reaches the end of the switch, including the hechang and
		// duchang branches that leave the state unchanged. The permission and lyric-drag branches
		// return early and skip it. The hechang line shows only in AudioOne_VideoInvite.
		if (((mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite))) {
            container.findViewById(R.id.record_video_hechang_line).setVisibility(View.VISIBLE);
        } else {
        	container.findViewById(R.id.record_video_hechang_line).setVisibility(View.GONE);
		}
	}

	private void startBtnClick() {
		RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_init", "begin", "begin"));
		initRecordingView(container);
		ULog.out("onClick.download_button.record_btn_hechang.isSelected():"+record_btn_hechang.isSelected());
		// is_hechang always mirrors the hechang button. Invite and hechang songs lose the clip
		// button.
		if(record_btn_hechang.isSelected()){
			mSong.is_hechang = true;
		}else{
			mSong.is_hechang = false;
		}
		if (mSong.is_invite || mSong.is_hechang) {
			container.findViewById(R.id.record_btn_jiege).setVisibility(
					View.GONE);
		}
	
	}

}
