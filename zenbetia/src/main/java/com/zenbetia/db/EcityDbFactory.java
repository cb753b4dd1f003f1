/*
 * Turns connection settings into database access objects that share one connection pool per URL,
 * user and password. Both createDb overloads wrap their arguments in a DB_INFO and call createDb1,
 * which gets a pool from getOrCreateConnectionPool and then picks the implementation class by
 * database type. Pool lookup and creation are synchronized on the class and cached in a static
 * map, so later calls with the same key get the first pool and its first settings. BalancePool is
 * a holder of public fields that nothing in this file reads or writes.
 */
package com.zenbetia.db;

import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.define.enums.EnumDbType;
import com.zenbetia.exception.EcityException;
import com.zenbetia.exception.EnumErrDef;
import com.zenbetia.util.LoggerHelp;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;

public class EcityDbFactory {
	public static class BalancePool{
		//用作轮询调度的数据库连接池轮询调度一般入数据库和读数据库放在一起统一调度
		public boolean isCanUse = false;
		public ConnectionPoolDbcp pool = null;
		public boolean writePrior = false;//写入优先
		public long lastConnectTime = 0,lastCheckTime = 0;
		public String dbUrl = "",jdbcDriver="";
		public DB_INFO dbInfo = null;
		public Properties prop = null;
	}
	
	/**
	 * Keyed by URL + user + password with no separator; an entry is added only after the pool has
	 * been built, so a failed attempt leaves nothing cached and the next call tries again.
	 */
	private static HashMap<String, ConnectionPoolDbcp> connectionPools = new HashMap<String, ConnectionPoolDbcp>();
	/**
	 * Returns the live static map itself, not a copy, so changes through it alter the cache used
	 * by getOrCreateConnectionPool.
	 */
	public static HashMap  getAllConnectionPool(){
		return connectionPools;
	}
	public static IECityDb createDb(String dbUrl,String dbUser,String dbPsw,String sDrivers,int maxConn,int minConn) throws EcityException {
		DB_INFO dbInfo=new DB_INFO(dbUrl,dbUser,dbPsw,sDrivers,maxConn,minConn);
		return createDb1(dbInfo);
	}
	public static IECityDb createDb(EnumDbType dbType,String dbUrl,String dbUser,String dbPsw,int maxConn,int minConn) throws EcityException {
		DB_INFO dbInfo=new DB_INFO(dbType,dbUrl,dbUser,dbPsw,maxConn,minConn);
		return createDb1(dbInfo);
	}

	public static IECityDb createDb1(DB_INFO dbInfo) throws EcityException {
		EnumDbType dbType = dbInfo.getDatabaseType();
	    IECityDb db=null;
	
		ConnectionPoolDbcp connpool = getOrCreateConnectionPool(dbInfo);
		
		switch (dbType)
		{
			case EnumDbTypeSql:
	   		    db=new EcityDbSql(connpool);
		   		break;

			case EnumDbTypeOracle: 
	   		    db=new EcityDbOracle(connpool);
	     		break;
	     	case EnumDbTypePostgresql: 
	     		db=new EcityDbPostgres(connpool);
	     		break;
	     	case EnumDbTypeMysql: 
	     		db=new EcityDbMySql(connpool);
	     		break;
	     	case EnumDbTypeSqlite:
	     		db=new EcityDbSQLite(connpool);
	     		break;
	     	case EnumDbTypeAccess:
	     		db=new EcityDbAccess(connpool);
	     		break;
		}
 
		// Objects built here are always non-balanced: write-balance mode is off and no balance
		// pools are set.
		db.setDbInfo(dbInfo);
		db.setIsBalanceWriteMode(false);
		db.setBalancePools(null);
		
		if (dbInfo.isbDebug())
		{
			//调试模式时会输出连接池的日志
			try{
				LoggerHelp.getToDayFileForDebugs().log(Level.INFO,"create database object success "+dbInfo.getUrl()+","+dbInfo.getMinNum()+","+dbInfo.getMaxNum());
			}catch(Exception ex)
			{				
			}
		}
		return db;
	}
	
