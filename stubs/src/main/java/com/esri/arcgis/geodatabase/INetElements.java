/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface INetElements {

	int getEID(int classId, int featureId, int subId, int elementType) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	boolean isValidElement(int eid, int elementType) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void queryIDs(int eid, int elementType, int[] classId, int[] featureId, int[] subId) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
