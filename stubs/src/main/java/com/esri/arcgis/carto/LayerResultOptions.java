/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class LayerResultOptions implements ILayerResultOptions {
	private com.esri.arcgis.geodatabase.IGeometryResultOptions geometryResultOptions;
	private boolean includeGeometry;

	/**
	 * Geometry stays excluded until set; no COM object or ArcGIS runtime, unlike ArcObjects.
	 */
	public LayerResultOptions() throws java.io.IOException {
	}

	public void setIncludeGeometry(boolean value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		includeGeometry = value;
	}

	public com.esri.arcgis.geodatabase.IGeometryResultOptions getGeometryResultOptions() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return geometryResultOptions;
	}

	public void setGeometryResultOptionsByRef(com.esri.arcgis.geodatabase.IGeometryResultOptions value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		geometryResultOptions = value;
	}
}
