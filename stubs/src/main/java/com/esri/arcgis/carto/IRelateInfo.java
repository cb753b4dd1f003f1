/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public interface IRelateInfo {

	String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getRelatedTableID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getRelationshipID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
