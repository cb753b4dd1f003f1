/*
 * Plain holder for a vertex's x, y and z coordinates.
 */
package com.zenbetia.tools.spatial.contour.trace;

public class C_Vertex {
	public double x;
	public double y;
	public double z;
}
