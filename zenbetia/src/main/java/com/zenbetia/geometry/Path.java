/*
 * Holds one ordered list of points, the unit a polyline is built from; the setter keeps the
 * caller's list itself rather than a copy, so later changes to that list show up in the path.
 */
package com.zenbetia.geometry;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Path", propOrder = { "pointArray" })
@XmlSeeAlso({ Ring.class })
public class Path implements Serializable {

	private static final long serialVersionUID = -3667021885860240607L;

	@XmlElement(name = "PointArray")
	protected List<Point> pointArray;

	public Path() {
		super();
	}

	public List<Point> getPointArray() {
		return pointArray;
	}

	public void setPointArray(List<Point> pointArray) {
		this.pointArray = pointArray;
	}
}
