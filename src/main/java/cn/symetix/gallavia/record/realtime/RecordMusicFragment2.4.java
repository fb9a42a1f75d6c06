package cn.symetix.gallavia.record.realtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.widget.CircleBitmapHelper;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.lyric.Lyric;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.lyric.OnLyricChangeListener;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.TongingPopupWindow;

/**
 * 合唱模式的录制界面,包括自由演唱界面
 * 
 */
public class RecordMusicFragment2 extends BaseRecordFragment implements View.OnClickListener,
		LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, GLScoreView2.VisiableListener, TongingPopupWindow.ICallBack,
		GLScoreView.SoundListener, GLScoreView.ScoreListener, RecordSongStatisticUtil.ICallBack {

	protected boolean is_hepai;
	// 录制发布数据相关
	public boolean isReRecord; // 重录
	public long startTime; // 伴奏起始时间
	public int startLine; // 插入伴唱起始行 -1为不插入
	public ReplaceSeg replace_seg;
	// 合唱相关view
	public TextView tv_score;
	public ProgressBar pb;
	public GLScoreView2 mScoreView;
	public ScoreAnimView score_anim_view;
	public TextView tv_achievement;
	public LyricRender mLyricView;
	public DragLyricView recordmusic_lyricsview_lyric;

	private CircleBitmapHelper meDrawableHelper;
	private CircleBitmapHelper otherDrawableHelper;
	private int pitchCrypt;

	AnimatorHelper achievementTextAnimHelper;

	protected boolean isStarted;

	private int i;
	private EchoGuideViewController mEchoGuideController;
	private final Handler mHandler;

	private void initWearFace() {
		// No face setup once the activity is gone or finishing.
		if (null == getActivity() || getActivity().isFinishing()) {
			return;
		} else {
			((RecordFragmentActivity) getActivity()).initWearFace(new Runnable() {
				public void run() {
					initViewChangeFace();
				}
			});
		}
	}

	/*
	 * 获取合唱分数详情
	 */
	private void initScoreDetail(final Runnable complete) {
		ULog.d("RecordMusicFragment", "合唱initScoreDetail.start");
		// 获取分數
		final Song cloneSong = new Song();
		cloneSong.userId = mSong.userId;
		cloneSong.fcid = mSong.fcid;
		cloneSong.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
		cloneSong.mListener = new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj obj) {
				super.onRequestFinished(obj);
				ULog.d("RecordMusicFragment", "合唱initScoreDetail.finish,call in" + Thread.currentThread().getName());
				// With mSong gone, complete is not run.
				if (mSong == null)
					return;
				mSong.sentenceScore = cloneSong.sentenceScore;
				ULog.d("RecordMusicFragment", "合唱分数详情sentenceScore:" + cloneSong.sentenceScore);
				complete.run();
			}

			@Override
			public void onRequestFailed(RequestObj obj) {
				ULog.d("RecordMusicFragment", "合唱initScoreDetail.failed,call in" + Thread.currentThread().getName());
				// Failure still runs complete; mSong.sentenceScore keeps its old value.
				complete.run();
			}
		};
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				cloneSong.downloadScore();
			}
		});

	}

	// 合唱评分相关
	private void initScoreView() {
		// Joint-shot mode has no scoring.
		if (is_hepai)
			return;
		pitchCrypt = mSong.mCrypt;
		// Grade is cleared except for video or HeSheng recordings, where an existing grade stays.
		if (!isAddVideo && !mSong.isHeSheng)
			mSong.grade = null;

		score_anim_view.attach(mScoreView);

		mScoreView.setRecordFragment(this);
		mScoreView.setFetcher(new GLScoreView.DataFetcher() {

			@Override
			public int acquirePlayTime() {
				if (mSongStudio != null) {
					int offset;
					try {
						// If reading the clock throws, 0 is returned. A throw in the adjustments
						// below keeps whatever offset was built so far.
						offset = (int) mSongStudio.getCurrentPlaybackTime();
					} catch (Exception e) {
						return 0;
					}
					try {
						if (startLine != -1) {
							// Starting mid-song at a chosen line shifts the clock by that start
							// time. Fixed latency corrections follow, and the sum never goes below
							// 0. Example: playback 1000, not low latency, Bluetooth on: 1000 - 290
							// - 200 = 510.
							offset += (startTime - KShareApplication.OFFSET_TIME);
						}
						if (!isLowLatency) {
							offset += -290;
						}
						if (isBluetoothConnect() ) {
							offset += -200;
						}
						if (offset < 0) {
							offset = 0;
						}
					} catch (Exception e) {
					}
					return offset;
				}
				return 0;
			}

			@Override
			public int acquireVoiceScale() {
				if (mSongStudio != null) {
					return (int) mSongStudio.getCurrentPitch();
				}
				return 0;
			}
		});
		LyricManager.getInstance().addListener(new OnLyricChangeListener() {
			@Override
			public void onLyricChangge(Lyric lyric) {
				if (null == lyric || null == mSong) {
					return;
				} else {
					// Chorus and invite songs load the other singer's pitch guide; others use
					// their own.
					if (mSong.is_hechang || mSong.is_invite) {
						initHeChangPitch();
					} else {
						initPitchData();
					}
				}
			}
		});

		// HeSheng recordings get no score listener, so the bar and text are not updated here.
		if (!mSong.isHeSheng) {
			mScoreView.addScoreListener(new GLScoreView.ScoreListener() {
				private GLScoreView.ScoreListener.Achievement preLevel;
				float score;

				@Override
				public void onAddScore(int scroe, float score, float scoreAdd) {
					this.score = score;
				}

				@Override
				public void onSongAchievement(GLScoreView.ScoreListener.Achievement level) {
					ULog.d("RecordMusicFragment", "达到了" + level.name());
					mSong.grade = level.name();
					mSong.score = score;
					// The first achievement only seeds preLevel, so it never shows the text.
					if (preLevel == null) {
						preLevel = level;
					}
					// SSS shows the text only when it rises above preLevel. It does not move S and
					// leaves preLevel unchanged.
					if (level == GLScoreView.ScoreListener.Achievement.SSS) {
						if (level.mIndex > preLevel.mIndex) {
							showChievementText(level);
						}
						return;
					}
					// From S upward the marker moves to index + 1. Anything lower parks it at S's
					// index.
					if (level.mIndex >= GLScoreView.ScoreListener.Achievement.S.mIndex) {
						int index = level.mIndex + 1;
						moveS(index);
						if (level.mIndex > preLevel.mIndex) {
							showChievementText(level);
						}
					} else {
						moveS(GLScoreView.ScoreListener.Achievement.S.mIndex);
					}
					preLevel = level;
				}

				/*
				 * 全局
				 */
				@Override
				public void onScoreGG(float scoreall, String mSentenceScore) {
					ULog.out("GLSurfaceView", "结束了分数详情:" + mSentenceScore);
					mSong.sentenceScore = mSentenceScore;
				}

				@Override
				public void onSentenceAchievement(int index, GLScoreView.ScoreListener.SentenceAchievement Ach,
						int rating, float score, int rectorScore, float scoreCali) {
					initOthersScore();
					ULog.d("", "rec score: " + rectorScore + " -> " + score + "," + scoreCali);
					// 刷新ui上获取到的分数
					mSong.totalScore = mScoreView.getTotalScore();
					mSong.score = this.score;

					float showScore = mSong.score;
					float totalScore = mSong.totalScore;
					// While re-recording a segment, the shown score is the score outside the
					// segment plus what this take has earned, measured against the segment's own
					// total.
					if (replace_seg != null) {
						replace_seg.tmp_score += scoreCali;

						showScore = replace_seg.score_without_seg + replace_seg.tmp_score;
						totalScore = replace_seg.totalScore;
					}
					if (showScore < 0)
						showScore = 0;
					// Keeps the division above finite when no sentence has been scored yet.
					if (totalScore < (float) 0.01)
						totalScore = (float) 0.01;

					// The bar starts at 20 for a zero score and is capped at 120. Example: 40 of
					// 80 gives 50 + 20 = 70; a full score gives 120.
					int percentage = (int) (showScore * 1.0 / totalScore * 100 + 20);
					if (percentage > 120)
						percentage = 120;

					pb.setProgress(percentage);
					tv_score.setText((int) showScore + getActivity().getResources().getString(R.string.mc_score));
				}

			});
		}
		if (replace_seg != null) {
			float score = replace_seg.totalScore;
			// 0.1 replaces a zero or negative total so the division stays finite.
			if (score <= 0) // incase totalScore==0 ,divide exception
				score = (float) 0.1;
			// This initial bar has no +20 base. Example: 30 of 60 gives 50.
			int percentage = (int) (replace_seg.score_without_seg * 100.0f / score);
			if (percentage > 120)
				percentage = 120;
			pb.setProgress(percentage);
			tv_score.setText((int) replace_seg.score_without_seg
					+ getActivity().getResources().getString(R.string.mc_score));
		}
	}

	private void showChievementText(GLScoreView.ScoreListener.Achievement level) {
		tv_achievement.setText("达到了" + level.name());
		achievementTextAnimHelper.setInterpolator(new BounceInterpolator());
		achievementTextAnimHelper.updateProp(new AnimatorHelper.PropHolder("scaleX", (float) 0, (float) 1),
				new AnimatorHelper.PropHolder("scaleY", (float) 0, (float) 1),
				new AnimatorHelper.PropHolder("alpha", (float) 0, (float) 1));
	}

	/**
	 * 初始化合唱的guide
	 */
	private void initHeChangPitch() {
		ULog.d("RecordMusicFragment", "合唱score:" + mSong.score);
		// The current score is kept as the chorus score before the pitch data is reloaded.
		mSong.heChangScore = mSong.score;// 保存下合唱的分数
		final String splitter = "@-SPLITTER-@";
		final SharedPreferences sp = getActivity().getSharedPreferences("hechangpitch", Context.MODE_PRIVATE);
		String otherpitch = sp.getString(mSong.uid, null);
		if (otherpitch != null) {// 本地有的就直接取出来 如果没有就去请求数据
			// Cached value is "hasPitch@-SPLITTER-@pitchPath@-SPLITTER-@crypt" under the song uid.
			// It needs all three fields, and the third must parse as an int.
			String[] strs = otherpitch.split(splitter);
			mSong.hasPitch = Boolean.parseBoolean(strs[0]);
			mSong.pitchPath = strs[1];
			pitchCrypt = Integer.parseInt(strs[2]);
			initPitchData();
			ULog.d("RecordMusicFragment", "合唱对应的练唱图已经下载过了!!!");
			return;
		}
		Song song = new Song();
		song.bzid = mSong.bzid;
		song.mListener = new SimpleRequestListener() {

			@Override
			public void onRequestFinished(RequestObj obj) {
				super.onRequestFinished(obj);
				// The reply can arrive after the screen has closed or mSong has been released.
				if (getActivity() == null || getActivity().isFinishing())
					return;
				if (mSong == null)
					return; // 数据回来时懒加载mSong已回收,直接返回

				Song song = (Song) obj;

				mSong.hasPitch = song.hasPitch;
				mSong.pitchPath = song.pitchPath;
				pitchCrypt = song.mCrypt;

				// Written synchronously in the cached format read above, so later visits skip the
				// request.
				sp.edit().putString(mSong.uid, mSong.hasPitch + splitter + mSong.pitchPath + splitter + pitchCrypt)
						.commit();
				initPitchData();
			}
		};
		song.doAPI(APIKey.APIKey_Song_Info);
		ULog.d("RecordMusicFragment", "下载合唱伴奏!!!");
	}

	/**
	 * 懒加载玩家头像
	 */
	private void initSingerIconUrl() {
		ULog.d("RecordMusicFragment", "initSingerIconUrl");
		final SharedPreferences sp = getActivity().getSharedPreferences("hechangicon", Context.MODE_PRIVATE);
		String otherpic = sp.getString(mSong.uid, "");
		ULog.d("RecordMusicFragment", "otherpic:" + otherpic);
		// Invite with video skips the other singer's face and loads only the user's own.
		if (isAddVideo && mSong.is_invite) {
			initSingerIcon2();
			return;
		}
		// An empty cached face triggers an account request, whose result is cached by song uid.
		if (!TextUtils.isEmpty(otherpic)) {
			mSong.singer_pic = otherpic;
			initSingerIcon1();
		} else {
			Account account = new Account();
			account.uid = mSong.userId;
			account.setListener(new SimpleRequestListener() {

				@Override
				public void onRequestFinished(RequestObj obj) {
					Account acc = (Account) obj;
					String face = acc.getFace();
					mSong.singer_pic = face;
					sp.edit().putString(mSong.uid, face).commit();
					sp.getString(mSong.uid, "");
					initSingerIcon1();
				}
			});
			account.refresh();
		}
	}

	/**
	 * 获取合唱玩家头像
	 */
	private void initSingerIcon1() {
		ULog.d("RecordMusicFragment", "initSingerIcon1");
		ULog.d("RecordMusicFragment", "initSingerIcon.otherface:" + mSong.singer_pic);
		Glide.with(this).load(mSong.singer_pic).into(new SimpleTarget<Drawable>() {
			@Override
			public void onResourceReady(final Drawable resource, Transition<? super Drawable> glideAnimation) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						otherDrawableHelper = new CircleBitmapHelper(getActivity(), resource, getResources()
								.getColor(R.color.lyric_hechang_blue), 50);
						initSingerIcon2();
					}
				});
			}

			@Override
			public void onLoadFailed(Drawable errorDrawable) {
				// A failed load falls back to the default icon, so the chain always reaches
				// initSingerIcon2.
				super.onLoadFailed(errorDrawable);
				mHandler.post(new Runnable() {
					public void run() {
						otherDrawableHelper = new CircleBitmapHelper(getActivity(), getResources().getDrawable(
								R.drawable.default_my_icon_fang), getResources().getColor(
								R.color.lyric_hechang_blue), 50);
						initSingerIcon2();
					}
				});
			}
		});
	}

	private void initSingerIcon2() {
		ULog.d("RecordMusicFragment", "initSingerIcon2");
		String myface = Session.getCurrentAccount().getFace();
		ULog.d("RecordMusicFragment", "myface:" + myface);
		Glide.with(this).load(myface).into(new SimpleTarget<Drawable>() {
			@Override
			public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
				// For invite with video the user's own face takes the blue chorus color, because
				// it fills the "other" slot below.
				meDrawableHelper = new CircleBitmapHelper(getActivity(), resource, getResources().getColor(
						(isAddVideo && mSong.is_invite) ? R.color.lyric_hechang_blue : R.color.white), 50);
				initSingerIcon3();
			}

			@Override
			public void onLoadFailed(Drawable errorDrawable) {
				meDrawableHelper = new CircleBitmapHelper(getActivity(), getResources().getDrawable(
						R.drawable.default_my_icon_fang),
						getResources().getColor((isAddVideo && mSong.is_invite) ? R.color.lyric_hechang_blue
								: R.color.white), 50);
				initSingerIcon3();
			}
		});
	}

	private void initSingerIcon3() {
		if (isAddVideo || isReRecord || isStarted()) {
			// Here the user's face is attached as the other singer and no "me" face is set.
			if (isAddVideo && mSong.is_invite) {
				if (mLyricView != null && meDrawableHelper != null)
					mLyricView.attachChrusDrawableOther(meDrawableHelper.get());
				if (mLyricView != null)
					initLyricData();
				return;
			}
			if (mLyricView != null && otherDrawableHelper != null)
				mLyricView.attachChrusDrawableOther(otherDrawableHelper.get());
			if (mLyricView != null && meDrawableHelper != null)
				mLyricView.attachChrusDrawableMe(meDrawableHelper.get());
			if (mLyricView != null)
				initLyricData();
		} else {
			// Before recording starts, faces go to the draggable preview lyric view instead of
			// mLyricView.
			if (otherDrawableHelper != null) {
				recordmusic_lyricsview_lyric.attachChrusDrawableOther(otherDrawableHelper.get());
			}
			if (meDrawableHelper != null) {
				recordmusic_lyricsview_lyric.attachChrusDrawableMe(meDrawableHelper.get());
			}
			recordmusic_lyricsview_lyric.resetDrawable();
		}
	}

	private boolean beginChangeMod;

	private void initEchoGuideController() {
		mEchoGuideController = new EchoGuideViewController(getActivity(),
				(ViewGroup) container.findViewById(R.id.echo_guide_bottom_layout));
		mEchoGuideController.setOnModeDismiss(() -> {
			ULog.d(EchoGuideViewController.TAG, "dismiss");
		}).setOnModeSelect((mod) -> {
			ULog.d(EchoGuideViewController.TAG, "mod selected " + mod);
			changeEchoMode();
		}).setOnNoUseEchoClick(() -> {
			ULog.d(EchoGuideViewController.TAG, "no selected mod ");
			changeEchoMode();
			// Huawei devices also show a tip image, which hides itself when tapped.
			if (SystemDevice.getInstance().isHuawei()) {
				container.findViewById(R.id.echo_self_tip_image).setVisibility(View.VISIBLE);
				container.findViewById(R.id.echo_self_tip_image).setOnClickListener((v) -> {
					v.setVisibility(View.GONE);
				});
			}
		});
	}

	/**
	 * 切换耳返模式
	 *
	 */
	private void changeEchoMode() {
		// Ignores repeated requests once a mode change has begun.
		if (beginChangeMod)
			return;
		beginChangeMod = true;
		if (mSongStudio != null) {
			// The radio button stays disabled while the echo is stopped and is re-enabled after
			// 3000.
			mEchoGuideController.changeEchoRadioBtn(false);
			// delay 切换按钮状态
			if (isVideo()) {
				// Video recording stops only the local path; audio stops the third-party echo
				// before the studio.
				mSongStudio.stopLocal(false);
			} else {
				mSongStudio.stopThirdEcho();
				mSongStudio.stop();
			}
			mHandler.postDelayed(() -> {
				// The delayed step is dropped if the screen has closed.
				if (getActivity() == null || getActivity().isFinishing())
					return;
				if (mEchoGuideController != null)
					mEchoGuideController.changeEchoRadioBtn(true);
			}, 3000);
		}
	}

}
