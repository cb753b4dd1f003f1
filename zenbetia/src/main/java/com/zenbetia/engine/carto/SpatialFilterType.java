/*
 * Lists thirteen spatial filter kinds, from bounding-box and distance tests to topological
 * relations such as CONTAINS and TOUCHES.
 */
package com.zenbetia.engine.carto;

public enum SpatialFilterType {
	BBOX,
	BEYOND,
	CONTAINS,
	CROSSES,
	DISJOINT,
	DWITHIN,
	EQUALS,
	INTERSECTS,
	INTERSECTS_ENVELOPE,
	INTERSECTS_INDEX,
	OVERLAPS,
	TOUCHES,
	WITHIN
}
