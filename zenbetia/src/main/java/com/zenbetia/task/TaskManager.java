/*
 * Keeps a task register on a geographic workspace: tasks live in the TASK feature class with a
 * polygon extent and a numeric state, each state change is appended to TASKFLOW, and review notes
 * go to TASKSCRUTINY. The upload methods save a client's SQLite file, check that its task table
 * names the task, store the file path in TASK.sqlurl and set state 4. The reading and checking
 * methods reopen that file through sqlurl to list layers and devices, return edited rows tagged
 * with an edit flag, and report empty attributes or broken line-to-node links. All access goes
 * through the constructor's workspace.
 */
package com.zenbetia.task;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataColumn;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.datatable.DataTypes;
import com.zenbetia.db.EcityDbFactory;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.enums.EnumDbType;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.FeatureClass;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.geometry.Ring;
import com.zenbetia.table.ITableClass;
import com.zenbetia.table.Record;
import com.zenbetia.task.define.InsertRnt;
import com.zenbetia.task.define.Rnt;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.cxf.jaxrs.ext.multipart.Attachment;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * Stateless apart from the workspace and the two range-column strings set in the constructor, so
 * one instance can serve every call on that workspace.
 */
public class TaskManager {

	/**
	 * Every query and write in this class goes through this workspace; the constructor
	 * dereferences it at once, so passing null fails there with a NullPointerException.
	 */
	private IWorkspace workspace = null;

	// PostgreSQL 的 TASK 表范围字段为 exmin,exmax,eymin,eymax (xmin,xmax 是其系统列)
	private String rangePrefix = "";
	/**
	 * Select list for the four range columns, spliced after the geometry column by every task
	 * query; readers look the values up as xmin, xmax, ymin and ymax, so the PostgreSQL variant
	 * aliases its columns back to those names.
	 */
	private String rangeFields = "t1.xmin,t1.xmax,t1.ymin,t1.ymax";

	/**
	 * @param workspace
	 */
	public TaskManager(IWorkspace workspace) {
		this.workspace = workspace;
		// The database type is checked once here; insertTask then writes the range through
		// rangePrefix + "xmin" and the other three names, so both the select list and the column
		// prefix must change together.
		if (workspace.getDb().getDbInfo().getDatabaseType() == EnumDbType.EnumDbTypePostgresql) {
			rangePrefix = "e";
			rangeFields = "t1.exmin xmin,t1.exmax xmax,t1.eymin ymin,t1.eymax ymax";
		}
		String tabname = "TASK";
		try {
			// 读取 TASK 表的空间参考，失败时忽略
			workspace.getGeometryMeta().getSrid(tabname);
		} catch (Exception e) {

		}
	}

	/**
	 * 按分类、状态、分派人、创建时间和地址查询任务(JSON)
	 * 
	 * @param classify
	 *            all=全部
	 * @param states
	 * @param assignIds
	 * @param starttime
	 * @param endtime
	 * @param addr
	 * @param pageSize
	 *            ,pageNo 不分页时 pageSize 和 pageNo 都为 0
	 * @return
	 * @throws Exception
	 */
	public JSONObject getTask(String classify, String states, String assignIds,
			String starttime, String endtime, String addr, int pageSize,
			int pageNo) throws Exception {
		// Wraps the DataTable overload into {"total": n, "rows": [...]}, where total is the
		// unpaged match count and rows holds only the requested page.
		JSONObject objJson = new JSONObject();
		JSONArray objArray = new JSONArray();
		// One-element array used as an out parameter: the overload writes the count into slot 0,
		// which stays 0 if the count query returns no row.
		int[] totalCount = new int[1];
		DataTable t = getTask(classify, states, assignIds, starttime, endtime,
				addr, pageSize, pageNo, totalCount);
		for (int i = 0, l = t.getRows().size(); i < l; i++) {
			DataRow row = t.getRows().get(i);
			JSONObject objOne = new JSONObject();
			objOne.put("ID", row.getString("gid"));
			objOne.put("TASKNAME", row.getString("name"));
			objOne.put("TYPE", row.getString("type"));
			// The label helpers call equals on the value, so a null type or classify column makes
			// this throw a NullPointerException.
			objOne.put("TASKTYPE", getTaskType(row.getString("type")));
			objOne.put("CLASSIFY", row.getString("classify"));
			objOne.put("TASKCLASSIFY", getTaskClass(row.getString("classify")));
			objOne.put("STATE", row.getString("state"));
			objOne.put("TASKSTATE", getTaskState(row.getInt("state")));
			objOne.put("CREATOR", row.getInt("creator"));
			objOne.put("CREATETIME", row.getString("createtime"));
			objOne.put("ASSIGNER", row.getInt("assignid"));
			objOne.put("SCRUTINYSTATE", "");

			// JSONObject.put replaces the empty placeholder put just before; getTaskScruState
			// itself returns an empty string for states other than 4, 5, 6, 9 and 10.
			objOne.put("SCRUTINYSTATE", getTaskScruState(row.getInt("state")));
			objOne.put("DES", row.getString("des"));
			// EXTENT carries the "POLYGON ((x y,...))" text that the DataTable overload wrote back
			// into the geom column, not the raw database geometry.
			objOne.put("EXTENT", row.getString("geom"));
			objOne.put("XMIN", row.getString("xmin"));
			objOne.put("XMAX", row.getString("xmax"));
			objOne.put("YMIN", row.getString("ymin"));
			objOne.put("YMAX", row.getString("ymax"));
			objOne.put("SQLURL", row.getString("sqlurl"));

			objOne.put("STARTTIME", row.getString("starttime"));
			objOne.put("ENDTIME", row.getString("endtime"));
			objOne.put("ADDR", row.getString("addr"));
			objArray.put(objOne);
		}
		objJson.put("total", totalCount[0]);
		objJson.put("rows", objArray);
		return objJson;
	}

