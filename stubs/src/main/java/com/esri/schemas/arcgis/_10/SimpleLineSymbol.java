/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class SimpleLineSymbol extends LineSymbol {
	private EsriSimpleLineStyle style;

	public EsriSimpleLineStyle getStyle() {
		return style;
	}

	public void setStyle(EsriSimpleLineStyle value) {
		style = value;
	}
}
