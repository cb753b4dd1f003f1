package com.zenbetia.define.enums;

/**
 * @function 删除模式
 *
 */
public enum EnumDeleteMode {
	/**
	 * Same meanings as the int codes in EnumPipeDeleteMode and EnumPointDeleteMode.
	 */
	DeleteLineOnly,				//删除线，但不删除点
	DeleteLineAndPoint,			//删除线和只与该线有关的点
	DeletePointAndConnectLine,	//删除点，并删除以该点为端点的所有线
	DeletePointAndLine;			//删除点以及关联线，拓扑关联的点保留
}
