/*
 * XORs each char of pre with the chars of flag, cycling through flag, then Base64-encodes the
 * platform-default bytes of the result without line breaks.
 */
package com.garretra.kshare.utils;

import android.util.Base64;

public class QueryEnCode {

	public static final String XOR = "XOR_KEY_PLACEHOLDER";

	public static final String XOR2 = "QT5dIEEKOgYLX14CRwMrJTU/QAdDcn";

	public static String base64_encode_xor(String pre, String flag) {

		char[] flag_char = pre.toCharArray();
		int len = flag_char.length;
		int len_xor = flag.length();
		// 按位循环使用 flag 中的字符做异或
		for (int i = 0, j = 0; i < len && len_xor > 0; i++, j++) {
			// When j reaches the flag length it is reset to 0 before use, so a 3-char flag is
			// applied as chars 0,1,2,0,1,... An empty flag fails the loop test and leaves pre
			// unchanged.
			if (j < len_xor) {
				flag_char[i] ^= flag.charAt(j);
			} else {
				j = 0;
				flag_char[i] ^= flag.charAt(j);
			}
		}
		String tmp = null;
		if (flag_char != null) {
			tmp = new String(flag_char);
			tmp = Base64.encodeToString(tmp.getBytes(), Base64.NO_WRAP);
		}
		return tmp == null ? "" : tmp;
	}

}
