/*
 * JAXB-bound response for per-layer net statistics, holding a list of result records. The
 * constructor creates an empty results list, so a new response never has a null list. Each
 * ResultInfo, with an anonymous XML type, identifies a layer by name, description, geometry type,
 * layer id and class id, and carries its line length and item count.
 */
package com.zenbetia.define.server.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "StatisticNetResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StatisticNetResponse", propOrder = {
	"results"
})
public class StatisticNetResponse implements Serializable {
	
	private static final long serialVersionUID = 635986912799599340L;
	
	@XmlElement(required = true)
	public List< ResultInfo > results;
	
	public StatisticNetResponse() {
		
		results = new ArrayList< ResultInfo >();
	}
	
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
		"layername",
		"dname",
		"geo_type",
		"layerid",
		"clsid",
		"linelength",
		"devcount"
	})
	public static class ResultInfo implements Serializable {
		
		private static final long serialVersionUID = -479240285410041324L;
		
		// 线长表，点表统计时，为空字符串
		@XmlElement(required = true)
		public String layername;
		
		// 图层的中文描述，为空字符串
		@XmlElement(required = true)
		public String dname;
		
		// 几何类型。1点，2线，3面
		@XmlElement(required = true)
		public int geo_type;
		
		@XmlElement(required = true)
		public int layerid;
		
		// 分类字段(0缺省)
		@XmlElement(required = true)
		public int clsid;
		
		// 线长表，点表统计时，等于0.0
		@XmlElement(required = true)
		public double linelength;
		
		// 信息个数
		@XmlElement(required = true)
		public int devcount;
		
		// Defaults: empty names, geo_type 1 (point, per the field comment), layerid -1, clsid 0
		// and zero totals, so an unset layerid marshals as -1 rather than 0.
		public ResultInfo() {
			
			layername = "";
			dname = "";
			geo_type = 1;
			layerid = -1;
			clsid = 0;
			linelength = 0.0;
			devcount = 0;
		}
	}
}
