/*
 * Runs SQL over JDBC connections borrowed from a pool, and returns query results as DataTable
 * objects, update counts, blobs, byte arrays or open ResultSets. A ThreadLocal slot holds one
 * connection per thread, with a nesting counter, so that nested begin/commit/rollback calls share
 * a single connection and only the outermost call ends the transaction. Each query method gets its
 * connection through getConn and hands it back through closeConn; both consult that slot, so
 * inside a transaction they reuse the thread's connection and leave it open. executeSqlRs also
 * fills the slot, with a counter of zero, and the caller must call close() afterwards to release
 * the statement, result set and connection.
 */
package com.zenbetia.db;

import com.zenbetia.datatable.DataColumn;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.datatable.common.JdbcAdapter;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.define.common.DB_TYPES;
import com.zenbetia.define.common.PRODUCE_PARAM;
import com.zenbetia.define.common.PRODUCE_RESULT;
import com.zenbetia.exception.EcityException;
import com.zenbetia.exception.EnumErrDef;
import com.zenbetia.util.LoggerHelp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.sql.BLOB;

public class EcityDbBase implements IECityDb {
	/**
	 * Pool that supplies connections in getConn and beginTransaction, and takes them back in
	 * closeConn, commit, rollback and the error paths.
	 */
	protected ConnectionPoolDbcp m_pool = null;
	
	/**
	 * Read by executeSql, executeSqlNoQuery and getDataSourceStats for the debug flag without a
	 * null check, so setDbInfo must be called before any of them runs.
	 */
	protected DB_INFO m_dbInfo=null;
	
	protected boolean isBalanceWriteMode = false; 
	
	/**
	 * 设置读写是否负载均衡
	 * */
	public void setIsBalanceWriteMode(boolean isBanlanceWriteMode){
		this.isBalanceWriteMode = isBanlanceWriteMode;
	}
	
	/**
	 * 设置读写均可用的负载均衡池
	 * */
	public void setBalancePools(List<EcityDbFactory.BalancePool> balancePools){
		//noop
	}
	
	/**
	 * Per-thread state: the connection, how many beginTransaction calls are still open on it, and
	 * the statement and result set that executeSqlRs leaves open for the caller.
	 */
	public static class ConnThreadObject {
		/**
		 * Zero means no open transaction; closeConn and close() treat a zero count as the signal
		 * to return the connection to the pool.
		 */
		public int transCnt = 0;
		public Connection conn = null;
		public Statement m_stat = null;
		public ResultSet m_rs = null;
        public synchronized void delTrans(){
            transCnt--;

        }
        public synchronized void addTrans(){
            transCnt++;

        }
	}
	/**
	 * Holds at most one ConnThreadObject per thread; empty means the thread has neither an open
	 * transaction nor an open executeSqlRs result.
	 */
	private ThreadLocal<ConnThreadObject> threadConnObject = new ThreadLocal<ConnThreadObject>();
	public EcityDbBase(ConnectionPoolDbcp pool) {
		m_pool = pool;
	}

	/* (non-Javadoc)
	 * @see com.zenbetia.db.IECityDb#beginTransaction()
	 */
	@Override
	public void beginTransaction() throws EcityException {
		try {
			// The first call on a thread borrows a connection, turns off auto-commit and stores it
			// with a count of 1; each later call only raises the count, so three nested begins
			// need three commits or rollbacks before the transaction ends.
			ConnThreadObject conn_obj = threadConnObject.get();
			if( 	conn_obj == null  ){
				Connection dbc = m_pool.getConnection();
				conn_obj = new ConnThreadObject();
				conn_obj.conn = dbc;
				conn_obj.transCnt = 1;
				threadConnObject.set(conn_obj);
				dbc.setAutoCommit(false);
			}
			else {
                conn_obj.addTrans();
			}
		} catch (SQLException e) {
			// The slot may already be set if setAutoCommit failed, so the borrowed connection is
			// returned and the slot cleared before the error is raised.
			ConnThreadObject conn_obj = threadConnObject.get();
			if( 	conn_obj != null  ){
				m_pool.returnConnection(conn_obj.conn);
				threadConnObject.remove();
			}
			throw EcityException.create(e, EnumErrDef.error_db_EcityDbBase_startTrans);
		}
	}

