/*
 * Integer geometry type codes 0 to 6, with a converter to the ArcGIS schema geometry type.
 */
package com.zenbetia.define.enums;

import com.esri.schemas.arcgis._10.EsriGeometryType;

public class EnumGeometryType {
	public static final int EnumGeometryNull = 0;
	public static final int EnumGeometryPoint = 1;
	public static final int EnumGeometryMultiPoint = 2;
	public static final int EnumGeometryPolyline = 3;
	public static final int EnumGeometryMultiPolyline = 4;
	public static final int EnumGeometryEnvlope = 5;
	public static final int EnumGeometryPolygon = 6;
	
	/**
	 * Only point, multipoint, polyline and polygon have their own mapping. Null, multi-polyline,
	 * envelope and any unknown code fall to the default, so toEsriGeometryType(5) returns
	 * ESRI_GEOMETRY_POINT.
	 */
	public static EsriGeometryType toEsriGeometryType(int val)
	{
		switch(val)
		{
		case EnumGeometryPoint:
			return EsriGeometryType.ESRI_GEOMETRY_POINT;
		case EnumGeometryMultiPoint:
			return EsriGeometryType.ESRI_GEOMETRY_MULTIPOINT;
		case EnumGeometryPolyline:
			return EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
		case EnumGeometryPolygon:
			return EsriGeometryType.ESRI_GEOMETRY_POLYGON;
		default:
			return EsriGeometryType.ESRI_GEOMETRY_POINT;
		}
	}
}
