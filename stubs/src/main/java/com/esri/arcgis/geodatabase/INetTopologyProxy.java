/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

/** Hands each call on to the object it wraps, as an INetTopology. */
public class INetTopologyProxy implements INetTopology {
	private final Object target;

	/**
	 * Only stores the target; one that is not an INetTopology fails with ClassCastException at the
	 * first call, not here.
	 */
	public INetTopologyProxy(Object target) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.target = target;
	}

	public int getAdjacentEdgeCount(int junctionEid) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((INetTopology) target).getAdjacentEdgeCount(junctionEid);
	}

	public void getAdjacentEdges(int junctionEid, int index, int[] edgeEid, boolean[] reverse) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		((INetTopology) target).getAdjacentEdges(junctionEid, index, edgeEid, reverse);
	}

	public void getAdjacentEdges(int junctionEid, int index, int[] edgeEid, int[] reverse) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		((INetTopology) target).getAdjacentEdges(junctionEid, index, edgeEid, reverse);
	}

	public void getFromToJunctionEIDs(int edgeEid, int[] fromEid, int[] toEid) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		((INetTopology) target).getFromToJunctionEIDs(edgeEid, fromEid, toEid);
	}
}
