/*
 * Collects .lrc tag pairs under lower-cased keys in insertion order, and updates the lyric origin
 * whenever an x-origin or x_origin tag is set; getOrigin reads that result.
 */
package com.garretra.kshare.lyric;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * .lrc文件标签
 */
public final class LyricTags {
	private final LinkedHashMap<String, String> store = new LinkedHashMap<>();
	private LyricOrigin origin = LyricOrigin.Unknown;

	public void set(String key, String value) {
		if (key == null) return;
		// Locale.ROOT keeps lower-casing independent of the device locale, and a null value is
		// stored as empty, so a present key never maps to null.
		store.put(key.toLowerCase(Locale.ROOT), value == null ? "" : value);
		if ("x-origin".equalsIgnoreCase(key) || "x_origin".equalsIgnoreCase(key)) {
			updateOrigin(value);
		}
	}

	private void updateOrigin(String value) {
		if (value == null) { origin = LyricOrigin.Unknown; return; }
		String v = value.toLowerCase(Locale.ROOT).trim();
		// Case and surrounding spaces are ignored, e.g. " KRC " gives KRC; any other value resets
		// to Unknown, so a later origin tag overrides an earlier one.
		switch (v) {
			case "krc": origin = LyricOrigin.KRC; break;
			case "lrc": origin = LyricOrigin.LRC; break;
			default: origin = LyricOrigin.Unknown; break;
		}
	}

	private Map<String, String> getAll() {
		return store;
	}

	private String get(String key) {
		return key == null ? null : store.get(key.toLowerCase(Locale.ROOT));
	}

	// ===== 常用 tag =====

	/** [offset:ms] 偏移（可正可负），单位通常为毫秒 */
	private Integer getOffsetMs() {
		String v = get("offset");
		if (v == null) return null;
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * [kuwo:xxxx] 加密数字
	 * @return 按八进制解析，失败时按十进制解析；都失败返回 null
	 */
	private Integer getKuwoKeyDec() {
		String v = get("kuwo");
		if (v == null) return null;
		try {
			// Octal is tried first: "17" gives 15, while "19" fails as octal and falls back to
			// decimal 19.
			return Integer.valueOf(v.trim(), 8);
		} catch (Exception ignored) {
			try {
				return Integer.valueOf(v.trim());
			} catch (Exception ignored2) {
				return null;
			}
		}
	}


	// 原产地
	public enum LyricOrigin {
		/**
		 * 未知
		 */
		Unknown,
		/**
		 * KRC歌词
		 */
		KRC,
		/**
		 * 常规LRC歌词
		 */
		LRC,
		/**
		 * 兼容保留
		 */
		Reserved
	}

	public LyricOrigin getOrigin() {
		return origin;
	}
}
