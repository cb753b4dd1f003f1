/*
 * Maps between ArcGIS names or enum values and integer codes: geometry type names to codes and
 * codes back to EsriGeometryType, integer field-type codes to EsriFieldType, and
 * spatial-relationship names to codes. Name matching ignores case. Null, empty or unrecognised
 * input falls back to a default (1, point or string) and never throws.
 */
package com.zenbetia.util;

import com.esri.schemas.arcgis._10.EsriFieldType;
import com.esri.schemas.arcgis._10.EsriGeometryType;

public class EsriObjectUtil {

    /**
     * 把EsriGeometryType英文字符串转化为Int
     * 
     * @param str
     * @return
     */
    public static int parseEsriGeometryType(String str) {
        // Codes are point 1, multipoint 2, polyline 3, envelope 5 and polygon 6. Null, empty and
        // unknown names also give 1, so a result of 1 does not prove the input named a point.
        if (str == null || str.length() == 0) {
            return 1;
        }
        else if (str.equalsIgnoreCase("esriGeometryPoint")) {
            return 1;
        }
        else if (str.equalsIgnoreCase("esriGeometryMultipoint")) {
            return 2;
        }
        else if (str.equalsIgnoreCase("esriGeometryPolyline")) {
            return 3;
        }
        else if (str.equalsIgnoreCase("esriGeometryPolygon")) {
            // Polygon is 6, not 4. toEsriGeometryTypeResponse uses the same numbering, so the five
            // names round-trip through the two methods.
            return 6;
        }
        else if (str.equalsIgnoreCase("esriGeometryEnvelope"))
            return 5;

        return 1;
    }

    /**
     * 把Point,LineString,Polygon等整型转化为EsriGeometryType枚举类型
     * 
     * @param geoType
     * @return
     */
    public static EsriGeometryType toEsriGeometryTypeResponse(int geoType) {
        // Unknown codes fall back to point.
        EsriGeometryType retEnum = EsriGeometryType.ESRI_GEOMETRY_POINT;
        if (geoType == 1) {
            retEnum = EsriGeometryType.ESRI_GEOMETRY_POINT;
        }
        else if (geoType == 2) {
            retEnum = EsriGeometryType.ESRI_GEOMETRY_MULTIPOINT;
        }
        else if (geoType == 3) {
            retEnum = EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
        }
        else if (geoType == 6) {
            retEnum = EsriGeometryType.ESRI_GEOMETRY_POLYGON;
        }
        else if (geoType == 5) {
            retEnum = EsriGeometryType.ESRI_GEOMETRY_ENVELOPE;
        }
        return retEnum;
    }

    /**
     * 把字段类型整型转化为EsriFieldType枚举类型
     * 
     * @param fieldType
     * @return
     */

    public static EsriFieldType toEsriFieldTypeResponse(int fieldType) {
        // The string default covers code 1 and any code not listed below, such as 2 or 11.
        EsriFieldType fieldTypeEsri = EsriFieldType.ESRI_FIELD_TYPE_STRING;

        switch (fieldType) {
            // Codes 8, 9 and 10 map to date; 6, 7 and 13 to double; 4 and 5 to integer; 3 to small
            // integer; and 12 to blob.
            case 8:
            case 9:
            case 10: {
                fieldTypeEsri = EsriFieldType.ESRI_FIELD_TYPE_DATE;
                break;
            }
            case 7:
            case 13:
            case 6: {
                fieldTypeEsri = EsriFieldType.ESRI_FIELD_TYPE_DOUBLE;
                break;
            }
            case 12: {
                fieldTypeEsri = EsriFieldType.ESRI_FIELD_TYPE_BLOB;
                break;
            }
            case 4: {
                fieldTypeEsri = EsriFieldType.ESRI_FIELD_TYPE_INTEGER;
                break;
            }
            case 5: {
                fieldTypeEsri = EsriFieldType.ESRI_FIELD_TYPE_INTEGER;
                break;
            }
            case 3: {
                fieldTypeEsri = EsriFieldType.ESRI_FIELD_TYPE_SMALL_INTEGER;
                break;
            }
            // Case 1 is last, so the missing break has no effect; it sets the same value as the
            // default.
            case 1: {
                fieldTypeEsri = EsriFieldType.ESRI_FIELD_TYPE_STRING;
            }
        }
        return fieldTypeEsri;
    }

    /**
     * 把EsriSpatialRelEnum轉化爲整型
     * 
     * @param str
     * @return
     */
    public static int parseEsriSpatialRelEnum(String str) {
        // Index intersects, envelope intersects and plain intersects all collapse to 1, which is
        // also the result for null, empty or unknown names, so a 1 cannot tell these apart. The
        // other codes are contains 2, crosses 3, overlaps 4, touches 5 and within 6.
        if (str == null || str.length() == 0) {
            return 1;
        }
        else if (str.equalsIgnoreCase("esriSpatialRelIndexIntersects")) {
            return 1;
        }
        else if (str.equalsIgnoreCase("esriSpatialRelContains")) {
            return 2;
        }
        else if (str.equalsIgnoreCase("esriSpatialRelCrosses")) {
            return 3;
        }
        else if (str.equalsIgnoreCase("esriSpatialRelEnvelopeIntersects")) {
            return 1;
        }
        else if (str.equalsIgnoreCase("esriSpatialRelIntersects")) {
            return 1;
        }
        else if (str.equalsIgnoreCase("esriSpatialRelOverlaps")) {
            return 4;
        }
        else if (str.equalsIgnoreCase("esriSpatialRelTouches")) {
            return 5;

        }
        else if (str.equalsIgnoreCase("esriSpatialRelWithin")) {
            return 6;

        }
        return 1;
    }
}
