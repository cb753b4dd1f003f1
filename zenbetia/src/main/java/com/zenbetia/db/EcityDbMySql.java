/*
 * Provides the MySQL dialect of the database layer: it calls stored procedures over JDBC, adds
 * MySQL LIMIT paging to SQL, turns date strings into quoted SQL literals, lists the MySQL column
 * types, and looks up index names for columns. Each stored-procedure method takes a connection
 * from getConn, builds a CallableStatement, binds inputs by type tag, executes, and reads the
 * outputs. In its finally block it closes the statement and hands the connection back through
 * closeConn. The type list and the index-name cache are static, so all instances share them, and
 * one lock object guards both.
 */
package com.zenbetia.db;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.datatable.common.JdbcAdapter;
import com.zenbetia.define.common.DB_TYPES;
import com.zenbetia.define.common.PRODUCE_PARAM;
import com.zenbetia.define.common.PRODUCE_RESULT;
import com.zenbetia.define.enums.EnumDataType;
import com.zenbetia.exception.EcityException;
import com.zenbetia.exception.EnumErrDef;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * MySQL subclass of EcityDbBase; it keeps no per-instance state of its own beyond what the base
 * class holds.
 */
public class EcityDbMySql extends EcityDbBase {
	
	/**
	 * Only forwards the pool to the base class, which supplies getConn, closeConn, executeSql,
	 * executePreparedSql and m_dbInfo.
	 */
	public EcityDbMySql(ConnectionPoolDbcp poolDbcp){
		super(poolDbcp);
	}

	/**
	 * 通过存储过程执行，返回字符串结果
	 * 
	 * @param procedureName
	 * @param paramNames
	 * @param paramType
	 * @param param
	 * @param retStringParamName
	 * @return
	 * @throws EcityException
	 */
	@Override
	public String executeCall(String procedureName, String[] paramNames,
			String[] paramType, Object[] param,String retStringParamName) throws EcityException {
		CallableStatement cstmt = null;
		// The connection is taken before the try, so the finally block below can hand it back once
		// it has been obtained, whether the call succeeds or throws.
		Connection conn = this.getConn();
		try{
		  // No argument list is appended to procedureName, so any "(?,...)" placeholders the
		  // procedure needs must already be part of the name string passed in; inputs are then
		  // bound by parameter name, not position.
		  cstmt = conn.prepareCall("{?=" + "call " + procedureName +"}");
		  // The return slot is registered under retStringParamName as VARCHAR, and the value is
		  // later read back by position 1, the leading "?=" placeholder.
		  cstmt.registerOutParameter(retStringParamName, Types.VARCHAR);
		  // 设置输入参数
		  for (int i = 0; i < paramNames.length; i++) {
		    // paramNames, paramType and param are parallel arrays; the loop runs over
		    // paramNames.length, so the other two must be at least as long. Tags match
		    // case-insensitively, "byte" means a byte[] value, and an unknown tag leaves that
		    // parameter unbound without an error. A value of the wrong class throws
		    // ClassCastException, and a null Integer, Double, Float or Long throws
		    // NullPointerException on unboxing; neither is caught as SQLException.
		    if (paramType[i].equalsIgnoreCase("string")) {
		      cstmt.setString(paramNames[i], (String) param[i]);
		    } else if (paramType[i].equalsIgnoreCase("int")) {
		      cstmt.setInt(paramNames[i], ((Integer) param[i]).intValue());
		    } else if (paramType[i].equalsIgnoreCase("double")) {
		      cstmt.setDouble(paramNames[i], ((Double) param[i]).doubleValue());
		    } else if (paramType[i].equalsIgnoreCase("float")) {
		      cstmt.setFloat(paramNames[i], ((Float) param[i]).floatValue());
		    } else if (paramType[i].equalsIgnoreCase("date")) {
		      cstmt.setDate(paramNames[i], (java.sql.Date) param[i]);
		    } else if (paramType[i].equalsIgnoreCase("long")) {
		      cstmt.setLong(paramNames[i], ((Long) param[i]).longValue());
		    } else if (paramType[i].equalsIgnoreCase("byte")) {
		      cstmt.setBytes(paramNames[i], (byte[]) param[i]);
		    }
		  }
		 cstmt.execute();
		  // Only the string in slot 1 is returned; any other output of the procedure is ignored.
		  return cstmt.getString(1);
		}catch(SQLException e){
			// Only SQLException is wrapped into EcityException; runtime exceptions from the casts
			// above pass through unchanged, though the finally block still runs.
			throw new EcityException(e);
		}
		finally {
	      // Closing happens before the connection is returned, and a failed close is swallowed so
	      // it cannot hide the result or the exception of the call itself.
	      try {
	        if(cstmt!=null){
	        	cstmt.close();
	        }
	      } catch (SQLException e) {
	    	  // A failure to close the statement does not replace the call's own outcome.
	      }
	      // Runs on every path once the connection was obtained, including after the return in the
	      // try block.
	      closeConn(conn);
	    }
	}

