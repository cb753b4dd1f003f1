/*
 * Runs stored procedures and paged queries on a database reached through a ConnectionPoolDbcp, and
 * supplies dialect details: date literals, a fixed list of column types, and index names read from
 * the sys catalog views. Each call method borrows a connection with getConn, prepares a
 * CallableStatement, binds parameters by a type tag, executes, reads the results, and in finally
 * closes the statement and hands the connection back through closeConn. The list-based call
 * methods register OUT parameters before execution and read them back afterwards in the same list
 * order. Type and index-name lookups live in static caches guarded by one shared lock. The paging
 * methods rewrite the caller's SQL and pass it to executePreparedSql or executeSql.
 */
package com.zenbetia.db;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.datatable.common.JdbcAdapter;
import com.zenbetia.define.common.DB_TYPES;
import com.zenbetia.define.common.PRODUCE_PARAM;
import com.zenbetia.define.common.PRODUCE_PARAM.EnumParamInOrOut;
import com.zenbetia.define.common.PRODUCE_RESULT;
import com.zenbetia.define.enums.EnumDataType;
import com.zenbetia.exception.EcityException;
import com.zenbetia.exception.EnumErrDef;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Connection handling in this class goes through the inherited getConn and closeConn; the
 * constructor only hands the pool to EcityDbBase.
 */
public class EcityDbSql extends EcityDbBase
{
	public EcityDbSql(ConnectionPoolDbcp pool)
	{
		super(pool);
	}
	
	/**
	 * Calls procName with its return value held in a VARCHAR OUT slot, and returns that value as a
	 * string. The three arrays are read in parallel by index, so paramTypes and paramValues must
	 * be at least as long as paramNames. A type tag outside the seven handled ones leaves that
	 * parameter unbound. A value whose class does not match its tag fails the cast with
	 * ClassCastException, which the SQLException catch does not wrap.
	 */
	@Override
	public String executeCall(String procName, String[] paramNames,
			String[] paramTypes, Object[] paramValues, String returnParamName)
			throws EcityException {
		CallableStatement main_statement = null;
		// The connection is taken before the try, so the finally block runs only once a connection
		// is held, and from then on it is always given back.
		Connection conn = this.getConn();
		try {
			// The text has a single placeholder, for the return value, and procName is
			// concatenated unchanged.
			String preCall = "{?=call " + procName + "}";
			
			main_statement = conn.prepareCall(preCall);
			// The slot is registered under returnParamName but read back below by index 1, the
			// position of the leading placeholder.
			main_statement.registerOutParameter(returnParamName, Types.VARCHAR);

			// Tags are compared case-insensitively, so "String" and "STRING" both select
			// setString; each value is bound by name, not by position.
			for (int i = 0; i < paramNames.length; i++) {
				if (paramTypes[i].equalsIgnoreCase("string")) {
					main_statement.setString(paramNames[i],
							(String) paramValues[i]);
				} else if (paramTypes[i].equalsIgnoreCase("int")) {
					main_statement.setInt(paramNames[i],
							(Integer) paramValues[i]);
				} else if (paramTypes[i].equalsIgnoreCase("double")) {
					main_statement.setDouble(paramNames[i],
							(Double) paramValues[i]);
				} else if (paramTypes[i].equalsIgnoreCase("float")) {
					main_statement.setFloat(paramNames[i],
							(Float) paramValues[i]);
				} else if (paramTypes[i].equalsIgnoreCase("date")) {
					main_statement.setDate(paramNames[i],
							(java.sql.Date) paramValues[i]);
				} else if (paramTypes[i].equalsIgnoreCase("long")) {
					main_statement.setLong(paramNames[i],
							(Long) paramValues[i]);
				} else if (paramTypes[i].equalsIgnoreCase("byte")) {
					main_statement.setBytes(paramNames[i],
							(byte[]) paramValues[i]);
				}

			}
			main_statement.execute();

			// Index 1 is the return slot, so the result is whatever the procedure returned, or
			// null if it returned SQL NULL.
			return main_statement.getString(1);

		} catch (SQLException e) {
			// Only SQLException is wrapped; other runtime exceptions pass out unchanged, and the
			// finally block still runs.
			throw new EcityException(e);
		} finally {
			// The statement is closed before the connection is returned, and a close failure is
			// swallowed so closeConn is still reached.
			try {
				if (main_statement != null) {
					main_statement.close();
				}
			} catch (SQLException e) {
				// A failure to close the statement does not replace the call's own outcome.
			}
			this.closeConn(conn);
		}
	}

