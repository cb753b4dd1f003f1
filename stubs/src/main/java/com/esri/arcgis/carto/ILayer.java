/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

/**
 * Lacks the scale setters ArcObjects ILayer has, so scales are read-only.
 */
public interface ILayer {

	String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setName(String name) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	boolean isVisible() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setVisible(boolean visible) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getMinimumScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getMaximumScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
