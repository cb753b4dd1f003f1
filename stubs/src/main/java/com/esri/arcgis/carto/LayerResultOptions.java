/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class LayerResultOptions implements ILayerResultOptions {
	private com.esri.arcgis.geodatabase.IGeometryResultOptions vGeometryResultOptions;
	private boolean vIncludeGeometry;
	public LayerResultOptions() throws java.io.IOException {
	}

	public boolean isIncludeGeometry() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vIncludeGeometry;
	}

	public void setIncludeGeometry(boolean a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vIncludeGeometry = a0;
	}

	public com.esri.arcgis.geodatabase.IGeometryResultOptions getGeometryResultOptions() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vGeometryResultOptions;
	}

	public void setGeometryResultOptionsByRef(com.esri.arcgis.geodatabase.IGeometryResultOptions a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vGeometryResultOptions = a0;
	}
}