	/**
	 * Binds parameters exactly as executeCall does but registers nothing and returns nothing.
	 * Success means only that execute raised no SQLException.
	 */
	@Override
	public void executeCallNoRet(String procName, String[] paramNames,String[] paramTypes, Object[] paramValues)
	throws EcityException
	{
		CallableStatement main_statement = null;
		Connection conn = this.getConn();
		try {
			// The call text matches executeCall's, with the same leading placeholder.
			String preCall = "{?=call " + procName + "}";
			
			main_statement = conn.prepareCall(preCall);

			for (int i = 0; i < paramNames.length; i++) {
				if (paramTypes[i].equalsIgnoreCase("string")) {
					main_statement.setString(paramNames[i],
							(String) paramValues[i]);
				} else if (paramTypes[i].equalsIgnoreCase("int")) {
					main_statement.setInt(paramNames[i],
							(Integer) paramValues[i]);
				} else if (paramTypes[i].equalsIgnoreCase("double")) {
					main_statement.setDouble(paramNames[i],
							(Double) paramValues[i]);
				} else if (paramTypes[i].equalsIgnoreCase("float")) {
					main_statement.setFloat(paramNames[i],
							(Float) paramValues[i]);
				} else if (paramTypes[i].equalsIgnoreCase("date")) {
					main_statement.setDate(paramNames[i],
							(java.sql.Date) paramValues[i]);
				} else if (paramTypes[i].equalsIgnoreCase("long")) {
					main_statement.setLong(paramNames[i],
							(Long) paramValues[i]);
				} else if (paramTypes[i].equalsIgnoreCase("byte")) {
					main_statement.setBytes(paramNames[i],
							(byte[]) paramValues[i]);
				}

			}
			main_statement.execute();

		} catch (SQLException e) {
			throw new EcityException(e);
		} finally {
			// The same cleanup order as executeCall: statement first, then the connection, with
			// close failures ignored.
			try {
				if (main_statement != null) {
					main_statement.close();
				}
			} catch (SQLException e) {
				// A failure to close the statement does not replace the call's own outcome.
			}
			this.closeConn(conn);
		}
		
	}
	
	/**
	 * Wraps the caller's query so that only one page of rows comes back. A pageNo of 0 with
	 * pageSize 10 gives rn > -10 and rn <= 0, which matches no row, because row numbers start at
	 * 1. The row numbers are ordered by no column, so which rows fall on a page depends on the
	 * order the database produces them in.
	 */
	@Override
	public DataTable executePreparedSqlForPage(String sql, String[] paramNames,
			Object[] paramValues, int pageNo, int pageSize)
			throws EcityException {
		// This empty table is only a placeholder; it is replaced by the table that
		// executePreparedSql returns.
		DataTable rs = new DataTable();
		// page through the rows using row_number()
		String sql_tmp = "select * from" + "(select row_number() over (order by (select 0)) rn,t.* from" + "("
				+ sql + ")t)t1"
				+ " where rn>" + ((pageNo - 1) * pageSize) + " and rn<=" + (pageNo * pageSize);
		// pageNo counts from 1. For pageNo 3 and pageSize 10, the outer query keeps rn > 20 and
		// rn <= 30, which gives rows 21 to 30. The caller's sql becomes a subquery, and its bind
		// parameters pass through unchanged.
		rs = this.executePreparedSql(sql_tmp, paramNames, paramValues);
		return rs;

	}

	/**
	 * Limits a plain SELECT to the rows up to the end of the requested page before passing it to
	 * executeSql with the same pageNo and pageSize. For "select a from t", pageNo 2 and pageSize
	 * 20, the text becomes "select top 40  a from t": the six characters of "select" are dropped
	 * and the rest, leading space included, follows "top 40 ".
	 */
	@Override
	public DataTable executeSqlForPage(String sql, int pageNo, int pageSize)
			throws EcityException {
		DataTable rs = null;
		
		// The lowercase copy is used only for the two tests; the rewrite keeps the caller's
		// original casing.
		String lowerSql = sql.trim().toLowerCase();
		// "distinct" is searched for anywhere in the text, so a column or table name containing
		// that word also skips the rewrite, and the SQL then goes to executeSql unchanged.
		if (lowerSql.startsWith("select") && !lowerSql.contains("distinct"))
		{
			sql = "select top " + (pageNo * pageSize) + " " + sql.trim().substring(6);
		}

		rs = this.executeSql(sql, pageNo, pageSize);


		return rs;
	}

