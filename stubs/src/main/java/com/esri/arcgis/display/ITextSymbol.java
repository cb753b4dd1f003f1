/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public interface ITextSymbol extends ISymbol {

	IColor getColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setColor(IColor color) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getSize() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setSize(double size) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getAngle() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setAngle(double angle) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.support.ms.stdole.Font getFont() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setFont(com.esri.arcgis.support.ms.stdole.Font font) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	String getText() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setText(String text) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getHorizontalAlignment() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setHorizontalAlignment(int horizontalAlignment) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getVerticalAlignment() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setVerticalAlignment(int verticalAlignment) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
