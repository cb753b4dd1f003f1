/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EsriFieldType {
	@XmlEnumValue("esriFieldTypeSmallInteger")
	ESRI_FIELD_TYPE_SMALL_INTEGER("esriFieldTypeSmallInteger"),
	@XmlEnumValue("esriFieldTypeInteger")
	ESRI_FIELD_TYPE_INTEGER("esriFieldTypeInteger"),
	@XmlEnumValue("esriFieldTypeSingle")
	ESRI_FIELD_TYPE_SINGLE("esriFieldTypeSingle"),
	@XmlEnumValue("esriFieldTypeDouble")
	ESRI_FIELD_TYPE_DOUBLE("esriFieldTypeDouble"),
	@XmlEnumValue("esriFieldTypeString")
	ESRI_FIELD_TYPE_STRING("esriFieldTypeString"),
	@XmlEnumValue("esriFieldTypeDate")
	ESRI_FIELD_TYPE_DATE("esriFieldTypeDate"),
	@XmlEnumValue("esriFieldTypeOID")
	ESRI_FIELD_TYPE_OID("esriFieldTypeOID"),
	@XmlEnumValue("esriFieldTypeGeometry")
	ESRI_FIELD_TYPE_GEOMETRY("esriFieldTypeGeometry"),
	@XmlEnumValue("esriFieldTypeBlob")
	ESRI_FIELD_TYPE_BLOB("esriFieldTypeBlob"),
	@XmlEnumValue("esriFieldTypeRaster")
	ESRI_FIELD_TYPE_RASTER("esriFieldTypeRaster"),
	@XmlEnumValue("esriFieldTypeGUID")
	ESRI_FIELD_TYPE_GUID("esriFieldTypeGUID"),
	@XmlEnumValue("esriFieldTypeGlobalID")
	ESRI_FIELD_TYPE_GLOBAL_ID("esriFieldTypeGlobalID"),
	@XmlEnumValue("esriFieldTypeXML")
	ESRI_FIELD_TYPE_XML("esriFieldTypeXML");

	private final String value;

	EsriFieldType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static EsriFieldType fromValue(String v) {
		for (EsriFieldType c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
