/*
 * JAXB maps this class to the root element ArrivePointResponse with one required rnt child of type
 * Rnt, bound through the field; the getter and setter only expose it to Java code.
 */
package com.zenbetia.task.define;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)  
@XmlType(name = "", propOrder = { "rnt" })  
@XmlRootElement(name = "ArrivePointResponse")  
public class RntResponse {
	@XmlElement(required = true)  
    protected Rnt rnt;

	public Rnt getRnt() {
		return rnt;
	}

	public void setRnt(Rnt rnt) {
		this.rnt = rnt;
	}
	
	
}
