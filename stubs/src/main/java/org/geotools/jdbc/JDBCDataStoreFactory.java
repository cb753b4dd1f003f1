/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.jdbc;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: makes
 * JDBC stores from connection parameters. The same parameters give the same store, so what one
 * store holds is seen by every layer on it.
 */
public abstract class JDBCDataStoreFactory {

	/** A connection parameter, known by its key. */
	public static class Param {
		public final String key;

		public Param(String key) {
			this.key = key;
		}
	}

	public static final Param DBTYPE = new Param("dbtype");
	public static final Param HOST = new Param("host");
	public static final Param PORT = new Param("port");
	public static final Param DATABASE = new Param("database");
	public static final Param SCHEMA = new Param("schema");
	public static final Param USER = new Param("user");
	public static final Param PASSWD = new Param("passwd");

	private static final Map<String, JDBCDataStore> STORES = new ConcurrentHashMap<String, JDBCDataStore>();

	/** The JDBC url of a database. */
	protected abstract String getJDBCUrl(String host, String port, String database);

	/** The table that names each geometry column's kind and SRID. */
	protected String getGeometryMetadataTable(Map<String, Object> params) {
		return "geometry_columns";
	}

	public JDBCDataStore createDataStore(Map<String, Object> params) throws IOException {
		final String url = getJDBCUrl(text(params, HOST), text(params, PORT), text(params, DATABASE));
		final String user = text(params, USER);
		final String password = text(params, PASSWD);
		final String schema = text(params, SCHEMA);
		final String table = getGeometryMetadataTable(params);
		String key = url + "|" + user + "|" + password + "|" + schema + "|" + table;
		return STORES.computeIfAbsent(key, k -> new JDBCDataStore(url, user, password, schema, table));
	}

	private static String text(Map<String, Object> params, Param p) {
		Object v = params.get(p.key);
		return v == null ? null : v.toString();
	}
}
