/*
 * Exposes a map server reached through GisServerClient as a GisServer, answering map, identify,
 * find, query, export, print, pipe-network and metadata requests in ArcGIS-style response objects.
 * Start records the paths, creates the output and cache directories and calls init, which fetches
 * the map range and layer list once to build mInfo and the per-layer allLayers list that later
 * requests read. Most request methods follow one path: copy an option object into a client
 * operation object, convert geometry text with parseGeometry or a sibling parser, call mapServer
 * with the map name, then copy the reply field by field into the response type. allLayers is
 * shared by concurrent requests, so the steps that parse request layers into it and read them back
 * run inside synchronized blocks. Files produced on the server side get random UUID names under
 * PhysicalOutputDirectory and are returned as links under virtualDirectory.
 */
package com.zenbetia.server;

import com.zenbetia.gisserver.client.GisServerClient;
import com.zenbetia.gisserver.client.basdefine.D_Rect;
import com.zenbetia.gisserver.client.serialdefine.AlongLineQueryOpr;
import com.zenbetia.gisserver.client.serialdefine.Attribute;
import com.zenbetia.gisserver.client.serialdefine.DbMetaInfos;
import com.zenbetia.gisserver.client.serialdefine.DevField;
import com.zenbetia.gisserver.client.serialdefine.Feature;
import com.zenbetia.gisserver.client.serialdefine.FieldInfo;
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
import com.zenbetia.gisserver.client.serialdefine.PwAccidentOpr;
import com.zenbetia.gisserver.client.serialdefine.PwPicInfo;
import com.zenbetia.gisserver.client.serialdefine.PwPrintOpt;
import com.zenbetia.gisserver.client.serialdefine.PwView3DOpr;
import com.zenbetia.gisserver.client.serialdefine.PwWatchHCrossOpr;
import com.zenbetia.gisserver.client.serialdefine.TransectAnalysis;
import com.zenbetia.map.define.DbMetaField;
import com.zenbetia.map.define.DbMetaGWFL;
import com.zenbetia.map.define.DbMetaInfo;
import com.zenbetia.map.define.DbMetaNet;
import com.zenbetia.map.define.DbMetaSet;
import com.zenbetia.map.define.ExportLayer;
import com.zenbetia.map.define.MetadataInfo;
import com.zenbetia.server.option.AccidentOption;
import com.zenbetia.server.option.AlongLineQueryOption;
import com.zenbetia.server.option.AttachmentOption;
import com.zenbetia.server.option.ExportDataOption;
import com.zenbetia.server.option.ExportOption;
import com.zenbetia.server.option.FindOption;
import com.zenbetia.server.option.IdentifyOption;
import com.zenbetia.server.option.ListQueryOption;
import com.zenbetia.server.option.LocDataQueryOption;
import com.zenbetia.server.option.PipeGallery3DViewOption;
import com.zenbetia.server.option.PipeGalleryTransectOption;
import com.zenbetia.server.option.PrintOption;
import com.zenbetia.server.option.QueryOption;
import com.zenbetia.server.option.TransectOption;
import com.zenbetia.server.option.applyEditsOption;
import com.zenbetia.server.response.AccidentResponse;
import com.zenbetia.server.response.AttachmentEditResponse;
import com.zenbetia.server.response.AttachmentsInfoResponse;
import com.zenbetia.server.response.AttributeValue;
import com.zenbetia.server.response.ExportResponse;
import com.zenbetia.server.response.FeatureInfo;
import com.zenbetia.server.response.FindResponse;
import com.zenbetia.server.response.IdentifyResponse;
import com.zenbetia.server.response.LayerResponse;
import com.zenbetia.server.response.MapServerResponse;
import com.zenbetia.server.response.PipeGallery3DViewResponse;
import com.zenbetia.server.response.PipeGalleryTransectResponse;
import com.zenbetia.server.response.QueryResponse;
import com.zenbetia.server.response.StatisticAllNetResponse;
import com.zenbetia.server.response.StatisticNetResponse;
import com.zenbetia.server.response.TransectResponse;
import com.zenbetia.server.response.applyEditsResponse;
import com.zenbetia.server.response.geometry.Envelope;
import com.zenbetia.server.response.geometry.Point;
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
 * Implements every GisServer operation over one named map; several attachment, edit and statistics
 * operations are stubs that return null.
 */
public class MapGisServer implements GisServer{
	
	/**
	 * Set by Start when the document path ends in "mpj"; it changes the description text and makes
	 * export fall back to gif images.
	 */
	private boolean b67Server = false;
	/**
	 * Client for the map server; each request below goes through it with the map name as first
	 * argument.
	 */
	private GisServerClient mapServer;
	/**
	 * Service metadata built by init; it is null until Start or mapService runs init, and most
	 * request methods read mInfo.mapName without checking.
	 */
	private MetadataInfo mInfo;
	private String mapname;
	/**
	 * One ExportLayer per server layer, in the order the server listed them; request methods
	 * overwrite visibility and expression fields on these shared objects, hence the locks around
	 * that work.
	 */
	private List<ExportLayer> allLayers;
	/**
	 * Stored by Start and not read anywhere else in this class.
	 */
	private String DocFilePath;//doc/mpj 文件路径
	/**
	 * Start sets this to workDir plus "output"; export, print, exportData and pipeGallery3DView
	 * write their generated files here.
	 */
	private String PhysicalOutputDirectory;//图片输出物理路径
	/**
	 * Prefix for the links returned to callers; a generated file is published as virtualDirectory
	 * plus "output" plus its file name.
	 */
	private String virtualDirectory;
	/**
	 * Only stored and returned here; no method in this class branches on it.
	 */
	private boolean bDocUse = false;//是否从DOC/MPJ获取图层信息
	@Override
	public boolean isbDocUse() {
		return bDocUse;
	}

	@Override
	public void setbDocUse(boolean bDocUse) {
		this.bDocUse = bDocUse;
	}

	/**
	 * Creates the client but sends nothing; the server is first contacted when Start calls init.
	 */
	public MapGisServer(String mapname){
		allLayers = new ArrayList<ExportLayer>();
		this.setbDocUse(false);
		this.mapname = mapname;
		mapServer = new GisServerClient();
	}
	/**
	 * Call before Start so that the range and layer requests made by init are sent with this port
	 * set.
	 */
	public void setPort(int port){
		mapServer.setGisPort(port);
	}
	/**
	 * Needs to run before the request methods, since they use mInfo, allLayers and the output
	 * directory set up here. The "mpj" test is done on a lowercased copy, so "MAP.MPJ" also
	 * selects 6.7 mode. A failed mkdirs raises a RuntimeException and stops before init runs; an
	 * existing directory is left as it is.
	 */
	@Override
	public boolean Start(String docPath,String workDir,String virtualDirectory) {	
		this.DocFilePath = docPath;
		
		String dPath = docPath.toLowerCase();
		if(dPath.endsWith("mpj"))
			b67Server = true;
		
		PhysicalOutputDirectory = workDir + File.separator+"output";
		File file = new File(PhysicalOutputDirectory);
		if(!file.exists()){   				
			if(file.mkdirs()==false)
				throw new RuntimeException("Create Output Directory Fail!");
		}
		String PhysicalCacheDirectory = workDir + File.separator+"cache";
		file = new File(PhysicalCacheDirectory);
		if(!file.exists()){   				
			if(file.mkdirs()==false)
				throw new RuntimeException("Create Cache Directory Fail!");
		}		
		this.virtualDirectory = virtualDirectory;
		init();
		return true;
	}

	/**
	 * Sends the single-letter command "E" to the server; the reply is ignored.
	 */
	@Override
	public void Stop() {
		mapServer.SendRequest("E");
	}

	/**
	 * Sends "R" and reports true only when the reply is exactly "R"; a null reply throws a
	 * NullPointerException here instead of returning false.
	 */
	public boolean test() {
		String s = mapServer.SendRequest("R");
		if(s.equals("R"))
			return true;
		else
			return false;
	}
	
