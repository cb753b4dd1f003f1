/*
 * Parameters for a text search across layers; geometry precision defaults to 3 and result size to
 * 1000.
 */
package com.zenbetia.define.server.option;

import java.io.Serializable;

public class FindOption implements Serializable {
	public String searchText;
	public String searchFields;
	public boolean contains;
	public String layers;
	public String layerDefs;
	public int sr;
	public boolean returnGeometry;
	public double maxAllowableOffset;
	public int geometryPrecision=3;
	public int maxResultSize =1000;
}
