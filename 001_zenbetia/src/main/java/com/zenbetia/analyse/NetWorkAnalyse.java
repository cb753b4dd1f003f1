/*
 * Answers connectivity questions about a pipe network from plain attribute fields instead of a
 * geometric network: point features carry an ecityid, and each line names its end points in fromid
 * and toid. The constructor uses initLineFeatureClass to pick the network's line and point feature
 * classes from the DbMetaSet metadata and throws unless both are found, so the later methods can
 * rely on them. The query methods then move between a line's objectid, the ecityids of its ends
 * and the objectids of the point features by reading fields and running attribute queries.
 */
package com.zenbetia.analyse;

import com.zenbetia.map.define.DbMetaInfo;
import com.zenbetia.map.define.DbMetaNet;
import com.zenbetia.map.define.DbMetaSet;
import com.esri.arcgis.carto.IFeatureLayer;
import com.esri.arcgis.carto.ILayer;
import com.esri.arcgis.carto.MapServer;
import com.esri.arcgis.geodatabase.IFeature;
import com.esri.arcgis.geodatabase.IFeatureClass;
import com.esri.arcgis.geodatabase.IFeatureCursor;
import com.esri.arcgis.geodatabase.IQueryFilter;
import com.esri.arcgis.geodatabase.QueryFilter;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.system.Cleaner;
import com.esri.schemas.arcgis._10.HttpException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

/***
 * 管网分析服务类
 *
 */
public class NetWorkAnalyse {

	private MapServer mapServer;
	private DbMetaSet dbMetaSet; // 管网数据设备总表
	/**
	 * Both classes are set by initLineFeatureClass and are non-null once the constructor returns.
	 */
	private IFeatureClass lineFeatureClass = null; // 管网线图层
	private IFeatureClass pointFeatureClass = null; // 管网点图层

	private static final int MEG_POINT_MINOR = 1000; // DbMetaNet中用于定位节点的小值
	private static final int GEO_TYPE_LINE = 2; // 图层几何元素类型值为线时

	/**
	 * 获取管网分析服务类实例，用于进行管网分析
	 *
	 * @param mapServer
	 *            MapServer实例
	 * @param dbMetaSet
	 *            用于存储管网数据设备总表
	 * @param fclass
	 *            设备所属的FeatureClass
	 * @throws IOException
	 * @throws AutomationException
	 */
	public NetWorkAnalyse(MapServer mapServer, DbMetaSet dbMetaSet, IFeatureClass fclass) throws AutomationException,
			IOException {
		this.mapServer = mapServer;
		this.dbMetaSet = dbMetaSet;
		initLineFeatureClass(fclass);
		// Also reached when fclass appears in no network entry, since both fields then keep their
		// null defaults.
		if (lineFeatureClass == null || pointFeatureClass == null) {
			throw new HttpException("init network failed by " + fclass.getAliasName());
		}
	}

	// 根据管网数据总表，查询最初设备所属管网的管线图层及节点图层
	private void initLineFeatureClass(IFeatureClass fclass) throws AutomationException, IOException {
		// Finds the first net list that contains fclass's class ID, then takes layers from that
		// whole list: geo_type 2 gives the line class and minor 1000 the point class. If several
		// entries match, the last one in the list wins.
		List<DbMetaInfo> listDbMetaInfo = dbMetaSet.getListDbMetaInfo();
		for (int i = 0; i < listDbMetaInfo.size(); i++) {
			List<DbMetaNet> listDbMetaNet = listDbMetaInfo.get(i).getNet();
			for (int j = 0; j < listDbMetaNet.size(); j++) {
				if (listDbMetaNet.get(j).getClsid() == fclass.getFeatureClassID()) {
					for (int k = 0; k < listDbMetaNet.size(); k++) {
						if (listDbMetaNet.get(k).getGeo_type() == GEO_TYPE_LINE) {
							ILayer layer = (ILayer) mapServer.getLayer(mapServer.getDefaultMapName(), listDbMetaNet
									.get(k).getLayerid());
							IFeatureLayer fl = (IFeatureLayer) layer;
							this.lineFeatureClass = fl.getFeatureClass();
						}
						if (listDbMetaNet.get(k).getMinor() == MEG_POINT_MINOR) {
							ILayer layer = (ILayer) mapServer.getLayer(mapServer.getDefaultMapName(), listDbMetaNet
									.get(k).getLayerid());
							IFeatureLayer fl = (IFeatureLayer) layer;
							this.pointFeatureClass = fl.getFeatureClass();
						}
					}
					// Stops after the first matching list, so later DbMetaInfo entries are never
					// checked even if they also list fclass.
					return;
				}
			}
		}
	}

