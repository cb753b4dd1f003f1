/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.geometry.jts;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateFilter;
import com.vividsolutions.jts.geom.Geometry;

import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls:
 * transforms a copy of a JTS geometry point by point.
 */
public final class JTS {
	private JTS() {
	}

	public static Geometry transform(Geometry geometry, final MathTransform transform) throws TransformException {
		Geometry copy = (Geometry) geometry.clone();
		final TransformException[] failure = new TransformException[1];
		copy.apply(new CoordinateFilter() {
			public void filter(Coordinate c) {
				double[] p = { c.x, c.y };
				try {
					transform.transform(p, 0, p, 0, 1);
				} catch (TransformException e) {
					failure[0] = e;
				}
				c.x = p[0];
				c.y = p[1];
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		copy.geometryChanged();
		return copy;
	}
}
