/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.data.postgis;

import org.geotools.jdbc.JDBCDataStoreFactory;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls:
 * PostGIS stores (jdbc:postgresql, geometry kinds from geometry_columns); see JDBCDataStore.
 */
public class PostgisNGDataStoreFactory extends JDBCDataStoreFactory {
	protected String getJDBCUrl(String host, String port, String database) {
		return "jdbc:postgresql://" + host + ":" + port + "/" + database;
	}
}
