/*
 * Turns features and spatial requests into SQL for a layer table. append builds and runs an INSERT
 * and returns the generated id. The getSpatialRelExp overloads and getSqlGeometry build geometry
 * predicates and constructors, and getExtent computes the layer's bounding box with one aggregate
 * query. Geometry text comes from inherited helpers and is wrapped here with the layer's SRID.
 * append and getExtent run through the objDb connection inherited from FeatureClass.
 */
package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Geometry;

import java.util.List;

public class MySqlFeatureClass extends FeatureClass {
	public MySqlFeatureClass(IWorkspace workspace, String strFeatureClassName,
			IECityDb db) throws EcityException {
		super(workspace, strFeatureClassName, db);
	}

	@Override
	public long append(Feature feature) throws EcityException {
		StringBuilder sbFields = new StringBuilder();
		StringBuilder sbValues = new StringBuilder();
		sbFields.append("INSERT ");
		sbFields.append("INTO ");
		sbFields.append(this.layerName);
		sbFields.append("(");
		sbValues.append(" VALUES(");
		List fields = getFields();
		// bfirst records whether a column was already written, so commas go only between entries.
		boolean bfirst = false;
		this.objDb.beginTransaction();
		int i;
		try {
			for (i = 0; i < fields.size(); i++) {
				DbMetaField field = (DbMetaField) fields.get(i);
				String col = field.getName();
				// The OID column is left to the database, and the shape column is added after the
				// loop.
				if ((col.equalsIgnoreCase(getOIDField()))
						|| (col.equalsIgnoreCase(getShapeField()))) {
					continue;
				}
				String obj = feature.getStringValue(col);
				// A column is written when the feature holds non-empty text or the field has a
				// non-empty default; otherwise it is left out of the INSERT entirely.
				if (((obj != null) && (obj.toString().length() != 0))
						|| ((field.getDefval() != null) && (field.getDefval()
								.length() != 0))) {
					String datavalue = getDefVal(feature, col,
							field.getDefval());
					String tmpValue = getValueByValueDataType(obj, datavalue,
							field.getDatatype());
					if (bfirst) {
						sbFields.append(",");
						sbValues.append(",");
					} else {
						bfirst = true;
					}
					sbFields.append(col);
					sbValues.append(tmpValue);
				}
			}
			if (feature.getGeometry() == null)
				throw new EcityException("geometry is null");
			String col = getShapeField();
			// The geometry is required and always comes last, e.g. INSERT INTO layer(name,shape)
			// VALUES(<name value>,geometry::STGeomFromText(...).MakeValid()).
			String obj = getSqlGeometry(feature.getGeometry(), 0.0D) + ".MakeValid()";

			if (bfirst) {
				sbFields.append(",");
				sbValues.append(",");
			}
			sbFields.append(col);
			sbValues.append(obj);
			sbFields.append(")");
			sbValues.append(")");
			sbFields.append(sbValues);

			String sql = sbFields.toString();
			this.objDb.executeSqlNoQuery(sql);
			// The generated id is read before commit, while the transaction is still open; any
			// failure rolls back and is rewrapped as EcityException.
			sql = "select last_insert_id() as gid";
			DataTable ds = this.objDb.executeSql(sql);
			i = ds.getRows().get(0).getInt("gid");
			this.objDb.commitTransaction();
			return i;
		} catch (Exception ex) {
			this.objDb.rollbackTransaction();
			throw new EcityException(ex);
		}
	}

	@Override
	public String getSpatialRelExp(int spatialRel, Geometry geometry,
			double Buffer) throws EcityException {
		// Codes 2 to 6 pick a named predicate, and any other code, 1 included, falls back to
		// STIntersects; e.g. code 5 on shape column geom gives geom.STTouches(...)=1.
		String spatalStr = "STIntersects";
		if (spatialRel == 2)
			spatalStr = "STContains";
		else if (spatialRel == 3)
			spatalStr = "STCrosses";
		else if (spatialRel == 4)
			spatalStr = "STOverlaps";
		else if (spatialRel == 5)
			spatalStr = "STTouches";
		else if (spatialRel == 6) {
			spatalStr = "STWithin";
		}
		String str = getShapeField() + "." + spatalStr + "("
				+ getSqlGeometry(geometry, Buffer) + ")=1";
		return str;
	}

	@Override
	public String getSpatialRelExp(int spatialRel, String sqlGeometryText)
			throws EcityException {
		String spatalStr = "STIntersects";
		if (spatialRel == 2)
			spatalStr = "STContains";
		else if (spatialRel == 3)
			spatalStr = "STCrosses";
		else if (spatialRel == 4)
			spatalStr = "STOverlaps";
		else if (spatialRel == 5)
			spatalStr = "STTouches";
		else if (spatialRel == 6) {
			spatalStr = "STWithin";
		}
		String str = getShapeField() + "." + spatalStr + "(" + sqlGeometryText
				+ ")=1";
		return str;
	}

	@Override
	public String getShapeAsText(String ShapeField) {
		// Dimension 3 calls AsTextZM, and every other dimension calls STAsText.
		if (getDim() == 3)
			return ShapeField + ".AsTextZM()";
		return ShapeField + ".STAsText()";
	}

	@Override
	public String getSqlGeometry(Geometry geometry, double Buffer) {
		String text = "geometry::STGeomFromText("
				+ getStringSqlGeometry(geometry, Buffer);
		// The SRID comes from getSrid and closes the constructor call opened above.
		text = text + "," + getSrid() + ")";
		return text;
	}

	@Override
	public Envelope getExtent() throws EcityException {
		// The query yields one aggregate row: the minima of envelope point 1 and the maxima of
		// point 3 across all rows. The column is named geom here rather than taken from
		// getShapeField.
		String sql = "SELECT min(((geom.STEnvelope()).STPointN(1)).STX) xmin,min(((geom.STEnvelope()).STPointN(1)).STY) ymin,max(((geom.STEnvelope()).STPointN(3)).STX) xmax,max(((geom.STEnvelope()).STPointN(3)).STY) ymax FROM "
				+ this.layerName;
		DataTable table = this.objDb.executeSql(sql);
		double xmin = table.getRows().get(0).getDouble("xmin");
		double ymin = table.getRows().get(0).getDouble("ymin");
		double xmax = table.getRows().get(0).getDouble("xmax");
		double ymax = table.getRows().get(0).getDouble("ymax");
		Envelope envelope = new Envelope();
		envelope.xmax = xmax;
		envelope.xmin = xmin;
		envelope.ymin = ymin;
		envelope.ymax = ymax;
		envelope.spatialReference = new SpatialReference();
		envelope.spatialReference.wkid = getSrid();
		return envelope;
	}
}
