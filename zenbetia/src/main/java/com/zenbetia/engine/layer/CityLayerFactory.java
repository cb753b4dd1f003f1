/*
 * Builds a CityLayer from a CityLayerInfo, choosing first by the net and group flags and then by
 * the lower-cased data source type. "file" paths become vector or raster layers by their
 * extension. "postgis" and "sqlserver" strings are split into connection fields and passed to
 * helpers that reuse one DataStore per connection key. Vector styles go through resolveStyle,
 * which tries a keyword, then SLD text, then a default picked by geometry class. Once a layer
 * exists, createLayer copies name and visibility onto it and gives feature layers a query built
 * from the layer filter; a null info, an unknown type or an unlisted file extension returns null.
 */
package com.zenbetia.engine.layer;

import com.zenbetia.engine.carto.DefaultStyleManager;
import com.zenbetia.engine.datasource.DataStoreFactory;
import com.zenbetia.engine.datasource.GridCoverage2DReaderFactory;
import com.zenbetia.engine.util.CharsetUtil;
import com.zenbetia.engine.util.common.PathUtil;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.geotools.coverage.grid.io.AbstractGridCoverage2DReader;
import org.geotools.data.DataStore;
import org.geotools.data.FeatureSource;
import org.geotools.data.Query;
import org.geotools.styling.SLD;
import org.geotools.styling.SLDParser;
import org.geotools.styling.Style;
import org.geotools.styling.StyleFactoryImpl;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.filter.Filter;

public class CityLayerFactory {

	/**
	 * Keyed as "host-port-user-password-database-schema". Nothing in this class removes entries,
	 * so each store lives as long as the factory does.
	 */
	private HashMap<String, DataStore> dataStores;

	public CityLayerFactory() {
		dataStores = new HashMap<String, DataStore>();
	}

	/**
	 * 根据CityLayerInfo创建图层.
	 * 
	 * @param layerInfo
	 *  图层描述信息
	 * 
	 * @param hasDriver
	 *  为true时，数据库图层创建为网络要素图层
	 */
	public CityLayer createLayer(CityLayerInfo layerInfo, boolean hasDriver)
			throws Exception {

		CityLayer layer = null;

		if (layerInfo != null) {
			String dataSourceType = layerInfo.getDataSourceType();
			String dataSource = layerInfo.getDataSource();
			String charset = layerInfo.getCharset();
			String styleText = layerInfo.getStyle();

			if (dataSourceType != null) {
				dataSourceType = dataSourceType.toLowerCase();
			}

			// The net flag is tested before the group flag, so an info with both set becomes a
			// CityNetGroupLayer; hasDriver only matters in the two database branches.
			if (layerInfo.isNet()) {
				layer = new CityNetGroupLayer();
			} else if (layerInfo.isGroup()) {
				layer = new CityGroupLayer();
			} else if ("file".equals(dataSourceType)) {
				final File file = new File(dataSource);
				final String mstyle = styleText;
				final String mcharset = charset;
				CityLayer mayLayer = null;

				// 如果是shp格式的矢量图层
				String lowerFile = file.getName().toLowerCase();
				if (lowerFile.endsWith(".shp") || lowerFile.endsWith(".gml")
						|| lowerFile.endsWith(".xml")) { /* 矢量数据 */
					DataStore datastore = DataStoreFactory
							.getDataStoreFromFile(file, mcharset);
					// Only the first type name in the store is used; other types in the same file
					// are ignored, and a store with no types throws here.
					String typeName = datastore.getTypeNames()[0];
					FeatureSource featureSource = datastore
							.getFeatureSource(typeName);
					Style style;
					// Non-empty style text is resolved against the schema's geometry class; with
					// no style text a simple style is generated from the schema.
					if (mstyle != null && !mstyle.isEmpty()) {
						Class<?> geoType = ((SimpleFeatureType) featureSource.getSchema())
								.getGeometryDescriptor().getType().getBinding();
						style = resolveStyle(mstyle, geoType);
					} else {
						style = SLD.createSimpleStyle(featureSource.getSchema());
					}
					mayLayer = new CityFeatureLayer(featureSource, style);
					
				} else if (lowerFile.endsWith(".jpg")
						|| lowerFile.endsWith(".jpeg")
						|| lowerFile.endsWith(".png")
						|| lowerFile.endsWith(".gif")
						|| lowerFile.endsWith(".tif")
						|| lowerFile.endsWith(".tiff")) { /* 栅格数据 */
					// 暂时不支持栅格数据的修改了。
					AbstractGridCoverage2DReader gridCoverageReader = GridCoverage2DReaderFactory
							.getGridCoverage2DReaderFromFile(file);

					StyleFactoryImpl styleFactory;
					SLDParser sldParser;
					// In the raster branch the style text is read as a file path, not as SLD; only
					// the first style in that file is kept, and a blank path or one that is not an
					// existing file falls back to the default raster style built from the reader.
					String styleFileName = PathUtil
							.fakePathToReal(mstyle);
					Style style = null;
					if (styleFileName != null
							&& !styleFileName.trim().equals("")) {
						File styleFile = new File(styleFileName);
						if (styleFile.exists() && styleFile.isFile()) {
							styleFactory = new StyleFactoryImpl();
							sldParser = new SLDParser(styleFactory, styleFile);
							style = sldParser.readXML()[0];
						}
					}
					if (style == null) {
						style = DefaultStyleManager.getDefaultRasterStyle(gridCoverageReader);
					}
					mayLayer = new CityRasterLayer(gridCoverageReader, style);
					// Raster layers are always marked non-editable here.
					mayLayer.setEditable(false);
				}
				layer = mayLayer;
			} else if ("postgis".equals(dataSourceType)) {
				// dataSource needs at least seven comma-separated fields.
				// "localhost,5432,u,p,gis,public,roads" gives port 5432 and type "roads". Values
				// are not trimmed, and a short list or a non-numeric port throws.
				String[] strs = dataSource.split(",");
				String host = strs[0];
				int port = Integer.parseInt(strs[1]);
				String user = strs[2];
				String password = strs[3];
				String database = strs[4];
				String schema = strs[5];
				String typeName = strs[6];
				String style = styleText;
				layer = createPostgisLayer(host, port, user, password,
						database, schema, typeName, style, hasDriver);
			} else if ("sqlserver".equals(dataSourceType)) {
				String[] strs = dataSource.split(",");
				String host = strs[0];
				int port = Integer.parseInt(strs[1]);
				String user = strs[2];
				String password = strs[3];
				String database = strs[4];
				String schema = strs[5];
				String typeName = strs[6];
				String style = styleText;
				layer = createSqlServerLayer(host, port, user, password,
						database, schema, typeName, style, hasDriver);
			}

			// Visibility drives both selection and setVisibleEx, so a hidden layer also starts
			// unselected.
			if (layer != null) {
				layer.setLayerInfo(layerInfo);
				layer.setTitle(layerInfo.getName());
				layer.setSelected(layerInfo.isVisible());
				layer.setVisibleEx(layerInfo.isVisible());

				if (layer instanceof CityFeatureLayer) { 
					//简单的属性查询
					String sqlFilter = layer.getLayerInfo().getLayerFilter();
					// A non-empty filter string is turned into an attribute Filter by the layer
					// itself; a null or empty one installs Query.ALL so every feature is read.
					if (sqlFilter != null && !sqlFilter.isEmpty()) {
						sqlFilter = layer.getLayerInfo().getLayerFilter();
						Filter filter = ((CityFeatureLayer) layer).generateAttributesFilterEx(sqlFilter);
						Query query = new Query();
						query.setFilter(filter);
						((CityFeatureLayer) layer).setQuery(query);
					} else {
						((CityFeatureLayer) layer).setQuery(Query.ALL);
					}
				}

			}
		}

		return layer;
	}

