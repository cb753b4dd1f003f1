/*
 * Answers map-service identify, query, find, statistics and edit requests by writing SQL against a
 * spatial database table for each layer, with the map server used only for layer lookup and field
 * metadata. The constructor splits a colon-separated connection string and caches the default map,
 * its layer infos and its spatial reference code. Each public method resolves a layer by id on the
 * default map and builds SQL text: field lists, WHERE filters from constructQueryFilter, and
 * spatial literals from getSpatialExp and getStringSpatial. It runs that SQL through a handle from
 * getDb. Shapes come back as WKT through st_astext and are rebuilt into response geometries by
 * toGeometryResponse. Edits arrive as JSON arrays or id lists and are sent row by row to append,
 * update or delete, with the layer name used as the table name throughout.
 */
package com.zenbetia.feature;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.EcityDbFactory;
import com.zenbetia.db.IECityDb;
import com.zenbetia.exception.EcityException;
import com.zenbetia.map.define.DbMetaInfo;
import com.zenbetia.map.define.DbMetaNet;
import com.zenbetia.map.define.DbMetaSet;
import com.zenbetia.map.define.SpatialReference;
import com.zenbetia.server.MapServerUtil;
import com.zenbetia.server.ServerBaseUtil;
import com.zenbetia.server.option.IdentifyOption;
import com.zenbetia.server.option.ListQueryOption;
import com.zenbetia.server.option.QueryOption;
import com.zenbetia.server.option.applyEditsOption;
import com.zenbetia.server.response.AttributeValue;
import com.zenbetia.server.response.FeatureInfo;
import com.zenbetia.server.response.FieldInfo;
import com.zenbetia.server.response.FindResponse;
import com.zenbetia.server.response.IdentifyResponse;
import com.zenbetia.server.response.QueryResponse;
import com.zenbetia.server.response.applyEditsResponse;
import com.zenbetia.server.response.geometry.Geometry;
import com.zenbetia.server.response.geometry.Path;
import com.zenbetia.server.response.geometry.Ring;
import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.IMap;
import com.esri.arcgis.carto.IMapLayerInfos;
import com.esri.arcgis.carto.IMapServerInfo;
import com.esri.arcgis.carto.MapLayerInfo;
import com.esri.arcgis.carto.MapServer;
import com.esri.arcgis.geodatabase.Field;
import com.esri.arcgis.geodatabase.IField;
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
	 * Connection settings that the constructor fills from the colon-separated string. The defaults
	 * here only survive if construction fails before the assignments. getDb passes all four to
	 * EcityDbFactory on every call.
	 */
	private String dbtype = "oracle";
	private String dburl = "";
	private String dbuser = "";
	private String dbpsw = "";

	/**
	 * Source of layers (looked up by id on the default map) and of the feature classes whose
	 * fields drive the select lists.
	 */
	private MapServer mapServer;
	/**
	 * Optional metadata. When it is null, the wildcard overrides in the query methods and the
	 * per-row minor lookup in identify are skipped.
	 */
	private DbMetaSet dbMetaSet;
	/**
	 * Layer infos of the default map, read by identify to get each layer's name and display field.
	 */
	private IMapServerInfo mapServerInfo;
	/**
	 * Spatial reference factory code of the default map. It is stamped on geometries built from
	 * query and find rows. Identify uses the search shape's code instead.
	 */
	private int wkid = 0;
	/**
	 * Default map. Edits assign its spatial reference to parsed geometries, and
	 * constructQueryResponse reports it in the response.
	 */
	private IMap map = null;

	/**
	 * Needs at least six colon-separated parts. The parts at index 1 to 3 are rejoined into dburl.
	 * For example "t:h:1521:sid:u:p" gives dbtype "t", dburl "h:1521:sid", dbuser "u", dbpsw "p";
	 * any part after the sixth is ignored.
	 */
	public FeatureDbProject(String dbConn, MapServer mapServer,
			DbMetaSet dbMetaSet) throws AutomationException, IOException {
		if (dbConn == null || dbConn.length() < 1)
			throw new HttpException("dbconnection is null!");
		String[] arr = dbConn.split(":");
		if (arr.length < 6)
			throw new HttpException("dbInfo is error");

		this.mapServer = mapServer;
		this.dbMetaSet = dbMetaSet;
		// Server info and map are fetched before the connection fields are assigned, so an error
		// from the map server leaves those fields at their defaults.
		mapServerInfo = this.mapServer.getServerInfo(this.mapServer
				.getDefaultMapName());
		this.map = this.mapServer.getMap(this.mapServer.getDefaultMapName());
		this.wkid = map.getSpatialReference().getFactoryCode();

		this.dbtype = arr[0];
		this.dburl = arr[1] + ":" + arr[2] + ":" + arr[3];
		this.dbuser = arr[4];
		this.dbpsw = arr[5];
	}

	/**
	 * Returns null rather than an empty response when the geometry type code is below 1, the
	 * geometry string is empty, or parsing yields no shape. Otherwise it runs one select per
	 * requested layer and adds one ResultInfo per returned row, across all layers.
	 */
	public IdentifyResponse identify(IdentifyOption opt) throws IOException {
		String strExp = "";
		double tolerance = 0;
		int geometryType_in = MapServerUtil.parseEsriGeometryType(opt.geometryType);
		if (geometryType_in < 1)
			return null;
		if (opt.geometry == null || opt.geometry.length() < 1) {
			return null;
		}
		IGeometry searchShape = MapServerUtil.parseGeometry(opt.geometry,
				geometryType_in, opt.sr);
		if (searchShape == null)
			return null;

		// Converts a pixel tolerance into map units. For example, tolerance 3 with an extent 1000
		// units wide drawn over 500 pixels gives 3 * (1000 / 500) = 6. If either value is zero,
		// tolerance stays 0 and a point search stays an exact point literal.
		if (opt.tolerance > 0 && opt.imageWidth > 0)
			tolerance = opt.tolerance
					* ((opt.xmax - opt.xmin) / opt.imageWidth);

		// One database handle is reused for every layer's select; getSRIDByLayerName obtains its
		// own handle separately.
		IECityDb objDb = getDb();
		ILongArray layerIds = new LongArray();
		// Fills layerIds from the layers parameter; the loop below visits them in that order.
		MapServerUtil.parseLayers_identify(opt.layers, layerIds);

		IdentifyResponse _result = new IdentifyResponse();
		IMapLayerInfos mapLayerInfos = mapServerInfo.getMapLayerInfos();

		try {
			for (int i = 0; i < layerIds.getCount(); i++) {
				int layerId = layerIds.getElement(i);
				MapLayerInfo localMapLayerInfo = (MapLayerInfo) MapServerUtil
						.getLayerInfoById(mapLayerInfos, layerId);
				String layerName = localMapLayerInfo.getName();
				String displayFieldName = MapServerUtil.getFieldAlias(
						localMapLayerInfo.getDisplayField(), localMapLayerInfo);
				// A table with no row in st_geometry_columns gives -1. Such a layer is skipped,
				// because no spatial literal can be built without its SRID.
				int sqlSrid = getSRIDByLayerName(layerName);
				if (sqlSrid < 0)
					continue;

				// Builds the select list from the feature class's fields. Dotted names are
				// dropped. Shape becomes "st_astext(shape) shape", so it returns as WKT under the
				// column name shape, or is left out entirely when returnGeometry is false.
				String dispFields = "";
				IFeatureLayer fl = (IFeatureLayer) this.mapServer.getLayer(
						this.mapServer.getDefaultMapName(), layerId);
				com.esri.arcgis.geodatabase.IFeatureClass featureClass = fl
						.getFeatureClass();
				IFields fds = featureClass.getFields();
				for (int j = 0; j < fds.getFieldCount(); j++) {
					IField fd = (Field) fds.getField(j);
					String name = fd.getName();
					if (name.indexOf(".") > -1)
						continue;
					if (name.equalsIgnoreCase("shape")) {
						if (!opt.returnGeometry)
							continue;
						name = "st_astext(shape) shape";
					}
					if (dispFields.length() > 0)
						dispFields += ",";
					dispFields += name;
				}
				// Each call in this file passes 1, which selects the st_intersects branch of
				// getSpatialExp.
				strExp = getSpatialExp(1, geometryType_in, searchShape,
						sqlSrid, tolerance);
				String strSql = "select " + dispFields + " from " + layerName
						+ " where " + strExp;
				DataTable dt = objDb.executeSql(strSql);
				for (int j = 0; j < dt.getRows().size(); j++) {
					IdentifyResponse.ResultInfo res = new IdentifyResponse.ResultInfo();
					res.layerId = layerId;
					res.layerName = layerName;
					res.displayFieldName = displayFieldName;
					// By default the attribute filter is the selected column list. When metadata
					// exists, the row's minor value picks a metadata list instead. If the row has
					// no minor column, the exception is swallowed and the default remains. A null
					// result from getDispFldByMinor makes isDispTheField accept every column.
					String[] arrDispFields = dispFields.split(",");
					try {						
						if(this.dbMetaSet!=null){
							int minor = dt.getRows().get(j).getInt("minor");
							arrDispFields = getDispFldByMinor(minor);
						}
					} catch (Exception e) {
					}
					for (int k = 0; k < dt.getColumns().size(); k++) {
						String name = dt.getColumns().get(k).getColumnName();
						String value = dt.getRows().get(j).getString(name);
						if (value == null)
							value = "";
						// Adds only the columns that pass the display filter as attributes, but
						// every column is still checked for the shape and display-field roles
						// below.
						if (isDispTheField(name, arrDispFields)) {
							AttributeValue attributeValue = new AttributeValue(
									name, value);
							res.attributes.add(attributeValue);
						}
						// Guesses the geometry type from the WKT keyword. The spatial reference
						// code comes from the search shape, not the map.
						if (name.equalsIgnoreCase("shape")) {
							res.geometryType = getEsriGeometryType(value);
							res.geometry = toGeometryResponse(value,
									searchShape.getSpatialReference()
											.getFactoryCode());
						}
						// The display-field value is matched case-insensitively against the alias
						// returned by getFieldAlias.
						if (name.equalsIgnoreCase(displayFieldName)) {
							res.value = value;
						}
					}
					_result.results.add(res);
				}
			}
			// A database error from any layer aborts the whole identify, discarding results
			// already collected for earlier layers.
			return _result;
		} catch (EcityException e) {
			throw new HttpException(e.getMessage());
		}
	}

	/**
	 * Builds the select list, filter and SQL for one layer, then returns a count, a statistics
	 * result or the feature rows. Any exception, including an HttpException raised inside, is
	 * rethrown as a new HttpException that carries only the message.
	 */
	public QueryResponse query(QueryOption opt) {
		QueryResponse queryRet = new QueryResponse();
		String mapName = "";
		String strSql = "";
		try {
			IECityDb objDb = getDb();

			String filter = null;
			mapName = mapServer.getDefaultMapName();
			ILayer layer = mapServer.getLayer(mapName, opt.layerId);

			FeatureLayer featureLayer = (FeatureLayer) layer;

			com.esri.arcgis.geodatabase.IFeatureClass featureClass = featureLayer
					.getFeatureClass();
			String displayFieldName = featureLayer.getDisplayField();
			String shapeFieldName = featureClass.getShapeFieldName();
			// For a wildcard with metadata present, a type-1 entry whose net item has this layer
			// id and a non-empty disp_fld replaces the field list. The loops never break, so when
			// several items match, the last one scanned wins.
			if (opt.outFields.indexOf("*") > -1 && dbMetaSet != null) {
				List<DbMetaInfo> listMeta = this.dbMetaSet.getListDbMetaInfo();
				for (int i = 0; i < listMeta.size(); i++) {
					if (listMeta.get(i).getType() != 1)
						continue;
					for (int j = 0; j < ((List<DbMetaNet>) listMeta.get(i)
							.getNet()).size(); j++) {
						if (((DbMetaNet) ((List<DbMetaNet>) listMeta.get(i)
								.getNet()).get(j)).getLayerid() != opt.layerId)
							continue;
						String tDispField = ((DbMetaNet) ((List<DbMetaNet>) listMeta
								.get(i).getNet()).get(j)).getDisp_fld();
						if (tDispField == null || tDispField.length() <= 0)
							continue;
						opt.outFields = ((DbMetaNet) ((List<DbMetaNet>) listMeta
								.get(i).getNet()).get(j)).getDisp_fld();
					}
				}
			}

			// A wildcard that metadata did not replace expands to every undotted feature-class
			// field, with the same shape handling as identify.
			if (opt.outFields.indexOf("*") > -1) {
				IFields fds = featureClass.getFields();
				opt.outFields = "";
				for (int j = 0; j < fds.getFieldCount(); j++) {
					IField fd = (Field) fds.getField(j);
					String name = fd.getName();
					if (name.indexOf(".") > -1)
						continue;
					if (name.equalsIgnoreCase("shape")) {
						if (!opt.returnGeometry)
							continue;
						name = "st_astext(shape) shape";
					}
					if (opt.outFields.length() > 0)
						opt.outFields += ",";
					opt.outFields += name;
				}
			}

			// Lowercases the list and drops dotted names. Every remaining name must exist in the
			// feature class, except the st_astext alias, or an HttpException names the field. The
			// lookup uses the trimmed name, but the untrimmed text is kept.
			opt.outFields = opt.outFields.toLowerCase();
			String[] arrTemp = opt.outFields.split(",");
			opt.outFields = "";
			for (int i = 0; i < arrTemp.length; i++) {
				if (arrTemp[i].indexOf(".") > -1)
					continue;
				if (featureClass.findField(arrTemp[i].trim()) < 0
						&& !arrTemp[i].equals("st_astext(shape) shape"))
					throw new HttpException("field " + arrTemp[i] + " does not exist");
				if (opt.outFields.length() > 0)
					opt.outFields += ",";
				opt.outFields += arrTemp[i];
			}

			// Ensures objectid is selected, because constructQueryFilter and the response rely on
			// it. For example "name,len" becomes "objectid,name,len". The check is by substring,
			// so any name containing objectid also counts.
			if (!opt.outFields.toLowerCase().contains("objectid"))
				opt.outFields = "objectid," + opt.outFields;
			// Wraps a bare shape field for WKT output. For example "objectid,shape" becomes
			// "objectid,st_astext(shape) shape". The word boundaries leave names such as shape_len
			// untouched, because "_" is a word character.
			if (opt.returnGeometry
					&& opt.outFields.contains(shapeFieldName.toLowerCase())
					&& !opt.outFields.contains("st_astext("))
				opt.outFields = opt.outFields.replaceAll("\\b" + shapeFieldName.toLowerCase() + "\\b",
						"st_astext(" + shapeFieldName.toLowerCase() + ") " + shapeFieldName.toLowerCase());
			// Appends the shape column when geometry is wanted but not listed. This uses the field
			// name in its original case, not lowercased.
			if (opt.returnGeometry
					&& !opt.outFields.contains(shapeFieldName.toLowerCase()))
				opt.outFields += ",st_astext(" + shapeFieldName + ") "
						+ shapeFieldName;
			// The cap becomes "rownum < max". A count passes Integer.MAX_VALUE so it is
			// effectively uncapped, while a feature query passes 1000 and so returns at most 999
			// rows.
			filter = constructQueryFilter(featureLayer.getName(), featureClass,
					displayFieldName, opt.where, opt.text, opt.objectIds,
					opt.geometry, opt.geometryType, opt.inSR, opt.spatialRel,
					opt.orderByFields, opt.outFields,
					opt.returnCountOnly ? Integer.MAX_VALUE : 1000);

			// The count is read from the first cell of the single aggregate row.
			if (opt.returnCountOnly) {
				strSql = "select count(*) from " + featureLayer.getName()
						+ " where " + filter;
				DataTable dt = objDb.executeSql(strSql);
				queryRet.count = dt.getRows().get(0).getInt(0);
			} else {
				// The statistics path builds its own filter from opt and does not use the one just
				// built.
				if (!isEmptyString(opt.outStatistics)) {
					queryRet = statisticByDbs(featureLayer, opt);
				} else {
					// filter may end with an ORDER BY clause (see constructQueryFilter), so it
					// must come last in the statement.
					strSql = "select " + opt.outFields + " from "
							+ featureLayer.getName() + " where " + filter;
					DataTable dt = objDb.executeSql(strSql);
					queryRet = constructQueryResponse(displayFieldName,
							featureClass, opt.outFields, opt.returnGeometry,
							dt);
				}
			}
		} catch (UnknownHostException e) {
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			throw new HttpException(e.getMessage());
		} catch (Exception e) {
			throw new HttpException(e.getMessage());
		}
		return queryRet;
	}

	/**
	 * Returns the matching objectids in SQL result order. The objectIds argument is passed as
	 * empty, so opt.objectIds does not restrict the result. iMax caps both the SQL (rownum <
	 * 100000) and the copy loop.
	 */
	public List<Integer> queryIds(QueryOption opt) {
		String filter = null;
		List<Integer> listNo = new ArrayList<Integer>();
		int iMax = 100000;

		try {
			String mapName = mapServer.getDefaultMapName();
			IECityDb objDb = getDb();
			ILayer layer = mapServer.getLayer(mapName, opt.layerId);
			FeatureLayer featureLayer = (FeatureLayer) layer;

			com.esri.arcgis.geodatabase.IFeatureClass featureClass = featureLayer
					.getFeatureClass();
			String displayFieldName = featureLayer.getDisplayField();

			/* construct filter */
			filter = constructQueryFilter(featureLayer.getName(), featureClass,
					displayFieldName, opt.where, opt.text, "", opt.geometry,
					opt.geometryType, opt.inSR, opt.spatialRel,
					opt.orderByFields, "objectid", iMax);

			String strSql = "select objectid from " + featureLayer.getName()
					+ " where " + filter;
			DataTable dt = objDb.executeSql(strSql);

			// getInt(0) reads the single objectid column of each row.
			for (int j = 0; j < dt.getRows().size() && j < iMax; j++) {
				listNo.add(dt.getRows().get(j).getInt(0));
			}

		} catch (IOException e) {
			throw new HttpException(e.getMessage());
		} catch (Exception e) {
			throw new HttpException(e.getMessage());
		}

		return listNo;
	}

	/**
	 * Runs one select per entry of listLayerId and reads the same index of listOrderByFields,
	 * listOutFields and listWhere, so those lists must be at least as long. Results from all
	 * layers go into one FindResponse in layer order.
	 */
	public FindResponse query(ListQueryOption opt) {
		FindResponse queryRet = new FindResponse();

		String mapName = "";
		// A max of 1 or less becomes 5000. The SQL cap of 1000 also applies, so each layer yields
		// at most the smaller of 999 and max rows.
		if (opt.max <= 1.0D)
			opt.max = 5000.0D;
		try {
			mapName = mapServer.getDefaultMapName();
			IECityDb objDb = getDb();
			for (int i = 0; i < opt.listLayerId.size(); i++) {
				int layerId = ((Integer) opt.listLayerId.get(i)).intValue();
				String orderByFields = (String) opt.listOrderByFields.get(i);
				String outFields = (String) opt.listOutFields.get(i);

				ILayer layer = mapServer.getLayer(mapName, layerId);
				FeatureLayer featureLayer = (FeatureLayer) layer;

				com.esri.arcgis.geodatabase.IFeatureClass featureClass = featureLayer
						.getFeatureClass();
				String displayFieldName = featureLayer.getDisplayField();
				String shapeFieldName = featureClass.getShapeFieldName();
				// Same metadata override as query(QueryOption): the last matching type-1 net item
				// with a non-empty disp_fld replaces the wildcard.
				if (outFields.indexOf("*") > -1 && this.dbMetaSet != null) {
					List<DbMetaInfo> listMeta = this.dbMetaSet
							.getListDbMetaInfo();
					for (int l = 0; l < listMeta.size(); l++) {
						if (((DbMetaInfo) listMeta.get(l)).getType() != 1)
							continue;
						for (int j = 0; j < ((List<DbMetaNet>) ((DbMetaInfo) listMeta
								.get(l)).getNet()).size(); j++) {
							if (((DbMetaNet) ((List<DbMetaNet>) ((DbMetaInfo) listMeta
									.get(l)).getNet()).get(j)).getLayerid() != layerId)
								continue;
							String tDispField = ((DbMetaNet) ((List<DbMetaNet>) ((DbMetaInfo) listMeta
									.get(l)).getNet()).get(j)).getDisp_fld();
							if (tDispField == null || tDispField.length() <= 0)
								continue;
							outFields = ((DbMetaNet) ((List<DbMetaNet>) ((DbMetaInfo) listMeta
									.get(l)).getNet()).get(j)).getDisp_fld();
						}

					}

				}

				// Expands a remaining wildcard to every undotted feature-class field, turning
				// shape into its WKT alias or dropping it when returnGeometry is false.
				if (outFields.indexOf("*") > -1) {
					IFields fds = featureClass.getFields();
					outFields = "";
					for (int j = 0; j < fds.getFieldCount(); j++) {
						IField fd = (Field) fds.getField(j);
						String name = fd.getName();
						if (name.contains("."))
							continue;
						if (name.equalsIgnoreCase("shape")) {
							if (!opt.returnGeometry)
								continue;
							name = "st_astext(shape) shape";
						}
						if (outFields.length() > 0)
							outFields += ",";
						outFields += name;
					}

				}

				// Unlike query(QueryOption), names are only lowercased and filtered for dots. They
				// are not checked against the feature class, so an unknown name fails in the
				// database instead.
				outFields = outFields.toLowerCase();
				String[] arrTemp = outFields.split(",");
				outFields = "";
				for (int ii = 0; ii < arrTemp.length; ii++) {
					if (arrTemp[ii].indexOf(".") > -1)
						continue;
					if (outFields.length() > 0)
						outFields += ",";
					outFields += arrTemp[ii];
				}
				// Adds objectid and the WKT shape column by the same rules as query(QueryOption).
				if (!outFields.toLowerCase().contains("objectid"))
					outFields = "objectid," + outFields;
				if (opt.returnGeometry
						&& outFields
								.contains(shapeFieldName.toLowerCase())
						&& !outFields.contains("st_astext("))
					outFields = outFields.replaceAll(
							"\\b" + shapeFieldName.toLowerCase() + "\\b",
							"st_astext(" + shapeFieldName.toLowerCase() + ") "
									+ shapeFieldName.toLowerCase());
				if ((!outFields.equalsIgnoreCase("*"))
						&& (opt.returnGeometry)
						&& (!outFields.contains(shapeFieldName.toLowerCase())))
					outFields += ",st_astext(" + shapeFieldName + ") "
							+ shapeFieldName;
				// Only each layer's where and the shared geometry filter apply; text and objectIds
				// are passed as empty.
				String filter = constructQueryFilter(featureLayer.getName(),
						featureClass, displayFieldName,
						(String) opt.listWhere.get(i), "", "", opt.geometry,
						opt.geometryType, opt.inSR, opt.spatialRel,
						orderByFields, outFields, 1000);

				String strSql = "select " + outFields + " from "
						+ featureLayer.getName() + " where " + filter;
				DataTable dt = objDb.executeSql(strSql);

				// The row limit is checked per layer, so with three layers and max 5000 the
				// response can hold up to 3 * 999 rows.
				for (int j = 0; (j < dt.getRows().size()) && (j < opt.max); j++) {
					new FeatureInfo();
					FindResponse.ResultInfo res = new FindResponse.ResultInfo();
					res.layerId = layerId;
					res.layerName = featureLayer.getName();
					for (int k = 0; k < dt.getColumns().size(); k++) {
						String name = dt.getColumns().get(k).getColumnName();
						String value = dt.getRows().get(j).getString(name);
						try {
							if (value == null)
								value = "";
							// The geometry type comes from the feature class shape type rather
							// than from the WKT keyword, and the shape column is re-read by name.
							// An EcityException while reading one column skips only that column.
							if ((name.equalsIgnoreCase("shape"))
									&& (opt.returnGeometry)) {
								res.geometryType = MapServerUtil
										.toEsriGeometryTypeResponse(featureClass
												.getShapeType());
								res.geometry = toGeometryResponse(
										dt.getRows().get(j).getString("shape"),
										this.wkid);
							} else {
								AttributeValue attributeValue = new AttributeValue(
										name, value);
								res.attributes.add(attributeValue);
							}
						} catch (EcityException e) {
						}

					}

					queryRet.results.add(res);
				}
			}
		} catch (UnknownHostException e) {
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			throw new HttpException(e.getMessage());
		} catch (Exception e) {
			throw new HttpException(e.getMessage());
		}
		return queryRet;
	}

	/**
	 * Handles adds, updates and deletes in that order, each only when its string is non-empty.
	 * Only the matching result list is copied from each sub-response.
	 */
	public applyEditsResponse applyEditsOfLayer(applyEditsOption opt)
			throws AutomationException, IOException {
		applyEditsResponse response = new applyEditsResponse();

		ILayer layer = mapServer.getLayer(mapServer.getDefaultMapName(),
				opt.layerId);
		FeatureLayer featureLayer = (FeatureLayer) layer;

		String adds = opt.adds;
		String updates = opt.updates;
		String deletes = opt.deletes;

		if (adds != null && adds.length() > 0)
			response.addResults = addFeatures1(featureLayer, adds).addResults;
		if (updates != null && updates.length() > 0)
			response.updateResults = updateFeatures1(featureLayer, updates).updateResults;
		if (deletes != null && deletes.length() > 0)
			response.deleteResults = deleteFeatures1(featureLayer, deletes).deleteResults;

		return response;
	}

	/**
	 * Inserts one row and returns the objectid it assigned. That id is max(objectid) + 1, read
	 * just before the insert; for example, a max of 41 gives 42. Exceptions other than database
	 * errors propagate to the caller.
	 */
	public int append(FeatureLayer featureLayer, List<AttributeValue> attValue,
			IGeometry geometry) throws AutomationException, IOException {
		int objectId = 0;
		featureLayer.getFeatureClass();
		// The geometry is checked before any database handle is created.
		if (geometry == null)
			throw new HttpException("图形信息为空");
		IECityDb objDb = getDb();
		try {
			String tablename = featureLayer.getName();
			String insertField = "";
			String insertValue = "";
			// The shape literal is in the table's own SRID, looked up from the layer name, with
			// tolerance 0 so a point stays a point.
			String shapeVal = getStringSpatial(geometry.getGeometryType(),
					geometry, getSRIDByLayerName(tablename), 0.0D);
			// Attribute keys become column names and every value is sent as a quoted string
			// literal. Dotted names, shape and objectid are skipped. Other names must pass
			// isValidFieldName, or the whole insert fails.
			for (int j = 0; j < attValue.size(); j++) {
				String name = ((AttributeValue) attValue.get(j)).key;
				String value = ((AttributeValue) attValue.get(j)).value == null ? ""
						: ((AttributeValue) attValue.get(j)).value;
				if ((name.contains(".")) || (name.equalsIgnoreCase("shape")))
					continue;
				if (name.equalsIgnoreCase("objectid"))
					continue;
				if (!isValidFieldName(name))
					throw new HttpException("invalid field name: " + name);
				insertField = insertField + name + ",";
				// Single quotes are doubled inside the literal, so it's becomes 'it''s'; a null
				// value becomes ''.
				insertValue = insertValue + "'" + value.replace("'", "''") + "',";
			}

			// Shape always goes last, so the field and value lists stay aligned.
			insertField = insertField + "shape";
			insertValue = insertValue + shapeVal;
			DataTable dt = objDb.executeSql("select max(objectid) from "
					+ tablename);
			if (dt.getRows().size() > 0)
				objectId = dt.getRows().get(0).getInt(0) + 1;
			else
				objectId = 1;
			// Exact objectid keys were skipped above, so the computed id is prepended unless some
			// other field name contains objectid as a substring.
			if (!insertField.toLowerCase().contains("objectid")) {
				insertField = "objectid," + insertField;
				insertValue = objectId + "," + insertValue;
			}
			String strSql = "INSERT INTO " + tablename + " (" + insertField
					+ ") VALUES (" + insertValue + ")";
			objDb.executeSqlNoQuery(strSql);

			return objectId;
		} catch (EcityException e) {
			throw new HttpException(e.getMessage());
		}
	}

	/**
	 * Sets every supplied attribute plus shape on the row with this objectid and returns true once
	 * the statement runs, even if no row matched. geometry must be non-null because its type is
	 * read first. Unlike append, an objectid attribute is not skipped, so it also appears in the
	 * SET list.
	 */
	public boolean update(FeatureLayer featureLayer, int objectId,
			List<AttributeValue> attValue, IGeometry geometry)
			throws AutomationException, IOException {
		boolean bOk = true;
		IECityDb objDb = getDb();
		try {
			String tablename = featureLayer.getName();
			String updateValue = "";
			String shapeVal = getStringSpatial(geometry.getGeometryType(),
					geometry, getSRIDByLayerName(tablename), 0.0D);
			// Attributes go through the same skipping, name check and quote doubling as append,
			// and give pairs such as name='x'.
			for (int j = 0; j < attValue.size(); j++) {
				String name = ((AttributeValue) attValue.get(j)).key;
				String value = ((AttributeValue) attValue.get(j)).value == null ? ""
						: ((AttributeValue) attValue.get(j)).value;
				if ((name.contains("."))
						|| (name.equalsIgnoreCase("shape")))
					continue;
				if (!isValidFieldName(name))
					throw new HttpException("invalid field name: " + name);
				updateValue = updateValue + name + "='" + value.replace("'", "''") + "',";
			}

			// The shape assignment closes the SET list, so the trailing comma left by the loop is
			// consumed here.
			updateValue = updateValue + "shape=" + shapeVal;
			String strSql = "update " + tablename + " set " + updateValue
					+ " where objectid=" + objectId;
			objDb.executeSqlNoQuery(strSql);

			return bOk;
		} catch (EcityException e) {
			throw new HttpException(e.getMessage());
		}
	}

	/**
	 * Deletes the row with this objectid. It returns true whenever the statement runs, regardless
	 * of how many rows it removed.
	 */
	public boolean delete(FeatureLayer featureLayer, int objectId)
			throws AutomationException, IOException {
		boolean bOk = true;
		IECityDb objDb = getDb();
		try {
			String tablename = featureLayer.getName();
			String strSql = "delete from " + tablename + " where objectid="
					+ objectId;
			objDb.executeSqlNoQuery(strSql);

			return bOk;
		} catch (EcityException e) {
			throw new HttpException(e.getMessage());
		}
	}

	/**
	 * Parses a JSON array of objects with geometry and attributes keys and appends each one. A
	 * failed append records its message in that feature's result and processing continues. Invalid
	 * JSON aborts the batch with an HttpException naming the input.
	 */
	private applyEditsResponse addFeatures1(FeatureLayer featureLayer,
			String adds) throws AutomationException, IOException {
		applyEditsResponse response = new applyEditsResponse();
		try {
			JSONArray jsonArr = new JSONArray(adds);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				String geo = jsonObj.getString("geometry");
				String attributes = jsonObj.getString("attributes");
				IGeometry geometry = null;
				// Picks the geometry kind from substrings of the JSON text. For example "rings"
				// gives code 4 (polygon), "paths" gives 3 (polyline), "xmin" gives 5 (envelope),
				// and anything else gives 1 (point). Spatial reference 0 is passed here, and the
				// map's spatial reference is assigned afterwards.
				if (geo.contains("rings"))
					geometry = (IPolygon) MapServerUtil.parseGeometry(geo, 4, 0);
				else if (geo.contains("paths"))
					geometry = (IPolyline) MapServerUtil.parseGeometry(geo, 3,
							0);
				else if (geo.contains("xmin"))
					geometry = (IEnvelope) MapServerUtil.parseGeometry(geo, 5, 0);
				else {
					geometry = (IPoint) MapServerUtil.parseGeometry(geo, 1, 0);
				}
				geometry.setSpatialReferenceByRef(this.map
						.getSpatialReference());
				List<AttributeValue> attValue = ServerBaseUtil
						.parseAttributeValue(attributes);
				int objectid = 0;
				applyEditsResponse.ResultInfo resultInfo = new applyEditsResponse.ResultInfo();
				try {
					objectid = append(featureLayer, attValue, geometry);
				} catch (Exception e) {
					resultInfo.error = new applyEditsResponse.error();
					resultInfo.error.description = e.getMessage();
				}
				resultInfo.objectId = objectid;
				// append either returns an id of at least 1 or throws, so success is true only
				// when the insert went through.
				resultInfo.success = (objectid > 0 ? true : false);
				response.addResults.add(resultInfo);
			}
		} catch (JSONException e) {
			throw new HttpException(adds + " is not json String!");
		}
		return response;
	}

	/**
	 * Same JSON handling as addFeatures1, but the objectid is taken from the attributes, the row
	 * is updated, and a per-row exception is recorded in that row's result.
	 */
	private applyEditsResponse updateFeatures1(FeatureLayer featureLayer,
			String updates) throws AutomationException, IOException {
		applyEditsResponse response = new applyEditsResponse();
		try {
			JSONArray jsonArr = new JSONArray(updates);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				String geo = jsonObj.getString("geometry");
				String attributes = jsonObj.getString("attributes");
				IGeometry geometry = null;
				if (geo.contains("rings"))
					geometry = (IPolygon) MapServerUtil.parseGeometry(geo, 4, 0);
				else if (geo.contains("paths"))
					geometry = (IPolyline) MapServerUtil.parseGeometry(geo, 3,
							0);
				else if (geo.contains("xmin"))
					geometry = (IEnvelope) MapServerUtil.parseGeometry(geo, 5, 0);
				else {
					geometry = (IPoint) MapServerUtil.parseGeometry(geo, 1, 0);
				}
				geometry.setSpatialReferenceByRef(this.map
						.getSpatialReference());
				List<AttributeValue> attValue = ServerBaseUtil
						.parseAttributeValue(attributes);
				int objectid = 0;
				// Uses the first attribute whose key is objectid in any case. A non-numeric value
				// throws NumberFormatException, which is not caught and ends the whole batch.
				for (int j = 0; j < attValue.size(); j++) {
					if (((AttributeValue) attValue.get(j)).key
							.equalsIgnoreCase("objectid")) {
						objectid = Integer.valueOf(
								((AttributeValue) attValue.get(j)).value)
								.intValue();
						break;
					}
				}
				applyEditsResponse.ResultInfo resultInfo = new applyEditsResponse.ResultInfo();
				resultInfo.objectId = objectid;
				// A missing or non-positive objectid produces an error result without touching the
				// database.
				if (objectid > 0) {
					try {
						resultInfo.success = update(featureLayer, objectid,
								attValue, geometry);
					} catch (Exception e) {
						resultInfo.error = new applyEditsResponse.error();
						resultInfo.error.description = e.getMessage();
					}
				} else {
					resultInfo.error = new applyEditsResponse.error();
					resultInfo.error.description = "objectid is 0";
				}
				response.updateResults.add(resultInfo);
			}
		} catch (JSONException e) {
			throw new HttpException(updates + " is not json String!");
		}
		return response;
	}

	/**
	 * Takes a comma-separated id list and deletes each id in turn, recording one result per id.
	 */
	private applyEditsResponse deleteFeatures1(FeatureLayer featureLayer,
			String deletes) throws AutomationException, IOException {
		applyEditsResponse response = new applyEditsResponse();
		// Spaces are removed before splitting, so " 3, 7" gives ids 3 and 7. A non-numeric part
		// throws NumberFormatException out of the whole call.
		deletes = deletes.replace(" ", "");
		String[] ids = deletes.split(",");
		for (int i = 0; i < ids.length; i++) {
			int objectid = Integer.valueOf(ids[i]).intValue();
			applyEditsResponse.ResultInfo resultInfo = new applyEditsResponse.ResultInfo();
			resultInfo.objectId = objectid;
			// Zero or negative ids get an error result and no delete is attempted.
			if (objectid > 0) {
				try {
					resultInfo.success = delete(featureLayer, objectid);
				} catch (Exception e) {
					resultInfo.error = new applyEditsResponse.error();
					resultInfo.error.description = e.getMessage();
				}
			} else {
				resultInfo.error = new applyEditsResponse.error();
				resultInfo.error.description = "objectid is 0";
			}
			response.deleteResults.add(resultInfo);
		}
		return response;
	}

	/**
	 * Builds aggregate SQL from outStatistics and returns one feature per result row, or one per
	 * value range when groupByFieldsForStatistics has the form "field,v1:v2:...".
	 */
	private QueryResponse statisticByDbs(FeatureLayer featureLayer,
			QueryOption opt) throws AutomationException, IOException {
		QueryResponse queryRet = new QueryResponse();
		queryRet.layername = featureLayer.getName();

		IECityDb objDb = getDb();
		String where = opt.where;
		String objectIds = opt.objectIds;
		String geometry = opt.geometry;
		String geometryType = opt.geometryType;
		int inSR = opt.inSR;

		String groupByFieldsForStatistics = opt.groupByFieldsForStatistics;
		String outStatistics = opt.outStatistics;

		// The literal text "null" counts as no grouping.
		if ("null".equals(groupByFieldsForStatistics))
			groupByFieldsForStatistics = "";

		List<String> lstatisticType = new ArrayList<String>();
		List<String> lonStatisticField = new ArrayList<String>();
		List<String> loutStatisticFieldName = new ArrayList<String>();

		// Flattens the JSON-like text instead of parsing it. For example
		// [{"statisticType":"sum","onStatisticField":"len","outStatisticFieldName":"total"}]
		// becomes statisticType:sum;onStatisticField:len;outStatisticFieldName:total, and "},{"
		// between objects becomes "#" before commas turn into ";".
		outStatistics = outStatistics.trim().replace("},{", "#")
				.replace("[", "").replace("]", "").replace("{", "")
				.replace("}", "").replace("\"", "").replace(",", ";");
		String[] arrS = outStatistics.split("#");
		for (int i = 0; i < arrS.length; i++) {
			String[] arrE = arrS[i].split(";");
			for (int j = 0; j < arrE.length; j++) {
				// Entries shorter than five characters are skipped. The three lists are filled
				// independently and are later paired by position, so each object should give all
				// three keys.
				if (arrE[j].length() < 5)
					continue;
				String[] arrD = arrE[j].split(":");
				if (arrD[0].contains("statisticType")) {
					if (arrD.length < 2)
						throw new HttpException("please input statistic type");
					lstatisticType.add(arrD[1]);
				} else if (arrD[0].contains("onStatisticField")) {
					if (arrD.length < 2)
						throw new HttpException("please input statistic field");
					lonStatisticField.add(arrD[1]);
				} else if (arrD[0].contains("outStatisticFieldName")) {
					if (arrD.length < 2)
						throw new HttpException(
								"please input statistic field display name");
					loutStatisticFieldName.add(arrD[1]);
				}
			}
		}

		// One double-typed output field per statistic, named and aliased by its output name. This
		// reads loutStatisticFieldName by the same index, so that list must be at least as long as
		// lstatisticType.
		for (int i = 0; i < lstatisticType.size(); i++) {
			QueryResponse.FieldAliasesInfo alias = new QueryResponse.FieldAliasesInfo();
			FieldInfo field = new FieldInfo();
			alias.fieldname = ((String) loutStatisticFieldName.get(i));
			alias.aliasname = ((String) loutStatisticFieldName.get(i));
			field.alias = ((String) loutStatisticFieldName.get(i));
			field.name = ((String) loutStatisticFieldName.get(i));
			field.type = EsriFieldType.ESRI_FIELD_TYPE_DOUBLE;

			queryRet.fieldAliases.add(alias);
			queryRet.fields.add(field);
		}

		// "field,v1:v2:..." groups the statistics into value ranges of field
		String strGroupField = groupByFieldsForStatistics;
		// statfun 1 covers both the plain and group-by forms, while 2 means range buckets. For
		// example "len,10:20" sets strGroupField to len and the values to [10, 20].
		int statfun = 1;
		List<Double> listStatFunValue = new ArrayList<Double>();
		if (!isEmptyString(groupByFieldsForStatistics)) {
			String[] arrGroup = groupByFieldsForStatistics.split(",");
			if (arrGroup.length > 1) {
				strGroupField = arrGroup[0];
				statfun = 2;
				String[] arrGroup1 = arrGroup[1].split(":");
				for (int i = 0; i < arrGroup1.length; i++)
					listStatFunValue.add(Double.valueOf(arrGroup1[i]));
			}
		}
		try {
			String strSql = "";
			String strField = "";
			// Starting from 1=1 lets every optional clause be appended with " and ".
			String strExp = "1=1";
			String tablename = featureLayer.getName();

			DataTable dt = null;

			if (!isEmptyString(where)) {
				strExp = strExp + " and " + where;
			}

			// checkIds rejects anything other than a comma-separated list of digits.
			if (!isEmptyString(objectIds)) {
				strExp = strExp + " and objectid in (" + checkIds(objectIds) + ")";
			}

			// An unrecognised geometry type silently adds no spatial clause.
			if (!isEmptyString(geometry)) {
				String temp = "";

				int geometryType_in = MapServerUtil.parseEsriGeometryType(geometryType);
				if (geometryType_in >= 1) {
					IGeometry searchShape = MapServerUtil.parseGeometry(
							geometry, geometryType_in, inSR);
					temp = getSpatialExp(1, geometryType_in, searchShape,
							getSRIDByLayerName(tablename), 0.0D);
					strExp = strExp + " and " + temp;
				}

			}

			// The type, the output name and, unless the type is count, the input field must all
			// pass isValidFieldName. For example sum/len/total gives "sum(len) total", and
			// count/any/n gives "count(1) n".
			for (int i = 0; i < lstatisticType.size(); i++) {
				if (!isValidFieldName(lstatisticType.get(i).trim())
						|| !isValidFieldName(loutStatisticFieldName.get(i).trim())
						|| (!lstatisticType.get(i).equalsIgnoreCase("count")
								&& !isValidFieldName(lonStatisticField.get(i).trim())))
					throw new HttpException("invalid statistic parameter");
				if (((String) lstatisticType.get(i))
						.equalsIgnoreCase("count")) {
					strField = strField + "count(1) "
							+ (String) loutStatisticFieldName.get(i);
				} else {
					strField = strField
							+ (String) lstatisticType.get(i)
							+ "("
							+ (String) lonStatisticField
									.get(i)
							+ ") "
							+ (String) loutStatisticFieldName
									.get(i);
				}

				if (i < lstatisticType.size() - 1)
					strField = strField + ",";
			}
			// In range mode only the field before the comma is checked, since the values were
			// already parsed as doubles.
			if (!isEmptyString(strGroupField)
					&& !isValidFieldName(strGroupField.trim()))
				throw new HttpException("invalid statistic parameter");
			// Without grouping, the aggregates come back as a single row over the filtered table.
			if (isEmptyString(groupByFieldsForStatistics)) {
				strSql = "select " + strField + " from " + tablename
						+ " t1 where " + strExp;
			} else if (statfun == 2) {
				// Range mode first reads the group field's max and min over the filtered rows,
				// then runs one aggregate query per range.
				strSql = "select max(" + strGroupField + ") max,min("
						+ strGroupField + ") min" + " from " + tablename
						+ " t1 where " + strExp;
				dt = objDb.executeSql(strSql);
				double max = dt.getRows().get(0).getDouble(0);
				double min = dt.getRows().get(0).getDouble(1);

				// Extends the bounds to cover the data. With values [10, 20], min 3 and max 50,
				// the list becomes [3, 10, 10, 20, 20, 50], and the pairs read below are (3,10),
				// (10,20) and (20,50).
				if (((Double) listStatFunValue.get(0)).doubleValue() > min) {
					listStatFunValue.add(0, listStatFunValue.get(0));
					listStatFunValue.add(0, Double.valueOf(min));
				}
				if (((Double) listStatFunValue
						.get(listStatFunValue.size() - 1)).doubleValue() < max) {
					listStatFunValue.add(listStatFunValue
							.get(listStatFunValue.size() - 1));
					listStatFunValue.add(Double.valueOf(max));
				}
				for (int i = 0; i < listStatFunValue.size() - 1; i += 2) {
					double sValue = ((Double) listStatFunValue.get(i))
							.doubleValue();
					double eValue = ((Double) listStatFunValue.get(i + 1))
							.doubleValue();
					// Each range is widened or shifted by tiny offsets so that a boundary value
					// falls in only one range. The pair (3,10) becomes > 2.9999 and < 10.0001, and
					// (10,20) becomes > 10.0001 and < 20.0002, so a value of exactly 10 counts
					// only in the first range.
					if (i == 0) {
						sValue -= 0.0001D;
						eValue += 0.0001D;
					} else {
						sValue += 0.0001D;
						eValue += 0.0002D;
					}
					String tExp = strExp + " and " + strGroupField + " > "
							+ sValue + " and " + strGroupField + " < " + eValue;
					String tSql = "select " + strField + " from " + tablename
							+ " t1 where " + tExp;
					dt = objDb.executeSql(tSql);
					FeatureInfo fInfo = new FeatureInfo();
					// Labels the range with both Double values, for example "3.0-10.0", followed
					// by the aggregate columns.
					AttributeValue attributeValue = new AttributeValue(
							strGroupField, listStatFunValue.get(i) + "-"
									+ (Double) listStatFunValue.get(i + 1));
					fInfo.attributes.add(attributeValue);
					// The aggregate query returns one row, so each range normally adds a single
					// feature; a read error on one column skips only that column.
					for (int m = 0; m < dt.getRows().size(); m++) {
						for (int k = 0; k < dt.getColumns().size(); k++) {
							String name = dt.getColumns().get(k)
									.getColumnName();
							String value = "";
							try {
								value = dt.getRows().get(m).getString(name);
								if (value == null)
									value = "";
								attributeValue = new AttributeValue(
										name.toLowerCase(), value);
								fInfo.attributes.add(attributeValue);
							} catch (EcityException e) {
							}
						}
						queryRet.features.add(fInfo);
					}
				}
			} else {
				// Group-by mode puts the group column first and orders the output by it.
				strSql = strGroupField + "," + strField;
				strSql = "select " + strSql + " from " + tablename
						+ " t1 where " + strExp + " group by "
						+ strGroupField + " order by " + strGroupField;
			}
			// Runs the SQL built for the plain and group-by forms; range mode has already filled
			// features above.
			if (statfun == 1) {
				dt = objDb.executeSql(strSql);
				for (int m = 0; m < dt.getRows().size(); m++) {
					FeatureInfo fInfo = new FeatureInfo();
					for (int k = 0; k < dt.getColumns().size(); k++) {
						String name = dt.getColumns().get(k).getColumnName();
						String value = "";
						try {
							value = dt.getRows().get(m).getString(name);
							if (value == null)
								value = "";
							AttributeValue attributeValue = new AttributeValue(
									name.toLowerCase(), value);
							fInfo.attributes.add(attributeValue);
						} catch (EcityException e) {
						}
					}
					queryRet.features.add(fInfo);
				}
			}

		} catch (Exception e) {
			throw new HttpException(e.getMessage());
		}
		return queryRet;
	}

	/**
	 * Describes the chosen fields and turns up to 1000 rows into features. Field metadata is taken
	 * from the feature class, so the WKT alias and unknown names never become fields. For the list
	 * form, field order follows outFields.
	 */
	private QueryResponse constructQueryResponse(String displayFieldName,
			com.esri.arcgis.geodatabase.IFeatureClass featureClass,
			String outFields, boolean returnGeometry, DataTable dt)
			throws AutomationException, IOException {
		QueryResponse queryRet = new QueryResponse();
		queryRet.layername = featureClass.getAliasName();
		int max = 1000;
		queryRet.displayFieldName = displayFieldName;
		queryRet.geometryType = MapServerUtil.toEsriGeometryTypeResponse(featureClass.getShapeType());
		queryRet.spatialReference = MapServerUtil.getSpatialReference(this.map.getSpatialReference());

		// Only an outFields of exactly "*" selects the all-fields branch; otherwise each comma
		// part must equal a field name case-insensitively, with no surrounding spaces.
		boolean bAll = outFields.equalsIgnoreCase("*");
		String[] arrOutField = outFields.toLowerCase().split(",");
		IFields fds = featureClass.getFields();
		if (bAll) {
			for (int j = 0; j < fds.getFieldCount(); j++) {
				IField fd = (Field) fds.getField(j);
				String name = fd.getName().toLowerCase();
				if (name.equalsIgnoreCase("shape"))
					continue;
				QueryResponse.FieldAliasesInfo alias = new QueryResponse.FieldAliasesInfo();
				FieldInfo field = new FieldInfo();
				alias.fieldname = fd.getName();
				alias.aliasname = fd.getAliasName();
				field.alias = fd.getAliasName();
				field.name = fd.getName();
				field.type = MapServerUtil.toEsriFieldTypeResponse(fd.getType());
				field.length = fd.getLength();

				queryRet.fieldAliases.add(alias);
				queryRet.fields.add(field);
			}
		} else {
			for (int i = 0; i < arrOutField.length; i++) {
				for (int j = 0; j < fds.getFieldCount(); j++) {
					IField fd = (Field) fds.getField(j);
					String name = fd.getName().toLowerCase();
					if (name.equalsIgnoreCase("shape"))
						continue;
					if (!name.equalsIgnoreCase(arrOutField[i])) {
						continue;
					}
					QueryResponse.FieldAliasesInfo alias = new QueryResponse.FieldAliasesInfo();
					FieldInfo field = new FieldInfo();
					alias.fieldname = fd.getName();
					alias.aliasname = fd.getAliasName();
					field.alias = fd.getAliasName();
					field.name = fd.getName();
					field.type = MapServerUtil.toEsriFieldTypeResponse(fd.getType());
					field.length = fd.getLength();

					queryRet.fieldAliases.add(alias);
					queryRet.fields.add(field);
					break;
				}
			}
		}

		// A row cap of 1000 again, on top of the SQL rownum limit.
		for (int i = 0; (i < dt.getRows().size()) && (i < max); i++) {
			FeatureInfo fInfo = new FeatureInfo();
			try {
				// The WKT is read from the column named shape and tagged with the map's code. A
				// parse failure becomes an HttpException that ends the whole response.
				if (returnGeometry) {
					try {
						fInfo.geometry = toGeometryResponse(dt.getRows().get(i)
								.getString("shape"), this.wkid);
					} catch (Exception e) {
						throw new HttpException(e.getMessage());
					}
				}
				// Attributes are read by the field names collected above. An EcityException stops
				// this row's remaining attributes, but the partly filled feature is still added.
				for (int k = 0; k < queryRet.fields.size(); k++) {
					String name = ((FieldInfo) queryRet.fields.get(k)).name;
					String value = dt.getRows().get(i).getString(name);
					if (value == null)
						value = "";

					AttributeValue attributeValue = new AttributeValue(name,
							value);
					fInfo.attributes.add(attributeValue);
				}
			} catch (EcityException e) {
			}

			queryRet.features.add(fInfo);
		}

		return queryRet;
	}

	/**
	 * Builds the text that follows WHERE, in this order: parenthesised where, spatial predicate,
	 * display-field like text, objectid list, and finally a row cap. For example where "a=1", text
	 * "it's" and max 1000 give (a=1) and name like '%it''s%' and rownum < 1000 when the display
	 * field is name.
	 */
	private String constructQueryFilter(String layerName,
			com.esri.arcgis.geodatabase.IFeatureClass featureClass,
			String displayFieldName, String where, String text,
			String objectIds, String geometry, String geometryType, int inSR,
			String spatialRel, String orderByFields, String outFields, int max)
			throws IOException {
		// A max below 1 falls back to 1000.
		if (max < 1)
			max = 1000;
		// Parentheses keep an OR inside the caller's where from swallowing the clauses appended
		// after it.
		if (!isEmptyString(where))
			where = "(" + where + ")";
		// An unknown type code or an unparseable geometry silently adds no spatial clause.
		if (!isEmptyString(geometry)) {
			int geometryType_in = MapServerUtil.parseEsriGeometryType(geometryType);
			if (geometryType_in >= 1) {
				IGeometry searchShape = MapServerUtil.parseGeometry(geometry,
						geometryType_in, inSR);
				if (searchShape != null) {
					int sqlSrid = getSRIDByLayerName(layerName);
					String sptailWhere = getSpatialExp(1, geometryType_in,
							searchShape, sqlSrid, 0.0D);
					if (isEmptyString(where)) {
						where = sptailWhere;
					} else {
						where = where + " and " + sptailWhere;
					}

				}

			}

		}

		// Matches the text anywhere in the display field, with single quotes doubled.
		if (!isEmptyString(text)) {
			String escapedText = text.replace("'", "''");
			if (isEmptyString(where)) {
				where = displayFieldName + " like '%"
						+ escapedText + "%'";
			} else {
				where = where + " and " + displayFieldName
						+ " like '%" + escapedText + "%'";
			}
		}

		if (!isEmptyString(objectIds)) {
			if (isEmptyString(where)) {
				where = " objectid in (" + checkIds(objectIds)
						+ ")";
			} else {
				where = where + " and  objectid in ("
						+ checkIds(objectIds) + ")";
			}
		}

		// With no conditions at all, 1=1 keeps the SQL valid before the rownum clause is appended.
		if ((where == null) || (where.length() == 0))
			where = "1=1";
		// With ordering, the cap is applied after sorting inside a subquery, and the ORDER BY is
		// repeated at the end. The result is objectid in (select objectid from (select objectid
		// from L where ... ORDER BY f) where rownum < max) ORDER BY f, so callers must put this
		// text last in their statement.
		if (!isEmptyString(orderByFields)) {
			// Accepts comma-separated names made of letters, digits, _, $, # and dots, each
			// optionally followed by asc or desc in any case; "name desc, len" passes and "len(1)"
			// does not.
			if (!orderByFields.trim().matches("(?i)[\\p{L}\\p{N}_$#.]+(\\s+(asc|desc))?(\\s*,\\s*[\\p{L}\\p{N}_$#.]+(\\s+(asc|desc))?)*"))
				throw new HttpException("invalid order by fields");
			where = "objectid in (select objectid from (select objectid from "
					+ layerName + " where " + where + " ORDER BY "
					+ orderByFields + ") where rownum < " + max
					+ ") ORDER BY " + orderByFields;
		} else {
			where = where + " and rownum < " + max;
		}
		return where;
	}

	/**
	 * Only null and zero length count as empty; whitespace-only text counts as present.
	 */
	private boolean isEmptyString(String inStr) {
		if ((inStr == null) || (inStr.length() == 0))
			return true;
		return false;
	}

	/**
	 * Accepts names that start with a letter or underscore and continue with letters, digits, _, $
	 * or #. For example sum and pipe_len pass, while a.b, 1x and count(1) do not.
	 */
	private boolean isValidFieldName(String name) {
		return name != null && name.matches("[\\p{L}_][\\p{L}\\p{N}_$#]*");
	}

	/**
	 * Accepts digits separated by commas with optional spaces, such as "1, 2 ,3", and returns the
	 * text unchanged. Empty text, "1;2" and "-1" throw an HttpException.
	 */
	private String checkIds(String objectIds) {
		if (!objectIds.matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)*"))
			throw new HttpException("invalid objectIds");
		return objectIds;
	}

	/**
	 * Wraps the shape literal in a relation function applied to the shape column. Code 8 maps to
	 * contains, 6 to crosses, 5 to overlaps, 4 to touches, 7 to within, and anything else to the
	 * 1=st_intersects form.
	 */
	private String getSpatialExp(int spatialRel, int geometryType_in,
			IGeometry searchShape, int srid, double tolerance)
			throws AutomationException, IOException {
		String strRel = "1=st_intersects";
		if (spatialRel == 8)
			strRel = "st_contains";
		else if (spatialRel == 6)
			strRel = "st_crosses";
		else if (spatialRel == 5)
			strRel = "st_overlaps";
		else if (spatialRel == 4)
			strRel = "st_touches";
		else if (spatialRel == 7)
			strRel = "st_within";
		String strExp = strRel + "(shape, "
				+ getStringSpatial(geometryType_in, searchShape, srid, tolerance) + ")";
		return strExp;
	}

	/**
	 * Returns st_geometry('wkt', srid) for the given type code: 1 point, 2 multipoint, 3 polyline,
	 * 4 polygon, 5 envelope. The shape must be an instance of the class cast for that code.
	 */
	private String getStringSpatial(int geometryType_in,
			IGeometry searchShape, int srid, double tolerance)
			throws AutomationException, IOException {
		String strGeometry = "st_geometry(";
		int j;
		if (geometryType_in == 1) {
			Point p = (Point) searchShape;
			// With a positive tolerance, a point becomes a closed square of side 2 * tolerance.
			// For example, point (100, 200) with tolerance 6 gives polygon ((94.0 194.0,94.0
			// 206.0,106.0 206.0,106.0 194.0,94.0 194.0)).
			if (tolerance > 1.E-07D) {
				strGeometry = strGeometry + "'polygon ((";

				strGeometry = strGeometry + (p.getX() - tolerance) + " "
						+ (p.getY() - tolerance) + ",";
				strGeometry = strGeometry + (p.getX() - tolerance) + " "
						+ (p.getY() + tolerance) + ",";
				strGeometry = strGeometry + (p.getX() + tolerance) + " "
						+ (p.getY() + tolerance) + ",";
				strGeometry = strGeometry + (p.getX() + tolerance) + " "
						+ (p.getY() - tolerance) + ",";
				strGeometry = strGeometry + (p.getX() - tolerance) + " "
						+ (p.getY() - tolerance);

				strGeometry = strGeometry + "))'," + srid + ")";
			} else {
				strGeometry = strGeometry + "'point(" + p.getX() + " "
						+ p.getY() + ")'," + srid + ")";
			}
		} else if (geometryType_in == 2) {
			// Lists every point in getPoint order, comma separated.
			strGeometry = strGeometry + "'multipoint (";
			Multipoint p = (Multipoint) searchShape;
			for (j = 0; j < p.getPointCount(); j++) {
				strGeometry = strGeometry + p.getPoint(j).getX() + " "
						+ p.getPoint(j).getY();
				if (j < p.getPointCount() - 1) {
					strGeometry = strGeometry + ",";
				}
			}
			strGeometry = strGeometry + ")'," + srid + ")";
		} else if (geometryType_in == 5) {
			// Turns the envelope into a closed five-vertex ring: min/min, min/max, max/max,
			// max/min and back to min/min.
			strGeometry = strGeometry + "'polygon ((";
			Envelope p = (Envelope) searchShape;

			strGeometry = strGeometry + p.getXMin() + " " + p.getYMin() + ",";
			strGeometry = strGeometry + p.getXMin() + " " + p.getYMax() + ",";
			strGeometry = strGeometry + p.getXMax() + " " + p.getYMax() + ",";
			strGeometry = strGeometry + p.getXMax() + " " + p.getYMin() + ",";
			strGeometry = strGeometry + p.getXMin() + " " + p.getYMin();

			strGeometry = strGeometry + "))'," + srid + ")";
		} else if (geometryType_in == 3) {
			// All vertices of every path go into one linestring in getPoint order.
			strGeometry = strGeometry + "'linestring (";
			Polyline p = (Polyline) searchShape;
			for (j = 0; j < p.getPointCount(); j++) {
				strGeometry = strGeometry + p.getPoint(j).getX() + " "
						+ p.getPoint(j).getY();
				if (j < p.getPointCount() - 1) {
					strGeometry = strGeometry + ",";
				}
			}
			strGeometry = strGeometry + ")'," + srid + ")";
		} else if (geometryType_in == 4) {
			// All vertices go into one ring in getPoint order; the ring is closed only if the
			// polygon's own point list repeats its first vertex.
			strGeometry = strGeometry + "'polygon ((";
			Polygon p = (Polygon) searchShape;
			for (j = 0; j < p.getPointCount(); j++) {
				strGeometry = strGeometry + p.getPoint(j).getX() + " "
						+ p.getPoint(j).getY();
				if (j < p.getPointCount() - 1) {
					strGeometry = strGeometry + ",";
				}
			}
			strGeometry = strGeometry + "))'," + srid + ")";
		}
		return strGeometry;
	}

	/**
	 * Creates a new database handle from the stored settings on each call, since none is kept in a
	 * field; factory errors become HttpException.
	 */
	private IECityDb getDb() {
		try {
			return EcityDbFactory.createDb(this.dbtype, this.dburl, this.dbuser,
					this.dbpsw, 1, 1);
		} catch (EcityException e) {
			throw new HttpException(e.getMessage());
		}
	}

	/**
	 * Checks multipoint before point because multipoint contains the word point. Text with no
	 * known keyword defaults to point.
	 */
	private EsriGeometryType getEsriGeometryType(String shape) {
		EsriGeometryType ret = EsriGeometryType.ESRI_GEOMETRY_POINT;
		if (shape.toLowerCase().contains("multipoint"))
			ret = EsriGeometryType.ESRI_GEOMETRY_MULTIPOINT;
		else if (shape.toLowerCase().contains("point"))
			ret = EsriGeometryType.ESRI_GEOMETRY_POINT;
		else if (shape.toLowerCase().contains("linestring"))
			ret = EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
		else if (shape.toLowerCase().contains("polygon"))
			ret = EsriGeometryType.ESRI_GEOMETRY_POLYGON;
		return ret;
	}

	/**
	 * Returns null for null text or text without "(". Otherwise it reads every "x y" pair into one
	 * point list and wraps it by type: the first point for a point, all points for a multipoint,
	 * or a single path or ring for lines and polygons, each tagged with the given wkid.
	 */
	private Geometry toGeometryResponse(String g, int wkid)
			throws AutomationException, IOException {
		if ((g == null) || (g.indexOf("(") < 0))
			return null;

		EsriGeometryType GeometryType = getEsriGeometryType(g);

		// strip the WKT prefix and brackets, leaving "x y, x y, ..."
		g = g.substring(g.indexOf("("));
		// For example POLYGON ((1 2, 3 4, 1 2)) becomes "1 2, 3 4, 1 2" and gives three points;
		// nested parts end up in one list.
		g = g.replace("(", "").replace(")", "").trim();
		List<com.zenbetia.server.response.geometry.Point> listPnt = new ArrayList<com.zenbetia.server.response.geometry.Point>();
		String[] arrPnt = g.split(",");
		for (int i = 0; i < arrPnt.length; i++) {
			String temp = arrPnt[i].trim();
			// Only the first two numbers of each vertex are read, so any further ordinate is
			// ignored.
			String[] arrTemp = temp.split(" ");
			com.zenbetia.server.response.geometry.Point p = new com.zenbetia.server.response.geometry.Point();
			p.setX(Double.valueOf(arrTemp[0]));
			p.setY(Double.valueOf(arrTemp[1]));
			listPnt.add(p);
		}

		if (GeometryType == EsriGeometryType.ESRI_GEOMETRY_POINT) {
			com.zenbetia.server.response.geometry.Point pt = new com.zenbetia.server.response.geometry.Point();
			pt.setX(((com.zenbetia.server.response.geometry.Point) listPnt.get(0))
					.getX());
			pt.setY(((com.zenbetia.server.response.geometry.Point) listPnt.get(0))
					.getY());

			SpatialReference sp = new SpatialReference();
			sp.wkid = wkid;
			pt.setSpatialReference(sp);

			return pt;
		}
		if (GeometryType == EsriGeometryType.ESRI_GEOMETRY_MULTIPOINT) {
			com.zenbetia.server.response.geometry.Multipoint pt = new com.zenbetia.server.response.geometry.Multipoint();
			pt.setPoints(listPnt);
			SpatialReference sp = new SpatialReference();
			sp.wkid = wkid;
			pt.setSpatialReference(sp);
			return pt;
		}
		if (GeometryType == EsriGeometryType.ESRI_GEOMETRY_POLYLINE) {
			com.zenbetia.server.response.geometry.Polyline pl = new com.zenbetia.server.response.geometry.Polyline();
			List<Path> pathArray = new ArrayList<Path>();
			Path path = new Path();
			path.setPointArray(listPnt);
			pathArray.add(path);
			pl.setPaths(pathArray);
			SpatialReference sp = new SpatialReference();
			sp.wkid = wkid;
			pl.setSpatialReference(sp);
			return pl;
		}
		if (GeometryType == EsriGeometryType.ESRI_GEOMETRY_POLYGON) {
			com.zenbetia.server.response.geometry.Polygon pg = new com.zenbetia.server.response.geometry.Polygon();
			List<Ring> pathRing = new ArrayList<Ring>();
			Ring ring = new Ring();
			ring.setPointArray(listPnt);
			pathRing.add(ring);
			pg.setRings(pathRing);
			SpatialReference sp = new SpatialReference();
			sp.wkid = wkid;
			pg.setSpatialReference(sp);
			return pg;
		}

		return null;
	}

	/**
	 * A null list means no filter, so every field is displayed; otherwise the name must match an
	 * entry case-insensitively.
	 */
	private boolean isDispTheField(String fieldName, String[] arrOutField) {
		if (arrOutField == null)
			return true;
		for (int i = 0; i < arrOutField.length; i++) {
			if (fieldName.equalsIgnoreCase(arrOutField[i]))
				return true;
		}
		return false;
	}

	/**
	 * Returns the display list of the first net item, across all metadata entries of any type,
	 * whose minor matches and whose disp_fld is non-empty. minor is prepended so that column
	 * itself stays displayed; for example disp_fld "a,b" gives [minor, a, b]. Returns null when no
	 * item matches.
	 */
	private String[] getDispFldByMinor(int minor) {
		List<DbMetaInfo> listMetaInfo = this.dbMetaSet.getListDbMetaInfo();
		for (int i = 0; i < listMetaInfo.size(); i++) {
			List<DbMetaNet> listNet = ((DbMetaInfo) listMetaInfo.get(i))
					.getNet();
			for (int j = 0; j < listNet.size(); j++) {
				if (((DbMetaNet) listNet.get(j)).getMinor() != minor
						|| ((DbMetaNet) listNet.get(j)).getDisp_fld() == null
						|| ((DbMetaNet) listNet.get(j)).getDisp_fld().length() <= 0)
					continue;
				String[] ret = ("minor," + ((DbMetaNet) listNet.get(j))
						.getDisp_fld()).split(",");
				return ret;
			}
		}

		return null;
	}

	/**
	 * Returns the SRID recorded for the layer's table, or -1 when no row exists. A database error
	 * becomes an HttpException.
	 */
	private int getSRIDByLayerName(String layerName) {
		IECityDb objDb = getDb();
		int srid = -1;
		// Drops an owner prefix and lowercases the name, so gis.PIPE is looked up as pipe.
		if (layerName.indexOf(".") > -1)
			layerName = layerName.substring(layerName.indexOf(".") + 1);
		String strSql = "SELECT srid FROM st_geometry_columns where lower(table_name) = '"
				+ layerName.toLowerCase() + "'";
		try {
			DataTable dt = objDb.executeSql(strSql);
			// The first matching row wins if the table is registered more than once.
			if (dt.getRows().size() > 0)
				srid = dt.getRows().get(0).getInt(0);
			return srid;
		} catch (EcityException e) {
			throw new HttpException(e.getMessage());
		}
	}
}