	/* (non-Javadoc)
	 * @see com.zenbetia.db.IECityDb#commitTransaction()
	 */
	@Override
	public void commitTransaction() throws EcityException {
		try {
			// With no open transaction on this thread, the call does nothing. Otherwise it lowers
			// the count, and only the call that brings it to zero commits and releases the
			// connection.
			ConnThreadObject conn_obj = threadConnObject.get();
			if( 	conn_obj != null  ){
				conn_obj.delTrans();
				if( conn_obj.transCnt == 0 ){
					conn_obj.conn.commit();
					m_pool.returnConnection(conn_obj.conn);
					threadConnObject.remove();
				}
			}
		} catch (SQLException e) {
			// A failed commit releases the connection and clears the slot whatever the count was,
			// so later commit or rollback calls on this thread find no slot and do nothing.
			ConnThreadObject conn_obj = threadConnObject.get();
			if( 	conn_obj != null  ){
				m_pool.returnConnection(conn_obj.conn);
				threadConnObject.remove();
			}
			throw EcityException.create(e, EnumErrDef.error_db_EcityDbBase_endTrans);
		}
	}

	/* (non-Javadoc)
	 * @see com.zenbetia.db.IECityDb#rollbackTransaction()
	 */
	@Override
	public void rollbackTransaction() throws EcityException {
		try {
			// Nested rollbacks only lower the count; the whole transaction is rolled back only if
			// a rollback is the call that brings the count to zero. If an outer commit does that
			// instead, all the work is committed.
			ConnThreadObject conn_obj = threadConnObject.get();
			if( 	conn_obj != null  ){
				conn_obj.delTrans();
				if( conn_obj.transCnt == 0 ){
					conn_obj.conn.rollback();
					m_pool.returnConnection(conn_obj.conn);
					threadConnObject.remove();
				}
			}
		} catch (Exception e) {
			ConnThreadObject conn_obj = threadConnObject.get();
			if( 	conn_obj != null  ){
				m_pool.returnConnection(conn_obj.conn);
				threadConnObject.remove();
			}
			throw EcityException.create(e, EnumErrDef.error_db_EcityDbBase_rollback
);
		}
	}


	/* (non-Javadoc)
	 * @see com.zenbetia.db.IECityDb#executeCall(java.lang.String, java.util.List)
	 */
	@Override
	public List<PRODUCE_RESULT> executeCall(String sqlString, List<PRODUCE_PARAM> paramsList) throws EcityException {
		throw new EcityException("executeCall 未实现");
		
	}
    @Override
	public String executeCall(String produce_name,String[] paramTypes,String[] paramDirects,Object[] paramValues,String strFormat) throws EcityException{
    	throw new EcityException("executeCall 未实现");
    }
    
    @Override
	public void executeCallNoRet(String sqlString, String[] paramTypes, String[] paramDirects,Object[] paramValues) throws EcityException{
    	throw new EcityException("executeCall 未实现");
    }
    
    
	@Override
	public DataTable executePreparedSql(String sqlString, String[] paramTypes,
			Object[] paramValues) throws EcityException{
		DataTable dt = null;
		
		// Inside a transaction this is the thread's connection, and closeConn in the finally block
		// leaves it open; outside one it is a fresh pool connection that closeConn returns.
		Connection dbc = getConn();
	
		JdbcAdapter da = new JdbcAdapter();
		dt = new DataTable();
	
		PreparedStatement m_pstat = null;
		try{
			m_pstat = dbc.prepareStatement(sqlString);
			// paramTypes drives the loop, so paramValues needs at least as many entries. Each
			// value is cast to the Java type named by its type string, compared without case, and
			// bound at JDBC's 1-based index i+1. A type string that matches no branch leaves that
			// placeholder unbound.
			for(int i=0;i<paramTypes.length;i++){
				if(paramTypes[i].equalsIgnoreCase("string"))
					m_pstat.setString(i+1,(String)paramValues[i]);
				else if(paramTypes[i].equalsIgnoreCase("int"))
					m_pstat.setInt(i+1, (Integer)paramValues[i]);
				else if(paramTypes[i].equalsIgnoreCase("double"))
					m_pstat.setDouble(i+1,(Double)paramValues[i]);
				else if(paramTypes[i].equalsIgnoreCase("float"))
					m_pstat.setFloat(i+1,(Float)paramValues[i]);
				else if(paramTypes[i].equalsIgnoreCase("date"))
					m_pstat.setDate(i+1,(java.sql.Date)paramValues[i]);
				else if(paramTypes[i].equalsIgnoreCase("time"))
					m_pstat.setTime(i+1,(java.sql.Time)paramValues[i]);
				else if(paramTypes[i].equalsIgnoreCase("datetime"))
					m_pstat.setTimestamp(i+1,(java.sql.Timestamp)paramValues[i]);
				else if(paramTypes[i].equalsIgnoreCase("long"))
					m_pstat.setLong(i+1,(Long)paramValues[i]);
				else if(paramTypes[i].equalsIgnoreCase("byte"))
					m_pstat.setBytes(i+1,(byte[])paramValues[i]);
				else if(paramTypes[i].equalsIgnoreCase("blob"))
					m_pstat.setBlob(i+1,(BLOB)paramValues[i]);
				else if(paramTypes[i].equalsIgnoreCase("clob")){
					String content=(String)paramValues[i];
					// The reader is given the String's length as its character count, so the whole
					// text is sent.
					m_pstat.setCharacterStream(i+1,new StringReader(content),content.length());
				}
				else if(paramTypes[i].equalsIgnoreCase("inputstream")){
					InputStream stream=(InputStream)paramValues[i];
					// available() supplies the length, so only the bytes the stream reports as
					// readable without blocking are declared.
					m_pstat.setBinaryStream(i+1,stream,stream.available());
				}
				else if(paramTypes[i].equalsIgnoreCase("image"))
					m_pstat.setBinaryStream(i+1,(InputStream)paramValues[i]);
			}
			ResultSet rs = m_pstat.executeQuery();
			// da.fillDataTable copies every row of rs into dt.
			da.fillDataTable(dt, rs);
				
		}catch (SQLException se) {
			throw new EcityException(se);
		} catch (IOException e) {
			throw new EcityException(e);
		}
		finally
		{
			try {
				if (m_pstat != null)
					m_pstat.close();
				closeConn(dbc);
			} catch (SQLException e) {
				throw EcityException.create(e, EnumErrDef.error_db_EcityDbBase_statementClose);
			}
			
			
		}
		return dt;
	}
	@Override
	public DataTable executePreparedSqlForPage(String sqlString,
			String[] paramTypes, Object[] paramValues, int startPage,
			int pageSize) throws EcityException {
		throw new EcityException("executeCall 未实现");
	}

