/*
 * Finds what a pipe burst affects in a networked pipe map served through ArcGIS. Starting from a
 * burst pipe, given by layer and object id or found from a clicked point, it floods through
 * connected pipes until it meets switch-class junctions, which become the valves to close. It then
 * traces outward from each valve to nodes of user classes and returns the burst pipe, valves,
 * users, affected pipes and a convex polygon around them. accidentSearch walks the geometric
 * network by element ids, while accidentSearch_local builds an adjacency map from pipe attributes
 * inside a buffer and walks that instead. Both fill shared instance lists, which each call clears
 * first, and both must resolve metadata and class ids before tracing.
 */
package com.zenbetia.analyse.arcgis;

import com.zenbetia.define.analyse.enumBaseProp;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.common.DbMetaSet;
import com.zenbetia.define.map.ExportLayer;
import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.define.server.option.AccidentOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.response.AccidentResponse;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.define.server.response.IdentifyResponse.ResultInfo;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.geometry.Ring;
import com.zenbetia.server.MapServerUtil;
import com.esri.arcgis.carto.FeatureLayer;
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
import com.esri.arcgis.geodatabase.IFeatureWorkspaceProxy;
import com.esri.arcgis.geodatabase.IFields;
import com.esri.arcgis.geodatabase.IGeometricNetwork;
import com.esri.arcgis.geodatabase.INetElements;
import com.esri.arcgis.geodatabase.INetElementsProxy;
import com.esri.arcgis.geodatabase.INetTopologyProxy;
import com.esri.arcgis.geodatabase.INetwork;
import com.esri.arcgis.geodatabase.INetworkCollectionProxy;
import com.esri.arcgis.geodatabase.IQueryFilter;
import com.esri.arcgis.geodatabase.QueryFilter;
import com.esri.arcgis.geodatabase.SpatialFilter;
import com.esri.arcgis.geodatabase.esriElementType;
import com.esri.arcgis.geometry.Envelope;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.Cleaner;
import com.esri.arcgis.system.ILongArray;
import com.esri.arcgis.system.LongArray;
import com.esri.schemas.arcgis._10.HttpException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * One instance holds the map server handles plus per-search lists; every public search clears
 * those lists first, so each call's results replace the previous call's results.
 */
public class AccidentAnaly {
	//查询爆管点buffer范围
	private double bufferDistance = 1500;
	
	private MapServer mapServer;
	private IMapServerInfo mapServerInfo;
	private IGeometricNetwork geometricNetwork = null;
	private DbMetaSet metaSet = null;
	private List<ExportLayer> exportLayers = null;
	/**
	 * Default map description fetched once in the constructor; buildEnvelopeAt, searchFeatures and
	 * queryPipeArea overwrite its map area (and buildEnvelopeAt its layer descriptions), and
	 * identifyAt passes it to identify.
	 */
	private MapDescription mapDescription = null;
	/**
	 * Replaced on every search by findMetaInfoByLayer; loadClassIds selects metadata entries whose
	 * code equals this entry's code.
	 */
	private DbMetaInfo currentMetaInfo = new DbMetaInfo();
	private boolean searched = false;

	// 存储分析图层的邻接关系
	private HashMap<Integer, ArrayList<HashMap<String, Integer>>> adjacencyMap = new HashMap<>();
	/** 不追踪的ecityID */
	private ArrayList<Integer> excludedEids = new ArrayList<Integer>();
	/**
	 * Edges already explored by searchDownstream; accidentSearch resets it before each valve so
	 * one valve's walk does not hide edges from the next.
	 */
	private ArrayList<Integer> visitedEdges = new ArrayList<Integer>();
	private ArrayList<Integer> tracePath = new ArrayList<Integer>();	//递归搜索路径
	/** 搜索到的与爆管管段关联的阀门 */
	public ArrayList<Integer> valves = new ArrayList<Integer>();
	/** 搜索到的爆管管段 */
	public ArrayList<Integer> pipes = new ArrayList<Integer>();
	/** 搜索到的local阀门 */
	public ArrayList<HashMap<String, Integer>> valves_local = new ArrayList<HashMap<String, Integer>>();
	/** 等待通知的用户 HashMap\<ecityID, classID\> */
	public ArrayList<HashMap<String, Integer>> users = new ArrayList<HashMap<String, Integer>>();
	/** 爆管影响区域 */
	public Geometry areaPolygon = new Polygon();

