/*
 * Topology edge holding its id, class code, start and end node ids, and polyline.
 */
package com.zenbetia.network;

import com.zenbetia.geometry.Polyline;

/**
 * 拓扑
 */
public class LineData {
	public long gid;
	public int dno;
	public long stnod;
	public long ednod;
	public Polyline linPos = new Polyline();
	
	/**
	 * Visit mark that NetAnalysis sets to 1 while walking the topology. It starts at 0 and is
	 * never cleared there.
	 */
	public short flg = 0;
	
	
	public LineData(){
	}
	
	public LineData(long gid,long stid,long edid)
	{
		this.gid = gid;
		this.stnod = stid;
		this.ednod = edid;
	}
}
