/*
 * Labels every line of a network layer with the number of its connected component and saves those
 * labels in the layer's "_lin" table. netConnectCheck makes sure a connectid column exists, loads
 * the arcs through NetTopoCache, and starts markConnected from each arc that has no label yet.
 * markConnected walks outward through the lines sharing a start or end node and gives them all the
 * current nextConnectId. The labels are then grouped by value and written back with batched update
 * statements. nextConnectId and arcMap are shared between the two methods, so markConnected relies
 * on arcMap being loaded first.
 */
package com.zenbetia.tools.spatial.net;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.exception.EcityException;
import com.zenbetia.network.NetTopoCache;
import com.zenbetia.util.LocalLogHelp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// 拓扑连通分量入口
public class CheckTopo {

	public static void main(String[] args) {
	}

	private IWorkspace workspace = null;
	// 连通分量顺序
	private int nextConnectId = 1;
	// 网名称
	private String layerName = "";
	// 网数据集合
	private Map<Integer, NetTopoCache.EArc> arcMap = null;
	// 日志记录器
	private LocalLogHelp logger;

	public CheckTopo(IWorkspace workspace) {
		this.workspace = workspace;
		logger = new LocalLogHelp("数据检查", "month");
	}

	// 网的连通分量计算
	public void netConnectCheck(DbMetaInfo info) {
		layerName = info.getLayername();
		int updateCount = 0;
		logMessage("=====开始计算网 " + layerName + "连通分量=====");
		// 检查连通分析字段
		String connectTable = this.layerName + "_lin";
		// The never-true condition makes this a probe for the column. An error leads to adding the
		// column, and if that also fails the check stops.
		String sql = "select connectid from " + connectTable + " where 1>2";
		try {
			workspace.getDb().executeSql(sql);
		} catch (Exception e) {
			try {
				String sqlAlter = "alter table " + connectTable + " add connectid int NULL";
				workspace.getDb().executeSqlNoQuery(sqlAlter);
			} catch (EcityException e1) {
				logError(e1.getMessage());
				e1.printStackTrace();
				return;
			}
		}
		// 加载矢量网络
		try {
			this.arcMap = NetTopoCache.getLinesCache(layerName);
		} catch (EcityException e) {
			logError(e.getMessage());
			e.printStackTrace();
			return;
		}
		logMessage("缓存完成");
		// 标记连通关系
		Iterator<Integer> ii = arcMap.keySet().iterator();
		while (ii.hasNext()) {
			// Counts every arc visited, including ones skipped as already labeled. It later serves
			// as the denominator of the progress message.
			updateCount++;
			int startId = ii.next();
			NetTopoCache.EArc startArc = arcMap.get(startId);
			if (startArc.connectid != 0) {
				continue;
			}
			try {
				markConnected(startId);
				// Incremented only after a whole component has been labeled, so the final value
				// minus one is the component count: 3 components leave it at 4.
				nextConnectId++;
			} catch (Exception e) {
				logError(e.getMessage());
				break;
			}
		} // end while
		logMessage("连通分量计算完成,共:" + (nextConnectId - 1) + "个连通分量!");
		try {
			int updateTotal = 0;
			HashMap<Integer, List<Integer>> arcIdsByConnectId = new HashMap<Integer, List<Integer>>();
			// Inverts the labels into connectid -> arc ids, so each component can be written with
			// a few in-list updates instead of one update per arc.
			for (Integer itemIntege : this.arcMap.keySet()) {
				int arcId = itemIntege.intValue();
				NetTopoCache.EArc ltLine = this.arcMap.get(arcId);
				int val = ltLine.connectid;
				if (!arcIdsByConnectId.containsKey(val)) {
					arcIdsByConnectId.put(val, new ArrayList<Integer>());
				}
				List<Integer> item = arcIdsByConnectId.get(val);
				item.add(arcId);
			}
			// One tenth of the arc count. Progress is printed only when the running total lands on
			// an exact multiple of it, and a step of 0 (fewer than 10 arcs) turns printing off.
			int step = this.arcMap.size() / 10;
			for (Integer val : arcIdsByConnectId.keySet()) {
				List<Integer> item = arcIdsByConnectId.get(val);
				int updateSize = item.size();
				if (updateSize == 0) {
					continue;
				}
				updateTotal += updateSize;
				// The list starts with "0" so that each id can be appended after a comma; gid 0 is
				// therefore always part of the in-list.
				String idlist = "0";
				int index = 0;
				for (int k = 0; k < item.size(); k++) {
					idlist = idlist + "," + item.get(k);
					index++;
					// A batch is flushed once it holds 1501 ids: 3200 ids give updates of 1501,
					// 1501 and a final 198.
					if (index > 1500) {
						index = 0;
						sql = "update " + this.layerName + "_lin set connectid=" + val + " where gid in(" + idlist + ")";
						workspace.getDb().executeSqlNoQuery(sql);
						idlist = "0";
					}
				}
				// Writes the ids left over after the last flush for this label.
				sql = "update " + this.layerName + "_lin set connectid=" + val + " where gid in(" + idlist + ")";
				workspace.getDb().executeSqlNoQuery(sql);
				if (step > 0 && updateTotal % step == 0) {
					String logmsg = "更新数据库：已更新" + updateTotal + "/" + updateCount + "条记录!";
					SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String updatetime = dateformat1.format(new Date());
					String loginfo = logmsg + " 时间:" + updatetime;
					System.out.println(loginfo);
				}
			} // end for
			logMessage("=====网 " + layerName + "连通分量计算完成=====");
		} catch (Exception e) {
			e.printStackTrace();
			logError(e.getMessage());
		}
	}

	// 查找初始管线关联的所有的线，并标记上相同的连通分量号
	private void markConnected(long startId) throws Exception {
		// Used as a FIFO queue: ids are taken from the front and neighbours appended at the back,
		// giving a breadth-first walk.
		List<Long> connectList = new ArrayList<Long>();
		connectList.add(startId);
		while (connectList.size() > 0) {
			// Ids are narrowed to int because arcMap is keyed by Integer.
			int nextId = connectList.get(0).intValue();
			connectList.remove(0);
			NetTopoCache.EArc ltLine = arcMap.get(nextId);
			// Arcs that are already labeled are dropped when taken off the queue, which ends the
			// walk on cycles and on ids queued more than once.
			if (ltLine.connectid == 0) {
				ltLine.connectid = nextConnectId;
				// 查找与之连通的管线
				ArrayList<Long> startIDs = new ArrayList<Long>();
				ArrayList<Long> endIDs = new ArrayList<Long>();
				ArrayList<Integer> allIDs = new ArrayList<Integer>();
				// Lines meeting the start node and the end node are collected into separate lists,
				// and both lists are queued. allIDs is filled by both calls but is not read here.
				NetTopoCache.getLineIdByPoint(layerName, -1, ltLine.getStnod(), startIDs, allIDs);
				NetTopoCache.getLineIdByPoint(layerName, -1, ltLine.getEndnod(), endIDs, allIDs);
				connectList.addAll(startIDs);
				connectList.addAll(endIDs);
			}
		}
	}

	// 写入日志
	private void logMessage(String msg) {
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String updatetime = dateformat1.format(new Date());
		String info = msg + " 时间:" + updatetime;
		System.out.println(info);
		logger.writeLog(info);
	}

	// 写入日志
	private void logError(String msg) {
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String updatetime = dateformat1.format(new Date());
		String info = "运行出错:" + msg + " 时间:" + updatetime;
		System.out.println(info);
		logger.writeLog(info);
	}
}
