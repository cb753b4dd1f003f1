/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.interop;

import java.io.IOException;

/** The engine's error, an IOException as the callers catch it. */
public class AutomationException extends IOException {
	private static final long serialVersionUID = 1L;

	public AutomationException(String message) {
		super(message);
	}
}