	/**
	 * Turns a date string into a quoted literal of the form 'yyyy-MM-dd'. A value with a hyphen is
	 * parsed as yyyy-MM-dd. One without a hyphen is cut to its first eight characters and parsed
	 * as yyyyMMdd, so a fourteen-digit yyyyMMddHHmmss value keeps only its date part.
	 */
	@Override
	public String formatDateValue(String value) throws EcityException
	{
		try {
			// Both formatters are created per call, so no instance is shared between threads;
			// sdfto stays fixed while sdf may be swapped below.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdfto = new SimpleDateFormat("yyyy-MM-dd");
			if(value.indexOf("-")==-1){
				if(value.length()>8)value = value.substring(0, 8);
				sdf = new SimpleDateFormat("yyyyMMdd");
				
			}
			// DateFormat.parse reads from the start of the string and ignores trailing text, so a
			// hyphenated value with a time after it still yields only the date.
			return "'" + sdfto.format(sdf.parse(value)) + "'";
		} catch (Exception e) {
			// Any failure is reported with the error_db_EcityDbSql_formatdate code and the
			// original value, including a parse failure and the NullPointerException that a null
			// value raises inside the try.
			throw EcityException.create(e,EnumErrDef.error_db_EcityDbSql_formatdate,value);
		}

		
	}

