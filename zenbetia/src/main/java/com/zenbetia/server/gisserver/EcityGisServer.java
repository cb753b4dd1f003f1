/*
 * Implements the server's map, query, identify, statistics and network-editing operations on top
 * of one IWorkspace. Option objects and JSON text become feature-class searches, raw SQL and
 * net-manager edits, and the results are packed into response objects. Layer ids are resolved
 * through workspace metadata. Net layers that share one physical table and differ only by dno are
 * grouped, so each table is queried once with a dno condition and the features are then bound to
 * their per-dno class. Statistic queries turn outStatistics text into aggregate SQL and can expand
 * numeric group ranges into every label combination. Added features pass through record rules for
 * plain classes or through the net manager for net classes, and addNets wraps a whole chain of
 * adds in one workspace edit session.
 */
package com.zenbetia.server.gisserver;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.datatable.DataTypes;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.AttField;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.common.DbMetaSet;
import com.zenbetia.define.enums.EnumPointDeleteMode;
import com.zenbetia.define.map.LayerExpression;
import com.zenbetia.define.map.LayerInfo;
import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.define.server.option.AccidentOption;
import com.zenbetia.define.server.option.AlongLineQueryOption;
import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.define.server.option.FindOption;
import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.option.ListQueryOption;
import com.zenbetia.define.server.option.LocDataQueryOption;
import com.zenbetia.define.server.option.NetTopoQueryOption;
import com.zenbetia.define.server.option.OverLayQueryOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.option.TransectOption;
import com.zenbetia.define.server.option.ValveAreaOption;
import com.zenbetia.define.server.option.applyEditsOption;
import com.zenbetia.define.server.response.AccidentResponse;
import com.zenbetia.define.server.response.AttachmentEditResponse;
import com.zenbetia.define.server.response.AttachmentsInfoResponse;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.FeatureInfo;
import com.zenbetia.define.server.response.FieldInfo;
import com.zenbetia.define.server.response.FindResponse;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.define.server.response.LayerResponse;
import com.zenbetia.define.server.response.MapServerResponse;
import com.zenbetia.define.server.response.PolymerizationResponse;
import com.zenbetia.define.server.response.QueryResponse;
import com.zenbetia.define.server.response.StatisticNetResponse;
import com.zenbetia.define.server.response.TransectResponse;
import com.zenbetia.define.server.response.applyEditsResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IAttachmentMng;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.network.INetManager;
import com.zenbetia.server.analyse.AccidentAnaly;
import com.zenbetia.server.analyse.AlongLineQuery;
import com.zenbetia.server.analyse.TransectAnaly;
import com.zenbetia.table.ITableClass;
import com.zenbetia.table.Record;
import com.zenbetia.util.EsriObjectUtil;
import com.zenbetia.util.ServerUtil;
import com.zenbetia.util.convert.Convert;
import com.esri.schemas.arcgis._10.EsriFieldType;
import com.esri.schemas.arcgis._10.EsriUnits;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
*<p>Title: 空间数据处理服务类</p>
*<p>Description: 空间数据处理服务,实现空间筛选、空间信息查询、管网数据编辑等功能</p>
*/
public class EcityGisServer implements IEcityGisServer
{
	/**
	 * The only field. Metadata, feature classes, database access and net managers are all fetched
	 * from it on each call, so the object keeps no caches of its own.
	 */
	private IWorkspace workspace = null;
	/**
	 * One group-by entry for fillStatistics. Kind 1 groups on the raw expression. Kind 2 groups
	 * rows into numeric intervals built from ranges, which are read as consecutive min/max pairs.
	 */
	private static class StatisticItem{
		public int kind = 1;//1 - 枚举;2 - 数值查询
		public String expression = "";//分组字段
		public List<Double> ranges = new ArrayList<Double>();//区间点,两两结对使用
	}

	/**
	 * Every operation dereferences the workspace, so callers must supply a non-null one.
	 */
	public EcityGisServer(IWorkspace workspace) {
		this.workspace = workspace;
	}
	
	@Override
	public MapServerResponse mapService(){
		// Builds a mostly fixed service description. Only the spatial reference and the layer list
		// come from metadata, and both extents are left at zero.
		MapServerResponse response = new MapServerResponse();
		DbMetaSet setDbMeta = workspace.getMetaManager().getMetas();
		// The srid comes from the first metadata entry that is not type 7. For a type 4 entry it
		// is the first net feature's srid, otherwise the entry's own. If every entry is type 7,
		// the srid stays 0.
		int srid = 0;
		for(int i=0; i<setDbMeta.getListDbMetaInfo().size(); i++) 
		{ 
			if (setDbMeta.getListDbMetaInfo().get(i).getType() == 4) {
				srid = setDbMeta.getListDbMetaInfo().get(i).getNet().get(0).getSrid();
				break;
			}else if(setDbMeta.getListDbMetaInfo().get(i).getType() != 7){
				srid = setDbMeta.getListDbMetaInfo().get(i).getSrid();
				break;
			}
		}
		SpatialReference sr = new SpatialReference();
		sr.wkid = srid;
		
		// These descriptive texts are constants, and capabilities advertises Map, Query and Data
		// for every layer.
		response.serviceDescription = "e-city netservice";
		response.mapName = "net";
		response.description = "net manager";
		response.copyrightText = "1.0.0";
		
		// Each type 4 entry expands into one layer per net feature, named netName_dname; for
		// example, net "water" with dname "valve" gives "water_valve". Every other entry, type 7
		// included, becomes a single layer named by its layername, with no parent and visible by
		// default.
		for(int i=0; i<setDbMeta.getListDbMetaInfo().size(); i++) 
		{ 
			if (setDbMeta.getListDbMetaInfo().get(i).getType() == 4) {
				for (DbMetaNetFeature netFt : setDbMeta.getListDbMetaInfo().get(i).getNet()) {
					LayerInfo info = new LayerInfo();
					info.id = netFt.getLayerid();
					info.name = netFt.getNetName() + "_" + netFt.getDname();
					info.parentLayerId = -1;
					info.defaultVisibility = true;
					info.subLayerIds = null;

					response.layers.add(info);
				}
			}else{
				LayerInfo info = new LayerInfo();
				info.id = setDbMeta.getListDbMetaInfo().get(i).getLayerid();
				info.name = setDbMeta.getListDbMetaInfo().get(i).getLayername();
				info.parentLayerId = -1;
				info.defaultVisibility = true;
				info.subLayerIds = null;

				response.layers.add(info);
			}
		}
		
		response.initialExtent.xmin = 0;
		response.initialExtent.ymin = 0;
		response.initialExtent.xmax = 0;
		response.initialExtent.ymax = 0;
		response.initialExtent.spatialReference = sr;
		
		response.fullExtent.xmin = 0;
		response.fullExtent.ymin = 0;
		response.fullExtent.xmax = 0;
		response.fullExtent.ymax = 0;
		response.fullExtent.spatialReference = sr;
		
		response.units = EsriUnits.ESRI_METERS;
		response.spatialReference = sr;
		
		response.documentInfo.Title = "netservice";
		response.documentInfo.Author = "ecity";
		response.documentInfo.Comments = "";
		response.documentInfo.Subject = "";
		response.documentInfo.Category = "";
		response.documentInfo.Keywords = "";
		response.capabilities = "Map,Query,Data";
		
		response.singleFusedMapCache = false;
		response.tileInfo = null;
		
		return response;
	}

	/**
	 * Metadata is fetched from the meta manager on every call, so each request sees the manager's
	 * current set.
	 */
	@Override
	public DbMetaSet getDbMetadata() {
		return workspace.getMetaManager().getMetas();
	}
	@Override
	public LayerResponse getLayer(int layerid) throws EcityException{
		// Starts from defaults, so an id that matches nothing still returns a layer with no name,
		// a zero extent and an empty field list.
		LayerResponse layer = new LayerResponse();
		layer.capabilities = "Map,Query,Data";
		layer.copyrightText = "1.0.0";
		layer.defaultVisibility = true;
		layer.description = "ecity net feature layer";
		
		layer.id = layerid;
		Envelope extent = new Envelope();
		extent.xmax = 0;
		extent.xmin = 0;
		extent.ymin = 0;
		extent.ymax = 0;
		layer.extent = extent;
		DbMetaSet meta = this.getDbMetadata();
		List<DbMetaInfo> listMeta = meta.getListDbMetaInfo();
		// Top-level entries are checked by their own layerid first. An entry whose layerid differs
		// is then searched through its net features, which is how a net feature layer is found
		// inside its parent entry.
		for(int i =0; i<listMeta.size(); i++) {
			 if(listMeta.get(i).getLayerid() == layerid){
				 layer.name = listMeta.get(i).getLayername();
				// Type 7 entries are opened with getTableClass and get no geometryType; other
				// entries are opened as feature classes by layer name. In both cases the first
				// field becomes the display field, and each field is reported with a fixed length
				// of 64.
				if(listMeta.get(i).getType() == 7){
					ITableClass tableClass = workspace.getTableClass(layer.name);
					List<AttField> fields = tableClass.getFields();
					layer.displayField = fields.get(0).getColname();
					for(int j =0; j< fields.size(); j++){
						AttField field = fields.get(j);
						FieldInfo info = new FieldInfo();
						info.alias = field.getAlias();
						info.length = 64;
						info.name = field.getColname();
						info.type = field.getEsriFieldType();
						layer.fields.add(info);
					}
				}else{
					layer.geometryType = EsriObjectUtil.toEsriGeometryTypeResponse(listMeta.get(i).getGeometrytype());
					IFeatureClass fc = workspace.getFeatureClass(layer.name);
			 		List<DbMetaField> fields = fc.getFields();
			 		layer.displayField = fields.get(0).getName();
			 		for(int j =0; j< fields.size(); j++){
			 			DbMetaField field = fields.get(j);
			 			FieldInfo info = new FieldInfo();
			 			info.alias = field.getAlias();
			 			info.length = 64;
			 			info.name = field.getName();
			 			info.type = field.getEsriFieldType();
			 			layer.fields.add(info);
			 		}
				}
			 	break;
			 }else{
				 // Entries with no net features are skipped. A net feature match returns at once,
				 // while a top-level match ends the search through the break above.
				 if(listMeta.get(i).getNet().size() <= 0){
					 continue;
				 }
				 List<DbMetaNetFeature> listNetFeature = listMeta.get(i).getNet();
				 for(int j =0; j< listNetFeature.size(); j++){
					 DbMetaNetFeature ft = listNetFeature.get(j);
					if(ft.getLayerid() ==layerid){
						List<DbMetaField> listField = ft.getListField();
						// For a net feature, the layer name is the dname and the description
						// becomes netName_dname, replacing the default description.
						layer.name = ft.getDname();
						layer.description = ft.getNetName() + "_" + ft.getDname();
						ft.getLayername();
						layer.displayField = listField.get(0).getName();
						layer.geometryType = EsriObjectUtil.toEsriGeometryTypeResponse(ft.getGeometrytype());
						for(int z =0; z< listField.size(); z++){
					 		DbMetaField field = listField.get(z);
					 		FieldInfo info = new FieldInfo();
					 		info.alias = field.getAlias();
					 		info.length = 64;
					 		info.name = field.getName();
					 		info.type = field.getEsriFieldType();
					 		layer.fields.add(info);
					 	}
					 	return layer;
					 }
				 }
			 }
		}
		
		return layer;
	}
	
	/**
	 * Normalises the layer id list in place, according to the mode parsed from the request. Mode 3
	 * keeps the caller's list and requires it to be non-empty. Mode 2 keeps a non-empty list, and
	 * otherwise fills it with every net feature layer and every entry that is not type 7. Mode 1
	 * discards the list and keeps only the first layer found. Any other mode leaves the list
	 * untouched.
	 */
	private void resolveLayerIds(int untilMode,List<Integer> layerIds) throws EcityException{
		if(untilMode == 3){
			if(layerIds.size() == 0){
				throw new EcityException("visible layer's number is zero!");
			}	
		}else if(untilMode == 2){
			if(layerIds.size() > 0){
				return;
			}
			DbMetaSet meta = getDbMetadata();
			List<DbMetaInfo> listMeta = meta.getListDbMetaInfo();
			for(int i =0; i<listMeta.size(); i++) {
				// In mode 2, an entry with net features contributes only the layer ids of its net
				// features, not its own layerid. Type 7 entries, which getLayer opens as table
				// classes, are skipped.
				if(listMeta.get(i).getNet().size() > 0){
					List<DbMetaNetFeature> listNetFeature = listMeta.get(i).getNet();
					for(int j =0; j< listNetFeature.size(); j++){
						layerIds.add(listNetFeature.get(j).getLayerid());
					}
				}else{
					if(listMeta.get(i).getType() == 7){
						continue;
					}
					layerIds.add(listMeta.get(i).getLayerid());
				}
			}
		}else if(untilMode == 1){
			DbMetaSet meta = getDbMetadata();
			List<DbMetaInfo> listMeta = meta.getListDbMetaInfo();
			// Mode 1 clears the list first, so any ids parsed from the request are ignored. The
			// loop stops at whichever comes first in metadata order: the first net feature of an
			// entry that has any, or the first plain entry that is not type 7.
			layerIds.clear();
			for(int i =0; i<listMeta.size(); i++) {
				if(listMeta.get(i).getNet().size() > 0){
					List<DbMetaNetFeature> listNetFeature = listMeta.get(i).getNet();
					if(listNetFeature.size() > 0){
						layerIds.add(listNetFeature.get(0).getLayerid());
						break;
					}
				}else{
					if(listMeta.get(i).getType() != 7){
						layerIds.add(listMeta.get(i).getLayerid());
						break;
					}	
				}
			}
		}
	}
	/**
	* @param layerDefs layerdef表达式列表
	 */
	@Override
	public List<Feature> identify(int mode, List<Integer> layerIds, Geometry geometry,List<LayerExpression> layerDefs) throws EcityException 
	{
		// Caps each table group at 2000 features, because searchFeatures reads only page 1 of that
		// size. resolveLayerIds also rewrites the caller's layerIds list.
		return searchFeatures(mode, layerIds, geometry, layerDefs, 2000);
	}