	/**
	 * Paged query; a scroll-insensitive, read-only cursor is opened so that fillDataTable can skip
	 * to the page offset. For example, startPage 3 and pageSize 20 pass offset (3-1)*20 = 40 and
	 * count 20. startPage is counted from 1.
	 */
	protected DataTable executeSql(String sqlString,int startPage,int pageSize) throws EcityException {
		
		DataTable dt = null;
		ResultSet rs = null;
		Statement m_stat = null;
		JdbcAdapter da = new JdbcAdapter();
		dt = new DataTable();
		if(m_dbInfo.isbDebug()){
			try {
				Logger logger = LoggerHelp.getToDayFileForDebugs();
				logger.log(Level.INFO, "executeSql in "+sqlString);
			}catch (Exception ex) {}
		}
		Connection dbc = getConn();
		try {
            m_stat = dbc.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			rs = m_stat.executeQuery(sqlString);
			
			
			da.fillDataTable(dt, rs,(startPage-1)*pageSize,pageSize);
			
			if(m_dbInfo.isbDebug()){
				try {
					Logger logger = LoggerHelp.getToDayFileForDebugs();
					logger.log(Level.INFO, "query out "+sqlString);
				}catch (Exception ex) {}
			}
		} catch (SQLException e) {
			throw EcityException.create(e, EnumErrDef.error_db_EcityDbBase_sqlQuery,sqlString);
		} catch (EcityException e) {
			// An EcityException raised while filling the table is rethrown as is, with its message
			// prefixed by the failing SQL.
			e.setErrStr("分页查询失败:"+sqlString+">>"+e.getErrStr());
			throw e;
		} catch (Exception e) {
			throw EcityException.create(e, EnumErrDef.error_db_EcityDbBase_sqlQuery, sqlString);
		}
		finally
		{
			try {
				// The result set, then the statement, then the connection are closed; closeConn
				// keeps the connection when a transaction holds it.
				if (rs != null)
					rs.close();
				if (m_stat != null)
					m_stat.close();
				closeConn(dbc);
			} catch (SQLException e) {
				throw EcityException.create(e, EnumErrDef.error_db_EcityDbBase_connClose, sqlString);
			}
			
			
		}
		return dt;
		
	}
	
