/* Small replacement for JAI and the old Sun image codecs, written from this project's calls: encoding goes to javax.imageio. */
package com.sun.medialib.codec.jiio;

/**
 * Small replacement for the mediaLib class of the same name, written from this project's calls: the
 * native library is never loaded, and the message says so.
 */
public final class Util {
	private Util() {
	}

	public static String getErrorMessage() {
		return "mediaLib native codecs are not available; images are encoded through javax.imageio";
	}
}
