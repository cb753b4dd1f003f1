/*
 * Finds every simple route through a geometric network between the junctions of two features and
 * returns the junctions and edges on those routes as identify results with attributes and
 * geometry. query checks that both feature classes sit in a dataset of the same name and takes the
 * first geometric network of the start class's dataset. It maps both features to junction EIDs and
 * clears the shared stack and paths fields before calling searchPaths. searchPaths explores
 * depth-first, pushing the current route on stack and copying it into paths at the end node. query
 * then walks each saved route, using findEdgeBetween to recover the edge between consecutive
 * junctions and buildResultInfo to turn each element into a result.
 */
package com.zenbetia.analyse.arcgis;

import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.server.MapServerUtil;
import com.esri.arcgis.carto.FeatureLayer;
import com.esri.arcgis.carto.IMapLayerInfo;
import com.esri.arcgis.carto.IMapLayerInfos;
import com.esri.arcgis.carto.IMapServerInfo;
import com.esri.arcgis.carto.MapServer;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureDataset;
import com.esri.arcgis.geodatabase.IFeatureWorkspaceProxy;
import com.esri.arcgis.geodatabase.IFields;
import com.esri.arcgis.geodatabase.IGeometricNetwork;
import com.esri.arcgis.geodatabase.INetElements;
import com.esri.arcgis.geodatabase.INetElementsProxy;
import com.esri.arcgis.geodatabase.INetTopology;
import com.esri.arcgis.geodatabase.INetTopologyProxy;
import com.esri.arcgis.geodatabase.INetwork;
import com.esri.arcgis.geodatabase.INetworkCollection;
import com.esri.arcgis.geodatabase.INetworkCollectionProxy;
import com.esri.arcgis.geodatabase.esriElementType;
import com.esri.arcgis.interop.AutomationException;
import com.esri.schemas.arcgis._10.HttpException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

/**
 * 两点间通路
 *
 */
public class ALongLineQuery {

	  /**
	   * The current depth-first path lives in stack and every complete path found is kept in paths;
	   * both belong to the instance, so one object serves one query at a time.
	   */
	  private MapServer mapServer;
	  private IMapServerInfo mapServerInfo;
	  private IGeometricNetwork geometricNetwork = null;
	
	  public Stack<Integer> stack = new Stack<Integer>();
	  public ArrayList<Object[]> paths = new ArrayList<Object[]>();

	  public ALongLineQuery(MapServer mapServer, IMapServerInfo mapServerInfo) {
		    this.mapServer = mapServer;
		    this.mapServerInfo = mapServerInfo;
	  }
   
