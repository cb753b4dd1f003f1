/*
 * Finds the pipe features crossed by a two-point section line and reports, for each crossing
 * point, the pipe's attributes, diameters, material, ground elevation, burial depth and nearby
 * road name. transect builds the line from a TransectOption and asks the workspace's GIS server
 * for crossing features on the collected net layers. It then passes each feature through the
 * diameter, material and elevation helpers. Elevation and depth come from computeElevationRange,
 * which reads the net's altitude rule JSON and falls back from line fields to line pipe altitudes
 * and then to the line's two topology nodes. All metadata lookups go through the single workspace
 * given to the constructor.
 */
package com.zenbetia.server.analyse;

import com.zenbetia.datasource.ConnectionProperty;
import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.WorkspaceFactory;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.common.DbMetaSet;
import com.zenbetia.define.server.option.TransectOption;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.TransectResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.util.EcityMath;
import com.zenbetia.util.ParseHelp;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class TransectAnaly {
	
	/**
	 * Connection failures are rethrown unchecked with their cause when the workspace cannot be opened.
	 */
	private static IWorkspace createWorkspace(){
		ConnectionProperty cntProp = new ConnectionProperty();
		cntProp.connectionmode="gdb";
		cntProp.dbInfo = new DB_INFO("sql","localhost:1433:czws","sa","<password>",1,1);

		IWorkspace ws=null;
		try {
			ws=WorkspaceFactory.getWorkspace(cntProp);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return ws;
	}
	
	/**
	 * Runs one transect over the segment set below against the connection from createWorkspace,
	 * and prints the net name of the first result or "no result" when transect returns null.
	 */
	public static void main(String[] args) {
 		//设置属性参数
		TransectOption opt = new TransectOption();
		opt.x0 = 498261.333;
		opt.y0 = 3519093.953;
		opt.x1 = 498262.788;
		opt.y1 = 3519096.202;
		
		IWorkspace ws=createWorkspace();
		TransectAnaly analyse=new TransectAnaly(ws);
		try {
			TransectResponse response = analyse.transect(opt);
			if (response == null) {
				System.out.println("no result");
				return;
			}
			response.results.size();
			System.out.println(response.results.get(0).netName);
			} catch (EcityException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Supplies the GIS server, feature classes, metadata and net managers, so every lookup in this
	 * class depends on the constructor having set it.
	 */
	private IWorkspace workspace=null;
	
	public TransectAnaly(IWorkspace ws){
		workspace=ws;
	}

	/**
	 * Returns null when identify finds no feature; otherwise the response holds one ResultInfo per
	 * intersection of each feature with the section line. A failure while handling one feature is
	 * caught for that feature alone: the feature adds no further results and the loop moves on to
	 * the next one.
	 */
	public TransectResponse transect(TransectOption option) throws com.zenbetia.exception.EcityException{
		double x0 = option.x0;
		double y0 = option.y0;
		double x1 = option.x1;
		double y1 = option.y1;
		//转线
		Polyline line = new Polyline();
		Point p0 = new Point();
		p0.setX(x0);
		p0.setY(y0);
		
		Point p1 = new Point();
		p1.setX(x1);
		p1.setY(y1);
		
		// The section line is a single path holding exactly the two option points, start first.
		List<Path> paths = new ArrayList<Path>();
		Path pth = new Path();
		List<Point> pts =new ArrayList<Point>();
		pts.add(p0);
		pts.add(p1);
		pth.setPointArray(pts);
		paths.add(pth);
		line.setPaths(paths);
		
		Polyline lineGeo = line;
		List<Integer> netLayerIds= collectNetLayerIds();
		// Identify is limited to the net layer ids gathered from metadata; a null or empty result
		// ends the analysis with null rather than an empty response.
		List<Feature> features=workspace.getGisServer().identify(2,netLayerIds, lineGeo, new ArrayList<>());
		if(features==null || features.size()==0)
			return null;
		
		String strStreetName = "";
		// The road name comes first from the first feature, within one page of ten, on the
		// ROADLINE layer that matches the section line; when no such layer exists, the -1 skips
		// this query and the name is sought in attributes below.
		int nRoadLyrId=findRoadLineLayerId();
		if(nRoadLyrId>=0){
			IFeatureClass ft_class=workspace.getFeatureClass(nRoadLyrId);
			QueryFilter qf=new QueryFilter();
			qf.setGeometry(lineGeo);
			qf.setSpatialRel(1);
			qf.setOutFields("ROAD_NAME");
			qf.setReturnGeometry(false);
			qf.setPageno(1);
			qf.setPagesize(10);
			List<Feature> roadfeatures=ft_class.search(qf);
			if(roadfeatures.size()>0){
				strStreetName = roadfeatures.get(0).getStringValue("ROAD_NAME");
			}
		} 

		TransectResponse response=new TransectResponse();
		//object,分析对象
		for (int  i = 0; i <  features.size(); i++){
			try{
				Feature f=features.get(i);
				IFeatureClass fClass=f.getFeatureClass();
				DbMetaNetFeature meta=fClass.getMeta();
				List<DbMetaField> listMetaField=meta.getListField();
				// Both the code and the altitude-rule metadata are found by comparing metadata
				// layer names with this feature's net name, ignoring case.
				String code = getLayerCode(meta.getNetName());
				DbMetaInfo dbMeta = findMetaByLayerName(meta.getNetName());
				int layerId = meta.getLayerid();
				Polyline linestr = (Polyline)f.getGeometry();
				int nObjectID = f.getIntValue(fClass.getOIDField());		
				//object,属性信息
				List<AttributeValue> attributes=new ArrayList<AttributeValue>();
				for (int  j = 0; j <  listMetaField.size(); j++){
					String strField=listMetaField.get(j).getName();
					String strValue = f.getStringValue(strField);
					attributes.add(new AttributeValue(strField,strValue));
					// While no road name is known, a field whose name contains 道路 (road), 路名 (road
					// name), 位置 (location) or 地址 (address) supplies it; strStreetName lives
					// outside the feature loop, so a name found on one feature is reused for all
					// later ones.
					if( "".equals(strStreetName) ){
						if(strField.indexOf("道路")!=-1 || strField.indexOf("路名")!=-1)
							strStreetName = strValue;
						else if (strField.indexOf("位置")!=-1)
							strStreetName = strValue;
						else if (strField.indexOf("地址")!=-1)
							strStreetName = strValue;
					}
				}
				//object,获取管径材料
				double[] arrDiameters = parseDiameterRule(fClass,f,dbMeta.getAltRule());
				double diameter1 = arrDiameters[0];
				double diameter2 = 0;
				if (arrDiameters.length == 2)
					diameter2 = arrDiameters[1];
				String material=getMaterial(fClass,f);
				//object,创建分析结果集
				List<Point> intersects = EcityMath.getIntersection(linestr.getPoints(),lineGeo.getPoints());
				Point p_beginOfline = linestr.getPoints().get(0);
				Point p_endOfline = linestr.getPoints().get(linestr.getPoints().size()-1);
				for (int  j = 0; j <  intersects.size(); j++){
					Point pt_intersect = intersects.get(j);
					//计算埋深
					double groundAtPoint[] = new double[1];
					double depthAtPoint[] = new double[1];
					// Returns ground at start, ground at end, depth at start and depth at end, in
					// that order, for the whole pipe; the result does not depend on the
					// intersection point.
					Double retA[] = computeElevationRange(fClass, f, dbMeta.getAltRule());
					double groundAtStart = retA[0];
					double groundAtEnd = retA[1];
					double depthAtStart = retA[2];
					double depthAtEnd = retA[3];
					// Ground is interpolated linearly on x alone between the pipe's first and last
					// points, e.g. pipe x from 100 to 110, crossing at x 104, ground 5.0 to 7.0
					// gives 5.0 + 0.4 * 2.0 = 5.8; a pipe with equal end x takes the start value,
					// avoiding division by zero.
					if (p_endOfline.getX() - p_beginOfline.getX() == 0)
						groundAtPoint[0] = groundAtStart;
					else
						groundAtPoint[0] = groundAtStart +       (pt_intersect.getX() - p_beginOfline.getX()) / (p_endOfline.getX() - p_beginOfline.getX()) * (groundAtEnd - groundAtStart);
					// Depth uses the same x ratio, but also takes the start value directly when
					// start and end depth are equal, which is what the interpolation would give
					// anyway.
					if ((p_endOfline.getX() - p_beginOfline.getX()) * (depthAtEnd - depthAtStart) == 0)
						depthAtPoint[0] = depthAtStart;
					else
						depthAtPoint[0] = depthAtStart +(pt_intersect.getX() - p_beginOfline.getX()) / (p_endOfline.getX() - p_beginOfline.getX()) * (depthAtEnd - depthAtStart);
					TransectResponse.ResultInfo result=new TransectResponse.ResultInfo();
					result.layerName=meta.getLayername();
					result.layerId=layerId;
					// netName is the description of the metadata entry found by net name, not the
					// net name itself.
					result.netName=workspace.getMetaManager().getDbMeta(meta.getNetName()).getDescripe();
					result.code=code;
					result.geometry=linestr;
					result.attributes=attributes;
					result.x=pt_intersect.getX();
					result.y=pt_intersect.getY();
					result.depth=depthAtPoint[0];
					result.diam0=diameter1;
					result.diam1=diameter2;
					result.material=material;
					result.groundEleva=groundAtPoint[0];
					result.roadName=strStreetName;	
					response.results.add(result);
				}				
			} catch (Exception e) {
				e.printStackTrace();
				// Only the latest failure's message survives, and results already added for
				// earlier features stay in the response.
				response.errmsg=e.getMessage();
			}
		}	
		return response;
	}
	
	/**
	 * Reads the field mapped to the 管材 (pipe material) property; the exception raised for a
	 * missing mapping is caught just below, so a missing field, a failed lookup or an empty field
	 * name all yield an empty string instead of an error.
	 */
	private static String getMaterial(IFeatureClass ft_class, Feature f) throws EcityException
	{
		String fieldName=null;
		try{
			String strField="管材";
			DbMetaField field=ft_class.getFieldByProp(strField);
			if(field==null){
				throw new EcityException("the "+strField+" is not exist!");
			}
			fieldName=field.getName();		
		}catch(Exception ex){
			ex.printStackTrace();	
		}
		if(fieldName==null || fieldName.isEmpty()){
			return "";
		}
		return f.getStringValue(fieldName);
	}	
	
	/**
	 * Returns the first metadata entry whose layer name equals the argument ignoring case, or null
	 * when none does.
	 */
	private DbMetaInfo findMetaByLayerName(String layerName){
		DbMetaSet metaSet= workspace.getMetaManager().getMetas();
		for(int i=0;i<metaSet.getListDbMetaInfo().size();i++){
			if(metaSet.getListDbMetaInfo().get(i).getLayername().equalsIgnoreCase(layerName)){
				return metaSet.getListDbMetaInfo().get(i);
			}
		}
		return null;
	}

	
	/**
	 * Unlike findMetaByLayerName this loop does not stop at a match, so with duplicate layer names
	 * the last entry's code is returned; no match gives an empty string.
	 */
	private String getLayerCode(String layerName){
		DbMetaSet metaSet= workspace.getMetaManager().getMetas();
		String code = "";
		for(int i=0;i<metaSet.getListDbMetaInfo().size();i++){
			if(metaSet.getListDbMetaInfo().get(i).getLayername().equalsIgnoreCase(layerName)){
				code = metaSet.getListDbMetaInfo().get(i).getCode();
			}
		}
		return code;
	}
	/**
	 * Returns the layer id of the last metadata entry whose code is ROADLINE ignoring case, or -1
	 * when none exists, which transect treats as having no road layer.
	 */
	private int findRoadLineLayerId(){
		int nResult = -1;
		DbMetaSet metaSet= workspace.getMetaManager().getMetas();
		for(int i=0;i<metaSet.getListDbMetaInfo().size();i++){
			if(metaSet.getListDbMetaInfo().get(i).getCode().equalsIgnoreCase("ROADLINE")){
				nResult = metaSet.getListDbMetaInfo().get(i).getLayerid();
			}
		}
		return nResult;
	}
	
	/**
	 * Gathers the layer id of every net entry with geo type 0 across all metadata entries, in
	 * metadata order; these are the only layers that identify searches.
	 */
	private List<Integer> collectNetLayerIds(){
		List<Integer> netLayerIds =new ArrayList<Integer>();
		DbMetaSet metaSet= workspace.getMetaManager().getMetas();
		for(int i=0;i<metaSet.getListDbMetaInfo().size();i++){
			List<DbMetaNetFeature> netMetaToplogy= metaSet.getListDbMetaInfo().get(i).getNet();
			for(int j=0;j<netMetaToplogy.size();j++){
				if(netMetaToplogy.get(j).getGeo_type()==0){
					netLayerIds.add(netMetaToplogy.get(j).getLayerid());
				}
			}
		}
		return netLayerIds;		
	}
	
	/**
	 * Throws when the net has no altitude rule or an empty line rule list; otherwise the diameter
	 * field named in the first line rule, regardless of classField, is parsed by ParseHelp.
	 */
	private static double[] parseDiameterRule(IFeatureClass ft_class,Feature feat,JSONObject AltRule)
	throws com.zenbetia.exception.EcityException, JSONException{ 
		if(AltRule==null){
			throw new com.zenbetia.exception.EcityException("网:"+ft_class.getMeta().getNetName()+"请配置高程规则");
		}
		JSONArray lineAltArr=AltRule.getJSONArray("line");
		if(lineAltArr.length()==0){
			throw new com.zenbetia.exception.EcityException("网:"+ft_class.getMeta().getNetName()+"请配置高程规则");
		}
		JSONObject altObj=lineAltArr.getJSONObject(0);
		String diameterRule=altObj.getString("diameter");
		return getDiameter(feat,diameterRule);
	}
	
	/**
	 * Same parse as the field-name overload, but reads the attribute at a position in the
	 * feature's attribute row.
	 */
	public static double[] getDiameter(Feature feat,int fieldIndex)
	throws EcityException {
		return ParseHelp.parseDiameter(feat.getAttribute().getString(fieldIndex));
	}

	//获得管径
	public static double[] getDiameter(Feature feat,String fieldName)
	throws EcityException {
		return ParseHelp.parseDiameter(feat.getStringValue(fieldName));
	}
	
	/**
	 * Works out ground elevation and depth at both ends of a line feature from its altitude rule
	 * and returns them as groundStart, groundEnd, depthStart, depthEnd; line fields are tried
	 * first, then line pipe altitudes, then the two topology nodes.
	 */
	private Double[] computeElevationRange(IFeatureClass ft_class, Feature feat, JSONObject AltRule)
	throws com.zenbetia.exception.EcityException, JSONException{
		if(AltRule==null){
			throw new com.zenbetia.exception.EcityException("网:"+ft_class.getMeta().getNetName()+"请配置高程规则");
		}
		JSONArray lineAltArr=AltRule.getJSONArray("line");
		JSONArray pointAltArr=AltRule.getJSONArray("point");
		if(lineAltArr.length()==0 && pointAltArr.length()==0){
			throw new com.zenbetia.exception.EcityException("网:"+ft_class.getMeta().getNetName()+"请配置高程规则");
		}
		double diameter1,diameter2;
		double[] arrDiameters=parseDiameterRule(ft_class, feat, AltRule);
		diameter1=arrDiameters[0];
		if(arrDiameters.length==1){
			diameter2=diameter1;
		}else{
			diameter2=arrDiameters[1];
		}
		double beginystart = 0;
		double beginyend = 0;
		double beginzstart = 0;
		double beginzend = 0;
		boolean isSearchEleRange = false;
		
		//先从干线上查找高程
		String strFieldValue="";
		JSONObject jLineAlt=null;
		// When the first line rule names a classField, the feature's value in that field selects
		// the first rule whose fieldValue matches ignoring case; with an empty classField the
		// first rule applies to every feature.
		JSONObject jAltObj=lineAltArr.getJSONObject(0);
		String attrFieldName=jAltObj.getString("classField");
		if(attrFieldName.length()>0){
			strFieldValue=feat.getStringValue(attrFieldName);
			for(int i=0;i<lineAltArr.length();i++){
				jAltObj=lineAltArr.getJSONObject(i);
				String itemValue=jAltObj.getString("fieldValue");
				if(strFieldValue!=null && strFieldValue.equalsIgnoreCase(itemValue)){
					jLineAlt=jAltObj;
					break;
				}
			}
		}else{
			jLineAlt=jAltObj;
		}
		if(jLineAlt==null){
			throw new com.zenbetia.exception.EcityException(
					"值:"+strFieldValue+" 在高程规则里面没有找到!");
		}
		
		String depthType=jLineAlt.getString("depthType");
		String f_beginDepth=jLineAlt.getString("startDepth");
		String f_endDepth=jLineAlt.getString("endDepth");
		String f_beginGround=jLineAlt.getString("startGroundAlt");
		String f_endGround=jLineAlt.getString("endGroundAlt");

		String pipeAltType=jLineAlt.getString("pipeAltType");
		String f_beginSurface=jLineAlt.getString("startPipeAlt");
		String f_endSurface=jLineAlt.getString("endPipeAlt");
		
		boolean hasDepth=false;
		boolean hasGround=false;
		// Depth counts as present only when both end values parse; a bottom depth type becomes a
		// top depth by subtracting diameter2 / 1000, e.g. diameter 300 and bottom depth 1.5 give
		// 1.2.
		if(depthType.length()>0 && f_beginDepth.length()>0 && f_endDepth.length()>0){
			// An unreadable value leaves hasDepth unset, so the node values are used instead.
			try{
				beginystart = feat.getDoubleValue(f_beginDepth);
				beginyend = feat.getDoubleValue(f_endDepth);
				hasDepth=true;
			}catch(Exception ex){
				beginystart = 0;
				beginyend = 0;
			}
			if(hasDepth && depthType.equalsIgnoreCase("bottom")){
				beginystart -= (diameter2 / 1000);
				beginyend -= (diameter2 / 1000);
			}
		}
		// hasGround is set before parsing, so an unreadable ground value still counts as present
		// with the 0 defaults.
		if(f_beginGround.length()>0 && f_endGround.length()>0){
			hasGround=true;
			try{
				beginzstart = feat.getDoubleValue(f_beginGround);
				beginzend = feat.getDoubleValue(f_endGround);
			}catch(Exception ex){
				
			}
		}
		// When both depth and ground are read from the line itself, nothing else is consulted.
		if(hasDepth && hasGround){
			Double[] rtn=new Double[4];
			rtn[0]=beginzstart;
			rtn[1]=beginzend;
			rtn[2]=beginystart;
			rtn[3]=beginyend;	
			return rtn;
		}
		double beginzstart_surface=0;
		double beginzend_surface=0;
		// Line pipe altitude fills whichever of depth or ground is missing, as ground = pipe
		// altitude + depth or depth = ground - pipe altitude; a bottom altitude is first raised by
		// diameter2 / 1000 to the pipe top.
		if(pipeAltType.length()>0 && f_beginSurface.length()>0 && f_endSurface.length()>0){
			try{
				beginzstart_surface = feat.getDoubleValue(f_beginSurface);
				beginzend_surface = feat.getDoubleValue(f_endSurface);
			}catch(Exception ex){
				
			}
			if(pipeAltType.equalsIgnoreCase("bottom")){
				beginzstart_surface += (diameter2 / 1000);
				beginzend_surface += (diameter2 / 1000);
			}
			if(hasDepth && !hasGround){
				beginzstart=beginzstart_surface+beginystart;
				beginzend=beginzend_surface+beginyend;
				Double[] rtn=new Double[4];
				rtn[0]=beginzstart;
				rtn[1]=beginzend;
				rtn[2]=beginystart;
				rtn[3]=beginyend;	
				return rtn;
			}else if(!hasDepth && hasGround){
				beginystart=beginzstart-beginzstart_surface;
				beginyend=beginzend-beginzend_surface;
				Double[] rtn=new Double[4];
				rtn[0]=beginzstart;
				rtn[1]=beginzend;
				rtn[2]=beginystart;
				rtn[3]=beginyend;	
				return rtn;
			}
			// Reached when line pipe altitudes are configured but depth and ground are both
			// missing; the node steps below may then fall back to these line altitudes.
			isSearchEleRange=true;
		}
		//从点上查找高程
		DbMetaNetFeature curMetaNetLink=ft_class.getMeta();
		String nodeNetName=curMetaNetLink.getNetName();
		// The first two nodes returned for the line are taken as its start and end; fewer than two
		// is reported as a topology error naming the feature's OID.
		List<Feature> linkNodes=workspace.getNetManager(nodeNetName).getPointByLine(curMetaNetLink.getDno(), feat.getOID(), false);
		if (linkNodes.size()<2){
			throw new com.zenbetia.exception.EcityException("line's topo is error:"+feat.getOID());
		}
		Feature beginOfLine=linkNodes.get(0);
		Feature endOfLine=linkNodes.get(1);
		String beginattrFieldName="";
		String beginstrValue="";
		String endstrValue="";
		JSONObject jBeginAlt=null;
		JSONObject jEndAlt=null;
		// Point rules are chosen like line rules, except that the scan does not stop, so the last
		// matching rule wins for each end; an empty classField applies the first point rule to
		// both ends.
		jAltObj=pointAltArr.getJSONObject(0);
		beginattrFieldName=jAltObj.getString("classField");
		if( beginattrFieldName.length()>0)
        {
            beginstrValue=beginOfLine.getStringValue(beginattrFieldName);
            endstrValue=endOfLine.getStringValue(beginattrFieldName);
            
            for(int i=0;i<pointAltArr.length();i++){
				jAltObj=pointAltArr.getJSONObject(i);
				String itemValue=jAltObj.getString("fieldValue");
				if(beginstrValue!=null && beginstrValue.equalsIgnoreCase(itemValue)){
					jBeginAlt=jAltObj;
				}
				if(endstrValue!=null && endstrValue.equalsIgnoreCase(itemValue)){
					jEndAlt=jAltObj;
				}
        	}
        }else{
        	jBeginAlt=jAltObj;
        	jEndAlt=jAltObj;
        }
		if(jBeginAlt==null || jEndAlt==null){
			throw new com.zenbetia.exception.EcityException(
					"值:"+(jBeginAlt==null ? beginstrValue : endstrValue)+" 在高程规则里面没有找到!");
		}
		
		//起点
		String depthType_point=jBeginAlt.getString("depthType");
		String depthField_point=jBeginAlt.getString("depth");
		String f_beginGround_point=jBeginAlt.getString("groundAlt");
		String f_beginPipeAltType_point=jBeginAlt.getString("pipeAltType");
		String f_beginPipe_point=jBeginAlt.getString("alt");
		
		// Start-node values are used only for what the line did not supply; each flag becomes true
		// once a node field is configured, even if reading it fails and the value stays 0.
		boolean bHasBeginAltRange = hasDepth;
		boolean bHasGround_BeginOfLine=hasGround;	
		if(!hasDepth && depthType_point.length()>0 && depthField_point.length()>0){
			try{
				beginystart = beginOfLine.getDoubleValue(depthField_point);
			}catch(Exception ex){
				
			}
			if (depthType_point.equalsIgnoreCase("bottom")){
				beginystart -= (diameter2 / 1000);
			}
			bHasBeginAltRange = true;
		}
		if(!hasGround && f_beginGround_point.length()>0){
			try{
				beginzstart = beginOfLine.getDoubleValue(f_beginGround_point);
			}catch(Exception ex){
				
			}
			bHasGround_BeginOfLine = true;
		}
		//起点埋深或地面高程缺失时，用点上的管高程推算；没有则用干线上的管高程推算
		if ((!bHasBeginAltRange) || (!bHasGround_BeginOfLine))
		{
			if (f_beginPipeAltType_point.length()>0 && f_beginPipe_point.length()>0)
			{
				double beginNodePipeAlt = 0;
				try{
					beginNodePipeAlt = beginOfLine.getDoubleValue(f_beginPipe_point);
				}catch(Exception ex){
					
				}
				if (f_beginPipeAltType_point.equalsIgnoreCase("bottom"))
				{
					beginNodePipeAlt+= (diameter2 / 1000);
				}				
				// Example: node ground 10.0, node pipe altitude 8.5 of type bottom and diameter2
				// 300 give an altitude of 8.8 and a depth of 10.0 - 8.8 = 1.2.
				if (!bHasBeginAltRange)
				{
					beginystart = beginzstart - beginNodePipeAlt;
				}
				else
				{
					beginzstart = beginNodePipeAlt + beginystart;
				}
			}
			else if (isSearchEleRange)
			{
				if (!bHasBeginAltRange)
				{
					beginystart = beginzstart - beginzstart_surface;
				}
				else
				{
					beginzstart = beginzstart_surface + beginystart;
				}
			}
		}

		//终点
		depthType_point=jEndAlt.getString("depthType");
		depthField_point=jEndAlt.getString("depth");
		f_beginGround_point=jEndAlt.getString("groundAlt");
		f_beginPipeAltType_point=jEndAlt.getString("pipeAltType");
		f_beginPipe_point=jEndAlt.getString("alt");

		boolean bHasEndAltRange=hasDepth;
		boolean bHasGround_EndOfLine = hasGround;
		if(!hasDepth && depthType_point.length()>0 && depthField_point.length()>0){
			try{
				beginyend = endOfLine.getDoubleValue(depthField_point);
			}catch(Exception ex){
				
			}
			if (depthType_point.equalsIgnoreCase("bottom")){
				beginyend -= (diameter2 / 1000);
			}
			bHasEndAltRange = true;
		}
		if(!hasGround && f_beginGround_point.length()>0){
			try{
				beginzend = endOfLine.getDoubleValue(f_beginGround_point);
			}catch(Exception ex){
				
			}
			bHasGround_EndOfLine = true;
		}
		//终点埋深或地面高程缺失时，用点上的管高程推算；没有则用干线上的管高程推算
		if ((!bHasEndAltRange) || (!bHasGround_EndOfLine))
		{
			if ((f_beginPipeAltType_point.length()>0) && (f_beginPipe_point.length()>0))
			{
				double endNodePipeAlt = 0;
				try{
					endNodePipeAlt  = endOfLine.getDoubleValue(f_beginPipe_point);
				}catch(Exception ex){
					
				}
				if (f_beginPipeAltType_point.equalsIgnoreCase("bottom"))
				{
					endNodePipeAlt+= (diameter2 / 1000);
				}			
				if (!bHasEndAltRange)
				{
					beginyend = beginzend - endNodePipeAlt;
				}
				else
				{
					beginzend = endNodePipeAlt + beginyend;
				}
			}
			else if (isSearchEleRange)
			{
				if (!bHasEndAltRange)
				{
					beginyend = beginzend - beginzend_surface;
				}
				else
				{
					beginzend = beginzend_surface + beginyend;
				}
			}
		}
		// Same order as the early returns, which transect reads as ground start, ground end, depth
		// start, depth end.
		Double[] rtn=new Double[4];
		rtn[0]=beginzstart;
		rtn[1]=beginzend;
		rtn[2]=beginystart;
		rtn[3]=beginyend;	
		return rtn;
	}

}
