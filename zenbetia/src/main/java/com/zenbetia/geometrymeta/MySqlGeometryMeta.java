/*
 * Reads and maintains the spatial metadata held in a GEOMETRY_COLUMNS table. The first lookup for
 * a database loads every row into a static cache keyed by connection URL and user, and type,
 * dimension and SRID lookups are then answered from that cache. Inserts, updates and deletes write
 * the table with prepared statements and then patch the cache, but only when that database has
 * already been loaded. Creating a feature class or marker layer first probes for the table with a
 * query that returns no rows, then builds CREATE TABLE text and registers a metadata row.
 */
package com.zenbetia.geometrymeta;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DB_TYPES;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.map.GEOMETRY_COLUMNS;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Envelope;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class MySqlGeometryMeta implements IGeometryMeta {
	/**
	 * Connection for all SQL here; its URL and user also form the cache key shared by every
	 * instance using the same database.
	 */
	private IECityDb db=null;
	/**
	 * 图层元数据的内存缓存,按数据库(url_user)分组
	 */
	private static Hashtable<String, Hashtable<String, GEOMETRY_COLUMNS>> geometryMetaCache=new Hashtable<String, Hashtable<String, GEOMETRY_COLUMNS>>();
	public MySqlGeometryMeta(IECityDb db){
		this.db=db;
	}
	/**
	 * Like getDim and getSrid, this reads the cached row, so a feature class with no metadata
	 * raises EcityException rather than returning a default.
	 */
	public int getGeometryType(String fc) throws EcityException {
		GEOMETRY_COLUMNS gc=getGeometryColumns(fc);
		return gc.type;
	}

	public int getDim(String fc) throws EcityException {
		GEOMETRY_COLUMNS gc=getGeometryColumns(fc);
		return gc.coord_dimension;
	}

	public int getSrid(String fc) throws EcityException {
		GEOMETRY_COLUMNS gc=getGeometryColumns(fc);
		return gc.srid;
	}
	/**
	 * Lookup is by the exact feature class string, since Hashtable keys are case-sensitive.
	 */
	private GEOMETRY_COLUMNS getGeometryColumns(String fc)throws EcityException {
		String dbKey=db.getDbInfo().getUrl()+"_"+db.getDbInfo().getUser();
		if(geometryMetaCache==null||!geometryMetaCache.containsKey(dbKey)){
			loadGeometryMeta();
		}
		// Checked again because loadGeometryMeta swallows query errors and then stores nothing for
		// dbKey; in that case, or when fc is absent, the known table names are printed before
		// throwing.
		if(!geometryMetaCache.containsKey(dbKey)||!geometryMetaCache.get(dbKey).containsKey(fc)){
			List<GEOMETRY_COLUMNS> geometryList=getGeometryMeta();
			for(int i=0;i<geometryList.size();i++)
			{
				System.out.println("geometrytable="+geometryList.get(i).f_table_name);
			}
			System.out.println("图层在空间元数据表中不存在:"+fc);
			throw new EcityException("图层在空间元数据表中不存在:"+fc);
		}
		return geometryMetaCache.get(dbKey).get(fc);
	}
	/**
	 * Locks on the class so that concurrent instances load a database only once; a failed load
	 * caches nothing, so the next lookup tries again.
	 */
	private void loadGeometryMeta()
	{
		synchronized(MySqlGeometryMeta.class){
		if(geometryMetaCache==null)
			geometryMetaCache=new Hashtable<String, Hashtable<String, GEOMETRY_COLUMNS>>();
		String dbKey=db.getDbInfo().getUrl()+"_"+db.getDbInfo().getUser();
		// Another thread may have finished loading this database while this one waited for the
		// lock.
		if(geometryMetaCache.containsKey(dbKey))
			return;
		Hashtable<String, GEOMETRY_COLUMNS> hashtable=new Hashtable<String,GEOMETRY_COLUMNS>();
		try {
			// Runs before the select so that a missing table is created rather than failing the
			// load.
			checkAndCreateGeoMeta();
			String sql="select * from GEOMETRY_COLUMNS";
			DataTable dt=db.executeSql(sql);
			for(int i=0;i<dt.getRows().size();i++)
			{
				GEOMETRY_COLUMNS gc=new GEOMETRY_COLUMNS();
				String fc=dt.getRows().get(i).getString("f_table_name");
				gc.f_table_name=fc;
				gc.f_table_schema=dt.getRows().get(i).getString("f_table_schema");
				gc.coord_dimension=dt.getRows().get(i).getInt("coord_dimension");
				gc.f_geometry_column=dt.getRows().get(i).getString("f_geometry_column");
				gc.srid=dt.getRows().get(i).getInt("srid");
				String gtype=dt.getRows().get(i).getString("type");
				// A null type column becomes 0, and any unrecognised string also becomes 0 through
				// parseGeometryType2Int.
				gc.type=gtype==null?0:this.parseGeometryType2Int(gtype);
				// Keyed by table name, so if two rows share a name the later row replaces the
				// earlier.
				hashtable.put(fc,gc);
			}
			// The map is published only once it is complete, so readers outside the lock never see
			// a partly filled entry.
			geometryMetaCache.put(dbKey, hashtable);
		} catch (EcityException e) {
			e.printStackTrace();
		}
		}
	}
	/**
	 * The "where 1>2" probe returns no rows but fails when the table is missing, and any failure
	 * is treated as missing; a failed CREATE is only printed, so the following select in
	 * loadGeometryMeta then fails as well.
	 */
	protected void checkAndCreateGeoMeta()
	{
		String tbname="GEOMETRY_COLUMNS";
		String sql="select count(*) from "+tbname+" where 1>2";
		try {
			db.executeSql(sql);
		} catch (Exception e) {
			try {
				sql="CREATE TABLE "+tbname+"(";
				sql+="F_TABLE_SCHEMA varchar(30) NOT NULL,";
				sql+="F_TABLE_NAME varchar(64) NOT NULL,";
				sql+="F_GEOMETRY_COLUMN varchar(30) NOT NULL,";
				sql+="COORD_DIMENSION int,";
				sql+="SRID int,";
				sql+="TYPE varchar(30)";
				sql+=")";
				db.executeSqlNoQuery(sql);
			} catch (Exception e2) {
				System.out.println("创建表"+tbname+"失败:"+e2.getMessage());
				return;
			}
		}
	}


	/**
	 * Builds a new list on each call, holding the cached objects themselves, so changing an
	 * element changes later lookups; the order follows Hashtable iteration, and the list is empty
	 * if loading failed.
	 */
	public List<GEOMETRY_COLUMNS> getGeometryMeta() {
		String dbKey=db.getDbInfo().getUrl()+"_"+db.getDbInfo().getUser();
		if(geometryMetaCache==null||!geometryMetaCache.containsKey(dbKey))
		{
			this.loadGeometryMeta();
		}
		List<GEOMETRY_COLUMNS> list=new ArrayList<GEOMETRY_COLUMNS>();
		Hashtable<String, GEOMETRY_COLUMNS> hashtable=geometryMetaCache.get(dbKey);
		if(hashtable==null)
			return list;
		for(Iterator<String> ite=hashtable.keySet().iterator();ite.hasNext();)
		{
			String key=ite.next();
			list.add(hashtable.get(key));
		}
		return list;
	}

	/**
	 * Case-insensitive mapping: point 1, multipoint 2, line or linestring 3, multipolyline 4,
	 * polygon 6, anything else 0; for example "LineString" gives 3.
	 */
	public int parseGeometryType2Int(String gtype) {
		int type = 0;
		if (gtype.equalsIgnoreCase("point")) {
			type = 1;
		} else if (gtype.equalsIgnoreCase("linestring")
			|| gtype.equalsIgnoreCase("line")) {
			type = 3;
		} else if (gtype.equalsIgnoreCase("polygon")) {
			type = 6;
		}else if (gtype.equalsIgnoreCase("multipoint")) {
			type = 2;
		}else if (gtype.equalsIgnoreCase("multipolyline")) {
			type = 4;
		}
		return type;
	}

	/**
	 * Reverse mapping used when writing rows; 0 and unknown codes are written as "POINT", and 4 is
	 * written in lower case, which still reads back as 4 because parsing ignores case.
	 */
	public String parseGeometryType2String(int gtype) {
		String type="POINT";
		if (gtype==1) {
			type = "POINT";
		} else if (gtype==3) {
			type = "LINESTRING";
		} else if (gtype==6) {
			type = "POLYGON";
		}else if (gtype==2) {
			type = "MULTIPOINT";
		}else if(gtype==4){
			type="multipolyline";
		}
		return type;
	}


	public void appendAGeometryField(GEOMETRY_COLUMNS meta) throws EcityException{

	}
	/**
	 * Puts the caller's own meta object into the cache, so later changes to that object show up in
	 * lookups; when the database is not yet cached, the next load reads the new row instead.
	 */
	public void insertAGeometryMeta(GEOMETRY_COLUMNS meta)throws EcityException {
		String type=parseGeometryType2String(meta.type);
		String filedsName="f_table_name,f_table_schema,coord_dimension,f_geometry_column,srid,type";
		String values_value="?,?,?,?,?,?";
		String sql="insert into GEOMETRY_COLUMNS("+filedsName+") values("+values_value+")";
		// The type names pair with the values by position.
		db.executePreparedSqlNoQuery(sql, new String[] { "string", "string", "int", "string", "int", "string" },
				new Object[] { meta.f_table_name, meta.f_table_schema, meta.coord_dimension, meta.f_geometry_column, meta.srid, type });
		String dbKey=db.getDbInfo().getUrl()+"_"+db.getDbInfo().getUser();
		//add to cache
		if(geometryMetaCache.containsKey(dbKey))
			geometryMetaCache.get(dbKey).put(meta.f_table_name, meta);
	}
	/**
	 * Matches on the same name it writes, so a feature class's name can never be changed here.
	 */
	public void updateAGeometryMeta(GEOMETRY_COLUMNS meta)throws EcityException {
		String type=parseGeometryType2String(meta.type);
		String strset="f_table_name=?,f_table_schema=?,coord_dimension=?,f_geometry_column=?,srid=?,type=?";

		String sql="update GEOMETRY_COLUMNS set "+strset+" where f_table_name=?";
		db.executePreparedSqlNoQuery(sql, new String[] { "string", "string", "int", "string", "int", "string", "string" },
				new Object[] { meta.f_table_name, meta.f_table_schema, meta.coord_dimension, meta.f_geometry_column, meta.srid, type, meta.f_table_name });
		String dbKey=db.getDbInfo().getUrl()+"_"+db.getDbInfo().getUser();
		if(geometryMetaCache.containsKey(dbKey))
			geometryMetaCache.get(dbKey).put(meta.f_table_name, meta);
	}
	public void deleteAGeometryMeta(String fcname)throws EcityException {
		String sql="delete from GEOMETRY_COLUMNS where f_table_name=?";
		db.executePreparedSqlNoQuery(sql, new String[] { "string" }, new Object[] { fcname });
		String dbKey=db.getDbInfo().getUrl()+"_"+db.getDbInfo().getUser();
		if(geometryMetaCache.containsKey(dbKey))
			geometryMetaCache.get(dbKey).remove(fcname);
	}

	/**
	 * Returns true if the table already exists (no metadata is added), true after creating the
	 * table and its metadata row, and false if either step throws; the geometry column is always
	 * named geom.
	 */
	public boolean insertMarkerFeatureClass(GEOMETRY_COLUMNS meta)throws EcityException {
		try {
			String tablename=meta.f_table_name;
			String sql="select count(*) from "+tablename+" where 1>2";

			try {
				db.executeSql(sql);
			} catch (Exception e) {
				//创建表
				sql="CREATE TABLE "+tablename+"(";
				sql+="gid int IDENTITY(1,1) NOT NULL,";
				sql+="name varchar(64),";
				sql+="geom geometry,";
				
				sql+="remark varchar(64),";
				sql+="addtime date,";
				sql+="username varchar(64)";
				sql+=")";
				db.executeSqlNoQuery(sql);
				
				insertAGeometryMeta(meta);
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	/**
	 * An existing table gets a metadata row if it lacks one and then always causes an "already
	 * exists" error; otherwise the table is built with gid first, then the given fields, then the
	 * geometry column.
	 */
	public void createFeatureClass(GEOMETRY_COLUMNS meta,List<DbMetaField> fields) throws EcityException{
		String sql="select count(*) from "+meta.f_table_name+" where 1>2";
		// Set on meta itself, so the metadata row records the default name as well.
		if(meta.f_geometry_column==null||meta.f_geometry_column.isEmpty())
			meta.f_geometry_column="geom";
		boolean exists=false;
		try {
			db.executeSql(sql);
			exists=true;
			//已经存在的要素的插入元数据管理
			sql="select * from GEOMETRY_COLUMNS where f_table_name=?";
			DataTable dt=db.executePreparedSql(sql, new String[] { "string" }, new Object[] { meta.f_table_name });
			if(dt.getRows().size()==0)
			{
				this.insertAGeometryMeta(meta);
			}
			throw new EcityException(meta.f_table_name+"已经存在!");
		} catch (Exception e) {
			// Tells the deliberate "already exists" error apart from a probe that failed because
			// the table is missing.
			if(exists)
				throw e instanceof EcityException?(EcityException)e:new EcityException(e);
			//创建表
			sql="CREATE TABLE "+meta.f_table_name+"(";
			sql+="gid int IDENTITY(1,1) NOT NULL,";
			for(int i=0;i<fields.size();i++)
			{
				DbMetaField dbField=fields.get(i);
				String name=dbField.getName();
				String typename=dbField.getDataTypeName();
				int len=dbField.getPrecision();
				int scalse=dbField.getScale();
				String defval=dbField.getDefval();

				// Skipped case-insensitively because gid and the geometry column are added outside
				// the loop.
				if(name.equalsIgnoreCase("gid")||name.equalsIgnoreCase(meta.f_geometry_column))
					continue;
				sql+=name;
				sql+=" "+typename;
				DB_TYPES dbType=db.getDbTypeByTypeName(typename);
				if(dbType==null)
				{
					throw new EcityException("类型"+typename+"不存在!");
				}
				//未指定长度或小数位时使用类型的默认值
				int predefined_length=0;
				// Example: a type with presicion 10 and scale 2, and a field with precision 0 and
				// scale 3, gives "(10,3)"; types whose presicion is 0 get no size even if the
				// field gives one.
				if(dbType.presicion>0)
				{
					if(len>0)
						predefined_length=len;
					else
						predefined_length=dbType.presicion;
					sql+="("+predefined_length;
					
					if(dbType.scale>0)
					{
						if(scalse>0)
							predefined_length=scalse;
						else
							predefined_length=dbType.scale;
						sql+=","+predefined_length;
					}
					sql+=")";
				}
				if(defval!=null&&!defval.isEmpty())
				{
					// Character types get a quoted default, so abc becomes default 'abc'; other
					// defaults are inserted as written.
					if(typename.toLowerCase().contains("char"))
						defval="'"+defval+"'";
					sql+=" default "+defval;
				}
				sql+=",";
			}
			// Each field ended with a comma, so the geometry column closes the list without one.
			sql+=meta.f_geometry_column+" geometry";
			sql+=")";
			boolean created=false;
			db.beginTransaction();
			try {
				db.executeSqlNoQuery(sql);
				created=true;
				//先从元数据中删除已经存在的要素
				sql="delete from GEOMETRY_COLUMNS where f_table_name=?";
				db.executePreparedSqlNoQuery(sql, new String[] { "string" }, new Object[] { meta.f_table_name });
				//将要素记录到元数据管理中
				this.insertAGeometryMeta(meta);
				db.commitTransaction();
			} catch (Exception e2) {
				db.rollbackTransaction();
				//建表语句已自动提交,回滚后删除建了一半的表
				if(created){
					try {
						db.executeSqlNoQuery("drop table "+meta.f_table_name);
					} catch (Exception e3) {
					}
				}
				throw new EcityException(e2);
			}
		}
	}


	/* (non-Javadoc)
	 * @see com.zenbetia.geometrymeta.IGeometryMeta#createSpatialIndex(java.lang.String, java.lang.String, java.lang.String, com.zenbetia.geometry.Envelope, int, int)
	 */
	public void createSpatialIndex(String fcname, String geoColumnName,
			String indexName, Envelope extent, int grids, int levels)
			throws EcityException {
		// The bounding box is taken from extent in the order xmin, ymin, xmax, ymax.
		String sql="CREATE SPATIAL INDEX "+indexName+" ON "+fcname+"("+geoColumnName+")";
		sql+=" WITH ( BOUNDING_BOX = ( "+extent.xmin+", "+extent.ymin+", "+extent.xmax+", "+extent.ymax+" ) )";
		db.executeSqlNoQuery(sql);
	}
	
}
