/*
 * Exposes one named map on a GIS server through the GisServer interface. Each call turns its
 * option object into a GisServerClient request and copies the reply into Esri-style response
 * types. Start creates the output and cache directories, then loadMetadata fills the metadata and
 * the layer list that most later calls read, so Start must run first. Geometry strings are
 * rewritten by formatGeometry into the space-separated "x,y" pairs sent to the client. Files the
 * server writes get random UUID names in the output directory and are returned as baseUrl plus
 * "/output/" and the file name.
 */
package com.zenbetia.server;

import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaGWFL;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.common.DbMetaSet;
import com.zenbetia.define.map.ExportLayer;
import com.zenbetia.define.map.MetadataInfo;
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
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Point;
import com.zenbetia.gisserver.client.GisServerClient;
import com.zenbetia.gisserver.client.basdefine.D_Rect;
import com.zenbetia.gisserver.client.serialdefine.AlongLineQueryOpr;
import com.zenbetia.gisserver.client.serialdefine.Attribute;
import com.zenbetia.gisserver.client.serialdefine.DbMetaInfos;
import com.zenbetia.gisserver.client.serialdefine.DevField;
import com.zenbetia.gisserver.client.serialdefine.Feature;
import com.zenbetia.gisserver.client.serialdefine.Fields;
import com.zenbetia.gisserver.client.serialdefine.FindOpr;
import com.zenbetia.gisserver.client.serialdefine.FindResponses;
import com.zenbetia.gisserver.client.serialdefine.GetOffDataOpr;
import com.zenbetia.gisserver.client.serialdefine.IdentifyOpr;
import com.zenbetia.gisserver.client.serialdefine.IdentifyResponses;
import com.zenbetia.gisserver.client.serialdefine.LayerInfo;
import com.zenbetia.gisserver.client.serialdefine.LayerQueryOpr;
import com.zenbetia.gisserver.client.serialdefine.LayerQueryResponse;
import com.zenbetia.gisserver.client.serialdefine.Layers;
import com.zenbetia.gisserver.client.serialdefine.LocDataQueryOpr;
import com.zenbetia.gisserver.client.serialdefine.MapRange;
import com.zenbetia.gisserver.client.serialdefine.PwAccidentOpr;
import com.zenbetia.gisserver.client.serialdefine.PwPicInfo;
import com.zenbetia.gisserver.client.serialdefine.PwPrintOpt;
import com.zenbetia.gisserver.client.serialdefine.PwView3DOpr;
import com.zenbetia.gisserver.client.serialdefine.PwWatchHCrossOpr;
import com.zenbetia.gisserver.client.serialdefine.TransectAnalysis;
import com.esri.schemas.arcgis._10.EsriFieldType;
import com.esri.schemas.arcgis._10.EsriGeometryType;
import com.esri.schemas.arcgis._10.EsriServerHTMLPopupType;
import com.esri.schemas.arcgis._10.EsriUnits;
import com.esri.schemas.arcgis._10.HttpException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * GisServer backed by a GisServerClient for one named map. Metadata and the layers list are built
 * in Start and kept in fields. The layers list is shared by all requests: export, identify, find
 * and exportData pass it to ServerBaseUtil with each request's options before reading its flags,
 * holding its lock from the first to the last.
 */
public class MapGisServer implements GisServer 
{
	/**
	 * Map file path passed to Start. Its lowercase suffix picks serverType in loadMetadata and
	 * decides whether export may return png.
	 */
	private String mapPath;
	private String mapName;
	/**
	 * Connection to the GIS server. Every request names mapName, or metadata.mapName, which
	 * loadMetadata sets to the same value.
	 */
	private GisServerClient client;
	/**
	 * Prefix for the hrefs returned by export, exportData and pipeGallery3DView. Each href is
	 * baseUrl + "/output/" + the generated file name.
	 */
	private String baseUrl;
	/**
	 * Built once by loadMetadata. Later calls read it directly, and only mapService reloads it
	 * when it is null, so the other calls need Start to have run.
	 */
	private MetadataInfo metadata;
	/**
	 * One entry per server layer, in the server's order. Requests overwrite bVisible and layerDef
	 * on these shared entries, so readers and writers of those flags lock on this list.
	 */
	private List<ExportLayer> layers;
	/**
	 * workDir/output, created by Start. Every generated image, print, data package and 3D file is
	 * written here under a UUID name.
	 */
	private String outputDir;
	/**
	 * Starts as MapGis67 and is changed only by the mapPath suffix checks in loadMetadata.
	 * MapGis67 and MapGisK9 also get a narrowed initial extent there.
	 */
	private GisServerType serverType;
	/**
	 * Only stored and returned by this class.
	 */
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
	 * Server kinds with fixed integer codes. findType maps a code back to its constant.
	 */
	public enum GisServerType
	{
		MapGis67(1),
		MapGisK9(2),
		QGis(3),
		HopeMap(4);
		
		private int value;
		
		GisServerType(int value)
		{
			this.value = value;
		}
		
		/**
		 * Linear scan over the constants, so findType(3) returns QGis. A code with no constant,
		 * such as 0 or 5, throws IllegalArgumentException instead of returning null.
		 */
		public static GisServerType findType(int typeValue)
		{
			for(GisServerType t : GisServerType.values())
			{
				if(t.value==typeValue)
				{
					return t;
				}
			}
			throw new IllegalArgumentException();
		}
	}
	
	
	/**
	 * Only sets up fields and a client with its own default address and port. Nothing is fetched
	 * until Start, so setPort and setAddr called before Start also apply to the metadata requests.
	 */
	public MapGisServer(String mapName)
	{
		this.serverType = GisServerType.MapGis67;
		this.layers = new ArrayList<ExportLayer>();
		setbDocUse(false);
		
		this.mapName = mapName;
		client = new GisServerClient();
	}
	
	/**
	 * Passed straight to the client, so it affects every request sent after this call.
	 */
	public void setPort(int port)
	{
		client.setGisPort(port);
	}

	/**
	 * Host of the GIS server (the Map.Config item's addr). An empty addr keeps 127.0.0.1.
	 */
	public void setAddr(String addr)
	{
		if(addr!=null&&!addr.isEmpty())
			client.setServerIP(addr);
	}

	
	/**
	 * Both directories are created if absent, and a failed mkdirs throws RuntimeException before
	 * any server request. mapPath and baseUrl are stored before loadMetadata, which reads mapPath,
	 * and the method returns true whenever it does not throw.
	 */
	@Override
	public boolean Start(String mapPath,String workDir,String baseUrl) 
	{
		this.mapPath = mapPath;
		// The output directory path is kept in a field because every file-producing call builds
		// its target path from it.
		this.outputDir = workDir+File.separator+"output";
		File dir = new File(outputDir);
		if(!dir.exists())
		{
			if(!dir.mkdirs())
			{
				throw new RuntimeException("Create Output Directory Fail!");
			}
		}
		// The cache directory is created but not kept in a field or used again in this class.
		String cacheDir = workDir+File.separator+"cache";
		File cache = new File(cacheDir);
		if(!cache.exists())
		{
			if(!cache.mkdirs())
			{
				throw new RuntimeException("Create Cache Directory Fail!");
			}
		}
		this.baseUrl = baseUrl;
		// Runs last so that mapPath is already set for the suffix checks inside loadMetadata.
		loadMetadata();
		return true;
	}

	
	/**
	 * Sends the one-letter "E" request to the client and ignores the reply.
	 */
	@Override
	public void Stop() 
	{
		client.SendRequest("E");
	}

	
	/**
	 * Sends "R" and reports success only when the reply is exactly "R". Any other reply gives
	 * false.
	 */
	public boolean test()
	{
		String rs = client.SendRequest("R");
		boolean test = false;
		if(rs.equals("R"))
			test = true;
		return test;
	}

