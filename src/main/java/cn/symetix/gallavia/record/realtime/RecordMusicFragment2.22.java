package cn.symetix.gallavia.record.realtime;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import cn.symetix.gallavia.mv.bean.MV;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;

import com.gallavia.douyin.ui.fragment.effect.EffectFragment;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.BanzouRecommentRes;
import com.garretra.kshare.requestobjs.MvEvent;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.LyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import okhttp3.Call;
import okhttp3.Request;

import tv.danmaku.ijk.media.NetworkUtils;

public class RecordMusicFragment2 extends BaseRecordFragment implements View.OnClickListener,
		LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, GLScoreView2.VisiableListener, TongingPopupWindow.ICallBack, GLScoreView.SoundListener,
		GLScoreView.ScoreListener, RecordSongStatisticUtil.ICallBack{
	public DragLyricView recordmusic_lyricsview_lyric = null;
	public LyricRender mLyricView;

	TextView mvEventBottom;
	TextView mvEventTop;

	protected boolean isVisible;
	public long startTime, endTime;
	public int startLine, endLine;

	private boolean isHaveMic = false;
	private boolean songStudioHeadPhone = false;
	private boolean mLastSongStudioEchoSet = false;
	private boolean songStudioHaveMic = false;
	private boolean lastHeadPhone = false;
	private boolean isFirstCheckHeadPhone;

	private TongingPopupWindow tongingPopupWindow;

	private enum RecordType {
		DuChang, Invite, DaPian, Other
	}

    /**
     * start() animates from mBegin to mEnd. updateBegin changes only the stored value and takes
     * effect on the next start(). With no animator, every call does nothing except cancel()
     * marking isCancel.
     */
    private static class SplitValueAnimator {
        private ValueAnimator mAnimator = null;
        private int mDelay = 500;
        private long mBeginTime = 0;
        private float mBegin = 0f;
        private float mEnd = 0f;
        private boolean isBegin = false;
        private boolean isCancel = false;
        private SplitValueAnimator() {
            mDelay = 500;
            isBegin = false;
            isCancel = false;
            mBeginTime = 0;
        }

        public boolean isRunning() {
            if (mAnimator!= null) {
                return mAnimator.isRunning();
            }
            return false;
        }
        public void updateBegin(float begin) {
            if (mAnimator != null && begin != mBegin) {
                ULog.d("RecordMusicFragment", "updateBegin: " + mBegin + " -> " + begin);
                mBegin = begin;
            }
        }

        public void start() {
            if (mAnimator != null) {
                mAnimator.setFloatValues(mBegin, mEnd);
                mAnimator.start();
                isBegin = true;
            }
        }

        public void cancel() {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            isCancel = true;
        }
    }

	public void getSongRecommentRes() {
		BanzouRecommentRes banzouRecommentRes = new BanzouRecommentRes();
		banzouRecommentRes.setListener(new SimpleRequestListener() {

			@Override
			public void onRequestFinished(RequestObj obj) {
				super.onRequestFinished(obj);
				ULog.d("CheckBigMv", "onRequestOK");
				// Only errno -1000 on a BanzouRecommentRes counts as success. Anything else,
				// including a null result, takes the fallback theme.
				if (obj == null || obj.getErrno() != -1000 || !(obj instanceof BanzouRecommentRes)) {
					failSelectZip();
					return;
				}
				BanzouRecommentRes requestObj = (BanzouRecommentRes) obj;
				ULog.d("RecordMusicFragment", "API Request recomment: " + requestObj.getRecommentMv());
				if (requestObj.getRecommentMv() != null) {
					selectedMVZip(requestObj.getRecommentMv());
					if (mSong != null) {
						// Stored per accompaniment id, so failSelectZip can reuse it when a later
						// request fails.
						SharedPreferencesUtil.saveBanzouMvStoreId(getActivity(), mSong.bzid, requestObj.getRecommentMv().id);
					}
				} else {
					failSelectZip();
				}
			}

			@Override
			public void onRequestFailed(RequestObj obj) {
				super.onRequestFailed(obj);
				failSelectZip();
				ULog.d("CheckBigMv", "onRequestFailed");
			}

			@Override
			public void onRequestCancel(RequestObj obj) {
				super.onRequestCancel(obj);
				failSelectZip();
			}

			private void failSelectZip() {
				if (mSong == null) {
					return;
				}
				// default theme, replaced by the one stored for this accompaniment if it exists locally
				MV.Content.Result.Theme.Zip zip = new MV.Content.Result.Theme.Zip();
				zip.id = "062284b2d09b767a98720b19890f8fa6";
				String id = SharedPreferencesUtil.getBanzouMvStoreId(getActivity(), mSong.bzid);
				// The stored id is used only if its zip is already on disk. Otherwise the default
				// id above is kept.
				if (hasLocalMvZip(id)) {
					zip.id = id;
				}
				selectBigMvStory(zip);
			}
		});
		banzouRecommentRes.getRecommentRes(mSong.bzid);
	}

	public void selectedMVZip( final MV.Content.Result.Theme.Zip zip) {
		// Once a download has started, later calls are ignored. A cached zip whose md5 matches is
		// used directly and does not set the flag.
		if (zip != null && !hasSelectedMv)
		{
			File file = new File(CommonUtil.getMVThemeDir(), zip.id + ".zip");
			if (file.isFile() && file.exists()) {
				String md5 = FileUtils.getFileMD5(file.toString());
				// A null md5 from the file, or any mismatch, falls through to a fresh download.
				if (md5 != null && md5.equals(zip.md5)) {
					cacheMD5(zip);
					selectBigMvStory(zip);
					return;
				}
			}
			hasSelectedMv = true;
			beginDownload(zip);
		}
	}

	private boolean hasLocalMvZip(String zid) {
		File file = new File(CommonUtil.getMVThemeDir(), zid + ".zip");
		return file.isFile() && file.exists();
	}

	private Disposable mMVZipDisposable;

	/**
	 * Resolves both paths canonically, so ".." segments and symlinks are followed before
	 * comparing. The separator is appended so that a sibling such as "mv2" does not pass as inside
	 * "mv", and the directory itself does not count as inside it. If either path cannot be
	 * resolved, it is treated as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void beginDownload(final MV.Content.Result.Theme.Zip zip) {

		final File savePath = new File(CommonUtil.getMVThemeDir());

		if (!savePath.exists())
			savePath.mkdirs();

		if (!TextUtils.isEmpty(zip.res))
		{
			// loading stays true while the request is in flight. It is cleared when there is no
			// network, when an id is rejected, and in onError.
			zip.loading = true;
			if (!NetworkUtils.isNetworkAvailable(getContext()))
			{
				zip.loading = false;
				return;
			}
			File tempDir = new File(savePath.toString(), zip.id);
			File tempF = new File(savePath.toString(), zip.id + ".zip");
			// The ids come from the request or from preferences. All three target names are
			// checked before anything is deleted, so an id like "../x" stops the download without
			// touching files outside the theme dir.
			if (!isInsideDir(savePath, tempDir) || !isInsideDir(savePath, tempF)
					|| !isInsideDir(savePath, new File(savePath.toString(), zip.id + ".temp")))
			{
				zip.loading = false;
				return;
			}
			// Leftovers from an earlier attempt are removed so the new download and extraction do
			// not mix with old content.
			if (tempDir.exists())
				FileUtils.delete(tempDir);
			if (tempF.exists())
				FileUtils.delete(tempF);

			OkHttpUtils.get()
					.url(zip.res)
					.tag(getContext())
					.build()
					.execute(new FileCallBack(savePath.toString(), zip.id + ".temp")
					{
						@Override
						public void onBefore(Request request, int id) {
							super.onBefore(request, id);
						}
						@Override
						public void onError(Call call, Exception e, int id)
						{
							zip.loading = false;
						}

						@Override
						public void onResponse(final File response, int id)
						{
							// Only the file saved under the expected temp name is handled; any
							// other name is ignored.
							if (response.getName().equals(zip.id + ".temp"))
							{
								// The body is written as "<id>.temp" and only renamed to
								// "<id>.zip" here. This way hasLocalMvZip and the md5 check never
								// see a half-downloaded file under the final name.
								final File realFile = new File(savePath.toString(), zip.id + ".zip");
								response.renameTo(realFile);
								// Unzipping runs on a new thread, and selectBigMvStory runs back
								// on the main thread.
								mMVZipDisposable = Observable.create(new ObservableOnSubscribe<String>() {
									@Override
									public void subscribe(ObservableEmitter<String> emitter) throws Exception {
										try {
											cacheMD5(zip);
											ZipFile zipFile = new ZipFile(realFile);
											File unZip = new File(CommonUtil.getMVThemeDir(), realFile.getName());
											String unZipDir = CommonUtil.getMVThemeDir() + File.separator + zip.id;
											if (!zipFile.isValidZipFile()) {    //检测文件是否有效
												throw new ZipException("Zip File Invalid.");
											}
											List fileHeaders = zipFile.getFileHeaders();
											if (fileHeaders != null) {
												File unZipRoot = new File(unZipDir);
												// Every entry is checked before extractAll runs, so
												// one escaping entry rejects the whole archive and
												// nothing from it is written.
												for (Object header : fileHeaders) {
													String entryName = ((FileHeader) header).getFileName();
													if (!isInsideDir(unZipRoot, new File(unZipRoot, entryName))) {
														throw new ZipException("Zip entry outside target dir: " + entryName);
													}
												}
											}
											if (!unZip.exists()) {    //判断解压目录是否存在
												boolean mdir = unZip.mkdir();   //新建解压目录
												if (mdir) {
													zipFile.extractAll(unZipDir);  //解压目标文件至当前的解压目录
												}
											} else {
												zipFile.extractAll(unZipDir);  //解压目标文件至当前的解压目录
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										emitter.onNext("success");
									}
								}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
									@Override
									public void accept(String s) throws Exception {
										selectBigMvStory(zip);
									}
								});
							}
						}
					});
		}
	}
	/**
	 * Read-modify-write of the whole map under "mv_theme_zip_md5". A repeated id overwrites the
	 * earlier md5.
	 */
	private void cacheMD5(MV.Content.Result.Theme.Zip zip) {
		Map<String, String> map = SharedPreferencesUtil.getHashMapData(
				KShareApplication.getInstance(), "mv_theme_zip_md5");
		map.put(zip.id, zip.md5);
		SharedPreferencesUtil.putHashMapData(
				KShareApplication.getInstance(), "mv_theme_zip_md5",
				map);
	}

	private void initMvEvent() {
		hideMvEvent();
		MvEvent ev = new MvEvent();
		ev.getEvent();
		ev.setListener(new SimpleRequestListener() {

			@Override
			public void onRequestFinished(RequestObj obj) {
				ULog.d("RecordMusicFragment", "onRequestFinished");
				switch (ev.mEvent) {
				case AUDIO:
					showMvEvent();
					break;
				case BOTH:
					showMvEvent();
					break;
				case VIDEO:
					showMvEvent();
					break;
				default:
					break;
				}
			}

		});
	}

	private void showMvEvent() {
		mvEventTop.setVisibility(View.VISIBLE);
		mvEventBottom.setVisibility(View.VISIBLE);
	}

	private void hideMvEvent() {
		mvEventTop.setVisibility(View.GONE);
		mvEventBottom.setVisibility(View.GONE);
	}

	protected int getViewRes() {
		return cn.symetix.gallavia.R.layout.activity_record_v4;
	}

	public void updateLyric() {
		// Posted to the container so the lyric views are updated on the UI thread.
		container.post(() -> {
			ULog.d("RecordMusicFragment", "updateLyric: (" + startLine + ", " + endLine + ")");
			// Both lines at 0 or below select the whole song, with times reset to 0.
			if (startLine <= 0 && endLine <= 0) {
				startTime = 0;
				endTime = 0;
			} else {
				List<LyricHelper.LyricSentence> lines = mLyricView.getAllRealSentences();
				// If the sentence list is null or has no index endLine, startTime and endTime keep
				// their previous values.
				if (lines != null && lines.size() > endLine) {
					startTime = lines.get(startLine).getTimeStart();
					// endTime is the start of the end line's last word, or the line start when it
					// has no words. For a line starting at 10000 whose last word begins at 12500,
					// endTime is 12500.
					if (lines.get(endLine).getLastWord() == null) {
						endTime = lines.get(endLine).getTimeStart();
					} else {
						endTime = lines.get(endLine).getLastWord().getTimeBegin();
					}
				}
				ULog.d("RecordMusicFragment", "lyricLines:oldStartLine=" + startLine + ",oldEndLine="
						+ endLine);
			}
			if (mLyricView != null) {
				if (mLyricView instanceof KalaOKLyricView) {
					((KalaOKLyricView) mLyricView).resetLyci(startLine, endLine);
				} else {
					((LyricView) mLyricView).resetLyci(startLine, endLine);
				}

				setLoactionY();
			}
			if (recordmusic_lyricsview_lyric != null) {
				recordmusic_lyricsview_lyric.resetLyci(startLine, endLine);
				recordmusic_lyricsview_lyric.seekToCurrent();
				setLoactionY();
			}
		});
	}

	private boolean hasSelectedMv = false;

	private class HeadsetPlugReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent bluetoothIntent) {
			// The microphone flag is refreshed on every broadcast, even one without "state".
			isHaveMic = bluetoothIntent.getIntExtra("microphone", 0) == 1;
			if (bluetoothIntent.hasExtra("state")) {
				// State 0 means unplugged and 1 means plugged. Any other value leaves isHeadPhone
				// unchanged, but the rest of the block still runs.
				if (bluetoothIntent.getIntExtra("state", 0) == 0) {
					isHeadPhone = false;
				} else if (bluetoothIntent.getIntExtra("state", 0) == 1) {
					isHeadPhone = true;
				}
				ULog.d("RecordMusicFragment", "blue tooth onReceive isHeadPhone: " + isHeadPhone);
				RecordParams.getInstance().setHeadPhoneIn(isHeadPhone);

				if (isFirstCheckHeadPhone) {
					isFirstCheckHeadPhone = false;
				}

				songStudioHaveMic = isHaveMic;
				if (mSongStudio != null) {
					mSongStudio.setHaveMic(songStudioHaveMic);
				}

				if (tongingPopupWindow != null) {
					tongingPopupWindow.changeEchoUiStatus(isHeadPhone);
				}

				if (RecordParams.getInstance().isSupportEcho()) {
					songStudioHeadPhone = isHeadPhone;
					// With headphones, the studio echo follows the last echo setting; without them
					// it is false. changeHeadStatus receives this value before the video override
					// below.
					if (isHeadPhone) {
						songStudioHeadPhone = mLastSongStudioEchoSet;
					}
					changeHeadStatus(songStudioHeadPhone, isHeadPhone, mLastSongStudioEchoSet);

					// When video is added, the studio is always told there is no headphone. The UI
					// update above has already used the unforced value.
					if (isAddVideo) {
						songStudioHeadPhone = false;
					}

					if (mSongStudio != null) {
						mSongStudio.headsetPlug(songStudioHeadPhone);
					}
				}
				lastHeadPhone = isHeadPhone;
			}
		}
	}

	protected int getPlayerStartTime() {
		return 0;
	}

	protected void onGlPlayerPrepared(MediaPlayer mp) {
	}

	protected void updateHePaiVideo() {

	}

	private int i = 0;

	@Override
	public void onRenShengValue(String template) {

	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public void onSongAchievement(GLScoreView.ScoreListener.Achievement achievement) {

	}

	@Override
	public void onSoundMiss(int index) {

	}

	@Override
	public void onSoundHit(int index) {

	}
	
	@Override
	public void onSoundEnd(int index) {

	}

	@Override
	public void onAddScore(int totalscore, float perscore, float index) {

	}

	private void adjustPitch(final double i) {
	}

	@Override
	public void onScoreGG(float index, String highgg) {

	}

	@Override
	public void onOriginalValue(boolean isOriginal) {
	}

	@Override
	public void onBanZhouValue(int banzhou) {

	}

	private class RecorderGiveUpReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Broadcasts are dropped while the fragment is not visible.
			if (!isVisible) {
				return;
			}

			if (EffectFragment.class.getSimpleName().equals(action)) {
				int effectModel = intent.getIntExtra("type", Integer.MIN_VALUE);
				boolean isOpen = intent.getBooleanExtra("data", false);
				// Integer.MIN_VALUE marks a missing "type" extra.
				if (effectModel == Integer.MIN_VALUE) {
					return;
				} else {
					// effect types: beauty, makeup, filter
					RecordSongStatisticUtil recordSongStatisticUtil = RecordSongStatisticUtil.getInstance();
					if (effectModel == 65536) {
						// 1 means opened at least once and is never downgraded. 2 is set only from
						// -1, so closing after opening keeps 1.
						if (isOpen) {
							recordSongStatisticUtil.open_meiyan = 1;
						} else if (recordSongStatisticUtil.open_meiyan == -1) {
							recordSongStatisticUtil.open_meiyan = 2;
						}
					} else if (effectModel == 131072) {
						if (isOpen) {
							recordSongStatisticUtil.open_meizhuang = 1;
						} else if (recordSongStatisticUtil.open_meizhuang == -1) {
							recordSongStatisticUtil.open_meizhuang = 2;
						}
					} else if (effectModel == 196608) {
						if (isOpen) {
							recordSongStatisticUtil.open_filter = 1;
						} else if (recordSongStatisticUtil.open_filter == -1) {
							recordSongStatisticUtil.open_filter = 2;
						}
					}
				}
			} else if ("record_give_up_cannel".equals(action)) {
				// 放弃录制弹窗消失了
				ULog.d("RecordMusicFragment", "give_up_cannel");
				resumeRecord();
			}
			// A separate if, not part of the chain above, so it is checked for every action.
			if ("record_give_up_show".equals(action)) {
				pauseRecord(true);
			}
		}
	}

}
