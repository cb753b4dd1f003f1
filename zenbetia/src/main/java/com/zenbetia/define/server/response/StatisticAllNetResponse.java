/*
 * JAXB-bound response for statistics across nets, holding a list of per-layer result records. The
 * constructor creates an empty results list, so a new response never has a null list and marshals
 * with no result elements. Each ResultInfo has an anonymous XML type and starts with empty strings
 * and zero values that the filler overwrites for each layer or category counted.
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

@XmlRootElement(name = "StatisticAllNetResponse")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StatisticAllNetResponse", propOrder = {
	"results"
})
public class StatisticAllNetResponse implements Serializable {
	
	private static final long serialVersionUID = 635986912799599340L;
	
	@XmlElement(required = true)
	public List< ResultInfo > results;
	
	public StatisticAllNetResponse() {
		
		results = new ArrayList< ResultInfo >();
	}
	
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
		"layername",
		"descripe",
		"code",
		"linelength",
		"devcount"
	})
	public static class ResultInfo implements Serializable {
		
		// Fixed version id for Java serialization of ResultInfo records.
		private static final long serialVersionUID = -479240285410041324L;
		
		// 线长表，点表统计时，为空字符串
		@XmlElement(required = true)
		public String layername;
		
		// 图层的中文描述，为空字符串
		@XmlElement(required = true)
		public String descripe;
		
		// 分类字段，缺省为空字符串
		@XmlElement(required = true)
		public String code;
		
		// 线长表，点表统计时，等于0.0
		@XmlElement(required = true)
		public double linelength;
		
		// 信息个数
		@XmlElement(required = true)
		public int devcount;
		
		// Strings start as empty rather than null, so an unfilled record still marshals every
		// element, with empty text for the strings and 0.0 and 0 for the numbers.
		public ResultInfo() {
			
			layername = "";
			descripe = "";
			code = "";
			linelength = 0.0;
			devcount = 0;
		}
	}
}
