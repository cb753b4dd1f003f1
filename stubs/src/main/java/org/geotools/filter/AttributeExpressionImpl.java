/* Part of the GeoTools stand-in: a plain stand-in written from this project's calls (see README). */
package org.geotools.filter;

import org.opengis.feature.Feature;
import org.opengis.feature.Property;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.expression.PropertyName;

/**
 * Plain stand-in for the GeoTools class of the same name, written from this project's calls: the
 * value of a feature's attribute, by exact name.
 */
public class AttributeExpressionImpl implements PropertyName {
	private String propertyName;

	public AttributeExpressionImpl(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public Object evaluate(Object object) {
		if (object instanceof SimpleFeature) {
			return ((SimpleFeature) object).getAttribute(propertyName);
		}
		if (object instanceof Feature) {
			Property p = ((Feature) object).getProperty(propertyName);
			return p == null ? null : p.getValue();
		}
		return null;
	}

	public String toString() {
		return propertyName;
	}
}
