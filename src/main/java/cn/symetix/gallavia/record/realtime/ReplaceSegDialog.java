/*
 * Previews a re-recorded slice of a song in a dialog that the user cannot cancel, and lets the
 * user discard it, record again, or accept it. The constructor sets up a SongStudio that plays
 * only the slice, at a volume taken from the saved toning setting. Play taps and the Runnable
 * run() share the tag on iv_play as the play-state flag, and run() polls every 500 ms while audio
 * plays. Accepting runs doMerge on a worker thread, which writes the new take over the matching
 * byte range of the full PCM recording. quit then dismisses the dialog on the main thread and
 * hands control back to the fragment.
 */
package cn.symetix.gallavia.record.realtime;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaExtractor;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.room.widget.AbsBaseDialog;
import cn.symetix.gallavia.rtmpclient.Mp4Merge;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.RecordUtils;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.SongStudio;
import com.garretra.songstudio.StreamDescription;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

public class ReplaceSegDialog extends AbsBaseDialog implements View.OnClickListener,Runnable {
	public static final String TAG = "";
	/**
	 * Application-wide handler that run() posts itself on, which is why dismiss must remove those
	 * callbacks.
	 */
	final Handler handler;
	final Song mSong;
	final String j_score;
	final ReplaceSeg replace_seg;
	final String orig_hash;
	final SongStudio mSongStudio;
	final RecordMusicFragment2 fag;
	final StreamDescription stream_desp ;
	ImageView iv_play;

	public ReplaceSegDialog(Context context,Song song,String j_score, ReplaceSeg replace_seg, RecordMusicFragment2 fag) {
		super(context);
		handler = KShareApplication.getInstance().getHandler();
		this.orig_hash = song.uid;
		this.j_score = j_score;
		RecordUtils.SampleRateBuf buf = RecordUtils.getSampleRateBuf(fag.getActivity());
		stream_desp = new StreamDescription(
				Integer.parseInt(buf.nativeSampleRate), 2, 1);
		mSong = song;
		this.fag = fag;
		this.replace_seg = replace_seg;
		mSongStudio = new SongStudio(song,false,stream_desp);
		// Times are in ms and the studio takes seconds, and the preview starts OFFSET_TIME earlier
		// than the segment; with startTime 12000 and an offset of 2000 it plays from 10.0 s up to
		// endTime/1000.
		mSongStudio.setSlice(true, (replace_seg.startTime-KShareApplication.OFFSET_TIME)/1000.0F, replace_seg.endTime/1000.0F);
		Integer[] toning_setting = SharedPreferencesUtil.getToningSetting(fag
				.getActivity());
		float vol = 1.0F;
		// The first toning entry is read as a percentage and floored at 0.5: a setting of 30 gives
		// 0.3, which becomes 0.5, and a missing setting keeps 1.0.
		if (toning_setting != null && toning_setting.length != 0) {
			vol = toning_setting[0] / 100.0F;
		}
		if (vol < 0.5F) {
			vol = 0.5F;
		}
		ULog.d(TAG, "volum: "+vol);
		mSongStudio.setStudioVolume(1, RecordParams.BoostVolume(vol));
		// The start delay is the offset less the lyric seek time, clamped to 0 when the seek time
		// is larger.
		long delay = KShareApplication.OFFSET_TIME - song.lyricSeekTime - 0;
		mSongStudio.setStartDelay(delay >= 0 ? delay : 0);
	}
	
	Context getActivity() {
		return getContext();
	}