	/**
	 * Creates a layer with PostgisDataStore
	 */
	private CityLayer createPostgisLayer(String host, int port,
			String user, String password, String database, String schema,
			String typeName, String mayStyle, boolean asNet) throws Exception {

		FeatureSource featureSource;

		// Host "localhost", port 5432, user "u", password "p", database "gis" and schema "public"
		// give the key "localhost-5432-u-p-gis-public". The type name is not part of the key, so
		// tables of one database share the cached store, and the store is cached before the type
		// lookup, so it stays cached even when that lookup fails.
		String dataSourceKey = String.format("%s-%d-%s-%s-%s-%s", host, port,
				user, password, database, schema);
		DataStore datastore = dataStores.get(dataSourceKey);
		if (datastore == null) {
			datastore = DataStoreFactory.getDataStoreFromPostGIS(host, port,
					user, password, database, schema);
			dataStores.put(dataSourceKey, datastore);
		}
		// A failure to open the type yields a CityNullLayer carrying the exception message instead
		// of throwing; errors while creating the store itself still reach the caller.
		try {
			featureSource = datastore.getFeatureSource(typeName);
		} catch (RuntimeException e) {
			e.printStackTrace();
			CityNullLayer nullLayer = new CityNullLayer();
			nullLayer.setErrormsg(e.getMessage());
			return nullLayer;
		} catch (IOException e) {
			e.printStackTrace();
			CityNullLayer nullLayer = new CityNullLayer();
			nullLayer.setErrormsg(e.getMessage());
			return nullLayer;
		}
		Style style;
		if (mayStyle != null && !mayStyle.isEmpty()) {
			Class<?> geoType = ((SimpleFeatureType) featureSource.getSchema())
					.getGeometryDescriptor().getType().getBinding();
			style = resolveStyle(mayStyle, geoType);
		} else {
			style = SLD.createSimpleStyle(featureSource.getSchema());
		}

		// asNet is the hasDriver argument of createLayer.
		CityLayer layer;
		if (asNet)
			layer = new CityNetFeatureLayer(featureSource, style);
		else
			layer = new CityFeatureLayer(featureSource, style);

		return layer;
	}

