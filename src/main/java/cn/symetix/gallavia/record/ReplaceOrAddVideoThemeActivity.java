/*
 * Screen for saving a song after a video theme has been replaced or added, built on
 * LocalThemeVideoShowActivity. launch passes the song, theme id and video path as Intent extras.
 * The save action is wired to preview_btn_hechang and pauses local playback after the parent's
 * upload step. appendPrecess copies the source song's PCM files to names keyed by the new song's
 * uid, or decodes the accompaniment when the source has no video. doFinishAfter goes straight to
 * the works screen when mPlatform is null.
 */
package cn.symetix.gallavia.record;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import cn.gallavia.ffmpeg.FFMpegUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.realtime.theme.ThemeManager;
import cn.symetix.gallavia.songstudio.WorksFragmentActivity;
import cn.symetix.gallavia.utils.FileUtils;

import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;

import java.io.File;

public class ReplaceOrAddVideoThemeActivity extends LocalThemeVideoShowActivity {
	public static final String TAG = "ReplaceOrAddVideoThemeActivity";
	/**
	 * Does nothing when s is null. The Song must be Parcelable at runtime, or the cast throws
	 * ClassCastException before the activity starts.
	 */
	public static void launch(Context ctx, Song s, String id, String videopath) {
		if (s == null) {
			return;
		}
		Intent launcher = new Intent(ctx, ReplaceOrAddVideoThemeActivity.class);
		launcher.putExtra("song", (Parcelable) s);
		launcher.putExtra("themeid", id);
		launcher.putExtra("videopath", videopath);
		ctx.startActivity(launcher);
	}

	@Override
	protected boolean isSetTvAddVideoInvisible() {
		return true;
	}
	
	@Override
	protected void initView() {
		super.initView();
		// Turns btn_hesheng into the save button: the arguments are left, top, right and bottom
		// drawable ids, and 0 means no drawable.
		btn_hesheng.setCompoundDrawablesWithIntrinsicBounds ( 0, R.drawable.bb_save_icon, 0, 0 );
		btn_hesheng.setText(getString(R.string.record_save));
	}
	
	@Override
	public void onClick(View v) {
		int id_ = v.getId();
		// Only preview_btn_hechang is handled here; every other view id goes to the parent's
		// onClick.
		if(id_ == R.id.preview_btn_hechang)
		{ // 保存录制
			onRealPreview_btn_upload();
		}
		else super.onClick(v);
	}
	
	@Override
	protected void onRealPreview_btn_upload() {
		// The pause runs after the parent's upload step and only if a local player exists.
		super.onRealPreview_btn_upload();
		if(mLocalMediaPlayer != null)
			mLocalMediaPlayer.pause();
	};
	
	@Override
	protected void appendPrecess(Song song)
	{
		super.appendPrecess(song);
		ULog.d(TAG, "mSong.uid:" + mSong.uid);
		ULog.d(TAG, "mixedSong.uid:" + song.uid);
		try {
			// Files in the songs directory are named by uid plus a suffix, so a source uid of 42
			// and a new uid of 57 copy 42_rec.pcm to 57_rec.pcm. The copy is skipped when the
			// source file is absent.
			File ff1 = new File(CommonUtil.getSongsDir() + mSong.uid + "_rec.pcm");
			if(ff1.exists())
			{
				FileUtils.copyFile(ff1, new File(CommonUtil.getSongsDir()+song.uid+ "_rec.pcm"));
			}
			ULog.d(TAG, "ff1.exists:" + ff1.exists());
			
			// A source without video gets its accompaniment decoded from the download URL into
			// <new uid>_song.pcm. Nothing is written when the download song is null or its fileURL
			// is empty.
			if(!mSong.getMediaType().isVideo())
			{
				// 混合不含视频的新视频需要转码
				ULog.d(TAG, "******************转码开始*******************");
				Song songs = Channel.getDownloadSong(mSong.bzid);
				if(songs != null && !TextUtils.isEmpty(songs.fileURL))
				{			
					String destpath = CommonUtil.getSongsDir() + song.uid + "_song.pcm";
					FFMpegUtils.GetPCM(songs.fileURL, destpath, 48000, 2);
					ULog.d(TAG, "bzid:" + mSong.bzid + "  downloadSong.fileURL:" + mSong.fileURL + "  bzPcmPath：" + destpath);
				}
				ULog.d(TAG, "******************转码结束*******************");
			}
			else
			{
				// A video source already has a _song.pcm, so it is copied under the new uid, as
				// with the recording.
				File ff2 = new File(CommonUtil.getSongsDir() + mSong.uid + "_song.pcm");
				if(ff2.exists())
				{
					FileUtils.copyFile(ff2, new File(CommonUtil.getSongsDir()+song.uid+ "_song.pcm"));
				}
				ULog.d(TAG, "ff2.exists:" + ff2.exists());
			}
			
			// This flag is set only when no step above threw. Any exception is swallowed, so a
			// failed copy or decode leaves hasLocalVideo unchanged and the caller gets no error.
			song.hasLocalVideo = 1;
		} catch (Exception e) {
			
		}
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_replace_or_add_video_theme;
	}

	@Override
	protected boolean hasChangedVideo() {
		// Counts as changed whenever ThemeManager has any playing theme.
		return ThemeManager.get().getPlayingTheme() != null;
	}
	
	@Override
	protected boolean canShowPianduan()
	{
		return false;
	}

	@Override
	protected void doFinishAfter(Song song) {
		// With no mPlatform, the dialog is closed and the works screen opened on mHandler. The
		// isFinishing check skips both if the activity is already closing.
		if(mPlatform == null) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (!isFinishing()) {
						dialog.dismiss();
						// 到我的作品
						WorksFragmentActivity.launch(ReplaceOrAddVideoThemeActivity.this);
						finish();
					}
				}
			});
		}
		else {
			super.doFinishAfter( song );
		}
	}
}
