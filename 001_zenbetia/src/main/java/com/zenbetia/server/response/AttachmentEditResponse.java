/*
 * Reports what happened to attachment edits. The add and update outcomes are single ResultInfo
 * slots that start null. The delete outcomes go in a list that starts empty, so results are
 * appended and one delete request can yield several entries. Each ResultInfo holds a success flag,
 * object and global ids and an error of type error with a code and a description.
 */
package com.zenbetia.server.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

public class AttachmentEditResponse implements Serializable {
	private static final long serialVersionUID = 5044398553618492767L;
	public ResultInfo addAttachmentResult = null;   //添加
	public ResultInfo updateAttachmentResult = null;    //更新  
	public List<ResultInfo> deleteAttachmentResults= new ArrayList<ResultInfo>();   //删除的结果
	
	/**
	 * propOrder fixes the XML order as success, objectId, globalId, error, which matches the field
	 * order.
	 */
	@XmlAccessorType( XmlAccessType.FIELD )
	@XmlType( name = "", propOrder = {
		"success", "objectId", "globalId", "error" } )
	public  static  class ResultInfo implements Serializable {
		private static final long serialVersionUID = 5759331035973285165L;
		public boolean success = false;
		public int objectId=0;
		public int globalId=0;
		// error stays null on success unless set; a new error object starts with both strings
		// empty, not null.
		public error error=null;
		    }
		
	
	@XmlAccessorType( XmlAccessType.FIELD )
	@XmlType( name = "", propOrder= {"code","description"})
	public static class error implements Serializable {

		private static final long serialVersionUID = 5759331035973285165L;
		public String code ="";
		public String description ="";
	}
	
}
