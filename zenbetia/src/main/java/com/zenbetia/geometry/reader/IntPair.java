/*
 * Holds two ints that are set once by the constructor; with no setters they stay fixed afterwards.
 */
package com.zenbetia.geometry.reader;

/**
 * An immutable integer pair
 */
final class IntPair {
	private int first;
	private int second;
    public IntPair(int f, int s) {
        first = f;
        second = s;
    }
    public final int getFirst() {
    	return first;
    }
    public final int getSecond() {
    	return second;
    }

}
