/*
 * Holds LayerInfo entries in a field named Layer. The field has no @XmlElement, so JAXB takes the
 * element name from the field name.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 图层列表，每项为 <Layer>
 */
@XmlRootElement(name = "Layers")
public class Layers implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<LayerInfo> Layer = new ArrayList<LayerInfo>();
}