	/**
	 * Asks the client for the map range and the layer list, then fills metadata and appends one
	 * ExportLayer and one LayerInfo per server layer, both in server order. It appends without
	 * clearing, so each run adds another full set of entries to both lists.
	 */
	private void loadMetadata() 
	{
		MapRange range = client.getMapRange(mapName);
		
		Layers mapLayers = client.RequestMapLayerLst(mapName);
		metadata = new MetadataInfo();
		metadata.mapName = mapName;
		String tempPath = this.mapPath.toLowerCase();
		// The suffix is checked on the lowercased path, so ".MPJ" counts as mpj. A path ending in
		// ".map" or ".civprj" selects K9. If no suffix matches, serverType keeps its current value
		// and description stays unset.
		if(tempPath.endsWith("mpj"))
		{
			serverType = GisServerType.MapGis67;
			metadata.description = "mapgis 6.7 Server";
		}
		else if(tempPath.endsWith("map")||tempPath.endsWith("civprj"))
		{
			serverType = GisServerType.MapGisK9;
			metadata.description = "mapgis K9 Server";
		}
		else if(tempPath.endsWith("qgs"))
		{
			serverType = GisServerType.QGis;
			metadata.description = "QGis Server";
		}
		else if(tempPath.endsWith("hgs"))
		{
			serverType = GisServerType.HopeMap;
			metadata.description = "HopeMap Server";
		}
		metadata.serviceDescription = "e-city mapservice";
		metadata.copyrightText = "HopeMap";		
		metadata.capabilities = "Map,Query,Data";
		metadata.supportedImageFormatTypes = "GIF,PNG,PDF,JPG";
		metadata.documentInfo.Author = "";
		metadata.documentInfo.Category = "";
		metadata.documentInfo.Comments = "";
		metadata.documentInfo.Keywords = "";
		metadata.documentInfo.Subject = "";
		metadata.documentInfo.Title = "";
		metadata.documentInfo.AntialiasingMode = "none";
		metadata.documentInfo.TextAntialiasingMode = "none";
		
		// A wkid of zero or less from the server is replaced by 21420. Both extents below copy
		// whichever wkid results.
		if(range.wkid>0)
			metadata.spatialReference.wkid = range.wkid;
		else
			metadata.spatialReference.wkid = 21420;
		metadata.fullExtent.xmin = range.fullExtent.xmin;
		metadata.fullExtent.xmax = range.fullExtent.xmax;
		metadata.fullExtent.ymin = range.fullExtent.ymin;
		metadata.fullExtent.ymax = range.fullExtent.ymax;
		metadata.fullExtent.spatialReference.wkid = metadata.spatialReference.wkid;
		metadata.initialExtent.xmin = range.initialExtent.xmin;
		metadata.initialExtent.xmax = range.initialExtent.xmax;
		metadata.initialExtent.ymin = range.initialExtent.ymin;
		metadata.initialExtent.ymax = range.initialExtent.ymax;
		metadata.initialExtent.spatialReference.wkid = metadata.spatialReference.wkid;
		// For these two types the server's initial extent is replaced by a box centred on the full
		// extent, spanning 2/5 of its width and height. With full x from 0 to 1000, the centre is
		// 500 and width/5 is 200, so the initial x runs from 300 to 700.
		if(this.serverType == GisServerType.MapGis67||this.serverType == GisServerType.MapGisK9)
		{
			double width = range.fullExtent.xmax-range.fullExtent.xmin;
			double height = range.fullExtent.ymax-range.fullExtent.ymin;
			metadata.initialExtent.xmin =(range.fullExtent.xmin+range.fullExtent.xmax)/2-width/5;
			metadata.initialExtent.xmax =(range.fullExtent.xmin+range.fullExtent.xmax)/2+width/5;
			metadata.initialExtent.ymin =(range.fullExtent.ymin+range.fullExtent.ymax)/2-height/5;
			metadata.initialExtent.ymax =(range.fullExtent.ymin+range.fullExtent.ymax)/2+height/5;
		}
		// Fixed value. mapService turns it into an EsriUnits constant with fromValue.
		metadata.units = 9;
		metadata.singleFusedMapCache = false;
		metadata.tileInfo = null;
		
		com.zenbetia.define.map.LayerInfo info;
		// A positive LayerState means visible and a positive isGroup means group layer. The
		// initial bVisible equals the default visibility until a request overwrites it.
		for(int i=0;i<mapLayers.Layer.size();i++)
		{
			LayerInfo lyr = mapLayers.Layer.get(i);
			ExportLayer layer =new ExportLayer();
			layer.layerIndex = lyr.LayerID;
			layer.layerId = lyr.LayerID;
			layer.name = lyr.LayerName;
			layer.bVisible = lyr.LayerState>0;
			layer.defaultVisibility = lyr.LayerState>0;
			layer.isGroupLayer = lyr.isGroup>0;
			layer.Expression = lyr.definition;
			layer.maxScale = lyr.MaxRate;
			layer.minScale = lyr.MinRate;
			// Point is tested before line, and line before polygon. The check matches the Chinese
			// character or the case-sensitive English word, so "Polygon" is not mistaken for a
			// line. A null or unmatched type gives the "Unkown" type and a null geometry type.
			if(lyr.GeomType!=null)
			{
				if(lyr.GeomType.contains("点")||lyr.GeomType.contains("Point"))
				{
					layer.type = "Feature Layer";
					layer.geometryType = EsriGeometryType.ESRI_GEOMETRY_POINT;
				}
				else if(lyr.GeomType.contains("线")||lyr.GeomType.contains("Line"))
				{
					layer.type = "Feature Layer";
					layer.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
				}
				else if(lyr.GeomType.contains("区")||lyr.GeomType.contains("Polygon"))
				{
					layer.type = "Feature Layer";
					layer.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYGON;
				}
				else
				{
					layer.type = "Unkown";
					layer.geometryType = null;
				}
			}
			else
			{
				layer.type = "Unkown";
				layer.geometryType = null;
			}
			// Each layer's extent keeps the wkid reported for that layer, not the map wkid.
			// identify falls back to this wkid when no output sr is given.
			layer.extent = new Envelope();
			layer.extent.xmin = lyr.XMin;
			layer.extent.xmax = lyr.XMax;
			layer.extent.ymin = lyr.YMin;
			layer.extent.ymax = lyr.YMax;
			layer.extent.spatialReference.wkid = lyr.wkid;
			
			layers.add(layer);
			
			// Parallel entry for the service description. It keeps ParentID so the pass below can
			// build sub-layer lists.
			info = new com.zenbetia.define.map.LayerInfo();
			info.id = lyr.LayerID;
			info.name = lyr.LayerName;
			info.parentLayerId = lyr.ParentID;
			info.defaultVisibility = lyr.LayerState>0;
			
			metadata.layers.add(info);
		}
		
		
		// A child is linked only to a parent at an earlier position in the list. A parent listed
		// after its child gets no subLayerIds entry, and every earlier entry with that id gets the
		// child. A negative parentLayerId marks a top-level layer.
		for(int i=0;i<metadata.layers.size();i++)
		{
			info = metadata.layers.get(i);
			int parentId = info.parentLayerId;
			if(parentId>=0)
			{
				for(int m=0;m<i;m++)
				{

					com.zenbetia.define.map.LayerInfo parentInfo = metadata.layers.get(m);
					
					if(parentInfo.id == parentId)
					{
						if(parentInfo.subLayerIds==null)
						{
							parentInfo.subLayerIds = new ArrayList<Integer>();
						}
						parentInfo.subLayerIds.add(info.id);
					}
				}
			}
		}
	}
	
	
	@Override
	public MetadataInfo GetMetadataInfo() 
	{
		return this.metadata;
	}

	
	
