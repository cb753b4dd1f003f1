/* Plain stand-in for the ESRI REST schema types, written from this project's calls. */
package com.esri.schemas.arcgis._10;

import javax.xml.bind.annotation.XmlEnumValue;

public enum EsriMapCacheStorageFormat {
	@XmlEnumValue("esriMapCacheStorageModeExploded")
	ESRI_MAP_CACHE_STORAGE_MODE_EXPLODED("esriMapCacheStorageModeExploded"),
	@XmlEnumValue("esriMapCacheStorageModeCompact")
	ESRI_MAP_CACHE_STORAGE_MODE_COMPACT("esriMapCacheStorageModeCompact"),
	@XmlEnumValue("esriMapCacheStorageModeCompactV2")
	ESRI_MAP_CACHE_STORAGE_MODE_COMPACTV2("esriMapCacheStorageModeCompactV2");

	private final String value;

	EsriMapCacheStorageFormat(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static EsriMapCacheStorageFormat fromValue(String v) {
		for (EsriMapCacheStorageFormat c : values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}
