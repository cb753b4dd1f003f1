/*
 * Declares what a feature layer offers: its metadata and fields, the names of its OID and shape
 * columns, spatial reference details, querying by QueryFilter, and creating, appending, updating
 * and deleting features. It also exposes SQL-building helpers, such as shape-to-text expressions,
 * where clauses and spatial-relation predicates. Implementations combine these helpers when
 * composing their own statements.
 */
package com.zenbetia.feature;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Geometry;

import java.util.List;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public interface IFeatureClass {
	public abstract String getFeatureClassType() throws EcityException;

	public abstract DbMetaNetFeature getMeta()
			throws EcityException;

	public abstract List<DbMetaField> getFields() throws EcityException;

	public abstract Envelope getExtent() throws EcityException;

	public abstract DbMetaField getFieldByProp(String layerCaption)
			throws EcityException;

	public abstract DbMetaField getFieldByColname(String layerCaption)
			throws EcityException;

	public abstract boolean containsField(String field);

	public abstract String getShapeField() throws EcityException;

	public abstract String getShapeAsText(String paramString);

	public abstract String getShapeAsBinary(String paramString);

	/**
	 * Gives the column name, not a value; HFeature.getOID looks that name up among its own fields.
	 */
	public abstract String getOIDField() throws EcityException;

	public abstract String getName();

	public abstract int getGeometryType();

	public abstract int getDim();

	public abstract int getSrid();

	public abstract int getFeatureCount(QueryFilter paramQueryFilter)
			throws EcityException;

	/**
	 * search returns Feature objects, while searchEx returns HFeature objects, the attribute
	 * holder in this package that tracks changed columns.
	 */
	public abstract List<Feature> search(QueryFilter paramQueryFilter)
			throws EcityException;

	public abstract List<HFeature> searchEx(QueryFilter paramQueryFilter)
			throws EcityException;

	public abstract List<Feature> clip(QueryFilter paramQueryFilter,
			String paramString) throws EcityException;

	public abstract FeatureCollection searchCollection(
			QueryFilter paramQueryFilter) throws EcityException;

	public abstract List<Integer> queryIds(QueryFilter paramQueryFilter)
			throws EcityException;

	public abstract Feature createFeature();

	public abstract Feature createFeatureByJSON(JSONObject json, String type)
			throws EcityException, JSONException;

	public abstract Feature getFeature(long paramLong, boolean paramBoolean)
			throws EcityException;

	/**
	 * In MySqlFeatureClass the returned value is the id generated for the inserted row.
	 */
	public abstract long append(Feature feature) throws EcityException;

	public abstract void delete(long id) throws EcityException;

	public abstract void update(long oldObjectId, Feature updateFeature)
			throws EcityException;

	public abstract void updateAtt(long oldOjbectId, Feature updateFeature)
			throws EcityException;

	/**
	 * Column names and their new values come as two separate lists, and the filter chooses which
	 * rows change.
	 */
	public abstract void updatePartAttByFilter(List<String> modifyCols,
			List<Object> modifyVas, QueryFilter filter) throws EcityException;

	public abstract void updateGeometry(long oldObjectId, Feature updateFeature)
			throws EcityException;

	public abstract String getOutFields(String layerTable,
			boolean getGeom) throws EcityException;

	public abstract Geometry getGeometryBySqlGeometry(Object sqlGeometry)
			throws EcityException;

	public abstract String getWhereByFilter(QueryFilter filter)
			throws EcityException;

	public abstract List<Feature> getFeaturesByTable(
			DataTable table, boolean isGetGeom) throws EcityException;

	/**
	 * Returns an SQL geometry expression. getSpatialRelExp with a Geometry builds its argument
	 * through this method, while the String overload takes such text ready-made.
	 */
	public abstract String getSqlGeometry(Geometry geometry, double Buffer)
			throws EcityException;

	public abstract String getSpatialRelExp(int spatialRel, Geometry geometry, double Buffer)
			throws EcityException;

	public abstract String getSpatialRelExp(int spatialRel,
			String sqlGeometryText) throws EcityException;
}
