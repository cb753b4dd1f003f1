/*
 * Edits and queries a pipe network kept in two tables: a node table (layer name plus _nod) and a
 * segment table (layer name plus _lin), where each segment points at its end nodes through stnod
 * and ednod. Editing methods open a workspace edit and change features through the feature class
 * chosen by dno. They recompute derived values such as segment length (setFeatureGChang, fed by
 * getGroundAltAndTopDeep) and node angle (computeNodeAngle), end the edit or roll it back on
 * failure, and then run the attribute rules. Topology lookups ask NetTopoCache when caching is
 * requested and the network is cached, and otherwise query the tables in SQL. A second group
 * archives segments and nodes into the _old tables and restores them, with ogid linking a row to
 * its source gid; updatePipeLength and updateAllNodAngle recompute lengths and angles for the
 * whole network.
 */
package com.zenbetia.network;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.AltRule;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.common.DbMetaSet;
import com.zenbetia.define.common.NodeAltRule;
import com.zenbetia.define.enums.EnumAltMode;
import com.zenbetia.define.enums.EnumAltRuleMode;
import com.zenbetia.define.enums.EnumDbType;
import com.zenbetia.define.enums.EnumGeometryFormat;
import com.zenbetia.define.enums.EnumPointDeleteMode;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.FeatureClass;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.geometry.reader.IGeometryReader;
import com.zenbetia.server.ruleManager.AttrRuleManager;
import com.zenbetia.util.EcityMath;
import com.zenbetia.util.ParseHelp;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 *    用于处理管网数据
 */
public class NetManager implements INetManager {
	/**
	 * 数据库连接对象
	 */
	protected IECityDb objDb = null;
	/**
	 * 网元信息定义
	 */
	protected DbMetaInfo meta = null;
	/**
	 * 业务空间
	 */
	protected IWorkspace workspace = null;
	
	/**
	 * 点表名称
	 */
	
	protected String tableNameNod = "";
	/**
	 * 管线表名称
	 */
	
	protected String tableNameLin = "";
	/**
	 * 老点数据
	 */
	protected String tableNameNodOld = "";
	/**
	 * 老管段数据
	 */
	protected String tableNameLinOld = "";
	
	
	/**
	 * 属性（业务逻辑）规则
	 */
	protected AttrRuleManager attrRule = null;
	
	/**
	 * 初始化Manager
	 */
	public NetManager(IWorkspace workspace , DbMetaInfo meta , IECityDb objDb){
		// Derives all four table names from the one layer name, so live and archive tables share a
		// prefix; for example a layer named gas gives gas_nod, gas_lin, gas_nod_old and
		// gas_lin_old.
		this.meta = meta;
		this.objDb = objDb;
		this.workspace = workspace;
		this.tableNameNod = meta.getLayername()+"_nod";		
		this.tableNameLin = meta.getLayername()+"_lin"; 
		this.tableNameNodOld = meta.getLayername()+"_nod_old";		
		this.tableNameLinOld = meta.getLayername()+"_lin_old"; 
		// The rule manager is bound to this workspace and network definition and is invoked
		// through ruleManager after edits.
		attrRule = new AttrRuleManager(workspace,meta);
	}
	
	
	/**
	 * Adds a segment between two existing nodes, each given as a dno and gid pair. The node ids
	 * are written into stnod and ednod before append, so the stored row is linked to both ends.
	 * Failures in the length and angle steps are only printed, so the segment is still saved
	 * without them; any other failure rolls the edit back and is rethrown wrapped.
	 */
	@Override
	public long appendLine(int dno , Feature feature , int sdno , long snod , int edno , long enod) throws EcityException {
		this.workspace.startEdit();

		try {
			
			IFeatureClass featureClass = getNetFeatureClass(dno);
			feature.setValue("stnod", snod);
			feature.setValue("ednod", enod);
			try{
			// Length is computed before append because it needs the feature's geometry plus the
			// altitude data of both end nodes.
			setFeatureGChang(feature,sdno,snod,edno,enod);
			}
			catch(Exception e)
			{
				System.out.println("设置管长失败:"+e.getMessage());
			}
			long gid = featureClass.append(feature);

			

			try{
			// Both end nodes are re-angled after the append, because updateNodAngle reads the
			// connected segments from the table and must see the new one.
			updateNodAngle(sdno,snod);
			updateNodAngle(edno, enod);
			}
			catch(Exception e)
			{
				System.out.println("设置角度失败:"+e.getMessage());
			}
			
			this.workspace.endEdit();
			// Attribute rules run only after the edit has ended.
			ruleManager(dno,gid);
			return gid;
		} catch (Exception e) {
			this.workspace.rollbackEdit();
			throw new EcityException(e);
		}
	}
	

	/**
	 * Appends a node without opening an edit and without touching any segment, then runs the
	 * attribute rules for the new gid.
	 */
	@Override
	public long appendPoint(int dno, Feature feature) throws EcityException {
		IFeatureClass featureClass = getNetFeatureClass(dno);
		long gid = featureClass.append(feature);
		ruleManager(dno,gid);
		return gid;
	}
	
	/**
	 * 删除点
	 *   点连接两条管线且 mode 为 EnumPointDeleteModeConnectLine 时，将两条管线合并为一条
	 *   否则删除其关联的管段
	 */
	@Override
	public void deletePoint(int dno, long gid,int mode) throws EcityException {
		
		this.workspace.startEdit();
		try {
		IFeatureClass featureClass = getNetFeatureClass(dno);
		List<Long> linIdLst = new ArrayList<Long>();
		List<Integer> linDnoLst = new ArrayList<Integer>();
	
		  // A direct database query (cache false) is used so the result reflects current rows;
		  // linIdLst and linDnoLst are filled pairwise, index by index.
		  this.getLineIdByPoint(dno, gid, linIdLst, linDnoLst, false);
		  
		  // Merging is attempted only when exactly two segments meet at the node; with any other
		  // count each segment is removed with deleteLine mode 0, which leaves the segments' far
		  // end nodes in place.
		  if(linIdLst.size() == 2) {//需要修改线的节点
			  if(mode==EnumPointDeleteMode.EnumPointDeleteModeConnectLine) {
				  IFeatureClass lin1Class = getNetFeatureClass(linDnoLst.get(0));
				  IFeatureClass lin2Class = getNetFeatureClass(linDnoLst.get(1));
				  Feature lin1= lin1Class.getFeature(linIdLst.get(0), true);
				  Feature lin2= lin2Class.getFeature(linIdLst.get(1), true);
				  
				 
				  long lin1Snd = lin1.getLongValue("stnod");  
				  long lin2Snd = lin2.getLongValue("stnod");  
				  Polyline lin1PLj = (Polyline) lin1.getGeometry();
				  Polyline lin2PLj = (Polyline) lin2.getGeometry();
				  List<Point> lin1PLst = lin1PLj.getPaths().get(0).getPointArray();
				  List<Point> lin2PLst = lin2PLj.getPaths().get(0).getPointArray();
				  
				  long snod,ednod;
				  List<Point> pointList = new ArrayList<Point>();
				  // The four branches orient the merged vertex list so it runs from the surviving
				  // start node to the surviving end node, keeping the shared vertex once.
				  if(lin1Snd==gid){//lin1的起点是要删除的点
					  // Both segments start at the node: lin1 is reversed so the merge begins at
					  // lin1's end node, then lin2 follows without its first vertex.
					  if(lin2Snd==gid){
						  //lin2的起点是要删除的点
						  snod =  lin1.getLongValue("ednod");
						  ednod =  lin2.getLongValue("ednod");	
						 
						  for(int k=lin1PLst.size()-1;k>=0;k--)
							  pointList.add(lin1PLst.get(k));
						  pointList.addAll(lin2PLst.subList(1, lin2PLst.size()));
				  }else{
					  //lin2的终点是要删除的点
					  snod =  lin2Snd;
					  ednod =  lin1.getLongValue("ednod");
					  //合并管线是反的
					  pointList.addAll(lin2PLst);
					  pointList.addAll(lin1PLst.subList(1, lin1PLst.size()));
				  }
				  }else{//lin1的终点是要删除的点
					  // lin1 ends and lin2 starts at the node. Example: lin1 A to P with vertices
					  // [a,p] and lin2 P to B with [p,b] give stnod A, ednod B and vertices
					  // [a,p,b].
					  if(lin2Snd==gid){
						  //lin2的起点是要删除的点
						  snod =  lin1Snd;
						  ednod =  lin2.getLongValue("ednod");
						  pointList.addAll(lin1PLst);
						  pointList.addAll(lin2PLst.subList(1, lin2PLst.size()));
					  }else{
						  //lin2的终点是要删除的点
						  snod =  lin1Snd;
						  ednod =  lin2Snd;	
						  
						  pointList.addAll(lin1PLst);
						  for(int k=lin2PLst.size()-2;k>=0;k--)
							  pointList.add(lin2PLst.get(k));
					  }
				  }
				  
				  // The merged geometry and new end nodes are written into lin2, which keeps its
				  // own gid and attributes; lin1 is then deleted. The length is recomputed from
				  // the new end nodes, whose dno values are looked up by id.
				  lin2PLst = pointList;
				  lin2PLj.getPaths().get(0).setPointArray(lin2PLst);
				  lin2.setGeometry(lin2PLj);
				  lin2.setValue("stnod", snod);
				  lin2.setValue("ednod", ednod);
				  setFeatureGChang(lin2,getPointDnoById(snod),snod,getPointDnoById(ednod),ednod);
				  lin2Class.update(linIdLst.get(1), lin2);
				  lin1Class.delete(linIdLst.get(0));
			  }else{
				  //删除其关联的管段
				  for(int i=0;i<linIdLst.size();i++){
						deleteLine(linDnoLst.get(i),linIdLst.get(i),1);
					}
			  }
		  }else{
				//删除其关联的管段
				for(int i=0;i<linIdLst.size();i++){
					deleteLine(linDnoLst.get(i),linIdLst.get(i),0);
				}
			}

		// The node itself is removed last, after its segments were merged or deleted.
		featureClass.delete(gid);
		this.workspace.endEdit();
		} catch (Exception e) {
			System.out.println(e.getCause() + ":" + e.getMessage());
			this.workspace.rollbackEdit();
			throw new EcityException(e);
		}
		
	}

	/**
	 * Accepts new geometry for a segment only when both endpoints stay within 0.01 of the stored
	 * ones in x and y, so interior vertices can move while the segment stays attached to its
	 * nodes. Example: a stored start (100.000, 50.000) and a new start (100.005, 50.000) pass,
	 * while a shift of 0.02 throws. Only the first path of each polyline is compared, and only
	 * geometry is written.
	 */
	@Override
	public void moveLine(int dno, long gid, Feature feature) throws EcityException {
		IFeatureClass featureClass = getNetFeatureClass(dno);
		//起始点坐标
		Polyline lineNew = (Polyline) feature.getGeometry();
		Polyline line = (Polyline) featureClass.getFeature(gid, true).getGeometry();
		List<Point> lineNewPoints = lineNew.getPaths().get(0).getPointArray();
		List<Point> linePoints = line.getPaths().get(0).getPointArray();
		
		Point lineSnd = lineNewPoints.get(0);
		Point lineEnd = lineNewPoints.get(lineNewPoints.size()-1);
		Point linePSnd = linePoints.get(0);
		Point linePEnd = linePoints.get(linePoints.size()-1);
		
		if(Math.abs(lineSnd.getX()- linePSnd.getX())<0.01&&Math.abs(lineSnd.getY()- linePSnd.getY())<0.01&&
				Math.abs(lineEnd.getX()- linePEnd.getX())<0.01&&Math.abs(lineEnd.getY()- linePEnd.getY())<0.01){
			featureClass.updateGeometry(gid, feature);
		}else{
			throw new EcityException("移动线时不能修改端点的坐标");
		}
		
		
	}
	/**
	 * 移动点，mode为1时同时修改关联线的端点并重新计算点的角度
	 * @param dno
	 * @param gid
	 * @param feature
	 * @param mode
	 */
	@Override
	public void movePoint(int dno, long gid, Feature feature,int mode) throws EcityException {
		IFeatureClass featureClass = getNetFeatureClass(dno);
		// NodeData gathers the connected segments with their edited geometry so computeNodeAngle
		// can derive the node angle from them.
		NodeData node = new NodeData();
		node.gid = gid;
		workspace.startEdit();
		try {
			// The node's id is compared with each segment's stnod to choose which endpoint to
			// replace; with other modes node.linklin stays empty.
			if(mode==1){
				List<Long> linIdLst = new ArrayList<Long>();
				List<Integer> linDnoLst = new ArrayList<Integer>();
			
				  this.getLineIdByPoint(dno, gid, linIdLst, linDnoLst, false);
				  System.out.print(linIdLst);
				  for(int i=0;i<linIdLst.size();i++){
					  IFeatureClass lineFeatureClass = getNetFeatureClass(linDnoLst.get(i));
					  Feature lineFeature = lineFeatureClass.getFeature(linIdLst.get(i), true);
					  Polyline line = (Polyline) lineFeature.getGeometry();
					  //线的点数组
					  List<Point> linePoints = line.getPaths().get(0).getPointArray();
					  long stnod = lineFeature.getLongValue("stnod");  
					  long ednod = lineFeature.getLongValue("ednod");
					  // A node that is not the segment's start is taken to be its end; a segment
					  // that starts and ends on this node gets only its first vertex moved.
					  if(stnod == gid){
						  linePoints.set(0, (Point) feature.getGeometry());
					  }else{
						  linePoints.set(linePoints.size()-1, (Point) feature.getGeometry());
					  }
					  // Length is recomputed from the segment's geometry after its endpoint has
					  // been replaced.
					  setFeatureGChang(lineFeature,getPointDnoById(stnod),stnod,getPointDnoById(ednod),ednod);
					  
					//需要重置线对点的引用
					  LineData linLnk = new LineData();
					  linLnk.gid = linIdLst.get(i);
					  linLnk.stnod = stnod;
					  linLnk.ednod = ednod;
					  linLnk.linPos = line;
					  node.linklin.add(linLnk);
					  lineFeatureClass.update(linIdLst.get(i), lineFeature);
				  }
			}
			
			// With linked segments the whole feature is updated so the new angle is stored with
			// the geometry; otherwise only the geometry is written.
			if(node.linklin.size()>0){
				computeNodeAngle(node);
				feature.setValue("angle", node.angle);
				featureClass.update(gid, feature);	
			}else{
				featureClass.updateGeometry(gid, feature);
			}

			
			this.workspace.endEdit();
			
			ruleManager(dno,gid);
		} catch (Exception e) {
			this.workspace.rollbackEdit();
			// Only the message of the original exception is carried into the rethrown one.
			throw new EcityException(e.getMessage());
		}
	}