	private synchronized static ConnectionPoolDbcp getOrCreateConnectionPool(DB_INFO dbInfo) throws EcityException {
		EnumDbType dbType = dbInfo.getDatabaseType();
		String dbUrl = dbInfo.getUrl();
		String user = dbInfo.getUser();
		String psw = dbInfo.getKey();
		
		ConnectionPoolDbcp connpool = null;
		String keyconnpool = dbUrl + user + psw;
		// On a cache hit the rest of this method is skipped, so validation and idle settings from
		// this DB_INFO are not applied.
		connpool = connectionPools.get(keyconnpool);
		if (connpool != null)
			return connpool;

		String jdbcUrl = "";
		String jdbcDriveName = "";

		if (dbType == EnumDbType.EnumDbTypeSql) {
			jdbcDriveName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			String[] data = dbUrl.split(":");
			String host;
			String dbName;
			if (data.length == 3) {
				host = data[0] + ":" + data[1];
				dbName = data[2];
			} else if (data.length == 2) {
				host = data[0];
				dbName = data[1];
			} else
				throw EcityException.create(EnumErrDef.error_db_EcityDbFactory_cfg, dbUrl);

			dbInfo.setTestWhileIdle(true);
			dbInfo.setValidationQuery("select 1");
			jdbcUrl = "jdbc:sqlserver://" + host + "; DatabaseName=" + dbName;
		} else if (dbType == EnumDbType.EnumDbTypeOracle) {
			jdbcDriveName = "oracle.jdbc.driver.OracleDriver";
			jdbcUrl = "jdbc:oracle:thin:@" + dbUrl;
			dbInfo.setTestWhileIdle(true);
			dbInfo.setValidationQuery("select 1 from dual");
		} else if (dbType == EnumDbType.EnumDbTypeSqlite) {
			jdbcDriveName = "org.sqlite.JDBC";
			jdbcUrl = "jdbc:sqlite:/" + dbUrl;

			dbInfo.setTestWhileIdle(true);
			dbInfo.setValidationQuery("select 1");
		}
		else if (dbType==EnumDbType.EnumDbTypePostgresql) {
			jdbcDriveName="org.postgresql.Driver";

			// Needs at least host:port:db; extra parts are ignored, and testWhileIdle is not
			// forced here, so DB_INFO's own value is used.
			String[] data=dbUrl.split(":");
			if (data.length<3) {
				throw EcityException.create(EnumErrDef.error_db_EcityDbFactory_cfg, dbUrl);
			}
			// autosave: a failed statement (the code probes tables and columns with a select that
			// may fail) must not abort the open transaction, as it does not on the other databases.
			jdbcUrl="jdbc:postgresql://"+data[0]+":"+data[1]+"/"+data[2]+"?autosave=always";
		}
		else if (dbType==EnumDbType.EnumDbTypeMysql) {
			jdbcDriveName="com.mysql.jdbc.Driver";
			dbInfo.setTestWhileIdle(true);
			// A value already containing ":mysql:" is taken as a full JDBC URL; the load-balance
			// option is appended only when it has no query string of its own.
			if (dbUrl.toLowerCase().indexOf(":mysql:")>=0) {
				jdbcUrl=dbUrl;
				if (dbUrl.contains("?")==false) {
					jdbcUrl=jdbcUrl+"?roundRobinLoadBalance=true";//设置自动切换到正确可用的节点上	
				}
			}
			else {
				String[] data=dbUrl.split(":");
				if (data.length<3) {
					throw EcityException.create(EnumErrDef.error_db_EcityDbFactory_cfg, dbUrl);
				}
				jdbcUrl="jdbc:mysql://"+data[0]+":"+data[1]+"/"+data[2];
			}
		}		
		else if (dbType == EnumDbType.EnumDbTypeAccess) {
			// UCanAccess reads the file itself (the JDBC-ODBC bridge is gone since Java 8).
			jdbcDriveName = "net.ucanaccess.jdbc.UcanaccessDriver";
			jdbcUrl = "jdbc:ucanaccess://" + dbUrl;
			Properties pro = new Properties();
			pro.put("charSet", "gb2312");
			pro.put("user", "");
			pro.put("password", "");
		} else {
			throw EcityException.create(EnumErrDef.error_db_EcityDbFactory_cfg, dbType);
		}
		System.out.println("connect to db:"+jdbcUrl);
		// Start connection Pool
		try {

			int maxIdle = dbInfo.getMaxIdle();
			int minIdle = dbInfo.getMinIdle();

			// A minimum pool size above 10 raises minIdle to at least 10.
			int minNum=dbInfo.getMinNum();
			if (minNum>10) {
				if (minIdle<10)
					minIdle=10;
			}

			// When maxIdle is under 31 and maxNum is at least 120, maxIdle becomes maxNum/3 capped
			// at 50: maxNum 300 gives 100, capped to 50; maxNum 60 gives 60/30 = 2, so maxIdle is
			// left as it was.
			int num=maxIdle;
			if (num<31) {
				num=dbInfo.getMaxNum()/30;
				if (num>3) {
					num=dbInfo.getMaxNum()/3;
					if (num>50)
						num=50;
					maxIdle=num;
				}
			}
			
			// Keeps minIdle ≤ maxIdle, then clamps minIdle to the minimum pool size and maxIdle to
			// the maximum pool size.
			if (minIdle>maxIdle)
				maxIdle=minIdle+5;
			if (minIdle>dbInfo.getMinNum())
				minIdle=dbInfo.getMinNum();
			if (maxIdle>dbInfo.getMaxNum())
				maxIdle=dbInfo.getMaxNum();
			int maxWaitMillis = dbInfo.getMaxWaitMillis();

			// The minimum pool size becomes the pool's initial size and the maximum becomes its
			// total connection limit.
			connpool =new ConnectionPoolDbcp(jdbcUrl,dbInfo.getUser(),dbInfo.getPsw(),jdbcDriveName,dbInfo.getMinNum(),dbInfo.getMaxNum(),maxIdle,minIdle,maxWaitMillis);

			connpool.setTestWhileIdle(dbInfo.isTestWhileIdle());
			connpool.setValidationQuery(dbInfo.getValidationQuery());
			connpool.setTimeBetweenEvictionRunsMillis(dbInfo.getTimeBetweenEvictionRunsMillis());
			connpool.setMinEvictableIdleTimeMillis(dbInfo.getMinEvictableIdleTimeMillis());

			connpool.setRemoveAbandoned(dbInfo.isRemoveAbandoned());
			connpool.setRemoveAbandonedTimeout(dbInfo.getRemoveAbandonedTimeout());	
			
			// Building the pool happens before caching; any exception is rethrown as a connect
			// error carrying the JDBC URL.
			connpool.createPool();
		} catch (Exception ex) {
			throw EcityException.create(ex, EnumErrDef.error_db_EcityDbFactory_conn, jdbcUrl);
		}

		connectionPools.put(keyconnpool, connpool);
		return connpool;
	}
}
