package com.zenbetia.server.config;

/**
 * Image encoding settings. There are no native encoders here, so both are off.
 */
public class JAIInfoImpl implements JAIInfo {

	private boolean pngAcceleration = false;
	private boolean jpegAcceleration = false;

	public boolean isPngAcceleration() {
		return pngAcceleration;
	}

	public boolean isJpegAcceleration() {
		return jpegAcceleration;
	}
}
