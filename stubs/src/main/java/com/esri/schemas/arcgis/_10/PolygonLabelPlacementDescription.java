/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public class PolygonLabelPlacementDescription {
	private EsriServerPolygonLabelPlacementType type;

	public EsriServerPolygonLabelPlacementType getType() {
		return type;
	}

	public void setType(EsriServerPolygonLabelPlacementType value) {
		type = value;
	}
}
