package com.zenbetia.engine.util;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * 字符集工具.
 */
public class CharsetUtil {

	private static final Charset GB2312 = Charset.forName("GB2312");

	/**
	 * Whether the text holds a GB2312 character beyond ASCII (a Chinese character or symbol).
	 * Null gives false.
	 */
	public static boolean haveGB2312(String text) {
		if (text == null) {
			return false;
		}
		CharsetEncoder encoder = GB2312.newEncoder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c > 0x7f && encoder.canEncode(c)) {
				return true;
			}
		}
		return false;
	}
}
