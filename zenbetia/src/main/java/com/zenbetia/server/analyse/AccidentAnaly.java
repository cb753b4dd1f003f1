/*
 * Runs a pipe-burst or valve-area search on a pipe network and packs the outcome into an
 * AccidentResponse. Each public entry works out the start pipe ids, sets the network manager and
 * metadata group for the request, and runs a network analysis into an AnalResult. It then turns
 * each id list in that result into grouped, batched attribute queries. Vertices of the cut-off
 * lines feed a Graham-scan hull, which is closed, offset by smoothPath and stored as the
 * closed-area polygon. The helpers read netManager and currentMeta, so an entry method must set
 * both before calling any of them.
 */
package com.zenbetia.server.analyse;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.map.LayerExpression;
import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.define.server.option.AccidentOption;
import com.zenbetia.define.server.option.ValveAreaOption;
import com.zenbetia.define.server.response.AccidentResponse;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.geometry.Ring;
import com.zenbetia.network.INetManager;
import com.zenbetia.network.NetTopoCache;
import com.esri.schemas.arcgis._10.EsriGeometryType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds per-request state in instance fields: the network manager, the metadata group of the first
 * layer, two reusable record buffers and one polygon. Concurrent calls on one instance would
 * overwrite each other's values.
 */
public class AccidentAnaly {
	/**
	 * Supplies metadata, the GIS identify service, plain feature classes and network managers by
	 * name.
	 */
	private IWorkspace workspace = null;
	/**
	 * Set by each public entry from the net name of the first layer; read by every build* helper
	 * to open network feature classes.
	 */
	private INetManager netManager = null;
	/**
	 * Every metadata group, read once when the instance is built; the snap search and
	 * findMetaByLayerId scan it.
	 */
	private List<DbMetaInfo> metaInfos = null;
	/**
	 * The group that holds the first requested layer. findNetFeature and findNetFeatureByDno
	 * search only its net list, so dno lookups outside this group find nothing.
	 */
	private DbMetaInfo currentMeta = new DbMetaInfo();
	/**
	 * Reusable buffer of {dno, objectid} maps. It is cleared before each valve category is filled
	 * and grouped.
	 */
	private ArrayList<HashMap<String, Integer>> valveRecords;
	/**
	 * Reusable buffer of {dno, objectid} maps for users or meters, cleared before each category.
	 */
	private ArrayList<HashMap<String, Integer>> userRecords;
	/**
	 * One Polygon per instance. Each call that reaches the hull step replaces its rings and
	 * spatial reference and returns this same object in the response.
	 */
	private Geometry closeArea;

	/**
	 * Builds the empty buffers and polygon and caches the metadata list. The workspace's meta
	 * manager must already be loaded, since its list is read here.
	 */
	public AccidentAnaly(IWorkspace workspace_) {
		valveRecords = new ArrayList<HashMap<String, Integer>>();
		userRecords = new ArrayList<HashMap<String, Integer>>();
		closeArea = new com.zenbetia.geometry.Polygon();
		workspace = workspace_;
		metaInfos = workspace.getMetaManager().getMetas().getListDbMetaInfo();
	}

