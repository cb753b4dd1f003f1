package com.zenbetia.db;

import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.define.common.DB_TYPES;
import com.zenbetia.define.common.PRODUCE_PARAM;
import com.zenbetia.define.common.PRODUCE_RESULT;
import com.zenbetia.exception.EcityException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

/**
 * 
 * 数据库操作<p>
 */

public interface IECityDb {
	
	/**
	 * 查询sql语句
	 * @param sql
	 * @return
	 * @throws EcityException
	 */
	 DataTable executeSql(String sql) throws EcityException;
	
	/**
	 * 将sql结果根据分页大小，分页截取，并返回结果
	 * 
	 * @param sql
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 * @throws EcityException
	 */
	 DataTable executeSqlForPage(String sql, int pageIndex,
			int pageSize) throws EcityException;
	
	/**
	 *  执行SQL语句，只返回总数
	 *  @param totalkeyCol 主键列名
	 *  */
	 Long executeSqlForTotal(String sql, String totalkeyCol)
			throws EcityException;

	/**
	 * 执行SQL语句，只返回总数
	 */
	 Long executeSqlForTotal(String sql) throws EcityException;
	
	/**
	 * 执行，例如insert，delete
	 * 
	 * @param sql
	 * @return
	 * @throws EcityException
	 */
	 int executeSqlNoQuery(String sql)
			throws EcityException;

	
	/**
	 * 执行存储过程
	 * 
	 * @param strProName
	 * @param parameter
	 * @throws EcityException
	 */
	 List<PRODUCE_RESULT> executeCall(String strProName,
			List<PRODUCE_PARAM> parameter) throws EcityException;

	 List<PRODUCE_RESULT> executeCallRS(String strProName,
			List<PRODUCE_PARAM> parameter) throws EcityException;
	
 

	/**
	 * 执行存储过程,有返回值
	 * 
	 * @param strName
	 * @param parameter
	 * @return
	 * @throws EcityException
	 */
	 String executeCall(String strName,
			String[] COL_NAME_MAP, String[] strType, Object[]parameter, String strOutKey)
			throws EcityException;
	
	/**
	 * 执行存储过程,无返回值
	 * 
	 * @param strProName
	 * @param parameter
	 * @throws EcityException
	 */
	 void executeCallNoRet(String strProName,
		String[] COL_NAME_MAP, String[] strType, Object[] parameter)throws EcityException;
 
	
	/**
	 * 执行带参数的sql查询语句
	 * @param sql        sql语句
	 * @param paramKeys  参数名
	 * @param paramVals  参数值
	 */
	 DataTable executePreparedSql(String sql, String[] paramKeys, Object[] paramVals) throws EcityException;
	
	/**
	 * sql语句,Object参数以数组形式依次填写
	 */                                                                                          	  
	 int executePreparedSqlNoQuery(String sql, String[] strType, Object[] parameter) throws EcityException;
	
	/**
	 * 将sql结果根据分页大小，分页截取，并返回结果
	 * 
	 * @param sql
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 * @throws EcityException
	 */
	 DataTable executePreparedSqlForPage(String sql, String[] COL_NAME_MAP, Object[] parameter, int pageIndex,
			int pageSize) throws EcityException;
			
	
	
	/**
	 * 开始事务
	 * @throws EcityException
	 */
	 void beginTransaction() throws EcityException;

	/**
	 * 回滚事务
	 * @throws EcityException
	 */
	 void rollbackTransaction() throws EcityException;

	/**
	 * 提交事务
	 * @throws EcityException
	 */
	 void commitTransaction() throws EcityException;

	
	/**
	 * 构造日期类型属性值
	 * 
	 * @param strDate
	 * @return
	 * @throws EcityException
	 */
	 String formatDateValue(String strDate)
			throws EcityException;

	/**
	 * 构造日期时间类型属性值
	 * 
	 * @param strDate
	 * @return
	 * @throws EcityException
	 */
	 String formatDatetimeValue(String strDate)
			throws EcityException;
	
	/**
	 * 反回数据库信息
	 *  
	 * @return
	 */
	 DB_INFO getDbInfo();
	
	/**
	 * 设置数据库信息
	 *  
	 * @param dbInfo
	 */
	 void setDbInfo(DB_INFO dbInfo);
	
  /**
   * 设置负载均衡数据库
   *  
   * @param arrBalancePools
   */
	void setBalancePools(List<EcityDbFactory.BalancePool> arrBalancePools);
	
	/**
	 * 设置负载均衡是否为写模式
	 *  
	 * @param val
	 */
	void setIsBalanceWriteMode(boolean val);


	/***********************以下是公共函数*****************************/



	public ResultSet executeSqlRs(String sql) throws EcityException;

	public byte[] executeSqlPic(String sql, String pictureColumnName)
			throws EcityException;


	public void close() throws EcityException;

	String getKeyColumn(String tableName) throws EcityException;

	DataColumnCollection getColumns(String tableName) throws EcityException;

	List<String> getTables() throws EcityException;


	/**
	 * In the Postgres implementation, the aliases int, varchar, datetime, double and float are
	 * rewritten before the lookup. An unknown name yields null rather than an exception.
	 */
	public  DB_TYPES getDbTypeByTypeName(String strDbTypeName)throws EcityException;

	/**
	 * The Postgres implementation returns one cached list shared across all instances, so callers
	 * should not modify it.
	 */
	public List<DB_TYPES> getDbTypes() throws EcityException;

	public  String getColumnIndexName(String table, String column)throws EcityException;

	public  String getWithIndexDes(String table)throws EcityException;


	/**
	 *
	 * 说明：更新SQL字段的值为Clob
	 *
	 * @param columnValue
	 * @throws EcityException
	 */
	 void updateClobByGID(final String table,final long gid ,
								   final String column,final String columnValue) throws EcityException;

	 void updateClobByGID(final String table,final long gid ,
								   final String[] columnKeys,final String[] columnValues) throws EcityException;

	 /**
	  * The Postgres implementation maps short names such as int2, int4, int8, float8 and timestamp
	  * to their full names, and returns any other name unchanged.
	  */
	 String getDataTypeNameByJdbc(String jdbcTypeName)throws EcityException;


	 /**
	  * A connection taken here is released through closeConn.
	  */
	 Connection getConn() throws EcityException;

	/**
	 * 说明：关闭数据库连接
	 */
	 void closeConn(Connection conn) ;


	 /**
	  * 描述：报告出数据连接池状态
	  */
	 Map<String,String> getDataSourceStats() throws EcityException;

}
