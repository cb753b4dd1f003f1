/*
 * Serves an ArcGIS-REST-style map service over a CityMap loaded from a map description file. It
 * turns option objects into GeoTools/JTS filters or render parameters, then maps features and
 * images back into the response types. Start must run first, and the constructor calls it: it
 * loads the map and calls initMetadata, which builds metadataInfo and the exportLayers list that
 * export, identify, query and getLayer read later. Identify, find, query and queryIds filter
 * CityFeatureLayer instances and pass results through convertGeometry and attribute copying;
 * applyEditsOfLayer writes adds, updates and deletes. Long calls wrap their work in
 * startTimeoutMonitor and stopTimeoutMonitor, which share one scheduled future, and many interface
 * methods return null or a constant.
 */
package com.zenbetia.server;

import com.zenbetia.define.common.DbMetaSet;
import com.zenbetia.define.map.ExportLayer;
import com.zenbetia.define.map.LayerInfo;
import com.zenbetia.define.map.MetadataInfo;
import com.zenbetia.define.map.SpatialReference;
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
import com.zenbetia.engine.arcgis.EsriJsonUtil;
import com.zenbetia.engine.arcgis.EsriUnitsUtil;
import com.zenbetia.engine.arcgis.LayersUtil;
import com.zenbetia.engine.arcgis.SpatialFilterTypeUtil;
import com.zenbetia.engine.carto.CityMap;
import com.zenbetia.engine.carto.FeatureResult;
import com.zenbetia.engine.carto.IdentifyType;
import com.zenbetia.engine.carto.MapDesc;
import com.zenbetia.engine.carto.MapDescFile;
import com.zenbetia.engine.carto.MapUtil;
import com.zenbetia.engine.carto.QueryParam;
import com.zenbetia.engine.carto.RenderParam;
import com.zenbetia.engine.carto.SpatialFilterType;
import com.zenbetia.engine.geometry.GeometryToolkit;
import com.zenbetia.engine.layer.CityFeatureLayer;
import com.zenbetia.engine.layer.CityGroupLayer;
import com.zenbetia.engine.layer.CityLayer;
import com.zenbetia.engine.layer.CityLayerInfo;
import com.zenbetia.engine.spatialreference.SpatialReferenceManager;
import com.zenbetia.engine.util.CharsetUtil;
import com.zenbetia.engine.util.ImageEncoderUtil;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Multipoint;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.geometry.Ring;
import com.esri.schemas.arcgis._10.EsriFieldType;
import com.esri.schemas.arcgis._10.EsriGeometryType;
import com.esri.schemas.arcgis._10.EsriServerHTMLPopupType;
import com.esri.schemas.arcgis._10.EsriUnits;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.media.jai.codec.PNGEncodeParam;
import com.sun.media.jai.codecimpl.PNGImageEncoder;
import com.sun.medialib.codec.jiio.Util;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.codehaus.jettison.json.JSONException;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.filter.IsLessThenOrEqualToImpl;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.FeatureLayer;
import org.opengis.feature.Feature;
import org.opengis.feature.Property;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.FeatureType;
import org.opengis.feature.type.PropertyDescriptor;
import org.opengis.feature.type.PropertyType;
import org.opengis.filter.identity.FeatureId;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Instances hold mutable state that every request on the same instance shares: the exportLayers
 * visibility and definition values, the timeout executor and its pending future.
 */
public class OpenGisServer implements GisServer{

	/**
	 * Only stored and returned through setbDocUse and isbDocUse; the constructor clears it and
	 * nothing else in this class reads it.
	 */
	private boolean docUseFlag = false;
	private CityMap cityMap = null;
	/**
	 * startTimeoutMonitor schedules a task only when this is positive, and no code in this class
	 * assigns anything but -1.
	 */
	private long timeoutSeconds = -1L;
	/**
	 * Created lazily by the first startTimeoutMonitor call that schedules a task, then reused for
	 * every later schedule.
	 */
	private ScheduledExecutorService timeoutExecutor = null;
	/**
	 * Future of the pending timeout task; each start cancels the previous future before replacing
	 * it.
	 */
	private ScheduledFuture timeoutFuture = null;
	/**
	 * Built by initMetadata; mapService and GetMetadataInfo read it, and query hands its
	 * spatialReference object straight to responses.
	 */
	private MetadataInfo metadataInfo;
	/**
	 * One entry per map layer in layer order, with layerId equal to the list index, so get(i)
	 * describes layer i. export and identify pass this list to ServerBaseUtil parsers before
	 * reading its bVisible and layerDef values.
	 */
	private List<ExportLayer> exportLayers;
	
	/**
	 * Task that startTimeoutMonitor schedules after timeoutSeconds; it only delegates to
	 * interrupt().
	 */
	private java.lang.Runnable interruptTask = new java.lang.Runnable() {
	    @Override
	    public final void run() {
	        interrupt();
	    }
	};

	/**
	 * Interrupts the current thread; run as the timeout task.
	 */
	public final void interrupt() {
	    Thread.currentThread().interrupt();
	}

	/**
	 * exportLayers is created before Start because initMetadata appends one entry per layer to it.
	 */
	public OpenGisServer(String dsnLogPsw, String mapPath) {
		this.exportLayers = new ArrayList<ExportLayer>();
		setbDocUse(false);
		this.Start(mapPath, "", "");
	}
	@Override
	public boolean isbDocUse() {
		return this.docUseFlag;
	}

	@Override
	public void setbDocUse(boolean bFlag) {
		this.docUseFlag = bFlag;
	}

	/**
	 * Cancels the pending timeout task
	 */
	protected void stopTimeoutMonitor() {
		// Checking isCancelled makes a repeated stop a no-op; cancel(true) also interrupts the
		// task if it is already running.
		if (timeoutFuture != null && !timeoutFuture.isCancelled()) {
			timeoutFuture.cancel(true);
		}
	}
	/**
	 * Cancels any earlier task before scheduling, so back-to-back calls leave only the newest one
	 * pending. When timeoutSeconds is zero or below, the old task is still cancelled but nothing
	 * new is scheduled. Callers pair it with stopTimeoutMonitor in a finally block.
	 */
	protected void startTimeoutMonitor() throws RejectedExecutionException {
		stopTimeoutMonitor();
		if (timeoutSeconds > 0) {
			if (timeoutExecutor == null) {
				timeoutExecutor = Executors.newSingleThreadScheduledExecutor();
			}

			timeoutFuture = timeoutExecutor.schedule(interruptTask, timeoutSeconds, TimeUnit.SECONDS);
		}
	}
	
