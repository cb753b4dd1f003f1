/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.filter;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.geotools.filter.identity.FeatureIdImpl;
import org.opengis.filter.And;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.Id;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.PropertyName;
import org.opengis.filter.identity.FeatureId;
import org.opengis.filter.identity.Identifier;
import org.opengis.geometry.BoundingBox;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: makes
 * the stand-in's filters, which keep their parts.
 */
public class FilterFactoryImpl implements FilterFactory2 {

	public PropertyName property(String name) {
		return new AttributeExpressionImpl(name);
	}

	public Expression literal(Object value) {
		return new LiteralExpressionImpl(value);
	}

	public Filter bbox(Expression geometry, BoundingBox bounds) {
		return new GeometryFilterImpl("bbox", geometry, literal(bounds), 0);
	}

	/**
	 * The units argument is dropped, so GeometryFilterImpl reads the distance in map units; the
	 * GeoTools filter keeps the units and reports them through getDistanceUnits.
	 */
	public Filter beyond(Expression geometry1, Expression geometry2, double distance, String units) {
		return new GeometryFilterImpl("beyond", geometry1, geometry2, distance);
	}

	/**
	 * Units are dropped here as in beyond, unlike GeoTools, which keeps them on the filter.
	 */
	public Filter dwithin(Expression geometry1, Expression geometry2, double distance, String units) {
		return new GeometryFilterImpl("dwithin", geometry1, geometry2, distance);
	}

	public Filter contains(Expression geometry1, Expression geometry2) {
		return new GeometryFilterImpl("contains", geometry1, geometry2, 0);
	}

	public Filter crosses(Expression geometry1, Expression geometry2) {
		return new GeometryFilterImpl("crosses", geometry1, geometry2, 0);
	}

	public Filter disjoint(Expression geometry1, Expression geometry2) {
		return new GeometryFilterImpl("disjoint", geometry1, geometry2, 0);
	}

	public Filter equal(Expression geometry1, Expression geometry2) {
		return new GeometryFilterImpl("equals", geometry1, geometry2, 0);
	}

	public Filter intersects(Expression geometry1, Expression geometry2) {
		return new GeometryFilterImpl("intersects", geometry1, geometry2, 0);
	}

	public Filter overlaps(Expression geometry1, Expression geometry2) {
		return new GeometryFilterImpl("overlaps", geometry1, geometry2, 0);
	}

	public Filter touches(Expression geometry1, Expression geometry2) {
		return new GeometryFilterImpl("touches", geometry1, geometry2, 0);
	}

	public Filter within(Expression geometry1, Expression geometry2) {
		return new GeometryFilterImpl("within", geometry1, geometry2, 0);
	}

	public And and(List<Filter> filters) {
		return new AndImpl(filters);
	}

	public And and(Filter filter1, Filter filter2) {
		return new AndImpl(Arrays.asList(filter1, filter2));
	}

	public Filter equals(Expression expression1, Expression expression2) {
		return new IsEqualsToImpl(expression1, expression2);
	}

	public FeatureId featureId(String id) {
		return new FeatureIdImpl(id);
	}

	public Id id(Set<Identifier> ids) {
		return new FidFilterImpl(ids);
	}
}
