/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

import java.util.Iterator;
import java.util.List;

/** Walks the rows a search found. */
class Cursor implements ICursor, IFeatureCursor {
	private final IFields fields;
	private final Iterator<Row> rows;

	Cursor(IFields fields, List<Row> rows) {
		this.fields = fields;
		this.rows = rows.iterator();
	}

	public IRow nextRow() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return rows.hasNext() ? rows.next() : null;
	}

	public IFeature nextFeature() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return rows.hasNext() ? rows.next() : null;
	}

	public IFields getFields() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return fields;
	}
}