	/**
	 * 获取管网线图层
	 *
	 * @return IFeatureClass实例
	 */
	public IFeatureClass getLineFeatureClass() {
		return this.lineFeatureClass;
	}

	/**
	 * 获取管网点图层
	 *
	 * @return IFeatureClass实例
	 */
	public IFeatureClass getPointFeatureClass() {
		return this.pointFeatureClass;
	}

	/**
	 * 获取设备编号（实时库中用于关联各资料数据的ecityid字段）
	 *
	 * @param fclass
	 *            设备所属图层
	 * @param objectid
	 *            设备在fclass图层中的ObjectID
	 * @return 设备的ID
	 * @throws AutomationException
	 * @throws IOException
	 */
	public int getEID(IFeatureClass fclass, int objectid) throws AutomationException, IOException {
		int eid = 0;
		IFeature f = fclass.getFeature(objectid);
		int index = fclass.findField("ecityid");
		// A null ecityid yields 0; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		eid = (f.getValue(index) == null) ? 0 : Integer.valueOf(f.getValue(index).toString());
		return eid;
	}

	/**
	 * 获取设备在ArcMap中的ObjectID
	 *
	 * @param fclass
	 *            设备所属图层
	 * @param eid
	 *            设备编号（实时库中用于关联各资料数据的ecityid字段）
	 * @return 设备的objectid
	 * @throws IOException
	 * @throws UnknownHostException
	 */
	public int getOID(IFeatureClass fclass, int eid) throws UnknownHostException, IOException {
		int oid = 0;
		int index = fclass.findField("objectid");

		IQueryFilter filter = new QueryFilter();
		// ecityid is compared as a quoted string. If several features share the ecityid, the loop
		// keeps the objectid of the last one; with no match, 0 is returned.
		filter.setWhereClause("ecityid='" + eid + "'");
		filter.setSubFields("objectid");
		// true asks for a recycling cursor, whose feature object may be reused between nextFeature
		// calls, so each value is read before advancing.
		IFeatureCursor featureCursor = fclass.search(filter, true);

		IFeature feature = featureCursor.nextFeature();
		while (feature != null) {
			oid = Integer.valueOf(feature.getValue(index).toString());
			feature = featureCursor.nextFeature();
		}

		return oid;
	}

	/**
	 * 根据管线线objectid找到起点终点所在的ecityid
	 *
	 * @param objectid
	 *            需要查询的设备的objectid
	 * @param fromEID
	 *            返回的起点的ecityid
	 * @param toEID
	 *            返回的终点的ecityid
	 * @throws IOException
	 * @throws AutomationException
	 */
	public void getFromToJunctionEIDs(int objectid, int[] fromEID, int[] toEID) throws AutomationException, IOException {
		IFeature f = this.lineFeatureClass.getFeature(objectid);
		int indexFromId = this.lineFeatureClass.findField("fromid");
		int indexToId = this.lineFeatureClass.findField("toid");
		// Null ends become 0; results go into element 0 of the caller's arrays, which need a
		// length of at least 1.
		fromEID[0] = (f.getValue(indexFromId) == null) ? 0 : Integer.valueOf(f.getValue(indexFromId).toString());
		toEID[0] = (f.getValue(indexToId) == null) ? 0 : Integer.valueOf(f.getValue(indexToId).toString());
	}

