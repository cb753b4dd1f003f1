/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public interface ITextSymbol extends ISymbol {

	IColor getColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setColor(IColor a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getSize() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setSize(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	double getAngle() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setAngle(double a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	com.esri.arcgis.support.ms.stdole.Font getFont() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setFont(com.esri.arcgis.support.ms.stdole.Font a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	String getText() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setText(String a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getHorizontalAlignment() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setHorizontalAlignment(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	int getVerticalAlignment() throws java.io.IOException, com.esri.arcgis.interop.AutomationException;

	void setVerticalAlignment(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException;
}
