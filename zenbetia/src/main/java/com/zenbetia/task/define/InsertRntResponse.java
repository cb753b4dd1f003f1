/*
 * JAXB binds this class as the root element ArrivePointResponse. It reads and writes its single
 * required rnt child, an InsertRnt, directly through the field; the getter and setter only serve
 * Java callers.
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
public class InsertRntResponse {
	@XmlElement(required = true)  
    protected InsertRnt rnt;

	public InsertRnt getRnt() {
		return rnt;
	}

	public void setRnt(InsertRnt rnt) {
		this.rnt = rnt;
	}
	
	
}
