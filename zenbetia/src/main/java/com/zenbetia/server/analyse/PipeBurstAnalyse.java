/*
 * Splits a cached pipe network into isolation units: groups of arcs and nodes bounded by switch
 * nodes whose condition is 0. It answers burst and valve-closure queries from that grouping.
 * buildNetUVG must run first for a net: it floods the NetTopoCache topology into per-net static
 * tables, then traceIuTree and calculateValveDirection number the units from the unit holding the
 * first resource center and give boundary valves a dir. preciseAnalyseBasedOnUVG,
 * getInfluenceValveAndUserBasedOnUVG and CalculateFlowDirection read those tables and the iu,
 * anotheriu and dir values written onto the cached nodes and arcs. One static flag makes both
 * analyses throw while any net is being rebuilt.
 */
package com.zenbetia.server.analyse;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.analyse.enumBaseProp;
import com.zenbetia.exception.EcityException;
import com.zenbetia.network.NetTopoCache;
import com.zenbetia.network.NetTopoCache.EArc;
import com.zenbetia.network.NetTopoCache.ENode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * All per-net tables are static and keyed by net id, so the one instance from getInstance carries
 * only pendingPointIds of its own, the queue used by CalculateFlowDirection.
 */
public class PipeBurstAnalyse
{
	private static PipeBurstAnalyse instance = null;

	/**
	 * Shared formatter used only to timestamp console progress lines.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式

	/**
	 * Per net, the virtual arcs built between consecutive resource centers, keyed by ids above the
	 * net's largest line id; lookups use this map instead of NetTopoCache whenever an arc id
	 * exceeds that maximum.
	 */
	private static Map<String, HashMap<Integer, EArc>> arcMapByNet = new HashMap<String, HashMap<Integer, EArc>>();

	/**
	 * Per net, resource-center node id to the ids of the virtual arcs touching it, so the flood in
	 * buildNetUVG can cross those arcs.
	 */
	private static Map<String, HashMap<Integer, ArrayList<Integer>>> arcIdsByNodeByNet = new HashMap<String, HashMap<Integer, ArrayList<Integer>>>();

	private static Map<String, List<Integer>> resCenterIdsByNet = new HashMap<String, List<Integer>>();

	/**
	 * Per net, unit entries where entry k-1 describes unit k and entry k gives its end bounds; a
	 * closing entry makes the size the unit count plus one. Starts are 1-based positions into
	 * nodeIdsByNet, arcIdsByNet and valveIdsByNet.
	 */
	private static Map<String, ArrayList<ECityIU>> iuListByNet = new HashMap<String, ArrayList<ECityIU>>();

	/**
	 * Per net, the unit of the first resource center, or 0 when the net has none; traceIuTree
	 * starts there.
	 */
	private static Map<String, Integer> rootIuByNet = new HashMap<String, Integer>();

	/**
	 * Per net, flat node, arc and valve id lists in which each unit's ids sit contiguously, in the
	 * order the units were created.
	 */
	private static Map<String, ArrayList<Integer>> nodeIdsByNet = new HashMap<String, ArrayList<Integer>>();

	private static Map<String, ArrayList<Integer>> valveIdsByNet = new HashMap<String, ArrayList<Integer>>();

	private static Map<String, ArrayList<Integer>> arcIdsByNet = new HashMap<String, ArrayList<Integer>>();

	/**
	 * Static stack of arc ids still to expand in the flood; it is empty when the flood ends and is
	 * then reused as the unit stack for calculateValveDirection.
	 */
	private static List<Integer> pendingArcIds = new ArrayList<Integer>();

	/**
	 * Single flag for all nets: false from the start of buildNetUVG until it finishes, and it
	 * stays false if the build throws, so both analyses refuse to run.
	 */
	private static boolean uvgBuilt = false;

	/**
	 * FIFO queue of point ids for the walk in CalculateFlowDirection; popPointId takes from the
	 * front.
	 */
	private List<Integer> pendingPointIds = new ArrayList<Integer>();

	private PipeBurstAnalyse()
	{
	}

	/**
	 * Checks that the net is cached and both input lists are non-null, then empties the result's
	 * lists so a reused result holds only the new output.
	 */
	private static void resetAnalResult(final String netID, final List<Integer> pipeArcs, final List<Integer> pipePoints, AnalResult result) throws EcityException
	{
		if (!NetTopoCache.isCache(netID))
		{
			throw new EcityException("拓扑数据错误,不存在管网拓扑数据");
		}
		if (pipeArcs == null || pipePoints == null)
		{
			throw new EcityException("空值错误,爆管管段和管点对象为空");
		}

		AnalResult _res = result;
		if (null == _res)
		{
			_res = new AnalResult();
		}

		_res.getClsvals().clear();
		_res.getMeters().clear();
		_res.getVirtualMeters().clear();
		_res.getEptpps().clear();
		_res.getClsdvals().clear();
		_res.getInvalidvals().clear();
		_res.getPumps().clear();
		_res.getHydrants().clear();
		_res.getDrains().clear();
		_res.getAffectedUsers().clear();
		_res.getEptnodes().clear();
	}

