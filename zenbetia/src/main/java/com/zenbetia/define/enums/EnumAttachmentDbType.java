/*
 * Integer codes for where an attachment is stored: 0 none, 1 binary in the database, 2 file
 * server, 3 shared server, 4 Mongo database.
 */
package com.zenbetia.define.enums;

public class EnumAttachmentDbType {
	public static final int EnumAttachmentDbTypeDb = 1;		//作为二进制存数据库
	public static final int EnumAttachmentDbTypeFile = 2;	//作为文件存文件服务器
	public static final int EnumAttachmentDbTypeShare = 3;	//作为文件存共享服务器
	public static final int EnumAttachmentDbTypeMongo = 4;	//作为文件存MONGO数据库
	public static final int EnumAttachmentDbTypeNull = 0;	//空
}
