/*
 * Flat layer record that JAXB writes under the root element Layer from its public fields; unlike
 * the other payloads here, it neither extends BaseSerialOper nor is Serializable.
 */
package com.zenbetia.gisserver.client.serialdefine;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Layer")
public class LayerInfo {
	public int LayerID;
	public int ParentID;
	public String LayerName;
	public short LayerState;
	public double MaxRate;
	public double MinRate;
	public double XMax;
	public double XMin;
	public double YMax;
	public double YMin;
	public short IsQuery;
	public int UserType; 
	public String GeomType;
	public short isGroup;
	public int wkid;
	
	public String definition;
}
