/*
 * Answers network questions from attribute fields instead of a geometric network: a line feature
 * class holds edges whose "fromid" and "toid" fields carry the "ecityid" value of their end
 * junctions. The constructor uses dbMetaSet to find the net group containing the given feature
 * class and loads that group's line layer, then requires both the line and point classes. The edge
 * methods read the endpoint ids from an edge feature and query junctions by "ecityid" to turn them
 * into object ids or features. getAdjacentEdges and getAdjacentEdgeCount select edges whose fromid
 * or toid equals a junction's ecityid.
 */
package com.zenbetia.analyse.arcgis;

import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.common.DbMetaSet;
import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.MapServer;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IQueryFilter;
import com.esri.arcgis.geodatabase.QueryFilter;
import com.esri.arcgis.interop.AutomationException;
import com.esri.schemas.arcgis._10.HttpException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

/**
 * base on ArcGIS
 *
 */
public class NetWorkAnalyse{

	private MapServer mapServer;
	private DbMetaSet dbMetaSet;
	private IFeatureClass lineFeatureClass = null;

	public NetWorkAnalyse(MapServer mapServer, DbMetaSet dbMetaSet, IFeatureClass featureClass) throws AutomationException, IOException {
		this.mapServer = mapServer;
		this.dbMetaSet = dbMetaSet;
		// If either lookup yields null, construction fails with an HttpException naming the
		// feature class's alias.
		loadLineFeatureClass(featureClass);
		// The junction look-ups need the point class as well; without it the caller falls back
		// to the geometric network.
		if (lineFeatureClass == null || getPointFeatureClass() == null)
			throw new HttpException("init network failed by "+featureClass.getAliasName());
	}

	private void loadLineFeatureClass(IFeatureClass featureClass) throws AutomationException, IOException {
		List<DbMetaInfo> listDbMetaInfo = dbMetaSet.getListDbMetaInfo();
		// The labelled break stops at the first net group containing the class id; if no group
		// contains it, lineFeatureClass stays null.
		Out: for (int i = 0; i < listDbMetaInfo.size(); i++) {
			List<DbMetaNetFeature> net = listDbMetaInfo.get(i).getNet();
			for (int k = 0; k < net.size(); k++) {
				if (net.get(k).getClsid() == featureClass.getFeatureClassID()) {
					for (int j = 0; j < net.size(); j++) {
						// Geo type 2 marks a line layer; if a group has several, the last one in
						// the list is kept.
						if (net.get(j).getGeo_type() == 2) {// 根据基本要素类型，找到对应的线层属性
							lineFeatureClass = ((IFeatureLayer)mapServer.getLayer(mapServer.getDefaultMapName(), net.get(j).getLayerid())).getFeatureClass();
						}
					}
					break Out;
				}
			}
		}
	}

	public IFeatureClass  getLineFeatureClass() {
		return lineFeatureClass;
	}
	
	public IFeatureClass  getPointFeatureClass() {
		return null;
	}

	/**
	 * The "EID" here is the feature's "ecityid" value: 0 when the field is null, otherwise its
	 * text parsed as an integer.
	 */
	public int getEID(IFeatureClass pIFeatureClass, int objectid) throws AutomationException, IOException {
		IFeature pFeature = pIFeatureClass.getFeature(objectid);
		int ecityidFieldIdx = pIFeatureClass.findField("ecityid");
		if (pFeature.getValue(ecityidFieldIdx) == null)
			return 0;
		else
			return Integer.valueOf(pFeature.getValue(ecityidFieldIdx).toString());
	}
	
	public int getOID(IFeatureClass pIFeatureClass, int ecityid) throws UnknownHostException, IOException {
		int reutrn=0;
		IFeatureCursor cursor;
		int objectidFieldIdx = pIFeatureClass.findField("objectid");
		IQueryFilter pQueryFilter = new QueryFilter();
		// The ecityid is compared as a quoted string, e.g. ecityid='57'; when several rows match,
		// the last one read wins, and 0 means none matched.
		pQueryFilter.setWhereClause("ecityid=\'"+ecityid+"\'");
		pQueryFilter.setSubFields("objectid");
		cursor=pIFeatureClass.search(pQueryFilter, true);
		IFeature pFeature = cursor.nextFeature();
		while(pFeature != null) {
			reutrn=Integer.valueOf((pFeature.getValue(objectidFieldIdx)).toString());
			pFeature=cursor.nextFeature();
		}	
		return reutrn;
	}

