/*
 * Creates and reads spatial table metadata on an Oracle database, using the MDSYS geometry and
 * index views and keeping the results in an in-memory cache. Lookups (type, dimension, SRID, full
 * list) go through loadMetadata, which fills a static cache keyed first by connection (URL plus
 * "_" plus user) and then by upper-cased table name. The create methods build the table, primary
 * key and sequence, write the user_sdo_geom_metadata row, build the spatial index and then force a
 * cache reload, so later lookups see the new table. Table names are upper-cased on lookup because
 * Oracle reports unquoted identifiers in upper case.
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
import java.util.List;

public class OracleGeometryMeta implements IGeometryMeta {
	/**
	 * Static, so every instance shares it; the outer key separates databases and users, and the
	 * inner key is the upper-cased table name.
	 */
	private  static Hashtable<String, Hashtable<String, GEOMETRY_COLUMNS>> geometryMetaCache = null;

	private IECityDb db = null;

	public OracleGeometryMeta(IECityDb db) {
		this.db = db;
	}

	@Override
	public int getGeometryType(String tableName) throws EcityException {
		GEOMETRY_COLUMNS info = lookupGeometryColumns(tableName);
		return info.type;
	}

	@Override
	public int getDim(String tableName) throws EcityException {
		GEOMETRY_COLUMNS info = lookupGeometryColumns(tableName);
		return info.coord_dimension;
	}

	@Override
	public int getSrid(String tableName) throws EcityException {
		GEOMETRY_COLUMNS info = lookupGeometryColumns(tableName);
		return info.srid;
	}

	/**
	 * Loads the cache at most once per connection, without forcing; a missing connection or table
	 * ends in an EcityException after the known table names are printed.
	 */
	private GEOMETRY_COLUMNS lookupGeometryColumns(String tableName) throws EcityException {
		tableName = tableName.toUpperCase();
		String cstr = db.getDbInfo().getUrl() + "_" + db.getDbInfo().getUser();
		// The null check must come first, because the cache stays null until the first
		// loadMetadata call.
		if (geometryMetaCache==null || !geometryMetaCache.containsKey(cstr)) {
			loadMetadata(false);
		}
		// The connection key can still be missing here, because loadMetadata removes it again when
		// its query fails.
		if (!geometryMetaCache.containsKey(cstr) || !geometryMetaCache.get(cstr).containsKey(tableName)) {
			List<GEOMETRY_COLUMNS> all = this.getGeometryMeta();
			for(int i=0;i<all.size();i++)
				System.out.println("geometrytable="+all.get(i).f_table_name);
			System.out.println("图层在空间元数据表中不存在:"+tableName);
			throw new EcityException("图层在空间元数据表中不存在:"+tableName);
		}
		return geometryMetaCache.get(cstr).get(tableName);
	}

	private void loadMetadata(boolean forceReload) {
		if(geometryMetaCache==null)
			geometryMetaCache = new  Hashtable<String, Hashtable<String, GEOMETRY_COLUMNS>>();  				
		String cstr = db.getDbInfo().getUrl() + "_" + db.getDbInfo().getUser();		
		// Without forceReload, a connection already in the cache is never queried again.
		if (geometryMetaCache.containsKey(cstr)&&!forceReload) {

			return;
		}
		Hashtable<String, GEOMETRY_COLUMNS> gcols = new Hashtable<String, GEOMETRY_COLUMNS>();
		// The empty map is put in before the query, so a reload replaces the old entries rather
		// than merging with them.
		geometryMetaCache.put(cstr, gcols);
		// Only tables that have a spatial index appear, since the join goes through ALL_INDEXES
		// and the index metadata. REPLACE strips double quotes from sdo_column_name so quoted
		// column names still match.
		String sql = "SELECT geom.TABLE_NAME f_table_name,meta.SDO_LAYER_GTYPE type,geom.COLUMN_NAME f_geometry_column, meta.SDO_INDEX_DIMS coord_dimension, geom.SRID  FROM ALL_INDEXES INFO,MDSYS.USER_SDO_INDEX_METADATA META,user_sdo_geom_metadata geom where INFO.INDEX_NAME = META.SDO_INDEX_NAME  and geom.TABLE_NAME = info.table_name and geom.COLUMN_NAME = REPLACE(meta.sdo_column_name, '\"')";

		try {
			DataTable dt = db.executeSql(sql);

			for (int i = 0; i < dt.getRows().size(); i++) {
				GEOMETRY_COLUMNS info = new GEOMETRY_COLUMNS();
				String tableName = dt.getRows().get(i).getString("f_table_name").toUpperCase();
				
				info.f_table_name = tableName;
				
				info.coord_dimension = dt.getRows().get(i).getInt("coord_dimension");
				info.f_geometry_column = dt.getRows().get(i).getString("f_geometry_column");
				info.srid = dt.getRows().get(i).getInt("srid");
				String geotype = dt.getRows().get(i).getString("type");
				// SDO_LAYER_GTYPE text is turned into the numeric code by parseGeometryType2Int;
				// for example "LINE" gives 3, and an unknown name gives 0.
				info.type = parseGeometryType2Int(geotype);
				gcols.put(tableName, info);
			}
		} catch (EcityException e) {
			// Removing the key on failure means the next lookup retries the load, and
			// getGeometryMeta returns an empty list instead.
			geometryMetaCache.remove(cstr);
			e.printStackTrace();
		}

	}
	protected void checkAndCreateGeoMeta(){
		String geometryTableName = "GEOMETRY_COLUMNS";
		// The condition 1>2 returns no rows, so the statement only checks that the table exists:
		// it throws if the table is missing.
		String sqlstr = "select count(*) from " + geometryTableName + " where 1>2";
		try {
			db.executeSql(sqlstr);
		} catch (Exception e) {

			try {
				// create a blank GEOMETRY_COLUMNS table
				sqlstr = "CREATE TABLE " + geometryTableName + "(";
				sqlstr += "F_TABLE_SCHEMA varchar2(30) NOT NULL,";
				sqlstr += "F_TABLE_NAME varchar2(64) NOT NULL,";
				sqlstr += "F_GEOMETRY_COLUMN varchar2(30) NOT NULL,";
				sqlstr += "COORD_DIMENSION number(2),";
				sqlstr += "SRID number(9),";
				sqlstr += "TYPE varchar2(30)";
				sqlstr += ")";
				// A failed CREATE is only printed, so callers get no exception from this method.
				db.executeSqlNoQuery(sqlstr);
			} catch (Exception ex2) {
				System.out.println("创建表" + geometryTableName + "失败:" + ex2.getMessage());
			}
		}	

	}
	/**
	 * Returns the cached rows for this connection in Hashtable key order; when loading fails it
	 * returns an empty list rather than throwing.
	 */
	@Override
	public List<GEOMETRY_COLUMNS> getGeometryMeta() {
		String cstr = db.getDbInfo().getUrl() + "_" + db.getDbInfo().getUser();
		if(geometryMetaCache==null || !geometryMetaCache.containsKey(cstr)) loadMetadata(false);
		List<GEOMETRY_COLUMNS> res = new ArrayList<GEOMETRY_COLUMNS>();
		Hashtable<String, GEOMETRY_COLUMNS> gcols = geometryMetaCache.containsKey(cstr) ? geometryMetaCache.get(cstr) : new Hashtable<String, GEOMETRY_COLUMNS>();
		for (String tableName : gcols.keySet()) {
			res.add(gcols.get(tableName));
		}
		return res;
	}

	/**
	 * Matching ignores case. POLYGON and MULTIPOLYGON both give 6, and any unmatched name gives 0.
	 * A null argument throws NullPointerException.
	 */
	@Override
	public int parseGeometryType2Int(String geoType) {
		int type = 0;
		if (geoType.equalsIgnoreCase("point")) {
			type = 1;
		} else if (geoType.equalsIgnoreCase("linestring") || geoType.equalsIgnoreCase("line")) {
			type = 3;
		} else if (geoType.equalsIgnoreCase("polygon") || geoType.equalsIgnoreCase("MULTIPOLYGON")) {
			type = 6;
		} else if (geoType.equalsIgnoreCase("multipoint")) {
			type = 2;
		} else if (geoType.equalsIgnoreCase("MULTILINEString") || geoType.equalsIgnoreCase("MULTILINE")) {
			type = 4;
		} else {
			type = 0;
		}
		return type;
	}

	/**
	 * 根据数据库对应关系转换表
	 */
	@Override
	public String parseGeometryType2String(int geoType) {
		// The reverse of parseGeometryType2Int, but not a full round trip: "MULTIPOLYGON" becomes
		// 6 and then comes back as "POLYGON", and any unmatched code, 0 included, gives "POINT".
		String type = "POINT";
		if (geoType == 1) {
			type = "POINT";
		} else if (geoType == 3) {
			type = "LINE";
		} else if (geoType == 6) {
			type = "POLYGON";
		} else if (geoType == 2) {
			type = "MULTIPOINT";
		} else if (geoType == 4) {
			type = "MULTILINE";
		} else {
			type = "POINT";
		}
		return type;
	}

	/**
	 * Replaces rather than adds. The old row is deleted by case-insensitive name, then one X/Y row
	 * is inserted, whatever coord_dimension says.
	 */
	@Override
	public void insertAGeometryMeta(GEOMETRY_COLUMNS geo) throws EcityException {
		String sqlstr = "delete from MDSYS.user_sdo_geom_metadata where lower(table_name)='" + escapeLiteral(geo.f_table_name.toLowerCase()) + "'";
		db.executeSqlNoQuery(sqlstr);
		sqlstr = "insert into MDSYS.user_sdo_geom_metadata(table_name,COLUMN_NAME, DIMINFO, SRID) values(";
		sqlstr += "'" + escapeLiteral(geo.f_table_name) + "',";
		sqlstr += "'" + escapeLiteral(geo.f_geometry_column) + "',";
		// Each SDO_DIM_ELEMENT is a dimension name, a lower bound, an upper bound and a tolerance;
		// every new table gets the same bounds and tolerance.
		sqlstr += "MDSYS.SDO_DIM_ARRAY(MDSYS.SDO_DIM_ELEMENT('X',-9999999999,9999999999,0.005),MDSYS.SDO_DIM_ELEMENT('Y',-9999999999,9999999999,0.005)),";
		sqlstr += geo.srid + ")";
		db.executeSqlNoQuery(sqlstr);
	}

	/**
	 * Works only because insertAGeometryMeta deletes any existing row first.
	 */
	@Override
	public void updateAGeometryMeta(GEOMETRY_COLUMNS geo) throws EcityException {
		insertAGeometryMeta(geo);
	}

	@Override
	public void deleteAGeometryMeta(String tableName) throws EcityException {
		tableName = tableName.toUpperCase();
		String sqlstr = "delete from MDSYS.user_sdo_geom_metadata where table_name='" + escapeLiteral(tableName) + "'";
		db.executeSqlNoQuery(sqlstr);
		String cstr = db.getDbInfo().getUrl() + "_" + db.getDbInfo().getUser();
		
		// Only this connection's cached entry is dropped, and the table's other metadata stays
		// where it is.
		if (geometryMetaCache != null && geometryMetaCache.containsKey(cstr))
			geometryMetaCache.get(cstr).remove(tableName);
	}

	/**
	 * Returns true at once when the table already exists, without checking that it has a marker
	 * schema. It returns false instead of throwing when creation fails.
	 */
	@Override
	public boolean insertMarkerFeatureClass(GEOMETRY_COLUMNS geo) throws EcityException {
		String sqlstr = "select count(*) from " + geo.f_table_name + " where 1>2";
		try {
			db.executeSql(sqlstr);
			// 已经有这个fc了
			return true;
		} catch (Exception e) {

		}
		boolean success = true;
		boolean created = false;
		// Oracle DDL commits implicitly, so rolling back cannot undo CREATE TABLE; that is why the
		// catch block drops the table itself when created is set.
		db.beginTransaction();
		try {
			sqlstr = "CREATE TABLE " + geo.f_table_name + "(";
			sqlstr += "gid number(9) NOT NULL,";
			sqlstr += "name varchar2(64),";
			sqlstr += "geom MDSYS.SDO_GEOMETRY,";
			sqlstr += "remark varchar2(64),";
			sqlstr += "addtime date default sysdate,";
			sqlstr += "username varchar2(64)";
			sqlstr += ")";
			db.executeSqlNoQuery(sqlstr);
			created = true;

			// 先加主键
			sqlstr = "alter table " + geo.f_table_name + " add constraint PK_" + geo.f_table_name + "_GID primary key (gid)";
			db.executeSqlNoQuery(sqlstr);
			// 创建主键序列号
			try {
				// Errors are ignored here, so a sequence left over from an earlier table of the
				// same name does not stop creation.
				sqlstr = "create sequence SEQ_" + geo.f_table_name + "_GID minvalue 1 maxvalue 999999999999 start with 1 increment by 1 cache 20";
				db.executeSqlNoQuery(sqlstr);
			} catch (Exception e) {
			}
			// 写入空间元数据表
			insertAGeometryMeta(geo);
			// 空间索引建立
			createSpatialIndex(geo.f_table_name, geo.f_geometry_column, null, null, geo.type, geo.coord_dimension);
			// Reloads with force so the new table is in the cache before the method returns.
			loadMetadata(true);
			db.commitTransaction();
		} catch (Exception e) {
			success=false;
			db.rollbackTransaction();
			if (created) {
				try {
					db.executeSqlNoQuery("drop table " + geo.f_table_name);
				} catch (Exception ex) {
				}
			}
		}
		return success;
	}

	@Override
	public void createFeatureClass(GEOMETRY_COLUMNS geo,List<DbMetaField> fields) throws EcityException {
		String sqlstr = "select count(*) from " + geo.f_table_name + " where 1>2";
		// 默认字段名称
		if(geo.f_geometry_column==null||geo.f_geometry_column.isEmpty()) geo.f_geometry_column="geom";
		boolean exists = false;
		// The "already exists" exception is thrown inside this try and caught by its own catch;
		// exists is true by then, so it is rethrown as it is. A failed probe leaves exists false
		// and is swallowed, so creation goes on.
		try {
			db.executeSql(sqlstr);
			exists = true;
			sqlstr = "select * from GEOMETRY_COLUMNS where f_table_name='"+escapeLiteral(geo.f_table_name)+"'";
			if(db.executeSql(sqlstr).getRows().size()==0)
				this.insertAGeometryMeta(geo);			
			// 已经有这个fc了
			throw new EcityException(geo.f_table_name +"已经存在!");
		} catch (Exception e) {
			if (exists)
				throw e instanceof EcityException ? (EcityException) e : new EcityException(e);
		}
		boolean created = false;
		db.beginTransaction();
		try {
			sqlstr = "CREATE TABLE " + geo.f_table_name + "(";
			sqlstr += "gid number(9) NOT NULL,";
			// Each source type is mapped to an Oracle type. For example "INT" becomes number(13,0)
			// and "double" becomes number(18,7). A varchar with precision 5000 becomes clob with
			// precision 0, and "image" becomes blob with its precision kept.
			for(int i=0;i<fields.size();i++){
				DbMetaField field=fields.get(i);
				String fname=field.getName();
				String stype=field.getDataTypeName();
				int precision=field.getPrecision();
				int scale=field.getScale();
				stype=stype.toLowerCase();
			
				if(stype.toLowerCase().contains("varchar")
						||stype.toLowerCase().contains("char")
						||stype.toLowerCase().contains("text")){					
					stype="varchar2";	
					if(precision>4000){
						stype="clob";
						precision=0;
						scale=0;
					}
				}
				else if(stype.toLowerCase().contains("int")
						||stype.toLowerCase().contains("smallint")
						||stype.toLowerCase().contains("bigint")){
					stype="number";
					precision=13;
					scale=0;
				}else if(stype.toLowerCase().contains("float")
						||stype.toLowerCase().contains("double")){
					stype="number";
					precision=18;
					scale=7;
				}else if(stype.toLowerCase().contains("decimal")){
					stype="number";
					precision=18;
					scale=7;
				}else if(stype.toLowerCase().contains("date")||stype.toLowerCase().contains("timestamp")){
					stype="date";
					precision=0;
					scale=0;
				}else if(stype.toLowerCase().contains("image")){
					stype="blob";
				}
				// A number that still has no precision, such as one made from an unmatched type,
				// gets 12.
				if(stype.equalsIgnoreCase("number")
						&&precision<=0){
					precision=12;
				}
				DB_TYPES typesobj=new DB_TYPES(stype, precision,scale);
				stype=typesobj.name;
				precision=typesobj.presicion;
				scale=typesobj.scale;
				String dval=field.getDefval();
				// gid and the geometry column are skipped, because both are added outside the
				// loop.
				if(fname.equalsIgnoreCase("gid")||fname.equalsIgnoreCase(geo.f_geometry_column)) continue;
				sqlstr+=fname+" "+stype;
				DB_TYPES types = db.getDbTypeByTypeName(stype);
				if(types==null)
					throw new EcityException("类型"+stype+"不存在!");
				// A length is written only when the database type reports a precision; the scale
				// is added only when it is above 0. With precision 13 and scale 0 this gives
				// "(13)".
				if(types.presicion>0){
					if(precision<=0)
						precision=types.presicion;
					sqlstr+="("+precision;
					if(scale>0)
						sqlstr+=","+scale;
					sqlstr+=")";
				}
				if(dval!=null&&!dval.isEmpty())
				{
					// Only character defaults are quoted, with single quotes doubled; other
					// defaults go into the SQL as given.
					if(stype.toLowerCase().contains("char"))	
						dval='\''+escapeLiteral(dval)+'\'';
					sqlstr+=" default "+dval;
				}
				sqlstr+=",";
			}
			sqlstr+=geo.f_geometry_column+" MDSYS.SDO_GEOMETRY";
			sqlstr += ")";
			db.executeSqlNoQuery(sqlstr);
			created = true;
			// 先加主键
			sqlstr = "alter table " + geo.f_table_name + " add constraint PK_" + geo.f_table_name + "_GID primary key (gid)";
			db.executeSqlNoQuery(sqlstr);
			// 创建主键序列号
			try {
				sqlstr = "create sequence SEQ_" + geo.f_table_name + "_GID minvalue 1 maxvalue 999999999999 start with 1 increment by 1 cache 20";
				db.executeSqlNoQuery(sqlstr);
			} catch (Exception e) {
			}
			// 写入空间元数据表
			insertAGeometryMeta(geo);
			// 空间索引建立
			createSpatialIndex(geo.f_table_name, geo.f_geometry_column, null, null, geo.type, geo.coord_dimension);
			loadMetadata(true);
			db.commitTransaction();
		} catch (Exception e) {
			db.rollbackTransaction();
			if (created) {
				try {
					db.executeSqlNoQuery("drop table " + geo.f_table_name);
				} catch (Exception ex) {
				}
			}
			throw new EcityException(e);
		}
	}

	@Override
	public void appendAGeometryField(GEOMETRY_COLUMNS geo) throws EcityException {

	}

	/**
	 * Any existing index on the column is dropped first, so the method can also rebuild an index.
	 * When the Envelope is not null, its xmin/xmax/ymin/ymax replace the metadata bounds before
	 * the index is built.
	 */
	@Override
	public void createSpatialIndex(String tableName, String fieldName, String geotype, Envelope tolerance, int featuretype, int dim) throws EcityException {
		String iname = db.getColumnIndexName(tableName, fieldName);
		String sqlstr = "";
		if (iname != null && iname.length() > 0) {
			sqlstr = "drop index " + iname;
			db.executeSqlNoQuery(sqlstr);
		}	
		//如果范围不为空则修改元数据信息
		if(tolerance!=null){
			// The existing SRID is read first so that the replacement row keeps it; with no row,
			// the method throws before changing anything.
			sqlstr="select srid from MDSYS.user_sdo_geom_metadata where table_name='"+escapeLiteral(tableName)+"'";
			DataTable dt=db.executeSql(sqlstr);
			int srid;
			if(dt.getRows().size()>0)
				srid=dt.getRows().get(0).getInt(0);
			else
				throw new EcityException("MDSYS.user_sdo_geom_metadata中没有"+tableName+"的信息，请插入!");
			sqlstr = "delete from MDSYS.user_sdo_geom_metadata where table_name='"+escapeLiteral(tableName)+"'";
			db.executeSqlNoQuery(sqlstr);
			sqlstr = "insert into MDSYS.user_sdo_geom_metadata(table_name,COLUMN_NAME, DIMINFO, SRID) values(";
			sqlstr += "'" + escapeLiteral(tableName) + "',";
			sqlstr += "'" + escapeLiteral(fieldName) + "',";
			sqlstr += "MDSYS.SDO_DIM_ARRAY(MDSYS.SDO_DIM_ELEMENT('X',"+tolerance.xmin+","+tolerance.xmax+",0.005),MDSYS.SDO_DIM_ELEMENT('Y',"+tolerance.ymin+","+tolerance.ymax+",0.005)),";
			sqlstr += srid + ")";
			db.executeSqlNoQuery(sqlstr);
		}

		// The name is built from the table and column. For example, ROADS, GEOM and featuretype 3
		// give "create index ROADS_s_GEOM_i on ROADS(GEOM) ... layer_gtype=LINE".
		String atype = parseGeometryType2String(featuretype);
		sqlstr = "create index " + tableName + "_s_" + fieldName + "_i on " + tableName + "(" + fieldName + ") indextype is mdsys.spatial_index parameters ('layer_gtype=" + atype
				+ "')";
		db.executeSqlNoQuery(sqlstr);
	}

	/**
	 * Doubles each single quote so the value can sit inside a SQL string literal; for example
	 * "O'Neil" becomes "O''Neil". Null stays null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
