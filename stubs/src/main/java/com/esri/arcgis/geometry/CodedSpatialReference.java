/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geometry;

/** The stand-in's spatial reference: a code and nothing else; its text form is empty. */
class CodedSpatialReference implements ISpatialReference, IESRISpatialReference {
	private final int code;

	CodedSpatialReference(int code) {
		this.code = code;
	}

	public int getFactoryCode() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return code;
	}

	public void exportToESRISpatialReference(String[] text, int[] bytes) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		text[0] = "";
	}
}
