/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class SimpleFillSymbol extends FillSymbol {
	private EsriSimpleFillStyle vStyle;

	public EsriSimpleFillStyle getStyle() {
		return vStyle;
	}

	public void setStyle(EsriSimpleFillStyle a0) {
		vStyle = a0;
	}
}
