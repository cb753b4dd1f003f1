/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.data;

import java.util.List;

import org.opengis.filter.Filter;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: a
 * filter (INCLUDE when none is set) with the type name, attribute names and reference system asked
 * for. The stand-in's stores apply the filter and return every attribute.
 */
public class Query {
	public static final Query ALL = new Query();

	private String typeName;
	private Filter filter = Filter.INCLUDE;
	private String[] propertyNames;
	private CoordinateReferenceSystem coordinateSystem;

	public Query() {
	}

	public Query(Query query) {
		this(query.typeName, query.filter, query.propertyNames);
		this.coordinateSystem = query.coordinateSystem;
	}

	public Query(String typeName, Filter filter, String[] propertyNames) {
		this.typeName = typeName;
		setFilter(filter);
		this.propertyNames = propertyNames;
	}

	public Filter getFilter() {
		return filter;
	}

	/** A null filter means INCLUDE. */
	public void setFilter(Filter filter) {
		this.filter = filter == null ? Filter.INCLUDE : filter;
	}

	public void setPropertyNames(List<String> propertyNames) {
		this.propertyNames = propertyNames == null ? null : propertyNames.toArray(new String[0]);
	}

	public void setCoordinateSystem(CoordinateReferenceSystem coordinateSystem) {
		this.coordinateSystem = coordinateSystem;
	}
}
