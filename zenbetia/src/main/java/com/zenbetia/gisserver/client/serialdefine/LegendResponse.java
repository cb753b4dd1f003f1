/*
 * Legend reply that JAXB marshals as LegendResponse: a list of layer entries, each carrying its
 * own list of legend symbols. Both lists start empty rather than null, so callers can add to them
 * directly.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "LegendResponse")
public class LegendResponse implements Serializable {
	private static final long serialVersionUID = -5719699330929917463L;

	@XmlRootElement(name = "LegendInfo")
	public static class LegendInfo implements Serializable{
		
		@XmlElement(required=true)
		public String label;
		
		@XmlElement(required=true)
		public String url;
		
		@XmlElement(required=true)
		public String imageData;
		
		/**
		 * Unless overwritten, each symbol reports a 20 by 20 PNG image.
		 */
		@XmlElement(required=true)
		public String contentType="image/png";
		
		@XmlElement(required=true)
		public int height=20;
		
		@XmlElement(required=true)
		public int width=20;
		
		@XmlElement(required=true)
		public String values;
	}
	
	@XmlRootElement(name = "LayerInfo")
	public static class LayerInfo implements Serializable{
		@XmlElement(required=true)
		public int layerId=0;
		
		@XmlElement(required=true)
		public String layerName="";
		
		@XmlElement(required=true)
		public String layerType="";
		
		@XmlElement(required=true)
		public double minScale=99999;
		
		@XmlElement(required=true)
		public double maxScale=0;
		
		@XmlElement(required=true)
		public List<LegendInfo> legend=new ArrayList<LegendInfo>();
	}
	
	@XmlElement(required=true)
	public List<LayerInfo> layers=new ArrayList<LayerInfo>();
}
