/*
 * Runs data-quality checks on pipe networks stored as a segment table "<net>_lin", whose stnod and
 * ednod columns hold point ids, and a point table "<net>_nod", and returns each finding as a
 * CheckInfo in a NetCheckResponse. Most attribute checks build SQL text that joins segments (alias
 * t1) to points (alias t2) on those endpoint ids. They combine a caller condition, a spatial range
 * clause from buildWhereClause, withT2Alias and an optional index hint, and switch function names
 * for SQL Server, Oracle and PostgreSQL. Topology checks go to one NetTopoCheck per network name,
 * cached in topoChecks. Crossing and overlap checks load segments through INetPublicAnalysis and
 * compare every pair in memory; large selections use precomputed "_lin_cross"/"_lin_overlap"
 * tables or a SQL Server spatial join instead. Collision analysis measures horizontal clearance
 * between networks and, for failing pairs, vertical clearance on a profile whose pipe-top heights
 * come from getGroundAltAndTopDeep.
 */
package com.zenbetia.server.gisserver;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.ConnectDegree;
import com.zenbetia.define.common.DbMetaField;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.define.common.DbMetaNetFeature;
import com.zenbetia.define.common.NET_DEEP;
import com.zenbetia.define.common.NET_DISTANCE;
import com.zenbetia.define.enums.EnumDbType;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.NetCheckResponse;
import com.zenbetia.define.server.response.NetCheckResponse.CheckInfo;
import com.zenbetia.define.server.response.NetCheckResponse.EnumErrorType;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.network.INetManager;
import com.zenbetia.network.INetPublicAnalysis;
import com.zenbetia.network.LineData;
import com.zenbetia.network.NetAnalysis;
import com.zenbetia.network.NetPublicAnalysis.LineAtt;
import com.zenbetia.network.NetPublicAnalysis.PropFieldName;
import com.zenbetia.network.NodeData;
import com.zenbetia.server.analyse.TransectAnaly;
import com.zenbetia.util.EcityMath;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * 管网合规性检查服务
 * 该类实现了管网数据的各种质量检查功能，包括拓扑完整性、连接度、管径等属性的检查
 */
public class EcityNetCheckServer implements IEcityNetCheckServer {
	/** 数据库操作对象 */
	protected IECityDb objDb = null;
	/** 工作空间对象 */
	protected IWorkspace workspace = null;
	/** 拓扑检查器映射表 */
	private Map<String, NetTopoCheck> topoChecks = new LinkedHashMap<String, NetTopoCheck>();

	/**
	 * 构造函数
	 * @param workspace - 工作空间对象
	 */
	public EcityNetCheckServer(IWorkspace workspace) {
		// objDb is read from the workspace here; later methods call both objDb and
		// workspace.getDb(), so both must reach the same database for the SQL built in this class
		// to run where the metadata lives.
		objDb = workspace.getDb();
		this.workspace = workspace;
	}

	/**
	 * 获取字段名称
	 * @param objMetaInfo - 数据库元数据信息
	 * @param geometryType - 几何类型
	 * @param fieldProp - 字段属性
	 * @return 字段名称
	 * @throws EcityException - 字段不存在时抛出异常
	 */
	private static String getFieldName(DbMetaInfo objMetaInfo,
			int geometryType, String fieldProp) throws EcityException {
		// Scans the net layers of the metadata whose geo_type equals geometryType (callers pass 0
		// for segment layers and 1 for point layers) and returns the configured column name of the
		// first field whose property matches fieldProp, ignoring case. For example, fieldProp "管径"
		// with geometryType 0 gives the diameter column of the first segment layer that defines
		// that property. Layers are searched in metadata order and the first hit wins, even when a
		// later layer of the same geometry type defines the same property.
		for (int i = 0; i < objMetaInfo.getNet().size(); i++) {
			if (objMetaInfo.getNet().get(i).getGeo_type() == geometryType) {
				List<DbMetaField> listField = objMetaInfo.getNet().get(i)
						.getListField();
				for (int ii = 0; ii < listField.size(); ii++) {
					if (listField.get(ii).getProp()
							.equalsIgnoreCase(fieldProp)) {
						return listField.get(ii).getName();
					}
				}
			}
		}

		// No match means the method never returns null; the exception ends whichever check asked
		// for the field, so each check needs every property it looks up to be configured in the
		// metadata.
		throw new EcityException("字段:" + fieldProp + " 不存在，请配置字段特性!");
	}

	/**
	 * 构建查询条件的where子句
	 * @param objMetaInfo - 数据库元数据信息
	 * @param dno - 类型编号
	 * @param where - 附加查询条件
	 * @param geometry - 空间几何范围
	 * @return where子句字符串
	 * @throws EcityException - 构建where子句失败时抛出异常
	 */
	private String buildWhereClause(DbMetaInfo objMetaInfo, int dno,
			String where, Geometry geometry) throws EcityException {

		// 如果dno为-1则取管线层的第一个子层的dno构建要素类
		int classDno = 1;
		// classDno stays 1 unless dno is -1, in which case it becomes the dno of the first layer
		// with geo_type 0 (a segment layer). For any dno of 0 or more, the feature class is still
		// opened with classDno 1, and the requested dno only shows up in the text appended below.
		if (dno == -1) {
			for (int i = 0; i < objMetaInfo.getNet().size(); i++) {
				if (objMetaInfo.getNet().get(i).getGeo_type() == 0) {
					classDno = objMetaInfo.getNet().get(i).getDno();
					break;
				}
			}
		}
		// The feature class serves only to turn the filter (geometry plus caller condition) into
		// SQL text through getWhereByFilter; no rows are read here.
		IFeatureClass fc = workspace.getNetFeatureClass(
				objMetaInfo.getLayername(), classDno);

		QueryFilter filter = new QueryFilter();
		filter.setGeometry(geometry);
		filter.setWhere(where);
		// 获取范围条件where子句
		String strWhere = fc.getWhereByFilter(filter);
		// 如果指定了dno，则在where子句后面进行追加
		if (dno >= 0) {
			// Only dno values of 0 or more add a class condition; -1, which every range-only
			// caller in this class passes, leaves it out. For example, dno 3 with a range clause R
			// gives "R and dno=3", and if the filter produced no text the result is just "dno=3".
			if (strWhere != null && strWhere.length() > 0) {
				strWhere += " and dno=" + dno;
			} else {
				strWhere = "dno=" + dno;
			}
		}

		return strWhere;
	}

	/**
	 * 执行管网拓扑错误检查
	 * @param netTypeName - 管网类型名称
	 * @param operationType - 操作类型
	 * @param geometry - 空间几何范围
	 * @return 检查结果
	 * @throws EcityException - 执行失败时抛出异常
	 */
	@Override
	public NetCheckResponse errorCheckTopo(String netTypeName,
			String operationType, Geometry geometry) throws EcityException {
		// The network name is checked against the metadata before any checker is created, so an
		// unknown name throws and is never stored in topoChecks.
		DbMetaInfo objMetaInfo = workspace.getMetaManager().getDbMeta(
				netTypeName);
		if (objMetaInfo == null) {
			throw new EcityException(netTypeName + " not exist!");
		}
		// NetTopoCheck instances are created on first use and kept for the life of this server
		// object, so errorCheckTopo and errorFixTopo for the same name go to the same instance.
		NetTopoCheck check = topoChecks.get(netTypeName);
		if (check == null) {
			check = new NetTopoCheck(workspace, netTypeName);
			topoChecks.put(netTypeName, check);
		}
		return check.errorCheckTopo(operationType, geometry);
	}

	/**
	 * 执行管网拓扑错误修复
	 * @param netTypeName - 管网类型名称
	 * @param geometry - 空间几何范围
	 * @param fix - 修复标志
	 * @return 检查结果
	 * @throws EcityException - 执行失败时抛出异常
	 */
	@Override
	public NetCheckResponse errorFixTopo(String netTypeName, Geometry geometry,
			int fix) throws EcityException {
		// Same lookup-then-cache sequence as errorCheckTopo; a fix request made first also creates
		// the checker that later check requests reuse.
		DbMetaInfo objMetaInfo = workspace.getMetaManager().getDbMeta(
				netTypeName);
		if (objMetaInfo == null) {
			throw new EcityException(netTypeName + " not exist!");
		}
		NetTopoCheck check = topoChecks.get(netTypeName);
		if (check == null) {
			check = new NetTopoCheck(workspace, netTypeName);
			topoChecks.put(netTypeName, check);
		}
		return check.errorFixTopo(geometry, fix);
	}

	/**
	 * 检查管网连通度错误
	 * @param netName - 管网名称
	 * @param listConnectDegree - 连通度列表
	 * @param where - 查询条件
	 * @param geometry - 空间几何范围
	 * @return 检查结果
	 * @throws EcityException - 执行失败时抛出异常
	 */
	@Override
	public NetCheckResponse errorCheckConnectDegree(String netName,
			List<ConnectDegree> listConnectDegree, String where,
			Geometry geometry) throws EcityException {

		// Reports points of each listed dno whose number of attached segment ends differs from the
		// expected degree; each ConnectDegree entry runs its own query and all hits go into one
		// response.
		NetCheckResponse returnCheckResponse = new NetCheckResponse();
		DbMetaInfo objMetaInfo = workspace.getMetaManager()
				.getDbMeta(netName);

		// A null condition becomes empty so the length tests below never fail on null.
		if (where == null) {
			where = "";
		}

		// A non-empty condition without "t2." gets the alias once, in front of its first column:
		// "类型='x'" becomes "t2.类型='x'". Later columns in a compound condition stay as written.
		if (where.length() > 0 && !where.contains("t2.")) {
			where = "t2." + where;
		}

		for (int i = 0; i < listConnectDegree.size(); i++) {

			int dno = listConnectDegree.get(i).dno;
			int degree = listConnectDegree.get(i).degree;
			String whereClause = where;

			// A non-empty typeValue adds an equality on the point-layer "类型" column; getFieldName
			// throws if no point layer configures that property, which aborts the whole call.
			if (listConnectDegree.get(i).typeValue != null
					&& listConnectDegree.get(i).typeValue.length() > 0) {
				String field = getFieldName(objMetaInfo, 1, "类型");
				if (whereClause.length() > 0) {
					whereClause += " and ";
				}

				whereClause += "t2." + field + "='"
						+ listConnectDegree.get(i).typeValue + "'";
			}

			// dno -1 and an empty where make this purely the spatial clause, built from the first
			// segment layer's feature class. It does not depend on the loop index but is rebuilt
			// on every pass.
			String rangeWhere = buildWhereClause(objMetaInfo, -1, "", geometry);

			// geomIndex starts as "1=1" so each appended " and ..." piece always has a left
			// operand; despite its name it ends up holding the whole point filter, while withindex
			// holds the hint text.
			String geomIndex = "1=1", withindex = "";

			// 检查数据库对象是否有空间字段索引
			if (geometry != null) {
				// The index hint is looked up on the point table's geom column only when a
				// geometry is given; its text is placed right after the alias t2 in the FROM
				// clause.
				String geomIndexName = workspace.getDb()
						.getColumnIndexName(netName + "_nod", "geom");
				if (geomIndexName != null) {
					withindex += " " + workspace.getDb().getWithIndexDes(geomIndexName);
				}
			}

			if (whereClause != null && whereClause.length() > 0) {
				geomIndex += " and " + whereClause;
			}

			if (rangeWhere != null && rangeWhere.length() > 0) {

				// withT2Alias attaches the point-table alias to the range clause; its output
				// depends on the database type.
				geomIndex += " and " + withT2Alias(rangeWhere);
			}

			// The join gives one row per segment end touching a point, so COUNT(t2.gid) per point
			// is the number of attached ends. Example: with degree 3, a point of that dno touched
			// by two segments counts 2 and is reported. A point touched by no segment produces no
			// join row and cannot appear here; errorCheckSinglePoint finds those.
			String sql = "select t2.gid from " + netName + "_lin t1, "
					+ netName + "_nod t2 " + withindex + " where (t1.stnod = t2.gid or t1.ednod = t2.gid) "
					+ "and t2.dno = " + dno + " and " + geomIndex
					+ " group by t2.gid having COUNT(t2.gid) <> " + degree;

			// Page 1 with 5000 as the page-size argument is requested; the paging itself is
			// handled by the database layer.
			DataTable dt = objDb.executeSqlForPage(sql, 1, 5000);
			for (int j = 0; j < dt.getRows().size(); j++) {
				CheckInfo info = new CheckInfo();
				info.objectId = dt.getRows().get(j).getLong("gid");
				info.dno = dno;
				// The entry's typeValue is copied into the result so the caller can tell which
				// rule entry produced the hit.
				info.typeValue = listConnectDegree.get(i).typeValue;
				returnCheckResponse.results.add(info);
			}
		}
		return returnCheckResponse;

	}

	/**
	 * 检查管段主材质同一性错误
	 * @param netName - 管网名称
	 * @param dno - 类型编号
	 * @param typeValue - 类型值
	 * @param where - 查询条件
	 * @param geometry - 空间几何范围
	 * @return 检查结果
	 * @throws EcityException - 执行失败时抛出异常
	 */
	@Override
	public NetCheckResponse errorCheckVarMaterial(String netName, int dno,
			String typeValue, String where, Geometry geometry)
			throws EcityException {

		// Finds two kinds of inconsistency around material-change points, with material read from
		// the segment-layer "管材" field: change points whose two sides share one material, and
		// other points whose two sides differ.
		DbMetaInfo objMetaInfo = workspace.getMetaManager()
				.getDbMeta(netName);
		String materialField = getFieldName(objMetaInfo, 0, "管材");

		NetCheckResponse returnCheckResponse = new NetCheckResponse();
		if (where == null) {
			where = "";
		}

		// Unlike errorCheckConnectDegree, the alias is added only for conditions longer than one
		// character.
		if (where.length() > 1 && !where.contains("t2.")) {
			where = "t2." + where;
		}

		// Range clause only; the caller condition is kept separately in where so the two can be
		// combined with different aliases.
		String whereClause = buildWhereClause(objMetaInfo, -1, "", geometry);

		// An empty condition becomes "1=1" so the SQL fragments " and " + where below stay valid.
		if (where == null || where.length() <= 0) {
			where = "1=1";
		}

		if (whereClause != null && whereClause.length() > 0) {
			where += " and " + withT2Alias(whereClause);
		}

		// 检查数据库对象是否有空间字段索引
		String withindex = "";
		if (geometry != null) {
			String geomIndexName = workspace.getDb().getColumnIndexName(
					netName + "_nod", "geom");
			if (geomIndexName != null) {
				withindex += " "
						+ workspace.getDb().getWithIndexDes(geomIndexName);
			}
		}

		String field = "";
		// typeWhere extends where with the type filter and feeds only the first query; the second
		// query uses where together with otherWhere instead.
		String typeWhere = where;

		if (typeValue != null && typeValue.length() > 0) {
			field = getFieldName(objMetaInfo, 1, "类型");
			typeWhere += " and t2." + field + " = '" + typeValue + "'";
		}

		// 变材点两侧管段材质相同的情况
		String sql = "select t2.gid from " + netName + "_lin t1, " + netName
				+ "_nod t2 " + withindex + " where (t1.stnod = t2.gid or t1.ednod = t2.gid) "
				+ "and t2.dno = " + dno + " and " + typeWhere
				+ " group by t2.gid having COUNT(distinct(t1." + materialField
				+ ")) = 1 and COUNT(t2.gid) = 2";

		// First query: points of the given dno with exactly two attached ends (COUNT = 2) and a
		// single distinct material among them. Example: a change point between two segments of the
		// same material gives COUNT(distinct) 1 and is reported; points with three ends are never
		// considered.
		DataTable dt = objDb.executeSqlForPage(sql, 1, 5000);
		for (int i = 0; i < dt.getRows().size(); i++) {
			CheckInfo info = new CheckInfo();
			info.objectId = dt.getRows().get(i).getLong("gid");
			info.dno = dno;
			info.enumErrorType = EnumErrorType.ErrorTypeVarMaterialForEqualMaterial;
			returnCheckResponse.results.add(info);
		}

		// 其他管点两侧管段材质不同的情况
		String otherWhere = " t2.dno <> " + dno;
		// otherWhere selects every point outside the check: a different dno or, when typeValue is
		// set, the same dno with another type. It is wrapped in parentheses in the query below so
		// the OR does not bind to the preceding conditions.
		if (typeValue != null && typeValue.length() > 0) {
			otherWhere += " or t2." + field + " <> '" + typeValue + "'";
		}

		// Second query: any such point with exactly two ends of two different materials, i.e. a
		// material change that is not at a change point. It also groups by dno so each row carries
		// its own class for the result.
		sql = "select t2.gid,t2.dno from " + netName + "_lin t1, " + netName
				+ "_nod t2 " + withindex + " where (t1.stnod = t2.gid or t1.ednod = t2.gid) and "
				+ where + " and (" + otherWhere
				+ ") group by t2.gid,t2.dno having COUNT(distinct(t1."
				+ materialField + ")) = 2 and COUNT(t2.gid) = 2";

		DataTable dt1 = objDb.executeSqlForPage(sql, 1, 5000);

		for (int i = 0; i < dt1.getRows().size(); i++) {
			CheckInfo info = new CheckInfo();
			info.objectId = dt1.getRows().get(i).getLong("gid");
			// The dno comes from the row because hits of the second query belong to many point
			// classes.
			info.dno = dt1.getRows().get(i).getInt("dno");
			info.enumErrorType = EnumErrorType.ErrorTypeOtherPointForVarMaterial;
			returnCheckResponse.results.add(info);
		}

		return returnCheckResponse;

	}

	/**
	 * 检查管段管径同一性错误
	 * @param netName - 管网名称
	 * @param dno - 类型编号
	 * @param typeValue - 类型值
	 * @param where - 查询条件
	 * @param geometry - 空间几何范围
	 * @return 检查结果
	 * @throws EcityException - 执行失败时抛出异常
	 */
	@Override
	public NetCheckResponse errorCheckVarDiameter(String netName, int dno,
			String typeValue, String where, Geometry geometry)
			throws EcityException {

		// Same two-query structure as errorCheckVarMaterial, with the segment-layer "管径" field in
		// place of material: diameter-change points with equal diameters on both sides, and other
		// two-ended points whose two diameters differ.
		DbMetaInfo objMetaInfo = workspace.getMetaManager()
				.getDbMeta(netName);
		String pipeDiameterField = getFieldName(objMetaInfo, 0, "管径");

		NetCheckResponse returnCheckResponse = new NetCheckResponse();
		if (where == null) {
			where = "";
		}
		// Alias rule as in errorCheckVarMaterial: only conditions longer than one character
		// lacking "t2." get the prefix.
		if (where.length() > 1 && !where.contains("t2.")) {
			where = "t2." + where;
		}

		String whereClause = buildWhereClause(objMetaInfo, -1, "", geometry);

		if (where == null || where.length() <= 0) {
			where = "1=1";
		}

		if (whereClause != null && whereClause.length() > 0) {
			where += " and " + withT2Alias(whereClause);
		}

		String withindex = "";

		// 检查数据库对象是否有空间字段索引
		if (geometry != null) {
			String geomIndexName = workspace.getDb().getColumnIndexName(
					netName + "_nod", "geom");
			if (geomIndexName != null) {
				withindex += " "
						+ workspace.getDb().getWithIndexDes(geomIndexName);
			}
		}

		// Type filtering applies only to the first query (typeWhere); the second is restricted
		// through otherWhere.
		String typeWhere = where;
		String field = "";
		if (typeValue != null && typeValue.length() > 0) {
			field = getFieldName(objMetaInfo, 1, "类型");
			typeWhere += " and t2." + field + " = '" + typeValue + "'";
		}

		// 变径点两侧管段管径相同的情况
		String sql = "select t2.gid from " + netName + "_lin t1, " + netName
				+ "_nod t2 " + withindex + " where (t1.stnod = t2.gid or t1.ednod = t2.gid) "
				+ "and t2.dno = " + dno + " and " + typeWhere
				+ " group by t2.gid having COUNT(distinct(t1."
				+ pipeDiameterField
				+ ")) = 1 and COUNT(t2.gid) = 2";

		// First query: points of this dno with exactly two ends and one distinct diameter, e.g. a
		// change point between two segments both of diameter 200.
		DataTable dt = objDb.executeSqlForPage(sql, 1, 5000);
		for (int i = 0; i < dt.getRows().size(); i++) {
			CheckInfo info = new CheckInfo();
			info.objectId = dt.getRows().get(i).getLong("gid");
			info.dno = dno;
			info.enumErrorType = EnumErrorType.ErrorTypeVarDiameterForEqualDiameter;
			returnCheckResponse.results.add(info);
		}

		// Points not under check: another dno, or the same dno with a different type when
		// typeValue is given.
		String otherWhere = " t2.dno <> " + dno;

		if (typeValue != null && typeValue.length() > 0) {
			otherWhere += " or t2." + field + " <> '" + typeValue + "'";
		}

		// 其他管点两侧管段管径不同的情况
		sql = "select t2.gid ,t2.dno from " + netName + "_lin t1, " + netName
				+ "_nod t2 " + withindex + " where (t1.stnod = t2.gid or t1.ednod = t2.gid) and "
				+ where + " and (" + otherWhere
				+ ") group by t2.gid,t2.dno having COUNT(distinct(t1."
				+ pipeDiameterField + ")) = 2 and COUNT(t2.gid) = 2";

		// Second query: those other points with exactly two ends carrying two different diameters;
		// dno is read per row below.
		DataTable dt1 = objDb.executeSqlForPage(sql, 1, 5000);

		for (int i = 0; i < dt1.getRows().size(); i++) {
			CheckInfo info = new CheckInfo();
			info.objectId = dt1.getRows().get(i).getLong("gid");
			info.dno = dt1.getRows().get(i).getInt("dno");
			info.enumErrorType = EnumErrorType.ErrorTypeOtherPointForVarDiameter;
			returnCheckResponse.results.add(info);
		}

		return returnCheckResponse;

	}