	/**
	 * Turns a date-time string into a quoted 'yyyy-MM-dd HH:mm:ss' literal. A hyphenated value
	 * must already carry the full time, or the parse fails. Without a hyphen, the presence of a
	 * colon chooses between a compact form, yyyyMMddHHmmss, and a form with a spaced time,
	 * yyyyMMdd HH:mm:ss.
	 */
	@Override
	public String formatDatetimeValue(String value) throws EcityException
	{
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdfto = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if(value.indexOf("-")==-1){
				if(value.indexOf(":")==-1)
				{
					// An eight-digit date gains six zeros and becomes a fourteen-digit value at
					// midnight; longer digit strings are parsed as given.
					if(value.length()<=8)value=value+"000000";
					sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					
				}
				else
				{
					// A value of at most eight characters gains " 00:00:00", giving the date at
					// midnight in the spaced form the next pattern expects.
					if(value.length()<=8)value=value+" 00:00:00";
					sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
				}
			}
			// Every accepted input leaves in the same shape, nineteen characters between single
			// quotes.
			return "'" + sdfto.format(sdf.parse(value)) + "'";
		} catch (Exception e) {
			// Errors are reported under the same code that formatDateValue uses, together with the
			// value after any padding above.
			throw EcityException.create(e,EnumErrDef.error_db_EcityDbSql_formatdate,value);
		}

		
	}
	
	/**
	 * Calls procName with one placeholder per PRODUCE_PARAM and returns one PRODUCE_RESULT for
	 * each OUT entry, in list order. An entry with a non-empty name is bound by name; otherwise it
	 * is bound by its position i+1, so for positional binding the list order must match the
	 * procedure's parameter order. If the list has no OUT entries, the returned list is empty.
	 */
	@Override
	public List<PRODUCE_RESULT> executeCall(String procName,
			List<PRODUCE_PARAM> paramList) throws EcityException
	{
		CallableStatement main_statement = null;
		Connection conn = this.getConn();
		
		JdbcAdapter nativeJdbc = new JdbcAdapter();

		List<PRODUCE_RESULT> returnList = new ArrayList<PRODUCE_RESULT>();
		
		
		try {
			

			PRODUCE_PARAM tempParam;
			String preCall = null;
			int ii=0;
			int i=0;
			// An empty list is rejected before any statement is prepared; the throw is inside the
			// try, so the finally block still returns the connection.
			if(paramList.size()<=0)
			{
				throw EcityException.create(EnumErrDef.error_db_EcityDbSql_callParam);
			}
			else
			{
				String placeCode="";
				// The loop adds n-1 copies of "?," and the line after adds the last "?", so three
				// entries give "(?,?,?)".
				for(i=0;i<paramList.size()-1;i++)
				{
					placeCode += "?,";
				}
				placeCode += "?";
				preCall = "{call " + procName + "(" + placeCode + ") }";
			}
			
			
			main_statement = conn.prepareCall(preCall);
			
			for(i=0;i<paramList.size();i++)
			{
				// JDBC parameter positions start at 1, so the list index is shifted by one.
				ii = i+1;
				tempParam = paramList.get(i);
				
				// OUT parameters are registered in this pass because registration must come before
				// execute; every entry that is not OUT is treated as an input.
				if(tempParam.getParamInOrOut()==EnumParamInOrOut.enumParam_OUT)
				{
					
					if(tempParam.getParamType()==EnumDataType.enumDATA_CHAR)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							main_statement.registerOutParameter(tempParam.getParamName(), Types.VARCHAR);
						else
							main_statement.registerOutParameter(ii, Types.VARCHAR);
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_INT)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							main_statement.registerOutParameter(tempParam.getParamName(), Types.INTEGER);
						else
							main_statement.registerOutParameter(ii, Types.INTEGER);
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_DATE)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							main_statement.registerOutParameter(tempParam.getParamName(), Types.DATE);
						else
							main_statement.registerOutParameter(ii, Types.DATE);
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_DOUBLE)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							main_statement.registerOutParameter(tempParam.getParamName(), Types.DOUBLE);
						else
							main_statement.registerOutParameter(ii, Types.DOUBLE);
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_FLOAT)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							main_statement.registerOutParameter(tempParam.getParamName(), Types.FLOAT);
						else
							main_statement.registerOutParameter(ii, Types.FLOAT);
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_BLOB)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							main_statement.registerOutParameter(tempParam.getParamName(), Types.BLOB);
						else
							main_statement.registerOutParameter(ii, Types.BLOB);
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_LONG)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							main_statement.registerOutParameter(tempParam.getParamName(), Types.BIGINT);
						else
							main_statement.registerOutParameter(ii, Types.BIGINT);
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_BYTE)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							main_statement.registerOutParameter(tempParam.getParamName(), Types.BINARY);
						else
							main_statement.registerOutParameter(ii, Types.BINARY);
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_CURSOR)
					{
					}
				}
				else 
				{
					// Input entries of the BLOB and CURSOR types have no branch here, so they are
					// not bound.
					if(tempParam.getParamType()==EnumDataType.enumDATA_CHAR)
					{
						if(tempParam.getParamName()!=null&& tempParam.getParamName().length()>0 )
							main_statement.setString(tempParam.getParamName(),	(String) tempParam.getValue());
						else 
							main_statement.setString(ii,	(String) tempParam.getValue());
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_INT)
					{
						if(tempParam.getParamName()!=null&& tempParam.getParamName().length()>0 )
							main_statement.setInt(tempParam.getParamName(),(Integer) tempParam.getValue());
						else
							main_statement.setInt(ii,(Integer) tempParam.getValue());
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_DATE)
					{
						if(tempParam.getParamName()!=null&& tempParam.getParamName().length()>0 )
							main_statement.setDate(tempParam.getParamName(),(java.sql.Date) tempParam.getValue());
						else
							main_statement.setDate(ii,(java.sql.Date) tempParam.getValue());
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_DOUBLE)
					{
						if(tempParam.getParamName()!=null&& tempParam.getParamName().length()>0 )
							main_statement.setDouble(tempParam.getParamName(),(Double)tempParam.getValue());
						else
							main_statement.setDouble(ii,(Double)tempParam.getValue());
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_FLOAT)
					{
						if(tempParam.getParamName()!=null&& tempParam.getParamName().length()>0 )
							main_statement.setFloat(tempParam.getParamName(),(Float)tempParam.getValue());
						else
							main_statement.setFloat(ii,(Float)tempParam.getValue());
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_LONG)
					{
						if(tempParam.getParamName()!=null&& tempParam.getParamName().length()>0 )
							main_statement.setLong(tempParam.getParamName(),(Long)tempParam.getValue());
						else
							main_statement.setLong(ii,(Long)tempParam.getValue());
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_BYTE)
					{
						if(tempParam.getParamName()!=null&& tempParam.getParamName().length()>0 )
							main_statement.setBytes(tempParam.getParamName(),(byte[]) tempParam.getValue());
						else
							main_statement.setBytes(ii, (byte[]) tempParam.getValue());
					}
					
				}
				
			}
			
			// After execute, the registered OUT values are read in a second pass over the same
			// list, which keeps each result aligned with its request.
			main_statement.execute();
			
			PRODUCE_RESULT produce_result;
			for(i=0;i<paramList.size();i++)
			{
				ii = i+1;
				tempParam = paramList.get(i);
				if(tempParam.getParamInOrOut()==EnumParamInOrOut.enumParam_OUT)
				{
					// The name and type are copied from the request so the caller can match each
					// result to its parameter; an unnamed entry keeps its null or empty name.
					produce_result = new PRODUCE_RESULT();
					produce_result.setParamName(tempParam.getParamName());
					produce_result.setParamType(tempParam.getParamType());
					
					if(tempParam.getParamType()==EnumDataType.enumDATA_CHAR)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							produce_result.setResult(main_statement.getString(tempParam.getParamName()));
						else
							produce_result.setResult(main_statement.getString(ii));
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_INT)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							produce_result.setResult(main_statement.getInt(tempParam.getParamName()));
						else
							produce_result.setResult(main_statement.getInt(ii));
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_DATE)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							produce_result.setResult(main_statement.getDate(tempParam.getParamName()));
						else
							produce_result.setResult(main_statement.getDate(ii));
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_DOUBLE)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							produce_result.setResult(main_statement.getDouble(tempParam.getParamName()));
						else
							produce_result.setResult(main_statement.getDouble(ii));
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_FLOAT)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							produce_result.setResult(main_statement.getFloat(tempParam.getParamName()));
						else
							produce_result.setResult(main_statement.getFloat(ii));
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_BLOB)
					{
						if(tempParam.getParamName()!=null		&& tempParam.getParamName().length()>0)
							produce_result.setResult(main_statement.getBlob(tempParam.getParamName()));
						else
							produce_result.setResult(main_statement.getBlob(ii));
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_LONG)
					{
						if(tempParam.getParamName()!=null		&& tempParam.getParamName().length()>0)
							produce_result.setResult(main_statement.getLong(tempParam.getParamName()));
						else
							produce_result.setResult(main_statement.getLong(ii));
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_BYTE)
					{
						if(tempParam.getParamName()!=null	&& tempParam.getParamName().length()>0)
							produce_result.setResult(main_statement.getBytes(tempParam.getParamName()));
						else
							produce_result.setResult(main_statement.getBytes(ii));
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_CURSOR)
					{
						// A cursor is always read by position, even when the entry is named, and
						// the ResultSet returned by getObject is handed to
						// JdbcAdapter.fillDataTable to fill a new DataTable.
						DataTable dt = new DataTable();
						nativeJdbc.fillDataTable(dt, (ResultSet)main_statement.getObject(ii));
						produce_result.setResult(dt);
					}
					// A result is added for every OUT entry; one whose type has no branch above is
					// added without a result.
					returnList.add(produce_result);
					
				}
			}
		} catch (SQLException e) {
			throw new EcityException(e);
		} finally {
			// Cleanup matches the other call methods: statement first, then the connection, with
			// close failures ignored.
			try {
				if (main_statement != null) {
					main_statement.close();
				}
			} catch (SQLException e) {
				// A failure to close the statement does not replace the call's own outcome.
			}
			this.closeConn(conn);
		}
		return returnList;
	}

	/**
	 * Behaves like the list-based executeCall, but runs the call with executeQuery and also
	 * returns the call's result set. The returned list holds one entry per OUT parameter, then one
	 * extra entry for the result set, so its size is the number of OUT entries plus one.
	 */
	@Override
	public List<PRODUCE_RESULT> executeCallRS(String procName,
			List<PRODUCE_PARAM> paramList) throws EcityException
	{
		CallableStatement main_statement = null;
		Connection conn = this.getConn();
		
		JdbcAdapter nativeJdbc = new JdbcAdapter();

		List<PRODUCE_RESULT> returnList = new ArrayList<PRODUCE_RESULT>();
		
		try {
			

			PRODUCE_PARAM tempParam;
			String preCall = null;
			int ii=0;
			int i=0;
			if(paramList.size()<=0)
			{
				throw EcityException.create(EnumErrDef.error_db_EcityDbSql_callParam);
			}
			else
			{
				String placeCode="";
				// As in executeCall, n entries give n placeholders separated by commas.
				for(i=0;i<paramList.size()-1;i++)
				{
					placeCode += "?,";
				}
				placeCode += "?";
				preCall = "{call " + procName + "(" + placeCode + ") }";
			}
			
			
			main_statement = conn.prepareCall(preCall);
			
			for(i=0;i<paramList.size();i++)
			{
				ii = i+1;
				tempParam = paramList.get(i);
				
				// OUT registration again comes before execution, and every entry that is not OUT
				// is bound as an input.
				if(tempParam.getParamInOrOut()==EnumParamInOrOut.enumParam_OUT)
				{
					
					if(tempParam.getParamType()==EnumDataType.enumDATA_CHAR)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							main_statement.registerOutParameter(tempParam.getParamName(), Types.VARCHAR);
						else
							main_statement.registerOutParameter(ii, Types.VARCHAR);
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_INT)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							main_statement.registerOutParameter(tempParam.getParamName(), Types.INTEGER);
						else
							main_statement.registerOutParameter(ii, Types.INTEGER);
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_DATE)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							main_statement.registerOutParameter(tempParam.getParamName(), Types.DATE);
						else
							main_statement.registerOutParameter(ii, Types.DATE);
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_DOUBLE)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							main_statement.registerOutParameter(tempParam.getParamName(), Types.DOUBLE);
						else
							main_statement.registerOutParameter(ii, Types.DOUBLE);
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_FLOAT)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							main_statement.registerOutParameter(tempParam.getParamName(), Types.FLOAT);
						else
							main_statement.registerOutParameter(ii, Types.FLOAT);
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_BLOB)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							main_statement.registerOutParameter(tempParam.getParamName(), Types.BLOB);
						else
							main_statement.registerOutParameter(ii, Types.BLOB);
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_LONG)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							main_statement.registerOutParameter(tempParam.getParamName(), Types.BIGINT);
						else
							main_statement.registerOutParameter(ii, Types.BIGINT);
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_BYTE)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							main_statement.registerOutParameter(tempParam.getParamName(), Types.BINARY);
						else
							main_statement.registerOutParameter(ii, Types.BINARY);
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_CURSOR)
					{
					}
				}
				else 
				{
					// As in executeCall, input entries of the BLOB and CURSOR types are not bound.
					if(tempParam.getParamType()==EnumDataType.enumDATA_CHAR)
					{
						if(tempParam.getParamName()!=null&& tempParam.getParamName().length()>0 )
							main_statement.setString(tempParam.getParamName(),	(String) tempParam.getValue());
						else 
							main_statement.setString(ii,	(String) tempParam.getValue());
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_INT)
					{
						if(tempParam.getParamName()!=null&& tempParam.getParamName().length()>0 )
							main_statement.setInt(tempParam.getParamName(),(Integer) tempParam.getValue());
						else
							main_statement.setInt(ii,(Integer) tempParam.getValue());
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_DATE)
					{
						if(tempParam.getParamName()!=null&& tempParam.getParamName().length()>0 )
							main_statement.setDate(tempParam.getParamName(),(java.sql.Date) tempParam.getValue());
						else
							main_statement.setDate(ii,(java.sql.Date) tempParam.getValue());
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_DOUBLE)
					{
						if(tempParam.getParamName()!=null&& tempParam.getParamName().length()>0 )
							main_statement.setDouble(tempParam.getParamName(),(Double)tempParam.getValue());
						else
							main_statement.setDouble(ii,(Double)tempParam.getValue());
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_FLOAT)
					{
						if(tempParam.getParamName()!=null&& tempParam.getParamName().length()>0 )
							main_statement.setFloat(tempParam.getParamName(),(Float)tempParam.getValue());
						else
							main_statement.setFloat(ii,(Float)tempParam.getValue());
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_LONG)
					{
						if(tempParam.getParamName()!=null&& tempParam.getParamName().length()>0 )
							main_statement.setLong(tempParam.getParamName(),(Long)tempParam.getValue());
						else
							main_statement.setLong(ii,(Long)tempParam.getValue());
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_BYTE)
					{
						if(tempParam.getParamName()!=null&& tempParam.getParamName().length()>0 )
							main_statement.setBytes(tempParam.getParamName(),(byte[]) tempParam.getValue());
						else
							main_statement.setBytes(ii, (byte[]) tempParam.getValue());
					}
					
					
				}
				
			}
			
			// the call's result set is returned as the last entry of the list
			ResultSet prs = main_statement.executeQuery();
			// The result set is read into dtTemp before any OUT value is fetched, and its entry is
			// built here but added to the list only at the end.
			DataTable dtTemp = new DataTable();
			// This entry gets no name or type; only its result is set.
			PRODUCE_RESULT produce_result_temp = new PRODUCE_RESULT();
			nativeJdbc.fillDataTable(dtTemp, prs);
			produce_result_temp.setResult(dtTemp);
			
			PRODUCE_RESULT produce_result;
			for(i=0;i<paramList.size();i++)
			{
				ii = i+1;
				tempParam = paramList.get(i);
				// OUT values are collected exactly as in executeCall, and each goes into the list
				// ahead of the result-set entry.
				if(tempParam.getParamInOrOut()==EnumParamInOrOut.enumParam_OUT)
				{
					produce_result = new PRODUCE_RESULT();
					produce_result.setParamName(tempParam.getParamName());
					produce_result.setParamType(tempParam.getParamType());
					
					if(tempParam.getParamType()==EnumDataType.enumDATA_CHAR)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							produce_result.setResult(main_statement.getString(tempParam.getParamName()));
						else
							produce_result.setResult(main_statement.getString(ii));
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_INT)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							produce_result.setResult(main_statement.getInt(tempParam.getParamName()));
						else
							produce_result.setResult(main_statement.getInt(ii));
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_DATE)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							produce_result.setResult(main_statement.getDate(tempParam.getParamName()));
						else
							produce_result.setResult(main_statement.getDate(ii));
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_DOUBLE)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							produce_result.setResult(main_statement.getDouble(tempParam.getParamName()));
						else
							produce_result.setResult(main_statement.getDouble(ii));
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_FLOAT)
					{
						if(tempParam.getParamName()!=null && tempParam.getParamName().length()>0)
							produce_result.setResult(main_statement.getFloat(tempParam.getParamName()));
						else
							produce_result.setResult(main_statement.getFloat(ii));
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_BLOB)
					{
						if(tempParam.getParamName()!=null		&& tempParam.getParamName().length()>0)
							produce_result.setResult(main_statement.getBlob(tempParam.getParamName()));
						else
							produce_result.setResult(main_statement.getBlob(ii));
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_LONG)
					{
						if(tempParam.getParamName()!=null		&& tempParam.getParamName().length()>0)
							produce_result.setResult(main_statement.getLong(tempParam.getParamName()));
						else
							produce_result.setResult(main_statement.getLong(ii));
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_BYTE)
					{
						if(tempParam.getParamName()!=null	&& tempParam.getParamName().length()>0)
							produce_result.setResult(main_statement.getBytes(tempParam.getParamName()));
						else
							produce_result.setResult(main_statement.getBytes(ii));
					}
					else if(tempParam.getParamType()==EnumDataType.enumDATA_CURSOR)
					{
						DataTable dt = new DataTable();
						nativeJdbc.fillDataTable(dt, (ResultSet)main_statement.getObject(ii));
						produce_result.setResult(dt);
					}
					returnList.add(produce_result);
					
				}
			}
			// Added last, so callers find the result set at index size() - 1 even when there are
			// no OUT entries.
			returnList.add(produce_result_temp);

		} catch (SQLException e) {
			throw new EcityException(e);
		} finally {
			// Cleanup matches the other call methods; the connection is returned even if closing
			// the statement fails.
			try {
				if (main_statement != null) {
					main_statement.close();
				}
			} catch (SQLException e) {
				// A failure to close the statement does not replace the call's own outcome.
			}
			this.closeConn(conn);
		}
		
		
		return returnList;
	}

	/**
	 * Finds a DB_TYPES entry by a case-insensitive linear search of getDbTypes and returns the
	 * first match, or null when no name matches.
	 */
	@Override
	public DB_TYPES getDbTypeByTypeName(String typeName) throws EcityException
	{
		// The list has no "double" entry, so a request for "double" is answered with the "float"
		// entry.
		if(typeName.equalsIgnoreCase("double"))typeName="float";
		List<DB_TYPES> dbTypes = this.getDbTypes();
		int i;
		for(i=0;i<dbTypes.size();i++)
		{
			if(dbTypes.get(i).name.equalsIgnoreCase(typeName))
			{
				return dbTypes.get(i);
			}
		}
		return  null;
		
	}

	
	/**
	 * This list is shared by all instances; it is built on first use and never rebuilt.
	 */
	private static List<DB_TYPES> dbTypesCache = null;
	/**
	 * This one lock guards both static caches, so a type lookup waits while another thread is
	 * loading index names.
	 */
	private static Object cacheLock = new Object();

	/**
	 * Builds the list once under cacheLock and returns that same list object on every call, so a
	 * change made by one caller is seen by all.
	 */
	@Override
	public List<DB_TYPES> getDbTypes() throws EcityException {
		
		synchronized(cacheLock )
		{
			if(dbTypesCache==null)
			{
				dbTypesCache = new ArrayList<DB_TYPES>();
				// The order of these entries is the search order that getDbTypeByTypeName uses.
				dbTypesCache.add(new DB_TYPES("image", 0, 0));
				dbTypesCache.add(new DB_TYPES("text", 0, 0));
				dbTypesCache.add(new DB_TYPES("uniqueidentifier", 0, 0));
				dbTypesCache.add(new DB_TYPES("date", 0, 0));
				dbTypesCache.add(new DB_TYPES("time", 7, 0));
				dbTypesCache.add(new DB_TYPES("datetime2", 7, 0));
				dbTypesCache.add(new DB_TYPES("datetimeoffset", 7, 0));
				dbTypesCache.add(new DB_TYPES("tinyint", 0, 0));
				dbTypesCache.add(new DB_TYPES("smallint", 0, 0));
				dbTypesCache.add(new DB_TYPES("int", 0, 0));
				dbTypesCache.add(new DB_TYPES("smalldatetime", 0, 0));
				dbTypesCache.add(new DB_TYPES("real", 0, 0));
				dbTypesCache.add(new DB_TYPES("money", 0, 0));
				dbTypesCache.add(new DB_TYPES("datetime", 0, 0));
				dbTypesCache.add(new DB_TYPES("float", 0, 0));
				dbTypesCache.add(new DB_TYPES("sql_variant", 0, 0));
				dbTypesCache.add(new DB_TYPES("ntext", 0, 0));
				dbTypesCache.add(new DB_TYPES("bit", 0, 0));
				dbTypesCache.add(new DB_TYPES("decimal", 18, 6));
				dbTypesCache.add(new DB_TYPES("numeric", 18, 6));
				dbTypesCache.add(new DB_TYPES("smallmoney", 0, 0));
				dbTypesCache.add(new DB_TYPES("bigint", 0, 0));
				dbTypesCache.add(new DB_TYPES("hierarchyid", 0, 0));
				dbTypesCache.add(new DB_TYPES("geometry", 0, 0));
				dbTypesCache.add(new DB_TYPES("geography", 0, 0));
				dbTypesCache.add(new DB_TYPES("varbinary", 50, 0));
				dbTypesCache.add(new DB_TYPES("varchar", 50, 0));
				dbTypesCache.add(new DB_TYPES("binary", 50, 0));
				dbTypesCache.add(new DB_TYPES("char", 10, 0));
				dbTypesCache.add(new DB_TYPES("timestamp", 0, 0));
				dbTypesCache.add(new DB_TYPES("nvarchar", 50, 0));
				dbTypesCache.add(new DB_TYPES("nchar", 10, 0));
				dbTypesCache.add(new DB_TYPES("xml", 0, 0));	
			}	
		}
		return dbTypesCache;
	}
	/**
	 * The outer map is keyed by database URL; each inner map goes from "table_column" to an index
	 * name.
	 */
	private static HashMap<String,HashMap<String,String>> indexNameCache = null;

	/**
	 * On the first request for the current database URL, one catalog query loads every indexed
	 * table and column pair, and later calls are answered from memory. Nothing in this class
	 * clears the cache, so indexes created after the load are not seen. Returns null when the pair
	 * is not indexed.
	 */
	@Override
	public String getColumnIndexName(String table_name, String column_name) throws EcityException
	{
		synchronized(cacheLock)
		{
			if(indexNameCache==null)indexNameCache = new HashMap<String,HashMap<String,String>>();
			// The catalog query runs while cacheLock is held, so concurrent callers wait for the
			// load to finish instead of running it twice.
			if(!indexNameCache.containsKey(m_dbInfo.getUrl()))
			{
				String sql = "SELECT  tab.name AS tableName, idx.name AS indexName, col.name AS colName from  sys.indexes idx  "
				+"JOIN sys.index_columns idxCol ON (idx.object_id = idxCol.object_id AND idx.index_id = idxCol.index_id) JOIN sys.tables tab "
				+"ON (idx.object_id = tab.object_id) JOIN sys.columns col ON (idx.object_id = col.object_id AND idxCol.column_id = col.column_id)";
				DataTable dt = this.executeSql(sql);
				HashMap<String,String> hs = new HashMap<String,String>();
				int i;
				for(i=0;i<dt.getRows().size();i++)
				{
					String key1 = dt.getRows().get(i).getString("tableName");
		
					String key2 = dt.getRows().get(i).getString("colName");
					
					String value = dt.getRows().get(i).getString("indexName");
	
	
					// When a column belongs to several indexes, later rows overwrite earlier ones,
					// so only one index name is kept. The underscore join also maps table "a_b"
					// with column "c" and table "a" with column "b_c" to the same key "a_b_c".
					hs.put( key1 + "_" + key2, value);
				}
				
				
				indexNameCache.put(m_dbInfo.getUrl(), hs);
			}
			// HashMap keys are compared case-sensitively, so the names must be spelled exactly as
			// the catalog returns them.
			if(indexNameCache.get(m_dbInfo.getUrl()).containsKey(table_name + "_" + column_name))
			{
				return indexNameCache.get(m_dbInfo.getUrl()).get(table_name + "_" + column_name);
			}
			else
			{
				return null;
			}	
		}
	}

	/**
	 * Wraps the name in a table hint, so "ix1" gives "with(index=ix1)"; the name is inserted as
	 * is, without quoting.
	 */
	@Override
	public String getWithIndexDes(String index_name) throws EcityException
	{
		return "with(index=" + index_name + ")";
	}

}
