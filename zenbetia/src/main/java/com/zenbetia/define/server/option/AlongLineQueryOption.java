/*
 * Names the start and end features of an along-line query, each by layer id and object id.
 */
package com.zenbetia.define.server.option;

import java.io.Serializable;

public class AlongLineQueryOption implements Serializable{

	public int startLayerId;
	public int startOjectid;
	public int endLayerId;
	public int endObjectid;
}