	/**
	 * Burst search. Layer and object ids come from comma-separated options, or from a snapped
	 * point when they are missing. The first layer picks the network, the analysis fills an
	 * AnalResult, and each result list becomes grouped query results. On EcityException the
	 * message goes into errmsg and the partly filled response is returned; other exceptions
	 * propagate.
	 */
	public AccidentResponse accidentSearch(AccidentOption option) {
		AccidentResponse reps = new AccidentResponse();
		try {
			String geometry = option.geometry;
			String layerId = option.layerId;
			String objectId = option.objectId;
			String valveNods = option.valveNods;

			String[] layerIds = null;
			if (layerId != null && !layerId.isEmpty())
				layerIds = layerId.split(",");
			String[] objectIds = null;
			if (objectId != null && !objectId.isEmpty())
				objectIds = objectId.split(",");

			String[] _valveNods = null;
			if (valveNods != null && !valveNods.equalsIgnoreCase(""))
				_valveNods = valveNods.split(",");

			// Both id lists must be non-empty to skip the snap. If either is missing, the pipe is
			// found from the point geometry, and with no geometry the call returns only an error
			// message.
			if (layerIds == null || objectIds == null || layerIds.length <= 0
					|| objectIds.length <= 0) {
				if (geometry == null) {
					reps.errmsg = "爆管点几何信息和爆管的管段信息为空。";
					return reps;
				} else {
					// バースト点をスナップ的に処理
					Envelope snapExtent = new Envelope();
					// The geometry string is read as "x,y", and a square of half-width 0.5 is
					// built around it. For "100.2,30.5" the box is x 99.7 to 100.7 and y 30.0 to
					// 31.0.
					snapExtent.setXmin(Double.parseDouble(geometry.split(",")[0]) - 0.5);
					snapExtent.setXmax(Double.parseDouble(geometry.split(",")[0]) + 0.5);
					snapExtent.setYmin(Double.parseDouble(geometry.split(",")[1]) - 0.5);
					snapExtent.setYmax(Double.parseDouble(geometry.split(",")[1]) + 0.5);

					List<Integer> layerIdList = new ArrayList<Integer>();
					List<LayerExpression> fields = new ArrayList<LayerExpression>();

					// Gathers the layer ids of net entries whose geo_type is 0 across every
					// metadata group; only these layers are searched around the snap point.
					for (int i = 0; i < metaInfos.size(); i++) {
						List<DbMetaNetFeature> net = metaInfos.get(i).getNet();
						for (int inet = 0; inet < net.size(); inet++) {
							if (net.get(inet).getGeo_type() == 0)
								layerIdList.add(net.get(inet).getLayerid());
						}
					}
					
					List<Feature> features = workspace.getGisServer()
							.identify(3, layerIdList,
									snapExtent, fields);
					
					// Only the first identified feature is used. newPoint becomes "layerid,gid",
					// and the gid value stands in as the object id from here on.
					String newPoint = "";
					if (features.size() == 0)
						newPoint = "";
					else
						newPoint = features.get(0).getFeatureClass().getMeta().getLayerid()
								+ "," + features.get(0).getStringValue("gid");
					if (newPoint.equals("")) {
						reps.errmsg = "设置爆管点失败，爆管点附近没有管段！";
						return reps;
					}
					// newPoint always holds one pair here, so both arrays get length 1. For
					// "5,123" the loop sets layerIds to ["5"] and objectIds to ["123"].
					layerIds = new String[newPoint.split(",").length / 2];
					objectIds = new String[newPoint.split(",").length / 2];
					{
						int cnum = 0;
						for (int inum = 0; inum < newPoint.split(",").length - 1; inum=inum+2) {
							layerIds[cnum] = newPoint.split(",")[inum];
							objectIds[cnum] = newPoint.split(",")[inum+1];
							++cnum;
						}
					}
				}
			}

			// Only the first layer decides the network name, the network manager and currentMeta.
			// currentMeta has to be set before findNetFeature runs just below, because that method
			// searches it.
			int layerId_1 = Integer.valueOf(layerIds[0]);
			DbMetaNetFeature metaNetFeature = workspace.getMetaManager().getNetFeatureMeta(
					layerId_1);
			String netName = metaNetFeature.getNetName();
			netManager = workspace.getNetManager(netName);
			currentMeta = findMetaByLayerId(layerId_1);

			// Keeps only the requested layers that exist in currentMeta. If none of them are
			// found, the call stops with a metadata error.
			Map<Integer, DbMetaNetFeature> layerMatrixs = new HashMap<Integer, DbMetaNetFeature>();
			for (String sLayerId : layerIds) {
				int layerId__ = Integer.valueOf(sLayerId);
				DbMetaNetFeature netFeature = findNetFeature(layerId__);
				if (netFeature != null)
					layerMatrixs.put(layerId__, netFeature);
			}
			if (layerMatrixs.size() <= 0) {
				reps.errmsg = "元数据存在异常：未获取到该图层。";
				return reps;
			} else {
				List<Integer> pointOids = new ArrayList<Integer>();
				List<Integer> pointDnos = new ArrayList<Integer>();
				// Every object id gets the dno of the first layer, so all pipe ids are treated as
				// members of that one layer.
				for (int i = 0; i < objectIds.length; i++) {
					pointDnos.add(layerMatrixs.get(layerId_1).getDno());
					pointOids.add(Integer.valueOf(objectIds[i]));
				}

				List<Integer> valves = new ArrayList<Integer>();
				List<Integer> users = new ArrayList<Integer>();
				// Valve ids in valveNods are passed to the analysis as extra valves; when the
				// option is absent the list stays empty.
				if (_valveNods != null) {
					for (int i = 0; i < _valveNods.length; i++) {
						valves.add(Integer.valueOf(_valveNods[i]));
					}
				}

				AnalResult retRes = new AnalResult();
				List<Integer> pumps = new ArrayList<Integer>();
				// The flag is set to true just before the test, so the UVG burst analysis in the
				// else branch is the one that runs. The users list is not passed to it.
				option.isExact = true;
				if (!option.isExact) {
					NetAnalysis.getInstance().preciseAnalysisBasedOnNLG(
							netName, pointOids, pointDnos, valves, users, pumps,
							retRes);
				} else {
					PipeBurstAnalyse.getInstance().preciseAnalyseBasedOnUVG(
							netName, pointOids, valves, pumps, retRes);
				}

				// currEle describes the first burst pipe as a polyline with its geometry and every
				// non-empty attribute. Shape and US_PMATER are skipped, as they are in all
				// attribute loops here.
				IdentifyResponse.ResultInfo ele = new IdentifyResponse.ResultInfo();
				IFeatureClass featureClass = netManager
						.getNetFeatureClass(metaNetFeature.getDno());
				Feature feature = featureClass.getFeature(
						Integer.valueOf(objectIds[0]), true);
				ele.layerId = layerId_1;
				ele.layerName = metaNetFeature.getLayername();
				ele.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
				ele.geometry = feature.getGeometry();
				List<DbMetaField> listField = metaNetFeature.getListField();
				for (int i = 0; i < listField.size(); i++) {
					String fieldName = listField.get(i).getName();
					if (fieldName == null || fieldName == ""
							|| fieldName.equals("Shape")
							|| fieldName.equals("US_PMATER"))
						continue;
					if (feature.getObjectValue(fieldName) == null)
						continue;
					Object value = feature.getObjectValue(fieldName);
					AttributeValue att = new AttributeValue(fieldName,
							value.toString());
					ele.attributes.add(att);
				}
				reps.currEle = new IdentifyResponse();
				reps.currEle.results.add(ele);
				// 关闭阀门
				valveRecords.clear();
				for (int i = 0; i < retRes.getClsvals().size(); i++) {
					HashMap<String, Integer> valveRecord = new HashMap<String, Integer>();
					int pointOid = retRes.getClsvals().get(i);
					int pointDno = NetTopoCache.getPointDnoById(netName,
							pointOid);
					valveRecord.put("dno", pointDno);
					valveRecord.put("objectid", pointOid);
					valveRecords.add(valveRecord);
				}
				reps.valves = new IdentifyResponse();
				// The closed-valve group sets the results list. The already-closed and invalid
				// groups below are appended to it under their own labels, so one list carries all
				// three valve states.
				reps.valves.results = groupFeatureResults(valveRecords, "阀门:正常",
						option.returnAllAtt, option.returnGeometry);

				// 已关闭的阀门
				if (retRes.getClsdvals().size() > 0) {
					valveRecords.clear();
					for (int i = 0; i < retRes.getClsdvals().size(); i++) {
						HashMap<String, Integer> valveRecord = new HashMap<String, Integer>();
						int pointOid = retRes.getClsdvals().get(i);
						int pointDno = NetTopoCache.getPointDnoById(netName,
								pointOid);
						valveRecord.put("dno", pointDno);
						valveRecord.put("objectid", pointOid);
						valveRecords.add(valveRecord);
					}
					reps.valves.results.addAll(groupFeatureResults(valveRecords,
							"阀门:关闭", option.returnAllAtt, option.returnGeometry));
				}

				// 失效阀门
				if (retRes.getInvalidvals().size() > 0) {
					valveRecords.clear();
					for (int i = 0; i < retRes.getInvalidvals().size(); i++) {
						HashMap<String, Integer> valveRecord = new HashMap<String, Integer>();
						int pointOid = retRes.getInvalidvals().get(i);
						int pointDno = NetTopoCache.getPointDnoById(netName,
								pointOid);
						valveRecord.put("dno", pointDno);
						valveRecord.put("objectid", pointOid);
						valveRecords.add(valveRecord);
					}
					reps.valves.results.addAll(groupFeatureResults(valveRecords,
							"阀门:失效", option.returnAllAtt, option.returnGeometry));
				}
				// 影响的用户
				userRecords.clear();
				for (int i = 0; i < retRes.getAffectedUsers().size(); i++) {
					HashMap<String, Integer> userRecord = new HashMap<String, Integer>();
					int pointOid = retRes.getAffectedUsers().get(i);
					int pointDno = NetTopoCache.getPointDnoById(netName,
							pointOid);
					userRecord.put("dno", pointDno);
					userRecord.put("objectid", pointOid);
					userRecords.add(userRecord);
				}
				reps.users = new IdentifyResponse();
				reps.users.results = groupUserResults(userRecords, "用户",
						option.returnAllAtt, option.returnGeometry);

				// closeNodes is always created but filled only when returnNodes is set. Pumps,
				// hydrants, drains and other end nodes are appended in that order, each group
				// added only when non-empty.
				reps.closeNodes = new IdentifyResponse();
				if (option.returnNodes) {
					// 泵
					if (retRes.getPumps().size() > 0) {
						ArrayList<HashMap<String, Integer>> nodeRecords = new ArrayList<HashMap<String, Integer>>();
						for (int i = 0; i < retRes.getPumps().size(); i++) {
							HashMap<String, Integer> nodeRecord = new HashMap<String, Integer>();
							int pointOid = retRes.getPumps().get(i);
							int pointDno = NetTopoCache.getPointDnoById(netName,
									pointOid);
							nodeRecord.put("dno", pointDno);
							nodeRecord.put("objectid", pointOid);
							nodeRecords.add(nodeRecord);
						}
						reps.closeNodes.results.addAll(groupFeatureResults(
								nodeRecords, "泵站", option.returnAllAtt,
								option.returnGeometry));
					}
					// 消防栓
					if (retRes.getHydrants().size() > 0) {
						ArrayList<HashMap<String, Integer>> nodeRecords = new ArrayList<HashMap<String, Integer>>();
						for (int i = 0; i < retRes.getHydrants().size(); i++) {
							HashMap<String, Integer> nodeRecord = new HashMap<String, Integer>();
							int pointOid = retRes.getHydrants().get(i);
							int pointDno = NetTopoCache.getPointDnoById(netName,
									pointOid);
							nodeRecord.put("dno", pointDno);
							nodeRecord.put("objectid", pointOid);
							nodeRecords.add(nodeRecord);
						}
						reps.closeNodes.results.addAll(groupFeatureResults(
								nodeRecords, "消防栓", option.returnAllAtt,
								option.returnGeometry));
					}
					// 排水阀
					if (retRes.getDrains().size() > 0) {
						ArrayList<HashMap<String, Integer>> nodeRecords = new ArrayList<HashMap<String, Integer>>();
						for (int i = 0; i < retRes.getDrains().size(); i++) {
							HashMap<String, Integer> nodeRecord = new HashMap<String, Integer>();
							int pointOid = retRes.getDrains().get(i);
							int pointDno = NetTopoCache.getPointDnoById(netName,
									pointOid);
							nodeRecord.put("dno", pointDno);
							nodeRecord.put("objectid", pointOid);
							nodeRecords.add(nodeRecord);
						}
						reps.closeNodes.results.addAll(groupFeatureResults(
								nodeRecords, "排水阀", option.returnAllAtt,
								option.returnGeometry));
					}
					// 其他
					ArrayList<HashMap<String, Integer>> nodeRecords = new ArrayList<HashMap<String, Integer>>();
					for (int i = 0; i < retRes.getEptnodes().size(); i++) {
						HashMap<String, Integer> nodeRecord = new HashMap<String, Integer>();
						int pointOid = retRes.getEptnodes().get(i);
						int pointDno = NetTopoCache.getPointDnoById(netName,
								pointOid);
						nodeRecord.put("dno", pointDno);
						nodeRecord.put("objectid", pointOid);
						nodeRecords.add(nodeRecord);
					}
					if (nodeRecords.size() > 0)
						reps.closeNodes.results.addAll(groupFeatureResults(
									nodeRecords, "其他", option.returnAllAtt,
									option.returnGeometry));
				}
				// Cut-off pipes are looked up by line dno, not point dno, since they come from the
				// line side of the topology cache.
				ArrayList<HashMap<String, Integer>> staticRecords = new ArrayList<HashMap<String, Integer>>();
				for (int i = 0; i < retRes.getEptpps().size(); i++) {
					HashMap<String, Integer> staticRecord = new HashMap<String, Integer>();
					int lineOid = retRes.getEptpps().get(i);
					int lineDno = NetTopoCache.getLineDnoById(netName, lineOid);
					staticRecord.put("dno", lineDno);
					staticRecord.put("objectid", lineOid);
					staticRecords.add(staticRecord);
				}

				ArrayList<Point> points = new ArrayList<Point>();
				reps.closeLines = new IdentifyResponse();
				// Besides the line results, this call adds each distinct vertex of those lines to
				// points, which becomes the input of the hull.
				reps.closeLines.results = groupPolylineResults(staticRecords,
						points, option.returnAllAtt);

				// The hull is computed in place. With fewer than three distinct points, the
				// deduplicated points are left as they are.
				GrahamScan grahamScan = new GrahamScan();
				grahamScan.getSalientPolygon(points);
				// 闭合多边形
				points.add(points.get(0));
				// 圆滑异形
				if (Math.abs(points.get(0).getX()) < 180
						&& Math.abs(points.get(0).getY()) < 90) {
					ArrayList<Point> pPoints = new ArrayList<Point>();
					for (int i = 0; i < points.size(); i++) {
						double x1 = points.get(i).getX() * 111000;
						double y1 = points.get(i).getY() * 111000;
						pPoints.add(new Point(x1, y1));
					}
					smoothPath(pPoints);
					// 将点坐标还原
					points = new ArrayList<Point>();
					for (int i = 0; i < pPoints.size(); i++) {
						double x2 = pPoints.get(i).getX() / 111000;
						double y2 = pPoints.get(i).getY() / 111000;
						points.add(new Point(x2, y2));
					}
				} else {
					smoothPath(points);
				}
				// The smoothed points become the single ring of the shared closeArea polygon. It
				// takes the spatial reference of the first vertex.
				List<Ring> rings = new ArrayList<Ring>();
				Ring ring = new Ring();
				ring.setPointArray(points);
				rings.add(ring);
				((com.zenbetia.geometry.Polygon) closeArea).setRings(rings);
				SpatialReference sr = points.get(0).getSpatialReference();
				((com.zenbetia.geometry.Polygon) closeArea).setSpatialReference(sr);
				reps.closearea = closeArea;
			}
		} catch (EcityException e) {
			reps.errmsg = e.getMessage();
			e.printStackTrace();
		}
		return reps;
	}

