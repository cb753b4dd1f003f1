/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.data;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.geotools.data.shapefile.ShapefileDataStore;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: for a
 * "url" parameter naming a .shp file it gives the shapefile store of that url (the same store each
 * time); for anything else null (no other file format is known).
 */
public final class DataStoreFinder {
	private static final Map<String, DataStore> STORES = new ConcurrentHashMap<String, DataStore>();

	private DataStoreFinder() {
	}

	public static DataStore getDataStore(Map<String, Object> params) throws IOException {
		Object url = params.get("url");
		if (url == null || !url.toString().toLowerCase().endsWith(".shp")) {
			return null;
		}
		final URL u = url instanceof URL ? (URL) url : new URL(url.toString());
		return STORES.computeIfAbsent(u.toString(), k -> new ShapefileDataStore(u));
	}
}
