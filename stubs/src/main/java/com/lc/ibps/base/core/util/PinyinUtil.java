// Stand-in for the platform's pinyin helper (base.core; not part of this project).
package com.lc.ibps.base.core.util;

import java.nio.charset.Charset;

/**
 * 拼音首字母：按 GB2312 一级汉字（按拼音排序）的区位码区间求首字母；
 * ASCII 字符原样保留（字母转小写），其他字符（二级汉字等）保留原字符。
 */
public final class PinyinUtil {

	/** 各首字母在 GB2312 一级汉字中的起始区位码 */
	private static final int[] SECTION_START = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };

	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o',
			'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	private static final Charset GB2312 = Charset.forName("GB2312");

	private PinyinUtil() {
	}

	public static String getPinYinHeadChar(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < 128) {
				if (!Character.isWhitespace(c)) {
					sb.append(Character.toLowerCase(c));
				}
				continue;
			}
			sb.append(headChar(c));
		}
		return sb.toString();
	}

	private static char headChar(char c) {
		byte[] bytes = String.valueOf(c).getBytes(GB2312);
		if (bytes.length != 2) {
			return c;
		}
		int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
		for (int i = 0; i < LETTERS.length; i++) {
			if (code >= SECTION_START[i] && code < SECTION_START[i + 1]) {
				return LETTERS[i];
			}
		}
		return c;
	}
}
