package com.garretra.kshare.lyric;

import java.util.List;

public final class LyricTagParser {

	/**
	 * 解析lyricLines里的标签行（形如 [key:value] 或 [key]），写入 tags。
	 * 只会修改外部传入的 tags；不会对 lyricLines 做任何删除/修改。
	 * <p>
	 * 判定规则：
	 * - 行首必须以 '[' 起始，否则视为非标签行
	 * - 允许连续多个 [k] 或 [k:v]
	 * - key 首字符必须 A-Z/a-z 或 '_'，否则停止解析当前行
	 */
	public void parse(List<String> lyricLines, LyricTags tags) {
		if (lyricLines == null || tags == null) return;

		for (String line : lyricLines) {
			if (line == null) continue;

			// The LineResult is discarded; only the writes to tags matter here.
			consumeHeadTagsFromLine(line, tags);
		}
	}

	private static final class LineResult {
		private final boolean hadAnyTag;      // 该行是否读取到任意标签
		private final String remainder;       // 标签之后内容

		LineResult(boolean hadAnyTag, String remainder) {
			this.hadAnyTag = hadAnyTag;
			this.remainder = remainder;
		}
	}

	/**
	 * 消费 line 中行首的标签（含 trim）
	 * - 支持 [k]、[k:v]，且允许紧跟多个标签
	 * - 解析到的 k/v 写入 tags
	 * - 返回 remainder（标签之后的内容）
	 *
	 * 注意：
	 * - 如果一个标签都没解析到（包括“首字符非 '['”），返回 hadAnyTag=false，remainder=原 line（不做消费）
	 * - 如果解析到标签：返回 remainder = 标签之后的剩余内容
	 */
	private LineResult consumeHeadTagsFromLine(String line, LyricTags tags) {
		if (line == null) return new LineResult(false, null);

		// Leading whitespace is dropped first, so "  [ti:x]" still counts as a tag line.
		String s = trim(line);
		if (s.isEmpty() || s.charAt(0) != '[') {
			// 首字符不是 '[' 直接不是标签行
			return new LineResult(false, line);
		}

		int len = s.length();
		int pos = 0;
		boolean anyTag = false;

		while (pos < len && s.charAt(pos) == '[') {
			int p = pos + 1;
			int end = indexOfChar(s, ']', p);
			// 找不到 ']' 时以行尾作为标签结束
			if (end < 0) end = len;

			String key = "";
			String value = "";

			if (p < end) {
				// Only the first colon before ']' splits, so "[t:01:02]" gives key "t" and value
				// "01:02".
				int colon = indexOfChar(s, ':', p, end);
				if (colon >= 0) {
					key = trim(s.substring(p, colon));
					value = trim(s.substring(colon + 1, end));
				} else {
					key = trim(s.substring(p, end));
					value = "";
				}
			}

			// An empty key, as in "[]", ends the line. So does a first character that is not a
			// letter or underscore, as in "[00:12.50]". Tags stored from earlier brackets on the
			// same line remain in tags.
			if (key.isEmpty() || !isAlphaOrUnderscore(key.charAt(0))) {
				// 首字符非法 -> 终止，不保留该标签
				break;
			}

			tags.set(key, value);
			anyTag = true;

			// move pos to after ']' if present
			pos = (end < len ? end + 1 : end);

			// skip spaces
			while (pos < len && isSpace(s.charAt(pos))) pos++;

			// 下一段不是以 '[' 开始则停止
			if (pos >= len || s.charAt(pos) != '[') break;
		}

		// The original line is returned untrimmed when nothing was stored.
		if (!anyTag) return new LineResult(false, line);

		// The remainder is cut from the trimmed string, so it never ends in whitespace.
		String rem = pos < len ? s.substring(pos) : "";
		return new LineResult(anyTag, rem);
	}

	// ===== helpers =====

	private static String trim(String s) {
		if (s == null) return "";
		int a = 0, b = s.length() - 1;
		while (a <= b && isSpace(s.charAt(a))) a++;
		while (b >= a && isSpace(s.charAt(b))) b--;
		return (a > b) ? "" : s.substring(a, b + 1);
	}

	private static boolean isSpace(char c) {
		return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\u3000' || Character.isWhitespace(c);
	}

	private static int indexOfChar(String s, char ch, int from) {
		for (int i = from, n = s.length(); i < n; i++) {
			if (s.charAt(i) == ch) return i;
		}
		return -1;
	}

	/**
	 * Searches [from, to); to is exclusive.
	 */
	private static int indexOfChar(String s, char ch, int from, int to) {
		for (int i = from; i < to; i++) {
			if (s.charAt(i) == ch) return i;
		}
		return -1;
	}

	private static boolean isAlphaOrUnderscore(char c) {
		// ASCII only, so keys starting with a CJK character or a digit are rejected.
		return (c == '_') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
	}
}
