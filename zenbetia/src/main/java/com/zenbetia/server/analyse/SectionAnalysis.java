/*
 * section builds a longitudinal section along the route between two network points. It checks the
 * ids, requires both layers to share one net, and gets the route's lines from NetPublicAnalysis.
 * For each line it loads the line and its two end point features, and reads ground altitudes and
 * top depths from the net manager. It puts them in route order and adds a straight-line length and
 * every attribute. main runs one sample section against a fixed connection.
 */
package com.zenbetia.server.analyse;

import com.zenbetia.datasource.ConnectionProperty;
import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.WorkspaceFactory;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.server.option.SectionOption;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.SectionResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.geometry.Point;
import com.zenbetia.network.INetManager;
import com.zenbetia.network.NetPublicAnalysis;
import com.zenbetia.util.EcityMath;

import java.util.List;

import org.codehaus.jettison.json.JSONException;

public class SectionAnalysis {

	private IWorkspace workspace = null;
	
	public SectionAnalysis(IWorkspace ws)
	{
		workspace = ws;
	}
	public SectionResponse section(SectionOption opt) throws EcityException, JSONException
	{		
		// Rejects negative layer ids and object ids below 1; for example, startObjectId 0 throws
		// before any lookup.
		if (opt.startLayerId < 0 || opt.startObjectId < 1 || opt.endLayerId < 0 || opt.endObjectId < 1)
			throw new EcityException("请传入正确的起点和终点");
	
		DbMetaNetFeature startNetMeta = this.workspace.getMetaManager().getNetFeatureMeta(opt.startLayerId);
		DbMetaNetFeature endNetMeta = this.workspace.getMetaManager().getNetFeatureMeta(opt.endLayerId);
		if (!startNetMeta.getNetName().equalsIgnoreCase(endNetMeta.getNetName()))
			throw new EcityException("起点和终点必须属于同一个管网");
		
		String netName = startNetMeta.getNetName();

		// Results are produced in the order of this list, one result per line.
		List<NetPublicAnalysis.LineAtt> lineAtts = this.workspace.getNetPublicAnalysis().searchRouteMinJumpByTwoPoint(startNetMeta,endNetMeta,opt.startObjectId,opt.endObjectId);
		
		SectionResponse response = new SectionResponse();
		
		int dno = startNetMeta.getDno();
		
		INetManager netManager = this.workspace.getNetManager(netName);
		for (int i = 0; i < lineAtts.size(); i++){
			NetPublicAnalysis.LineAtt lineAtt = lineAtts.get(i);
			long gid = lineAtt.gid;

			IFeatureClass featureclass = workspace.getNetFeatureClass(netName, lineAtt.dno);
			IFeatureClass sFeatureclass = workspace.getNetFeatureClass(netName, lineAtt.stdno);
			IFeatureClass eFeatureclass = workspace.getNetFeatureClass(netName, lineAtt.eddno);
			
			Feature feature = featureclass.getFeature(gid, true);
			
			// stnod and ednod give the end points that the length is measured between, while the
			// *_real ids are what the altitude lookup is given.
			Feature sPointFeature = sFeatureclass.getFeature(lineAtt.stnod, true);
			Feature ePointFeature = eFeatureclass.getFeature(lineAtt.ednod, true);
			
			// Takes the first point of each end point geometry, so a geometry with no points
			// throws IndexOutOfBoundsException.
			Point startPoint = sPointFeature.getGeometry().getPoints().get(0);
			Point endPoint = ePointFeature.getGeometry().getPoints().get(0);
			
			// In the array, [0] and [2] are the altitude and depth at the stnod_real end, and [1]
			// and [3] are those at the ednod_real end, as the branch below assigns them.
			Double[] groundAltAndTopDeep = netManager.getGroundAltAndTopDeep(featureclass, feature, lineAtt.stdno_real,lineAtt.stnod_real, lineAtt.eddno_real,lineAtt.ednod_real);
			
			SectionResponse.Result result = new SectionResponse.Result();
			// Every result carries the layer dno of its own line.
			result.dno = lineAtt.dno;
			result.gid = gid;
			// When the route's start node is the line's real start node, the values are used as
			// they are; otherwise the two ends are swapped. For example, with stnod 7 and
			// stnod_real 9, startAlt takes [1] and endAlt takes [0].
			if (lineAtt.stnod == lineAtt.stnod_real){
				result.endAlt = groundAltAndTopDeep[1];
				result.endDeep = groundAltAndTopDeep[3];
				result.startAlt = groundAltAndTopDeep[0];
				result.startDeep = groundAltAndTopDeep[2];
			}
			else {
				result.endAlt = groundAltAndTopDeep[0];
				result.endDeep = groundAltAndTopDeep[2];
				result.startAlt = groundAltAndTopDeep[1];
				result.startDeep = groundAltAndTopDeep[3];
			}
			
			result.stnod = lineAtt.stnod;
			result.ednod = lineAtt.ednod;
			
			// This is the straight distance between the two end points, not the length measured
			// along the line geometry.
			result.len = EcityMath.getDistancePoint2Point(startPoint, endPoint);
			result.geometry = feature.getGeometry();
			
			// Copies every field, hidden ones included, and keeps null values as null rather than
			// replacing them with "".
			for (int j = 0; j < featureclass.getFields().size(); j++){
				DbMetaField metaField = featureclass.getFields().get(j);
				String fieldValue = feature.getStringValue(metaField.getName());
				AttributeValue attVal = new AttributeValue();
				attVal.key = metaField.getName();
				attVal.value = fieldValue;
				result.attributes.add(attVal);
			}
			response.results.add(result);
		}

		return response;

	}
	/**
	 * Connects to a fixed gdb database and runs section between two fixed points. It prints a
	 * fixed message rather than the response, and any exception only has its stack trace printed.
	 */
	public static void main(String[] argv)
	{
		ConnectionProperty conProp = new ConnectionProperty();
		conProp.connectionmode = "gdb";
		conProp.dbInfo = new DB_INFO("sql", "192.168.0.200:7013:cszls", "sa", "<password>", 1, 1);
		try {
			IWorkspace workspace = WorkspaceFactory.getWorkspace(conProp);
			
			SectionAnalysis section = new SectionAnalysis(workspace);
			SectionOption option = new SectionOption();
			option.startLayerId = 18;
			option.startObjectId = 600311;
			option.endLayerId = 19;
			option.endObjectId = 593195;
			section.section(option);
			System.out.println("result is ...");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