	/**
	 * Builds mInfo and allLayers from two server calls. Writes hard-coded service texts, a fixed
	 * spatial reference id and unit value, then derives extents from the map range.
	 */
	private void init(){

		D_Rect rc = mapServer.getMapRange(mapname);
		Layers layer = mapServer.RequestMapLayerLst(mapname);

		mInfo = new MetadataInfo();
		mInfo.mapName = mapname;
		if(b67Server)
			mInfo.description = "mapgis version is 6.7";
		else
			mInfo.description = "mapgis version is K9";		
		mInfo.serviceDescription = "sample mapservice";
		mInfo.copyrightText = "SampleMap";
		mInfo.capabilities = "Map,Query,Data";
		mInfo.supportedImageFormatTypes = "GIF,PNG,PDF,JPG";
		mInfo.documentInfo.Author = "";
		mInfo.documentInfo.Category = "";
		mInfo.documentInfo.Comments = "";
		mInfo.documentInfo.Keywords = "";
		mInfo.documentInfo.Subject = "";
		mInfo.documentInfo.Title = "";
		mInfo.documentInfo.AntialiasingMode = "none";
		mInfo.documentInfo.TextAntialiasingMode = "none";
		mInfo.spatialReference.wkid = 21420;
		// The initial extent is a box centred on the full range with two fifths of its width and
		// height. Example: x from 0 to 1000 gives w = 1000 and a centre of 500, so the initial x
		// range is 500 - 200 to 500 + 200, i.e. 300 to 700.
		double w = rc.xmax - rc.xmin;
		double h = rc.ymax - rc.ymin;
		mInfo.initialExtent.xmin = (rc.xmin+rc.xmax)/2 - w/5;
		mInfo.initialExtent.xmax = (rc.xmin+rc.xmax)/2 + w/5;
		mInfo.initialExtent.ymin = (rc.ymin+rc.ymax)/2 - h/5;
		mInfo.initialExtent.ymax = (rc.ymin+rc.ymax)/2 + h/5;
		mInfo.initialExtent.spatialReference.wkid = mInfo.spatialReference.wkid;
		
		mInfo.fullExtent.xmin = rc.xmin;
		mInfo.fullExtent.xmax = rc.xmax;
		mInfo.fullExtent.ymin = rc.ymin;
		mInfo.fullExtent.ymax = rc.ymax;
		mInfo.fullExtent.spatialReference.wkid = mInfo.spatialReference.wkid;
		
		mInfo.units = 9;
		mInfo.singleFusedMapCache = false;
		mInfo.tileInfo = null;

		// Each server layer produces two records: an ExportLayer in allLayers for request handling
		// and a LayerInfo in mInfo.layers for metadata. Both keep the server's order, so index i
		// names the same layer in both lists.
		for(int i=0;i<layer.Layer.size();i++){
			LayerInfo l = (LayerInfo) layer.Layer.get(i);
			ExportLayer e = new ExportLayer();
			e.layerIndex = l.LayerID;
			e.layerId = l.LayerID;
			e.name = l.LayerName;
			// A LayerState or isGroup value above zero counts as true; zero and negative values
			// count as false.
			e.bVisible = l.LayerState>0?true:false;
			e.defaultVisibility = l.LayerState>0?true:false;
			e.isGroupLayer = l.isGroup>0?true:false;
			e.maxScale = l.MaxRate;
			e.minScale = l.MinRate;
			// The geometry kind comes from the server's type text: text containing 点 becomes
			// point, 线 polyline and 区 polygon, tested in that order. Null or any other text leaves
			// the layer "Unkown" with no geometry type.
			if(l.GeomType == null){
				e.type = "Unkown";
				e.geometryType = null;
			}else if(l.GeomType.contains("点")){
				e.type = "Feature Layer";
				e.geometryType = EsriGeometryType.ESRI_GEOMETRY_POINT;
			}else if(l.GeomType.contains("线")){
				e.type = "Feature Layer";
				e.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
			}else if(l.GeomType.contains("区")){
				e.type = "Feature Layer";
				e.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYGON;
			}else{
				e.type = "Unkown";
				e.geometryType = null;
			}
			e.extent = new Envelope();
			e.extent.xmin = l.XMin;
			e.extent.xmax = l.XMax;
			e.extent.ymin = l.YMin;
			e.extent.ymax = l.YMax;
			// Layer extents carry spatial reference id 0, unlike the map extents, which carry
			// mInfo's id.
			e.extent.spatialReference.wkid = 0;
			allLayers.add(e);
			
			com.zenbetia.map.define.LayerInfo el = new com.zenbetia.map.define.LayerInfo();
			el.id = l.LayerID;
			el.name = l.LayerName;
			el.parentLayerId = l.ParentID;
			el.defaultVisibility = l.LayerState>0?true:false;
			mInfo.layers.add(el);
		}

		// Links children to parents. For layer i only the layers before it (j < i) are searched,
		// so a parent listed after its child never gets that child in subLayerIds. A negative
		// parentLayerId marks a root. Every earlier layer whose id matches receives the child, so
		// duplicate ids would each list it.
		for(int i=0;i<mInfo.layers.size();i++){
			com.zenbetia.map.define.LayerInfo el = mInfo.layers.get(i);
			int parentLayerId = el.parentLayerId;
			if(parentLayerId>=0){
				//根节点依次添加所以子分组
				for(int j=0;j<i;j++){
					com.zenbetia.map.define.LayerInfo el1 = mInfo.layers.get(j);
					if(el1.id == parentLayerId){
						if(el1.subLayerIds == null)
							el1.subLayerIds = new ArrayList<Integer>();
						el1.subLayerIds.add(el.id);
					}						
				}
			}
		}
	}
	
	/**
	 * Returns the same MetadataInfo object that the request methods read, not a copy.
	 */
	@Override
	public MetadataInfo GetMetadataInfo() {
		return mInfo;
	}


	/**
	 * Runs init itself if mInfo is still null, then copies metadata into a new response. Layers
	 * and their subLayerIds lists are copied entry by entry, so changes made to the response leave
	 * mInfo's lists untouched. The extents take their wkid from the map spatial reference.
	 */
	@Override
	public MapServerResponse mapService() {
		if(mInfo == null)
			init();
		MapServerResponse res = new MapServerResponse();
		res.serviceDescription = mInfo.serviceDescription;
		res.mapName = mInfo.mapName;
		res.description = mInfo.description;
		res.copyrightText = mInfo.copyrightText;
		res.supportedImageFormatTypes = mInfo.supportedImageFormatTypes;
		res.tileInfo = mInfo.tileInfo;
		//全部图层
		for (com.zenbetia.map.define.LayerInfo ly:mInfo.layers) {
			com.zenbetia.map.define.LayerInfo info = new com.zenbetia.map.define.LayerInfo();
			info.id = ly.id;
			info.name = ly.name;
			info.parentLayerId = ly.parentLayerId;
			info.defaultVisibility = ly.defaultVisibility;
			info.subLayerIds = null;
			if(ly.subLayerIds!=null){
				info.subLayerIds = new ArrayList<Integer>();
				for(Integer subID:ly.subLayerIds){
					info.subLayerIds.add(subID);
				}
			}
			res.layers.add(info);
		}
		res.initialExtent.xmin = mInfo.initialExtent.xmin;
		res.initialExtent.ymin = mInfo.initialExtent.ymin;
		res.initialExtent.xmax = mInfo.initialExtent.xmax;
		res.initialExtent.ymax = mInfo.initialExtent.ymax;
		res.initialExtent.spatialReference.wkid = mInfo.spatialReference.wkid;
		
		res.fullExtent.xmin = mInfo.fullExtent.xmin;
		res.fullExtent.ymin = mInfo.fullExtent.ymin;
		res.fullExtent.xmax = mInfo.fullExtent.xmax;
		res.fullExtent.ymax = mInfo.fullExtent.ymax;
		res.fullExtent.spatialReference.wkid = mInfo.spatialReference.wkid;
		
		// The stored numeric unit is turned into an EsriUnits constant here; init always stores 9.
		res.units = EsriUnits.fromValue(mInfo.units);
		res.spatialReference.wkid = mInfo.spatialReference.wkid;
		
		res.documentInfo.Title = mInfo.documentInfo.Title;
		res.documentInfo.Author = mInfo.documentInfo.Author;
		res.documentInfo.Comments = mInfo.documentInfo.Comments;
		res.documentInfo.Subject = mInfo.documentInfo.Subject;
		res.documentInfo.Category = mInfo.documentInfo.Category;
		res.documentInfo.Keywords = mInfo.documentInfo.Keywords;
		res.documentInfo.AntialiasingMode = mInfo.documentInfo.AntialiasingMode;
		res.documentInfo.TextAntialiasingMode = mInfo.documentInfo.TextAntialiasingMode;
		res.capabilities = mInfo.capabilities;
		return res;
	}

	//将此参数值转换为能被4整除的数
	private int NodFour(int size) {
		// Returns a width divisible by 4 by moving to the nearest multiple, rounding down on a
		// tie: 801 and 802 become 800, 803 becomes 804, 800 stays. For a negative size Java's
		// remainder is negative, no branch matches, and the value comes back unchanged, e.g. -5
		// stays -5.
		int s = size%4;
		if(s==0) return size;
		if(s==1) return size-1;
		if(s==2) return size-2;
		if(s==3) return size+1;
		return size;
	}
	
