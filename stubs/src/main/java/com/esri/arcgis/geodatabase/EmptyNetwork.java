/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

/** A geometric network with no elements: every look-up finds nothing. */
class EmptyNetwork implements IGeometricNetwork, INetwork, INetElements, INetTopology {
	public INetwork getNetwork() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return this;
	}

	public int getEID(int classId, int featureId, int subId, int elementType) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return 0;
	}

	public boolean isValidElement(int eid, int elementType) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return false;
	}

	/**
	 * Leaves the three out arrays as they were passed in, unlike ArcObjects, which fills them with
	 * the element's class, feature and sub IDs.
	 */
	public void queryIDs(int eid, int elementType, int[] classId, int[] featureId, int[] subId) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	public int getAdjacentEdgeCount(int junctionEid) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return 0;
	}

	public void getAdjacentEdges(int junctionEid, int index, int[] edgeEid, boolean[] reverse) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	public void getAdjacentEdges(int junctionEid, int index, int[] edgeEid, int[] reverse) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}

	public void getFromToJunctionEIDs(int edgeEid, int[] fromEid, int[] toEid) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
	}
}