	/**
	 * Adds to belongingIusSet each distinct unit touched by the burst: the unit of every arc and
	 * of every non-switch point, and both side units of every switch point. The first element
	 * always adds its unit, so the exception fires only when both input lists are empty.
	 */
	private static void collectBelongingIus(final String netID, final List<Integer> pipeArcs, final List<Integer> pipePoints,
			List<Integer> belongingIusSet) throws EcityException
	{
		Map<Integer, Boolean> resIuVisited = new HashMap<Integer, Boolean>();
		Map<Integer, EArc> arcMap = (Map<Integer, EArc>) arcMapByNet.get(netID);
		long maxLinID = NetTopoCache.getLineMaxIDByNet(netID);
		for (int i = 0; i < pipeArcs.size(); ++i)
		{
			int su = pipeArcs.get(i).intValue();
			int rel = 0;
			// Ids above the line maximum are virtual arcs from buildNetUVG and live only in
			// arcMapByNet.
			if (su > maxLinID)
			{
				EArc arc = arcMap.get(Integer.valueOf(su));
				rel = arc.getIu();
			}
			else
			{
				EArc arc = NetTopoCache.getLineByNetAndID(netID, su);
				rel = arc.getIu();
			}

			if (!resIuVisited.containsKey(Integer.valueOf(rel)))
			{
				resIuVisited.put(Integer.valueOf(rel), Boolean.valueOf(true));
				addToList(belongingIusSet, rel);
			}
		}
		for (int j = 0; j < pipePoints.size(); ++j)
		{
			ENode pe = NetTopoCache.getPointByNetAndID(netID, pipePoints.get(j).intValue());
			int su;
			if (!pe.isSwitch())
			{
				su = pe.getIu();
				if (!resIuVisited.containsKey(Integer.valueOf(su)))
				{
					resIuVisited.put(Integer.valueOf(su), Boolean.valueOf(true));
					addToList(belongingIusSet, su);
				}
			}
			else
			{
				// A switch on a unit boundary belongs to both sides, so both iu and anotheriu
				// count as burst units.
				int l = 0;
				for (int k = 0; k < 2; ++k)
				{
					if (k == 0)
						l = pe.getIu();
					else
						l = pe.getAnotheriu();

					if (!resIuVisited.containsKey(Integer.valueOf(l)))
					{
						resIuVisited.put(Integer.valueOf(l), Boolean.valueOf(true));
						addToList(belongingIusSet, l);
					}
				}
			}
		}
		resIuVisited.clear();

		if (belongingIusSet.size() <= 0)
		{
			throw new EcityException("找不到所属IU,可能由管网不连通引起");
		}
	}

	/**
	 * Finds everything the burst cuts off, in two phases that share valveVisited and resIuVisited.
	 * The first phase inspects the valves of each burst unit. The second pops units from range,
	 * reports their arcs and nodes, and crosses each unvisited valve into the next unit unless
	 * that valve stops the spread. Example: burst unit 5 has a boundary valve with state other
	 * than 1 and dir 7; it stays unmarked, so phase two crosses it and reports unit 7 as affected
	 * too.
	 */
	private static void collectAffectedElements(List<Integer> range, final String netID, final List<Integer> rangeLimit,
			AnalResult result) throws EcityException
	{
		Map<Integer, Boolean> resIuVisited = new HashMap<Integer, Boolean>();
		Map<Integer, Boolean> valveVisited = new HashMap<Integer, Boolean>();
		// Burst units are both the starting stack and pre-visited, so no valve can add them again.
		for (int i = 0; i < rangeLimit.size(); ++i)
		{
			int bound = rangeLimit.get(i).intValue();
			range.add(Integer.valueOf(bound));
			resIuVisited.put(Integer.valueOf(bound), Boolean.valueOf(true));
		}
		ArrayList<ECityIU> iuList = iuListByNet.get(netID);
		ArrayList<Integer> valveIds = valveIdsByNet.get(netID);
		Iterator<Integer> it = rangeLimit.iterator();
		while (it.hasNext())
		{
			int startId = it.next().intValue();
			int elementBoundStart = iuList.get(startId - 1).getIuValStart();
			int elementBoundEnd = iuList.get(startId).getIuValStart();
			while (elementBoundStart != elementBoundEnd)
			{
				int elementId = valveIds.get(elementBoundStart - 1).intValue();
				ENode valve = NetTopoCache.getPointByNetAndID(netID, elementId);
				// Only boundary valves matter here; a valve whose iu equals anotheriu lies inside
				// a single unit.
				if (valve.getIu() != valve.getAnotheriu())
				{
					// A state 1 valve goes to clsdvals; any other goes to clsvals only when its
					// dir is 0 or this burst unit. Marked valves are never crossed in phase two. A
					// valve whose dir names another unit stays unmarked, so the spread passes
					// through it into that unit.
					if (valve.getState() == 1)
					{
						valveVisited.put(Integer.valueOf(elementId), Boolean.valueOf(true));

						addToList(result.getClsdvals(), elementId);
					}
					else
					{
						if ((valve.getDir() == 0) || (valve.getDir() == startId))
						{
							valveVisited.put(Integer.valueOf(elementId), Boolean.valueOf(true));

							addToList(result.getClsvals(), elementId);
						}
					}
				}
				elementBoundStart++;
			}
		}
		ArrayList<Integer> nodeIds = nodeIdsByNet.get(netID);
		ArrayList<Integer> arcIds = arcIdsByNet.get(netID);
		// popLastId returns 0 on an empty stack, which ends the spread; units are processed
		// last-in first-out.
		for (int currentIuId = 0; (currentIuId = popLastId(range)) != 0;)
		{
			// Unit k's bounds come from entries k-1 and k of iuList.
			ECityIU currentIu = iuList.get(currentIuId - 1);
			ECityIU followingIu = iuList.get(currentIuId);

			int arcCursor = currentIu.getIuArcStart();
			int arcEnd = followingIu.getIuArcStart();

			while (arcCursor != arcEnd)
			{
				result.getEptpps().add(arcIds.get(arcCursor - 1));
				arcCursor++;
			}

			int nodeCursor = currentIu.getIuNodeStart();
			int nodeEnd = followingIu.getIuNodeStart();

			while (nodeCursor != nodeEnd)
			{
				int nodeId = nodeIds.get(nodeCursor - 1).intValue();
				ENode node = NetTopoCache.getPointByNetAndID(netID, nodeId);
				// Switches are reported only when their condition is 1. Resource-center nodes go
				// to no list, because the nested chain of checks sits under the
				// not-a-resource-center branch.
				if (node.isSwitch())
				{
					if (node.getCondition() == 1)
						result.getInvalidvals().add(Integer.valueOf(nodeId));
				}
				else if (node.isSwitchEft())
					result.getAffectedUsers().add(Integer.valueOf(nodeId));
				else if (!node.isResCenter())
					if (node.isBooster())
						result.getPumps().add(Integer.valueOf(nodeId));
					else if (node.isHydRant())
						result.getHydrants().add(Integer.valueOf(nodeId));
					else if (node.isResStop())
						result.getDrains().add(Integer.valueOf(nodeId));
					else
						result.addEptnode(nodeId);
				nodeCursor++;
			}

			int valveCursor = currentIu.getIuValStart();
			int valveEnd = followingIu.getIuValStart();

			while (valveCursor != valveEnd)
			{
				int valveId = valveIds.get(valveCursor - 1).intValue();
				if (!valveVisited.containsKey(Integer.valueOf(valveId)))
				{
					valveVisited.put(Integer.valueOf(valveId), Boolean.valueOf(true));
					ENode valve = NetTopoCache.getPointByNetAndID(netID, valveId);
					// The far side of the valve is whichever of iu and anotheriu is not the unit
					// being expanded.
					int nextIu = currentIuId == valve.getIu() ? valve.getAnotheriu() : valve.getIu();
					if (!resIuVisited.containsKey(Integer.valueOf(nextIu)))
					{
						resIuVisited.put(Integer.valueOf(nextIu), Boolean.valueOf(true));
						// A valve with state 1 and condition 0 halts the spread at this boundary
						// and is listed; any other valve lets the far unit join the range.
						if ((valve.getState() == 1) && (valve.getCondition() == 0))
							addToList(result.getClsdvals(), valveId);
						else
							range.add(Integer.valueOf(nextIu));
					}
				}
				valveCursor++;
			}
		}
	}

