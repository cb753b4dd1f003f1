/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class MosaicLayer implements ILayer {
	private double vMaximumScale;
	private double vMinimumScale;
	private String vName;
	private boolean vVisible;
	public MosaicLayer() throws java.io.IOException {
	}

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vName;
	}

	public void setName(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vName = a0;
	}

	public boolean isVisible() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vVisible;
	}

	public void setVisible(boolean a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vVisible = a0;
	}

	public double getMinimumScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vMinimumScale;
	}

	public double getMaximumScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vMaximumScale;
	}
}
