package com.zenbetia.util.convert;

import java.nio.charset.StandardCharsets;

public class ConvertString {

	/**
	 * Text of a hex string, two digits a byte ("58" gives "X"), read as UTF-8.
	 */
	public static String toStringHex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
