/*
 * Holds one ResultInfo per device class in a list that starts empty. It has no count or index
 * getters, so callers use the results list directly.
 */
package com.zenbetia.gisserver.client.serialdefine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 管网统计结果，每项为 <ResultInfo>
 */
@XmlRootElement(name = "StatisticNetResponse")
public class StatisticNetResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 一类设备的统计：个数与管线长度
	 */
	@XmlRootElement(name = "ResultInfo")
	public static class ResultInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public int clsid;
		public String dname;
		public int devcount;
		public int geo_type;
		public int layerid;
		public String layername;
		/**
		 * Bound as a double, while devcount is an int; both are 0 when their elements are absent.
		 */
		public double linelength;
	}

	@XmlElement(name = "ResultInfo")
	public List<ResultInfo> results = new ArrayList<ResultInfo>();
}
