package cn.symetix.gallavia.climax.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.object.ClimaxSegment;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.RequestObjParse;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.WeiBo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Finds the climax (the highlight part) of an accompaniment by its bzid, through the accompaniment
 * detail (APIKey_Segment_Info), and keeps what it found per bzid until the player is closed. Also
 * places the climax on a work, whose played part may be a slice of the song.
 */
public class ClimaxHelper {

	public interface CallBack {
		/** The climax of the accompaniment, or null when it has none or the lookup failed. */
		void onClimaxInfo(ClimaxSegment segment);
	}

	public interface SliceTimeCallBack {
		void onSuccess(long sliceStartTime, long sliceEndTime);

		void onFaild();
	}

	private static final Map<String, ClimaxSegment> sCache = new HashMap<String, ClimaxSegment>();

	private final String bzid;
	private CallBack callBack;

	public ClimaxHelper(String bzid) {
		this.bzid = bzid;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	/** Answers from the cache when it can, else asks the server; the callback runs on the main thread. */
	public void getClimaxInfo() {
		if (TextUtils.isEmpty(bzid)) {
			deliver(null);
			return;
		}
		synchronized (sCache) {
			if (sCache.containsKey(bzid)) {
				deliver(sCache.get(bzid));
				return;
			}
		}
		final ClimaxInfoReq req = new ClimaxInfoReq(bzid);
		req.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj obj) {
				synchronized (sCache) {
					sCache.put(bzid, req.segment);
				}
				deliver(req.segment);
			}

			@Override
			public void onRequestFailed(RequestObj obj) {
				deliver(null);
			}
		});
		req.doAPI(APIKey.APIKey_Segment_Info);
	}

	private void deliver(final ClimaxSegment segment) {
		final CallBack cb = callBack;
		if (cb == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			cb.onClimaxInfo(segment);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					cb.onClimaxInfo(segment);
				}
			});
		}
	}

	public static void clearClimaxSegmentCache() {
		synchronized (sCache) {
			sCache.clear();
		}
	}

	/**
	 * The played part of the work: its cut (cut_start_time..cut_end_time) when it is a slice, else
	 * the whole song from 0. Fails when there is no climax or the climax starts outside that part.
	 */
	public static void calcSliceTime(ClimaxSegment segment, WeiBo weibo, SliceTimeCallBack callBack) {
		if (callBack == null) {
			return;
		}
		if (segment == null || weibo == null || segment.endTime <= segment.startTime) {
			callBack.onFaild();
			return;
		}
		long sliceStart = 0;
		long sliceEnd = 0;
		if (weibo.cut_end_time > weibo.cut_start_time) {
			sliceStart = weibo.cut_start_time;
			sliceEnd = weibo.cut_end_time;
			if (segment.startTime < sliceStart || segment.startTime >= sliceEnd) {
				callBack.onFaild();
				return;
			}
		}
		callBack.onSuccess(sliceStart, sliceEnd);
	}

	/** The climax's start and end on the played part's own time line (ms), or null without a climax. */
	public static long[] calcClimaxTime(ClimaxSegment segment, long sliceStartTime) {
		if (segment == null) {
			return null;
		}
		return new long[] { segment.startTime - sliceStartTime, segment.endTime - sliceStartTime };
	}

	/** Accompaniment detail: result.climax {id, begin_line, end_line, start_time, end_time} in ms. */
	static class ClimaxInfoReq extends RequestObj implements RequestObjParse {
		final String bzid;
		ClimaxSegment segment;

		ClimaxInfoReq(String bzid) {
			this.bzid = bzid;
		}

		@Override
		public void parseIn(APIKey key, List<KURL> urls, Object obj) {
			urls.get(0).getParameter.put("bzid", bzid);
		}

		@Override
		public void parseOut(APIKey key, Object obj) {
			try {
				JSONObject json = obj instanceof String ? new JSONObject((String) obj) : (JSONObject) obj;
				if (parseError(json)) {
					return;
				}
				JSONObject result = json.optJSONObject("result");
				JSONObject c = result == null ? null : result.optJSONObject("climax");
				if (c == null) {
					return;
				}
				ClimaxSegment s = new ClimaxSegment();
				s.id = c.optString("id");
				s.beginLine = c.optInt("begin_line", -1);
				s.endLine = c.optInt("end_line", -1);
				s.startTime = c.optLong("start_time");
				s.endTime = c.optLong("end_time");
				segment = s.endTime > s.startTime ? s : null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
