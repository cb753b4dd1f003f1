/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.data.sqlserver;

import java.util.Map;

import org.geotools.jdbc.JDBCDataStoreFactory;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: SQL
 * Server stores (jdbc:sqlserver, geometry kinds from the table named by GEOMETRY_METADATA_TABLE);
 * see JDBCDataStore.
 */
public class SQLServerDataStoreFactory extends JDBCDataStoreFactory {
	public static final Param GEOMETRY_METADATA_TABLE = new Param("Geometry metadata table");

	protected String getJDBCUrl(String host, String port, String database) {
		return "jdbc:sqlserver://" + host + ":" + port + ";databaseName=" + database;
	}

	protected String getGeometryMetadataTable(Map<String, Object> params) {
		Object table = params.get(GEOMETRY_METADATA_TABLE.key);
		return table == null ? super.getGeometryMetadataTable(params) : table.toString();
	}
}
