/*
 * Request parameters held as strings and flags; returnAllAtt and returnNodes default to true,
 * while returnGeometry and isExact default to false.
 */
package com.zenbetia.define.server.option;

import java.io.Serializable;

/*查询定位点最近阀门的option*/
public class AccidentOption implements Serializable{
	public String geometry;
	public String layerIds;
	public String objectIds;
	public boolean returnAllAtt = true;
	public boolean returnNodes = true;
	public String layerId;
	public String objectId;
	public String valveNods;
	public boolean returnGeometry;
	public boolean isExact;
}
