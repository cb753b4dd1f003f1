/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

/** The engine's licence initialisation: the stand-in has no licence to give and refuses. */
public class AoInitialize {
	public AoInitialize() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	/** 0: the product is not available. */
	public int isProductCodeAvailable(int productCode) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return 0;
	}

	/** 0: not initialized. */
	public int initialize(int productCode) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return 0;
	}
}
