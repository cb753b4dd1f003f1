/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

/** Starting the engine: nothing to start in the stand-in. */
public class EngineInitializer {
	public static void initializeEngine() {
	}
}
