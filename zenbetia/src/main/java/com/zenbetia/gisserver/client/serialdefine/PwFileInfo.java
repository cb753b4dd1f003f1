/*
 * Record that JAXB marshals under the root element PwFileInfo from its public fields and that Java
 * serialization also accepts.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 *文件描述
 *1、用于供图控的API
 */
@XmlRootElement(name = "PwFileInfo")
public class PwFileInfo extends BaseSerialOper implements Serializable {

	private static final long serialVersionUID = 1090L;
	
	public String Name;
	public long Len;
	public String Files;
	public int ZFlg; 
}
