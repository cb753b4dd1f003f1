/*
 * Describes one layer for JAXB XML output, with a fixed element order and every element marked
 * required.
 */
package com.zenbetia.define.map;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access binds these public fields directly, and propOrder fixes the element order from id
 * through netName.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "id",     "name",     "defaultVisibility",     "parentLayerId",     "subLayerIds",     "minScale",     "maxScale",     "netName" })
public class LayerInfo implements Serializable {

	@XmlElement(required = true)
	public int id;
	@XmlElement(required = true)
	public String name;
	@XmlElement(required = true)
	public boolean defaultVisibility;// 单层页面可见开关
	@XmlElement(required = true)
	public int parentLayerId;
	// Not created here, so the list stays null until a caller assigns it.
	@XmlElement(required = true)
	public List<Integer> subLayerIds;
	@XmlElement(required = true)
	public double minScale;
	@XmlElement(required = true)
	public double maxScale;
	@XmlElement(required = true)
	public String netName;//管线类型名称
}
