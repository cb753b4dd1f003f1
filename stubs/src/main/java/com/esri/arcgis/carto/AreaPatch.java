/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class AreaPatch {
	public AreaPatch() throws java.io.IOException {
	}
}