	/**
	 * Appends a unit whose starts are the current list sizes plus one, so they are 1-based.
	 * Example: with 3 entries, 12 nodes, 30 arcs and 4 valves already listed, the new unit gets id
	 * 4 and starts 13, 31 and 5. Its elements then run from list positions 12, 30 and 4 up to the
	 * next entry's starts.
	 */
	private static ECityIU createIu(List<ECityIU> iuList, int nodeBoundStart, int arcBoundStart, int valveBoundStart)
	{
		ECityIU iu = new ECityIU();
		int id = iuList.size() + 1;
		iu.setId(id);
		iu.setIuNodeStart(nodeBoundStart + 1);
		iu.setIuArcStart(arcBoundStart + 1);
		iu.setIuValStart(valveBoundStart + 1);
		iuList.add(iu);
		return iu;
	}

	/**
	 * Stamps unit target onto element gid and appends gid to the flat list chosen by nodType:
	 * switch nodes go to valves, arcs to arcs, anything else to points.
	 */
	private static void assignIuToElement(final String netID, final List<Integer> pipePoints, final List<Integer> arcs,
			final List<Integer> valves, final int target, final int gid, int nodType)
	{
		enumBaseProp prop = enumBaseProp.getEnum(nodType);
		switch (prop)
		{
			case NODTYPE_PROP_SWITCH:
				ENode node = NetTopoCache.getPointByNetAndID(netID, gid);
				// The first unit to reach a switch sets iu, and every unit that reaches it
				// overwrites anotheriu. A valve between two units therefore ends with one unit on
				// each side, and a valve reached from only one unit has both fields equal.
				if (node.getIu() == 0)
					node.setIu(target);
				node.setAnotheriu(target);
				valves.add(Integer.valueOf(gid));
				break;
			case NODTYPE_PROP_ATTACH:
				if (gid > NetTopoCache.getLineMaxIDByNet(netID))
					((Map<Integer, EArc>) arcMapByNet.get(netID)).get(Integer.valueOf(gid)).setIu(target);
				else
					NetTopoCache.getLineByNetAndID(netID, gid).setIu(target);
				arcs.add(Integer.valueOf(gid));
				break;
			default:
				NetTopoCache.getPointByNetAndID(netID, gid).setIu(target);
				pipePoints.add(Integer.valueOf(gid));
		}
	}

	/**
	 * Pops and returns the top of the stack, or returns 0 without popping when the list is null,
	 * empty or topped by 0; ids start at 1, so 0 serves as the end marker.
	 */
	private static int popLastId(List<Integer> selection)
	{
		if (selection == null)
			return 0;
		int selectionSize = selection.size();
		int lastId = selectionSize == 0 ? 0 : selection.get(selectionSize - 1).intValue();
		if (lastId == 0)
			return lastId;
		selection.remove(selectionSize - 1);
		return lastId;
	}