	/**
	 * 检查阀门阀口大小一致性错误
	 * @param netName - 管网名称
	 * @param dno - 类型编号
	 * @param where - 查询条件
	 * @param geometry - 空间几何范围
	 * @return 检查结果
	 * @throws EcityException - 执行失败时抛出异常
	 */
	@Override
	public NetCheckResponse errorCheckValveCaliber(String netName, int dno,
			String where, Geometry geometry) throws EcityException {

		// Flags points of the given dno whose "口径" value differs from the diameter of any attached
		// segment.
		DbMetaInfo objMetaInfo = workspace.getMetaManager()
				.getDbMeta(netName);
		// pipeDiameterField holds the point-layer "口径" column and valveDiameterField the
		// segment-layer "管径" column; the query compares t1.valveDiameterField with
		// t2.pipeDiameterField accordingly.
		String pipeDiameterField = getFieldName(objMetaInfo, 1, "口径");
		String valveDiameterField = getFieldName(objMetaInfo, 0, "管径");

		if (where == null) {
			where = "";
		}
		// Same alias and default rules as the other checks: a condition longer than one character
		// without "t2." gets the prefix, and empty becomes "1=1" below.
		if (where.length() > 1 && !where.contains("t2.")) {
			where = "t2." + where;
		}
		NetCheckResponse returnCheckResponse = new NetCheckResponse();

		String whereClause = buildWhereClause(objMetaInfo, -1, "", geometry);

		if (where == null || where.length() <= 0) {
			where = "1=1";
		}

		if (whereClause != null && whereClause.length() > 0) {
			where += " and " + withT2Alias(whereClause);
		}

		// 检查数据库对象是否有空间字段索引
		String withindex = "";
		if (geometry != null) {
			String geomIndexName = workspace.getDb().getColumnIndexName(
					netName + "_nod", "geom");
			if (geomIndexName != null) {
				withindex += " "
						+ workspace.getDb().getWithIndexDes(geomIndexName);
			}
		}

		// 检查阀门口径与相连管段管径是否一致
		String sql = "select distinct(t2.gid) from " + netName + "_lin t1, "
				+ netName + "_nod t2 " + withindex + " where (t1.stnod = t2.gid or t1.ednod = t2.gid) "
				+ "and t2.dno = " + dno + " and " + where + " and t1."
				+ valveDiameterField + " <> t2." + pipeDiameterField;

		// distinct(t2.gid) collapses several mismatching segments to one row per point, e.g. a
		// valve of caliber 100 between segments of 100 and 150 is reported once. Rows where either
		// value is null compare as unknown in SQL and are not reported. This call uses executeSql,
		// so no page size is requested.
		DataTable dt = objDb.executeSql(sql);
		for (int i = 0; i < dt.getRows().size(); i++) {
			CheckInfo info = new CheckInfo();
			info.objectId = dt.getRows().get(i).getLong("gid");
			info.dno = dno;
			returnCheckResponse.results.add(info);
		}

		return returnCheckResponse;
	}

	/** 给点表（t2）的条件加上别名：Oracle、PostgreSQL只给空间字段加，其余数据库加在条件最前 */
	private String withT2Alias(String clause) {
		// For Oracle and PostgreSQL the whole clause, literals included, is upper-cased and only
		// the text "(GEOM" and "GEOM)" gets the alias, e.g. a clause "st_intersects(geom, x)"
		// becomes "ST_INTERSECTS(t2.GEOM, X)".
		if (objDb.getDbInfo().getDbType().equalsIgnoreCase("oracle")
				|| objDb.getDbInfo().getDbType().equalsIgnoreCase("postgresql")) {
			return clause.toUpperCase().replace("(GEOM", "(t2.GEOM").replace("GEOM)", "t2.GEOM)");
		}
		// For other database types the alias goes only in front of the first token, so the clause
		// must begin with the geometry column, e.g. "geom.STIntersects(...)=1" becomes
		// "t2.geom.STIntersects(...)=1".
		return "t2." + clause;
	}

	/** 三通检查的PostgreSQL语句以参数给出设备类号，其余数据库的语句已含设备类号 */
	private DataTable executeSqlForDno(String sql, int dno) throws EcityException {
		// The PostgreSQL tee queries hold "?" in place of dno and bind it as an "int" parameter;
		// the other dialects have dno written into the text, so dno is not used on that path. Both
		// paths request page 1 with 5000 as the page-size argument.
		return objDb.getDbInfo().getDbType().equalsIgnoreCase("postgresql")
				? objDb.executePreparedSqlForPage(sql, new String[] { "int" }, new Object[] { dno }, 1, 5000)
				: objDb.executeSqlForPage(sql, 1, 5000);
	}

	/**
	 * 检查三通规格与相连管段管径的一致性
	 * @param netName - 管网名称
	 * @param dno - 类型编号
	 * @param typeValue - 类型值
	 * @param where - 查询条件
	 * @param geometry - 空间几何范围
	 * @return 检查结果
	 * @throws EcityException - 执行失败时抛出异常
	 */
	@Override
	public NetCheckResponse errorCheck3WayNormal(String netName, int dno,
			String typeValue, String where, Geometry geometry)
			throws EcityException {

		// Four queries check tee points of the given dno against the diameters of their three
		// attached segments. The point's "型号规格" text is read as an equal tee spec when it contains
		// no 'X' and as a reducing tee spec when it does, following the comments on each query.
		DbMetaInfo objMetaInfo = workspace.getMetaManager()
				.getDbMeta(netName);

		// valveDiameterField is the point-layer spec text ("型号规格"); pipeDiameterField is the
		// segment-layer diameter ("管径").
		String valveDiameterField = getFieldName(objMetaInfo, 1, "型号规格");
		String pipeDiameterField = getFieldName(objMetaInfo, 0, "管径");

		if (where == null) {
			where = "";
		}

		// Alias rule as elsewhere: a condition longer than one character without "t2." gets the
		// prefix once.
		if (where.length() > 1 && !where.contains("t2.")) {
			where = "t2." + where;
		}

		NetCheckResponse returnCheckResponse = new NetCheckResponse();

		// Range clause only, combined into where through withT2Alias below.
		String whereClause = buildWhereClause(objMetaInfo, -1, "", geometry);

		if (where == null || where.length() <= 0) {
			where = "1=1";
		}

		if (whereClause != null && whereClause.length() > 0) {
			where += " and " + withT2Alias(whereClause);
		}

		// 检查数据库对象是否有空间字段索引
		String withindex = "";
		if (geometry != null) {
			String geomIndexName = workspace.getDb().getColumnIndexName(
					netName + "_nod", "geom");
			if (geomIndexName != null) {
				withindex += " "
						+ workspace.getDb().getWithIndexDes(geomIndexName);
			}
		}

		// Here the type filter is appended to where itself, so all four queries below are
		// restricted to that type.
		if (typeValue != null && typeValue.length() > 0) {
			String field = getFieldName(objMetaInfo, 1, "类型");
			where += " and t2." + field + " = '" + typeValue + "'";
		}

		// 等径三通规格（不含X），但相连管段管径不相同
		String sql = "select t2.gid from " + netName + "_lin t1, " + netName
				+ "_nod t2 " + withindex + " where  (t1.stnod = t2.gid or t1.ednod = t2.gid) and t2.dno = "
				+ dno
				+ " and "
				+ where
				+ " and t2."
				+ valveDiameterField
				+ " is not null and LEN(t2."
				+ valveDiameterField
				+ ") > 1 and Charindex('X',t2."
				+ valveDiameterField
				+ ",0) = 0 group by t2.gid having COUNT(distinct(t1."
				+ pipeDiameterField + ")) > 1 and COUNT(t2.gid) = 3";

		// The default text above uses the SQL Server functions LEN and CHARINDEX; Oracle uses
		// LENGTH and instr. In every dialect the query keeps equal-tee points (spec non-null,
		// longer than one character, no 'X') with exactly three ends and more than one distinct
		// diameter. Example: spec "150" with ends 150, 150, 100 gives two distinct diameters and
		// is reported.
		if (objDb.getDbInfo().getDbType().equalsIgnoreCase("oracle")) {
			sql = "select t2.gid from " + netName + "_lin t1, " + netName
					+ "_nod t2 " + withindex + " where  (t1.stnod = t2.gid or t1.ednod = t2.gid) and t2.dno = "
					+ dno
					+ " and "
					+ where
					+ " and t2."
					+ valveDiameterField
					+ " is not null and LENGTH(t2."
					+ valveDiameterField
					+ ") > 1 and instr(t2."
					+ valveDiameterField
					+ ",'X',1) = 0 group by t2.gid having COUNT(distinct(t1."
					+ pipeDiameterField + ")) > 1 and COUNT(t2.gid) = 3";
		} else if (objDb.getDbInfo().getDbType().equalsIgnoreCase("postgresql")) {
			// The PostgreSQL form uses strpos and a "?" placeholder for dno, which
			// executeSqlForDno binds.
			sql = "select t2.gid from " + netName + "_lin t1, " + netName
					+ "_nod t2 " + withindex + " where  (t1.stnod = t2.gid or t1.ednod = t2.gid) and t2.dno = ?"
					+ " and "
					+ where
					+ " and t2."
					+ valveDiameterField
					+ " is not null and LENGTH(t2."
					+ valveDiameterField
					+ ") > 1 and strpos(t2."
					+ valveDiameterField
					+ ",'X') = 0 group by t2.gid having COUNT(distinct(t1."
					+ pipeDiameterField + ")) > 1 and COUNT(t2.gid) = 3";
		}

		// Hits are equal-tee specs whose segments do not all share one diameter.
		DataTable dt = executeSqlForDno(sql, dno);
		for (int i = 0; i < dt.getRows().size(); i++) {
			CheckInfo info = new CheckInfo();
			info.objectId = dt.getRows().get(i).getLong("gid");
			info.dno = dno;
			info.enumErrorType = EnumErrorType.ErrorTypeEqualNormalForVarDiameter;
			returnCheckResponse.results.add(info);
		}

		// 等径三通规格与相同的相连管段管径不一致
		sql = "select t2.gid from " + netName + "_lin t1, " + netName
				+ "_nod t2 " + withindex + " where  (t1.stnod = t2.gid or t1.ednod = t2.gid) and t2.dno = "
				+ dno
				+ " and "
				+ where
				+ " and t2."
				+ valveDiameterField
				+ " is not null and LEN(t2."
				+ valveDiameterField
				+ ") > 1 and Charindex('X',t2."
				+ valveDiameterField
				+ ",0) = 0 and t2."
				+ valveDiameterField
				+ " <> CONVERT(varchar(10),t1."
				+ pipeDiameterField
				+ ") group by t2.gid having COUNT(distinct(t1."
				+ pipeDiameterField + ")) = 1 and COUNT(t2.gid) = 3";

		// Query 2 filters join rows before grouping: only ends whose diameter text differs from
		// the spec survive, so COUNT = 3 means all three ends mismatch while sharing one diameter.
		// Example: spec "150" with ends 100, 100, 100 is reported; ends 150, 150, 100 leave a
		// single row and are left to query 1. SQL Server converts the diameter with
		// CONVERT(varchar(10)), Oracle compares directly, and PostgreSQL casts to varchar.
		if (objDb.getDbInfo().getDbType().equalsIgnoreCase("oracle")) {
			sql = "select t2.gid from " + netName + "_lin t1, " + netName
					+ "_nod t2 " + withindex + " where  (t1.stnod = t2.gid or t1.ednod = t2.gid) and t2.dno = "
					+ dno
					+ " and "
					+ where
					+ " and t2."
					+ valveDiameterField
					+ " is not null and LENGTH(t2."
					+ valveDiameterField
					+ ") > 1 and instr(t2."
					+ valveDiameterField
					+ ",'X',1) = 0 and t2."
					+ valveDiameterField
					+ " <> t1."
					+ pipeDiameterField
					+ " group by t2.gid having COUNT(distinct(t1."
					+ pipeDiameterField + ")) = 1 and COUNT(t2.gid) = 3";
		} else if (objDb.getDbInfo().getDbType().equalsIgnoreCase("postgresql")) {
			// PostgreSQL variant of query 2 with the diameter cast to varchar and dno bound as a
			// parameter.
			sql = "select t2.gid from " + netName + "_lin t1, " + netName
					+ "_nod t2 " + withindex + " where  (t1.stnod = t2.gid or t1.ednod = t2.gid) and t2.dno = ?"
					+ " and "
					+ where
					+ " and t2."
					+ valveDiameterField
					+ " is not null and LENGTH(t2."
					+ valveDiameterField
					+ ") > 1 and strpos(t2."
					+ valveDiameterField
					+ ",'X') = 0 and t2."
					+ valveDiameterField
					+ " <> CAST(t1."
					+ pipeDiameterField
					+ " AS varchar) group by t2.gid having COUNT(distinct(t1."
					+ pipeDiameterField + ")) = 1 and COUNT(t2.gid) = 3";
		}

		// Hits are equal-tee specs that disagree with the single diameter of all three segments.
		DataTable dt1 = executeSqlForDno(sql, dno);
		for (int i = 0; i < dt1.getRows().size(); i++) {
			CheckInfo info = new CheckInfo();
			info.objectId = dt1.getRows().get(i).getLong("gid");
			info.dno = dno;
			info.enumErrorType = EnumErrorType.ErrorTypeEqualNormalForOtherDiameter;
			returnCheckResponse.results.add(info);
		}

		// 异径三通规格（含X），但相连管段管径种类数不为2
		sql = "select t2.gid from " + netName + "_lin t1, " + netName
				+ "_nod t2 " + withindex + " where  (t1.stnod = t2.gid or t1.ednod = t2.gid) and t2.dno = "
				+ dno
				+ " and "
				+ where
				+ " and t2."
				+ valveDiameterField
				+ " is not null and LEN(t2."
				+ valveDiameterField
				+ ") > 1  and Charindex('X',t2."
				+ valveDiameterField
				+ ",0) > 0 group by t2.gid having COUNT(distinct(t1."
				+ pipeDiameterField
				+ ")) <> 2 and COUNT(t2.gid) = 3";

		// Query 3 keeps reducing-tee specs (containing 'X') with three ends whose number of
		// distinct diameters is not 2. Example: spec "200X100" with all three ends 200 gives 1 and
		// is reported; ends 200, 150, 100 give 3 and are also reported.
		if (objDb.getDbInfo().getDbType().equalsIgnoreCase("oracle")) {
			sql = "select t2.gid from " + netName + "_lin t1, " + netName
					+ "_nod t2 " + withindex + " where  (t1.stnod = t2.gid or t1.ednod = t2.gid) and t2.dno = "
					+ dno
					+ " and "
					+ where
					+ " and t2."
					+ valveDiameterField
					+ " is not null and LENGTH(t2."
					+ valveDiameterField
					+ ") > 1  and instr(t2."
					+ valveDiameterField
					+ ",'X',1) > 0 group by t2.gid having COUNT(distinct(t1."
					+ pipeDiameterField + ")) <> 2 and COUNT(t2.gid) = 3";
		} else if (objDb.getDbInfo().getDbType().equalsIgnoreCase("postgresql")) {
			// PostgreSQL variant of query 3.
			sql = "select t2.gid from " + netName + "_lin t1, " + netName
					+ "_nod t2 " + withindex + " where  (t1.stnod = t2.gid or t1.ednod = t2.gid) and t2.dno = ?"
					+ " and "
					+ where
					+ " and t2."
					+ valveDiameterField
					+ " is not null and LENGTH(t2."
					+ valveDiameterField
					+ ") > 1  and strpos(t2."
					+ valveDiameterField
					+ ",'X') > 0 group by t2.gid having COUNT(distinct(t1."
					+ pipeDiameterField + ")) <> 2 and COUNT(t2.gid) = 3";
		}

		// Hits are reducing-tee specs whose segments do not show exactly two diameters.
		DataTable dt2 = executeSqlForDno(sql, dno);
		for (int i = 0; i < dt2.getRows().size(); i++) {
			CheckInfo info = new CheckInfo();
			info.objectId = dt2.getRows().get(i).getLong("gid");
			info.dno = dno;
			info.enumErrorType = EnumErrorType.ErrorTypeVarNormalForEqualDiameter;
			returnCheckResponse.results.add(info);
		}

		// 异径三通规格的两部分与相连管段管径不一致
		sql = "select t2.gid from " + netName + "_lin t1, " + netName
				+ "_nod t2 " + withindex + " where  (t1.stnod = t2.gid or t1.ednod = t2.gid) and t2.dno = "
				+ dno
				+ " and "
				+ where
				+ " and t2."
				+ valveDiameterField
				+ " is not null and LEN(t2."
				+ valveDiameterField
				+ ") > 1  and Charindex('X',t2."
				+ valveDiameterField
				+ ",0) > 0 and substring(t2."
				+ valveDiameterField
				+ ",1,Charindex('X',t2."
				+ valveDiameterField
				+ ",0)-1) <> CONVERT(varchar(10),t1."
				+ pipeDiameterField
				+ ") and substring(t2."
				+ valveDiameterField
				+ ",Charindex('X',t2."
				+ valveDiameterField
				+ ",0),10) <> CONVERT(varchar(10),t1."
				+ pipeDiameterField
				+ ") group by t2.gid having COUNT(distinct(t1."
				+ pipeDiameterField + ")) = 2 and COUNT(t2.gid) = 3";

		// Query 4 splits the spec at the 'X' position into the text before it and the text from
		// that position on, and keeps only ends whose diameter text matches neither part. COUNT =
		// 3 with two distinct values means all three ends fall outside the spec while still
		// showing two sizes.
		if (objDb.getDbInfo().getDbType().equalsIgnoreCase("oracle")) {
			sql = "select t2.gid from " + netName + "_lin t1, " + netName
					+ "_nod t2 " + withindex + " where  (t1.stnod = t2.gid or t1.ednod = t2.gid) and t2.dno = "
					+ dno
					+ " and "
					+ where
					+ " and t2."
					+ valveDiameterField
					+ " is not null and LENGTH(t2."
					+ valveDiameterField
					+ ") > 1  and instr(t2."
					+ valveDiameterField
					+ ",'X',1) > 0 and substr(t2."
					+ valveDiameterField
					+ ",1,instr(t2."
					+ valveDiameterField
					+ ",'X',1)-1) <> t1."
					+ pipeDiameterField
					+ " and substr(t2."
					+ valveDiameterField
					+ ",instr(t2."
					+ valveDiameterField
					+ ",'X',1),10) <> t1."
					+ pipeDiameterField
					+ " group by t2.gid having COUNT(distinct(t1."
					+ pipeDiameterField + ")) = 2 and COUNT(t2.gid) = 3";
		} else if (objDb.getDbInfo().getDbType().equalsIgnoreCase("postgresql")) {
			// PostgreSQL variant: the second part starts one character after 'X', so "200X100"
			// splits into "200" and "100", and an end of 150 matches neither and survives the
			// filter.
			sql = "select t2.gid from " + netName + "_lin t1, " + netName
					+ "_nod t2 " + withindex + " where  (t1.stnod = t2.gid or t1.ednod = t2.gid) and t2.dno = ?"
					+ " and "
					+ where
					+ " and t2."
					+ valveDiameterField
					+ " is not null and LENGTH(t2."
					+ valveDiameterField
					+ ") > 1  and strpos(t2."
					+ valveDiameterField
					+ ",'X') > 0 and substr(t2."
					+ valveDiameterField
					+ ",1,strpos(t2."
					+ valveDiameterField
					+ ",'X')-1) <> CAST(t1."
					+ pipeDiameterField
					+ " AS varchar) and substr(t2."
					+ valveDiameterField
					+ ",strpos(t2."
					+ valveDiameterField
					+ ",'X')+1,10) <> CAST(t1."
					+ pipeDiameterField
					+ " AS varchar) group by t2.gid having COUNT(distinct(t1."
					+ pipeDiameterField + ")) = 2 and COUNT(t2.gid) = 3";
		}

		// Hits are reducing-tee specs whose two sizes do not match the attached diameters.
		DataTable dt3 = executeSqlForDno(sql, dno);
		for (int i = 0; i < dt3.getRows().size(); i++) {
			CheckInfo info = new CheckInfo();
			info.objectId = dt3.getRows().get(i).getLong("gid");
			info.dno = dno;
			info.enumErrorType = EnumErrorType.ErrorTypeVarNormalForOtherDiameter;
			returnCheckResponse.results.add(info);
		}

		return returnCheckResponse;

	}

