/*
 * Serves one ArcObjects map document as a map service. Start connects the MapServer, creates cache
 * and output folders and, when dsnLogPsw is non-empty, waits for a background thread to supply
 * ecityWorkspace; loadMapMetadata then builds metadata and exportLayers. Export, identify and find
 * write request settings into the one shared mapDescription before calling the map server, so
 * those settings carry into later requests. Queries and statistics run on feature-class cursors
 * or, for enterprise geodatabases, on SQL query definitions, while database metadata is built
 * lazily and handed to per-call analysis and editing helpers. checkErrorMessage can clear
 * serverAlive, which checkConnection then reports.
 */
package com.zenbetia.server;

import com.zenbetia.analyse.arcgis.ALongLineQuery;
import com.zenbetia.analyse.arcgis.AccidentAnaly;
import com.zenbetia.analyse.arcgis.TransectAnaly;
import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.common.DbMetaGWFL;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.common.DbMetaSet;
import com.zenbetia.define.map.ExportLayer;
import com.zenbetia.define.map.LayerInfo;
import com.zenbetia.define.map.MetadataInfo;
import com.zenbetia.define.map.TileInfo;
import com.zenbetia.define.map.TileLevel;
import com.zenbetia.define.server.option.AccidentOption;
import com.zenbetia.define.server.option.AlongLineQueryOption;
import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.define.server.option.ExportDataOption;
import com.zenbetia.define.server.option.ExportOption;
import com.zenbetia.define.server.option.FindOption;
import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.option.ListQueryOption;
import com.zenbetia.define.server.option.LocDataQueryOption;
import com.zenbetia.define.server.option.PipeGallery3DViewOption;
import com.zenbetia.define.server.option.PipeGalleryTransectOption;
import com.zenbetia.define.server.option.PrintOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.option.TransectOption;
import com.zenbetia.define.server.option.applyEditsOption;
import com.zenbetia.define.server.response.AccidentResponse;
import com.zenbetia.define.server.response.AttachmentEditResponse;
import com.zenbetia.define.server.response.AttachmentsInfoResponse;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.ExportDataResponse;
import com.zenbetia.define.server.response.ExportResponse;
import com.zenbetia.define.server.response.FeatureInfo;
import com.zenbetia.define.server.response.FieldInfo;
import com.zenbetia.define.server.response.FindResponse;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.define.server.response.LayerResponse;
import com.zenbetia.define.server.response.LegendResponse;
import com.zenbetia.define.server.response.MapServerResponse;
import com.zenbetia.define.server.response.PipeGallery3DViewResponse;
import com.zenbetia.define.server.response.PipeGalleryTransectResponse;
import com.zenbetia.define.server.response.QueryResponse;
import com.zenbetia.define.server.response.StatisticAllNetResponse;
import com.zenbetia.define.server.response.StatisticNetResponse;
import com.zenbetia.define.server.response.TransectResponse;
import com.zenbetia.define.server.response.applyEditsResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.arcgis.AttachmentManager;
import com.zenbetia.feature.arcgis.FeatureManager;
import com.zenbetia.map.print.PrintMng;
import com.zenbetia.util.BASE64Encoder;
import com.esri.arcgis.carto.AreaPatch;
import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.carto.FeatureLayerDrawingDescription;
import com.esri.arcgis.carto.IActiveView;
import com.esri.arcgis.carto.ICacheDescriptionInfo;
import com.esri.arcgis.carto.IFDOGraphicsLayer;
import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.IFeatureLayerDefinition;
import com.esri.arcgis.carto.IFeatureLayerProxy;
import com.esri.arcgis.carto.IGeoFeatureLayer;
import com.esri.arcgis.carto.IGroupLayer;
import com.esri.arcgis.carto.IImageDisplay;
import com.esri.arcgis.carto.IImageResult;
import com.esri.arcgis.carto.IImageType;
import com.esri.arcgis.carto.ILODInfo;
import com.esri.arcgis.carto.ILODInfos;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.ILayerDescription;
import com.esri.arcgis.carto.ILayerDescriptions;
import com.esri.arcgis.carto.ILayerResultOptions;
import com.esri.arcgis.carto.IMap;
import com.esri.arcgis.carto.IMapImage;
import com.esri.arcgis.carto.IMapLayerInfo;
import com.esri.arcgis.carto.IMapLayerInfos;
import com.esri.arcgis.carto.IMapServerFindResult;
import com.esri.arcgis.carto.IMapServerFindResults;
import com.esri.arcgis.carto.IMapServerIdentifyResult;
import com.esri.arcgis.carto.IMapServerIdentifyResults;
import com.esri.arcgis.carto.IMapServerInfo;
import com.esri.arcgis.carto.IMapServerLegendClass;
import com.esri.arcgis.carto.IMapServerLegendClasses;
import com.esri.arcgis.carto.IMapServerLegendGroup;
import com.esri.arcgis.carto.IMapServerLegendGroups;
import com.esri.arcgis.carto.IMapServerLegendInfo;
import com.esri.arcgis.carto.IMapServerLegendInfos;
import com.esri.arcgis.carto.IMapServerLegendPatch;
import com.esri.arcgis.carto.IRelateInfo;
import com.esri.arcgis.carto.IRelateInfos;
import com.esri.arcgis.carto.ITileCacheInfo;
import com.esri.arcgis.carto.ITileImageInfo;
import com.esri.arcgis.carto.ImageDescription;
import com.esri.arcgis.carto.ImageDisplay;
import com.esri.arcgis.carto.ImageType;
import com.esri.arcgis.carto.LayerDescription;
import com.esri.arcgis.carto.LayerDescriptions;
import com.esri.arcgis.carto.LayerResultOptions;
import com.esri.arcgis.carto.MapDescription;
import com.esri.arcgis.carto.MapExtent;
import com.esri.arcgis.carto.MapLayerInfo;
import com.esri.arcgis.carto.MapServer;
import com.esri.arcgis.carto.MapServerLegendPatch;
import com.esri.arcgis.carto.MosaicLayer;
import com.esri.arcgis.carto.ServerSymbolOutputOptions;
import com.esri.arcgis.carto.esriImageReturnType;
import com.esri.arcgis.datasourcesGDB.FileGDBWorkspaceFactory;
import com.esri.arcgis.datasourcesGDB.SdeWorkspaceFactory;
import com.esri.arcgis.datasourcesfile.ShapefileWorkspaceFactory;
import com.esri.arcgis.display.RgbColor;
import com.esri.arcgis.geodatabase.Field;
import com.esri.arcgis.geodatabase.GeometryResultOptions;
import com.esri.arcgis.geodatabase.ICursor;
import com.esri.arcgis.geodatabase.ObjectClass;
import com.esri.arcgis.geodatabase.IEnumWorkspaceStatus;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IFeatureWorkspace;
import com.esri.arcgis.geodatabase.IFeatureWorkspaceProxy;
import com.esri.arcgis.geodatabase.IField;
import com.esri.arcgis.geodatabase.IFields;
import com.esri.arcgis.geodatabase.IGeometryResultOptions;
import com.esri.arcgis.geodatabase.IQueryDef2Proxy;
import com.esri.arcgis.geodatabase.IQueryFilter;
import com.esri.arcgis.geodatabase.IQueryFilterDefinition;
import com.esri.arcgis.geodatabase.IRow;
import com.esri.arcgis.geodatabase.ITable;
import com.esri.arcgis.geodatabase.IWorkspaceFactoryStatus;
import com.esri.arcgis.geodatabase.IWorkspaceStatus;
import com.esri.arcgis.geodatabase.QueryFilter;
import com.esri.arcgis.geodatabase.SpatialFilter;
import com.esri.arcgis.geodatabase.Workspace;
import com.esri.arcgis.geodatabase.esriWorkspaceType;
import com.esri.arcgis.geometry.Envelope;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.ISpatialReference;
import com.esri.arcgis.geometry.Polygon;
import com.esri.arcgis.geometry.Polyline;
import com.esri.arcgis.geometry.SpatialReferenceEnvironment;
import com.esri.arcgis.geometry.esriGeometryType;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.Cleaner;
import com.esri.arcgis.system.ILongArray;
import com.esri.arcgis.system.IPropertySet;
import com.esri.arcgis.system.ITimeValue;
import com.esri.arcgis.system.LongArray;
import com.esri.schemas.arcgis._10.EsriFieldType;
import com.esri.schemas.arcgis._10.EsriUnits;
import com.esri.schemas.arcgis._10.HttpException;
import com.esri.schemas.arcgis._10.RelateInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ArcGisServer implements GisServer {
	/**
	 * Created in the constructor and connected to a map document in Start; if creation fails it
	 * stays null, and Start later fails on the connect call and returns false.
	 */
	private MapServer mapServer;
	/**
	 * Server info for the default map, set by loadMapMetadata; its map layer infos supply layer
	 * ids, names and fields to identify, find, getLayer and the workspace and layer-id lookups, so
	 * those need a successful Start first.
	 */
	private IMapServerInfo serverInfo;
	/**
	 * Geodatabase workspace opened by initWorkspace from the first feature layer whose class lies
	 * in a feature dataset, and null when there is none. It serves the M_GWFL table, the
	 * st_geometry_columns lookup, the editing and attachment helpers and one branch of
	 * checkConnection.
	 */
	private Workspace workspace = null;
	/**
	 * Package-private so that the initEcityWorkspace thread started in Start can work with it;
	 * Start fails if it is still null after joining that thread, and while it is null
	 * getDbMetadata returns null.
	 */
	IWorkspace ecityWorkspace = null;
	/**
	 * Built once by loadMapMetadata and handed out by reference from GetMetadataInfo; mapService
	 * copies from it and getLayer reuses its initial extent object.
	 */
	private MetadataInfo metadata;
	/**
	 * The default map description. Export, identify and find write map area, spatial reference,
	 * time and layer descriptions into this one object, so values from one request remain for the
	 * next unless a later request overwrites them.
	 */
	private MapDescription mapDescription;
	/**
	 * Holds one entry per map layer in server order, with its layer description, definition
	 * expression, net name and the visibility flags that request parsing changes; the analysis
	 * helpers and exporters receive this same list.
	 */
	private List<ExportLayer> exportLayers;
	/**
	 * Legend symbols fetched on the first legend call and reused by later calls.
	 */
	private IMapServerLegendInfos legendInfos;

	private String baseDir;
	/**
	 * Cleared by checkErrorMessage when an error message matches a known fatal pattern; nothing
	 * here sets it back to true after construction, so once cleared checkConnection keeps
	 * returning false for this instance.
	 */
	private boolean serverAlive = true;
	private String serverUrl;
	private boolean bDocUse = false;

	@Override
	public boolean isbDocUse() {
		return bDocUse;
	}

	@Override
	public void setbDocUse(boolean bDocUse) {
		this.bDocUse = bDocUse;
	}

	/**
	 * A non-empty value makes Start load the e-city workspace on a separate thread; the value is
	 * read when Start begins.
	 */
	@Override
	public void setDsnLogPsw(String dsnLogPsw) {
		this.dsnLogPsw = dsnLogPsw;

	}

	String dsnLogPsw = "";
	/**
	 * Net names read by loadNetNames; while this is null or empty, getNetName gives every layer an
	 * empty net name.
	 */
	List<String> netNames = null;
	/**
	 * Cache for getDbMetadata, null until the first successful build.
	 */
	private DbMetaSet dbMetaSet = null;

	/**
	 * Creates the unconnected MapServer object and empty layer and metadata holders; connection,
	 * metadata and workspace setup wait for Start. Errors creating the MapServer are printed and
	 * leave mapServer null.
	 */
	public ArcGisServer() {
		exportLayers = new ArrayList<ExportLayer>();
		serverAlive = true;
		setbDocUse(false);
		metadata = new MetadataInfo();
		try {
			this.mapServer = new MapServer();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 读取数据库元数据中类型为4的图层名称
	void loadNetNames() throws EcityException {
		// Replaces the list on every call, so a reload drops names of entries no longer typed 4;
		// the catalogue's order is kept, and it decides which name getNetName tries first.
		netNames = new ArrayList<>();
		List<DbMetaInfo> listOfDbMetaInfo = ecityWorkspace.getMetaManager().getMetas().getListDbMetaInfo();
		for (int i = 0; i < listOfDbMetaInfo.size(); i++) {
			DbMetaInfo info = listOfDbMetaInfo.get(i);
			if (info.getType() == 4) {
				netNames.add(info.getLayername());
			}
		}
	}

	/**
	 * Returns false after printing the stack trace on any exception; steps finished before the
	 * failure, such as the connection or created folders, are not undone.
	 */
	@Override
	public boolean Start(String connection, String outputDir, String url) {
		try {

			Thread initTask = null;
			// With dsnLogPsw set, the workspace thread starts before the connect so both run at
			// the same time; without it, ecityWorkspace is not loaded here and startup continues
			// without it.
			if (!isBlank(dsnLogPsw)) {
				initTask = new Thread(new ServerWorkspaceTask(this), "initEcityWorkspace");
				initTask.start();
			}
			baseDir = outputDir;
			mapServer.connect(connection);
			// Cache and output folders sit under outputDir and are created when missing; a failed
			// mkdirs throws, and the generic catch turns that into a false return.
			String mapCacheDir = baseDir + File.separator + "cache";
			File cacheDir = new File(mapCacheDir);
			if (!cacheDir.exists()) {
				if (!cacheDir.mkdirs()) {
					throw new RuntimeException("Create Cache Directory Fail!");
				}
			}
			mapServer.setPhysicalCacheDirectory(mapCacheDir);

			// Exported images and files are written here; export builds file paths from this
			// folder and public links as serverUrl followed by /output/ and the file name.
			String mapImageDir = baseDir + File.separator + "output";
			File imageDir = new File(mapImageDir);
			if (!imageDir.exists()) {
				if (!imageDir.mkdirs()) {
					throw new RuntimeException("Create Output Directory Fail!");
				}
			}
			mapServer.setPhysicalOutputDirectory(mapImageDir);
			this.serverUrl = url;

			// 图层按网络名归类，须等工作空间读出网络名
			if (initTask != null) {
				initTask.join();
				// A null ecityWorkspace after the join means the thread left it unset, and startup
				// stops before any metadata is read.
				if (ecityWorkspace == null) {
					return false;
				}
			}
			// loadMapMetadata has to run first because it sets serverInfo, which initWorkspace
			// reads to find the feature layers.
			loadMapMetadata();
			initWorkspace();
		} catch (AutomationException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Stops the map server; errors are printed and not reported to the caller, and local state
	 * such as metadata, legends and cached database metadata is kept.
	 */
	@Override
	public void Stop() {
		try {
			this.mapServer.stop();

		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills metadata, serverInfo, mapDescription and exportLayers from the connected map. It
	 * appends to exportLayers and metadata.layers without clearing them, so a second call would
	 * list each layer twice; netNames has to be loaded beforehand for getNetName to classify
	 * layers.
	 */
	private void loadMapMetadata() throws AutomationException, IOException {
		metadata.mapName = mapServer.getDefaultMapName();
		serverInfo = mapServer.getServerInfo(metadata.mapName);
		mapDescription = (MapDescription) serverInfo.getDefaultMapDescription();
		IMap map = mapServer.getMap(metadata.mapName);
		IActiveView activeView = (IActiveView) map;
		metadata.serviceDescription = "e-city mapservice";
		metadata.description = map.getDescription();
		metadata.copyrightText = "HopeMap";
		metadata.capabilities = "Map,Query,Data";
		// documentInfo
		IPropertySet pps = mapServer.getDocumentInfo();

		metadata.documentInfo.Author = (String) pps.getProperty("Author");
		metadata.documentInfo.Category = (String) pps.getProperty("Category");
		metadata.documentInfo.Comments = (String) pps.getProperty("Comments");
		metadata.documentInfo.Keywords = (String) pps.getProperty("Keywords");
		metadata.documentInfo.Subject = (String) pps.getProperty("Subject");
		metadata.documentInfo.Title = (String) pps.getProperty("Title");

		ISpatialReference sr = map.getSpatialReference();
		metadata.spatialReference = MapServerUtil.getSpatialReference(sr);

		IEnvelope env = activeView.getExtent();
		metadata.initialExtent.xmin = env.getXMin();
		metadata.initialExtent.xmax = env.getXMax();
		metadata.initialExtent.ymin = env.getYMin();
		metadata.initialExtent.ymax = env.getYMax();
		// The initial extent gets its own converted spatial reference, and the full extent below
		// shares that same object.
		metadata.initialExtent.spatialReference = MapServerUtil.getSpatialReference(sr);
		env = activeView.getFullExtent();
		metadata.fullExtent.xmin = env.getXMin();
		metadata.fullExtent.xmax = env.getXMax();
		metadata.fullExtent.ymin = env.getYMin();
		metadata.fullExtent.ymax = env.getYMax();
		metadata.fullExtent.spatialReference = metadata.initialExtent.spatialReference;
		metadata.units = map.getMapUnits();
		// tileInfo stays null unless the map has a single fused cache that returns tile cache
		// info; getMapTile checks singleFusedMapCache, and mapService passes tileInfo through as
		// it is.
		metadata.tileInfo = null;
		metadata.singleFusedMapCache = mapServer.hasSingleFusedMapCache(metadata.mapName);
		if (metadata.singleFusedMapCache) {
			ICacheDescriptionInfo cacheDescriptionInfo = mapServer.getCacheDescriptionInfo(metadata.mapName);
			ITileCacheInfo tileCacheInfo = cacheDescriptionInfo.getTileCacheInfo();
			tileCacheInfo = mapServer.getTileCacheInfo(metadata.mapName);
			if (tileCacheInfo == null) {
				metadata.tileInfo = null;
			} else {
				metadata.tileInfo = new TileInfo();
				metadata.tileInfo.rows = tileCacheInfo.getTileRows();
				metadata.tileInfo.cols = tileCacheInfo.getTileCols();
				metadata.tileInfo.dpi = tileCacheInfo.getDpi();
				ITileImageInfo tileImageInfo = mapServer.getTileImageInfo(metadata.mapName);
				metadata.tileInfo.format = tileImageInfo.getFormat();
				metadata.tileInfo.compressionQuality = tileImageInfo.getCompressionQuality();
				IPoint cacheOrigin = tileCacheInfo.getOrigin();
				metadata.tileInfo.origin.x = cacheOrigin.getX();
				metadata.tileInfo.origin.y = cacheOrigin.getY();
				ILODInfos tileCacheLodInfos = tileCacheInfo.getLODInfos();
				// One TileLevel per cached level of detail, added in the cache's order with its
				// level id, resolution and scale.
				for (int i = 0; i < tileCacheLodInfos.getCount(); i++) {
					TileLevel level = new TileLevel();
					ILODInfo lodInfo = tileCacheLodInfos.getElement(i);
					level.level = lodInfo.getLevelID();
					level.resolution = lodInfo.getResolution();
					level.scale = lodInfo.getScale();
					metadata.tileInfo.lods.add(level);
				}
			}
		}
		IMapLayerInfos mapLayerInfos = serverInfo.getMapLayerInfos();
		// Each map layer info yields one ExportLayer and one LayerInfo, appended in the same
		// server order, so position i in exportLayers and in metadata.layers refers to the same
		// layer.
		for (int i = 0; i < mapLayerInfos.getCount(); i++) {
			IMapLayerInfo mapLayerInfo = mapLayerInfos.getElement(i);
			ExportLayer exportLayer = new ExportLayer();
			exportLayer.layerId = mapLayerInfo.getID();
			exportLayer.layerIndex = -1;
			exportLayer.name = mapLayerInfo.getName();
			exportLayer.isGroupLayer = mapLayerInfo.isComposite();
			exportLayer.pLayer = mapServer.getLayer(metadata.mapName, exportLayer.layerId);
			// Definition expressions are read for feature layers; a failure prints the layer name
			// and leaves Expression unset, and getLayer reports that value as the layer's
			// definition expression.
			if (exportLayer.pLayer instanceof IFeatureLayer) {
				try {
					IFeatureLayerDefinition ifld = (IFeatureLayerDefinition) exportLayer.pLayer;
					exportLayer.Expression = ifld.getDefinitionExpression();
				} catch (Exception e) {
					System.out.println(exportLayer.name + "," + exportLayer.pLayer);
					e.printStackTrace();
				}
			}
			// 遍历数据库图层归类
			exportLayer.netName = getNetName(exportLayer);

			boolean visible = true;
			try {
				// Mosaic and group layers count as visible, as does a layer whose visibility query
				// throws; this value is provisional until the layer descriptions further down
				// replace it.
				if (exportLayer.pLayer instanceof MosaicLayer || exportLayer.pLayer instanceof IGroupLayer) {
					visible = true;
				} else {
					visible = exportLayer.pLayer.isVisible();
				}
			} catch (Exception s) {
				visible = true;
			}
			exportLayer.bVisible = visible;

			exportLayer.defaultVisibility = exportLayer.bVisible;
			exportLayers.add(exportLayer);
			LayerInfo layerInfo = new LayerInfo();
			layerInfo.id = mapLayerInfo.getID();
			layerInfo.name = mapLayerInfo.getName();
			layerInfo.parentLayerId = mapLayerInfo.getParentLayerID();
			layerInfo.defaultVisibility = exportLayer.bVisible;
			layerInfo.maxScale = mapLayerInfo.getMaxScale();
			layerInfo.minScale = mapLayerInfo.getMinScale();
			layerInfo.netName = exportLayer.netName;
			// subLayerIds stays null for layers without sublayers, and mapService copies that null
			// through.
			ILongArray subLayers = mapLayerInfo.getSubLayers();
			if (subLayers != null && subLayers.getCount() > 0) {
				layerInfo.subLayerIds = new ArrayList<Integer>();
				for (int j = 0; j < subLayers.getCount(); j++) {
					layerInfo.subLayerIds.add(subLayers.getElement(j));
				}
			}
			metadata.layers.add(layerInfo);
		}
		// Second pass: each layer description is matched to its ExportLayer and LayerInfo by layer
		// id, and its visibility replaces the value read from the layer. Entries with no matching
		// description keep layerDescription null, which the image branch of export skips.
		ILayerDescriptions layerDescs = mapDescription.getLayerDescriptions();
		for (int i = 0; i < layerDescs.getCount(); i++) {
			ILayerDescription layerDesc = layerDescs.getElement(i);
			int layerId = layerDesc.getID();
			for (ExportLayer exportLayer : exportLayers) {
				if (exportLayer.layerId != layerId) {
					continue;
				}
				exportLayer.layerDescription = layerDesc;
				exportLayer.bVisible = layerDesc.isVisible();
				exportLayer.defaultVisibility = exportLayer.bVisible;
				break;
			}
			for (LayerInfo layerInfo : metadata.layers) {
				if (layerInfo.id != layerId) {
					continue;
				}
				layerInfo.defaultVisibility = layerDesc.isVisible();
				break;
			}
		}

	}

	/**
	 * Finds the first name in netNames that the feature class alias ends with or contains, after a
	 * geometry suffix is added. With netNames [GS], a point layer aliased SDE.GS_NOD becomes
	 * sde.gs_nod, the candidate gs_nod matches its end, and GS is returned; an alias holding
	 * gs_nod_del or gs_nod_old without ending in gs_nod is passed over. Non-feature layers,
	 * graphics layers, polygon classes and ArcObjects errors give an empty name.
	 */
	public String getNetName(ExportLayer pExportLayer) {

		String netName = "";
		// 数据库图层列表为空时不做归类
		if (netNames == null || netNames.size() <= 0) {
			return "";
		}

		ILayer pLayer = pExportLayer.pLayer;
		if (pLayer == null || !(pLayer instanceof FeatureLayer))
			return "";

		try {
			IFeatureLayer featureLayer = new IFeatureLayerProxy(pLayer);

			if (featureLayer instanceof IFDOGraphicsLayer) {
				return "";
			}
			// Polygon feature classes get an empty net name before any name is compared.
			if (featureLayer.getFeatureClass().getShapeType() == esriGeometryType.esriGeometryPolygon) { // 判断一些特殊情况

				return "";
			}

			String layerName = featureLayer.getFeatureClass().getAliasName();
			layerName = layerName.toLowerCase();

			// 遍历数据库图层列表，如果某个名称能对应上，表示图层加入此数据库图层了
			for (int i = 0; i < netNames.size(); i++) {
				netName = netNames.get(i);
				String tempName = netName;
				// Geometry types other than point, polyline and line get no suffix, so for them
				// the bare net name is what must appear in the alias.
				if (featureLayer.getFeatureClass().getShapeType() == esriGeometryType.esriGeometryPoint) {
					// 点，图层名称后面加入 _nod，判断是否相同
					tempName += "_nod";
				} else if (featureLayer.getFeatureClass().getShapeType() == esriGeometryType.esriGeometryPolyline) {
					// 线，图层名称后面加入 _lin，判断是否相同
					tempName += "_lin";
				} else if (featureLayer.getFeatureClass().getShapeType() == esriGeometryType.esriGeometryLine) {
					// 线，图层名称后面加入 _lin，判断是否相同
					tempName += "_lin";
				}
				tempName = tempName.toLowerCase();

				// Matching ignores case because both sides are lowercased; an ending match returns
				// at once, while a match in the middle is rejected when the alias also holds the
				// candidate followed by _del or _old.
				if (layerName.endsWith(tempName)) {
					return netName;
				} else if (layerName.contains(tempName)) {
					if (!layerName.contains(tempName + "_del") && !layerName.contains(tempName + "_old")) {
						return netName;
					}
				}

			}

		} catch (AutomationException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return "";
	}

	/**
	 * Opens a new workspace from the connection properties of the first feature layer whose class
	 * sits in a feature dataset, with a factory chosen by workspace type: file-system workspaces
	 * through the shapefile factory, local databases through the file geodatabase factory, and
	 * other types through the SDE factory. Stand-alone feature classes are skipped, so a map made
	 * only of them leaves workspace null.
	 */
	private void initWorkspace() throws AutomationException, IOException {
		IMapLayerInfos mapLayerInfos = serverInfo.getMapLayerInfos();
		for (int i = 0; i < mapLayerInfos.getCount(); i++) {
			IMapLayerInfo mapLayerInfo = mapLayerInfos.getElement(i);
			if (!mapLayerInfo.isFeatureLayer()) {
				continue;
			}
			int layerId = mapLayerInfo.getID();
			FeatureLayer featureLayer = (FeatureLayer) mapServer.getLayer(mapServer.getDefaultMapName(), layerId);
			IFeatureClass featureClass = featureLayer.getFeatureClass();
			if (featureClass.getFeatureDataset() == null) {
				continue;
			}
			com.esri.arcgis.geodatabase.IWorkspace dbWorkspace = featureClass.getFeatureDataset().getWorkspace();
			if (dbWorkspace.getType() == esriWorkspaceType.esriFileSystemWorkspace) {
				ShapefileWorkspaceFactory workspaceFactory = new ShapefileWorkspaceFactory();
				workspace = (Workspace) workspaceFactory.open(dbWorkspace.getConnectionProperties(), 0);
			} else if (dbWorkspace.getType() == esriWorkspaceType.esriLocalDatabaseWorkspace) {
				FileGDBWorkspaceFactory workspaceFactory = new FileGDBWorkspaceFactory();
				workspace = (Workspace) workspaceFactory.open(dbWorkspace.getConnectionProperties(), 0);
			} else {
				SdeWorkspaceFactory workspaceFactory = new SdeWorkspaceFactory();
				workspace = (Workspace) workspaceFactory.open(dbWorkspace.getConnectionProperties(), 0);
			}
			return;
		}

	}

	/**
	 * Returns the shared instance itself, so changes a caller makes to it show up in later
	 * responses.
	 */
	@Override
	public MetadataInfo GetMetadataInfo() {
		return metadata;
	}

	/**
	 * Copies metadata into a new response: layer entries and their sublayer id lists are copied,
	 * while tileInfo and the spatial reference object are shared. Both extents take the map's
	 * spatial reference, and scale ranges are not copied into the layer entries.
	 */
	@Override
	public MapServerResponse mapService() {
		MetadataInfo mi = GetMetadataInfo();
		MapServerResponse resp = new MapServerResponse();
		resp.serviceDescription = mi.serviceDescription;
		resp.mapName = mi.mapName;
		resp.description = mi.description;
		resp.copyrightText = mi.copyrightText;
		for (LayerInfo l : mi.layers) {
			LayerInfo tmp = new LayerInfo();
			tmp.id = l.id;
			tmp.name = l.name;
			tmp.parentLayerId = l.parentLayerId;
			tmp.defaultVisibility = l.defaultVisibility;
			tmp.subLayerIds = null;
			tmp.netName = l.netName;

			if (l.subLayerIds != null) {
				tmp.subLayerIds = new ArrayList<Integer>();
				for (Integer i : l.subLayerIds) {
					tmp.subLayerIds.add(i);
				}
			}
			resp.layers.add(tmp);
		}
		resp.initialExtent.xmin = mi.initialExtent.xmin;
		resp.initialExtent.ymin = mi.initialExtent.ymin;
		resp.initialExtent.xmax = mi.initialExtent.xmax;
		resp.initialExtent.ymax = mi.initialExtent.ymax;
		resp.initialExtent.spatialReference = mi.spatialReference;
		resp.fullExtent.xmin = mi.fullExtent.xmin;
		resp.fullExtent.ymin = mi.fullExtent.ymin;
		resp.fullExtent.xmax = mi.fullExtent.xmax;
		resp.fullExtent.ymax = mi.fullExtent.ymax;
		resp.fullExtent.spatialReference = mi.spatialReference;
		// Map units are kept as an integer code in metadata and converted with EsriUnits.fromValue
		// here.
		resp.units = EsriUnits.fromValue(mi.units);
		resp.spatialReference = mi.spatialReference;
		resp.documentInfo.Title = mi.documentInfo.Title;
		resp.documentInfo.Author = mi.documentInfo.Author;
		resp.documentInfo.Comments = mi.documentInfo.Comments;
		resp.documentInfo.Subject = mi.documentInfo.Subject;
		resp.documentInfo.Category = mi.documentInfo.Category;
		resp.documentInfo.Keywords = mi.documentInfo.Keywords;
		resp.capabilities = mi.capabilities;
		resp.singleFusedMapCache = mi.singleFusedMapCache;
		resp.tileInfo = mi.tileInfo;
		return resp;
	}

	/**
	 * Builds legend entries per metadata layer from legend infos fetched once and cached in
	 * legendInfos. Layers without a legend info are left out, a listed layer can carry an empty
	 * legend when all its labels are skipped, and any exception is printed and returns what was
	 * collected so far.
	 */
	@Override
	public LegendResponse legend() {
		LegendResponse resp = new LegendResponse();
		try {
			IImageType imageType = new ImageType();
			imageType.setFormat(MapServerUtil.getImageFormat("png"));
			imageType.setReturnType(esriImageReturnType.esriImageReturnMimeData);
			if (legendInfos == null) {
				// The first call asks for legends of every metadata layer id as 15 by 15 PNG
				// patches at 96 dpi returned as MIME data; later calls reuse that result.
				ILongArray layerIds = new LongArray();
				for (LayerInfo layerInfo : metadata.layers) {
					layerIds.add(layerInfo.id);
				}
				IMapServerLegendPatch pIMapServerLegendPatch = new MapServerLegendPatch();
				AreaPatch pAreaPatch = new AreaPatch();
				pIMapServerLegendPatch.setAreaPatch(pAreaPatch);
				pIMapServerLegendPatch.setPatchHeight(15.0);
				pIMapServerLegendPatch.setPatchWidth(15.0);
				pIMapServerLegendPatch.setPatchResolution(96.0);
				legendInfos = mapServer.getLegendInfo(metadata.mapName, layerIds, pIMapServerLegendPatch, imageType);
			}

			for (LayerInfo metaLayerInfo : metadata.layers) {
				LegendResponse.LayerInfo layerInfo = new LegendResponse.LayerInfo();
				layerInfo.layerId = metaLayerInfo.id;
				layerInfo.layerName = metaLayerInfo.name;
				// The layer type is the fixed text Feature Layer whatever kind of layer it is.
				layerInfo.layerType = "Feature Layer";
				layerInfo.maxScale = metaLayerInfo.maxScale;
				layerInfo.minScale = metaLayerInfo.minScale;

				IMapServerLegendInfo legendInfo = null;

				for (int i = 0; i < legendInfos.getCount(); i++) {
					IMapServerLegendInfo li = legendInfos.getElement(i);
					if (li.getLayerID() == layerInfo.layerId) {
						legendInfo = li;
						break;
					}
				}

				if (legendInfo != null) {
					IMapServerLegendGroups group = legendInfo.getLegendGroups();
					for (int j = 0; j < group.getCount(); j++) {
						IMapServerLegendGroup pIMapServerLegendGroup = group.getElement(j);
						IMapServerLegendClasses classes = pIMapServerLegendGroup.getClasses();
						for (int k = 0; k < classes.getCount(); k++) {
							IMapServerLegendClass legendClass = classes.getElement(k);
							LegendResponse.LegendInfo legend = new LegendResponse.LegendInfo();
							legend.label = legendClass.getLabel();
							// 跳过形如 <...> 的标签
							if (legend.label.startsWith("<") && legend.label.endsWith(">")) {
								continue;
							}
							IImageResult sImage = legendClass.getSymbolImage();
							byte[] mimeData = sImage.getMimeData();
							legend.height = sImage.getHeight();
							legend.width = sImage.getWidth();
							// Each symbol gets a random UUID as its url and carries the image
							// itself as Base64 text, so no image file is written.
							legend.url = UUID.randomUUID().toString();
							legend.imageData = BASE64Encoder.encode(mimeData);
							layerInfo.legend.add(legend);
						}

					}
					resp.layers.add(layerInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

	// 导出地图图片，或按格式导出shp、dwg数据
	@Override
	public ExportResponse export(ExportOption option) {
		// The extent, spatial references, transparency and layer settings are written into shared
		// state before the format branch, so they also affect later requests. Exceptions of every
		// kind, including the size-limit HttpException thrown below, go through checkErrorMessage
		// and come back as HttpException with the original message.
		try {
			// An all-zero box means no extent was given, and the map's initial extent is used
			// instead; a box with only some zero edges is taken as it is.
			if ((option.xmin == 0) && (option.xmax == 0) && (option.ymin == 0) && (option.ymax == 0)) {
				option.xmin = metadata.initialExtent.xmin;
				option.ymin = metadata.initialExtent.ymin;
				option.xmax = metadata.initialExtent.xmax;
				option.ymax = metadata.initialExtent.ymax;
			}

			// 数据浏览区域
			MapExtent dataMapArea = new MapExtent();
			IEnvelope env = new Envelope();
			env.setXMin(option.xmin);
			env.setXMax(option.xmax);
			env.setYMin(option.ymin);
			env.setYMax(option.ymax);
			// 指定坐标系统未声明，默认为map
			SpatialReferenceEnvironment spatialEnv = new SpatialReferenceEnvironment();
			// An unknown bboxSR is dropped without error and reset to 0, leaving the envelope with
			// no spatial reference of its own.
			if (option.bboxSR > 0) {
				try {
					env.setSpatialReferenceByRef(spatialEnv.createSpatialReference(option.bboxSR));
				} catch (Exception e) {
					option.bboxSR = 0;
				}
			}

			dataMapArea.setExtent(env);
			// The map area and, below, the image spatial reference are written into the shared
			// description and stay there for later requests; an imageSR wkid that cannot be
			// created is ignored and reset to 0.
			mapDescription.setMapArea(dataMapArea);
			// image渲染的的坐标系统
			if (option.imageSR > 0) {
				try {
					ISpatialReference spatialRef = spatialEnv.createSpatialReference(option.imageSR);
					mapDescription.setSpatialReferenceByRef(spatialRef);
				} catch (Exception e) {
					option.imageSR = 0;
				}
			}
			// The transparent colour is near-white 253,253,253 and is set only when the
			// description has none; after that it stays on the shared description, also for
			// requests that do not ask for transparency.
			if (option.transparent && mapDescription.getTransparentColor() == null) {
				RgbColor transparentColor = new RgbColor();
				transparentColor.setRed(253);
				transparentColor.setGreen(253);
				transparentColor.setBlue(253);
				transparentColor.setTransparency((byte) 0xFF);
				mapDescription.setTransparentColor(transparentColor);
			}
			// The layers and layerDefs strings are applied to the shared exportLayers through
			// ServerBaseUtil; the image branch then reads bVisible and layerDef from those
			// entries, and the shp and dwg exporters receive the same list.
			ServerBaseUtil.parseLayers(option.layers, exportLayers);
			ServerBaseUtil.parseLayerDefs(option.layerDefs, exportLayers);

			// 针对shp 作进一步处理
			if (option.format.equalsIgnoreCase("shp")) {
				// Size check before a shp export: the first two cadExtent values are multiplied by
				// 1000 and the third by 1000 squared. With cadExtent 2,1,3 the limits are 2000 by
				// 1000 and an area of 3000000, so a 1500 by 800 box with area 1200000 passes and a
				// box 2500 wide is refused.
				double xlength = env.getXMax() - env.getXMin();
				double ylength = env.getYMax() - env.getYMin();
				String[] values = null;
				if (option.cadExtent != null && option.cadExtent.length() > 0) {
					values = option.cadExtent.split(",");
				} else {
					// 如果不输提参数，默认导出区域长宽及面积都应限制在1公里
					values = "1,1,1".split(",");
				}
				double xmax = Double.valueOf(values[0]) * 1000;
				double ymax = Double.valueOf(values[1]) * 1000;
				double smax = Double.valueOf(values[2]) * 1000 * 1000;
				if (xlength > xmax || ylength > ymax || (xlength * ylength) > smax) {
					throw new HttpException("export shp extent is larger!");
				}
				ExportDataOption param = new ExportDataOption();
				param.format = option.format;
				// The envelope reaches the exporter as xmin,ymin,xmax,ymax text with geometry type
				// esriGeometryEnvelope.
				param.geometry = String.format("%s,%s,%s,%s", option.xmin, option.ymin, option.xmax, option.ymax);
				param.geometryType = "esriGeometryEnvelope";
				param.layers = option.layers;
				param.layerDefs = option.layerDefs;
				param.returnCadData = false;
				param.returnDbData = false;
				param.returnTemplateOnly = false;
				param.returnSymDb = false;
				param.taskname = "exportSHP";
				// ExportData is loaded by reflection, then Init(IWorkspace, MapServer, String) and
				// export(List, ExportDataOption) are called by name; a missing class or method
				// becomes an exception that the catches below turn into HttpException.
				Class<?> exportDataClazz = Class.forName("com.zenbetia.map.export.data.ExportData");
				Object exportData = exportDataClazz.newInstance();

				Method initMethod = exportDataClazz.getMethod("Init", IWorkspace.class, MapServer.class, String.class);
				initMethod.invoke(exportData, this.ecityWorkspace, this.mapServer, this.baseDir);
				Method exportMethod = exportDataClazz.getMethod("export", List.class, ExportDataOption.class);
				ExportDataResponse edResp = (ExportDataResponse) exportMethod
						.invoke(exportData, this.exportLayers, param);
				String fileName = edResp.filePath;
				ExportResponse response = new ExportResponse();
				response.extent.xmin = env.getXMin();
				response.extent.xmax = env.getXMax();
				response.extent.ymin = env.getYMin();
				response.extent.ymax = env.getYMax();
				response.extent.spatialReference.wkid = this.mapServer.getMap(this.mapServer.getDefaultMapName())
						.getSpatialReference().getFactoryCode();
				// filePath joins the physical output directory and the returned name with no
				// separator added, and href points at the same file under serverUrl/output.
				response.filePath = this.mapServer.getPhysicalOutputDirectory() + fileName;
				response.href = serverUrl + "/output/" + fileName;
				return response;
			}
			if (option.format.equalsIgnoreCase("dwg")) {
				// Same size check and the same 1,1,1 defaults as the shp branch.
				double xlength = env.getXMax() - env.getXMin();
				double ylength = env.getYMax() - env.getYMin();
				String[] values = option.cadExtent != null && option.cadExtent.length() > 0
						? (option.cadExtent.split(",")) : "1,1,1".split(",");
				double xmax = Double.valueOf(values[0]) * 1000;
				double ymax = Double.valueOf(values[1]) * 1000;
				double smax = Double.valueOf(values[2]) * 1000 * 1000;
				if (xlength > xmax || ylength > ymax || (xlength * ylength) > smax) {
					throw new HttpException("export dwg extent is larger!");
				} else {
					String fileName = "";

					// The exact case of format picks the exporter: DWG in capitals goes through
					// ExportData with returnCadData set, while other spellings such as dwg go
					// through ExportCAD.exportCAD with the envelope as geometry.
					if (option.format.equals("DWG")) {
						ExportDataOption param = new ExportDataOption();
						param.format = option.format;
						param.geometry = String.format("%s,%s,%s,%s", option.xmin, option.ymin, option.xmax,
								option.ymax);
						param.geometryType = "esriGeometryEnvelope";
						param.layers = option.layers;
						param.layerDefs = option.layerDefs;
						param.returnCadData = true;
						param.returnDbData = false;
						param.returnTemplateOnly = false;
						param.returnSymDb = false;
						param.taskname = "exportCAD";

						Class<?> exportDataClazz = Class.forName("com.zenbetia.map.export.data.ExportData");
						Object exportData = exportDataClazz.newInstance();

						Method initMethod = exportDataClazz.getMethod("Init", IWorkspace.class, MapServer.class,
								String.class);
						initMethod.invoke(exportData, this.ecityWorkspace, this.mapServer, this.baseDir);
						Method exportMethod = exportDataClazz.getMethod("export", List.class, ExportDataOption.class);
						ExportDataResponse edResp = (ExportDataResponse) exportMethod.invoke(exportData,
								this.exportLayers, param);
						fileName = edResp.filePath;

					} else {
						Class<?> exportDataClazz = Class.forName("com.zenbetia.map.export.data.ExportCAD");
						Object exportData = exportDataClazz.newInstance();

						Method initMethod = exportDataClazz.getMethod("Init", MapServer.class, String.class);
						initMethod.invoke(exportData, this.mapServer, this.baseDir);
						Method exportMethod = exportDataClazz.getMethod("exportCAD", List.class, IGeometry.class);

						fileName = (String) exportMethod.invoke(exportData, this.exportLayers,
								(IGeometry) env);

					}

					ExportResponse response = new ExportResponse();
					response.extent.xmin = env.getXMin();
					response.extent.xmax = env.getXMax();
					response.extent.ymin = env.getYMin();
					response.extent.ymax = env.getYMax();
					response.extent.spatialReference.wkid = this.mapServer.getMap(this.mapServer.getDefaultMapName())
							.getSpatialReference().getFactoryCode();
					response.filePath = this.mapServer.getPhysicalOutputDirectory() + fileName;
					response.href = serverUrl + "/output/" + fileName;
					return response;
				}
			} else {// 结果为图像
				// Image branch: a new LayerDescriptions is filled from the exportLayers that have
				// a description, carrying request visibility and, when set, the definition
				// expression, and it replaces the layer list of the shared description.
				LayerDescriptions layerDescs = new LayerDescriptions();
				for (ExportLayer exportLayer : exportLayers) {
					if (exportLayer.layerDescription == null) {
						continue;
					}
					exportLayer.layerDescription.setVisible(exportLayer.bVisible);
					if (exportLayer.layerDef != null) {
						exportLayer.layerDescription.setDefinitionExpression(exportLayer.layerDef);
					}
					layerDescs.add(exportLayer.layerDescription);
				}
				mapDescription.setLayerDescriptions(layerDescs);
				ImageDescription imageDesc = new ImageDescription();
				IImageType imageType = new ImageType();
				imageType.setFormat(MapServerUtil.getImageFormat(option.format));
				// bImageReturnURL chooses between an image file written to the output folder with
				// its URL and the image bytes returned inside the response.
				if (option.bImageReturnURL) {
					imageType.setReturnType(esriImageReturnType.esriImageReturnURL);
				} else {
					imageType.setReturnType(esriImageReturnType.esriImageReturnMimeData);
				}
				imageDesc.setType(imageType);

				IImageDisplay imageDisplay = new ImageDisplay();
				imageDisplay.setDeviceResolution(option.dpi);
				imageDisplay.setHeight(option.imageHeight);
				imageDisplay.setWidth(option.imageWidth);
				imageDesc.setDisplay(imageDisplay);
				IMapImage mapImage = mapServer.exportMapImage(mapDescription, imageDesc);
				// The image and layer description wrappers are released right after the export
				// call; the returned mapImage is still read below.
				imageDesc.release();
				layerDescs.release();
				ExportResponse resp = new ExportResponse();

				resp.extent.xmin = mapImage.getMapExtent().getXMin();
				resp.extent.xmax = mapImage.getMapExtent().getXMax();
				resp.extent.ymin = mapImage.getMapExtent().getYMin();
				resp.extent.ymax = mapImage.getMapExtent().getYMax();
				resp.extent.spatialReference.wkid = mapImage.getMapExtent().getSpatialReference().getFactoryCode();

				resp.scale = mapImage.getMapScale();
				resp.height = mapImage.getHeight();
				resp.width = mapImage.getWidth();
				resp.href = mapImage.getURL();
				resp.data = mapImage.getMimeData();

				// The file name is the text after the last path separator or slash, whichever
				// comes later. On Windows an href ending in dir\x/a1.png has the backslash at 3
				// and the slash at 5, so a1.png is kept and re-rooted under serverUrl/output.
				int idx = resp.href.lastIndexOf(File.separator);
				int tIdx = resp.href.lastIndexOf("/");
				if (tIdx > idx) {
					idx = tIdx;
				}
				String fileName = resp.href.substring(idx + 1);
				resp.filePath = this.mapServer.getPhysicalOutputDirectory() + fileName;
				resp.href = serverUrl + "/output/" + fileName;
				return resp;
			}
		} catch (AutomationException e) {
			checkErrorMessage(e.getMessage());
			e.printStackTrace();
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			checkErrorMessage(e.getMessage());
			e.printStackTrace();
			throw new HttpException(e.getMessage());
		} catch (Exception e) {
			checkErrorMessage(e.getMessage());
			e.printStackTrace();
			throw new HttpException(e.getMessage());
		}

	}

	/**
	 * Identifies features under a geometry using the image extent, size and dpi given, and returns
	 * null rather than throwing when the geometry type, geometry text or time value cannot be
	 * used. Other exceptions, including a shape that cannot be read, go through checkErrorMessage
	 * and are rethrown as HttpException with CODE_RUNERROR.
	 */
	@Override
	public IdentifyResponse identify(IdentifyOption option) {
		try {
			int geometryType = MapServerUtil.parseEsriGeometryType(option.geometryType);
			if (geometryType <= 0) {
				return null;
			}
			if (option.geometry == null || option.geometry.length() <= 0) {
				return null;
			}
			IGeometry geo = MapServerUtil.parseGeometry(option.geometry, geometryType, option.sr);
			if (geo == null) {
				return null;
			}

			LongArray layers = new LongArray();
			// parseLayers_identify fills layers with the requested ids and returns the layer
			// option handed to the map server's identify.
			int layerOption = MapServerUtil.parseLayers_identify(option.layers, layers);
			ServerBaseUtil.parseLayerDefs(option.layerDefs, exportLayers);
			ILayerDescriptions layerDescs = new LayerDescriptions();
			// Layer descriptions are reset to their default visibility, not to a visibility set by
			// an earlier export, and the result options created here stay attached to each
			// description for later calls.
			for (ExportLayer exportLayer : exportLayers) {
				exportLayer.layerDescription.setVisible(exportLayer.defaultVisibility);
				if (exportLayer.layerDef != null) {
					exportLayer.layerDescription.setDefinitionExpression(exportLayer.layerDef);
				}
				LayerDescription layerDescription = (LayerDescription) exportLayer.layerDescription;
				ILayerResultOptions ilayerResultOptions = layerDescription.getLayerResultOptions();
				if (ilayerResultOptions == null) {
					ilayerResultOptions = new LayerResultOptions();
					layerDescription.setLayerResultOptionsByRef(ilayerResultOptions);
				}
				if (!option.returnGeometry) {
					ilayerResultOptions.setIncludeGeometry(false);
				}
				// A positive maxAllowableOffset turns on geometry generalisation with that offset
				// for every layer description.
				if (option.maxAllowableOffset > 0) {
					IGeometryResultOptions options = ilayerResultOptions.getGeometryResultOptions();
					if (options == null) {
						options = new GeometryResultOptions();
						ilayerResultOptions.setGeometryResultOptionsByRef(options);
					}
					options.setGeneralizeGeometries(true);
					options.setMaximumAllowableOffset(option.maxAllowableOffset);
				}
				layerDescs.add(exportLayer.layerDescription);
			}
			mapDescription.setLayerDescriptions(layerDescs);
			// The map extent together with the display width, height and dpi gives the map server
			// the screen scale that the pixel tolerance depends on.
			MapExtent mapExtent = new MapExtent();
			IEnvelope env = new Envelope();
			env.setXMin(option.xmin);
			env.setXMax(option.xmax);
			env.setYMin(option.ymin);
			env.setYMax(option.ymax);
			// 指定的坐标系统与service不一致需要作处理,未声明，默认为map
			SpatialReferenceEnvironment spatialEnv = new SpatialReferenceEnvironment();
			// Unlike export, an sr that cannot be created is not caught here and ends the call
			// with an HttpException.
			if (option.sr > 0) {
				env.setSpatialReferenceByRef(spatialEnv.createSpatialReference(option.sr));
			}
			mapExtent.setExtent(env);
			mapDescription.setMapArea(mapExtent);

			// An unreadable time value makes identify return null; a null time leaves any time
			// value already on the shared description in place.
			ITimeValue time = null;
			try {
				time = MapServerUtil.parseTimeValue(option.time);
			} catch (Exception e) {
				return null;
			}
			if (time != null) {
				mapDescription.setTimeValueByRef(time);
			}

			ImageDisplay display = new ImageDisplay();
			display.setWidth(option.imageWidth);
			display.setHeight(option.imageHeight);
			display.setDeviceResolution(option.dpi);
			IMapServerIdentifyResults results = mapServer.identify(mapDescription, display, geo, option.tolerance,
					layerOption, layers);
			IdentifyResponse response = new IdentifyResponse();
			if (results == null) {
				return response;
			}
			IMapLayerInfos mapLayerInfos = serverInfo.getMapLayerInfos();
			for (int i = 0; i < results.getCount(); i++) {
				IMapServerIdentifyResult result = results.getElement(i);
				IdentifyResponse.ResultInfo resultInfo = new IdentifyResponse.ResultInfo();
				resultInfo.layerId = result.getLayerID();
				MapLayerInfo mapLayerInfo = (MapLayerInfo) MapServerUtil.getLayerInfoById(mapLayerInfos,
						resultInfo.layerId);
				resultInfo.layerName = mapLayerInfo.getName();
				resultInfo.value = result.getName();
				resultInfo.displayFieldName = MapServerUtil.getFieldAlias(mapLayerInfo.getDisplayField(), mapLayerInfo);
				IPropertySet featureProperties = result.getProperties();
				int propertyCounts = featureProperties.getCount();
				Object[] propertyKeysContainer = null;
				Object[] propertyValuesContainer = null;
				// getAllProperties fills element 0 of each one-element array with the real key and
				// value arrays; with no properties both stay null and the loops below do not run.
				if (propertyCounts > 0) {
					propertyKeysContainer = new Object[1];
					propertyValuesContainer = new Object[1];
					featureProperties.getAllProperties(propertyKeysContainer, propertyValuesContainer);
				}
				Object[] propertyKeysRef = propertyCounts > 0 ? (Object[]) propertyKeysContainer[0] : null;
				Object[] propertyValuesRef = propertyCounts > 0 ? (Object[]) propertyValuesContainer[0] : null;

				String[] outputFields = new String[propertyCounts];
				for (int j = 0; j < propertyCounts; j++) {
					String key = (String) propertyKeysRef[j];
					key.equalsIgnoreCase("minor");
					outputFields[j] = key;
				}
				for (int j = 0; j < propertyCounts; j++) {
					String key = (String) propertyKeysRef[j];
					// Property values are cast to String, and a null value becomes an empty
					// string.
					String value = propertyValuesRef[j] == null ? "" : (String) propertyValuesRef[j];
					if (!containsField(key, outputFields)) {
						continue;
					}
					AttributeValue attr = new AttributeValue(key, value);
					resultInfo.attributes.add(attr);
				}
				if (!option.returnGeometry) {
					resultInfo.geometry = null;
					resultInfo.geometryType = null;
				} else {
					IGeometry shape = null;
					// A failing getShape becomes an HttpException with message restartserver; once
					// it reaches the catch below, checkErrorMessage matches that text and marks
					// the server as not alive.
					try {
						shape = result.getShape();
					} catch (Exception e) {
						throw new HttpException("restartserver");
					}
					resultInfo.geometryType = MapServerUtil.toEsriGeometryTypeResponse(shape.getGeometryType());
					resultInfo.geometry = MapServerUtil.toGeometryResponse(shape);
				}
				response.results.add(resultInfo);
			}
			return response;
		} catch (AutomationException e) {
			checkErrorMessage(e.getMessage());
			e.printStackTrace();
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
		} catch (IOException e) {
			checkErrorMessage(e.getMessage());
			e.printStackTrace();
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
		} catch (HttpException e) {
			checkErrorMessage(e.getMessage());
			e.printStackTrace();
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
		} catch (Exception e) {
			checkErrorMessage(e.getMessage());
			e.printStackTrace();
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
		}
	}

	/**
	 * Finds features whose fields match searchText in the listed layers. Layer ids that do not
	 * parse are skipped, so 3,a,5 searches layers 3 and 5. Layer descriptions are prepared as in
	 * identify, with default visibility and the request's result options, before the map server's
	 * find runs.
	 */
	@Override
	public FindResponse find(FindOption option) {
		try {
			String[] layerIds = option.layers.split(",");
			int layerSize = layerIds.length;
			ILongArray layers = new LongArray();
			for (int j = 0; j < layerSize; j++) {
				String layerIdStr = layerIds[j];
				try {
					int layerId = Integer.parseInt(layerIdStr);
					layers.add(layerId);
				} catch (Exception e) {
				}

			}
			ServerBaseUtil.parseLayerDefs(option.layerDefs, exportLayers);
			ILayerDescriptions layerDescs = new LayerDescriptions();
			for (ExportLayer exportLayer : exportLayers) {
				exportLayer.layerDescription.setVisible(exportLayer.defaultVisibility);
				if (exportLayer.layerDef != null) {
					exportLayer.layerDescription.setDefinitionExpression(exportLayer.layerDef);
				}
				LayerDescription layerDescription = (LayerDescription) exportLayer.layerDescription;
				ILayerResultOptions ilayerResultOptions = layerDescription.getLayerResultOptions();
				if (ilayerResultOptions == null) {
					ilayerResultOptions = new LayerResultOptions();
					layerDescription.setLayerResultOptionsByRef(ilayerResultOptions);
				}
				if (!option.returnGeometry) {
					ilayerResultOptions.setIncludeGeometry(false);
				}
				if (option.maxAllowableOffset > 0) {
					IGeometryResultOptions options = ilayerResultOptions.getGeometryResultOptions();
					if (options == null) {
						options = new GeometryResultOptions();
						ilayerResultOptions.setGeometryResultOptionsByRef(options);
					}
					options.setGeneralizeGeometries(true);
					options.setMaximumAllowableOffset(option.maxAllowableOffset);
				}
				layerDescs.add(exportLayer.layerDescription);
			}
			mapDescription.setLayerDescriptions(layerDescs);
			ImageDisplay display = new ImageDisplay();
			IMapServerFindResults results = mapServer.find(mapDescription, display, option.searchText, option.contains,
					option.searchFields, -1, layers);
			FindResponse response = new FindResponse();
			if (results == null) {
				return response;
			}
			IMapLayerInfos mapLayerInfos = serverInfo.getMapLayerInfos();
			for (int i = 0; i < results.getCount(); i++) {
				IMapServerFindResult result = results.getElement(i);
				FindResponse.ResultInfo resultInfo = new FindResponse.ResultInfo();
				resultInfo.layerId = result.getLayerID();
				MapLayerInfo mapLayerInfo = (MapLayerInfo) MapServerUtil.getLayerInfoById(mapLayerInfos,
						resultInfo.layerId);
				resultInfo.layerName = mapLayerInfo.getName();
				resultInfo.value = result.getValue();
				resultInfo.displayFieldName = MapServerUtil.getFieldAlias(mapLayerInfo.getDisplayField(), mapLayerInfo);
				resultInfo.foundFieldName = result.getFieldName();

				IPropertySet featureProperties = result.getFeatureProperties();
				int propertyCounts = featureProperties.getCount();
				Object[] propertyKeysContainer = null;
				Object[] propertyValuesContainer = null;
				if (propertyCounts > 0) {
					propertyKeysContainer = new Object[1];
					propertyValuesContainer = new Object[1];
					featureProperties.getAllProperties(propertyKeysContainer, propertyValuesContainer);
				}
				Object[] propertyKeysRef = propertyCounts > 0 ? (Object[]) propertyKeysContainer[0] : null;
				Object[] propertyValuesRef = propertyCounts > 0 ? (Object[]) propertyValuesContainer[0] : null;
				for (int j = 0; j < propertyCounts; j++) {
					String key = (String) propertyKeysRef[j];
					// Values are cast to String as they come; unlike identify, a null value stays
					// null in the attribute.
					String value = (String) propertyValuesRef[j];
					AttributeValue attr = new AttributeValue(key, value);
					resultInfo.attributes.add(attr);
				}
				if (!option.returnGeometry) {
					resultInfo.geometry = null;
					resultInfo.geometryType = null;
				} else {
					IGeometry shape = result.getFeatureShape();
					resultInfo.geometryType = MapServerUtil.toEsriGeometryTypeResponse(shape.getGeometryType());
					resultInfo.geometry = MapServerUtil.toGeometryResponse(shape);
				}
				response.results.add(resultInfo);
			}
			return response;
		} catch (AutomationException e) {
			checkErrorMessage(e.getMessage());
			e.printStackTrace();
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			checkErrorMessage(e.getMessage());
			e.printStackTrace();
			throw new HttpException(e.getMessage());
		} catch (Exception e) {
			checkErrorMessage(e.getMessage());
			e.printStackTrace();
			throw new HttpException(e.getMessage());
		}
	}

	/**
	 * Describes one layer from its MapLayerInfo and ExportLayer: visibility and definition come
	 * from the ExportLayer, the extent is the map's initial extent object shared with metadata,
	 * and capabilities are fixed text. AutomationException and IOException go through
	 * checkErrorMessage and are rethrown as HttpException; other exceptions pass through
	 * unchanged.
	 */
	@Override
	public LayerResponse getLayer(int layerId) {
		LayerResponse resp = new LayerResponse();
		try {
			ILayer pLayer = mapServer.getLayer(metadata.mapName, layerId);
			IMapLayerInfos mapLayerInfos = serverInfo.getMapLayerInfos();
			MapLayerInfo mapLayerInfo = (MapLayerInfo) MapServerUtil.getLayerInfoById(mapLayerInfos, layerId);
			ExportLayer exportLayer = ServerBaseUtil.getLayerDescById(exportLayers, layerId);
			resp.id = layerId;
			resp.copyrightText = mapLayerInfo.getCopyrightText();
			resp.defaultVisibility = exportLayer.defaultVisibility;
			resp.definitionExpression = exportLayer.Expression;
			resp.capabilities = "Map,Query,Data";

			resp.description = mapLayerInfo.getDescription();
			resp.displayField = mapLayerInfo.getDisplayField();
			resp.hasAttachments = mapLayerInfo.isHasAttachments();
			resp.htmlPopupType = MapServerUtil.toEsriServerHTMLPopupType(mapLayerInfo.getHTMLPopupType());
			resp.maxScale = mapLayerInfo.getMaxScale();
			resp.minScale = mapLayerInfo.getMinScale();
			resp.name = mapLayerInfo.getName();
			resp.type = mapLayerInfo.getType();
			resp.extent = metadata.initialExtent;
			int parentLayerId = mapLayerInfo.getParentLayerID();
			// A negative parent id marks a top-level layer, which is reported with an empty parent
			// name.
			MapLayerInfo parentLayerInfo = parentLayerId < 0 ? null
					: (MapLayerInfo) MapServerUtil.getLayerInfoById(mapLayerInfos, parentLayerId);
			resp.parentLayer = new LayerResponse.gLayerInfo(parentLayerId,
					parentLayerInfo == null ? "" : parentLayerInfo.getName());

			ILongArray longArray = mapLayerInfo.getSubLayers();
			if (longArray != null) {
				for (int i = 0; i < longArray.getCount(); i++) {
					MapLayerInfo mapSubLayerInfo = (MapLayerInfo) MapServerUtil.getLayerInfoById(mapLayerInfos,
							longArray.getElement(i));
					resp.subLayers.add(new LayerResponse.gLayerInfo(mapSubLayerInfo.getID(), mapSubLayerInfo.getName()));
				}
			}
			IRelateInfos relateInfos = mapLayerInfo.getRelateInfos();
			if (relateInfos != null) {
				for (int i = 0; i < relateInfos.getCount(); i++) {
					IRelateInfo relateInfo = relateInfos.getElement(i);
					RelateInfo info = new RelateInfo();
					info.setName(relateInfo.getName());
					info.setRelatedTableID(relateInfo.getRelatedTableID());
					info.setRelationshipID(relateInfo.getRelationshipID());
					resp.relationships.add(info);
				}
			}

			resp.typeIdField = "";
			resp.types = "";
			IFields gfields = mapLayerInfo.getFields();
			// Fields named shape, in any letter case, are left out of the field list.
			for (int i = 0; i < gfields.getFieldCount(); i++) {
				Field gfield = (Field) gfields.getField(i);
				if (gfield.getName().equalsIgnoreCase("shape")) {
					continue;
				}
				FieldInfo field = new FieldInfo();
				field.alias = gfield.getAliasName();
				field.name = gfield.getName();
				field.type = MapServerUtil.toEsriFieldTypeResponse(gfield.getType());
				field.length = gfield.getLength();
				resp.fields.add(field);
			}

			mapLayerInfo.isSupportsTime();

			// Drawing info is added only for feature layers that have a layer drawing description,
			// using the first element of the default drawing descriptions fetched for this single
			// layer id.
			if (mapLayerInfo.isFeatureLayer()) {
				FeatureLayer fl = (FeatureLayer) pLayer;
				if (mapLayerInfo.isHasLayerDrawingDescription()) {
					ILongArray layerIds = new LongArray();
					ServerSymbolOutputOptions options = new ServerSymbolOutputOptions();
					layerIds.add(layerId);
					options.setPictureOutputType(1);
					FeatureLayerDrawingDescription fdsd = (FeatureLayerDrawingDescription) (Object) mapServer
							.getDefaultLayerDrawingDescriptions(metadata.mapName, layerIds, options).getElement(0);
					resp.drawingInfo = MapServerUtil.toFeatureLayerDrawingDes(fdsd, (IGeoFeatureLayer) pLayer);
				}
				resp.geometryType = MapServerUtil.toEsriGeometryTypeResponse(fl.getFeatureClass().getShapeType());
			}
			return resp;
		} catch (AutomationException e) {
			checkErrorMessage(e.getMessage());
			e.printStackTrace();
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			checkErrorMessage(e.getMessage());
			e.printStackTrace();
			throw new HttpException(e.getMessage());
		}
	}

	/**
	 * Returns the cached tile bytes for a level, row and column, or null when the map has no
	 * single fused cache or the map server call fails.
	 */
	@Override
	public byte[] getMapTile(int level, int row, int col) {
		if (!metadata.singleFusedMapCache) {
			return null;
		}

		byte[] imageBytes = null;
		try {
			imageBytes = mapServer.getMapTile(metadata.mapName, level, row, col);
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imageBytes;
	}

	// 复合查询
	@Override
	public FindResponse query(ListQueryOption option) {
		// Runs one query per entry of listLayerId, taking where, outFields and orderByFields from
		// the lists at the same index, and gathers all results into one FindResponse. The other
		// lists must be at least as long as listLayerId; a shorter one throws
		// IndexOutOfBoundsException, which is not turned into HttpException.
		FindResponse queryResponse = new FindResponse();

		// max is one budget shared by all layers: 1 or less becomes 5000, and each returned
		// feature uses one unit. With max 2 and a first layer of three features, two are returned,
		// max ends at -1, and later layers add none.
		if (option.max <= 1) {
			option.max = 5000;
		}
		try {
			String mapName = metadata.mapName;
			for (int i = 0; i < option.listLayerId.size(); i++) {
				int layerId = option.listLayerId.get(i);
				String orderByFields = option.listOrderByFields.get(i);
				String outFields = option.listOutFields.get(i);

				FeatureLayer layer = (FeatureLayer) mapServer.getLayer(mapName, layerId);
				IFeatureClass ifc = layer.getFeatureClass();
				String displayField = layer.getDisplayField();
				boolean bIncludeGeometry = option.returnGeometry;
				String shapeFieldName = ifc.getShapeFieldName();
				outFields.indexOf("*");
				if (!outFields.equalsIgnoreCase("*")) {
					// When geometry is wanted and a field list is given, the shape field is
					// appended unless its name already appears in the text; the test is a
					// substring match.
					if (bIncludeGeometry && (!outFields.contains(shapeFieldName))) {
						outFields = outFields + "," + shapeFieldName;
					}
				}
				// No text and no object ids are passed, so each layer's where clause, the shared
				// geometry filter and the ordering decide the rows.
				IQueryFilter filter = buildQueryFilter(ifc, displayField, option.listWhere.get(i), "", "",
						option.geometry, option.geometryType, option.inSR, option.spatialRel, orderByFields, outFields);
				// The cursor is recycling, so each feature's values are copied into strings before
				// nextFeature is called again; the cursor is released after each layer.
				IFeatureCursor cursor = ifc.search(filter, true);

				boolean returnAllFields = outFields.equalsIgnoreCase("*");
				String[] outputFields = outFields.split(",");
				IFields fields = ifc.getFields();

				IFeature feature = cursor.nextFeature();
				while (feature != null && option.max-- > 0) {
					FindResponse.ResultInfo resultInfo = new FindResponse.ResultInfo();
					resultInfo.layerId = layerId;
					resultInfo.layerName = layer.getName();
					if (option.returnGeometry) {
						resultInfo.geometryType = MapServerUtil.toEsriGeometryTypeResponse(ifc.getShapeType());
						resultInfo.geometry = MapServerUtil.toGeometryResponse(feature.getShape());
					}
					for (int j = 0; j < fields.getFieldCount(); j++) {
						String fieldName = fields.getField(j).getName();
						// Fields named shape are skipped by name whatever the class's shape field
						// is called, since the geometry is returned separately.
						if (fieldName.equalsIgnoreCase("shape")) {
							continue;
						}
						if (!returnAllFields && !containsField(fieldName, outputFields)) {
							continue;
						}
						Object obj = feature.getValue(j);
						String value = obj == null ? "" : obj.toString();
						AttributeValue attr = new AttributeValue(fieldName, value);
						resultInfo.attributes.add(attr);
					}
					queryResponse.results.add(resultInfo);
					feature = cursor.nextFeature();
				}
				Cleaner.release(cursor);
			}
		} catch (UnknownHostException e) {
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			throw new HttpException(e.getMessage());
		}
		return queryResponse;
	}

	/**
	 * Returns object ids of matching features, asking only for the OID field and stopping after
	 * 100000 ids. Ids are read as Integer, and IOExceptions become HttpException.
	 */
	@Override
	public List<Integer> queryIds(QueryOption option) {
		String mapName = metadata.mapName;
		List<Integer> objectIds = new ArrayList<Integer>();
		int count = 0;

		try {
			FeatureLayer layer = (FeatureLayer) mapServer.getLayer(mapName, option.layerId);
			IFeatureClass ifc = layer.getFeatureClass();
			IFeatureCursor cursor = ifc.search(buildQueryFilter(ifc, layer.getDisplayField(), option.where, option.text,
					"", option.geometry, option.geometryType, option.inSR, option.spatialRel, option.orderByFields,
					ifc.getOIDFieldName()), true);
			IFeature feature = cursor.nextFeature();
			while (feature != null && count++ < 100000) {
				Integer objectId = (Integer) feature
						.getValue(ifc.getFields().findField(ifc.getOIDFieldName()));
				objectIds.add(objectId);
				feature = cursor.nextFeature();
			}
			return objectIds;
		} catch (IOException e) {
			e.printStackTrace();
			throw new HttpException(e.getMessage());
		}

	}

	// outStatistics
	// [{"statisticType":"count","onStatisticField":"OBJECTID","outStatisticFieldName":"个数"},{"statisticType":"avg","onStatisticField":"内径","outStatisticFieldName":"平均内径"},{"statisticType":"sum","onStatisticField":"压力","outStatisticFieldName":"压力之和"}]

	@Override
	public QueryResponse query(QueryOption option) {
		// Routes a single-layer query three ways: returnCountOnly gives just featureCount, a
		// non-empty outStatistics gives statistics, and otherwise buildFeatureResponse returns
		// features. Any exception goes through checkErrorMessage and is rethrown as HttpException.
		QueryResponse queryResponse = new QueryResponse();
		try {
			String mapName = metadata.mapName;
			FeatureLayer layer = (FeatureLayer) mapServer.getLayer(mapName, option.layerId);
			IFeatureClass ifc = layer.getFeatureClass();
			String displayField = layer.getDisplayField();
			boolean bIncludeGeometry = option.returnGeometry;
			String shapeFieldName = ifc.getShapeFieldName();
			option.outFields.indexOf("*");
			// When geometry is requested and fields are listed, the shape field is appended to
			// option.outFields itself, so the caller's option object changes.
			if (!option.outFields.equalsIgnoreCase("*")) {
				if (bIncludeGeometry && (!option.outFields.contains(shapeFieldName))) {
					option.outFields = option.outFields + "," + shapeFieldName;
				}
			}
			IQueryFilter filter = buildQueryFilter(ifc, displayField, option.where, option.text, option.objectIds,
					option.geometry, option.geometryType, option.inSR, option.spatialRel, option.orderByFields,
					option.outFields);
			if (option.returnCountOnly) {
				int objectCount = ifc.featureCount(filter);
				queryResponse.count = objectCount;
				return queryResponse;
			} else if (!isBlank(option.outStatistics)) {
				// Enterprise geodatabases compute statistics in SQL through statisticByDbs, which
				// builds its own query from option and does not use this filter, so text and
				// spatialRel do not reach that path; other workspaces scan the filtered rows in
				// Java.
				com.esri.arcgis.geodatabase.IWorkspace dbWorkspace = new ObjectClass(ifc).getWorkspace();
				if (dbWorkspace.getType() == esriWorkspaceType.esriRemoteDatabaseWorkspace) {
					queryResponse = statisticByDbs(layer, option);
				} else {
					ICursor cursor = layer.ITable_search(filter, true);
					queryResponse = buildGroupStatistics(ifc, option.groupByFieldsForStatistics, option.outStatistics,
							cursor);
				}
			} else {
				IFeatureCursor cursor = ifc.search(filter, true);
				queryResponse = buildFeatureResponse(displayField, ifc, option.outFields, option.returnGeometry, cursor);
			}
			return queryResponse;
		} catch (UnknownHostException e) {
			checkErrorMessage(e.getMessage());
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			checkErrorMessage(e.getMessage());
			throw new HttpException(e.getMessage());
		} catch (Exception e) {
			checkErrorMessage(e.getMessage());
			throw new HttpException(e.getMessage());
		}
	}

	/**
	 * Computes statistics with SQL query definitions on the layer's table, aliased t1. It parses
	 * outStatistics, checks names, builds a where clause from where, objectIds and geometry, and
	 * then runs one query without grouping, one grouped by a field, or one per value range.
	 * Results come back as FeatureInfo rows with lower-cased column names, and failures inside the
	 * query part become HttpException.
	 */
	public QueryResponse statisticByDbs(FeatureLayer layer, QueryOption option) throws AutomationException, IOException {
		QueryResponse queryResponse = new QueryResponse();
		queryResponse.layername = layer.getName();
		com.esri.arcgis.geodatabase.IWorkspace pWs = new ObjectClass(layer.getFeatureClass()).getWorkspace();
		IFeatureWorkspace pFws = new IFeatureWorkspaceProxy(pWs);
		IQueryDef2Proxy pQueryDef = new IQueryDef2Proxy(pFws.createQueryDef());

		String or_where_clause = option.where;
		String or_objectids = option.objectIds;
		String or_geometry = option.geometry;
		String or_geometryType = option.geometryType;
		int or_inSR = option.inSR;
		String or_groupbyfields = option.groupByFieldsForStatistics;
		String or_outStatistics = option.outStatistics;
		// The literal text null is treated as no grouping.
		if ("null".equals(or_groupbyfields)) {
			or_groupbyfields = "";
		}
		List<String> s_sttypes = new ArrayList<String>();
		List<String> s_stfields = new ArrayList<String>();
		List<String> s_stalias = new ArrayList<String>();

		// outStatistics is parsed by text replacement, not by a JSON parser.
		// [{"statisticType":"count","onStatisticField":"OBJECTID","outStatisticFieldName":"n"}]
		// becomes statisticType:count;onStatisticField:OBJECTID;outStatisticFieldName:n; objects
		// are split on #, pairs on ; and key from value on :. Pieces shorter than five characters
		// are skipped, and a value that itself holds a comma or colon is split apart.
		String statisticsText = or_outStatistics.trim().replace("},{", "#").replace("[", "").replace("]", "").replace("{", "")
				.replace("}", "").replace("\"", "").replace(",", ";");
		String[] statisticItems = statisticsText.split("#");
		for (int i = 0; i < statisticItems.length; i++) {
			String[] tss = statisticItems[i].split(";");
			for (int j = 0; j < tss.length; j++) {
				if (tss[j].length() < 5) {
					continue;
				}
				String[] s = tss[j].split(":");
				if (s[0].contains("statisticType")) {// 关键字
					if (s.length < 2) {
						throw new HttpException("please input statistic type");
					}
					// Statistic types and aliases are pasted into the select list, so they must
					// consist of letters, digits and underscores; statistic fields are checked
					// against the feature class later instead.
					if (!isIdentifier(s[1].trim())) {
						throw new HttpException("invalid statistic type");
					}
					s_sttypes.add(s[1].trim());
				} else if (s[0].contains("onStatisticField")) {// 查询字段
					if (s.length < 2) {
						throw new HttpException("please input statistic field");
					}
					s_stfields.add(s[1]);
				} else if (s[0].contains("outStatisticFieldName")) {// 字段别名
					if (s.length < 2) {
						throw new HttpException("please input statistic field display name");
					}
					if (!isIdentifier(s[1].trim())) {
						throw new HttpException("invalid statistic field display name");
					}
					s_stalias.add(s[1].trim());
				}

			}
		}

		// FieldList构造
		for (int fi = 0; fi < s_sttypes.size(); fi++) {
			QueryResponse.FieldAliasesInfo ia = new QueryResponse.FieldAliasesInfo();
			FieldInfo fii = new FieldInfo();
			ia.fieldname = s_stalias.get(fi);
			ia.aliasname = s_stalias.get(fi);
			fii.alias = s_stalias.get(fi);
			fii.name = s_stalias.get(fi);
			fii.type = EsriFieldType.ESRI_FIELD_TYPE_DOUBLE;

			queryResponse.fieldAliases.add(ia);
			queryResponse.fields.add(fii);

		}
		String groupby_field = or_groupbyfields;
		int groupby_Type = 1;// 分组类型,1--普通分组，2--算术分组
		List<Double> groupby_Ranges = new ArrayList<Double>();
		String[] ppp = null;
		// groupByFieldsForStatistics is either a field name, giving ordinary grouping, or a field
		// followed by colon-separated numbers that are read in from:to pairs, giving range
		// grouping.
		if (!isBlank(or_groupbyfields)) {
			ppp = or_groupbyfields.split(",");
			if (ppp.length > 1) {
				// 分组条件 "groupByFieldsForStatistics"="pyrq,0:10:20:30:40"
				groupby_field = ppp[0];
				groupby_Type = 2;
				String ps[] = ppp[1].split(":");
				for (int ii = 0; ii < ps.length; ii++) {
					groupby_Ranges.add(Double.valueOf(ps[ii]));
				}
			}
		}
		try {
			String col_fields = "";
			String col_where = "1=1";
			String layername1 = layer.getName() + " t1";
			pQueryDef.setTables(layername1);
			IFeatureClass statClass = layer.getFeatureClass();
			// The grouping field must exist in the feature class before its name goes into the
			// SQL.
			if (!isBlank(or_groupbyfields) && statClass.findField(groupby_field.trim()) < 0) {
				throw new HttpException("invalid group by field");
			}
			groupby_field = groupby_field.trim();

			// Conditions start from 1=1 so each addition can be written as and plus a condition;
			// the caller's where text is appended as given.
			if (!isBlank(or_where_clause)) {
				col_where = col_where + " and " + or_where_clause;
			}
			if (!isBlank(or_objectids)) {// 考虑定位查询，采用ObjectID进行查询
				// toIdList reduces objectIds to comma-joined integers before they reach the IN
				// list.
				col_where = col_where + " and " + layer.getOIDFieldName() + " in (" + toIdList(or_objectids) + ")";
			}
			if (!isBlank(or_geometry)) {
				int gtype = MapServerUtil.parseEsriGeometryType(or_geometryType);
				IGeometry tempGeo = MapServerUtil.parseGeometry(or_geometry, gtype, or_inSR);

				if (gtype == esriGeometryType.esriGeometryPolygon || gtype == esriGeometryType.esriGeometryPolyline) {
					int srid = 0;
					// Polygon and polyline filters use st_intersects against an ST_Geometry
					// literal. Its srid is read from st_geometry_columns for the table name
					// without its owner prefix, compared in lower case, and stays 0 when no row
					// matches; this lookup needs workspace to be open.
					ITable sttable = workspace.openTable("st_geometry_columns");
					IQueryFilter stFilter = new QueryFilter();

					String layername = layer.getName();
					if (layername.indexOf(".") >= 0) {// 读取图层名称表名
						layername = layername.substring(layername.indexOf(".") + 1);
					}
					String tableWhere = "lower(table_name) = '" + layername.toLowerCase() + "'";
					stFilter.setWhereClause(tableWhere);
					ICursor pCur = sttable.ITable_search(stFilter, true);

					int idx = sttable.findField("srid");
					IRow prow = pCur.nextRow();
					if (prow != null) {
						srid = Integer.valueOf(prow.getValue(idx).toString());
					}

					// The literal lists the vertices in order as one ring or one line. A polygon
					// with vertices (0,0), (10,0), (10,10), (0,0) gives st_geometry('polygon ((0.0
					// 0.0,10.0 0.0,10.0 10.0,0.0 0.0))',srid).
					String geo_str = "st_geometry(";
					if (gtype == esriGeometryType.esriGeometryPolygon) {
						geo_str = geo_str + "'polygon ((";
						Polygon py = (Polygon) tempGeo;
						for (int v = 0; v < py.getPointCount(); v++) {
							geo_str = geo_str + py.getPoint(v).getX() + " " + py.getPoint(v).getY();
							if (v < py.getPointCount() - 1) {
								geo_str = geo_str + ",";
							}
						}
						geo_str = geo_str + "))'," + srid + ")";
					} else {
						geo_str = geo_str + "'linestring (";
						Polyline py = (Polyline) tempGeo;
						for (int v = 0; v < py.getPointCount(); v++) {
							geo_str = geo_str + py.getPoint(v).getX() + " " + py.getPoint(v).getY();
							if (v < py.getPointCount() - 1) {
								geo_str = geo_str + ",";
							}
						}
						geo_str = geo_str + ")'," + srid + ")";
					}
					String sgeo_condition = "1=st_intersects(t1.shape, " + geo_str + ")";
					col_where = col_where + " and " + sgeo_condition;
				} else if (gtype > 0) {// 点和多点采用外切矩形作为查询范围边界
					IEnvelope env = tempGeo.getEnvelope();
					String sgeo_condition = "t1.shape.minx < " + env.getXMax() + " and t1.shape.maxx > "
							+ env.getXMin() + " and t1.shape.miny <" + env.getYMax() + " and t1.shape.maxy > "
							+ env.getYMin();
					col_where = col_where + " and " + sgeo_condition;
				}
			}

			// 构造统计字段表达式，count 统计记录数，其余为 类型(字段) 别名
			for (int ii = 0; ii < s_sttypes.size(); ii++) {
				// Example: types count and avg on fields OBJECTID and D with aliases n and avgD
				// give count(1) n,avg(D) avgD; the count item does not need a valid field, while
				// the others must name an existing one.
				if (s_sttypes.get(ii).equalsIgnoreCase("count")) {
					col_fields = col_fields + "count(1) " + s_stalias.get(ii);

				} else {
					if (statClass.findField(s_stfields.get(ii).trim()) < 0) {
						throw new HttpException("invalid statistic field");
					}
					col_fields = col_fields + s_sttypes.get(ii) + "(" + s_stfields.get(ii).trim() + ") "
							+ s_stalias.get(ii);
				}

				if (ii < s_sttypes.size() - 1) {
					col_fields = col_fields + ",";
				}
			}

			// Without grouping, the aggregate query returns a single row.
			if (isBlank(or_groupbyfields)) {
				pQueryDef.setSubFields(col_fields);
				pQueryDef.setWhereClause(col_where);
			} else if (groupby_Type == 2) {// 按数值区间分组
				// Range grouping first reads the field's max and min, then pads the pairs so the
				// data's full span is covered. With pairs 0:10:10:20, min -5 and max 25, the list
				// becomes -5,0,0,10,10,20,20,25, giving ranges (-5,0), (0,10), (10,20) and
				// (20,25).
				pQueryDef.setSubFields("max(" + groupby_field + ") max,min(" + groupby_field + ") min");
				pQueryDef.setWhereClause(col_where);
				ICursor maxcursor = pQueryDef.evaluate();
				IRow maxrow = maxcursor.nextRow();
				double maxValue = Double.valueOf(maxrow.getValue(0).toString());
				double minValue = Double.valueOf(maxrow.getValue(1).toString());
				if (groupby_Ranges.get(0) > minValue) {// 补充最小值定到更小的区间
					groupby_Ranges.add(0, groupby_Ranges.get(0));
					groupby_Ranges.add(0, minValue);
				}
				if (groupby_Ranges.get(groupby_Ranges.size() - 1) < maxValue) {// 补充最大值定到更大的区间
					groupby_Ranges.add(groupby_Ranges.get(groupby_Ranges.size() - 1));
					groupby_Ranges.add(maxValue);
				}
				double fromValue;
				double endValue;
				for (int i = 0; i < groupby_Ranges.size() - 1; i += 2) {
					fromValue = groupby_Ranges.get(i);
					endValue = groupby_Ranges.get(i + 1);
					// Bounds are nudged so a value on a shared edge lands in the lower range: the
					// first range uses from-0.0001 < v < to+0.0001 and later ones from+0.0001 < v
					// < to+0.0002. So in the example 0 is counted in (-5,0) alone and 10 in (0,10)
					// alone.
					if (i == 0) {
						fromValue = fromValue - 0.0001;
						endValue = endValue + 0.0001;
					} else {
						fromValue = fromValue + 0.0001;
						endValue = endValue + 0.0002;
					}

					String pWhere = col_where + " and " + groupby_field + " > " + fromValue + " and " + groupby_field
							+ " < " + endValue;
					// Each range gets a new query definition, and its row starts with a range
					// label made from the unpadded bounds, such as -5.0-0.0.
					pQueryDef = new IQueryDef2Proxy(pFws.createQueryDef());
					pQueryDef.setTables(layername1);
					pQueryDef.setSubFields(col_fields);
					pQueryDef.setWhereClause(pWhere);
					ICursor cursor = pQueryDef.evaluate();
					FeatureInfo fii = new FeatureInfo();

					AttributeValue av = new AttributeValue(groupby_field,
							groupby_Ranges.get(i) + "-" + groupby_Ranges.get(i + 1));
					fii.attributes.add(av);
					IFields fields = cursor.getFields();
					IRow row = cursor.nextRow();
					while (row != null) {
						for (int j = 0; j < fields.getFieldCount(); j++) {
							String texto = fields.getField(j).getName();

							String value1 = row.getValue(fields.findField(texto)) == null ? ""
									: row.getValue(fields.findField(texto)).toString();
							// Empty values are reported as 0, for example a sum over a range that
							// has no rows.
							if (value1.length() == 0 || value1 == "null") {
								value1 = "0";
							}
							AttributeValue tfi = new AttributeValue(texto.toLowerCase(), value1);
							fii.attributes.add(tfi);
						}
						queryResponse.features.add(fii);

						row = cursor.nextRow();
					}
				}

			} else {// 普通分组
				// Ordinary grouping selects the grouping field ahead of the aggregates, grouped
				// and ordered by it, so rows come back in field order.
				pQueryDef.setSubFields(groupby_field + "," + col_fields);
				pQueryDef.setPostfixClause(" group by " + groupby_field + " order by " + groupby_field);
				pQueryDef.setWhereClause(col_where);

			}

			// The range case has already added its rows; the other two cases evaluate the single
			// prepared query and turn each row into one FeatureInfo.
			if (groupby_Type == 1) {
				ICursor cursor = pQueryDef.evaluate();
				IFields fields = cursor.getFields();
				IRow row = cursor.nextRow();
				while (row != null) {
					FeatureInfo fii = new FeatureInfo();
					for (int i = 0; i < fields.getFieldCount(); i++) {
						String texto = fields.getField(i).getName();

						String value1 = row.getValue(fields.findField(texto)) == null ? ""
								: row.getValue(fields.findField(texto)).toString();
						if (value1.length() == 0 || value1 == "null") {
							value1 = "0";
						}
						AttributeValue av = new AttributeValue(texto.toLowerCase(), value1);
						fii.attributes.add(av);

					}
					queryResponse.features.add(fii);
					row = cursor.nextRow();
				}
			}
			return queryResponse;
		} catch (Exception e) {
			throw new HttpException(e.getMessage());
		}
	}

	/**
	 * Searches place-name layers for text by mapping catalogue codes to fixed name fields and
	 * passing the lists to the list query. Layers are taken in catalogue order, not in layerCode
	 * order, codes without a catalogue entry are ignored, and SHEET is handled although it is not
	 * in the default list. When getDbMetadata returns null the call fails and comes back as
	 * HttpException.
	 */
	@Override
	public FindResponse locDataQuery(LocDataQueryOption option) {
		try {
			List<Integer> listLayerId = new ArrayList<Integer>();
			List<String> listWhere = new ArrayList<String>();
			List<String> listOutFields = new ArrayList<String>();
			List<String> listOrderByFields = new ArrayList<String>();
			if (option.layerCode == null || option.layerCode.isEmpty()) {
				option.layerCode = "ROADLINE,LOCLIB,LOCREG,MARKER";
			}
			String[] paras = option.layerCode.trim().split(",");
			// A missing text becomes %, which makes the pattern like '%%%' and matches any
			// non-null value.
			if (option.text == null) {
				option.text = "%";
			}
			// 单引号转义后再拼入查询条件
			String text = option.text.replace("'", "''");
			DbMetaSet dms = this.getDbMetadata();
			List<DbMetaInfo> ldmi = dms.getListDbMetaInfo();
			for (int i = 0; i < ldmi.size(); i++) {
				for (int j = 0; j < paras.length; j++) {
					if (ldmi.get(i).getCode().equalsIgnoreCase(paras[j])) {
						listLayerId.add(ldmi.get(i).getLayerid());
						if (ldmi.get(i).getCode().equalsIgnoreCase("ROADLINE")) {
							listWhere.add("ROAD_NAME like '%" + text + "%'");
							listOutFields.add("objectid,ROAD_NAME,SHAPE");
							listOrderByFields.add("ROAD_NAME");
						} else if (ldmi.get(i).getCode().equalsIgnoreCase("LOCLIB")) {
							listWhere.add("LOC_NAME like '%" + text + "%'");
							listOutFields.add("objectid,LOC_NAME,SHAPE");
							listOrderByFields.add("LOC_NAME");
						} else if (ldmi.get(i).getCode().equalsIgnoreCase("LOCREG")) {
							listWhere.add("LOC_FIRST like '%" + text + "%'");
							listOutFields.add("objectid,LOC_FIRST,SHAPE");
							listOrderByFields.add("LOC_FIRST");
						} else if (ldmi.get(i).getCode().equalsIgnoreCase("SHEET")) {
							listWhere.add("图幅名称 like '%" + text + "%'");
							listOutFields.add("objectid,图幅名称,SHAPE");
							listOrderByFields.add("图幅名称");
						} else if (ldmi.get(i).getCode().equalsIgnoreCase("MARKER")) {
							listWhere.add("NAME like '%" + text + "%'");
							listOutFields.add("objectid,NAME,SHAPE");
							listOrderByFields.add("NAME");
						}
					}
				}
			}
			ListQueryOption loption = new ListQueryOption();
			loption.listLayerId = listLayerId;
			loption.listWhere = listWhere;
			loption.listOutFields = listOutFields;
			loption.listOrderByFields = listOrderByFields;
			loption.geometry = "";
			loption.geometryType = "";
			loption.inSR = 0;
			loption.returnGeometry = true;
			// max is passed through unchanged, so 1 or less becomes 5000 in the list query.
			loption.max = option.max;
			return query(loption);
		} catch (Exception e) {
			e.printStackTrace();
			throw new HttpException(e.getMessage());
		}
	}

	/**
	 * Builds the filter used by the query paths. Geometry that parses turns it into a spatial
	 * filter on the class's shape field, and geometry that does not parse leaves a plain filter.
	 * Text adds a LIKE on the display field and objectIds an IN list, each joined to where with
	 * and: where A=1, text x, display field NAME and objectIds 3,5 give A=1 and NAME like '%x%'
	 * and OBJECTID in (3,5) when the OID field is OBJECTID.
	 */
	private static IQueryFilter buildQueryFilter(IFeatureClass ifc, String displayField, String where, String text,
			String objectIds, String geometry, String geometryType, int inSR, String spatialRel,
			String orderByFields, String outFields) throws IOException {
		IQueryFilter filter = new QueryFilter();
		if (!isBlank(geometry)) {
			int gtype = MapServerUtil.parseEsriGeometryType(geometryType);
			if (gtype > 0) {
				IGeometry geo = MapServerUtil.parseGeometry(geometry, gtype, inSR);
				if (geo != null) {
					SpatialFilter spatialFilter = new SpatialFilter();
					spatialFilter.setGeometryByRef(geo);
					spatialFilter.setSpatialRel(MapServerUtil.parseEsriSpatialRelEnum(spatialRel));
					spatialFilter.setGeometryField(ifc.getShapeFieldName());
					filter = spatialFilter;
				}
			}
		}
		if (!isBlank(text)) {
			// 单引号转义后再拼入查询条件
			String escapedText = text.replace("'", "''");
			if (isBlank(where)) {
				where = displayField + " like '%" + escapedText + "%'";
			} else {
				where = where + " and " + displayField + " like '%" + escapedText + "%'";
			}

		}
		if (!isBlank(objectIds)) {
			String idList = toIdList(objectIds);
			if (isBlank(where)) {
				where = " " + ifc.getOIDFieldName() + " in (" + idList + ")";
			} else {
				where = where + " and " + ifc.getOIDFieldName() + " in (" + idList + ")";
			}
		}
		if (!isBlank(where)) {
			filter.setWhereClause(where);
		}
		// outFields becomes the subfield list as given, including *, and ordering is added as a
		// postfix ORDER BY clause.
		filter.setSubFields(outFields);
		if (!isBlank(orderByFields)) {
			IQueryFilterDefinition queryDef = (IQueryFilterDefinition) filter;
			queryDef.setPostfixClause(" ORDER BY " + orderByFields);
		}
		return filter;
	}

	/**
	 * Computes statistics in Java from a row cursor for workspaces that are not enterprise
	 * databases. It parses outStatistics like statisticByDbs but without name checks, then
	 * produces one row with no grouping, or one row per group for ordinary or range grouping.
	 * Groups are collected in a HashMap, so their order in the response is not fixed.
	 */
	private static QueryResponse buildGroupStatistics(IFeatureClass ifc, String pgroupbyFields, String pstatistics,
			ICursor cursor) throws UnknownHostException, IOException {
		QueryResponse queryResponse = new QueryResponse();
		queryResponse.layername = ifc.getAliasName();
		List<String> s_sttypes = new ArrayList<String>();
		List<String> s_stfields = new ArrayList<String>();
		List<String> s_stalias = new ArrayList<String>();
		String statisticsText = pstatistics.trim().replace("},{", "#").replace("[", "").replace("]", "").replace("{", "")
				.replace("}", "").replace("\"", "").replace(",", ";");
		String[] statisticItems = statisticsText.split("#");
		for (int i = 0; i < statisticItems.length; i++) {
			String[] tss = statisticItems[i].split(";");
			for (int j = 0; j < tss.length; j++) {
				if (tss[j].length() < 5) {
					continue;
				}
				String[] s = tss[j].split(":");
				if (s[0].contains("statisticType")) {
					s_sttypes.add(s[1]);
				} else if (s[0].contains("onStatisticField")) {
					s_stfields.add(s[1]);
				} else if (s[0].contains("outStatisticFieldName")) {
					s_stalias.add(s[1]);
				}

			}
		}

		// 构造FieldList
		for (int i = 0; i < s_sttypes.size(); i++) {
			QueryResponse.FieldAliasesInfo ia = new QueryResponse.FieldAliasesInfo();
			FieldInfo fii = new FieldInfo();
			ia.fieldname = s_stalias.get(i);
			ia.aliasname = s_stalias.get(i);
			fii.alias = s_stalias.get(i);
			fii.name = s_stalias.get(i);
			fii.type = EsriFieldType.ESRI_FIELD_TYPE_DOUBLE;

			queryResponse.fieldAliases.add(ia);
			queryResponse.fields.add(fii);

		}

		if (isBlank(pgroupbyFields)) {
			// groupbyfields为空，则对游标中的全部记录进行统计，结果只有一行
			FeatureInfo fi = new FeatureInfo();
			// 游标只能遍历一次，所有统计项在同一遍中累计
			int statCount = s_sttypes.size();
			double[] maxValues = new double[statCount];
			double[] minValues = new double[statCount];
			double[] sumValues = new double[statCount];
			int[] countValues = new int[statCount];
			int[] statIdx = new int[statCount];
			// Field positions are looked up once; a field missing from the cursor has position -1,
			// contributes nothing, and leaves its statistics at 0.
			for (int i = 0; i < statCount; i++) {
				statIdx[i] = cursor.getFields().findField(s_stfields.get(i));
			}
			IRow statRow = cursor.nextRow();
			while (statRow != null) {
				for (int i = 0; i < statCount; i++) {
					Object oo = statIdx[i] < 0 ? null : statRow.getValue(statIdx[i]);
					if (oo == null) {
						continue;
					}
					double dou = Double.valueOf(oo.toString());
					// The first non-null value seeds max and min. For values 4, null and 10 the
					// result is count 2, sum 14, avg 7, max 10 and min 4, because nulls are
					// skipped and count counts non-null values of onStatisticField.
					if (countValues[i] == 0 || dou > maxValues[i]) {
						maxValues[i] = dou;
					}
					if (countValues[i] == 0 || dou < minValues[i]) {
						minValues[i] = dou;
					}
					sumValues[i] += dou;
					countValues[i]++;
				}
				statRow = cursor.nextRow();
			}
			for (int i = 0; i < s_sttypes.size(); i++) {
				String value = "";
				if (s_sttypes.get(i).equalsIgnoreCase("max")) {
					value = String.valueOf(maxValues[i]);
				} else if (s_sttypes.get(i).equalsIgnoreCase("min")) {
					value = String.valueOf(minValues[i]);
				} else if (s_sttypes.get(i).equalsIgnoreCase("avg")) {
					value = String.valueOf(countValues[i] == 0 ? 0 : sumValues[i] / countValues[i]);
				} else if (s_sttypes.get(i).equalsIgnoreCase("sum")) {
					value = String.valueOf(sumValues[i]);
				} else if (s_sttypes.get(i).equalsIgnoreCase("count")) {
					value = String.valueOf(countValues[i]);
				}
				AttributeValue av = new AttributeValue(s_stalias.get(i), value);
				fi.attributes.add(av);

			}
			queryResponse.features.add(fi);
		} else {
			// 分组统计（普通分组或算术分组）
			String groupby_field = pgroupbyFields;
			int groupby_Type = 1;// 分组类型,1--普通分组，2--算术分组
			List<Double> groupby_Ranges = new ArrayList<Double>();
			String[] ppp = pgroupbyFields.split(",");
			if (ppp.length > 1) {
				// 分组条件 "groupByFieldsForStatistics"="pyrq,0:10:20:30:40"
				groupby_field = ppp[0];
				groupby_Type = 2;
				String ps[] = ppp[1].split(":");
				for (int ii = 0; ii < ps.length; ii++) {
					groupby_Ranges.add(Double.valueOf(ps[ii]));
				}

			}
			// The grouping field is described from the feature class and listed first in the
			// response fields, ahead of the statistic aliases.
			int groupIdx = ifc.findField(groupby_field);

			QueryResponse.FieldAliasesInfo ia = new QueryResponse.FieldAliasesInfo();
			FieldInfo fii = new FieldInfo();
			IField gfield = ifc.getFields().getField(groupIdx);

			ia.fieldname = groupby_field;
			ia.aliasname = groupby_field;
			fii.alias = groupby_field;
			fii.name = groupby_field;
			fii.type = MapServerUtil.toEsriFieldTypeResponse(gfield.getType());
			fii.length = gfield.getLength();
			queryResponse.fieldAliases.add(ia);
			queryResponse.fields.add(fii);

			// 每组对应一个统计值列表，最后一项为记录数
			Map<String, List<Double>> ft = new HashMap<String, List<Double>>();
			// Each group key is the field value as text, with null as the empty string, and its
			// list holds one running value per statistic plus a final row count. For sum of L and
			// count over rows (A,2), (A,3) and (B,5), group A ends as [5.0, 2.0, 2.0] and B as
			// [5.0, 1.0, 1.0]. Nulls in a statistic field count as 0 here, unlike the ungrouped
			// case.
			if (groupby_Type == 1) {
				IRow row = cursor.nextRow();
				while (row != null) {

					Object oog = row.getValue(groupIdx);
					String key = (oog == null) ? "" : oog.toString();

					List<Double> values = ft.get(key);
					boolean bFirst = false;
					if (values == null) {
						values = new ArrayList<Double>();
						ft.put(key, values);
						bFirst = true;
					}

					for (int i = 0; i < s_sttypes.size(); i++) {
						if (s_sttypes.get(i).equalsIgnoreCase("count")) {
							if (bFirst) {
								values.add(1.0);
							} else {
								values.set(i, values.get(i) + 1);
							}
						} else {
							int idx = ifc.findField(s_stfields.get(i));
							Object oo = row.getValue(idx);
							double dou = oo == null ? 0.0 : Double.valueOf(oo.toString());
							if (bFirst) {
								values.add(dou);
							} else {
								if (s_sttypes.get(i).equalsIgnoreCase("max")) {
									if (values.get(i) < dou) {
										values.set(i, dou);
									}
								} else if (s_sttypes.get(i).equalsIgnoreCase("min")) {
									if (values.get(i) > dou) {
										values.set(i, dou);
									}
								} else if (s_sttypes.get(i).equalsIgnoreCase("avg")) {
									values.set(i, values.get(i) + dou);
								} else if (s_sttypes.get(i).equalsIgnoreCase("sum")) {
									values.set(i, values.get(i) + dou);
								}
							}
						}
					}
					if (bFirst) {
						values.add(1.0);
					} else {
						values.set(s_sttypes.size(), values.get(s_sttypes.size()) + 1);
					}

					row = cursor.nextRow();
				}
			} else if (groupby_Type == 2) {
				// Range keys are created up front from the pairs: 0:10:20:30 gives 0.0-10.0 and
				// 20.0-30.0, and a trailing single value gives a greater-than key. A row goes to
				// the first pair whose closed interval holds it, below the first bound to a
				// less-than key, and otherwise to the greater-than key: -3 goes to <0.0, 25 to
				// 20.0-30.0 and 40 to >30.0.
				IRow row = cursor.nextRow();
				for (int i = 0; i < groupby_Ranges.size(); i += 2) {
					String key;
					if (i < groupby_Ranges.size() - 1) {
						key = groupby_Ranges.get(i) + "-" + groupby_Ranges.get(i + 1);
					} else {
						key = ">" + groupby_Ranges.get(i);
					}
					ft.put(key, new ArrayList<Double>());
				}
				while (row != null) {
					Object oo = row.getValue(groupIdx);
					double dou = oo == null ? 0.0 : Double.valueOf(oo.toString());
					String key = "";
					int i = 0;
					for (i = 0; i < groupby_Ranges.size(); i = i + 2) {
						if (i == groupby_Ranges.size() - 1) {
							key = ">" + groupby_Ranges.get(i);
						}
						if (i < groupby_Ranges.size() - 1 && dou >= groupby_Ranges.get(i)
								&& dou <= groupby_Ranges.get(i + 1)) {
							key = groupby_Ranges.get(i) + "-" + groupby_Ranges.get(i + 1);
							break;
						} else if (i == 0 && dou < groupby_Ranges.get(i)) {
							key = "<" + groupby_Ranges.get(i);
							break;
						}
					}
					if (i >= groupby_Ranges.size()) {
						key = ">" + groupby_Ranges.get(groupby_Ranges.size() - 1);
					}
					List<Double> values = ft.get(key);
					boolean bFirst = false;
					// Pre-created ranges start with empty lists, so an empty list is treated like
					// a new group.
					if (values == null || values.size() <= 0) {
						if (values == null) {
							values = new ArrayList<Double>();
							ft.put(key, values);
						}
						bFirst = true;
					}

					for (i = 0; i < s_sttypes.size(); i++) {
						if (s_sttypes.get(i).equalsIgnoreCase("count")) {
							if (bFirst) {
								values.add(1.0);
							} else {
								values.set(i, values.get(i) + 1);
							}
						} else {
							int idx = ifc.findField(s_stfields.get(i));
							Object oo2 = row.getValue(idx);
							double dou2 = oo2 == null ? 0.0 : Double.valueOf(oo2.toString());
							if (bFirst) {
								values.add(dou2);
							} else {
								if (s_sttypes.get(i).equalsIgnoreCase("max")) {
									if (values.get(i) < dou2) {
										values.set(i, dou2);
									}
								} else if (s_sttypes.get(i).equalsIgnoreCase("min")) {
									if (values.get(i) > dou2) {
										values.set(i, dou2);
									}
								} else if (s_sttypes.get(i).equalsIgnoreCase("avg")) {
									values.set(i, values.get(i) + dou2);
								} else if (s_sttypes.get(i).equalsIgnoreCase("sum")) {
									values.set(i, values.get(i) + dou2);
								}
							}
						}
					}
					if (bFirst) {
						values.add(1.0);
					} else {
						values.set(s_sttypes.size(), values.get(s_sttypes.size()) + 1);
					}

					row = cursor.nextRow();
				}

			}

			// 每组的统计数据存于列表，记录数存于最后一个数据
			for (Map.Entry<String, List<Double>> entry : ft.entrySet()) {
				String key = entry.getKey();
				List<Double> statisticValues = entry.getValue();
				FeatureInfo fi = new FeatureInfo();
				if (statisticValues.size() == 0) {// 防止统计值为NULL 未在记录集生成
					for (int j = 0; j < s_sttypes.size(); j++) {
						statisticValues.add(0.0);
					}
					statisticValues.add(0.0);
				}
				AttributeValue av = new AttributeValue(groupby_field, key);
				fi.attributes.add(av);

				// avg divides the running sum by the group's row count stored after the
				// statistics, and other types report the stored value; had the first statistic in
				// the example above been avg, group A would report 5.0 / 2.0 = 2.5.
				for (int i = 0; i < s_sttypes.size(); i++) {
					AttributeValue value;
					if (s_sttypes.get(i).equalsIgnoreCase("avg")) {
						// 用记录数做平均值
						double aver_value = statisticValues.get(i)
								/ statisticValues.get(s_sttypes.size());
						value = new AttributeValue(s_stalias.get(i), String.valueOf(aver_value));

					} else {
						value = new AttributeValue(s_stalias.get(i), statisticValues.get(i).toString());
					}
					fi.attributes.add(value);

				}
				queryResponse.features.add(fi);
			}

		}

		return queryResponse;
	}

	/**
	 * Builds a feature response, listing the same selected fields in the schema and in each
	 * feature. outFields entries are compared without trimming, so NAME, OBJECTID keeps NAME but
	 * not OBJECTID because of the space. The spatial reference reported is the map's, not the
	 * layer's.
	 */
	private QueryResponse buildFeatureResponse(String displayFieldName, IFeatureClass ifc, String outFields,
			boolean returnGeometry, IFeatureCursor cursor) throws AutomationException, IOException {
		QueryResponse queryResponse = new QueryResponse();
		queryResponse.layername = ifc.getAliasName();
		// max counts down once per feature, so at most 1000 features are returned.
		int max = 1000;
		queryResponse.displayFieldName = displayFieldName;
		queryResponse.geometryType = MapServerUtil.toEsriGeometryTypeResponse(ifc.getShapeType());
		queryResponse.spatialReference = metadata.spatialReference;
		boolean returnAll = outFields.equalsIgnoreCase("*");
		String[] outputFields = outFields.split(",");

		IFields fields = ifc.getFields();
		for (int j = 0; j < fields.getFieldCount(); j++) {
			Field field = (Field) fields.getField(j);
			String fieldName = field.getName();
			if (fieldName.equalsIgnoreCase("shape")) {
				continue;
			}
			if (!returnAll && !containsField(fieldName, outputFields)) {
				continue;
			}
			QueryResponse.FieldAliasesInfo ia = new QueryResponse.FieldAliasesInfo();
			FieldInfo fii = new FieldInfo();
			ia.fieldname = field.getName();
			ia.aliasname = field.getAliasName();
			fii.alias = field.getAliasName();
			fii.name = field.getName();
			fii.type = MapServerUtil.toEsriFieldTypeResponse(field.getType());
			fii.length = field.getLength();
			queryResponse.fieldAliases.add(ia);
			queryResponse.fields.add(fii);
		}
		IFeature feature = cursor.nextFeature();
		while (feature != null && max-- > 0) {
			FeatureInfo fii = new FeatureInfo();
			if (returnGeometry) {
				fii.geometry = MapServerUtil.toGeometryResponse(feature.getShape());
			}
			for (int j = 0; j < fields.getFieldCount(); j++) {
				String fieldName = fields.getField(j).getName();
				if (fieldName.equalsIgnoreCase("shape")) {
					continue;
				}
				if (!returnAll && !containsField(fieldName, outputFields)) {
					continue;
				}
				Object obj = feature.getValue(j);
				String value = obj == null ? "" : obj.toString();
				AttributeValue av = new AttributeValue(fieldName, value);
				fii.attributes.add(av);
			}
			queryResponse.features.add(fii);
			feature = cursor.nextFeature();
		}
		return queryResponse;
	}

	// 字段列表为null时视为全部匹配，否则忽略大小写比较
	private static boolean containsField(String fieldName, String[] fieldNames) {
		if (fieldNames == null) {
			return true;
		}
		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldName.equalsIgnoreCase(fieldNames[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only null and the empty string count as blank; a string of spaces does not.
	 */
	private static boolean isBlank(String s) {
		if (s != null && s.length() > 0) {
			return false;
		}
		return true;
	}

	// 名称仅由字母、数字和下划线组成
	private static boolean isIdentifier(String s) {
		// Character.isLetterOrDigit accepts letters of any script, so an alias such as 平均内径
		// passes, while spaces, quotes, brackets and operators fail.
		if (isBlank(s)) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_') {
				return false;
			}
		}
		return true;
	}

	// 将逗号分隔的ObjectID列表规范为整数列表
	private static String toIdList(String objectIds) {
		// Blank pieces are dropped and each piece must parse as a long: 3, ,5 gives 3,5, while 3,x
		// throws invalid objectIds. Input with no ids gives an empty string.
		StringBuilder sb = new StringBuilder();
		for (String id : objectIds.split(",")) {
			String t = id.trim();
			if (t.isEmpty()) {
				continue;
			}
			try {
				Long.parseLong(t);
			} catch (NumberFormatException e) {
				throw new HttpException("invalid objectIds");
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(t);
		}
		return sb.toString();
	}

	// 元数据取自数据库工作空间的目录（图层号为地图中同名图层的号），管网分类取自地图数据库的 M_GWFL 表
	@Override
	public DbMetaSet getDbMetadata() {
		// Built on the first call once ecityWorkspace is available, then cached; before that the
		// method returns null. dbMetaSet is stored before the pipe classes are read, so a failure
		// reading M_GWFL is printed and the cached set keeps whatever classes were read, while a
		// failure in getDbMetaInfo leaves the cache empty for the next call to retry.
		if (dbMetaSet == null && ecityWorkspace != null) {
			DbMetaSet dbMSet = new DbMetaSet();
			try {
				getDbMetaInfo(dbMSet.getListDbMetaInfo());
				dbMetaSet = dbMSet;
				if (workspace != null) {
					getDbMetaGWFL(dbMSet.getListDbMetaGWFL());
				}
			} catch (Exception e) {
				checkErrorMessage(e.getMessage());
				e.printStackTrace();
			}
		}
		return dbMetaSet;
	}

	/**
	 * Reads code, type and remark from M_GWFL ordered by code, and returns at once when the list
	 * is already filled. On an enterprise database the table name is qualified with the connection
	 * user, so user gis reads gis.M_GWFL. Null columns become empty strings.
	 */
	private void getDbMetaGWFL(List<DbMetaGWFL> listGWFL) throws AutomationException, IOException {
		if (listGWFL.size() > 0)
			return;
		String dbuser = null;
		if (workspace.getWorkspaceFactory().getWorkspaceType() == esriWorkspaceType.esriRemoteDatabaseWorkspace) {
			dbuser = (String) workspace.getConnectionProperties().getProperty("user");
		}
		String tableName = "M_GWFL";
		if (!isBlank(dbuser))
			tableName = dbuser + ".M_GWFL";
		ITable table = workspace.openTable(tableName);
		IQueryFilter queryFilter = new QueryFilter();
		queryFilter.setSubFields("code,type,remark");
		queryFilter.setWhereClause("1=1");
		IQueryFilterDefinition queryFilterDef = (IQueryFilterDefinition) queryFilter;
		queryFilterDef.setPostfixClause("ORDER BY CODE");
		int codeIndex = table.findField("code");
		int typeIndex = table.findField("type");
		int remarkIndex = table.findField("remark");
		ICursor cursor = table.ITable_search(queryFilter, true);
		IRow row = null;
		while ((row = cursor.nextRow()) != null) {
			String code = row.getValue(codeIndex) == null ? "" : row.getValue(codeIndex).toString();
			String type = row.getValue(typeIndex) == null ? "" : row.getValue(typeIndex).toString();
			String remark = row.getValue(remarkIndex) == null ? "" : row.getValue(remarkIndex).toString();
			DbMetaGWFL e = new DbMetaGWFL();
			e.setCode(code);
			e.setType(type);
			e.setRemark(remark);
			listGWFL.add(e);
		}
	}

	// 目录中的图层和管网要素类按图层名对应到地图图层，对应不上的不列出；复制一份，不改动工作空间的目录
	private void getDbMetaInfo(List<DbMetaInfo> listMetaInfo) throws EcityException, AutomationException, IOException {
		// A network entry (type 4) keeps only its feature classes that match a map layer, and the
		// whole entry is dropped when none of them match.
		for (DbMetaInfo info : ecityWorkspace.getMetaManager().getMetas().getListDbMetaInfo()) {
			DbMetaInfo e = new DbMetaInfo();
			e.setCode(info.getCode());
			e.setDescripe(info.getDescripe());
			e.setLayername(info.getLayername());
			e.setRemark(info.getRemark());
			e.setType(info.getType());
			if (info.getType() == 4) {
				List<DbMetaNetFeature> listNet = new ArrayList<DbMetaNetFeature>();
				for (DbMetaNetFeature net : info.getNet()) {
					int layerid = getLayerIdByDbLayerName(net.getLayername());
					if (layerid > -1) {
						DbMetaNetFeature n = new DbMetaNetFeature();
						n.setDno(net.getDno());
						n.setDname(net.getDname());
						n.setDalias(net.getDalias());
						n.setClsid(net.getClsid());
						n.setClsname(net.getClsname());
						// 目录中线类的 geo_type 为 0，地图端的分析（TransectAnaly 等）按 2 读线类
						n.setGeo_type(net.getGeo_type() == 0 ? 2 : net.getGeo_type());
						n.setBs_prop(net.getBs_prop());
						n.setLayername(net.getLayername());
						n.setNetName(net.getNetName());
						n.setListField(net.getListField());
						n.setLayerid(layerid);
						listNet.add(n);
					}
				}
				if (listNet.size() > 0) {
					e.setNet(listNet);
					listMetaInfo.add(e);
				}
			} else {
				int layerid = getLayerIdByDbLayerName(info.getLayername());
				if (layerid > -1) {
					e.setLayerid(layerid);
					listMetaInfo.add(e);
				}
			}
		}
	}

	/**
	 * Returns the id of the first feature layer, in server order, whose class alias contains the
	 * name with case respected, or -1. Because this is a substring test, GS_LIN also matches an
	 * alias such as SDE.GS_LIN_OLD when that layer comes first.
	 */
	private int getLayerIdByDbLayerName(String layername) throws AutomationException, IOException {
		IMapLayerInfos infos = serverInfo.getMapLayerInfos();
		IFeatureClass featureClass = null;
		for (int i = 0; i < infos.getCount(); i++) {
			IMapLayerInfo mapLayerInfo = infos.getElement(i);
			if (mapLayerInfo.isFeatureLayer()) {
				ILayer layer = mapServer.getLayer(mapServer.getDefaultMapName(), mapLayerInfo.getID());
				FeatureLayer featureLayer = (FeatureLayer) layer;
				featureClass = featureLayer.getFeatureClass();
				if (featureClass.getAliasName().contains(layername)) {
					return mapLayerInfo.getID();
				}
			}
		}
		return -1;
	}

	/**
	 * Creates an AccidentAnaly over the map server, metadata and shared exportLayers on each call;
	 * only HttpException is passed to checkErrorMessage, and other exceptions propagate unchanged.
	 */
	@Override
	public AccidentResponse accident(AccidentOption option) {
		try {
			AccidentAnaly accidentAnaly = new AccidentAnaly(mapServer, serverInfo, getDbMetadata(), exportLayers);
			return accidentAnaly.accidentSearch_local(option);
		} catch (HttpException he) {
			this.checkErrorMessage(he.getMessage());
			throw new HttpException(he.getMessage());
		}
	}

	/**
	 * Builds a TransectAnaly per call over the shared exportLayers and current metadata;
	 * AutomationException and IOException go through checkErrorMessage and are rethrown as
	 * HttpException.
	 */
	@Override
	public TransectResponse transect(TransectOption option) {
		DbMetaSet dms = this.getDbMetadata();
		TransectAnaly transect = new TransectAnaly(this.mapServer, this.serverInfo, this.exportLayers, dms);
		try {
			return transect.transect(option);
		} catch (AutomationException e) {
			this.checkErrorMessage(e.getMessage());
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			this.checkErrorMessage(e.getMessage());
			throw new HttpException(e.getMessage());
		}
	}

	/**
	 * For each catalogue entry, adds up the feature counts of its point classes (geo_type 1) and
	 * the pipe lengths of its other classes into one result. Each count or length queries its
	 * layer directly, so the call scans every line feature of every network.
	 */
	@Override
	public StatisticAllNetResponse statisticAllNet() {
		DbMetaSet dms = this.getDbMetadata();
		StatisticAllNetResponse resp = new StatisticAllNetResponse();
		List<DbMetaInfo> listOfDbMetaInfo = dms.getListDbMetaInfo();
		try {
			for (int i = 0; i < listOfDbMetaInfo.size(); i++) {
				List<DbMetaNetFeature> netList = listOfDbMetaInfo.get(i).getNet();
				StatisticAllNetResponse.ResultInfo info = new StatisticAllNetResponse.ResultInfo();
				double lineLength = 0;
				int devcount = 0;
				for (int j = 0; j < netList.size(); j++) {
					int layerid = netList.get(j).getLayerid();
					if (netList.get(j).getGeo_type() == 1) {
						devcount = devcount + this.getFeatureCount(layerid);
					} else {
						lineLength = lineLength + this.getPipeLength(layerid);
					}
				}
				info.code = listOfDbMetaInfo.get(i).getCode();
				info.layername = listOfDbMetaInfo.get(i).getLayername();
				info.descripe = listOfDbMetaInfo.get(i).getDescripe();
				info.devcount = devcount;
				info.linelength = lineLength;
				resp.results.add(info);
			}
		} catch (AutomationException e) {
			this.checkErrorMessage(e.getMessage());
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			this.checkErrorMessage(e.getMessage());
			throw new HttpException(e.getMessage());
		}
		return resp;
	}

	/**
	 * Looks up the catalogue entry whose layer name equals netName, ignoring case, and returns
	 * null when none does. Each net class yields one result, and only point classes get a feature
	 * count.
	 */
	@Override
	public StatisticNetResponse statisticNet(String netName) {
		int DOT = 1;
		DbMetaSet dms = this.getDbMetadata();
		DbMetaInfo dmi = null;
		List<DbMetaInfo> listOfDbMetaInfo = dms.getListDbMetaInfo();
		for (int j = 0; j < listOfDbMetaInfo.size(); j++) {
			if (listOfDbMetaInfo.get(j).getLayername().equalsIgnoreCase(netName)) {
				dmi = listOfDbMetaInfo.get(j);
				break;
			}
		}
		if (dmi == null) {
			return null;
		}
		StatisticNetResponse resp = new StatisticNetResponse();
		List<DbMetaNetFeature> netList = dmi.getNet();
		try {
			for (int i = 0; i < netList.size(); i++) {
				StatisticNetResponse.ResultInfo info = new StatisticNetResponse.ResultInfo();
				int devcount = 0;
				int layerid = netList.get(i).getLayerid();
				if (netList.get(i).getGeo_type() == DOT) {
					devcount = this.getFeatureCount(layerid);
				}
				info.clsid = netList.get(i).getClsid();
				info.layerid = netList.get(i).getLayerid();
				info.layername = netList.get(i).getClsname();
				info.dname = netList.get(i).getDname();
				info.geo_type = netList.get(i).getGeo_type();
				info.devcount = devcount;
				// 暂时不统计管长
				info.linelength = 0;
				resp.results.add(info);
			}
		} catch (AutomationException e) {
			this.checkErrorMessage(e.getMessage());
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			this.checkErrorMessage(e.getMessage());
			throw new HttpException(e.getMessage());
		}
		return resp;
	}

	/**
	 * Counts all features of the layer with no where clause, asking only for the OID field.
	 */
	private int getFeatureCount(int layerid) throws AutomationException, IOException {
		String mapName = metadata.mapName;
		FeatureLayer layer = (FeatureLayer) mapServer.getLayer(mapName, layerid);
		IFeatureClass ifc = layer.getFeatureClass();
		IQueryFilter pQueryFilter = new QueryFilter();
		pQueryFilter.setSubFields(ifc.getOIDFieldName());
		return ifc.featureCount(pQueryFilter);
	}

	/**
	 * Sums the 管长 field over all features of the layer, with nulls counted as 0. A layer without
	 * that field gives 0, and exceptions during the scan become HttpException.
	 */
	private double getPipeLength(int layerid) throws AutomationException, IOException {
		double line_length = 0;
		String mapName = metadata.mapName;
		String field_name = "管长";
		IFeatureClass ifc = ((FeatureLayer) this.mapServer.getLayer(mapName, layerid)).getFeatureClass();
		try {
			IFields fs = ifc.getFields();
			int idx = fs.findField(field_name);
			if (idx < 0) {
				return 0;
			}

			IQueryFilter pQueryFilter = new QueryFilter();
			pQueryFilter.setSubFields(field_name);
			IFeatureCursor lineCursor = ifc.search(pQueryFilter, true);
			IFeature pLineFeature = lineCursor.nextFeature();
			while (pLineFeature != null) {
				Object oo = pLineFeature.getValue(idx);
				double staSum = (oo == null) ? 0.0 : Double.valueOf(oo.toString());
				line_length = line_length + staSum;
				pLineFeature = lineCursor.nextFeature();
			}

		} catch (Exception e) {
			throw new HttpException(e.getMessage());
		}
		return line_length;
	}

	/**
	 * Passes the start and end layer ids and object ids to a new ALongLineQuery; HttpException
	 * goes through checkErrorMessage and is rethrown.
	 */
	@Override
	public IdentifyResponse aLongLineQuery(AlongLineQueryOption option) {
		try {
			ALongLineQuery llq = new ALongLineQuery(this.mapServer, this.serverInfo);
			return llq.query(option.startLayerId, option.startOjectid, option.endLayerId,
					option.endObjectid);
		} catch (HttpException e) {
			this.checkErrorMessage(e.getMessage());
			throw new HttpException(e.getMessage());
		}

	}

	/**
	 * Reports false when serverAlive has been cleared, when the enterprise connection status for
	 * the data's workspace shows a lost connection, or on any exception. Without an open workspace
	 * it checks the dataset workspace of the first feature layer; otherwise it checks workspace.
	 * Local and file workspaces are not examined and count as connected.
	 */
	@Override
	public boolean checkConnection() {
		int layerId = -1;
		boolean isConnected = true;
		try {
			if (this.serverAlive == false) {
				System.out.println("server is badded, system will restart the server.");
				isConnected = false;
			} else {
				IMapLayerInfos mapLayerInfos = serverInfo.getMapLayerInfos();
				if (this.workspace == null) {
					for (int i = 0; i < mapLayerInfos.getCount(); i++) {
						IMapLayerInfo mapLayerInfo = mapLayerInfos.getElement(i);
						if (mapLayerInfo.isFeatureLayer()) {
							layerId = mapLayerInfo.getID();
							break;
						}
					}
					if (layerId >= 0) {
						FeatureLayer featureLayer = (FeatureLayer) mapServer
								.getLayer(mapServer.getDefaultMapName(), layerId);
						IFeatureClass featureClass = featureLayer.getFeatureClass();
						if (featureClass.getFeatureDataset() != null) {
							com.esri.arcgis.geodatabase.IWorkspace dbWorkspace = featureClass.getFeatureDataset()
									.getWorkspace();
							if (dbWorkspace.getType() == esriWorkspaceType.esriRemoteDatabaseWorkspace) {
								IWorkspaceFactoryStatus pIWorkspaceFactoryStatus = (IWorkspaceFactoryStatus) dbWorkspace
										.getWorkspaceFactory();
								IEnumWorkspaceStatus pIEnumWorkspaceStatus = pIWorkspaceFactoryStatus
										.getWorkspaceStatus();
								IWorkspaceStatus pIWorkspaceStatus = pIEnumWorkspaceStatus.next();
								// The empty loop walks the factory's workspace statuses until one
								// belongs to this workspace or the list ends. With statuses for A
								// and B and dbWorkspace B, A fails the test, next gives B, and the
								// loop stops on B; with no match the status ends null and no loss
								// is reported.
								while (pIWorkspaceStatus != null && !dbWorkspace.equals(pIWorkspaceStatus.getWorkspace())
										&& (pIWorkspaceStatus = pIEnumWorkspaceStatus.next()) != null)
									;
								// 连接状态 1 表示连接已断开
								if (pIWorkspaceStatus != null && pIWorkspaceStatus.getConnectionStatus() == 1) {
									System.out.println("network connection is cwsdown.");
									isConnected = false;
								}
							}
						}
					}
				} else {
					if (esriWorkspaceType.esriRemoteDatabaseWorkspace == this.workspace.getWorkspaceFactory()
							.getWorkspaceType()) {
						IWorkspaceFactoryStatus pIWorkspaceFactoryStatus = (IWorkspaceFactoryStatus) this.workspace
								.getWorkspaceFactory();
						IEnumWorkspaceStatus pIEnumWorkspaceStatus = pIWorkspaceFactoryStatus.getWorkspaceStatus();
						IWorkspaceStatus pIWorkspaceStatus = pIEnumWorkspaceStatus.next();
						// Same status search as above, over the factory of the open workspace.
						while (pIWorkspaceStatus != null && !this.workspace.equals(pIWorkspaceStatus.getWorkspace())
								&& (pIWorkspaceStatus = pIEnumWorkspaceStatus.next()) != null)
							;
						// 连接状态 1 表示连接已断开
						if (pIWorkspaceStatus != null && pIWorkspaceStatus.getConnectionStatus() == 1) {
							System.out.println("workspace connection is cwsdown.");
							isConnected = false;
						}
					}
				}
			}
		} catch (AutomationException e) {
			System.out.println("net connect failed 0" + ":" + e.getMessage());
			isConnected = false;
		} catch (IOException e) {
			System.out.println("net connect failed0" + ":" + e.getMessage());
			isConnected = false;
		} catch (Exception e) {
			System.out.println("net connect failed0" + ":" + e.getMessage());
			isConnected = false;
		}

		return isConnected;
	}

	/**
	 * Creates a PrintMng over the map server and output folder on each call; failures become
	 * HttpException without passing through checkErrorMessage.
	 */
	@Override
	public String print(PrintOption option) {
		PrintMng print = new PrintMng(this.mapServer, this.baseDir);
		try {
			return print.print(option);
		} catch (Exception e) {
			throw new HttpException(e.getMessage());
		}
	}

	/**
	 * Lists print template info for mapName through a new PrintMng; failures become HttpException.
	 */
	@Override
	public List<String> getPrintTemplateInfo(String mapName) {
		PrintMng print = new PrintMng(this.mapServer, this.baseDir);
		try {
			return print.getTemplateInfo(mapName);
		} catch (Exception e) {
			throw new HttpException(e.getMessage());
		}
	}

	/**
	 * Edits go through a FeatureManager built per call with workspace, which is null when
	 * initWorkspace found no feature dataset, and with the current database metadata.
	 */
	@Override
	public applyEditsResponse applyEditsOfLayer(applyEditsOption option) {
		try {
			FeatureManager featureManager = new FeatureManager(this.mapServer, this.workspace, this.getDbMetadata());
			return featureManager.applyEditsOfLayer(option);
		} catch (AutomationException e) {
			this.checkErrorMessage(e.getMessage());
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			this.checkErrorMessage(e.getMessage());
			throw new HttpException(e.getMessage());
		}
	}

	/**
	 * Each attachment call builds its own AttachmentManager for option.layerId with workspace, the
	 * output folder, serverUrl and the current metadata; AutomationException and IOException go
	 * through checkErrorMessage and become HttpException.
	 */
	@Override
	public AttachmentEditResponse addAttachment(AttachmentOption option) {
		try {
			AttachmentManager attachmentManager = new AttachmentManager(this.mapServer, this.workspace, option.layerId,
					this.baseDir, this.serverUrl, this.getDbMetadata());
			return attachmentManager.addAttachment(option);
		} catch (AutomationException e) {
			this.checkErrorMessage(e.getMessage());
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			this.checkErrorMessage(e.getMessage());
			throw new HttpException(e.getMessage());
		}
	}

	/**
	 * Same construction as addAttachment, reading attachment information instead of changing it.
	 */
	@Override
	public AttachmentsInfoResponse attachmentsInfo(AttachmentOption option) {
		try {
			AttachmentManager attachmentManager = new AttachmentManager(this.mapServer, this.workspace, option.layerId,
					this.baseDir, this.serverUrl, this.getDbMetadata());
			return attachmentManager.attachmentsInfo(option);
		} catch (AutomationException e) {
			this.checkErrorMessage(e.getMessage());
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			this.checkErrorMessage(e.getMessage());
			throw new HttpException(e.getMessage());
		}

	}

	/**
	 * Same construction as addAttachment, used to delete attachments.
	 */
	@Override
	public AttachmentEditResponse deleteAttachment(AttachmentOption option) {
		try {
			AttachmentManager attachmentManager = new AttachmentManager(this.mapServer, this.workspace, option.layerId,
					this.baseDir, this.serverUrl, this.getDbMetadata());
			return attachmentManager.deleteAttachment(option);
		} catch (AutomationException e) {
			this.checkErrorMessage(e.getMessage());
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			this.checkErrorMessage(e.getMessage());
			throw new HttpException(e.getMessage());
		}
	}

	/**
	 * Same construction as addAttachment, used to replace attachments.
	 */
	@Override
	public AttachmentEditResponse updateAttachment(AttachmentOption option) {
		try {
			AttachmentManager attachmentManager = new AttachmentManager(this.mapServer, this.workspace, option.layerId,
					this.baseDir, this.serverUrl, this.getDbMetadata());
			return attachmentManager.updateAttachment(option);
		} catch (AutomationException e) {
			this.checkErrorMessage(e.getMessage());
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			this.checkErrorMessage(e.getMessage());
			throw new HttpException(e.getMessage());
		}
	}

	/**
	 * Matches the lower-cased message against known patterns and clears serverAlive on a match;
	 * several checks remove spaces first, so File Creation Error matches filecreationerror.
	 * Network errors need both network, or 网络, and i/o in the message. A null message changes
	 * nothing, and no pattern sets serverAlive back to true.
	 */
	private void checkErrorMessage(String error) {
		if (error == null)
			return;
		error = error.toLowerCase();
		if (error.indexOf("restartserver") >= 0) {
			serverAlive = false;
		} else if (error.indexOf("0x8004033a") >= 0 || error.replace(" ", "").indexOf("filecreationerror") >= 0) {
			serverAlive = false;
		} else if (error.indexOf("network") >= 0 && error.indexOf("i/o") >= 0) {
			System.out.println("network is not connect,set");
			serverAlive = false;
		} else if (error.replace(" ", "").indexOf("thesqlstatementwasnotaselectstatement") >= 0) {
			serverAlive = false;
		} else if (error.replace(" ", "").indexOf("invalidparametervaluepassedtofunction") >= 0) {
			serverAlive = false;
		} else if (error.indexOf("网络") >= 0 && error.indexOf("i/o") >= 0) {
			System.out.println("network is not connect,set");
			serverAlive = false;
		}
	}

	/**
	 * Runs ExportData by reflection as the shp branch of export does, passing the caller's option
	 * unchanged. The first 11 characters of the exporter's href, the length of map/output/, are
	 * cut off, so map/output/exportcad/a.zip becomes serverUrl/output/exportcad/a.zip. Failures
	 * are printed and rethrown as HttpException without checkErrorMessage.
	 */
	@Override
	public ExportResponse exportData(ExportDataOption option) {
		try {
			Class<?> exportDataClazz = Class.forName("com.zenbetia.map.export.data.ExportData");
			Object exportData = exportDataClazz.newInstance();

			Method initMethod = exportDataClazz.getMethod("Init", IWorkspace.class, MapServer.class, String.class);
			initMethod.invoke(exportData, this.ecityWorkspace, this.mapServer, this.baseDir);
			Method exportMethod = exportDataClazz.getMethod("export", List.class, ExportDataOption.class);
			ExportDataResponse edResp = (ExportDataResponse) exportMethod.invoke(exportData, this.exportLayers, option);
			ExportResponse exportResponse = new ExportResponse();
			// each exporter's href names its file below map/output/ (the symbol database in exportcad/)
			exportResponse.href = serverUrl + "/output/" + (edResp.href == null ? null : edResp.href.substring("map/output/".length()));
			exportResponse.error = edResp.error;
			return exportResponse;
		} catch (Exception e) {
			e.printStackTrace();
			throw new HttpException(e.getMessage());
		}
	}

	@Override
	public PipeGallery3DViewResponse pipeGallery3DView(PipeGallery3DViewOption option) {
		return null;

	}

	@Override
	public PipeGalleryTransectResponse pipeGalleryTransect(PipeGalleryTransectOption option) {
		return null;

	}
}
