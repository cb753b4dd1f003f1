/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.carto;

public class MosaicLayer implements ILayer {
	private double maximumScale;
	private double minimumScale;
	private String name;
	private boolean visible;

	public MosaicLayer() throws java.io.IOException {
	}

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return name;
	}

	public void setName(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		name = value;
	}

	public boolean isVisible() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return visible;
	}

	public void setVisible(boolean value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		visible = value;
	}

	/**
	 * Nothing here sets either scale limit, so both stay 0, which in ArcGIS means no limit.
	 */
	public double getMinimumScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return minimumScale;
	}

	public double getMaximumScale() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return maximumScale;
	}
}
