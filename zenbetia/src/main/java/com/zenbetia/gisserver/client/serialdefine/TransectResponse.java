/*
 * Holds a section-analysis reply: errmsg plus a list of CroInfo entries. Each entry has numeric
 * and text fields, a geometry string and optional attributes. The list starts empty, and getCount
 * and getCroInfo read it directly.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 横断面分析结果，每项为 <CroInfo>
 */
@XmlRootElement(name = "TransectResponse")
public class TransectResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 断面线穿过的一条管线
	 */
	@XmlRootElement(name = "CroInfo")
	public static class CroInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public int layerId;
		public String layerName;
		public String netName;
		public String roadName;
		public String code;
		public double x;
		public double y;
		public double z;
		public short shape;
		public double diam0;
		public double diam1;
		public double groundEleva;
		public double depth;
		public String geometry;
		/**
		 * Left null when the element is absent, so check it before reading any attribute.
		 */
		public Attributes attributes;
	}

	public String errmsg;
	@XmlElement(name = "CroInfo")
	public List<CroInfo> croInfos = new ArrayList<CroInfo>();

	public int getCount() {
		return croInfos.size();
	}

	/**
	 * i must be below getCount(); otherwise the list throws IndexOutOfBoundsException.
	 */
	public CroInfo getCroInfo(int i) {
		return croInfos.get(i);
	}
}
