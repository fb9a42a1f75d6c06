package cn.symetix.gallavia.record;

import gallavia.cn.egl_test.GlVideoInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil.FilterClass;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.AnimatorHelper.PropHolder;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView.ScoreListener.Achievement;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.MMAlert.OnAlertSelectId;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.AudioNodeMic.RecordErrorException;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.BaseSongStudio.SongStudioStatus;
import com.garretra.songstudio.LocalVideoSongStudio;
import java.util.ArrayList;

public class RecordMusicFragment extends Fragment implements View.OnClickListener,
		LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	private GlVideoInput glVideoInput;

	private LocalVideoInput mVideoInput;

	public BaseSongStudio mSongStudio;

	private Handler mHandler;

	private RecorderGiveUpReceiver mGiveUpReceiver;
	AnimatorHelper twoLineLyricAnimHelper;
	AnimatorHelper scoreRecorderAnimHelper;
	AnimatorHelper scoreRecorderSAnimHelper;
	AnimatorHelper titleAnimHelper;
	private class RecorderGiveUpReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts are ignored while the fragment is hidden, so a hidden instance never
			// pauses, resumes or stops the studio.
			if (!isVisible)
				return;
			if (action == "record_give_up_cannel") {
				ULog.d("RecordMusicFragment", "give_up_cannel");
				if (container.findViewById(R.id.ll_intercept_song) // 如果截取提交信息显示了，无法开始录制
						.getVisibility() == View.VISIBLE)
					return;
				resumeRecord();
			}
			if (action == "record_give_up_show") {
				pauseRecord();
			}
			if (action == "record_give_up_ok") {
				if (mSongStudio != null) {
					mSongStudio.stop();
				}
			}
		}
	}

	private HeadsetPlugReceiver headsetPlugReceiver;

	private class HeadsetPlugReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("state")) {
				// The plug broadcast reports 0 for unplugged and 1 for plugged; any other value
				// keeps the previous isHeadPhone, which is still pushed and saved below.
				if (intent.getIntExtra("state", 0) == 0) {
					isHeadPhone = false;
				} else if (intent.getIntExtra("state", 0) == 1) {
					isHeadPhone = true;
				}
				RecordParams.getInstance().setHeadPhoneIn(isHeadPhone);
				
				if (getActivity() != null && !getActivity().isFinishing()) {
					// The headphone state is persisted only while the activity is alive;
					// RecordParams is updated either way.
					getActivity().getSharedPreferences( "temp", android.content.Context.MODE_PRIVATE).edit().putBoolean("isHeadPhone", isHeadPhone).commit();
				}
				
			}
		}
	}

	private LyricRender mLyricView;
	private TextView mShowNetLyricButton;
	public View ll_s;
	public TextView tv_s;
	public GLScoreView mScoreView;
	private TongingPopupWindow tongingPopupWindow;
	private ArrayList<FilterClass> filterList;
	private ViewGroup change_face_parent;
	private FilterClass lastfilter;
	private View record_horizontal_scrollview;

	public KalaOKLyricView two_line_lyricview;

	public boolean isAddVideo;

	public long startTime;

	public long endTime;

	private TextView headsetNoticeView;
	private ViewGroup container;
	private int i;

	private void getLyricNet(String lyricurl) {
		// A null or empty URL only logs; no request is started and mNetLyricListener is never
		// called.
		if (!"".equals(lyricurl) && lyricurl != null) {
			KShareUtil.runAsyncTask(lyricurl, mNetLyricListener, CommonUtil.getSongLyricPath() );
		} else {
			ULog.d("RecordMusicFragment", "\u6b4c\u8bcdurl\u4e3a\u7a7a");
		}
	}

	private OnKHttpRequestListener mNetLyricListener;

	private OnKHttpRequestListener mPitchListener;

	
	private void showTwoLineLyricScoreViewCenter() {
		
		// The layout height is in px and is turned into whole dp by dividing by density, e.g.
		// 600px at density 3.0 gives 200dp. The top margin is then 50 + (200 - 80) / 2 = 110dp
		// plus the status bar height in px.
		int recordHeight = (int)((container.findViewById(R.id.record_layout_1).getLayoutParams().height)/getContext().getResources().getDisplayMetrics().density);
		// dp
		ULog.out("showTwoLineLyricScoreViewCenter.recordHeight:"+recordHeight);
		// Alpha starts at 0 so the delayed fade-in in initPitchData animates from fully
		// transparent.
		two_line_lyricview.setAlpha(0.0f);
		two_line_lyricview.setVisibility(View.VISIBLE);
		((RelativeLayout.LayoutParams)two_line_lyricview.getLayoutParams()).setMargins(0, DisplayUtils.dip2px(getActivity(), 50+(recordHeight - 80)/2) + RecordFragmentActivity.getStateBarHeight(getContext()), 0, 0);
	}
	
	private void showTwoLineLyricVideoTop() {
		
		// This puts the lyrics just below the record area: 55 + 200 = 255dp for a 200dp area, plus
		// the status bar height.
		int recordHeight = (int)((container.findViewById(R.id.record_layout_1).getLayoutParams().height)/getContext().getResources().getDisplayMetrics().density);
		// dp
		ULog.out("showTwoLineLyricScoreViewCenter.recordHeight:"+recordHeight);
		((RelativeLayout.LayoutParams)two_line_lyricview.getLayoutParams()).setMargins(0,
				DisplayUtils.dip2px(getActivity(), 55 + recordHeight) + RecordFragmentActivity.getStateBarHeight(getContext()), 0, 0);
		two_line_lyricview.setAlpha(0.0f);
	}

	public RelativeLayout rl_pb;

	public TextView head_title;

	private void showScoreRecorder() {
		head_title.setVisibility(View.VISIBLE);
		rl_pb.setVisibility(View.VISIBLE);
		// This cross-fades the title out and the score bar in; showTitle does the reverse.
		titleAnimHelper.updateProp(new PropHolder("alpha", 1.0f, 0.0f));
		scoreRecorderAnimHelper.updateProp(new PropHolder("alpha", 0.0f, 1.0f));
		moveS(Achievement.S.mIndex);
	}

	/**
	 * The marker is placed at a fixed fraction of rl_pb's width, which must already be laid out,
	 * otherwise the width is 0.
	 */
	private void moveS(int index2) {
		int width = rl_pb.getWidth();
		ULog.out("showScoreRecorder.rl_pb_width:"+width);
		int transX = 0;
		// For a 1200px bar: S gives 900, SS gives 999 (truncated) and SSS gives 1100 minus 5dp.
		// Any other index leaves transX at 0 and the label unchanged.
		switch (index2) {
		case 5: // S
			transX = (int) (width * 0.75f);
			tv_s.setText(Achievement.S.name());
			break;
		case 6: // SS
			transX = (int) (width * 0.8333333f);
			tv_s.setText(Achievement.SS.name());
			break;
		case 7: // SSS
			transX = (int) (width * 0.9166667f) - DisplayUtils.dip2px(getActivity(), 5.0f);
			tv_s.setText(Achievement.SSS.name());
			break;
		}
		// The 30dp shift is applied to every case, including an unmatched index.
		transX -= DisplayUtils.dip2px(getActivity(), 30.0f);
		// A translation of exactly 0 counts as first placement and jumps without animation. Later
		// moves animate from the current position.
		if(ll_s.getTranslationX() == 0) {
			ll_s.setTranslationX(transX);
		} else {
			scoreRecorderSAnimHelper.updateProp(new PropHolder("translationX", ll_s.getTranslationX(), transX));
		}
		ll_s.setVisibility(View.VISIBLE);
	}

	private void showTitle() {
		head_title.setVisibility(View.VISIBLE);
		rl_pb.setVisibility(View.VISIBLE);
		titleAnimHelper.updateProp(new PropHolder("alpha", 0.0f, 1.0f));
		scoreRecorderAnimHelper.updateProp(new PropHolder("alpha", 1.0f, 0.0f));
	}
	
	private void initPitchData() {
		// In video mode there is no pitch scoring. The lyrics are centred and faded in after 1s,
		// and the method returns.
		if (isAddVideo) {
			two_line_lyricview.postDelayed(new Runnable() {
				@Override
				public void run() {
					showTwoLineLyricScoreViewCenter();
					twoLineLyricAnimHelper.updateProp(new PropHolder("alpha", 0.0f, 1.0f));
				}
			}, 1000);
			return;
		}
		// When pitch data is already loaded, the score view restarts instead of downloading it
		// again, and the cache sync below is skipped.
		if (mScoreView.getData() != null) {
			mScoreView.reStart();
			return;
		}
		// Pitch is fetched only for a whole song (both clip bounds 0). A clipped recording keeps
		// the lyrics and hides the score view.
		if(mSong != null && mSong.hasPitch && startTime == 0 && endTime == 0){
			KShareUtil.runAsyncTask(mSong.pitchPath, mPitchListener, CommonUtil.getSongLyricPath(), true);
		} else {
			twoLineLyricAnimHelper.updateProp(new PropHolder("alpha", two_line_lyricview.getAlpha(), 1.0f));
			mScoreView.hide();
		}
		// The cached download entry is rewritten only when its hasPitch differs, which avoids
		// needless pushes.
		if (mSong != null) {
			Song song = Channel.getDownloadSong(mSong.uid);
			if (song != null) {
				if (song.hasPitch != mSong.hasPitch) {
					song.hasPitch = mSong.hasPitch;
					Channel.pushDownloadSong(song);
				}
			}
		}
	}
	
	private void initPitchUi() {
		showTwoLineLyricVideoTop();
		two_line_lyricview.postDelayed(new Runnable() {
			@Override
			public void run() {
				twoLineLyricAnimHelper.updateProp(new PropHolder("alpha", 0.0f, 1.0f));
			}
		}, 1000);
	}

	private void jumpHeader(boolean dialog) {
		container.findViewById(R.id.ll_skipheader).setVisibility(View.GONE);
	}
	Runnable mRunnable;
	private View mLyricNetView;
	private TextView mLyricNetTextView;
	private boolean mShowNetLyric;
	private Song mSong;

	/**
	 * mLyricView must be a View and either a KalaOKLyricView or a LyricView; any other type fails
	 * the cast.
	 */
	private void setError(String error) {
		if (mLyricView != null) {
			ULog.d("RecordMusicFragment", error);
			if (mLyricView instanceof KalaOKLyricView) {
				((KalaOKLyricView) mLyricView).setError(error);
			} else {
				((LyricView) mLyricView).setError(error);
			}
			
			((View) mLyricView).postInvalidate();
		}
	}

	private void bindLyricRender() {
		if (mLyricView == null) return;
		// The current lyric is set and old renders are cleared before this view is added, so only
		// this view receives the updates that follow.
		LyricController.getInstance().onLyricChangge(LyricManager.getInstance().getCurrentLyric());
		LyricController.getInstance().clearRender();
		ULog.d("guoyongLyricData","=======RecordMusicFragment=====bindLyricRender==========");
		if (mLyricView.getAllRealSentences() != null) {
			ULog.d("guoyongLyricData","=======RecordMusicFragment=====bindLyricRender==size()========" + mLyricView.getAllRealSentences().size());
		}
		LyricController.getInstance().addRender(mLyricView);
		((View) mLyricView).postInvalidate();
		// Seeking to startTime shows the clip's first line; startTime is 0 for a whole song.
		LyricController.getInstance().updateByTime(startTime);
	}

	private void initNetLyric(String text) {
		// All three views must exist; otherwise the synced lyric view stays as it is.
		if (mLyricNetView != null && mLyricNetTextView != null && mShowNetLyricButton != null) {
			mShowNetLyric = true;
			((View) mLyricView).setVisibility(View.INVISIBLE);
			mShowNetLyricButton.setVisibility(View.GONE);
			mLyricNetTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mLyricNetView.setVisibility(View.GONE);
					mShowNetLyricButton.setVisibility(View.GONE);
				}
			});
			mShowNetLyricButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mLyricNetView.setVisibility(View.VISIBLE);
					mShowNetLyricButton.setVisibility(View.GONE);
				}
			});
			mLyricNetTextView.setText(text);
		}
	}
	private void showFinishPopupWindow() {
		MMAlert.showMyAlertDialog(getActivity(), getString(R.string.wan_cheng), getString(R.string.alert_record_end), R.string.wan_cheng, R.string.cancel, new OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				// Any button id other than 102 counts as cancel and resumes recording; only 102
				// stops.
				if (whichButton != 102) {
					RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "finish", "cancel"));
					resumeRecord();
					return;
				}
				RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "finish", "stop"));
				stopRecord();
			}

		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ULog.d("RecordMusicFragment", "showFinishPopupWindow");
				RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "finish", "cancel"));
				resumeRecord();
			}
		});
		// Recording is paused as soon as the dialog is shown. Every way out of the dialog either
		// resumes or stops.
		pauseRecord();
	}
	
	private void pauseRecord() {
		ULog.d("RecordMusicFragment", "pauseRecord");
		// Only a studio in the Recording state is paused, so repeated calls are harmless.
		if (mSongStudio != null
				&& mSongStudio.status == SongStudioStatus.Recording) {
			View view = container.findViewById(R.id.record_btn_stop);
			// A selected button marks the paused UI; the check keeps the button from being redrawn
			// twice.
			if (!view.isSelected()) {
				view.setSelected(true);
				TextView btn = (TextView) view;
				Drawable d = getResources().getDrawable(R.drawable.record_btn_start);
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
				btn.setCompoundDrawables(null, d, null, null);
				btn.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.record_btn_drawable_padding));
				btn.setText("\u5f00\u59cb");
				((TextView)container.findViewById(R.id.record_status)).setText("暂停中");
				((ImageView)container.findViewById(R.id.record_status_icon)).setImageResource(R.drawable.icon_record_status_stop);
			}
			pauseLyric();
			mSongStudio.pause();
			if(mScoreView != null) {
				mScoreView.pause();
			}
			// The same isUseNewFaceU check chooses the video input in resumeSongStudio, so pause
			// and resume act on the same input.
			if(VideoUtils.isUseNewFaceU()){
				if (glVideoInput != null) {
					glVideoInput.pause();
				}
			} else {
				if (mVideoInput != null) {
					mVideoInput.pause();
				}
			}
		}
	}

	private void resumeRecordUI() {
		View view = container.findViewById(R.id.record_btn_stop);
		if (view.isSelected()) {
			view.setSelected(false);
			TextView btn = (TextView) view;
			Drawable d = getResources().getDrawable(R.drawable.record_btn_stop);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			btn.setCompoundDrawables(null, d, null, null);
			btn.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.record_btn_drawable_padding));
			btn.setText("\u6682\u505c");
			((TextView)container.findViewById(R.id.record_status)).setText("录制中");
			((ImageView)container.findViewById(R.id.record_status_icon)).setImageResource(R.drawable.icon_recording_status);
		}
	}

	private void resumeSongStudio() {
		// Only a Paused studio is resumed, which mirrors pauseRecord.
		if (mSongStudio != null && mSongStudio.status == SongStudioStatus.Paused) {
			mSongStudio.resume();
			playLyric();
			if(VideoUtils.isUseNewFaceU()){
				if (glVideoInput != null) {
					glVideoInput.resume();
				}
			} else {
				if (mVideoInput != null) {
					mVideoInput.resume();
				}
			}
			ULog.d("RecordMusicFragment", "input update: resumeSongStudio");
		} 
	}

	private void resumeRecord(boolean wait) {
		if (wait)
			resumeRecordUI();
		else {
			ULog.d("RecordMusicFragment", "resumeRecord: " + mVideoInput);
			// A LocalVideoSongStudio resumes through timerBeginRecord rather than immediately, and
			// the UI is not restored here.
			if (mSongStudio != null && mSongStudio instanceof LocalVideoSongStudio) {
				timerBeginRecord(true, 5);
			} else {
				resumeSongStudio();
				resumeRecordUI();
			}
		}
	}

	private void resumeRecord() {
		ULog.d("RecordMusicFragment", "resumeRecord");
		resumeRecord(false);
		// The score view plays again on both paths, whether or not the studio was actually
		// resumed.
		if(mScoreView != null)
			mScoreView.play();
	}
	private void registerGiveUpReceive() {
		// The null check makes registration happen once. Unregistering resets the field so the
		// receiver can be registered again.
		if (mGiveUpReceiver == null) {
			mGiveUpReceiver = new RecorderGiveUpReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("record_give_up_show");
			filter.addAction("record_give_up_cannel");
			filter.addAction("record_give_up_ok");
			getActivity().registerReceiver(mGiveUpReceiver, filter);
		}
	}

	private void unregisterGiveUpReceive() {
		if (mGiveUpReceiver != null) {
			getActivity().unregisterReceiver(mGiveUpReceiver);
			mGiveUpReceiver = null;
		}
	}
	private void initHeadSetReceive() {
		if (headsetPlugReceiver == null) {
			headsetPlugReceiver = new HeadsetPlugReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			getActivity().registerReceiver(headsetPlugReceiver, filter);
			ULog.d("RecordMusicFragment", "registerReceiver"); 
		}
	}

	private void unregisterReceiver() {
		if (headsetPlugReceiver != null) {
			getActivity().unregisterReceiver(headsetPlugReceiver);
			headsetPlugReceiver = null;
		}
	}
	private void showHeadsetTip(String msg, long delayMillis) {
		if (headsetNoticeView != null) {
			headsetNoticeView.setText(msg);
			headsetNoticeView.setVisibility(View.VISIBLE);
			// A pending hide is cancelled so that the newest tip stays for the full delay.
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, delayMillis);
		}
	}
	private void recordingException(RecordErrorException recordError) {
		// A null error is treated as MIC_REUSEED. Each error is passed on to mHandler as its own
		// message code.
		if (recordError == null)
			recordError = RecordErrorException.MIC_REUSEED;
		switch (recordError) {
		case MIC_NOT_ALLOW:
			mHandler.sendEmptyMessage(5002);
			break;
		case MIC_REUSEED:
			mHandler.sendEmptyMessage(5003);
			break;
		case MIC_ERROR:
			mHandler.sendEmptyMessage(5004);
			break;
		}

	}

	public void showOrDismissFilter() {
		initFilterView();
		// The face panel is always closed, whichever way the filter bar toggles.
		if(change_face_parent.getVisibility() == View.VISIBLE) {
			change_face_parent.setVisibility(View.GONE);
		}
		if (record_horizontal_scrollview.getVisibility() == View.VISIBLE) {
			record_horizontal_scrollview.setVisibility(View.GONE);
		}else {
			// Opening the filter bar dismisses the audio-process popup so the two do not overlap.
			if(tongingPopupWindow != null){
				tongingPopupWindow.dismissAudioProcess();
			}
			record_horizontal_scrollview.setVisibility(View.VISIBLE);
			// The 200ms delay gives the newly shown scroll view time to lay out before scrolling.
			mHandler.postDelayed(()->{
				int initPos = 0;
				// indexOf returns -1 when lastfilter is null or not in the list, which falls back
				// to position 0.
				int index = filterList.indexOf(lastfilter);
                if (index >= 0 && index <= filterList.size()) {
                    initPos = index;
                }
                HorizontalScrollView hsv = (HorizontalScrollView) record_horizontal_scrollview.findViewById(R.id.record_horizontal_scrollview);
                // Each filter item is taken as 70dp wide, so index 2 scrolls by 140dp converted to
                // px.
                int distanceX = CommonUtil.dipToPixel(70) * initPos;
                hsv.smoothScrollTo(distanceX, 0);
			}, 200);
		}

	}
}
