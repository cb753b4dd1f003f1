/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.support.ms.stdole;

public interface Font {

	String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setName(String name) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	boolean getBold() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setBold(boolean bold) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	boolean getItalic() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setItalic(boolean italic) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setSize(long size) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	short getWeight() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