	/**
	 * 检查单点错误
	 * @param netName - 管网名称
	 * @param where - 查询条件
	 * @param geometry - 空间几何范围
	 * @return 检查结果
	 * @throws EcityException - 执行失败时抛出异常
	 */
	@Override
	public NetCheckResponse errorCheckSinglePoint(String netName,
			String where, Geometry geometry) throws EcityException {

		// Reports points that no segment references through stnod or ednod. In this query the
		// point table is t1 and the segment table is t2, the reverse of the other checks.
		NetCheckResponse returnCheckResponse = new NetCheckResponse();
		DbMetaInfo objMetaInfo = workspace.getMetaManager()
				.getDbMeta(netName);

		// The caller condition is used unaliased here, since the outer query has only the point
		// table; null or empty becomes "1=1".
		if (where == null || where.length() <= 0) {
			where = "1=1";
		}

		// The range clause is appended without withT2Alias for the same reason: the point table is
		// the only table in the outer FROM.
		String newWhere = buildWhereClause(objMetaInfo, -1, "", geometry);

		if (newWhere != null && newWhere.length() > 0) {
			where += " and " + newWhere;
		}

		// 检查数据库对象是否有空间字段索引
		String withindex = "";
		// The index hint goes on the point table, the table scanned by the outer query.
		if (geometry != null) {
			String geomIndexName = workspace.getDb().getColumnIndexName(
					netName + "_nod", "geom");
			if (geomIndexName != null) {
				withindex += " "
						+ workspace.getDb().getWithIndexDes(geomIndexName);
			}
		}

		// 检查是否存在单点的情形：没有和管线相连接
		String sql = "select gid,dno from " + netName + "_nod t1 "
				+ withindex + " where " + where
				+ " and not exists (select gid from " + netName
				+ "_lin t2 where t2.stnod=t1.gid or t2.ednod=t1.gid)";

		// The NOT EXISTS subquery is the isolation test: a point survives only if no segment row
		// has it as start or end node.
		DataTable dt = objDb.executeSqlForPage(sql, 1, 5000);
		for (int i = 0; i < dt.getRows().size(); i++) {
			CheckInfo info = new CheckInfo();
			info.objectId = dt.getRows().get(i).getLong("gid");
			// dno is read per row because this check spans every point class.
			info.dno = dt.getRows().get(i).getInt("dno");
			returnCheckResponse.results.add(info);
		}

		return returnCheckResponse;
	}

	/**
	 * 检查孤立线段错误
	 * @param netName - 管网名称
	 * @param dno - 类型编号
	 * @param geometry - 空间几何范围
	 * @return 检查结果
	 * @throws EcityException - 执行失败时抛出异常
	 */
	@Override
	public NetCheckResponse errorCheckIsolateLine(String netName,
			int dno, Geometry geometry) throws EcityException {

		// Loads the segments inside the range into an in-memory graph and asks NetAnalysis for
		// isolated segments of the given dno, reporting each segment of each isolated group.
		NetCheckResponse returnCheckResponse = new NetCheckResponse();
		DbMetaInfo objMetaInfo = workspace.getMetaManager()
				.getDbMeta(netName);

		// 查询指定范围的条件
		String where = buildWhereClause(objMetaInfo, -1, "", geometry);
		// A null range clause becomes empty, and the isEmpty test below then drops the WHERE part
		// entirely.
		if (where == null || where.length() <= 0) {
			where = "";
		}
		// 检查数据库对象是否有空间字段索引
		String withindex = "";
		// The index hint is looked up on the segment table here, because that is the table read
		// below.
		if (geometry != null) {
			String geomIndexName = workspace.getDb().getColumnIndexName(
					netName + "_lin", "geom");
			if (geomIndexName != null) {
				withindex += " "
						+ workspace.getDb().getWithIndexDes(geomIndexName);
			}
		}

		// LinkedHashMap keeps rows in read order; lineMap is keyed by segment gid and nodeMap by
		// endpoint id.
		Map<Long, NodeData> nodeMap = new LinkedHashMap<Long, NodeData>();
		Map<Long, LineData> lineMap = new LinkedHashMap<Long, LineData>();

		// Without a range clause, every segment of the network is read.
		String sql = "select gid,stnod,ednod,dno from " + netName + "_lin";
		if (!where.isEmpty()) {
			sql += withindex + " where " + where;
		}

		// Nodes are not read from the point table; each distinct stnod or ednod value becomes a
		// NodeData, so the graph contains only points that some selected segment touches.
		ResultSet rs = objDb.executeSqlRs(sql);
		try {
			while (rs.next()) {
				long gid = rs.getLong(1);
				long stnod = rs.getLong(2);
				long ednod = rs.getLong(3);
				int lindno = rs.getInt(4);

				LineData ln = new LineData(gid, stnod, ednod);
				ln.dno = lindno;
				lineMap.put(gid, ln);

				// containsKey prevents an endpoint shared by several segments from being replaced
				// by a new NodeData.
				if (!nodeMap.containsKey(stnod)) {
					NodeData node = new NodeData(stnod);
					nodeMap.put(stnod, node);
				}

				if (!nodeMap.containsKey(ednod)) {
					NodeData node = new NodeData(ednod);
					nodeMap.put(ednod, node);
				}
			}
			// The result set and the database handle are closed once reading ends; the analysis
			// below works only on the maps.
			rs.close();
			objDb.close();
		} catch (SQLException e) {
			// On a read error both are still closed, close failures are ignored, and the SQL error
			// message is rethrown as EcityException.
			try { rs.close(); } catch (SQLException ex) {}
			try { objDb.close(); } catch (EcityException ex) {}
			throw new EcityException(e.getMessage());
		}

		// 构建管网分析对象并查找孤立管段
		NetAnalysis analysis = new NetAnalysis(nodeMap, lineMap);

		// getIsolateLine returns groups of segments; the loop below flattens them, so the response
		// no longer shows which segments formed one group.
		List<List<LineData>> isolates = analysis.getIsolateLine(dno);
		if (isolates.size() <= 0) {
			return returnCheckResponse;
		}

		// Each isolated segment becomes its own CheckInfo carrying its gid and its own dno.
		for (List<LineData> list : isolates) {
			for (LineData data : list) {
				CheckInfo info = new CheckInfo();
				info.objectId = data.gid;
				info.dno = data.dno;
				returnCheckResponse.results.add(info);
			}
		}

		return returnCheckResponse;

	}

	/**
	 * 检查重叠管点
	 * @param netName - 管网名称
	 * @param where - 查询条件
	 * @param geometry - 空间几何范围
	 * @return 检查结果
	 * @throws EcityException - 执行失败时抛出异常
	 * @throws JSONException - JSON转换异常时抛出
	 */
	@Override
	public NetCheckResponse errorCheckOverlapPoint(String netName,
			String where, Geometry geometry) throws EcityException,
			JSONException {

		// Finds points that share the same coordinates. The SQL Server branch also requires equal
		// elevation; the PostgreSQL and Oracle branches group by exact WKT text. Each group
		// becomes one CheckInfo holding x, y, count, and comma-separated dnos and gids.
		DbMetaInfo objMetaInfo = workspace.getMetaManager()
				.getDbMeta(netName);

		// Only the point table is used in this check.
		String tablename = netName + "_nod";

		NetCheckResponse returnCheckResponse = new NetCheckResponse();

		if (where != null && where.length() <= 0) {
			where = "";
		}

		// A null or empty condition becomes "1=1", the left operand for the range clause appended
		// below.
		if (where == null || where.length() <= 0) {
			where = "1=1";
		}

		// 查询指定条件的范围数据
		String newWhere = buildWhereClause(objMetaInfo, -1, "", geometry);

		// The range clause is appended unaliased because each query below reads one table.
		if (newWhere != null && newWhere.length() > 0) {
			where += " and " + newWhere;
		}

		// 检查数据库对象是否有空间字段索引
		String withindex = "";
		// The index hint only goes into the SQL Server query; the other branches do not use
		// withindex.
		if (geometry != null) {
			String geomIndexName = workspace.getDb().getColumnIndexName(
					tablename, "geom");
			if (geomIndexName != null) {
				withindex += " "
						+ workspace.getDb().getWithIndexDes(geomIndexName);
			}
		}

		// 查询坐标重叠的管点
		String sql = "";
		// The database type "sql" selects the SQL Server branch, which reads coordinates with the
		// geometry methods STX, STY and STSrid.
		if (objDb.getDbInfo().getDbType().equalsIgnoreCase("sql")) {
			// The inner query finds coordinate pairs occurring more than once among the filtered
			// points. The outer query joins all points at those coordinates (t0 is matched on
			// coordinates only) and orders by x, y so members of a group come back in consecutive
			// rows.
			sql = "select gid,dno,x,y,geom.STSrid srid from " + tablename
					+ " t0, ( select geom.STX x, geom.STY y from " + tablename
					+ " " + withindex + " where " + where
					+ " group by geom.STX,geom.STY having COUNT(geom.STX) > 1  ) t1 "
					+ "where t1.x = t0.geom.STX and t1.y = t0.geom.STY order by t1.x,t1.y";

			// Page 1 with 5000 as the page-size argument is requested.
			DataTable dt = objDb.executeSqlForPage(sql, 1, 5000);

			// fx, fy, altitude, fdno and fgid hold the first point of the current run of equal
			// coordinates; count is how many points the current group has reached.
			String fx = "", fy = "";
			double altitude = 0.0;
			int fdno = 0;
			long fgid = 0;

			// count stays 1 until a second matching point opens a group; any value above 1 means a
			// CheckInfo for the run is already in the response.
			int count = 1;
			// These references point at attributes of the CheckInfo last added, so later members
			// of the same group can be appended to it in place.
			AttributeValue attributeValue = null, dnoValue = null, gidValue = null;

			// The network manager supplies point elevations through getPointAlt.
			INetManager manager = workspace.getNetManager(netName);

			for (int i = 0; i < dt.getRows().size(); i++) {

				long gid = dt.getRows().get(i).getLong("gid");
				int dno = dt.getRows().get(i).getInt("dno");
				String x = dt.getRows().get(i).getString("x");
				String y = dt.getRows().get(i).getString("y");
				int srid = dt.getRows().get(i).getInt("srid");

				IFeatureClass feaClass = workspace.getNetFeatureClass(
						objMetaInfo.getLayername(), dno);

				// If the elevation cannot be read, the stack trace is printed and alt stays 0.0,
				// so such points only group with other points at elevation 0.
				double alt = 0.0;
				try {
					// Coordinates are compared as text; the ORDER BY above guarantees that equal
					// texts are adjacent.
					alt = manager.getPointAlt(feaClass, dno, gid);
				} catch (EcityException e) {
					e.printStackTrace();
				}

				// 判断是否和前一点重叠
				if (fx.equalsIgnoreCase(x) && fy.equalsIgnoreCase(y)) {
					// 判断前一点是否和当前点的高程一致，一致才视为重叠
					if (Math.abs(alt - altitude) < 1e-4) {
						// A second point at the same text coordinates within 1e-4 of the first
						// point's elevation opens a group. Example: rows A, B, C at (10, 20) all
						// at elevation 5: A is recorded as first, B creates the CheckInfo with
						// count 2, dnos "dA,dB" and gids "gA,gB", and C raises count to 3 and
						// appends its ids.
						if (count == 1) { // 新的一组重叠点
							CheckInfo info = new CheckInfo();

							count++;
							fx = x;
							fy = y;

							AttributeValue attValue = new AttributeValue();
							attValue.key = "x";
							attValue.value = x;
							info.attributes.add(attValue);

							attValue = new AttributeValue();
							attValue.key = "y";
							attValue.value = y;
							info.attributes.add(attValue);

							attributeValue = new AttributeValue();
							attributeValue.key = "count";
							attributeValue.value = String.valueOf(count);
							info.attributes.add(attributeValue);

							dnoValue = new AttributeValue();
							dnoValue.key = "dnos";
							dnoValue.value = fdno + "," + dno;
							info.attributes.add(dnoValue);

							gidValue = new AttributeValue();
							gidValue.key = "gids";
							gidValue.value = fgid + "," + gid;
							info.attributes.add(gidValue);

							String strGeom = x + "," + y;
							// The result geometry is built from the coordinate text, with the srid
							// taken from the row.
							info.geometry = Geometry.getInstance(strGeom, 1, srid);

							returnCheckResponse.results.add(info);
						} else {
							// Later members update the attributes of the CheckInfo already in the
							// response instead of adding a new one.
							count++;
							attributeValue.value = String.valueOf(count);

							dnoValue.value += "," + dno;

							gidValue.value += "," + gid;
						}
					} else {
						// 下一组的首点先记录，以便纪录下一个重叠点
						count = 1;
						// A point at the same coordinates but another elevation restarts the run
						// with itself as the first point, so later points are compared with its
						// elevation.
						fx = x;
						fy = y;
						altitude = alt;
						fdno = dno;
						fgid = gid;
					}
				} else {
					// 下一组的首点先记录，以便纪录下一个重叠点
					count = 1;
					// New coordinates start a new run in the same way.
					fx = x;
					fy = y;
					altitude = alt;
					fdno = dno;
					fgid = gid;
				}
			}
		} else if (objDb.getDbInfo().getDatabaseType() == EnumDbType.EnumDbTypePostgresql) {
			// PostgreSQL branch: every filtered point is read with its WKT text and grouped in
			// memory; elevation is not compared here.
			sql = "select gid,dno,ST_AsText(geom) geoms from " + tablename
					+ " where " + where;

			// mapAllPoint holds the first point seen for each WKT text; mapOverlap gets a list
			// once a second point with the same text arrives.
			HashMap<String, List<OverlapPoint>> mapOverlap = new HashMap<String, List<OverlapPoint>>();
			HashMap<String, OverlapPoint> mapAllPoint = new HashMap<String, OverlapPoint>();
			
			try {
				ResultSet ret = objDb.executeSqlRs(sql);
				
                while ( ret.next() ) {
                	// gid is read with getInt and widened to long.
                	long gid = ret.getInt("gid");
                	int dno = ret.getInt("dno");
                	String geoms = ret.getString("geoms");
                	
                	OverlapPoint op = new OverlapPoint(gid,dno,geoms);
                	
                	// Example: A, B, C with equal text. A goes into mapAllPoint; B creates the
                	// list [B, A]; C is appended, giving [B, A, C], count 3 and gids "gB,gA,gC".
                	if( mapAllPoint.containsKey(geoms) ) {
                		if( mapOverlap.containsKey(geoms) ) {
                			mapOverlap.get(geoms).add(op);
                		} else {
                		
                			List<OverlapPoint> lst = new ArrayList<OverlapPoint>();
                			lst.add(op);
                			lst.add( mapAllPoint.get(geoms) );
                			mapOverlap.put(geoms, lst);
                		}
                	} else {
                		mapAllPoint.put(geoms, op);
                	}
                }
                // The connection is closed once reading ends; the finally block closes it again
                // and ignores errors from that call.
                objDb.close();
                
                // HashMap iteration order decides the order of the results.
                for( Entry<String, List<OverlapPoint>> u : mapOverlap.entrySet() ) {
                	u.getKey().toString();
                	List<OverlapPoint> lst = u.getValue();
                	
                	String gids = "";
                	String dnos = "";
                	for( int i=0; i<lst.size(); i++ ) {
                		if( i>0 ) {
                			gids += ",";
                			dnos += ",";
                		}
                		gids += lst.get(i).gid;
                		dnos += lst.get(i).dno;
                	}
                	
                	// substring(5) drops the five-letter geometry tag of the point WKT, e.g.
                	// "POINT(120.5 30.25)" leaves "(120.5 30.25)"; trim also removes a space after
                	// the tag.
                	String text = lst.get(0).geom.trim().substring(5).trim();
                	
                	// The outer parentheses are removed and the rest is split on a space: "120.5
                	// 30.25" gives x 120.5 and y 30.25; any third value is not read.
                	String parts[] = text.substring( 1, (text.length()-1) ).split(" ");
                	double valx = Double.valueOf( parts[0] );
                	double valy = Double.valueOf( parts[1] );
                	
                	CheckInfo info = new CheckInfo();
                	
                	AttributeValue attValue = new AttributeValue();
                	attValue.key = "x";
                	attValue.value = String.valueOf(valx);
                	info.attributes.add(attValue);
                	
                	attValue = new AttributeValue();
                	attValue.key = "y";
                	attValue.value = String.valueOf(valy);
                	info.attributes.add(attValue);
                	
                	AttributeValue attributeValue = new AttributeValue();
                	attributeValue.key = "count";
                	attributeValue.value = lst.size() + "";
                	info.attributes.add(attributeValue);
                	
                	AttributeValue dnoValue = new AttributeValue();
                	dnoValue.key = "dnos";
                	dnoValue.value = dnos;
                	info.attributes.add(dnoValue);
                	
                	AttributeValue gidValue = new AttributeValue();
                	gidValue.key = "gids";
                	gidValue.value = gids;
                	info.attributes.add(gidValue);
                	
                	info.geometry = new Point( valx, valy );
                	
                	returnCheckResponse.results.add(info);
                }
                
			} catch (Exception ex) {
				// Any failure, including text that does not parse as numbers, is rethrown as
				// EcityException carrying only the message.
				throw new EcityException(  ex.getMessage()  );
			} finally {
				try { objDb.close(); } catch (EcityException e) {}
			}
		}  else if (objDb.getDbInfo().getDatabaseType() == EnumDbType.EnumDbTypeOracle) {
			// Oracle branch: same grouping as PostgreSQL, with the WKT produced by
			// sdo_util.to_wktgeometry_varchar.
			sql = "select gid,dno,sdo_util.to_wktgeometry_varchar(geom) geoms from " + tablename
					+ " where " + where;

			HashMap<String, List<OverlapPoint>> mapOverlap = new HashMap<String, List<OverlapPoint>>();
			HashMap<String, OverlapPoint> mapAllPoint = new HashMap<String, OverlapPoint>();
			
			try {
				ResultSet ret = objDb.executeSqlRs(sql);
				
                while ( ret.next() ) {
                	long gid = ret.getInt("gid");
                	int dno = ret.getInt("dno");
                	String geoms = ret.getString("geoms");
                	
                	OverlapPoint op = new OverlapPoint(gid,dno,geoms);
                	
                	if( mapAllPoint.containsKey(geoms) ) {
                		if( mapOverlap.containsKey(geoms) ) {
                			mapOverlap.get(geoms).add(op);
                		} else {
                		
                			List<OverlapPoint> lst = new ArrayList<OverlapPoint>();
                			lst.add(op);
                			lst.add( mapAllPoint.get(geoms) );
                			mapOverlap.put(geoms, lst);
                		}
                	} else {
                		mapAllPoint.put(geoms, op);
                	}
                }
                objDb.close();
                
                for( Entry<String, List<OverlapPoint>> u : mapOverlap.entrySet() ) {
                	u.getKey().toString();
                	List<OverlapPoint> lst = u.getValue();
                	
                	String gids = "";
                	String dnos = "";
                	for( int i=0; i<lst.size(); i++ ) {
                		if( i>0 ) {
                			gids += ",";
                			dnos += ",";
                		}
                		gids += lst.get(i).gid;
                		dnos += lst.get(i).dno;
                	}
                	
                	String text = lst.get(0).geom.trim().substring(5).trim();
                	
                	String parts[] = text.substring( 1, (text.length()-1) ).split(" ");
                	double valx = Double.valueOf( parts[0] );
                	double valy = Double.valueOf( parts[1] );
                	
                	CheckInfo info = new CheckInfo();
                	
                	AttributeValue attValue = new AttributeValue();
                	attValue.key = "x";
                	attValue.value = String.valueOf(valx);
                	info.attributes.add(attValue);
                	
                	attValue = new AttributeValue();
                	attValue.key = "y";
                	attValue.value = String.valueOf(valy);
                	info.attributes.add(attValue);
                	
                	AttributeValue attributeValue = new AttributeValue();
                	attributeValue.key = "count";
                	attributeValue.value = lst.size() + "";
                	info.attributes.add(attributeValue);
                	
                	AttributeValue dnoValue = new AttributeValue();
                	dnoValue.key = "dnos";
                	dnoValue.value = dnos;
                	info.attributes.add(dnoValue);
                	
                	AttributeValue gidValue = new AttributeValue();
                	gidValue.key = "gids";
                	gidValue.value = gids;
                	info.attributes.add(gidValue);
                	
                	info.geometry = new Point( valx, valy );
                	
                	returnCheckResponse.results.add(info);
                }
                
			} catch (Exception ex) {
				throw new EcityException(  ex.getMessage()  );
			} finally {
				try { objDb.close(); } catch (EcityException e) {}
			}
		}

		// For a database type that matches none of the three branches, no query runs and the
		// response is empty.
		return returnCheckResponse;

	}

