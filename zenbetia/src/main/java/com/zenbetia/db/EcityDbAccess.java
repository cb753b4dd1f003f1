/*
 * Runs stored procedures, paged queries and date-literal formatting against a pooled database
 * connection, and answers catalog lookups about column types and index names. Each
 * stored-procedure method takes a connection from getConn before its try block, builds a JDBC call
 * escape from the procedure name, binds parameters by name or by position, and closes the
 * statement and then the connection in finally, whatever the outcome. SQLException is wrapped in
 * EcityException, while cast errors from mismatched parameter values pass through unwrapped. Two
 * static caches, a fixed type list and a per-URL map of column index names, are shared by all
 * instances and built lazily under the class lock.
 */
package com.zenbetia.db;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.datatable.common.JdbcAdapter;
import com.zenbetia.define.common.DB_TYPES;
import com.zenbetia.define.common.PRODUCE_PARAM;
import com.zenbetia.define.common.PRODUCE_RESULT;
import com.zenbetia.define.enums.EnumDataType;
import com.zenbetia.exception.EcityException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The inherited getConn, closeConn, executeSql, executePreparedSql and m_dbInfo carry the
 * connection handling that every method here builds on.
 */
public class EcityDbAccess extends EcityDbBase {

	public EcityDbAccess(ConnectionPoolDbcp pool) {
		super(pool);
	}

	/**
	 * 执行存储过程(要求第一个参数为输出参数)
	 */
	@Override
	public String executeCall(String procName, String[] parName,
			String[] parType, Object[] parValue, String retParName)
			throws EcityException {
		CallableStatement cs = null;
		String rsStr = null;
		// The connection is taken outside the try, so a failure here leaves nothing to close; from
		// the next line on, finally always returns it.
		Connection conn = getConn();
		try {
			// procName is pasted in verbatim after the leading ?= slot, so any argument list the
			// procedure needs must already be part of that string.
			cs = conn.prepareCall("{?=call " + procName + "}");
			cs.registerOutParameter(retParName, java.sql.Types.VARCHAR);
			// The three arrays are walked in parallel by parName's length, so parType and parValue
			// need at least that many entries. Type names match ignoring case, so "INT" and "int"
			// both bind as an int, and a type outside the seven listed leaves that parameter
			// unbound. A value whose class differs from its declared type throws
			// ClassCastException, and a null value for int, double, float or long fails when it is
			// unboxed.
			for (int i = 0; i < parName.length; i++) {
				if (parType[i].equalsIgnoreCase("string")) {
					cs.setString(parName[i], (String) parValue[i]);
				} else if (parType[i].equalsIgnoreCase("int")) {
					cs.setInt(parName[i], (Integer) parValue[i]);
				} else if (parType[i].equalsIgnoreCase("double")) {
					cs.setDouble(parName[i], (Double) parValue[i]);
				} else if (parType[i].equalsIgnoreCase("float")) {
					cs.setFloat(parName[i], (Float) parValue[i]);
				} else if (parType[i].equalsIgnoreCase("date")) {
					// Date here is java.sql.Date from the imports, not java.util.Date, so the
					// value must already be that class.
					cs.setDate(parName[i], (Date) parValue[i]);
				} else if (parType[i].equalsIgnoreCase("long")) {
					cs.setLong(parName[i], (Long) parValue[i]);
				} else if (parType[i].equalsIgnoreCase("byte")) {
					// The type name "byte" binds a whole byte array, not a single byte.
					cs.setBytes(parName[i], (byte[]) parValue[i]);
				}
			}
			cs.execute();
			// The result is read by position 1, the leading ?= slot of the escape, after execute
			// has run.
			rsStr = cs.getString(1);
		} catch (SQLException e) {
			// Only SQLException is wrapped; the finally block still closes the statement and
			// connection before the exception leaves.
			throw new EcityException(e);
		} finally {
			try {
				if (cs != null) {
					cs.close();
				}
			} catch (SQLException e) {
				// A failure to close the statement does not replace the call's own outcome.
			}
			// Runs on every path, after the statement is closed, so the connection goes back even
			// when binding or execution fails.
			closeConn(conn);
		}
		return rsStr;
	}

