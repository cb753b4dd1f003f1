/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

/** Hands each call on to the object it wraps, as an INetworkCollection. */
public class INetworkCollectionProxy implements INetworkCollection {
	private final Object target;

	public INetworkCollectionProxy(Object target) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.target = target;
	}

	public IGeometricNetwork getGeometricNetwork(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((INetworkCollection) target).getGeometricNetwork(index);
	}
}
