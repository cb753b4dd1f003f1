/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.support.ms.stdole;

public class StdFont implements Font {
	private boolean vBold;
	private boolean vItalic;
	private String vName;
	private long vSize;
	private short vWeight;
	public StdFont() throws java.io.IOException {
	}

	public boolean isBold() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return getBold();
	}

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vName;
	}

	public void setName(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vName = a0;
	}

	public boolean getBold() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vBold;
	}

	public void setBold(boolean a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vBold = a0;
	}

	public boolean getItalic() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vItalic;
	}

	public void setItalic(boolean a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vItalic = a0;
	}

	public void setSize(long a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vSize = a0;
	}

	public short getWeight() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vWeight;
	}
}