	 /**
	  * 查询起点设备与终点设备之间的通路，返回路径上的点和线
	  *
	  * @param fromlayerid
	  *            起点图层id
	  * @param fromfeatidint
	  *            起点要素id
	  * @param tolayerid
	  *            终点图层id
	  * @param tofeatid
	  *            终点要素id
	  * @return 路径上的设备
	  */
	 public IdentifyResponse query(int fromlayerid, int fromfeatidint, int tolayerid, int tofeatid) {
		    IdentifyResponse result = new IdentifyResponse();
		    // Layer ids may be 0 but feature ids must be positive, so a feature id of 0 is
		    // rejected before the map server is touched.
		    if (fromlayerid < 0 || fromfeatidint <= 0 || tolayerid < 0 || tofeatid <= 0) {
		      throw new HttpException("设备id为空");
		    }
		    try {
		      FeatureLayer fromfeaturelayer = (FeatureLayer) this.mapServer.getLayer(this.mapServer.getDefaultMapName(), fromlayerid);
		      IFeatureClass fromfc = fromfeaturelayer.getFeatureClass();
		      FeatureLayer tofeaturelayer = (FeatureLayer) this.mapServer.getLayer(this.mapServer.getDefaultMapName(), tolayerid);
		      IFeatureClass tofc = tofeaturelayer.getFeatureClass();
		      IFeatureDataset netdataset = fromfc.getFeatureDataset();
		      IFeatureDataset todataset = tofc.getFeatureDataset();
		      // Only the dataset names are compared; a start and end in differently named datasets
		      // cannot share a network here.
		      if (!netdataset.getName().equals(todataset.getName())) {
		        throw new HttpException("起点设备和终点设备不在同一类型管网上！");
		      }
		      new IFeatureWorkspaceProxy(netdataset.getWorkspace());
		      INetworkCollection networkContainer = new INetworkCollectionProxy(netdataset); // 得到管网容器
		      // Only the first geometric network of the start dataset is searched.
		      this.geometricNetwork = networkContainer.getGeometricNetwork(0);
		      INetwork net = this.geometricNetwork.getNetwork();
		      INetElements pNetElements = new INetElementsProxy(net);
		      INetTopology nettopology = new INetTopologyProxy(pNetElements);
		      // Each feature is looked up as a junction with sub id 0, so the start and end must
		      // be junction features of the network.
		      int fromJunctionId = pNetElements.getEID(fromfc.getFeatureClassID(), fromfeatidint, 0, esriElementType.esriETJunction);
		      int toJunctionId = pNetElements.getEID(tofc.getFeatureClassID(), tofeatid, 0, esriElementType.esriETJunction);
		      // stack and paths outlive a call, so they are emptied here; without this, routes
		      // from an earlier query would be reported again.
		      this.paths.clear();
		      this.stack.clear();
		      // The start is passed both as the current node and as the node no step may return
		      // to, and -1 as the previous node marks the root call.
		      this.searchPaths(fromJunctionId, -1, fromJunctionId, toJunctionId, nettopology);
		      if (this.paths.size() == 0) {
		        throw new HttpException("起始设备与终点设备不连通！");
		      } else {
		        // Routes are not separated in the output; each one's elements are appended to the
		        // same results list.
		        for (int i = 0; i < this.paths.size(); i++) {
		          Object[] path = this.paths.get(i);
		          // For a route [a,b,c], j=1 adds a, b and edge a-b, and j=2 adds c and edge b-c,
		          // giving point, point, line, point, line.
		          for (int j = 1; j < path.length; j++) {
		            int lastJunctionId = Integer.parseInt(path[j - 1] + "");
		            int nowJunctionId = Integer.parseInt(path[j] + "");
		            int edgeId = this.findEdgeBetween(lastJunctionId, nowJunctionId, nettopology);
		            // When no edge joins two consecutive junctions, the rest of that route is
		            // dropped, but what it already added stays in the results.
		            if (edgeId == -1) {
		              break;
		            }
		            if (j == 1) {
		              IdentifyResponse.ResultInfo pointResult = this.buildResultInfo(Integer.parseInt(path[j - 1] + ""), pNetElements, "point");
		              result.results.add(pointResult);
		              IdentifyResponse.ResultInfo nextPointResult = this.buildResultInfo(Integer.parseInt(path[j] + ""), pNetElements, "point");
		              result.results.add(nextPointResult);
		            } else {
		              IdentifyResponse.ResultInfo pointResult = this.buildResultInfo(Integer.parseInt(path[j] + ""), pNetElements, "point");
		              result.results.add(pointResult);
		            }
		            IdentifyResponse.ResultInfo edgeResult = this.buildResultInfo(edgeId, pNetElements, "line");
		            result.results.add(edgeResult);
		          }
		        }
		      }
		    } catch (AutomationException e) {
		      // ArcObjects failures are reported as run errors carrying the original message.
		      throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
		    } catch (IOException e) {
		      throw new HttpException(HttpException.ErrorCode.CODE_RUNERROR, e.getMessage());
		    }
		    return result;
	 }

