package com.zenbetia.db;

import com.zenbetia.exception.EcityException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * 通过数据库连接池管理类(使用dbcp)
 */
public class ConnectionPoolDbcp {

	/**
	 * Stays null until createPool runs, so getConnection returns null before that.
	 */
	private DataSource dataSource = null;
	/**
	 * 连接数据库URI
	 */
	private String connectURI;
	/**
	 * 用户名
	 */
	private String username;
	/**
	 * 密码
	 */
	private String pswd;
	/**
	 * 驱动名称
	 */
	private String driverClass;
	/**
	 * 初始化连接数
	 */
	private int initialSize = 20;
	/**
	 * 最大连接数
	 */
	private int maxActive = 500;
	/**
	 * 最大空闲连接数
	 */
	private int maxIdle = 30;
	/**
	 * 最大等待时间
	 */
	private int maxWait = 1000;
	/**
	 * 最小空闲连接数
	 */
	private int minIdle = 5;
	/**
	 * 空闲时是否测试连接
	 */
	private boolean testWhileIdle = false;
	/**
	 * 检查连接是否有效SQL
	 */
	private String validationQuery = "select 1"; 
	/**
	 * 每间隔多长时间检查连接
	 */
	private long timeBetweenEvictionRunsMillis = 10 * 60 * 1000L;
	/**
	 * 最小关闭时间
	 */
	private long minEvictableIdleTimeMillis = 20 * 60 * 1000L;
	/**
	 * 链接占用超时时间
	 */
	private int removeAbandonedTimeout = 3 * 60;
	/**
	 * 是否回收被占用多的链接
	 */
	private boolean removeAbandoned = true;

	/**
	 * @param connectURI
	 *            连接数据库URI
	 * @param username
	 *            用户名
	 * @param pswd
	 *            密码
	 * @param driverClass
	 *            驱动名称
	 * @param initialSize
	 *            初始化连接数
	 * @param maxActive
	 *            最大连接数
	 * @param maxIdle
	 *            最大空闲数
	 * @param minIdle
	 *            最小空闲数
	 * @param maxWait
	 *            最大等待时间
	 */
	public ConnectionPoolDbcp(String connectURI, String username,
			String pswd, String driverClass, int initialSize, int maxActive,
			int maxIdle, int minIdle, int maxWait) {
		// Only pool sizes and credentials come from the constructor. The other fields keep their
		// defaults: testWhileIdle false, removeAbandoned true, and a 180-second abandon timeout.
		this.connectURI = connectURI;
		this.username = username;
		this.pswd = pswd;
		this.driverClass = driverClass;
		this.initialSize = initialSize;
		this.maxActive = maxActive;
		this.maxIdle = maxIdle;
		this.minIdle = minIdle;
		this.maxWait = maxWait;
	}

	/**
	 * 初始化创建连接池
	 * 
	 */
	public void createPool() throws Exception {
		// Settings are read from the fields only here. Setter calls made after createPool do not
		// reach the pool until createPool runs again.
		BasicDataSource basicDataSource = new BasicDataSource();
		basicDataSource.setDriverClassName(this.driverClass);
		basicDataSource.setUsername(this.username);
		basicDataSource.setPassword(this.pswd);
		basicDataSource.setUrl(this.connectURI);
		basicDataSource.setInitialSize(this.initialSize);
		// maxActive becomes the dbcp2 total cap, which counts idle and borrowed connections
		// together.
		basicDataSource.setMaxTotal(this.maxActive);
		basicDataSource.setMaxIdle(this.maxIdle);
		basicDataSource.setMaxWaitMillis(this.maxWait);
		basicDataSource.setMinIdle(this.minIdle);

		// One flag drives both abandon checks, on borrow and during eviction runs. The timeout is
		// in seconds, so the default 3 * 60 means 180 s.
		basicDataSource.setRemoveAbandonedOnBorrow(this.removeAbandoned);
		basicDataSource.setRemoveAbandonedOnMaintenance(this.removeAbandoned);
		basicDataSource.setRemoveAbandonedTimeout(this.removeAbandonedTimeout);
		// The eviction interval, idle age and validation query are applied only in this branch.
		// With testWhileIdle false, BasicDataSource keeps its own defaults and the defaults here
		// (600000 ms and 1200000 ms) are ignored.
		if (this.testWhileIdle) {
			basicDataSource.setTestWhileIdle(true);
			basicDataSource
					.setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
			basicDataSource
					.setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
			basicDataSource.setValidationQuery(validationQuery);
		}
		DataSource previous = dataSource;
		dataSource = basicDataSource;
		if (previous instanceof BasicDataSource) {
			((BasicDataSource) previous).close();
		}
	}
	
