/*
 * Search text, a layer code, and a result cap that defaults to 200.
 */
package com.zenbetia.define.server.option;

import java.io.Serializable;

public class LocDataQueryOption implements Serializable {

	public String text;
	public int max=200;
	public String layerCode;
}
