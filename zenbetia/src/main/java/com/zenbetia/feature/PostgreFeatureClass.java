/*
 * Implements a feature layer on PostgreSQL with PostGIS SQL functions. It builds INSERT statements
 * from feature attributes plus geometry, ST_* spatial predicates, text and base64-binary geometry
 * projections, the layer extent, and clipping queries. Geometry literals come from getSqlGeometry,
 * which wraps the inherited getStringSqlGeometry output in ST_GeomFromText with the layer SRID;
 * append, the predicates and clip all use it. Inserts return the new key through lastval() inside
 * the same transaction.
 */
package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.reader.IGeometryReader;
import com.zenbetia.geometry.reader.PostgreGeometryReader;

import java.util.List;

/**
 * Postgre图层
 */
public class PostgreFeatureClass extends FeatureClass {
	private IGeometryReader geometryReader = new PostgreGeometryReader();

	public PostgreFeatureClass(IWorkspace ws, String layerName, IECityDb db)
			throws EcityException {
		super(ws, layerName, db);
	}

	/**
	 * Builds one INSERT from every field except the OID and shape fields. A field is skipped when
	 * both its value and its default are empty. The geometry is always the last column, for
	 * example INSERT INTO layer(a,b,shape) VALUES(...,ST_GeomFromText(...,srid)). A null geometry
	 * throws before any SQL runs.
	 */
	@Override
	public long append(Feature feature) throws EcityException {
		StringBuilder sbSQLField = new StringBuilder("INSERT INTO ");
		StringBuilder sbSQLValues = new StringBuilder();
		sbSQLField.append(this.layerName);
		sbSQLField.append("(");
		sbSQLValues.append(" VALUES(");
		List<DbMetaField> fields = this.getFields();
		boolean bappendField = false;
		for (int i = 0; i < fields.size(); i++) {
			DbMetaField field = fields.get(i);
			String fieldname = field.getName();
			if (fieldname.equalsIgnoreCase(this.getOIDField()))
				continue;
			if (fieldname.equalsIgnoreCase(this.getShapeField()))
				continue;
			String strtext = feature.getStringValue(fieldname);
			if ((strtext == null || strtext.length() == 0)
					&& (field.getDefval() == null || field.getDefval().length() == 0))
				continue;

			// Formats the value for SQL by field datatype, using the feature's value or the field
			// default.
			strtext = getValueByValueDataType(strtext, this.getDefVal(feature,
					fieldname, field.getDefval()), field.getDatatype());
			if (bappendField) {
				sbSQLField.append(",");
				sbSQLValues.append(",");
			}
			sbSQLField.append(fieldname);
			sbSQLValues.append(strtext);
			bappendField = true;
		}

		Geometry feaGeom = feature.getGeometry();
		if (feaGeom == null)
			throw new EcityException("geometry is null");
		String strGeom;
		strGeom = this.getShapeField();
		String sqlGeom = this.getSqlGeometry(feature.getGeometry(), 0);
		// Adds a comma only when at least one attribute was written, so a layer with no written
		// attributes yields (shape) VALUES(geom).
		if (bappendField) {
			sbSQLField.append(",");
			sbSQLValues.append(",");
		}

		sbSQLField.append(strGeom);
		sbSQLValues.append(sqlGeom);

		sbSQLField.append(")");
		sbSQLValues.append(")");
		sbSQLField.append(sbSQLValues);

		String sql = sbSQLField.toString();
		this.objDb.beginTransaction();
		try {
			this.objDb.executeSqlNoQuery(sql);
			
			//取得插入后主键的值的sql
			String sql_new_id = "SELECT lastval() AS gid";
			DataTable table = objDb.executeSql(sql_new_id);
			int newid = table.getRows().get(0).getInt("gid");
			
			this.objDb.commitTransaction();
			return newid;
		} catch (Exception e) {
			this.objDb.rollbackTransaction();
			throw new EcityException(e);
		}
	}

	/**
	 * Codes 2 to 6 select Contains, Crosses, Overlaps, Touches and Within, and any other code
	 * selects ST_Intersects. The shape field is always the first argument, so ST_Within(shape,g)
	 * tests the stored shape against g.
	 */
	@Override
	public String getSpatialRelExp(int spaceRel, Geometry geom,double tolerance) throws EcityException {
		String result = "ST_Intersects";
		if (spaceRel == 2)
			result = "ST_Contains";
		else if (spaceRel == 3)
			result = "ST_Crosses";
		else if (spaceRel == 4)
			result = "ST_Overlaps";
		else if (spaceRel == 5)
			result = "ST_Touches";
		else if (spaceRel == 6)
			result = "ST_Within";

		result += "(" + this.getShapeField() + "," + this.getSqlGeometry(geom,tolerance) + ")";
		return result;
	}

	@Override
	public String getSpatialRelExp(int spaceRel, String sqlGeom)
			throws EcityException {
		String result = "ST_Intersects";
		if (spaceRel == 2)
			result = "ST_Contains";
		else if (spaceRel == 3)
			result = "ST_Crosses";
		else if (spaceRel == 4)
			result = "ST_Overlaps";
		else if (spaceRel == 5)
			result = "ST_Touches";
		else if (spaceRel == 6)
			result = "ST_Within";

		result += "(" + this.getShapeField() + "," + sqlGeom + ")";
		return result;
	}

