/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.IGeometry;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A table or feature class kept in memory. A search returns the rows whose shape envelope meets
 * the filter geometry's envelope and that meet the where clause's terms of the forms
 * "NAME = VALUE", "NAME in (VALUE, ...)" and "NAME like 'PATTERN'" joined by "and"; other terms
 * are not evaluated. Feature class IDs count from 1 in the order the workspace first gets each
 * name; a class made again under its name keeps its ID.
 */
class Table implements IFeatureClass, ITable, IDataset {
	private static final Pattern TERM = Pattern.compile("(?i)(\\w+)\\s*(=|\\sin|\\slike)\\s*\\(?([^()=<>]*?)\\)?");

	final Workspace workspace;
	final String name;
	final Fields fields;
	final String shapeFieldName;
	final int shapeType;
	final int classId;
	final int oidIndex;
	final List<Row> rows = new ArrayList<Row>();
	private int nextOid = 1;

	Table(Workspace workspace, String name, IFields fields, String shapeFieldName) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.workspace = workspace;
		this.name = name;
		this.fields = (Fields) fields;
		int oid = -1;
		int type = 0;
		String shape = null;
		for (int i = 0; i < this.fields.list.size(); i++) {
			IField f = this.fields.list.get(i);
			if (f.getType() == esriFieldType.esriFieldTypeOID && oid < 0) {
				oid = i;
			}
			if (f.getType() == esriFieldType.esriFieldTypeGeometry && shape == null) {
				shape = f.getName();
				IGeometryDef def = ((Field) f).geometryDef;
				type = def == null ? 0 : def.getGeometryType();
			}
		}
		this.oidIndex = oid;
		this.shapeFieldName = shapeFieldName != null ? shapeFieldName : shape;
		this.shapeType = type;
		Table old = workspace.tables.get(name.toLowerCase());
		this.classId = old != null ? old.classId : workspace.tables.size() + 1;
	}

	int shapeIndex() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return shapeFieldName == null ? -1 : fields.findField(shapeFieldName);
	}

	synchronized Row newRow() {
		return new Row(this, nextOid++);
	}

	List<Row> select(IQueryFilter filter) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		IEnvelope env = null;
		if (filter instanceof ISpatialFilter && ((ISpatialFilter) filter).getGeometry() != null) {
			env = ((ISpatialFilter) filter).getGeometry().getEnvelope();
		}
		String where = filter == null ? null : filter.getWhereClause();
		List<Row> res = new ArrayList<Row>();
		for (Row row : new ArrayList<Row>(rows)) {
			if ((env == null || meets(env, row.getShape())) && meets(where, row)) {
				res.add(row);
			}
		}
		return res;
	}

	private boolean meets(String where, Row row) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		for (String term : where == null ? new String[0] : where.trim().split("(?i)\\s+and\\s+")) {
			Matcher m = TERM.matcher(term.trim());
			// A term naming no field of the table is skipped and keeps the row, where ArcObjects
			// fails the query with an error.
			int idx = m.matches() && !term.matches("(?i).*\\sor\\s.*") ? fields.findField(m.group(1)) : -1;
			if (idx < 0) {
				continue;
			}
			Object v = row.getValue(idx);
			boolean any = false;
			for (String s : m.group(3).split(",")) {
				String t = s.trim().replaceAll("^'(.*)'$", "$1");
				if (m.group(2).trim().equalsIgnoreCase("like")) {
					t = "\\Q" + t.replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q") + "\\E";
					any |= v != null && v.toString().matches(t);
					continue;
				}
				any |= v != null && (v.toString().equals(t) || v instanceof Number && t.matches("-?[0-9.]+")
						&& ((Number) v).doubleValue() == Double.parseDouble(t));
			}
			if (!any) {
				return false;
			}
		}
		return true;
	}

	private static boolean meets(IEnvelope a, IGeometry shape) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		if (shape == null || a.isEmpty() || shape.isEmpty()) {
			return false;
		}
		IEnvelope b = shape.getEnvelope();
		return a.getXMin() <= b.getXMax() && b.getXMin() <= a.getXMax() && a.getYMin() <= b.getYMax()
				&& b.getYMin() <= a.getYMax();
	}

	/**
	 * The recycling flag is ignored, and select hands over the table's own Row objects rather than
	 * copies.
	 */
	public IFeatureCursor search(IQueryFilter filter, boolean recycling) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return new Cursor(fields, select(filter));
	}

	public ICursor ITable_search(IQueryFilter filter, boolean recycling) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return new Cursor(fields, select(filter));
	}

	public int featureCount(IQueryFilter filter) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return select(filter).size();
	}

	public IFeature createFeature() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return newRow();
	}

	public IRow createRow() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return newRow();
	}

	public IFeature getFeature(int oid) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return (IFeature) getRow(oid);
	}

	public IRow getRow(int oid) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		for (Row row : rows) {
			if (row.oid == oid) {
				return row;
			}
		}
		throw new com.esri.arcgis.interop.AutomationException("No row " + oid + " in " + name);
	}

	public void deleteSearchedRows(IQueryFilter filter) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		rows.removeAll(select(filter));
	}

	public int findField(String fieldName) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return fields.findField(fieldName);
	}

	public IFields getFields() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return fields;
	}

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return name;
	}

	/**
	 * Gives the table name, as no alias is kept.
	 */
	public String getAliasName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return name;
	}

	public int getFeatureClassID() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return classId;
	}

	public IFeatureDataset getFeatureDataset() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return workspace.dataset;
	}

	public IWorkspace getWorkspace() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return workspace;
	}

	public String getOIDFieldName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return oidIndex < 0 ? null : fields.list.get(oidIndex).getName();
	}

	public String getShapeFieldName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return shapeFieldName;
	}

	public int getShapeType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return shapeType;
	}

	/**
	 * Always simple, whatever the fields hold.
	 */
	public int getFeatureType() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return esriFeatureType.esriFTSimple;
	}
}
