/*
 * Parameters for a 3D view request: net and two node numbers, a layer number, a geometry string
 * and a Switch text.
 */
package com.zenbetia.define.server.option;

import java.io.Serializable;

public class PipeGallery3DViewOption implements Serializable {

	public long noNet;
	public long noNod1;
	public long noNod2;
	public long gisnetLayer;
	/**
	 * Uses the same serialVersionUID value as PipeGalleryTransectOption.
	 */
	private static final long serialVersionUID = -6614492411757415602L;
	public String geometry;
	public String Switch;
}
