/*
 * Serves identify, query, find, statistics and edit requests by building SQL against a spatial
 * database instead of reading features through ArcObjects. The constructor parses a
 * colon-separated connection string and caches the MapServer's default map. Each operation then
 * opens a database through openDb and resolves a layer id in that map to its table name, fields
 * and display field before building SQL text. Input geometries are parsed into ArcObjects shapes
 * and written as st_geometry WKT literals by geometryToSql and spatialFilter. Shape columns are
 * read back as st_astext text and turned into response geometries by parseShape. buildWhereClause
 * combines where, text, object id and spatial conditions and caps the row count with rownum.
 */
package com.zenbetia.feature.arcgis;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.EcityDbFactory;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DbMetaSet;
import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.option.ListQueryOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.option.applyEditsOption;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.FeatureInfo;
import com.zenbetia.define.server.response.FieldInfo;
import com.zenbetia.define.server.response.FindResponse;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.define.server.response.QueryResponse;
import com.zenbetia.define.server.response.applyEditsResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.server.MapServerUtil;
import com.zenbetia.server.ServerBaseUtil;
import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.IMap;
import com.esri.arcgis.carto.IMapLayerInfos;
import com.esri.arcgis.carto.IMapServerInfo;
import com.esri.arcgis.carto.MapLayerInfo;
import com.esri.arcgis.carto.MapServer;
import com.esri.arcgis.geodatabase.Field;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFields;
import com.esri.arcgis.geometry.Envelope;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.IPolygon;
import com.esri.arcgis.geometry.IPolyline;
import com.esri.arcgis.geometry.Multipoint;
import com.esri.arcgis.geometry.Point;
import com.esri.arcgis.geometry.Polygon;
import com.esri.arcgis.geometry.Polyline;
import com.esri.arcgis.geometry.esriGeometryType;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.ILongArray;
import com.esri.arcgis.system.LongArray;
import com.esri.schemas.arcgis._10.EsriFieldType;
import com.esri.schemas.arcgis._10.EsriGeometryType;
import com.esri.schemas.arcgis._10.HttpException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class FeatureDbProject {
	/**
	 * Type, URL, user and password are all replaced by the constructor and passed to
	 * EcityDbFactory on every openDb call.
	 */
	private String dbType = "oracle";
	private String dbUrl = "";
	private String dbUser = "";
	private String dbPassword = "";
	private MapServer mapServer;
	private DbMetaSet dbMetaSet;
	/**
	 * Captured once from the default map in the constructor; layer infos, layer lookups and the
	 * spatial reference given to edited geometries all come from this default map.
	 */
	private IMapServerInfo mapServerInfo;
	/**
	 * Factory code of the map's spatial reference, used as the wkid of geometries built from query
	 * and find result rows.
	 */
	private int spatialReferenceCode = 0;
	private IMap map = null;

	/**
	 * Requires a non-empty connection string; a null or empty string, or one with fewer than six
	 * parts, throws HttpException before any MapServer state is read or stored.
	 */
	public FeatureDbProject(String dbconnection, MapServer mapServer2, DbMetaSet dbMetaSet) throws AutomationException, IOException {
		if (dbconnection != null && dbconnection.length() > 0) {
			String[] tmpStrings = dbconnection.split(":");
			if (tmpStrings.length < 6) { throw new HttpException("dbInfo is error"); }

			this.mapServer = mapServer2;
			this.dbMetaSet = dbMetaSet;
			this.mapServerInfo = this.mapServer.getServerInfo(this.mapServer.getDefaultMapName());
			this.map = this.mapServer.getMap(this.mapServer.getDefaultMapName());
			this.spatialReferenceCode = this.map.getSpatialReference().getFactoryCode();

			this.dbType = tmpStrings[0];
			// Parts 1 to 3 are rejoined with colons because the URL itself contains colons:
			// a:h:1521:s:u:p gives type a, URL h:1521:s, user u and password p. Any part after the
			// sixth is ignored.
			this.dbUrl = tmpStrings[1] + ":" + tmpStrings[2] + ":" + tmpStrings[3];
			this.dbUser = tmpStrings[4];
			this.dbPassword = tmpStrings[5];

		} else {
			throw new HttpException("dbconnection is null!");
		}
	}

	/**
	 * Returns null rather than throwing when the geometry type is unknown, the geometry text is
	 * empty or the geometry cannot be parsed; otherwise it adds one result for each matching row
	 * of each requested layer.
	 */
	public IdentifyResponse identify(IdentifyOption identifyOption) throws IOException {
		double tolerance = 0;
		int geometryType = MapServerUtil.parseEsriGeometryType(identifyOption.geometryType);
		if (geometryType <= 0) { return null; }
		if (identifyOption.geometry == null || identifyOption.geometry.length() <= 0) { return null; }

		IGeometry geometry = MapServerUtil.parseGeometry(identifyOption.geometry, geometryType, identifyOption.sr);
		if (geometry == null) { return null; }

		// Converts the pixel tolerance to map units using the request extent. For example, xmin 0,
		// xmax 1000 and imageWidth 500 give 2 units per pixel, so a tolerance of 3 becomes 6.
		// Without a positive tolerance and image width it stays 0 and a point is matched exactly.
		if (identifyOption.tolerance > 0 && identifyOption.imageWidth > 0) {
			double realWidth = identifyOption.xmax - identifyOption.xmin;
			double screenWidth = identifyOption.imageWidth;
			double scale = realWidth / screenWidth;
			tolerance = identifyOption.tolerance * scale;
		}

		IECityDb db = this.openDb();
		ILongArray layer_ids = new LongArray();
		// Fills layer_ids from the layers parameter; the loop below runs once per parsed id.
		MapServerUtil.parseLayers_identify(identifyOption.layers, layer_ids);
		IdentifyResponse identifyResponse = new IdentifyResponse();

		IMapLayerInfos mapLayerInfos = this.mapServerInfo.getMapLayerInfos();
		try {
			for (int i = 0; i < layer_ids.getCount(); i++) {
				int layer_id = layer_ids.getElement(i);
				MapLayerInfo mapLayerInfo = (MapLayerInfo) MapServerUtil.getLayerInfoById(mapLayerInfos, layer_id);
				String tableName = mapLayerInfo.getName();
				String displayFieldName = mapLayerInfo.getDisplayField();
				displayFieldName = MapServerUtil.getFieldAlias(displayFieldName, mapLayerInfo);
				int srid = this.getSrid(tableName);
				// getSrid returns -1 when the table has no st_geometry_columns row, and such
				// layers are skipped without a result or an error.
				if (srid < 0) {
					continue;
				}

				String tmpFeatures_sql = "";
				IFeatureClass ifc = ((IFeatureLayer) this.mapServer.getLayer(this.mapServer.getDefaultMapName(), layer_id)).getFeatureClass();
				IFields fields = ifc.getFields();
				// Builds the select list from the feature class fields. Names containing a dot are
				// left out. The shape column is left out entirely unless geometry is requested,
				// and is then selected as st_astext(shape) aliased back to shape, so it arrives as
				// WKT text under its usual name.
				for (int ii = 0; ii < fields.getFieldCount(); ii++) {
					String colName = fields.getField(ii).getName();
					if (colName.indexOf(".") >= 0) {
						continue;
					}
					if (colName.equalsIgnoreCase("shape")) {
						if (identifyOption.returnGeometry) {
							colName = "st_astext(shape) shape";
						} else {
							continue;
						}

					}
					tmpFeatures_sql = (tmpFeatures_sql.length() > 0 ? (tmpFeatures_sql + ",") : tmpFeatures_sql) + colName;
				}

				String features_sql = tmpFeatures_sql;
				// The filter uses the table's own srid and the map-unit tolerance, so a clicked
				// point with a positive tolerance becomes a square search polygon.
				String filter_sql = this.spatialFilter(geometryType, geometry, srid, tolerance);

				String sql = "select " + features_sql + " from " + tableName + " where " + filter_sql;
				DataTable dt = db.executeSql(sql);
				for (int j = 0; j < dt.getRows().size(); j++) {
					IdentifyResponse.ResultInfo tempResultInfo = new IdentifyResponse.ResultInfo();
					tempResultInfo.layerId = layer_id;
					tempResultInfo.layerName = tableName;
					tempResultInfo.displayFieldName = displayFieldName;
					// These tokens are the select list items, so the token st_astext(shape) shape
					// never equals the column name shape. The shape column therefore fails
					// inFieldList and is reported only as geometry below.
					String[] tmpFieldArray = features_sql.split(",");

					// When dbMetaSet is set and the row's minor column reads as an int, the filter
					// list is cleared so inFieldList accepts every column. Any exception here
					// leaves the list unchanged.
					try {
						if (this.dbMetaSet != null) {
							dt.getRows().get(j).getInt("minor");
							this.dbMetaSet.getListDbMetaInfo();
							tmpFieldArray = null;
						}
					} catch (Exception e) {
					}

					for (int k = 0; k < dt.getColumns().size(); k++) {
						String colName = dt.getColumns().get(k).getColumnName();
						String colValue = dt.getRows().get(j).getString(colName);
						if (colValue == null) {
							colValue = "";
						}

						if (inFieldList(colName, tmpFieldArray)) {
							AttributeValue attributes = new AttributeValue(colName, colValue);
							tempResultInfo.attributes.add(attributes);
						}

						if (colName.equalsIgnoreCase("shape")) {
							tempResultInfo.geometryType = parseGeometryType(colValue);
							// The returned geometry takes its wkid from the input geometry's
							// spatial reference, not from the table srid.
							tempResultInfo.geometry = parseShape(colValue, geometry.getSpatialReference().getFactoryCode());
						}
						// Matched case-insensitively against the display field name after
						// getFieldAlias has converted it.
						if (colName.equalsIgnoreCase(displayFieldName)) {
							tempResultInfo.value = colValue;
						}
					}
					identifyResponse.results.add(tempResultInfo);

				}

			}

			return identifyResponse;
		} catch (EcityException ee) {
			throw new HttpException(ee.getMessage());
		}
	}

	/**
	 * Chooses one of three paths: a count, grouped statistics, or a feature list. Any exception,
	 * including validation failures, reaches the caller as an HttpException carrying only the
	 * message.
	 */
	public QueryResponse query(QueryOption queryOption) {
		QueryResponse queryResponse = new QueryResponse();

		try {
			IECityDb db = this.openDb();
			String mapName = this.mapServer.getDefaultMapName();
			FeatureLayer layer = (FeatureLayer) this.mapServer.getLayer(mapName, queryOption.layerId);
			IFeatureClass ifc = layer.getFeatureClass();
			String displayFiledName = layer.getDisplayField();
			String shapeFiledName = ifc.getShapeFieldName();

			// A star anywhere in outFields replaces the whole list with every undotted field of
			// the layer, the same way identify builds its column list.
			if (queryOption.outFields.indexOf("*") >= 0) {

				IFields fields = ifc.getFields();
				queryOption.outFields = "";
				String tmpFeatures_sql = "";
				for (int ii = 0; ii < fields.getFieldCount(); ii++) {
					String colName = fields.getField(ii).getName();
					if (colName.indexOf(".") >= 0) {
						continue;
					}

					if (colName.equalsIgnoreCase("shape")) {
						if (queryOption.returnGeometry) {
							colName = "st_astext(shape) shape";
						} else {
							continue;
						}

					}
					tmpFeatures_sql = (tmpFeatures_sql.length() > 0 ? (tmpFeatures_sql + ",") : tmpFeatures_sql) + colName;
				}

				queryOption.outFields = tmpFeatures_sql;

			}
			// After lowercasing, each item must name a layer field or be the st_astext shape item.
			// Dotted names are dropped without an error, and any other unknown name throws.
			queryOption.outFields = queryOption.outFields.toLowerCase();

			String[] tmpOutFieldArray = queryOption.outFields.split(",");
			queryOption.outFields = "";
			for (int i = 0; i < tmpOutFieldArray.length; i++) {
				if (tmpOutFieldArray[i].indexOf(".") >= 0) {
					continue;
				}
				if (!isLayerField(ifc.getFields(), tmpOutFieldArray[i].trim()) && !tmpOutFieldArray[i].equals("st_astext(shape) shape")) {
					throw new HttpException("field " + tmpOutFieldArray[i] + " does not exist");
				}
				queryOption.outFields = (queryOption.outFields.length() > 0 ? (queryOption.outFields + ",") : queryOption.outFields) + tmpOutFieldArray[i];
			}
			// This is a substring test, so objectid is prepended only when no selected item
			// contains that text.
			if (queryOption.outFields.toLowerCase().contains("objectid") == false) {
				queryOption.outFields = "objectid," + queryOption.outFields;
			}

			// Wraps the list in commas so that only a whole item matches. With shape field SHAPE,
			// objectid,name,shape becomes objectid,name,st_astext(SHAPE) SHAPE after the outer
			// commas are stripped.
			if (queryOption.returnGeometry && queryOption.outFields.contains(shapeFiledName.toLowerCase())) {
				queryOption.outFields = ("," + queryOption.outFields + ",").replace("," + shapeFiledName.toLowerCase() + ",", ",st_astext(" + shapeFiledName + ") " + shapeFiledName + ",");
				queryOption.outFields = queryOption.outFields.substring(1, queryOption.outFields.length() - 1);
			}

			if (queryOption.returnGeometry && queryOption.outFields.contains(shapeFiledName.toLowerCase()) == false) {
				queryOption.outFields += ",st_astext(" + shapeFiledName + ") " + shapeFiledName;
			}

			// A cap of 1000 becomes rownum < 1000, so at most 999 rows are returned.
			String sql = this.buildWhereClause(layer.getName(), displayFiledName, queryOption.where, queryOption.text, queryOption.objectIds, queryOption.geometry,
					queryOption.geometryType, queryOption.inSR, queryOption.orderByFields, 1000);

			if (queryOption.returnCountOnly) {
				// Rebuilt without ordering and with Integer.MAX_VALUE as the cap, so the count is
				// not limited by the 1000-row cap used for feature lists.
				sql = this.buildWhereClause(layer.getName(), displayFiledName, queryOption.where, queryOption.text, queryOption.objectIds, queryOption.geometry,
						queryOption.geometryType, queryOption.inSR, null, Integer.MAX_VALUE);
				DataTable dt = db.executeSql("select count(*) from " + layer.getName() + " where " + sql);
				queryResponse.count = dt.getRows().get(0).getInt(0);
			} else if (isEmpty(queryOption.outStatistics) == false) {
				// queryStatistics builds its own filter from queryOption, so the where clause
				// built above is not used on this path.
				queryResponse = this.queryStatistics(layer, queryOption);
			} else {

				sql = "select " + queryOption.outFields + " from " + layer.getName() + " where " + sql;
				DataTable dt = db.executeSql(sql);

				// Receives the final select list, so the response field metadata follows the order
				// of outFields.
				queryResponse = this.buildQueryResponse(displayFiledName, ifc, queryOption.outFields, queryOption.returnGeometry, dt);

			}

		} catch (UnknownHostException uhe) {
			throw new HttpException(uhe.getMessage());
		}

		catch (IOException ioe) {
			throw new HttpException(ioe.getMessage());
		} catch (Exception e) {
			throw new HttpException(e.getMessage());
		}

		return queryResponse;
	}

	/**
	 * Returns object ids in where-clause order, ignoring any objectIds filter. rownum < 100000 and
	 * the loop bound keep the list under 100000 entries.
	 */
	public List<Integer> queryIds(QueryOption queryOption) {
		List<Integer> ids = new ArrayList<Integer>();
		try {
			String mapName = this.mapServer.getDefaultMapName();
			IECityDb db = this.openDb();
			FeatureLayer layer = (FeatureLayer) this.mapServer.getLayer(mapName, queryOption.layerId);
			IFeatureClass ifc = layer.getFeatureClass();
			String displayFiledName = layer.getDisplayField();

			String sql = this.buildWhereClause(layer.getName(), displayFiledName, queryOption.where, queryOption.text, "", queryOption.geometry, queryOption.geometryType,
					queryOption.inSR, queryOption.orderByFields, 100000);

			sql = "select objectid from " + layer.getName() + " where " + sql;

			DataTable dt = db.executeSql(sql);
			for (int i = 0; i < dt.getRows().size() && i < 100000; i++) {
				ids.add(dt.getRows().get(i).getInt(0));
			}
		} catch (IOException ie) {
			throw new HttpException(ie.getMessage());
		} catch (Exception xe) {
			throw new HttpException(xe.getMessage());
		}

		return ids;
	}

	/**
	 * listLayerId, listOrderByFields, listOutFields and listWhere are read in parallel by index,
	 * so the other lists need at least as many entries as listLayerId. The one geometry filter
	 * applies to every layer.
	 */
	public FindResponse query(ListQueryOption queryOption) {
		FindResponse listQueryResponse = new FindResponse();

		// A max of 1 or less is treated as 5000. The 1000 cap in the where clause still limits
		// each layer to 999 rows.
		if (queryOption.max <= 1) {
			queryOption.max = 5000;
		}

		try {
			String mapName = this.mapServer.getDefaultMapName();
			IECityDb db = this.openDb();

			for (int j = 0; j < queryOption.listLayerId.size(); j++) {
				int layerId = queryOption.listLayerId.get(j);

				String orderByFields = queryOption.listOrderByFields.get(j);
				String listOutFields = queryOption.listOutFields.get(j);

				FeatureLayer layer = (FeatureLayer) this.mapServer.getLayer(mapName, layerId);
				IFeatureClass ifc = layer.getFeatureClass();
				String displayFiledName = layer.getDisplayField();
				String shapeFiledName = ifc.getShapeFieldName();

				// Expands a star the same way query does, but the items are not checked against
				// the layer's fields afterwards.
				if (listOutFields.indexOf("*") >= 0) {

					IFields fields = ifc.getFields();
					listOutFields = "";
					String tmpFeatures_sql = "";
					for (int ii = 0; ii < fields.getFieldCount(); ii++) {
						String colName = fields.getField(ii).getName();
						if (colName.contains(".")) {
							continue;
						}

						if (colName.equalsIgnoreCase("shape")) {
							if (queryOption.returnGeometry) {
								colName = "st_astext(shape) shape";
							} else {
								continue;
							}

						}
						tmpFeatures_sql = (tmpFeatures_sql.length() > 0 ? (tmpFeatures_sql + ",") : tmpFeatures_sql) + colName;
					}

					listOutFields = tmpFeatures_sql;

				}
				listOutFields = listOutFields.toLowerCase();

				String[] tmpOutFieldArray = listOutFields.split(",");
				listOutFields = "";
				for (int i = 0; i < tmpOutFieldArray.length; i++) {
					if (tmpOutFieldArray[i].indexOf(".") >= 0) {
						continue;
					}
					listOutFields = (listOutFields.length() > 0 ? (listOutFields + ",") : listOutFields) + tmpOutFieldArray[i];
				}
				if (listOutFields.toLowerCase().contains("objectid") == false) {
					listOutFields = "objectid," + listOutFields;
				}

				if (queryOption.returnGeometry && listOutFields.contains(shapeFiledName.toLowerCase())) {
					listOutFields = ("," + listOutFields + ",").replace("," + shapeFiledName.toLowerCase() + ",", ",st_astext(" + shapeFiledName + ") " + shapeFiledName + ",");
					listOutFields = listOutFields.substring(1, listOutFields.length() - 1);
				}

				// The star test never matches at this point, because a star was expanded above; it
				// does not change the result.
				if (listOutFields.equalsIgnoreCase("*") == false && queryOption.returnGeometry && listOutFields.contains(shapeFiledName.toLowerCase()) == false) {
					listOutFields += ",st_astext(" + shapeFiledName + ") " + shapeFiledName;
				}

				// No text or objectIds filter is applied on this path; only the layer's own where
				// clause, the shared geometry and the ordering are used.
				String sql = this.buildWhereClause(layer.getName(), displayFiledName, queryOption.listWhere.get(j), "", "", queryOption.geometry, queryOption.geometryType,
						queryOption.inSR, orderByFields, 1000);

				sql = "select " + listOutFields + " from " + layer.getName() + " where " + sql;

				DataTable dt = db.executeSql(sql);

				for (int i = 0; i < dt.getRows().size() && i < queryOption.max; i++) {
					FeatureInfo fi = new FeatureInfo();
					FindResponse.ResultInfo tempResultInfo = new FindResponse.ResultInfo();
					tempResultInfo.layerId = layerId;
					tempResultInfo.layerName = layer.getName();

					for (int k = 0; k < dt.getColumns().size(); k++) {
						String colName = dt.getColumns().get(k).getColumnName();
						String colValue = dt.getRows().get(i).getString(colName);
						try {
							if (colValue == null) {
								colValue = "";
							}

							// A column named shape becomes the geometry, using the layer's shape
							// type and the map's wkid; every other column becomes an attribute. An
							// EcityException while handling a cell skips that cell but keeps the
							// row.
							if (colName.equalsIgnoreCase("shape") && queryOption.returnGeometry) {
								tempResultInfo.geometryType = MapServerUtil.toEsriGeometryTypeResponse(ifc.getShapeType());
								tempResultInfo.geometry = parseShape(dt.getRows().get(i).getString("shape"), this.spatialReferenceCode);
							} else {
								AttributeValue attributes = new AttributeValue(colName, colValue);
								tempResultInfo.attributes.add(attributes);
							}
						} catch (EcityException e) {
						}
					}
					listQueryResponse.results.add(tempResultInfo);

				}

			}

		} catch (UnknownHostException uhe) {
			throw new HttpException(uhe.getMessage());
		}

		catch (IOException ioe) {
			throw new HttpException(ioe.getMessage());
		} catch (Exception e) {
			throw new HttpException(e.getMessage());
		}

		return listQueryResponse;
	}

	/**
	 * Runs adds, then updates, then deletes, each only when its text is non-empty. Failures for
	 * single items are reported inside the results. A malformed adds or updates JSON array throws,
	 * and nothing here undoes the stages that ran before it.
	 */
	public applyEditsResponse applyEditsOfLayer(applyEditsOption applyEditsOption) throws AutomationException, IOException {
		applyEditsResponse queryResponse = new applyEditsResponse();
		int layer_id = applyEditsOption.layerId;
		FeatureLayer layer = (FeatureLayer) this.mapServer.getLayer(this.mapServer.getDefaultMapName(), layer_id);
		String adds = applyEditsOption.adds;
		String updates = applyEditsOption.updates;
		String deletes = applyEditsOption.deletes;

		if (adds != null && adds.length() > 0) {
			queryResponse.addResults = this.addFeatures(layer, adds).addResults;
		}

		if (updates != null && updates.length() > 0) {
			queryResponse.updateResults = this.updateFeatures(layer, updates).updateResults;
		}

		if (deletes != null && deletes.length() > 0) {
			queryResponse.deleteResults = this.deleteFeatures(layer, deletes).deleteResults;
		}

		return queryResponse;
	}

	/**
	 * Inserts one row and returns its new object id. A null shape throws HttpException. Keys that
	 * contain a dot, or that equal shape or objectid, are skipped; any other key must be a layer
	 * field or the call throws before anything is written.
	 */
	public int append(FeatureLayer layer, List<AttributeValue> attribute, IGeometry shape) throws AutomationException, IOException {
		IFeatureClass ifc = layer.getFeatureClass();
		if (shape == null) { throw new HttpException("图形信息为空"); }

		IECityDb db = this.openDb();

		try {
			String tableName = layer.getName();
			IFields layerFields = ifc.getFields();
			String fieldNames = "";
			String fieldValues = "";
			int shape_type = shape.getGeometryType();
			// Uses tolerance 0, so a point is stored as a point and not as a buffered square.
			String shape_sql = geometryToSql(shape_type, shape, this.getSrid(tableName), 0);

			for (int i = 0; i < attribute.size(); i++) {
				String key = attribute.get(i).key;
				String value = attribute.get(i).value;
				if (value == null) {
					value = "";
				}
				if (key.contains(".")) {
					continue;
				}
				if (key.equalsIgnoreCase("shape")) {
					continue;
				}
				if (key.equalsIgnoreCase("objectid")) {
					continue;
				}
				if (!isLayerField(layerFields, key)) {
					throw new HttpException("field " + key + " does not exist");
				}

				fieldNames = fieldNames + key + ",";
				// Every value is written as a quoted string literal, with single quotes doubled by
				// escapeLiteral; a null value becomes an empty literal.
				fieldValues = fieldValues + "'" + escapeLiteral(value) + "',";
			}

			fieldNames += "shape";
			fieldValues += shape_sql;

			// The new id is the current maximum plus one: with a maximum of 41 the row gets 42. It
			// starts at 1 when the result has no rows.
			int objectId = 1;
			String maxoIdsql = "select max(objectid) from " + tableName;

			DataTable dt = db.executeSql(maxoIdsql);
			if (dt.getRows().size() > 0) {
				objectId = dt.getRows().get(0).getInt(0) + 1;

			}

			// objectid keys were skipped above, so the computed id is normally prepended, making
			// it both the inserted value and the return value.
			if (fieldNames.toLowerCase().contains("objectid") == false) {
				fieldNames = "objectid," + fieldNames;
				fieldValues = objectId + "," + fieldValues;
			}

			String insertSql = "INSERT INTO " + tableName + " (" + fieldNames + ") " + "VALUES (" + fieldValues + ")";
			db.executeSqlNoQuery(insertSql);

			return objectId;

		} catch (EcityException ee) {
			throw new HttpException(ee.getMessage());
		}

	}

	/**
	 * shape must not be null, because its geometry type is read before the try block. Unlike
	 * append, an objectid key is not skipped, so it is also written into the SET list with the
	 * incoming value. The method returns true whenever no exception occurs.
	 */
	public boolean update(FeatureLayer layer, int objectId, List<AttributeValue> attribute, IGeometry shape) throws AutomationException, IOException {
		IECityDb db = this.openDb();

		try {
			String tableName = layer.getName();
			IFields layerFields = layer.getFeatureClass().getFields();
			String key_values = "";
			int shape_type = shape.getGeometryType();
			String shape_sql = geometryToSql(shape_type, shape, this.getSrid(tableName), 0);

			for (int i = 0; i < attribute.size(); i++) {
				String key = attribute.get(i).key;
				String value = attribute.get(i).value;
				if (value == null) {
					value = "";
				}

				if (key.contains(".")) {
					continue;
				}
				if (key.equalsIgnoreCase("shape")) {
					continue;
				}
				if (!isLayerField(layerFields, key)) {
					throw new HttpException("field " + key + " does not exist");
				}

				key_values = key_values + key + "='" + escapeLiteral(value) + "',";
			}

			key_values += "shape=" + shape_sql;

			// The SET list always ends with the new shape, so every update also rewrites the
			// geometry.
			String insertSql = "update " + tableName + " set " + key_values + " where objectid=" + objectId;

			db.executeSqlNoQuery(insertSql);

		} catch (EcityException ee) {
			throw new HttpException(ee.getMessage());
		}

		return true;
	}

	/**
	 * Returns true whenever the statement runs without an exception, whether or not a row was
	 * deleted.
	 */
	public boolean delete(FeatureLayer layer, int objectId) throws AutomationException, IOException {
		IECityDb db = this.openDb();

		try {
			String tableName = layer.getName();

			String insertSql = "delete from " + tableName + " where objectid=" + objectId;

			db.executeSqlNoQuery(insertSql);

		} catch (EcityException ee) {
			throw new HttpException(ee.getMessage());
		}

		return true;
	}

	/**
	 * Each element needs geometry and attributes entries. A failure in append is stored as that
	 * item's error; objectId stays 0, so success is false and the remaining items still run.
	 */
	private applyEditsResponse addFeatures(FeatureLayer layer, String adds_msg) throws AutomationException, IOException {
		applyEditsResponse addFeaturesResponse = new applyEditsResponse();
		try {
			JSONArray adds = new JSONArray(adds_msg);
			for (int i = 0; i < adds.length(); i++) {

				JSONObject addMsg = adds.getJSONObject(i);

				String geo_msg = addMsg.getString("geometry");
				String att_msg = addMsg.getString("attributes");
				IGeometry geo = null;
				// The geometry kind is chosen by substring tests in this order: rings means a
				// polygon, paths a polyline and xmin an envelope. Anything else is parsed as a
				// point.
				if (geo_msg.contains("rings")) {
					geo = (IPolygon) MapServerUtil.parseGeometry(geo_msg, 4, 0);// esriGeometryPolygon
				} else if (geo_msg.contains("paths")) {
					geo = (IPolyline) MapServerUtil.parseGeometry(geo_msg, 3, 0);// esriGeometryPolyline
				} else if (geo_msg.contains("xmin")) {
					geo = (IEnvelope) MapServerUtil.parseGeometry(geo_msg, 5, 0);// esriGeometryEnvelope
				} else {
					geo = (IPoint) MapServerUtil.parseGeometry(geo_msg, 1, 0);// esriGeometryPoint
				}
				// The geometry was parsed with spatial reference 0, so the map's spatial reference
				// is attached before geometryToSql reads its coordinates.
				geo.setSpatialReferenceByRef(this.map.getSpatialReference());

				List<AttributeValue> att = ServerBaseUtil.parseAttributeValue(att_msg);

				int objectId = 0;

				applyEditsResponse.ResultInfo resultInfo = new applyEditsResponse.ResultInfo();
				try {
					objectId = this.append(layer, att, geo);
				} catch (Exception ee) {
					resultInfo.error = new applyEditsResponse.error();
					resultInfo.error.description = ee.getMessage();
				}

				resultInfo.objectId = objectId;
				resultInfo.success = objectId > 0;

				addFeaturesResponse.addResults.add(resultInfo);
			}

		} catch (JSONException e) {
			throw new HttpException(adds_msg + " is not json String!");
		}

		return addFeaturesResponse;
	}

	/**
	 * The object id is taken from the first objectid attribute, compared case-insensitively. When
	 * that attribute is missing the id stays 0 and the item gets the error "objectid is 0" without
	 * touching the database.
	 */
	private applyEditsResponse updateFeatures(FeatureLayer layer, String updates_msg) throws AutomationException, IOException {
		applyEditsResponse updateFeaturesResponse = new applyEditsResponse();
		try {
			JSONArray updates = new JSONArray(updates_msg);
			for (int i = 0; i < updates.length(); i++) {
				JSONObject updateMsg = updates.getJSONObject(i);
				String geo_msg = updateMsg.getString("geometry");
				String att_msg = updateMsg.getString("attributes");

				IGeometry geo = null;
				if (geo_msg.contains("rings")) {
					geo = (IPolygon) MapServerUtil.parseGeometry(geo_msg, 4, 0);// esriGeometryPolygon
				} else if (geo_msg.contains("paths")) {
					geo = (IPolyline) MapServerUtil.parseGeometry(geo_msg, 3, 0);// esriGeometryPolyline
				} else if (geo_msg.contains("xmin")) {
					geo = (IEnvelope) MapServerUtil.parseGeometry(geo_msg, 5, 0);// esriGeometryEnvelope
				} else {
					geo = (IPoint) MapServerUtil.parseGeometry(geo_msg, 1, 0);// esriGeometryPoint
				}

				geo.setSpatialReferenceByRef(this.map.getSpatialReference());

				List<AttributeValue> att = ServerBaseUtil.parseAttributeValue(att_msg);
				int objectId = 0;

				for (int j = 0; j < att.size(); j++) {
					if (att.get(j).key.equalsIgnoreCase("objectid")) {
						// A non-numeric value raises NumberFormatException here. It is not a
						// JSONException, so it leaves the method instead of becoming an error for
						// that item.
						objectId = Integer.valueOf(att.get(j).value);
						break;
					}
				}

				applyEditsResponse.ResultInfo resultInfo = new applyEditsResponse.ResultInfo();
				resultInfo.objectId = objectId;
				if (objectId > 0) {
					try {
						resultInfo.success = this.update(layer, objectId, att, geo);
					} catch (Exception ee) {
						resultInfo.error = new applyEditsResponse.error();
						resultInfo.error.description = ee.getMessage();
					}
				} else {
					resultInfo.error = new applyEditsResponse.error();
					resultInfo.error.description = "objectid is 0";
				}

				updateFeaturesResponse.updateResults.add(resultInfo);
			}
		} catch (JSONException e) {
			throw new HttpException(updates_msg + " is not json String!");
		}

		return updateFeaturesResponse;
	}

	/**
	 * Takes a comma-separated id list: "3, 7" becomes "3,7" and then ids 3 and 7. A non-numeric
	 * entry raises NumberFormatException out of the method, and zero or negative ids get an error
	 * without a delete.
	 */
	private applyEditsResponse deleteFeatures(FeatureLayer layer, String deletes_msg) throws AutomationException, IOException {
		applyEditsResponse resultResponse = new applyEditsResponse();
		String[] delete_ObjectId = deletes_msg.replace(" ", "").split(",");

		for (int i = 0; i < delete_ObjectId.length; i++) {
			int objectId = Integer.valueOf(delete_ObjectId[i]);
			applyEditsResponse.ResultInfo resultInfo = new applyEditsResponse.ResultInfo();
			resultInfo.objectId = objectId;
			if (objectId > 0) {
				try {
					resultInfo.success = this.delete(layer, objectId);
				} catch (Exception ee) {
					resultInfo.error = new applyEditsResponse.error();
					resultInfo.error.description = ee.getMessage();
				}
			} else {
				resultInfo.error = new applyEditsResponse.error();
				resultInfo.error.description = "objectid is 0";
			}

			resultResponse.deleteResults.add(resultInfo);

		}

		return resultResponse;
	}

	/**
	 * Returns aggregate rows for the layer. With no group fields it returns one row, with a single
	 * group field one row per value, and with a field followed by break values one row per value
	 * band. The group field and each statistic field are checked against the layer fields before
	 * any SQL runs.
	 */
	private QueryResponse queryStatistics(FeatureLayer layer, QueryOption queryOption) throws AutomationException, IOException {
		QueryResponse queryResponse = new QueryResponse();
		queryResponse.layername = layer.getName();
		IECityDb db = this.openDb();

		String where = queryOption.where;
		String objectIds = queryOption.objectIds;
		String spatialFilter = queryOption.geometry;
		String spatialrelDesc = queryOption.geometryType;
		int srs_id = queryOption.inSR;
		String outFields = queryOption.groupByFieldsForStatistics;
		String outStatistics = queryOption.outStatistics;

		int group_by_ref = 1;
		String groupFieldsName = null;
		// The literal text null is treated the same as no group fields.
		if ("null".equals(outFields)) {
			outFields = "";
		}

		List<String> statisticTypeList = new ArrayList<String>();
		List<String> onStatisticFieldList = new ArrayList<String>();
		List<String> outStatisticFieldNameList = new ArrayList<String>();

		// Flattens the JSON by text replacement.
		// [{"statisticType":"sum","onStatisticField":"area","outStatisticFieldName":"total"}]
		// becomes statisticType:sum;onStatisticField:area;outStatisticFieldName:total, and
		// separate objects are split at #.
		outStatistics = outStatistics.trim();
		outStatistics = outStatistics.replace("},{", "#");
		outStatistics = outStatistics.replace("[", "");
		outStatistics = outStatistics.replace("]", "");
		outStatistics = outStatistics.replace("{", "");
		outStatistics = outStatistics.replace("}", "");
		outStatistics = outStatistics.replace("\"", "");

		outStatistics = outStatistics.replace(",", ";");

		String[] tmp = outStatistics.split("#");
		for (int i = 0; i < tmp.length; i++) {
			String[] param_kv = tmp[i].split(";");
			for (int k = 0; k < param_kv.length; k++) {
				// Tokens shorter than five characters are skipped. Each kept token is split at a
				// colon, and the key test is a substring match.
				if (param_kv[k].length() < 5) {
					continue;
				}
				String[] kvArr = param_kv[k].split(":");
				if (kvArr[0].contains("statisticType")) {
					if (kvArr.length < 2) {
						throw new HttpException("please input statistic type");
					}
					statisticTypeList.add(kvArr[1]);

				} else if (kvArr[0].contains("onStatisticField")) {
					if (kvArr.length < 2) {
						throw new HttpException("please input statistic field");
					}
					onStatisticFieldList.add(kvArr[1]);

				} else if (kvArr[0].contains("outStatisticFieldName")) {
					if (kvArr.length < 2) {
						throw new HttpException("please input statistic field display name");
					}
					outStatisticFieldNameList.add(kvArr[1]);
				}
			}
		}

		// Adds one double field per statistic type, named after the output name at the same index,
		// so there must be at least as many output names as types.
		for (int i = 0; i < statisticTypeList.size(); i++) {
			QueryResponse.FieldAliasesInfo fieldAliases = new QueryResponse.FieldAliasesInfo();
			FieldInfo field = new FieldInfo();
			fieldAliases.fieldname = outStatisticFieldNameList.get(i);
			fieldAliases.aliasname = outStatisticFieldNameList.get(i);
			field.alias = outStatisticFieldNameList.get(i);
			field.name = outStatisticFieldNameList.get(i);
			field.type = EsriFieldType.ESRI_FIELD_TYPE_DOUBLE;
			queryResponse.fieldAliases.add(fieldAliases);
			queryResponse.fields.add(field);
		}

		groupFieldsName = outFields;

		List<Double> groupValues = new ArrayList<Double>();
		// A value such as area,0:10:10:20 gives group field area, band mode 2 and break values [0,
		// 10, 10, 20], read as (start, end) pairs. A single name without a comma keeps mode 1.
		if (!isEmpty(outFields)) {
			String[] tmp_groupFieldsName = outFields.split(",");
			if (tmp_groupFieldsName.length > 1) {
				groupFieldsName = tmp_groupFieldsName[0];
				group_by_ref = 2;
				String[] param_kv = tmp_groupFieldsName[1].split(":");
				for (int j = 0; j < param_kv.length; j++) {
					groupValues.add(Double.valueOf(param_kv[j]));
				}
			}
		}

		try {
			String tmpFeatures_sql = "";
			String sql = "1=1";
			String tableName = layer.getName();
			if (!isEmpty(where)) {
				sql = sql + " and " + where;
			}

			if (!isEmpty(objectIds)) {
				// checkIds throws unless every comma-separated id parses as a long.
				sql = sql + " and objectid in (" + checkIds(objectIds) + ")";
			}

			if (!isEmpty(spatialFilter)) {
				int geometryType = MapServerUtil.parseEsriGeometryType(spatialrelDesc);
				if (geometryType > 0) {
					IGeometry geometry = MapServerUtil.parseGeometry(spatialFilter, geometryType, srs_id);
					String filter_sql = this.spatialFilter(geometryType, geometry, this.getSrid(tableName), 0);
					sql = sql + " and " + filter_sql;
				}

			}

			IFields layerFields = layer.getFeatureClass().getFields();
			if (!isEmpty(outFields) && !isLayerField(layerFields, groupFieldsName.trim())) {
				throw new HttpException("field " + groupFieldsName + " does not exist");
			}
			for (int i = 0; i < statisticTypeList.size(); i++) {
				String statisticType = statisticTypeList.get(i).trim();
				// The type must be one of seven aggregate names and the output name must be a
				// single identifier. The source field must be a layer field unless the type is
				// count, which always uses count(1).
				if (!statisticType.matches("(?i)count|sum|min|max|avg|stddev|var") || !outStatisticFieldNameList.get(i).trim().matches("[\\p{L}\\p{N}_$#]+")
						|| (!statisticType.equalsIgnoreCase("count") && !isLayerField(layerFields, onStatisticFieldList.get(i).trim()))) {
					throw new HttpException("invalid statistic definition");
				}
				if (statisticTypeList.get(i).equalsIgnoreCase("count")) {
					tmpFeatures_sql += "count(1) " + outStatisticFieldNameList.get(i);
				} else {
					tmpFeatures_sql = tmpFeatures_sql + statisticTypeList.get(i) + "(" + onStatisticFieldList.get(i) + ") " + outStatisticFieldNameList.get(i);
				}

				if (i < statisticTypeList.size() - 1) {
					tmpFeatures_sql += ",";
				}

			}

			String features_sql = tmpFeatures_sql;

			// With no group fields a single aggregate select is built here and run below. Band
			// mode runs its own queries in this branch, and a single group field gets group by and
			// order by.
			if (isEmpty(outFields)) {
				sql = "select " + features_sql + " from " + tableName + " t1 where " + sql;
			} else if (group_by_ref == 2) {
				String max_min_sql = "select max(" + groupFieldsName + ") max,min(" + groupFieldsName + ") min from " + tableName + " t1 where " + sql;
				DataTable max_min_dt = db.executeSql(max_min_sql);

				// Reads the overall maximum and minimum of the group field under the same filter,
				// to stretch the bands to the full data range.
				double max = max_min_dt.getRows().get(0).getDouble(0);
				double min = max_min_dt.getRows().get(0).getDouble(1);
				// Bands are extended with pairs at either end. With min 2 nothing is added before
				// [0, 10, 10, 20], because 0 is not greater than 2. With max 25, 20 and 25 are
				// appended, giving the pairs (0,10), (10,20) and (20,25).
				if (groupValues.get(0) > min) {
					groupValues.add(0, groupValues.get(0));
					groupValues.add(0, min);
				}

				if (groupValues.get(groupValues.size() - 1) < max) {
					groupValues.add(groupValues.get(groupValues.size() - 1));
					groupValues.add(max);
				}

				for (int i = 0; i < groupValues.size() - 1; i = i + 2) {
					double start = groupValues.get(i);
					double end = groupValues.get(i + 1);
					double start_group = 0;
					double end_group = 0;
					// The first band spans start - 0.0001 to end + 0.0001 so that its lower break
					// is included. Later bands start 0.0001 above their start, so a value equal to
					// a shared break, such as 10, falls only in the lower band.
					if (i == 0) {
						start_group = start - 0.0001;
						end_group = end + 0.0001;
					} else {
						start_group = start + 0.0001;
						end_group = end + 0.0002;
					}

					String group_sql = "";
					group_sql = sql + " and " + groupFieldsName + " > " + start_group + " and " + groupFieldsName + " < " + end_group;

					String tmp_sql = "select " + features_sql + " from " + tableName + " t1 where " + group_sql;
					DataTable tmp_dt = db.executeSql(tmp_sql);

					FeatureInfo fi = new FeatureInfo();

					// Labels the band with both raw breaks, for example 0.0-10.0, as a group field
					// attribute ahead of the statistic columns.
					AttributeValue attributes = new AttributeValue(groupFieldsName, groupValues.get(i) + "-" + groupValues.get(i + 1));
					fi.attributes.add(attributes);
					for (int j = 0; j < tmp_dt.getRows().size(); j++) {
						for (int k = 0; k < tmp_dt.getColumns().size(); k++) {

							String colName = tmp_dt.getColumns().get(k).getColumnName();
							try {
								String colValue = tmp_dt.getRows().get(j).getString(colName);
								if (colValue == null) {
									colValue = "";
								}

								AttributeValue attributes1 = new AttributeValue(colName.toLowerCase(), colValue);
								fi.attributes.add(attributes1);
							} catch (EcityException e) {
							}

						}
						// The same feature object gets every column of every row and is added once
						// per row; an aggregate without grouping returns one row, giving one
						// feature per band.
						queryResponse.features.add(fi);
					}

				}

			} else {
				String group_by_sql = groupFieldsName + "," + features_sql;

				sql = "select " + group_by_sql + " from " + tableName + " t1 where " + sql + " group by " + groupFieldsName + " order by " + groupFieldsName;

			}

			// Mode 2 has already produced its features, so only the no-group and single-field
			// selects run here; each row becomes one feature with lowercased column names.
			if (group_by_ref == 1) {

				DataTable dt = db.executeSql(sql);

				for (int i = 0; i < dt.getRows().size(); i++) {
					FeatureInfo fi = new FeatureInfo();

					for (int k = 0; k < dt.getColumns().size(); k++) {
						String colName = dt.getColumns().get(k).getColumnName();
						try {
							String colValue = dt.getRows().get(i).getString(colName);

							if (colValue == null) {
								colValue = "";
							}

							AttributeValue attributes = new AttributeValue(colName.toLowerCase(), colValue);
							fi.attributes.add(attributes);
						} catch (EcityException e) {
						}

					}
					queryResponse.features.add(fi);
				}
			}

		} catch (

		Exception e)

		{
			throw new HttpException(e.getMessage());
		}

		return queryResponse;

	}

	/**
	 * Builds field metadata and features from the query rows. The geometry type comes from the
	 * feature class and the spatial reference from the map, and attribute values are read by field
	 * name from each row.
	 */
	private QueryResponse buildQueryResponse(String displayField, IFeatureClass ifc, String outFields, boolean returnGeometry, DataTable dt) throws AutomationException, IOException {
		QueryResponse queryResponse = new QueryResponse();

		queryResponse.layername = ifc.getAliasName();
		queryResponse.displayFieldName = displayField;
		queryResponse.geometryType = MapServerUtil.toEsriGeometryTypeResponse(ifc.getShapeType());

		queryResponse.spatialReference = MapServerUtil.getSpatialReference(this.map.getSpatialReference());

		boolean isShowAllFiled = outFields.equalsIgnoreCase("*");
		String[] tmpOutFields = outFields.toLowerCase().split(",");
		IFields fields = ifc.getFields();

		if (isShowAllFiled) {

			for (int i = 0; i < fields.getFieldCount(); i++) {
				Field field = (Field) fields.getField(i);
				String fieldName = field.getName().toLowerCase();
				if (fieldName.equalsIgnoreCase("shape")) {
					continue;
				}
				QueryResponse.FieldAliasesInfo fieldAliases = new QueryResponse.FieldAliasesInfo();
				FieldInfo fieldInfo = new FieldInfo();

				fieldAliases.fieldname = field.getName();
				fieldAliases.aliasname = field.getAliasName();

				fieldInfo.alias = field.getAliasName();
				fieldInfo.name = field.getName();
				fieldInfo.type = MapServerUtil.toEsriFieldTypeResponse(field.getType());
				fieldInfo.length = field.getLength();

				queryResponse.fieldAliases.add(fieldAliases);
				queryResponse.fields.add(fieldInfo);

			}

		} else {
			// Lists metadata in outFields order, but only for items whose name equals a layer
			// field other than shape, so the st_astext shape item gets no field entry.
			for (int i = 0; i < tmpOutFields.length; i++) {
				for (int k = 0; k < fields.getFieldCount(); k++) {
					Field field = (Field) fields.getField(k);
					String fieldName = field.getName().toLowerCase();
					if (fieldName.equalsIgnoreCase("shape")) {
						continue;
					}

					if (fieldName.equalsIgnoreCase(tmpOutFields[i])) {
						QueryResponse.FieldAliasesInfo fieldAliases = new QueryResponse.FieldAliasesInfo();
						FieldInfo fieldInfo = new FieldInfo();

						fieldAliases.fieldname = field.getName();
						fieldAliases.aliasname = field.getAliasName();

						fieldInfo.alias = field.getAliasName();
						fieldInfo.name = field.getName();
						fieldInfo.type = MapServerUtil.toEsriFieldTypeResponse(field.getType());
						fieldInfo.length = field.getLength();

						queryResponse.fieldAliases.add(fieldAliases);
						queryResponse.fields.add(fieldInfo);
						break;

					}
				}
			}
		}

		// Stops after 1000 features whatever the row count.
		for (int i = 0; i < dt.getRows().size(); i++) {
			if (i >= 1000) {
				break;
			}
			FeatureInfo fi = new FeatureInfo();
			try {
				if (returnGeometry) {
					try {
						// A geometry parse failure aborts the whole response. An EcityException
						// while reading attributes is swallowed, so that feature keeps only the
						// attributes read before the failure.
						fi.geometry = parseShape(dt.getRows().get(i).getString("shape"), this.spatialReferenceCode);
					} catch (Exception e) {
						throw new HttpException(e.getMessage());
					}

				}

				for (int k = 0; k < queryResponse.fields.size(); k++) {
					String colName = queryResponse.fields.get(k).name;
					String colValue = dt.getRows().get(i).getString(colName);

					if (colValue == null) {
						colValue = "";
					}

					AttributeValue attributes1 = new AttributeValue(colName, colValue);
					fi.attributes.add(attributes1);

				}
			} catch (EcityException e) {
			}

			queryResponse.features.add(fi);

		}

		return queryResponse;

	}

	/**
	 * Returns only the condition text, which callers put after a where keyword. The result always
	 * ends with a rownum cap, either inside an ordered subquery or as a trailing and.
	 */
	private String buildWhereClause(String tableName, String displayFiled, String where, String text, String objectIds, String geometry, String geometryType, int inSR,
			String orderByFields, int maxRecordCount) throws IOException {
		String whereClause = "";
		if (maxRecordCount <= 0) {
			maxRecordCount = 1000;
		}

		// Wrapping the caller's condition keeps later conditions joined to the whole of it: a=1 or
		// b=2 becomes (a=1 or b=2) and the spatial filter.
		if (!isEmpty(where)) {
			where = "(" + where + ")";
		}

		if (!isEmpty(geometry)) {
			int esriGeometryType = MapServerUtil.parseEsriGeometryType(geometryType);
			if (esriGeometryType > 0) {
				IGeometry geometry2 = MapServerUtil.parseGeometry(geometry, esriGeometryType, inSR);
				if (geometry2 != null) {
					String filterCondition = spatialFilter(esriGeometryType, geometry2, this.getSrid(tableName), 0);

					if (isEmpty(where)) {
						where = filterCondition;
					} else {
						where = where + " and " + filterCondition;
					}
				}

			}
		}

		// Matches text anywhere in the display field with like, after doubling any single quotes
		// in it.
		if (!isEmpty(text)) {
			if (isEmpty(where)) {
				where = displayFiled + " like '%" + escapeLiteral(text) + "%'";
			} else {
				where = where + " and " + displayFiled + " like '%" + escapeLiteral(text) + "%'";
			}
		}

		if (!isEmpty(objectIds)) {
			if (isEmpty(where)) {
				where = " objectid in (" + checkIds(objectIds) + ")";
			} else {
				where = where + " and  objectid in (" + checkIds(objectIds) + ")";
			}
		}

		whereClause = where;

		// With no conditions at all, 1=1 keeps the appended rownum condition valid SQL.
		if (whereClause == null || whereClause.length() == 0) {
			whereClause = "1=1";
		}

		if (!isEmpty(orderByFields)) {
			// Accepts only comma-separated field names, each optionally followed by asc or desc,
			// before the text is placed in the SQL.
			if (!orderByFields.trim().matches("(?i)[\\p{L}\\p{N}_$#.]+(\\s+(asc|desc))?(\\s*,\\s*[\\p{L}\\p{N}_$#.]+(\\s+(asc|desc))?)*")) {
				throw new HttpException("invalid order by fields");
			}

			// Oracle assigns rownum before ORDER BY at the same query level, so the inner query
			// sorts first and the cap is applied outside it. The outer ORDER BY restores the order
			// after the objectid in lookup.
			whereClause = "objectid in (select objectid from (select objectid from " + tableName + " where " + whereClause + " ORDER BY " + orderByFields
					+ ") where rownum < " + maxRecordCount + ") ORDER BY " + orderByFields;

		} else {
			// Uses a strict less-than, so a cap of 1000 allows 999 rows.
			whereClause += " and rownum < " + maxRecordCount;
		}

		return whereClause;
	}

	/**
	 * Returns the input unchanged once every comma-separated piece parses as a long after
	 * trimming; an empty piece, as in 1,,2, throws.
	 */
	private static String checkIds(String objectIds) {
		for (String id : objectIds.split(",")) {
			try {
				Long.parseLong(id.trim());
			} catch (NumberFormatException e) {
				throw new HttpException("invalid objectIds");
			}
		}
		return objectIds;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Doubles single quotes for use inside a quoted SQL literal: it's becomes it''s.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Compares the name with each layer field name, ignoring case; a name with surrounding spaces
	 * does not match.
	 */
	private static boolean isLayerField(IFields fields, String name) throws AutomationException, IOException {
		for (int i = 0; i < fields.getFieldCount(); i++) {
			if (fields.getField(i).getName().equalsIgnoreCase(name)) { return true; }
		}
		return false;
	}

	/**
	 * The column is always named shape. The condition is 1=st_intersects(shape, st_geometry(...))
	 * with the literal from geometryToSql.
	 */
	private static String spatialFilter(int geometryType, IGeometry geo, int srid, double tolerance) throws AutomationException, IOException {
		int geometry_type = geometryType;

		String shapeCol = "shape";

		String filterSql = "";

		String shapeSql = geometryToSql(geometry_type, geo, srid, tolerance);
		filterSql = "1=st_intersects" + "(" + shapeCol + ", " + shapeSql + ")";
		return filterSql;

	}

	/**
	 * Builds st_geometry('wkt', srid) from the geometry's coordinates. Polylines and polygons
	 * write every point of every part into a single linestring or ring.
	 */
	private static String geometryToSql(int geometryType, IGeometry geo, int srid, double tolerance) throws AutomationException, IOException {
		String filterSql = "st_geometry(";

		if (geometryType == esriGeometryType.esriGeometryPoint) {
			Point point = (Point) geo;
			// A point with a tolerance above 1e-7 becomes a closed square. Point (100,200) with
			// tolerance 6 gives polygon ((94.0 194.0,94.0 206.0,106.0 206.0,106.0 194.0,94.0
			// 194.0)).
			if (tolerance > 0.0000001D) {
				filterSql += "'polygon ((";
				filterSql += (point.getX() - tolerance) + " " + (point.getY() - tolerance) + ",";
				filterSql += (point.getX() - tolerance) + " " + (point.getY() + tolerance) + ",";
				filterSql += (point.getX() + tolerance) + " " + (point.getY() + tolerance) + ",";
				filterSql += (point.getX() + tolerance) + " " + (point.getY() - tolerance) + ",";
				filterSql += (point.getX() - tolerance) + " " + (point.getY() - tolerance);
				filterSql += "))'," + srid + ")";
			} else {
				filterSql += "'point(" + point.getX() + " " + point.getY() + ")'," + srid + ")";
			}
		} else if (geometryType == esriGeometryType.esriGeometryMultipoint) {
			filterSql += "'multipoint (";
			Multipoint multipoint = (Multipoint) geo;
			for (int j = 0; j < multipoint.getPointCount(); j++) {
				filterSql += multipoint.getPoint(j).getX() + " " + multipoint.getPoint(j).getY();
				if (j < (multipoint.getPointCount() - 1)) {
					filterSql += ",";
				}
			}
			filterSql += ")'," + srid + ")";
		} else if (geometryType == esriGeometryType.esriGeometryEnvelope) {
			// The envelope is written as a closed five-vertex ring that starts and ends at the
			// minimum corner.
			filterSql += "'polygon ((";
			Envelope env = (Envelope) geo;
			filterSql += env.getXMin() + " " + env.getYMin() + ",";
			filterSql += env.getXMin() + " " + env.getYMax() + ",";
			filterSql += env.getXMax() + " " + env.getYMax() + ",";
			filterSql += env.getXMax() + " " + env.getYMin() + ",";
			filterSql += env.getXMin() + " " + env.getYMin();
			filterSql += "))'," + srid + ")";
		} else if (geometryType == esriGeometryType.esriGeometryPolyline) {
			filterSql += "'linestring (";
			Polyline polyline = (Polyline) geo;
			for (int j = 0; j < polyline.getPointCount(); j++) {
				filterSql += polyline.getPoint(j).getX() + " " + polyline.getPoint(j).getY();
				if (j < (polyline.getPointCount() - 1)) {
					filterSql += ",";
				}

			}
			filterSql += ")'," + srid + ")";
		} else if (geometryType == esriGeometryType.esriGeometryPolygon) {
			filterSql += "'polygon ((";
			Polygon polygon = (Polygon) geo;
			for (int j = 0; j < polygon.getPointCount(); j++) {
				filterSql += polygon.getPoint(j).getX() + " " + polygon.getPoint(j).getY();
				if (j < (polygon.getPointCount() - 1)) {
					filterSql += ",";
				}
			}
			filterSql += "))'," + srid + ")";
		}
		return filterSql;

	}

	/**
	 * Creates a new database handle through the factory on every call; public methods and getSrid
	 * each call it separately.
	 */
	private IECityDb openDb() {
		try {
			return EcityDbFactory.createDb(this.dbType, this.dbUrl, this.dbUser, this.dbPassword, 1, 1);
		} catch (EcityException ee) {
			throw new HttpException(ee.getMessage());
		}

	}

	/**
	 * Multipoint is tested before point because multipoint also contains the text point. Text
	 * matching none of the names defaults to a point.
	 */
	private static EsriGeometryType parseGeometryType(String wkt) {
		EsriGeometryType type = EsriGeometryType.ESRI_GEOMETRY_POINT;
		if (wkt.toLowerCase().contains("multipoint")) {
			type = EsriGeometryType.ESRI_GEOMETRY_MULTIPOINT;
		} else if (wkt.toLowerCase().contains("point")) {
			type = EsriGeometryType.ESRI_GEOMETRY_POINT;
		} else if (wkt.toLowerCase().contains("linestring")) {
			type = EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
		} else if (wkt.toLowerCase().contains("polygon")) {
			type = EsriGeometryType.ESRI_GEOMETRY_POLYGON;
		}

		return type;
	}

	/**
	 * Returns null for null text or text without a parenthesis. Every coordinate pair from all
	 * parts goes into a single point list, path or ring: POLYGON ((1 2, 3 4, 5 6, 1 2)) gives one
	 * ring of four points.
	 */
	private static Geometry parseShape(String wkt, int srid) throws AutomationException, IOException {

		if (wkt == null || wkt.indexOf("(") < 0) { return null; }

		EsriGeometryType geometryType = parseGeometryType(wkt);

		String tmpWkt = wkt.substring(wkt.indexOf("("));
		tmpWkt = tmpWkt.replace("(", "");
		tmpWkt = tmpWkt.replace(")", "");
		tmpWkt = tmpWkt.trim();
		List<com.zenbetia.geometry.Point> points = new ArrayList<com.zenbetia.geometry.Point>();

		String[] strPointArray = tmpWkt.split(",");
		for (int i = 0; i < strPointArray.length; i++) {
			// Each pair is split on a single space; only the first two values are read as x and y.
			String[] xy = strPointArray[i].trim().split(" ");

			com.zenbetia.geometry.Point point = new com.zenbetia.geometry.Point();
			point.setX(Double.valueOf(xy[0]));
			point.setY(Double.valueOf(xy[1]));
			points.add(point);
		}

		// A point keeps only the first coordinate pair.
		if (geometryType == EsriGeometryType.ESRI_GEOMETRY_POINT) {
			com.zenbetia.geometry.Point point = new com.zenbetia.geometry.Point();
			point.setX(points.get(0).getX());
			point.setY(points.get(0).getY());
			SpatialReference sf = new SpatialReference();
			sf.wkid = srid;
			point.setSpatialReference(sf);
			return point;
		}
		else if (geometryType == EsriGeometryType.ESRI_GEOMETRY_MULTIPOINT) {
			com.zenbetia.geometry.Multipoint multipoint = new com.zenbetia.geometry.Multipoint();
			multipoint.setPoints(points);

			SpatialReference sf = new SpatialReference();
			sf.wkid = srid;
			multipoint.setSpatialReference(sf);

			return multipoint;
		}
		else if (geometryType == EsriGeometryType.ESRI_GEOMETRY_POLYLINE) {
			com.zenbetia.geometry.Polyline polyline = new com.zenbetia.geometry.Polyline();
			List<com.zenbetia.geometry.Path> pathList = new ArrayList<com.zenbetia.geometry.Path>();
			com.zenbetia.geometry.Path path = new com.zenbetia.geometry.Path();
			path.setPointArray(points);
			pathList.add(path);
			polyline.setPaths(pathList);
			SpatialReference sf = new SpatialReference();
			sf.wkid = srid;
			polyline.setSpatialReference(sf);

			return polyline;
		}
		else if (geometryType == EsriGeometryType.ESRI_GEOMETRY_POLYGON) {
			com.zenbetia.geometry.Polygon polygon = new com.zenbetia.geometry.Polygon();
			List<com.zenbetia.geometry.Ring> ringList = new ArrayList<com.zenbetia.geometry.Ring>();
			com.zenbetia.geometry.Ring ring = new com.zenbetia.geometry.Ring();
			ring.setPointArray(points);
			ringList.add(ring);
			polygon.setRings(ringList);
			SpatialReference sf = new SpatialReference();
			sf.wkid = srid;
			polygon.setSpatialReference(sf);
			return polygon;
		}
		else {
			return null;
		}

	}

	/**
	 * A null list accepts every name; otherwise names are compared ignoring case.
	 */
	private static boolean inFieldList(String fieldName, String[] fieldList) {
		if (fieldList == null) { return true; }

		for (int j = 0; j < fieldList.length; j++) {
			if (fieldName.equalsIgnoreCase(fieldList[j])) { return true; }
		}
		return false;

	}

	/**
	 * Drops any prefix up to the first dot and lowercases the rest, so sde.parcels is looked up as
	 * parcels. Returns -1 when st_geometry_columns has no row for the table.
	 */
	private int getSrid(String tableName) {
		IECityDb db = this.openDb();
		int srid = -1;
		if (tableName.indexOf(".") >= 0) {
			tableName = tableName.substring(tableName.indexOf(".") + 1);
		}
		String sql = "SELECT srid FROM st_geometry_columns where lower(table_name) = " + "'" + tableName.toLowerCase() + "'";
		try {
			DataTable dt = db.executeSql(sql);
			if (dt.getRows().size() > 0) {
				srid = dt.getRows().get(0).getInt(0);
			}

		} catch (EcityException e) {
			throw new HttpException(e.getMessage());
		}

		return srid;
	}
}
