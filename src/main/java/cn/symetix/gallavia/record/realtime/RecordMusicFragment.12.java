package cn.symetix.gallavia.record.realtime;

import gallavia.cn.egl_test.GlVideoInput;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.record.ReportUtils;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.umeng.RecordRecoder;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.MyToggleButtonRed;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import project.android.imageprocessing.FastImageProcessingView;

/**
 * Recording screen controller. mRecordSongStatus pairs a solo or invite mode with audio or video,
 * so the toggles below move between named pairs rather than setting separate flags.
 */
public class RecordMusicFragment extends BaseRecordFragment implements
        View.OnClickListener, LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener ,TongingPopupWindow.ICallBack,RecordSongStatisticUtil.ICallBack{
	private View buttom_btn_dayan;
	private View buttom_btn_filter;
	private View buttom_btn_nenfu;
	private View buttom_btn_shoulian;
	private DialogManager.DialogInfo dialogInfo;
	public long endTime;
	private View gaoji;
	protected boolean isClickRecord;
	private boolean isLoop;
	public View iv_skipfooter;
	public View iv_skipheader;
	public View ll_video_setting;
	protected String lyricContent;
	private LyricRender mLyricView;
	private View newfu0;
	private View newfu1;
	private View newfu2;
	private View newfu3;
	private View newfu4;
	private View newfu5;
	private View record_btn_duchang;
	private View record_btn_duping;
	private View record_btn_hechang;
	private View record_btn_heping;
	public View record_start_video_type;
	private TongingPopupWindow tongingPopupWindow;
	public View tv_skipfooter;
	public View tv_skipheader;
	private boolean needSkipToEnd;
	long mHeaderTime;
	private float mEndSplit;
	private boolean isCycle;
	private float SPLIT_GAP;
	private boolean isFirstChangeIcon;
	public int startLine;
	public int endLine;
	private boolean isfristRerecording;
	private boolean isJumpHead;
	private boolean isOriginal;
	private int newfuNum;
	private int dayanNum;
	private int shoulianNum;
	private boolean songStudioHeadPhone;
	private boolean mLastSongStudioEchoSet;
	boolean isDownloadFail;
	private int textItemHeight;
	public FastImageProcessingView record_video;
	public GLScoreView mScoreView;
	public View record_txt_audio;
	public TextView download_button;
	private View record_btn_voice_video;
	public View rl_hechang_cover;
	private boolean beginChangeMod;
    private boolean countDowning;
	private boolean show;

	public ImageView record_report_btn;

	public KalaOKLyricView two_line_lyricview;
	public RelativeLayout record_bg_face;
    private RelativeLayout rl_top,rl_bottom;
    public MixVideoTouchView mMixVideoTouchView;
	public boolean isShowJieGe;
	AnimatorHelper twoLineLyricAnimHelper;
	protected boolean isVisible;
	private GlVideoInput glVideoInput;
	private int i;

	/**
	 * Clicks are dropped while a countdown or mode change runs. Cases that return early skip the
	 * chorus line sync at the end of the method.
	 */
	@Override
	public void onClick(View v) {
		if(countDowning || beginChangeMod){
			return;
		}
		switch (v.getId()) {
		case R.id.newfu0:
		case R.id.newfu0_layout:
			setNumBtn(0);
			break;
		case R.id.newfu1:
		case R.id.newfu1_layout:
			setNumBtn(1);			
			break;
		case R.id.newfu2:
		case R.id.newfu2_layout:
			setNumBtn(2);			
			break;
		case R.id.newfu3:
		case R.id.newfu3_layout:
			setNumBtn(3);			
			break;
		case R.id.newfu4:
		case R.id.newfu4_layout:
			setNumBtn(4);			
			break;
		case R.id.newfu5:
		case R.id.newfu5_layout:
			setNumBtn(5);			
			break;
		case R.id.gaoji_layout:
		case R.id.gaoji:
			// Index 6 selects the advanced entry, and the advanced panel then opens.
			setNumBtn(6);
			setVisiableAdvancedSetting();
			break;
		case R.id.buttom_btn_shoulian:
			setButtomBtn(v, shoulianNum);
			newfu5.setVisibility(View.GONE);
			gaoji.setVisibility(View.VISIBLE);
			break;
		case R.id.buttom_btn_dayan:
			setButtomBtn(v, dayanNum);
			break;
		case R.id.buttom_btn_nenfu:
			setButtomBtn(v, newfuNum);
			break;
		case R.id.buttom_btn_filter:
			setButtomBtn(v, 0);
			break;
		case R.id.ll_record_btn_filter:
			setGoneAdcancedSetting();
			this.showOrDismissFilter();
			break;
		case R.id.ll_record_btn_swap:
            if (glVideoInput != null) {
                glVideoInput.swap(true);
            }
			break;
		case R.id.ll_record_btn_changeface:
			if(isFirstChangeIcon){
				final ImageView record_btn_changeface = ((ImageView)container.findViewById(R.id.record_btn_changeface));
				record_btn_changeface.setImageResource(R.drawable.luzhi_change_face_icon);
				isFirstChangeIcon = false;
			}
			this.showOrDismissChangeFaceView();
			break;
		// Selected means audio is active. A click then switches to video. A click while unselected
		// switches to audio and marks the button selected.
		case R.id.record_btn_voice_video:
			if(v.isSelected()){
				// selectedVideo runs here on an immediate grant, or from the listener on a later
				// grant. Denial leaves the mode unchanged.
				boolean hasPermission = checkPermission(true, new RequestPermissionUtils.PermissionListener() {
					@Override
					public void onPermissionGranted() {
						selectedVideo();
					}
					
					@Override
					public void onPermissionDenied() {
						
					}
				});
				if(!hasPermission) {
					return;
				}
				selectedVideo();
			}else {
				RecordRecoder.on_record_mediatype(getContext(),false);
				// Only these three video statuses have an audio counterpart. Any other status is
				// kept as it is, while the views still switch to audio.
				if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoOne) {
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
				} else if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite) {
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioInvite;
				} else if(mRecordSongStatus == RecordSongStatus.VideoInvite_VideoHe){
					mRecordSongStatus = RecordSongStatus.VideoInvite_AudioHe;
				}
				record_btn_voice_video.setSelected(true);
				updateVoiceOrVideoStatus(true);
				container.findViewById(R.id.record_start_video_type)
						.setVisibility(View.INVISIBLE);
				container.findViewById(R.id.record_start_new_video_type_layout)
						.setVisibility(View.INVISIBLE);
				// 8 and 0 are View.GONE and View.VISIBLE.
				container.findViewById(R.id.record_video).setVisibility(8);
				container.findViewById(R.id.tip_layout).setVisibility(0);
				container.findViewById(R.id.tip_layout).setVisibility(0);
				container.findViewById(R.id.ll_video_setting).setVisibility(8);
				initTextSwitcher();

				two_line_lyricview.setVisibility(8);
				mMixVideoTouchView.setVisibility(8);
				if(VideoUtils.isUseNewFaceU()){
					container.findViewById(R.id.record_video_surface)
							.setVisibility(8);
				} else {
					container.findViewById(R.id.record_video).setVisibility(8);
				}
			}
			break;
		case R.id.download_button:
			// Selected means preparation has started, and a click retries getRecordSong only after
			// a download failure.
			if (v.isSelected()) {
				if(isDownloadFail){
					getRecordSong();
				}
			} else {
				// The first argument follows isVideo(); the audio/video switch above passes true
				// when moving to video.
				boolean hasPermission = checkPermission(isVideo(), new RequestPermissionUtils.PermissionListener() {
					@Override
					public void onPermissionGranted() {
						startBtnClick();
					}
					
					@Override
					public void onPermissionDenied() {
						
					}
				});
				if(!hasPermission) {
					return;
				}
				startBtnClick();
			}
			break;
		case 2131297692:
            // Back, finish, report, stop, re-record and cut clicks are ignored while the lyric
            // view is being dragged.
            if (mLyricView instanceof LyricView && ((LyricView) mLyricView).isDraging()) {
                return;
            }
			// Failures in onKeyDown are swallowed so the give-up event is still logged.
			try {
				((RecordFragmentActivity) getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, null);
			} catch (Exception e) {
				// ignored
			}
			RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent(
					"si_record", "giveup", "begin"));
			break;
		case R.id.record_btn_tonging:
			if (tongingPopupWindow != null) {
				tongingPopupWindow.showOrDismissAudioProcess();
			}
			break;
		case R.id.record_btn_rerecord:
            if (mLyricView instanceof LyricView && ((LyricView) mLyricView).isDraging()) {
                return;
            }
			MobclickAgent.onEvent(getActivity(), "ClickRecord");
			// The re-record dialog is offered only once mSongStudio.status has left 0.
			if (mSongStudio.status != 0) {
				showReRecordDialog();
			}
			break;
		case R.id.record_btn_duchang:
			// The stat event is sent before the status check, so it fires even when the switch is
			// refused.
			RecordRecoder.on_record_recordtype(getContext(),false);
			// Only invite statuses map back to solo. Any other status shows a toast, and the
			// button stays unselected.
			if (!v.isSelected()) {
				if(mRecordSongStatus == RecordSongStatus.AudioOne_AudioInvite){
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
				} else if(mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite){
					mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
				} else {
					ToastUtils.show(getActivity(),
							R.string.record_song_type_toast2);
					break;
				}
				ObjectAnimator.ofFloat(v, "scaleX", 1, 1.2f, 1).setDuration(500).start();
                ObjectAnimator.ofFloat(v, "scaleY", 1, 1.2f, 1).setDuration(500).start();
				v.setSelected(true);
				record_btn_hechang.setSelected(false);
			}
			break;
		case R.id.record_btn_hechang:
            RecordRecoder.on_record_recordtype(getContext(),true);
			if (!v.isSelected()) {
				// Only solo statuses map to invite. Others break with no toast.
				if(mRecordSongStatus == RecordSongStatus.AudioOne_AudioOne){
					mRecordSongStatus = RecordSongStatus.AudioOne_AudioInvite;
				} else if(mRecordSongStatus == RecordSongStatus.AudioOne_VideoOne){
					mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
				} else {
					break;
				}
				ObjectAnimator.ofFloat(v, "scaleX", 1, 1.12f, 1).setDuration(500).start();
                ObjectAnimator.ofFloat(v, "scaleY", 1, 1.12f, 1).setDuration(500).start();
				v.setSelected(true);
				record_btn_duchang.setSelected(false);
			}
			break;
		case R.id.record_btn_heping:
			if (!v.isSelected()) {
				v.setSelected(true);
				record_btn_duping.setSelected(false);
				// Split of one third with a 0.015 gap. The single-screen case uses 1 and 0.05.
				mEndSplit = 0.3333333333f;
				isCycle = true;
				SPLIT_GAP = 0.015f;
				beginFenPinAnimator();
			}
			break;
		case R.id.record_btn_duping:
			if (!v.isSelected()) {
				v.setSelected(true);
				record_btn_heping.setSelected(false);
				mEndSplit = 1f;
				isCycle = true;
				SPLIT_GAP = 0.05f;
				beginDuZhangAnimator();
			}
			break;
		case R.id.record_btn_finish:
            if (mLyricView instanceof LyricView && ((LyricView) mLyricView).isDraging()) {
                return;
            }
            // When endTime is set, OFFSET_TIME is subtracted first. With playedTime 3500 and
            // OFFSET_TIME 3000 the result is 500, so no finish popup appears; more than 1000 is
            // needed.
            long duration = (endTime > 0) ? mSongStudio.playedTime() - KShareApplication.OFFSET_TIME
                    : mSongStudio.playedTime();
            if (mSongStudio != null && duration > 1000) {
                showFinishPopupWindow();
            }
			RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent(
					"si_record", "finish", "begin"));
			break;
		case R.id.record_report_btn:
            if (mLyricView instanceof LyricView && ((LyricView) mLyricView).isDraging()) {
                return;
            }
			// Cutting a segment needs lyrics. It is also withheld for chorus or invite, for 清唱,
			// and when a climax segment is already in use.
			isShowJieGe = !TextUtils.isEmpty(lyricContent);
			ULog.out("moremenu:mSong.is_hechang=" + mSong.is_hechang
					+ ", mSong.is_invite=" + mSong.is_invite);
			if (mRecordSongStatus.isHechang() || mRecordSongStatus.isInvite()) {
				isShowJieGe = false;
			}
			if(mSong.name.equals("清唱")) {
				isShowJieGe = false;
			}
			if(mSong.isClimax){
				isShowJieGe = false;
			}
			
			dissEchoGuide();

			ArrayList<DialogManager.ItemInfo> strs = new ArrayList<DialogManager.ItemInfo>() {
				{
					add(new DialogManager.ItemInfo(4, "录歌帮助", 0));
					if (!isAddVideo && !mSong.isHeSheng) {
						if (isShowJieGe) {
							add(new DialogManager.ItemInfo(0, "截取片段"));
						}
						if (mSong.hasPitch) {
							add(new DialogManager.ItemInfo(1, mScoreView.isVisible() ? "关闭音准器" : "打开音准器"));
						}
					}
					add(new DialogManager.ItemInfo(2, "反馈问题", 0));
					add(null);
					add(new DialogManager.ItemInfo(3, "取消"));
				}
			};
			dialogInfo = DialogManager.showSelectGroupDialog(getActivity(),
					strs, 1, new DialogManager.OnClickListener() {
				@Override
				public void onItemClick(int position, String name,
						DialogManager.ItemInfo iteminfo) {
					switch (position) {
					case 2:
						ReportUtils.ReportProblem(RecordMusicFragment.this.getActivity(), mSong);
						break;
					case 1:
						// Hiding the pitch view fades the two-line lyrics out. After 500 ms it
						// centres them and fades them back in. Showing it moves them to the top
						// after the same delay.
						if (mScoreView.isVisible()) {
							mScoreView.hide();
							twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",two_line_lyricview.getAlpha(),0.0f));
							two_line_lyricview.postDelayed(new Runnable(){

								@Override
								public void run() {
									showTwoLineLyricScoreViewCenter();
									twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",two_line_lyricview.getAlpha(),1.0f));
								}}, 500);
							showTitle();
						} else {
							mScoreView.show();
							two_line_lyricview.postDelayed(new Runnable() {
								@Override
								public void run() {
									showTwoLineLyricVideoTop();
									twoLineLyricAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha",two_line_lyricview.getAlpha(),1.0f));
								}
							},500);
							showScoreRecorder();
						}
						break;
					case 0:
						container.findViewById(R.id.record_btn_jiege)
						.performClick();
						break;
					case 4: //录歌帮助
						SimpleWebView.launch(getActivity(), new SimpleWebView.SimpleWebViewParams()
								.title("录歌帮助").url(UrlConfig.getConfigUrl("common_record_help")));
						break;
					}
				}

				@Override
				public void onCancel() {
					
				}
			});
			break;
		case R.id.record_btn_original:
			// The original track toggles only in status 3, the same status in which the stop
			// button pauses.
			if (null != mSongStudio && (mSongStudio.status == 3)) {
				isOriginal = !isOriginal;
				mSong.hadOpenOriginal = isOriginal;
				mSongStudio.enableOriginalType(isOriginal ? 1 : 0);
				setOriginal(isOriginal ? 1 : 0);
				RecordRecoder.on_recording_original(getContext(),mRecordSongStatus.isVideo(),isOriginal);
			}
			break;
		case R.id.record_btn_echo:
			if (isHeadPhone) {
				// The previous echo setting is passed to changeHeadStatus before it is
				// overwritten.
				songStudioHeadPhone = !songStudioHeadPhone;
				changeHeadStatus(songStudioHeadPhone, true, mLastSongStudioEchoSet);
				mLastSongStudioEchoSet = songStudioHeadPhone;
				// The user's choice is saved before the add-video override. headsetPlug may then
				// get false while the saved setting stays true.
				RecordParams.getInstance().setEchoSet(mLastSongStudioEchoSet);
				if (isAddVideo) {
					songStudioHeadPhone = false;
				}
				if (null != mSongStudio) {
					mSongStudio.headsetPlug(songStudioHeadPhone);
				}
			} else {
				showHeadsetTip(
						getString(R.string.echo_tips_no_head), 2000);
			}
			break;
		case R.id.record_btn_stop:
            if (mLyricView instanceof LyricView && ((LyricView) mLyricView).isDraging()) {
                return;
            }
            ULog.d("RecordMusicFragment", "record_btn_stop");
			// Status 3 pauses and status 4 resumes. Any other status makes this button do nothing.
			if (mSongStudio.status == 3) {
				pauseRecord(true);
				RecordRecoder.on_recording_pause(getContext(),mRecordSongStatus.isVideo(),true);
			} else if (mSongStudio.status == 4) {
				ULog.d("RecordMusicFragment", "record_btn_stop");
				resumeRecord();
				RecordRecoder.on_recording_pause(getContext(),mRecordSongStatus.isVideo(),false);
			}

			break;
		case R.id.rl_hechang_cover:
			rl_hechang_cover.setVisibility(
					View.INVISIBLE);
			record_txt_audio.setVisibility(
					View.VISIBLE);
			break;
		case R.id.record_btn_jiege:
            if (mLyricView instanceof LyricView && ((LyricView) mLyricView).isDraging()) {
                return;
            }
			showInterceptSongView();
			isfristRerecording = false;
			break;
		case R.id.tv_sing_intercept:
			isClickRecord = true;
			startLine = (int) (rl_top.getY() / textItemHeight);
			endLine = (int) (rl_bottom.getY() / textItemHeight)-1;
			int[] originLines = getOriginLines(startLine, endLine);
			// isClimax is true only when the mapped range equals mClimaxInfo's begin and end
			// lines. With no climax info it is false.
			if(mSong.mClimaxInfo != null){
				if(mSong.mClimaxInfo.beginLine == originLines[0] && mSong.mClimaxInfo.endLine == originLines[1]){
					mSong.isClimax = true;
				} else {
					mSong.isClimax = false;
				}
			} else {
				mSong.isClimax = false;
			}
			setJieGe();
			break;
		case R.id.iv_intercept_close:
			closeInterceptSongView();
			// Closing the cut view also resumes recording.
			resumeRecord();
			break;
		case R.id.ll_btn_camera_switch:
			switchCamera();
			break;
		case R.id.iv_toogle_loop:
			// Loop state changes only for a MyToggleButtonRed and is read back after the toggle.
			if(v instanceof MyToggleButtonRed){
				final MyToggleButtonRed btn = (MyToggleButtonRed)v;
				btn.toggle();
				isLoop = btn.isChecked();
			}
			break;
		case R.id.tv_skipheader:
			// isJumpHead is set before the seek to mHeaderTime.
			isJumpHead = true;
			ULog.d("RecordMusicFragment", "skipHeader: " + mHeaderTime);
			seekTo(mHeaderTime);
			jumpHeader(false);
			dismissJumpHeader();
			break;
		case R.id.iv_skipheader:
			dismissJumpHeader();
			break;
		case R.id.tv_skipfooter:
			mSongStudio.skipTail();
			// needSkipToEnd is cleared once the tail has been skipped.
			needSkipToEnd = false;
			dismissJumpFooter();
			break;
		case R.id.iv_skipfooter:
			dismissJumpFooter();
			break;
		case R.id.record_mixvideo_touchview:
		case R.id.record_bg_face:
			recordViewOnClick();
			break;
		default:
			break;
		}
        // The chorus guide line shows only for AudioOne_VideoInvite on a non-harmony song. Every
        // other case hides it.
        if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite && !mSong.isHeSheng) {
            container.findViewById(R.id.record_video_hechang_line).setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.id.record_video_hechang_line).setVisibility(View.GONE);
        }
	}
}
