/*
 * Request payload that JAXB marshals under the root element GetOffDataOpr, binding each public
 * field as an element; it is also Java-serializable, so renaming fields changes both forms.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "GetOffDataOpr")
public class GetOffDataOpr extends BaseSerialOper implements Serializable{
	private static final long serialVersionUID = 1113756699096490808L;
	
	public String layers; 
	public String layerDefs;
	public String geometry; 
	public int geometryType; 
	public String dnos; 
	public boolean returnCadData; 
	public boolean returnTemplateOnly; 
	public boolean returnSymDb;     
	public String taskname;                         //任务名称
}