	 /**
	  * 查找路径
	  * 
	  * @param pJunction_EID
	  *            当前节点
	  * @param pPreviousJunction_EID
	  *            上一节点
	  * @param Junction_EID
	  *            默认节点，忽略使用
	  * @param endNode
	  *            终点设备id
	  * @param nettopology
	  * @return
	  */
	 private boolean searchPaths(int pJunction_EID, int pPreviousJunction_EID, int Junction_EID, int endNode, INetTopology nettopology) {
		    // 深度优先算法
		    if (pJunction_EID != -1 && pPreviousJunction_EID != -1 && pJunction_EID == pPreviousJunction_EID) {
		      return false;
		    } else {
		      try {
		        if (pJunction_EID == -1) { // 走到尾，退出
		          return false;
		        } else {
		          int fromJunction_EID = 0;
		          int i = 0;
		          // The node is pushed before the end check so that the end node itself is part of
		          // the saved route.
		          this.stack.push(pJunction_EID); // 将设备id入栈
		          if (pJunction_EID == endNode) { // 到达终点设备，退出遍历，将栈中设备加入集合中
		            Object[] path = this.stack.toArray();
		            // On reaching the end the node is left on the stack and true is returned; the
		            // caller pops it, which is the only case where this method returns true.
		            this.paths.add(path);
		            return true;
		          } else {
		            // More than 100 entries means this call is at depth 101, so it pops its own
		            // entry and gives up; routes longer than 100 junctions are never found.
		            if (this.stack.size() > 100) {
		              this.stack.pop();
		              return false;
		            }
		            // -1 stands for "no more neighbours"; adjacency is queried from the topology
		            // again on each step rather than kept.
		            fromJunction_EID = this.getAdjacentJunctions(pJunction_EID, nettopology).isEmpty() ? -1 : this.getAdjacentJunctions(pJunction_EID, nettopology).get(i);
		            while (fromJunction_EID != -1) {
		              // 如果下一点和默认点、上一点相同，则从下一个相邻设备开始
		              if (pPreviousJunction_EID == -1 || (fromJunction_EID != Junction_EID && fromJunction_EID != pPreviousJunction_EID
		                  && !this.stack.contains(fromJunction_EID))) {
		                // true means the child was the end node and left itself on the stack, so
		                // it is popped here; a false child has already popped itself.
		                if (this.searchPaths(fromJunction_EID, pJunction_EID, Junction_EID, endNode, nettopology)) {
		                  this.stack.pop();
		                }
		              }
		              i++;
		              // The neighbour index advances until the list is used up, and -1 then ends
		              // the loop.
		              if (i < this.getAdjacentJunctions(pJunction_EID, nettopology).size()) {
		                fromJunction_EID = this.getAdjacentJunctions(pJunction_EID, nettopology).get(i);
		              } else {
		                fromJunction_EID = -1;
		              }
		            }
		            // Returns false even when routes were found below, because the result only
		            // tells the caller whether an entry is left for it to pop.
		            this.stack.pop(); // 将此设备清除，返回时退一步
		            return false;
		          }
		        }
		      } catch (StackOverflowError ex) {
		        // A recursion that runs out of thread stack ends this branch quietly instead of
		        // failing the query.
		        return false;
		      }
		    }
	 }
	 
	 /**
	  * 查找与传入设备节点相邻的设备节点
	  * 
	  * @param junction
	  * @param topo
	  * @return
	  */
	 private static ArrayList<Integer> getAdjacentJunctions(int junction, INetTopology topo) {
		    // For each edge at the junction, the endpoint that is not the junction is taken; two
		    // edges to the same neighbour list it twice, and a looping edge lists the junction
		    // itself.
		    ArrayList<Integer> adjacentJunctions = new ArrayList<Integer>();
		    try {
		      int totaledges = topo.getAdjacentEdgeCount(junction); // 和传入设备相连的边个数
		      int[] pEdgeEID = new int[totaledges]; // 相邻的边数组
		      int[] sEdgeEID = null;
		      // The edge count fetched first sizes the array that receives the edge EIDs.
		      topo.getAdjacentEdges(junction, totaledges, pEdgeEID, sEdgeEID); // 得到和传入点相邻的边
		      for (int i = 0; i < totaledges; i++) { // 遍历所有相邻设备
		        int[] fromsJunction_EID = new int[1];
		        int[] tosJunction_EID = new int[1];
		        topo.getFromToJunctionEIDs(pEdgeEID[i], fromsJunction_EID, tosJunction_EID);
		        if (fromsJunction_EID[0] == junction) { 
		          adjacentJunctions.add(tosJunction_EID[0]);
		        } else {
		          adjacentJunctions.add(fromsJunction_EID[0]);
		        }
		      }
		    } catch (AutomationException e) {
		      // Topology errors become an HttpException holding only the message.
		      throw new HttpException(e.getMessage());
		    } catch (IOException e) {
		      throw new HttpException(e.getMessage());
		    }
		    return adjacentJunctions;
	 }

	 /**
	  * 查找连接两个设备的边，不相邻时返回-1
	  * 
	  * @param currentNode
	  * @param nowJunction
	  * @param nettopology
	  * @return
	  */
	 private static int findEdgeBetween(int currentNode, int nowJunction, INetTopology nettopology) {
		    // -1 is returned when no adjacent edge joins the two junctions or when the topology
		    // call fails.
		    int edgeEid = -1;
		    try {
		      int count = nettopology.getAdjacentEdgeCount(currentNode);
		      int[] pEdgeEID = new int[count];
		      int[] sEdgeEID = null;
		      nettopology.getAdjacentEdges(currentNode, count, pEdgeEID, sEdgeEID);
		      for (int i = 0; i < count; i++) {
		        int[] fromsJunction_EID = new int[1];
		        int[] tosJunction_EID = new int[1];
		        nettopology.getFromToJunctionEIDs(pEdgeEID[i], fromsJunction_EID, tosJunction_EID);
		        // Either orientation matches, and the first matching edge at currentNode is taken
		        // even if there are parallel edges.
		        if ((fromsJunction_EID[0] == currentNode && tosJunction_EID[0] == nowJunction)
		            || (fromsJunction_EID[0] == nowJunction && tosJunction_EID[0] == currentNode)) {
		          return pEdgeEID[i];
		        }
		      }
		    } catch (AutomationException e) {
		      e.printStackTrace();
		    } catch (IOException e) {
		      e.printStackTrace();
		    }
		    return edgeEid;
	 }

