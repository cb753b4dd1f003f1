/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.feature.type;

import java.util.ArrayList;
import java.util.List;

import org.opengis.feature.type.PropertyType;
import org.opengis.filter.Filter;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: an
 * attribute's Java class and restrictions.
 */
public class AttributeTypeImpl implements PropertyType {
	private final Class<?> binding;
	private final List<Filter> restrictions;

	public AttributeTypeImpl(Class<?> binding, List<Filter> restrictions) {
		this.binding = binding;
		this.restrictions = restrictions == null ? new ArrayList<Filter>() : restrictions;
	}

	public Class<?> getBinding() {
		return binding;
	}

	public List<Filter> getRestrictions() {
		return restrictions;
	}
}
