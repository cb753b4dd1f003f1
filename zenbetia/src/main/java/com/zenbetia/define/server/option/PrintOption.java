/*
 * Print request parameters: template name, output format, paper size, extent, dpi, feature text
 * and attribute values.
 */
package com.zenbetia.define.server.option;

import java.io.Serializable;

public class PrintOption implements Serializable {

	public String templateName;
	public String format ;
	public String paperSize ;
	public String featureInfo ;
	public String extent ;
	public int dpi;
	public String attvalue;
}
