/*
 * Lists attachment details in one list that starts empty. Each entry carries an id, content type,
 * size, name, link, type, remark and date, all as plain values that start at 0 or the empty
 * string.
 */
package com.zenbetia.server.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

public class AttachmentsInfoResponse implements Serializable {
	private static final long serialVersionUID = 5044398553618492767L;
	
	public List<ResultInfo> attachmentInfos= new ArrayList<ResultInfo>();   //附件信息
	/**
	 * propOrder writes virurl before type even though type is declared first; the XML follows
	 * propOrder, not the field order.
	 */
	@XmlAccessorType( XmlAccessType.FIELD )
	@XmlType( name = "", propOrder = {
		"id", "contentType", "size", "name","virurl", "type", "remark", "adddate"} )
	public  static  class ResultInfo implements Serializable {
		private static final long serialVersionUID = 5759331035973285165L;
		public int id=0;
		public String contentType="";
		public int size=0;
		public String name="";
		public String type="";
		public String virurl="";
		public String remark="";
		public String adddate="";
		    }
		
	
}
