/*
 * Opens GeoTools data stores from a file, from PostGIS connection settings or from SQL Server
 * connection settings, and lists the layers of a JDBC store as comma-joined descriptor strings.
 * The two listing methods follow one flow. They read network descriptions from M_DBMETA, then walk
 * GEOMETRY_COLUMNS with the same Statement. For each table they add a plain entry, plus an extra
 * NET entry for a _lin table whose base name has a description. Failures are printed, and whatever
 * was collected is returned.
 */
package com.zenbetia.engine.datasource;

import java.io.File;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFinder;
import org.geotools.data.Transaction;
import org.geotools.data.postgis.PostgisNGDataStoreFactory;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.sqlserver.SQLServerDataStoreFactory;
import org.geotools.jdbc.JDBCDataStore;

public class DataStoreFactory {

	/**
	 * 通过文件获取数据源
	 * @param file	文件
	 * @param charset	字符集(仅适用于SHP文件)
	 * @return	DataStore
	 * @throws Exception 创建数据源失败时抛异常信息
	 */
	public static DataStore getDataStoreFromFile(File file,String charset) throws Exception
	{
		// DataStoreFinder offers this single url parameter to each registered factory and yields
		// null when none accepts it.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("url", file.toURI().toURL());
		DataStore dataStore = DataStoreFinder.getDataStore(params);
		
		// The fallback applies only to names ending in .shp after lower-casing, so a .SHP file
		// also qualifies. Any other unrecognised file makes the method return null.
		if (dataStore == null && file.getName().toLowerCase().endsWith(".shp"))
			dataStore =new ShapefileDataStore(file.toURI().toURL());
		
		// This applies to a shapefile store whether the finder or the fallback made it; other
		// store types are returned untouched.
		if (dataStore instanceof ShapefileDataStore)
		{
			try
			{
				ShapefileDataStore shapefileDataStore=(ShapefileDataStore)dataStore;
				// A null charset keeps the store's default encoding. An unknown name makes
				// Charset.forName throw here, which jumps to the catch and skips the three
				// settings below.
				if (charset != null)
					shapefileDataStore.setCharset(Charset.forName(charset));
				// Enables buffer caching and lets the store create and use a spatial index for the
				// shapefile.
				shapefileDataStore.setBufferCachingEnabled(true);
				shapefileDataStore.setIndexCreationEnabled(true);
				shapefileDataStore.setIndexed(true);
			}
			catch (Exception ex)
			{
				// Configuration errors are only printed, not rethrown, so the caller may get a
				// partly configured store.
				ex.printStackTrace();
				
			}
		}
		
		return dataStore;
	}
	