	public void getFromToJunctionEIDs(int iEdgeEID, int[] fromECITYID, int[] toECITYID) throws AutomationException, IOException {

		// iEdgeEID is used as the edge's object id in the line class; null endpoint fields become
		// 0.
		IFeature pEdgeFeature = lineFeatureClass.getFeature(iEdgeEID);
		int fromIDFieldIdx = lineFeatureClass.findField("fromid");
		int toIDFieldIdx = lineFeatureClass.findField("toid");
		fromECITYID[0] = (pEdgeFeature.getValue(fromIDFieldIdx) == null ? 0 : Integer.valueOf(pEdgeFeature.getValue(fromIDFieldIdx).toString()));
		toECITYID[0] = (pEdgeFeature.getValue(toIDFieldIdx) == null ? 0 : Integer.valueOf(pEdgeFeature.getValue(toIDFieldIdx).toString()));
	}

	public void getFromToJunctionOIDs(int iEdgeEID, int[] fromOBJECTID, int[] toOBJECTID) throws AutomationException,
			IOException {
		IFeatureCursor cursor;
		IFeature pFeatureCursor;
		IFeature pEdgeFeature = lineFeatureClass.getFeature(iEdgeEID);
		int fromIDFieldIdx = lineFeatureClass.findField("fromid");
		int toIDFieldIdx = lineFeatureClass.findField("toid");
		// 根据线获取起始点ID
		int fromECITYID = 0;
		int toECITYID = 0;
		// The endpoint ecityids are read from the edge before the junctions are searched for them.
		fromECITYID = (pEdgeFeature.getValue(fromIDFieldIdx) == null ? 0 : Integer.valueOf(pEdgeFeature.getValue(fromIDFieldIdx).toString()));
		toECITYID = (pEdgeFeature.getValue(toIDFieldIdx) == null ? 0 : Integer.valueOf(pEdgeFeature.getValue(toIDFieldIdx).toString()));

		int objectidFieldIdx = ((IFeatureClass) null).findField("objectid");
		int ecityidFieldIdx = ((IFeatureClass) null).findField("ecityid");
		IQueryFilter pQueryFilter = new QueryFilter();
		// Both endpoints are fetched in one query, e.g. fromid 12 and toid 34 give ecityid in
		// ('12','34').
		pQueryFilter.setWhereClause("ecityid in ('" + fromECITYID + "','" + toECITYID + "')");
		pQueryFilter.setSubFields("objectid,ecityid");
		cursor = ((IFeatureClass) null).search(pQueryFilter, true);
		pFeatureCursor = cursor.nextFeature();
		while (pFeatureCursor != null) {
			int oid = Integer.valueOf((pFeatureCursor.getValue(objectidFieldIdx)).toString());
			int ecityid = Integer.valueOf((pFeatureCursor.getValue(ecityidFieldIdx)).toString());
			// A row whose ecityid equals the from id fills the from slot; any other row fills the
			// to slot.
			if (ecityid == fromECITYID)
				fromOBJECTID[0] = oid;
			else
				toOBJECTID[0] = oid;
			pFeatureCursor = cursor.nextFeature();
		}
	}

	public void getFromToJunctionFeatures(int iEdgeEID, IFeature[] fromPFeature, IFeature[] toPFeature)
			throws AutomationException, IOException {
		IFeatureCursor cursor;
		IFeature pFeatureCursor;
		IFeature pEdgeFeature = lineFeatureClass.getFeature(iEdgeEID);
		int fromIDFieldIdx = lineFeatureClass.findField("fromid");
		int toIDFieldIdx = lineFeatureClass.findField("toid");
		int objectidFieldIdx = lineFeatureClass.findField("objectid");

		// 根据线获取起始点ID
		int fromECITYID = 0;
		int toECITYID = 0;
		fromECITYID = (pEdgeFeature.getValue(fromIDFieldIdx) == null ? 0 : Integer.valueOf(pEdgeFeature.getValue(fromIDFieldIdx).toString()));
		toECITYID = (pEdgeFeature.getValue(toIDFieldIdx) == null ? 0 : Integer.valueOf(pEdgeFeature.getValue(toIDFieldIdx).toString()));

		int oid;
		int ecityid;
		int ecityidFieldIdx = ((IFeatureClass) null).findField("ecityid");
		IQueryFilter pQueryFilter = new QueryFilter();
		pQueryFilter.setWhereClause("ecityid in ('" + fromECITYID + "','" + toECITYID + "')");
		cursor = ((IFeatureClass) null).search(pQueryFilter, true);
		pFeatureCursor = cursor.nextFeature();
		// Only the first two rows are used: if the first is the from junction the two are assigned
		// in order, otherwise they are swapped; with fewer than two rows the output arrays are
		// left unchanged.
		if (pFeatureCursor != null) {
			oid = Integer.valueOf((pFeatureCursor.getValue(objectidFieldIdx)).toString());
			ecityid = Integer.valueOf((pFeatureCursor.getValue(ecityidFieldIdx)).toString());
			pFeatureCursor = cursor.nextFeature();
			if (pFeatureCursor != null) {
				int nextOid = Integer.valueOf((pFeatureCursor.getValue(objectidFieldIdx)).toString());
				if (ecityid == fromECITYID) {
					fromPFeature[0] = ((IFeatureClass) null).getFeature(oid);
					toPFeature[0] = ((IFeatureClass) null).getFeature(nextOid);
				} else {
					fromPFeature[0] = ((IFeatureClass) null).getFeature(nextOid);
					toPFeature[0] = ((IFeatureClass) null).getFeature(oid);
				}
			}
		}
	}

