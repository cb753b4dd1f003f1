/*
 * Merges pipe segments read from a line table into longer pipelines and writes them as polylines
 * into a TempPipe table. Segments are read with their node ids, diameter, length and end points,
 * then grouped by diameter. Within each group they are chained end to end through shared node ids,
 * and chaining may flip a segment's direction in place. Each finished chain becomes one feature:
 * its geometry joins the chained end points and its length is the sum of the segment lengths.
 * TempPipe is created on first use and emptied before every write.
 */
package com.zenbetia.server.gisserver.test;

import com.zenbetia.datasource.ConnectionProperty;
import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.WorkspaceFactory;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.map.GEOMETRY_COLUMNS;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.FeatureClass;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.geometry.reader.IGeometryReader;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 将线转换为管线
 */
public class Lin2Pipe {

	/**
	 * Builds a workspace from fixed connection settings; any exception from the factory is
	 * rethrown as IllegalStateException with the original as its cause.
	 */
	private static IWorkspace createWorkspace() {
		IWorkspace workspace = null;
		ConnectionProperty conproperty = new ConnectionProperty();
		conproperty.connectionmode = "gdb";
		conproperty.dbInfo = new DB_INFO("sql", "localhost:1433:lags1205", "sa", "PASSWORD", 1, 5);
		try {
			workspace = WorkspaceFactory.getWorkspace(conproperty);
		} catch (Exception e) {
			throw new IllegalStateException("创建工作空间失败", e);
		}
		return workspace;
	}

