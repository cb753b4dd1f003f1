/*
 * Adapts the shared database base class to SQLite for paging and date literals. Both paging
 * methods append a limit/offset clause to the caller's SQL and pass it to the base query methods.
 * The date methods normalize a string into a quoted literal.
 */
package com.zenbetia.db;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.common.PRODUCE_PARAM;
import com.zenbetia.define.common.PRODUCE_RESULT;
import com.zenbetia.exception.EcityException;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 
 * 数据库操作<p>
 */
public class EcityDbSQLite extends EcityDbBase{



	public EcityDbSQLite(ConnectionPoolDbcp cp) {
		super(cp);
	}

	@Override
	public DataTable executePreparedSqlForPage(String sql,
			String[] COL_NAME_MAP, Object[] parameter, int pageIndex,
			int pageSize) throws EcityException {
		// pageIndex counts from 1: pageIndex 2 with pageSize 10 appends " limit 10 offset 10".
		// Parameters bind unchanged, since the clause adds no placeholders.
		sql += " limit " + pageSize + " offset " + (pageIndex - 1) * pageSize;
		return executePreparedSql(sql, COL_NAME_MAP, parameter);
	
	}
	

	@Override
	public String formatDateValue(String strDate) throws EcityException {
		
		// Parsing and formatting with one pattern normalizes the string, e.g. a value with a time
		// part keeps only its date. Parse failures and null input surface as EcityException
		// carrying the input.
		try {
			SimpleDateFormat formator = new SimpleDateFormat("yyyy-MM-dd");
			java.util.Date d = formator.parse(strDate);

			return "'" + formator.format(d) + "'";
		} catch (Exception e) {
			throw new EcityException("构造日期类型属性值失败："+strDate);
		}
	}
	
	@Override
	public String formatDatetimeValue(String strDate) throws EcityException {
		
		// A string without the time part fails to parse and is reported the same way as in
		// formatDateValue.
		try {
			SimpleDateFormat formator = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			java.util.Date d = formator.parse(strDate);
			return "'" + formator.format(d) + "'";
		} catch (Exception e) {
			throw new EcityException("构造日期类型属性值失败："+strDate);
		}
	}
	
	@Override
	public List<PRODUCE_RESULT> executeCall(String strProcName,
			List<PRODUCE_PARAM>parameter) throws EcityException
	{
		
		
		//todo: 未完成的代码
		
		
		return null;
	}
	
	
	@Override
	public List<PRODUCE_RESULT> executeCallRS(String strProcName,
			List<PRODUCE_PARAM> parameter) throws EcityException
	{
		
		
 

		//todo: 未完成的代码
		
		
	
		return null;
	}
	
	

	@Override
	public String executeCall(String strProcName,
			String[] COL_NAME_MAP, String[] strType, Object[] parameter, String strOutKey)
					throws EcityException {
		//todo: 未完成的代码
		
		return null;
	}

	
	@Override
	public void executeCallNoRet(String strName,
			String[] COL_NAME_MAP, String[] strType, Object[] parameter) throws EcityException {
		//todo: 未完成的代码
		
	}

	@Override
	public DataTable executeSqlForPage(String sql, int pageIndex, int pageSize)
			throws EcityException {
		DataTable totalCount = new DataTable();
		
		// Same 1-based offset as executePreparedSqlForPage; pageIndex 1 gives offset 0 and the
		// first pageSize rows.
		sql += " limit " + pageSize + " offset " + (pageIndex - 1) * pageSize;
		return executeSql(sql);
		
	}
	
}
