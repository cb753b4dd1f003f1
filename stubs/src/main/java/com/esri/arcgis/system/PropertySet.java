/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.system;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named values, kept in the order they were set. */
public class PropertySet implements IPropertySet {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public PropertySet() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	public void setProperty(String name, Object value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		values.put(name, value);
	}

	public int getCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return values.size();
	}

	public Object getProperty(String name) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return values.get(name);
	}

	/** Puts an array of the names in names[0] and an array of the values in values[0]. */
	public void getAllProperties(Object[] names, Object[] vals) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		names[0] = values.keySet().toArray(new Object[0]);
		vals[0] = values.values().toArray(new Object[0]);
	}
}