	/**
	 * 通过存储过程执行，没有返回结果
	 * 
	 * @param procedureName
	 * @param paramNames
	 * @param paramType
	 * @param param
	 * @throws EcityException
	 */
	@Override
	public void executeCallNoRet(String procedureName, String[] paramNames,
			String[] paramType, Object[] param) throws EcityException {
		CallableStatement cstmt = null;
		Connection conn = this.getConn();
		try{
		  // Builds the same "{?=call name}" text as executeCall and binds inputs the same way, but
		  // registers no output and reads nothing back after execution.
		  cstmt = conn.prepareCall("{?=" + "call " + procedureName +"}");
		  // 设置输入参数
		  for (int i = 0; i < paramNames.length; i++) {
		    // Same parallel-array binding rules as executeCall: lengths follow paramNames, unknown
		    // tags are skipped, and wrong classes or null boxed numbers throw at run time.
		    if (paramType[i].equalsIgnoreCase("string")) {
		      cstmt.setString(paramNames[i], (String) param[i]);
		    } else if (paramType[i].equalsIgnoreCase("int")) {
		      cstmt.setInt(paramNames[i], ((Integer) param[i]).intValue());
		    } else if (paramType[i].equalsIgnoreCase("double")) {
		      cstmt.setDouble(paramNames[i], ((Double) param[i]).doubleValue());
		    } else if (paramType[i].equalsIgnoreCase("float")) {
		      cstmt.setFloat(paramNames[i], ((Float) param[i]).floatValue());
		    } else if (paramType[i].equalsIgnoreCase("date")) {
		      cstmt.setDate(paramNames[i], (java.sql.Date) param[i]);
		    } else if (paramType[i].equalsIgnoreCase("long")) {
		      cstmt.setLong(paramNames[i], ((Long) param[i]).longValue());
		    } else if (paramType[i].equalsIgnoreCase("byte")) {
		      cstmt.setBytes(paramNames[i], (byte[]) param[i]);
		    }
		  }
		 // Any result the procedure produces is discarded; success is signalled only by the
		 // absence of an exception.
		 cstmt.execute();
		}catch(SQLException e){
			throw new EcityException(e);
		}
		finally {
	      try {
	        if(cstmt!=null){
	        	cstmt.close();
	        }
	      } catch (SQLException e) {
	    	  // A failure to close the statement does not replace the call's own outcome.
	      }
	      // The connection goes back through closeConn whether execution succeeded or failed.
	      closeConn(conn);
	    }
	}

	/**
	 * Pages a prepared query by appending MySQL's "limit offset,count", where pageno is 1-based:
	 * pageno=3 and pagesize=20 give offset (3-1)*20=40, so " limit 40,20" returns rows 41 to 60.
	 * The sql must not already end in its own LIMIT clause or a semicolon, since the clause is
	 * appended as plain text.
	 */
	@Override
	public DataTable executePreparedSqlForPage(String sql,
			String[] paramType, Object[] param,int pageno,int pagesize)
			throws EcityException {
		String pagesql=sql+" limit "+(pageno-1)*pagesize+","+pagesize;
		DataTable result = new DataTable();
		 // Binding and execution are delegated to the base class; this method only rewrites the
		 // SQL text.
		 result=this.executePreparedSql(pagesql, paramType, param);
		return result;
	}

	/**
	 * Same paging as executePreparedSqlForPage but without bind parameters: pageno=1 and
	 * pagesize=50 produce " limit 0,50", the first fifty rows.
	 */
	@Override
	public DataTable executeSqlForPage(String sql, int pageno, int pagesize)
			throws EcityException {
		
		StringBuilder buff=new StringBuilder();
		buff.append(sql).append(" limit ").append((pageno-1)*pagesize).append(",").append(pagesize);
		// The whole statement, paging clause included, is run as plain SQL by the base class.
		return this.executeSql(buff.toString());
	}

