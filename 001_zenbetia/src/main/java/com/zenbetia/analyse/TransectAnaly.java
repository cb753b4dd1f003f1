/*
 * Builds a cross-section along a line drawn between two points. It identifies network line
 * features inside the line's bounding box, intersects each feature with the drawn line, and
 * reports for every crossing its position, pipe diameter, ground elevation and depth, along with
 * the feature's attributes and a road name. transect drives the work. Helpers look up layer
 * metadata in the shared DbMetaSet, prepare the shared MapDescription, find the junction features
 * at each end of a pipe, and interpolate elevation and depth between those ends. initLayerDesc
 * must run before identify, because identify reads the map description it rewrites.
 */
package com.zenbetia.analyse;

import com.zenbetia.map.define.DbMetaInfo;
import com.zenbetia.map.define.DbMetaNet;
import com.zenbetia.map.define.DbMetaSet;
import com.zenbetia.map.define.ExportLayer;
import com.zenbetia.server.option.TransectOption;
import com.zenbetia.server.response.AttributeValue;
import com.zenbetia.server.response.TransectResponse;
import com.zenbetia.server.response.geometry.Path;
import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.ILayerDescription;
import com.esri.arcgis.carto.ILayerResultOptions;
import com.esri.arcgis.carto.IMapLayerInfo;
import com.esri.arcgis.carto.IMapLayerInfos;
import com.esri.arcgis.carto.IMapServerIdentifyResult;
import com.esri.arcgis.carto.IMapServerIdentifyResults;
import com.esri.arcgis.carto.IMapServerInfo;
import com.esri.arcgis.carto.ImageDisplay;
import com.esri.arcgis.carto.LayerDescription;
import com.esri.arcgis.carto.LayerDescriptions;
import com.esri.arcgis.carto.LayerResultOptions;
import com.esri.arcgis.carto.MapDescription;
import com.esri.arcgis.carto.MapExtent;
import com.esri.arcgis.carto.MapServer;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IFeatureDataset;
import com.esri.arcgis.geodatabase.IField;
import com.esri.arcgis.geodatabase.IFields;
import com.esri.arcgis.geodatabase.IGeometricNetwork;
import com.esri.arcgis.geodatabase.INetElements;
import com.esri.arcgis.geodatabase.INetElementsProxy;
import com.esri.arcgis.geodatabase.INetTopologyProxy;
import com.esri.arcgis.geodatabase.INetwork;
import com.esri.arcgis.geodatabase.INetworkCollection;
import com.esri.arcgis.geodatabase.INetworkCollectionProxy;
import com.esri.arcgis.geodatabase.IQueryFilter;
import com.esri.arcgis.geodatabase.QueryFilter;
import com.esri.arcgis.geodatabase.SpatialFilter;
import com.esri.arcgis.geodatabase.esriSpatialRelEnum;
import com.esri.arcgis.geometry.Envelope;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.IPointCollection;
import com.esri.arcgis.geometry.IPolyline;
import com.esri.arcgis.geometry.ITopologicalOperator;
import com.esri.arcgis.geometry.Point;
import com.esri.arcgis.geometry.Polyline;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.Cleaner;
import com.esri.arcgis.system.ILongArray;
import com.esri.arcgis.system.IPropertySet;
import com.esri.arcgis.system.LongArray;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TransectAnaly {
	private MapServer mapServer;
	private IMapServerInfo mapServerInfo;
	private List<ExportLayer> allLayers;
	/**
	 * Default map description. Each transect call rewrites its layer descriptions and map area and
	 * then passes it to identify, so successive calls overwrite the same object.
	 */
	private MapDescription mapDescription;
	/**
	 * Network elements keyed by layer id. getNetWorkObjByLayer checks this table before building
	 * new elements from the layer's geometric network.
	 */
	private Hashtable<Integer,INetElements> hsNetElements=null;
	private Hashtable<Integer,IFeatureLayer> hsLayer=null;
	private DbMetaSet dbMetaSet;

	/**
	 * The two tables are created only after the default map description is fetched. If that call
	 * throws, the error is printed and mapDescription and both tables stay null.
	 */
	public TransectAnaly(MapServer mapServer,IMapServerInfo mapServerInfo,List<ExportLayer> allLayers,DbMetaSet dbMetaSet){
		try {
			this.mapServer=mapServer;
			this.mapServerInfo=mapServerInfo;
			this.allLayers=allLayers;
			this.mapDescription=(MapDescription)this.mapServerInfo.getDefaultMapDescription();
			this.dbMetaSet=dbMetaSet;
			hsLayer=new Hashtable<Integer,IFeatureLayer>();
			hsNetElements=new Hashtable<Integer,INetElements>();
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public TransectResponse transect(TransectOption opt) throws AutomationException, IOException{
		
		TransectResponse response=null;
		int tolerance=2;
		int IdentifyOption=-1;
		IEnvelope searchShape=new Envelope();
		ILongArray layerIds=new LongArray();
		// fields[1] is the junction elevation alias, fields[0] the junction depth alias and
		// fields[2] the pipe diameter alias. All are compared with field alias names, not field
		// names.
		String[] fields={"埋深","高程","管径"};
		// These are the pipe's own start depth, end depth, start elevation and end elevation
		// aliases, in that order, and are read only for layers where isPsNet holds.
		String[] psFields={"起点埋深","终点埋深","起点高程","终点高程"};
		Point point1=new Point();
		point1.setX(opt.x0);
		point1.setY(opt.y0);
		Point point2=new Point();
		point2.setX(opt.x1);
		point2.setY(opt.y1);
		// Ordering the corners gives a valid search box whichever way the line was drawn. For
		// example, (10,5) to (2,8) gives x 2..10 and y 5..8.
		double xmin=opt.x0<opt.x1?opt.x0:opt.x1;
		double xmax=opt.x0<opt.x1?opt.x1:opt.x0;
		double ymin=opt.y0<opt.y1?opt.y0:opt.y1;
		double ymax=opt.y0<opt.y1?opt.y1:opt.y0;
		searchShape.setXMin(xmin);
		searchShape.setXMax(xmax);
		searchShape.setYMin(ymin);
		searchShape.setYMax(ymax);
		
		// Only layers marked geo_type 2 in the metadata are identified. initLayerDesc must run
		// before identify so that the layer descriptions and map area identify reads are already
		// set.
		layerIds=getLayerIds();
		initLayerDesc(searchShape);
		ImageDisplay mapImage = new ImageDisplay();
		mapImage.setWidth(200);
		mapImage.setHeight(200);
		mapImage.setDeviceResolution(96);
		
		IMapServerIdentifyResults results=mapServer.identify(mapDescription, mapImage, searchShape, tolerance, IdentifyOption, layerIds);
		// A null identify result makes the method return null rather than an empty response.
		if(results==null){
			return response;
		}
		// The road name is looked up once for the whole search box and copied into every result.
		String roadName=getRoadName(searchShape);
		
		response=new TransectResponse();
		for(int i=0;i<results.getCount();i++){
			IMapServerIdentifyResult result=results.getElement(i);
			// Each identified shape is cast to Polyline, so every layer returned by getLayerIds
			// must hold line features.
			IPolyline featurePolyline=(Polyline) result.getShape();
			int layerId=result.getLayerID();
			IFeatureLayer fLayer=getFeatureLayer(layerId);
			INetElements pNetElements=null;
			INetTopologyProxy pg=null;	
			DbMetaInfo dbMetaInfo=getMetaInfo(layerId);
			
			NetWorkAnalyse networkAnalyse=null;
			try{
				// If NetWorkAnalyse cannot be built for any reason, the geometric network elements
				// and topology of the layer are used instead. In that case networkAnalyse stays
				// null, which selects the branch further down.
				networkAnalyse=new NetWorkAnalyse(mapServer,dbMetaSet,fLayer.getFeatureClass()); 
			}catch(Exception e){
				pNetElements=getNetWorkObjByLayer(layerId);
				pg=new INetTopologyProxy(pNetElements);
			}
			
			
			int objectid=0;
			IPolyline drawPolyline=new Polyline();
			drawPolyline.setFromPoint(point1);
			drawPolyline.setToPoint(point2);
			double intersectDiameter=0,intersectDiameter1=0,startAlt=0,endAlt=0,startDeep=0,endDeep=0;
			
			List<AttributeValue> attrList=new ArrayList<AttributeValue>(); 
			IPropertySet propertySet=result.getProperties();
			int propertycount=propertySet.getCount();
			Object[] names=null,values=null;
			// getAllProperties fills element 0 of each one-element array with the real array of
			// names or values, hence the unwrapping below.
			if(propertycount>0){
				names=new Object[1];
				values=new Object[1];
				propertySet.getAllProperties(names, values);
				names=(Object[]) ((Object[]) names[0]);
				values=(Object[]) ((Object[]) values[0]);
			}
			// Each value is cast to String. objectid comes from the property named OBJECTID,
			// compared ignoring case, and stays 0 when no such property exists.
			for(int j=0;j<propertycount;j++){
				String name=(String)names[j];
				String value=(String)values[j];				
				// Properties are matched by their field alias when the layer has a field of that
				// name; otherwise they are matched by the raw property name.
				String aliasName=getAliasName(name,fLayer);
				if(name.equalsIgnoreCase("objectid")){
					objectid=Integer.valueOf(value);
				}
				attrList.add(new AttributeValue(name, value));
				if(aliasName.equals(fields[2])){
					//拆分管径
					String diamStr=value;
					// A single number gives both sides, so "300" gives 300 and 300. A "W*H" value
					// gives the two sides, so "800*600" gives 800 and 600. Any other form sets both
					// sides to 0.
					try{
						intersectDiameter=Double.parseDouble(diamStr);
						intersectDiameter1=intersectDiameter;
					}catch(Exception e){
						String[] diamArr=diamStr.split("\\*");
						if(diamArr.length==2){
							intersectDiameter=Double.parseDouble(diamArr[0]);
							intersectDiameter1=Double.parseDouble(diamArr[1]);
						}else{
							intersectDiameter=0;
							intersectDiameter1=0;
						}
					}					
				}
				// Diameter splitting applies to every layer, but start and end elevation and depth
				// are read from the pipe itself only for these nets. A value that fails to parse
				// becomes 0.
				if(isPsNet(layerId)){
					if(aliasName.equals(psFields[2])){
						try{
							startAlt=Double.parseDouble(value);
						}catch(Exception e){
							startAlt=0;
						}
					}else if(aliasName.equals(psFields[3])){
						try{
						    endAlt=Double.parseDouble(value);
						}catch(Exception e){
							endAlt=0;
						}
					}else if(aliasName.equals(psFields[0])){
						try{
						    startDeep=Double.parseDouble(value);
						}catch(Exception e){
							startDeep=0;
						}
					}else if(aliasName.equals(psFields[1])){
						try{
						    endDeep=Double.parseDouble(value);
						}catch(Exception e){
							endDeep=0;
						}
					}
						
				}
			}
			
			List<Path> paths=new ArrayList<Path>();
			Path path=new Path();
			List<com.zenbetia.server.response.geometry.Point> pList=new ArrayList<com.zenbetia.server.response.geometry.Point>();
			// The whole feature polyline becomes one path. The same paths list is attached to
			// every crossing this feature produces.
			IPointCollection lineColl=(IPointCollection) featurePolyline;

			for(int m=0;m<lineColl.getPointCount();m++){
				IPoint p=(IPoint) lineColl.getPoint(m);
				com.zenbetia.server.response.geometry.Point pp=new com.zenbetia.server.response.geometry.Point();
				pp.setX(p.getX());
				pp.setY(p.getY());
				pList.add(pp);
			}
			path.setPointArray(pList);
			paths.add(path);
			ITopologicalOperator operator=(ITopologicalOperator) featurePolyline;
			// The intersection with the drawn segment is read as a point collection, and each
			// point in it yields one ResultInfo. A pipe crossing the line twice therefore gives
			// two results.
			IGeometry geo=(IGeometry) operator.intersect(drawPolyline, 1);
			IPointCollection pc=(IPointCollection) geo;
			for(int k=0;k<pc.getPointCount();k++){
				IPoint point=(IPoint)pc.getPoint(k);
				// One-element arrays act as out parameters for the network calls and for the
				// interpolation helpers.
				int[] fromEID=new int[1];
				int[] endEID=new int[1];
				int[] userClassID=new int[1];
				int[] userID=new int[1];
				int[] userSubID=new int[1];
				
				double[] alt=new double[1];
				double[] deep=new double[1];
				if(isPsNet(layerId)){
					// For these nets the feature's first and last vertices and its own start and
					// end attributes are used, so inner vertices do not affect the result.
					getAltAndDeepByPoint(lineColl.getPoint(0),lineColl.getPoint(lineColl.getPointCount()-1),point,startAlt,endAlt,startDeep,endDeep,alt, deep);
				}else{
					IFeature startFeature=null;
					IFeature endFeature=null;
					// A null networkAnalyse means its constructor threw, so the junctions are
					// found through the geometric network instead.
					if(networkAnalyse==null){
						// element type 2: edge
						int nEdgeEID = pNetElements.getEID(fLayer.getFeatureClass().getFeatureClassID(), objectid, 0, 2); 
						// The edge's from and to junction EIDs are mapped back to a feature class
						// id and object id. Each junction feature is then fetched by OBJECTID from
						// the map layer with that class id.
						pg.getFromToJunctionEIDs(nEdgeEID, fromEID, endEID);
						pNetElements.queryIDs(fromEID[0], 1, userClassID, userID, userSubID);	
						startFeature=queryFeature(userClassID[0],"OBJECTID="+userID[0]);
						pNetElements.queryIDs(endEID[0], 1, userClassID, userID, userSubID);	
						endFeature=queryFeature(userClassID[0],"OBJECTID="+userID[0]);						
					}else{
						IFeature[] fromFs=new IFeature[1];
						IFeature[] toFs=new IFeature[1];
						networkAnalyse.getFromToJunctionFeatures(objectid, fromFs, toFs);
						startFeature=fromFs[0];
						endFeature=toFs[0];
					}

					// If either junction feature is missing, alt and deep stay 0 for this
					// crossing.
					if(startFeature!=null&&endFeature!=null){
						getAltAndDeep(startFeature,endFeature,point,fields[1],fields[0],alt,deep);
					}
				}

				TransectResponse.ResultInfo resultInfo=new TransectResponse.ResultInfo();	
				resultInfo.layerName=fLayer.getName();
				resultInfo.layerId=layerId;
				resultInfo.netName=dbMetaInfo.getDescripe();
				resultInfo.code=dbMetaInfo.getCode();
				com.zenbetia.server.response.geometry.Polyline pl=new com.zenbetia.server.response.geometry.Polyline();
				pl.setPaths(paths);
				resultInfo.geometry=pl;
				resultInfo.attributes=attrList;
				resultInfo.x=point.getX();
				resultInfo.y=point.getY();
				// Diameters come from the feature attributes, so all crossings of one feature
				// share the same diam0 and diam1.
				resultInfo.depth=deep[0];
				resultInfo.diam0=intersectDiameter;
				resultInfo.diam1=intersectDiameter1;
				resultInfo.groundEleva=alt[0];
				resultInfo.roadName=roadName;
				response.results.add(resultInfo);
				
			}

		}		
		return response;
	}

	/**
	 * The field list is scanned with a case-insensitive name match. A name with no matching field
	 * is returned unchanged.
	 */
	private String getAliasName(String name,IFeatureLayer fLayer) throws AutomationException, IOException {
		String strAliasName=name;
		IFields fileds=fLayer.getFeatureClass().getFields();
		int iCnt=fileds.getFieldCount();
		for (int i=0;i<iCnt;i++)
		{
			if (fileds.getField(i).getName().equalsIgnoreCase(name))
			{
				return fileds.getField(i).getAliasName();	
			}
		}
		return strAliasName;
	}

	/**
	 * Only the first net entry with this layer id decides the answer. The result is true when the
	 * owning metadata code occurs within the text "WS,YS,PS"; for example, code PS gives true. A
	 * layer absent from the metadata gives false.
	 */
	private boolean isPsNet(int layerId){

		List<DbMetaInfo> listDbMetaInfo=dbMetaSet.getListDbMetaInfo();
		for(int i=0;i<listDbMetaInfo.size();i++){
			List<DbMetaNet> listNet=listDbMetaInfo.get(i).getNet();
			for(int j=0;j<listNet.size();j++){
				if(listNet.get(j).getLayerid()==layerId){
					if("WS,YS,PS".contains(listDbMetaInfo.get(i).getCode())){
						return true;
					}
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the metadata entry owning the first net with this layer id, or null when no net has
	 * it.
	 */
	private DbMetaInfo getMetaInfo(int layerId){

		DbMetaInfo dbMetaInfo=null;
		List<DbMetaInfo> listDbMetaInfo=dbMetaSet.getListDbMetaInfo();
		for(int i=0;i<listDbMetaInfo.size();i++){
			List<DbMetaNet> listNet=listDbMetaInfo.get(i).getNet();
			for(int j=0;j<listNet.size();j++){
				if(listNet.get(j).getLayerid()==layerId){
					return listDbMetaInfo.get(i);
				}
			}
		}
		return dbMetaInfo;
	}
	
	private IFeatureLayer getFeatureLayer(int layerId) throws AutomationException, IOException{
		// The layer is taken from the server's default map by its layer id.
		return (IFeatureLayer)mapServer.getLayer(mapServer.getDefaultMapName(), layerId);
	}
	
	/**
	 * Returns the table entry for the layer if one exists. Otherwise it builds network elements
	 * from the first geometric network in the layer's feature dataset.
	 */
	private INetElements getNetWorkObjByLayer(int layerId) throws AutomationException, IOException{
		INetElements pNetElements=null;
		if(hsNetElements.containsKey(layerId)){
			pNetElements=hsNetElements.get(layerId);
		}else{
			IFeatureLayer fLayer=getFeatureLayer(layerId);
			IFeatureDataset pFeaDataset = fLayer.getFeatureClass().getFeatureDataset();
			INetworkCollection pNetColl=new INetworkCollectionProxy(pFeaDataset);	
			IGeometricNetwork pGeometricNet = pNetColl.getGeometricNetwork(0); 
			INetwork pNetWork=pGeometricNet.getNetwork(); 			
			pNetElements = new INetElementsProxy(pNetWork);   
		}
		return pNetElements;
	}
	
	/**
	 * Walks every map layer until it finds a feature layer whose class id matches, then returns
	 * the first feature satisfying the where clause. It returns null when no layer matches or no
	 * feature qualifies.
	 */
	private IFeature queryFeature(int fClassID,String whereClause) throws IOException, AutomationException{
		IMapLayerInfo layerInfo=null;
		IMapLayerInfos mapLayerInfos=mapServerInfo.getMapLayerInfos();
		for(int i=0 ;i<mapLayerInfos.getCount() ; i++){
			layerInfo=mapLayerInfos.getElement(i);
			if(layerInfo.isFeatureLayer()){
				FeatureLayer fLayer=(FeatureLayer) mapServer.getLayer(mapServer.getDefaultMapName(), layerInfo.getID());	
				if(fLayer.getFeatureClass().getFeatureClassID()==fClassID){
					IQueryFilter filter = new QueryFilter();
					filter.setWhereClause(whereClause);
					IFeatureCursor resultCursor = fLayer.getFeatureClass().search(filter, true);
					try{
						IFeature pFeature = resultCursor.nextFeature();	
						return pFeature;
					}finally{
						// The cursor is released in finally, so returning from inside the try
						// still frees it.
						Cleaner.release(resultCursor);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Reads elevation and depth from both junctions by alias, ignoring case. A missing, null or
	 * unparsable value gives 0, and a later field with the same alias overwrites an earlier one.
	 * The shapes are cast to IPoint, so junctions must be point features.
	 */
	private void getAltAndDeep(IFeature startFeature,IFeature endFeature,IPoint point,String altKey,String deepKey,double[] alt,double[] deep) throws IOException, AutomationException{

		double startAlt=0,startDeep=0,endAlt=0,endDeep=0;
		IFields startF=startFeature.getFields();
		for(int i=0;i<startF.getFieldCount();i++){
			IField field=startF.getField(i);
			String fieldName=field.getAliasName();
			
			if(fieldName.equalsIgnoreCase(altKey)){
				try{
			        startAlt=Double.parseDouble(startFeature.getValue(i).toString());
			        
				}catch(Exception e){
					startAlt=0;
				}
			}			
			if(fieldName.equalsIgnoreCase(deepKey)){
				try{
					startDeep=Double.parseDouble(startFeature.getValue(i).toString());
				}catch(Exception e){
					startDeep=0;
				}
			}

		}
		IPoint start=(IPoint) startFeature.getShape();
		
		
		IFields endF=endFeature.getFields();
		for(int i=0;i<endF.getFieldCount();i++){
			IField field=endF.getField(i);
			String fieldName=field.getAliasName();
			if(fieldName.equalsIgnoreCase(altKey)){
				try{
			        endAlt=Double.parseDouble(endFeature.getValue(i).toString());
				}catch(Exception e){
					endAlt=0;
				}
			}
			if(fieldName.equalsIgnoreCase(deepKey)){
				try{
					endDeep=Double.parseDouble(endFeature.getValue(i).toString());
				}catch(Exception e){
					endDeep=0;
				}
			}				
		}
		IPoint end=(IPoint)endFeature.getShape();

		getAltAndDeepByPoint(start,end,point,startAlt,endAlt,startDeep,endDeep,alt, deep);
	}
	
	/**
	 * Interpolates linearly on X alone; Y is ignored. For example, with start X 0 and end X 10,
	 * point X 4, elevations 20 and 10, and depths 2 and 3, the result is alt 20−0.4·10=16 and deep
	 * 0.4·1+2=2.4.
	 */
	private void getAltAndDeepByPoint(IPoint start,IPoint end, IPoint point,double startAlt,double endAlt,double startDeep,double endDeep,double[] alt,double[] deep) throws IOException, AutomationException{
		// When both ends share an X, the ratio would divide by zero, so the start elevation is
		// used.
		if(end.getX()-start.getX()==0){
			alt[0]=startAlt;
		}else{
			alt[0]=startAlt-(point.getX()-start.getX())/(end.getX()-start.getX())*(startAlt-endAlt);
		}
		
		// This also catches equal start and end depths, where interpolation would give startDeep
		// anyway.
		if((end.getX()-start.getX())*(endDeep-startDeep)==0){
			deep[0]=startDeep;
		}else{
			deep[0]=(point.getX()-start.getX())/(end.getX()-start.getX())*(endDeep-startDeep)+startDeep;
		}
	}

	/**
	 * The metadata entry coded ROADLINE, compared ignoring case, supplies the layer id. If several
	 * match, the last one wins; if none match, the result is -1.
	 */
	private int getRoadLineLayerId(){
		int layerId=-1;
		List<DbMetaInfo> listDbMetaInfo=dbMetaSet.getListDbMetaInfo();
		for(int i=0;i<listDbMetaInfo.size();i++){
			if(listDbMetaInfo.get(i).getCode().equalsIgnoreCase("ROADLINE")){
				layerId=listDbMetaInfo.get(i).getLayerid();
			}
		}		
		return layerId;
	}
	
	/**
	 * Takes ROAD_NAME from the first road feature intersecting the geometry. It returns an empty
	 * string when no road layer is configured or no feature intersects.
	 */
	private String getRoadName(IGeometry geo) throws AutomationException, IOException{
		String roadName="";
		int layerId=getRoadLineLayerId();
		if(layerId>-1){
			FeatureLayer fLayer=(FeatureLayer) mapServer.getLayer(mapServer.getDefaultMapName(), layerId);
			IFeatureClass fClass=fLayer.getFeatureClass();
			
			SpatialFilter filter = new SpatialFilter();
			filter.setGeometryByRef(geo);
			filter.setSpatialRel(esriSpatialRelEnum.esriSpatialRelIntersects);
			filter.setGeometryField(fClass.getShapeFieldName());
			
			IFeatureCursor resultCursor = fClass.search(filter, true);
			try{
				int fieldIdx = fClass.findField("ROAD_NAME");
				IFeature pFeature = resultCursor.nextFeature();	
				if(pFeature!=null){
					roadName=(String)pFeature.getValue(fieldIdx);
				}
			}finally{
				Cleaner.release(resultCursor);
			}
		}
		return roadName;
	}
	
	/**
	 * Collects the layer id of every net whose geo_type is 2, across all metadata entries, for
	 * identify to search.
	 */
	private ILongArray getLayerIds() throws UnknownHostException, IOException{
		ILongArray layerIds=new LongArray();		
		List<DbMetaInfo> listDbMetaInfo=dbMetaSet.getListDbMetaInfo();
		for(int i=0;i<listDbMetaInfo.size();i++){
			List<DbMetaNet> listNet=listDbMetaInfo.get(i).getNet();
			for(int j=0;j<listNet.size();j++){
				if(listNet.get(j).getGeo_type()==2){
					layerIds.add(listNet.get(j).getLayerid());
				}
			}
		}		
		return layerIds;
	}
	
	/**
	 * Rebuilds the map description from allLayers, applying each layer's default visibility and
	 * definition expression, then sets the map area to the given envelope.
	 */
	private void initLayerDesc(IEnvelope envelope) throws AutomationException, IOException{

		LayerDescriptions layerDescriptions = new LayerDescriptions();
		for (ExportLayer el : allLayers) {
			ILayerDescription laysDes=el.layerDescription;
			laysDes.setVisible(el.defaultVisibility);
			if (el.Expression != null) {
				laysDes.setDefinitionExpression(el.Expression);
			}
			// identify 步骤
			ILayerResultOptions localLayerResultOptions = null;
			LayerDescription ld = (LayerDescription) laysDes;
			localLayerResultOptions = ld.getLayerResultOptions();
			if (localLayerResultOptions == null) {
				localLayerResultOptions = new LayerResultOptions();
				ld.setLayerResultOptionsByRef(localLayerResultOptions);
			}
			// Geometry must be included, because transect casts each result.getShape to a polyline
			// and intersects it with the drawn line.
			localLayerResultOptions.setIncludeGeometry(true);

			layerDescriptions.add(laysDes);
		}
		mapDescription.setLayerDescriptions(layerDescriptions);
		
		
		MapExtent extent = new MapExtent();
		IEnvelope envelope1 = new Envelope();
		envelope1.setXMin(envelope.getXMin());
		envelope1.setXMax(envelope.getXMax());
		envelope1.setYMin(envelope.getYMin());
		envelope1.setYMax(envelope.getYMax());

		extent.setExtent(envelope);
		mapDescription.setMapArea(extent);
	}
}
