package com.zenbetia.geometry.reader;

/**
 * Type of one part of a multi-part shape, by its OGC geometry type code (1 point ... 7
 * collection).
 */
enum PartType {
    POINT(1), LINESTRING(2), POLYGON(3), MULTIPOINT(4), MULTILINESTRING(5), MULTIPOLYGON(6),
    GEOMETRYCOLLECTION(7);

    private final int code;

    PartType(int code) {
        this.code = code;
    }

    /**
     * An unknown code gives null.
     */
    public static PartType fromCode(int code) {
        for (PartType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return null;
    }
}
