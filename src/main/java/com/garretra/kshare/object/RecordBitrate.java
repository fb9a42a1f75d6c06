/*
 * Keeps the video encoder settings (bitrate, width, height, fps, key-frame interval) for each
 * recording layout in one lazily created shared instance. get() fills it with defaults, parse()
 * overwrites the bitrates from server JSON, and getBitrate() hands out the stored entry for a key.
 */
package com.garretra.kshare.object;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecordBitrate implements Serializable {

	// 服务端下发的 kbps 换算为编码比特率的系数
	public static final float	BIT_DEGREE			= 2.4f;
	public static final String	key_square			= "square";
	public static final String	key_full			= "full";
	public static final String	key_full_add		= "full_add";
	public static final String	key_landscape		= "landscape";
	protected Map<String, VideoInfo> maps = new HashMap<String, VideoInfo>();

	/**
	 * A known key returns the shared map object itself, so changes made by the caller persist. A
	 * null, empty or unknown key gets a new 496x496 entry at 2,880,000 bps.
	 */
	public VideoInfo getBitrate(String key) {
		if(!TextUtils.isEmpty(key) && maps.containsKey(key)) {
			return maps.get(key);
		}
		return new VideoInfo(2 * 1440 * 1000, 496, 496);
	}

	private static RecordBitrate sInst;

	/**
	 * The first call seeds all four keys, which lets parse() dereference maps.get(key) for each of
	 * them.
	 */
	public static RecordBitrate get() {
		if (sInst == null) {
			sInst = new RecordBitrate();
			sInst.maps.put(key_square, new VideoInfo(2 * 1440 * 1000, 496, 496));
			sInst.maps.put(key_full, new VideoInfo(4800000, 720, 1280));
			sInst.maps.put(key_landscape, new VideoInfo(3360000, 640, 360));
			sInst.maps.put(key_full_add, new VideoInfo(3840000, 720, 640));
		}
		return sInst;
	}

	/**
	 * Writes into the shared instance from get(), whatever instance it is called on. A value of
	 * 1200 becomes 1200 * 1000 * 2.4 = 2,880,000. An exception stops the loop, but bitrates
	 * already written stay.
	 */
	public void parse(JSONObject json) {
		try {
			RecordBitrate rb = RecordBitrate.get();
			String[] keys = new String[]{key_full, key_landscape, key_full_add, key_square};
			for (String key : keys) {
				if (json.has(key)) {
					int bitrate = (int) (json.getInt(key) * 1000 * BIT_DEGREE);
					rb.maps.get(key).bitrate = bitrate;
				}
			}
		} catch (Exception e) {
		}
	}

	public static final class VideoInfo {
		public int bitrate;
		public int width;
		public int height;
		public int fps = 30;
		public int key_i_frame_time_interval = 5;

		public VideoInfo() {}

		public VideoInfo(int bitrate, int width, int height) {
			this.bitrate = bitrate;
			this.width = width;
			this.height = height;
		}

		/**
		 * All three of bitrate, width and height must be positive; fps and the key-frame interval
		 * are not checked.
		 */
		public boolean valid() {
			if (this.bitrate > 0 && width > 0 && height > 0) {
				return true;
			}
			return false;
		}
	}
}
