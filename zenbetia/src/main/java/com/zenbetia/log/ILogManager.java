/*
 * Contract for writing one log record and for reading log rows back as a DataTable; both
 * operations declare EcityException for failures.
 */
package com.zenbetia.log;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.common.LOG_INFO;
import com.zenbetia.exception.EcityException;

public interface ILogManager {
	/**
	 * 写入日志
	 */
	public void append(LOG_INFO loginfo)throws EcityException;
	
	/**
	 * 查询或者导出日志
	 */
	public DataTable getLog(String outputFields,LogQueryFilter queryfilter)throws EcityException;
}
