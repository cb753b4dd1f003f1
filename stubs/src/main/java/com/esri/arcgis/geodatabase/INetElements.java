/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

public interface INetElements {

	int getEID(int a0, int a1, int a2, int a3) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	boolean isValidElement(int a0, int a1) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void queryIDs(int a0, int a1, int[] a2, int[] a3, int[] a4) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
