package com.zenbetia.define.map;

/**
 * A layer definition of a request (layerDefs "id:where"): the where clause of one layer.
 */
public class LayerExpression {
	public int layerid;
	public String expression;
}
