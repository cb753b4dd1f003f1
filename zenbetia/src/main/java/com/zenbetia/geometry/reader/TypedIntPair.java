package com.zenbetia.geometry.reader;

/**
 * A typed IntPair used to hold parts of a multi-part shape.
 */
final class TypedIntPair {
    private int first;
    private int second;
    private PartType type;

    public TypedIntPair(int f, int s, int t) {
        first = f;
        second = s;
        // The int code is converted once, at construction. getType returns that PartType.
        type = PartType.fromCode(t);
    }

    public final int getFirst() {
        return first;
    }

    public final int getSecond() {
        return second;
    }

    public final PartType getType() {
        return type;
    }

}
