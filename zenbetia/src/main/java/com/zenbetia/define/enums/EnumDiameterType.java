/*
 * Circular or rectangular diameter; getEnum ignores case and falls back to circle for any unknown
 * name.
 */
package com.zenbetia.define.enums;

public enum EnumDiameterType {
	circle,		//圆形管径
	rect;		//矩形管径；
	
	public static EnumDiameterType getEnum(String val)
	{
		for(EnumDiameterType e : values())
		{
			if(e.toString().equalsIgnoreCase(val))
			{
				return e;
			}
		}
		return circle;
	}
}