	/**
	 * Same steps as createPostgisLayer, with the store obtained from SQL Server and cached in the
	 * same map under a key of the same format.
	 */
	private CityLayer createSqlServerLayer(String host, int port,
			String user, String password, String database, String schema,
			String typeName, String mayStyle, boolean asNet) throws Exception {
		FeatureSource featureSource;

		String dataSourceKey = String.format("%s-%d-%s-%s-%s-%s", host, port,
				user, password, database, schema);
		DataStore datastore = dataStores.get(dataSourceKey);
		if (datastore == null) {
			datastore = DataStoreFactory.getDataStoreFromSQLServer(host, port,
					user, password, database, schema);
			dataStores.put(dataSourceKey, datastore);
		}

		// Same fallback as the postgis variant; the message is kept on the null layer.
		try {
			featureSource = datastore.getFeatureSource(typeName);
		} catch (RuntimeException e) {
			e.printStackTrace();
			CityNullLayer nullLayer = new CityNullLayer();
			nullLayer.setErrormsg(e.getMessage());
			return nullLayer;
		} catch (IOException e) {
			e.printStackTrace();
			CityNullLayer nullLayer = new CityNullLayer();
			nullLayer.setErrormsg(e.getMessage());
			return nullLayer;
		}

		Style style;
		if (mayStyle != null && !mayStyle.isEmpty()) {
			Class<?> geoType = ((SimpleFeatureType) featureSource.getSchema())
					.getGeometryDescriptor().getType().getBinding();
			style = resolveStyle(mayStyle, geoType);
		} else {
			style = SLD.createSimpleStyle(featureSource.getSchema());
		}

		CityLayer layer;
		if (asNet)
			layer = new CityNetFeatureLayer(featureSource, style);
		else
			layer = new CityFeatureLayer(featureSource, style);

		return layer;
	}

	/** 解析SLD文件 为Style实例 */
	private static Style parseSldStyle(String styleText) throws Exception {
		// When CharsetUtil.haveGB2312 reports GB2312 content, every "UTF-8" in the text is
		// replaced so the XML declaration matches the GB2312 bytes the parser receives; otherwise
		// the text is encoded as UTF-8.
		String enc = "UTF-8";
		Style style = null;
		StyleFactoryImpl styleFactory;
		boolean isGB = CharsetUtil.haveGB2312(styleText);
		if (isGB) {
			styleText = styleText.replace("UTF-8", "GB2312");
			enc = "GB2312";
		}

		// Any parse failure, including an SLD with no styles where index 0 does not exist, is
		// swallowed and null is returned, which resolveStyle takes as its cue to fall back.
		try {
			ByteArrayInputStream is = new ByteArrayInputStream(styleText.getBytes(enc));
			SLDParser sldParser;
			styleFactory = new StyleFactoryImpl();
			sldParser = new SLDParser(styleFactory, is);
			style = sldParser.readXML()[0];
			return style;
		} catch (Exception e) {
			style = null;
		}

		return style;
	}

	/**
	 * 解析图层样式.
	 */
	private static Style resolveStyle(String mayStyle, Class<?> geoType)
			throws Exception {
		// Keywords match case-insensitively, so "Line" gives the default line style without any
		// parsing.
		String m = "";
		if (mayStyle != null && !"".equals(mayStyle)) {
			m = mayStyle.toLowerCase();
		}

		Style style = null;
		if ("point".equals(m)) {
			style = DefaultStyleManager.getDefaultFeatureStyle("point");
		} else if ("line".equals(m)) {
			style = DefaultStyleManager.getDefaultFeatureStyle("line");
		} else if ("polygon".equals(m)) {
			style = DefaultStyleManager.getDefaultFeatureStyle("polygon");
		}
		if (style != null) {
			return style;
		}

		style = parseSldStyle(mayStyle);
		// The fallback compares the binding for exact equality, so a binding outside the six
		// listed classes matches no case and null is returned.
		if (style == null) {
			if (geoType.equals(Point.class) || geoType.equals(MultiPoint.class)) {
				style = DefaultStyleManager.getDefaultFeatureStyle("point");
			} else if (geoType.equals(LineString.class)
					|| geoType.equals(MultiLineString.class)) {
				style = DefaultStyleManager.getDefaultFeatureStyle("line");
			} else if (geoType.equals(Polygon.class)
					|| geoType.equals(MultiPolygon.class)) {
				style = DefaultStyleManager.getDefaultFeatureStyle("polygon");
			}
		}
		return style;
	}

}
