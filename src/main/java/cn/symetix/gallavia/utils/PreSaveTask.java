/*
 * Runs in the background to copy the current recording's shared files into per-song pre-save
 * paths. It copies the record PCM, the song PCM and, for video songs, the MP4. It writes a score
 * file and a pitch file when there is data for them. It then stores duration and make time and
 * calls saveLocal on the song. removeSong undoes this: it drops the song from Channel's upload
 * list, calls removeUpload and deletes every pre-save file.
 */
package cn.symetix.gallavia.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.symetix.gallavia.record.realtime.bean.PitchDataBase;

import com.alibaba.fastjson.JSON;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.BaseSongStudio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;

/**
 * 先把录制数据缓存到本地
 */
public class PreSaveTask extends AsyncTask<Void, Void, Void> {
    private String TAG = PreSaveTask.class.getSimpleName();
    private Song mSong;
    private List<PitchDataBase> pitch_list;
    private long mRecordDuration;

    /**
     * The task works on a clone of song with uuid copied back onto it; the pitch list is kept as
     * the same reference.
     */
    public PreSaveTask(Song song, List<PitchDataBase> list, long mRecordDuration) {
        try {
            mSong = (Song) song.clone();
            mSong.uuid = song.uuid;
        } catch (CloneNotSupportedException e) {

        }
        this.pitch_list = list;
        this.mRecordDuration = mRecordDuration;
    }

    /**
     * With this constructor pitch_list stays null and mRecordDuration is 0. Running it skips the
     * pitch file and stores a duration of "0".
     */
    public PreSaveTask(Song song) {
        mSong = song;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        ULog.e(TAG, "addSong uuid:" + mSong.uuid);
        try {
            // uid is given the uuid value before any file is saved.
            mSong.uid = mSong.uuid;

            // Each existing pre-save file is deleted before the shared BaseSongStudio file is
            // copied over it.
            File record = new File(mSong.getPreSaveRecordPcmPath());
            if (record.exists()) {
                record.delete();
            }
            File recordFile = new File(BaseSongStudio.RecordFilePath);
            FileUtils.copyFile(recordFile, record);

            File song = new File(mSong.getPreSaveSongPcmPath());
            if (song.exists()) {
                song.delete();
            }
            FileUtils.copyFile(new File(BaseSongStudio.songPcmFilePath), song);

            // The video file is copied only when the media type reports video.
            if (mSong.getMediaType().isVideo()) {
                File vsong = new File(mSong.getPreSaveSongVMp4Path());
                if (vsong.exists()) {
                    vsong.delete();
                }
                FileUtils.copyFile(new File(BaseSongStudio.videoFilePath), vsong);
            }
            // The score is written only when isHeSheng is false and sentenceScore is non-empty.
            // uploadScoreFile is set only after the write and close succeed, and a failure is
            // printed and skipped.
            if (!mSong.isHeSheng && !TextUtils.isEmpty(mSong.sentenceScore)) {
                File scoreFile = new File(mSong.getPreSaveSongScoreName());
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(scoreFile);
                    try {
                        fos.write(mSong.sentenceScore.getBytes());
                    } finally {
                        fos.close();
                    }
                    mSong.uploadScoreFile = scoreFile.getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Each PitchDataBase becomes one JSON line. Write errors are swallowed, and the
            // finally block closes the writer even if an exception came before close.
            if (pitch_list != null && pitch_list.size() > 0) {
                File pitchFile = new File(mSong.getPreSaveSongPichName());
                FileWriter writer = null;
                try {
                    if (pitchFile.exists()) {
                        pitchFile.delete();
                    }
                    writer = new FileWriter(pitchFile);
                    for (PitchDataBase taskSinger : pitch_list) {
                        writer.write(JSON.toJSONString(taskSinger));
                        writer.write("\n");
                    }
                    writer.flush();
                    writer.close();
                } catch (Exception e) {
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            //缓存数据
            mSong.istmpsaved = true;
            // The duration is stored both as a string and as a long, and makeTime is in seconds.
            mSong.mDuration = String.valueOf(mRecordDuration);
            mSong.recordDuration = mRecordDuration;
            mSong.makeTime = System.currentTimeMillis() / 1000;
            mSong.saveLocal();
        } catch (Exception e) {
            ULog.e(TAG, "异常：" + e.getMessage());
        }
        return null;
    }

    /**
     * Only the first matching entry is removed from the upload list. mSong is set to null at the
     * end, so a second call does nothing.
     */
    public void removeSong() {
        if (mSong != null) {
            List<Song> list = Channel.getUploadSongs();
            Iterator<Song> it = list.iterator();
            while (it.hasNext()) {
                Song item = it.next();
                if (item.match(mSong)) {
                    it.remove();
                    ULog.d(TAG, "静态引用删除 removeSong uuid:" + mSong.uuid + "  result：true");
                    break;
                }
            }
            boolean result = mSong.removeUpload();
            ULog.d(TAG, "数据库删除 removeSong uuid:" + mSong.uuid + "  result :" + result);
            removeFile();
            mSong = null;
        }
    }

    /**
     * All five pre-save paths are deleted whatever the media type. mSong must be non-null, because
     * this method has no guard of its own.
     */
    public void removeFile() {
        File record = new File(mSong.getPreSaveRecordPcmPath());
        if (record.exists()) {
            record.delete();
        }
        File song = new File(mSong.getPreSaveSongPcmPath());
        if (song.exists()) {
            song.delete();
        }
        File vsong = new File(mSong.getPreSaveSongVMp4Path());
        if (vsong.exists()) {
            vsong.delete();
        }
        File scoreFile = new File(mSong.getPreSaveSongScoreName());
        if (scoreFile.exists()) {
            scoreFile.delete();
        }
        File pitchFile = new File(mSong.getPreSaveSongPichName());
        if (pitchFile.exists()) {
            pitchFile.delete();
        }
    }
}
