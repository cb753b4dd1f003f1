/*
 * One triangle, held as three indices into a 1-based vertex list.
 */
package com.zenbetia.tools.spatial.contour.trace;

public class C_Triangle {
	public int vv0;
	public int vv1;
	public int vv2;
}
