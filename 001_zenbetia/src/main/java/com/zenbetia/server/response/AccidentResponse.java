/*
 * Groups the results of an accident lookup: four IdentifyResponse result sets, a Geometry for the
 * closed area and an error message, all public and unset at first.
 */
package com.zenbetia.server.response;

import com.zenbetia.server.response.geometry.Geometry;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement( name = "AccidentResponse" )
public class AccidentResponse implements Serializable {
	public IdentifyResponse currEle;
	public IdentifyResponse valves;
	public IdentifyResponse users;
	public IdentifyResponse closeLines;
	public Geometry closearea;
	public String errmsg;
}
