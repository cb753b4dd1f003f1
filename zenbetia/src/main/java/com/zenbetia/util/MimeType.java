package com.zenbetia.util;

import java.net.URLConnection;

/**
 * Content types of uploaded files, by file extension.
 */
public class MimeType {

	/**
	 * ext is an extension with or without its dot (".zip", "zip"); unknown ones give
	 * application/octet-stream.
	 */
	public static String getContentTypeByExt(String ext) {
		String type = URLConnection.getFileNameMap().getContentTypeFor(ext.startsWith(".") ? "f" + ext : "f." + ext);
		return type == null ? "application/octet-stream" : type;
	}
}
