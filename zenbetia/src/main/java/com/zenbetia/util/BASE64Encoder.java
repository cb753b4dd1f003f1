package com.zenbetia.util;

import java.util.Base64;

/**
 * Base64 text of binary values (legend images, blob columns, password digests), on one line.
 */
public class BASE64Encoder {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