	/**
	 * For each cut unit found by traceIuTree, tries every valve that still has no dir. It searches
	 * outward from the unit on the valve's far side with the cut unit pre-visited, and sets dir to
	 * that far unit only when the search never reaches the root. selection is used as the search
	 * stack.
	 */
	private void calculateValveDirection(List<Integer> selection, final String netID) throws EcityException
	{
		System.out.println("start calculate " + netID + "'s Valve Direction " + dateFormat.format(new Date()));
		Map<Integer, Boolean> resIuVisited = new HashMap<Integer, Boolean>();
		List<Integer> result = new ArrayList<Integer>();
		traceIuTree(selection, netID, result);

		ArrayList<ECityIU> iuList = iuListByNet.get(netID);
		ArrayList<Integer> valveIds = valveIdsByNet.get(netID);
		for (int i = 0; i < result.size(); ++i)
		{
			int iuId = result.get(i).intValue();
			ECityIU currentIu = iuList.get(iuId - 1);
			ECityIU followingIu = iuList.get(iuId);

			int valveCursor = currentIu.getIuValStart();
			int valveEnd = followingIu.getIuValStart();

			boolean allVisit = true;
			while (valveCursor != valveEnd)
			{
				int valveId = valveIds.get(valveCursor - 1).intValue();
				ENode valve = NetTopoCache.getPointByNetAndID(netID, valveId);
				if (valve.getDir() == 0)
				{
					// Visited marks are cleared for each valve so every search starts fresh, with
					// only the cut unit blocked.
					resIuVisited.clear();
					resIuVisited.put(Integer.valueOf(iuId), Boolean.valueOf(true));
					// For a valve inside the unit the far side equals iuId, which is already
					// visited, so no search runs and dir stays 0.
					int dirSign = iuId == valve.getIu() ? valve.getAnotheriu() : valve.getIu();
					if (!resIuVisited.containsKey(Integer.valueOf(dirSign)))
					{
						resIuVisited.put(Integer.valueOf(dirSign), Boolean.valueOf(true));
						selection.add(Integer.valueOf(dirSign));
						allVisit = true;
						int traceId;
						while ((traceId = popLastId(selection)) != 0)
						{
							// Reaching the root means the far unit has a path avoiding the cut
							// unit; the leftover stack is cleared so the next valve starts with an
							// empty one.
							if (traceId == rootIuByNet.get(netID).intValue())
							{
								selection.clear();
								allVisit = false;
								break;
							}

							ECityIU traceIu = iuList.get(traceId - 1);
							int valveBoundStart = traceIu.getIuValStart();
							ECityIU traceNextIu = iuList.get(traceId);
							int valveBoundEnd = traceNextIu.getIuValStart();
							while (valveBoundStart != valveBoundEnd)
							{
								int elementId = valveIds.get(valveBoundStart - 1).intValue();
								ENode other = NetTopoCache.getPointByNetAndID(netID, elementId);
								int otherIu = traceId == other.getIu() ? other.getAnotheriu() : other.getIu();
								if (!resIuVisited.containsKey(Integer.valueOf(otherIu)))
								{
									resIuVisited.put(Integer.valueOf(otherIu), Boolean.valueOf(true));
									selection.add(Integer.valueOf(otherIu));
								}
								valveBoundStart++;
							}
						}

						// Example: for cut unit 3 and a valve to unit 8, if the search from 8 runs
						// out without meeting the root, dir becomes 8.
						if (allVisit)
						{
							valve.setDir(dirSign);
						}
					}
				}
				valveCursor++;
			}
		}
		resIuVisited.clear();
		result.clear();
		System.out.println("finish calculate " + netID + "'s Valve Direction " + dateFormat.format(new Date()));
	}

	private static void addToList(List<Integer> dest, int value)
	{
		if (dest == null)
			dest = new ArrayList<Integer>();
		dest.add(Integer.valueOf(value));
	}

