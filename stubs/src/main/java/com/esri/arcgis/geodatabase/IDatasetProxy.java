/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

/** Hands each call on to the object it wraps, as an IDataset. */
public class IDatasetProxy implements IDataset {
	private final Object target;

	public IDatasetProxy(Object target) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		this.target = target;
	}

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((IDataset) target).getName();
	}

	public IWorkspace getWorkspace() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return ((IDataset) target).getWorkspace();
	}
}
