/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class MapDescription {
	private com.esri.arcgis.carto.ILayerDescriptions vLayerDescriptions;
	private MapExtent vMapArea;
	private com.esri.arcgis.geometry.ISpatialReference vSpatialReference;
	private com.esri.arcgis.system.ITimeValue vTimeValue;
	private com.esri.arcgis.display.IColor vTransparentColor;
	public MapDescription() throws java.io.IOException {
	}

	public com.esri.arcgis.carto.ILayerDescriptions getLayerDescriptions() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vLayerDescriptions;
	}

	public void setLayerDescriptions(ILayerDescriptions a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vLayerDescriptions = (com.esri.arcgis.carto.ILayerDescriptions) (Object) a0;
	}

	public MapExtent getMapArea() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vMapArea;
	}

	public void setMapArea(MapExtent a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vMapArea = a0;
	}

	public com.esri.arcgis.display.IColor getTransparentColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vTransparentColor;
	}

	public void setTransparentColor(com.esri.arcgis.display.IColor a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vTransparentColor = a0;
	}

	public com.esri.arcgis.geometry.ISpatialReference getSpatialReference() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vSpatialReference;
	}

	public void setSpatialReferenceByRef(com.esri.arcgis.geometry.ISpatialReference a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vSpatialReference = a0;
	}

	public void setTimeValueByRef(com.esri.arcgis.system.ITimeValue a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vTimeValue = a0;
	}
}