	/**
	 * Returns null rather than throwing when the pool was never created. Callers must check for
	 * that.
	 */
	public Connection getConnection() throws EcityException {
		if (dataSource!=null) {
			try {
				return  dataSource.getConnection();
			} catch (SQLException e) {
				// The SQLException is kept as the cause, so pool exhaustion after maxWait is still
				// visible to the caller.
				throw new EcityException(e, "error.ConnectionPoolDbcp.getConnection", "get connection error");
			}
		}
		else {
			return null;
		}
	}
	
	/**
	 * Closing a pooled connection hands it back to the pool. Null or already-closed connections
	 * are ignored.
	 */
	public void returnConnection(Connection con) throws EcityException {
		try {
			if (con!=null && !con.isClosed()) con.close();
		} catch (SQLException e) {
			throw new EcityException(e, "error.ConnectionPoolDbcp.closeConnection", "close connection error");
		}
	}
	
	/**
	 * createPool must have run first; otherwise ds is null and the first getter throws
	 * NullPointerException. Every value is turned into a String, including a null validation
	 * query, which becomes "null".
	 */
	public Map<String, String> getDataSourceStats() throws SQLException {
		BasicDataSource ds = (BasicDataSource) this.dataSource;
		Map<String, String> stats = new LinkedHashMap<String, String>(); // Retains
																			// initial
																			// order
		stats.put("numActive", ds.getNumActive() + "");
		stats.put("maxActive", ds.getMaxTotal() + "");
		stats.put("numIdle", ds.getNumIdle() + "");

		stats.put("initialSize", ds.getInitialSize() + "");
		stats.put("minIdle", ds.getMinIdle() + "");
		stats.put("maxIdle", ds.getMaxIdle() + "");
		stats.put("maxWaitMillis", ds.getMaxWaitMillis() + "");
		stats.put("defaultTransactionIsolation", ds
				.getDefaultTransactionIsolation()
				+ "");

		stats.put("maxOpenPreparedStatements", ds
				.getMaxOpenPreparedStatements()
				+ "");
		stats.put("timeBetweenEvictionRunsMillis", ds
				.getTimeBetweenEvictionRunsMillis()
				+ "");
		stats.put("minEvictableIdleTimeMillis", ds
				.getMinEvictableIdleTimeMillis()
				+ "");

		stats.put("testWhileIdle", ds.getTestWhileIdle() + "");
		stats.put("validationQuery", ds.getValidationQuery() + "");
		stats.put("validationQueryTimeout", ds.getValidationQueryTimeout()
				+ "");

		
		// Reports only the on-borrow flag. createPool sets the on-maintenance flag to the same
		// value.
		stats.put("removeAbandoned", ds.getRemoveAbandonedOnBorrow() + "");
		stats.put("removeAbandonedTimeout", ds.getRemoveAbandonedTimeout() + "");
		return stats;
	}

	/**
	 * 关闭连接池的数据源
	 * 
	 * @throws SQLException
	 */
	public void shutdownDataSource() throws SQLException {
		// createPool must have run first. After close, dataSource still points to the closed pool.
		BasicDataSource bds = (BasicDataSource) dataSource;
		bds.close();
	}

	/**
	 * @param connectURI
	 *            the connectURI to set
	 */
	public void setConnectURI(String connectURI) {
		// Like the setters below, this changes only the stored field. It takes effect at the next
		// createPool.
		this.connectURI = connectURI;
	}

