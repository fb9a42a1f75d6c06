package cn.symetix.gallavia.record.realtime;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.filter.FilterUtil;
import cn.symetix.gallavia.filter.LocalVideoInput;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.widget.GLScoreView;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.AudioNodeMic;
import java.util.ArrayList;
import java.util.List;

public class RecordMusicFragment extends BaseRecordFragment implements View.OnClickListener, LyricRender.SeekToCallback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		TongingPopupWindow.ICallBack, RecordSongStatisticUtil.ICallBack {
	private ViewGroup change_face_parent;
	private ImageView closeEchoBtnTipView;
	private LocalVideoInput mVideoInput;
	private FilterUtil.FilterClass lastfilter;
	private LyricRender mLyricView;
	private View record_horizontal_scrollview;
	private Song mEigenFile;
	Runnable mRunnable;
	protected String lyricContent;
	public boolean isReRecord;
	public GLScoreView mScoreView;
	// 变声耳机检测工作只用一次
	boolean isFirstChangeHeadStatus;

	public boolean isShowJieGe;

	TextSwitcher mSwitcher;
	public int startLine, endLine;
	private Handler mHandler;

    private RecorderGiveUpReceiver mGiveUpReceiver;

    private void resumeSongStudio() {
        if (mSongStudio != null) {
            // In low-latency audio-only mode, playback does not simply resume: it first seeks to
            // the current playback time (passed through ajustTime), so the seek runs before
            // resume.
            if (isLowLatency() && !mRecordSongStatus.isVideo()) {
                int curTime = (int) mSongStudio.getCurrentPlaybackTime();
                // For a cut segment (startLine != -1) that is not hesheng, the segment's startTime
                // minus KShareApplication.OFFSET_TIME is added before seeking.
                boolean offset = (startLine != -1 && !mSong.isHeSheng);
                if (offset) {
                    curTime += (startTime - KShareApplication.OFFSET_TIME);
                }
                double timeSecond = ajustTime(curTime);
                mSongStudio.seekToTime(timeSecond, 0);
                mSongStudio.resume();
            }else {
                mSongStudio.resume();
            }
            playLyric();
            ULog.d("RecordMusicFragment", "input update: resumeSongStudio");
        }
    }

	boolean isCanSeek;
	private void resumeRecord(boolean uiOnly) {
		isCanSeek = true;
		if (uiOnly) {
			resumeRecordUI();
		} else {
			ULog.d("RecordMusicFragment", "resumeRecord: " + mVideoInput);
			// A video recording whose studio status is 4 restarts through timerBeginRecord(true,
			// 5) instead of resuming playback and the UI directly.
			if (!mRecordSongStatus.isVideo() || mSongStudio == null || mSongStudio.status != 4) {
                resumeSongStudio();
                resumeRecordUI();
                if (mScoreView != null) {
                    mScoreView.play();
                }
			}else {
				timerBeginRecord(true, 5);
            }
		}
	}

	private void resumeRecord() {
		ULog.d("RecordMusicFragment", "resumeRecord");
		resumeRecord(false);
	}

	/**
	 * 放弃录制对话框弹出时暂停录制，取消时恢复录制
	 */
	private class RecorderGiveUpReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Broadcasts are ignored while the fragment is not visible, so a hidden fragment
			// neither pauses nor resumes.
			if(!isVisible){
			    return;
			}
			if (action == "record_give_up_cannel") {
				ULog.d("RecordMusicFragment", "give_up_cannel");
				// While the intercept-song panel is open, cancelling the give-up dialog leaves the
				// recording paused.
				if (container.findViewById(R.id.ll_intercept_song).getVisibility() == View.VISIBLE) {
					return;
				}
				resumeRecord();

			}

