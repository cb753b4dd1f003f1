package com.zenbetia.engine.spatialreference;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.geotools.referencing.CRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * 空间参考管理: turns the map's wkid text ("4326" or "EPSG:4326") into a coordinate reference system
 * and back.
 */
public class SpatialReferenceManager {

	private static final Map<String, CoordinateReferenceSystem> CACHE = new ConcurrentHashMap<String, CoordinateReferenceSystem>();

	/**
	 * The EPSG code of a reference system as text, e.g. "4326". Throws when the system is null or
	 * has no EPSG code.
	 */
	public static String crsToWkid(CoordinateReferenceSystem crs) throws Exception {
		if (crs == null) {
			throw new IllegalArgumentException("No coordinate reference system");
		}
		Integer code = CRS.lookupEpsgCode(crs, true);
		if (code == null) {
			throw new IllegalArgumentException("No EPSG code for " + crs);
		}
		return String.valueOf(code);
	}

	/**
	 * Same as wkidToCRS(wkid, longitudeFirst, true).
	 */
	public static CoordinateReferenceSystem wkidToCRS(String wkid, boolean longitudeFirst) throws Exception {
		return wkidToCRS(wkid, longitudeFirst, true);
	}

	/**
	 * The reference system of a wkid; throws for an unknown one. With useCache the system decoded
	 * earlier for the same wkid and axis order is returned again.
	 */
	public static CoordinateReferenceSystem wkidToCRS(String wkid, boolean longitudeFirst, boolean useCache) throws Exception {
		String code = wkid == null ? "" : wkid.trim();
		if (!code.toUpperCase().startsWith("EPSG:")) {
			code = "EPSG:" + code;
		}
		String key = code + "|" + longitudeFirst;
		CoordinateReferenceSystem crs = useCache ? CACHE.get(key) : null;
		if (crs == null) {
			crs = CRS.decode(code, longitudeFirst);
			CACHE.put(key, crs);
		}
		return crs;
	}
}
