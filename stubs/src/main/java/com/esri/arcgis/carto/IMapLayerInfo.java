/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IMapLayerInfo extends IMapTableInfo {

	double getMaxScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getMinScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getParentLayerID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.system.ILongArray getSubLayers() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	boolean isComposite() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	boolean isFeatureLayer() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
