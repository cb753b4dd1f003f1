package com.zenbetia.define.server.option;

import java.io.Serializable;

public class ExportOption implements Serializable {
	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -6614492411757415602L;
	public int imageWidth;// 输出地图图片的像素宽
	public int imageHeight;// 输出地图图片的像素高
	public int bboxSR; // 输出范围spatial reference
	public int imageSR;// 输出图片spatial reference
	
	public int dpi; // 图片dpi设置 150dpi 300dpi等
	/**
	 * These four bounds are in the bboxSR reference, not imageSR. All of them start at 0.
	 */
	public double xmin;// 范围
	public double ymin;
	public double xmax;
	public double ymax;
	
	public boolean bImageReturnURL; //是否返回影像url
	public String cadExtent;// 传回的dwg的裁剪范围
	
	public String format; //输出格式：png png32 png24 jpg pdf bmp gif svg
	public String layers;//show:1,2,3 配合返回vdata下的2种数据
	public String layerDefs;// 多图层定义
	public boolean transparent; //影像URL是否透明
	public String time;//多期时间
	public String layerTimeOptions;// 多图层时间设置
}
