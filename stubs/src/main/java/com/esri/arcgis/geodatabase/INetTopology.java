/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface INetTopology {

	int getAdjacentEdgeCount(int junctionEid) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void getAdjacentEdges(int junctionEid, int index, int[] edgeEid, boolean[] reverse) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void getAdjacentEdges(int junctionEid, int index, int[] edgeEid, int[] reverse) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void getFromToJunctionEIDs(int edgeEid, int[] fromEid, int[] toEid) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
