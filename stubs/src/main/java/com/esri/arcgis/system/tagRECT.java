/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

/** A pixel rectangle. */
public class tagRECT {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