			if (action == "record_give_up_show") {
				// 中断录制
				pauseRecord(true);
			}
		}

	}

	private void registerGiveUpReceive() {
		// The null check keeps registration to one receiver. Unregistering clears the field, so it
		// can be registered again.
		if (mGiveUpReceiver == null) {
			mGiveUpReceiver = new RecorderGiveUpReceiver();
			IntentFilter giveup_intentFilter = new IntentFilter();
			giveup_intentFilter.addAction("record_give_up_show");
			giveup_intentFilter.addAction("record_give_up_cannel");
			getActivity().registerReceiver(mGiveUpReceiver, giveup_intentFilter);
		}
	}

	private void unregisterGiveUpReceive() {
		if (mGiveUpReceiver != null) {
			getActivity().unregisterReceiver(mGiveUpReceiver);
			mGiveUpReceiver = null;
		}
	}

	private HeadsetPlugReceiver headsetPlugReceiver;

	private void initHeadSetReceive() {
		if (headsetPlugReceiver == null) {
			headsetPlugReceiver = new HeadsetPlugReceiver();
			IntentFilter headsetFilter = new IntentFilter();
			headsetFilter.addAction("android.intent.action.HEADSET_PLUG");
			getActivity().registerReceiver(headsetPlugReceiver, headsetFilter);
			ULog.d("RecordMusicFragment", "registerReceiver");
		}
	}

	private void unregisterReceiver() {
		if (headsetPlugReceiver != null) {
			getActivity().unregisterReceiver(headsetPlugReceiver);
			headsetPlugReceiver = null;
		}
	}

	/**
	 * 根据耳机插拔状态更改UI 插上耳机展示变声，拔出耳机展示不变声 加耳机状态判断
	 */
	private void changeHeadStatus(boolean isOpen, boolean showToast, boolean showPlugTipInfo) {
		int echoRes = isOpen ? R.drawable.echo_select : R.drawable.echo_unselect;
        PreferencesUtils.loadPrefInt(getActivity(), "show_echo_tips", 0);
        // The handler receives the echo button drawable in arg1 of message 6006.
        Message echoBtnMsg = mHandler.obtainMessage(6006, echoRes, 0);
        echoBtnMsg.sendToTarget();
        if (mSongStudio != null) {
            if (isOpen) {
                if (showToast) {
                    Message echoTipMsg = mHandler.obtainMessage(6007, TOASTTIP_LONG, 0, getString(R.string.open_echo));
                    echoTipMsg.sendToTarget();
                }
            }else {
                // When echo is off, the plug tip is only for headphone users or the first call.
                // Everyone else may get a Bluetooth or no-headset hint instead.
                if (isHeadPhone || isFirstChangeHeadStatus) {
                    if (showPlugTipInfo && showToast) {
                        final String tip = getString(R.string.close_echo);
                        Message echoTipMsg = mHandler.obtainMessage(6007, TOASTTIP_LONG, 0, tip);
                        echoTipMsg.sendToTarget();
                    }
                }else if ((isLowLatency || RecordParams.getInstance().isEchoSelf())) {
                    String tip;
                    if (isBluetoothConnect()) {
                        long showTime = SharedPreferencesUtil.getShowBluetoothTimes(getContext());
                        long interval = System.currentTimeMillis() - showTime;
                        // One day is 1000 * 3600 * 24 = 86,400,000 ms. The Bluetooth tip shows at
                        // most once per day, and the time is saved only when it is shown.
                        final long ONE_DAY_MILLS = 1000 * 3600 * 24;
                        if (interval > ONE_DAY_MILLS) {
                            tip = getString(R.string.echo_tips_bluetooth);
                            SharedPreferencesUtil.setShowBluetoothTimes(getContext(), System.currentTimeMillis());
                        } else {
                            tip = null;
                        }
                    } else {
                        tip = getString(R.string.echo_tips_no_head);
                    }
                    if (tip != null) {
                        Message msg1 = mHandler.obtainMessage(6007, TOASTTIP_LONG, 0, tip);
                        msg1.sendToTarget();
                    }
                }
            }
            // This is cleared only when mSongStudio exists, so the first-call branch can repeat
            // until a studio is present.
            isFirstChangeHeadStatus = false;
        }
        if (tongingPopupWindow != null) {
            tongingPopupWindow.initEcho();
        }
    }

	private TextView headsetNoticeView;

	private void showHeadsetTip(String text, long delay) {
		if (headsetNoticeView != null) {
			headsetNoticeView.setText(text);
			headsetNoticeView.setVisibility(View.VISIBLE);
			// Removing the pending runnable first means only the latest delay hides the tip.
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, delay);
		}
	}

	private void showEchoTip(String text, long delay) {
		// The delay travels as int arg1, so values above Integer.MAX_VALUE ms do not survive the
		// cast.
		mHandler.obtainMessage(6005, (int) delay, 0, text).sendToTarget();
	}

	private void showCloseEchoTip() {
		mHandler.obtainMessage(6011).sendToTarget();
	}

	private void updateCloseEchoTip(boolean singleToDouble) {
		if (closeEchoBtnTipView == null) {
			return;
		}
		if (singleToDouble) {
			closeEchoBtnTipView.setImageResource(R.drawable.close_echo_btn_tip_two);
		} else {
			closeEchoBtnTipView.setImageResource(R.drawable.close_echo_btn_tip_one);
		}
	}

	private void recordingException(AudioNodeMic.RecordErrorException ex) {
		if (ex == null) {
			// A null error is handled as MIC_REUSEED (message 5003).
			ex = AudioNodeMic.RecordErrorException.MIC_REUSEED;
		}
		switch (ex) {
		case MIC_REUSEED:
			mHandler.sendEmptyMessage(5003);
			break;
		case MIC_ERROR:
			mHandler.sendEmptyMessage(5004);
			break;
		case MIC_NOT_ALLOW:
			mHandler.sendEmptyMessage(5002);
			break;
		default:
			break;
		}
	}

	private ArrayList<FilterUtil.FilterClass> filterList;
	public void showOrDismissFilter() {
		initFilterView();
		
		if (change_face_parent.getVisibility() == View.VISIBLE) {
			change_face_parent.setVisibility(View.GONE);
		}
		if (record_horizontal_scrollview.getVisibility() == View.VISIBLE) {
			record_horizontal_scrollview.setVisibility(View.GONE);
		} else {
			if(tongingPopupWindow!=null){
				tongingPopupWindow.dismissAudioProcess();
			}
			record_horizontal_scrollview.setVisibility(View.VISIBLE);
			//定位到上次的位置
			mHandler.postDelayed(() -> {
				// A filter not in the list (index -1) scrolls to the first item.
				int index = filterList.indexOf(lastfilter);
				
				if(index < 0 || index > filterList.size()){
					index = 0;
				}
				HorizontalScrollView scrollView= (HorizontalScrollView) record_horizontal_scrollview.findViewById(R.id.record_horizontal_scrollview);
				// Offset = (item size + item margin) * index. For example, 60 + 10 px with index 3
				// scrolls to 210 px.
				scrollView.smoothScrollTo((int) ((getResources().getDimension(R.dimen.bb_filter_item_size)+getResources().getDimension(R.dimen.bb_filter_item_merge))*index), 0);
			}, 200);
		}

	}

	private void checkVideoPermission() {
		// If camera permission has not been grant, refuse video mode.
		boolean videoMode = RequestPermissionUtils.hasPermission(getContext(), Manifest.permission.CAMERA);
		if (!videoMode) {
			// Without camera permission, the stored media type becomes "a", so initRecordStatus
			// picks audio for a solo song. commit() writes it synchronously before that read.
			getContext().getSharedPreferences("temp", 0).edit().putString("lastMediaType", "a").commit();
		}
	}

	private void initSongStatus(final Song song) {

		initRecordStatus(song);

		if (mRecordSongStatus == RecordSongStatus.AudioOne_VideoInvite &&!mSong.isHeSheng) {
			container.findViewById(R.id.record_video_hechang_line).setVisibility(View.VISIBLE);
		}else{
			container.findViewById(R.id.record_video_hechang_line).setVisibility(View.GONE);
		}

		// initRecordStatus may replace mRecordSongStatus, so the hesheng flag is copied onto
		// whichever status was finally chosen.
		mRecordSongStatus.isHeSheng = mSong.isHeSheng;
	}

	private void initRecordStatus(Song song) {
		ULog.out("initRecordStatus:" + isReRecord);
		ULog.out("initRecordStatus.is_hechang:" + song.is_hechang);
		ULog.out("initRecordStatus.is_invite:" + song.is_invite);
		ULog.out("initRecordStatus.song.getMediaType():" + song.getMediaType());

		// A hesheng song always takes the re-record path, which reads its times, lines and lyrics
		// from mSong.
		if (song.isHeSheng) {
			isReRecord = true;
		}
		if (isReRecord) {

			lyricContent = mSong.lyricContent;
			startTime = mSong.cut_start_time;
			endTime = mSong.cut_end_time;

			startLine = mSong.startLine;
			endLine = mSong.endLine;
			if (song.is_invite || song.is_hechang || !isShowJieGe) {
				container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
			}

			if (song.is_hechang) {
				if (song.getMediaType() == WeiBo.MediaType.Audio) {
					mRecordSongStatus = RecordSongStatus.AudioInvite_AudioHe;
				} else if (song.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
					mRecordSongStatus = RecordSongStatus.VideoInvite_AudioHe;
				} else {
					mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
				}
				return;
			} else {
				if (song.is_invite) {
					if (song.getMediaType() == WeiBo.MediaType.Audio) {
						mRecordSongStatus = RecordSongStatus.AudioOne_AudioInvite;
					} else {
						mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
					}
					return;
				} else {
					if (song.getMediaType() == WeiBo.MediaType.Audio) {
						mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
					} else {
						mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;

					}
				}
			}

		} else {
			// Only plain solo songs use the stored type. "v" selects video; any other value,
			// including a missing one, selects audio.
			SharedPreferences share_pre=getContext().getSharedPreferences("temp", 0);
			String lastMediaType=share_pre.getString("lastMediaType","");
			ULog.out("lastMediaType fetch:"+lastMediaType);
			if(!mSong.is_invite && !mSong.is_hechang){
				if (lastMediaType.equals("v")) {
					song.setMediaType(WeiBo.MediaType.Video);
				}else {
					song.setMediaType(WeiBo.MediaType.Audio);
				}
			}


			if (song.is_hechang) {
				container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
				this.startTime = song.cut_start_time;
				this.endTime = song.cut_end_time;
				if (song.getMediaType() == WeiBo.MediaType.Audio) {
					mRecordSongStatus = RecordSongStatus.AudioInvite_AudioHe;
				} else {
					mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
				}
				return;
			} else {
				if (song.is_invite) {
					container.findViewById(R.id.record_btn_jiege).setVisibility(View.GONE);
					this.startTime = song.cut_start_time;
					this.endTime = song.cut_end_time;
					if (song.getMediaType() == WeiBo.MediaType.Audio) {
						// isAddVideo turns an audio or video invite into AudioOne_VideoInvite.
						if (isAddVideo) {
							mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
						} else {
							mRecordSongStatus = RecordSongStatus.AudioInvite_AudioHe;
						}
					} else if(song.getMediaType() == WeiBo.MediaType.Video) {
						if (isAddVideo) {
							mRecordSongStatus = RecordSongStatus.AudioOne_VideoInvite;
						} else {
							mRecordSongStatus = RecordSongStatus.VideoInvite_VideoHe;
						}
					}else {
						// Any media type other than Audio or Video falls back to
						// VideoInvite_AudioHe.
						mRecordSongStatus = RecordSongStatus.VideoInvite_AudioHe;
					}
					return;
				} else {
					if (song.getMediaType() == WeiBo.MediaType.Video) {
						mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
					} else {
						if (isAddVideo){
							mRecordSongStatus = RecordSongStatus.AudioOne_VideoOne;
						}else {
							mRecordSongStatus = RecordSongStatus.AudioOne_AudioOne;
						}
					}
				}
			}
		}
		// Only the solo branches reach this log. The hechang and invite branches return early.
		ULog.d("RecordMusicFragment", "mRecordSongStatus =" + mRecordSongStatus.toString());
	}

	private void updateBtn() {
		mHandler.obtainMessage(6001).sendToTarget();
	}

	private void initEigenFile(Song song){
		// The eigen song is built once. Later calls keep the uid, userId and fcid of the first
		// song.
		if(mEigenFile == null){
			mEigenFile = new Song();

			mEigenFile.uid = song.uid;
			mEigenFile.userId = song.userId;
			mEigenFile.fcid = song.fcid;
		}
	}

	private void downloadEigenFile(Song song){
		if (mSong == null){
		    //If song is not inited, don't download eigen.
		    return;
        }
		// Init eigen file song
		initEigenFile(song);

		// URL priority: an existing eigenFileUrl, then uploadEigenFile, then a server download.
		if(!TextUtils.isEmpty(mSong.eigenFileUrl)){
			mEigenFile.eigenFileUrl = mSong.eigenFileUrl;
		}else if(!TextUtils.isEmpty(mSong.uploadEigenFile)){// Upload eigen file is not null, use it
			mEigenFile.eigenFileUrl = mSong.uploadEigenFile;
		}else {// Download Eigen DownFile from server.
			mEigenFile.downloadEigen();
			// The downloaded URL is stored back on mSong, so the next call takes the first branch
			// and does not download again.
			mSong.eigenFileUrl = mEigenFile.eigenFileUrl;
			ULog.d("SongStudio", "downloadEigenFile: " + mEigenFile.eigenFileUrl );
		}
	}

	String[] data;
	private int i;

	public void initTextSwitcher() {
		if (mSwitcher == null) {
			mSwitcher = (TextSwitcher) container.findViewById(R.id.tip_text);
			mSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
				@Override
				public View makeView() {
					TextView t = new TextView(getActivity());
					t.setTextAppearance(getActivity(), R.style.record_tip_text_style);
					t.setGravity(Gravity.CENTER);
					return t;
				}
			});
			mSwitcher.setInAnimation(getActivity(), R.anim.slide_in_bottom);
			mSwitcher.setOutAnimation(getActivity(), R.anim.slide_out_top);
		}
		// Removing queued 4003 messages before sending keeps a single rotation loop running.
		mHandler.removeMessages(4003);
		mHandler.sendEmptyMessage(4003);

	}

	/**
	 * 轮询文本
	 */
	private void updateSwitcherText() {
		// data must be non-empty, because the index is taken modulo its length.
		mSwitcher.setText(data[i % data.length]);
		i++;
		mHandler.obtainMessage(1).what = i;
		// Rotation stops once tip_layout is not visible and only restarts through
		// initTextSwitcher.
		if (container.findViewById(R.id.tip_layout).getVisibility() == View.VISIBLE) {
			mHandler.sendEmptyMessageDelayed(4003, 3000L);
		}
	}

	/**
	 * 显示截取歌曲界面
	 */

	private void showInterceptSongView() {
		// A missing song and a local song both get the same toast.
		if (mSong == null || mSong.isLocal) {
			ToastUtils.show(getActivity(), "本地歌曲不支持此功能");
			return;
		}

		List<LyricHelper.LyricSentence> datas = mLyricView.getAllRealSentences();

		// A null sentence list means the lyrics have not been downloaded yet.
		if (datas == null) {
			ToastUtils.show(getActivity(), "歌词还没有下载完");
			return;

		}
		// Recording is paused before the panel is shown, and the give-up cancel receiver will not
		// resume it while the panel is visible.
		pauseRecord(true);
		container.findViewById(R.id.ll_intercept_song).setVisibility(View.VISIBLE);
		// Setting even a null click listener makes the panel clickable, so it swallows taps meant
		// for the views beneath it.
		container.findViewById(R.id.ll_intercept_song).setOnClickListener(null);
		initInterceptSongView();
		initInterceptSongData(datas);

	}

	private ScrollView sc;
	private LinearLayout ll_main;
	private RelativeLayout rl_top;
	private TextView tv_top;
	private RelativeLayout rl_bottom;
	private TextView tv_bottom;


    public long startTime;
    public long endTime;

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

	public void closeInterceptSongView() {
		container.findViewById(R.id.ll_intercept_song).setVisibility(View.GONE);
		// mList_Song must already be set before this is called.
		mList_Song.clear();
		if (ll_main != null)
			ll_main.removeAllViews();

	}

	private List<String> mList_Song;
	private int TOASTTIP_LONG;

    private TongingPopupWindow tongingPopupWindow;
}