	/** 重叠点 */
	final class OverlapPoint {
		/**
		 * Holds one point's gid, dno and WKT text while errorCheckOverlapPoint groups points; the
		 * same text is also the grouping key in its maps.
		 */
		public OverlapPoint(long gid, int dno, String geom) {
			this.gid = gid;
			this.dno = dno;
			this.geom = geom;
		}

		public long gid = 0;
		public int dno = 0;
		public String geom = "";

	}

	/**
	 * 检查属性字段的空值错误
	 * @param net_type_name - 管网类型名称
	 * @param dno - 类型编号
	 * @param field_name - 字段名称
	 * @param where - 查询条件
	 * @param geometry - 空间几何范围
	 * @return 检查结果
	 * @throws EcityException - 执行失败时抛出异常
	 */
	@Override
	public NetCheckResponse errorCheckFieldNullValue(String net_type_name,
			int dno, String field_name, String where, Geometry geometry)
			throws EcityException {

		// 构造返回结果信息
		NetCheckResponse returnCheckResponse = new NetCheckResponse();

		// Reports features of one class whose given field is null or empty; for text columns the
		// literals 'NULL' and 'null' also count as empty.
		DbMetaInfo objMetaInfo = workspace.getMetaManager().getDbMeta(
				net_type_name);

		// The point table is the default; the class metadata below decides whether the segment
		// table is used instead.
		String tablename = net_type_name + "_nod";
		String otherTable = net_type_name + "_lin";

		// The feature metadata of this dno supplies both the geometry type and the field list used
		// for the type test below.
		DbMetaNetFeature objMetaNetFeature = workspace.getMetaManager()
				.getNetFeatureMeta(objMetaInfo.getLayername(), dno);

		// 判断是节点结构还是连接管段，geo_type=0表示连接管段的结构设置
		if (objMetaNetFeature.getGeo_type() == 0) {
			// geo_type 0 marks a segment class, so the check reads the segment table instead.
			tablename = otherTable;
		}

		// 检查数据库对象是否有空间字段索引
		String withindex = "";
		// The index hint is looked up on whichever table was chosen.
		if (geometry != null) {
			String geomIndexName = workspace.getDb().getColumnIndexName(tablename,
					"geom");
			if (geomIndexName != null) {
				withindex += " "
						+ workspace.getDb().getWithIndexDes(geomIndexName);
			}
		}

		// 满足条件指定条件的空值记录
		String sql = "select gid,dno from "
				+ tablename
				+ " "
				+ withindex
				+ " where dno="
				+ dno
				+ " and ("
				+ field_name
				+ " is null or "
				+ field_name
				+ " = '') ";

		// 字段为字符类型时，'NULL'和'null'也视为空值
		String fieldDataTypeName = objMetaNetFeature.getListField().get(0)
				.getDataTypeName();
		// The data type defaults to the first field of the class and is replaced by the named
		// field's type when a case-insensitive name match exists; without a match, the first
		// field's type decides the test below.
		for (DbMetaField fld : objMetaNetFeature.getListField()) {
			if (fld.getName().equalsIgnoreCase(field_name)) {
				fieldDataTypeName = fld.getDataTypeName();
				break;
			}
		}
		// Any type name containing "char" (char, varchar, nvarchar and so on) selects the wider
		// test, which adds 'NULL' and 'null' to null and ''.
		if (fieldDataTypeName.toLowerCase().contains("char")) {
			sql = "select gid,dno from "
					+ tablename
					+ " "
					+ withindex
					+ " where dno="
					+ dno
					+ " and ("
					+ field_name
					+ " is null or "
					+ field_name
					+ " = '' or "
					+ field_name
					+ " = 'NULL' or "
					+ field_name
					+ " = 'null')";
		}

		// 查询指定条件的范围数据
		String newWhere = buildWhereClause(objMetaInfo, dno, where, geometry);

		// The clause comes from buildWhereClause with this dno and the caller condition, so it
		// already ends with "dno=..."; the class condition therefore appears twice, with the same
		// effect as once.
		if (newWhere != null && newWhere.length() > 0) {
			sql += " and " + newWhere;
		}

		// Page 1 with 5000 as the page-size argument is requested; dno is read from each row.
		DataTable dt = objDb.executeSqlForPage(sql, 1, 5000);
		for (int i = 0; i < dt.getRows().size(); i++) {
			CheckInfo info = new CheckInfo();
			info.objectId = dt.getRows().get(i).getLong("gid");
			info.dno = dt.getRows().get(i).getInt("dno");
			returnCheckResponse.results.add(info);
		}

		return returnCheckResponse;

	}

	/**
	 * 检查属性字段值的唯一性错误
	 * @param net_type_name - 管网类型名称
	 * @param dno - 类型编号
	 * @param field_name - 字段名称
	 * @param where - 查询条件
	 * @param geometry - 空间几何范围
	 * @return 检查结果
	 * @throws EcityException - 执行失败时抛出异常
	 */
	@Override
	public NetCheckResponse errorCheckFieldUnique(String net_type_name,
			int dno, String field_name, String where, Geometry geometry)
			throws EcityException {

		// Reports every feature of one class whose value in the given field is shared with another
		// feature of that class in the selected range.
		DbMetaInfo objMetaInfo = workspace.getMetaManager().getDbMeta(
				net_type_name);

		String tablename = net_type_name + "_nod";
		String otherTable = net_type_name + "_lin";

		// 构造返回结果信息
		NetCheckResponse returnCheckResponse = new NetCheckResponse();

		// As in errorCheckFieldNullValue, a geo_type of 0 switches the check to the segment table.
		DbMetaNetFeature objMetaNetFeature = workspace.getMetaManager()
				.getNetFeatureMeta(objMetaInfo.getLayername(), dno);

		if (objMetaNetFeature.getGeo_type() == 0) {
			tablename = otherTable;
		}

		// 查询指定几何范围的记录条件
		String newWhere = buildWhereClause(objMetaInfo, dno, where, geometry);

		// sqlwhere restricts both the duplicate search and the outer selection to the same class
		// and range, so values are compared only within that set.
		String sqlwhere = "dno=" + dno;
		if (newWhere != null && newWhere.length() > 0) {
			sqlwhere += " and " + newWhere;
		}

		// 检查数据库对象是否有空间字段索引
		String withindex = "";
		if (geometry != null) {
			String geomIndexName = workspace.getDb().getColumnIndexName(tablename,
					"geom");
			if (geomIndexName != null) {
				withindex += " "
						+ workspace.getDb().getWithIndexDes(geomIndexName);
			}
		}

		// 查询出重复的组合记录
		String sql = "select gid,"
				+ field_name
				+ " from "
				+ tablename
				+ " "
				+ withindex
				+ " where "
				+ field_name
				+ " in ( select "
				+ field_name
				+ " from "
				+ tablename
				+ " "
				+ withindex
				+ " where "
				+ sqlwhere
				+ " group by "
				+ field_name
				+ " having COUNT(1) > 1) and "
				+ sqlwhere
				+ " order by " + field_name;

		// The inner query groups values having more than one row and the outer query returns each
		// row holding one of them, ordered by value so duplicates are adjacent. Example: values A,
		// A, B return both A rows. Rows with a null value do not match IN, so null duplicates are
		// never reported.
		DataTable dt = objDb.executeSqlForPage(sql, 1, 5000);
		for (int i = 0; i < dt.getRows().size(); i++) {

			long gid = dt.getRows().get(i).getLong("gid");
			// The value is read with field_name as the column key, the same name selected in the
			// query.
			String value = dt.getRows().get(i).getString(field_name);

			CheckInfo info = new CheckInfo();

			AttributeValue attValue = new AttributeValue();

			attValue.key = field_name;
			attValue.value = value;

			info.attributes.add(attValue);

			// 给gid赋值
			AttributeValue oidAttributeValue = new AttributeValue();
			// Each result carries the duplicated value under the field name and the feature id
			// under "gid"; objectId is not set for this check.
			oidAttributeValue.key = "gid";
			oidAttributeValue.value = String.valueOf(gid);
			info.attributes.add(oidAttributeValue);

			returnCheckResponse.results.add(info);
		}

		return returnCheckResponse;

	}

	// 根据多个管网查询相交管段
	public NetCheckResponse errorCheckCrossLine0(List<String> netNames,
			String where, Geometry geometry) throws Exception {

		// Finds crossing segments across several networks: row counts decide between an in-memory
		// pairwise test and a precomputed "_lin_cross" table.
		NetCheckResponse returnCheckResponse = new NetCheckResponse();

		INetPublicAnalysis impl = workspace.getNetPublicAnalysis();

		int count = 0;
		// An empty list is rejected before any metadata is read.
		if (netNames.size() == 0) {
			throw new EcityException("请传入管网名称!");
		}

		// The range clause is built once from the first network's metadata and reused for every
		// network's segment table.
		DbMetaInfo objMetaInfo = workspace.getMetaManager().getDbMeta(
				netNames.get(0));
		String whereResult = buildWhereClause(objMetaInfo, -1, "",
				geometry);

		// The caller condition is added only when longer than one character.
		if (where != null && where.length() > 1) {
			if (whereResult != null && whereResult.length() > 0) {
				whereResult += " and " + where;
			} else {
				whereResult = where;
			}
		}

		// Counts the selected segments of each network; the sum decides which strategy runs.
		for (int i = 0; i < netNames.size(); i++) {
			String tablename = netNames.get(i) + "_lin";
			// 检查数据库对象是否有空间字段索引
			String withindex = "";
			if (geometry != null) {
				String geomIndexName = workspace.getDb().getColumnIndexName(tablename, "geom");
				if (geomIndexName != null) {
					withindex += " " + workspace.getDb().getWithIndexDes(geomIndexName);
				}
			}

			String sql = "select COUNT(1) from " + tablename + " " + withindex
					+ " ";
			if (whereResult != null && whereResult.length() > 0) {
				sql += " where " + whereResult;
			}

			DataTable dt = workspace.getDb().executeSql(sql);
			// The count comes from the first cell of the single result row.
			count += dt.getRows().get(0).getInt(0);
		}

		// 管段数太多时，只使用单个管网的预处理表
		if (count > 10000) {

			// Above 10000 segments, only a single-network request can use the precomputed table; a
			// multi-network request goes straight to the "range too large" exception.
			if (netNames.size() == 1) {
				String tablename = netNames.get(0);

				// 先判断预处理表是否存在
				try {
					// The probe "where 1 > 2" returns no rows but fails if the table is missing.
					// Any exception in this block falls into the empty catch and then into the
					// exception below.
					String sqlTest = "select count(1) from " + tablename
							+ "_lin_cross where 1 > 2";

					workspace.getDb().executeSql(sqlTest);

					// 查询linid存在在管段表里面的
					String sql = "select linid1,linid2 from " + tablename
							+ "_lin_cross where flag=0 and "
							+ "exists(select 1 from  " + tablename
							+ "_lin where gid=linid1 or gid =linid2)";
					// Pairs are kept when flag is 0 and at least one of the two segments is among
					// the selected segments of the network.
					if (whereResult != null && whereResult.length() > 0) {
						sql = "select linid1,linid2 from " + tablename
								+ "_lin_cross where flag=0 and exists(select 1 from  "
								+ tablename + "_lin where (gid=linid1 or gid =linid2) and "
								+ whereResult + ")";
					}
					// Pair ids are read by column position: column 0 is the first segment and
					// column 1 the second.
					DataTable dt = workspace.getDb().executeSql(sql);
					for (int i = 0; i < dt.getRows().size(); i++) {
						CheckInfo info = new CheckInfo();

						AttributeValue attValue = new AttributeValue();
						attValue.key = "gid1";
						attValue.value = dt.getRows().get(i).getInt(0) + "";
						info.attributes.add(attValue);

						attValue = new AttributeValue();
						attValue.key = "netname1";
						// The network name, not the table name, is reported for both sides because
						// precomputed pairs come from one network.
						attValue.value = tablename;
						info.attributes.add(attValue);

						attValue = new AttributeValue();
						attValue.key = "gid2";
						attValue.value = dt.getRows().get(i).getInt(1) + "";
						info.attributes.add(attValue);

						attValue = new AttributeValue();
						attValue.key = "netname2";
						attValue.value = tablename;
						info.attributes.add(attValue);

						returnCheckResponse.results.add(info);
					}

					return returnCheckResponse;
				} catch (Exception ex) {

				}

			}
			// Reached when the count is too high and either several networks were given or the
			// precomputed lookup failed.
			throw new EcityException("选择范围太大，请缩小范围!");
		}

		// Segments of every network are loaded with an empty condition, so only the geometry
		// limits them here; the caller condition affected only the count above.
		List<LineAtt> lineAtts = new ArrayList<LineAtt>();
		for (int i = 0; i < netNames.size(); i++) {
			DbMetaInfo objMeta = workspace.getMetaManager().getDbMeta(
					netNames.get(i));
			lineAtts.addAll(impl.getAnalysisLineData(objMeta, "", geometry,
					impl.getNetPropField(netNames.get(i))));
		}

		// Every pair i < j is tested once. Work grows with the square of the count: 10000 segments
		// mean about 50 million tests. There is no shared-endpoint skip here, so pairs meeting at
		// a node are judged by LineIsCross alone.
		count = lineAtts.size();
		for (int i = 0; i < count; i++) {
			for (int j = i + 1; j < count; j++) {
				LineAtt att1 = lineAtts.get(i);
				LineAtt att2 = lineAtts.get(j);
				// 判断两条管段是否相交
				if (impl.LineIsCross(att1, att2)) {
					// Each crossing pair becomes one CheckInfo carrying gid1/netname1 and
					// gid2/netname2.
					CheckInfo info = new CheckInfo();

					AttributeValue attValue = new AttributeValue();
					attValue.key = "gid1";
					attValue.value = att1.gid + "";
					info.attributes.add(attValue);

					attValue = new AttributeValue();
					attValue.key = "netname1";
					attValue.value = att1.netName;
					info.attributes.add(attValue);

					attValue = new AttributeValue();
					attValue.key = "gid2";
					attValue.value = att2.gid + "";
					info.attributes.add(attValue);

					attValue = new AttributeValue();
					attValue.key = "netname2";
					attValue.value = att2.netName;
					info.attributes.add(attValue);

					returnCheckResponse.results.add(info);
				}
			}
		}
		return returnCheckResponse;
	}

	/**
	 * Splits str around every case-insensitive match of regex while keeping each match at the end
	 * of the piece before it; the tail after the last match is the final piece. Example: "a=1 and
	 * b=2 or c=3" with "(and|or)" gives "a=1 and", " b=2 or" and " c=3". Matches inside words,
	 * such as the "or" in "order", also split.
	 */
	private static List<String> splitByRegex(String str, String regex) {

		List<String> ret = new ArrayList<String>();
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(str);
		StringBuffer sb = new StringBuffer();
		boolean result = matcher.find();
		while (result) {
			StringBuffer sbd = new StringBuffer();
			matcher.appendReplacement(sbd, matcher.group(0));
			ret.add(sbd.toString());
			result = matcher.find();
		}
		sb = new StringBuffer();
		matcher.appendTail(sb);
		ret.add(sb.toString());

		return ret;
	}