	/**
	 * Iterative depth-first search over units, stepping between them through their valves. It
	 * computes discovery numbers and low values as in Tarjan's cut-vertex method and adds to
	 * rangeLimit each unit that has a child whose low is not below the unit's number. The unit on
	 * top is rescanned from its first valve each time control returns to it, so children are
	 * tested after they finish. The root's number is 1, so any child of the root meets the test.
	 */
	private static void traceIuTree(List<Integer> selection, final String netID, List<Integer> rangeLimit) throws EcityException
	{
		Map<Integer, Boolean> resIuVisited = new HashMap<Integer, Boolean>();
		Map<Integer, Integer> numbers = new HashMap<Integer, Integer>();
		Map<Integer, Integer> low = new HashMap<Integer, Integer>();
		Map<Integer, Integer> parents = new HashMap<Integer, Integer>();
		int idx = 1;
		int treeRootIu = rootIuByNet.get(netID).intValue();
		// The root is its own parent, is numbered 1 and is pushed first; when rootIu is 0 the loop
		// ends at once and no units are found.
		numbers.put(Integer.valueOf(treeRootIu), Integer.valueOf(idx));
		low.put(Integer.valueOf(treeRootIu), Integer.valueOf(idx));
		parents.put(Integer.valueOf(treeRootIu), Integer.valueOf(treeRootIu));
		selection.add(Integer.valueOf(treeRootIu));

		while (true)
		{
			// peek at the top of the stack; it is popped only once all its neighbours are visited
			int selectionSize;
			int lastId = selection == null ? 0
					: (selectionSize = selection.size()) == 0 ? 0 : selection.get(selectionSize - 1).intValue();
			if (lastId == 0)
			{
				break;
			}
			boolean is_visit = true;
			// Entries lastId and lastId + 1 bound the valves of IU lastId + 1. When they are
			// equal, that IU's arcs are only printed. Any failure during printing is ignored so
			// the walk goes on. Entry lastId + 1 exists only for ids up to size - 2; the last IU
			// skips this lookahead but is still walked.
			if (lastId <= iuListByNet.get(netID).size() - 2
					&& iuListByNet.get(netID).get(lastId).getIuValStart() == iuListByNet.get(netID).get(lastId + 1).getIuValStart())
			{
				try
				{
					String sid = "";
					int arcstart = iuListByNet.get(netID).get(lastId).getIuArcStart();
					int arcend = iuListByNet.get(netID).get(lastId + 1).getIuArcStart();

					for (int i = arcstart; i < arcend; i++)
					{
						sid += arcIdsByNet.get(netID).get(i - 1).toString() + ",";

					}
					System.out.println("提示：以下管线孤立不连通." + sid);

				}
				catch (Exception e)
				{
				}

			}
			int valveBoundStart = iuListByNet.get(netID).get(lastId - 1).getIuValStart();

			int valveBoundEnd = iuListByNet.get(netID).get(lastId).getIuValStart();

			while (valveBoundStart != valveBoundEnd)
			{
				int elementId = valveIdsByNet.get(netID).get(valveBoundStart - 1).intValue();

				ENode other = NetTopoCache.getPointByNetAndID(netID, elementId);
				int otherIu = lastId == other.getIu() ? other.getAnotheriu() : other.getIu();
				// otherIu was numbered before, so this valve leads to a child or a back edge.
				if (parents.containsKey(Integer.valueOf(otherIu)))
				{
					// otherIu is a tree child of lastId. When the child's low is at or above
					// lastId's number, its subtree has no valve path above lastId, so lastId is
					// recorded once; otherwise the child's low is folded into lastId's.
					if (parents.get(Integer.valueOf(otherIu)).intValue() == lastId)
					{
						if (low.get(Integer.valueOf(otherIu)).intValue() >= numbers.get(Integer.valueOf(lastId)).intValue())
						{
							if (!resIuVisited.containsKey(Integer.valueOf(lastId)))
							{
								addToList(rangeLimit, lastId);
								resIuVisited.put(Integer.valueOf(lastId), Boolean.valueOf(true));
							}
						}
						else
						{
							int lowV = Math.min(low.get(Integer.valueOf(lastId)).intValue(),
									low.get(Integer.valueOf(otherIu)).intValue());
							low.put(Integer.valueOf(lastId), Integer.valueOf(lowV));
						}
					}
					else if (parents.get(Integer.valueOf(lastId)).intValue() != otherIu)
					{
						// A numbered unit other than the parent gives a back edge, so its number
						// can lower lastId's low.
						int lowV = Math.min(low.get(Integer.valueOf(lastId)).intValue(),
								numbers.get(Integer.valueOf(otherIu)).intValue());
						low.put(Integer.valueOf(lastId), Integer.valueOf(lowV));
					}
				}
				else
				{
					// At the first valve to an unnumbered unit, the search numbers it, makes
					// lastId its parent and descends at once, leaving lastId's other valves for
					// the rescan.
					idx++;
					low.put(Integer.valueOf(otherIu), Integer.valueOf(idx));
					numbers.put(Integer.valueOf(otherIu), Integer.valueOf(idx));
					parents.put(Integer.valueOf(otherIu), Integer.valueOf(lastId));
					selection.add(Integer.valueOf(otherIu));
					is_visit = false;
					break;
				}
				valveBoundStart++;
			}
			// Pop only after a full scan found no new unit.
			if (is_visit)
				popLastId(selection);
		}
		resIuVisited.clear();
		numbers.clear();
		low.clear();
		parents.clear();
	}

	/**
	 * Lazily creates the single shared instance; the constructor is private.
	 */
	public static PipeBurstAnalyse getInstance()
	{
		if (instance == null)
			instance = new PipeBurstAnalyse();
		return instance;
	}

