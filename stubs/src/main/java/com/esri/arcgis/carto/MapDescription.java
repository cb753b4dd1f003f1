/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class MapDescription {
	private com.esri.arcgis.carto.ILayerDescriptions layerDescriptions;
	private MapExtent mapArea;
	private com.esri.arcgis.geometry.ISpatialReference spatialReference;
	private com.esri.arcgis.system.ITimeValue timeValue;
	private com.esri.arcgis.display.IColor transparentColor;

	/**
	 * All fields, layer descriptions and map area included, stay null until set; unlike
	 * ArcObjects, no COM object is made, so no ArcGIS runtime is needed.
	 */
	public MapDescription() throws java.io.IOException {
	}

	public com.esri.arcgis.carto.ILayerDescriptions getLayerDescriptions() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return layerDescriptions;
	}

	public void setLayerDescriptions(ILayerDescriptions value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		layerDescriptions = (com.esri.arcgis.carto.ILayerDescriptions) (Object) value;
	}

	public MapExtent getMapArea() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return mapArea;
	}

	public void setMapArea(MapExtent value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		mapArea = value;
	}

	public com.esri.arcgis.display.IColor getTransparentColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return transparentColor;
	}

	public void setTransparentColor(com.esri.arcgis.display.IColor value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		transparentColor = value;
	}

	public com.esri.arcgis.geometry.ISpatialReference getSpatialReference() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return spatialReference;
	}

	public void setSpatialReferenceByRef(com.esri.arcgis.geometry.ISpatialReference value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		spatialReference = value;
	}

	public void setTimeValueByRef(com.esri.arcgis.system.ITimeValue value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		timeValue = value;
	}
}
