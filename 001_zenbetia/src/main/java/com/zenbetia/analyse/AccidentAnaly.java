/*
 * Runs a burst-pipe (valve shutdown) analysis on a pipe network. Given the broken pipe as layer id
 * plus object id, or as a map point, it finds the valves to close, the pipes cut off, the affected
 * user nodes and a convex-hull polygon around the closed area. accidentSearch walks the
 * geodatabase geometric network by element EIDs, while accidentSearch_local builds an in-memory
 * node-to-pipe map from the fromid/toid attributes of pipes queried around the break. Both append
 * to shared instance collections (pipes, valves, valves_local, users, features, pntTopAdjancent,
 * invalidValvesEID) that are reset at the start of each call, so one instance serves one analysis
 * at a time. Within a call the metadata must be loaded and initSwitch run before searching, and
 * the search must finish before valve filtering, user tracing and result building.
 */
package com.zenbetia.analyse;

import com.zenbetia.analyse.define.enumBaseProp;
import com.zenbetia.map.define.DbMetaInfo;
import com.zenbetia.map.define.DbMetaNet;
import com.zenbetia.map.define.DbMetaSet;
import com.zenbetia.map.define.ExportLayer;
import com.zenbetia.map.define.SpatialReference;
import com.zenbetia.server.MapServerUtil;
import com.zenbetia.server.option.AccidentOption;
import com.zenbetia.server.option.QueryOption;
import com.zenbetia.server.response.AccidentResponse;
import com.zenbetia.server.response.AttributeValue;
import com.zenbetia.server.response.IdentifyResponse;
import com.zenbetia.server.response.geometry.Geometry;
import com.zenbetia.server.response.geometry.Point;
import com.zenbetia.server.response.geometry.Polygon;
import com.zenbetia.server.response.geometry.Ring;
import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.carto.ILayer;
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
import com.esri.arcgis.geodatabase.IFeatureWorkspace;
import com.esri.arcgis.geodatabase.IFeatureWorkspaceProxy;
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
import com.esri.arcgis.geometry.Envelope;
import com.esri.arcgis.geometry.IEnvelope;
import com.esri.arcgis.geometry.IGeometry;
import com.esri.arcgis.geometry.ISpatialReference;
import com.esri.arcgis.geometry.Polyline;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.Cleaner;
import com.esri.arcgis.system.ILongArray;
import com.esri.arcgis.system.LongArray;
import com.esri.schemas.arcgis._10.HttpException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * 爆管分析功能（此类遵循我们一贯的做法，不做参数检查，客户端必须在调用接口之前正确解析参数。参数不合法，此处虽然会进行catch，但是效率不好）
 * 
 */
public class AccidentAnaly {
	// 服务下最大缓冲区半径（米）
	private double searchRadius = 1500;
	/**
	 * Server whose default map supplies every layer, feature class and identify result used below.
	 */
	private MapServer mapServer;
	private IMapServerInfo mapServerInfo;
	/**
	 * Set by accidentSearch to the first geometric network of the broken pipe's feature dataset.
	 */
	private IGeometricNetwork pGeometricNet = null;
	/**
	 * Metadata set scanned by getCurNetMetaInfo_local, initSwitch and getPipeLayerIds.
	 */
	private DbMetaSet dbMSet = null;
	private List<ExportLayer> allLayers = null;
	/**
	 * Default map description of the server; query, getExtentPipRes and initLayerDesc overwrite
	 * its map area and initLayerDesc its layer list, so each call leaves its settings for the next
	 * identify.
	 */
	private MapDescription mapDescription = null;
	// 当前geoDatabase元数据
	private DbMetaInfo curNetMetaInfo = new DbMetaInfo();

