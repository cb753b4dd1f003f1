/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

/** A geometric network with no elements: every look-up finds nothing. */
class EmptyNetwork implements IGeometricNetwork, INetwork, INetElements, INetTopology {
	public INetwork getNetwork() {
		return this;
	}

	public int getEID(int classId, int featureId, int subId, int elementType) {
		return 0;
	}

	public boolean isValidElement(int eid, int elementType) {
		return false;
	}

	public void queryIDs(int eid, int elementType, int[] classId, int[] featureId, int[] subId) {
	}

	public int getAdjacentEdgeCount(int junctionEid) {
		return 0;
	}

	public void getAdjacentEdges(int junctionEid, int index, int[] edgeEid, boolean[] reverse) {
	}

	public void getFromToJunctionEIDs(int edgeEid, int[] fromEid, int[] toEid) {
	}
}
