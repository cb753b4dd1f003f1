package com.zenbetia.engine.util.common;

import java.io.File;
import java.net.URI;

/**
 * 路径工具.
 */
public class PathUtil {

	/**
	 * The file path a map file names: a "file:" URL becomes its path, and either kind of slash
	 * becomes this system's separator. Null stays null.
	 */
	public static String fakePathToReal(String path) {
		if (path == null) {
			return null;
		}
		String real = path.trim();
		if (real.toLowerCase().startsWith("file:")) {
			try {
				real = new File(URI.create(real.replace(" ", "%20").replace('\\', '/'))).getPath();
			} catch (IllegalArgumentException e) {
				real = real.substring("file:".length());
			}
		}
		return real.replace('\\', File.separatorChar).replace('/', File.separatorChar);
	}
}