	/**
	 * Valve-area search. It follows the same steps as accidentSearch but with no snapping: it runs
	 * the UVG influence analysis, returns valves with full attributes and an empty label, reports
	 * meters and virtual meters as users, and skips nodes. layerId must be non-null, since
	 * toString is called on it directly.
	 */
	public AccidentResponse valveAreaSearch(ValveAreaOption option) {
		AccidentResponse reps = new AccidentResponse();
		try {
			String layerId = option.layerId.toString();
			String objectId = option.objectId.toString();

			String[] layerIds = layerId.split(",");
			String[] objectIds = null;
			// A missing objectId leaves pointOids empty, and the analysis then runs with no start
			// pipes.
			if (objectId != null && !objectId.equalsIgnoreCase(""))
				objectIds = objectId.split(",");

			int layerId_ = Integer.valueOf(layerIds[0]);
			String netName = workspace.getMetaManager().getNetFeatureMeta(
					layerId_).getNetName();
			netManager = workspace.getNetManager(netName);
			currentMeta = findMetaByLayerId(layerId_);

			Map<Integer, DbMetaNetFeature> layerMatrixs = new HashMap<Integer, DbMetaNetFeature>();
			for (String sLayerId : layerIds) {
				int layerId__ = Integer.valueOf(sLayerId);
				DbMetaNetFeature netFeature = findNetFeature(layerId__);
				if (netFeature != null)
					layerMatrixs.put(layerId__, netFeature);
			}
			if (layerMatrixs.size() <= 0) {
				reps.errmsg = "元数据存在异常：未获取到该图层。";
				return reps;
			} else {
				AnalResult retRes = new AnalResult();
				List<Integer> pointOids = new ArrayList<Integer>();
				if (objectIds != null)
					for (int i = 0; i < objectIds.length; i++) {
						pointOids.add(Integer.valueOf(objectIds[i]));
					}
				PipeBurstAnalyse.getInstance().getInfluenceValveAndUserBasedOnUVG(
						netName, pointOids, retRes);

				// currEle holds one empty ResultInfo here, unlike the burst search, which fills it
				// with the first pipe.
				IdentifyResponse.ResultInfo ele = new IdentifyResponse.ResultInfo();
				reps.currEle = new IdentifyResponse();
				reps.currEle.results.add(ele);
				// 关闭阀门
				valveRecords.clear();
				for (int i = 0; i < retRes.getClsvals().size(); i++) {
					HashMap<String, Integer> valveRecord = new HashMap<String, Integer>();
					int pointOid = retRes.getClsvals().get(i);
					int pointDno = NetTopoCache.getPointDnoById(netName,
							pointOid);
					valveRecord.put("dno", pointDno);
					valveRecord.put("objectid", pointOid);
					valveRecords.add(valveRecord);
				}
				reps.valves = new IdentifyResponse();
				// returnAllAtt is forced to true for both valves and users, so attributes are
				// always queried.
				reps.valves.results = groupFeatureResults(valveRecords, "",
						true, option.returnGeometry);

				// 影响的用户
				userRecords.clear();
				for (int i = 0; i < retRes.getMeters().size(); i++) {
					HashMap<String, Integer> userRecord = new HashMap<String, Integer>();
					int pointOid = retRes.getMeters().get(i);
					int pointDno = NetTopoCache.getPointDnoById(netName,
							pointOid);
					userRecord.put("dno", pointDno);
					userRecord.put("objectid", pointOid);
					userRecords.add(userRecord);
				}
				reps.users = new IdentifyResponse();
				reps.users.results = groupUserResults(userRecords, "水表",
						true, option.returnGeometry);

				// Virtual meters reuse the buffer after it is cleared and are appended to the same
				// users list under their own label.
				userRecords.clear();
				for (int i = 0; i < retRes.getVirtualMeters().size(); i++) {
					HashMap<String, Integer> userRecord = new HashMap<String, Integer>();
					int pointOid = retRes.getVirtualMeters().get(i);
					int pointDno = NetTopoCache.getPointDnoById(netName,
							pointOid);
					userRecord.put("dno", pointDno);
					userRecord.put("objectid", pointOid);
					userRecords.add(userRecord);
				}
				reps.users.results.addAll(groupUserResults(userRecords, "虚拟水表",
						true, option.returnGeometry));

				ArrayList<HashMap<String, Integer>> staticRecords = new ArrayList<HashMap<String, Integer>>();
				// the close lines are the cut-off pipes (eptpps), each with its line dno
				for (int i = 0; i < retRes.getEptpps().size(); i++) {
					HashMap<String, Integer> staticRecord = new HashMap<String, Integer>();
					int lineOid = retRes.getEptpps().get(i);
					int lineDno = NetTopoCache.getLineDnoById(netName, lineOid);
					staticRecord.put("dno", lineDno);
					staticRecord.put("objectid", lineOid);
					staticRecords.add(staticRecord);
				}
				ArrayList<Point> points = new ArrayList<Point>();
				reps.closeLines = new IdentifyResponse();
				reps.closeLines.results = groupPolylineResults(staticRecords,
						points, true);

				GrahamScan grahamScan = new GrahamScan();
				grahamScan.getSalientPolygon(points);
				// With no line vertices the response is returned without a closed area. One or two
				// vertices pass through, because the hull leaves such input unchanged.
				if (points.isEmpty())
					return reps;
				// 闭合多边形
				points.add(points.get(0));
				// No coordinate scaling is done here, so the offset of 2 is applied in the data's
				// own units.
				smoothPath(points);
				List<Ring> rings = new ArrayList<Ring>();
				Ring ring = new Ring();
				ring.setPointArray(points);
				rings.add(ring);
				((com.zenbetia.geometry.Polygon) closeArea).setRings(rings);
				SpatialReference sr = points.get(0).getSpatialReference();
				((com.zenbetia.geometry.Polygon) closeArea).setSpatialReference(sr);
				reps.closearea = closeArea;
			}
		} catch (EcityException e) {
			reps.errmsg = e.getMessage();
			e.printStackTrace();
		}
		return reps;
	}

