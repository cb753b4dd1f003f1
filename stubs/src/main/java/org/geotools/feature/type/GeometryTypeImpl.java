/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.feature.type;

import org.opengis.feature.type.GeometryType;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: a
 * geometry attribute's JTS class.
 */
public class GeometryTypeImpl extends AttributeTypeImpl implements GeometryType {
	public GeometryTypeImpl(Class<?> binding) {
		super(binding, null);
	}
}
