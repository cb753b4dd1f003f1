/*
 * Point delete codes 0 and 1, which differ in whether connected points survive.
 */
package com.zenbetia.define.enums;

public class EnumPointDeleteMode {
	public static int EnumPointDeleteModeConnectLine = 0;	//删除点，并删除以该点为端点的所有线
	public static int EnumPointDeleteModeDeleteLine = 1;	//删除点以及关联线，拓扑关联的点保留
}