	public void getFromToJunctionOEIDs(int iEdgeEID, int[] fromOEID, int[] toOEID, int[] fromECITYID, int[] toECITYID)
			throws AutomationException, IOException {
		IFeatureCursor cursor;
		IFeature pFeatureCursor;
		IFeature pEdgeFeature = lineFeatureClass.getFeature(iEdgeEID);
		int fromIDFieldIdx = lineFeatureClass.findField("fromid");
		int toIDFieldIdx = lineFeatureClass.findField("toid");
		// 根据线获取起始点ID
		fromECITYID[0] = (pEdgeFeature.getValue(fromIDFieldIdx) == null ? 0 : Integer.valueOf(pEdgeFeature.getValue(fromIDFieldIdx).toString()));
		toECITYID[0] = (pEdgeFeature.getValue(toIDFieldIdx) == null ? 0 : Integer.valueOf(pEdgeFeature.getValue(toIDFieldIdx).toString()));

		int objectidFieldIdx = ((IFeatureClass) null).findField("objectid");
		int ecityidFieldIdx = ((IFeatureClass) null).findField("ecityid");
		IQueryFilter pQueryFilter = new QueryFilter();
		pQueryFilter.setWhereClause("ecityid in ('" + fromECITYID[0] + "','" + toECITYID[0] + "')");
		pQueryFilter.setSubFields("objectid,ecityid");
		cursor = ((IFeatureClass) null).search(pQueryFilter, true);
		pFeatureCursor = cursor.nextFeature();
		while (pFeatureCursor != null) {
			int oid = Integer.valueOf((pFeatureCursor.getValue(objectidFieldIdx)).toString());
			int ecityid = Integer.valueOf((pFeatureCursor.getValue(ecityidFieldIdx)).toString());
			if (ecityid == fromECITYID[0])
				fromOEID[0] = oid;
			else
				toOEID[0] = oid;
			pFeatureCursor = cursor.nextFeature();
		}
	}

	public int[] getAdjacentEdges(int iForwardJunctionEID) throws UnknownHostException, IOException {
		int[] key = null;
		IFeatureCursor cursor;
		IFeature pFeatureCursor;
		// The list starts with a "0" placeholder that is dropped after splitting, e.g. edges 5 and
		// 9 give "0,5,9" and then [5,9]; with no edges, null is returned rather than an empty
		// array.
		String result = "0";
		int oid=0;
		int objectidFieldIdx = lineFeatureClass.findField("objectid");
		IQueryFilter pQueryFilter = new QueryFilter();
		// Here the junction id is compared unquoted, unlike the quoted ecityid filters used
		// elsewhere.
		pQueryFilter.setWhereClause("fromid = " + iForwardJunctionEID + " or toid=" + iForwardJunctionEID);
		pQueryFilter.setSubFields("objectid");
		cursor = lineFeatureClass.search(pQueryFilter, true);
		pFeatureCursor = cursor.nextFeature();
		while (pFeatureCursor != null) {
			
			oid= Integer.valueOf((pFeatureCursor.getValue(objectidFieldIdx)).toString());
			result = result + "," + oid;
			pFeatureCursor = cursor.nextFeature();
		}
		String[] array = result.split(",");
		if (array.length>1) {
			key = new int[array.length - 1];
			for (int i = 1; i < array.length; i++) {
				key[i-1] = Integer.valueOf(array[i]); // String[]转int[]
			}
		}
		return key;
	}

	public int getAdjacentEdgeCount(int iForwardJunctionEID) throws AutomationException, IOException {
		IQueryFilter pQueryFilter = new QueryFilter();
		// The count uses the same filter as getAdjacentEdges, so an edge whose fromid and toid
		// both equal the junction is counted once.
		pQueryFilter.setWhereClause("fromid = " + iForwardJunctionEID + " or toid=" + iForwardJunctionEID);
		return lineFeatureClass.featureCount(pQueryFilter);
	}
	
}
