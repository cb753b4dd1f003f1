/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface INetTopology {

	int getAdjacentEdgeCount(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void getAdjacentEdges(int a0, int a1, int[] a2, boolean[] a3) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void getAdjacentEdges(int a0, int a1, int[] a2, int[] a3) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void getFromToJunctionEIDs(int a0, int[] a1, int[] a2) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
