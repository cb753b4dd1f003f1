/*
 * Finds every simple path between two devices in a geometric network and returns the junctions and
 * edges along those paths as identify results. query turns both features into network element IDs
 * and clears the shared stack and sers fields. It then runs the recursive depth-first search
 * createPaths, which pushes junctions onto stack and copies the stack into sers whenever the end
 * junction is reached. getRelationEquipEIDs supplies the neighbour junctions. Each recorded path
 * is turned back into features by pairing consecutive junctions with getEdgeEIDFromJunctions and
 * converting each element with createEquipItem, which finds the owning map layer through
 * getLayerInfoByFCID.
 */
package com.zenbetia.analyse;

import com.zenbetia.server.MapServerUtil;
import com.zenbetia.server.response.AttributeValue;
import com.zenbetia.server.response.IdentifyResponse;
import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.IMapLayerInfo;
import com.esri.arcgis.carto.IMapLayerInfos;
import com.esri.arcgis.carto.IMapServerInfo;
import com.esri.arcgis.carto.MapServer;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureDataset;
import com.esri.arcgis.geodatabase.IFeatureWorkspace;
import com.esri.arcgis.geodatabase.IFeatureWorkspaceProxy;
import com.esri.arcgis.geodatabase.IField;
import com.esri.arcgis.geodatabase.IFields;
import com.esri.arcgis.geodatabase.IGeometricNetwork;
import com.esri.arcgis.geodatabase.INetElements;
import com.esri.arcgis.geodatabase.INetElementsProxy;
import com.esri.arcgis.geodatabase.INetTopology;
import com.esri.arcgis.geodatabase.INetTopologyProxy;
import com.esri.arcgis.geodatabase.INetwork;
import com.esri.arcgis.geodatabase.INetworkCollection;
import com.esri.arcgis.geodatabase.INetworkCollectionProxy;
import com.esri.arcgis.interop.AutomationException;
import com.esri.schemas.arcgis._10.HttpException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class ALongLineQuery {

	private MapServer mapServer;
	private IMapServerInfo mapServerInfo;
	private IGeometricNetwork pGeometricNet = null;

	/**
	 * Holds the junction EIDs from the start to the current search position; createPaths pushes on
	 * entry and pops when it backs out.
	 */
	public Stack<Integer> stack = new Stack<Integer>();// 用于存储一条路径
	/**
	 * Each entry is an array copy of stack taken when the end junction was reached; query clears
	 * it before every search and reads it afterwards.
	 */
	public ArrayList<Object[]> sers = new ArrayList<Object[]>();// 用于存储所有路径

	public ALongLineQuery(MapServer mapServer, IMapServerInfo mapServerInfo) {
		this.mapServer = mapServer;
		this.mapServerInfo = mapServerInfo;
	}

	public IdentifyResponse query(int startLayerId, int startOjectid, int endLayerId, int endObjectid) {

		IdentifyResponse response = new IdentifyResponse();
		IFeatureClass fcls1 = null;
		IFeatureClass fcls2 = null;

		// Layer IDs must be non-negative and object IDs positive; otherwise the request is
		// rejected by the else branch at the end.
		if (startLayerId > -1 && startOjectid > 0 && endLayerId > -1 && endObjectid > 0) {
			try {
				// 查找每个图层的IFeatureClass
				ILayer layer = (ILayer) mapServer.getLayer(mapServer.getDefaultMapName(), startLayerId);
				FeatureLayer featureLayer = (FeatureLayer) layer;
				fcls1 = featureLayer.getFeatureClass();

				layer = (ILayer) mapServer.getLayer(mapServer.getDefaultMapName(), endLayerId);
				featureLayer = (FeatureLayer) layer;
				fcls2 = featureLayer.getFeatureClass();

				// 判断起点和终点是否在同一管网
				IFeatureDataset pFeaDataset = fcls1.getFeatureDataset();
				// Both features must sit in feature datasets with the same name, because the
				// geometric network used for the search is taken from the start feature's dataset.
				if (!pFeaDataset.getName().equals(fcls2.getFeatureDataset().getName())) {
					throw new HttpException("起点设备和终点设备不在同一类型管网上！");
				}

				// 定义分析用类
				IFeatureWorkspace featureWorkspace = new IFeatureWorkspaceProxy(pFeaDataset.getWorkspace());
				INetworkCollection pNetColl = new INetworkCollectionProxy(pFeaDataset);
				// Only the first geometric network of the dataset is used.
				pGeometricNet = pNetColl.getGeometricNetwork(0);
				INetwork pNetWork = pGeometricNet.getNetwork();
				INetElements pNetElements = new INetElementsProxy(pNetWork);
				INetTopology pg = new INetTopologyProxy(pNetElements);
				// The trailing 0 and 1 are the sub ID and the element type; 1 selects a junction,
				// the same encoding createEquipItem uses.
				int startEID = pNetElements.getEID(fcls1.getFeatureClassID(), startOjectid, 0, 1);
				int endEID = pNetElements.getEID(fcls2.getFeatureClassID(), endObjectid, 0, 1);

				// 开始分析
				sers.clear();
				stack.clear();
				createPaths(startEID, -1, startEID, endEID, pg);

				if (sers.size() == 0) {
					throw new HttpException("起始设备与终点设备不连通！");
				} else {
					// 遍历查询所有查询路径
					for (int i = 0; i < sers.size(); i++) {
						Object[] path = sers.get(i);
						// For a path [s, a, e] this loop adds s, a, edge(s,a), then e, edge(a,e):
						// the first step emits both junctions, later steps only the new one, each
						// followed by the connecting edge.
						for (int j = 1; j < path.length; j++) {
							int edgeEID = getEdgeEIDFromJunctions(Integer.parseInt(path[j - 1] + ""), Integer.parseInt(path[j] + ""), pg);
							if (edgeEID != -1) {
								IdentifyResponse.ResultInfo aResInfo = null;
								if (j == 1) {
									aResInfo = createEquipItem(Integer.parseInt(path[j - 1] + ""), pNetElements,
											featureWorkspace, "point");
									response.results.add(aResInfo);
									aResInfo = createEquipItem(Integer.parseInt(path[j] + ""), pNetElements,
											featureWorkspace, "point");
									response.results.add(aResInfo);
								} else {
									aResInfo = createEquipItem(Integer.parseInt(path[j] + ""), pNetElements,
											featureWorkspace, "point");
									response.results.add(aResInfo);
								}
								aResInfo = createEquipItem(edgeEID, pNetElements, featureWorkspace, "line");
								response.results.add(aResInfo);
							} else {
								// If two consecutive junctions share no edge, the rest of this
								// path is skipped and output moves on to the next path.
								break;
							}
						}
					}
				}

			} catch (AutomationException e) {
				throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
			} catch (IOException e) {
				throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
			}
		} else {
			throw new HttpException("设备id为空");
		}

		return response;
	}

	/***
	 * 查找所有路径
	 * 
	 * @param cEID
	 *            当前节点EID
	 * @param pEID
	 *            前节点EID
	 * @param sEID
	 *            起点EID
	 * @param eEID
	 *            结束EID
	 * @param pg
	 *            管线拓扑用于分析
	 * @return 当前节点是否为终点
	 */
	private boolean createPaths(int cEID, int pEID, int sEID, int eEID, INetTopology pg) {
		// Returns true only when cEID is the end junction, and cEID then stays on stack for the
		// caller to pop. On false, any junction pushed here has already been popped, so the
		// caller's stack is as before.
		try {
			int nEID = -1;
			// 检验当前节点
			if ((cEID == -1) || (((cEID != -1) && (pEID != -1)) && (cEID == pEID))) {
				return false;
			}

			int i = 0;
			stack.push(cEID);

			// 找到终点，停止深入
			if (cEID == eEID) {
				Object[] path = stack.toArray();// 提取栈中的数据（用于显示）
				sers.add(path);// 添加到所有路径中
				return true;
			}
			// The check runs after the push, so a path holds at most 100 junctions and the 101st
			// is popped at once.
			if (stack.size() > 100) {
				stack.pop();
				return false; // 针对网络数据有环所做出的处理，如果搜索大于了100层设备，很有可能出现了死循环，应该停止继续搜索了
			}

			// Neighbours are read again from the topology through getRelationEquipEIDs each time
			// an index is needed; i walks that list and -1 ends the loop.
			nEID = getRelationEquipEIDs(cEID, pg).isEmpty() ? -1 : getRelationEquipEIDs(cEID, pg).get(i);// 获取第一个相邻设备的EID
			while (nEID != -1) {
				// 跳过起点、前节点及已在栈中的节点
				if ((pEID != -1) && ((nEID == sEID) || (nEID == pEID) || isNodeInStack(nEID))) {
					i++;
					if (i < getRelationEquipEIDs(cEID, pg).size()) {
						nEID = getRelationEquipEIDs(cEID, pg).get(i);
					} else {
						nEID = -1;
					}
				} else {
					// A false return needs no pop here because the callee has already removed its
					// own entry.
					if (createPaths(nEID, cEID, sEID, eEID, pg)) // 如果前一个的下级点已经到达终点，应该退回当前节点准备下一个节点的迭代开始
					{
						stack.pop();
					}

					i++;
					if (i < getRelationEquipEIDs(cEID, pg).size()) {
						nEID = getRelationEquipEIDs(cEID, pg).get(i);
					} else {
						nEID = -1;
					}
				}
			}
			// Removes cEID after all neighbours are tried, so the caller sees the stack as it was
			// before this call.
			stack.pop();

			return false;

		} catch (java.lang.StackOverflowError e) {
			// A recursion so deep that it exhausts the Java call stack ends this branch with
			// false.
			return false; // 如果栈溢出，应该停止继续搜索了
		}
	}

	/***
	 * 用于获取与查询设备相关联的设备，如果存在多个，会存储在集合中
	 * 
	 * @param EID
	 *            设备的EID
	 * @param pg
	 *            管线拓扑
	 * @return 设备们的EID
	 */
	private ArrayList<Integer> getRelationEquipEIDs(int EID, INetTopology pg) {
		// For each adjacent edge the junction at its other end is collected, so the list follows
		// the topology's edge order and repeats a junction that is joined by several edges.
		ArrayList<Integer> rEquipEIDS = new ArrayList<Integer>();

		try {
			int[] edgesEID = new int[pg.getAdjacentEdgeCount(EID)];
			boolean[] reverseOrientation = null;
			// reverseOrientation is passed as null; only the edge EIDs are used.
			pg.getAdjacentEdges(EID, pg.getAdjacentEdgeCount(EID), edgesEID, reverseOrientation);

			for (int i = 0; i < pg.getAdjacentEdgeCount(EID); i++) {
				int[] fromEID = new int[1];
				int[] endEID = new int[1];
				pg.getFromToJunctionEIDs(edgesEID[i], fromEID, endEID);

				// Whichever end is not EID is the neighbour; for an edge from 7 to 12 queried at
				// 12, 7 is added.
				if (fromEID[0] == EID) {
					rEquipEIDS.add(endEID[0]);
				} else {
					rEquipEIDS.add(fromEID[0]);
				}
			}
		} catch (AutomationException e) {
			throw new HttpException(e.getMessage());
		} catch (IOException e) {
			throw new HttpException(e.getMessage());
		}
		return rEquipEIDS;
	}

	/***
	 * 判断EID对应设备是否存在于栈中
	 * 
	 * @param EID
	 *            设备的EID
	 * @return boolen true 存在 false 不存在
	 */
	private boolean isNodeInStack(int EID) {
		boolean flag = false;
		Iterator<Integer> it = stack.iterator();

		while (it.hasNext()) {
			int temp = it.next();
			if (EID == temp) {
				return true;
			}
		}
		return flag;
	}

	/***
	 * 获得以两点为顶点的线EID
	 * 
	 * @param startEID
	 *            起点设备EID
	 * @param endEID
	 *            终点设备EID
	 * @param pg
	 *            设备拓扑
	 * @return 管线EID 不存在返回-1
	 */
	private int getEdgeEIDFromJunctions(int startEID, int endEID, INetTopology pg) {
		try {
			int[] edgesEID = new int[pg.getAdjacentEdgeCount(startEID)];
			boolean[] reverseOrientation = null;
			pg.getAdjacentEdges(startEID, pg.getAdjacentEdgeCount(startEID), edgesEID, reverseOrientation);

			for (int i = 0; i < pg.getAdjacentEdgeCount(startEID); i++) {
				int[] fromEID = new int[1];
				int[] toEID = new int[1];
				pg.getFromToJunctionEIDs(edgesEID[i], fromEID, toEID);

				// An edge matches in either direction, and the first match in adjacency order is
				// returned.
				if (((fromEID[0] == startEID) && (toEID[0] == endEID)) || ((fromEID[0] == endEID) && (toEID[0] == startEID))) {
					return edgesEID[i];
				}
			}

			return -1;
		} catch (AutomationException e) {
			// COM and I/O errors are printed and reported as -1, the same as no connecting edge,
			// which makes query stop that path.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 用于生成设备对象
	 * 
	 * @param EID
	 *            设备的EID
	 * @param pNetElements
	 *            用于查询设备EID的网络元素
	 * @param featureWorkspace
	 *            工作空间
	 * @param type
	 *            类型（点/线）
	 * @return ResultInfo设备
	 * @throws AutomationException
	 * @throws IOException
	 */
	private IdentifyResponse.ResultInfo createEquipItem(int EID, INetElements pNetElements, IFeatureWorkspace featureWorkspace,
			String type) throws AutomationException, IOException {
		IdentifyResponse.ResultInfo aResInfo = new IdentifyResponse.ResultInfo();
		int userClassID[] = new int[1];
		int userID[] = new int[1];
		int userSubID[] = new int[1];

		// 1 为节点，2 为边
		if (type.equals("point")) {
			// queryIDs fills the three single-element arrays with the element's feature class ID,
			// object ID and sub ID; 1 asks for a junction, 2 for an edge.
			pNetElements.queryIDs(EID, 1, userClassID, userID, userSubID);
		} else {
			pNetElements.queryIDs(EID, 2, userClassID, userID, userSubID);
		}

		IMapLayerInfo layerInfo = getLayerInfoByFCID(userClassID[0]);
		// An element whose feature class is not shown by any feature layer of this map gives null,
		// and query adds that null to its results as is.
		if (layerInfo == null) {
			return null;
		}
		aResInfo.layerId = layerInfo.getID();
		aResInfo.layerName = layerInfo.getName();
		aResInfo.displayFieldName = layerInfo.getDisplayField();

		FeatureLayer fLayer = (FeatureLayer) mapServer.getLayer(mapServer.getDefaultMapName(), layerInfo.getID());
		IFeatureClass fClass = fLayer.getFeatureClass();
		IFields fields = fClass.getFields();
		IFeature feature = fClass.getFeature(userID[0]);

		for (int k = 0; k < fields.getFieldCount(); k++) {
			IField field = fields.getField(k);
			String fieldName = field.getName();
			// Unnamed fields, Shape and US_PMATER are left out of the attributes; the geometry is
			// set separately below.
			if (fieldName == null || fieldName == "" || fieldName.equals("Shape") || fieldName.equals("US_PMATER")) {
				continue;
			}
			// Null attribute values are omitted rather than sent as empty entries.
			if (feature.getValue(k) != null) {
				String value = feature.getValue(k).toString();
				AttributeValue attributeValue = new AttributeValue(fieldName, value);
				aResInfo.attributes.add(attributeValue);
			}
		}
		aResInfo.geometryType = MapServerUtil.toEsriGeometryTypeResponse(feature.getShape().getGeometryType());
		aResInfo.geometry = MapServerUtil.toGeometryResponse(feature.getShape());

		return aResInfo;
	}

	/***
	 * 获取featureclass对应的图层信息
	 * 
	 * @param fClassID
	 * @return IMapLayerInfo实例或NUlL
	 * @throws AutomationException
	 * @throws IOException
	 */
	private IMapLayerInfo getLayerInfoByFCID(int fClassID) throws AutomationException, IOException {
		IMapLayerInfo layerInfo = null;
		IMapLayerInfos mapLayerInfos = mapServerInfo.getMapLayerInfos();
		// Scans layers in map order and returns the first feature layer whose feature class ID
		// matches; layerInfo is reset each round, so null is returned when none matches.
		for (int i = 0; i < mapLayerInfos.getCount(); i++) {
			layerInfo = mapLayerInfos.getElement(i);
			if (layerInfo.isFeatureLayer()) {
				FeatureLayer fLayer = (FeatureLayer) mapServer.getLayer(mapServer.getDefaultMapName(),
						layerInfo.getID());
				IFeatureClass featureClass = fLayer.getFeatureClass();
				int featureClassID = featureClass.getFeatureClassID();
				if (featureClassID == fClassID) {
					return layerInfo;
				}
			}
			layerInfo = null;
		}
		return layerInfo;
	}
}