	private IdentifyResponse identifyCount(int mode, List<Integer> layerIds, Geometry geometry,List<LayerExpression> layerDefs) throws EcityException
	{
		// Counts instead of fetching. The grouping and the where-building match searchFeatures,
		// but each result carries only a count per layer.
		IdentifyResponse response = new IdentifyResponse();
		//找出所有图层
		resolveLayerIds(mode,layerIds);
		// groupLayers maps a physical table name to the requested layer ids stored in it.
		// htNetClass maps tableName plus dno, joined as text, to the per-dno net class; for
		// example, "pipe" and 3 give "pipe3". htNetLayers maps a net layer id to its dno.
		Hashtable<String,List<Integer>> groupLayers = new Hashtable<String,List<Integer>>();
		//分管网存储
		Hashtable<String,IFeatureClass> htNetClass = new Hashtable<String,IFeatureClass>();
		Hashtable<Integer,Integer> htNetLayers = new Hashtable<Integer,Integer>();
		IFeatureClass featureclass = null;
		for(int i = 0; i< layerIds.size(); i++){
			String tableName = "";
			featureclass = workspace.getFeatureClass(layerIds.get(i));
			tableName = featureclass.getName();
			// Only classes of type EnumFeatureClassTypeNetGeom take part in dno handling, and the
			// first class seen for a given table and dno is the one kept.
			if(featureclass.getFeatureClassType().equalsIgnoreCase("EnumFeatureClassTypeNetGeom")){
				int dno = featureclass.getMeta().getDno();
				if(!htNetClass.containsKey(tableName + dno)){
					htNetClass.put(tableName + dno,featureclass);
				}
				htNetLayers.put(layerIds.get(i),dno);
			}
			List<Integer> layerids = null;
			if(!groupLayers.containsKey(tableName)){
				layerids = new ArrayList<Integer>();
				groupLayers.put(tableName, layerids);
			}else{
				layerids = groupLayers.get(tableName);
			}
			layerids.add(layerIds.get(i));
		}

		for(String tableName : groupLayers.keySet()){
			IFeatureClass fc = null;
			boolean isNet = false;
			List<Integer> lyids = groupLayers.get(tableName);
			String layerWhere = "";
			String lastWhere ="";
			// Joins the layerDefs of the group's layers with " or ". Each expression is compared
			// only with the one added just before it, so only consecutive duplicates collapse. For
			// example, defs "a=1", "a=1" and "b=2" on layers 5, 6 and 7 give "(a=1 or b=2)".
			for(int i = 0; i< layerDefs.size(); i++){
				for(int j =0; j< lyids.size(); j++){
					if(lyids.get(j) == layerDefs.get(i).layerid){
						if(layerWhere.length() == 0){
							layerWhere = layerDefs.get(i).expression;
							lastWhere = layerDefs.get(i).expression;
						}else{
							if(!lastWhere.equalsIgnoreCase(layerDefs.get(i).expression))
							{
								layerWhere += " or " + layerDefs.get(i).expression;
							}
							lastWhere = layerDefs.get(i).expression;
						}
						break;
					}
				}
			}
			if(layerWhere.length() > 0){
				layerWhere = "(" +layerWhere + ")";
			}
			// A group of exactly one net layer whose class has geo_type 4 is queried through that
			// layer's own class and gets no dno condition. Every other group uses the table-level
			// class from getFeatureClass(tableName).
			if(lyids.size() == 1 && htNetLayers.containsKey(lyids.get(0))){
				//只有一个图层，分管网，取管网临时类
				fc = htNetClass.get(tableName + htNetLayers.get(lyids.get(0)));
				if(fc.getMeta().getGeo_type() == 4){
					isNet = true;//管理设施
				}
			}
			if(!isNet){
				fc = workspace.getFeatureClass(tableName);
			}
			// Collects the dnos of the group's net layers. Dnos 3 and 4 add "dno in (3,4)", and a
			// single dno 3 adds "dno =3"; either is joined to any layerDefs with " and ".
			String dnoWhere ="";
			boolean hasNet = false;
			//处理dno
			for(int i=0; i<lyids.size(); i++){
				if(htNetLayers.containsKey(lyids.get(i))){
					hasNet =true;
					int dno = htNetLayers.get(lyids.get(i));
					if(dnoWhere.length() > 0){
						dnoWhere +=",";
					}
					dnoWhere +=  dno;
				}
			}
			if(hasNet && !isNet){
				if(layerWhere.length()>0){
					layerWhere +=" and ";
				}
				if(dnoWhere.contains(",")){
					layerWhere += "dno in (" +dnoWhere + ")";
				}else{
					layerWhere += "dno =" +dnoWhere;
				}
			}
			QueryFilter qf = new QueryFilter();
			qf.setGeometry(geometry);
			qf.setReturnGeometry(true);
			qf.setWhere(layerWhere);
			qf.setSpatialRel(1);
			 
			// For a shared net table, one grouped SQL statement returns a row per dno. It uses the
			// geom spatial index hint when the database reports one and the filter has a geometry.
			if(hasNet && !isNet){
				//管网图层
				String indexHint = "";
				if(qf.getGeometry() != null){
					String spatialIndex = workspace.getDb().getColumnIndexName(tableName, "geom");
					if(spatialIndex != null && spatialIndex.length() > 0)
					{
						indexHint = workspace.getDb().getWithIndexDes(spatialIndex);
					}
				}
				String filter = fc.getWhereByFilter(qf);
				if(filter.length() > 0){
					filter = " where " + filter;
				}
				String sql = "select dno, COUNT(1) cnt from " + tableName + " " + indexHint + filter + " group by dno";
				DataTable tb = workspace.getDb().executeSql(sql);
				
				for(int i = 0; i<tb.getRows().size(); ++i){
					DataRow row = tb.getRows().get(i);
					int dno = row.getInt("dno");
					int cnt = row.getInt("cnt");
					IdentifyResponse.ResultInfo info = new IdentifyResponse.ResultInfo();
					// Each row's dno is turned back into a requested layer id through the class
					// stored under tableName plus dno.
					info.layerId = htNetClass.get(tableName + dno).getMeta().getLayerid();
					info.layerName = tableName;
					info.count = cnt;
					response.results.add(info);
				}
			}else{
				// Other groups report a single count under the group's first layer id, even when
				// several plain layers share the table.
				IdentifyResponse.ResultInfo info = new IdentifyResponse.ResultInfo();
				info.layerId = lyids.get(0);
				info.layerName = tableName;
				info.count = fc.getFeatureCount(qf);
				response.results.add(info);
			}
		}
		
		return response;
	}
	
	/**
	 * Fetches features for the resolved layers with one query per table group, each limited to
	 * page 1 of layerPageSize rows. The groups' results are appended in Hashtable key order, which
	 * need not match the request order.
	 */
	private List<Feature> searchFeatures(int mode, List<Integer> layerIds, Geometry geometry,List<LayerExpression> layerDefs,int layerPageSize) throws EcityException
	{
		List<Feature> listFeature = new ArrayList<Feature>();
		//找出所有图层
		resolveLayerIds(mode,layerIds);
		Hashtable<String,List<Integer>> groupLayers = new Hashtable<String,List<Integer>>();
		//分管网存储
		Hashtable<String,IFeatureClass> htNetClass = new Hashtable<String,IFeatureClass>();
		Hashtable<Integer,Integer> htNetLayers = new Hashtable<Integer,Integer>();
		IFeatureClass featureclass = null;
		for(int i = 0; i< layerIds.size(); i++){
			String tableName = "";
			featureclass = workspace.getFeatureClass(layerIds.get(i));
			tableName = featureclass.getName();
			if(featureclass.getFeatureClassType().equalsIgnoreCase("EnumFeatureClassTypeNetGeom")){
				int dno = featureclass.getMeta().getDno();
				if(!htNetClass.containsKey(tableName + dno)){
					htNetClass.put(tableName + dno,featureclass);
				}
				htNetLayers.put(layerIds.get(i),dno);
			}
			List<Integer> layerids = null;
			if(!groupLayers.containsKey(tableName)){
				layerids = new ArrayList<Integer>();
				groupLayers.put(tableName, layerids);
			}else{
				layerids = groupLayers.get(tableName);
			}
			layerids.add(layerIds.get(i));
		}

		for(String tableName : groupLayers.keySet()){
			IFeatureClass fc = null;
			boolean isNet = false;
			List<Integer> lyids = groupLayers.get(tableName);
			String layerWhere = "";
			String lastWhere ="";
			for(int i = 0; i< layerDefs.size(); i++){
				for(int j =0; j< lyids.size(); j++){
					if(lyids.get(j) == layerDefs.get(i).layerid){
						if(layerWhere.length() == 0){
							layerWhere = layerDefs.get(i).expression;
							lastWhere = layerDefs.get(i).expression;
						}else{
							if(!lastWhere.equalsIgnoreCase(layerDefs.get(i).expression))
							{
								layerWhere += " or " + layerDefs.get(i).expression;
							}
							lastWhere = layerDefs.get(i).expression;
						}
						break;
					}
				}
			}
			if(layerWhere.length() > 0){
				layerWhere = "(" +layerWhere + ")";
			}
			if(lyids.size() == 1 && htNetLayers.containsKey(lyids.get(0))){
				//只有一个图层，分管网，取管网临时类
				fc = htNetClass.get(tableName + htNetLayers.get(lyids.get(0)));
				if(fc.getMeta().getGeo_type() == 4){
					isNet = true;//管理设施
				}
			}
			if(!isNet){
				fc = workspace.getFeatureClass(tableName);
			}
			String dnoWhere ="";
			boolean hasNet = false;
			//处理dno
			for(int i=0; i<lyids.size(); i++){
				if(htNetLayers.containsKey(lyids.get(i))){
					hasNet =true;
					int dno = htNetLayers.get(lyids.get(i));
					if(dnoWhere.length() > 0){
						dnoWhere +=",";
					}
					dnoWhere +=  dno;
				}
			}
			if(hasNet && !isNet){
				if(layerWhere.length()>0){
					layerWhere +=" and ";
				}
				if(dnoWhere.contains(",")){
					layerWhere += "dno in (" +dnoWhere + ")";
				}else{
					layerWhere += "dno =" +dnoWhere;
				}
			}
			QueryFilter qf = new QueryFilter();
			qf.setGeometry(geometry);
			qf.setReturnGeometry(true);
			qf.setWhere(layerWhere);
			qf.setSpatialRel(1);
			// Page 1 of layerPageSize rows. identify(int,...) passes 2000, and
			// identify(IdentifyOption) passes option.layerPageSize.
			qf.setPageno(1);
			qf.setPagesize(layerPageSize);
			List<Feature> lst = null;
			if(hasNet && !isNet){
				//管网图层
				lst = searchByDno(fc,qf);
			}else{
				lst = fc.search(qf);
			}
			// Features from a shared net table come back bound to the table-level class, so each
			// one is rebound to the class for its own dno. Later code reads layer ids and field
			// lists from ft.getFeatureClass().
			if(hasNet && !isNet){
				for(int j = 0; j<lst.size(); ++j){
					Feature ft = lst.get(j);
					int dno = ft.getIntValue("dno");
					ft.setFeatureClass(htNetClass.get(tableName + dno));
				}
			}
			listFeature.addAll(lst);
		}
		return listFeature;
	}

	/**
	 * Runs a net-table query split by dno, and modifies the qf it receives. On the "sql" path, the
	 * dno condition is appended to qf's where. On the other path, outFields is restored
	 * afterwards, returnGeometry is set to true and distinct values to false, and where keeps the
	 * last dno condition.
	 */
	private List<Feature> searchByDno(IFeatureClass fc,QueryFilter qf) throws EcityException
	{
		List<Feature> listFeature = new ArrayList<Feature>();
		String tmpOutFields = qf.getOutFields();
		String tmpWhere = qf.getWhere();
		// For the database type "sql", a raw SQL route is taken. It finds the distinct dnos that
		// match the filter, adds them to the where, then fetches rows with a TOP of qf's page
		// size, using the spatial index hint when there is a geometry.
		if("sql".equals(workspace.getDb().getDbInfo().getDbType())){
			//sql server 使用sql获取
			String tmpWhereClause = fc.getWhereByFilter(qf);
			String tmpOutFields1 = fc.getOutFields(qf.getOutFields(),qf.isReturnGeometry());
			String sqlFilter = "";
			if(qf.getGeometry() != null)
			{
				String spatialIndex = workspace.getDb().getColumnIndexName(fc.getName(), "geom");
				if(spatialIndex != null && spatialIndex.length() > 0){
					sqlFilter = workspace.getDb().getWithIndexDes(spatialIndex);
				}
			}
			String sql = "select distinct(dno) from " + fc.getName() + " " + sqlFilter;
			if(tmpWhereClause.length() > 0){
				sql = sql + " where " + tmpWhereClause;
			}
			DataTable tb = workspace.getDb().executeSql(sql);
			// Two dnos 3 and 5 append " and dno in(3,5)"; a single dno 3 appends " and dno =3".
			// When no row matches, an empty list is returned without running the second query.
			if(tb.getRows().size() > 0){
				if(tb.getRows().size() == 1){
					qf.setWhere(qf.getWhere()+" and dno =" +tb.getRows().get(0).getString(0));
				}else{
					String dnoStr = "";
					for(int i =0; i< tb.getRows().size(); i++){
						if(i>0){
							dnoStr +=",";
						}
						dnoStr += tb.getRows().get(i).getString(0);
					}
					qf.setWhere(qf.getWhere()+" and dno in(" +dnoStr + ")");
				}
			}else{
				return listFeature;
			}
			// The where clause is rebuilt from qf so the fetch includes the dno condition just
			// added. The select list comes from tmpOutFields1, which was computed before the where
			// changed.
			tmpWhereClause = fc.getWhereByFilter(qf);
			String strTop = " top " + qf.getPagesize() +" " +  tmpOutFields1;
			
			sql = "select " + strTop + " from " + fc.getName()+ " " + sqlFilter;
			if(tmpWhereClause.length() > 0){
				sql = sql + " where " + tmpWhereClause;
			}
			DataTable table = workspace.getDb().executeSql(sql);
			listFeature = fc.getFeaturesByTable(table, qf.isReturnGeometry());
		}else{
		
			//先取出所有dno，再按dno分别查询
			qf.setReturnDistinctValues(true);
			// The first search returns one row per distinct dno, without geometry. The loop then
			// searches again for each dno with the caller's out fields and geometry. Because qf
			// keeps the caller's paging, each per-dno search can return a full page, so the total
			// may exceed the page size.
			qf.setOutFields("dno");
			qf.setReturnGeometry(false);
			List<Feature> list = fc.search(qf);
			
			qf.setOutFields(tmpOutFields);
			qf.setReturnGeometry(true);
			qf.setReturnDistinctValues(false);
			for(int i = 0; i<list.size(); i++){
				Feature ft = list.get(i);
				int dno = ft.getIntValue("dno");
				// Each pass replaces the where rather than adding to it. For example, an original
				// "(a=1) and dno in (3,5)" with dno 3 becomes "(a=1) and dno in (3,5) and dno=3".
				if(tmpWhere.length() > 0){
					qf.setWhere(tmpWhere + " and dno=" + dno);
				}else{
					qf.setWhere("dno=" + dno);
				}
				List<Feature> lst = fc.search(qf);
				listFeature.addAll(lst);
			}
		}
		return listFeature;
	}
	@Override
	public IdentifyResponse identify(IdentifyOption option) throws EcityException {
		// A geometry is built only when both the geometryType and the geometry text are non-empty;
		// otherwise the search has no spatial condition.
		Geometry geometry = null;
		if(option.geometryType != null && option.geometryType.length() >0 && option.geometry != null && option.geometry.length() >0 )
		{
			int geomType = EsriObjectUtil.parseEsriGeometryType(option.geometryType);
			geometry = Geometry.getInstance(option.geometry, geomType,option.sr);
		}
		List<Integer> layerIds = new ArrayList<Integer>();
		int mode = ServerUtil.parseLayers_identify(option.layers, layerIds);
		
		List<LayerExpression> lstLayerExpressions = new ArrayList<LayerExpression>();
		ServerUtil.parseLayerDefs(option.layerDefs, lstLayerExpressions);
		
		// returnCountOnly goes straight to identifyCount. Otherwise features are fetched with
		// option.layerPageSize per group and described one by one.
		if(option.returnCountOnly){
			return identifyCount(mode, layerIds, geometry, lstLayerExpressions);
		}else{
			List<Feature> features = searchFeatures(mode, layerIds, geometry, lstLayerExpressions, option.layerPageSize);
			IdentifyResponse response = new IdentifyResponse();
			for(int i=0; i<features.size(); i++){
				Feature ft = features.get(i);
				IFeatureClass fc = ft.getFeatureClass();
				String tableName = fc.getName();
				List<DbMetaField> fields = fc.getFields();
				int geotype = fc.getGeometryType();
				IdentifyResponse.ResultInfo info = new IdentifyResponse.ResultInfo();
				// A plain feature class gets its layer id from the metadata entry of the same
				// name, while a net class carries its id in its own meta. This is why
				// searchFeatures rebinds net features to their per-dno classes.
				if(fc.getFeatureClassType().equalsIgnoreCase("EnumFeatureClassTypeGeom")){
					info.layerId = workspace.getMetaManager().getDbMeta(fc.getName()).getLayerid();
				}else{
					info.layerId = fc.getMeta().getLayerid();
				}
				info.layerName = tableName;
				
				//赋值
				for(int j = 0; j< fields.size(); j++){
					// The first field with visible > 0 becomes the display field, and its value
					// becomes info.value, with null read as "".
					if(fields.get(j).getVisible() > 0 ){
						info.displayFieldName = fields.get(j).getName();
						info.value = ft.getStringValue(info.displayFieldName) == null?"":ft.getStringValue(info.displayFieldName);
						break;
					}
				}
				for(int j = 0; j< fields.size(); j++){
					String field = fields.get(j).getName();
					// A field is returned when visible > 0, or when its lowercased name occurs
					// inside the text "gid,dno,guid". The shape field is left out either way.
					if((fields.get(j).getVisible() > 0 || ("gid,dno,guid".indexOf(field.toLowerCase()) >= 0)) && !field.equalsIgnoreCase(fc.getShapeField())){
						String value = ft.getStringValue(field) == null?"":ft.getStringValue(field);
						AttributeValue att = new AttributeValue(field,value);
						info.attributes.add(att);
					}
				}
				// 3D output adds texture as text, and model3d decoded from bytes through
				// Convert.bytes2Object and cast to String. A missing model3d becomes "".
				if(option.return3D){
					String texture = "texture";
					String value = ft.getStringValue(texture) == null?"":ft.getStringValue(texture);
					AttributeValue att = new AttributeValue(texture,value);
					info.attributes.add(att);
					
					String model3d = "model3d";
					byte[] bvalue = ft.getBytesValue(model3d);
					String strvalue = bvalue==null?"":(String) Convert.bytes2Object(bvalue);
					
					AttributeValue att1 = new AttributeValue(model3d,strvalue);
					info.attributes.add(att1);
				}
				if(!option.returnGeometry){
					info.geometry = null;
					info.geometryType = null;
				}else{
					info.geometryType = EsriObjectUtil.toEsriGeometryTypeResponse(geotype);
					info.geometry = ft.getGeometry();
				}
				
				response.results.add(info);
			}
			return response;
		}
	}
	
