/*
 * Depth modes for top, middle and bottom; getEnum matches names ignoring case and falls back to
 * top.
 */
package com.zenbetia.define.enums;

/**
 * @function 埋深类型
 *
 */
public enum EnumAltMode {
	top,		//井顶
	middle,		//井中
	bottom;		//井底
	
	public static EnumAltMode getEnum(String val)
	{
		for(EnumAltMode e : values())
		{
			if(e.toString().equalsIgnoreCase(val))
			{
				return e;
			}
		}
		return top;
	}
}
