/*
 * Holds an id and three start indices; the id starts at 0 and each index at -1 until its setter
 * runs.
 */
package com.zenbetia.server.analyse;

public class ECityIU {
	private int id = 0;
	private int iuNodeStart = -1;
	private int iuValStart =  -1;
	private int iuArcStart =  -1;
	
	
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setIuNodeStart(int iuNodeStart) {
		this.iuNodeStart = iuNodeStart;
	}
	public int getIuNodeStart() {
		return iuNodeStart;
	}
	public void setIuValStart(int iuValStart) {
		this.iuValStart = iuValStart;
	}
	public int getIuValStart() {
		return iuValStart;
	}
	public void setIuArcStart(int iuArcStart) {
		this.iuArcStart = iuArcStart;
	}
	public int getIuArcStart() {
		return iuArcStart;
	}
	
	

}
