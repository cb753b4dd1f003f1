/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

import com.esri.arcgis.geometry.IGeometry;

import java.util.Arrays;

/** A row of an in-memory table; a feature when the table has a shape field. */
class Row implements IFeature {
	final Table table;
	final int oid;
	Object[] values;

	Row(Table table, int oid) {
		this.table = table;
		this.oid = oid;
		this.values = new Object[table.fields.list.size()];
		if (table.oidIndex >= 0) {
			values[table.oidIndex] = Integer.valueOf(oid);
		}
	}

	public int getOID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return oid;
	}

	public Object getValue(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		if (index >= values.length) {
			values = Arrays.copyOf(values, table.fields.list.size());
		}
		return values[index];
	}

	public void setValue(int index, Object value) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		if (index >= values.length) {
			values = Arrays.copyOf(values, table.fields.list.size());
		}
		values[index] = value;
	}

	public IFields getFields() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return table.fields;
	}

	/**
	 * A new row joins the table's list only when first stored; unstored rows are invisible to
	 * searches.
	 */
	public void store() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		if (!table.rows.contains(this)) {
			table.rows.add(this);
		}
	}

	public void delete() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		table.rows.remove(this);
	}

	public IGeometry getShape() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return table.shapeIndex() < 0 ? null : (IGeometry) getValue(table.shapeIndex());
	}

	public IGeometry getShapeCopy() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		// Gives the stored geometry itself, unlike ArcObjects' copy, so edits to it change the
		// row.
		return getShape();
	}

	public void setShapeByRef(IGeometry shape) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		if (table.shapeIndex() >= 0) {
			setValue(table.shapeIndex(), shape);
		}
	}
}
