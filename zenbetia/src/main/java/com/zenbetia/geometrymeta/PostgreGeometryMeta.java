/*
 * Reads and maintains PostGIS spatial metadata for one database connection. Lookups of geometry
 * type, dimension and srid go through findGeometryColumns. It fills a static two-level cache from
 * a select on GEOMETRY_COLUMNS: the outer key is the connection's url and user joined by an
 * underscore, and the inner key is the table name as stored. A lookup retries in lower case and
 * reloads the cache once before it fails, and the three getters turn any failure into a fixed
 * default. Table creation probes the table with a query that returns no rows, then creates the
 * table and registers its geometry column through addgeometrycolumn inside one transaction.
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
 * Spatial metadata for PostgreSQL
 *
 */
public class PostgreGeometryMeta implements IGeometryMeta { /** Spatial metadata cache, keyed by database url and user, then by table name **/
    /**
     * Static, so every instance and every connection share it. An inner map is added by
     * loadMetaCache and dropped when a load fails or a looked-up table name is missing.
     */
    private static Hashtable<String, Hashtable<String, GEOMETRY_COLUMNS>> metaCache = null;

    /** Database **/
    private IECityDb db = null;

    /**
     * Constructor
     *
     * @param db
     */
    public PostgreGeometryMeta(IECityDb db) {
        this.db = db;
    }

    /**
     * Returns the geometry type of a spatial table's layer
     */
    @Override
    public int getGeometryType(String tablename) throws EcityException {
        // Any failure, including a table absent from the metadata, is logged and answered with
        // code 1, which parseGeometryType2String maps to POINT.
        try {
            GEOMETRY_COLUMNS col = findGeometryColumns(tablename);
            return col.type;
        } catch (Exception ex) {
            System.out.println(tablename + "\u8fd4\u56de\u4e86\u9ed8\u8ba4\u7684GeometryType:EnumGeometryPoint 1");
            return 1;
        }
    }

    @Override
    public int getDim(String tablename) throws EcityException {
        try {
            // Falls back to a dimension of 2 on any failure, so the caller cannot tell a default
            // from a stored value.
            GEOMETRY_COLUMNS col = findGeometryColumns(tablename);

            return col.coord_dimension;
        } catch (Exception ex) {
            System.out.println(tablename + "\u8fd4\u56de\u4e86\u9ed8\u8ba4\u7684dim:2");
            return 2;
        }
    }

    @Override
    public int getSrid(String tablename) throws EcityException {
        // Falls back to srid 2436 on any failure; the exception is only reported on the console.
        try {
            GEOMETRY_COLUMNS col = findGeometryColumns(tablename);

            return col.srid;
        } catch (Exception ex) {
            System.out.println(tablename + "\u8fd4\u56de\u4e86\u9ed8\u8ba4\u7684srid:2436");
            return 2436;
        }
    }

    /**
     * Resolves a table name to its cached entry in up to three tries: the name as given, then its
     * lower-case form, then both again after this connection's map is dropped and reloaded.
     * Example: asking for "Roads" when the catalog holds "roads" misses the exact key, hits the
     * lower-case key and returns without a reload.
     */
    private GEOMETRY_COLUMNS findGeometryColumns(String tablename) throws EcityException {
        // Same key as loadMetaCache and the writers build, so all of them address the same inner
        // map.
        String cachekey = db.getDbInfo().getUrl() + "_" + db.getDbInfo().getUser();

        // Loads on first use, or after an earlier load failed and removed the key.
        if ((metaCache == null) || !metaCache.containsKey(cachekey)) {
            loadMetaCache();
        }

        // unquoted names are stored folded to lower case
        if (!metaCache.get(cachekey).containsKey(tablename)
                && metaCache.get(cachekey).containsKey(tablename.toLowerCase())) {
            tablename = tablename.toLowerCase();
        }

        // A miss may mean the table was registered after the load, so the map is dropped and
        // getGeometryMeta reloads it from the database before the case check runs again.
        if (!metaCache.get(cachekey).containsKey(tablename)) {
            metaCache.remove(cachekey);
            List<GEOMETRY_COLUMNS> gcList = getGeometryMeta();

            if (!metaCache.get(cachekey).containsKey(tablename)
                    && metaCache.get(cachekey).containsKey(tablename.toLowerCase())) {
                tablename = tablename.toLowerCase();
            }
        }

        // Still missing after the reload: logs a message and throws instead of returning null.
        if (!metaCache.get(cachekey).containsKey(tablename)) {
            System.out.println("\u7a7a\u95f4\u5143\u6570\u636e\u8868\u4e2d\u4e0d\u5b58\u5728:" + tablename);
            throw new EcityException("\u7a7a\u95f4\u5143\u6570\u636e\u8868\u4e2d\u4e0d\u5b58\u5728:" + tablename);
        }

        return metaCache.get(cachekey).get(tablename);
    }

