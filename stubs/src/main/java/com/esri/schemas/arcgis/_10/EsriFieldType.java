/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

public enum EsriFieldType {
	ESRI_FIELD_TYPE_SMALL_INTEGER("esriFieldTypeSmallInteger"),
	ESRI_FIELD_TYPE_INTEGER("esriFieldTypeInteger"),
	ESRI_FIELD_TYPE_SINGLE("esriFieldTypeSingle"),
	ESRI_FIELD_TYPE_DOUBLE("esriFieldTypeDouble"),
	ESRI_FIELD_TYPE_STRING("esriFieldTypeString"),
	ESRI_FIELD_TYPE_DATE("esriFieldTypeDate"),
	ESRI_FIELD_TYPE_OID("esriFieldTypeOID"),
	ESRI_FIELD_TYPE_GEOMETRY("esriFieldTypeGeometry"),
	ESRI_FIELD_TYPE_BLOB("esriFieldTypeBlob"),
	ESRI_FIELD_TYPE_RASTER("esriFieldTypeRaster"),
	ESRI_FIELD_TYPE_GUID("esriFieldTypeGUID"),
	ESRI_FIELD_TYPE_GLOBAL_ID("esriFieldTypeGlobalID"),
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