	/**
	 * 根据管线线objectid找到起点终点
	 *
	 * @param objectid
	 *            需要查询的设备的objectid
	 * @param fromOID
	 *            返回的起点的objectid
	 * @param toOID
	 *            返回的终点的objectid
	 * @throws IOException
	 * @throws AutomationException
	 */
	public void getFromToJunctionOIDs(int objectid, int[] fromOID, int[] toOID) throws AutomationException, IOException {
		IFeature f = this.lineFeatureClass.getFeature(objectid);
		int indexFromId = this.lineFeatureClass.findField("fromid");
		int indexToId = this.lineFeatureClass.findField("toid");
		int fromEID = (f.getValue(indexFromId) == null) ? 0 : Integer.valueOf(f.getValue(indexFromId).toString());
		int toEID = (f.getValue(indexToId) == null) ? 0 : Integer.valueOf(f.getValue(indexToId).toString());

		int indexOid = this.pointFeatureClass.findField("objectid");
		int indexEid = this.pointFeatureClass.findField("ecityid");
		IQueryFilter filter = new QueryFilter();
		// One query fetches both end points. Any row whose ecityid is not fromEID is taken as the
		// end point, so when fromEID equals toEID only fromOID is filled, and with no rows both
		// arrays keep their previous values.
		filter.setWhereClause("ecityid in ('" + fromEID + "','" + toEID + "')");
		filter.setSubFields("objectid,ecityid");
		IFeatureCursor featureCursor = this.pointFeatureClass.search(filter, true);
		IFeature feature = featureCursor.nextFeature();
		while (feature != null) {
			int oid = Integer.valueOf(feature.getValue(indexOid).toString());
			int eid = Integer.valueOf(feature.getValue(indexEid).toString());
			if (eid == fromEID) {
				fromOID[0] = oid;
			} else {
				toOID[0] = oid;
			}
			feature = featureCursor.nextFeature();
		}
	}

	/**
	 * 根据管线线objectid找到起点终点设备
	 *
	 * @param objectid
	 *            需要查询的设备的objectid
	 * @param fromFs
	 *            返回的起点设备
	 * @param toFs
	 *            返回的终点设备
	 * @throws IOException
	 * @throws AutomationException
	 */
	public void getFromToJunctionFeatures(int objectid, IFeature[] fromFs, IFeature[] toFs) throws AutomationException,
			IOException {
		IFeature f = this.lineFeatureClass.getFeature(objectid);
		int indexFromId = this.lineFeatureClass.findField("fromid");
		int indexToId = this.lineFeatureClass.findField("toid");
		int indexObjectid = this.pointFeatureClass.findField("objectid");
		int fromEID = (f.getValue(indexFromId) == null) ? 0 : Integer.valueOf(f.getValue(indexFromId).toString());
		int toEID = (f.getValue(indexToId) == null) ? 0 : Integer.valueOf(f.getValue(indexToId).toString());

		int indexEid = this.pointFeatureClass.findField("ecityid");
		IQueryFilter filter = new QueryFilter();
		filter.setWhereClause("ecityid in ('" + fromEID + "','" + toEID + "')");
		IFeatureCursor featureCursor = this.pointFeatureClass.search(filter, true);
		try {

		// Only the first two rows are used. The first row's ecityid decides the order: if it
		// equals fromEID its feature is the start and the second row is the end, otherwise the
		// other way round. With fewer than two rows neither output array is touched.
		IFeature feature0 = featureCursor.nextFeature();
		if (feature0 != null) {
			int foid = Integer.valueOf(feature0.getValue(indexObjectid).toString());
			int eid = Integer.valueOf(feature0.getValue(indexEid).toString());
			IFeature feature1 = featureCursor.nextFeature();
			if (feature1 != null) {
				int toid = Integer.valueOf(feature1.getValue(indexObjectid).toString());
				if (eid == fromEID) {
					// Features are fetched again by objectid instead of being kept from the
					// cursor.
					fromFs[0] = this.pointFeatureClass.getFeature(foid);
					toFs[0] = this.pointFeatureClass.getFeature(toid);
				} else {
					fromFs[0] = this.pointFeatureClass.getFeature(toid);
					toFs[0] = this.pointFeatureClass.getFeature(foid);
				}
			}
		}
		} finally {
			// Released in finally so the cursor is freed even when reading a value throws.
			Cleaner.release(featureCursor);
		}
	}

