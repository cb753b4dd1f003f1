/*
 * Pipe delete codes: 0 keeps everything, 1 deletes only the line, 2 also deletes points used only
 * by that line.
 */
package com.zenbetia.define.enums;

public class EnumPipeDeleteMode {
	public static final int EnumPipeDeleteModeNull = 0; 			//保留线和所有的点
	public static final int EnumPipeDeleteModeDelOnlyLine = 1; 		//只删除线，但不删除点
	public static final int EnumPipeDeleteModeDelLineAndOnePoint = 2; 	//删除线和只与该线有关的点
}
