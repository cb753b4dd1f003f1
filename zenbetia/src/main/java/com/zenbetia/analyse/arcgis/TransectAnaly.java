/*
 * Finds where a straight transect between two points crosses pipe lines on a map server. For each
 * crossing it reports the line's attributes, its pipe diameter, an interpolated ground elevation
 * and depth, and the name of a road under the transect. transect narrows the map to the transect's
 * bounding box with setupMapView, identifies line features on the layers from getNetLayerIds, and
 * intersects each identified line with the transect. On layers that isPipeNetLayer accepts,
 * elevation and depth come from the line's own start and end attributes; on other layers they come
 * from the line's end junctions, and both paths end in interpolateValues. The map description and
 * the export layers' descriptions are shared state that every transect call rewrites.
 */
package com.zenbetia.analyse.arcgis;

import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.common.DbMetaSet;
import com.zenbetia.define.map.ExportLayer;
import com.zenbetia.define.server.option.TransectOption;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.TransectResponse;
import com.zenbetia.geometry.Path;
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
import com.esri.arcgis.geodatabase.esriElementType;
import com.esri.arcgis.geodatabase.esriSpatialRelEnum;
import com.esri.arcgis.geometry.Envelope;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.IPoint;
import com.esri.arcgis.geometry.IPointCollection;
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
	private List<ExportLayer> exportLayers;
	/**
	 * The server's default map description, cast to the concrete class. setupMapView overwrites
	 * its layers and map area before each identify, so it holds the state left by the last
	 * transect call.
	 */
	private MapDescription mapDescription;
	/**
	 * Network elements keyed by layer id, checked in transect before a layer's geometric network
	 * is opened.
	 */
	private Hashtable<Integer, INetElements> netElementsCache=null;
	private DbMetaSet dbMetaSet;
	/**
	 * If reading the default map description throws, the exception is printed and the assignments
	 * after that call are skipped, leaving dbMetaSet and netElementsCache null.
	 */
	public TransectAnaly(MapServer mapServer,IMapServerInfo mapServerInfo,List<ExportLayer> exportLayers,DbMetaSet dbMetaSet){
		try {
			this.mapServer=mapServer;
			this.mapServerInfo=mapServerInfo;
			this.exportLayers=exportLayers;
			mapDescription=(MapDescription) mapServerInfo.getDefaultMapDescription();
			this.dbMetaSet=dbMetaSet;
			netElementsCache=new Hashtable<Integer, INetElements>();
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Takes the transect ends from item as (x0,y0) and (x1,y1). Returns null when identify gives
	 * no results, otherwise one ResultInfo per crossing point, so a line crossed twice yields two
	 * entries that share its attributes and geometry.
	 */
	public TransectResponse transect(TransectOption item) throws AutomationException, IOException{
		IEnvelope env = new Envelope();
		double xMin,xMax,yMin,yMax;
		ILongArray layerIDs = new LongArray();
		int layerid_line = -1;
		// Field alias strings: strFHH is matched for depth, strGCH for ground elevation and strGJH
		// for pipe diameter. pointPara holds the start depth, end depth, start elevation and end
		// elevation aliases read on pipe layers, in that index order.
		String strFHH="埋深";
		String strGCH="高程";
		String strGJH="管径";
		Point fromPoint,toPoint;
		
		String[] pointPara = new String[4];
		pointPara[0]="起点埋深";
		pointPara[1]="终点埋深";
		pointPara[2]="起点高程";
		pointPara[3]="终点高程";
		
		fromPoint = new Point();
		fromPoint.setX(item.x0);
		fromPoint.setY(item.y0);
		
		toPoint = new Point();
		toPoint.setX(item.x1);
		toPoint.setY(item.y1);
		
		// Orders the two ends into a bounding box, for example (5,8) and (2,3) give x 2..5 and y
		// 3..8. A horizontal or vertical transect gives an envelope of zero height or zero width.
		xMin = item.x0<item.x1?item.x0:item.x1;
		xMax = item.x0<item.x1?item.x1:item.x0;
		yMin = item.y0<item.y1?item.y0:item.y1;
		yMax = item.y0<item.y1?item.y1:item.y0;
		
		env.setXMin(xMin);
		env.setXMax(xMax);
		env.setYMin(yMin);
		env.setYMax(yMax);
		
		// setupMapView must run before identify, because identify reads the layer descriptions and
		// the map area that it stores in mapDescription.
		layerIDs = this.getNetLayerIds();
		setupMapView(env);
		
		// A 200 by 200 pixel display at 96 dpi gives identify the scale for its tolerance of 2.
		ImageDisplay maxDisplay = new ImageDisplay();  
		maxDisplay.setWidth(200);  
		maxDisplay.setHeight(200);  
		maxDisplay.setDeviceResolution(96);
		
		IMapServerIdentifyResults mResults=mapServer.identify(mapDescription, maxDisplay, env, 2, -1, layerIDs);//管网点中没有平管点，查询线图层即可
		if (mResults == null) {
			return null;
		}
		
		IEnvelope results_Envelope = env;
		
		String roadName="";
		// The road name is the ROAD_NAME value of the first road feature that the cursor returns
		// intersecting the envelope. It stays an empty string when there is no road layer or no
		// such feature.
		layerid_line = findRoadLayerId();
		if (layerid_line>=0) {
			FeatureLayer roadFeatureLayer = (FeatureLayer)mapServer.getLayer(mapServer.getDefaultMapName(), layerid_line);
			IFeatureClass roadFeatureClass = roadFeatureLayer.getFeatureClass();
			SpatialFilter sf = new SpatialFilter();
			sf.setGeometryByRef(results_Envelope);
			sf.setSpatialRel(esriSpatialRelEnum.esriSpatialRelIntersects);
			sf.setGeometryField(roadFeatureClass.getShapeFieldName());
			IFeatureCursor fCursor = roadFeatureClass.search(sf, true);
			
		    int fn = roadFeatureClass.findField("ROAD_NAME");
		    IFeature roadFeature = fCursor.nextFeature();
		    if (roadFeature != null)
		    {
		    	roadName=(String) roadFeature.getValue(fn);
		    }
		    // The cursor is released once its single feature has been read.
		    Cleaner.release(fCursor);

		}
		

		TransectResponse response = new TransectResponse();
		for (int i = 0; i < mResults.getCount(); i++)
		{
			IMapServerIdentifyResult mResult = mResults.getElement(i);
	
			// The cast to Polyline relies on identify searching only the layers from
			// getNetLayerIds.
			Polyline pLine = (Polyline) mResult.getShape();
			int layerid_cur = mResult.getLayerID();
			IFeatureLayer curEditfeLayer=getFeatureLayer(layerid_cur);
			INetElements netElements=null;
			INetTopologyProxy netTopologyProxy=null;
			DbMetaInfo curDbInfo=findMetaInfoByLayerId(layerid_cur);
			NetWorkAnalyse netWorkAnalyse = null;
			// When NetWorkAnalyse cannot be built, netElements and netTopologyProxy are set up
			// instead, from the cache or from the first geometric network of the layer's feature
			// dataset. The junction lookup below tests netWorkAnalyse for null to choose between
			// the two.
			try {
				netWorkAnalyse=new NetWorkAnalyse(mapServer, dbMetaSet, curEditfeLayer.getFeatureClass());	
			} catch (Exception e) {
				if(netElementsCache.containsKey(layerid_cur)){
					netElements=netElementsCache.get(layerid_cur);
				}else{
					IFeatureClass featureClass_cur = getFeatureLayer(layerid_cur).getFeatureClass();
					IFeatureDataset featureDataset =featureClass_cur.getFeatureDataset();
					INetworkCollection localNetworkCollection = new INetworkCollectionProxy(featureDataset);
					IGeometricNetwork localIGeometricNetwork = localNetworkCollection.getGeometricNetwork(0);
					INetwork inetwork=localIGeometricNetwork.getNetwork();
					netElements = new INetElementsProxy(inetwork);
				}

				netTopologyProxy = new INetTopologyProxy(netElements);
			}
			// Stays 0 unless an objectid property is present; the junction lookup uses it as the
			// edge feature id.
			int edgeFeatureId=0;
			// rLine is the transect itself, running from the first input point to the second.
			Polyline rLine = new Polyline();
			rLine.setFromPoint(fromPoint);
			rLine.setToPoint(toPoint);

			ITopologicalOperator pTopOperator = (ITopologicalOperator) pLine;
			
			double startPointElevation=0.0,endPointElevation=0.0,startPointDepth=0.0,endPointDepth=0.0;
			double spkdiam=0.0, epkdiam=0.0;
			List<AttributeValue> list_atrr = new ArrayList<AttributeValue>();  
			IPropertySet pSet = mResult.getProperties();
			Object[] pName = null;
			Object[] pValue = null;
			if (pSet.getCount() > 0)
			{
				pName = new Object[1];
				pValue = new Object[1];
				pSet.getAllProperties(pName, pValue);
			}
			
			// getAllProperties fills each one-element array with an array, so the names and values
			// sit at index 0. A result without properties has neither.
			Object[] pn = pName == null ? null : (Object[]) pName[0];
			Object[] pv = pValue == null ? null : (Object[]) pValue[0];
			int attributecount = pSet.getCount();
			for (int j = 0; j < attributecount; j++)
			{
				String name = (String) pn[j];
				String value = (String) pv[j];
				String aliasName = getFieldAliasName(name, curEditfeLayer);
				// objectid is matched case-insensitively, and its value must parse as an integer
				// or Integer.valueOf throws out of transect.
				if (name.equalsIgnoreCase("objectid")){
					edgeFeatureId=Integer.valueOf(value);
				}
				list_atrr.add(new AttributeValue(name, value));
				
				// A single number goes into both spkdiam and epkdiam, for example "300" gives 300
				// and 300. An "a*b" value splits in two, for example "400*300" gives 400 and
				// 300. Any other split count gives 0 for both, but a non-numeric part in an "a*b"
				// value propagates out of transect.
				if (aliasName.equals(strGJH)) {
					String strDiame=value;
					try {
						double pipeDiame=Double.parseDouble(strDiame);
						spkdiam=pipeDiame;
						epkdiam=pipeDiame;
					} catch (Exception e) {
						String[] strs=strDiame.split("\\*");
						if (strs.length==2) {
							spkdiam=Double.parseDouble(strs[0]);
							epkdiam=Double.parseDouble(strs[1]);
						}else {
							spkdiam=0.0;
							epkdiam=0.0;
						}
					}
				}
				// On pipe layers the four pointPara aliases supply the line's own end values, and
				// an unparsable value becomes 0.
				if (isPipeNetLayer(layerid_cur)) {
					if (aliasName.equals(pointPara[2])) {
						try {
							startPointElevation=Double.parseDouble(value);
						} catch (Exception e) {
							startPointElevation=0.0;
						}
					}else if(aliasName.equals(pointPara[3])){
						try {
							endPointElevation=Double.parseDouble(value);
						} catch (Exception e) {
							endPointElevation=0.0;
						}
					}else if(aliasName.equals(pointPara[0])){
						try {
							startPointDepth=Double.parseDouble(value);
						} catch (Exception e) {
							startPointDepth=0.0;
						}
					}else if(aliasName.equals(pointPara[1])){
						try {
							endPointDepth=Double.parseDouble(value);
						} catch (Exception e) {
							endPointDepth=0.0;
						}
					}
				}
			}
			
			// Copies the identified line's vertices into a single-path geometry that every result
			// for this line reuses.
			List<Path> list_ComGeo = new ArrayList<Path>();  
			Path pathTmp = new Path();
			List<com.zenbetia.geometry.Point> geoPointList = new ArrayList<com.zenbetia.geometry.Point>();
			IPointCollection pCol = (IPointCollection) pLine;
			for (int k = 0; k < pCol.getPointCount(); k++)
			{
				IPoint pP = pCol.getPoint(k);
				com.zenbetia.geometry.Point gpoint=new com.zenbetia.geometry.Point();
				gpoint.setX(pP.getX());
				gpoint.setY(pP.getY());
				geoPointList.add(gpoint);
			}	
			pathTmp.setPointArray(geoPointList);
			list_ComGeo.add(pathTmp);
			
			pTopOperator = (ITopologicalOperator) pLine;
			// Intersecting the identified line with the transect gives the crossing points, and
			// each point produces one result below.
			IPointCollection pCol_ins = (IPointCollection) pTopOperator.intersect(rLine, 1);
			for (int m = 0; m < pCol_ins.getPointCount(); m++)
			{
				IPoint pP2s = pCol_ins.getPoint(m);
				int[] toEID=new int[1];
				int[] fromEID=new int[1];
				int[] junctionEID=new int[1];
				int[] fcClassID=new int[1];
				int[] featureID=new int[1];
				double[] gcgd = new double[1];
				double[] depth =new double[1];
				
				if (isPipeNetLayer(layerid_cur)) {
					// The first and last vertices are used as the interpolation ends, even when
					// the line has more vertices.
					IPoint p1=pCol.getPoint(0);
					IPoint p2=pCol.getPoint(pCol.getPointCount()-1);
					interpolateValues(p1, p2, pP2s, startPointElevation, endPointElevation, startPointDepth, endPointDepth, gcgd, depth);
				}else {
					IFeature spFeature = null;
					IFeature epFeature = null;
					
					// Walks from the edge element to its from and to junction elements, then loads
					// each junction feature by its class id and OBJECTID. fcClassID and featureID
					// are reused for both lookups.
					if (netWorkAnalyse==null) {
						int edgeEID=netElements.getEID(curEditfeLayer.getFeatureClass().getFeatureClassID(), edgeFeatureId, 0, esriElementType.esriETEdge);
						netTopologyProxy.getFromToJunctionEIDs(edgeEID , fromEID, toEID);
						netElements.queryIDs(fromEID[0], esriElementType.esriETJunction, fcClassID, featureID, junctionEID);
						String whereText_spf="OBJECTID="+featureID[0];
						spFeature = queryFeatureByWhere(fcClassID[0], whereText_spf);
						
						netElements.queryIDs(toEID[0], esriElementType.esriETJunction, fcClassID, featureID, junctionEID);
						String whereText_epf="OBJECTID="+featureID[0];
						epFeature = queryFeatureByWhere(fcClassID[0], whereText_epf);
					}else {
						IFeature[] spFeatures=new IFeature[1];
						IFeature[] epFeatures=new IFeature[1];
						netWorkAnalyse.getFromToJunctionFeatures(edgeFeatureId, spFeatures, epFeatures);
						spFeature=spFeatures[0];
						epFeature=epFeatures[0];
					}

					// Both junction features must be point-shaped, because
					// interpolateFromEndpoints reads their fields and casts their shapes to
					// IPoint. When either is missing, elevation and depth stay 0.
					if (spFeature != null && epFeature != null)
						interpolateFromEndpoints(spFeature, epFeature, pP2s, strGCH, strFHH, gcgd, depth);
				}
				
				// netName and code come from the metadata entry for the layer, so transect fails
				// with a null entry for an identified layer that dbMetaSet does not list.
				TransectResponse.ResultInfo rInfo = new TransectResponse.ResultInfo();
				rInfo.layerName = curEditfeLayer.getName();
				rInfo.layerId=layerid_cur;
				rInfo.netName=curDbInfo.getDescripe();
				rInfo.code=curDbInfo.getCode();
				com.zenbetia.geometry.Polyline pLine_ing = new com.zenbetia.geometry.Polyline();
				pLine_ing.setPaths(list_ComGeo);
				rInfo.geometry =pLine_ing;
				rInfo.attributes =list_atrr;
				rInfo.x = pP2s.getX();
				rInfo.y = pP2s.getY();
				rInfo.depth=depth[0];
				rInfo.diam0=spkdiam;
				rInfo.diam1=epkdiam;
				rInfo.groundEleva=gcgd[0];
				rInfo.roadName=roadName;
				response.results.add(rInfo);
			}
	
		}
		return response;
	}
	
	/**
	 * Matches the field name case-insensitively and returns that field's alias. It returns the
	 * name itself when the layer has no such field, so a later alias comparison in transect simply
	 * fails to match.
	 */
	private static String getFieldAliasName(String name, IFeatureLayer ifeLayer) throws AutomationException, IOException
	{
		String aliasName = name;	
		IFeatureClass featureClass = ifeLayer.getFeatureClass();
		IFields fields = featureClass.getFields();
		int fCount = fields.getFieldCount();
		for (int i = 0; i < fCount; i++)
		{
			IField ifield = fields.getField(i);
			if (ifield.getName().equalsIgnoreCase(name))
			{
				aliasName = fields.getField(i).getAliasName();
				return aliasName;
			}
		}

		return aliasName;
	}
	
	/**
	 * The first metadata entry that lists the layer decides the result. It is true only when that
	 * entry's code occurs as a substring of "WS,YS,PS", and a layer listed nowhere gives false.
	 */
	private boolean isPipeNetLayer(int layerid) {
		List<DbMetaInfo> metaLists=dbMetaSet.getListDbMetaInfo();
		int i;
		String code;
		for (int j = 0; j < metaLists.size(); j++) {
			List<DbMetaNetFeature> netFeatures=metaLists.get(j).getNet();
			for (i = 0; i < netFeatures.size(); i++) {
				if (netFeatures.get(i).getLayerid()==layerid) {
					code=metaLists.get(j).getCode();
					if ("WS,YS,PS".contains(code)) 
						return true;
					else 
						return false;
				}
			}		
		}
		return false;
	}
	/**
	 * Returns the first entry whose net features include the layer id, or null when none does.
	 */
	private DbMetaInfo findMetaInfoByLayerId(int layerid) {
		List<DbMetaInfo> metaLists=dbMetaSet.getListDbMetaInfo();
		int i;
		for (int j = 0; j < metaLists.size(); j++) {
			List<DbMetaNetFeature> netFeatures=metaLists.get(j).getNet();
			for (i = 0; i < netFeatures.size(); i++) {
				if (netFeatures.get(i).getLayerid()==layerid) {
					return metaLists.get(j);
				}
			}
		}
		return null;
	}
	private IFeatureLayer getFeatureLayer(int layerid) throws AutomationException, IOException {
		return (IFeatureLayer)mapServer.getLayer(mapServer.getDefaultMapName(), layerid);
	}
	/**
	 * Searches the map's feature layers for the one whose feature class id equals fcClass and
	 * returns the first feature matching the where clause. Only the first matching layer is
	 * queried. Returns null when no layer has that class or no row matches.
	 */
	private IFeature queryFeatureByWhere(int fcClass, String queryText) throws IOException, AutomationException {
		IFeature result=null;
		IMapLayerInfos mLayerInfos=mapServerInfo.getMapLayerInfos();
		for(int i=0;i<mLayerInfos.getCount();i++){
			IMapLayerInfo tmpLayer=mLayerInfos.getElement(i);
			if (tmpLayer.isFeatureLayer()) {
				IFeatureLayer iLayer=(FeatureLayer) mapServer.getLayer(mapServer.getDefaultMapName(), tmpLayer.getID());
				if(iLayer.getFeatureClass().getFeatureClassID()==fcClass){
					IQueryFilter queryFilter = new QueryFilter();
			 		queryFilter.setWhereClause(queryText);
			 		IFeatureCursor fCursor = iLayer.getFeatureClass().search(queryFilter, true);
			 		result=fCursor.nextFeature();
			 		Cleaner.release(fCursor);
			 		break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads elevation (strGCH) and depth (strFHH) from each junction feature by case-insensitive
	 * alias, using 0 for a missing or unparsable value. If several fields share an alias, the last
	 * one wins. The junction shapes become the interpolation ends.
	 */
	private static void interpolateFromEndpoints(IFeature spFeature, IFeature epFeature, IPoint pP2s, String strGCH, String strFHH, double[] gcgd, double[] fhgd) throws IOException, AutomationException {
		double spElevation=0;
		double epElevation=0;
		double spDepth=0;
		double epDepth=0;
		String  aliasName;
		IFields p_Fields = spFeature.getFields();
		for (int k = 0; k < p_Fields.getFieldCount(); k++) {
			aliasName = p_Fields.getField(k).getAliasName();
			if (aliasName.equalsIgnoreCase(strGCH)) {
				try {
					spElevation=Double.parseDouble(spFeature.getValue(k).toString());
				} catch (Exception e) {
					spElevation=0.0;
				}
				
			}
			if (aliasName.equalsIgnoreCase(strFHH)) {
				try {
					spDepth=Double.parseDouble(spFeature.getValue(k).toString());
				} catch (Exception e) {
					spDepth=0.0;
				}
				
			}		
		}
		IPoint p1=(IPoint) spFeature.getShape();
		p_Fields = epFeature.getFields();
		for (int k = 0; k < p_Fields.getFieldCount(); k++) {
			aliasName = p_Fields.getField(k).getAliasName();
			if (aliasName.equalsIgnoreCase(strGCH)) {
				try {
					epElevation=Double.parseDouble(epFeature.getValue(k).toString());
				} catch (Exception e) {
					epElevation=0.0;
				}
			}
			if (aliasName.equalsIgnoreCase(strFHH)) {
				try {
					epDepth=Double.parseDouble(epFeature.getValue(k).toString());
				} catch (Exception e) {
					epDepth=0.0;
				}		
			}
		}
		IPoint p2=(IPoint) epFeature.getShape();
		interpolateValues(p1, p2, pP2s, spElevation, epElevation, spDepth, epDepth, gcgd, fhgd);
	}

	// Linear interpolation along X between the two end points for ground elevation and depth
	private static void interpolateValues(IPoint p1, IPoint p2, IPoint pp2, double spElevation,
			double epElevation, double spDepth, double epDepth, double[] gcgd, double[] fhgd)
			throws IOException, AutomationException {
		
		// Elevation changes linearly from start to end in proportion to X distance. With p1.x=0,
		// p2.x=10, a crossing at x=4, a start of 20 and an end of 10, the result is 20-0.4*10=16.
		// Equal X at both ends avoids a division by zero and returns the start value.
		if (p2.getX()-p1.getX() == 0)
		{
			gcgd[0]=spElevation;			
		}else {
			double xLen1 = pp2.getX() - p1.getX();	
			double xLen2 = p2.getX() - p1.getX();
			gcgd[0]=spElevation-((xLen1/xLen2)*(spElevation-epElevation));
		}
		
		
		// Depth uses the same ratio measured from the start side: a start of 1.0, an end of 2.0
		// and a ratio of 0.4 give 1.4. The product test also returns the start value when the two
		// depths are equal, which matches what the formula would give.
		if ((p2.getX()-p1.getX())*(epDepth-spDepth)==0) {
			fhgd[0]= spDepth;
		}else {
			double xLen1 = pp2.getX() - p1.getX();	
			double xLen2 = p2.getX() - p1.getX();	
			
			fhgd[0]=(xLen1/xLen2)*(epDepth-spDepth)+spDepth;
		}
		
	}
	
	/**
	 * Returns the layer id of the last entry whose code is ROADLINE, compared case-insensitively,
	 * or -1 when there is none.
	 */
	private int findRoadLayerId() {
		int roadLayer=-1;
		List<DbMetaInfo> metaLists=dbMetaSet.getListDbMetaInfo();
		int i;
		for (i = 0; i < metaLists.size(); i++) {
			if(metaLists.get(i).getCode().equalsIgnoreCase("ROADLINE")){
				roadLayer=metaLists.get(i).getLayerid();
			}
		}
		return roadLayer;
	}
	
	/**
	 * Collects the layer id of every net feature with geo_type 2 across all metadata entries.
	 * transect passes these ids to identify and casts each result shape to Polyline.
	 */
	private ILongArray getNetLayerIds() throws UnknownHostException, IOException {
		ILongArray pLongIDs = new LongArray();
		List<DbMetaInfo> metaLists=dbMetaSet.getListDbMetaInfo();
		int i,j;
		for (i = 0; i < metaLists.size(); i++) {
			DbMetaInfo iDbMetaInfo=metaLists.get(i);
			List<DbMetaNetFeature> feaList=iDbMetaInfo.getNet();
			for (j = 0; j < feaList.size(); j++) {				
				if (feaList.get(j).getGeo_type()==2) {
					pLongIDs.add(feaList.get(j).getLayerid());
				}

			}
			
		}
		return pLongIDs;
	}
	
	/**
	 * Rewrites each export layer's description in place. It sets visibility from the layer's
	 * default, applies the definition expression when one is set, and turns on geometry in results
	 * so identify returns shapes. The descriptions then replace those held in mapDescription.
	 */
	private void setupMapView(IEnvelope pCutEnv) throws AutomationException, IOException  {
		
		LayerDescriptions descriptions = new LayerDescriptions();
		for (ExportLayer layer : exportLayers) {	
			ILayerDescription des = layer.layerDescription;
			des.setVisible(layer.defaultVisibility);
			if (layer.Expression != null)
				des.setDefinitionExpression(layer.Expression);
			ILayerResultOptions LayerResultOptions = ((LayerDescription) des).getLayerResultOptions();
			if (LayerResultOptions == null) {
				LayerResultOptions = new LayerResultOptions();
				((LayerDescription) des).setLayerResultOptionsByRef(LayerResultOptions);
			}
			
			LayerResultOptions.setIncludeGeometry(true);
			descriptions.add(des);
		}
		mapDescription.setLayerDescriptions(descriptions);
		
		MapExtent mExtent = new MapExtent();
		IEnvelope pEnv= new Envelope();
		pEnv.setXMin(pCutEnv.getXMin());
		pEnv.setXMax(pCutEnv.getXMax());
		pEnv.setYMin(pCutEnv.getYMin());
		pEnv.setYMax(pCutEnv.getYMax());   

		// The map area becomes the transect's bounding box, which limits identify to that area.
		mExtent.setExtent(pCutEnv);
		mapDescription.setMapArea(mExtent);
		
	}
}
