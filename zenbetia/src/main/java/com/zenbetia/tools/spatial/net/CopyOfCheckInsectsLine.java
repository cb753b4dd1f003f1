/*
 * Finds crossing and overlapping pairs of pipeline lines by loading every line of the layer into
 * one list and comparing each pair. loadLines fills lineList. errorCheckInsectsLine then rejects
 * pairs whose endpoint boxes are apart before calling the network analysis object for the exact
 * tests. The results replace the contents of the "_lin_cross" and "_lin_overlap" tables in one
 * transaction. layerInfo is set at the start of each check, before checkAndCreateResultTable reads
 * it.
 */
package com.zenbetia.tools.spatial.net;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Point;
import com.zenbetia.network.INetPublicAnalysis;
import com.zenbetia.network.NetPublicAnalysis;
import com.zenbetia.util.LocalLogHelp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CopyOfCheckInsectsLine {
	public static void main(String[] args) {
	}

	private IWorkspace workspace = null;
	private IECityDb db = null;
	private LocalLogHelp logger = null;
	private DbMetaInfo layerInfo = null;
	private INetPublicAnalysis analysis = null;

	public CopyOfCheckInsectsLine(IWorkspace workspace) {
		this.workspace = workspace;
		this.db = workspace.getDb();
		this.analysis = workspace.getNetPublicAnalysis();
		logger = new LocalLogHelp("数据检查", "month");
	}

	// 相交和重叠错误检查
	public void errorCheckInsectsLine(DbMetaInfo layerInfo) {
		try {
			logMessage("相交和重叠计算开始");
			this.layerInfo = layerInfo;
			// 检查结果表是否存在，如果不存在，则新建
			checkAndCreateResultTable();
			// 获取更新日期
			SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Taken once, so all rows written by this run share one timestamp.
			String updatetime = dateformat1.format(new Date());
			System.out.println("缓存数据开始:" + updatetime);
			if (!this.loadLines(layerInfo)) {
				return;
			}
			SimpleDateFormat dateformat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			System.out.println("缓存数据完成:" + dateformat2.format(new Date()));
			int total = this.lineList.size();
			List<LinePair> crossList = new ArrayList<LinePair>();// 存储相交的线对gid
			List<LinePair> overList = new ArrayList<LinePair>();// 存储重叠的线对gid
			// One tenth of the line count: with 5000 lines a progress message is printed at m = 0,
			// 500, 1000 and so on. Fewer than 10 lines gives a step of 0, which disables it.
			int step = total / 10;
			for (int m = 0; m < total; m++) {
				// Only n > m is visited, so each unordered pair is compared once: 5000 lines give
				// 12,497,500 comparisons.
				for (int n = m + 1; n < total; n++) {
					NetPublicAnalysis.LineAtt li = lineList.get(m);
					NetPublicAnalysis.LineAtt lj = lineList.get(n);
					Point l1Start = li.start;
					Point l1End = li.end;
					Point l2Start = lj.start;
					Point l2End = lj.end;
					// 外包矩形不相交则跳过
					if (Math.min(l1Start.getX(), l1End.getX()) > Math.max(l2Start.getX(), l2End.getX())) {
						continue;
					}
					if (Math.max(l1Start.getX(), l1End.getX()) < Math.min(l2Start.getX(), l2End.getX())) {
						continue;
					}
					if (Math.min(l1Start.getY(), l1End.getY()) > Math.max(l2Start.getY(), l2End.getY())) {
						continue;
					}
					if (Math.max(l1Start.getY(), l1End.getY()) < Math.min(l2Start.getY(), l2End.getY())) {
						continue;
					}
					// Crossing is tested first and overlap only when the pair does not cross, so
					// each pair ends up in at most one list.
					boolean isCross = analysis.LineIsCross(li, lj);
					if (isCross) {
						crossList.add(new LinePair(li.gid, lj.gid));
					} else if (analysis.LineIsOverLaps(li, lj)) {
						overList.add(new LinePair(li.gid, lj.gid));
					}
				}
				// Console counter of the outer index every 100 lines, separate from the tenth-step
				// message below.
				if (m % 100 == 0) {
					System.out.println(m);
				}
				if (step > 0 && m % step == 0) {
					String logmsg = "相交计算已完成:" + m + "/" + total + "条记录!";
					SimpleDateFormat dateformat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String updatetime3 = dateformat3.format(new Date());
					String info = logmsg + " 时间:" + updatetime3;
					System.out.println(info);
				}
			}
			logMessage("计算结束!开始将数据插入到结果表");
			try {
				// Clearing and refilling share one transaction. On any exception it is rolled back
				// and the error is rethrown to the outer handler.
				db.beginTransaction();
				db.executeSqlNoQuery("delete from " + this.layerInfo.getLayername() + "_lin_overlap");
				db.executeSqlNoQuery("delete from " + this.layerInfo.getLayername() + "_lin_cross");
				String sql = "";
				for (int i = 0; i < crossList.size(); i++) {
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
			// Errors from any stage are logged and printed here, and the method returns without
			// throwing.
			logMessage("相交和重叠计算错误" + e.getMessage());
			e.printStackTrace();
		}
	}

	// 相交和重叠数据记录结构
	final static class LinePair {
		/**
		 * Gids of the pair, with the line of lower list index first.
		 */
		long gidFirst = 0;
		long gidSecond = 0;

		public LinePair(long gid1, long gid2) {
			this.gidFirst = gid1;
			this.gidSecond = gid2;
		}
	}

	// 网络管线数据缓存表
	private List<NetPublicAnalysis.LineAtt> lineList = new ArrayList<NetPublicAnalysis.LineAtt>();

	// 加载图层全部管线数据，形成网络缓存
	private boolean loadLines(DbMetaInfo info) {
		lineList.clear();
		String layername = info.getLayername();
		try {
			NetPublicAnalysis.PropFieldName proper = this.analysis.getNetPropField(layername);
			// No envelope is passed here, so all the layer's lines come back from a single call
			// and replace the emptied list.
			lineList = this.analysis.getAnalysisLineData(info, "", null, proper);
			return true;
		} catch (Exception e) {
			// Failures are logged here; the caller stops when false is returned.
			logMessage("缓存数据错误" + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	// 写入日志
	private void logMessage(String msg) {
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String updatetime = dateformat1.format(new Date());
		String info = msg + " 时间:" + updatetime;
		System.out.println(info);
		// 写入日志文件
		logger.writeLog(info);
	}

	// 检查结果表是否存在，不存在则新建
	protected void checkAndCreateResultTable() throws EcityException {
		String table = layerInfo.getLayername() + "_lin_cross";
		// The never-true condition returns no rows; the select only probes for the table, and an
		// exception leads to creating it.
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
				// A failed create is only printed, and the method still returns normally.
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
