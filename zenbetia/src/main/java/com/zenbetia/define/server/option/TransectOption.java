/*
 * Holds two coordinate pairs, x0,y0 and x1,y1, for a transect request.
 */
package com.zenbetia.define.server.option;

import java.io.Serializable;

public class TransectOption implements Serializable {

	public double x0;// 范围
	public double y0;
	public double x1;
	public double y1;

}