	/**
	 * Replaces a closed path with a copy whose every segment is shifted a distance of 2 to the
	 * left of its direction of travel. Each segment becomes two projected endpoints, and the first
	 * of them is appended to close the ring, so n points become 2(n-1)+1. Paths of two or fewer
	 * points are left unchanged.
	 */
	private static void smoothPath(List<Point> points) {
		if (points.size() <= 2)
			return;

		Map<Integer, Double> slope = new HashMap<Integer, Double>();
		Map<Integer, Double> b = new HashMap<Integer, Double>();
		Map<Integer, Double> c = new HashMap<Integer, Double>();
		double dis = 2;
		// Reversing the order flips the travel direction, and with it the side the offset lands
		// on. A counterclockwise hull becomes clockwise, so the left-side shift falls outside the
		// ring.
		Collections.reverse(points);
		for (int i = 0; i < points.size() - 1; i++) {
			double X2 = points.get(i + 1).getX() - points.get(i).getX();
			double Y2 = points.get(i + 1).getY() - points.get(i).getY();
			// A zero dx or dy is replaced by 0.0001, which keeps the division finite and the slope
			// non-zero for the projection formulas below.
			if (0.0 == X2) {
				X2 = 0.0001;
			}
			if (0.0 == Y2) {
				Y2 = 0.0001;
			}
			slope.put(i, Y2 / X2);
			// b is the y-intercept of the line through the two points, (y1*x2 - x1*y2)/dx, which
			// equals y1 - slope*x1.
			b.put(i, (points.get(i).getY() * points.get(i + 1).getX() - points
					.get(i).getX() * points.get(i + 1).getY())
					/ X2);
			// Adding c to the intercept moves the line a perpendicular distance dis, since the
			// vertical shift equals dis*sqrt(1+m²). c is negated for segments running toward
			// smaller x, so the shift stays on the left of travel.
			c.put(i, dis * Math.sqrt(1 + slope.get(i) * slope.get(i)));
			if (points.get(i + 1).getX() < points.get(i).getX())
				c.put(i, -c.get(i));
		}

		List<Point> linePoints = new ArrayList<Point>();
		for (int i = 0; i < points.size() - 1; i++) {
			// Each endpoint is projected perpendicularly onto y = m*x + (b+c). For (0,0)→(10,0),
			// dy becomes 0.0001, m = 0.00001 and c ≈ 2, so the endpoints map to about (0,2) and
			// (10,2).
			double x1_ = (points.get(i).getX() + slope.get(i)
					* points.get(i).getY() - slope.get(i)
					* (b.get(i) + c.get(i)))
					/ (1 + slope.get(i) * slope.get(i));
			double y1_ = (points.get(i).getY() * slope.get(i) * slope.get(i)
					+ points.get(i).getX() * slope.get(i) + (b.get(i) + c
					.get(i))) / (1 + slope.get(i) * slope.get(i));
			linePoints.add(new Point(x1_, y1_));

			double x2_ = (points.get(i + 1).getX() + slope.get(i)
					* points.get(i + 1).getY() - slope.get(i)
					* (b.get(i) + c.get(i)))
					/ (1 + slope.get(i) * slope.get(i));
			double y2_ = (points.get(i + 1).getY() * slope.get(i) * slope.get(i)
					+ points.get(i + 1).getX() * slope.get(i) + (b.get(i) + c
					.get(i))) / (1 + slope.get(i) * slope.get(i));
			linePoints.add(new Point(x2_, y2_));
		}
		points.clear();
		points.addAll(linePoints);
		points.add(new Point(linePoints.get(0).getX(), linePoints.get(0)
				.getY()));
	}