	/**
	 * 查询管段相交线段，一次性取全部数据，再进行相交计算
	 * @param netName - 管网名称
	 * @param where - 查询条件
	 * @param geometry - 空间几何范围
	 * @return 检查结果
	 * @throws Exception - 执行失败时抛出异常
	 */
	@Override
	public NetCheckResponse errorCheckCrossLine(String netName,
			String where, Geometry geometry) throws Exception {

		// Finds crossing segments in one network. Below 80000 selected segments it compares every
		// pair in memory; above that it needs SQL Server, which finds candidate pairs spatially
		// before LineIsCross confirms them.
		NetCheckResponse returnCheckResponse = new NetCheckResponse();

		INetPublicAnalysis impl = workspace.getNetPublicAnalysis();

		// A null condition becomes empty so the length tests below work.
		if (where == null) {
			where = "";
		}

		// A missing network name is rejected before any query.
		if (netName == null || netName.length() == 0) {
			throw new EcityException("请传入管网名称!");
		}

		DbMetaInfo objMetaInfo = workspace.getMetaManager().getDbMeta(netName);
		// Range clause only; the caller condition stays in where.
		String whereResult = buildWhereClause(objMetaInfo, -1, "", geometry);

		// aliasWhere is a copy of the caller condition with the placeholder "xxx." before field
		// names; only the SQL Server branch uses it, replacing "xxx." with t1. and t2.
		String aliasWhere = where;

		// 将范围条件字段添加表别名xxx
		if (where.length() > 1) {

			// The condition is lower-cased first (literals included) and cut after each
			// "and"/"or", so each piece holds one comparison plus its connector.
			List<String> valueList = splitByRegex(aliasWhere.toLowerCase(),
					"(and|or)");

			aliasWhere = "";
			for (int i = 0; i < valueList.size(); i++) {

				String val = valueList.get(i).trim();
				// A piece starting with "(" is split at its comparison operator and the
				// placeholder goes inside the parenthesis. Example: "(dno=1) and" splits into
				// "(dno=" and "1) and" and becomes "(xxx.dno= 1) and".
				if (val.startsWith("(")) {
					String oldValue = val;
					// Alternatives are tried in the order listed, so "a>=1" splits at ">" and
					// again at "=" into three pieces; pieces that do not split into exactly two
					// keep their text unchanged.
					List<String> itmVal = splitByRegex(val.toLowerCase(),
							"(>|<|>=|<=|like|<>|=)");

					// Exactly two pieces means one field and one value-plus-connector, the only
					// shape rewritten.
					if (itmVal.size() == 2) {
						String fldName = itmVal.get(0);

						// A piece starting with "((" keeps both parentheses before the
						// placeholder.
						if (val.startsWith("((")) {
							fldName = "((xxx." + fldName.substring(2);
						} else {
							fldName = "(xxx." + fldName.substring(1);
						}

						val = fldName + " " + itmVal.get(1);
					}
				} else {
					// Pieces without a leading parenthesis get the placeholder in front, e.g.
					// "dno=1 and" becomes "xxx.dno=1 and".
					val = "xxx." + val;
				}
				aliasWhere += " " + val;
			}
		}

		String tablename = netName + "_lin";

		// 检查数据库对象是否有空间字段索引
		String geomIndexName = workspace.getDb().getColumnIndexName(tablename,
				"geom");
		// The hint is looked up even without a geometry, but the count query uses it only when a
		// geometry is given; the SQL Server query always uses it.
		String withindex = "";
		// A null index name means no hint text.
		if (geomIndexName != null) {
			withindex += " "
					+ workspace.getDb().getWithIndexDes(geomIndexName);
		}

		// The count applies the range clause and the raw caller condition to the segment table.
		String sql = "select COUNT(1) from " + tablename;
		// The hint follows the table name directly, since this query uses no alias.
		if (geometry != null) {
			sql += " " + withindex;
		}

		sql += " where 1=1 ";

		if (whereResult != null && whereResult.length() > 0) {
			sql += " and " + whereResult;
		}

		if (where.length() > 0) {
			sql += " and " + where;
		}

		// This count decides between the in-memory and the SQL Server strategy.
		DataTable dt = workspace.getDb().executeSql(sql);
		// The first cell of the single row holds the count.
		int count = dt.getRows().get(0).getInt(0);

		// 管段数较少时，在内存中两两计算相交
		if (count < 80000) {

			// The caller condition and geometry are passed to the loader, so the loaded set
			// matches the counted set.
			List<LineAtt> lineAtts = impl.getAnalysisLineData(objMetaInfo, where,
					geometry, impl.getNetPropField(netName));
			count = lineAtts.size();
			for (int i = 0; i < count; i++) {
				for (int j = i + 1; j < count; j++) {
					LineAtt att1 = lineAtts.get(i);
					LineAtt att2 = lineAtts.get(j);
					// A segment loaded twice under the same gid is never compared with itself.
					if (att1.gid == att2.gid) {
						continue;
					}
					// Pairs sharing any endpoint node are skipped, since segments meeting at a
					// node touch by construction.
					if (att1.stnod == att2.ednod || att1.stnod == att2.stnod
							|| att1.ednod == att2.ednod
							|| att1.ednod == att2.stnod) {
						continue;
					}

					// 判断两条管段是否相交
					if (impl.LineIsCross(att1, att2)) {
						// Each crossing pair becomes one CheckInfo with gid1/netname1 and
						// gid2/netname2.
						CheckInfo info = new CheckInfo();

						AttributeValue attValue = new AttributeValue();
						attValue.key = "gid1";
						attValue.value = att1.gid + "";
						info.attributes.add(attValue);

						attValue = new AttributeValue();
						attValue.key = "netname1";
						attValue.value = att1.netName;
						info.attributes.add(attValue);

						attValue = new AttributeValue();
						attValue.key = "gid2";
						attValue.value = att2.gid + "";
						info.attributes.add(attValue);

						attValue = new AttributeValue();
						attValue.key = "netname2";
						attValue.value = att2.netName;
						info.attributes.add(attValue);

						returnCheckResponse.results.add(info);
					}
				}
			}
		} else { // 针对大批量数据检查相交，只支持SQL Server
			// Only the SQL Server type "sql" supports the large-selection path; other databases
			// get an exception asking for a smaller range.
			if (!objDb.getDbInfo().getDbType().equalsIgnoreCase("sql")) {
				throw new EcityException("只支持局部范围做相交检查，请缩小相交检查的范围!");
			}

			// Start and finish times of the spatial query are printed to standard output.
			System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
					+ " start query cross line!");

			// 先查询出相交的条件组合
			sql = "select " + "top 3000"
					+ " t1.gid gid1, t2.gid gid2 from " + tablename
					+ " t1, " + tablename + " t2 " + withindex + "  where 1=1 "
					+ (whereResult.length() > 0 ? " and t1." + whereResult : "")
					+ (whereResult.length() > 0 ? " and t2." + whereResult : "")
					+ (aliasWhere.length() > 0 ? " and " + aliasWhere.replace("xxx.", "t1.") : "")
					+ (aliasWhere.length() > 0 ? " and " + aliasWhere.replace("xxx.", "t2.") : "")
					+ " and t1.gid <> t2.gid";

			// STIntersects picks touching or crossing pairs. The four sum comparisons drop pairs
			// whose endpoints have equal X+Y sums, which is the test used here for a shared
			// endpoint. Since only t1.gid <> t2.gid is required, a pair can appear in both orders
			// (A,B) and (B,A); "top 3000" caps the number of rows.
			sql = sql + " and "
					+ " t1.geom.STIntersects(t2.geom) = 1 and (t1.geom.STStartPoint().STX + t1.geom.STStartPoint().STY"
					+ " <> t2.geom.STStartPoint().STX + t2.geom.STStartPoint().STY)"
					+ " and (t1.geom.STStartPoint().STX + t1.geom.STStartPoint().STY"
					+ " <> t2.geom.STEndPoint().STX + t2.geom.STEndPoint().STY)"
					+ " and (t1.geom.STEndPoint().STX + t1.geom.STEndPoint().STY"
					+ " <> t2.geom.STStartPoint().STX + t2.geom.STStartPoint().STY)"
					+ " and (t1.geom.STEndPoint().STX + t1.geom.STEndPoint().STY"
					+ " <> t2.geom.STEndPoint().STX + t2.geom.STEndPoint().STY)";

			// The range clause and aliased condition were applied to both t1 and t2 above, so both
			// segments of each pair lie in the selection.
			dt = workspace.getDb().executeSql(sql);
			System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
					+ " finish query cross line!");

			// No candidate pairs means no crossings, and the response is returned empty.
			if (dt.getRows().size() == 0) {
				return returnCheckResponse;
			}

			// sql is reused to build a "gid in (...)" condition from both ids of every pair;
			// repeated ids are harmless inside IN.
			sql = " gid in (";

			for (int i = 0; i < dt.getRows().size(); i++) {
				long gid1 = dt.getRows().get(i).getLong("gid1");
				long gid2 = dt.getRows().get(i).getLong("gid2");

				if (i > 0) {
					sql += ",";
				}
				// Example: pairs (5,9) and (9,5) give " gid in (5,9,9,5)".
				sql += gid1 + "," + gid2;
			}
			sql += ")";

			// 再查询出有相交的条件的管线数据作为判断
			List<LineAtt> lineAtts = impl.getAnalysisLineData(objMetaInfo, sql, geometry,
					impl.getNetPropField(netName));

			// The loaded segments are indexed by gid so each candidate pair can find its two
			// geometries.
			Map<Long, LineAtt> lineAttMap = new HashMap<Long, LineAtt>();
			for (int i = 0; i < lineAtts.size(); i++) {
				lineAttMap.put(lineAtts.get(i).gid, lineAtts.get(i));
			}