	/**
	 * If fetching the default map description fails, the exception is printed and mapDescription
	 * stays null, so later identify and extent calls depend on it having succeeded.
	 */
	public AccidentAnaly(MapServer mapServer, IMapServerInfo mapServerInfo, DbMetaSet metaSet, List<ExportLayer> exportLayers) {
		try {
			this.mapServer = mapServer;
			this.mapServerInfo = mapServerInfo;
			this.metaSet = metaSet;
			this.exportLayers = exportLayers;
			this.mapDescription = (MapDescription) this.mapServerInfo.getDefaultMapDescription();
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public AccidentResponse accidentSearch(AccidentOption option) {
		AccidentResponse response = new AccidentResponse();
		String geometry = option.geometry;
		// These parses run before the try, so a non-numeric layerId or objectId raises
		// NumberFormatException straight to the caller instead of becoming an HttpException.
		Integer layerId = option.layerId == null ? null : Integer.valueOf(option.layerId);
		Integer objectId = option.objectId == null ? null : Integer.valueOf(option.objectId);
		// Only parseValveNodes refills excludedEids, so without valveNods every switch junction
		// met counts as a valve.
		this.excludedEids.clear();
		clearSearchState();
		
		try {
			if(layerId == null || objectId == null) {
				if(geometry == null) {
					response.errmsg = "爆管点几何信息和爆管的管段信息为空。";
					return response;
				}
				// identifyAt returns "layerId,objectId" for the first hit or an empty string; for
				// example "3,1024" gives layerId 3 and objectId 1024 below.
				String divideidentifyAt= identifyAt(geometry);
				if(divideidentifyAt.equals("")){
					response.errmsg = "设置爆管点失败，爆管点附近没有管段！";
					return response;
				} else { 	
					layerId = Integer.parseInt(divideidentifyAt.split(",")[0]);
					objectId = Integer.parseInt(divideidentifyAt.split(",")[1]);
				}
			}
			// 点选时图层在此才确定，元数据和关断类在其后读取
			this.currentMetaInfo = this.findMetaInfoByLayer(layerId);
			this.searched = false;
			// Must follow findMetaInfoByLayer, because loadClassIds reads currentMetaInfo's code
			// to pick the switch, user and stop classes.
			loadClassIds();
			
			FeatureLayer featureLayer = (FeatureLayer) this.mapServer.getLayer(this.mapServer.getDefaultMapName(), layerId);
			IFeatureClass ifc = featureLayer.getFeatureClass();
			
			// The network comes from the burst pipe's feature dataset, and only its first
			// geometric network (index 0) is used.
			IFeatureDataset ifd = ifc.getFeatureDataset();
			IFeatureWorkspaceProxy ifwsp = new IFeatureWorkspaceProxy(ifd.getWorkspace());
			INetworkCollectionProxy insnetp = new INetworkCollectionProxy(ifd);
			IGeometricNetwork netWork = insnetp.getGeometricNetwork(0);
			this.geometricNetwork = netWork;
			INetwork iNetwork = netWork.getNetwork();
			INetElementsProxy iElementsp = new INetElementsProxy(iNetwork);
			INetTopologyProxy iTopologyp = new INetTopologyProxy(iElementsp);
			int classID = ifc.getFeatureClassID();
			// Maps the pipe's feature class id and object id (sub id 0) to its edge element id,
			// the unit that expandPipe and the topology calls work in.
			int eid = iElementsp.getEID(classID, objectId, 0, esriElementType.esriETEdge);
			
			// valveNods lists junctions to ignore as valves, as comma-separated "layerId:objectId"
			// pairs.
			if(option.valveNods != null && ! option.valveNods.equals("")) {			
				parseValveNodes(iElementsp, option.valveNods);
			}

			// Passing -1 as the previous junction lets both end junctions of the burst edge be
			// explored, since no junction is excluded on the first step.
			expandPipe(-1, eid, iTopologyp, iElementsp);
		
			
			// drop valves from which no stop node can be reached
			if(option.isExact){
				for(int i = 0 ;i < valves.size();i++){
					// A fresh visited list per valve lets each valve's downstream walk revisit
					// edges that an earlier valve's walk used.
					visitedEdges = new ArrayList<Integer>();
					if(!searchDownstream(valves.get(i),iTopologyp,iElementsp)){
						// After removal the next valve shifts into index i, so i is decremented to
						// test it on the next pass; for valves [a,b,c] with b failing, c is
						// checked at index 1.
						valves.remove(i);
						i--;
					}
				}
			}
			
			response.currEle = new IdentifyResponse();
			// pipes.get(0) is the burst edge itself, because expandPipe adds its starting edge
			// before exploring anything else.
			ResultInfo resultinfo = this.buildResultInfo(pipes.get(0), iElementsp, "1");
			response.currEle.results.add(resultinfo);	
			
			response.valves = new IdentifyResponse();
			for(int i = 0; i < this.valves.size(); i++){
				resultinfo = this.buildResultInfo(valves.get(i), iElementsp, "0");
				response.valves.results.add(resultinfo);
			}
			// Must run before the closeLines and hull steps: tracing users appends the pipes on
			// each valve-to-user path to pipes, and those steps read pipes afterwards.
			this.queryPipeArea(iTopologyp,iElementsp, layerId, classID, response.valves.results);
			
			
			response.users = new IdentifyResponse();
			// users was filled during queryPipeArea, grouped here by class for the response.
			response.users.results = this.buildValveResults(this.users);
			response.closeLines = new IdentifyResponse();
			// Every entry of pipes, including pipes added on user paths, is reported as a line to
			// close, with basic type "1" for edges.
			for (int i = 0; i < pipes.size(); i++) {
				resultinfo = this.buildResultInfo(pipes.get(i), iElementsp, "1");
				response.closeLines.results.add(resultinfo);
			}
			

			if(pipes.size() > 0){
				ArrayList<Point> result = new ArrayList<Point>();
				// The hull is built from the features of every distinct end junction of the pipes
				// in the list, not from pipe vertices.
				ArrayList<Point> junctionPoints = this.collectJunctionPoints(iTopologyp, iElementsp);
				GrahamScan gra = new GrahamScan(junctionPoints);
				ArrayList<Point> result1 = gra.points;
				//闭合形状
				result1.add(result1.get(0));
				
				// The ring already ends with its first point repeated, so it forms a closed
				// polygon boundary.
				ArrayList<Ring> ringlist = new ArrayList<Ring>();
				Ring ring = new Ring();
				ring.setPointArray(result1);
				ringlist.add(ring);
				((Polygon)areaPolygon).setRings(ringlist);
				
				// The polygon takes the spatial reference of the first junction point, on the
				// assumption that all junctions share it.
				SpatialReference sr = junctionPoints.get(0).getSpatialReference();
				 ((Polygon)areaPolygon).setSpatialReference(sr);
				response.closearea = this.areaPolygon;		
			}else {
				// An empty pipe list ends the call with only an error message and no close area.
				response.errmsg = "没有搜索到关联阀门！";
				return response;
			}			
		} catch (AutomationException e) {
			// Network and server failures are rethrown as HttpException with the run-error code
			// and the original message.
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
		} catch (IOException e) {
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
		}
		return response;
	}	
	
	/** Empties the per-call tracing state that both searches append to. */
	private void clearSearchState() {
		this.pipes.clear();
		this.valves.clear();
		this.valves_local.clear();
		this.users.clear();
		this.adjacencyMap.clear();
		// pipeRecords is cleared too, because queryPipeArea appends to it on every network search.
		this.pipeRecords.clear();
	}

	//邻接表法查询
	public AccidentResponse accidentSearch_local(AccidentOption option) {
		// Same input handling as accidentSearch, but tracing runs over an in-memory adjacency map
		// of nearby pipes keyed by end-node ecityid, so pipes holds object ids here rather than
		// edge element ids.
		AccidentResponse response = new AccidentResponse();
		String geometry = option.geometry;
		Integer layerId = option.layerId == null ? null : Integer.valueOf(option.layerId);
		Integer objectId = option.objectId == null ? null : Integer.valueOf(option.objectId);
	
		//网络追踪数据结构清空
		this.excludedEids.clear();
		clearSearchState();
		
		try {		
            // With no layer and object id, the clicked point is turned into a pipe by identifyAt,
            // exactly as in accidentSearch.
            if(layerId == null || objectId == null) {
				if(geometry == null) {
					response.errmsg = "爆管点几何信息和爆管的管段信息为空。";
					return response;
				}
				String divideidentifyAt= identifyAt(geometry);
				if(divideidentifyAt.equals("")){
					response.errmsg = "设置爆管点失败，爆管点附近没有管段！";
					return response;
				} else { 	
					layerId = Integer.parseInt(divideidentifyAt.split(",")[0]);
					objectId = Integer.parseInt(divideidentifyAt.split(",")[1]);
				}
			}
			// 点选时图层在此才确定，元数据和关断类在其后读取
			this.currentMetaInfo = this.findMetaInfoByLayer(layerId);
			this.searched = false;
			loadClassIds();
		
			//将附近管段信息存入HashMap中
			FeatureLayer featureLayer = (FeatureLayer) this.mapServer.getLayer(this.mapServer.getDefaultMapName(), layerId);
			IFeatureClass ifc = featureLayer.getFeatureClass();
			IFeature feature = ifc.getFeature(objectId);
			IFields fields = feature.getFields();
			// The burst pipe's own record uses the same keys as the adjacency map entries, so
			// expandPipeRecord can treat it like any neighbour.
			HashMap<String, Integer> hm = new HashMap<String, Integer>();
			hm.put("objectid", Integer.parseInt(feature.getValue(fields.findField("objectid")).toString()));
			hm.put("ecityid", Integer.parseInt(feature.getValue(fields.findField("ecityid")).toString()));
			hm.put("fromclassid", Integer.parseInt(feature.getValue(fields.findField("fromminor")).toString()));
			hm.put("toclassid", Integer.parseInt(feature.getValue(fields.findField("tominor")).toString()));
			hm.put("fromid", Integer.parseInt(feature.getValue(fields.findField("fromid")).toString()));
			hm.put("toid", Integer.parseInt(feature.getValue(fields.findField("toid")).toString()));
			// With bufferDistance 1500 the query envelope is the pipe's envelope grown by 1500 map
			// units in meters, 1.5 in kilometers or about 0.0135 in decimal degrees on every side;
			// pipes beyond it are absent from the adjacency map.
			IFeatureCursor ifcursor = searchFeatures(feature.getShape().getEnvelope(), 
					this.bufferDistance, layerId, false, "objectid,ecityid,fromminor,tominor,fromid,toid");
			IFeature ife = ifcursor.nextFeature();
			IFields fields_ucs = ife.getFields();
			
			while (ife != null) {	
				int fromid = Integer.parseInt(ife.getValue(fields_ucs.findField("fromid")).toString());
				int toid = Integer.parseInt(ife.getValue(fields_ucs.findField("toid")).toString());
				// Pipes with a zero or negative end id are left out of the adjacency map.
				if(fromid > 0 && toid > 0) {
					HashMap<String, Integer> hm_ucs = new HashMap<String, Integer>();
					hm_ucs.put("objectid", Integer.parseInt(ife.getValue(fields_ucs.findField("objectid")).toString()));
					hm_ucs.put("ecityid", Integer.parseInt((String) ife.getValue(fields_ucs.findField("ecityid"))));
					hm_ucs.put("fromclassid", Integer.parseInt(ife.getValue(fields_ucs.findField("fromminor")).toString()));
					hm_ucs.put("toclassid", Integer.parseInt(ife.getValue(fields_ucs.findField("tominor")).toString()));
					hm_ucs.put("fromid", fromid);
					hm_ucs.put("toid", toid);
					
					// Each pipe is listed under both of its end-node ids, so a walk arriving at
					// either node sees it; a pipe from node 10 to node 11 appears in
					// adjacencyMap[10] and adjacencyMap[11].
					if (!this.adjacencyMap.containsKey(fromid)) {
						ArrayList<HashMap<String, Integer>> fromArr = new ArrayList<HashMap<String,Integer>>();
						fromArr.add(hm_ucs);
						this.adjacencyMap.put(fromid, fromArr);
					} else {
						this.adjacencyMap.get(fromid).add(hm_ucs);
					}
					
					if (!this.adjacencyMap.containsKey(toid)) {
						ArrayList<HashMap<String, Integer>> toArr = new ArrayList<HashMap<String,Integer>>();
						toArr.add(hm_ucs);
						this.adjacencyMap.put(toid, toArr);
					} else {
						this.adjacencyMap.get(toid).add(hm_ucs);
					}
				}
				ife = ifcursor.nextFeature();
			}
			// The cursor is a COM object and is released explicitly once the scan ends.
			Cleaner.release(ifcursor);
			
			// -1 as the previous node lets both ends of the burst pipe be explored.
			expandPipeRecord(-1, hm);
			
			ResultInfo resultinfo = new ResultInfo(); 
			response.currEle = new IdentifyResponse();
			// ilayerinfo is reset to null after each non-matching entry, so after the loop it
			// holds the entry whose id equals layerId, or null when none matches.
			IMapLayerInfo ilayerinfo = null;
			IMapLayerInfos ilayerinfos = this.mapServerInfo.getMapLayerInfos();
			for (int j = 0; j < ilayerinfos.getCount(); j++) {
				ilayerinfo = ilayerinfos.getElement(j);
				if (ilayerinfo.getID() == layerId) {
					break;
				}
				ilayerinfo = null;
			}
			resultinfo.layerId = layerId;
			resultinfo.layerName = featureLayer.getName();
			resultinfo.displayFieldName = ilayerinfo.getDisplayField();
			
			// Shape, US_PMATER and null-valued fields are skipped; every other field becomes a
			// name/value attribute.
			for (int j = 0; j < fields.getFieldCount(); j++) {
				String attribute_name = fields.getField(j).getName();
				if (attribute_name == null || attribute_name == "" 
						|| attribute_name.equals("Shape")|| attribute_name.equals("US_PMATER") 
						|| feature.getValue(j) == null) {
					continue;
				}
				String attribute_value = feature.getValue(j).toString();
				AttributeValue av = new AttributeValue(attribute_name, attribute_value);
				resultinfo.attributes.add(av);
			}
			resultinfo.geometryType = MapServerUtil.toEsriGeometryTypeResponse(feature.getShape().getGeometryType());
			resultinfo.geometry = MapServerUtil.toGeometryResponse(feature.getShape());
			response.currEle.results.add(resultinfo);
		
			
			response.valves = new IdentifyResponse();
			response.valves.results = this.buildValveResults(this.valves_local);
			
			// The pipe feature class id is passed in the layerId parameter; traceAdjacentUsers
			// only forwards it through recursion.
			this.traceLocalUsers(ifc.getFeatureClassID());
			
			response.users = new IdentifyResponse();
			// Local users get only ECITYID and MINOR attributes plus layer info; no feature query
			// or geometry is done for them.
			response.users.results = this.buildUserResults(this.users);
			ArrayList<Point> junctionPoints = new ArrayList<Point>();
			response.closeLines = new IdentifyResponse();
			// Besides building the closeLines results, this fills junctionPoints with the pipes'
			// vertices, which the hull below needs, so it must run first.
			response.closeLines.results = this.collectPipeResults(ilayerinfo, ifc, junctionPoints);
			
			// Here the hull is built from pipe vertices, unlike accidentSearch, which uses
			// junction features.
			GrahamScan gra = new GrahamScan(junctionPoints);
			ArrayList<Point> result1 = gra.points;
			//闭合形状
			result1.add(result1.get(0));
			
			ArrayList<Ring> ringlist = new ArrayList<Ring>();
			Ring ring = new Ring();
			ring.setPointArray(result1);
			ringlist.add(ring);
			((Polygon)areaPolygon).setRings(ringlist);
			
			SpatialReference sr = junctionPoints.get(0).getSpatialReference();
			 ((Polygon)areaPolygon).setSpatialReference(sr);
			response.closearea = this.areaPolygon;		
		} catch (AutomationException e) {
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
		} catch (IOException e) {
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
		}
		return response;
	}
	
	/**
	 * Floods outward from edge eid, adding every reached edge to pipes, which doubles as the
	 * visited set. A junction of a switch class not in excludedEids is recorded in valves and ends
	 * that branch. A junction with a single adjacent edge also ends it. prevEid is the junction
	 * just crossed, so the walk never turns back through it. Network errors end the search with an
	 * HttpException.
	 */
	private boolean expandPipe(int prevEid, int eid, INetTopologyProxy iTopologyp, INetElements iElementsp) {
		try {
			if(this.switchClassIds.size() == 0){
				throw new HttpException("元数据没有配置关断特性!请检查配置!");
			}
			
			pipes.add(eid);
			int[] fromJuncEid = new int [1];
			int[] toJuncEid = new int [1];
			iTopologyp.getFromToJunctionEIDs(eid , fromJuncEid, toJuncEid);
			ArrayList<Integer> eids = new ArrayList<Integer>();
			if(fromJuncEid[0]!= prevEid)
				eids.add(fromJuncEid[0]);
			if(toJuncEid[0] != prevEid)
				eids.add(toJuncEid[0]);
			
			for(int i = 0 ; i < eids.size();i++){
				int	currEid = eids.get(i);
				int currEleId = queryFirstId(iElementsp, currEid, "0");
				if(currEleId > 0){
					int juncDegree = iTopologyp.getAdjacentEdgeCount(currEid);
					if(this.switchClassIds.contains(currEleId) && !this.excludedEids.contains(currEid)){
						valves.add(eids.get(i));
					}
					else if (juncDegree > 1) {
						//如果是虚拟节点
						if(!iElementsp.isValidElement(currEid, 1)){
							return false;
						} else {
							int[] adjacentEids = new int[juncDegree];
							//把邻接线放入数组
							iTopologyp.getAdjacentEdges(currEid, juncDegree,adjacentEids, new boolean[juncDegree]);
							for(int n = 0; n < juncDegree; n++){
								if(!pipes.contains(adjacentEids[n])){
									//递归查找改邻接线，当前节点方向
									expandPipe(currEid, adjacentEids[n], iTopologyp, iElementsp);
								}
							}
						}
						
					}
				}else {
					continue;
				}
			}
		} catch (AutomationException e) {
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
		} catch (IOException e) {
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
		}
		
		return true;
	}

	/**
	 * Floods through the adjacency map from one pipe record. pipes collects object ids and doubles
	 * as the visited set; a switch-class end node not in excludedEids is recorded in valves_local
	 * and ends that branch. User-class nodes are recorded but passed through, and a node with a
	 * single pipe ends the branch. prevEcityId is the node just crossed, so the walk does not turn
	 * back through it.
	 */
	private boolean expandPipeRecord(int prevEcityId, HashMap<String, Integer> pipehm) {
		if(this.switchClassIds.size() == 0){
			throw new HttpException("元数据没有配置关断特性!请检查配置!");
		}
		
		pipes.add(pipehm.get("objectid"));
		// A missing end id defaults to the previous node, which makes the check below skip that
		// end.
		int fromId = prevEcityId, toId = prevEcityId;
		
		if (pipehm.get("fromid") != null) {
			fromId = pipehm.get("fromid");
		}

		if (pipehm.get("toid") != null) {
			toId = pipehm.get("toid");
		}

		ArrayList<HashMap<String, Integer>> eids = new ArrayList<HashMap<String, Integer>>();
		if(fromId != prevEcityId) {
			HashMap<String, Integer> hm = new HashMap<String, Integer>();
			hm.put("ecityid", fromId);
			hm.put("classid", pipehm.get("fromclassid"));
			eids.add(hm);
		}

		if(toId != prevEcityId) {
			HashMap<String, Integer> hm = new HashMap<String, Integer>();
			hm.put("ecityid", toId);
			hm.put("classid", pipehm.get("toclassid"));
			eids.add(hm);
		}
		
		for(int i = 0 ; i < eids.size();i++){
			int	currEcityId = eids.get(i).get("ecityid");
			int currClassId = eids.get(i).get("classid");
			if(currClassId > 0){	
				// In the local search excludedEids is cleared and never refilled, so every
				// switch-class node counts as a valve here.
				if (this.switchClassIds.contains(currClassId) && ! this.excludedEids.contains(currEcityId)) {
					HashMap<String, Integer> hm_valve = new HashMap<String, Integer>();
					hm_valve.put("classID", currClassId);
					hm_valve.put("ecityID", currEcityId);
					this.valves_local.add(hm_valve);
					// Continuing here ends this branch at the valve; the pipes beyond it are not
					// added.
					continue;
				} 
				
				// A user-class node is recorded and the walk still goes on through it, so users
				// upstream of valves are collected too.
				if (this.userClassIds.contains(currClassId)) {
					HashMap<String, Integer> hm_user = new HashMap<String, Integer>();
					hm_user.put("classID", currClassId);
					hm_user.put("ecityID", currEcityId);
					users.add(hm_user);
				}
				
				ArrayList<HashMap<String, Integer>> adjacentArr = this.adjacencyMap.get(currEcityId);
				int juncDegree = adjacentArr.size();
				// A node with only the current pipe is a dead end, and the branch stops there.
				if (juncDegree > 1) {
					for(int n = 0; n < juncDegree; n++){
						// Pipes already in the list are skipped, which keeps loops in the network
						// from recursing forever.
						if(!pipes.contains(adjacentArr.get(n).get("objectid"))){
							//递归查找该邻接线，当前节点方向
							expandPipeRecord(currEcityId, adjacentArr.get(n));
						}
					}
				}
			} 
		}
		
		return true;
	}
	
	//currVertexId:当前分析点
	private boolean searchDownstream(int currVertexId,INetTopologyProxy iTopologyp,INetElements iElementsp){
		try {
			// Depth-first walk from a junction over edges that are neither burst pipes nor visited
			// in this walk; returns true as soon as a junction of a stop class is reached, false
			// when every branch is exhausted.
			int[] adjacentEids;
			
			int juncDegree = iTopologyp.getAdjacentEdgeCount(currVertexId);
			adjacentEids = new int[juncDegree];
			iTopologyp.getAdjacentEdges(currVertexId, juncDegree,adjacentEids, new boolean[juncDegree]);

			for(int i = 0 ; i < juncDegree; i++){
				// Burst pipes are excluded so the walk only looks outward from the valve, never
				// back through the closed area.
				boolean isVisited = visitedEdges.contains(adjacentEids[i]);
				boolean isOn = pipes.contains(adjacentEids[i]);
				if(!isVisited&&!isOn){
					visitedEdges.add(adjacentEids[i]);
					int[] fromJunEid = new int [1];
					int[] toJunEid = new int [1];
					iTopologyp.getFromToJunctionEIDs(adjacentEids[i], fromJunEid, toJunEid);
					int targetVertexId;
					// The far end is the junction of the edge that is not the current vertex; for
					// an edge from 7 to 9 reached at 9, the walk moves to 7.
					if(fromJunEid[0] == currVertexId)
						targetVertexId = toJunEid[0];
					else
						targetVertexId = fromJunEid[0];

					// A junction with no class id (0) is neither tested nor explored.
					int juncEleId = queryFirstId(iElementsp, targetVertexId, "0");
					if(juncEleId >0 ){
						if(this.stopClassIds.contains(juncEleId)){
							return true;
						} 
						
						// Any successful branch returns true at once; the remaining adjacent edges
						// are not checked.
						if(searchDownstream(targetVertexId,iTopologyp,iElementsp)){
							return true;
						}
					}
				}
				
			}	
		} catch (AutomationException e) {
			// Network errors are printed and treated as no path found, which in exact mode removes
			// that valve.
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return false;
	}
	
	/**
	 * Computes the bounding box of all burst pipes, pads it, loads every pipe record in that box
	 * into pipeRecords, then traces users outward from each valve in the given results. classID is
	 * the pipe feature class id used to convert object ids to edge element ids.
	 */
	private void queryPipeArea(INetTopologyProxy iTopologyp,INetElements iElementsp, int layerId, int classID, List<ResultInfo> valves) {
		// null marks a box that has no pipe yet, so the first pipe's envelope initialises all four
		// bounds.
		Double minX = null, minY = null, maxX = null, maxY = null;
		try {
			FeatureLayer featureLayer = (FeatureLayer)this.mapServer.getLayer(this.mapServer.getDefaultMapName(), layerId);
			IFeatureClass featureclass = featureLayer.getFeatureClass();
			
			for (int i = 0; i < this.pipes.size(); i++) {
				int [] ejeid = new int[1];
				int [] featureId = new int[1];
				int [] subId = new int[1];
				// Converts each edge element id back to the pipe's object id, which getFeature
				// needs.
				iElementsp.queryIDs(pipes.get(i), esriElementType.esriETEdge, ejeid, featureId, subId);
				IFeature feature = featureclass.getFeature(featureId[0]);
				
				Envelope ep = (Envelope)feature.getShape().getEnvelope();
				if (minX == null)  {
					minX = ep.getXMin();
					maxX = ep.getXMax();
					minY = ep.getYMin();
					maxY = ep.getYMax();
				} else {			
					
					if (minX > ep.getXMin()) minX = ep.getXMin();
					if (maxX < ep.getXMax()) maxX = ep.getXMax();
					if (minY > ep.getYMin()) minY = ep.getYMin();
					if (maxY < ep.getYMax()) maxY = ep.getYMax();
				}
		
			}
		
			MapExtent mapExtent = new MapExtent();
			
			com.esri.arcgis.geometry.Envelope env = new com.esri.arcgis.geometry.Envelope();
			// esriUnits codes: 9 meters, 10 kilometers, 11 decimal degrees
			int units = this.mapServerInfo.getMapUnits();
			// The box grows by num in total per axis: 800 map units in meters, nothing in
			// kilometers and 800/111200 (about 0.0072) in decimal degrees.
			double num = 0;
			if(units == 9) {
				num = 800;
			} else if(units == 10) {
				num = 0;
			} else if(units == 11) {
				num = 800d/111200d;
			}
			// Half of num goes on each side; in meters the box grows by 400 on every side.
			env.setXMin(minX - num/2);
			env.setXMax(maxX + num/2);
			env.setYMin(minY - num/2);
			env.setYMax(maxY + num/2);
			com.esri.arcgis.geometry.ISpatialReference sr =this.mapServerInfo.getExtent().getSpatialReference();
			env.setSpatialReferenceByRef(sr);
			mapExtent.setExtent(env);
						
			this.mapDescription.setMapArea(mapExtent);
			
			QueryOption query = new QueryOption();
			query.layerId = layerId;
			query.returnGeometry = true;
			// The envelope is serialised to JSON so buildQueryFilter can parse it back as the
			// spatial filter geometry, with the map's spatial reference code as wkid.
			query.geometry = "{\"xmin\":" + env.getXMin()+",\"ymin\":" + env.getYMin()+",\"xmax\":" + env.getXMax()+",\"ymax\":" + env.getYMax()+
				",\"spatialReference\":{\"wkid\":" + sr.getFactoryCode()+",\"latestWkid\":" + sr.getFactoryCode()+"}}" ;
			query.geometryType = "esriGeometryEnvelope";
			query.inSR = sr.getFactoryCode();
			query.spatialRel = "esriSpatialRelIntersects";
			// Only the ids and end-node fields used by findPipesAtNode are requested.
			query.outFields = "objectid,fromminor,tominor,fromid,toid";
			
			IFeatureCursor featurcursor = featureclass.search(buildQueryFilter(query,featureclass), true);
			IFeature ife = featurcursor.nextFeature();
			IFields efields = ife.getFields();
			while(ife!= null) {
				// Values are kept as returned Objects; findPipesAtNode casts the class and node
				// ids to Integer and parses the object id from its string form.
				HashMap<String, Object> recordMap = new HashMap<String, Object>();
				recordMap.put("objectid", ife.getValue(efields.findField("objectid")));
				recordMap.put("fromclassid", ife.getValue(efields.findField("fromminor")));
				recordMap.put("toclassid", ife.getValue(efields.findField("tominor")));
				recordMap.put("fromid", ife.getValue(efields.findField("fromid")));
				recordMap.put("toid", ife.getValue(efields.findField("toid")));
				this.pipeRecords.add(recordMap);
				ife = featurcursor.nextFeature();
			}
			Cleaner.release(featurcursor);
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Each valve's trace starts with an empty tracePath, so path pipes from one valve do not
		// block another.
		for (int i = 0; i < valves.size(); i++) {
			this.tracePath = new ArrayList<Integer>();
			for (int j = 0; j < valves.get(i).attributes.size(); j++) {
				// The valve's ECITYID attribute, matched case-insensitively, is the start node; a
				// valve without it is not traced.
				if (valves.get(i).attributes.get(j).key.equalsIgnoreCase("ECITYID")) {
					this.traceNetUsers(Integer.parseInt(valves.get(i).attributes.get(j).value), classID, iTopologyp,iElementsp);
				}
			}
		}
	}
	
	/**
	 * Runs traceAdjacentUsers from each local valve's ecityID with a fresh path; layerId here
	 * receives the pipe feature class id.
	 */
	private void traceLocalUsers(int layerId) {
		int eid = 0;
		for (int i = 0; i < valves_local.size(); i++) {
			this.tracePath = new ArrayList<Integer>();
			eid = this.valves_local.get(i).get("ecityID");
			this.traceAdjacentUsers(eid, layerId);
		}
	}
	
	/**
	 * Pipe records within the padded burst box, filled by queryPipeArea and scanned by
	 * findPipesAtNode; each entry maps objectid, fromclassid, toclassid, fromid and toid to raw
	 * field values.
	 */
	private ArrayList<HashMap<String, Object>> pipeRecords = new ArrayList<HashMap<String, Object>>();
	/**
	 * Returns a cursor over features of layer LayerId that intersect ev grown by buffer map-unit
	 * distance, with only fieldName fields filled; the caller owns and must release the cursor.
	 * Errors are printed and give null.
	 */
	private IFeatureCursor searchFeatures(IEnvelope ev, double buffer, int LayerId, Boolean returnGeometry, String fieldName) {
		try {

			com.esri.arcgis.geometry.Envelope env = new com.esri.arcgis.geometry.Envelope();
			// A zero buffer uses ev as it stands, without setting the map spatial reference on it.
			if(buffer == 0) {
				env = (Envelope) ev;
			} else {
				Double xmin = ev.getXMin() ;  
				Double ymin = ev.getYMin() ;
				Double xmax = ev.getXMax() ;	
				Double ymax = ev.getYMax() ;
				
				
				double num = 0;
				// Scaled by 100 and back down per unit; buffer 1500 gives num 1500 in meters, 1.5
				// in kilometers and 1500/111200 (about 0.0135) in decimal degrees.
				double distance = buffer*100d;
				int units = this.mapServerInfo.getMapUnits();
				if(units == 9) {
					num = distance/100d;
				} else if(units == 10) {
					num = distance/100000d;
				} else if(units == 11) {
					num = (distance / 111.2d)/100000d;
				}
				
				env.setXMin(xmin  - num);	 					
				env.setXMax(xmax  + num);
				env.setYMin(ymin  - num);
				env.setYMax(ymax  + num);
				env.setSpatialReferenceByRef(this.mapServerInfo.getExtent().getSpatialReference());
			}
			
			com.esri.arcgis.carto.MapExtent mapExtent = new com.esri.arcgis.carto.MapExtent();				
			IEnvelope mapEnvelope;
			mapEnvelope = env;
			mapExtent.setExtent(mapEnvelope);
			// Side effect: the shared map description now shows this envelope as its map area.
			mapDescription.setMapArea(mapExtent);
				
			QueryOption query = new QueryOption();
			query.layerId=LayerId;
			query.returnGeometry = returnGeometry;
			query.geometry = "{\"xmin\":" + env.getXMin()+",\"ymin\":" + env.getYMin()+",\"xmax\":" + env.getXMax()+",\"ymax\":" + env.getYMax()+
			",\"spatialReference\":{\"wkid\":" + env.getSpatialReference().getFactoryCode()+",\"latestWkid\":" + env.getSpatialReference().getFactoryCode() + "}}";
			
			query.geometryType = "esriGeometryEnvelope";

			// The input spatial reference for parsing the envelope is the envelope's own, as set
			// above.
			query.inSR = mapEnvelope.getSpatialReference().getFactoryCode();
			query.spatialRel = "esriSpatialRelIntersects";
			query.outFields = fieldName;
			
			FeatureLayer featureLayer = (FeatureLayer) this.mapServer.getLayer(this.mapServer.getDefaultMapName(), LayerId);
			IFeatureClass ifc = featureLayer.getFeatureClass();
			
			// The second argument asks for a recycling cursor, so each returned feature should be
			// read before the next call to nextFeature.
			IFeatureCursor ite = ifc.search(buildQueryFilter(query,ifc), true);	
			
			return ite;
			
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds a plain QueryFilter, upgraded to a SpatialFilter on the class's shape field when the
	 * option geometry parses, then adds the where clause and sub fields when present. Errors are
	 * printed and give null.
	 */
	private static IQueryFilter buildQueryFilter(QueryOption qo, IFeatureClass ifc) {
		try {
			// 查询过滤器
			IQueryFilter spatialFilter = new QueryFilter();
			// 空间过滤
			if (!isEmpty(qo.geometry)) {
				// An unknown geometry type (0 or less) or unparsable geometry leaves the filter
				// purely attribute based.
				int gt = MapServerUtil.parseEsriGeometryType(qo.geometryType);
				if (gt > 0) {
					IGeometry geo = MapServerUtil.parseGeometry(qo.geometry, gt, qo.inSR);
					if (geo != null) {
						spatialFilter = new SpatialFilter();
						((SpatialFilter) spatialFilter).setGeometryByRef(geo);
						((SpatialFilter) spatialFilter).setSpatialRel(MapServerUtil.parseEsriSpatialRelEnum(qo.spatialRel));
						((SpatialFilter) spatialFilter).setGeometryField(ifc.getShapeFieldName());			
					}
				}
			}
			// 属性过滤
			if (!isEmpty(qo.where)) {
				spatialFilter.setWhereClause(qo.where);
			}
			if (!isEmpty(qo.outFields)) {
				spatialFilter.setSubFields(qo.outFields);
			}
			
			return spatialFilter;
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * True for null or zero-length strings only; whitespace counts as content.
	 */
	private static boolean isEmpty(String value) {
		if (value == null || value.length() <= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Depth-first search from node startid over pipeRecords toward user-class nodes. tracePath
	 * holds the pipe element ids of the current path; when a user node is reached, the whole path
	 * is added to pipes and the user to users. Pipes already in pipes or on the path are skipped,
	 * so the search never crosses the burst area or loops.
	 */
	private void traceNetUsers(int startid, int classId, INetTopologyProxy iTopologyp,INetElements iElementsp) {
		// Candidate pipes are those pipeRecords entries touching startid, converted to edge
		// element ids.
		ArrayList<HashMap<String, Integer>> pipe_hm= findPipesAtNode(iElementsp, startid, classId);
		
		int pipesize = pipe_hm.size();
		for(int i = 0; i < pipesize; i++) {
			int pipe_eid = pipe_hm.get(i).get("pipeEID");
			int from_classid = pipe_hm.get(i).get("fromClassID");
			int to_classid = pipe_hm.get(i).get("toClassID");
			int fromid = pipe_hm.get(i).get("fromEcityID");
			int toid = pipe_hm.get(i).get("toEcityID");
			int currEcityId = fromid;
			int currClassId = from_classid;
			if(this.tracePath.contains(pipe_eid) || this.pipes.contains(pipe_eid)) {
				continue;
			} else {
				this.tracePath.add(pipe_eid);
				// Moves to the pipe's other end; for a pipe from node 10 to node 11, starting at
				// 10 gives 11, and starting at 11 keeps 10.
				if(fromid == startid) {
					currEcityId = toid;
					currClassId = to_classid;
				}
			}
			
			if(currClassId > 0) {
				if (userClassIds.contains(currClassId)) {
					// Every pipe on the path to this user is marked affected, which both reports
					// it and stops later traces from walking it again.
					for (int j = 0; j < this.tracePath.size(); j++) {
						if (!pipes.contains(this.tracePath.get(j))) {
							pipes.add(this.tracePath.get(j));
						}
					}
					HashMap<String, Integer> hm = new HashMap<String, Integer>();
					hm.put("classID", currClassId);
					hm.put("ecityID", currEcityId);
					// HashMap equality compares entries, so a user reached along a second path is
					// not added twice.
					if (!users.contains(hm)) {
						users.add(hm);
					}
					// Popping the pipe just pushed restores tracePath for the next sibling pipe.
					this.tracePath.remove(this.tracePath.size()-1);
				} else {
					// The path length counts pipes; a user more than 20 pipes from the valve is
					// not reached.
					if(this.tracePath.size()<20) { //最大追踪深度为20
						traceNetUsers(currEcityId, classId, iTopologyp,iElementsp);
					}
					this.tracePath.remove(this.tracePath.size()-1);
				}
			}
		}
	}
	
	/**
	 * Same search as traceNetUsers, run over adjacencyMap with pipe object ids and capped at 10
	 * pipes per path; layerId is only passed on.
	 */
	private void traceAdjacentUsers(int startid, int layerId) {
		// The start node's pipes come straight from the adjacency map built in
		// accidentSearch_local.
		ArrayList<HashMap<String, Integer>> pipe_hm= this.adjacencyMap.get(startid);
		int pipesize = pipe_hm.size();
		for(int i = 0; i < pipesize; i++) {
			int pipe_eid = pipe_hm.get(i).get("objectid");
			int from_classid = pipe_hm.get(i).get("fromclassid");
			int to_classid = pipe_hm.get(i).get("toclassid");
			int fromid = pipe_hm.get(i).get("fromid");
			int toid = pipe_hm.get(i).get("toid");
			int currEcityId = fromid;
			int currClassId = from_classid;
			if(this.tracePath.contains(pipe_eid) || this.pipes.contains(pipe_eid)) {
				continue;
			} else {
				this.tracePath.add(pipe_eid);
				if(fromid == startid) {
					currEcityId = toid;
					currClassId = to_classid;
				}
			}
			
			if(currClassId > 0) {
				if (userClassIds.contains(currClassId)) {
					for (int j = 0; j < this.tracePath.size(); j++) {
						if (!pipes.contains(this.tracePath.get(j))) {
							pipes.add(this.tracePath.get(j));
						}
					}
					HashMap<String, Integer> hm = new HashMap<String, Integer>();
					hm.put("classID", currClassId);
					hm.put("ecityID", currEcityId);
					if (!users.contains(hm)) {
						users.add(hm);
					}
					this.tracePath.remove(this.tracePath.size()-1);
				} else {
					if(this.tracePath.size()<10) { //最大追踪深度为10
						traceAdjacentUsers(currEcityId, layerId);
					}
					this.tracePath.remove(this.tracePath.size()-1);
				}
			}
		}
	}
	
	/**
	 * Scans every pipe record for pipes whose from or to node equals startid and returns, for
	 * each, its edge element id, end class ids and end node ids. layerId is used as the feature
	 * class id for getEID. Errors are printed and the partial list is returned.
	 */
	private ArrayList<HashMap<String, Integer>> findPipesAtNode(INetElements iElementsp, int startid, int layerId){
		ArrayList<HashMap<String, Integer>> pipes_info = new ArrayList<HashMap<String, Integer>>();
		try {
			ArrayList<Integer> idlist = new ArrayList<Integer>();
			
			int fromEcityID,toEcityID,fromClassID,toClassID,objectid;

			for(int i = 0; i < this.pipeRecords.size(); i++){
				HashMap<String, Integer> hm = new HashMap<String, Integer>();
				// Missing fields stay 0, and the check below then drops the record.
				fromEcityID = toEcityID = fromClassID = toClassID = objectid = 0;
				if(this.pipeRecords.get(i).get("fromclassid") != null)
					fromClassID = (Integer)this.pipeRecords.get(i).get("fromclassid");
				if(this.pipeRecords.get(i).get("toclassid") != null)
					toClassID = (Integer)this.pipeRecords.get(i).get("toclassid");
				if(this.pipeRecords.get(i).get("fromid") != null)
					fromEcityID = (Integer)this.pipeRecords.get(i).get("fromid");
				if(this.pipeRecords.get(i).get("toid") != null)
					toEcityID = (Integer)this.pipeRecords.get(i).get("toid");
				objectid = Integer.parseInt(this.pipeRecords.get(i).get("objectid").toString());
				
				if(fromEcityID == startid || toEcityID == startid) {
					// idlist keeps one entry per object id when the same pipe appears in several
					// records.
					if(idlist.contains(objectid) ){
						continue;
					} else if (fromClassID != 0 && toClassID != 0 && fromEcityID != 0 && toEcityID != 0) { //处理脏数据
						idlist.add(objectid);
						
						// Converts the pipe object id to its edge element id so results match the
						// ids held in pipes.
						hm.put("pipeEID", iElementsp.getEID(layerId, objectid, 0, esriElementType.esriETEdge));
						hm.put("fromClassID", fromClassID);
						hm.put("toClassID", toClassID);
						hm.put("fromEcityID", fromEcityID);
						hm.put("toEcityID", toEcityID);
						pipes_info.add(hm);
					}
				}
			}
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pipes_info;
	}

	/**
	 * Returns the feature class id of a network element, taken from the first output of queryIDs:
	 * basicType "0" treats currEid as a junction and "1" as an edge. Any other type or an error
	 * returns 0, which callers treat as no class.
	 */
	private static int queryFirstId(INetElements iElementsp,int currEid,String basicType){
		int Id =0;
		try {
			
			int [] eJEleId = new int[1];
			int [] featureId = new int[1];
			int [] subId = new int[1];
			if(basicType.equals("0"))
			iElementsp.queryIDs(currEid, esriElementType.esriETJunction, eJEleId, featureId, subId);
			else if(basicType.equals("1"))
			iElementsp.queryIDs(currEid, esriElementType.esriETEdge, eJEleId, featureId, subId);
			Id= eJEleId[0];	
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Id;
	}
	
	/**
	 * Walks the map's layers, loading each feature layer's class, and returns the first whose
	 * feature class id equals classId, or null when none does; non-feature layers are skipped.
	 */
	private IMapLayerInfo findLayerInfoByClassId(int classId) throws AutomationException, IOException {
		IMapLayerInfo layerinfo= null;
		FeatureLayer layer;
		IFeatureClass ifc;
		IMapLayerInfos mapLayerInfos = this.mapServerInfo.getMapLayerInfos();
		for(int i = 0; i < mapLayerInfos.getCount(); i++) {
			layerinfo = mapLayerInfos.getElement(i);
			if (! layerinfo.isFeatureLayer()) {
				layerinfo=null;continue;
			}
			layer = (FeatureLayer) this.mapServer.getLayer(
					this.mapServer.getDefaultMapName(), layerinfo.getID());
			ifc = layer.getFeatureClass();
			int tempId = ifc.getFeatureClassID();
			if(tempId == classId) {
				break;
			}else {
				layerinfo=null;continue;
			}
		}
		return layerinfo;
		
	}
	
	/**
	 * Identifies network line layers under a clicked "x,y" point and returns "layerId,objectId" of
	 * the first result, or an empty string when nothing is found; server errors become
	 * HttpException.
	 */
	private String identifyAt(String geometry) {
		try{
			Envelope envelope = new Envelope();
			envelope = buildEnvelopeAt(geometry);
			
			ImageDisplay imgDis = new ImageDisplay();
			// A fixed 400 by 400 display at 96 dpi gives identify a screen scale for its pixel
			// tolerance.
			imgDis.setWidth(400);
			imgDis.setHeight(400);
			imgDis.setDeviceResolution(96.0);
			ILongArray layerIds = new LongArray();
			// Only layers from metadata entries of type 1 whose net features have geo type 2 are
			// searched.
			layerIds = collectNetLayerIds();
			// The search uses a tolerance of 1 pixel around the tiny envelope built by
			// buildEnvelopeAt.
			IMapServerIdentifyResults results = this.mapServer.identify(this.mapDescription, imgDis, envelope, 1, -1, layerIds);
			
			
			if(results.getCount()==0){
				return "";
			}else {
				IMapServerIdentifyResult identifyResult = results.getElement(0);
				// The object id comes from the OBJECTID property of the first result.
				String returnStr = identifyResult.getLayerID()+",";
				Object objid = results.getElement(0).getProperties().getProperty("OBJECTID");
				
				returnStr = returnStr + objid;
				return returnStr;						
			}
		} catch (AutomationException e) {
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
		} catch (IOException e) {
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
		}
	}
	
	/**
	 * Prepares the shared map description for identify, applying each export layer's default
	 * visibility, definition expression and geometry-including result options, then returns a tiny
	 * envelope around the "x,y" point that also becomes the map area.
	 */
	private Envelope buildEnvelopeAt(String geometry) throws AutomationException, IOException {
		LayerDescriptions descriptions = new LayerDescriptions();
		for (ExportLayer exportLayer : exportLayers) {
			ILayerDescription layerDescription = exportLayer.layerDescription;
			layerDescription.setVisible(exportLayer.defaultVisibility);

			if (exportLayer.Expression != null) {
				layerDescription.setDefinitionExpression(exportLayer.Expression);
			}

			LayerDescription description = (LayerDescription) layerDescription;
			ILayerResultOptions resultOptions = description.getLayerResultOptions();
			// A description without result options gets new ones, so geometry inclusion can always
			// be set.
			if (resultOptions == null) {
				resultOptions = new LayerResultOptions();
				description.setLayerResultOptionsByRef(resultOptions);
			}
			resultOptions.setIncludeGeometry(true);

			descriptions.add(layerDescription);
		}

		this.mapDescription.setLayerDescriptions(descriptions);

		MapExtent mapExtent = new MapExtent();
		com.esri.arcgis.geometry.Envelope env = new com.esri.arcgis.geometry.Envelope();
		
		int units = this.mapServerInfo.getMapUnits();
		double num = 0;
		// num is the envelope width: 1 map unit in meters, 0 in kilometers and 1/111200 in decimal
		// degrees.
		if(units == 9) {
			num = 1;
		} else if(units == 10) {
			num = 0;
		} else if(units == 11) {
			num = 1d/111200d;
		}
		// The point sits at the centre; for "500,300" in meters the envelope runs from 499.5 to
		// 500.5 in x and 299.5 to 300.5 in y.
		env.setXMin(Double.parseDouble(geometry.split(",")[0]) - num/2);
		env.setXMax(Double.parseDouble(geometry.split(",")[0]) + num/2);
		env.setYMin(Double.parseDouble(geometry.split(",")[1]) - num/2);
		env.setYMax(Double.parseDouble(geometry.split(",")[1]) + num/2);
		com.esri.arcgis.geometry.ISpatialReference sr =this.mapServerInfo.getExtent().getSpatialReference();
		env.setSpatialReferenceByRef(sr);
		mapExtent.setExtent(env);

		this.mapDescription.setMapArea(mapExtent);
		
		return env;
	}
	
	/**
	 * Collects the layer ids of net features with geo type 2 from metadata entries of type 1, for
	 * identify to search.
	 */
	private ILongArray collectNetLayerIds() throws UnknownHostException,
			IOException {
		ILongArray layerIds = new LongArray();
		ArrayList<DbMetaInfo> metaSet = (ArrayList<DbMetaInfo>) this.metaSet
				.getListDbMetaInfo();
		for (int i = 0; i < metaSet.size(); i++) {
			if (metaSet.get(i).getType() == 1) {
				List<DbMetaNetFeature> fun = metaSet.get(i).getNet();
				for (int j = 0; j < fun.size(); j++) {
					if (fun.get(j).getGeo_type() == 2 )
						layerIds.add(fun.get(j).getLayerid());
				}
			}
		}
		return layerIds;
	}	
	
	/**
	 * Builds a result for one network element: basicType "0" reads eid as a junction, anything
	 * else as an edge. The element's class id picks the map layer, and its feature gives
	 * attributes (except Shape, US_PMATER and nulls) and geometry. Returns null when no layer has
	 * that class.
	 */
	private ResultInfo buildResultInfo(int eid, INetElements iElementsp,
			String basicType) throws AutomationException, IOException {
		
		ResultInfo resultinfo = new ResultInfo();
		int[] ejeid = new int [1];
		int[] featureId = new int[1];
		int []subId  = new int[1];
	
		if(basicType.equals("0"))
			iElementsp.queryIDs(eid, esriElementType.esriETJunction, ejeid, featureId, subId);
		else 
			iElementsp.queryIDs(eid, esriElementType.esriETEdge, ejeid, featureId, subId);
		
		IMapLayerInfo layerinfo = findLayerInfoByClassId(ejeid[0]);
		if (layerinfo == null) {
			return null;
		}
		
		resultinfo.layerId = layerinfo.getID();
		resultinfo.layerName = layerinfo.getName();
		resultinfo.displayFieldName = layerinfo.getDisplayField();
		
		FeatureLayer featureLayer = (FeatureLayer)this.mapServer.getLayer(this.mapServer.getDefaultMapName(), layerinfo.getID());
		IFeatureClass featureclass = featureLayer.getFeatureClass();
		
		IFields fields = featureclass.getFields();
		
		IFeature feature = featureclass.getFeature(featureId[0]);
		for (int i = 0; i < fields.getFieldCount(); i++) {
			String attribute_name = fields.getField(i).getName();
			if (attribute_name == null || attribute_name == "" || attribute_name.equals("Shape")
					|| attribute_name.equals("US_PMATER") || feature.getValue(i) == null) {
				continue;
			}
			String attribute_value = feature.getValue(i).toString();
			AttributeValue av = new AttributeValue(attribute_name, attribute_value);
			resultinfo.attributes.add(av);
		}
	
		resultinfo.geometryType = MapServerUtil.toEsriGeometryTypeResponse(feature.getShape().getGeometryType());
		resultinfo.geometry = MapServerUtil.toGeometryResponse(feature.getShape());
		
		return resultinfo;
	}
	
	/**
	 * Turns valve records with classID and ecityID keys into results by querying each class's
	 * layer for features whose ECITYID is in the list, batching ids per query. Errors are printed
	 * and the results gathered so far are returned.
	 */
	private ArrayList<ResultInfo> buildValveResults(ArrayList<HashMap<String, Integer>> valves) {
		ArrayList<ResultInfo> results = new ArrayList<ResultInfo>();
		try {
			int classID = 0;
			// Groups ecityids by class id so each layer is queried once per batch.
			HashMap<Integer, ArrayList<Integer>> classes_tmp = new HashMap<Integer, ArrayList<Integer>>();
			for (int i = 0; i < valves.size(); i++) {
				classID = valves.get(i).get("classID"); 
				if (classes_tmp.containsKey(classID)) {
					classes_tmp.get(classID).add(valves.get(i).get("ecityID"));
				} else {
					ArrayList<Integer> bv = new ArrayList<Integer>();
					bv.add(valves.get(i).get("ecityID"));
					classes_tmp.put(classID, bv);
				}
			}
			Iterator iter = classes_tmp.keySet().iterator();			
			while(iter.hasNext()) {
				classID = (Integer)iter.next();  
		
				IMapLayerInfo layerinfo = findLayerInfoByClassId(classID);
				FeatureLayer layer = (FeatureLayer) this.mapServer.getLayer(
						this.mapServer.getDefaultMapName(), layerinfo.getID());
				IFeatureClass ifc = layer.getFeatureClass();
				IFields fields = ifc.getFields();
				IFeature ife = null;
				QueryOption qo = new QueryOption();
				qo.layerId = layerinfo.getID();
				
				// query the ECITYIDs in slices
				String idArr = "";
				ArrayList<Integer> valveEcity = classes_tmp.get(classID);
				// A batch is sent when i reaches sliceSize or the last index; with 1200 ids the
				// queries cover indexes 0–500, 501–1000 and 1001–1199, and with 3 ids one query
				// covers all three.
				int Arrsize = valveEcity.size(), sliceSize=500;
				for (int i = 0; i < Arrsize; i++) {
					if (i == sliceSize || i == Arrsize-1) {
						// Ids are quoted, so ECITYID is compared as text.
						idArr += "'" + valveEcity.get(i) + "'";
						qo.where = "ECITYID in (" + idArr + ")";
						IFeatureCursor featurcursor = ifc.search(buildQueryFilter(qo, ifc), true);
						ife = featurcursor.nextFeature();
						while(ife!= null) {
							ResultInfo resultinfo = new ResultInfo();
							for (int j = 0; j < fields.getFieldCount(); j++) {
								String attribute_name = fields.getField(j).getName();
								if (attribute_name == null || attribute_name == "" || attribute_name.equals("Shape")
										|| attribute_name.equals("US_PMATER") || ife.getValue(j) == null) {
									continue;
								}
								String attribute_value = ife.getValue(j).toString();
								AttributeValue av = new AttributeValue(attribute_name, attribute_value);
								resultinfo.attributes.add(av);
							}
							resultinfo.layerId = layerinfo.getID();
							resultinfo.layerName = layerinfo.getName();
							resultinfo.displayFieldName = layerinfo.getDisplayField();
							resultinfo.geometryType = MapServerUtil.toEsriGeometryTypeResponse(ife.getShape().getGeometryType());
							resultinfo.geometry = MapServerUtil.toGeometryResponse(ife.getShape());
							results.add(resultinfo);
							
							ife = featurcursor.nextFeature();
						}
						Cleaner.release(featurcursor);
						idArr = "";
						// The next batch ends 500 indexes later.
						sliceSize += 500;
					} else {
						idArr += "'" + valveEcity.get(i) + "',";
					}
				}
			}
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return results;
		
	}
	
	/**
	 * Builds one result per user from its ecityID and classID alone, grouped by class; attributes
	 * are ECITYID and MINOR and no geometry is set. A class with no matching layer makes
	 * findLayerInfoByClassId return null.
	 */
	private ArrayList<ResultInfo> buildUserResults(ArrayList<HashMap<String, Integer>> users) {
		ArrayList<ResultInfo> results = new ArrayList<ResultInfo>();
		try {
			int classID = 0;
			HashMap<Integer, ArrayList<Integer>> classes_tmp = new HashMap<Integer, ArrayList<Integer>>();	
			for (int i = 0; i < users.size(); i++) {
				classID = users.get(i).get("classID"); 
				if (classes_tmp.containsKey(classID)) {
					classes_tmp.get(classID).add(users.get(i).get("ecityID"));
				} else {
					ArrayList<Integer> bv = new ArrayList<Integer>();
					bv.add(users.get(i).get("ecityID"));
					classes_tmp.put(classID, bv);
				}
			}
			Iterator iter = classes_tmp.keySet().iterator();			
			while(iter.hasNext()) {
				classID = (Integer)iter.next();  
				int Arrsize = classes_tmp.get(classID).size();
				ArrayList<Integer> uv = classes_tmp.get(classID);
				for (int i = 0; i < Arrsize; i++) {
					ResultInfo resultinfo = new ResultInfo();
					AttributeValue av1 = new AttributeValue("ECITYID", "" + uv.get(i));
					resultinfo.attributes.add(av1);
					AttributeValue av2 = new AttributeValue("MINOR", String.valueOf(classID));
					resultinfo.attributes.add(av2);
					IMapLayerInfo layerinfo = findLayerInfoByClassId(classID);
					resultinfo.layerId = layerinfo.getID();
					resultinfo.layerName = layerinfo.getName();
					resultinfo.displayFieldName = layerinfo.getDisplayField();
					results.add(resultinfo);
				}
			}
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return results;
	}
	
	/**
	 * Queries the pipe layer for every object id in pipes in batches and returns one result per
	 * feature, while adding each pipe's vertices to junctionPoints for the hull. All fields are
	 * requested.
	 */
	private ArrayList<ResultInfo> collectPipeResults(IMapLayerInfo layerinfo, IFeatureClass ifc, ArrayList<Point> junctionPoints) {
		ArrayList<ResultInfo> results = new ArrayList<ResultInfo>();
		try {	
			IFields fields = ifc.getFields();
			QueryOption qo = new QueryOption();
			qo.layerId = layerinfo.getID();
			qo.outFields = "*";
			
			// query the objectids in slices
			String idArr = "";
			int pipesize = pipes.size();
			int sliceSize=500;
			for (int i = 0; i < pipesize; i++) {
				// Same batching as buildValveResults; 3 object ids give a single query "objectid
				// in (4,8,15)", unquoted because object ids are numeric.
				if (i == sliceSize || i == pipesize-1) {
					idArr += pipes.get(i);
					qo.where = "objectid in (" + idArr + ")";
					IFeatureCursor featurcursor = ifc.search(buildQueryFilter(qo, ifc), true);
					IFeature ife = featurcursor.nextFeature();
					while(ife!= null) {
						ResultInfo resultinfo = new ResultInfo();
						resultinfo.layerId = layerinfo.getID();
						resultinfo.layerName = layerinfo.getName();
						resultinfo.displayFieldName = layerinfo.getDisplayField();
						for (int j = 0; j < fields.getFieldCount(); j++) {
							String attribute_name = fields.getField(j).getName();
							if (attribute_name == null || attribute_name == "" || attribute_name.equals("Shape")
									|| attribute_name.equals("US_PMATER") || ife.getValue(j) == null) {
								continue;
							}
							String attribute_value = ife.getValue(j).toString();
							AttributeValue av = new AttributeValue(attribute_name, attribute_value);
							resultinfo.attributes.add(av);
						}
						resultinfo.geometryType = MapServerUtil.toEsriGeometryTypeResponse(ife.getShape().getGeometryType());
						resultinfo.geometry = MapServerUtil.toGeometryResponse(ife.getShape());
						// Pipe shapes are taken to be polylines; every vertex, not just the ends,
						// feeds the hull.
						com.esri.arcgis.geometry.Polyline polyline = (com.esri.arcgis.geometry.Polyline)ife.getShape();
						int point_size = polyline.getPointCount();
						for(int j = 0; j < point_size; j++) {
							Point point = (Point)MapServerUtil.toGeometryResponse(polyline.getPoint(j));
							// A vertex already present by contains is not added twice.
							if(!junctionPoints.contains(point)){
								junctionPoints.add(point);
							}
						}
						
						results.add(resultinfo);
						ife = featurcursor.nextFeature();
					}
					Cleaner.release(featurcursor);
					idArr = "";
					sliceSize += 500;
				} else {
					idArr += pipes.get(i) + ",";
				}
			}
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return results;
	}
	
	/**
	 * Gathers the distinct end junctions of every edge in pipes and returns the point geometry of
	 * each junction's feature; junctions of classes with no map layer are skipped. Errors are
	 * printed and the points found so far are returned.
	 */
	private ArrayList<Point> collectJunctionPoints(INetTopologyProxy iTopologyp,INetElements iElementsp) {
		ArrayList<Point> junctionPoints=new ArrayList<Point>();	//该节点形成的闭合多边形点的集合
		ArrayList<Integer> jEids = new ArrayList<Integer>();
		try {
			for(int i = 0; i < pipes.size(); i++) {
				int[] fromjEids = new int [1];
				int[] tojEids = new int [1];
				iTopologyp.getFromToJunctionEIDs(pipes.get(i), fromjEids, tojEids);
				
				// Pipes sharing a junction would otherwise add its point twice.
				if(!jEids.contains(fromjEids[0])) {
					jEids.add(fromjEids[0]);
				}
				
				if(!jEids.contains(tojEids[0])){
					jEids.add(tojEids[0]);
				}
			}	
		
			int gn = jEids.size();

			for(int i = 0; i < gn; i++){
				int[] eTableId = new int [1];
				int[] featureId = new int[1];
				int[] eleId = new int [1];
				iElementsp.queryIDs(jEids.get(i), esriElementType.esriETJunction, eTableId, featureId, eleId);
				IMapLayerInfo layerinfo = findLayerInfoByClassId(eTableId[0]);
				if (layerinfo != null) {
					IFeatureClass ifc = ((FeatureLayer)this.mapServer.getLayer(this.mapServer.getDefaultMapName(), layerinfo.getID())).getFeatureClass();
					IFeature nodeFeature = ifc.getFeature(featureId[0]);		//获取形成拓扑的节点要素 
					Point p = (Point)MapServerUtil.toGeometryResponse(nodeFeature.getShape());
					junctionPoints.add(p);
				}
			}
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return junctionPoints;
	}
	
	/**
	 * Parses "layerId:objectId" pairs separated by commas and adds each junction's element id to
	 * excludedEids; for "5:120,5:121" both junctions of layer 5's class are ignored as valves.
	 */
	private void parseValveNodes(INetElements iElementsp, String valveNodes) {
		String [] inValveNodes = valveNodes.split(",");
		
		for(int i = 0; i < inValveNodes.length; i++){
			try {
				FeatureLayer featureLayer = (FeatureLayer) this.mapServer.getLayer(this.mapServer.getDefaultMapName(), 
						Integer.parseInt(inValveNodes[i].split(":")[0]));
				int classID = featureLayer.getFeatureClass().getFeatureClassID();
				int valveNodeID = Integer.parseInt(inValveNodes[i].split(":")[1]);
				
				int eid = iElementsp.getEID(classID, valveNodeID, 0, esriElementType.esriETJunction);
				this.excludedEids.add(eid);
				
			} catch (NumberFormatException e) {
				// Each pair has its own try, so a malformed or missing entry is printed and the
				// remaining pairs are still read.
				e.printStackTrace();
			} catch (AutomationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Returns the metadata entry whose net features include layerId, or null when none does.
	 */
	private DbMetaInfo findMetaInfoByLayer(int layerId) {
		DbMetaInfo metaInfo = null;
		List<DbMetaInfo> metaSet = this.metaSet.getListDbMetaInfo();
		
		for (int i = 0; i < metaSet.size(); i++) {
			List<DbMetaNetFeature> fun = metaSet.get(i).getNet();
			for (int j = 0; j < fun.size(); j++) {
				if (fun.get(j).getLayerid() == layerId) {
					metaInfo = metaSet.get(i);
					// The break leaves only the inner loop, so when several entries list the
					// layer, the last one in the list is returned.
					break;
				}
			}
		}
		
		return metaInfo;
	}
	
	/**
	 * Filled by loadClassIds for the current metadata code; expandPipe and expandPipeRecord throw
	 * when switchClassIds is empty.
	 */
	private List<Integer> switchClassIds = null;
	private List<Integer> userClassIds = null;
	private List<Integer> stopClassIds = null;
	
	/**
	 * Rebuilds the three class lists from every metadata entry sharing currentMetaInfo's code, by
	 * testing bit flags in each net feature's base property.
	 */
	private void loadClassIds() {
		List<DbMetaInfo> metaSet = this.metaSet.getListDbMetaInfo();
		
		this.switchClassIds = new ArrayList<Integer>();
		this.userClassIds = new ArrayList<Integer>();
		this.stopClassIds = new ArrayList<Integer>();
		
		for(int i = 0; i < metaSet.size(); i++) {
			if(metaSet.get(i).getCode().equals(currentMetaInfo.getCode())) {
				List<DbMetaNetFeature> fun = metaSet.get(i).getNet();
				for (int j = 0; j < fun.size(); j++) {
					// Flags are independent bits, so one class can be a switch, a user class and a
					// stop class at once.
					if ((fun.get(j).getBs_prop() & enumBaseProp.NODTYPE_PROP_SWITCH.getValue()) > 0)
						this.switchClassIds.add(fun.get(j).getClsid());
					if ((fun.get(j).getBs_prop() & enumBaseProp.NODTYPE_PROP_SWIEFFECT.getValue()) > 0)
						this.userClassIds.add(fun.get(j).getClsid());
					if ((fun.get(j).getBs_prop() & enumBaseProp.NODTYPE_PROP_RESCENTER.getValue()) > 0)
						this.stopClassIds.add(fun.get(j).getClsid());
				}
			}
		}
	}
	
	/**
	 * Convex hull of a point list by the Graham scan; after construction points holds the hull
	 * vertices in counter-clockwise order, starting at the lowest point.
	 */
	public class GrahamScan {
		ArrayList<Point> points = new ArrayList<Point>();
		private ArrayList<PolarPoint> angles = new ArrayList<PolarPoint>();
		private Stack<Point> hull = new Stack<Point>();

		// 使用graham_scan算法求出凸多边形
		public GrahamScan(ArrayList<Point> getpoints) {
			// Lowest y wins, and ties go to the smaller x, which makes the start a hull vertex.
			int smallPointIndex = 0; // 最小点，最下最左

			// 找出最下最左的点
			for (int i = 0; i < getpoints.size(); i++) {
				if (getpoints.get(i).getY() < getpoints.get(smallPointIndex)
						.getY())
					smallPointIndex = i;
				else if (getpoints.get(i).getY() == getpoints
						.get(smallPointIndex).getY()) {
					if (getpoints.get(i).getX() < getpoints
							.get(smallPointIndex).getX())
						smallPointIndex = i;
				}
			}

			// 1.根据角度对候选点进行排序
			for (int i = 0; i < getpoints.size(); i++)
				if (i != smallPointIndex) {
					// Every other point is described by its angle and squared distance from the
					// start point.
					PolarPoint polarPoint = new PolarPoint(getpoints
							.get(smallPointIndex), getpoints.get(i));
					angles.add(polarPoint);
				}
			// Sorts by angle ascending, with ties by distance ascending, so collinear points come
			// nearest first.
			Sort(angles);
			// 2.将初始的两个点放到凸包中
			hull.push(getpoints.get(smallPointIndex));
			// Needs at least one point besides the start; an empty angle list makes get(0) throw
			// IndexOutOfBoundsException.
			hull.push(angles.get(0).target);
			// 3.遍历所有点,判断两点是否为凸点
			for (int i = 1; i < angles.size(); i++) {
				// The top two stack points are popped to read them and pushed back unchanged
				// before deciding.
				Point p = null, q = null, r = null;
				p = hull.pop();
				q = hull.pop();
				r = angles.get(i).target;
				// Positive means r lies left of the line from q to p, a counter-clockwise turn
				// that keeps p.
				int sign = crossProduct(q, p, r);
				hull.push(q);
				hull.push(p);
				if (sign > 0)
					hull.push(r);
				else if (sign < 0) {
					// Right turns pop the top point until the turn to r is left, or only two
					// points remain.
					while (sign <= 0 && hull.size() > 2) {
						hull.pop();
						p = hull.pop();
						q = hull.pop();
						sign = crossProduct(q, p, r);
						hull.push(q);
						hull.push(p);
					}
					hull.push(r);
				} else {// 等于的情况
					// For a collinear r the top point is replaced by r, which is at least as far
					// because of the sort.
					hull.pop();
					hull.push(r);
				}

			}
			// Stack order from bottom to top is the hull order.
			points.clear();
			for (int i = 0; i < hull.size(); i++)
				points.add(hull.elementAt(i));
		}

		// 计算交叉乘积大小
		public int crossProduct(Point p, Point q, Point r) {
			// Only the sign of the cross product is returned, so small products such as 0.7 still
			// count as turns and only an exact zero takes the collinear branch.
			return (int) Math.signum((q.getX() - p.getX()) * (r.getY() - p.getY()) - (q
					.getY() - p.getY())
					* (r.getX() - p.getX()));
		}

		/**
		 * Heap sort: builds a max-heap ordered by angle then distance, then swaps the largest to
		 * the end each round, leaving ascending order; for angles π/2, π/4, 3π/4 the result is
		 * π/4, π/2, 3π/4.
		 */
		public void Sort(ArrayList<PolarPoint> list) {
			for (int i = list.size() / 2 - 1; i >= 0; i--)
				heapSortPart(list, i, list.size());
			for (int i = list.size() - 1; i > 0; i--) {
				swap(list, i, 0);
				heapSortPart(list, 0, i);
			}
		}

		// 交换函数
		public void swap(ArrayList<PolarPoint> list, int i, int j) {
			PolarPoint temp = list.get(j);
			list.set(j, list.get(i));
			list.set(i, temp);
		}

		// 堆排序，筛选函数
		public void heapSortPart(ArrayList<PolarPoint> list, int i, int totalsize) {
			// i is root and totalsize is the total Size of this Heap
			while (true) {
				// Sifts element i down within the first totalsize entries by swapping with its
				// larger child until neither child is larger.
				int biggerSon = i;
				if (2 * i + 1 < totalsize) {
					// Equal angles are ordered by distance, so the farther point counts as larger.
					if (list.get(biggerSon).angle < list.get(2 * i + 1).angle)
						biggerSon = 2 * i + 1;
					else if (list.get(biggerSon).angle == list.get(2 * i + 1).angle
							&& list.get(biggerSon).distance < list.get(2 * i + 1).distance)
						biggerSon = 2 * i + 1;
				}
				if (2 * i + 2 < totalsize) {
					if (list.get(biggerSon).angle < list.get(2 * i + 2).angle) {
						biggerSon = 2 * i + 2;
					} else if (list.get(biggerSon).angle == list.get(2 * i + 2).angle
							&& list.get(biggerSon).distance < list.get(2 * i + 2).distance) {
						biggerSon = 2 * i + 2;
					}
				}
				// The heap rule holds at i, so the sift ends.
				if (biggerSon == i)
					break;
				swap(list, biggerSon, i);
				i = biggerSon;
			}
		}

	}

	/**
	 * One candidate point measured from the hull's start point, holding the sort keys angle and
	 * distance.
	 */
	final class PolarPoint {
		private Point origin;
		Point target;
		// 到原点偏右的角度
		double angle;
		// 与原点的相互距离
		double distance;

		/**
		 * angle is the arctangent of the slope mapped into [0, π): from (0,0), target (1,1) gives
		 * π/4 and target (-1,1) gives -π/4 + π = 3π/4. distance is the squared length, rounded
		 * through float, which is 2 for both.
		 */
		public PolarPoint(Point origin, Point target) {
			this.origin = origin;
			this.target = target;

			if (this.origin.getX() != this.target.getX()
					&& origin.getY() != target.getY()) {
				origin.getY();
				target.getY();
				origin.getX();
				target.getX();
			}
			// 计算距离
			distance = (float) ((float) Math.pow(target.getX() - origin.getX(),
					2) + Math.pow((float) ((target.getY() - origin.getY())), 2));
			// 计算角度
			angle = (float) Math.atan((origin.getY() - target.getY())
					/ (origin.getX() - target.getX()));
			// 数据调整
			if (angle < 0)
				angle = Math.PI + angle;
		}

	}
}
