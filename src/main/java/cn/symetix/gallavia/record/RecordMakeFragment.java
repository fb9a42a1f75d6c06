/*
 * Previews a finished karaoke recording held by a SongStudio, then saves it and routes the user to
 * sharing, the works list or video recording. The constructor takes the studio and its two Song
 * objects. onCreateView builds the views, starts the preview and a 50 ms polling Runnable that
 * drives the seek bar, the lyric line and the save progress dialog. The save, upload and add-video
 * buttons (sometimes after a naming dialog) all call renameRecordFile, which starts
 * mSongStudio.save(). Either the polling task or the studio's finish listener then calls
 * afterSave, which runs SaveTask once in the background. SaveTask's onPostExecute calls goShare to
 * pick the next screen.
 */
package cn.symetix.gallavia.record;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.widget.ScoreDialog;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayerEngineListener;
import cn.symetix.gallavia.rtmpclient.Mp4Merge;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.Platform;
import cn.symetix.gallavia.songstudio.WorksFragmentActivity;
import cn.symetix.gallavia.ui.SendMessageActivity;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.widget.LineScoreView;
import cn.symetix.gallavia.widget.RoundProgressDialog;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.Report;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.OneLineLyricView;
import com.garretra.songstudio.AudioConvert;
import com.garretra.songstudio.AudioEigen;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.SongStudio;
import com.garretra.songstudio.StreamDescription;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 录制完成，保存结果
 * 　在这个页面中是伴奏到人声的合成功能
 * */
