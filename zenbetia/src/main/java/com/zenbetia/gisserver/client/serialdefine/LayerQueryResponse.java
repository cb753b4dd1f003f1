/*
 * Holds a layer-query reply: objectIds, count, displayFieldName and geometryType, then two lists
 * filled from repeated elements. Both lists start empty, and each count getter and index getter
 * reads its own list directly.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 图层查询结果：对象号串、计数、字段（<FieldInfo>，由 <field> 改名）和要素（<Feature>）
 */
@XmlRootElement(name = "LayerQueryResponse")
public class LayerQueryResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	public String objectIds;
	public int count;
	public String displayFieldName;
	public String geometryType;
	@XmlElement(name = "FieldInfo")
	public List<FieldInfo> fields = new ArrayList<FieldInfo>();
	@XmlElement(name = "Feature")
	public List<Feature> features = new ArrayList<Feature>();

	public int getFieldCount() {
		return fields.size();
	}

	public FieldInfo getField(int i) {
		return fields.get(i);
	}

	public int getFeatureCount() {
		return features.size();
	}

	/**
	 * i must be below getFeatureCount(); otherwise the list throws IndexOutOfBoundsException.
	 */
	public Feature getFeature(int i) {
		return features.get(i);
	}
}
