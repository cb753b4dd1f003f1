package com.zenbetia.server.config;

/**
 * Image encoding settings: whether the native PNG and JPEG encoders may be used.
 */
public interface JAIInfo {

	boolean isPngAcceleration();

	boolean isJpegAcceleration();
}
