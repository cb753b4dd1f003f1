/*
 * Finds connected groups of lines in a node and line topology. The constructor records, on each
 * node, the lines that start or end there. getLinkLine walks outward from one node, and
 * getIsolateLine runs that walk from every unvisited node and keeps only the small groups. Both
 * rely on the flg marks stored on the shared NodeData and LineData objects, so a later call on the
 * same instance sees the visits made by earlier calls.
 */
package com.zenbetia.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 拓扑
 */
public class NetAnalysis {
	private Map<Long, NodeData> nodes;
	private Map<Long, LineData> lines;

	public NetAnalysis(Map<Long, NodeData> nodes, Map<Long, LineData> lines) {
		// These fresh maps are replaced at once by the arguments, so the caller's maps and objects
		// are shared, not copied.
		this.lines = new LinkedHashMap<Long, LineData>();
		this.nodes = new LinkedHashMap<Long, NodeData>();
		this.lines = lines;
		this.nodes = nodes;
		linkLines();
	}

	private void linkLines() {
		for (LineData line : lines.values()) {
			if (nodes.containsKey(line.stnod)) {
				NodeData node = nodes.get(line.stnod);
				// The contains check stops a line whose start and end are the same node from being
				// listed twice on that node.
				if (!node.linklin.contains(line))
					node.linklin.add(line);
			}
			if (nodes.containsKey(line.ednod)) {
				NodeData node = nodes.get(line.ednod);
				if (!node.linklin.contains(line))
					node.linklin.add(line);
			}
		}
	}

	public List<LineData> getLinkLine(long nodeID) {
		List<LineData> links = new ArrayList<LineData>();
		List<Long> nodeIDs = new ArrayList<Long>();
		nodeIDs.add(nodeID);
		while (nodeIDs.size() > 0) {
			long tempID = nodeIDs.get(0);
			// Every end node id of a reached line must be a key in nodes, because a missing id
			// makes node null here.
			NodeData node = nodes.get(tempID);
			if (node.flg == 1) {
				nodeIDs.remove(0);// 去除头部的那一个，使下一个变为头部元素
				continue;
			}
			node.flg = 1;
			for (LineData line : node.linklin) {
				if (line.flg != 1) {
					nodeIDs.add(line.stnod);
					nodeIDs.add(line.ednod);
					links.add(line);
					line.flg = 1;
				}
			}
		}
		return links;
	}

	public List<List<LineData>> getIsolateLine(int iLimitCount) {
		List<List<LineData>> lLine = new ArrayList<List<LineData>>();
		List<LineData> lLine2;

		for (NodeData node : nodes.values()) {
			if (node.flg == 1)
				continue;
			lLine2 = getLinkLine(node.gid);
			int iCount = lLine2.size();
			// Empty groups, such as a node with no lines, are dropped, as are groups of
			// iLimitCount or more lines. For example, with a limit of 3, only groups of 1 or 2
			// lines are kept.
			if (iCount > 0 && iCount < iLimitCount) {
				lLine.add(lLine2);
			}
		}
		return lLine;
	}

}
