/*
 * Finds routes through a pipe network between two points and returns the features along them.
 * query checks that both layers belong to one net and seeds a single route holding the start
 * point. searchPath then grows that route list level by level through
 * INetManager.getRelationPointId. Each surviving route is turned into point features plus the line
 * features joining consecutive points, and each feature becomes one IdentifyResponse result. The
 * netManager and visited fields are reset by every query call, so two queries running at once on
 * one instance would share them.
 */
package com.zenbetia.server.analyse;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.network.INetManager;
import com.zenbetia.util.EsriObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlongLineQuery {
	private IWorkspace workspace = null;
	
	/**
	 * Set in query from the start point's net name and used by searchPath, so searchPath relies on
	 * query having set it.
	 */
	private INetManager netManager = null;
	public AlongLineQuery(IWorkspace ws)
	{
		this.workspace = ws;
		
		// The returned list is not kept; the line only runs the call.
		workspace.getMetaManager().getMetas().getListDbMetaInfo();
	}

	
	
	
	/**
	 * Throws EcityException when the two layers belong to different nets; if no route reaches the
	 * end point, it returns a response with no results.
	 */
	public IdentifyResponse query(int startLayerId, int startGid,int endLayerId, int endGid) throws EcityException
	{
		IdentifyResponse response = new IdentifyResponse();
		
		DbMetaNetFeature startNetMeta = this.workspace.getMetaManager().getNetFeatureMeta(startLayerId);
		DbMetaNetFeature endNetMeta = this.workspace.getMetaManager().getNetFeatureMeta(endLayerId);
		if (!startNetMeta.getNetName().equalsIgnoreCase(endNetMeta.getNetName()))
			throw new EcityException("起点和终点不属于同一个网!");
		
		int startDno = startNetMeta.getDno();
		int endDno = endNetMeta.getDno();
		String netName = startNetMeta.getNetName();
		netManager = this.workspace.getNetManager(netName);
		
		// NODE is a non-static inner class, so instances must be created through an AlongLineQuery
		// instance.
		NODE start = this.new NODE();
		start.dno = startDno;
		start.gid = startGid;
		NODE end = this.new NODE();
		end.dno = endDno;
		end.gid = endGid;
		
		// searchPath changes this list in place, adding branches, dropping dead ends and, on
		// success, dropping routes that do not end at the end point.
		List<List<NODE>> routes = new ArrayList<List<NODE>>();
		List<NODE> first = new ArrayList<NODE>();
		first.add(start);
		routes.add(first);
		// visited is keyed by gid alone and is cleared at the start of each query.
		visited.clear();
		visited.put((long)startGid, 1);
		if (this.searchPath(routes, end, 0))
		{
			//构造IdentifyResponse结构
			List<Feature> features = new ArrayList<Feature>();
			// Branches are copies of their parent route, so they share its leading nodes, and
			// those nodes' features are added once for each route.
			for (int i = 0; i < routes.size(); i++){
				List<NODE> r = routes.get(i);
				System.out.println("---route:"+i+"---");
				for (int j = 0; j < r.size(); j++){
					NODE n = r.get(j);
					System.out.println(n.gid);
					IFeatureClass featureClass = this.workspace.getNetFeatureClass(netName, n.dno);
					Feature feature = featureClass.getFeature(n.gid, true);//查出全部字段
					features.add(feature);
					// The start node keeps preDno 0, so it gets no connecting line; every later
					// node adds the lines between it and the node before it.
					if (n.preDno > 0){
						List<Long> retlgid = new ArrayList<Long>();
						List<Integer> retldno = new ArrayList<Integer>();
						
						// retlgid and retldno are out-parameters filled in step, so index k of
						// each describes the same line.
						netManager.getLineIdByTwoPoint(n.dno,n.gid,n.preDno,n.preGid,retlgid,retldno, true) ;
						for (int k = 0; k < retlgid.size(); k++){
							IFeatureClass fc = this.workspace.getNetFeatureClass(netName, retldno.get(k));
							Feature f = fc.getFeature(retlgid.get(k), true);//查出全部字段
							features.add(f);
						}
					}
				}
			}
			
			for (int i = 0; i < features.size(); i++)
			{
				Feature feature = features.get(i);
				IFeatureClass featureClass = feature.getFeatureClass();
				String featureClassName = featureClass.getName();
				List<DbMetaField> fields = featureClass.getFields();
				int geometryType = featureClass.getGeometryType();
				
				IdentifyResponse.ResultInfo resultInfo = new IdentifyResponse.ResultInfo();
				// Geometry-type classes find their layer id through the meta manager by class
				// name; all other classes read it from their own meta.
				if (featureClass.getFeatureClassType().equalsIgnoreCase("EnumFeatureClassTypeGeom")){
					resultInfo.layerId = this.workspace.getMetaManager().getDbMeta(featureClass.getName()).getLayerid();
				}
				else
					resultInfo.layerId = featureClass.getMeta().getLayerid();

				resultInfo.layerName = featureClassName;
				
				// The first visible field becomes the display field, with null shown as "". If no
				// field is visible, displayFieldName and value keep their defaults.
				for (int j = 0; j < fields.size(); j++){
					if (fields.get(j).getVisible() > 0)
					{
						resultInfo.displayFieldName = fields.get(j).getName();
						resultInfo.value = feature.getStringValue(resultInfo.displayFieldName) == null ? "" :feature.getStringValue(resultInfo.displayFieldName);
						break;
					}
				}
				for (int j = 0; j < fields.size(); j++){
					// This also matches the field whose lowercase name is "gid", even when hidden.
					if (fields.get(j).getVisible() > 0 || "gid".equals(fields.get(j).getName().toLowerCase()))
					{
						String fieldName = fields.get(j).getName();
						String fieldValue = feature.getStringValue(fieldName)==null ? "" : feature.getStringValue(fieldName);
						AttributeValue attVal = new AttributeValue(fieldName, fieldValue);
						resultInfo.attributes.add(attVal);
					}
				}
				// Converts the internal geometry type code to the response's geometry type.
				resultInfo.geometryType = EsriObjectUtil.toEsriGeometryTypeResponse(geometryType);
				resultInfo.geometry = feature.getGeometry();
				response.results.add(resultInfo);
			}
		}
		
		return response;
	}
	
	/**
	 * Maps gid to 1 for each point already placed on some route, which stops points from being
	 * revisited.
	 */
	private HashMap<Long,Integer> visited = new HashMap<Long,Integer>();
	
	/**
	 * Expands every route by one ring of neighbours per pass. It stops once the end point is
	 * reached, once no route can grow, or once the depth limit is passed. On success only routes
	 * ending at the end gid remain in routes.
	 */
	private boolean searchPath(List<List<NODE>> routes, NODE end, int deep) throws EcityException
	{
		boolean bFind = false;
		boolean bAppend = false;
		do{
			// The check reads deep before the increment, so a call that starts at 0 gets 201
			// passes (deep 0 to 200) and returns false on the 202nd.
			if ((deep++) > 200)//超过200次断开
				return false;
			bFind = false;
			bAppend = false;
		
		
			// Walking backwards lets remove(i) run without shifting routes not yet handled, and
			// branches appended at the end are not expanded until the next pass.
			for (int i = routes.size() - 1; i >= 0; i--){
				List<NODE> route = routes.get(i);
				NODE lastNode = route.get(route.size() - 1);
				
				List<Long> retgid = new ArrayList<Long>();
				List<Integer> retdno = new ArrayList<Integer>();
				
				// retgid and retdno are out-parameters filled in step with the neighbours of the
				// route's last point.
				netManager.getRelationPointId(lastNode.dno, lastNode.gid,retgid,retdno, true);
				
				boolean bAdd = false;
				for (int j = 0; j < retgid.size(); j++){
					NODE row = this.new NODE();
					row.dno = retdno.get(j);
					row.gid = retgid.get(j);
					row.preDno = lastNode.dno;
					row.preGid = lastNode.gid;
					
					// A point taken by one route is skipped by every other route, so routes never
					// merge and each point ends at most one route.
					if (!this.visited.containsKey(row.gid)){
						this.visited.put(row.gid, 1);
						
						// The first new neighbour extends the route in place. Each later one
						// copies the route, drops the node just added and appends itself. For
						// example, [A,B] with new neighbours C and D becomes [A,B,C] plus a new
						// branch [A,B,D].
						if (!bAdd)
							route.add(row);
						else{
							List<NODE> routeBranch = new ArrayList<NODE>();
							routeBranch.addAll(route);
							routeBranch.remove(routeBranch.size() - 1);
							routeBranch.add(row);
							routes.add(routeBranch);
						}
						bAdd = true;
						bAppend = true;
						// Finding the end does not stop the pass; the remaining routes are still
						// expanded before the loop condition ends the search.
						if (row.gid == end.gid){
							bFind = true;
						}
					}
				}
				// A route that gained no unvisited neighbour is a dead end and is dropped.
				if (!bAdd)
				{
					routes.remove(i);
					continue;
				}
			}
			
			
		}while(!bFind && bAppend);//有添加节点，则继续，直到找到终点或者无法扩展
		
		if (bFind)
		{
			for (int i = routes.size() - 1; i >= 0; i--){
				List<NODE> route = routes.get(i);
				NODE lastNode = route.get(route.size() - 1);
				
				// Only the gid is compared, so a point in another layer with the same gid also
				// counts as the end.
				if (lastNode.gid != end.gid)
					routes.remove(i);
			}
		}
		return bFind;
	}
	
	/**
	 * One point on a route, together with the point it was reached from; the start node keeps
	 * preDno and preGid at 0.
	 */
	public class NODE
	{
		public int dno = 0;
		public long gid = 0;
		public int preDno = 0; //前一个
		public long preGid = 0;
		
		/**
		 * No code in this class assigns lineDno or lineGid.
		 */
		public int lineDno = 0;//两者之间的线
		public long lineGid = 0;

	}
}
