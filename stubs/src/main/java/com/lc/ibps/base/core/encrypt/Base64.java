// Stand-in for the platform's Base64 helper (base.core; not part of this project).
package com.lc.ibps.base.core.encrypt;

import java.io.UnsupportedEncodingException;

/**
 * 字符串的 Base64 编码/解码（按给定字符集）。
 */
public final class Base64 {

	private Base64() {
	}

	public static String encodeBase64(String str, String charset) throws UnsupportedEncodingException {
		if (str == null) {
			return null;
		}
		return java.util.Base64.getEncoder().encodeToString(str.getBytes(charset));
	}

	public static String decodeBase64(String str, String charset) throws UnsupportedEncodingException {
		if (str == null) {
			return null;
		}
		return new String(java.util.Base64.getMimeDecoder().decode(str.trim()), charset);
	}
}
