/*
 * Holds the result of a data export: an error text that is empty by default, a link and a file
 * path.
 */
package com.zenbetia.define.server.response;

import java.io.Serializable;

/**
 * 导出数据返回消息
 */
public class ExportDataResponse implements Serializable{
	private static final long serialVersionUID = 1L;

	public  String error = "";
	public String href;
	public String filePath;
}