			// Every candidate pair from the spatial query is confirmed with LineIsCross on the
			// loaded data.
			for (int i = 0; i < dt.getRows().size(); i++) {
				long gid1 = dt.getRows().get(i).getLong("gid1");
				long gid2 = dt.getRows().get(i).getLong("gid2");

				LineAtt att1 = lineAttMap.get(gid1);
				LineAtt att2 = lineAttMap.get(gid2);

				// A pair is skipped when either segment was not loaded, for example when the
				// loader's own filters exclude it.
				if (att1 == null || att2 == null) {
					continue;
				}

				// 判断两条管段是否相交
				if (impl.LineIsCross(att1, att2)) {
					CheckInfo info = new CheckInfo();

					AttributeValue attValue = new AttributeValue();
					attValue.key = "gid1";
					attValue.value = att1.gid + "";
					info.attributes.add(attValue);

					attValue = new AttributeValue();
					attValue.key = "netname1";
					attValue.value = att1.netName;
					info.attributes.add(attValue);

					attValue = new AttributeValue();
					attValue.key = "gid2";
					attValue.value = att2.gid + "";
					info.attributes.add(attValue);

					attValue = new AttributeValue();
					attValue.key = "netname2";
					attValue.value = att2.netName;
					info.attributes.add(attValue);

					returnCheckResponse.results.add(info);
				}
			}
		}

		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
				+ " finish cross line caculation!");

		return returnCheckResponse;
	}

	/**
	 * 查询多个管网的重叠管段
	 * @param netNames - 管网名称列表
	 * @param where - 查询条件
	 * @param geometry - 空间几何范围
	 * @return 检查结果
	 * @throws Exception - 执行失败时抛出异常
	 */
	public NetCheckResponse errorCheckOverlapLine0(List<String> netNames,
			String where, Geometry geometry) throws Exception {

		// Finds overlapping segments across several networks. It has the same structure as
		// errorCheckCrossLine0, with "_lin_overlap" as the precomputed table and LineIsOverLaps as
		// the pair test.
		NetCheckResponse returnCheckResponse = new NetCheckResponse();

		INetPublicAnalysis impl = workspace.getNetPublicAnalysis();

		int count = 0;
		if (netNames.size() == 0) {
			throw new EcityException("请传入管网名称!");
		}
		// The range clause comes from the first network's metadata and is reused for all networks.
		DbMetaInfo objMetaInfo = workspace.getMetaManager().getDbMeta(
				netNames.get(0));
		String whereResult = buildWhereClause(objMetaInfo, -1, "",
				geometry);

		if (where != null && where.length() > 1) {
			if (whereResult != null && whereResult.length() > 0) {
				whereResult += " and " + where;
			} else {
				whereResult = where;
			}
		}

		// The per-network count has no index hint; the sum decides between the precomputed table
		// and the in-memory test.
		for (int i = 0; i < netNames.size(); i++) {
			String tablename = netNames.get(i) + "_lin";

			// Range clause plus caller condition, applied to each segment table.
			String sql = "select COUNT(1) from " + tablename;
			if (whereResult != null && whereResult.length() > 0) {
				sql += " where " + whereResult;
			}

			DataTable dt = workspace.getDb().executeSql(sql);
			count += dt.getRows().get(0).getInt(0);
		}

		// 管段数太多时，只使用预处理的表格进行检查判断
		if (count > 10000) {

			// Only a single network can use the precomputed table; otherwise the "range too large"
			// exception follows.
			if (netNames.size() == 1) {
				String tablename = netNames.get(0);

				// 先判断预处理表是否存在
				try {
					// Probe query: it fails when the precomputed table is missing, sending control
					// to the empty catch and then the exception.
					String sqlTest = "select count(1) from " + tablename
							+ "_lin_overlap where 1 > 2";

					workspace.getDb().executeSql(sqlTest);

					// 查询linid存在在管段表里面的
					String sql = "select linid1,linid2 from " + tablename
							+ "_lin_overlap where flag=0 and "
							+ "exists(select 1 from  " + tablename
							+ "_lin where gid=linid1 or gid =linid2)";
					if (whereResult != null && whereResult.length() > 0) {
						sql = "select linid1,linid2 from " + tablename
								+ "_lin_overlap where flag=0 and exists(select 1 from  "
								+ tablename + "_lin where (gid=linid1 or gid =linid2) and "
								+ whereResult + ")";
					}
					DataTable dt = workspace.getDb().executeSql(sql);
					for (int i = 0; i < dt.getRows().size(); i++) {
						CheckInfo info = new CheckInfo();

						AttributeValue attValue = new AttributeValue();
						attValue.key = "gid1";
						attValue.value = dt.getRows().get(i).getInt(0) + "";
						info.attributes.add(attValue);

						attValue = new AttributeValue();
						attValue.key = "netname1";
						attValue.value = tablename;
						info.attributes.add(attValue);

						attValue = new AttributeValue();
						attValue.key = "gid2";
						attValue.value = dt.getRows().get(i).getInt(1) + "";
						info.attributes.add(attValue);

						attValue = new AttributeValue();
						attValue.key = "netname2";
						attValue.value = tablename;
						info.attributes.add(attValue);

						returnCheckResponse.results.add(info);
					}

					return returnCheckResponse;
				} catch (Exception ex) {

				}

			}
			throw new EcityException("选择范围太大，请缩小范围!");
		}

		// Here the caller condition is passed to the loader, unlike errorCheckCrossLine0, which
		// passes an empty one.
		List<LineAtt> lineAtts = new ArrayList<LineAtt>();
		for (int i = 0; i < netNames.size(); i++) {
			DbMetaInfo objMeta = workspace.getMetaManager().getDbMeta(
					netNames.get(i));

			// If the field configuration cannot be read, the error is printed and a default
			// PropFieldName is used, so loading still runs.
			PropFieldName fName;
			try {
				fName = impl.getNetPropField(netNames.get(i));
			} catch (EcityException e) {
				e.printStackTrace();
				fName = new PropFieldName();
			}

			// Segments of all networks are pooled into one list, so pairs within one network and
			// across networks are both tested.
			lineAtts.addAll(impl.getAnalysisLineData(objMeta, where, geometry,
					fName));
		}

		// Every pair i < j is tested once with LineIsOverLaps; each overlap becomes one CheckInfo.
		count = lineAtts.size();
		for (int i = 0; i < count; i++) {
			for (int j = i + 1; j < count; j++) {
				LineAtt att1 = lineAtts.get(i);
				LineAtt att2 = lineAtts.get(j);
				// 判断两条管段是否重叠
				if (impl.LineIsOverLaps(att1, att2)) {
					CheckInfo info = new CheckInfo();

					AttributeValue attValue = new AttributeValue();
					attValue.key = "gid1";
					attValue.value = att1.gid + "";
					info.attributes.add(attValue);

					attValue = new AttributeValue();
					attValue.key = "netname1";
					attValue.value = att1.netName;
					info.attributes.add(attValue);

					attValue = new AttributeValue();
					attValue.key = "gid2";
					attValue.value = att2.gid + "";
					info.attributes.add(attValue);

					attValue = new AttributeValue();
					attValue.key = "netname2";
					attValue.value = att2.netName;
					info.attributes.add(attValue);

					returnCheckResponse.results.add(info);
				}
			}
		}
		return returnCheckResponse;
	}

	/**
	 * 查询重叠线段
	 * @param netName - 管网名称
	 * @param where - 查询条件
	 * @param geometry - 空间几何范围
	 * @return 检查结果
	 * @throws Exception - 执行失败时抛出异常
	 */
	@Override
	public NetCheckResponse errorCheckOverlapLine(String netName,
			String where, Geometry geometry) throws Exception {

		// Finds overlapping segments in one network: up to 50000 selected segments are compared
		// pairwise in memory; above that, only the precomputed "_lin_overlap" table is used.
		NetCheckResponse returnCheckResponse = new NetCheckResponse();

		INetPublicAnalysis impl = workspace.getNetPublicAnalysis();

		if (where == null) {
			where = "";
		}

		if (netName == null || netName.length() == 0) {
			throw new EcityException("请传入管网名称!");
		}

		// The range clause and the caller condition are joined into one clause used by the count
		// and the precomputed lookup.
		DbMetaInfo objMetaInfo = workspace.getMetaManager().getDbMeta(netName);
		String whereResult = buildWhereClause(objMetaInfo, -1, "", geometry);
		// where cannot be null here; conditions of one character are ignored.
		if (where != null && where.length() > 1) {
			if (whereResult != null && whereResult.length() > 0) {
				whereResult += " and " + where;
			} else {
				whereResult = where;
			}
		}

		String tablename = netName + "_lin";

		// The count query carries no index hint.
		String sql = "select COUNT(1) from " + tablename;
		if (whereResult != null && whereResult.length() > 0) {
			sql += " where " + whereResult;
		}

		DataTable dt = workspace.getDb().executeSql(sql);
		int count = dt.getRows().get(0).getInt(0);

		// 管段数太多时，只使用预处理的表格进行检查判断
		if (count > 50000) {

			// Prints to standard output that the precomputed result is being used.
			System.out.println(netName + "重叠检查查询预处理结果!");

			// 先判断预处理表是否存在
			try {
				// If the precomputed table is missing or any query here fails, the catch turns it
				// into a "too many segments" exception.
				String sqlTest = "select count(1) from " + netName
						+ "_lin_overlap where 1 > 2";

				workspace.getDb().executeSql(sqlTest);

				// 查询linid存在在管段表里面的
				sql = "select linid1,linid2 from " + netName
						+ "_lin_overlap where flag=0 and "
						+ "exists(select 1 from  " + netName
						+ "_lin where gid=linid1 or gid =linid2)";
				if (whereResult != null && whereResult.length() > 0) {
					sql = "select linid1,linid2 from " + netName
							+ "_lin_overlap where flag=0 and exists(select 1 from  "
							+ netName + "_lin where (gid=linid1 or gid =linid2) and "
							+ whereResult + ")";
				}

				dt = workspace.getDb().executeSql(sql);
				for (int i = 0; i < dt.getRows().size(); i++) {
					CheckInfo info = new CheckInfo();

					AttributeValue attValue = new AttributeValue();
					attValue.key = "gid1";
					attValue.value = dt.getRows().get(i).getInt(0) + "";
					info.attributes.add(attValue);

					attValue = new AttributeValue();
					attValue.key = "netname1";
					attValue.value = netName;
					info.attributes.add(attValue);

					attValue = new AttributeValue();
					attValue.key = "gid2";
					attValue.value = dt.getRows().get(i).getInt(1) + "";
					info.attributes.add(attValue);

					attValue = new AttributeValue();
					attValue.key = "netname2";
					attValue.value = netName;
					info.attributes.add(attValue);

					returnCheckResponse.results.add(info);
				}

				return returnCheckResponse;
			} catch (Exception ex) {
				// No in-memory fallback exists above the 50000 limit.
				throw new EcityException("计算的管段太多，请缩小检查范围");
			}
		}

		List<LineAtt> lineAtts = new ArrayList<LineAtt>();

		// A missing field configuration falls back to a default PropFieldName after printing the
		// error.
		PropFieldName fName;
		try {
			fName = impl.getNetPropField(netName);
		} catch (EcityException e) {
			e.printStackTrace();
			fName = new PropFieldName();
		}

		// The caller condition and geometry limit the loaded segments, matching the counted set.
		lineAtts = impl.getAnalysisLineData(objMetaInfo, where, geometry,
				fName);

		// Every pair i < j is tested once; each overlap becomes one CheckInfo carrying both gids
		// and network names.
		count = lineAtts.size();
		for (int i = 0; i < count; i++) {
			for (int j = i + 1; j < count; j++) {
				LineAtt att1 = lineAtts.get(i);
				LineAtt att2 = lineAtts.get(j);
				// 判断两条管段是否重叠
				if (impl.LineIsOverLaps(att1, att2)) {
					CheckInfo info = new CheckInfo();

					AttributeValue attValue = new AttributeValue();
					attValue.key = "gid1";
					attValue.value = att1.gid + "";
					info.attributes.add(attValue);

					attValue = new AttributeValue();
					attValue.key = "netname1";
					attValue.value = att1.netName;
					info.attributes.add(attValue);

					attValue = new AttributeValue();
					attValue.key = "gid2";
					attValue.value = att2.gid + "";
					info.attributes.add(attValue);

					attValue = new AttributeValue();
					attValue.key = "netname2";
					attValue.value = att2.netName;
					info.attributes.add(attValue);

					returnCheckResponse.results.add(info);
				}
			}
		}
		return returnCheckResponse;
	}

	/**
	 * 多管网碰撞分析：先按水平间距规则检查，再对不符合要求的管段按垂直间距规则检查
	 */
	@Override
	public NetCheckResponse errorCheckCollision(List<NET_DISTANCE> horizontal_rules, List<NET_DISTANCE> vertical_rules,
			List<String> airport_names, List<Integer> airport_gids, List<String> airport_gis_wheres,
			Geometry geometry, String collision_type) throws EcityException 
	{
		// Elapsed times are measured from this point and printed after each phase.
		long start = System.nanoTime();
		// At least one network name is required.
		if ( airport_names.size() <= 0 ) 
		{
			throw new EcityException("请传入需要碰撞分析的管网名称!");
		}
		
		// airport_names, airport_gids and airport_gis_wheres are parallel lists: entry i of each
		// belongs to the same network.
		if ( airport_names.size() != airport_gids.size() || airport_names.size() != airport_gis_wheres.size() ) 
		{
			throw new EcityException( "输入的需要碰撞分析的管网名称和条件的个数要匹配!" );
		}
		
		// The analysis range is limited to 2000 coordinate units in width and height; the envelope
		// is taken without a buffer.
		if (geometry != null) {
			Envelope bounds = geometry.getEnvelope(0.0);
			double width = bounds.xmax - bounds.xmin;
			double height = bounds.ymax - bounds.ymin;
			
			if ( width > 2000.0 || height > 2000.0 ) 
			{
				throw new EcityException( "超出限制范围，请缩小分析范围!"  );
			}
			
			String bandwidth = String.format("Range Width:%.1f Height:%.1f", 
					bounds.xmax-bounds.xmin, 
					bounds.ymax-bounds.ymin);
			System.out.println(bandwidth);
		}
		
		// 构造返回结果信息
		NetCheckResponse returnCheckResponse = new NetCheckResponse();		
		
		// Networks come from metadata entries of type 4 whose layer name is among the requested
		// names; their order follows the metadata list, not the request.
		List<DbMetaInfo> dbMetaInfoList = workspace.getMetaManager().getMetas().getListDbMetaInfo();
		List<DbMetaInfo> dbMetaInfoNetList = new ArrayList<DbMetaInfo>();
		for ( int i = 0; i < dbMetaInfoList.size(); i ++ ) {
			// Names in the request with no type-4 metadata entry are dropped silently.
			if ( dbMetaInfoList.get(i).getType() == 4 && airport_names.contains( dbMetaInfoList.get(i).getLayername() ) ) 
			{
				dbMetaInfoNetList.add( dbMetaInfoList.get(i) );
			}
		}
		
		// mapTotalFeatures is keyed "netName-netCode" and holds each network's loaded segments;
		// mapCodes and mapTotalLayers map a network name to its code and metadata for the vertical
		// phase.
		HashMap<String,List<Feature>> mapTotalFeatures = new LinkedHashMap<String,List<Feature>>();
		HashMap<String,String> mapCodes = new LinkedHashMap<String,String>();
		HashMap<String,DbMetaInfo> mapTotalLayers = new LinkedHashMap<String,DbMetaInfo>();
		
	    // One filter is shared by all networks; its where is reset on each pass so a previous
	    // network's condition never carries over.
	    QueryFilter filter = new QueryFilter();
	    filter.setGeometry( geometry );
	    filter.setReturnGeometry( true );
	    
		// 获取需要分析管网数据
		for ( int i = 0; i < dbMetaInfoNetList.size(); i ++ ) 
		{
			DbMetaInfo dbmeta = dbMetaInfoNetList.get(i);			
 			String netName = dbmeta.getLayername();
			String netCode = dbmeta.getCode();
			
			// The request index pairs the network with its gid and condition.
			int index = airport_names.indexOf(netName);
			int gid = airport_gids.get(index).intValue();
			String gisWhereClause = airport_gis_wheres.get(index);
			// A gid above 0 selects one segment and takes precedence over the condition; otherwise
			// a non-empty condition is used, and with neither only the geometry limits the query.
			filter.setWhere( "" );
			if ( gid > 0 )
			{
				filter.setWhere( "gid=" + gid );
			}
			else if ( gisWhereClause != null && gisWhereClause.length() > 0 ) 
			{ 
				filter.setWhere( gisWhereClause );
			}  
			
			// A network with no horizontal rule for its code, counting the PS and DL groups, loads
			// no data and takes no part in either phase.
			List<NET_DISTANCE> rules = filterDistanceRules( horizontal_rules, netCode );
			if ( rules.size() > 0 ) 
			{
				// Only the first matching rule decides which class field is fetched.
				NET_DISTANCE nd = rules.get(0);
				String lineTableName = netName+"_lin";
				// 获取管段数据
				IFeatureClass fc = workspace.getFeatureClass(lineTableName);
				
				// 管径字段
				String diameterField = getFieldName( dbmeta, 0, "管径" );
				// gid is always fetched; the diameter field is added for the clearance radius.
				String fieldNames = "gid";
				// getFieldName throws when the diameter field is not configured, so this test only
				// matters for a configured empty name.
				if ( !diameterField.isEmpty() ) {
					fieldNames = fieldNames + "," + diameterField;
				}			

				// 根据高程规则获取相关字段
				try 
				{
					// Field names from the first "line" elevation rule are added so
					// getGroundAltAndTopDeep can read depth, ground and pipe-top values from the
					// loaded features.
					String altFieldNames = fieldNames;
					// A missing elevation rule throws EcityException, which the catch below
					// (JSONException only) does not handle, so the whole analysis stops.
					JSONObject obj = dbmeta.getAltRule();
					
					if( obj == null ) 
					{
						throw new EcityException( "网:"+dbmeta.getLayername() + "请配置高程规则" );
					}
					// A missing "line" or "point" key raises JSONException; it is printed, and the
					// features are then loaded without the elevation columns.
					JSONArray lineDatas = obj.getJSONArray("line");
					JSONArray pointDatas = obj.getJSONArray("point");	
					
					// Both arrays empty counts as no rule and ends the analysis.
					if ( lineDatas.length()==0 && pointDatas.length()==0 )
					{
						throw new EcityException( "网:"+dbmeta.getLayername() + "请配置高程规则" );
					}
					
					// Keys read without using the result still raise JSONException when absent,
					// which skips the field additions below.
					JSONObject objItem = lineDatas.getJSONObject(0);
					objItem.getString("classField");
					objItem.getString("depthType");
					String stDepth = objItem.getString("startDepth");
					String edDepth = objItem.getString("endDepth");
					String stSurfaceFld = objItem.getString("startGroundAlt");
					String edSurfaceFld = objItem.getString("endGroundAlt");			
					objItem.getString("pipeAltType");
					String stPipeAltFld = objItem.getString("startPipeAlt");
					String edPipeAltFld = objItem.getString("endPipeAlt");				

					// 管段深度字段
					if ( !stDepth.isEmpty() ) {
						altFieldNames = altFieldNames + "," + stDepth;
					}
					
					if ( !edDepth.isEmpty() ) {
						altFieldNames = altFieldNames + "," + edDepth;
					}

					// 管段地面高程字段
					if ( !stSurfaceFld.isEmpty() ) {
						altFieldNames = altFieldNames + "," + stSurfaceFld;
					}
					
					if ( !edSurfaceFld.isEmpty() ) {
						altFieldNames = altFieldNames + "," + edSurfaceFld;
					}

					// 管内顶高程
					if ( !stPipeAltFld.isEmpty() ) {
						altFieldNames = altFieldNames + "," + stPipeAltFld;
					}
					
					if ( !edPipeAltFld.isEmpty() ) {
						altFieldNames = altFieldNames + "," + edPipeAltFld;
					}
					// fieldNames takes the extended list only when every key was read.
					fieldNames = altFieldNames;
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}				
				
				// 分类字段
				if ( nd.netCode1.equals( netCode ) )
				{
					// The class field of the side whose code equals the rule's netCode1 is
					// fetched, otherwise that of side 2, so pressure-grade filtering in
					// checkHorizontalSpacing can read it.
					if ( nd.classFld1 != null && !nd.classFld1.isEmpty() ) {
						fieldNames = fieldNames + "," + nd.classFld1;
					}
				}
				else if ( nd.classFld2 != null && !nd.classFld2.isEmpty() ) {
					fieldNames = fieldNames + "," + nd.classFld2;
				}
				
				// stnod and ednod are always fetched: the same-network test uses them and the
				// vertical phase looks up end nodes with them.
				filter.setOutFields( fieldNames + ",stnod,ednod" );
				
				// Geometry is returned (setReturnGeometry(true)) because both phases measure
				// distances on it.
				List<Feature> featureList = fc.search(filter);
				
				// The key joins name and code with "-"; the horizontal phase splits it on "-"
				// again and reads the first two parts.
				mapTotalFeatures.put( netName+"-"+netCode, featureList );
				mapCodes.put( netName, netCode );
				mapTotalLayers.put( netName, dbmeta );
				
				System.out.println(netName+"-"+netCode+"-"+featureList.size());
			}
		}
		
		// Timing output only; it does not affect results.
		long dataEnd = System.nanoTime(); 
		String dataTime = String.format("Collision Query time:%dms",
				(dataEnd-start)/1000000L);
		System.out.println(dataTime);
		
		// 水平间距分析，每对管网和压力级组合只计算一次
		@SuppressWarnings("unchecked")
		HashMap<String,List<Feature>> mapFeaturesCopy = (HashMap<String,List<Feature>>) mapTotalFeatures.clone();
		// mapChecked records each tested pair of networks and pressure grades in both orders, so
		// each combination is measured once. Example: networks A and B with grades g1 and g2 store
		// "A-B-g1-g2" and "B-A-g2-g1".
		HashMap<String,Boolean> mapChecked = new HashMap<String,Boolean>();
		for ( String key : mapFeaturesCopy.keySet() )
		{
			// keyParts[0] is the network name and keyParts[1] its code, as built at the insert
			// above.
			String[] keyParts = key.split("-");
			String netName1 = keyParts[0];
			String netCode1 = keyParts[1];
			List<Feature> features1 = mapFeaturesCopy.get(key);
			List<NET_DISTANCE> rules;
			// Networks with no loaded features or no matching rule are skipped.
			if ( features1.size() != 0 && (rules = filterDistanceRules( horizontal_rules, netCode1 )).size() > 0 )
			{
				for ( NET_DISTANCE distance : rules )
				{
					// pairRule orients the rule so side 1 is the current network: a rule whose
					// netCode1 matches is copied as is, otherwise its grades and class fields are
					// swapped.
					NET_DISTANCE pairRule = new NET_DISTANCE();
					pairRule.netName1 = netName1;
					pairRule.netCode1 = netCode1;
					String netCode2;
					// The match ignores case; the distance value is shared by both orientations.
					if ( distance.netCode1.equalsIgnoreCase(netCode1) )
					{
						netCode2 = distance.netCode2;
						pairRule.pressGrade1 = distance.pressGrade1;
						pairRule.pressGrade2 = distance.pressGrade2;
						pairRule.classFld1 = distance.classFld1;
						pairRule.classFld2 = distance.classFld2;
					}
					else
					{
						netCode2 = distance.netCode1;
						pairRule.pressGrade1 = distance.pressGrade2;
						pairRule.pressGrade2 = distance.pressGrade1;
						pairRule.classFld1 = distance.classFld2;
						pairRule.classFld2 = distance.classFld1;
					}
					pairRule.netCode2 = netCode2;
					pairRule.distance = distance.distance;
					
					// getLayerNamesByCode expands the group codes PS and DL to their member
					// layers.
					for ( String netName2 : getLayerNamesByCode( dbMetaInfoNetList, netCode2 ) )
					{
						// Both orders are checked, so a pair already measured from the other side
						// is not measured again.
						String checkKey1 = String.format("%s-%s-%s-%s", netName1, netName2, pairRule.pressGrade1, pairRule.pressGrade2);
						String checkKey2 = String.format("%s-%s-%s-%s", netName2, netName1, pairRule.pressGrade2, pairRule.pressGrade1);
						if ( !mapChecked.containsKey(checkKey1) && !mapChecked.containsKey(checkKey2) )
						{
							pairRule.netName2 = netName2;
							// The other side's features are looked up under name and rule code;
							// networks with nothing loaded are skipped and not marked as checked.
							List<Feature> features2 = mapFeaturesCopy.get( netName2 + "-" + netCode2 );
							if ( features2 != null && features2.size() != 0 )
							{
								// Only pairs failing the horizontal rule reach the response; the
								// keys are marked only after a measurement.
								checkHorizontalSpacing( returnCheckResponse, pairRule, features1, features2 );
								mapChecked.put( checkKey1, true );
								mapChecked.put( checkKey2, true );
							}
						}
					}
				}
			}
		}
		
		long hEnd = System.nanoTime();
		String hTime = String.format("h_distanceAnalyse time:%dms", (hEnd-start)/1000000L);
		System.out.println(hTime);
		
		// 垂直间距分析：节点要素缓存、管段要素缓存、节点要素类缓存
		HashMap<String,HashMap<Long,Feature>> mapNodeCache = new HashMap<String,HashMap<Long,Feature>>();
		// Per-network caches: line features by gid, point features by node id, and point feature
		// classes, so repeated pairs reuse earlier lookups.
		HashMap<String,HashMap<Long,Feature>> mapLineCache = new HashMap<String,HashMap<Long,Feature>>();
		HashMap<String,IFeatureClass> mapNodeClasses = new HashMap<String,IFeatureClass>();
		// Each horizontal failure is measured vertically; results are updated in place.
		for ( int i = 0; i < returnCheckResponse.results.size(); i ++ )
		{
			CheckInfo info = returnCheckResponse.results.get(i);
			// Passing pairs are never added by checkHorizontalSpacing, so this skip has no effect
			// on what it builds.
			if ( info.errorMessage.equals("水平间距符合要求") )
			{
				continue;
			}
			List<AttributeValue> attributes = info.attributes;
			long gid1 = 0L;
			String netName1 = "";
			long gid2 = 0L;
			String netName2 = "";
			int found = 0;
			// The network names and gids of the pair are read back from the attributes written by
			// checkHorizontalSpacing.
			for ( AttributeValue value : attributes )
			{
				if ( value.key.equalsIgnoreCase("gid1") ) {
					gid1 = Long.valueOf(value.value);
					found ++;
				} else if ( value.key.equalsIgnoreCase("netname1") ) {
					netName1 = value.value;
					found ++;
				} else if ( value.key.equalsIgnoreCase("gid2") ) {
					gid2 = Long.valueOf(value.value);
					found ++;
				} else if ( value.key.equalsIgnoreCase("netname2") ) {
					netName2 = value.value;
					found ++;
				} else if ( value.key.equalsIgnoreCase("实际水平净距") ) {
					Double.valueOf(value.value).doubleValue();
					found ++;
				}
				// Five keys read ends the scan early.
				if ( found == 5 ) {
					break;
				}
			}
			if ( found < 0 )
			{
				continue;
			}
			
			// Codes and metadata come from the maps filled while loading, keyed by network name.
			String netCode1 = mapCodes.get(netName1);
			String netCode2 = mapCodes.get(netName2);
			DbMetaInfo meta1 = mapTotalLayers.get(netName1);
			DbMetaInfo meta2 = mapTotalLayers.get(netName2);
			// The vertical rule matches the code pair in either order, with YS and WS also tried
			// as PS; without one, the result keeps its horizontal-only message.
			NET_DISTANCE verticalRule = findDistanceRule( vertical_rules, netCode1, netCode2 );
			if ( verticalRule == null )
			{
				continue;
			}
			
			// Point feature classes are opened once per network.
			if ( !mapNodeClasses.containsKey(netName1) ) {
				mapNodeClasses.put( netName1, workspace.getFeatureClass(netName1 + "_nod") );
			}
			if ( !mapNodeClasses.containsKey(netName2) ) {
				mapNodeClasses.put( netName2, workspace.getFeatureClass(netName2 + "_nod") );
			}
			
			Feature feature1;
			// The gid lookup map for a network is built from its loaded feature list the first
			// time that network appears.
			if ( mapLineCache.containsKey(netName1) ) {
				feature1 = mapLineCache.get(netName1).get(gid1);
			} else {
				HashMap<Long,Feature> lineMap = new HashMap<Long,Feature>();
				List<Feature> lines = mapTotalFeatures.get( netName1 + "-" + netCode1 );
				// A network whose features are missing leaves the result unchanged, and its map is
				// not cached.
				if ( lines == null ) {
					continue;
				}
				for ( Feature f : lines ) {
					lineMap.put( f.getOID(), f );
				}
				feature1 = lineMap.get(gid1);
				mapLineCache.put( netName1, lineMap );
			}
			
			Feature feature2;
			if ( mapLineCache.containsKey(netName2) ) {
				feature2 = mapLineCache.get(netName2).get(gid2);
			} else {
				HashMap<Long,Feature> lineMap = new HashMap<Long,Feature>();
				List<Feature> lines = mapTotalFeatures.get( netName2 + "-" + netCode2 );
				if ( lines == null ) {
					continue;
				}
				for ( Feature f : lines ) {
					lineMap.put( f.getOID(), f );
				}
				feature2 = lineMap.get(gid2);
				mapLineCache.put( netName2, lineMap );
			}
			
			// The vertical standard is the rule distance; the radii below are derived from it by
			// addition and subtraction.
			double standardDistance = verticalRule.distance;
			double stAlt1 = 0.0;
			double edAlt1 = 0.0;
			double stAlt2 = 0.0;
			double edAlt2 = 0.0;
			// When getDiameter returns two values the second is used, otherwise the first; the
			// value divided by 2000 is the radius term, so 300 gives 0.15.
			double[] diameter1 = TransectAnaly.getDiameter(feature1, 1);
			double[] diameter2 = TransectAnaly.getDiameter(feature2, 1);
			double range1;
			if ( diameter1.length == 2 ) {
				range1 = standardDistance + diameter1[1]/2000.0;
			} else {
				range1 = standardDistance + diameter1[0]/2000.0;
			}
			double range2;
			if ( diameter2.length == 2 ) {
				range2 = standardDistance + diameter2[1]/2000.0;
			} else {
				range2 = standardDistance + diameter2[0]/2000.0;
			}
			// radius1 and radius2 equal diameter/2000, since the rule distance is added and then
			// subtracted again.
			double radius1 = range1 - standardDistance;
			double radius2 = range2 - standardDistance;
			
			// Any failure while reading nodes or elevations prints the error and skips this
			// result, which keeps its horizontal message.
			try {
				// The end node ids read here are the stnod and ednod fields loaded during the
				// query phase.
				long stnod1 = feature1.getLongValue("stnod");
				long ednod1 = feature1.getLongValue("ednod");
				Feature stNode1;
				Feature edNode1;
				// Nodes are fetched with getFeature(id, false) on a cache miss and stored for
				// later pairs.
				if ( mapNodeCache.containsKey(netName1) ) {
					HashMap<Long,Feature> nodeMap = mapNodeCache.get(netName1);
					if ( nodeMap != null && nodeMap.containsKey(stnod1) ) {
						stNode1 = nodeMap.get(stnod1);
					} else {
						// The map exists once the network is cached, so a missed node is fetched
						// and added.
						stNode1 = mapNodeClasses.get(netName1).getFeature(stnod1, false);
						nodeMap.put( stnod1, stNode1 );
					}
					if ( nodeMap != null && nodeMap.containsKey(ednod1) ) {
						edNode1 = nodeMap.get(ednod1);
					} else {
						edNode1 = mapNodeClasses.get(netName1).getFeature(ednod1, false);
						nodeMap.put( ednod1, edNode1 );
					}
				} else {
					HashMap<Long,Feature> nodeMap = new HashMap<Long,Feature>();
					IFeatureClass nodeClass = mapNodeClasses.get(netName1);
					stNode1 = nodeClass.getFeature(stnod1, false);
					edNode1 = nodeClass.getFeature(ednod1, false);
					nodeMap.put( stnod1, stNode1 );
					nodeMap.put( ednod1, edNode1 );
					mapNodeCache.put( netName1, nodeMap );
				}
				// getGroundAltAndTopDeep returns {start ground, end ground, start depth, end
				// depth}; pipe-top height is ground minus depth, e.g. ground 10.0 and depth 1.2
				// give 8.8.
				Double[] alt1 = getGroundAltAndTopDeep( meta1, feature1, stNode1, edNode1 );
				// stAlt1 and edAlt1 are the pipe-top heights at the two ends of segment 1.
				stAlt1 = alt1[0] - alt1[2];
				edAlt1 = alt1[1] - alt1[3];
				
				long stnod2 = feature2.getLongValue("stnod");
				long ednod2 = feature2.getLongValue("ednod");
				Feature stNode2;
				Feature edNode2;
				if ( mapNodeCache.containsKey(netName2) ) {
					HashMap<Long,Feature> nodeMap = mapNodeCache.get(netName2);
					if ( nodeMap != null && nodeMap.containsKey(stnod2) ) {
						stNode2 = nodeMap.get(stnod2);
					} else {
						stNode2 = mapNodeClasses.get(netName2).getFeature(stnod2, false);
						nodeMap.put( stnod2, stNode2 );
					}
					if ( nodeMap != null && nodeMap.containsKey(ednod2) ) {
						edNode2 = nodeMap.get(ednod2);
					} else {
						edNode2 = mapNodeClasses.get(netName2).getFeature(ednod2, false);
						nodeMap.put( ednod2, edNode2 );
					}
				} else {
					HashMap<Long,Feature> nodeMap = new HashMap<Long,Feature>();
					IFeatureClass nodeClass = mapNodeClasses.get(netName2);
					stNode2 = nodeClass.getFeature(stnod2, false);
					edNode2 = nodeClass.getFeature(ednod2, false);
					nodeMap.put( stnod2, stNode2 );
					nodeMap.put( ednod2, edNode2 );
					mapNodeCache.put( netName2, nodeMap );
				}
				// The same computation gives the pipe-top heights of segment 2.
				Double[] alt2 = getGroundAltAndTopDeep( meta2, feature2, stNode2, edNode2 );
				stAlt2 = alt2[0] - alt2[2];
				edAlt2 = alt2[1] - alt2[3];
			} catch (Exception e) {
				// The stack trace is printed, and this result keeps its horizontal-only message.
				e.printStackTrace();
				continue;
			}
			
			// 在纵断面上（水平坐标-管顶高程）计算两条管段的最近距离
			Polyline line1 = (Polyline) feature1.getGeometry();
			// Only the first two vertices of each polyline are used on the profile.
			Polyline line2 = (Polyline) feature2.getGeometry();
			// Double.MAX_VALUE marks "no distance found"; the test before the attributes are
			// written relies on it.
			double minDistance = Double.MAX_VALUE;
			Point p1Start = line1.getPoints().get(0);
			Point p1End = line1.getPoints().get(1);
			Point p2Start = line2.getPoints().get(0);
			Point p2End = line2.getPoints().get(1);
			Point section1Start;
			Point section1End;
			Point section2Start;
			Point section2End;
			// The profile's horizontal axis is X, unless both segments have nearly constant X
			// (within EcityMath.zero), in which case Y is used so the profile does not collapse to
			// a point.
			if ( Math.abs(p1Start.getX() - p1End.getX()) < EcityMath.zero
					&& Math.abs(p2Start.getX() - p2End.getX()) < EcityMath.zero ) {
				// 两条管段都是南北走向时使用Y坐标
				section1Start = new Point( p1Start.getY(), stAlt1 );
				section1End = new Point( p1End.getY(), edAlt1 );
				section2Start = new Point( p2Start.getY(), stAlt2 );
				section2End = new Point( p2End.getY(), edAlt2 );
			} else {
				section1Start = new Point( p1Start.getX(), stAlt1 );
				section1End = new Point( p1End.getX(), edAlt1 );
				section2Start = new Point( p2Start.getX(), stAlt2 );
				section2End = new Point( p2End.getX(), edAlt2 );
			}
			
			// Crossing profile lines give distance 0; otherwise the smallest of the four
			// endpoint-to-segment distances is used, and each null foot point drops that
			// candidate.
			if ( EcityMath.getIntersectionOutofVertex(section1Start, section1End, section2Start, section2End) != null ) {
				minDistance = 0.0;
			} else {
				// Each foot point is dropped when getFootPoint2Line returns null; if all four are
				// dropped, minDistance stays at MAX_VALUE.
				Point p = EcityMath.getFootPoint2Line(section1Start, section2Start, section2End, true);
				if ( p != null ) {
					minDistance = EcityMath.getDistancePoint2Point(section1Start, p);
				}
				p = EcityMath.getFootPoint2Line(section1End, section2Start, section2End, true);
				if ( p != null ) {
					double tempDis = EcityMath.getDistancePoint2Point(section1End, p);
					if ( tempDis < minDistance ) {
						minDistance = tempDis;
					}
				}
				p = EcityMath.getFootPoint2Line(section2Start, section1Start, section1End, true);
				if ( p != null ) {
					double tempDis = EcityMath.getDistancePoint2Point(section2Start, p);
					if ( tempDis < minDistance ) {
						minDistance = tempDis;
					}
				}
				p = EcityMath.getFootPoint2Line(section2End, section1Start, section1End, true);
				if ( p != null ) {
					double tempDis = EcityMath.getDistancePoint2Point(section2End, p);
					if ( tempDis < minDistance ) {
						minDistance = tempDis;
					}
				}
			}
			
			// When no distance was found, nothing vertical is written and the result stays a
			// horizontal failure.
			if ( !(Math.abs(minDistance - Double.MAX_VALUE) < 1e-06) ) {
				// Clearance is profile distance minus both radii. Example: distance 0.9 with radii
				// 0.15 and 0.1 gives 0.65; with a standard of 0.5 the vertical check passes.
				double realDis = minDistance - radius1 - radius2;
				info.enumErrorType = EnumErrorType.ErrorTypeHVDistance;
				String temp = String.format("%.2f", realDis);
				// The error type becomes ErrorTypeHVDistance in both cases; v_error and the
				// message tell whether the vertical rule also failed.
				if ( realDis < standardDistance ) {
					info.attributes.add(new AttributeValue("实际垂直净距", temp));
					info.attributes.add(new AttributeValue("标准垂直净距", String.valueOf(standardDistance)));
					info.attributes.add(new AttributeValue("v_error", "true"));
					info.errorMessage = "水平垂直间距不符合要求";
				} else {
					info.attributes.add(new AttributeValue("实际垂直净距", temp));
					info.attributes.add(new AttributeValue("标准垂直净距", String.valueOf(standardDistance)));
					info.attributes.add(new AttributeValue("v_error", "false"));
					info.errorMessage = "水平间距不符合要求,垂直间距符合要求";
				}
			}
		}
		// The caches only serve this call and are emptied before returning.
		mapNodeCache.clear();
		mapLineCache.clear();
		mapNodeClasses.clear();
		
		long vEnd = System.nanoTime();
		String vTime = String.format("v_distanceAnalyse time:%dms", (vEnd-start)/1000000L);
		System.out.println(vTime);
		
		// With no failures there is nothing to filter.
		if ( returnCheckResponse.results.isEmpty() ) {
			return returnCheckResponse;
		}
		
		// 按碰撞类型筛选：水平、垂直净距都不大于0为完全碰撞，其余为隐患碰撞
		if ( collision_type != null && !collision_type.isEmpty() && !collision_type.equalsIgnoreCase("all") ) {
			// A result counts as a full collision only when both horizontal and vertical clearance
			// are 0 or less; results without a vertical value always go to the hidden list.
			NetCheckResponse fullResponse = new NetCheckResponse();
			NetCheckResponse hiddenResponse = new NetCheckResponse();
			// Every result goes to exactly one of the two lists.
			for ( CheckInfo info : returnCheckResponse.results ) {
				boolean hCollision = false;
				boolean vCollision = false;
				// Attributes are scanned until both collision flags are found.
				for ( AttributeValue value : info.attributes ) {
					if ( value.key.equals("实际水平净距") ) {
						// Clearance text is parsed back from the "%.2f" strings written earlier,
						// e.g. "-0.25" counts as a collision.
						if ( Double.parseDouble(value.value) <= 0.0 ) {
							hCollision = true;
						}
					} else if ( value.key.equals("实际垂直净距") && Double.parseDouble(value.value) <= 0.0 ) {
						vCollision = true;
					}
					if ( hCollision && vCollision ) {
						break;
					}
				}
				// Only both flags together make a full collision.
				if ( hCollision && vCollision ) {
					fullResponse.results.add(info);
				} else {
					hiddenResponse.results.add(info);
				}
			}
			// "fullCollision" and "hiddenCollision" select one list, ignoring case.
			if ( collision_type.equalsIgnoreCase("fullCollision") ) {
				return fullResponse;
			}
			if ( collision_type.equalsIgnoreCase("hiddenCollision") ) {
				return hiddenResponse;
			}
			// Any other value returns all results, the same as "all", null or empty.
			return returnCheckResponse;
		}
		return returnCheckResponse;
	}
	
	/**
	 * Measures horizontal clearance between every pair of segments from list1 and list2 that pass
	 * the pressure-grade filters, and appends a CheckInfo to response only for pairs closer than
	 * the rule distance. The rule's netName1, grade1 and classFld1 describe list1; side 2
	 * describes list2.
	 */
	private void checkHorizontalSpacing(NetCheckResponse response,NET_DISTANCE distance,List<Feature> list1,List<Feature> list2) throws EcityException
	{
		List<DbMetaInfo> listMetaInfo1 = new ArrayList<DbMetaInfo>();
		List<DbMetaInfo> listAllMetaInfo = workspace.getMetaManager().getMetas().getListDbMetaInfo();
		for (DbMetaInfo dbMetaInfo : listAllMetaInfo) 
		{
			if( dbMetaInfo.getType()==4 )
			{
				listMetaInfo1.add(dbMetaInfo);
			}
		}
		
		// Within one network, the pair filters below avoid self-pairs, duplicate orders and
		// adjacent segments.
		boolean isSameNet = false;
		
		// Network names are compared exactly, with case.
		if( distance.netName1.equals(distance.netName2) )
		{
			isSameNet = true;
		}
		
		for (int i = 0; i < listMetaInfo1.size(); i++) 
		{
			DbMetaInfo mi = listMetaInfo1.get(i);
			String name = mi.getLayername();
			
			if( name.equals(distance.netName1) )
			{
				mi.getDescripe();
			}
			if( name.equals(distance.netName2) )
			{
				mi.getDescripe();
			}
		}
		
		// Side-1 segments are filtered before the inner loop, so a segment of the wrong grade
		// costs no comparisons.
		for (int i = 0; i < list1.size(); i++) 
		{
			Feature f1 = list1.get(i);
			// An empty pressGrade1 means every segment of side 1 qualifies.
			if( !distance.pressGrade1.isEmpty() )
			{
				try {
					// The class value is compared as text; a missing field or a null value lands
					// in the catch and ends the check with "classFld1 不存在".
					if( !f1.getObjectValue(distance.classFld1).toString().equals(distance.pressGrade1) )
						continue;
				} catch (Exception e) {
					throw new EcityException("classFld1 不存在");
				}
			}
			
			// Every qualifying side-2 segment is paired with the current side-1 segment.
			for (int j = 0; j < list2.size(); j++) 
			{
				Feature f2 = list2.get(j);
				
				// Same grade filter for side 2, with its own error text.
				if( !distance.pressGrade2.isEmpty() )
				{
					try {
						if( !f2.getObjectValue(distance.classFld2).toString().equals(distance.pressGrade2) )
							continue;
					} catch (Exception e) {
						throw new EcityException("classFld2 不存在");
					}
				}
				
				// 如果是同一个管网分析，那么线本身及相连的管段不计算
				if( isSameNet )
				{
					// Self-pairs are always skipped; when both grades are equal the pair set is
					// symmetric, so only f1 oid < f2 oid is kept and each unordered pair is
					// measured once.
					if( f1.getOID()==f2.getOID() || (distance.pressGrade1.equals(distance.pressGrade2) && f1.getOID()>f2.getOID()) )
						continue;
					
					// End nodes are read as int for the adjacency test.
					int dnod1 = f1.getIntValue("stnod");
					int dnod2 = f2.getIntValue("stnod");
					int dnod3 = f1.getIntValue("ednod");
					int dnod4 = f2.getIntValue("ednod");
					
					// Segments sharing any end node are connected, so their clearance is not
					// measured.
					if( dnod1==dnod2 || dnod1==dnod4 || dnod3==dnod2 || dnod3==dnod4 )
					{
						continue;
					}
				}
				
				// Both geometries must be polylines; only their first two vertices are used below.
				Polyline p1 = (Polyline)f1.getGeometry();
				Polyline p2 = (Polyline)f2.getGeometry();

				// The first diameter value sets each segment's clearance buffer.
				double[] diameter1 = TransectAnaly.getDiameter(f1, 1);
				double[] diameter2 = TransectAnaly.getDiameter(f2, 1);
				
				// Buffer = rule distance plus radius; e.g. distance 1.0 and diameter 200 give 1.1.
				double dRange1 = distance.distance + diameter1[0]/2000.0;
				double dRange2 = distance.distance + diameter2[0]/2000.0;
								
				// Envelopes grown by these buffers serve as a cheap prefilter: pairs whose boxes
				// do not meet get no entry at all.
				Envelope env1 = p1.getEnvelope(dRange1);
				Envelope env2 = p2.getEnvelope(dRange2);
				
				// Only pairs whose buffered boxes overlap get an exact measurement.
				if( EcityMath.IsRectHitRect(env1, env2) )
				{
					// Radii are diameter/2000, as in the buffer above.
					double radius1 = dRange1 - distance.distance;
					double radius2 = dRange2 - distance.distance;
					
					// 100000 stands for "no distance found"; if every foot point is null, the pair
					// passes with a very large clearance.
					double x = 100000.0;
					
					Point p1Start = p1.getPoints().get(0);
					Point p1End = p1.getPoints().get(1);
					Point p2Start = p2.getPoints().get(0);
					Point p2End = p2.getPoints().get(1);
					
					// Segments crossing away from their vertices give distance 0, so clearance
					// becomes the negative sum of the radii and counts as a collision.
					Point p = EcityMath.getIntersectionOutofVertex(p1Start, p1End, p2Start, p2End);
					
					// An intersection fixes the distance at 0; no foot points are computed.
					if( p!=null )
					{
						x = 0;
					}
					else
					{
						// Otherwise the smallest of the four endpoint-to-segment distances is
						// taken, each foot point being used only when not null.
						p = EcityMath.getFootPoint2Line(p1Start, p2Start, p2End, true);
						if( p!=null )
						{
							x = EcityMath.getDistancePoint2Point(p1Start, p);
						}
						p = EcityMath.getFootPoint2Line(p1End, p2Start, p2End, true);
						if( p!=null )
						{
							double tempDis = EcityMath.getDistancePoint2Point(p1End, p);
							if( tempDis < x )
							{
								x = tempDis;
							}
						}
						p = EcityMath.getFootPoint2Line(p2Start, p1Start, p1End, true);
						if( p!=null )
						{
							double tempDis = EcityMath.getDistancePoint2Point(p2Start, p);
							if( tempDis < x )
							{
								x = tempDis;
							}
						}
						p = EcityMath.getFootPoint2Line(p2End, p1Start, p1End, true);
						if( p!=null )
						{
							double tempDis = EcityMath.getDistancePoint2Point(p2End, p);
							if( tempDis < x )
							{
								x = tempDis;
							}
						}
					}
					
					// Example: x 1.2 with radii 0.15 and 0.1 gives clearance 0.95; with a rule
					// distance of 1.0 the pair fails.
					double realDis = x-radius1-radius2;
					
					// ErrorTypeHDistance marks a horizontal-only result; the vertical phase may
					// later change it.
					CheckInfo info = new CheckInfo();
					info.enumErrorType = EnumErrorType.ErrorTypeHDistance;
					info.attributes.add(new AttributeValue("gid1", f1.getOID()+""));
					info.attributes.add(new AttributeValue("netname1", distance.netName1));
					// A geometry that cannot be serialized prints the error and is reported as an
					// empty string.
					String geometry1 = "";
					String geometry2 = "";
					try {
						geometry1 = f1.getGeometry().toJSON().toString();
						geometry2 = f2.getGeometry().toJSON().toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					info.attributes.add(new AttributeValue("geometry1", geometry1));
					info.attributes.add(new AttributeValue("gid2", f2.getOID()+""));
					info.attributes.add(new AttributeValue("netname2", distance.netName2));
					info.attributes.add(new AttributeValue("geometry2", geometry2));
					String temp = String.format("%.2f", realDis);
					info.attributes.add(new AttributeValue("实际水平净距",temp ));
					info.attributes.add(new AttributeValue("标准水平净距", distance.distance+""));
					// Only failing pairs reach the response, with h_error "true".
					if ( realDis < distance.distance ) 
					{
						info.errorMessage = "水平间距不符合要求";
						info.attributes.add(new AttributeValue("h_error", "true"));
						response.results.add(info);
					}
					else
					{
						// A passing pair's CheckInfo is built but never added to the response.
						info.errorMessage = "水平间距符合要求";
						info.attributes.add(new AttributeValue("h_error", "false"));
					}
				}
			}
		}
	}		
	
	/**
	 * Returns {start ground, end ground, start depth, end depth} for a segment using the network's
	 * elevation rule. It reads segment fields first, then fills missing values from the start and
	 * end point rules, and finally from the segment's pipe-top heights.
	 */
	public Double[] getGroundAltAndTopDeep(DbMetaInfo metaInfo,Feature line,Feature startPoint,Feature endPoint) throws EcityException, JSONException
	{
		// The elevation rule is JSON with "line" and "point" arrays of field-name entries.
		JSONObject obj = metaInfo.getAltRule();
		
		// A missing rule or two empty arrays throw, so callers always get four values or an
		// exception.
		if ( obj == null ) 
		{
			throw new EcityException("网:"+metaInfo.getLayername() + "请配置高程规则");
		}
		JSONArray lineDatas = obj.getJSONArray("line");
		JSONArray pointDatas = obj.getJSONArray("point");		
		
		if ( lineDatas.length()==0 && pointDatas.length()==0 )
		{
			throw new EcityException("网:"+metaInfo.getLayername() + "请配置高程规则");
		}
		
		// All four values start at 0.0, so a field that is missing or fails to read counts as 0.
		double stsurface = 0.0;//起点地面高程值
		double edsurface = 0.0;//终点地面高程值
		double stdeep = 0.0;//起点埋深值
		double eddeep = 0.0;//终点埋深值
		
		// objItem is the chosen "line" entry; it stays null when a class value matches no entry.
		JSONObject objItem = null;
		// 按分类字段的值查找管段高程规则，没有分类字段时使用第一条规则
		String strClassFld = lineDatas.getJSONObject(0).getString( "classField" );
		// classValue stays empty when the first entry names no class field.
		String classValue = "";
		// A class field named on the first entry selects the entry whose fieldValue equals the
		// segment's value, ignoring case; without one, the first entry applies.
		if ( strClassFld.length()>0 )
		{	
			classValue = line.getStringValue( strClassFld );
			
			for ( int k = 0; k < lineDatas.length(); k ++ )
			{
				JSONObject item = lineDatas.getJSONObject(k);
				
				String fieldValue = item.getString("fieldValue");
				// The first matching entry wins, and a null class value matches none.
				if ( classValue != null && classValue.equalsIgnoreCase( fieldValue ) )
				{
					objItem = item;
					break;
				}
			}			
		}else
		{
			// Without a class field, the first entry applies to every segment.
			objItem = lineDatas.getJSONObject(0);
		}
		
		// A class value with no entry throws, naming the value.
		if( objItem == null ) {
			throw new EcityException("值:"+classValue + " 在高程规则里面没有找到!");
		}

		// Empty strings in the rule mean "field not configured"; every test below treats "" as
		// absent.
		String depthType = objItem.getString("depthType");
		String stDepth = objItem.getString("startDepth");
		String edDepth = objItem.getString("endDepth");
		String stSurfaceFld = objItem.getString("startGroundAlt");
		String edSurfaceFld = objItem.getString("endGroundAlt");
		
		String stPipeFld = objItem.getString("pipeAltType");
		String stPipeAltFld = objItem.getString("startPipeAlt");
		String edPipeAltFld = objItem.getString("endPipeAlt");
		// haveDepth and haveSurface record that fields are configured, even if reading them failed
		// and left 0.
		boolean haveDepth = false;
		boolean haveSurface = false;
		// All three depth keys must be set before depths are read from the segment.
		if ( !"".equals(depthType) && !"".equals(stDepth) 
		                                   && !"".equals(edDepth) )	
		{
			try 
			{
				// A read failure prints the error, keeps 0.0 and still sets haveDepth.
				stdeep = line.getDoubleValue( stDepth );
				eddeep = line.getDoubleValue( edDepth );		
			} catch (Exception ne) {
				ne.printStackTrace();
			}
			// From here on depth counts as present whether or not the read succeeded.
			haveDepth = true;
		}

		// Both ground fields must be set; read failures are ignored silently.
		if ( !"".equals(stSurfaceFld) 
		                                   && !"".equals(edSurfaceFld) )	
		{
			try 
			{
				stsurface = line.getDoubleValue( stSurfaceFld );
				edsurface = line.getDoubleValue( edSurfaceFld );			
			} catch (Exception ne) {
			}
			haveSurface = true;
		}

		// With both depth and ground on the segment, the point rules are not consulted.
		if ( haveDepth && haveSurface ) 
			return new Double[] {stsurface,edsurface,stdeep,eddeep};

		// Pipe-top heights from the segment can stand in for a missing ground or depth.
		double stpipesurface=0.0, edpipesurface=0.0;//根据管段的属性信息确定管顶高程
		boolean havePipeAlt = false;

		// The three pipe-top keys must all be set.
		if ( !"".equals(stPipeFld) && !"".equals(stPipeAltFld) 
		                                   && !"".equals(edPipeAltFld) )	
		{
			try 
			{
				stpipesurface = line.getDoubleValue( stPipeAltFld );				
				edpipesurface = line.getDoubleValue( edPipeAltFld );
			} catch (Exception ne) {
			}
		
			// 有埋深没有地面高程时，由管顶高程推算地面高程
			if( haveDepth && !haveSurface )
			{
				// Depth known, ground missing: ground = pipe top + depth, e.g. 8.8 + 1.2 gives
				// 10.0.
				return new Double[] {stpipesurface+stdeep,edpipesurface+eddeep,stdeep,eddeep};
			}
			// 有地面高程没有埋深时，由管顶高程推算埋深
			if( !haveDepth && haveSurface )
			{
				// Ground known, depth missing: depth = ground − pipe top, e.g. 10.0 − 8.8 gives
				// 1.2.
				return new Double[] {stsurface,edsurface,stsurface-stpipesurface,edsurface-edpipesurface};
			}
			// With neither value known, the pipe tops are kept as a fallback for the point stage.
			havePipeAlt = true;
		}
		
		//判断节点规范是否包含分类字段信息
		strClassFld = pointDatas.getJSONObject(0).getString( "classField" );
		// Start and end nodes can use different point rule entries.
		JSONObject objItem_st = null, objItem_ed = null;
		
		// The class field is taken from the first "point" entry; without one, the first entry
		// serves both ends.
		if ( strClassFld.length()>0 )
		{	
			String classValue_st = startPoint.getStringValue( strClassFld );
			String classValue_ed = endPoint.getStringValue(strClassFld);
			// There is no break, so when several entries match, the last one wins for each end.
			for( int j=0; j < pointDatas.length(); j ++ )
			{
				JSONObject item = pointDatas.getJSONObject(j);				
				String fieldValue = item.getString("fieldValue");
				// Null class values match no entry.
				if ( classValue_st != null && classValue_st.equalsIgnoreCase( fieldValue ) )
				{
					objItem_st = item;
				}
				
				if ( classValue_ed != null && classValue_ed.equalsIgnoreCase( fieldValue ) )
				{
					objItem_ed = item;
				}
			}			
		}else
		{
			// Both ends share the first entry.
			objItem_st = objItem_ed = pointDatas.getJSONObject(0);
		}

		// Keys of the start node's entry: depth, ground and height fields, with "" meaning not
		// configured.
		String depthType_st = objItem_st.getString("depthType");
		String stDepth_st = objItem_st.getString("depth");
		String stSurfaceFld_st = objItem_st.getString("groundAlt");
		String pipeAltType_st = objItem_st.getString("pipeAltType");
		String Alt_st = objItem_st.getString("alt");
		
		// 起点：由起点管点补齐埋深或地面高程
		boolean stHaveDepth = haveDepth;
		// Flags start from the segment results, so values already found on the segment are not
		// overwritten.
		boolean stHaveSurface = haveSurface;
		// A missing depth is read from the start node's depth field.
		if( !haveDepth && !"".equals(depthType_st) && !"".equals(stDepth_st) )
		{
			try 
			{
				stdeep = startPoint.getDoubleValue( stDepth_st );
			} catch (Exception ne) {
			}
			stHaveDepth=true;
		}
		
		// A missing ground is read from the start node's ground field.
		if( !haveSurface && !"".equals(stSurfaceFld_st) )
		{		
			try 
			{
				stsurface = startPoint.getDoubleValue( stSurfaceFld_st );					
			} catch (Exception ne) {
			}
			stHaveSurface = true;
		}			
		
		// If one of the two is still missing, it is derived from the node height field or, failing
		// that, from the segment pipe top.
		if ( !stHaveDepth || !stHaveSurface ) 
		{
			// Node height configured: missing depth = ground − node height, or missing ground =
			// node height + depth. Example: ground 10.0 and node height 8.5 give depth 1.5.
			if ( !"".equals(pipeAltType_st) && !"".equals(Alt_st) )	
			{	
				double stg=0.0;
				try 
				{
					stg = startPoint.getDoubleValue( Alt_st );
				} catch (Exception ne) {
				}		
				
				// Only the missing one of the two values is derived; the known one is kept.
				if( !stHaveDepth )
				{
					stdeep = stsurface - stg;
				}else
				{
					stsurface = stg + stdeep;
				}
			}else if( havePipeAlt )
			{
				// 管点没有管顶高程时使用管段的管顶高程
				if ( !stHaveDepth ) {
					// Fallback to the segment's start pipe-top height, with the same formulas.
					stdeep = stsurface - stpipesurface;
				} else {
					stsurface = stpipesurface + stdeep;
				}
			}
		}

		// The end node is handled the same way as the start, with its own rule entry and flags.
		String depthType_ed = objItem_ed.getString("depthType");
		String stDepth_ed = objItem_ed.getString("depth");
		String stSurfaceFld_ed = objItem_ed.getString("groundAlt");
		String pipeAltType_ed = objItem_ed.getString("pipeAltType");
		String Alt_ed = objItem_ed.getString("alt");	
		
		// 终点：由终点管点补齐埋深或地面高程
		boolean edHaveDepth = haveDepth;
		// End flags also start from the segment results, independent of the start node's outcome.
		boolean edHaveSurface = haveSurface;
		// A missing end depth is read from the end node's depth field.
		if( !haveDepth && !"".equals(depthType_ed) && !"".equals(stDepth_ed) )
		{
			try 
			{
				eddeep = endPoint.getDoubleValue( stDepth_ed );
			} catch (Exception ne) {
			}
			edHaveDepth=true;
		}
		
		if( !haveSurface && !"".equals(stSurfaceFld_ed) )
		{		
			try 
			{
				edsurface = endPoint.getDoubleValue( stSurfaceFld_ed );
			} catch (Exception ne) {
			}
			edHaveSurface = true;
		}			
		
		// Same derivation for the end: node height first, then the segment's end pipe-top height.
		if ( !edHaveDepth || !edHaveSurface ) 
		{
			if ( !"".equals(pipeAltType_ed) && !"".equals(Alt_ed) )	
			{	
				double eddG=0.0;
				try 
				{
					eddG = endPoint.getDoubleValue( Alt_ed );
				} catch (Exception ne) {
				}		
				
				if( !edHaveDepth )
				{
					eddeep = edsurface - eddG;
				}else
				{
					edsurface = eddG + eddeep;
				}
			}else if( havePipeAlt )
			{
				// 管点没有管顶高程时使用管段的管顶高程
				if ( !edHaveDepth ) {
					eddeep = edsurface - edpipesurface;
				} else {
					edsurface = edpipesurface + eddeep;
				}
			}
		}				
		
		// Values never found stay 0.0, so the caller's pipe top (ground − depth) can be 0.
		return new Double[] {stsurface,edsurface,stdeep,eddeep};
	}
	
	/**
	 * Returns layer names for a network code: PS expands to layers coded YS or WS, DL to YD or PD,
	 * and any other code matches layers with exactly that code, ignoring case. Order follows
	 * metaInfos.
	 */
	private static List<String> getLayerNamesByCode(List<DbMetaInfo> metaInfos,String netCode)
	{
		List<String> ret = new ArrayList<String>();
		for (DbMetaInfo dbMetaInfo : metaInfos) 
		{
			if( netCode.equalsIgnoreCase("PS") )
			{
				if( "YS".equalsIgnoreCase(dbMetaInfo.getCode()) || "WS".equalsIgnoreCase(dbMetaInfo.getCode()) )
				{
					ret.add(dbMetaInfo.getLayername());
				}
			}
			else if( netCode.equalsIgnoreCase("DL") )
			{
				if( "YD".equalsIgnoreCase(dbMetaInfo.getCode()) || "PD".equalsIgnoreCase(dbMetaInfo.getCode()) )
				{
					ret.add(dbMetaInfo.getLayername());
				}
			}
			else 
			{
				if( netCode.equalsIgnoreCase(dbMetaInfo.getCode()) )
				{
					ret.add(dbMetaInfo.getLayername());
				}
			}
		}
		return ret;
	}
	
	/**
	 * Returns the first rule in list order that matches the two codes in either order, or null.
	 * Each rule is tried with the codes as given and then with YS or WS replaced by PS.
	 */
	private static NET_DISTANCE findDistanceRule( List<NET_DISTANCE> rules,String netCode1,String netCode2 )
	{
		for (NET_DISTANCE distance : rules) 
		{
			// The direct match comes first, so an exact rule beats a grouped one within the same
			// list entry.
			if( (distance.netCode1.equalsIgnoreCase(netCode1) && distance.netCode2.equalsIgnoreCase(netCode2)) ||
				(distance.netCode2.equalsIgnoreCase(netCode1) && distance.netCode1.equalsIgnoreCase(netCode2)) )
			{
				return distance;
			}
			
			// Only YS and WS are mapped to the group code; the DL group is not mapped here.
			String myCode1 = netCode1;
			if( netCode1.equalsIgnoreCase("YS") || netCode1.equalsIgnoreCase("WS") )
			{
				myCode1 = "PS";
			}
			
			String myCode2 = netCode2;
			if( netCode2.equalsIgnoreCase("YS") || netCode2.equalsIgnoreCase("WS") )
			{
				myCode2 = "PS";
			}
			
			// Example: codes WS and C match a rule written for (C, PS) through the mapping.
			if( (distance.netCode1.equalsIgnoreCase(myCode1) && distance.netCode2.equalsIgnoreCase(myCode2)) ||
				(distance.netCode2.equalsIgnoreCase(myCode1) && distance.netCode1.equalsIgnoreCase(myCode2)) )
			{
				return distance;
			}
		}
		// null means no vertical rule; the caller then skips the vertical check for that pair.
		return null;
	}
	
	/**
	 * Returns every rule that names netCode on either side, in list order. A YS or WS network also
	 * gets rules naming PS, and a PD or YD network gets rules naming DL.
	 */
	private static List<NET_DISTANCE> filterDistanceRules(
			List<NET_DISTANCE> distanceRules, String netCode) {
		List<NET_DISTANCE> ret = new ArrayList<NET_DISTANCE>();
		for (NET_DISTANCE dd : distanceRules)
		{
			// A direct match is added once, even if a group rule would also apply.
			if (dd.netCode1.equalsIgnoreCase(netCode) || dd.netCode2.equalsIgnoreCase(netCode)) {
				ret.add(dd);
			}
			else if( netCode.equalsIgnoreCase("YS") || netCode.equalsIgnoreCase("WS") )
			{
				if( dd.netCode1.equalsIgnoreCase("PS") || dd.netCode2.equalsIgnoreCase("PS") )
				{
					ret.add(dd);
				}
			}
			else if( netCode.equalsIgnoreCase("PD") || netCode.equalsIgnoreCase("YD") )
			{
				if( dd.netCode1.equalsIgnoreCase("DL") || dd.netCode2.equalsIgnoreCase("DL") )
				{
					ret.add(dd);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Checks burial depth against rules: for each network's rules it queries segments with at
	 * least one end shallower than the rule depth and reports which ends fail.
	 */
	@Override
	public NetCheckResponse errorCheckDeep(List<NET_DEEP> deepRules, String netName,
			int gid, String gisWhere, Geometry geometry) throws EcityException 
	{
		// All hits from all networks and rules go into one response.
		NetCheckResponse returnCheckResponse = new NetCheckResponse();
		
		List<DbMetaInfo> listAllMetaInfo = workspace.getMetaManager().getMetas().getListDbMetaInfo();
		List<DbMetaInfo> listMetaInfo1 = new ArrayList<DbMetaInfo>();
		
		// where starts as the caller's condition and may get a gid condition below.
		String where = gisWhere;
		
		// Without a network name every type-4 network is checked; gid is then ignored.
		if( netName==null || netName.length()<=0 )
		{
			for (DbMetaInfo dbMetaInfo : listAllMetaInfo) 
			{
				if( dbMetaInfo.getType()==4 )
				{
					listMetaInfo1.add(dbMetaInfo);
				}
			}
		}else{
			// With a network name, a gid above 0 narrows the check to that one segment.
			if( gid>0 )
			{
				where = where.length()>0?where+" and gid="+gid:"gid="+gid;
			}
			// Only the named network's metadata is listed.
			DbMetaInfo dbMetaInfo = workspace.getMetaManager().getDbMeta(netName);
			listMetaInfo1.add(dbMetaInfo);
		}
				
		// Each listed network contributes the rules that name its exact code.
		for (DbMetaInfo dbMetaInfo : listMetaInfo1) 
		{
			// Rule filtering is by exact code; the group expansion happens when the rule is
			// applied to layers just below.
			List<NET_DEEP> ndsCurrent = filterDeepRules(deepRules,dbMetaInfo.getCode());
			
			for (NET_DEEP nd : ndsCurrent) 
			{
				// Layer names come only from the listed networks; a PS rule reaches its YS and WS
				// member layers here.
				List<String> names = getLayerNamesByCode(listMetaInfo1,nd.netCode);
				for (String name : names) 
				{				
					String tablename_u = name+"_nod";
					String tablename_i = name+"_lin";
					
					DbMetaInfo dmi = workspace.getMetaManager().getDbMeta(name);
					String condition = "";
					String fields = "";
					
					// For YS and WS networks the depths are segment fields; other networks keep
					// depth on their points.
					if( dmi.getCode().equalsIgnoreCase("YS") || dmi.getCode().equalsIgnoreCase("WS") )
					{
						// 排水管网的埋深在管段上
						String name1 = getFieldName(dmi,0,"起点埋深");
						// Both segment depth fields must be configured, otherwise getFieldName
						// ends the check.
						String name2 = getFieldName(dmi,0,"终点埋深");
						// Segments are kept when either end is shallower than the rule depth; the
						// aliases stDeep and edDeep are read back below.
						condition = "("+name1+" < "+nd.deep+" or "+name2+" < "+nd.deep+")";
						fields = name1+" stDeep,"+name2+" edDeep";
					}
					else
					{					
						// 其他管网的埋深在管点上
						String name1 = getFieldName(dmi,1,"埋深");
						// For other networks the EXISTS subquery keeps segments having an end
						// point, found through stnod or ednod, shallower than the rule depth.
						condition = "exists (select 1 from "+tablename_u+" where gid in ("+tablename_i+".stnod,"+tablename_i+".ednod) and "+name1+" < "+nd.deep+")";
						// Correlated subqueries return each end point's depth under the same
						// aliases stDeep and edDeep.
						fields = "(select "+name1+" from "+tablename_u+" where gid="+tablename_i+".stnod) stDeep, (select "+name1+" from "+tablename_u+" where gid="+tablename_i+".ednod) edDeep";
					}				
					
					// The query runs on the segment table, so results are segments even when depth
					// lives on points.
					IFeatureClass fc = workspace.getFeatureClass(tablename_i);
					
					String tableWhere;
					// The depth condition is combined with the caller condition and any gid
					// condition.
					if( where.length() > 0 )
						tableWhere = where+" and "+condition;
					else
						tableWhere = condition;
					
					// A new filter per layer keeps conditions from leaking between layers.
					QueryFilter filter = new QueryFilter();
					filter.setWhere(tableWhere);
					filter.setGeometry(geometry);	
					// The later setReturnGeometry(true) overrides this call, so geometry is
					// returned for the "geometry" attribute.
					filter.setReturnGeometry(false);
					filter.setOutFields("gid,"+fields);
					// Geometry is needed for the result's "geometry" attribute.
					filter.setReturnGeometry(true);
					
					// Each returned segment is classified by which ends fall short.
					List<Feature> features = fc.search(filter);
					
					for (Feature f : features) 
					{
						CheckInfo info = new CheckInfo();
						
						long oid = f.getOID();
						double stDeep = f.getDoubleValue("stDeep");
						double edDeep = f.getDoubleValue("edDeep");
						
						// Example with rule depth 0.7: depths 0.5 and 0.6 give ErrorTypeDeep, 0.5
						// and 0.9 give ErrorTypeSTDeep, and 0.9 and 0.5 give ErrorTypeEDDeep.
						if ( stDeep < nd.deep && edDeep < nd.deep) 
						{
							info.errorMessage = "埋深不符合要求";
							info.enumErrorType = EnumErrorType.ErrorTypeDeep;
						}
						else if(stDeep < nd.deep)
						{
							info.errorMessage = "起点埋深不符合要求";
							info.enumErrorType = EnumErrorType.ErrorTypeSTDeep;
						}
						else if(edDeep < nd.deep)
						{
							info.errorMessage = "终点埋深不符合要求";
							info.enumErrorType = EnumErrorType.ErrorTypeEDDeep;
						}
						else if( (stDeep-nd.deep>=0) && (edDeep-nd.deep>=0) )
						{
							// Segments with both depths at or above the rule are skipped.
							continue;
						}
						
						// Attributes carry the gid, both depths, the rule depth and the geometry
						// JSON.
						AttributeValue value = new AttributeValue();
						value.key = "gid";
						value.value = String.valueOf(oid);
						info.attributes.add(value);
						
						value = new AttributeValue();
						value.key = "起点埋深";
						value.value = String.valueOf(stDeep);
						info.attributes.add(value);
						
						value = new AttributeValue();
						value.key = "终点埋深";
						value.value = String.valueOf(edDeep);
						info.attributes.add(value);
						
						value = new AttributeValue();
						value.key = "标准埋深";
						value.value = nd.deep+"";
						info.attributes.add(value);
						
						value = new AttributeValue();
						value.key = "geometry";
						// A serialization failure prints the error and leaves the geometry value
						// unset.
						try {
							value.value = f.getGeometry().toJSON().toString();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						info.attributes.add(value);
						
						returnCheckResponse.results.add(info);
					}
				}
			}
		}
		return returnCheckResponse;
	}
	
	/**
	 * Keeps the depth rules whose code equals netCode, ignoring case, with no PS/DL group
	 * expansion; list order is preserved.
	 */
	private static List<NET_DEEP> filterDeepRules( List<NET_DEEP> rules, String netCode )
	{
		List<NET_DEEP> ret = new ArrayList<NET_DEEP>();
		for (NET_DEEP nd : rules) 
		{
			if( nd.netCode.equalsIgnoreCase(netCode) )
			{
				ret.add(nd);
			}
		}
		return ret;
	}
}
