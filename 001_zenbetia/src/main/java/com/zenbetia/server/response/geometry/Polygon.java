/*
 * JAXB polygon made of a list of rings plus an optional spatial reference, written in that order.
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
@XmlType(name = "Polygon", propOrder = {
	"rings",
	"spatialReference"
})
public class Polygon extends Geometry {
	
	// Null until setRings is called; getRings returns this same list object, so changes made
	// through it alter the polygon.
	@XmlElement(required = true)
	protected List< Ring > rings;
	
	@XmlElement(name = "spatialReference")
	protected SpatialReference spatialReference;
	
	public List< Ring > getRings() {
		
		return rings;
	}
	
	public void setRings(List< Ring > value) {
		
		this.rings = value;
	}
	
	public SpatialReference getSpatialReference() {
		
		return spatialReference;
	}
	
	public void setSpatialReference(SpatialReference value) {
		
		this.spatialReference = value;
	}
}
