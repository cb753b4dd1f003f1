/*
 * Keeps spatial metadata in a GEOMETRY_COLUMNS table that this code creates and writes itself. The
 * database's DDL uses IDENTITY columns, a geometry column type and CREATE SPATIAL INDEX with a
 * bounding box. Lookups go through findGeometryColumns and a static two-level cache keyed by the
 * connection's url and user, then by table name; a missing table fails at once, with no case
 * folding. Insert, update and delete write the table first, then mirror the change in the cache
 * when that connection's map is loaded. Feature-class creation builds the table and rewrites its
 * metadata row inside one transaction.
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

/**
 * Instances hold only the database. All cached metadata lives in the static map, which every
 * instance shares.
 */
public class SqlGeometryMeta implements IGeometryMeta {
	
	/** Spatial metadata cache, keyed by database url and user, then by table name **/
	private static Hashtable<String, Hashtable<String, GEOMETRY_COLUMNS>> metaCache = null;
	
	/** Database **/
	private IECityDb db = null;
	
	/**
	 * Constructor
	 * @param db
	 */
	public SqlGeometryMeta(IECityDb db)
	{
		this.db = db;
	}
	
	/**
	 * Returns the geometry type of a spatial table's layer
	 */
	@Override
	public int getGeometryType(String tablename) throws EcityException
	{
		// Has no default: a table missing from the metadata propagates EcityException to the
		// caller.
		GEOMETRY_COLUMNS col = findGeometryColumns(tablename);
		return col.type;
	}
	
	@Override
	public int getDim(String tablename) throws EcityException
	{
		GEOMETRY_COLUMNS col = findGeometryColumns(tablename);
		return col.coord_dimension;
	}
	
	@Override
	public int getSrid(String tablename) throws EcityException
	{
		GEOMETRY_COLUMNS col = findGeometryColumns(tablename);
		return col.srid;
	}
	
	private GEOMETRY_COLUMNS findGeometryColumns(String tablename) throws EcityException
	{
		String cachekey = db.getDbInfo().getUrl() + "_" + db.getDbInfo().getUser();
		
		// Loads on first use, or again after a failed load left no map for this key.
		if (metaCache == null || metaCache.containsKey(cachekey) == false)
		{
			loadMetaCache();
		}

		// Also covers a failed load, where no map exists for the key. The known table names are
		// printed before the exception is thrown.
		if (metaCache.get(cachekey) == null || metaCache.get(cachekey).containsKey(tablename) == false)
		{
			List<GEOMETRY_COLUMNS> listGeo = getGeometryMeta();
			
			for(int i=0; i < listGeo.size(); i++)
			{
				System.out.println("geometrytable=" + listGeo.get(i).f_table_name);
			}
			
			System.out.println("\u56fe\u5c42\u5728\u7a7a\u95f4\u5143\u6570\u636e\u8868\u4e2d\u4e0d\u5b58\u5728:"+ tablename);
			throw new EcityException("\u56fe\u5c42\u5728\u7a7a\u95f4\u5143\u6570\u636e\u8868\u4e2d\u4e0d\u5b58\u5728:"+tablename);
		}
		
		return metaCache.get(cachekey).get(tablename);
	}
	
