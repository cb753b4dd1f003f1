/*
 * Wraps an ArcObjects MapServer behind the GisServer interface and answers map metadata, image and
 * CAD export, identify, find, attribute and spatial queries, statistics, pipe-network summaries,
 * edits and attachment requests. Start connects the map document, creates the cache and output
 * folders under workDir, lets init snapshot map metadata into mInfo and allLayers, then lets
 * initWorkspace open a geodatabase workspace from the first feature layer that sits in a feature
 * dataset. Request methods share and mutate mapDescription and allLayers, so settings from one
 * request stay in place for the next. Metadata from the M_GWFL, M_DBMETA and per-network _M_MT
 * tables is loaded on first use into dbMetaSet. Errors pass through checkNetWorkError, which can
 * clear isConnect so that checkConnection reports the server as broken.
 */
package com.zenbetia.server;

import com.zenbetia.analyse.ALongLineQuery;
import com.zenbetia.analyse.AccidentAnaly;
import com.zenbetia.analyse.TransectAnaly;
import com.zenbetia.datasource.ConnectionProperty;
import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.WorkspaceFactory;
import com.zenbetia.define.structs.DB_INFO;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.AttachmentManager;
import com.zenbetia.feature.FeatureDbProject;
import com.zenbetia.feature.FeatureManager;
import com.zenbetia.map.define.DbMetaGWFL;
import com.zenbetia.map.define.DbMetaInfo;
import com.zenbetia.map.define.DbMetaNet;
import com.zenbetia.map.define.DbMetaSet;
import com.zenbetia.map.define.ExportLayer;
import com.zenbetia.map.define.LayerInfo;
import com.zenbetia.map.define.MetadataInfo;
import com.zenbetia.map.define.TileInfo;
import com.zenbetia.map.define.TileLevel;
import com.zenbetia.map.export.data.ExportData;
import com.zenbetia.map.print.ExportCAD;
import com.zenbetia.map.print.PrintMng;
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
import com.zenbetia.server.response.FieldInfo;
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
import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.carto.FeatureLayerDrawingDescription;
import com.esri.arcgis.carto.IActiveView;
import com.esri.arcgis.carto.IActiveViewProxy;
import com.esri.arcgis.carto.ICacheDescriptionInfo;
import com.esri.arcgis.carto.IGeoFeatureLayer;
import com.esri.arcgis.carto.IGroupLayer;
import com.esri.arcgis.carto.IImageDisplay;
import com.esri.arcgis.carto.IImageType;
import com.esri.arcgis.carto.ILODInfo;
import com.esri.arcgis.carto.ILODInfos;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.ILayerDescription;
import com.esri.arcgis.carto.ILayerDescriptions;
import com.esri.arcgis.carto.ILayerDrawingDescriptions;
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
import com.esri.arcgis.carto.MosaicLayer;
import com.esri.arcgis.carto.ServerSymbolOutputOptions;
import com.esri.arcgis.datasourcesGDB.FileGDBWorkspaceFactory;
import com.esri.arcgis.datasourcesGDB.SdeWorkspaceFactory;
import com.esri.arcgis.datasourcesfile.ShapefileWorkspaceFactory;
import com.esri.arcgis.display.IColor;
import com.esri.arcgis.display.RgbColor;
import com.esri.arcgis.geodatabase.DataStatistics;
import com.esri.arcgis.geodatabase.Field;
import com.esri.arcgis.geodatabase.GeometryResultOptions;
import com.esri.arcgis.geodatabase.ICursor;
import com.esri.arcgis.geodatabase.IDataStatistics;
import com.esri.arcgis.geodatabase.ObjectClass;
import com.esri.arcgis.geodatabase.IEnumWorkspaceStatus;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IFeatureDataset;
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
import com.esri.arcgis.geometry.Envelope;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.ISpatialReference;
import com.esri.arcgis.geometry.Polygon;
import com.esri.arcgis.geometry.Polyline;
import com.esri.arcgis.geometry.SpatialReferenceEnvironment;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.output.ExportBMP;
import com.esri.arcgis.output.ExportGIF;
import com.esri.arcgis.output.ExportJPEG;
import com.esri.arcgis.output.ExportPDF;
import com.esri.arcgis.output.ExportPNG;
import com.esri.arcgis.output.ExportTIFF;
import com.esri.arcgis.output.IExport;
import com.esri.arcgis.system.ILongArray;
import com.esri.arcgis.system.IPropertySet;
import com.esri.arcgis.system.ITimeValue;
import com.esri.arcgis.system.LongArray;
import com.esri.arcgis.system.tagRECT;
import com.esri.schemas.arcgis._10.EsriFieldType;
import com.esri.schemas.arcgis._10.EsriUnits;
import com.esri.schemas.arcgis._10.HttpException;
import com.esri.schemas.arcgis._10.RelateInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ArcGisServer implements GisServer{

	/**
	 * Root working folder; Start derives the "cache" and "output" subfolders from it, and
	 * exportImage, ExportCAD, PrintMng, AttachmentManager and ExportData receive it as well.
	 */
	private String workDir;
	/**
	 * Created in the constructor; if that creation throws, the field stays null and the first call
	 * in Start fails, which Start turns into a false result.
	 */
	private MapServer mapServer;
	/**
	 * Server info for the default map, set by init and read afterwards by every layer-info lookup
	 * (identify, find, getLayer, metadata and connection checks).
	 */
	private IMapServerInfo mapServerInfo;
	/**
	 * Default map description from the server info; export, identify and find overwrite its map
	 * area, layer descriptions, spatial reference, transparent color and time value, and these
	 * changes persist into later requests.
	 */
	private MapDescription mapDescription;
	/**
	 * Workspace reopened by initWorkspace; it stays null when no feature layer has a feature
	 * dataset. Metadata loading, statisticByDbs, FeatureManager, AttachmentManager and
	 * checkConnection read it.
	 */
	private Workspace _workspace = null;
	/**
	 * Filled by the background thread started in initEcityWorkspace, so exportData can see null
	 * until that thread finishes or when no connection string was given.
	 */
	private IWorkspace _ecityWorkspace = null;
	/**
	 * One ExportLayer per map layer info, in server order; holds the layer object, its layer
	 * description, current and default visibility and a definition expression that the
	 * ServerBaseUtil parse calls rewrite per request.
	 */
	private List<ExportLayer> allLayers;
	private String DocFilePath;
	private String virtualDirectory;
	/**
	 * Metadata snapshot built once by init; GetMetadataInfo hands out this same object.
	 */
	private MetadataInfo mInfo;
	/**
	 * Starts true and is cleared by checkNetWorkError when an error message matches a known
	 * failure marker; nothing in this class sets it back to true after construction, so
	 * checkConnection keeps returning false from then on.
	 */
	private boolean isConnect = true;
	private int checkNumber = 0;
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
	 * Lazily built by getDbMetadata and null until a metadata load succeeds; identify and the
	 * query methods only apply their minor and disp_fld handling when it is non-null.
	 */
	private DbMetaSet dbMetaSet;
	/**
	 * Colon-separated database connection string; it has to be set through setDsnLogPsw before
	 * Start, because Start only opens the second workspace when this is non-empty.
	 */
	private String dsnlogpsw = "";
	@Override
	public void setDsnLogPsw(String dsbLogPsw){
		this.dsnlogpsw = dsbLogPsw;
	}
	private TileServer tileServer;
	/**
	 * When non-null, identify, both list and layer queries, queryIds and applyEditsOfLayer hand
	 * the request to it instead of using the MapServer.
	 */
	private FeatureDbProject featureDbPrj = null;
	/**
	 * Failures while creating the MapServer are only printed, so a constructed instance may hold a
	 * null mapServer.
	 */
	public ArcGisServer()
	{	
		allLayers = new ArrayList<ExportLayer>();
		isConnect = true;
		setbDocUse(false);
		mInfo = new MetadataInfo(); 
		try {
			mapServer = new MapServer();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Order matters: the document must be connected before directories are set and before init
	 * runs, and init must precede initWorkspace because initWorkspace reads mapServerInfo set by
	 * init. Any exception, including the RuntimeException for a folder that cannot be created, is
	 * printed and turned into false.
	 */
	@Override
	public boolean Start(String docPath, String workDir, String virtualDirectory) {
		try {
			this.workDir = workDir;
			mapServer.connect(docPath);
            //initialize physical cache directory
            String PhysicalCacheDirectory = workDir+File.separator+"cache";
            File file = new File(PhysicalCacheDirectory);
            if (!file.exists()) {
                if(!file.mkdirs())
                {
                	throw new RuntimeException("Create Cache Directory Fail!");
                }                          
            }
            //set property
            mapServer.setPhysicalCacheDirectory(PhysicalCacheDirectory);
            
            //initialize physical output directory
            String PhysicalOutputDirectory = workDir+File.separator+"output";
            file = new File(PhysicalOutputDirectory);
            if (!file.exists()) {
                if(!file.mkdirs())
                {
                	throw new RuntimeException("Create Output Directory Fail!");
                } 
            }
            //set property
            mapServer.setPhysicalOutputDirectory(PhysicalOutputDirectory);
            
            //initialize virtual output directory
            this.virtualDirectory = virtualDirectory;
            if(virtualDirectory!=null&&!virtualDirectory.isEmpty())
            {
            }
           
            //initialize data members.
            init();
           
            // initialize Workspace
            initWorkspace();
            // The second workspace opens on its own thread, so Start returns true before it is
            // ready and any failure there does not change Start's result.
            if(!isEmptyString(dsnlogpsw))
            	initEcityWorkspace();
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

	private void initEcityWorkspace() {
		// Parses dsnlogpsw as type:url1:url2:url3:user:password; the three middle parts are
		// rejoined with colons into the URL, so "t:a:b:c:u:p" gives type "t" and URL "a:b:c".
		// Parts past the sixth are ignored. With fewer than six parts the HttpException ends only
		// this thread and leaves _ecityWorkspace null.
		Runnable openThread=new Runnable() {  
	        @Override
	        public void run() {  
	        	String[] arr = dsnlogpsw.split(":");
	    		if(arr.length<6)
	    			throw new HttpException("dbInfo is error");
	    		String dbtype = arr[0];
	    		String dburl = arr[1] + ":" + arr[2] + ":" + arr[3];
	    		String dbuser = arr[4];
	    		String dbpsw = arr[5];
				ConnectionProperty conn = new ConnectionProperty();
				conn.connectionmode = "gdb";
				conn.dbInfo = new DB_INFO(dbtype,dburl,dbuser,dbpsw,1,3);
				try {
	    			// An EcityException is printed and the workspace stays null; no caller is
	    			// told.
	    			_ecityWorkspace = WorkspaceFactory.getWorkspace(conn);
	    			System.out.println("create ecity worksapce");
	    		} catch (EcityException e) {
	    			e.printStackTrace();
	    		}
	        }  
		}; 
		// Fire-and-forget: nothing joins this thread, and the thread name is only a label for
		// diagnostics.
		new Thread(openThread,"initEcityWorkspace").start();  
	}

	@Override
	public void Stop() {
		try {
				mapServer.stop();
			}
		 catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void init()throws AutomationException, IOException
	{		
        mInfo.mapName = mapServer.getDefaultMapName();
        mapServerInfo = mapServer.getServerInfo(mInfo.mapName);
        mapDescription = (MapDescription)mapServerInfo.getDefaultMapDescription();
        IMap pMap = mapServer.getMap(mInfo.mapName);
        mInfo.serviceDescription = "e-city mapservice";
        mInfo.description = pMap.getDescription();
        mInfo.copyrightText = "HopeMap";
        mInfo.capabilities = "Map,Query,Data";
        
        //document info.
        IPropertySet DocumentInfo = mapServer.getDocumentInfo();
        // Each document property is cast to String; a property holding another type throws
        // ClassCastException, which leaves init and makes Start return false.
        mInfo.documentInfo.Author = (String)DocumentInfo.getProperty("Author");
        mInfo.documentInfo.Category = (String)DocumentInfo.getProperty("Category");
        mInfo.documentInfo.Comments = (String)DocumentInfo.getProperty("Comments");
        mInfo.documentInfo.Keywords = (String)DocumentInfo.getProperty("Keywords");
        mInfo.documentInfo.Subject = (String)DocumentInfo.getProperty("Subject");
        mInfo.documentInfo.Title = (String)DocumentInfo.getProperty("Title");       
       
        //----------------------------------------- spatial reference
        ISpatialReference spatialReference = pMap.getSpatialReference();
        mInfo.spatialReference = MapServerUtil.getSpatialReference(spatialReference);
        
        //-----------------------------------------
        IActiveView pAV = (IActiveView)pMap;
        IEnvelope envelope =  pAV.getExtent();
        mInfo.initialExtent.xmin = envelope.getXMin();
        mInfo.initialExtent.xmax = envelope.getXMax();
        mInfo.initialExtent.ymin = envelope.getYMin();
        mInfo.initialExtent.ymax = envelope.getYMax();
        mInfo.initialExtent.spatialReference = MapServerUtil.getSpatialReference(spatialReference);

        //-----------------------------------------
        envelope = pAV.getFullExtent();
        mInfo.fullExtent.xmin = envelope.getXMin();
        mInfo.fullExtent.xmax = envelope.getXMax();
        mInfo.fullExtent.ymin = envelope.getYMin();
        mInfo.fullExtent.ymax = envelope.getYMax();
        mInfo.fullExtent.spatialReference = mInfo.initialExtent.spatialReference;
        
        //-----------------------------------------
        mInfo.units = pMap.getMapUnits();
        
        //tile info
        mInfo.tileInfo = null;
        // Tile info is built only for a single fused cache; otherwise tileInfo stays null and
        // getMapTile returns null for every tile.
        mInfo.singleFusedMapCache = mapServer.hasSingleFusedMapCache(mInfo.mapName);
        if(mInfo.singleFusedMapCache)
        {
        	ICacheDescriptionInfo cacheDescriptionInfo = null;
            cacheDescriptionInfo = mapServer.getCacheDescriptionInfo(mInfo.mapName);
            cacheDescriptionInfo.getTileCacheInfo(); 
            ITileCacheInfo tileCacheInfo = mapServer.getTileCacheInfo(mInfo.mapName) ;
            // A cache without tile cache info leaves tileInfo null even though singleFusedMapCache
            // is true.
            if(tileCacheInfo == null){
            	mInfo.tileInfo = null;
            }else{
	            mInfo.tileInfo = new TileInfo();
	            mInfo.tileInfo.rows = tileCacheInfo.getTileRows();
	            mInfo.tileInfo.cols = tileCacheInfo.getTileCols();
	            mInfo.tileInfo.dpi = tileCacheInfo.getDpi();
	            
	            ITileImageInfo tileImageInfo =  mapServer.getTileImageInfo(mInfo.mapName);
	            mInfo.tileInfo.format = tileImageInfo.getFormat();
	            mInfo.tileInfo.compressionQuality = tileImageInfo.getCompressionQuality();
	            IPoint pt = tileCacheInfo.getOrigin();
	            mInfo.tileInfo.origin.x = pt.getX();
	            mInfo.tileInfo.origin.y = pt.getY();
	
	            // One TileLevel per level of detail, appended in the order the cache reports them.
	            ILODInfos LODInfos = tileCacheInfo.getLODInfos();
	            for (int ll = 0; ll < LODInfos.getCount(); ll++) {
	            	TileLevel tl = new TileLevel();
	                ILODInfo LODInfo = LODInfos.getElement(ll);
	                tl.level = LODInfo.getLevelID();
	                tl.resolution = LODInfo.getResolution();
	                tl.scale = LODInfo.getScale();
	                mInfo.tileInfo.lods.add(tl);
	
	            }
            }
        }
        
        //------------------------------------------ layer information
        IMapLayerInfos mapLayerInfos = mapServerInfo.getMapLayerInfos();
        // First pass: one ExportLayer for allLayers and one LayerInfo for mInfo.layers per map
        // layer info, both in the same server order.
        for (int j = 0; j < mapLayerInfos.getCount(); j++) {
            IMapLayerInfo mapLayerInfo = mapLayerInfos.getElement(j);
            boolean isVisible = true;

            ExportLayer el = new ExportLayer();
            el.layerId = mapLayerInfo.getID();
            el.layerIndex=-1;
            el.name = mapLayerInfo.getName();
            el.isGroupLayer = mapLayerInfo.isComposite();
            el.pLayer = mapServer.getLayer(mInfo.mapName, el.layerId);
			try {
	            // Mosaic and group layers are reported as visible regardless of their own flag,
	            // and any failure while reading visibility also falls back to visible.
	            if(el.pLayer instanceof MosaicLayer || el.pLayer instanceof IGroupLayer)
	            {
	            	isVisible = true;
	            }else{
	            	isVisible = el.pLayer.isVisible();
	            }
            }catch(Exception e)
            {
            	isVisible = true;
            }
            
            el.bVisible = isVisible;
            el.defaultVisibility = el.bVisible;
            allLayers.add(el);
            
            LayerInfo layerStuct = new LayerInfo();
            layerStuct.id = mapLayerInfo.getID();
            layerStuct.name = mapLayerInfo.getName();
            layerStuct.parentLayerId = mapLayerInfo.getParentLayerID();
            layerStuct.defaultVisibility = el.bVisible;
            layerStuct.maxScale = mapLayerInfo.getMaxScale();
            layerStuct.minScale = mapLayerInfo.getMinScale();

			// subLayerIds stays null rather than empty when a layer has no sublayers; mapService
			// relies on that null check before copying.
			ILongArray ila = mapLayerInfo.getSubLayers();
			if(ila!=null){
				if(ila.getCount()>0){
					layerStuct.subLayerIds = new ArrayList<Integer>();
				  for(int k=0;k<ila.getCount();k++){
					  layerStuct.subLayerIds.add(ila.getElement(k));
				  }
				}
			}
			mInfo.layers.add(layerStuct);
        }
        
        //map description
        //the code is use to set the layers' visible property
        ILayerDescriptions layerDescriptorList = mapDescription.getLayerDescriptions();
        for (int i = 0; i < layerDescriptorList.getCount(); i++) {
            ILayerDescription layerDescription = layerDescriptorList.getElement(i);
            int layerId = layerDescription.getID();
            for(ExportLayer el : allLayers)
            {
            	if(el.layerId==layerId)
            	{
            		el.layerDescription = layerDescription;
            		el.bVisible = layerDescription.isVisible();
            		el.defaultVisibility = el.bVisible;
            		break;
            	}
            }
            
            for(LayerInfo layerStuct : mInfo.layers)
            {
            	if(layerStuct.id ==layerId)
            	{
            		layerStuct.defaultVisibility = layerDescription.isVisible();
            		break;
            	}
            }
        }
	}

	/**
	 * Walks feature layers in server order; the first whose feature class lies in a feature
	 * dataset decides the workspace, which is reopened from its connection properties with a
	 * factory chosen by workspace type: 0 uses the shapefile factory, 1 the file geodatabase
	 * factory and any other type SDE. If no layer has a dataset, _workspace stays null.
	 */
	private  void initWorkspace()throws AutomationException, IOException {
		IMapLayerInfos infos = mapServerInfo.getMapLayerInfos();
		int layerId = 0;
		for (int i = 0; i < infos.getCount(); i++) {
			IMapLayerInfo mapLayerInfo = infos.getElement(i);
			if (mapLayerInfo.isFeatureLayer()) {
				layerId = mapLayerInfo.getID();
				ILayer layer = mapServer.getLayer(mapServer.getDefaultMapName(), layerId);
				// The cast assumes that a layer reported as a feature layer is a FeatureLayer; a
				// different class would throw ClassCastException out of Start.
				FeatureLayer featureLayer = (FeatureLayer) layer;
				IFeatureClass featureClass = featureLayer.getFeatureClass();
				if (featureClass.getFeatureDataset() != null) {
					com.esri.arcgis.geodatabase.IWorkspace workspace0 = featureClass.getFeatureDataset().getWorkspace();
					if (workspace0.getType() == 0) {
						ShapefileWorkspaceFactory workspaceFactory  = new ShapefileWorkspaceFactory();
						_workspace = (Workspace) workspaceFactory.open(workspace0.getConnectionProperties(), 0);
						return;
					}else if (workspace0.getType() == 1) {//gdb
						FileGDBWorkspaceFactory workspaceFactory  = new FileGDBWorkspaceFactory();
						_workspace = (Workspace) workspaceFactory.open(workspace0.getConnectionProperties(), 0);
						return;
					}
					SdeWorkspaceFactory workspaceFactory  = new SdeWorkspaceFactory();
					_workspace = (Workspace) workspaceFactory.open(workspace0.getConnectionProperties(), 0);
					return;
				}
			}
		}
	}

	/*
	 * Methods which are to implement GisServer interface 
	 * */
	
	@Override
	public MetadataInfo GetMetadataInfo() {
		// Returns the shared snapshot itself, so a caller that changes it changes what later
		// requests see.
		return mInfo;
	}

	@Override
	public MapServerResponse mapService() {
		MetadataInfo mInfo = GetMetadataInfo();
		MapServerResponse res = new MapServerResponse();
		res.serviceDescription = mInfo.serviceDescription;
		res.mapName = mInfo.mapName;
		res.description = mInfo.description;
		res.copyrightText = mInfo.copyrightText;
		for(LayerInfo ly : mInfo.layers)
		{
			LayerInfo info = new LayerInfo();
			info.id = ly.id;
			info.name = ly.name;
			info.parentLayerId = ly.parentLayerId;
			info.defaultVisibility = ly.defaultVisibility;
			info.subLayerIds = null;
			if(ly.subLayerIds!=null)
			{
				info.subLayerIds = new ArrayList<Integer>();
				for(Integer subID : ly.subLayerIds)
				{
					info.subLayerIds.add(subID);
				}
			}
			res.layers.add(info);
		}
		res.initialExtent.xmin = mInfo.initialExtent.xmin;
		res.initialExtent.ymin = mInfo.initialExtent.ymin;
		res.initialExtent.xmax = mInfo.initialExtent.xmax;
		res.initialExtent.ymax = mInfo.initialExtent.ymax;
		res.initialExtent.spatialReference = mInfo.spatialReference;
		
		res.fullExtent.xmin = mInfo.fullExtent.xmin;
		res.fullExtent.ymin = mInfo.fullExtent.ymin;
		res.fullExtent.xmax = mInfo.fullExtent.xmax;
		res.fullExtent.ymax = mInfo.fullExtent.ymax;
		res.fullExtent.spatialReference = mInfo.spatialReference;
		
		// Map units are stored as the ArcObjects integer and converted here to the schema enum.
		res.units = EsriUnits.fromValue(mInfo.units);
		res.spatialReference = mInfo.spatialReference;
		res.documentInfo.Title = mInfo.documentInfo.Title;
		res.documentInfo.Author = mInfo.documentInfo.Author;                                                   
		res.documentInfo.Comments = mInfo.documentInfo.Comments;                                                                                                                                          
		res.documentInfo.Subject = mInfo.documentInfo.Subject;
		res.documentInfo.Category = mInfo.documentInfo.Category;
		res.documentInfo.Keywords = mInfo.documentInfo.Keywords;
		res.capabilities = mInfo.capabilities;
		res.singleFusedMapCache = mInfo.singleFusedMapCache;
		res.tileInfo = mInfo.tileInfo;
		return res;
	}

	@Override
	public ExportResponse export(ExportOption opt) {
        try {
            // A request whose four bounds are all 0.0 is treated as having no bbox and falls back
            // to the initial extent; the fallback values are written back into opt.
            if (opt.xmin == 0.0 && opt.xmax==0.0 && opt.ymin==0.0 && opt.ymax==0.0) {
            	   opt.xmin = mInfo.initialExtent.xmin;
            	   opt.ymin = mInfo.initialExtent.ymin;
            	   opt.xmax = mInfo.initialExtent.xmax;
            	   opt.ymax = mInfo.initialExtent.ymax;
            }
            MapExtent extent = new MapExtent();
            IEnvelope envelope = new Envelope();
            envelope.setXMin(opt.xmin);
            envelope.setXMax(opt.xmax);
            envelope.setYMin(opt.ymin);
            envelope.setYMax(opt.ymax);
            SpatialReferenceEnvironment spc = new SpatialReferenceEnvironment();
            // The bbox spatial reference is only set for a positive well-known id; otherwise the
            // envelope has none and the server reads it in the map's own reference.
            if (opt.bboxSR > 0) {
                ISpatialReference spatialRef = spc.createSpatialReference(opt.bboxSR);
                envelope.setSpatialReferenceByRef(spatialRef);
            }
            extent.setExtent(envelope);
            mapDescription.setMapArea(extent);
            // The output spatial reference is set on the shared description and is not reset, so a
            // later request without imageSR keeps it.
            if (opt.imageSR> 0) {
                ISpatialReference spatialRef = spc.createSpatialReference(opt.imageSR);
                mapDescription.setSpatialReferenceByRef(spatialRef);
            }
            // If the description has no transparent color, a near-white color with red, green and
            // blue of 253 is created and used as the transparent one.
            if(opt.transparent){
                IColor col = mapDescription.getTransparentColor();
                if(col==null){
                	RgbColor col1 = new RgbColor();
                	col1.setRed(253);
                	col1.setGreen(253);
                	col1.setBlue(253);
                	col=col1;
                	col.setTransparency((byte)(255));
                }
                mapDescription.setTransparentColor(col);
            }  
            // These calls rewrite bVisible and Expression on the shared allLayers, so their
            // effects also reach later requests.
            ServerBaseUtil.parseLayers(opt.layers,allLayers);
            ServerBaseUtil.parseLayerDefs(opt.layerDefs,allLayers);          
            // cadExtent "a,b,c" caps width at a*1000, height at b*1000 and area at c*1000*1000 map
            // units, defaulting to "1,1,1". With "2,3,4", a 1500 by 2800 box passes both side
            // limits but its 4,200,000 area exceeds 4,000,000 and is rejected. Fewer than three
            // parts or non-numeric parts throw, and the generic catch turns that into an
            // HttpException.
            if(opt.format.equalsIgnoreCase("dwg")){
                double dx = envelope.getXMax() - envelope.getXMin();
                double dy = envelope.getYMax() - envelope.getYMin();
                String cadExtent= "1,1,1";
                if(opt.cadExtent!=null && opt.cadExtent.length()>=1)
                	cadExtent = opt.cadExtent;
				String[] t = cadExtent.split(",");
                double mX= Double.valueOf(t[0])*1000;
    			double mY= Double.valueOf(t[1])*1000;
    			double mM= Double.valueOf(t[2])*1000*1000;
                if (dx > mX || dy > mY  || dx * dy > mM ) 
                	throw new HttpException("export dwg extent is larger!");
                ExportCAD exportCad = new ExportCAD(mapServer,workDir);
                String filename = exportCad.exportCAD(allLayers, envelope);
                ExportResponse result = new ExportResponse();
                result.extent.xmin = envelope.getXMin();
                result.extent.xmax = envelope.getXMax();
                result.extent.ymin = envelope.getYMin();
                result.extent.ymax = envelope.getYMax();
                // The CAD result reports the map's spatial reference code, not the bbox or image
                // reference from the request.
                result.extent.spatialReference.wkid = mapServer.getMap(mapServer.getDefaultMapName()).getSpatialReference().getFactoryCode();
                result.filePath = mapServer.getPhysicalOutputDirectory()+filename;
                result.href = virtualDirectory+ "/output/"+filename;
                return result; 
            }
            // A new description list is built per request from allLayers; layers without a
            // description are left out. A null Expression leaves whatever definition expression
            // the description already carries.
            LayerDescriptions layerDescriptions = new LayerDescriptions();
            for(ExportLayer el : allLayers)
            {
                ILayerDescription laysDes = el.layerDescription;   
                if(laysDes==null)
                	continue;
                laysDes.setVisible(el.bVisible);
                if(el.Expression!=null)
                	laysDes.setDefinitionExpression(el.Expression);
                layerDescriptions.add(laysDes);
            }
            mapDescription.setLayerDescriptions(layerDescriptions);
            ImageDescription imageDescription = new ImageDescription();
            IImageType imageType = new ImageType();
            imageType.setFormat(MapServerUtil.getImageFormat(opt.format));
            // The return type chosen from bImageReturnURL decides whether the server hands back a
            // URL or MIME data; both getURL and getMimeData are read below either way.
            if(opt.bImageReturnURL){
                imageType.setReturnType(0);
            }else{
                imageType.setReturnType(1);
            }
            imageDescription.setType(imageType);
            IImageDisplay imageDisplay = new ImageDisplay();
            imageDisplay.setDeviceResolution(opt.dpi);
            imageDisplay.setHeight(opt.imageHeight);
            imageDisplay.setWidth(opt.imageWidth);
            imageDescription.setDisplay(imageDisplay);
            IMapImage mapImage = mapServer.exportMapImage(mapDescription, imageDescription);
            // Releases the COM objects created for this request once the image exists.
            imageDescription.release();
            layerDescriptions.release();
            
            ExportResponse result = new ExportResponse();
            result.extent.xmin = mapImage.getMapExtent().getXMin();
            result.extent.xmax = mapImage.getMapExtent().getXMax();
            result.extent.ymin = mapImage.getMapExtent().getYMin();
            result.extent.ymax = mapImage.getMapExtent().getYMax();
            result.extent.spatialReference.wkid = mapImage.getMapExtent().getSpatialReference().getFactoryCode();
            result.scale = mapImage.getMapScale();
            result.height = mapImage.getHeight();
            result.width = mapImage.getWidth();
            result.href = mapImage.getURL();
            result.data = mapImage.getMimeData();
	        // The file name is taken after whichever of the platform separator or '/' appears
	        // last, so a URL ending in "/output/img1.png" yields "img1.png"; with neither present,
	        // lastIndexOf gives -1 and the whole string is used. filePath and href are then
	        // rebuilt from the physical output folder and virtualDirectory.
	        int j = result.href.lastIndexOf(File.separator); 
	        int j1 = result.href.lastIndexOf("/"); 
	        if(j1>j) 
	        	j = j1; 
	        String name = result.href.substring(j+1);
			result.filePath = mapServer.getPhysicalOutputDirectory()+name;
			result.href = virtualDirectory+ "/output/"+name;
            return result;        
         	}catch(AutomationException e) {
			checkNetWorkError(e.getMessage());
			e.printStackTrace();
			throw new HttpException(e.getMessage());
		}catch(IOException e) {
			checkNetWorkError(e.getMessage());
			e.printStackTrace();
			throw new HttpException(e.getMessage());
		}catch(Exception e) {
			checkNetWorkError(e.getMessage());
			e.printStackTrace();
			throw new HttpException(e.getMessage());
		}
	}
	/**
	 * Alternative image export that draws the map's active view through an IExport writer into a
	 * file named with System.nanoTime under workDir/output, then reads that file back into the
	 * response. Any exception is printed and null is returned.
	 */
	private ExportResponse exportImage(ExportOption opt){
		try {			    
	    	tagRECT exportRect = new tagRECT();
	        exportRect.top = 0;
	        exportRect.left = 0;
	        exportRect.right = opt.imageWidth;
	        exportRect.bottom = opt.imageHeight;
			
		IMap map = mapServer.getMap(mapServer.getDefaultMapName());
        // Same all-zero bbox rule as export: the initial extent is used and written back into opt.
        if (opt.xmin == 0.0 && opt.xmax==0.0 && opt.ymin==0.0 && opt.ymax==0.0) {
     	  opt.xmin = mInfo.initialExtent.xmin;
     	  opt.ymin = mInfo.initialExtent.ymin;
     	  opt.xmax = mInfo.initialExtent.xmax;
     	  opt.ymax = mInfo.initialExtent.ymax;
        }
        IEnvelope envelope = new Envelope();
        envelope.setXMin(opt.xmin);
        envelope.setXMax(opt.xmax);
        envelope.setYMin(opt.ymin);
        envelope.setYMax(opt.ymax);
        SpatialReferenceEnvironment spc = new SpatialReferenceEnvironment();
        String fileExt = "png";
        // Without a positive bboxSR the envelope takes the map's spatial reference instead of
        // being left without one.
        if (opt.bboxSR > 0) {
            ISpatialReference spatialRef = spc.createSpatialReference(opt.bboxSR);
            envelope.setSpatialReferenceByRef(spatialRef);
        }else{
        	envelope.setSpatialReferenceByRef(map.getSpatialReference());
        }
    	Object exporter = null;    	
    	// The format is matched by substring in the order pdf, jpg, png, gif, bmp, tif, and the
    	// first match wins, so "png8" selects PNG. An unmatched format leaves exporter null, and
    	// the cast below then throws into the outer catch, which returns null.
    	if (opt.format.toLowerCase().contains("pdf")) {
    		ExportPDF pExport1 = new ExportPDF();
    		pExport1.setExportPDFLayersAndFeatureAttributes(1);
    		pExport1.setExportPictureSymbolOptions(2);
    		pExport1.setCompressed(true);
    		pExport1.setEmbedFonts(true);
    		pExport1.setPolygonizeMarkers(false);
            pExport1.setColorspace(0);
			pExport1.setExportMeasureInfo(false);
			pExport1.setImageCompression(0);
			
    		exporter = pExport1;
    		fileExt = "pdf";
    	} 
    	else if (opt.format.toLowerCase().contains("jpg")) {
    		ExportJPEG exportJpg = new ExportJPEG();
    		exporter = exportJpg;
    		fileExt = "jpg";
    	}
    	else if (opt.format.toLowerCase().contains("png")) {
    		ExportPNG exportPng = new ExportPNG();
    		exportPng.setMapExtent(envelope);
    		System.out.println(exportPng.getMapExtent().getXMin());
    		System.out.println(exportPng.getMapExtent().getXMax());
    		exportPng.getTransparentColor().setTransparency((byte)(254+1));
    		exporter = exportPng;
    		fileExt = "png";
    	}  
    	else if (opt.format.toLowerCase().contains("gif")) {
    		exporter = new ExportGIF();
    		fileExt = "gif";
    	}    	
    	else if (opt.format.toLowerCase().contains("bmp")) {
    		exporter = new ExportBMP();
    		fileExt = "bmp";
    	}  	
    	else if (opt.format.toLowerCase().contains("tif")) {
    		exporter = new ExportTIFF();
    		fileExt = "tif";
    	}  
        // The nanosecond timestamp gives each export its own file name in the output folder.
        String fileName = workDir+File.separator+"output"+File.separator + System.nanoTime() + "."+fileExt;   
        ((IExport)exporter).setExportFileName(fileName);	       	        
        ((IExport)exporter).setResolution(96);
	    IActiveView activeview = new IActiveViewProxy(map);
	    // Setting the extent on the map's active view changes the shared map object, not a copy,
	    // before refresh redraws it.
	    activeview.setExtent(envelope);
	    activeview.refresh();
	    
	    IEnvelope pixelBounds = new Envelope();
	    // Pixel bounds span 0,0 to the requested width and height, matching exportRect so the
	    // drawing fills the whole image.
	    pixelBounds.putCoords(0, 0, exportRect.right, exportRect.bottom);
	    ((IExport)exporter).setPixelBounds(pixelBounds);
	    // startExporting returns the device context handle that output draws into; finishExporting
	    // and then cleanup must follow for the file to be written and resources freed.
	    int hDC = ((IExport)exporter).startExporting();
	    activeview.output(hDC, 0, exportRect, null, null); 
	    ((IExport)exporter).finishExporting();
	    ((IExport)exporter).cleanup();

		ExportResponse result = new ExportResponse();
		// The reported extent echoes the request bounds rather than an extent read back from the
		// exporter.
		result.extent.xmin = opt.xmin;
		result.extent.xmax = opt.xmax;
		result.extent.ymin = opt.ymin;
		result.extent.ymax = opt.ymax;
		result.extent.spatialReference.wkid = envelope.getSpatialReference().getFactoryCode();
		result.height = opt.imageHeight;
		result.width = opt.imageWidth;
        File file = new File(fileName);  
        FileInputStream fis = new FileInputStream(file);  
        ByteArrayOutputStream out = new ByteArrayOutputStream();  
        try {  
            // The buffer is sized from available() and filled by a single read call before the
            // stream is closed in the finally block.
            byte[] buffer = new byte[fis.available()];  
            fis.read(buffer);  
            out.write(buffer);  
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally {  
            try {  
                if (fis != null) {  
                    fis.close();  
                }  
            } catch (IOException e1) {  
                e1.printStackTrace();  
            }  
        }  
		result.data =  out.toByteArray();
        int j = fileName.lastIndexOf(File.separator);
        int j1 = fileName.lastIndexOf("/");
        if(j1>j)
        	j = j1;
        String name = fileName.substring(j+1);
		result.filePath = fileName;
		result.href = virtualDirectory+ "/output/"+name;
		return result;
    } catch (Exception excp) {
    	excp.printStackTrace();
    }
		return null;
	
}
	/**
	 * Identify runs against the shared description: layer visibility comes from defaultVisibility
	 * rather than the request's layer list, definition expressions come from layerDefs, and
	 * geometry inclusion and generalization are set per layer. Invalid geometry type, empty or
	 * unparsable geometry, or an unparsable time all return null instead of throwing; other
	 * failures become an HttpException with CODE_RUNERROR.
	 */
	@Override
	public IdentifyResponse identify(IdentifyOption opt) {
		try {
			if(featureDbPrj!=null)
				return featureDbPrj.identify(opt);
			//first,parse geometry type.
			int geometryType_in =  MapServerUtil.parseEsriGeometryType(opt.geometryType);
			// parseEsriGeometryType yields a value below 1 for an unrecognised type, which ends
			// the request with null.
			if(geometryType_in <1)
				return null;
			
			//second, parse geometry
			if(opt.geometry==null || opt.geometry.length()<1)
				return null;

			IGeometry searchShape = MapServerUtil.parseGeometry(opt.geometry, geometryType_in, opt.sr);
			if (searchShape == null) {
				return null;
			}
			
			//third, parse layers
			ILongArray layerIds = new LongArray();
		    // Fills layerIds from the request's layer spec and returns the identify option that
		    // goes with it, both passed to mapServer.identify below.
		    int identifyOption = MapServerUtil.parseLayers_identify(opt.layers,layerIds);

			ServerBaseUtil.parseLayerDefs(opt.layerDefs,allLayers); 
            LayerDescriptions layerDescriptions = new LayerDescriptions();
           
            for(ExportLayer el : allLayers)
            {
                ILayerDescription laysDes = el.layerDescription;  
                laysDes.setVisible(el.defaultVisibility);
                if(el.Expression!=null)
                	laysDes.setDefinitionExpression(el.Expression);

                 // Result options and geometry result options are created only when absent and
                 // attached by reference, so settings made here remain on the shared layer
                 // descriptions afterwards.
                 ILayerResultOptions layerResultOptions = null;  
                 LayerDescription ld = (LayerDescription)laysDes;
                 layerResultOptions = ld.getLayerResultOptions();
                 if(layerResultOptions==null)
                 {
                	 layerResultOptions = new LayerResultOptions();
                	 ld.setLayerResultOptionsByRef(layerResultOptions);
                 }
                 if(!opt.returnGeometry)
                	 layerResultOptions.setIncludeGeometry(false);
                 // A positive maxAllowableOffset turns on geometry generalisation with that
                 // offset; zero or negative leaves existing settings untouched.
                 if(opt.maxAllowableOffset>0)
                 {
                	 IGeometryResultOptions grotions = layerResultOptions.getGeometryResultOptions();
                	 if(grotions==null)
                	 {
                		 grotions = new GeometryResultOptions();
                		 layerResultOptions.setGeometryResultOptionsByRef(grotions);
                	 }
                	 grotions.setGeneralizeGeometries(true);
                	 grotions.setMaximumAllowableOffset(opt.maxAllowableOffset);
                 }
                layerDescriptions.add(laysDes);
            }
            mapDescription.setLayerDescriptions(layerDescriptions);

			// The request extent together with the image size and dpi below tells the server how
			// to convert the pixel tolerance into map units.
			MapExtent extent = new MapExtent();
			IEnvelope envelope = new Envelope();
			envelope.setXMin(opt.xmin);
			envelope.setXMax(opt.xmax);
			envelope.setYMin(opt.ymin);
			envelope.setYMax(opt.ymax);
			SpatialReferenceEnvironment spc = new SpatialReferenceEnvironment();
			if (opt.sr > 0) {
				ISpatialReference spatialRef = spc.createSpatialReference(opt.sr);
				envelope.setSpatialReferenceByRef(spatialRef);
			}
			extent.setExtent(envelope);
			mapDescription.setMapArea(extent);

			
			// Any failure while parsing the time string ends the request with null rather than an
			// error.
			ITimeValue timeValue=null;
			try {
				timeValue = MapServerUtil.parseTimeValue(opt.time);
			}catch(Exception e)
			{
				return null;
			}
			// A null time value leaves whatever time value the shared description already had.
			if(timeValue!=null)
				mapDescription.setTimeValueByRef(timeValue);
			
			ImageDisplay imageDisplay = new ImageDisplay();
			imageDisplay.setWidth(opt.imageWidth);
			imageDisplay.setHeight(opt.imageHeight);
			imageDisplay.setDeviceResolution(opt.dpi);

			IMapServerIdentifyResults results = mapServer.identify(mapDescription, imageDisplay, searchShape, opt.tolerance, identifyOption, layerIds);
		    IdentifyResponse _result=new IdentifyResponse();
		    if(results==null)
		    	return _result;
		    
		    IMapLayerInfos mapLayerInfos = mapServerInfo.getMapLayerInfos();
		    for (int i = 0; i < results.getCount(); i++) {
			    IMapServerIdentifyResult result = results.getElement(i);
			    IdentifyResponse.ResultInfo res=new IdentifyResponse.ResultInfo();
			    res.layerId = result.getLayerID();
			    // The layer info supplies the layer name and the display field, whose alias is
			    // reported as displayFieldName.
			    MapLayerInfo layerInfo = (MapLayerInfo)MapServerUtil.getLayerInfoById(mapLayerInfos,res.layerId);
			    res.layerName = layerInfo.getName();
		    	res.value = result.getName();
		    	String displayFieldName = layerInfo.getDisplayField();
		    	res.displayFieldName = MapServerUtil.getFieldAlias(displayFieldName,layerInfo);
		    	//get attributes
			    IPropertySet propertySet = result.getProperties();
			    int propertycount = propertySet.getCount();
			    Object[] names = null;
			    Object[] values = null;
			    if(propertycount >0){
				    names = new Object[1];
				    values = new Object[1];
				    propertySet.getAllProperties(names, values);
				    names = (Object[])names[0];
				    values = (Object[])values[0];
			    }
			    
			    // dispFields starts as all property names; when a "minor" property is present and
			    // metadata is loaded, it is replaced by getDispFldByMinor's list and the loop
			    // stops. For minor "3" whose disp_fld is "name,size", only "minor", "name" and
			    // "size" are kept. If no entry matches, the list is null and isDispTheField then
			    // keeps every attribute.
			    String[] dispFields = new String[propertycount];
			    for(int j=0; j<propertycount; j++)
			    {
			    	String name = (String)names[j];
			    	if(name.equalsIgnoreCase("minor")&&dbMetaSet!=null){
			    		dispFields = getDispFldByMinor(Integer.parseInt((String)values[j]));
			    		break;
			    	}
			    	dispFields[j] = name;
			    }

			    for(int j=0; j<propertycount; j++)
			    {
			    	String name = (String)names[j];
			    	// Null values are reported as empty strings; other values are cast to String.
			    	String value = values[j]==null?"":(String)values[j];
			    	if(isDispTheField(name,dispFields)){
				    	AttributeValue attributeValue = new AttributeValue(name,value);
				    	res.attributes.add(attributeValue);
			    	}
			    }
			    
			    if(!opt.returnGeometry)
			    {
			    	res.geometry = null;
			    	res.geometryType = null;
			    }else{
				    IGeometry shape = null;
				    try{
				    	shape = result.getShape();
				    }catch(Exception e)
				    {
				    	// A failure to read the shape is turned into the "restartserver" message,
				    	// which the catch below passes to checkNetWorkError and so marks the
				    	// server as disconnected.
				    	throw new HttpException("restartserver");
				    }
				    res.geometryType = MapServerUtil.toEsriGeometryTypeResponse(shape.getGeometryType());
				    res.geometry 	   = MapServerUtil.toGeometryResponse(shape);
			    }
			    
			    _result.results.add(res);
		    }
		    return _result;
		}catch(AutomationException e) {
			checkNetWorkError(e.getMessage());
			e.printStackTrace();
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR,e.getMessage());
		}catch(IOException e) {
			checkNetWorkError(e.getMessage());
			e.printStackTrace();
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR,e.getMessage());
		}catch(HttpException e) {
			checkNetWorkError(e.getMessage());
			e.printStackTrace();
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR,e.getMessage());
		}catch(Exception e) {
			checkNetWorkError(e.getMessage());
			e.printStackTrace();
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR,e.getMessage());
		}
	}

	@Override
	public FindResponse find(FindOption opt) {
		FindResponse _result=null;
		try {
			//get option of expanded
			int findOption = -1;
			
			// Layer ids that fail to parse are silently dropped, so "0,a,3" searches layers 0 and
			// 3.
			String arrayOflayerId[] = opt.layers.split(",");
		    int layerCount = arrayOflayerId.length;
			ILongArray layerIds = new LongArray();
		    for(int i=0; i<layerCount; i++)
		    {
		    	String strLayerId = arrayOflayerId[i];
		    	try{
		    		layerIds.add(Integer.parseInt(strLayerId));
		    	}catch(Exception e)
		    	{
		    		
		    	}
		    }
		    		    
            ServerBaseUtil.parseLayerDefs(opt.layerDefs,allLayers); 
            LayerDescriptions layerDescriptions = new LayerDescriptions();

            for(ExportLayer el : allLayers)
            {
                ILayerDescription laysDes = el.layerDescription;  
                laysDes.setVisible(el.defaultVisibility);
                if(el.Expression!=null)
                	laysDes.setDefinitionExpression(el.Expression);

                 ILayerResultOptions layerResultOptions = null;  
                 LayerDescription ld = (LayerDescription)laysDes;
                 layerResultOptions = ld.getLayerResultOptions();
                 if(layerResultOptions==null)
                 {
                	 layerResultOptions = new LayerResultOptions();
                	 ld.setLayerResultOptionsByRef(layerResultOptions);
                 }
                 if(!opt.returnGeometry)
                	 layerResultOptions.setIncludeGeometry(false);
                 if(opt.maxAllowableOffset>0)
                 {
                	 IGeometryResultOptions grotions = layerResultOptions.getGeometryResultOptions();
                	 if(grotions==null)
                	 {
                		 grotions = new GeometryResultOptions();
                		 layerResultOptions.setGeometryResultOptionsByRef(grotions);
                	 }
                	 grotions.setGeneralizeGeometries(true);
                	 grotions.setMaximumAllowableOffset(opt.maxAllowableOffset);
                 }
                layerDescriptions.add(laysDes);
            }
            mapDescription.setLayerDescriptions(layerDescriptions);
           
			
			ImageDisplay imageDisplay = new ImageDisplay();
			IMapServerFindResults results = mapServer.find(mapDescription, imageDisplay, opt.searchText,
                                                          opt.contains, opt.searchFields, findOption, layerIds);
        
		    _result=new FindResponse();
		    if(results==null) return _result;
		    
		    IMapLayerInfos mapLayerInfos = mapServerInfo.getMapLayerInfos(); 
		    for (int i = 0; i < results.getCount(); i++) {
			    IMapServerFindResult result = results.getElement(i);
			    FindResponse.ResultInfo res=new FindResponse.ResultInfo();
			    //get layer information.
			    res.layerId = result.getLayerID();
			    MapLayerInfo layerInfo = (MapLayerInfo)MapServerUtil.getLayerInfoById(mapLayerInfos,res.layerId);
			    res.layerName = layerInfo.getName();
		    	res.value = result.getValue();
		    	
		    	String displayFieldName = layerInfo.getDisplayField();
		    	res.displayFieldName = MapServerUtil.getFieldAlias(displayFieldName,layerInfo);
		    	res.foundFieldName = result.getFieldName();
		    	
		    	//get attributes
			    IPropertySet propertySet = result.getFeatureProperties();
			    int propertycount = propertySet.getCount();
			    Object[] names = null;
			    Object[] values = null;
			    if(propertycount >0){
				    names = new Object[1];
				    values = new Object[1];
				    propertySet.getAllProperties(names, values);
				    names = (Object[])names[0];
				    values = (Object[])values[0];
			    }
			    for(int j=0; j<propertycount; j++)
			    {
			    	String name = (String)names[j];
			    	// Unlike identify, values are cast directly, so a null value reaches
			    	// AttributeValue as null.
			    	String value = (String)values[j];
			    	AttributeValue attributeValue = new AttributeValue(name,value);
			    	res.attributes.add(attributeValue);
			    }

			    if(!opt.returnGeometry)
			    {
			    	res.geometry = null;
			    	res.geometryType = null;
			    }else{
				    // Geometry is read only when requested; a read failure here goes to the
				    // generic catch rather than raising "restartserver".
				    IGeometry shape = result.getFeatureShape();
					res.geometryType = MapServerUtil.toEsriGeometryTypeResponse(shape.getGeometryType());
					res.geometry 	   = MapServerUtil.toGeometryResponse(shape);
				}
			    _result.results.add(res);
		    }	
			return _result;
		}catch(AutomationException e) {
			checkNetWorkError(e.getMessage());
			e.printStackTrace();
			throw new HttpException(e.getMessage());
		}catch(IOException e) {
			checkNetWorkError(e.getMessage());
			e.printStackTrace();
			throw new HttpException(e.getMessage());
		}catch(Exception e) {
			checkNetWorkError(e.getMessage());
			e.printStackTrace();
			throw new HttpException(e.getMessage());
		}
	}

	@Override
	public LayerResponse getLayer(int layerId) {
		LayerResponse ret =  new LayerResponse();
		try {
			ILayer layer = mapServer.getLayer(mInfo.mapName, layerId);
			MapLayerInfo layerInfo = (MapLayerInfo)MapServerUtil.getLayerInfoById(mapServerInfo.getMapLayerInfos(),layerId);
			ExportLayer elayer = ServerBaseUtil.getLayerDescById(allLayers,layerId); 
			ret.id = layerId;
			ret.copyrightText = layerInfo.getCopyrightText();
			ret.defaultVisibility = elayer.defaultVisibility;
			ret.definitionExpression = elayer.Expression; 
			ret.capabilities = "Map,Query,Data";
			ret.description = layerInfo.getDescription();
			ret.displayField = layerInfo.getDisplayField();
			ret.hasAttachments = layerInfo.isHasAttachments();
			ret.htmlPopupType = MapServerUtil.toEsriServerHTMLPopupType(layerInfo.getHTMLPopupType());
			ret.maxScale = layerInfo.getMaxScale();
			ret.minScale = layerInfo.getMinScale();
			ret.name = layerInfo.getName();
			ret.type = layerInfo.getType();
			ret.extent = mInfo.initialExtent;
			// The parent entry pairs the parent layer id with the name read from this layer's own
			// ExportLayer.
			ret.parentLayer = new LayerResponse.gLayerInfo(layerInfo.getParentLayerID(),elayer.pLayer.getName());
			ILongArray lArr = layerInfo.getSubLayers();
			if(lArr!=null)
			{
				for (int i=0; i<lArr.getCount(); i++) {
					MapLayerInfo slayerInfo = (MapLayerInfo)MapServerUtil.getLayerInfoById(mapServerInfo.getMapLayerInfos(),lArr.getElement(i));
					ret.subLayers.add(new LayerResponse.gLayerInfo(slayerInfo.getID(),slayerInfo.getName()));
				}
			}
			IRelateInfos relateInfos = layerInfo.getRelateInfos();
			if(relateInfos!=null)
			{
				for(int i=0;i<relateInfos.getCount();i++)
				{
					IRelateInfo relateinfo = relateInfos.getElement(i);
					RelateInfo relate = new RelateInfo();
					relate.setName(relateinfo.getName());
					relate.setRelatedTableID(relateinfo.getRelatedTableID());
					relate.setRelationshipID(relateinfo.getRelationshipID());
					ret.relationships.add(relate);
				}
			}
			ret.typeIdField="";
			ret.types = "";
			
			
			// Every field except one named "shape" (case-insensitive) is listed with its alias,
			// type and length.
			IFields fds = layerInfo.getFields();
			for(int j=0; j<fds.getFieldCount(); j++)
			{
				IField fd = (Field)fds.getField(j);
		    	String name = fd.getName();
		    	if(name.equalsIgnoreCase("shape"))
		    		continue;
		    
		    	FieldInfo field = new FieldInfo();
		    	field.alias = fd.getAliasName();
		    	field.name = fd.getName();
		    	field.type = MapServerUtil.toEsriFieldTypeResponse(fd.getType());
		    	field.length = fd.getLength();
		    	ret.fields.add(field);
			}
			
			
			if(layerInfo.isSupportsTime())
			{
				
			}
			
			if(layerInfo.isFeatureLayer())
			{
                FeatureLayer fl = (FeatureLayer)layer;
                // Drawing info is requested for this layer id alone, using the server's default
                // layer drawing descriptions; the single returned element is cast to a feature
                // layer drawing description.
                if(layerInfo.isHasLayerDrawingDescription())
                {
                	ILongArray arrId = new LongArray();
                	arrId.add(layerId);
 					ServerSymbolOutputOptions serverSymbolOutputOptions = new ServerSymbolOutputOptions();
 					serverSymbolOutputOptions.setPictureOutputType(1);
 					ILayerDrawingDescriptions lDrawingDescriptions = mapServer.getDefaultLayerDrawingDescriptions(mInfo.mapName,
 							arrId, serverSymbolOutputOptions);
 					FeatureLayerDrawingDescription drawingDescription = (FeatureLayerDrawingDescription)lDrawingDescriptions.getElement(0);
                	ret.drawingInfo = MapServerUtil.toFeatureLayerDrawingDes(drawingDescription,(IGeoFeatureLayer) layer);
                }
	            ret.geometryType = MapServerUtil.toEsriGeometryTypeResponse(fl.getFeatureClass().getShapeType());
			}
			
			return ret;
		} catch (AutomationException e) {
			checkNetWorkError(e.getMessage());
			e.printStackTrace();
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			checkNetWorkError(e.getMessage());
			e.printStackTrace();
			throw new HttpException(e.getMessage());
		}
	}

	@Override
	public byte[] getMapTile(int level, int row, int column)  {
		if(!mInfo.singleFusedMapCache)
			return null;
		byte[] tile=null;
		try {
			tile = mapServer.getMapTile(mInfo.mapName, level, row, column);
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return tile;
	}
	
	@Override
	public FindResponse query(ListQueryOption opt) {
		FindResponse queryRet = new FindResponse();	
		String mapName = "";
		int layerId;
		
		// A max of 1 or less is replaced by 5000 before any layer is searched.
		if(opt.max <=1)
			opt.max = 5000;
		try {
			if(featureDbPrj!=null)
				return featureDbPrj.query(opt);
			IQueryFilter filter = null;
			mapName=mInfo.mapName;
			for(int i=0; i<opt.listLayerId.size(); i++)
			{
				layerId=opt.listLayerId.get(i);	
				String orderByFields = opt.listOrderByFields.get(i);  
				String outFields = opt.listOutFields.get(i);  
				ILayer layer = mapServer.getLayer(mapName, layerId);
				FeatureLayer featureLayer = (FeatureLayer)layer;
				IFeatureClass featureClass = featureLayer.getFeatureClass();
				String displayFieldName = featureLayer.getDisplayField();
				String shapeFieldName = featureClass.getShapeFieldName();
				  //添加minor字段的处理,type=1的情况下
				if(outFields.indexOf("*")>-1&&dbMetaSet!=null){ 
					List<DbMetaInfo> listMeta = dbMetaSet.getListDbMetaInfo();
					for(int l=0;l<listMeta.size();l++){
					  if(listMeta.get(l).getType()==1){
					    for(int j=0; j<listMeta.get(l).getNet().size();j++){
					       if(listMeta.get(l).getNet().get(j).getLayerid()==layerId){
					    	   String tDispField = listMeta.get(l).getNet().get(j).getDisp_fld();
					    	   if(tDispField!=null&&tDispField.length()>0)
					    		   outFields = "objectid,"+listMeta.get(l).getNet().get(j).getDisp_fld();
					       }
					    }
					  }
					}
				}
				// For an explicit field list with geometry requested, the shape field is appended
				// unless its name already appears somewhere in the list.
				if(!outFields.equalsIgnoreCase("*")&&opt.returnGeometry&&!outFields.contains(shapeFieldName))
					outFields = outFields + "," + shapeFieldName; 
				// The empty text and objectIds arguments mean no display-field LIKE clause and no
				// id list are added to the filter.
				filter = constructQueryFilter(featureClass,displayFieldName,opt.listWhere.get(i),"","",opt.geometry,opt.geometryType,opt.inSR,opt.spatialRel,orderByFields,outFields);
	            IFeatureCursor featureCursor = featureClass.search(filter, true);
	            boolean bAll = outFields.equalsIgnoreCase("*");
	            String[] arrOutField = outFields.split(",");
	            IFields fds = featureClass.getFields();
		    	for(IFeature feature = featureCursor.nextFeature(); feature != null; feature = featureCursor.nextFeature())
		    	{
		    		// The pre-decrement shares the budget across layers and also mutates the
		    		// caller's option: with max 3 the first two features are kept and the third
		    		// read ends the loop, so at most max minus one features are returned over all
		    		// layers.
		    		if(--opt.max<=0) break;
		    		FindResponse.ResultInfo res = new FindResponse.ResultInfo();
		    		res.layerId = layerId;
		    		res.layerName = featureLayer.getName();
		    		if(opt.returnGeometry){
			    		res.geometryType = MapServerUtil.toEsriGeometryTypeResponse(featureClass.getShapeType());
		    			res.geometry = MapServerUtil.toGeometryResponse(feature.getShape());
		    		}
				    for(int j=0; j<fds.getFieldCount(); j++)
				    {
						String name = fds.getField(j).getName();
						if(name.equalsIgnoreCase("shape"))
							continue;
						// A field is reported when all fields were requested or its name exactly
						// matches one entry of the comma-split list; a field named "shape" is
						// never reported as an attribute.
						if(bAll||isDispTheField(name,arrOutField)){
							Object obj = feature.getValue(j);
							String value = obj==null?"":obj.toString();
							AttributeValue attributeValue = new AttributeValue(name,value);
							res.attributes.add(attributeValue);
						}
				    }
		    		queryRet.results.add(res);
		    	}
			}

	    	return queryRet;
		} catch (UnknownHostException e) {
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			throw new HttpException(e.getMessage());
		}
	}
	
	@Override
	public List<Integer> queryIds(QueryOption opt) {
		if(featureDbPrj!=null)
			return featureDbPrj.queryIds(opt);
		IQueryFilter filter = null;
		String mapName = mInfo.mapName;
		List<Integer> listNo = new ArrayList<Integer>();
		int iMax = 0;
		try {
				ILayer layer = mapServer.getLayer(mapName, opt.layerId);
				FeatureLayer featureLayer = (FeatureLayer)layer;
				IFeatureClass featureClass = featureLayer.getFeatureClass();
				String displayFieldName = featureLayer.getDisplayField();
				filter = constructQueryFilter(featureClass,displayFieldName,opt.where,opt.text,"",opt.geometry,opt.geometryType,opt.inSR,opt.spatialRel,opt.orderByFields,"objectid");
	            IFeatureCursor featureCursor = featureClass.search(filter, true);
				for(IFeature feature = featureCursor.nextFeature(); feature != null; feature = featureCursor.nextFeature())
				{
		    		// iMax is compared before it is incremented, so ids are added for counts 0 to
		    		// 99999 and the loop stops with 100000 ids at most.
		    		if(iMax++ >=100000) break;
		    		// The objectid value is cast to Integer and its index is looked up again for
		    		// every feature.
		    		listNo.add((Integer) feature.getValue(featureClass.getFields().findField("objectid")));
				}	
		    	return listNo;
			} catch (IOException e) {
				e.printStackTrace();
				throw new HttpException(e.getMessage());
			}

	}
	
	@Override
	public QueryResponse query(QueryOption opt) {
		QueryResponse queryRet = new QueryResponse();	
		String mapName = "";
		
		try {
			if(featureDbPrj!=null)
				return featureDbPrj.query(opt);
			IQueryFilter filter = null;
			mapName=mInfo.mapName;
			ILayer layer = mapServer.getLayer(mapName, opt.layerId);
			FeatureLayer featureLayer = (FeatureLayer)layer;
			IFeatureClass featureClass = featureLayer.getFeatureClass();
			String displayFieldName = featureLayer.getDisplayField();
			String shapeFieldName = featureClass.getShapeFieldName();
			  //添加minor字段的处理,type=1的情况下
			if(opt.outFields.indexOf("*")>-1&&dbMetaSet!=null){ 
				List<DbMetaInfo> listMeta = dbMetaSet.getListDbMetaInfo();
				for(int i=0;i<listMeta.size();i++){
				  if(listMeta.get(i).getType()==1){
				    for(int j=0; j<listMeta.get(i).getNet().size();j++){
				       if(listMeta.get(i).getNet().get(j).getLayerid()==opt.layerId &&
				    	(!isEmptyString(listMeta.get(i).getNet().get(j).getDisp_fld())))
				    	   opt.outFields = "objectid,"+listMeta.get(i).getNet().get(j).getDisp_fld();
				    }
				  }
				}
			}
			if(!opt.outFields.equalsIgnoreCase("*")&&opt.returnGeometry&&!opt.outFields.contains(shapeFieldName))
				opt.outFields = opt.outFields + "," + shapeFieldName; 
			filter = constructQueryFilter(featureClass,displayFieldName,opt.where,opt.text,opt.objectIds,opt.geometry,opt.geometryType,opt.inSR,opt.spatialRel,opt.orderByFields,opt.outFields);	
			if(opt.returnCountOnly){
				queryRet.count = featureClass.featureCount(filter);
			}else if(!isEmptyString(opt.outStatistics)){
				// The type of the feature class's own workspace decides the statistics path; type
				// 2 builds SQL, any other type reads rows through an ITable cursor on the layer.
				com.esri.arcgis.geodatabase.IWorkspace workspace0 = new ObjectClass(featureClass).getWorkspace();
				if(workspace0.getType()==2){
					queryRet = statisticByDbs(featureLayer,opt);
				}else{
					ICursor cursor = featureLayer.ITable_search(filter, true);
					queryRet = constructQueryResponse(featureClass,opt.groupByFieldsForStatistics,opt.outStatistics,cursor);
				}
			}else{
	            IFeatureCursor featureCursor = featureClass.search(filter, true);
				queryRet = constructQueryResponse(displayFieldName,featureClass,opt.outFields,opt.returnGeometry,featureCursor);
			}
	    	
	    	return queryRet;
		} catch (UnknownHostException e) {
			checkNetWorkError(e.getMessage());
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			checkNetWorkError(e.getMessage());
			throw new HttpException(e.getMessage());
		} catch (Exception e) {
			checkNetWorkError(e.getMessage());
			throw new HttpException(e.getMessage());
		}
	}
	/**
	 * statistic by db sql area
	 * @param featureLayer
	 * @param opt
	 * @return
	 * @throws AutomationException
	 * @throws IOException
	 */
	public QueryResponse statisticByDbs(FeatureLayer featureLayer,
			QueryOption opt) throws AutomationException, IOException {
		QueryResponse queryRet = new QueryResponse();
		queryRet.layername = featureLayer.getName();
		com.esri.arcgis.geodatabase.IWorkspace workspace0 = new ObjectClass(featureLayer.getFeatureClass()).getWorkspace();
		IFeatureWorkspace featureWorkspace = new IFeatureWorkspaceProxy(workspace0);
		IQueryDef2Proxy queryDef2 = new IQueryDef2Proxy(featureWorkspace.createQueryDef());
		String where = opt.where;
		String objectIds = opt.objectIds; 
		String geometry= opt.geometry;
		String geometryType = opt.geometryType;  //esriGeometryPolygon 
		int inSR = opt.inSR; 
		String groupByFieldsForStatistics = opt.groupByFieldsForStatistics;
		String outStatistics = opt.outStatistics;
		// A group-by value of the literal text "null" is treated as no grouping.
		if("null".equals(groupByFieldsForStatistics))
			groupByFieldsForStatistics = "";
		List<String> lstatisticType=new ArrayList<String>();
		List<String> lonStatisticField=new ArrayList<String>();
		List<String> loutStatisticFieldName=new ArrayList<String>();
		//add query stat db mode
		outStatistics = outStatistics.trim().replace("},{", "#").replace("[", "").replace("]", "").replace("{", "").replace("}", "").replace("\"", "").replace(",",";");
		String[] arrS = outStatistics.split("#"); 
		for(int i=0;i<arrS.length;i++){
			String[] arrE = arrS[i].split(";"); 
			for(int j=0;j<arrE.length;j++){
				// Tokens shorter than five characters are skipped, and each key must have a value
				// after the colon or an HttpException names what is missing.
				if(arrE[j].length()>=5){
					String[] arrD = arrE[j].split(":");
					if(arrD[0].contains("statisticType")){
						if(arrD.length<2)  throw new HttpException("please input statistic type");
						lstatisticType.add(arrD[1]);
					}else if(arrD[0].contains("onStatisticField")){
						if(arrD.length<2)  throw new HttpException("please input statistic field");
						lonStatisticField.add(arrD[1]);
					}else if(arrD[0].contains("outStatisticFieldName")){
						if(arrD.length<2)  throw new HttpException("please input statistic field display name");
						loutStatisticFieldName.add(arrD[1]);
					}
				}
			}
		}

		// The three lists are paired by position, so each statistic object should carry all three
		// keys; every output field is declared as double.
		for(int i=0;i<lstatisticType.size();i++){
			QueryResponse.FieldAliasesInfo alias = new QueryResponse.FieldAliasesInfo();
			FieldInfo field = new FieldInfo();
			alias.fieldname = loutStatisticFieldName.get(i);
			alias.aliasname = loutStatisticFieldName.get(i);
			field.alias = loutStatisticFieldName.get(i);
			field.name = loutStatisticFieldName.get(i);
			field.type = EsriFieldType.ESRI_FIELD_TYPE_DOUBLE;
			queryRet.fieldAliases.add(alias);
			queryRet.fields.add(field);
		}
		
		String strGroupField = groupByFieldsForStatistics;
		int statfun = 1;  //按标准组统计  2:按范围统计
		List<Double> listStatFunValue=new ArrayList<Double>();
		// "field,10:20" gives strGroupField "field", statfun 2 and break values [10.0, 20.0]; a
		// value without a comma keeps statfun 1 and the whole value as the group field.
		if(!isEmptyString(groupByFieldsForStatistics)){
			String[] arrGroup = groupByFieldsForStatistics.split(","); 
			if(arrGroup.length>1){
				strGroupField = arrGroup[0];
				statfun=2;
				String[] arrGroup1 = arrGroup[1].split(":");
				for(int i=0;i<arrGroup1.length;i++){
					listStatFunValue.add(Double.valueOf(arrGroup1[i]));
				}
			}
		}
		try {
			//count(bsm) ,min(ghl), max(ghl), avg(ghl), sum(ghl) from dp1
			String strSql = "";
			// Starting from "1=1" lets every later condition be appended with " and " without
			// tracking whether it is the first one.
			String strExp = "1=1";
			String tablename = featureLayer.getName() + " t1";
			queryDef2.setTables(tablename);
			
			if(!isEmptyString(where)){ 
				strExp += " and "+ where;
			}
			if(!isEmptyString(objectIds)){ 
				// toIdList turns the id list into parsed numbers, so only numeric ids reach the
				// SQL text.
				strExp += " and objectid in ("+ toIdList(objectIds)+")";
			}
			if(!isEmptyString(geometry)){
				String temp ="";
				int geometryType_in =  MapServerUtil.parseEsriGeometryType(geometryType);
				IGeometry searchShape = MapServerUtil.parseGeometry(geometry, geometryType_in, inSR);
				// A polygon (type 4) or polyline (type 3) search shape is written as a WKT literal
				// wrapped in st_geometry with the SRID of the layer's table and tested with
				// st_intersects; any other recognised type is reduced to an envelope-overlap test
				// on the shape's minx, maxx, miny and maxy.
				if(geometryType_in ==4 || geometryType_in ==3){
					int srid = 0;
					
					ITable pTableRel = _workspace.openTable("st_geometry_columns");
					IQueryFilter queryFilter = new QueryFilter();
	             	// The schema prefix is removed and the name lower-cased so "OWNER.PIPE" is
	             	// looked up as table_name 'pipe'; with no matching row the SRID stays 0.
	             	String tName = featureLayer.getName();
	             	if(tName.indexOf(".")>-1)
	             		tName = tName.substring(tName.indexOf(".")+1);
	             	queryFilter.setWhereClause("lower(table_name) = '"+ tName.toLowerCase()+"'");
	             	ICursor cursor  = pTableRel.ITable_search(queryFilter, true);
	             	int indexSrid = pTableRel.findField("srid");
	             	IRow selectRow = cursor.nextRow();
	             	// The loop body breaks at once, so only the first matching row's SRID is read.
	             	while(selectRow != null)
	             	{
	             		srid = Integer.valueOf(selectRow.getValue(indexSrid).toString());
	             		break;
	             	}
					temp = "st_geometry(";
					if(geometryType_in ==4)
						temp += "'polygon ((";
					else
						temp += "'linestring (";
					if(geometryType_in ==4){
						Polygon p=(Polygon)searchShape;
						// Every point of the polygon is written in order as one ring; a square
						// from 0,0 to 10,10 gives "polygon ((0.0 0.0,10.0 0.0,10.0 10.0,0.0
						// 10.0,0.0 0.0))" since Java prints doubles with a decimal part.
						for(int j=0; j<p.getPointCount(); j++){
							IPoint pt = p.getPoint(j); 
							temp +=pt.getX() + " " + pt.getY(); 
							if(j<p.getPointCount()-1)
								temp += ",";
						} 
						temp += "))'";
					}else{
						Polyline p=(Polyline)searchShape;
						for(int j=0; j<p.getPointCount(); j++){
							IPoint pt = p.getPoint(j);
							temp += pt.getX() + " " + pt.getY(); 
							if(j<p.getPointCount()-1)
								temp += ",";
						} 
						temp += ")'";
					}
					temp +="," + srid +")";
					strExp += " and 1=st_intersects(t1." + "shape" + ", "+ temp +")";
		   	
				}else if(geometryType_in >=1){
					IEnvelope envelope = searchShape.getEnvelope();
					temp = "t1."+"shape" + ".minx < " + envelope.getXMax() + " and t1."
						+ "shape" + ".maxx > " + envelope.getXMin()
						+ " and t1."+"shape" + ".miny <"
						+ envelope.getYMax() + " and t1." + "shape"
						+ ".maxy > " + envelope.getYMin();
					strExp += " and " + temp;
				}  
			}
			
            
			// count ignores its field and becomes count(1); other types are used as SQL function
			// names on their field. Statistics [count as n, sum(len) as total] give "count(1)
			// n,sum(len) total".
			for(int i=0;i<lstatisticType.size();i++){
				if(lstatisticType.get(i).equalsIgnoreCase("count"))
					strSql += "count(1) " + loutStatisticFieldName.get(i);
				else
					strSql += lstatisticType.get(i) + "(" + lonStatisticField.get(i) + ") " + loutStatisticFieldName.get(i); 
				if(i<lstatisticType.size()-1) strSql += ",";
			}
			if(isEmptyString(groupByFieldsForStatistics) ) {
				queryDef2.setSubFields(strSql);
				queryDef2.setWhereClause(strExp);
				
			}else{
				// Range mode first queries the max and min of the group field within the filter,
				// then widens the break list so the ranges cover them: breaks 10:20 with min 5 and
				// max 30 become [5,10,10,20,20,30], read in pairs as 5-10, 10-20 and 20-30.
				if(statfun==2){
					queryDef2.setSubFields("max(" + strGroupField + ") max,min(" + strGroupField + ") min");
					queryDef2.setWhereClause(strExp);
					ICursor pCursor = queryDef2.evaluate();
					IRow row = pCursor.nextRow();
					// The min/max query relies on returning a row with non-null values; otherwise
					// parsing fails and the outer catch reports it.
					double max = Double.valueOf(row.getValue(0).toString());
					double min = Double.valueOf(row.getValue(1).toString());
					if(listStatFunValue.get(0)>min){
						listStatFunValue.add(0,listStatFunValue.get(0));
						listStatFunValue.add(0,min);
					}
					if(listStatFunValue.get(listStatFunValue.size()-1)<max){
						listStatFunValue.add(listStatFunValue.get(listStatFunValue.size()-1));
						listStatFunValue.add(max);
					}
					
					for(int i=0;i<listStatFunValue.size()-1;i+=2){
						double sValue = listStatFunValue.get(i);
						double eValue = listStatFunValue.get(i+1);
						// The first range is widened by 0.0001 on both sides so its endpoints are
						// included; later ranges shift to start above the previous end, giving
						// 4.9999<x<10.0001, then 10.0001<x<20.0002, then 20.0001<x<30.0002 for the
						// example above.
						if(i==0){ sValue = sValue-0.0001;eValue = eValue + 0.0001;}
						else { sValue = sValue+0.0001;eValue = eValue+0.0002;}
						String tExp = strExp;
						tExp += " and " + strGroupField + " > " + sValue + " and " + strGroupField + " < " +eValue;
						// Each range uses a new QueryDef with the same table and select list and
						// its own where clause.
						queryDef2 = new IQueryDef2Proxy(featureWorkspace.createQueryDef());
						queryDef2.setTables(tablename);
						queryDef2.setSubFields(strSql);
						queryDef2.setWhereClause(tExp);
						pCursor = queryDef2.evaluate();
						FeatureInfo fInfo = new FeatureInfo(); 
						// The range label uses the unwidened break values, for example "5.0-10.0".
						AttributeValue attributeValue = new AttributeValue(strGroupField,listStatFunValue.get(i) + "-"+listStatFunValue.get(i+1));
						fInfo.attributes.add(attributeValue);
						
						IFields fields = pCursor.getFields();
						while ((row = pCursor.nextRow()) != null ) {
							for (int j = 0; j < fields.getFieldCount(); j++) {
								String column = fields.getField(j).getName(); 
								Object value0 = row.getValue(fields.findField(column));
								String value = value0 == null ? "" : value0.toString();
								// Empty values, such as a sum over no rows, are reported as "0".
								if(value.length()==0||value=="null") value="0";
                    			attributeValue = new AttributeValue(column.toLowerCase(),value);
                    			fInfo.attributes.add(attributeValue);
							} 
							queryRet.features.add(fInfo);
						}
						
					}
					
				}else{
					// Plain grouping puts the group field first in the select list and groups and
					// orders by it through the postfix clause.
					strSql  = strGroupField + "," + strSql;
					queryDef2.setSubFields(strSql);
					queryDef2.setPostfixClause(" group by " + strGroupField + " order by " + strGroupField );
					queryDef2.setWhereClause(strExp);
				}
			}
			ICursor pCursor;  
			// statfun 1 covers both the ungrouped and the GROUP BY case; range mode has already
			// added its features inside the loop above.
			if(statfun==1){
				pCursor = queryDef2.evaluate();
				IRow row=null;
				IFields fields = pCursor.getFields(); 
				while ((row = pCursor.nextRow()) != null) {
					FeatureInfo fInfo = new FeatureInfo(); 
					for (int j = 0; j < fields.getFieldCount(); j++) {
						String column = fields.getField(j).getName(); 
						Object value0 = row.getValue(fields.findField(column)); 
						String value = value0 == null ? "" : value0.toString();
						if(value.length()==0||value=="null") value="0";
						AttributeValue attributeValue = new AttributeValue(column.toLowerCase(),value);
						fInfo.attributes.add(attributeValue);
					} 
					queryRet.features.add(fInfo);
				}
			}
	    	return queryRet;
		} catch (Exception e) {
			// Every failure, including the missing-value HttpExceptions above, is rethrown with
			// its message and without checkNetWorkError.
			throw new HttpException(e.getMessage());			
		}
	 
	}

	@Override
	public FindResponse locDataQuery(LocDataQueryOption opt) {// 定位数据查询
		FindResponse res = null;
		try { 
			List<Integer> listLayerId = new ArrayList<Integer>();
			List<String> listWhere = new ArrayList<String>();
			List<String> listOutFields = new ArrayList<String>();
			List<String> listOrderByFields = new ArrayList<String>();
			//divide the locCode to listid and listWhere and listOutFields and listOrderByFields
			if(opt.layerCode==null||opt.layerCode.isEmpty()) //ROADLINE,LOCLIB,LOCREG,MARKER,SHEET
				opt.layerCode="ROADLINE,LOCLIB,LOCREG,MARKER"; 
			// With no codes given, ROADLINE, LOCLIB, LOCREG and MARKER are searched; SHEET is
			// searched only when named explicitly.
			String[] arrCode = opt.layerCode.trim().split(",");
			// A null text becomes "%", so the condition becomes like '%%%', which matches every
			// non-null name.
			if(opt.text == null)
				opt.text = "%";
			// Single quotes are doubled, so O'Hara becomes O''Hara inside the literal; % and _ in
			// the text still act as LIKE wildcards.
			String likeText = quoteLiteral(opt.text);
			DbMetaSet dbMetaSet = this.dbMetaSet ;   //get metadata
			if(dbMetaSet == null)
				dbMetaSet = getDbMetadata();
			List<DbMetaInfo> listMt = dbMetaSet.getListDbMetaInfo();
			for(int i=0; i<listMt.size();i++){
				for(int j=0;j<arrCode.length;j++){
					if(listMt.get(i).getCode().equalsIgnoreCase(arrCode[j])){
						listLayerId.add(listMt.get(i).getLayerid());
						if(listMt.get(i).getCode().equalsIgnoreCase("ROADLINE")){
							listWhere.add("ROAD_NAME like '%" + likeText + "%'");
							listOutFields.add("objectid,ROAD_NAME,SHAPE");
							listOrderByFields.add("ROAD_NAME");
						}else if(listMt.get(i).getCode().equalsIgnoreCase("LOCLIB")){
							listWhere.add("LOC_NAME like '%" + likeText + "%'");
							listOutFields.add("objectid,LOC_NAME,SHAPE");
							listOrderByFields.add("LOC_NAME");
						}else if(listMt.get(i).getCode().equalsIgnoreCase("LOCREG")){
							listWhere.add("LOC_FIRST like '%" + likeText + "%'");
							listOutFields.add("objectid,LOC_FIRST,SHAPE");
							listOrderByFields.add("LOC_FIRST");
						}else if(listMt.get(i).getCode().equalsIgnoreCase("SHEET")){
							listWhere.add("图幅名称 like '%" + likeText + "%'");
							listOutFields.add("objectid,图幅名称,SHAPE");
							listOrderByFields.add("图幅名称");
						}else if(listMt.get(i).getCode().equalsIgnoreCase("MARKER")){
							listWhere.add("NAME like '%" + likeText + "%'");
							listOutFields.add("objectid,NAME,SHAPE");
							listOrderByFields.add("NAME");
						} 
					}
				}
			}
			//construct local query reuqest
			ListQueryOption opt1 = new ListQueryOption();
			opt1.listLayerId = listLayerId;
			opt1.listWhere = listWhere;
			opt1.listOutFields = listOutFields;
			opt1.listOrderByFields = listOrderByFields;
			opt1.geometry = "";
			opt1.geometryType = "";
			opt1.inSR = 0;
			opt1.returnGeometry = true;
			// The budget passed on keeps the list-query rule that 1 or less becomes 5000.
			opt1.max = opt.max;
			res = query(opt1);
			return res;  
		} 		catch (Exception e) {
			e.printStackTrace();
			throw new HttpException(e.getMessage());
		}
	}
	
	/**
	 * Builds the filter shared by the query methods: a SpatialFilter when the geometry type parses
	 * to 1 or more and the geometry parses, otherwise a plain QueryFilter with no spatial part.
	 * where, a LIKE on the display field and an objectid list are joined with " and ". With where
	 * "a=1", text "ab", objectIds "3, 5" and display field NAME the clause is "a=1 and NAME like
	 * '%ab%' and  objectid in (3,5)".
	 */
	private IQueryFilter constructQueryFilter(IFeatureClass featureClass,String displayFieldName,
			String where,String text,String objectIds,String geometry,String geometryType,int inSR,String spatialRel,String orderByFields,String outFields) throws IOException  {
		IQueryFilter filter = new QueryFilter(); 
		if(!isEmptyString(geometry)){
			int geometryType_in =  MapServerUtil.parseEsriGeometryType(geometryType);
			if(geometryType_in >=1){
				IGeometry searchShape = MapServerUtil.parseGeometry(geometry, geometryType_in, inSR);
			    if (searchShape != null) {	
			        SpatialFilter spfilter = new SpatialFilter();
			        spfilter.setGeometryByRef(searchShape);
			        // The spatial relation string is mapped to the ArcObjects enum by
			        // MapServerUtil, and the filter is tied to the feature class's own shape
			        // field.
			        spfilter.setSpatialRel(MapServerUtil.parseEsriSpatialRelEnum(spatialRel));
			        spfilter.setGeometryField(featureClass.getShapeFieldName());
			        filter = spfilter;
			    }
			}
		}
		if(!isEmptyString(text))
		{
			String likeText = quoteLiteral(text);
			if(isEmptyString(where))
				where = displayFieldName + " like '%" + likeText + "%'";
			else
				where = where + " and " + displayFieldName + " like '%" + likeText + "%'";
		}
		
		if(!isEmptyString(objectIds))
		{
			String idList = toIdList(objectIds);
			if(isEmptyString(where))
				where = " objectid in (" + idList + ")";
			else
				where = where + " and " + " objectid in (" + idList + ")";
		}
		
		// An empty where leaves the filter's where clause unset, so every row passes the attribute
		// part.
		if(!isEmptyString(where))
			filter.setWhereClause(where); 

	    // Subfields are set whatever outFields holds, so "*" or an explicit list controls which
	    // columns the cursor fetches.
	    filter.setSubFields(outFields);

		if(!isEmptyString(orderByFields))
		{
            // The cast applies to whichever filter was built above; the ORDER BY text is appended
            // as a postfix clause.
            IQueryFilterDefinition queryFilterDef = (IQueryFilterDefinition)filter; 
            queryFilterDef.setPostfixClause(" ORDER BY "+orderByFields); 
		}
		return filter;
	}
	
	/**
	 * In-memory statistics over a table cursor for workspaces that are not queried with SQL. It
	 * parses outStatistics with the same text rules as statisticByDbs but without checks for
	 * missing values, so a key without a value fails on arrD[1]. Without grouping it uses
	 * DataStatistics per statistic; with grouping it accumulates per-group values through
	 * statisticsResults.
	 */
	private QueryResponse constructQueryResponse(IFeatureClass featureClass,String groupByFieldsForStatistics,String outStatistics,ICursor cursor) throws UnknownHostException, IOException  {
		QueryResponse queryRet = new QueryResponse();
		queryRet.layername = featureClass.getAliasName();
		
		List<String> lstatisticType=new ArrayList<String>();
		List<String> lonStatisticField=new ArrayList<String>();
		List<String> loutStatisticFieldName=new ArrayList<String>();
		//add query stat db mode
		outStatistics = outStatistics.trim().replace("},{", "#").replace("[", "").replace("]", "").replace("{", "").replace("}", "").replace("\"", "").replace(",",";");
		String[] arrS = outStatistics.split("#"); 
		for(int i=0;i<arrS.length;i++){
			String[] arrE = arrS[i].split(";"); 
			for(int j=0;j<arrE.length;j++){
				if(arrE[j].length()>=5){
					String[] arrD = arrE[j].split(":");
					if(arrD[0].contains("statisticType")){
						lstatisticType.add(arrD[1]);
					}else if(arrD[0].contains("onStatisticField")){
						lonStatisticField.add(arrD[1]);
					}else if(arrD[0].contains("outStatisticFieldName")){
						loutStatisticFieldName.add(arrD[1]);
					}
				}
			}
		}

		for(int i=0;i<lstatisticType.size();i++){
			QueryResponse.FieldAliasesInfo alias = new QueryResponse.FieldAliasesInfo();
			FieldInfo field = new FieldInfo();
			alias.fieldname = loutStatisticFieldName.get(i);
			alias.aliasname = loutStatisticFieldName.get(i);
			field.alias = loutStatisticFieldName.get(i);
			field.name = loutStatisticFieldName.get(i);
			field.type = EsriFieldType.ESRI_FIELD_TYPE_DOUBLE;
			queryRet.fieldAliases.add(alias);
			queryRet.fields.add(field);
		}
		if(isEmptyString(groupByFieldsForStatistics)){
			FeatureInfo fInfo = new FeatureInfo(); 
			for(int i=0; i<lstatisticType.size(); i++)
			{
				IDataStatistics statistics = new DataStatistics();
				statistics.setField(lonStatisticField.get(i));
				statistics.setCursorByRef(cursor);
				String value="";				
				// Types are matched case-insensitively; any other type leaves the value as an
				// empty string.
				if(lstatisticType.get(i).equalsIgnoreCase("max"))
					value = String.valueOf(statistics.getStatistics().getMaximum());
				else if(lstatisticType.get(i).equalsIgnoreCase("min"))
					value = String.valueOf(statistics.getStatistics().getMinimum());
				else if(lstatisticType.get(i).equalsIgnoreCase("avg"))
					value = String.valueOf(statistics.getStatistics().getMean());
				else if(lstatisticType.get(i).equalsIgnoreCase("sum"))
					value = String.valueOf(statistics.getStatistics().getSum());
				else if(lstatisticType.get(i).equalsIgnoreCase("count"))
					value = String.valueOf(statistics.getStatistics().getCount());
				AttributeValue attributeValue = new AttributeValue(loutStatisticFieldName.get(i),value);
				fInfo.attributes.add(attributeValue);    
			}        
			queryRet.features.add(fInfo);
		}else{
			// Grouping syntax matches statisticByDbs: "field" groups by distinct values,
			// "field,10:20:30:40" groups into value ranges taken in pairs.
			String[] arrGroup = groupByFieldsForStatistics.split(","); 
			String strGroupField = groupByFieldsForStatistics;
			int statfun = 1;  //按标准组统计  2:按范围统计
			List<Double> listStatFunValue=new ArrayList<Double>();
			if(arrGroup.length>1){
				strGroupField = arrGroup[0];
				statfun=2;
				String[] arrGroup1 = arrGroup[1].split(":");
				for(int i=0;i<arrGroup1.length;i++){
					listStatFunValue.add(Double.valueOf(arrGroup1[i]));
				}
			}
			// The group field is looked up by name; its declared type and length are reported as
			// the first output field.
			int index = featureClass.findField(strGroupField);
			QueryResponse.FieldAliasesInfo alias = new QueryResponse.FieldAliasesInfo();
			FieldInfo field = new FieldInfo();
			IField fd = featureClass.getFields().getField(index);
			alias.fieldname = strGroupField;
			alias.aliasname = strGroupField;
			field.alias = strGroupField;
			field.name = strGroupField;
			field.type = MapServerUtil.toEsriFieldTypeResponse(fd.getType());
			field.length = fd.getLength();
			queryRet.fieldAliases.add(alias);
			queryRet.fields.add(field);  
			
			// Each group key maps to its running values: one slot per statistic followed by the
			// row count, which is why gValue holds one more entry than there are statistics.
			HashMap<String,List<Double> > hs = new HashMap<String,List<Double>>();  
			if(statfun==1){
				IRow feature = cursor.nextRow();
				while(feature!=null){
					Object obj = feature.getValue(index);
					// Distinct values are grouped by their string form, and null values share the
					// group "".
					String gKey = obj==null?"":obj.toString();
					List<Double> gValue = hs.get(gKey);
					boolean bfirst = false;
					if(gValue==null ){
						gValue = new ArrayList<Double>();
						hs.put(gKey, gValue);
						bfirst = true;
					}
					statisticsResults(feature,bfirst,lstatisticType,lonStatisticField,featureClass,gValue);
					feature = cursor.nextRow();
				}
			}else if(statfun==2){
				IRow feature = cursor.nextRow();
				// Range keys are created up front so empty ranges still appear; breaks
				// [10,20,30,40] give keys "10.0-20.0" and "30.0-40.0", and an odd break count adds
				// ">" plus the last break.
				for(int j=0;j<listStatFunValue.size();j+=2){
					String gKey = "";
					if(j<listStatFunValue.size()-1)
						gKey = listStatFunValue.get(j)+"-"+listStatFunValue.get(j+1);
					else
						gKey = ">"+listStatFunValue.get(j);
					hs.put(gKey, new ArrayList<Double>());
				}
				while(feature !=null){
					Object obj = feature.getValue(index);
					// A null group value counts as 0; a non-numeric one throws
					// NumberFormatException.
					double gName = obj==null?0:Double.valueOf(obj.toString());
					String gKey ="";
					int i=0;
					// A value inside a pair's bounds, endpoints included, gets that pair's key; a
					// value below the first break gets "<" plus that break; with breaks
					// [10,20,30,40], 15 maps to "10.0-20.0", 5 to "<10.0" and 45 to ">40.0".
					for(i=0;i<listStatFunValue.size();i+=2){
						if(i==listStatFunValue.size()-1)
							gKey = ">"+listStatFunValue.get(i);
						if(gName>=listStatFunValue.get(i)&&gName<=listStatFunValue.get(i+1)){
							gKey = listStatFunValue.get(i) + "-" +listStatFunValue.get(i+1);
							break;
						}
						if(i==0&&gName<listStatFunValue.get(i)){
							gKey = "<"+listStatFunValue.get(i);
							break;
						}
					}
					if(i>=listStatFunValue.size())
						gKey = ">"+listStatFunValue.get(listStatFunValue.size()-1);
					
					List<Double> gValue = hs.get(gKey);
					boolean bfirst = false;
					// bfirst is also true for a pre-created range that has no values yet, so
					// statisticsResults appends instead of updating.
					if(gValue==null||gValue.size()<1){
						if(gValue==null){
							gValue = new ArrayList<Double>();
							hs.put(gKey, gValue);
						}
						bfirst = true;
					}
					statisticsResults(feature,bfirst,lstatisticType,lonStatisticField,featureClass,gValue);
					feature = cursor.nextRow();
				}
			}
			
			// Groups come out in HashMap order, so the order of result features is not defined.
			Iterator iter = hs.entrySet().iterator();  
			while (iter.hasNext()) {  
			    Map.Entry entry = (Map.Entry) iter.next();  
			    String gKey = (String)entry.getKey(); 
			    List<Double> gValue = (List<Double>)entry.getValue(); 
				FeatureInfo fInfo = new FeatureInfo();
				// A group that received no rows, such as an empty range, is filled with zeros for
				// each statistic and for the count.
				if(gValue.size()==0){
					for(int i=0;i<lstatisticType.size();i++){
						gValue.add(0d);
					}
					gValue.add(0d);
				}
				AttributeValue attributeValue = new AttributeValue(strGroupField,gKey);
				fInfo.attributes.add(attributeValue); 
				// avg is stored as a running sum and divided here by the row count: values 2, 4
				// and 6 leave [12, 3, 3] for [avg, count, rows] and report avg 4.0 and count 3.0.
				for(int i=0;i<lstatisticType.size();i++){
					// the row count is stored right after the statistic values
					if(lstatisticType.get(i).equalsIgnoreCase("avg"))
						attributeValue = new AttributeValue(loutStatisticFieldName.get(i),String.valueOf(gValue.get(i)/gValue.get(lstatisticType.size())));
					else
						attributeValue = new AttributeValue(loutStatisticFieldName.get(i),gValue.get(i).toString());
					fInfo.attributes.add(attributeValue);
				}      				
				queryRet.features.add(fInfo);
			}  
		}  

		return queryRet;
	}

	/**
	 * Adds one row to a group's running values: on the first row each statistic appends its start
	 * value (1 for count, the field value otherwise) and the row count appends 1; later rows add 1
	 * for count, keep the larger or smaller value for max or min, and add the value for avg and
	 * sum. The slot after the statistics is always the group's row count.
	 */
	private void statisticsResults(IRow feature, boolean bfirst,List<String> lstatisticType, List<String> lonStatisticField,
			IFeatureClass featureClass, List<Double> gValue) throws NumberFormatException, AutomationException, IOException {
		int i=0;
		for(i=0;i<lstatisticType.size();i++){ 
			if(lstatisticType.get(i).equalsIgnoreCase("count")){
				if(bfirst){
					gValue.add(1d);
				}else{
					gValue.set(i, gValue.get(i)+1);
				}
			}else{
				// Null field values count as 0, and the field index is looked up by name for every
				// row.
				Object obj = feature.getValue(featureClass.findField(lonStatisticField.get(i)));
				double value = obj==null?0:Double.valueOf(obj.toString());
				if(bfirst){
					gValue.add(value);
				}else{
					if(lstatisticType.get(i).equalsIgnoreCase("max")){
						if(gValue.get(i)<value)
							gValue.set(i,value);
					}else if(lstatisticType.get(i).equalsIgnoreCase("min")){
						if(gValue.get(i)>value)
							gValue.set(i,value);
					}else if(lstatisticType.get(i).equalsIgnoreCase("avg")){
						gValue.set(i, gValue.get(i)+value);
					}else if(lstatisticType.get(i).equalsIgnoreCase("sum")){
						gValue.set(i, gValue.get(i)+value);
					}
				}
			}
		} 
		if(bfirst){
			gValue.add(1d);
		}else
			gValue.set(i, gValue.get(i)+1);
	}

	/**
	 * Lists features from the cursor with the chosen fields, plus geometry when requested. The
	 * field list is built first from the class schema, skipping any field named "shape"; each
	 * feature then contributes the same fields in schema order. The layer name is the class alias
	 * and the spatial reference is the map's.
	 */
	private QueryResponse constructQueryResponse(String displayFieldName,IFeatureClass featureClass,String outFields, boolean returnGeometry,
			IFeatureCursor featureCursor) throws AutomationException,IOException {
		QueryResponse queryRet = new QueryResponse();
		queryRet.layername = featureClass.getAliasName();
		// With the pre-decrement below, a budget of 1000 returns at most 999 features.
		int max = 1000;
		queryRet.displayFieldName = displayFieldName;
		queryRet.geometryType =  MapServerUtil.toEsriGeometryTypeResponse(featureClass.getShapeType());
		queryRet.spatialReference = mInfo.spatialReference;
		boolean bAll = outFields.equalsIgnoreCase("*");
        String[] arrOutField = outFields.split(",");
		IFields fds = featureClass.getFields();
        for(int j=0; j<fds.getFieldCount(); j++)
        {
        	IField fd = (Field)fds.getField(j);
        	String name = fd.getName();
        	if(name.equalsIgnoreCase("shape"))
        		continue;
		    if(bAll||isDispTheField(name,arrOutField)){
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
        }
        
    	for(IFeature feature = featureCursor.nextFeature(); feature != null; feature = featureCursor.nextFeature())
    	{
    		if(--max <=0) break;
    		
    		FeatureInfo fInfo = new FeatureInfo(); 
    		if(returnGeometry)
    			fInfo.geometry = MapServerUtil.toGeometryResponse(feature.getShape());
		    for(int j=0; j<fds.getFieldCount(); j++)
		    {
				String name = fds.getField(j).getName();
				if(name.equalsIgnoreCase("shape"))
					continue;
				if(bAll||isDispTheField(name,arrOutField)){
	                Object obj = feature.getValue(j);
	                String value = obj==null?"":obj.toString();
	    			AttributeValue attributeValue = new AttributeValue(name,value);
	    			fInfo.attributes.add(attributeValue);
				}
		    }
		    queryRet.features.add(fInfo);
    	}
		return queryRet;
	}

	/**
	 * A null list accepts every field; otherwise the name must equal an entry ignoring case, with
	 * no trimming, so the list from "a, b" matches "a" but not "b".
	 */
	private boolean isDispTheField(String fieldName, String[] arrOutField) {// 当属性包含*或当opt.outputFields指定字段输出
		if(arrOutField==null)
			return true;
		for(int i=0;i<arrOutField.length;i++){
			if(fieldName.equalsIgnoreCase(arrOutField[i]))
				return true;
		}
		return false;
	}

	/**
	 * Returns "minor" followed by the disp_fld columns of the first network entry with this minor
	 * and a non-empty disp_fld, searching metadata entries in order; disp_fld "name,size" gives
	 * ["minor","name","size"], and null means no entry matched. Callers must check dbMetaSet first
	 * because it is dereferenced directly.
	 */
	private String[] getDispFldByMinor(int minor) {// 读取显示字段列表
		List<DbMetaInfo> listMetaInfo = dbMetaSet.getListDbMetaInfo();
		String[] ret;
		for(int i=0;i<listMetaInfo.size(); i++){
			List<DbMetaNet> listNet = listMetaInfo.get(i).getNet();
			for(int j=0;j<listNet.size();j++){
				if(listNet.get(j).getMinor() == minor&&listNet.get(j).getDisp_fld()!=null&&listNet.get(j).getDisp_fld().length()>0){
					ret = ("minor,"+listNet.get(j).getDisp_fld()).split(",");
					return ret;
				}
			}
		}
		return null;
	}

	/**
	 * Escapes a value for use inside a single-quoted SQL literal by doubling quotes; null becomes
	 * "".
	 */
	private String quoteLiteral(String value){
		return value == null ? "" : value.replace("'", "''");
	}

	/**
	 * Turns a comma-separated id list into parsed numbers joined by commas, skipping blank
	 * entries: " 3, ,5" gives "3,5". A non-numeric entry throws NumberFormatException, so no raw
	 * text reaches the SQL.
	 */
	private String toIdList(String objectIds){
		StringBuilder sb = new StringBuilder();
		for(String id : objectIds.split(",")){
			String t = id.trim();
			if(t.isEmpty())
				continue;
			if(sb.length()>0)
				sb.append(",");
			sb.append(Long.parseLong(t));
		}
		return sb.toString();
	}

	/**
	 * Whitespace-only text counts as non-empty.
	 */
	private boolean isEmptyString(String inStr){
		if(inStr==null || inStr.length() <1){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public DbMetaSet getDbMetadata() {
		if(dbMetaSet==null){
			DbMetaSet dbMSet = new DbMetaSet();
			try {
				IMapLayerInfos infos = mapServerInfo.getMapLayerInfos();
				for (int i = 0; i < infos.getCount(); i++) {
					IMapLayerInfo mapLayerInfo = infos.getElement(i);
					if (mapLayerInfo.isFeatureLayer()) {
						if(getDbMetaByLayer(mapLayerInfo,dbMSet)){
							dbMetaSet = dbMSet;
							break;
						}
					}
				}
			} catch (AutomationException e) {
				checkNetWorkError(e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				checkNetWorkError(e.getMessage());
				e.printStackTrace();
			}
		}
		return dbMetaSet;
	}

	/**
	 * Loads both metadata lists into dbMSet once, using the "dbset has opened" marker in its
	 * connection list to skip a second load. A layer without a feature dataset returns false so
	 * the caller tries the next layer, and any exception also yields false. The tables are read
	 * from _workspace, not from the layer's workspace.
	 */
	private boolean getDbMetaByLayer(IMapLayerInfo mapLayerInfo,DbMetaSet dbMSet)
			throws AutomationException, IOException {
		if(dbMSet==null)
			dbMSet = new DbMetaSet();
		boolean bOk = true;
		try{
			if(dbMSet.getListdbConnInfo().size()>0) return true;
			IFeatureClass featureClass = null;
			ILayer layer = mapServer.getLayer(mapServer.getDefaultMapName(), mapLayerInfo.getID());
			FeatureLayer featureLayer = (FeatureLayer) layer;
			featureClass = featureLayer.getFeatureClass();
			IFeatureDataset dataset = featureClass.getFeatureDataset();
			if (dataset == null) {
				return false;
			}
			dbMSet.getListdbConnInfo().add("dbset has opened");
			getDbMetaGWFL(dbMSet.getListDbMetaGWFL());
			getDbMetaInfo(dbMSet.getListDbMetaInfo());
		}catch(Exception e){
			bOk = false;
		}
		return bOk;
	}

	private void getDbMetaGWFL(List<DbMetaGWFL> listGWFL) throws AutomationException, IOException {
		// An already filled list is left as it is, so the table is read once per set.
		if(listGWFL.size()>0)
			return;
		String dbuser = null;
		// For a workspace factory of type 2 the table name is prefixed with the connection's user,
		// giving "<user>.M_GWFL"; otherwise the bare name is used.
		if(_workspace.getWorkspaceFactory().getWorkspaceType() == 2){
			dbuser = (String)_workspace.getConnectionProperties().getProperty("user");
		}
		String tableName = "M_GWFL";
	    if(!isEmptyString(dbuser))
	    	tableName = dbuser + ".M_GWFL";
	  	ITable table = _workspace.openTable(tableName);
	  	IQueryFilter queryFilter = new QueryFilter();
	  	queryFilter.setSubFields("code,type,remark");
	  	queryFilter.setWhereClause("1=1");
	  	IQueryFilterDefinition queryFilterDef = (IQueryFilterDefinition)queryFilter;
	  	queryFilterDef.setPostfixClause("ORDER BY CODE");
	  	int codeIndex = table.findField("code");
	  	int typeIndex = table.findField("type");
	  	int remarkIndex = table.findField("remark");
	  	ICursor cursor  = table.ITable_search(queryFilter, true);
	  	IRow row=null;
	  	while ((row = cursor.nextRow()) != null) {
		  	String code = row.getValue(codeIndex)==null?"":row.getValue(codeIndex).toString();
		  	String type = row.getValue(typeIndex)==null?"":row.getValue(typeIndex).toString();
		  	String remark = row.getValue(remarkIndex)==null?"":row.getValue(remarkIndex).toString();
		  	DbMetaGWFL e = new DbMetaGWFL();
		  	e.setCode(code);
		  	e.setType(type);
		  	e.setRemark(remark);
		  	listGWFL.add(e);
	  	}
	}

	/**
	 * Reads M_DBMETA ordered by CODE into metadata entries. Type 1 entries describe networks and
	 * are kept only when their _M_MT table yields at least one mapped row, and errors reading it
	 * drop the entry silently; other entries are kept only when a map layer's alias contains their
	 * layer name.
	 */
	private void getDbMetaInfo(List<DbMetaInfo> listMetaInfo) throws AutomationException, IOException {
	  	String tableName = "M_DBMETA";
	  	String dbuser = null;
		if(_workspace.getWorkspaceFactory().getWorkspaceType() == 2){
			dbuser = (String)_workspace.getConnectionProperties().getProperty("user");
		}
	    if(!isEmptyString(dbuser))
	    	tableName = dbuser + ".M_DBMETA";
	  	ITable table = _workspace.openTable(tableName);
	  	IQueryFilter queryFilter = new QueryFilter();
	  	queryFilter.setSubFields("layername,descripe,type,code,remark");
	  	queryFilter.setWhereClause("1=1");
	  	IQueryFilterDefinition queryFilterDef = (IQueryFilterDefinition)queryFilter;
	  	queryFilterDef.setPostfixClause("ORDER BY CODE");
	  	int layernameIndex = table.findField("layername");
	  	int descripeIndex = table.findField("descripe");
	  	int codeIndex = table.findField("code");
	  	int typeIndex = table.findField("type");
	  	int remarkIndex = table.findField("remark");
	  	ICursor cursor  = table.ITable_search(queryFilter, true);
	  	IRow row=null;
	  	while ((row = cursor.nextRow()) != null) {
	  	    String layername = row.getValue(layernameIndex)==null?"":row.getValue(layernameIndex).toString();
	  	    String descripe = row.getValue(descripeIndex)==null?"":row.getValue(descripeIndex).toString();
		  	String code = row.getValue(codeIndex)==null?"":row.getValue(codeIndex).toString();
		  	// The type is parsed through Double so a stored "1.0" becomes 1; a null type counts as
		  	// 0.
		  	int type = (int)(row.getValue(typeIndex)==null?0:Double.valueOf(row.getValue(typeIndex).toString()));
		  	String remark = row.getValue(remarkIndex)==null?"":row.getValue(remarkIndex).toString();
		  	DbMetaInfo e = new DbMetaInfo();
		  	e.setCode(code);
		  	e.setDescripe(descripe);
		  	e.setLayername(layername);
		  	e.setRemark(remark);
		  	e.setType(type);
		  	if(type==1){
		  		List<DbMetaNet> listNet = new ArrayList<DbMetaNet>();
		  		try {
					getDbMetaNet(dbuser,layername,_workspace,listNet);
					if(listNet.size()>0){
						e.setNet(listNet);
						listMetaInfo.add(e);
					}
				} catch (Exception e1) {
				}
		  	}else{
		  		int layerid = getLayerIdByDbLayerName(layername);
		  		if(layerid>-1){
		  			e.setLayerid(layerid);
		  			listMetaInfo.add(e);
		  	
		  		}
		  	}
	  	}
	}

	/**
	 * Reads a network's <name>_M_MT table, prefixed with the user when one is given, into one
	 * DbMetaNet per row that maps to a map layer. A first pass reads the first row with minor=1000
	 * to get its class id, class name and layer id; a second pass reads every row. Rows whose
	 * layer cannot be found are dropped.
	 */
	private void getDbMetaNet(String dbuser, String netName,
			Workspace workspace, List<DbMetaNet> listNet) throws AutomationException, IOException {
	  	String tableName = netName + "_M_MT";
	    if(!isEmptyString(dbuser))
	    	tableName = dbuser + "." + netName + "_M_MT";
	  	ITable table = workspace.openTable(tableName);
	  	int dnameIndex = table.findField("dname");
	  	int clsidIndex = table.findField("clsid");
	  	int clsnameIndex = table.findField("clsname");
	  	int gtypeIndex = table.findField("geo_type");
	  	int disp_fldIndex = table.findField("disp_fld");
	  	int bs_propIndex = table.findField("bs_prop");
	  	int minorIndex = table.findField("minor");
	  	
	  	//查询minor=1000线的图层和表名
	  	int p_clsid = 0;
	  	String p_clsname = "";
	  	int p_layerid = -1;
    	IQueryFilter queryFilter = new QueryFilter();
    	queryFilter.setSubFields("*");
    	queryFilter.setWhereClause("minor=1000");
	  	ICursor cursor  = table.ITable_search(queryFilter, true);
	  	IRow row=null;
	  	while ((row = cursor.nextRow()) != null) {
	  	    p_clsid = (int)(row.getValue(clsidIndex)==null?0:Double.valueOf(row.getValue(clsidIndex).toString()));
	  	    p_clsname = row.getValue(clsnameIndex)==null?"":row.getValue(clsnameIndex).toString();
	  	    p_layerid = getLayerIdByClsid(p_clsid);
	  	    break;
	  	}
	  	
    	queryFilter = new QueryFilter();
    	queryFilter.setSubFields("*");
    	queryFilter.setWhereClause("1=1");
	  	cursor  = table.ITable_search(queryFilter, true);
	  	row=null;
	  	while ((row = cursor.nextRow()) != null) {
	  	    String dname = row.getValue(dnameIndex)==null?"":row.getValue(dnameIndex).toString();
	  	    int clsid = (int)(row.getValue(clsidIndex)==null?0:Double.valueOf(row.getValue(clsidIndex).toString()));
	  	    String clsname = row.getValue(clsnameIndex)==null?"":row.getValue(clsnameIndex).toString();
	  	    // A null geo_type defaults to 1, so such rows are treated like geo_type 1 entries.
	  	    int geotype = (int)(row.getValue(gtypeIndex)==null?1:Double.valueOf(row.getValue(gtypeIndex).toString()));
            String disp_fld = row.getValue(disp_fldIndex)==null?"":row.getValue(disp_fldIndex).toString();
	  	    int bs_prop = (int)(row.getValue(bs_propIndex)==null?0:Double.valueOf(row.getValue(bs_propIndex).toString()));
	  	    int minor = (int)(row.getValue(minorIndex)==null?0:Double.valueOf(row.getValue(minorIndex).toString()));
	  	    int layerid = 0;
	  	    // geo_type 1 entries take the layer of the minor=1000 entry when it exists
	  	    if(geotype==1&&p_layerid>-1){
	  	       layerid = p_layerid;
	  	       clsid = p_clsid;
	  	       clsname = p_clsname;
	  	    }else{
	  	    	layerid = getLayerIdByClsid(clsid);
	  	    }
	  	    if(layerid>-1){
	  	    	DbMetaNet e = new DbMetaNet();
	  	    	e.setDname(dname);
	  	    	e.setClsid(clsid);
	  	    	e.setClsname(clsname);
	  	    	e.setLayerid(layerid);
	  	    	e.setGeo_type(geotype);
	  	    	e.setBs_prop(bs_prop);
	  	    	e.setMinor(minor);
	  	    	listNet.add(e);
	  	    }
	  	}
	}

	/**
	 * Returns the id of the first feature layer, in server order, whose feature class id equals
	 * clsid, or -1. Every call fetches each feature layer again, so cost grows with the layer
	 * count for every metadata row.
	 */
	private int getLayerIdByClsid(int clsid) throws AutomationException, IOException {
		IMapLayerInfos infos = mapServerInfo.getMapLayerInfos();
		IFeatureClass featureClass = null;
		for (int i = 0; i < infos.getCount(); i++) {
			IMapLayerInfo mapLayerInfo = infos.getElement(i);
			if (mapLayerInfo.isFeatureLayer()) {
				ILayer layer = mapServer.getLayer(mapServer.getDefaultMapName(), mapLayerInfo.getID());
				FeatureLayer featureLayer = (FeatureLayer) layer;
				featureClass = featureLayer.getFeatureClass();
				if(featureClass.getFeatureClassID()==clsid){
					return mapLayerInfo.getID();
				}
			}
		}
		return -1;
	}

	/**
	 * Matches by substring of the class alias, case-sensitive, returning the first feature layer
	 * in server order: "WS" matches an alias "WS_LINE". -1 means no match and the metadata entry
	 * is dropped.
	 */
	private int getLayerIdByDbLayerName(String layername) throws AutomationException, IOException {
		IMapLayerInfos infos = mapServerInfo.getMapLayerInfos();
		IFeatureClass featureClass = null;
		for (int i = 0; i < infos.getCount(); i++) {
			IMapLayerInfo mapLayerInfo = infos.getElement(i);
			if (mapLayerInfo.isFeatureLayer()) {
				ILayer layer = mapServer.getLayer(mapServer.getDefaultMapName(), mapLayerInfo.getID());
				FeatureLayer featureLayer = (FeatureLayer) layer;
				featureClass = featureLayer.getFeatureClass();
				if(featureClass.getAliasName().contains(layername)){
					return mapLayerInfo.getID();
				}
			}
		}
		return -1;
	}

	@Override
	public AccidentResponse accident(AccidentOption opt) {
		AccidentResponse response = null;
		try {
			AccidentAnaly analy = new AccidentAnaly(mapServer,mapServerInfo,getDbMetadata(),allLayers);
			response = analy.accidentSearch_local(opt);
			return response;
		} catch (HttpException e) {
			checkNetWorkError(e.getMessage());
			throw new HttpException(e.getMessage());
		}
	}

	@Override
	public TransectResponse transect(TransectOption opt) {
		DbMetaSet dbMSet = dbMetaSet;
		if(dbMSet==null)
			dbMSet = getDbMetadata();
		TransectAnaly tran = new TransectAnaly(mapServer,mapServerInfo,allLayers,dbMSet);
		try {
			return tran.transect(opt);
		} catch (AutomationException e) {
			checkNetWorkError(e.getMessage());
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			checkNetWorkError(e.getMessage());
			throw new HttpException(e.getMessage());
		}
	}

	@Override
	public StatisticAllNetResponse statisticAllNet() {
		DbMetaSet dbMSet = dbMetaSet;
		if(dbMSet==null)
			dbMSet = getDbMetadata();
		StatisticAllNetResponse ret = new StatisticAllNetResponse();
		List<DbMetaInfo> listMInfo = dbMSet.getListDbMetaInfo();
		try {
			for(int i=0; i<listMInfo.size(); i++){
				List<DbMetaNet> listMNet = listMInfo.get(i).getNet();
				StatisticAllNetResponse.ResultInfo aRes = new StatisticAllNetResponse.ResultInfo();
				double linelength = 0; 
				int devcount = 0;
				for(int j=0; j<listMNet.size(); j++){
					int layerId = listMNet.get(j).getLayerid();
					int geotype = listMNet.get(j).getGeo_type();
					if(geotype==1){
						devcount += getCountByLayerid(layerId);
					}else{
						linelength += getLineLengthByLayerid(layerId);
					}
				}
				aRes.code = listMInfo.get(i).getCode();
				aRes.layername = listMInfo.get(i).getLayername();
				aRes.descripe = listMInfo.get(i).getDescripe();
				aRes.devcount = devcount;
				aRes.linelength = linelength;
				ret.results.add(aRes);
			}
		return ret;
	} catch (AutomationException e) {
		checkNetWorkError(e.getMessage());
		throw new HttpException(e.getMessage());
	} catch (IOException e) {
		checkNetWorkError(e.getMessage());
		throw new HttpException(e.getMessage());
	}
	}

	@Override
	public StatisticNetResponse statisticNet(String netName) {
		DbMetaSet dbMSet = dbMetaSet;
		if(dbMSet==null)
			dbMSet = getDbMetadata();
		DbMetaInfo dbMetaInfo = null;
		List<DbMetaInfo> listMInfo = dbMSet.getListDbMetaInfo();
		for(int i=0; i<listMInfo.size(); i++){
			if(listMInfo.get(i).getLayername().equalsIgnoreCase(netName)){
				dbMetaInfo = listMInfo.get(i);
				break;
			}
		}
		if(dbMetaInfo==null) 
			return null;
		StatisticNetResponse ret = new StatisticNetResponse();
		List<DbMetaNet> listMNet = dbMetaInfo.getNet();
		double linelength = 0; 
		int devcount = 0;
		try {
			for(int j=0; j<listMNet.size(); j++){
				StatisticNetResponse.ResultInfo aRes = new StatisticNetResponse.ResultInfo();
				int layerId = listMNet.get(j).getLayerid();
				int geotype = listMNet.get(j).getGeo_type();
				if(geotype==1){
					devcount = getCountByLayerid(layerId);
				}else{
					devcount = 0;
				}
				aRes.clsid = listMNet.get(j).getClsid();
				aRes.layerid = listMNet.get(j).getLayerid();
				aRes.layername = listMNet.get(j).getClsname();
				aRes.dname = listMNet.get(j).getDname();
				aRes.geo_type = listMNet.get(j).getGeo_type();
				aRes.devcount = devcount;
				aRes.linelength = linelength;
				ret.results.add(aRes);
			}
			return ret;
		} catch (AutomationException e) {
			checkNetWorkError(e.getMessage());
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			checkNetWorkError(e.getMessage());
			throw new HttpException(e.getMessage());
		}
		
	}

	/**
	 * Counts every feature of the layer: the filter has no where clause and fetches only the
	 * object id field.
	 */
	private int getCountByLayerid(int layerId) throws AutomationException, IOException {
		int devcount = 0;
		String mapName = mInfo.mapName;
		ILayer layer = mapServer.getLayer(mapName, layerId);
		FeatureLayer featureLayer = (FeatureLayer)layer;
		IFeatureClass featureClass = featureLayer.getFeatureClass();
        IQueryFilter qF = new QueryFilter();
        qF.setSubFields(featureClass.getOIDFieldName());
        devcount = featureClass.featureCount(qF);
        return devcount;
	}

	/**
	 * Sums the numeric length field over all features, counting null as 0. Any failure, such as a
	 * layer without that field, is swallowed and the total summed up to that point is returned.
	 */
	private double getLineLengthByLayerid(int layerId) throws AutomationException, IOException {
		double linelength = 0;
		String mapName = mInfo.mapName;
		String fieldName = "管长"; //管长
		ILayer layer = mapServer.getLayer(mapName, layerId);
		FeatureLayer featureLayer = (FeatureLayer)layer;
		IFeatureClass featureClass = featureLayer.getFeatureClass();
		try{
			int fldIndex = featureClass.getFields().findField(fieldName);
	        IQueryFilter qF = new QueryFilter();
	         
	        qF.setSubFields(fieldName);
	        IFeatureCursor featureCursor  = featureClass.search(qF, true);
	        for(IFeature feature=featureCursor.nextFeature();feature!=null;feature=featureCursor.nextFeature())
	        {
	        	Object obj = feature.getValue(fldIndex);
	        	double length = obj==null?0:Double.valueOf(obj.toString());
	        	linelength += length;
	        }
		}catch(Exception e)
		{
			
		}
        return linelength;
	}

	@Override
	public IdentifyResponse aLongLineQuery(AlongLineQueryOption opt) {
		IdentifyResponse res = null;
		try {

			ALongLineQuery obj = new ALongLineQuery(mapServer,mapServerInfo);
			res = obj.query(opt.startLayerId,opt.startOjectid,opt.endLayerId,opt.endObjectid);
			return res;
		} catch (HttpException e) {
			checkNetWorkError(e.getMessage());
			throw new HttpException(e.getMessage());
		}
	}

	@Override
	public boolean checkConnection() {
		int layerId = -1;
		boolean bRet = true;
		try{
			if(!isConnect)
			{
				System.out.println("server is badded, system will restart the server.");
				bRet = false; 
			}else{
				IMapLayerInfos infos = mapServerInfo.getMapLayerInfos();
				if(_workspace == null)
				{
					for (int i = 0; i < infos.getCount(); i++) {
						IMapLayerInfo mapLayerInfo = infos.getElement(i);
						if (mapLayerInfo.isFeatureLayer()) {
							layerId = mapLayerInfo.getID();
							break;
						}
					}
					if(layerId >-1)
					{
						ILayer layer = mapServer.getLayer(mapServer.getDefaultMapName(), layerId);
						FeatureLayer featureLayer = (FeatureLayer)layer;
						IFeatureClass featureClass = featureLayer.getFeatureClass();
						if (featureClass.getFeatureDataset() != null) {
							com.esri.arcgis.geodatabase.IWorkspace workspace0 = featureClass.getFeatureDataset().getWorkspace();
							if(workspace0.getType() == 2)
							{
								IWorkspaceFactoryStatus workspaceFactoryStatus = (IWorkspaceFactoryStatus)workspace0.getWorkspaceFactory();
								IEnumWorkspaceStatus enumWorkspaceStatus = workspaceFactoryStatus.getWorkspaceStatus();
								
								IWorkspaceStatus workspaceStatus = null;
								// Searches the factory's workspace statuses for the one belonging
								// to this workspace; if none matches, the loop ends with null and
								// the connection counts as up.
								while((workspaceStatus = enumWorkspaceStatus.next())!=null)
								{
									if(workspace0.equals(workspaceStatus.getWorkspace()))
										break;
								};
								if(workspaceStatus!=null&&workspaceStatus.getConnectionStatus() == 1)
								{
									System.out.println("network connection is cwsdown.");
									bRet = false; 
									return bRet;
								}else{
									return bRet;
								}
		
							}
						}
						
					}
					return bRet;
				}else{
					// Same status lookup as above, applied to the workspace opened by
					// initWorkspace.
					if(2 == _workspace.getWorkspaceFactory().getWorkspaceType())
					{
						IWorkspaceFactoryStatus workspaceFactoryStatus = (IWorkspaceFactoryStatus)_workspace.getWorkspaceFactory();
						IEnumWorkspaceStatus enumWorkspaceStatus = workspaceFactoryStatus.getWorkspaceStatus();
						IWorkspaceStatus workspaceStatus = null;
						
						while((workspaceStatus = enumWorkspaceStatus.next())!=null)
						{
							if(_workspace.equals(workspaceStatus.getWorkspace()))
								break;
						};
						
						if(workspaceStatus!=null&&workspaceStatus.getConnectionStatus() == 1)
						{
							System.out.println("workspace connection is cwsdown.");
							bRet = false; 
						}
					}					
				}			
			}
		} catch (AutomationException e) {
			System.out.println("net connect failed " + checkNumber + ":"+ e.getMessage());
			bRet = false;
		} catch (IOException e) {
			System.out.println("net connect failed" + checkNumber+ ":"+ e.getMessage());
			bRet = false;
		} catch (Exception e) {
			System.out.println("net connect failed" + checkNumber+ ":"+ e.getMessage());
			bRet = false;
		}
		return bRet;
	}

	@Override
	public String print(PrintOption opt) {
		PrintMng ex = new PrintMng(mapServer,workDir);
		try {
	    	String fileName = ex.print(opt);
	        return fileName;
		} catch (Exception e) {
			throw new HttpException(e.getMessage());
		}
	}

	@Override
	public List<String> getPrintTemplateInfo(String templateName) {
		PrintMng ex = new PrintMng(mapServer,workDir);
		List<String> listText = new ArrayList<String>();
		try {
			listText = ex.getTemplateInfo(templateName);
	    	return listText;
		} catch (Exception e) {
			throw new HttpException(e.getMessage());
		}
	}

	@Override
	public applyEditsResponse applyEditsOfLayer(applyEditsOption opt) {
		try {
			if(featureDbPrj!=null)
				return featureDbPrj.applyEditsOfLayer(opt);
			FeatureManager f = new FeatureManager(mapServer,_workspace,getDbMetadata());
			return f.applyEditsOfLayer(opt);
		}catch (AutomationException e) {
			checkNetWorkError(e.getMessage());
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			checkNetWorkError(e.getMessage());
			throw new HttpException(e.getMessage());
		}
	}


	@Override
	public AttachmentEditResponse addAttachment(AttachmentOption option) {
		try {
			AttachmentManager f = new AttachmentManager(mapServer,_workspace,option.layerId,workDir,virtualDirectory,getDbMetadata());
			return f.addAttachment(option);
		}catch (AutomationException e) {
			checkNetWorkError(e.getMessage());
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			checkNetWorkError(e.getMessage());
			throw new HttpException(e.getMessage());
		}
	}

	@Override
	public AttachmentsInfoResponse attachmentsInfo(
			AttachmentOption option) {
		try {
			AttachmentManager f = new AttachmentManager(mapServer,_workspace,option.layerId,workDir,virtualDirectory,getDbMetadata());
			return f.attachmentsInfo(option);
		}catch (AutomationException e) {
			checkNetWorkError(e.getMessage());
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			checkNetWorkError(e.getMessage());
			throw new HttpException(e.getMessage());
		}
	}
	@Override
	public AttachmentEditResponse deleteAttachment(AttachmentOption option) {
		try {
			AttachmentManager f = new AttachmentManager(mapServer,_workspace,option.layerId,workDir,virtualDirectory,getDbMetadata());
			return f.deleteAttachment(option);
		}catch (AutomationException e) {
			checkNetWorkError(e.getMessage());
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			checkNetWorkError(e.getMessage());
			throw new HttpException(e.getMessage());
		}
	}

	@Override
	public AttachmentEditResponse updateAttachment(AttachmentOption option) {
		try {
			AttachmentManager f = new AttachmentManager(mapServer,_workspace,option.layerId,workDir,virtualDirectory,getDbMetadata());
			return f.updateAttachment(option);
		}catch (AutomationException e) {
			checkNetWorkError(e.getMessage());
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			checkNetWorkError(e.getMessage());
			throw new HttpException(e.getMessage());
		}
	}
	
	/**
	 * Clears isConnect when the lower-cased message contains a known failure marker: the
	 * "restartserver" text that identify raises, a fixed error code, "file creation error", a
	 * network I/O error, or two statement and parameter error texts, where the last three texts
	 * are compared with spaces removed. "Invalid parameter value passed to function" therefore
	 * matches "invalidparametervaluepassedtofunction". Messages matching no marker leave the flag
	 * unchanged.
	 */
	private void checkNetWorkError(String message){
		if(message==null) return;
		message = message.toLowerCase();
		if (message.indexOf("restartserver")>-1){
			isConnect = false;
			return;
		}
		if (message.indexOf("0x8004033a")>-1 || message.replace(" ", "").indexOf("filecreationerror")>-1){
			isConnect = false;
			return;
		}
		if (message.indexOf("network")>-1 && message.indexOf("i/o")>-1 ){
			System.out.println("network is not connect,set");
			isConnect = false;
			return;
		}
		if (message.replace(" ", "").indexOf("thesqlstatementwasnotaselectstatement")>-1){
			isConnect = false;
			return;
		}
		if (message.replace(" ", "").indexOf("invalidparametervaluepassedtofunction")>-1){ 
			isConnect = false;
			return;
		}
		// Second network-and-I/O check, with the network keyword in another language.
		if (message.indexOf("网络")>-1 && message.indexOf("i/o")>-1 ){
			System.out.println("network is not connect,set");
			isConnect = false;
			return;
		}
	}

	@Override
	public ExportResponse exportData(ExportDataOption opt) {
		try {
			ExportData export = new ExportData(_ecityWorkspace, mapServer, workDir);
			return export.export(allLayers, opt);
		} catch (Exception e) {
			throw new HttpException(e.getMessage());
		}
	}

	@Override
	public PipeGallery3DViewResponse pipeGallery3DView(
			PipeGallery3DViewOption opt) {
		return null;
	}

	@Override
	public PipeGalleryTransectResponse pipeGalleryTransect(
			PipeGalleryTransectOption opt) {
		return null;
	}
	

}
