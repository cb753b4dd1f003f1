package com.zenbetia.define.server.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 获取附件信息返回结果
 */
public class AttachmentsInfoResponse implements Serializable{
	/**
	 * Fixed version identifier for Java serialization of this response.
	 */
	private static final long serialVersionUID = 5044398553618492767L;

	/**
	 * XML element order follows propOrder: objectId, id, contentType, size, name, virurl, type, remark, adddate, creator, enumAttachmentDbType.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	        "objectId",
	        "id",
	        "contentType",
	        "size",
	        "name",
	        "virurl",
	        "type",
	        "remark",
	        "adddate",
	        "creator",
	        "enumAttachmentDbType"
	})
	public static class ResultInfo implements Serializable{
		private static final long serialVersionUID = 5759331035973285165L;
		//对象Id
		public int objectId = 0;
		//附件Id、
		public int id = 0;
		//类型
		public String contentType = "";
		//大小
		public int size = 0;
		//附加名字
		public String name = "";
		// type is kept apart from contentType. Both default to an empty string, not null.
		public String type = "";
		//url
		public String virurl = "";
		//备注
		public String remark = "";
		//添加日期
		public String adddate = "";
		//添加人
		public String  creator = "";
		//附件库来源，1 附件表 2关联二维码 3扫描
		public int enumAttachmentDbType = 1;
		
	}
	
	//获取到的附件信息数组
	public List<ResultInfo> attachmentInfos= new ArrayList<ResultInfo>();
	
	
}