	/**
	 * Renders a map image. An all-zero extent is replaced by the initial extent; the width is
	 * snapped to a multiple of 4 before both the request and the response use it. Any exception is
	 * printed and the method returns null, as it does when the server returns no image.
	 */
	@Override
	public ExportResponse export(ExportOption opt) {
		try{
			if(opt.xmin == 0 && opt.xmax == 0 && opt.ymin == 0 && opt.ymax == 0){
				opt.xmin = mInfo.initialExtent.xmin;
				opt.ymin = mInfo.initialExtent.ymin;
				opt.xmax = mInfo.initialExtent.xmax;
				opt.ymax = mInfo.initialExtent.ymax;
			}
			short nTransparent = 0;
			if(opt.transparent)
				nTransparent = 1;
			opt.imageWidth = NodFour(opt.imageWidth);
			// Builds one visibility flag per layer in allLayers order, e.g. three layers with the
			// middle one hidden give "1,0,1" after the trailing comma is removed.
			StringBuilder strLayerState = new StringBuilder(50);
			// The lock covers both parsing the request's layer list into the shared ExportLayer
			// objects and reading their flags, so another request cannot change allLayers between
			// those two steps.
			synchronized(allLayers){
			ServerBaseUtil.parseLayers(opt.layers,allLayers);

			for(ExportLayer e:allLayers){
				if(e.bVisible)
					strLayerState.append("1,");
				else
					strLayerState.append("0,");
			}
			}
			if(strLayerState.length()>0)
				strLayerState.deleteCharAt(strLayerState.length()-1);
			
			String outputFileName = PhysicalOutputDirectory + File.separator+ UUID.randomUUID().toString();
			// The extension decides the image type sent to the server: png stays png except on a
			// 6.7 server, where it becomes gif; jpg at 96 dpi or less becomes gif, and above that
			// stays jpg; pdf and dwg pass through. Any other extension becomes gif on a 6.7 server
			// and is otherwise kept as returned by getFileExt.
			String ext = ServerBaseUtil.getFileExt(opt.format);
			if(ext.equalsIgnoreCase("png"))
			{
				ext = "png";
				if(this.b67Server)
					ext = "gif";
			}else if(ext.equalsIgnoreCase("jpg") && opt.dpi<=96)
			{
				ext = "gif";
			}else if(ext.equalsIgnoreCase("jpg"))
			{
				ext = "jpg";
			}else if(ext.equalsIgnoreCase("pdf"))
			{
				ext = "pdf";
			}else if(ext.equalsIgnoreCase("dwg"))
			{
				ext = "dwg";
			}else if(this.b67Server)
			{
				ext = "gif";
			}
			outputFileName = outputFileName + "." + ext;
			PwPicInfo mapImage = mapServer.getMap(mapname, outputFileName,opt.xmin,opt.ymin,opt.xmax,opt.ymax,
					strLayerState.toString(),opt.imageWidth,opt.imageHeight,ext,nTransparent,opt.dpi);
			if(mapImage == null)
				return null;

			ExportResponse result = new ExportResponse();
			result.extent.xmin = mapImage.XMin;
			result.extent.xmax = mapImage.XMax;
			result.extent.ymin = mapImage.YMin;
			result.extent.ymax = mapImage.YMax;
			result.extent.spatialReference.wkid = mInfo.spatialReference.wkid;
			// Extent and scale are taken from the server's reply, not from the request, so they
			// show what was actually drawn.
			result.scale = mapImage.dRate;
			result.height = opt.imageHeight;
			result.width = opt.imageWidth;
			result.filePath = mapImage.strName;
			// The link joins virtualDirectory, a backslash-separated "output" segment and the part
			// of the returned path after its last separator. Example: a returned path ending in
			// "output/ab12.png" gives virtualDirectory + "\output\ab12.png".
			int j = result.filePath.lastIndexOf(java.io.File.separator);
			result.href = virtualDirectory + "\\output\\"+
					result.filePath.substring(j+1,result.filePath.length());
			return result;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Converts request geometry into the server's coordinate text. Type 0 is a point, 1 a
	 * rectangle, 2 a polygon; any other type returns the input unchanged, including null. JSON is
	 * recognised only by a leading "{" after trimming, and malformed JSON raises HttpException.
	 */
	@SuppressWarnings("unused")
	private String parseGeometry(String geometry,int geometryType){
		String strGeo = geometry;
		//geometryType:0-point;1-rect;2-polygon
		if(geometryType == 0){//点
			strGeo = strGeo.trim();
			boolean bool = strGeo.startsWith("{");
			if(bool){
				try {
					JSONObject jsonObj = new JSONObject(strGeo);
					double x = jsonObj.getDouble("x");
					double y = jsonObj.getDouble("y");
					// %f prints six decimals, so {"x":1.5,"y":2} becomes "1.500000,2.000000".
					strGeo = String.format("%f,%f",x,y);
				} catch (JSONException e) {
					throw new HttpException(strGeo + " is not json string!");
				}
			}
		}else if(geometryType == 1){//矩形
			strGeo = strGeo.trim();
			boolean bool = strGeo.startsWith("{");
			if(bool){
				try {
					JSONObject jsonObj = new JSONObject(strGeo);
					double xmin = jsonObj.getDouble("xmin");	
					double ymin = jsonObj.getDouble("ymin");
					double xmax = jsonObj.getDouble("xmax");	
					double ymax = jsonObj.getDouble("ymax");
					strGeo = String.format("%f,%f,%f,%f",xmin,ymin,xmax,ymax);
				} catch (JSONException e) {
					throw new HttpException(strGeo + " is not json string!");
				}
			}
			// Needs at least four comma-separated values, or the indexing throws. Example:
			// "1,2,3,4" becomes "1,2 3,4", a space between the two corners.
			String []arrayOfString = strGeo.split(",");
			strGeo = arrayOfString[0] + "," + arrayOfString[1] + " " + arrayOfString[2] + "," + arrayOfString[3];
		}else if(geometryType == 2){//多边形
			/*
			 	"rings" : [
		                       [
		                          [
		                             1475976.9193398787,
		                             1335592.2095715573
		                          ],
		                          [
		                             1480507.062547785,
		                             1335592.2095715573
		                          ],
		                          [
		                             1479952.88981348,
		                             1329781.738379656
		                          ],
		                          [
		                             1476422.5867342206,
		                             1329781.738379656
		                          ]
		                       ]
		                    ],
			 */
			strGeo = strGeo.trim();
			// JSON polygons are flattened by cutting the text at "spatialReference" and removing
			// braces, colons, the "rings" key, brackets and spaces, which leaves a plain comma
			// list of numbers. All rings end up in one coordinate list.
			boolean bool = strGeo.startsWith("{");
			if(bool){
				int j = strGeo.indexOf("spatialReference");
				if(j>0)
					strGeo = strGeo.substring(0,j);
				strGeo = strGeo.replace("{","").replace("}","").replace(":","").
						replace("\"rings\"","").replace("[","").replace("]","").replace(" ","");					
			}
			StringBuffer sb = new StringBuffer();
			String []arrayOfString = strGeo.split(",");
			// Values are paired into "x,y" items joined by spaces; a trailing unpaired piece is
			// dropped. Example: after cutting at spatialReference, '{"rings":[[[1,2],[3,4]]],"'
			// becomes "1,2,3,4,\"", whose fifth piece is skipped, giving "1,2 3,4".
			for(int i=0;i<arrayOfString.length;i+=2){
				if(i+1<arrayOfString.length){
					sb.append(arrayOfString[i].trim());
					sb.append(",");
					sb.append(arrayOfString[i+1].trim());
					sb.append(" ");
				}
			}
			if(sb.length()>0)
				sb.deleteCharAt(sb.length()-1);
			strGeo = sb.toString();
		}
		return strGeo;
	}
	
	/**
	 * Finds features at a geometry. A missing geometry type or empty geometry gives an empty
	 * response, while an exception gives null. The geometry type name is matched by substring; a
	 * name containing none of the three kinds leaves type -1 and the geometry is not converted.
	 */
	@Override
	public IdentifyResponse identify(IdentifyOption opt) {
		try{
			IdentifyOpr identifyOpr = new IdentifyOpr();
			identifyOpr.geometryType = -1;
			IdentifyResponse _result = new IdentifyResponse();
			if(opt.geometryType==null)
				return _result;
			
			if(opt.geometry==null || opt.geometry.length()<1)
				return _result;
			
			if(opt.geometryType.contains("esriGeometryPoint")){
				identifyOpr.geometryType = 0;
			}else if(opt.geometryType.contains("esriGeometryEnvelope")){
				identifyOpr.geometryType = 1;
			}else if(opt.geometryType.contains("esriGeometryPolygon")){
				identifyOpr.geometryType = 2;
			}
			if(opt.geometry!=null && identifyOpr.geometryType>=0){
				identifyOpr.geometry = parseGeometry(opt.geometry,identifyOpr.geometryType);
			}
			identifyOpr.returnGeometry = 0;
			if(opt.returnGeometry)
				identifyOpr.returnGeometry = 1;
			
			// Computes pixels per map unit on each axis and keeps the smaller one; a zero or
			// inverted extent leaves that axis at 10. Example: width 800 over x 0..4000 gives 0.2,
			// height 600 over y 0..2000 gives 0.3, so dRate is 0.2.
			double rate1 = 10,rate2 = 10;
			if(opt.xmax-opt.xmin>0)
				rate1 = opt.imageWidth/(opt.xmax-opt.xmin);
			if(opt.ymax-opt.ymin>0)
				rate2 = opt.imageHeight/(opt.ymax-opt.ymin);
			identifyOpr.dRate = rate1;
			if(rate1>rate2)
				identifyOpr.dRate = rate2;
			
			identifyOpr.tolerance = opt.tolerance;
			
			// Parsing the request's layers and definitions into allLayers and building the strings
			// from them happen under one lock. Output looks like "3,5" for visible layers and
			// "3:expr1,5:expr2" for layers with a definition expression.
			synchronized(allLayers){
			ServerBaseUtil.parseLayers_identify_mapgis(opt.layers,allLayers);
			ServerBaseUtil.parseLayerDefs(opt.layerDefs,allLayers);
			
			StringBuffer strLayer = new StringBuffer();
			StringBuffer strLayerDef = new StringBuffer();
			for(ExportLayer e:allLayers){
				if(e.bVisible)
					strLayer.append(e.layerId).append(",");
				if( e.Expression != null && !e.Expression.isEmpty()){
					strLayerDef.append(e.layerId).append(":").append(e.Expression).append(",");
				}
			}
			if(strLayer.length()>0)
				strLayer.deleteCharAt(strLayer.length()-1);
			if(strLayerDef.length()>0)
				strLayerDef.deleteCharAt(strLayerDef.length()-1);
			identifyOpr.layers = strLayer.toString();
			identifyOpr.layerDefs = strLayerDef.toString();
			}
			
			IdentifyResponses results = mapServer.Identify(mInfo.mapName, identifyOpr);
			if(results == null)
				return _result;
			for(int i=0;i<results.getCount();i++){
				com.zenbetia.gisserver.client.serialdefine.IdentifyResponse result = results.getElement(i);
				IdentifyResponse.ResultInfo res = new IdentifyResponse.ResultInfo();
				res.layerId = result.layerId;
				res.layerName = result.layerName;
				res.value = result.value;
				res.displayFieldName = result.displayFieldName;
				int propertycount = result.getAttCount();
				for(int j=0;j<propertycount;j++){
					Attribute att = (Attribute) result.attributes.attribute.get(j);
					AttributeValue attributeValue = new AttributeValue(att.n,att.v);
					res.attributes.add(attributeValue);
				}
				
				// Result kinds are read from the server's type text the same way init reads layer
				// types; a type matching none of the three leaves the ResultInfo default, and a
				// null type throws, which the outer catch turns into a null return.
				if(result.geometryType.contains("点")){
					res.geometryType = EsriGeometryType.ESRI_GEOMETRY_POINT;
				}else 	if(result.geometryType.contains("线")){
					res.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
				}else 	if(result.geometryType.contains("区")){
					res.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYGON;
				}
				
				if(opt.returnGeometry==false){
					res.geometry = null;
				}else{
					// Geometry is converted into the requested output spatial reference only when
					// the caller asked for geometry; otherwise it is set to null even if the
					// server sent one.
					res.geometry = ServerBaseUtil.toGeometryResponse(result.geometry,res.geometryType,opt.sr);
				}
				_result.results.add(res);
			}
			return _result;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Text search across layers. The layer list is passed through as given, and only the layer
	 * definitions are parsed into allLayers under the lock. contains defaults to 1 and becomes 0
	 * only when the option is false. A null server reply gives an empty response; an exception
	 * gives null.
	 */
	@SuppressWarnings("unused")
	@Override
	public FindResponse find(FindOption opt) {
		FindResponse _result = null;
		try{
			FindOpr findOpr = new FindOpr();
			synchronized(allLayers){
			findOpr.layers = opt.layers;			
			ServerBaseUtil.parseLayerDefs(opt.layerDefs,allLayers);			
			StringBuffer strLayerDef = new StringBuffer();
			for(ExportLayer e:allLayers){
				if( e.Expression != null && !e.Expression.isEmpty()){					
					strLayerDef.append(e.layerId).append(":").append(e.Expression).append(",");					
				}
			}
			if(strLayerDef.length()>0)
				strLayerDef.deleteCharAt(strLayerDef.length()-1);		
			findOpr.layerDefs = strLayerDef.toString();
			}
			findOpr.returnGeometry = 0;
			if(opt.returnGeometry)
				findOpr.returnGeometry = 1;
			findOpr.searchText = opt.searchText;
			findOpr.contains = 1;
			if(opt.contains == false){
				findOpr.contains = 0;
			}
			findOpr.searchFields = opt.searchFields;		
			FindResponses results = mapServer.Find(mInfo.mapName, findOpr);
			_result = new FindResponse();
			if(results == null)
				return _result;
			for(int i=0;i<results.getCount();i++){
				com.zenbetia.gisserver.client.serialdefine.FindResponse result = results.getElement(i);
				FindResponse.ResultInfo res = new FindResponse.ResultInfo();
				res.layerId = result.layerId;
				res.layerName = result.layerName;
				res.value = result.value;
				res.displayFieldName = result.displayFieldName;
				res.foundFieldName = result.foundFieldName;
				int propertycount = result.getAttCount();
				for(int j=0;j<propertycount;j++){
					Attribute att = (Attribute) result.attributes.attribute.get(j);
					AttributeValue attributeValue = new AttributeValue(att.n,att.v);
					res.attributes.add(attributeValue);					
				}
				
				if(result.geometryType.contains("点")){
					res.geometryType = EsriGeometryType.ESRI_GEOMETRY_POINT;
				}else 	if(result.geometryType.contains("线")){
					res.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
				}else 	if(result.geometryType.contains("区")){
					res.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYGON;
				}
				
				if(opt.returnGeometry==false){
					res.geometry = null;
				}else{
					res.geometry = ServerBaseUtil.toGeometryResponse(result.geometry,res.geometryType,opt.sr);
				}				
				_result.results.add(res);
			}
			return _result;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Describes one layer, treating layerId as a position in mInfo.layers as well as a layer id,
	 * so it depends on ids matching list positions as listed by the server. Ids above the last
	 * position raise HttpException; errors inside the try are printed and the partly filled
	 * response is still returned.
	 */
	@Override
	public LayerResponse getLayer(int layerId) {
		if (layerId > mInfo.layers.size() - 1) {
			throw new HttpException(
					HttpException.ErrorCode.CODE_RUNERROR, "layerId is invalid");
		}
		LayerResponse ret = new LayerResponse();
		try {
			ExportLayer elayer = ServerBaseUtil.getLayerDescById(allLayers, layerId);
			ret.id = layerId;
			ret.name = elayer.name;
			ret.type = elayer.type;
			ret.description = "";
			ret.definitionExpression = elayer.Expression;
			ret.geometryType = elayer.geometryType;
			ret.copyrightText = "";
			
			int parentLayerID = -1;
			String parentLayername = "";
			// Parent and sub-layer lookups also index mInfo.layers by id, under the same
			// id-equals-position rule.
			com.zenbetia.map.define.LayerInfo l = mInfo.layers.get(layerId);
			parentLayerID = l.parentLayerId;
			if(parentLayerID>-1){
				com.zenbetia.map.define.LayerInfo parentLayer = mInfo.layers.get(parentLayerID);
				parentLayername = parentLayer.name;
				ret.parentLayer = new LayerResponse.gLayerInfo(parentLayerID, parentLayername);
			}
			
			List<Integer> lArr = l.subLayerIds;
			if(lArr!=null){
				for(int i=0;i<lArr.size();i++){
					com.zenbetia.map.define.LayerInfo slayerInfo = mInfo.layers.get(lArr.get(i));
					ret.subLayers.add(new LayerResponse.gLayerInfo(slayerInfo.id,slayerInfo.name));
				}
			}
			ret.maxScale = elayer.maxScale;
			ret.minScale = elayer.minScale;
			ret.extent = elayer.extent;
			ret.hasAttachments = false;
			ret.htmlPopupType = EsriServerHTMLPopupType.ESRI_SERVER_HTML_POPUP_TYPE_NONE;
			ret.defaultVisibility = elayer.defaultVisibility;
			ret.capabilities = "Map,Query,Data";
			ret.types = null;
			ret.displayField = "";
			ret.typeIdField = "";
			ret.fields = null;
			// When the server returns a field structure, the first field becomes the display field
			// and a synthetic OBJECTID field of length 4 is put first, followed by the server's
			// fields in order.
			Fields fs = mapServer.GetAttStruct(mapname, layerId);
			if(fs != null){
				ret.displayField = ((FieldInfo) fs.fldList.get(0)).fldName;
				ret.fields = new ArrayList<com.zenbetia.server.response.FieldInfo>();
				//设置objectid field
				com.zenbetia.server.response.FieldInfo field = new com.zenbetia.server.response.FieldInfo();
				field.alias = "OBJECTID";
				field.name = "OBJECTID";
				field.type = EsriFieldType.ESRI_FIELD_TYPE_OID;
				field.length = 4;
				ret.fields.add(field);
				for(int j=0;j<fs.fldList.size();j++){
					FieldInfo fd = (FieldInfo) fs.fldList.get(j);
					field = new com.zenbetia.server.response.FieldInfo();
					field.alias = fd.fldAlias;
					field.name = fd.fldName;
					field.type = ServerBaseUtil.toEsriFieldTypeResponse(fd.fldType);
					field.length = fd.length;
					ret.fields.add(field);
				}
			}
			ret.relationships = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * init always sets singleFusedMapCache to false and both branches return null, so no tile data
	 * is ever produced.
	 */
	@Override
	public byte[] getMapTile(int level, int row, int column) {
		if(!mInfo.singleFusedMapCache){
			return null;
		}
		byte[] _return = null;
		return _return;
	}


	/**
	 * Asks the server for ids only and splits its comma list into integers, e.g. "12, 7,30" gives
	 * [12, 7, 30]. A null reply or missing id list gives an empty list. A piece that is not a
	 * number throws inside the loop; the catch prints it and the ids parsed so far are returned.
	 */
	@Override
	public List<Integer> queryIds(QueryOption opt) {
		String mapName = mInfo.mapName;
		List<Integer> listNo = new ArrayList<Integer>();
		LayerQueryOpr queryOpr = new LayerQueryOpr();
		try {
			queryOpr.layerID = opt.layerId;
			queryOpr.text = opt.text;
			if(opt.geometryType==null || opt.geometryType.isEmpty())
			{
				queryOpr.geometryType = -1;
			}else if(opt.geometryType.contains("esriGeometryPoint")){
				queryOpr.geometryType = 0;
			}else if(opt.geometryType.contains("esriGeometryEnvelope")){
				queryOpr.geometryType = 1;
			}else if(opt.geometryType.contains("esriGeometryPolygon")){
				queryOpr.geometryType = 2;
			}
			
			// Geometry is converted only for a recognised type; an empty or null type gives -1 and
			// leaves queryOpr.geometry unset.
			if(queryOpr.geometryType>=0)
				queryOpr.geometry = parseGeometry(opt.geometry,queryOpr.geometryType);
			
			queryOpr.where = opt.where;			
			queryOpr.orderByFields = opt.orderByFields;
			
			queryOpr.returnIdsOnly = 1;
			
			LayerQueryResponse result = mapServer.LayerQuery(mapName, queryOpr);
			if(result == null || result.objectIds == null)
				return listNo;
			
			String []ids = result.objectIds.split(",");
			for(String s:ids){
				Integer i = Integer.parseInt(s.trim());
				listNo.add(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listNo;
	}

	/**
	 * Turns the server's query reply into a QueryResponse. In count-only mode only the count is
	 * filled. A reply with no features returns an empty response with no fields either. Otherwise
	 * fields, aliases, the geometry kind and each feature's attributes are copied, and geometry is
	 * converted to outSR only when requested.
	 */
	@SuppressWarnings("unused")
	private QueryResponse constructQueryResponse(LayerQueryResponse result,
			boolean returnGeometry,boolean returnCountOnly,int outSR) throws Exception{
		QueryResponse queryRet = new QueryResponse();
		
		if(returnCountOnly){
			queryRet.count = result.count;
			return queryRet;
		}
			
		if(result.getFeatureCount()<1)
			return queryRet;
		
		queryRet.displayFieldName = result.displayFieldName;
		for(int j=0;j<result.getFieldCount();j++){
			FieldInfo fd = result.getField(j);
			QueryResponse.FieldAliasesInfo alias = new QueryResponse.FieldAliasesInfo();
			com.zenbetia.server.response.FieldInfo field = new com.zenbetia.server.response.FieldInfo();
			alias.fieldname = fd.fldName;
			alias.aliasname = fd.fldAlias;
			field.name = fd.fldName;
			field.alias = fd.fldAlias;
			field.length = fd.length;
			field.type = ServerBaseUtil.toEsriFieldTypeResponse(fd.fldType);
			queryRet.fieldAliases.add(alias);
			queryRet.fields.add(field);
		}
		if(result.geometryType ==null)
			queryRet.geometryType = null;
		else if(result.geometryType.contains("点")){
			queryRet.geometryType = EsriGeometryType.ESRI_GEOMETRY_POINT;
		}else 	if(result.geometryType.contains("线")){
			queryRet.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
		}else 	if(result.geometryType.contains("区")){
			queryRet.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYGON;
		}
		for(int j=0;j<result.getFeatureCount();j++){
			FeatureInfo fInfo = new FeatureInfo();
			Feature ft = result.getFeature(j);
			if(returnGeometry){
				fInfo.geometry = ServerBaseUtil.toGeometryResponse(ft.geometry,queryRet.geometryType,outSR);
			}else{
				fInfo.geometry = null;
			}
			for(int k=0;k<ft.getAttCount();k++){
				Attribute att = ft.getAttribute(k);
				AttributeValue attributeValue = new AttributeValue(att.n,att.v);
				fInfo.attributes.add(attributeValue);
			}
			queryRet.features.add(fInfo);
		}
		return queryRet;
	}
	
	/**
	 * Runs one layer query. A null type or null geometry means -1, all geometry kinds;
	 * parseGeometry is still called and passes the value through unchanged for -1. Exceptions are
	 * printed and the response built so far is returned, an empty one if the failure came before
	 * constructQueryResponse.
	 */
	@Override
	public QueryResponse query(QueryOption opt) {
		QueryResponse queryRet = new QueryResponse();
		String mapName = mInfo.mapName;
		LayerQueryOpr queryOpr = new LayerQueryOpr();
		try {
			queryOpr.layerID = opt.layerId;
			queryOpr.text = opt.text;
			if(opt.geometryType==null || opt.geometry==null)
			{
				queryOpr.geometryType = -1;//所有图形类
			}else if(opt.geometryType.contains("esriGeometryPoint")){
				queryOpr.geometryType = 0;
			}else if(opt.geometryType.contains("esriGeometryEnvelope")){
				queryOpr.geometryType = 1;
			}else if(opt.geometryType.contains("esriGeometryPolygon")){
				queryOpr.geometryType = 2;
			}
			queryOpr.geometry = parseGeometry(opt.geometry,queryOpr.geometryType);
			queryOpr.objectIds = opt.objectIds;
			queryOpr.where = opt.where;			
			queryOpr.orderByFields = opt.orderByFields;
			queryOpr.outFields = opt.outFields;
			queryOpr.outStatistics = opt.outStatistics;
			queryOpr.groupByFieldsForStatistics = opt.groupByFieldsForStatistics;
			queryOpr.returnIdsOnly = 0;
			queryOpr.returnGeometry = 0;
			if(opt.returnGeometry)
				queryOpr.returnGeometry = 1;
			queryOpr.returnCountOnly = 0;
			if(opt.returnCountOnly)
				queryOpr.returnCountOnly = 1;			
			LayerQueryResponse result = mapServer.LayerQuery(mapName, queryOpr);
			if(result == null)
				return queryRet;			
			queryRet = constructQueryResponse(result,opt.returnGeometry,opt.returnCountOnly,opt.outSR);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return queryRet;
	}
	
	/**
	 * Runs query once per layer id. listWhere, listOutFields and listOrderByFields are read at the
	 * same index, so each must be at least as long as listLayerId. Layers with no features add
	 * nothing. Each feature becomes a FindResponse result with empty found-field and value texts.
	 */
	@Override
	public FindResponse query(ListQueryOption opt) {
		FindResponse res = new FindResponse();
		for(int i=0;i<opt.listLayerId.size();i++){
			int LayerId = opt.listLayerId.get(i);
			String where = opt.listWhere.get(i);
			String OutFields = opt.listOutFields.get(i);
			String OrderByFields = opt.listOrderByFields.get(i);
			
			QueryOption qopt = new QueryOption();
			qopt.layerId = LayerId;
			qopt.text = opt.text;
			qopt.geometry = opt.geometry;
			qopt.geometryType = opt.geometryType;
			qopt.inSR = opt.inSR;
			qopt.spatialRel = opt.spatialRel;
			qopt.relationParam = opt.relationParam;
			qopt.where = where;
			qopt.time = opt.time;
			qopt.returnGeometry = opt.returnGeometry;
			qopt.orderByFields = OrderByFields;
			qopt.outSR = opt.outSR;
			qopt.outFields = OutFields;
			qopt.maxAllowableOffset = opt.maxAllowableOffset;
			QueryResponse qres = query(qopt);
			if(qres == null)
				continue;
			if(qres.features == null || qres.features.isEmpty())
				continue;
			if(res.results == null)
				res.results = new ArrayList<FindResponse.ResultInfo>();
			for(int j=0;j<qres.features.size();j++){
				FindResponse.ResultInfo resultinfo = new FindResponse.ResultInfo();
				resultinfo.layerId = LayerId;//索引号
				// Scans allLayers without taking its lock; the last layer whose id matches
				// supplies the name, and none leaves the name unset.
				for(ExportLayer e:allLayers)
					if(e.layerId == LayerId) resultinfo.layerName = e.name;//名称
				resultinfo.displayFieldName = qres.displayFieldName;
				resultinfo.foundFieldName="";
				resultinfo.value="";
				resultinfo.geometryType = qres.geometryType;
				resultinfo.geometry = qres.features.get(j).geometry;
				resultinfo.attributes = qres.features.get(j).attributes;
				res.results.add(resultinfo);
			}
		}		
		return res;
	}	
	
	/**
	 * Place-name search. An empty or null layer code is replaced by the three location codes that
	 * getDbMetadata also lists. A null reply gives an empty response and an exception gives null.
	 * Result geometry is always converted with spatial reference 0, whether or not the caller
	 * wanted geometry.
	 */
	@SuppressWarnings("unused")
	@Override
	public FindResponse locDataQuery(LocDataQueryOption opt) {
		FindResponse _result = null;
		try{
			LocDataQueryOpr findOpr = new LocDataQueryOpr();
			findOpr.locName = opt.text;
			findOpr.layerCode = opt.layerCode;
			if(opt.layerCode == null || opt.layerCode.isEmpty()){
				findOpr.layerCode = "ROADLINE,LOCLIB,LOCREG";
			}
			FindResponses results = mapServer.LocDataQuery(mInfo.mapName, findOpr);
			_result = new FindResponse();
			if(results == null)
				return _result;
			for(int i=0;i<results.getCount();i++){
				com.zenbetia.gisserver.client.serialdefine.FindResponse result = results.getElement(i);
				FindResponse.ResultInfo res = new FindResponse.ResultInfo();
				res.layerId = result.layerId;
				res.layerName = result.layerName;
				res.value = result.value;
				res.displayFieldName = result.displayFieldName;
				res.foundFieldName = result.foundFieldName;
				int propertycount = result.getAttCount();
				for(int j=0;j<propertycount;j++){
					Attribute att = (Attribute) result.attributes.attribute.get(j);
					AttributeValue attributeValue = new AttributeValue(att.n,att.v);
					res.attributes.add(attributeValue);					
				}
				
				if(result.geometryType.contains("点")){
					res.geometryType = EsriGeometryType.ESRI_GEOMETRY_POINT;
				}else 	if(result.geometryType.contains("线")){
					res.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
				}else 	if(result.geometryType.contains("区")){
					res.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYGON;
				}
				
				res.geometry = ServerBaseUtil.toGeometryResponse(result.geometry,res.geometryType,0);
								
				_result.results.add(res);
			}
			return _result;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Copies the server's metadata tree at three levels, info then net then field, and then
	 * appends a fixed catalogue of category codes. A null reply from the server gives null.
	 */
	@Override
	public DbMetaSet getDbMetadata() {
		DbMetaSet _return = new DbMetaSet();
		DbMetaInfos dbMetaInfos = mapServer.GetMetaData(mInfo.mapName);
		if(dbMetaInfos == null)
			return null;
		
		List<DbMetaInfo> listDbMetaInfo = new ArrayList<DbMetaInfo>();
		for(int i = 0 ; i < dbMetaInfos.getCount() ; i++){
			DbMetaInfos.DbMetaInfo eInfo = dbMetaInfos.getDbMetaInfo(i);
			DbMetaInfo dbMetaInfo = new DbMetaInfo();
			dbMetaInfo.setCode(eInfo.code);
			dbMetaInfo.setDescripe(eInfo.layername);
			dbMetaInfo.setLayerid(eInfo.layerid);
			dbMetaInfo.setLayername(eInfo.layername);
			dbMetaInfo.setRemark(eInfo.remark);
			dbMetaInfo.setType(eInfo.type);
			
			List<DbMetaNet> net = new ArrayList<DbMetaNet>();
			for(int j = 0 ; j < eInfo.getCount() ; j++){
				DbMetaInfos.NetInfo nInfo = eInfo.getNetInfo(j);
				DbMetaNet dbMetaNet = new DbMetaNet();
				dbMetaNet.setClsid(nInfo.clsid);
				dbMetaNet.setClsname(nInfo.clsname);
				dbMetaNet.setCnn_num(nInfo.cnn_num);
				dbMetaNet.setDalias(nInfo.dalias);
				// Dno is filled from major; setMajor below receives the same value.
				dbMetaNet.setDno(nInfo.major);
				dbMetaNet.setDname(nInfo.dname);
				dbMetaNet.setBs_prop(nInfo.bs_prop);
				dbMetaNet.setExt_prop(nInfo.ext_prop);
				dbMetaNet.setFlag(nInfo.flag);
				dbMetaNet.setGeo_type(nInfo.geo_type);
				dbMetaNet.setLayerid(nInfo.layerid);
				dbMetaNet.setMajor(nInfo.major);
				dbMetaNet.setMinor(nInfo.minor);
				dbMetaNet.setShape_type(nInfo.shape_type);
				
				List<DbMetaField> listDbMetaField = new ArrayList<DbMetaField>();
				for(int k = 0 ; k < nInfo.getDevFieldCount() ; k++){
					DevField devField = nInfo.getDevField(k);
					DbMetaField dbMetaField = new DbMetaField();
					dbMetaField.setDno(devField.getDno());
					dbMetaField.setDname(devField.getDname());
					dbMetaField.setName(devField.getName());
					dbMetaField.setAlias(devField.getAlias());
					dbMetaField.setDisptype(devField.getDisptype());
					dbMetaField.setDefval(devField.getDefval());
					dbMetaField.setProp(devField.getProp());
					dbMetaField.setVisible(devField.getVisible());
					dbMetaField.setEditable(devField.getEditable());
					dbMetaField.setFindex(devField.getFindex());
					dbMetaField.setPrecision(devField.getPrecision());
					dbMetaField.setScale(devField.getScale());
					EsriFieldType esriFieldType = ServerBaseUtil.toEsriFieldTypeResponse(devField.getDataTypeName());
					dbMetaField.setEsriFieldType(esriFieldType);
					dbMetaField.setDataTypeName(devField.getDataTypeName());				
					// A non-empty value list is split on commas into listFldval, e.g. "a,b,c"
					// gives three entries; a null or empty list leaves listFldval as the
					// DbMetaField default.
					String fldval = devField.getFldval();
					if((fldval!=null)&&(fldval.length()>0))
					{
						List<String> listFldval = new ArrayList<String>();
						String []list = fldval.split(",");
						for(String s : list){
							listFldval.add(s);
						}
						dbMetaField.setListFldval(listFldval);
					}
					listDbMetaField.add(dbMetaField);
				}
				dbMetaNet.setListField(listDbMetaField);
				net.add(dbMetaNet);
			}
			dbMetaInfo.setNet(net);
			listDbMetaInfo.add(dbMetaInfo);
		}
		_return.setListDbMetaInfo(listDbMetaInfo);
		
		
		// The category catalogue does not come from the server: 23 fixed code and type pairs,
		// always in this order, ending with the three location codes and SHEET.
		List<DbMetaGWFL> listDbMetaGWFL = new ArrayList<DbMetaGWFL>();
		DbMetaGWFL gw = new DbMetaGWFL();
		gw.setCode("JS");
		gw.setType("供水");
		listDbMetaGWFL.add(gw);
		gw = new DbMetaGWFL();
		gw.setCode("PS");
		gw.setType("排水");
		listDbMetaGWFL.add(gw);
		gw = new DbMetaGWFL();
		gw.setCode("WS");
		gw.setType("污水");
		listDbMetaGWFL.add(gw);
		gw = new DbMetaGWFL();
		gw.setCode("YS");
		gw.setType("雨水");
		listDbMetaGWFL.add(gw);
		gw = new DbMetaGWFL();
		gw.setCode("HS");
		gw.setType("雨污合流");
		listDbMetaGWFL.add(gw);
		gw = new DbMetaGWFL();
		gw.setCode("RQ");
		gw.setType("燃气");
		listDbMetaGWFL.add(gw);
		gw = new DbMetaGWFL();
		gw.setCode("RL");
		gw.setType("热力");
		listDbMetaGWFL.add(gw);
		gw = new DbMetaGWFL();
		gw.setCode("ZQ");
		gw.setType("蒸汽");
		listDbMetaGWFL.add(gw);
		gw = new DbMetaGWFL();
		gw.setCode("RS");
		gw.setType("热水");
		listDbMetaGWFL.add(gw);
		gw = new DbMetaGWFL();
		gw.setCode("PD");
		gw.setType("配电");
		listDbMetaGWFL.add(gw);
		gw = new DbMetaGWFL();
		gw.setCode("YD");
		gw.setType("输电");
		listDbMetaGWFL.add(gw);
		gw = new DbMetaGWFL();
		gw.setCode("LD");
		gw.setType("路灯");
		listDbMetaGWFL.add(gw);
		gw = new DbMetaGWFL();
		gw.setCode("GY");
		gw.setType("工业");
		listDbMetaGWFL.add(gw);
		gw = new DbMetaGWFL();
		gw.setCode("DX");
		gw.setType("电信");
		listDbMetaGWFL.add(gw);
		gw = new DbMetaGWFL();
		gw.setCode("GD");
		gw.setType("广电");
		listDbMetaGWFL.add(gw);
		gw = new DbMetaGWFL();
		gw.setCode("XH");
		gw.setType("交通");
		listDbMetaGWFL.add(gw);
		gw = new DbMetaGWFL();
		gw.setCode("GA");
		gw.setType("公安");
		listDbMetaGWFL.add(gw);
		gw = new DbMetaGWFL();
		gw.setCode("ZH");
		gw.setType("综合管廊");
		listDbMetaGWFL.add(gw);
		gw = new DbMetaGWFL();
		gw.setCode("TY");
		gw.setType("通用");
		listDbMetaGWFL.add(gw);
		
		gw = new DbMetaGWFL();
		gw.setCode("ROADLINE");
		gw.setType("道路中心线");
		listDbMetaGWFL.add(gw);
		gw = new DbMetaGWFL();
		gw.setCode("LOCLIB");
		gw.setType("地名库");
		listDbMetaGWFL.add(gw);
		gw = new DbMetaGWFL();
		gw.setCode("LOCREG");
		gw.setType("定位区");
		listDbMetaGWFL.add(gw);
		
		gw = new DbMetaGWFL();
		gw.setCode("SHEET");
		gw.setType("图幅");
		listDbMetaGWFL.add(gw);
		
		
		_return.setListDbMetaGWFL(listDbMetaGWFL);
		return _return;
	}
	/**
	 * Converts a server identify reply into the response form, with geometry always converted at
	 * spatial reference 0. A null argument returns null, not an empty response; accident passes
	 * that null straight into its fields.
	 */
	private IdentifyResponse ConvertResut(IdentifyResponses irs){
		IdentifyResponse _return = new IdentifyResponse();
		if(irs == null)
			return null;
		for(int i=0;i<irs.getCount();i++){
			com.zenbetia.gisserver.client.serialdefine.IdentifyResponse ir = irs.getElement(i);
			IdentifyResponse.ResultInfo res = new IdentifyResponse.ResultInfo();
			res.layerId = ir.layerId;
			res.layerName = ir.layerName;
			res.displayFieldName = ir.displayFieldName;
			res.value = ir.value;
			int propertycount = ir.getAttCount();
			for(int j=0;j<propertycount;j++){
				Attribute att = (Attribute) ir.attributes.attribute.get(j);
				AttributeValue attributeValue = new AttributeValue(att.n,att.v);
				res.attributes.add(attributeValue);
			}
			
			if(ir.geometryType.contains("点")){
				res.geometryType = EsriGeometryType.ESRI_GEOMETRY_POINT;
			}else 	if(ir.geometryType.contains("线")){
				res.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
			}else 	if(ir.geometryType.contains("区")){
				res.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYGON;
			}
			res.geometry = ServerBaseUtil.toGeometryResponse(ir.geometry,res.geometryType,0);
			_return.results.add(res);
		}
		return _return;
	}
	
	/**
	 * Shutoff analysis. The geometry kind comes from counting comma-separated parts: none means
	 * -1, four a rectangle, two a point, and any other count returns an empty response before
	 * contacting the server. JSON text is counted the same way, so {"x":1,"y":2} counts as two
	 * parts and is then parsed as JSON.
	 */
	@Override
	public AccidentResponse accident(AccidentOption opt) {
		AccidentResponse result = new AccidentResponse();
		int geometryType = 0;
		String []arrayOfString = opt.geometry == null ? null : opt.geometry.split(",");
		if(arrayOfString == null){
			geometryType = -1;//无图形
		}else if(arrayOfString.length == 4){
			geometryType = 1;//矩形
		}else if(arrayOfString.length==2){
			geometryType = 0;//点
		}else{
			return result;
		}
		PwAccidentOpr accOper = new PwAccidentOpr();
		// GdfxFlg is always 0 here; IsExact and returnGeometry become 1 only when the matching
		// option is true.
		accOper.GdfxFlg = 0;
		accOper.IsExact = 0;
		if(opt.isExact)
			accOper.IsExact = 1;
		accOper.returnGeometry = 0;
		if(opt.returnGeometry)
			accOper.returnGeometry = 1;
		if(opt.layerId!=null){
			accOper.layerId = opt.layerId;
		}
		if(opt.objectId!=null){
			accOper.objectId = opt.objectId;
		}
		accOper.valveNods = opt.valveNods;
		if(opt.geometry == null)
			accOper.geometry = null;
		else
			accOper.geometry = parseGeometry(opt.geometry,geometryType);
		
		com.zenbetia.gisserver.client.serialdefine.AccidentResponse accidentResponse = mapServer.AccidentSearch(mInfo.mapName, accOper);
		if(accidentResponse == null)
			return result;
		result.errmsg = accidentResponse.errmsg;
		// The closed area is always converted as a polygon at spatial reference 0; the four
		// element lists each go through ConvertResut.
		result.closearea = ServerBaseUtil.toGeometryResponse(accidentResponse.closearea,
				EsriGeometryType.ESRI_GEOMETRY_POLYGON,0);
		
		result.currEle = ConvertResut(accidentResponse.currEle);
		result.valves = ConvertResut(accidentResponse.valves);
		result.users = ConvertResut(accidentResponse.users);
		result.closeLines = ConvertResut(accidentResponse.closeLines);
		
		return result;
	}

	/**
	 * Cross-section analysis between two points. A null reply gives null, unlike the methods that
	 * return an empty response. Each crossing's geometry is converted as a polyline at spatial
	 * reference 0, and a missing attribute list is treated as zero attributes.
	 */
	@Override
	public TransectResponse transect(TransectOption opt) {
		
		TransectResponse result = new TransectResponse();
		TransectAnalysis Oper = new TransectAnalysis();
		Oper.x0 = opt.x0;
		Oper.y0 = opt.y0;
		Oper.x1 = opt.x1;
		Oper.y1 = opt.y1;
		
		com.zenbetia.gisserver.client.serialdefine.TransectResponse res = mapServer.TranSectionAnalysis(mInfo.mapName, Oper);
		if(res==null)
			return null;
		result.errmsg = res.errmsg;
		for(int i = 0 ; i < res.getCount(); i++){
			com.zenbetia.gisserver.client.serialdefine.TransectResponse.CroInfo cInfo = res.getCroInfo(i);
			TransectResponse.ResultInfo e = new TransectResponse.ResultInfo();
			e.layerId = cInfo.layerId;
			e.layerName = cInfo.layerName;
			e.netName = cInfo.netName;
			e.roadName = cInfo.roadName;
			e.code = cInfo.code;
			e.x = cInfo.x;
			e.y = cInfo.y;
			e.z = cInfo.z;
			e.shape = cInfo.shape;
			e.diam0 = cInfo.diam0;
			e.diam1 = cInfo.diam1;
			e.groundEleva = cInfo.groundEleva;
			e.depth = cInfo.depth;
		
			e.geometry = ServerBaseUtil.toGeometryResponse(cInfo.geometry,EsriGeometryType.ESRI_GEOMETRY_POLYLINE,0);
			int propertycount = 0;
			if(cInfo.attributes!=null && cInfo.attributes.attribute!=null)
				propertycount = cInfo.attributes.attribute.size();
			for(int j=0;j<propertycount;j++){
				Attribute att = (Attribute) cInfo.attributes.attribute.get(j);
				AttributeValue attributeValue = new AttributeValue(att.n,att.v);
				e.attributes.add(attributeValue);
			}
			result.results.add(e);
		}
		
		return result;
	}

	@Override
	public StatisticAllNetResponse statisticAllNet() {
		
		return null;
	}

	/**
	 * Per-layer statistics for one network name. A null reply or null result list gives null;
	 * otherwise each entry's seven values are copied in order.
	 */
	@Override
	public StatisticNetResponse statisticNet(String netName) {
		com.zenbetia.gisserver.client.serialdefine.StatisticNetResponse snr = mapServer.StatisticNet(mInfo.mapName, netName);
		if(snr == null || snr.results ==null)
			return null;
		
		StatisticNetResponse res = new StatisticNetResponse();
		res.results = new ArrayList<StatisticNetResponse.ResultInfo>();
		int count = snr.results.size();
		for(int i=0;i<count;i++){
			StatisticNetResponse.ResultInfo e = new StatisticNetResponse.ResultInfo();
			com.zenbetia.gisserver.client.serialdefine.StatisticNetResponse.ResultInfo snri = (com.zenbetia.gisserver.client.serialdefine.StatisticNetResponse.ResultInfo) snr.results.get(i);
			e.clsid = snri.clsid;
			e.devcount = snri.devcount;
			e.dname = snri.dname;
			e.geo_type = snri.geo_type;
			e.layerid = snri.layerid;
			e.layername = snri.layername;
			e.linelength = snri.linelength;
			res.results.add(e);
		}
		return res;
	}

	/**
	 * Queries the elements along a line between a start and an end object. A null server reply
	 * gives an empty IdentifyResponse instead of null.
	 */
	@Override
	public IdentifyResponse aLongLineQuery(AlongLineQueryOption opt) {
		
		AlongLineQueryOpr Oper = new AlongLineQueryOpr();
		Oper.startLayerId = opt.startLayerId;
		Oper.startOjectid = opt.startOjectid;
		Oper.endLayerId = opt.endLayerId;
		Oper.endObjectid = opt.endObjectid;
		
		IdentifyResponse result = new IdentifyResponse();
		IdentifyResponses irs = mapServer.AlongLineQuery(mInfo.mapName, Oper);
		if(irs!=null)
			result = ConvertResut(irs);
		return result;
	}

	@Override
	public boolean checkConnection() {
		return true;
	}

	/**
	 * Sends a print job and returns whatever text the server sends back. A trailing ".mxd" is
	 * removed from the template name. A null or empty extent returns null before any request.
	 * Spaces and quotes are removed from the extent, which may be JSON-like text with xmin:,
	 * ymin:, xmax:, ymax: keys or a plain list of four numbers.
	 */
	@SuppressWarnings("unused")
	@Override
	public String print(PrintOption opt) {
		PwPrintOpt PrintOper = new PwPrintOpt();
		String templateName =  opt.templateName;
		if(templateName.endsWith(".mxd"))
			templateName = templateName.substring(0, templateName.length()-4);
		PrintOper.strTempl = templateName;
		String mapExtent = opt.extent == null ? null : opt.extent.replace(" ", "").replace("\"", "");
		double xmin = 0, ymin = 0, xmax = 0, ymax = 0;
		if(mapExtent==null  ||  mapExtent.isEmpty() )
			return null;
		
		boolean bool = false;
		bool = mapExtent.indexOf("{")>-1;
		if(bool){
			xmin = Double.valueOf(ServerBaseUtil.getSubStrByKey(mapExtent, "xmin:", ","));
			ymin = Double.valueOf(ServerBaseUtil.getSubStrByKey(mapExtent, "ymin:", ","));
			xmax = Double.valueOf(ServerBaseUtil.getSubStrByKey(mapExtent, "xmax:", ","));
			ymax = Double.valueOf(ServerBaseUtil.getSubStrByKey(mapExtent, "ymax:", ","));
		}else{
			String []fltArray = mapExtent.split(",");
			xmin = Double.parseDouble(fltArray[0]);
			ymin = Double.parseDouble(fltArray[1]);
			xmax = Double.parseDouble(fltArray[2]);
			ymax = Double.parseDouble(fltArray[3]);
		}
		PrintOper.geometryType = 1;
		// The rectangle is sent as "xmin,ymin xmax,ymax" with six decimals, the same layout
		// parseGeometry builds for type 1.
		PrintOper.geometry = String.format("%f,%f %f,%f", xmin,ymin,xmax,ymax);
		PrintOper.format = opt.format.toUpperCase();
		String paperSize = opt.paperSize.toUpperCase();
		// Only a paper size containing A4 sets the page to 297 by 210; other sizes leave prW and
		// prH at the PwPrintOpt defaults.
		if(paperSize.contains("A4")){
			PrintOper.prW = 297;
			PrintOper.prH = 210;
		}
		
		PrintOper.nDpi = opt.dpi;
		// Quotes are removed, then the first and last characters are dropped, e.g. '["a","b"]'
		// becomes "[a,b]" and then "a,b". An empty string leaves prFields unset.
		String attvalue = opt.attvalue.replace("\"", "");
		if(attvalue.length()>0){
			attvalue = attvalue.substring(1, attvalue.length()-1);
			PrintOper.prFields = attvalue;
		}
		
		PrintOper.featureInfo = opt.featureInfo;
		String outputFileName = PhysicalOutputDirectory + File.separator+ UUID.randomUUID().toString();
		// The format is upper-cased above, so the extension is the upper-case format text, e.g. a
		// name ending in ".PDF".
		String ext = PrintOper.format;
		if(ext.equalsIgnoreCase("JPG"))
		{
			ext = "JPG";
		}else if(ext.equalsIgnoreCase("PDF"))
		{
			ext = "PDF";
		}
		outputFileName = outputFileName + "." + ext;
		PrintOper.url = outputFileName;
		return mapServer.Print(mInfo.mapName, PrintOper);
	}

	/**
	 * Strips a trailing ".mxd" in the same way as print before asking the server for the
	 * template's details.
	 */
	@Override
	public List<String> getPrintTemplateInfo(String templateName) {
		if(templateName.endsWith(".mxd"))
			templateName = templateName.substring(0, templateName.length()-4);
		return mapServer.getPrintTemplateInfo(templateName);
	}

	@Override
	public applyEditsResponse applyEditsOfLayer(applyEditsOption opt) {
		return null;
	}

	@Override
	public void setDsnLogPsw(String dsnLogPsw) {
		
	}

	@Override
	public AttachmentEditResponse addAttachment(AttachmentOption option) {
		return null;
	}

	@Override
	public AttachmentsInfoResponse attachmentsInfo(AttachmentOption option) {
		return null;
	}

	@Override
	public AttachmentEditResponse deleteAttachment(AttachmentOption option) {
		return null;
	}

	@Override
	public AttachmentEditResponse updateAttachment(AttachmentOption option) {
		return null;
	}


	/**
	 * Exports layer data to a ".db" file with a random name in the output directory. geometryType
	 * must not be null, as it is tested with contains before any check. The link is built from the
	 * generated name with forward slashes and is set only when the server returns a non-null
	 * result; otherwise href stays unset.
	 */
	@Override
	public ExportResponse exportData(ExportDataOption opt) {
		GetOffDataOpr offDataOpr = new GetOffDataOpr();
		offDataOpr.geometry = opt.geometry;
		offDataOpr.layers = opt.layers;
		if(opt.geometryType.contains("esriGeometryPoint")){
			offDataOpr.geometryType = 0;
		}else if(opt.geometryType.contains("esriGeometryEnvelope")){
			offDataOpr.geometryType = 1;
		}else if(opt.geometryType.contains("esriGeometryPolygon")){
			offDataOpr.geometryType = 2;
		}
		if(opt.geometry!=null && offDataOpr.geometryType>=0){
			offDataOpr.geometry = parseGeometry(opt.geometry,offDataOpr.geometryType);
		}
		
		String outputFileName = UUID.randomUUID().toString() + ".db";
		offDataOpr.url = PhysicalOutputDirectory + File.separator + outputFileName;
		ExportResponse res = new ExportResponse();
		String result = mapServer.GetOffData(mInfo.mapName, offDataOpr);
		if(result != null){
			int j = result.lastIndexOf(java.io.File.separator);		
			res.href = virtualDirectory + "/output/" + outputFileName;
		}
		return res;
	}
	/**
	 * Fills rc from JSON with xmin, ymin, xmax and ymax keys, or from a plain
	 * "xmin,ymin,xmax,ymax" list; fewer than four values throws, and bad JSON raises
	 * HttpException.
	 */
	private void parseRect(String geometry, D_Rect rc){
		String strGeo = geometry;
		strGeo = strGeo.trim();
		boolean bool = strGeo.startsWith("{");
		if(bool){
			try {
				JSONObject jsonObj = new JSONObject(strGeo);
				rc.xmin = jsonObj.getDouble("xmin");	
				rc.ymin = jsonObj.getDouble("ymin");
				rc.xmax = jsonObj.getDouble("xmax");	
				rc.ymax = jsonObj.getDouble("ymax");
			} catch (JSONException e) {
				throw new HttpException(strGeo + " is not json string!");
			}
		}else{
			String[] xy = strGeo.split(",");
			rc.xmin = Double.parseDouble(xy[0]);
			rc.ymin = Double.parseDouble(xy[1]);
			rc.xmax = Double.parseDouble(xy[2]);
			rc.ymax = Double.parseDouble(xy[3]);
		}
	}
	
	/**
	 * Requests a 3D pipe view written to a ".p3d" file with a random name. The box is filled only
	 * when geometry is given; otherwise rcBox stays at the PwView3DOpr default. The link follows
	 * the same pattern as exportData.
	 */
	@Override
	public PipeGallery3DViewResponse pipeGallery3DView(PipeGallery3DViewOption opt) {
		PwView3DOpr opt1 = new PwView3DOpr();
		opt1.gisnetLayer = opt.gisnetLayer;
		opt1.noNet = opt.noNet;
		opt1.noNod1 = opt.noNod1;
		opt1.noNod2 = opt.noNod2;
		opt1.Switch = opt.Switch;
		if(opt.geometry!=null){
			parseRect(opt.geometry,opt1.rcBox);
		}		
		String outputFileName = UUID.randomUUID().toString() + ".p3d";
		opt1.url = PhysicalOutputDirectory + File.separator + outputFileName;
		PipeGallery3DViewResponse res = new PipeGallery3DViewResponse();
		String result = mapServer.Get3DInfo(mInfo.mapName, opt1);
		if(result != null){
			int j = result.lastIndexOf(java.io.File.separator);
			res.href = virtualDirectory + "/output/" + outputFileName;
		}
		return res;
	}

	/**
	 * Sets pos from JSON with x and y keys or from an "x,y" list; bad JSON raises HttpException.
	 */
	private void parsePoint(String geometry,Point pos){
		String strGeo = geometry.trim();
		boolean bool = strGeo.startsWith("{");
		if(bool){
			try {
				JSONObject jsonObj = new JSONObject(strGeo);
				pos.setX(jsonObj.getDouble("x"));
				pos.setY(jsonObj.getDouble("y"));
			} catch (JSONException e) {
				throw new HttpException(strGeo + " is not json string!");
			}
		}else{
			String[] xy = strGeo.split(",");
			pos.setX(Double.parseDouble(xy[0]));
			pos.setY(Double.parseDouble(xy[1]));
		}
	}
	/**
	 * Sends a horizontal cross-section request between two points and wraps the server's reply
	 * unchanged. One Point object is reused: the first end's coordinates are copied into x0 and y0
	 * before parsePoint overwrites them with the second end.
	 */
	@SuppressWarnings("unused")
	@Override
	public PipeGalleryTransectResponse pipeGalleryTransect(PipeGalleryTransectOption opt) {
		PwWatchHCrossOpr opt1 = new PwWatchHCrossOpr();
		opt1.GrpName = opt.grpName;
		opt1.Height = opt.height;
		opt1.Width = opt.width;
		opt1.bJust = opt.bJust;
		Point pos = new Point();
		parsePoint(opt.geometry1,pos);
		opt1.x0 = pos.getX();
		opt1.y0 = pos.getY();
		parsePoint(opt.geometry2,pos);		
		opt1.x1 = pos.getX();
		opt1.y1 = pos.getY();
		
		PipeGalleryTransectResponse res = new PipeGalleryTransectResponse();
		res.result = mapServer.WatchHCross(mInfo.mapName, opt1);
		return res;
	}
	
	
}
