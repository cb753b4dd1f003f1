/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.display;

public class SimpleFillSymbol implements ISimpleFillSymbol {
	private IColor vColor;
	private ILineSymbol vOutline;
	private int vStyle;
	public SimpleFillSymbol() throws java.io.IOException {
	}

	public int getStyle() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vStyle;
	}

	public void setStyle(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vStyle = a0;
	}

	public IColor getColor() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vColor;
	}

	public void setColor(IColor a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vColor = a0;
	}

	public ILineSymbol getOutline() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return vOutline;
	}

	public void setOutline(ILineSymbol a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		vOutline = a0;
	}
}
