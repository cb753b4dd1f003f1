/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IGeoFeatureLayer extends IFeatureLayer {

	IFeatureRenderer getRenderer() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	boolean isDisplayAnnotation() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	IAnnotateLayerPropertiesCollection getAnnotationProperties() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