    @SuppressWarnings("unchecked")
    private void loadMetaCache() {
        if (metaCache == null) {
            metaCache = new Hashtable<String, Hashtable<String, GEOMETRY_COLUMNS>>();
        }

        String cachekey = db.getDbInfo().getUrl() + "_" + db.getDbInfo().getUser();

        if (metaCache.containsKey(cachekey)) {
            return;
        } else {
            Hashtable<String, GEOMETRY_COLUMNS> tableMap = new Hashtable<String, GEOMETRY_COLUMNS>();
            metaCache.put(cachekey, tableMap);

            // Hook for subclasses; empty here, so the catalog table is assumed to exist.
            checkAndCreateGeoMeta();

            String sql = "select * from GEOMETRY_COLUMNS";

            try {

                DataTable dtGeoMeta = db.executeSql(sql);

                for (int i = 0; i < dtGeoMeta.getRows().size(); i++) {
                    GEOMETRY_COLUMNS one = new GEOMETRY_COLUMNS();
                    String tablename = dtGeoMeta.getRows().get(i).getString("f_table_name");
                    one.f_table_name = tablename;
                    one.f_table_schema = dtGeoMeta.getRows().get(i).getString("f_table_schema");
                    one.coord_dimension = dtGeoMeta.getRows().get(i).getInt("coord_dimension");
                    one.f_geometry_column = dtGeoMeta.getRows().get(i).getString("f_geometry_column");
                    one.srid = dtGeoMeta.getRows().get(i).getInt("srid");
                    String type = dtGeoMeta.getRows().get(i).getString("type");
                    // Stores the numeric code, not the name, so type and getGeometryType share the
                    // 1/2/3/4/6 coding.
                    one.type = parseGeometryType2Int(type);
                    tableMap.put(tablename, one);
                }
            } catch (EcityException e) {
                e.printStackTrace();
                metaCache.remove(cachekey);
            }
        }
    }

    /**
     * Checks for and creates the spatial metadata table; does nothing here
     */
    protected void checkAndCreateGeoMeta() {
    }

    /**
     * Gets the spatial metadata
     */
    @Override
    public List<GEOMETRY_COLUMNS> getGeometryMeta() {
        // Returns a new list of the cached objects in hash order. The objects themselves are
        // shared with the cache, so changing one changes the cached value. The list is empty when
        // the load failed.
        String cachekey = db.getDbInfo().getUrl() + "_" + db.getDbInfo().getUser();

        if ((metaCache == null) || !metaCache.containsKey(cachekey)) {
            loadMetaCache();
        }

        List<GEOMETRY_COLUMNS> geometryColumns = new ArrayList<GEOMETRY_COLUMNS>();
        Hashtable<String, GEOMETRY_COLUMNS> tableMap = metaCache.get(cachekey);
        if (tableMap == null) {
            return geometryColumns;
        }
        for (String key : tableMap.keySet()) {
            GEOMETRY_COLUMNS col = tableMap.get(key);
            geometryColumns.add(col);
        }

        return geometryColumns;
    }

    /**
     * Parses a geometry type name into its code
     *
     * @param str
     * @return
     */
    @Override
    public int parseGeometryType2Int(String str) {
        // Case-insensitive. Unknown names, multipolygon among them, give 0. Example:
        // "MultiLineString" gives 4 and "LINE" gives 3.
        int type = 0;

        if (str.equalsIgnoreCase("point")) {
            type = 1;
        } else if (str.equalsIgnoreCase("line") || str.equalsIgnoreCase("linestring")) {
            type = 3;
        } else if (str.equalsIgnoreCase("polygon")) {
            type = 6;
        } else if (str.equalsIgnoreCase("multipoint")) {
            type = 2;
        } else if (str.equalsIgnoreCase("multipolyline") || str.equalsIgnoreCase("multilinestring")) {
            type = 4;
        }

        return type;
    }

    /**
     * Converts a geometry type code into its name
     *
     * @param type
     * @return
     */
    @Override
    public String parseGeometryType2String(int type) {
        // Codes other than 1, 2, 3, 4 and 6 fall back to POINT, so a name that parsed to 0 comes
        // back as POINT.
        String result = "POINT";

        if (type == 1) {
            result = "POINT";
        } else if (type == 3) {
            result = "LINESTRING";
        } else if (type == 6) {
            result = "POLYGON";
        } else if (type == 2) {
            result = "MULTIPOINT";
        } else if (type == 4) {
            result = "MULTILINESTRING"; // the PostGIS name; "multipolyline" is refused
        }

        return result;
    }

