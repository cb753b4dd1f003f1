/*
 * Names one feature by boxed layer and object ids, which stay null until set.
 */
package com.zenbetia.define.server.option;

public class ValveAreaOption{
	public Integer layerId;
	public Integer objectId;
	public boolean returnGeometry;
}
