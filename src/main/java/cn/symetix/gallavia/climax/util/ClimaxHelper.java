package cn.symetix.gallavia.climax.util;

import android.os.Handler;
import android.os.Looper;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;
import com.garretra.kshare.object.ClimaxSegment;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The climax (the best-known part) of an accompaniment: read once from the accompaniment's details
 * ("climax": id, begin_line, end_line, start_time, end_time, offset_time in ms) and kept per bzid, and where
 * it falls in a work that is a cut (slice) of the song.
 */
public class ClimaxHelper {
    private static final String TAG = "ClimaxHelper";
    private static final Map<String, ClimaxSegment> CACHE = new ConcurrentHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Told the climax of the accompaniment, or null when it has none (or it couldn't be read). */
    public interface CallBack {
        void onClimaxInfo(ClimaxSegment segment);
    }

    /** Told where the work's slice starts and ends (ms of the song), or that the climax is not in it. */
    public interface SliceTimeCallBack {
        void onSuccess(long start, long end);

        void onFaild();
    }

    private final String bzid;
    private CallBack callBack;

    public ClimaxHelper(String bzid) {
        this.bzid = bzid;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void getClimaxInfo() {
        if (bzid == null) {
            deliver(null);
            return;
        }
        ClimaxSegment cached = CACHE.get(bzid);
        if (cached != null) {
            deliver(cached);
            return;
        }
        final ClimaxRequest request = new ClimaxRequest(bzid);
        request.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                if (request.segment != null) CACHE.put(bzid, request.segment);
                deliver(request.segment);
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                deliver(null);
            }

            @Override
            public void onRequestCancel(RequestObj obj) {
                deliver(null);
            }
        });
        request.doAPI(APIKey.APIKey_Segment_Info);
    }

    /** Told on a later turn of the main thread, so a call back set just after getClimaxInfo hears it too. */
    private void deliver(final ClimaxSegment segment) {
        MAIN.post(() -> {
            if (callBack != null) callBack.onClimaxInfo(segment);
        });
    }

    public static void clearClimaxSegmentCache() {
        CACHE.clear();
    }

    /**
     * The slice of the song the work holds: its cut times, or from the start when it isn't cut (end 0: to the
     * song's end). Fails when the climax doesn't lie in the slice.
     */
    public static void calcSliceTime(ClimaxSegment climax, WeiBo weibo, SliceTimeCallBack callBack) {
        if (callBack == null) return;
        if (climax == null || weibo == null || !climax.isValid()) {
            callBack.onFaild();
            return;
        }
        long start = Math.max(0, weibo.cut_start_time);
        long end = weibo.cut_end_time > start ? weibo.cut_end_time : 0;
        if (climax.startTime < start || (end > 0 && climax.endTime > end)) {
            callBack.onFaild();
            return;
        }
        callBack.onSuccess(start, end);
    }

    /** The climax's start and end in the work's own time (ms from the slice's start). */
    public static long[] calcClimaxTime(ClimaxSegment climax, long sliceStartTime) {
        if (climax == null) return null;
        return new long[]{Math.max(0, climax.startTime - sliceStartTime), Math.max(0, climax.endTime - sliceStartTime)};
    }

    /** Reads the "climax" of the accompaniment's details. */
    static class ClimaxRequest extends RequestObj implements RequestObjParse {
        final String bzid;
        ClimaxSegment segment;

        ClimaxRequest(String bzid) {
            this.bzid = bzid;
        }

        @Override
        public void parseIn(APIKey ak, List<KURL> urls, Object obj) {
            KURL url = urls.get(0);
            url.getParameter.putAll(Session.getDefaultAPI().getToken());
            url.getParameter.put("bzid", bzid);
        }

        @Override
        public void parseOut(APIKey ak, Object obj) {
            try {
                JSONObject object = obj instanceof String ? new JSONObject((String) obj) : (JSONObject) obj;
                if (object == null || parseError(object)) return;
                JSONObject result = object.optJSONObject("result");
                JSONObject c = result == null ? null : result.optJSONObject("climax");
                if (c == null) return;
                ClimaxSegment s = new ClimaxSegment();
                s.id = c.optString("id", bzid);
                s.beginLine = c.optInt("begin_line", -1);
                s.endLine = c.optInt("end_line", -1);
                s.startTime = c.optLong("start_time");
                s.endTime = c.optLong("end_time");
                s.offsetTime = c.optLong("offset_time");
                segment = s.isValid() ? s : null;
            } catch (Exception e) {
                ULog.out(TAG + ".parseOut:err=" + e.getMessage());
            }
        }
    }
}