    /**
     * Returns a JDBCDataStore, which is the type the listing methods below take for getConnection
     * and closeSafe. The port goes in as an Integer, not as text.
     */
    public static JDBCDataStore getDataStoreFromPostGIS(String hostName,int port,String login, String password,String database,String schema) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(PostgisNGDataStoreFactory.DBTYPE.key, "postgis");
        params.put(PostgisNGDataStoreFactory.HOST.key, hostName);
        params.put(PostgisNGDataStoreFactory.PORT.key, port);
        params.put(PostgisNGDataStoreFactory.USER.key, login);
        params.put(PostgisNGDataStoreFactory.PASSWD.key, password);
        params.put(PostgisNGDataStoreFactory.DATABASE.key, database);
        params.put(PostgisNGDataStoreFactory.SCHEMA.key, schema);
        return new PostgisNGDataStoreFactory().createDataStore(params);
    }
    
    /**
     * 获取SQL Server数据源
     * @param hostName	主机名
     * @param port	端口号
     * @param login	登录名
     * @param password	密码
     * @param database	数据库名
     * @param schema	模式名
     */
    public static DataStore getDataStoreFromSQLServer(String hostName,int port,String login, String password,String database,String schema) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        
		params.put(SQLServerDataStoreFactory.DBTYPE.key, "sqlserver");
		params.put(SQLServerDataStoreFactory.HOST.key, hostName);
		params.put(SQLServerDataStoreFactory.PORT.key, port);
		params.put(SQLServerDataStoreFactory.USER.key, login);
		params.put(SQLServerDataStoreFactory.PASSWD.key, password);
		params.put(SQLServerDataStoreFactory.DATABASE.key, database);
		// Points the store at GEOMETRY_COLUMNS for geometry metadata, the same table that
		// getTypeNameFromSQLServer reads.
		params.put(SQLServerDataStoreFactory.GEOMETRY_METADATA_TABLE.key, "GEOMETRY_COLUMNS");
        params.put(SQLServerDataStoreFactory.SCHEMA.key, schema);
        return new SQLServerDataStoreFactory().createDataStore(params);
    }

    /**
     * 获取SQL Server百约数据库中的表名集合
     * @param dataStore	数据源
     * @param includeNetwork	为true时不单独列出网络的_lin/_nod图层
     */
    public static List<String> getTypeNameFromSQLServer(JDBCDataStore dataStore,boolean includeNetwork)
    {
    	List<String> typeNames=new ArrayList<String>();
    	Connection connection=null;
    	Statement statement=null;
    	ResultSet resultSet=null; 
    	// Maps a network's base layer name to its description, built from the M_DBMETA rows of
    	// type 4.
    	HashMap<String,String> netWorkDescription=new HashMap<String,String>();
    	try{
    		connection=dataStore.getConnection(Transaction.AUTO_COMMIT);
    		
    		statement=connection.createStatement();
    		// If this query fails, the map stays empty and no NET entries appear, but the second
    		// query is still tried.
    		resultSet=statement.executeQuery("SELECT layername,describe FROM M_DBMETA WHERE type=4");
    		while(resultSet.next())
    			netWorkDescription.put(resultSet.getString(1),resultSet.getString(2));
    		}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	try{
    		// Executing a new query on the same Statement closes the previous result set, as JDBC
    		// defines for a re-executed Statement.
    		resultSet=statement.executeQuery("SELECT F_TABLE_NAME,F_TABLE_SCHEMA,SRID,TYPE FROM GEOMETRY_COLUMNS");
    		while(resultSet.next())
    		{
    			StringBuilder builder=new StringBuilder();
    			
    			String f_table_name=resultSet.getString(1);
    			@SuppressWarnings("unused")
				String f_table_schema=resultSet.getString(2);
    			int srid=resultSet.getInt(3);
    			String type=resultSet.getString(4);
    			
    			// The plain entry format is name,name,type,srid. For example, table roads_lin with
    			// type LINESTRING and SRID 4326 gives roads_lin,roads_lin,LINESTRING,4326.
    			builder.append(f_table_name);
        		builder.append(',');
        		builder.append(f_table_name);
        		builder.append(',');
        		builder.append(type);
        		builder.append(',');
        		builder.append(srid);
        		//处理网络信息
        		if(f_table_name.endsWith("_lin"))
        		{
            		// Strips the four-character _lin suffix, so roads_lin becomes roads, which is
            		// then looked up in the M_DBMETA map.
            		String netName=f_table_name.substring(0, f_table_name.length() - 4);
            		if(netWorkDescription.containsKey(netName))
            		{
            			//添加网络元素
                		String netDescribe=netWorkDescription.get(netName);
                		//生成网络元素描述串
                		StringBuilder netBuilder=new StringBuilder();
                		// The NET entry format is name,description,NET,srid, so roads described as
                		// d with SRID 4326 yields roads,d,NET,4326. It is added before the table's
                		// own plain entry.
                		netBuilder.append(netName);
                		netBuilder.append(',');
                		netBuilder.append(netDescribe);
                		netBuilder.append(',');
                		netBuilder.append("NET");
                		netBuilder.append(',');
                		netBuilder.append(srid);
                		typeNames.add(netBuilder.toString());
            		}
        		}
        		//处理普通图层描述
        		if(includeNetwork&&(f_table_name.endsWith("_lin")||f_table_name.endsWith("_nod")))
        				continue;
        		// This is reached for every table unless includeNetwork is true and the name ends
        		// in _lin or _nod; in that case the table is left out of the plain list.
        		typeNames.add(builder.toString());
    		}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	finally{
    		// The finally block runs after success or failure and closes whichever resources were
    		// assigned, the last result set included.
    		dataStore.closeSafe(resultSet);
    		dataStore.closeSafe(statement);
    		dataStore.closeSafe(connection);
    	}
    	// The list may be empty or partial if either query failed partway.
    	return typeNames;
    }
    
    
    /**
     * Uses the same flow and string formats as getTypeNameFromSQLServer and differs only in the
     * skip rule below.
     */
    public static List<String> getTypeNameFromPostGIS(JDBCDataStore dataStore,boolean includeNetwork)
    {
    	List<String> typeNames=new ArrayList<String>();
    	Connection connection=null;
    	Statement statement=null;
    	ResultSet resultSet=null; 
    	HashMap<String,String> netWorkDescription=new HashMap<String,String>();
    	try{
    		connection=dataStore.getConnection(Transaction.AUTO_COMMIT);
    		statement=connection.createStatement();
    		resultSet=statement.executeQuery("SELECT layername,describe FROM M_DBMETA WHERE type=4");
    		while(resultSet.next())
    			netWorkDescription.put(resultSet.getString(1),resultSet.getString(2));
    		}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	try{
    		resultSet=statement.executeQuery("SELECT F_TABLE_NAME,F_TABLE_SCHEMA,SRID,TYPE FROM GEOMETRY_COLUMNS");
    		while(resultSet.next())
    		{
    			StringBuilder builder=new StringBuilder();
    			
    			String f_table_name=resultSet.getString(1);
    			@SuppressWarnings("unused")
				String f_table_schema=resultSet.getString(2);
    			int srid=resultSet.getInt(3);
    			String type=resultSet.getString(4);
    			
    			builder.append(f_table_name);
        		builder.append(',');
        		builder.append(f_table_name);
        		builder.append(',');
        		builder.append(type);
        		builder.append(',');
        		builder.append(srid);
        		
        		//处理网络信息
        		if(f_table_name.endsWith("_lin"))
        		{
            		// Same suffix strip as the SQL Server listing: roads_lin becomes roads.
            		String netName=f_table_name.substring(0, f_table_name.length() - 4);
            		if(netWorkDescription.containsKey(netName))
            		{
            			//添加网络元素
                		String netDescribe=netWorkDescription.get(netName);
                		//生成网络元素描述串
                		StringBuilder netBuilder=new StringBuilder();
                		netBuilder.append(netName);
                		netBuilder.append(',');
                		netBuilder.append(netDescribe);
                		netBuilder.append(',');
                		netBuilder.append("NET");
                		netBuilder.append(',');
                		netBuilder.append(srid);
                		typeNames.add(netBuilder.toString());
            		}
        		}
        		//处理普通图层描述
        		if(includeNetwork&&(f_table_name.endsWith("_lin")||f_table_name.endsWith("_nod"))||
        				f_table_name.endsWith("_lin_del")||f_table_name.endsWith("_nod_del"))
        				continue;
        		// By operator precedence, the skip test reads as (includeNetwork and _lin or _nod)
        		// or _lin_del or _nod_del. Tables ending in _lin_del or _nod_del are therefore
        		// dropped even when includeNetwork is false. Such a table also gets no NET entry,
        		// because it does not end in _lin.
        		typeNames.add(builder.toString());
    		}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	finally{
    		dataStore.closeSafe(resultSet);
    		dataStore.closeSafe(statement);
    		dataStore.closeSafe(connection);
    	}
    	// The list holds NET entries interleaved with plain entries in GEOMETRY_COLUMNS row order.
    	return typeNames;
    }
}