	/**
	 * Rebuilds every table for netID. It lists resource centers that have arcs and links each
	 * consecutive pair with a virtual arc. Then it floods from each real arc without a unit: a
	 * unit grows across arcs and ordinary nodes and stops at switches whose condition is 0.
	 * Finally it stores the tables, picks the root unit and sets valve directions. An arc or node
	 * counts as unassigned while its iu is 0.
	 */
	public void buildNetUVG(String netID) throws EcityException
	{
		uvgBuilt = false;

		List<Integer> resourceCenters = new ArrayList<Integer>();
		HashMap<Integer, EArc> arcMap = new HashMap<Integer, EArc>();
		HashMap<Integer, ArrayList<Integer>> node_adj = new HashMap<Integer, ArrayList<Integer>>();

		System.out.println("start " + netID + "'s sours " + dateFormat.format(new Date()));
		long node_maxid = NetTopoCache.getPointMaxIDByNet(netID);
		for (int i = 1; i <= node_maxid; i++)
		{
			ENode node = NetTopoCache.getPointByNetAndID(netID, i);
			if (node != null && node.isResCenter())
			{
				if (node.getRelArcList().size() > 0)
				{
					resourceCenters.add(Integer.valueOf(i));
				}

			}

		}
		System.out.println("finish " + netID + "'s sours " + dateFormat.format(new Date()));
		String str = "";
		for (int i = 0; i < resourceCenters.size(); i++)

		{
			str += String.valueOf(resourceCenters.get(i)) + ",";
		}
		System.out.println(netID + "'s sours gid: " + str);
		// Example: resource centers 4, 9 and 15 in a net whose largest line id is 100 get virtual
		// arc 101 for 4 and 9 and arc 102 for 9 and 15, so the flood can pass between them.
		if (resourceCenters.size() >= 2)
		{
			int maxLinID = (int) NetTopoCache.getLineMaxIDByNet(netID);
			for (int j = 0; j < resourceCenters.size() - 1; j++)
			{
				int node_1 = resourceCenters.get(j).intValue();
				int node_2 = resourceCenters.get(j + 1).intValue();

				EArc arc = new EArc(maxLinID + 1, node_1, node_2, (short) 0);
				arcMap.put(Integer.valueOf(maxLinID + 1), arc);

				if (node_adj.containsKey(Integer.valueOf(node_1)))
				{
					node_adj.get(Integer.valueOf(node_1)).add(Integer.valueOf(maxLinID + 1));
				}
				else
				{
					ArrayList<Integer> arcids = new ArrayList<Integer>();
					arcids.add(Integer.valueOf(maxLinID + 1));
					node_adj.put(Integer.valueOf(node_1), arcids);
				}

				if (node_adj.containsKey(Integer.valueOf(node_2)))
				{
					node_adj.get(Integer.valueOf(node_2)).add(Integer.valueOf(maxLinID + 1));
				}
				else
				{
					ArrayList<Integer> arcids = new ArrayList<Integer>();
					arcids.add(Integer.valueOf(maxLinID + 1));
					node_adj.put(Integer.valueOf(node_2), arcids);
				}
				maxLinID++;
			}
		}
		resCenterIdsByNet.put(netID, resourceCenters);
		arcMapByNet.put(netID, arcMap);
		arcIdsByNodeByNet.put(netID, node_adj);

		ArrayList<ECityIU> iuList = new ArrayList<ECityIU>();
		int rootIu = 0;
		ArrayList<Integer> nodeIds = new ArrayList<Integer>();
		ArrayList<Integer> arcIds = new ArrayList<Integer>();
		ArrayList<Integer> valveIds = new ArrayList<Integer>();
		System.out.println("start build " + netID + "'s UVG... " + dateFormat.format(new Date()));
		long arcMaxId = NetTopoCache.getLineMaxIDByNet(netID);
		// Only real arcs seed new units; virtual arcs are reached solely through the
		// resource-center adjacency below.
		for (int j = 1; j <= arcMaxId; j++)
		{
			EArc arc = NetTopoCache.getLineByNetAndID(netID, j);
			if (arc != null && arc.getIu() == 0)
			{
				ECityIU newIu = createIu(iuList, nodeIds.size(), arcIds.size(), valveIds.size());
				int iuId = newIu.getId();

				assignIuToElement(netID, nodeIds, arcIds, valveIds, iuId, j, enumBaseProp.NODTYPE_PROP_ATTACH.getValue());
				pendingArcIds.add(Integer.valueOf(j));

				int iu;
				// Depth-first over the stack: the two end points of each popped arc are examined.
				while ((iu = popLastId(pendingArcIds)) != 0)
				{
					for (int k = 0; k < 2; ++k)
					{
						int pointId;
						if (iu > arcMaxId)
						{
							EArc arcOne = ((Map<Integer, EArc>) arcMapByNet.get(netID)).get(Integer.valueOf(iu));
							pointId = k == 0 ? arcOne.getStnod() : arcOne.getEndnod();
						}
						else
						{
							EArc arcOne = NetTopoCache.getLineByNetAndID(netID, iu);
							pointId = k == 0 ? arcOne.getStnod() : arcOne.getEndnod();
						}

						ENode point = NetTopoCache.getPointByNetAndID(netID, pointId);
						if (point == null)
							continue;
						// A switch with condition 0 bounds the unit and is only recorded as a
						// valve. Switches with any other condition fall through and, if
						// unassigned, are walked across like ordinary nodes.
						if ((point.isSwitch()) && (point.getCondition() == 0))
						{
							assignIuToElement(netID, nodeIds, arcIds, valveIds, iuId, pointId, enumBaseProp.NODTYPE_PROP_SWITCH.getValue());
						}
						else if (point.getIu() == 0)
						{
							// An unassigned point joins the unit, and each of its unassigned arcs,
							// real ones then virtual ones, is stamped at once before being pushed,
							// so no arc is pushed twice.
							assignIuToElement(netID, nodeIds, arcIds, valveIds, iuId, pointId, enumBaseProp.UNDEFINED.getValue());

							int s = 0;
							while (s < point.getRelArcList().size())
							{
								int up = point.getRelArcList().get(s).intValue();
								if (NetTopoCache.getLineByNetAndID(netID, up).getIu() == 0)
								{
									assignIuToElement(netID, nodeIds, arcIds, valveIds, iuId, up,
											enumBaseProp.NODTYPE_PROP_ATTACH.getValue());
									pendingArcIds.add(Integer.valueOf(up));
								}
								s++;
							}

							if (arcIdsByNodeByNet.get(netID).containsKey(Integer.valueOf(pointId)))
							{
								for (int sd = 0; sd < arcIdsByNodeByNet
										.get(netID).get(Integer.valueOf(pointId)).size(); ++sd)
								{
									int up = arcIdsByNodeByNet
											.get(netID).get(Integer.valueOf(pointId)).get(sd).intValue();
									if (((Map<Integer, EArc>) arcMapByNet.get(netID)).get(Integer.valueOf(up)).getIu() == 0)
									{
										assignIuToElement(netID, nodeIds, arcIds, valveIds, iuId, up,
												enumBaseProp.NODTYPE_PROP_ATTACH.getValue());
										pendingArcIds.add(Integer.valueOf(up));
									}
								}
							}
						}
					}

				}
			}
		}
		System.out.println("finish build " + netID + "'s UVG... " + dateFormat.format(new Date()));

		// The root is the unit of the first resource center, or 0 when none was found.
		if (resCenterIdsByNet.get(netID).size() > 0)
		{
			rootIu = NetTopoCache.getPointByNetAndID(netID, resCenterIdsByNet.get(netID).get(0).intValue())
					.getIu();
		}

		// closing entry that marks the end bounds of the last IU
		createIu(iuList, nodeIds.size(), arcIds.size(), valveIds.size());

		if (iuListByNet.containsKey(netID))
		{
			iuListByNet.remove(netID);
		}

		if (rootIuByNet.containsKey(netID))
		{
			rootIuByNet.remove(netID);
		}

		if (nodeIdsByNet.containsKey(netID))
		{
			nodeIdsByNet.remove(netID);
		}

		if (arcIdsByNet.containsKey(netID))
		{
			arcIdsByNet.remove(netID);
		}

		if (valveIdsByNet.containsKey(netID))
		{
			valveIdsByNet.remove(netID);
		}

		iuListByNet.put(netID, iuList);

		rootIuByNet.put(netID, Integer.valueOf(rootIu));

		nodeIdsByNet.put(netID, nodeIds);
		arcIdsByNet.put(netID, arcIds);
		valveIdsByNet.put(netID, valveIds);

		// pendingArcIds is empty after the flood and now serves as the search stack.
		calculateValveDirection(pendingArcIds, netID);
		// Set only after directions are computed, so the analyses run against a finished model.
		uvgBuilt = true;
	}

