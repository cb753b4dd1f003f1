/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.filter;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;
import org.opengis.geometry.BoundingBox;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls (made
 * by FilterFactoryImpl for bbox, beyond, contains, crosses, disjoint, dwithin, equals, intersects,
 * overlaps, touches and within): a JTS spatial test of two geometry values. A bounding box stands
 * for its rectangle; distances are in map units.
 */
public class GeometryFilterImpl implements Filter {
	private static final GeometryFactory FACTORY = new GeometryFactory();

	private final String operation;
	private final Expression expression1;
	private final Expression expression2;
	private final double distance;

	public GeometryFilterImpl(String operation, Expression expression1, Expression expression2, double distance) {
		this.operation = operation;
		this.expression1 = expression1;
		this.expression2 = expression2;
		this.distance = distance;
	}

	public boolean evaluate(Object object) {
		Geometry g1 = toGeometry(expression1.evaluate(object));
		Geometry g2 = toGeometry(expression2.evaluate(object));
		if (g1 == null || g2 == null) {
			return false;
		}
		switch (operation) {
		case "bbox":
		case "intersects":
			return g1.intersects(g2);
		case "beyond":
			return !g1.isWithinDistance(g2, distance);
		case "dwithin":
			return g1.isWithinDistance(g2, distance);
		case "contains":
			return g1.contains(g2);
		case "crosses":
			return g1.crosses(g2);
		case "disjoint":
			return g1.disjoint(g2);
		case "equals":
			return g1.equalsTopo(g2);
		case "overlaps":
			return g1.overlaps(g2);
		case "touches":
			return g1.touches(g2);
		case "within":
			return g1.within(g2);
		default:
			return false;
		}
	}

	private static Geometry toGeometry(Object value) {
		if (value instanceof Geometry) {
			return (Geometry) value;
		}
		if (value instanceof BoundingBox) {
			BoundingBox b = (BoundingBox) value;
			return FACTORY.toGeometry(new Envelope(b.getMinX(), b.getMaxX(), b.getMinY(), b.getMaxY()));
		}
		return null;
	}

	public String toString() {
		return "[" + expression1 + " " + operation + " " + expression2 + "]";
	}
}
