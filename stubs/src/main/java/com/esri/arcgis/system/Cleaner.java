/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

/** Releases an engine object at once; this stand-in's objects hold nothing outside the JVM to free. */
public class Cleaner {
	public static void release(Object o) {
	}
}
