/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

/** Hands each call on to the object it wraps, as an INetElements. */
public class INetElementsProxy implements INetElements {
	private final Object target;

	public INetElementsProxy(Object target) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.target = target;
	}

	public int getEID(int a0, int a1, int a2, int a3) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((INetElements) target).getEID(a0, a1, a2, a3);
	}

	public boolean isValidElement(int a0, int a1) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((INetElements) target).isValidElement(a0, a1);
	}

	public void queryIDs(int a0, int a1, int[] a2, int[] a3, int[] a4) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		((INetElements) target).queryIDs(a0, a1, a2, a3, a4);
	}
}