	/**
	 * 执行存储过程(无输出参数)
	 */
	@Override
	public void executeCallNoRet(String procName, String[] parName,
			String[] parType, Object[] parValue) throws EcityException {
		CallableStatement cs = null;
		Connection conn = getConn();
		try {
			// Uses the same ?= escape as executeCall, but registers no out parameter and reads
			// nothing back; parameter binding follows the same seven type names.
			cs = conn.prepareCall("{?=call " + procName + "}");
			for (int i = 0; i < parName.length; i++) {
				if (parType[i].equalsIgnoreCase("string")) {
					cs.setString(parName[i], (String) parValue[i]);
				} else if (parType[i].equalsIgnoreCase("int")) {
					cs.setInt(parName[i], (Integer) parValue[i]);
				} else if (parType[i].equalsIgnoreCase("double")) {
					cs.setDouble(parName[i], (Double) parValue[i]);
				} else if (parType[i].equalsIgnoreCase("float")) {
					cs.setFloat(parName[i], (Float) parValue[i]);
				} else if (parType[i].equalsIgnoreCase("date")) {
					cs.setDate(parName[i], (Date) parValue[i]);
				} else if (parType[i].equalsIgnoreCase("long")) {
					cs.setLong(parName[i], (Long) parValue[i]);
				} else if (parType[i].equalsIgnoreCase("byte")) {
					cs.setBytes(parName[i], (byte[]) parValue[i]);
				}
			}
			cs.execute();
		} catch (SQLException e) {
			throw new EcityException(e);
		} finally {
			try {
				if (cs != null) {
					cs.close();
				}
			} catch (SQLException e) {
				// A failure to close the statement does not replace the call's own outcome.
			}
			closeConn(conn);
		}
	}

	@Override
	public DataTable executePreparedSqlForPage(String strSql, String[] parName,
			Object[] parValue, int pageIndex, int pageSize)
			throws EcityException {
		DataTable dt = new DataTable();
		// pageIndex is 1-based. With pageIndex 3 and pageSize 20, the inner query keeps rownum <=
		// 60 and the outer keeps rn > 40, giving rows 41 to 60. pageIndex 0 yields rownum <= 0 and
		// so an empty page. The product pageIndex * pageSize is int arithmetic and can overflow
		// for very large values.
		String strPagingSql = "select * from(select rownum rn,t.* from("
				+ strSql + ")t where rownum <=" + pageIndex * pageSize + ")"
				+ "where rn>" + (pageIndex - 1) * pageSize;

		// The wrapper adds no placeholders of its own, so parName and parValue still line up with
		// those in strSql.
		dt = executePreparedSql(strPagingSql, parName, parValue);
		return dt;
	}

	@Override
	public DataTable executeSqlForPage(String strSqlBeforeWhere,
			int pageIndex, int pageSize) throws EcityException {

		// No paging SQL is built here; the work goes straight to the inherited three-argument
		// executeSql.
		return executeSql(strSqlBeforeWhere, pageIndex, pageSize);
	}

