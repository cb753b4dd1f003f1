/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class PolygonLabelPlacementDescription implements ILabelPlacementDescription {
	private int type;

	public PolygonLabelPlacementDescription() throws java.io.IOException {
	}

	public int getType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return type;
	}
}