	/**
	 * Turns query parameters into a QueryFilter. A geometry is attached only when strGeo is
	 * non-empty, and only then is the spatial relation chosen. Blank text, or text containing
	 * "intersects", gives 1; then "contains" gives 2, "crosses" 3, "overlaps" 4, "touches" 5 and
	 * "within" 6. Text that matches none leaves the relation QueryFilter starts with.
	 */
	private static QueryFilter buildQueryFilter(IFeatureClass fc,String where,
			int inSR,boolean returnGeo,String outFields,String strGeo,String strGeoType,
			String objectids,String orderByFields,int pageno,int pagesize,boolean return3D,
			boolean returnDistinctValues,String strSpatialRel) 
	throws EcityException
	{
		QueryFilter qf = new QueryFilter();
		String whereClause = where==null?"":where;
		
		qf.setReturnDistinctValues(returnDistinctValues);
		
		if(strGeo != null && strGeo.length() > 0)
		{
			int geomType = EsriObjectUtil.parseEsriGeometryType(strGeoType);
			Geometry geom = Geometry.getInstance(strGeo, geomType,inSR);
			qf.setGeometry(geom);
			
			if(strSpatialRel == null || strSpatialRel.trim().length() == 0 || strSpatialRel.toLowerCase().contains("intersects")){
				qf.setSpatialRel(1);
			}else if(strSpatialRel.toLowerCase().contains("contains")){
				qf.setSpatialRel(2);
			}else if(strSpatialRel.toLowerCase().contains("crosses")){
				qf.setSpatialRel(3);
			}else if(strSpatialRel.toLowerCase().contains("overlaps")){
				qf.setSpatialRel(4);
			}else if(strSpatialRel.toLowerCase().contains("touches")){
				qf.setSpatialRel(5);
			}else if(strSpatialRel.toLowerCase().contains("within")){
				qf.setSpatialRel(6);
			}
		}
		qf.setReturnGeometry(returnGeo);
		
		// Object ids are ANDed with the where through the OID field. For example, where "a=1", ids
		// "3,4" and an OID field named gid give "a=1 and gid in (3,4)", with the id list passed
		// through ServerUtil.checkObjectIds first.
		if(objectids != null && !objectids.isEmpty()){
			if(whereClause.isEmpty()){
				whereClause =fc.getOIDField() + " in (" + ServerUtil.checkObjectIds(objectids) + ")";
			}else{
				whereClause += " and " + fc.getOIDField() + " in (" + ServerUtil.checkObjectIds(objectids) + ")";
			}
		}
		// An empty where is not set, so QueryFilter keeps its own starting value.
		if(!whereClause.isEmpty())
			qf.setWhere(whereClause);
		
		if(orderByFields != null && !orderByFields.isEmpty()){
			qf.setOrderField(orderByFields);
		}
		
		// For 3D, null or "*" out fields become the visible fields followed by texture and
		// model3d. Each visible name is prepended, so visible fields a then b give
		// "b,a,texture,model3d". Any other list without model3d gets ",texture,model3d" appended,
		// or just "texture,model3d" when it was empty.
		if(return3D){
			if(outFields == null){
				outFields ="*";
			}
			if(outFields.trim().equalsIgnoreCase("*")){
				outFields ="texture,model3d";
				List<DbMetaField> listField = fc.getFields();
				for(int i = 0; i< listField.size(); i++){
					if(listField.get(i).getVisible() > 0 ){
						outFields =  listField.get(i).getName() + "," +outFields;
					}
				}
			}
			
			if(!outFields.contains("model3d")){
				if(outFields.length()>0){
					outFields += ",";
				}
				outFields += "texture,model3d";
			}
		}
		qf.setOutFields(outFields);
		
		// Paging is applied only when both pageno and pagesize are positive; otherwise the
		// filter's own paging stays.
		if(pageno >0 && pagesize > 0){
			qf.setPageno(pageno);
			qf.setPagesize(pagesize);
		}
		return qf;
	}
	
	/**
	 * Answers a query that has outStatistics by turning that text into an aggregate SELECT for
	 * fillStatistics. The where comes from fc.getWhereByFilter. It gains "dno=<n>" when df is not
	 * null, so a net layer aggregates only its own dno, and a spatial index hint is added when qf
	 * has a geometry.
	 */
	private QueryResponse statisticQuery(IFeatureClass fc,DbMetaNetFeature df,QueryFilter qf,QueryOption option) throws EcityException{
		QueryResponse response = new QueryResponse();
		response.layername = fc.getName();
		IECityDb db = workspace.getDb();
		String indexHint = "";
		String whereClause = fc.getWhereByFilter(qf);
		if(qf.getGeometry() != null){
			String spatialIndex = workspace.getDb().getColumnIndexName(fc.getName(), fc.getShapeField());
			if(spatialIndex != null){
				indexHint += " " + workspace.getDb().getWithIndexDes(spatialIndex);
			}
		}
		if(df != null){
			if(whereClause.isEmpty()){
				whereClause = "dno=" + df.getDno();
			}else{
				whereClause += " and dno=" + df.getDno();
			}
		}
		// A null groupByFieldsForStatistics, or the literal text "null", means no grouping.
		String sqlGroupFields = option.groupByFieldsForStatistics == null?"":option.groupByFieldsForStatistics;
		String sqlOutStatistic = option.outStatistics;//outStatistics参数
		if(sqlGroupFields.equalsIgnoreCase("null")){
			sqlGroupFields = "";
		}
		List<String> listKey = new ArrayList<String>();
		List<String> listValue = new ArrayList<String>();
		List<String> listAliase = new ArrayList<String>();
		
		
		// The JSON is flattened by text replacement rather than parsed: "},{" becomes "#",
		// brackets, braces and quotes are dropped, and commas become ";". For example,
		// [{"statisticType":"sum","onStatisticField":"len","outStatisticFieldName":"total"}]
		// becomes "statisticType:sum;onStatisticField:len;outStatisticFieldName:total", which is
		// then split on ";" and ":".
		sqlOutStatistic = sqlOutStatistic.trim().replace("},{", "#");
		sqlOutStatistic = sqlOutStatistic.replace("[", "");
		sqlOutStatistic = sqlOutStatistic.replace("]", "");
		sqlOutStatistic = sqlOutStatistic.replace("{", "");
		sqlOutStatistic = sqlOutStatistic.replace("}", "");
		sqlOutStatistic = sqlOutStatistic.replace("\"", "");
		sqlOutStatistic = sqlOutStatistic.replace(",", ";");
		
		String[] sqlOutStatistics = sqlOutStatistic.split("#");
		for(int i =0; i< sqlOutStatistics.length; i++){
			String statistic = sqlOutStatistics[i];
			String[] itemInfo = statistic.split(";");
			for(int j =0; j< itemInfo.length; j++){
				String item = itemInfo[j];
				// Fragments shorter than 5 characters are ignored. A recognised key with nothing
				// after ":" throws, with a message naming the missing part.
				if(item.length() <5){
					continue;
				}
				String[] vals = item.split(":");
				if(vals[0].contains("statisticType")){
					if(vals.length < 2){
						throw new EcityException("please input statistic type");
					}
					listKey.add(vals[1]);
				}else if(vals[0].contains("onStatisticField")){
					if(vals.length < 2){
						throw new EcityException("please input statistic field");
					}
					listValue.add(vals[1]);
				}else if(vals[0].contains("outStatisticFieldName")){
					if(vals.length < 2){
						throw new EcityException("please input statistic field display name");
					}
					listAliase.add(vals[1]);
				}
			}
		}
		// The three lists are matched by position, so the n-th statisticType pairs with the n-th
		// onStatisticField and the n-th outStatisticFieldName. Every statistic is reported as a
		// double field named by its outStatisticFieldName.
		for(int i =0; i<listKey.size(); ++i){
			QueryResponse.FieldAliasesInfo fieldalias = new QueryResponse.FieldAliasesInfo();
			FieldInfo fi = new FieldInfo();
			//统计信息字段
			fieldalias.fieldname = listAliase.get(i).trim();
			fieldalias.aliasname = listAliase.get(i).trim();
			
			fi.alias = listAliase.get(i).trim();
			fi.name = listAliase.get(i).trim();
			fi.type = EsriFieldType.ESRI_FIELD_TYPE_DOUBLE;
			response.fieldAliases.add(fieldalias);
			response.fields.add(fi);
		}
		String tableName = fc.getName();
		String selectFields = "";
		// count becomes count(1) whatever field is named; any other type becomes type(field)
		// alias. For example, sum on len as total plus count as n gives "sum(len) total,count(1)
		// n".
		for(int j =0; j<listKey.size(); ++j){
			if(listKey.get(j).equalsIgnoreCase("count")){
				selectFields += "count(1) " + listAliase.get(j);
			}else{
				selectFields += listKey.get(j) + "(" + listValue.get(j) + ") " + listAliase.get(j); 
			}
			if(j< listKey.size() - 1){
				selectFields += ",";
			}
		}
		fillStatistics(response, tableName, whereClause, selectFields, indexHint, sqlGroupFields);
		return response;
	}
	/**
	 * Runs the aggregate SQL and adds one feature per result row to response. sqlGroupField is a
	 * comma list, where a field may be followed by a colon-separated list of bounds; such a field
	 * becomes a CASE that maps values to "min~max" labels. When every group field has bounds, the
	 * result is widened to every combination of labels, so empty intervals still appear.
	 */
	private void fillStatistics(QueryResponse response,String tableName,String whereClause,String selectFields,String feature,String sqlGroupField) throws EcityException
	{ 
		List<StatisticItem> lstGroups = new ArrayList<StatisticItem>();
		String where = "1=1";
		boolean allRange = true;
		// "1=1" lets the caller's where be appended with " and " whether or not it is empty.
		IECityDb db = workspace.getDb();
		if(!whereClause.isEmpty()){
			where +=" and " + whereClause;
		}
		// For example, "diameter,100:200:200:300" gives one kind 2 item for diameter with ranges
		// [100,200,200,300], and ++i then skips the bounds token. A field with no bounds token
		// after it stays kind 1 and clears allRange.
		if(!sqlGroupField.isEmpty()){
			String[] groups = sqlGroupField.split(",");
			for(int i =0; i< groups.length; i++){
				String group = groups[i];
				StatisticItem si = new StatisticItem();
				si.expression = group;
				si.kind = 1;
				if(i+1 < groups.length){
					String items = groups[i+1];
					if(items.contains(":")){
						//有数据处理要求
						si.kind = 2;
						List<Double> ranges = new ArrayList<Double>();
						String[] sitems = items.split(":");
						for(int j1 =0; j1<sitems.length; ++j1){
							ranges.add(Double.valueOf(sitems[j1]));
						}
						si.ranges = ranges;
						//质量控制,区间范围扩展到字段的最大最小值
						DataTable table = db.executeSql("select max("+group+") max,min("+group+") min from " + tableName + " t1 " +
								feature+" where "+where);
						// The bounds are widened to the column's real min and max. With min 50 and
						// max 400, [100,200,200,300] becomes [50,100,100,200,200,300,300,400], so
						// every non-null value falls inside some pair.
						double max = table.getRows().get(0).getDouble(0);
						double min = table.getRows().get(0).getDouble(1);
						if(ranges.get(0) > min){
							ranges.add(0, ranges.get(0));
							ranges.add(0, min);
						}
						if(ranges.get(ranges.size()-1) < max){
							ranges.add(ranges.get(ranges.size()-1));
							ranges.add(max);
						}
						++i;
					}else{
						allRange = false;
					}
				}else{
					allRange = false;
				}
				lstGroups.add(si);
			}
		}
		//组装语句，先分组，再排列
		String group = "";
		String groupFull = "";
		String order = "";
		String where2 = "1=1";
		List<List<String>> layers = new ArrayList<List<String>>();
		for(StatisticItem item : lstGroups){
			if(order.length() > 0){
				order +=",";
				group +=",";
				groupFull +=",";
			}
			order += item.expression;
			String tmpGroup = item.expression;
			String tmpGroupFull = item.expression;
			List<String> layer = new ArrayList<String>();
			layers.add(layer);
			if(item.kind == 2){
				String tmpCase = "case";
				List<Double> ranges = item.ranges;
				// Pairs are read two at a time, here (50,100), (100,200), (200,300) and (300,400),
				// labelled "50.0~100.0" and so on. Each pair tests >= min and < max, except the
				// last pair (i > size-3, here i=6 of size 8), which uses <= so the column's
				// maximum is counted.
				for(int i =0; i<ranges.size()-1; i+=2){
					double min = ranges.get(i);
					double max = ranges.get(i+1);
					String name = min + "~" + max;
					layer.add(name);
					String left = " >= ";
					String right = " < ";
					if(i > ranges.size() - 3){
						right = " <= ";
					}
					tmpCase += " when(" + item.expression + left + min + " and " + item.expression + right + max + ") then '" + name + "'";
				}
				
				tmpGroup = tmpCase + " end";
				tmpGroupFull = tmpGroup + " " + item.expression;
				// A value outside every pair gets a null CASE result. The outer query's where2
				// drops those rows, using the field name that the CASE result is aliased to.
				where2 += " and " + item.expression + " is not null";
			}else{
				allRange = false;
			}
			group += tmpGroup;
			groupFull += tmpGroupFull;
		}
		//将group 语句组装在一起
		String sql ="";
		
		// With groups, the SQL is "select * from (select <case or field> <alias>, <stats> from
		// table t1 <hint> where ... group by <case or field>) t00 where <not null checks> order by
		// <fields>". Without groups, it is a single aggregate row.
		if(lstGroups.size() > 0){
			selectFields = groupFull + "," + selectFields;
			sql = "select * from (select " + selectFields + " from " + tableName + " t1 " +feature+" where "+where
					+" group by "+ group +") t00 where " + where2 + " order by " + order;
		}else{
			sql = "select " + selectFields + " from " + tableName + " t1 " +feature+" where "+where;
		}
		DataTable dt = db.executeSql(sql);
		roundDoubles(dt);
		
		//分组字段加入到字段列表前面
		for(int i =lstGroups.size() - 1; i>=0; --i){
			// Walking the groups backwards while inserting at index 0 puts the group fields ahead
			// of the statistic fields, in their original order; for example, groups a and b end up
			// as [a, b, stats...]. They are typed as strings because range labels are text.
			StatisticItem item = lstGroups.get(i);
			QueryResponse.FieldAliasesInfo fieldalias = new QueryResponse.FieldAliasesInfo();
			FieldInfo fi = new FieldInfo();
			
			fieldalias.fieldname = item.expression;
			fieldalias.aliasname = item.expression;
			
			fi.alias =item.expression;
			fi.name = item.expression;
			fi.type = EsriFieldType.ESRI_FIELD_TYPE_STRING;
			response.fieldAliases.add(fieldalias);
			response.fields.add(0,fi);
		}
		// Fill-in happens only when there is at least one group and every group is a range.
		boolean isRangeSearch = lstGroups.size() >0 && allRange;
		
		DataColumnCollection columns = dt.getColumns();
		if(isRangeSearch && layers.size() > 0){
			//区间统计，获取所有可能的区间列表
			DataTable table = dt.copyTo();
			// Adds rows to a copy of the result for every combination of labels, nesting up to
			// four group levels. For 2 and 3 labels, that is 6 rows in the order (a1,b1), (a1,b2),
			// (a1,b3), (a2,b1) and so on. The first row at each nested level is reused, so only
			// indexes above 0 create new rows.
			List<String> layer1 = layers.get(0);
			//第一层
			for(int i = 0; i< layer1.size(); ++i)
			{
				String first = layer1.get(i);
				//第一项值
				DataRow row = table.getRows().addNew();
				row.setString(0, first);
				if(0 < layers.size() - 1){
					//第二层
					List<String> layer2 = layers.get(1);
					//第二层值
					for(int j = 0; j< layer2.size(); ++j)
					{
						String second = layer2.get(j);
						if(j>0){
							row = table.getRows().addNew();
							row.setString(0, first);
						}
						row.setString(1, second);
						if(1 < layers.size() - 1){
							//第三层
							List<String> layer3 = layers.get(2);
							//第三层值
							for(int k = 0; k< layer3.size(); ++k)
							{
								String third = layer3.get(k);
								if(k>0){
									row = table.getRows().addNew();
									row.setString(0, first);
									row.setString(1, second);
								}
								row.setString(2, third);
								if(2 < layers.size() - 1){
									//第四层
									List<String> layer4 = layers.get(3);
									//第四层值
									for(int h = 0; h< layer4.size(); ++h)
									{
										String four = layer4.get(h);
										if(h>0){
											row = table.getRows().addNew();
											row.setString(0, first);
											row.setString(1, second);
											row.setString(2, third);
										}
										row.setString(3, four);
									}
								}
							}
							
						}
					}
				}
			}
			// Each result row is matched to the combination row whose first staticCount columns
			// equal it, ignoring case, and its remaining columns, the statistics, are copied over.
			// Combinations with no data keep whatever a new row holds by default.
			int staticCount = lstGroups.size();
			int colCount = table.getColumns().size();
			for(int i =0; i<dt.getRows().size(); i++){
				List<String> values = new ArrayList<String>();
				DataRow row = dt.getRows().get(i);
				for(int j =0; j< staticCount; ++j){
					values.add(row.getString(j));
				}
				//有相同分组则重新赋值
				for(int j =0; j< table.getRows().size(); ++j){
					DataRow rowOther = table.getRows().get(j);
					boolean rowValEqual = true;
					for(int k =0; k< values.size(); ++k){
						if(!rowOther.getString(k).equalsIgnoreCase(values.get(k))){
							rowValEqual = false;
							break;
						}
					}
					if(rowValEqual){
						//相同值信息则更新一行
						for(int k = values.size(); k< colCount; ++k){
							rowOther.setObject(k, row.getObject(k));
						}
						break;
					}
				}
			}
			dt = table;
		}
		
		// Attribute names are the lowercased column names, and null values become "". A column
		// that throws EcityException when read is skipped for that row. The column list used is
		// the one read before any fill-in.
		for(int i =0; i< dt.getRows().size(); i++){
			FeatureInfo ft = new FeatureInfo();
			for(int j =0; j< columns.size(); j++){
				String field = columns.get(j).getColumnName();
				String value = "";
				try{
					value = dt.getRows().get(i).getString(field);
					if(value == null) value = "";
					
					AttributeValue att = new AttributeValue(field.toLowerCase(),value);
					ft.attributes.add(att);	
				}catch(EcityException e)
				{
					continue;
				}
			}
			response.features.add(ft);
		}
		return ;
	}
	
