/*
 * Abstract JAXB base type for response geometries; @XmlSeeAlso registers its five subclasses so a
 * Geometry field can hold any of them.
 */
package com.zenbetia.server.response.geometry;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Geometry")
@XmlSeeAlso({
	Point.class,
	Multipoint.class,
	Envelope.class,
	Polyline.class,
	Polygon.class
})
public abstract class Geometry implements Serializable {
	
}
