/*
 * Reply that JAXB binds under the root element PwReturn and that is Java-serializable, carrying a
 * flag, a code, an error message and fName.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 *返回结构
 *1、用于供图控的API
 */
@XmlRootElement(name = "PwReturn")
public class PwReturn extends BaseSerialOper implements Serializable {

	private static final long serialVersionUID = -1847538765443703473L;
	
	public short flag;
	public String code;
	public String errmsg; 
	public String fName;
}