	/**
	 * Reads the whole result of sqlString into a new DataTable. Debug logging is written before
	 * and after, and its own failures are ignored so they never affect the query.
	 */
	public DataTable executeSql(String sqlString) throws EcityException {
		
		DataTable dt = null;
		ResultSet rs = null;
		Statement m_stat = null;
		JdbcAdapter da = new JdbcAdapter();
		dt = new DataTable();
		if(m_dbInfo.isbDebug()){
			try {
				Logger logger = LoggerHelp.getToDayFileForDebugs();
				logger.log(Level.INFO, "executeSql in "+sqlString);
			}catch (Exception ex) {}
		}
		Connection dbc = getConn();
		if(m_dbInfo.isbDebug()){
			try {
				Logger logger = LoggerHelp.getToDayFileForDebugs();
				logger.log(Level.INFO, "conn out "+sqlString);
			}catch (Exception ex) {}
		}
		try {
			m_stat = dbc.createStatement();
			rs = m_stat.executeQuery(sqlString);
			
			da.fillDataTable(dt, rs);
			
			if(m_dbInfo.isbDebug()){
				try {
					Logger logger = LoggerHelp.getToDayFileForDebugs();
					logger.log(Level.INFO, "query out "+sqlString);
				}catch (Exception ex) {}
			}
		} catch (SQLException e) {
			throw EcityException.create(e, EnumErrDef.error_db_EcityDbBase_sqlQuery,sqlString);
		} catch (Exception e) {
			throw EcityException.create(e, EnumErrDef.error_db_EcityDbBase_sqlQuery, sqlString);
		}
		finally
		{
			try {
				if (rs != null)
					rs.close();
				if (m_stat != null)
					m_stat.close();
				closeConn(dbc);
			} catch (SQLException e) {
				throw new EcityException(e);
			}
			
			
		}
		return dt;
		
	}
	
	/**
	 * Returns the first column of the first row, cast to Oracle's BLOB class, or null when the
	 * query returns no rows.
	 */
	public BLOB executeSqlBlob(String sqlString) throws EcityException {
		
		ResultSet rs = null;
		Statement m_stat = null;
		
		Connection dbc = getConn();
		BLOB blob = null;

		try {
			m_stat = dbc.createStatement();
			rs = m_stat.executeQuery(sqlString);
			
			if(rs.next()){
				blob = (BLOB)rs.getBlob(1);
			}
			
			
		} catch (SQLException e) {
			throw EcityException.create(e, EnumErrDef.error_db_EcityDbBase_sqlQuery,sqlString);
		} catch (Exception e) {
			throw EcityException.create(e, EnumErrDef.error_db_EcityDbBase_sqlQuery, sqlString);
		}
		finally
		{
			try {
				if (rs != null)
					rs.close();
				if (m_stat != null)
					m_stat.close();
				closeConn(dbc);
			} catch (SQLException e) {
				throw new EcityException(e);
			}
			
			
		}
		return blob;
		
	}
	
	
	
	/* (non-Javadoc)
	 * @see com.zenbetia.db.IECityDb#executeSqlForPage(java.lang.String, int, int)
	 */
	@Override
	public DataTable executeSqlForPage(String sqlString, int startPage, int pageSize)
			throws EcityException {
		throw new EcityException("executeCall 未实现");
	}
	@Override
	public Long executeSqlForTotal(String sqlString, String whereClause) throws EcityException {
		{
		    DataTable tmpDt = null;
		    Long total = 0L;
	
		    // Builds "SELECT COUNT(*) FROM " + table + " WHERE " + clause; for example "orders"
		    // and "status = 1" give SELECT COUNT(*) FROM orders WHERE status = 1. The count is
		    // read from row 0, column 0.
		    if ((tmpDt = executeSql("SELECT COUNT(*) FROM " + sqlString + " WHERE " + whereClause)) != null) {
			
			    total = tmpDt.getRows().get(0).getLong(0);
		    }
		    
		    
		    return total;
	    }
	}
	@Override
	public Long executeSqlForTotal(String sqlString) throws EcityException {
		{
		    DataTable tmpDt = null;
		    Long total = 0L;
	
		    // sqlString must be a complete query whose first row's first column holds the total,
		    // such as a SELECT COUNT(*) statement.
		    if ((tmpDt = executeSql(sqlString)) != null) {
			
			    total = tmpDt.getRows().get(0).getLong(0);
		    }
		    
		    
		    return total;
	    }
	}
	/**
	 * Runs an INSERT, UPDATE, DELETE or DDL statement and returns the driver's update count, which
	 * for DDL is usually 0.
	 */
	public int executeSqlNoQuery(String sqlString) throws EcityException {
		
		int iRet = 0;
		
		Statement m_stat = null;	
		if(m_dbInfo.isbDebug()){
			try {
				Logger logger = LoggerHelp.getToDayFileForDebugs();
				logger.log(Level.INFO, "executeSqlNoQuery in "+sqlString);
			}catch (Exception ex) {}
		}
		Connection dbc = getConn();
		if(m_dbInfo.isbDebug()){
			try {
				Logger logger = LoggerHelp.getToDayFileForDebugs();
				logger.log(Level.INFO, "conn out "+sqlString);
			}catch (Exception ex) {}
		}
		try {
			m_stat = dbc.createStatement();
			
			iRet = m_stat.executeUpdate(sqlString);
			if(m_dbInfo.isbDebug()){
				try {
					Logger logger = LoggerHelp.getToDayFileForDebugs();
					logger.log(Level.INFO, "executeSqlNoQuery out "+sqlString);
				}catch (Exception ex) {}
			}
		} catch (SQLException se) {
			// The failing SQL is printed to standard output before being wrapped and rethrown.
			System.out.println(sqlString);
			throw  new EcityException(se);
		}
		finally
		{
			try {
				if (m_stat != null)
					m_stat.close();
				closeConn(dbc);
			} catch (SQLException e) {
				throw EcityException.create(e, EnumErrDef.error_db_EcityDbBase_statementClose, sqlString);
			}
			
			
		}
		return iRet;
		
	}

