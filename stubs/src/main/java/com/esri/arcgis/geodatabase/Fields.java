/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

import java.util.ArrayList;
import java.util.List;

public class Fields implements IFieldsEdit {
	final List<IField> list = new ArrayList<IField>();

	public Fields() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	public int getFieldCount() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return list.size();
	}

	public IField getField(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return list.get(index);
	}

	/** Index of the field with this name, case ignored; -1 when there is none. */
	public int findField(String name) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	public void addField(IField field) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		list.add(field);
	}
}