	//统计结果保留两位小数
	private static void roundDoubles(DataTable dt) throws EcityException{
		// Only DOUBLE, DECIMAL and FLOAT columns are touched. NaN and infinite values become 0.0,
		// and other values are rounded half up through BigDecimal; for example, 12.375 becomes
		// 12.38. A failure on a cell is printed, and that cell keeps its value.
		DataColumnCollection columns = dt.getColumns();
		for(int i =0; i< dt.getRows().size(); i++){
			DataRow row = dt.getRows().get(i);
			for(int j =0; j< columns.size(); j++){
				if(columns.get(j).getDataType() != DataTypes.DOUBLE
						&& columns.get(j).getDataType() != DataTypes.DECIMAL
						&& columns.get(j).getDataType() != DataTypes.FLOAT){
					continue;
				}
				String field = columns.get(j).getColumnName();
				double value = row.getDouble(field);
				try{
					if(Double.isNaN(value) || Double.isInfinite(value)){
						row.setObject(field, 0.0);
					}else{
						row.setObject(field, new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
					}
				}catch(Exception e){
					System.out.println(field + " : " + value);
				}
				
			}
		}
	}
	/**
	 * Interface entry point. It behaves like the 3D overload with return3D set to false.
	 */
	@Override
	public QueryResponse constructQueryResponse(IFeatureClass fc,String strfields,boolean returnGeometry,List<Feature> features)
	throws EcityException
	{
		return buildQueryResponse(fc, strfields, returnGeometry,false,features);
	}
	/**
	 * Overload that can add the texture and model3d attributes; query and clip use it.
	 */
	public QueryResponse constructQueryResponse(IFeatureClass fc,String strfields,boolean returnGeometry,boolean return3D,List<Feature> features)
	throws EcityException
	{
		return buildQueryResponse(fc, strfields, returnGeometry,return3D,features);
	}

	
	/**
	 * Builds a QueryResponse whose field list decides the attributes of every feature. Null or
	 * empty strfields means "*", which lists every field except the shape field. Otherwise the
	 * requested names are matched ignoring case and in request order, unknown names are kept as
	 * string fields, and the shape field is dropped. The display field name is the alias of the
	 * class's first field.
	 */
	private static QueryResponse buildQueryResponse(IFeatureClass fc,String strfields,boolean returnGeometry,boolean return3D,List<Feature> features)
	throws EcityException
	{
		QueryResponse response = new QueryResponse();
		response.layername = fc.getName();
		response.displayFieldName = fc.getFields().get(0).getAlias();
		response.geometryType = EsriObjectUtil.toEsriGeometryTypeResponse(fc.getGeometryType());
		response.spatialReference = SpatialReference.getInstance(fc.getSrid());
		//2.added fieldAliases,feilds
		if(strfields == null || strfields.length() == 0){
			strfields = "*";
		}
		boolean allFields = strfields.equalsIgnoreCase("*");
		String[] fieldSelects = strfields.toLowerCase().split(",");
		List<DbMetaField> fds = fc.getFields();
		String shapeField = fc.getShapeField();
		
		if(allFields){
			for(int i=0; i<fds.size(); i++){
				DbMetaField dbField = fds.get(i);
				if(dbField.getName().toLowerCase().equalsIgnoreCase(shapeField)){
					continue;
				}
				QueryResponse.FieldAliasesInfo fieldalias = new QueryResponse.FieldAliasesInfo();
				FieldInfo fi = new FieldInfo();
				
				fieldalias.fieldname = dbField.getName();
				fieldalias.aliasname = dbField.getAlias();
				
				fi.alias =dbField.getAlias();
				fi.name = dbField.getName();
				fi.type = dbField.getEsriFieldType();
				fi.length = 64;
				response.fieldAliases.add(fieldalias);
				response.fields.add(fi);
			}
		}else{
			for(int i =0; i< fieldSelects.length; i++){
				boolean isFound = false;
				for(int j =0; j< fds.size(); j++){
					DbMetaField dbField = fds.get(j);
					String fieldName = dbField.getName().toLowerCase();
					if(!fieldName.equalsIgnoreCase(fieldSelects[i])){
						continue;
					}
					if(fieldName.equalsIgnoreCase(fc.getShapeField())){
						continue;
					}
					isFound = true;
					
					QueryResponse.FieldAliasesInfo fieldalias = new QueryResponse.FieldAliasesInfo();
					FieldInfo fi = new FieldInfo();
					
					fieldalias.fieldname = dbField.getName();
					fieldalias.aliasname = dbField.getAlias();
					
					fi.alias =dbField.getAlias();
					fi.name = dbField.getName();
					fi.type = dbField.getEsriFieldType();
					fi.length = 64;
					response.fieldAliases.add(fieldalias);
					response.fields.add(fi);
					break;
				}
				if(!isFound && !fieldSelects[i].equalsIgnoreCase(fc.getShapeField()))
				{
					QueryResponse.FieldAliasesInfo fieldalias = new QueryResponse.FieldAliasesInfo();
					FieldInfo fi = new FieldInfo();
					
					fieldalias.fieldname = fieldSelects[i];
					fieldalias.aliasname = fieldSelects[i];
					
					fi.alias =fieldSelects[i];
					fi.name = fieldSelects[i];
					fi.type = EsriFieldType.ESRI_FIELD_TYPE_STRING; //默认类型
					fi.length = 64;
					response.fieldAliases.add(fieldalias);
					response.fields.add(fi);
				}
			}
		}
		
		//3.added data set
		for(int i=0; i<features.size(); i++)
		{
			Feature ft = features.get(i);
			FeatureInfo fi = new FeatureInfo();

			if(returnGeometry){
				fi.geometry = ft.getGeometry();
			}

			// Attributes follow response.fields exactly. Each value is read by the field's
			// declared name, and null is written as "".
			for(int j=0; j<response.fields.size(); j++){
				String fdName = response.fields.get(j).name;
				String value = ft.getStringValue(fdName);
				if(value == null){
					value = "";
				}
				AttributeValue atInfo = new AttributeValue(fdName, value);
				fi.attributes.add(atInfo);
			}
			// 3D adds texture and model3d after the regular fields, with model3d decoded from
			// bytes and cast to String.
			if(return3D){
				String texture = "texture";
				String value = ft.getStringValue(texture) == null?"":ft.getStringValue(texture);
				AttributeValue att = new AttributeValue(texture,value);
				fi.attributes.add(att);
				
				String model3d = "model3d";
				byte[] bvalue = ft.getBytesValue(model3d);
				String strvalue = bvalue==null?"":(String) Convert.bytes2Object(bvalue);
				
				AttributeValue att1 = new AttributeValue(model3d,strvalue);
				fi.attributes.add(att1);
			}
			response.features.add(fi);
		}
	
		return response;
	}
	
	@Override
	public QueryResponse query(QueryOption option) throws EcityException 
	{
		// Gives one of three answers: only a count; statistics, when outStatistics is non-empty;
		// or the features themselves, plus a count when withCount is set.
		QueryResponse response = new QueryResponse();
		int layerid = option.layerId;
		IFeatureClass fc = workspace.getFeatureClass(layerid);
		QueryFilter qf = buildQueryFilter(fc, option.where, option.inSR, option.returnGeometry, 
				option.outFields, option.geometry, option.geometryType, option.objectIds, 
				option.orderByFields, option.pageno, option.pagesize, option.return3D,option.isReturnDistinctValues,option.spatialRel);
		
		if(option.returnCountOnly)
		{
			response.count = fc.getFeatureCount(qf);
		}
		else if(option.outStatistics != null && !option.outStatistics.isEmpty())
		{
			//统计项
			DbMetaNetFeature netFt = workspace.getMetaManager().getNetFeatureMeta(layerid);
			// getNetFeatureMeta supplies the dno condition for net layers. When it returns null,
			// statisticQuery adds no dno condition.
			response = statisticQuery(fc, netFt,qf,option);
		}else
		{
			List<Feature> features = fc.search(qf);
			response = constructQueryResponse(fc,option.outFields,option.returnGeometry,option.return3D,features);
			if(option.withCount){
				response.count = fc.getFeatureCount(qf);
			}
		}
		
		return response;
	}
	
	@Override
	public FindResponse query(ListQueryOption option) throws EcityException {
		// Runs one query per entry of listLayerId. listWhere, listOrderByFields and listOutFields
		// are read at the same index, so each must be at least as long as listLayerId. Each query
		// takes page 1 of option.max rows, cast to int, and all layers share the same geometry and
		// object ids.
		FindResponse response = new FindResponse();
		for(int i = 0; i< option.listLayerId.size(); i++){
			int layerid = option.listLayerId.get(i);
			int pageno = 1;
			int pagesize = (int)option.max;
			String where = option.listWhere.get(i);
			String orderByFields = option.listOrderByFields.get(i);
			String outFields = option.listOutFields.get(i) == null?"*":option.listOutFields.get(i);

			IFeatureClass fc = workspace.getFeatureClass(layerid);
			QueryFilter qf = buildQueryFilter(fc, where, option.inSR, option.returnGeometry, 
				outFields, option.geometry, option.geometryType, option.objectIds, 
				orderByFields, pageno, pagesize, false,false,option.spatialRel);
			List<Feature> features = fc.search(qf);
			// "*" returns the fields with visible > 0. An explicit list returns exactly the
			// requested names split on commas, with values from getObjectValue and null written as
			// "".
			boolean allFields = outFields.equalsIgnoreCase("*");
			String[] fieldSelects = outFields.split(",");
			List<DbMetaField> fds = fc.getFields();
			for(int j = 0; j<features.size(); j++){
				Feature ft = features.get(j);
				FindResponse.ResultInfo ri = new FindResponse.ResultInfo();
				ri.layerId = layerid;
				ri.layerName = fc.getName();
				
				if(option.returnGeometry){
					ri.geometryType = EsriObjectUtil.toEsriGeometryTypeResponse(fc.getGeometryType());
					ri.geometry = ft.getGeometry();
				}
				
				if(allFields){
					for(int z = 0; z<fds.size(); z++){
						if(fds.get(z).getVisible() > 0){
							String key = fds.get(z).getName();
							String val = ft.getObjectValue(key) == null?"":ft.getObjectValue(key).toString();
							AttributeValue att = new AttributeValue(key,val);
							ri.attributes.add(att);
						}
					}
				}else{
					for(int z = 0; z<fieldSelects.length; z++){
						String field = fieldSelects[z];
						String val = ft.getObjectValue(field) == null?"":ft.getObjectValue(field).toString();
						AttributeValue att = new AttributeValue(field,val);
						ri.attributes.add(att);
					}
				}
				response.results.add(ri);
			}
		}
		return response;
	}

	@Override
	public List<Integer> queryIds(QueryOption option) throws EcityException 
	{
		// Same filter as query, but without geometry output, 3D fields or distinct values; it
		// returns whatever ids fc.queryIds finds.
		int layerid = option.layerId;
		IFeatureClass fc = workspace.getFeatureClass(layerid);
		QueryFilter qf = buildQueryFilter(fc, option.where, option.inSR, false, 
				option.outFields, option.geometry, option.geometryType, option.objectIds, 
				option.orderByFields, option.pageno, option.pagesize, false,false,option.spatialRel);
		return fc.queryIds(qf);
	}

	@Override
	public FindResponse locDataQuery(LocDataQueryOption option)  throws EcityException {
		// Builds a ListQueryOption for the location layers and hands it to query(ListQueryOption).
		// Without a layerCode, it searches ROADLINE, LOCLIB, LOCREG and MARKER and writes that
		// default back into option; SHEET is searched only when named.
		List<Integer> listLayerId = new ArrayList<Integer>();
		List<String> listWhere = new ArrayList<String>();
		List<String> listOutFields = new ArrayList<String>();
		List<String> listOrderByFields = new ArrayList<String>();
		String code ="ROADLINE,LOCLIB,LOCREG,MARKER";
		if(option.layerCode != null && !option.layerCode.isEmpty()){
			code = option.layerCode;
		}else{
			option.layerCode = code;
		}
		String[] codes = code.trim().split(",");
		// A null text becomes "%", so the LIKE pattern is "%%%", which matches every non-null
		// name.
		if(option.text==null){
			option.text="%";
		}
		//单引号转义，避免注入
		String text = option.text.replace("'", "''");
		DbMetaSet meta = this.getDbMetadata();
		List<DbMetaInfo> listMeta = meta.getListDbMetaInfo();
		// Each metadata entry whose code matches a requested code, ignoring case, adds its layer
		// id together with a where, out fields and an order field for that code's name column.
		for(int i =0; i< listMeta.size(); i++){
			for(int j =0; j< codes.length; j++){
				if(listMeta.get(i).getCode().equalsIgnoreCase(codes[j])){
					listLayerId.add(listMeta.get(i).getLayerid());
					if(listMeta.get(i).getCode().equalsIgnoreCase("ROADLINE")){
						listWhere.add("ROAD_NAME like '%"+text +"%'");
						listOutFields.add("gid,ROAD_NAME");
						listOrderByFields.add("ROAD_NAME");
					}else if(listMeta.get(i).getCode().equalsIgnoreCase("LOCLIB")){
						listWhere.add("LOC_NAME like '%"+text +"%'");
						listOutFields.add("gid,LOC_NAME");
						listOrderByFields.add("LOC_NAME");
					}else if(listMeta.get(i).getCode().equalsIgnoreCase("LOCREG")){
						listWhere.add("LOC_FIRST like '%"+text +"%'");
						listOutFields.add("gid,LOC_FIRST");
						listOrderByFields.add("LOC_FIRST");
					}else if(listMeta.get(i).getCode().equalsIgnoreCase("SHEET")){
						listWhere.add("图幅名称 like '%"+text +"%'");
						listOutFields.add("gid,图幅名称");
						listOrderByFields.add("图幅名称");
					}else if(listMeta.get(i).getCode().equalsIgnoreCase("MARKER")){
						listWhere.add("NAME like '%"+text +"%'");
						listOutFields.add("gid,NAME");
						listOrderByFields.add("NAME");
					}
					
				}
			}
		}

		// An empty geometry and SRID 0 are passed, so only the name condition filters. Each layer
		// returns at most option.max rows, with geometry.
		ListQueryOption qoption = new ListQueryOption();
		qoption.listLayerId = listLayerId;
		qoption.listWhere = listWhere;
		qoption.listOutFields  = listOutFields;
		qoption.listOrderByFields = listOrderByFields;
		qoption.geometry = "";
		qoption.geometryType = "";
		qoption.inSR = 0;
		qoption.returnGeometry = true;
		qoption.max = option.max;
		
		return query(qoption);
	}

	@Override
	public IdentifyResponse aLongLineQuery(AlongLineQueryOption option) throws EcityException {
		// A new AlongLineQuery is built on each call, and the start and end features are passed as
		// layer id and object id pairs.
		return new AlongLineQuery(workspace).query(option.startLayerId, option.startOjectid, option.endLayerId, option.endObjectid);
	}

	@Override
	public AccidentResponse accident(AccidentOption option) {
		// A new analyser is created on each call with the shared workspace, and the result comes
		// straight from accidentSearch.
		AccidentAnaly accidentaly= new AccidentAnaly(workspace);
		return accidentaly.accidentSearch(option);
	}

	@Override
	public AttachmentEditResponse addAttachment(AttachmentOption option) throws EcityException {
		// The attachment manager is fetched on each call for option.layerId.
		return attachmentManager(option).addAttachment(option);
	}

	//附件文件的工作目录与虚拟目录取自系统属性 zenbetia.workdir、zenbetia.virtualdir
	private IAttachmentMng attachmentManager(AttachmentOption option) throws EcityException {
		// Without those properties, files go to java.io.tmpdir and the virtual directory is "".
		return workspace.getAttachmentManager(option.layerId, System.getProperty("zenbetia.workdir", System.getProperty("java.io.tmpdir")),
				System.getProperty("zenbetia.virtualdir", ""));
	}

	@Override
	public applyEditsResponse addPointOnLine(int pointLayerId,
			String pointFeatureStr, int lineLayerId, int lineId) throws EcityException {
		// Inserts a point on an existing line and always reports two add results: first the new
		// point under pointLayerId, then the line piece split off by that point under lineLayerId.
		applyEditsResponse response = new applyEditsResponse();
		long objectId = 0;
		 
		int splitLineId = 0;
		applyEditsResponse.ResultInfo info = new applyEditsResponse.ResultInfo();
		applyEditsResponse.ResultInfo splitinfo = new applyEditsResponse.ResultInfo();
		try{
			JSONObject featureobj =new JSONObject(pointFeatureStr);
			IFeatureClass fc = workspace.getFeatureClass(pointLayerId);
			String strGeometry = featureobj.getString("geometry");
			String strAttributes =featureobj.getString("attributes");
			
			Geometry geom = null;
			if(strGeometry != null && strGeometry.length() > 0){
				// The geometry is read with SRID 0. A missing geometry makes
				// newFeatureWithAttributes throw, and the catch below turns that into error
				// entries.
				geom = Geometry.getInstance(strGeometry,0);
			}
			
			List<AttributeValue> atts = ServerUtil.parseAttributeValue(strAttributes);
			Feature feature = newFeatureWithAttributes(fc, atts, geom);
			
			DbMetaNetFeature pointFt = workspace.getMetaManager().getNetFeatureMeta(pointLayerId);
			// The net manager is chosen by the point layer's net name, and the line is identified
			// by its own dno and lineId.
			INetManager networkManager = workspace.getNetManager(pointFt.getNetName());
			DbMetaNetFeature lineFt = workspace.getMetaManager().getNetFeatureMeta(lineLayerId);
			
			
			objectId = networkManager.appendPointOnLine(pointFt.getDno(), feature, lineFt.getDno(), lineId);
		
			//线被打断后，取出新生成的线
			 List<Long> ids = new ArrayList<Long>();
			 List<Integer> layerids = new ArrayList<Integer>();
			 // After the split, the lines touching the new point include the original lineId and
			 // the new piece. The first id that differs from lineId is taken as the new piece; for
			 // example, ids [12, 57] with lineId 12 give 57.
			 networkManager.getLineIdByPoint(pointFt.getDno(),objectId, ids,layerids,false);
	
			 for(int j=0;j<ids.size();j++){		
				 if(ids.get(j).intValue()!=lineId){
				  splitLineId=ids.get(j).intValue();
				   break;
				 }
				 }
			 
           
			info.layerId = pointLayerId;
			
			// Both entries succeed only when a new line id was found. objectId stays 0 when the
			// insert itself failed.
			info.success = (splitLineId>0);
			splitinfo.success = (splitLineId>0);	
						
		}catch(Exception e){
			// Any failure, JSON parsing included, marks both entries as failed with the same
			// message instead of throwing.
			info.error = new applyEditsResponse.error();
			info.error.description = e.getMessage();
			info.success = false;
			
			splitinfo.error = new applyEditsResponse.error();
			splitinfo.error.description = e.getMessage();
			splitinfo.success = false;
		}
		info.layerId = pointLayerId;
		info.objectId  = (int)objectId;
		response.addResults.add(info);
		
		splitinfo.layerId = lineLayerId;
		splitinfo.objectId  = splitLineId;
		response.addResults.add(splitinfo);
		
		return response;
	}
	
	
	@Override
	public applyEditsResponse addTwoPointOnLine(int fromPointLayerId,
			String fromPointFeatureStr, int toPointLayerId,
			String toPointFeatureStr, int lineLayerId, int lineId) throws EcityException {
		// Inserts two points on one line through the from-point's net manager, then reports one
		// add result for each feature the net manager returns, under that feature's own layer id.
		applyEditsResponse response = new applyEditsResponse();
		applyEditsResponse.ResultInfo info = new applyEditsResponse.ResultInfo();
		
		try{
			JSONObject fromjson =new JSONObject(fromPointFeatureStr);
			IFeatureClass fromfc = workspace.getFeatureClass(fromPointLayerId);
			IFeatureClass tofc = workspace.getFeatureClass(toPointLayerId);
			String fromStrGeometry = fromjson.getString("geometry");
			String fromStrAttributes =fromjson.getString("attributes");
			
			Geometry fromgeom = null;
			if(fromStrGeometry != null && fromStrGeometry.length() > 0){
				fromgeom = Geometry.getInstance(fromStrGeometry,0);
			}
			
			List<AttributeValue> fromAtts = ServerUtil.parseAttributeValue(fromStrAttributes);
			Feature fromFeature = newFeatureWithAttributes(fromfc, fromAtts, fromgeom);
			
			JSONObject tojson =new JSONObject(toPointFeatureStr);
			String toStrGeometry = tojson.getString("geometry");
			String toStrAttributes =tojson.getString("attributes");
			
			Geometry togeom = null;
			if(toStrGeometry != null && toStrGeometry.length() > 0){
				togeom = Geometry.getInstance(toStrGeometry,0);
			}
			
			List<AttributeValue> toAtts = ServerUtil.parseAttributeValue(toStrAttributes);
			Feature toFeature = newFeatureWithAttributes(tofc, toAtts, togeom);
			
			DbMetaNetFeature fromPointFt = workspace.getMetaManager().getNetFeatureMeta(fromPointLayerId);
			DbMetaNetFeature toPointFt = workspace.getMetaManager().getNetFeatureMeta(toPointLayerId);
			INetManager networkManager = workspace.getNetManager(fromPointFt.getNetName());
			DbMetaNetFeature lineFt = workspace.getMetaManager().getNetFeatureMeta(lineLayerId);
			
			List<Feature> lstResult = networkManager.appendTwoPointOnLine(fromPointFt.getDno(),fromFeature,toPointFt.getDno(),toFeature,lineFt.getDno(),lineId);
			for(int i = 0; i< lstResult.size(); i++){
				Feature ft = lstResult.get(i);
				info = new applyEditsResponse.ResultInfo();
				info.layerId = ft.getFeatureClass().getMeta().getLayerid();
				info.success = true;
				info.objectId  = (int)ft.getOID();
				response.addResults.add(info);
			}
		}catch(Exception e){
			// A failure adds one failed entry carrying the message. Results added before the
			// failure stay in the response.
			info.error = new applyEditsResponse.error();
			info.error.description = e.getMessage();
			info.success = false;
			response.addResults.add(info);			
		}
		return response;
	}

	@Override
	public void updateAtt(String strAttributes, int layerId,int objectId) throws EcityException {
		// Loads the stored feature, overwrites the given attributes, and writes it back with
		// updateAtt. The geometry stays as stored because null is passed, and keys that
		// setFeatureValues skips are never changed.
		IFeatureClass fc = workspace.getFeatureClass(layerId);
		List<AttributeValue> atts = ServerUtil.parseAttributeValue(strAttributes);
		Feature oldFeature = fc.getFeature((long)objectId,false);
		setFeatureValues(oldFeature, atts, null);
		fc.updateAtt((long)objectId, oldFeature);
	}

	@Override
	public void move(String geoMetry, int layerId,int objectId,String sdcoon,String zdcoon,int pointDirection) throws EcityException {
		// Moves a net point or line to a new geometry, read with SRID 0, through the net manager.
		// A null or empty geometry throws before anything is loaded.
		IFeatureClass fc = workspace.getFeatureClass(layerId);
		if(geoMetry != null && geoMetry.length() > 0){
			Geometry geometry = Geometry.getInstance(geoMetry, 0);
			DbMetaNetFeature fieldMeta = workspace.getMetaManager().getNetFeatureMeta(layerId);
			Feature oldFeature = fc.createFeature();
			oldFeature.setGeometry(geometry);
			// When both coordinate field names are non-empty and exist on the class, the X of the
			// first point is written into sdcoon and its Y into zdcoon, next to the geometry.
			if(!sdcoon.isEmpty() && fc.containsField(sdcoon) && !zdcoon.isEmpty() && fc.containsField(zdcoon)){
				oldFeature.setValue(sdcoon, geometry.getPoints().get(0).getX());
				oldFeature.setValue(zdcoon, geometry.getPoints().get(0).getY());
			}
			INetManager net = workspace.getNetManager(fieldMeta.getNetName());
			// geo_type 1 is moved as a point using pointDirection, and geo_type 0 as a line. Any
			// other geo_type calls neither.
			if(fieldMeta.getGeo_type() == 1){
				net.movePoint(fieldMeta.getDno(), objectId, oldFeature,pointDirection);
			}else if(fieldMeta.getGeo_type()== 0){
				net.moveLine(fieldMeta.getDno(), objectId, oldFeature);
			}
		}else{
			throw new EcityException("geometry is null");
		}
	}

	@Override
	public applyEditsResponse delete(int layerId,String objectIds,int pointDeleteMode) throws EcityException {
		// Deletes each id through the net manager and reports one result per id. Spaces are
		// removed before splitting on commas. A token that is not an integer throws from
		// Integer.valueOf and ends the whole call.
		applyEditsResponse response = new applyEditsResponse();
		String[] objIds = objectIds.replace(" ", "").split(",");
		for(int i =0; i< objIds.length; i++){
			int id = Integer.valueOf(objIds[i]);
			applyEditsResponse.ResultInfo info = new applyEditsResponse.ResultInfo();
			info.objectId = id;
			info.layerId = layerId;
			info.success = false;
			// Ids of 0 or below are reported as failed without touching the database. A failure on
			// one id is recorded, and the loop moves on to the next.
			if(id > 0){
				try{
					DbMetaNetFeature fieldMeta = workspace.getMetaManager().getNetFeatureMeta(layerId);
					INetManager net = workspace.getNetManager(fieldMeta.getNetName());
					// geo_type 1 deletes a point and geo_type 0 deletes a line, both with the
					// caller's pointDeleteMode.
					if(fieldMeta.getGeo_type() == 1){
						net.deletePoint(fieldMeta.getDno(), id, pointDeleteMode);
					}else if(fieldMeta.getGeo_type()== 0){
						net.deleteLine(fieldMeta.getDno(), id, pointDeleteMode);
					}
					info.success = true;
				}catch(Exception e){
					info.error = new applyEditsResponse.error();
					info.error.description = e.getMessage();
				}
				
			}else{
				info.error = new applyEditsResponse.error();
				info.error.description = "objectid is 0";
			}
			response.deleteResults.add(info);
		}
		return response;
	}

	@Override
	public applyEditsResponse deleteBySelectRows(String layerIds,String strGeometry,String whereClause) throws EcityException {
		// Selects ids per layer by geometry and where, then deletes them through the net manager.
		// The geometry is parsed once with SRID 0 and shared by every layer, and layerIds is a
		// comma list of integers.
		applyEditsResponse response = new applyEditsResponse();
		//先获取ids
		Geometry geom = null;
		if(strGeometry != null && strGeometry.length() > 0){
			geom = Geometry.getInstance(strGeometry,0);
		}
		String[] layers = layerIds.split(",");
		for(int j =0; j<layers.length ; j++){
			int layerId = Integer.valueOf(layers[j]);
			
			QueryFilter qf = new QueryFilter();
			qf.setGeometry(geom);
			qf.setWhere(whereClause);
			
			IFeatureClass fc = workspace.getFeatureClass(layerId);
			List<Integer> ids = fc.queryIds(qf);
			
			for(int i =0; i< ids.size(); i++){
				applyEditsResponse.ResultInfo info = new applyEditsResponse.ResultInfo();
				int id = ids.get(i);
				info.layerId = layerId;
				info.objectId = id;
				info.success = false;
				if(id > 0){
					try{
						DbMetaNetFeature fieldMeta = workspace.getMetaManager().getNetFeatureMeta(layerId);
						INetManager net = workspace.getNetManager(fieldMeta.getNetName());
						if(fieldMeta.getGeo_type() == 1){
							// Points are always deleted with EnumPointDeleteModeConnectLine and
							// lines with mode 0; the caller cannot choose.
							net.deletePoint(fieldMeta.getDno(), id, EnumPointDeleteMode.EnumPointDeleteModeConnectLine);
						}else if(fieldMeta.getGeo_type()== 0){
							net.deleteLine(fieldMeta.getDno(), id, 0);
						}
						info.layerId = layerId;
						info.success = true;
					}catch(Exception e){
						info.error = new applyEditsResponse.error();
						info.error.description = e.getMessage();
					}
					
				}else{
					info.error = new applyEditsResponse.error();
					info.error.description = "objectid is 0";
				}
				response.deleteResults.add(info);
			}
		}

		
		
		return response;
	}

	@Override
	public void mergePoint(int fromLayerId,int formObjectId,int toLayerId, int toObjectId, String fromLineSec,
			String toLineSec, String lvalue) throws EcityException {
		String netName ="";
		int fromDno=0;
		int toDno =0;
		
		// Both features must belong to the same net, compared by net name, because a single net
		// manager performs the merge.
		DbMetaNetFeature fromFieldMeta = workspace.getMetaManager().getNetFeatureMeta(fromLayerId);
		DbMetaNetFeature toFieldMeta = workspace.getMetaManager().getNetFeatureMeta(toLayerId);
		if(!fromFieldMeta.getNetName().equals(toFieldMeta.getNetName()))
		{
			throw new EcityException("合并的两个点不属于同一个网!");
		}
		netName = fromFieldMeta.getNetName();
		fromDno = fromFieldMeta.getDno();
		toDno = toFieldMeta.getDno();
		INetManager net = workspace.getNetManager(netName);
		// When the target layer has geo_type 0, the point is moved onto that line. Otherwise it is
		// merged into the target point, with the line section values and lvalue passed through.
		if(toFieldMeta.getGeo_type() == 0){
			net.movePointToLine(fromDno, (long)formObjectId, toDno, (long)toObjectId);
		}else{
			net.mergePointToPoint(fromDno, (long)formObjectId, toDno, (long)toObjectId,fromLineSec,toLineSec,lvalue);
		}
	}

	@Override
	public void updatePointType(int layerId,String objectIds,String strGeometry,String whereClause,int newDno) throws EcityException {
		// Moves the matching points from the layer's dno to newDno through the net manager.
		Geometry geom = null;
		if(strGeometry != null && strGeometry.length() > 0){
			geom = Geometry.getInstance(strGeometry,0);
		}
		IFeatureClass fc = workspace.getFeatureClass(layerId);
		DbMetaNetFeature fieldMeta = workspace.getMetaManager().getNetFeatureMeta(layerId);
		INetManager net = workspace.getNetManager(fieldMeta.getNetName());
		
		QueryFilter qf = new QueryFilter();
		// objectIds are used only when whereClause is null or empty; for example, ids "3,4" give
		// "<oid> in (3,4)". A non-empty where wins and the ids are ignored.
		if(objectIds != null && !objectIds.isEmpty() && (whereClause == null || whereClause.isEmpty())){
			whereClause = fc.getOIDField() + " in (" +ServerUtil.checkObjectIds(objectIds)+")";
		}
		qf.setWhere(whereClause);
		qf.setGeometry(geom);

		net.updatePointDnoByFilter(fieldMeta.getDno(), newDno, qf);
	}

	@Override
	public void replaceAtt(int layerId,String objectIds,String strGeometry,String whereClause, String fieldNames, String fieldValues)
			throws EcityException {
		// Sets the same field values on every feature matched by the ids, or by the where and the
		// geometry. As in updatePointType, the ids are used only when the where is empty.
		Geometry geom = null;
		if(strGeometry != null && strGeometry.length() > 0){
			geom = Geometry.getInstance(strGeometry,0);
		}
		IFeatureClass fc = workspace.getFeatureClass(layerId);
		
		QueryFilter qf = new QueryFilter();
		if(objectIds != null && !objectIds.isEmpty() && (whereClause == null || whereClause.isEmpty())){
			whereClause = fc.getOIDField() + " in (" +ServerUtil.checkObjectIds(objectIds)+")";
		}
		qf.setWhere(whereClause);
		qf.setGeometry(geom);
		List<String> newFieldNames = new ArrayList<String>();
		List<Object> newFieldValues = new ArrayList<Object>();
		// Names and values are split on commas and paired by position, so a single value cannot
		// contain a comma. Values are passed on as strings.
		String[] fieldNameSplit = fieldNames.split(",");
		for(int i = 0; i<fieldNameSplit.length; i++){
			newFieldNames.add(fieldNameSplit[i]);
		}
		String[] fieldValueSplit = fieldValues.split(",");
		for(int i = 0; i<fieldValueSplit.length; i++){
			newFieldValues.add(fieldValueSplit[i]);
		}
		// Net classes are updated through the net manager with their dno, and other classes are
		// updated directly.
		if(fc.getFeatureClassType().equalsIgnoreCase("EnumFeatureClassTypeNetGeom")){
			DbMetaNetFeature fieldMeta = workspace.getMetaManager().getNetFeatureMeta(layerId);
			INetManager net = workspace.getNetManager(fieldMeta.getNetName());
			net.updatePartAttByFilter(fieldMeta.getDno(), newFieldNames, newFieldValues, qf);
		}else{
			fc.updatePartAttByFilter(newFieldNames, newFieldValues, qf);
		}
	}

	@Override
	public applyEditsResponse applyEditsOfLayer(applyEditsOption applyEditsOption)
			throws EcityException {
		// Applies adds, then updates, then deletes. Each part is optional, and only the result
		// lists of the parts present are replaced. A part that throws stops the parts after it.
		applyEditsResponse result = new applyEditsResponse();
		String adds = applyEditsOption.adds;
		String updates = applyEditsOption.updates;
		String deletes = applyEditsOption.deletes;
		applyEditsResponse temp;
		if(adds != null && adds.length() > 0){
			temp = applyAdds(applyEditsOption.layerId, adds);
			result.addResults = temp.addResults;
		}
		if(updates != null && updates.length() > 0){
			temp = applyUpdates(applyEditsOption.layerId,updates);
			result.updateResults = temp.updateResults;
		}
		if(deletes != null && deletes.length() > 0){
			temp = applyDeletes(applyEditsOption.layerId,deletes);
			result.deleteResults = temp.deleteResults;
		}
		
		return result;
	}
	
	private applyEditsResponse applyAdds(int layerId,String adds) throws EcityException{
		// Parses adds as a JSON array and adds each element through addFeature. Any JSONException,
		// including a missing geometry or attributes key in one element, is rethrown as "not json
		// Array". The call then returns no results, even for elements already added.
		applyEditsResponse response = new applyEditsResponse();
		try{
			JSONArray arr = new JSONArray(adds);
			for(int i = 0; i< arr.length(); i++){
				JSONObject addjson = arr.getJSONObject(i);
				applyEditsResponse.ResultInfo info = addFeature(layerId,addjson);
				response.addResults.add(info);
			}
		}catch(JSONException e){
			throw new EcityException(adds + " is not json Array!");
		}
		return response;
	}
	
	private applyEditsResponse.ResultInfo addFeature(int layerId,JSONObject addjson) throws JSONException, EcityException{
		// A layerId key in the element overrides the layer passed in, so one batch can span
		// several layers.
		if(addjson.has("layerId")){
			layerId = addjson.getInt("layerId");
		}
		IFeatureClass fc = workspace.getFeatureClass(layerId);
		String strGeometry = addjson.getString("geometry");
		String strAttributes =addjson.getString("attributes");
		// Geometry and attribute parsing sit outside the try, so their errors reach the caller
		// instead of becoming an error entry.
		Geometry geom = Geometry.getInstance(strGeometry,0);
		List<AttributeValue> atts = ServerUtil.parseAttributeValue(strAttributes);
		int objectid =0;
		applyEditsResponse.ResultInfo info = new applyEditsResponse.ResultInfo();
		try{
			Feature ft = newFeatureWithAttributes(fc, atts, geom);
			// Plain feature classes run the table's record rules for an add (type 1) before
			// append. Net classes go through the net manager, chosen by geo_type.
			if(fc.getFeatureClassType().equalsIgnoreCase("EnumFeatureClassTypeGeom")){
				applyRecordRules(fc, ft, 1);
				objectid = (int)fc.append(ft);
			}else{
				DbMetaNetFeature netFt = workspace.getMetaManager().getNetFeatureMeta(layerId);
				INetManager net = workspace.getNetManager(netFt.getNetName());
				if(netFt.getGeo_type() == 1){
					objectid = (int)net.appendPoint(netFt.getDno(), ft);
				}else if(netFt.getGeo_type() == 0){
					// A line needs stlayerId, edlayerId, stnod and ednod. Reading stops at the
					// first missing key and leaves the defaults -1 and 0, which the check below
					// rejects.
					long stnod =0,ednod=0;
					int stlayerId=-1,edlayerId=-1;
					try{
						stlayerId = addjson.getInt("stlayerId");
						edlayerId = addjson.getInt("edlayerId");
						stnod = addjson.getLong("stnod");
						ednod = addjson.getLong("ednod");
					}catch(Exception e){
						
					}
					if(stlayerId < 0 || edlayerId < 0 || stnod ==0 || ednod ==0) throw new EcityException("paramter:stlayerId,edlayerId,stnod,ednod"+" is missing or 0");
					DbMetaNetFeature stNetFt = workspace.getMetaManager().getNetFeatureMeta(stlayerId);
					DbMetaNetFeature edNetFt = workspace.getMetaManager().getNetFeatureMeta(edlayerId);
					if(!stNetFt.getNetName().equals(edNetFt.getNetName())){
						throw new EcityException("起点和终点不属于同一个管网");
					}
					// The line is appended between node stnod in dno stDno and node ednod in dno
					// edDno.
					int stDno =stNetFt.getDno();
					int edDno = edNetFt.getDno();
					objectid = (int)net.appendLine(netFt.getDno(), ft, stDno, stnod, edDno, ednod);
				}
			}
		}catch(Exception e){
			info.error = new applyEditsResponse.error();
			info.error.description = e.getMessage();
		}
		// success depends only on objectid > 0, so a net class with a geo_type other than 0 or 1
		// yields a failed entry.
		info.layerId = layerId;
		info.objectId = objectid;
		info.success = objectid > 0;
		return info;
	}
	
	
	
	private applyEditsResponse applyUpdates(int layerId,String updates) throws EcityException{
		// Each element may carry its own layerId. The object id is read from the attribute whose
		// key matches the OID field, ignoring case. A missing one leaves 0 and a failed "objectid
		// is 0" entry; a non-numeric one throws from Integer.valueOf out of the whole call.
		applyEditsResponse response = new applyEditsResponse();
		try{
			JSONArray arr = new JSONArray(updates);
			for(int i = 0; i< arr.length(); i++){
				JSONObject json = arr.getJSONObject(i);
				int layerId2 = layerId;
				if(json.has("layerId")){
					layerId2 = json.getInt("layerId");
				}
				IFeatureClass fc = workspace.getFeatureClass(layerId2);
				String oid = fc.getOIDField();
				String strGeometry = json.getString("geometry");
				String strAttributes =json.getString("attributes");
				Geometry geom = null;
				if(strGeometry != null && strGeometry.length() > 0){
					geom = Geometry.getInstance(strGeometry,0);
				}
				List<AttributeValue> atts = ServerUtil.parseAttributeValue(strAttributes);
				int objectid =0;
				for(int j =0; j< atts.size(); ++j){
					if(atts.get(j).key.equalsIgnoreCase(oid.toLowerCase())){
						objectid = Integer.valueOf(atts.get(j).value);
						break;
					}
				}
				applyEditsResponse.ResultInfo info = new applyEditsResponse.ResultInfo();
				info.objectId = objectid;
				info.success = false;
				if(objectid > 0){
					try{
						// The stored feature is loaded and given the new attributes, and the new
						// geometry when one was sent. It then passes through record rules as an
						// update (type 2) and is saved with update.
						Feature oldFeature = fc.getFeature((long)objectid,false);
						setFeatureValues(oldFeature, atts, geom);
						applyRecordRules(fc, oldFeature, 2);
						fc.update((long)objectid, oldFeature);
						info.success = true;
					}catch(Exception e){
						info.error = new applyEditsResponse.error();
						info.error.description = e.getMessage();
					}
					
				}else{
					info.error = new applyEditsResponse.error();
					info.error.description = "objectid is 0";
				}
				info.layerId = layerId2;
				response.updateResults.add(info);
			}
		}catch(JSONException e){
			throw new EcityException(updates + " is not json String!");
		}
		return response;
	}
	private applyEditsResponse applyDeletes(int layerId,String deletes) throws EcityException{
		// Deletes ids directly from the feature class, without the net manager, and reports one
		// result per id. Id parsing and the 0 check match delete().
		applyEditsResponse response = new applyEditsResponse();
		String[] objIds = deletes.replace(" ", "").split(",");
		IFeatureClass fc = workspace.getFeatureClass(layerId);
		for(int i =0; i< objIds.length; i++){
			int id = Integer.valueOf(objIds[i]);
			applyEditsResponse.ResultInfo info = new applyEditsResponse.ResultInfo();
			info.objectId = id;
			info.layerId = layerId;
			info.success = false;
			if(id > 0){
				try{
					fc.delete((long)id);
					info.success = true;
				}catch(Exception e){
					info.error = new applyEditsResponse.error();
					info.error.description = e.getMessage();
				}
				
			}else{
				info.error = new applyEditsResponse.error();
				info.error.description = "objectid is 0";
			}
			response.deleteResults.add(info);
		}
		return response;
	}
	
	private void applyRecordRules(IFeatureClass fc,Feature feature,int optType) throws EcityException{
		 // optType is 1 from addFeature and 2 from applyUpdates. The rule table is looked up by
		 // the feature class's name, and the record is filled with the feature's current
		 // attributes.
		 String tablename = fc.getName();
		 ITableClass tb = workspace.getTableClass(tablename);
		 //按表配置的规则校验记录
		 Record record = tb.createRecord();
		 record.setAttribute(feature.getAttribute());
		 workspace.getTableServer().applyRecordRule(tb, record, optType);
		 //规则改动的字段随要素一起保存
		 for(String att : record.updateAtts){
			 // The contains check keeps each field once in updateAtts.
			 if(!feature.updateAtts.contains(att)) feature.updateAtts.add(att);
		 }
	}
	
	private static Feature newFeatureWithAttributes(IFeatureClass fc,List<AttributeValue> atts,Geometry geom)throws EcityException
	{
		// A geometry is required; null throws before any attribute is read.
		if(geom == null){
			 throw new EcityException("图形信息为空");
		}
		
		Feature ft = fc.createFeature();
		ft.setGeometry(geom);
		for(int i=0; i<atts.size(); i++)
		{
			String key = atts.get(i).key;
			String value = atts.get(i).value;
			// A key is skipped when it is exactly stnod, ednod, crttime, modtime, dno or gchang.
			// This comma-wrapped search is case-sensitive, so "DNO" is not skipped. A key is also
			// skipped when it equals the OID or shape field, ignoring case, or when the class
			// lacks it.
			if(",stnod,ednod,crttime,modtime,dno,gchang,".indexOf("," + key + ",") >= 0){
				continue;//忽略这个属性列
			}
			if(key.equalsIgnoreCase(fc.getOIDField())){
				continue;
			}
			if(key.equalsIgnoreCase(fc.getShapeField())){
				continue;
			}
			if(ft.getFeatureClass().containsField(key)){
				ft.setValue(key, value);
			}
		}
		// The class is set on the feature again after filling, so the returned feature is bound to
		// fc.
		ft.setFeatureClass(fc);
		return ft;
	}
	private static void setFeatureValues(Feature ft,List<AttributeValue> atts,Geometry geom)throws EcityException
	{
		// A null geometry keeps the stored one. Keys are filtered as in newFeatureWithAttributes,
		// except there is no containsField check, so every other key is set.
		if(geom != null){
			ft.setGeometry(geom);
		}
		for(int i=0; i<atts.size(); i++)
		{
			String key = atts.get(i).key;
			String value = atts.get(i).value;
			if(",stnod,ednod,crttime,modtime,dno,gchang,".indexOf("," + key + ",") >= 0){
				continue;//忽略这个属性列
			}
			if(key.equalsIgnoreCase(ft.getFeatureClass().getOIDField())){
				continue;
			}
			if(key.equalsIgnoreCase(ft.getFeatureClass().getShapeField())){
				continue;
			}
			ft.setValue(key, value);
		}
	}

	@Override
	public AttachmentsInfoResponse attachmentsInfo(AttachmentOption option) throws EcityException {
		// Attachment calls share attachmentManager, so they all resolve the same directories.
		return attachmentManager(option).attachmentsInfo(option);
	}

	@Override
	public AttachmentEditResponse deleteAttachment(AttachmentOption option) throws EcityException {
		return attachmentManager(option).deleteAttachment(option);
	}

	@Override
	public FindResponse find(FindOption option) throws EcityException {
		// Both searchFields and searchText are required and must be non-empty.
		if(option.searchFields == null || option.searchFields.isEmpty()){
			throw new EcityException("please input searchFields");
		}
		if(option.searchText == null || option.searchText.isEmpty()){
			throw new EcityException("please input searchText");
		}
		List<Integer> layerIds = new ArrayList<Integer>();
		List<LayerExpression> layerExpressions = new ArrayList<LayerExpression>();
		ServerUtil.parseLayerDefs(option.layerDefs, layerExpressions);
		// Layer tokens that are not integers are dropped without error.
		String[] layers = option.layers.split(",");
		for(String str : layers){
			try{
				int layerId = Integer.parseInt(str);
				layerIds.add(layerId);
			}catch(Exception e){
				
			}
		}
		
		//单引号转义，避免注入
		String searchText = option.searchText.replace("'", "''");
		String where = "";
		String[] fields = option.searchFields.split(",");
		// Builds "f1 like '%t%' or f2 like '%t%'" from the comma list of search fields and the
		// escaped text.
		for(int i =0; i<fields.length; i++){
			if(where.length() == 0){
				where = fields[i] + " like '%" + searchText + "%'";
			}else{
				where += " or " + fields[i] + " like '%" + searchText + "%'";
			}
		}
		String where2= where;
		//开始搜索
		List<IdentifyResult> results = new ArrayList<IdentifyResult>();
		Hashtable<String,List<Integer>> groupLayers = new Hashtable<String,List<Integer>>();
		//分管网存储
		Hashtable<String,IFeatureClass> htNetClass = new Hashtable<String,IFeatureClass>();
		Hashtable<Integer,Integer> htNetLayers = new Hashtable<Integer,Integer>();
		IFeatureClass featureclass = null;
		for(int i = 0; i< layerIds.size(); i++){
			String tableName = "";
			where = where2;
			featureclass = workspace.getFeatureClass(layerIds.get(i));
			tableName = featureclass.getName();
			if(featureclass.getFeatureClassType().equalsIgnoreCase("EnumFeatureClassTypeNetGeom")){
				int dno = featureclass.getMeta().getDno();
				if(!htNetClass.containsKey(tableName + dno)){
					htNetClass.put(tableName + dno,featureclass);
				}
				htNetLayers.put(layerIds.get(i),dno);
			}
			List<Integer> layerids = null;
			if(!groupLayers.containsKey(tableName)){
				layerids = new ArrayList<Integer>();
				groupLayers.put(tableName, layerids);
			}else{
				layerids = groupLayers.get(tableName);
			}
			layerids.add(layerIds.get(i));
		}

		for(String tableName : groupLayers.keySet()){
			where = where2;
			IFeatureClass fc = null;
			boolean isNet = false;
			List<Integer> lyids = groupLayers.get(tableName);
			String layerWhere = "";
			String lastWhere ="";
			// Each layer in the group contributes its first matching layerDef. Differing
			// consecutive expressions are joined with " or " and appended to the text condition as
			// " and (...)".
			for(int i = 0; i< lyids.size(); i++){
				for(int j =0; j< layerExpressions.size(); j++){
					if(lyids.get(i) == layerExpressions.get(j).layerid){
						if(layerWhere.length() == 0){
							layerWhere = layerExpressions.get(j).expression;
							lastWhere = layerExpressions.get(j).expression;
						}else{
							if(!lastWhere.equalsIgnoreCase(layerExpressions.get(j).expression))
							{
								layerWhere += " or " + layerExpressions.get(j).expression;
							}
							lastWhere = layerExpressions.get(j).expression;
						}
						break;
					}
				}
			}
			if(layerWhere.length() >0){
				where = where + " and (" + layerWhere + ")";
			}
			String netWhere = where;
			
			if(lyids.size() == 1 && htNetLayers.containsKey(lyids.get(0))){
				//只有一个图层，分管网，取管网临时类
				fc = htNetClass.get(tableName + htNetLayers.get(lyids.get(0)));
				if(fc.getMeta().getGeo_type() == 4){
					isNet = true;//管理设施
				}
			}
			if(!isNet){
				fc = workspace.getFeatureClass(tableName);
			}
			String dnoWhere ="";
			boolean hasNet = false;
			//处理dno
			for(int i=0; i<lyids.size(); i++){
				if(htNetLayers.containsKey(lyids.get(i))){
					hasNet =true;
					int dno = htNetLayers.get(lyids.get(i));
					if(dnoWhere.length() > 0){
						dnoWhere +=",";
					}
					dnoWhere +=  dno;
				}
			}
			// For a shared net table, the condition is wrapped and the dno test is ANDed on, as in
			// "(<where>) and dno in (3,4)".
			if(hasNet && !isNet){
				if(netWhere.length()>0){
					netWhere = "(" + netWhere + ") and ";
				}
				if(dnoWhere.contains(",")){
					netWhere += "dno in (" +dnoWhere + ")";
				}else{
					netWhere += "dno =" +dnoWhere;
				}
			}
			System.out.println(where);
			//搜索
			QueryFilter qf = new QueryFilter();
			qf.setReturnGeometry(option.returnGeometry);
			qf.setWhere(netWhere);
			qf.setPageno(1);
			qf.setPagesize(option.maxResultSize);
			// A single-layer group keeps every hit. In a larger group, hits are split by comparing
			// each feature's dno with each layer's dno, and each hit is rebound to that layer's
			// class. When the group has no net layers, the per-layer results stay empty.
			List<Feature> lst = fc.search(qf);
			//单个图层
			if(lyids.size() == 1){
				IdentifyResult result = new IdentifyResult();
				result.layerid = lyids.get(0);
				result.features = lst;
				results.add(result);
			}else{//有管网表，需要拆分
				for(int k = 0; k< lyids.size(); ++k){
					IdentifyResult result = new IdentifyResult();
					// getNetFeatureMeta is called for every layer of a multi-layer group, whether
					// or not it is a net layer.
					int dno = workspace.getMetaManager().getNetFeatureMeta(lyids.get(k)).getDno();
					result.layerid = lyids.get(k);
					if(hasNet && !isNet){
						for(int j = 0; j<lst.size(); ++j){
							Feature ft = lst.get(j);
							Integer idno = ft.getIntValue("dno");
							if(idno != null && dno == idno){
								ft.setFeatureClass(htNetClass.get(tableName + dno));
								result.features.add(ft);
							}
						}
					}
					results.add(result);
				}
			}
		}
		
		// Each result uses the first field's alias as display name and the first search field as
		// foundFieldName, and lists only visible fields as attributes.
		FindResponse response = new FindResponse();
		for(int i =0; i< results.size(); i++){
			IdentifyResult indResult = results.get(i);
			IFeatureClass fc = workspace.getFeatureClass(indResult.layerid);
			String tableName = fc.getName();
			List<DbMetaField> listField = fc.getFields();
			String displayField = listField.get(0).getAlias();
			int geotype = fc.getGeometryType();
			for(int j=0; j<indResult.features.size(); j++){
				Feature ft = indResult.features.get(j);
				FindResponse.ResultInfo info = new FindResponse.ResultInfo();
				info.layerId = indResult.layerid;
				info.layerName = tableName;
				info.displayFieldName = displayField;
				info.foundFieldName = fields[0];
				for(int k = 0; k<listField.size(); k++){
					if(listField.get(k).getVisible() > 0){
						String attName = listField.get(k).getName();
						String value = ft.getStringValue(attName) == null?"":ft.getStringValue(attName);
						AttributeValue att = new AttributeValue(attName,value);
						info.attributes.add(att);
					}
				}
				if(!option.returnGeometry){
					info.geometry = null;
					info.geometryType = null;
				}else{
					info.geometryType = EsriObjectUtil.toEsriGeometryTypeResponse(geotype);
					info.geometry = ft.getGeometry();
				}
				response.results.add(info);
			}
		}
		return response;
	}

	@Override
	public StatisticNetResponse statisticNet(String type,String where, String strGeometry)
			throws EcityException {
		// Finds the metadata entry whose layername equals type, ignoring case, and returns null
		// when there is none. It then reports one entry per net feature of that entry.
		Geometry geom = null;
		if(strGeometry != null && strGeometry.length() > 0){
			geom = Geometry.getInstance(strGeometry,0);
		}
		DbMetaSet meta = this.getDbMetadata();
		List<DbMetaInfo> listMeta = meta.getListDbMetaInfo();
		DbMetaInfo findMetaInfo = null;
		for(int i = 0; i< listMeta.size(); i++){
			if(listMeta.get(i).getLayername().equalsIgnoreCase(type)){
				findMetaInfo = listMeta.get(i);
				break;
			}
		}
		if(findMetaInfo == null){
			return null;
		}
		StatisticNetResponse response = new StatisticNetResponse();
		List<DbMetaNetFeature> listNetFeatures = findMetaInfo.getNet();
		for(int i =0; i<listNetFeatures.size(); i++){
			int count = 0;
			StatisticNetResponse.ResultInfo info = new StatisticNetResponse.ResultInfo();
			int layerid = listNetFeatures.get(i).getLayerid();
			
			// Only geo_type 1 features are counted, using the optional where and geometry. Others
			// report 0, and linelength is always 0.
			if(listNetFeatures.get(i).getGeo_type() == 1){
				QueryFilter qf = new QueryFilter();
				if(where != null && !where.equals("")){
					qf.setWhere(where);
				}
				if(strGeometry!=null){
					qf.setGeometry(geom);
				}
				count = workspace.getFeatureClass(layerid).getFeatureCount(qf);
			}
			info.clsid = listNetFeatures.get(i).getClsid();
			info.layerid = listNetFeatures.get(i).getLayerid();
			info.layername = listNetFeatures.get(i).getLayername();
			info.dname = listNetFeatures.get(i).getDname();
			info.geo_type = listNetFeatures.get(i).getGeo_type();
			info.devcount = count;
			info.linelength = 0;
			response.results.add(info);
		}
		return response;
	}
	@Override
	public TransectResponse transect(TransectOption option)throws EcityException {
		//剖断分析
		TransectAnaly transectaly = new TransectAnaly(workspace);
		// A new analyser is created on each call with the shared workspace.
		return transectaly.transect(option);
	}
	
	@Override
	public AttachmentEditResponse updateAttachment(AttachmentOption option) throws EcityException {
		return attachmentManager(option).updateAttachment(option);
	}

	@Override
	public IdentifyResponse getTopo(NetTopoQueryOption option)throws EcityException {
		// Finds the topology neighbours of one net feature: the points of a line when geo_type is
		// 0, otherwise the lines of a point. It uses the net manager named in the class meta.
		int layerId = option.layerId;
		long objectId = option.gid;
		IdentifyResponse response = new IdentifyResponse();
		IFeatureClass fc = workspace.getFeatureClass(layerId);
		DbMetaNetFeature meta = fc.getMeta();
		INetManager pointOnLine = workspace.getNetManager(meta.getNetName());
		
		if(option.onlyReturnId){
			ArrayList<Integer> lineIds = new ArrayList<Integer>();
			ArrayList<Long> pointIds = new ArrayList<Long>();
			if(meta.getGeo_type() == 0){
				//线id获取点
				pointOnLine.getPointIdByLine(meta.getDno(), objectId, pointIds, lineIds, false);
			}else{
				//点id取线
				pointOnLine.getLineIdByPoint(meta.getDno(), objectId, pointIds, lineIds, false);
			}
			// With onlyReturnId, the Integer list is read as layer ids and the Long list as gids,
			// paired by index in netIdsToResponse.
			response = netIdsToResponse(meta.getNetName(),lineIds,pointIds);
		}else{
			List<Feature> listNetFt = null;
			if(meta.getGeo_type() == 0){
				//线id获取点
				listNetFt = pointOnLine.getPointByLine(meta.getDno(), objectId,false);
			}else{
				//点id取线
				listNetFt = pointOnLine.getLineByPoint(meta.getDno(), objectId,false);
			}
			response = featuresToResponse(listNetFt,option.returnGeometry);
		}
		return response;
	}
	
	private IdentifyResponse featuresToResponse(List<Feature> features,boolean returnGeometry) throws EcityException
	{
		// Converts topology features into identify results. Layer ids come from metadata by name
		// for plain classes, and from the class meta for net classes.
		IdentifyResponse response = new IdentifyResponse();
		for(int i=0; i<features.size(); i++){
			Feature ft = features.get(i);
			IFeatureClass fc = ft.getFeatureClass();
			String tableName = fc.getName();
			List<DbMetaField> fields = fc.getFields();
			String displayField = fields.get(0).getAlias();
			int geotype = fc.getGeometryType();
			IdentifyResponse.ResultInfo info = new IdentifyResponse.ResultInfo();
			if(fc.getFeatureClassType().equalsIgnoreCase("EnumFeatureClassTypeGeom")){
				info.layerId = workspace.getMetaManager().getDbMeta(fc.getName()).getLayerid();
			}else{
				info.layerId = fc.getMeta().getLayerid();
			}
			info.layerName = tableName;
			//显示字段
			info.displayFieldName = displayField;
			//赋值
			for(int j = 0; j< fields.size(); j++){
				// A field is included when visible > 0, or when its lowercased name occurs inside
				// the text "gid,dno,stnod,ednod".
				if(fields.get(j).getVisible() > 0 || ("gid,dno,stnod,ednod".indexOf(fields.get(j).getName().toLowerCase()) >= 0) ){
					String field = fields.get(j).getName();
					String value = ft.getStringValue(field) == null?"":ft.getStringValue(field);
					AttributeValue att = new AttributeValue(field,value);
					info.attributes.add(att);
				}
			}
			
			if(!returnGeometry){
				info.geometry = null;
				info.geometryType = null;
			}else{
				info.geometryType = EsriObjectUtil.toEsriGeometryTypeResponse(geotype);
				info.geometry = ft.getGeometry();
			}
			
			response.results.add(info);
		}
		return response;
	}
	
	private IdentifyResponse netIdsToResponse(String netFeatureName,List<Integer> lineLayerIds,List<Long> gids) throws EcityException
	{
		// Produces one result per index, from layer lineLayerIds[i], with a single gid attribute
		// gids[i], so the two lists must be the same length.
		IdentifyResponse response = new IdentifyResponse();
		for(int i=0; i<lineLayerIds.size(); i++){
			int layerid = lineLayerIds.get(i);
			IFeatureClass fc = workspace.getNetFeatureClass(netFeatureName, layerid);
			String tableName = fc.getName();
			List<DbMetaField> fields = fc.getFields();
			String displayField = fields.get(0).getAlias();
			int geotype = fc.getGeometryType();
			IdentifyResponse.ResultInfo info = new IdentifyResponse.ResultInfo();
			if(fc.getFeatureClassType().equalsIgnoreCase("EnumFeatureClassTypeGeom")){
				info.layerId = workspace.getMetaManager().getDbMeta(fc.getName()).getLayerid();
			}else{
				info.layerId = fc.getMeta().getLayerid();
			}
			info.layerName = tableName;
			//显示字段
			info.displayFieldName = displayField;
			String field = "gid";
			String value = gids.get(i).toString();
			AttributeValue att = new AttributeValue(field,value);
			info.attributes.add(att);
			response.results.add(info);
		}
		return response;
	}

	@Override
	public applyEditsResponse addNets(String point, String line)
			throws Exception {
		// Adds a chain of points and lines in one edit session. There must be exactly one more
		// point than lines, and line i is connected from point i to point i+1. Any failure rolls
		// back the whole session and rethrows as EcityException.
		applyEditsResponse totalResults = new applyEditsResponse();
		this.workspace.startEdit();
		try{
			JSONArray points = new JSONArray(point);
			JSONArray lines = new JSONArray(line);
			if(points.length() != lines.length() + 1) throw new EcityException("点个数必须是线个数加1");
			List<applyEditsResponse.ResultInfo> listPoints = new ArrayList<applyEditsResponse.ResultInfo>();
			for(int i = 0; i< points.length(); i++){
				JSONObject json = points.getJSONObject(i);
				if(!json.has("layerId")){
					throw new EcityException(json.toString() + " must has layerId");
				}
				// A point that fails to add fails the whole session with its error text instead of
				// being reported.
				applyEditsResponse.ResultInfo info = addFeature(json.getInt("layerId"),json);
				if(!info.success){
					throw new EcityException(info.error.description);
				}
				listPoints.add(info);
			}
			List<applyEditsResponse.ResultInfo> listLines = new ArrayList<applyEditsResponse.ResultInfo>();
			for(int i = 0; i< lines.length(); i++){
				JSONObject json = lines.getJSONObject(i);
				if(!json.has("layerId")){
					throw new EcityException(json.toString() + " must has layerId");
				}
				int layerId = json.getInt("layerId");
				// The start and end layer and node ids of each line are written into its JSON from
				// the neighbouring points, replacing any values the caller sent.
				json.put("stlayerId", listPoints.get(i).layerId);
				json.put("edlayerId", listPoints.get(i+1).layerId);
				json.put("stnod", listPoints.get(i).objectId);
				json.put("ednod", listPoints.get(i+1).objectId);
				applyEditsResponse.ResultInfo info = addFeature(layerId,json);
				if(!info.success){
					throw new EcityException(info.error.description);
				}
				listLines.add(info);
			}
			// Results are interleaved; for 3 points and 2 lines the order is p0, l0, p1, l1, p2.
			for(int i = 0; i< listPoints.size(); i++){
				totalResults.addResults.add(listPoints.get(i));
				if(i < listPoints.size()-1){
					totalResults.addResults.add(listLines.get(i));
				}
			}
			// endEdit is reached only after every point and line was added.
			this.workspace.endEdit();
		}catch(Exception e){
			this.workspace.rollbackEdit();
			throw new EcityException(e.getMessage());
		}
		return totalResults;
	}
	@Override
	public boolean deleteOldFeature(int layerId, String gids)
			throws EcityException {
		//删除旧要素
		if(gids == null || gids.isEmpty()){
			throw new EcityException("gids is null");
		}
		// Deletes each gid from the layer's dno through the net manager. gids is a comma list of
		// longs, and a bad token throws after the earlier ids were already processed.
		IFeatureClass fc = this.workspace.getFeatureClass(layerId);
		DbMetaNetFeature fieldMeta = fc.getMeta();
		String[] ids = gids.split(",");
		INetManager net = this.workspace.getNetManager(fieldMeta.getNetName());
		for(int i = 0; i<ids.length; i++){
			net.deleteOldFeature(fieldMeta.getDno(), Long.valueOf(ids[i]));
		}
		return true;
	}
	@Override
	public boolean makeFeature2Old(int layerId, String gids)
			throws EcityException {
		//设为旧管网
		if(gids == null || gids.isEmpty()){
			throw new EcityException("gids is null");
		}
		// Calls makePoint2Old for each id when geo_type is 1, and makeLine2Old for any other
		// geo_type. An exception stops the remaining ids.
		IFeatureClass fc = this.workspace.getFeatureClass(layerId);
		DbMetaNetFeature fieldMeta = fc.getMeta();
		int geotype = fieldMeta.getGeo_type();
		INetManager net = this.workspace.getNetManager(fieldMeta.getNetName());
		
		String[] ids = gids.split(",");
		if(geotype == 1){
			for(int i = 0; i<ids.length; i++){
				net.makePoint2Old(fieldMeta.getDno(), Long.valueOf(ids[i]));
			}
		}else{
			for(int i = 0; i<ids.length; i++){
				net.makeLine2Old(fieldMeta.getDno(),Long.valueOf(ids[i]));
			}
		}
		return true;
	}
	
	@Override
	public boolean oldFeatureUndo(int layerId, String gids) throws EcityException {
		//撤销旧管网
		if(gids == null || gids.isEmpty()){
			throw new EcityException("gids is null");
		}
		// Calls oldPointUndo for each id when geo_type is 1, and oldLineUndo for any other
		// geo_type, stopping at the first exception.
		IFeatureClass fc = this.workspace.getFeatureClass(layerId);
		DbMetaNetFeature fieldMeta = fc.getMeta();
		int geotype = fieldMeta.getGeo_type();
		INetManager net = this.workspace.getNetManager(fieldMeta.getNetName());
		
		String[] ids = gids.split(",");
		if(geotype == 1){
			for(int i = 0; i<ids.length; i++){
				net.oldPointUndo(fieldMeta.getDno(),Long.valueOf(ids[i]));
			}
		}else{
			for(int i = 0; i<ids.length; i++){
				net.oldLineUndo(fieldMeta.getDno(),Long.valueOf(ids[i]));
			}
		}
		return true;
	}

	@Override
	public QueryResponse queryOldFeature(QueryOption option) throws EcityException {
		// Builds the filter against the current layer but runs it on the table named after the
		// layer's table with "_old" appended. When the filter has no out fields, every field of
		// the current class is listed by name.
		QueryResponse response = new QueryResponse();
		int layerid = option.layerId;
		IFeatureClass fc = workspace.getFeatureClass(layerid);
		QueryFilter qf = buildQueryFilter(fc, option.where, option.inSR, option.returnGeometry, 
				option.outFields, option.geometry, option.geometryType, option.objectIds, 
				option.orderByFields, option.pageno, option.pagesize, false,option.isReturnDistinctValues,option.spatialRel);
		String outFields = qf.getOutFields();
		if(outFields == null || outFields.isEmpty()){
			outFields = "";
			List<DbMetaField> fields = fc.getFields();
			for(int i = 0; i<fields.size(); i++){
				outFields += fields.get(i).getName();
				if(i < fields.size() -1){
					outFields +=",";
				}
			}
		}
		qf.setOutFields(outFields);
		String oldName = fc.getName()+"_old";
		IFeatureClass oldFc = workspace.getFeatureClass(oldName);
		if(option.returnCountOnly){
			response.count = oldFc.getFeatureCount(qf);
		}else if(option.outStatistics != null && !option.outStatistics.isEmpty()){
			DbMetaNetFeature netFt = workspace.getMetaManager().getNetFeatureMeta(layerid);
			response = statisticQuery(oldFc, netFt,qf,option);
		}else{
			List<Feature> features = oldFc.search(qf);
			// The response is shaped by the current class's fields, while the features come from
			// the _old class.
			response = constructQueryResponse(fc,outFields,option.returnGeometry,features);
			if(option.withCount){
				response.count =oldFc.getFeatureCount(qf);
			}
		}
		return response;
	}

	@Override
	public List<Integer> queryOldIds(QueryOption option) throws EcityException {
		int layerid = option.layerId;
		IFeatureClass fc = workspace.getFeatureClass(layerid);
		QueryFilter qf = buildQueryFilter(fc, option.where, option.inSR, false, 
				option.outFields, option.geometry, option.geometryType, option.objectIds, 
				option.orderByFields, option.pageno, option.pagesize, false,false,option.spatialRel);
		// The ids come from the _old table, for a filter built against the current layer.
		String oldName = fc.getName()+"_old";
		IFeatureClass oldFc = workspace.getFeatureClass(oldName);
		return oldFc.queryIds(qf);
	}

	@Override
	public QueryResponse overlayQuery(OverLayQueryOption option)
			throws EcityException {
		// outStatistics is required, because every output column beyond the main fields is a
		// statistic.
		if(option.outStatistics == null || option.outStatistics.length() == 0){
			throw new EcityException("统计信息outStatistics不能为空!");
		}
		IFeatureClass mainfc = workspace.getFeatureClass(option.mainLayerId);
		IFeatureClass resultfc = workspace.getFeatureClass(option.resultLayerId);
		String mainName = mainfc.getName();
		String resultName = resultfc.getName();
		QueryFilter qfMain = new QueryFilter();
		QueryFilter qfResult = new QueryFilter();
		
		String mainWhere = option.mainWhere==null?"":option.mainWhere;
		String resultWhere = option.resultWhere==null?"":option.resultWhere;
				
		// Each side gets its own geometry, read in that class's SRID with relation 1, and its own
		// where. An empty clause becomes "1=1", and net classes add their own dno.
		if(option.mainGeometry != null && option.mainGeometry.length()>0){
			Geometry g = Geometry.getInstance(option.mainGeometry, mainfc.getSrid());	
			qfMain.setGeometry(g);
			qfMain.setSpatialRel(1);
		}
		qfMain.setWhere(mainWhere);
		String mainWhereClause = mainfc.getWhereByFilter(qfMain);
		if(mainWhereClause == null || mainWhereClause.length() == 0){
			mainWhereClause = "1=1";
		}
		if(mainfc.getFeatureClassType().equalsIgnoreCase("EnumFeatureClassTypeNetGeom")){
			mainWhereClause += " and dno = "+mainfc.getMeta().getDno();
		}
		if(option.resultGeometry != null && option.resultGeometry.length()>0){
			Geometry g = Geometry.getInstance(option.resultGeometry, resultfc.getSrid());
			qfResult.setGeometry(g);
			qfResult.setSpatialRel(1);
		}
		qfResult.setWhere(resultWhere);
		String resultWhereClause = resultfc.getWhereByFilter(qfResult);
		if(resultWhereClause == null || resultWhereClause.length() == 0){
			resultWhereClause = "1=1";
		}
		if(resultfc.getFeatureClassType().equalsIgnoreCase("EnumFeatureClassTypeNetGeom")){
			resultWhereClause += " and dno = "+resultfc.getMeta().getDno();
		}
		// The OID field is prepended when the list does not contain it, and the shape field is
		// removed with a regex; for example, "gid, geom, name" with shape field geom becomes "gid,
		// name". When returnGeometry is set, the geometry is appended as text under the shape
		// field's name.
		String strOutFields = option.mainOutFields == null?"":option.mainOutFields;
		if(strOutFields.length() == 0){
			strOutFields = mainfc.getOIDField();
		}
		if(!strOutFields.toLowerCase().contains(mainfc.getOIDField())){
			strOutFields = mainfc.getOIDField() + ","+ strOutFields;
		}
		if(strOutFields.toLowerCase().contains(mainfc.getShapeField())){
			strOutFields = strOutFields.replaceAll("(,\\s*"+mainfc.getShapeField()+")|("+mainfc.getShapeField()+"\\s*,)", "");
		}
		String fields = strOutFields;
		if(option.returnGeometry){
			fields += "," +mainfc.getShapeAsText(mainfc.getShapeField())+" "+ mainfc.getShapeField();
		}
		
		// base is the relation 1 expression between the result table and the outer row's
		// t1.<shape>. It makes each subquery aggregate only the result features related to that
		// main feature.
		String base = resultfc.getSpatialRelExp(1,"t1." + mainfc.getShapeField());
		try{
			JSONArray arr = new JSONArray(option.outStatistics);
//			[
//			  {statisticType:count,onStatisticField:ImageRank,onStatisticWhere:1=1,outStatisticFieldName:metMount_Count},
//			  {statisticType:sum,onStatisticField:ImageRank,outStatisticFieldName:metMount_Count}
//			 ]
			for(int i = 0; i< arr.length(); i++){
				// Each statistic becomes a correlated subquery column. A count with
				// onStatisticWhere becomes a sum over a CASE of 1 or 0; for example, count with
				// onStatisticWhere d>100 named n gives "(select sum(case when d>100 then 1 else 0
				// end) from <result> where <resultWhere> and <base>) n". Without onStatisticField,
				// the aggregated value is 1.
				JSONObject json = arr.getJSONObject(i);
				String statisticType = json.getString("statisticType");
				String onStatisticField = "1";
				if(json.has("onStatisticField")){
					onStatisticField = json.getString("onStatisticField");
				}
				String onStatisticWhere = "";
				if(json.has("onStatisticWhere")){
					onStatisticWhere = json.getString("onStatisticWhere");
				}
				String outStatisticFieldName = json.getString("outStatisticFieldName");
				if(statisticType.equalsIgnoreCase("count") && onStatisticWhere.length() > 0){
					statisticType = "sum";
					onStatisticField = "1";
				}
				if(onStatisticWhere.length() > 0){
					fields += " , (select "+statisticType+"(case when "+onStatisticWhere+" then "+onStatisticField+" else 0 end) from "+ resultName + " where "+resultWhereClause+" and "+base+") "+outStatisticFieldName;
				}else{
					fields += " , (select "+statisticType+"("+onStatisticField+") from "+ resultName + " where "+resultWhereClause+" and "+base+") "+outStatisticFieldName;
				}
				// Statistic names are appended to strOutFields, so constructQueryResponse lists
				// them as fields even though the class does not have them.
				strOutFields += ","+outStatisticFieldName;
			}
		}catch(Exception e){
			throw new EcityException("统计参数错误"+e.getMessage()+" 传入参数为："+option.outStatistics);
		}
		String sql = "select " + fields + " from " + mainName+" t1 where " + mainWhereClause;
		DataTable table = null;
		// A pageNo above 0 pages through executeSqlForPage; otherwise every row is returned.
		if(option.pageNo > 0){
			table = workspace.getDb().executeSqlForPage(sql, option.pageNo, option.pageSize);
		}else{
			table = workspace.getDb().executeSql(sql);
		}
		List<Feature> features = mainfc.getFeaturesByTable(table, option.returnGeometry);
		return constructQueryResponse(mainfc, strOutFields, option.returnGeometry, features);
	}

	@Override
	public AccidentResponse valveArea(ValveAreaOption option)
			throws EcityException {
		// A new analyser is created on each call, and valveAreaSearch does the work.
		AccidentAnaly accidentaly= new AccidentAnaly(workspace);
		return accidentaly.valveAreaSearch(option);
	}
	
	@Override
	public QueryResponse clip(QueryOption option, String clipGeo)
			throws EcityException {
		// The filter always loads geometry; option.returnGeometry only decides whether it is
		// written out. The response is built without 3D attributes.
		QueryResponse response = new QueryResponse();
		int layerid = option.layerId;
		IFeatureClass fc = workspace.getFeatureClass(layerid);
		QueryFilter qf = buildQueryFilter(fc, option.where, option.inSR, true, 
				option.outFields, option.geometry, option.geometryType, option.objectIds, 
				option.orderByFields, option.pageno, option.pagesize, option.return3D,option.isReturnDistinctValues,option.spatialRel);
		List<Feature> features = fc.clip(qf, clipGeo);
		response = constructQueryResponse(fc,option.outFields,option.returnGeometry,false,features);
		return response;
	}

	@Override
	public IdentifyResponse clips(IdentifyOption option, String clipGeo)throws EcityException {
		// Unlike identify, layers are not grouped by table. Each resolved layer is clipped on its
		// own, with its first matching layerDef, the intersects relation and page 1 of
		// layerPageSize.
		Geometry geometry = null;
		if(option.geometryType != null && option.geometryType.length() >0 && option.geometry != null && option.geometry.length() >0 )
		{
			int geomType = EsriObjectUtil.parseEsriGeometryType(option.geometryType);
			geometry = Geometry.getInstance(option.geometry, geomType,option.sr);
		}
		List<Integer> layerIds = new ArrayList<Integer>();
		int mode = ServerUtil.parseLayers_identify(option.layers, layerIds);
		
		List<LayerExpression> lstLayerExpressions = new ArrayList<LayerExpression>();
		ServerUtil.parseLayerDefs(option.layerDefs, lstLayerExpressions);
		//分裂图层 存数据
		resolveLayerIds(mode,layerIds);
		List<Feature> features = new ArrayList<Feature>();
		for(Integer layerId : layerIds){
			IFeatureClass fc = workspace.getFeatureClass(layerId);
			String layerDef = "";
			for(LayerExpression le : lstLayerExpressions){
				if(le.layerid == layerId){
					layerDef = le.expression;
					break;
				}
			}
			QueryFilter qf = buildQueryFilter(fc, layerDef, option.sr, true, 
					"", option.geometry, option.geometryType, "", 
					"", 1, option.layerPageSize, false, false, "esriSpatialRelIntersects");
			List<Feature> lstLayerFeatures = fc.clip(qf, clipGeo);
			features.addAll(lstLayerFeatures);
		}
		//返回值
		IdentifyResponse response = new IdentifyResponse();
		// Results are described as in identify: the first visible field is the display field, and
		// visible fields plus names found in "gid,dno,guid" are listed, excluding the shape field.
		for(int i=0; i<features.size(); i++){
			Feature ft = features.get(i);
			IFeatureClass fc = ft.getFeatureClass();
			String tableName = fc.getName();
			List<DbMetaField> fields = fc.getFields();
			int geotype = fc.getGeometryType();
			IdentifyResponse.ResultInfo info = new IdentifyResponse.ResultInfo();
			if(fc.getFeatureClassType().equalsIgnoreCase("EnumFeatureClassTypeGeom")){
				info.layerId = workspace.getMetaManager().getDbMeta(fc.getName()).getLayerid();
			}else{
				info.layerId = fc.getMeta().getLayerid();
			}
			info.layerName = tableName;
			
			//赋值
			for(int j = 0; j< fields.size(); j++){
				if(fields.get(j).getVisible() > 0 ){
					info.displayFieldName = fields.get(j).getName();
					info.value = ft.getStringValue(info.displayFieldName) == null?"":ft.getStringValue(info.displayFieldName);
					break;
				}
			}
			for(int j = 0; j< fields.size(); j++){
				String field = fields.get(j).getName();
				if((fields.get(j).getVisible() > 0 || ("gid,dno,guid".indexOf(field.toLowerCase()) >= 0)) && !field.equalsIgnoreCase(fc.getShapeField())){
					String value = ft.getStringValue(field) == null?"":ft.getStringValue(field);
					AttributeValue att = new AttributeValue(field,value);
					info.attributes.add(att);
				}
			}
			if(!option.returnGeometry){
				info.geometry = null;
				info.geometryType = null;
			}else{
				info.geometryType = EsriObjectUtil.toEsriGeometryTypeResponse(geotype);
				info.geometry = ft.getGeometry();
			}
			
			response.results.add(info);
		}
		return response;
	}

	@Override
	public PolymerizationResponse polymerizationAnalysis(int layerId,String where, double disLimit, String groupField,
			Geometry geometry) throws EcityException {
		// Any exception from the analysis, checked or unchecked, is wrapped in EcityException.
		PolymerizationAnalysis polymerizationAnalysis = new PolymerizationAnalysis(workspace);
		PolymerizationResponse response = new PolymerizationResponse();
		try{
			response.results = polymerizationAnalysis.analysis(layerId, where, disLimit, groupField, geometry);
		}catch(Exception e){
			throw new EcityException(e);
		}
		
		return response;
	}
}
