/*
 * Finds pairs of pipeline lines in a layer that cross or overlap, and writes them to two result
 * tables. errorCheckInsectsLine first makes sure the "_lin_cross" and "_lin_overlap" tables exist.
 * loadLineCache then splits the layer extent into a cellRows by cellCols grid and stores each
 * cell's lines in lineCache under a "row-col" key. The lines of each cell are compared pairwise
 * through the network analysis object, so only lines held in the same cell list are ever compared.
 * Both result tables are then emptied and refilled inside one transaction.
 */
package com.zenbetia.tools.spatial.net;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.network.INetPublicAnalysis;
import com.zenbetia.network.NetPublicAnalysis;
import com.zenbetia.util.LocalLogHelp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

// 相交管线查询入口
public class CheckInsectsLine {
	public static void main(String[] args) {
	}

	private IWorkspace workspace = null;
	private IECityDb db = null;
	private LocalLogHelp logger = null;
	private DbMetaInfo layerInfo = null;
	private INetPublicAnalysis analysis = null;
	/**
	 * Grid size used by loadLineCache to size the cells and by the comparison loop to build cell
	 * keys; both values are overwritten by every errorCheckInsectsLine call.
	 */
	private int cellRows = 10; // 行列
	private int cellCols = 10;

	public CheckInsectsLine(IWorkspace workspace) {
		this.workspace = workspace;
		// The database and analysis objects are taken once from the workspace and reused for every
		// check run by this instance.
		this.db = workspace.getDb();
		this.analysis = workspace.getNetPublicAnalysis();
		logger = new LocalLogHelp("数据检查", "month");
	}

	// 相交和重叠错误检查
	public void errorCheckInsectsLine(DbMetaInfo layerInfo, int cellRows, int cellCols) {
		try {
			logMessage("相交和重叠计算开始");
			// Stored before caching because loadLineCache reads these fields rather than the
			// parameters.
			this.cellRows = cellRows;
			this.cellCols = cellCols;
			// checkAndCreateResultTable reads the layer name from this field, so it has to be set
			// before that call.
			this.layerInfo = layerInfo;
			// 检查结果表是否存在，如果不存在，则新建
			checkAndCreateResultTable();
			// 获取更新日期
			SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Taken once before caching, so every row inserted in this run carries the same
			// timestamp.
			String updatetime = dateformat1.format(new Date());
			System.out.println("缓存数据开始:" + updatetime);
			if (!this.loadLineCache(layerInfo)) {
				return;
			}
			SimpleDateFormat dateformat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			System.out.println("缓存数据完成:" + dateformat2.format(new Date()));
			List<LinePair> crossList = new ArrayList<LinePair>();// 存储相交的线对gid
			List<LinePair> overList = new ArrayList<LinePair>();// 存储重叠的线对gid
			for (int i = 0; i < cellRows; i++) {
				for (int j = 0; j < cellCols; j++) {
					// Keys are "row-col", matching loadLineCache. If caching failed, the run has
					// already stopped before this loop.
					lineList = this.lineCache.get(i + "-" + j);
					int size = lineList.size();
					// A cell with n lines needs n*(n-1)/2 comparisons: 4 lines give 6 pairs.
					// Because n starts above m, each unordered pair is visited once.
					for (int m = 0; m < size; m++) {
						for (int n = m + 1; n < size; n++) {
							NetPublicAnalysis.LineAtt li = lineList.get(m);
							NetPublicAnalysis.LineAtt lj = lineList.get(n);
							// Crossing is tested first and overlap only when the pair does not
							// cross, so a pair lands in at most one of the two lists.
							boolean isCross = analysis.LineIsCross(li, lj);
							if (isCross) {
								crossList.add(new LinePair(li.gid, lj.gid));
							} else if (analysis.LineIsOverLaps(li, lj)) {
								overList.add(new LinePair(li.gid, lj.gid));
							}
						}
						// Console progress for the outer index; it fires at m = 0, 1000, 2000 and
						// so on within each cell.
						if (m % 1000 == 0) {
							System.out.println(m);
						}
					}
					SimpleDateFormat m_dateformat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
					System.out.println(i + "-" + j + " 计算完成:" + m_dateformat.format(new Date()));
				}
			}
			logMessage("计算结束!开始将数据插入到结果表");
			try {
				// Both deletes and all inserts share one transaction, so a failure part way is
				// rolled back instead of leaving the tables half cleared.
				db.beginTransaction();
				db.executeSqlNoQuery("delete from " + this.layerInfo.getLayername() + "_lin_overlap");
				db.executeSqlNoQuery("delete from " + this.layerInfo.getLayername() + "_lin_cross");
				String sql = "";
				for (int i = 0; i < crossList.size(); i++) {
					// Each pair becomes one row with flag 0 and the run's start time, with the
					// line of lower list index in linid1.
					sql = "insert into " + this.layerInfo.getLayername() + "_lin_cross(linid1,linid2,flag,updatetime) values(" + crossList.get(i).gidFirst + "," + crossList.get(i).gidSecond + ",0,'"
							+ updatetime + "')";
					db.executeSqlNoQuery(sql);
				}
				for (int i = 0; i < overList.size(); i++) {
					sql = "insert into " + this.layerInfo.getLayername() + "_lin_overlap(linid1,linid2,flag,updatetime) values(" + overList.get(i).gidFirst + "," + overList.get(i).gidSecond + ",0,'"
							+ updatetime + "')";
					db.executeSqlNoQuery(sql);
				}
				db.commitTransaction();
			} // end try
			catch (Exception e) {
				// The error is rethrown to the outer handler, so the end message below is skipped.
				db.rollbackTransaction();
				throw e;
			}
			logMessage("相交和重叠计算结束");
		} // end try
		catch (Exception e) {
			// Any failure during comparison or writing ends here: it is logged and printed but not
			// thrown to the caller.
			logMessage("相交和重叠计算错误" + e.getMessage());
			e.printStackTrace();
		}
	}