	@Override
	public String formatDateValue(String value) throws EcityException {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// A value with no dash is read as compact digits, and only its first 8 characters are
			// kept, so a 14-digit timestamp loses its time part. A dashed value uses yyyy-MM-dd,
			// and DateFormat.parse stops after the pattern, so trailing time text is ignored there
			// too.
			if (value.indexOf("-") == -1) {
				if (value.length() > 8) {
					value = value.substring(0, 8);
				}
				sdf = new SimpleDateFormat("yyyyMMdd");
			}
			// Parsing and then formatting with the same pattern normalises the value. The lenient
			// default of SimpleDateFormat rolls an out-of-range month or day forward instead of
			// rejecting it. The output keeps the input's style, dashed or compact, and is wrapped
			// in single quotes so it can be pasted into SQL text.
			return "'" + sdf.format(sdf.parse(value)) + "'";
		} catch (Exception e) {
			throw new EcityException("构造日期类型属性值失败：" + value);
		}
	}

	@Override
	public String formatDatetimeValue(String value) throws EcityException {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Three input forms are accepted. A dashed value uses yyyy-MM-dd HH:mm:ss and must
			// include the time, because a date alone fails to parse. A value with no dash and no
			// colon is compact. A value with no dash but with a colon has a space before the time.
			if (value.indexOf("-") == -1) {
				if (value.indexOf(":") == -1) {
					// A compact value of 8 characters or fewer is taken as a bare date and padded
					// to midnight, so an 8-digit date becomes 14 digits ending in 000000.
					if (value.length() <= 8) {
						value += "000000";
					}
					sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				} else {
					// The padding applies only when the value is 8 characters or fewer; a longer
					// value with a colon must already hold the full time.
					if (value.length() <= 8) {
						value += " 00:00:00";
					}
					sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
				}
			}
			return "'" + sdf.format(sdf.parse(value)) + "'";
		} catch (Exception e) {
			throw new EcityException("构造日期类型属性值失败：" + value);
		}
	}

	/**
	 * 执行存储过程(支持输入输出参数)
	 */
	@Override
	public List<PRODUCE_RESULT> executeCall(String procName,
			List<PRODUCE_PARAM> params) throws EcityException {
		CallableStatement cs = null;
		Connection conn = getConn();
		// The adapter is needed only to copy cursor out parameters into DataTable objects.
		JdbcAdapter adapter = new JdbcAdapter();
		List<PRODUCE_RESULT> results = new ArrayList<PRODUCE_RESULT>();
		try {

			// This EcityException is not a SQLException, so it leaves the method unwrapped; cs is
			// still null, and only the connection is closed.
			if (params.size() <= 0) {
				throw new EcityException("传入参数为空");
			}

			// One placeholder is made per parameter, joined by commas, so three parameters give
			// "?,?,?". The size check above keeps the single trailing "?" from being emitted for
			// an empty list.
			String sParams = "";
			for (int i = 0; i < params.size() - 1; i++) {
				sParams += "?,";
			}
			sParams += "?";

			cs = conn.prepareCall("{call " + procName + "(" + sParams
					+ ") }");

			// index is the 1-based JDBC position matching list order. Every parameter is bound by
			// name when it has a non-empty name, and by that position otherwise.
			for (int i = 0; i < params.size(); i++) {
				int index = i + 1;
				PRODUCE_PARAM param = params.get(i);
				// Out types map as follows: CHAR to VARCHAR, INT to INTEGER, DATE to DATE, DOUBLE
				// to DOUBLE, FLOAT to FLOAT, BLOB to BLOB, LONG to BIGINT and BYTE to VARBINARY.
				// The CURSOR branch registers nothing here.
				if (param.getParamInOrOut() == PRODUCE_PARAM.EnumParamInOrOut.enumParam_OUT) {
					if (param.getParamType() == EnumDataType.enumDATA_CHAR) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.registerOutParameter(param.getParamName(),
									java.sql.Types.VARCHAR);
						else
							cs.registerOutParameter(index,
									java.sql.Types.VARCHAR);
					} else if (param.getParamType() == EnumDataType.enumDATA_INT) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.registerOutParameter(param.getParamName(),
									java.sql.Types.INTEGER);
						else
							cs.registerOutParameter(index,
									java.sql.Types.INTEGER);
					} else if (param.getParamType() == EnumDataType.enumDATA_DATE) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.registerOutParameter(param.getParamName(),
									java.sql.Types.DATE);
						else
							cs.registerOutParameter(index, java.sql.Types.DATE);
					} else if (param.getParamType() == EnumDataType.enumDATA_DOUBLE) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.registerOutParameter(param.getParamName(),
									java.sql.Types.DOUBLE);
						else
							cs.registerOutParameter(index,
									java.sql.Types.DOUBLE);
					} else if (param.getParamType() == EnumDataType.enumDATA_FLOAT) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.registerOutParameter(param.getParamName(),
									java.sql.Types.FLOAT);
						else
							cs.registerOutParameter(index,
									java.sql.Types.FLOAT);
					} else if (param.getParamType() == EnumDataType.enumDATA_BLOB) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.registerOutParameter(param.getParamName(),
									java.sql.Types.BLOB);
						else
							cs.registerOutParameter(index, java.sql.Types.BLOB);
					} else if (param.getParamType() == EnumDataType.enumDATA_LONG) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.registerOutParameter(param.getParamName(),
									java.sql.Types.BIGINT);
						else
							cs.registerOutParameter(index,
									java.sql.Types.BIGINT);
					} else if (param.getParamType() == EnumDataType.enumDATA_BYTE) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.registerOutParameter(param.getParamName(),
									java.sql.Types.VARBINARY);
						else
							cs.registerOutParameter(index,
									java.sql.Types.VARBINARY);
					} else if (param.getParamType() == EnumDataType.enumDATA_CURSOR) {
					}
				} else {
					// Every parameter not marked OUT is bound as an input value. Inputs have no
					// BLOB or CURSOR branch, so such an input stays unbound, and a value whose
					// class does not match its type throws ClassCastException.
					if (param.getParamType() == EnumDataType.enumDATA_CHAR) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.setString(param.getParamName(),
									(String) param.getValue());
						else
							cs.setString(index, (String) param.getValue());
					} else if (param.getParamType() == EnumDataType.enumDATA_INT) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.setInt(param.getParamName(),
									(Integer) param.getValue());
						else
							cs.setInt(index, (Integer) param.getValue());
					} else if (param.getParamType() == EnumDataType.enumDATA_DATE) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.setDate(param.getParamName(),
									(java.sql.Date) param.getValue());
						else
							cs.setDate(index, (java.sql.Date) param.getValue());
					} else if (param.getParamType() == EnumDataType.enumDATA_DOUBLE) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.setDouble(param.getParamName(),
									(Double) param.getValue());
						else
							cs.setDouble(index, (Double) param.getValue());
					} else if (param.getParamType() == EnumDataType.enumDATA_FLOAT) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.setFloat(param.getParamName(),
									(Float) param.getValue());
						else
							cs.setFloat(index, (Float) param.getValue());
					} else if (param.getParamType() == EnumDataType.enumDATA_LONG) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.setLong(param.getParamName(),
									(Long) param.getValue());
						else
							cs.setLong(index, (Long) param.getValue());
					} else if (param.getParamType() == EnumDataType.enumDATA_BYTE) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.setBytes(param.getParamName(),
									(byte[]) param.getValue());
						else
							cs.setBytes(index, (byte[]) param.getValue());
					}
				}
			}

			// Out values can be read only after execution, hence the second pass over the same
			// list using the same name-or-position rule.
			cs.execute();
			// The results hold only OUT parameters, in list order, and each copies the parameter's
			// name and type so callers can match them up.
			for (int i = 0; i < params.size(); i++) {
				int index = i + 1;
				PRODUCE_PARAM param = params.get(i);
				if (param.getParamInOrOut() == PRODUCE_PARAM.EnumParamInOrOut.enumParam_OUT) {
					PRODUCE_RESULT result = new PRODUCE_RESULT();
					result.setParamName(param.getParamName());
					result.setParamType(param.getParamType());
					if (param.getParamType() == EnumDataType.enumDATA_CHAR) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							result.setResult(cs.getString(param.getParamName()));
						else
							result.setResult(cs.getString(index));
					} else if (param.getParamType() == EnumDataType.enumDATA_INT) {
						// getInt, getDouble, getFloat and getLong return 0 for a SQL NULL, so a
						// null out value cannot be told apart from zero here.
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							result.setResult(cs.getInt(param.getParamName()));
						else
							result.setResult(cs.getInt(index));
					} else if (param.getParamType() == EnumDataType.enumDATA_DATE) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							result.setResult(cs.getDate(param.getParamName()));
						else
							result.setResult(cs.getDate(index));
					} else if (param.getParamType() == EnumDataType.enumDATA_DOUBLE) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							result.setResult(cs.getDouble(param.getParamName()));
						else
							result.setResult(cs.getDouble(index));
					} else if (param.getParamType() == EnumDataType.enumDATA_FLOAT) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							result.setResult(cs.getFloat(param.getParamName()));
						else
							result.setResult(cs.getFloat(index));
					} else if (param.getParamType() == EnumDataType.enumDATA_BLOB) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							result.setResult(cs.getBlob(param.getParamName()));
						else
							result.setResult(cs.getBlob(index));
					} else if (param.getParamType() == EnumDataType.enumDATA_LONG) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							result.setResult(cs.getLong(param.getParamName()));
						else
							result.setResult(cs.getLong(index));
					} else if (param.getParamType() == EnumDataType.enumDATA_BYTE) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							result.setResult(cs.getBytes(param.getParamName()));
						else
							result.setResult(cs.getBytes(index));
					} else if (param.getParamType() == EnumDataType.enumDATA_CURSOR) {
						// A cursor is always fetched by position, even when the parameter has a
						// name, and its rows are copied into a new DataTable.
						DataTable dtResult = new DataTable();
						adapter.fillDataTable(dtResult, (ResultSet) cs
								.getObject(index));
						result.setResult(dtResult);
					}
					// An OUT parameter whose type matches none of the branches is still added, but
					// setResult is never called on it.
					results.add(result);
				}
			}

		} catch (SQLException e) {

			// SQLException from binding, execution or reading is wrapped here, and the finally
			// block still releases the statement and connection.
			throw new EcityException(e);
		} finally {
			try {
				if (cs != null) {
					cs.close();
				}
			} catch (SQLException e) {
				// A failure to close the statement does not replace the call's own outcome.
			}
			closeConn(conn);
		}
		return results;
	}

	/**
	 * 执行存储过程, 结果集追加在输出参数之后
	 */
	@Override
	public List<PRODUCE_RESULT> executeCallRS(String procName,
			List<PRODUCE_PARAM> params) throws EcityException {
		CallableStatement cs = null;
		Connection conn = getConn();
		JdbcAdapter adapter = new JdbcAdapter();
		List<PRODUCE_RESULT> results = new ArrayList<PRODUCE_RESULT>();
		try {
			if (params.size() <= 0) {
				throw new EcityException("传入参数为空");
			}

			String sParams = "";
			for (int i = 0; i < params.size() - 1; i++) {
				sParams += "?,";
			}
			sParams += "?";
			cs = conn.prepareCall("{call " + procName + "(" + sParams
					+ ") }");

			for (int i = 0; i < params.size(); i++) {
				int index = i + 1;
				PRODUCE_PARAM param = params.get(i);
				if (param.getParamInOrOut() == PRODUCE_PARAM.EnumParamInOrOut.enumParam_OUT) {
					if (param.getParamType() == EnumDataType.enumDATA_CHAR) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.registerOutParameter(param.getParamName(),
									java.sql.Types.VARCHAR);
						else
							cs.registerOutParameter(index,
									java.sql.Types.VARCHAR);
					} else if (param.getParamType() == EnumDataType.enumDATA_INT) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.registerOutParameter(param.getParamName(),
									java.sql.Types.INTEGER);
						else
							cs.registerOutParameter(index,
									java.sql.Types.INTEGER);
					} else if (param.getParamType() == EnumDataType.enumDATA_DATE) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.registerOutParameter(param.getParamName(),
									java.sql.Types.DATE);
						else
							cs.registerOutParameter(index, java.sql.Types.DATE);
					} else if (param.getParamType() == EnumDataType.enumDATA_DOUBLE) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.registerOutParameter(param.getParamName(),
									java.sql.Types.DOUBLE);
						else
							cs.registerOutParameter(index,
									java.sql.Types.DOUBLE);
					} else if (param.getParamType() == EnumDataType.enumDATA_FLOAT) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.registerOutParameter(param.getParamName(),
									java.sql.Types.FLOAT);
						else
							cs.registerOutParameter(index,
									java.sql.Types.FLOAT);
					} else if (param.getParamType() == EnumDataType.enumDATA_BLOB) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.registerOutParameter(param.getParamName(),
									java.sql.Types.BLOB);
						else
							cs.registerOutParameter(index, java.sql.Types.BLOB);
					} else if (param.getParamType() == EnumDataType.enumDATA_LONG) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.registerOutParameter(param.getParamName(),
									java.sql.Types.BIGINT);
						else
							cs.registerOutParameter(index,
									java.sql.Types.BIGINT);
					} else if (param.getParamType() == EnumDataType.enumDATA_BYTE) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.registerOutParameter(param.getParamName(),
									java.sql.Types.VARBINARY);
						else
							cs.registerOutParameter(index,
									java.sql.Types.VARBINARY);
					} else if (param.getParamType() == EnumDataType.enumDATA_CURSOR) {
					}
				} else {
					if (param.getParamType() == EnumDataType.enumDATA_CHAR) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.setString(param.getParamName(),
									(String) param.getValue());
						else
							cs.setString(index, (String) param.getValue());
					} else if (param.getParamType() == EnumDataType.enumDATA_INT) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.setInt(param.getParamName(),
									(Integer) param.getValue());
						else
							cs.setInt(index, (Integer) param.getValue());
					} else if (param.getParamType() == EnumDataType.enumDATA_DATE) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.setDate(param.getParamName(),
									(java.sql.Date) param.getValue());
						else
							cs.setDate(index, (java.sql.Date) param.getValue());
					} else if (param.getParamType() == EnumDataType.enumDATA_DOUBLE) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.setDouble(param.getParamName(),
									(Double) param.getValue());
						else
							cs.setDouble(index, (Double) param.getValue());
					} else if (param.getParamType() == EnumDataType.enumDATA_FLOAT) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.setFloat(param.getParamName(),
									(Float) param.getValue());
						else
							cs.setFloat(index, (Float) param.getValue());
					} else if (param.getParamType() == EnumDataType.enumDATA_LONG) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.setLong(param.getParamName(),
									(Long) param.getValue());
						else
							cs.setLong(index, (Long) param.getValue());
					} else if (param.getParamType() == EnumDataType.enumDATA_BYTE) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cs.setBytes(param.getParamName(),
									(byte[]) param.getValue());
						else
							cs.setBytes(index, (byte[]) param.getValue());
					}
				}
			}

			// executeQuery requires the procedure to produce a result set. Only that first result
			// set is copied into dtResult, and this happens before any out parameter is read.
			ResultSet rs = cs.executeQuery();
			DataTable dtResult = new DataTable();
			// This entry has no name or type set; it is distinguished only by being last in the
			// list.
			PRODUCE_RESULT result = new PRODUCE_RESULT();
			adapter.fillDataTable(dtResult, rs);
			result.setResult(dtResult);

			// Out parameters are collected exactly as in executeCall, including cursor outs read
			// by position.
			for (int i = 0; i < params.size(); i++) {
				int index = i + 1;
				PRODUCE_PARAM param = params.get(i);
				if (param.getParamInOrOut() == PRODUCE_PARAM.EnumParamInOrOut.enumParam_OUT) {
					PRODUCE_RESULT cTmp = new PRODUCE_RESULT();
					cTmp.setParamName(param.getParamName());
					cTmp.setParamType(param.getParamType());
					if (param.getParamType() == EnumDataType.enumDATA_CHAR) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cTmp.setResult(cs.getString(param.getParamName()));
						else
							cTmp.setResult(cs.getString(index));
					} else if (param.getParamType() == EnumDataType.enumDATA_INT) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cTmp.setResult(cs.getInt(param.getParamName()));
						else
							cTmp.setResult(cs.getInt(index));
					} else if (param.getParamType() == EnumDataType.enumDATA_DATE) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cTmp.setResult(cs.getDate(param.getParamName()));
						else
							cTmp.setResult(cs.getDate(index));
					} else if (param.getParamType() == EnumDataType.enumDATA_DOUBLE) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cTmp.setResult(cs.getDouble(param.getParamName()));
						else
							cTmp.setResult(cs.getDouble(index));
					} else if (param.getParamType() == EnumDataType.enumDATA_FLOAT) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cTmp.setResult(cs.getFloat(param.getParamName()));
						else
							cTmp.setResult(cs.getFloat(index));
					} else if (param.getParamType() == EnumDataType.enumDATA_BLOB) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cTmp.setResult(cs.getBlob(param.getParamName()));
						else
							cTmp.setResult(cs.getBlob(index));
					} else if (param.getParamType() == EnumDataType.enumDATA_LONG) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cTmp.setResult(cs.getLong(param.getParamName()));
						else
							cTmp.setResult(cs.getLong(index));
					} else if (param.getParamType() == EnumDataType.enumDATA_BYTE) {
						if (param.getParamName() != null
								&& param.getParamName().length() > 0)
							cTmp.setResult(cs.getBytes(param.getParamName()));
						else
							cTmp.setResult(cs.getBytes(index));
					} else if (param.getParamType() == EnumDataType.enumDATA_CURSOR) {
						DataTable dtCursorResult = new DataTable();
						adapter.fillDataTable(dtCursorResult, (ResultSet) cs
								.getObject(index));
						cTmp.setResult(dtCursorResult);
					}
					results.add(cTmp);
				}

			}
			// The table is appended after all out values. For params [input, out CHAR, out INT],
			// the list holds the CHAR value, the INT value, and then the result-set table, three
			// entries in all.
			results.add(result);
		} catch (SQLException e) {

			throw new EcityException(e);
		} finally {
			try {
				if (cs != null) {
					cs.close();
				}
			} catch (SQLException e) {
				// A failure to close the statement does not replace the call's own outcome.
			}
			closeConn(conn);
		}
		return results;
	}

	/**
	 * 根据类型名获取数据库类型对象
	 * 
	 * @throws EcityException
	 */
	@Override
	public com.zenbetia.define.common.DB_TYPES getDbTypeByTypeName(String typeName)
			throws EcityException {
		// This is a case-insensitive linear scan that returns the first match. An unknown or null
		// typeName returns null, because equalsIgnoreCase(null) is false.
		List<DB_TYPES> dbTypes = getDbTypes();
		for (int i = 0; i < dbTypes.size(); i++) {
			if (dbTypes.get(i).name.equalsIgnoreCase(typeName)) {
				return dbTypes.get(i);
			}
		}
		return null;
	}

	/**
	 * This is shared by all instances whatever database they point at; it is built once and then
	 * returned as the same mutable list.
	 */
	private static List<DB_TYPES> dbTypeList = null;

	/**
	 * 获取数据库数据类型对象列表
	 * 
	 * @throws EcityException
	 */
	@Override
	public List<com.zenbetia.define.common.DB_TYPES> getDbTypes()
			throws EcityException {
		// The class lock makes concurrent first callers build the list only once. Callers that
		// change the returned list change it for every later caller.
		synchronized (EcityDbAccess.class) {
		if (dbTypeList == null) {
			dbTypeList = new ArrayList<>();
			// The names are SQL Server column types, and their order here is the order
			// getDbTypeByTypeName scans.
			dbTypeList.add(new DB_TYPES("image", 0, 0));
			dbTypeList.add(new DB_TYPES("text", 0, 0));
			dbTypeList.add(new DB_TYPES("uniqueidentifier", 0, 0));
			dbTypeList.add(new DB_TYPES("date", 0, 0));
			dbTypeList.add(new DB_TYPES("time", 7, 0));
			dbTypeList.add(new DB_TYPES("datetime2", 7, 0));
			dbTypeList.add(new DB_TYPES("datetimeoffset", 7, 0));
			dbTypeList.add(new DB_TYPES("tinyint", 0, 0));
			dbTypeList.add(new DB_TYPES("smallint", 0, 0));
			dbTypeList.add(new DB_TYPES("int", 0, 0));
			dbTypeList.add(new DB_TYPES("smalldatetime", 0, 0));
			dbTypeList.add(new DB_TYPES("real", 0, 0));
			dbTypeList.add(new DB_TYPES("money", 0, 0));
			dbTypeList.add(new DB_TYPES("datetime", 0, 0));
			dbTypeList.add(new DB_TYPES("float", 0, 0));
			dbTypeList.add(new DB_TYPES("sql_variant", 0, 0));
			dbTypeList.add(new DB_TYPES("ntext", 0, 0));
			dbTypeList.add(new DB_TYPES("bit", 0, 0));
			dbTypeList.add(new DB_TYPES("decimal", 18, 6));
			dbTypeList.add(new DB_TYPES("numeric", 18, 6));
			dbTypeList.add(new DB_TYPES("smallmoney", 0, 0));
			dbTypeList.add(new DB_TYPES("bigint", 0, 0));
			dbTypeList.add(new DB_TYPES("hierarchyid", 0, 0));
			dbTypeList.add(new DB_TYPES("geometry", 0, 0));
			dbTypeList.add(new DB_TYPES("geography", 0, 0));
			dbTypeList.add(new DB_TYPES("varbinary", 50, 0));
			dbTypeList.add(new DB_TYPES("varchar", 50, 0));
			dbTypeList.add(new DB_TYPES("binary", 50, 0));
			dbTypeList.add(new DB_TYPES("char", 10, 0));
			dbTypeList.add(new DB_TYPES("timestamp", 0, 0));
			dbTypeList.add(new DB_TYPES("nvarchar", 50, 0));
			dbTypeList.add(new DB_TYPES("nchar", 10, 0));
			dbTypeList.add(new DB_TYPES("xml", 0, 0));
		}
		return dbTypeList;
		}
	}

	/**
	 * Maps a database URL to a map from "table_column" to index name. Each URL is loaded once and
	 * never refreshed, so indexes created later go unseen for the life of the class.
	 */
	private static HashMap<String, HashMap<String, String>> columnIndexNamesByUrl = null;

	@Override
	public String getColumnIndexName(String tableName, String columnName)
			throws EcityException {
		// The whole lookup runs under the class lock, including the first catalog query for a URL,
		// so other threads calling this or getDbTypes wait during that query.
		synchronized (EcityDbAccess.class) {
		if (columnIndexNamesByUrl == null) {
			columnIndexNamesByUrl = new HashMap<>();
		}

		if (!columnIndexNamesByUrl.containsKey(m_dbInfo.getUrl())) {
			// Joining the four catalog views yields one row per column of every index, carrying
			// the table name, index name and column name.
			DataTable idxs = executeSql("SELECT  tab.name AS tableName, idx.name AS indexName, col.name AS colName "
					+ "from  sys.indexes idx "
					+ " JOIN sys.index_columns idxCol ON (idx.object_id = idxCol.object_id AND idx.index_id = idxCol.index_id) "
					+ "JOIN sys.tables tab ON (idx.object_id = tab.object_id) "
					+ "JOIN sys.columns col ON (idx.object_id = col.object_id AND idxCol.column_id = col.column_id)");

			HashMap<String, String> idxNameDic = new HashMap<>();

			for (int i = 0; i < idxs.getRows().size(); i++) {
				String tName = idxs.getRows().get(i).getString("tableName");
				String cName = idxs.getRows().get(i).getString("colName");
				String iName = idxs.getRows().get(i).getString("indexName");
				// The key joins table and column with an underscore. A column in several indexes
				// keeps whichever index row came last, because put overwrites.
				idxNameDic.put(tName + "_" + cName, iName);
			}

			columnIndexNamesByUrl.put(m_dbInfo.getUrl(), idxNameDic);
		}

		// HashMap keys are case-sensitive, so tableName and columnName must match the catalog's
		// spelling exactly.
		if (columnIndexNamesByUrl.get(m_dbInfo.getUrl()).containsKey(
				tableName + "_" + columnName)) {
			return columnIndexNamesByUrl.get(m_dbInfo.getUrl()).get(
					tableName + "_" + columnName);
		}

		// Returned for a column that appears in no index of this database.
		return null;
		}
	}

	@Override
	public String getWithIndexDes(String indexName) throws EcityException {
		// Builds a table hint, so indexName "IX_A" gives "with(index=IX_A)". The name is inserted
		// as given, without quoting.
		return "with(index=" + indexName + ")";
	}
}
