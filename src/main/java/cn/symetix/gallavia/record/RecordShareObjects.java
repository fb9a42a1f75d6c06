/*
 * Holds the song, mixed song, record bean, requirement string and MV segment state that recording
 * screens share through one lazily created instance. Screens raise a depth count with increaseDeep
 * when they start using the data and call onDestroy when they finish. The shared fields are
 * cleared only when that count returns to zero. Only the two counting methods are synchronized;
 * the getters and setters are not.
 */
package cn.symetix.gallavia.record;

import cn.symetix.gallavia.bean.ARecordBean;
import cn.symetix.gallavia.mv.bean.MV;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.ULog;

/**
 * 录音相关界面之间共享的数据Object保存在这里
 *
 */
public class RecordShareObjects {

    private static final String TAG = "RecordShareObjects";
    private Song mSong;
    private Song mMixedSong;
    private ARecordBean aRecordBean;
    private String aRecordRequire;
    private MVSegmentStoreObjects mvSegmentStoreObjects;

    /**
     * Count of current users of the shared data. It never goes below zero.
     */
    private int mDeep = 0;

    /**
     * Bundle of a record status, theme zip and mixed song, stored and cleared together with the
     * other shared data.
     */
    public static class MVSegmentStoreObjects {
        public BaseRecordFragment.RecordSongStatus recordSongStatus;
        public MV.Content.Result.Theme.Zip mThemeZip;
        public Song mMixedSong;

        public MVSegmentStoreObjects(BaseRecordFragment.RecordSongStatus status, MV.Content.Result.Theme.Zip themeZip, Song song) {
            recordSongStatus = status;
            mThemeZip = themeZip;
            mMixedSong = song;
        }
    }

    public static RecordShareObjects getInstance() {
        if (mInstance == null) {
            mInstance = new RecordShareObjects();
        }

        return mInstance;
    }

    public Song getSong() {
        return mSong;
    }

    public void setSong(Song song) {
        mSong = song;
    }

    public Song getMixedSong() {
        return mMixedSong;
    }

    public void setMixedSong(Song song) {
        mMixedSong = song;
    }

    public ARecordBean getRecordBean() {
        return aRecordBean;
    }

    public void setRecordBean(ARecordBean recordBean) {
        aRecordBean = recordBean;
    }

    public String getRecordRequire() {
        return aRecordRequire;
    }

    public void setRecordRequire(String str) {
        aRecordRequire = str;
    }

    public MVSegmentStoreObjects getMvSegmentStoreObjects() {
        return mvSegmentStoreObjects;
    }

    public void setMvSegmentStoreObjects(MVSegmentStoreObjects mvSegmentStoreObjects) {
        this.mvSegmentStoreObjects = mvSegmentStoreObjects;
    }

    public synchronized void increaseDeep() {
        ULog.out(TAG, "increaseDeep: " + mDeep + " -> " + (mDeep + 1));
        mDeep++;
    }

    public synchronized void onDestroy() {
        int old = mDeep;
        // When the count is already zero it stays zero, and the data below is cleared again.
        if (mDeep > 0) {
            mDeep--;
        }
        ULog.out(TAG, "onDestroy: " + old + " -> " + mDeep);
        if (mDeep == 0) {
            aRecordBean = null;
            aRecordRequire = null;
            mSong = null;
            mMixedSong = null;
            mvSegmentStoreObjects = null;

            ULog.d(TAG, "onDestroy clean data");
        }
    }

    private static RecordShareObjects mInstance = null;

}