	/**
	 * Answers a burst on the given arcs and points: resets result, collects the burst units into
	 * rangeLimit, then spreads from them to fill result. Throws while any net is being rebuilt.
	 */
	public void preciseAnalyseBasedOnUVG(final String netID, final List<Integer> pipeArcs, final List<Integer> pipePoints,
			final List<Integer> affectedResCenterIds, AnalResult result) throws EcityException
	{
		if (!uvgBuilt)
		{
			throw new EcityException("后台服务重新加载管网数据导致爆管分析重构管网模型,请耐心等待3分钟");
		}
		resetAnalResult(netID, pipeArcs, pipePoints, result);

		ArrayList<Integer> rangeLimit = new ArrayList<Integer>();
		collectBelongingIus(netID, pipeArcs, pipePoints, rangeLimit);

		List<Integer> range = new ArrayList<Integer>();
		collectAffectedElements(range, netID, rangeLimit, result);

		range.clear();
	}

	/**
	 * Writes a direction value to the arcs of a unit and walks breadth-first from a start valve
	 * through that unit's real arcs. A unit is walked when the scan of its boundary valves stops
	 * with exactly one valve whose dir is the unit's id. Arcs leaving the current point from their
	 * start node get 1, others get 2. The netID_lin table must have a direction field.
	 */
	public void CalculateFlowDirection(String netID, IWorkspace workspace) throws EcityException
	{
		String tableName = netID + "_lin";
		if (!workspace.getTableClass(tableName).containsField("direction"))
		{
			throw new EcityException("不存在流向字段direction");
		}
		// The last list entry only closes the bounds, so unit i+1 spans entries i and i+1.
		for (int i = 0; i < iuListByNet.get(netID).size() - 1; i++)
		{
			int cnt = 0;
			int tmp_valve_gid = 0;
			int elementBoundStart = iuListByNet.get(netID).get(i).getIuValStart();

			int elementBoundEnd = iuListByNet.get(netID).get(i + 1).getIuValStart();

			while (elementBoundStart != elementBoundEnd)
			{
				if (NetTopoCache.getPointByNetAndID(netID, valveIdsByNet.get(netID).get(elementBoundStart - 1).intValue()).getIu() != NetTopoCache
						.getPointByNetAndID(netID, valveIdsByNet.get(netID).get(elementBoundStart - 1).intValue()).getAnotheriu())
				{
					if (NetTopoCache.getPointByNetAndID(netID, valveIdsByNet.get(netID).get(elementBoundStart - 1).intValue())
							.getDir() == 0)
					{
						// A boundary valve with dir 0 ends the scan early; a second valve whose
						// dir is this unit also ends it, leaving cnt at 2 so the unit is skipped.
						break;
					}
					if (NetTopoCache.getPointByNetAndID(netID, valveIdsByNet.get(netID).get(elementBoundStart - 1).intValue())
							.getDir() == (i + 1))
					{
						cnt++;
						if (cnt > 1)
						{
							break;
						}
						else
						{
							tmp_valve_gid = valveIdsByNet.get(netID).get(elementBoundStart - 1).intValue();
						}

					}

				}
				elementBoundStart++;
			}

			if (cnt == 1)
			{
				pendingPointIds.add(tmp_valve_gid);
				List<Integer> pipePoints_Visited = new ArrayList<Integer>();
				List<Integer> pipeArcs_Visited = new ArrayList<Integer>();

				int pointId = 0;

				while ((pointId = popPointId()) != -1)
				{
					pipePoints_Visited.add(pointId);
					ENode pe = NetTopoCache.getPointByNetAndID(netID, pointId);

					for (Integer arcId : pe.getRelArcList())
					{
						if (!pipeArcs_Visited.contains(arcId))
						{
							EArc arc = NetTopoCache.getLineByNetAndID(netID, arcId);
							// Arcs of another unit are skipped, so the walk stays inside unit i+1
							// and leaves the start valve only on that unit's side.
							if (arc.getIu() != (i + 1))
								continue;

							int dir;
							// Example: from point 40, an arc whose start node is 40 gets 1 and its
							// end node is queued; reaching that arc from its end node instead
							// would give 2.
							if (arc.getStnod() == pointId)
							{
								dir = 1;
								if (!pipePoints_Visited.contains(arc.getEndnod()))
								{
									pendingPointIds.add(arc.getEndnod());
								}
							}
							else
							{
								dir = 2;
								if (!pipePoints_Visited.contains(arc.getStnod()))
								{
									pendingPointIds.add(arc.getStnod());
								}
							}

							String sql = "update " + netID + "_lin set direction='" + dir + "' where gid=" + arc.getGid();

							workspace.getDb().executeSqlNoQuery(sql);

							// Each arc is written once per unit; a point may be queued more than
							// once, but by then its arcs are already visited.
							pipeArcs_Visited.add(arcId);
						}

					}

				}
			}
		}
	}

