/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

/** Hands each call on to the object it wraps, as an INetTopology. */
public class INetTopologyProxy implements INetTopology {
	private final Object target;

	public INetTopologyProxy(Object target) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.target = target;
	}

	public int getAdjacentEdgeCount(int a0) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((INetTopology) target).getAdjacentEdgeCount(a0);
	}

	public void getAdjacentEdges(int a0, int a1, int[] a2, boolean[] a3) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		((INetTopology) target).getAdjacentEdges(a0, a1, a2, a3);
	}

	public void getAdjacentEdges(int a0, int a1, int[] a2, int[] a3) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		((INetTopology) target).getAdjacentEdges(a0, a1, a2, a3);
	}

	public void getFromToJunctionEIDs(int a0, int[] a1, int[] a2) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		((INetTopology) target).getFromToJunctionEIDs(a0, a1, a2);
	}
}
