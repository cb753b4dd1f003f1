/*
 * JAXB-bound transect response that carries a list of result records followed by an optional error
 * message, in the element order fixed by propOrder. FIELD access means the public fields
 * themselves are marshalled, so callers fill results and errmsg directly. getCount and
 * getResultInfo read the list without failing when results has been set to null. Each ResultInfo
 * holds one feature's layer, naming, coordinates and pipe sizes, plus an adapted attribute list
 * and a Geometry whose concrete subclass is picked during marshalling.
 */
package com.zenbetia.server.response;

import com.zenbetia.server.response.geometry.Geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "TransectResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransectResponse", propOrder = {
	"results",
	"errmsg"
})
public class TransectResponse implements Serializable {
	
	@XmlElement(required = true)
	public List< ResultInfo > results = new ArrayList< ResultInfo >();
	
	@XmlElement(name = "errmsg")
	public String errmsg;
	
	// Gives 0 rather than throwing when results was set to null; results starts as an empty list,
	// so this case arises only after it is replaced.
	public int getCount() {
		
		if (results == null) {
			
			return 0;
		}
		
		return results.size();
	}
	
	// Null is returned only for a null list; an index outside 0 to getCount() - 1 still throws
	// IndexOutOfBoundsException from List.get.
	public ResultInfo getResultInfo(int index) {
		
		if (results == null) {
			
			return null;
		}
		
		return results.get(index);
	}
	
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "ResultInfo", propOrder = {
		"layerId",
		"layerName",
		"code",
		"netName",
		"roadName",
		"x",
		"y",
		"z",
		"shape",
		"diam0",
		"diam1",
		"groundEleva",
		"depth",
		"attributes",
		"geometry"
	})
	public static class ResultInfo implements Serializable {
		
		@XmlElement(required = true)
		public int layerId;
		
		@XmlElement(required = true)
		public String layerName;
		
		@XmlElement(required = true)
		public String code;
		
		@XmlElement(required = true)
		public String netName;
		
		@XmlElement(required = true)
		public String roadName;
		
		@XmlElement(required = true)
		public double x;
		
		@XmlElement(required = true)
		public double y;
		
		@XmlElement(required = true)
		public double z;
		
		@XmlElement(required = true)
		public short shape;
		
		@XmlElement(required = true)
		public double diam0;
		
		@XmlElement(required = true)
		public double diam1;
		
		@XmlElement(required = true)
		public double groundEleva;
		
		@XmlElement(required = true)
		public double depth;
		
		// Marshalled through AttributeValueAdapter instead of directly, and starts as an empty
		// list rather than null.
		@XmlJavaTypeAdapter(AttributeValueAdapter.class)
		public List< AttributeValue > attributes = new ArrayList< AttributeValue >();
		
		// Declared as the abstract Geometry, so the XML carries the concrete subtype registered on
		// Geometry.
		@XmlElement(required = true)
		public Geometry geometry;
	}
}
