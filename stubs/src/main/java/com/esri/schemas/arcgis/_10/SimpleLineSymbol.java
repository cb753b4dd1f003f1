/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class SimpleLineSymbol extends LineSymbol {
	private EsriSimpleLineStyle vStyle;

	public EsriSimpleLineStyle getStyle() {
		return vStyle;
	}

	public void setStyle(EsriSimpleLineStyle a0) {
		vStyle = a0;
	}
}
