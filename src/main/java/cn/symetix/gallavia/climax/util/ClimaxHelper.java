package cn.symetix.gallavia.climax.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garretra.kshare.object.ClimaxSegment;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;

import java.util.HashMap;
import java.util.Map;

/**
 * The climax (the chorus part) of an accompaniment: fetched once per bzid from the server
 * (segment_info) and kept in a cache, and the times of the climax within a work that may itself
 * be only a slice of the song. The callback always comes later on the main thread (null when the
 * song has no climax), so it may be set after getClimaxInfo.
 */
public class ClimaxHelper {

    public interface CallBack {
        void onClimax(ClimaxSegment segment);
    }

    public interface SliceTimeCallBack {
        void onSuccess(long start, long end);

        void onFaild();
    }

    private static final Map<String, ClimaxSegment> sCache = new HashMap<String, ClimaxSegment>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final String mBzid;
    private CallBack mCallBack;

    public ClimaxHelper(String bzid) {
        mBzid = bzid;
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public void getClimaxInfo() {
        if (TextUtils.isEmpty(mBzid)) {
            deliver(null);
            return;
        }
        synchronized (sCache) {
            if (sCache.containsKey(mBzid)) {
                deliver(sCache.get(mBzid));
                return;
            }
        }
        final Song song = new Song();
        song.bzid = mBzid;
        song.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj requestObj) {
                ClimaxSegment segment = song.mClimaxInfo != null && song.mClimaxInfo.isValid()
                        ? song.mClimaxInfo : null;
                synchronized (sCache) {
                    sCache.put(mBzid, segment);
                }
                deliver(segment);
            }

            @Override
            public void onRequestFailed(RequestObj requestObj) {
                deliver(null);
            }
        });
        song.getSegmentInfo();
    }

    private void deliver(final ClimaxSegment segment) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) {
                    mCallBack.onClimax(segment);
                }
            }
        });
    }

    public static void clearClimaxSegmentCache() {
        synchronized (sCache) {
            sCache.clear();
        }
    }

    /**
     * The climax's start and end (ms) on the time line of a work that begins at sliceStartTime
     * of the song; null without a climax.
     */
    public static long[] calcClimaxTime(ClimaxSegment climax, long sliceStartTime) {
        if (climax == null) {
            return null;
        }
        long start = Math.max(0, climax.startTime - sliceStartTime);
        long end = Math.max(start, climax.endTime + climax.offsetTime - sliceStartTime);
        return new long[]{start, end};
    }

    /**
     * The part of the song the work holds (ms): its cut times, or the whole song when it was not
     * cut. Fails when there is no climax or the climax lies outside that part.
     */
    public static void calcSliceTime(ClimaxSegment climax, WeiBo weibo, SliceTimeCallBack callBack) {
        if (callBack == null) {
            return;
        }
        if (climax == null || weibo == null) {
            callBack.onFaild();
            return;
        }
        long start = Math.max(0, weibo.cut_start_time);
        long end = weibo.cut_end_time > start ? weibo.cut_end_time : Long.MAX_VALUE;
        if (climax.startTime < start || climax.startTime >= end) {
            callBack.onFaild();
            return;
        }
        callBack.onSuccess(start, weibo.cut_end_time > start ? weibo.cut_end_time : 0);
    }
}
