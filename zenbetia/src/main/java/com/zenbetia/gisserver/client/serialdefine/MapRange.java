/*
 * Java-serializable JAXB payload holding full and initial extents plus wkid; both extents are
 * created with the object, so they start non-null.
 */
package com.zenbetia.gisserver.client.serialdefine;

import com.zenbetia.gisserver.client.basdefine.D_Rect;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "MapRange")
public class MapRange extends BaseSerialOper implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public D_Rect fullExtent = new D_Rect();
	public D_Rect initialExtent= new D_Rect(); 
	
	public int wkid;
}