    /**
     * Does nothing
     */
    @Override
    public void insertAGeometryMeta(GEOMETRY_COLUMNS col) throws EcityException {
    }

    /**
     * Updates the srid of a geometry column
     */
    @Override
    public void updateAGeometryMeta(GEOMETRY_COLUMNS col) throws EcityException {
        // Changes only the srid of the named geometry column. Names go inside quoted literals with
        // their single quotes doubled.
        String sql = "select updategeometrysrid('" + escapeLiteral(col.f_table_name) + "', '"
                + escapeLiteral(col.f_geometry_column) + "', " + col.srid + ")";

        try {
            db.executeSql(sql);

            // Patches the cached entry in place under the exact or the lower-case name, without a
            // reload. Nothing changes when this connection's cache is not loaded.
            String cachekey = db.getDbInfo().getUrl() + "_" + db.getDbInfo().getUser();
            if (metaCache != null && metaCache.containsKey(cachekey)) {
                GEOMETRY_COLUMNS cached = metaCache.get(cachekey).get(col.f_table_name);
                if (cached == null) {
                    cached = metaCache.get(cachekey).get(col.f_table_name.toLowerCase());
                }
                if (cached != null) {
                    cached.srid = col.srid;
                }
            }
        } catch (Exception ex) {
            System.out.println("\u4fee\u6539srid\u51fa\u9519:" + ex.getMessage());
            // Any failure, in the SQL or in the cache, is logged and rethrown wrapped.
            throw new EcityException(ex);
        }
    }

    /**
     * Does nothing
     */
    @Override
    public void deleteAGeometryMeta(String tablename) throws EcityException {
    }

    /**
     * Creates a marker layer table unless it exists
     *
     * @param col
     * @return
     */
    @Override
    public boolean insertMarkerFeatureClass(GEOMETRY_COLUMNS col) throws EcityException {
        // Returns true when the table already answers the probe or has just been created and
        // registered. A failure during creation rolls back and returns false.
        try {
            // The condition 1>2 matches no row, so the query only tests that the table can be
            // read; an exception is taken to mean that it does not exist.
            String sql = "select count(*) from " + col.f_table_name + " where 1>2";

            try {
                DataTable dtCount = db.executeSql(sql);
            } catch (Exception ex) {
                // The transaction covers both the CREATE TABLE and the geometry registration, so a
                // failed registration leaves no bare table behind.
                db.beginTransaction();

                sql = "CREATE TABLE " + col.f_table_name + "(";
                sql += "gid serial NOT NULL,";
                sql += "name character varying(64),";
                sql += "remark character varying(64),";
                sql += "addtime timestamp without time zone NOT NULL DEFAULT now(),";
                sql += "username character varying(64)";
                sql += "," + "CONSTRAINT pk_" + col.f_table_name + "_gid PRIMARY KEY ( gid )";
                sql += ")";

                db.executeSqlNoQuery(sql);

                // Forced to 2 so that addgeometrycolumn registers a two-dimensional column,
                // whatever the caller set.
                col.coord_dimension = 2;

                appendAGeometryField(col);

                db.commitTransaction();
            }

            return true;
        } catch (Exception ex) {
            db.rollbackTransaction();
        }

        return false;
    }