	/**
	 * Updates attributes only and then runs attribute rules; no edit session is opened here.
	 */
	@Override
	public void updateFeatureAtt(int dno, long gid, Feature feature) throws EcityException {
		getNetFeatureClass(dno).updateAtt(gid, feature);
		ruleManager(dno,gid);
	}

	@Override
	public String getNetName() {
		return this.meta.getLayername();
	}

	@Override
	public IWorkspace getWorkspace() {
		return workspace;
	}

	@Override
	public IFeatureClass getNetFeatureClass(int dno) throws EcityException {
		return this.getWorkspace().getNetFeatureClass(this.meta.getLayername(),dno);
	}	
	



	/**
	 * Resolves ids through getLineIdByPoint and loads each feature from the class of its own dno,
	 * so the result can mix segment classes.
	 */
	@Override
	public List<Feature> getLineByPoint(int dno, long gid,boolean cache) throws EcityException {
		List<Feature> linLst = new ArrayList<Feature>();
		List<Long> linIdLst = new ArrayList<Long>();
		List<Integer> linDnoLst = new ArrayList<Integer>();
		this.getLineIdByPoint(dno, gid, linIdLst, linDnoLst, cache);
		
		for(int i=0;i<linIdLst.size();i++){
			IFeatureClass featureClass = getNetFeatureClass(linDnoLst.get(i));
			Feature feature = featureClass.getFeature(linIdLst.get(i), true);
			linLst.add(feature);
		}
		
		return linLst;
	}
	
	/**
	 * Appends to the caller's lists rather than replacing them, adding ids and dnos in pairs. The
	 * cache is used only when asked for and when NetTopoCache holds this network; otherwise the
	 * segment table is searched for rows whose start or end node is gid, and dno takes no part in
	 * that query.
	 */
	@Override
	public void getLineIdByPoint(int dno, long gid, List<Long> linIdLst,List<Integer> linDnoLst,boolean cache) throws EcityException
	{

		if(cache&&(NetTopoCache.isCache(getNetName())))
			NetTopoCache.getLineIdByPoint(getNetName(),dno, gid, linIdLst,linDnoLst);
		else
		{
			String sql = "select gid,dno from "+this.tableNameLin+" where stnod="+gid+" or ednod="+gid;
			
	
			DataTable dataTable = this.objDb.executeSql(sql);
			for(int i=0;i<dataTable.getRows().size();i++){
				linIdLst.add(dataTable.getRows().get(i).getLong(0));
				linDnoLst.add(dataTable.getRows().get(i).getInt(1));
			}
		
		}	
	}
	
	
	
	
	/**
	 * Loads the two end node features of a segment in start, end order, each through the class of
	 * its own dno.
	 */
	@Override
	public List<Feature> getPointByLine(int dno, long gid,boolean cache) throws EcityException {
		List<Feature> pointLst = new ArrayList<Feature>();
		List<Long> pointIdLst = new ArrayList<Long>();
		List<Integer> pointDnoLst = new ArrayList<Integer>();
		this.getPointIdByLine(dno, gid, pointIdLst, pointDnoLst, cache);
		
		for(int i=0;i<pointIdLst.size();i++){
			IFeatureClass featureClass = getNetFeatureClass(pointDnoLst.get(i));
			Feature feature = featureClass.getFeature(pointIdLst.get(i), true);
			pointLst.add(feature);
		}
		
		return pointLst;
	}
	
	/**
	 * Unlike the other lookups this one clears both lists first. From the database it reads the
	 * segment's two node ids and loads those nodes; a missing segment throws, and fewer than two
	 * node rows throws too, which also happens for a segment whose start and end are the same
	 * node.
	 */
	@Override
	public void getPointIdByLine(int dno, long gid, List<Long> pointIdLst,List<Integer> pointDnoLst,boolean cache) throws EcityException
	{
		
		pointIdLst.clear();
		pointDnoLst.clear();
		
		if(cache&&(NetTopoCache.isCache(getNetName())))
		{
			NetTopoCache.getPointIdByLine(getNetName(),dno, gid, pointIdLst,pointDnoLst);
		}
		else
		{
			String sql = "select stnod, ednod from "+this.tableNameLin+" where gid="+gid;
			DataTable dataTable = this.objDb.executeSql(sql);
			
			if(dataTable.getRows().size()>0){
				DataRow row = dataTable.getRows().get(0);
				long stnod = row.getLong(0);
				long ednod = row.getLong(1);						
				
				String where = "gid in ("+stnod+","+ednod+")" ;			
				sql = "select gid,dno from "+this.tableNameNod+" where "+where;
				DataTable dataTable2 = this.objDb.executeSql(sql); 
				if (dataTable2.getRows().size()<2){
					throw new EcityException("line:"+gid+" 的起点("+stnod+")或终点("+ednod+")不存在!");
				}
				
				//起点在前,终点在后(与缓存中的顺序一致)
				for(int i=0;i<dataTable2.getRows().size();i++){
					// Puts the start node at index 0 and the end node after it whatever order the
					// rows arrive in. Example: if the end node's row comes first it is added at 0,
					// then the start node is inserted at 0, pushing the end node to index 1.
					int at = dataTable2.getRows().get(i).getLong(0) == stnod ? 0 : pointIdLst.size();
					pointIdLst.add(at, dataTable2.getRows().get(i).getLong(0));
					pointDnoLst.add(at, dataTable2.getRows().get(i).getInt(1));
				}
			} else {
				throw new EcityException("line:"+gid+"不存在!");
			}		
		
		}
	}

	/**
	 * Loads the features of every segment that joins the two nodes, each through its own dno
	 * class.
	 */
	@Override
	public List<Feature> getLineByTwoPoint(int sdno, long sgid, int edno,
			long egid,boolean cache) throws EcityException {
		
		List<Feature> linLst = new ArrayList<Feature>();
		List<Long> linIdLst = new ArrayList<Long>();
		List<Integer> linDnoLst = new ArrayList<Integer>();
		this.getLineIdByTwoPoint(sdno, sgid, edno, egid, linIdLst, linDnoLst, cache);
		
		for(int i=0;i<linIdLst.size();i++){
			IFeatureClass featureClass = getNetFeatureClass(linDnoLst.get(i));
			Feature feature = featureClass.getFeature(linIdLst.get(i), true);
			linLst.add(feature);
		}
		
		return linLst;
		
	
	}
		
	/**
	 * Matches segments in either direction, so one stored from egid to sgid is found too; parallel
	 * segments between the same two nodes all appear, and results are appended to the lists.
	 */
	@Override
	public void getLineIdByTwoPoint(int sdno, long sgid, int edno,
			long egid,List<Long> linIdLst,List<Integer> linDnoLst, boolean cache) throws EcityException {
		
		
		if(cache&&(NetTopoCache.isCache(getNetName())))
			NetTopoCache.getLineIdByTwoPoint(getNetName(),sdno, sgid, edno, egid,linIdLst,linDnoLst);
		else
		{
		
			String sql = "select gid,dno from "+this.tableNameLin+" where (stnod="+sgid+" and ednod="+egid+") or (stnod="+egid+" and ednod="+sgid+")";
		
			
	
			DataTable dataTable = this.objDb.executeSql(sql);
			for(int i=0;i<dataTable.getRows().size();i++){
				linIdLst.add(dataTable.getRows().get(i).getLong(0));
				linDnoLst.add(dataTable.getRows().get(i).getInt(1));
			}
		
		}	
		
	}
	
			
									
	/**
	 * Loads the neighbouring nodes of gid, each through the class of its own dno.
	 */
	@Override
	public List<Feature> getRelationPoint(int dno, long gid,boolean cache) throws EcityException{
		
		List<Feature> pointLst = new ArrayList<Feature>();
		List<Long> pointIdLst = new ArrayList<Long>();
		List<Integer> pointDnoLst = new ArrayList<Integer>();
		this.getRelationPointId(dno, gid, pointIdLst, pointDnoLst,cache);
		
		for(int i=0;i<pointIdLst.size();i++){
			IFeatureClass featureClass = getNetFeatureClass(pointDnoLst.get(i));
			Feature feature = featureClass.getFeature(pointIdLst.get(i), true);
			pointLst.add(feature);
		}
		
		return pointLst;
	
	}
		
	/**
	 * Finds the nodes at the far end of each segment touching gid. One half of the union joins
	 * segment starts to nodes and the other half segment ends, each limited to segments touching
	 * gid; UNION drops duplicate rows, so a neighbour reached by two segments is listed once.
	 */
	@Override
	public void getRelationPointId(int dno, long gid,List<Long> pointIdLst, List<Integer> pointDno,boolean cache) throws EcityException {


		if(cache&&(NetTopoCache.isCache(getNetName())))
			NetTopoCache.getRelationPoint(getNetName(),dno, gid, pointIdLst, pointDno);
		else
		{
	
			String sql ="";					
				
			sql += "select stnod gid1, t2.dno dno1 from "+this.tableNameLin+" t1,"+this.tableNameNod+" t2 ";
			sql += "where t1.stnod = t2.gid and (ednod = "+gid+" or stnod = "+gid+")";									
													
			sql += " union ";			
				
			sql += "select ednod gid1, t2.dno dno1 from "+this.tableNameLin+" t1,"+this.tableNameNod+" t2 ";			
			sql += "where t1.ednod = t2.gid and (ednod = "+gid+" or stnod = "+gid+")";	
											
		
			
			DataTable dataTable = this.objDb.executeSql(sql);		

			
			for(int i=0;i<dataTable.getRows().size();i++){				
							
				long gid1 = dataTable.getRows().get(i).getLong(0);
				int dno1 = dataTable.getRows().get(i).getInt(1);
				
				// Drops gid itself, which every matching segment contributes through its own end.
				if (gid1!=gid)
				{
					pointIdLst.add(gid1);
					pointDno.add(dno1);									
				}				
			}
		}	
	}
	
	
	/**
	 * Mode 1 collects the segment's end nodes first and, after the delete, removes each one left
	 * with no segment; mode 0 deletes only the segment.
	 */
	@Override
	public void deleteLine(int dno, long gid,int mode) throws EcityException {
		IFeatureClass featureClass = getNetFeatureClass(dno);	
		List<Long> nodIdLst = new ArrayList<Long>();
		List<Integer> nodDnoLst = new ArrayList<Integer>();
		
		this.workspace.startEdit();
		try{	
			
			if(1 == mode){
				// The node lookup must precede the delete because it reads stnod and ednod from
				// the segment row.
				this.getPointIdByLine(dno, gid, nodIdLst,nodDnoLst,false);
			}
			
			featureClass.delete(gid);
			
			for(int i=0;i<nodIdLst.size();i++){
				List<Long> linIdLst = new ArrayList<Long>();
				ArrayList<Integer> linDnoLst = new ArrayList<Integer>();
					
				this.getLineIdByPoint(
						nodDnoLst.get(i),
						nodIdLst.get(i),
						linIdLst,
						linDnoLst,
						false);
					
				// An end node is removed only when a fresh database query finds no segment still
				// using it.
				if(linIdLst.size() == 0){
					// If deleting through the node's dno class fails, the stack trace is printed
					// and the node is deleted through the plain node table instead.
					try {									
						this.getNetFeatureClass(nodDnoLst.get(i)).delete(nodIdLst.get(i));
					} catch (Exception e) {
						e.printStackTrace();
						workspace.getFeatureClass(tableNameNod).delete(nodIdLst.get(i));
					}
				}					
			}
			this.workspace.endEdit();
		}catch (Exception e) {		
			this.workspace.rollbackEdit();
			throw new EcityException(e);
		}

	}
	
	
	
