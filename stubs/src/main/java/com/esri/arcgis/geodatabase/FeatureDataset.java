/* Plain stand-in for ArcObjects (ArcGIS Engine), written from this project's calls. */
package com.esri.arcgis.geodatabase;

/** The one dataset of a database workspace; it holds one geometric network, an empty one. */
class FeatureDataset implements IFeatureDataset, INetworkCollection {
	private final Workspace workspace;

	FeatureDataset(Workspace workspace) {
		this.workspace = workspace;
	}

	public String getName() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return new java.io.File(workspace.path).getName();
	}

	public IWorkspace getWorkspace() throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return workspace;
	}

	public IGeometricNetwork getGeometricNetwork(int index) throws java.io.IOException, com.esri.arcgis.interop.AutomationException {
		return new EmptyNetwork();
	}
}
