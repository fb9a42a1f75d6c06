package cn.symetix.gallavia.record.realtime;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import cn.gallavia.ffmpeg.FFMpegUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.MVMakeActivity;
import cn.symetix.gallavia.mv.bean.MV;
import cn.symetix.gallavia.mv.event.CloseHostEvent;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.RecordShareObjects;
import cn.symetix.gallavia.record.realtime.bean.PitchDataBase;
import cn.symetix.gallavia.record.realtime.theme.RecordMakeFragment2;
import cn.symetix.gallavia.record.realtime.theme.RecordVideoMakeFragment2;
import cn.symetix.gallavia.record.realtime.theme.ThemeResPackage;
import cn.symetix.gallavia.room.widget.AbsBaseDialog;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.Event;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.StreamDescription;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Recording screen fragment. When recording ends, doFinish2 builds the mixed song and opens the MV
 * maker or the matching make fragment.
 */
public class RecordMusicFragment2 extends BaseRecordFragment implements
		View.OnClickListener, LyricRender.SeekToCallback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, GLScoreView2.VisiableListener, TongingPopupWindow.ICallBack, GLScoreView.SoundListener, GLScoreView.ScoreListener, RecordSongStatisticUtil.ICallBack {

	/**
	 * Static, so a selection stays across instances. Its themeid is passed to RecordMakeFragment2.
	 */
	public static ThemeResPackage.ThemeSelectInfo selected_theme_info;

	private ProgressLoadingDialog dialog;

	public GLScoreView2 mScoreView;

	String nativeSampleRate;
	String nativeSampleBufSize;

	private Set<Integer> others_score_line;

	protected boolean is_shichang;
	protected boolean is_hepai;
	public int startLine, endLine;
	public long startTime, endTime;

	protected String lyricContent;

	public Song mReRecordSong;

	public boolean video_11;

	private MV.Content.Result.Theme.Zip mThemeZip;

	public WeiBo orig_weibo;

	public ReplaceSeg replace_seg;

	private boolean show;

	protected long totalTime;

	long duration;

	long recordmillseconds;

	public boolean isOriginal;

	private int i;

	/**
	 * Pitch samples from the recording. They are copied for the next fragment and then cleared.
	 */
	final List<PitchDataBase> pitch_list;

	/** 录音结束后生成混音歌曲，并进入下一个页面 */
	public void doFinish2(boolean finishNow, final boolean ok) {

		// Without a song studio nothing is mixed and no page opens.
		if (mSongStudio == null) {
			return;
		}

		// Edits go to a clone so mSong keeps the original values. If clone fails, tempSong stays
		// the same object as mSong and every later edit also changes mSong.
		Song tempSong = mSong;
		try {
			tempSong = (Song) mSong.clone();
		} catch (CloneNotSupportedException e) {
		}
		RecordSongStatus status = mRecordSongStatus;
		// A replaced segment is always mixed as audio, so each video status maps to its audio
		// counterpart. This mapped status is used only for changeSongStatus below.
		if (replace_seg != null) {
			if (status == RecordSongStatus.AudioOne_VideoOne)
				status = RecordSongStatus.AudioOne_AudioOne;
			else if (status == RecordSongStatus.AudioOne_VideoInvite)
				status = RecordSongStatus.AudioOne_AudioInvite;
			else if (status == RecordSongStatus.VideoInvite_VideoHe)
				status = RecordSongStatus.VideoInvite_AudioHe;
		}
		if (ok) {

			if (replace_seg != null) {

				try {
					initOthersScore();
					JSONObject ob = null;

					// The previous sentence scores come from replace_seg if present, else from the
					// uploaded score file. If neither exists, ob stays null and the cloned scores
					// are kept.
					if (!TextUtils.isEmpty(replace_seg.sentenceScore)) {
						ob = new JSONObject(replace_seg.sentenceScore);
					} else if (!TextUtils.isEmpty(mSong.uploadScoreFile)) {
						File scoreFile = new File(mSong.uploadScoreFile);
						StringBuilder sb = new StringBuilder();
						BufferedReader br = null;
						try {
							br = new BufferedReader(new FileReader(scoreFile));
							String line;
							while ((line = br.readLine()) != null) {
								sb.append(line);
							}
						} finally {
							try {
								br.close();
							} catch (Exception e) {
							}
						}
						ob = new JSONObject(sb.toString());
					}

					if (ob != null) {
						int lineIndex, index;
						JSONArray score = ob.getJSONArray("sentence");
						JSONObject lineOb;
						JSONArray lines = new JSONObject(mScoreView.getSentenceScore()).getJSONArray("sentence");
						// beginLine and endLine are inclusive. The loop stops at the end of the
						// current score lines, and it skips lines in others_score_line, which
						// initOthersScore fills.
						for (int i = replace_seg.beginLine; i <= replace_seg.endLine; ++i) {
							if (i >= lines.length()) {
								break;
							}
							if (others_score_line != null && others_score_line.contains(i)) {
								continue;
							}
							lineOb = lines.getJSONObject(i);
							index = lineOb.optInt("index");
							// A line with no score defaults to 0.01, which is under 3. Such a line
							// keeps the previous score.
							float finalScore = (float) lineOb.optDouble("score", 0.01f);
							// 如果replace后的部分小于3分，评分维持replace的评分
							if (finalScore < 3.0f) {
								continue;
							}
							// Lines are matched by their "index" field, not by array position,
							// because the two arrays need not line up.
							for (int j = 0; j < score.length(); ++j) {
								lineOb = score.getJSONObject(j);
								lineIndex = lineOb.optInt("index");
								if (lineIndex == index) {
									lineOb.put("score", finalScore);
									break;
								}
							}
						}

						tempSong.sentenceScore = ob.toString();

						// The total is rebuilt as the sum of positive line scores; missing (-1)
						// and zero lines add nothing. For example, lines scoring 80, -1 and 70
						// give 150.
						tempSong.score = 0f;
						for (int j = 0; j < score.length(); ++j) {
							lineOb = score.getJSONObject(j);
							float s = (float) lineOb.optDouble("score", -1);
							if (s > 0) {
								tempSong.score += s;
							}
						}
					}

				} catch (Exception e) {
					ULog.e("RecordMusicFragment", e);
				}
			} else if (mScoreView != null) {

				// Sentence and user scores are copied only for a plain solo recording. mSong.score
				// is then replaced by heChangScore.
				if (!isAddVideo && !mSong.isHeSheng && replace_seg == null) {
					tempSong.sentenceScore = mScoreView.getSentenceScore();
					tempSong.score = mScoreView.getUserScore();
					mSong.score = mSong.heChangScore;
				}
			}
			ULog.d("RecordMusicFragment", "handler Record finish 002");
			// changeSongStatus reads mRecordSongStatus, so the mapped status is swapped in for
			// that one call and then restored. Later checks such as isBigMv() still see the real
			// recording status.
			RecordSongStatus s = mRecordSongStatus;
			mRecordSongStatus = status;
			tempSong = changeSongStatus(tempSong);
			mRecordSongStatus = s;
			if (replace_seg != null) {
				if (mSong.isHasSong) {
					if (replace_seg.new_song) {
						if (mReRecordSong != null) {
							tempSong.is_hechang = mReRecordSong.is_hechang;
							tempSong.is_invite = mReRecordSong.is_invite;
						} else {
							tempSong.is_hechang = mSong.is_hechang;
							tempSong.is_invite = mSong.is_invite;
						}
					} else {
						tempSong.is_hechang = mSong.is_hechang;
						tempSong.is_invite = mSong.is_invite;
					}
				} else if (replace_seg.new_song) {
					if (mReRecordSong != null && mReRecordSong.is_invite) {
						tempSong.is_invite = mReRecordSong.is_invite;
					}
				}
			} else {
				tempSong.cut_start_time = startTime;
				tempSong.cut_end_time = endTime;
				tempSong.startLine = startLine;
				tempSong.endLine = endLine;
			}
			tempSong.lyricContent = lyricContent;

			new Event().uploadAudioLog(tempSong.uuid, nativeSampleBufSize, nativeSampleRate, mSongStudio.getSyncTime() + "");
		} else {
			// With is_shichang, an unfinished recording closes the activity. It skips navigation
			// and the CloseHostEvent at the end.
			if (this.is_shichang) {
				this.getActivity().finish();
				return;
			}
			tempSong.cut_start_time = mSong.cut_start_time;
			tempSong.cut_end_time = mSong.cut_end_time;
			tempSong.startLine = mSong.startLine;
			tempSong.endLine = mSong.endLine;
			tempSong.lyricContent = lyricContent;

			if (replace_seg != null) {

				if (mReRecordSong != null) {
					tempSong.is_invite = mReRecordSong.is_invite;
				}
			}
			if (replace_seg != null && !TextUtils.isEmpty(replace_seg.sentenceScore)) {
				tempSong.sentenceScore = replace_seg.sentenceScore;

			}
			tempSong.score = replace_seg.score;
		}
		/** 添加音频描述 */
		StreamDescription des = new StreamDescription(TextUtils.isEmpty(nativeSampleRate) ? 48000 : Integer.parseInt(nativeSampleRate), 2, 1);

		ULog.d("RecordMusicFragment", "RECORD_FINISH.mixedSong:" + tempSong);
		ULog.d("RecordMusicFragment", "RECORD_FINISH.StreamDescription:" + des);
		ULog.d("RecordMusicFragment", "RECORD_FINISH.totalTime:" + recordmillseconds);
		ULog.d("RecordMusicFragment", "RECORD_FINISH.mSongStudio.duration():" + mSongStudio.duration());

		RecordFragmentActivity.addTimeEvent(getActivity(), new TimeEvent("si_record", "finish", "end"));
		tempSong.editByMVMode = mSong.editByMVMode;
		tempSong.mCrypt = mSong.mCrypt;
		if (replace_seg != null && RecordShareObjects.getInstance().getMvSegmentStoreObjects() != null) {
			String fileRecord = BaseSongStudio.RecordFilePath;

			// A new recording reads the current record file; otherwise the per-uid pcm in the
			// songs directory is used. If that file is missing, recordmillseconds keeps its
			// previous value.
			fileRecord = replace_seg.new_song ? fileRecord : CommonUtil.getSongsDir() + mSong.uid + "_rec.pcm";
			// pcm文件可能不存在
			try {
				File recFile = new File(fileRecord);
				if (recFile.exists()) {
					recordmillseconds = des.getMillsByByte(recFile.length());
					ULog.d("RecordMusicFragment", "recordmillseconds: " + recordmillseconds + "; file: " + recFile.getPath());
				}
			} catch (Exception e) {
			}
			if (isSlice()) {
				// The right side is evaluated first. With OFFSET_TIME 3000 and lyricSeekTime 1000,
				// 2000 ms is removed from the recorded length.
				recordmillseconds -= KShareApplication.OFFSET_TIME - mSong.lyricSeekTime;
			}

			RecordShareObjects.MVSegmentStoreObjects mvo = RecordShareObjects.getInstance().getMvSegmentStoreObjects();
			// Only AudioOne_Audio_MV opens the maker in audio mode; every other stored status
			// opens it as video.
			MVMakeActivity.TYPE type = (mvo.recordSongStatus == RecordSongStatus.AudioOne_Audio_MV) ? MVMakeActivity.TYPE.AUDIO : MVMakeActivity.TYPE.VIDEO;
			if (mvo.mThemeZip != null) {
				ISp.BaseSp.getSp(getContext(), TempSp.class).selectMv(mvo.mThemeZip.id);
			}
			RecordShareObjects.getInstance().setSong(mSong);
			RecordShareObjects.getInstance().setMixedSong(tempSong);
			ULog.d("_aaa", String.format("01 mv make fragment cut_start: %d, cut_end: %d; mixed start: %d, end: %d",
					mSong.cut_start_time, mSong.cut_end_time, tempSong.cut_start_time, tempSong.cut_end_time));
			MVMakeActivity.launch(getContext(), type, des, 0L, mSongStudio.getPitch(), recordmillseconds, mvo.mThemeZip);
			// Clearing the store means a later finish does not take this MV path again.
			RecordShareObjects.getInstance().setMvSegmentStoreObjects(null);
			getActivity().finish();
			return;
		}

		// Big MV recordings go straight to the MV maker as audio, after applying the slice trim.
		if (mRecordSongStatus.isBigMv()) {
			if (mThemeZip != null) {
				ISp.BaseSp.getSp(getContext(), TempSp.class).selectMv(mThemeZip.id);
			}
			if (isSlice()) {
				recordmillseconds -= KShareApplication.OFFSET_TIME - mSong.lyricSeekTime;
			}
			RecordShareObjects.getInstance().setSong(mSong);
			RecordShareObjects.getInstance().setMixedSong(tempSong);
			MVMakeActivity.launch(getContext(), MVMakeActivity.TYPE.AUDIO, des, 0L, mSongStudio.getPitch(), recordmillseconds, mThemeZip);
			getActivity().finish();
			return;
		}

		final Song finalMixedSong = tempSong;
		final Fragment fra;
		ULog.d("RecordMusicFragment", "dofinish mixedSong:" + tempSong);
		ULog.d("RecordMusicFragment", "dofinish mSong:" + mSong);
		if (isGotoRecordVideoMakeFragment()) {
			// Decoding the accompaniment runs on the io scheduler; the result is handled on the
			// main thread, where fragments and dialogs may be touched.
			Observable.create(new ObservableOnSubscribe<Object>() {
				@Override
				public void subscribe(ObservableEmitter<Object> e) throws Exception {
					if (mSong.isHeSheng) {
						ULog.d("RecordMusicFragment", "mSong.audioFileURL:" + (new File(mSong.audioFileURL)).exists());
						ULog.d("RecordMusicFragment", "解码开始时间:" + new Date().toString());
						// Decoding is needed only for isHeSheng songs. It writes the song pcm at
						// the same sample rate as the mix, with 2 channels.
						FFMpegUtils.GetPCM(mSong.audioFileURL, BaseSongStudio.songPcmFilePath, des.getSampleRate(), 2);
						ULog.d("RecordMusicFragment", "解码结束时间:" + new Date().toString());
					}
					e.onNext(new Object());
				}
			}).observeOn(AndroidSchedulers.mainThread()).
					subscribeOn(Schedulers.io()).
					subscribe(new Consumer<Object>() {
						Fragment fra = null;

						@Override
						public void accept(Object obj) throws Exception {
							// The newer video make fragment is used only from Android M, and not
							// for hechang, hepai or video_11 songs.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
									((replace_seg == null && !mSong.isHeSheng) || (TextUtils.isEmpty(mSong.theme_template_id)))
									&& !mSong.is_hechang && !is_hepai && !video_11) {
								List<PitchDataBase> tmpPitch = new LinkedList<>();

								// pl may be pitch_list itself, so it is copied into tmpPitch
								// before pitch_list is cleared. Otherwise the fragment would
								// receive an empty list.
								List<PitchDataBase> pl = (replace_seg == null ? pitch_list : replace_seg.mergePitch(pitch_list));
								if (pl != null && pl.size() > 0) {
									tmpPitch.addAll(pl);
								}
								pitch_list.clear();

								RecordVideoMakeFragment2 rvmf = new RecordVideoMakeFragment2(mSong,
										finalMixedSong, des, des.getMillsByFrame(mSongStudio.getSyncTime()), true,
										replace_seg, tmpPitch);
								fra = rvmf;
								Bundle bundle = new Bundle();
								bundle.putBoolean("key_presave_tag", true);
								rvmf.setArguments(bundle);

								rvmf.setPitch(mSongStudio.getPitch());
								// For a replacement, video_11 comes from the song itself, and
								// isAddVideo is always false.
								rvmf.isAddVideo = replace_seg == null ? isAddVideo : false;
								rvmf.video_11 = replace_seg == null ? video_11 : mSong.isVideo11();

								String fileRecord = BaseSongStudio.RecordFilePath;
								fileRecord = (replace_seg == null || replace_seg.new_song) ? fileRecord : CommonUtil.getSongsDir() + mSong.uid + "_rec.pcm";
								// pcm文件可能不存在
								try {
									File recFile = new File(fileRecord);
									if (recFile.exists()) {
										recordmillseconds = des.getMillsByByte(recFile.length());
										ULog.d("RecordMusicFragment", "recordmillseconds: " + recordmillseconds + "; file: " + recFile.getPath());
									}
								} catch (Exception e) {
								}
								ULog.d("RecordMusicFragment", "isSlice():" + isSlice() + "  isAddVideo:" + isAddVideo + "  OFFSET_TIME:" + KShareApplication.OFFSET_TIME + " replace_seg isn null:" + (replace_seg == null));
								if (replace_seg != null) {
									ULog.d("RecordMusicFragment", "replace_seg.new_song:" + replace_seg.new_song);
								}
								// Trimming applies only to a finished, sliced recording without
								// added video. For a replacement it applies only when the old song
								// was also sliced.
								if (ok && isSlice() && !isAddVideo) {
									/** 此处判断题目歌曲，如果原唱为切歌模式且为替换，重新计算音频合成时长 */
									if (replace_seg != null) {
										if (replace_seg.oldSongIsSlice) {
											recordmillseconds -= KShareApplication.OFFSET_TIME - mSong.lyricSeekTime;
										}
									} else {
										recordmillseconds -= KShareApplication.OFFSET_TIME - mSong.lyricSeekTime;
									}
								}
								rvmf.setTotalTime(recordmillseconds);
							} else {
								RecordVideoMakeFragment vmf = new RecordVideoMakeFragment(mSong, finalMixedSong, des,
										des.getMillsByFrame(mSongStudio.getSyncTime()), true, replace_seg);
								fra = vmf;
								vmf.setPitch(mSongStudio.getPitch());
								vmf.video_11 = replace_seg == null ? video_11 : mSong.isVideo11();
								if (is_hepai) {
									vmf.hepai_song = mSong;
									vmf.heiap_weibo = orig_weibo;
									// With is_hepai, orig_weibo must be set; its nickname, tid and
									// fcid are copied into the mixed song.
									finalMixedSong.hcUserName = orig_weibo.nickname;
									finalMixedSong.tid = orig_weibo.tid;
									finalMixedSong.baseURL = mSong.fileURL;
									finalMixedSong.hepai_id = orig_weibo.fcid;
								}
								String fileRecord = BaseSongStudio.RecordFilePath;
								fileRecord = (replace_seg == null || replace_seg.new_song) ? fileRecord : CommonUtil.getSongsDir() + mSong.uid + "_rec.pcm";
								// pcm文件可能不存在
								try {
									File recFile = new File(fileRecord);
									if (recFile.exists()) {
										recordmillseconds = des.getMillsByByte(recFile.length());
										ULog.d("RecordMusicFragment", "recordmillseconds: " + recordmillseconds + "; file: " + recFile.getPath());
									}
								} catch (Exception e) {
								}
								if (ok && isSlice() && !isAddVideo) {

									if (replace_seg != null) {
										if (replace_seg.oldSongIsSlice) {
											recordmillseconds -= KShareApplication.OFFSET_TIME - mSong.lyricSeekTime;
										}
									} else {
										recordmillseconds -= KShareApplication.OFFSET_TIME - mSong.lyricSeekTime;
									}
								}

								vmf.setTotalTime(recordmillseconds);
							}
							if (null != dialog && dialog.isShowing()) {
								dialog.cancel();
							}
							// Local and qingchang songs first ask for a name. Both dialog buttons
							// push the same fragment, and an empty name leaves the current name
							// unchanged.
							if (!mSong.isLocal && !mSong.isQingChang()) {
								KShareUtil.push(getActivity(), fra, R.id.hot_frag);
							} else {
								FragmentActivity activity = getActivity();
								final Fragment ffra = fra;
								AbsBaseDialog ed = new AbsBaseDialog(activity) {
									EditText dialog_edittext;

									@Override
									protected int getViewRes() {
										return R.layout.bb_qingchang_dialog;
									}

									@Override
									protected void init(Window window) {
										super.init(window);
										String title = "为你的清唱起个名字吧";
										if (mSong.isLocal) {
											title = "为你的本地伴奏起个名字吧";
										}
										((TextView) findViewById(R.id.dialog_title)).setText(title);
										dialog_edittext = (EditText) findViewById(R.id.dialog_edittext);
										dialog_edittext.setText(mSong.name);
										findViewById(R.id.dialog_cancel_button).setOnClickListener(v -> {
                                            dismiss();
                                            KShareUtil.push(getActivity(), ffra, R.id.hot_frag);
                                        });

										findViewById(R.id.dialog_positive_button).setOnClickListener(v -> {
                                            dismiss();
                                            String name = dialog_edittext.getText().toString().trim();
                                            if (!TextUtils.isEmpty(name)) {
                                                mSong.name = name;
                                                if (finalMixedSong != null) {
                                                    finalMixedSong.name = name;
                                                }
                                            }
                                            KShareUtil.push(getActivity(), ffra, R.id.hot_frag);

                                        });
									}
								};
								// The dialog cannot be dismissed by back or an outside touch, so
								// the only ways out are the two buttons, and both navigate on.
								ed.setCancelable(false);
								ed.setCanceledOnTouchOutside(false);
								ed.show();
							}
						}
					});
		} else {

			int sdk_version = Build.VERSION.SDK_INT;
			// The return values are not used.
			SystemDevice.getTotalMemory();
			SystemDevice.getNumCores();
			// The newer make fragment is used only from Android M, outside child mode, and not for
			// is_shichang, invite or hechang songs.
			if (sdk_version >= Build.VERSION_CODES.M && !PreferencesUtils.isChildMode() && !is_shichang &&
					!mSong.is_invite && !mSong.is_hechang
					&& (!mSong.isHeSheng || TextUtils.isEmpty(mSong.theme_template_id))
			) {

				List<PitchDataBase> tmpPitch;

				// Copy before clearing, because tmpPitch is pitch_list itself when there is no
				// replace segment.
				tmpPitch = (replace_seg == null ? pitch_list : replace_seg.mergePitch(pitch_list));
				List<PitchDataBase> pl = new LinkedList<>();
				if (tmpPitch != null && tmpPitch.size() > 0) {
					pl.addAll(tmpPitch);
				}
				pitch_list.clear();

				String tid = null;
				if (selected_theme_info != null) {
					tid = selected_theme_info.themeid;
				}
					RecordMakeFragment2 rmf = new RecordMakeFragment2(mSong, finalMixedSong, des,
							des.getMillsByFrame(mSongStudio.getSyncTime()), replace_seg, pl, tid);
					fra = rmf;
					Bundle bundle = new Bundle();
					bundle.putBoolean("key_presave_tag", true);
					rmf.setArguments(bundle);

					// This branch passes recordmillseconds as is, without recomputing it from the
					// pcm file length.
					rmf.totalTime = recordmillseconds;
					rmf.setPitch(mSongStudio.getPitch());
					rmf.orig_weibo = orig_weibo;
					rmf.is_orig = isOriginal;
			} else {
				RecordMakeFragment rmf = new RecordMakeFragment(mSong, finalMixedSong, des,
						des.getMillsByFrame(mSongStudio.getSyncTime()), null,
						replace_seg
				);
				fra = rmf;
				rmf.setPitch(mSongStudio.getPitch());
				rmf.orig_weibo = orig_weibo;
				rmf.is_shichang = is_shichang;
				rmf.is_orig = isOriginal;
			}

			// The achievement is set only when fra is a RecordMakeFragment and a score view
			// exists.
			if (fra instanceof RecordMakeFragment && mScoreView != null) {
				float tscore = mScoreView.getTotalScore();
				float uscore = mScoreView.getUserScore();
				((RecordMakeFragment) fra).achievement = GLScoreView.calcAchievementByScore(tscore, uscore);
			}

			// The naming dialog is shown only on the RecordMakeFragment2 path, and never for a
			// segment replacement or for is_shichang.
			if (!is_shichang && (mSong.isLocal || mSong.isQingChang()) && replace_seg == null
					&& fra instanceof RecordMakeFragment2) {

				FragmentActivity activity = getActivity();
				final Fragment ffra = fra;
				final Song fmixsong = tempSong;
				AbsBaseDialog ed = new AbsBaseDialog(activity) {
					EditText dialog_edittext;

					@Override
					protected int getViewRes() {
						return R.layout.bb_qingchang_dialog;
					}

					@Override
					protected void init(Window window) {
						super.init(window);

						String title = "为你的清唱起个名字吧";
						if (mSong.isLocal) {
							title = "为你的本地伴奏起个名字吧";
						}
						((TextView) findViewById(R.id.dialog_title)).setText(title);
						dialog_edittext = (EditText) findViewById(R.id.dialog_edittext);
						dialog_edittext.setText(mSong.name);
						findViewById(R.id.dialog_cancel_button).setOnClickListener(v -> {
                            dismiss();
                            KShareUtil.push(getActivity(), ffra, R.id.hot_frag);
                        });

						findViewById(R.id.dialog_positive_button).setOnClickListener(v -> {
                            dismiss();
                            String name = dialog_edittext.getText().toString().trim();
                            if (!TextUtils.isEmpty(name)) {
                                mSong.name = name;
                                if (fmixsong != null) {
                                    fmixsong.name = name;
                                }
                            }
                            KShareUtil.push(getActivity(), ffra, R.id.hot_frag);

                        });
					}

				};
				ed.setCancelable(false);
				ed.setCanceledOnTouchOutside(false);
				ed.show();
			} else {
				KShareUtil.push(getActivity(), fra, R.id.hot_frag);
			}
		}

		// Posted at once, even on the asynchronous path before its fragment is pushed. It is not
		// reached after the early returns above.
		EventBus.getDefault().post(new CloseHostEvent());
	}

}