	@Override
	public Connection getConn() throws EcityException {
		// Reuses the connection stored for this thread by beginTransaction or executeSqlRs;
		// otherwise borrows a new one, which the caller must pass back through closeConn.
		ConnThreadObject conn_obj = threadConnObject.get();
		if( 	conn_obj != null  ){
			return conn_obj.conn;
		}
		else{
			return m_pool.getConnection();
		}
		
	}

	@Override
	public void closeConn(Connection conn) {
		try {
			// When the thread has a slot, the conn argument is ignored. The stored connection is
			// released only when the count is zero, which is the case for a slot made by
			// executeSqlRs, and the slot is then cleared. Pool errors are printed, not thrown, so
			// cleanup in finally blocks always completes.
			ConnThreadObject conn_obj = threadConnObject.get();
			if( 	conn_obj != null  ){
				if (conn_obj.transCnt == 0) {
					m_pool.returnConnection(conn_obj.conn);
					threadConnObject.remove();
				}
			}
			else{
				m_pool.returnConnection(conn);
			}
		} catch (EcityException e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see com.zenbetia.db.IECityDb#formatDateValue(java.lang.String)
	 */
	@Override
	public String formatDateValue(String value) throws EcityException {

		throw new EcityException("executeCall 未实现");
	}

	/* (non-Javadoc)
	 * @see com.zenbetia.db.IECityDb#formatDatetimeValue(java.lang.String)
	 */
	@Override
	public String formatDatetimeValue(String value) throws EcityException {
		
		throw new EcityException("executeCall 未实现");
	}

	/* (non-Javadoc)
	 * @see com.zenbetia.db.IECityDb#getDbInfo()
	 */
	@Override
	public DB_INFO getDbInfo() {
		return m_dbInfo;
	}

	/* (non-Javadoc)
	 * @see com.zenbetia.db.IECityDb#setDbInfo(com.zenbetia.define.common.DB_INFO)
	 */
	@Override
	public void setDbInfo(DB_INFO dbInfo) {
		m_dbInfo = dbInfo;
	}

	@Override
	public int executePreparedSqlNoQuery(String sqlString,
			String[] paramTypes, Object[] paramValues) throws EcityException {
		int iRet = 0;
		
	
		// Binds parameters in the same way as executePreparedSql, except that date, time and
		// datetime values are converted before binding, and it returns the update count.
		Connection dbc = getConn();
	
		JdbcAdapter da = new JdbcAdapter();
		DataTable dt = new DataTable();
	
		PreparedStatement m_pstat = null;
		try{
			m_pstat = dbc.prepareStatement(sqlString);
			for(int i=0;i<paramTypes.length;i++){
				if(paramTypes[i].equalsIgnoreCase("string"))
					m_pstat.setString(i+1,(String)paramValues[i]);
				else if(paramTypes[i].equalsIgnoreCase("int"))
					m_pstat.setInt(i+1, (Integer)paramValues[i]);
				else if(paramTypes[i].equalsIgnoreCase("double"))
					m_pstat.setDouble(i+1,(Double)paramValues[i]);
				else if(paramTypes[i].equalsIgnoreCase("float"))
					m_pstat.setFloat(i+1,(Float)paramValues[i]);
				else if(paramTypes[i].equalsIgnoreCase("date")){
					// A String is parsed with strToDate. Any java.util.Date, including the
					// java.sql subclasses because this check comes first, is formatted as
					// yyyy-MM-dd HH:mm:ss and parsed back as yyyy-MM-dd, which drops the time of
					// day. A value of any other type binds SQL NULL.
					java.sql.Date date = null;
					if (paramValues[i] instanceof String) {
						date = strToDate(paramValues[i].toString());
					} else if (paramValues[i] instanceof java.util.Date) {
						String dateStr = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss").format(paramValues[i]);
						date = strToDate(dateStr);
					} else if (paramValues[i] instanceof java.sql.Date) {
						date = (java.sql.Date) paramValues[i];
					}
					m_pstat.setDate(i + 1, date);
				}
				else if(paramTypes[i].equalsIgnoreCase("time")){
					// A java.util.Date, java.sql.Time included since this check comes first, is
					// reduced to its HH:mm:ss text and parsed back, so milliseconds are dropped. A
					// String goes through strToTime, and any other type binds NULL.
					java.sql.Time time = null;
					if (paramValues[i] instanceof String) {
						time = strToTime(paramValues[i].toString());
					} else if (paramValues[i] instanceof java.util.Date) {
						String timeStr = new SimpleDateFormat("HH:mm:ss")
								.format(paramValues[i]);
						time = strToTime(timeStr);
					} else if (paramValues[i] instanceof java.sql.Time) {
						time = (Time) paramValues[i];
					}
					m_pstat.setTime(i + 1, time);
				}
				else if(paramTypes[i].equalsIgnoreCase("datetime")){
					java.sql.Timestamp timestamp = null;
					if (paramValues[i] instanceof String) {
						// Timestamp.valueOf requires the form yyyy-[m]m-[d]d hh:mm:ss[.f...] and
						// throws IllegalArgumentException otherwise, which is not one of the
						// exceptions caught below.
						timestamp = java.sql.Timestamp.valueOf(paramValues[i]
								.toString());
					} else if (paramValues[i] instanceof java.util.Date && !(paramValues[i] instanceof java.sql.Timestamp)) {
						String datetimeStr = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss").format(paramValues[i]);
						timestamp = java.sql.Timestamp.valueOf(datetimeStr);
					} else if (paramValues[i] instanceof java.sql.Timestamp) {
						timestamp = (java.sql.Timestamp) paramValues[i];
					}
					m_pstat.setTimestamp(i + 1, timestamp);
				}
				else if(paramTypes[i].equalsIgnoreCase("long"))
					m_pstat.setLong(i+1,(Long)paramValues[i]);
				else if(paramTypes[i].equalsIgnoreCase("byte"))
					m_pstat.setBytes(i+1,(byte[])paramValues[i]);
				else if(paramTypes[i].equalsIgnoreCase("blob"))
					m_pstat.setBlob(i+1,(BLOB)paramValues[i]);
				else if(paramTypes[i].equalsIgnoreCase("clob")){
					String content=(String)paramValues[i];
					m_pstat.setCharacterStream(i+1,new StringReader(content),content.length());
				}
				else if(paramTypes[i].equalsIgnoreCase("inputstream")){
					InputStream stream=(InputStream)paramValues[i];
					m_pstat.setBinaryStream(i+1,stream,stream.available());
				}
				else if(paramTypes[i].equalsIgnoreCase("image"))
					m_pstat.setBinaryStream(i+1,(InputStream)paramValues[i]);
			}
			iRet = m_pstat.executeUpdate();
				
		}catch (SQLException se) {
			throw EcityException.create(se,EnumErrDef.error_db_EcityDbBase_sqlQuery,sqlString);
		} catch (IOException e) {
			throw EcityException.create(e,EnumErrDef.error_db_EcityDbBase_sqlQuery,sqlString);
		}
		finally
		{
			try {
				if (m_pstat != null)
					m_pstat.close();
				closeConn(dbc);
			} catch (SQLException e) {
				throw EcityException.create(e, EnumErrDef.error_db_EcityDbBase_statementClose, sqlString);
			}
			
			
		}
		return iRet;
	}
    /**
     * Returns an open ResultSet, so nothing is closed here. When the thread has no slot, one is
     * created with a count of 0. The caller must call close() when done; until then, other query
     * methods on this thread reuse this connection, and their closeConn, seeing a count of zero,
     * returns it to the pool and clears the slot.
     */
    public ResultSet executeSqlRs(String sqlString) throws EcityException {
	   
        ConnThreadObject conn_obj = threadConnObject.get();
		if( 	conn_obj == null  ){
			Connection dbc = m_pool.getConnection();
			conn_obj = new ConnThreadObject();
			conn_obj.conn = dbc;
			conn_obj.transCnt = 0;
			threadConnObject.set(conn_obj);
		}
		
	    try {
            conn_obj.m_stat = conn_obj.conn.createStatement();
            conn_obj.m_rs = conn_obj.m_stat.executeQuery(sqlString);
	    } catch (SQLException se) {
		    // On failure, close() releases whatever this call set up, including the pool
		    // connection when the slot was created here.
		    close();
			throw EcityException.create(se,EnumErrDef.error_db_EcityDbBase_sqlQuery,sqlString);
	    }
		return conn_obj.m_rs;
    }
    
	@Override
	public List<PRODUCE_RESULT> executeCallRS(String sqlString,List<PRODUCE_PARAM> paramsList) throws EcityException {
		throw new EcityException("executeCall 未实现");
	}
    /**
     * Reads the named binary column of the first row fully into memory, 100 bytes at a time, and
     * returns null when there is no row.
     */
    public byte[] executeSqlPic(String sqlString,String imgColumn) throws EcityException {
		ResultSet rs = null;
		Statement m_stat = null;
		Connection dbc = getConn();
		byte[] bt = null;
		try {
                m_stat = dbc.createStatement();
			rs = m_stat.executeQuery(sqlString);
			InputStream inStream = null;
			if (rs.next()) {
				inStream = rs.getBinaryStream(imgColumn);
                ByteArrayOutputStream outstream = new ByteArrayOutputStream();
                byte[] buf = new byte[100];
                int size = 0;
                // read returns -1 at the end of the stream, which ends the loop; len is 100, so 0
                // cannot be returned.
                while ((size = inStream.read(buf, 0, 100)) > 0) {
                    outstream.write(buf, 0, size);
                }
                bt = outstream.toByteArray();
			}

		} catch (Exception se) {
			throw EcityException.create(se,EnumErrDef.error_db_EcityDbBase_sqlQuery,sqlString);
		}
		finally
		{
			try {
                if (m_stat != null)
                    m_stat.close();
                closeConn(dbc);
			} catch (SQLException e) {
				throw EcityException.create(e, EnumErrDef.error_db_EcityDbBase_statementClose);
			}
		}
		return bt;
    }
    
    @Override
    public void close() throws EcityException {
    	try {
            ConnThreadObject conn_obj = threadConnObject.get();
			if( 	conn_obj != null  ){
				if( conn_obj.m_rs != null ){
					conn_obj.m_rs.close();
					conn_obj.m_rs = null;
				}
				if ( conn_obj.m_stat != null){
                    conn_obj.m_stat.close();
                    conn_obj.m_stat = null;
				}
				this.closeConn(conn_obj.conn);
                // closeConn has normally cleared the slot already when the count is zero; this is
                // a second check on the same condition.
                if (threadConnObject.get() != null && threadConnObject.get().transCnt == 0) {
                    threadConnObject.remove();
                }
            }
    	} catch (SQLException se) {
	        throw EcityException.create(se,EnumErrDef.error_db_EcityDbBase_connClose);
    	}
    }
    public DataColumnCollection getColumns(String tableName)
			throws EcityException {
		// The condition 1 > 2 is never true, so the query returns no rows but still gives column
		// metadata; tableName is concatenated into the SQL without quoting.
		String sql = "select * from " + tableName + " where 1 > 2";
		Connection dbc = getConn();
		Statement m_stat = null;
		ResultSet rs = null;
		DataColumnCollection dcs = new DataColumnCollection(null);
		try {
			m_stat = dbc.createStatement();
			rs = m_stat.executeQuery(sql);
			ResultSetMetaData rm = rs.getMetaData();
			int cols = rm.getColumnCount();

			// ResultSetMetaData columns are numbered from 1; each one becomes a DataColumn with
			// its JDBC type mapped by JdbcAdapter, its trimmed label, type name, precision and
			// scale.
			for (int i = 1; i <= cols; i++) {
				int type = rm.getColumnType(i);
				DataColumn dc = new DataColumn(JdbcAdapter
						.getDataTypeFromJdbcType(type));
				dc.setColumnName(rm.getColumnLabel(i).trim());
				dc.setDataTypeName(rm.getColumnTypeName(i));
				dc.setPrecision(rm.getPrecision(i));
				dc.setScale(rm.getScale(i));
				dcs.add(dc);
			}
		} catch (SQLException se) {
			throw EcityException.create(se,EnumErrDef.error_db_EcityDbBase_getTableCol,tableName);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (m_stat != null)
					m_stat.close();
				closeConn(dbc);
			} catch (SQLException e) {
				throw new EcityException(e);
			}
		}

		return dcs;

	}
    
    public String getKeyColumn(String tableName)
			throws EcityException {
		ResultSet rs = null;
		String keyColumn = "";
		Connection dbc = getConn();

		try {
			DatabaseMetaData dm = dbc.getMetaData();

			// Column 4 of getPrimaryKeys is COLUMN_NAME in JDBC; only the first row is read, so
			// for a composite key one key column is returned, and an empty string when no key is
			// found.
			rs = dm.getPrimaryKeys(null, null, tableName);
			if (rs.next()) {
				keyColumn = rs.getString(4);
			}
		} catch (SQLException se) {
			throw new EcityException(se);
		} finally {
			try {
				if (rs != null)
					rs.close();
				closeConn(dbc);
			} catch (SQLException e) {
				throw EcityException.create(e, EnumErrDef.error_db_EcityDbBase_rsClose);
			}
		}

		return keyColumn;

	}

    public List<String> getTables() throws EcityException {

		ResultSet rs = null;
		Connection dbc = getConn();
		List<String> tbs = new ArrayList<String>();
		try {
			DatabaseMetaData dm = dbc.getMetaData();
			// A null catalog, schema and name pattern match every table the driver reports, and
			// only objects of type TABLE are listed, so views are left out.
			rs = dm.getTables(null, null, null,
					new String[] { "TABLE" });
			while (rs.next()) {
				tbs.add(rs.getString("TABLE_NAME"));
			}
		} catch (SQLException se) {
			throw new EcityException(se);
		} finally {
			try {
				if (rs != null)
					rs.close();
				closeConn(dbc);
			} catch (SQLException e) {
				throw EcityException.create(e, EnumErrDef.error_db_EcityDbBase_rsClose);
			}
		}

		return tbs;

	}
    public synchronized List<DB_TYPES> getDbTypes() throws EcityException {
    	return null;
	} 
    public synchronized DB_TYPES getDbTypeByTypeName(String typeName) throws EcityException {
    	return null;
	}
	
	public synchronized String getColumnIndexName(String tableName,String columnName) throws EcityException {
		return null;
	}
	
	public String getWithIndexDes(String column_name_list) throws EcityException {
		return null;
	}
    @Override
	public void updateClobByGID(String strSqlWithPara, long lParamCount,
			String strColName, String strContext) throws EcityException {
	}
	@Override
	public String getDataTypeNameByJdbc(String jdbcDataTypeName) throws EcityException {
		// Returns the name unchanged.
		return jdbcDataTypeName;
	}
	@Override
	public void updateClobByGID(String sql, long param_count,
			String[] colName, String[] colValue) throws EcityException {
	}
	/**
	 * Parses only a yyyy-MM-dd prefix, because SimpleDateFormat.parse(String) ignores trailing
	 * text; a yyyy-MM-dd HH:mm:ss string therefore gives the date at midnight in the default time
	 * zone.
	 */
	protected java.sql.Date strToDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date parsed;
		try {
			parsed = format.parse(date);
		} catch (Exception e) {
			parsed = null;
			e.printStackTrace();
		}
		return new java.sql.Date(parsed.getTime());
	}