	@Override
	public String getShapeAsText(String fieldname) {
		return new StringBuilder().append("ST_AsText(").append(fieldname)
				.append(")").toString();
	}

	/**
	 * Returns WKB encoded as base64, aliased with the field name, so the result column keeps the
	 * field's name.
	 */
	@Override
	public String getShapeAsBinary(String fieldname) {
		return new StringBuilder().append("encode(ST_AsBinary(")
				.append(fieldname).append("),'base64') ").append(fieldname)
				.toString();
	}

	/**
	 * 取得STGEOMETRY
	 */
	@Override
	public String getSqlGeometry(Geometry geom,double tolerance) {
		String sqlGeom = "ST_GeomFromText(" + this.getStringSqlGeometry(geom,tolerance);
		int wkid = this.getSrid();
		sqlGeom += "," + wkid + ")";
		return sqlGeom;
	}

	/**
	 * Aggregates the min and max of box2d over the geom column across all rows, and tags the
	 * result with the layer SRID.
	 */
	@Override
	public Envelope getExtent() throws EcityException {
		String sqltext = new StringBuilder().append("SELECT")
				.append(" min(st_xmin(box2d(geom))) xmin,")
				.append(" min(st_ymin(box2d(geom))) ymin,")
				.append(" max(st_xmax(box2d(geom))) xmax,")
				.append(" max(st_ymax(box2d(geom))) ymax")
				.append(" FROM " + this.layerName).toString();
		DataTable table = objDb.executeSql(sqltext);
		double xmin = table.getRows().get(0).getDouble("xmin");
		double ymin = table.getRows().get(0).getDouble("ymin");
		double xmax = table.getRows().get(0).getDouble("xmax");
		double ymax = table.getRows().get(0).getDouble("ymax");

		Envelope rExtent = new Envelope();
		rExtent.xmax = xmax;
		rExtent.xmin = xmin;
		rExtent.ymin = ymin;
		rExtent.ymax = ymax;
		rExtent.spatialReference = new SpatialReference();
		rExtent.spatialReference.wkid = this.getSrid();
		return rExtent;
	}

	/**
	 * 裁切：要素与过滤几何求交（ST_Intersection），线(面)的ratioFields各字段按裁切长度(面积)/原长度(面积)折算
	 */
	@Override
	public List<Feature> clip(QueryFilter filter, String ratioFields) throws EcityException {
		if (filter == null)
			filter = new QueryFilter();
		String shapeField = this.getShapeField().toLowerCase();
		String clipGeom = "ST_Intersection(" + shapeField + "," + getSqlGeometry(filter.getGeometry(), 0) + ")";
		String fields = getOutFields(filter.getOutFields(), filter.isReturnGeometry()).replace(
				getShapeAsText(shapeField), getShapeAsText(clipGeom));
		if (this.getGeometryType() == 3) { //线
			fields += ",ST_Length(" + shapeField + ") srclength,ST_Length(" + clipGeom + ") cliplength";
		} else if (this.getGeometryType() == 6) { //面
			fields += ",ST_Area(" + shapeField + ") srcarea,ST_Area(" + clipGeom + ") cliparea";
		}
		String sql = "select " + fields + " from " + this.layerName;
		String where = getWhereByFilter(filter);
		if (where.length() > 0)
			sql += " where " + where;
		if (filter.getOrderField() != null && !filter.getOrderField().isEmpty())
			sql += " order by " + filter.getOrderField();
		DataTable dataTable;
		// Uses paging only when both page size and page number are positive.
		if (filter.getPagesize() > 0 && filter.getPageno() > 0)
			dataTable = objDb.executeSqlForPage(sql, filter.getPageno(), filter.getPagesize());
		else
			dataTable = objDb.executeSql(sql);
		List<Feature> features = getFeaturesByTable(dataTable, filter.isReturnGeometry());
		if (ratioFields != null && !ratioFields.isEmpty() && (this.getGeometryType() == 3 || this.getGeometryType() == 6)) {
			String src = this.getGeometryType() == 3 ? "srclength" : "srcarea";
			String clip = this.getGeometryType() == 3 ? "cliplength" : "cliparea";
			DataColumnCollection columns = null;
			for (Feature feature : features) {
				double srclength = feature.getDoubleValue(src);
				columns = feature.getAttribute().getTable().getColumns();
				// Features whose source length or area is below 1e-7 are left unscaled, which
				// avoids dividing by zero.
				if (srclength < 0.0000001)
					continue;
				for (String field : ratioFields.split(","))
					if (columns.contains(field))
						feature.setValue(field, feature.getDoubleValue(field) * feature.getDoubleValue(clip) / srclength);
			}
			//删除2个字段："srclength","cliplength"(面："srcarea","cliparea")
			if (columns != null) {
				// The helper columns are removed only after every feature has been scaled, because
				// the scaling reads them.
				columns.remove(src);
				columns.remove(clip);
			}
		}
		return features;
	}

	@Override
	public IGeometryReader getGeometryReader() throws EcityException {
		return this.geometryReader;
	}
}