	@Override
	protected void init(Window window) {
		super.init(window);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.ok_button).setOnClickListener(this);
		findViewById(R.id.btn_start).setOnClickListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		// Back presses and outside taps are ignored, so the dialog can only be left through the
		// buttons that restore or merge files.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.cancel == id) {
			quit(false);
		} else if (R.id.btn_start == id) {
			if (mSongStudio == null) {
				dismiss();
				fag.getActivity().finish();
				return;
			}
			// A true tag means the icon currently shows playing, as set by run(), so a tap pauses;
			// otherwise it starts the preview, and the posted run() brings the icon into line with
			// the real state.
			Boolean no_play = (Boolean) iv_play.getTag();

			if (no_play == null) {
				no_play = false;
			}
			if (no_play) {
				mSongStudio.previewPause();
			} else {
				mSongStudio.preview();
			}
			handler.post(this);
		} else if (R.id.btn_add == id) {
			this.dismiss();
			// Closes this dialog first, which destroys the studio, before the fragment starts
			// recording again.
			fag.doRerecord();
		} else if (R.id.ok_button == id) {
			renameRecordFile();
		}
	}
	
	/**
	 * @return 成功，或不成功（如果是不成功的话，fag里面已经finish）
	 */
	public static boolean restore(Song song,Fragment fag) {
		if(song.getMediaType().isVideo()) {
			File filetmp = new File(BaseSongStudio.SongFilePath_Tmp);
			try {
				FileUtils.copyFile(filetmp, new File(BaseSongStudio.songPcmFilePath));
				filetmp.delete();	
			} catch(Exception e) {
				fag.getActivity().finish();
				Toaster.showShort(fag.getContext(), "无法完成");
				return false;
			}
		}
		
		File file = new File(BaseSongStudio.RecordFilePath_Tmp);
		try {
			FileUtils.copyFile(file, new File(BaseSongStudio.RecordFilePath));
			file.delete();
			return true;
		} catch (Exception e1) {
			fag.getActivity().finish();
			Toaster.showShort(fag.getContext(), "无法完成");
			return false;
		}
	}

	private void quit(final boolean f) {
		// quit is also called from the merge worker thread, and the dismissal and fragment calls
		// need the main thread, so the work is posted there in that case.
		boolean is_ui_thread = Thread.currentThread() == Looper.getMainLooper()
				.getThread();

		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				dismiss();
				// f is false on cancel or on a failed merge. A new song gets its backups restored
				// and then reaches doFinish2, while an existing song simply closes the activity
				// without calling doFinish2.
				if (f == false && replace_seg.new_song) {
					if(restore(mSong, fag) == false) {
						return;
					}
				}
				
				if(f == false && !replace_seg.new_song) {
					fag.getActivity().finish();
					return;
				}
				
				fag.doFinish2(replace_seg.new_song,f);
			}
		};

		if (is_ui_thread) {
			r.run();
		} else {
			KShareApplication.getInstance().getHandler().post(r);
		}
	}

	/**
	 * Returns false after a toast on a missing file, a negative offset, a failed size check or an
	 * I/O error, and true once the merged PCM has replaced RecordFilePath. It blocks on file
	 * copies, so it runs off the UI thread.
	 */
	private boolean doMerge() {
		ULog.d(TAG, "doMerge 000 replace_seg: "+replace_seg);
		ULog.d(TAG, "doMerge 001: "+replace_seg.new_song+"; mSong: "+mSong.getMediaType().isVideo());
		
		byte[] buf_merge = new byte[2048 * 1024];
		
		File old_rec = null;
		// An existing video song needs both its saved mp4 and its video file before anything is
		// copied.
		if (!replace_seg.new_song && mSong.getMediaType().isVideo()) {
			String old_file = CommonUtil.getRecordSongDir() + mSong.uid
					+ ".mp4";
			old_rec = new File(old_file);
			File video_f = new File(mSong.fileURL);

			if (!old_rec.exists() || !video_f.exists()) {
				Toaster.showShort(
						getActivity(),
						"01 无法完成，没有原唱文件");
				return false;
			}
		}
		ULog.d(TAG, "doMerge 001_1");
		RecordUtils.SampleRateBuf buf = RecordUtils.getSampleRateBuf(fag.getActivity());
		long sample = Long.parseLong(buf.nativeSampleRate);

		File old_song = null;

		// The base audio comes from the temp recording backup for a new song, or from the saved
		// _rec.pcm for an existing one.
		if (replace_seg.new_song) {
			old_song = new File(BaseSongStudio.RecordFilePath_Tmp);
		} else {
			old_song = new File(CommonUtil.getSongsDir() + mSong.uid + "_rec.pcm");
		}

		if (!old_song.exists()) {
			Toaster.showShort(
					getActivity(),
					"02 无法完成，没有原唱文件");
			return false;
		}
		ULog.d(TAG, "doMerge 002");
		if (mSong.getMediaType().isVideo()) {
			MediaExtractor video_media_extractor = new MediaExtractor();
			try {
				File old_video_pcm = null;
				if (replace_seg.new_song) {
					old_video_pcm = new File(BaseSongStudio.SongFilePath_Tmp);
				} else {
					old_video_pcm = new File(CommonUtil.getSongsDir()
							+ mSong.uid + "_song.pcm");
				}
				if (!old_video_pcm.exists()) {
					Toaster.showShort(
							getActivity(),
							"03 无法完成，没有原唱文件");
					return false;
				}

				// The matching backing-track PCM is copied into songPcmFilePath next to the merged
				// recording.
				FileUtils.copyFile(old_video_pcm,
						new File(BaseSongStudio.songPcmFilePath));

				// old_rec is only set for an existing video song; in that case a false result from
				// Mp4Merge.mp4Video with the saved mp4 and videoFilePath aborts the merge.
				if (old_rec != null
						&& !Mp4Merge
								.mp4Video(old_rec.getAbsolutePath(),
										BaseSongStudio.videoFilePath)) {
					Toaster.showShort(
							getActivity(),
							"04 无法完成，没有原唱文件");
					return false;
				}
			} catch (Exception e) {
				ULog.e(TAG, e);
				Toaster.showShort(
						getActivity(),
						"05 无法完成，没有原唱文件");
				return false;
			} finally {
				video_media_extractor.release();
			}
		}
		
		ULog.d(TAG, "doMerge 003");
		// RecordFilePath holds the new take and is also the name the merged result takes at the
		// end.
		File edit_save_temp_file = new File(BaseSongStudio.RecordFilePath);
		if (!edit_save_temp_file.exists()) {
			Toaster.showShort(
					getActivity(),
					"无法完成，没有录音文件");
			return false;
		}
		
		long cut_start_time = mSong.cut_start_time;
		
		ULog.d(TAG, "doMerge delta 01: "+cut_start_time+"; offset_time: "+KShareApplication.OFFSET_TIME+"; lyricSeekTime: "+mSong.lyricSeekTime);
		
		// For a cut song, the cut start moves back by the same lead-in as the recording: cut
		// 30000, offset 3000 and seek 1000 give 28000.
		if(cut_start_time > 0) {
			cut_start_time -= (KShareApplication.OFFSET_TIME-mSong.lyricSeekTime);
		}
		
		ULog.d(TAG, "doMerge delta 01: "+cut_start_time);
		
		// ms to bytes of 16-bit stereo PCM: whole frames (ms * rate / 1000) * 2 channels * 2 bytes.
		// For example, at 44100 Hz, 1000 ms gives 176400 bytes.
		long off1 = (replace_seg.startTime - cut_start_time) * sample / 1000 * 2 * 2; // ms
																	// 2:
																	// 两声道;
																	// 2:
																	// 16bit/8bit
																	// =
																	// 2byte
		if(off1 < 0) {
			// A segment that starts before the cut start would give a negative write position.
			Toaster.showShort(getActivity(), "无法完成");
			return false;
		}
		ULog.d(TAG, "doMerge off1: "+off1+"; startTime: "+replace_seg.startTime);
		
		// This is the lead-in at the head of the new recording, which is skipped before copying.
		// It uses the same ms-to-bytes rule, so 2000 ms at 48000 Hz is 384000 bytes.
		long rec_offset_time = cut_start_time>0?KShareApplication.OFFSET_TIME-(long)mSong.lyricSeekTime:KShareApplication.OFFSET_TIME;
		long rec_offset = rec_offset_time * sample / 1000 * 2 * 2;
		
		
		if(rec_offset < 0) rec_offset = 0;
		final long songLen = old_song.length();
		final long recordLen = edit_save_temp_file.length();
		// Except for climax songs, the recording may not be longer than the base file, and its
		// lead-in must fit inside it.
		if(!mSong.isClimax && (recordLen > songLen || rec_offset> recordLen)) {
			Toaster.showShort(getActivity(), "无法完成，录音文件太大");
			return false;
		}
		// An existing song is merged in a copy at SegTmpFilePath, so the saved _rec.pcm itself is
		// never written.
		if (!replace_seg.new_song) {
			File new_song = new File(SongStudio.SegTmpFilePath);
			if(new_song.exists()) {
				new_song.delete();
			}
			try {
				FileUtils.copyFile(old_song, new_song);
			} catch (Exception e) {
				Toaster.showShort(getActivity(), "无法完成");
				return false;
			}
			old_song = new_song;
		} 
		ULog.d(TAG, "doMerge 004");
		FileInputStream fis = null;
		RandomAccessFile raf = null;
		try {
			old_song.createNewFile();
			// Mode "rw" keeps the existing bytes; skipBytes stops at end of file, so an offset
			// past the end makes the writes append.
			raf = new RandomAccessFile(old_song, "rw");
			fis = new FileInputStream(edit_save_temp_file);
			fis.skip(rec_offset);
			raf.skipBytes((int) off1);
			// Writes the rest of the recording over the base from off1 onward; base bytes past the
			// end of the written data keep their old audio.
			while (true) {
				int ret = fis.read(buf_merge);
				if (ret <= 0)
					break;
				raf.write(buf_merge, 0, ret);
			}
			
			ULog.d(TAG, String.format("doMerge: off1time: %d, song.cut_start_time:%d, rec_offset: %d,"
					+ "replace_start: %d, rec_time: %d", replace_seg.startTime
					- cut_start_time, mSong.cut_start_time, rec_offset_time,
					replace_seg.startTime - cut_start_time, (recordLen-rec_offset)*1000/(sample*2*2)));
		} catch (Exception e) {
			ULog.e(TAG, e);
			Toaster.showShort(getActivity(), "无法完成");
			return false;
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {

			}

		}
		// The new take is deleted first so the merged file can take its name.
		edit_save_temp_file.delete();
		old_song.renameTo(edit_save_temp_file);
		
		ULog.d(TAG, "doMerge 005");
		return true;
	}

	private ProgressDialog dialog;

	/**
	 * The progress dialog is created once and reused; quit receives the merge result and closes
	 * both dialogs.
	 */
	void renameRecordFile() {
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}

		dialog.show();

		new Thread() {
			@Override
			public void run() {
				boolean f = doMerge();

				quit(f);
			}
		}.start();
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		handler.removeCallbacks(this);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Besides stopping the polling and the progress dialog, this destroys the studio, so no
		// preview is possible after dismissal.
		mSongStudio.destroy();
	}

	@Override
	protected int getViewRes() {
		return R.layout.replace_seg_done;
	}

	@Override
	public void run() {
		// Removes any queued copy first so that only one poll is ever pending.
		handler.removeCallbacks(this);

		if (mSongStudio == null) {
			dismiss();
			fag.getActivity().finish();
			return;
		}

		Boolean no_play = (Boolean) iv_play.getTag();

		if (no_play == null) {
			no_play = false;
		}
		boolean playing = mSongStudio.isPlaying();
		// While audio plays, the icon switches to playing once and polling continues. When the
		// preview stops, for example at the end of the slice, the next poll sees true, shows the
		// pause icon, sets false and stops polling.
		if (playing) {
			if (!no_play) {
				iv_play.setImageResource(R.drawable.player_video_playing_v3);
				iv_play.setTag(Boolean.valueOf(!no_play.booleanValue()));
			}
			handler.postDelayed(this, 500);
		} else {
			if (no_play) {
				iv_play.setImageResource(R.drawable.player_video_pause_v3);
				iv_play.setTag(Boolean.valueOf(!no_play.booleanValue()));
			}
		}
	}
}
