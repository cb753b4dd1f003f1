/*
 * JAXB type for an ordered list of points, marshalled as repeated PointArray elements; Ring
 * extends it without change.
 */
package com.zenbetia.server.response.geometry;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Path", propOrder = {
	"pointArray"
})
@XmlSeeAlso({
	Ring.class
})
public class Path implements Serializable {
	
	// Has no initializer, so it stays null until setPointArray; the getter hands back this same
	// list, and edits through it change the path.
	@XmlElement(name = "PointArray")
	protected List< Point > pointArray;
	
	public List< Point > getPointArray() {
		
		return this.pointArray;
	}
	
	public void setPointArray(List< Point > value) {
		
		this.pointArray = value;
	}
}
