/* Small replacement for JAI and the old Sun image codecs, written from this project's calls: encoding goes to javax.imageio. */
package com.sun.media.imageioimpl.common;

/**
 * Small replacement for the JAI Image I/O class of the same name, written from this project's
 * calls: there is no native codec library here.
 */
public final class PackageUtil {
	private PackageUtil() {
	}

	public static boolean isCodecLibAvailable() {
		return false;
	}
}
