/*
 * Mutable holder for one network node: gid, dno, position, linked lines, angle and flag, each
 * starting empty or zero.
 */
package com.zenbetia.network;

import com.zenbetia.geometry.Point;

import java.util.ArrayList;

public class NodeData {
	public long gid;
	public int dno;
	public Point pos;
	public ArrayList<LineData> linklin;
	public double angle;
	public short flg;
	public NodeData(long id) {
		gid =id;
		pos = new Point();
		linklin = new ArrayList<LineData>();
		angle=0.0;
		flg = 0;
	}
	
	public NodeData() {
		pos = new Point();
		linklin = new ArrayList<LineData>();
		angle=0.0;
		flg = 0;
	}
}