	@Override
	public boolean Start(String mapPath, String mapServicePath, String virtualDirectory) {
		this.cityMap = new CityMap(true);
		try {
			MapDescFile mapdescfile = new MapDescFile(mapPath);
			MapDesc mapdesc;
			// The extension picks the reader: a path ending in .umap in any letter case uses
			// open(), and any other path uses openHMap().
			if (mapPath.toLowerCase().endsWith(".umap")) {
				mapdesc = mapdescfile.open();
			} else {
				mapdesc = mapdescfile.openHMap();
			}

			// initByMapDesc must come before InitRender and before initMetadata, which reads
			// layers and extents from the initialised map.
			this.cityMap.initByMapDesc(mapdesc);
			this.cityMap.InitRender(mapdesc.isAntiAlias());

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		initMetadata();

		System.out.println(Util.getErrorMessage());
		return true;
	}

	@Override
	public void Stop() {
	}
	
	/**
	 * Fills metadataInfo and appends one ExportLayer per layer to exportLayers, then links group
	 * layers to their children. It assumes cityMap.getLayer(i) lines up with the i-th entry of the
	 * description's layer infos.
	 */
	private void initMetadata() {
		this.metadataInfo = new MetadataInfo();
		this.metadataInfo.mapName = this.cityMap.getMapDesc().getName();
		this.metadataInfo.serviceDescription = "e-city Map Service";
		this.metadataInfo.description = "GeoTools  version is " + "11.1";
		this.metadataInfo.copyrightText = "e-city 2014";
		// Capabilities and image formats are fixed strings, the same for every map.
		this.metadataInfo.capabilities = "Map,Query,Data";
		this.metadataInfo.supportedImageFormatTypes = "GIF,PNG,PDF,JPG";

		this.metadataInfo.documentInfo.Author = "";
		this.metadataInfo.documentInfo.Category = "";
		this.metadataInfo.documentInfo.Comments = "";
		this.metadataInfo.documentInfo.Keywords = "";
		this.metadataInfo.documentInfo.Subject = "";
		this.metadataInfo.documentInfo.Title = "";
		this.metadataInfo.documentInfo.AntialiasingMode = "none";
		this.metadataInfo.documentInfo.TextAntialiasingMode = "none";

		// 图层范围
		try {
			// An empty, null or non-numeric wkid makes parseInt throw NumberFormatException, and
			// the fixed 2436 is used instead; every extent below copies this value.
			this.metadataInfo.spatialReference.wkid = Integer.parseInt(this.cityMap.getMapDesc().getWkid());
		} catch (NumberFormatException e) {
			this.metadataInfo.spatialReference.wkid = 2436;
		}
		Envelope extent = this.cityMap.getMapDesc().getInitialExtent();
		this.metadataInfo.initialExtent.xmin = extent.getMinX();
		this.metadataInfo.initialExtent.xmax = extent.getMaxX();
		this.metadataInfo.initialExtent.ymin = extent.getMinY();
		this.metadataInfo.initialExtent.ymax = extent.getMaxY();
		this.metadataInfo.initialExtent.spatialReference.wkid = this.metadataInfo.spatialReference.wkid;

		org.geotools.geometry.jts.ReferencedEnvelope fullEnvelope = null;
		CoordinateReferenceSystem crs = null;
		// A failure here leaves fullEnvelope or crs null. A null fullEnvelope keeps fullExtent's
		// existing numbers, and units are then derived from whatever crs holds, null included.
		try {
			fullEnvelope = getFullExtent();
			crs = this.cityMap.getMapContent().getCoordinateReferenceSystem();
			if (crs == null) {
				crs = SpatialReferenceManager.wkidToCRS(this.cityMap.getMapDesc().getWkid(), true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (fullEnvelope != null) {
			this.metadataInfo.fullExtent.xmin = fullEnvelope.getMinX();
			this.metadataInfo.fullExtent.xmax = fullEnvelope.getMaxX();
			this.metadataInfo.fullExtent.ymin = fullEnvelope.getMinY();
			this.metadataInfo.fullExtent.ymax = fullEnvelope.getMaxY();
		}
		this.metadataInfo.fullExtent.spatialReference.wkid = this.metadataInfo.spatialReference.wkid;

		// Units are taken from the CRS through EsriUnitsUtil and stored as the string that
		// mapService later converts with EsriUnits.fromValue.
		this.metadataInfo.units = EsriUnitsUtil.getUnits(crs);

		this.metadataInfo.singleFusedMapCache = false;
		this.metadataInfo.tileInfo = null;
		// The count comes from the description while the layers come from cityMap, so both must
		// have the same order. layerId is set to the index i, which is what lets
		// exportLayers.get(layerId) work in identify.
		int v = this.cityMap.getMapDesc().getLayerInfos().size();
		for (int i = 0; i < v; i++) {
			CityLayer layer = this.cityMap.getLayer(i);
			ExportLayer eLayer = new ExportLayer();
			eLayer.layerIndex = i;
			eLayer.layerId = i; // 图层标识ID
			eLayer.name = layer.getTitle();
			eLayer.bVisible = layer.isVisible();
			eLayer.defaultVisibility = layer.isVisible();
			eLayer.isGroupLayer = layer.isGroupLayer();
			eLayer.maxScale = layer.getMaxScale();
			eLayer.minScale = layer.getMinScale();

			CityFeatureLayer featureLayer = null;
			// Only CityFeatureLayer instances get a geometry type. A schema without geometry, or a
			// binding EsriJsonUtil cannot name, leaves geometryType unset because the exception is
			// swallowed.
			if (layer != null && layer instanceof CityFeatureLayer) {
				featureLayer = (CityFeatureLayer) layer;
			}
			if (featureLayer != null) {
				featureLayer.getFeatureType();
				try {
					FeatureType schema = (FeatureType) featureLayer.getFeatureSource().getSchema();
					Class geomType = schema.getGeometryDescriptor().getType().getBinding();
					String strGeoType = EsriJsonUtil.geometryType2String(geomType);
					eLayer.geometryType = EsriGeometryType.fromValue(strGeoType);
				} catch (Exception e) {

				}
			}

			// Every ExportLayer gets an Envelope; a layer that is neither a feature nor a group
			// layer keeps it as constructed, with no wkid assigned.
			eLayer.extent = new com.zenbetia.geometry.Envelope();
			if (featureLayer != null) {
				fullEnvelope = featureLayer.getBounds();
				eLayer.extent.xmin = fullEnvelope.getMinX();
				eLayer.extent.xmax = fullEnvelope.getMaxX();
				eLayer.extent.ymin = fullEnvelope.getMinY();
				eLayer.extent.ymax= fullEnvelope.getMaxY();
				eLayer.extent.spatialReference.wkid = this.metadataInfo.spatialReference.wkid;
			}
			// Group layers take their extent from getMaxBounds. fullEnvelope is reused as scratch
			// here because the map-wide extent was already copied into metadataInfo above.
			if (layer instanceof CityGroupLayer) {
				CityGroupLayer groupLayer = (CityGroupLayer) layer;
				fullEnvelope = groupLayer.getMaxBounds();
				eLayer.extent.xmin = fullEnvelope.getMinX();
				eLayer.extent.xmax = fullEnvelope.getMaxX();
				eLayer.extent.ymin = fullEnvelope.getMinY();
				eLayer.extent.ymax = fullEnvelope.getMaxY();
				eLayer.extent.spatialReference.wkid = this.metadataInfo.spatialReference.wkid;
			}

			exportLayers.add(eLayer);

			// Every LayerInfo starts as a root with parentLayerId -1. The second pass below
			// rewrites parents only once all entries exist, because a child may come after its
			// group in the list.
			LayerInfo linfo = new LayerInfo();
			linfo.id = i;
			linfo.name = eLayer.name;
			linfo.parentLayerId = -1;
			linfo.defaultVisibility = eLayer.defaultVisibility;
			this.metadataInfo.layers.add(linfo);
		}

		// 创建图层关系
		for (int i = 0; i < this.metadataInfo.layers.size(); i++) {
			// Children are matched by object identity against every layer position. For example, a
			// group at 0 whose children sit at 1 and 2 gets subLayerIds [1, 2], and layers 1 and 2
			// get parentLayerId 0. A child found at no position is skipped.
			LayerInfo linfo = metadataInfo.layers.get(i);
			CityLayer layer = this.cityMap.getLayer(i);
			if (layer.isGroupLayer()) {
				for (CityLayer childLayer : ((CityGroupLayer) layer).getChildLayer()) {
					int layerIndexC = 0;
					int v1 = this.cityMap.getMapDesc().getLayerInfos().size();
					for (int j = 0; j < v1; j++) {
						if (childLayer == this.cityMap.getLayer(j)) {
							layerIndexC = j;
							if (linfo.subLayerIds == null) {
								linfo.subLayerIds = new ArrayList<Integer>();
							}
							linfo.subLayerIds.add(layerIndexC);
							this.metadataInfo.layers.get(layerIndexC).parentLayerId = i;
							break;
						}
					}

				}
			}

		}
	}

	/**
	 * Returns null when cityMap is null or the extent lookup throws IOException; the timeout
	 * monitor runs only around the extent computation.
	 */
	public ReferencedEnvelope getFullExtent() {
		ReferencedEnvelope result = null;
		if (cityMap != null) {
			try {
				startTimeoutMonitor();
				result = cityMap.getFullExtent();
			} catch (IOException e) {
			} finally {
				stopTimeoutMonitor();
			}
		}
		return result;
	}

	@Override
	public MetadataInfo GetMetadataInfo() {
		return this.metadataInfo;
	}

	@Override
	public MapServerResponse mapService() {
		// Builds the metadata lazily if it is still null. The loop below gives each response its
		// own LayerInfo objects and subLayerIds lists, so a caller changing the response does not
		// alter metadataInfo.
		if (this.metadataInfo == null) {
			initMetadata();
		}
		MapServerResponse response = new MapServerResponse();
		response.serviceDescription = this.metadataInfo.serviceDescription;
		response.mapName = this.metadataInfo.mapName;
		response.description = this.metadataInfo.description;
		response.copyrightText = this.metadataInfo.copyrightText;

		response.supportedImageFormatTypes = this.metadataInfo.supportedImageFormatTypes;
		response.tileInfo = this.metadataInfo.tileInfo;
		for (LayerInfo sourceLayerInfo : this.metadataInfo.layers) {
			LayerInfo targetLayerInfo = new LayerInfo();
			targetLayerInfo.id = sourceLayerInfo.id;
			targetLayerInfo.name = sourceLayerInfo.name;
			targetLayerInfo.parentLayerId = sourceLayerInfo.parentLayerId;
			targetLayerInfo.defaultVisibility = sourceLayerInfo.defaultVisibility;
			targetLayerInfo.subLayerIds = null;

			if (sourceLayerInfo.subLayerIds != null) {
				targetLayerInfo.subLayerIds = new ArrayList<Integer>();
				for (Integer subLayerId : sourceLayerInfo.subLayerIds) {
					targetLayerInfo.subLayerIds.add(subLayerId);
				}
			}

			response.layers.add(targetLayerInfo);
		}

		response.initialExtent.xmin = this.metadataInfo.initialExtent.xmin;
		response.initialExtent.ymin = this.metadataInfo.initialExtent.ymin;
		response.initialExtent.xmax = this.metadataInfo.initialExtent.xmax;
		response.initialExtent.ymax = this.metadataInfo.initialExtent.ymax;
		// Both extents are labelled with the map-level wkid rather than with their own
		// spatialReference values.
		response.initialExtent.spatialReference.wkid = this.metadataInfo.spatialReference.wkid;

		response.fullExtent.xmin = this.metadataInfo.fullExtent.xmin;
		response.fullExtent.ymin = this.metadataInfo.fullExtent.ymin;
		response.fullExtent.xmax = this.metadataInfo.fullExtent.xmax;
		response.fullExtent.ymax = this.metadataInfo.fullExtent.ymax;
		response.fullExtent.spatialReference.wkid = this.metadataInfo.spatialReference.wkid;

		response.units = EsriUnits.fromValue(this.metadataInfo.units);
		response.spatialReference.wkid = this.metadataInfo.spatialReference.wkid;

		response.documentInfo.Title = this.metadataInfo.documentInfo.Title;
		response.documentInfo.Author = this.metadataInfo.documentInfo.Author;
		response.documentInfo.Comments = this.metadataInfo.documentInfo.Comments;
		response.documentInfo.Subject = this.metadataInfo.documentInfo.Subject;
		response.documentInfo.Category = this.metadataInfo.documentInfo.Category;
		response.documentInfo.Keywords = this.metadataInfo.documentInfo.Keywords;
		response.documentInfo.AntialiasingMode = this.metadataInfo.documentInfo.AntialiasingMode;
		response.documentInfo.TextAntialiasingMode = this.metadataInfo.documentInfo.TextAntialiasingMode;

		response.capabilities = this.metadataInfo.capabilities;
		return response;
	}

	/**
	 * Rendering exceptions are printed and swallowed, so export receives a null image instead of
	 * an exception.
	 */
	private BufferedImage renderImage(RenderParam param) throws Exception {
		BufferedImage image = null;
		try {
			image = this.cityMap.render(param).getImage();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return image;
	}

	@Override
	public ExportResponse export(ExportOption exportOption) {
		ExportResponse response = new ExportResponse();
		byte data[] = null;
		ByteArrayOutputStream outputStream = null;

		// 输出信息
		double scale = 0;
		// These defaults are what the response reports if rendering fails before they are set:
		// scale 0 and a zero extent, with data left null.
		double fMapXMin = 0;
		double fMapXMax = 0;
		double fMapYMin = 0;
		double fMapYMax = 0;

		RenderParam renderParam = new RenderParam();
		try {
			startTimeoutMonitor();

			int dpi = exportOption.dpi;

			// 地图原始坐标系
			String mapSrid = this.cityMap.getMapDesc().getWkid();
			String srid = null;
			// bboxSR names the reference of the request bounds; zero or negative means the map's
			// own wkid.
			if (exportOption.bboxSR > 0) {
				srid = Integer.toString(exportOption.bboxSR);
			}
			if (srid == null || "".equals(srid)) {
				srid = mapSrid;
			}

			// 输出图片投影坐标系
			String imageSrid = null;
			// imageSR chooses the reference the image is drawn in, again defaulting to the map
			// wkid.
			if (exportOption.imageSR > 0) {
				imageSrid = Integer.toString(exportOption.imageSR);
			}
			if (imageSrid == null || "".equals(imageSrid)) {
				imageSrid = mapSrid;
			}

			// 图片宽度与高度
			int imageWidth = exportOption.imageWidth;
			int imageHeight = exportOption.imageHeight;

			// 图片输出范围
			double mapXMin = exportOption.xmin;
			double mapYMin = exportOption.ymin;
			double mapXMax = exportOption.xmax;
			double mapYMax = exportOption.ymax;
			// A zero-area box falls back to the map's initial extent. For example, xmin = xmax =
			// 100 gives width 0, the product is 0, and the whole initial extent is drawn.
			if ((mapXMax - mapXMin) * (mapYMax - mapYMin) == 0) {
				Envelope extent = this.cityMap.getMapDesc().getInitialExtent();
				mapXMin = extent.getMinX();
				mapXMax = extent.getMaxX();
				mapYMin = extent.getMinY();
				mapYMax = extent.getMaxY();
			}
			// These copies are taken before any projection, and they are what the response reports
			// as its extent.
			fMapXMin = mapXMin;
			fMapYMin = mapYMin;
			fMapXMax = mapXMax;
			fMapYMax = mapYMax;
			CoordinateReferenceSystem sourceCRS;
			// Bounds in the map's own reference reuse the map content CRS; any other wkid is
			// resolved through SpatialReferenceManager.
			if (srid.equals(mapSrid) == false) {
				if (srid.equals("4326")) {
					sourceCRS = SpatialReferenceManager.wkidToCRS(srid, true, false);
				} else {
					sourceCRS = SpatialReferenceManager.wkidToCRS(srid, true, false);
				}
			} else {
				sourceCRS = this.cityMap.getMapContent().getCoordinateReferenceSystem();
			}

			ReferencedEnvelope finalBounds = new ReferencedEnvelope(mapXMin, mapXMax, mapYMin, mapYMax, sourceCRS);
			// String.matches treats mapSrid as a regular expression; for plain digit wkids it acts
			// as equality. When the image reference differs, the bounds are projected into it.
			if (!imageSrid.matches(mapSrid)) {
				finalBounds = GeometryToolkit.project(finalBounds, imageSrid);
			}
			// Scale is computed from the bounds after adjustEnvelopeToSize fits them to the pixel
			// size, in the image reference at the requested dpi; the layer filter below compares
			// against this value.
			scale = MapUtil.computeScale(MapUtil.adjustEnvelopeToSize(finalBounds, imageWidth, imageHeight), imageSrid, imageWidth,
					imageHeight, dpi);

			// layerDefs 处理
			HashMap<String, String> layerDefs = null;
			// Entries are split on commas. For example, 0:POP>10,1:TYPE='A' yields {0 -> POP>10, 1
			// -> TYPE='A'}, and an entry without a colon is keyed by its position, so a lone X>1
			// maps 0 -> X>1. Only the text between the first colon and any second colon is kept. A
			// parse error leaves the map partly filled.
			if (exportOption.layerDefs != null && !"".equals(exportOption.layerDefs)) {
				try {
					layerDefs = new HashMap<String, String>();
					String[] validLayerDefs = exportOption.layerDefs.split(",");
					for (int i = 0; i < validLayerDefs.length; i++) {
						String curLayerDef = validLayerDefs[i];
						if (curLayerDef.contains(":")) {
							String[] temp = curLayerDef.split(":");
							if (temp.length > 1) {
								layerDefs.put(temp[0], temp[1]);
							}
						} else {
							layerDefs.put(String.valueOf(i), curLayerDef);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 筛选可见图层
			ArrayList<String> visibleLayerIds = new ArrayList<String>();
			// layers 处理
			synchronized (exportLayers) {
			// Locking exportLayers stops one export's visibility update, and the loop that reads
			// bVisible, from interleaving with another export on the same instance.
			ServerBaseUtil.parseLayers(exportOption.layers, exportLayers);

			CityLayer layer = null;
			double minScale = 0;
			double maxScale = 0;
			// Group layers are never added. A leaf layer is added when the scale lies strictly
			// between maxScale and minScale, or when the two differ by less than 1E-4, which
			// counts as unrestricted. With minScale 50000 and maxScale 1000, scale 10000 passes
			// and 60000 does not; 0 and 0 always pass.
			for (ExportLayer eLayer : exportLayers) {
				if (eLayer.bVisible) {
					layer = this.cityMap.getLayer(eLayer.layerId);
					if (!(layer instanceof CityGroupLayer)) {
						minScale = layer.getLayerInfo().getMinScale();
						maxScale = layer.getLayerInfo().getMaxScale();
						if ((scale > maxScale && scale < minScale) || Math.abs(minScale - maxScale) < 1E-4) {
							visibleLayerIds.add(Integer.toString(eLayer.layerId));
						}
					}
				}
			}
			}

			// 输出图片
			renderParam.setAntiAlias(this.cityMap.getMapDesc().isAntiAlias());
			renderParam.setExtent(finalBounds);
			renderParam.setImageHeight(imageHeight);
			renderParam.setImageWidth(imageWidth);

			renderParam.setLayerDefs(layerDefs);
			renderParam.setTransparent(exportOption.transparent);
			renderParam.setVisibleLayerIds(visibleLayerIds);

			// 输出格式
			String format = exportOption.format.toLowerCase();
			// Any format starting with png forces transparency whatever exportOption.transparent
			// says, and this setting overwrites the earlier setTransparent call.
			boolean transparent = exportOption.transparent;
			if (format.startsWith("png")) {// 输出格式判断
				transparent = true;
			}
			renderParam.setTransparent(transparent);
			BufferedImage image = renderImage(renderParam);
			int dpi1 = exportOption.dpi;
			outputStream = new ByteArrayOutputStream();

			JPEGEncodeParam _JPEGEncodeParam = null;
			PNGEncodeParam _PNGEncodeParam = null;
			// PNG above 100 dpi uses the JAI encoder at 8-bit depth, with a physical-size chunk in
			// pixels per metre (unit 1): 150 dpi gives round(150 / 0.0254) = 5906. jpg and jpeg
			// get DPI density fields. Every other format, including PNG at 100 dpi or less, goes
			// through ImageEncoderUtil.formatPngOutputStream.
			if (format.startsWith("png") && dpi1 > 100) {
				_PNGEncodeParam = PNGEncodeParam.getDefaultEncodeParam(image);
				PNGEncodeParam param = _PNGEncodeParam;
				param.setBitDepth(8);
				param.setPhysicalDimension((int) Math.round(dpi1 / 0.0254), (int) Math.round(dpi1 / 0.0254), 1);
				new PNGImageEncoder(outputStream, param).encode(image);
			} else if ("jpg".equals(format) || "jpeg".equals(format)) {
				_JPEGEncodeParam = JPEGCodec.getDefaultJPEGEncodeParam(image);
				_JPEGEncodeParam.setXDensity(dpi1);
				_JPEGEncodeParam.setYDensity(dpi1);
				_JPEGEncodeParam.setDensityUnit(JPEGEncodeParam.DENSITY_UNIT_DOTS_INCH);
				JPEGCodec.createJPEGEncoder(outputStream, _JPEGEncodeParam).encode(image);
			} else {
				ImageEncoderUtil.formatPngOutputStream(image, outputStream);
			}
			data = outputStream.toByteArray();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				outputStream.close();
			} catch (Exception e) {
			}
			stopTimeoutMonitor();
		}
		// The response always carries the requested pixel size and the pre-projection bounds, even
		// when data is null. Its wkid is imageSR when positive, otherwise the map's.
		response.data = data;
		response.scale = scale;
		response.extent.xmin = fMapXMin;
		response.extent.xmax= fMapXMax;
		response.extent.ymin = fMapYMin;
		response.extent.ymax = fMapYMax;
		if (exportOption.imageSR > 0) {
			response.extent.spatialReference.wkid  = exportOption.imageSR;
		} else {
			response.extent.spatialReference.wkid  = this.metadataInfo.spatialReference.wkid;
		}

		response.height = exportOption.imageHeight;
		response.width = exportOption.imageWidth;
		return response;
	}

	/**
	 * Maps a JTS geometry to this package's own geometry types by exact class comparison, so a
	 * subclass of a handled type, or any other type, returns null. Only the outer object gets a
	 * SpatialReference, taken from the geometry's SRID; the nested points carry none.
	 */
	private static Geometry convertGeometry(com.vividsolutions.jts.geom.Geometry geom) {
		if (geom == null) {
			return null;
		}

		if (geom.getClass().equals(Point.class)) {
			com.zenbetia.geometry.Point ServerPoint = new com.zenbetia.geometry.Point();
			Point tmpPoint = (Point) geom;
			ServerPoint.setX(tmpPoint.getX());
			ServerPoint.setY(tmpPoint.getY());

			SpatialReference sr = new SpatialReference();
			sr.wkid = geom.getSRID();
			ServerPoint.setSpatialReference(sr);

			return ServerPoint;

		} else if (geom.getClass().equals(LineString.class)) {
			Polyline polyline = new Polyline();
			LineString tmp = (LineString) geom;

			Coordinate[] coors = tmp.getCoordinates();
			List<Path> paths = new ArrayList<Path>();
			List<com.zenbetia.geometry.Point> points = new ArrayList<com.zenbetia.geometry.Point>();
			for (Coordinate tmpCoor : coors) {
				com.zenbetia.geometry.Point point1 = new com.zenbetia.geometry.Point();
				point1.setX(tmpCoor.x);
				point1.setY(tmpCoor.y);
				points.add(point1);
			}
			Path ph = new Path();
			ph.setPointArray(points);
			paths.add(ph);
			polyline.setPaths(paths);

			SpatialReference sr = new SpatialReference();
			sr.wkid = geom.getSRID();
			polyline.setSpatialReference(sr);
			return polyline;

		} else if (geom.getClass().equals(Polygon.class)) {
			com.zenbetia.geometry.Polygon polygon = new com.zenbetia.geometry.Polygon();
			Polygon tmp = (Polygon) geom;

			List<Ring> rings = new ArrayList<Ring>();
			// Index 0 is the exterior ring and indexes 1 to n are the interior rings, hence the <=
			// bound and the i - 1 offset; a polygon with two holes yields three rings.
			for (int i = 0; i <= tmp.getNumInteriorRing(); i++) {
				List<com.zenbetia.geometry.Point> ring = new ArrayList<com.zenbetia.geometry.Point>();
				Coordinate[] coors = i == 0 ? tmp.getExteriorRing().getCoordinates() : tmp.getInteriorRingN(i - 1).getCoordinates();
				for (int j = 0; j < coors.length; j++) {
					Coordinate tmpCoor = coors[j];
					com.zenbetia.geometry.Point point1 = new com.zenbetia.geometry.Point();
					point1.setX(tmpCoor.x);
					point1.setY(tmpCoor.y);
					ring.add(point1);
				}

				Ring rg = new Ring();
				rg.setPointArray(ring);
				rings.add(rg);
			}
			polygon.setRings(rings);
			SpatialReference sr = new SpatialReference();
			sr.wkid = geom.getSRID();
			polygon.setSpatialReference(sr);
			return polygon;

		} else if (geom.getClass().equals(MultiPoint.class)) {
			Multipoint multipoint = new Multipoint();
			MultiPoint tmps = (MultiPoint) geom;
			List<com.zenbetia.geometry.Point> points = new ArrayList<com.zenbetia.geometry.Point>();
			int size = tmps.getNumGeometries();
			for (int i = 0; i < size; i++) {
				com.vividsolutions.jts.geom.Geometry tmpGeom = tmps.getGeometryN(i);
				com.zenbetia.geometry.Point point = new com.zenbetia.geometry.Point();
				Point tmpPoint = null;
				if (tmpGeom.getClass().equals(Point.class)) {
					tmpPoint = (Point) tmpGeom;
				}
				point.setX(tmpPoint.getX());
				point.setY(tmpPoint.getY());
				points.add(point);
			}
			multipoint.setPoints(points);

			SpatialReference sr = new SpatialReference();
			sr.wkid = geom.getSRID();
			multipoint.setSpatialReference(sr);
			return multipoint;
		} else if (geom.getClass().equals(MultiLineString.class)) {
			Polyline polyline = new Polyline();
			MultiLineString tmps = (MultiLineString) geom;
			List<Path> paths = new ArrayList<Path>();
			int size = tmps.getNumGeometries();
			for (int i = 0; i < size; i++) {
				LineString tmp = (LineString) tmps.getGeometryN(i);
				Coordinate[] coors = tmp.getCoordinates();
				List<com.zenbetia.geometry.Point> points = new ArrayList<com.zenbetia.geometry.Point>();
				for (Coordinate tmpCoor : coors) {
					points.add(new com.zenbetia.geometry.Point(tmpCoor.x, tmpCoor.y));
				}
				Path ph = new Path();
				ph.setPointArray(points);
				paths.add(ph);
			}
			polyline.setPaths(paths);

			SpatialReference sr = new SpatialReference();
			sr.wkid = geom.getSRID();
			polyline.setSpatialReference(sr);
			return polyline;

		} else if (geom.getClass().equals(MultiPolygon.class)) {
			// All member polygons flatten into one ring list, each exterior followed by its holes.
			// Two polygons with one hole each give [outer1, hole1, outer2, hole2]. Members whose
			// class is not exactly Polygon are skipped.
			com.zenbetia.geometry.Polygon polygon = new com.zenbetia.geometry.Polygon();
			MultiPolygon mp = (MultiPolygon) geom;
			List<Ring> rings = new ArrayList<Ring>();

			int size = mp.getNumGeometries();
			for (int i = 0; i < size; i++) {
				List<com.zenbetia.geometry.Point> ring = new ArrayList<com.zenbetia.geometry.Point>();
				com.vividsolutions.jts.geom.Geometry tmpGeom = mp.getGeometryN(i);
				if (tmpGeom.getClass().equals(Polygon.class)) {
					Polygon tmp = (Polygon) tmpGeom;

					Coordinate[] coors = tmp.getExteriorRing().getCoordinates();
					for (int j = 0; j < coors.length; j++) {
						Coordinate tmpCoor = coors[j];
						ring.add(new com.zenbetia.geometry.Point(tmpCoor.x, tmpCoor.y));
					}
					Ring rg = new Ring();
					rg.setPointArray(ring);
					rings.add(rg);
					for (int k = 0; k < tmp.getNumInteriorRing(); k++) {
						List<com.zenbetia.geometry.Point> hole = new ArrayList<com.zenbetia.geometry.Point>();
						for (Coordinate tmpCoor : tmp.getInteriorRingN(k).getCoordinates()) {
							hole.add(new com.zenbetia.geometry.Point(tmpCoor.x, tmpCoor.y));
						}
						Ring hr = new Ring();
						hr.setPointArray(hole);
						rings.add(hr);
					}
				}
			}
			polygon.setRings(rings);

			SpatialReference sr = new SpatialReference();
			sr.wkid = geom.getSRID();
			polygon.setSpatialReference(sr);
			return polygon;

		}

		return null;
	}

	@Override
	public IdentifyResponse identify(IdentifyOption option) {
		ArrayList<FeatureResult> allResults = new ArrayList<FeatureResult>();
		ArrayList<Integer> layerIndexes = new ArrayList<Integer>();
		String tmpMapSRID = this.cityMap.getMapDesc().getWkid();

		com.vividsolutions.jts.geom.Geometry searchTargetGeom = null;
		try {
			// 查询目标几何形状
			searchTargetGeom = EsriJsonUtil.json2Geometry(option.geometry);
			String imageSR = null;
			if (option.sr > 0) {
				imageSR = Integer.toString(option.sr);
			}
			if (imageSR == null || "".equals(imageSR)) {
				imageSR = tmpMapSRID;
			}
			if (imageSR.equals(tmpMapSRID) == false) {
				searchTargetGeom = GeometryToolkit.project(searchTargetGeom, imageSR, tmpMapSRID);
			}

			// 解析图层与图层定义表达式
			IdentifyType identifyType = LayersUtil.parseLayers_identify(option.layers, layerIndexes);
			// parseLayers_identify has already filled layerIndexes with any explicit ids and
			// returned the mode. The layer definitions parsed here are read back from exportLayers
			// as each layer's layerDef below.
			ServerBaseUtil.parseLayerDefs(option.layerDefs, exportLayers);

			// With no explicit ids, TOP and ALL query every layer and VISIBLE only layers whose
			// defaultVisibility is set; any other mode leaves the list empty, so nothing is
			// queried.
			if (layerIndexes.isEmpty()) {
				if (identifyType == IdentifyType.TOP || identifyType == IdentifyType.ALL) {
					for (ExportLayer eLayer : exportLayers) {
						layerIndexes.add(eLayer.layerId);
					}
				} else if (identifyType == IdentifyType.VISIBLE) {
					for (ExportLayer eLayer : exportLayers) {
						if (eLayer.defaultVisibility) {
							layerIndexes.add(eLayer.layerId);
						}
					}
				}
			}

			// 地图显示图片大小与比例
			double mapXMin = option.xmin;
			double mapYMin = option.ymin;
			double mapXMax = option.xmax;
			double mapYMax = option.ymax;
			// The view extent is projected like the geometry, so mapUnit below is measured in map
			// units per pixel.
			Envelope extentEnvelope = new Envelope(mapXMin, mapXMax, mapYMin, mapYMax);
			if (imageSR.equals(tmpMapSRID) == false) {
				extentEnvelope = GeometryToolkit.project(extentEnvelope, imageSR, tmpMapSRID);
			}

			int imageWidth = option.imageWidth;
			int imageHeight = option.imageHeight;

			double mapUnit = 0;
			if (extentEnvelope != null) {
				// mapUnit is the larger per-pixel ratio of the two axes. A 1000 x 500 extent in a
				// 500 x 500 image gives max(2, 1) = 2, so a tolerance of 3 buffers the geometry by
				// 6 map units.
				mapUnit = Math.max(extentEnvelope.getWidth() / imageWidth, extentEnvelope.getHeight() / imageHeight);
			}

			startTimeoutMonitor();

			// 考虑查询容差
			int mapTolerance = option.tolerance;
			if (mapTolerance > 0) {
				searchTargetGeom = GeometryToolkit.buffer(searchTargetGeom, tmpMapSRID, tmpMapSRID, tmpMapSRID, mapTolerance * mapUnit);
			}

			// 通过图层进行查询
			int layerSize = layerIndexes.size();
			// Only CityFeatureLayer instances are queried, each with an INTERSECTS filter plus its
			// stored layerDef as CQL. An error on one layer is printed, and the next layer still
			// runs.
			for (int i = 0; i < layerSize; ++i) {
				int curLayerIndex = layerIndexes.get(i);
				CityLayer layer = this.cityMap.getLayer(curLayerIndex);
				if (layer instanceof CityFeatureLayer) {
					CityFeatureLayer tmpFeatureLayer = (CityFeatureLayer) layer;

					QueryParam filterParam = new QueryParam();
					filterParam.setGeometry(searchTargetGeom);
					filterParam.setSpatialFilterType(SpatialFilterType.INTERSECTS);

					String cqlFilterStr = exportLayers.get(curLayerIndex).layerDef;
					if (cqlFilterStr != null && "".equals(cqlFilterStr) == false) {
						filterParam.setWhere(cqlFilterStr);
					}

					try {
						FeatureCollection result = tmpFeatureLayer.query(filterParam);
						if (result != null) {
							FeatureIterator iterator = result.features();
							while (iterator.hasNext()) {
								Feature tmpFeature = iterator.next();
								FeatureResult tmpResult = new FeatureResult();
								tmpResult.setLayer(layer);
								tmpResult.setLayerId(curLayerIndex);
								tmpResult.setFeature(tmpFeature);
								allResults.add(tmpResult);
							}
							iterator.close();

							// In TOP mode the loop stops after the first layer that adds anything,
							// so all results come from the first matching layer in layerIndexes
							// order.
							if (identifyType.equals(IdentifyType.TOP) && !allResults.isEmpty()) {
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			stopTimeoutMonitor();
		}

		IdentifyResponse identifyResponse = new IdentifyResponse();
		if (allResults.isEmpty()) {
			return identifyResponse;
		}

		for (FeatureResult featureResult : allResults) {
			// 根据featureResult进行封装.
			IdentifyResponse.ResultInfo resultInfo = new IdentifyResponse.ResultInfo();
			resultInfo.layerId = featureResult.getLayerId();
			resultInfo.layerName = featureResult.getLayer().getLayerInfo().getName();

			Feature feature = featureResult.getFeature();
			String strObjID = feature.getIdentifier().getID();
			// Feature ids have the form prefix.number, and the text after the last dot becomes
			// OBJECTID: roads.42 gives 42. An id without a dot is used whole, because lastIndexOf
			// returns -1.
			strObjID = strObjID.substring(strObjID.lastIndexOf(".") + 1);
			AttributeValue objectID = new AttributeValue("OBJECTID", strObjID);
			resultInfo.attributes.add(objectID);

			// geometry
			if (option.returnGeometry && feature instanceof SimpleFeature) {
				com.vividsolutions.jts.geom.Geometry geom = (com.vividsolutions.jts.geom.Geometry) feature.getDefaultGeometryProperty().getValue();
				String geoTypeStr = null;

				try {
					geoTypeStr = EsriJsonUtil.geometryType2String(geom.getClass());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				resultInfo.geometryType = EsriGeometryType.fromValue(geoTypeStr);

				// A geometry without an SRID gets the map wkid so that convertGeometry can label
				// it; a non-numeric map wkid leaves it unset.
				if (geom.getSRID() <= 0 && "".equals(tmpMapSRID) == false) {
					try {
						geom.setSRID(Integer.parseInt(tmpMapSRID));
					} catch (NumberFormatException e) {
					}
				}
				resultInfo.geometry = convertGeometry(geom);
			} else {
				resultInfo.geometry = null;
			}

			// properties
			String gName = feature.getDefaultGeometryProperty().getName().getLocalPart();
			// Every non-geometry property is copied as a string, with null becoming empty text.
			// The first such property also becomes displayFieldName and value.
			for (Property prop : feature.getProperties()) {
				String tmpProName = prop.getDescriptor().getName().getLocalPart();
				if (gName.equals(tmpProName)) {
					continue;
				}

				Object tmpValue = prop.getValue();
				String valueStr = "";
				if (tmpValue != null) {
					valueStr = tmpValue.toString();
				}

				AttributeValue attr = new AttributeValue(tmpProName, valueStr);
				resultInfo.attributes.add(attr);

				if (resultInfo.value == null && resultInfo.displayFieldName == null) {
					resultInfo.value = valueStr;
					resultInfo.displayFieldName = tmpProName;
				}
			}

			identifyResponse.results.add(resultInfo);
		}

		return identifyResponse;
	}

	@Override
	public FindResponse find(FindOption option) {
		ArrayList<FeatureResult> allResults = new ArrayList<FeatureResult>();
		String mapSrid = this.cityMap.getMapDesc().getWkid();
		try {
			String searchFields[] = null;
			if (option.searchFields != null && "".equals(option.searchFields) == false) {
				searchFields = option.searchFields.split(",");
			}

			String strInSR = null;// 输入坐标系
			if (option.sr > 0) {
				strInSR = Integer.toString(option.sr);
			}
			if (strInSR == null || "".equals(strInSR)) {
				strInSR = mapSrid;
			}

			String strLayers = null;
			if (option.layers != null && "".equals(option.layers) == false) {
				strLayers = option.layers;
			}

			String[] validLayerId = null;
			if (strLayers != null) {
				validLayerId = strLayers.split(",");
				ArrayList<String> layerIndexes = new ArrayList<String>();
				for (int i = 0, count = validLayerId.length; i < count; ++i) {
					layerIndexes.add(validLayerId[i]);
				}
			}

			startTimeoutMonitor();

			String validSearchFields[] = searchFields;// 查询使用字段列表。
			boolean allowPartialMatch = option.contains;// 是否允许局部匹配
			String searchText = option.searchText; // 查询字符串
			HashMap<String, String> mapHZField = new HashMap<String, String>();

			// 处理可配置属性与查询字符串
			if (validSearchFields != null) {
				String cqlFilterStr = "";
				int fieldId = 0;
				int fieldCount = validSearchFields.length;
				for (int i = 0; i < fieldCount; ++i) {
					String field = validSearchFields[i];

					// 判断是否包含中文，若包含则替换为别名
					boolean includeCN = CharsetUtil.haveGB2312(field);
					String strTemp = field;
					// A field that haveGB2312 flags is replaced in the CQL by an alias,
					// CityServer0, CityServer1 and so on. mapHZField keeps each alias-to-original
					// pair and travels with the filter in QueryParam; other fields are used as
					// written.
					if (includeCN) {
						field = String.format("CityServer%d", fieldId++);
						mapHZField.put(field, strTemp);
					}

					if ("".equals(cqlFilterStr) == false) {
						cqlFilterStr += " OR ";
					}

					// With contains set, each field gets a LIKE '%text%' test; otherwise it gets
					// equality. Fields NAME,ADDR with the text O'Neil and no contains give NAME =
					// 'O''Neil' OR ADDR = 'O''Neil'.
					if (allowPartialMatch) {
						cqlFilterStr += (field + " like '%" + quoteLiteral(searchText) + "%'");
					} else {
						cqlFilterStr += (field + " = '" + quoteLiteral(searchText) + "'");
					}
				}

				// 执行查询
				int layersSize = validLayerId.length;
				for (int i = 0; i < layersSize; ++i) {
					// Each layer entry must parse as an integer. A bad entry throws out of the
					// loop to the outer catch, and results from earlier layers are kept. Missing
					// and non-feature layers are skipped.
					int layerIndex = Integer.valueOf(validLayerId[i]);
					CityLayer layer = this.cityMap.getLayer(layerIndex);
					if (layer == null || layer instanceof CityFeatureLayer == false) {
						continue;
					}

					CityFeatureLayer tmpFeatureLayer = (CityFeatureLayer) layer;
					try {
						QueryParam filterParam = new QueryParam();
						filterParam.setWhere(cqlFilterStr);
						filterParam.setMapHZField(mapHZField);
						FeatureCollection result = tmpFeatureLayer.query(filterParam);
						if (result != null) {
							FeatureIterator iterator = result.features();
							while (iterator.hasNext()) {
								Feature tmpFeature = iterator.next();
								FeatureResult tmpResult = new FeatureResult();
								tmpResult.setLayerId(layerIndex);
								tmpResult.setLayer(layer);
								tmpResult.setFeature(tmpFeature);
								allResults.add(tmpResult);
							}
							iterator.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			stopTimeoutMonitor();
		}
		FindResponse findResponse = new FindResponse();
		if (allResults.isEmpty()) {
			return findResponse;
		}

		// Response building mirrors identify: OBJECTID from the id suffix, optional geometry with
		// the map wkid filled in, then every non-geometry property, the first also serving as the
		// display field.
		for (FeatureResult featureResult : allResults) {
			// 根据featureResult进行封装.
			FindResponse.ResultInfo resultInfo = new FindResponse.ResultInfo();
			resultInfo.layerId = featureResult.getLayerId();
			resultInfo.layerName = featureResult.getLayer().getLayerInfo().getName();

			Feature feature = featureResult.getFeature();
			String strObjID = feature.getIdentifier().getID();
			strObjID = strObjID.substring(strObjID.lastIndexOf(".") + 1);
			AttributeValue objectID = new AttributeValue("OBJECTID", strObjID);
			resultInfo.attributes.add(objectID);

			// geometry
			if (option.returnGeometry && feature instanceof SimpleFeature) {
				com.vividsolutions.jts.geom.Geometry geom = (com.vividsolutions.jts.geom.Geometry) feature.getDefaultGeometryProperty().getValue();

				String geoTypeStr = null;

				try {
					geoTypeStr = EsriJsonUtil.geometryType2String(geom.getClass());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				resultInfo.geometryType = EsriGeometryType.fromValue(geoTypeStr);

				if (geom.getSRID() <= 0 && "".equals(mapSrid) == false) {
					try {
						geom.setSRID(Integer.parseInt(mapSrid));
					} catch (NumberFormatException e) {
					}
				}
				resultInfo.geometry = convertGeometry(geom);
			} else {
				resultInfo.geometry = null;
			}

			// properties
			String gName = feature.getDefaultGeometryProperty().getName().getLocalPart();
			for (Property prop : feature.getProperties()) {
				String tmpProName = prop.getDescriptor().getName().getLocalPart();
				if (gName.equals(tmpProName)) {
					continue;
				}

				Object tmpValue = prop.getValue();
				String valueStr = "";
				if (tmpValue != null) {
					valueStr = tmpValue.toString();
				}

				AttributeValue attr = new AttributeValue(tmpProName, valueStr);
				resultInfo.attributes.add(attr);

				if (resultInfo.value == null && resultInfo.displayFieldName == null) {
					resultInfo.value = valueStr;
					resultInfo.displayFieldName = tmpProName;
				}
			}
			findResponse.results.add(resultInfo);
		}

		return findResponse;
	}

	@Override
	public LayerResponse getLayer(int iLayerId) {
		LayerResponse response = new LayerResponse();

		CityLayerInfo layerInfo = this.cityMap.getMapDesc().getLayerInfo(iLayerId);

		response.id = iLayerId;
		response.name = layerInfo.getName();
		response.copyrightText = "eCity";
		response.defaultVisibility = layerInfo.isVisible();

		response.definitionExpression = "";
		response.capabilities = "Map,Query,Data";
		response.description = "";
		response.relationships = null;
		response.drawingInfo = null;

		CityLayer layer = this.cityMap.getLayer(iLayerId);
		// type is set only for FeatureLayer instances, to their simple class name; other layers
		// leave it unset.
		if (layer instanceof FeatureLayer) {
			FeatureLayer featureLayer = (FeatureLayer) layer;
			response.type = featureLayer.getClass().getSimpleName();
		}

		// Extent, scales and geometry type come from the ExportLayer built in initMetadata, not
		// from the live layer.
		ExportLayer curLayer = ServerBaseUtil.getLayerDescById(exportLayers, iLayerId);
		response.maxScale = curLayer.maxScale;
		response.minScale = curLayer.minScale;
		response.extent = curLayer.extent;
		response.geometryType = curLayer.geometryType;
		response.hasAttachments = false;
		response.htmlPopupType = EsriServerHTMLPopupType.ESRI_SERVER_HTML_POPUP_TYPE_NONE;
		response.types = null;
		response.displayField = null;
		response.typeIdField = "";
		response.fields = null;
		response.parentLayer = null;
		response.subLayers = null;

		response.fields = new ArrayList<FieldInfo>();
		FieldInfo esri = new FieldInfo();
		esri.alias = "OBJECTID";
		esri.name = "OBJECTID";
		esri.type = EsriFieldType.ESRI_FIELD_TYPE_OID;
		esri.length = 8;
		response.fields.add(esri);

		if (layer instanceof FeatureLayer == false) {
			return response;
		}

		FeatureType featureType = (FeatureType) ((FeatureLayer) layer).getFeatureSource().getSchema();
		String gName = featureType.getGeometryDescriptor().getLocalName();
		Collection<PropertyDescriptor> propertyDescriptors = featureType.getDescriptors();
		for (PropertyDescriptor des : propertyDescriptors) {

			String tmpProName = des.getName().getLocalPart();
			if (gName.equals(tmpProName)) {
				continue;
			}

			PropertyType dataType = des.getType();
			String dataTypeStr = dataType.getBinding().getSimpleName();

			// String fields default to length 255 and other types to 0. When the first restriction
			// is an IsLessThenOrEqualToImpl, its second expression, parsed as an int, replaces the
			// default: a limit of 50 gives 50. Any cast, index or parse failure keeps the default.
			int dataLength = 0;
			if (dataTypeStr.equalsIgnoreCase("String")) {
				dataLength = 255;
			}

			try {
				IsLessThenOrEqualToImpl leq = (IsLessThenOrEqualToImpl) dataType.getRestrictions().get(0);
				dataLength = Integer.parseInt(leq.getExpression2().toString());
			} catch (Exception e) {
			}

			// displayField becomes the first non-geometry property in schema order.
			if (response.displayField == null) {
				response.displayField = tmpProName;
			}

			esri = new FieldInfo();
			esri.alias = tmpProName;
			esri.name = tmpProName;
			esri.type = toEsriFieldType(dataTypeStr);
			esri.length = dataLength;
			response.fields.add(esri);
		}

		return response;
	}

	/**
	 * Doubles single quotes so that text can sit inside a CQL string literal: it's becomes it''s.
	 * Null stays null.
	 */
	private static String quoteLiteral(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("'", "''");
	}

	/**
	 * Maps a binding's simple class name to a field type. Integer and Long, matched exactly,
	 * become INTEGER; names containing Double or Date become DOUBLE or DATE; anything else, such
	 * as Float or Short, stays STRING.
	 */
	private static EsriFieldType toEsriFieldType(final String dataTypeStr) {
		EsriFieldType type = EsriFieldType.ESRI_FIELD_TYPE_STRING;

		if (dataTypeStr.equals("Integer")) {
			type = EsriFieldType.ESRI_FIELD_TYPE_INTEGER;
		} else if (dataTypeStr.equals("Long")) {
			type = EsriFieldType.ESRI_FIELD_TYPE_INTEGER;
		} else if (dataTypeStr.contains("Double")) {
			type = EsriFieldType.ESRI_FIELD_TYPE_DOUBLE;
		} else if (dataTypeStr.contains("Date")) {
			type = EsriFieldType.ESRI_FIELD_TYPE_DATE;
		} else if (dataTypeStr.contains("String")) {
			type = EsriFieldType.ESRI_FIELD_TYPE_STRING;
		}

		return type;
	}

	/**
	 * Returns no tile data; metadata also sets tileInfo to null.
	 */
	@Override
	public byte[] getMapTile(int iLevel, int iRow, int iColumn) {
		return null;
	}

	@Override
	public QueryResponse query(QueryOption option) {
		QueryResponse queryResponse = new QueryResponse();
		CityLayer layer = null;
		if (option.returnIdsOnly) {
			return null;
		}

		try {
			layer = this.cityMap.getLayer(option.layerId);
			if (layer instanceof FeatureLayer == false) {
				return null;
			}
			String mapWkid = this.cityMap.getMapDesc().getWkid();

			String inSR = null;// 输入坐标系
			// inSR and outSR fall back to the map wkid when zero or negative. inSR applies only to
			// the input geometry, and outSR only to the returned geometries.
			if (option.inSR > 0) {
				inSR = Integer.toString(option.inSR);
			}
			if (inSR == null || "".equals(inSR)) {
				inSR = mapWkid;
			}
			String outSR = null;// 输出坐标系
			if (option.outSR > 0) {
				outSR = Integer.toString(option.outSR);
			}
			if (outSR == null || "".equals(outSR)) {
				outSR = mapWkid;
			}

			String[] branchs = null; // objectIds 处理
			// objectIds is split on commas and passed as branchs to the layer's query and
			// queryCount together with the filter.
			if (option.objectIds != null && "".equals(option.objectIds) == false) {
				branchs = option.objectIds.split(",");
			}

			com.vividsolutions.jts.geom.Geometry inputGeom = null; // geometry 处理
			if (option.geometry != null && "".equals(option.geometry) == false) {
				inputGeom = EsriJsonUtil.json2Geometry(option.geometry);
				if (mapWkid.equals(inSR) == false) {
					inputGeom = GeometryToolkit.project(inputGeom, inSR, mapWkid);
				}
			}
			// 空间关系
			SpatialFilterType refType = SpatialFilterTypeUtil.fromEsriSpatialRel(option.spatialRel);
			// spatialRel is mapped through SpatialFilterTypeUtil; inputGeom stays null when no
			// geometry text was given.
			QueryParam filterParam = new QueryParam();
			filterParam.setGeometry(inputGeom);
			filterParam.setSpatialFilterType(refType);
			filterParam.setWhere(option.where);

			FeatureType schema = (FeatureType) ((CityFeatureLayer) layer).getFeatureSource().getSchema();
			Class geomType = schema.getGeometryDescriptor().getType().getBinding();
			String geoTypeStr = EsriJsonUtil.geometryType2String(geomType);
			queryResponse.geometryType = EsriGeometryType.fromValue(geoTypeStr);
			queryResponse.layername = layer.getLayerInfo().getName();
			// The response shares metadataInfo's spatialReference object by reference and reports
			// the map wkid even when outSR differs.
			queryResponse.spatialReference = this.metadataInfo.spatialReference;

			FeatureCollection results = null;
			try {
				// A count request returns right after queryCount without reading any feature. A
				// query error or a null collection returns the response with only the
				// schema-derived fields set.
				if (option.returnCountOnly) {// 仅返回记录数目
					queryResponse.count = ((CityFeatureLayer) layer).queryCount(filterParam, branchs);
					return queryResponse;
				}
				results = ((CityFeatureLayer) layer).query(filterParam, branchs);
				if (results == null) {
					return queryResponse;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				return queryResponse;
			}

			// 统计处理
			if (option.outStatistics != null && option.outStatistics.length() > 0) {
				fillStatisticsQueryFeatures(option, queryResponse, results);
				return queryResponse;
			}

			// 字段输出处理
			fillQueryFeatures(results, queryResponse, option, mapWkid, outSR);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return queryResponse;

	}

	@Override
	public List<Integer> queryIds(QueryOption option) {
		if (option.returnIdsOnly && option.returnCountOnly == false) {
			FeatureCollection result = null;
			try {
				CityLayer layer = this.cityMap.getLayer(option.layerId);
				if (layer instanceof FeatureLayer == false) {
					return null;
				}
				String mapWkid = this.cityMap.getMapDesc().getWkid();

				String inSR = null;// 输入坐标系
				if (option.inSR > 0) {
					inSR = Integer.toString(option.inSR);
				}
				if (inSR == null || "".equals(inSR)) {
					inSR = mapWkid;
				}
				String strOutSR = null;// 输出坐标系
				if (option.outSR > 0) {
					strOutSR = Integer.toString(option.outSR);
				}
				if (strOutSR == null || "".equals(strOutSR)) {
					strOutSR = mapWkid;
				}

				String[] branchs = null; // objectIds 处理
				if (option.objectIds != null && "".equals(option.objectIds) == false) {
					branchs = option.objectIds.split(",");
				}

				com.vividsolutions.jts.geom.Geometry inputGeom = null; // geometry
																	// 处理
				if (option.geometry != null && "".equals(option.geometry) == false) {
					inputGeom = EsriJsonUtil.json2Geometry(option.geometry);
					if (mapWkid.equals(inSR) == false) {
						inputGeom = GeometryToolkit.project(inputGeom, inSR, mapWkid);
					}
				}
				// 空间关系
				SpatialFilterType refType = SpatialFilterTypeUtil.fromEsriSpatialRel(option.spatialRel);
				QueryParam filterParam = new QueryParam();
				filterParam.setGeometry(inputGeom);
				filterParam.setSpatialFilterType(refType);
				filterParam.setWhere(option.where);

				try {
					result = ((CityFeatureLayer) layer).query(filterParam, branchs);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				if (result != null) {
					FeatureIterator iterator = result.features();
					List<Integer> resultIds = new ArrayList<>();
					while (iterator.hasNext()) {
						Feature tmpFeature = iterator.next();
						String strObjID = tmpFeature.getIdentifier().getID();
						strObjID = strObjID.substring(strObjID.lastIndexOf(".") + 1);

						resultIds.add(Integer.parseInt(strObjID));
					}
					iterator.close();
					return resultIds;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Fills fields and fieldAliases in schema descriptor order, skipping the geometry, then writes
	 * at most 1000 features: a collection of 1500 yields only the first 1000 the iterator gives.
	 */
	private static void fillQueryFeatures(FeatureCollection<? extends FeatureType, ? extends Feature> featureCollection, QueryResponse queryResponse,
			QueryOption option, String mapWkid, String outSR) throws Exception {

		// 处理要素
		int outFeatureCount = 0;
		int outFeatureLimit = 1000;
		FeatureInfo featureInfo = null;
		queryResponse.displayFieldName = null;
		FeatureIterator iterator = featureCollection.features();
		FeatureType schema = featureCollection.getSchema();
		String gName = schema.getGeometryDescriptor().getLocalName();
		Collection<PropertyDescriptor> propertyDescriptors = schema.getDescriptors();
		List<String> displayFields = new ArrayList<String>();
		for (PropertyDescriptor des : propertyDescriptors) {

			String tmpProName = des.getName().getLocalPart();
			if (gName.equals(tmpProName)) {
				continue;
			}
			displayFields.add(tmpProName);

			// 字段名
			QueryResponse.FieldAliasesInfo fieldAliasesInfo = new QueryResponse.FieldAliasesInfo();
			FieldInfo esri = new FieldInfo();
			fieldAliasesInfo.fieldname = tmpProName;
			fieldAliasesInfo.aliasname = tmpProName;

			esri.alias = tmpProName;
			esri.name = tmpProName;

			// 字段属性
			PropertyType dataType = des.getType();
			String dataTypeStr = dataType.getBinding().getSimpleName();

			int dataLength = 0;
			if (dataTypeStr.equalsIgnoreCase("string")) {
				dataLength = 255;
			}
			IsLessThenOrEqualToImpl leq;
			try {
				leq = (IsLessThenOrEqualToImpl) dataType.getRestrictions().get(0);
				dataLength = Integer.parseInt(leq.getExpression2().toString());
			} catch (Exception e1) {

			}
			esri.type = toEsriFieldType(dataTypeStr);
			esri.length = dataLength;

			// 字段名集合
			queryResponse.fieldAliases.add(fieldAliasesInfo);
			queryResponse.fields.add(esri);

			if (queryResponse.displayFieldName == null) {
				queryResponse.displayFieldName = tmpProName;
			}

		}
		// 处理要素，限制要素最大输出个数
		while (iterator.hasNext() && outFeatureCount < outFeatureLimit) {
			outFeatureCount++;

			featureInfo = new FeatureInfo();
			featureInfo.geometry = null;
			Feature feature = iterator.next();
			if (option.returnGeometry) {
				com.vividsolutions.jts.geom.Geometry geomCopy = (com.vividsolutions.jts.geom.Geometry) feature
						.getDefaultGeometryProperty().getValue();
				// Geometries are projected from the map wkid to outSR only when the two differ,
				// then tagged with outSR so that convertGeometry labels them.
				if (!outSR.equals(mapWkid)) {
					geomCopy = GeometryToolkit.project(geomCopy, mapWkid, outSR);
				}
				if (outSR != null) {
					geomCopy.setSRID(Integer.parseInt(outSR));
				}
				featureInfo.geometry = convertGeometry(geomCopy);
			}

			String strObjID = feature.getIdentifier().getID();
			strObjID = strObjID.substring(strObjID.lastIndexOf(".") + 1);
			AttributeValue objectID = new AttributeValue("OBJECTID", strObjID);
			featureInfo.attributes.add(objectID);

			// outFields set to * copies every schema field; otherwise each comma-separated name is
			// looked up exactly as written. A null or empty outFields leaves OBJECTID as the only
			// attribute.
			if (option.outFields != null && "".equals(option.outFields) == false) {
				if ("*".equals(option.outFields)) {
					for (String key : displayFields) {
						Object tmpValue = feature.getProperty(key).getValue();
						String valueStr = "";
						if (tmpValue != null) {
							valueStr = tmpValue.toString();
						}
						AttributeValue attr = new AttributeValue(key, valueStr);
						featureInfo.attributes.add(attr);
					}
				} else {
					String[] fields = option.outFields.split(",");
					for (String f : fields) {
						Object tmpValue = feature.getProperty(f).getValue();
						String valueStr = "";
						if (tmpValue != null) {
							valueStr = tmpValue.toString();
						}
						AttributeValue attr = new AttributeValue(f, valueStr);
						featureInfo.attributes.add(attr);
					}
				}
			}
			queryResponse.features.add(featureInfo);
		}
		iterator.close();
	}

	/**
	 * Parses outStatistics into three parallel lists and adds one DOUBLE field per statistic. It
	 * then aggregates features into one overall row, or into groups keyed by a field value or by
	 * value ranges, and emits one FeatureInfo per group.
	 */
	private static void fillStatisticsQueryFeatures(QueryOption option, QueryResponse queryResponse, FeatureCollection results) {
		String groupByFieldsForStatistics = option.groupByFieldsForStatistics;
		String outStatistics = option.outStatistics;

		queryResponse.layername = null;

		FeatureInfo featureInfo;
		// 处理统计
		List<String> inOutStatistics = new ArrayList<String>();
		List<String> inOutStatisticsFieldName = new ArrayList<String>();
		List<String> inOutStatisticsOutFieldName = new ArrayList<String>();
		// The JSON array is flattened by text replacement. For example,
		// [{"statisticType":"sum","onStatisticField":"LEN","outStatisticFieldName":"total"}]
		// becomes statisticType:sum;onStatisticField:LEN;outStatisticFieldName:total, with
		// separate objects split at #. Pieces under five characters are skipped. Each value joins
		// its key's list in order of appearance, so index i of all three lists refers to the same
		// statistic.
		String[] outStatisticsGroup = outStatistics.trim().replace("},{", "#").replace("[", "").replace("]", "").replace("{", "").replace("}", "")
				.replace("\"", "").replace(",", ";").split("#");
		for (int parts = 0; parts < outStatisticsGroup.length; parts++) {
			String[] outStatisticsGroupSplit = outStatisticsGroup[parts].split(";");
			for (int i = 0; i < outStatisticsGroupSplit.length; i++) {
				if (outStatisticsGroupSplit[i].length() < 5)
					continue;
				String[] currentOutStatistics = outStatisticsGroupSplit[i].split(":");
				if (currentOutStatistics[0].contains("statisticType")) {
					inOutStatistics.add(currentOutStatistics[1]);
				} else if (currentOutStatistics[0].contains("onStatisticField")) {
					inOutStatisticsFieldName.add(currentOutStatistics[1]);
				} else if (currentOutStatistics[0].contains("outStatisticFieldName")) {
					inOutStatisticsOutFieldName.add(currentOutStatistics[1]);
				}
			}
		}

		// 添加返回字段集合
		for (int i = 0; i < inOutStatistics.size(); i++) {
			QueryResponse.FieldAliasesInfo fieldAliasesInfo = new QueryResponse.FieldAliasesInfo();
			FieldInfo esri = new FieldInfo();
			fieldAliasesInfo.fieldname = inOutStatisticsOutFieldName.get(i);
			fieldAliasesInfo.aliasname = inOutStatisticsOutFieldName.get(i);
			esri.alias = inOutStatisticsOutFieldName.get(i);
			esri.name = inOutStatisticsOutFieldName.get(i);
			esri.type = EsriFieldType.ESRI_FIELD_TYPE_DOUBLE;

			// 字段名集合
			queryResponse.fieldAliases.add(fieldAliasesInfo);
			queryResponse.fields.add(esri);
		}

		// 处理要素
		FeatureIterator iterator;
		iterator = results.features();
		results.size();
		Collection<PropertyDescriptor> propertyDescriptors = results.getSchema().getDescriptors();

		// A single field groups by that field's string value (mode 1). A field followed by a comma
		// and a colon-separated list, such as DIAM,100:200:300, groups DIAM by numeric ranges
		// (mode 2). Text after a second comma is ignored, and a non-numeric bound throws.
		if (groupByFieldsForStatistics != null && groupByFieldsForStatistics.trim().equalsIgnoreCase("") == false) {
			String[] GroupByFields = groupByFieldsForStatistics.split(",");
			String calculateProperty = groupByFieldsForStatistics;
			int valueRangeCalculationMode = 1;
			List<Double> valueRanges = new ArrayList<Double>();
			if (GroupByFields.length > 1) {
				calculateProperty = GroupByFields[0];
				valueRangeCalculationMode = 2;
				String[] valueRangeStrings = GroupByFields[1].split(":");
				for (int i = 0; i < valueRangeStrings.length; i++) {
					valueRanges.add(Double.valueOf(valueRangeStrings[i]));
				}
			}
			// 返回字段集合
			QueryResponse.FieldAliasesInfo fieldAliasesInfo = new QueryResponse.FieldAliasesInfo();
			// The group field is looked up case-insensitively by findFieldInfo; with no match an
			// unfilled FieldInfo is added.
			FieldInfo esri = findFieldInfo(propertyDescriptors, calculateProperty);
			fieldAliasesInfo.fieldname = calculateProperty;
			fieldAliasesInfo.aliasname = calculateProperty;
			// 字段名集合
			queryResponse.fieldAliases.add(fieldAliasesInfo);
			queryResponse.fields.add(esri);

			// 字段为""或null则是一个
			HashMap<String, List<Double>> groupByList = new HashMap<String, List<Double>>();
			// 按照某个字段的值分类
			if (valueRangeCalculationMode == 1) {
				// Mode 1 keys each group by the value's toString, and null values join the
				// empty-string group. isFirst tells accumulateStatistics to append slots rather
				// than update them.
				while (iterator.hasNext()) {
					Feature feature;
					boolean isFirst = false;
					try {
						feature = (Feature) iterator.next();
					} catch (Exception e) {
						continue;
					}
					Object tmpValue = feature.getProperty(calculateProperty).getValue();
					String valueStr = "";
					if (tmpValue != null) {
						valueStr = tmpValue.toString();
					}
					// 如果不存在值则加入到""内，已存在则放入值
					List<Double> SumTotalList = groupByList.get(valueStr);
					if (SumTotalList == null) {
						SumTotalList = new ArrayList<Double>();
						groupByList.put(valueStr, SumTotalList);
						isFirst = true;
					}

					accumulateStatistics(feature, isFirst, inOutStatistics, inOutStatisticsFieldName, SumTotalList);

				}
			}
			// 按照值的范围分类
			else if (valueRangeCalculationMode == 2) {
				// 增加具有值区间的字段
				for (int i = 0; i < valueRanges.size(); i += 2) {
					// Bounds are taken in pairs to pre-create buckets, so buckets without features
					// still appear. 100:200:300 gives keys 100.0-200.0 and >300.0 in Double's text
					// form; 0:100:200:300 gives 0.0-100.0 and 200.0-300.0.
					String key;
					if (i < valueRanges.size() - 1) {
						key = valueRanges.get(i) + "-" + valueRanges.get(i + 1);
					} else {
						key = ">" + valueRanges.get(i);
					}
					groupByList.put(key, new ArrayList<Double>());
				}
				while (iterator.hasNext()) {
					Feature feature;
					try {
						feature = (Feature) iterator.next();
					} catch (Exception e) {
						continue;
					}
					Object tmpValue = feature.getProperty(calculateProperty).getValue();
					double valueNum = 0;
					// A null, empty or non-numeric value counts as 0 before bucketing.
					if (tmpValue != null && !tmpValue.toString().isEmpty()) {
						try {
							valueNum = Double.valueOf(tmpValue.toString());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					String key = "";
					int i;
					// A value inside a pair, bounds inclusive, takes that pair's key, and a value
					// below the first bound takes < plus that bound, e.g. <100.0 for 50. A value
					// that fits no pair ends with > plus the last bound.
					for (i = 0; i < valueRanges.size(); i += 2) {
						if (i == valueRanges.size() - 1) {
							key = ">" + valueRanges.get(i);
						}
						if (i < valueRanges.size() - 1 && valueNum >= valueRanges.get(i) && valueNum <= valueRanges.get(i + 1)) {
							key = valueRanges.get(i) + "-" + valueRanges.get(i + 1);
							break;
						} else if (i == 0 && valueNum < valueRanges.get(i)) {
							key = "<" + valueRanges.get(i);
							break;
						}
					}
					if (i >= valueRanges.size()) {
						key = ">" + valueRanges.get(valueRanges.size() - 1);
					}
					boolean isFirst = false;
					List<Double> SumTotalList = groupByList.get(key);
					// 如果不存在值则加入到""内，已存在则放入值
					if (SumTotalList == null || SumTotalList.size() <= 0) {
						if (SumTotalList == null) {
							SumTotalList = new ArrayList<Double>();
							groupByList.put(key, SumTotalList);
						}
						isFirst = true;
					}

					accumulateStatistics(feature, isFirst, inOutStatistics, inOutStatisticsFieldName, SumTotalList);

				}
			}
			// HashMap iteration gives groups in no fixed order. A group that received no feature
			// is padded with zeros, one per statistic plus the count slot, so the reads below find
			// every index.
			for (Map.Entry<String, List<Double>> entry : groupByList.entrySet()) {
				String strEntryKey = entry.getKey();

				List<Double> sumTotalList = entry.getValue();
				FeatureInfo groupByFeatureInfo = new FeatureInfo();
				if (sumTotalList.size() == 0) {
					for (int i = 0; i < inOutStatistics.size(); i++) {
						sumTotalList.add(0.0);
					}
					sumTotalList.add(0.0);
				}
				AttributeValue attr = new AttributeValue(calculateProperty, strEntryKey);
				groupByFeatureInfo.attributes.add(attr);

				// avg divides the summed slot by the count slot at index inOutStatistics.size();
				// the other statistics print their slot as it stands, e.g. 6.0.
				for (int i = 0; i < inOutStatistics.size(); i++) {
					if (inOutStatistics.get(i).equalsIgnoreCase("avg")) {
						attr = new AttributeValue(inOutStatisticsOutFieldName.get(i),
								String.valueOf(sumTotalList.get(i) / sumTotalList.get(inOutStatistics.size())));
					} else {
						attr = new AttributeValue(inOutStatisticsOutFieldName.get(i), sumTotalList.get(i).toString());
					}
					groupByFeatureInfo.attributes.add(attr);
				}

				queryResponse.features.add(groupByFeatureInfo);
			}
		} else {
			// Without grouping, all features feed one list and produce one output row. With no
			// features the list is padded with zeros, so every index read below exists.
			featureInfo = new FeatureInfo();
			boolean isFirst = true;
			List<Double> sumTotalList = new ArrayList<Double>();
			while (iterator.hasNext()) {

				Feature feature;
				try {
					feature = (Feature) iterator.next();
				} catch (Exception e) {
					continue;
				}

				accumulateStatistics(feature, isFirst, inOutStatistics, inOutStatisticsFieldName, sumTotalList);

				isFirst = false;
			}
			if (sumTotalList.isEmpty()) {
				for (int i = 0; i <= inOutStatistics.size(); i++) {
					sumTotalList.add(0.0);
				}
			}
			for (int i = 0; i < inOutStatistics.size(); i++) {
				AttributeValue attr = null;
				if (inOutStatistics.get(i).equalsIgnoreCase("avg")) {
					attr = new AttributeValue(inOutStatisticsOutFieldName.get(i),
							String.valueOf(sumTotalList.get(i) / sumTotalList.get(inOutStatistics.size())));
				} else {
					attr = new AttributeValue(inOutStatisticsOutFieldName.get(i), sumTotalList.get(i).toString());
				}
				featureInfo.attributes.add(attr);
			}
			queryResponse.features.add(featureInfo);
		}

		iterator.close();

	}

	/**
	 * 在字段描述集合中按名称（忽略大小写）查找对应的fieldInfo进行返回
	 * 
	 * @param propertyDescriptors
	 * @param name
	 */
	private static FieldInfo findFieldInfo(Collection<PropertyDescriptor> propertyDescriptors, String name) {
		// A later case-insensitive match overwrites an earlier one, and with no match the
		// FieldInfo keeps its constructor values. Type and length follow the same rules as
		// getLayer.
		FieldInfo esri = new FieldInfo();
		for (PropertyDescriptor des : propertyDescriptors) {

			String tmpProName = des.getName().getLocalPart();
			if (name.equalsIgnoreCase(tmpProName)) {

				esri.alias = tmpProName;
				esri.name = tmpProName;

				// 字段属性
				PropertyType dataType = des.getType();
				String dataTypeStr = dataType.getBinding().getSimpleName();

				int dataLength = 0;
				if (dataTypeStr.equalsIgnoreCase("string")) {
					dataLength = 255;
				}
				IsLessThenOrEqualToImpl leq;
				try {
					leq = (IsLessThenOrEqualToImpl) dataType.getRestrictions().get(0);
					dataLength = Integer.parseInt(leq.getExpression2().toString());
				} catch (Exception e) {
				}
				esri.type = toEsriFieldType(dataTypeStr);
				esri.length = dataLength;
			}
		}
		return esri;
	}

	/**
	 * Keeps one slot per statistic in list order, plus a final count slot. On the first feature
	 * each slot is appended; afterwards count adds 1, max and min keep the extreme, and avg and
	 * sum add the value. Sum and avg on LEN over the values 2 and 4 give [6.0, 6.0, 2.0], printed
	 * as 6.0 and 3.0.
	 */
	private static void accumulateStatistics(Feature feature, boolean bIsFirst, List<String> inOutStatistics, List<String> inOutStatisticsFieldName,
			List<Double> SumTotalList) {
		for (int i = 0; i < inOutStatistics.size(); i++) {
			if (inOutStatistics.get(i).equalsIgnoreCase("count")) {
				if (bIsFirst) {
					SumTotalList.add(1.0);
				} else {
					SumTotalList.set(i, SumTotalList.get(i) + 1);
				}

			} else {
				// Values are parsed from their text: null counts as 0, and non-numeric text throws
				// NumberFormatException out of the statistics pass.
				Object tmpValue = feature.getProperty(inOutStatisticsFieldName.get(i)).getValue();

				double valueNum;
				if (tmpValue == null) {
					valueNum = 0;
				} else {
					valueNum = Double.valueOf(tmpValue.toString());
				}
				if (bIsFirst) {
					SumTotalList.add(valueNum);
				} else {
					// A statistic type other than count, max, min, avg or sum keeps the first
					// feature's value unchanged.
					if (inOutStatistics.get(i).equalsIgnoreCase("max")) {
						if (SumTotalList.get(i) < valueNum) {
							SumTotalList.set(i, valueNum);
						}
					} else if (inOutStatistics.get(i).equalsIgnoreCase("min")) {
						if (SumTotalList.get(i) > valueNum) {
							SumTotalList.set(i, valueNum);
						}
					} else if (inOutStatistics.get(i).equalsIgnoreCase("avg")) {

						SumTotalList.set(i, SumTotalList.get(i) + valueNum);

					} else if (inOutStatistics.get(i).equalsIgnoreCase("sum")) {
						SumTotalList.set(i, SumTotalList.get(i) + valueNum);
					}
				}
			}
		}
		// 最后一项记录要素个数
		int countIndex = inOutStatistics.size();
		// The count slot sits right after the statistic slots, so on the first feature it must be
		// appended after all of them to land at index inOutStatistics.size().
		if (bIsFirst) {
			SumTotalList.add(1.0);
		} else {
			SumTotalList.set(countIndex, SumTotalList.get(countIndex) + 1);
		}
	}

	@Override
	public FindResponse query(ListQueryOption option) {
		return null;
	}

	@Override
	public FindResponse locDataQuery(LocDataQueryOption option) {
		return null;
	}

	@Override
	public DbMetaSet getDbMetadata() {
		return null;
	}

	@Override
	public StatisticAllNetResponse statisticAllNet() {
		return null;
	}

	@Override
	public StatisticNetResponse statisticNet(String layerNo) {
		return null;
	}

	@Override
	public AccidentResponse accident(AccidentOption option) {
		return null;
	}

	@Override
	public TransectResponse transect(TransectOption option) {
		return null;
	}

	@Override
	public IdentifyResponse aLongLineQuery(AlongLineQueryOption option) {
		return null;
	}

	@Override
	public boolean checkConnection() {
		return true;
	}

	@Override
	public String print(PrintOption printOption) {
		return null;
	}

	@Override
	public List<String> getPrintTemplateInfo(String key) {
		return null;
	}

	/**
	 * Applies adds, updates and deletes to one editable feature layer; null means the layer is not
	 * editable or not a FeatureLayer. Each phase has its own try, so a failing add still lets the
	 * updates and deletes run.
	 */
	@Override
	public applyEditsResponse applyEditsOfLayer(applyEditsOption option) {
		applyEditsResponse response = new applyEditsResponse();
		CityLayer layer = null;
		try {
			int layerId = option.layerId;
			layer = this.cityMap.getLayer(layerId);
			if (!layer.isEditable()) {
				return null;
			}
			if (layer instanceof FeatureLayer == false) {
				return null;
			}
			
			FeatureType schema = ((CityFeatureLayer)layer).getFeatureSource().getSchema();
			
			// addFeatures
			List<FeatureId> addFeatureIds = null;
			Map<FeatureId, Boolean> updateFeatureIds = null;
			boolean deleteSuccess = false;
			FeatureCollection addFeatures = null;
			FeatureCollection updateFeatures = null;
			String[] deleteFeatures = null;

			if (option.adds != null && "".equals(option.adds) == false) {
				// Adds and updates are Esri JSON feature arrays decoded against the layer schema,
				// which the cast requires to be a SimpleFeatureType. deletes is a comma-separated
				// id list.
				addFeatures = EsriJsonUtil.json2FeatureCollection(option.adds, (SimpleFeatureType)schema);
			}

			if (option.updates != null && "".equals(option.updates) == false) {
				updateFeatures = EsriJsonUtil.json2FeatureCollection(option.updates, (SimpleFeatureType)schema);
			}
			if (option.deletes != null && "".equals(option.deletes) == false) {
				deleteFeatures = option.deletes.split(",");
			}
			try {

				if (addFeatures != null) {
						addFeatureIds = ((CityFeatureLayer)layer).add(addFeatures);
				}

				// Each returned FeatureId becomes a successful add result carrying the number
				// after its last dot: parcels.17 gives 17.
				if (addFeatureIds != null) {
					for (FeatureId addResult : addFeatureIds) {
						String strObjID = addResult.getID();
						strObjID = strObjID.substring(strObjID.lastIndexOf(".") + 1);
						int tmpObjID = Integer.valueOf(strObjID);
						applyEditsResponse.ResultInfo tmpResultInfo = new applyEditsResponse.ResultInfo();
						tmpResultInfo.objectId = tmpObjID;
						tmpResultInfo.success = true;
						response.addResults.add(tmpResultInfo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (updateFeatures != null) {
					updateFeatureIds = ((CityFeatureLayer)layer).update(updateFeatures);
				}

				// Update results carry the per-feature flag from the map the layer returns, and
				// the map's iteration order decides the result order.
				if (updateFeatureIds != null) {
					for (Map.Entry<FeatureId, Boolean> updateResult : updateFeatureIds.entrySet()) {
						FeatureId updateId = updateResult.getKey();
						Boolean value = updateResult.getValue();
						String strObjID = updateId.getID();
						strObjID = strObjID.substring(strObjID.lastIndexOf(".") + 1);
						int tmpObjID = Integer.valueOf(strObjID);
						applyEditsResponse.ResultInfo tmpResultInfo = new applyEditsResponse.ResultInfo();
						tmpResultInfo.objectId = tmpObjID;
						tmpResultInfo.success = value;
						response.updateResults.add(tmpResultInfo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (deleteFeatures != null) {
					// delete returns one flag for the whole batch, and every requested id is
					// reported with that same flag; each id must parse as an integer.
					deleteSuccess = ((CityFeatureLayer)layer).delete(deleteFeatures);
				}

				for (String deleteId : deleteFeatures) {
					int tmpObjID = Integer.valueOf(deleteId);
					applyEditsResponse.ResultInfo tmpResultInfo = new applyEditsResponse.ResultInfo();
					tmpResultInfo.objectId = tmpObjID;
					tmpResultInfo.success = deleteSuccess;
					response.deleteResults.add(tmpResultInfo);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	public AttachmentsInfoResponse attachmentsInfo(AttachmentOption option) {
		return null;
	}

	@Override
	public AttachmentEditResponse addAttachment(AttachmentOption option) {
		return null;
	}

	@Override
	public AttachmentEditResponse updateAttachment(AttachmentOption option) {
		return null;
	}

	@Override
	public AttachmentEditResponse deleteAttachment(AttachmentOption option) {
		return null;
	}
	@Override
	public void setDsnLogPsw(String jdbcLoginPsw) {
		
	}
	
	@Override
	public ExportResponse exportData(ExportDataOption exportDataOption) {
		return null;
	}
	
	@Override
	public LegendResponse legend() {
		return null;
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