	@SuppressWarnings("unchecked")
	private void loadMetaCache()
	{
		if (metaCache == null)
		{
			metaCache = new Hashtable<String, Hashtable<String, GEOMETRY_COLUMNS>>();
		}
		
		String cachekey = db.getDbInfo().getUrl() + "_" + db.getDbInfo().getUser();
		
		if (metaCache.containsKey(cachekey))
		{
			return;
		}
		else
		{
			Hashtable<String, GEOMETRY_COLUMNS> tableMap = new Hashtable<String, GEOMETRY_COLUMNS>();
			
			// Runs before the select so that the first load on a fresh database finds an empty
			// table rather than failing.
			checkAndCreateGeoMeta();
			
			String sql = "select * from GEOMETRY_COLUMNS";
			
			DataTable dtGeoMeta;
			try {
				dtGeoMeta = db.executeSql(sql);

				for (int i = 0; i < dtGeoMeta.getRows().size(); i++ )
				{
					GEOMETRY_COLUMNS one = new GEOMETRY_COLUMNS();
					String tablename = dtGeoMeta.getRows().get(i).getString("f_table_name");
					one.f_table_name = tablename;
					one.f_table_schema = dtGeoMeta.getRows().get(i).getString("f_table_schema");
					one.coord_dimension = dtGeoMeta.getRows().get(i).getInt("coord_dimension");
					one.f_geometry_column = dtGeoMeta.getRows().get(i).getString("f_geometry_column");
					one.srid = dtGeoMeta.getRows().get(i).getInt("srid");
					String type = dtGeoMeta.getRows().get(i).getString("type");
					// A null type is stored as code 0 instead of being parsed.
					one.type = type == null ? 0 : parseGeometryType2Int(type);
					tableMap.put(tablename, one);
				}
				metaCache.put(cachekey, tableMap);
				
			} catch (EcityException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the GEOMETRY_COLUMNS table if it does not exist
	 */
	protected void checkAndCreateGeoMeta()
	{
		String tablename = "GEOMETRY_COLUMNS";

		String sql = "select count(*) from " + tablename + " where 1>2";

		try
		{
			DataTable dtCount = db.executeSql(sql);
			return;
		}
		catch(Exception ex)
		{
		}
		
		try
		{
			sql = "CREATE TABLE " +tablename+"(";
			sql += "F_TABLE_SCHEMA varchar(30) NOT NULL,";
			sql += "F_TABLE_NAME varchar(64) NOT NULL,";
			sql += "F_GEOMETRY_COLUMN varchar(30) NOT NULL,";
			sql += "COORD_DIMENSION int,";
			sql += "SRID int,";
			// The columns match those that loadMetaCache reads and that insertAGeometryMeta
			// writes.
			sql += "TYPE varchar(30)";
			sql += ")";
			
			db.executeSqlNoQuery(sql);
		}
		catch(Exception ex)
		{
			System.out.println("\u521b\u5efa\u8868" + tablename+"\u5931\u8d25:" + ex.getMessage());
		}
	}
	
	/**
	 * Gets the spatial metadata
	 */
	@Override
	public List<GEOMETRY_COLUMNS> getGeometryMeta()
	{
		// Uses an empty map when loading failed, so the caller gets an empty list rather than an
		// exception.
		String cachekey = db.getDbInfo().getUrl() + "_" + db.getDbInfo().getUser();
		
		if (metaCache == null || metaCache.containsKey(cachekey) == false)
		{
			loadMetaCache();
		}
		
		List<GEOMETRY_COLUMNS> geometryColumns = new ArrayList<GEOMETRY_COLUMNS>();
		Hashtable<String, GEOMETRY_COLUMNS> tableMap = metaCache.containsKey(cachekey) ? metaCache.get(cachekey) : new Hashtable<String, GEOMETRY_COLUMNS>();
		for(String key : tableMap.keySet())
		{
			GEOMETRY_COLUMNS col = tableMap.get(key);
			geometryColumns.add(col);
		}
		
		return geometryColumns;
	}
	
	/**
	 * Parses a geometry type name into its code
	 * @param str
	 * @return
	 */
	@Override
	public int parseGeometryType2Int(String str)
	{
		// Case-insensitive. Unlike the PostgreSQL variant, multilinestring is not recognized and
		// gives 0, as does any other unknown name.
		int type = 0;
		
		if (str.equalsIgnoreCase("point"))
		{
			type = 1;
		}
		else if (str.equalsIgnoreCase("line") ||
				 str.equalsIgnoreCase("linestring"))
		{
			type = 3;
		}
		else if (str.equalsIgnoreCase("polygon"))
		{
			type = 6;
		}
		else if (str.equalsIgnoreCase("multipoint"))
		{
			type = 2;
		}
		else if (str.equalsIgnoreCase("multipolyline"))
		{
			type = 4;
		}
		
		return type;
	}
	
	/**
	 * Converts a geometry type code into its name
	 * @param type
	 * @return
	 */
	@Override
	public String parseGeometryType2String(int type)
	{
		// Code 4 yields multipolyline, the one name that parseGeometryType2Int maps back to 4.
		// Unknown codes yield POINT.
		String result = "POINT";
		if (type == 1)
		{
			result = "POINT";
		}
		else if (type == 3)
		{
			result = "LINESTRING";
		}
		else if (type == 6)
		{
			result = "POLYGON";
		}
		else if (type == 2)
		{
			result = "MULTIPOINT";
		}
		else if (type == 4)
		{
			result = "multipolyline";
		}
		
		return result;
	}
	
	/**
	 * Inserts a spatial metadata row
	 * @param col
	 */
	@Override
	public void insertAGeometryMeta(GEOMETRY_COLUMNS col) throws EcityException
	{
		// The type column stores the name from parseGeometryType2String, so type 4 is written as
		// multipolyline and read back as 4.
		String typestr = parseGeometryType2String(col.type);
		
		String fields = "f_table_name,f_table_schema,coord_dimension,f_geometry_column,srid,type";
		// Text values are quoted with their single quotes doubled; numbers go in unquoted.
		String sql = "'" + escapeLiteral(col.f_table_name) + "'";
		sql += (",'" + escapeLiteral(col.f_table_schema) + "'");
		sql += ("," + col.coord_dimension);
		sql += (",'" + escapeLiteral(col.f_geometry_column) + "'");
		sql += ("," + col.srid);
		sql += (",'" + typestr + "'");
		
		sql = "insert into GEOMETRY_COLUMNS(" + fields + ") values(" +
				sql + ")";
		
		db.executeSqlNoQuery(sql);
		
		String cachekey = db.getDbInfo().getUrl() + "_" + db.getDbInfo().getUser();
		
		// Mirrors the row in the cache only when this connection's map is loaded, storing the
		// caller's object itself.
		Hashtable<String, GEOMETRY_COLUMNS> tableMap = metaCache == null ? null : metaCache.get(cachekey);
		if (tableMap != null)
			tableMap.put(col.f_table_name, col);
	}
	
	/**
	 * Updates a spatial metadata row
	 * @param col
	 */
	@Override
	public void updateAGeometryMeta(GEOMETRY_COLUMNS col) throws EcityException
	{
		String typestr = parseGeometryType2String(col.type);
		
		// Rewrites every column, the name included. It matches on f_table_name, so each row with
		// that name changes.
		String sql = "f_table_name='" + escapeLiteral(col.f_table_name) + "'";
		sql += (",f_table_schema='" + escapeLiteral(col.f_table_schema) + "'");
		sql += ("," + "coord_dimension=" + col.coord_dimension);
		sql += (",f_geometry_column='" + escapeLiteral(col.f_geometry_column) +"'");
		sql += (",srid=" + col.srid);
		sql += (",type='" + typestr + "'");
		
		// Runs without a check that a row matched, so an unregistered table is still put into a
		// loaded cache afterwards.
		sql = "update GEOMETRY_COLUMNS set " + sql;
		sql += (" where f_table_name='" + escapeLiteral(col.f_table_name) + "'");
	
		db.executeSqlNoQuery(sql);
		
		String cachekey = db.getDbInfo().getUrl() + "_" + db.getDbInfo().getUser();
		
		Hashtable<String, GEOMETRY_COLUMNS> tableMap = metaCache == null ? null : metaCache.get(cachekey);
		if (tableMap != null)
			tableMap.put(col.f_table_name, col);
	}

	/**
	 * Deletes a spatial metadata row
	 */
	@Override
	public void deleteAGeometryMeta(String tablename) throws EcityException
	{
		// Removes every row with that exact name, then drops the cached entry under the same name.
		String sql = "delete from GEOMETRY_COLUMNS where f_table_name='"+escapeLiteral(tablename)+"'";
		db.executeSqlNoQuery(sql);
		
		String cachekey = db.getDbInfo().getUrl() + "_" + db.getDbInfo().getUser();
		
		Hashtable<String, GEOMETRY_COLUMNS> tableMap = metaCache == null ? null : metaCache.get(cachekey);
		if (tableMap != null)
			tableMap.remove(tablename);
	}
	
	/**
	 * Creates a marker layer table unless it exists
	 * @param col
	 * @return
	 */
	@Override
	public boolean insertMarkerFeatureClass(GEOMETRY_COLUMNS col) throws EcityException {
		// Any failure gives false and the exception is dropped. The new table's geometry column is
		// always named geom, and the metadata row comes from col as passed.
		try {
			String sql = "select count(*) from " + col.f_table_name + " where 1>2";

			try {
				// The condition 1>2 matches no row, so this only tests that the table exists; an
				// exception is taken to mean that it does not.
				DataTable dtCount = db.executeSql(sql);
			} catch (Exception ex) {
				sql = "CREATE TABLE " + col.f_table_name + "(";
				sql += "gid int IDENTITY(1,1) NOT NULL,";
				sql += "name varchar(64),";
				sql += "geom geometry,";
				sql += "remark varchar(64),";
				sql += "addtime date,";
				sql += "username varchar(64)";
				sql += ")";

				db.executeSqlNoQuery(sql);

				insertAGeometryMeta(col);
			}

			return true;
		} catch (Exception ex) {
		}

		return false;
	}

	/**
	 * Creates a feature class table with the given fields
	 */
	@Override
	public void createFeatureClass(GEOMETRY_COLUMNS col, List<DbMetaField> listField) throws EcityException {
		// If the table exists but has no metadata row, the row is added from col before the
		// already-exists error is thrown.
		String sql = "select count(*) from " + col.f_table_name + " where 1>2";

		if (col.f_geometry_column == null || col.f_geometry_column.isEmpty()) {
			col.f_geometry_column = "geom";
		}

		// Tells the probe's own failure (table missing) apart from the exception thrown on purpose
		// once the table was found.
		boolean exists = false;
		try {
			DataTable dtCount = db.executeSql(sql);
			exists = true;

			sql = "select * from GEOMETRY_COLUMNS where f_table_name='" + escapeLiteral(col.f_table_name) + "'";
			if (db.executeSql(sql).getRows().size() == 0) {
				insertAGeometryMeta(col);
			}

			throw new EcityException(col.f_table_name + "\u5df2\u7ecf\u5b58\u5728!");
		} catch (Exception ex) {
			if (exists) // the table is there: report it rather than create it again
				throw (EcityException) ex;
			sql = "CREATE TABLE " + col.f_table_name + "(";
			sql += "gid int IDENTITY(1,1) NOT NULL,";

			for (int ii = 0; ii < listField.size(); ii++) {
				DbMetaField field = listField.get(ii);

				String name = field.getName();
				String typeName = field.getDataTypeName();
				int precision = field.getPrecision();
				int scale = field.getScale();
				String defval = field.getDefval();

				// gid is declared above and the geometry column is appended after the loop, so
				// fields with either name are skipped.
				if (name.equalsIgnoreCase("gid") || name.equalsIgnoreCase(col.f_geometry_column)) {
					continue;
				}

				sql += name + " " + typeName;

				DB_TYPES dbType = db.getDbTypeByTypeName(typeName);
				if (dbType == null) {
					throw new EcityException("\u7c7b\u578b" + typeName + "\u4e0d\u5b58\u5728!");
				}

				// A missing scale is also taken from the type's default. Example: a decimal field
				// with precision 0 and scale 0, where the type's defaults are 18 and 2, becomes
				// decimal(18,2). A type whose default scale is 0 gets only a precision.
				if (dbType.presicion > 0) {
					if (precision <= 0) {
						precision = dbType.presicion;
					}

					sql += "(" + precision;

					if (dbType.scale > 0) {
						if (scale <= 0) {
							scale = dbType.scale;
						}

						sql += "," + scale;
					}

					sql += ")";
				}

				// Only types whose name contains char get a quoted default; other defaults go in
				// as written.
				if (defval != null && defval.isEmpty() == false) {
					if (typeName.toLowerCase().contains("char")) {
						defval = "'" + escapeLiteral(defval) + "'";
					}

					sql += (" default " + defval);
				}

				sql += ",";
			}

			// The geometry column closes the list after the comma left by the last field.
			sql += col.f_geometry_column + " geometry";
			sql += ")";

			db.beginTransaction();

			try {
				db.executeSqlNoQuery(sql);

				// Deletes any stale row before inserting, so the table ends with exactly one
				// metadata row for this name. Both steps share the transaction with the CREATE
				// TABLE.
				sql = "delete from GEOMETRY_COLUMNS where f_table_name='" + escapeLiteral(col.f_table_name) + "'";
				db.executeSqlNoQuery(sql);

				insertAGeometryMeta(col);

				db.commitTransaction();
			} catch (Exception ex1) {
				db.rollbackTransaction();
				throw new EcityException(ex1);
			}
		}
	}

	/**
	 * Creates a spatial index bounded by the given envelope (MINX, MINY, MAXX, MAXY)
	 * @param idxname
	 * @param ext
	 */
	@Override
	public void createSpatialIndex(String tablename, String geomfield, String idxname, Envelope ext, int m, int o) throws EcityException
	{
		// The bounding box takes the envelope's xmin, ymin, xmax and ymax in that order. The last
		// two parameters play no part in the statement.
		String sql = "CREATE SPATIAL INDEX " + idxname + " ON " + tablename +
					"(" + geomfield + ") WITH ( BOUNDING_BOX = ( " + ext.xmin + ", " + ext.ymin + ", " + ext.xmax + ", " + ext.ymax + " ) )";
		
		db.executeSqlNoQuery(sql);
	}
	
	/**
	 * Adds a geometry field to a table; does nothing here
	 * @param col
	 */
	@Override
	public void appendAGeometryField(GEOMETRY_COLUMNS col) throws EcityException {
	}

	/**
	 * Doubles single quotes so the value can be placed inside a SQL string literal
	 */
	private static String escapeLiteral(String value) {
		// Example: it's becomes it''s. Null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
