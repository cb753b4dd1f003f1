/*
 * Identify request that JAXB binds under the root element IdentifyOpr and that is also
 * Java-serializable; mapExtent is created with the object, so a new request starts with a non-null
 * extent.
 */
package com.zenbetia.gisserver.client.serialdefine;

import com.zenbetia.gisserver.client.basdefine.D_Rect;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "IdentifyOpr")
public class IdentifyOpr  extends BaseSerialOper implements Serializable {
	private static final long serialVersionUID = 1115776027190198563L;
	public short geometryType; 
	public String geometry; 
	public String layers; 
	public String layerDefs; 
	public double dRate; 
	public int tolerance; 
	public short returnGeometry; 
	public D_Rect mapExtent = new D_Rect(); 
	public int imageWidth; 
	public int imageHeight; 
	public int dpi; 
}