	 /**
	  * 根据网络元素id构造查询结果
	  *
	  * @param eID
	  * @param pNetElements
	  * @param designatedType
	  *            "point" 为节点，其他为边
	  * @return
	  * @throws AutomationException
	  * @throws IOException
	  */
	 private IdentifyResponse.ResultInfo buildResultInfo(int eID, INetElements pNetElements, String designatedType) throws AutomationException, 
				   IOException {
		    // Returns null when no feature layer in the map draws the element's feature class.
		    IdentifyResponse.ResultInfo resultInfo = new IdentifyResponse.ResultInfo();
		    // 查找到FCID和FID
		    int[] featureClassIDes = new int[1];
		    int[] featureIds = new int[1];
		    int[] userIds = new int[1];
		    // Any type other than "point" is looked up as an edge.
		    if (designatedType.equals("point")) {
		      pNetElements.queryIDs(eID, esriElementType.esriETJunction, featureClassIDes, featureIds, userIds); 
		    } else {
		      pNetElements.queryIDs(eID, esriElementType.esriETEdge, featureClassIDes, featureIds, userIds);
		    }
		    int featureClassID = featureClassIDes[0];
		    IMapLayerInfo maplayerInfo = null;
		    IMapLayerInfos layeInfos = this.mapServerInfo.getMapLayerInfos();
		    // 通过featureClassId找到layerinfo;
		    for (int i = 0; i < layeInfos.getCount(); i++) {
		      maplayerInfo = layeInfos.getElement(i);
		      if (maplayerInfo.isFeatureLayer()) {
		        FeatureLayer fl = (FeatureLayer) this.mapServer.getLayer(this.mapServer.getDefaultMapName(), maplayerInfo.getID());
		        IFeatureClass fc = fl.getFeatureClass();
		        if (fc.getFeatureClassID() == featureClassID) {
		          break;
		        } else {
		          maplayerInfo = null;
		        }
		      } else {
		        maplayerInfo = null;
		      }
		    }
		    final IMapLayerInfo finalMapLayerInfo = maplayerInfo;
		    if (finalMapLayerInfo == null) {
		      return null;
		    }
		    
		    /* layerId/layerName/displayFieldName */
		    {
		      resultInfo.layerId = finalMapLayerInfo.getID();
		      resultInfo.layerName = finalMapLayerInfo.getName();
		      resultInfo.displayFieldName = finalMapLayerInfo.getDisplayField();
		    }
		    
		    /* attributes */
		    {
		      IFeatureClass fc = null;
		      // The layer is fetched again by the id that was found, and the feature is read by
		      // the feature id that queryIDs returned.
		      FeatureLayer fl = (FeatureLayer) this.mapServer.getLayer(this.mapServer.getDefaultMapName(), finalMapLayerInfo.getID());
		      fc = fl.getFeatureClass();
		      IFields fields = fc.getFields();
		      IFeature feature = fc.getFeature(featureIds[0]); // 根据id查询到该条数据
		      for (int i = 0; i < fields.getFieldCount(); i++) {
		        String fieldName = fields.getField(i).getName();
		        // Fields with no name, the Shape and US_PMATER fields, and fields whose value is
		        // null are left out; other values are sent as their toString text.
		        if (fieldName == null || fieldName == "" || fieldName.equals("Shape") 
							   || fieldName.equals("US_PMATER") || feature.getValue(i) == null) {
		          continue;
		        }
		        String value = feature.getValue(i).toString();
		        AttributeValue attributeValues = new AttributeValue(fieldName, value);
		        resultInfo.attributes.add(attributeValues);
		      }
		      /* geometry type */
		      int fdt = feature.getShape().getGeometryType();
		      resultInfo.geometryType = MapServerUtil.toEsriGeometryTypeResponse(fdt);
		      
		      /* geometry */
		      resultInfo.geometry = MapServerUtil.toGeometryResponse(feature.getShape());
		    }
		    return resultInfo;
	 }
}
