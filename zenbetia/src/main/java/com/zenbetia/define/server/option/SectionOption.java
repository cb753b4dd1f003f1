/*
 * Start and end features of a section request; layer ids default to -1 and object ids to 0.
 */
package com.zenbetia.define.server.option;

public class SectionOption {
	public int startLayerId = -1;
	public long startObjectId =0 ;
	public int endLayerId = -1;
	public long endObjectId = 0;

}
