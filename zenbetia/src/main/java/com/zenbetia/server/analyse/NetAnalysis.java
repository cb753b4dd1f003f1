/*
 * Traces a cached pipe network from selected lines, nodes and source nodes. It finds the bounding
 * switch nodes (clsvals), the lines behind them (eptpps) and chosen nodes (meters). Every public
 * analysis first calls prepareSources, then sets the listed switch nodes in the caller's valve
 * list to undefined type, runs its traversals, and sets those nodes back to switch type, also when
 * an EcityException is thrown. All traversals share pendingStack as a LIFO work stack, where 0
 * means empty. The UVG flows group lines and nodes into units bounded by switch-type nodes, stored
 * as contiguous ranges of three id lists, and rebuild them only when the net or valve list
 * changes.
 */
package com.zenbetia.server.analyse;

import com.zenbetia.define.analyse.enumBaseProp;
import com.zenbetia.exception.EcityException;
import com.zenbetia.network.NetTopoCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps per-net state between calls: source ids, virtual source arcs and the unit graph stay
 * cached while the same net id is analysed, so reusing one instance avoids rescanning.
 */
public class NetAnalysis {

	private static NetAnalysis instance = null;
	
	/**
	 * Creates the shared instance on first call and returns it afterwards; the constructor is
	 * public, so separate instances with their own caches can also exist.
	 */
	public static NetAnalysis getInstance()
	{
		if( instance==null )
			instance = new NetAnalysis();
		return 	instance;
	}
	
	/**
	 * Virtual arcs keyed by ids above the net's largest line id, created by prepareSources to
	 * chain sources; assignIu, buildUvg and collectIuIds look ids above that maximum up here
	 * instead of in NetTopoCache.
	 */
	private Map<Integer, NetTopoCache.EArc> arcs = null;
	/**
	 * Maps a source node id to the ids of the virtual arcs touching it.
	 */
	private Map<Integer, ArrayList<Integer>> arcsByNode = null;

	/**
	 * Set by buildUvg; prepareSources clears it when the net changes, which forces the next UVG
	 * analysis to rebuild.
	 */
	private boolean uvgBuilt = false;
	/**
	 * Net whose sources and units are cached; compared case-insensitively.
	 */
	private String  netId = "";
	/**
	 * Copy of the valve list used for the last unit build; List.equals is order-sensitive, so the
	 * same valves in another order also trigger a rebuild.
	 */
	private List<Integer> switchIds = null;
	/**
	 * True once sources and virtual arcs are ready for netId; a failed scan leaves it false so the
	 * next call rescans.
	 */
	private boolean sourcesBuilt = false;
	
	/**
	 * Shared LIFO work stack drained with popPending; some walks break with entries left, so
	 * callers clear it where a fresh start matters.
	 */
	private List<Integer> pendingStack = null;
	/**
	 * Nodes whose isResCenter holds, in ascending id order because prepareSources scans ids
	 * upward.
	 */
	private List<Integer> sourceIds = null;
	
	/**
	 * Entry k-1 is the unit with id k; a final closing entry lets the ranges of unit k run from
	 * the start offsets of ius.get(k-1) up to those of ius.get(k).
	 */
	private List<ECityIU> ius = null;