	/**
	 * Removes and returns the front of pendingPointIds, or returns -1 when it is empty.
	 */
	private int popPointId()
	{
		int pointId = -1;
		if (pendingPointIds == null)
		{
			pendingPointIds = new ArrayList<Integer>();
		}

		int size = pendingPointIds.size();
		if (size == 0)
		{
			pointId = -1;
		}
		else
		{
			pointId = pendingPointIds.get(0).intValue();
			pendingPointIds.remove(0);
		}
		return pointId;
	}

	/**
	 * Lists the given switch points as clsvals and reports the arcs and isSwitchEft nodes of the
	 * units they cut off. A valve with a dir contributes only that unit, a valve with dir 0
	 * contributes both sides, and an internal valve contributes nothing. Ids above the point
	 * maximum, or points that are not switches, are only logged.
	 */
	public void getInfluenceValveAndUserBasedOnUVG(final String netID, final List<Integer> pipePoints, AnalResult result)
			throws EcityException
	{
		if (!uvgBuilt)
		{
			throw new EcityException("后台服务重新加载管网数据导致爆管分析重构管网模型,请耐心等待3分钟");
		}

		List<Integer> rangeLimit = new ArrayList<Integer>();
		// No burst arcs apply here, so an empty list is given as the arc argument to satisfy the
		// null check.
		resetAnalResult(netID, rangeLimit, pipePoints, result);

		List<Integer> resValveIds = new ArrayList<Integer>();
		long maxPipPointId = NetTopoCache.getPointMaxIDByNet(netID);
		for (int i = 0; i < pipePoints.size(); i++)
		{
			int gid = pipePoints.get(i).intValue();
			if (gid > maxPipPointId)
			{
				System.out.println("传入管点gid:" + gid + "不属于" + netID + "管网");
			}
			else
			{
				if (NetTopoCache.getPointByNetAndID(netID, gid) == null || !NetTopoCache.getPointByNetAndID(netID, gid).isSwitch())
				{
					System.out.println("传入管点gid:" + gid + "不是" + netID + "有效阀门");
				}
				else
				{
					resValveIds.add(Integer.valueOf(gid));
					result.getClsvals().add(Integer.valueOf(gid));
				}
			}
		}

		List<Integer> iu_ids = new ArrayList<Integer>();
		for (int i = 0; i < resValveIds.size(); i++)
		{
			int gid = resValveIds.get(i).intValue();
			if (NetTopoCache.getPointByNetAndID(netID, gid).getIu() == NetTopoCache.getPointByNetAndID(netID, gid).getAnotheriu())
			{
				System.out.println("传入管点gid:" + gid + "是" + netID + "内部阀门,不起关断作用");
			}
			else if (NetTopoCache.getPointByNetAndID(netID, gid).getDir() == 0)
			{
				// With dir 0, both side units are reported.
				iu_ids.add(Integer.valueOf(NetTopoCache.getPointByNetAndID(netID, gid).getIu()));
				iu_ids.add(Integer.valueOf(NetTopoCache.getPointByNetAndID(netID, gid).getAnotheriu()));
			}
			else
			{
				iu_ids.add(Integer.valueOf(NetTopoCache.getPointByNetAndID(netID, gid).getDir()));
			}
		}

		// A unit listed twice is reported twice.
		for (int i = 0; i < iu_ids.size(); i++)
		{
			int query = iu_ids.get(i).intValue();

			int arcBoundStart = iuListByNet.get(netID).get(query - 1).getIuArcStart();
			
			int arcBoundEnd = iuListByNet.get(netID).get(query).getIuArcStart();

			while (arcBoundStart != arcBoundEnd)
			{
				result.getEptpps().add(arcIdsByNet.get(netID).get(arcBoundStart - 1));
				arcBoundStart++;
			}
			
			int nodeBoundStart =iuListByNet.get(netID).get(query - 1).getIuNodeStart();
			
			int nodeBoundEnd = iuListByNet.get(netID).get(query).getIuNodeStart();

			while (nodeBoundStart != nodeBoundEnd)
			{
				ENode node = NetTopoCache.getPointByNetAndID(netID, nodeIdsByNet.get(netID).get(nodeBoundStart - 1)
						.intValue());
				// Only nodes with isSwitchEft are kept, as meters.
				if (node.isSwitchEft())
				{
					result.getMeters().add(nodeIdsByNet.get(netID).get(nodeBoundStart - 1));
				}
				nodeBoundStart++;
			}
		}
	}
}