	protected java.sql.Time strToTime(String time) {
		String t = time;
		// Keeps only the text after the first space, so "yyyy-MM-dd 08:15:00" becomes "08:15:00"
		// before parsing.
		if (time.contains(" ")) {
			int index = time.indexOf(" ");
			t = time.substring(index + 1);
		}

		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		java.util.Date parsed;
		try {
			parsed = format.parse(t);
		} catch (Exception e) {
			parsed = null;
			e.printStackTrace();
		}
		return new java.sql.Time(parsed.getTime());
	}
	
	/**
	 * In debug mode the pool statistics are also logged as one line of "==key:value" pairs;
	 * logging failures are ignored. The statistics returned are fetched by a second call to the
	 * pool.
	 */
	public Map<String, String> getDataSourceStats() throws EcityException {
		try{
			
			if(m_dbInfo.isbDebug()){
				try {
					Logger logger = LoggerHelp.getToDayFileForDebugs();
					Map<String, String> datas = m_pool.getDataSourceStats();
					String tmp="";
					for(String key:datas.keySet()){
						tmp +="=="+key+":"+datas.get(key);
					}
					logger.log(Level.INFO, tmp);
				}catch (Exception ex) {}
			}
			return m_pool.getDataSourceStats();
		}catch(SQLException e)
		{
			throw new EcityException(e,"warning.dbbase.getdatasourcestats","getDataSourceStatsError");
		}
	}
}
