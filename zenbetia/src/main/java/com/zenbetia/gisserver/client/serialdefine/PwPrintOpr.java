/*
 * Print request that JAXB binds as PwPrintOpr and that is Java-serializable; rect, center and a
 * one-slot pPolyXy are created with the object, and the constructor fills that slot.
 */
package com.zenbetia.gisserver.client.serialdefine;

import com.zenbetia.gisserver.client.basdefine.D_Dot;
import com.zenbetia.gisserver.client.basdefine.D_Rect;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 *打印结构
 *1、用于供图控的API
 */
@XmlRootElement(name = "PwPrintOpr")
public class PwPrintOpr extends BaseSerialOper implements Serializable {

	private static final long serialVersionUID = 1092L;
	
	public short FrmType;
	public short oriFlg;                    
	public double rX;						/*rX*1000*prW=A4纸洁白背景*/							
	public double rY;						/*rY*1000*prH=A4纸洁白背景*/
	public int prW;							/*输出图片宽度像素值*/
	public int prH;							/*输出图片高度像素值*/
	public double loffset;					/*左边界*/ 
	public double toffset;					/*上边界*/
	public double roffset;					/*右边界*/
	public double boffset;					/*下边界*/
	public D_Rect rect = new D_Rect();      
	public D_Dot center = new D_Dot();      
	public double rad;                      /*极坐标系下的入射角*/
	public long lenPoly=1;
	public D_Dot pPolyXy[] = new D_Dot[1];
	public short prFlg;                     /*缩放标准：0按图片长向放大、1按图片宽向放大*/ 
	public long count;                      /*汉点象数注记数目*/  
	
	/**
	 * Places the point (0.1, 0.1) in the single pPolyXy slot, whose length matches lenPoly's
	 * initial value of 1, and sets count to 1, so a new request holds no null vertex.
	 */
	public PwPrintOpr(){
		pPolyXy[0]=new D_Dot();
		pPolyXy[0].x=0.1;
		pPolyXy[0].y=0.1;
		count=1;
	}
}
