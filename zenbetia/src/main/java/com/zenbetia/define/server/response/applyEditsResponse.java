/*
 * Holds the reply to an edit request as XML: separate lists of per-row results for adds, updates
 * and deletes, where each result may carry a nested error with a code and a description.
 */
package com.zenbetia.define.server.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "applyEditsResponse")
public class applyEditsResponse implements Serializable {
	
	private static final long serialVersionUID = 5044398553618492767L;
	
	/**
	 * Each list is written as repeated elements named after its field, and the constructor starts
	 * all three empty so results can be added without a null check.
	 */
	public List< ResultInfo > addResults;
	public List< ResultInfo > updateResults;
	public List< ResultInfo > deleteResults;
	
	public applyEditsResponse() {
		
		addResults = new ArrayList< ResultInfo >();
		updateResults = new ArrayList< ResultInfo >();
		deleteResults = new ArrayList< ResultInfo >();
	}
	
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
		"success",
		"objectId",
		"error",
		"layerId",
		"tablename"
	})
	public static class ResultInfo implements Serializable {
		
		private static final long serialVersionUID = 5759331035973285165L;
		
		public boolean success;
		public int objectId;
		public error error;
		public int layerId;
		// tablename is initialised here rather than in the constructor, and layerId keeps the int
		// default of 0, so an unfilled result still writes both.
		public String tablename = "";
		
		// error starts null, so a result with no error set writes no error element.
		public ResultInfo() {
			
			success = false;
			objectId = 0;
			error = null;
		}
	}
	
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
		"code",
		"description"
	})
	public static class error implements Serializable {
		
		private static final long serialVersionUID = 5759331035973285165L;
		
		public String code;
		public String description;
		
		// Empty strings rather than null keep both elements in the output whenever an error is
		// attached to a result.
		public error() {
			
			code = "";
			description = "";
		}
	}
}