	/**
	 * 根据管线线objectid找到起点终点
	 *
	 * @param objectid
	 *            需要查询的设备的objectid
	 * @param fromOID
	 *            返回的起点的objectid
	 * @param toOID
	 *            返回的终点的objectid
	 * @param fromEID
	 *            返回的起点的ecityid
	 * @param toEID
	 *            返回的终点的ecityid
	 * @throws IOException
	 * @throws AutomationException
	 */
	public void getFromToJunctionOEIDs(int objectid, int[] fromOID, int[] toOID, int[] fromEID, int[] toEID)
			throws AutomationException, IOException {
		// Same lookup as getFromToJunctionOIDs, but the fromid and toid values are also handed
		// back through fromEID and toEID, and the point query is built from those outputs.
		IFeature f = this.lineFeatureClass.getFeature(objectid);
		int indexFromId = this.lineFeatureClass.findField("fromid");
		int indexToId = this.lineFeatureClass.findField("toid");
		fromEID[0] = (f.getValue(indexFromId) == null) ? 0 : Integer.valueOf(f.getValue(indexFromId).toString());
		toEID[0] = (f.getValue(indexToId) == null) ? 0 : Integer.valueOf(f.getValue(indexToId).toString());

		int indexOid = this.pointFeatureClass.findField("objectid");
		int indexEid = this.pointFeatureClass.findField("ecityid");
		IQueryFilter filter = new QueryFilter();
		filter.setWhereClause("ecityid in ('" + fromEID[0] + "','" + toEID[0] + "')");
		filter.setSubFields("objectid,ecityid");
		IFeatureCursor featureCursor = this.pointFeatureClass.search(filter, true);
		IFeature feature = featureCursor.nextFeature();
		while (feature != null) {
			int oid = Integer.valueOf(feature.getValue(indexOid).toString());
			int eid = Integer.valueOf(feature.getValue(indexEid).toString());
			if (eid == fromEID[0]) {
				fromOID[0] = oid;
			} else {
				toOID[0] = oid;
			}
			feature = featureCursor.nextFeature();
		}
	}

	/**
	 * 查询某节点相邻的所有连接线的objectid
	 *
	 * @param eID
	 *            某节点的ecityid
	 * @return 连接线的objectid
	 * @throws IOException
	 * @throws UnknownHostException
	 */
	public int[] getAdjacentEdges(int eID) throws UnknownHostException, IOException {
		int[] edges = null;

		int indexOid = this.lineFeatureClass.findField("objectid");

		IQueryFilter filter = new QueryFilter();
		// Unlike getOID, the ID is compared unquoted here, against both ends of each line.
		filter.setWhereClause("fromid = " + eID + " or toid=" + eID);
		filter.setSubFields("objectid");
		IFeatureCursor featureCursor = this.lineFeatureClass.search(filter, true);
		IFeature feature = featureCursor.nextFeature();
		// ids starts with a 0 placeholder so each objectid can be appended after a comma, and
		// index 0 of the split is skipped. For edges 5 and 9 the string becomes "0,5,9" and the
		// result is {5, 9}.
		String ids = "0";
		while (feature != null) {
			int oid = Integer.valueOf(feature.getValue(indexOid).toString());
			ids += "," + oid;
			feature = featureCursor.nextFeature();
		}
		String[] idss = ids.split(",");
		// With no adjacent line the split yields only the placeholder, and null is returned
		// instead of an empty array.
		if (idss.length > 1) {
			edges = new int[idss.length - 1];
			for (int i = 1; i < idss.length; i++) {
				edges[i - 1] = Integer.valueOf(idss[i]);
			}
		}
		return edges;

	}

	/**
	 * 查询某节点相邻的连接线个数
	 *
	 * @param eID
	 *            某节点的ecityid
	 * @return 连接线的个数
	 * @throws IOException
	 * @throws AutomationException
	 */
	public int getAdjacentEdgeCount(int eID) throws AutomationException, IOException {
		IQueryFilter filter = new QueryFilter();
		filter.setWhereClause("fromid = " + eID + " or toid=" + eID);
		// Counts the same lines that getAdjacentEdges lists, so the two agree for a given eID as
		// long as the data does not change between the calls.
		return this.lineFeatureClass.featureCount(filter);
	}
}
