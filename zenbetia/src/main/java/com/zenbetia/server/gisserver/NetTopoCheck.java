/*
 * Checks the topology of one pipe network stored as a "_lin" table of lines and a "_nod" table of
 * nodes, and repairs what it finds. errorCheckTopo loads the lines and nodes inside an optional
 * where clause and geometry, compares each line's end vertices with its start and end nodes, and
 * records each problem as a CheckInfo with an error type from "0" to "3". It keeps the result in
 * lastResponse. errorFixTopo reads that stored result, or runs the check first when there is none.
 * It deletes lines and appends or moves nodes at once, and it queues the line attribute and
 * geometry updates on a background thread.
 */
package com.zenbetia.server.gisserver;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.enums.EnumDbType;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.NetCheckResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.FeatureClass;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.geometry.reader.IGeometryReader;
import com.zenbetia.network.LineData;
import com.zenbetia.network.NodeData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NetTopoCheck 
{
	/**
	 * Holds the result of the last errorCheckTopo call. errorFixTopo drains its results list, so a
	 * second fix call without a new check runs the check again.
	 */
	private NetCheckResponse lastResponse = null;
	protected IECityDb objDb = null;
	private IWorkspace workspace = null;
	private String netName = "";
	
	/**
	 * Takes the database handle from the workspace once. netName is the prefix of the table names,
	 * so "pipe" gives the tables "pipe_lin" and "pipe_nod".
	 */
	public NetTopoCheck(IWorkspace workspace, String netName)
	{
		this.workspace = workspace;
		this.objDb = workspace.getDb();
		this.netName = netName;
	}
	
	/**
	 * Turns a where string and a geometry into one SQL condition. It does this through the network
	 * feature class of the first net entry whose geo_type is 0, using dno 1 when no entry matches.
	 * The returned text is added after "where" in the line queries of errorCheckTopo, so an empty
	 * result means those queries read the whole table.
	 */
	private String buildNetWhere(DbMetaInfo dbInfo,String where, Geometry geometry) throws EcityException
	{
		int dno = 1;
		for(int i = 0; i < dbInfo.getNet().size(); i++)
		{
			DbMetaNetFeature netFeature = dbInfo.getNet().get(i);
			if (netFeature.getGeo_type() == 0)
			{
				dno = dbInfo.getNet().get(i).getDno();
				break;
			}
		}

		String netWhere = "";
		IFeatureClass netClass = workspace.getNetFeatureClass(dbInfo.getLayername(),dno);
		QueryFilter queryFilter = new QueryFilter();
		queryFilter.setGeometry(geometry);
		queryFilter.setWhere(where);
		netWhere = netClass.getWhereByFilter(queryFilter);		
		return 	netWhere;
	}

	private long findPendingNod(List lineDatas, long gid, boolean start)
	{
		for (Iterator it = lineDatas.iterator(); it.hasNext();)
		{
			LineData data = (LineData) it.next();
			long nod = start ? data.stnod : data.ednod;
			if (data.gid == gid && nod > 0)
			{
				return nod;
			}
		}
		return 0;
	}

	/**
	 * Closes the result set and then calls objDb.close() in the finally block, so it calls
	 * objDb.close() even when closing the result set fails. errorCheckTopo calls it after each of
	 * its two queries.
	 */
	private void closeQuery(ResultSet rs) throws EcityException
	{
		try{
			rs.close();
		}catch(SQLException ex)
		{
			ex.printStackTrace();
		}finally
		{
			objDb.close();
		}
	}

	/**
	 * The error types are "0" when a line's geometry is not a polyline or has fewer than 2 points,
	 * "1" when a start or end node id has no loaded node, "2" when a node lies more than 0.01 from
	 * its line end on X or Y, and "3" when a node exists but its geometry is not a point. A line
	 * with several problems adds one entry for each problem, in that order, and errorFixTopo
	 * depends on this order.
	 */
	public NetCheckResponse errorCheckTopo(String where, Geometry geometry)throws EcityException
	{
		NetCheckResponse response = new NetCheckResponse();
		DbMetaInfo dbInfo = workspace.getMetaManager().getDbMeta(netName);
		String indexHint = "";
		// The index hint is built only for a spatial query, and only when the database reports an
		// index on the geom column of the line table.
		if(geometry != null)
		{
			String idxName = workspace.getDb().getColumnIndexName(netName + "_lin", "geom");
			if(idxName != null)
			{
				indexHint += " " + workspace.getDb().getWithIndexDes(idxName);
			}
		}
		
		// Keeps the caller's raw where clause, because the Oracle node query below adds it as it
		// is instead of the converted netWhere.
		String vsOldWhere = where;		
		String netWhere = buildNetWhere(dbInfo,where, geometry);
		
		// Both maps are keyed by gid. LinkedHashMap keeps the order in which the query returned
		// the rows, so results are reported in that order.
		Map nodeMap = new LinkedHashMap();
		Map lineMap = new LinkedHashMap();

		FeatureClass linClass = (FeatureClass)(workspace.getFeatureClass(netName + "_lin"));
		String vsGeomField = linClass.getShapeAsBinary(linClass.getShapeField());
		String linSql = "select gid,stnod,ednod,dno," + vsGeomField + " from " + netName + "_lin";
		if(!netWhere.isEmpty())
			linSql += indexHint + " where " + netWhere;

		IGeometryReader linGeomReader = linClass.getGeometryReader();
		// Reads gid, stnod, ednod, dno and the geometry in that column order. A row whose geometry
		// is not a Polyline gets a null linPos, which the loop below reports as type "0".
		ResultSet linRs = objDb.executeSqlRs(linSql);
		try{
			while(linRs.next())
			{
				long gid = linRs.getLong(1);
				long stnod = linRs.getLong(2);
				long ednod = linRs.getLong(3);
				int dno = linRs.getInt(4);
				LineData line = new LineData(gid, stnod, ednod);
				line.dno = dno;
				lineMap.put(gid, line);
				Geometry geom = linGeomReader.read(linRs, 5);
				if(geom instanceof Polyline)
				{
					line.linPos =(Polyline) geom;
				}
				else
				{
					line.linPos = null;
				}
			}
		}catch(SQLException ex)
		{
			ex.printStackTrace();
			throw new EcityException(ex);
		}finally
		{
			closeQuery(linRs);
		}

		String stnodSql = "select stnod" + " from " + this.netName + "_lin";
		if(!netWhere.isEmpty())
		{
			stnodSql += indexHint + " where " + netWhere;
		}

		String ednodSql = "select ednod" + " from " + this.netName + "_lin";
		if(!netWhere.isEmpty())
		{
			ednodSql += indexHint + " where " + netWhere;
		}

		// On databases other than Oracle, this reads every node when no geometry is given. With a
		// geometry, it reads only the nodes that the filtered lines name as stnod or ednod, using
		// the two subqueries built above.
		String nodSql = "select gid,dno," + vsGeomField + " from " + this.netName + "_nod";

		if(geometry != null)
		{
			nodSql += " where gid in (" + stnodSql + ") or gid in (" + ednodSql + ")";
		}
		
		// Oracle replaces the query with a join between nodes and lines. It filters the lines with
		// SDO_ANYINTERACT against the given geometry and adds the raw where clause. A node joined
		// to several lines can appear more than once, but nodeMap.put keeps one entry for each
		// gid.
		if (objDb.getDbInfo().getDatabaseType() == EnumDbType.EnumDbTypeOracle)
		{
			nodSql = "select t1.gid,t1.dno,t1.geom from " + this.netName + "_nod t1," + this.netName + "_lin t2";
			nodSql += " where (t1.gid = t2.stnod or t1.gid = t2.ednod)";

			if(geometry != null)
			{
				String sqlGeom = linClass.getSqlGeometry(geometry, 0);
				sqlGeom = "MDSYS.SDO_ANYINTERACT(t2.GEOM," + sqlGeom + ")='TRUE'";
				nodSql += " and " + sqlGeom;
			}

			if ((vsOldWhere != null) && vsOldWhere.length() > 0)
			{
				nodSql += " and " + vsOldWhere;
			}
		}

		// Only Point geometries are kept as a node position. Any other geometry leaves pos null,
		// which later produces a type "3" entry.
		FeatureClass nodeClass = (FeatureClass)workspace.getFeatureClass(netName + "_nod");	
		IGeometryReader nodGeomReader = nodeClass.getGeometryReader();
		ResultSet nodRs = objDb.executeSqlRs(nodSql);
		try{
			while(nodRs.next())
			{
				long gid = nodRs.getLong(1);
				int dno = nodRs.getInt(2);

				NodeData node = new NodeData(gid);
				nodeMap.put(gid, node);
				node.dno = dno;
				Geometry geom = nodGeomReader.read(nodRs, 3);
				if(geom instanceof Point)
				{
					node.pos = (Point)geom;
				}
				else
				{
					node.pos = null;
				}
			}
		}catch(SQLException ex)
		{
			ex.printStackTrace();
			throw new EcityException(ex);
		}finally
		{
			closeQuery(nodRs);
		}
		/****** test node have pos ??***********/
		for(Iterator iter = lineMap.values().iterator(); iter.hasNext();)
		{
			// stnod and ednod are local copies. They are set to 0 when the node is missing, so
			// that the attributes written below tell errorFixTopo to append a new node.
			LineData line =(LineData) iter.next();
			long stnod = line.stnod;
			long ednod = line.ednod;
			
			// Type "0" entries carry no geometry and skip all later checks, because there is no
			// end vertex to compare.
			if (line.linPos == null)
			{
				NetCheckResponse.CheckInfo resp = new NetCheckResponse.CheckInfo();
				resp.objectId = line.gid;
				resp.dno = line.dno;
				resp.errorMessage = "线坐标非法,请删除";
				resp.enumErrorType = "0";
				response.results.add(resp);				
				continue;
			}

			List pnts = line.linPos.getPoints();
			int vnPnts = pnts.size();
			if(vnPnts < 2) 
			{
				NetCheckResponse.CheckInfo resp = new NetCheckResponse.CheckInfo();
				resp.objectId = line.gid;
				resp.dno = line.dno;
				resp.errorMessage = "线坐标非法,请删除";
				resp.enumErrorType = "0";
				response.results.add(resp);				
				continue;
			}
			//get linPos
			Point topPnt = (Point)pnts.get(0);
			Point bottomPnt = (Point)pnts.get(vnPnts - 1);

			// nodeMap.get returns null both for an id of 0 and for an id whose row was not loaded.
			// The message branches below tell these two cases apart.
			NodeData startNode = (NodeData)nodeMap.get(stnod);
			NodeData endNode = (NodeData)nodeMap.get(ednod);
			NetCheckResponse.CheckInfo resInfo = new NetCheckResponse.CheckInfo();
			if(startNode == null)
			{
				if (stnod == 0)
				{
					resInfo.errorMessage = "前管点不存在,请添加管点";
				}
				else
				{
					resInfo.errorMessage = "前管点" + stnod + "不存在,请添加管点";
					// Recording 0 instead of the missing id makes the fix step append a node at
					// the line end rather than look for the old id.
					stnod = 0;
				}
			}
			if(endNode == null)
			{
				if (ednod == 0)
				{
					if (resInfo.errorMessage.isEmpty())
					{
						resInfo.errorMessage = "后管点不存在,请添加管点";
					}
					else
					{
						resInfo.errorMessage += ";后管点不存在,请添加管点";
					}
				}
				else
				{
					if (resInfo.errorMessage.isEmpty())
					{
						resInfo.errorMessage = "后管点" + ednod + "不存在,请添加管点";
					}
					else
					{
						resInfo.errorMessage += ";后管点" + ednod + "不存在,请添加管点";
					}
					ednod = 0;
				}
			}
			// One type "1" entry covers a missing start node, a missing end node, or both. The
			// stnod and ednod attributes give the node ids to keep, with 0 marking each end that
			// needs a new node.
			if ((startNode == null)||(endNode == null))
			{				
				resInfo.objectId = line.gid;
				resInfo.dno = line.dno;
				resInfo.geometry = line.linPos;
				resInfo.enumErrorType = "1";
				resInfo.attributes.add(new AttributeValue("stnod", String.valueOf(stnod)));
				resInfo.attributes.add(new AttributeValue("ednod", String.valueOf(ednod)));
				response.results.add(resInfo);
			}
			
			double vdDis;
			Point stPnt = null;//可能为空
			Point edPnt = null;
			boolean isErr = false;
			// typeValue collects the gids of the mismatched nodes separated by commas, start node
			// first. Example: nodes 12 and 15 both off their ends give "12,15", and only the end
			// node off gives "15". errorFixTopo splits this list to decide what to repair.
			NetCheckResponse.CheckInfo resInfo1 = new NetCheckResponse.CheckInfo();
			if((startNode != null)&&(startNode.pos != null))
			{				
				stPnt = startNode.pos;
				vdDis = topPnt.getX() - stPnt.getX();
				double vdDis1 = topPnt.getY() - stPnt.getY();
				// Each axis is compared against 0.01 separately, and the reported value is the
				// Euclidean distance. Example: line start (100.000, 50.000) and node (100.005,
				// 50.020) give dy = 0.02 > 0.01, so an error is recorded with a distance of about
				// 0.021.
				if(Math.abs(vdDis) > 0.01 || Math.abs(vdDis1) > 0.01)
				{
					isErr = true;
					vdDis = Math.sqrt(vdDis*vdDis + vdDis1*vdDis1);
					resInfo1.typeValue = startNode.gid + "";
					resInfo1.errorMessage = String.format("前管点(%d:%.3f,%.3f)和线端头不重合,实际距离:%.3f，请将线端头移到管点处", startNode.gid,stPnt.getX(),stPnt.getY(), vdDis);
				}
			}
			if((endNode != null)&&(endNode.pos != null))
			{
				edPnt = endNode.pos;
				vdDis = bottomPnt.getX() - edPnt.getX();
				double vdDis1 = bottomPnt.getY() - edPnt.getY();
				if(Math.abs(vdDis) > 0.01 || Math.abs(vdDis1) > 0.01)
				{
					isErr = true;
					vdDis = Math.sqrt(vdDis*vdDis + vdDis1*vdDis1);
					if (resInfo1.typeValue.isEmpty()) {
						resInfo1.typeValue = endNode.gid + "";
					}else {
						resInfo1.typeValue += "," + endNode.gid;
					}
					
					String vsErrMsg = String.format("后管点(%d:%.3f,%.3f)和线端头不重合,实际距离:%.3f，请将线端头移到管点处", endNode.gid,edPnt.getX(),edPnt.getY(),vdDis);
					if (resInfo1.errorMessage.isEmpty()){
						resInfo1.errorMessage = vsErrMsg;
					}else{
						resInfo1.errorMessage += ";" + vsErrMsg;
					}
				}
			}
			
			
			// Node positions are stored as "x,y" strings in stnodpos and ednodpos. The fix step
			// parses them back, so the format must not change.
			if (isErr)
			{				
				resInfo1.objectId = line.gid;
				resInfo1.dno = line.dno;
				resInfo1.geometry = line.linPos;
				resInfo1.enumErrorType = "2";
				resInfo1.attributes.add(new AttributeValue("stnod", String.valueOf(stnod)));
				resInfo1.attributes.add(new AttributeValue("ednod", String.valueOf(ednod)));
				if (startNode != null && startNode.pos != null)
				{
					resInfo1.attributes.add(new AttributeValue("stnodpos", startNode.pos.getX() + "," + startNode.pos.getY()));
				}
				if (endNode != null && endNode.pos != null)
				{
					resInfo1.attributes.add(new AttributeValue("ednodpos", endNode.pos.getX() + "," + endNode.pos.getY()));
				}
				response.results.add(resInfo1);
			}

			// stPnt is still null when the start node is missing or has no point geometry. Only
			// the second case is reported here, with the line's first vertex as the target
			// position.
			if (stPnt == null)
			{
				if(startNode != null)
				{
					resInfo = new NetCheckResponse.CheckInfo();
					resInfo.objectId = startNode.gid;
					resInfo.dno = startNode.dno;
					resInfo.geometry = topPnt;
					resInfo.enumErrorType = "3";
					resInfo.errorMessage = String.format("管点(%d)坐标非法,请将此管点移到线端头处(%.3f,%.3f)", startNode.gid,topPnt.getX(),topPnt.getY());
					response.results.add(resInfo);
				}
			}
			if (edPnt == null)
			{
				if(endNode != null)
				{
					resInfo = new NetCheckResponse.CheckInfo();
					resInfo.objectId = endNode.gid;
					resInfo.dno = endNode.dno;
					resInfo.geometry = bottomPnt;
					resInfo.enumErrorType = "3";
					resInfo.errorMessage = String.format("管点(%d)坐标非法,请将此管点移到线端头处(%.3f,%.3f)", endNode.gid,bottomPnt.getX(),bottomPnt.getY());
					response.results.add(resInfo);
				}
			}
		}	
		
		lastResponse = response;
		return response;
	}

	/**
	 * Only type "0" deletions and type "3" node moves write the line or node tables through direct
	 * calls. Line attribute and geometry changes are applied on a separate thread after this
	 * method returns, so the returned response describes what was planned, not what has finished.
	 */
	public NetCheckResponse errorFixTopo(Geometry geom, int vnDno)throws EcityException
	{
		// Runs a full check with no where clause when there is no earlier result or it is empty.
		// The geom argument limits that check.
		if (lastResponse == null || lastResponse.results.size() <= 0)
		{
			this.errorCheckTopo("", geom);
		}
		

		DbMetaInfo dbInfo = workspace.getMetaManager().getDbMeta(netName);
		int vnDefDno = 0;
		int vbFind = 0;
		// The default dno for new nodes is the first net entry whose geo_type is 1. It stays 0
		// when there is no such entry.
		for(int i = 0; i < dbInfo.getNet().size(); i++)
		{
			DbMetaNetFeature netFeature = dbInfo.getNet().get(i);
			if (netFeature.getGeo_type() == 1)
			{
				vnDefDno = dbInfo.getNet().get(i).getDno();
				break;
			}
		}

		vbFind = 0;
		for(int i = 0; i < dbInfo.getNet().size(); i++)
		{
			DbMetaNetFeature netFeature = dbInfo.getNet().get(i);
			if (netFeature.getGeo_type() == 1)
			{
				if (netFeature.getDno() == vnDno)
				{
					vbFind = 1;
					break;
				}
			}
		}
		// A caller dno that does not belong to any geo_type 1 entry is replaced by that default.
		if (vbFind == 0)
		{
			vnDno = vnDefDno;
		}

		NetCheckResponse oldRes = lastResponse;
		NetCheckResponse response = new NetCheckResponse();
		// The old results are copied into nCRes and then cleared. This empties
		// lastResponse.results, so the next fix call runs a new check.
		if (oldRes != null && oldRes.results.size() > 0)
		{
			NetCheckResponse nCRes = new NetCheckResponse();
			nCRes.results.addAll(oldRes.results);
			oldRes.results.clear();
			
			List attLineDatas = new ArrayList();//只更新属性的线
			List geoLineDatas = new ArrayList();//属性和几何图形都更新的线

			IFeatureClass linClass = workspace.getFeatureClass(netName + "_lin");
			IFeatureClass nodClass = workspace.getFeatureClass(netName + "_nod");

			Iterator iter = nCRes.results.iterator();
			while(iter.hasNext())
			{
				NetCheckResponse.CheckInfo resInfo = (NetCheckResponse.CheckInfo)iter.next();
				// Entries are handled in the order the check wrote them. For one line, a type "1"
				// entry comes before its type "2" entry, and findPendingNod relies on that order.
				int vnEnumErrrorType = Integer.parseInt(resInfo.enumErrorType);
				if (vnEnumErrrorType == 0)
				{
					resInfo.errorMessage = "坐标非法，删除";
					response.results.add(resInfo);
					linClass.delete(resInfo.objectId);
				}
				else if (vnEnumErrrorType == 3)
				{
					resInfo.errorMessage = "点坐标非法，移到线端头处";
					response.results.add(resInfo);
					// Type "3" moves the node to the line end vertex that the check stored as the
					// entry's geometry.
					Feature nodFeature = nodClass.getFeature(resInfo.objectId, false);
					nodFeature.setGeometry(resInfo.geometry);
					nodClass.updateGeometry(resInfo.objectId,nodFeature);
				}
				else if (vnEnumErrrorType == 1)
				{
					// Type "1" reads the node ids back from the attributes. A value below 1 marks
					// an end that needs a new node of dno vnDno, placed at that end of the line.
					long stNod = 0, edNod= 0;
					long objectId = 0;
					Iterator itor = resInfo.attributes.iterator();
					while(itor.hasNext())
					{
						AttributeValue att = (AttributeValue)itor.next();
						if(att.key.equals("stnod")){
							stNod =  Integer.parseInt(att.value);
						}
						else if(att.key.equals("ednod")){
							edNod =  Integer.parseInt(att.value);
						}
					}
					
					List pnts = ((Polyline)resInfo.geometry).getPoints();
					int vnPntsCount = pnts.size();
					Point topPnt = (Point)pnts.get(0);
					Point bottomPnt = (Point)pnts.get(vnPntsCount-1);
					boolean vbAddSt = stNod < 1;
					if (stNod < 1)
					{
						resInfo.errorMessage = "添加一个前点";
						Feature nodFeature = nodClass.createFeature();
						nodFeature.setValue("dno", vnDno);
						nodFeature.setGeometry(topPnt);
						// append returns the new node id. A result below 1 is reported as a
						// failure in the message, and that value is still written into the line's
						// attributes.
						stNod = nodClass.append(nodFeature);
						if (stNod < 1)
						{
							resInfo.errorMessage += ";添加前点失败";
						}
					}
					if (edNod < 1)
					{
						// When both ends were added, the end message is appended after the start
						// message with ";". Otherwise it replaces the message.
						resInfo.errorMessage = (vbAddSt ? resInfo.errorMessage + ";" : "") + "添加一个后点";
						Feature nodFeature = nodClass.createFeature();
						nodFeature.setValue("dno", vnDno);
						nodFeature.setGeometry(bottomPnt);
						edNod = nodClass.append(nodFeature);
						if (edNod < 1)
						{
							resInfo.errorMessage += ";添加后点失败";
						}
					}
					
					resInfo.attributes.clear();
					resInfo.attributes.add(new AttributeValue("stnod", String.valueOf(stNod)));
					resInfo.attributes.add(new AttributeValue("ednod", String.valueOf(edNod)));
					response.results.add(resInfo);

					objectId = resInfo.objectId;
					// The line gets its new node ids through the attribute-only list, which the
					// background thread applies.
					LineData line = new LineData(objectId, stNod, edNod);
					attLineDatas.add(line);
				}
				else if (vnEnumErrrorType == 2)
				{
					long stnod = 0, ednod = 0;
					long objectId = 0;
					long[] vnNodIds = null; 
					String vsStNodPos = null;
					String vsEdNodPos = null;
					Polyline linDetails = null;

					// vnNodIds holds the one or two mismatched node gids from typeValue. Two ids
					// means both ends were off.
					String[] vsNodIds = resInfo.typeValue.split(",");
					vnNodIds = new long[vsNodIds.length];
					for(int i = 0; i < vnNodIds.length; i++)
						vnNodIds[i] = Integer.parseInt(vsNodIds[i]);

					Iterator itr = resInfo.attributes.iterator();
					while(itr.hasNext())
					{
						AttributeValue att = (AttributeValue)itr.next();
						if(att.key.equals("stnod")){
							stnod =  Integer.parseInt(att.value);
						}
						else if(att.key.equals("ednod")){
							ednod =  Integer.parseInt(att.value);
						}
						else if(att.key.equals("stnodpos")){
							vsStNodPos =  att.value;
						}
						else if(att.key.equals("ednodpos")){
							vsEdNodPos =  att.value;
						}
					}
					double vdStPntX = 0;
					double vdStPntY = 0;
					double vdEdPntX = 0;
					double vdEdPntY = 0;
					String[] vsPnts = null;
					// A missing position string leaves the coordinates at 0. The loop below skips
					// an end that has no position string.
					if ((vsStNodPos == null) || (vsStNodPos.isEmpty()))
					{
					}else
					{
						vsPnts = vsStNodPos.split(",");
						vdStPntX = Double.parseDouble(vsPnts[0]);
						vdStPntY = Double.parseDouble(vsPnts[1]);
					}

					if ((vsEdNodPos == null) || (vsEdNodPos.isEmpty()))
					{
					}else
					{
						vsPnts = vsEdNodPos.split(",");
						vdEdPntX = Double.parseDouble(vsPnts[0]);
						vdEdPntY = Double.parseDouble(vsPnts[1]);
					}

					linDetails = (Polyline)resInfo.geometry;
					List pnts = linDetails.getPoints();
					int vnPntsCount = pnts.size();
					//get linPos
					Point topPnt = (Point)pnts.get(0);
					Point bottomPnt = (Point)pnts.get(vnPntsCount - 1);

					double dx = bottomPnt.getX() - topPnt.getX();
					double dy = bottomPnt.getY() - topPnt.getY();
					double vdDis = Math.sqrt(dx * dx + dy * dy);
					// A node counts as "too far" when it is farther from its line end than 80% of
					// the straight distance between the line's two ends. Example: ends (0,0) and
					// (10,0) give a limit of 8. A start node at (9,0) is 9 away, so a new node is
					// added. A start node at (0.5,0) is 0.5 away, so the line end is moved onto it
					// instead.
					double vdErrDis = vdDis * 0.8;

					if (vnNodIds.length == 2)//最先判断两个管点坐标和线可以交换
					{
						boolean vbSwitch1 = false;
						boolean vbSwitch2 = false;

						// The first test checks for a reversed line. If the first vertex sits
						// within 0.01 on each axis of the end node, and the last vertex sits
						// within 0.01 of the start node, only stnod and ednod are swapped and the
						// geometry is left unchanged.
						dx = Math.abs(topPnt.getX() - vdEdPntX);
						dy = Math.abs(topPnt.getY() - vdEdPntY);
						if (dx < 0.01 && dy < 0.01)
						{
							vbSwitch1 = true;
						}

						dx = Math.abs(bottomPnt.getX() - vdStPntX);
						dy = Math.abs(bottomPnt.getY() - vdStPntY);
						if (dx < 0.01 && dy < 0.01)
						{
							vbSwitch2 = true;
						}

						if (vbSwitch1 && vbSwitch2)
						{
							objectId = resInfo.objectId;
							LineData line = new LineData(objectId, ednod, stnod);
							attLineDatas.add(line);

							resInfo.attributes.clear();
							resInfo.attributes.add(new AttributeValue("stnod", String.valueOf(ednod)));
							resInfo.attributes.add(new AttributeValue("ednod", String.valueOf(stnod)));
							response.results.add(resInfo);
							continue;
						}else
						{
							// These values are overwritten by the distance tests that follow, and
							// only those results decide the branch.
							vbSwitch1 = true;
							vbSwitch2 = true;
						}

						dx = vdStPntX - topPnt.getX();
						dy = vdStPntY - topPnt.getY();
						double vdCurrentDis = Math.sqrt(dx * dx + dy * dy);
						if (vdCurrentDis > vdErrDis)
						{
							vbSwitch1 = true;
						}else
						{
							vbSwitch1 = false;
						}

						dx = vdEdPntX - bottomPnt.getX();
						dy = vdEdPntY - bottomPnt.getY();
						vdCurrentDis = Math.sqrt(dx * dx + dy * dy);
						if (vdCurrentDis > vdErrDis)
						{
							vbSwitch2 = true;
						}else
						{
							vbSwitch2 = false;
						}

						// Both nodes are too far, so two new nodes are appended at the line ends
						// and the line is linked to them by an attribute update.
						if (vbSwitch1 && vbSwitch2)
						{
							resInfo.errorMessage = "管点离线端头太远，添加两个管点";		
							Feature nodFeature = nodClass.createFeature();
							nodFeature.setValue("dno", vnDno);
							nodFeature.setGeometry(topPnt);
							stnod = nodClass.append(nodFeature);
							if (stnod < 1)
							{
								resInfo.errorMessage += ";添加前点失败";
							}	

							nodFeature = nodClass.createFeature();
							nodFeature.setValue("dno", vnDno);
							nodFeature.setGeometry(bottomPnt);
							ednod = nodClass.append(nodFeature);
							if (ednod < 1)
							{
								resInfo.errorMessage += ";添加后点失败";
							}	

							resInfo.attributes.clear();
							resInfo.attributes.add(new AttributeValue("stnod", String.valueOf(stnod)));
							resInfo.attributes.add(new AttributeValue("ednod", String.valueOf(ednod)));
							response.results.add(resInfo);

							objectId = resInfo.objectId;
							LineData line = new LineData(objectId, stnod, ednod);
							attLineDatas.add(line);
							continue;
						}else if (!vbSwitch1 && !vbSwitch2)
						{
							//两端管点都离线端头不远，把线两端头移到管点处
							resInfo.errorMessage = "更新线两端头";
							// Both nodes are close, so the ids are kept and a copy of the vertex
							// list is made with its first and last points set to the node
							// positions. The copy leaves the checked polyline untouched.
							resInfo.attributes.clear();
							resInfo.attributes.add(new AttributeValue("stnod", String.valueOf(stnod)));
							resInfo.attributes.add(new AttributeValue("ednod", String.valueOf(ednod)));
							response.results.add(resInfo);

							objectId = resInfo.objectId;
							LineData line = new LineData(objectId, stnod, ednod);
							List pnts2 = new ArrayList(); 
							for(int j = 0; j < vnPntsCount; j++)
							{
								Point p = (Point)pnts.get(j);
								Point np = new Point();
								np.setX(p.getX());
								np.setY(p.getY());
								pnts2.add(np);
							}
							((Point)pnts2.get(0)).setX(vdStPntX);
							((Point)pnts2.get(0)).setY(vdStPntY);
							((Point)pnts2.get(vnPntsCount-1)).setX(vdEdPntX);
							((Point)pnts2.get(vnPntsCount-1)).setY(vdEdPntY);

							Polyline linPos = new Polyline();
							linPos.setPoints(pnts2);
							linPos.setSpatialReference(linDetails.getSpatialReference());
							line.linPos = linPos;
							geoLineDatas.add(line);
							continue;
						}
					}

					// This loop handles a single mismatched node, and also two nodes when one is
					// near and one is far. Each id is matched to stnod or ednod and repaired on
					// its own, so one line can get both an attribute entry and a geometry entry.
					for(int i = 0; i < vnNodIds.length; i++)
					{
						long vnNodId = vnNodIds[i];
						if (vnNodId == stnod)
						{
							if ((vsStNodPos == null) || (vsStNodPos.isEmpty()))
							{
								continue;
							}
							dx = vdStPntX - topPnt.getX();
							dy = vdStPntY - topPnt.getY();
							double vdCurrentDis = Math.sqrt(dx * dx + dy * dy);
							if (vdCurrentDis > vdErrDis)
							{
								//线头和管点不重合，添加
								resInfo.errorMessage = "前点离线端头太远，添加一个前点";
								Feature nodFeature = nodClass.createFeature();
								nodFeature.setValue("dno", vnDno);
								nodFeature.setGeometry(topPnt);
								stnod = nodClass.append(nodFeature);
								if (stnod < 1)
								{
									resInfo.errorMessage += ";添加前点失败";
								}	

								resInfo.attributes.clear();
								resInfo.attributes.add(new AttributeValue("stnod", String.valueOf(stnod)));
								resInfo.attributes.add(new AttributeValue("ednod", String.valueOf(ednod)));
								response.results.add(resInfo);

								objectId = resInfo.objectId;
								// An ednod of 0 here means an earlier type "1" entry for this line
								// is adding the end node. findPendingNod takes that new id so this
								// later attribute entry does not write 0 back.
								if (ednod < 1)
								{
									ednod = findPendingNod(attLineDatas, objectId, false);
								}
								attLineDatas.add(new LineData(objectId, stnod, ednod));
							}else
							{
								resInfo.errorMessage = "更新线前端头";
								resInfo.attributes.clear();
								resInfo.attributes.add(new AttributeValue("stnod", String.valueOf(stnod)));
								resInfo.attributes.add(new AttributeValue("ednod", String.valueOf(ednod)));
								response.results.add(resInfo);

								objectId = resInfo.objectId;
								// Only the first vertex is moved onto the start node, and the node
								// ids stay as they are.
								LineData line = new LineData(objectId, stnod, ednod);
								List pnts2 = new ArrayList(); 
								for(int j = 0; j < vnPntsCount; j++)
								{
									Point p = (Point)pnts.get(j);
									Point np = new Point();
									np.setX(p.getX());
									np.setY(p.getY());
									pnts2.add(np);
								}
								((Point)pnts2.get(0)).setX(vdStPntX);
								((Point)pnts2.get(0)).setY(vdStPntY);

								Polyline linPos = new Polyline();
								linPos.setPoints(pnts2);
								linPos.setSpatialReference(linDetails.getSpatialReference());
								line.linPos = linPos;
								geoLineDatas.add(line);
							}
						}
						else if (vnNodId == ednod)
						{
							if ((vsEdNodPos == null) || (vsEdNodPos.isEmpty()))
							{
								continue;
							}

							dx = vdEdPntX - bottomPnt.getX();
							dy = vdEdPntY - bottomPnt.getY();
							double vdCurrentDis = Math.sqrt(dx * dx + dy * dy);
							if (vdCurrentDis > vdErrDis)
							{
								//线头和管点不重合，添加
								resInfo.errorMessage = "后点离线端头太远，添加一个后点";
								Feature nodFeature = nodClass.createFeature();
								nodFeature.setValue("dno", vnDno);
								nodFeature.setGeometry(bottomPnt);
								ednod = nodClass.append(nodFeature);
								if (ednod < 1)
								{
									resInfo.errorMessage += ";添加后点失败";
								}	

								resInfo.attributes.clear();
								resInfo.attributes.add(new AttributeValue("stnod", String.valueOf(stnod)));
								resInfo.attributes.add(new AttributeValue("ednod", String.valueOf(ednod)));
								response.results.add(resInfo);

								objectId = resInfo.objectId;
								// This mirrors the start case. A start node pending from an
								// earlier type "1" fix of the same line is reused through
								// findPendingNod.
								if (stnod < 1)
								{
									stnod = findPendingNod(attLineDatas, objectId, true);
								}
								LineData line = new LineData(objectId, stnod, ednod);
								attLineDatas.add(line);
							}else
							{
								resInfo.errorMessage = "更新线后端头";
								resInfo.attributes.clear();
								resInfo.attributes.add(new AttributeValue("stnod", String.valueOf(stnod)));
								resInfo.attributes.add(new AttributeValue("ednod", String.valueOf(ednod)));
								response.results.add(resInfo);

								objectId = resInfo.objectId;
								// Only the last vertex is moved onto the end node.
								LineData line = new LineData(objectId, stnod, ednod);
								List pnts2 = new ArrayList(); 
								for(int j = 0; j < vnPntsCount; j++)
								{
									Point p = (Point)pnts.get(j);
									Point np = new Point();
									np.setX(p.getX());
									np.setY(p.getY());
									pnts2.add(np);
								}
								((Point)pnts2.get(vnPntsCount-1)).setX(vdEdPntX);
								((Point)pnts2.get(vnPntsCount-1)).setY(vdEdPntY);

								Polyline linPos = new Polyline();
								linPos.setPoints(pnts2);
								linPos.setSpatialReference(linDetails.getSpatialReference());
								line.linPos = linPos;
								geoLineDatas.add(line);
							}
						}
					}
				}
			}

			// The updates run only when there is something to apply. The anonymous Runnable keeps
			// references to the two lists and the line feature class, and the method returns
			// without waiting for it.
			if ((attLineDatas.size() > 0)||(geoLineDatas.size() > 0))
			{
				//更新几何图形和属性
				Runnable r = new Runnable() {
					//任务对象，更新几何
					private List lineDataList = attLineDatas;
					private IFeatureClass lineFeatureClass = linClass;
					private List geometryLineList = geoLineDatas;
					
					// Attribute-only updates run first and geometry updates second. Each feature
					// is stamped with a modtime in "yyyy-MM-dd HH:mm:ss" form. When one feature
					// fails, its exception is printed and the loop goes on to the next.
					@Override
					public final void run()
					{
						// Entries are applied in list order, so when one line has two entries the
						// later one sets the stored stnod and ednod.
						Iterator itr = lineDataList.iterator();
						while (itr.hasNext())
						{
							LineData lineData = (LineData) itr.next();
							try
							{
								Feature lineFeature = lineFeatureClass.getFeature(lineData.gid, false);
								lineFeature.setValue("modtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
								lineFeature.setValue("stnod", lineData.stnod);
								lineFeature.setValue("ednod", lineData.ednod);
								lineFeatureClass.updateAtt(lineData.gid,lineFeature);
							}
							catch(EcityException ex)
							{
								ex.printStackTrace();
							}
						}

						itr = geometryLineList.iterator();
						while (itr.hasNext())
						{
							LineData lineData = (LineData) itr.next();
							try
							{
								// Geometry updates load the feature with true instead of false and
								// call update rather than updateAtt, so the new polyline is
								// written together with the modtime.
								Feature lineFeature = lineFeatureClass.getFeature(lineData.gid, true);
								lineFeature.setValue("modtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
								lineFeature.setGeometry(lineData.linPos);
								lineFeatureClass.update(lineData.gid,lineFeature);
							}
							catch(EcityException ex)
							{
								ex.printStackTrace();
							}
						}
					}			
				};
				// The thread has a fixed name, and its start is the last action before the
				// response is returned.
				new Thread(r, "CityServer-Topo-Fix").start();	
			}
		}
		
		return response;	
	}	
}
