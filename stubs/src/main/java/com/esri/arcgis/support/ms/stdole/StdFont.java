/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.support.ms.stdole;

public class StdFont implements Font {
	private boolean bold;
	private boolean italic;
	private String name;
	private long size;
	private short weight;

	public StdFont() throws java.io.IOException {
	}

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return name;
	}

	public void setName(String value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		name = value;
	}

	public boolean getBold() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return bold;
	}

	public void setBold(boolean value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		bold = value;
	}

	public boolean getItalic() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return italic;
	}

	public void setItalic(boolean value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		italic = value;
	}

	public void setSize(long value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		size = value;
	}

	public short getWeight() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return weight;
	}
}