    /**
     * Creates a feature class table with the given fields
     */
    @Override
    public void createFeatureClass(GEOMETRY_COLUMNS col, List<DbMetaField> listField) throws EcityException {
        // An existing table is never altered. It is reported with one of two messages, depending
        // on whether it has a metadata row.
        String sql = "select count(*) from " + col.f_table_name + " where 1>2";

        if (col.f_geometry_column == null || col.f_geometry_column.isEmpty()) {
            col.f_geometry_column = "geom";
        }

        // Tells the probe's own failure (table missing, go on to create it) apart from the
        // exceptions thrown on purpose after the probe succeeded.
        boolean exists = false;
        try {
            DataTable dtCount = db.executeSql(sql);
            exists = true;

            sql = "select * from GEOMETRY_COLUMNS where f_table_name='" + escapeLiteral(col.f_table_name) + "'";
            if (db.executeSql(sql).getRows().size() == 0) {
                throw new EcityException(col.f_table_name + "\u5df2\u7ecf\u5b58\u5728,\u4f46\u662f\u6ca1\u6709\u7a7a\u95f4\u5b57\u6bb5!");
            }

            throw new EcityException(col.f_table_name + "\u5df2\u7ecf\u5b58\u5728!");
        } catch (Exception ex) {
            if (exists) // the table is there: report it rather than create it again
                throw (EcityException) ex;
            sql = "CREATE TABLE " + col.f_table_name + "(";
            sql += "gid serial NOT NULL,";

            // gid is declared above and the geometry column is added later by
            // appendAGeometryField, so fields with either name are skipped.
            for (int ii = 0; ii < listField.size(); ii++) {
                DbMetaField field = listField.get(ii);

                String name = field.getName();
                String typeName = field.getDataTypeName();
                int precision = field.getPrecision();
                int scale = field.getScale();
                String defval = field.getDefval();

                if (name.equalsIgnoreCase("gid") || name.equalsIgnoreCase(col.f_geometry_column)) {
                    continue;
                }

                sql += name + " " + typeName;

                DB_TYPES dbType = db.getDbTypeByTypeName(typeName);
                if (dbType == null) {
                    throw new EcityException("\u7c7b\u578b" + typeName + "\u4e0d\u5b58\u5728!");
                }
                // Example: a varchar field with precision 0, where the type's default precision is
                // 50, becomes varchar(50). A numeric field with precision 10 and scale 2 becomes
                // numeric(10,2). Types whose default precision is 0 get no parentheses.
                if (dbType.presicion > 0) {

                    if (precision <= 0) {
                        precision = dbType.presicion;
                    }

                    sql += "(" + precision;

                    if (scale > 0) {
                        sql += "," + scale;
                    }

                    sql += ")";
                }

                // Only types whose name contains char get a quoted default; other defaults, such
                // as numbers or function calls, go in as written.
                if (defval != null && defval.isEmpty() == false) {
                    if (typeName.toLowerCase().contains("char")) {
                        defval = "'" + escapeLiteral(defval) + "'";
                    }

                    sql += (" default " + defval);
                }

                sql += ",";
            }

            // Each field ends with a comma, so the primary key clause closes the column list.
            sql += "CONSTRAINT pk_" + col.f_table_name + "_id PRIMARY KEY ( gid )";
            sql += ")";

            // Creation and geometry registration commit together; if either fails, both are rolled
            // back and the error is rethrown wrapped.
            db.beginTransaction();

            try {
                db.executeSqlNoQuery(sql);

                appendAGeometryField(col);

                db.commitTransaction();
            } catch (Exception ex1) {
                db.rollbackTransaction();
                throw new EcityException(ex1);
            }
        }
    }

    /**
     * Creates a GiST spatial index on the geometry field
     */
    @Override
    public void createSpatialIndex(String tablename, String geometryField,
                                   String idxname, Envelope ext, int nodeCapacity, int nodeNumber) throws EcityException {
        // Builds a plain GiST index on the geometry field without opening a transaction.
        String sql = "CREATE INDEX " + idxname + " ON " + tablename + " USING gist ( " + geometryField + " )";
        db.executeSqlNoQuery(sql);
    }

    /**
     * Adds a geometry column to a table unless it is already registered
     *
     * @param col
     */
    @Override
    public void appendAGeometryField(GEOMETRY_COLUMNS col) throws EcityException {
        // Falls back to the column name geom, the same default createFeatureClass applies.
        if (col.f_geometry_column == null || col.f_geometry_column.isEmpty()) {
            col.f_geometry_column = "geom";
        }

        // the table was created unquoted, so PostgreSQL holds its name in lower case
        String sql = "select * from GEOMETRY_COLUMNS where f_table_name='" + escapeLiteral(col.f_table_name.toLowerCase()) + "'";
        DataTable dt = db.executeSql(sql);

        // A row for the table already exists, so the call returns without adding a column and
        // leaves the cache as it is.
        if (dt.getRows().size() > 0) {
            return;
        }

        // Example: table Roads, column geom, srid 4326, type 3 and dimension 2 give select
        // addgeometrycolumn('roads', 'geom', 4326, 'LINESTRING', 2).
        sql = "select addgeometrycolumn('" + escapeLiteral(col.f_table_name.toLowerCase()) + "', '" + escapeLiteral(col.f_geometry_column) + "', "
                + col.srid + ", " + "'" + parseGeometryType2String(col.type) + "'" + ", " + col.coord_dimension + ")";

        db.executeSql(sql);

        String cachekey = db.getDbInfo().getUrl() + "_" + db.getDbInfo().getUser();
        if (metaCache != null && metaCache.containsKey(cachekey)) {
            // Stores the caller's object under the name as given, and only when this connection's
            // cache is already loaded.
            metaCache.get(cachekey).put(col.f_table_name, col);
        }
    }

    /**
     * Doubles single quotes so the value can be placed inside a SQL string literal
     */
    private static String escapeLiteral(String value) {
        // Example: it's becomes it''s. Null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }
}
