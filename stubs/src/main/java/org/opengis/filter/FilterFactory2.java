/* Part of the OpenGIS (GeoAPI) stand-in: a plain stand-in written from this project's calls (see README). */
package org.opengis.filter;

import java.util.List;
import java.util.Set;

import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.PropertyName;
import org.opengis.filter.identity.FeatureId;
import org.opengis.filter.identity.Identifier;
import org.opengis.geometry.BoundingBox;

/**
 * Plain stand-in for the OpenGIS (GeoAPI) type of the same name, written from this project's calls:
 * makes filters and expressions (see org.geotools.filter.FilterFactoryImpl). Spatial tests compare
 * JTS geometries; distances are in map units whatever units are named.
 */
public interface FilterFactory2 {
	PropertyName property(String name);

	Expression literal(Object value);

	Filter bbox(Expression geometry, BoundingBox bounds);

	Filter beyond(Expression geometry1, Expression geometry2, double distance, String units);

	Filter dwithin(Expression geometry1, Expression geometry2, double distance, String units);

	Filter contains(Expression geometry1, Expression geometry2);

	Filter crosses(Expression geometry1, Expression geometry2);

	Filter disjoint(Expression geometry1, Expression geometry2);

	Filter equal(Expression geometry1, Expression geometry2);

	Filter intersects(Expression geometry1, Expression geometry2);

	Filter overlaps(Expression geometry1, Expression geometry2);

	Filter touches(Expression geometry1, Expression geometry2);

	Filter within(Expression geometry1, Expression geometry2);

	And and(List<Filter> filters);

	And and(Filter filter1, Filter filter2);

	Filter equals(Expression expression1, Expression expression2);

	FeatureId featureId(String id);

	Id id(Set<Identifier> ids);
}
