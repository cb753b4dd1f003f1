/*
 * JAXB polyline made of a list of paths plus an optional spatial reference, written in that order.
 * The fields are filled only through the setters and read back through the getters.
 */
package com.zenbetia.server.response.geometry;

import com.zenbetia.map.define.SpatialReference;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Polyline", propOrder = {
	"paths",
	"spatialReference"
})
public class Polyline extends Geometry {
	
	// Null until setPaths is called; getPaths returns this same list object, so changes made
	// through it alter the polyline.
	@XmlElement(required = true)
	protected List< Path > paths;
	
	@XmlElement(name = "spatialReference")
	protected SpatialReference spatialReference;
	
	public List< Path > getPaths() {
		
		return paths;
	}
	
	public void setPaths(List< Path > value) {
		
		this.paths = value;
	}
	
	public SpatialReference getSpatialReference() {
		
		return spatialReference;
	}
	
	public void setSpatialReference(SpatialReference value) {
		
		this.spatialReference = value;
	}
}
