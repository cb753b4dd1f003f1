/*
 * Keeps an in-memory snapshot of each network layer's line table and its line-to-node joins,
 * refreshed hourly by the thread that startCache launches, so topology queries can skip the
 * database. Each layer has three lists of group strings: lines keyed by line gid, and start-node
 * and end-node records keyed by node gid. Each list is sorted by key and holds up to 21
 * comma-separated records per group, joined by ";". Queries binary-search the groups with
 * findIndex, then search inside a group with findIndexInArray, or use collectRecords to scan
 * neighbouring groups when a key repeats. All state is static and shared between the cache thread
 * and callers.
 */
package com.zenbetia.network;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.common.DbMetaInfo;
import com.zenbetia.exception.EcityException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetTopoCache1 {

	
	/**
	 * A non-null value marks the cache as started, and the loaders take their database from it.
	 */
	protected static IWorkspace workspace = null;

	/**
	 * cache layers
	 */
	private static List<String> cacheLayers = null;
	
	/**
	 * 已快照的网络层
	 */
	private static List<String> cachedLayers = new CopyOnWriteArrayList<String>();

	/**
	 * line network cache
	 */
	private static Hashtable<String, List<String>> lineCache = new Hashtable<String, List<String>>();

	/**
	 * point network cache for stnod
	 */
	private static Hashtable<String, List<String>> stnodCache = new Hashtable<String, List<String>>();

	/**
	 * point network cache for ednod
	 */
	private static Hashtable<String, List<String>> ednodCache = new Hashtable<String, List<String>>();

	/**
	 * 查询网络层是否实现了快照
	 * @param layerName 网络层在数据库中的表名
	 * @return boolean
	 */
	public static boolean isCache(String layerName) {
		// The match ignores case, while the three caches are looked up by the exact name.
		for(int i = 0; i < cachedLayers.size(); i++) {
			if(cachedLayers.get(i).equalsIgnoreCase(layerName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 构建网络层快照
	 * @param workspace
	 * @param layers
	 */
	public static void startCache(IWorkspace workspace, final List<String> layers) {
		// Only the first call takes effect; later calls return even if they pass other layers.
		if (NetTopoCache1.workspace != null) {
			return;
		}
		
		NetTopoCache1.cacheLayers = layers;

		NetTopoCache1.workspace = workspace;
		Runnable run = new Runnable() {
			public final void run() {
				// Each pass reloads every layer and then sleeps one hour (3600 × 1000 ms); the
				// loop never exits.
				while (true) {
					try {
						if (cacheLayers != null && cacheLayers.size() > 0) {
							for (int i = 0; i < cacheLayers.size(); i++) {
								loadLayer(cacheLayers.get(i));
							}
						} else {
							List<DbMetaInfo> dbMetaInfos = NetTopoCache1.workspace
									.getMetaManager().getMetas()
									.getListDbMetaInfo();
							for (int i = 0; i < dbMetaInfos.size(); i++) {
								if (dbMetaInfos.get(i).getType() == 4) {
									loadLayer(dbMetaInfos.get(i).getLayername());
								}
							}
						}

					} catch (EcityException ex) {
						// An EcityException from one layer skips the remaining layers of that
						// pass; the next pass retries them.
						ex.printStackTrace();
					}

					try {
						Thread.sleep(3600 * 1000);
					} catch (Exception ex) {
					}
				}
			}
		};

		Thread t = new Thread(run, "network cache");
		t.start();
	}

	/**
	 * get point dno from the node caches
	 * 
	 * @param netName
	 * @param gid
	 * @return
	 */
	public static int getPointDnoById(String netName, long gid) {
		// Stays -1 when the layer is not cached or the node is absent from both lists.
		int dno = -1;

		if (stnodCache.containsKey(netName)) {
			List<String> stnodRecords = stnodCache.get(netName);
			List<String> ednodRecords = ednodCache.get(netName);
			// find from stnod cache
			if ((dno = lookupDno(stnodRecords, gid)) < 0 && ednodRecords != null) {
				dno = lookupDno(ednodRecords, gid);
			}
		}

		return dno;
	}

	/**
	 * 根据点找线
	 * @param netName 网络层在数据库中的表名
	 * @param eno 要素号
	 * @param gid
	 * @param outLinGids
	 * @param outLinDnos
	 * @throws EcityException
	 */
	public static void getLineIdByPoint(String netName, int eno, long gid,
			List<Long> outLinGids, List<Integer> outLinDnos)
			throws EcityException {
		String record = "";
		long lingid = 0;
		int lindno = 0;

		List<String> stnodRecords;
		List<String> ednodRecords;
		List<String> stRecords;
		List<String> edRecords;

		if (stnodCache.containsKey(netName)) {
			stnodRecords = stnodCache.get(netName);
			ednodRecords = ednodCache.get(netName);
		} else {
			throw new EcityException("net " + netName
					+ "has not cache data!");
		}

		// stnod
		stRecords = collectRecords(stnodRecords, gid);
		// ednod
		edRecords = collectRecords(ednodRecords, gid);

		for (int i = 0; i < stRecords.size(); i++) {
			record = stRecords.get(i);
			String[] array = record.split(",");

			// Fields 2 and 3 of a node record are the line's gid and dno; the two output lists
			// stay parallel, with start-node lines first.
			lingid = Long.valueOf(array[2]);
			lindno = Integer.valueOf(array[3]);

			outLinGids.add(Long.valueOf(lingid));
			outLinDnos.add(Integer.valueOf(lindno));
		}

		for (int i = 0; i < edRecords.size(); i++) {
			record = edRecords.get(i);
			String[] array = record.split(",");

			lingid = Long.valueOf(array[2]);
			lindno = Integer.valueOf(array[3]);

			outLinGids.add(Long.valueOf(lingid));
			outLinDnos.add(Integer.valueOf(lindno));
		}
	}

	/**
	 * get point from line
	 * 
	 * @param netName
	 * @param eno
	 * @param gid
	 * @param outPointGids
	 * @param outPointDnos
	 * @throws EcityException
	 */
	public static void getPointIdByLine(String netName, int eno, long gid,
			List<Long> outPointGids, List<Integer> outPointDnos)
			throws EcityException {
		List<String> lineRecords;
		List<String> stnodRecords;
		List<String> ednodRecords;
		if (lineCache.containsKey(netName) && stnodCache.containsKey(netName)
				&& ednodCache.containsKey(netName)) {
			lineRecords = lineCache.get(netName);
			stnodRecords = stnodCache.get(netName);
			ednodRecords = ednodCache.get(netName);
		} else {
			throw new EcityException("net " + netName
					+ "has not cache data!");
		}

		String group = "";
		String record = "";

		long stnod = 0;
		long ednod = 0;
		int stDno;
		int edDno;

		int iIdx = findIndex(lineRecords, gid);
		// A gid missing from the line list returns with nothing appended.
		if (iIdx == -1) {
			return;
		}
		group = lineRecords.get(iIdx);

		String[] records = group.split(";");

		int jIdx = findIndexInArray(records, gid);
		if (jIdx == -1) {
			return;
		}
		record = records[jIdx];
		String[] attrs;
		attrs = record.split(",");
		// Fields 2 and 3 of a line record are its start and end node gids.
		stnod = Long.valueOf(attrs[2]);
		ednod = Long.valueOf(attrs[3]);

		// find stnod
		// find dno

		stDno = lookupDno(stnodRecords, stnod);
		// Each endpoint is tried in the start-node list, then in the end-node list; an endpoint
		// found in neither still has its gid returned, with dno -1.
		edDno = lookupDno(stnodRecords, ednod);
		if (stDno < 0) {
			stDno = lookupDno(ednodRecords, stnod);
		}
		if(edDno < 0) {
			edDno = lookupDno(ednodRecords, ednod);
		}

		// Exactly two entries are appended to each list: start first, then end.
		outPointGids.add(Long.valueOf(stnod));
		outPointGids.add(Long.valueOf(ednod));
		outPointDnos.add(Integer.valueOf(stDno));
		outPointDnos.add(Integer.valueOf(edDno));
	}

	/**
	 * Gathers every record whose key equals id. From the group findIndex picks, it scans left
	 * until it has scanned one group whose first key is below id, then right through groups whose
	 * first key is at most id. Example: groups starting with 3, 7, 7, 9 and id 7: findIndex
	 * returns 1; the left scan covers 1 and then 0, whose tail may hold 7s; the right scan covers
	 * 2 and stops at 9.
	 */
	private static List<String> collectRecords(List<String> records, long id) {
		int p = 0;
		String value = "";
		String[] array;
		String subGroup = "";

		List<String> outRecords = new ArrayList<String>();

		p = findIndex(records, id);
		if (p == -1) {
			return outRecords;
		}

		// left find
		int i = p;
		// Set once the group just stepped to starts below id; that group is still scanned, then
		// the scan stops.
		boolean flag = false;
		while (i >= 0) {
			subGroup = records.get(i);
			array = subGroup.split(";");
			for (int j = 0; j < array.length; j++) {
				value = array[j];
				String[] attrs = value.split(",");
				long gid = Long.valueOf(attrs[0]).longValue();
				if (gid == id) {
					outRecords.add(value);
				}
			}
			if (flag) {
				break;
			}
			if (i == 0) {
				break;
			}
			i--;
			long gid = Long.valueOf(records.get(i).split(",")[0])
					.longValue();
			if (gid < id) {
				flag = true;
			}
		}

		// right find
		int n = records.size();
		i = p + 1;
		// Keys are sorted, so a group starting above id cannot contain it.
		while (i < n && (Long.valueOf(records.get(i).split(",")[0])).longValue() <= id) {
			subGroup = records.get(i);
			array = subGroup.split(";");
			for (int j = 0; j < array.length; j++) {
				value = array[j];
				String[] attrs = value.split(",");
				long gid = Long.valueOf(attrs[0]).longValue();
				if (gid == id) {
					outRecords.add(value);
				}
			}

			i++;
		}

		return outRecords;
	}


	
	/**
	 * 根据要素号查找DNO
	 * @param records
	 * @param gid
	 * @return
	 */
	private static int lookupDno(List<String> records, long gid) {
		// Field 1 of a node record is the node's dno; with repeated keys, whichever match the
		// search lands on supplies it.
		int dno = -1;

		int idx = findIndex(records, gid);
		if (idx == -1)
			return dno;
		String[] array = records.get(idx).split(";");
		int i = findIndexInArray(array, gid);
		if (i == -1) {
			return dno;
		}
		String record = array[i];
		String[] attrs = record.split(",");
		dno = Integer.valueOf(attrs[1]);

		return dno;
	}

	/**
	 * 加载网络层快照
	 * @param layerName 网络层在数据库中的表名
	 * @throws EcityException
	 */
	private static void loadLayer(String layerName) throws EcityException {
		System.out.println("start " + layerName + " cache "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

		// Each loader replaces its list only after reading every row; on SQLException the previous
		// list stays.
		loadLineCache(layerName);
		loadStnodCache(layerName);
		loadEdnodCache(layerName);

		// On a first load, a failed loader leaves no entry, so the layer is not marked.
		if (!lineCache.containsKey(layerName) || !stnodCache.containsKey(layerName)
				|| !ednodCache.containsKey(layerName)) {
			return;
		}

		for(int i = 0; i < cachedLayers.size(); i++) {
			if(cachedLayers.get(i).equalsIgnoreCase(layerName)) {
				return;
			}
		}
		// isCache turns true only after all three tables are present.
		cachedLayers.add(layerName);
	}

	/**
	 * 加载线快照 lineCache
	 * 
	 * @param layername
	 * @throws EcityException
	 */
	private static void loadLineCache(String layername) throws EcityException {
		String sqlTable = layername + "_lin";

		String sql = "select dno, gid, stnod, ednod from " + sqlTable
				+ " order by gid";

		int dno = 0;
		int gid = 0;
		int stnod = 0;
		int ednod = 0;
		int count = 0;
		int line = 0;

		String record = "";
		List<String> records = new ArrayList<String>();

		IECityDb db = workspace.getDb();
		try {
			ResultSet rs = db.executeSqlRs(sql);
			while (rs.next()) {
				dno = rs.getInt("dno");
				gid = rs.getInt("gid");
				stnod = rs.getInt("stnod");
				ednod = rs.getInt("ednod");

				// count runs from 0 to 20, so 20 records end with ";" and the 21st closes the
				// group; 45 rows give groups of 21, 21 and 3.
				if (count++ < 20) {
					record += String.format("%d,%d,%d,%d;", gid, dno, stnod,
							ednod);
				} else {
					record += String.format("%d,%d,%d,%d", gid, dno, stnod,
							ednod);
					records.add(record);
					count = 0;
					record = "";
				}
				line++;
			}
			// keep the last, incomplete group
			if (!record.isEmpty()) {
				// Its trailing ";" does no harm, because String.split drops trailing empty
				// strings.
				records.add(record);
			}
			System.out.println(line);

			if (lineCache.containsKey(layername)) {

				lineCache.remove(layername);

			}
			lineCache.put(layername, records);

		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			// Runs whether or not reading succeeded.
			db.close();
		}
        
		System.out.println("finish " + layername + " line cache " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	/**
	 * 加载起始点快照 stnodCache
	 * @param layerName
	 * @throws EcityException
	 */
	private static void loadStnodCache(String layerName) throws EcityException {
		String sqlTable = layerName + "_lin";
		String linNod = layerName + "_nod";

		// The join keeps only lines whose start node has a row in the _nod table, and the node gid
		// leads each record so it serves as the search key.
		String sql = "select t1.gid lgid, t1.dno ldno, t1.stnod stnod, t2.dno dno from "
				+ sqlTable
				+ " t1,"
				+ linNod
				+ " t2 where t1.stnod=t2.gid order by stnod";

		int dno = 0;
		int gid = 0;
		int ldno = 0;
		int stnod = 0;
		int count = 0;
		int line = 0;

		String record = "";
		List<String> records = new ArrayList<String>();

		IECityDb db = workspace.getDb();
		try {
			ResultSet rs = db.executeSqlRs(sql);
			while (rs.next()) {
				dno = rs.getInt("dno");
				gid = rs.getInt("lgid");
				ldno = rs.getInt("ldno");
				stnod = rs.getInt("stnod");

				if (count++ < 20) {
					record += String.format("%d,%d,%d,%d;", stnod, dno, gid,
							ldno);
				} else {
					record += String.format("%d,%d,%d,%d", stnod, dno, gid,
							ldno);
					records.add(record);
					count = 0;
					record = "";
				}
				line++;
			}
			// keep the last, incomplete group
			if (!record.isEmpty()) {
				records.add(record);
			}
			System.out.println(line);

			if (stnodCache.containsKey(layerName)) {
				stnodCache.remove(layerName);
			}
			stnodCache.put(layerName, records);

		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			db.close();
		}

		System.out.println("finish " + layerName + " stnods cache "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	/**
	 * 加载终点快照 ednodCache
	 * @param layerName
	 * @throws EcityException
	 */
	private static void loadEdnodCache(String layerName) throws EcityException {
		String sqlTable = layerName + "_lin";
		String linNod = layerName + "_nod";

		// Mirrors the start-node query, keyed by ednod instead.
		String sql = "select t1.gid lgid, t1.dno ldno, t1.ednod ednod, t2.dno dno from "
				+ sqlTable
				+ " t1,"
				+ linNod
				+ " t2 where t1.ednod=t2.gid order by ednod";

		int dno = 0;
		int gid = 0;
		int ldno = 0;
		int ednod = 0;
		int count = 0;
		int line = 0;

		String record = "";
		List<String> records = new ArrayList<String>();

		IECityDb db = workspace.getDb();
		try {
			ResultSet rs = db.executeSqlRs(sql);
			while (rs.next()) {
				dno = rs.getInt("dno");
				gid = rs.getInt("lgid");
				ldno = rs.getInt("ldno");
				ednod = rs.getInt("ednod");

				if (count++ < 20) {
					record += String.format("%d,%d,%d,%d;", ednod, dno, gid,
							ldno);
				} else {
					record += String.format("%d,%d,%d,%d", ednod, dno, gid,
							ldno);
					records.add(record);
					count = 0;
					record = "";
				}
				line++;
			}
			// keep the last, incomplete group
			if (!record.isEmpty()) {
				records.add(record);
			}
			System.out.println(line);

			if (ednodCache.containsKey(layerName)) {
				ednodCache.remove(layerName);
			}
			ednodCache.put(layerName, records);

		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			db.close();
		}

		System.out.println("finish " + layerName + " ednods cache "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	/**
	 * Binary search on each group's first key. It returns a group whose first key equals gid, or
	 * else the group whose range would hold gid (group 0 if gid is below every key), and returns
	 * -1 only for an empty list. Example: first keys 1, 22, 43 and gid 30: p=1 (22) moves low to
	 * 1, then p==low and 30<43, so it returns 1.
	 */
	private static int findIndex(List<String> records, long gid) {
		String value = "";
		String[] eles;
		long key = 0;
		if (records.size() == 0) {
			return -1;
		}
		int low = 0;
		int high = records.size() - 1;
		int p;
		while (true) {
			p = (low + high) / 2;
			value = records.get(p);
			eles = value.split(",");
			key = Long.valueOf(eles[0]).longValue();

			if (key == gid) {
				return p;
			} else if (p == low) {
				value = records.get(high);
				eles = value.split(",");
				key = Long.valueOf(eles[0]).longValue();
				if (gid < key) {
					return p;
				} else {
					return high;
				}
			} else if (gid < key) {
				// Bounds move to p rather than p±1; the p==low case ends the loop once low and
				// high are adjacent or equal.
				high = p;
			} else {
				low = p;
			}
		}
	}

	/**
	 * Exact search within one group's records, returning -1 when absent.
	 */
	private static int findIndexInArray(String[] array, long gid) {
		String value = "";
		String[] eles;
		long key = 0;
		if (array.length == 0) {
			return -1;
		}

		int low = 0;
		int high = array.length - 1;
		int p;
		while (true) {
			p = (low + high) / 2;
			value = array[p];
			eles = value.split(",");
			key = Long.valueOf(eles[0]).longValue();

			if (key == gid) {
				return p;
			} else if (p == low) {
				value = array[high];
				eles = value.split(",");
				key = Long.valueOf(eles[0]).longValue();
				if (key == gid) {
					return high;
				} else {
					return -1;
				}
			} else if (gid < key) {
				high = p;
			} else {
				low = p;
			}
		}
	}
}
