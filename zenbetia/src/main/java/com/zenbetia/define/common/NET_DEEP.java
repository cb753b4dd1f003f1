/*
 * Holds one pipe network's name, code and point depth as public fields.
 */
package com.zenbetia.define.common;

public class NET_DEEP {
	public String netName = "";		//管网名称
	public String netCode = "";		//管网编号
	public double deep = 0;			//点深度	
}