	// 相交和重叠数据记录结构
	final static class LinePair {
		/**
		 * Gids of the two lines, in the order they were found; the first has the lower index in
		 * its cell list.
		 */
		long gidFirst = 0;
		long gidSecond = 0;

		public LinePair(long gid1, long gid2) {
			this.gidFirst = gid1;
			this.gidSecond = gid2;
		}
	}

	// 存储网络管线数据缓存表每个格子存一个
	private HashMap<String, List<NetPublicAnalysis.LineAtt>> lineCache = new HashMap<String, List<NetPublicAnalysis.LineAtt>>();
	// 网络管线数据缓存表每个格子存一个
	private List<NetPublicAnalysis.LineAtt> lineList = new ArrayList<NetPublicAnalysis.LineAtt>();

	// 按格子划分图层范围，形成网络缓存
	private boolean loadLineCache(DbMetaInfo info) {
		// Both are emptied so that a repeated call does not mix in cells from an earlier layer or
		// grid size.
		lineList.clear();
		lineCache.clear();
		try {
			// 获取图层全局范围
			String layername = info.getLayername();
			String linetable = layername + "_lin";
			Envelope sourceRect = workspace.getFeatureClass(linetable).getExtent();
			double dWidth = sourceRect.xmax - sourceRect.xmin;
			double dHeight = sourceRect.ymax - sourceRect.ymin;
			// Cells are equal slices of the extent: with xmin 0, xmax 1000 and 10 columns, each
			// cell is 100 wide, so column 3 covers 300 to 400.
			double dCellWidth = dWidth / cellCols;
			double dCellHeight = dHeight / cellRows;
			NetPublicAnalysis.PropFieldName proper = this.analysis.getNetPropField(layername);
			int dataCount = 0;
			for (int y = 0; y < this.cellRows; y++) {
				// 计算格子Y范围
				double celly1 = sourceRect.ymin + y * dCellHeight;
				double celly2 = sourceRect.ymin + (y + 1) * dCellHeight;
				for (int x = 0; x < this.cellCols; x++) {
					// 计算格子X范围
					double cellx1 = sourceRect.xmin + x * dCellWidth;
					double cellx2 = sourceRect.xmin + (x + 1) * dCellWidth;
					// 对当前格子范围缓存数据
					Envelope cellEnvelope = new Envelope();
					cellEnvelope.xmin = cellx1;
					cellEnvelope.xmax = cellx2;
					cellEnvelope.ymin = celly1;
					cellEnvelope.ymax = celly2;
					// Lines are fetched with one call per cell, using the cell envelope, so a 10
					// by 10 grid makes 100 calls.
					this.lineList = this.analysis.getAnalysisLineData(info, "", cellEnvelope, proper);
					dataCount += this.lineList.size();
					// The key puts the row first and then the column, e.g. "2-3" for row 2, column
					// 3. This is the same form the comparison loop builds from i and j.
					String key = y + "-" + x;
					this.lineCache.put(key, this.lineList);
					SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
					System.out.println(y + "-" + x + " 缓存完成:" + dateformat.format(new Date()));
				} // end for1
			} // end for2
			logMessage("缓存完成，数据总数:" + dataCount);
			return true;
		} // end try
		catch (Exception e) {
			// Failures are logged here; the caller stops when false is returned.
			logMessage("缓存数据错误" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	// 写入日志
	private void logMessage(String msg) {
		// Stamps the message with the current time, then sends it both to the console and to the
		// log helper.
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String updatetime = dateformat1.format(new Date());
		String info = msg + " 时间:" + updatetime;
		System.out.println(info);
		logger.writeLog(info);
	}

	// 检查结果表是否存在，不存在则新建
	protected void checkAndCreateResultTable() throws EcityException {
		String table = layerInfo.getLayername() + "_lin_cross";
		// The condition 1>2 is never true, so the select returns no rows. It only probes whether
		// the table exists, and any exception is taken to mean it does not.
		String sql = "select count(*) from " + table + " where 1>2";
		try {
			workspace.getDb().executeSql(sql);
		} catch (Exception e) {
			try {
				String sqlCreate = "CREATE TABLE " + table + "(";
				sqlCreate = sqlCreate + "linid1 int NULL,";
				sqlCreate = sqlCreate + "linid2 int NULL,";
				sqlCreate = sqlCreate + "flag int NULL,";
				sqlCreate = sqlCreate + "updatetime datetime NULL";
				sqlCreate = sqlCreate + ")";
				// A failed create is only printed. The method still returns normally and the run
				// carries on.
				workspace.getDb().executeSqlNoQuery(sqlCreate);
			} catch (Exception e2) {
				System.out.println("创建表" + table + "失败:" + e2.getMessage());
			}
		}
		// The same probe and create are repeated for the overlap table, with identical columns.
		String overtable = layerInfo.getLayername() + "_lin_overlap";
		String oversql = "select count(*) from " + overtable + " where 1>2";
		try {
			workspace.getDb().executeSql(oversql);
		} catch (Exception e) {
			try {
				String sqlCreate = "CREATE TABLE " + overtable + "(";
				sqlCreate = sqlCreate + "linid1 int NULL,";
				sqlCreate = sqlCreate + "linid2 int NULL,";
				sqlCreate = sqlCreate + "flag int NULL,";
				sqlCreate = sqlCreate + "updatetime datetime NULL";
				sqlCreate = sqlCreate + ")";
				workspace.getDb().executeSqlNoQuery(sqlCreate);
			} catch (Exception e2) {
				System.out.println("创建表" + overtable + "失败:" + e2.getMessage());
			}
		}
	}

}