	/**
	 * Finds the net entry for a layer id in currentMeta only; returns null when that group does
	 * not list the layer.
	 */
	private DbMetaNetFeature findNetFeature(int layerid) {
		List<DbMetaNetFeature> net = currentMeta.getNet();
		for (int i = 0; i < net.size(); i++) {
			if (net.get(i).getLayerid() == layerid)
				return net.get(i);
		}
		return null;
	}

	/**
	 * Builds point results for one dno. Without returnAllAtt no query runs: each id gets just
	 * OBJECTID and dno, with no geometry. Otherwise ids are sent in IN-clause batches on the OID
	 * field. A failing query prints its stack trace and the results gathered so far are returned.
	 */
	private ArrayList<IdentifyResponse.ResultInfo> buildFeatureResults(
			int pointDno, ArrayList<Integer> pointOids, String nodelValue,
			boolean returnAllAtt, boolean returnGeometry) {
		ArrayList<IdentifyResponse.ResultInfo> results = new ArrayList<IdentifyResponse.ResultInfo>();
		try {
			String where = "";
			// findNetFeatureByDno never returns null; an unknown dno yields an empty
			// DbMetaNetFeature, and its field list is used as it is.
			DbMetaNetFeature netFeature = findNetFeatureByDno(pointDno);
			List<DbMetaField> listField = netFeature.getListField();
			int selectIDs = pointOids.size();
			// 每500个ID分批查询
			int maxIdentifyCount = 500;
			IFeatureClass featureClass = netManager
					.getNetFeatureClass(pointDno);
			String objectIdField = featureClass.getOIDField();
			StringBuilder objectids = new StringBuilder();
			if (!returnAllAtt) {
				for (int i = 0; i < selectIDs; i++) {
					IdentifyResponse.ResultInfo ele = new IdentifyResponse.ResultInfo();
					ele.layerId = netFeature.getLayerid();
					ele.layerName = netFeature.getLayername();
					ele.value = nodelValue;
					ele.geometryType = EsriGeometryType.ESRI_GEOMETRY_POINT;
					ele.geometry = null;
					AttributeValue att = new AttributeValue("OBJECTID",
							String.valueOf(pointOids.get(i)));
					ele.attributes.add(att);
					att = new AttributeValue("dno", String.valueOf(pointDno));
					ele.attributes.add(att);
					results.add(ele);
				}
				return results;
			}
			for (int i = 0; i < selectIDs; i++) {
				// A batch is sent when i reaches maxIdentifyCount or the last index, and that id
				// is included. For 1200 ids the batches hold ids 0–500, 501–1000 and 1001–1199,
				// that is 501, 500 and 199 ids.
				if (i == maxIdentifyCount || i == selectIDs - 1) {
					objectids.append(pointOids.get(i));
					String cdnosids = objectids.toString();
					where = objectIdField + " in (" + cdnosids + ")";
					objectids = new StringBuilder();
					QueryFilter queryFilter = new QueryFilter();
					queryFilter.setWhere(where);
					queryFilter.setOutFields("*");
					queryFilter.setReturnGeometry(returnGeometry);
					List<Feature> features = featureClass.search(queryFilter);
					// Attributes follow the metadata field list, not the returned columns; a null
					// value becomes an empty string.
					for (int j = 0; j < features.size(); j++) {
						Feature feature = features.get(j);
						IdentifyResponse.ResultInfo ele = new IdentifyResponse.ResultInfo();
						for (int m = 0; m < listField.size(); m++) {
							String fieldName = listField.get(m).getName();
							if (fieldName == null || fieldName == ""
									|| fieldName.equals("Shape")
									|| fieldName.equals("US_PMATER"))
								continue;
							Object value = feature.getObjectValue(fieldName);
							String fieldValue = "";
							if (value != null)
								fieldValue = value.toString();
							AttributeValue att = new AttributeValue(fieldName,
									fieldValue);
							ele.attributes.add(att);
						}
						ele.layerId = netFeature.getLayerid();
						ele.layerName = netFeature.getLayername();
						ele.value = nodelValue;
						ele.geometryType = EsriGeometryType.ESRI_GEOMETRY_POINT;
						if (returnGeometry) {
							ele.geometry = feature.getGeometry();
						}
						results.add(ele);
					}
					maxIdentifyCount = maxIdentifyCount + 500;
				} else
					objectids.append(pointOids.get(i)).append(",");
			}
		} catch (EcityException e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Groups {dno, objectid} records by dno and builds each group's point results. The groups come
	 * out in HashMap key order, not in input order.
	 */
	private ArrayList<IdentifyResponse.ResultInfo> groupFeatureResults(
			ArrayList<HashMap<String, Integer>> tempRecords, String value,
			boolean returnAllAtt, boolean returnGeometry) {
		ArrayList<IdentifyResponse.ResultInfo> results = new ArrayList<IdentifyResponse.ResultInfo>();
		HashMap<Integer, ArrayList<Integer>> groupRecords = new HashMap<Integer, ArrayList<Integer>>();
		for (int i = 0; i < tempRecords.size(); i++) {
			int dno = tempRecords.get(i).get("dno");
			if (groupRecords.containsKey(dno)) {
				groupRecords.get(dno).add(tempRecords.get(i).get("objectid"));
			} else {
				ArrayList<Integer> groupRecord = new ArrayList<Integer>();
				groupRecord.add(tempRecords.get(i).get("objectid"));
				groupRecords.put(dno, groupRecord);
			}
		}
		for (int dno : groupRecords.keySet()) {
			ArrayList<IdentifyResponse.ResultInfo> subRes = buildFeatureResults(
					dno, groupRecords.get(dno), value, returnAllAtt,
					returnGeometry);
			if (subRes.size() > 0)
				results.addAll(subRes);
		}
		return results;
	}

	/**
	 * Builds user results for a point layer linked to another table. The point features are
	 * queried and their keyField values are collected, then layerName is queried for rows whose
	 * key is in that list. Both the point rows and the linked rows, labelled as actual users, go
	 * into the results. Batching matches buildFeatureResults.
	 */
	private ArrayList<IdentifyResponse.ResultInfo> buildLayerResults(
			int pointDno, ArrayList<Integer> pointOids, String nodelValue,
			String layerName, String key, String keyField, boolean returnAllAtt,
			boolean returnGeometry) {
		ArrayList<IdentifyResponse.ResultInfo> results = new ArrayList<IdentifyResponse.ResultInfo>();
		try {
			DbMetaNetFeature pointMeta = findNetFeatureByDno(pointDno);
			IFeatureClass featureClass = workspace
					.getFeatureClass(layerName);
			// getLayerId returns 0 when no metadata layer matches the name, and linked rows then
			// carry layer id 0.
			int layerId = getLayerId(layerName);
			List<DbMetaField> fields = featureClass.getFields();
			List<DbMetaField> listField = pointMeta.getListField();
			String nKeyValues = "";
			int selectIDs = pointOids.size();
			// 每500个ID分批查询
			int maxIdentifyCount = 500;
			StringBuilder objectids = new StringBuilder();
			IFeatureClass featureClass1 = netManager
					.getNetFeatureClass(pointDno);
			String objectIdField = featureClass1.getOIDField();
			// Only gid, the OID field and keyField are fetched in this mode; the keyField read
			// below comes from this reduced feature.
			String outFields = "gid" + "," + objectIdField + "," + keyField;

			if (!returnAllAtt) {
				for (int i = 0; i < selectIDs; i++) {
					if (i == maxIdentifyCount || i == selectIDs - 1) {
						objectids.append(pointOids.get(i));
						String cdnosids = objectids.toString();
						String where = objectIdField + " in (" + cdnosids + ")";
						objectids = new StringBuilder();
						QueryFilter queryFilter = new QueryFilter();
						queryFilter.setWhere(where);
						queryFilter.setOutFields(outFields);
						queryFilter.setReturnGeometry(false);
						List<Feature> features = featureClass1
								.search(queryFilter);
						for (int j = 0; j < features.size(); j++) {
							Feature feature = features.get(j);
							IdentifyResponse.ResultInfo ele = new IdentifyResponse.ResultInfo();
							// Each key value is quoted with any single quote doubled, so a value
							// such as O'B becomes 'O''B' in the SQL list.
							nKeyValues += "'"
									+ String.valueOf(feature.getStringValue(keyField)).replace("'", "''")
									+ "',";
							String fieldName = "OBJECTID";
							String fieldValue = feature.getOID() + "";
							AttributeValue att = new AttributeValue(fieldName,
									fieldValue);
							ele.attributes.add(att);
							att = new AttributeValue("dno", String.valueOf(pointDno));
							ele.attributes.add(att);

							ele.layerId = pointMeta.getLayerid();
							ele.layerName = pointMeta.getLayername();
							ele.value = nodelValue;
							ele.geometryType = EsriGeometryType.ESRI_GEOMETRY_POINT;
							ele.geometry = null;
							results.add(ele);
						}
						// Ending the list with a fixed literal keeps the IN clause valid even when
						// no point features came back. For keys A and B the clause becomes key in
						// ('A','B','-1').
						nKeyValues += "'" + "-1'";
						String where1 = key + " in (" + nKeyValues + ")";
						QueryFilter queryFilter1 = new QueryFilter();

						queryFilter1.setWhere(where1);
						queryFilter1.setOutFields("*");
						features = featureClass.search(queryFilter1);
						for (int j = 0; j < features.size(); j++) {
							Feature feature = features.get(j);
							IdentifyResponse.ResultInfo ele = new IdentifyResponse.ResultInfo();
							String fieldName = "OBJECTID";
							String fieldValue = feature.getOID() + "";
							AttributeValue att = new AttributeValue(fieldName,
									fieldValue);
							ele.attributes.add(att);
							att = new AttributeValue("dno", String.valueOf(pointDno));
							ele.attributes.add(att);
							ele.layerId = layerId;
							ele.layerName = layerName;
							ele.value = "实际用户";
							ele.geometryType = EsriGeometryType.ESRI_GEOMETRY_POINT;
							if (returnGeometry) {
								ele.geometry = feature.getGeometry();
							}
							results.add(ele);
						}
						// The key list is reset after each batch, so every linked query matches
						// only that batch's point features.
						nKeyValues = "";
						maxIdentifyCount = maxIdentifyCount + 500;
					} else
						objectids.append(pointOids.get(i)).append(",");
				}
				return results;
			}
			for (int i = 0; i < selectIDs; i++) {
				if (i == maxIdentifyCount || i == selectIDs - 1) {
					objectids.append(pointOids.get(i));
					String cdnosids = objectids.toString();
					String where = objectIdField + " in (" + cdnosids + ")";
					objectids = new StringBuilder();

					QueryFilter queryFilter = new QueryFilter();

					queryFilter.setWhere(where);
					queryFilter.setOutFields("*");
					queryFilter.setReturnGeometry(returnGeometry);
					List<Feature> features = featureClass1
							.search(queryFilter);
					for (int j = 0; j < features.size(); j++) {
						Feature feature = features.get(j);
						IdentifyResponse.ResultInfo ele = new IdentifyResponse.ResultInfo();
						nKeyValues += "'"
								+ String.valueOf(feature.getStringValue(keyField)).replace("'", "''")
								+ "',";
						// Point rows in full mode use the metadata field list, and a null value
						// becomes a single space.
						for (int m = 0; m < listField.size(); m++) {
							String fieldName = listField.get(m).getName();
							if (fieldName == null || fieldName == ""
									|| fieldName.equals("Shape")
									|| fieldName.equals("US_PMATER"))
								continue;
							String fieldValue = " ";
							if (feature.getObjectValue(fieldName) != null)
								fieldValue = feature.getObjectValue(fieldName)
										.toString();
							AttributeValue att = new AttributeValue(fieldName,
									fieldValue);
							ele.attributes.add(att);
						}
						ele.layerId = pointMeta.getLayerid();
						ele.layerName = pointMeta.getLayername();
						ele.value = nodelValue;
						ele.geometryType = EsriGeometryType.ESRI_GEOMETRY_POINT;
						if (returnGeometry) {
							ele.geometry = feature.getGeometry();
						}
						results.add(ele);
					}
					// 查询关联图层的属性
					nKeyValues += "'" + "-1'";
					String where1 = key + " in (" + nKeyValues + ")";
					QueryFilter queryFilter1 = new QueryFilter();

					queryFilter1.setWhere(where1);
					queryFilter1.setOutFields("*");
					features = featureClass.search(queryFilter1);
					for (int j = 0; j < features.size(); j++) {
						Feature feature = features.get(j);
						IdentifyResponse.ResultInfo ele = new IdentifyResponse.ResultInfo();
						// Linked rows use the field list of the linked feature class itself, not
						// the point metadata.
						for (int m = 0; m < fields.size(); m++) {
							String fieldName = fields.get(m).getName();
							if (fieldName == null || fieldName == ""
									|| fieldName.equals("Shape")
									|| fieldName.equals("US_PMATER"))
								continue;
							Object value = feature.getObjectValue(fieldName);
							String fieldValue = "";
							if (value != null)
								fieldValue = value.toString();
							AttributeValue att = new AttributeValue(fieldName,
									fieldValue);
							ele.attributes.add(att);
						}
						ele.layerId = layerId;
						ele.layerName = layerName;
						ele.value = "实际用户";
						ele.geometryType = EsriGeometryType.ESRI_GEOMETRY_POINT;
						if (returnGeometry) {
							ele.geometry = feature.getGeometry();
						}
						results.add(ele);
					}
					nKeyValues = "";
					maxIdentifyCount = maxIdentifyCount + 500;
				} else
					objectids.append(pointOids.get(i)).append(",");
			}
		} catch (EcityException e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Groups user records by dno. A dno whose fsdata splits into at least three comma parts (layer
	 * name, key, key field) goes to buildLayerResults; any other dno goes to buildFeatureResults.
	 * Parts after the third are ignored; fsdata "L,K,F" queries layer L on key K using field F.
	 */
	private ArrayList<IdentifyResponse.ResultInfo> groupUserResults(
			ArrayList<HashMap<String, Integer>> tempRecords, String value,
			boolean returnAllAtt, boolean returnGeometry) {
		ArrayList<IdentifyResponse.ResultInfo> results = new ArrayList<IdentifyResponse.ResultInfo>();
		HashMap<Integer, ArrayList<Integer>> groupRecords = new HashMap<Integer, ArrayList<Integer>>();
		for (int i = 0; i < tempRecords.size(); i++) {
			int dno = tempRecords.get(i).get("dno");
			if (groupRecords.containsKey(dno)) {
				groupRecords.get(dno).add(tempRecords.get(i).get("objectid"));
			} else {
				ArrayList<Integer> groupRecord = new ArrayList<Integer>();
				groupRecord.add(tempRecords.get(i).get("objectid"));
				groupRecords.put(dno, groupRecord);
			}
		}
		for (int dno : groupRecords.keySet()) {
			boolean isConfig = false;
			DbMetaNetFeature pointMeta = findNetFeatureByDno(dno);
			String fsData = pointMeta.getFsdata();
			String[] configs = null;
			if (fsData != null && !fsData.equals("")) {
				configs = fsData.split(",");
				if (configs.length >= 3)
					isConfig = true;
			}
			if (isConfig) {
				String nLayerName = configs[0];
				String nKey = configs[1];
				String nKeyField = configs[2];
				ArrayList<IdentifyResponse.ResultInfo> subRes = buildLayerResults(
						dno, groupRecords.get(dno), value, nLayerName, nKey,
						nKeyField, returnAllAtt, returnGeometry);
				if (subRes.size() > 0)
					results.addAll(subRes);
			} else {
				ArrayList<IdentifyResponse.ResultInfo> subRes = buildFeatureResults(
						dno, groupRecords.get(dno), value, returnAllAtt,
						returnGeometry);
				if (subRes.size() > 0)
					results.addAll(subRes);
			}
		}
		return results;
	}

	/**
	 * Matches the layer name case-insensitively across a fresh metadata list from the workspace,
	 * not the cached one, and returns 0 when nothing matches.
	 */
	private int getLayerId(String layerName) {
		List<DbMetaInfo> listdbmetas = workspace.getMetaManager().getMetas()
				.getListDbMetaInfo();
		for (int i = 0; i < listdbmetas.size(); i++) {
			if (listdbmetas.get(i).getLayername().equalsIgnoreCase(layerName)) {
				return listdbmetas.get(i).getLayerid();
			}
		}
		return 0;
	}

	/**
	 * Builds line results for one dno and also adds each line's vertices to points. Geometry is
	 * always requested, even without returnAllAtt, because the hull needs it. In that mode only
	 * gid and the shape field are fetched, and each result carries just dno and OBJECTID.
	 */
	private ArrayList<IdentifyResponse.ResultInfo> buildPolylineResults(
			int lineDno, ArrayList<Integer> lineOids, String lineValue,
			ArrayList<Point> points, boolean returnAllAtt) {
		ArrayList<IdentifyResponse.ResultInfo> results = new ArrayList<IdentifyResponse.ResultInfo>();
		try {
			String where = "";
			DbMetaNetFeature netFeature = findNetFeatureByDno(lineDno);
			List<DbMetaField> listField = netFeature.getListField();
			int selectIDs = lineOids.size();
			// 每500个ID分批查询
			int maxIdentifyCount = 500;
			IFeatureClass featureClass = netManager.getNetFeatureClass(lineDno);
			String objectIdField = featureClass.getOIDField();
			StringBuilder objectids = new StringBuilder();
			String outFields = "*";
			if (!returnAllAtt)
				outFields = "gid" + "," + featureClass.getShapeField();
			for (int i = 0; i < selectIDs; i++) {
				if (i == maxIdentifyCount || i == selectIDs - 1) {
					objectids.append(lineOids.get(i));
					String cdnosids = objectids.toString();
					where = objectIdField + " in (" + cdnosids + ")";
					objectids = new StringBuilder();

					QueryFilter queryFilter = new QueryFilter();

					queryFilter.setWhere(where);
					queryFilter.setOutFields(outFields);
					queryFilter.setReturnGeometry(true);
					List<Feature> features = featureClass.search(queryFilter);
					for (int j = 0; j < features.size(); j++) {
						Feature feature = features.get(j);
						IdentifyResponse.ResultInfo ele = new IdentifyResponse.ResultInfo();
						if (!returnAllAtt) {
							AttributeValue att = new AttributeValue("dno", String.valueOf(lineDno));
							ele.attributes.add(att);
							String fieldName = "OBJECTID";
							String fieldValue = feature.getOID() + "";
							att = new AttributeValue(fieldName, fieldValue);
							ele.attributes.add(att);
						} else {
							for (int m = 0; m < listField.size(); m++) {
								String fieldName = listField.get(m).getName();
								if (fieldName == null || fieldName == ""
										|| fieldName.equals("Shape")
										|| fieldName.equals("US_PMATER"))
									continue;
								Object value = feature
										.getObjectValue(fieldName);
								String fieldValue = "";
								if (value != null)
									fieldValue = value.toString();
								AttributeValue att = new AttributeValue(
										fieldName, fieldValue);
								ele.attributes.add(att);
							}
						}

						ele.layerId = netFeature.getLayerid();
						ele.layerName = netFeature.getLayername();
						ele.value = lineValue;
						ele.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
						ele.geometry = feature.getGeometry();
						results.add(ele);
						// Only the first path of each polyline is read. A vertex is added only if
						// points.contains finds no equal Point, so shared joints between pipes are
						// not repeated.
						List<Point> linePoints = ((Polyline) feature
								.getGeometry()).getPaths().get(0).getPointArray();
						for (Point point : linePoints) {
							if (!points.contains(point))
								points.add(point);
						}
					}
					maxIdentifyCount = maxIdentifyCount + 500;
				} else
					objectids.append(lineOids.get(i)).append(",");
			}
		} catch (EcityException e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * Groups line records by dno and labels each group with the dname of that layer's metadata.
	 * All groups write vertices into the same points list.
	 */
	private ArrayList<IdentifyResponse.ResultInfo> groupPolylineResults(
			ArrayList<HashMap<String, Integer>> tempRecords,
			ArrayList<Point> points, boolean returnAllAtt) {
		ArrayList<IdentifyResponse.ResultInfo> results = new ArrayList<IdentifyResponse.ResultInfo>();
		HashMap<Integer, ArrayList<Integer>> groupRecords = new HashMap<Integer, ArrayList<Integer>>();
		for (int i = 0; i < tempRecords.size(); i++) {
			int dno = tempRecords.get(i).get("dno");
			if (groupRecords.containsKey(dno)) {
				groupRecords.get(dno).add(tempRecords.get(i).get("objectid"));
			} else {
				ArrayList<Integer> groupRecord = new ArrayList<Integer>();
				groupRecord.add(tempRecords.get(i).get("objectid"));
				groupRecords.put(dno, groupRecord);
			}
		}
		for (int dno : groupRecords.keySet()) {
			DbMetaNetFeature netFeature = findNetFeatureByDno(dno);
			String value = netFeature.getDname();
			ArrayList<IdentifyResponse.ResultInfo> subRes = buildPolylineResults(
					dno, groupRecords.get(dno), value, points, returnAllAtt);
			if (subRes.size() > 0)
				results.addAll(subRes);
		}
		return results;
	}

	/**
	 * Returns the net entry with this dno from currentMeta, or a new empty DbMetaNetFeature when
	 * none matches, so callers never get null here.
	 */
	private DbMetaNetFeature findNetFeatureByDno(int dno) {
		DbMetaNetFeature feature = new DbMetaNetFeature();
		List<DbMetaNetFeature> net = currentMeta.getNet();
		for (int i = 0; i < net.size(); i++) {
			if (net.get(i).getDno() == dno) {
				feature = net.get(i);
				break;
			}
		}
		return feature;
	}

	/**
	 * The break leaves only the inner loop, so the outer scan goes on. When several groups list
	 * the layer, the last one wins; when none do, the result is null.
	 */
	private DbMetaInfo findMetaByLayerId(int layerId) {
		DbMetaInfo metaInfo = null;
		for (int i = 0; i < metaInfos.size(); i++) {
			List<DbMetaNetFeature> net = metaInfos.get(i).getNet();
			for (int inet = 0; inet < net.size(); inet++) {
				if (net.get(inet).getLayerid() == layerId) {
					metaInfo = metaInfos.get(i);
					break;
				}
			}
		}
		return metaInfo;
	}

	/**
	 * Inner Graham-scan helper that turns a point list into its convex hull in counterclockwise
	 * order, starting from the lowest point.
	 */
	public class GrahamScan {
		public GrahamScan() {
		}

		// 用Graham扫描法计算点集的凸包，结果写回points
		// Parameters:
		// points - 输入的点集，输出为凸包顶点
		// Returns:
		// 是否计算出包络点（点数不足3时返回0）
		public short getSalientPolygon(List<Point> points) {
			List<Double> cosVal = new ArrayList<Double>();
			int numOfPoint;
			double xj0, yj0;
			// Points within a Manhattan distance of 0.0001 of an earlier one are removed in place.
			// j does not advance after a removal, because the next point has shifted into that
			// slot.
			for (int i = 0; i < points.size(); i++) {
				for (int j = i + 1; j < points.size();) {
					if (Math.abs(points.get(i).getX() - points.get(j).getX())
							+ Math.abs(points.get(i).getY()
									- points.get(j).getY()) < 0.0001) {
						points.remove(j);
					} else
						j++;
				}
			}
			// The early return leaves the deduplicated points in the list, so callers still see
			// them.
			if ((numOfPoint = points.size()) < 3)
				return 0;
			// The pivot is the point with the smallest y; on ties the earliest index is kept.
			int lowPointPos = 0;
			for (int j = 1; j < numOfPoint; j++) {
				if (points.get(j).getY() < points.get(lowPointPos).getY()) {
					lowPointPos = j;
				}
			}
			// Inserting the pivot at index 0 shifts its old copy to lowPointPos+1, which is then
			// removed.
			points.add(0, points.get(lowPointPos));
			points.remove(lowPointPos + 1);
			cosVal.add(0.0);
			// Every other point lies at or above the pivot, so the acos of dx/r is its polar
			// angle, between 0 and π. Deduplication keeps r above zero.
			for (int j = 1; j < numOfPoint; j++) {
				xj0 = points.get(j).getX() - points.get(0).getX();
				yj0 = points.get(j).getY() - points.get(0).getY();
				cosVal.add(Math.acos(xj0 / Math.sqrt(xj0 * xj0 + yj0 * yj0)));
			}
			// Selection sort by angle. Points and cosVal are moved in step, with
			// insert-then-remove, so the indices stay aligned; ties keep their current order
			// because the comparison is strict.
			for (int j = 1; j < numOfPoint; j++) {
				int tmpPos = j;
				for (int k = j + 1; k < numOfPoint; k++) {
					if (cosVal.get(tmpPos) > cosVal.get(k))
						tmpPos = k;
				}
				if (tmpPos > j) {
					cosVal.add(j, cosVal.get(tmpPos));
					cosVal.remove(tmpPos + 1);
					points.add(j, points.get(tmpPos));
					points.remove(tmpPos + 1);
				}
			}
			// The stack starts with indices 0, 1 and 2; slot 0 keeps its default 0, the pivot.
			// numOfPoint is at least 3 here, so the array has room for them.
			int[] stackPoint;
			int top = 2;
			if ((stackPoint = new int[numOfPoint]).length <= 0)
				return 0;
			stackPoint[1] = 1;
			stackPoint[2] = 2;
			for (int j = 3; j < numOfPoint; j++) {
				while (top > 0) {
					Point point1 = points.get(stackPoint[top]);
					Point point2 = points.get(stackPoint[top - 1]);
					Point point3 = points.get(j);
					// This is the cross product of (p1-p2) and (p3-p1). A negative value is a
					// right turn and pops the top point; zero (collinear) keeps it. For a 2×2
					// square with centre (1,1), the centre is pushed and then popped when (0,2)
					// arrives.
					if (((point1.getX() - point2.getX()) * (point3.getY() - point1
							.getY()))
							- ((point3.getX() - point1.getX()) * (point1
									.getY() - point2.getY())) >= 0)
						break;
					top--;
				}
				top++;
				stackPoint[top] = j;
			}
			// The stacked points, pivot first, replace the list contents, so the caller's list now
			// holds only the hull.
			List<Point> polygonPoints = new ArrayList<Point>();
			for (int j = 0; j <= top; j++)
				polygonPoints.add(points.get(stackPoint[j]));
			points.clear();
			points.addAll(polygonPoints);
			return 1;
		}
	}
}