	/**
	 * Unit holding the first source; walks over the unit graph start from here.
	 */
	private int rootIu = 0;
	private List<Integer> iuNodes = null;     //all point gids in IU
	/**
	 * A switch node is appended once per arc that reaches it, so the same valve can repeat within
	 * one unit's range and appear in two units' ranges.
	 */
	private List<Integer> valveNodes = null;  //all valve node gids
	private List<Integer> iuArcs = null;      //all arc gids in IU
	/**
	 * Used only to timestamp progress messages.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public NetAnalysis()
	{
		arcs = new HashMap<Integer, NetTopoCache.EArc>();
		arcsByNode = new HashMap<Integer, ArrayList<Integer>>();
		sourceIds = new ArrayList<Integer>();
		ius = new ArrayList<ECityIU>();
		iuNodes = new ArrayList<Integer>();
		iuArcs = new ArrayList<Integer>();
		valveNodes = new ArrayList<Integer>();
		pendingStack = new ArrayList<Integer>();
		switchIds = new ArrayList<Integer>();
	}
	
	//analyze based on netopo graph
	public void indistinctAnalysisBasedOnNLG(String netId,List<Integer> arcids, List<Integer> pointids,
			List<Integer> sourceIds, List<Integer> deviceIds, List<Integer> valveIds, 
			AnalResult result) throws EcityException 
	{
		// traceFromLines floods from the selected lines and the given sources, stopping at switch
		// nodes that go to clsvals, and adds every crossed line to eptpps and every popped node
		// without isSwitchEft to meters. traceFromValves then walks outward from those switch
		// nodes. canReachSourceMap carries the lines already crossed from the first step to the
		// second.
		try
		{
			prepareSources(netId,arcids,pointids,sourceIds,deviceIds,valveIds,result);
			Map<Integer, Boolean> canReachSourceMap=new HashMap<Integer, Boolean>();
			// Listed switch nodes keep undefined type for the whole trace; both the normal path
			// and the catch set them back.
			resetSwitchTypes(netId,valveIds);
			/*
			 * 找出筛选出来的管段涉及的能到达源点的阀门
			 */
			traceFromLines(netId,arcids,sourceIds,result,canReachSourceMap);
			/*
			 * 找出源点能到达的管段
			 */
			traceFromValves(netId,result,canReachSourceMap);
			restoreSwitchTypes(netId,valveIds);
			canReachSourceMap.clear();
		}
		catch(EcityException e)
		{
			restoreSwitchTypes(netId,valveIds);
			// The types are restored before rethrowing, so the cache is not left with altered node
			// types.
			throw new EcityException(e);
		}
	}
	
	/**
	 * findRoundValves gathers switch nodes met when flooding from the selected lines and the given
	 * sources. collectBySources keeps those touching a line reachable from the sources without
	 * passing one of them. traceResults floods from the kept valves over lines not reached from
	 * the sources, filling eptpps and meters.
	 */
	public void preciseAnalysisBasedOnNLG(String netId, List<Integer> arcids,List<Integer> pointids,
			List<Integer> hSourceIds, List<Integer> deviceIds, List<Integer> valveIds, 
			AnalResult result) throws EcityException
	{
		try
		{
			prepareSources(netId,arcids,pointids,hSourceIds,deviceIds,valveIds,result);

			List<Integer> roundValves = new ArrayList<Integer>();
			Map<Integer, Boolean> canReachSourceMap=new HashMap<Integer, Boolean>();
			
			resetSwitchTypes(netId,valveIds);
			
			// The flood stops at switch nodes, so roundValves holds only the first switches met
			// from each side; it throws if none are met.
			findRoundValves(netId,arcids,hSourceIds,roundValves);

			// Lines reached from the sources are recorded in canReachSourceMap and reused by
			// traceResults to keep its flood on the far side of the valves.
			collectBySources(netId,roundValves,canReachSourceMap,result.getClsvals());
			
			/*
			 * 找出源点能到达的管段
			 */
			traceResults(netId,canReachSourceMap,result);
			
			restoreSwitchTypes(netId,valveIds);
			
			roundValves.clear();
			canReachSourceMap.clear();
		}
		catch(EcityException e)
		{
			restoreSwitchTypes(netId,valveIds);
			throw new EcityException(e);
		}
	}
	
	/**
	 * collectNodesFromLines gathers switch nodes bounding the region reached from the selected
	 * lines and the given sources. filterSourceReachableValves keeps those with a path to a source
	 * that passes no other gathered switch. collectPreciseValves makes the kept ones the result
	 * valves and floods from the others. Here the restore runs after the try on success and inside
	 * the catch on failure.
	 */
	public void preciseAnalysisBasedOnNLG2(String netId, List<Integer> arcids, List<Integer> pointids,
			List<Integer> sourceIds, List<Integer> deviceIds, List<Integer> valveIds, 
			AnalResult result) throws EcityException
	{
		try
		{
			prepareSources(netId,arcids,pointids,sourceIds,deviceIds,valveIds,result);

			// Receives the switch node ids met by collectNodesFromLines.
			ArrayList<Integer> iuPoints = new ArrayList<Integer>();
			resetSwitchTypes(netId,valveIds);
			collectNodesFromLines(netId,arcids,sourceIds,iuPoints);
			/*
			 * 找出所有能到达源点的阀门
			 */
			ArrayList<Integer> roundValves = new ArrayList<Integer>();
			// Each gathered switch is traced separately, with all other gathered switches blocking
			// the trace.
			filterSourceReachableValves(netId,iuPoints,roundValves);

			collectPreciseValves(netId,iuPoints,roundValves,result);
		}
		catch(EcityException e)
		{
			restoreSwitchTypes(netId,valveIds);
			throw new EcityException(e);
		}
		restoreSwitchTypes(netId,valveIds);
	}
	
	//analyze based on UVG
	public void indistinctAnalysisBasedOnUVG(String netId, List<Integer> arcids, List<Integer> featids,
			List<Integer> sourceIds, List<Integer> ignoreIds, List<Integer> valveIds,
			AnalResult result) throws EcityException
	{
		// The unit graph is rebuilt only when the net, the built flag or the valve list changes.
		// collectIuIds finds the units of the selected lines and the given nodes.
		// collectBoundaryValves picks the valves of those units that face the part reachable from
		// the root unit. collectValvesAndEquipment then adds the lines and isSwitchEft nodes of
		// those units.
		try
		{
			prepareSources(netId,arcids,featids,sourceIds,ignoreIds,valveIds,result);
			
			// Switch types are reset only inside this rebuild branch; restoreSwitchTypes still
			// runs after the try either way.
			if( !this.netId.equalsIgnoreCase(netId) || !uvgBuilt || !this.switchIds.equals(valveIds) )
			{
				this.netId = netId;
				
				resetSwitchTypes(netId,valveIds);
				this.switchIds.clear();
				this.switchIds.addAll(valveIds);

				
				// Listed switches now have undefined type, so buildUvg does not treat them as unit
				// boundaries.
				buildUvg(netId);
			}
			

			ArrayList<Integer> roundIus = new ArrayList<Integer>();
			
			// roundIus lists each unit once, in order of first appearance; it throws if none is
			// found.
			collectIuIds(netId,arcids,sourceIds,roundIus);
			collectBoundaryValves(netId,roundIus,result.getClsvals());
			collectValvesAndEquipment(netId,roundIus,result);
			
		}
		catch(EcityException e)
		{
			restoreSwitchTypes(netId,valveIds);
			throw new EcityException(e);
		}
		restoreSwitchTypes(netId,valveIds);
	}
	
	/**
	 * After the unit graph is ready, it finds articulation units of the graph rooted at the source
	 * unit. For each valve of such a unit whose dir is still 0, it checks whether the unit on the
	 * far side can reach the root unit without passing the articulation unit. If it cannot, the
	 * valve's dir is set to that far unit. fillResultFromIus then uses dir to choose closing
	 * valves around the selected units and to flood the units behind them.
	 */
	public void preciseAnalysisBasedOnUVG(String netId, List<Integer> arcids, List<Integer> featids,
			List<Integer> sourceIds, List<Integer> ignoreIds, List<Integer> valveIds,
			AnalResult result) throws EcityException
	{
		try
		{
			prepareSources(netId,arcids,featids,sourceIds,ignoreIds,valveIds,result);
			
			if( !this.netId.equalsIgnoreCase(netId) || !uvgBuilt || !this.switchIds.equals(valveIds) )
			{
				this.netId = netId;
				
				resetSwitchTypes(netId,valveIds);
				this.switchIds.clear();
				this.switchIds.addAll(valveIds);
				
				buildUvg(netId);
			}
			
			if( !this.netId.equalsIgnoreCase(netId) )
			{
				this.netId = netId;
			}
			int cur = 0, tgt, anoiu;
			List<Integer> articulations = new ArrayList<Integer>();
			Map<Integer, Boolean> iuVisited = new HashMap<Integer, Boolean>();
			
			// Throws when the unit graph yields no articulation unit, which ends this analysis.
			this.findArticulationNodes(netId,articulations);
			
			for( int i=0; i<articulations.size(); i++ )
			{
				cur = articulations.get(i);
				// Unit ids are 1-based, so unit cur's valve entries run from ius.get(cur-1) up to
				// the start stored in ius.get(cur).
				int vStart = this.ius.get(cur-1).getIuValStart();
				int vEnd = this.ius.get(cur).getIuValStart();
				while( vStart!=vEnd )
				{
					// cur is reset on each valve because the inner walk reuses it for the popped
					// unit.
					cur=articulations.get(i);
					NetTopoCache.ENode tempP=NetTopoCache.getPointByNetAndID(netId,this.valveNodes.get(vStart-1));
					// A valve whose dir is already set, in this or an earlier call, is skipped;
					// dir stays on the cached node once set.
					if( tempP.getDir()!=0 ) { vStart++; continue; }
					iuVisited.clear();
					// Marking the articulation unit visited blocks the walk from passing through
					// it.
					iuVisited.put(cur, true);
					boolean root=true;
					// When both sides of the valve are the same unit, tgt equals cur, which is
					// already visited, so no walk starts.
					tgt = (cur==tempP.getIu()) ? tempP.getAnotheriu() : tempP.getIu();
					if( !iuVisited.containsKey(tgt) )
					{
						iuVisited.put(tgt, true);
						pendingStack.add(tgt);
						while( (cur=this.popPending())!=0 )
						{
							// Reaching the root proves the far side has another route; the stack
							// is cleared so leftovers do not seed the next valve's walk.
							if( cur==this.rootIu )
							{
								root=false;
								this.pendingStack.clear();
								break;
							}
							int tStart = this.ius.get(cur-1).getIuValStart();
							int tEnd = this.ius.get(cur).getIuValStart();
							while( tStart!=tEnd )
							{
								NetTopoCache.ENode tnod = NetTopoCache.getPointByNetAndID(netId,this.valveNodes.get(tStart-1));
								anoiu = (cur==tnod.getIu()) ? tnod.getAnotheriu() : tnod.getIu();
								if( !iuVisited.containsKey(anoiu) )
								{
									iuVisited.put(anoiu, true);
									pendingStack.add(anoiu);
								}
								tStart++;
							}
						}
						// Example: articulation unit 3 has a valve to unit 6, and unit 6 links to
						// root unit 1 only through unit 3. The walk from 6 never pops 1, so root
						// stays true and the valve's dir becomes 6.
						if( root )
						{
							tempP.setDir(tgt);
						}
					}
					vStart++;
				}
			}
			iuVisited.clear();
			articulations.clear();
			
			ArrayList<Integer> roundIus = new ArrayList<Integer>();
			collectIuIds(netId,arcids,sourceIds,roundIus);
			// Throws "no valve!" when no selected unit has a usable boundary valve.
			fillResultFromIus(netId,roundIus,result);
		}
		catch(EcityException e)
		{
			restoreSwitchTypes(netId,valveIds);
			throw new EcityException(e);
		}
		restoreSwitchTypes(netId,valveIds);
	}
				
	/**
	 * Validates inputs, then finds source nodes and chains them with virtual arcs, once per net. A
	 * later call for the same net, with sources built, only clears the three result lists.
	 * Switching nets drops the unit flag, the sources and the virtual arcs, so the next UVG
	 * analysis rebuilds.
	 */
	private void prepareSources(String nid, List<Integer> arcids, List<Integer> featids,
							List<Integer> hSourceIds, List<Integer> ignores, List<Integer> valveIds,
							AnalResult result) throws EcityException
	{
		// The id lists are only null-checked here; their contents are not read.
		if( !NetTopoCache.isCache(nid) || nid==null || nid.equalsIgnoreCase("")
				|| arcids==null || featids==null || hSourceIds==null
				|| ignores==null || valveIds==null)
		{
			throw new EcityException("data error!");
		}
		
		// Sources and virtual arcs are already built for this net, so only the result lists need
		// emptying.
		if( nid.equalsIgnoreCase(this.netId) && this.sourcesBuilt )
		{
			if( result==null ) result = new AnalResult();
			else
			{
				result.getClsvals().clear();
				result.getMeters().clear();
				result.getEptpps().clear();
			}
			return;
		}
		
		// netId is taken before the scan, so the cached-source shortcut above depends on
		// sourcesBuilt as well.
		this.netId = nid;
		this.uvgBuilt = false;
		this.sourcesBuilt = false;
		this.sourceIds.clear();
		this.arcs.clear();
		this.arcsByNode.clear();
		
		System.out.println("start sours "+dateFormat.format(new Date()));
		
		long pmaxid = NetTopoCache.getPointMaxIDByNet(nid);
		NetTopoCache.ENode aim =null;
		// Point ids are scanned from 1 to the net's maximum; gaps come back null and are skipped.
		for(int i=1;i<=pmaxid;i++)
		{
			aim = NetTopoCache.getPointByNetAndID(nid, i);
			if(aim==null) continue;
			if(aim.isResCenter())
				sourceIds.add(i);
		}		
		System.out.println("finish sours "+dateFormat.format(new Date()));
		String str="";
		for(int i=0;i<sourceIds.size();i++)
		{
			str=str+String.valueOf(sourceIds.get(i))+";";
		}
		System.out.println("sours gid: "+str);
		/*
		 * 如果有多个排放点,则形成虚假回路
		 */
		if( sourceIds.size()>=2)
		{
			// Example: with line max id 500 and sources [7,12,30], arc 501 joins 7 and 12 and arc
			// 502 joins 12 and 30. arcsByNode then maps 7 to [501], 12 to [501,502] and 30 to
			// [502]. These arcs let buildUvg place all sources in one unit.
			int nArcOffset = (int) NetTopoCache.getLineMaxIDByNet(nid);
			for( int i=0; i<sourceIds.size()-1; i++ )
			{
				NetTopoCache.EArc tArc = new NetTopoCache.EArc(nArcOffset+1, sourceIds.get(i), sourceIds.get(i+1), (short)0);
				arcs.put(nArcOffset+1, tArc);
				if( arcsByNode.containsKey(sourceIds.get(i)) )
				{
					arcsByNode.get(sourceIds.get(i)).add(nArcOffset+1);
				}
				else
				{
					ArrayList<Integer> arcids2 = new ArrayList<Integer>();
					arcids2.add(nArcOffset+1);
					arcsByNode.put(sourceIds.get(i), arcids2);
				}
				if( arcsByNode.containsKey(sourceIds.get(i+1)) )
				{
					arcsByNode.get(sourceIds.get(i+1)).add(nArcOffset+1);
				}
				else
				{
					ArrayList<Integer> arcids3 = new ArrayList<Integer>();
					arcids3.add(nArcOffset+1);
					arcsByNode.put(sourceIds.get(i+1), arcids3);
				}
				// Advances the offset so each virtual arc gets the next id above the line maximum.
				nArcOffset++;
			}
		}
		// Checked after the arc loop; with no sources, sourcesBuilt stays false and the next call
		// scans again.
		if( sourceIds.size()<=0 )
		{
			throw new EcityException("no sours!");
		}
		sourcesBuilt = true;
		if( result==null ) result = new AnalResult();
		else
		{
			result.getClsvals().clear();
			result.getMeters().clear();
			result.getEptpps().clear();
		}
	}
	
	/**
	 * Only nodes that exist and for which isSwitch holds are changed; other ids in the list are
	 * skipped.
	 */
	private static void resetSwitchTypes(String netId, List<Integer> swIds)
	{
		if( swIds==null ) return;
		for( Integer swId : swIds )
		{
			NetTopoCache.ENode tNode = NetTopoCache.getPointByNetAndID(netId, swId);
			if( tNode==null || !tNode.isSwitch() ) continue;
			tNode.setType(enumBaseProp.UNDEFINED.getValue());
		}
	}
	
	/**
	 * Sets every node listed in swIds back to switch type; a null swIds skips the restore.
	 */
	private void restoreSwitchTypes(String netId, List<Integer> swIds)
	{
		// No isSwitch check here: every listed node that exists gets switch type, whatever its
		// type was before the reset.
		if( swIds==null ) return;
		for( Integer swId : swIds )
		{
			NetTopoCache.ENode tNode = NetTopoCache.getPointByNetAndID(netId, swId);
			if( tNode==null ) continue;
			tNode.setType(enumBaseProp.NODTYPE_PROP_SWITCH.getValue());
		}
	}
	
	/**
	 * Returns and removes the top entry, or returns 0 when the stack is empty; every walk loops
	 * until 0, so ids pushed here must be nonzero, and a 0 on top is left in place.
	 */
	private int popPending()
	{
		if( pendingStack==null )
		{
			pendingStack = new ArrayList<Integer>();
		}
		int cur = (pendingStack.size()==0) ? 0 : pendingStack.get(pendingStack.size()-1);
		if( cur==0 ) return cur;
		pendingStack.remove(pendingStack.size()-1);
		return cur;
	}
	
	/**
	 * Example: the first call gives id 1 and start offsets 1,1,1. If unit 1 then collects 4 arcs,
	 * 3 nodes and 2 valve entries, the next call gives id 2 with starts 5 for arcs, 4 for nodes
	 * and 3 for valves. Unit 1's arcs are then iuArcs indices 0 to 3, read as get(offset-1).
	 */
	private ECityIU createIu()
	{
		ECityIU iu = new ECityIU();
		iu.setId(ius.size()+1);
		iu.setIuNodeStart(iuNodes.size()+1);
		iu.setIuArcStart(iuArcs.size()+1);
		iu.setIuValStart(valveNodes.size()+1);
		ius.add(iu);
		return iu;
	}
	
	private static void appendId(List<Integer> lst, int id)
	{
		if( lst==null ) lst = new ArrayList<Integer>();
		lst.add(id);
	}
	
	/**
	 * Marks one arc or node with unit iu and appends it to the matching range list; this stays
	 * contiguous only while one unit is filled before the next createIu.
	 */
	private void assignIu(String netId, int iu, int id, int type)
	{
		enumBaseProp prop = enumBaseProp.getEnum(type);
		switch( prop )
		{
		case NODTYPE_PROP_ATTACH:
			// Ids above the net's largest line id are virtual source arcs held in arcs.
			if( id>NetTopoCache.getLineMaxIDByNet(netId) )
				arcs.get(id).setIu(iu);
			else
			    NetTopoCache.getLineByNetAndID(netId, id).setIu(iu);
			iuArcs.add(id);
			break;
		case NODTYPE_PROP_SWITCH:
			// Example: valve 40 reached first from unit 3 gets iu 3 and anotheriu 3; reached later
			// from unit 5 it keeps iu 3 and gets anotheriu 5. A valve touched by one unit only
			// keeps iu equal to anotheriu.
			if( NetTopoCache.getPointByNetAndID(netId, id).getIu() == 0 )
			    NetTopoCache.getPointByNetAndID(netId, id).setIu(iu);
			NetTopoCache.getPointByNetAndID(netId, id).setAnotheriu(iu);
			valveNodes.add(id);
			break;
		default:
			NetTopoCache.getPointByNetAndID(netId, id).setIu(iu);
			iuNodes.add(id);
			break;
		}
	}
	
	/**
	 * Partitions the net into units. Each real line without a unit starts a flood over lines and
	 * nodes, and the flood stops at switch-type nodes, which are recorded as the unit's valves.
	 * After all lines are handled, rootIu is taken from the first source, and a closing unit entry
	 * is appended.
	 */
	private void buildUvg(String netId)
	{
		try
		{
			int i, cur, iu, side, nnod, arcId;
			System.out.println("start construct UVG... "+dateFormat.format(new Date()));
			
			// Each real line not yet in a unit seeds a new unit; lines already assigned by an
			// earlier flood are skipped.
			for( long l=1, max=NetTopoCache.getLineMaxIDByNet(netId); l<=max; l++ )
			{
				if((NetTopoCache.getLineByNetAndID(netId, (int)l)==null)||(NetTopoCache.getLineByNetAndID(netId, (int)l).getIu())!=0)
					continue;
				iu = createIu().getId();
				assignIu(netId,iu,(int)l,enumBaseProp.NODTYPE_PROP_ATTACH.getValue());
		

				pendingStack.add((int)l);
				while(( cur=popPending() )!=0 )
				{
					for( side=0; side<2; side++ )
					{
						// Ids above the line maximum are virtual arcs whose end nodes come from
						// the arcs map.
						if( cur>NetTopoCache.getLineMaxIDByNet(netId) )
						{
							nnod = (side==0) ? arcs.get(cur).getStnod() : arcs.get(cur).getEndnod();
						}
						else
						{
							nnod = (side==0) ? NetTopoCache.getLineByNetAndID(netId, cur).getStnod() : NetTopoCache.getLineByNetAndID(netId, cur).getEndnod();
						}
						NetTopoCache.ENode node = NetTopoCache.getPointByNetAndID(netId, nnod);
						if( node==null )
						{
							continue;
						}
		
						// Switch-type nodes are recorded but not expanded, which is what separates
						// units; listed valves reset to undefined type fail this test and join a
						// unit as ordinary nodes.
						if( node.getType()==enumBaseProp.NODTYPE_PROP_SWITCH.getValue() )
						{
							assignIu(netId,iu,nnod,enumBaseProp.NODTYPE_PROP_SWITCH.getValue());
							continue;
						}
		
						// A node with unit 0 has not been reached yet; it is assigned, and each of
						// its lines and virtual arcs still without a unit is assigned and pushed.
						if( node.getIu()==0 )
						{
							assignIu(netId,iu,nnod,enumBaseProp.UNDEFINED.getValue());
							for( i=0; i<node.getRelArcList().size(); i++ )
							{
								arcId=node.getRelArcList().get(i);
								if(NetTopoCache.getLineByNetAndID(netId, arcId).getIu()==0)
								{
									assignIu(netId,iu,arcId,enumBaseProp.NODTYPE_PROP_ATTACH.getValue());
									pendingStack.add(arcId);
								}
							}
								
							// Only source nodes have virtual arcs, so this step pulls all chained
							// sources into the same unit.
							if( arcsByNode.containsKey(nnod)  )
							{
								for( i=0; i<arcsByNode.get(nnod).size(); i++ )
								{
									arcId=arcsByNode.get(nnod).get(i);
									if(this.arcs.get(arcId).getIu()==0 )
									{
										assignIu(netId,iu,arcId,enumBaseProp.NODTYPE_PROP_ATTACH.getValue());
										pendingStack.add(arcId);
									}
								}
							}
						}
					}
				}
				
			}
			System.out.println("finish construct UVG... "+dateFormat.format(new Date()));
	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if(sourceIds.size()>0)
		{
			// Assumes the first source node exists in the cache; its unit becomes the root of all
			// unit-graph walks.
			rootIu = NetTopoCache.getPointByNetAndID(netId,sourceIds.get(0)).getIu();
		}
		// closing entry so the last IU's ranges end at the next IU's start offsets
		createIu();
		uvgBuilt = true;
	}

	/**
	 * Collects the distinct units of the given lines and nodes, in order of first appearance. A
	 * non-switch node adds its single unit; a switch node adds both iu and anotheriu. It throws if
	 * the result is empty.
	 */
	private void collectIuIds(String netId, List<Integer> arcids, List<Integer> nodids,
				List<Integer> iuIds) throws EcityException
	{
		int line, iu, nid;
		Map<Integer, Boolean> iuVisited = new HashMap<Integer, Boolean>();
		NetTopoCache.EArc arc=null;
		for( int i=0; i<arcids.size(); i++ )
		{
			line = arcids.get(i);
			// Ids above the line maximum are virtual arcs looked up in the arcs map.
			if(line>NetTopoCache.getLineMaxIDByNet(netId))
				arc = arcs.get(line);
			else
			    arc = NetTopoCache.getLineByNetAndID(netId, line);
			iu = arc.getIu();
			if( iuVisited.get(iu)==null )
			{
				iuVisited.put(iu, true);
				appendId(iuIds,iu);
			}
		}
		
		for( int i=0; i<nodids.size(); i++ )
		{
			nid = nodids.get(i);
			if( !NetTopoCache.getPointByNetAndID(netId, nid).isSwitch() )
			{
				iu = NetTopoCache.getPointByNetAndID(netId, nid).getIu();
				if( iuVisited.get(iu)==null )
				{
					iuVisited.put(iu, true);
					appendId(iuIds,iu);
				}
				
				continue;
			}
			for( int k=0; k<2; k++ )
			{
				iu = (k==0) ? NetTopoCache.getPointByNetAndID(netId, nid).getIu() : NetTopoCache.getPointByNetAndID(netId, nid).getAnotheriu();
				if( iuVisited.get(iu)==null )
				{
					iuVisited.put(iu, true);
					appendId(iuIds,iu);
				}
			}
		}
		iuVisited.clear();
		
		if( iuIds.size()<=0 )
		{
			throw new EcityException("can not find IU!");
		}
	}
	
	/**
	 * Floods from all sources and records every line reached in canReachSourceMap; the given
	 * valves act as barriers. It then keeps each valve that touches at least one recorded line and
	 * throws "no valve!" if none is kept.
	 */
	private void collectBySources(String netId, List<Integer> tValves, Map<Integer, Boolean> canReachSourceMap,
			List<Integer> canReachSources) throws EcityException
	{
		int i, cur;
		Map<Integer, Boolean> nodeVisited = new HashMap<Integer, Boolean>();

		// Valves are marked visited before the flood, so they are never pushed; lines touching
		// them are still recorded because a line is marked before its far node is checked.
		for( i=0; i<tValves.size(); i++ )
		{
			nodeVisited.put(tValves.get(i), true);
		}
		for( i=0; i<this.sourceIds.size(); i++ )
		{
			pendingStack.add(this.sourceIds.get(i));
			nodeVisited.put(this.sourceIds.get(i), true);
		}
		while( (cur=this.popPending())!=0 )
		{
			List<Long> tArcs=new ArrayList<Long>();
			NetTopoCache.getLineIdByPoint(netId, 0, cur, tArcs, new ArrayList<Integer>());
			for( int j=0; j<tArcs.size(); j++ )
			{
				int gid = tArcs.get(j).intValue();
				if( canReachSourceMap.containsKey(gid) )
				{
					continue;
				}
				canReachSourceMap.put(gid, true);
				List<Long> tTran = new ArrayList<Long>();
				NetTopoCache.getPointIdByLine(netId, 0, gid, tTran, new ArrayList<>());
				if( tTran.size()<=0 ) continue;
				// tTran holds the line's two end nodes; the one that differs from cur is the next
				// node.
				int anoTran = (cur==tTran.get(0)) ? tTran.get(1).intValue() : tTran.get(0).intValue();
				if( !nodeVisited.containsKey(anoTran) )
				{
					nodeVisited.put(anoTran, true);
					this.pendingStack.add(anoTran);
				}
			}
		}
		
		// A valve qualifies when any line at it was reached from a source.
		for( i=0; i<tValves.size(); i++ )
		{
			int gid = tValves.get(i);
			boolean flg = false;
			List<Long> iArr=new ArrayList<Long>();
			
			NetTopoCache.getLineIdByPoint(netId, 0, gid, iArr, new ArrayList<Integer>());
			for( int j=0; j<iArr.size(); j++ )
			{
				if( canReachSourceMap.containsKey(iArr.get(j).intValue()) )
				{
					flg = true;
					break;
				}
			}
			if( flg )
			{
				appendId(canReachSources,gid);
			}
		}
		nodeVisited.clear();

		if( canReachSources==null || canReachSources.size()<=0 )
		{
			throw new EcityException("no valve!");
		}
	}
	
	/**
	 * Walks the unit graph from the root unit without entering the selected units, recording every
	 * valve seen from a reached unit. It then returns, for each selected unit, those of its valve
	 * entries that were recorded. This gives the valves where the selected units meet the region
	 * reachable from the root.
	 */
	private void collectBoundaryValves(String netId, List<Integer> roundIus,
				List<Integer> allValves) 
	{
		int i, cur, vStart, vEnd, tNid, iu;
		Map<Integer, Boolean> iuVisited = new HashMap<Integer, Boolean>();
		Map<Integer, Boolean> bvalvesTrs = new HashMap<Integer, Boolean>();

		// Selected units are marked visited up front so the walk never expands into them.
		for( i=0; i<roundIus.size(); i++ )
		{
			iuVisited.put(roundIus.get(i), true);
		}
		// The root unit is pushed even when it is itself selected.
		pendingStack.add(this.rootIu);
		iuVisited.put(this.rootIu, true);
		while( (cur=this.popPending())!=0 )
		{
			vStart = this.ius.get(cur-1).getIuValStart();
			vEnd = this.ius.get(cur).getIuValStart();
			while( vStart!=vEnd )
			{
				int nid = this.valveNodes.get(vStart-1);
				// Each valve node is handled once, from the first reached unit that lists it.
				if( bvalvesTrs.get(nid)==null )
				{
					bvalvesTrs.put(nid, true);
					iu = (cur==NetTopoCache.getPointByNetAndID(netId, nid).getIu()) ? NetTopoCache.getPointByNetAndID(netId, nid).getAnotheriu() : NetTopoCache.getPointByNetAndID(netId, nid).getIu();
					if( iuVisited.get(iu)==null )
					{
						iuVisited.put(iu, true);
						this.pendingStack.add(iu);
					}
				}
				vStart++;
			}
		}
		
		for( i=0; i<roundIus.size(); i++ )
		{
			tNid = roundIus.get(i);
			vStart = this.ius.get(tNid-1).getIuValStart();
			vEnd = this.ius.get(tNid).getIuValStart();
			while( vStart!=vEnd )
			{
				// A valve listed more than once in a unit's range is appended once per entry.
				if( bvalvesTrs.get(this.valveNodes.get(vStart-1))!=null && 
						bvalvesTrs.get(this.valveNodes.get(vStart-1)) )
				{
					appendId(allValves,this.valveNodes.get(vStart-1));
				}
				vStart++;
			}
		}
		bvalvesTrs.clear();
		iuVisited.clear();
	}
	
	/**
	 * Adds every line of each selected unit to eptpps and every node of those units for which
	 * isSwitchEft holds to meters. It then runs a short walk out from each closing valve in
	 * clsvals.
	 */
	private void collectValvesAndEquipment(String netId, List<Integer> roundIus,
			AnalResult result)
	{
		int tNid=0, vStart, vEnd;
		
		Map<Integer, Boolean> arcVisited = new HashMap<Integer, Boolean>();
		Iterator<Integer> it = roundIus.iterator();
		while( it.hasNext() )
		{
			tNid=it.next();
			vStart = this.ius.get(tNid-1).getIuArcStart();
			vEnd = this.ius.get(tNid).getIuArcStart();
			
			while( vStart!=vEnd )
			{
				// arcVisited holds lines already written, so the valve walks below skip them.
				arcVisited.put(this.iuArcs.get(vStart-1), true);
				result.getEptpps().add(this.iuArcs.get(vStart-1));
				vStart++;
			}
			vStart = this.ius.get(tNid-1).getIuNodeStart();
			vEnd = this.ius.get(tNid).getIuNodeStart();
			while( vStart!=vEnd )
			{
				if(NetTopoCache.getPointByNetAndID(netId, this.iuNodes.get(vStart-1)).isSwitchEft()) 
				{
					result.getMeters().add(this.iuNodes.get(vStart-1));
				}
				vStart++;
			}
		}
		
		Map<Integer, Boolean> nodeVisited = new HashMap<Integer, Boolean>();
		// Closing valves are pre-marked visited so the walks never return to one of them.
		for( int i=0; i<result.getClsvals().size(); i++ )
		{
			nodeVisited.put(result.getClsvals().get(i), true);
		}
		for( int i=0; i<result.getClsvals().size(); i++ )
		{
			pendingStack.add(result.getClsvals().get(i));
			int cc=0;
			
			List<Integer> tLines=new ArrayList<Integer>();
			List<Integer> tMeters=new ArrayList<Integer>();
			try
			{
			// Each valve's walk is capped at 30 pops. The pop happens before the cap test, so at
			// the cap one more node is popped and dropped.
			while( (tNid=this.popPending())!=0 && cc<30 )
			{
				cc++;
				
				List<Long> tArcs=new ArrayList<Long>();
				NetTopoCache.getLineIdByPoint(netId, 0, tNid, tArcs, new ArrayList<Integer>());
				
				for( int i0=0; i0<tArcs.size(); i0++ )
				{
					int gid = tArcs.get(i0).intValue();
					if( arcVisited.containsKey(gid) )
					{
						continue;
					}
					arcVisited.put(gid, true);
					appendId(tLines,gid);
					
					List<Long> tTran = new ArrayList<Long>();
					 NetTopoCache.getPointIdByLine(netId, 0, gid, tTran, new ArrayList<>());
					if( tTran.size()<=0 ) continue;
					int anoTran = (tNid==tTran.get(0)) ? tTran.get(1).intValue() : tTran.get(0).intValue();
					if( nodeVisited.get(anoTran)==null )
					{
						nodeVisited.put(anoTran, true);
						// Switch nodes are marked but not pushed, so each walk ends at the next
						// switch.
						if( !NetTopoCache.getPointByNetAndID(netId, anoTran).isSwitch() )
						{
							pendingStack.add(anoTran);
							
							if( NetTopoCache.getPointByNetAndID(netId, anoTran).isSwitchEft() ) 
							{
								tMeters.add(anoTran);
							}
						}
					}
				}
			}
			
			}catch(Exception e){
				e.printStackTrace();
				}
			
			// Cleared so entries left by the capped walk do not seed the next valve's walk.
			pendingStack.clear();
			
			if(cc<0)
			{
				it = tLines.iterator();
				while( it.hasNext() )
				{
					result.getEptpps().add(it.next());
				}
				it = tMeters.iterator();
				while( it.hasNext() )
				{
					result.getMeters().add(it.next());
				}
				continue;
			}
			continue;
		}
		nodeVisited.clear();
	}
	
	/**
	 * Runs an iterative low-link depth-first search over the unit graph from the root unit,
	 * treating each valve entry as an edge between its two units. A unit is reported when some
	 * child's low value is not below the unit's discovery time. It throws if no unit is reported.
	 */
	private void findArticulationNodes(String netId, List<Integer> articulations) throws EcityException
	{
		int cur, tgt;
		Map<Integer, Boolean> articulationMap = new HashMap<Integer, Boolean>();
		Map<Integer, Integer> lowMap = new HashMap<Integer, Integer>();
		Map<Integer, Integer> discMap = new HashMap<Integer, Integer>();
		Map<Integer, Integer> parentMap = new HashMap<Integer, Integer>();
		int timeCode = 1;
		
		// The root gets time 1 and is its own parent, so its parent check never matches another
		// unit.
		lowMap.put(this.rootIu, timeCode);
		discMap.put(this.rootIu, timeCode);
		parentMap.put(this.rootIu, this.rootIu);
		pendingStack.add(this.rootIu);
		while( true )
		{
			// look at the top of the stack without removing it
			if( pendingStack==null )
			{
				pendingStack = new ArrayList<Integer>();
			}
			// The top is read without removal so cur can be rescanned after a child finishes.
			cur = (pendingStack.size()==0) ? 0 : pendingStack.get(pendingStack.size()-1);
			if( cur==0 ) break;
			boolean next = true;
			int vStart = this.ius.get(cur-1).getIuValStart();
			int vEnd = this.ius.get(cur).getIuValStart();
			while( vStart!=vEnd )
			{
				NetTopoCache.ENode tnod = NetTopoCache.getPointByNetAndID(netId, this.valveNodes.get(vStart-1));
				tgt = (cur==tnod.getIu()) ? tnod.getAnotheriu() : tnod.getIu();
				// An undiscovered neighbour is timed, pushed and explored first; the break leaves
				// cur on the stack, and its scan restarts from its first valve when it is on top
				// again.
				if( !parentMap.containsKey(tgt) )
				{
					timeCode++;
					lowMap.put(tgt, timeCode);
					discMap.put(tgt, timeCode);
					parentMap.put(tgt, cur);
					pendingStack.add(tgt);
					next = false;
					break;
				}
				else if( parentMap.get(tgt)==cur )
				{
					if( lowMap.get(tgt)>=discMap.get(cur) )
					{
						if( !articulationMap.containsKey(cur) )
						{
							appendId(articulations,cur);
							articulationMap.put(cur, true);
						}
					}
					else
					{
						lowMap.put(cur, Math.min(lowMap.get(cur), lowMap.get(tgt)));
					}
				}
				else if( parentMap.get(cur) != tgt )
				{
					lowMap.put(cur, Math.min(lowMap.get(cur), discMap.get(tgt)));
				}
				vStart++;
			}
			// cur is removed only after a full scan finds no new unit.
			if( next ) this.popPending();
		}
		articulationMap.clear();
		lowMap.clear();
		discMap.clear();
		parentMap.clear();

		if( articulations.size()<=0 )
		{
			throw new EcityException("algorithm is not suitable!");
		}
	}
	
	/**
	 * Floods from the end nodes of the selected lines and from the given sources. Non-switch nodes
	 * are pushed and switch nodes are added to roundValves without being expanded. It throws if no
	 * switch node is met.
	 */
	private void findRoundValves(String netId, List<Integer> roundLines, List<Integer> hSourceIds,
				List<Integer> roundValves) throws EcityException
	{
		int tNid;
		Map<Integer, Boolean> nodeVisited = new HashMap<Integer, Boolean>();
		Map<Integer, Boolean> arcVisited = new HashMap<Integer, Boolean>();
		
		for( int i=0; i<roundLines.size(); i++ )
		{
			int gid = roundLines.get(i);
			List<Long> tTrans = new ArrayList<Long>();
			NetTopoCache.getPointIdByLine(netId, 0, gid, tTrans, new ArrayList<>());
			if( tTrans.size()>0 )
			{
				// Both end nodes are marked visited so the flood never adds them a second time.
				nodeVisited.put(tTrans.get(0).intValue(), true);
				addNodeOrPending(netId,roundValves,tTrans.get(0).intValue());
				nodeVisited.put(tTrans.get(1).intValue(), true);
				addNodeOrPending(netId,roundValves,tTrans.get(1).intValue());
			}
		}
		for( int i=0; i<hSourceIds.size(); i++ )
		{
			int ss = hSourceIds.get(i);
			nodeVisited.put(ss, true);
			pendingStack.add(ss);
		}
		// arcVisited ensures each line is crossed once even when both its ends are pushed.
		while( (tNid=popPending())!=0 )
		{
			List<Long> tArcs = new ArrayList<Long>();
			NetTopoCache.getLineIdByPoint(netId, 0, tNid, tArcs, new ArrayList<Integer>());
			for( int j=0; j<tArcs.size(); j++ )
			{
				int gid = tArcs.get(j).intValue();
				if( arcVisited.containsKey(gid) )
				{
					continue;
				}
				arcVisited.put(gid, true);
				List<Long> tTran = new ArrayList<Long>();
				NetTopoCache.getPointIdByLine(netId, 0, gid, tTran, new ArrayList<>());
				if( tTran.size()<=0 ) continue;
				int anoTran = (tNid==tTran.get(0)) ? tTran.get(1).intValue() : tTran.get(0).intValue();
				if( !nodeVisited.containsKey(anoTran) )
				{
					nodeVisited.put(anoTran, true);
					addNodeOrPending(netId,roundValves,anoTran);
				}
			}
		}
		nodeVisited.clear();
		if( roundValves.size()==0 )
		{
			throw new EcityException("no round valve!");
		}
	}
	
	/**
	 * For each valve, runs a separate walk with fresh visited sets. Other valves in the list are
	 * popped but not expanded. The valve is added to reachableValves as soon as a source node is
	 * popped.
	 */
	private void filterSourceReachableValves(String netId, List<Integer> valves, List<Integer> reachableValves)
				throws EcityException
	{
		int cur;
		Map<Integer, Boolean> valveMap = new HashMap<Integer, Boolean>();
		Map<Integer, Boolean> sourceMap = new HashMap<Integer, Boolean>();
		Map<Integer, Boolean> nodeVisited = new HashMap<Integer, Boolean>();
		Map<Integer, Boolean> arcVisited = new HashMap<Integer, Boolean>();
		for( int i=0; i<valves.size(); i++ )
		{
			valveMap.put(valves.get(i), true);
		}
		for( int i=0; i<this.sourceIds.size(); i++ )
		{
			sourceMap.put(this.sourceIds.get(i), true);
		}
		for( int i=0; i<valves.size(); i++ )
		{
			int valve = valves.get(i);
			pendingStack.clear();
			nodeVisited.clear();
			arcVisited.clear();
			pendingStack.add(valve);
			while( (cur=popPending())!=0 )
			{
				// other valves block the trace
				if( cur!=valve && valveMap.containsKey(cur) )
				{
					continue;
				}
				// A source ends this valve's walk; the stack is cleared so the next valve starts
				// fresh.
				if( sourceMap.containsKey(cur) )
				{
					reachableValves.add(valve);
					pendingStack.clear();
					break;
				}
				List<Long> tArcs = new ArrayList<Long>();
				List<Integer> tSides = new ArrayList<Integer>();
				// The side returned for each line is passed back to getPointIdByLine when fetching
				// its end nodes.
				NetTopoCache.getLineIdByPoint(netId, 0, cur, tArcs, tSides);
				for( int j=0; j<tArcs.size(); j++ )
				{
					int gid = tArcs.get(j).intValue();
					int side = tSides.get(j);
					if( arcVisited.containsKey(gid) )
					{
						continue;
					}
					arcVisited.put(gid, true);
					List<Long> tTran = new ArrayList<Long>();
					NetTopoCache.getPointIdByLine(netId, side, gid, tTran, new ArrayList<>());
					// A line with no end nodes aborts the whole analysis with an EcityException.
					if( tTran.size()<=0 )
					{
						throw new EcityException("line "+gid+"'s connected nodes error!");
					}
					int anoTran = (cur==tTran.get(0)) ? tTran.get(1).intValue() : tTran.get(0).intValue();
					if( !nodeVisited.containsKey(anoTran) )
					{
						nodeVisited.put(anoTran, true);
						pendingStack.add(anoTran);
					}
				}
			}
		}
	}
	
	/**
	 * Walks out from each switch node in clsvals for at most 30 pops, crossing only lines not yet
	 * recorded in canReachSourceMap and recording each one crossed. Switch nodes end the walk.
	 * Nodes are never revisited across valves because nodeVisited is shared.
	 */
	private void traceFromValves(String netId,AnalResult result, Map<Integer, Boolean> canReachSourceMap)
				throws EcityException 
	{
		int i, tNid;
		int cc;
		List<Long> tArcs = null;
		Map<Integer, Boolean> nodeVisited = new HashMap<Integer, Boolean>();
		for( int k=0; k<result.getClsvals().size(); k++ )
		{
			nodeVisited.put(result.getClsvals().get(k), true);
		}
		for( i=0; i<result.getClsvals().size(); i++ )
		{
			pendingStack.add(result.getClsvals().get(i));
			cc=0;
			
			List<Integer> tLines = new ArrayList<Integer>();
			List<Integer> tMeters = new ArrayList<Integer>();
			
			// The pop happens before the cap test, so when cc reaches 30 one more node is popped
			// and dropped.
			while( (tNid=popPending())!=0 && cc<30 )
			{
				cc++;
				
				tArcs = new ArrayList<Long>();
				NetTopoCache.getLineIdByPoint(netId, 0, tNid, tArcs, new ArrayList<Integer>());
				
				for( int i0=0; i0<tArcs.size(); i0++ )
				{
					int gid = tArcs.get(i0).intValue();
					// Lines already recorded, including those crossed by traceFromLines, are not
					// crossed again.
					if( canReachSourceMap.get(gid)!=null )
					{
						continue;
					}
					canReachSourceMap.put(gid, true);
					appendId(tLines,gid);
					
					int k=0;
					List<Long> tTran = new ArrayList<Long>();
					NetTopoCache.getPointIdByLine(netId, k, gid, tTran, new ArrayList<>());
					if( tTran.size()<=0 ) continue;
					int anoTran = (tNid==tTran.get(0)) ? tTran.get(1).intValue() : tTran.get(0).intValue();
					if( !nodeVisited.containsKey(anoTran) )
					{
						nodeVisited.put(anoTran, true);
						if( !NetTopoCache.getPointByNetAndID(netId, anoTran).isSwitch() )
						{
							pendingStack.add(anoTran);
							
							addNonEftNode(netId,anoTran,tMeters);
						}
					}
				}
			}
			// Cleared so nodes left over from a capped walk do not seed the next valve's walk.
			pendingStack.clear();
			
			if( cc<0 )
			{
				
				Iterator<Integer> it = tLines.iterator();
				while( it.hasNext() )
				{
					int gid=it.next();
					result.getEptpps().add(gid);
				}
				it = tMeters.iterator();
				while( it.hasNext() )
				{
					int nid=it.next();
					result.getMeters().add(nid);
				}
				continue;
			}
			continue;
		}
		nodeVisited.clear();

	}
	
	/**
	 * Seeds a flood with the end nodes of the given lines and with the given sources. Switch end
	 * nodes go straight to clsvals, and others are pushed. Each popped node goes to meters unless
	 * isSwitchEft holds, each new line goes to eptpps and canReachSourceMap, and switch nodes met
	 * on the way join clsvals.
	 */
	private void traceFromLines(String netId, List<Integer>tLines, List<Integer> hSourceIds,
			AnalResult result,Map<Integer, Boolean> canReachSourceMap) throws EcityException 
	{
		int sNode, eNode, gid;
		Map<Integer, Boolean> traced = new HashMap<Integer, Boolean>();
		
		for( int i=0; i<tLines.size(); i++ )
		{
			gid=tLines.get(i);
			List<Long> tTrans = new ArrayList<Long>();
			NetTopoCache.getPointIdByLine(netId, 0, gid, tTrans, new ArrayList<>());
			if( tTrans.size()>0 )
			{
				sNode = tTrans.get(0).intValue();
				traced.put(sNode, true);
				addNodeOrPending(netId,result.getClsvals(),sNode);
				
				eNode = tTrans.get(1).intValue();
				traced.put(eNode, true);
				addNodeOrPending(netId,result.getClsvals(),eNode);
			}
		}
		// Sources are pushed last, so they are popped first from the LIFO stack.
		for(int i=0; i<hSourceIds.size(); i++ )
		{
			int ss = hSourceIds.get(i);
			traced.put(ss, true);
			pendingStack.add(ss);
		}
		while( (gid=popPending())!=0 )
		{
			addNonEftNode(netId,gid,result.getMeters());
			List<Long> tArcs = new ArrayList<Long>();
			NetTopoCache.getLineIdByPoint(netId, 0, gid, tArcs, new ArrayList<Integer>());
			for( int j=0; j<tArcs.size(); j++ )
			{
				int aid = tArcs.get(j).intValue();
				if( canReachSourceMap.get(aid)!=null )
				{
					continue;
				}
				canReachSourceMap.put(aid, true);
				result.getEptpps().add(aid);
				List<Long> tTran = new ArrayList<Long>();
				NetTopoCache.getPointIdByLine(netId, 0, aid, tTran, new ArrayList<>());
				if( tTran.size()<=0 )
				{
					continue;
				}
				int anoTran = (gid==tTran.get(0)) ? tTran.get(1).intValue() : tTran.get(0).intValue();
				// traced keeps a node from being pushed or listed twice when several lines lead to
				// it.
				if( traced.get(anoTran)==null )
				{
					traced.put(anoTran, true);
					addNodeOrPending(netId,result.getClsvals(),anoTran);
				}
			}			
		}
		traced.clear();
	}
	
	/**
	 * Pushes a non-switch node for further walking; a switch node is appended to stack, which
	 * callers pass as their valve list.
	 */
	private void addNodeOrPending(String netId, List<Integer>stack, int nid) throws EcityException
	{
		if( !NetTopoCache.getPointByNetAndID(netId, nid).isSwitch() )
		{
			pendingStack.add(nid);
		}
		else
			appendId(stack,nid);
	}
	
	/**
	 * Adds nid unless isSwitchEft holds for it; a null list is ignored.
	 */
	private static void addNonEftNode(String netId, int nid, List<Integer> lst) throws EcityException
	{
		if( lst==null ) return;
		if( NetTopoCache.getPointByNetAndID(netId, nid).isSwitchEft() )
		{
			return;
		}
		lst.add(nid);
	}
	
	/**
	 * Sets roundValves as the result valves and floods from every other gathered switch. Round
	 * valves stop the flood, nodes for which isSwitchEft holds go to meters and are not expanded,
	 * and every line crossed goes to eptpps. When no other switch exists, it separately adds the
	 * lines and isSwitchEft nodes on the side of each round valve that reaches no source.
	 */
	private void collectPreciseValves(String netId, List<Integer> usefulNodes, List<Integer> roundValves,
				AnalResult result) throws EcityException 
	{
		int tNid;
		// The same list object becomes clsvals, so later changes to roundValves also show in the
		// result.
		result.setClsvals(roundValves);
		List<Integer> otherSwitches = new ArrayList<Integer>();
		Map<Integer, Boolean> valveMap = new HashMap<Integer, Boolean>();
		for( int i=0; i<roundValves.size(); i++ )
		{
			valveMap.put(roundValves.get(i), true);
		}
		for( int i=0; i<usefulNodes.size(); i++ )
		{
			if( !valveMap.containsKey(usefulNodes.get(i)) )
			{
				otherSwitches.add(usefulNodes.get(i));
			}
		}
		// Shared by all start switches, so each line and node is emitted at most once across the
		// floods.
		Map<Integer, Boolean> nodeVisited = new HashMap<Integer, Boolean>();
		Map<Integer, Boolean> arcVisited = new HashMap<Integer, Boolean>();
		for( int i=0; i<otherSwitches.size(); i++ )
		{
			pendingStack.add(otherSwitches.get(i));
			while( (tNid=popPending())!=0 )
			{
				if( valveMap.containsKey(tNid) )
				{
					continue;
				}
				if( NetTopoCache.getPointByNetAndID(netId, tNid).isSwitchEft() )
				{
					result.getMeters().add(tNid);
					continue;
				}
				List<Long> tArcs = new ArrayList<Long>();
				List<Integer> tSides = new ArrayList<Integer>();
				NetTopoCache.getLineIdByPoint(netId, 0, tNid, tArcs, tSides);
				for( int j=0; j<tArcs.size(); j++ )
				{
					int gid = tArcs.get(j).intValue();
					int side = tSides.get(j);
					if( arcVisited.containsKey(gid) )
					{
						continue;
					}
					result.getEptpps().add(gid);
					arcVisited.put(gid, true);
					List<Long> tTran = new ArrayList<Long>();
					NetTopoCache.getPointIdByLine(netId, side, gid, tTran, new ArrayList<>());
					if( tTran.size()<=0 )
					{
						throw new EcityException("line "+gid+"'s connected nodes error!");
					}
					int anoTran = (tNid==tTran.get(0)) ? tTran.get(1).intValue() : tTran.get(0).intValue();
					if( !nodeVisited.containsKey(anoTran) )
					{
						nodeVisited.put(anoTran, true);
						pendingStack.add(anoTran);
					}
				}
			}
		}
		// This branch runs only when every gathered switch can reach a source.
		if( otherSwitches.size()==0 && roundValves.size()>0 )
		{
			Map<Integer, Boolean> sourceMap = new HashMap<Integer, Boolean>();
			for( int i=0; i<this.sourceIds.size(); i++ )
			{
				sourceMap.put(this.sourceIds.get(i), true);
			}
			// lines leaving a valve from which a source can be reached
			Map<Integer, Boolean> sourceSideArcs = new HashMap<Integer, Boolean>();
			for( int i=0; i<roundValves.size(); i++ )
			{
				int valve = roundValves.get(i);
				List<Long> tArcs = new ArrayList<Long>();
				List<Integer> tSides = new ArrayList<Integer>();
				NetTopoCache.getLineIdByPoint(netId, 0, valve, tArcs, tSides);
				for( int j=0; j<tArcs.size(); j++ )
				{
					int gid = tArcs.get(j).intValue();
					int side = tSides.get(j);
					// Each line at a valve gets its own walk, with the valve and the line
					// pre-marked so the walk leaves only through that line.
					nodeVisited.clear();
					nodeVisited.put(valve, true);
					arcVisited.clear();
					arcVisited.put(gid, true);
					List<Long> tTran = new ArrayList<Long>();
					NetTopoCache.getPointIdByLine(netId, side, gid, tTran, new ArrayList<>());
					if( tTran.size()<=0 )
					{
						throw new EcityException("line "+gid+"'s connected nodes error!");
					}
					int anoTran = (valve==tTran.get(0)) ? tTran.get(1).intValue() : tTran.get(0).intValue();
					nodeVisited.put(anoTran, true);
					// A walk may break early on finding a source, so the stack is cleared before
					// the next line's walk.
					pendingStack.clear();
					pendingStack.add(anoTran);
					while( (tNid=popPending())!=0 )
					{
						// Other round valves end the walk; the starting valve is pre-marked
						// visited and is never pushed.
						if( tNid!=valve && valveMap.containsKey(tNid) )
						{
							continue;
						}
						if( sourceMap.containsKey(tNid) )
						{
							sourceSideArcs.put(gid, true);
							break;
						}
						List<Long> nArcs = new ArrayList<Long>();
						List<Integer> nSides = new ArrayList<Integer>();
						NetTopoCache.getLineIdByPoint(netId, 0, tNid, nArcs, nSides);
						for( int k=0; k<nArcs.size(); k++ )
						{
							int aid = nArcs.get(k).intValue();
							int aside = nSides.get(k);
							if( !arcVisited.containsKey(aid) )
							{
								arcVisited.put(aid, true);
								List<Long> nTran = new ArrayList<Long>();
								NetTopoCache.getPointIdByLine(netId, aside, aid, nTran, new ArrayList<>());
								if( nTran.size()<=0 )
								{
									throw new EcityException("line "+aid+"'s connected nodes error!");
								}
								int anoNode = (tNid==nTran.get(0)) ? nTran.get(1).intValue() : nTran.get(0).intValue();
								if( !nodeVisited.containsKey(anoNode) )
								{
									nodeVisited.put(anoNode, true);
									pendingStack.add(anoNode);
								}
							}
						}
					}
				}
			}
			for( int i=0; i<roundValves.size(); i++ )
			{
				int valve = roundValves.get(i);
				List<Long> tArcs = new ArrayList<Long>();
				List<Integer> tSides = new ArrayList<Integer>();
				NetTopoCache.getLineIdByPoint(netId, 0, valve, tArcs, tSides);
				for( int j=0; j<tArcs.size(); j++ )
				{
					int gid = tArcs.get(j).intValue();
					int side = tSides.get(j);
					if( sourceSideArcs.containsKey(gid) )
					{
						continue;
					}
					// Lines on a side with no source are added along with everything reached
					// beyond them.
					result.getEptpps().add(gid);
					nodeVisited.clear();
					nodeVisited.put(valve, true);
					arcVisited.clear();
					arcVisited.put(gid, true);
					List<Long> tTran = new ArrayList<Long>();
					NetTopoCache.getPointIdByLine(netId, side, gid, tTran, new ArrayList<>());
					if( tTran.size()<=0 )
					{
						throw new EcityException("line "+gid+"'s connected nodes error!");
					}
					int anoTran = (valve==tTran.get(0)) ? tTran.get(1).intValue() : tTran.get(0).intValue();
					nodeVisited.put(anoTran, true);
					pendingStack.clear();
					pendingStack.add(anoTran);
					while( (tNid=popPending())!=0 )
					{
						if( NetTopoCache.getPointByNetAndID(netId, tNid).isSwitchEft() )
						{
							result.getMeters().add(tNid);
						}
						List<Long> nArcs = new ArrayList<Long>();
						List<Integer> nSides = new ArrayList<Integer>();
						NetTopoCache.getLineIdByPoint(netId, 0, tNid, nArcs, nSides);
						for( int k=0; k<nArcs.size(); k++ )
						{
							int aid = nArcs.get(k).intValue();
							int aside = nSides.get(k);
							if( !arcVisited.containsKey(aid) )
							{
								arcVisited.put(aid, true);
								result.getEptpps().add(aid);
								List<Long> nTran = new ArrayList<Long>();
								NetTopoCache.getPointIdByLine(netId, aside, aid, nTran, new ArrayList<>());
								if( nTran.size()<=0 )
								{
									throw new EcityException("line "+aid+"'s connected nodes error!");
								}
								int anoNode = (tNid==nTran.get(0)) ? nTran.get(1).intValue() : nTran.get(0).intValue();
								if( !nodeVisited.containsKey(anoNode) )
								{
									nodeVisited.put(anoNode, true);
									pendingStack.add(anoNode);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Picks as closing valves, for each selected unit, the valve entries that join two different
	 * units and whose dir is 0 or points into that unit. It throws if none are found. It then
	 * floods from the selected units across all other valves, adding each reached unit's lines and
	 * its nodes for which isSwitchEft holds. Example: a valve between selected unit 4 and unit 9
	 * with dir 9 is crossed, so unit 9's lines are added; a valve between 4 and 2 with dir 4 is a
	 * closing valve.
	 */
	private void fillResultFromIus(String netId, List<Integer> roundIus,
			AnalResult result) throws EcityException
	{
		int tNid, vStart, vEnd, cur;
		
		Map<Integer, Boolean> iuVisited = new HashMap<Integer, Boolean>();
		Map<Integer, Boolean> valveVisited = new HashMap<Integer, Boolean>();
		for( int i=0; i<roundIus.size(); i++ )
		{
			pendingStack.add(roundIus.get(i));
			iuVisited.put(roundIus.get(i), true);
		}
		Iterator<Integer> it = roundIus.iterator();
		while( it.hasNext() )
		{
			tNid=it.next();
			vStart = this.ius.get(tNid-1).getIuValStart();
			vEnd = this.ius.get(tNid).getIuValStart();
			while( vStart!=vEnd )
			{
				// valves between two IUs whose direction is unset or points into this IU
				if( NetTopoCache.getPointByNetAndID(netId, this.valveNodes.get(vStart-1)).getIu() != NetTopoCache.getPointByNetAndID(netId, this.valveNodes.get(vStart-1)).getAnotheriu() 
						&& (NetTopoCache.getPointByNetAndID(netId, this.valveNodes.get(vStart-1)).getDir()==0 
						|| NetTopoCache.getPointByNetAndID(netId, this.valveNodes.get(vStart-1)).getDir()==tNid) )
				{
					// valveVisited stops the flood below from crossing a closing valve.
					valveVisited.put(this.valveNodes.get(vStart-1), true);
					appendId(result.getClsvals(),this.valveNodes.get(vStart-1));
				}
				vStart++;
			}
		}
		if( result.getClsvals().size()<=0 )
		{
			throw new EcityException("no valve!");
		}
		while( (cur=popPending())!=0 )
		{
			vStart = this.ius.get(cur-1).getIuArcStart();
			vEnd = this.ius.get(cur).getIuArcStart();
			while( vStart!=vEnd )
			{
				result.getEptpps().add(this.iuArcs.get(vStart-1));
				vStart++;
			}
			vStart = this.ius.get(cur-1).getIuNodeStart();
			vEnd = this.ius.get(cur).getIuNodeStart();
			while( vStart!=vEnd )
			{
				if(NetTopoCache.getPointByNetAndID(netId, this.iuNodes.get(vStart-1)).isSwitchEft()) 
				{
					result.getMeters().add(this.iuNodes.get(vStart-1));
				}
				vStart++;
			}
			vStart = this.ius.get(cur-1).getIuValStart();
			vEnd = this.ius.get(cur).getIuValStart();
			while( vStart!=vEnd )
			{
				// Each valve is crossed once; the unit on its other side is pushed if it has not
				// been reached yet.
				if( !valveVisited.containsKey(this.valveNodes.get(vStart-1)) )
				{
					valveVisited.put(this.valveNodes.get(vStart-1), true);
					NetTopoCache.ENode tnod = NetTopoCache.getPointByNetAndID(netId, this.valveNodes.get(vStart-1));
					int anoiu = (cur==tnod.getIu()) ? tnod.getAnotheriu() : tnod.getIu();
					if( !iuVisited.containsKey(anoiu) )
					{
						iuVisited.put(anoiu, true);
						pendingStack.add(anoiu);
					}
				}
				vStart++;
			}
		}
	}
	
	/**
	 * Floods from the result valves over lines not yet in canReachSourceMap, so it stays off the
	 * lines reached from the sources. Each popped node goes to meters unless isSwitchEft holds,
	 * and each newly crossed line goes to eptpps.
	 */
	private void traceResults(String netId, Map<Integer, Boolean> canReachSourceMap,
			AnalResult result) throws EcityException 
	{
		List<Long> tArcs=null;
		int tNid;
		Map<Integer, Boolean> nodeVisited = new HashMap<Integer, Boolean>();
		
		// Valves are both pre-marked and pushed, so each is expanded once and never re-entered
		// from a line.
		for( int i=0; i<result.getClsvals().size(); i++ )
		{
			nodeVisited.put(result.getClsvals().get(i), true);
			pendingStack.add(result.getClsvals().get(i));
		}

		while( (tNid=popPending())!=0 )
		{
			addNonEftNode(netId,tNid,result.getMeters());
			tArcs = new ArrayList<Long>();
			NetTopoCache.getLineIdByPoint(netId, 0, tNid, tArcs, new ArrayList<Integer>());
			for( int i0=0; i0<tArcs.size(); i0++ )
			{
				int gid = tArcs.get(i0).intValue();
				if( canReachSourceMap.containsKey(gid) )
				{
					continue;
				}
				canReachSourceMap.put(gid, true);
				
				appendId(result.getEptpps(),gid);
				List<Long> tTran = new ArrayList<Long>();
				NetTopoCache.getPointIdByLine(netId, 0, gid, tTran, new ArrayList<>());
				if( tTran.size()<=0 )
				{
					continue;
				}
				int anoTran = (tNid==tTran.get(0)) ? tTran.get(1).intValue() : tTran.get(0).intValue();
				if( nodeVisited.containsKey(anoTran) ) continue;
				nodeVisited.put(anoTran, true);
				
				pendingStack.add(anoTran);
			}
		}

		
		nodeVisited.clear();
	}
	
	
	/**
	 * Breadth-first walk from the end nodes of the given lines and from the conds nodes, stopping
	 * at switch nodes, which are collected in nodids. A line with no end nodes aborts with an
	 * EcityException.
	 */
	private void collectNodesFromLines(String netId, List<Integer> arcids, List<Integer> conds,
				List<Integer> nodids) throws EcityException 
	{
		int i, j, gid, tNid;
		Map<Integer, Boolean> arcVisited = null;
		Map<Integer, Boolean> nodeVisited = null;
		
		arcVisited = new HashMap<Integer, Boolean>();
		nodeVisited = new HashMap<Integer, Boolean>();
		for( i=0; i<arcids.size(); i++ )
		{
			gid=arcids.get(i);
			// Duplicate line ids are skipped.
			if( arcVisited.containsKey(gid) ) continue;
			arcVisited.put(gid, true);
			List<Long> tTrans = new ArrayList<Long>();
			NetTopoCache.getPointIdByLine(netId, 0, gid, tTrans, new ArrayList<>());
			if( tTrans.size()>0 )
			{
				if( nodeVisited.get(tTrans.get(0).intValue())==null )
				{
					nodeVisited.put(tTrans.get(0).intValue(), true);
					pendingStack.add(tTrans.get(0).intValue());
				}
				if( nodeVisited.get(tTrans.get(1).intValue())==null )
				{
					nodeVisited.put(tTrans.get(1).intValue(), true);
					pendingStack.add(tTrans.get(1).intValue());
				}
			}
			else
			{
				throw new EcityException("line "+gid+"'s connected nodes error!");
			}
		}

		for( i=0; i<conds.size(); i++ )
		{
			tNid=conds.get(i);
			if( nodeVisited.get(tNid)==null )
			{
				nodeVisited.put(tNid, true);
				pendingStack.add(tNid);
			}
		}
		// The loop reads pendingStack by index while appending to it, so nodes are handled in
		// queue order and none are removed; the entries remain on the stack after return.
		for( i=0; i<pendingStack.size(); i++ )
		{
			tNid=pendingStack.get(i);
			nodeVisited.put(tNid, true);
			// Switch nodes are recorded but not expanded, so the walk never goes past the first
			// switch on any path.
			if( NetTopoCache.getPointByNetAndID(netId, tNid).isSwitch() )
			{
				nodids.add(tNid);
				continue;
			}
			List<Long> tArcs = new ArrayList<Long>();
			List<Integer> tSides = new ArrayList<Integer>();
			NetTopoCache.getLineIdByPoint(netId, 0, tNid, tArcs, tSides);
			for( j=0; j<tArcs.size(); j++ )
			{
				gid = tArcs.get(j).intValue();
				int side = tSides.get(j);
				List<Long> tTran = new ArrayList<Long>();
				NetTopoCache.getPointIdByLine(netId, side, gid, tTran, new ArrayList<>());
				if( tTran.size()<=0 )
				{
					throw new EcityException("line "+gid+"'s connected nodes error!");
				}
				int anoNode = (tNid==tTran.get(0)) ? tTran.get(1).intValue() : tTran.get(0).intValue();
				if( nodeVisited.get(anoNode)!=null )
				{
					continue;
				}
				nodeVisited.put(anoNode, true);
				pendingStack.add(anoNode);
			}
		}
	}
}