	public static void main(String argv[]) {
		IWorkspace workspace = createWorkspace();

		Lin2Pipe cnp = new Lin2Pipe(workspace);

		String pipename = "net";
		String where = "口径  >= 100 and  gid in (25119,25121,25122,109137,175745,175746,25125,97265,97261,97266)";
		try {
			cnp.gwLin2Pipe(pipename, where, null);
		} catch (EcityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by every step; queryPipeSegments closes the database handle after reading, and
	 * createTempPipeFeature asks the workspace for it again.
	 */
	private IWorkspace workspace = null;

	public Lin2Pipe(IWorkspace workspace) {
		this.workspace = workspace;
	}

	/**
	 * Reads the matching segments of tablename_lin, chains them per diameter group and replaces
	 * the TempPipe contents with the result. Chains never mix diameters, because each group is
	 * linked on its own; the pipe count of each group is printed.
	 */
	public void gwLin2Pipe(String tablename, String where, Geometry geom) throws EcityException {
		IFeatureClass ifc = workspace.getFeatureClass(tablename + "_lin");
		log("开始管段生产管线");
		// step 1. 按管径分组，关联成线
		HashMap<String, List<PipeSegment>> mapPipeSegs = queryPipeSegments(
				workspace.getMetaManager().getDbMeta(tablename), where, geom);

		List<List<PipeSegment>> allPipes = new ArrayList<List<PipeSegment>>();
		for (Map.Entry<String, List<PipeSegment>> entry : mapPipeSegs.entrySet()) {
			String gj = entry.getKey();
			List<PipeSegment> segs = entry.getValue();

			List<List<PipeSegment>> pipes = buildPipeLines(segs);
			System.out.println(gj + ":" + pipes.size());
			allPipes.addAll(pipes);
		}
		createTempPipeFeature(ifc, allPipes);
		log("完成管段生产管线");
	}

	/**
	 * 初始化并且查询管段
	 * 
	 * @param geom
	 * @throws EcityException
	 */
	private HashMap<String, List<PipeSegment>> queryPipeSegments(DbMetaInfo metainfo, String where, Geometry geom)
			throws EcityException {
		HashMap<String, List<PipeSegment>> segHashMap = new HashMap<String, List<PipeSegment>>();
		String tablename = metainfo.getLayername() + "_lin";
		IFeatureClass ifc = workspace.getFeatureClass(tablename);

		QueryFilter filter = new QueryFilter();
		filter.setGeometry(geom);
		filter.setWhere(where);

		String wherestring = ifc.getWhereByFilter(filter);

		IECityDb ecityDb = workspace.getDb();

		String fieldgj = getFieldName(metainfo, "管径");
		String fieldlen = getFieldName(metainfo, "管长");
		// The where text is built by the feature class from the filter, and rows come sorted by
		// the diameter field.
		String sql = "select gid," + fieldgj + ",geom,stnod,ednod,"
				+ fieldlen + " from " + tablename + " where " + wherestring
				+ " order by " + fieldgj;

		IGeometryReader geometryReader = ((FeatureClass) ifc).getGeometryReader();
		int count = 0;
		try {
			ResultSet rs = ecityDb.executeSqlRs(sql);
			while (rs.next()) {
				count++;
				int gid = rs.getInt("gid"); // 第一个字段
				int startnode = rs.getInt("stnod");
				int endnode = rs.getInt("ednod");
				String gj = rs.getString(fieldgj);

				double length = rs.getDouble(fieldlen);
				Object bytes = rs.getObject("geom"); // 几何

				// 转换成对象
				PipeSegment seg = new PipeSegment();
				seg.gid = gid;
				seg.startNode = startnode;
				seg.endNode = endnode;
				// diameter keeps the value as read, because it is set before the empty or null
				// value is turned into the key "0" below.
				seg.diameter = gj;
				seg.length = length;

				if (bytes != null) {
					Geometry tmpgeom = geometryReader.read(bytes);
					List<Point> lstp = tmpgeom.getPoints();
					// The first and last vertices of the geometry are kept as the segment's end points.
					seg.startPoint = lstp.get(0);
					seg.endPoint = lstp.get(lstp.size() - 1);
				}

				// 确定管径
				if (gj == null || gj.length() == 0 || gj.equalsIgnoreCase("null")) {
					gj = "0";
				}

				List<PipeSegment> pipesegs = null;
				if (segHashMap.containsKey(gj)) {
					pipesegs = segHashMap.get(gj);
				} else {
					pipesegs = new ArrayList<>();
					segHashMap.put(gj, pipesegs);
				}
				pipesegs.add(seg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any read or decode error, such as a geometry with no points, aborts the whole query
			// as EcityException; the finally block still closes the handle.
			throw new EcityException("读取管段失败:" + e.getMessage());
		} finally {
			ecityDb.close();
		}

		log("数据缓存完成:" + count);
		return segHashMap;
	}

	/**
	 * 按照首末节点匹配线段，形成管线
	 */
	private List<List<PipeSegment>> buildPipeLines(List<PipeSegment> listSegs) {
		// Index from node id to every segment touching it. A segment whose start and end node are
		// equal is listed twice under that node.
		HashMap<Integer, List<PipeSegment>> hashSegs = new HashMap<Integer, List<PipeSegment>>();
		for (int i = 0; i < listSegs.size(); i++) {
			PipeSegment seg = listSegs.get(i);
			List<PipeSegment> list = null;
			if (hashSegs.containsKey(seg.startNode)) {
				list = hashSegs.get(seg.startNode);
			} else {
				list = new ArrayList<>();
				hashSegs.put(seg.startNode, list);
			}
			list.add(seg);

			if (hashSegs.containsKey(seg.endNode)) {
				list = hashSegs.get(seg.endNode);
			} else {
				list = new ArrayList<>();
				hashSegs.put(seg.endNode, list);
			}
			list.add(seg);
		}
		// gids already placed in some pipe. The map is shared by all pipes of this group, so each
		// segment joins exactly one pipe and later seeds skip it.
		HashMap<Integer, PipeSegment> mapGid2PipeSegs = new HashMap<Integer, PipeSegment>();
		// 加线段连接到管线
		List<List<PipeSegment>> pipes = new ArrayList<List<PipeSegment>>();
		for (int i = 0; i < listSegs.size(); i++) {
			PipeSegment seg = listSegs.get(i);
			if (mapGid2PipeSegs.containsKey(seg.gid)) {
				continue;
			}

			List<PipeSegment> pipe = new ArrayList<>();
			pipe.add(seg);
			mapGid2PipeSegs.put(seg.gid, seg);

			// Grow backwards first, then forwards; a segment with no unused neighbour stays a
			// one-segment pipe.
			extendPipeLine(hashSegs, mapGid2PipeSegs, pipe, 1);
			extendPipeLine(hashSegs, mapGid2PipeSegs, pipe, 2);

			pipes.add(pipe);
		}

		return pipes;
	}

	/**
	 * 扩展管线
	 * 
	 * @param hashSegs
	 *            线段的首末点节点哈希表
	 * @param mapGid2PipeSegs
	 *            管段gid的哈希表
	 * @param pipe
	 *            要扩展的管线
	 * @param startpoint
	 *            1：表示向前延伸 2：表示向后延伸
	 */
	private void extendPipeLine(HashMap<Integer, List<PipeSegment>> hashSegs,
			HashMap<Integer, PipeSegment> mapGid2PipeSegs, List<PipeSegment> pipe, int startpoint) {
		int endnode = 0;
		PipeSegment segend = null;
		while (true) {
			segend = null;
			if (startpoint == 1) {
				segend = pipe.get(0);
				endnode = segend.startNode; // 加在管线开始
			}
			if (startpoint == 2) {
				segend = pipe.get(pipe.size() - 1);
				endnode = segend.endNode; // 加在管线末尾
			}

			// 查找首末点的和当前首末点相接的点的线段，并拼接

			PipeSegment pipesegCandicate = null;
			// Only the first unused segment at the node is taken. At a junction of three or more
			// segments the remaining branches are left for later seeds and become separate pipes.
			if (hashSegs.containsKey(endnode)) {
				List<PipeSegment> pipelist = hashSegs.get(endnode);
				for (int i = 0; i < pipelist.size(); i++) {
					PipeSegment curSeg = pipelist.get(i);
					if (mapGid2PipeSegs.containsKey(curSeg.gid)) {
						continue;
					}

					pipesegCandicate = curSeg;

					break; // 找到线、点直接连接了
				}
			} else {
				break;
			}

			if (pipesegCandicate == null) {
				break;
			}

			// 生长方式，与当前线段同序或者反序
			if (startpoint == 1) {
				if (segend.startNode == pipesegCandicate.startNode) {
					int tmpnode = pipesegCandicate.startNode;
					Point tmppoint = pipesegCandicate.startPoint;
					pipesegCandicate.startNode = pipesegCandicate.endNode;
					pipesegCandicate.startPoint = pipesegCandicate.endPoint;

					pipesegCandicate.endNode = tmpnode;
					pipesegCandicate.endPoint = tmppoint;
				}
				pipe.add(0, pipesegCandicate);
			} else {
				// Forward example: the pipe ends at node 7 and meets C 9→7; C's end node matches,
				// so C becomes 7→9 and is appended.
				if (segend.endNode == pipesegCandicate.endNode) {
					int tmpnode = pipesegCandicate.startNode;
					Point tmppoint = pipesegCandicate.startPoint;
					pipesegCandicate.startNode = pipesegCandicate.endNode;
					pipesegCandicate.startPoint = pipesegCandicate.endPoint;

					pipesegCandicate.endNode = tmpnode;
					pipesegCandicate.endPoint = tmppoint;
				}
				pipe.add(pipesegCandicate);
			}
			// Marking the candidate used is what ends the loop. Each pass adds one new gid, and
			// the loop stops when the end node has no unused segment left.
			mapGid2PipeSegs.put(pipesegCandicate.gid, pipesegCandicate);
		}
	}

	/**
	 * 根据字段特性获取线图层的字段名
	 */
	private static String getFieldName(DbMetaInfo metainfo, String fieldprop) throws EcityException {
		// Only net entries whose geo_type is 0 are searched. The first field whose prop equals
		// fieldprop, ignoring case, wins; no match raises EcityException.
		for (int i = 0; i < metainfo.getNet().size(); i++) {
			if (metainfo.getNet().get(i).getGeo_type() != 0) {
				continue;
			}

			List<DbMetaField> listfield = metainfo.getNet().get(i).getListField();
			for (int k = 0; k < listfield.size(); k++) {
				if (listfield.get(k).getProp().equalsIgnoreCase(fieldprop)) {
					return listfield.get(k).getName();
				}
			}
		}

		throw new EcityException("字段:" + fieldprop + " 不存在，请配置字段特性!");
	}

	private static void log(String msg) {
		// Prefixes each message with the current local time to the second.
		String curdate = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date());

		System.out.println(curdate + " " + msg);
	}

	/**
	 * 创建一个临时要素用来存储管线
	 * 
	 * @param lineIfc
	 * @param pipes
	 * @throws EcityException
	 */
	public void createTempPipeFeature(IFeatureClass lineIfc, List<List<PipeSegment>> pipes) throws EcityException {
		try {
			// The always-false condition returns no rows. An exception is taken to mean TempPipe
			// is missing, and the table is then created with a geom column in the source layer's
			// SRID plus glength and gj fields.
			workspace.getDb().executeSql("select count(1) from TempPipe where 1>2");
		} catch (Exception e) {
			GEOMETRY_COLUMNS geoc = new GEOMETRY_COLUMNS();
			List<DbMetaField> addFields = new ArrayList<DbMetaField>();

			int srid = lineIfc.getSrid();

			geoc.coord_dimension = 2;
			geoc.f_geometry_column = "geom";
			geoc.f_table_schema = "dbo";
			geoc.srid = srid;
			geoc.f_table_name = "TempPipe";
			geoc.type = 3;

			DbMetaField info = new DbMetaField();
			info.setName("glength");
			info.setDataTypeName("float");
			addFields.add(info);

			info = new DbMetaField();
			info.setName("gj");
			info.setDataTypeName("varchar");
			addFields.add(info);

			workspace.getGeometryMeta().createFeatureClass(geoc, addFields);
		}

		// Rows from earlier runs are removed, so TempPipe holds only this run's pipes.
		workspace.getDb().executeSqlNoQuery("delete from TempPipe");

		IFeatureClass ifc = workspace.getFeatureClass("TempPipe");
		for (int m = 0; m < pipes.size(); m++) {
			List<PipeSegment> pipeseg = pipes.get(m);
			try {
				double glength = 0;
				String gj = "";

				List<Point> points = new ArrayList<Point>();
				// The first segment gives its start point and every segment gives its end point,
				// so three chained segments yield four vertices. Vertices inside each segment's
				// own geometry are not carried over.
				for (int n = 0; n < pipeseg.size(); n++) {
					PipeSegment seg = pipeseg.get(n);
					// Every segment in one pipe shares the grouping key, so the last segment's
					// diameter stands for the pipe. glength is the sum of the segment lengths.
					gj = seg.diameter;
					glength += seg.length;
					if (n == 0) {
						points.add(seg.startPoint);
					}
					points.add(seg.endPoint);
				}

				if (points.size() < 2) {
					log("坐标错误:" + pipeseg.get(0).gid);
					continue;
				}

				// A two-point line whose ends coincide within 1e-8 on both axes is logged with its
				// first and last gid and skipped.
				if (points.size() == 2 && Math.abs(points.get(0).getX() - points.get(1).getX()) < 0.00000001
						&& Math.abs(points.get(0).getY() - points.get(1).getY()) < 0.00000001) {
					log("坐标错误:" + pipeseg.get(0).gid + "," + pipeseg.get(pipeseg.size() - 1).gid);
					continue;
				}

				Polyline objs = new Polyline();
				List<Path> paths = new ArrayList<Path>();
				objs.setPaths(paths);
				Path path = new Path();
				paths.add(path);
				path.setPointArray(points);

				Feature feature = ifc.createFeature();
				feature.setGeometry(objs);
				feature.setValue("glength", glength);
				feature.setValue("gj", gj);

				ifc.append(feature);
			} catch (Exception err) {
				// A failure on one pipe is printed, and the remaining pipes are still written.
				err.printStackTrace();
			}
		}
	}

	/**
	 * Mutable record of one segment. extendPipeLine may swap startNode/endNode and
	 * startPoint/endPoint so they follow pipe direction, and both points stay null when the row
	 * has no geometry.
	 */
	private static class PipeSegment {
		public int gid = 0;
		public int startNode = 0;
		public int endNode = 0;
		public String diameter = "0";
		public double length = 0;

		public Point startPoint = null;
		public Point endPoint = null;
	}
}