	/**
	 * Splits a segment at a new node. The node is appended, then a copy of the segment from the
	 * old start to the new node is appended as a new row with a fresh guid, and the original row
	 * is updated to run from the new node to the old end, keeping its gid and guid. Example:
	 * segment A to B split at N gives a new row A to N while the original row becomes N to B.
	 */
	@Override
	public long appendPointOnLine(int dno, Feature feature,int lineDno , long lineId) throws EcityException {
		this.workspace.startEdit();

		try {
			IFeatureClass featureClass = getNetFeatureClass(dno);
			IFeatureClass lineFeatureClass = getNetFeatureClass(lineDno);
			Feature lineFea = lineFeatureClass.getFeature(lineId, true);
			Polyline line = (Polyline) lineFea.getGeometry();
			//线的点数组
			List<Point> linePoints = line.getPaths().get(0).getPointArray();
			// The angle comes from a one-segment NodeData whose gid (-1) equals the link's ednod
			// (-1), so computeNodeAngle treats the new node as the segment's last vertex and uses
			// the direction back to the previous distinct vertex.
			NodeData node = new NodeData();
			node.gid = -1;
			LineData linLnk = new LineData();
			linLnk.gid = lineId;
			linLnk.stnod = 0;
			linLnk.ednod = -1;
			linLnk.linPos = line;
			node.linklin.add(linLnk);
			computeNodeAngle(node);
			feature.setValue("angle", node.angle);
			long gid = featureClass.append(feature);
			
			List<Long> pointIdLst = new ArrayList<Long>();
			List<Integer> pointDnoLst = new ArrayList<Integer>();
			// The end node ids are read before the row changes, so index 0 is the old start and
			// index 1 the old end.
			this.getPointIdByLine(lineDno, lineId, pointIdLst, pointDnoLst,false);
			//修改第一条线
			
			Point end = linePoints.get(linePoints.size()-1);
			long endid = lineFea.getLongValue("ednod");
			String oldGuid = lineFea.getStringValue("guid");
			// The first half reuses the vertex list with only its last vertex set to the new node.
			linePoints.set(linePoints.size()-1, (Point) feature.getGeometry());
			
			lineFea.setValue("ednod", gid);
			
			setFeatureGChang(lineFea, pointDnoLst.get(0),pointIdLst.get(0), dno,gid);
			
			// A fresh guid is set before the append so the two rows do not share one; the saved
			// guid is put back before the original row is updated.
			lineFea.setValue("guid", UUID.randomUUID().toString());
			lineFeatureClass.append(lineFea);
						
			// revert
			linePoints.set(linePoints.size()-1, end);
			
			lineFea.setValue("ednod",endid);
			
			linePoints.set(0, (Point) feature.getGeometry());
			
			lineFea.setValue("stnod", gid);
			
			setFeatureGChang(lineFea, dno,gid, pointDnoLst.get(1),pointIdLst.get(1));
			
			lineFea.setValue("guid", oldGuid);
			lineFeatureClass.update(lineId, lineFea);
			this.workspace.endEdit();
			return gid;
		} catch (Exception e) {
			this.workspace.rollbackEdit();
			throw new EcityException(e.getMessage());
		}
	}
	
	
	/**
	 * Inserts two nodes into one segment and returns the two new node features followed by the
	 * three resulting segments in line order. The features line0 and line1 are the nodes to
	 * insert; the first vertex of each is tested against the segment's first two vertices, and the
	 * method throws before editing when either is off that line.
	 */
	@Override
	public List<Feature> appendTwoPointOnLine(int lineDno, Feature line0,int lineDno1 , 
			Feature line1, 
			int lineDno2, 
			long lineId2) throws EcityException {
		List<Feature> newPointLst = new ArrayList<Feature>();
		IFeatureClass lineFeatureLayer = getNetFeatureClass(lineDno2);
		IFeatureClass line0FeatureLayer = getNetFeatureClass(lineDno);
		IFeatureClass line1FeatureLayer = getNetFeatureClass(lineDno1);
	
		List<Point> pList = lineFeatureLayer.getFeature(lineId2, true).getGeometry().getPoints();
		
		boolean p0IsOnLin = EcityMath.pointIsOnLine(line0.getGeometry().getPoints().get(0), pList.get(0), pList.get(1));
		boolean p1IsOnLin = EcityMath.pointIsOnLine(line1.getGeometry().getPoints().get(0), pList.get(0), pList.get(1));
		
	if(p0IsOnLin&&p1IsOnLin)
	{
		this.workspace.startEdit();
		try {
			
			//在管线上创建点1
			long line0GID = appendPointOnLine(lineDno,line0,lineDno2,lineId2);
			newPointLst.add(line0FeatureLayer.getFeature(line0GID, true));
			
			List<Long> linIdLst = new ArrayList<Long>();
			this.getLineIdByPoint(lineDno,line0GID,linIdLst, new ArrayList<Integer>(),false);

			//连接的第二个线
			if(linIdLst.size()>1){
				long linId0 = linIdLst.get(0);
				long linId1 = linIdLst.get(1);
				Feature linFea = lineFeatureLayer.getFeature(linId0, true);
				lineFeatureLayer.getFeature(linId1, true);
	
				List<Point> pList1 = linFea.getGeometry().getPoints();
				boolean p1OnFirstLin = EcityMath.pointIsOnLine(line1.getGeometry().getPoints().get(0), pList1.get(0), pList1.get(1));
				long splitLinId = linId0;
				if(!p1OnFirstLin){
					splitLinId = linId1;
				}
		
				//在管线上创建点2
				long line1GID = appendPointOnLine(lineDno1,line1,lineDno2,splitLinId);
				newPointLst.add(line1FeatureLayer.getFeature(line1GID, true));
			
				List<Long> linIdLst2 = new ArrayList<Long>();
				this.getLineIdByPoint(lineDno1,line1GID,linIdLst2, new ArrayList<Integer>(),false);
				
				// The second split leaves the second node with two segments; the one that is not
				// splitLinId is the newly appended piece.
				long linId2 = linIdLst2.get(0);
				long otherLinId = linIdLst2.get(1);
				if(linId2==splitLinId){
					linId2 = otherLinId;
				}
				
				Feature seg0_d = lineFeatureLayer.getFeature(linId0, true);
				Feature seg1_d = lineFeatureLayer.getFeature(linId1, true);
				Feature seg2_d = lineFeatureLayer.getFeature(linId2, true);
				
				long stnod0 = seg0_d.getLongValue("stnod");
				long ednod0 = seg0_d.getLongValue("ednod");
				long stnod1 = seg1_d.getLongValue("stnod");
				long ednod1 = seg1_d.getLongValue("ednod");
				long stnod2 = seg2_d.getLongValue("stnod");
				long ednod2 = seg2_d.getLongValue("ednod");
				
				//按连接顺序返回三段线
				if(stnod0!=ednod1&&stnod0!=stnod1&&ednod0!=stnod1&&ednod0!=ednod1)
				{
					newPointLst.add(seg0_d);
					newPointLst.add(seg2_d);
					newPointLst.add(seg1_d);
				}
				else if(stnod0!=ednod2&&stnod0!=stnod2&&ednod0!=stnod2&&ednod0!=ednod2)
				{
					newPointLst.add(seg0_d);
					newPointLst.add(seg1_d);
					newPointLst.add(seg2_d);
				}
				else
				{
					newPointLst.add(seg1_d);
					newPointLst.add(seg0_d);
					newPointLst.add(seg2_d);
				}
			}
			this.workspace.endEdit();
			return newPointLst;
		}catch (Exception e) {
			this.workspace.rollbackEdit();
			throw new EcityException(e.getMessage());
		}
	}
	throw new EcityException("point is not over line");
	}
	
	
	/**
	 * Returns ids of class-dno nodes whose count of segment ends compares to cntNum by the sign of
	 * logic: negative means fewer, zero equal, positive more. Logic 0 with count 0 goes to
	 * getSingleFeature, because a node without segments never appears in the joined query.
	 * Example: logic 1 with cntNum 2 finds nodes touched by three or more segment ends.
	 */
	@Override
	public List<Long> getCnnNumFeature(int dno,QueryFilter filter,int cntNum,int logic) throws EcityException {
		if(logic==0&&cntNum==0)
		{
			return getSingleFeature(dno,filter);
		}
		List<Long> gidList = new ArrayList<Long>();
		
		IFeatureClass featureClass = getNetFeatureClass(dno);					
		String where = featureClass.getWhereByFilter(filter);						
		if(where==null)
			where="";
		
		// The filter text is split on and/or (lower case first, upper case if that gives one
		// part), and each term gets a t2. prefix so it applies to the node table in the join.
		// Example: a=1 and b=2 or c=3 becomes t2.a=1 and t2.b=2 or t2.c=3.
		if(where.length()>0){
			String[] arWhere = where.split(" and ");
			if(arWhere.length<2)
				arWhere = where.split(" AND ");
			
			String where2 = "";			
			for(int i=0;i<arWhere.length;i++){
				String[] arWhere2 = arWhere[i].split(" or ");
				if(arWhere2.length<2)
					arWhere2 = arWhere[i].split(" OR ");
				for(int ii=0;ii<arWhere2.length;ii++){
					if(ii<arWhere2.length-1){
						where2 += "t2."+arWhere2[ii]+" or ";
					}else{
						where2 += "t2."+arWhere2[ii];
					}					
				}				
				if(i<arWhere.length-1)
					where2 += " and ";
			}			
			where = where2;			
			
			where += " and t2.dno="+dno;
		}else{
			where = "t2.dno="+dno;
		}
		
		String strLog = "";		
		if(logic<0)
			strLog="<";
		else if(logic==0)
			strLog="=";
		else if(logic>0)
			strLog=">";					
		
		// Start and end references are combined with union all, so each segment counts once per
		// end and a segment starting and ending on one node counts twice for it; the per-node
		// count is compared in the having clause.
		String sql ="";	
		sql += "select nodgid from (";
		sql += "select t1.stnod nodgid from "+this.tableNameLin+" t1, ";
		sql += this.tableNameNod+" t2 where t1.stnod = t2.gid and "+where;
		sql += " union all ";
		sql += "select t1.ednod nodgid from "+this.tableNameLin+" t1, ";
		sql += this.tableNameNod+" t2 where t1.ednod = t2.gid and "+where;
		sql += ") t0 group by nodgid having COUNT(nodgid) "+strLog+cntNum;	
			
		
		DataTable dataTable = this.objDb.executeSqlForPage(sql,1,50000);

		
			for(int i=0;i<dataTable.getRows().size();i++){
			
			gidList.add(dataTable.getRows().get(i).getLong(0));
	
		}
		return gidList;
		
		

	}
	
	/**
	 * Returns class-dno segments whose diameter field (the field with property 管径) holds a value
	 * outside that field's list of allowed values, ordered by that value. It throws when the field
	 * or its value list is missing, since the not in list is built from that value list.
	 */
	@Override
	public List<Long> getErrorDiameterFeature(int dno,QueryFilter filter) throws EcityException {
		List<Long> gidList = new ArrayList<Long>();
		
		IFeatureClass featureClass = getNetFeatureClass(dno);					
		String where = featureClass.getWhereByFilter(filter);						
		if(where==null)
			where="";
		
		if(where.length()>0){						
			where += " and dno="+dno;
		}else{
			where = "dno="+dno;
		}
		DbMetaField fld = featureClass.getFieldByProp("管径");
		if(fld==null)
			throw new EcityException("field 管径 is not found!");		
		if(fld.getListFldval().size()<=0)
			throw new EcityException("field 管径 'meta is error");
		
		where += " and "+fld.getName()+" not in(";
		// Each allowed value is quoted as a string literal; for example values 100 and 150 give
		// not in('100','150').
		for (int i=0;i<fld.getListFldval().size();i++)
		{
			if(i>0)
				where+=",";
			where+="'"+fld.getListFldval().get(i)+"'";			
		}
		
		where += ")";
		
		where+= " order by "+fld.getName();
			
		
		String sql ="select gid from "+this.tableNameLin+" where "+where;
			
		
		DataTable dataTable = this.objDb.executeSql(sql);

		for(int i=0;i<dataTable.getRows().size();i++){
		
		gidList.add(dataTable.getRows().get(i).getLong(0));

		}
		return gidList;
	}
	
	/**
	 * Returns class-dno segments for which no node row matches stnod or ednod; a segment with only
	 * one missing end is not returned, because the subquery still finds the other end.
	 */
	@Override
	public List<Long> getErrorTopoLineByFilter(int dno,QueryFilter filter) throws EcityException {
		List<Long> gidList = new ArrayList<Long>();
		
		IFeatureClass featureClass = getNetFeatureClass(dno);					
		String where = featureClass.getWhereByFilter(filter);						
		if(where==null)
			where="";
		
		if(where.length()>0){						
			where += " and dno="+dno;
		}else{
			where = "dno="+dno;
		}	
		
		String sql ="select gid from "+this.tableNameLin+" t1 where "+where;
		sql += " and not exists (select gid from "+this.tableNameNod+" t2 where t1.stnod = t2.gid or t1.ednod = t2.gid )";
			
		
		DataTable dataTable = this.objDb.executeSql(sql);

		for(int i=0;i<dataTable.getRows().size();i++){
		
		gidList.add(dataTable.getRows().get(i).getLong(0));

		}
		return gidList;
	}
	
	/**
	 * Returns class-dno features whose value in fldname occurs more than once among rows matching
	 * the filter, ordered so equal values are adjacent. Geo type 0 selects the segment table and
	 * any other type the node table. The outer query repeats only the dno condition, so every row
	 * of class dno carrying a duplicated value is returned.
	 */
	@Override
	public List<Long> getRepeatFieldFeature(int dno,String fldname,QueryFilter filter) throws EcityException {
		
		List<Long> gidList = new ArrayList<Long>();
		
		IFeatureClass featureClass = getNetFeatureClass(dno);					
		String where = featureClass.getWhereByFilter(filter);						
		if(where==null)
			where="";
		
		if(where.length()>0){						
			where += " and dno="+dno;
		}else{
			where = "dno="+dno;
		}	
		
		if(fldname==null||!featureClass.containsField(fldname))
			throw new EcityException("field "+fldname+" is not found!");
		
		String tblName="";
		if(featureClass.getMeta().getGeo_type()==0)
			tblName=this.tableNameLin;
		else
			tblName=this.tableNameNod;			
	
		String sql ="select gid from " + tblName +" where "+fldname+" in(";
		sql+=" select "+fldname+" from " + tblName +" where "+where;
		sql+=" group by "+fldname+" having count("+fldname+") > 1) and dno="+dno;		
		sql+=" order by "+fldname;
		
		DataTable dataTable = this.objDb.executeSqlForPage(sql,1,50000);

		
		for(int i=0;i<dataTable.getRows().size();i++){
		
			gidList.add(dataTable.getRows().get(i).getLong(0));
	
		}
		return gidList;

		
	}
	
	/**
	 * Returns the isolated nodes of class dno, those that no segment references as start or end.
	 */
	@Override
	public List<Long> getSingleFeature(int dno,QueryFilter filter) throws EcityException {
		List<Long> gidList = new ArrayList<Long>();
		
		IFeatureClass featureClass = getNetFeatureClass(dno);					
		String where = featureClass.getWhereByFilter(filter);						
		if(where==null)
			where="";
		
		if(where.length()>0){						
			where += " and dno="+dno;
		}else{
			where = "dno="+dno;
		}	
		String sql ="select gid from " + this.tableNameNod +" t1 where "+where;
		sql+= " and not exists (select gid from "+this.tableNameLin+" t2 where t2.stnod=t1.gid or t2.ednod=t1.gid)";
		
				
		DataTable dataTable = this.objDb.executeSql(sql);

		
		for(int i=0;i<dataTable.getRows().size();i++){
		
			gidList.add(dataTable.getRows().get(i).getLong(0));
	
		}
		return gidList;
	}
	
	
	
	
	/**
	 * Moves all segments of the source node onto the target node and deletes the source. A segment
	 * joining exactly these two nodes is deleted, as it would collapse onto one node. For other
	 * segments, the end that referred to the source takes the target's gid and position, and the
	 * target's fldname value goes into stnodFdName or ednodFdName; the length is then recomputed.
	 */
	@Override
	public void mergePointToPoint(int srcDno,long srcGid,int targDno,long targetGid,String fldname,String stnodFdName,String ednodFdName) throws EcityException {
		this.workspace.startEdit();
		try {
			IFeatureClass fcSrc = getNetFeatureClass(srcDno);
			List<Long> linIdLst = new ArrayList<Long>();
			List<Integer> linDnoLst = new ArrayList<Integer>();
			this.getLineIdByPoint(srcDno, srcGid, linIdLst, linDnoLst, false);
			
			IFeatureClass fcTarget = getNetFeatureClass(targDno);	
			Feature featureTemp=fcTarget.getFeature(targetGid, true);
			String desValue=featureTemp.getStringValue(fldname);
			
			for(int i=0;i<linIdLst.size();i++){
				IFeatureClass importClass = getNetFeatureClass(linDnoLst.get(i));
				Feature lineFea = importClass.getFeature(linIdLst.get(i), true);
				//线的点数组
				List<Point> linePoints = ((Polyline) lineFea.getGeometry()).getPaths().get(0).getPointArray();
			
				long stnod = lineFea.getLongValue("stnod");  
				long ednod = lineFea.getLongValue("ednod");
				if(stnod==srcGid&&ednod==targetGid||stnod==targetGid&&ednod==srcGid){
					importClass.delete(linIdLst.get(i));		
				}else{			
					// If the source is not the segment's start it is treated as its end.
					if(stnod == srcGid){
						lineFea.setValue("stnod", targetGid);
						stnod = targetGid;
						lineFea.setValue(stnodFdName, desValue);
						System.out.println("上点号："+desValue);
						linePoints.set(0, (Point) featureTemp.getGeometry());
					}else{
						lineFea.setValue("ednod", targetGid);
						ednod = targetGid;
						lineFea.setValue(ednodFdName, desValue);
						System.out.println("本点号："+desValue);
						linePoints.set(linePoints.size()-1, (Point) featureTemp.getGeometry());
					}
					setFeatureGChang(lineFea,getPointDnoById(stnod),stnod,getPointDnoById(ednod),ednod);				 
					importClass.update(linIdLst.get(i), lineFea);	
				}
			}					
			fcSrc.delete(srcGid);
			this.workspace.endEdit();
			
			ruleManager(targDno,targetGid);
		} catch (Exception e) {
			this.workspace.rollbackEdit();
			throw new EcityException(e.getMessage());
		}		
	}
	