	/**
	 * Keeps the given references; if reading the default map description fails, the error is only
	 * printed and mapDescription stays null.
	 */
	public AccidentAnaly(MapServer mapServer, IMapServerInfo mapServerInfo,
			DbMetaSet dbMetaSet, List<ExportLayer> allLayers) {
		try {
			this.mapServer = mapServer;
			this.mapServerInfo = mapServerInfo;
			this.dbMSet = dbMetaSet;
			this.allLayers = allLayers;
			mapDescription = (MapDescription) this.mapServerInfo
					.getDefaultMapDescription();

		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 爆管分析
	 */
	public AccidentResponse accidentSearch(AccidentOption opt) {
		// 返回的数据结构
		AccidentResponse response = new AccidentResponse();
		// The broken pipe comes either from layerId plus objectId or, when either is missing, from
		// the "x,y" point in geometry.
		String geometry = opt.geometry;
		Integer layerId = opt.layerId;
		Integer objectid = opt.objectId;
		// pipes, valves, valves_local, users, features and pntTopAdjancent are instance fields
		// that the analysis appends to, so they are reset with the invalid-valve list per call.
		invalidValvesEID.clear();
		clearSearchState();

		// When an id is missing, the point is identified against the pipe layers; getIDByGeo
		// answers "layerId,objectId", so "3,1024" yields layerId 3 and objectid 1024.
		if (layerId == null || objectid == null) {
			if (geometry == null) {
				response.errmsg = "爆管点几何信息和爆管的管段信息为空。";
				return response;
			}
			String idsStr = getIDByGeo(geometry);
			if (idsStr.equals("")) {
				response.errmsg = "设置爆管点失败，爆管点附近没有管段！";
				return response;
			}
			layerId = Integer.parseInt(idsStr.split(",")[0]);
			objectid = Integer.parseInt(idsStr.split(",")[1]);
		}
		// The order matters: isHasMinor and initSwitch both read curNetMetaInfo, and search throws
		// unless initSwitch has found at least one switch class.
		this.curNetMetaInfo = getCurNetMetaInfo_local(layerId);
		this.hsMinor = isHasMinor();
		initSwitch();

		try {
			// The layer is cast to FeatureLayer, and its feature dataset must hold a geometric
			// network, of which index 0 is used; the broken pipe's EID is then looked up as
			// element type 2, the type used for pipe EIDs throughout this class.
			ILayer layer = mapServer.getLayer(mapServer.getDefaultMapName(),
					layerId);
			FeatureLayer featureLayer = (FeatureLayer) (layer);
			IFeatureClass fcls = featureLayer.getFeatureClass();
			// 获取DataSet
			IFeatureDataset pFeaDataset = fcls.getFeatureDataset();
			IFeatureWorkspace featureWorkspace = new IFeatureWorkspaceProxy(
					pFeaDataset.getWorkspace());
			// 获取网络管理集
			INetworkCollection pNetColl = new INetworkCollectionProxy(
					pFeaDataset);
			this.pGeometricNet = pNetColl.getGeometricNetwork(0);
			// 获取Network
			INetwork pNetWork = pGeometricNet.getNetwork();
			// 获取Net网络元素集
			INetElements pNetElements = new INetElementsProxy(pNetWork);
			// 获取拓扑类(柔性图)
			INetTopologyProxy pg = new INetTopologyProxy(pNetElements);

			// 查询当前管段的EID
			int pEID = pNetElements.getEID(fcls.getFeatureClassID(), objectid,
					0, 2);

			// Client-supplied "layerId:objectId" pairs become junction EIDs in invalidValvesEID,
			// so search treats those valves as ordinary nodes and walks through them.
			if (opt.valveNods != null && !opt.valveNods.equals("")) {
				parserValveNodes(pNetElements, opt.valveNods);
			}

			// 搜索关阀和关联管段
			this.search(-1, pEID, pg, pNetElements);

			// 去掉不关双路阀门
			if (opt.isExact) {
				// With isExact, a valve is kept only if exactSearch, walking away from the cut-off
				// pipes, reaches a source-center node; valve2ResPipeEID is renewed per valve so
				// each walk starts with no visited pipes, and a removal leaves valLen unchanged
				// because the next valve slides into that index.
				int valLen = 0;
				while (valLen < valves.size()) {
					valve2ResPipeEID = new ArrayList<Integer>();
					boolean hasRes = this.exactSearch(valves.get(valLen), pg,
							pNetElements);
					if (hasRes == false) {
						valves.remove(valLen);
						continue;
					}
					++valLen;
				}
			}

			// 当前爆管管段
			IdentifyResponse.ResultInfo aResInfo = null;
			response.currEle = new IdentifyResponse();
			// pipes.get(0) is the broken pipe because search adds the pipe it starts from first;
			// type "1" makes createItem query it as a pipe element.
			aResInfo = this.createItem(pipes.get(0), pNetElements,
					featureWorkspace, "1");
			response.currEle.results.add(aResInfo);

			// 关阀列表
			response.valves = new IdentifyResponse();
			// Valves are junction EIDs, hence type "0" for each.
			for (int i = 0; i < valves.size(); i++) {
				aResInfo = this.createItem(valves.get(i), pNetElements,
						featureWorkspace, "0");
				response.valves.results.add(aResInfo);

			}

			// 受影响用户
			this.getSwitchEffect(pg, pNetElements, layerId,
					fcls.getFeatureClassID(), response.valves.results);
			// User entries come from swiEffectSearch_local and carry the minor codes read from
			// cached pipe attributes, which createItem_local maps back to layers through the
			// metadata.
			response.users = new IdentifyResponse();
			response.users.results = this.createItem_local(users);

			response.closeLines = new IdentifyResponse();
			// pipes also holds the pipes appended by the user walks in getSwitchEffect, so
			// closeLines covers those routes as well as the pipes found by search.
			for (int i = 0; i < pipes.size(); i++) {
				aResInfo = this.createItem(pipes.get(i), pNetElements,
						featureWorkspace, "1");
				response.closeLines.results.add(aResInfo);
			}
			if (pipes.size() < 1) {
				response.errmsg = "没有搜索到关联阀门！";
				return response;
			}

			// 关阀闭合区域(面)
			ArrayList<Point> ps = new ArrayList<Point>();
			// Hull input is the position of every end junction of every pipe in pipes; GrahamScan
			// orders the outer points and the first one is appended again to close the ring.
			ps = this.getEquipGeoFromPipes(pg, pNetElements, featureWorkspace);
			GrahamScan gS = new GrahamScan(ps);
			ArrayList<Point> p = gS.hullPoints;

			// 最后要和第一个点连接
			p.add(p.get(0));
			// A single ring makes up the polygon; areaPolygon is an instance field, so its rings
			// and spatial reference are replaced on each call and the response holds that same
			// object.
			ArrayList<Ring> rings = new ArrayList<Ring>();
			Ring ring = new Ring();
			ring.setPointArray(p);
			rings.add(ring);
			((Polygon) areaPolygon).setRings(rings);

			// 获取Polygon的SpatialReference
			SpatialReference sp = ps.get(0).getSpatialReference();
			((Polygon) areaPolygon).setSpatialReference(sp);

			// 关阀区域
			response.closearea = areaPolygon;

		} catch (AutomationException e) {
			// ArcObjects failures are rethrown as HttpException with CODE_RUNERROR and the
			// original message; an HttpException raised inside search passes through these clauses
			// unchanged.
			throw new HttpException(
					HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
		} catch (IOException e) {
			throw new HttpException(
					HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
		}

		return response;
	}
	
	/**
	 * 爆管分析（非网络图）
	 * 	1、采用本地抓取数据，在内存中实现拓扑关联以及搜索依据
	 * 	2、当前版本，用户查询只支持抓取有限集合逐一查询，当用户量大时需要在此基础上并行处理
	 */
	public AccidentResponse accidentSearch_local(AccidentOption opt) {
		// 返回的数据结构
		AccidentResponse response = new AccidentResponse();
		String geometry = opt.geometry;
		Integer layerId = opt.layerId;
		Integer objectid = opt.objectId;
		invalidValvesEID.clear();
		clearSearchState();

		if (layerId == null || objectid == null) {
			if (geometry == null) {
				response.errmsg = "爆管点几何信息和爆管的管段信息为空。";
				return response;
			}
			String idsStr = getIDByGeo(geometry);
			if (idsStr.equals("")) {
				response.errmsg = "设置爆管点失败，爆管点附近没有管段！";
				return response;
			}
			layerId = Integer.parseInt(idsStr.split(",")[0]);
			objectid = Integer.parseInt(idsStr.split(",")[1]);
		}
		// Same metadata set-up as the network version; it must precede search_local for the same
		// reasons.
		this.curNetMetaInfo = getCurNetMetaInfo_local(layerId);
		this.hsMinor = isHasMinor();
		initSwitch();

		try {
			// 查询当前节点信息
			ILayer layer = mapServer.getLayer(mapServer.getDefaultMapName(),layerId);
			FeatureLayer featureLayer = (FeatureLayer) (layer);
			IFeatureClass fcls = featureLayer.getFeatureClass();
			// In this path "fromclassid" and "toclassid" are filled from the fromminor and tominor
			// fields, so classid means a minor code, while fromid and toid are the ecityid values
			// of the two end nodes; every value is parsed through its string form.
			IFeature curFeature = fcls.getFeature(objectid);
			IFields curFlds = curFeature.getFields();
			HashMap<String, Integer> curPipInfo = new HashMap<String, Integer>();
			curPipInfo.put("objectid", Integer.parseInt(curFeature.getValue(curFlds.findField("objectid")).toString()));
			curPipInfo.put("ecityid", Integer.parseInt(curFeature.getValue(curFlds.findField("ecityid")).toString()));
			curPipInfo.put("fromclassid", Integer.parseInt(curFeature.getValue(curFlds.findField("fromminor")).toString()));
			curPipInfo.put("toclassid", Integer.parseInt(curFeature.getValue(curFlds.findField("tominor")).toString()));
			curPipInfo.put("fromid", Integer.parseInt(curFeature.getValue(curFlds.findField("fromid")).toString()));
			curPipInfo.put("toid", Integer.parseInt(curFeature.getValue(curFlds.findField("toid")).toString()));
			
			// 查询采集当前管段附近管线
			IEnvelope envelope = curFeature.getShape().getEnvelope();
			// Candidate pipes are those intersecting the broken pipe's envelope widened by
			// searchRadius, read with only the six topology fields and no geometry.
			IFeatureCursor cursor =query(envelope, searchRadius, layerId, false,"objectid,ecityid,fromminor,tominor,fromid,toid");
			IFeature feature = cursor.nextFeature();
			IFields flds = feature.getFields();
			// Each pipe with positive fromid and toid is registered under both end ids, so a node
			// id maps to every pipe touching it, and both entries share the same pipInfo map; for
			// example pipe 7 from node 100 to node 200 is listed under 100 and under 200.
			while(feature != null){
				int fromid = Integer.parseInt(feature.getValue(flds.findField("fromid")).toString());
				int toid = Integer.parseInt(feature.getValue(flds.findField("toid")).toString());
				if(fromid>0 && toid>0) //构建拓扑一定要存在fromid and toid
				{
					HashMap<String, Integer> pipInfo = new HashMap<String, Integer>();
					pipInfo.put("objectid", Integer.parseInt(feature.getValue(flds.findField("objectid")).toString()));
					pipInfo.put("ecityid", Integer.parseInt((String) feature.getValue(flds.findField("ecityid"))));
					pipInfo.put("fromclassid", Integer.parseInt(feature.getValue(flds.findField("fromminor")).toString()));
					pipInfo.put("toclassid", Integer.parseInt(feature.getValue(flds.findField("tominor")).toString()));
					pipInfo.put("fromid", fromid);
					pipInfo.put("toid", toid);
					if(!pntTopAdjancent.containsKey(fromid)){
						ArrayList<HashMap<String, Integer>> pipInfos = new ArrayList<HashMap<String, Integer>>();
						pipInfos.add(pipInfo);
						pntTopAdjancent.put(fromid, pipInfos);
					}else{
						pntTopAdjancent.get(fromid).add(pipInfo);
					}
					if(!pntTopAdjancent.containsKey(toid)){
						ArrayList<HashMap<String, Integer>> pipInfos = new ArrayList<HashMap<String, Integer>>();
						pipInfos.add(pipInfo);
						pntTopAdjancent.put(toid, pipInfos);
					}else{
						pntTopAdjancent.get(toid).add(pipInfo);
					}
				}
				feature = cursor.nextFeature();
			}
			// The COM cursor is released once the loop has read every row.
			Cleaner.release(cursor);

			// 搜索关阀和关联管段
			this.search_local(-1, curPipInfo);

			// 当前爆管管段
			IdentifyResponse.ResultInfo aResInfo = new IdentifyResponse.ResultInfo();
			response.currEle = new IdentifyResponse();
			IMapLayerInfo layerInfo = null;
			IMapLayerInfos mapLayerInfos = mapServerInfo.getMapLayerInfos();
			// Finds the map layer info with the broken pipe's layer id; when no id matches, the
			// loop leaves layerInfo null.
			for (int i = 0; i < mapLayerInfos.getCount(); i++) {
				layerInfo = mapLayerInfos.getElement(i);
				if(layerInfo.getID()==layerId)
				{
					break;
				}
				layerInfo = null;
			}
			// The broken pipe's result is built directly from curFeature, since this path has no
			// EID to pass to createItem.
			aResInfo.layerId = layerId;
			aResInfo.layerName = layer.getName();
			aResInfo.displayFieldName = layerInfo.getDisplayField();
			for (int k = 0; k < curFlds.getFieldCount(); k++) {
				IField field = curFlds.getField(k);
				String fieldName = field.getName();
				// 跳过空字段名、Shape、US_PMATER及空值字段
				if (fieldName == null || fieldName == ""
						|| fieldName.equals("Shape")
						|| fieldName.equals("US_PMATER")
						|| curFeature.getValue(k) == null) {
					continue;
				}
				String value = curFeature.getValue(k).toString();
				AttributeValue attributeValue = new AttributeValue(
						fieldName, value);
				aResInfo.attributes.add(attributeValue);
			}
			aResInfo.geometryType = MapServerUtil
					.toEsriGeometryTypeResponse(curFeature
							.getShape().getGeometryType());
			aResInfo.geometry = MapServerUtil
					.toGeometryResponse(curFeature.getShape());
			
			response.currEle.results.add(aResInfo);

			// 关阀列表
			response.valves = new IdentifyResponse();
			// Each valves_local entry carries a minor code and an ecityID; createItem_local
			// fetches those features by ECITYID within the layer of each minor.
			response.valves.results=this.createItem_local(valves_local);
			
			// 受影响用户
			this.getSwitchEffect_local(fcls.getFeatureClassID());
			response.users = new IdentifyResponse();
			// createUserItem_local reports only ECITYID and MINOR with layer data and no geometry,
			// so no feature query is made per user.
			response.users.results = this.createUserItem_local(users);
			
			
			// createPipItem_local fills pnts with the distinct vertices of every returned pipe,
			// and those vertices feed the hull.
			ArrayList<Point> pnts=new ArrayList<Point>();
			// 关联管段列表
			response.closeLines = new IdentifyResponse();
			response.closeLines.results=this.createPipItem_local(layerInfo, fcls, pnts);
			GrahamScan gS = new GrahamScan(pnts);
			ArrayList<Point> p = gS.hullPoints;

			// 最后要和第一个点连接
			p.add(p.get(0));
			ArrayList<Ring> rings = new ArrayList<Ring>();
			Ring ring = new Ring();
			ring.setPointArray(p);
			rings.add(ring);
			((Polygon) areaPolygon).setRings(rings);

			// 获取Polygon的SpatialReference
			SpatialReference sp = pnts.get(0).getSpatialReference();
			((Polygon) areaPolygon).setSpatialReference(sp);

			// 关阀区域
			response.closearea = areaPolygon;
		} catch (AutomationException e) {
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR,
					e.getMessage());
		} catch (IOException e) {
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR,
					e.getMessage());
		}
		return response;
	}

	// 定义一些开关和储存变量
	private List<Integer> listSwitch = null;// 注意当前统一定义的节点disType都是数值类型
	/**
	 * Minor codes of user nodes (switch-effect bit); a search reaching one records a user.
	 */
	private List<Integer> ListSwiEffect = null;
	/**
	 * Minor codes of source-center nodes (rescenter bit); exactSearch stops with true on reaching
	 * one.
	 */
	private List<Integer> listResCenter = null;

	public Geometry areaPolygon = new Polygon();
	/**
	 * Junction EIDs of the valves found by the network search.
	 */
	public ArrayList<Integer> valves = new ArrayList<Integer>();
	/**
	 * Holds edge EIDs in the network path but pipe objectids in the local path; both searches use
	 * it as the visited set.
	 */
	public ArrayList<Integer> pipes = new ArrayList<Integer>();
	/**
	 * Valves found by search_local, each a map with keys classID (minor) and ecityID.
	 */
	public ArrayList<HashMap<String,Integer>> valves_local = new ArrayList<HashMap<String,Integer>>();
	/**
	 * Affected user nodes as maps with keys classID and ecityID; both trace routines add an entry
	 * only if an equal map is not present.
	 */
	public ArrayList<HashMap<String,Integer>> users = new ArrayList<HashMap<String,Integer>>();

	// storage some valves info which connect ResCen via pipe to cut off the
	// tracking for ResCen
	private ArrayList<Integer> invalidValvesEID = new ArrayList<Integer>();
	/**
	 * Pipes already crossed during one exactSearch walk from one valve.
	 */
	private ArrayList<Integer> valve2ResPipeEID = new ArrayList<Integer>();
	/**
	 * Pipes on the route from the current valve to the node being visited, used as a stack: pushed
	 * before descending, popped after each branch.
	 */
	private ArrayList<Integer> valve2SwiEEquipPipEID = new ArrayList<Integer>();

	/**
	 * 方法描述：关阀寻找递归程序
	 * 
	 */
	private boolean search(int preEquipEID, int pipeEID,
			INetTopologyProxy pg, INetElements pNetElements) {
		try {
			// Fails before touching pipes when no switch class is configured; the message asks to
			// check the metadata.
			if (this.listSwitch.size() == 0) {
				throw new HttpException("元数据没有配置关断特性!请检查配置!");
			}
			// 将当前管段添加到管段集合中
			pipes.add(pipeEID);

			// One-element arrays receive the COM out-parameters for the two end junctions of the
			// pipe.
			int[] fromEID = new int[1];
			int[] toEID = new int[1];
			pg.getFromToJunctionEIDs(pipeEID, fromEID, toEID);

			// The junction the walk came from is excluded so it never turns back; the first call
			// passes -1, so both ends are examined.
			ArrayList<Integer> equipsEID = new ArrayList<Integer>();
			if (fromEID[0] != preEquipEID) {
				equipsEID.add(fromEID[0]);
			}
			if (toEID[0] != preEquipEID) {
				equipsEID.add(toEID[0]);
			}

			for (int tEid, classID, i = 0; i < equipsEID.size(); i++) {
				tEid = equipsEID.get(i);
				// The class id is read as a junction (type "0"); getClassIDByEID gives 0 on
				// failure, and such a node is skipped.
				classID = this.getClassIDByEID(pNetElements, tEid, "0");
				if (classID > 0) {
					int tEdgesCnt = pg.getAdjacentEdgeCount(tEid);
					// A junction whose feature class has a metadata entry with a switch minor ends
					// the walk at that point and is recorded as a valve, unless the client listed
					// it as invalid.
					if (this.isMinorOfCls_local(classID, this.listSwitch)
							&& (!invalidValvesEID
									.contains(equipsEID.get(i)))) {
						valves.add(equipsEID.get(i));// 当查询的点是阀门的时候只要关联一个管段就行
					} else if (tEdgesCnt > 1) {// 当查询的点不是阀门而是节点的时候一点要关联2个管段才能继续传递判断
						// An element for which isValidElement(tEid, 1) is false ends this call
						// with false, so any remaining end of this pipe is not examined; the
						// recursive caller does not read the returned value.
						if (pNetElements.isValidElement(tEid, 1) == false) {
							return false;
						}

						int[] edgesEID = new int[tEdgesCnt];
						boolean[] reverseOrientation = new boolean[tEdgesCnt];
						pg.getAdjacentEdges(tEid, tEdgesCnt, edgesEID,
								reverseOrientation);
						// Pipes already in pipes are never searched again, which stops cycles and
						// bounds the recursion by the reachable pipe count; for example, broken
						// pipe P1 between valve V and a three-pipe joint A records V and recurses
						// into the other two pipes at A, each continuing until it meets a valve or
						// a dead end.
						for (int j = 0; j < edgesEID.length; j++) {
							if (!pipes.contains(edgesEID[j])) {
								search(tEid, edgesEID[j], pg, pNetElements);
							}
						}
					}
				}
			}
			return true;
		} catch (AutomationException e) {
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
		} catch (IOException e) {
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
		}
	}

	/**
	 * 方法描述：关阀寻找递归程序 重先递归的本地实现
	 * 
	 */
	private boolean search_local(int preEquipEcityID, HashMap<String, Integer> pipeInfo) {
		// Applies the rule of search to pntTopAdjancent: node ids are ecityid values and classID
		// is the minor from the pipe's fromminor/tominor fields, compared directly with
		// listSwitch.
		if (this.listSwitch.size() == 0) {
			throw new HttpException("元数据没有配置关断特性!请检查配置!");
		}
		// 将当前管段添加到管段集合中
		pipes.add(pipeInfo.get("objectid"));// 注意这里添加的是描述管线节点的objectid

		// A missing fromid or toid falls back to preEquipEcityID, which the checks below then
		// drop; the first call passes -1.
		int fromEcityID = preEquipEcityID;
		int toEcityID   = preEquipEcityID;
		if (pipeInfo.get("fromid")!=null){
			fromEcityID = pipeInfo.get("fromid");
		}
		if (pipeInfo.get("toid")!=null){
			toEcityID   = pipeInfo.get("toid");
		}

		ArrayList<HashMap<String,Integer>> equipsEcityID = new ArrayList<HashMap<String,Integer>>();
		if (fromEcityID != preEquipEcityID) {
			HashMap<String,Integer> tempHashMap=new HashMap<String,Integer>();
			tempHashMap.put("ecityid", fromEcityID);
			tempHashMap.put("classid", pipeInfo.get("fromclassid"));
			equipsEcityID.add(tempHashMap);
		}
		if (toEcityID != preEquipEcityID) {
			HashMap<String,Integer> tempHashMap=new HashMap<String,Integer>();
			tempHashMap.put("ecityid", toEcityID);
			tempHashMap.put("classid", pipeInfo.get("toclassid"));
			equipsEcityID.add(tempHashMap);
		}

		for (int tEcityid, classID, i = 0; i < equipsEcityID.size(); i++) {
			tEcityid= equipsEcityID.get(i).get("ecityid");
			classID = equipsEcityID.get(i).get("classid");
			// A class of 0 or less ends the walk at that end without recording anything.
			if (classID > 0) {
				// 当查询的点是有效阀门的时候只要关联一个管段就行
				if (this.listSwitch.contains(classID) && !invalidValvesEID.contains(tEcityid)){
					HashMap<String,Integer> valvesInfo=new HashMap<String,Integer>();
					valvesInfo.put("classID", classID);
					valvesInfo.put("ecityID", tEcityid);
					valves_local.add(valvesInfo);
				}else{
					//注意：当查询的点不是阀门而是节点的时候任何时候都需要记录用户信息，再进行下步动作
					if (this.ListSwiEffect.contains(classID)){
						HashMap<String,Integer> usersInfo=new HashMap<String,Integer>();
						usersInfo.put("classID", classID);
						usersInfo.put("ecityID", tEcityid);
						users.add(usersInfo);
					}
					// 当查询的点不是阀门而是节点的时候一点要关联2个管段才能继续传递判断
					ArrayList<HashMap<String,Integer>> edgesEID = pntTopAdjancent.get(tEcityid);
					if (edgesEID.size() > 1) {
						for (int j = 0; j < edgesEID.size(); j++) {
							if (!pipes.contains(edgesEID.get(j).get("objectid"))) {
								search_local(tEcityid, edgesEID.get(j));
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * 	方法描述：查找下一阀门是否为地中气源递归程序(描述原理语法参考#search#)
	 *          如果为气源点返回true，则表示没有查找下去(即没有去除不是双路供气情况的阀门)
	 */
	private boolean exactSearch(int valveEID, INetTopologyProxy pg,INetElements pNetElements) {
		try {
			// Walks outward from a valve over pipes outside the cut-off set and returns true once
			// any reachable junction has a source-center class, or false when every branch ends
			// without one; each pipe is crossed at most once per valve because valve2ResPipeEID is
			// shared by the whole walk, and an ArcObjects failure is printed and yields false,
			// which drops the valve.
			int iCnt = pg.getAdjacentEdgeCount(valveEID);
			int[] edgesEID = new int[iCnt];
			boolean[] reverseOrientation = new boolean[iCnt];
			pg.getAdjacentEdges(valveEID, iCnt, edgesEID, reverseOrientation);

			for (int i = 0; i < iCnt; i++) {
				if ((!valve2ResPipeEID.contains(edgesEID[i]))
						&& (!pipes.contains(edgesEID[i]))) {
					valve2ResPipeEID.add(edgesEID[i]);
					int[] fromEID = new int[1];
					int[] endEID = new int[1];
					pg.getFromToJunctionEIDs(edgesEID[i], fromEID, endEID);
					int relaEquipEID = 0;
					int classID = 0;
					// The far end is whichever end junction is not the current node.
					if (fromEID[0] == valveEID) {
						relaEquipEID = endEID[0];
					} else {
						relaEquipEID = fromEID[0];
					}
					// A junction with class 0 ends that branch without further search.
					classID = this.getClassIDByEID(pNetElements, relaEquipEID,"0");
					if (classID > 0) {
						if (this.isMinorOfCls_local(classID, listResCenter)) {
							return true;
						} else {
							boolean isSearchedSrc = this.exactSearch(relaEquipEID,pg, pNetElements);
							if (isSearchedSrc)
								return true;
						}
					}
				}
			}
			return false;
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 	方法描述：查找下一阀门阀门影响的用户的信息
	 */
	private void getSwitchEffect(INetTopologyProxy pg, INetElements pNetElements,int layerID, int featureClsID,List<IdentifyResponse.ResultInfo> valvesInfo) {
		// Caches the pipes around the cut-off area into features first, then for each valve result
		// reads its ECITYID attribute (key compared ignoring case) and traces users from that id;
		// a valve without that attribute is not traced.
		getExtentPipRes(pNetElements, layerID);
		for (int valLen=0;valLen<valvesInfo.size();valLen++) {
			valve2SwiEEquipPipEID = new ArrayList<Integer>();
			//循环属性字段查找ECITYID字段值依次作为下次阀门递归条件
			for(int attrLen=0;attrLen<valvesInfo.get(valLen).attributes.size();attrLen++)
			{
				if(valvesInfo.get(valLen).attributes.get(attrLen).key.equalsIgnoreCase("ECITYID")){
					swiEffectSearch_local(Integer.parseInt(valvesInfo.get(valLen).attributes.get(attrLen).value), featureClsID, pg, pNetElements);
				}
			}
		}
	}
	
	/**
	 * 	方法描述：查找下一阀门阀门影响的用户的信息（本地查询拓扑实现版）
	 */
	private void getSwitchEffect_local(int featureClsID) {
		// Traces users from each local valve's ecityID through pntTopAdjancent, with a fresh path
		// stack per valve.
		for (int valLen=0;valLen<valves_local.size();valLen++) {
			valve2SwiEEquipPipEID = new ArrayList<Integer>();
			this.swiEffectSearch_local(valves_local.get(valLen).get("ecityID"), featureClsID);
		}
	}

	/**
	 * Raw field values (objectid, fromclassid, toclassid, fromid, toid) of pipes near the cut-off
	 * area, filled by getExtentPipRes and scanned in full by getAdjacentEdge_loc for each node
	 * visited.
	 */
	ArrayList<HashMap<String, Object>> features = new ArrayList<HashMap<String, Object>>();

	/**
	 * 查询已搜索管段所在范围（外扩缓冲）内的管线，并缓存其拓扑字段到features
	 */
	private void getExtentPipRes(INetElements pNetElements, int layerID) {
		try {
			// Bounding box of all pipes found so far: each pipe EID is mapped to its objectid with
			// queryIDs as an edge, and the feature envelopes are merged by minimum and maximum.
			Double xMin = null, xMax = null, yMin = null, yMax = null;
			FeatureLayer fLayer = (FeatureLayer) mapServer.getLayer(
					mapServer.getDefaultMapName(), layerID);
			IFeatureClass fClass = fLayer.getFeatureClass();
			for (int i = 0; i < pipes.size(); i++) {
				int[] userClassID = new int[1];
				int[] userID = new int[1];
				int[] userSubID = new int[1];
				pNetElements.queryIDs(pipes.get(i), 2, userClassID, userID,
						userSubID);
				IFeature feature = fClass.getFeature(userID[0]);
				Envelope envelope = (Envelope) feature.getShape().getEnvelope();
				if (xMin == null) {
					xMin = envelope.getXMin();
					xMax = envelope.getXMax();
					yMin = envelope.getYMin();
					yMax = envelope.getYMax();
				} else {
					if (xMin > envelope.getXMin()) {
						xMin = envelope.getXMin();
					}
					if (xMax < envelope.getXMax()) {
						xMax = envelope.getXMax();
					}
					if (yMin > envelope.getYMin()) {
						yMin = envelope.getYMin();
					}
					if (yMax < envelope.getYMax()) {
						yMax = envelope.getYMax();
					}
				}
			}

			MapExtent extent = new MapExtent();
			Envelope envelope = new Envelope();
			double resultValue = 0;
			// The buffer is 80000 scaled by the map unit code: code 9 gives 80000/100 = 800 by
			// integer division, code 10 gives 0.8, code 11 gives about 0.0072, and any other code
			// gives 0; half is added on each side, so with code 9 an x range of 1000–1200 becomes
			// 600–1600.
			int value = 80000;
			// esriUnits
			int mMapUnits = mapServerInfo.getMapUnits();
			if (mMapUnits == 9) {
				resultValue = value / 100;
			} else if (mMapUnits == 10) {
				resultValue = value / 100000.0;
			} else if (mMapUnits == 11) {
				resultValue = value / 111.2 / 100000;
			}
			envelope.setXMin(xMin - resultValue / 2);
			envelope.setXMax(xMax + resultValue / 2);
			envelope.setYMin(yMin - resultValue / 2);
			envelope.setYMax(yMax + resultValue / 2);
			ISpatialReference ispatialreference = mapServerInfo.getExtent()
					.getSpatialReference();
			envelope.setSpatialReferenceByRef(ispatialreference);
			extent.setExtent(envelope);
			// The map description's area is set to the same box, which stays in place for later
			// identify calls.
			mapDescription.setMapArea(extent);

			QueryOption opt = new QueryOption();
			opt.layerId = layerID;
			opt.returnGeometry = true;
			// The box is written as envelope JSON with wkid and latestWkid both taken from the
			// map's factory code, then parsed back into a geometry by createQueryFilter.
			opt.geometry = "{\"xmin\":" + envelope.getXMin() + ",\"ymin\":"
					+ envelope.getYMin() + ",\"xmax\":" + envelope.getXMax()
					+ ",\"ymax\":" + envelope.getYMax()
					+ ",\"spatialReference\":" + "{\"wkid\":"
					+ ispatialreference.getFactoryCode() + ",\"latestWkid\":"
					+ ispatialreference.getFactoryCode() + "}}";
			opt.geometryType = "esriGeometryEnvelope";
			opt.inSR = ispatialreference.getFactoryCode();
			opt.spatialRel = "esriSpatialRelIntersects";
			opt.outFields = "objectid,fromminor,tominor,fromid,toid";
			IQueryFilter filter = createQueryFilter(opt, fClass);
			// Passing true asks for a recycling cursor, where the feature object may be reused
			// between nextFeature calls, so each row's values are copied into a new map.
			IFeatureCursor extPipeResCursor = fClass.search(filter, true);
			IFeature feature = extPipeResCursor.nextFeature();
			IFields flds = feature.getFields();
			while (feature != null) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("objectid",
						feature.getValue(flds.findField("objectid")));
				hashMap.put("fromclassid",
						feature.getValue(flds.findField("fromminor")));
				hashMap.put("toclassid",
						feature.getValue(flds.findField("tominor")));
				// Values are stored as the returned objects; getAdjacentEdge_loc later casts them
				// to Integer.
				hashMap.put("fromid", feature.getValue(flds.findField("fromid")));
				hashMap.put("toid", feature.getValue(flds.findField("toid")));
				features.add(hashMap);
				feature = extPipeResCursor.nextFeature();
			}
			Cleaner.release(extPipeResCursor);
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询单个图层的空间关联要素 输入信息：
	 * 	env:需要查询的空间区域 +
	 * 	offSet：环绕env四周的缓冲距离范围 + 
	 * 	layerID：图层编号 返回信息： IFeatureCursor 查询到的游标遍历信息
	 */
	private IFeatureCursor query(IEnvelope env, double offSet,int layerID,Boolean isReturnGeo,String outputFlds) {
		// The buffer is offSet times 100, scaled like getExtentPipRes but added in full on each
		// side: with offSet 1500, code 9 gives 1500, code 10 gives 1.5 and code 11 about 0.0135;
		// an offSet of 0 uses env as is, with its own spatial reference.
		try {
			MapExtent extent = new MapExtent();
			Envelope envelope = new Envelope();
			if (offSet == 0) {
				envelope = (Envelope) env;
			} else {
				Double xMin = env.getXMin();
				Double yMin = env.getYMin();
				Double xMax = env.getXMax();
				Double yMax = env.getYMax();
				double resultValue = 0;
				double value = 100*offSet;
				// esriUnits
				int mMapUnits = mapServerInfo.getMapUnits();
				if (mMapUnits == 9) {
					resultValue = value / 100;
				} else if (mMapUnits == 10) {
					resultValue = value / 100000;
				} else if (mMapUnits == 11) {
					resultValue = value / 111.2 / 100000;
				}
				envelope.setXMin(xMin - resultValue);
				envelope.setXMax(xMax + resultValue);
				envelope.setYMin(yMin - resultValue);
				envelope.setYMax(yMax + resultValue);
				ISpatialReference ispatialreference = mapServerInfo.getExtent().getSpatialReference();
				envelope.setSpatialReferenceByRef(ispatialreference);
			}
			// Like the other envelope builders, this also leaves the map description's area set to
			// the queried box.
			extent.setExtent(envelope);
			mapDescription.setMapArea(extent);

			QueryOption opt = new QueryOption();
			opt.layerId = layerID;
			opt.returnGeometry = isReturnGeo;
			opt.geometry = "{\"xmin\":" + envelope.getXMin() + ",\"ymin\":"+ envelope.getYMin() + ",\"xmax\":" + envelope.getXMax()	
					+ ",\"ymax\":" + envelope.getYMax()+ ",\"spatialReference\":" + "{\"wkid\":"	
					+ envelope.getSpatialReference().getFactoryCode() + ",\"latestWkid\":"+ envelope.getSpatialReference().getFactoryCode() + "}}";
			opt.geometryType = "esriGeometryEnvelope";
			opt.inSR = envelope.getSpatialReference().getFactoryCode();
			opt.spatialRel = "esriSpatialRelIntersects";
			opt.outFields = outputFlds;
			
			FeatureLayer fLayer = (FeatureLayer) mapServer.getLayer(mapServer.getDefaultMapName(), layerID);
			IFeatureClass fClass = fLayer.getFeatureClass();
			IQueryFilter filter = createQueryFilter(opt, fClass);
			// The cursor is returned open and the caller must release it, as accidentSearch_local
			// does; on an ArcObjects failure the error is printed and null is returned.
			IFeatureCursor extPipeResCursor = fClass.search(filter, true);
			return extPipeResCursor;
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 为查询MapServer范围内建立查询过滤条件
	 * 参数说明/方法输入：
	 * 	featureClass：MapServer服务端点要素类
	 * 	opt：查询参数类 （主要提供:<br>
	 * 		geometryType--几何查询类型,<br>
	 * 		geometry--查询的空间信息,<br>
	 *      inSR--空间参考,<br>
	 *      outFields--查询的输出属性字段信息,<br>
	 *      spatialRel--查询的空间关联关系,<br>
	 *      where--查询的where表达式）
	 * 返回值	：IQueryFilter 查询过滤条件filter
	 */
	private IQueryFilter createQueryFilter(QueryOption opt,	IFeatureClass featureClass) {
		try {
			// Starts as a plain attribute filter and becomes a SpatialFilter only when geometry is
			// non-empty, the type parses to 1 or more and the shape parses to non-null; otherwise
			// the spatial part is dropped without notice, and where and outFields apply to
			// whichever filter results.
			IQueryFilter filter = new QueryFilter();
			// for geometry
			if (isEmptyString(opt.geometry) == false) {
				int geometryType_in = MapServerUtil
						.parseEsriGeometryType(opt.geometryType);
				if (geometryType_in >= 1) {
					IGeometry searchShape = MapServerUtil.parseGeometry(
							opt.geometry, geometryType_in, opt.inSR);
					if (searchShape != null) {
						SpatialFilter spfilter = new SpatialFilter();
						spfilter.setGeometryByRef(searchShape);
						spfilter.setSpatialRel(MapServerUtil.parseEsriSpatialRelEnum(opt.spatialRel));
						spfilter.setGeometryField(featureClass.getShapeFieldName());
						filter = spfilter;
					}
				}

			}
			// for where
			if (isEmptyString(opt.where) == false) {
				filter.setWhereClause(opt.where);
			}
			// for outFields
			if (isEmptyString(opt.outFields) == false) {
				filter.setSubFields(opt.outFields);
			}
			return filter;
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Both null and a zero-length string count as empty.
	 */
	private boolean isEmptyString(String inStr) {
		if (inStr == null || inStr.length() < 1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 	方法描述：阀门下游分析递归程序
	 */
	private void swiEffectSearch_local(int valveEcityID,int pipFeaClsID,INetTopologyProxy pg, INetElements pNetElements) {
		// Traces users downstream of one valve over the cached features: pipes in pipes or on the
		// current route are skipped; reaching a user-class node adds every route pipe to pipes and
		// records the user once, and any other node is descended into while the route has fewer
		// than 20 pipes. For valve V, pipe e1, joint J, pipe e2, meter U, the route is [e1] at J
		// and [e1,e2] at U, so e1 and e2 join pipes, U is recorded, and e2 then e1 are popped.
		ArrayList<HashMap<String,Integer>> adjEdgeInfos = getAdjacentEdge_loc(pNetElements, valveEcityID, pipFeaClsID);
		int iCnt = adjEdgeInfos.size();
		for (int i = 0; i < iCnt; i++) {
			int edgeEID 	= adjEdgeInfos.get(i).get("pipeEID");
			int fromClsID   = adjEdgeInfos.get(i).get("fromClassID");
			int toClsID     = adjEdgeInfos.get(i).get("toClassID");
			int fromEcityID = adjEdgeInfos.get(i).get("fromEcityID");
			int endEcityID  = adjEdgeInfos.get(i).get("toEcityID");
			//如果还未被遍历则扩展
			if((!valve2SwiEEquipPipEID.contains(edgeEID)
						&& (!pipes.contains(edgeEID))) ){
				// 设定分析方向的标识
				valve2SwiEEquipPipEID.add(edgeEID);
				int relaEquipEcityID= 0;
				int classID 		= 0;
				// If the pipe starts at the current node, its far end is the to-side with
				// toclassid; otherwise it is the from-side with fromclassid.
				if (fromEcityID == valveEcityID) {
					relaEquipEcityID = endEcityID;
					classID 		 = toClsID;
				} else {
					relaEquipEcityID = fromEcityID;
					classID 		 = fromClsID;
				}
				if (classID > 0) {
					if (ListSwiEffect.contains(classID)) {
						for (int pathL = 0; pathL < valve2SwiEEquipPipEID.size(); pathL++) {
							if (!pipes.contains(valve2SwiEEquipPipEID.get(pathL))) 
								pipes.add(valve2SwiEEquipPipEID.get(pathL));
						}
						HashMap<String,Integer> usersInfo=new HashMap<String,Integer>();
						usersInfo.put("classID", classID);
						usersInfo.put("ecityID", relaEquipEcityID);
						if(!users.contains(usersInfo)){
							users.add(usersInfo);
						}
						valve2SwiEEquipPipEID.remove(valve2SwiEEquipPipEID.size()-1);
					} else {
						// The route length check caps the recursion depth at 20 pipes; the pop
						// after the call restores the route in either case.
						if (valve2SwiEEquipPipEID.size() < 20)
							this.swiEffectSearch_local(relaEquipEcityID,pipFeaClsID, pg,pNetElements);
						valve2SwiEEquipPipEID.remove(valve2SwiEEquipPipEID.size()-1);
					}
				}
			}
		}
	}
	
	/**
	 * 	方法描述：阀门下游分析递归程序
	 * 	说明: 基于本地拓扑结构pntTopAdjancent进行查询
	 */
	private void swiEffectSearch_local(int valveEcityID, int pipFeaClsID) {
		// Same tracing as the network variant, but adjacency comes from pntTopAdjancent, route
		// entries are pipe objectids, and the depth cap is 10 pipes; the node must be present in
		// pntTopAdjancent for its list to be read.
		ArrayList<HashMap<String, Integer>> adjEdgeInfos = pntTopAdjancent.get(valveEcityID);
		int iCnt = adjEdgeInfos.size();
		for (int i = 0; i < iCnt; i++) {
			int edgeObjID = adjEdgeInfos.get(i).get("objectid");
			int fromClsID = adjEdgeInfos.get(i).get("fromclassid");
			int toClsID = adjEdgeInfos.get(i).get("toclassid");
			int fromEcityID = adjEdgeInfos.get(i).get("fromid");
			int endEcityID = adjEdgeInfos.get(i).get("toid");
			// 设定分析方向的标识
			if ((!valve2SwiEEquipPipEID.contains(edgeObjID))
					&& (!pipes.contains(edgeObjID))) {
				valve2SwiEEquipPipEID.add(edgeObjID);
				int relaEquipEcityID = 0;
				int classID = 0;
				if (fromEcityID == valveEcityID) {
					relaEquipEcityID = endEcityID;
					classID = toClsID;
				} else {
					relaEquipEcityID = fromEcityID;
					classID = fromClsID;
				}
				if (classID > 0) {
					if (ListSwiEffect.contains(classID)) {
						for (int pathL = 0; pathL < valve2SwiEEquipPipEID
								.size(); pathL++) {
							if (!pipes
									.contains(valve2SwiEEquipPipEID.get(pathL))) {
								pipes.add(valve2SwiEEquipPipEID.get(pathL));
							}
						}
						HashMap<String, Integer> usersInfo = new HashMap<String, Integer>();
						usersInfo.put("classID", classID);
						usersInfo.put("ecityID", relaEquipEcityID);
						if (!users.contains(usersInfo)) {
							users.add(usersInfo);
						}
						valve2SwiEEquipPipEID
								.remove(valve2SwiEEquipPipEID.size() - 1);
					} else {
						// Descends only while the route holds fewer than 10 pipes; the pop follows
						// either way.
						if (valve2SwiEEquipPipEID.size() < 10)
							this.swiEffectSearch_local(relaEquipEcityID,
									pipFeaClsID);
						valve2SwiEEquipPipEID
								.remove(valve2SwiEEquipPipEID.size() - 1);
					}
				}
			}
		}
	}
	

	/**
	 * 根据关联节点编号 返回当前节点相关的管段 查询当前点关联的线 线必须开始结束点都有效，否则不记录
	 * 
	 */
	private ArrayList<HashMap<String, Integer>> getAdjacentEdge_loc(INetElements pNetElements, int equipEcityID, int pipFeaClsID) {
		// Scans every cached feature for pipes touching equipEcityID; missing values become 0,
		// rows with any zero id or class are rejected, and an objectid seen twice is kept once, so
		// each call costs one pass over features.
		ArrayList<HashMap<String, Integer>> adjPipeInfos = new ArrayList<HashMap<String, Integer>>();
		try {
			ArrayList<Integer> pipeObjIDs = new ArrayList<Integer>();
			for (int fL = 0; fL < this.features.size(); fL++) {
				HashMap<String, Integer> pipInfo = new HashMap<String, Integer>();
				int fromClsID = 0;
				int toClsID = 0;
				int fromID = 0;
				int toID = 0;
				if (features.get(fL).get("fromclassid")!=null) {
					fromClsID = (Integer) features.get(fL).get("fromclassid");
				}
				if (features.get(fL).get("toclassid")!=null) {
					toClsID = (Integer) features.get(fL).get("toclassid");
				}
				if (features.get(fL).get("fromid")!=null) {
					fromID = (Integer) features.get(fL).get("fromid");
				}
				if (features.get(fL).get("toid")!=null) {
					toID = (Integer) features.get(fL).get("toid");
				}
				// The cached objectid is read through its string form; the class and id values are
				// cast to Integer.
				int pipeObjID = Integer.parseInt(features.get(fL).get("objectid").toString());
				//数据质量控制，各编号均需非0
				if(((fromID==equipEcityID) || (toID==equipEcityID))
						&& (!pipeObjIDs.contains(pipeObjID))
						&& fromClsID != 0 && toClsID != 0 && fromID != 0 && toID != 0){
					pipeObjIDs.add(pipeObjID);
					// The pipe's EID is looked up from its objectid as an edge (type 2), so the
					// keys match the EIDs kept in pipes by the network search.
					pipInfo.put("pipeEID", pNetElements.getEID(pipFeaClsID, pipeObjID, 0, 2));
					pipInfo.put("fromClassID", fromClsID);
					pipInfo.put("toClassID", toClsID);
					pipInfo.put("fromEcityID", fromID);
					pipInfo.put("toEcityID", toID);
					adjPipeInfos.add(pipInfo);
				}
			}
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return adjPipeInfos;
	}

	/**
	 * 根据节点EID获取元素的图层信息
	 * 
	 */
	private IMapLayerInfo getLayerInfoByEID(INetElements pNetElements, int EID,
			String type) {
		// Type "0" queries a junction and "1" an edge; any other type leaves userClassID at 0, and
		// the lookup then searches for class 0. Returns null when no layer matches or a call
		// fails.
		IMapLayerInfo layerInfo = null;
		try {
			int[] userClassID = new int[1];
			int[] userID = new int[1];
			int[] userSubID = new int[1];
			if (type.equals("0")) {
				pNetElements.queryIDs(EID, 1, userClassID, userID, userSubID);
			} else if (type.equals("1")) {
				pNetElements.queryIDs(EID, 2, userClassID, userID, userSubID);
			}
			layerInfo = getLayerInfoByFCID(userClassID[0]);
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return layerInfo;
	}

	/**
	 * 根据节点EID获取元素的classID
	 * 
	 */
	private int getClassIDByEID(INetElements pNetElements, int EID,
			String type) {
		// Returns 0 for an unknown type or on failure, which the callers treat as a node without a
		// class.
		int classID = 0;
		try {
			int[] userClassID = new int[1];
			int[] userID = new int[1];
			int[] userSubID = new int[1];
			if (type.equals("0")) {
				pNetElements.queryIDs(EID, 1, userClassID, userID, userSubID);
			} else if (type.equals("1")) {
				pNetElements.queryIDs(EID, 2, userClassID, userID, userSubID);
			}
			classID = userClassID[0];
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return classID;
	}

	/**
	 * 由featureClsID 获得图层信息
	 * 
	 */
	private IMapLayerInfo getLayerInfoByFCID(int fClassID)
			throws AutomationException, IOException {
		// Linear search: each feature layer of the default map is fetched from the server and its
		// class id compared, so one lookup can cost a getLayer call per feature layer before the
		// match.
		IMapLayerInfo layerInfo = null;
		IMapLayerInfos mapLayerInfos = mapServerInfo.getMapLayerInfos();
		for (int i = 0; i < mapLayerInfos.getCount(); i++) {
			layerInfo = mapLayerInfos.getElement(i);
			if (layerInfo.isFeatureLayer()) {
				FeatureLayer fLayer = (FeatureLayer) mapServer.getLayer(
						mapServer.getDefaultMapName(), layerInfo.getID());
				// 按要素类ID比较
				if (fLayer.getFeatureClass().getFeatureClassID() == fClassID) {
					return layerInfo;
				}
			}
			// Reset on each non-match so the method returns null when no layer has the class.
			layerInfo = null;
		}
		return layerInfo;
	}

	/**
	 * 根据地理位置获取爆管的管段的图层ID和objectID 参数说明/方法输入：
	 * String geo ：地理位置字符串 ,X,Y[pipe点] 
	 * 返回值 :String 管段的图层ID和objectID 字符串 1234,5678[图层ID,objectID]
	 */
	private String getIDByGeo(String geo) {
		// initLayerDesc configures the layers and returns a small box around the point; identify
		// then runs on a 400 by 400 image at 96 dpi with a tolerance of 1, limited to the pipe
		// layers from getPipeLayerIds.
		try {
			// env
			IEnvelope envelope = new Envelope();
			envelope = initLayerDesc(geo);

			// display
			ImageDisplay mapImage = new ImageDisplay();
			mapImage.setWidth(400);
			mapImage.setHeight(400);
			mapImage.setDeviceResolution(96);

			// pick
			int tolerance = 1;
			int IdentifyOption = -1;
			ILongArray layerIds = new LongArray();
			layerIds = getPipeLayerIds();

			// mapServer Identify
			IMapServerIdentifyResults results = mapServer.identify(
					mapDescription, mapImage, envelope, tolerance,
					IdentifyOption, layerIds);

			// No hit gives "", which the callers report as no pipe near the point.
			String idsStr = "";
			// parse result
			if (results.getCount() == 0) {
				idsStr = "";
				return idsStr;
			} else {
				// Only the first hit is used, with its OBJECTID property as the second part. On
				// failure an HttpException is thrown.
				IMapServerIdentifyResult result = results.getElement(0);
				idsStr = result.getLayerID() + ",";
				idsStr += results.getElement(0).getProperties().getProperty("OBJECTID");
				return idsStr;
			}
		} catch (AutomationException e) {
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
		} catch (IOException e) {
			throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
		}
	}

	/**
	 * 初始图层 参数说明/方法输入：geo 地理位置字符串 X,Y
	 */
	private Envelope initLayerDesc(String geo) throws AutomationException,
			IOException {
		// Every exported layer is set to its default visibility and definition expression and made
		// to include geometry in results, and this list replaces the map description's layers.
		LayerDescriptions layerDescriptions = new LayerDescriptions();
		for (ExportLayer el : this.allLayers) {
			ILayerDescription laysDes = el.layerDescription;
			laysDes.setVisible(el.defaultVisibility);
			if (el.Expression != null) {
				laysDes.setDefinitionExpression(el.Expression);
			}
			ILayerResultOptions localLayerResultOptions = null;
			LayerDescription ld = (LayerDescription) laysDes;
			localLayerResultOptions = ld.getLayerResultOptions();
			if (localLayerResultOptions == null) {
				localLayerResultOptions = new LayerResultOptions();
				ld.setLayerResultOptionsByRef(localLayerResultOptions);
			}
			localLayerResultOptions.setIncludeGeometry(true);
			layerDescriptions.add(laysDes);
		}
		mapDescription.setLayerDescriptions(layerDescriptions);

		MapExtent extent = new MapExtent();
		Envelope envelope = new Envelope();
		double resultValue = 0;
		// The box side is 100 scaled by the unit code: code 9 gives 1 by integer division, code 10
		// gives 0.001, code 11 about 0.000009; half goes on each side, so point 500,300 with code
		// 9 gives x 499.5–500.5 and y 299.5–300.5.
		int value = 100;
		// esriUnits
		int mMapUnits = mapServerInfo.getMapUnits();
		if (mMapUnits == 9) {
			resultValue = value / 100;
		} else if (mMapUnits == 10) {
			resultValue = value / 100000.0;
		} else if (mMapUnits == 11) {
			resultValue = value / 111.2 / 100000;
		}
		// geo must be "x,y"; a string without a comma or with non-numeric parts throws a runtime
		// exception that getIDByGeo does not convert.
		envelope.setXMin(Double.parseDouble(geo.split(",")[0]) - resultValue / 2);
		envelope.setXMax(Double.parseDouble(geo.split(",")[0]) + resultValue / 2);
		envelope.setYMin(Double.parseDouble(geo.split(",")[1]) - resultValue / 2);
		envelope.setYMax(Double.parseDouble(geo.split(",")[1]) + resultValue / 2);
		ISpatialReference ispatialreference = mapServerInfo.getExtent()
				.getSpatialReference();
		envelope.setSpatialReferenceByRef(ispatialreference);
		extent.setExtent(envelope);
		mapDescription.setMapArea(extent);

		return envelope;
	}

	/**
	 * 获取管线配置图层ID列表<br>
	 * 返回值：ILongArray（管线配置图层ID列表）
	 */
	private ILongArray getPipeLayerIds() throws UnknownHostException,
			IOException {
		// Collects the layer ids of net entries with geo_type 2 inside metadata entries of type 1;
		// identify is limited to these layers.
		ILongArray layerIds = new LongArray();
		ArrayList<DbMetaInfo> metaInfos = (ArrayList<DbMetaInfo>) this.dbMSet.getListDbMetaInfo();
		for (int i = 0; i < metaInfos.size(); i++) {
			if (metaInfos.get(i).getType() == 1) {
				List<DbMetaNet> metaNets = metaInfos.get(i).getNet();
				for (int j = 0; j < metaNets.size(); j++) {
					if (metaNets.get(j).getGeo_type() == 2) {
						layerIds.add(metaNets.get(j).getLayerid());
					}
				}
			}
		}
		return layerIds;
	}

	/**
	 * 根据关联节点EID 构造返回结果 参数说明/方法输入： <br>
	 * int EID （节点EID） <br>
	 * IFeatureWorkspace featureWorkspace （节点所在的图层工作空间）<br>
	 * String type （节点可能类型）<br>
	 * 返回值：ResultInfo （返回单个元素结果）
	 */
	private IdentifyResponse.ResultInfo createItem(int EID, INetElements pNetElements,
			IFeatureWorkspace featureWorkspace, String type)
			throws AutomationException, IOException {
		// Type "0" queries a junction and any other type an edge; the result is null when no map
		// layer has the element's class, otherwise it holds the feature's attributes and geometry.
		IdentifyResponse.ResultInfo aResInfo = new IdentifyResponse.ResultInfo();
		int[] userClassID = new int[1];
		int[] userID = new int[1];
		int[] userSubID = new int[1];
		if (type.equals("0")) {
			pNetElements.queryIDs(EID, 1, userClassID, userID, userSubID);
		} else {
			pNetElements.queryIDs(EID, 2, userClassID, userID, userSubID);
		}
		IMapLayerInfo layerInfo = getLayerInfoByFCID(userClassID[0]);
		if (layerInfo == null) {
			return null;
		}
		aResInfo.layerId = layerInfo.getID();
		aResInfo.layerName = layerInfo.getName();
		aResInfo.displayFieldName = layerInfo.getDisplayField();
		FeatureLayer fLayer = (FeatureLayer) mapServer.getLayer(
				mapServer.getDefaultMapName(), layerInfo.getID());
		IFeatureClass fClass = fLayer.getFeatureClass();
		IFields fields = fClass.getFields();
		IFeature feature = fClass.getFeature(userID[0]);
		for (int k = 0; k < fields.getFieldCount(); k++) {
			IField field = fields.getField(k);
			String fieldName = field.getName();
			// 跳过空字段名、Shape、US_PMATER及空值字段
			if (fieldName == null || fieldName == ""
					|| fieldName.equals("Shape")
					|| fieldName.equals("US_PMATER")
					|| feature.getValue(k) == null) {
				continue;
			}
			String value = feature.getValue(k).toString();
			AttributeValue attributeValue = new AttributeValue(fieldName,
					value);
			aResInfo.attributes.add(attributeValue);
		}
		aResInfo.geometryType = MapServerUtil
				.toEsriGeometryTypeResponse(feature.getShape()
						.getGeometryType());
		aResInfo.geometry = MapServerUtil.toGeometryResponse(feature
				.getShape());
		return aResInfo;
	}
	
	/**
	 * 根据关联节点EID 构造返回结果(本地查询版)
	 */
	private ArrayList<IdentifyResponse.ResultInfo> createItem_local(ArrayList<HashMap<String,Integer>> infos) {
		// Groups the entries by classID (a minor code) into lists of ecityIDs, then for each minor
		// finds its metadata entry, class and layer and fetches the features with ECITYID IN
		// queries; the group order follows HashMap iteration, which is unspecified.
		ArrayList<IdentifyResponse.ResultInfo> resInfos = new ArrayList<IdentifyResponse.ResultInfo>();
		try {
			//数据结构
			HashMap<Integer,ArrayList<Integer>> userHashMap =new HashMap<Integer,ArrayList<Integer>>();
			for(int uLen = 0;uLen<infos.size();uLen++ ){
				int fclsID=infos.get(uLen).get("classID");
				if(userHashMap.containsKey(fclsID)){
					userHashMap.get(fclsID).add(infos.get(uLen).get("ecityID"));
				}else{
					ArrayList<Integer> usersEcityIDs = new ArrayList<Integer>();
					usersEcityIDs.add(infos.get(uLen).get("ecityID"));
					userHashMap.put(fclsID, usersEcityIDs);
				}
			}
			for(int minor:userHashMap.keySet()){
				// getLyrMetaByMinor_local returns an empty DbMetaNet when no entry has this minor.
				DbMetaNet layerMetaInfo = getLyrMetaByMinor_local(minor);
				IMapLayerInfo layerInfo = getLayerInfoByFCID(layerMetaInfo.getClsid());
				FeatureLayer fLayer = (FeatureLayer) mapServer.getLayer(
						mapServer.getDefaultMapName(), layerInfo.getID());
				IFeatureClass fClass = fLayer.getFeatureClass();
				IFields fields = fClass.getFields();

				QueryOption opt = new QueryOption();
				opt.layerId = layerInfo.getID();
				// An empty display-field setting requests all fields; otherwise only the display
				// fields plus the shape field are read.
				if(layerMetaInfo.getDisp_fld().equals(""))
					opt.outFields = "*";
				else
					opt.outFields= layerMetaInfo.getDisp_fld()+","+fClass.getShapeFieldName();
				String where="";
				int iCnt =userHashMap.get(minor).size();
				//处理
				ArrayList<Integer> arrEcityid=userHashMap.get(minor);
				int qValue=500;
				for(int i=0;i<iCnt;i++){
					// A query is flushed at index qValue or at the last item, then qValue advances
					// by 500. With 1200 ids the batches cover indices 0–500, 501–1000 and
					// 1001–1199. Ids are quoted as strings.
					if((i!=qValue) && i!=iCnt-1){//分批拼接查询表达式，避免过长
						where+="'"+ arrEcityid.get(i)+"',";	
					}else{
						where+="'"+ arrEcityid.get(i)+"'";
						
						where="ECITYID in ("+where+")";
						// When the network has a MEG_POINT_MINOR layer, a MINOR condition narrows
						// the query to this minor.
						if(hsMinor)where+=" and MINOR="+minor;
						opt.where = where;

						IQueryFilter filter = createQueryFilter(opt,fClass);
						IFeatureCursor cursor = fClass.search(filter,true);
				
						// ergodic
						IFeature feature = cursor.nextFeature();
						while(feature!=null){
							IdentifyResponse.ResultInfo resInfo = new IdentifyResponse.ResultInfo();
							for (int k = 0; k < fields.getFieldCount(); k++) {
								IField field = fields.getField(k);
								String fieldName = field.getName();
								// 跳过空字段名、Shape、US_PMATER及空值字段
								if (fieldName == null || fieldName == "" || fieldName.equals("Shape") || fieldName.equals("US_PMATER") || feature.getValue(k) == null) {
									continue;
								}
								String value = feature.getValue(k).toString();
								AttributeValue attributeValue = new AttributeValue(fieldName,value);
								resInfo.attributes.add(attributeValue);
							}
							resInfo.layerId = layerInfo.getID();
							resInfo.layerName = layerInfo.getName();
							resInfo.displayFieldName = layerInfo.getDisplayField();
							resInfo.geometryType = MapServerUtil.toEsriGeometryTypeResponse(feature.getShape().getGeometryType());
							resInfo.geometry = MapServerUtil.toGeometryResponse(feature.getShape());
							resInfos.add(resInfo);
							feature = cursor.nextFeature();
						}
						Cleaner.release(cursor);
						qValue+=500;
						where="";
					}
				}
			}
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resInfos;
	}
	
	/**
	 * 根据用户信息 构造返回结果(本地查询版，只返回ECITYID和MINOR)
	 */
	private ArrayList<IdentifyResponse.ResultInfo> createUserItem_local(ArrayList<HashMap<String,Integer>> infos) {
		// Groups by minor like createItem_local but only builds ECITYID and MINOR attributes with
		// layer data, making no feature query.
		ArrayList<IdentifyResponse.ResultInfo> resInfos = new ArrayList<IdentifyResponse.ResultInfo>();
		try {
			// 数据结构
			HashMap<Integer, ArrayList<Integer>> userHashMap = new HashMap<Integer, ArrayList<Integer>>();
			for (int uLen = 0; uLen < infos.size(); uLen++) {
				int fclsID = infos.get(uLen).get("classID");
				if (userHashMap.containsKey(fclsID)) {
					userHashMap.get(fclsID).add(infos.get(uLen).get("ecityID"));
				} else {
					ArrayList<Integer> usersEcityIDs = new ArrayList<Integer>();
					usersEcityIDs.add(infos.get(uLen).get("ecityID"));
					userHashMap.put(fclsID, usersEcityIDs);
				}
			}
			for (int minor : userHashMap.keySet()) {
				DbMetaNet layerMetaInfo = getLyrMetaByMinor_local(minor);
				IMapLayerInfo layerInfo = getLayerInfoByFCID(layerMetaInfo
						.getClsid());

				int iCnt =userHashMap.get(minor).size();
				//处理
				ArrayList<Integer> arrEcityid=userHashMap.get(minor);
				for(int i=0;i<iCnt;i++){
					IdentifyResponse.ResultInfo resInfo = new IdentifyResponse.ResultInfo();
					resInfo.attributes.add(new AttributeValue("ECITYID",arrEcityid.get(i)+""));
					resInfo.attributes.add(new AttributeValue("MINOR",minor+""));
					resInfo.layerId = layerInfo.getID();
					resInfo.layerName = layerInfo.getName();
					resInfo.displayFieldName = layerInfo.getDisplayField();
					resInfos.add(resInfo);				}
			}
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resInfos;
	}

	/**
	 * 根据管线ID 构造返回结果(本地查询版)
	 */
	private ArrayList<IdentifyResponse.ResultInfo> createPipItem_local(IMapLayerInfo layerInfo, IFeatureClass fClass,ArrayList<Point> pnts) {
		// Queries the pipes in pipes, which hold objectids in this path, in batches of "objectid
		// in (...)"; with pipes 11, 12 and 13 the single query is "objectid in (11,12,13)".
		ArrayList<IdentifyResponse.ResultInfo> resInfos = new ArrayList<IdentifyResponse.ResultInfo>();
		try {
				IFields fields = fClass.getFields();

				QueryOption opt = new QueryOption();
				opt.layerId = layerInfo.getID();
				opt.outFields = "*";
				//处理
				String where="";
				int qValue=500;
				for(int i=0;i<pipes.size();i++){
					if(i!=qValue && i!=pipes.size()-1){
						where+=pipes.get(i)+",";
					}else{
						where+=pipes.get(i);
						where = "objectid in (" + where + ")";
						
						opt.where = where;
						IQueryFilter filter = createQueryFilter(opt, fClass);
						IFeatureCursor cursor = fClass.search(filter, true);

						// ergodic
						IFeature feature = cursor.nextFeature();
						while (feature != null) {
							IdentifyResponse.ResultInfo resInfo = new IdentifyResponse.ResultInfo();
							resInfo.layerId = layerInfo.getID();
							resInfo.layerName = layerInfo.getName();
							resInfo.displayFieldName = layerInfo
									.getDisplayField();
							for (int k = 0; k < fields.getFieldCount(); k++) {
								IField field = fields.getField(k);
								String fieldName = field.getName();
								// 跳过空字段名、Shape、US_PMATER及空值字段
								if (fieldName == null || fieldName == ""
										|| fieldName.equals("Shape")
										|| fieldName.equals("US_PMATER")
										|| feature.getValue(k) == null) {
									continue;
								}
								String value = feature.getValue(k).toString();
								AttributeValue attributeValue = new AttributeValue(
										fieldName, value);
								resInfo.attributes.add(attributeValue);
							}
							resInfo.geometryType = MapServerUtil.toEsriGeometryTypeResponse(feature.getShape().getGeometryType());
							resInfo.geometry = MapServerUtil.toGeometryResponse(feature.getShape());
							//收集组成管线的节点，用于生成凸包
							Polyline pLine=(Polyline)feature.getShape();
							for(int pntNum=0;pntNum<pLine.getPointCount();pntNum++){
								Point tempPntObject=(Point)MapServerUtil.toGeometryResponse(pLine.getPoint(pntNum));
								if(!pnts.contains(tempPntObject))
									pnts.add(tempPntObject);
							}
							
							resInfos.add(resInfo);
							feature = cursor.nextFeature();
						}
						Cleaner.release(cursor);
						qValue+=500;
						where="";
					}
				}
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resInfos;
	}

	/**
	 * 根据用户类型，用户编号信息 构造用户返回结果
	 * 
	 */
	private ArrayList<IdentifyResponse.ResultInfo> createUserItem(
			ArrayList<HashMap<String, Integer>> usersInfo) {
		// Groups by feature class id, looks each layer up directly with getLayerInfoByFCID and
		// runs one ECITYID IN query over all ids of that class without batching.
		ArrayList<IdentifyResponse.ResultInfo> resInfos = new ArrayList<IdentifyResponse.ResultInfo>();
		try {
			HashMap<Integer, ArrayList<Integer>> userHashMap = new HashMap<Integer, ArrayList<Integer>>();
			for (int uLen = 0; uLen < usersInfo.size(); uLen++) {
				int fclsID = usersInfo.get(uLen).get("classID");
				if (userHashMap.containsKey(fclsID)) {
					userHashMap.get(fclsID).add(usersInfo.get(uLen).get("ecityID"));
				} else {
					ArrayList<Integer> usersEcityIDs = new ArrayList<Integer>();
					usersEcityIDs.add(usersInfo.get(uLen).get("ecityID"));
					userHashMap.put(fclsID, usersEcityIDs);
				}
			}
			for (int clsID : userHashMap.keySet()) {
				IMapLayerInfo layerInfo = getLayerInfoByFCID(clsID);
				FeatureLayer fLayer = (FeatureLayer) mapServer.getLayer(mapServer.getDefaultMapName(), layerInfo.getID());
				IFeatureClass fClass = fLayer.getFeatureClass();
				IFields fields = fClass.getFields();

				QueryOption opt = new QueryOption();
				String where = "";
				for (int i = 0; i < userHashMap.get(clsID).size(); i++) {
					if (i < userHashMap.get(clsID).size() - 1) {
						where += "'" + userHashMap.get(clsID).get(i) + "',";
					} else {
						where += "'" + userHashMap.get(clsID).get(i) + "'";
						where = "ECITYID in (" + where + ")";
					}
				}
				opt.where = where;
				// 获取对应类ID的图层信息
				opt.layerId = layerInfo.getID();
				opt.outFields = "*";

				IQueryFilter filter_user = createQueryFilter(opt, fClass);
				IFeatureCursor cursor_user = fClass.search(filter_user, true);

				// ergodic
				IFeature feature_user = cursor_user.nextFeature();
				while (feature_user != null) {
					IdentifyResponse.ResultInfo resInfo = new IdentifyResponse.ResultInfo();
					for (int k = 0; k < fields.getFieldCount(); k++) {
						IField field = fields.getField(k);
						String fieldName = field.getName();
						// 跳过空字段名、Shape、US_PMATER及空值字段
						if (fieldName == null || fieldName == ""
								|| fieldName.equals("Shape")
								|| fieldName.equals("US_PMATER")
								|| feature_user.getValue(k) == null) {
							continue;
						}
						String value = feature_user.getValue(k).toString();
						AttributeValue attributeValue = new AttributeValue(fieldName,value);
						resInfo.attributes.add(attributeValue);
					}
					resInfo.layerId = layerInfo.getID();
					resInfo.layerName = layerInfo.getName();
					resInfo.displayFieldName = layerInfo.getDisplayField();
					resInfo.geometryType = MapServerUtil.toEsriGeometryTypeResponse(feature_user.getShape().getGeometryType());
					resInfo.geometry = MapServerUtil.toGeometryResponse(feature_user.getShape());
					resInfos.add(resInfo);
					feature_user = cursor_user.nextFeature();
				}
			}
		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resInfos;
	}

	/**
	 * 获取管段相应分析出来的点设备
	 * 
	 */
	private ArrayList<Point> getEquipGeoFromPipes(INetTopologyProxy pg,
			INetElements pNetElements, IFeatureWorkspace featureWorkspace) {
		// Gathers the distinct end junction EIDs of all pipes, then the shape of each junction's
		// feature as a Point; junctions whose class has no map layer add no point.
		ArrayList<Point> points = new ArrayList<Point>();
		ArrayList<Integer> pointsEID = new ArrayList<Integer>();
		try {
			for (int i = 0; i < pipes.size(); i++) {
				int[] fromEID = new int[1];
				int[] toEID = new int[1];
				// 获取管段两端节点
				pg.getFromToJunctionEIDs(pipes.get(i), fromEID, toEID);
				if (!pointsEID.contains(fromEID[0]))
					pointsEID.add(fromEID[0]);
				if (!pointsEID.contains(toEID[0]))
					pointsEID.add(toEID[0]);
			}
			for (int i = 0; i < pointsEID.size(); i++) {
				int[] userClassID = new int[1];
				int[] userID = new int[1];
				int[] userSubID = new int[1];
				pNetElements.queryIDs(pointsEID.get(i), 1, userClassID, userID,
						userSubID);
				IMapLayerInfo layerInfo = getLayerInfoByFCID(userClassID[0]);
				if (layerInfo != null) {
					FeatureLayer fLayer = (FeatureLayer) mapServer.getLayer(
							mapServer.getDefaultMapName(), layerInfo.getID());
					IFeatureClass fClass = fLayer.getFeatureClass();
					IFeature feature = fClass.getFeature(userID[0]);
					points.add((Point) MapServerUtil.toGeometryResponse(feature
							.getShape()));
				}
			}

		} catch (AutomationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return points;
	}

	/**
	 * 解析无效的节点字符串转换为EID数组 invalidNodeStr("201:123456,203:564513")从客户端接收
	 * 下来的无效（配置为无效或者无意义该节点的数据）关断节点
	 */
	private void parserValveNodes(INetElements pNetElements,
			String invalidNodeStr) {
		// Input is "layerId:objectId" pairs separated by commas, such as "201:123456,203:564513";
		// each pair is resolved to a junction EID (type 1), and a malformed or failing pair is
		// printed and skipped while the rest continue.
		String[] KVPairs = invalidNodeStr.split(",");
		for (int i = 0; i < KVPairs.length; i++) {
			try {
				ILayer inValidLayer = mapServer.getLayer(
						mapServer.getDefaultMapName(),
						Integer.parseInt(KVPairs[i].split(":")[0]));
				FeatureLayer inValidFeaLayer = (FeatureLayer) inValidLayer;
				int tempEID = pNetElements.getEID(inValidFeaLayer
						.getFeatureClass().getFeatureClassID(), Integer
						.parseInt(KVPairs[i].split(":")[1]), 0, 1);
				invalidValvesEID.add(tempEID);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (AutomationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	//记录节点的拓扑关系 
	private HashMap<Integer,ArrayList<HashMap<String,Integer>>> pntTopAdjancent = new HashMap<Integer,ArrayList<HashMap<String,Integer>>> ();
	
	// 通过中类编号获取图层详细配置属性
	private DbMetaNet getLyrMetaByMinor_local(int minor){
		// Returns the first net entry of the current network with this minor, or a new empty
		// DbMetaNet when none matches.
		DbMetaNet layerMetainfo = new DbMetaNet();
		List<DbMetaNet> listNet = this.curNetMetaInfo.getNet();
		// 找中类匹配的元数据图层配置
		for (int j = 0; j < listNet.size(); j++) {
			if (listNet.get(j).getMinor() == minor) {
				layerMetainfo = listNet.get(j);
				break;
			}
		}
		return layerMetainfo;
	}
	
	// Whether a metadata entry of this feature class has a minor code in minors
	private boolean isMinorOfCls_local(int clsid, List<Integer> minors) {
		// Several entries may share one class id with different minors, so a class matches if any
		// of its entries carries a listed minor.
		List<DbMetaNet> listNet = this.curNetMetaInfo.getNet();
		for (int j = 0; j < listNet.size(); j++) {
			if (listNet.get(j).getClsid() == clsid && minors.contains(listNet.get(j).getMinor())) {
				return true;
			}
		}
		return false;
	}

	// Empties the per-call state that both searches append to
	private void clearSearchState() {
		// invalidValvesEID is cleared separately by the two entry methods just before this call.
		pipes.clear();
		valves.clear();
		valves_local.clear();
		users.clear();
		features.clear();
		pntTopAdjancent.clear();
	}

	private static final int MEG_POINT_MINOR=1000;
	/**
	 * Set on each call by isHasMinor; when true, createItem_local adds a MINOR condition to its
	 * queries.
	 */
	private boolean hsMinor=false;
	// 判断当前网络元数据是否配置了中类为MEG_POINT_MINOR的图层
	private boolean isHasMinor(){
		List<DbMetaNet> listNet = this.curNetMetaInfo.getNet();
		// 找中类匹配的元数据图层配置
		for (int j = 0; j < listNet.size(); j++) {
			if (listNet.get(j).getMinor() == MEG_POINT_MINOR) {
				return true;
			}
		}
		return false;
	}

	// 通过图层编号获取所属的网络元数据
	private DbMetaInfo getCurNetMetaInfo_local(int layerid) {
		// The inner break leaves only the net loop; the outer loop goes on, so the last metadata
		// entry containing the layer wins, and null is returned when none does.
		DbMetaInfo netMetaInfo = null;
		List<DbMetaInfo> listDbMeta = this.dbMSet.getListDbMetaInfo();
		for (int i = 0; i < listDbMeta.size(); i++) {
			List<DbMetaNet> listNet = listDbMeta.get(i).getNet();
			for (int j = 0; j < listNet.size(); j++) {
				if (listNet.get(j).getLayerid() == layerid) {
					netMetaInfo = listDbMeta.get(i);
					break;
				}
			}
		}
		return netMetaInfo;
	}

	/**
	 * 配置关阀的节点信息 方法描述： 存储关阀的节点(关阀特性) listSwitch:关阀特性 ListSwiEffect:可以影响
	 * listResCenter:气源中心 判定查询节点是否为气源点(为空则不影响) 参数说明/方法输入：无
	 */
	private void initSwitch() {
		// 初始化关阀集合、判定气源点集合
		List<DbMetaInfo> listDbMeta = this.dbMSet.getListDbMetaInfo();
		// New lists every call, filled from every metadata entry whose code equals the current
		// network's; a minor whose bs_prop has both the switch and switch-effect bits lands in
		// both lists, and search tests the switch list first, so it counts as a valve there.
		this.listSwitch = new ArrayList<Integer>();
		this.ListSwiEffect = new ArrayList<Integer>();
		this.listResCenter = new ArrayList<Integer>();
		for (int i = 0; i < listDbMeta.size(); i++) {
			if (listDbMeta.get(i).getCode().equals(this.curNetMetaInfo.getCode())) {
				List<DbMetaNet> listNet = listDbMeta.get(i).getNet();
				// 找中类匹配的元数据图层配置
				for (int j = 0; j < listNet.size(); j++) {
					int temp = listNet.get(j).getBs_prop()
							& enumBaseProp.NODTYPE_PROP_SWITCH.getValue();
					if (temp > 0) {
						listSwitch.add(listNet.get(j).getMinor());
					}
					temp = listNet.get(j).getBs_prop()
							& enumBaseProp.NODTYPE_PROP_SWIEFFECT.getValue();
					if (temp > 0) {
						ListSwiEffect.add(listNet.get(j).getMinor());
					}
					temp = listNet.get(j).getBs_prop()
							& enumBaseProp.NODTYPE_PROP_RESCENTER.getValue();
					if (temp > 0) {
						listResCenter.add(listNet.get(j).getMinor());
					}
				}
			}
		}
	}
	
	/**
	 * Graham凸包算法
	 * 
	 */
	public class GrahamScan {
		/**
		 * Filled by the constructor with the hull vertices in stack order, from the pivot at the
		 * bottom to the last accepted point.
		 */
		ArrayList<Point> hullPoints = new ArrayList<Point>();
		ArrayList<MyLine> hullLines = new ArrayList<MyLine>();

		Stack<Point> convexHull = new Stack<Point>();

		Point currentPoint;

		/**
		 * Picks the lowest point (lowest x on ties) as pivot, builds a MyLine from the pivot to
		 * each other point, sorts the lines by polar angle and then distance, and scans them with
		 * the convexHull stack; an empty list or one with a single point fails on the first get.
		 */
		public GrahamScan(ArrayList<Point> pointList) {
			int minY = 0;
			for (int i = 0; i < pointList.size(); i++) {
				if (pointList.get(i).getY() < pointList.get(minY).getY()) {
					minY = i;
				} else if (pointList.get(i).getY() == pointList.get(minY).getY()
						&& pointList.get(i).getX() < pointList.get(minY).getX()) {
					minY = i;
				}
			}
			for (int i = 0; i < pointList.size(); i++) {
				if (i != minY) {
					MyLine temp = new MyLine(pointList.get(minY), pointList
							.get(i));
					hullLines.add(temp);
				}
			}
			this.Sort(hullLines);
			convexHull.push(pointList.get(minY));
			convexHull.push(this.hullLines.get(0).point2);
			// Each next point is tested against the top two stack points: a left turn pushes it, a
			// right turn pops until a left turn or only two points remain, and a collinear point
			// replaces the top.
			for (int i = 1; i < this.hullLines.size(); i++) {
				Point second = convexHull.pop();
				Point first = convexHull.pop();
				Point third = hullLines.get(i).point2;
				int direction = crossProduct(first, second, third);
				convexHull.push(first);
				convexHull.push(second);

				if (direction > 0) {
					convexHull.push(third);
				} else if (direction < 0) {
					while (direction <= 0 && convexHull.size() > 2) {
						convexHull.pop();
						second = convexHull.pop();
						first = convexHull.pop();
						direction = crossProduct(first, second, third);
						convexHull.push(first);
						convexHull.push(second);
					}
					convexHull.push(third);
				} else {
					convexHull.pop();
					convexHull.push(third);
				}
			}
			this.hullPoints.clear();
			for (int i = 0; i < convexHull.size(); i++) {
				this.hullPoints.add(convexHull.elementAt(i));
			}
		}

		/**
		 * Sign of the z component of (p2-p1)×(p3-p1): positive for a left (counter-clockwise) turn
		 * at p2, negative for a right turn, zero when collinear. Only the sign is returned, as -1,
		 * 0 or 1.
		 */
		public int crossProduct(Point p1, Point p2, Point p3) {
			return (int) Math.signum((p2.getX() - p1.getX()) * (p3.getY() - p1.getY()) - (p2
					.getY() - p1.getY())
					* (p3.getX() - p1.getX()));
		}

		/**
		 * In-place heap sort into ascending order: the first loop builds a max-heap, then the
		 * largest element is swapped to the end and the heap shrinks by one each step.
		 */
		public void Sort(ArrayList<MyLine> hullLines2) {
			// 建立堆
			int i;
			for (i = hullLines2.size() / 2 - 1; i >= 0; i--) {
				this.heapSortPart(hullLines2, i, hullLines2.size());
			}
			for (i = hullLines2.size() - 1; i >= 1; i--) {
				this.swap(hullLines2, i, 0);
				this.heapSortPart(hullLines2, 0, i);
			}
		}

		public void swap(ArrayList<MyLine> hullLines2, int i, int j) {
			MyLine line = hullLines2.get(j);
			hullLines2.set(j, hullLines2.get(i));
			hullLines2.set(i, line);
		}

		/**
		 * Sift-down step: a child is larger if its polar angle is greater, or equal with a greater
		 * distance, and the larger child swaps with the parent until the parent is the largest.
		 */
		public void heapSortPart(ArrayList<MyLine> hullLines2, int start, int n) {
			while (true) {
				int t = start;
				int first = 2 * t + 1;
				int second = 2 * t + 2;
				if (first < n) {
					if (hullLines2.get(start).polarAngle < hullLines2
							.get(first).polarAngle) {
						start = first;
					} else if (hullLines2.get(start).polarAngle == hullLines2
							.get(first).polarAngle
							&& hullLines2.get(start).distance < hullLines2.get(
									first).distance) {
						start = first;
					}
				}
				if (second < n) {
					if (hullLines2.get(start).polarAngle < hullLines2.get(
							second).polarAngle) {
						start = second;
					} else if (hullLines2.get(start).polarAngle == hullLines2
							.get(second).polarAngle
							&& hullLines2.get(start).distance < hullLines2.get(
									second).distance) {
						start = second;
					}
				}
				if (start == t) {
					return;
				} else {
					this.swap(hullLines2, start, t);
				}
			}
		}
	}

	class MyLine {
		Point point1;
		Point point2;
		double angle;
		double polarAngle;
		double distance;
		boolean angleInfinite;

		/**
		 * polarAngle is the arctangent of the slope from point1 to point2, moved into the range 0
		 * to π by adding π when negative; pivot (0,0) and point (1,1) give π/4, point (-1,1) gives
		 * -π/4 + π = 3π/4, and a vertical pair gives π/2 through an infinite slope.
		 */
		public MyLine(Point p1, Point p2) {
			this.point1 = p1;
			this.point2 = p2;
			if (point1.getX() != point2.getX()) {
				this.angleInfinite = false;
				if (p1.getY() == p2.getY()) {
					this.angle = 0;
				} else {
					this.angle = (float) (p1.getY() - p2.getY()) / (p1.getX() - p2
							.getX());
				}
			} else {
				this.angleInfinite = true;
			}
			// distance is the squared length computed in float, which is enough for ordering ties.
			this.distance = (float) ((float) Math
					.pow((p2.getX() - p1.getX()), 2.0) + Math.pow(
					(float) (p2.getY() - p1.getY()), 2.0));
			this.polarAngle = (float) Math.atan((p1.getY() - p2.getY())
					/ (p1.getX() - p2.getX()));
			if (this.polarAngle < 0) {
				this.polarAngle += Math.PI;
			}
		}

		/**
		 * For a vertical line, a point is on the left when its x is smaller, or when it lies on
		 * the line strictly between the two end y values; other lines compare projections scaled
		 * by 800 and truncated to int, with the side chosen by the sign of angle.
		 */
		public boolean onLeft(Point point) {
			if (this.angleInfinite) {
				if (point.getX() < this.point1.getX()) {
					return true;
				} else if (point.getX() == this.point1.getX()) {
					if ((point.getY() > this.point1.getY() && point.getY() < this.point2
							.getY())
							|| (point.getY() > this.point2.getY() && point
									.getY() < this.point1.getY())) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				int tempX = (int) ((point.getX() + this.angle * (this.angle
						* this.point1.getX() - this.point1.getY() + point
						.getY())) / (1 + this.angle * this.angle) * 800);
				int tempY = (int) ((this.angle * (tempX / 800 - this.point1
						.getX()) + this.point1.getY()) * 800);
				if (this.angle > 0) {
					if (tempX > point.getX() * 800) {
						return true;
					} else {
						return false;
					}
				} else if (this.angle < 0) {
					if (point.getX() * 800 > tempX) {
						return true;
					} else {
						return false;
					}
				} else {
					if (point.getY() * 800 > tempY) {
						return true;
					} else {
						return false;
					}
				}
			}
		}

	}
}
