/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class PolygonLabelPlacementDescription {
	private EsriServerPolygonLabelPlacementType vType;

	public EsriServerPolygonLabelPlacementType getType() {
		return vType;
	}

	public void setType(EsriServerPolygonLabelPlacementType a0) {
		vType = a0;
	}
}
