/*
 * Maps an Esri spatial relationship name such as "esriSpatialRelWithin" to the matching
 * SpatialFilterType, defaulting to INTERSECTS.
 */
package com.zenbetia.engine.arcgis;

import com.zenbetia.engine.carto.SpatialFilterType;

public class SpatialFilterTypeUtil {
    /**
     * Matching is exact and case-sensitive; comparing from the literal side makes a null value
     * fall through to INTERSECTS instead of throwing.
     */
    public static SpatialFilterType fromEsriSpatialRel(String value) {
        SpatialFilterType type = SpatialFilterType.INTERSECTS;
        if ("esriSpatialRelContains".equals(value)) {
            type = SpatialFilterType.CONTAINS;
        } else if ("esriSpatialRelCrosses".equals(value)) {
            type = SpatialFilterType.CROSSES;
        } else if ("esriSpatialRelEnvelopeIntersects".equals(value)) {
            type = SpatialFilterType.INTERSECTS_ENVELOPE;
        } else if ("esriSpatialRelIndexIntersects".equals(value)) {
            type = SpatialFilterType.INTERSECTS_INDEX;
        } else if ("esriSpatialRelOverlaps".equals(value)) {
            type = SpatialFilterType.OVERLAPS;
        } else if ("esriSpatialRelTouches".equals(value)) {
            type = SpatialFilterType.TOUCHES;
        } else if ("esriSpatialRelWithin".equals(value)) {
            type = SpatialFilterType.WITHIN;
        } else {
            type = SpatialFilterType.INTERSECTS;
        }
        return type;
    }
}