	/**
	 * @return the connectURI
	 */
	public String getConnectURI() {
		return connectURI;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param pswd
	 *            the pswd to set
	 */
	public void setPswd(String pswd) {
		this.pswd = pswd;
	}

	/**
	 * @return the pswd
	 */
	public String getPswd() {
		return pswd;
	}

	/**
	 * @param driverClass
	 *            the driverClass to set
	 */
	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	/**
	 * @return the driverClass
	 */
	public String getDriverClass() {
		return driverClass;
	}

	/**
	 * @param initialSize
	 *            the initialSize to set
	 */
	public void setInitialSize(int initialSize) {
		this.initialSize = initialSize;
	}

	/**
	 * @return the initialSize
	 */
	public int getInitialSize() {
		return initialSize;
	}

	/**
	 * @param maxActive
	 *            the maxActive to set
	 */
	public void setMaxActive(int maxActive) {
		this.maxActive = maxActive;
	}

	/**
	 * @return the maxActive
	 */
	public int getMaxActive() {
		return maxActive;
	}

	/**
	 * @param maxIdle
	 *            the maxIdle to set
	 */
	public void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
	}

	/**
	 * @return the maxIdle
	 */
	public int getMaxIdle() {
		return maxIdle;
	}

	/**
	 * @param maxWait
	 *            the maxWait to set
	 */
	public void setMaxWait(int maxWait) {
		this.maxWait = maxWait;
	}

	/**
	 * @return the maxWait
	 */
	public int getMaxWait() {
		return maxWait;
	}

	/**
	 * @param minIdle
	 *            the minIdle to set
	 */
	public void setMinIdle(int minIdle) {
		this.minIdle = minIdle;
	}

	/**
	 * @return the minIdle
	 */
	public int getMinIdle() {
		return minIdle;
	}

	/**
	 * @param testWhileIdle
	 *            the testWhileIdle to set
	 */
	public void setTestWhileIdle(boolean testWhileIdle) {
		this.testWhileIdle = testWhileIdle;
	}

	/**
	 * @return the testWhileIdle
	 */
	public boolean isTestWhileIdle() {
		return testWhileIdle;
	}

	/**
	 * @param validationQuery
	 *            the validationQuery to set
	 */
	public void setValidationQuery(String validationQuery) {
		this.validationQuery = validationQuery;
	}

	/**
	 * @return the validationQuery
	 */
	public String getValidationQuery() {
		return validationQuery;
	}

	/**
	 * @param timeBetweenEvictionRunsMillis
	 *            the timeBetweenEvictionRunsMillis to set
	 */
	public void setTimeBetweenEvictionRunsMillis(
			long timeBetweenEvictionRunsMillis) {
		this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
	}

	/**
	 * @return the timeBetweenEvictionRunsMillis
	 */
	public long getTimeBetweenEvictionRunsMillis() {
		return timeBetweenEvictionRunsMillis;
	}

	/**
	 * @param minEvictableIdleTimeMillis
	 *            the minEvictableIdleTimeMillis to set
	 */
	public void setMinEvictableIdleTimeMillis(long minEvictableIdleTimeMillis) {
		this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
	}

	/**
	 * @return the minEvictableIdleTimeMillis
	 */
	public long getMinEvictableIdleTimeMillis() {
		return minEvictableIdleTimeMillis;
	}

	/**
	 * @param removeAbandonedTimeout the removeAbandonedTimeout to set
	 */
	public void setRemoveAbandonedTimeout(int removeAbandonedTimeout) {
		this.removeAbandonedTimeout = removeAbandonedTimeout;
	}

	/**
	 * @return the removeAbandonedTimeout
	 */
	public int getRemoveAbandonedTimeout() {
		return removeAbandonedTimeout;
	}

	/**
	 * @param removeAbandoned the removeAbandoned to set
	 */
	public void setRemoveAbandoned(boolean removeAbandoned) {
		this.removeAbandoned = removeAbandoned;
	}

	/**
	 * @return the removeAbandoned
	 */
	public boolean isRemoveAbandoned() {
		return removeAbandoned;
	}
}
