/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EsriSimpleFillStyle {
	@XmlEnumValue("esriSFSSolid")
	ESRI_SFS_SOLID("esriSFSSolid"),
	@XmlEnumValue("esriSFSNull")
	ESRI_SFS_NULL("esriSFSNull"),
	@XmlEnumValue("esriSFSHorizontal")
	ESRI_SFS_HORIZONTAL("esriSFSHorizontal"),
	@XmlEnumValue("esriSFSVertical")
	ESRI_SFS_VERTICAL("esriSFSVertical"),
	@XmlEnumValue("esriSFSForwardDiagonal")
	ESRI_SFS_FORWARD_DIAGONAL("esriSFSForwardDiagonal"),
	@XmlEnumValue("esriSFSBackwardDiagonal")
	ESRI_SFS_BACKWARD_DIAGONAL("esriSFSBackwardDiagonal"),
	@XmlEnumValue("esriSFSCross")
	ESRI_SFS_CROSS("esriSFSCross"),
	@XmlEnumValue("esriSFSDiagonalCross")
	ESRI_SFS_DIAGONAL_CROSS("esriSFSDiagonalCross");

	private final String value;

	EsriSimpleFillStyle(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static EsriSimpleFillStyle fromValue(String v) {
		for (EsriSimpleFillStyle c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
