/*
 * Carries the results of adding, updating and deleting attachments. Each operation reports through
 * a ResultInfo that holds a success flag, the object and global ids, and an optional nested error
 * with a code and a description. Add and update each hold one ResultInfo, which is null until it
 * is set. Delete collects ResultInfo entries in a list that starts empty.
 */
package com.zenbetia.define.server.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 添加，删除，修改附件信息的返回结果
 */
public class AttachmentEditResponse  implements Serializable{
	private static final long serialVersionUID = 5044398553618492767L;

	/**
	 * The empty XmlType name makes this an anonymous type, and propOrder puts code before
	 * description in the XML.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	        "code",
	        "description"
	})
	public static class error implements Serializable{
		private static final long serialVersionUID = 5759331035973285165L;
		//错误ID
		public String code = "";
		//错误描述
		public String description = "";
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	        "success",
	        "objectId",
	        "globalId",
	        "error"
	})
	public static class ResultInfo implements Serializable{
		// success defaults to false, so a ResultInfo that is never filled in reads as a failure
		// with zero ids.
		private static final long serialVersionUID = 5759331035973285165L;
		//是否处理成功
		public boolean success = false;
		//附件Id
		public int objectId = 0;
		public int globalId = 0;
		// 错误对象
		public error error = null;
	}
	public ResultInfo addAttachmentResult = null;
	public ResultInfo updateAttachmentResult = null;
	public List<ResultInfo> deleteAttachmentResults = new ArrayList<ResultInfo>();
	
}