	/**
	 * Extends a dangling node onto a target segment. The node must have exactly one segment; that
	 * segment's end-to-end line is intersected with the target's end-to-end line, the node is
	 * moved to the intersection through movePoint mode 1, and the target is split there with the
	 * moved node as the shared end, much as appendPointOnLine does.
	 */
	@Override
	public void movePointToLine(int sdno,
			long sgid,
			int edno,
			long egid) throws EcityException {
		this.workspace.startEdit();
		try {
			IFeatureClass fcSrc = getNetFeatureClass(sdno);
			IFeatureClass fcTgt = getNetFeatureClass(edno);
			
			Feature fSrc=fcSrc.getFeature(sgid, true);
			Feature fTgt=fcTgt.getFeature(egid, true);
			
			fSrc.getGeometry();
			List<Point> pointlst = ((Polyline) fTgt.getGeometry()).getPoints();
			
			List<Feature> linlst = this.getLineByPoint(sdno, sgid, false);
			
			if(linlst.size()==0){
				throw new EcityException("选择点是孤立点");
			}else if (linlst.size()>1){
				throw new EcityException("选择点的关联线大于1");
			}else{
				List<Point> pTmp = linlst.get(0).getGeometry().getPoints();
				if(pTmp.size()<2){
					throw new EcityException("选择点的关联线图形错误");
				}
				
				//判断点是否在线段的延长线上
				Point spnt =EcityMath.getIntersectionOnAline(
						pTmp.get(0), pTmp.get(pTmp.size()-1), 
						pointlst.get(0), pointlst.get(pointlst.size()-1)); 
				
				// The intersection must exist and lie on the target's end-to-end line segment, so
				// a point beyond the target's ends is refused.
				if((spnt==null)
						||(!EcityMath.pointIsOnLine(spnt, pointlst.get(0), pointlst.get(pointlst.size()-1)))){
					
						throw new EcityException("选择点的延长线不在管段上");	
					}
				Feature f1 = linlst.get(0);
				Feature f2 = fTgt;
				// Refuses when the node's segment already shares an end node with the target.
				boolean have = (f1.getLongValue("stnod").equals(f2.getLongValue("stnod"))||
				f1.getLongValue("stnod").equals(f2.getLongValue("ednod"))||
				f1.getLongValue("ednod").equals(f2.getLongValue("stnod"))||
				f1.getLongValue("ednod").equals(f2.getLongValue("ednod")));
				if(have){
					throw new EcityException("选择点的延长线,有点在管段上");
				}
				fSrc.setGeometry(spnt);
				// movePoint runs its own start and end of edit inside this one and updates the
				// node angle and its segment's endpoint and length.
				movePoint(sdno,sgid, fSrc,1);
				
				
				List<Long> linIdLst = new ArrayList<Long>();
				List<Integer> linDnoLst = new ArrayList<Integer>();
				// The target's end node ids are read in start, end order before its row changes.
				this.getPointIdByLine(edno, egid, linIdLst, linDnoLst,false);
				
				Point end = pointlst.get(pointlst.size()-1);
				long endid = fTgt.getLongValue("ednod");
				
				// The first half is appended as a new row from the target's start to the moved
				// node; the saved end vertex and ednod are then restored, and the original row is
				// changed to run from the node to the target's end.
				pointlst.set(pointlst.size()-1, spnt);
				fTgt.setValue("ednod", sgid);
				setFeatureGChang(fTgt, linDnoLst.get(0),linIdLst.get(0),sdno,sgid);
				fcTgt.append(fTgt);
				// revert
				pointlst.set(pointlst.size()-1, end);
				fTgt.setValue("ednod", endid);
				
				pointlst.set(0, spnt);
				fTgt.setValue("stnod", sgid);
				setFeatureGChang(fTgt,sdno,sgid,linDnoLst.get(1),linIdLst.get(1));
				fcTgt.update(egid, fTgt);
				
			}
			
			this.workspace.endEdit();
			ruleManager(sdno,sgid);
		} catch (Exception e) {
			this.workspace.rollbackEdit();
			throw new EcityException(e.getMessage());
		}		
	}
	
	/**
	 * Delegates a bulk attribute update to the feature class; no edit session is opened and no
	 * attribute rule runs.
	 */
	@Override
	public void updatePartAttByFilter(int dno,List<String> fieldNames, List<Object> fieldValues,
			QueryFilter filter) throws EcityException {
		
		IFeatureClass featureClass = getNetFeatureClass(dno);				
			
		featureClass.updatePartAttByFilter(fieldNames, fieldValues, filter);	
			
	
	}

	@Override
	public void updatePointDno(int dno,int newDno, long gid) throws EcityException {
		// Changes a node's class by rewriting its dno attribute through the class it currently
		// belongs to; only attributes are written.
		IFeatureClass featureClass = getNetFeatureClass(dno);	
		Feature fea = featureClass.getFeature(gid, false);
		fea.setValue("dno",newDno);
		
		featureClass.updateAtt(gid, fea);
	}

	@Override
	public void updatePointDnoByFilter(int dno,int newDno, QueryFilter filter)
			throws EcityException {
		// Applies the same dno change to every feature matching the filter in one bulk update.
		IFeatureClass featureClass = getNetFeatureClass(dno);
		
		List<String> namelst = new ArrayList<String>();
		List<Object> valuelst = new ArrayList<Object>();
		namelst.add("dno");
		valuelst.add(newDno);
		featureClass.updatePartAttByFilter(namelst, valuelst, filter);	
		
	}
	
	
	/**
	 * Writes a segment's 3D length into the field with property 管长. The planar length summed over
	 * consecutive vertices is combined with the vertical difference between the pipe ends, each
	 * end being ground altitude minus depth from getGroundAltAndTopDeep. Example: planar 30, start
	 * ground 10 and depth 2, end ground 9 and depth 1.5 give ends 8 and 7.5, difference 0.5,
	 * length sqrt(900+0.25) about 30.004. A null geometry or a zero result leaves the field
	 * untouched.
	 */
	@Override
	public void setFeatureGChang(Feature fea,int dno1,long gid1,int dno2,long gid2) throws EcityException {
		
		IFeatureClass featureClass = fea.getFeatureClass();
		DbMetaNetFeature meta = featureClass.getMeta();
		meta.getNetName();
		if(meta==null)
			return;
		
		if(fea.getGeometry()==null)
			return;
		
		DbMetaField fld=  featureClass.getFieldByProp("管长");
		if(fld==null)
			throw new EcityException("管长字段不存在,请在设置管长字段特性!");
			
		
		double gc=0;		
		Double[] depthObj = null;
		// A JSON error while reading the altitude rules is rethrown wrapped in EcityException.
		try {
			depthObj = this.getGroundAltAndTopDeep(featureClass, fea, dno1, gid1, dno2, gid2);
		} catch (JSONException e) {
			throw new EcityException(e);
		}
		
			
			double stDepth = depthObj[0] - depthObj[2]; //起点深度							
			double edDepth = depthObj[1] - depthObj[3] - stDepth; //起终点深度差
			
			edDepth = Math.abs(edDepth);
			
			List<Point> pLst = fea.getGeometry().getPoints();										
			
			for(int ii=0;ii<pLst.size()-1;ii++){
				gc += EcityMath.getDistancePoint2Point(pLst.get(ii), pLst.get(ii+1));
			}
					
			gc = Math.sqrt(gc*gc+edDepth*edDepth);																					
			if(gc>0){
				fea.setValue(fld.getName(), gc);								
			}												
							
		
	}
	
	
	
	@Override
	public int getPointDnoById(long nodeGid) throws EcityException {
		
		// A negative result from NetTopoCache means it has no answer, so the node table is
		// queried; a gid with no row makes the row lookup fail rather than return a default.
		int dno = NetTopoCache.getPointDnoById(getNetName(),nodeGid);
		
		if(dno<0)
		{
			String sql =  "select dno from "+this.tableNameNod+" where gid="+nodeGid;
			DataTable dataTable = this.objDb.executeSql(sql);
			dno =  dataTable.getRows().get(0).getInt(0);
		}
		return dno;
		
	}
	
