/*
 * Names one network feature by layer id and gid, defaulting to -1 and 0.
 */
package com.zenbetia.define.server.option;

public class NetTopoQueryOption {
	public int layerId = -1;
	public long gid = 0;
	
	public boolean returnGeometry ;
	public boolean onlyReturnId ;
}
