/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

/** Hands each call on to the object it wraps, as an INetElements. */
public class INetElementsProxy implements INetElements {
	private final Object target;

	public INetElementsProxy(Object target) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.target = target;
	}

	public int getEID(int classId, int featureId, int subId, int elementType) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((INetElements) target).getEID(classId, featureId, subId, elementType);
	}

	public boolean isValidElement(int eid, int elementType) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((INetElements) target).isValidElement(eid, elementType);
	}

	public void queryIDs(int eid, int elementType, int[] classId, int[] featureId, int[] subId) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		((INetElements) target).queryIDs(eid, elementType, classId, featureId, subId);
	}
}