	/**
	 * Recomputes one node's angle from the segments now attached to it and writes it only when it
	 * differs from the stored angle by more than 0.01 degrees. Nodes are read from the plain node
	 * table, and a node table without an angle column is skipped entirely.
	 */
	@Override
	public void updateNodAngle(int dno,long nodeGid) throws EcityException {		
		
		double oldAngle = 0;
		
		IFeatureClass nodeFeatureClass = this.workspace.getFeatureClass(this.getNetName()+"_nod");
		
		
		//如果节点图层没有angle字段取消此操作
		DbMetaField field = nodeFeatureClass.getFieldByColname("angle");
		if (field == null) return ; 			
		
		List<Feature> featureLiList = this.getLineByPoint(dno, nodeGid , false);
	
		if(featureLiList==null) return;
		
		Feature nodeFeature = nodeFeatureClass.getFeature(nodeGid, true);
		
	
		
		oldAngle = nodeFeature.getDoubleValue("angle");
		
		
		NodeData node = new NodeData(nodeGid);
		node.angle = oldAngle;		
		node.pos =(Point) nodeFeature.getGeometry();
		
		for(Feature lineFeature :featureLiList){
			LineData linLnk = new LineData();
			linLnk.gid = lineFeature.getOID();
			linLnk.linPos = (Polyline) lineFeature.getGeometry();			
			linLnk.stnod = lineFeature.getLongValue("stnod");
			linLnk.ednod = lineFeature.getLongValue("ednod");
			node.linklin.add(linLnk);
		}
		
		if(computeNodeAngle(node)){	
			if(Math.abs(oldAngle-node.angle)>0.01){
				nodeFeature.setValue("angle",node.angle);
				nodeFeatureClass.updateAtt(nodeFeature.getOID(), nodeFeature);
			}
		}
		
	}
	/**
	 * Converts a database value to double; null and text that does not parse both become 0, so
	 * missing depths or altitudes count as zero in the length formulas.
	 */
	private static double toDouble(Object value) {
        if (value == null) {
            return 0.0d;
        } else if (value instanceof Double) {
            return (Double) value;
        } else if (value instanceof BigDecimal) {
            return ((BigDecimal) value).doubleValue();
        } else {
            try {
                return Double.parseDouble(value.toString());
            } catch (NumberFormatException e) {
                return 0.0d;
            }
        }
	}
	/**
	 * Recomputes pipe length for every segment in the network. Without an altitude rule, one
	 * update sets the length column to the database's own 2D length. With rules, each line rule
	 * selects its segments and either computes a 3D length from the segment's depth or altitude
	 * columns or defers the segment to node altitudes; only lengths changing by more than 0.001
	 * are written back.
	 */
	@Override
	public void updatePipeLength() throws EcityException
	{
			
		FeatureClass lineFeatureClass = (FeatureClass) this.workspace.getFeatureClass(this.getNetName()+"_lin");
		DbMetaField field = lineFeatureClass.getFieldByProp("管长");
		if (field == null) throw new EcityException("管长字段不存在,请设置管长字段特性!");
		boolean bret= true;
		
		AltRule altObj = findMetaByLayername(getNetName()).getAltRuleObj();//加载该网元的高程规则
		if (altObj ==null||altObj.isEmpty()){
			bret = false;
			System.out.println("网:"+this.getNetName()+"请配置高程规则");
		}
		
		
		if(!bret)
		{
			field = ((FeatureClass) this.workspace.getFeatureClass(this.getNetName()+"_lin")).getFieldByProp("管长");
			if (field == null) throw new EcityException("管长字段不存在,请设置管长字段特性!");
			String sqlcode = null;
			// The spatial length function is picked by database type: STLength for the Sql type,
			// SDO_LENGTH with tolerance 0.01 for Oracle, and ST_Length for the rest.
			if(this.workspace.getDbType()==EnumDbType.EnumDbTypeSql)
				sqlcode = "geom.STLength()";
			else if(this.workspace.getDbType()==EnumDbType.EnumDbTypeOracle)
				sqlcode = "sdo_geom.SDO_LENGTH(GEOM,0.01)";
			else
				sqlcode = "ST_Length(geom)";
			String sqlFmt = "update %s_lin set %s=%s";		

			String sqlStr =String.format(sqlFmt, this.getNetName(),field.getName(),sqlcode);
			this.objDb.executeSqlNoQuery(sqlStr);	
			return ;
			
		}
		else
		{
			String sqlcode = null;
			if(this.workspace.getDbType()==EnumDbType.EnumDbTypeSql)
				sqlcode = "geom.STLength()";
			else if(this.workspace.getDbType()==EnumDbType.EnumDbTypeOracle)
				sqlcode = "sdo_geom.SDO_LENGTH(GEOM,0.01)";
			else
				sqlcode = "ST_Length(geom)";
			
			boolean calcNodeAlt=false;
			
			List<AuxRecord> nodeAuxList = new ArrayList<AuxRecord>();
			
			int lineAltCnt =altObj.getLineAltRuleCount();
			List fields;
			
			for(int i=0;i<lineAltCnt;i++){
				altObj.getLineAltRule(i);				
				EnumAltRuleMode altmode= altObj.getLineAltRuleMode(i);				
				
				fields = altObj.getLineFlds(i);				
		
				String where = "";	
											
				// Columns are read by position: 1 gid, 2 stnod, 3 ednod, 4 planar length, 5 stored
				// length, then the rule's fields from column 6 on, in the order the mode branches
				// below expect.
				String sql = "select gid,stnod,ednod, "+ sqlcode+","+field.getName();
												
				for(int k=0;k<fields.size();k++){
					sql += ","+fields.get(k);
				}
						
				sql += " from "+this.getNetName()+"_lin";
						
				where = altObj.getLineClassWhere(i);
				if(!where.isEmpty()) sql += " where " + where;
					
				ResultSet res = this.objDb.executeSqlRs(sql);
				try {
					while(res.next()){						
						long linid = res.getLong(1);
						long stnod = res.getLong(2);
						long ednod = res.getLong(3);
						double calcLen = res.getDouble(4);
						double oleLen = res.getDouble(5);
						String stmp ;
						double topDepth;
						
						// Column 6, the rule's first field, is parsed as diameter text; when it
						// yields two numbers the second becomes topDepth, otherwise the first.
						Object dnObj = res.getObject(6);
						if(dnObj instanceof String)
							stmp = (String)dnObj;
						else
							stmp= dnObj.toString();
				
						double[] dp = ParseHelp.parseDiameter(stmp);
						
						topDepth = dp[0];
						
						if(dp.length==2)
						{
							topDepth = dp[1];
						}
						AuxRecord nAuxRec = new AuxRecord(linid);
						nAuxRec.startNode = stnod;
						nAuxRec.endNode = ednod;
						// In AuxRecord, startAlt carries the planar length and endAlt the stored
						// length, which is replaced by the new length when they differ.
						nAuxRec.startAlt = calcLen;
						nAuxRec.endAlt = oleLen;
						nAuxRec.topDepth = topDepth;

						nAuxRec.altRuleMode = altmode;
						
						// Depth_groundAlt: columns 7 and 8 are the start and end depth, 9 and 10
						// the start and end ground altitude, so each end sits at ground minus
						// depth. Example: planar 40, depths 1.2 and 1.5, ground 10 and 10.1 give
						// ends 8.8 and 8.6, difference 0.2 and length sqrt(1600+0.04) about
						// 40.0005.
						if(altmode==EnumAltRuleMode.Depth_groundAlt){
																		
								double sd = toDouble(res.getObject(7));
								double ed = toDouble(res.getObject(8));
								double dif = Math.abs((toDouble(res.getObject(9))-sd)-(toDouble(res.getObject(10))-ed));
								double gc = Math.sqrt(dif * dif + calcLen* calcLen);
								if(Math.abs(gc-nAuxRec.endAlt)>0.001){																		
									nAuxRec.endAlt = gc;
									nAuxRec.done=true;
								}
							
							
						}
						else if(altmode==EnumAltRuleMode.PipeAlt)
							{
								// PipeAlt: columns 7 and 8 are the start and end pipe altitudes,
								// used directly for the vertical difference.
								double sd = toDouble(res.getObject(7));
								
								double dif = Math.abs((toDouble(res.getObject(8))-sd));
								double gc = Math.sqrt(dif * dif + calcLen* calcLen);
								
								if(Math.abs(gc-nAuxRec.endAlt)>0.001){																		
									nAuxRec.endAlt = gc;
									nAuxRec.done=true;
								}
						}
						else
							calcNodeAlt = true;
						
						nodeAuxList.add(nAuxRec);
				
					}
				} catch (SQLException e) {
					throw new EcityException(e);
				}finally{
					
					try {
						res.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				
				}	
				
			// No segment matched any line rule, so nothing is written.
			if(nodeAuxList.size()<=0) return ;
			
									
			List<AltSetting> lstAltSetting = new ArrayList<AltSetting>();
			// Node rules are read only when some segment was deferred; each node gets an altitude
			// and an AltMode saying whether it marks the pipe's top, middle or bottom.
			if(calcNodeAlt)
			{
				lineAltCnt = altObj.getNodeAltRuleCount();
				for(int i=0;i<lineAltCnt;i++){
					NodeAltRule altRule = altObj.getNodeAltRule(i);
					EnumAltRuleMode altmode= altObj.getNodeAltRuleMode(i);
					fields = altObj.getNodeFlds(i);
					String where = "";	
												
					String sql = "select gid ";												
					for(int k=0;k<fields.size();k++){
						sql += ","+fields.get(k);
					}
							
					sql += " from "+this.getNetName()+"_nod";
							
					where = altObj.getNodeClassWhere(i);
					if(!where.isEmpty()) sql += " where " + where;
						
					ResultSet res = this.objDb.executeSqlRs(sql);
					try {
						while(res.next()){
									
							long linid = res.getLong(1);
							AltSetting aset = new AltSetting(linid);
							
							// Depth_groundAlt for nodes: column 2 is depth and column 3 ground
							// altitude, so the stored altitude is ground minus depth.
							if(altmode==EnumAltRuleMode.Depth_groundAlt){																 
									double ed = toDouble(res.getObject(2));
									double sd = toDouble(res.getObject(3));
									aset.altitude = sd - ed;  
									aset.altMode = altRule.depthType ;
								}
								else if(altmode==EnumAltRuleMode.PipeAlt){
									double ed = toDouble(res.getObject(2));
									aset.altitude = ed;
									aset.altMode = altRule.pipeAltType;
								} 
							lstAltSetting.add(aset);			
						}
					} catch (SQLException e) {
						throw new EcityException(e);
					}finally{
						
						try {
							res.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}					
				}	
			}
			
			// Settings are indexed by node gid; a node matched by several rules keeps the last one
			// added.
			Map<Long,AltSetting> altMap = new HashMap<Long,AltSetting>();
			for(AltSetting aSet : lstAltSetting){
				altMap.put(aSet.id,aSet);
			}
			
			String gidFld = lineFeatureClass.getOIDField();
			AltSetting s1,s2;
			
			
			for(AuxRecord aux:nodeAuxList){
				
				
				AuxRecord cur = aux;
				// Only deferred records are finished here; when either end node has no setting,
				// the stored length is replaced by the planar length if they differ.
				if (cur.altRuleMode==EnumAltRuleMode.Null)
				{
					s1=null;
					s2=null;
					if(altMap.containsKey(cur.startNode))
						s1 = altMap.get(cur.startNode);												
					if(altMap.containsKey(cur.endNode))
						s2 = altMap.get(cur.endNode);
					if(s1==null||s2==null)//参考点没有点规则
					{
						if (Math.abs(cur.startAlt - cur.endAlt) > 0.001)
						{
							cur.endAlt = cur.startAlt  ;
							cur.done = true;
						}
					}
					else
					{
						double a1=0;
						double a2=0;
						
						// A top altitude is lowered and a bottom altitude raised by topDepth/2000,
						// while middle is used as is. Example: a top altitude of 5.0 with topDepth
						// 200 gives 4.9.
						if(s1.altMode==EnumAltMode.top){
							a1 = s1.altitude - cur.topDepth/2000.0;
						}						
						else if(s1.altMode==EnumAltMode.middle){
							a1 = s1.altitude;
						}else if(s1.altMode==EnumAltMode.bottom){
							a1 = s1.altitude + cur.topDepth/2000.0;
						}
						
						if(s2.altMode==EnumAltMode.top){
							a2 = s2.altitude - cur.topDepth/2000.0;
						}else if(s2.altMode==EnumAltMode.middle){
							a2 = s2.altitude;
						}else if(s2.altMode==EnumAltMode.bottom){
							a2 = s2.altitude + cur.topDepth/2000.0;
						}
						
						double dif = Math.abs(a2-a1);
						double gc = Math.sqrt(dif * dif + cur.startAlt* cur.startAlt);
						if (Math.abs(gc - cur.endAlt) > 0.001){								
								cur.endAlt = gc  ;
								cur.done = true;
							}
					}											
				}
					
				
				// Only changed records with a positive length are written, through an attribute
				// update on a blank feature carrying just the gid and the length field.
				if (cur.done)
				{
					Feature fta =  lineFeatureClass.createFeature(); 
					fta.setFeatureClass(lineFeatureClass);
					if (cur.endAlt>0)
					{
					
						fta.setValue(field.getName(), cur.endAlt);
						fta.setValue(gidFld, cur.id);						
						lineFeatureClass.updateAtt(fta.getOID(), fta);						
					}
				}
				
			}
		}
			
	}
	//取出所有节点的角度 重新计算
	@Override
	public void updateAllNodAngle() throws EcityException
	{
						
		// Loads every node with its angle column and every segment, hangs each segment on its
		// start and end node in memory, recomputes each linked node once and writes only angles
		// changing by more than 0.01 degrees. The whole network is held in memory at once.
		QueryFilter qry=new QueryFilter();
		qry.setSpatialRel(1);
		qry.setGeometryFormat(EnumGeometryFormat.DB_BINARY);	
		qry.setOutFields("angle");

		List<NodeData> nodelsst = getNodeData(qry);
		if(nodelsst.size()<=0)
			return;
		
		qry=new QueryFilter();
		qry.setSpatialRel(1);
		qry.setGeometryFormat(EnumGeometryFormat.DB_BINARY);				
		
		List<LineData> lineList = this.getLineData(qry);
		if(lineList.size()<=0)
			return;
	
		Map<Long,LineData> lineMap = new HashMap<Long,LineData>();
		Map<Long,NodeData> nodeMap = new HashMap<Long,NodeData>();
		
		for(NodeData m: nodelsst){
			nodeMap.put(m.gid,m);
		}		
		
		for(LineData n: lineList){
			lineMap.put(n.gid,n);
			if(nodeMap.containsKey(n.stnod))
				nodeMap.get(n.stnod).linklin.add(n);
			if(nodeMap.containsKey(n.ednod))
				nodeMap.get(n.ednod).linklin.add(n);
		}
				
		//强制释放
		lineMap.clear();
		// Clearing the lookup maps and the segment list does not detach the segments already added
		// to each node's linklin.
		nodeMap.clear();		
		lineList.clear();
		
		FeatureClass nodeFeatureClass = (FeatureClass) this.workspace.getFeatureClass(this.getNetName()+"_nod");
		
		for(NodeData m:nodelsst)
		{
			NodeData node = m;
			if(node.linklin.size()<=0) continue;
			double oldAngle = node.angle;
			if(computeNodeAngle(node)){		
				if(Math.abs(oldAngle-node.angle)>0.01){					
					Feature nodeFeature =  nodeFeatureClass.createFeature(); 
					nodeFeature.setFeatureClass(nodeFeatureClass);	
					nodeFeature.setValue("angle",node.angle);
					nodeFeatureClass.updateAtt(node.gid, nodeFeature);
				}
			}
			// Each node's links and position are released once used, to reduce memory held during
			// the loop.
			node.linklin.clear();
			node.pos=null;
		}		
	}
	
	/**
	 * Derives a node's angle from the directions of its segments. For each segment starting or
	 * ending at the node, the direction runs from the node to the nearest vertex farther than
	 * MIN_FLOAT_DIST; other segments are skipped. One usable direction gives that direction minus
	 * 90; several give a perpendicular to the bisector of the widest gap, on the side with more
	 * remaining segments. With no usable direction the angle ends as 90. False is returned only
	 * for a node without links.
	 */
	private static boolean computeNodeAngle(NodeData node) {
		java.lang.Double angle = 0.;
		int leftlinCnt = 0;
		
		if(node.linklin.size()<=0)
			return false;
									
		double[]  trnAng1 = new double[node.linklin.size()];
		int validCount = 0;
		int ang1ValidIndex=0;//保存trnAng1中有效的ang角度在数组中的索引	
		int i,j;
		
		for (i = 0; i < node.linklin.size(); i++) {
			List<Point> points;
			int ptCount;
			Point p1;
			Point p2;
			LineData lnklin;
			trnAng1[i] = EcityMath.ERR_TRN_ANGLE;
			lnklin = node.linklin.get(i);
			points = lnklin.linPos.getPoints();
			ptCount = points.size();
			// Segment ends at the node: walk back from the second-last vertex past points that
			// coincide with the node; if all do, the segment is skipped.
			if (lnklin.ednod == node.gid) {
				p1 = points.get(ptCount - 1);
				j = ptCount - 2;
				p2 = points.get(j);
				while (j >= 0 && Math.abs(p1.getX() - p2.getX()) < EcityMath.MIN_FLOAT_DIST && 
						Math.abs(p1.getY() - p2.getY()) < EcityMath.MIN_FLOAT_DIST) {
					j--;
					if (j >= 0)
						p2 = points.get(j);
				}
				if (j < 0)
					continue;
			} else if (lnklin.stnod == node.gid) {
				// Segment starts at the node: walk forward from the second vertex past coinciding
				// points; if all coincide, the segment is skipped.
				p1 = points.get(0);
				j = 1;
				p2 = points.get(j);
				while (j < ptCount && 
						Math.abs(p1.getX() - p2.getX()) < EcityMath.MIN_FLOAT_DIST && 
						Math.abs(p1.getY() - p2.getY()) < EcityMath.MIN_FLOAT_DIST) {
					j++;
					if (j < ptCount)
						p2 = points.get(j);
				}
				if (j >= ptCount)
					continue;
			} else {
				continue;
			}
			trnAng1[i] = EcityMath._nCalSectAnglePI(p1, p2);
			// ang1ValidIndex ends at the last valid index, which is the one used when exactly one
			// direction is valid.
			if (trnAng1[i] != EcityMath.ERR_TRN_ANGLE) {
				validCount++;
				ang1ValidIndex = i;
			}
		}
		if(validCount==1)//只有一条线
		{
			angle = trnAng1[ang1ValidIndex]-90.;
		}
		else if(validCount>1)//有两条或以上的线
		{
			int minj = -1;
			int maxj = -1;
			double maxSect = -1.;
			
			int linkCnt = node.linklin.size();
			// Every ordered pair is compared and gaps over 180 are folded, so the pair with the
			// widest angular separation wins. Example: directions 10 and 350 give 340, folded to
			// 20.
			for(int i1 = 0; i1 < linkCnt; i1++) {
				for(int j1 = 0; j1 < linkCnt; j1++) {
					if( (i1 != j1) && 
						(trnAng1[i1] != EcityMath.ERR_TRN_ANGLE) && 
						(trnAng1[j1] != EcityMath.ERR_TRN_ANGLE)) {
						double curSect = Math.abs(trnAng1[i1] - trnAng1[j1]);
						if(curSect > 180.)
							curSect = 360. - curSect;
						if(curSect > maxSect) {
							maxSect = curSect;
							maxj = j1;
							minj = i1;
						}
					}
				}
			}
			if(minj>=0){
				// The widest pair is ordered so minj holds the smaller direction; other directions
				// between the two count as inside, the rest as outside.
				if(trnAng1[minj] > trnAng1[maxj]){
					int t = minj;
					minj = maxj;
					maxj = t;
				}
				//夹角范围内的线数
				int insideCnt = 0;
				for(i=0;i<linkCnt;i++)
				{
					if((i==minj)||(i==maxj))
						continue;
					if(trnAng1[i]==EcityMath.ERR_TRN_ANGLE)
						continue;
					if((trnAng1[i]<trnAng1[minj])||(trnAng1[i]>trnAng1[maxj]))
					{
						leftlinCnt++;
					}
					else
					{
						insideCnt++;
					}
				}
				// Example: directions 0 and 90 plus a third at 45 give sectAng 90, centre 45 and
				// one inside against none outside, so maybe1 = -45 is chosen and then lowered by
				// 90 to -135.
				double sectAng = (trnAng1[maxj]-trnAng1[minj]);
				double centAngle = trnAng1[minj]+(sectAng)/2.;
				double maybe1 = centAngle-90.;
				double maybe2 = centAngle+90.;
				if(insideCnt==leftlinCnt){
					if(sectAng<180.)
						angle = maybe1;
					else angle = maybe2;
				}else if(insideCnt>leftlinCnt){
					angle = maybe1;
				}else{
					angle = maybe2;
				}
				angle = angle -90.;
			}
		}//结束算节点角度
		
		// A negative angle is wrapped once by 360, then mapped into the north-zero clockwise form,
		// which amounts to (90 minus angle) modulo 360. Example: -135 becomes 225, which lies in
		// (180,270] and maps to 270-(225-180) = 225; an angle of 30 maps to 60.
		if(angle<0)
			angle+=360;
		
		//转换为以正北为0、顺时针的角度
		if(angle>=0&&angle<=90)
			angle=90-angle;
		else if(angle>90&&angle<=180)
			angle=360-(angle-90);
		else if(angle>180&&angle<=270)
			angle=270-(angle-180);
		else if(angle>270&&angle<=360)
			angle=180-(angle-270);
		
		node.angle = angle;
		return true;
	}	

	//根据线的ID 备份线以及其关联的点 ，同时删除线和相关点
	@Override
	public void makeLine2Old(int dno,long gid) throws EcityException
	{
		// Archives a segment into the _lin_old table and deletes it, then archives each end node
		// and deletes those left without segments. The copied columns are those common to both
		// tables, with geom and gid added when absent and the live gid also copied into ogid, so
		// the archive row keeps the same gid as its source. No edit session is opened, and any
		// failure is wrapped in EcityException.
		IFeatureClass fcSrc = this.workspace.getFeatureClass(tableNameLin);
		IFeatureClass fcTarget =  this.workspace.getFeatureClass(tableNameLinOld);
		
		String flds="";
		for(int i=0;i<fcTarget.getFields().size();i++)
		{			
			DbMetaField fta = fcTarget.getFields().get(i);
			String fldname = fta.getName();
			if((fcSrc.containsField(fldname)))
			{
				if(flds.length()>0)
					flds+=",";
				flds+=fldname;
												
			}	
		}
		if(!(flds.toLowerCase().contains("geom,"))&&!(flds.toLowerCase().contains(",geom")))
			flds+=",geom";
		if(!(flds.toLowerCase().contains("gid,"))&&!(flds.toLowerCase().contains(",gid")))
			flds = "gid,"+flds;
		// Example: common fields gid,dno,geom need nothing added and give insert columns
		// gid,dno,geom,ogid with select list gid,dno,geom,gid ogid.
		String insFlds = flds;
		if(!(flds.toLowerCase().contains("ogid,"))&&!(flds.toLowerCase().contains(",ogid")))
		{
			flds += ",gid ogid";
			insFlds+=",ogid";
		}
		
		
		try
		{
			String sqlFmt1 = "insert into %s (%s) select %s from %s where gid=%d";			
			String sqlstr =String.format(sqlFmt1, tableNameLinOld,insFlds,flds,tableNameLin ,gid);
			objDb.executeSqlNoQuery(sqlstr);
			
			//修改modtime
			
			String lastEditDateTimeCln="modtime";
			// modtime is stamped only when the copied column list contains it, using the current
			// local time formatted as text.
			if(flds.indexOf(lastEditDateTimeCln)>=0){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = sdf.format(new Date());	
				String sqlStrFmt = "update %s set "+lastEditDateTimeCln+"='"+date+"' where gid=%d";
				String sqlStr2 = String.format(sqlStrFmt , tableNameLinOld,gid);
				objDb.executeSqlNoQuery(sqlStr2);
			}
			
			
			//搜索关联的点id
			List<Long> nodeGidLst = new ArrayList<Long>();
			List<Integer> nodeDnoLst = new ArrayList<Integer>();
			// End nodes are read before the segment is deleted, because the lookup goes through
			// the segment row.
			this.getPointIdByLine(dno, gid, nodeGidLst, nodeDnoLst, false);
			
			//删除此线
			this.getNetFeatureClass(dno).delete(gid);
			
			//删除关联点，但在删除前先备份
			for(int i=0;i<nodeGidLst.size();i++)
			{
					
				//备份关联点
				this.makePoint2Old(nodeDnoLst.get(i),nodeGidLst.get(i));
				
				
				//查找是否有关联的线
				List<Long> linIdLst = new ArrayList<Long>();
				ArrayList<Integer> linDnoLst = new ArrayList<Integer>();
					
				this.getLineIdByPoint(
						nodeDnoLst.get(i),
						nodeGidLst.get(i),
						linIdLst,
						linDnoLst,
						false);
					
				// Every end node was archived above, but only nodes with no remaining segment are
				// removed from the live table.
				if(linIdLst.size() == 0){
					this.getNetFeatureClass(nodeDnoLst.get(i)).delete(nodeGidLst.get(i));
				}				
			}
			
			
		}
		catch(Exception ex)
		{
			throw new EcityException(ex);
		}
		
	}
	
	
	
	/**
	 * Copies one node row into _nod_old without deleting it. Columns whose name contains geom are
	 * skipped in the loop and geom is then appended once; gid and ogid are added in the same way
	 * as in makeLine2Old, and modtime is stamped when copied.
	 */
	@Override
	public void makePoint2Old(int dno,long gid) throws EcityException
	{
		IFeatureClass fcSrc = this.workspace.getFeatureClass(tableNameNod);
		IFeatureClass fcTarget =  this.workspace.getFeatureClass(tableNameNodOld);
		
		String flds="";
		for(int i=0;i<fcTarget.getFields().size();i++)
		{			
			DbMetaField fta = fcTarget.getFields().get(i);
			String fldname = fta.getName();
			if(fldname.contains("geom"))
				continue;
			if((fcSrc.containsField(fldname)))
			{
				if(flds.length()>0)
					flds+=",";
				flds+=fldname;
												
			}	
		}
		if(!(flds.toLowerCase().contains("geom,"))&&!(flds.toLowerCase().contains(",geom")))
			flds+=",geom";
		if(!(flds.toLowerCase().contains("gid,"))&&!(flds.toLowerCase().contains(",gid")))
			flds = "gid,"+flds;
		String insFlds = flds;
		
		if(!(flds.toLowerCase().contains("ogid,"))&&!(flds.toLowerCase().contains(",ogid")))
		{
			flds += ",gid ogid";
			insFlds+=",ogid";
		}
		String sqlFmt1 = "insert into %s (%s) select %s from %s where gid=%d";			
		String sqlstr =String.format(sqlFmt1, tableNameNodOld,insFlds,flds,tableNameNod ,gid);
		
			objDb.executeSqlNoQuery(sqlstr);
  
			
			
			String lastEditDateTimeCln="modtime";
			if(flds.indexOf(lastEditDateTimeCln)>=0){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = sdf.format(new Date());	
				String sqlStrFmt = "update %s set "+lastEditDateTimeCln+"='"+date+"' where gid=%d";
				String sqlStr2 = String.format(sqlStrFmt , tableNameNodOld,gid);
				objDb.executeSqlNoQuery(sqlStr2);
			}
		
			
	}
	
	/**
	 * Deletes an archived row, choosing the node archive when the class's geo type is 1 and the
	 * segment archive otherwise; gid is the archive row's own gid.
	 */
	@Override
	public void deleteOldFeature(int dno,long gid) throws EcityException
	{
		IFeatureClass fc = this.getNetFeatureClass(dno);
		if(fc.getMeta().getGeo_type()==1)
			this.workspace.getFeatureClass(tableNameNodOld).delete(gid);
		else
			this.workspace.getFeatureClass(tableNameLinOld).delete(gid);
	}
	
	
	
	
	
	/**
	 * Queries the node table only, filtered by the dno list (no class filter when it is null or
	 * empty) and by the where clause that the first dno's class builds from the filter. Each
	 * returned feature is then reattached to the class of its own dno, with classes cached per dno
	 * in a table.
	 */
	@Override
	public List<Feature> search(List<Integer> dnos,QueryFilter filter,boolean isRevert) throws EcityException {
		String dno = "";
		int dnoLimited = 0;
		
		if(dnos!=null&&dnos.size()>0){
			dnoLimited = dnos.get(0);
			for(int i=0;i<dnos.size();i++){
				dno = dno+dnos.get(i);
				if(i<dnos.size()-1){
					dno += ",";
				}
			}
			dno = "dno in (" + dno + ")";
		}else{
			// Without a dno list, a network with no classes throws; otherwise its first class
			// builds the where clause.
			if(this.meta.getNet().size()==0) throw new EcityException("the net "+this.meta.getLayername()+"'s featureclass count is zero!");
			dnoLimited = this.meta.getNet().get(0).getDno();
		}
		IFeatureClass ifc = getNetFeatureClass(dnoLimited);
		
			/// 查询所在Class 生成 where
			String where = ifc.getWhereByFilter(filter);
			
			if(where!=null&&where.length()>0){
				if(dno.length()>0)
					dno+= " and " + where;
				else
					dno = where;
			}		
						
			String sql = "select * from " + this.tableNameNod + " where " + dno;

			DataTable dataTable = this.objDb.executeSql(sql);
			
			List<Feature> featureList = ifc.getFeaturesByTable(dataTable, isRevert);
			
			Hashtable<Integer,IFeatureClass> fcHashtable = new Hashtable<Integer,IFeatureClass>();
			IFeatureClass ifc2 ;
			for(int i=0;i<featureList.size();i++){
				Feature feature = featureList.get(i);
				int dno2 = feature.getIntValue("dno");
				if(fcHashtable.containsKey(dno2)){
					ifc2 = fcHashtable.get(dno2);
				}else{
					ifc2 = getNetFeatureClass(dno2);
					fcHashtable.put(dno2, ifc2);
				}
				feature.setFeatureClass(ifc2);
			}
			
			return featureList;
		
	}
	
	
	/**
	 * Appends a pipe feature to the class chosen by dno and runs the attribute rules; segments
	 * refer to pipes through their pipeid column.
	 */
	@Override
	public long appendPipe(int dno, Feature feature) throws EcityException {
		
		IFeatureClass featureClass = getNetFeatureClass(dno);
		
		long gid = featureClass.append(feature);
		ruleManager(dno,gid);
		return gid;
	}
	
	/**
	 * Mode 0 refuses to delete a pipe that still has segments. Mode 1 deletes the segments but
	 * keeps their end nodes (deleteLine mode 0); any other mode deletes the segments and their
	 * orphaned end nodes (deleteLine mode 1). The pipe is deleted last.
	 */
	@Override
	public void deletePipe(int dno, long gid,int mode) throws EcityException {
		
		IFeatureClass featureClass = getNetFeatureClass(dno);
		
		List<Long> linIdLst = new ArrayList<Long>();
		List<Integer> linDnoLst = new ArrayList<Integer>();
		  this.getLineIdByPipe(dno, gid, linIdLst, linDnoLst);
		 
		
		  if(mode==0&&linIdLst.size()>0){
			  throw new EcityException("管线下有管段，请先删除管段再删除管线!");
		  }
		this.workspace.startEdit();
		try {

			for(int i=0;i<linIdLst.size();i++){
			//删除其关联的管段
				if(1 == mode){
					deleteLine(linDnoLst.get(i),linIdLst.get(i),0);
				}else{
					deleteLine(linDnoLst.get(i),linIdLst.get(i),1);
				}				
			}
			featureClass.delete(gid);
			
			this.workspace.endEdit();
			
			
		} catch (Exception e) {		
			this.workspace.rollbackEdit();
			throw new EcityException(e);
		}
	}
	
	/**
	 * Loads each segment whose pipeid is this pipe, through the class of its own dno.
	 */
	@Override
	public List<Feature> getLineByPipe(int dno, long gid) throws EcityException{
		List<Feature> linLst = new ArrayList<Feature>();
		List<Long> linIdLst = new ArrayList<Long>();
		List<Integer> linDnoLst = new ArrayList<Integer>();
		this.getLineIdByPipe(dno, gid, linIdLst, linDnoLst);
		
		for(int i=0;i<linIdLst.size();i++){
			IFeatureClass featureClass = getNetFeatureClass(linDnoLst.get(i));
			Feature feature = featureClass.getFeature(linIdLst.get(i), true);
			linLst.add(feature);
		}
		
		return linLst;
		
		
		
	}
	
	/**
	 * Finds segments by their pipeid column; dno takes no part in the query, and results are
	 * appended.
	 */
	@Override
	public void getLineIdByPipe(int dno, long gid, List<Long> linIdLst,List<Integer> linDnoLst) throws EcityException
	{
	
			String sql = "select gid,dno from "+this.tableNameLin+" where pipeid="+gid;
		
			DataTable dataTable = this.objDb.executeSql(sql);

			for(int i=0;i<dataTable.getRows().size();i++){
			
				linIdLst.add(dataTable.getRows().get(i).getLong(0));
				linDnoLst.add(dataTable.getRows().get(i).getInt(1));
			}
	}
	
	/**
	 * Pipe features come from the network class whose geo type is 4; when several have it the last
	 * one wins.
	 */
	@Override
	public List<Feature> getPipeByLine(int dno, long gid) throws EcityException {
		List<Feature> pipeLst = new ArrayList<Feature>();
		List<Long> pipeIdLst = new ArrayList<Long>();
		
		this.getPipeIdByLine(dno, gid, pipeIdLst);
		IFeatureClass featureClass = null;
		
		for(int i=0;i<meta.getNet().size();i++){
			if(meta.getNet().get(i).getGeo_type()==4)
				featureClass = getNetFeatureClass(meta.getNet().get(i).getDno());
		}
		
		for(int i=0;i<pipeIdLst.size();i++){
			Feature feature = featureClass.getFeature(pipeIdLst.get(i), true);
			pipeLst.add(feature);
		}
		
		return pipeLst;
	}
	
	/**
	 * Reads the segment's pipeid and keeps it only if the _net table has that gid, so a segment
	 * without a pipe yields an empty list.
	 */
	@Override
	public void getPipeIdByLine(int dno, long gid, List<Long> pipeIdLst) throws EcityException
	{
			String sql = "select gid from "+this.getNetName()+"_net where gid in (select pipeid from "+this.tableNameLin+" where gid="+gid+")";
			DataTable dataTable = this.objDb.executeSql(sql);
			
		
					for(int i=0;i<dataTable.getRows().size();i++){
						pipeIdLst.add(dataTable.getRows().get(i).getLong(0));
					}						
					

	}
	
	
	/**
	 * Returns {start ground altitude, end ground altitude, start depth, end depth} for a segment
	 * using the network's altitude rule JSON, which holds a line array and a point array. The
	 * segment's own depth and ground fields are used first, segment pipe altitudes fill in
	 * whichever of the two is missing, and values still missing come from each end node's point
	 * rule.
	 */
	@Override
	public Double[] getGroundAltAndTopDeep(IFeatureClass featureClass,Feature feature,int sdno ,long snod ,int edno , long enod) throws EcityException, JSONException{
		
		JSONObject meta1 = findMetaByLayername(featureClass.getMeta().getNetName()).getAltRule();				
			
		if(meta1==null) throw new EcityException("网:"+featureClass.getMeta().getNetName()+"请配置高程规则");
		
		JSONArray lineArray = meta1.getJSONArray("line");
		JSONArray pointArray = meta1.getJSONArray("point");
		
		if((lineArray.length()==0)&&(pointArray.length()==0)) throw new EcityException("网:"+featureClass.getMeta().getNetName()+"请配置高程规则");
		
		double gAltStart =0,gAltEnd=0,depthStart=0,depthEnd=0;
		JSONObject lineObj=null;
		
		// The first line rule decides which field classifies segments; a rule matches when its
		// fieldValue equals that value ignoring case, and the first match wins.
		JSONObject firstLineObj = lineArray.getJSONObject(0);
		String classFldname = firstLineObj.getString("classField");
		String classValue = "";
		
		if(classFldname.length()>0){
			classValue = feature.getStringValue(classFldname);
			for(int i=0;i<lineArray.length();i++) {
				JSONObject obj = lineArray.getJSONObject(i);
				String fieldValue = obj.getString("fieldValue");
				if(classValue!=null&&classValue.equalsIgnoreCase(fieldValue))
				{
					lineObj = obj;	
					break;
				}
			}			
		}
		else
			lineObj = firstLineObj;
		

		if(lineObj==null)
			throw new EcityException("值:"+classValue+" 在高程规则里面没有找到!");
		
		
		String depthtypefld= lineObj.getString("depthType");		
		String stDfld= lineObj.getString("startDepth");
		String edDfld= lineObj.getString("endDepth");
		String stGfld= lineObj.getString("startGroundAlt");
		String edGfld= lineObj.getString("endGroundAlt");
		
		String altmodefld= lineObj.getString("pipeAltType");		
		String stAfld= lineObj.getString("startPipeAlt");
		String edAfld= lineObj.getString("endPipeAlt");
		
		boolean bdepthen=false; //线上配置了起终点深度
		boolean bgroundalten=false; //线上配置了起终点地面高程
		
		if(depthtypefld.length()>0&&stDfld.length()>0&&edDfld.length()>0)
		{			
			// Read failures are swallowed and the value stays 0, yet the pair still counts as
			// configured because the flag is set after the try.
			try{
				depthStart =feature.getDoubleValue(stDfld);				
				depthEnd = feature.getDoubleValue(edDfld);
			}catch(Exception ex){						
			}bdepthen=true;
		}	
		
		if(stGfld.length()>0&&edGfld.length()>0)
		{
					
			try{
				gAltStart =feature.getDoubleValue(stGfld);				
				gAltEnd = feature.getDoubleValue(edGfld);
			}catch(Exception ex){						
			}bgroundalten = true;
		}
		
		// Both pairs are configured on the segment, so they are returned as read.
		if (bdepthen&&bgroundalten)		
			return new Double[]{gAltStart,gAltEnd,depthStart,depthEnd};

		double sa1=0,sa2=0;
		boolean bPipe=false;
		
		if(altmodefld.length()>0&&stAfld.length()>0&&edAfld.length()>0)
		{
						
			try{
				sa1 =feature.getDoubleValue(stAfld);				
				sa2 = feature.getDoubleValue(edAfld);

			}catch(Exception ex){						
			}
			
			// With pipe altitudes on the segment, the missing half follows from ground = pipe
			// altitude + depth. Example: ground 12 and pipe altitude 10.5 give depth 1.5.
			if(bdepthen&&(!bgroundalten))
				return new Double[]{sa1+depthStart,sa2+depthEnd,depthStart,depthEnd};
			
			if((!bdepthen)&&bgroundalten)
				return new Double[]{gAltStart,gAltEnd,gAltStart-sa1,gAltEnd-sa2};
			
			bPipe = true;
 		}
		
		Feature fieldstart=null,fieldend=null;
		
		// A feature whose OID is 0 has its end nodes read through their dno classes; otherwise
		// they are read from the plain node table.
		if(feature.getOID()==0){
			fieldstart = getNetFeatureClass(sdno).getFeature(snod, false);	
			fieldend =getNetFeatureClass(edno).getFeature(enod, false);
		}
		else{//用线的复制件参考
			IFeatureClass ifc = workspace.getFeatureClass(tableNameNod);
			fieldstart = ifc.getFeature(snod, false);
			fieldend = ifc.getFeature(enod, false);
		}

		JSONObject stobj = null;
		JSONObject edobj = null;
		
		// Point rules are matched separately for each end node; here the last matching entry wins
		// because the loop does not break.
		JSONObject firstPointObj = pointArray.getJSONObject(0);
		classFldname = firstPointObj.getString("classField");
		
		if(classFldname.length()>0){
			
			String classValueStart = fieldstart.getStringValue(classFldname);
			String classValueEnd = fieldend.getStringValue(classFldname);
			
			for(int i=0;i<pointArray.length();i++) {
				JSONObject obj = pointArray.getJSONObject(i);
				String fieldValue = obj.getString("fieldValue");
				if(classValueStart!=null&&classValueStart.equalsIgnoreCase(fieldValue))
				{
					stobj = obj;						
				}
				if(classValueEnd!=null&&classValueEnd.equalsIgnoreCase(fieldValue))
				{
					edobj = obj;						
				}
			}
		}else
		{
			stobj = firstPointObj;
			edobj = firstPointObj;
		}
		if(stobj==null||edobj==null)
			throw new EcityException("点的值在高程规则里面没有找到!");
				
		//起点
		String stdepthtypefld= stobj.getString("depthType");		
		String stddfld= stobj.getString("depth");
		String stgfld= stobj.getString("groundAlt");
		
		String staltmodefld= stobj.getString("pipeAltType");		
		String staltfld= stobj.getString("alt");
		
		boolean stDepthen = bdepthen;
		boolean stGroundalten = bgroundalten;
		
		// Node values are read only for parts the segment did not supply: depth from the rule's
		// depth field and ground altitude from groundAlt.
		if(!bdepthen&&stdepthtypefld.length()>0&&stddfld.length()>0)
		{
			try{
				depthStart =fieldstart.getDoubleValue(stddfld);					
			}catch(Exception ex){						
			}
			stDepthen = true;
		}
		
		if(!bgroundalten&&stgfld.length()>0)
		{
			try{
				gAltStart =fieldstart.getDoubleValue(stgfld);					
			}catch(Exception ex){						
			}
			stGroundalten = true;
		}
		
		// If depth or ground is still missing, the node's alt field, or failing that the segment's
		// start pipe altitude, supplies it through the same relation ground = altitude + depth.
		if(!stDepthen||!stGroundalten)
		{
			if(staltmodefld.length()>0&&staltfld.length()>0)
			{
				double curAlt=0;
				try{
					curAlt =fieldstart.getDoubleValue(staltfld);						
				}catch(Exception ex){						
				}
				if(!stDepthen)
					depthStart = gAltStart-curAlt;
				else
					gAltStart = curAlt+depthStart;
			}
			else if(bPipe)
			{
				if(!stDepthen)
					depthStart = gAltStart-sa1;
				else
					gAltStart = sa1+depthStart;
			}
		}
		
		//终点
		String edepthtypefld= edobj.getString("depthType");		
		String edddfld= edobj.getString("depth");
		String edgfld= edobj.getString("groundAlt");
		
		String ealtmodefld= edobj.getString("pipeAltType");		
		String ealtfld= edobj.getString("alt");
		
		boolean edDepthen = bdepthen;
		boolean edGroundalten = bgroundalten;
		
		// The end node follows the same steps as the start node, with sa2 as the segment fallback.
		if(!bdepthen&&edepthtypefld.length()>0&&edddfld.length()>0)
		{
			try{
				depthEnd =fieldend.getDoubleValue(edddfld);					
			}catch(Exception ex){						
			}
			edDepthen = true;
		}
		
		if(!bgroundalten&&edgfld.length()>0)
		{
			try{
				gAltEnd =fieldend.getDoubleValue(edgfld);					
			}catch(Exception ex){						
			}
			edGroundalten = true;
		}
		
		if(!edDepthen||!edGroundalten)
		{
			if(ealtmodefld.length()>0&&ealtfld.length()>0)
			{
				double curAlt=0;
				try{
					curAlt =fieldend.getDoubleValue(ealtfld);						
				}catch(Exception ex){						
				}
				if(!edDepthen)
					depthEnd = gAltEnd-curAlt;
				else
					gAltEnd = curAlt+depthEnd;
			}
			else if(bPipe)
			{
				if(!edDepthen)
					depthEnd = gAltEnd-sa2;
				else
					gAltEnd = sa2+depthEnd;
			}
		}
		
		return new Double[]{gAltStart,gAltEnd,depthStart,depthEnd};
	}
	
	/**
	 * Returns a node's pipe altitude as ground altitude minus depth, using the point rule matched
	 * by the node's classField value (last match wins) or the first rule when classField is empty.
	 * When depth or ground is not configured, the rule's alt field fills it in. Example: ground 20
	 * and depth 1.8 give 18.2.
	 */
	@Override
	public double getPointAlt(IFeatureClass fc,int dno ,long gid)  throws EcityException, JSONException{
		
		
		JSONObject meta1 = findMetaByLayername(fc.getMeta().getNetName()).getAltRule();
		
		if(meta1==null) throw new EcityException("网:"+fc.getMeta().getNetName()+"请配置高程规则");
		
		JSONArray pointArray = meta1.getJSONArray("point");
		
		if(pointArray.length()==0) throw new EcityException("网:"+fc.getMeta().getNetName()+"请配置高程规则");
		
		double gAlt =0,depth=0;
		
		
		JSONObject stobj = null;
		
		Feature feature = this.getNetFeatureClass(dno).getFeature(gid, false);
		
		JSONObject firstPointObj = pointArray.getJSONObject(0);
		String classFldname = firstPointObj.getString("classField");
		if(classFldname.length()>0){
						
			String classValue = feature.getStringValue(classFldname);
			for(int i=0;i<pointArray.length();i++) {
				JSONObject obj = pointArray.getJSONObject(i);
				String fieldValue = obj.getString("fieldValue");
				if(classValue!=null&&classValue.equalsIgnoreCase(fieldValue))
				{
					stobj = obj;						 		
				}
			}
		}
		else
		{
			stobj = firstPointObj;
		}
		
		
		
		String stdepthtypefld= stobj.getString("depthType");		
		String stddfld= stobj.getString("depth");
		String stgfld= stobj.getString("groundAlt");
		
		String staltmodefld= stobj.getString("pipeAltType");		
		String staltfld= stobj.getString("alt");
		
		boolean bdepthen = false;
		boolean bgroundaltaen = false;
		
		if(stdepthtypefld.length()>0&&stddfld.length()>0)
		{
			try{
				depth =feature.getDoubleValue(stddfld);					
			}catch(Exception ex){						
			}	
			bdepthen=true;
		}
		if(stgfld.length()>0)
		{
			try{
				gAlt =feature.getDoubleValue(stgfld);
			}catch(Exception ex){						
			}			
			bgroundaltaen = true;
		}
		// With only ground and alt configured, depth becomes ground minus alt, so the result
		// equals alt.
		if(!bdepthen||!bgroundaltaen){
			if(staltmodefld.length()>0&&staltfld.length()>0){
				double curAlt=0;
				try{
					curAlt =feature.getDoubleValue(staltfld);
					}catch(Exception ex){						
					}	
				if(!bdepthen)
					depth = gAlt-curAlt;
				else
					gAlt = curAlt+depth;				
			}
		}
				
		return gAlt - depth;
	}



	/**
	 * Looks up a network definition by layer name ignoring case; returns null when none matches.
	 */
	private DbMetaInfo findMetaByLayername(String layername){
		DbMetaSet metaSet =  this.workspace.getMetaManager().getMetas();
		for(int i=0;i<metaSet.getListDbMetaInfo().size();i++){
			if(metaSet.getListDbMetaInfo().get(i).getLayername().equalsIgnoreCase(layername))			
				return metaSet.getListDbMetaInfo().get(i);
		}
		return null;
	}

	
	/**
	 * Restores an archived segment into the live table as a new row whose ogid holds the archive
	 * gid. It then restores the end nodes that are archived but absent from the live node table,
	 * points the restored segment and the other archived segments at those nodes' new gids, and
	 * finally deletes the used archive rows.
	 */
	@Override
	public void oldLineUndo(int dno,long gid) throws EcityException
	{
		IFeatureClass fcSrc = this.workspace.getFeatureClass(tableNameLin);
		IFeatureClass fcTarget =  this.workspace.getFeatureClass(tableNameLinOld);
		
		String flds="";
		for(int i=0;i<fcTarget.getFields().size();i++)
		{			
			DbMetaField fta = fcTarget.getFields().get(i);
			String fldname = fta.getName();
			// gid and ogid are left out so the live table assigns its own gid, while the archive
			// gid is copied into ogid.
			if(fldname.equalsIgnoreCase("gid"))
				continue;
			if(fldname.equalsIgnoreCase("ogid"))
				continue;			
			if((fcSrc.containsField(fldname)))
			{
				if(flds.length()>0)
					flds+=",";
				flds+=fldname;
												
			}	
		}
		if(!(flds.toLowerCase().contains("geom,"))&&!(flds.toLowerCase().contains(",geom")))
			flds+=",geom";
		String insFlds = flds;
		if(!(flds.toLowerCase().contains("ogid,"))&&!(flds.toLowerCase().contains(",ogid")))
		{
			flds += ",gid ogid";
			insFlds+=",ogid";
		}
		
		// On Oracle gid is added back to both lists, so the restored row reuses the archive gid.
		if(this.objDb.getDbInfo().getDbType().equalsIgnoreCase("oracle"))		
		{
			insFlds+=",gid";
			flds+=",gid";
		}
				
		try
		{
			String sqlFmt1 = "insert into %s (%s) select %s from %s where gid=%d";			
			String sqlstr =String.format(sqlFmt1, tableNameLin,insFlds,flds,tableNameLinOld ,gid);
			objDb.executeSqlNoQuery(sqlstr);
			
			
			//修改modtime
			
			String lastEditDateTimeCln="modtime";
			if(flds.indexOf(lastEditDateTimeCln)>=0){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = sdf.format(new Date());	
				// The restored row is located by ogid, since its live gid can differ from the
				// archive gid.
				String sqlStrFmt = "update %s set "+lastEditDateTimeCln+"='"+date+"' where ogid=%d";
				String sqlStr2 = String.format(sqlStrFmt , tableNameLin,gid);
				objDb.executeSqlNoQuery(sqlStr2);
			}
			
			
			List<Long> nodeGidLst = new ArrayList<Long>();
			List<Integer> nodeDnoLst = new ArrayList<Integer>();
			List<Long> nodList = new ArrayList<Long>();
			// nodList receives the archived segment's stnod and ednod in that order; nodeGidLst
			// only the end nodes missing from the live table.
			this.collectOldLineNodes(gid, nodeGidLst, nodeDnoLst,nodList);
			
			//将关联线的起点终点更新 ，被修复的点已经有新的点号
			for(int i=0;i<nodeGidLst.size();i++){
				this.oldPointUndo(nodeDnoLst.get(i),nodeGidLst.get(i));		//还原备份点		
				long oldnodGid = nodeGidLst.get(i);
				// A result of 0 means no restored node was found for that archive gid.
				long newnodGid = getNodeGidByOldGid(oldnodGid);
				
				
				// Comparing the old id with the archived start or end decides whether stnod or
				// ednod of the restored segment is rewritten.
				if(oldnodGid==nodList.get(0)){					
					sqlFmt1 = "update %s set  stnod='%d' where ogid=%d";			
					sqlstr =String.format(sqlFmt1, tableNameLin,newnodGid,gid);
					objDb.executeSqlNoQuery(sqlstr);	
				}
				else if(oldnodGid==nodList.get(1)){					
					sqlFmt1 = "update %s set  ednod='%d' where ogid=%d";			
					sqlstr =String.format(sqlFmt1, tableNameLin,newnodGid,gid);
					objDb.executeSqlNoQuery(sqlstr);	
				}
				
				//将老管段关联的点更新为新点号
				sqlFmt1 = "update %s set stnod=%d where stnod=%d";			
				sqlstr =String.format(sqlFmt1, tableNameLinOld,newnodGid ,oldnodGid);					
				workspace.getDb().executeSqlNoQuery(sqlstr);			
				sqlFmt1 = "update %s set ednod=%d where ednod=%d";			
				sqlstr =String.format(sqlFmt1, tableNameLinOld,newnodGid ,oldnodGid);					
				workspace.getDb().executeSqlNoQuery(sqlstr);
												
				//删除多余老点
				this.deleteOldFeature(nodeDnoLst.get(i),nodeGidLst.get(i));
			}
			this.deleteOldFeature(dno, gid); //删除备份的老线数据
		}
		catch(Exception ex)
		{
			throw new EcityException(ex);
		}
		
	}
	
	/**
	 * Returns the highest live gid whose ogid is the given archive gid, so the latest restore wins
	 * when a node was restored more than once; a query error is printed and 0 is returned.
	 */
	private long getNodeGidByOldGid(long oldnodGid) {
		String sqlStrFmt = "select gid from %s where ogid=%d order by gid desc";
		String sqlStr = String.format(sqlStrFmt , tableNameNod,oldnodGid);
		try {
			DataTable dt = workspace.getDb().executeSql(sqlStr);
			if((dt!=null)&&(dt.getRows().size()>0))
				return dt.getRows().get(0).getLong(0);
				
		} catch (EcityException e) {
			e.printStackTrace();
		}		
		return 0;
	}

	/**
	 * Copies an archived node back into the live node table as a new row, with the archive gid in
	 * ogid. For the sql database type top 1 is prefixed to the select list so at most one row is
	 * inserted; on Oracle the gid itself is copied too.
	 */
	@Override
	public void oldPointUndo(int dno,long gid) throws EcityException
	{
		IFeatureClass fcSrc = this.workspace.getFeatureClass(tableNameNod);
		IFeatureClass fcTarget =  this.workspace.getFeatureClass(tableNameNodOld);
		
		String flds="";
		for(int i=0;i<fcTarget.getFields().size();i++)
		{			
			DbMetaField fta = fcTarget.getFields().get(i);
			String fldname = fta.getName();
			if(fldname.equalsIgnoreCase("gid"))
				continue;
			if(fldname.equalsIgnoreCase("ogid"))
				continue;
			if(fldname.contains("geom"))
				continue;
			if((fcSrc.containsField(fldname)))
			{
				if(flds.length()>0)
					flds+=",";
				flds+=fldname;
												
			}	
		}
		if(!(flds.toLowerCase().contains("geom,"))&&!(flds.toLowerCase().contains(",geom")))
			flds+=",geom";
		String insFlds = flds;
		if(!(flds.toLowerCase().contains("ogid,"))&&!(flds.toLowerCase().contains(",ogid")))
		{
			flds += ",gid ogid";
			insFlds+=",ogid";
		}
		if(this.objDb.getDbInfo().getDbType().equalsIgnoreCase("oracle"))		
		{
			insFlds+=",gid";
			flds+=",gid";
		}
				
		
		
		if(this.objDb.getDbInfo().getDbType().equalsIgnoreCase("sql"))		
		{
			flds = "top 1 " + flds;
		}			
		String sqlFmt1 = "insert into %s (%s) select %s from %s where gid=%d";			
		String sqlstr =String.format(sqlFmt1, tableNameNod,insFlds,flds,tableNameNodOld ,gid);
		
			objDb.executeSqlNoQuery(sqlstr);
  
			
			//修改modtime
			
			String lastEditDateTimeCln="modtime";
			if(flds.indexOf(lastEditDateTimeCln)>=0){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = sdf.format(new Date());	
				String sqlStrFmt = "update %s set "+lastEditDateTimeCln+"='"+date+"' where ogid=%d";
				String sqlStr2 = String.format(sqlStrFmt , tableNameNod,gid);
				objDb.executeSqlNoQuery(sqlStr2);
			}

	}
	
	/**
	 * Fills nodLst with the archived segment's start and end node ids, then nodeGidLst and
	 * nodeDnoLst with those of the two that are in the node archive but not in the live node
	 * table. Example: ends 11 and 12 where only 12 is still live give nodLst [11,12] and
	 * nodeGidLst [11]. An unknown archive gid leaves all three lists empty.
	 */
	private void collectOldLineNodes(long gid,List<Long> nodeGidLst,List<Integer> nodeDnoLst,List<Long> nodLst) throws EcityException{
		String where = " gid in (";
		String sqlStrFmt = "select stnod, ednod from %s where gid=%d";
		String sqlStr = String.format(sqlStrFmt , tableNameLinOld,gid);			
		DataTable dt = this.objDb.executeSql(sqlStr);
		
		
				

		if(dt.getRows().size()>0){
			nodLst.add(dt.getRows().get(0).getLong(0));
			nodLst.add(dt.getRows().get(0).getLong(1));
			where += dt.getRows().get(0).getLong(0) +"," + dt.getRows().get(0).getLong(1) + ")" ;
			
			//再添加上所有已经在老点表中，但是未在点表中的点			
			where+=" and gid not in (select gid from "+this.tableNameNod+" where "+where+")";			
			sqlStrFmt = "select gid,dno from %s where " + where ;
			sqlStr = String.format(sqlStrFmt , tableNameNodOld);
			DataTable dt2 = this.objDb.executeSql(sqlStr);
		
				for(int i=0;i<dt2.getRows().size();i++){						
					nodeGidLst.add(dt2.getRows().get(i).getLong("gid"));
					nodeDnoLst.add(dt2.getRows().get(i).getInt("dno"));					
				}
		}		 				
		
	}
	
	
	/**
	 * Runs the attribute rules for one feature; editing methods call it after the edit has ended,
	 * or right after the change when no edit was opened.
	 */
	public void ruleManager(int dno,long gId){
		this.attrRule.doRule(dno, gId);				
	}
	/**
	 * Builds a where clause for a geometry and class filter through the network's first class of
	 * geo type 0, falling back to dno 1 when there is none; segment and node loading both use it.
	 */
	private String getNetWhereByGeometry(DbMetaInfo meta,String classWhere,Geometry geometry) throws EcityException {

		String strNetWhere="";
		int dno = 1;
		for(int i=0;i<meta.getNet().size();i++){
			if(meta.getNet().get(i).getGeo_type()==0){
				dno = meta.getNet().get(i).getDno();
				break;
			}
		}
		IFeatureClass featureClass = workspace.getNetFeatureClass(meta.getLayername(), dno);
		QueryFilter whereFilter = new QueryFilter();		
		whereFilter.setGeometry(geometry);		
		whereFilter.setWhere(classWhere);
		strNetWhere = featureClass.getWhereByFilter(whereFilter);
		
		
		return strNetWhere;
	}

	
	/**
	 * Loads gid, end nodes, dno and geometry of every segment matching the filter into LineData; a
	 * null or non-polyline geometry leaves linPos null. With a geometry filter the spatial index
	 * of geom, when found, is added as a database hint.
	 */
	@Override
	public List<LineData> getLineData(QueryFilter filter) throws EcityException {
		List<LineData> lst = new ArrayList<LineData>(2000);
		
		String netName = getNetName();

		DbMetaInfo netMeta = workspace.getMetaManager().getDbMeta(netName);
		
		String hints = "";
		String indexName ="";
		if(filter.getGeometry()!=null){
			indexName = workspace.getDb().getColumnIndexName(netName+"_lin","geom");
			if(indexName!=null)
				hints += " "+workspace.getDb().getWithIndexDes(indexName);
		}
		
		String classWhere = getNetWhereByGeometry(netMeta,filter.getWhere(),filter.getGeometry());
		
		String sql ="";		
		
		sql = "select gid,stnod,ednod,dno,geom" ;	
		
		sql += " from "+netName+"_lin";
		
		if(classWhere.length()>0)		
			sql += hints+" where "+classWhere;
		IGeometryReader reader = ((FeatureClass) workspace.getFeatureClass(netName+"_lin")).getGeometryReader();
		ResultSet res = objDb.executeSqlRs(sql);		
		try {
			
			while(res.next()){			
				
				long gid = res.getLong(1);
				long stnod = res.getLong(2);
				long ednod = res.getLong(3);
				int dno =res.getInt(4);
				
				LineData lnkLin = new LineData(gid,stnod,ednod);
				lnkLin.dno = dno;
				Object obj = res.getObject(5);
				if(obj!=null)
				{
					Geometry geom =reader.read(obj);
					if(geom instanceof Polyline)				
					lnkLin.linPos = (Polyline)geom;
					else
						lnkLin.linPos = null;
				}
				else
					lnkLin.linPos = null;	
				lst.add(lnkLin);
			}		
		} catch (SQLException e) {
			throw new EcityException(e);
		} finally {
			try {
				res.close();
				// The result set and then objDb are closed once reading ends.
				this.objDb.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return lst;
	}
	

	/**
	 * Loads gid, dno and position of every node matching the filter into NodeData; a null or
	 * non-point geometry leaves pos null. The angle column is found by name in the result
	 * metadata, so angle is read only when the output fields include it.
	 */
	@Override
	public List<NodeData> getNodeData(QueryFilter filter) throws EcityException {
		List<NodeData> lst = new ArrayList<NodeData>(2000);		
		String netName = getNetName();
		FeatureClass fc = (FeatureClass) workspace.getFeatureClass(netName+"_nod");
		IGeometryReader reader = fc.getGeometryReader();
		DbMetaInfo netMeta = workspace.getMetaManager().getDbMeta(netName);
		String hints ="";
		if(filter.getGeometry()!=null){
			String fld  = fc.getShapeField();
			String indexName = workspace.getDb().getColumnIndexName(netName+"_nod",fld);
			if(indexName!=null)
				hints += " "+workspace.getDb().getWithIndexDes(indexName);
		}
		
		String classWhere = getNetWhereByGeometry(netMeta,filter.getWhere(),filter.getGeometry());		
		
		String sql = "select gid,dno,geom " ;	
		
		// An output field list of * adds nothing beyond gid, dno and geom; any other list is
		// appended to the select.
		if(filter.getOutFields().equals("*"))
			sql += " from "+netName+"_nod";
		else
			sql += ","+filter.getOutFields()+" from "+netName+"_nod";
		
		if(classWhere.length()>0)		
			sql += hints+" where "+classWhere;
		
		ResultSet res = objDb.executeSqlRs(sql);		
		try {
			
			ResultSetMetaData meta = res.getMetaData();
			
			int angleCol = 0;
			for(int i=1;i<=meta.getColumnCount();i++){
				if(meta.getColumnName(i).equalsIgnoreCase("angle")){
					angleCol = i;
					break;
				}
			}
			
			while(res.next()){			
				
				long gid = res.getLong(1);
				int dno =res.getInt(2);
				NodeData lnkNod = new NodeData(gid);
				lnkNod.dno = dno;
				if(angleCol>0)
					lnkNod.angle = res.getDouble(angleCol);
				
				Object obj = res.getObject(3);
				if(obj!=null)
				{
					Geometry geom =reader.read(obj);
					if(geom instanceof Point)				
					lnkNod.pos = (Point)geom;
					else
						lnkNod.pos = null;
				}
				else
					lnkNod.pos = null;	
				lst.add(lnkNod);
			}
		} catch (SQLException e) {
			throw new EcityException(e);
		} finally {
			try {
				res.close();
				this.objDb.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return lst;
	}
	
	
	
}
