/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.referencing;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.crs.DefaultProjectedCRS;
import org.geotools.referencing.crs.EpsgCRS;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls (for
 * the project's SpatialReferenceManager and GeometryToolkit). There is no EPSG database here: any
 * positive number is taken as an EPSG code; the codes in GEOGRAPHIC are geographic systems in
 * degrees (x = longitude, whatever axis order is asked), all others projected systems in metres.
 * Transforms exist only between a system and itself and between WGS 84 (4326) and Web Mercator
 * (3857, 3785, 900913, 102100, 102113); any other pair is a FactoryException.
 */
public final class CRS {
	private static final Set<Integer> GEOGRAPHIC = new HashSet<Integer>(Arrays.asList(4326, 4490, 4214, 4610, 4269, 4258, 4555));

	private static final Set<Integer> WEB_MERCATOR = new HashSet<Integer>(Arrays.asList(3857, 3785, 900913, 102100, 102113));

	private static final double R = 6378137.0;

	private CRS() {
	}

	/** Reads "EPSG:n" or "n". */
	public static CoordinateReferenceSystem decode(String code, boolean longitudeFirst) throws FactoryException {
		String s = code == null ? "" : code.trim();
		if (s.toUpperCase().startsWith("EPSG:")) {
			s = s.substring(5).trim();
		}
		int n;
		try {
			n = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new FactoryException("No code \"" + code + "\" from authority \"EPSG\" found.");
		}
		if (n <= 0) {
			throw new FactoryException("No code \"" + code + "\" from authority \"EPSG\" found.");
		}
		return GEOGRAPHIC.contains(n) ? new DefaultGeographicCRS(n) : new DefaultProjectedCRS(n);
	}

	/** The EPSG code of a system, or null when it has none. */
	public static Integer lookupEpsgCode(CoordinateReferenceSystem crs, boolean fullScan) throws FactoryException {
		return crs instanceof EpsgCRS ? ((EpsgCRS) crs).getCode() : null;
	}

	public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target, boolean lenient)
			throws FactoryException {
		Integer s = lookupEpsgCode(source, false);
		Integer t = lookupEpsgCode(target, false);
		if (s != null && s.equals(t)) {
			return (src, srcOff, dst, dstOff, numPts) -> System.arraycopy(src, srcOff, dst, dstOff, numPts * 2);
		}
		if (s != null && t != null && s == 4326 && WEB_MERCATOR.contains(t)) {
			return (src, srcOff, dst, dstOff, numPts) -> {
				for (int i = 0; i < numPts * 2; i += 2) {
					double lon = src[srcOff + i], lat = src[srcOff + i + 1];
					dst[dstOff + i] = R * Math.toRadians(lon);
					dst[dstOff + i + 1] = R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
				}
			};
		}
		if (s != null && t != null && WEB_MERCATOR.contains(s) && t == 4326) {
			return (src, srcOff, dst, dstOff, numPts) -> {
				for (int i = 0; i < numPts * 2; i += 2) {
					double x = src[srcOff + i], y = src[srcOff + i + 1];
					dst[dstOff + i] = Math.toDegrees(x / R);
					dst[dstOff + i + 1] = Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2);
				}
			};
		}
		throw new FactoryException("No transform from " + source + " to " + target + " in the stand-in");
	}
}