	/**
	 * 按分类、状态、分派人、创建时间和地址查询任务
	 * 
	 * @param classify
	 * @param states
	 * @param assignIds
	 * @param starttime
	 * @param endtime
	 * @param addr
	 * @param pageSize
	 * @param pageNo
	 * @param totalCount
	 *            返回总记录数
	 * @return
	 * @throws Exception
	 */
	public DataTable getTask(String classify, String states, String assignIds,
			String starttime, String endtime, String addr, int pageSize,
			int pageNo, int[] totalCount) throws Exception {
		// Builds one condition string shared by a count query and a data query, runs the data
		// query paged or unpaged, then replaces each geometry value with polygon text.
		String sql = "";
		IECityDb db = null;
		String tabname = "TASK";
		DataTable dtData = new DataTable();
		try {
			FeatureClass fc = (FeatureClass) workspace
					.getFeatureClass(tabname);
			// getShapeAsText returns the expression that reads the geometry column; it is aliased
			// to geom so the rewrite loop below can find it by name.
			String geomFld = fc.getShapeAsText("geom");
			String strField = "t1.gid,t1.name,t1.type,t1.classify,t1.state,t1.creator,t1.createtime,t1.assignid,t1.des,"
					+ geomFld
					+ " geom, " + rangeFields + ", t1.sqlurl,t1.starttime,t1.endtime,t1.addr";
			// "where 1=1" lets every optional filter below append " and ..." without tracking
			// whether it is the first condition.
			String strCondition = " from TASK t1 where 1=1";

			// Null, empty or "all" skips the classify filter; otherwise the value passes through
			// idList, so non-numeric text throws NumberFormatException before any SQL runs.
			if (classify != null && !"all".equals(classify)
					&& !"".equals(classify)) {
				strCondition += " and t1.classify=" + idList(classify);
			}
			// Only null or "all" skips this filter; an empty string reaches idList, where
			// Long.parseLong("") throws NumberFormatException.
			if (assignIds != null && !"all".equals(assignIds)) {
				strCondition += " and t1.assignid in (" + idList(assignIds) + ")";
			}
			if (states != null && !"all".equals(states)) {
				strCondition += " and t1.state in (" + idList(states) + ")";
			}
			// Both dates are required; the start gets " 00:00:00" and the end " 23:59:59" appended
			// before formatDatetimeValue turns them into literals, so start S and end E give
			// createtime >= S 00:00:00 and createtime < E 23:59:59.
			if (starttime != null && endtime != null && !starttime.equals("")
					&& !endtime.equals("")) {
				String sTM1 = " 00:00:00";
				String sTM2 = " 23:59:59";
				String time1 = workspace.getDb().formatDatetimeValue(
						sqlText(starttime) + sTM1);
				String time2 = workspace.getDb().formatDatetimeValue(
						sqlText(endtime) + sTM2);
				strCondition += " and t1.createtime>=" + time1
						+ " and t1.createtime<" + time2;
			}
			// The address is escaped by sqlText and compared exactly; "all" skips it, while an
			// empty string filters on addr=''.
			if (addr != null && !"all".equals(addr)) {
				strCondition += " and t1.addr='" + sqlText(addr) + "'";
			}
			// The count uses the same condition as the data query, so the total covers every match
			// regardless of paging.
			String sqlCount = "select count(*) " + strCondition;
			dtData = workspace.getDb().executeSql(sqlCount);
			if (dtData.getRows().size() > 0) {
				totalCount[0] = dtData.getRows().get(0).getInt(0);
			}
			sql = "select " + strField + strCondition
					+ " order by createtime desc";
			// pageSize and pageNo both 0 mean no paging; otherwise pageNo is zero-based here and
			// is passed as pageNo + 1, so pageNo 0 with pageSize 20 requests the first 20 rows.
			if (pageSize == 0 && pageNo == 0) {
				dtData = workspace.getDb().executeSql(sql);
			} else {
				dtData = workspace.getDb().executeSqlForPage(sql, pageNo + 1,
						pageSize);
			}
			db = workspace.getDb();
			fc.getGeometryReader();
			// Each geom value is decoded by the feature class and its points are joined in order
			// as "x y", so points (1,2) and (3,4) become "POLYGON ((1.0 2.0,3.0 4.0))".
			for (int i = 0, l = dtData.getRows().size(); i < l; i++) {
				Object objGeom = dtData.getRows().get(i).getObject("geom");
				List<Point> lstPoints = fc.getGeometryBySqlGeometry(objGeom).getPoints();
				String strPoint = "";
				for (int m = 0, n = lstPoints.size(); m < n; m++) {
					if (m > 0) {
						strPoint += ",";
					}
					strPoint += lstPoints.get(m).getX() + " "
							+ lstPoints.get(m).getY();
				}
				strPoint = "POLYGON ((" + strPoint + "))";
				dtData.getRows().get(i).setObject("geom", strPoint);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return dtData;
	}

	/**
	 * 获取指定用户创建或被分派的任务(JSON)
	 * 
	 * @param userid
	 * @param classify
	 * @param pageSize
	 * @param pageNo
	 * @return
	 * @throws Exception
	 */
	public JSONObject getTaskByUserid(int userid, String classify,
			int pageSize, int pageNo) throws Exception {
		// Same JSON shape as getTask, but CREATOR and ASSIGNER are read as strings, null DES and
		// SQLURL become empty strings, and there is no ADDR entry.
		JSONObject objJson = new JSONObject();
		JSONArray objArray = new JSONArray();
		int[] totalCount = new int[1];
		DataTable t = getTaskByUserid(userid, classify, pageSize, pageNo,
				totalCount);
		for (int i = 0, l = t.getRows().size(); i < l; i++) {
			DataRow row = t.getRows().get(i);
			JSONObject objOne = new JSONObject();
			objOne.put("ID", row.getString("gid"));
			objOne.put("TASKNAME", row.getString("name"));
			objOne.put("TYPE", row.getString("type"));
			objOne.put("TASKTYPE", getTaskType(row.getString("type")));
			objOne.put("CLASSIFY", row.getString("classify"));
			objOne.put("TASKCLASSIFY", getTaskClass(row.getString("classify")));
			objOne.put("STATE", row.getString("state"));
			objOne.put("TASKSTATE", getTaskState(row.getInt("state")));
			objOne.put("CREATOR", row.getString("creator"));
			objOne.put("CREATETIME", row.getString("createtime"));
			objOne.put("ASSIGNER", row.getString("assignid"));
			objOne.put("SCRUTINYSTATE", "");
			objOne.put("SCRUTINYSTATE", getTaskScruState(row.getInt("state")));
			// Null description is mapped to "" so the JSON always carries the key.
			if (row.getString("des") == null) {
				objOne.put("DES", "");
			} else {
				objOne.put("DES", row.getString("des"));
			}
			objOne.put("EXTENT", row.getString("geom"));
			objOne.put("XMIN", row.getString("xmin"));
			objOne.put("XMAX", row.getString("xmax"));
			objOne.put("YMIN", row.getString("ymin"));
			objOne.put("YMAX", row.getString("ymax"));
			if (row.getString("sqlurl") == null) {
				objOne.put("SQLURL", "");
			} else {
				objOne.put("SQLURL", row.getString("sqlurl"));
			}
			objOne.put("STARTTIME", row.getString("starttime"));
			objOne.put("ENDTIME", row.getString("endtime"));
			objArray.put(objOne);
		}
		objJson.put("total", totalCount[0]);
		objJson.put("rows", objArray);
		return objJson;
	}

	/**
	 * 获取指定用户创建或被分派的任务
	 * 
	 * @param userid
	 * @param classify
	 * @param pageSize
	 * @param pageNo
	 * @param totalCount
	 *            返回总记录数
	 * @return
	 * @throws Exception
	 */
	public DataTable getTaskByUserid(int userid, String classify, int pageSize,
			int pageNo, int[] totalCount) throws Exception {
		// Same count, page and polygon-text pipeline as getTask, with the filters reduced to a
		// user and a classify list.
		String sql = "";
		IECityDb db = null;
		String tabname = "TASK";
		DataTable dtData = new DataTable();
		try {
			FeatureClass fc = (FeatureClass) workspace
					.getFeatureClass(tabname);
			String geomFld = fc.getShapeAsText("geom");
			String strField = "t1.gid,t1.name,t1.type,t1.classify,t1.state,t1.creator,t1.createtime,t1.assignid,t1.des,"
					+ geomFld
					+ " geom, " + rangeFields + ", t1.sqlurl,t1.starttime,t1.endtime";
			String strCondition = " from TASK t1 where 1=1";
			// userid 0 disables the user filter; any other value matches tasks the user created or
			// was assigned.
			if (userid != 0) {
				strCondition += " and (t1.creator=" + userid + " or t1.assignid="
						+ userid + ")";
			}
			if (classify != null && !classify.equals("")
					&& !classify.equals("all")) {
				// Unlike getTask, classify here may hold several comma-separated ids and is
				// matched with "in".
				strCondition += " and t1.classify in (" + idList(classify) + ")";
			}
			String sqlCount = "select count(*) " + strCondition;
			dtData = workspace.getDb().executeSql(sqlCount);
			if (dtData.getRows().size() > 0) {
				totalCount[0] = dtData.getRows().get(0).getInt(0);
			}
			sql = "select " + strField + strCondition
					+ " order by createtime desc";
			if (pageSize == 0 && pageNo == 0) {
				dtData = workspace.getDb().executeSql(sql);
			} else {
				dtData = workspace.getDb().executeSqlForPage(sql, pageNo + 1,
						pageSize);
			}
			db = workspace.getDb();
			fc.getGeometryReader();
			for (int i = 0, l = dtData.getRows().size(); i < l; i++) {
				Object objGeom = dtData.getRows().get(i).getObject("geom");
				List<Point> lstPoints = fc.getGeometryBySqlGeometry(objGeom).getPoints();
				String strPoint = "";
				for (int m = 0, n = lstPoints.size(); m < n; m++) {
					if (m > 0) {
						strPoint += ",";
					}
					strPoint += lstPoints.get(m).getX() + " "
							+ lstPoints.get(m).getY();
				}
				strPoint = "POLYGON ((" + strPoint + "))";
				dtData.getRows().get(i).setObject("geom", strPoint);
			}
		} catch (Exception e) {
			// The exception is only printed: the method returns whatever dtData held when it
			// failed, which may be the empty table, the count result or the unrewritten page, and
			// totalCount may already be set.
			e.printStackTrace();
		}
		return dtData;
	}

	/**
	 * 获取所有的任务
	 * 
	 * @return
	 * @throws Exception
	 */
	public DataTable getAllTask(int pageSize, int pageNo, int[] totalCount)
			throws Exception {
		// Lists every task with no filter, through the same count, page and polygon-text steps as
		// getTask.
		String sql = "";
		IECityDb db = null;
		String tabname = "TASK";
		DataTable dtData = null;
		try {

			FeatureClass fc = (FeatureClass) workspace
					.getFeatureClass(tabname);
			String geomFld = fc.getShapeAsText("geom");
			String strField = "t1.gid,t1.name,t1.type,t1.classify,t1.state,t1.creator,t1.createtime,t1.assignid,t1.des,"
					+ geomFld
					+ " geom, " + rangeFields + ", t1.sqlurl,t1.starttime,t1.endtime";
			String strCondition = " from TASK t1";
			String sqlCount = "select count(*) " + strCondition;
			dtData = workspace.getDb().executeSql(sqlCount);
			if (dtData.getRows().size() > 0) {
				totalCount[0] = dtData.getRows().get(0).getInt(0);
			}
			sql = "select " + strField + strCondition
					+ " order by createtime desc";
			if (pageSize == 0 && pageNo == 0) {
				dtData = workspace.getDb().executeSql(sql);
			} else {
				dtData = workspace.getDb().executeSqlForPage(sql, pageNo + 1, pageSize);
			}
			db = workspace.getDb();
			fc.getGeometryReader();
			for (int i = 0, l = dtData.getRows().size(); i < l; i++) {
				Object objGeom = dtData.getRows().get(i).getObject("geom");
				List<Point> lstPoints = fc.getGeometryBySqlGeometry(objGeom).getPoints();
				String strPoint = "";
				for (int m = 0, n = lstPoints.size(); m < n; m++) {
					if (m > 0) {
						strPoint += ",";
					}
					strPoint += lstPoints.get(m).getX() + " "
							+ lstPoints.get(m).getY();
				}
				strPoint = "POLYGON ((" + strPoint + "))";
				dtData.getRows().get(i).setObject("geom", strPoint);
			}
		} catch (Exception e) {
		}
		return dtData;
	}

	/**
	 * 获取没有完成的任务的范围数据
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<String> getAllTaskExtent() throws Exception {
		// Returns the polygon text of every task whose state is below 8, the same limit insertTask
		// and updateTask use for their overlap check.
		List<String> lstTaskExtents = new ArrayList<String>();
		String sql = "";
		String tabname = "TASK";
		DataTable dtData = null;
		try {
			FeatureClass fc = (FeatureClass) workspace
					.getFeatureClass(tabname);
			String geomFld = fc.getShapeAsText("geom");
			// The query selects only geom, so after the rewrite column 0 of each row is the
			// polygon text that the second loop collects.
			sql = "select " + geomFld + " geom from TASK t where state < 8";
			dtData = workspace.getDb().executeSql(sql);
			for (int i = 0, l = dtData.getRows().size(); i < l; i++) {
				Object objGeom = dtData.getRows().get(i).getObject("geom");
				List<Point> lstPoints = fc.getGeometryBySqlGeometry(objGeom).getPoints();
				String strPoint = "";
				for (int m = 0, n = lstPoints.size(); m < n; m++) {
					if (m > 0) {
						strPoint += ",";
					}
					strPoint += lstPoints.get(m).getX() + " "
							+ lstPoints.get(m).getY();
				}
				strPoint = "POLYGON ((" + strPoint + "))";
				dtData.getRows().get(i).setObject("geom", strPoint);
			}
			final int rowCount = dtData.getRows().size();
			if (rowCount > 0) {
				for (int i = 0; i < rowCount; i++) {
					lstTaskExtents.add(dtData.getRows().get(i).getString(0));
				}
			}
		} catch (Exception e) {
		}
		return lstTaskExtents;
	}

	/**
	 * 新建任务
	 * 
	 * @param res
	 * @param creator
	 * @param taskName
	 * @param classfy
	 * @param geom
	 *            "x y,x y,..." 形式的范围坐标
	 * @param xmin
	 * @param xmax
	 * @param ymin
	 * @param ymax
	 * @param taskDes
	 * @param addr
	 * @param isCheck
	 *            是否检查与未完成任务的范围重叠
	 * @throws Exception
	 */
	public void insertTask(InsertRnt res, int creator, String taskName,
			int classfy, String geom, double xmin, double xmax, double ymin,
			double ymax, String taskDes, String addr, boolean isCheck)
			throws Exception {
		// Rejects a duplicate name, parses the extent into a one-ring polygon, optionally rejects
		// overlap with open tasks, then appends the TASK feature and a first TASKFLOW row with
		// state 0; the outcome is reported through res, not by exceptions.
		try {
			// Tasks in state 10 are left out of the name check, so their names can be taken again.
			String sqlCheckTaskName = "select count(1) from TASK where name = '"
					+ sqlText(taskName) + "' and state !=10";
			DataTable dt = workspace.getDb().executeSql(sqlCheckTaskName);
			// count(1) always yields one row, so get(0) is safe here.
			int n = dt.getRows().get(0).getInt(0);
			if (n > 0) {
				res.setIsSuccess(false);
				res.setMsg("此任务名称已存在,请更换!");
				return;
			}
			boolean resultInsert = true;
			if (geom == null || geom.length() == 0) {
				res.setIsSuccess(false);
				res.setMsg("请输入任务的范围数据!");
				return;
			} else {
				Polygon poly = new Polygon();
				List<Ring> listRings = new ArrayList<Ring>();
				poly.setRings(listRings);
				Ring ring = new Ring();
				List<Point> listPoints = new ArrayList<Point>();
				ring.setPointArray(listPoints);
				listRings.add(ring);
				// geom is "x y" pairs separated by commas: "0 0,0 5,5 5" gives three points. A
				// pair without a space throws ArrayIndexOutOfBoundsException, which ends in the
				// catch with its message in res. The ring is used as given; uploadDataNewTask
				// closes it by repeating the first point.
				String[] pointStrings = geom.split(",");
				for (int i = 0; i < pointStrings.length; i++) {
					String pointString = pointStrings[i];
					String[] xy = pointString.split(" ");
					Point point = new Point(Double.valueOf(xy[0]),
							Double.valueOf(xy[1]));
					listPoints.add(point);
				}
				// The candidate polygon is searched against features with state < 8; any hit makes
				// resultInsert false and no row is written.
				if (isCheck) {
					IFeatureClass fc = workspace.getFeatureClass("TASK");
					QueryFilter qf = new QueryFilter();
					qf.setGeometry(poly);
					qf.setWhere("state < 8");
					fc.search(qf);
					if (fc.getFeatureCount(qf) > 0) {
						resultInsert = false;
					}
				}
				if (resultInsert) {
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// One timestamp string is shared by createtime, starttime, endtime and the
					// flow record, so they are identical for a new task.
					String sysTime = df.format(new Date());
					IFeatureClass fc = workspace.getFeatureClass("TASK");
					Feature fe = fc.createFeature();
					fe.setValue("name", taskName);
					// New tasks are always stored with type 1, which getTaskType labels as an
					// assigned task, and with state 0.
					fe.setValue("type", 1);
					fe.setValue("classify", classfy);
					// rangePrefix turns these into exmin, exmax, eymin and eymax on PostgreSQL.
					fe.setValue(rangePrefix + "xmin", xmin);
					fe.setValue(rangePrefix + "xmax", xmax);
					fe.setValue(rangePrefix + "ymin", ymin);
					fe.setValue(rangePrefix + "ymax", ymax);
					fe.setValue("state", 0);
					fe.setValue("des", taskDes);
					fe.setValue("creator", creator);
					fe.setValue("createtime", sysTime);
					fe.setValue("starttime", sysTime);
					fe.setValue("endtime", sysTime);
					fe.setValue("addr", addr);
					fe.setGeometry(poly);
					// The gid returned by append links the flow record below and is returned to
					// the caller through res.setId.
					long gid = fc.append(fe);
					// 记录任务流程
					ITableClass tc = workspace.getTableClass("TASKFLOW");
					Record rd = tc.createRecord();
					rd.setValue("taskid", gid);
					rd.setValue("state", 0);
					rd.setValue("userid", creator);
					rd.setValue("createtime", sysTime);
					tc.append(rd);
					res.setId(String.valueOf(gid));
					res.setIsSuccess(true);
					res.setMsg("添加任务成功!");
				} else {
					res.setMsg("此修编任务范围与已经存在的范围有重叠，请更换!");
				}
			}
		} catch (Exception ex) {
			res.setIsSuccess(false);
			res.setMsg(ex.getMessage());
		}
	}

	/**
	 * 更新任务状态并记录任务流程
	 * 
	 * @param res
	 * @param state
	 * @param taskIDs
	 *            逗号分隔的任务编号
	 * @param des
	 * @throws Exception
	 */
	public void updateTaskState(Rnt res, int state, String taskIDs, String des)
			throws Exception {
		// Sets one state on a list of tasks, then appends a TASKFLOW row per id; for state 7 it
		// also moves the matching review records onto the new flow row.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sysTime = df.format(new Date());
		try {
			if (taskIDs != null && !taskIDs.equals("")) {
				// idList normalises the ids, so " 3, 7" becomes "3,7" and the split below yields
				// clean numbers; a non-numeric id throws before the update.
				taskIDs = idList(taskIDs);
				String sql = "update TASK set state=" + state + " where gid in("
						+ taskIDs + ")";
				// n counts updated rows; flow rows are written only if at least one task changed,
				// but then for every id in the list.
				int n = workspace.getDb().executeSqlNoQuery(sql);
				if (n > 0) {
					// 更新taskflow表数据
					String[] taskIDsBuff = taskIDs.split(",");
					for (int i = 0; i < taskIDsBuff.length; i++) {
						sql = "select assignid,creator from TASK where gid="
								+ taskIDsBuff[i];
						DataTable dt = workspace.getDb().executeSql(sql);
						// An id with no TASK row makes get(0) throw, which ends in the catch after
						// the state update has already run.
						int assignid = dt.getRows().get(0).getInt("assignid");
						int creator = dt.getRows().get(0).getInt("creator");
						ITableClass tc = workspace.getTableClass("TASKFLOW");
						Record rd = tc.createRecord();
						// The flow row records the task's current assignee and its creator as
						// userid, not the caller.
						rd.setValue("taskid", taskIDsBuff[i]);
						rd.setValue("state", state);
						rd.setValue("des", des);
						rd.setValue("assignid", assignid);
						rd.setValue("userid", creator);
						rd.setValue("createtime", sysTime);
						tc.append(rd);
						// 打回任务 将任务审核记录的flowid重新赋值
						if (state == 7) {
							sql = "select t1.* from TASKSCRUTINY t1,taskflow t2 where t1.flowid = t2.gid and t1.taskid = "
									+ taskIDsBuff[i] + " and t2.state=5";
							DataTable dtScru = workspace.getDb().executeSql(sql);
							String taskSrcIDs = "";
							int scrSize = dtScru.getRows().size();
							// Joins the review gids without a trailing comma: gids 11 and 12
							// become "11,12".
							for (int j = 0; j < scrSize; j++) {
								if (j == scrSize - 1) {
									taskSrcIDs += dtScru.getRows().get(j)
											.getInt("gid");
								} else {
									taskSrcIDs += dtScru.getRows().get(j)
											.getInt("gid") + ",";
								}
							}
							if (!taskSrcIDs.equals("")) {
								sql = "select gid from TASKFLOW where taskid="
										+ taskIDsBuff[i]
										+ " and state=7 order by gid desc";
								// Newest state-7 flow row by gid, which is the one appended in
								// this pass.
								int flowid = workspace.getDb()
										.executeSql(sql).getRows().get(0)
										.getInt(0);
								sql = "update TASKSCRUTINY set flowid=" + flowid
										+ "where gid in (" + taskSrcIDs + ")";
								workspace.getDb().executeSqlNoQuery(sql);
							}
						}
					}
					res.setIsSuccess(true);
					res.setMsg("修改任务状态成功！");
				} else {
					res.setIsSuccess(false);
					res.setMsg("修改任务状态失败！");
				}
			} else {
				res.setIsSuccess(false);
				res.setMsg("修改任务状态失败！");
			}
		} catch (Exception e) {
			res.setIsSuccess(false);
			res.setMsg(e.getMessage());
		}
	}

	/**
	 * 更新任务的信息 名称，范围，描述 等
	 * 
	 * @param res
	 * @param id
	 * @param taskName
	 * @param classfy
	 * @param geom
	 * @param taskDes
	 * @throws Exception
	 */
	public void updateTask(Rnt res, int id, String taskName, int classfy,
			String geom, String taskDes) throws Exception {
		// The extent is parsed before the try, so malformed geom text throws out of the method
		// instead of being reported through res.
		if (geom == null || geom.length() == 0) {
			res.setIsSuccess(false);
			res.setMsg("请输入任务的范围数据!");
			return;
		} else {
			Polygon poly = new Polygon();
			List<Ring> listRings = new ArrayList<Ring>();
			poly.setRings(listRings);
			Ring ring = new Ring();
			List<Point> listPoints = new ArrayList<Point>();
			ring.setPointArray(listPoints);
			listRings.add(ring);
			String[] pointStrings = geom.split(",");
			for (int i = 0; i < pointStrings.length; i++) {
				String pointString = pointStrings[i];
				String[] xy = pointString.split(" ");
				Point point = new Point(Double.valueOf(xy[0]),
						Double.valueOf(xy[1]));
				listPoints.add(point);
			}
			try {
				// "select 1" returns a row holding 1 when the task exists; with no row n stays 0
				// and the update is refused.
				String sql = "select 1 from TASK where gid = " + id;
				DataTable subdtData = workspace.getDb().executeSql(sql);
				int n = 0;
				if (subdtData.getRows().size() > 0) {
					n = subdtData.getRows().get(0).getInt(0);
				}
				if (n == 0) {
					res.setIsSuccess(false);
					res.setMsg("此任务不存在,更新任务失败！");
					return;
				}
				IFeatureClass fc = workspace.getFeatureClass("TASK");
				QueryFilter qf = new QueryFilter();
				qf.setGeometry(poly);
				// The overlap check excludes the task itself and only counts tasks with state < 8.
				qf.setWhere("gid <> " + id + " and state < 8");
				fc.search(qf);
				if (fc.getFeatureCount(qf) == 0) {
					// Only name, classify, des and the geometry are written; type, state and the
					// stored range columns keep their values.
					Feature fe = fc.getFeature(id, true);
					fe.setValue("name", taskName);
					fe.setValue("classify", classfy);
					fe.setValue("des", taskDes);
					fe.setGeometry(poly);
					fc.update(id, fe);
					res.setIsSuccess(true);
					res.setMsg("更新任务成功！");
				} else {
					res.setMsg("此任务范围与已存在的任务范围重叠，请更换！");
				}
			} catch (Exception e) {
				res.setIsSuccess(false);
				res.setMsg(e.getMessage());
			}
		}
	}

	/**
	 * 获取任务流程(状态变更)信息(JSON)
	 * 
	 * @param taskid
	 * @return
	 * @throws Exception
	 */
	public JSONObject getTaskFlowJsonData(int taskid) throws Exception {
		// total is simply the number of flow rows, since getTaskFlow does not page.
		JSONObject objJson = new JSONObject();
		JSONArray objArray = new JSONArray();
		DataTable t = getTaskFlow(taskid);
		int l = t.getRows().size();
		for (int i = 0; i < l; i++) {
			DataRow row = t.getRows().get(i);
			JSONObject objOne = new JSONObject();
			objOne.put("ID", row.getString("gid"));
			objOne.put("TASKID", row.getString("taskid"));
			objOne.put("TASKNAME", row.getString("name"));
			objOne.put("STATE", row.getString("state"));
			objOne.put("TASKSTATE", getTaskState(row.getInt("state")));
			objOne.put("DES", row.getString("des"));
			objOne.put("CREATOR", row.getInt("userman"));
			objOne.put("CREATETIME", row.getString("createtime"));
			objOne.put("ASSIGNER", row.getInt("assigner"));
			objArray.put(objOne);
		}
		objJson.put("total", l);
		objJson.put("rows", objArray);
		return objJson;
	}

	/**
	 * 获取任务流程(状态变更)信息
	 * 
	 * @param taskid
	 * @return
	 * @throws Exception
	 */
	public DataTable getTaskFlow(int taskid) throws Exception {
		// Flow rows for one task joined with TASK for its name, oldest first.
		String sql = "";
		DataTable dtData = null;
		try {
			// userman and assigner duplicate userid and assignid under the names the JSON mapping
			// reads.
			sql = "select t1.gid, t1.taskid,t4.name,t1.state,t1.des,t1.userid,t1.userid as userman,t1.createtime,t1.assignid,t1.assignid as assigner from TASKFLOW t1  INNER JOIN TASK t4 on t1.taskid=t4.gid where t1.taskid="
					+ taskid + " order by t1.createtime";
			dtData = workspace.getDb().executeSql(sql);
		} catch (Exception e) {
		}
		return dtData;
	}

	/**
	 * 获取任务流程中指定状态的信息(JSON)
	 * 
	 * @param taskid
	 * @param state
	 * @return
	 * @throws Exception
	 */
	public JSONObject getTaskFlowJsonDataByState(int taskid, int state)
			throws Exception {
		// Same mapping as getTaskFlowJsonData, except that a null or empty des becomes "".
		JSONObject objJson = new JSONObject();
		JSONArray objArray = new JSONArray();
		DataTable t = getTaskFlowByState(taskid, state);
		int l = t.getRows().size();
		for (int i = 0; i < l; i++) {
			DataRow row = t.getRows().get(i);
			JSONObject objOne = new JSONObject();
			objOne.put("ID", row.getString("gid"));
			objOne.put("TASKID", row.getString("taskid"));
			objOne.put("TASKNAME", row.getString("name"));
			objOne.put("STATE", row.getString("state"));
			objOne.put("TASKSTATE", getTaskState(row.getInt("state")));
			if (row.getString("des") == null || row.getString("des").equals("")) {
				objOne.put("DES", "");
			} else {
				objOne.put("DES", row.getString("des"));
			}
			objOne.put("CREATOR", row.getInt("userman"));
			objOne.put("CREATETIME", row.getString("createtime"));
			objOne.put("ASSIGNER", row.getInt("assigner"));
			objArray.put(objOne);
		}
		objJson.put("total", l);
		objJson.put("rows", objArray);
		return objJson;
	}

	/**
	 * 获取任务流程中指定状态的信息
	 * 
	 * @param taskid
	 * @param state
	 * @return
	 * @throws Exception
	 */
	public DataTable getTaskFlowByState(int taskid, int state) throws Exception {
		String sql = "";
		DataTable dtData = null;
		try {
			// Unlike getTaskFlow, only rows with the given state are returned, newest first.
			sql = "select t1.gid, t1.taskid,t4.name,t1.state,t1.des,t1.userid,t1.userid as userman,t1.createtime,t1.assignid,t1.assignid as assigner from TASKFLOW t1  INNER JOIN TASK t4 on t1.taskid=t4.gid where t1.taskid="
					+ taskid
					+ " and t1.state="
					+ state
					+ " order by t1.createtime desc";
			dtData = workspace.getDb().executeSql(sql);
		} catch (Exception e) {

		}
		return dtData;
	}

	/**
	 * 添加任务流程记录
	 * 
	 * @param res
	 * @param taskid
	 * @param state
	 * @param des
	 * @param assignid
	 * @param userid
	 * @throws Exception
	 */
	public void insertRevisionTaskFlow(Rnt res, int taskid, int state,
			String des, int assignid, int userid) throws Exception {
		// Appends one TASKFLOW row without touching TASK.state; keeping the two in step is left to
		// the caller.
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String sysTime = df.format(new Date());
			ITableClass tc = workspace.getTableClass("TASKFLOW");
			Record rd = tc.createRecord();
			rd.setValue("taskid", taskid);
			rd.setValue("state", state);
			rd.setValue("des", des);
			rd.setValue("assignid", assignid);
			rd.setValue("userid", userid);
			rd.setValue("createtime", sysTime);
			tc.append(rd);
			res.setIsSuccess(true);
			res.setMsg("添加任务流程记录成功！");
		} catch (Exception e) {
			res.setIsSuccess(false);
			res.setMsg(e.getMessage());
		}
	}

	/**
	 * 派分修编任务
	 * 
	 * @param res
	 * @param taskids
	 * @param assignid
	 * @throws Exception
	 */
	public void dispatchTask(Rnt res, String taskids, int assignid)
			throws Exception {
		// Sets assignid and state 1 on every listed task in one update, then appends a state-1
		// flow row per id that still has a TASK row; ids with no row are skipped.
		try {
			if (taskids != null && !taskids.equals("")) {
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String sysTime = df.format(new Date());
				ITableClass tc = workspace.getTableClass("TASKFLOW");
				// Normalised and validated by idList before being spliced into the update and
				// split again below.
				taskids = idList(taskids);
				String sql = "update TASK set assignid=" + assignid
						+ ",state=1 where gid in(" + taskids + ")";
				workspace.getDb().executeSqlNoQuery(sql);
				String[] taskidsBuff = taskids.split(",");
				for (int i = 0; i < taskidsBuff.length; i++) {
					sql = "select gid,creator from TASK where gid="
							+ taskidsBuff[i];
					DataTable dt = workspace.getDb().executeSql(sql);
					if (dt != null && dt.getRows().size() > 0) {
						int gid = dt.getRows().get(0).getInt("gid");
						int creator = dt.getRows().get(0).getInt("creator");
						Record rd = tc.createRecord();
						rd.setValue("taskid", gid);
						rd.setValue("state", 1);
						rd.setValue("assignid", assignid);
						rd.setValue("userid", creator);
						rd.setValue("createtime", sysTime);
						tc.append(rd);
					}
				}
				// Success is reported whether or not the update matched any task.
				res.setIsSuccess(true);
				res.setMsg("分派修编任务成功");
			} else {
				res.setIsSuccess(false);
				res.setMsg("没有带分派任务，分派任务失败！");
			}
		} catch (Exception e) {
			res.setIsSuccess(false);
			res.setMsg(e.getMessage());
		}
	}

	/**
	 * 上传数据(sqlite)
	 * 
	 * @param res
	 * @param taskid
	 * @param at
	 *            附件列表，取名为 dbdata 的附件
	 * @param path
	 * @throws Exception
	 */
	public void uploadData(Rnt res, int taskid, List<Attachment> at,
			String path) throws Exception {
		// Saves the "dbdata" attachment as a new SQLite file, accepts it only if its task table
		// holds exactly one row whose taskname equals the task id, then records the path and sets
		// state 4.
		DataTable dtData = new DataTable();
		try {

			String tempTaskid = String.valueOf(taskid);
			// Files go to a "task" folder under path, joined with backslashes, and are named
			// data-<milliseconds>.db, so each upload gets a new file.
			String taskPath = path + "\\task";
			File dir = new File(taskPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String filename = taskPath + "\\"
					+ "data-"
					+ Calendar.getInstance().getTimeInMillis() + ".db";
			if (taskid > 0) {
				if (filename != null && !filename.equals("")) {
					Attachment dbdata = null;
					// The last attachment whose content-disposition name is "dbdata" (case
					// ignored) wins; none at all throws and ends as a res failure.
					for (Attachment attachment : at) {
						if (attachment.getContentDisposition().getParameter("name")
								.equalsIgnoreCase("dbdata")) {
							dbdata = attachment;
						}
					}
					if (dbdata == null) {
						throw new EcityException("attachment is null");
					}
					File file = new File(filename);
					FileOutputStream fos = new FileOutputStream(file);
					dbdata.getDataHandler().writeTo(fos);
					fos.close();

					// The uploaded file is opened as SQLite only to read task.taskname, and the
					// connection is closed before the result is checked.
					IECityDb sesdb = EcityDbFactory.createDb("sqlite", filename, "", "", 1, 2);
					try {
						dtData = sesdb.executeSql("select taskname from task");
					} finally {
						sesdb.close();
					}
					if (dtData.getRows().size() == 1) {
						String sessionTaskid = dtData.getRows().get(0)
								.getString(0);
						// The SQLite task name must equal the id as text: taskid 42 needs taskname
						// "42". On mismatch the saved file stays on disk but is not linked.
						if (sessionTaskid.equals(tempTaskid)) {
							res.setIsSuccess(true);
							res.setMsg("上传数据成功");
						} else {
							res.setIsSuccess(false);
							res.setMsg("上传数据的任务名称与当前任务名称不匹配");
						}
					} else {
						res.setIsSuccess(false);
						res.setMsg("上传数据的任务名称为空");
					}
					// On success, sqlurl points at the new file and updateTaskState moves the task
					// to state 4, overwriting res with its own result and message.
					if (res.isIsSuccess()) {
						String sql;
						sql = "update TASK set sqlurl='" + sqlText(filename)
								+ "' where gid in(" + taskid + ")";
						workspace.getDb().executeSqlNoQuery(sql);
						updateTaskState(res, 4, String.valueOf(taskid),"");
						
					}					
				} else {
					res.setIsSuccess(false);
					res.setMsg("上传数据失败！");
				}
			} else {
				res.setIsSuccess(false);
				res.setMsg("上传数据失败！");
			}
		} catch (Exception e) {
			res.setIsSuccess(false);
			res.setMsg(e.getMessage());
		}
	}

	
	
	/**
	 * 新建任务并上传数据
	 * 
	 * @param res
	 * @param name
	 * @param des
	 * @param addr
	 * @param userId
	 * @param range
	 *            xmin,ymin,xmax,ymax
	 * @param classail
	 * @param at
	 * @param path
	 * @throws Exception
	 */
	public void uploadDataNewTask(Rnt res, String name,String des,String addr, int userId,
			String range,int classail,List<Attachment> at,
			String path) throws Exception {
		// Saves the uploaded SQLite file, then either reuses the task named in its task table or,
		// if that name is no existing TASK gid, creates a task from name, range and classail;
		// either way sqlurl is set and the task moves to state 4.
		int taskid = 0;
		boolean isExists = false;
		try {
			String fileNamePrefix = "data-";
			if (userId > 0) {

				String taskPath = path + "\\task";
				File dir = new File(taskPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				String filename = taskPath + "\\"
						+ fileNamePrefix
						+ Calendar.getInstance().getTimeInMillis() + ".db";

				if (filename != null && !filename.equals("")) {
					Attachment sqliteData = null;
					for (Attachment attachment : at) {
						if (attachment.getContentDisposition().getParameter("name")
								.equalsIgnoreCase("dbdata")) {
							sqliteData = attachment;
						}
					}
					if (sqliteData == null) {
						throw new EcityException("attachment is null");
					}
					File data = new File(filename);
					FileOutputStream fos = new FileOutputStream(data);
					sqliteData.getDataHandler().writeTo(fos);
					fos.close();

					IECityDb db = workspace.getDb();
					IECityDb sqliteDb = EcityDbFactory.createDb("sqlite", filename, "", "", 1, 2);
					DataTable dtData = sqliteDb.executeSql("select taskname from task");
					// An empty task table in the file makes get(0) throw, which the outer catch
					// reports through res.
					String sessionTaskid = dtData.getRows().get(0)
							.getString(0);
					try {
						// A taskname that is not an integer throws NumberFormatException here,
						// which the generic catch treats as "no such task" so a new task is
						// created.
						DataTable scrdtData = db.executeSql("select gid,state from TASK where gid="+Integer.valueOf(sessionTaskid));
						if(scrdtData.getRows().size() > 0){
							isExists = true;
							taskid = Integer.valueOf(sessionTaskid);
							int state = scrdtData.getRows().get(0).getInt("state");
							// States 6 and above refuse further uploads; the EcityException is
							// rethrown so its message reaches res.
							if(state >= 6){
								throw new EcityException("该任务已经通过审核,不能再上传数据!");
							}
						}
					} catch (EcityException e) {
						throw e;
					} catch (Exception e) {
						isExists = false;
					}
					if(!isExists){
						// Task creation, dispatch and the first state change run inside a
						// transaction on the workspace database and are rolled back together if
						// any step throws.
						db.beginTransaction();						
						try {
							InsertRnt insertRnt = new InsertRnt();
							// range is "xmin,ymin,xmax,ymax"; fewer than four parts throws and a
							// non-number throws NumberFormatException, both rolled back.
							String[] rangeArray = range.split(",");
							if(rangeArray.length < 4){
								throw new EcityException("范围参数格式为:xmin,ymin,xmax,ymax");
							}
							double xmin = Double.valueOf(rangeArray[0]);
							double ymin = Double.valueOf(rangeArray[1]);
							double xmax = Double.valueOf(rangeArray[2]);
							double ymax = Double.valueOf(rangeArray[3]);
							// Builds a closed rectangle: range "0,0,10,5" gives "0.0 0.0,0.0
							// 5.0,10.0 5.0,10.0 0.0,0.0 0.0".
							String geom = xmin+" "+ymin+"," + xmin+" "+ymax +"," + xmax+" "+ymax  +"," + xmax+" "+ymin+"," + xmin+" "+ymin;
							boolean isCheck = false;
							// Overlap checking is off for tasks created from uploads; insertTask
							// reports through insertRnt, so its failure is turned into an
							// exception here.
							insertTask(insertRnt, userId, name,classail, geom, xmin, xmax, ymin, ymax, des, addr, isCheck);
							if(insertRnt.isIsSuccess()){
								taskid = Integer.valueOf(insertRnt.getId());
								//新建完成后，自动派发给本人
								Rnt rnt = new Rnt();
								// The new task is assigned to the uploader (state 1) and then set
								// to state 2; results in rnt are not checked.
								dispatchTask(rnt, String.valueOf(taskid), userId);
								updateTaskState(rnt, 2, String.valueOf(taskid), "");
							}else{
								throw new EcityException("生成新任务失败:"+insertRnt.getMsg());
							}
							db.commitTransaction();

							//更新sessiondb中的任务名称为新增后的taskid
							String taskid_ = String.valueOf(taskid);
							String sql = "update task set taskname = '"+taskid_+"'";
							// After commit the SQLite file is updated so its taskname holds the
							// new gid, which uploadData expects on later uploads of the same file.
							sqliteDb.executeSqlNoQuery(sql);
						} catch (Exception e) {
							db.rollbackTransaction();
							throw e;
						}


					}
					res.setIsSuccess(true);
					if (res.isIsSuccess()) {
						String sql;
						sql = "update TASK set sqlurl='" + sqlText(filename)
								+ "' where gid in(" + taskid + ")";
						workspace.getDb().executeSqlNoQuery(sql);
						// Moves the task to state 4; a failure is turned into an exception so the
						// outer catch reports it.
						updateTaskState(res, 4, String.valueOf(taskid),"");
						if(!res.isIsSuccess()){
							throw new EcityException("更新任务状态为已提交时失败!"+res.getMsg());
						}
					}					
					res.setMsg("上传数据成功");
					res.setTaskId(taskid);
				} else {
					res.setIsSuccess(false);
					res.setMsg("上传数据失败！");
				}

			} else {
				throw new EcityException("请传入用户信息");
			}
		} catch (Exception e) {
			res.setIsSuccess(false);
			res.setMsg(e.getMessage());
		}
	}
	/**
	 * 上传数据(sqlite)
	 * 
	 * @param res
	 * @param taskid
	 * @param dbdata
	 * @param path
	 * @throws Exception
	 */
	public void uploadData1(Rnt res, int taskid, byte[] dbdata, String path)
			throws Exception {
		// Same checks as uploadData, but the data arrives as a byte array and the SQLite taskname
		// must equal the TASK name, not the gid.
		DataTable dtData = new DataTable();
		try {
			String sql = "select name from TASK where gid=" + taskid;
			dtData = workspace.getDb().executeSql(sql);
			if (dtData.getRows().size() == 1) {
				String tempTaskid = dtData.getRows().get(0).getString(0);
				String taskPath = path + "\\task";
				File dir = new File(taskPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The task name with slashes replaced by underscores starts the file name: name
				// "a/b" gives "a_b-<milliseconds>.db".
				String filename = taskPath
						+ "\\"
						+ dtData.getRows().get(0).getString(0).replace("\\", "_").replace("/", "_")
						+ "-"
						+ Calendar.getInstance().getTimeInMillis() + ".db";

				File file = new File(filename);
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(dbdata);
				fos.close();

				IECityDb sesdb = EcityDbFactory.createDb("sqlite", filename, "", "", 1, 2);
				dtData = sesdb.executeSql("select taskname from task");
				if (dtData.getRows().size() == 1) {
					String sessionTaskid = dtData.getRows().get(0).getString(0);
					if (sessionTaskid.equals(tempTaskid)) {
						res.setIsSuccess(true);
						res.setMsg("上传数据成功");
					} else {
						res.setIsSuccess(false);
						res.setMsg("上传数据的任务名称与当前任务名称不匹配");
					}
				} else {
					res.setIsSuccess(false);
					res.setMsg("上传数据的任务名称为空");
				}
				if (res.isIsSuccess()) {
					sql = "update TASK set sqlurl='" + sqlText(filename)
							+ "' where gid in(" + taskid + ")";
					workspace.getDb().executeSqlNoQuery(sql);
					updateTaskState(res, 4, String.valueOf(taskid),"");
				}
			} else {
				res.setIsSuccess(false);
				res.setMsg("此任务不存在,上传数据失败！");
			}
		} catch (Exception e) {
			res.setIsSuccess(false);
			res.setMsg(e.getMessage());
		}
	}

	/**
	 * 获取所有的分派人
	 * 
	 * @return
	 * @throws Exception
	 */
	public DataTable getAllAssigner() throws Exception {
		String sql = "";
		DataTable dtData = null;
		try {
			// Distinct assignee ids across all tasks; a failure is swallowed and returns null.
			sql = "select distinct(t1.assignid) from TASK t1";
			dtData = workspace.getDb().executeSql(sql);
		} catch (Exception e) {
		}
		return dtData;
	}



	/**
	 * Opens the task's SQLite file and, for each metainfo layer, lists the devices that have rows
	 * in that layer's _lin or _nod table, with their field names from _mt_fld.
	 */
	public JSONArray getNetDevInfo(int taskid) throws Exception {
		JSONArray jsonArray = new JSONArray();
		try {
			String sql = "select sqlurl from TASK where gid="
					+ taskid;
			// A task id with no TASK row makes get(0) throw; the catch swallows it and an empty
			// array is returned.
			String dbname = workspace.getDb().executeSql(sql).getRows().get(0)
					.getString(0);
			if(dbname != null){
					if (dbname.length() > 0) {
					IECityDb sqliteDb = EcityDbFactory.createDb("sqlite", dbname, "", "", 1, 2);
					sql = "select layername,describe,code from metainfo ";
					DataTable layerTimeTable = sqliteDb.executeSql(sql);
					for (int i = 0, k = layerTimeTable.getRows().size(); i < k; i++) {
						JSONArray devArray = new JSONArray();
						String netTable = layerTimeTable.getRows().get(i).getString(0);
						String netName = layerTimeTable.getRows().get(i)
								.getString(1);
						String netCode = layerTimeTable.getRows().get(i)
								.getString(2);
						// Each layer name is the prefix of four tables: _mt for devices, _mt_fld
						// for their fields, _lin for line rows and _nod for node rows.
						String mtTable = netTable + "_mt";
						String mtfldTable = netTable + "_mt_fld";
						
						String linTable = netTable + "_lin";
						String nodTable = netTable + "_nod";
						String dnoList = "";
						DataTable linTable_dtData = sqliteDb
						.executeSql("select distinct(dno) from "
								+ linTable);
						// dno values from lines and nodes are appended with trailing commas; a dno
						// in both tables appears twice, which the "in" list tolerates.
						for (int l = 0, m = linTable_dtData.getRows().size(); l < m; l++) {
							int dno3 = linTable_dtData.getRows().get(l).getInt(0);
							dnoList += dno3 + ",";
						}
						DataTable nodTable_dtData = sqliteDb
						.executeSql("select distinct(dno) from "
								+ nodTable);
						for (int l = 0, m = nodTable_dtData.getRows().size(); l < m; l++) {
							int dno3 = nodTable_dtData.getRows().get(l).getInt(0);
							dnoList += dno3 + ",";
						}
						
						
					    // Reference comparison: dnoList is still the "" literal only when no rows
					    // were found, and += produces a new string otherwise, so layers without
					    // rows are skipped.
					    if("" != dnoList){
						// Drops the trailing comma: "3,5,3," becomes "3,5,3".
						dnoList = dnoList.substring(0, dnoList.length()-1);
					
							DataTable mt_dtData = sqliteDb
									.executeSql("select dno,dname,geo_type from "
											+ mtTable + " where dno in("+dnoList+")");
							for (int j = 0, l = mt_dtData.getRows().size(); j < l; j++) {
								int dno = mt_dtData.getRows().get(j).getInt(0);
								String devName = mt_dtData.getRows().get(j).getString(1);
								int type = mt_dtData.getRows().get(j).getInt(2);
								DataTable mtfld_dtData = sqliteDb.executeSql("select name from "
										+ mtfldTable + " where dno=" + dno);
								String fldnames = "";
								// Field names are joined without a trailing comma, e.g. "a,b,c"; a
								// device with no field rows gets "".
								for (int m = 0, n = mtfld_dtData.getRows().size(); m < n; m++) {
									if (m == n - 1) {
										fldnames += mtfld_dtData.getRows().get(m).getString(0);
									} else {
										fldnames += mtfld_dtData.getRows().get(m).getString(0)
												+ ",";
									}
								}
								JSONObject devObj = new JSONObject();
								devObj.put("dno", dno);
								devObj.put("dname", devName);
								devObj.put("geo_type", type);
								devObj.put("fldnames", fldnames);
								devArray.put(devObj);
							}
							JSONObject netObj = new JSONObject();
							netObj.put("layername", netTable);
							netObj.put("describe", netName);
							netObj.put("code", netCode);
							netObj.put("device", devArray);
							jsonArray.put(netObj);
					    }	 
						
					}
				}
					
			}
		} catch (Exception e) {
			e.getMessage();
		}
		return jsonArray;
	}
	/**
	 * 获取终端所有修编数据
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<DataTable> getNetData(int taskid) throws Exception {
		// For each layer and device in the task's SQLite file, collects rows tagged by editflag (0
		// original, 1 added, 2 deleted, 3 changed, as getOperType names them) with their geometry
		// as "x y" text, one DataTable per device.
		List<DataTable> listTables = new ArrayList<DataTable>();
		try {
			String sql = "select sqlurl from TASK where gid="
					+ taskid;
			String dbname = workspace.getDb().executeSql(sql).getRows().get(0)
					.getString(0);
			if(dbname != null){
					if (dbname.length() > 0) {
					IECityDb sqliteDb = EcityDbFactory.createDb("sqlite", dbname, "", "", 1, 2);
					sql = "select layername from metainfo ";
					DataTable layerTimeTable = sqliteDb.executeSql(sql);
					for (int i = 0, k = layerTimeTable.getRows().size(); i < k; i++) {
						String netTable = layerTimeTable.getRows().get(i).getString(0);
						String linTable = netTable + "_lin";
						String nodTable = netTable + "_nod";
						String mtTable = netTable + "_mt";
						String mtfldTable = netTable + "_mt_fld";
						String upLogTable = netTable + "_updatelog";
						DataTable mt_dtData = sqliteDb
								.executeSql("select dno,dname,geo_type from "
										+ mtTable);
						for (int j = 0, l = mt_dtData.getRows().size(); j < l; j++) {
							int dno = mt_dtData.getRows().get(j)
									.getInt("dno");
							String dname = mt_dtData.getRows().get(j).getString(
									"dname");
							int geo_type = mt_dtData.getRows().get(j).getInt(
									"geo_type");
							DataTable mtfld_dtData = sqliteDb.executeSql("select name from "
									+ mtfldTable + " where dno=" + dno);
							String fldnames = "";
							for (int m = 0, n = mtfld_dtData.getRows().size(); m < n; m++) {
								if (m == n - 1) {
									fldnames += mtfld_dtData.getRows().get(m).getString(0);
								} else {
									fldnames += mtfld_dtData.getRows().get(m).getString(0)
											+ ",";
								}
							}
							// Reference comparison: fldnames is still the "" literal only when
							// _mt_fld had no rows for the device, so "*" is selected then.
							if (fldnames == "") {
								fldnames = "*";
							} else {
								// geo_type 0 marks a line device read from _lin with a geom blob;
								// any other value marks a node device read from _nod with x and y
								// columns.
								if (geo_type == 0) {
									fldnames = "gid,geom,delflag,ogid,'' geomStr, 0 editflag,"
											+ fldnames;
								} else {
									fldnames = "gid,x,y,delflag,ogid,'' geomStr, 0 editflag,"
											+ fldnames;
								}
							}

							String geoTabName;
							if (geo_type == 0) {
								geoTabName = linTable;
							} else {
								geoTabName = nodTable;
							}
							// 不在更新日志中的记录
							sql = "select " + fldnames + " from "
									+ geoTabName
									+ " where gid not in(select t3.gid from "
									+ upLogTable + " t1," + geoTabName
									+ " t3 where t1.gid=t3.gid and t1.dno=t3.dno and t3.dno="+dno+") and dno="
									+ dno;
							//新增
							DataTable dtData = new DataTable();
							// ogid < 0 with delflag 0 marks rows added on the client; their
							// editflag becomes 1.
							String sqlAdd = sql + " and ogid < 0 and delflag == 0";
							System.out.print("增加: "+sqlAdd);
							dtData = sqliteDb.executeSql(sqlAdd);
							for (int k1 = 0, l1 = dtData.getRows().size(); k1 < l1; k1++) {
								String geo = "";
								if (geo_type == 0) {
									byte[] geo_buf = dtData.getRows().get(k1)
											.getBytes("geom");
									// Line geometry is decoded from the little-endian double blob
									// into "x y,x y" text.
									geo = blobToDoubleString(geo_buf);
								} else {
									String x = dtData.getRows().get(k1)
											.getString("x");
									String y = dtData.getRows().get(k1)
											.getString("y");
									geo = x + " " + y;
								}
								DataRow dr = dtData.getRows().get(k1);
								dr.setString("geomStr", geo);
								dr.setInt("editflag", 1);
							}
							//删除
							String sqlDel = sql + " and ogid > 0 and delflag == 1";
							System.out.print("删除: "+sqlDel);
							DataTable dtData2 = sqliteDb.executeSql(sqlDel);
							for (int k2 = 0,l2 = dtData2.getRows().size(); k2 < l2; k2++) {
								String geo = "";

								if (geo_type == 0) {
									byte[] geo_buf = dtData2.getRows().get(k2).getBytes("geom");
									geo = blobToDoubleString(geo_buf);
								} else {
									String x = dtData2.getRows().get(k2).getString("x");
									String y = dtData2.getRows().get(k2).getString("y");
									geo = x + " " + y;
								}
								DataRow dr = dtData2.getRows().get(k2);
								dr.setString("geomStr", geo);
								dr.setInt("editflag", 2);
							}
							//原始
							String sqlOrg = sql + " and ogid > 0 and delflag == 0";
							System.out.print("原始: "+sqlOrg);
							DataTable dtData3 = sqliteDb.executeSql(sqlOrg);
							for (int k2 = 0,l2 = dtData3.getRows().size(); k2 < l2; k2++) {
								String geo = "";

								if (geo_type == 0) {
									byte[] geo_buf = dtData3.getRows().get(k2).getBytes("geom");
									geo = blobToDoubleString(geo_buf);
								} else {
									String x = dtData3.getRows().get(k2).getString("x");
									String y = dtData3.getRows().get(k2).getString("y");
									geo = x + " " + y;
								}
								DataRow dr = dtData3.getRows().get(k2);
								dr.setString("geomStr", geo);
								dr.setInt("editflag", 0);
							}



							// Rows that do have update-log entries; their geometry text comes from
							// the log JSON below and they are flagged 3.
							String sql1 = "select " + fldnames
									+ " from " + geoTabName
									+ " where gid in(select t3.gid from " + upLogTable
									+ " t1," + geoTabName
									+ " t3 where t1.gid=t3.gid and t1.dno=t3.dno and t1.dno="
									+ dno + ") and dno=" + dno;
							DataTable tempGeoTable = null;
							tempGeoTable = sqliteDb
									.executeSql(sql1);

							// 修改后的几何json需要再查询一下
							sql = "select t1.gid,t1.newgeo,t1.oldgeo from "
									+ upLogTable + " t1,"
									+ geoTabName
									+ " t3 where t1.gid=t3.gid and t1.dno="
									+ dno;
							System.out.print("更新: "+sql);
							DataTable dtData4 = sqliteDb.executeSql(sql);
							for (int k2 = 0,l2 = dtData4.getRows().size(); k2 < l2; k2++) {
								String geo = "";
								String geoJSON = dtData4.getRows().get(k2)
										.getString("newgeo");
								if (geoJSON == null) {
									geoJSON = "";
								}
								// An empty or null newgeo falls back to oldgeo, so each log entry
								// yields some geometry JSON.
								if (geoJSON.length() == 0) {
									geoJSON = dtData4.getRows().get(k2).getString("oldgeo");
								}
								JSONObject geoObj = new JSONObject(geoJSON);
								if (geo_type == 0) {
									String paths = "";
									// Lines read the first path of "paths":
									// {"paths":[[[1,2],[3,4]]]} gives "1.0 2.0,3.0 4.0". Nodes
									// read top-level x and y.
									JSONArray pathsArray = geoObj.getJSONArray("paths").getJSONArray(0);
									for (int p = 0; p < pathsArray.length(); p++) {
										JSONArray pathArray = pathsArray.getJSONArray(p);
										double x = pathArray.getDouble(0);
										double y = pathArray.getDouble(1);
										paths += x + " " + y+",";
									}
									paths = paths.substring(0, paths.length()-1);
									geo= paths;
								} else {
									double x = geoObj.getDouble("x");
									double y = geoObj.getDouble("y");
									geo = x + " " + y;
								}
								int logGid = dtData4.getRows().get(k2).getInt("gid");
								DataRow dr = null;
								// Finds the row with the log entry's gid, keeping the last match;
								// a log entry with no such row is skipped.
								for (int r = 0, rl = tempGeoTable.getRows().size(); r < rl; r++) {
									if (tempGeoTable.getRows().get(r).getInt("gid") == logGid) {
										dr = tempGeoTable.getRows().get(r);
									}
								}
								if (dr == null) {
									continue;
								}
								dr.setString("geomStr", geo);
								dr.setInt("editflag", 3);
							}
							// Rows of the other three tables are appended to dtData by column
							// position, which holds because every query used the same select list.
							for(int n=0;n<tempGeoTable.getRows().size();n++){
								DataRow row = dtData.getRows().addNew();
								for(int m=0;m<tempGeoTable.getColumns().size();m++){
									row.setObject(m,
											tempGeoTable.getRows().get(n).getObject(m));
								}
							}
							for(int n=0;n<dtData2.getRows().size();n++){
								DataRow row = dtData.getRows().addNew();
								for(int m=0;m<dtData2.getColumns().size();m++){
									row.setObject(m,
											dtData2.getRows().get(n).getObject(m));
								}
							}
							for(int n=0;n<dtData3.getRows().size();n++){
								DataRow row = dtData.getRows().addNew();
								for(int m=0;m<dtData3.getColumns().size();m++){
									row.setObject(m,
											dtData3.getRows().get(n).getObject(m));
								}
							}
							// 表名格式: 图层名&设备名&dno&geo_type
							if (dtData.getRows().size() > 0) {
								// The name packs layer, device name, dno and geo_type joined by
								// "&", e.g. "L&D&3&1"; devices with no rows are left out of the
								// list.
								dtData.setTableName(netTable + "&" +dname+"&"+dno+"&"+geo_type);
								listTables.add(dtData);
							}
						}
					}
				}
			} 
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}

		return listTables;
	}


	/**
	 * Variant of getNetData that reads attributes and geometry with separate queries and adds the
	 * metainfo code to each table name.
	 */
	public List<DataTable> getNetData1(int taskid) throws Exception {
		List<DataTable> listTables = new ArrayList<DataTable>();

		String sql = "";
		
		try {
			String sql1 = "select sqlurl from TASK where gid="+ taskid;
			String dbname = workspace.getDb().executeSql(sql1).getRows().get(0).getString(0);
			if(dbname != null){
					if (dbname.length() > 0) {
					IECityDb sqliteDb = EcityDbFactory.createDb("sqlite", dbname, "", "", 1, 2);
					sql1 = "select layername,code from metainfo ";
					DataTable layerTimeTable = sqliteDb.executeSql(sql1);
					for (int i = 0, k = layerTimeTable.getRows().size(); i < k; i++) {
						String netTable = layerTimeTable.getRows().get(i).getString(0);
						String netCode = layerTimeTable.getRows().get(i).getString(1);
						String linTable = netTable + "_lin";
						String nodTable = netTable + "_nod";
						String mtTable = netTable + "_mt";
						String mtfldTable = netTable + "_mt_fld";
						String upLogTable = netTable + "_updatelog";
						DataTable mt_dtData = sqliteDb.executeSql("select dno,dname,geo_type from "+ mtTable);
						for (int j = 0, l = mt_dtData.getRows().size(); j < l; j++) {
							int dno = mt_dtData.getRows().get(j).getInt("dno");
							String dname = mt_dtData.getRows().get(j).getString("dname");
							int geo_type = mt_dtData.getRows().get(j).getInt("geo_type");

							DataTable mtfld_dtData = sqliteDb.executeSql("select name from " + mtfldTable + " where dno=" + dno);
							String fldnames = "";
							String geotabFldnames ="";
							for (int m = 0, n = mtfld_dtData.getRows().size(); m < n; m++) {
								if (m == n - 1) {
									fldnames += mtfld_dtData.getRows().get(m).getString(0);
								} else {
									fldnames += mtfld_dtData.getRows().get(m).getString(0)+ ",";
								}
							}
							if (fldnames.isEmpty()) {
								fldnames = "*";
							} else {
								// The attribute query carries geomStr and editflag placeholders
								// but no geometry columns; geotabFldnames selects only the key and
								// geometry columns for the ResultSet queries.
								fldnames = "gid,delflag,ogid,'' geomStr, 0 editflag," + fldnames;
								if (geo_type == 0) {
									geotabFldnames = "gid,geom,delflag,ogid";
								} else {
									geotabFldnames = "gid,x,y,delflag,ogid";
								}

							}

							String geoTabName;
							if (geo_type == 0) {
								geoTabName = linTable;
							} else {
								geoTabName = nodTable;
							}
							if(geotabFldnames.isEmpty()){
								geotabFldnames = "*";
							}
							// 不在更新日志中的记录：属性查询与几何查询
							sql1 = "select " + fldnames + " from "
									+ geoTabName
									+ " where gid not in(select t3.gid from " + upLogTable + " t1," + geoTabName
									+ " t3 where t1.gid=t3.gid and t1.dno=t3.dno"
									+ " and t3.dno="+dno+") and dno="+ dno;
							sql = "select " + geotabFldnames + " from "
									+ geoTabName
									+ " where gid not in(select t3.gid from " + upLogTable + " t1," + geoTabName
									+ " t3 where t1.gid=t3.gid and t1.dno=t3.dno"
									+ " and t3.dno="+dno+") and dno="+ dno;

							//新增
							DataTable originTable = sqliteDb.executeSql(sql1 + " and ogid < 0 and delflag = 0");
							try {
								// Geometry rows are paired with attribute rows by position k1, so
								// both queries must return the same rows in the same order.
								ResultSet addrs = sqliteDb.executeSqlRs(sql + " and ogid < 0 and delflag = 0");
								int k1 = 0;
								while(addrs.next()) {
									String geo = "";
									if (geo_type == 0) {
										byte[] geo_buf = addrs.getBytes("geom");
										geo = blobToDoubleString(geo_buf);
									} else {
										String x = addrs.getString("x");
										String y = addrs.getString("y");
										geo = x + " " + y;
									}
									DataRow dr = originTable.getRows().get(k1);
									dr.setString("geomStr", geo);
									dr.setInt("editflag", 1);
									k1++;
								}

							}finally {
								sqliteDb.close();
							}

							//删除
							DataTable delTable = sqliteDb.executeSql(sql1 + " and ogid > 0 and delflag = 1");
							try {
								ResultSet ks = sqliteDb.executeSqlRs(sql + " and ogid > 0 and delflag = 1");
								int k2 = 0;
								while (ks.next()) {
									String geo = "";
									if (geo_type == 0) {
										byte[] geo_buf = ks.getBytes("geom");
										geo = blobToDoubleString(geo_buf);
									} else {
										String x = ks.getString("x");
										String y = ks.getString("y");
										geo = x + " " + y;
									}

									DataRow dr = delTable.getRows().get(k2);
									dr.setString("geomStr", geo);
									dr.setInt("editflag", 2);
									k2++;
								}
							}finally {
								sqliteDb.close();
							}

							//原始
							DataTable dataTable = sqliteDb.executeSql(sql1 + " and ogid > 0 and delflag = 0");
							try {
								ResultSet rs = sqliteDb.executeSqlRs(sql + " and ogid > 0 and delflag = 0");
								int k3 = 0;
								while(rs.next()) {
									String geo = "";
									if (geo_type == 0) {
										byte[] geo_buf = rs.getBytes("geom");
										geo = blobToDoubleString(geo_buf);
									} else {
										String x = rs.getString("x");
										String y = rs.getString("y");
										geo = x + " " + y;
									}
									DataRow dr = dataTable.getRows().get(k3);
									dr.setString("geomStr", geo);
									dr.setInt("editflag", 0);
									k3++;
								}

							}finally {
								sqliteDb.close();
							}
							//更新修改后的几何json需要再查询一下
							DataTable updateDTable = sqliteDb.executeSql("select "
									+fldnames+ " from "+ geoTabName+" where gid in(select t3.gid from " +upLogTable+ " t1," + geoTabName+ " t3 where t1.gid=t3.gid and t1.dno=t3.dno and t1.dno="+ dno+ ") and dno=" + dno);


							sql1 = "select t1.gid,t1.newgeo,t1.oldgeo from "
									+ upLogTable + " t1,"
									+ geoTabName
									+ " t3 where t1.gid=t3.gid and t1.dno="
									+ dno;

							try {
								ResultSet ks = sqliteDb.executeSqlRs(sql1);
								int k5 = 0;
								while (ks.next()) {
									String geo = "";
									String geoJSON = ks.getString("newgeo");
									geoJSON = geoJSON == null? "" : geoJSON;
									if (geoJSON.length() == 0) {
										geoJSON = ks.getString("oldgeo");
									}
									JSONObject geoObj = new JSONObject(geoJSON);
									if (geo_type == 0) {
										String paths = "";
										JSONArray pathsArray = geoObj.getJSONArray("paths").getJSONArray(0);
										for (int p = 0; p < pathsArray.length(); p++) {
											JSONArray pathArray = pathsArray.getJSONArray(p);
											double x = pathArray.getDouble(0);
											double y = pathArray.getDouble(1);
											paths += x + " " + y + ",";
										}
										paths = paths.substring(0, paths.length() - 1);
										geo = paths;
									} else {
										double x = geoObj.getDouble("x");
										double y = geoObj.getDouble("y");
										geo = x + " " + y;
									}
									int logGid = ks.getInt("gid");
									DataRow dr = null;
									for (int r = 0, rl = updateDTable.getRows().size(); r < rl; r++) {
										if (updateDTable.getRows().get(r).getInt("gid") == logGid) {
											dr = updateDTable.getRows().get(r);
										}
									}
									if (dr == null) {
										continue;
									}
									dr.setString("geomStr", geo);
									dr.setInt("editflag", 3);
									k5++;
								}

							}finally {
								sqliteDb.close();
							}

							//增删改操作
							for(int n=0;n<updateDTable.getRows().size();n++){
								DataRow row = originTable.getRows().addNew();
								for(int m=0;m<updateDTable.getColumns().size();m++){
									row.setObject(m, updateDTable.getRows().get(n).getObject(m));
								}
							}
							for(int n=0;n<delTable.getRows().size();n++){
								DataRow row = originTable.getRows().addNew();
								for(int m=0;m<delTable.getColumns().size();m++){
									row.setObject(m, delTable.getRows().get(n).getObject(m));
								}
							}
							for(int n=0;n<dataTable.getRows().size();n++){
								DataRow row = originTable.getRows().addNew();
								for(int m=0;m<dataTable.getColumns().size();m++){
									row.setObject(m, dataTable.getRows().get(n).getObject(m));
								}
							}
							// 表名格式: 图层名&编码&设备名&dno&geo_type
							if (originTable.getRows().size() > 0) {
								// Table name is layer, code, device name, dno and geo_type joined
								// by "&".
								originTable.setTableName(netTable + "&" +netCode+ "&" +dname+"&"+dno+"&"+geo_type);
								listTables.add(originTable);
							}

						}
					}
				}
			} 
		} catch (Exception e) {
			// Prints the last geometry query and the stack trace, then returns the tables
			// collected so far.
			System.out.println(sql);
			e.getMessage();
			e.printStackTrace();
		}
		
		return listTables;
	}
	
	/**
	 * Returns one row (gid, comma-joined field names) for each row of the device's line or node
	 * table where any listed field is null or empty.
	 */
	public DataTable AttribCheckIsNull(int taskid,String netName,int dno,int geo_type,String fldnames) throws Exception{
	    DataTable errorTable = new DataTable();
		DataColumnCollection dcc = errorTable.getColumns();
		dcc.add(new DataColumn("gid", DataTypes.INT));
		dcc.add(new DataColumn("fields", DataTypes.STRING));
		try {
		    // An empty or null layer name returns the empty two-column table without touching the
		    // database.
		    if(netName==null||netName.equals("")){
		    	return errorTable;
		    }
			String fields[] = fldnames.split(",");
			String sqlWhere = "";
	
			String sql = "select sqlurl from TASK where gid="+ taskid;
			String dbname = workspace.getDb().executeSql(sql).getRows().get(0).getString(0);
			if(dbname != null){
				if (dbname.length() > 0) {
					IECityDb db = EcityDbFactory.createDb("sqlite", dbname, "", "", 1, 2);	
					String fieldList = "";
					for (int i = 0; i < fields.length; i++) {
						String field = sqlName(fields[i].trim());
						// Each field is quoted by sqlName and tested for null or ''; the trailing
						// "or " is cut below, so "a,b" becomes ("a" is null or "a"='' or "b" is
						// null or "b"='').
						sqlWhere += field + " is null or " + field + "='' or " ;
						fieldList += "," + field;
					}
					sqlWhere = sqlWhere.substring(0,sqlWhere.length()-3);
					String geoTabName;
					if (geo_type == 0) {
						geoTabName = netName+"_lin";
						 sql = "select gid" + fieldList + " from "+ sqlName(geoTabName) + " where ("+sqlWhere+") and dno="+dno;
					} else {
						geoTabName = netName+"_nod";
						sql = "select gid" + fieldList + " from "+ sqlName(geoTabName) + " where ("+sqlWhere+") and dno="+dno;
					}
					 
					 DataTable dt = db.executeSql(sql);
					 for(int i=0;i<dt.getRows().size();i++){
						 String fldnames_temp = "";
						 // Rechecks each field in Java to name the empty ones: gid 7 with only b
						 // empty gives the row (7, "b").
						 for(int m=0;m<fields.length;m++){
							 if(dt.getRows().get(i).getString(fields[m])==null||dt.getRows().get(i).getString(fields[m]).equals("")){
								 fldnames_temp += fields[m]+",";
							 }
						 }
						 if(!fldnames_temp.equals("")){
							 fldnames_temp = fldnames_temp.substring(0, fldnames_temp.length()-1);
							 DataRow dr = errorTable.getRows().addNew();
							 dr.setInt(0, dt.getRows().get(i).getInt(0));
							 dr.setString(1, fldnames_temp);
						 }
					 }
	
				}
	
			}
		} catch (Exception e) {
	
			// Rethrown, unlike most readers here, so the caller sees SQLite or lookup failures.
			throw e;
		}
		return errorTable;
	}
	/**
	 * Reports non-deleted lines of a layer whose start or end node number is not positive or names
	 * no non-deleted node, with the device name from _mt.
	 */
	public DataTable topologyCheck(int taskid,String netName) throws Exception {
		DataTable errorTable = new DataTable();
		DataColumnCollection dcc = errorTable.getColumns();
		dcc.add(new DataColumn("gid", DataTypes.INT));
		dcc.add(new DataColumn("dname", DataTypes.STRING));
		dcc.add(new DataColumn("reason", DataTypes.STRING));
		try {
			String sql = "select sqlurl from TASK where gid="+ taskid;
			String dbname = workspace.getDb().executeSql(sql).getRows().get(0).getString(0);
			IECityDb db = EcityDbFactory.createDb("sqlite", dbname, "", "", 1, 2);   
		    DataTable linTable = db.executeSql("select t1.gid,t1.dno,t1.stnod,t1.ednod,t1.geom,t2.dname from "+sqlName(netName+"_lin")+" t1,"+sqlName(netName+"_mt")+" t2 where t1.delflag=0 and t1.dno=t2.dno");
		    for(int i=0;i<linTable.getRows().size();i++){
		    	boolean isError = false;
		    	String reason = "";
		    	int gid = linTable.getRows().get(i).getInt("gid");
		    	int dno = linTable.getRows().get(i).getInt("dno");
		    	String dname = linTable.getRows().get(i).getString("dname");
		    	int stnod = linTable.getRows().get(i).getInt("stnod");
		    	int ednod = linTable.getRows().get(i).getInt("ednod");
		    	String strGeom = blobToDoubleString(linTable.getRows().get(i).getBytes("geom"));
				// Splits the decoded line into vertices and takes the first and last: "1.0 2.0,3.0
				// 4.0" gives start (1,2) and end (3,4).
				String[] strPoints = strGeom.split(",");
				double spx = Double.valueOf(strPoints[0].split(" ")[0]);
				double spy = Double.valueOf(strPoints[0].split(" ")[1]);
				
				double epx = Double.valueOf(strPoints[strPoints.length-1].split(" ")[0]);
				double epy = Double.valueOf(strPoints[strPoints.length-1].split(" ")[1]);
				
		    	// Each problem adds its own reason followed by a comma; the last comma is removed
		    	// when the error row is written.
		    	if(stnod<=0){
		    		isError = true;
		    		reason += "缺少起始点号,";
		    	}
		    	if(ednod<=0){
		    		isError = true;
		    		reason += "缺少终止点号,";
		    	}
		    	// Node lookups only run when both numbers are positive; otherwise the
		    	// missing-number reasons alone are reported.
		    	if(stnod>0&&ednod>0){
		    		double sx = 0;
		    		double sy = 0;
		    		double ex = 0;
		    		double ey = 0;
		    		String sql2 = "select gid,dno,x,y from "+sqlName(netName+"_nod")+" where gid="+stnod+" and delflag=0";
					 DataTable nodTable = db.executeSql(sql2);
					 if(nodTable.getRows().size()==0){
						 isError = true;
						 reason += "无起始点,";
					 }else{
						 sx = nodTable.getRows().get(0).getDouble(1);
						 sy = nodTable.getRows().get(0).getDouble(2);
					 }
		    		
					 String sql3 = "select gid,dno,x,y from "+sqlName(netName+"_nod")+" where gid="+ednod+" and delflag=0";
					 nodTable = db.executeSql(sql3);
					 if(nodTable.getRows().size()==0){
						 isError = true;
						 reason += "无终止点,";
					 }else{
					     ex = nodTable.getRows().get(0).getDouble(1);
						 ey = nodTable.getRows().get(0).getDouble(2);
					 }
					 
		    	}
		    	if(isError){
		    		DataRow dr = errorTable.getRows().addNew();
		    		dr.setInt(0, gid);
		    		dr.setString(1, dname);
		    		dr.setString(2, reason.substring(0, reason.length()-1));
		    	}
		    }
		}catch(Exception e){
			e.getMessage();
			throw e;
		}
		return  errorTable;
	}
	/**
	 * Like topologyCheck, but rows carry dno instead of the device name and the line's end
	 * vertices must lie within 0.001 of their nodes on each axis.
	 */
	public DataTable topologyCheck1(int taskid,String netName) throws Exception {
		DataTable errorTable = new DataTable();
		DataColumnCollection dcc = errorTable.getColumns();
		dcc.add(new DataColumn("gid", DataTypes.INT));
		dcc.add(new DataColumn("dno", DataTypes.INT));
		dcc.add(new DataColumn("reason", DataTypes.STRING));
		try {
			String sql = "select sqlurl from TASK where gid="+ taskid;
			String dbname = workspace.getDb().executeSql(sql).getRows().get(0).getString(0);
			IECityDb db = EcityDbFactory.createDb("sqlite", dbname, "", "", 1, 2);   
		    DataTable linTable = db.executeSql("select gid,dno,stnod,ednod,geom from "+sqlName(netName+"_lin")+" where delflag=0");
		    for(int i=0;i<linTable.getRows().size();i++){
		    	boolean isError = false;
		    	String reason = "";
		    	int gid = linTable.getRows().get(i).getInt(0);
		    	int dno = linTable.getRows().get(i).getInt(1);
		    	int stnod = linTable.getRows().get(i).getInt(2);
		    	int ednod = linTable.getRows().get(i).getInt(3);
		    	ResultSet rs = db.executeSqlRs("select geom from "+sqlName(netName+"_lin")+" where gid="+gid);
		    	
		    	String strGeom = blobToDoubleString(rs.getBytes("geom"));
				String[] strPoints = strGeom.split(",");
				double spx = Double.valueOf(strPoints[0].split(" ")[0]);
				double spy = Double.valueOf(strPoints[0].split(" ")[1]);
				
				double epx = Double.valueOf(strPoints[strPoints.length-1].split(" ")[0]);
				double epy = Double.valueOf(strPoints[strPoints.length-1].split(" ")[1]);
				
		    	if(stnod<=0){
		    		isError = true;
		    		reason += "缺少起始点号,";
		    	}
		    	if(ednod<=0){
		    		isError = true;
		    		reason += "缺少终止点号,";
		    	}
		    	if(stnod>0&&ednod>0){
		    		double sx = 0;
		    		double sy = 0;
		    		double ex = 0;
		    		double ey = 0;
		    		String sql2 = "select gid,dno,x,y from "+sqlName(netName+"_nod")+" where gid="+stnod+" and delflag=0";
					 ResultSet nodTable = db.executeSqlRs(sql2);
					 // A missing start node leaves sx and sy at 0, so the position check below
					 // also fails unless the line starts within 0.001 of the origin.
					 if(nodTable.next()){
						 sx = nodTable.getDouble("x");
						 sy = nodTable.getDouble("y");
					 }else{
						 isError = true;
						 reason += "无对应的起始点,";
					 }
		    		
					 String sql3 = "select gid,dno,x,y from "+sqlName(netName+"_nod")+" where gid="+ednod+" and delflag=0";
					 nodTable = db.executeSqlRs(sql3);
					 if(nodTable.next()){
					     ex = nodTable.getDouble("x");
						 ey = nodTable.getDouble("y");
					 }else{
						 isError = true;
						 reason += "无对应的终止点,";
					 }
					 // Tolerance is per axis: start (10.0, 5.0) against node (10.0005, 5.0)
					 // passes, against (10.002, 5.0) fails.
					 if(Math.abs(spx-sx)>0.001||Math.abs(spy-sy)>0.001){
						 isError = true;
						 reason += "起始点空间位置有误,";
					 }
					 if(Math.abs(epx-ex)>0.001||Math.abs(epy-ey)>0.001){
						 isError = true;
						 reason += "终止点空间位置有误,";
					 }
					 
		    	}
		    	if(isError){
		    		DataRow dr = errorTable.getRows().addNew();
		    		dr.setInt(0, gid);
		    		dr.setInt(1, dno);
		    		dr.setString(2, reason.substring(0, reason.length()-1));
		    	}
		    }
		    db.close();
		}catch(Exception e){
			e.getStackTrace();
			throw e;
		}
		return  errorTable;
	}
	
	/**
	 * Inserts, updates or deletes the one review record for a task, layer, dno and object, moves a
	 * task in state 4 to state 5, then ties the record to the newest state-5 flow row.
	 */
	public void insertScrutinyRecord(Rnt res, int taskid, String netName, int dno, int objectid, String des, String type) throws Exception {
		try {
			
			String sql = "select des from TASKSCRUTINY where taskid="+taskid+"and netname='"+sqlText(netName)+"' and dno="+dno+" and objectid="+objectid;
			DataTable dt = workspace.getDb().executeSql(sql);
			if(dt.getRows().size()==0){
				// A new record gets flowid -1 until it is linked below; convert(varchar,
				// GETDATE(), 120) stores the server time as text.
				sql = "insert into TASKSCRUTINY(taskid,flowid,netname,dno,objectid,des,type,createtime,modtime)values("+
						taskid+",-1,'"+sqlText(netName)+"',"+dno+","+objectid+",'"+sqlText(des)+"','"+sqlText(type)+"',convert(varchar,GETDATE(),120),convert(varchar,GETDATE(),120))";
				workspace.getDb().executeSqlNoQuery(sql);
			}else{
				// A non-empty description replaces the old one and refreshes modtime; a null or
				// empty one deletes the record, so the final flowid update then matches nothing.
				if ((des != null) && !des.equals("")) {
					sql = "update TASKSCRUTINY set des='"+sqlText(des)+"',modtime=convert(varchar,GETDATE(),120) where taskid="+taskid+" and netname='"+sqlText(netName)+"' and dno="+dno+" and objectid="+objectid;
					workspace.getDb().executeSqlNoQuery(sql);
				}else{
					sql = "delete from TASKSCRUTINY where taskid="+taskid+"and netname='"+sqlText(netName)+"' and dno="+dno+" and objectid="+objectid;
					workspace.getDb().executeSqlNoQuery(sql);
				}
				
			}
			sql = "select state from TASK where gid="+taskid;
			int state = workspace.getDb().executeSql(sql).getRows().get(0).getInt(0);
			// The first review of a submitted task moves it to state 5 through updateTaskState,
			// which also writes res before the final result is set.
			if (state==4) {
				updateTaskState(res, 5, String.valueOf(taskid),"");
			}
			sql = "select gid from TASKFLOW where taskid="+taskid+" and state=5 order by gid desc";
			// If the task has no state-5 flow row, get(0) throws and the call ends as a res
			// failure after the record was already written.
			int flowid = workspace.getDb().executeSql(sql).getRows().get(0).getInt(0);
			sql = "update TASKSCRUTINY set flowid="+flowid+"where taskid="+taskid+"and netname='"+sqlText(netName)+"' and dno="+dno+" and objectid="+objectid+" and des='"+sqlText(des)+"' and type='"+sqlText(type)+"'";
			workspace.getDb().executeSqlNoQuery(sql);
			res.setIsSuccess(true);
			res.setMsg("审核记录添加成功");
		} catch (Exception e) {
			res.setIsSuccess(false);
			res.setMsg(e.getMessage());
		}
	}
	
	/**
	 * objectid 0 returns every review record of the layer and dno; failures are swallowed and
	 * return null.
	 */
	public DataTable getScrutinyRecord(int taskid, String netName, int dno, int objectid) throws Exception {
		DataTable scrutinyDt = null;
		try {
			String sql = "";
			if(objectid == 0){
				sql = "select * from TASKSCRUTINY where taskid="+taskid+" and netname='"+sqlText(netName)+"' and dno="+dno+" order by modtime desc";
			}else{
				sql = "select * from TASKSCRUTINY where taskid="+taskid+" and netname='"+sqlText(netName)+"' and dno="+dno+" and objectid= "+objectid+" order by modtime desc";
			}
			scrutinyDt = workspace.getDb().executeSql(sql);
		} catch (Exception e) {
			e.getStackTrace();
		}
		return scrutinyDt;
	}
	/**
	 * Review records attached to one flow row, newest change first; a failure returns an empty
	 * table.
	 */
	public DataTable getScruViewByflowid(int flowid) throws Exception {
		DataTable scrutinyViewDt = new DataTable();
		try {
			String sql = "select netname,dno,objectid,des from TASKSCRUTINY where flowid="+flowid+" order by modtime desc";
			scrutinyViewDt = workspace.getDb().executeSql(sql);
		} catch (Exception e) {
			e.getStackTrace();
		}
		return scrutinyViewDt;
	}
	
	private static String sqlText(String value) {
		// Doubles single quotes for use inside a quoted SQL literal: it's becomes it''s.
		// String.valueOf turns null into the text "null".
		return String.valueOf(value).replace("'", "''");
	}

	private static String sqlName(String name) {
		// Wraps an identifier in double quotes and doubles any inside: a"b becomes "a""b".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Rebuilds a comma-separated id list from parsed longs: " 3, 7" becomes "3,7"; an empty or
	 * non-numeric part throws NumberFormatException, so only digits reach the SQL.
	 */
	private static String idList(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(Long.parseLong(id.trim()));
		}
		return sb.toString();
	}

	// --------------------------------------------常量转换-----------------------------------
	public String getTaskType(String sType) {
		// Only "0" and "1" have labels; any other value keeps the "0" label, and null throws
		// NullPointerException.
		String strTaskType = "自建任务";
		if (sType.equals("0")) {
			strTaskType = "自建任务";
		} else if (sType.equals("1")) {
			strTaskType = "分派任务";
		}
		return strTaskType;
	}

	public String getTaskClass(String sType) {
		// Codes "0" to "2" are mapped; any other value falls back to the "0" label.
		String strTaskClass = "编辑任务";
		if (sType.equals("0")) {
			strTaskClass = "编辑任务";
		} else if (sType.equals("1")) {
			strTaskClass = "修编任务";
		} else if (sType.equals("2")) {
			strTaskClass = "浏览任务";
		}
		return strTaskClass;
	}

	/**
	 * Codes 0 to 10 are the task states used throughout this class; an unknown code falls back to
	 * the state-0 label.
	 */
	public String getTaskState(int state) {
		String strTaskState = "新建";
		switch (state) {
		case 0:
			strTaskState = "新建";
			break;
		case 1:
			strTaskState = "已分派";
			break;
		case 2:
			strTaskState = "已确认";
			break;
		case 3:
			strTaskState = "已回退";
			break;
		case 4:
			strTaskState = "已提交";
			break;
		case 5:
			strTaskState = "审核中";
			break;
		case 6:
			strTaskState = "已审核";
			break;
		case 7:
			strTaskState = "打回";
			break;
		case 8:
			strTaskState = "已回贴";
			break;
		case 9:
			strTaskState = "合并结案";
			break;
		case 10:
			strTaskState = "已撤销";
			break;
		}
		return strTaskState;
	}

	/**
	 * Review status derived from the task state: 4 is pending, 5 and 6 reviewed, 9 and 10 closed,
	 * anything else empty.
	 */
	public String getTaskScruState(int state) {
		String strTaskScruState = "";
		switch (state) {
		case 4:
			strTaskScruState = "待审核";
			break;
		case 5:
			strTaskScruState = "已审核";
			break;
		case 6:
			strTaskScruState = "已审核";
			break;
		
		case 9:
			strTaskScruState = "已结案";
			break;
		case 10:
			strTaskScruState = "已结案";
			break;
		default:
			break;
		}
		return strTaskScruState;
	}

	/**
	 * Labels the editflag values 0 to 3 that getNetData and getNetData1 assign; unknown values get
	 * the 0 label.
	 */
	public String getOperType(int operType) {
		String strOperType = "原始";
		switch (operType) {
		case 0:
			strOperType = "原始";
			break;
		case 1:
			strOperType = "新增";
			break;
		case 2:
			strOperType = "删除";
			break;
		case 3:
			strOperType = "修改";
			break;
		}
		return strOperType;
	}
	
	
	
	
	/**
	 * Decodes a blob of little-endian IEEE doubles; the result holds (length / 16) * 2 values, so
	 * the length must be a multiple of 16, e.g. 32 bytes give 4 doubles (two x,y pairs).
	 */
	public double[] getDouble(byte[] geob) {

		int length = geob.length;
		byte[] tempContent = new byte[8];
		int m = 0;
		int n = 0;
		double[] p1 = new double[(length / 16) * 2];
		for (int k = 0; k < length; k = k + 8) {
			m = 0;
			for (int j = k; j < k + 8; j++) {
				tempContent[m] = geob[j];
				m++;
			}
			// 按小端字节序拼成 long
			long accum = 0;
			m =  0;
			for (int i = 0; i < 64; i = i + 8) {
				// The & 0xff stops sign extension, so byte -1 contributes 255 at its shift rather
				// than setting all higher bits.
				accum |= (long) (tempContent[m] & 0xff) << i;
				m++;
				
			}
			p1[n] = Double.longBitsToDouble(accum);
			n++;

		}
		return p1;
		 
	}

	/**
	 * Decodes the blob like getDouble and joins the values pairwise as "x y,x y"; an empty blob
	 * makes substring(0, -1) throw, so at least one pair is required.
	 */
	public String blobToDoubleString(byte[] geob){
		double spx=0;
		double spy=0; 
		String strGeom = "";
		int length = geob.length;
		byte[] tempContent = new byte[8];
		int m = 0;
		int n = 0;
		double[] p1 = new double[(length / 16) * 2];
		for (int k = 0; k < length; k = k + 8) {
			m = 0;
			for (int j = k; j < k + 8; j++) {
				tempContent[m] = geob[j];
				m++;
			}
			long accum = 0;
			m =  0;
			for (int i = 0; i < 64; i = i + 8) {
				accum |= (long) (tempContent[m] & 0xff) << i;
				m++;
				
			}
			p1[n] = Double.longBitsToDouble(accum);
			n++;
		}
		for(int i=0;i<p1.length;i=i+2){
			 spx = p1[i];
			 spy = p1[i+1];
			 strGeom += spx+" "+spy+",";
		}
		strGeom = strGeom.substring(0, strGeom.length()-1);
		return strGeom;
	 
	}
	/**
	 * Builds the same text as blobToDoubleString, but sizes the array from nNum pairs; the blob
	 * must hold at least nNum * 16 bytes and not more, and pairs beyond the blob print as "0.0
	 * 0.0".
	 */
	public String btyeToDoubleString(byte[] geob,int nNum){
	
		int length = geob.length;
		int n = 0;
		double[] p1 = new double[nNum * 2];
		for (int k = 0; k < length; k = k + 8) {
			// 按小端字节序拼成 long，逐步屏蔽符号扩展的高位
			long accum = ((((((geob[k] & 0xffL | (long) geob[k + 1] << 8) & 0xffffL
					| (long) geob[k + 2] << 16) & 0xffffffL | (long) geob[k + 3] << 24) & 0xffffffffL
					| (long) geob[k + 4] << 32) & 0xffffffffffL | (long) geob[k + 5] << 40) & 0xffffffffffffL
					| (long) geob[k + 6] << 48) & 0xffffffffffffffL | (long) geob[k + 7] << 56;
			p1[n] = Double.longBitsToDouble(accum);
			n++;

		}
		String strGeom = "";
		for(int i=0;i<p1.length;i=i+2){
			double spx = p1[i];
			double spy = p1[i+1];
			 strGeom += spx+" "+spy+",";
		}
		strGeom = strGeom.substring(0, strGeom.length()-1);
		return strGeom;
	 
	}
}