	/**
	 * 按各类数据库的日期类型构造日期属性值
	 * 
	 * @param value
	 *            yyyy-MM-dd
	 * @return
	 * @throws EcityException
	 */
	@Override
	public String formatDateValue(String value) throws EcityException {
		// The value is parsed and then formatted again, so the literal always comes out
		// zero-padded as yyyy-MM-dd even if the input had single-digit fields. The result is
		// wrapped in single quotes so it can be spliced straight into SQL text. SimpleDateFormat
		// is lenient by default, so out-of-range fields roll over rather than fail, and text after
		// a valid date is ignored by parse.
		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			return "'" + sf.format(sf.parse(value)) + "'";
		} catch (Exception ex) {
			// Any failure, including a null or unparseable value, becomes an EcityException whose
			// message carries the rejected input.
			throw new EcityException(ex,"构造日期类型属性值失败：" + value);
		}
	}

	/**
	 * 按各类数据库的日期类型构造日期属性值
	 * 
	 * @param value
	 *            yyyy-MM-dd HH:mm:ss
	 * @return
	 * @throws EcityException
	 */
	@Override
	public String formatDatetimeValue(String value) throws EcityException {
		// Same parse-and-reformat as formatDateValue with a time part; HH is the 0-23 hour, so the
		// output is a quoted 24-hour datetime literal.
		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return "'" + sf.format(sf.parse(value)) + "'";
		} catch (Exception ex) {
			throw new EcityException(ex,"构造日期类型属性值失败：" + value);
		}
	}

	/**
	 * Calls a procedure whose placeholders are built from the params list, one "?" per entry in
	 * list order. Each entry is bound by name when it has a non-empty name, otherwise by position
	 * i+1, so the list order must match the procedure signature. The returned list holds one
	 * PRODUCE_RESULT per OUT entry, in the same order as those entries appear in params.
	 */
	@Override
	public List<PRODUCE_RESULT> executeCall(String produceName,
			List<PRODUCE_PARAM> params) throws EcityException {
    CallableStatement cstmt = null;
    Connection conn = getConn();
    // The adapter copies a cursor's ResultSet into a DataTable when an OUT parameter is of cursor
    // type.
    JdbcAdapter jdo = new JdbcAdapter();
    List<PRODUCE_RESULT> list=new ArrayList<PRODUCE_RESULT>();
    try {
      // An empty list is rejected before any SQL is built, since the placeholder text below needs
      // at least one "?". The throw is not a SQLException, so it passes through the catch, but the
      // finally block still returns the connection.
      if (params.size() <= 0) {
        throw EcityException.create(EnumErrDef.error_db_EcityDbMySql_callParam);
      }
      PRODUCE_PARAM param = null;
      PRODUCE_RESULT ret = null;

      // Builds params.size()-1 copies of "?," and then one final "?": three params give "?,?,?"
      // and the call text "{call name(?,?,?) }".
      String callstr = "";
      // 获取call 的输入表达式
      for (int i = 0; i < params.size() - 1; i++) {
        callstr = callstr + "?,";
      }
      callstr = callstr + "?";
      // 调用游标方式获取call 输出结果
      cstmt = conn.prepareCall("{call " + produceName + "(" + callstr + ") }");

      //输入输出参数初始化
      for (int i = 0; i < params.size(); i++) {
        // Every entry whose direction is not enumParam_OUT is treated as an input and bound with a
        // value; only OUT entries are registered.
        param = params.get(i);
        if (param.getParamInOrOut() == PRODUCE_PARAM.EnumParamInOrOut.enumParam_OUT) {
          // OUT type mapping: CHAR to VARCHAR, INT to INTEGER, DATE to DATE, DOUBLE to DOUBLE,
          // FLOAT to FLOAT, BLOB to BLOB, LONG to BIGINT, BYTE to BINARY. CURSOR entries are not
          // registered, and any other type is left unregistered.
          if (param.getParamType() == EnumDataType.enumDATA_CHAR) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.registerOutParameter(param.getParamName(), Types.VARCHAR);
            } else {
              cstmt.registerOutParameter(i + 1, Types.VARCHAR);
            }

          } else if (param.getParamType() == EnumDataType.enumDATA_INT) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.registerOutParameter(param.getParamName(), Types.INTEGER);
            } else {
              cstmt.registerOutParameter(i + 1, Types.INTEGER);
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_DATE) {

            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.registerOutParameter(param.getParamName(), Types.DATE);
            } else {
              cstmt.registerOutParameter(i + 1, Types.DATE);
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_DOUBLE) {

            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.registerOutParameter(param.getParamName(), Types.DOUBLE);
            } else {
              cstmt.registerOutParameter(i + 1, Types.DOUBLE);
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_FLOAT) {

            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.registerOutParameter(param.getParamName(), Types.FLOAT);
            } else {
              cstmt.registerOutParameter(i + 1, Types.FLOAT);
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_BLOB) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.registerOutParameter(param.getParamName(), Types.BLOB);
            } else {
              cstmt.registerOutParameter(i + 1, Types.BLOB);
            }

          }else if (param.getParamType() == EnumDataType.enumDATA_LONG) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.registerOutParameter(param.getParamName(), Types.BIGINT);
            } else {
              cstmt.registerOutParameter(i + 1, Types.BIGINT);
            }

          }else if (param.getParamType() == EnumDataType.enumDATA_BYTE) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.registerOutParameter(param.getParamName(), Types.BINARY);
            } else {
              cstmt.registerOutParameter(i + 1, Types.BINARY);
            }

          }
          else if (param.getParamType() == EnumDataType.enumDATA_CURSOR) {
          }

        } else {

          // Inputs support CHAR, INT, DATE, DOUBLE, FLOAT, LONG and BYTE; a BLOB or CURSOR input,
          // or any other type, is left unbound. A null value for INT, DOUBLE, FLOAT or LONG throws
          // NullPointerException when it is unboxed.
          if (param.getParamType() == EnumDataType.enumDATA_CHAR) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.setString(param.getParamName(), (String) param.getValue());
            } else {
              cstmt.setString(i + 1, (String) param.getValue());
            }

          } else if (param.getParamType() == EnumDataType.enumDATA_INT) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.setInt(param.getParamName(), ( (Integer)param.getValue()).intValue());
            } else {
              cstmt.setInt(i + 1, ( (Integer)param.getValue()).intValue());
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_DATE) {

            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.setDate(param.getParamName(), (java.sql.Date)param.getValue());
            } else {
              cstmt.setDate(i + 1, (java.sql.Date)param.getValue());
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_DOUBLE) {

            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.setDouble(param.getParamName(), ( (Double)param.getValue()).doubleValue());
            } else {
              cstmt.setDouble(i + 1, ( (Double)param.getValue()).doubleValue());
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_FLOAT) {

            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.setFloat(param.getParamName(), ( (Float)param.getValue()).floatValue());
            } else {
              cstmt.setFloat(i + 1, ( (Float)param.getValue()).floatValue());
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_LONG) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.setLong(param.getParamName(), ( (Long) param.getValue()).longValue());
            } else {
              cstmt.setLong(i + 1, ( (Long) param.getValue()).longValue());
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_BYTE) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.setBytes(param.getParamName(), (byte[]) param.getValue());
            } else {
              cstmt.setBytes(i + 1, (byte[]) param.getValue());
            }
          }

        }

      }
      // 调用存储过程
      cstmt.execute();
      //获得输出结果
      for (int i = 0; i < params.size(); i++) {

          // After execution the list is walked again with the same index i, so the positional
          // getters read the same slots the binding loop used.
          param = params.get(i);
          if (param.getParamInOrOut() == PRODUCE_PARAM.EnumParamInOrOut.enumParam_OUT) {

          // A fresh result is made for each OUT entry and carries the entry's name and type, so
          // callers can match results by name even when the value was read by position.
          ret = new PRODUCE_RESULT();
          ret.setParamName(param.getParamName());
          ret.setParamType(param.getParamType());
          // Each getter matches the SQL type registered above; through JDBC, getInt, getDouble,
          // getFloat and getLong return 0 when the procedure leaves the value SQL NULL.
          if (param.getParamType() == EnumDataType.enumDATA_CHAR) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              ret.setResult(cstmt.getString(param.getParamName()));
            } else {
              ret.setResult(cstmt.getString(i + 1));
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_INT) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              ret.setResult(cstmt.getInt(param.getParamName()));
            } else {
              ret.setResult(cstmt.getInt(i + 1));
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_DATE) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              ret.setResult(cstmt.getDate(param.getParamName()));
            } else {
              ret.setResult(cstmt.getDate(i + 1));
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_DOUBLE) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              ret.setResult(cstmt.getDouble(param.getParamName()));
            } else {
              ret.setResult(cstmt.getDouble(i + 1));
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_FLOAT) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              ret.setResult(cstmt.getFloat(param.getParamName()));
            } else {
              ret.setResult(cstmt.getFloat(i + 1));
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_BLOB) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              ret.setResult(cstmt.getBlob(param.getParamName()));
            } else {
              ret.setResult(cstmt.getBlob(i + 1));
            }
          }else if (param.getParamType() == EnumDataType.enumDATA_LONG) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              ret.setResult(cstmt.getLong(param.getParamName()));
            } else {
              ret.setResult(cstmt.getLong(i + 1));
            }
          }else if (param.getParamType() == EnumDataType.enumDATA_BYTE) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              ret.setResult(cstmt.getBytes(param.getParamName()));
            } else {
              ret.setResult(cstmt.getBytes(i + 1));
            }
          }
          else if (param.getParamType() == EnumDataType.enumDATA_CURSOR) {
            // Unlike the other types, a cursor is always read by position i+1, even when the entry
            // has a name, and is cast to a ResultSet before it is copied into a DataTable.
            DataTable table = new DataTable();
            java.sql.ResultSet rs;

            rs = (java.sql.ResultSet) cstmt.getObject(i + 1);

            jdo.fillDataTable(table, rs);
            ret.setResult(table);
          }
          // An entry is added for every OUT parameter; for a type with no matching branch, its
          // result is simply left unset.
          list.add(ret);
        }
      }
    } catch (SQLException e) {
    	// SQL failures during preparing, binding, executing or reading all surface as one
    	// EcityException.
    	throw new EcityException(e);
    }
    finally {
      try {
        if(cstmt!=null){
        	cstmt.close();
        }
      } catch (SQLException e) {
    	  // A failure to close the statement does not replace the call's own outcome.
      }
      // Runs on every path once the connection was obtained, after the statement close has been
      // attempted.
      closeConn(conn);
    }
    // Reached only when nothing was thrown; it returns the OUT results in list order.
    return list;
	}

	/**
	 * Same placeholder building and binding as the list-based executeCall, but it runs
	 * executeQuery and also returns the rows of the query. The result list holds the OUT results
	 * first, in params order, followed by one final entry that holds the query rows as a
	 * DataTable.
	 */
	@Override
	public List<PRODUCE_RESULT> executeCallRS(String produceName,
			List<PRODUCE_PARAM> params) throws EcityException {
    CallableStatement cstmt = null;
    Connection conn = getConn();
    JdbcAdapter jdo = new JdbcAdapter();
    List<PRODUCE_RESULT> list=new ArrayList<PRODUCE_RESULT>();
    try {
      // Same guard as executeCall: an empty params list is rejected before any SQL is built, and
      // the connection is still returned by the finally block.
      if (params.size() <= 0) {
        throw EcityException.create(EnumErrDef.error_db_EcityDbMySql_callParam);
      }
      PRODUCE_PARAM param = null;
      PRODUCE_RESULT ret = null;

      String callstr = "";
      // 获取call 的输入表达式
      for (int i = 0; i < params.size() - 1; i++) {
        callstr = callstr + "?,";
      }
      callstr = callstr + "?";
      // 调用游标方式获取call 输出结果
      cstmt = conn.prepareCall("{call " + produceName + "(" + callstr + ") }");

      //输入输出参数初始化
      for (int i = 0; i < params.size(); i++) {
        // Binding follows the same rules as executeCall: named when a name is given, otherwise by
        // position i+1, and every non-OUT entry is bound as an input.
        param = params.get(i);
        if (param.getParamInOrOut() == PRODUCE_PARAM.EnumParamInOrOut.enumParam_OUT) {
          // Same OUT type mapping as executeCall; CURSOR and any unlisted type get no
          // registration.
          if (param.getParamType() == EnumDataType.enumDATA_CHAR) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.registerOutParameter(param.getParamName(), Types.VARCHAR);
            } else {
              cstmt.registerOutParameter(i + 1, Types.VARCHAR);
            }

          } else if (param.getParamType() == EnumDataType.enumDATA_INT) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.registerOutParameter(param.getParamName(), Types.INTEGER);
            } else {
              cstmt.registerOutParameter(i + 1, Types.INTEGER);
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_DATE) {

            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.registerOutParameter(param.getParamName(), Types.DATE);
            } else {
              cstmt.registerOutParameter(i + 1, Types.DATE);
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_DOUBLE) {

            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.registerOutParameter(param.getParamName(), Types.DOUBLE);
            } else {
              cstmt.registerOutParameter(i + 1, Types.DOUBLE);
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_FLOAT) {

            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.registerOutParameter(param.getParamName(), Types.FLOAT);
            } else {
              cstmt.registerOutParameter(i + 1, Types.FLOAT);
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_BLOB) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.registerOutParameter(param.getParamName(), Types.BLOB);
            } else {
              cstmt.registerOutParameter(i + 1, Types.BLOB);
            }

          }else if (param.getParamType() == EnumDataType.enumDATA_LONG) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.registerOutParameter(param.getParamName(), Types.BIGINT);
            } else {
              cstmt.registerOutParameter(i + 1, Types.BIGINT);
            }

          }else if (param.getParamType() == EnumDataType.enumDATA_BYTE) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.registerOutParameter(param.getParamName(), Types.BINARY);
            } else {
              cstmt.registerOutParameter(i + 1, Types.BINARY);
            }

          }
          else if (param.getParamType() == EnumDataType.enumDATA_CURSOR) {
          }

        } else {

          // Same input coverage as executeCall; BLOB, CURSOR and any unlisted input types stay
          // unbound.
          if (param.getParamType() == EnumDataType.enumDATA_CHAR) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.setString(param.getParamName(), (String) param.getValue());
            } else {
              cstmt.setString(i + 1, (String) param.getValue());
            }

          } else if (param.getParamType() == EnumDataType.enumDATA_INT) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.setInt(param.getParamName(), ( (Integer)param.getValue()).intValue());
            } else {
              cstmt.setInt(i + 1, ( (Integer)param.getValue()).intValue());
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_DATE) {

            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.setDate(param.getParamName(), (java.sql.Date)param.getValue());
            } else {
              cstmt.setDate(i + 1, (java.sql.Date)param.getValue());
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_DOUBLE) {

            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.setDouble(param.getParamName(), ( (Double)param.getValue()).doubleValue());
            } else {
              cstmt.setDouble(i + 1, ( (Double)param.getValue()).doubleValue());
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_FLOAT) {

            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.setFloat(param.getParamName(), ( (Float)param.getValue()).floatValue());
            } else {
              cstmt.setFloat(i + 1, ( (Float)param.getValue()).floatValue());
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_LONG) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.setLong(param.getParamName(), ( (Long) param.getValue()).longValue());
            } else {
              cstmt.setLong(i + 1, ( (Long) param.getValue()).longValue());
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_BYTE) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              cstmt.setBytes(param.getParamName(), (byte[]) param.getValue());
            } else {
              cstmt.setBytes(i + 1, (byte[]) param.getValue());
            }
          }

        }

      }
      //执行并返回查询结果
      java.sql.ResultSet rs = cstmt.executeQuery();
      // The rows of the query are copied into this table before any OUT parameter is read.
      DataTable table = new DataTable();

      // This result gets no name or type, unlike the OUT results, which is how it differs from
      // them apart from its position at the end.
      ret = new PRODUCE_RESULT();
      jdo.fillDataTable(table, rs);
      ret.setResult(table);
      //获得输出结果
      for (int i = 0; i < params.size(); i++) {

          // OUT values are read by the same index i used during binding, so they line up with the
          // registered slots.
          param = params.get(i);
          if (param.getParamInOrOut() == PRODUCE_PARAM.EnumParamInOrOut.enumParam_OUT) {

          // A separate variable from ret keeps the query-result entry intact while the OUT entries
          // are built.
          PRODUCE_RESULT outRet = new PRODUCE_RESULT();
          outRet.setParamName(param.getParamName());
          outRet.setParamType(param.getParamType());
          if (param.getParamType() == EnumDataType.enumDATA_CHAR) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              outRet.setResult(cstmt.getString(param.getParamName()));
            } else {
              outRet.setResult(cstmt.getString(i + 1));
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_INT) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              outRet.setResult(cstmt.getInt(param.getParamName()));
            } else {
              outRet.setResult(cstmt.getInt(i + 1));
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_DATE) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              outRet.setResult(cstmt.getDate(param.getParamName()));
            } else {
              outRet.setResult(cstmt.getDate(i + 1));
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_DOUBLE) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              outRet.setResult(cstmt.getDouble(param.getParamName()));
            } else {
              outRet.setResult(cstmt.getDouble(i + 1));
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_FLOAT) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              outRet.setResult(cstmt.getFloat(param.getParamName()));
            } else {
              outRet.setResult(cstmt.getFloat(i + 1));
            }
          } else if (param.getParamType() == EnumDataType.enumDATA_BLOB) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              outRet.setResult(cstmt.getBlob(param.getParamName()));
            } else {
              outRet.setResult(cstmt.getBlob(i + 1));
            }
          }else if (param.getParamType() == EnumDataType.enumDATA_LONG) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              outRet.setResult(cstmt.getLong(param.getParamName()));
            } else {
              outRet.setResult(cstmt.getLong(i + 1));
            }
          }else if (param.getParamType() == EnumDataType.enumDATA_BYTE) {
            if (param.getParamName() != null && param.getParamName().length() > 0) {
              outRet.setResult(cstmt.getBytes(param.getParamName()));
            } else {
              outRet.setResult(cstmt.getBytes(i + 1));
            }
          }
          else if (param.getParamType() == EnumDataType.enumDATA_CURSOR) {
            DataTable table1 = new DataTable();
            java.sql.ResultSet rs1;

            // A cursor OUT is read by position i+1 whatever its name and filled into its own
            // table, distinct from the main query table.
            rs1 = (java.sql.ResultSet) cstmt.getObject(i + 1);

            jdo.fillDataTable(table1, rs1);
            outRet.setResult(table1);
          }
          // An entry is added for each OUT parameter, so the main query table always sits at index
          // list.size()-1.
          list.add(outRet);
        }
      }

      // Appended after all OUT results, so it is the last element of the returned list.
      list.add(ret);

    } catch (SQLException e) {
    	throw new EcityException(e);
    }
    finally {
      try {
        if(cstmt!=null){
        	cstmt.close();
        }
      } catch (SQLException e) {
    	  // A failure to close the statement does not replace the call's own outcome.
      }
      // Runs on every path once the connection was obtained, after the statement close has been
      // attempted.
      closeConn(conn);
    }
    return list;
	}

	/**
	 * Linear, case-insensitive search of the shared type list by name; "VARCHAR" matches the
	 * "varchar" entry. It returns the first match, or null when none matches, including for a null
	 * TypeName.
	 */
	@Override
	public DB_TYPES getDbTypeByTypeName(String TypeName) throws EcityException {
		List<DB_TYPES> dbs=getDbTypes();
		for(int i=0;i<dbs.size();i++){
			if(dbs.get(i).name.equalsIgnoreCase(TypeName)){
				return dbs.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Filled once by getDbTypes and then shared by every instance for the life of the class.
	 */
	private static List<DB_TYPES> dbTypeCache=null;
	/**
	 * One lock guards both static caches, so a slow index lookup also holds up getDbTypes.
	 */
	private static Object cacheLock=new Object();
	
	@Override
	public List<DB_TYPES> getDbTypes() throws EcityException {
		// The check and the fill both run under the lock, so the list is built by exactly one
		// caller even when several call at once.
		synchronized (cacheLock) {
			if(dbTypeCache==null){
				dbTypeCache=new ArrayList<DB_TYPES>();
				// Thirty-six type entries; their order is the order getDbTypeByTypeName scans them
				// in.
				dbTypeCache.add(new DB_TYPES("tinyint", 4, 0));
				dbTypeCache.add(new DB_TYPES("smallint", 6, 0));
				dbTypeCache.add(new DB_TYPES("mediumint", 9, 0));
				dbTypeCache.add(new DB_TYPES("int", 11, 0));
				dbTypeCache.add(new DB_TYPES("bigint", 20, 0));
				dbTypeCache.add(new DB_TYPES("bit", 1, 0));
				dbTypeCache.add(new DB_TYPES("double", 0, 0));
				dbTypeCache.add(new DB_TYPES("float", 0, 0));
				dbTypeCache.add(new DB_TYPES("decimal", 10, 0));
				dbTypeCache.add(new DB_TYPES("char", 255, 0));
				dbTypeCache.add(new DB_TYPES("varchar", 255, 0));
				dbTypeCache.add(new DB_TYPES("date", 0, 0));
				dbTypeCache.add(new DB_TYPES("time", 0, 0));
				dbTypeCache.add(new DB_TYPES("year", 4, 0));
				dbTypeCache.add(new DB_TYPES("timestamp", 0, 0));
				dbTypeCache.add(new DB_TYPES("datetime", 0, 0));
				dbTypeCache.add(new DB_TYPES("tinyblob", 0, 0));
				dbTypeCache.add(new DB_TYPES("blob", 0, 0));
				dbTypeCache.add(new DB_TYPES("mediumblob", 0, 0));
				dbTypeCache.add(new DB_TYPES("longblob", 0, 0));
				dbTypeCache.add(new DB_TYPES("tinytext", 0, 0));
				dbTypeCache.add(new DB_TYPES("text", 0, 0));
				dbTypeCache.add(new DB_TYPES("mediumtext", 0, 0));
				dbTypeCache.add(new DB_TYPES("longtext", 0, 0));
				dbTypeCache.add(new DB_TYPES("enum", 0, 0));
				dbTypeCache.add(new DB_TYPES("set", 0, 0));
				dbTypeCache.add(new DB_TYPES("binary", 10, 0));
				dbTypeCache.add(new DB_TYPES("varbinary", 10, 0));
				dbTypeCache.add(new DB_TYPES("point", 0, 0));
				dbTypeCache.add(new DB_TYPES("linestring", 0, 0));
				dbTypeCache.add(new DB_TYPES("polygon", 0, 0));
				dbTypeCache.add(new DB_TYPES("geometry", 0, 0));
				dbTypeCache.add(new DB_TYPES("multipoint", 0, 0));
				dbTypeCache.add(new DB_TYPES("multilinestring", 0, 0));
				dbTypeCache.add(new DB_TYPES("multipolygon", 0, 0));
				dbTypeCache.add(new DB_TYPES("geometrycollection", 0, 0));
			}
		}
		// The returned list is the shared cache itself, so a caller that changes it changes it for
		// all instances.
		return dbTypeCache;
	}

	/**
	 * Two-level cache: the outer key is the connection URL, so databases sharing this static map
	 * stay apart; the inner key is tableName+"_"+columnName and its value is the index's Key_name.
	 */
	private static HashMap<String,HashMap<String,String>> columnIndexCache=null;
	@Override
	public String getColumnIndexName(String tableName,String columnName) throws EcityException {
		// The whole lookup, including the SHOW INDEX query, runs under the lock, so concurrent
		// lookups are handled one at a time.
		synchronized (cacheLock) {
			if(columnIndexCache==null){
				columnIndexCache=new HashMap<String,HashMap<String,String>>();
			}
			// An empty inner map is created the first time a URL is seen, so the get calls below
			// never return null for this URL.
			if(!columnIndexCache.containsKey(this.m_dbInfo.getUrl())){
				HashMap<String,String> tmp=new HashMap<String,String>();
				columnIndexCache.put(this.m_dbInfo.getUrl(), tmp);
			}
			// On a cache hit no SQL is run.
			if(columnIndexCache.get(this.m_dbInfo.getUrl()).containsKey(tableName+"_"+columnName)){
				return columnIndexCache.get(this.m_dbInfo.getUrl()).get(tableName+"_"+columnName);
			}
			//需要重新刷新缓存
			DataTable dt=this.executeSql("show index from "+tableName);
			for(int i=0;i<dt.getRows().size();i++){
				// Each row of SHOW INDEX names one column of one index; when a column belongs to
				// several indexes, later rows overwrite earlier ones and the last Key_name is
				// kept.
				String Column_name=dt.getRows().get(i).getString("Column_name");
				String Key_name=dt.getRows().get(i).getString("Key_name");
				String key=tableName+"_"+Column_name;
				columnIndexCache.get(this.m_dbInfo.getUrl()).put(key, Key_name);
			}
			if(columnIndexCache.get(this.m_dbInfo.getUrl()).containsKey(tableName+"_"+columnName)){
				return columnIndexCache.get(this.m_dbInfo.getUrl()).get(tableName+"_"+columnName);
			}else{
				// null means the column is in no index of the table.
				return null;
			}
		}
	}

	@Override
	public String getWithIndexDes(String tableName) throws EcityException {
		// Returns an empty string for every table, so nothing is added to SQL built from this
		// value.
		return "";
	}

}