	@Override
	public MapServerResponse mapService() 
	{
		// This lazy reload is the only path that builds metadata outside Start.
		if(metadata==null)
		{
			this.loadMetadata();
		}
		MapServerResponse res = new MapServerResponse();
		res.serviceDescription = metadata.serviceDescription;
		res.mapName = metadata.mapName;
		res.description = metadata.description;
		res.copyrightText = metadata.copyrightText;
		res.supportedImageFormatTypes = metadata.supportedImageFormatTypes;
		res.tileInfo = metadata.tileInfo;

		for(com.zenbetia.define.map.LayerInfo info :metadata.layers)
		{
			// Each LayerInfo and its subLayerIds list is copied into new objects. Changes a caller
			// makes to the response never reach the stored metadata.
			com.zenbetia.define.map.LayerInfo rslayer = new com.zenbetia.define.map.LayerInfo();
			rslayer.id = info.id;
			rslayer.name = info.name;
			rslayer.parentLayerId = info.parentLayerId;
			rslayer.defaultVisibility = info.defaultVisibility;
			
			rslayer.subLayerIds = null;

			if(info.subLayerIds!=null)
			{
				rslayer.subLayerIds = new ArrayList<Integer>();
				
				for(Integer v:info.subLayerIds)
				{
					rslayer.subLayerIds.add(v);
				}
			}
			res.layers.add(rslayer);
		}
		res.initialExtent.xmin = metadata.initialExtent.xmin;
		res.initialExtent.ymin = metadata.initialExtent.ymin;
		res.initialExtent.xmax = metadata.initialExtent.xmax;
		res.initialExtent.ymax = metadata.initialExtent.ymax;
		res.initialExtent.spatialReference.wkid = metadata.spatialReference.wkid;
		
		res.fullExtent.xmin = metadata.fullExtent.xmin;
		res.fullExtent.ymin = metadata.fullExtent.ymin;
		res.fullExtent.xmax = metadata.fullExtent.xmax;
		res.fullExtent.ymax = metadata.fullExtent.ymax;
		res.fullExtent.spatialReference.wkid = metadata.spatialReference.wkid;

		// Converts the stored numeric units value into the enum. The extents above take the
		// map-wide wkid.
		res.units = EsriUnits.fromValue(metadata.units);
		res.spatialReference.wkid = metadata.spatialReference.wkid;
	
		res.documentInfo.Title = metadata.documentInfo.Title;
		res.documentInfo.Author = metadata.documentInfo.Author;
		res.documentInfo.Comments = metadata.documentInfo.Comments;
		res.documentInfo.Subject = metadata.documentInfo.Subject;
		res.documentInfo.Category = metadata.documentInfo.Category;
		res.documentInfo.Keywords = metadata.documentInfo.Keywords;
		res.documentInfo.AntialiasingMode = metadata.documentInfo.AntialiasingMode;
		res.documentInfo.TextAntialiasingMode = metadata.documentInfo.TextAntialiasingMode;
		
		res.capabilities = metadata.capabilities;
		return res;
	}

	
	/**
	 * Copies the client's legend into the response types, layer by layer and entry by entry, in
	 * the client's order.
	 */
	@Override
	public LegendResponse legend()   
	{
		com.zenbetia.gisserver.client.serialdefine.LegendResponse info = client.getLegend(this.mapName);
		// Returns null, not an empty legend, when the client returns nothing or no layers.
		if(info==null||info.layers==null||info.layers.size()<=0)
		{
			return null;
		}
		LegendResponse res = new LegendResponse();
		com.zenbetia.gisserver.client.serialdefine.LegendResponse.LegendInfo ginfo;
		com.zenbetia.gisserver.client.serialdefine.LegendResponse.LayerInfo glayer;
		
		for(com.zenbetia.gisserver.client.serialdefine.LegendResponse.LayerInfo l:info.layers)
		{
			glayer = l;
			LegendResponse.LayerInfo layer = new LegendResponse.LayerInfo();
			layer.layerId = glayer.layerId;
			layer.layerName = glayer.layerName;
			layer.layerType = glayer.layerType;
			layer.maxScale = glayer.maxScale;
			layer.minScale = glayer.minScale;
			
			for(com.zenbetia.gisserver.client.serialdefine.LegendResponse.LegendInfo lg:glayer.legend)
			{
				ginfo = lg;
				LegendResponse.LegendInfo legend = new LegendResponse.LegendInfo();
				legend.label = ginfo.label;
				legend.contentType = ginfo.contentType;
				legend.height = ginfo.height;
				legend.width = ginfo.width;
				legend.imageData = ginfo.imageData;
				legend.url = ginfo.url;
				legend.values = ginfo.values;
				
				layer.legend.add(legend);
			}
			res.layers.add(layer);
		}
		return res;
	}

	
	/**
	 * Renders the map to a file in outputDir through client.getMap and returns the server-reported
	 * extent and scale plus an href. opt is changed in place: a zero extent is filled in and
	 * imageWidth is rounded. Any exception is printed and gives null.
	 */
	@Override
	public ExportResponse export(ExportOption opt) 
	{
		try 
		{	
			
			
			// Only an all-zero extent counts as missing. It is replaced by the metadata's initial
			// extent.
			if(opt.xmin==0&&opt.xmax==0&&opt.ymin==0&&opt.ymax==0)
			{
				opt.xmin = metadata.initialExtent.xmin;
				opt.ymin = metadata.initialExtent.ymin;
				opt.xmax = metadata.initialExtent.xmax;
				opt.ymax = metadata.initialExtent.ymax;
			}
			
			int isTransparent = 0;
			if (opt.transparent)
			{
				isTransparent = 1;
			}
			
			// Rounds the width to a multiple of 4: remainders 1 and 2 round down, remainder 3
			// rounds up. For example, 801 becomes 800, 802 becomes 800 and 803 becomes 804. The
			// rounded width is written back to opt and also reported in the response.
			int tWidth =opt.imageWidth;
			if(tWidth%4!=0)
			{
				int t = tWidth%4;
				if(t==1)
				{
					tWidth = tWidth-1;
				}
				else if(t==2)
				{
					tWidth = tWidth-2;
				}
				else if(t==3)
				{
					tWidth = tWidth+1;
				}
			}
			opt.imageWidth = tWidth;
			StringBuilder visibleLayers = new StringBuilder(50);
			StringBuilder layerDefs = new StringBuilder(200);
			
			// parseLayers and parseLayerDefs write this request's flags onto the shared entries,
			// and the loop reads them back. Holding the lock across both steps keeps another
			// request's flags from mixing in.
			synchronized (layers)
			{
			ServerBaseUtil.parseLayers(opt.layers, layers);
			ServerBaseUtil.parseLayerDefs(opt.layerDefs, layers);
			ExportLayer layer = null;
			for (int i=0;i<layers.size();i++)
			{
				layer = layers.get(i);				
				if (layer.bVisible)
				{
					// One 0/1 flag per layer in list order, e.g. "1,0,1". Definitions are added
					// only for visible layers as "id:def", separated by ";".
					visibleLayers.append("1,");		
					if(layer.layerDef!=null&&!layer.layerDef.isEmpty())
					{
						layerDefs.append(layer.layerId);
						layerDefs.append(":");
						layerDefs.append(layer.layerDef);
						layerDefs.append(";");
					}
				}
				else
				{
					visibleLayers.append("0,");			
				}
			}
			}

			// Drops the trailing separator left by the loop.
			if (visibleLayers.length() > 0)
			{
				visibleLayers.deleteCharAt(visibleLayers.length() - 1);
			}
			
			if (layerDefs.length() > 0)
			{
				layerDefs.deleteCharAt(layerDefs.length() - 1);
			}
			
			// A random UUID file name in outputDir; the extension chosen below is appended to it.
			String outputFile = outputDir+File.separator+UUID.randomUUID().toString();
			String ext = ServerBaseUtil.getFileExt(opt.format);
			// The format defaults to gif. png is used only when the map path does not end in mpj.
			// jpg at 96 dpi or less becomes gif, jpg above 96 stays jpg, and pdf and dwg pass
			// through. Any other extension stays gif.
			String outFormat = "gif";
			if(ext.toLowerCase().indexOf("png")>=0)
			{
				String tempPath = this.mapPath.toLowerCase();
				if (!tempPath.endsWith("mpj"))
				{
					outFormat = "png";
				}
				else
				{
					outFormat = "gif";
				}
			}	
			else if(ext.equalsIgnoreCase("jpg")&&opt.dpi<=96)
			{
				outFormat = "gif";
			}
			else if(ext.equalsIgnoreCase("jpg"))
			{				
				outFormat = "jpg";
			}
			else if(ext.equalsIgnoreCase("pdf"))
			{
				outFormat = "pdf";
			}
			else if(ext.equalsIgnoreCase("dwg"))
			{
				outFormat = "dwg";
			}
			outputFile +="."+outFormat;
			// The transparency flag goes to the client as a short, 1 or 0. A null reply gives a
			// null response rather than an empty one.
			PwPicInfo info = client.getMap(this.mapName, outputFile,opt.xmin,opt.ymin, opt.xmax, opt.ymax, visibleLayers.toString(), 
					layerDefs.toString(),opt.imageWidth, opt.imageHeight, outFormat,(short)isTransparent,opt.dpi);

			if(info==null)
			{
				return null;
			}
			
			ExportResponse res = new ExportResponse();

			res.extent.xmin = info.XMin;
			res.extent.xmax = info.XMax;
			res.extent.ymin = info.YMin;
			res.extent.ymax = info.YMax;
			res.extent.spatialReference.wkid = this.metadata.spatialReference.wkid;
			res.scale = info.dRate;
			res.height = opt.imageHeight;
			res.width = opt.imageWidth;
			
			res.filePath = info.strName;
			// The href uses only the part of the server-returned path after its last separator. If
			// no separator is found, index is -1 and the whole path is kept.
			int index = res.filePath.lastIndexOf(File.separator);
			
			res.href = this.baseUrl+"/output/"+res.filePath.substring(index+1,res.filePath.length());
			
			return res;
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	
	
	
	/**
	 * Rewrites a request geometry as the client expects it. For type 0 (point) the result is
	 * "x,y". For type 1 (envelope) it is "xmin,ymin xmax,ymax". For type 2 (polygon) it is x,y
	 * pairs joined by spaces. Each type accepts either a JSON object or plain comma-separated
	 * numbers, and any other type returns the input unchanged.
	 */
	private static String formatGeometry(String geo,int type)
	{
		String geometry = geo;
		// A JSON point such as {"x":1,"y":2} becomes "1.000000,2.000000" through %f. Plain text is
		// only trimmed, and JSON missing x or y throws HttpException.
		if(type==0)
		{
			String geometryStr = geometry.trim();
			geometry = geometryStr;
	        if(geometryStr.startsWith("{"))
	        {
	        	try
	        	{
					JSONObject g = new JSONObject(geometryStr);
					double x = g.getDouble("x");
					double y = g.getDouble("y");
					geometry = String.format("%f,%f", x,y);
	        	}catch(JSONException ex)
	        	{
	        		throw new HttpException(geometryStr+" is not json string!");
	        	}
	        }
		}
		else if(type==1)
		{
			// JSON envelopes are first reduced to "xmin,ymin,xmax,ymax" text, so both input forms
			// go through the same split below.
			String geometryStr = geometry.trim();
	        if(geometryStr.startsWith("{"))
	        {
	        	try
	        	{
					JSONObject g = new JSONObject(geometryStr);
					double xmin = g.getDouble("xmin");
					double ymin = g.getDouble("ymin");
					double xmax = g.getDouble("xmax");
					double ymax = g.getDouble("ymax");
					geometryStr = String.format("%f,%f,%f,%f", xmin,ymin,xmax,ymax);
	        	}catch(JSONException ex)
	        	{
	        		throw new HttpException(geometryStr+" is not json string!");
	        	}
	        }
			// The four values become two space-separated pairs: "1,2,3,4" becomes "1,2 3,4". Fewer
			// than four values throws ArrayIndexOutOfBoundsException.
			String[] xy = geometryStr.split(",");
			geometry = xy[0]+","+xy[1]+" "+xy[2]+","+xy[3];
		}
		else if(type==2)
		{
			// JSON is stripped down to its numbers. {"rings":[[[1,2],[3,4]]]} loses its braces,
			// colons, the "rings" key, brackets and spaces, leaving "1,2,3,4", which the pairing
			// loop turns into "1,2 3,4".
			String geometryStr = geometry.trim();
	        if(geometryStr.startsWith("{"))
	        {
				// Everything from "spatialReference" on is cut off, so its wkid is not read as a
				// coordinate. The cut leaves a trailing `,"`, which becomes the unpaired last
				// value that the loop drops.
				int index = geometryStr.indexOf("spatialReference");
				if(index>0)
				{
					geometryStr = geometryStr.substring(0,index);
				}
				geometryStr = geometryStr.replace("{", "");
				geometryStr = geometryStr.replace("}", "");
				geometryStr = geometryStr.replace(":", "");
				geometryStr = geometryStr.replace("\"rings\"", "");
				geometryStr = geometryStr.replace("[", "");
				geometryStr = geometryStr.replace("]", "");
				geometryStr = geometryStr.replace(" ", "");
	        }
	        StringBuffer sb = new StringBuffer();
			String[] pnts = geometryStr.split(",");
			// Values are paired as x,y and the pairs are joined by spaces. An unpaired last
			// value is dropped.
			for(int i=0;i<pnts.length;i+=2)
			{
				if(i+1<pnts.length)
				{
					sb.append(pnts[i].trim());
					sb.append(",");
					sb.append(pnts[i+1].trim());
					sb.append(" ");
				}
			}
			if(sb.length()>0)
				sb.deleteCharAt(sb.length()-1);
			geometry = sb.toString();
		}
        // Any type other than 0, 1 or 2 (including -1) falls through here with the input
        // unchanged, null included.
        return geometry;
	}
	
	
	/**
	 * Builds an IdentifyOpr from the request geometry, map extent, image size and visible layers,
	 * then converts each server hit into a ResultInfo with attributes and, on request, geometry. A
	 * missing geometry gives an empty response. Any exception is printed and gives null.
	 */
	@Override
	public IdentifyResponse identify(IdentifyOption opt) 
	{
		
		try 
		{
			int geometryType = -1;

			IdentifyOpr identity = new IdentifyOpr();

			identity.geometryType = -1;
			IdentifyResponse responses = new IdentifyResponse();
			// Without a geometry type or a non-empty geometry, nothing is sent to the server and
			// the response has no results.
			if(opt.geometryType==null||opt.geometry==null||opt.geometry.length()<=0)
			{
				return responses;
			}

			// Names are matched with contains, so any string holding "esriGeometryPoint" counts as
			// a point. An unmatched name leaves the type at -1, and the geometry is then not set.
			if(opt.geometryType.contains("esriGeometryPoint"))
			{
				identity.geometryType = 0;
				geometryType = 0;
			}
			else if(opt.geometryType.contains("esriGeometryEnvelope"))
			{
				identity.geometryType = 1;
				geometryType = 1;
			}
			else if(opt.geometryType.contains("esriGeometryPolygon"))
			{
				identity.geometryType = 2;
				geometryType = 2;
			}
			if(opt.geometry!=null&&geometryType>=0)
			{
				identity.geometry = formatGeometry(opt.geometry, geometryType);
			}
			
			identity.returnGeometry = 0;
			if(opt.returnGeometry)
			{
				identity.returnGeometry = 1;
			}
			// The map scale sent is the smaller of pixels per map unit on the two axes. For an 800
			// px image over 400 units of x and 600 px over 200 units of y, the rates are 2 and 3,
			// so dRate is 2. An axis with a span of zero or less keeps the default of 10.
			double dxRate;
			double dyRate;
			dxRate = 10;
			dyRate = 10;
			if(opt.xmax-opt.xmin>0)
				dxRate = opt.imageWidth/(opt.xmax-opt.xmin);
			if(opt.ymax-opt.ymin>0)
				dyRate = opt.imageHeight/(opt.ymax-opt.ymin);
			
			identity.dRate = dxRate;
			if(dxRate>dyRate)
				identity.dRate = dyRate;

			identity.tolerance = opt.tolerance;
			identity.imageWidth = opt.imageWidth;
			identity.imageHeight = opt.imageHeight;
			identity.dpi = opt.dpi;
			identity.mapExtent.xmin = opt.xmin;
			identity.mapExtent.ymin = opt.ymin;
			identity.mapExtent.xmax = opt.xmax;
			identity.mapExtent.ymax = opt.ymax;
			
			// Same locking as export: the per-request visibility and definitions are applied to
			// the shared list and read back while the lock is held.
			synchronized (layers)
			{
			ServerBaseUtil.parseLayers_identify_mapgis(opt.layers,layers);
			ServerBaseUtil.parseLayerDefs(opt.layerDefs, layers);

			StringBuffer sb = new StringBuffer();
			StringBuffer defsb = new StringBuffer();
			
			for(ExportLayer l:layers)
			{
				if(l.bVisible)
				{
					// Unlike export, identify sends the ids of visible layers joined by commas,
					// e.g. "0,3,7", with definitions as "id:def" joined by ";".
					sb.append(l.layerId).append(",");
					if(l.layerDef!=null&&!l.layerDef.isEmpty())
					{
						defsb.append(l.layerId).append(":").append(l.layerDef).append(";");
					}
				}
			}
			if(sb.length()>0)
			{
				sb.deleteCharAt(sb.length()-1);				
			}
			if(defsb.length()>0)
			{
				defsb.deleteCharAt(defsb.length()-1);
			}
			identity.layers = sb.toString();
			identity.layerDefs = defsb.toString();
			}
			// A null reply still returns the empty response, not null.
			IdentifyResponses result = client.Identify(this.metadata.mapName, identity);
			if(result==null)
			{
				return responses;
			}
			for(int i=0;i<result.getCount();i++)
			{
				com.zenbetia.gisserver.client.serialdefine.IdentifyResponse gresponse = result.getElement(i);
				IdentifyResponse.ResultInfo info = new IdentifyResponse.ResultInfo();
				info.layerId = gresponse.layerId;
				info.layerName = gresponse.layerName;
				info.value = gresponse.value;
				info.displayFieldName = gresponse.displayFieldName;
				int count = gresponse.getAttCount();
				for(int m=0;m<count;m++)
				{
					Attribute attribute = gresponse.attributes.attribute.get(m);
					AttributeValue value = new AttributeValue(attribute.n,attribute.v); 
					info.attributes.add(value);
				}
				// Type names match the Chinese character or the English word, ignoring case. An
				// unmatched name leaves geometryType unset before toGeometryResponse.
				if(gresponse.geometryType.contains("点")||gresponse.geometryType.equalsIgnoreCase("Point"))
				{
					info.geometryType = EsriGeometryType.ESRI_GEOMETRY_POINT;
				}
				else if(gresponse.geometryType.contains("线")||gresponse.geometryType.equalsIgnoreCase("Line"))
				{
					info.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
				}
				else if(gresponse.geometryType.contains("区")||gresponse.geometryType.equalsIgnoreCase("Polygon"))
				{
					info.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYGON;
				}
				if(!opt.returnGeometry)
				{
					info.geometry = null;
				}
				else
				{
					// With no positive output sr, the layer's own wkid from loadMetadata is used.
					// That lookup reads the shared list outside the lock and uses only the extent,
					// which requests do not change.
					int sr = opt.sr;
					if(sr<=0)
					{
						ExportLayer tlayer = ServerBaseUtil.getLayerDescById(layers, info.layerId);
						sr = tlayer.extent.spatialReference.wkid;
					}
					info.geometry = ServerBaseUtil.toGeometryResponse(gresponse.geometry, info.geometryType,sr);
				}
				responses.results.add(info);
			}
			return responses;
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}

	
	/**
	 * Text search across the requested layers. Layer ids and search fields pass through unchanged,
	 * while layer definitions are taken from the shared list after this request's layerDefs are
	 * applied. Exceptions are printed and give null.
	 */
	@Override
	public FindResponse find(FindOption opt) 
	{
		
		try 
		{
			FindOpr find = new FindOpr();
			find.layers = opt.layers;
			
			// find applies only definitions, not visibility. Every layer with a definition
			// contributes, whether it is visible or not.
			synchronized (layers)
			{
			ServerBaseUtil.parseLayerDefs(opt.layerDefs, layers);
			StringBuffer defsb = new StringBuffer();
			for(ExportLayer l:layers)
			{
				if(l.layerDef!=null&&!l.layerDef.isEmpty())
				{
					// Here entries are "id:def" separated by "," rather than the ";" used by
					// export and identify.
					defsb.append(l.layerId).append(":").append(l.layerDef).append(",");
				}
			}
			if(defsb.length()>0)
			{
				defsb.deleteCharAt(defsb.length()-1);
			}
			find.layerDefs = defsb.toString();
			}
			find.returnGeometry = 0;
			if(opt.returnGeometry)
			{
				find.returnGeometry = 1;
			}
			find.searchText = opt.searchText;
			// contains is 1 for a partial match and 0 when opt.contains is false. returnGeometry
			// is encoded the same way above.
			find.contains = 1;
			if(!opt.contains)
			{
				find.contains = 0;
			}
			find.searchFields = opt.searchFields;
			

			// A null reply gives an empty response. Geometry is returned in opt.sr with no
			// per-layer fallback, unlike identify.
			FindResponses result = client.Find(this.metadata.mapName, find);
			FindResponse response = new FindResponse();
			if(result==null)
			{
			   return response;
			}
			for(int i=0;i<result.getCount();i++)
			{
				com.zenbetia.gisserver.client.serialdefine.FindResponse gresponse = result.getElement(i);

				FindResponse.ResultInfo info = new FindResponse.ResultInfo();
				info.layerId = gresponse.layerId;
				info.layerName = gresponse.layerName;
				info.value = gresponse.value;
				info.displayFieldName = gresponse.displayFieldName;
				info.foundFieldName = gresponse.foundFieldName;
				int count = gresponse.getAttCount();
				for(int m=0;m<count;m++)
				{
					Attribute attribute = gresponse.attributes.attribute.get(m);
					AttributeValue value = new AttributeValue(attribute.n,attribute.v); 
					info.attributes.add(value);
				}
				if(gresponse.geometryType.contains("点")||gresponse.geometryType.equalsIgnoreCase("point"))
				{
					info.geometryType = EsriGeometryType.ESRI_GEOMETRY_POINT;
				}
				else if(gresponse.geometryType.contains("线")||gresponse.geometryType.equalsIgnoreCase("line"))
				{
					info.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
				}
				else if(gresponse.geometryType.contains("区")||gresponse.geometryType.equalsIgnoreCase("polygon"))
				{
					info.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYGON;
				}
				if(!opt.returnGeometry)
				{
					info.geometry = null;
				}
				else
				{
					info.geometry = ServerBaseUtil.toGeometryResponse(gresponse.geometry, info.geometryType,opt.sr);
				}
				response.results.add(info);
			}
			return response;
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}

	
	
	/**
	 * Describes one layer by combining the shared ExportLayer, the metadata tree and the field
	 * list from the client. Only ids above the last list position are rejected; other errors
	 * inside the try are printed and the partly filled response is still returned.
	 */
	@Override
	public LayerResponse getLayer(int id) 
	{
		// Layer ids are used directly as positions in metadata.layers, here and for parent and
		// sub-layer lookups below. This relies on ids matching list order starting at 0.
		if(id>this.metadata.layers.size()-1)
		{
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR,"layerId is invalid");
		}
		
		LayerResponse lyr = new LayerResponse();
		try
		{
			ExportLayer l = ServerBaseUtil.getLayerDescById(layers, id);
			lyr.id = id;
			lyr.name = l.name;
			lyr.type = l.type;
			lyr.description = "";
			lyr.definitionExpression = l.Expression;
			lyr.geometryType = l.geometryType;
			lyr.copyrightText = "";

			// The parent and sub-layers are resolved by position in metadata.layers, giving their
			// id and name.
			com.zenbetia.define.map.LayerInfo info = this.metadata.layers.get(id);
			int parentId = info.parentLayerId;
			if(parentId>=0)
			{
				com.zenbetia.define.map.LayerInfo parentInfo = this.metadata.layers.get(parentId);
				lyr.parentLayer = new LayerResponse.gLayerInfo(parentId,parentInfo.name);
			}
			List<Integer> subIds = info.subLayerIds;
			
			if(subIds!=null)
			{
				for(int i=0;i<subIds.size();i++)
				{
					int subid = subIds.get(i).intValue();
					com.zenbetia.define.map.LayerInfo subInfo = this.metadata.layers.get(subid);
					
					LayerResponse.gLayerInfo subLayer = new LayerResponse.gLayerInfo(subInfo.id,subInfo.name);
					lyr.subLayers.add(subLayer);
				}
			}
			lyr.maxScale = l.maxScale;
			lyr.minScale = l.minScale;
			lyr.extent = l.extent;
			lyr.hasAttachments= false;
			lyr.htmlPopupType = EsriServerHTMLPopupType.ESRI_SERVER_HTML_POPUP_TYPE_NONE;
			lyr.defaultVisibility = l.defaultVisibility;
			lyr.capabilities = "Map,Query,Data";
			
			lyr.types = null;
			lyr.displayField = "";
			lyr.typeIdField = "";
			lyr.fields = null;
		
			// A null field list leaves fields null and displayField empty.
			Fields fields = client.GetAttStruct(this.mapName, id);

			if(fields!=null)
			{
				// The first server field becomes the display field. An empty field list throws
				// here and is caught below, leaving fields null.
				lyr.displayField = fields.fldList.get(0).fldName;

				lyr.fields = new ArrayList<FieldInfo>();
				// A synthetic OBJECTID field of type OID and length 4 is always placed first,
				// before the server's own fields.
				FieldInfo gfld = new FieldInfo();
				gfld.alias = "OBJECTID";
				gfld.name = "OBJECTID";
				gfld.type = EsriFieldType.ESRI_FIELD_TYPE_OID;
				gfld.length = 4;
				lyr.fields.add(gfld);
				for(int i=0;i<fields.fldList.size();i++)
				{
					com.zenbetia.gisserver.client.serialdefine.FieldInfo fld = fields.fldList.get(i);
					FieldInfo _fld = new FieldInfo();
					_fld.alias = fld.fldAlias;
					_fld.name = fld.fldName;
					_fld.type = ServerBaseUtil.toEsriFieldTypeResponse(fld.fldType);
					_fld.length = fld.length;
					lyr.fields.add(_fld);
				}
			}
			
			lyr.relationships = null;
		}catch(Exception ex)
		{
			// Printing is the only handling; the caller still receives lyr as filled up to the
			// failure.
			ex.printStackTrace();
		}
		return lyr;
	}
	
	
	
	@Override
	public byte[] getMapTile(int level,int row,int col) 
	{
		if(this.metadata.singleFusedMapCache==false)
		{
			return null;
		}
		return null;
	}

	
	
	/**
	 * Runs a layer query with returnIdsOnly set and parses the comma-separated objectIds reply
	 * into integers. On any exception, including a non-numeric id, the ids parsed so far are
	 * returned.
	 */
	@Override
	public List<Integer> queryIds(QueryOption opt) 
	{
		String mapName = this.metadata.mapName;
		List<Integer> ids = new ArrayList<Integer>();
		LayerQueryOpr o = new LayerQueryOpr();
		try{
			o.layerID = opt.layerId;
			o.text = opt.text;

	        // A null or empty geometry type sends -1. A non-empty name matching none of the three
	        // leaves the option's own default.
	        if(opt.geometryType!=null&&!opt.geometryType.isEmpty())
			{
	        	if(opt.geometryType.contains("esriGeometryPoint"))
				{
					o.geometryType = 0;
				}
				else if(opt.geometryType.contains("esriGeometryEnvelope"))
				{
					o.geometryType = 1;
				}
				else if(opt.geometryType.contains("esriGeometryPolygon"))
				{
					o.geometryType = 2;
				}
			}
			else
			{
				o.geometryType = -1;	
			}
			// The geometry is converted only for a known type. formatGeometry would throw on a
			// null geometry with type 1 or 2.
			if(o.geometryType>=0)
			{
				o.geometry = formatGeometry(opt.geometry, o.geometryType);
			}
			
			o.where = opt.where;
			o.orderByFields = opt.orderByFields;
			o.returnIdsOnly = 1;
			LayerQueryResponse response = client.LayerQuery(mapName, o);
			if(response==null||response.objectIds==null)
			{
				return ids;
			}
			// Ids such as "4, 9,12" are trimmed before parsing, giving [4, 9, 12].
			String[] oids = response.objectIds.split(",");
			for(String i : oids)
			{
				ids.add(Integer.parseInt(i.trim()));
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return ids;
	}
	
	
	/**
	 * Copies a QueryOption into a LayerQueryOpr and turns the reply into fields, a geometry type
	 * and features, or just a count. A null reply returns an empty response.
	 */
	@Override
	public QueryResponse query(QueryOption opt) 
	{
		QueryResponse res = new QueryResponse();
		String mapName = this.metadata.mapName;
		LayerQueryOpr queryOpt = new LayerQueryOpr();
		try 
		{
			queryOpt.layerID = opt.layerId;
			queryOpt.text = opt.text;

			// Without both a type name and a geometry, the type is -1 and formatGeometry returns
			// the geometry unchanged, which may be null.
			if (opt.geometryType != null && opt.geometry != null) {
				if (opt.geometryType.contains("esriGeometryPoint")) {
					queryOpt.geometryType = 0;
				} else if (opt.geometryType.contains("esriGeometryEnvelope")) {
					queryOpt.geometryType = 1;
				} else if (opt.geometryType.contains("esriGeometryPolygon")) {
					queryOpt.geometryType = 2;
				}
			} else {
				queryOpt.geometryType = -1;
			}
			queryOpt.geometry = formatGeometry(opt.geometry, queryOpt.geometryType);

			queryOpt.objectIds = opt.objectIds;
			queryOpt.where = opt.where;
			queryOpt.orderByFields = opt.orderByFields;
			queryOpt.outFields = opt.outFields;
			queryOpt.outStatistics = opt.outStatistics;
			queryOpt.groupByFieldsForStatistics = opt.groupByFieldsForStatistics;
			queryOpt.returnIdsOnly = 0;

			queryOpt.returnGeometry = 0;
			if (opt.returnGeometry) 
			{
				queryOpt.returnGeometry = 1;
			}

			queryOpt.returnCountOnly = 0;

			if (opt.returnCountOnly) 
			{
				queryOpt.returnCountOnly = 1;
			}
			
			LayerQueryResponse queryResult = client.LayerQuery(mapName, queryOpt);
			if (queryResult == null) 
			{
				return res;
			}
			boolean withGeometry = opt.returnGeometry;
			boolean countOnly = opt.returnCountOnly;
			int outSR = opt.outSR;
			res = new QueryResponse(); 

			// In count-only mode only count is filled; fields and features stay empty.
			if (countOnly) 
			{
				res.count = queryResult.count;
			} 
			else 
			{

				// With no features the response also gets no fields or displayFieldName.
				if (queryResult.getFeatureCount() > 0) 
				{
					res.displayFieldName = queryResult.displayFieldName;

					for (int i = 0; i < queryResult.getFieldCount(); i++) 
					{
						com.zenbetia.gisserver.client.serialdefine.FieldInfo field = queryResult.getField(i);
						QueryResponse.FieldAliasesInfo alias = new QueryResponse.FieldAliasesInfo();
						FieldInfo fi = new FieldInfo();
						alias.fieldname = field.fldName;
						alias.aliasname = field.fldAlias;
						fi.name = field.fldName;
						fi.alias = field.fldAlias;
						fi.length = field.length;
						fi.type = ServerBaseUtil.toEsriFieldTypeResponse(field.fldType);
						res.fieldAliases.add(alias);
						res.fields.add(fi);
					}
					// A null geometry type from the server leaves res.geometryType null. Each
					// feature geometry is then converted with a null type.
					if (queryResult.geometryType == null) 
					{
						res.geometryType = null;
					} 
					else 
					{
						if (queryResult.geometryType.contains("点") || queryResult.geometryType.equalsIgnoreCase("point")) 
						{
							res.geometryType = EsriGeometryType.ESRI_GEOMETRY_POINT;
						}
						else if (queryResult.geometryType.contains("线") || queryResult.geometryType.equalsIgnoreCase("line")) 
						{
							res.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
						}
						else if (queryResult.geometryType.contains("区") || queryResult.geometryType.equalsIgnoreCase("polygon")) 
						{
							res.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYGON;
						}
					}

					for (int i = 0; i < queryResult.getFeatureCount(); i++) 
					{
						FeatureInfo gfeature = new FeatureInfo();
						Feature srcFeat = queryResult.getFeature(i);
						// Feature geometry is converted to outSR using the layer-level geometry
						// type resolved above.
						if (withGeometry) 
						{
							gfeature.geometry = ServerBaseUtil.toGeometryResponse(srcFeat.geometry, res.geometryType,outSR);
						}
						else 
						{
							gfeature.geometry = null;
						}

						for (int k = 0; k < srcFeat.getAttCount(); k++) {
							Attribute attribute = srcFeat.getAttribute(k);
							AttributeValue value = new AttributeValue(attribute.n,attribute.v); 
							gfeature.attributes.add(value);
						}
						res.features.add(gfeature);
					}
				}
			}
		}catch(Exception exx)
		{
			exx.printStackTrace();
			// a failed query yields an empty response, not a partly filled one
			res = new QueryResponse();
		}
		return res;
	}

	
	/**
	 * Runs query(QueryOption) once per layer id and flattens all features into FindResponse
	 * results. The lists listWhere, listOutFields and listOrderByFields are read by the same
	 * index, so each needs at least as many entries as listLayerId. The shared text and geometry
	 * options apply to every layer.
	 */
	@Override
	public FindResponse query(ListQueryOption opt)
	{
		FindResponse res = new FindResponse();  
		for(int i=0;i<opt.listLayerId.size();i++)
		{
			int layerId = opt.listLayerId.get(i);
			String where = opt.listWhere.get(i);
			String outFields = opt.listOutFields.get(i);
			String orderByFields = opt.listOrderByFields.get(i);
			QueryOption queryOption = new QueryOption();
			queryOption.layerId = layerId;
			queryOption.text = opt.text;
			queryOption.geometry = opt.geometry;
			queryOption.geometryType = opt.geometryType;
			queryOption.inSR = opt.inSR;
			queryOption.spatialRel = opt.spatialRel;
			queryOption.relationParam = opt.relationParam;
			queryOption.where = where;
			queryOption.time = opt.time;
			queryOption.returnGeometry = opt.returnGeometry;
			queryOption.orderByFields = orderByFields;
			queryOption.outSR = opt.outSR;
			queryOption.outFields = outFields;
			queryOption.maxAllowableOffset = opt.maxAllowableOffset;

			QueryResponse subRes = query(queryOption);
			
			// Layers that return no features add nothing. If none return features, results keeps
			// whatever the FindResponse constructor set.
			if(subRes==null||subRes.features==null||subRes.features.isEmpty())
				continue;
			if(res.results==null)
			{
				res.results = new ArrayList<FindResponse.ResultInfo>();
			}
			for(int m=0;m<subRes.features.size();m++)
			{
				FindResponse.ResultInfo info = new FindResponse.ResultInfo();
				info.layerId = layerId;
				// The layer name comes from the shared layer list. The sub-query's layername is
				// used only when no layer with that id exists.
				ExportLayer l = ServerBaseUtil.getLayerDescById(layers, layerId);
				info.layerName = l == null ? subRes.layername : l.name;
				info.displayFieldName = subRes.displayFieldName;
				info.foundFieldName = "";
				info.value  = "";
				info.geometryType = subRes.geometryType;
				info.geometry = subRes.features.get(m).geometry;
				info.attributes = subRes.features.get(m).attributes;
				
				res.results.add(info);
			}
			
		}
		return res;
	}
	

	/**
	 * Place-name lookup by text. It converts each hit like find does, with geometry always
	 * converted using sr 0.
	 */
	@Override
	public FindResponse locDataQuery(LocDataQueryOption opt)
	{
		try 
		{
			LocDataQueryOpr o = new LocDataQueryOpr();
			o.locName = opt.text;
			o.layerCode = opt.layerCode;
			// A missing layer code searches these three codes, which are also the last codes
			// getDbMetadata lists besides SHEET.
			if(opt.layerCode==null||opt.layerCode.isEmpty())
			{
				o.layerCode = "ROADLINE,LOCLIB,LOCREG";
			}
			FindResponses responses = client.LocDataQuery(this.metadata.mapName, o);
			FindResponse response = new FindResponse();
			// A null reply gives an empty response, while an exception below gives null.
			if(responses==null)
				return response;
			for(int i=0;i<responses.getCount();i++)
			{
				com.zenbetia.gisserver.client.serialdefine.FindResponse gresponse = responses.getElement(i);
				FindResponse.ResultInfo info = new FindResponse.ResultInfo();
				info.layerId = gresponse.layerId;
				info.layerName = gresponse.layerName;
				info.value = gresponse.value;
				info.displayFieldName = gresponse.displayFieldName;
				info.foundFieldName = gresponse.foundFieldName;
				int count = gresponse.getAttCount();
				for(int m=0;m<count;m++)
				{
					Attribute attribute = gresponse.attributes.attribute.get(m);
					AttributeValue value = new AttributeValue(attribute.n,attribute.v); 
					info.attributes.add(value);
				}
				if(gresponse.geometryType.contains("点")||gresponse.geometryType.equalsIgnoreCase("point"))
				{
					info.geometryType = EsriGeometryType.ESRI_GEOMETRY_POINT;
				}
				else if(gresponse.geometryType.contains("线")||gresponse.geometryType.equalsIgnoreCase("line"))
				{
					info.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
				}
				else if(gresponse.geometryType.contains("区")||gresponse.geometryType.equalsIgnoreCase("polygon"))
				{
					info.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYGON;
				}
				info.geometry = ServerBaseUtil.toGeometryResponse(gresponse.geometry, info.geometryType,0);
				response.results.add(info);
			}
			return response;
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	
	
	
	/**
	 * Copies the client's database metadata into DbMetaInfo, DbMetaNetFeature and DbMetaField
	 * objects, then adds a fixed list of code/type pairs. A null reply from the client gives null.
	 */
	@Override
	public DbMetaSet getDbMetadata()
	{
		DbMetaSet resultSet = new DbMetaSet();
		DbMetaInfos infos = client.GetMetaData(this.metadata.mapName);
		if(infos==null)
			return null;
		
		List<DbMetaInfo> listDbInfo = new ArrayList<DbMetaInfo>();
		for(int i=0;i<infos.getCount();i++)
		{
			DbMetaInfos.DbMetaInfo tinfo = infos.getDbMetaInfo(i);
			DbMetaInfo info = new DbMetaInfo();
			info.setCode(tinfo.code);
			// Both descripe and layername receive the source layername.
			info.setDescripe(tinfo.layername);
			info.setLayerid(tinfo.layerid);
			info.setLayername(tinfo.layername);
			info.setRemark(tinfo.remark);
			info.setType(tinfo.type);
			
			List<DbMetaNetFeature> listFeature = new ArrayList<DbMetaNetFeature>();
			for(int m=0;m<tinfo.getCount();m++)
			{
				DbMetaInfos.NetInfo netfeature = tinfo.getNetInfo(m);
				DbMetaNetFeature feature = new DbMetaNetFeature();
				feature.setClsid(netfeature.clsid);
				feature.setClsname(netfeature.clsname);
				// Numeric fields arrive as strings. A null becomes 0, and a non-numeric string
				// throws NumberFormatException, which this method does not catch.
				feature.setCnn_num(netfeature.cnn_num==null?0:Integer.valueOf(netfeature.cnn_num));
				feature.setDalias(netfeature.dalias);
				feature.setDno(netfeature.major);
				feature.setDname(netfeature.dname);
				feature.setBs_prop(netfeature.bs_prop);
				feature.setExt_prop(netfeature.ext_prop==null?0:Integer.valueOf(netfeature.ext_prop));
				feature.setFlag(netfeature.flag==null?0:Integer.valueOf(netfeature.flag));
				feature.setGeo_type(netfeature.geo_type);
				feature.setLayerid(netfeature.layerid);
				feature.setShape_type(netfeature.shape_type);
				
				List<DbMetaField> listField = new ArrayList<DbMetaField>();
				
				for(int n=0;n<netfeature.getDevFieldCount();n++)
				{
					DevField field = netfeature.getDevField(n);
					DbMetaField _field = new DbMetaField();
					_field.setDno(field.getDno());
					_field.setDname(field.getDname());
					_field.setName(field.getName());
					_field.setAlias(field.getAlias());
					_field.setDisptype(field.getDisptype());
					_field.setDefval(field.getDefval());
					_field.setProp(field.getProp());
					_field.setVisible(field.getVisible());
					_field.setEditable(field.getEditable());
					_field.setFindex(field.getFindex());
					_field.setPrecision(field.getPrecision());
					_field.setScale(field.getScale());
					_field.setEsriFieldType(ServerBaseUtil.toEsriFieldTypeResponse(field.getDataTypeName()));
					_field.setDataTypeName(field.getDataTypeName());
					String fldval = field.getFldval();
					// A non-empty fldval is split on commas into listFldval, so "a,b,c" gives
					// three entries. A null or empty fldval leaves the list unset.
					if(fldval!=null&&fldval.length()>0)
					{
						List<String> fldvals = new ArrayList<String>();
						String[] fv = fldval.split(",");
						for(String s:fv)
						{
							fldvals.add(s);
						}
						_field.setListFldval(fldvals);
					}
					listField.add(_field);
				}
				feature.setListField(listField);
				listFeature.add(feature);
			}
			info.setNet(listFeature);
			listDbInfo.add(info);
		}
		resultSet.setListDbMetaInfo(listDbInfo);
		
		// This list does not come from the server: the same codes and type names are returned for
		// every map, in this order.
		List<DbMetaGWFL> listDbMetaGWFL = new ArrayList<DbMetaGWFL>();
		DbMetaGWFL gwfl = new DbMetaGWFL();
		gwfl.setCode("JS");
		gwfl.setType("供水");
		listDbMetaGWFL.add(gwfl);
		
		gwfl = new DbMetaGWFL();
		gwfl.setCode("PS");
		gwfl.setType("排水");
		listDbMetaGWFL.add(gwfl);
		
		gwfl = new DbMetaGWFL();
		gwfl.setCode("WS");
		gwfl.setType("污水");
		listDbMetaGWFL.add(gwfl);
		
		gwfl = new DbMetaGWFL();
		gwfl.setCode("YS");
		gwfl.setType("雨水");
		listDbMetaGWFL.add(gwfl);
		
		gwfl = new DbMetaGWFL();
		gwfl.setCode("HS");
		gwfl.setType("雨污合流");
		listDbMetaGWFL.add(gwfl);

		gwfl = new DbMetaGWFL();
		gwfl.setCode("RQ");
		gwfl.setType("燃气");
		listDbMetaGWFL.add(gwfl);
		
		gwfl = new DbMetaGWFL();
		gwfl.setCode("RL");
		gwfl.setType("热力");
		listDbMetaGWFL.add(gwfl);
		
		gwfl = new DbMetaGWFL();
		gwfl.setCode("ZQ");
		gwfl.setType("蒸汽");
		listDbMetaGWFL.add(gwfl);
		
		gwfl = new DbMetaGWFL();
		gwfl.setCode("RS");
		gwfl.setType("热水");
		listDbMetaGWFL.add(gwfl);
		
		gwfl = new DbMetaGWFL();
		gwfl.setCode("PD");
		gwfl.setType("配电");
		listDbMetaGWFL.add(gwfl);
		
		gwfl = new DbMetaGWFL();
		gwfl.setCode("YD");
		gwfl.setType("输电");
		listDbMetaGWFL.add(gwfl);

		gwfl = new DbMetaGWFL();
		gwfl.setCode("LD");
		gwfl.setType("路灯");
		listDbMetaGWFL.add(gwfl);
		
		gwfl = new DbMetaGWFL();
		gwfl.setCode("GY");
		gwfl.setType("工业");
		listDbMetaGWFL.add(gwfl);
		
		gwfl = new DbMetaGWFL();
		gwfl.setCode("DX");
		gwfl.setType("电信");
		listDbMetaGWFL.add(gwfl);
		
		gwfl = new DbMetaGWFL();
		gwfl.setCode("GD");
		gwfl.setType("广电");
		listDbMetaGWFL.add(gwfl);

		gwfl = new DbMetaGWFL();
		gwfl.setCode("XH");
		gwfl.setType("交通");
		listDbMetaGWFL.add(gwfl);
		
		gwfl = new DbMetaGWFL();
		gwfl.setCode("GA");
		gwfl.setType("公安");
		listDbMetaGWFL.add(gwfl);
		
		gwfl = new DbMetaGWFL();
		gwfl.setCode("ZH");
		gwfl.setType("综合管廊");
		listDbMetaGWFL.add(gwfl);
		
		gwfl = new DbMetaGWFL();
		gwfl.setCode("TY");
		gwfl.setType("通用");
		listDbMetaGWFL.add(gwfl);
		
		//添加道路中心线

		gwfl = new DbMetaGWFL();
		gwfl.setCode("ROADLINE");
		gwfl.setType("道路中心线");
		listDbMetaGWFL.add(gwfl);

		//添加地名库
		gwfl = new DbMetaGWFL();
		gwfl.setCode("LOCLIB");
		gwfl.setType("地名库");
		listDbMetaGWFL.add(gwfl);

		//添加定位区
		gwfl = new DbMetaGWFL();
		gwfl.setCode("LOCREG");
		gwfl.setType("定位区");
		listDbMetaGWFL.add(gwfl);

		//添加图幅
		gwfl = new DbMetaGWFL();
		gwfl.setCode("SHEET");
		gwfl.setType("图幅");
		listDbMetaGWFL.add(gwfl);
		
		resultSet.setListDbMetaGWFL(listDbMetaGWFL);
		return resultSet;
	}
	
	/**
	 * Shared converter for the accident and along-line replies. Geometry is always converted with
	 * sr 0. Type names match the Chinese character or the English word ignoring case, and an
	 * unmatched name leaves geometryType unset.
	 */
	private static IdentifyResponse toIdentifyResponse(IdentifyResponses responses)
	{
		IdentifyResponse response = new IdentifyResponse();
		// A null input gives null, not an empty response, so accident sub-results can be null.
		if(responses==null)
		{
			return null;
		}
		for(int i=0;i<responses.getCount();i++)
		{
			com.zenbetia.gisserver.client.serialdefine.IdentifyResponse gresponse = responses.getElement(i);
			IdentifyResponse.ResultInfo info = new IdentifyResponse.ResultInfo();
			info.layerId = gresponse.layerId;
			info.layerName = gresponse.layerName;
			info.displayFieldName = gresponse.displayFieldName;
			info.value = gresponse.value;
			int count = gresponse.getAttCount();
			for(int m=0;m<count;m++)
			{
				Attribute attribute = gresponse.attributes.attribute.get(m);
				AttributeValue value = new AttributeValue(attribute.n,attribute.v); 
				info.attributes.add(value);
			}
			if(gresponse.geometryType.contains("点")||gresponse.geometryType.equalsIgnoreCase("point"))
			{
				info.geometryType = EsriGeometryType.ESRI_GEOMETRY_POINT;
			}
			else if(gresponse.geometryType.contains("线")||gresponse.geometryType.equalsIgnoreCase("line"))
			{
				info.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
			}
			else if(gresponse.geometryType.contains("区")||gresponse.geometryType.equalsIgnoreCase("polygon"))
			{
				info.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYGON;
			}
			info.geometry = ServerBaseUtil.toGeometryResponse(gresponse.geometry, info.geometryType,0);
			response.results.add(info);
		}
		return response;
	}

	
	/**
	 * Sends an accident search with layer and object ids, valve nodes and an optional point or
	 * envelope. The reply's closed area is converted as a polygon and its four element groups
	 * through toIdentifyResponse. A null reply gives an empty result.
	 */
	@Override
	public AccidentResponse accident(AccidentOption opt) 
	{
		AccidentResponse result = new AccidentResponse();

		// Four comma-separated values are taken as an envelope and two as a point; any other count
		// returns an empty result. Without a geometry the layer and object ids are sent alone.
		String[] strArray = opt.geometry == null ? null : opt.geometry.split(",");
		int geometryType;
		if (strArray == null)
		{
			geometryType = -1;
		}
		else if (strArray.length == 4)
		{
			geometryType = 1;
		}
		else if (strArray.length == 2)
		{
			geometryType = 0; 
		}
		else 
		{
			return result;
		}
		PwAccidentOpr accidentOpr = new PwAccidentOpr();
		accidentOpr.GdfxFlg = 0;

		accidentOpr.IsExact = 0;
		if (opt.isExact)
		{
			accidentOpr.IsExact = 1;
		}

		accidentOpr.returnGeometry = 0;
		if(opt.returnGeometry)
		{
			accidentOpr.returnGeometry = 1;
		}

		if (opt.layerId != null)
		{
			// Ids arrive as strings and are parsed with Integer.valueOf. A non-numeric id throws
			// NumberFormatException out of this method.
			accidentOpr.layerId = Integer.valueOf(opt.layerId);
		}

		if (opt.objectId != null)
		{
			accidentOpr.objectId = Integer.valueOf(opt.objectId);
		}

		accidentOpr.valveNods = opt.valveNods;

		if (opt.geometry == null)
		{
			accidentOpr.geometry = null;
		}
		else
		{
			// "100,200" is sent as "100,200" and "1,2,3,4" as "1,2 3,4". A JSON geometry splits
			// into a different number of parts and is turned away by the count check above.
			accidentOpr.geometry = formatGeometry(opt.geometry, geometryType);
		}
		com.zenbetia.gisserver.client.serialdefine.AccidentResponse tres = client.AccidentSearch(this.metadata.mapName, accidentOpr);
		if (tres == null)
		{
			return result;
		}
		result.errmsg = tres.errmsg;

		// The closed area is always treated as a polygon in sr 0.
		result.closearea = ServerBaseUtil.toGeometryResponse(tres.closearea, EsriGeometryType.ESRI_GEOMETRY_POLYGON, 0);
		
		// Each group may be null when the reply has none, because toIdentifyResponse returns null
		// for null input.
		result.currEle = toIdentifyResponse(tres.currEle);
		result.valves = toIdentifyResponse(tres.valves);
		result.users = toIdentifyResponse(tres.users);
		result.closeLines = toIdentifyResponse(tres.closeLines);

		return result;
	}

	
	/**
	 * Sends the section line (x0,y0)-(x1,y1) to the client and copies each crossing's position,
	 * shape, diameters, ground elevation, depth and attributes. A null reply gives null.
	 */
	@Override
	public TransectResponse transect(TransectOption opt) 
	{
		TransectResponse response = new TransectResponse();
		TransectAnalysis at = new TransectAnalysis();
		at.x0 = opt.x0;
		at.y0 = opt.y0;
		at.x1 = opt.x1;
		at.y1 = opt.y1;

		com.zenbetia.gisserver.client.serialdefine.TransectResponse tres = client.TranSectionAnalysis(this.metadata.mapName, at);
		if(tres==null)
		{
			return null;
		}
		response.errmsg = tres.errmsg;
		for(int i=0;i<tres.getCount();i++)
		{
			com.zenbetia.gisserver.client.serialdefine.TransectResponse.CroInfo info = tres.getCroInfo(i);
			TransectResponse.ResultInfo res = new TransectResponse.ResultInfo();
			res.layerId = info.layerId;
			res.layerName = info.layerName;
			res.netName = info.netName;
			res.roadName = info.roadName;
			res.code = info.code;
			res.x = info.x;
			res.y = info.y;
			res.z = info.z;
			res.shape = info.shape;
			res.diam0 = info.diam0;
			res.diam1 = info.diam1;
			res.groundEleva = info.groundEleva;
			res.depth = info.depth;
			// Each crossing's geometry is converted as a polyline in sr 0.
			res.geometry = ServerBaseUtil.toGeometryResponse(info.geometry, EsriGeometryType.ESRI_GEOMETRY_POLYLINE, 0);
			
			// A missing attribute container counts as zero attributes, unlike find and identify,
			// which read it directly.
			int count = 0;
			if(info.attributes!=null&&info.attributes.attribute!=null)
			{
				count = info.attributes.attribute.size();
			}
			for(int m=0;m<count;m++)
			{
				Attribute attribute = info.attributes.attribute.get(m);
				AttributeValue value = new AttributeValue(attribute.n,attribute.v); 
				res.attributes.add(value);
			}
			response.results.add(res);
		}
		return response;
	}


	
	@Override
	public StatisticAllNetResponse statisticAllNet() 
	{
		return null;
	}

	
	/**
	 * Sends the geometry string as given, without formatGeometry, and copies each per-class count
	 * and line length. A null reply or a null result list gives null.
	 */
	@Override
	public StatisticNetResponse statisticNet(String geometry) 
	{
		com.zenbetia.gisserver.client.serialdefine.StatisticNetResponse response = client.StatisticNet(this.metadata.mapName, geometry);
		if(response==null||response.results==null)
		{
			return null;
		}
		StatisticNetResponse result = new StatisticNetResponse();
		result.results = new ArrayList<StatisticNetResponse.ResultInfo>();
		
		int count = response.results.size();
		for(int i=0;i<count;i++)
		{
			StatisticNetResponse.ResultInfo info = new StatisticNetResponse.ResultInfo();
			com.zenbetia.gisserver.client.serialdefine.StatisticNetResponse.ResultInfo tInfo = response.results.get(i);
			info.clsid = tInfo.clsid;
			info.devcount = tInfo.devcount;
			info.dname = tInfo.dname;
			info.geo_type = tInfo.geo_type;
			info.layerid = tInfo.layerid;
			info.layername = tInfo.layername;
			info.linelength = tInfo.linelength;
			result.results.add(info);
		}
		return result;
	}

	
	/**
	 * Sends the start and end layer/object pairs and converts the reply with toIdentifyResponse. A
	 * null reply leaves the empty response built here.
	 */
	@Override
	public IdentifyResponse aLongLineQuery(AlongLineQueryOption opt) 
	{
		AlongLineQueryOpr t = new AlongLineQueryOpr();
		t.startLayerId = opt.startLayerId;
		t.startOjectid = opt.startOjectid;
		t.endLayerId = opt.endLayerId;
		t.endObjectid = opt.endObjectid;
		IdentifyResponses responses = client.AlongLineQuery(this.metadata.mapName, t);
		IdentifyResponse response = new IdentifyResponse();
		
		if (responses != null)
		{
			response = toIdentifyResponse(responses);
		}
		return response;
	}

	
	@Override
	public boolean checkConnection() 
	{
		return true;
	}

	
	/**
	 * Builds a print request from a template name, an envelope extent, paper size, dpi and
	 * attribute values. It sends the request with a UUID target file in outputDir and returns the
	 * client's reply. A null or empty extent returns null before anything is sent.
	 */
	@Override
	public String print(PrintOption opt) 
	{
		PwPrintOpt o = new PwPrintOpt();

		String templateName = opt.templateName;
		// A trailing ".mxd" is removed, so "city.mxd" is sent as "city". getPrintTemplateInfo
		// applies the same rule.
		if(templateName.endsWith(".mxd"))
		{
			templateName = templateName.substring(0,templateName.length()-4);
		}
		o.strTempl = templateName;
		// Spaces and double quotes are removed first, so {"xmin": 1, "ymin": 2, ...} becomes
		// {xmin:1,ymin:2,...}. Each value can then be cut out between its "key:" and the next
		// comma.
		String geometry = opt.extent == null ? null : opt.extent.replace(" ", "").replace("\"", ""); 
		if(geometry==null||geometry.isEmpty())
		{
			return null;
		}
		double xmin;
		double ymin;
		double xmax;
		double ymax;
		boolean isJsonFormat = false;
		
		// Any brace means JSON. Otherwise the extent must be at least four comma-separated numbers
		// in xmin,ymin,xmax,ymax order.
		isJsonFormat = geometry.indexOf("{")>=0;
		if(isJsonFormat)
		{
			xmin = Double.valueOf(ServerBaseUtil.getSubStrByKey(geometry, "xmin:", ","));
			ymin = Double.valueOf(ServerBaseUtil.getSubStrByKey(geometry, "ymin:", ","));
			xmax = Double.valueOf(ServerBaseUtil.getSubStrByKey(geometry, "xmax:", ","));
			ymax = Double.valueOf(ServerBaseUtil.getSubStrByKey(geometry, "ymax:", ","));
		}
		else
		{
			String[] strArray = geometry.split(",");
			xmin = Double.parseDouble(strArray[0]);
			ymin = Double.parseDouble(strArray[1]);
			xmax = Double.parseDouble(strArray[2]);
			ymax = Double.parseDouble(strArray[3]);
		}
		
		o.geometryType = 1;//esriGeometryEnvelope
		// Sent as two space-separated pairs, matching formatGeometry's envelope form.
		o.geometry = String.format("%f,%f %f,%f", xmin,ymin,xmax,ymax);
		
		o.format = opt.format.toUpperCase();
		// Only a paper size containing A4 sets the sheet to 297 by 210. Other sizes leave prW and
		// prH at the option's own defaults.
		if(opt.paperSize.toUpperCase().contains("A4"))
		{
			o.prW = 297;
			o.prH = 210;
		}
		o.nDpi = opt.dpi;
		String attvalue = opt.attvalue;
		// After quotes are removed, the first and last characters are dropped: ["a","b"] becomes
		// [a,b] and then a,b. An empty value leaves prFields unset.
		attvalue = attvalue.replace("\"", "");
		if(attvalue.length()>0)
		{
			o.prFields = attvalue.substring(1, attvalue.length()-1);
		}
		o.featureInfo = opt.featureInfo;

		String localFile = outputDir+File.separator+UUID.randomUUID().toString();

		String ext = o.format;
		String tFormat = o.format;

		// Both branches set ext to the already uppercased format, so the file suffix is always
		// o.format, e.g. ".PDF".
		if(tFormat.equalsIgnoreCase("JPG"))
		{
			ext = "JPG";
		}
		else if(tFormat.equalsIgnoreCase("PDF"))
		{
			ext = "PDF";
		}
		localFile += "."+ext;
		o.url = localFile;
		// The reply string from the client is returned as is, not turned into an href like export.
		return  client.Print(this.metadata.mapName, o);
	}

	
	/**
	 * Removes a trailing ".mxd" before asking the client for the template's information.
	 */
	@Override
	public List<String> getPrintTemplateInfo(String mapName)
	{
		String temName = mapName;
		if(temName.endsWith(".mxd"))
		{
			temName =temName.substring(0,temName.length()-4);
		}
		return client.getPrintTemplateInfo(temName);
	}
	
	
	@Override
	public applyEditsResponse applyEditsOfLayer(applyEditsOption opt) 
	{
		return null;
	}

	
	@Override
	public AttachmentEditResponse addAttachment(AttachmentOption opt) 
	{
		return null;
	}

	
	@Override
	public AttachmentsInfoResponse attachmentsInfo(AttachmentOption opt) 
	{
		return null;
	}

	
	@Override
	public AttachmentEditResponse deleteAttachment(AttachmentOption opt) 
	{
		return null;
	}

	
	@Override
	public AttachmentEditResponse updateAttachment(AttachmentOption opt) 
	{
		return null;
	}

	
	@Override
	public void setDsnLogPsw(String psw) 
	{
	}

	
	/**
	 * Requests an offline data package for a geometry and layer list. The client writes it to
	 * outputDir as a UUID-named .db or .zip file, and the href is set only when the client returns
	 * a non-null path.
	 */
	@Override
	public ExportResponse exportData(ExportDataOption opt) 
	{
		StringBuilder visibleLayers = new StringBuilder(50);
		StringBuilder layerDefs = new StringBuilder(200);
		
		// Applies this request's visibility and definitions to the shared layer list under the
		// lock, the same way as export.
		synchronized (layers)
		{
		ServerBaseUtil.parseLayers(opt.layers, layers);
		ServerBaseUtil.parseLayerDefs(opt.layerDefs, layers);
		ExportLayer layer = null;
		for (int i=0;i<layers.size();i++)
		{
			layer = layers.get(i);				
			if (layer.bVisible)
			{
				visibleLayers.append("1,");		
				if(layer.layerDef!=null&&!layer.layerDef.isEmpty())
				{
					layerDefs.append(layer.layerId);
					layerDefs.append(":");
					layerDefs.append(layer.layerDef);
					layerDefs.append(";");
				}
			}
			else
			{
				visibleLayers.append("0,");			
			}
		}
		}

		if (visibleLayers.length() > 0)
		{
			visibleLayers.deleteCharAt(visibleLayers.length() - 1);
		}
		
		if (layerDefs.length() > 0)
		{
			layerDefs.deleteCharAt(layerDefs.length() - 1);
		}
		GetOffDataOpr offData = new GetOffDataOpr();
		offData.geometry = opt.geometry;
		offData.layers = opt.layers;
		// Type names are matched with contains, as in identify. An unmatched name leaves the
		// option's default type, and opt.geometryType must not be null.
		if(opt.geometryType.contains("esriGeometryPoint"))
		{
			offData.geometryType = 0;
		}
		else if(opt.geometryType.contains("esriGeometryEnvelope"))
		{
			offData.geometryType = 1;
		}
		else if(opt.geometryType.contains("esriGeometryPolygon"))
		{
			offData.geometryType = 2;
		}
		// The raw geometry set above is replaced only when the type is known, using
		// formatGeometry's pair format.
		if(opt.geometry!=null&&offData.geometryType>=0)
		{
			offData.geometry = formatGeometry(opt.geometry, offData.geometryType);
		}
		String fileName =null;
		// returnSymDb chooses a .db file; otherwise a .zip is requested. Both go to outputDir
		// under a new UUID name.
		if(opt.returnSymDb)
		{
			fileName = UUID.randomUUID().toString()+".db";
			offData.url = outputDir+File.separator+fileName;
		}
		else
		{
			fileName = UUID.randomUUID().toString()+".zip";
			offData.url = outputDir+File.separator+fileName;
		}
		ExportResponse resp = new ExportResponse();
		String localZip = client.GetOffData(this.metadata.mapName, offData);
		// Without a path from the client, the response has no href.
		if(localZip!=null)
		{
			resp.href = this.baseUrl+"/output/"+fileName;
		}
		return resp;
		
	}

	
	/**
	 * Requests a 3D view file for a pipe network selection and optional bounding box. The client
	 * writes it to outputDir as a UUID-named .p3d file, and the href is set only when the client
	 * returns a non-null path.
	 */
	@Override
	public PipeGallery3DViewResponse pipeGallery3DView(PipeGallery3DViewOption opt) 
	{
		
		PwView3DOpr o = new PwView3DOpr();
		o.gisnetLayer = opt.gisnetLayer;
		o.noNet = opt.noNet;
		o.noNod1 = opt.noNod1;
		o.noNod2 = opt.noNod2;
		o.Switch = opt.Switch;
		
		if(opt.geometry!=null)
		{
			// The box is filled in place on the option's own rcBox, so no new rectangle is
			// assigned. Without a geometry the rcBox keeps its defaults.
			D_Rect box = o.rcBox;
			String geometry = opt.geometry;
			String geometryStr = geometry.trim();  
	        if(geometryStr.startsWith("{"))
	        {
	        	try
	        	{
					JSONObject g = new JSONObject(geometryStr);
					box.xmin = g.getDouble("xmin");
					box.ymin = g.getDouble("ymin");
					box.xmax = g.getDouble("xmax");
					box.ymax = g.getDouble("ymax");
	        	}catch(JSONException ex)
	        	{
	        		throw new HttpException(geometryStr+" is not json string!");
	        	}
	        }
	        else
	        {
	        	// Plain input must hold at least four numbers in xmin,ymin,xmax,ymax order. Fewer
	        	// throws ArrayIndexOutOfBoundsException, and non-numbers throw
	        	// NumberFormatException.
	        	String[] xy = geometryStr.split(",");
	        	box.xmin = Double.parseDouble(xy[0]);
	        	box.ymin = Double.parseDouble(xy[1]);
	        	box.xmax = Double.parseDouble(xy[2]);
	        	box.ymax = Double.parseDouble(xy[3]);
	        }
		}

		String fileName = UUID.randomUUID().toString()+".p3d";
		o.url = outputDir+File.separator+fileName;
		PipeGallery3DViewResponse re =  new PipeGallery3DViewResponse();
		String localZip = client.Get3DInfo(this.metadata.mapName, o);
		if(localZip!=null)
		{
			re.href = this.baseUrl+"/output/"+fileName;
		}
		return re;
	}
	
	/**
	 * Writes the parsed coordinates into the given Point. It accepts {"x":..,"y":..} JSON, where
	 * invalid JSON throws HttpException, or "x,y" text whose first two values are used.
	 */
	private static void parsePoint(String geo,Point pnt)
	{
		String geometryStr = geo.trim();  
        if(geometryStr.startsWith("{"))
        {
        	try
        	{
				JSONObject g = new JSONObject(geometryStr);
				pnt.setX(g.getDouble("x"));
				pnt.setY(g.getDouble("y"));
        	}catch(JSONException ex)
        	{
        		throw new HttpException(geometryStr+" is not json string!");
        	}
        }
        else
        {
        	String[] xy = geometryStr.split(",");
        	pnt.setX(Double.parseDouble(xy[0]));
        	pnt.setY(Double.parseDouble(xy[1]));
        }
	}

	
	/**
	 * Sends a cross-section request for group grpName between two points, with height, width and
	 * bJust taken from the option. The client's reply is returned in the result field.
	 */
	@Override
	public PipeGalleryTransectResponse pipeGalleryTransect(PipeGalleryTransectOption opt) 
	{
		PwWatchHCrossOpr o = new PwWatchHCrossOpr();
		o.GrpName = opt.grpName;
		o.Height = opt.height;
		o.Width = opt.width;
		o.bJust = opt.bJust;
		Point pnt = new Point();
		parsePoint(opt.geometry1, pnt);
		o.x0 = pnt.getX();
		o.y0 = pnt.getY();
		// The same Point is reused for the second end, so x0 and y0 must be copied out before this
		// call overwrites it.
		parsePoint(opt.geometry2, pnt);
		o.x1 = pnt.getX();
		o.y1 = pnt.getY();

		PipeGalleryTransectResponse re = new PipeGalleryTransectResponse();
		re.result = client.WatchHCross(this.metadata.mapName, o);
		return re;  
	}
}
