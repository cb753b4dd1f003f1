/*
 * Traces a pipe network outward from one feature and returns the connected lines and their start
 * and end nodes as an IdentifyResponse. search looks up the layer's network metadata, stores that
 * network's manager in netManager, and then calls findRelatedFeatures. findRelatedFeatures queries
 * a square window around the start feature and keeps growing a set of lines that share node ids
 * with lines already accepted. search then turns each returned feature into a ResultInfo.
 * findRelatedFeatures reads netManager, so it depends on search having set it first.
 */
package com.zenbetia.server.analyse;

import com.zenbetia.datasource.ConnectionProperty;
import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.WorkspaceFactory;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Point;
import com.zenbetia.network.INetManager;
import com.zenbetia.util.EsriObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 管网追踪：查找与指定要素相连的要素及其起止点
 *
 */
public class Tracking {
	
	/**
	 * Builds a gdb-mode workspace for a PostgreSQL database; if the factory throws, the stack
	 * trace is printed and null is returned.
	 */
	private static IWorkspace createWorkspace(){
		 
		ConnectionProperty property = null;
		property = new ConnectionProperty();
		property.connectionmode = "gdb";
	
		DB_INFO dbInfo = new DB_INFO("postgresql", "localhost:5432:whgl", "postgres", "<password>", 1, 2);
		 
		property.dbInfo = dbInfo;
		
		IWorkspace workspace = null;
		try {
			workspace = WorkspaceFactory.getWorkspace(property);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		return workspace;
	}
	
	/**
	 * Runs one sample trace from object 1760 of layer 18 with a 1000-unit radius and prints how
	 * many results came back.
	 */
	public static void main(String[] args) {
		IWorkspace workspace = createWorkspace();
		Tracking tracking = new Tracking(workspace);
		try {
			IdentifyResponse obj = tracking.search(18, 1760, 1, 1000);
			System.out.println(obj.results.size());
		} catch (EcityException e) {
			 
			e.printStackTrace();
		}
		
	}

	private IWorkspace workspace = null;
	/**
	 * Assigned on every search call from the layer's network name and read by findRelatedFeatures
	 * when it fetches node features.
	 */
	private INetManager netManager = null;

	public Tracking(IWorkspace workspace) {

		this.workspace = workspace;
		workspace.getMetaManager().getMetas().getListDbMetaInfo();
		
	}
	
	public IdentifyResponse search(int layerId, int oid, int track_or_focus, double distance) throws EcityException {
		IdentifyResponse obj = new IdentifyResponse();
		
		DbMetaNetFeature _meta = workspace.getMetaManager().getNetFeatureMeta(layerId);
		String netName = _meta.getNetName();
		
		netManager = workspace.getNetManager(netName);
		
		//查找相关要素
		List<Feature> findFeatures = findRelatedFeatures(_meta, oid, distance);
		
		//加入结果集
		for(int i = 0; i< findFeatures.size(); i++) {
			
			Feature feature = findFeatures.get(i);
			IFeatureClass featureClass = feature.getFeatureClass();
			String name = featureClass.getName();
			List<DbMetaField> fields = featureClass.getFields();
			int geometryType = featureClass.getGeometryType();
			
			//新建返回结果结构, 加入到集合中
			IdentifyResponse.ResultInfo info = new IdentifyResponse.ResultInfo();
			// Geometry-type classes take their layer id from the metadata registered under the
			// class name; other classes use their own metadata.
			if (featureClass.getFeatureClassType().equalsIgnoreCase("EnumFeatureClassTypeGeom")) {
				
				info.layerId = workspace.getMetaManager().getDbMeta(featureClass.getName()).getLayerid();
			}else
			{
				info.layerId = featureClass.getMeta().getLayerid();
			}

			info.layerName = name;
			 
			 
			// The first visible field becomes the display field, and a null value is shown as an
			// empty string.
			for(int j = 0;j < fields.size();j++){
				if(fields.get(j).getVisible() > 0){
					info.displayFieldName = fields.get(j).getName();
					info.value = (feature.getStringValue(info.displayFieldName)==null)?"":feature.getStringValue(info.displayFieldName);
					break;
				}
			}
			
			//赋值字段和属性值
			for(int j = 0;j < fields.size();j++){
				// Also matches the field whose lower-cased name is "gid", so it is sent even when
				// hidden.
				if(fields.get(j).getVisible() > 0 || "gid".equals(fields.get(j).getName().toLowerCase()) ){
					String fieldname = fields.get(j).getName();
					String fieldvalue = (feature.getStringValue(fieldname)==null)?"":feature.getStringValue(fieldname);
					AttributeValue o = new AttributeValue(fieldname,fieldvalue);
					info.attributes.add(o);
				}
			}
			 
			info.geometryType = (EsriObjectUtil.toEsriGeometryTypeResponse(geometryType));
			info.geometry = (feature.getGeometry());
			
			obj.results.add(info);
			
			
		}
		
		return obj;
		
				
	}
	
	/**
	 * 先将起止点加入进去
	 * 
	 * @param _meta
	 * @param oid
	 * @param distance
	 * @return
	 * @throws EcityException
	 */
	private List<Feature> findRelatedFeatures(DbMetaNetFeature _meta, int oid, double distance) throws EcityException {
		
		// The window is a square of side 2 × distance, so a request of 150000 stops here before
		// any query runs.
		if (distance > 100000) {
			throw new EcityException("追踪半径太大，需小于100000");
		}
		
		List<Feature> result = new ArrayList<>();
		IFeatureClass netFeatureClass = workspace.getFeatureClass(_meta.getLayerid());
		Feature startFeature = netFeatureClass.getFeature(oid,  true);
		// The window is centred on the average of the start geometry's vertices; for vertices
		// (0,0) and (10,0) the centre is (5,0).
		List<Point> points = startFeature.getGeometry().getPoints();
		double x = 0.0;
		double y = 0.0;
		for (Point point : points) {
			x += point.getX();
			y += point.getY();
		}
		x = x/points.size();
		y = y/points.size();
		
		
		// For centre (5,0) and distance 1000 the window spans x −995..1005 and y −1000..1000.
		Envelope env = new Envelope();
		env.xmin = x - distance;
		env.xmax = x + distance;
		env.ymin = y - distance;
		env.ymax = y + distance;
		
		QueryFilter q = new QueryFilter();
		q.setGeometry(env);
		
		List<Feature> list = netFeatureClass.search(q);
		
		// Accepted lines keyed by OID, seeded with the start feature so that only features joined
		// to it can enter.
		HashMap<Long, Feature> currentResult = new HashMap<>();
		currentResult.put(startFeature.getOID(), startFeature);
		// Node ids whose node feature is already in result, so a node shared by several lines is
		// fetched once.
		HashSet<Long> addedNodes = new HashSet<>();
		
		boolean changed = true;
		// Passes repeat until one adds nothing, so connections spread step by step. The backward
		// walk lets list.remove(i) drop the current item without skipping one that has not been
		// visited yet.
		while(changed && list.size() > 0) {
			changed = false;
			
			for (int i=list.size()-1;i >= 0; i--) {
				Feature feature = list.get(i);
				if (currentResult.containsKey(feature.getOID())) {
					list.remove(i);
					continue;
				}
				
				long stnod = feature.getLongValue("stnod"); 
				long ednod = feature.getLongValue("ednod");
				
				boolean flag = false;
				for (Map.Entry<Long, Feature> entry : currentResult.entrySet()) {
					Feature f = entry.getValue();
					long f_stnod = f.getLongValue("stnod");
					long f_ednod = f.getLongValue("ednod");
					
					// A candidate joins when either of its node ids equals either node id of any
					// accepted line. For example, accepted 7–9 lets 9–12 join, and in a later pass
					// 12–15 can join through node 12.
					if (stnod == f_stnod || stnod == f_ednod || ednod == f_stnod || ednod == f_ednod) {
						flag = true;
						break;
					}
				}
				if (!flag)
					continue;
				
				changed = true;
				
				currentResult.put(feature.getOID(), feature);
				int dno = 0;
				// A node shared by several lines is added only once; if a lookup fails, the
				// line is still kept.
				try{
					if (addedNodes.add(stnod)) {
						dno = netManager.getPointDnoById(stnod);
						result.add(netManager.getNetFeatureClass(dno).getFeature(stnod, true));
					}
					if (addedNodes.add(ednod)) {
						dno = netManager.getPointDnoById(ednod);
						result.add(netManager.getNetFeatureClass(dno).getFeature(ednod, true));
					}
				}catch(Exception ex) {
					System.out.println("stnod:"+stnod + " ednod:" + ednod +" dno:" + dno);
					ex.printStackTrace();
				}
				
				list.remove(i);
				
			}
		}
		
		// Lines are appended after every node feature, in HashMap iteration order rather than
		// trace order.
		for (Map.Entry<Long, Feature> entry : currentResult.entrySet()) {
			result.add(entry.getValue());
		}

		return result;
	}
	
	
	

}
