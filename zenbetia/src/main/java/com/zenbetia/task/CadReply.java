/*
 * Replays edits recorded in a local SQLite session database onto the network layers of a
 * workspace. For each layer listed in metainfo with geotype 4, loadTables reads the layer's _mt,
 * _nod, _lin, _updatelog and _mt_fld tables and sorts node and line rows into delete, add and
 * update lists, and buildFieldNames maps each dno to its attribute field names. The apply methods
 * then run in the order delete, add nodes, update nodes, add lines, update lines. Node ids created
 * during the run are kept in newNodeIds so that lines added or updated later can attach to them.
 * Each outcome goes into m_succInfo or m_failInfo, and the edit session is committed only when
 * m_failInfo is empty.
 */
package com.zenbetia.task;

import com.zenbetia.datasource.ConnectionProperty;
import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datasource.WorkspaceFactory;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataRowCollection;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.EcityDbFactory;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DB_INFO;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.network.INetManager;
import com.zenbetia.task.define.ReplyResponse;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CadReply {
	/**
	 * Session database read by every loader; the two-argument constructor opens it as SQLite and
	 * ToArchive replaces it.
	 */
	private IECityDb db = null;
	private IWorkspace workspace = null;

	/**
	 * Outcome records whose first ReplyInfo argument is 1 for deletes, 2 for adds and 3 for
	 * updates, followed by the dno and an id; this class only appends to them, so results
	 * accumulate over calls.
	 */
	public List<ReplyResponse.ReplyInfo> m_succInfo = new ArrayList<>();
	public List<ReplyResponse.ReplyInfo> m_failInfo = new ArrayList<>();

	/**
	 * Maps the session gid of a node added in this run to the ogid returned by the feature class
	 * append; it is not cleared between layers.
	 */
	private Map<Long, Long> newNodeIds = new HashMap<>(1000);

	/**
	 * Per dno, the field names listed in the layer's _mt_fld table, rebuilt for each layer.
	 */
	private Map<Integer, List<String>> fieldNames = new HashMap<>(20);
	/**
	 * Feature classes cached by dno; loadTables clears the cache because each layer has its own
	 * net manager.
	 */
	private Map<Integer, IFeatureClass> featureClasses = new HashMap<>(20);

	/**
	 * Per node gid, its dno and stored ogid from the _nod table, used to resolve line endpoints
	 * that were not added in this run; both maps are cleared per layer.
	 */
	private Map<Long, Integer> dnos = new HashMap<>(1000);
	private Map<Long, Long> ogids = new HashMap<>(1000);

	private DataTable mainTable = null;
	private DataTable nodTable = null;
	private DataTable linTable = null;
	private DataTable updateLogTable = null;
	private DataTable fieldTable = null;

	/**
	 * Rows of the current layer's node and line tables, keyed by gid.
	 */
	private HashMap<Long, DataRow> nodRows = new HashMap<>(1000);
	private HashMap<Long, DataRow> linRows = new HashMap<>(1000);

	/**
	 * Work lists that loadTables fills for the current layer and the apply methods consume.
	 */
	private List<DataRow> nodesToDelete = new ArrayList<>(200);
	private List<DataRow> linesToDelete = new ArrayList<>(200);
	private List<DataRow> nodesToAdd = new ArrayList<>(200);
	private List<DataRow> linesToAdd = new ArrayList<>(200);
	private List<DataRow> nodesToUpdate = new ArrayList<>(200);
	private List<DataRow> linesToUpdate = new ArrayList<>(200);

	/**
	 * Opens a workspace from fixed connection settings and replays a fixed session file; if the
	 * workspace cannot be opened the exception is dropped and Reply returns at once on the null
	 * workspace.
	 */
	public static void main(String[] args) throws EcityException {
		ConnectionProperty property = new ConnectionProperty();
		property.connectionmode = "gdb";
		property.dbInfo = new DB_INFO("sql", "localhost:1433:tjlg", "sa", "<password>", 1, 5);
		IWorkspace workspace = null;
		try {
			workspace = WorkspaceFactory.getWorkspace(property);
		} catch (Exception e) {
		}
		new CadReply("c:\\data\\tjlg.db", workspace).Reply();
	}

	public CadReply() {
	}

	/**
	 * If the SQLite database cannot be opened the error is printed and db stays null, so Reply
	 * returns without doing anything.
	 */
	public CadReply(String gdbPath, IWorkspace workspace) {
		try {
			db = EcityDbFactory.createDb("sqlite", gdbPath, "", "",1,5);
		} catch (EcityException e) {
			e.printStackTrace();
		}
		this.workspace = workspace;
	}

	/** Decodes little-endian doubles into a list of (x, y) points. */
	public static List<Point> btyeToDoublePoint(byte[] doubleBtyerValue,
			int count) {
		// Precondition: the array holds exactly 16 bytes per point, count*16 bytes in all. Values
		// alternate x and y, so with count 2 the 32 bytes give four doubles d0..d3 and the points
		// (d0, d1) and (d2, d3).
		List<Point> pointList = new ArrayList<>();
		Point[] points = new Point[count];
		double[] doublePoints = new double[count * 2];
		int i = 0, j = 0;
		while (i < doubleBtyerValue.length) {
			int j1 = 0;
			byte[] myByte = new byte[8];
			for (int k = i; k < i + 8; k++, j1++) {
				myByte[j1] = doubleBtyerValue[k];
			}
			long aLong = 0;
			int byval;
			int b = 0;
			// Byte b is shifted left by 8*b bits, so the first byte is the least significant; byte
			// 0 = 0x01 with all others zero gives the long 1.
			for (int h = 0; h < 8 * 8; h += 8, b++) {
				byval = myByte[b] & 0xff;
				aLong |= ((long) byval << h);
			}
			double aDouble = Double.longBitsToDouble(aLong);
			doublePoints[j] = aDouble;
			i += 8;
			j++;
		}

		for (int n = 0, p = 0; n < count; n++, p += 2) {
			points[n] = new Point(doublePoints[p], doublePoints[p + 1]);
			pointList.add(points[n]);
		}
		return pointList;
	}

	/**
	 * Returns the cached class for the dno. If the lookup fails it returns null without caching
	 * anything, so the next call for that dno tries the lookup again.
	 */
	private IFeatureClass getFeatureClass(INetManager neManager, int dno) {
		if (featureClasses.containsKey(dno)) {
			return featureClasses.get(dno);
		}

		IFeatureClass featureClass;
		try {
			featureClass = neManager.getNetFeatureClass(dno);
		} catch (EcityException e) {
			e.printStackTrace();
			return null;
		}

		featureClasses.put(dno, featureClass);
		return featureClass;
	}

	/**
	 * Sums, layer by layer, the pending node and line adds (ogid<0), the pending deletes (ogid>0
	 * with delflag 1) and the update log rows. It returns true as soon as the running total across
	 * layers exceeds 1000; for example, two layers of 600 pending edits each return true while the
	 * second layer is being checked. With no geotype-4 layers it returns false.
	 */
	public boolean isStartReplyThread() throws EcityException {
		int num=0;
		DataTable dt = db.executeSql("SELECT layername FROM metainfo WHERE geotype=4;");
		if (dt!=null && dt.getRows().size()!=0) {
			DataTable tempTable;
			for(int i = 0; i<dt.getRows().size(); i++){
				String layerName = dt.getRows().get(i).getString(0);
				String nodTableName = layerName + "_nod";
				String linTableName = layerName + "_lin";
				String updateLogName = layerName + "_updatelog";
				String sql="select count(*) from " + nodTableName + " where ogid<0";
				num+=db.executeSql(sql).getRows().get(0).getInt(0);
				sql="select count(*) from " + nodTableName + " where ogid>0 and delflag=1";
				num+=db.executeSql(sql).getRows().get(0).getInt(0);
				sql="select count(*) from " + linTableName + " where ogid<0";
				num+=db.executeSql(sql).getRows().get(0).getInt(0);
				sql="select count(*) from " + linTableName + " where ogid>0 and delflag=1";
				num+=db.executeSql(sql).getRows().get(0).getInt(0);
				sql="select count(*) from " + updateLogName;
				tempTable=db.executeSql(sql);
				num+=tempTable.getRows().get(0).getInt(0);
				if(num>1000){
					return true;
				}
			}
		}else{
			return false;
		}
		return false;

	}

	/**
	 * Applies the pending edits of every layer inside one workspace edit session; returns silently
	 * if the database or workspace is missing or no layer is listed.
	 */
	public void Reply() throws EcityException {
		if (db == null || workspace == null) {

			return;
		}

		DataTable dt = db
				.executeSql("SELECT layername FROM metainfo WHERE geotype=4;");
		if (dt == null || dt.getRows().size() == 0) {
			return;
		}

		IWorkspace workspace = this.workspace;
		workspace.startEdit();
		try {
			for (int i = 0, size = dt.getRows().size(); i < size; i++) {
				String layerName = dt.getRows().get(i).getString(0);
				String mainTableName = layerName + "_mt";
				String nodTableName = layerName + "_nod";
				String linTableName = layerName + "_lin";
				String fieldTableName = layerName + "_mt_fld";
				String updateLogName = layerName + "_updatelog";

				// loadTables must run before buildFieldNames, which reads the main and field
				// tables that loadTables loads.
				loadTables(mainTableName, nodTableName, linTableName,
						updateLogName, fieldTableName);
				buildFieldNames();
				// A layer with no main-table rows yields an empty field map and is skipped
				// entirely, including its deletes.
				if (fieldNames.size() == 0) {
					continue;
				}

				// Deletes run first, and nodes are added before lines so that addLines can find
				// the new node ogids in newNodeIds.
				if (nodesToDelete.size() > 0 || linesToDelete.size() > 0) {
					deleteFeatures(workspace, layerName);
				}

				if (nodesToAdd.size() > 0) {
					addNodes(workspace, layerName);
				}

				if (nodesToUpdate.size() > 0) {
					updateNodes(workspace, layerName);
				}

				if (linesToAdd.size() > 0) {
					addLines(workspace, layerName);
				}

				if (linesToUpdate.size() > 0) {
					updateLines(workspace, layerName);
				}
			}
			// A failure recorded in any layer, or in an earlier call, rolls back the whole
			// session, so all layers commit together or not at all.
			if (m_failInfo.size() == 0) {
				workspace.endEdit();
			} else {
				workspace.rollbackEdit();
			}
		} catch (Exception ex) {
			// An exception from any step also rolls back the session and is rethrown as an
			// EcityException carrying only the message.
			workspace.rollbackEdit();

			throw new EcityException(ex.getMessage());
		} finally {
			// The session database is closed whether the session committed, rolled back or threw.
			db.close();
		}
	}

	/**
	 * Returns the node's dno from the _nod table, or 0 when the gid is not a node of the current
	 * layer.
	 */
	private int getDno(long gid) throws EcityException {
		int dno = 0;
		if (dnos.containsKey(gid)) {
			return dnos.get(gid);
		}
		return dno;
	}

	/**
	 * Returns the stored ogid, or 0 when the gid is unknown; for a node still waiting to be added,
	 * this is the negative ogid from the table.
	 */
	private long getOgid(long gid) throws EcityException {
		long ogid = 0;
		if (ogids.containsKey(gid)) {
			return ogids.get(gid);
		}
		return ogid;
	}

	/**
	 * Collects, as ints, the first column of every main-table row whose geo_type equals the
	 * argument.
	 */
	private List<Integer> getGidsByGeoType(int geo_type) throws EcityException {
		List<Integer> gids = new ArrayList<>();
		for (int i = 0; i < mainTable.getRows().size(); i++) {
			if (mainTable.getRows().get(i).getInt("geo_type") == geo_type) {
				gids.add(mainTable.getRows().get(i).getInt(0));
			}
		}

		return gids;
	}

	/**
	 * Deletes nodes and then lines by their stored ogid from the feature class of their dno; a
	 * failing delete is recorded and the loop goes on.
	 */
	private void deleteFeatures(IWorkspace workspace, String layerName)
			throws EcityException {
		List<DataRow> nodesToDelete = this.nodesToDelete;
		List<DataRow> linesToDelete = this.linesToDelete;
		INetManager neManager = workspace.getNetManager(layerName);

		for (int i = 0, size = nodesToDelete.size(); i < size; i++) {
			int ogid = nodesToDelete.get(i).getInt("ogid");
			int dno = nodesToDelete.get(i).getInt("dno");
			try {
				IFeatureClass fc = getFeatureClass(neManager, dno);
				fc.delete(ogid);
				this.m_succInfo.add(new ReplyResponse.ReplyInfo(1, dno, ogid));
			} catch (EcityException ex) {
				this.m_failInfo.add(new ReplyResponse.ReplyInfo(1, dno, ogid));
				ex.printStackTrace();
			}
		}

		for (int i = 0, size = linesToDelete.size(); i < size; i++) {
			int ogid = linesToDelete.get(i).getInt("ogid");
			int dno = linesToDelete.get(i).getInt("dno");
			try {
				IFeatureClass fc = getFeatureClass(neManager, dno);
				fc.delete(ogid);
				this.m_succInfo.add(new ReplyResponse.ReplyInfo(1, dno, ogid));
			} catch (EcityException ex) {
				this.m_failInfo.add(new ReplyResponse.ReplyInfo(1, dno, ogid));
			}
		}
	}

	/**
	 * Creates and appends one point feature per pending node. The first exception stops the loop,
	 * so the nodes after it in the list are neither attempted nor recorded.
	 */
	private void addNodes(IWorkspace workspace, String layerName)
			throws EcityException, SQLException {
		List<DataRow> addNodes = nodesToAdd;
		long gid = 0;
		int dno = 0;
		INetManager neManager = workspace.getNetManager(layerName);
		for (int i = 0, size = addNodes.size(); i < size; i++) {
			DataRow row = addNodes.get(i);

			try {
				gid = row.getLong("gid");
				dno = row.getInt("dno");
				IFeatureClass fc = getFeatureClass(neManager, dno);
				Feature feature = fc.createFeature();
				String oidFieldName = fc.getOIDField();
				if (feature == null) {
					this.m_failInfo.add(new ReplyResponse.ReplyInfo(2, dno, gid));
					continue;
				}

				DataColumnCollection columns = feature.getAttribute()
						.getTable().getColumns();
				// fields is null only when the node's dno has no row in the main table, because
				// buildFieldNames stores a list, possibly empty, for each main-table dno. In that
				// case every feature column except the OID is copied by name, and a column the row
				// lacks is skipped through the empty catch.
				List<String> fields = this.fieldNames.get(dno);
				if (fields == null) {
					for (int j = 0; j < columns.size(); j++) {
						String colName = columns.get(j).getColumnName();
						if (oidFieldName.equals(colName)) {
							continue;
						}
						try {
							feature.setValue(colName, row.getString(colName));
						} catch (Exception ex) {

						}
					}
				} else {
					// Otherwise only the listed fields that the feature table also has are copied,
					// as strings.
					for (int j = 0; j < fields.size(); j++) {
						String fieldName = fields.get(j);
						if (columns.contains(fieldName))
							feature.setValue(fieldName, row.getString(fieldName));
					}
				}

				double x = row.getDouble("x");
				double y = row.getDouble("y");
				feature.setGeometry(new Point(x, y));
				long ogid = fc.append(feature);
				// Records the new ogid so that lines whose stnod or ednod is this gid connect to
				// the appended feature.
				newNodeIds.put(gid, ogid);
				this.m_succInfo.add(new ReplyResponse.ReplyInfo(2, dno, gid));
			} catch (Exception ex) {
				ex.printStackTrace();
				this.m_failInfo.add(new ReplyResponse.ReplyInfo(2, dno, gid));
				break;
			}
		}
	}

	/**
	 * Updates existing point features from their session rows; each row catches only
	 * EcityException.
	 */
	private void updateNodes(IWorkspace workspace, String layerName)
			throws EcityException, SQLException {
		INetManager neManager = workspace.getNetManager(layerName);
		List<DataRow> upNodes = nodesToUpdate;
		for (int i = 0, size = upNodes.size(); i < size; i++) {
			DataRow row = upNodes.get(i);
			long ogid = 0;
			int dno = 0;

			try {
				ogid = row.getLong("ogid");
				dno = row.getInt("dno");
				// When the session row's dno differs from the stored one, the point is first moved
				// to the new class, so the fetch below uses the new dno.
				int srcDno = neManager.getPointDnoById(ogid);
				if (srcDno != dno) {
					neManager.updatePointDno(srcDno, dno, ogid);
				}

				IFeatureClass fc = getFeatureClass(neManager, dno);
				Feature feature = fc.getFeature(ogid, true);


				if (feature == null) {
					this.m_failInfo.add(new ReplyResponse.ReplyInfo(3, dno, ogid));
					continue;
				}

				List<String> fields = fieldNames.get(dno);
				// Every field of the dno is written, including fields whose value in the row is
				// null.
				for (int j = 0, fieldSize = fields.size(); j < fieldSize; j++) {
					String fieldName = fields.get(j);
					feature.setValue(fieldName, row.getString(fieldName));
				}

				double x = row.getDouble("x");
				double y = row.getDouble("y");
				feature.setGeometry(new Point(x, y));
				fc.update(ogid, feature);
				this.m_succInfo.add(new ReplyResponse.ReplyInfo(3, dno, ogid));
			} catch (EcityException ex) {
				this.m_failInfo.add(new ReplyResponse.ReplyInfo(3, dno, ogid));
			}
		}
	}

	/**
	 * Builds and appends one polyline per pending line; unlike addNodes, a failing row is recorded
	 * and the loop continues.
	 */
	private void addLines(IWorkspace workspace, String layerName)
			throws EcityException {
		List<DataRow> addLines = linesToAdd;
		long gid = 0;
		int dno = 0;
		INetManager neManager = workspace.getNetManager(layerName);
		for (int i = 0, size = addLines.size(); i < size; i++) {
			DataRow row = addLines.get(i);

			try {
				gid = row.getLong("gid");
				dno = row.getInt("dno");
				IFeatureClass fc = getFeatureClass(neManager, dno);
				String oidFieldName = fc.getOIDField();
				Feature feature = fc.createFeature();
				if (feature == null) {
					this.m_failInfo.add(new ReplyResponse.ReplyInfo(2, dno, gid));
					continue;
				}

				DataColumnCollection columns = feature.getAttribute()
						.getTable().getColumns();
				List<String> fields = this.fieldNames.get(dno);
				if (fields == null) {
					for (int j = 0; j < columns.size(); j++) {
						String colName = columns.get(j).getColumnName();
						if (oidFieldName.equals(colName)) {
							continue;
						}

						try {
							feature.setValue(colName, row.getString(colName));
						} catch (Exception ex) {

						}
					}
				} else {
					for (int j = 0; j < fields.size(); j++) {
						String fieldName = fields.get(j);
						String strValue;

						if (!columns.contains(fieldName)) {
							continue;
						}

						strValue = row.getString(fieldName);
						if (null != strValue) {
							feature.setValue(fieldName, strValue);
						}
					}
				}

				byte[] value = row.getBytes("geom");
				// Each point takes 16 bytes, so a 48-byte geom gives 3 points.
				List<Point> geom = btyeToDoublePoint(value, value.length / 16);

				// Nudge a degenerate two-point line so its ends do not coincide
				if (geom.size() == 2) {
					Point p1 = geom.get(0);
					Point p2 = geom.get(1);
					if (Math.abs(p1.getX() - p2.getX()) < 0.00001
							&& Math.abs(p1.getY() - p2.getY()) < 0.00001) {
						// For example, ends (10, 20) and (10, 20) become (10.001, 20.001) and (10,
						// 20).
						p1.setX(p1.getX() + 0.001);
						p1.setY(p1.getY() + 0.001);
					}
				}
				Polyline polyline = new Polyline();
				Path path = new Path();
				path.setPointArray(geom);

				List<Path> paths = new ArrayList<Path>();
				paths.add(path);
				polyline.setPaths(paths);

				feature.setGeometry(polyline);
				long stnod = row.getInt("stnod");
				long ednod = row.getInt("ednod");
				long stogid;
				long edogid;
				int stdno;
				int eddno;
				// Each endpoint uses the ogid from this run's add if there is one, otherwise the
				// stored ogid from the _nod table; in both cases the dno comes from the _nod
				// table.
				if (newNodeIds.containsKey(stnod)) {
					stdno = getDno(stnod);
					stogid = newNodeIds.get(stnod);
				} else {
					stdno = getDno(stnod);
					stogid = getOgid(stnod);
				}
				if (newNodeIds.containsKey(ednod)) {
					eddno = getDno(ednod);
					edogid = newNodeIds.get(ednod);
				} else {
					eddno = getDno(ednod);
					edogid = getOgid(ednod);
				}
				// gid is reset so that a throwing appendLine leaves it at 0, which sends the row
				// to the failure branch below.
				gid = 0;
				try {
					gid = neManager.appendLine(dno, feature, stdno, stogid,
							eddno, edogid);
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println(ex.getMessage());
				}

				// The result of appendLine counts as success only when it is positive.
				if (gid > 0) {
					this.m_succInfo.add(new ReplyResponse.ReplyInfo(2, dno, gid));
				} else {
					this.m_failInfo.add(new ReplyResponse.ReplyInfo(2, dno, gid));
				}
			} catch (Exception err) {
				System.out.println(err.getMessage());
				this.m_failInfo.add(new ReplyResponse.ReplyInfo(2, dno, gid));
			}
		}
	}

	/**
	 * Makes two passes over the same list. The first pass writes attributes, geometry and endpoint
	 * ids for each line. The second runs only after every first-pass update, recomputes the angles
	 * at both endpoint nodes and calls setFeatureGChang with the endpoint dnos and ogids.
	 */
	private void updateLines(IWorkspace workspace, String layerName)
			throws EcityException {
		INetManager neManager = workspace.getNetManager(layerName);
		List<DataRow> upLines = linesToUpdate;
		for (int i = 0; i < upLines.size(); i++) {
			DataRow row = upLines.get(i);
			long ogid = 0;
			int dno = 0;

			try {
				// ogid is read as an int and then widened to long.
				ogid = row.getInt("ogid");
				dno = row.getInt("dno");
				IFeatureClass fc = getFeatureClass(neManager, dno);
				Feature feature = fc.getFeature(ogid, true);

				if (null == feature) {
					this.m_failInfo.add(new ReplyResponse.ReplyInfo(3, dno, ogid));
					continue;
				}

				for (int j = 0; j < fieldNames.get(dno).size(); j++) {
					String fieldName = fieldNames.get(dno).get(j);
					feature.setValue(fieldName, row.getString(fieldName));
				}

				byte[] value = row.getBytes("geom");
				List<Point> geom = btyeToDoublePoint(value, value.length / 16);
				Polyline polyline = new Polyline();
				Path path = new Path();
				path.setPointArray(geom);

				List<Path> paths = new ArrayList<Path>();
				paths.add(path);
				polyline.setPaths(paths);

				feature.setGeometry(polyline);
				long stnod = row.getInt("stnod");
				long ednod = row.getInt("ednod");
				// The stnod and ednod attributes are overwritten with the resolved ogids; ids of
				// nodes added in this run take priority over the stored ones.
				if (newNodeIds.containsKey(stnod)) {
					feature.setValue("stnod", newNodeIds.get(stnod));
				} else {
					feature.setValue("stnod", getOgid(stnod));
				}
				if (newNodeIds.containsKey(ednod)) {
					feature.setValue("ednod", newNodeIds.get(ednod));
				} else {
					feature.setValue("ednod", getOgid(ednod));
				}
				fc.update(ogid, feature);
				this.m_succInfo.add(new ReplyResponse.ReplyInfo(3, dno, ogid));
			} catch (EcityException ex) {
				this.m_failInfo.add(new ReplyResponse.ReplyInfo(3, dno, ogid));
			}
		}

		// Second pass: any error here is ignored and leaves no entry in either result list.
		for (int i = 0; i < upLines.size(); i++) {
			DataRow row = upLines.get(i);
			try {
				long ogid = row.getInt("ogid");
				int dno = row.getInt("dno");
				IFeatureClass fc = getFeatureClass(neManager, dno);
				Feature feature = fc.getFeature(ogid, true);

				long stnod = row.getInt("stnod");
				long ednod = row.getInt("ednod");
				int stdno = this.getDno(stnod), eddno = this.getDno(ednod);
				long stogid, edogid;
				if (newNodeIds.containsKey(stnod)) {
					stogid = newNodeIds.get(stnod);
				} else {
					stogid = getOgid(stnod);
				}
				if (newNodeIds.containsKey(ednod)) {
					edogid = newNodeIds.get(ednod);
				} else {
					edogid = getOgid(ednod);
				}

				neManager.updateNodAngle(stdno, stogid);

				neManager.updateNodAngle(eddno, edogid);

				neManager.setFeatureGChang(feature, stdno, stogid, eddno, edogid);
			} catch (EcityException ex) {
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Rebuilds the dno-to-field-names map from the current main and field tables; with an empty or
	 * absent main table the map stays empty. Each main-table row scans the whole field table, so a
	 * dno listed twice simply gets the same list again.
	 */
	private void buildFieldNames() throws EcityException {
		if (fieldNames.size() > 0) {
			fieldNames.clear();
		}

		if (mainTable == null || mainTable.getRows().size() == 0) {
			return;
		}

		for (int i = 0; i < mainTable.getRows().size(); i++) {
			int dno = mainTable.getRows().get(i).getInt("dno");
			List<String> fields = new ArrayList<>();

			for (int j = 0; j < fieldTable.getRows().size(); j++) {
				if (dno == fieldTable.getRows().get(j).getInt("dno")) {
					fields.add(fieldTable.getRows().get(j).getString("name"));
				}
			}

			fieldNames.put(dno, fields);
		}
	}

	/**
	 * Loads the five tables of a layer and classifies rows. A row with ogid > 0 and delflag 1 is
	 * deleted, a row with ogid < 0 and delflag 0 is added, and a row with delflag 0 whose gid is
	 * in the matching update list is updated, so one row can land in both an add list and an
	 * update list.
	 */
	private void loadTables(String mainTableName, String nodTableName,
			String linTableName, String updateLogName, String fieldTableName)
			throws EcityException {
		mainTable = db.executeSql("select * from " + mainTableName);
		nodTable = db.executeSql("select * from " + nodTableName);
		linTable = db.executeSql("select * from " + linTableName);
		updateLogTable = db.executeSql("select * from " + updateLogName);
		fieldTable = db.executeSql("select * from " + fieldTableName);

		List<Integer> polylineGids = getGidsByGeoType(0);
		List<Integer> pointGids = getGidsByGeoType(1);
		List<Integer> updateLines = new ArrayList<>(1000);
		List<Integer> updatePoints = new ArrayList<>(1000);
		// A log row goes to the point updates when its dno is among the geo_type 1 ids of the main
		// table, or else to the line updates when it is among the geo_type 0 ids; any other log
		// row is dropped.
		DataRowCollection logRows = updateLogTable.getRows();
		for (int i = 0, size = logRows.size(); i < size; i++) {
			int dno = logRows.get(i).getInt("dno");
			int gid = logRows.get(i).getInt("gid");
			if (pointGids.contains(dno)) {
				updatePoints.add(gid);
			} else if (polylineGids.contains(dno)) {
				updateLines.add(gid);
			}
		}

		// All per-layer state is reset here, after the log is scanned and before the row loops;
		// newNodeIds and the result lists are not reset.
		nodRows.clear();
		linRows.clear();
		dnos.clear();
		ogids.clear();
		nodesToDelete.clear();
		linesToDelete.clear();
		nodesToAdd.clear();
		linesToAdd.clear();
		nodesToUpdate.clear();
		linesToUpdate.clear();
		featureClasses.clear();

		long gid, ogid;
		int dno, delflag;
		DataRow row;
		for (int i = 0, size = nodTable.getRows().size(); i < size; i++) {
			row = nodTable.getRows().get(i);
			gid = row.getInt("gid");
			dno = row.getInt("dno");
			ogid = row.getInt("ogid");
			delflag = row.getInt("delflag");

			nodRows.put(gid, row);
			dnos.put(gid, dno);
			ogids.put(gid, ogid);

			if (ogid > 0 && delflag == 1) {
				nodesToDelete.add(row);
			}

			if (ogid < 0 && delflag == 0) {
				nodesToAdd.add(row);
			}

			// contains on a List is linear, so this check scans the whole update list once per
			// node.
			if (delflag == 0 && updatePoints.contains((int) gid)) {
				nodesToUpdate.add(row);
			}
		}

		for (int i = 0, size = linTable.getRows().size(); i < size; i++) {
			row = linTable.getRows().get(i);
			gid = row.getInt("gid");
			ogid = row.getInt("ogid");
			delflag = row.getInt("delflag");

			linRows.put(gid, row);

			if (ogid > 0 && delflag == 1) {
				linesToDelete.add(row);
			}

			if (ogid < 0 && delflag == 0) {
				linesToAdd.add(row);
			}

			if (delflag == 0 && updateLines.contains((int) gid)) {
				linesToUpdate.add(row);
			}
		}
	}

	/**
	 * Applies the edits of the given session database, layer by layer like Reply, in one edit
	 * session; db is not closed.
	 */
	public void ToArchive(IWorkspace workspace, IECityDb db)
			throws EcityException {
		// The given database replaces this instance's db and is still open when the method
		// returns.
		this.db = db;
		DataTable dt = db.executeSql("SELECT layername FROM metainfo WHERE geotype=4;");
		if (dt == null || dt.getRows().size() == 0) {
			return;
		}

		int i = 0;
		workspace.startEdit();
		try {
			for (; i < dt.getRows().size(); i++) {
				String layerName = dt.getRows().get(i).getString(0);
				String mainTableName = layerName + "_mt";
				String nodTableName = layerName + "_nod";
				String linTableName = layerName + "_lin";
				String fieldTableName = layerName + "_mt_fld";
				String updateLogName = layerName + "_updatelog";

				loadTables(mainTableName, nodTableName, linTableName,
						updateLogName, fieldTableName);

				long gid = 0;

				// nodRows and linRows are refilled with the same rows that loadTables already
				// stored.
				nodRows.clear();
				linRows.clear();
				DataRow row;

				for (int j = 0; j < nodTable.getRows().size(); j++) {
					row = nodTable.getRows().get(j);
					gid = row.getInt("gid");
					nodRows.put(gid, row);
				}
				for (int j = 0; j < linTable.getRows().size(); j++) {
					row = linTable.getRows().get(j);
					gid = row.getInt("gid");
					linRows.put(gid, row);
				}

				buildFieldNames();
				if (fieldNames.size() == 0) {
					continue;
				}

				// All five steps run without checking the list sizes; each one loops zero times on
				// an empty list.
				deleteFeatures(workspace, layerName);
				addNodes(workspace, layerName);
				updateNodes(workspace, layerName);
				addLines(workspace, layerName);
				updateLines(workspace, layerName);
			}

			// Same commit rule as Reply: any recorded failure rolls back all layers.
			if (m_failInfo.size() == 0) {
				workspace.endEdit();
			} else {
				workspace.rollbackEdit();
			}
		} catch (Exception ex) {
			workspace.rollbackEdit();
			System.out.println(ex.getMessage());
			throw new EcityException(ex.getMessage());
		}
	}
}