public class RecordMakeFragment extends Fragment implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Delay-adjust control built in onCreateView. onResume compares its initdelayTime with a
	 * stored value, SaveTask copies its delayTime into the saved song, and onDestroy saves its
	 * settings before dropping it.
	 */
	private TongingControl tongingPopupWindow;

	private static final String TAG = "RecordMakeActivity";

	private TextView mTimerTextEscaped = null;
	private TextView mTimerTextLeft = null;
	private OneLineLyricView mLyricView;

	private TextView mRecordSongName = null;

	private View mSaveBtn = null;
	private View mUploadBtn = null;
	private View mRerecordBtn = null;
	private ImageView mPlayBtn;
	private SeekBar mSeekbar = null;

	/**
	 * The song that is named, written to disk and shared; SaveTask rewrites its fileURL, uid, size
	 * and upload paths.
	 */
	private Song mixedSong;
	/**
	 * The studio's original song, read for the title, cover, report ids and the lyric offset
	 * lyricSeekTime.
	 */
	private Song mSong = null;

	private SongStudio mSongStudio;

	/**
	 * Set once by afterSave; after that renameRecordFile skips saving and goes straight to goShare
	 * with the existing result.
	 */
	private boolean isSaved;

	/**
	 * Set before saving on the add-video path. It blocks repeated add-video clicks, picks the
	 * rerecord warning text and sends goShare to addVideo instead of finishing the activity.
	 */
	public boolean isAddVideo = false;

	public LineScoreView lsv;
	public ImageView iv_cover;
	public TextView tv_score, tv_report, tv_addvideo;
	public RelativeLayout record_player_layout;
	public ImageView record_btn_upload;

	/**
	 * With this constructor mSongStudio stays null, so onCreateView finishes the host activity and
	 * onResume returns early.
	 */
	public RecordMakeFragment() {
		super();
	}

	/**
	 * The studio must be non-null here, since both song references are read from it straight away.
	 */
	public RecordMakeFragment(SongStudio songStudio) {
		super();
		this.mSongStudio = songStudio;
		mSong = mSongStudio.song;
		mixedSong = mSongStudio.mixedSong;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both songs are stored under the keys "song" and "mixedsong".
		outState.putSerializable("song", mSong);
		outState.putSerializable("mixedsong", mixedSong);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ULog.d(TAG, "onCreate");
	}

	private RoundProgressDialog dialog;
	private ViewGroup container;
	public RelativeLayout musicControllerContainer;

	/**
	 * initView must run before initDataFromIntent, which uses mLyricView, mRecordSongName and
	 * mSeekbar. initLineScoreView needs this.container, so the field is set first. The app-wide
	 * player is paused so it does not play over the preview.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a studio there is nothing to preview, so the activity is closed and no view is
		// returned.
		if (mSongStudio == null) {
			getActivity().finish();
			return null;
		}
		this.container = (ViewGroup) inflater.inflate(
				R.layout.activity_post_production_audio_for_old, null);

		RecordFragmentActivity
				.initStateBarStudioAudio(this.container
						.findViewById(R.id.v_statebar_holder));
		
		// Must run before initView, which dereferences lsv, tv_score, tv_addvideo, iv_cover and
		// record_btn_upload without looking them up itself.
		ButterKnife.bind(this, this.container);

		initView(this.container);
		initDataFromIntent();

		initLineScoreView();

		KShareApplication.getInstance().getPlayerEngineInterface().pause();

		tongingPopupWindow = new TongingControl(this, mSongStudio, this.container);
		tongingPopupWindow.setDelayMode();
		
		return this.container;
	}

	/**
	 * The seek callback turns a lyric time in ms into a studio byte position. It sets the seek bar
	 * to that position and calls the seek listener's release handler, so a tap on a scored line
	 * seeks exactly like a finished drag. saveEigen runs here so uploadEigenFile is filled before
	 * any save.
	 */
	private void initLineScoreView() {
		this.lsv.setSeekToCallBack(new LyricRender.SeekToCallback() {
			@Override
			public void seekTo(long time) {
				ULog.out("seekTo:" + time);
				long byte_pos = mSongStudio.getBytePosByMills((int) time);
				ULog.out("seekTo(getBytePosByMills):" + byte_pos);
				mSeekbar.setProgress((int) byte_pos);
				mOnSeekBarChangeListener.onStopTrackingTouch(mSeekbar);
			}
		});
		saveEigen();
		
		lsv.setSentenceScore(mixedSong.sentenceScore);
		lsv.init(this, mixedSong, (RelativeLayout) this.container, musicControllerContainer);
		// The score view gets the recording length in ms, converted from the recorded byte length.
		lsv.setRecordTime((int) mSongStudio.getMillsByByte(mSongStudio
				.getRecordRosLength()));
	}

	public boolean isLineScoreShowing() {
		return this.lsv.isShowing();
	}

	public void showLineScore() {
		this.lsv.showScoreDetailView();
	}

	public void hideLineScore() {
		this.lsv.hideScoreDetailView();
	}

	private void initDataFromIntent() {
		// The lyric view is limited to the song's cut range so only the sung part scrolls.
		mLyricView.mStartTime = mixedSong.cut_start_time;
		mLyricView.mEndTime = mixedSong.cut_end_time;

		mRecordSongName.setText(mSong.name);

		ULog.d(TAG, "mSong.fileURL = " + mSong.fileURL);
		mSongStudio.preview();

		// Called directly with null only to size the seek bar to the recorded byte length.
		mPlayerEngineListener.onTrackChanged(null);

		// 更新播放进度
		this.mHandler = new Handler();
		// Removing first keeps a single polling chain even if this method ran before.
		this.mHandler.removeCallbacks(mUpdateTimeTask);
		this.mHandler.postDelayed(mUpdateTimeTask, DELAY_TIME);

		// 歌词模块的初始化
		LyricManager.getInstance().addListener(LyricController.getInstance());
		bindLyricRender();

		if (!ImageLoaderUtil.getInstance().isInited()) {
			ImageLoaderConfiguration config = ImageUtil.getScreenDipConfig();
			ImageLoaderUtil.getInstance().init(config);
		}

		mLyricView.resetLyci(mixedSong.cut_start_time, mixedSong.cut_end_time);
	}

	/**
	 * Shown when a pitched solo take scored 0. On button code 102 it clicks the rerecord button,
	 * which still asks for confirmation in reRecord. Cancelling does nothing.
	 */
	private void showRetry(final int type) {
		String msg = "分数太低了,重唱一次吧!";
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener(
				) {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		};
		MMAlert.showMyAlertDialog(getActivity(), "提示", msg,
				R.string.rerecord_item, R.string.cancel,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						if (whichButton == 102) {

							mRerecordBtn.performClick();
						}
					}
				}, false).setOnCancelListener(cancelListener);
	}

	private void initView(ViewGroup container) {

		ULog.out("RecordMakeFragment.Song:" + mixedSong);

		// Slices are never scored, so any score fields they carry are cleared before the views
		// read them.
		if(mixedSong.isSlice()) {
			
			mixedSong.score = 0.0f;
			mixedSong.grade = "";
			mixedSong.sentenceScore = "";
		}
		
		// The score badge appears only for pitched, non-slice songs. Clicking it after layout
		// opens the score dialog right away. Otherwise the add-video label loses its margins to
		// take the badge's place.
		if (mixedSong.hasPitch && mixedSong.isNotSlice()) {
			tv_score.setVisibility(View.VISIBLE);
			tv_score.setText((int) mixedSong.score + "分");
			tv_score.post(new Runnable() {
				@Override
				public void run() {
					tv_score.performClick();
				}
			});
		} else {
			tv_score.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_addvideo
					.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);
			tv_addvideo.setLayoutParams(layoutParams);
		}
		// For this media type the upload button gets the add-video image, and oneKeyShare
		// redirects uploads into the add-video path.
		if (mixedSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
			tv_addvideo.setVisibility(View.GONE);
			record_btn_upload
					.setImageResource(R.drawable.record_btn_make_add_video);
		}
		// Duet and invite recordings cannot add video here.
		if (mixedSong.is_hechang || mixedSong.is_invite) {
			tv_addvideo.setVisibility(View.GONE);
		}
		
		ULog.out("singer_pic" + mSong);
		ImageUtil.setImage(this, iv_cover, mSong.singer_pic);

		container.findViewById(R.id.topbar_imgbtn_back).setOnClickListener(this);
		container.findViewById(R.id.toning_linearlayout)
				.setBackgroundColor(0);

		mRecordSongName = (TextView) container
				.findViewById(R.id.topbar_textview_current_time);
		mRecordSongName.setVisibility(View.VISIBLE);
		mTimerTextEscaped = (TextView) container
				.findViewById(R.id.record_time_escaped_text);
		mTimerTextLeft = (TextView) container.findViewById(R.id.seekbar_text);

		
		mSaveBtn = container.findViewById(R.id.record_btn_save);
		mSaveBtn.setOnClickListener(this);

		mUploadBtn = container.findViewById(R.id.record_btn_upload);
		mUploadBtn.setOnClickListener(this);
		mRerecordBtn = container.findViewById(R.id.record_btn_rerecord);
		mRerecordBtn.setOnClickListener(this);

		mLyricView = (OneLineLyricView) container
				.findViewById(R.id.recordmusic_lyricsview_lyric);
		mSeekbar = (SeekBar) container.findViewById(R.id.record_progressbar);
		mSeekbar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		mPlayBtn = (ImageView) container
				.findViewById(R.id.playmusic_imgbtn_pauseorplay);
		mPlayBtn.setOnClickListener(this);

		tv_score.setOnClickListener(this);
		iv_cover.setOnClickListener(this);
		tv_report.setOnClickListener(this);
		tv_addvideo.setOnClickListener(this);

		// The progress dialog can't be cancelled, and keylistener swallows the back key, so the
		// save screen stays until SaveTask ends.
		dialog = new RoundProgressDialog(getActivity());
		dialog.setOnKeyListener(keylistener);
		dialog.setCancelable(false);
	}

	private static final int BTN_UPLOAD = 0;
	private static final int BTN_SAVE = 1;

	/**
	 * Called from the polling task. afterSave runs 2 s later so the success state stays visible.
	 * The studio's finish listener may also call afterSave, and the isSaved guard makes the later
	 * call a no-op.
	 */
	private void setSaveSuccess() {
		MobclickAgent.onEvent(getActivity(), "SongSaveSuccessed");
		if (dialog != null) {
			dialog.setTips("保存成功");
			dialog.setStatusImageResource(R.drawable.savesong_success);

		}

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				afterSave();
			}
		}, 2000);

	}

	private void setSaveFail() {
		// Clearing the start time makes the next save's 10 s timeout measure from its own first
		// poll.
		startSaveTime = 0;
		if (dialog != null) {
			dialog.setTips("保存失败");
			dialog.setStatusImageResource(R.drawable.savesong_fail);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mSongStudio == null) {
			return;
		}
		
		// Registered here and removed in onStop, so lyric updates reach the view only while it is
		// visible.
		LyricController.getInstance().addRender(mLyricView);

		// The screen-bright wake lock is taken once per resume and released in onPause, which
		// nulls it so the next resume takes a new one.
		if (mWakeLock == null) {
			// 保持屏幕常亮
			PowerManager pm = (PowerManager) KShareApplication.getInstance()
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
					"RecordMusic");
			mWakeLock.acquire();
		}

		// 初始化调情页面的提示
		if (SharedPreferencesUtil.isFirstTongingTime(getActivity())) {
			// The tip is delayed 1 s. The first-time flag is cleared only when the handler exists,
			// which it does once initDataFromIntent has run.
			if (mHandler != null) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						tongingPopupWindow
								.setFirstTongingTimeTip("如果伴奏和人声没有对准，可以左右拖拽移动人声");
					}
				}, 1000);
				SharedPreferencesUtil.setNoFirstTongingTime(false,getActivity());
			}
		}
		
		
		// 显示匹配手机的算法延迟时间
		long delaytime = SharedPreferencesUtil.getServiceDeltaTime(getActivity());
		// The delay hint shows only when the stored service delay equals the control's starting
		// delay. The sign of the value picks the wording.
		if(delaytime == tongingPopupWindow.initdelayTime){
			if(delaytime > 0) {
				tongingPopupWindow.setFirstTongingTimeTip("根据智能匹配，人声前移"+delaytime+"ms");
			} else {
				tongingPopupWindow.setFirstTongingTimeTip("根据智能匹配，人声后移"+delaytime+"ms");
			}
		}
	 
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback is paused on leaving unless a save is running, so saving is not interrupted.
		if (mSongStudio != null
				&& mSongStudio.status != BaseSongStudio.SongStudioStatus.Saving) {
			if (mSongStudio.isPlaying()) {
				mSongStudio.previewPause();
			}
		}

		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		ULog.d(TAG, "onStop");
		LyricController.getInstance().removeRender(mLyricView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ULog.d(TAG, "onDestroy");
		// Stopping and nulling the studio, then removing the update task and nulling mHandler,
		// ends the polling chain. Toning settings are saved before the control is dropped.
		if (mSongStudio != null) {
			mSongStudio.stop();
			mSongStudio = null;
		}

		if (mHandler != null) {
			mHandler.removeCallbacks(mUpdateTimeTask);
		}
		mHandler = null;
		if(tongingPopupWindow != null){
			tongingPopupWindow.saveToningSetting();
		}
		LyricManager.getInstance().cleanListener();
		
		
		tongingPopupWindow =  null;
		
	}

	/**
	 * The seek bar works in bytes of the recorded stream, not milliseconds. With a zero length the
	 * max is left as it was.
	 */
	private void setSeekbarMax() {
		if (mSongStudio.getRecordRosLength() > 0) {
			mSeekbar.setMax((int) mSongStudio.getRecordRosLength());
			mSeekbar.setProgress(0);
		}
	}

	private void bindLyricRender() {
		// Pushes the current lyric into the controller and places it at the original song's cut
		// start before playback updates begin.
		LyricController.getInstance().onLyricChangge(
				LyricManager.getInstance().getCurrentLyric());
		LyricController.getInstance().updateByTime(mSong.cut_start_time);
	}

	private PowerManager.WakeLock mWakeLock;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.topbar_imgbtn_back:
			// Back first closes the per-line score panel if it is open, and only then offers to
			// give up the recording.
			if (isLineScoreShowing()) {
				hideLineScore();
			} else {
				RecordFragmentActivity.giveUprecord(getActivity(), this);
			}
			break;
		case R.id.iv_cover:
			createUploadDialog();
			break;
		case R.id.tv_report:
			// Items 1 to 3 send a report with the accompaniment id, the song name and the item
			// text under a matching API key. Items 0 and 4 only show the toast, and 5 does
			// nothing.
			ArrayList<DialogManager.ItemInfo> items = new ArrayList<DialogManager.ItemInfo>() {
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
			DialogManager.showSelectGroupDialog(getActivity(), items,
					1, new DialogManager.OnClickListener() {
						@Override
						public void onItemClick(int index, String item,
								DialogManager.ItemInfo data) {
							int id = index;
							switch (id) {
							case 0: // 音准器、伴奏、歌词对不齐
								Toaster.showShortToast("反馈成功!");
								break;
							case 1: // 伴奏质量差
								Report report = new Report();
								report.reportBanZou(mSong.bzid, mSong.name,
										item, APIKey.APIKey_Report_Banzou_Lowquality);
								Toaster.showShortToast("反馈成功!");
								break;
							case 2: // 歌词错误
								Report report3 = new Report();
								report3.reportBanZou(mSong.bzid, mSong.name,
										item, APIKey.APIKey_Report_Lyrc_Error);
								Toaster.showShortToast("反馈成功!");
								break;
							case 3: // 歌词错拍
								Report report4 = new Report();
								report4.reportBanZou(mSong.bzid, mSong.name,
										item, APIKey.APIKey_Report_Lyrc_Unalign);
								Toaster.showShortToast("反馈成功!");
								break;
							case 4: // 其他
								Toaster.showShortToast("反馈成功!");
								break;
							case 5: // 取消

								break;
							}

						}

						@Override
						public void onCancel() {
						}

					});

			break;
		case R.id.tv_score:
			ScoreDialog scoreDialog = new ScoreDialog(getActivity());
			scoreDialog.setChildClickListener(new ScoreDialog.OnChildClickListener() {
				@Override
				public void onLineScoreClicked() {
					showLineScore();
				}
			});
			scoreDialog.show(v, mixedSong);
			break;
		case R.id.tv_addvideo:
			
			// A second tap after the add-video save has started is ignored.
			if(isAddVideo){
				return;
			}
			
			// The same zero-score check guards all three save buttons. It applies only to solo,
			// pitched, non-slice songs, and for those it asks for a retake instead of saving.
			if ((!mixedSong.is_invite && !mixedSong.is_hechang)
					&&mixedSong.hasPitch 
					&& mixedSong.isNotSlice()
					&& mixedSong.score == 0) {
				showRetry(BTN_UPLOAD);
				return;
			}
			
			{
				ULog.d("调试清唱耳返", "音频 添加视频 "+ " name:" + mSong.name + " singer:" + mSong.singer);
				
				// Unaccompanied or local-accompaniment takes are named first. The field is limited
				// to 40 characters and defaults to the local song name or "清唱". On 102 an empty
				// entry falls back to that default and the save starts. On 101 only the keyboard
				// is hidden.
				if (mSong.isQingChang() || mSong.isLocal) {
					final View dialogView = getActivity().getLayoutInflater().inflate(
							R.layout.dialog_editview, null);

					InputFilter[] nFilters = new InputFilter[1];
					nFilters[0] = new InputFilter.LengthFilter(40);
					final EditText et = (EditText) dialogView
							.findViewById(R.id.dialog_edittext);
					et.setText( mSong.isLocal ? mSong.name  : "清唱");
					et.setSelection(et.getText().toString().length());
					et.setFilters(nFilters);
					KShareUtil.showSoftInput(getActivity());
					MMAlert.showViewDialog(getActivity(), mSong.isLocal ? "为你的本地伴奏起个名字吧" :
						"为你的清唱起个名字吧", dialogView, R.string.save,
							R.string.cancel, new MMAlert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {
									if (whichButton == 102) {
										if (TextUtils.isEmpty(et.getText()
												.toString())) {
											mixedSong.name = mSong.isLocal ? mSong.name
													: "清唱";
										} else {
											mixedSong.name = et.getText()
													.toString();
										}
										KShareUtil
												.hideSoftInputFromWindow(
														getActivity(),
														dialogView);
										isAddVideo = true;
										renameRecordFile();
									} else if (whichButton == 101) {
										KShareUtil.hideSoftInputFromWindow(
												getActivity(), dialogView);
									}
								}

							});

				} else {
					
					
					
					// Because saveCompletedRun is set, goShare runs it instead of broadcasting. It
					// copies the saved file, score and upload paths back into the studio's song,
					// then opens the recording screen on the same studio with isAddVideo set.
					saveCompletedRun = new Runnable() {

						@Override
						public void run() {
							ULog.out("保存完成，添加视频："+mixedSong);
							RecordMusicFragment fg = new RecordMusicFragment(
									mSongStudio, false);
							
							mSongStudio.song.uid = mixedSong.uid;
							mSongStudio.song.fileURL = mixedSong.fileURL;
							mSongStudio.song.is_hechang = mixedSong.is_hechang;
							mSongStudio.song.is_invite = mixedSong.is_invite;
							mSongStudio.song.media = mixedSong.media;
							mSongStudio.song.score = mixedSong.score;
							mSongStudio.song.sentenceScore = mixedSong.sentenceScore;
							mSongStudio.song.uploadEigenFile = mixedSong.uploadEigenFile;
							mSongStudio.song.uploadScoreFile = mixedSong.uploadScoreFile;
							fg.isAddVideo = true;
							KShareUtil.push(getActivity(), fg, R.id.hot_frag);
							
						}
					};
					isAddVideo = true;
					renameRecordFile();
				}
			}
			
			break;
		case R.id.playmusic_imgbtn_pauseorplay:
			if (mSongStudio != null) {
				if (mSongStudio.isPlaying()) {
					// The icon is switched before the studio call. onTrackProgress then keeps it
					// in step using the view's tag.
					mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
					mSongStudio.previewPause();
				} else {
					mPlayBtn.setImageResource(R.drawable.player_video_playing_v3);
					mSongStudio.previewPlay();
				}
			}
			break;
		case R.id.record_btn_rerecord:
			reRecord();
			break;

		case R.id.record_btn_upload:
			{
				ULog.d("调试清唱", "上传 "+ " name:" + mSong.name + " singer:" + mSong.singer);
			}
			// Logs the publish step as begun; goShare logs "ok" once the saved work is sent on.
			RecordFragmentActivity.addTimeEvent(getActivity(),new TimeEvent("si_adjust", "publish", "begin"));
			if ((!mixedSong.is_invite && !mixedSong.is_hechang)
					&& mixedSong.hasPitch
					&& mixedSong.isNotSlice()
					&& mixedSong.score == 0) {
				showRetry(BTN_UPLOAD);
				return;
			}
			// Naming works as in the add-video path. Saving the name continues to oneKeyShare
			// instead of saving directly.
			if (mSong.isQingChang() || mSong.isLocal) {
				final View dialogView = getActivity().getLayoutInflater().inflate(
						R.layout.dialog_editview, null);

				InputFilter[] nFilters = new InputFilter[1];
				nFilters[0] = new InputFilter.LengthFilter(40);
				final EditText et = (EditText) dialogView
						.findViewById(R.id.dialog_edittext);
				et.setText(mSong.isLocal ? mSong.name : "清唱");
				et.setSelection(et.getText().toString().length());
				et.setFilters(nFilters);
				KShareUtil.showSoftInput(getActivity());
				MMAlert.showViewDialog(getActivity(), mSong.isLocal ? "为你的本地伴奏起个名字吧" :
					"为你的清唱起个名字吧", dialogView, R.string.save,
						R.string.cancel, new MMAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								if (whichButton == 102) {
									if (TextUtils.isEmpty(et.getText()
											.toString())) {
										mixedSong.name = mSong.isLocal ? mSong.name
												: "清唱";
									} else {
										mixedSong.name = et.getText()
												.toString();
									}
									KShareUtil
											.hideSoftInputFromWindow(
													getActivity(),
													dialogView);
									oneKeyShare();
								} else if (whichButton == 101) {
									KShareUtil.hideSoftInputFromWindow(
											getActivity(), dialogView);
								}
							}

						});

			}
			else
				oneKeyShare();
			break;

		case R.id.record_btn_save: 
			// Logs the save step as begun; the matching "ok" event comes from goShare.
			RecordFragmentActivity.addTimeEvent(getActivity(),new TimeEvent("si_adjust", "save", "begin"));
			// 有音准评分但得分为0时提示重唱
			if ((!mixedSong.is_invite && !mixedSong.is_hechang)
					&& mixedSong.hasPitch 
					&& mixedSong.isNotSlice()
					&& mixedSong.score == 0) {
				showRetry(BTN_SAVE);
				return;
			}
			ULog.d("调试清唱", " 保存  name:" + mSong.name + " singer:" + mSong.singer);
			if (mSong.isQingChang() || mSong.isLocal) {
				final View dialogView = getActivity().getLayoutInflater().inflate(
						R.layout.dialog_editview, null);

				InputFilter[] nFilters = new InputFilter[1];
				nFilters[0] = new InputFilter.LengthFilter(40);
				final EditText et = (EditText) dialogView
						.findViewById(R.id.dialog_edittext);
				et.setText(mSong.isLocal ? mSong.name  : "清唱");
				et.setSelection(et.getText().toString().length());
				et.setFilters(nFilters);
				KShareUtil.showSoftInput(getActivity());
				MMAlert.showViewDialog(getActivity(), mSong.isLocal ? "为你的本地伴奏起个名字吧" :
					"为你的清唱起个名字吧", dialogView, R.string.save,
						R.string.cancel, new MMAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								if (whichButton == 102) {
									if (TextUtils.isEmpty(et.getText()
											.toString())) {
										mixedSong.name = mSong.isLocal ? mSong.name
												: "清唱";
									} else {
										mixedSong.name = et.getText()
												.toString();
									}
									KShareUtil
											.hideSoftInputFromWindow(
													getActivity(),
													dialogView);
									// An empty share type makes goShare open the works list
									// instead of the send screen.
									shareTypeName = "";
									renameRecordFile();
								} else if (whichButton == 101) {
									KShareUtil.hideSoftInputFromWindow(
											getActivity(), dialogView);
								}
							}

						});

			}
			else {
				shareTypeName = "";
				renameRecordFile();
			}
			break;

		}

	}

	/**
	 * Empty means a plain save. Otherwise it holds the share platform type chosen in oneKeyShare,
	 * which goShare passes to SendMessageActivity.
	 */
	private String shareTypeName;

	/**
	 * Choosing a platform type in the share sheet records it and starts the save. For this media
	 * type the upload goes through the add-video click instead. If processAnonymous returns true,
	 * nothing is shown.
	 */
	private void oneKeyShare() {

		if (mixedSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
			tv_addvideo.performClick();
			return;
		}

		if (KShareUtil.processAnonymous(getActivity())) {
			return;
		}

		OnekeyShare oks = new OnekeyShare(mixedSong, getActivity(), null, false);
		oks.setShowTitle(false);
		oks.setShareTypeOnClickListener(new OnekeyShare.ShareTypeOnClickListener() {
			@Override
			public void onClick(Platform platform, String type) {
				shareTypeName = type;
				renameRecordFile();
			}
		});
		oks.show();
	}

	/**
	 * On confirm (102) the finish listener is removed so a pending save completion cannot call
	 * afterSave. Then the recording screen is pushed on the same studio with its second argument
	 * set to true.
	 */
	private void reRecord() {
		String message = isAddVideo ? getString(R.string.rerecord_alert_info_addvideo) : getString(R.string.rerecord_alert_info);
		MMAlert.showMyAlertDialog(
				getActivity(),
				getActivity().getString(R.string.alert),
				message,
				R.string.ok, R.string.cancel,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						if (whichButton == 102) {
							mSongStudio.setOnFinishListener(null);
							RecordMusicFragment fg = new RecordMusicFragment(mSongStudio, true);
							KShareUtil.push(getActivity(), fg, R.id.hot_frag);
						}
					}
				});
	}

	private void createUploadDialog() {
		MMAlert.showAlertListView(getActivity(),
				getString(R.string.set_cover),
				getResources().getStringArray(R.array.alert_upload_pic_item),
				null,Boolean.valueOf(true), new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						// Item 0 opens the gallery and item 1 the camera; the camera file is kept
						// for onActivityResult.
						switch (whichButton) {
						case 0:
							CameraUtil.gotoSysPic(RecordMakeFragment.this);
							break;
						case 1:
							selectCameraPic();
							break;
						default:
							break;
						}
					}
				});
	}
	private File cameraFile;

	public void selectCameraPic() {
		cameraFile = CameraUtil.gotoSysCamera(RecordMakeFragment.this);
	}

	private File scrolFile;

	/**
	 * Any request code other than 4 goes to CameraUtil with the camera file, and a non-null result
	 * is kept as scrolFile. Code 4 loads a non-empty scrolFile into the cover only when the result
	 * is RESULT_OK. SaveTask later uploads that file as the cover.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 4) {
			File tmpFile = CameraUtil.onActivityResult(requestCode, resultCode,
					data, cameraFile, RecordMakeFragment.this);
			if (tmpFile != null)
				scrolFile = tmpFile;
		} else {
			if (scrolFile != null && scrolFile.length() > 0
					&& resultCode == Activity.RESULT_OK) {
				String fileUrl = "file://" + scrolFile.getPath();
				ImageLoaderUtil.getInstance().loadImage(fileUrl,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								iv_cover.setImageBitmap(loadedImage);
							}
						});

			}

		}
	}

	/**
	 * Runs after the studio has written the recording. It builds the final files under the record
	 * directory named by the song's uuid, updates mixedSong to point at them and saves it locally.
	 */
	private class SaveTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			ULog.d(TAG, "StartSaveTask");

			String destMp4Path = CommonUtil.getRecordSongDir()
					+ mixedSong.uuid + ".mp4";

			String destScorePath = CommonUtil.getRecordSongDir()
					+ mixedSong.uuid + ".score";
			
			String record_eigen_file = BaseSongStudio.RecordFilePath;

			ULog.d(TAG,
					"mixedSong: " + String.valueOf(mixedSong) + "; isinvite: "
							+ mixedSong.is_invite);

			// When optimisation returns nonzero, the raw record file, if present, is just renamed
			// to the target path, so fileURL below still names a real file.
			int ret = AudioConvert.mp4Optimize(mixedSong.getRecordFileURL(),
					destMp4Path);

			ULog.d(TAG, "recordFileUrl: " + mixedSong.getRecordFileURL());

			ULog.d(TAG, "mp4Optimize: ret: " + ret);

			if (ret != 0) {
				File t = new File(mixedSong.getRecordFileURL());
				if (t.isFile()) {
					ULog.d(TAG,
							"has file mixedSong: "
									+ mixedSong.getRecordFileURL());
					// 失败时直接重命名
					t.renameTo(new File(destMp4Path));
				} else {
					ULog.d(TAG,
							"no file mixedSong: "
									+ mixedSong.getRecordFileURL());
				}
			}

			// The sentence score text goes into uuid.score. If writing fails, the error is only
			// printed and uploadScoreFile keeps its old value.
			File f = new File(destScorePath);
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(f);
				try {
					fos.write(mixedSong.sentenceScore.getBytes());
				} finally {
					fos.close();
				}
				mixedSong.uploadScoreFile = f.getPath();

				ULog.out("uploadScoreFile:" + mixedSong.sentenceScore);
				ULog.out("uploadScoreFile:" + mixedSong.uploadScoreFile);

			} catch (Exception e) {
				e.printStackTrace();
			}

			mixedSong.uid = mixedSong.uuid;
			mixedSong.fileURL = destMp4Path;

			// For this media type the audio is merged with the song's video into a sibling file
			// with a "mix_" prefix. For example dir/abc.mp4 becomes dir/mix_abc.mp4, and that
			// merged file becomes fileURL.
			if (mixedSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {

				Mp4Merge mp = new Mp4Merge();
				File dfile = new File(mixedSong.fileURL);
				File d = new File(dfile.getParentFile(), "mix_"
						+ dfile.getName());

				ULog.out("视频邀请音频加入合并音频："+mixedSong);
				ULog.out("视频邀请音频加入合并音频："+dfile);
				ULog.out("视频邀请音频加入合并音频："+d);
				mp.mp4merge(mixedSong.fileURL, mixedSong.videoFileURL, d.getPath());

				mixedSong.fileURL = d.getPath();
				mixedSong.isVideo = true;
			}

			// size is measured on the final file, which may be the merged one. mSaveSize below
			// always measures the optimised mp4.
			mixedSong.size = String.valueOf(new File(mixedSong.fileURL)
					.length());
			mixedSong.initStatus();
			mixedSong.delayTime = tongingPopupWindow.delayTime;

			File mp4_file = new File(destMp4Path);
			mixedSong.mSaveSize = mp4_file.length();

			if (scrolFile != null) {
				mixedSong.uploadCoverImg = scrolFile.getPath();
			}
			// The make time is stored in seconds.
			mixedSong.makeTime = System.currentTimeMillis() / 1000;
			mixedSong.saveLocal();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Closing the progress dialog on the UI thread before routing lets the next screen
			// appear unobstructed.
			dialog.cancel();

			goShare();

			ULog.d(TAG, "end SaveTask");
		}

	}
	private Runnable saveCompletedRun;
	/**
	 * Route order: a pending saveCompletedRun wins, then add-video, then the send screen if a
	 * share type is set, otherwise the works list. Every route except the first broadcasts the
	 * saved song with isSave true.
	 */
	private void goShare() {
		if(mixedSong == null) {
			return;
		}
		
		if(saveCompletedRun != null) {
			saveCompletedRun.run();
			return;
		}
		Intent i = new Intent("com.gallavia.action.uploadsong");
		i.putExtra("song", (Serializable) mixedSong);
		i.putExtra("isSave", true);
		getActivity().sendBroadcast(i);
		if(isAddVideo){
			addVideo();
		}else {
			if (!TextUtils.isEmpty(shareTypeName)) { // 分享到
				RecordFragmentActivity.addTimeEvent(getActivity(),new TimeEvent("si_adjust", "publish", "ok"));
				SendMessageActivity.launch(getActivity(), mixedSong, false,
						false, shareTypeName);
			} else {

				RecordFragmentActivity.addTimeEvent(getActivity(),new TimeEvent("si_adjust", "save", "ok"));
				WorksFragmentActivity.launch(getActivity());
			}
			
			getActivity().finish();
		}
	}

	/**
	 * Wall time of the first poll that saw the Saving status; used for the 10 s timeout.
	 */
	private long startSaveTime = 0;

	/**
	 * Runs every DELAY_TIME ms. While the user drags, it only reschedules. While saving, it shows
	 * progress as 100 * pointer / length; for example pointer 4800 of length 9600 gives 50. At 100
	 * or more it reports success and stops rescheduling. If progress stays at 0 for over 10 s, it
	 * also reports success.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			if (mIsSeeking) {
				if (mHandler != null)
					mHandler.postDelayed(this, DELAY_TIME);
				return;
			}

			if (mPlayerEngineListener != null) {
				long seek_pos = 0;
				if (mSongStudio != null) {
					if (mSongStudio.status == BaseSongStudio.SongStudioStatus.Saving) {

						if (startSaveTime == 0) {
							startSaveTime = System.currentTimeMillis();
						}

						long pos = mSongStudio.getRecordRosPointer();
						long rosLength = mSongStudio.getRecordRosLength();

						// A zero length is replaced by 1000 so the percentage never divides by
						// zero.
						rosLength = (rosLength == 0) ? 1000 : rosLength;
						int p = (int) (100 * pos / rosLength);

						if (dialog != null) {
							dialog.setProgress(p);
						}

						if (p >= 100) {
							setSaveSuccess();
							return;
						} else if (p == 0) {
							// 10s
							if (System.currentTimeMillis() - startSaveTime > 1000 * 10) {
								setSaveSuccess();
								return;
							}
						}

						seek_pos = pos;
					} else {

						long pos = mSongStudio.getRecordRosPointer();
						mSongStudio.getRecordRosLength();

						seek_pos = pos;
					}

					// Skipping updates while the studio seeks, or within 200 ms of a release,
					// keeps the bar from jumping back to the old pointer before the seek lands.
					if (!mSongStudio.isSeeking()
							&& System.currentTimeMillis() - callSeekBeginTime > 200) {
						mSeekbar.setProgress((int) seek_pos);
					}

					// The byte position is turned into ms so the lyric and time labels follow
					// playback.
					int timeLen = (int) mSongStudio.getMillsByByte(seek_pos);
					mPlayerEngineListener.onTrackProgress(timeLen);

				}

				if (mHandler != null)
					mHandler.postDelayed(this, DELAY_TIME);

			}
		}
	};
	private static final long DELAY_TIME = 50L;
	private Handler mHandler;

	/**
	 * Shared between the seek listener and the update task: the flag pauses bar updates during a
	 * drag, and the release time opens the 200 ms window.
	 */
	boolean mIsSeeking = false;
	long callSeekBeginTime = 0;

	/**
	 * On release, a stopped preview is started and then seeked through the studio's handler, while
	 * a playing one seeks directly. Progress changes made by the user update the lyric and time
	 * during the drag without seeking.
	 */
	private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		private long preTime = 0;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			ULog.d("RecordMakeActivity", "onStopTrackingTouch: "
					+ seekBar.getProgress());
			callSeekBeginTime = System.currentTimeMillis();
			if (mSongStudio != null) {
				if (!mSongStudio.isPlaying()) {
					int seekpos = seekBar.getProgress();
					mSongStudio.previewPlay();
					mSongStudio.seekToPositionOnHandler(seekpos);
				} else {
					mSongStudio.seekToPosition(seekBar.getProgress());
				}
			}
			mIsSeeking = false;

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			ULog.d("RecordMakeActivity", "onStartTrackingTouch: "
					+ seekBar.getProgress());
			mIsSeeking = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			ULog.d("RecordMakeActivity", "onProgressChanged: " + progress
					+ "; fromuser: " + fromUser);
			if (!fromUser)
				return;
			int timeLen = (int) mSongStudio.getMillsByByte(progress);
			mPlayerEngineListener
					.onTrackProgress(timeLen);

		}

	};

	/**
	 * This class calls the listener directly, from initDataFromIntent, the update task and the
	 * seek listener, to refresh the seek bar and labels.
	 */
	private PlayerEngineListener mPlayerEngineListener = new PlayerEngineListener() {

		@Override
		public void onTrackChanged(WeiBo song) {
			ULog.d(TAG, "onTrackChanged");
			ULog.d(TAG,
					"getDuration = " + mSongStudio.getDuration());
			setSeekbarMax();
		}

		@Override
		public void onTrackStop() {

		}

		@Override
		public boolean onTrackStart() {
			return true;
		}

		// With a cut range, playback time t maps to lyric time cut_start_time + t - lyricSeekTime.
		// For example 60000 + 5000 - 2000 = 63000. Before lyricSeekTime the lyric stays at the cut
		// start. Without a cut, t is used as is.
		@Override
		public void onTrackProgress(int timelen) {
			// 按播放时间更新歌词
			if (mixedSong.cut_end_time > 0) {
				if (timelen - mSong.lyricSeekTime < 0) {
					LyricController.getInstance().updateByTime(
							mixedSong.cut_start_time);
				} else {
					LyricController.getInstance().updateByTime(
							mixedSong.cut_start_time + timelen
									- mSong.lyricSeekTime);
				}
			} else {
				LyricController.getInstance().updateByTime(timelen);
			}

			mTimerTextLeft.setText(UIUtil.getInstance().toTime(timelen));

			long recordlen = mSongStudio.getMillsByByte(mSongStudio
					.getRecordRosLength());
			mTimerTextEscaped.setText(UIUtil.getInstance().toTime(recordlen));
			// The tag caches the icon shown (1 playing, 0 paused), so the image is set only when
			// the state changes, not every 50 ms.
			if (mSongStudio.isPlaying()) { // 播放
				if (mPlayBtn.getTag() != null
						&& Integer.parseInt(mPlayBtn.getTag().toString()) == 1) {
					return;
				}
				mPlayBtn.setImageResource(R.drawable.player_video_playing_v3);
				mPlayBtn.setTag(1);
			} else {
				if (mPlayBtn.getTag() != null
						&& Integer.parseInt(mPlayBtn.getTag().toString()) == 0) {
					return;
				}
				mPlayBtn.setImageResource(R.drawable.player_video_pause_v3);
				mPlayBtn.setTag(0);
				
			}
		}

		@Override
		public void onTrackPause() {
		}

		@Override
		public void onTrackPlay() {
		}

		@Override
		public void onTrackBuffering(int percent) {
		}

		@Override
		public void onVideoSizeChange(int width, int height) {
		}

		@Override
		public void onTrackStreamError() {
			Toaster.showLong(getActivity(), "流错误");
		}
	};

	android.content.DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the first back press (repeat count 0) is consumed; any other key or repeated
			// event is left to the dialog.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {

				return true;
			}

				return false;
		}
	};

	/**
	 * Starts the studio's save rather than renaming files itself. The finish listener calls
	 * afterSave only if the studio still reports Saving. Otherwise the polling task's
	 * setSaveSuccess reaches afterSave.
	 */
	private void renameRecordFile() {

		if (isSaved == true) {
			Toaster.showLong(getActivity(), "录音已经被保存");
			goShare();
			return;
		}

		if (mixedSong == null) {
			return;
		}

		dialog.show();

		mSongStudio
				.setOnFinishListener(new BaseSongStudio.OnFinishListener() {
					@Override
					public void onFinished(BaseSongStudio ss) {

						ULog.d(TAG, "mSongStudio save finished: "
								+ ss.status);

						if (ss.status == BaseSongStudio.SongStudioStatus.Saving) {
							afterSave();
						}
					}
				});

		mSongStudio.save();
		ULog.d(TAG, "begin save");

	}
	
	/**
	 * Only invite recordings get an eigen file, converted from the studio's record file into
	 * uuid.eigen. uploadEigenFile is set only when the transfer returns 0.
	 */
	private void saveEigen() {
		String record_eigen_file = BaseSongStudio.RecordFilePath;
		
		String destMp3Path = CommonUtil.getRecordSongDir()
				+ mixedSong.uuid + ".eigen";
		
		if(mixedSong.is_invite) {
			AudioEigen eigen = new AudioEigen();
			int ret = eigen.transfer(record_eigen_file, new StreamDescription(24000, 2, 1), destMp3Path);
			if(ret == 0) {
				mixedSong.uploadEigenFile = destMp3Path;
			}
			ULog.d(TAG, "record_eigen_file: " + destMp3Path);
			ULog.d(TAG, "transfer eigen ret: " + ret);
		}
	}
	/**
	 * Clears the finish listener and opens the recording screen on the saved mixedSong, so video
	 * is added to the finished audio.
	 */
	private void addVideo() {
		mSongStudio.setOnFinishListener(null);
		RecordMusicFragment fg = new RecordMusicFragment(mixedSong);
		fg.isAddVideo = isAddVideo;
		KShareUtil.push(getActivity(), fg, R.id.hot_frag);
	}

	/**
	 * Both the finish listener and the polling task can call this, so the synchronized isSaved
	 * check makes SaveTask run only once.
	 */
	private synchronized void afterSave() {
		if (isSaved)
			return;
		isSaved = true;
		new SaveTask().execute();
	}

	/**
	 * The seek bar is wired to mOnSeekBarChangeListener, so these interface methods are left
	 * empty.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
