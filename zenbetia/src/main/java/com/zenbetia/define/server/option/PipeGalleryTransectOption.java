/*
 * Parameters for a transect request: two coordinate strings, a group name, width, height and an
 * integer bJust.
 */
package com.zenbetia.define.server.option;

import java.io.Serializable;

public class PipeGalleryTransectOption implements Serializable {

	/**
	 * Same serialVersionUID value as PipeGallery3DViewOption.
	 */
	private static final long serialVersionUID = -6614492411757415602L;

	public String geometry1;// 坐标串
	public String geometry2;// 坐标串点号
	public String grpName;
	public double width;
	public double height;
	public int bJust;

}
