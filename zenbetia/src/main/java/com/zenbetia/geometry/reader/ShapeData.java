/*
 * Holds one shape's decoded fields while they are filled in through setters and read back through
 * getters; nothing checks that numPoints matches the length of points or that the part arrays
 * agree with each other. hasZ and hasM are derived from the flags byte rather than stored
 * separately.
 */
package com.zenbetia.geometry.reader;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;

/**
 * A data class to temporarily hold Shape data
 */
final class ShapeData {
    private int shapeType;
    private byte flags;
    private Coordinate[] points;
    private int numPoints;
    private TypedIntPair[] parts;
    private IntPair[] partRanges;
    private CoordinateSequence[] sequences;


    public final int getShapeType() {
        return shapeType;
    }

    public final void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public final void setFlags(byte flags) {
        this.flags = flags;
    }

    public final boolean hasZ() {
        // Tests bit 0x08, so flags 0x18 gives true here and in hasM, while 0x08 alone gives true
        // only here.
        if ((flags & 0x08) == 0x08) {
            return true;
        }
        return false;
    }

    public final boolean hasM() {
        if ((flags & 0x10) == 0x10) {
            return true;
        }
        return false;
    }

    public final int getNumPoints() {
        return numPoints;
    }

    public final void setNumPoints(int numPoints) {
        this.numPoints = numPoints;
    }

    public final Coordinate[] getPoints() {
        return points;
    }

    /**
     * The array is kept by reference, so later changes by the caller show through getPoints.
     */
    public final void setPoints(Coordinate[] points) {
        this.points = points;
    }
    public final void setParts(TypedIntPair[] parts) {
        this.parts = parts;
    }

    public final void setPartRanges(IntPair[] parts) {
        this.partRanges = parts;
    }

    public final IntPair[] getPartRanges() {
        return partRanges;
    }

    public final void setSequences(CoordinateSequence[] sequences) {
        this.sequences = sequences;
    }

    public final TypedIntPair[] getParts() {
        return parts;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside parts, or NullPointerException if
     * setParts was never called.
     */
    public final TypedIntPair getPart(int i) {
        return parts[i];
    }

    public final IntPair getPartRange(int i) {
        return partRanges[i];
    }

    public final CoordinateSequence getSequence(int i) {
        return sequences[i];
    }
}
